package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.forpublic.ContentItem;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesZIPRecord;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.engbook.util.LinkTarget;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An EPUB book. AlFilesEPUB starts the text with the package file (OPF): its metadata, manifest,
 * spine and guide are read, then the table of contents (NCX) and the spine's documents are added
 * to the text and read in turn. Each member comes wrapped in an extfile tag that gives its index
 * and kind.
 */
public class ZipBook extends MarkupFormatter {

    // kinds of the members in the text
    private static final int KIND_TEXT = 0;
    private static final int KIND_OPF = 2;
    private static final int KIND_NCX = 3;
    private static final int KIND_IMAGE = 4;
    private static final int KIND_SECONDARY = 5;

    // tagState.flags while the package or the contents are read
    private static final long FLAG_OPF = 0x20000000000000L;
    private static final long FLAG_NCX = 0x40000000000000L;

    // tag and attribute hashes
    private static final int TAG_EXTFILE = -1305639139;
    private static final int TAG_TITLE = 110371416;
    private static final int TAG_CREATOR = 1028554796;
    private static final int TAG_SUBJECT = -1867885268;
    private static final int TAG_LANGUAGE = -1613589672;
    private static final int TAG_DATE = 3076014;
    private static final int TAG_DESCRIPTION = -1724546052;
    private static final int TAG_META = 3347973;
    private static final int TAG_ITEM = 3242771;
    private static final int TAG_SPINE = 109645923;
    private static final int TAG_ITEMREF = 2116223136;
    private static final int TAG_REFERENCE = -925155509;
    private static final int TAG_NAVPOINT = 2109205069;
    private static final int TAG_TEXT = 3556653;
    private static final int TAG_CONTENT = 951530617;
    private static final int TAG_BODY = 3029410;
    private static final int TAG_HEAD = 3198432;
    private static final int TAG_A = 97;
    private static final int TAG_IMG = 104387;
    private static final int TAG_IMAGE = 100313435;

    private static final int ATTR_NUMFILES = -1882631503;
    private static final int ATTR_IDREF = 100061592;
    private static final int ATTR_ID = 3355;
    private static final int ATTR_HREF = 3211051;
    private static final int ATTR_SRC = 114148;
    private static final int ATTR_MEDIA_TYPE = 1893699459;
    private static final int ATTR_PROPERTIES = -926053069;
    private static final int ATTR_LINEAR = -1102672091;
    private static final int ATTR_TOC = 115016;
    private static final int ATTR_ROLE = 3506294;
    private static final int ATTR_NAME = 3373707;
    private static final int ATTR_CONTENT = 951530617;
    private static final int ATTR_TYPE = 3575610;

    /**
     * The member being read, links and pictures are relative to it.
     */
    protected String basePath = null;
    protected String opfPath = null;
    /**
     * The cover page the guide names; applyCoverSource takes its picture.
     */
    protected String coverPath = null;
    /**
     * The manifest id the metadata names as the cover; after the package, the picture's name.
     */
    protected String coverMeta = null;
    protected String coverGuide = null;
    /**
     * The first picture of the manifest.
     */
    protected String coverFallback = null;
    protected int currentSpine = -1;
    protected int spineIndex = 0;
    protected final HashMap<String, ManifestItem> manifest = new HashMap<>();
    protected final ArrayList<ManifestItem> spineItems = new ArrayList<>();

    private String ncxId = null;
    private boolean collectAuthor = false;
    // contents entries of the NCX: label, target, level
    private final ArrayList<String> tocTitles = new ArrayList<>();
    private final ArrayList<String> tocTargets = new ArrayList<>();
    private final ArrayList<Integer> tocLevels = new ArrayList<>();
    private int navLevel = 0;
    private boolean navLabel = false;

    private static final Pattern IMAGE_SRC = Pattern.compile("<(?:\\w+:)?(?:img|image)\\b[^>]*?\\b(?:src|href)\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public ZipBook() {
        styles = new AlCSSHtml();
    }

    public static boolean canOpen(AlFiles file) {
        return file.getIdentStr().contentEquals("epub");
    }

    @Override
    public void initFromFormat(FormatSettings settings, AlFiles f, AlPreferenceOptions prefs) {
        settings.formatOptionsShift = 16L;
        super.initFromFormat(settings, f, prefs);
        xmlMode = true;
        mimeType = "application/epub";
        formatName = "EPUB";
        keepWhitespace = true;
        ready = true;
        setCodePage(65001);
        inTable = settings.noUseCover;
        inBody = true;
        skipNested = (settings.formatOptions & 0x80L) != 0;
        manifest.clear();
        spineItems.clear();
        basePath = null;
        opfPath = null;
        offsetMask = 0xfffff;
        spineIndex = 0;
        currentSpine = -1;
        tagState.state = 18;
        tagState.incNesting();
        styles.initDefaults(this, 65001, AlCSSHtml.CSSHTML_SET.epub, formatOptions & 0xffL);
        if ((settings.formatOptions & 0xffffffffffffL) == 0)
            styles.disabled = true;
        parseBuffer(0, -1);
    }

    @Override
    boolean isBlockTag(int tag) {
        switch (tag) {
            case ATTR_NUMFILES:
            case ATTR_MEDIA_TYPE:
            case ATTR_PROPERTIES:
            case ATTR_LINEAR:
            case ATTR_TOC:
            case ATTR_ROLE:
                return true;
        }
        return super.isBlockTag(tag);
    }

    /**
     * Queues member name (relative to the package) to be read after what is read now.
     */
    protected void addResource(String name, int kind) {
        if (file instanceof AlFilesZIPRecord && ((AlFilesZIPRecord) file).addFilesToRecord(name, kind))
            endOffset = (int) file.getSize();
    }

    /**
     * The picture of the guide's cover page becomes coverGuide.
     */
    protected void applyCoverSource() {
        if (coverPath == null || coverGuide != null)
            return;
        int num = file.getExternalFileNum(coverPath);
        if (num == -1)
            return;
        int size = Math.min(file.getExternalFileSize(num), 65536);
        byte[] data = new byte[size];
        if (size <= 0 || !file.fillBufFromExternalFile(num, 0, data, 0, size))
            return;
        Matcher m = IMAGE_SRC.matcher(new String(data, StandardCharsets.UTF_8));
        if (m.find()) {
            String name = AlFiles.getAbsoluteName(coverPath, m.group(1));
            if (file.getExternalFileNum(name) != -1)
                coverGuide = name;
        }
    }

    @Override
    protected String endCollect() {
        String s = super.endCollect();
        pendingText.clear();
        return s;
    }

    // the package file: metadata, manifest, spine, guide
    private boolean packageTag() {
        int tag = currentTag.tag;
        switch (tag) {
            case TAG_TITLE:
            case TAG_CREATOR:
            case TAG_SUBJECT:
            case TAG_LANGUAGE:
            case TAG_DATE:
            case TAG_DESCRIPTION:
                if (currentTag.closing) {
                    if (collectTag != tag)
                        return true;
                    String s = endCollect();
                    if (s.length() == 0)
                        return true;
                    switch (tag) {
                        case TAG_TITLE:
                            if (title == null)
                                title = s;
                            break;
                        case TAG_CREATOR:
                            if (collectAuthor)
                                authors.add(s);
                            break;
                        case TAG_SUBJECT:
                            genres.add(s);
                            break;
                        case TAG_LANGUAGE:
                            if (language == null)
                                language = s.toLowerCase();
                            break;
                        case TAG_DATE:
                            if (year == null && s.length() >= 4 && ColorUtils.parseIntOrDefault(s.substring(0, 4), 10) != -1)
                                year = s.substring(0, 4);
                            break;
                        case TAG_DESCRIPTION:
                            bodyHtml = s;
                            break;
                    }
                } else if (!currentTag.selfClosing) {
                    String role = attr(ATTR_ROLE);
                    collectAuthor = role == null || role.contentEquals("aut");
                    startCollect(tag);
                }
                return true;
            case TAG_META:
                if (!currentTag.closing) {
                    String name = attr(ATTR_NAME);
                    String content = attr(ATTR_CONTENT);
                    if (name != null && content != null) {
                        if (name.contentEquals("cover")) {
                            coverMeta = content;
                        } else if (name.contentEquals("calibre:series")) {
                            addSeries(content, -1);
                        } else if (name.contentEquals("calibre:series_index") && seriesList.size() > 0) {
                            try {
                                seriesList.get(seriesList.size() - 1).number = Float.parseFloat(content);
                            } catch (NumberFormatException e) {
                                seriesList.get(seriesList.size() - 1).number = -1;
                            }
                        }
                    }
                }
                return true;
            case TAG_ITEM:
                if (!currentTag.closing) {
                    String id = attr(ATTR_ID);
                    String href = attr(ATTR_HREF);
                    String type = attr(ATTR_MEDIA_TYPE);
                    if (id != null && href != null) {
                        if (type == null)
                            type = "";
                        ManifestItem item = new ManifestItem(AlFiles.getAbsoluteName(basePath, href), type);
                        manifest.put(id, item);
                        if (type.startsWith("image")) {
                            if (coverFallback == null)
                                coverFallback = item.href;
                            String prop = attr(ATTR_PROPERTIES);
                            if (prop != null && prop.contains("cover-image") && coverMeta == null)
                                coverMeta = id;
                        }
                    }
                }
                return true;
            case TAG_SPINE:
                if (!currentTag.closing)
                    ncxId = attr(ATTR_TOC);
                return true;
            case TAG_ITEMREF:
                if (!currentTag.closing) {
                    String idref = attr(ATTR_IDREF);
                    ManifestItem item = idref == null ? null : manifest.get(idref);
                    if (item != null) {
                        ManifestItem spine = new ManifestItem(item.href, item.mediaType);
                        String linear = attr(ATTR_LINEAR);
                        spine.secondary = linear != null && linear.contentEquals("no");
                        spineItems.add(spine);
                    }
                }
                return true;
            case TAG_REFERENCE:
                if (!currentTag.closing) {
                    String type = attr(ATTR_TYPE);
                    String href = attr(ATTR_HREF);
                    if (type != null && href != null && type.contentEquals("cover")) {
                        String s = AlFiles.getAbsoluteName(basePath, href);
                        int hash = s.indexOf('#');
                        if (hash != -1)
                            s = s.substring(0, hash);
                        if (file.getExternalFileNum(s) != -1)
                            coverPath = s;
                    }
                }
                return true;
        }
        return true;
    }

    // the NCX: navPoint with navLabel/text and content src
    private boolean contentsTag() {
        switch (currentTag.tag) {
            case TAG_NAVPOINT:
                if (currentTag.closing) {
                    if (navLevel > 0)
                        navLevel--;
                } else if (!currentTag.selfClosing) {
                    navLevel++;
                }
                return true;
            case TAG_TEXT:
                if (currentTag.closing) {
                    if (collectTag == TAG_TEXT) {
                        tocTitles.add(endCollect());
                        tocTargets.add(null);
                        tocLevels.add(navLevel > 0 ? navLevel - 1 : 0);
                    }
                } else if (!currentTag.selfClosing && navLevel > 0) {
                    startCollect(TAG_TEXT);
                }
                return true;
            case TAG_CONTENT:
                if (!currentTag.closing && navLevel > 0 && tocTargets.size() > 0 && tocTargets.get(tocTargets.size() - 1) == null) {
                    String src = attr(ATTR_SRC);
                    if (src != null)
                        tocTargets.set(tocTargets.size() - 1, AlFiles.getAbsoluteName(basePath, src));
                }
                return true;
        }
        return true;
    }

    private void startMember() {
        offsetMask = ColorUtils.parseIntOrDefault(attr(ATTR_NUMFILES), 10);
        pendingOffset = ColorUtils.parseIntOrDefault(attr(ATTR_IDREF), 10);
        basePath = file.getExternalAbsoluteFileName(offsetMask);
        separator = basePath;
        switch (pendingOffset) {
            case KIND_OPF:
                opfPath = basePath;
                setInnerFlags(FLAG_OPF);
                break;
            case KIND_NCX:
                setInnerFlags(FLAG_NCX);
                break;
            default:
                currentSpine++;
                stateStack.reset();
                flushParagraph();
                setFlagsF(9007199254740992L);
                super.addLink(stateStack.top, basePath);
                if (pendingOffset == KIND_IMAGE && basePath != null) {
                    tagState.saveNesting();
                    addImage(basePath);
                    flushParagraph();
                    tagState.restoreNesting();
                }
                break;
        }
    }

    private void endMember() {
        if ((tagState.flags & FLAG_OPF) != 0) {
            clearInnerFlags(FLAG_OPF);
            if (coverMeta != null) {
                ManifestItem item = manifest.get(coverMeta);
                coverMeta = item != null && item.mediaType.startsWith("image") ? item.href : null;
            }
            if (ncxId != null && manifest.get(ncxId) != null)
                addResource(manifest.get(ncxId).href, KIND_NCX);
            if (inBody) {
                for (int j = 0; j < spineItems.size(); j++) {
                    ManifestItem item = spineItems.get(j);
                    if (item.mediaType.indexOf("image/") != -1)
                        addResource(item.href, KIND_IMAGE);
                    else
                        addResource(item.href, item.secondary ? KIND_SECONDARY : KIND_TEXT);
                }
            }
        } else if ((tagState.flags & FLAG_NCX) != 0) {
            clearInnerFlags(FLAG_NCX);
        } else {
            finishOpenTags();
            flushParagraph();
            resolveLinkEnds();
            tagState.nesting = 1;
        }
        offsetMask = 0xfffff;
        pendingOffset = 0;
    }

    private void addImage(String name) {
        appendFlagged('\u0002', false);
        appendString(name, false);
        appendFlagged('\u0003', false);
    }

    // anchors of a document are named "member#id"
    @Override
    void addLink(int level, String name) {
        super.addLink(level, basePath == null ? name : basePath + "#" + name);
    }

    @Override
    protected boolean isSkipping() {
        if (currentTag.tag == TAG_EXTFILE) {
            if (currentTag.closing)
                endMember();
            else if (!currentTag.selfClosing)
                startMember();
            return true;
        }
        if ((tagState.flags & FLAG_OPF) != 0)
            return packageTag();
        if ((tagState.flags & FLAG_NCX) != 0)
            return contentsTag();

        StringBuilder sb;
        if (!currentTag.closing) {
            sb = currentTag.getAttr(ATTR_ID);
            if (sb != null)
                addLink(stateStack.top, sb.toString());
        }

        switch (currentTag.tag) {
            case TAG_HEAD:
                return true;
            case TAG_BODY:
                if (currentTag.closing) {
                    flushParagraph();
                    tagState.nesting = 1;
                } else if (!currentTag.selfClosing) {
                    tagState.nesting = 0;
                }
                return true;
            case TAG_A:
                if (currentTag.closing) {
                    if ((stateStack.frames[stateStack.top].style & 4L) != 0)
                        clearStyleAndFlush(4L);
                } else if (!currentTag.selfClosing) {
                    sb = currentTag.getAttr(ATTR_NAME);
                    if (sb != null)
                        addLink(stateStack.top, sb.toString());
                    sb = currentTag.getAttr(ATTR_HREF);
                    if (sb != null) {
                        String href = sb.toString();
                        if (href.indexOf(':') == -1)
                            href = href.startsWith("#") ? basePath + href : AlFiles.getAbsoluteName(basePath, href);
                        appendFlagged('\u0001', false);
                        appendString(href, false);
                        appendFlagged('\u0004', false);
                        setStyleBitsFlush(4L);
                    }
                }
                return true;
            case TAG_IMG:
            case TAG_IMAGE:
                if (!currentTag.closing) {
                    sb = currentTag.getAttr(currentTag.tag == TAG_IMG ? ATTR_SRC : ATTR_HREF);
                    if (sb != null && sb.indexOf(":") == -1)
                        addImage(AlFiles.getAbsoluteName(basePath, sb.toString()));
                }
                return true;
        }
        return super.isSkipping();
    }

    @Override
    protected void resolveFootnotes() {
        applyCoverSource();
        if (coverMeta != null)
            cover = coverMeta;
        else if (coverGuide != null)
            cover = coverGuide;
        if (cover == null)
            cover = coverFallback;

        for (int i = 0; i < tocTitles.size(); i++) {
            String target = tocTargets.get(i);
            if (target == null)
                continue;
            LinkTarget lt = findLinkTarget(target, true, null);
            int hash = target.indexOf('#');
            if (lt == null && hash != -1)
                lt = findLinkTarget(target.substring(0, hash), true, null);
            String name = tocTitles.get(i).length() == 0 ? "*" : tocTitles.get(i);
            addContentEntry(ContentItem.create(name, lt == null ? -2 : lt.positionS, tocLevels.get(i)));
        }
        super.resolveFootnotes();
    }
}
