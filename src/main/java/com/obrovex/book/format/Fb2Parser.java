package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.utils.finit;

import java.util.Locale;

public class Fb2Parser extends MarkupFormatter {

    protected String              middleName = null;
    protected String              lastName = null;
    protected String              firstName = null;
    protected String              nickname = null;
    private boolean               cssEnabled = false;
    public  boolean               omitZeroFraction = false;
    private final com.obrovex.engbook.util.AttrSet attributeBuffer = new com.obrovex.engbook.util.AttrSet();

    @Override
    public void endPendingText(boolean mode) {
        if (mode) {
            tagState.collecting = true;
            pendingText.clear();
        } else {
            if (pendingText.middleFlag) {
                middleName = pendingText.text.toString();
                pendingText.middleFlag = false;
            } else if (pendingText.lastFlag) {
                lastName = pendingText.text.toString();
                pendingText.lastFlag = false;
            } else if (pendingText.firstFlag) {
                firstName = pendingText.text.toString();
                pendingText.firstFlag = false;
            } else if (pendingText.nicknameFlag) {
                if (pendingText.text.length() > 0) {
                    nickname = "\"" + pendingText.text.toString() + "\"";
                }
                pendingText.nicknameFlag = false;
            } else if (pendingText.genreFlag) {
                String s = pendingText.text.toString().trim().toLowerCase();
                if (s != null && s.length() >= 2 && com.obrovex.engbook.util.ColorUtils.parseIntOrDefault(s, 10) != -1) {
                    if (this.year == null)
                        this.year = s; else if (!this.year.contentEquals(s))
                        this.year += ", " + s;
                }
                pendingText.genreFlag = false;
            } else if (pendingText.langFlag) {
                this.language = pendingText.text.toString().trim().toLowerCase();
                pendingText.langFlag = false;
            } else if (pendingText.keywordFlag) {
                this.genres.add(pendingText.text.toString());
                pendingText.keywordFlag = false;
            } else if (pendingText.titleFlag) {
                this.title = pendingText.text.toString().trim();
                pendingText.titleFlag = false;
            } else if (pendingText.seqFlag) {
                this.appendStyledText(pendingText.text.toString().trim(), this.tagState.level);
                pendingText.seqFlag = false;
            } else if (pendingText.seqNextFlag) {
                this.appendStyledText(pendingText.text.toString().trim(), this.tagState.level + 1);
                pendingText.seqNextFlag = false;
            } else if (pendingText.versionFlag) {
                this.bodyHtml = pendingText.text.toString().trim();
                pendingText.versionFlag = false;
            } else if (pendingText.programFlag) {
                if (this.cutoffOffset == -2) {
                    this.cutoffOffset = this.tagState.markPos;
                    String s = pendingText.text.toString();
                    int i = s.indexOf("AlReaderX.Droid");
                    if (i != -1) {
                        this.cutoffOffset = -1;
                    }
                }
                pendingText.programFlag = false;
            } else if (pendingText.idFlag) {
                StringBuilder sb = new StringBuilder();
                sb.setLength(0);
                int i = 0;
                while (pendingText.text.indexOf(":", i) != -1)
                    i = pendingText.text.indexOf(":", i) + 1;
                while (i < pendingText.text.length()) {
                    if (pendingText.text.charAt(i) == '-' || com.obrovex.text.CharClass.isHexDigit(pendingText.text.charAt(i)))
                        sb.append(pendingText.text.charAt(i));
                    i += 1;
                }
                if (sb.length() == 36)
                    this.crcSuffix = sb.toString().toLowerCase();
                pendingText.idFlag = false;
            } else if (pendingText.styleFlag) {
                if (cssEnabled) {
                    normalizeCssText();
                    styles.parseStyleSheet(pendingText.text, separator);
                }

                pendingText.styleFlag = false;
            }
            tagState.collecting = false;
        }
    }

    public Fb2Parser() {
        super();
        tagState.level = 0;
        middleName = null;
        lastName = null;
        firstName = null;
        nickname = null;
        styles = new AlCSSHtml();
    }

    @Override
    public void initFromFormat(com.obrovex.engbook.forpublic.FormatSettings opts, AlFiles files, AlPreferenceOptions prefs) {
        opts.formatOptionsShift = 8;
        super.initFromFormat(opts, files, prefs);

        keepWhitespace = true;
        isPreformatted = true;
        xmlMode = true;
        mimeType = "application/fb2";

        formatName = "FB2";
        isFixedLayout = true;

        if ((opts.formatOptions & 0x2000000000000000L) != 0) {
            file.needUnpackData1();
        }

        inTable = opts.noUseCover;
        cssEnabled = (opts.formatOptions & 0x200000000000000L) != 0;
        ignoreSpaces = (opts.formatOptions & 0x4000000000000L) != 0;
        skipNested = (opts.formatOptions & 0x80L) != 0;
        omitZeroFraction = (opts.formatOptions & 0x400000000000000L) != 0;
        ready = opts.codePage == -1;
        if (ready)
            setCodePage(detectCodePage(true, true, true, false));
        else
            setCodePage(opts.codePage);
        if (codePage == -1)
            setCodePage(opts.codePageDefault);

        tagState.state = 18;
        tagState.incNesting();

        styles.initDefaults(this, 65001, AlCSSHtml.CSSHTML_SET.fb2, opts.formatOptions & 0xffL);
        if ((opts.formatOptions & 0xffffffffffffL) == 0)
            styles.disabled = true;
        tagState.state = 0;
        if (cssEnabled)
            currentTag.pendingTag = AlFormatTag.TAG_STYLE;

        parseBuffer(0, (int) file.getSize());
    }

    public static boolean isFictionBook(AlFiles file) {
        boolean result = false;

        char[] b = new char[256];

        if (BookTextBase.readCharsFromFile(file, 1251, b, 256, true)) {
            String s = String.copyValueOf(b);
            result = s.contains("<fictionbook") && (s.contains("<?xml") || s.contains("<description"));
            if (result)
                return true;
        }

        if (BookTextBase.readCharsFromFile(file, 1200, b, 256, true)) {
            String s = String.copyValueOf(b);
            result = s.contains("<fictionbook") && (s.contains("<?xml") || s.contains("<description"));
            if (result)
                return true;
        }

        if (BookTextBase.readCharsFromFile(file, 1201, b, 256, true)) {
            String s = String.copyValueOf(b);
            result = s.contains("<fictionbook") && (s.contains("<?xml") || s.contains("<description"));
            if (result)
                return true;
        }

        return result;
    }

    private void writeRatingLine() {
        StringBuilder tagArchiv = currentTag.getAttr(AlFormatTag.TAG_NAME);
        StringBuilder tagVote = currentTag.getAttr(AlFormatTag.TAG_NUMBER);
        float ratingValue = -1;

        if (tagVote != null)
            ratingValue = finit.customStringToFloat(tagVote.toString(), -1);

        if (tagArchiv != null && tagArchiv.length() > 0) {
            if ((tagState.flags & 0x20000000000000L) != 0) {
                addSeries(tagArchiv.toString(), ratingValue);
            } else {
                if (omitZeroFraction)
                    addSeries(tagArchiv.toString(), ratingValue);
            }

            tagState.saveNesting();
            if (ratingValue >= 0) {
                String s = String.format(Locale.US, "%s \u2022 %.1f", tagArchiv, ratingValue);

                if (s.endsWith(".0") || s.endsWith(",0")) {
                    if ((tagState.flags & 0x20000000000000L) != 0)
                        appendString(s.substring(0, s.length() - 2), true);
                    else {
                        if (omitZeroFraction)
                            appendString(s.substring(0, s.length() - 2), true);
                        else
                            appendNulls(s.substring(0, s.length() - 2), true);
                    }
                } else {
                    if ((tagState.flags & 0x20000000000000L) != 0)
                        appendString(s, true);
                    else {
                        if (omitZeroFraction)
                            appendString(s, true);
                        else
                            appendNulls(s, true);
                    }
                }
            } else {
                if ((tagState.flags & 0x20000000000000L) != 0)
                    appendString(tagArchiv.toString(), true);
                else {
                    if (omitZeroFraction)
                        appendString(tagArchiv.toString(), true);
                    else
                        appendNulls(tagArchiv.toString(), true);
                }
            }

            tagState.restoreNesting();
        }
    }

    private void normalizeCssText() {
        StringBuilder sb = new StringBuilder(pendingText.text);
        while (true) {
            int i = sb.indexOf("  ");
            if (i != -1) {
                sb.deleteCharAt(i);
            } else
                break;
        }

        while (true) {
            int i = sb.indexOf(" =");
            if (i != -1) {
                sb.deleteCharAt(i);
            } else
                break;
        }
        while (true) {
            int i = sb.indexOf("= ");
            if (i != -1) {
                sb.deleteCharAt(i + 1);
            } else
                break;
        }

        while (true) {
            int i = sb.indexOf(" \"");
            if (i != -1) {
                sb.deleteCharAt(i);
            } else
                break;
        }
        while (true) {
            int i = sb.indexOf("\" ");
            if (i != -1) {
                sb.deleteCharAt(i + 1);
            } else
                break;
        }

        while (true) {
            int i = sb.indexOf("[ ");
            if (i != -1) {
                sb.deleteCharAt(i + 1);
            } else
                break;
        }
        while (true) {
            int i = sb.indexOf(" ]");
            if (i != -1) {
                sb.deleteCharAt(i);
            } else
                break;
        }

        while (true) {
            int i = sb.indexOf("style[name");
            if (i != -1) {
                i = i + 6;
                sb.delete(i, i + 4);
                sb.insert(i, "style");
            } else
                break;
        }

        while (true) {
            int i = sb.indexOf("[style=");
            if (i != -1) {
                sb.delete(i, i + 7);
                if (sb.charAt(i) == '\"')
                    sb.setCharAt(i, '.');
                else
                    sb.insert(i, '.');
                int k = sb.indexOf("]");
                if (k != -1 && k > 0) {
                    if (sb.charAt(k - 1) == '\"')
                        sb.setCharAt(k - 1, ' ');
                    sb.setCharAt(k, ' ');
                }
            } else
                break;
        }

        pendingText.text.setLength(0);
        pendingText.text.append(sb);
    }

    private void beginChapter() {
        this.tagState.boundStart = -1;
        StringBuilder tagTitle = currentTag.getAttr(AlFormatTag.TAG_ID);
        if (tagTitle != null) {
            this.tagState.pendingName = tagTitle.toString();
            this.tagState.boundStart = this.tagState.position;
        }
    }

    protected void endChapter() {
        int start = tagState.boundStart;
        if (start > 0) {
            int end = tagState.boundEnd = currentTag.tagStart;
            images.add(com.obrovex.engbook.forpublic.ChapterEntry.create(tagState.pendingName, start, end, 1));
        }
        tagState.boundStart = -1;
    }

    private int getNoteSectionType() {
        StringBuilder TagTitle1 = currentTag.getAttr(AlFormatTag.TAG_NAME);
        if (TagTitle1 != null) {
            if (TagTitle1.toString().equalsIgnoreCase("notes"))
                return 1;
            if (TagTitle1.toString().equalsIgnoreCase("footnotes"))
                return 1;
            if (TagTitle1.toString().equalsIgnoreCase("comments"))
                return 2;
        }
        return 0;
    }

    @Override
    protected boolean isSkipping() {
        @SuppressWarnings("ConstantConditions")

        StringBuilder idAttr = currentTag.getAttr(AlFormatTag.TAG_ID);
        if (idAttr != null) {
            addLink(this.stateStack.top, idAttr.toString());
        }

        switch (currentTag.tag) {
            case AlFormatTag.TAG_SUBTITLE:
                if (currentTag.closing) {
                    flushParagraph();
                    if ((formatOptions & 0x100000000000000L) != 0)
                        endPendingText(false);
                } else if (!currentTag.selfClosing) {
                    flushParagraph();
                    replaceStyleBits(206158430208L, nextToggleMask() | 0x200000000L);
                    if ((formatOptions & 0x100000000000000L) != 0) {
                        pendingText.seqNextFlag = true;
                        tagState.startPos = layout.totalLength;
                        endPendingText(true);
                    }
                }
                return true;
            case AlFormatTag.TAG_SRC_OCR:
            case AlFormatTag.TAG_SRC_URL:
            case AlFormatTag.TAG_VERSION:
            case AlFormatTag.TAG_HISTORY:
            case AlFormatTag.TAG_PUBLISHER:
                if (currentTag.closing) {
                    if ((this.tagState.flags & 0x40000000000000L) != 0) {
                        clearInnerFlags(36028797018963968L);
                    }
                } else if (!currentTag.selfClosing) {
                    if ((this.tagState.flags & 0x40000000000000L) != 0) {
                        setInnerFlags(36028797018963968L);
                    }
                }
                return true;
            case AlFormatTag.TAG_TITLE_INFO:
                if (currentTag.closing) {
                    if ((this.tagState.flags & 0x10000000000000L) != 0) {
                        clearInnerFlags(9007199254740992L);
                        clearInnerFlags(54043195528445952L);
                    }
                } else if (!currentTag.selfClosing) {
                    if ((this.tagState.flags & 0x10000000000000L) != 0) {
                        setInnerFlags(9007199254740992L);
                        clearInnerFlags(54043195528445952L);
                    }
                }
                return true;
            case AlFormatTag.TAG_DESCRIPTION:
                if (currentTag.closing) {
                    rangeEnd = tagState.position;

                    clearInnerFlags(67553994410557440L);

                    flushParagraph();
                    setFlagsF(9007199254740992L);
                } else if (!currentTag.selfClosing) {
                    rangeStart = this.tagState.markPos;

                    flushParagraph();

                    tagState.saveNesting();
                    setStyleBits(4294967296L);
                    this.appendFlagged('\u0002', false);
                    this.appendFlagged('*', false);
                    this.appendFlagged('\u0003', false);
                    flushParagraph();
                    tagState.restoreNesting();

                    setInnerFlags(4503599627370496L);
                    clearStyleBits(4294967296L);
                }
                return true;
            case AlFormatTag.TAG_ANNOTATION:
                if (currentTag.closing) {
                    flushParagraph();
                    if ((tagState.flags & 0x20000000000000L) != 0) {
                        endPendingText(false);
                        tagState.incNesting();
                    }
                } else if (!currentTag.selfClosing) {
                    if ((tagState.flags & 0x20000000000000L) != 0) {
                        tagState.decNesting();
                        pendingText.versionFlag = true;
                        endPendingText(true);
                    }
                    flushParagraph();
                    replaceStyleBits(206158430208L, nextToggleMask());
                }
                return true;
            case AlFormatTag.TAG_AUTHOR:
                if (currentTag.closing) {
                    if ((tagState.flags & 0x20000000000000L) != 0) {
                        pendingText.activeFlag = false;
                        this.flushAuthor();
                    } else if ((tagState.flags & 0x40000000000000L) != 0)
                        clearInnerFlags(36028797018963968L);
                } else if (!currentTag.selfClosing) {
                    if ((tagState.flags & 0x20000000000000L) != 0) {
                        pendingText.activeFlag = true;
                    } else if ((tagState.flags & 0x40000000000000L) != 0)
                        setInnerFlags(36028797018963968L);
                }
                return true;
            case AlFormatTag.TAG_BINARY:
                if (currentTag.closing) {
                    endChapter();
                } else if (!currentTag.selfClosing) {
                    flushParagraph();
                    tagState.state = 18;
                    beginChapter();
                }
                return true;
            case AlFormatTag.TAG_STANZA:
            case AlFormatTag.TAG_V:
            case AlFormatTag.TAG_POEM:
                if (currentTag.closing) {
                    flushParagraph();
                } else if (!currentTag.selfClosing) {
                    flushParagraph();
                    replaceStyleBits(206158430208L, 206158430208L);
                }
                return true;
            case AlFormatTag.TAG_EPIGRAPH:
            case AlFormatTag.TAG_TEXT_AUTHOR:
                if (currentTag.closing) {
                    flushParagraph();
                } else if (!currentTag.selfClosing) {
                    flushParagraph();
                    replaceStyleBits(206158430208L, nextToggleMask());
                }
                return true;
            case AlFormatTag.TAG_FIRST_NAME:
                if (currentTag.closing) {
                    if (pendingText.activeFlag) {
                        endPendingText(false);
                    }
                } else if (!currentTag.selfClosing) {
                    if (pendingText.activeFlag) {
                        this.pendingText.middleFlag = true;
                        endPendingText(true);
                    }
                }
                return true;
            case AlFormatTag.TAG_A:
                if (currentTag.closing) {
                    clearStyleAndFlush(4L);
                } else if (!currentTag.selfClosing && startLink()) {
                    setStyleBitsFlush(4L);
                }
                return true;
            case AlFormatTag.TAG_BR:
                if ((tagState.flags & 0x10000000000000L) == 0) {
                    flushParagraph();
                    break;
                }
                appendChar(' ', true);
                break;
            case AlFormatTag.TAG_ID:
                if (currentTag.closing) {
                    if ((tagState.flags & 0xd0000000000000L) == 22517998136852480L) {
                        endPendingText(false);
                    }
                } else if (!currentTag.selfClosing) {
                    if ((tagState.flags & 0xd0000000000000L) == 22517998136852480L) {
                        pendingText.idFlag = true;
                        endPendingText(true);
                    }
                }
                return true;
            case AlFormatTag.TAG_BODY:
                if (currentTag.closing) {
                    endSection();

                    this.tagState.level = 0;
                    this.tagState.skipNext = false;
                    flushParagraph();
                    setFlagsF(9007199254740992L);
                } else if (!currentTag.selfClosing) {
                    this.tagState.skipNext = false;

                    int noteType = getNoteSectionType();
                    switch (noteType) {
                        case 1 /*notes, footnotes*/:
                            this.tagState.startPos = this.layout.totalLength;
                            appendStyledText("Notes", this.tagState.level);
                            this.tagState.skipNext = true;
                            break;
                        case 2 /*comments*/:
                            this.tagState.startPos = this.layout.totalLength;
                            appendStyledText("Comments", this.tagState.level);
                            this.tagState.skipNext = true;
                            break;
                    }
                    this.tagState.level = 0;
                    this.tagState.saveNesting();

                    flushParagraph();

                }
                return true;
            case AlFormatTag.TAG_DATE:
                if (currentTag.closing) {
                    if ((tagState.flags & 0x20000000000000L) != 0) {
                        endPendingText(false);
                    } else {
                        if ((tagState.flags & 0x40000000000000L) != 0)
                            clearInnerFlags(36028797018963968L);
                        flushParagraph();
                    }
                } else if (!currentTag.selfClosing) {
                    if ((tagState.flags & 0x20000000000000L) != 0) {
                        boolean ok = false;
                        StringBuilder sb = currentTag.getAttr(AlFormatTag.TAG_VALUE);
                        String s;
                        if (sb != null && sb.length() >= 4) {
                            s = sb.substring(0, 4);
                            if (com.obrovex.engbook.util.ColorUtils.parseIntOrDefault(s, 10) != -1) {
                                if (this.year == null)
                                    this.year = s; else if (!this.year.contentEquals(s))
                                    this.year += ", " + s;
                            } else {
                                ok = true;
                            }
                        } else {
                            ok = true;
                        }

                        if (ok) {
                            pendingText.genreFlag = true;
                            endPendingText(true);
                        }
                    } else {
                        flushParagraph();
                        replaceStyleBits(206158430208L, nextToggleMask());
                        if ((tagState.flags & 0x40000000000000L) != 0)
                            setInnerFlags(36028797018963968L);
                    }
                }
                return true;
            case AlFormatTag.TAG_LANG:
                if (currentTag.closing) {
                    if ((this.tagState.flags & 0x20000000000000L) != 0) {
                        endPendingText(false);
                    }
                } else if (!currentTag.selfClosing) {
                    if ((this.tagState.flags & 0x20000000000000L) != 0) {
                        pendingText.langFlag = true;
                        endPendingText(true);
                    }
                }
                return true;
            case AlFormatTag.TAG_YEAR:
                if (currentTag.closing) {
                    if ((this.tagState.flags & 0x10000000000000L) != 0) {
                        endPendingText(false);
                    }
                } else if (!currentTag.selfClosing) {
                    if ((this.tagState.flags & 0x10000000000000L) != 0) {
                        pendingText.genreFlag = true;
                        endPendingText(true);
                    }
                }
                return true;
            case AlFormatTag.TAG_NICKNAME:
                if (currentTag.closing) {
                    if (pendingText.activeFlag) {
                        endPendingText(false);
                    }
                } else if (!currentTag.selfClosing) {
                    if (pendingText.activeFlag) {
                        pendingText.nicknameFlag = true;
                        endPendingText(true);
                    }
                }
                return true;
            case AlFormatTag.TAG_GENRE:
                if (currentTag.closing) {
                    if ((this.tagState.flags & 0x20000000000000L) != 0) {
                        endPendingText(false);
                    }
                } else if (!currentTag.selfClosing) {
                    if ((this.tagState.flags & 0x20000000000000L) != 0) {
                        pendingText.keywordFlag = true;
                        endPendingText(true);
                    }
                }
                return true;
            case AlFormatTag.TAG_IMAGE:
                if (currentTag.closing) {
                    return true;
                } else {
                    if (currentTag.selfClosing) {
                        parseLinkTarget();
                    } else {
                        parseLinkTarget();
                    }
                }
                return true;
            case AlFormatTag.TAG_STYLE:
                return true;
            case AlFormatTag.TAG_TITLE:
                if (currentTag.closing) {
                    flushParagraph();
                    endPendingText(false);
                    return true;
                }
                if (!currentTag.selfClosing) {
                    flushParagraph();
                    replaceStyleBits(206158430208L, nextToggleMask());
                    setStyleBits(8589934592L);
                    pendingText.seqFlag = true;
                    tagState.startPos = layout.totalLength;
                    endPendingText(true);
                }
                return true;
            case AlFormatTag.TAG_STYLESHEET:
                if (!cssEnabled)
                    return true;
                if (currentTag.closing) {
                    tagState.decNesting();
                    endPendingText(false);
                } else if (!currentTag.selfClosing) {
                    tagState.incNesting();
                    pendingText.styleFlag = true;
                    endPendingText(true);
                }
                return true;
            case AlFormatTag.TAG_MIDDLE_NAME:
                if (currentTag.closing) {
                    if (pendingText.activeFlag) {
                        endPendingText(false);
                    }
                } else if (!currentTag.selfClosing) {
                    if (pendingText.activeFlag) {
                        pendingText.lastFlag = true;
                        endPendingText(true);
                    }
                }
                return true;
            case AlFormatTag.TAG_BOOK_TITLE:
                if (currentTag.closing) {
                    if ((this.tagState.flags & 0x20000000000000L) != 0) {
                        endPendingText(false);
                        this.tagState.incNesting();
                        flushParagraph();
                    }
                } else if (!currentTag.selfClosing) {
                    if ((this.tagState.flags & 0x20000000000000L) != 0) {
                        pendingText.titleFlag = true;
                        endPendingText(true);
                        this.tagState.decNesting();
                        flushParagraph();
                        replaceStyleBits(206158430208L, nextToggleMask());
                    }
                }
                return true;
            case AlFormatTag.TAG_PROGRAM_USED:
                if (currentTag.closing) {
                    if ((this.tagState.flags & 0x40000000000000L) != 0) {
                        endPendingText(false);
                        clearInnerFlags(36028797018963968L);
                    }
                } else if (!currentTag.selfClosing) {
                    this.cutoffOffset = -2;
                    if ((this.tagState.flags & 0x40000000000000L) != 0) {
                        setInnerFlags(36028797018963968L);
                        pendingText.programFlag = true;
                        endPendingText(true);
                    }
                }
                return true;
            case AlFormatTag.TAG_SEQUENCE:
                if (!currentTag.closing) {
                    if ((this.tagState.flags & 0x10000000000000L) != 0) {
                        replaceStyleBits(206158430208L, nextToggleMask());
                        flushParagraph();
                        writeRatingLine();
                        flushParagraph();
                        clearStyleBits(206158430208L);
                    }
                }
                return true;
            case AlFormatTag.TAG_DOCUMENT_INFO:
                if (currentTag.closing) {
                    if (cutoffOffset == -3 && this.cutoffOffset < 0) {
                        this.cutoffOffset = -this.tagState.markPos;
                    }
                    if ((this.tagState.flags & 0x10000000000000L) != 0) {
                        clearInnerFlags(54043195528445952L);
                    }
                } else if (!currentTag.selfClosing) {
                    if ((this.tagState.flags & 0x10000000000000L) != 0) {
                        setInnerFlags(18014398509481984L);
                        clearInnerFlags(36028797018963968L);
                    }
                }
                return true;
            case AlFormatTag.TAG_LAST_NAME:
                if (currentTag.closing) {
                    if (pendingText.activeFlag) {
                        endPendingText(false);
                    }
                } else if (!currentTag.selfClosing) {
                    if (pendingText.activeFlag) {
                        this.pendingText.firstFlag = true;
                        endPendingText(true);
                    }
                }
                return true;
            case AlFormatTag.TAG_SECTION:
                if (currentTag.closing) {
                    closeSection();
                    this.tagState.level--;
                    flushParagraph();
                    if (!this.tagState.skipNext)
                        setFlagsF(9007199254740992L);

                    endSection();
                } else if (!currentTag.selfClosing) {
                    this.tagState.level++;
                    flushParagraph();
                    if (!this.tagState.skipNext)
                        setFlagsF(281474976710656L);
                    if (this.tagState.level == 1) {
                        setFlagsF(9007199254740992L);
                    }
                    paragraphStarted = true;
                }
                return true;
            case AlFormatTag.TAG_COVERPAGE:
                if (currentTag.closing) {
                    tagState.incNesting();
                    clearStyleBits(4294967296L);
                    flushParagraph();
                } else if (!currentTag.selfClosing) {
                    tagState.decNesting();
                    flushParagraph();
                    setStyleBits(4294967296L);
                }
                return true;
            default:
                break;
        }

        return super.isSkipping();
    }

    @Override
    boolean isBlockTag(int tag) {
        switch (tag) {
            case AlFormatTag.TAG_NUMBER:
            case AlFormatTag.TAG_TITLE:
            case AlFormatTag.TAG_VALUE:
            case AlFormatTag.TAG_CONTENT_TYPE:
                return true;
            default:
                return super.isBlockTag(tag);
        }
    }

    private boolean parseLinkTarget() {
        StringBuilder StrStr = currentTag.getAttr(AlFormatTag.TAG_HREF);
        if (StrStr != null) {
            if ((stateStack.frames[stateStack.top].style & 0x100000000L) != 0) {
                if (StrStr.length() > 0 && StrStr.charAt(0) == '#')
                    StrStr.delete(0, 1);
                cover = StrStr.toString();
            } else {
                appendFlagged('\u0002', false);
                if (StrStr.length() > 0 && StrStr.charAt(0) == '#')
                    StrStr.deleteCharAt(0);
                appendBuilder(StrStr, false);
                appendFlagged('\u0003', false);
                StrStr = currentTag.getAttr(AlFormatTag.TAG_TITLE);
                if (StrStr != null) {
                    appendFlagged('\u000b', false);
                    appendBuilder(StrStr, false);
                    appendFlagged('\f', false);
                    flushParagraph();
                }
            }
        }
        return false;
    }

    private boolean startLink() {
        StringBuilder href = currentTag.getAttr(AlFormatTag.TAG_HREF);
        if (href != null) {
            appendFlagged('\u0001', false);
            appendBuilder(href, false);
            appendFlagged('\u0004', false);
            return true;
        }
        return false;
    }

    private void flushAuthor() {
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        if (firstName != null)
            sb.append(firstName.trim());
        if (middleName != null) {
            if (sb.length() != 0)
                sb.append(' ');
            sb.append(middleName.trim());
        }
        if (lastName != null) {
            if (sb.length() != 0)
                sb.append(' ');
            sb.append(lastName.trim());
        }
        if (nickname != null && (enabled || sb.length() == 0)) {
            if (sb.length() != 0)
                sb.append(' ');
            sb.append(nickname.trim());
        }
        if (sb.length() > 0)
            this.authors.add(sb.toString());
        middleName = null;
        lastName = null;
        firstName = null;
        nickname = null;
    }

    @Override
    protected void resolveFootnotes() {
        if (inTable || cover == null) {
            com.obrovex.engbook.forpublic.IntHolder baseMark = new com.obrovex.engbook.forpublic.IntHolder(1);
            if (this.layout.getLineCount() > 1) {
                this.layout.getLineForPosition(baseMark).styleA |= 0x100000000L;
            }
            this.layout.stripHeaderMarker();
        }

        if (this.contentEntries != null && this.contentEntries.size() > 0) {
            if (this.contentEntries.get(0).position == 0 && this.contentEntries.size() == 1) {
                this.contentEntries.clear();
            }
        }

        super.resolveFootnotes();
    }

    @Override
    protected void closeTag() {
        boolean isEmpty;
        switch (currentTag.tag) {
            case AlFormatTag.TAG_BR:
            case AlFormatTag.TAG_HR:
            case AlFormatTag.TAG_IMG:
            case AlFormatTag.TAG_LINK:
                if (currentTag.closing)
                    return;
                currentTag.selfClosing = true;
                break;
            default:
                break;
        }

        if (currentTag.closing || currentTag.instruction) {
            isEmpty = hasPendingContent();
        } else {
            stateStack.pushFrame(currentTag.tag, currentTag.attrs);
            isEmpty = hasPendingContent();

            if (cssEnabled) {
                switch (currentTag.tag) {
                    case AlFormatTag.TAG_STYLE:
                        StringBuilder attr = currentTag.getAttr(AlFormatTag.TAG_NAME);
                        if (attr == null || attr.indexOf(":") != -1)
                            styles.applyElement(currentTag.tag, null, stateStack); else {
                            Command.fillAttributes(attributeBuffer, attr);
                            styles.applyElement(currentTag.tag, attributeBuffer, stateStack);
                        }
                        break;
                    default:
                        styles.applyElement(currentTag.tag, currentTag.attrs, stateStack);
                        break;
                }
            } else {
                switch (currentTag.tag) {
                    case AlFormatTag.TAG_P: {
                        if (currentTag.attrCount() != 0) {

                            StringBuilder sb = currentTag.getAttr(AlFormatTag.TAG_STYLE);
                            if (sb != null && sb.indexOf(":") != -1)
                                styles.applyStyleAttribute(sb, stateStack);
                        }
                    }
                    break;
                    default: {
                        styles.applyElement(currentTag.tag, null, stateStack);
                        StringBuilder sb = currentTag.getAttr(AlFormatTag.TAG_STYLE);
                        if (sb != null && sb.indexOf(":") != -1)
                            styles.applyStyleAttribute(sb, stateStack);
                    }
                    break;
                }
            }
        }

        if (!isEmpty && !isSkipping() && ready) {
            if (xmlMode && currentTag.tag == AlFormatTag.TAG_XML || !xmlMode && currentTag.tag == AlFormatTag.TAG_META) {
                int cpLocal = readIntAttribute();
                if (cpLocal != -1) {
                    setCodePage(cpLocal);
                }
            }
        }

        if (currentTag.closing || currentTag.selfClosing) {
            long bits = stateStack.frames[stateStack.top].flagsA & 0x30000000000000L;

            stateStack.popFrame(currentTag.tag);
            stateStack.frames[stateStack.top].flagsA |= bits;

            if (!pendingLinkIndices.isEmpty()) {
                dropPendingLinks(stateStack.top);
            }
        }

        if (paragraphBuilder.length > 0) {
            appendChar(getStyleEndChar(), false);
            appendChar(getStyleStartChar(), false);
        }

        paragraphBuilder.textCase = (int) ((stateStack.frames[stateStack.top].flagsB & 0xc000000000000000L) >>> 62);
    }

}
