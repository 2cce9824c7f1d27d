package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.allstyles.CssStyle;
import com.obrovex.engbook.allstyles.HtmlElement;
import com.obrovex.engbook.forpublic.ContentItem;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.engbook.util.LinkTarget;
import com.obrovex.engbook.util.StackFrame;

import java.util.ArrayList;
import java.util.HashMap;

public class OdtReader extends HtmlParser {

    public OdtReader() {
        styles = new AlCSSHtml();
    }

    public static boolean isOdtFile(AlFiles f) {
        if (f.getIdentStr().contentEquals("odt"))
            return true;
        return false;
    }

    @Override
    public void initFromFormat(FormatSettings fo, AlFiles fs, AlPreferenceOptions cs) {
            fo.formatOptionsShift = 40L;

        super.initFromFormat(fo, fs, cs);

        cssValues[0] = new HtmlElement();
        cssValues[1] = new HtmlElement();
        cssValues[2] = new HtmlElement();
        cssValues[3] = new HtmlElement();

        xmlMode = true;
        formatName = "ODT";
        keepWhitespace = true;

            if ((fo.formatOptions & 0x2000000000000000L) != 0)
                file.needUnpackData1();

        skipNested = (fo.formatOptions & 0x80) != 0;

        ready = false;
        setCodePage(65001);

        tagState.state = 18;
        tagState.incNesting();
        styles.initDefaults(this,
                65001, AlCSSHtml.CSSHTML_SET.odt, fo.formatOptions & 255);

        styles.enabled = true;

        parseBuffer(0, -1);

    }

    private final AttrInfo currentStyle = new AttrInfo();
    private final ArrayList<AttrInfo> spanStack = new ArrayList<>();

    private final HtmlElement[] cssValues = new HtmlElement[4];

    void setPendingFlag(boolean pending) {
        if (pending) {
            tagState.collecting = true;
            pendingText.clear();
        } else {
            if (pendingText.textFlag) {
                applyFontFamily(pendingText.text.toString().trim(), tagState.level);
                pendingText.textFlag = false;
            }
            tagState.collecting = false;
        }
    }

    private void applyFontFamily(String family, int indent) {
        if (family == null) family = "*";
        family = family.trim();
        if (family.length() == 0) family = "*";
        if (!tagState.skipNext) {
            addContentEntry(ContentItem.create(family, tagState.startPos, indent));
        }
    }

    @Override
    protected void closeTag() {
        if (tagState.resourceLevel > 0 && currentTag.tag != AlFormatTag.TAG_SCRIPT) {
            tagState.state = 18;
            return;
        }

        if (!currentTag.closing && !currentTag.instruction) {
            stateStack.pushFrame(currentTag.tag, currentTag.attrs);
            styles.applyElement(0, currentTag.attrs, stateStack);
        }

        isSkipping();

        long savedStrike = 0L;

        if (currentTag.closing || currentTag.selfClosing) {
            savedStrike = stateStack.frames[stateStack.top].flagsA & 0x000C000000000000L;

            long savedDisplay = stateStack.frames[stateStack.top].flagsA & 0x0030000000000000L;

            stateStack.popFrame(currentTag.tag);
            stateStack.frames[stateStack.top].flagsA |= savedDisplay;
        }

        if (paragraphBuilder.length > 0) {
            appendChar(getStyleEndChar(), false);
            appendChar(getStyleStartChar(), false);
        }

        if (currentTag.closing) {
            long now = stateStack.frames[stateStack.top].flagsA & 0x000C000000000000L;
            long sv = savedStrike;
            if (savedStrike != now) {
                // treat the 0x0004... state as equal to the cleared one
                if (savedStrike == 0x0004000000000000L) sv &= ~0x0004000000000000L;
                if (now == 0x0004000000000000L) now &= ~0x0004000000000000L;

                if (sv != now)
                    flushParagraph();
            }

            if (!pendingLinkIndices.isEmpty()) {
                dropPendingLinks(stateStack.top);
            }
        }
    }

    @Override
    public LinkTarget findLinkTarget(String target, boolean odt, LinkTarget linkTarget) {
        return !odt ? null : super.findLinkTarget(target, true, linkTarget);
    }

    private boolean emitParagraph() {
        StringBuilder txt = currentTag.getAttr(AlFormatTag.TAG_HREF);
        if (txt != null) {
            appendFlagged('\u0001', false);
            appendBuilder(txt, false);
            appendFlagged('\u0004', false);
            return true;
        }
        return false;
    }

    public boolean emitTextWrapped() {
        StringBuilder txt = currentTag.getAttr(AlFormatTag.TAG_HREF);
        if (txt != null) {
            appendFlagged('\u0002', false);
            appendBuilder(txt, false);
            appendFlagged('\u0003', false);
        }
        return false;
    }

    void incrementListLevel() {
        if ((stateStack.frames[stateStack.top].linkBits & 0x0800000000000000L) != 0L && !paragraphBuilder.hasContent) {
            appendChar('\u0006', false);
            flushParagraph();
        }
        StackFrame top = stateStack.frames[stateStack.top];
        // the level lives in the top four bits
        long newBits = (top.linkBits & 0xF000000000000000L) >>> 60;
        if (newBits < 15) newBits++;
        top.linkBits &= 0x0FFFFFFFFFFFFFFFL;
        top.linkBits |= newBits << 60;
    }

    boolean applyStyleAttributes() {
        switch (currentTag.tag) {
            case AlFormatTag.TAG_EXTFILE:
                return false;

            case AlFormatTag.TAG_AUTOMATIC_STYLES:
                return pendingOffset == 8;

            case AlFormatTag.TAG_STYLE:
                if (currentTag.closing) {
                    currentStyle.type++;
                    if (currentStyle.name != null) {
                        AttrInfo t = new AttrInfo();
                        t.name = currentStyle.name;
                        t.value = currentStyle.value;
                        t.style.copyFrom(currentStyle.style);
                        spanStack.add(t);
                    }
                    clearInnerFlags(0x0010000000000000L);
                } else if (!currentTag.selfClosing) {
                    currentStyle.reset();
                    StringBuilder sb = currentTag.getAttr(AlFormatTag.TAG_NAME);
                    if (sb != null) {
                        setInnerFlags(0x0010000000000000L);
                        currentStyle.name = sb.toString();
                        sb = currentTag.getAttr(AlFormatTag.TAG_PARENT_STYLE_NAME);
                        if (sb != null)
                            currentStyle.value = sb.toString();
                    }
                }
                return true;

            case AlFormatTag.TAG_TEXT_PROPERTIES: {
                if ((tagState.flags & 0x0010000000000000L) != 0 && !currentTag.closing) {
                    StringBuilder sb = currentTag.getAttr(AlFormatTag.TAG_FONT_STYLE);
                    if (sb != null) {
                        currentStyle.style.fontMask |= 0x2L;
                        currentStyle.style.fontValues &= ~0x2L;
                        if ("italic".contentEquals(sb)) {
                            currentStyle.style.fontValues |= 0x2L;
                        }
                    }

                    sb = currentTag.getAttr(AlFormatTag.TAG_FONT_WEIGHT);
                    if (sb != null) {
                        currentStyle.style.fontMask |= 0x1L;
                        currentStyle.style.fontValues &= ~0x1L;
                        if ("bold".contentEquals(sb)) {
                            currentStyle.style.fontValues |= 0x1L;
                        }
                    }

                    sb = currentTag.getAttr(AlFormatTag.TAG_TEXT_UNDERLINE_STYLE);
                    if (sb != null) {
                        currentStyle.style.fontMask |= 0x20L;
                        currentStyle.style.fontValues &= ~0x20L;
                        if (!"none".contentEquals(sb))
                            currentStyle.style.fontValues |= 0x20L;
                    }

                    sb = currentTag.getAttr(AlFormatTag.TAG_TEXT_LINE_THROUGH_STYLE);
                    if (sb != null) {
                        currentStyle.style.fontMask |= 0x40L;
                        currentStyle.style.fontValues &= ~0x40L;
                        if (!"none".contentEquals(sb))
                            currentStyle.style.fontValues |= 0x40L;
                    }

                    sb = currentTag.getAttr(AlFormatTag.TAG_FONT_SIZE);
                    if (sb != null) {
                        HtmlElement.consumeValue(cssValues[0], sb);
                        // font size is stored in bits 44..60, clamped to 20..329
                        switch (cssValues[0].unit) {
                            case 1: {
                                double d = cssValues[0].value;
                                if (d > 0) {
                                    long size = (long) (0.5 + d * 100 / 16);
                                    if (size < 20)
                                        size = 20;
                                    if (size > 329)
                                        size = 329;
                                    currentStyle.style.fontMask |= 0x1FFFF00000000000L;

                                    currentStyle.style.fontValues &= 0xE0000FFFFFFFFFFFL;

                                    currentStyle.style.fontValues |= (size * 100) << 44;

                                    currentStyle.style.fontValues |= 0x1000000000000000L;
                                }
                            } break;
                            case 2: {
                                double d = cssValues[0].value;
                                if (d > 0) {
                                    long size = (long) (0.5 + d);
                                    if (size < 20)
                                        size = 20;
                                    if (size > 329)
                                        size = 329;
                                    currentStyle.style.fontMask |= 0x1FFFF00000000000L;
                                    currentStyle.style.fontValues &= 0xE0000FFFFFFFFFFFL;
                                    currentStyle.style.fontValues |= (size * 100) << 44;
                                }
                            } break;
                            case 5: {
                                double d = cssValues[0].value;
                                if (d > 0) {
                                    long size = (long) (0.5 + d * 100);
                                    if (size < 20)
                                        size = 20;
                                    if (size > 329)
                                        size = 329;
                                    currentStyle.style.fontMask |= 0x1FFFF00000000000L;
                                    currentStyle.style.fontValues &= 0xE0000FFFFFFFFFFFL;
                                    currentStyle.style.fontValues |= (size * 100) << 44;

                                    currentStyle.style.fontValues |= 0x1000000000000000L;
                                }
                            } break;

                            case 3:
                            case 4: {
                                double d = cssValues[0].value;
                                if (d > 0) {
                                    long size = (long) (0.5 + d * 100);
                                    if (size < 20)
                                        size = 20;
                                    if (size > 329)
                                        size = 329;
                                    currentStyle.style.fontMask |= 0x1FFFF00000000000L;
                                    currentStyle.style.fontValues &= 0xE0000FFFFFFFFFFFL;
                                    currentStyle.style.fontValues |= (size * 100) << 44;
                                }
                            } break;
                        }

                    }
                }
                return true;
            }

            case AlFormatTag.TAG_PARAGRAPH_PROPERTIES: {
                if ((tagState.flags & 0x0010000000000000L) != 0 && !currentTag.closing) {
                    StringBuilder sb = currentTag.getAttr(AlFormatTag.TAG_TEXT_ALIGN);
                    if (sb != null) {
                        if ("center".contentEquals(sb)) {
                            currentStyle.style.blockMask |= 0x000C000000000000L;
                            currentStyle.style.blockValues &= ~0x000C000000000000L;
                            currentStyle.style.blockValues |= 0x000C000000000000L;
                        } else if ("left".contentEquals(sb) || "start".contentEquals(sb)) {
                            currentStyle.style.blockMask |= 0x000C000000000000L;
                            currentStyle.style.blockValues &= ~0x000C000000000000L;
                            currentStyle.style.blockValues |= 0x0004000000000000L;
                        } else if ("right".contentEquals(sb) || "end".contentEquals(sb)) {
                            currentStyle.style.blockMask |= 0x000C000000000000L;
                            currentStyle.style.blockValues &= ~0x000C000000000000L;
                            currentStyle.style.blockValues |= 0x0008000000000000L;
                        } else {
                            currentStyle.style.blockMask |= 0x000C000000000000L;
                            currentStyle.style.blockValues &= ~0x000C000000000000L;
                            currentStyle.style.blockValues |= 0L;
                        }
                    }

                    sb = currentTag.getAttr(AlFormatTag.TAG_CONTEXTUAL_SPACING);
                    if (sb != null) {
                        currentStyle.style.fontMask |= 0x8000000L;
                        if ("true".contentEquals(sb))
                            currentStyle.style.fontValues |= 0x8000000L;
                    }

                    if ((styles.options & 0x8L) != 0) {
                        sb = currentTag.getAttr(AlFormatTag.TAG_MARGIN_LEFT);
                        if (sb != null) {
                            ((AlCSSHtml) styles).style.reset();

                            HtmlElement.consumeValue(cssValues[0], sb);
                            ((AlCSSHtml) styles).applyMarginLeft(cssValues[0]);
                            currentStyle.style.merge(((AlCSSHtml) styles).style);
                        }
                    }

                    if ((styles.options & 0x8L) != 0) {
                        sb = currentTag.getAttr(AlFormatTag.TAG_MARGIN_RIGHT);
                        if (sb != null) {
                            ((AlCSSHtml) styles).style.reset();

                            HtmlElement.consumeValue(cssValues[0], sb);
                            ((AlCSSHtml) styles).applyMarginRight(cssValues[0]);
                            currentStyle.style.merge(((AlCSSHtml) styles).style);
                        }
                    }

                    if ((styles.options & 0x4L) != 0) {
                        sb = currentTag.getAttr(AlFormatTag.TAG_MARGIN_TOP);
                        if (sb != null) {
                            ((AlCSSHtml) styles).style.reset();

                            HtmlElement.consumeValue(cssValues[0], sb);
                            ((AlCSSHtml) styles).applyPaddingTop(cssValues[0]);
                            currentStyle.style.merge(((AlCSSHtml) styles).style);
                        }
                    }

                    if ((styles.options & 0x4L) != 0) {
                        sb = currentTag.getAttr(AlFormatTag.TAG_MARGIN_BOTTOM);
                        if (sb != null) {
                            ((AlCSSHtml) styles).style.reset();

                            HtmlElement.consumeValue(cssValues[0], sb);
                            ((AlCSSHtml) styles).applyMarginBottom(cssValues[0]);
                            currentStyle.style.merge(((AlCSSHtml) styles).style);
                        }
                    }

                    if ((styles.options & 0x10L) != 0) {
                        sb = currentTag.getAttr(AlFormatTag.TAG_AUTO_TEXT_INDENT);
                        if (sb == null || !"true".contentEquals(sb)) {
                            sb = currentTag.getAttr(AlFormatTag.TAG_TEXT_INDENT);
                            if (sb != null) {
                                ((AlCSSHtml) styles).style.reset();
                                HtmlElement.consumeValue(cssValues[0], sb);
                                ((AlCSSHtml) styles).applyTextIndent(cssValues[0]);
                                currentStyle.style.merge(((AlCSSHtml) styles).style);
                            }
                        }
                    }

                }
            } return true;
        }

        return true;
    }

    boolean flushPendingStyles() {
        CssStyle tmp;

        int i, te = spanStack.size();

        for (i = 0; i < te; i++) {
            currentStyle.reset();
            if (spanStack.get(i).value != null) {
                AttrInfo rule = styleByName.get(spanStack.get(i).value);
                rule = styleByName.get(spanStack.get(i).value);

                if (rule != null) {
                    currentStyle.style.copyFrom(rule.style);
                }
            }
            currentStyle.style.fontMask |= spanStack.get(i).style.fontMask;
            currentStyle.style.fontValues &= ~spanStack.get(i).style.fontMask;
            currentStyle.style.fontValues |= spanStack.get(i).style.fontValues;

            currentStyle.style.blockMask |= spanStack.get(i).style.blockMask;
            currentStyle.style.blockValues &= ~spanStack.get(i).style.blockMask;
            currentStyle.style.blockValues |= spanStack.get(i).style.blockValues;

            currentStyle.style.textMask |= spanStack.get(i).style.textMask;
            currentStyle.style.textValues &= ~spanStack.get(i).style.textMask;
            currentStyle.style.textValues |= spanStack.get(i).style.textValues;

            currentStyle.style.boxMask |= spanStack.get(i).style.boxMask;
            currentStyle.style.boxValues &= ~spanStack.get(i).style.boxMask;
            currentStyle.style.boxValues |= spanStack.get(i).style.boxValues;

            tmp = spanStack.get(i).style;
            tmp.copyFrom(currentStyle.style);
            tmp = currentStyle.style;

            if (tmp.fontMask != 0 || tmp.blockMask != 0 || tmp.textMask != 0 || tmp.boxMask != 0) {
                ((AlCSSHtml) styles).addDefaultRule(spanStack.get(i).name, spanStack.get(i).style);
                styleByName.put(spanStack.get(i).name, spanStack.get(i));
            }
        }

        currentTag.classAttr = AlFormatTag.TAG_STYLE_NAME;
        return true;
    }

    private final HashMap<String, AttrInfo> styleByName = new HashMap<>();

    @Override
    public final boolean isBlockTag(int tag) {
        switch (tag) {
            case AlFormatTag.TAG_FONT_STYLE:
            case AlFormatTag.TAG_NUMFILES:
            case AlFormatTag.TAG_TEXT_LINE_THROUGH_STYLE:
            case AlFormatTag.TAG_FONT_SIZE:
            case AlFormatTag.TAG_TEXT_UNDERLINE_STYLE:
            case AlFormatTag.TAG_MARGIN_RIGHT:
            case AlFormatTag.TAG_CONTEXTUAL_SPACING:
            case AlFormatTag.TAG_STYLE_NAME:
            case AlFormatTag.TAG_PARENT_STYLE_NAME:
            case AlFormatTag.TAG_TEXT_PROPERTIES:
            case AlFormatTag.TAG_AUTO_TEXT_INDENT:
            case AlFormatTag.TAG_OUTLINE_LEVEL:
            case AlFormatTag.TAG_FONT_WEIGHT:
            case AlFormatTag.TAG_PARAGRAPH_PROPERTIES:
            case AlFormatTag.TAG_TEXT_ALIGN:
            case AlFormatTag.TAG_MARGIN_LEFT:
            case AlFormatTag.TAG_TEXT_INDENT:
            case AlFormatTag.TAG_MARGIN_TOP:
            case AlFormatTag.TAG_MARGIN_BOTTOM:
                return true;
        }

        return super.isBlockTag(tag);
    }

    @Override
    public boolean isSkipping() {
        if (pendingOffset == 8 || (tagState.flags & 0x0020000000000000L) != 0) {
            if (applyStyleAttributes()) {
                return true;
            }
        }

        StringBuilder attr = currentTag.getAttr(AlFormatTag.TAG_ID);
        if (attr != null) {
            addLink(stateStack.top, attr.toString());
        }

        switch (currentTag.tag) {
            case AlFormatTag.TAG_TABLE_ROW:
            case AlFormatTag.TAG_TABLE_CELL:
            case AlFormatTag.TAG_TABLE:
            case AlFormatTag.TAG_GRIDSPAN:
                return handleTag(!skipNested);

            case AlFormatTag.TAG_EXTFILE: {
                if (currentTag.closing) {
                    flushParagraph();
                    offsetMask = 1048575;
                    pendingOffset = 0;
                } else if (!currentTag.selfClosing) {
                    StringBuilder sb = currentTag.getAttr(AlFormatTag.TAG_NUMFILES);
                    if (sb != null)
                        offsetMask = ColorUtils.parseIntBuilder(sb, 10);
                    sb = currentTag.getAttr(AlFormatTag.TAG_IDREF);
                    if (sb != null)
                        pendingOffset = ColorUtils.parseIntBuilder(sb, 10);
                }
            } return true;

            case AlFormatTag.TAG_LINE_BREAK: {
                if (!currentTag.closing && currentTag.selfClosing) {
                    flushParagraph();
                    markEmptyLine();
                }
            } return true;

            case AlFormatTag.TAG_LIST_ITEM: {
                if (currentTag.closing) {
                    flushAndMark(false);
                } else if (!currentTag.selfClosing) {
                    flushAndMark(true);
                } else {
                    flushAndMark(true);
                }
            } return true;

            case AlFormatTag.TAG_AUTOMATIC_STYLES: {
                if (currentTag.closing) {
                    clearInnerFlags(0x0020000000000000L);
                } else if (!currentTag.selfClosing) {
                    setInnerFlags(0x0020000000000000L);
                }
            } return true;

            case AlFormatTag.TAG_SCRIPT:
            case AlFormatTag.TAG_DESC:
            case AlFormatTag.TAG_STYLE:
            case AlFormatTag.TAG_TABLE_OF_CONTENT_SOURCE:
            case AlFormatTag.TAG_SEQUENCE: {
                if (pendingOffset == 0) {
                    if (currentTag.closing) {
                        tagState.decNesting();
                        if (tagState.nesting > 0)
                            tagState.state = 18;
                    } else if (!currentTag.selfClosing) {
                        tagState.incNesting();
                        tagState.state = 18;
                    }
                }
            } return true;

            case AlFormatTag.TAG_A: {
                if (currentTag.closing) {
                    if ((stateStack.frames[stateStack.top].style & 0x0000000000000004L) != 0)
                        clearStyleAndFlush(0x0000000000000004L);
                } else if (!currentTag.selfClosing) {
                    if (emitParagraph()) {
                        setStyleBitsFlush(0x0000000000000004L);
                    }
                }
            } return true;

            case AlFormatTag.TAG_H: {
                if (currentTag.closing) {
                    setPendingFlag(false);
                    flushParagraph();
                } else if (!currentTag.selfClosing) {
                    flushParagraph();
                    StringBuilder sb = currentTag.getAttr(AlFormatTag.TAG_OUTLINE_LEVEL);
                    if (sb != null) {
                        tagState.level = ColorUtils.parseIntBuilder(sb, 10);
                        if (tagState.level < 0)
                            tagState.level = 0;
                        if (tagState.level > 15)
                            tagState.level = 15;
                    }
                    tagState.startPos = layout.totalLength;
                    pendingText.textFlag = true;
                    setPendingFlag(true);
                } else {
                    flushParagraph();
                    markEmptyLine();
                }
            } return true;

            case AlFormatTag.TAG_P: {
                if (currentTag.closing) {
                    flushParagraph();
                } else if (!currentTag.selfClosing) {
                    flushForced();
                } else {
                    flushParagraph();
                    markEmptyLine();
                }
            } return true;

            case AlFormatTag.TAG_S:
            case AlFormatTag.TAG_TAB: {

                if (!currentTag.closing && currentTag.selfClosing) {
                    appendChar(' ', false);
                }

            } return true;

            case AlFormatTag.TAG_BODY:

                if (pendingOffset == 0) {
                    if (currentTag.closing) {
                        tagState.incNesting();
                        clearInnerFlags(0x0000040000000000L);
                        flushParagraph();
                        setFlagsF(0x0020000000000000L);
                    } else if (!currentTag.selfClosing) {
                        flushPendingStyles();
                        tagState.saveNesting();
                        flushParagraph();
                    }
                }
                return true;

            case AlFormatTag.TAG_HEAD: {
                if (pendingOffset == 0) {
                    if (currentTag.closing) {
                        tagState.decNesting();
                        if (tagState.nesting > 0)
                            tagState.state = 18;
                    } else if (!currentTag.selfClosing) {
                        flushParagraph();
                    }
                }
            } return true;

            case AlFormatTag.TAG_LIST: {
                if (currentTag.closing) {
                    endList();
                } else if (!currentTag.selfClosing) {
                    incrementListLevel();
                }
            } return true;

            case AlFormatTag.TAG_FRAME: {
                appendChar(' ', false);
            } return true;

            case AlFormatTag.TAG_IMAGE: {
                if (currentTag.closing) {
                } else if (!currentTag.selfClosing) {
                    emitTextWrapped();
                } else {
                    emitTextWrapped();
                }
            } return true;

            case AlFormatTag.TAG_BOOKMARK_START:
            case AlFormatTag.TAG_BOOKMARK: {
                if (!currentTag.closing) {
                    attr = currentTag.getAttr(AlFormatTag.TAG_NAME);
                    if (attr != null) {
                        addLink(stateStack.top, attr.toString());
                    }
                }
            } return true;
        }

        return false;
    }

}
