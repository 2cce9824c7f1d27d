/*
 * Popup dialog callbacks; only onAction is required, and the other two default to doing nothing.
 */
package com.obrovex.viscomp.dialogs.popups;

public interface IPopupDialogAction {
    void onAction(Object tag);
    default void onNoAction(Object tag) {}
    default void onDismiss() {}
}
