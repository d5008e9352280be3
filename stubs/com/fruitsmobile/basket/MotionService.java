// Stand-in for the fruitsmobile game engine's touch service: the scales from screen to canvas.
package com.fruitsmobile.basket;

public class MotionService {
    public static float xScale = 1;
    public static float yScale = 1;
}
