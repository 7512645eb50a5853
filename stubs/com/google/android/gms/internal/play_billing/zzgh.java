// Stand-in for Play Billing's internal log entry of a failed API call (renamed zzgh).
package com.google.android.gms.internal.play_billing;

public final class zzgh {
	private final int reason;
	private final int apiType;
	private final int responseCode;

	public zzgh(int reason, int apiType, int responseCode) {
		this.reason = reason;
		this.apiType = apiType;
		this.responseCode = responseCode;
	}

	@Override
	public String toString() {
		return "api=" + apiType + " reason=" + reason + " responseCode=" + responseCode;
	}
}
