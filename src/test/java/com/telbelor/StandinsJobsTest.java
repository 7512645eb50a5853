/*
 * Tests ExternalTools, the helper NeActivity exposes to the game, and the PurchaseController paths
 * it uses, reading outcomes mostly from log lines. The field initializers build a fresh NeActivity
 * for each test, and closeGame tears it down afterwards. lastLog idles the main looper before
 * searching, so every check runs after posted work. signInfo parses the JSON that the sign-in
 * paths log under the Callback tag. Covered are Google and Apple sign-in reports, in-app review,
 * Firebase and AppsFlyer events, purchase signature validation and engine-supplied event
 * parameters.
 */
package com.telbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Base64;

import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StandinsJobsTest {
	/**
	 * JUnit makes a new instance per test, so each test gets its own activity.
	 */
	private final ActivityController<NeActivity> game = Robolectric.buildActivity(NeActivity.class).setup();
	private final NeActivity ne = game.get();
	private final ExternalTools tools = ne.getExternalTools();

	@After
	public void closeGame() {
		game.pause().stop().destroy();
	}

	/**
	 * Keeps the last match rather than the first, since earlier calls in a test log the same
	 * prefix; returns null when nothing matches.
	 */
	private static String lastLog(String tag, String start) {
		shadowOf(Looper.getMainLooper()).idle();
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) found = item.msg;
		}
		return found;
	}

	private static JSONObject signInfo() throws Exception {
		// Strips the prefix and parses the rest; if no such line was logged, substring is called
		// on null and throws.
		return new JSONObject(lastLog("Callback", "sendSignCallBackInfo ").substring("sendSignCallBackInfo ".length()));
	}

	private static String b64(String json) {
		// URL-safe, with no padding or line breaks: the segment encoding of a JWT.
		return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	@Test
	public void googleSignInReportsTheTokensUserOrAnError() throws Exception {
		String payload = "{\"iss\":\"https://accounts.google.com\",\"sub\":\"10923\",\"name\":\"Ann Lee\",\"email\":\"ann@mail.example\"}";
		// Header, payload and signature segments joined by dots; the report takes id, username and
		// email from the payload's sub, name and email.
		tools.firebaseAuthWithGoogle(b64("{\"alg\":\"RS256\"}") + "." + b64(payload) + ".c2ln");
		JSONObject info = signInfo();
		assertEquals("google", info.getString("source"));
		assertEquals("complete", info.getString("result"));
		assertEquals("Ann Lee", info.getString("username"));
		assertEquals("10923", info.getString("id"));
		assertEquals("ann@mail.example", info.getString("email"));

		// A token that cannot be parsed yields only source and result error.
		tools.firebaseAuthWithGoogle("not-a-jwt");
		assertEquals("{\"source\":\"google\",\"result\":\"error\"}", signInfo().toString());
		// After sign-in the auth instance's field f is set, and SignOut("google") clears it.
		assertNotNull(FirebaseAuth.getInstance().f);
		tools.SignOut("google");
		assertNull(FirebaseAuth.getInstance().f);
	}

	@Test
	public void appleReportersSendEmptyForMissingNameAndEmail() throws Exception {
		// A null name and email are reported as the string "empty" rather than omitted.
		tools.firebaseAuthWithAppleSendUserInfo(new P1.e_2(new P1.c_2("apple-7", null, null)));
		JSONObject info = signInfo();
		assertEquals("apple", info.getString("source"));
		assertEquals("apple-7", info.getString("id"));
		assertEquals("empty", info.getString("username"));
		assertEquals("empty", info.getString("email"));
		tools.firebaseAuthWithAppleError();
		assertEquals("{\"source\":\"apple\",\"result\":\"error\"}", signInfo().toString());
	}

	@Test
	public void reviewWithoutPlayStoreFailsQuietly() {
		// Without the Play Store package, the review service logs a failure, RateUsOpen is not
		// logged and no activity is opened.
		tools.showInAppReview();
		assertNotNull(lastLog("PlayCore", "ReviewService : Play Store app is either not installed"));
		assertNull(lastLog("ExternalTools", "logEvents eventName = RateUsOpen"));
		assertNull(shadowOf(ne).getNextStartedActivity());
	}

	@Test
	public void reviewWithPlayStoreOpensTheWrapperActivity() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		// Installing the Play Store package is enough for the review flow to go ahead.
		shadowOf(ne.getPackageManager()).installPackage(store);
		tools.showInAppReview();
		// RateUsOpen is logged, and the review opens through PlayCoreDialogWrapperActivity with
		// confirmation intent, window flags and result receiver extras.
		assertNotNull(lastLog("ExternalTools", "logEvents eventName = RateUsOpen"));
		Intent shown = shadowOf(ne).getNextStartedActivity();
		assertEquals(PlayCoreDialogWrapperActivity.class.getName(), shown.getComponent().getClassName());
		assertNotNull(shown.getParcelableExtra("confirmation_intent"));
		assertTrue(shown.hasExtra("window_flags"));
		ResultReceiver receiver = shown.getParcelableExtra("result_receiver");
		assertNotNull(receiver);
	}

	@Test
	public void firebaseEventsReachTheAnalyticsObject() {
		// Sent without parameters, so the Firebase log shows params={}.
		tools.FIRAnalyticsEvents("LevelWon");
		assertTrue(lastLog("FA", "Logging event:").contains("name=LevelWon, params={}"));

		// The name comes from the engine's mapping; with the last flag true, logEvents sends it to
		// Firebase with item id and name built from the package name.
		String firstOpen = Callback.getEventName("SE_FirstOpenPH");
		tools.logEvents(firstOpen, "", true);
		String logged = lastLog("FA", "Logging event:");
		assertTrue(logged.contains("name=" + firstOpen));
		assertTrue(logged.contains("item_id=id-" + ne.getPackageName()));
		assertTrue(logged.contains("item_name=" + ne.getPackageName()));
		// The default is true, so a missing key fails: logging first open must store false under
		// the event name.
		assertFalse(ne.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean(firstOpen, true));
	}

	@Test
	public void appsFlyerKeepsItsUidAndLogsCustomEvents() {
		// Repeated calls return the same id.
		String uid = tools.GDPRLoadData();
		assertEquals(uid, tools.GDPRLoadData());
		// The JSON parameters and the engine's configured game id are added to the AppsFlyer
		// event.
		tools.logEvents("ShopOpened", "{\"shelf\":\"gems\"}", false);
		String logged = lastLog("AppsFlyer", "logEvent ShopOpened uid=" + uid);
		assertTrue(logged.contains("shelf=gems"));
		assertTrue(logged.contains("game_id=" + Callback.getConfigInfo("application.gameId")));
	}

	@Test
	public void purchaseValidationAnswersBySignature() throws Exception {
		PurchaseController controller = PurchaseController.getInstance();
		// The constructors are private, so reflection builds product details and a purchase from
		// raw JSON.
		Constructor<o0.l_2> details = o0.l_2.class.getDeclaredConstructor(String.class);
		details.setAccessible(true);
		// Details for the bought product supply the price 1.99 and the currency USD that
		// validation receives.
		PurchaseController.productListDetails.add(details.newInstance("{\"productId\":\"com.telbelor.full\",\"oneTimePurchaseOfferDetails\":"
				+ "{\"formattedPrice\":\"$1.99\",\"priceAmountMicros\":1990000,\"priceCurrencyCode\":\"USD\"}}"));
		String json = "{\"orderId\":\"GPA.1\",\"productId\":\"com.telbelor.full\",\"purchaseToken\":\"tok\"}";
		// A fresh key pair, so the signature cannot match the app's own public key.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(json.getBytes(StandardCharsets.UTF_8));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		Constructor<o0.n_2> purchase = o0.n_2.class.getDeclaredConstructor(String.class, String.class);
		purchase.setAccessible(true);
		// sendSDKtransaction is private; invoking it runs the validation the controller uses after
		// a purchase.
		Method send = PurchaseController.class.getDeclaredMethod("sendSDKtransaction", o0.n_2.class);
		send.setAccessible(true);
		try {
			// signed with a key that is not the app's: the validator refuses it
			send.invoke(controller, purchase.newInstance(json, signature));
			assertNotNull(lastLog("PurchaseController", "onValidateInAppFailure called"));
			assertTrue(lastLog("AppsFlyer", "logEvent BuyGame").contains("validation=false"));
			// the same listener hears success once the key matches the signature
			Map<String, String> extra = new HashMap<>();
			// Validating directly with the test's own public key passes, and the controller's
			// listener logs success and BuyGame with validation=true.
			AppsFlyerLib.getInstance().validateAndLogInAppPurchase(ne, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP),
					signature, json, "1.99", "USD", extra);
			assertNotNull(lastLog("PurchaseController", "Purchase validated successfully"));
			assertTrue(lastLog("AppsFlyer", "logEvent BuyGame").contains("validation=true"));
		} finally {
			// Cleared in finally because the list is static and would leak into other tests.
			PurchaseController.productListDetails.clear();
		}
	}

	@Test
	public void engineAnswersFromItsDataAndKeepsTheFullVersionFlag() {
		// The values come from the engine's data: game id, profile, user id, location and session
		// 1.
		Map params = tools.getEventParam(false, "ShopOpened");
		assertEquals("telbelor_android", params.get("game_id"));
		assertEquals("Player", params.get("profile_name"));
		assertEquals("player-1", params.get("user_id"));
		assertEquals("rm_menu", params.get("loc_name"));
		assertEquals(1, params.get("session"));

		PurchaseController controller = PurchaseController.getInstance();
		// Resetting to 0 first proves the true flag comes from payComplete, which also logs
		// purchaseResult true.
		Callback.SetPortIapPur(0);
		assertFalse(controller.isBuyWallPurchased());
		controller.payComplete();
		assertTrue(controller.isBuyWallPurchased());
		assertNotNull(lastLog("Callback", "purchaseResult true"));
		// Resetting again leaves the shared flag off for later tests.
		Callback.SetPortIapPur(0);
		assertFalse(controller.isBuyWallPurchased());
	}
}
