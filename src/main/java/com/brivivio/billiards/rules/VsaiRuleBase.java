package com.brivivio.billiards.rules;

/**
 * A game against the computer: every player but the human ones is played by it.
 */
public abstract class VsaiRuleBase extends RuleImplBase {
    public static int not_ai_player_count = 1;
}
