/*
 * Edits pattern.utf8 with the CSS editor, but with both flags false. UnitSrc's tag array is loaded
 * on construction and cleared before each save.
 */
package com.obrovex.viscomp.dialogs.iniandcss;

import com.obrovex.viscomp.dialogs.UnitSrc;

public class EditOneFragmentPattern extends EditOneFragmentCSS {
    public EditOneFragmentPattern() {
        UnitSrc.loadTagArray();

        needRestart = false;
        needReload = false;
    }

    @Override
    public String getMainName() {
        return "pattern.utf8";
    }

    @Override
    EDIT_SETTINGS_RESULT save() {
        UnitSrc.clearTagArray();
        return super.save();
    }
}
