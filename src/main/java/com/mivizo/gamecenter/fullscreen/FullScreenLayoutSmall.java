/*
 * Builds a centred, animated promotional overlay from a FullScreenGame and its bitmap, places it
 * over the activity's content, and turns touches into close or store-launch actions. The
 * constructor fixes the screen metrics and keeps the view hidden. prepare must run next: it
 * inflates the "dm_fullscreen_small" layout, sizes the image and mask boxes, and computes the
 * close and download hit rectangles. show then attaches the view on the UI thread. The touch and
 * key handlers read those rectangles and the exit flag, and report outcomes as messages on
 * Platform's handler and as analytics events.
 */
package com.mivizo.gamecenter.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivizo.gamecenter.Platform;
import com.mivizo.gamecenter.cache.PreferencesCache;
import com.mivizo.gamecenter.mivizoAnaylise;

public class FullScreenLayoutSmall extends RelativeLayout {

	private Bitmap image = null;
	private FullScreenGame game;
	private Activity activity;
	private DisplayMetrics metrics;
	/**
	 * Both rectangles are in screen pixels and are set only by prepare; the touch handler
	 * dereferences them, so prepare has to run before touches arrive.
	 */
	private Rect closeRect;
	private Rect downloadRect;
	/**
	 * A click is saved under "hasclicked", which GetFSGameStrategy.getGameJsonStringFromNet later
	 * sends to the server as clicked=1.
	 */
	private boolean hasClicked = false;
	/**
	 * This flag selects the touch branch, release-driven or press-driven, and hides the mask
	 * image.
	 */
	private boolean isExitFullScreen = false;

	public FullScreenLayoutSmall(Activity activity, FullScreenGame game,
			Bitmap image) {
		super(activity);
		this.activity = activity;
		this.game = game;
		this.image = image;
		// Platform's cached metrics are reused when present; otherwise the default display is
		// queried once.
		if (Platform.getMetrics() == null) {
			this.metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(this.metrics);
		} else {
			this.metrics = Platform.getMetrics();
		}
		// Taking focus lets the Back key reach onKeyDown and onKeyUp here.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		// The view stays GONE until show, so isShowing reports false until then.
		this.setVisibility(View.GONE);
	}

	/**
	 * scalePercent and maskPercent are percentages of the screen size. The method returns this so
	 * a call to show can be chained. Any Exception is logged and swallowed; an OutOfMemoryError is
	 * logged and rethrown.
	 */
	public FullScreenLayoutSmall prepare(int scalePercent, int maskPercent,
			boolean isExitFullScreen) {
		View inflatedView=null;
		this.isExitFullScreen = isExitFullScreen;
		try {
			// Clearing first means calling prepare again replaces the inflated layout instead of
			// stacking a second copy.
			removeAllViews();
			String packagename = activity.getPackageName();
			LayoutInflater li = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout and its ids are looked up by name in the host application's package at
			// run time, so they must exist there.
			View view = li.inflate(
					activity.getResources().getIdentifier(
							"dm_fullscreen_small", "layout", packagename), null);
			inflatedView=view;
			if (this.isExitFullScreen) {
				ImageView maskLayout = view.findViewById(activity
						.getResources().getIdentifier("dm_fullscreen_mask",
								"id", packagename));
				maskLayout.setVisibility(View.GONE);
			}
			RelativeLayout mainLayout = view
					.findViewById(activity.getResources().getIdentifier(
							"dm_fullscreen_relativelayout", "id", packagename));
			BitmapDrawable imageDrawable = new BitmapDrawable(image);
			ImageView imageView=view.findViewById(activity.getResources()
					.getIdentifier("dm_fullscreen_image", "id",
							packagename));
			imageView.setBackgroundDrawable(imageDrawable);
			RelativeLayout imageLayout = view
					.findViewById(activity.getResources().getIdentifier(
							"dm_fullscreen_imagelayout", "id", packagename));
			int width = 0;
			int height = 0;
			float imageWidth = image.getWidth();
			float imageHeight = image.getHeight();
			// These are the image-to-screen size ratios per axis; their quotient keeps the image's
			// aspect ratio in the sized box.
			float scaleX = imageWidth / metrics.widthPixels;
			float scaleY = imageHeight / metrics.heightPixels;
			// A zero-width or zero-height image gives a ratio of 0, so the box falls back to the
			// screen's own proportions.
			if (scaleX == 0 || scaleY == 0) {
				width = metrics.widthPixels * scalePercent / 100;
				height = metrics.heightPixels * scalePercent / 100;
			} else {
				// Take a 1280x720 screen, an 800x480 image and scalePercent 80. scaleX is 0.625
				// and scaleY is about 0.667. Width is 1280*80/100 = 1024 (integer), times 0.625 =
				// 640, divided by 0.667 = 960. Height is 576, which keeps the image's 5:3 shape.
				if (isLanscape()) {
					width = (int) (metrics.widthPixels * scalePercent / 100
							* scaleX / scaleY);
					height = metrics.heightPixels * scalePercent / 100;
				} else {
					width = metrics.widthPixels * scalePercent / 100;
					height = (int) (metrics.heightPixels * scalePercent / 100
							* scaleY / scaleX);
				}
			}

			RelativeLayout.LayoutParams fillImageLayout = new RelativeLayout.LayoutParams(
					width, height);
			fillImageLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageLayout.setLayoutParams(fillImageLayout);

			// This centres the box on the screen: the example gives startX (1280-960)/2 = 160 and
			// startY (720-576)/2 = 72.
			int startX = (metrics.widthPixels - width) / 2;
			int startY = (metrics.heightPixels - height) / 2;
			// In landscape, the close area is the right tenth of the width and the top fifth of
			// the height; the example gives (1024,72)-(1120,187). Portrait uses the right fifth
			// and the top tenth. downloadRect covers the whole box, close corner included, and
			// onTouchEvent tests close first, so the corner closes.
			if (isLanscape()) {
				closeRect = new Rect(startX + width * 9 / 10, startY, startX
						+ width, startY + height / 5);
				downloadRect = new Rect(startX, startY, startX + width, startY
						+ height);
			} else {
				closeRect = new Rect(startX + width * 4 / 5, startY, startX
						+ width, startY + height / 10);
				downloadRect = new Rect(startX, startY, startX + width, startY
						+ height);
			}

			RelativeLayout frameLayout = view
					.findViewById(activity.getResources().getIdentifier(
							"dm_fullscreen_framelayout", "id", packagename));
			// The mask box follows the same aspect rule with maskPercent, reusing width and height
			// after the hit rectangles have been fixed.
			if (scaleX == 0 || scaleY == 0) {
				width = metrics.widthPixels * maskPercent / 100;
				height = metrics.heightPixels * maskPercent / 100;
			} else {
				if (isLanscape()) {
					width = (int) (metrics.widthPixels * maskPercent / 100
							* scaleX / scaleY);
					height = metrics.heightPixels * maskPercent / 100;
				} else {
					width = metrics.widthPixels * maskPercent / 100;
					height = (int) (metrics.heightPixels * maskPercent / 100
							* scaleY / scaleX);
				}
			}

			RelativeLayout.LayoutParams fillFrameLayout = new RelativeLayout.LayoutParams(
					width, height);
			fillFrameLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			frameLayout.setLayoutParams(fillFrameLayout);

			// The layout fades in from transparent while growing from 10% to full size around the
			// parent's centre, over 500 ms.
			AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
			ScaleAnimation scaleAnim = new ScaleAnimation(0.1f, 1.0f, 0.1f,
					1.0f, Animation.RELATIVE_TO_PARENT, 0.5f,
					Animation.RELATIVE_TO_PARENT, 0.5f);
			AnimationSet animSet = new AnimationSet(true);
			animSet.addAnimation(alphaAnim);
			animSet.addAnimation(scaleAnim);
			animSet.setDuration(500);
			mainLayout.startAnimation(animSet);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("FullScreenSmall",
					"Exception status: dm_fullscreen_small view="
							+ inflatedView);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.e("FullScreenSmall",
					"OutOfMemoryError status: dm_fullscreen_small view="
							+ inflatedView);
			throw e;
		}
		this.addView(inflatedView);
		return this;
	}

	/**
	 * Without an activity, nothing happens. Adding the content view has to happen on the UI
	 * thread; the overlay is sized to the full screen metrics and centred. Each call adds the view
	 * and logs an "Appear" event.
	 */
	public void show() {
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						metrics.widthPixels, metrics.heightPixels,
						Gravity.CENTER);
				activity.addContentView(FullScreenLayoutSmall.this, params);
				mivizoAnaylise.logEvent(2, game.packageName, "Appear",
						"FullScreen_Small_" + game.packageName, false);
			}

		});
	}

	public boolean isShowing() {
		return this.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In normal mode, actions fire on release. Every other action is consumed so gestures
		// don't reach the content underneath. A release outside both rectangles falls through and
		// returns false.
		if (!isExitFullScreen) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (inRect(event, closeRect)) {
					// Message 16 goes out only when Platform reports an activity, although the
					// handler is obtained for this view's own activity.
					if (Platform.getActivity() != null)
						Platform.getHandler(activity).sendEmptyMessage(16);
					return true;
				} else if (inRect(event, downloadRect)) {
					// The click flag is saved before the store launch, so it is kept even if the
					// launch fails.
					hasClicked = true;
					PreferencesCache.getInstance(activity).putBoolean(
							"hasclicked", hasClicked);
					try {
						if (Resources.fullScreenClisckListener != null)
							Resources.fullScreenClisckListener
									.onFullScreenClicked();

                        // The target is getMarketURI's value plus a referrer parameter; %3D is an
                        // encoded '=' and joins utm_source to "FS_" and the value of
                        // mivizoAnaylise.getPackageName().
                        Uri uri = Uri.parse( game.getMarketURI()+ "&referrer=utm_source%3DFS_" +mivizoAnaylise.getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
						Platform.getHandler(activity).sendEmptyMessage(16);
					} catch (Exception e) {
						Toast.makeText(activity, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					mivizoAnaylise.logEvent(2, game.packageName, "Clicks",
							"FullScreen_Small_" + game.packageName, false);
					Platform.getHandler(activity).sendEmptyMessage(1);
					return true;
				}
			} else {
				// Every event other than the release is consumed
				return true;
			}
		} else {
			// In exit mode, actions fire on the initial press. Other actions return false, and the
			// close message is sent without checking Platform's activity.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (inRect(event, closeRect)) {
					Platform.getHandler(activity).sendEmptyMessage(16);
					return true;
				} else if (inRect(event, downloadRect)) {
					hasClicked = true;
					PreferencesCache.getInstance(activity).putBoolean(
							"hasclicked", hasClicked);
					try {
						if (Resources.fullScreenClisckListener != null)
							Resources.fullScreenClisckListener
									.onFullScreenClicked();

						Uri uri = Uri.parse(game.getMarketURI()+ "&referrer=utm_source%3DFS_" +mivizoAnaylise.getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
						Platform.getHandler(activity).sendEmptyMessage(16);
					} catch (Exception e) {
						Toast.makeText(activity, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					mivizoAnaylise.logEvent(2, game.packageName, "Clicks",
							"FullScreen_Small_" + game.packageName, false);
					Platform.getHandler(activity).sendEmptyMessage(1);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keycode, KeyEvent event) {
		// Back sends message 16 only when Platform has an activity; otherwise the default handling
		// applies.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			if (Platform.getActivity() != null) {
				Platform.getHandler(activity).sendEmptyMessage(16);
				return true;
			}
		}
		return super.onKeyUp(keycode, event);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// The Back press is consumed here, so the default handling never sees it and only the
		// release in onKeyUp acts.
		if (keycode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keycode, event);
	}

	private boolean isLanscape() {
		// A square screen counts as portrait.
		return metrics.widthPixels > metrics.heightPixels;
	}

	private boolean inRect(MotionEvent event, Rect rect) {
		// The comparisons are strict, so touches exactly on an edge miss the rectangle.
		return event.getX() > rect.left && event.getX() < rect.right
				&& event.getY() > rect.top && event.getY() < rect.bottom;
	}
}
