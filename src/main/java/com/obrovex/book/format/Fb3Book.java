/*
 * Reads FB3 containers for their description part. initFromFormat sets XML mode, code page 65001
 * and the fb3 CSS defaults, then calls parseBuffer(0, -1). isSkipping records where the
 * description starts when it opens and where it ends when it closes. Once rangeEnd is set,
 * closeTag returns at once for every later tag. postProcess rewrites line breaks in bodyHtml, and
 * resolveFootnotes does nothing.
 */
package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.allstyles.EmptyCssHtml;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class Fb3Book extends ContainerBook {

    @Override
    protected void closeTag() {
        // rangeEnd stays -1 until the closing description tag is seen.
        if (this.rangeEnd != -1) {
            return;
        }
        // The result is discarded; the call is made only for the ranges that isSkipping records.
        isSkipping();
    }

    @Override
    protected boolean handleTag(boolean opened) {
        return true;
    }

    @Override
    protected void resolveFootnotes() {
    }

    @Override
    protected boolean isSkipping() {
        if (this.currentTag.tag != AlFormatTag.TAG_FB3_DESCRIPTION) {
            return super.isSkipping();
        }
        // Closing sets rangeEnd and endOffset to the current position, opening sets rangeStart
        // from markPos. The tag itself is always skipped.
        if (this.currentTag.closing) {
            this.rangeEnd = this.tagState.position;
            this.endOffset = this.rangeEnd;
        } else {
            this.rangeStart = this.tagState.markPos;
        }
        return true;
    }

    @Override
    protected void appendChar(char ch, boolean opened) {
        if (this.tagState.collecting && opened) {
            this.pendingText.append(ch);
        }
    }

    public Fb3Book() {
        this.containerPath = null;
        this.rootPath = null;
        this.rootFile = null;
        // Keeps the low 20 bits.
        this.offsetMask = 1048575;
        this.pendingOffset = 32;
        this.styles = new EmptyCssHtml();
    }

    @Override
    public void initFromFormat(FormatSettings fs, AlFiles file, AlPreferenceOptions prefOpts) {
        fs.formatOptionsShift = 8L;
        attachSource(fs, file);
        this.xmlMode = true;
        this.mimeType = "application/fb3";
        this.formatName = "FB3";
        this.keepWhitespace = true;
        // inTable is true when bit 59 of formatOptions is clear.
        this.inTable = (fs.formatOptions & 576460752303423488L) == 0;
        this.ready = false;
        this.codePage = 65001;
        this.tagState.state = 18;
        this.tagState.saveNesting();
        this.styles.initDefaults(this, 65001, AlCSSHtml.CSSHTML_SET.fb3, 0L);
        this.styles.enabled = true;
        this.tagState.state = 0;
        parseBuffer(0, -1);
    }

    @Override
    public void postProcess() {
        String str = this.bodyHtml;
        if (str != null) {
            // Carriage returns become spaces before newlines become "<p>", so "\r\n" turns into "
            // <p>".
            String strTmp = str.replace("\r", " ");
            this.bodyHtml = strTmp;
            this.bodyHtml = strTmp.replace("\n", "<p>");
        }
        resolveFootnotes();
    }

    @Override
    void markEmptyLine() {
    }

    @Override
    void flushParagraph() {
    }
}
