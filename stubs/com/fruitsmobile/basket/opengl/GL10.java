// Stand-in for the fruitsmobile game engine's GLES 1.0 surface: only the calls the game makes.
package com.fruitsmobile.basket.opengl;

public interface GL10 {

    void glClearColor(float red, float green, float blue, float alpha);

    void glClear(int mask);
}
