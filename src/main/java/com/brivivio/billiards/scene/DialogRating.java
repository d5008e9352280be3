/*
 * Inherits everything from IDialog and declares nothing further.
 */
package com.brivivio.billiards.scene;

public class DialogRating extends IDialog {
}
