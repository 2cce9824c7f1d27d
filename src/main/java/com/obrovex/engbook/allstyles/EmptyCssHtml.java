package com.obrovex.engbook.allstyles;

import com.obrovex.engbook.level1.AlRandomAccessFile;
import com.obrovex.engbook.util.StateStack;

/**
 * A stylesheet that does nothing. Parsing gives a reset style, every matcher and parser reports
 * false, and every apply hook leaves the element unchanged.
 */
public class EmptyCssHtml extends AlCSSHtml {
    @Override
    public void reset() {
    }

    @Override
    protected CssStyle parseCss(int num_tag, byte[] attrs, int begattr, int endattr, int attrmask, String cls, int flagCaps) {
        // The arguments are ignored. Every tag gets the style left by state.reset().
        state.reset();
        return state.styleHash;
    }

    @Override
    public int startBody() {
        // Returns -1 rather than an id from any parsed sheet.
        return -1;
    }

    @Override
    public boolean parseStyleSheet(StringBuilder text, String base) {
        return false;
    }

    @Override
    public void writeOptions(AlRandomAccessFile raf) {
    }

    @Override
    public boolean matchBytes(byte[] srcBytes, int len, int cp, String base) {
        return false;
    }

    @Override
    protected void onDepthChange(int newDepth) {
    }

    @Override
    public boolean loadStyleSheet(String name, String base, int cp, int depth) {
        return false;
    }

    @Override
    public boolean applyStyleAttribute(StringBuilder style, StateStack stack) {
        return false;
    }

    @Override
    public boolean parseBytesWithContext(byte[] b, int offset, StateStack contextStack) {
        return false;
    }

    @Override
    public void addDefaultRule(String selector, CssStyle style) {
    }

    @Override
    protected void applySelector(int selectorType, String name, TextAccumulator tag) {
    }

    @Override
    protected void applySelectorList(int selectorType, TextAccumulator tag) {
    }

    @Override
    public void applyTransparency(TextAccumulator tag) {
    }

    @Override
    public void applyMarginBottom(HtmlElement tag) {
    }

    @Override
    public void applyPaddingLeft(HtmlElement tag) {
    }

    @Override
    public void applyPaddingTop(HtmlElement tag) {
    }

    @Override
    protected void applyPaddingBottom(HtmlElement tag) {
    }

    @Override
    protected void applyBorderWidthRight(HtmlElement tag) {
    }

    @Override
    protected void applyBorderWidthLeft(HtmlElement tag) {
    }

    @Override
    public void applyTextIndent(HtmlElement tag) {
    }

    @Override
    public void applyMarginLeft(HtmlElement tag) {
    }

    @Override
    public void applyMarginRight(HtmlElement tag) {
    }
}
