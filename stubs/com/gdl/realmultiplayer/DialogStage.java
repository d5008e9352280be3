// Stand-in for the game engine's dialog layer: shows one dialog at a time over the scene, asking
// the activity for it by id; a shown dialog takes touches and keys first, and back closes it.
package com.gdl.realmultiplayer;

import android.view.KeyEvent;

import com.fruitsmobile.basket.interfaces.Drawable;

public class DialogStage {
    private final BaseActivity activity;
    private Drawable dialog;
    private float width, height;

    public DialogStage(BaseActivity activity) {
        this.activity = activity;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        if (dialog != null) {
            dialog.setSize(width, height);
        }
    }

    public void showDialog(int id) {
        Drawable d = activity.getDialog(id);
        if (d != null) {
            d.setSize(width, height);
            dialog = d;
        }
    }

    public void dismiss() {
        dialog = null;
    }

    public Drawable getDialog() {
        return dialog;
    }

    public boolean onTouchDown(int pointer) {
        if (dialog == null) {
            return false;
        }
        dialog.onTouchDown(pointer);
        return true;
    }

    public boolean onKeyEvent(int keycode, KeyEvent event) {
        if (dialog == null) {
            return false;
        }
        if (!dialog.onKeyEvent(keycode, event) && keycode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return true;
    }
}
