/*
 * Takes a snapshot of coins and chips from Main.app each time show runs. Back always consumes the
 * key and goes to scene 0.
 */
package com.brivivio.billiards.scene;

import android.view.KeyEvent;

import com.brivivio.billiards.Main;

/**
 * The online stages, with the player's coins and chips.
 */
public class StageScene extends Layer {
    public long coins;
    public int chips;

    public void show() {
        coins = Main.app.loadCount();
        chips = Main.app.getChipCount();
    }

    @Override
    public boolean onKeyEvent(int keycode, KeyEvent event) {
        Main.app.gotoScene(0);
        return true;
    }
}
