/*
 * Keeps the ad platform's state in statics: the activity, its display metrics and one
 * PlatformHandler. onCreate records them and posts message 0, plus message 4 when a feature view
 * is wanted. onPause and onResume hide and show Resources.featureView, and onDestroy empties the
 * handler and nulls the statics so the next onCreate starts fresh.
 */
package com.mivizo.gamecenter;

import android.app.Activity;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import com.mivizo.gamecenter.event.PlatformHandler;
import com.mivizo.gamecenter.fullscreen.Resources;

/**
 * Entry point of the ad platform: keeps the activity, its metrics and the one PlatformHandler.
 */
public class Platform {

	public static String MY_AD_UNIT_ID3 = null;
	public static String MY_FACEBOOK_ADID = "YOUR_PLACEMENT_ID";
	public static boolean fvShouldShow = false;
	public static int ShowFullScreenTimes = 0;

	private static Activity activity = null;
	private static PlatformHandler handler = null;
	private static DisplayMetrics metrics = null;

	public static void setFull_Admob_ID3(String id) {
		MY_AD_UNIT_ID3 = id;
	}

	public static void setActivity(Activity act) {
		activity = act;
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * Created once; later activities get the handler built for the first one until onDestroy
	 * clears it.
	 */
	public static PlatformHandler getHandler(Activity act) {
		if (handler == null)
			handler = new PlatformHandler(act);
		return handler;
	}

	public static void onCreate(Activity act, boolean createFeatureView) {
		activity = act;
		// Metrics stay null until onCreate, so getMetrics returns null before then.
		metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		getHandler(act).sendEmptyMessage(0);
		if (createFeatureView)
			getHandler(act).sendEmptyMessage(4);
	}

	public static void onPause() {
		if (Resources.featureView != null)
			Resources.featureView.setVisibility(View.GONE);
	}

	public static void onResume() {
		// The view is shown again only when fvShouldShow is set and the view exists.
		if (fvShouldShow && Resources.featureView != null)
			Resources.featureView.setVisibility(View.VISIBLE);
	}

	public static void onDestroy() {
		if (handler != null) {
			// Closes the full screen and releases the feature view at once, before the activity goes.
			handler.removeCallbacksAndMessages(null);
			handler.handleMessage(Message.obtain(handler, 1));
			handler.handleMessage(Message.obtain(handler, 7));
		}
		Resources.fullScreen_small = null;
		Resources.fullScreenImage_small = null;
		handler = null;
		activity = null;
	}

	public static boolean isFullScreenSmallIsReady() {
		// Ready means only that the small full-screen object exists.
		return Resources.fullScreen_small != null;
	}

	public static boolean isFullScreenSmallShowing() {
		return Resources.fullScreen_small != null && Resources.fullScreen_small.isShowing();
	}

	public static boolean isFullScreenShowing() {
		return Resources.fullScreen != null && Resources.fullScreen.isShowing();
	}

	public static DisplayMetrics getMetrics() {
		return metrics;
	}

	public static int getOrientation() {
		// Returns 0 when no activity is held, which matches Configuration.ORIENTATION_UNDEFINED.
		return activity == null ? 0 : activity.getResources().getConfiguration().orientation;
	}
}
