/*
 * Parses FB2 files for their description data. initFromFormat reads option bits into inTable,
 * inBody and omitZeroFraction, and chooses a code page. It then loads the fb2 CSS defaults and
 * parses the whole file. isSkipping skips formatting and body tags, and sets rangeEnd when the
 * description closes. After that, closeTag lets only binary tags through to the code-page
 * handling, and only when inTable is false. endChapter stores the binary span whose id matches the
 * cover and adds every span's length to excludedSize. onBookLoaded clears the metadata and ranges
 * so the object can read another book.
 */
package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.allstyles.EmptyCssHtml;
import com.obrovex.engbook.forpublic.ChapterEntry;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class Fb2Book extends Fb2Parser {
    @Override
    protected void resolveFootnotes() {
    }

    @Override
    protected void closeTag() {
        // Once the description has closed, inTable stops all further handling here. Otherwise any
        // tag other than binary sets state 18 and returns, so only binary tags reach the code
        // below.
        if (this.rangeEnd != -1) {
            if (this.inTable) {
                return;
            }
            if (this.currentTag.tag != AlFormatTag.TAG_BINARY) {
                this.tagState.state = 18;
                return;
            }
        }
        // The code page is taken from the XML declaration, or from a meta tag outside XML mode,
        // only when ready is set. ready is set only when initFromFormat was asked to detect the
        // code page itself.
        if (!isSkipping() && this.ready) {
            if (this.xmlMode && this.currentTag.tag == AlFormatTag.TAG_XML) {
                int val = readIntAttribute();
                if (val != -1) {
                    setCodePage(val);
                    return;
                }
                return;
            }
            if (!this.xmlMode && this.currentTag.tag == AlFormatTag.TAG_META) {
                int cp = readIntAttribute();
                if (cp != -1) {
                    setCodePage(cp);
                }
            }
        }
    }

    @Override
    void clearStyleAndFlush(long style) {
    }

    @Override
    void setStyleBitsFlush(long style) {
    }

    @Override
    protected boolean handleTag(boolean opened) {
        return true;
    }

    @Override
    protected boolean isSkipping() {
        // tag ids are hash codes of the tag names
        switch (this.currentTag.tag) {
            // Each tag listed here is skipped, whether opening or closing.
            case AlFormatTag.TAG_SUBTITLE:
            case AlFormatTag.TAG_EMPTY_LINE:
            case AlFormatTag.TAG_STRIKETHROUGH:
            case AlFormatTag.TAG_STANZA:
            case AlFormatTag.TAG_STRIKE:
            case AlFormatTag.TAG_STRONG:
            case AlFormatTag.TAG_EPIGRAPH:
            case AlFormatTag.TAG_B:
            case AlFormatTag.TAG_I:
            case AlFormatTag.TAG_P:
            case AlFormatTag.TAG_S:
            case AlFormatTag.TAG_V:
            case AlFormatTag.TAG_BR:
            case AlFormatTag.TAG_EM:
            case AlFormatTag.TAG_HR:
            case AlFormatTag.TAG_OL:
            case AlFormatTag.TAG_TD:
            case AlFormatTag.TAG_TH:
            case AlFormatTag.TAG_TR:
            case AlFormatTag.TAG_UL:
            case AlFormatTag.TAG_DEL:
            case AlFormatTag.TAG_DFM:
            case AlFormatTag.TAG_POEM:
            case AlFormatTag.TAG_TABLE:
            case AlFormatTag.TAG_EMPHASIS:
            case AlFormatTag.TAG_TEXT_AUTHOR:
                return true;
            // On closing, rangeEnd takes the current position; outside the body, endOffset also
            // moves there when inTable is set or no cover is known yet.
            case AlFormatTag.TAG_DESCRIPTION:
                if (this.currentTag.closing) {
                    this.rangeEnd = this.tagState.position;
                    if (!this.inBody && (this.inTable || this.cover == null || this.cover.length() == 0)) {
                        this.endOffset = this.tagState.position;
                    }
                    return true;
                }
                return super.isSkipping();
            default:
                return super.isSkipping();
        }
    }

    @Override
    protected void appendChar(char ch, boolean opened) {
        if (this.tagState.collecting && opened) {
            this.pendingText.append(ch);
        }
    }

    @Override
    public void initFromFormat(FormatSettings fs, AlFiles file, AlPreferenceOptions prefOpts) {
        fs.formatOptionsShift = 8L;
        attachSource(fs, file);
        this.keepWhitespace = false;
        this.isPreformatted = false;
        this.xmlMode = true;
        this.mimeType = "application/fb2";
        this.formatName = "FB2";
        // inTable is true when bit 59 of formatOptions is clear. inBody tests bit 60 and
        // omitZeroFraction tests bit 58.
        this.inTable = (fs.formatOptions & 576460752303423488L) == 0;
        this.inBody = (fs.formatOptions & 1152921504606846976L) != 0;
        this.omitZeroFraction = (fs.formatOptions & 288230376151711744L) != 0;
        // A code page of -1 in the settings asks for detection. Any other value is used as given.
        this.ready = fs.codePage == -1;
        if (this.ready) {
            setCodePage(detectCodePage(true, true, true, false));
        } else {
            setCodePage(fs.codePage);
        }
        // If detection also gave -1, the default code page from the settings is used.
        if (this.codePage == -1) {
            setCodePage(fs.codePageDefault);
        }
        // State 18 is in force for incNesting and initDefaults, then reset to 0 before parsing
        // starts.
        this.tagState.state = 18;
        this.tagState.incNesting();
        this.styles.initDefaults(this, 65001, AlCSSHtml.CSSHTML_SET.fb2, 0L);
        this.styles.enabled = true;
        this.tagState.state = 0;
        parseBuffer(0, (int) this.file.getSize());
    }

    @Override
    void markEmptyLine() {
    }

    @Override
    void flushParagraph() {
    }

    @Override
    public void postProcess() {
        String str = this.bodyHtml;
        if (str != null) {
            String strTmp = str.replace("\r", " ");
            this.bodyHtml = strTmp;
            this.bodyHtml = strTmp.replace("\n", "<p>");
        }
        resolveFootnotes();
    }

    @Override
    protected void endChapter() {
        // Only a pendingStart above 0 counts as pending. Only the span whose id equals the cover
        // is stored as an image. excludedSize advances by every span: start 100, end 160 adds 60.
        if (this.tagState.boundStart > 0) {
            this.tagState.boundEnd = this.currentTag.tagStart;
            if (this.cover != null && this.cover.contentEquals(this.tagState.pendingName)) {
                // Stored with kind 1, covering the bytes from boundStart to the tag start where
                // this span ends.
                this.images.add(ChapterEntry.create(this.tagState.pendingName, this.tagState.boundStart, this.tagState.boundEnd, 1));
                if (!this.inBody) {
                    this.endOffset = this.tagState.position;
                }
            }
            this.excludedSize += this.tagState.boundEnd - this.tagState.boundStart;
        }
        // Setting boundStart to -1 makes later calls do nothing until a new start above 0 is
        // recorded, so no span is counted twice.
        this.tagState.boundStart = -1;
    }

    @Override
    public void onBookLoaded() {
        this.tagState.level = 0;
        this.firstName = null;
        this.middleName = null;
        this.lastName = null;
        this.nickname = null;
        this.excludedSize = 0;
        this.title = null;
        // Lists are cleared in place, and a list that is null stays null.
        if (this.authors != null) {
            this.authors.clear();
        }
        if (this.genres != null) {
            this.genres.clear();
        }
        if (this.seriesList != null) {
            this.seriesList.clear();
        }
        this.isText = true;
        this.language = null;
        this.year = null;
        this.bodyHtml = null;
        this.crc = null;
        this.crcSuffix = null;
        // Setting both ranges back to -1 lets closeTag and isSkipping treat the next description
        // as unseen.
        this.rangeEnd = -1;
        this.rangeStart = -1;
        this.tagState.reset();
    }

    /**
     * The constructor clears the same name fields as onBookLoaded and installs an empty style
     * sheet.
     */
    public Fb2Book() {
        this.tagState.level = 0;
        this.firstName = null;
        this.middleName = null;
        this.lastName = null;
        this.nickname = null;
        this.styles = new EmptyCssHtml();
    }
}
