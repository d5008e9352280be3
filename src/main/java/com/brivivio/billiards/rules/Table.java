package com.brivivio.billiards.rules;

import java.util.ArrayList;
import java.util.List;

/**
 * The pool table of one round: which table it is (-1 the default one), the round's state and
 * scores, and the balls on it (0 is the cue ball).
 */
public class Table {

    public static class RoundState {
        public int state;
        public int[] playerScore = new int[2];
    }

    public static class Ball {
        public final int id;
        public final float x, y;

        public Ball(int id, float x, float y) {
            this.id = id;
            this.x = x;
            this.y = y;
        }
    }

    public final int index;
    public final RoundState roundstate = new RoundState();
    public final List<Ball> balls = new ArrayList<>();

    public Table(int index) {
        this.index = index;
    }
}
