/*
 * Wraps one private SharedPreferences file in static getters and setters. init must run first,
 * because every accessor uses the stored handle; after dispose they fail until init runs again.
 */
package com.brivivio.billiards;

import android.content.Context;
import android.content.SharedPreferences;

import com.junerking.model.ItemManager;

/**
 * What the game keeps for the player: whether ads were bought off, and the player's name.
 */
public class GamePreferences {
    private static SharedPreferences pref;

    public static void init(Context context) {
        pref = context.getSharedPreferences("GamePreferences", Context.MODE_PRIVATE);
        // Copies the saved name ("Player" by default) into ItemManager, so a login sees it before
        // any edit.
        ItemManager.getInstance().setPlayerName(getPlayerName());
    }

    public static boolean isAdFree() {
        return pref.getBoolean("AdFree", false);
    }

    public static void setAdFree(boolean adFree) {
        pref.edit().putBoolean("AdFree", adFree).commit();
    }

    public static String getPlayerName() {
        return pref.getString("PlayerName", "Player");
    }

    public static void setPlayerName(String name) {
        pref.edit().putString("PlayerName", name).commit();
        ItemManager.getInstance().setPlayerName(name);
    }

    public static void dispose() {
        pref = null;
    }
}
