package com.obrovex.viscomp.dialogs.settings;

import java.io.Serializable;

/**
 * State of the search in UnitSettings, kept in the dialog's bundle so that a recreated dialog
 * shows the same search.
 */
public class SettingSearchData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The text typed in the search field.
     */
    public String str = "";
    /**
     * -1 while the result list is shown; otherwise the index of the opened hit.
     */
    public int index = -1;
    /**
     * How many folders have been entered below the opened hit.
     */
    public int level = 0;
}
