/*
 * Stands in for its parent's CSS handling so that a scan pass can run without parsing or applying
 * any styles. init stores the format and code page in inherited fields and adds one placeholder
 * set. After that, every parse entry point returns false, every margin, padding and selector hook
 * does nothing, and fixWorkSet returns -1. parse hands back the inherited holder's css_value after
 * calling clear on it, without reading the bytes.
 */
package com.obrovex.engbook.allstyles;

import com.obrovex.engbook.level1.AlRandomAccessFile;
import com.obrovex.engbook.level2.AlFormat;
import com.obrovex.engbook.util.AlStyleStack;

public class AlCSSForScan extends AlCSSHtml {
    public AlCSSForScan() {
        super();
    }

    /**
     * htmlSet and defPart are accepted but not used.
     */
    public void init(AlFormat parent, int cp, CSSHTML_SET htmlSet, int defPart) {
        format = parent;
        cp4f = cp;

        // The placeholder set is added to allSets, while lastUsedSet is set to -1 so no set is
        // marked as in use.
        AlSetCSS set = new AlSetCSS(this);
        set.name = "::skiped";
        allSets.add(set);
        lastUsedSet = -1;

        supportLevel = 0L;
        enable = true;
    }

    @Override
    protected AlOneCSSPair parse(int state, byte[] temp, int respos, int maxpos, int classNum, String fileName, int start) {
        b.clear();

        return b.css_value;
    }

    @Override
    public void debugStyles(AlRandomAccessFile outS) {
    }
    @Override
    public boolean parseFile(String flid, String flid2, int code, int p0) {
        return false;
    }
    @Override
    public boolean parseTemp(byte[] buffer, int len, AlStyleStack style) {
        return false;
    }

    @Override
    public void disableWorkSet() {
    }

    @Override
    public boolean parseTemp(StringBuilder buffer, AlStyleStack style) {
        return false;
    }

    @Override
    public boolean parseBuffer(byte[] buffer, int len, int code, String flid2) {
        return false;
    }

    @Override
    public boolean parseBuffer(StringBuilder buffer, String flid2) {
        return false;
    }

    @Override
    public void prepareMargins(AlCSSControl control) {
    }

    @Override
    public void setMarginTToInternal(AlOneCSSNumberValue val) {
    }

    @Override
    public void setMarginBToInternal(AlOneCSSNumberValue val) {
    }

    @Override
    public void setMarginLToInternal(AlOneCSSNumberValue val) {
    }

    @Override
    public void setMarginRToInternal(AlOneCSSNumberValue val) {
    }

    @Override
    public void setMarginIToInternal(AlOneCSSNumberValue val) {

    }

    @Override
    protected void setPaddingTToInternal(AlOneCSSNumberValue val) {
    }

    @Override
    protected void setPaddingBToInternal(AlOneCSSNumberValue val) {
    }

    @Override
    protected void setPaddingLToInternal(AlOneCSSNumberValue val) {
    }

    @Override
    protected void setPaddingRToInternal(AlOneCSSNumberValue val) {
    }

    @Override
    public int fixWorkSet() {
        return -1;
    }

    @Override
    public void enableWorkSet(int workSetNum) {
    }

    @Override
    protected void addAllUsing2WorkSet(int workSetNum) {
    }
    @Override
    protected void applySelector(int setNum, AlCSSControl control) {
    }

    @Override
    protected void applyOneSelector(int setNum, String selectorName, AlCSSControl control) {
    }
    @Override
    public void applyODTSelector(String style_name, AlOneCSSPair odd_style) {
    }
}
