/*
 * Supplies two static no-op handlers for IPopupSelectText, one for text being selected and one for
 * the selection being cleared.
 */
package com.obrovex.viscomp.dialogs.popups;

/**
 * Empty default handlers for IPopupSelectText.
 */
public final class PopupTextHelper {

    public static void onTextSelected(IPopupSelectText callback) {
    }

    public static void onTextSelectionCleared(IPopupSelectText callback) {
    }

}
