/*
 * An IDialog that keeps the DialogStage passed to its constructor.
 */
package com.brivivio.billiards.scene;

import com.gdl.realmultiplayer.DialogStage;

public class DialogShop extends IDialog {
    private final DialogStage stage;

    public DialogShop(DialogStage stage) {
        this.stage = stage;
    }
}
