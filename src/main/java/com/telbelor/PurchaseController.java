/*
 * Runs the app's Google Play in-app purchases. setupService sorts the product ids into consumable
 * and unlock maps, creates the billing client and binds to the Play Store billing service; once
 * setup reports a zero code, it loads product details into the static productListDetails and
 * restores owned purchases. buy and buyItem start a purchase flow on the UI thread from those
 * loaded details, and results come back through purchasesUpdatedListener into readPurchase.
 * readPurchase checks the receipt signature, records the unlock or consumes the item, and reports
 * analytics through sendSDKtransaction. Outcomes go out through Callback and NeActivity, and
 * setupService must run before any purchase, query or consume call because they all use _activity
 * and mBillingClient.
 */
package com.telbelor;

import B1.f_2;

import U1.i_2;

import logging.ErrorLogger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.eltenix.analytics.external.analytics.DTDAnalytics;
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters;
import com.google.android.gms.internal.play_billing.zzaa;
import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzgh;
import com.google.android.gms.internal.play_billing.zzgl;

import e3.e_2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import o0.C_2;
import o0.D_2;
import o0.b;
import o0.c;
import o0.d;
import o0.g_2;
import o0.h_2;
import o0.l_2;
import o0.m_2;
import o0.n_2;
import o0.o_2;
import o0.p_2;
import o0.q;
import o0.r_2;
import o0.s_2;
import o0.v_2;
import o0.w_2;
import o0.x_2;
import o0.y_2;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseController {
    /**
     * Base64 text of an X.509-encoded RSA public key; isSignatureValid decodes it to verify
     * purchase signatures, and sendSDKtransaction passes it unchanged to AppsFlyer validation.
     */
    public static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAruJd7ND2O0e97csJWIrFBdTud4aY8ENmdK5G5+yPYewsmpxpyDEER6cb6SYgpeKA5VcNI/bdJkWI0EAWE0F1Q7pnApqiBa1eOAUzKSltvLm4ThuG5oeUDxKUM8VS3lp+IUglwMIisobemF8iY9s9qT/hUAExGUmGx/57hG0l/4Bu+96htE9YH77O8OWB1PJ94VOQKR/0tdChNoBDGB0iadrq7aBb4H4VkTLU4ZwLw8TT2SGYg+MCxb5xmlkN3vT9ViHJPhRCuim11BwcbJvNRIJGkfpA7Q72GE486TtUuK2sg72eC0KxCEWySCslOHjOUz201wt1ohDhiWIERsGKfwIDAQAB";
    private static final String TAG = "PurchaseController";
    private static final int REQUEST_CODE_BUY = 1234;

    /**
     * Set only by setupService; purchaseFailedDialog and notification_billing_init_succeeded call
     * it without a null check, and buy and buyItem reach it only once the init flag is true.
     */
    NeActivity _activity;
    /**
     * Created in setupService with purchasesUpdatedListener; every query, consume and acknowledge
     * call goes through it, and most of the code casts it to c to reach its fields.
     */
    b mBillingClient;
    /**
     * Purchase token kept for resetAndroidBuy. queryPurchases overwrites it with each returned
     * purchase's token, so the last one wins, and readPurchase sets it for a verified unlock
     * purchase; the empty string means there is nothing to reset.
     */
    String tokenForReset="";
    /************* Consumable SKUs **************/

    public static String productId = "com.elephantgames.gt24asob.hidden.objects.googf2p.unlock_content";
    /**
     * Full product ids that querySkuDetails asks about and setupService sorts. An entry whose text
     * after the last dot is "unlock_content" goes to the unlock map and every other entry to the
     * consumable map, so all six ids listed here land in the consumable map.
     */
    private static List _skus =
            Arrays.asList("com.elephantgames.gt24asob.hidden.objects.googf2p.lot_1",
                    "com.elephantgames.gt24asob.hidden.objects.googf2p.lot_2",
                    "com.elephantgames.gt24asob.hidden.objects.googf2p.lot_3",
                    "com.elephantgames.gt24asob.hidden.objects.googf2p.lot_4",
                    "com.elephantgames.gt24asob.hidden.objects.googf2p.lot_5",
                    "com.elephantgames.gt24asob.hidden.objects.googf2p.special_offer_1");

    /**
     * Keyed by the id's last-dot suffix, for example "lot_2", with the full id as value; rebuilt
     * by setupService, so it is null until setup runs and a lookup before then throws.
     */
    public static HashMap _consumable_skus = null;

    /************* Non Consumable SKUs **************/
    public static HashMap _nonconsumable_skus = null;

    /**
     * Union of both maps built by initializeInventory; consumable entries are put last, so a
     * suffix present in both maps keeps the consumable id.
     */
    public static HashMap all_skus = null;
    /**
     * Full id of the item being consumed; readPurchase sets it right before consumePurchase, and
     * the consume listener reads it only when the response arrives, to name the item it reports.
     */
    String currentSkuForbuy="";

    // Shared Preferences
    private static SharedPreferences _shared_preferences;
    private static SharedPreferences.Editor _preferences_editor;


    /**
     * True after a setup callback or the init-succeeded notification, false after a disconnect or
     * the init-failed notification; buy and buyItem refuse to start a flow while it is false.
     */
    public boolean _billing_initialize_succeeded = false;
    /**
     * Set right after setup has issued the product and purchase queries for a zero-code result.
     */
    public boolean _billing_check_purchase_complete = false;
    private boolean _purchase_state_update_requested = false;

    /**
     * Set when a buy starts and cleared by the purchase-succeeded and purchase-failed
     * notifications.
     */
    private static boolean _user_triggered_purchase = false;
    /**
     * Sticky flag: a restore notification naming the unlock id sets it, and only
     * notification_productinformation clears it.
     */
    private static boolean _buy_wall_sku_restored = false;

    /**
     * Static list filled by the first successful product-details response and then left as is;
     * buy, buyItem and sendSDKtransaction index into it, and with an empty list their get calls
     * throw into their catch blocks.
     */
    static List<l_2> productListDetails=new ArrayList<>();

    /**
     * Receives purchase flow results; setupService passes it to the client constructor.
     */
    private p_2 purchasesUpdatedListener = new p_2() {
        public void onPurchasesUpdated(h_2 billingResult,
                                       List purchases) {
            // Response code read from the result; the switch below only logs most codes, and the
            // block after it decides what is reported.
            int requestCode = billingResult.a;
            Log.i(TAG, "onPurchasesUpdated responseCode = " + requestCode + "; purchases = " + purchases);
            try {
                // sProduct ends as the first product id of the last purchase in the list, and
                // bBuyItem tells whether that id is a consumable, so the failure paths below name
                // that item.
                String sProduct = "";
                boolean bBuyItem = false;
                if (purchases != null) {
                    for (Object mPurchase : purchases) {
                        sProduct= (String) ((n_2) mPurchase).b().get(0);
                    }
                    bBuyItem = checkBuyItem(sProduct);
                }
                String message = "";
                switch (requestCode) {
                    case 0:
                        message = "responseCode OK";
                        Log.i(TAG, message);
                        break;
                    // On a user cancel a consumable is reported as a failed item; for any other
                    // product only Callback.fullHideWait is called.
                    case 1:
                        message = "responseCode USER_CANCELED";
                        Log.i(TAG, message);
                        if (bBuyItem)
                            backCallPurchaseFailItem(getPostfixProduct(sProduct));
                        else
                            Callback.fullHideWait();
                        break;
                    case 2:
                        message = "responseCode SERVICE_UNAVAILABLE";
                        Log.i(TAG, message);
                        break;
                    case 3:
                        message = "responseCode BILLING_UNAVAILABLE";
                        Log.i(TAG, message);
                        break;
                    case 4:
                        message = "responseCode ITEM_UNAVAILABLE";
                        Log.i(TAG, message);
                        break;
                    case 5:
                        message = "responseCode DEVELOPER_ERROR";
                        Log.i(TAG, message);
                        break;
                    case 6:
                        message = "responseCode ERROR";
                        Log.i(TAG, message);
                        break;
                    // This code records the unlock through payComplete and calls
                    // Callback.fullBack, whichever product was involved.
                    case 7:
                        Log.i(TAG, "responseCode ITEM_ALREADY_OWNED");
                        payComplete();
                        Callback.fullBack();
                        break;
                    case 8:
                        message = "responseCode ITEM_NOT_OWNED";
                        Log.i(TAG, message);
                        break;
                    case -2:
                        message = "responseCode FEATURE_NOT_SUPPORTED";
                        Log.i(TAG, message);
                        break;
                    case -1:
                        message = "responseCode SERVICE_DISCONNECTED";
                        Log.i(TAG, message);
                        break;
                    case -3:
                        message = "responseCode SERVICE_TIMEOUT";
                        Log.i(TAG, message);
                        break;
                    default:
                        break;
                }
                // Any non-zero code or a null list ends here. A null list calls fullHideWait and
                // reports the fixed name "empty" as the failed item; a present list reports the
                // consumable's suffix or calls fullHideWait.
                if (purchases == null || requestCode != 0) {
                    if (purchases != null) {
                        if (bBuyItem)
                            backCallPurchaseFailItem(getPostfixProduct(sProduct));
                        else
                            Callback.fullHideWait();
                    } else {
                        Callback.fullHideWait();
                        backCallPurchaseFailItem("empty");
                    }
                    return;
                }
                // Only a zero code with a list reaches this loop, and each purchase goes to
                // readPurchase in list order.
                for (Object item : purchases) {
                    n_2 mPurchase = (n_2) item;
                    Log.i(TAG, "onPurchasesUpdated mPurchases.getProducts() = " + (String) mPurchase.b().get(0) + "; getPurchaseState = " + mPurchase.c());
                    PurchaseController.this.readPurchase(mPurchase);
                }
                return;
            } catch (Exception e2) {
                // Any exception, including a ClassCastException from an unexpected list element,
                // is logged and ends in payCanceled, so no failed item is named.
                ErrorLogger.log("onPurchasesUpdated:", e2.getMessage() == null ? "onPurchasesUpdated failed!" : e2.getMessage(), TAG);
                payCanceled();
                return;
            }
        }
    };

    /**
     * Returns true only when both strings are non-empty and the Base64 signature verifies as
     * SHA1withRSA over the UTF-8 bytes of signedData under BASE64_PUBLIC_KEY. Malformed Base64, a
     * bad key or any other exception yields false, so callers treat errors as unverified.
     */
    private static boolean isSignatureValid(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase signature verification failed: " + e.getMessage());
            return false;
        }
    }

    public static String getStoreName() {
        return "Google";
    }
    /**
     * Compares case-insensitively with getStoreName, which always returns "Google", so this is
     * always true.
     */
    public static boolean isStoreGoogle() {
        return getStoreName().equalsIgnoreCase("Google");
    }

    /**
     * Must run before any other billing call. It rebuilds both SKU maps from _skus, rebuilds
     * all_skus, creates a new client on each call, starts the connection and registers this object
     * for the init-succeeded notification.
     */
    public final void setupService(NeActivity activity) {


        _activity = activity;
        Log.d(TAG, " - onCreate: setupService");

        // Fresh maps on every call, so entries do not pile up across repeated setups.
        _consumable_skus = new HashMap();
        _nonconsumable_skus = new HashMap();

        // Example: an id ending in ".lot_3" gives the key "lot_3", which is not "unlock_content",
        // so it goes into the consumable map.
        for (int i = 0; i < _skus.size(); i++) {
            String sku = (String) _skus.get(i);
            String postfix = getPostfixProduct(sku);
            if (postfix.compareTo("unlock_content") == 0) {
                _nonconsumable_skus.put(postfix, sku);
                Log.d(TAG, "_nonconsumable_skus["+postfix+"]:"+_nonconsumable_skus.get(postfix));
            } else {
                _consumable_skus.put(postfix, sku);
                Log.d(TAG, "_consumable_skus["+postfix+"]:"+_consumable_skus.get(postfix));
            }

        }

        // Builds all_skus from the maps filled just above, so it must follow the loop.
        initializeInventory();

        // Create a PuchaseClient
        p_2 purchasesUpdatedListener = this.purchasesUpdatedListener;
        // Checked after the maps are built, so a null activity still leaves them filled before the
        // exception.
        if (activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (purchasesUpdatedListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        mBillingClient = new c(activity, purchasesUpdatedListener);

        // Setup callback that every path below calls, either at once or later through the v_2
        // connection passed to bindService. A disconnect clears the init flag and posts the
        // init-failed notification.
        d listener = new d() {

            @Override
            public void onBillingSetupFinished(h_2 setupResult) {
                _billing_initialize_succeeded = true;
                Log.d(TAG, "onServiceConnected _billing_initialize_succeeded:"+ _billing_initialize_succeeded);
                NotificationCenter.sharedInstance().postNotification(NotificationCenter.NotificationID.NotificationBillingInitSucceeded, null);

                // Only a zero code loads product details and owned purchases; the init flag above
                // is set before the code is checked.
                if (setupResult.a == 0) {
                    querySkuDetails();
                    queryPurchases();
                    _billing_check_purchase_complete = true;
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // Cleared so buy and buyItem stop starting flows until a later setup callback sets
                // the flag again.
                _billing_initialize_succeeded = false;
                Log.d(TAG, "onServiceDisconnected _billing_initialize_succeeded:"+ _billing_initialize_succeeded);

                NotificationCenter.sharedInstance().postNotification(NotificationCenter.NotificationID.NotificationBillingInitFailed, null);
            }
        };
            // Start the task asynchronously.
            // Result returned in the listener.
            {
                // Picks one of four paths from client.c() and client.a. A valid connection reports
                // y_2.i at once, state 1 (logged as connecting) reports y_2.d, state 3 (logged as
                // closed, as destroyUsingService leaves it) reports y_2.j, and anything else
                // starts a new bind.
                c client = (c) mBillingClient;
                if (client.c()) {
                    zzb.zzj("BillingClient", "Service connection is valid. No need to re-initialize.");
                    x_2 logger = client.f;
                    zzgl logEntry = w_2.b(6);
                    ((D0.h_2) logger).y(logEntry);
                    listener.onBillingSetupFinished(y_2.i);
                } else if (client.a == 1) {
                    zzb.zzk("BillingClient", "Client is already in the process of connecting to billing service.");
                    x_2 logger = client.f;
                    h_2 result = y_2.d;
                    zzgh logEntry = w_2.a(37, 6, result);
                    ((D0.h_2) logger).x(logEntry);
                    listener.onBillingSetupFinished(result);
                } else if (client.a == 3) {
                    zzb.zzk("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                    x_2 logger = client.f;
                    h_2 result = y_2.j;
                    zzgh logEntry = w_2.a(38, 6, result);
                    ((D0.h_2) logger).x(logEntry);
                    listener.onBillingSetupFinished(result);
                } else {
                    // Starts at 1 and becomes 40, 39 or 41 depending on which check fails; it
                    // stays 1 when the resolved entry has no serviceInfo. The final value goes
                    // into the log entry on the failure path.
                    int errorCode = 1;
                    // Marks the client as connecting, which the state checks above then see.
                    client.a = 1;
                    zzb.zzj("BillingClient", "Starting in-app billing setup.");
                    client.h = new v_2(client, listener);
                    // Restricts the bind to the Play Store package, then accepts only a resolved
                    // service from that same package that has a class name.
                    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    intent.setPackage("com.android.vending");
                    List services = client.e.getPackageManager().queryIntentServices(intent, 0);
                    if (services != null && !services.isEmpty()) {
                        ServiceInfo serviceInfo = ((ResolveInfo) services.get(0)).serviceInfo;
                        if (serviceInfo != null) {
                            String packageName = serviceInfo.packageName;
                            String className = serviceInfo.name;
                            if (!"com.android.vending".equals(packageName) || className == null) {
                                zzb.zzk("BillingClient", "The device doesn't have valid Play Store.");
                                errorCode = 40;
                            } else {
                                ComponentName component = new ComponentName(packageName, className);
                                Intent serviceIntent = new Intent(intent);
                                serviceIntent.setComponent(component);
                                // client.b is sent to the service as the extra named
                                // playBillingLibraryVersion.
                                serviceIntent.putExtra("playBillingLibraryVersion", client.b);
                                // On a successful bind the setup result arrives later through
                                // client.h. The return skips the shared tail below, so this branch
                                // repeats the inventory rebuild and the observer registration
                                // itself.
                                if (client.e.bindService(serviceIntent, client.h, Context.BIND_AUTO_CREATE)) {
                                    zzb.zzj("BillingClient", "Service was bonded successfully.");
                                    initializeInventory();
                                    NotificationCenter.sharedInstance().addObserver(this, "notification_billing_init_succeeded", NotificationCenter.NotificationID.NotificationBillingInitSucceeded, null);
                                    return;
                                }
                                zzb.zzk("BillingClient", "Connection to Billing service is blocked.");
                                errorCode = 39;
                            }
                        }
                    } else {
                        errorCode = 41;
                    }
                    // Reaching here means no bind took place: the state goes back to 0 and the
                    // setup callback gets y_2.c at once.
                    client.a = 0;
                    zzb.zzj("BillingClient", "Billing service unavailable on device.");
                    x_2 logger = client.f;
                    h_2 result = y_2.c;
                    zzgh logEntry = w_2.a(errorCode, 6, result);
                    ((D0.h_2) logger).x(logEntry);
                    listener.onBillingSetupFinished(result);
                }
            }

            // Reached by every path except a successful bind; rebuilds all_skus and registers this
            // object with the selector string "notification_billing_init_succeeded", which matches
            // a method name in this class.
            initializeInventory();
            NotificationCenter.sharedInstance().addObserver(this, "notification_billing_init_succeeded", NotificationCenter.NotificationID.NotificationBillingInitSucceeded, null);

    }


    private static PurchaseController instance = null;

    private PurchaseController() {
        Log.d(TAG, "PurchaseController create instance");
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     * The constructor only logs, so setupService must still be called.
     */
    public static synchronized PurchaseController getInstance() {
        if (instance == null) {
            instance = new PurchaseController();

        }
        return instance;
    }

    /**
     * Consumable entries go in first and unlock entries overwrite them on a shared suffix key, the
     * reverse of initializeInventory.
     */
    private HashMap getMergedSKUs() {
        HashMap mergedSkus = new HashMap();
        mergedSkus.putAll(_consumable_skus);
        mergedSkus.putAll(_nonconsumable_skus);
        return mergedSkus;
    }

    public void notification_application_resumed(NotificationCenter.Notification notification) {
        Log.i(TAG, "Call: Notification application resumed.");

    }


    /**
     * Its name matches the selector string that setupService registers with NotificationCenter. It
     * sets the init flag and posts a runnable to the activity's UI thread, so _activity must
     * already be set.
     */
    public void notification_billing_init_succeeded(NotificationCenter.Notification notification) {

        Log.i(TAG, "Call: Notification billing init succeeded.");

        _billing_initialize_succeeded = true;

        _activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    if (_billing_initialize_succeeded) {



                    }

                } catch (Exception e) {
                    ErrorLogger.log("notification_billing_init_succeeded->getInAppPurchases:", e.getMessage() == null ? "notification_billing_init_succeeded->getInAppPurchases failed!" : e.getMessage(), TAG);
                }
            }
        });
    }

    /**
     * Clears the init flag, after which buy and buyItem report failure instead of starting a flow.
     */
    public void notification_billing_init_failed(NotificationCenter.Notification notification) {
        Log.e(TAG, "Call: Notification billing init failed.");
        _billing_initialize_succeeded = false;
    }


    public void notification_consume_succeeded(NotificationCenter.Notification notification) {
        Log.i(TAG, "Notification consuming succeeded ");
    }


    public void notification_consume_failed(NotificationCenter.Notification notification) {
        Log.i(TAG, "Notification consuming failed.");
    }

    /**
     * Clears the restore flag so the next restore notification decides it afresh.
     */
    public void notification_productinformation(NotificationCenter.Notification notification) {
        Log.i(TAG, "Call: Notification product information");
        _buy_wall_sku_restored = false;
        Log.i(TAG, "Call: productInformation");

    }

    public void notification_productinformation_failed(NotificationCenter.Notification notification) {
        Log.e(TAG, "Call: Notification product information failed");
    }

    /**
     * The product id from the notification info is only logged; the method clears the
     * user-triggered flag and calls fullHideWait.
     */
    public void notification_purchase_failed(NotificationCenter.Notification notification) {
        String sProId = (String) notification.getInfo();
        Log.e(TAG, "Purchase Failed. product id: " + sProId);
        _user_triggered_purchase = false;
        Callback.fullHideWait();
    }

    public void notification_purchase_cancelled(NotificationCenter.Notification notification) {
        Log.i(TAG, "Notification purchase canceled.");
    }

    public void notification_purchase_revorked(NotificationCenter.Notification notification) {
        Log.i(TAG, "Notification purchase revorked.");
    }

    /**
     * Does nothing while the unlock map is empty, which is the case for the ids in _skus.
     * Otherwise a restored id equal to getBuyWallSku, ignoring case, sets the sticky flag, and its
     * value goes to Callback.purchaseResult when an NeActivity instance exists.
     */
    public void notification_restore_completed(NotificationCenter.Notification notification) {

        Log.i(TAG, "Call: Notification restore completed. _buy_wall_sku_restored:" + _buy_wall_sku_restored + "");
        if (_nonconsumable_skus.size() == 0)
            return;

        String sRestoredSKU = (String) notification.getInfo();
        Log.i(TAG, "restoredSKU:" + sRestoredSKU);
        Log.i(TAG, "getBuyWallSku():" + getBuyWallSku());

        if (sRestoredSKU != null) {
            Log.d(TAG, "Call: Notification restore succeeded restoredSKU = " + sRestoredSKU);

            if (sRestoredSKU.equalsIgnoreCase(getBuyWallSku())) {
                _buy_wall_sku_restored = true;
            }
        }
        Log.i(TAG, "_nonconsumable_skus.size() != 0 ");
        if (_buy_wall_sku_restored) {

            if (NeActivity.getInstance() != null)
                Callback.purchaseResult(true);

        } else {

            if (NeActivity.getInstance() != null)
                Callback.purchaseResult(false);
        }


    }

    /**
     * Same checks as notification_restore_completed, but it also calls fullHideWait and sends
     * nothing when NeActivity has no instance.
     */
    public void notification_restore_succeeded(NotificationCenter.Notification notification) {

        Log.d(TAG, "Call: Notification restore succeeded.");
        if (_nonconsumable_skus.size() == 0)
            return;

        String sRestoredSKU = (String) notification.getInfo();

        if (sRestoredSKU != null) {
            Log.d(TAG, "Call: Notification restore succeeded restoredSKU = " + sRestoredSKU);

            if (sRestoredSKU.equalsIgnoreCase(getBuyWallSku())) {
                _buy_wall_sku_restored = true;
            }
        }

        Log.d(TAG, "Call: Notification restore succeeded _buy_wall_sku_restored = " + _buy_wall_sku_restored);
        if (NeActivity.getInstance() != null) {
            Callback.purchaseResult(_buy_wall_sku_restored);
            Callback.fullHideWait();
        }
    }


    public boolean IsInitializeBilling() {
        return _billing_initialize_succeeded;
    }

    /**
     * Buys the first entry of productListDetails, whichever product that is, building and
     * launching the flow on the UI thread. If the init flag is false, it only calls payCanceled.
     */
    public void buy() {
        Log.i(TAG, "buy ");
        if (_billing_initialize_succeeded) {
            _user_triggered_purchase = true;
            _activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Builds the per-product parameters from the product details, plus the
                        // offer token from product.a() when both exist. The two zzaa.zzc calls
                        // carry messages requiring the details and, when field i is non-null, the
                        // offer token.
                        e_2 productBuilder = new e_2();
                        l_2 product=productListDetails.get(0);
                        productBuilder.a=product;
                        if (product.a() != null) {
                            String offerToken = product.a().d;
                            if (offerToken != null) {
                                productBuilder.b_2=offerToken;
                            }
                        }
                        zzaa.zzc((l_2) productBuilder.a, "ProductDetails is required for constructing ProductDetailsParams.");
                        if (((l_2) productBuilder.a).i != null) {
                            zzaa.zzc((String) productBuilder.b_2, "offerToken is required for constructing ProductDetailsParams for subscriptions.");
                        }
                        // The params are wrapped by U1.m_2 and copied into an ArrayList for the
                        // flow builder, together with an o0.f_2 whose a flag is true.
                        // mBillingClient.b launches the flow, and results come back through
                        // purchasesUpdatedListener.
                        o0.e_2 data = new o0.e_2(productBuilder);
                        U1.m_2 product_list = new U1.m_2(data);
                        e_2 flowBuilder = new e_2();
                        o0.f_2 updateParams = new  o0.f_2();
                        updateParams.a=true;
                        flowBuilder.b_2=updateParams;
                        flowBuilder.a=new ArrayList<>(product_list);
                        g_2 flow=flowBuilder.l();
                        mBillingClient.b(_activity, flow);
                    } catch (Exception e) {
                    ErrorLogger.log("buy:", e.getMessage() == null ? "buy failed!" : e.getMessage(), TAG);
                    payCanceled();
                    }
                }
            });


        } else {
            payCanceled(); // Must hide loading
            Log.i(TAG, "NOT buy _billing_initialize_succeeded:FALSE");
        }
    }

    /**
     * Reads through Callback the value that payComplete sets with SetPortIapPur(1) and
     * resetAndroidBuy with SetPortIapPur(0).
     */
    public boolean isBuyWallPurchased() {
        return Callback.IsPortIapPur();
    }

    /**
     * Returns the full id of the first unlock entry in HashMap iteration order, or productId when
     * the unlock map is empty; with more than one entry the choice depends on hashing.
     */
    public String getBuyWallSku() {
        Iterator iterator = _nonconsumable_skus.entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry<String, String> pairs = (Map.Entry<String, String>) iterator.next();
            return pairs.getValue();
        }
        return productId;
    }

    /**
     * Accepts either the suffix key or the full id and returns the full id. For example, "lot_4"
     * and the full lot_4 id both return the full id, while "lot_9" returns "". A null itemName
     * throws.
     */
    public String getItemSkuFromName(String itemName) {
        Iterator iterator = _consumable_skus.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> pairs = (Map.Entry<String, String>) iterator.next();
            if ((itemName.compareTo(pairs.getKey()) == 0) || (itemName.compareTo(pairs.getValue()) == 0)) {

                return pairs.getValue();
            }
        }
        return "";
    }

    /**
     * Calls NeActivity.hideLoading before handing the name to Callback; consumePurchase uses it to
     * report a consumed item by suffix.
     */
    final void backCallPurchaseItem(String product) {
        NeActivity.hideLoading();
        Callback.backCallPurchaseItem(product);
    }

    final void payCanceled() {
        Callback.fullHideWait();
    }

    /**
     * Records the unlock with SetPortIapPur(1) and reports success; readPurchase, queryPurchases
     * and the owned-item response code call it.
     */
    final void payComplete() {
        Callback.SetPortIapPur(1);
        Callback.purchaseResult(true);
    }

    final void backCallPurchaseFailItem(String product) {
        NeActivity.hideLoading();
        Callback.backCallPurchaseFailItem(product);
    }

    /**
     * Turns an item name into a full id through getItemSkuFromName and compares it with each
     * details' c field to find its position in productListDetails. An empty list, an unknown name
     * or an id the store did not return all give 0, so callers then use the first product, or
     * throw on an empty list.
     */
    public int getBuyGameProductDetailsIndex(String sItemName) {

        if (productListDetails == null || productListDetails.size() == 0) {
            return 0;
        }

        String sProductId = getItemSkuFromName(sItemName);
        for (int i = 0; i < productListDetails.size(); i++) {
            if (sProductId.compareTo((productListDetails.get(i)).c) == 0) {
                return i;
            }
        }

        return 0;
    }
    /**
     * Same flow as buy, but for the product at the index found for itemName. Failures, including
     * setup not done, report itemName as given, suffix or full id, through
     * backCallPurchaseFailItem.
     */
    public void buyItem(final String itemName) {
        Log.i(TAG, "buyItem sItemName:" + itemName);

        if (_billing_initialize_succeeded) {

            _user_triggered_purchase = true;
            _activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        int pos=getBuyGameProductDetailsIndex(itemName);
                        e_2 productBuilder = new e_2();
                        l_2 product=productListDetails.get(pos);
                        productBuilder.a=product;
                        if (product.a() != null) {
                            String offerToken = product.a().d;
                            if (offerToken != null) {
                                productBuilder.b_2=offerToken;
                            }
                        }
                        zzaa.zzc((l_2) productBuilder.a, "ProductDetails is required for constructing ProductDetailsParams.");
                        if (((l_2) productBuilder.a).i != null) {
                            zzaa.zzc((String) productBuilder.b_2, "offerToken is required for constructing ProductDetailsParams for subscriptions.");
                        }
                        o0.e_2 data = new o0.e_2(productBuilder);
                        U1.m_2 product_list = new U1.m_2(data);
                        e_2 flowBuilder = new e_2();
                        o0.f_2 updateParams = new  o0.f_2();
                        updateParams.a=true;
                        flowBuilder.b_2=updateParams;
                        flowBuilder.a=new ArrayList<>(product_list);
                        g_2 flow=flowBuilder.l();
                        mBillingClient.b(_activity, flow);
                    } catch (Exception e) {
                        ErrorLogger.log("buyItem:", e.getMessage() == null ?  "buyItem failed!" : e.getMessage(), TAG);
                        backCallPurchaseFailItem(itemName);
                    }
                }
            });


        } else {
            backCallPurchaseFailItem(itemName);
            Log.i(TAG, "NOT buy _billing_initialize_succeeded:FALSE");
        }

    }

    /**
     * Rebuilds all_skus from both maps, unlock entries first; setupService calls it after filling
     * the maps and again after connecting.
     */
    private void initializeInventory() {
        all_skus = new HashMap();
        all_skus.putAll(_nonconsumable_skus);
        all_skus.putAll(_consumable_skus);
        Log.d(TAG, "initializeInventory end");
    }

    /**
     * Builds a JSON string of the store state. "init" mirrors the init flag, "AvailableProducts"
     * is "true" only with loaded details, and "validProducts" maps each id suffix to its fields,
     * for example
     * {"init":"true","AvailableProducts":"true","validProducts":{"lot_1":{"name":"lot_1",...}}}.
     * Any failure returns a fixed string with init "true", whatever the flag holds.
     */
    public String GetValidProductsDataFromSource() {

        try {

            JSONObject mainJsonObject = new JSONObject();
            mainJsonObject.put("init", _billing_initialize_succeeded ? "true" : "false");

            mainJsonObject.put("AvailableProducts", "false");

            if (productListDetails != null && productListDetails.size() > 0) {
                mainJsonObject.put("AvailableProducts", "true");
                JSONObject validProducts = new JSONObject();
                for (int i = 0; i < productListDetails.size(); i++) {
                    JSONObject productJsonObject = new JSONObject();
                    l_2 productDetails = productListDetails.get(i);
                    String sName = getPostfixProduct(productDetails.c);
                    productJsonObject.put("name", sName);
                    productJsonObject.put("productID", productDetails.c);
                    // priceValue is the a().b value divided by 1,000,000 in float arithmetic and
                    // then widened to double, so 4990000 gives "4.989999771118164" rather than
                    // "4.99"; "price" holds a().a as is.
                    productJsonObject.put("priceValue", "" + (double) (((float) productDetails.a().b) / 1000000.0f));
                    productJsonObject.put("currency", productDetails.a().c);
                    productJsonObject.put("title", productDetails.e);
                    productJsonObject.put("description", productDetails.f);
                    productJsonObject.put("price", productDetails.a().a);
                    // Two details with the same suffix share a key, and the later one replaces the
                    // earlier.
                    validProducts.put(sName, productJsonObject);
                }
                mainJsonObject.put("validProducts", validProducts);
            }
            return mainJsonObject.toString();
        } catch (JSONException e) {
            ErrorLogger.log(" - GetValidProductsDataFromSource:", e.getMessage() == null ? "JSONException GetValidProductsDataFromSource failed!" : e.getMessage(), TAG);
            return "{\"init\":\"true\",\"AvailableProducts\":\"false\"}";
        } catch (Exception e2) {
            Log.e(TAG, " - GetValidProductsDataFromSource:" + (e2.getMessage() == null ?  "Exception GetValidProductsDataFromSource failed!" : e2.getMessage()));
            StringWriter sw = new StringWriter();
            e2.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
            return "{\"init\":\"true\",\"AvailableProducts\":\"false\"}";
        }

    }

    /**
     * Does nothing while tokenForReset is empty. Otherwise it consumes that token, sets the flag
     * to 0 through SetPortIapPur, reports false and clears the token, so a second call does
     * nothing. The consume result is reported under the suffix of currentSkuForbuy.
     */
    public void resetAndroidBuy(){
        if (tokenForReset.compareTo("")!=0){
            consumePurchase(tokenForReset);
            Callback.SetPortIapPur(0);
            Callback.purchaseResult(false);
            tokenForReset="";
        }
    }

    /**
     * A null token throws at once. Otherwise the result always reaches the listener: at once with
     * y_2.j when client.c() is false, at once with client.f() when client.g returns null, or later
     * from the task passed to client.g. A zero code reports the item in currentSkuForbuy as
     * bought; any other code reports it as failed.
     */
    public void consumePurchase(String purchaseToken) {
        Log.i(TAG, "consumePurchase");
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        f_2 consumeParams = new f_2(4);
        consumeParams.b = purchaseToken;

        o0.i_2 listener = (billingResult, purchaseTokenReport) -> {
            if (billingResult.a==0){
                Log.i(TAG, "consumePurchase OK");
                backCallPurchaseItem(getPostfixProduct(currentSkuForbuy));
            } else {
                Log.i(TAG, "consumePurchase Failed");
                backCallPurchaseFailItem(getPostfixProduct(currentSkuForbuy));
            }
        };

        c client = (c) this.mBillingClient;
        h_2 result;
        if (!client.c()) {
            x_2 logger = client.f;
            result = y_2.j;
            zzgh logEntry = w_2.a(2, 4, result);
            ((D0.h_2) logger).x(logEntry);
        } else {
            if (client.g(new s_2(client, consumeParams, listener, 0), 30000L, new G.n_2(client, listener, consumeParams, 2), client.d()) != null) {
                return;
            }
            result = client.f();
            x_2 logger = client.f;
            zzgh logEntry = w_2.a(25, 4, result);
            ((D0.h_2) logger).x(logEntry);
        }
        listener.onConsumeResponse(result, consumeParams.b);
    }

    private void payFailed() {

        Callback.purchaseResult(false);
        payCanceled();

    }

    /**
     * Shows the failure dialog on the UI thread, with its title, text and button labels looked up
     * by id through Callback.
     */
    public void purchaseFailedDialog() {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String gtxt_modal_title = Callback.getStringById("str_inapp_purchase");
                    String gtxt_content = Callback.getStringById("str_purchase_failed");
                    String gtxt_ok = Callback.getStringById("common_cancel");
                    AlertDialogBuilder.operationFailedDialog(_activity, gtxt_modal_title, gtxt_content, gtxt_ok);

                } catch (Exception e) {
                    ErrorLogger.log("purchaseFailedDialog:", e.getMessage() == null ?  "purchaseFailedDialog failed!" : e.getMessage(), TAG);
                }
            }
        });

    }

    /**
     * Returns the text after the last dot by repeatedly cutting at the first dot: "a.b.lot_1"
     * becomes "b.lot_1", then "lot_1". A string without dots comes back unchanged, a trailing dot
     * gives "", and null throws.
     */
    public final String getPostfixProduct(String _sSKU) {
        String postfixProduct = _sSKU;
        while (true) {
            int firstPointIdx = postfixProduct.indexOf(".");
            if (firstPointIdx != -1) {
                postfixProduct = postfixProduct.substring(firstPointIdx + 1);
            } else {
                return postfixProduct;
            }
        }
    }

    /**
     * True only when the full id equals a consumable map value exactly, case-sensitive. Suffix
     * keys do not match, so callers must pass the full id, and null input throws once the map has
     * an entry.
     */
    public final boolean checkBuyItem(String _sCurrentPuchhaseSKU) {
        Iterator iterator = _consumable_skus.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> cPairs = (Map.Entry<String, String>) iterator.next();
            if (_sCurrentPuchhaseSKU.compareTo(cPairs.getValue()) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same exact-value check against the unlock map; while that map is empty it returns false for
     * every id.
     */
    public final boolean checkFullUnlockId(String _sCurrentPuchhaseSKU) {
        Iterator iterator = _nonconsumable_skus.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> cPairs = (Map.Entry<String, String>) iterator.next();
            if (_sCurrentPuchhaseSKU.compareTo(cPairs.getValue()) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the store for details of every id in _skus as "inapp" products and keeps the first
     * successful answer in productListDetails. A null id, an empty list or mixed product types
     * throw before any request, and "play_pass_subs" entries are left out of the type check.
     */
    final void querySkuDetails() {
        List<r_2> productList = new ArrayList<>();
        List<String> skuList = _skus;

        for (String skuId:skuList) {
            K0.s_2 product_builder = new K0.s_2();
            product_builder.a=skuId;
            product_builder.b="inapp";
            if (skuId == null) {
                throw new IllegalArgumentException("Product id must be provided.");
            }
            productList.add(new r_2(product_builder));
        }

        List product_list = i_2.j(productList.toArray());

        q paramsBuilder = new q();
        if (product_list == null || product_list.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        HashSet set = new HashSet();

        for (int i = 0; i < product_list.size(); ++i) {
            r_2 product1 = (r_2) product_list.get(i);
            String product_type = product1.b;
            if (!"play_pass_subs".equals(product_type)) {
                set.add(product_type);
            }
        }
        if (set.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }

        paramsBuilder.a=zzai.zzj(product_list);

        q request = new q();
        request.a=paramsBuilder.a;

        m_2 productDetailsListener = new m_2() {

            @Override
            public void onProductDetailsResponse(h_2 result,
                                                 List productDetailsList) {
                Log.i(TAG, "onProductDetailsResponse");
                // Acts only on a zero code and only while the static list is still empty, so later
                // responses never replace the stored details.
                if (result.a == 0) {

                    if (productListDetails != null && productListDetails.size() > 0) {
                        Log.d(TAG, "querySkuDetails productDetailsList != null");
                        return;
                    }

                    productListDetails.addAll(productDetailsList);
                    for (Object item : productDetailsList) {
                        l_2 productDetails = (l_2) item;
                        Log.i(TAG, "mProductDetailsMap productDetails.getProductId() = " + productDetails.c + "; getPrice = " + productDetails.a().a + " state:" );
                    }

                }
            }
        };

        c client = ((c) mBillingClient);

        // Before the request: when client.c() is false the listener gets y_2.j with an empty list,
        // and when client.p is false it logs that product details are unsupported and gets y_2.o;
        // neither path throws.
        if (!client.c()) {
            x_2 logger = client.f;
            h_2 failure = y_2.j;
            zzgh logEntry = w_2.a(2, 7, failure);
            ((D0.h_2) logger).x(logEntry);
            productDetailsListener.onProductDetailsResponse(failure, new ArrayList());
            return;
        }
        if (!client.p){
            zzb.zzk("BillingClient", "Querying product details is not supported.");
            x_2 logger = client.f;
            h_2 failure = y_2.o;
            zzgh logEntry = w_2.a(20, 7, failure);
            ((D0.h_2) logger).x(logEntry);
            productDetailsListener.onProductDetailsResponse(failure, new ArrayList());
            return;
        }

        // A null return from client.g reports client.f() to the listener with an empty list;
        // otherwise the response arrives later from the task.
        if (client.g(new s_2(client,request,productDetailsListener,1),30000L, new H1.b(8,client,productDetailsListener),client.d())==null){
            h_2 failure = client.f();
            x_2 logger = client.f;
            zzgh logEntry = w_2.a(25, 7, failure);
            ((D0.h_2) logger).x(logEntry);
            productDetailsListener.onProductDetailsResponse(failure, new ArrayList());
        }

    }

    /**
     * Handles one purchase, and only purchase state 1 with a valid signature counts. A verified
     * unlock id records the unlock, keeps its token for resetAndroidBuy and acknowledges the
     * purchase when needed; a verified consumable is consumed, and analytics follow in both cases.
     * Anything else reports a failed consumable or calls payCanceled.
     */
    final void readPurchase(final n_2 _purchase) {



        Log.i(TAG, "readPurchase");

        // Only the first product id decides whether the purchase is a consumable or an unlock.
        String sCurrentPuchhaseSKU = (String) _purchase.b().get(0);
        boolean bBuyItem = checkBuyItem(sCurrentPuchhaseSKU);

        JSONObject mReceipt = null;
        try {

            String orderId = _purchase.a();
            mReceipt = _purchase.c;
            String packageName = mReceipt.optString("packageName");
            String transactionId = _purchase.a();
            long purchaseTime = mReceipt.optLong("purchaseTime");
            int purchaseState = _purchase.c();
            String developerPayload = mReceipt.optString("developerPayload");
            String purchaseToken = _purchase.d();
            Log.i(TAG, "readPurchase sPurchaseId:" + sCurrentPuchhaseSKU + " purchaseState:" + purchaseState);
            switch (_purchase.c()) {
                case 0:
                    Log.i(TAG, "PurchaseState UNSPECIFIED_STATE");
                    break;
                case 1:
                    Log.i(TAG, "PurchaseState PURCHASED");
                    break;
                case 2:
                    Log.i(TAG, "PurchaseState PENDING");
                    break;
            }
            // Pending (state 2) and unspecified purchases fall to the else branch, just like a bad
            // signature.
            if (_purchase.c() == 1 && isSignatureValid((String) _purchase.a, (String) _purchase.b)) {
                if (checkFullUnlockId(sCurrentPuchhaseSKU)) {
                    Log.i(TAG, "readPurchase setInUp true");
                    payComplete();
                    tokenForReset=purchaseToken;
                    // Acknowledge the purchase if it hasn't already been acknowledged.
                    if (!mReceipt.optBoolean("acknowledged", true)) {
                        // Reached only when the receipt has "acknowledged" false; a missing field
                        // counts as true and skips the acknowledgement.
                        String purchasePuchhaseToken = _purchase.d();

                        if (purchasePuchhaseToken == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        f_2 ack_purchase_token = new f_2(3);
                        ack_purchase_token.b = purchasePuchhaseToken;
                        o0.a_2 acknowledgeListener = new o0.a_2() {
                            @Override
                            public void onAcknowledgePurchaseResponse(h_2 result) {
                                Log.i(TAG, "readPurchase onConsumeResponse onAcknowledgePurchaseResponse");
                            }
                        };

                        // The acknowledgement response is only logged, and nothing here retries on
                        // failure.
                        mBillingClient.a(ack_purchase_token, acknowledgeListener);
                    }
                }

                // Consume purchase to make it available for repurchase.
                if (bBuyItem) {
                    Log.i(TAG, "readPurchase bayItem true");
                    // Set before consumePurchase because its listener reads this field to name the
                    // item.
                    currentSkuForbuy = sCurrentPuchhaseSKU;
                    consumePurchase(purchaseToken);
                }
                // Runs for verified consumables and unlocks alike, after consumePurchase has
                // returned, which may be before its response arrives.
                sendSDKtransaction(_purchase);
            } else {
                if (bBuyItem) {
                    backCallPurchaseFailItem(getPostfixProduct(sCurrentPuchhaseSKU));
                } else {
                    payCanceled();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("readPurchase:", e.getMessage() == null ?  "readPurchase failed!" : e.getMessage(), TAG);
            if (bBuyItem) {
                backCallPurchaseFailItem(getPostfixProduct(sCurrentPuchhaseSKU));
            } else {
                payCanceled();
            }
        }
    }

    /**
     * Restores owned "inapp" purchases at setup. Every returned purchase overwrites tokenForReset,
     * and only a verified unlock id calls payComplete; consumables found here are neither consumed
     * nor reported.
     */
    final void queryPurchases(){
        b mBillingClient=this.mBillingClient;
        o_2 purchasesResponseListener=new o_2(){
            public void onQueryPurchasesResponse(
                    @NonNull h_2 result, @NonNull List purchases
            ){
                if (purchases!=null && !purchases.isEmpty()){
                    for (int i=0;i<purchases.size();i++){
                        String skuproduct=(String) ((n_2) purchases.get(i)).b().get(0);
                        String token=((n_2) purchases.get(i)).d();
                        tokenForReset=token;
                        Log.d(TAG," product purchase yet! :"+ skuproduct);
                        n_2 restoredPurchase = (n_2) purchases.get(i);
                        // The signature is checked with the purchase's a and b fields; a purchase
                        // that fails it only leaves its token stored above.
                        if (checkFullUnlockId(skuproduct)
                                && isSignatureValid((String) restoredPurchase.a, (String) restoredPurchase.b))
                            payComplete();
                    }
                } else {
                    Log.d(TAG, "onQueryPurchasesResponse  purchases.isEmpty or null _billing_initialize_succeeded:"+ _billing_initialize_succeeded);
                }

            }

        };


        c client = (c) mBillingClient;
        String productType = "inapp";
        x_2 logger;
        h_2 queryResult;
        int errorCode;

        if (!client.c()) {
            logger = client.f;
            queryResult = y_2.j;
            errorCode = 2;
        } else if (TextUtils.isEmpty(productType)) {
            zzb.zzk("BillingClient", "Please provide a valid product type.");
            logger = client.f;
            queryResult = y_2.e;
            errorCode = 50;
        } else {
            if (client.g(new s_2(client, purchasesResponseListener), 30000L, new H1.b(7, client, purchasesResponseListener), client.d()) != null) {
                return;
            }
            queryResult = client.f();
            logger = client.f;
            errorCode = 25;
        }
        // Reached only on a failure path; errorCode is 2, 50 or 25 depending on the branch and
        // goes into the log entry.
        zzgh logEntry = w_2.a(errorCode, 9, queryResult);
        ((D0.h_2) logger).x(logEntry);
        // Failure paths report through the same listener with zzai.zzk() as the list, and the
        // listener only logs when the list is null or empty.
        purchasesResponseListener.onQueryPurchasesResponse(queryResult, zzai.zzk());
    }


    public final void pauseUsingService() {
        Log.d(TAG, "Call: pauseUsingService");

    }

    public final void resumeUsingService() {
        Log.d(TAG, "Call: resumeUsingService");
    }

    public final void startUsingService() {
        Log.d(TAG, "Call: startUsingService");
    }

    public final void stopUsingService() {
        Log.d(TAG, "Call: stopUsingService");
    }

    public final void cleanupService() {
        Log.d(TAG, "Call: cleanupService");
    }

    /**
     * Closes the current client: it logs, unregisters the receivers held in client.d, detaches the
     * connection, unbinds when both client.h and client.g are set, and shuts down the executor.
     * Errors are logged, then removeObserver is called with this class.
     */
    public final void destroyUsingService() {
        Log.d(TAG, "Call: destroyUsingService");

        // Cleanup service
        if (this.mBillingClient != null) {
            c client = (c) this.mBillingClient;
            x_2 logger = client.f;
            zzgl logEntry = w_2.b(12);
            ((D0.h_2) logger).y(logEntry);


            try {
                if (client.d != null) {
                    D_2 receiverManager = client.d;
                    C_2 receiver = receiverManager.d;
                    Context context = receiverManager.a;
                    receiver.b(context);
                    receiverManager.e.b(context);
                }
                if (client.h != null) {
                    v_2 connection = client.h;
                    Object lock = connection.a;
                    // Both connection fields change under connection.a's lock.
                    synchronized (lock) {
                        connection.c = null;
                        connection.b = true;
                    }
                }
                if (client.h != null && client.g != null) {
                    zzb.zzj("BillingClient", "Unbinding from service.");
                    client.e.unbindService(client.h);
                    client.h = null;
                }
                client.g = null;
                ExecutorService executor = client.u;
                if (executor != null) {
                    executor.shutdownNow();
                    client.u = null;
                }
            } catch (Exception e) {

                zzb.zzl("BillingClient", "There was an exception while ending connection!", e);

            } finally {
                // In finally, so client.a becomes 3 even when a cleanup step throws, and the setup
                // code then logs the client as closed.
                client.a = 3;
            }
        }


        // Remove obesrver
        NotificationCenter.sharedInstance().removeObserver(getClass());
    }

    /**
     * Clears the user-triggered flag, reports success and calls fullHideWait; the product id is
     * only logged.
     */
    public void notification_purchase_succeeded(NotificationCenter.Notification notification) {
        Log.d(TAG, "Purchase Succeeded.");
        String sProId = (String) notification.getInfo();
        _user_triggered_purchase = false;

        Log.d(TAG, "Call: Purchase Succeeded end _buy_wall_sku_restored = " + _buy_wall_sku_restored);

        try {
            Log.d(TAG, "onPurchaseSucceeded: finish " + sProId);
        } catch (Exception e) {
            Log.d(TAG, "onPurchaseSucceeded: can't finish purchase");
        }

        Callback.purchaseResult(true);
        Callback.fullHideWait();
    }

    /**
     * Sends the purchase to analytics. It builds a Bundle for getAnalytics() and an event map from
     * getExternalTools(), and registers an AppsFlyer validator listener whose callbacks log
     * "BuyGame" with "validation" set to true or false. Any exception is logged with its stack
     * trace and never reaches the caller.
     */
    private void sendSDKtransaction(n_2 mPurchaseItem) {
        Map eventValues;
        StringWriter sw;
        try {
            final String sItem = (String) mPurchaseItem.b().get(0);
            // The product is found by index, so an id missing from productListDetails falls back
            // to the first product's price and currency.
            int iIndex = getBuyGameProductDetailsIndex(sItem);
            final l_2 productDetails = productListDetails.get(iIndex);
            Bundle purchaseParams = new Bundle();
            purchaseParams.putString("currency", productDetails.a().c);

            // Same float division as in GetValidProductsDataFromSource, so 4990000 gives
            // 4.989999771118164.
            final double priceValue = productDetails.a().b / 1000000.0f;
            purchaseParams.putDouble("value", priceValue);
            purchaseParams.putString("affiliation", "GooglePlayMarket");
            purchaseParams.putString("transaction_id", mPurchaseItem.a());
            purchaseParams.putString("item_id", sItem);

            // AppsFlyer
            final Map<String, Object> eventParams = _activity.getExternalTools().getEventParam(false, "BuyGame");
            eventParams.put("iap_id", sItem);
            eventParams.put("price", productDetails.a().a);
            eventParams.put("transaction_id", mPurchaseItem.a());

            final DTDCustomEventParameters parameters = new DTDCustomEventParameters();
            // Each value's toString goes into the DTDAnalytics parameters, so a null value in the
            // event map throws here and skips the rest.
            for (Map.Entry<String, Object> next : eventParams.entrySet()) {
                parameters.add(next.getKey(), next.getValue().toString());
            }

            final Map<String, String> afEventValues = new HashMap<>();
            afEventValues.put("af_content_type", "energy_item");
            afEventValues.put("af_content_id", productId);
            afEventValues.put("af_content", getPostfixProduct(sItem));
            afEventValues.put("af_price", "" + priceValue);
            afEventValues.put("af_quantity", "1");
            afEventValues.put("af_currency", productDetails.a().c);
            afEventValues.put("af_order_id", mPurchaseItem.a());

            // A new validator listener is registered on every call, before validation starts; the
            // maps it changes are the ones captured for this purchase.
            AppsFlyerLib.getInstance().registerValidatorListener(_activity.getApplicationContext(), new AppsFlyerInAppPurchaseValidatorListener() {
                @Override
                public void onValidateInApp() {
                    Log.d(PurchaseController.TAG, "Purchase validated successfully");
                    eventParams.put("validation", "true");
                    parameters.add("validation", "true");
                    AppsFlyerLib.getInstance().logEvent(_activity.getApplicationContext(), "BuyGame", eventParams);
                    DTDAnalytics.INSTANCE.customEvent("BuyGame", parameters);
                    afEventValues.put("af_validated", "true");
                    afEventValues.put("af_revenue", "" + priceValue);
                }

                @Override
                public void onValidateInAppFailure(String error) {
                    Log.d(PurchaseController.TAG, "onValidateInAppFailure called: " + error);
                    eventParams.put("validation", "false");
                    parameters.add("validation", "false");
                    AppsFlyerLib.getInstance().logEvent(_activity.getApplicationContext(), "BuyGame", eventParams);
                    DTDAnalytics.INSTANCE.customEvent("BuyGame", parameters);
                    afEventValues.put("af_validated", "false");
                    afEventValues.put("af_revenue", productDetails.a().a);
                }
            });

            Map<String, String> additionalParameters = new HashMap<>();
            eventValues = new HashMap<>();

            // additionalParameters carries only "af_revenue", the price text, into the validation
            // call.
            additionalParameters.put("af_revenue", "" + priceValue);
            for (Object item : eventValues.entrySet()) {
                Map.Entry next2 = (Map.Entry) item;
                additionalParameters.put((String) next2.getKey(), next2.getValue().toString());
            }

            // In sandbox mode the method stops here, so no AppsFlyer validation, "purchase" event
            // or realCurrencyPayment is sent.
            if (Callback.IsSandBoxMode()) {
                return;
            }
            // Passes the purchase's b and a fields together with the same public key, the price
            // text and the currency.
            AppsFlyerLib.getInstance().validateAndLogInAppPurchase(_activity.getApplicationContext(), BASE64_PUBLIC_KEY, mPurchaseItem.b, mPurchaseItem.a, "" + priceValue, productDetails.a().c, additionalParameters);

            _activity.getAnalytics().a.zza("purchase", purchaseParams);
            // Nested try, so a DTDAnalytics failure is only logged and does not reach the outer
            // handler.
            try {
                DTDAnalytics.INSTANCE.realCurrencyPayment(mPurchaseItem.a(), priceValue, sItem, productDetails.a().c);
                Log.d(TAG, "DTDAnalyticsEvents realCurrencyPayment send");
            } catch (Exception e2) {
                Log.d(TAG, "DTDAnalyticsEvents realCurrencyPayment ERROR:" + e2.getLocalizedMessage());
            }
        } catch (Exception e) {
            Log.e(TAG, "PurchaseController - sendSDKtransaction:" + (e.getMessage() == null ?  "sendSDKtransaction failed!" : e.getMessage()));
            sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
        }
    }

}
