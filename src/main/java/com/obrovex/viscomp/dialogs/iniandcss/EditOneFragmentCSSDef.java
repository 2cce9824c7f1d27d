/*
 * Supplies "_def.css" as the file the shared CSS editor loads and saves.
 */
package com.obrovex.viscomp.dialogs.iniandcss;

public class EditOneFragmentCSSDef extends EditOneFragmentCSS {

    @Override
    public String getMainName() {
        return "_def.css";
    }
}
