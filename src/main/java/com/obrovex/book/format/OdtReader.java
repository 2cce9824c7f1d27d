package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.allstyles.CssStyle;
import com.obrovex.engbook.allstyles.HtmlElement;
import com.obrovex.engbook.forpublic.ContentItem;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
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
        if (tagState.resourceLevel > 0 && currentTag.tag != -907685685) {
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
        StringBuilder txt = currentTag.getAttr(3211051);
        if (txt != null) {
            appendFlagged('\u0001', false);
            appendBuilder(txt, false);
            appendFlagged('\u0004', false);
            return true;
        }
        return false;
    }

    public boolean emitTextWrapped() {
        StringBuilder txt = currentTag.getAttr(3211051);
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
            case -1305639139:
                return false;

            case -1025172796:
                return pendingOffset == 8;

            case 109780401:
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
                    StringBuilder sb = currentTag.getAttr(3373707);
                    if (sb != null) {
                        setInnerFlags(0x0010000000000000L);
                        currentStyle.name = sb.toString();
                        sb = currentTag.getAttr(224500266);
                        if (sb != null)
                            currentStyle.value = sb.toString();
                    }
                }
                return true;

            case 316122579: {
                if ((tagState.flags & 0x0010000000000000L) != 0 && !currentTag.closing) {
                    StringBuilder sb = currentTag.getAttr(-1923578189);
                    if (sb != null) {
                        currentStyle.style.fontMask |= 0x2L;
                        currentStyle.style.fontValues &= ~0x2L;
                        if ("italic".contentEquals(sb)) {
                            currentStyle.style.fontValues |= 0x2L;
                        }
                    }

                    sb = currentTag.getAttr(598800822);
                    if (sb != null) {
                        currentStyle.style.fontMask |= 0x1L;
                        currentStyle.style.fontValues &= ~0x1L;
                        if ("bold".contentEquals(sb)) {
                            currentStyle.style.fontValues |= 0x1L;
                        }
                    }

                    sb = currentTag.getAttr(-969540912);
                    if (sb != null) {
                        currentStyle.style.fontMask |= 0x20L;
                        currentStyle.style.fontValues &= ~0x20L;
                        if (!"none".contentEquals(sb))
                            currentStyle.style.fontValues |= 0x20L;
                    }

                    sb = currentTag.getAttr(-1717538000);
                    if (sb != null) {
                        currentStyle.style.fontMask |= 0x40L;
                        currentStyle.style.fontValues &= ~0x40L;
                        if (!"none".contentEquals(sb))
                            currentStyle.style.fontValues |= 0x40L;
                    }

                    sb = currentTag.getAttr(-1586082113);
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

            case 647929586: {
                if ((tagState.flags & 0x0010000000000000L) != 0 && !currentTag.closing) {
                    StringBuilder sb = currentTag.getAttr(746232421);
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

                    sb = currentTag.getAttr(-59514425);
                    if (sb != null) {
                        currentStyle.style.fontMask |= 0x8000000L;
                        if ("true".contentEquals(sb))
                            currentStyle.style.fontValues |= 0x8000000L;
                    }

                    if ((styles.options & 0x8L) != 0) {
                        sb = currentTag.getAttr(941004998);
                        if (sb != null) {
                            ((AlCSSHtml) styles).style.reset();

                            HtmlElement.consumeValue(cssValues[0], sb);
                            ((AlCSSHtml) styles).applyMarginLeft(cssValues[0]);
                            currentStyle.style.merge(((AlCSSHtml) styles).style);
                        }
                    }

                    if ((styles.options & 0x8L) != 0) {
                        sb = currentTag.getAttr(-887955139);
                        if (sb != null) {
                            ((AlCSSHtml) styles).style.reset();

                            HtmlElement.consumeValue(cssValues[0], sb);
                            ((AlCSSHtml) styles).applyMarginRight(cssValues[0]);
                            currentStyle.style.merge(((AlCSSHtml) styles).style);
                        }
                    }

                    if ((styles.options & 0x4L) != 0) {
                        sb = currentTag.getAttr(1970025654);
                        if (sb != null) {
                            ((AlCSSHtml) styles).style.reset();

                            HtmlElement.consumeValue(cssValues[0], sb);
                            ((AlCSSHtml) styles).applyPaddingTop(cssValues[0]);
                            currentStyle.style.merge(((AlCSSHtml) styles).style);
                        }
                    }

                    if ((styles.options & 0x4L) != 0) {
                        sb = currentTag.getAttr(2086035242);
                        if (sb != null) {
                            ((AlCSSHtml) styles).style.reset();

                            HtmlElement.consumeValue(cssValues[0], sb);
                            ((AlCSSHtml) styles).applyMarginBottom(cssValues[0]);
                            currentStyle.style.merge(((AlCSSHtml) styles).style);
                        }
                    }

                    if ((styles.options & 0x10L) != 0) {
                        sb = currentTag.getAttr(397359662);
                        if (sb == null || !"true".contentEquals(sb)) {
                            sb = currentTag.getAttr(1889098060);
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

        currentTag.classAttr = 93742375;
        return true;
    }

    private final HashMap<String, AttrInfo> styleByName = new HashMap<>();

    @Override
    public final boolean isBlockTag(int tag) {
        switch (tag) {
            case -1923578189:
            case -1882631503:
            case -1717538000:
            case -1586082113:
            case -969540912:
            case -887955139:
            case -59514425:
            case 93742375:
            case 224500266:
            case 316122579:
            case 397359662:
            case 439418425:
            case 598800822:
            case 647929586:
            case 746232421:
            case 941004998:
            case 1889098060:
            case 1970025654:
            case 2086035242:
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

        StringBuilder attr = currentTag.getAttr(3355);
        if (attr != null) {
            addLink(stateStack.top, attr.toString());
        }

        switch (currentTag.tag) {
            case -1989684389:
            case -1551130623:
            case 110115790:
            case 318992272:
                return handleTag(!skipNested);

            case -1305639139: {
                if (currentTag.closing) {
                    flushParagraph();
                    offsetMask = 1048575;
                    pendingOffset = 0;
                } else if (!currentTag.selfClosing) {
                    StringBuilder sb = currentTag.getAttr(-1882631503);
                    if (sb != null)
                        offsetMask = ColorUtils.parseIntBuilder(sb, 10);
                    sb = currentTag.getAttr(100061592);
                    if (sb != null)
                        pendingOffset = ColorUtils.parseIntBuilder(sb, 10);
                }
            } return true;

            case -1291299354: {
                if (!currentTag.closing && currentTag.selfClosing) {
                    flushParagraph();
                    markEmptyLine();
                }
            } return true;

            case -1270571294: {
                if (currentTag.closing) {
                    flushAndMark(false);
                } else if (!currentTag.selfClosing) {
                    flushAndMark(true);
                } else {
                    flushAndMark(true);
                }
            } return true;

            case -1025172796: {
                if (currentTag.closing) {
                    clearInnerFlags(0x0020000000000000L);
                } else if (!currentTag.selfClosing) {
                    setInnerFlags(0x0020000000000000L);
                }
            } return true;

            case -907685685:
            case 3079825:
            case 109780401:
            case 1110150758:
            case 1349547969: {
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

            case 97: {
                if (currentTag.closing) {
                    if ((stateStack.frames[stateStack.top].style & 0x0000000000000004L) != 0)
                        clearStyleAndFlush(0x0000000000000004L);
                } else if (!currentTag.selfClosing) {
                    if (emitParagraph()) {
                        setStyleBitsFlush(0x0000000000000004L);
                    }
                }
            } return true;

            case 104: {
                if (currentTag.closing) {
                    setPendingFlag(false);
                    flushParagraph();
                } else if (!currentTag.selfClosing) {
                    flushParagraph();
                    StringBuilder sb = currentTag.getAttr(439418425);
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

            case 112: {
                if (currentTag.closing) {
                    flushParagraph();
                } else if (!currentTag.selfClosing) {
                    flushForced();
                } else {
                    flushParagraph();
                    markEmptyLine();
                }
            } return true;

            case 115:
            case 114581: {

                if (!currentTag.closing && currentTag.selfClosing) {
                    appendChar(' ', false);
                }

            } return true;

            case 3029410:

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

            case 3198432: {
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

            case 3322014: {
                if (currentTag.closing) {
                    endList();
                } else if (!currentTag.selfClosing) {
                    incrementListLevel();
                }
            } return true;

            case 97692013: {
                appendChar(' ', false);
            } return true;

            case 100313435: {
                if (currentTag.closing) {
                } else if (!currentTag.selfClosing) {
                    emitTextWrapped();
                } else {
                    emitTextWrapped();
                }
            } return true;

            case 1448951051:
            case 2005378358: {
                if (!currentTag.closing) {
                    attr = currentTag.getAttr(3373707);
                    if (attr != null) {
                        addLink(stateStack.top, attr.toString());
                    }
                }
            } return true;
        }

        return false;
    }

}
