// Stand-in for the game engine's activity: holds the engine, the scene on screen and the dialog
// layer. The host (the launcher or a test) calls the surface and frame methods in place of a
// GL thread.
package com.gdl.realmultiplayer;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.fruitsmobile.basket.GameEngine;
import com.fruitsmobile.basket.interfaces.Drawable;
import com.fruitsmobile.basket.opengl.GL10;
import com.fruitsmobile.basket.opengl.GL20;

public class BaseActivity extends Activity {
    public static int API_LEVEL = Build.VERSION.SDK_INT;

    public GameEngine engine;
    public Drawable currentDrawable;
    public DialogStage dialogStage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogStage = new DialogStage(this);
    }

    public void setCurrentDrawable(Drawable drawable) {
        currentDrawable = drawable;
    }

    /** One frame of game time; the engine shows its loading screen until that is done. */
    public void tick(long gameTime) {
        if (engine != null) {
            engine.isLoading();
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    public void onSurfaceChanged(GL20 gl, int width, int height) {
    }

    public void onDrawFrame(GL10 gl) {
    }

    public void onDrawFrame(GL20 gl) {
    }

    public void onTouchDown(int pointer) {
    }

    public Drawable getDialog(int id) {
        return null;
    }
}
