/*
 * Supplies "_fb2.css" as the file the shared CSS editor loads and saves.
 */
package com.obrovex.viscomp.dialogs.iniandcss;

public class EditOneFragmentCSSFB2 extends EditOneFragmentCSS {
    @Override
    public String getMainName() {
        return "_fb2.css";
    }
}
