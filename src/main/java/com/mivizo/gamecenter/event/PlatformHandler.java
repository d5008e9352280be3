/*
 * Runs platform UI actions on the thread whose Looper this handler was created on, chosen by each
 * message's what code: full-screen promotions, AdMob and Facebook interstitials, the feature-game
 * view, the more-games overlay and the store rating page. Views and listeners are shared through
 * static fields of Resources and Platform, which other classes fill in; this handler shows, hides,
 * detaches and clears them. Interstitials are only created by message 0, so message 9 can fall
 * back to them only after message 0 has run. Rectangles given for the feature view are in an
 * 800x480 design space (480x800 in portrait) and are scaled by scaleX and scaleY.
 */
package com.mivizo.gamecenter.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.mivizo.gamecenter.Platform;
import com.mivizo.gamecenter.featuregames.DFeatureGameMutiCountryTask;
import com.mivizo.gamecenter.featuregames.FeatureView;
import com.mivizo.gamecenter.fullscreen.FullScreenTask;
import com.mivizo.gamecenter.fullscreen.Resources;
import com.mivizo.gamecenter.mivizoAnaylise;
import com.mivizo.gamecenter.moregames.MoreGamesActivity;
import com.mivizo.gamecenter.moregames.MoreGamesLayout;
import com.mivizo.gamecenter.net.DNetworkStatus;

import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

public class PlatformHandler extends Handler{

	/**
	 * Host activity, also handed to Platform; used as the context for ads, intents and overlays.
	 */
	private Activity activity = null;
	/**
	 * Cleared by closeFullScreen and never set back here, so after one close, message 0 no longer
	 * starts a FullScreenTask.
	 */
	private boolean should_show = true;
	/**
	 * Ratios of real screen pixels to the design size, set in the constructor; they stay 0 when
	 * the activity is null.
	 */
	private float scaleX = 0, scaleY = 0;
	private AdRequest adRequest = null;
	/**
	 * API level, left at 3 if the reflection in get_sdk fails.
	 */
	private int sdk_version = 3;
	private com.google.android.gms.ads.InterstitialAd interstitial3 = null;
	private InterstitialAd facebook_interstitialAd = null;
	/**
	 * Static, so the 500 ms guard in showMoreGamesLayout holds across all handler instances.
	 */
	private static long lastMoreGameClickTime = 0;

	/**
	 * Registers the activity and builds the ad request before the null check, so a null activity
	 * still leaves a usable adRequest but zero scales and the default SDK level.
	 */
	public PlatformHandler(Activity _act) {
		activity = _act;
		Platform.setActivity(activity);
		adRequest = new AdRequest.Builder().build();

		if (activity == null) {
			return;
		}

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Divides by the design size matching the orientation: a 1920x1080 landscape screen gives
		// scaleX 2.4 and scaleY 2.25.
		if (dm.widthPixels > dm.heightPixels) {
			scaleX = (float) dm.widthPixels / 800;
			scaleY = (float) dm.heightPixels / 480;
		} else {
			scaleX = (float) dm.widthPixels / 480;
			scaleY = (float) dm.heightPixels / 800;
		}

		get_sdk();
	}

	private void get_sdk() {
		try {
			// Reads SDK_INT by reflection; any failure is swallowed and the default stays.
			sdk_version = (Integer) Build.VERSION.class.getField("SDK_INT")
					.get(new Build.VERSION());
		} catch (Exception e) {
		}
	}
	/**
	 * FullScreenTask started by the latest message 0; cancelled and cleared by closeFullScreen.
	 */
	FullScreenTask task = null;

	/**
	 * Unknown what codes do nothing. A NoClassDefFoundError, such as from an ad library class
	 * absent at run time, is swallowed and the message dropped; other uncaught exceptions leave
	 * this method.
	 */
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			// Starts the full-screen promotion, then creates both interstitials and begins loading
			// them for later use by message 9.
			case 0: {
				showFullScreen();
				try {
					System.out.println("---------create full admob: "
							+ sdk_version);
					// A null AdMob unit ID throws into the catch below, which also skips creating
					// the Facebook ad.
					if (sdk_version >= Build.VERSION_CODES.HONEYCOMB) {
						interstitial3 = new com.google.android.gms.ads.InterstitialAd(activity);
						if (Platform.MY_AD_UNIT_ID3 == null) {
							throw new RuntimeException(
									"Admob ID can't be null, init MY_AD_UNIT_ID3 first");
						}
						if (interstitial3 != null) {
							interstitial3.setAdUnitId(Platform.MY_AD_UNIT_ID3);
							interstitial3.loadAd(adRequest);
							interstitial3.setAdListener(new AdListener() {

								@Override
								public void onAdClosed() {
									super.onAdClosed();
									if (sdk_version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
											&& facebook_interstitialAd != null)
										facebook_interstitialAd.loadAd();
									interstitial3.loadAd(adRequest);
									Log.e("Ads", "AD load 3 closed");
								}

								@Override
								public void onAdLoaded() {
									super.onAdLoaded();
									Log.e("Ads", "AD load 3 end");
								}

								@Override
								public void onAdFailedToLoad(int errorCode) {
									super.onAdFailedToLoad(errorCode);
									Log.e("Ads", "AD load 3 failed");
								}
							});
						}
					}

					//add facebook ad
					if (sdk_version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						facebook_interstitialAd = new InterstitialAd(activity,
								Platform.MY_FACEBOOK_ADID);
						facebook_interstitialAd
								.setAdListener(new InterstitialAdListener() {

									@Override
									public void onError(Ad ad, AdError error) {
										Log.e("Solitaire",
												"FaceBookAd loaded Error! "
														+ error.getErrorMessage()
														+ ", error code: "
														+ error.getErrorCode());
									}

									@Override
									public void onAdLoaded(Ad ad) {
										Log.e("Solitaire",
												"FaceBookAd loaded!");
									}

									@Override
									public void onAdClicked(Ad ad) {
										Log.e("Solitaire", "FaceBookAd click!");
									}

									@Override
									public void onInterstitialDisplayed(
											Ad ad) {
										Log.e("Solitaire",
												"FaceBookAd display!");
									}

									@Override
									public void onInterstitialDismissed(Ad ad) {
										Log.e("Ads", "FaceBookAd dismiss!");
										facebook_interstitialAd.loadAd();
									}

									@Override
									public void onLoggingImpression(Ad ad) {
										Log.e("Solitaire",
												"FaceBookAd onLoggingImpression!");
									}

								});

						facebook_interstitialAd.loadAd();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// Tears down the large full-screen view and stops its task.
			case 1:
				closeFullScreen();
				break;
			case 2:
				startMoreGamesActivity();
				break;
			case 3:
				showMoreGamesLayout();
				break;

			case 4:
				createFeatureView();
				break;
			case 5:
				// Records that the feature view should be visible; without a Rect in obj the view
				// keeps its current layout.
				Platform.fvShouldShow = true;
				if (msg.obj == null || !(msg.obj instanceof Rect)) {
					Log.d("mivizo", "no param");
					showFeatureView();
				} else
					showFeatureView((Rect) msg.obj, msg.arg1, msg.arg2);
				break;
			case 6:
				Platform.fvShouldShow = false;
				closeFeatureView();
				break;
			case 7:
				releaseFeatureView();
				break;

			case 8:
				gotoRate();
				break;

			case 9: {

				// Below API 9 nothing happens. The first two calls, counted in the shared
				// Platform.ShowFullScreenTimes, show the small in-house screen; from the third on,
				// a loaded Facebook ad is preferred over a loaded AdMob ad.
				if (sdk_version >= Build.VERSION_CODES.GINGERBREAD) {
					if (Platform.ShowFullScreenTimes < 2) {

						// Counted before showing, so a show skipped by showFullScreenSmall's guard
						// still uses one of the two slots.
						Platform.ShowFullScreenTimes++;
						// obj may carry a Boolean exit flag; anything else means false.
						if(msg.obj!=null && (msg.obj instanceof Boolean))
							showFullScreenSmall((Boolean)msg.obj);
						else
							showFullScreenSmall(false);
					} else {
						if (facebook_interstitialAd != null
								&& facebook_interstitialAd.isAdLoaded()) {
							facebook_interstitialAd.show();

						} else if (interstitial3 != null
								&& interstitial3.isLoaded()) {
							interstitial3.show();
						} else if (interstitial3 != null) {
							// Neither ad is ready, so this call shows nothing and only asks AdMob
							// to load for a later call.
							interstitial3.loadAd(adRequest);
						}
					}
				}
				break;
			}
			case 16:
				closeFullScreenSmall();
				break;
			case 17:
				// Same obj handling as case 9 but with the exit-size screen and no count or ad
				// fallback.
				if(msg.obj!=null && (msg.obj instanceof Boolean))
					showFullScreenSmallExit((Boolean)msg.obj);
				else
					showFullScreenSmallExit(false);
				break;

			default:
				break;
			}
		} catch (NoClassDefFoundError e) {

		}
	}

	/**
	 * Opens this package's store listing through a market: URI; if no app can handle it the
	 * exception is printed and nothing else happens, while out-of-memory errors are rethrown after
	 * printing.
	 */
	private void gotoRate() {

		try {
			Log.d("pappu_gotorateusFunction", "pappu_gotorateusFunction");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id="
							+ activity.getPackageName()));
			activity.startActivity(browserIntent);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError pe) {
			pe.printStackTrace();
			throw pe;
		}
	}

	/**
	 * Only hides the view; it stays attached so case 5 can show it again, unlike
	 * releaseFeatureView.
	 */
	private void closeFeatureView() {
		if (Resources.featureView != null) {
			Resources.featureView.setVisibility(View.GONE);
		}
	}

	/**
	 * Expects featureView to be a RelativeLayout whose first child is a RelativeLayout frame
	 * holding the game view; any other shape throws, and the exception is caught and printed here.
	 */
	private void showFeatureView() {
		try {
			if (Resources.featureView != null) {
				Resources.featureView.setVisibility(View.VISIBLE);
				View frame = ((RelativeLayout) Resources.featureView).getChildAt(0);
				View gameView = ((RelativeLayout) frame).getChildAt(0);
				if (gameView != null && gameView instanceof FeatureView) {
					((FeatureView) gameView).logAppearEvent();
					((FeatureView) gameView).forceRefreshNewGame();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Places the frame at r scaled from design coordinates: Rect(100, 50, 300, 150) with scales
	 * 2.4 and 2.25 gives a 480x225 frame at left 240, top 112. Unlike the no-argument form there
	 * is no catch, so a wrong view shape throws out of handleMessage.
	 */
	private void showFeatureView(Rect r, int alignX, int alignY) {
		if (Resources.featureView != null) {
			Resources.featureView.setVisibility(View.VISIBLE);

			View frame = ((RelativeLayout) Resources.featureView).getChildAt(0);
			if (frame != null) {
				RelativeLayout.LayoutParams tp;
				tp = new RelativeLayout.LayoutParams(
						(int) (scaleX * ((r.right - r.left))),
						(int) (scaleY * (r.bottom - r.top)));
				tp.topMargin = (int) (scaleY * r.top);
				tp.leftMargin = (int) (scaleX * r.left);

				frame.setLayoutParams(tp);
				View gameView = ((RelativeLayout) frame).getChildAt(0);
				if (gameView != null) {
					tp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Zero alignment means bottom-aligned and horizontally centred inside the
					// frame.
					if (alignY == 0)
						alignY = RelativeLayout.ALIGN_PARENT_BOTTOM;
					if (alignX == 0)
						alignX = RelativeLayout.CENTER_HORIZONTAL;

					tp.addRule(alignX);
					tp.addRule(alignY);
					gameView.setLayoutParams(tp);
				}
				// instanceof is false for null, so a frame without children skips logging.
				if (gameView instanceof FeatureView) {
					((FeatureView) gameView).logAppearEvent();
					((FeatureView) gameView).forceRefreshNewGame();
				}
			}

		}
	}

	/**
	 * Each call builds a new cached thread pool on API 11+, so the task runs in parallel rather
	 * than on the serial default executor.
	 */
	private void createFeatureView() {
		DFeatureGameMutiCountryTask task = new DFeatureGameMutiCountryTask();

		if (sdk_version >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(Executors.newCachedThreadPool(),
					new NameValuePair[] {});
		else
			task.execute(new NameValuePair[] {});
	}

	/**
	 * Detaches the view and drops the shared reference, so later show and close messages do
	 * nothing until Resources.featureView is set again.
	 */
	private void releaseFeatureView() {
		if (Resources.featureView != null) {
			ViewManager vm = (ViewManager) Resources.featureView.getParent();
			vm.removeView(Resources.featureView);
			Resources.featureView = null;
		}
	}

	private void showFullScreen() {
		Log.e("zhaoming", "handle show_fullscreen");
		// Without a network, reports "No network" with code -1 and returns before starting the
		// task or calling the begin listener.
		if (!DNetworkStatus.isNetworkAvailable(activity)) {
			if (Resources.getFullScreenResultListener != null) {
				Resources.getFullScreenResultListener.onFullScreenResultRecived(
						"No network", -1);
			}
			return;
		}
		if (should_show) {
			task = new FullScreenTask();
			if (sdk_version >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(Executors.newCachedThreadPool(),
						new NameValuePair[] {});
			else
				task.execute(new NameValuePair[] {});
		}

		// The begin listener is notified even when should_show blocked the task.
		if (Resources.fullScreenTaskBeginListener != null) {
			Resources.fullScreenTaskBeginListener.onFullScreenTaskBegined();
		}

	}

	/**
	 * @param isExitFullScreen: is this the exit view, with no mask and taps taken on touch down?
	 */
	private void showFullScreenSmallExit(boolean isExitFullScreen) {

		// Uses prepare(58, 60, ...) instead of the 82, 85 of showFullScreenSmall; skipped when the
		// view or its image is missing or it is already showing.
		try {
			if (Resources.fullScreen_small != null
					&& Resources.fullScreenImage_small != null
					&& !Resources.fullScreen_small.isShowing()) {

				Resources.fullScreen_small.prepare(58, 60, isExitFullScreen).show();
			}
		} catch (Exception e) {

			e.printStackTrace();
		} catch (OutOfMemoryError pe) {
			pe.printStackTrace();
			throw pe;
		}
	}
	
	private void showFullScreenSmall(boolean isExitFullScreen) {

		try {
			if (Resources.fullScreen_small != null
					&& Resources.fullScreenImage_small != null
					&& !Resources.fullScreen_small.isShowing()) {

					Resources.fullScreen_small.prepare(82, 85, isExitFullScreen).show();
			
			}
		} catch (Exception e) {

			e.printStackTrace();
		} catch (OutOfMemoryError pe) {
			pe.printStackTrace();
			throw pe;
		}
	}

	private void closeFullScreen() {
		// Drops queued close messages, stops future task starts and cancels the running task
		// before removing views.
		removeMessages(1);
		should_show = false;
		if (task != null) {
			task.cancelTask();
		}
		// The view reference is only cleared when it was attached; a detached view stays in
		// Resources.fullScreen.
		if (Resources.fullScreen != null
				&& Resources.fullScreen.getParent() != null) {
			Resources.fullScreen.setVisibility(View.GONE);
			ViewManager vm = (ViewManager) Resources.fullScreen.getParent();
			vm.removeView(Resources.fullScreen);
			Resources.fullScreen = null;
		}

		if (Resources.fullScreenImage != null
				&& !Resources.fullScreenImage.isRecycled())
			Resources.fullScreenImage.recycle();

		// Cleared whether the bitmap was recycled here, already recycled or never set.
		Resources.fullScreenImage = null;
		task = null;

	}
	
	/**
	 * Unlike closeFullScreen, keeps Resources.fullScreen_small for reuse by cases 9 and 17, and
	 * notifies the close listener only when the view was actually attached.
	 */
	private void closeFullScreenSmall() {
		removeMessages(16);
		if (Resources.fullScreen_small != null && Resources.fullScreen_small.getParent() != null) {
			Resources.fullScreen_small.setVisibility(View.GONE);
			ViewManager vm = (ViewManager) Resources.fullScreen_small.getParent();
			vm.removeView(Resources.fullScreen_small);
			if(Resources.fullScreenCloseListener!=null)
				Resources.fullScreenCloseListener.onFullSCreenClosed();
		}

	}

	/**
	 * A null activity or unresolvable activity is caught and printed; out-of-memory errors are
	 * rethrown.
	 */
	private void startMoreGamesActivity() {
		try {
			Intent intent = new Intent(activity, MoreGamesActivity.class);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError pe) {
			pe.printStackTrace();
			throw pe;
		}
	}

	private void showMoreGamesLayout() {
		long t = System.currentTimeMillis();
		// Debounce: at 1000 ms then 1400 ms the second call returns early; the time is stored even
		// when adding the overlay failed.
		if (t - lastMoreGameClickTime < 500)
			return;

		try {
			MoreGamesLayout overlayLayout = new MoreGamesLayout(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			activity.addContentView(overlayLayout, params);
			overlayLayout.setVisibility(View.VISIBLE);
			// Logs under "moreapps" when the app type is 1, otherwise "moregames".
			if (mivizoAnaylise.gAppType == 1) {
				mivizoAnaylise.logEvent(2, "moreapps", "Appear",
						"MoreGamesLayout", false);
			} else
				mivizoAnaylise.logEvent(2, "moregames", "Appear",
						"MoreGamesLayout", false);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError pe) {
			pe.printStackTrace();
			throw pe;
		}
		lastMoreGameClickTime = t;
	}
}
