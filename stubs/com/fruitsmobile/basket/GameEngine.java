// Stand-in for the fruitsmobile game engine: a landscape full-screen window and its loading screen.
// It renders nothing; the host (the launcher or a test) drives the activity's frames.
package com.fruitsmobile.basket;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Window;
import android.view.WindowManager;

import com.fruitsmobile.basket.interfaces.Loading;

public class GameEngine {
    private Loading loading;

    public static GameEngine createLandscapeFullScreen(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return new GameEngine();
    }

    public void setLoading(Loading loading) {
        this.loading = loading;
    }

    /** True while the loading screen is shown: until its progress reaches 1. */
    public boolean isLoading() {
        if (loading != null && loading.getProgress() >= 1) {
            loading = null;
        }
        return loading != null;
    }
}
