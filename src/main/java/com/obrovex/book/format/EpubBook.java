/*
 * Reads an EPUB package. initFromFormat sets XML mode, code page 65001, parser state 18 and the
 * epub CSS defaults, then calls parseBuffer(0, -1). While parsing, isSkipping picks up a cover
 * path from reference tags. When a flagged ext-file tag closes, it fixes the end offset, registers
 * every spine item as a resource when inBody is set, and checks coverMeta against the manifest.
 * closeTag runs isSkipping until rangeEnd is set. postProcess then rewrites line breaks and
 * resolveFootnotes chooses the cover.
 */
package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.allstyles.EmptyCssHtml;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class EpubBook extends ZipBook {

    @Override
    protected void resolveFootnotes() {
        applyCoverSource();
        // Order of preference: coverMeta, then coverGuide, then coverFallback, which is used only
        // if cover is still null. If coverMeta and coverGuide are both null, cover keeps its
        // earlier value and the fallback check still applies.
        if (this.coverMeta != null) {
            this.cover = this.coverMeta;
        } else if (this.coverGuide != null) {
            this.cover = this.coverGuide;
        }
        if (this.cover == null && this.coverFallback != null) {
            this.cover = this.coverFallback;
        }
    }

    @Override
    protected void closeTag() {
        // rangeEnd stays -1 until isSkipping handles the closing ext-file tag. After that every
        // later tag is ignored here.
        if (this.rangeEnd != -1) {
            return;
        }
        // The result is discarded; the call is made only for the fields that isSkipping sets.
        isSkipping();
    }

    @Override
    protected boolean handleTag(boolean opened) {
        return true;
    }

    @Override
    protected boolean isSkipping() {
        int tag = this.currentTag.tag;
        if (tag != AlFormatTag.TAG_EXTFILE) {
            if (tag != AlFormatTag.TAG_REFERENCE) {
                // itemref tags are skipped outright when inBody is false. With inBody set, they go
                // to the superclass like other tags.
                return (tag != AlFormatTag.TAG_ITEMREF || this.inBody) ? super.isSkipping() : true;
            }
            // An opening tag with the flag bit names a cover only when its second attribute is
            // "cover"; the path is kept only if the file has an entry with that resolved name.
            if (!this.currentTag.closing && (this.tagState.flags & 0x20000000000000L) != 0) {
                StringBuilder href = this.currentTag.getAttr(AlFormatTag.TAG_HREF);
                StringBuilder type = this.currentTag.getAttr(AlFormatTag.TAG_TYPE);
                if (type != null && href != null && "cover".contentEquals(type)) {
                    String s = AlFiles.getAbsoluteName(this.basePath, href.toString());
                    if (this.file.getExternalFileNum(s) != -1) {
                        this.coverPath = s;
                    }
                }
            }
            // Reference tags are skipped whether or not a cover path was taken from them.
            return true;
        }
        if (this.currentTag.closing && (this.tagState.flags & 0x20000000000000L) != 0) {
            // endOffset and rangeEnd both take markPos. Because rangeEnd is no longer -1, closeTag
            // stops calling this method.
            this.endOffset = this.tagState.markPos;
            this.rangeEnd = this.endOffset;
            if (this.inBody) {
                for (int j = 0; j < this.spineItems.size(); j++) {
                    // indexOf matches "image/" anywhere in the media type. Image items are added
                    // with kind 4, other items with kind 5 when secondary and 0 otherwise.
                    if (this.spineItems.get(j).mediaType.indexOf("image/") != -1) {
                        addResource(this.spineItems.get(j).href, 4);
                    } else {
                        addResource(this.spineItems.get(j).href, this.spineItems.get(j).secondary ? 5 : 0);
                    }
                }
            }
            // coverMeta holds a manifest key here. It is replaced by that item's href only when
            // the media type starts with "image"; otherwise it ends up null.
            if (this.coverMeta != null) {
                ManifestItem item = this.manifest.get(this.coverMeta);
                this.coverMeta = null;
                if (item != null) {
                    String encoding = item.mediaType;
                    if (encoding.startsWith("image")) {
                        this.coverMeta = item.href;
                    }
                }
            }
            return true;
        }
        return super.isSkipping();
    }

    @Override
    protected void appendChar(char ch, boolean opened) {
        if (this.tagState.collecting && opened) {
            this.pendingText.append(ch);
        }
    }

    public EpubBook() {
        this.styles = new EmptyCssHtml();
    }

    @Override
    public void initFromFormat(FormatSettings fs, AlFiles file, AlPreferenceOptions prefOpts) {
        fs.formatOptionsShift = 16L;
        attachSource(fs, file);
        this.xmlMode = true;
        this.mimeType = "application/epub";
        this.formatName = "EPUB";
        this.keepWhitespace = true;
        this.ready = true;
        setCodePage(65001);
        this.inTable = false;
        // Tests bit 60 of formatOptions.
        this.inBody = (fs.formatOptions & 1152921504606846976L) != 0;
        this.tagState.state = 18;
        this.tagState.incNesting();
        this.basePath = null;
        // Keeps the low 20 bits.
        this.offsetMask = 1048575;
        this.spineIndex = 0;
        this.opfPath = null;
        this.currentSpine = -1;
        this.styles.initDefaults(this, 65001, AlCSSHtml.CSSHTML_SET.epub, 0L);
        this.styles.enabled = true;
        // An end of -1 is passed here, not the file size.
        parseBuffer(0, -1);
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
    void markEmptyLine() {
    }

    @Override
    void flushParagraph() {
    }
}
