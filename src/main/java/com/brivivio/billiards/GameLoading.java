package com.brivivio.billiards;

import com.brivivio.billiards.scene.Layer;
import com.fruitsmobile.basket.interfaces.Loading;

/**
 * The engine's loading screen. Loading starts when the engine first asks for the progress, which
 * is then the game's loading fraction.
 */
public class GameLoading extends Layer implements Loading {

    @Override
    public float getProgress() {
        if (Main.app.timeStart < 0) {
            Main.app.timeStart = System.currentTimeMillis();
        }
        return Main.app.GetLoadingFraction();
    }
}
