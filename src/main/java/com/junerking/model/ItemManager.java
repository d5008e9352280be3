/*
 * Holds online player data in one lazily created, synchronized singleton; dispose drops it, so the
 * next getInstance starts with every field null. GamePreferences sets the name, and NetManager
 * reads the id and name for its login.
 */
package com.junerking.model;

import com.junerking.proto.PoolProto;

/** The players of online play: this one (index 1) and the opponent. */
public class ItemManager {
    private static ItemManager instance;

    public boolean is_win;

    /**
     * Volatile so that a value written on one thread is seen on another.
     */
    private volatile String unique_id;
    private volatile String player_name;
    private String oppo_user_name;

    public static synchronized ItemManager getInstance() {
        if (instance == null) {
            instance = new ItemManager();
        }
        return instance;
    }

    public static synchronized void dispose() {
        instance = null;
    }

    public void updatePlayerInfo(int index, PoolProto.CCPlayer player, long server_time) {
        // Any index other than 1 is taken as the opponent.
        if (index == 1) {
            unique_id = player.getUniqueId();
        } else {
            oppo_user_name = player.getName();
        }
    }

    /** Null until the server has given this player an id. */
    public String getUniqueId() {
        return unique_id;
    }

    public String getOppoUserName() {
        return oppo_user_name;
    }

    public String getPlayerName() {
        return player_name;
    }

    public void setPlayerName(String name) {
        player_name = name;
    }
}
