// Stand-in for the fruitsmobile game engine's sprite base: the flag that makes sprites recommit.
package com.fruitsmobile.basket;

public class SpriteBase {
    public static boolean forceNeedRecommit = false;
}
