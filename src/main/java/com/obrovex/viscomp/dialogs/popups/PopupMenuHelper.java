package com.obrovex.viscomp.dialogs.popups;

/**
 * Default handler for IPopupOptionsMenu.
 */
public final class PopupMenuHelper {

    /**
     * @return always false
     */
    public static boolean onMenuItemSelected(IPopupOptionsMenu callback, int menuItemId) {
        // Both the callback and the item id are ignored.
        return false;
    }
}
