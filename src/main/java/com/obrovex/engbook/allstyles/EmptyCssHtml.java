/*
 * Provides a no-op AlCSSHtml in which every override either does nothing or reports failure, so
 * styles, selectors and layout adjustments never take effect. parseCss still resets the shared
 * state and returns its style, so callers get a freshly reset result rather than null.
 */
package com.obrovex.engbook.allstyles;

import com.obrovex.engbook.level1.AlRandomAccessFile;
import com.obrovex.engbook.util.StateStack;

public class EmptyCssHtml extends AlCSSHtml {
    @Override
    public void reset() {
    }

    @Override
    protected CssStyle parseCss(int css_index, byte[] buf, int max_buf, int init_mode, int def_encoding, String baseLink, int deep_counter) {
        // Reset first so no style left from an earlier parse carries into the returned object.
        state.reset();
        return state.styleHash;
    }

    @Override
    public int startBody() {
        // -1 signals that no body start was found.
        return -1;
    }

    @Override
    public boolean parseStyleSheet(StringBuilder text, String base) {
        // Returning false here and in the other boolean overrides tells callers that nothing was
        // parsed, loaded, matched or applied.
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
    public boolean parseBytesWithContext(byte[] b, int len, StateStack stack) {
        return false;
    }

    @Override
    public void addDefaultRule(String selector, CssStyle style) {
    }

    @Override
    protected void applySelector(int index, String processedSelectors, TextAccumulator current) {
    }

    @Override
    protected void applySelectorList(int index, TextAccumulator current) {
    }

    @Override
    public void applyTransparency(TextAccumulator current) {
    }

    @Override
    public void applyMarginBottom(HtmlElement el) {
    }

    @Override
    public void applyPaddingLeft(HtmlElement el) {
    }

    @Override
    public void applyPaddingTop(HtmlElement el) {
    }

    @Override
    protected void applyPaddingBottom(HtmlElement el) {
    }

    @Override
    protected void applyBorderWidthRight(HtmlElement el) {
    }

    @Override
    protected void applyBorderWidthLeft(HtmlElement el) {
    }

    @Override
    public void applyTextIndent(HtmlElement el) {
    }

    @Override
    public void applyMarginLeft(HtmlElement el) {
    }

    @Override
    public void applyMarginRight(HtmlElement el) {
    }
}
