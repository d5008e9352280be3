package com.brivivio.billiards.scene;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivivio.billiards.Main;

/**
 * The menu, and the settings it shows. Back here is left to the system.
 */
public class MenuScene extends Layer {
    public boolean auto_rotation;
    public int difficulty;
    public boolean show_aim_out_line;
    public boolean isFirstOpen;
    /** The best timed-game score. */
    public int best_score;
    /** The menu button pressed, -1 for none. */
    public int pitchon = -1;
    private final SharedPreferences pref;

    public MenuScene(Main main) {
        pref = main.getSharedPreferences("Score", Context.MODE_PRIVATE);
    }

    public void show() {
        best_score = pref.getInt("best", 0);
    }

    public void resetPitchons() {
        pitchon = -1;
    }

    public void saveScore(int score) {
        if (score > pref.getInt("best", 0)) {
            pref.edit().putInt("best", score).commit();
        }
    }
}
