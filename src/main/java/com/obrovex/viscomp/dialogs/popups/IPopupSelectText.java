/*
 * Action codes for selected text, paired as short and long variants, plus callbacks for a chosen
 * action, for no action and for dismissal.
 */
package com.obrovex.viscomp.dialogs.popups;

public interface IPopupSelectText {
    /**
     * Has the same value, 0, as TEXT_COPY_SHORT.
     */
    int TEXT_NONE = 0;
    int TEXT_COPY_SHORT = 0;
    int TEXT_COPY_LONG = 1;
    int TEXT_DICT_SHORT = 2;
    int TEXT_DICT_LONG  = 3;
    int TEXT_BMK_SHORT = 4;
    int TEXT_BMK_LONG  = 5;
    int TEXT_SHARE_SHORT = 6;
    int TEXT_SHARE_LONG  = 7;
    int TEXT_SHARELAST_SHORT = 8;
    int TEXT_SHARELAST_LONG  = 9;

    void onAction(int action);
    void onNoAction();
    void onDismiss();
}
