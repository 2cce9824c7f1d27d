package com.obrovex.book.format;

/**
 * Every appendChar call is dropped, so parsing runs without storing text.
 */
public class ChmSilentReader extends BookTextBase {

    // discards all text output
    @Override
    protected void appendChar(char ch, boolean addToHTML) {}
}
