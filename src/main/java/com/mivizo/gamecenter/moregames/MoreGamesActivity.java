/*
 * An activity whose whole content is a MoreGamesLayout, so the close button finishes it.
 */
package com.mivizo.gamecenter.moregames;

import android.app.Activity;
import android.os.Bundle;

public class MoreGamesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new MoreGamesLayout(this));
	}
}
