// Stand-in for the Play Store's billing service, the binder that Play Billing binds with
// "com.android.vending.billing.InAppBillingService.BIND". A test or launcher registers it on the device
// (package manager + bindService), registers its products, and may hand it purchases. It answers unpaid:
// nothing is owned and every purchase flow is cancelled, unless a purchase was handed to it.
// It cannot sign anything: a handed purchase carries whatever signature its caller gave.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlayBillingService extends Binder {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String DETAILS_LIST = "DETAILS_LIST";
	public static final String PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String TAG = "PlayBillingService";

	private final Map<String, String> products = new LinkedHashMap<>();
	// owned purchases by token: {productId, signed JSON, signature}
	private final Map<String, String[]> owned = new LinkedHashMap<>();

	public synchronized void addProduct(String productId, String title, String description, long priceMicros, String currencyCode) {
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
		format.setCurrency(Currency.getInstance(currencyCode));
		try {
			JSONObject offer = new JSONObject()
					.put("priceAmountMicros", priceMicros)
					.put("priceCurrencyCode", currencyCode)
					.put("formattedPrice", format.format(priceMicros / 1000000.0))
					.put("offerIdToken", "offer:" + productId);
			products.put(productId, new JSONObject()
					.put("productId", productId)
					.put("type", "inapp")
					.put("title", title)
					.put("description", description)
					.put("oneTimePurchaseOfferDetails", offer)
					.toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	// A purchase the caller hands over: owned from now on, until it is consumed.
	public synchronized void handPurchase(String purchaseJson, String signature) throws JSONException {
		JSONObject purchase = new JSONObject(purchaseJson);
		owned.put(purchase.getString("purchaseToken"), new String[]{purchase.getString("productId"), purchaseJson, signature});
	}

	public synchronized Bundle getProductDetails(String productType, List<String> productIds) {
		ArrayList<String> details = new ArrayList<>();
		for (String id : productIds) {
			if ("inapp".equals(productType) && products.containsKey(id)) {
				details.add(products.get(id));
			}
		}
		Bundle answer = answer(0);
		answer.putStringArrayList(DETAILS_LIST, details);
		return answer;
	}

	public synchronized Bundle getPurchases(String productType) {
		List<String[]> found = new ArrayList<>();
		if ("inapp".equals(productType)) {
			found.addAll(owned.values());
		}
		return purchases(0, found);
	}

	// The answer of a purchase flow for the product: the purchase handed over for it, else cancelled.
	public synchronized Bundle purchase(String productId) {
		for (String[] purchase : owned.values()) {
			if (purchase[0].equals(productId)) {
				Log.i(TAG, "Purchase flow for " + productId + ": purchased");
				List<String[]> one = new ArrayList<>();
				one.add(purchase);
				return purchases(0, one);
			}
		}
		Log.i(TAG, "Purchase flow for " + productId + ": cancelled");
		return answer(1);
	}

	public synchronized int consume(String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}

	public synchronized int acknowledge(String purchaseToken) {
		return owned.containsKey(purchaseToken) ? 0 : 8;
	}

	private static Bundle purchases(int code, List<String[]> found) {
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		for (String[] purchase : found) {
			data.add(purchase[1]);
			signatures.add(purchase[2]);
		}
		Bundle answer = answer(code);
		answer.putStringArrayList(PURCHASE_DATA_LIST, data);
		answer.putStringArrayList(SIGNATURE_LIST, signatures);
		return answer;
	}

	private static Bundle answer(int code) {
		Bundle answer = new Bundle();
		answer.putInt(RESPONSE_CODE, code);
		return answer;
	}
}
