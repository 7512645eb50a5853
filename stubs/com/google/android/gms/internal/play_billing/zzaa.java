// Stand-in for Play Billing's internal precondition helper (renamed zzaa): checkNotNull.
package com.google.android.gms.internal.play_billing;

public final class zzaa {
	public static <T> T zzc(T ref, Object msg) {
		if (ref == null) {
			throw new NullPointerException(String.valueOf(msg));
		}
		return ref;
	}
}
