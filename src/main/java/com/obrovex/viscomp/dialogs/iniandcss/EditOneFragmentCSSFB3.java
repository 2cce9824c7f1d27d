/*
 * Supplies "_fb3.css" as the file the shared CSS editor loads and saves.
 */
package com.obrovex.viscomp.dialogs.iniandcss;

public class EditOneFragmentCSSFB3 extends EditOneFragmentCSS {
    @Override
    public String getMainName() {
        return "_fb3.css";
    }
}
