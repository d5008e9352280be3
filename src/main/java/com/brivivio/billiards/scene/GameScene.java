package com.brivivio.billiards.scene;

import android.view.KeyEvent;

import com.brivivio.billiards.Main;
import com.brivivio.billiards.rules.PVP8Ball;
import com.brivivio.billiards.rules.PoolRule;
import com.brivivio.billiards.rules.RuleImplBase;
import com.brivivio.billiards.rules.Table;

/**
 * A round of a rule on a table. Back pauses it; back again leaves it: an arcade level for the
 * level panel, a match for the stages, any other game for the menu.
 */
public class GameScene extends Layer implements RuleImplBase.EventListener {
    public PoolRule rule;
    public Table table = new Table(-1);
    public boolean show_aim_out_line;
    public boolean paused;
    private final Main main;

    public GameScene(Main main) {
        this.main = main;
    }

    public void setRule(PoolRule rule) {
        this.rule = rule;
    }

    public void setTables(int index) {
        table = new Table(index);
    }

    public void start() {
        table = new Table(table.index);
        rule.rack(table);
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    @Override
    public boolean onKeyEvent(int keycode, KeyEvent event) {
        if (!paused) {
            pause();
            return true;
        }
        main.flurryLogEvent(Main.EVENT_LEAVE_IN_GAME);
        if (rule == main.level_rule) {
            main.backToLevelLayer();
        } else if (rule instanceof PVP8Ball) {
            main.gotoScene(4);
        } else {
            main.gotoScene(0);
        }
        return true;
    }
}
