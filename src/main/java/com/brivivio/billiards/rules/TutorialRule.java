package com.brivivio.billiards.rules;

/**
 * The first lesson: one ball to pot.
 */
public class TutorialRule extends RuleImplBase {

    @Override
    public void rack(Table table) {
        placeBalls(table, 1);
    }
}
