/*
 * Picks a featured game through LoadNetworkElsePreference on a background thread, gets its image
 * from ImageCache or by download, and hands both to a FeatureView on the UI thread. The image
 * field is written in doInBackground and read in onPostExecute, which AsyncTask runs in that
 * order. Started with no view, the task builds the overlay once and keeps it in
 * Resources.featureView for later runs; started from a FeatureView, it only refreshes that view.
 */
package com.mivizo.gamecenter.featuregames;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mivizo.gamecenter.Platform;
import com.mivizo.gamecenter.cache.ImageCache;
import com.mivizo.gamecenter.fullscreen.FullScreenGame;
import com.mivizo.gamecenter.fullscreen.Resources;
import com.mivizo.gamecenter.fullscreen.strategy.LoadNetworkElsePreference;
import com.mivizo.gamecenter.net.DHttpClient;

import org.apache.http.NameValuePair;

/**
 * Fetches the featured game for this device (its locale goes with the request) and shows it in
 * Resources.featureView, which it builds over the activity the first time.
 */
public class DFeatureGameMutiCountryTask extends AsyncTask<NameValuePair, Integer, FullScreenGame> {

	/**
	 * Captured when the task is created; onPostExecute compares it with the current activity, so a
	 * result for an activity that has since been replaced is dropped.
	 */
	private final Activity activity = Platform.getActivity();
	private Bitmap image = null;
	private FeatureView view = null;

	public DFeatureGameMutiCountryTask() {
	}

	/** Refreshes the given view only. */
	DFeatureGameMutiCountryTask(FeatureView view) {
		this.view = view;
	}

	@Override
	protected FullScreenGame doInBackground(NameValuePair... params) {
		if (activity == null)
			return null;
		FullScreenGame game = new LoadNetworkElsePreference(activity).getFSGame();
		// A game without an image url yields null, so nothing is shown.
		if (game == null || game.imageURI == null)
			return null;
		ImageCache cache = ImageCache.getInstance(activity);
		if (cache.isExist(game.imageURI)) {
			image = cache.get(game.imageURI);
		} else {
			byte[] data = DHttpClient.downloadImage(game.imageURI);
			if (data != null) {
				cache.put(game.imageURI, data);
				image = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		// No image, from a failed download or an undecodable file, means no game, so a game is
		// never shown with an empty picture.
		return image == null ? null : game;
	}

	@Override
	protected void onPostExecute(FullScreenGame game) {
		if (game == null || activity != Platform.getActivity())
			return;
		// The lookup below depends on this nesting: the root's first child is the frame, and the
		// frame's first child is the FeatureView.
		if (view == null && Resources.featureView == null) {
			RelativeLayout root = new RelativeLayout(activity);
			RelativeLayout frame = new RelativeLayout(activity);
			frame.addView(new FeatureView(activity));
			root.addView(frame);
			// Platform.fvShouldShow sets only the overlay's visibility at creation; later runs do
			// not change it.
			root.setVisibility(Platform.fvShouldShow ? View.VISIBLE : View.GONE);
			activity.addContentView(root, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			Resources.featureView = root;
		}
		if (view == null) {
			View frame = ((ViewGroup) Resources.featureView).getChildAt(0);
			view = (FeatureView) ((ViewGroup) frame).getChildAt(0);
		}
		view.setGame(game, image);
	}
}
