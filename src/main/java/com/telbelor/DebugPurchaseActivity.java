package com.telbelor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import logging.ErrorLogger;

/**
 * Shows a Yes/No dialog for the product id passed in the DebugPurchase.BUY_PRODUCT extra and keeps
 * the answer in bPurchaseSucceeded.
 */
public class DebugPurchaseActivity    extends FragmentActivity

{
    private static final String TAG = "DebugPurchaseActivity";

    private String sProductId = "";
    Boolean bPurchaseSucceeded = false;
    /**
     * Static reference to the latest instance. It is set in onCreate and used as the dialog
     * context and to reach the UI thread.
     */
    private static DebugPurchaseActivity _activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG,"onCreate");

        super.onCreate(savedInstanceState);

        _activity = this;

        try {

            Intent intent = getIntent();

            // If the extra is absent this is null, and the dialog text then reads "Do you buy
            // "null"?".
            sProductId = intent.getStringExtra(DebugPurchase.BUY_PRODUCT);

            Log.d(TAG,"onCreate sProductId = "+sProductId);
        }
        catch (Exception ex) {
            // Errors are logged, not rethrown, so the activity still starts with sProductId left
            // at "" or null.
            ErrorLogger.logError( " - onCreate:", (ex.getMessage() == null ? "onCreate failed!" : ex.getMessage()), TAG );
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy");
        try  {

            Log.d(TAG, "On destroy - Destroy Activity");

            super.onDestroy();
        }
        catch (Exception ex) {
            ErrorLogger.logError(" - onDestroy:", (ex.getMessage() == null ? "onDestroy failed!" : ex.getMessage()), TAG );
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG,"onPause");
        try {
            super.onPause();
        }
        catch (Exception ex) {
            ErrorLogger.logError(" - onPause:", (ex.getMessage() == null ? "onPause failed!" : ex.getMessage()), TAG );
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG,"onResume");

        try {
            super.onResume();

            Log.d(TAG, "onResume sProductId = "+sProductId);

            // The dialog is built in onResume, so it is shown again each time the activity comes
            // back to the foreground.
            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setMessage("Do you buy \""+sProductId+"\"?");
            builder.setTitle("Debug purchase");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    // Only Yes sets true. Cancelling with back or an outside tap leaves the
                    // previous value.
                    bPurchaseSucceeded = true;
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    bPurchaseSucceeded = false;
                }
            });

            AlertDialog dialog=builder.create();
            dialog.show();

        }
        catch (Exception ex) {
            ErrorLogger.logError(" - onResume:", (ex.getMessage() == null ? "onResume failed!" : ex.getMessage()), TAG );
        }

    }

    @Override
    public void onStart() {
        Log.d(TAG,"onStart");

        try {
            super.onStart();
        }
        catch (Exception ex) {
            ErrorLogger.logError(" - onStart:", (ex.getMessage() == null ? "onStart failed!" : ex.getMessage()), TAG );
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG,"onStop");
        try {

            super.onStop();
        }
        catch (Exception ex) {
            ErrorLogger.logError(" - onStop:", (ex.getMessage() == null ? "onStop failed!" : ex.getMessage()), TAG );
        }

    }

    @Override
    public void onBackPressed ()
    {
        Log.d(TAG,"onBackPressed");
        super.onBackPressed();
    }

    /**
     * If this is registered with NotificationCenter, it is found by name through getMethod, so it
     * must stay public and take exactly one NotificationCenter.Notification.
     */
    public void onPurchaseProductCompleted( final NotificationCenter.Notification notification  )
    {
        Log.d(TAG,"onPurchaseProductCompleted");

        // The info must be a String. Any other type throws ClassCastException here.
        String sSku = (String)notification.getInfo();
        Log.d(TAG,"onPurchaseProductCompleted sku = "+sSku);

        // finish() is routed to the UI thread so that callers on any thread may invoke this.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    finish();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.d(TAG,"onWindowFocusChanged hasFocus = "+hasFocus);

        if(hasFocus) {
            Log.d(TAG,"onWindowFocusChanged");
        }
    }
}
