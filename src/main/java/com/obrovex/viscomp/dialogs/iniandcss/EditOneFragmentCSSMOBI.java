/*
 * Supplies "_mobi.css" as the file the shared CSS editor loads and saves.
 */
package com.obrovex.viscomp.dialogs.iniandcss;

public class EditOneFragmentCSSMOBI extends EditOneFragmentCSS {
    @Override
    public String getMainName() {
        return "_mobi.css";
    }
}
