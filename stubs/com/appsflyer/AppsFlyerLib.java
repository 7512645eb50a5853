// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib: a UID kept per install, events
// logged, and in-app purchase validation that verifies the purchase signature with the given key.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static final String PREFS = "appsflyer-data";
	private static final String KEY_UID = "AF_INSTALLATION";
	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	private volatile AppsFlyerInAppPurchaseValidatorListener validatorListener;

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public synchronized String getAppsFlyerUID(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uid = prefs.getString(KEY_UID, null);
		if (uid == null) {
			uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
			prefs.edit().putString(KEY_UID, uid).commit();
		}
		return uid;
	}

	public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
		validatorListener = listener;
	}

	/**
	 * Only writes the event to logcat, whereas the AppsFlyer SDK sends in-app events to its
	 * servers.
	 */
	public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "logEvent " + eventName + " uid=" + getAppsFlyerUID(context) + " values=" + eventValues);
	}

	public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
			String price, String currency, Map<String, String> additionalParameters) {
		AppsFlyerInAppPurchaseValidatorListener listener = validatorListener;
		String error = null;
		// The check runs on the device with the given key, whereas the AppsFlyer SDK sends the
		// purchase to its servers for validation.
		try {
			if (!verify(publicKey, signature, purchaseData)) {
				error = "Failed validating the purchase: signature does not match";
			}
		} catch (Exception e) {
			error = "Failed validating the purchase: " + e;
		}
		if (error != null) {
			Log.w(TAG, error);
			if (listener != null) {
				listener.onValidateInAppFailure(error);
			}
			return;
		}
		Map<String, Object> values = new HashMap<>();
		if (additionalParameters != null) {
			values.putAll(additionalParameters);
		}
		values.put("af_revenue", price);
		values.put("af_currency", currency);
		values.put("af_receipt_id", purchaseData);
		logEvent(context, "af_purchase", values);
		if (listener != null) {
			listener.onValidateInApp();
		}
	}

	private static boolean verify(String base64PublicKey, String signature, String data) throws Exception {
		if (base64PublicKey == null || signature == null || data == null) {
			return false;
		}
		PublicKey key = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(key);
		verifier.update(data.getBytes(StandardCharsets.UTF_8));
		return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
	}
}
