/*
 * Supplies "_epub.css" as the file the shared CSS editor loads and saves.
 */
package com.obrovex.viscomp.dialogs.iniandcss;

public class EditOneFragmentCSSEPUB extends EditOneFragmentCSS {

    @Override
    public String getMainName() {
        return "_epub.css";
    }
}
