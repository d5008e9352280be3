package com.brivivio.billiards;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The arcade levels, shipped in assets: levels/stageN.txt holds stage N, one line a level from
 * level 1, listing the numbers of the level's balls.
 */
public class LevelManager {
    private static LevelManager instance;

    public static LevelManager getInstance() {
        if (instance == null) {
            instance = new LevelManager();
        }
        return instance;
    }

    /**
     * The level's line, or null when the stage or the level has none.
     */
    public String loadData(Context context, int level, int stage) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("levels/stage" + stage + ".txt")))) {
            String line = null;
            for (int i = 0; i < level; i++) {
                line = reader.readLine();
            }
            return line;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
