// Stand-in for Play Billing's internal log entry of a successful API call (renamed zzgl).
package com.google.android.gms.internal.play_billing;

public final class zzgl {
	private final int apiType;

	public zzgl(int apiType) {
		this.apiType = apiType;
	}

	@Override
	public String toString() {
		return "api=" + apiType;
	}
}
