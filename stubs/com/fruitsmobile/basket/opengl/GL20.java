// Stand-in for the fruitsmobile game engine's GLES 2.0 surface: only the calls the game makes.
package com.fruitsmobile.basket.opengl;

public interface GL20 {

    void glClearColor(float red, float green, float blue, float alpha);

    void glClear(int mask);
}
