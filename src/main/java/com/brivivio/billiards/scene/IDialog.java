package com.brivivio.billiards.scene;

/**
 * A dialog the dialog stage shows over the scene by its id; back closes it.
 */
public abstract class IDialog extends Layer {
    public int id;

    public void setDialogId(int id) {
        this.id = id;
    }
}
