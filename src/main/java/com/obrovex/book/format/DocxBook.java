package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbook.util.ColorUtils;

import java.util.HashMap;

/**
 * A DOCX book. AlFilesDOCX makes one text of its parts, each wrapped in an extfile tag: the
 * document's relationships (which name its pictures), the document, its footnotes and its
 * endnotes. The text is that of the runs; a paragraph of style Title or HeadingN is a title of
 * the contents. A note reference links to its note, which stands after the document, and both
 * show the note's number.
 */
public class DocxBook extends MarkupFormatter {

    // tag and attribute hashes
    private static final int TAG_EXTFILE = -1305639139;
    private static final int TAG_RELATIONSHIP = -261851592;
    private static final int TAG_P = 112;
    private static final int TAG_R = 114;
    private static final int TAG_PSTYLE = -978721983;
    private static final int TAG_B = 98;
    private static final int TAG_I = 105;
    private static final int TAG_TAB = 114581;
    private static final int TAG_INSTRTEXT = 44978713;
    private static final int TAG_DELTEXT = 1550896056;
    private static final int TAG_TBL = 114622;
    private static final int TAG_TC = 3695;
    private static final int TAG_GRIDSPAN = 318992272;
    private static final int TAG_FOOTNOTES = -638658797;
    private static final int TAG_ENDNOTES = 1739265734;
    private static final int TAG_FOOTNOTE = 395040096;
    private static final int TAG_ENDNOTE = -1606462643;
    private static final int TAG_FOOTNOTEREFERENCE = -1269205525;
    private static final int TAG_ENDNOTEREFERENCE = 1228952222;
    private static final int TAG_FOOTNOTEREF = 429221683;
    private static final int TAG_ENDNOTEREF = 692094502;
    private static final int TAG_BLIP = 3026673;

    private static final int ATTR_NUMFILES = -1882631503;
    private static final int ATTR_ID = 3355;
    private static final int ATTR_TARGET = -880905839;
    private static final int ATTR_VAL = 116513;
    private static final int ATTR_EMBED = 96620249;

    /**
     * The part being read: the targets of its relationships are relative to the part they
     * describe.
     */
    private String rootPath = null;
    private final HashMap<String, String> relations = new HashMap<>();
    /**
     * Anchor name of a note to its number; notes are numbered in the order of their references.
     */
    private final HashMap<String, String> noteMarks = new HashMap<>();
    /**
     * Anchor name of the note being read.
     */
    private String noteName = null;

    public DocxBook() {
        styles = new AlCSSHtml();
    }

    public static boolean isDocxFile(AlFiles file) {
        return file.getIdentStr().contentEquals("docx");
    }

    @Override
    public void initFromFormat(FormatSettings settings, AlFiles f, AlPreferenceOptions prefs) {
        settings.formatOptionsShift = 40L;
        super.initFromFormat(settings, f, prefs);
        xmlMode = true;
        mimeType = "application/docx";
        formatName = "DOCX";
        keepWhitespace = true;
        skipNested = (settings.formatOptions & 0x80L) != 0;
        ready = false;
        setCodePage(65001);
        styles.initDefaults(this, 65001, AlCSSHtml.CSSHTML_SET.docx, formatOptions & 0xffL);
        parseBuffer(0, -1);
    }

    @Override
    boolean isBlockTag(int tag) {
        switch (tag) {
            case ATTR_NUMFILES:
            case ATTR_TARGET:
            case ATTR_VAL:
            case ATTR_EMBED:
                return true;
        }
        return super.isBlockTag(tag);
    }

    // a run property that is on unless its value says off
    private boolean isOn() {
        String v = attr(ATTR_VAL);
        return v == null || v.contentEquals("1") || v.contentEquals("true") || v.contentEquals("on");
    }

    // the number of a note, shown raised
    private void appendMark(String mark) {
        setStyleBitsFlush(8L);
        appendString(mark, false);
        clearStyleAndFlush(8L);
    }

    @Override
    protected boolean hasPendingContent() {
        switch (currentTag.tag) {
            case TAG_B:
            case TAG_I:
                // a run's bold and italic are set by its properties; each run starts plain
                if (!currentTag.closing && isOn())
                    setStyleBitsFlush(currentTag.tag == TAG_B ? 1L : 2L);
                return true;
        }
        return super.hasPendingContent();
    }

    @Override
    protected boolean isSkipping() {
        int tag = currentTag.tag;
        boolean open = !currentTag.closing && !currentTag.selfClosing;
        switch (tag) {
            case TAG_EXTFILE:
                if (open)
                    rootPath = ContainerBook.relationsOwner(file.getExternalAbsoluteFileName(ColorUtils.parseIntOrDefault(attr(ATTR_NUMFILES), 10)));
                return true;
            case TAG_RELATIONSHIP:
                if (!currentTag.closing && attr(ATTR_ID) != null && attr(ATTR_TARGET) != null)
                    relations.put(attr(ATTR_ID), AlFiles.getAbsoluteName(rootPath, attr(ATTR_TARGET)));
                return true;
            case TAG_R:
                if (open)
                    clearStyleAndFlush(3L);
                return true;
            case TAG_PSTYLE:
                if (!currentTag.closing) {
                    String v = attr(ATTR_VAL);
                    int level = -1;
                    if (v != null && v.contentEquals("Title"))
                        level = 0;
                    else if (v != null && v.startsWith("Heading"))
                        level = ColorUtils.parseIntOrDefault(v.substring(7), 10);
                    if (level >= 0) {
                        tagState.level = level;
                        tagState.startPos = layout.totalLength;
                        pendingText.textFlag = true;
                        endPendingText(true);
                    }
                }
                return true;
            case TAG_P:
                if (currentTag.closing && pendingText.textFlag)
                    endPendingText(false);
                break;
            case TAG_TAB:
                if (!currentTag.closing)
                    appendChar(' ', true);
                return true;
            case TAG_INSTRTEXT:
            case TAG_DELTEXT:
                // field codes and deleted text are no text of the runs
                if (currentTag.closing)
                    tagState.decNesting();
                else if (!currentTag.selfClosing)
                    tagState.incNesting();
                return true;
            case TAG_TBL:
            case TAG_TC:
            case TAG_GRIDSPAN:
                return handleTag(!skipNested);
            case TAG_FOOTNOTES:
            case TAG_ENDNOTES:
                if (open) {
                    flushParagraph();
                    setFlagsF(9007199254740992L);
                    tagState.skipNext = true;
                }
                return true;
            case TAG_FOOTNOTE:
            case TAG_ENDNOTE:
                if (open) {
                    noteName = (tag == TAG_FOOTNOTE ? "footnote" : "endnote") + attr(ATTR_ID);
                    addLink(stateStack.top, noteName);
                }
                return true;
            case TAG_FOOTNOTEREFERENCE:
            case TAG_ENDNOTEREFERENCE:
                if (!currentTag.closing) {
                    String name = (tag == TAG_FOOTNOTEREFERENCE ? "footnote" : "endnote") + attr(ATTR_ID);
                    String mark = String.valueOf(noteMarks.size() + 1);
                    noteMarks.put(name, mark);
                    appendFlagged('\u0001', false);
                    appendString(name, false);
                    appendFlagged('\u0004', false);
                    setStyleBitsFlush(4L);
                    appendMark(mark);
                    clearStyleAndFlush(4L);
                }
                return true;
            case TAG_FOOTNOTEREF:
            case TAG_ENDNOTEREF:
                if (!currentTag.closing && noteMarks.get(noteName) != null)
                    appendMark(noteMarks.get(noteName));
                return true;
            case TAG_BLIP:
                if (!currentTag.closing && attr(ATTR_EMBED) != null && relations.get(attr(ATTR_EMBED)) != null) {
                    appendFlagged('\u0002', false);
                    appendString(relations.get(attr(ATTR_EMBED)), false);
                    appendFlagged('\u0003', false);
                }
                return true;
        }
        return super.isSkipping();
    }
}
