package com.obrovex.book.format;

import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.text.CharClass;
import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.forpublic.ChapterEntry;
import com.obrovex.engbook.forpublic.ContentItem;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFileZipEntry;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesCHM;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.engbook.util.LinkTarget;

import java.util.ArrayList;

public class ChmBookReader extends MarkupFormatter {
    private boolean stripCss = false;
    private int nestLevel = 0;
    private int chmCodePage = 1251;
    private char[] codePageTable = null;

    private final ArrayList<TocEntry> pendingLinks = new ArrayList<>();
    private String pendingTitle = null;
    private String pendingLocation = null;

    public ChmBookReader() {
        separator = null;
        styles = new AlCSSHtml();
    }

    private boolean processHrefLink() {
        StringBuilder s = currentTag.getAttr(AlFormatTag.TAG_HREF);
        if (s != null) {
            String strHref = s.toString();

            if (s.indexOf(":") == -1) {
                String path;
                if (s.charAt(0) != '#') {
                    path = AlFiles.getAbsoluteName(separator, s.toString());
                } else {
                    path = separator + s;
                }

                StringBuilder link = new StringBuilder(path);
                int anchorPos = path.indexOf('#');
                if (anchorPos > 0) link.delete(anchorPos, link.length());

                int num = file.getExternalFileNum(link.toString());
                if (num != -1) {
                    link.setLength(0);
                    link.append(file.getExternalAbsoluteFileName(num));
                }
                if (anchorPos > 0) link.append(path.substring(anchorPos));
                strHref = link.toString();
            }

            appendFlagged('\u0001', false);
            appendString(strHref, false);
            appendFlagged('\u0004', false);

            return true;
        }

        return false;
    }

    private void registerLink() {
        if (pendingLocation != null) {
            String anchor = null;

            int hashPos = pendingLocation.indexOf("#");
            if (hashPos != -1) {
                if (hashPos < pendingLocation.length() - 1) anchor = pendingLocation.substring(hashPos + 1);
                if (hashPos > 0) {
                    pendingLocation = pendingLocation.substring(0, hashPos);
                } else {
                    pendingLocation = separator;
                }
            }

            String absolute = AlFiles.getAbsoluteName(separator, pendingLocation);

            int num = file.getExternalFileNum(absolute);
            if (num != -1) {
                ArrayList<AlFileZipEntry> files = file.getFileList();
                AlFileZipEntry entry = files.get(num);

                if (entry.flag == 1 && entry.position == -1) {
                    absolute = file.getExternalAbsoluteFileName(num);
                    ((AlFilesCHM) file).addFilesToRecord(num, 0);
                    endOffset = (int) file.getSize();
                }
            }

            if ((tagState.flags & 0x10000000000000L) != 0) {
                flushParagraph();
                if (pendingTitle != null) {
                    TocEntry l = new TocEntry();

                    l.path = absolute;
                    if (anchor != null) l.path += ("#" + anchor);
                    if (num == -1) {
                        l.path = null;
                    }
                    l.title = pendingTitle;
                    l.level = nestLevel;
                    pendingLinks.add(l);
                }
            }
        } else {
            if ((tagState.flags & 0x10000000000000L) != 0) {
                if (pendingTitle != null) {
                    TocEntry l = new TocEntry();

                    l.path = null;
                    l.title = pendingTitle;
                    l.level = nestLevel;
                    pendingLinks.add(l);
                }
            }
        }
    }

    public static boolean isChmFile(AlFiles file) {
        return (file.getIdentStr().contentEquals("chm"));
    }

    private void clearPending() {
        pendingTitle = null;
        pendingLocation = null;
    }

    public boolean processImageSource() {
        if (offsetMask == 0xfffff) return false;
        if ((stateStack.frames[stateStack.top].style & 0x200L) != 0) return false;

        StringBuilder s = currentTag.getAttr(AlFormatTag.TAG_SRC);
        if (s != null) {
            if (s.indexOf("data:image") == 0) {
                int base64Pos = s.indexOf("base64");
                int commaPos = s.indexOf(",");

                if (commaPos > 0) {
                    s.setLength(0);
                    s.append(String.format("://$$$%d.image", currentTag.getAttrStart(AlFormatTag.TAG_SRC)));

                    // inline image data: raw (8) or base64-encoded (1)
                    ChapterEntry image = ChapterEntry.create(
                            s.toString(),
                            currentTag.getAttrStart(AlFormatTag.TAG_SRC) + commaPos + 1,
                            currentTag.getAttrStart(AlFormatTag.TAG_SRC) + currentTag.getAttrLength(AlFormatTag.TAG_SRC),
                            base64Pos < 0 || base64Pos >= commaPos ? 8 : 1
                    );
                    images.add(image);
                }
            }
        }

        if (s == null) s = currentTag.getAttr(AlFormatTag.TAG_HREF);
        if (s != null) {
            String path = AlFiles.getAbsoluteName(separator, s.toString());
            int num = file.getExternalFileNum(path);
            if (num != -1) path = file.getExternalAbsoluteFileName(num);

            appendFlagged('\u0002', false);
            appendString(path, false);
            appendFlagged('\u0003', false);
        }

        return false;
    }

    @Override
    public void initFromFormat(FormatSettings settings, AlFiles file, AlPreferenceOptions prefs) {

        settings.formatOptionsShift = 32;
        super.initFromFormat(settings, file, prefs);

        this.xmlMode = false;
        this.formatName = "CHM";
        this.keepWhitespace = true;
        this.isFixedLayout = true;

        if ((settings.formatOptions & 0x2000000000000000L) != 0) stripCss = true;

        inTable = settings.noUseCover;
        ignoreSpaces  = (settings.formatOptions & 0x4000000000000L) != 0;
        skipNested  = (settings.formatOptions & 0x80L) != 0;
        nestLevel = 0;

        ready = true;

        chmCodePage =  AlFilesCHM.chmCodePage;
        if (chmCodePage == -1) chmCodePage = settings.codePageDefault;
        setCodePage(chmCodePage);
        codePageTable = charTable;

        tagState.state = 18;
        tagState.saveNesting();

        styles.initDefaults(this, 65001, AlCSSHtml.CSSHTML_SET.html, 0xffL & settings.formatOptions);
        if ((settings.formatOptions & 0xffffffffffffL) == 0) styles.disabled = true;

        parseBuffer(0,-1);
    }

    @Override
    protected void resolveFootnotes() {
        if (pendingLinks.size() > 0) {
            int base = 0;
            for (int i = 0; i < pendingLinks.size(); i++) {
                TocEntry l = pendingLinks.get(i);
                if (l.path == null) {
                    // take the target of the next entry that has one
                    for (int k = i + 1; k < pendingLinks.size(); k++) {
                        TocEntry next = pendingLinks.get(k);
                        if (next.path != null) {
                            l.path = next.path;
                            break;
                        }
                    }

                    if (l.path == null) {
                        addContentEntry(ContentItem.create(l.title, -2, l.level));
                    } else {
                        for (int k = base; k < links.size(); k++) {
                            LinkTarget target = links.get(k);
                            if (target.name.contentEquals(l.path)) {
                                addContentEntry(ContentItem.create(l.title, target.positionS, l.level));
                                break;
                            }
                        }
                    }
                } else {
                    for (int k = base; k < links.size(); k++) {
                        LinkTarget target = links.get(k);
                        if (target.name.contentEquals(l.path)) {
                            addContentEntry(ContentItem.create(l.title, target.positionS, l.level));
                            base = k + 1;
                            break;
                        }
                    }
                }
            }
        }

        super.resolveFootnotes();
    }

    @Override
    public ChapterEntry findOrAddExternal(String link) {
        link = link.toLowerCase();
        return super.findOrAddExternal(link);
    }

    @Override
    public LinkTarget findLinkTarget(String linkName, boolean targeted, LinkTarget curHotDoc) {
        if (!targeted) return null;
        linkName = linkName.toLowerCase();
        return super.findLinkTarget(linkName, true, curHotDoc);
    }

    @Override
    protected void setCodePage(int codePage) {
        super.setCodePage(codePage);
        charTable = CharClass.getCharTable(chmCodePage);
    }

    @Override
    void addLink(int level, String name) {
        StringBuilder fullName = new StringBuilder();
        if (separator != null && separator.length() > 0) {
            fullName.append(separator);
            fullName.append('#');
        }

        super.addLink(level, fullName.append(name).toString());
    }

    @Override
    public boolean isSkipping() {

        if ((tagState.flags & 0xf0000000000000L) == 0) {
            if (currentTag.tag != AlFormatTag.TAG_EXTFILE) {
                StringBuilder r = currentTag.getAttr(AlFormatTag.TAG_ID);
                if (r != null) {
                    addLink(stateStack.top, r.toString());
                }
            }
        }

        if (currentTag.tag != AlFormatTag.TAG_TC) {
            if (currentTag.tag == AlFormatTag.TAG_TD)
                return handleTag(!skipNested);

            switch (currentTag.tag) {
                case AlFormatTag.TAG_EXTFILE:
                    // boundary of an embedded document inside the archive
                    if (currentTag.closing) {
                        finishOpenTags();
                        resetStyleMask();
                        styles.reset();
                        styles.enabled = true;

                        if ((tagState.flags & 0x10000000000000L) != 0) tagState.decNesting();
                        if ((tagState.flags & 0x10000000000000L) != 0 || tagState.position + 10 >= endOffset) {
                            ArrayList<AlFileZipEntry> files = file.getFileList();
                            for (int i = 0; i < files.size(); i++) {
                                AlFileZipEntry entry = files.get(i);
                                if (entry.flag == 1 && entry.position == -1) {
                                    ((AlFilesCHM) file).addFilesToRecord(i, 0);
                                }
                            }
                            endOffset = (int) file.getSize();
                        }

                        flushParagraph();
                        resolveLinkEnds();

                        applyStyleTrims();
                        resetTableState();
                        setFlagsF(9007199254740992L);
                        clearInnerFlags(67558392457068544L);

                        offsetMask = 0xfffff;
                        separator = null;
                    } else if (!currentTag.selfClosing) {
                        stateStack.reset();
                        setFlagsF(9007199254740992L);
                        StringBuilder k = currentTag.getAttr(AlFormatTag.TAG_NUMFILES);
                        if (k != null) {
                            offsetMask = ColorUtils.parseIntBuilder(k, 10);
                            String name = file.getExternalAbsoluteFileName(offsetMask);
                            addLink(stateStack.top, name);
                            separator = name;
                        }
                        k = currentTag.getAttr(AlFormatTag.TAG_IDREF);
                        if (k != null) {
                            int b = ColorUtils.parseIntBuilder(k, 10);
                            // type 9 marks the table of contents
                            if (b == 9) {
                                setInnerFlags(4503599627370496L);
                                tagState.incNesting();
                                nestLevel = 0;
                            }
                        }
                    }

                    return true;
                case AlFormatTag.TAG_IFRAME:
                case AlFormatTag.TAG_FRAME:
                    if (!currentTag.closing && !currentTag.selfClosing) {
                        StringBuilder h = currentTag.getAttr(AlFormatTag.TAG_SRC);
                        if (h != null && h.indexOf(":") == -1) {
                            pendingLocation = h.toString().toLowerCase();
                            registerLink();
                        }
                    }
                    return true;
                case AlFormatTag.TAG_OBJECT:
                    if ((tagState.flags & 0x10000000000000L) != 0) {
                        if (currentTag.closing) {
                            registerLink();
                            clearInnerFlags(36028797018963968L);
                        } else if (!currentTag.selfClosing) {
                            setInnerFlags(36028797018963968L);
                            clearPending();
                        }
                    }
                    return true;
                case AlFormatTag.TAG_A:
                    if (currentTag.closing) {
                        if ((stateStack.frames[stateStack.top].style & 4L) != 0) {
                            clearStyleAndFlush(4L);
                        }
                    } else if (!currentTag.selfClosing) {
                        StringBuilder h = currentTag.getAttr(AlFormatTag.TAG_HREF);
                        if (h != null && h.indexOf(":") == -1) {
                            pendingLocation = h.toString().toLowerCase();
                            registerLink();
                        }

                        h = currentTag.getAttr(AlFormatTag.TAG_NAME);
                        if (h != null) addLink(stateStack.top, h.toString());

                        if (processHrefLink()) {
                            setStyleBitsFlush(4L);
                        }
                    }
                    return true;
                case AlFormatTag.TAG_LI:
                    if (currentTag.closing) {
                        flushAndMark(false);
                    } else if (!currentTag.selfClosing) {
                        flushAndMark(true);
                    } else {
                        flushAndMark(true);
                    }

                    return true;
                case AlFormatTag.TAG_OL:
                case AlFormatTag.TAG_UL:
                    if ((tagState.flags & 0x10000000000000L) != 0) {
                        if (currentTag.closing) {
                            if (nestLevel > 0) nestLevel--;
                        } else if (!currentTag.selfClosing) {
                            nestLevel++;
                        }
                    } else {
                        if (currentTag.closing) {
                            endList();
                        } else if (!currentTag.selfClosing) {
                            StringBuilder type = currentTag.getAttr(AlFormatTag.TAG_TYPE);
                            StringBuilder start = currentTag.getAttr(AlFormatTag.TAG_START);
                            applyListStyle(currentTag.tag == AlFormatTag.TAG_UL, type, start);
                        }
                    }
                    return true;
                case AlFormatTag.TAG_TH:
                case AlFormatTag.TAG_TR:
                case AlFormatTag.TAG_TABLE:
                    return handleTag(!skipNested);
                case AlFormatTag.TAG_IMG:
                    if (!currentTag.closing) processImageSource();
                    return true;
                case AlFormatTag.TAG_TBL:
                case AlFormatTag.TAG_GRIDSPAN:
                    break;
                case AlFormatTag.TAG_BODY:
                    if (currentTag.closing) {
                        clearInnerFlags(4398046511104L);
                        flushParagraph();
                        setFlagsF(9007199254740992L);
                    } else if (!currentTag.selfClosing) {
                        tagState.saveNesting();
                        flushParagraph();
                        styles.enabled = false;
                        styles.startBody();
                    }
                    return true;
                case AlFormatTag.TAG_HEAD:
                    if (currentTag.closing) {
                        tagState.decNesting();
                        flushParagraph();
                    } else if (!currentTag.selfClosing) {
                        flushParagraph();
                        tagState.incNesting();
                    }
                    return true;
                case AlFormatTag.TAG_HTML:
                    if (!currentTag.closing) {
                        stateStack.reset();
                    }
                    return true;
                case AlFormatTag.TAG_LINK:
                    if (!currentTag.closing) {
                        StringBuilder contentType = currentTag.getAttr(AlFormatTag.TAG_TYPE);
                        StringBuilder rel = currentTag.getAttr(AlFormatTag.TAG_REL);
                        if (contentType != null && "text/css".contentEquals(contentType) || rel != null && "stylesheet".contentEquals(rel)) {
                            StringBuilder h = currentTag.getAttr(AlFormatTag.TAG_HREF);
                            if (h != null) {
                                styles.loadStyleSheet(h.toString(), separator, 65001, 0);
                            }
                        }
                    }
                    return true;
                case AlFormatTag.TAG_PARAM:
                    if ((tagState.flags & 0x80000000000000L) != 0 && !currentTag.closing && !currentTag.selfClosing) {
                        StringBuilder param = currentTag.getAttr(AlFormatTag.TAG_NAME);
                        StringBuilder value  = currentTag.getAttr(AlFormatTag.TAG_VALUE);
                        if (param != null && value != null) {
                            String p = param.toString();
                            String v = value.toString();
                            if (p.equalsIgnoreCase("Name")) {
                                if (v != null && v.trim().length() > 0) pendingTitle = v;
                            }
                            if (p.equalsIgnoreCase("Local")) {
                                if (v != null && v.trim().length() > 0) {
                                    if (!v.trim().toLowerCase().contains(":")) {
                                        pendingLocation = v.toLowerCase();
                                    }
                                }
                            }
                        }
                    }
                    return true;
                default:
                    switch (currentTag.tag) {
                        case AlFormatTag.TAG_H1:
                            if (currentTag.closing) {
                                flushParagraph();
                                endPendingText(false);
                            } else if (!currentTag.selfClosing) {
                                flushParagraph();
                                replaceStyleBits(206158430208L, nextToggleMask());
                                setStyleBits(8589934592L);
                            } else {
                                flushParagraph();
                                markEmptyLine();
                            }
                            return true;
                        case AlFormatTag.TAG_H2: // "h2" .. "h9"
                        case AlFormatTag.TAG_H3:
                        case AlFormatTag.TAG_H4:
                        case AlFormatTag.TAG_H5:
                        case AlFormatTag.TAG_H6:
                        case AlFormatTag.TAG_H7:
                        case AlFormatTag.TAG_H8:
                        case AlFormatTag.TAG_H9:
                            if (currentTag.closing) {
                                flushParagraph();
                            } else if (!currentTag.selfClosing) {
                                flushParagraph();
                                replaceStyleBits(206158430208L, nextToggleMask());
                            } else {
                                flushParagraph();
                                markEmptyLine();
                            }
                            return true;
                        default:
                            return super.isSkipping();
                    }
            }
        }

        flushParagraph();
        return true;
    }

    @Override
    protected char lookupEntity(String name) {
        char ch = super.lookupEntity(name);
        if (ch >= 0x80 && ch <= 0xff) {
            ch = codePageTable[ch - 0x80];
        }
        return ch;
    }

    @Override
    protected int parseNumericEntity(String s, int radix) {
        int val = ColorUtils.parseIntOrDefault(s, radix);
        if (val >= 0x80 && val <= 0xff)
            val = codePageTable[val - 0x80];

        return val;
    }

    @Override
    public boolean isBlockTag(int tag) {
        switch (tag) {
            case AlFormatTag.TAG_NUMFILES:
            case AlFormatTag.TAG_NUMBER:
            case AlFormatTag.TAG_REL:
            case AlFormatTag.TAG_TITLE:
            case AlFormatTag.TAG_VALUE:
            case AlFormatTag.TAG_CONTENT_TYPE:
                return true;
            default:
                return super.isBlockTag(tag);
        }
    }

    static class TocEntry {
        String path = null;
        String title = null;
        int level = 0;
    }

}
