/*
 * Connects the game engine to Android services through one NeActivity, which most methods reach
 * through sNeActivity. It covers mail and browser intents, connectivity checks, purchase and
 * restore flows built on PurchaseController, sign-in results sent to the engine as JSON, file
 * saves into the public Music and Pictures folders, window flags for touch and screen, the in-app
 * review flow, and analytics. Analytics start in logEvents. getEventParam builds a map of common
 * keys, putParamObject copies it into DTDCustomEventParameters, and the event goes to DTDAnalytics
 * and, for custom events, to AppsFlyer. UI changes are posted with runOnUiThread, so those methods
 * return before the change is applied. flagNoSleepAndroid carries state between calls to
 * AndroidNoSleep.
 */
package com.telbelor;

import A1.b;
import A1.d;
import A1.g_2;
import A1.h_2;
import A1.j_2;

import B1.f_2;
import B1.k_2;

import O1.l_2;
import O1.n_2;

import P1.e_2;

import logging.ErrorLogger;

import strings.StringFormatter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.eltenix.analytics.external.analytics.DTDAccrualType;
import com.eltenix.analytics.external.analytics.DTDAnalytics;
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters;
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters;
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class ExternalTools {
	
	public static String EXTRA_MESSAGE = "rating";
	/**
	 * Last flag passed to AndroidNoSleep, starting at 0. The method compares against it to skip
	 * repeated requests and overwrites it on every call, even when nothing changed.
	 */
	public int flagNoSleepAndroid = 0;	
	private static final int RC_SIGN_IN = 7;
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 198;
	private final String TAG = "ExternalTools";
	
	/**
	 * Activity the Android calls go through. The constructor sets it, and nearly every method
	 * dereferences it, so it must not be null.
	 */
	NeActivity sNeActivity;
	b reviewInfo;
	
	public ExternalTools(NeActivity nea) {
		sNeActivity = nea;
	}

	/**
	 * Opens a mail chooser with a subject that packs game name, store, SDK level and release,
	 * device, model, product and app version into one line.
	 */
	public void	  		showSupport() {
		Log.d("ExternalTools","showSupport");
		// The config value "support.url" is put in EXTRA_EMAIL, so it has to hold a mail address
		// for the recipient field to work.
		String[] recipients = {Callback.getConfigInfo("support.url")};
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

		String subject = "" + Callback.getConfigInfo("notEngine.gameName"); 
		subject += " " + NeActivity.GetStore();
		subject = StringFormatter.format(new StringBuilder().append(subject).append(" os_version:").append(Build.VERSION.SDK_INT).append("("), Build.VERSION.RELEASE,")");
		subject += " device: " + Build.DEVICE;  
		subject = StringFormatter.format(new StringBuilder().append(subject).append(" Model: ").append(Build.MODEL).append(" ("), Build.PRODUCT, ")"); 
		try {
			// If the package lookup fails, the game_version part is left out of the subject and
			// the error is logged, with a fixed text when the exception has no message.
			PackageInfo packageInfo = sNeActivity.getPackageManager().getPackageInfo(sNeActivity.getApplicationContext().getPackageName(), 0);
			subject += " game_version:" + packageInfo.versionName + "_" + packageInfo.versionCode; 
		}  
        catch (android.content.pm.PackageManager.NameNotFoundException e){		
            if (e.getMessage()==null) 
            	ErrorLogger.logError("game_version:", "game_version failed!", this.TAG);
            else ErrorLogger.logError("game_version:", e.getMessage(), this.TAG);
        }   
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Email message goes here");
		sNeActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	/**
	 * Unlike openURL there is no catch here, so a URL that no installed app can open makes
	 * startActivity throw ActivityNotFoundException to the caller.
	 */
	public void	  		moreGamesPress(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
				url));
	    sNeActivity.startActivity(browserIntent);		
	}
	
	public void 		openURL(String sURL) {
		try {
			// Any failure to start the activity, such as no browser installed, is logged and
			// swallowed. The caller gets no signal.
			Log.d("ExternalTools","sURL = " + sURL);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
			sNeActivity.startActivity(browserIntent);
		}
		catch (Exception e) {
			Log.e("ExternalTools", "No application can handle this request. Please install a web browser.");
		}
	}
	
	public boolean 	isOnline() {
	    // getActiveNetworkInfo returns null when no network is active, which yields false. A
	    // network that is still connecting already counts as online.
	    ConnectivityManager cm = (ConnectivityManager) sNeActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    else return false;
	} 

	public boolean 	isFullBought() {
		// True if either the real buy-wall purchase or the debug purchase reports bought.
		return(PurchaseController.getInstance().isBuyWallPurchased() || isTestBought());
	}

	public String 	GetBuildVersion() {
		Log.d("ExternalTools","GetBuildVersion Android");
		// Concatenating with an empty string turns whatever getBuildVersion returns into its
		// String form.
		return "" + NeActivity.getBuildVersion(); 
	}
	
	public boolean	isTestBought() {	
		return DebugPurchase.getInstance().isBought();	
	}
	
	public void 	testBuyPress() {
		DebugPurchase.getInstance().buy(sNeActivity, PurchaseController.getInstance().getBuyWallSku());
	}
	
	public void    	showTerms() {
		Log.d("ExternalTools","showTerms");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/#/terms"));
		sNeActivity.startActivity(intent);
	}
	
	public void 	showPrivacy() {
		Log.d("ExternalTools","showPrivacy");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/#/privacy"));
		sNeActivity.startActivity(intent);
	}
	
	public String 	GDPRLoadData()
	{
		Log.d("ExternalTools","GDPRLoadData Android");
		// Returns the AppsFlyer ID for this install, looked up with the activity as context.
		return AppsFlyerLib.getInstance().getAppsFlyerUID(sNeActivity);
	}
	
	public void		GDPRDeleteData()
	{
		// Only logs. No data is deleted here.
		Log.d("ExternalTools","GDPRDeleteData Android");
	}
	
	public boolean 	IsGameCanStart()
	{
		Log.d("ExternalTools","IsGameCanStart Android");
		// Always true on Android, so this start check never blocks the game.
		return true;									
	}
	
	/**
	 * Both branches post to the UI thread, set or clear the window's split-touch flag and replace
	 * the content view with a fresh inflation of the main layout.
	 */
	public void 	EnableMultiTouchAndroid(boolean bVal)
	{
		Log.d("ExternalTools","EnableMultiTouch bVal = " + bVal);
		if (bVal)
		{
			Log.d("ExternalTools","EnableMultiTouch bVal = " + bVal + " addFlag");
			sNeActivity.runOnUiThread(new Runnable() {
					public void run() {
				    	sNeActivity.getWindow().getDecorView().getRootView();
				    	View view = sNeActivity.getLayoutInflater().inflate(R.layout.main, null);					
						// The two-argument LayoutParams constructor takes type, then flags. So
						// lp.flags holds FLAG_SPLIT_TOUCH here and 0 in the other branch.
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
						view.setLayoutParams(lp);
						// The mask limits the change to the split-touch bit and leaves every other
						// window flag as it was. The bit's new value is taken from lp.flags.
						sNeActivity.getWindow().setFlags(lp.flags, WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
				    	sNeActivity.setContentView(view);								
					}
				});		
		}
		else
		{
			Log.d("ExternalTools","EnableMultiTouch bVal = " + bVal + " cleaRFlag");
			sNeActivity.runOnUiThread(new Runnable() {
					public void run() {
				    	sNeActivity.getWindow().getDecorView().getRootView();
				    	View view = sNeActivity.getLayoutInflater().inflate(R.layout.main, null);
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION, 0);
						view.setLayoutParams(lp);
						// With lp.flags at 0, the same mask clears split touch.
						sNeActivity.getWindow().setFlags(lp.flags, WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
				    	sNeActivity.setContentView(view);								
					}
				});		
		}
	}	
	
	/**
	 * Forwards to EnableMultiTouchAndroid under a different casing.
	 */
	public void 	enableMultitouch(boolean bVal){
			EnableMultiTouchAndroid(bVal);	
	};
	
	public void 	requestPurchaseStateUpdate() {} //NOT DEFINED ANDROID
	public boolean 	checkEnableInAppPurchase() {
		Log.d("ExternalTools","checkEnableInAppPurchase Android");
		// Returns PurchaseController's billing-initialization flag as it is.
		if (!PurchaseController.getInstance()._billing_initialize_succeeded){
			return false;
		}
		else return true;
	};
	public void 	ratePress() {Log.d("ExternalTools","ratePress");};
	
	public String 	getLang() {
		String lang;
		// Returns the default locale's language code, such as "en" or "de". "en" is used only when
		// the runtime reports no available locales.
		if (Locale.getAvailableLocales().length > 0) 
		{
			lang = Locale.getDefault().getLanguage();		}
		else 
			lang = "en";
		return lang;
	};
	
	public void 	buyPress() {
		Log.d("ExternalTools","buyPress");
		// There are three outcomes. Offline shows a failure dialog, initialized billing starts the
		// purchase, and otherwise PurchaseController shows its failure dialog. Only the purchase
		// path returns before fullHideWait is called.
		if (!internetConnection()){
			Log.d("ExternalTools","buyPress no internet");
	        sNeActivity.runOnUiThread(new Runnable() {
        		public void run() {
        			try{
        				// The dialog is built on the UI thread. Any exception from it is logged,
        				// with a fixed text when the message is null.
        				AlertDialogBuilder.operationFailedDialog(
        	        			sNeActivity,
                            Callback.getStringById("str_inapp_purchase"), 
                            Callback.getStringById("str_no_internet_connection"),
                            Callback.getStringById("common_cancel"));
        				}
                    	catch (Exception e){		
                            if (e.getMessage()==null) 
                            	ErrorLogger.logError("no_internet_connection:", "no_internet_connection failed!", "ExternalTools");
                            else ErrorLogger.logError("no_internet_connection:", e.getMessage(), "ExternalTools");
                        }
        		}
	        });
		}else{
			Log.d("ExternalTools","getAppstoreName:" + PurchaseController.getStoreName());			
			if (PurchaseController.getInstance()._billing_initialize_succeeded)
			{
				PurchaseController.getInstance().buy();
				return;
			}
			else
			{
				Log.e("ExternalTools","_billing_initialize_succeeded is false");
				PurchaseController.getInstance().purchaseFailedDialog();
			}		
		}   
		// Reached from the offline and billing-failure branches. In the offline case it runs at
		// once, before the posted dialog has necessarily appeared.
		Callback.fullHideWait();
	};

	/**
	 * Every path ends in one RestorePurchaseCallback. The offline and purchases-disabled paths
	 * report false from the UI thread after their dialog. The enabled path reports directly on the
	 * calling thread.
	 */
	public void 	restorePurchase() {
		Log.d("ExternalTools","restorePurchase");
		if (!internetConnection()){
			Log.d("ExternalTools","restorePurchase no internet");
			sNeActivity.runOnUiThread(new Runnable() {
        		public void run() {
        			try{
        				AlertDialogBuilder.operationFailedDialog(
        					sNeActivity,
                            Callback.getStringById("str_inapp_purchase"),
                            Callback.getStringById("str_no_internet_connection"),
                            Callback.getStringById("common_cancel"));
        				}
                    	catch (Exception e){		
                            if (e.getMessage()==null) 
                            	ErrorLogger.logError("no_internet_connection:", "no_internet_connection failed!", "ExternalTools");
                            else ErrorLogger.logError("no_internet_connection:", e.getMessage(), "ExternalTools");
                            }
                    	// Runs after the dialog attempt even if that threw, so the engine still
                    	// gets its answer.
                    	Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete);
				}
	        });
		}
		else
		{
			if (checkEnableInAppPurchase())
			{
				// When GetPortIapPur is true, restore reports success with both arguments true.
				// Otherwise it reports false along with the current purchase-check completion
				// flag.
				if (Callback.GetPortIapPur())Callback.RestorePurchaseCallback(true, true);
				else Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete);
			}
			else
			{
				Log.d("ExternalTools","restorePurchase no enable InAppPurchase");
				sNeActivity.runOnUiThread(new Runnable() {
	        		public void run() {
	        			try{
	        				AlertDialogBuilder.operationFailedDialog(
	                            sNeActivity,
	                            Callback.getStringById("str_inapp_purchase"),
	                            Callback.getStringById("str_inapp_notallowed"),
	                            Callback.getStringById("common_cancel"));
	        				}
	                    	catch (Exception e){		
	                            if (e.getMessage()==null) 
	                            	ErrorLogger.logError("no_internet_connection:", "no_internet_connection failed!", "ExternalTools");
	                            else ErrorLogger.logError("no_internet_connection:", e.getMessage(), "ExternalTools");
	                            }
	                    	Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete);
					}
		        });
			}
		}
	};
	
	/**
	 * Only logs the source. No sign-in is started here.
	 */
	public void 	TrySignIn(String sSource) {
		Log.d("ExternalTools","TrySignIn sSource:" + sSource);					
	};	
		
	public void		SignOut(String sSource) {
		// Only "google" does anything; any other source returns with no effect. sSource must be
		// non-null, since compareTo is called on it.
		if (sSource.compareTo("google") == 0){
			sNeActivity.getAuth();
			FirebaseAuth.getInstance().b();	
		}	
	};
	
	public void 	firebaseAuthWithGoogle(String idToken) 
	{
	    // Wraps the ID token in a credential with null as the second argument and hands it to the
	    // activity's auth object.
	    n_2 credential = new n_2(idToken, null);
	    // Passing the activity first scopes the listener to it. The Tasks API removes such
	    // listeners when the activity stops, so a result arriving after that is not delivered.
	    sNeActivity.getAuth().a(credential).addOnCompleteListener(sNeActivity,
	            new OnCompleteListener() {

	                @Override
	                public void onComplete(@NonNull Task task) {
	                    if (task.isSuccessful()) {
	                        Log.d(TAG, "signInWithCredential:success");	                        
	                        // The current user is read from the auth object only after success,
	                        // then serialized for the engine.
	                        l_2 current_user = sNeActivity.getAuth().f;
	                        firebaseAuthWithGoogleSendUserInfo(current_user);
	                    } 
	                    else {                        
	                        Log.w(TAG, "signInWithCredential:failure", task.getException());
	                        // A failed sign-in still reaches the engine, as an error payload.
	                        firebaseAuthWithGoogleError();
	                    }
	                }
	            });
	}
	public void 	firebaseAuthWithGoogleError()
	{
		try
		{
			// Sends a JSON object with source "google" and result "error" to the engine. A
			// JSONException is only logged, and then the engine gets nothing.
			JSONObject signObj= new JSONObject();
			signObj.put("source", "google");	
			signObj.put("result", "error");
			Callback.sendSignCallBackInfo(signObj.toString());
		}	
		catch(JSONException e)
		{	Log.d(TAG,"TrySignIn firebaseAuthWithGoogleError source:google ERROR:"+e.getLocalizedMessage());
		}					
	};	
	public void 	firebaseAuthWithGoogleSendUserInfo(l_2 user)
	{		
		try
		{
			// user must be an e_2, or the cast throws ClassCastException. JSONObject.put with a
			// null value removes the key, so a null name or email is left out here, while the
			// Apple variant writes "empty".
			JSONObject signObj= new JSONObject();
			signObj.put("source", "google");						
			signObj.put("result", "complete");
			signObj.put("username", ((e_2) user).b.c);
			signObj.put("id", ((e_2) user).b.a);
			signObj.put("email", ((e_2) user).b.e);
			Callback.sendSignCallBackInfo(signObj.toString());
		}	
		catch(JSONException e)
		{	Log.d(TAG,"TrySignIn firebaseAuthWithGoogleSendUserInfo source:google ERROR:"+e.getLocalizedMessage());
		}
	};	
		
	public void 	firebaseAuthWithAppleError()
	{
		try
		{
			// Same shape as the Google error payload, with source "apple".
			JSONObject signObj= new JSONObject();
			signObj.put("source", "apple");	
			signObj.put("result", "error");
			Callback.sendSignCallBackInfo(signObj.toString());
		}	
		catch(JSONException e)
		{	Log.d("ExternalTools","TrySignIn firebaseAuthWithAppleError source:apple ERROR:"+e.getLocalizedMessage());
		}					
	};	
	public void 	firebaseAuthWithAppleSendUserInfo(l_2 user)
	{	
		try
		{
			JSONObject signObj= new JSONObject();
			signObj.put("source", "apple");						
			signObj.put("result", "complete");
			// A null name or email becomes the string "empty", so both keys are always present. id
			// has no fallback and is left out when null.
			signObj.put("username", ((e_2) user).b.c != null ? ((e_2) user).b.c:"empty");
			signObj.put("id", ((e_2) user).b.a);
			signObj.put("email", ((e_2) user).b.e != null ? ((e_2) user).b.e:"empty");
			Callback.sendSignCallBackInfo(signObj.toString());
		}	
		catch(JSONException e)
		{	Log.d("ExternalTools","TrySignIn firebaseAuthWithAppleSendUserInfo source:apple ERROR:"+e.getLocalizedMessage());
		}       
	};	
	
	/**
	 * Always false.
	 */
	public boolean 	isRatedFunc(){return false;};
	
	public String 	getIPAdress() {
        WifiManager wm = (WifiManager) sNeActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        return String.format("%d.%d.%d.%d",(ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff)) ;
	};
	
	public boolean 	internetConnection() {
		// Same result as isOnline.
		return isOnline()==true;
	};
	
	public void 		AndroidSaveToMusics(String sID,byte[] data) {
		Log.d("ExternalTools","AndroidSaveToMusics sID = " + sID);
		// Keeps only the text after the last '/', so "audio/theme" becomes "theme". With no '/',
		// lastIndexOf gives -1 and the whole ID is kept.
		String filename = sID.substring(sID.lastIndexOf('/') + 1);
		try {
		  String deviceLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
		  NeActivity.getInstance();
		  // The app_name string resource is looked up by name at run time. The file becomes
		  // <app_name>_<filename>.mp3, and the bytes are written unchanged whatever their format.
		  int appNameId = sNeActivity.getResources().getIdentifier("app_name", "string", sNeActivity.getBaseContext().getPackageName());
		  String appName = sNeActivity.getResources().getString(appNameId) != null ?
				  			sNeActivity.getResources().getString(appNameId) :
				  			"music";
		  appName += "_" + filename;
		  File newFile = new File(deviceLocation, appName + ".mp3");

		  // FileOutputStream truncates an existing file of the same name, so a second save with
		  // the same ID overwrites the first.
		  OutputStream output = new FileOutputStream(newFile);
		  Log.d("ExternalTools","AndroidSaveToMusics data.length = " + data.length);
		  try {
		    output.write(data);
		    output.flush();
		  } finally {
		    output.close();
		  }
			
		  // The scanner broadcast is sent only after the stream is closed, so the media index sees
		  // the finished file.
		  Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		  intent.setData(Uri.fromFile(newFile));
		  sNeActivity.sendBroadcast(intent);
		} 
		catch (Exception e) {
		  	// Any failure, such as a missing resource or an unwritable folder, is only logged. The
		  	// method returns normally, so the caller cannot tell whether the file was written.
		  	String error_mes =  e.getMessage() == null ? "AndroidSaveToMusics failed!" : e.getMessage();
		   	Log.d("ExternalTools","AndroidSaveToMusics error = " + error_mes);
		}
	        
	};

	public void  	AndroidSaveToPhotos(String sID,byte[] data) {
		Log.d("ExternalTools","androidSaveToPhotos sID = " + sID);
		// Same naming rule as AndroidSaveToMusics: only the text after the last '/' is kept.
		String newImageName = sID.substring(sID.lastIndexOf('/') + 1);
		String deviceLocation = "";
		try {			
			deviceLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
			
			NeActivity.getInstance();
			
			// Colons are removed and spaces become underscores, so an app name "My Game: Two"
			// gives "My_Game_Two".
			String appName = sNeActivity.getResources().getString(sNeActivity.getResources().getIdentifier("app_name", "string", sNeActivity.getBaseContext().getPackageName())).replace(":", "").replace(" ", "_");			
			newImageName = appName + "_" + newImageName;
			
		      File newFile = new File(deviceLocation, newImageName + ".jpg");
		 
		      BitmapFactory.Options options = new BitmapFactory.Options();
		      ByteArrayInputStream arrInput = new ByteArrayInputStream(data, 0, data.length);
		      final Bitmap image = BitmapFactory.decodeStream(arrInput, null, options);
		      // Opened once the bytes decode, so undecodable ones leave no empty file behind.
		      if (image == null) throw new IllegalArgumentException("AndroidSaveToPhotos: the bytes are not an image");
		      OutputStream output = new FileOutputStream(newFile);
		      // The decoded bitmap is re-encoded as JPEG at quality 85 whatever the input format,
		      // matching the .jpg name.
		      image.compress(Bitmap.CompressFormat.JPEG, 85, output);
		      output.flush();
		      output.close();
		      Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		      intent.setData(Uri.fromFile(newFile));
		      sNeActivity.sendBroadcast(intent);  
		      
		} 
		catch (Exception e) {
		  // Failures are logged three ways: a debug line, an error line with the message, and the
		  // full stack trace.
		  String error_mes =  e.getMessage() == null ? "AndroidSaveToPhotos failed!" : e.getMessage();
		  Log.d("ExternalTools","AndroidSaveToPhotos error = " + error_mes);
		  error_mes =  e.getMessage() != null ? e.getMessage() : "AndroidSaveToPhotos failed!";
		  Log.e(TAG, "ExternalTools - AndroidSaveToPhotos:" + error_mes);
		  StringWriter errors = new StringWriter();
		  e.printStackTrace(new PrintWriter(errors));
		  Log.e(TAG,errors.toString());
		}	 	  
	}
	
	public void 	AndroidNoSleep(int flag) {
		Log.d("ExternalTools","AndroidNoSleep flag = " + flag + " flagNoSleepAndroid:" + flagNoSleepAndroid);
		// Acts only when flag differs from the stored value: 1 adds keep-screen-on, and any other
		// value clears it. A second call with 1 does nothing. Going from 1 to 2 clears the flag,
		// and going from 0 to 2 runs the clear path too.
		if (flag==1 && flag != flagNoSleepAndroid) {
			sNeActivity.runOnUiThread(new Runnable() {
				public void run() {
			    	sNeActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			    	sNeActivity.getWindow().getDecorView().getRootView();
			    	// Besides the window flag, a fresh main layout with keepScreenOn set replaces
			    	// the content view, and the old view hierarchy is discarded.
			    	View view = sNeActivity.getLayoutInflater().inflate(R.layout.main,null);
				    view.setKeepScreenOn(true);
			    	sNeActivity.setContentView(view);			    			
				}
			});	
		}
		else if (flag != flagNoSleepAndroid){
			sNeActivity.runOnUiThread(new Runnable() {
				public void run() {
			    	sNeActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			    	sNeActivity.getWindow().getDecorView().getRootView();
			    	View view = sNeActivity.getLayoutInflater().inflate(R.layout.main,null);
				    view.setKeepScreenOn(false);
			    	sNeActivity.setContentView(view);			    			
				}
			});	
		}
		// Stored on the calling thread right away, before the posted runnable runs, so a quick
		// second call already compares against the new value.
		flagNoSleepAndroid = flag;			
	}
	
    /**
     * Empty on Android.
     */
    public void	  	firstLaunch(){}; 				//NOT DEFINED ANDROID
    public void    	showInAppReview() {
    
    	Context appContext = this.sNeActivity.getApplicationContext();
    	// Falls back to the activity itself when the application context is null.
    	Context context = (appContext == null) ? this.sNeActivity : appContext;
    	final g_2 manager = new g_2(new j_2(context));
    	
    	// request the review flow from the Play Store service
    	j_2 reviewService = (j_2) manager.b_2;
    	f_2 logger = j_2.c;
    	logger.g("requestInAppReview (%s)", new Object[]{reviewService.b});
    	Task<b> request;
    	// When reviewService.a is null, no request is made. The task fails at once with Status
    	// code -1 and a message "Review Error(-1): " followed by text from the C1.a_2 tables,
    	// which is empty when -1 is not a key there.
    	if (reviewService.a == null) {
    		if (Log.isLoggable("PlayCore", Log.ERROR)) {
    			Log.e("PlayCore", f_2.h(logger.b, "Play Store app is either not installed or not the official version", new Object[0]));
    		}
    		Integer errorCode = -1;
    		HashMap errorMessages = C1.a_2.a;
    		String message = String.format(Locale.getDefault(), "Review Error(%d): %s", errorCode,
    				!errorMessages.containsKey(errorCode) ? ""
    				: (String) errorMessages.get(errorCode)
    				+ " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
    				+ (String) C1.a_2.b.get(errorCode) + ")");
    		request = Tasks.forException(new A1.a_2(new Status(-1, message)));
    	} else {
    		TaskCompletionSource<b> source = new TaskCompletionSource<>();
    		k_2 connection = reviewService.a;
    		h_2 requestRunnable = new h_2(reviewService, source, source, 0);
    		// Under the lock connection.f, the source is added to connection.e and given a
    		// completion listener before anything is posted. So the registration is in place by
    		// the time the posted work can complete it.
    		synchronized (connection.f) {
    			connection.e.add(source);
    			source.getTask().addOnCompleteListener(new g_2(1, connection, source));
    		}
    		synchronized (connection.f) {
    			// getAndIncrement returns the old count, so every request after the first logs
    			// "Already connected", and the first does not.
    			if (connection.k.getAndIncrement() > 0) {
    				f_2 connectionLogger = connection.b;
    				if (Log.isLoggable("PlayCore", Log.DEBUG)) {
    					Log.d("PlayCore", f_2.h(connectionLogger.b, "Already connected to the service.", new Object[0]));
    				}
    			}
    		}
    		// The request runnable is wrapped in a second h_2 and posted to the handler from
    		// connection.a(). The caller continues with the source's task.
    		connection.a().post(new h_2(connection, source, requestRunnable, 1));
    		request = source.getTask();
    	}
    	request.addOnCompleteListener(new OnCompleteListener<b>() {

			@Override
			public void onComplete(@NonNull Task<b> task) {
				// Only success is handled. A failed request ends with nothing logged or shown.
				if (task.isSuccessful()) {
					  // We can get the review info object
					logEvents("RateUsOpen","",false);					
					Activity activity = sNeActivity;
					d launchInfo = (d) task.getResult();
					Task<Void> flow;
					// When launchInfo.b is true, the flow completes at once and no activity is
					// started.
					if (launchInfo.b) {
						flow = Tasks.forResult(null);
					} else {
						// launch the review dialog through the Play Core wrapper activity
						Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
						intent.putExtra("confirmation_intent", launchInfo.a);
						intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
						TaskCompletionSource<Void> source = new TaskCompletionSource<>();
						intent.putExtra("result_receiver", new A1.f_2((Handler) manager.c, source));
						activity.startActivity(intent);
						flow = source.getTask();
					}
					// The success listener is empty, so the outcome of the review flow is not
					// used.
					flow.addOnSuccessListener(new OnSuccessListener<Void>() {

						@Override
						public void onSuccess(Void result) {
						}

					});
				}
			}		
    	});
    };

	/**
	 * Returns "default" for a null array or an index at or past its length, so index 3 of a
	 * three-element array gives "default". A negative index is not checked and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String 	getElementInArray (String array[], int index) {
		String element = "default";
		if (array != null && array.length > index) {
			element = array[index];
		}
		return element;
	}
	
	/*Analitics Google*/
	public 	void 	FIRAnalyticsEvents(String eventName)
	{
		Log.d("ExternalTools","FIRAnalyticsEvents eventName = " + eventName);
		Bundle params = new Bundle();
		// Sends the event name with an empty Bundle through the activity's analytics object, so
		// these events carry no parameters.
		sNeActivity.getAnalytics().a.zza(eventName, params);
	}
	/*AppsFlyer Start*/
	public 	void 	logEvents(String eventName, String paramsJson, boolean sOne) 
	{
		// paramsJson must not be null, since isEmpty is called on it; pass "" for no extra keys.
		// Every event goes to DTDAnalytics through one of four calls chosen by name.
		Log.d("ExternalTools","logEvents eventName = " + eventName +"; sOne = " + sOne + "; sTwo = " + paramsJson);	
		Map<String, Object> eventParam = new HashMap<String, Object>();	
		// The three progression events skip the common parameters, so their map holds only the
		// keys from paramsJson.
		if (eventName.equals(Callback.getEventName("SE_LevelUp")) || eventName.equals(Callback.getEventName("SE_StartProgressionEvent")) || eventName.equals(Callback.getEventName("SE_FinishProgressionEvent")))
		{
			Log.d("ExternalTools","logEvents Standart Event:"+eventName);
		}
		else
			eventParam = getEventParam(sOne, eventName);
		DTDCustomEventParameters parameters = new DTDCustomEventParameters();
		
		if (!paramsJson.isEmpty()){
			try
			{
				// Values keep their JSON types: text becomes String, and numbers become Integer,
				// Long or Double. Nested objects or arrays are later skipped by putParamObject,
				// but AppsFlyer still receives them in eventParam.
				JSONObject json_params = new JSONObject(paramsJson);
				Iterator<?> keys = json_params.keys();
				while (keys.hasNext())
				{
		            String key = (String)keys.next();
					// Keys from paramsJson overwrite common parameters of the same name.
					eventParam.put(key, json_params.get(key));
				}				
			}
			catch (JSONException e) {
				// A malformed paramsJson is logged, and the event is still sent with whatever keys were
				// merged before the error.
				Log.d(TAG, "logEvents ERROR:" + e.getLocalizedMessage());
			}
		}
		// Copies every merged entry into the DTDAnalytics parameters, where null values become
		// "empty".
		for (Map.Entry<String, Object> entry : eventParam.entrySet())
			putParamObject(parameters, entry.getKey(), entry.getValue());	
		// Level-up requires an integer-valued "level" key in paramsJson. Start and finish progression
		// require a "current_progress" key.
		if (eventName.equals(Callback.getEventName("SE_LevelUp")))DTDAnalytics.INSTANCE.levelUp(Integer.parseInt(parameters.getAllParameters().get("level").toString()));
		else if (eventName.equals(Callback.getEventName("SE_StartProgressionEvent")))DTDAnalytics.INSTANCE.startProgressionEvent(parameters.getAllParameters().get("current_progress").toString());
		else if (eventName.equals(Callback.getEventName("SE_FinishProgressionEvent")))
		{
			// time is parsed as a double and rounded, so "12.6" gives 13 and "abc" gives 0. The
			// key itself must be present, since toString is called on its value.
			int iTimeValue=0;
			try{iTimeValue = (int)Math.round(Double.parseDouble(parameters.getAllParameters().get("time").toString()));}
			catch( NumberFormatException nfe ) {iTimeValue = 0;}
			
			DTDFinishProgressionEventParameters param = new DTDFinishProgressionEventParameters();
			param.setDuration(iTimeValue);
			// Completion is always reported as successful, with a fixed spend of 0 Coins.
			param.setSuccessfulCompletion(true);
			HashMap<String, Long> spent = new HashMap<String, Long>();
			spent.put("Coins", 0L);
			param.setSpent(spent);
            DTDAnalytics.INSTANCE.finishProgressionEvent(parameters.getAllParameters().get("current_progress").toString(), param);
		}
		else
		{
			// Only custom events reach AppsFlyer. They get the raw map rather than the eltenix
			// parameters, so null values there are not replaced by "empty".
			DTDAnalytics.INSTANCE.customEvent(eventName, parameters);
			
			AppsFlyerLib.getInstance().logEvent(this.sNeActivity.getApplicationContext(), eventName, eventParam);
		}
		// When sOne is set, the first-open event also goes to the activity's analytics with
		// item_id "id-<package>" and item_name <package>. A MyPreferences entry named after the
		// event is then set to false.
		if (sOne && eventName.equals(Callback.getEventName("SE_FirstOpenPH"))) {
			String sPackageName = this.sNeActivity.getPackageName();

		    Bundle params = new Bundle();
			params.putString("item_id", "id-" + sPackageName);
			params.putString("item_name", sPackageName);
			sNeActivity.getAnalytics().a.zza(eventName, params);
		    
		    SharedPreferences sPref = sNeActivity.getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		    SharedPreferences.Editor sEditor = sPref.edit();
		    sEditor.putBoolean(Callback.getEventName("SE_FirstOpenPH"), false);
		    // commit writes synchronously on the calling thread.
		    sEditor.commit();
		}
	}
	
	/**
	 * Routes a named eltenix event whose fields arrive as a JSON string. Numeric fields are read
	 * as strings and then parsed. Unknown names do nothing, and a null JSON string or analytics instance
	 * returns at once.
	 */
	public 	void 	DTDAnalyticsEvents(DTDAnalytics analytics, String eventName, String eventJson)
	{
		if (eventJson == null || analytics == null) return;

		// A switch on a String throws NullPointerException for a null eventName; only eventJson
		// and analytics are checked above.
		switch(eventName) {
			case "levelUp":
			{
				try
				{					
					JSONObject obj = new JSONObject(eventJson);
					// getString returns a JSON number as text, so "level": 7 and "level": "7" both
					// parse. A value like 7.5 makes parseInt throw NumberFormatException, which
					// the JSONException catch does not cover, so it leaves the method.
					int level = Integer.parseInt(obj.getString("level"));
					int coins = Integer.parseInt(obj.getString("energy_count"));
					HashMap<String, Long> balance = new HashMap<String, Long>();
					balance.put("coins", (long)coins);
					analytics.levelUp(level, balance);
					Log.d("ExternalTools","DTDAnalyticsEvents levelUp send");
				} catch(JSONException e) {Log.d(TAG, "DTDAnalyticsEvents levelUp ERROR:" + e.getLocalizedMessage());}
				break;
			}
			case "currentBalance":
			{
				try
				{
					JSONObject obj = new JSONObject(eventJson);									
					// This case catches every Exception, so a non-numeric count is only logged.
					int coins = Integer.parseInt(obj.getString("energy_count"));
					HashMap<String, Long> balance = new HashMap<String, Long>();
					balance.put("coins", (long)coins);
					analytics.currentBalance(balance);
					Log.d("ExternalTools","DTDAnalyticsEvents currentBalance send");
				} catch(Exception e) {Log.d(TAG, "DTDAnalyticsEvents currentBalance ERROR:" + e.getLocalizedMessage());}
				break;
			}
			case "finishProgressionEvent":
			{
				try
				{
					JSONObject obj = new JSONObject(eventJson);
					String current_progress = obj.getString("eventName");
					DTDFinishProgressionEventParameters param = new DTDFinishProgressionEventParameters();
					param.a = true;
		            analytics.finishProgressionEvent(current_progress, param);					
					Log.d("ExternalTools","DTDAnalyticsEvents finishProgressionEvent send");
				} catch(JSONException e) {Log.d(TAG, "DTDAnalyticsEvents finishProgressionEvent ERROR:" + e.getLocalizedMessage());}
				break;
			}
			case "startProgressionEvent":
			{
				try
				{
					JSONObject obj = new JSONObject(eventJson);
					// The progression name comes from the JSON "eventName" key, not from the
					// switch argument.
					String current_progress = obj.getString("eventName");
					String sSource = obj.getString("source");
					DTDStartProgressionEventParameters param = new DTDStartProgressionEventParameters();
					param.b = sSource;
		            analytics.startProgressionEvent(current_progress, param);					
					Log.d("ExternalTools","DTDAnalyticsEvents startProgressionEvent send");
				} catch(JSONException e) {Log.d(TAG, "DTDAnalyticsEvents startProgressionEvent ERROR:" + e.getLocalizedMessage());}
				break;
			}
			case "currencyAccrual":
			{
				try
				{
					JSONObject obj = new JSONObject(eventJson);					
					String sSource = obj.getString("source");
					String sCurrencyAmount = obj.getString("currencyAmount");
					// Spaces are stripped before parsing, so "1 500" becomes 1500.
					String sTrim = sCurrencyAmount.replace(" ", "");
					DTDAccrualType dtd_AccrualType = DTDAccrualType.Earned;
					// A "shop" source is reported as Bought with the source renamed "bank". Every
					// other source stays as given and counts as Earned.
					if (sSource.compareTo("shop") == 0) 
					{
						dtd_AccrualType = DTDAccrualType.Bought;
						sSource = "bank";
					}
					// The currency name is always "coins", whatever the JSON holds.
					analytics.currencyAccrual("coins", Integer.parseInt(sTrim), sSource, dtd_AccrualType);
					Log.d("ExternalTools","DTDAnalyticsEvents currencyAccrual send");
				} catch(JSONException e) {Log.d(TAG, "DTDAnalyticsEvents currencyAccrual ERROR:" + e.getLocalizedMessage());}
				
				break;
			}
			case "virtualCurrencyPayment":
			{
				try
				{
					JSONObject obj = new JSONObject(eventJson);					
					
					String sPurchaseId  = obj.getString("purchaseId");
					String sPurchaseType= obj.getString("purchaseType");
					int iPurchaseAmount = Integer.parseInt(obj.getString("purchaseAmount"));
					int iPurchasePrice  = Integer.parseInt(obj.getString("purchasePrice"));
					String sCurrencyName= obj.getString("purchaseCurrency");			
					// Known purchase types replace the JSON price with a fixed one: openho 20,
					// hint 10, and resetmg, get, clk and use 5. Other types keep the parsed
					// purchasePrice, and that parse runs first, so it must be an integer even when
					// overridden.
					switch (sPurchaseType)
					{
						case "openho":
							iPurchasePrice = 20;					
							break;
						case "hint":
							iPurchasePrice = 10;
							break;
						case "resetmg":
						case "get":			
						case "clk":
						case "use":
							iPurchasePrice = 5;
							break;	
					}
					analytics.virtualCurrencyPayment(sPurchaseId, sPurchaseType, iPurchaseAmount, iPurchasePrice, sCurrencyName);
					Log.d("ExternalTools","DTDAnalyticsEvents virtualCurrencyPayment send");
				} catch(JSONException e) {Log.d(TAG, "DTDAnalyticsEvents virtualCurrencyPayment ERROR:" + e.getLocalizedMessage());}
				
				break;
			}			
		}		
	}
	
	public Map 		getEventParam(boolean sOne, String eventName) 
	{
		 // With sOne set, profile_name is left out; the other common keys below are always added.
		 Map<String, Object> eventParam = new HashMap<String, Object>();
		 if (!sOne)eventParam.put("profile_name", Callback.GetCurrentProfile());
		 eventParam.put("user_id", Callback.getUserId());
		 // Locations shorter than two characters, such as "" or "x", are reported as "rm_menu".
		 // getCurrentLocation must not return null.
		 String locationName = (Callback.getCurrentLocation().length() < 2) ? "rm_menu":Callback.getCurrentLocation();
		 eventParam.put("loc_name", locationName);		 
		 eventParam.put("UUID", sNeActivity.getUDID());
		 eventParam.put("game_id", Callback.getConfigInfo("application.gameId"));
		 eventParam.put("session", Callback.GetCountSession());			 		 
		 java.util.Date dNow = Calendar.getInstance().getTime(); 
		 Date dStartGame = sNeActivity.getStartTime();
		 // time since game start, within the current day
		 long dateDifferenceMillis = dNow.getTime() - dStartGame.getTime();
		 // The modulo drops whole days, so a difference of 26 h 3 min 5 s gives "2h:3m:5s". A
		 // start time later than now gives negative parts.
		 long time_diff = dateDifferenceMillis % DateUtils.DAY_IN_MILLIS;
		 long hoursDif = time_diff / DateUtils.HOUR_IN_MILLIS;
		 time_diff = time_diff % DateUtils.HOUR_IN_MILLIS;
		 long minutesDif = time_diff / DateUtils.MINUTE_IN_MILLIS;
		 time_diff = time_diff % DateUtils.MINUTE_IN_MILLIS;
		 long secondsDif = time_diff / DateUtils.SECOND_IN_MILLIS;
		 String time_df = hoursDif + "h:" + minutesDif + "m:" + secondsDif + "s";		 
		 eventParam.put("game_time", time_df);
		 DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
		 // The timestamp is written in dd.MM.yyyy HH:mm:ss form, using the device locale and
		 // default time zone.
		 eventParam.put("timestamp", dateFormat.format(dNow));
		 eventParam.put("store", PurchaseController.getStoreName());
		 // Start-game details are added for SE_StartGame when sOne is false, or for SE_StartPH or
		 // SE_StartSession when sOne is true.
		 if ((!sOne && eventName.equals(Callback.getEventName("SE_StartGame"))) || (sOne && (eventName.equals(Callback.getEventName("SE_StartPH")) || eventName.equals(Callback.getEventName("SE_StartSession"))))) {
			 SharedPreferences sPref = sNeActivity.getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
			 DisplayMetrics dm = sNeActivity.getResources().getDisplayMetrics();
			 String sMediaSource = sPref.getString("sMediaSource", "undefined");
			 // Media source and campaign are read from MyPreferences, defaulting to "undefined"
			 // and "" when absent.
			 String campaignId = sPref.getString("sCapaignID", "");
			 Log.d("ConversionData", "This is start game event. Media source: " + sMediaSource);			 
			 eventParam.put("device_id", sNeActivity.getAndroidID());
			 // device_id and firebase_id both receive the Android ID.
			 eventParam.put("firebase_id", sNeActivity.getAndroidID());
			 eventParam.put("ip", getIPAdress());
			 eventParam.put("country_code", sNeActivity.getApplicationContext().getResources().getConfiguration().locale.getCountry());
			 eventParam.put("media_source", sMediaSource);			 
			 eventParam.put("media_source_fullname", campaignId);
			 // Overrides the loc_name set above.
			 eventParam.put("loc_name", "rm_intro");
			 eventParam.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(this.sNeActivity.getApplicationContext()));
			 try {	
					PackageInfo packageInfo = sNeActivity.getPackageManager().getPackageInfo(this.sNeActivity.getApplicationContext().getPackageName(), 0);
					eventParam.put("game_version", packageInfo.versionName + "_" + packageInfo.versionCode);	
			 }
			 catch (android.content.pm.PackageManager.NameNotFoundException e){				
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					Log.e("ExternalTools",errors.toString());
			 }
			 eventParam.put("screen", "w:" + dm.widthPixels + " h:" + dm.heightPixels);
			 eventParam.put("os_version", Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")");
		 }
		 else if (!sOne && eventName.equals(Callback.getEventName("SE_FirstOpen"))){
			 SharedPreferences sPref = sNeActivity.getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);			 
			 String sMediaSource = sPref.getString("sMediaSource", "undefined");
			 eventParam.put("media_source", sMediaSource);
			 eventParam.put("loc_name", "rm_intro");
		 }
		 return eventParam;
	}
	
	public String 	getStringResourceByName(String name) {
		String packageName = sNeActivity.getPackageName();
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException. So name must match an existing string resource.
		int resId = sNeActivity.getResources().getIdentifier(name, "string", packageName);
		return sNeActivity.getString(resId);
	}
	
	/**
	 * Adds one value under its key, picking the typed add by the exact runtime class name.
	 */
	public void 	putParamObject(DTDCustomEventParameters parameters, String key,Object value)
	{
		// Stays "empty" and is added only for a null value. Non-null values of an unhandled type
		// add nothing.
		String sString = "empty";		
        if (value != null)
        {
        	String sClass = value.getClass().getName();   	        	
        	if (sClass.equals("java.lang.String"))
        	{        			
        		sString = value.toString(); 
    			parameters.add(key, sString);
    			return;
        	}
        	else if (sClass.equals("java.lang.Integer"))
        	{
       			// Integers are widened to long, so they go through the long form of add.
       			long iVal = ((Integer) value).intValue();         			
    			parameters.add(key, iVal); 
    			return;  	        			
        	}
        	else if (sClass.equals("java.lang.Double"))
        	{        			
       			double mData = ((Double) value).doubleValue();        		
    			parameters.add(key, mData);               			 
    			return;        			
        	}
        	else if (sClass.equals("java.lang.Long"))
        	{
       			long mLongInt = (long) value;
    			parameters.add(key, mLongInt); 
    			return;        			
        	}
        	else if (sClass.equals("java.lang.Boolean"))
        	{
        		// Booleans are sent as the strings "true" and "false".
        		String sBool = ((Boolean)value).booleanValue()?"true":"false";
    			parameters.add(key, sBool); 
    			return;        			
        	}
        	// values of other types are skipped
        	return;
        }
        parameters.add(key, sString); // add empty
	}
}
