/*
 * Sets up the engine for comic archives. initFromFormat switches to non-text XML mode with code
 * page 65001 and parses the whole file from offset 0. postProcess rewrites line breaks in bodyHtml
 * and then calls resolveFootnotes, which makes the first collected image the cover. closeTag
 * changes the code page only when the current tag is not skipped and ready is set, but
 * initFromFormat clears ready.
 */
package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.EmptyCssHtml;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class ComicsBook extends ArchiveBook {

    public ComicsBook() {
        this.styles = new EmptyCssHtml();
    }

    public void setDefaultTitle() {
        this.title = "CBZ/CBR";
    }

    @Override
    public void initFromFormat(FormatSettings fs, AlFiles file, AlPreferenceOptions prefOpts) {
        fs.formatOptionsShift = 0L;
        attachSource(fs, file);
        this.isText = false;
        this.xmlMode = true;
        this.formatName = "COMICS";
        this.ready = false;
        setCodePage(65001);
        this.tagState.state = 0;
        this.tagState.incNesting();
        this.pageIndex = 0;
        this.styles.enabled = true;
        // Parses from offset 0 to the file size, so the whole archive passes through the parser in
        // one call.
        parseBuffer(0, (int) this.file.getSize());
    }

    @Override
    protected void appendChar(char ch, boolean opened) {
        // Characters are kept only while text collection is on and the tag is open.
        if (this.tagState.collecting && opened) {
            this.pendingText.append(ch);
        }
    }

    @Override
    public void postProcess() {
        String str = this.bodyHtml;
        if (str != null) {
            // Carriage returns are replaced before newlines, so "a\r\nb" becomes "a <p>b" rather
            // than holding two breaks.
            String strTmp = str.replace("\r", " ");
            this.bodyHtml = strTmp;
            this.bodyHtml = strTmp.replace("\n", "<p>");
        }
        resolveFootnotes();
    }

    @Override
    void flushParagraph() {
    }

    @Override
    void markEmptyLine() {
    }

    @Override
    protected void resolveFootnotes() {
        // With no images the cover keeps whatever value it had before.
        if (this.images.size() > 0) {
            this.cover = this.images.get(0).name;
        }
    }

    @Override
    protected void closeTag() {
        if (!isSkipping() && this.ready) {
            // For the XML declaration, readIntAttribute gives -1 when no code page is found. The
            // method returns in both cases, so the meta branch below is never tried for this tag.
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
}
