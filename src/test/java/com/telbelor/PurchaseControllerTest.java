/*
 * Tests PurchaseController with and without a fake Play billing service bound under the Play
 * Store's component. start builds NeActivity and takes the singleton controller. When settle is
 * set, start drives the main looper until the purchase query has logged and both products' details
 * are in the static productListDetails, which clearProducts empties before each test. Results are
 * read from log lines and polled by await, because billing replies arrive on another thread. close
 * tears down the activity after every test, so each test must call start.
 */
package com.telbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import o0.c;

@RunWith(RobolectricTestRunner.class)
public class PurchaseControllerTest {
	/**
	 * Joined with lot names to form product ids; results key products by the short name, such as
	 * lot_1.
	 */
	private static final String SKU = "com.elephantgames.gt24asob.hidden.objects.googf2p.";
	private static final String PC = "PurchaseController";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The component the billing client binds; installStore registers it with the package manager
	 * and ties it to the fake service.
	 */
	private final ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
	private PlayBillingService store;
	private ActivityController<NeActivity> screen;
	private PurchaseController pc;

	@Before
	public void clearProducts() {
		// The list is static and outlives a test, so stale entries would let the size check in
		// start pass too early.
		PurchaseController.productListDetails.clear();
	}

	@After
	public void close() {
		// Relies on start having set screen; a test that never calls start would throw a
		// NullPointerException here.
		screen.pause().stop().destroy();
	}

	// the Play Store's billing service on the device, selling lot_1 and lot_3
	private void installStore() {
		store = new PlayBillingService();
		// Prices are in micros: 2,500,000 is 2.50 USD, which the details test expects as
		// priceValue 2.5 and price $2.50.
		store.addProduct(SKU + "lot_1", "Lot 1", "Five hints", 2500000L, "USD");
		store.addProduct(SKU + "lot_3", "Lot 3", "Ten hints", 4000000L, "EUR");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = service.getPackageName();
		info.serviceInfo.name = service.getClassName();
		// Both registrations are needed: the first lets the bind intent resolve to the component,
		// and the second returns the fake service when bindService uses that component.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setComponent(service), service, store);
	}

	private void start(boolean settle) throws InterruptedException {
		screen = Robolectric.buildActivity(NeActivity.class).setup();
		pc = PurchaseController.getInstance();
		// Either log line shows the purchase query finished, owned or not; results are stable only
		// once both products are also stored.
		if (settle)
			await(() -> (logged(PC, "purchases.isEmpty") || logged(PC, "product purchase yet")) && PurchaseController.productListDetails.size() == 2);
	}

	// runs the main looper while the billing executor answers
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of idle plus a 10 ms sleep, about 3 s, so work posted from the billing
		// thread runs; the final assert reports a timeout.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(text))
				return true;
		return false;
	}

	@Test
	public void withoutBillingServiceSetupReportsUnavailableAndQueriesNothing() throws Exception {
		start(false);
		shadowOf(Looper.getMainLooper()).idle();
		// Without a service, setup logs response code 3, yet the controller still marks
		// initialization done and runs no product or purchase query.
		assertTrue(logged("BillingLogger", "api=6 reason=41 responseCode=3"));
		assertTrue(pc._billing_initialize_succeeded);
		assertFalse(logged(PC, "onProductDetailsResponse"));
		assertFalse(logged(PC, "onQueryPurchasesResponse"));
		// With no products, init is the string "true" and AvailableProducts the string "false".
		JSONObject data = new JSONObject(pc.GetValidProductsDataFromSource());
		assertEquals("true", data.getString("init"));
		assertEquals("false", data.getString("AvailableProducts"));

		// With no service, buy only hides the wait screen; the store never sees a purchase flow.
		pc.buy();
		assertTrue(logged("Callback", "fullHideWait"));
		assertFalse(logged("PlayBillingService", "Purchase flow"));
	}

	@Test
	public void withBillingServiceSetupQueriesRegisteredProductsAndNoPurchases() throws Exception {
		installStore();
		start(true);
		assertTrue(logged(PC, "Call: Notification billing init succeeded."));
		assertTrue(logged(PC, "purchases.isEmpty or null"));
		JSONObject data = new JSONObject(pc.GetValidProductsDataFromSource());
		assertEquals("true", data.getString("init"));
		assertEquals("true", data.getString("AvailableProducts"));
		JSONObject lot = data.getJSONObject("validProducts").getJSONObject("lot_1");
		assertEquals("lot_1", lot.getString("name"));
		assertEquals(SKU + "lot_1", lot.getString("productID"));
		// 2,500,000 micros divided by 1,000,000 gives 2.5.
		assertEquals("2.5", lot.getString("priceValue"));
		assertEquals("USD", lot.getString("currency"));
		assertEquals("Lot 1", lot.getString("title"));
		assertEquals("Five hints", lot.getString("description"));
		assertEquals("$2.50", lot.getString("price"));
		assertEquals("EUR", data.getJSONObject("validProducts").getJSONObject("lot_3").getString("currency"));
	}

	@Test
	public void unpaidPurchaseFlowsAreCancelledAndDisconnectedBillingFailsAtOnce() throws Exception {
		installStore();
		start(true);
		// The fake store cancels every flow; buy targets lot_1 and reports failure with an empty
		// item name.
		pc.buy();
		await(() -> logged("Callback", "backCallPurchaseFailItem empty"));
		assertTrue(logged("PlayBillingService", "Purchase flow for " + SKU + "lot_1: cancelled"));
		assertTrue(logged("Callback", "fullHideWait"));
		pc.buyItem("lot_3");
		await(() -> logged("PlayBillingService", "Purchase flow for " + SKU + "lot_3: cancelled"));

		// A simulated disconnect clears the initialized flag, so the next buyItem fails at once,
		// naming the item, without reaching the store.
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		connection.onServiceDisconnected(service);
		assertFalse(pc._billing_initialize_succeeded);
		pc.buyItem("lot_3");
		assertTrue(logged("Callback", "backCallPurchaseFailItem lot_3"));
	}

	@Test
	public void handedPurchaseIsRefusedWithoutValidSignatureAndConsumedThroughTheStore() throws Exception {
		installStore();
		// Puts an owned lot_3 purchase in the store before start, so the restore query finds it;
		// its signature is one the controller refuses.
		store.handPurchase(new JSONObject().put("orderId", "GPA.1").put("packageName", "com.telbelor")
				.put("productId", SKU + "lot_3").put("purchaseToken", "tok-3").put("purchaseState", 0)
				.put("acknowledged", false).toString(), "bm90IHNpZ25lZA==");
		start(true);
		pc.buyItem("lot_3");
		await(() -> logged("Callback", "backCallPurchaseFailItem lot_3"));
		// The refusal shows as purchaseState 1 in the log and a failure callback for lot_3, with
		// no success callback.
		assertTrue(logged(PC, "readPurchase sPurchaseId:" + SKU + "lot_3 purchaseState:1"));
		assertFalse(logged("Callback", "backCallPurchaseItem"));

		// the restore query left the owned purchase's token for resetAndroidBuy
		pc.resetAndroidBuy();
		// resetAndroidBuy first reports purchaseResult false, then consumes the stored token; on
		// success the item callback fires.
		assertTrue(logged("Callback", "purchaseResult false"));
		await(() -> logged(PC, "consumePurchase OK"));
		assertTrue(logged("Callback", "backCallPurchaseItem"));
		// Consuming the same token again fails because the store no longer holds it.
		pc.consumePurchase("tok-3");
		await(() -> logged(PC, "consumePurchase Failed"));
	}

	@Test
	public void restoreWithoutPurchasesStaysLockedAndDestroyClosesTheClient() throws Exception {
		installStore();
		start(true);
		// With no purchases, the full-version flag stays off and restore consumes nothing.
		assertFalse(Callback.IsPortIapPur());
		pc.resetAndroidBuy();
		assertFalse(logged(PC, "consumePurchase"));

		// The cast lets the test capture the client's connection and executor before destroy.
		c client = (c) pc.mBillingClient;
		ServiceConnection connection = client.h;
		ExecutorService executor = client.u;
		// Destroy must unbind that connection, shut the executor down, null field u and set field
		// a to 3; a later queryPurchases is then logged with response code -1.
		pc.destroyUsingService();
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
		assertTrue(executor.isShutdown());
		assertNull(client.u);
		assertEquals(3, client.a);
		pc.queryPurchases();
		assertTrue(logged("BillingLogger", "api=9 reason=2 responseCode=-1"));
	}
}
