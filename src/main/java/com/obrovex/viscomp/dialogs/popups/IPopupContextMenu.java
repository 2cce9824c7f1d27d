/*
 * Lets a context menu report a picked item and query enabled items by tag and id.
 */
package com.obrovex.viscomp.dialogs.popups;

public interface IPopupContextMenu {
    void onContextMenuItemSelected(Object tag, int id);
    boolean isContextMenuEnabledItem(Object tag, int id);    
}
