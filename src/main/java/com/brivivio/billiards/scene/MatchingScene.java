/*
 * Records whether the online match was won. Back always goes to scene 4, the scene GameScene also
 * goes to when an online match is left.
 */
package com.brivivio.billiards.scene;

import android.view.KeyEvent;

import com.brivivio.billiards.Main;

/**
 * The end of an online match: won or lost.
 */
public class MatchingScene extends Layer {
    public boolean is_win;
    private final Main main;

    public MatchingScene(Main main) {
        this.main = main;
    }

    public void show(boolean is_win) {
        this.is_win = is_win;
    }

    @Override
    public boolean onKeyEvent(int keycode, KeyEvent event) {
        main.gotoScene(4);
        return true;
    }
}
