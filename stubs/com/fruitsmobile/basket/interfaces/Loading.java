// Stand-in for the fruitsmobile game engine's loading screen: the engine asks it for its progress.
package com.fruitsmobile.basket.interfaces;

public interface Loading extends Drawable {

    /** 0 when loading starts, 1 or more once it is done. */
    float getProgress();
}
