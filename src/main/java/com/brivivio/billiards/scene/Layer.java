package com.brivivio.billiards.scene;

import android.view.KeyEvent;

import com.fruitsmobile.basket.interfaces.Drawable;

/**
 * A drawable over the whole virtual canvas: it keeps the size it is given. The engine draws no
 * buttons, so a touch does nothing, and a key is left to the layer below.
 */
public abstract class Layer implements Drawable {
    public float width, height;

    @Override
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onTouchDown(int pointer) {
    }

    @Override
    public boolean onKeyEvent(int keycode, KeyEvent event) {
        return false;
    }
}
