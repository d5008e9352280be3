/*
 * An ImageView for the featured game. DFeatureGameMutiCountryTask fills it through setGame, a
 * click opens the game's market page with a referrer naming this app, and clicks and appearances
 * are logged through mivizoAnaylise. Until setGame has run, clicks and appear logging do nothing.
 */
package com.mivizo.gamecenter.featuregames;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivizo.gamecenter.mivizoAnaylise;
import com.mivizo.gamecenter.fullscreen.FullScreenGame;

/**
 * The featured game's image; a click opens its market page.
 */
public class FeatureView extends ImageView implements View.OnClickListener {

	private FullScreenGame game = null;

	public FeatureView(Context context) {
		super(context);
		setAdjustViewBounds(true);
		setOnClickListener(this);
	}

	void setGame(FullScreenGame game, Bitmap image) {
		this.game = game;
		setImageBitmap(image);
	}

	public void logAppearEvent() {
		if (game != null)
			mivizoAnaylise.logEvent(2, game.packageName, "Appear", "FeatureView_" + game.packageName, false);
	}

	public void forceRefreshNewGame() {
		// Runs on the thread pool, not the default serial executor, so it does not wait behind
		// other AsyncTasks; passing this view skips building the overlay.
		new DFeatureGameMutiCountryTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		if (game == null)
			return;
		try {
			// The referrer, added with '&', marks the click as coming from this view and from this
			// app's package.
			Uri uri = Uri.parse(game.getMarketURI() + "&referrer=utm_source%3DFV_" + mivizoAnaylise.getPackageName());
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
			Toast.makeText(getContext(), "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
		}
		// The click is logged even when opening the market failed.
		mivizoAnaylise.logEvent(2, game.packageName, "Clicks", "FeatureView_" + game.packageName, false);
	}
}
