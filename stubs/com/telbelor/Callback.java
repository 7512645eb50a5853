// Stand-in for the game engine's Java bridge com.telbelor.Callback (native in the shipped game).
// Config values, localised strings, event names and the engine's state come from the data file
// engine.json beside this class; the full-version flag is one state behind SetPortIapPur,
// IsPortIapPur and GetPortIapPur; every callback the app sends is logged under the tag "Callback".
package com.telbelor;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class Callback {
	private static final String TAG = "Callback";
	private static JSONObject data;
	private static volatile boolean fullVersion = false;

	private static synchronized JSONObject data() {
		if (data == null) {
			try (InputStream in = Callback.class.getResourceAsStream("engine.json")) {
				if (in == null) {
					throw new IllegalStateException("engine.json is not on the class path");
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
				data = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("engine.json cannot be read", e);
			}
		}
		return data;
	}

	private static JSONObject section(String name) {
		return data().optJSONObject(name);
	}

	public static String getConfigInfo(String key) {
		return section("config").optString(key, "");
	}

	public static String getStringById(String id) {
		JSONObject strings = section("strings");
		JSONObject lang = strings.optJSONObject(Locale.getDefault().getLanguage());
		if (lang != null && lang.has(id)) {
			return lang.optString(id);
		}
		return strings.optJSONObject("en").optString(id, id);
	}

	public static String getEventName(String key) {
		return section("events").optString(key, key);
	}

	public static String GetCurrentProfile() {
		return section("state").optString("profile", "");
	}

	public static String getUserId() {
		return section("state").optString("userId", "");
	}

	public static String getCurrentLocation() {
		return section("state").optString("location", "");
	}

	public static int GetCountSession() {
		return section("state").optInt("sessions", 0);
	}

	public static boolean IsSandBoxMode() {
		return Boolean.parseBoolean(getConfigInfo("engine.sandbox"));
	}

	public static boolean GetPortIapPur() {
		return fullVersion;
	}

	public static boolean IsPortIapPur() {
		return fullVersion;
	}

	public static void SetPortIapPur(int value) {
		Log.i(TAG, "SetPortIapPur " + value);
		fullVersion = value != 0;
	}

	public static void purchaseResult(boolean bought) {
		Log.i(TAG, "purchaseResult " + bought);
	}

	public static void RestorePurchaseCallback(boolean restored, boolean checkComplete) {
		Log.i(TAG, "RestorePurchaseCallback " + restored + " " + checkComplete);
	}

	public static void fullHideWait() {
		Log.i(TAG, "fullHideWait");
	}

	public static void fullBack() {
		Log.i(TAG, "fullBack");
	}

	public static void backCallPurchaseItem(String itemPostfix) {
		Log.i(TAG, "backCallPurchaseItem " + itemPostfix);
	}

	public static void backCallPurchaseFailItem(String itemPostfix) {
		Log.i(TAG, "backCallPurchaseFailItem " + itemPostfix);
	}

	public static void sendSignCallBackInfo(String json) {
		Log.i(TAG, "sendSignCallBackInfo " + json);
	}

	public static void goToMainMenu() {
		Log.i(TAG, "goToMainMenu");
	}
}
