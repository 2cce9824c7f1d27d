/*
 * Options menu callbacks: a selection with its check state, plus per-id queries for enabled,
 * checked and hide-when-disabled.
 */
package com.obrovex.viscomp.dialogs.popups;

public interface IPopupOptionsMenu {
    void onOptionsMenuItemSelected(int id, boolean checked);
    boolean isOptionsMenuEnabledItem(int id);    
    boolean isOptionsMenuCheckedItem(int id);    
    boolean isOptionsHideDisabledItem(int id);    
}
