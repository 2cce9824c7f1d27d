package com.obrovex.book.format;

/**
 * Collects the text of an element (a title, an author name, a style sheet...) while
 * tagState.collecting is set; the flags tell the reader what the text is for when the element
 * ends. clear() empties the text only, so a flag set before it stays.
 */
public class PendingText {
    public final StringBuilder text = new StringBuilder();
    /**
     * Control characters (tabs, line ends) are collected too.
     */
    public boolean keepControl = false;

    public boolean titleFlag = false;
    public boolean textFlag = false;
    public boolean styleFlag = false;

    public boolean activeFlag = false;
    public boolean firstFlag = false;
    public boolean middleFlag = false;
    public boolean lastFlag = false;
    public boolean nicknameFlag = false;
    public boolean genreFlag = false;
    public boolean langFlag = false;
    public boolean keywordFlag = false;
    public boolean seqFlag = false;
    public boolean seqNextFlag = false;
    public boolean versionFlag = false;
    public boolean programFlag = false;
    public boolean idFlag = false;

    public void append(char ch) {
        text.append(ch);
    }

    public void clear() {
        text.setLength(0);
    }
}
