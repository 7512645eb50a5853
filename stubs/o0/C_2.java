// Stand-in for Play Billing's purchase-update receiver (renamed o0.C_2): turns the purchase flow's answer
// into onPurchasesUpdated.
package o0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.PlayBillingService;

public class C_2 extends BroadcastReceiver {
	private final p_2 listener;
	private boolean registered;

	C_2(p_2 listener) {
		this.listener = listener;
	}

	void a(Context context) {
		context.registerReceiver(this, new IntentFilter(c.PURCHASES_UPDATED), Context.RECEIVER_NOT_EXPORTED);
		registered = true;
	}

	// unregister; nothing to do when not registered
	public void b(Context context) {
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int code = intent.getIntExtra(PlayBillingService.RESPONSE_CODE, 6);
		listener.onPurchasesUpdated(new h_2(code), s_2.purchases(intent.getExtras()));
	}
}
