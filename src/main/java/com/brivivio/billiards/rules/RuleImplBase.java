package com.brivivio.billiards.rules;

public abstract class RuleImplBase implements PoolRule {
    public static boolean isPractice = false;

    /**
     * What hears a rule's events: the game scene.
     */
    public interface EventListener {
    }

    protected EventListener listener;

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * The cue ball on the head spot, then the balls in a triangle from the foot spot, on a table
     * 2 by 1 with the balls 1/40 across.
     */
    protected static void placeBalls(Table table, int... ids) {
        table.balls.add(new Table.Ball(0, 0.5f, 0.5f));
        int row = 0, col = 0;
        for (int id : ids) {
            table.balls.add(new Table.Ball(id, 1.5f + row * 0.0217f, 0.5f + (col - row / 2f) * 0.025f));
            if (++col > row) {
                row++;
                col = 0;
            }
        }
    }
}
