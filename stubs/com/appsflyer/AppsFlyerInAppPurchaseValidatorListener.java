// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerInAppPurchaseValidatorListener.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
	void onValidateInApp();

	void onValidateInAppFailure(String error);
}
