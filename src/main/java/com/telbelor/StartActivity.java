/*
 * Launch activity that shows a splash dialog and a loading progress, checks storage permissions on
 * API 23 and up, and then starts NeActivity. Start-up goes through the shared NotificationCenter:
 * onCreate registers handler methods by name, then onStart or a granted permission posts
 * ColdStart. _handleColdStart then launches NeActivity and sets bFirstStarted, so onStart does not
 * post again. A denied permission shows a failure dialog whose button calls back execute.
 * Lifecycle bodies catch exceptions and report them through ErrorLogger instead of letting them
 * propagate.
 */
package com.telbelor;

import checks.PermissionChecker;

import com.eltenix.push.internal.logic.PushClient;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import java.util.Arrays;
import java.util.List;

import logging.ErrorLogger;
import requests.PermissionRequester;

/**
 * Implements the click handler so the permission failure dialog can call execute on this activity.
 */
public class StartActivity extends Activity implements AlertDialogBuilder.IClickHandler{
    @SuppressWarnings("rawtypes")
	private static List _consumable_skus = Arrays.asList(
                                                         );

    private static final String TAG = "StartActivity";
	
    @SuppressWarnings("rawtypes")
	private static List _nonconsumable_skus = Arrays.asList(
                                                            "ceunlock"
                                                            );

    /**
     * Set in onCreate; used as the Activity for Progressor and for the permission calls.
     */
    public static StartActivity sStartActivity;

	static {
        // Loaded when the class is first initialized, before any instance exists; if the library
        // cannot be loaded, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("bfgCrypto");
    }
	
	private boolean bPermissionGranted = false;
	private int  sdkInt = 0;
	/**
	 * Set by the first ColdStart handling, even when NeActivity was not launched, so that onStart
	 * posts ColdStart at most once.
	 */
	private boolean  bFirstStarted = false;
	/**
	 * Set in onStop to whether permission is still missing; it is only read for logging in
	 * _handleWarmStart.
	 */
	private boolean  bFolding = false;
	private volatile boolean _bDestroyed = false;
	/**
	 * Request code matched in onRequestPermissionsResult to recognize the storage permission
	 * answer.
	 */
	static private final int  MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 198;
	private static Progressor  progressor = null;
	/**
	 * Static so that the static splashHide can reach it; it is replaced on every onCreate.
	 */
	static Dialog  m_Splash = null;
	
	/**
	 * NotificationCenter calls this by the method name registered in onCreate, so the name and the
	 * single Notification parameter must stay as they are.
	 */
	public void _handleColdStart(NotificationCenter.Notification notification)
	{
		Log.i(TAG, "_handleColdStart");
		
		try {
			// Below M, runtime permissions do not apply, so the launch goes ahead; otherwise it
			// needs the grant recorded in onStart or onRequestPermissionsResult.
			if (bPermissionGranted || (sdkInt < Build.VERSION_CODES.M)) {
				final Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					public void run() {
						// The extras of this activity's launch intent are passed on to NeActivity.
						startActivity(new Intent(StartActivity.this, NeActivity.class).putExtras(getIntent()));
					}
				};
                
				// The runnable runs at once on the calling thread and is not posted.
				runnable.run();
			}
			
			bFirstStarted = true;
		} catch (Exception e) {
			ErrorLogger.logError("StartActivity - _handleColdStart:",
						  (e.getMessage() == null) ? "_handleColdStart failed!" : e.getMessage(),
						  "NE");
		}
	}
	
    @Override
	public  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		sStartActivity = this;

		NotificationCenter nc = NotificationCenter.sharedInstance();
		// Each string must match a public method of this class taking a
		// NotificationCenter.Notification.
		nc.addObserver(this, "_handleColdStart", NotificationCenter.NotificationID.ColdStart, null);
		nc.addObserver(this, "_handleWarmStart", NotificationCenter.NotificationID.WarmStart, null);
		nc.addObserver(this, "_handleBrandingComplete", NotificationCenter.NotificationID.BrandingComplete, null);
		nc.addObserver(this, "_handleMainMenu", NotificationCenter.NotificationID.MainMenu, null);
		nc.addObserver(this, "handlePushNotificationPayload", NotificationCenter.NotificationID.PushNotificationPayload, null);
		
		// Full-screen translucent dialog over the activity, filled from the activity_main layout.
		m_Splash = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		m_Splash.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Splash.setContentView(R.layout.activity_main);

		// onCreate already runs on the UI thread, so runOnUiThread shows the splash at once.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				m_Splash.show();
			}});
		
        Log.d(TAG, "onCreate");
		
		try {
			// The static progressor is replaced on every onCreate and is bound to this instance's
			// window.
			progressor = new Progressor(sStartActivity, "StartActivity", Progressor.PROGRESS_DIALOG);
			
			progressor.showLoading();
		} catch (Exception e) {
			ErrorLogger.logError("StartActivity - onCreate:",
						  (e.getMessage() == null) ? "onCreate failed!" : e.getMessage(),
						  "NE");
		}
	}

    @Override
	public  void onDestroy() {
        Log.d(TAG, "onDestroy");
		
		try {
			
        	Log.d(TAG, "On destroy - Remove observers");
			// Observer removal has its own try block, so a failure there still lets
			// super.onDestroy run below.
			NotificationCenter.sharedInstance().removeObserver(new NotificationCenter.Notification(NotificationCenter.sharedInstance(), this));
		} catch (Exception e) {
			ErrorLogger.logError("StartActivity - onDestroy:",
						  (e.getMessage() == null) ? "onDestroy failed!" : e.getMessage(),
						  "NE");
		}
		try {
			Log.d(TAG, "onDestroy - Destroy Activity");
			
			_bDestroyed = true;
			
			super.onDestroy();
		} catch (Exception e) {
			ErrorLogger.logError("StartActivity - onDestroy:",
						  (e.getMessage() == null) ? "onDestroy failed!" : e.getMessage(),
						  "NE");
		}
    }
	
    @Override
	public  void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
		
		try {
			super.onNewIntent(intent);
			
			//-- if NE active, move to front
			if (NeActivity.getInstance() != null) {
				// The push client gets the new intent before NeActivity is brought forward;
				// REORDER_TO_FRONT moves the running instance to the front instead of creating
				// another.
				PushClient.Companion.getInstance(this).setIntent(intent);
				Intent newIntent = new Intent(this, NeActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityIfNeeded(newIntent, 0);
			}
		} catch (Exception e) {
			ErrorLogger.logError("StartActivity - onNewIntent: ",
						  (e.getMessage() == null) ? "onNewIntent failed!" : e.getMessage(),
						  "NE");
		}
	}
	
    @Override
	public  void onPause() {
        Log.d(TAG, "onPause");
		
		try {
			super.onPause();
		} catch (Exception e) {
			ErrorLogger.logError("StartActivity - onPause:",
						  (e.getMessage() == null) ? "onPause failed!" : e.getMessage(),
						  "NE");
		}
	}
	
    @Override
	public void onResume() {
        Log.d(TAG, "onResume");
		
		try {
			super.onResume();
		} catch (Exception e) {
			ErrorLogger.logError("StartActivity - onResume:",
						  (e.getMessage() == null) ? "onResume failed!" : e.getMessage(),
						  "NE");
		}
	}
	
    @Override
	public  void onStart() {
        Log.d(TAG, "onStart");

		try {

			super.onStart();
			
			String packageName = getPackageName();
			// Stored for _handleColdStart; before the first onStart it is 0, which counts as below
			// M there.
			sdkInt = Build.VERSION.SDK_INT;

			Log.d(TAG, "packageName = " + packageName + "; sdkInt = " + sdkInt);

			// Both read and write storage must already be granted; otherwise both are requested
			// and the answer arrives later in onRequestPermissionsResult.
			if (sdkInt >= Build.VERSION_CODES.M) {
				if ((PermissionChecker.checkSelfPermission(sStartActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
					 == PackageManager.PERMISSION_GRANTED) &&
					(PermissionChecker.checkSelfPermission(sStartActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					 == PackageManager.PERMISSION_GRANTED)) {

					Log.d(TAG, "= PackageManager.PERMISSION_GRANTED");

					bPermissionGranted = true;
				} else {
					Log.d(TAG, "!= PackageManager.PERMISSION_GRANTED");
					
					PermissionRequester.requestPermissions(sStartActivity,
										  new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
										  MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
				}
			}			

			// The permission state is known: the game can start (once).
			if (!bFirstStarted && (bPermissionGranted || (sdkInt < Build.VERSION_CODES.M))) {
				NotificationCenter.sharedInstance().postNotification(NotificationCenter.NotificationID.ColdStart, null);
			}
        } catch (Exception e) {
			ErrorLogger.logError("StartActivity - onStart:",
						  (e.getMessage() == null) ? "onStart failed!" : e.getMessage(),
						  "NE");
        }
	}
	
    @Override
	public void onStop() {
        Log.d(TAG, "onStop");

		try {
			// Records whether the activity stopped without the storage permission.
			bFolding = !bPermissionGranted;
			
			if (progressor != null) {
				progressor.hideLoading();
			}
			
			// The splash and progress are hidden on every stop, so the next activity appears
			// without them.
			splashHide();
			super.onStop();
		} catch (Exception e) {
			ErrorLogger.logError("StartActivity - onStop:",
						  (e.getMessage() == null) ? "onStop failed!" : e.getMessage(),
						  "NE");
		}
    }

	/**
	 * Needs onCreate to have built m_Splash; before that, the field is null.
	 */
	public static void splashHide() {
		m_Splash.dismiss();
	}
    
	public void _handleBrandingComplete(NotificationCenter.Notification notification)
	{
		Log.d(TAG, "_handleBrandingComplete");
	}
	
	public void _handleMainMenu(NotificationCenter.Notification notification)
	{
        Log.d(TAG, "_handleMainMenu");
        
		Callback.goToMainMenu();
        
	}
	
	
	public void _handleWarmStart(NotificationCenter.Notification notification)
	{
        Log.i(TAG, "_handleWarmStart bFirstStarted = " + bFirstStarted + "; bPermissionGranted = " + bPermissionGranted + "; sdkInt = " + sdkInt + "; bFolding = " + bFolding);
	}
    
	@Override
	public void execute(int reason) {
        Log.d(TAG, "execute: reason = " + reason);

        // Reason 0 opens this app's page in system settings, using the package URI, so the user
        // can grant the permission by hand; other reasons do nothing.
        if (reason == 0) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
	}
	
	/**
	 * The info object is cast to Bundle; any other type throws ClassCastException, which is not
	 * caught here.
	 */
	public void handlePushNotificationPayload(NotificationCenter.Notification notification) {
        /* Accessing the payload */
        Bundle data = (Bundle) notification.getInfo();
	}
    
    //==============================================================================================
    // Function overriding
    //==============================================================================================
    
    @Override
	public boolean isChangingConfigurations() {
        return super.isChangingConfigurations();
    }
	
    @Override
	public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	public void  onRequestPermissionsResult(int  requestCode, String[]  permissions, int[]  grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: requestCode = " + requestCode);

		switch(requestCode) {
        case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
            Log.i(TAG, "onRequestPermissionsResult: grantResults.length = " + grantResults.length);

            // An empty result, as when the request is cancelled, does nothing; otherwise only the
            // first entry, the read permission, decides the outcome.
            if (grantResults.length>0) { 
                Log.i(TAG, "onRequestPermissionsResult: grantResults[0] = " + grantResults[0]);

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bPermissionGranted = true;
                    // ColdStart is posted here without checking bFirstStarted, because onStart did
                    // not post it while the permission was missing.
                    NotificationCenter.sharedInstance().postNotification(NotificationCenter.NotificationID.ColdStart, null);
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: call AlertDialogBuilder.showFailedDialog");

                    // This activity is passed both as the context and as the click handler, so the
                    // dialog's choice comes back to execute.
                    AlertDialogBuilder.showFailedDialog(this, this);
                }
            }
            break;
        }
	}
}
