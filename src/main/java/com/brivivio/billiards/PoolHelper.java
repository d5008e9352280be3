package com.brivivio.billiards;

import com.brivivio.billiards.rules.RuleImplBase;
import com.brivivio.billiards.rules.VsaiRuleBase;

public class PoolHelper {

    /**
     * Clears the game's statics, which would outlive the activity.
     */
    public static void onDestory() {
        Main.app = null;
        RuleImplBase.isPractice = false;
        VsaiRuleBase.not_ai_player_count = 1;
    }
}
