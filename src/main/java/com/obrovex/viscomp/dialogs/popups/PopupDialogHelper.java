/*
 * Supplies two static no-op handlers for IPopupDialogAction, one of which also takes a data
 * parameter.
 */
package com.obrovex.viscomp.dialogs.popups;

/**
 * Empty default handlers for IPopupDialogAction.
 */
public final class PopupDialogHelper {

    public static void onDialogAction(IPopupDialogAction callback) {
    }

    public static void onDialogActionWithData(IPopupDialogAction callback, Object parameter) {
    }
}
