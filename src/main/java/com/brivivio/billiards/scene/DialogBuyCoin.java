/*
 * Adds nothing to IDialog and keeps the base id and layer behaviour.
 */
package com.brivivio.billiards.scene;

public class DialogBuyCoin extends IDialog {
}
