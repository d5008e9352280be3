package com.brivivio.billiards.rules;

/**
 * A rule the game scene plays.
 */
public interface PoolRule {

    /**
     * Puts the balls of a fresh round on the table.
     */
    void rack(Table table);
}
