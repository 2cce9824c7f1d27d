package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesMOBI;
import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbook.util.LinkTarget;

/**
 * A MobiPocket book: AlFilesMOBI unpacks its text, which is html; links point at byte positions
 * of that text (filepos) and pictures are named by their record (recindex).
 */
public class MobiDetector extends HtmlBook {

    // attribute hashes
    private static final int ATTR_FILEPOS = -854983848;
    private static final int ATTR_RECINDEX = -804894142;

    public static boolean canOpen(AlFiles file) {
        return file.getIdentStr().contentEquals("mobi");
    }

    @Override
    public void initFromFormat(FormatSettings settings, AlFiles f, AlPreferenceOptions prefs) {
        settings.formatOptionsShift = 16;
        attachSource(settings, f);
        preferences = prefs;

        AlFilesMOBI mobi = (AlFilesMOBI) file;
        xmlMode = false;
        formatName = "MOBI";
        mimeType = "application/x-mobipocket-ebook";
        keepWhitespace = true;
        skipNested = (settings.formatOptions & 0x80L) != 0;

        title = mobi.getTitle();
        authors.addAll(mobi.getAuthors());
        genres.addAll(mobi.getGanres());
        language = mobi.getLang();
        if (mobi.getYear() > 0)
            year = Integer.toString(mobi.getYear());
        bodyHtml = mobi.getDescription();
        crcSuffix = mobi.getBookId();
        if (mobi.getCover() != -1)
            cover = Integer.toString(mobi.getCover());

        ready = false;
        setCodePage(file.getCodePage());

        tagState.state = 0;
        styles.initDefaults(this, 65001, AlCSSHtml.CSSHTML_SET.mobi, formatOptions & 0xffL);
        if ((settings.formatOptions & 0xffffffffffffL) == 0)
            styles.disabled = true;

        parseBuffer(0, (int) file.getSize());
    }

    @Override
    boolean isBlockTag(int tag) {
        return tag == ATTR_FILEPOS || tag == ATTR_RECINDEX || super.isBlockTag(tag);
    }

    @Override
    protected boolean isSkipping() {
        StringBuilder sb;
        switch (currentTag.tag) {
            case AlFormatTag.TAG_A:
                sb = currentTag.getAttr(ATTR_FILEPOS);
                if (sb != null && !currentTag.closing && !currentTag.selfClosing) {
                    appendFlagged('\u0001', false);
                    appendString("#" + parseNumber(sb), false);
                    appendFlagged('\u0004', false);
                    setStyleBitsFlush(4L);
                    return true;
                }
                break;
            case AlFormatTag.TAG_IMG:
                sb = currentTag.getAttr(ATTR_RECINDEX);
                if (sb != null) {
                    if (!currentTag.closing)
                        addImage(Integer.toString(parseNumber(sb)));
                    return true;
                }
                break;
        }
        return super.isSkipping();
    }

    private static int parseNumber(StringBuilder sb) {
        try {
            return Integer.parseInt(sb.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A link "#N" names the byte N of the text: the paragraph holding it.
     */
    @Override
    public LinkTarget findLinkTarget(String name, boolean internal, LinkTarget result) {
        if (name != null && name.length() > 1 && name.charAt(0) == '#' && name.substring(1).matches("\\d+")) {
            LinkTarget lt = result == null ? new LinkTarget() : result;
            lt.name = name;
            lt.positionS = getLineOffset(Integer.parseInt(name.substring(1)));
            return lt;
        }
        return super.findLinkTarget(name, internal, result);
    }
}
