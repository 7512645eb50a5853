/*
 * Robolectric tests of the game screen's external tools as the engine calls them: the debug
 * purchase prompt, support mail and links, device queries, loading views, window flags, media
 * saving and offline purchase handling. Each test gets a NeActivity built and resumed by the field
 * initialisers, and closeGame() takes it down afterwards. started() idles the main looper before
 * reading the next started intent, so work the tools post has run before checking what was opened.
 */
package com.telbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.io.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	/**
	 * JUnit creates a new instance for each test, so every test gets its own activity and tools.
	 */
	private final ActivityController<NeActivity> game = Robolectric.buildActivity(NeActivity.class).setup();
	private final NeActivity ne = game.get();
	private final ExternalTools tools = ne.getExternalTools();

	@After
	public void closeGame() {
		game.pause().stop().destroy();
	}

	private Intent started() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ne).getNextStartedActivity();
	}

	/**
	 * Sets or clears the debuggable flag, presses test buy, builds the prompt activity from the
	 * started intent, answers its dialog with the given button, and returns whether the full game
	 * now counts as bought. State carries over between calls within one test.
	 */
	private boolean debugAnswer(boolean debuggable, int button) {
		ApplicationInfo info = ne.getApplication().getApplicationInfo();
		info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
		tools.testBuyPress();
		ActivityController<DebugPurchaseActivity> asked = Robolectric.buildActivity(DebugPurchaseActivity.class, started()).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you buy \"" + PurchaseController.getInstance().getBuyWallSku() + "\"?", shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The prompt is expected to be finishing once it regains focus after the answer.
		asked.windowFocusChanged(true);
		assertTrue(asked.get().isFinishing());
		asked.pause().stop().destroy();
		return tools.isFullBought();
	}

	@Test
	public void debugPurchaseUnlocksOnlyADebuggableBuild() {
		// No does not buy, and yes buys in a debuggable build. Once the flag is cleared, the same
		// yes reports not bought, even after the earlier purchase.
		assertFalse(debugAnswer(true, AlertDialog.BUTTON_NEGATIVE));
		assertTrue(debugAnswer(true, AlertDialog.BUTTON_POSITIVE));
		assertFalse(debugAnswer(false, AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void supportAndLinksOpenTheirPages() {
		tools.showSupport();
		// The support mail is wrapped in a chooser and read back from EXTRA_INTENT.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
		// The subject carries OS level 35, the device and model, and version 1.0_1. Passing the
		// subject as the message shows it if the match fails.
		assertTrue(subject, subject.matches("Telbelor Google os_version:35\\(.*\\) device: .* Model: .* game_version:1\\.0_1"));
		String[] urls = {"https://a.example/", "https://b.example/", "http://studio.example/#/terms", "http://studio.example/#/privacy"};
		tools.openURL(urls[0]);
		assertEquals(urls[0], started().getDataString());
		tools.moreGamesPress(urls[1]);
		assertEquals(urls[1], started().getDataString());
		tools.showTerms();
		assertEquals(urls[2], started().getDataString());
		tools.showPrivacy();
		assertEquals(urls[3], started().getDataString());
	}

	@Test
	public void deviceQueriesAnswer() {
		assertTrue(tools.isOnline());
		assertEquals("0.0.0.0", tools.getIPAdress());
		assertEquals("en", tools.getLang());
		assertEquals("1.0", tools.GetBuildVersion());
		assertEquals("Telbelor", tools.getStringResourceByName("app_name"));
		assertEquals("b", tools.getElementInArray(new String[] {"a", "b"}, 1));
		// An index past the end gives "default" instead of throwing.
		assertEquals("default", tools.getElementInArray(new String[] {"a"}, 1));
		assertTrue(tools.checkEnableInAppPurchase());
		assertFalse(tools.isFullBought());
	}

	@Test
	public void loadingBarShowsAtStartAndTheEngineDrivesTheLoadingViews() {
		ViewGroup content = ne.findViewById(android.R.id.content);
		// The loading bar is the last content child and is visible right after setup. The static
		// hideLoading reaches this activity.
		View bar = content.getChildAt(content.getChildCount() - 1);
		assertTrue(bar instanceof ProgressBar && bar.getVisibility() == View.VISIBLE);
		NeActivity.hideLoading();
		assertEquals(View.GONE, bar.getVisibility());

		NeActivity.setAssetsProgressTitle();
		NeActivity.assetProgressShow();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		NeActivity.setAssetsProgress(40);
		String title = ne.getString(R.string.app_loading_assets);
		// The progress text is the loading title, a newline, then the number or the file name.
		assertEquals(title + "\n40", shadowOf(dialog).getMessage().toString());
		NeActivity.setAssetsProgress("level2.pak");
		assertEquals(title + "\nlevel2.pak", shadowOf(dialog).getMessage().toString());
		NeActivity.assetProgressHide();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void screenFlagsReinflateTheMainLayout() {
		ViewGroup content = ne.findViewById(android.R.id.content);
		// AndroidNoSleep(1) sets keep-screen-on on both the root view and the window; 0 clears the
		// window flag.
		tools.AndroidNoSleep(1);
		assertTrue(content.getChildAt(0).getKeepScreenOn());
		assertTrue((ne.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		tools.AndroidNoSleep(0);
		assertEquals(0, ne.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Object before = content.getChildAt(0);
		tools.enableMultitouch(false);
		// Changing multitouch re-inflates the layout, so the root child is a new object, and it
		// toggles FLAG_SPLIT_TOUCH on the window.
		assertNotSame(before, content.getChildAt(0));
		assertEquals(0, ne.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
		tools.enableMultitouch(true);
		assertTrue((ne.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SPLIT_TOUCH) != 0);
	}

	@Test
	public void mediaIsSavedUnderTheAppNameAndScanned() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		tools.AndroidSaveToMusics("sounds/theme", new byte[] {1, 2, 3});
		tools.AndroidSaveToPhotos("shots/scene", png.toByteArray());
		// Each file is named with the app name, an underscore and the last path part, so
		// "sounds/theme" becomes Telbelor_theme.mp3 and "shots/scene" becomes Telbelor_scene.jpg.
		// Each save also sends one media-scan broadcast.
		File music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Telbelor_theme.mp3");
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Telbelor_scene.jpg");
		assertEquals(3, music.length());
		assertTrue(photo.length() > 0);
		assertEquals(2, shadowOf(ne.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count());
	}

	@Test
	public void purchasesWithoutInternetShowTheNoConnectionDialog() {
		// With no active network, isOnline is false, and a purchase shows the dialog instead of
		// starting.
		shadowOf(ne.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(tools.isOnline());
		tools.buyPress();
		assertEquals("No internet connection. Please try again later.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowLog.clear();
		tools.restorePurchase();
		// Restoring without a connection reports false through the Callback log tag.
		assertTrue(ShadowLog.getLogsForTag("Callback").stream().anyMatch(l -> l.msg.startsWith("RestorePurchaseCallback false")));
	}
}
