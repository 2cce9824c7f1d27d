/*
 * Supplies "_html.css" as the file the shared CSS editor loads and saves.
 */
package com.obrovex.viscomp.dialogs.iniandcss;

public class EditOneFragmentCSSHTML extends EditOneFragmentCSS {

    @Override
    public String getMainName() {
        return "_html.css";
    }
}
