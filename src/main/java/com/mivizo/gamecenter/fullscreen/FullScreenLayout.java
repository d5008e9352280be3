package com.mivizo.gamecenter.fullscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The large full-screen view: the game's image over the whole screen, hidden until shown.
 */
public class FullScreenLayout extends RelativeLayout {

	public FullScreenLayout(Activity activity, FullScreenGame game, Bitmap image) {
		super(activity);
		ImageView imageView = new ImageView(activity);
		imageView.setImageBitmap(image);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}
}
