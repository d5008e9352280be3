/*
 * Declares no members of its own; IDialog and Layer supply everything.
 */
package com.brivivio.billiards.scene;

public class DialogProfile extends IDialog {
}
