package com.obrovex.engbook.util;

/**
 * One frame of the StateStack: the style and flag bits in force inside an element, the element's
 * tag and classes, and what the frame reports when it is closed.
 */
public class StackFrame {
    public long style;
    public long flagsA;
    public long flagsB;
    public long linkBits;
    public float fontSize;

    public int tag;
    public final AttrSet attrs = new AttrSet();
    /**
     * Tag and classes of the last child closed inside this frame, and how many children were opened.
     */
    public int lastChildTag;
    public final AttrSet childAttrs = new AttrSet();
    public int childCount;

    public long startMarker = -1L;
    public long endMarker = -1L;
    public int markupId;
    public int indent;
    public int spacing;
    /**
     * Free for the reader (the RTF reader keeps the code page of the group here).
     */
    public int value;
    /**
     * The style in force when StateStack.pushRoot pushed the frame; closeAll brings it back.
     */
    public long savedStyle;

    public void copyFrom(StackFrame src) {
        style = src.style;
        flagsA = src.flagsA;
        flagsB = src.flagsB;
        linkBits = src.linkBits;
        fontSize = src.fontSize;
        tag = src.tag;
        attrs.copyFrom(src.attrs);
        lastChildTag = src.lastChildTag;
        childAttrs.copyFrom(src.childAttrs);
        childCount = src.childCount;
        startMarker = src.startMarker;
        endMarker = src.endMarker;
        markupId = src.markupId;
        indent = src.indent;
        spacing = src.spacing;
        value = src.value;
    }
}
