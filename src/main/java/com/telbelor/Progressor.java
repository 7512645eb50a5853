/*
 * Drives two separate loading indicators for one Activity: a general progress, whose
 * implementation is chosen at construction, and a spinner ProgressDialog for asset loading that is
 * created on first use. Every dialog change is posted with runOnUiThread, so callers on any thread
 * can use the public methods. Volatile flags record what is visible, so a repeated show or hide
 * does nothing. While an indicator is shown, the window keeps the screen on. showLoadingAsync
 * delays a show by two seconds on a background thread, and hideLoading can cancel that pending
 * show by clearing bProgressVisibling.
 */
package com.telbelor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

// Progressor class helps to show progress dialog on Android when multithread asynchronously process is executing

public class Progressor {
	/**
	 * Values for progressType in the constructor; any value other than PROGRESS_BAR selects the
	 * dialog implementation.
	 */
	public static final int PROGRESS_DIALOG	= 0;
	public static final int PROGRESS_BAR		= 1;

	private final String TAG = "Progressor";

    Activity  sActivity = null;
    Window  currentWindow = null;
    IProgress  progress = null;
	Toast   toast = null;
	
    String   sName = "";

	/**
	 * True while the general progress is shown; it is written on the UI thread and read from other
	 * threads, hence volatile.
	 */
	volatile boolean  bProgressVisible = false;
	/**
	 * True from the moment showLoadingAsync starts its thread until the delayed UI step runs or
	 * hideLoading clears it.
	 */
	volatile boolean  bProgressVisibling = false;
	
	/**
	 * Only one delay thread is kept; showLoadingAsync replaces it once its pending show has been
	 * consumed or cancelled.
	 */
	private Thread showLoadingThread = null;

	/**
	 * Built by the first assetProgressShow and reused afterwards, because assetProgressHide only
	 * hides it and never dismisses it.
	 */
	ProgressDialog  assetsProgress = null;
	volatile boolean  bAssetsProgressVisible = false;

	private static final String  APP_LOADING_ASSETS = "app_loading_assets";
	
	/**
	 * Base line of the asset message; it stays empty until setAssetsProgressTitle finds the string
	 * resource.
	 */
	String  sAssetFileLoadingText = "";
	
	/**
	 * The message becomes the base text, a newline, then the value, so 42 gives the base text
	 * followed by "\n42"; before the first assetProgressShow the dialog is null and nothing
	 * changes.
	 */
	public void setAssetsProgress(final int val) {
        Log.d(TAG, "setAssetsProgress val = " + val);
		
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (assetsProgress != null) {
					assetsProgress.setProgress(val);
					assetsProgress.setMessage(sAssetFileLoadingText + "\n" + val);
				}
			}});
	}

	/**
	 * Same as the numeric version, but the second line is free text and the progress value is left
	 * as it is.
	 */
	public void setAssetsProgress(final String text) {
		Log.d(TAG, "setAssetsProgress val = " + text);
		
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (assetsProgress != null) {
					assetsProgress.setMessage(sAssetFileLoadingText + "\n" + text);
				}
			}});
	}
	
	/**
	 * The window is captured once here, so screen-on flags always go to this activity's window.
	 */
	public Progressor(Activity activity, String name, int progressType) {
		Log.d(TAG, "Progressor name = " + name);

		sActivity = activity;
		sName = name;
		
		currentWindow = sActivity.getWindow();

		if (progressType == PROGRESS_BAR) {
			progress = new CustomProgressInActivity(sActivity, sName);
		} else {
			progress = new CustomProgressDialog(sActivity, sName, sActivity);
		}

		Log.d(TAG, "Progressor create end");
	}
	
    public void assetProgressHide() {
		Log.d(TAG, "assetProgressHide");

		sActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Log.d(TAG, "assetProgressHide runOnUiThread bAssetsProgressVisible = " + bAssetsProgressVisible);

					// Repeated hides do nothing; the flag is reset even if the dialog was never
					// built.
					if (bAssetsProgressVisible) {
						bAssetsProgressVisible = false;
						
						if (assetsProgress != null) {
							Log.d(TAG, "assetProgressHide progress hide");
							
							currentWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							assetsProgress.hide();
						}
					}
				}
			});
    }

    public void assetProgressShow() {

		sActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Log.d(TAG, "assetProgressShow runOnUiThread bAssetProgressVisible = " + bAssetsProgressVisible);

					// A second show while visible is ignored; otherwise the message is reset to
					// the base text and progress to 0 on every show.
					if (!bAssetsProgressVisible) {
						bAssetsProgressVisible = true;
						
						currentWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

						if (assetsProgress == null) {
							assetsProgress = new ProgressDialog(sActivity);

							assetsProgress.setMax(100);
							assetsProgress.setCancelable(false);
							assetsProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							assetsProgress.setIndeterminate(false);
						}

						assetsProgress.setMessage(sAssetFileLoadingText);
						assetsProgress.setProgress(0);
						
						assetsProgress.show();

						Log.d(TAG, "assetProgressShow progress show end");
					}
				}
			});
    }

	public boolean getBProgressVisible() {
		return bProgressVisible;
	}
	
	public void hideLoading() {
		Log.d(TAG, "hideLoading name = " + sName);

		sActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Log.d(TAG, "hideLoading name:" + sName + " runOnUiThread bProgressVisible = " + bProgressVisible + "; bProgressVisibling = " + bProgressVisibling+ " hash:"+ progress.hashCode());

					// Clearing this first, shown or not, means a pending showLoadingAsync UI step
					// sees false and will not open the progress after it was hidden.
					bProgressVisibling = false;

					// Only an indicator that is shown is hidden, so a hide with nothing visible
					// just cancels a pending delayed show.
					if (bProgressVisible) {
						if (progress != null) {
							Log.d(TAG, "hideLoading progress hide name:" + sName);
							
							currentWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							progress.hide();
						}

						if (toast != null) {
							Log.d(TAG, "hideLoading toast cancel");
							
							toast.cancel();
						}

						bProgressVisible = false;
					}					
					Log.d(TAG, "hideLoading end");

				}
			});
	}

	/**
	 * Returns false whatever the flags are; the call only logs the current state.
	 */
	public boolean isDialogShow() {
		Log.d(TAG, "isDialogShow name = " + sName + "; bProgressVisible = " + bProgressVisible + "; bAssetsProgressVisible = " + bAssetsProgressVisible);

		return false;
	}

	public void setAssetsProgressTitle() {
		Log.d(TAG, "setAssetsProgressTitle");
		
        // getIdentifier returns 0 when no such string resource exists, and then the previous text
        // is kept.
        int appLoadingTextId = sActivity.getResources().getIdentifier(
																	  APP_LOADING_ASSETS, "string", sActivity.getBaseContext().getPackageName());
		if (appLoadingTextId > 0) {
			sAssetFileLoadingText = sActivity.getResources().getString(appLoadingTextId);
			
			Log.d(TAG, "setAssetsProgressTitle sAssetFileLoadingText = " + sAssetFileLoadingText);
		}

		// The resource lookup runs on the caller's thread; only the dialog update is posted to the
		// UI thread.
		sActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {

					if (assetsProgress != null) {					
						assetsProgress.setMessage(sAssetFileLoadingText);
					}
				}});
	}

	public void showLoading() {
		Log.d(TAG, "showLoading name = " + sName);

		sActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Log.d(TAG, "showLoading progress runOnUiThread bProgressVisible = " + bProgressVisible);

					// Ignored when already visible, so showLoading and a delayed show never open
					// the progress twice.
					if (!bProgressVisible) {
						if (progress != null) {
							bProgressVisible = true;


							currentWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							Log.d(TAG, "showLoading progress show");
							
							progress.show();
						}

						if (toast != null) {
							Log.d(TAG, "showLoading toast show");
							
							toast.show();
						}
						bProgressVisible = true;
					}
					Log.d(TAG, "showLoading end");
				}
			});
	}


	/**
	 * Shows the progress after a 2 s delay, unless hideLoading clears bProgressVisibling first.
	 * A new thread is created when there is none or the last one has finished.
	 */
	public void showLoadingAsync() {
		Log.d(TAG, "showLoadingAsync name = " + sName + "; showLoadingThread = " + showLoadingThread);
		
		if (showLoadingThread == null) {
			showLoadingThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Log.d(TAG, "showLoadingThread starting...");

							// An interruption only prints the stack trace and goes straight on to
							// the UI step, which still shows the progress unless it was cancelled.
							Thread.sleep(2000, 0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						sActivity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Log.d(TAG, "showLoadingAsync progress runOnUiThread bProgressVisibling = " + bProgressVisibling);

									// Shows only if no hideLoading ran during the delay; if
									// showLoading already showed it, only the pending flag is
									// cleared.
									if (bProgressVisibling) {
										if (!bProgressVisible) {
											Log.d(TAG, "showLoadingAsync progress show");
											
											bProgressVisible = true;

											currentWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

											progress.show();
										}

										bProgressVisibling = false;
									}
									Log.d(TAG, "showLoadingAsync end");
								}
							});							
					}
				});
			
			// Set before start, so a hideLoading posted right after this call still cancels the
			// delayed show.
			bProgressVisibling = true;
			showLoadingThread.start();
		} else {
			boolean bAlive = showLoadingThread.isAlive();

			Log.d(TAG, "showLoadingAsync bAlive = " + bAlive + "; bProgressVisibling = " + bProgressVisibling);

			// If the flag is still true, a delayed show is pending and this call is ignored;
			// bAlive is only logged.
			if (!bProgressVisibling) {
				// A finished thread can't be started again, and a running one's step was called
				// off by hideLoading, so a new one takes the delay.
				showLoadingThread = null;
				showLoadingAsync();
			}
		}
	}
}
