// Stand-in for Play Billing's consume timeout action (renamed G.n_2): reports SERVICE_TIMEOUT for the token.
package G;

import B1.f_2;

import o0.c;
import o0.i_2;
import o0.w_2;
import o0.y_2;

public class n_2 implements Runnable {
	private final c client;
	private final i_2 listener;
	private final f_2 params;

	public n_2(c client, i_2 listener, f_2 params, int kind) {
		this.client = client;
		this.listener = listener;
		this.params = params;
	}

	@Override
	public void run() {
		((D0.h_2) client.f).x(w_2.a(24, 4, y_2.m));
		listener.onConsumeResponse(y_2.m, params.b);
	}
}
