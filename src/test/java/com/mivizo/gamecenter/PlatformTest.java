/*
 * Robolectric tests that drive the game-center platform through the Main activity and check what
 * it shows, caches, loads and starts. Each setUp starts FeatureServer, points the HTTPS proxy
 * properties at the port it returns, makes AsyncTasks run inline, and routes full-screen result
 * codes and close callbacks from Resources' static listeners into results and closes. Tests
 * advance the main looper (idle, idleFor) so posted work runs. They send numbered messages to the
 * platform handler, then assert on views, started intents, cached files and log lines counted by
 * tag. tearDown calls Platform.onDestroy and stops the server.
 */
package com.mivizo.gamecenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brivivio.billiards.Main;
import com.brivivio.billiards.R;
import com.mivizo.gamecenter.cache.ImageCache;
import com.mivizo.gamecenter.cache.PreferencesCache;
import com.mivizo.gamecenter.event.CrashHandler;
import com.mivizo.gamecenter.event.PlatformHandler;
import com.mivizo.gamecenter.fullscreen.FullScreenGame;
import com.mivizo.gamecenter.fullscreen.FullScreenLayoutSmall;
import com.mivizo.gamecenter.fullscreen.Resources;
import com.mivizo.gamecenter.fullscreen.strategy.LoadNetworkElsePreference;
import com.mivizo.gamecenter.moregames.MoreGamesActivity;
import com.mivizo.stub.FeatureServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

	private static final String IMAGES = "https://fullscreen.example/feature_server/images/";
	private ActivityController<Main> controller;
	private Main act;
	/**
	 * Codes from the result listener in arrival order, compared as list text such as "[-1, 0]".
	 */
	private final List<Integer> results = new ArrayList<>();
	private int closes = 0;

	@Before
	public void setUp() throws Exception {
		// Together with the port that FeatureServer.start returns, this sends the platform's HTTPS
		// requests to the stub server.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + FeatureServer.start(0));
		// Runs each AsyncTask at once on the calling thread, so a network load has finished when
		// the call that started it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller = Robolectric.buildActivity(Main.class).setup();
		act = controller.get();
		// These listeners are static and are set again in every setUp, so results and closes only
		// see the current test.
		Resources.getFullScreenResultListener = (msg, code) -> results.add(code);
		Resources.fullScreenCloseListener = () -> closes++;
	}

	@After
	public void tearDown() {
		Platform.onDestroy();
		FeatureServer.stop();
		System.clearProperty("https.proxyHost");
	}

	/**
	 * Runs only the main-looper tasks that are already due; delayed ones wait for idleFor.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets Main's delayed HANDLER_PLATFORM_CREATE run: Platform.onCreate(main, true). */
	private void startPlatform() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * The message targets the platform handler with the given what and obj; idling afterwards
	 * means it has been handled before send returns.
	 */
	private void send(int what, Object obj) {
		PlatformHandler h = Platform.getHandler(act);
		h.sendMessage(Message.obtain(h, what, obj));
		idle();
	}

	/**
	 * Counts the log items under tag whose message contains text, so 0 means no such line was
	 * logged.
	 */
	private int logs(String tag, String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			n += item.msg.contains(text) ? 1 : 0;
		return n;
	}

	@Test
	@Config(qualifiers = "land")
	public void startFetchesGameCachesItsImageAndMakesInterstitials() {
		ConnectivityManager cm = act.getSystemService(ConnectivityManager.class);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the start gives -1 and never logs a fetch.
		shadowOf(cm).setActiveNetworkInfo(null);
		startPlatform();
		assertEquals("[-1]", results.toString());
		assertEquals(0, logs("FullScreen", "get full screen game"));

		shadowOf(cm).setActiveNetworkInfo(network);
		send(0, null);
		// The network is back, so message 0 yields a 0 result and caches the first game's
		// landscape image.
		assertEquals("[-1, 0]", results.toString());
		assertTrue(ImageCache.getInstance(act).isExist(IMAGES + FeatureServer.GAMES[0] + "_l.png"));
		assertNotNull(Resources.fullScreen);
		assertTrue(Platform.isFullScreenSmallIsReady());
		// The ad stubs log "load <id>" on every loadAd, so a count above zero shows an
		// interstitial load was requested.
		assertTrue(logs("GoogleAds", "load " + Platform.MY_AD_UNIT_ID3) > 0);
		assertTrue(logs("FacebookAds", "load " + Platform.MY_FACEBOOK_ADID) > 0);

		// The server is stopped and the small screen is cleared, yet message 0 still gives 0 and
		// rebuilds a ready small screen.
		FeatureServer.stop();
		Resources.fullScreen_small = null;
		send(0, null);
		assertEquals("[-1, 0, 0]", results.toString());
		assertTrue(Platform.isFullScreenSmallIsReady());
	}

	@Test
	public void strategySavesGameThenCountsAndDropsTheSavedOne() throws Exception {
		// The activity is set before the strategy is built.
		Platform.setActivity(act);
		LoadNetworkElsePreference strategy = new LoadNetworkElsePreference(act);
		PreferencesCache prefs = PreferencesCache.getInstance(act);
		// The first call fetches from the server and saves the game under the "fullscreen"
		// preference.
		assertEquals(FeatureServer.GAMES[0], strategy.getFSGame().packageName);
		FeatureServer.stop();
		// With the server gone, each call falls back to the saved game and raises its timesCounter
		// (2, then 3). The next call gives null and removes the preference.
		assertEquals(2, strategy.getFSGame().timesCounter);
		assertEquals(3, strategy.getFSGame().timesCounter);
		assertNull(strategy.getFSGame());
		assertFalse(prefs.isExist("fullscreen"));

		// A saved record whose lastmodified is 25 hours old also gives null and is removed.
		prefs.putString("fullscreen", "{\"package\":\"a.b\",\"image\":\"x.png\",\"lastmodified\":"
				+ (System.currentTimeMillis() - 25 * 3600 * 1000L) + "}");
		assertNull(strategy.getFSGame());
		assertFalse(prefs.isExist("fullscreen"));
		// A record with package and entiretimes but no image parses to null.
		assertNull(new LoadNetworkElsePreference(act) {
			@Override
			public FullScreenGame getFSGame() {
				return parseJsonStringToFSGame("{\"package\":\"a.b\",\"entiretimes\":3}");
			}
		}.getFSGame());

		// With every package in FeatureServer.GAMES installed, the live server's answer still
		// gives no game.
		System.setProperty("https.proxyPort", "" + FeatureServer.start(0));
		for (String pkg : FeatureServer.GAMES)
			shadowOf(act.getPackageManager()).addPackage(pkg);
		assertNull(strategy.getFSGame());
	}

	@Test
	public void smallFullScreenShowsClosesAndOpensTheMarket() {
		startPlatform();
		Platform.ShowFullScreenTimes = 0;
		FullScreenLayoutSmall small = Resources.fullScreen_small;
		act.showFeatureScreen();
		assertShowing(true);
		assertEquals(View.VISIBLE, small.findViewById(R.id.dm_fullscreen_mask).getVisibility());
		act.hideFeatureScreen();
		assertShowing(false);
		assertEquals(1, closes);

		send(9, null);
		assertShowing(true);
		// A release at 95% of the image width and 1% of its height, near the top right corner,
		// hides the screen.
		small.onTouchEvent(touch(small, MotionEvent.ACTION_UP, 0.95f, 0.01f));
		assertShowing(false);

		act.showFeatureScreenExit();
		assertShowing(true);
		assertEquals(View.GONE, small.findViewById(R.id.dm_fullscreen_mask).getVisibility());
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertShowing(false);
		send(17, true);
		small.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertShowing(false);

		send(17, true);
		// A press in the middle of the image hides it, opens the market page with an FS_ referrer
		// for this package and logs one click.
		small.onTouchEvent(touch(small, MotionEvent.ACTION_DOWN, 0.5f, 0.5f));
		assertShowing(false);
		assertEquals("market://details?id=" + FeatureServer.GAMES[0] + "&referrer=utm_source%3DFS_"
				+ act.getPackageName(), shadowOf(act).getNextStartedActivity().getDataString());
		assertEquals(1, logs("LogUtils", "Clicks"));

		// Here message 9 no longer shows the small screen; instead it requests one more Google
		// interstitial load.
		int loads = logs("GoogleAds", "load " + Platform.MY_AD_UNIT_ID3);
		send(9, null);
		assertShowing(false);
		assertEquals(loads + 1, logs("GoogleAds", "load " + Platform.MY_AD_UNIT_ID3));
	}

	/**
	 * Idles first so a show or hide that was posted has taken effect.
	 */
	private void assertShowing(boolean showing) {
		idle();
		assertEquals(showing, Platform.isFullScreenSmallShowing());
	}

	/** A touch at a fraction of the shown image's width and height. */
	private MotionEvent touch(FullScreenLayoutSmall small, int action, float fx, float fy) {
		ViewGroup.LayoutParams lp = small.findViewById(R.id.dm_fullscreen_imagelayout).getLayoutParams();
		// The image is centred, so its left edge is (screen - image) / 2, worked out in int before
		// the float is added. Example: a screen of 800 and an image of 400 give 200, and fx 0.95
		// gives 580.
		float x = (Platform.getMetrics().widthPixels - lp.width) / 2 + fx * lp.width;
		// The extra pixel puts a touch at fy 0 just inside the image's top edge.
		float y = (Platform.getMetrics().heightPixels - lp.height) / 2 + fy * lp.height + 1;
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void featureViewShowsScaledHidesAndIsReleased() {
		startPlatform();
		View fv = Resources.featureView;
		assertEquals(View.GONE, fv.getVisibility());
		act.showFeatureGame();
		idle();
		assertEquals(View.VISIBLE, fv.getVisibility());
		int w = act.getResources().getDisplayMetrics().widthPixels;
		// The child is 400 wide on a 480-pixel screen and scales with the width. Example: 320
		// pixels give 320 / 480 * 400 = 266.67, truncated to 266.
		assertEquals((int) (w / 480f * 400), ((ViewGroup) fv).getChildAt(0).getLayoutParams().width);
		controller.pause();
		assertEquals(View.GONE, fv.getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, fv.getVisibility());
		act.hideFeatureGame();
		idle();
		assertEquals(View.GONE, fv.getVisibility());
		controller.pause().resume();
		assertEquals(View.GONE, fv.getVisibility());
		// Destroying the activity clears the static reference and detaches the view.
		controller.pause().stop().destroy();
		assertNull(Resources.featureView);
		assertNull(fv.getParent());
	}

	@Test
	public void moreGamesStartsActivityAndOverlayClosesItself() {
		startPlatform();
		act.showMoreGames();
		idle();
		assertEquals(MoreGamesActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		ViewGroup content = act.findViewById(android.R.id.content);
		int n = content.getChildCount();
		// Two overlay messages add only one child, and clicking that child's second view removes
		// it.
		send(3, null);
		send(3, null);
		assertEquals(n + 1, content.getChildCount());
		((ViewGroup) content.getChildAt(n)).getChildAt(1).performClick();
		assertEquals(n, content.getChildCount());
	}

	@Test
	public void rateOpensThisPackagesMarketPage() {
		// Needs no startPlatform: Platform.getHandler(act) is enough for message 8 to start the
		// market intent.
		send(8, null);
		assertEquals("market://details?id=" + act.getPackageName(),
				shadowOf(act).getNextStartedActivity().getDataString());
	}

	@Test
	public void crashIsWrittenAndHandedOn() throws Exception {
		Context app = act.getApplicationContext();
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		List<Throwable> handedOn = new ArrayList<>();
		// The collector is installed before setCustomCrashHanler. The assertion below shows that a
		// crash written by CrashHandler still reaches the handler that was default before it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		CrashHandler.getInstance().setCustomCrashHanler(app);
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		thread.start();
		// The uncaught handler runs on the dying thread, so join ensures the crash was handled and
		// written before the checks.
		thread.join();
		assertEquals("boom", handedOn.get(0).getMessage());
		File[] files = app.getFilesDir().listFiles((d, name) -> name.startsWith("crash"));
		assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("IllegalStateException: boom"));
	}
}
