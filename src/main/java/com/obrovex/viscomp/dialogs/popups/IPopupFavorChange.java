/*
 * Single-method callback that carries out a favorites change.
 */
package com.obrovex.viscomp.dialogs.popups;

public interface IPopupFavorChange {
    void doFavorChangeAction();
}
