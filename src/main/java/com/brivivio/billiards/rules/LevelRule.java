package com.brivivio.billiards.rules;

/**
 * An arcade level: its balls come from the level's data, the numbers of the balls.
 */
public class LevelRule extends RuleImplBase {
    private int[] ids;

    /**
     * False, keeping the level before, when the data is missing or not a list of balls 1 to 15.
     */
    public boolean init(int stage, int level, String data) {
        if (data == null || data.trim().isEmpty()) {
            return false;
        }
        String[] parts = data.trim().split("\\s+");
        int[] balls = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                balls[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                return false;
            }
            if (balls[i] < 1 || balls[i] > 15) {
                return false;
            }
        }
        ids = balls;
        return true;
    }

    public int getBallCount() {
        return ids.length;
    }

    @Override
    public void rack(Table table) {
        placeBalls(table, ids);
    }
}
