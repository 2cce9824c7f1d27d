package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.EmptyCssHtml;
import com.obrovex.engbook.forpublic.ChapterEntry;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.engbook.util.AlPreferenceOptions;

/**
 * A comic: the pictures of an archive in name order (AlFilesCBZ lists them as img tags), one
 * page each; or a single picture file. The first picture is the cover.
 */
public class ArchiveBook extends HtmlParser {

    /**
     * Pictures read so far.
     */
    protected int pageIndex = 0;

    public ArchiveBook() {
        styles = new EmptyCssHtml();
    }

    @Override
    public void initFromFormat(FormatSettings settings, AlFiles f, AlPreferenceOptions prefs) {
        settings.formatOptionsShift = 0L;
        super.initFromFormat(settings, f, prefs);
        isText = false;
        xmlMode = true;
        formatName = "COMICS";
        mimeType = "image/*";
        ready = false;
        setCodePage(65001);
        tagState.state = 0;
        pageIndex = 0;
        styles.initDefaults(this, 65001, com.obrovex.engbook.allstyles.AlCSSHtml.CSSHTML_SET.empty, 0L);

        if (ComicsFormat.isImageFile(file)) {
            addPage(file.fileName, ChapterEntry.create(file.fileName, 0, 0, 2));
        } else {
            // the text is only the page list: its own characters are not part of the book
            tagState.incNesting();
            parseBuffer(0, (int) file.getSize());
        }
    }

    private void addPage(String name, ChapterEntry image) {
        if (name == null)
            return;
        images.add(image);
        pageIndex++;
        flushParagraph();
        tagState.saveNesting();
        appendFlagged('\u0002', false);
        appendString(name, false);
        appendFlagged('\u0003', false);
        flushParagraph();
        tagState.restoreNesting();
        setFlagsF(9007199254740992L);
    }

    @Override
    protected boolean isSkipping() {
        if (currentTag.tag == AlFormatTag.TAG_IMG && !currentTag.closing) {
            StringBuilder src = currentTag.getAttr(AlFormatTag.TAG_SRC);
            if (src != null) {
                String name = src.toString();
                int num = file.getExternalFileNum(name);
                if (num != -1)
                    addPage(name, ChapterEntry.create(name, num, file.getExternalFileSize(num), 0));
            }
        }
        return true;
    }

    @Override
    protected void resolveFootnotes() {
        if (images.size() > 0)
            cover = images.get(0).name;
        super.resolveFootnotes();
    }
}
