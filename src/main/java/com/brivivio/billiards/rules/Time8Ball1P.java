/*
 * Racks the cue ball and balls 1 to 15 in five full rows.
 */
package com.brivivio.billiards.rules;

public class Time8Ball1P extends RuleImplBase {

    @Override
    public void rack(Table table) {
        placeBalls(table, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
    }
}
