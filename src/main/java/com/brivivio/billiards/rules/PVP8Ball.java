/*
 * Holds the server's deal for an online 8-ball round. initBallPos copies the balls and replaces
 * any earlier deal; rack puts them on the table and sets the round state to init_state.
 */
package com.brivivio.billiards.rules;

import com.junerking.proto.PoolProto;

import java.util.ArrayList;
import java.util.List;

/**
 * An online 8-ball match: the server deals the balls, who breaks and the round's first state.
 */
public class PVP8Ball extends VsaiRuleBase {
    public int winner;
    public int difficulty;
    public int init_state;
    public int init_camp;
    public boolean should_break;
    private final List<Table.Ball> balls = new ArrayList<>();

    public void initBallPos(List<PoolProto.CCBall> balls, boolean should_break) {
        this.should_break = should_break;
        this.balls.clear();
        for (PoolProto.CCBall ball : balls) {
            this.balls.add(new Table.Ball(ball.getId(), ball.getX(), ball.getY()));
        }
    }

    @Override
    public void rack(Table table) {
        // Unlike placeBalls, this adds no cue ball, so only balls the server sent appear.
        table.balls.addAll(balls);
        table.roundstate.state = init_state;
    }
}
