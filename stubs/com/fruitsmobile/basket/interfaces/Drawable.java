// Stand-in for the fruitsmobile game engine's drawable: what the game calls on a scene or dialog.
package com.fruitsmobile.basket.interfaces;

import android.view.KeyEvent;

public interface Drawable {

    void onTouchDown(int pointer);

    boolean onKeyEvent(int keycode, KeyEvent event);

    void setSize(float width, float height);
}
