package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.engbook.util.AlPreferenceOptions;

/**
 * An HTML book (also the html part of an MHT file): the text of its body, the headings h1-h3 as
 * the table of contents, the title from its head.
 */
public class HtmlBook extends MarkupFormatter {

    public HtmlBook() {
        styles = new AlCSSHtml();
    }

    /**
     * An .htm/.html file, or any file (ext null) that starts like one.
     */
    public static boolean isHtml(AlFiles file, String ext) {
        if (ext != null && !".htm".equalsIgnoreCase(ext) && !".html".equalsIgnoreCase(ext)
                && !".xhtml".equalsIgnoreCase(ext))
            return false;
        char[] start = new char[1024];
        if (!readCharsFromFile(file, 1252, start, 1024, true))
            return false;
        String s = String.copyValueOf(start);
        return s.contains("<html") || s.contains("<body") || s.contains("<!doctype html")
                || (ext != null && s.contains("<p"));
    }

    @Override
    public void initFromFormat(FormatSettings settings, AlFiles f, AlPreferenceOptions prefs) {
        settings.formatOptionsShift = 24;
        super.initFromFormat(settings, f, prefs);

        xmlMode = false;
        formatName = "HTML";
        mimeType = "text/html";
        keepWhitespace = true;
        isPreformatted = true;
        isFixedLayout = true;
        skipNested = (settings.formatOptions & 0x80L) != 0;

        ready = settings.codePage == -1;
        if (ready)
            setCodePage(detectCodePage(true, true, true, true));
        else
            setCodePage(settings.codePage);
        if (codePage == -1)
            setCodePage(settings.codePageDefault);
        if (codePage == -1)
            setCodePage(1252);

        tagState.state = 0;
        styles.initDefaults(this, 65001, AlCSSHtml.CSSHTML_SET.html, formatOptions & 0xffL);
        if ((settings.formatOptions & 0xffffffffffffL) == 0)
            styles.disabled = true;

        parseBuffer(0, (int) file.getSize());
    }

    /**
     * The picture of an img tag: its name between the image marks.
     */
    protected void addImage(String name) {
        appendFlagged('\u0002', false);
        appendString(name, false);
        appendFlagged('\u0003', false);
    }

    @Override
    protected boolean isSkipping() {
        StringBuilder sb;
        if (currentTag.tag != AlFormatTag.TAG_HEAD && !currentTag.closing) {
            sb = currentTag.getAttr(AlFormatTag.TAG_ID);
            if (sb != null)
                addLink(stateStack.top, sb.toString());
        }

        switch (currentTag.tag) {
            case AlFormatTag.TAG_HEAD:
                if (currentTag.closing) {
                    tagState.decNesting();
                } else if (!currentTag.selfClosing) {
                    flushParagraph();
                    tagState.incNesting();
                }
                return true;
            case AlFormatTag.TAG_BODY:
                if (!currentTag.closing && !currentTag.selfClosing)
                    tagState.saveNesting();
                flushParagraph();
                return true;
            case AlFormatTag.TAG_TITLE:
                if (tagState.nesting > 0) {
                    if (currentTag.closing) {
                        if (tagState.collecting && pendingText.titleFlag) {
                            title = pendingText.text.toString().trim();
                            pendingText.titleFlag = false;
                            tagState.collecting = false;
                        }
                    } else if (!currentTag.selfClosing) {
                        pendingText.titleFlag = true;
                        pendingText.clear();
                        tagState.collecting = true;
                    }
                    return true;
                }
                break;
            case AlFormatTag.TAG_H1:
            case AlFormatTag.TAG_H2:
            case AlFormatTag.TAG_H3:
                if (currentTag.closing) {
                    flushParagraph();
                    endPendingText(false);
                } else if (!currentTag.selfClosing) {
                    flushParagraph();
                    replaceStyleBits(206158430208L, nextToggleMask());
                    if (currentTag.tag == AlFormatTag.TAG_H1)
                        setStyleBits(8589934592L);
                    tagState.level = currentTag.tag - AlFormatTag.TAG_H1;
                    tagState.startPos = layout.totalLength;
                    pendingText.textFlag = true;
                    endPendingText(true);
                }
                return true;
            case AlFormatTag.TAG_H4: // h4-h6
            case AlFormatTag.TAG_H5:
            case AlFormatTag.TAG_H6:
                flushParagraph();
                if (!currentTag.closing && !currentTag.selfClosing)
                    replaceStyleBits(206158430208L, nextToggleMask());
                return true;
            case AlFormatTag.TAG_A:
                if (currentTag.closing) {
                    if ((stateStack.frames[stateStack.top].style & 4L) != 0)
                        clearStyleAndFlush(4L);
                } else if (!currentTag.selfClosing) {
                    sb = currentTag.getAttr(AlFormatTag.TAG_NAME);
                    if (sb != null)
                        addLink(stateStack.top, sb.toString());
                    sb = currentTag.getAttr(AlFormatTag.TAG_HREF);
                    if (sb != null) {
                        appendFlagged('\u0001', false);
                        appendString(sb.toString(), false);
                        appendFlagged('\u0004', false);
                        setStyleBitsFlush(4L);
                    }
                }
                return true;
            case AlFormatTag.TAG_IMG:
                if (!currentTag.closing) {
                    sb = currentTag.getAttr(AlFormatTag.TAG_SRC);
                    if (sb != null)
                        addImage(sb.toString());
                }
                return true;
        }
        return super.isSkipping();
    }
}
