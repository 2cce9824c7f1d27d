/*
 * Callback that gets a mouse action at x, y with a direction and returns a boolean.
 */
package com.obrovex.viscomp.dialogs;

import com.obrovex.utils.finit;

public interface IMouseForDialog {
    boolean mouseResult(int x, int y, finit.EFLAG_MOUSE_FORDIALOG action, finit.EDIRECTION dir);
}
