/*
 * A full-size WebView showing the more-games page, with a close button pinned top right. Links
 * with the market scheme go to an outside activity and are logged with the package id from their
 * query; all other links load inside the WebView. Closing finishes a MoreGamesActivity host, or
 * else removes this layout from its parent.
 */
package com.mivizo.gamecenter.moregames;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mivizo.gamecenter.mivizoAnaylise;

/**
 * The publisher's more-games page from the feature server, with a close control.
 */
public class MoreGamesLayout extends RelativeLayout {

	public static final String MORE_GAMES_URL = "https://fullscreen.example/feature_server/moreGames/index.php";

	public MoreGamesLayout(final Activity activity) {
		super(activity);
		WebView web = new WebView(activity);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the url itself.
				if (!url.startsWith("market://"))
					return false;
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					// The id query parameter names the game's package; getQueryParameter gives
					// null when it is absent.
					mivizoAnaylise.logEvent(2, Uri.parse(url).getQueryParameter("id"), "Clicks", "MoreGamesLayout", false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// True even when starting the activity failed, so a market link never loads inside
				// the WebView.
				return true;
			}
		});
		addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		web.loadUrl(MORE_GAMES_URL);

		ImageButton close = new ImageButton(activity);
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity instanceof MoreGamesActivity)
					activity.finish();
				else if (getParent() != null)
					((ViewGroup) getParent()).removeView(MoreGamesLayout.this);
			}
		});
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_RIGHT);
		// Added after the WebView, so it draws on top of it.
		addView(close, params);
	}
}
