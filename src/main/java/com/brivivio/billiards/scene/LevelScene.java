/*
 * Keeps the best score and stars for 3 stages of 30 levels in the "Score" preferences, with keys
 * like score1_4 for stage 1, level index 4. initTable loads every pair into the arrays, and
 * initLevelPanel picks one stage and works out which levels are open. saveScore writes only to
 * preferences, so the arrays show a new result only after initTable runs again.
 */
package com.brivivio.billiards.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.brivivio.billiards.Main;

/**
 * The level panel of a table (a stage): 30 levels, each with its best score and stars.
 */
public class LevelScene extends Layer {
    public final int[][] scores = new int[3][30];
    public final int[][] stars = new int[3][30];
    /** The panel's levels: their stars, and whether each is open. */
    public int[] level_stars;
    public final boolean[] level_open = new boolean[30];
    private int table;
    private final Main main;
    private final SharedPreferences pref;

    public LevelScene(Main main) {
        this.main = main;
        pref = main.getSharedPreferences("Score", Context.MODE_PRIVATE);
    }

    public int getTableIndex() {
        return table;
    }

    public void saveScore(int stage, int levelIndex, int score, int star) {
        String key = stage + "_" + levelIndex;
        SharedPreferences.Editor editor = pref.edit();
        // Takes the larger of the new and stored values, so a weaker replay never lowers a best
        // score or star count.
        editor.putInt("score" + key, Math.max(score, pref.getInt("score" + key, 0)));
        editor.putInt("star" + key, Math.max(star, pref.getInt("star" + key, 0)));
        editor.commit();
    }

    public void initTable() {
        for (int stage = 0; stage < 3; stage++) {
            for (int level = 0; level < 30; level++) {
                scores[stage][level] = pref.getInt("score" + stage + "_" + level, 0);
                stars[stage][level] = pref.getInt("star" + stage + "_" + level, 0);
            }
        }
    }

    public void initLevelPanel(int table) {
        this.table = table;
        // Shares the stage's row of stars rather than copying it; table must be 0 to 2.
        level_stars = stars[table];
        for (int level = 0; level < 30; level++) {
            // With stars {2, 0, ...}, only levels 0 and 1 are open.
            level_open[level] = level == 0 || level_stars[level - 1] > 0;
        }
    }

    @Override
    public boolean onKeyEvent(int keycode, KeyEvent event) {
        main.gotoScene(0);
        return true;
    }
}
