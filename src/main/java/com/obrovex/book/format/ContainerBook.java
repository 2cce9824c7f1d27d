package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbook.util.ColorUtils;

import java.util.HashMap;

/**
 * An FB3 book. AlFilesFB3 makes one text of its parts, each wrapped in an extfile tag: the
 * package relationships (which name the cover), the content types, the body's relationships
 * (which name its pictures), the description (the metadata) and the body.
 */
public class ContainerBook extends MarkupFormatter {

    private static final int KIND_BODY = 0;

    // tag and attribute hashes
    private static final int TAG_EXTFILE = -1305639139;
    private static final int TAG_RELATIONSHIP = -261851592;
    private static final int TAG_DESCRIPTION = -1143118298;
    private static final int TAG_TITLE = 110371416;
    private static final int TAG_MAIN = 3343801;
    private static final int TAG_SEQUENCE = 1349547969;
    private static final int TAG_RELATIONS = -1808160095;
    private static final int TAG_CLASSIFICATION = 93464956;
    private static final int TAG_SUBJECT = -1867885268;
    private static final int TAG_FIRST_NAME = -207161464;
    private static final int TAG_MIDDLE_NAME = 374896579;
    private static final int TAG_LAST_NAME = 1966946146;
    private static final int TAG_LANG = 3314158;
    private static final int TAG_DATE = 3076014;
    private static final int TAG_ANNOTATION = -1555043537;
    private static final int TAG_P = 112;
    private static final int TAG_SECTION = 1970241253;
    private static final int TAG_NOTES = 105008833;
    private static final int TAG_NOTE = 3387378;
    private static final int TAG_A = 97;
    private static final int TAG_IMG = 104387;
    private static final int TAG_SUBTITLE = -2060497896;
    private static final int TAG_EPIGRAPH = -643941648;

    private static final int ATTR_NUMFILES = -1882631503;
    private static final int ATTR_IDREF = 100061592;
    private static final int ATTR_ID = 3355;
    private static final int ATTR_TYPE = 3575610;
    private static final int ATTR_TARGET = -880905839;
    private static final int ATTR_LINK = 3321850;
    private static final int ATTR_NUMBER = -1034364087;
    private static final int ATTR_VALUE = 111972721;
    private static final int ATTR_HREF = 3211051;
    private static final int ATTR_SRC = 114148;

    /**
     * The book's thumbnail, which the package relationships name.
     */
    protected String containerPath = null;
    /**
     * The part whose relationships are read: their targets are relative to it.
     */
    protected String rootPath = null;
    /**
     * The part being read.
     */
    protected String rootFile = null;

    private final HashMap<String, String> relations = new HashMap<>();
    // where in the description the text is
    private boolean inTitle = false;
    private boolean inSequence = false;
    private boolean inAuthor = false;
    private boolean inClassification = false;
    private boolean inAnnotation = false;
    private String sequenceName = null;
    private float sequenceNumber = -1;
    private String authorName = null;
    private String firstName = null;
    private String middleName = null;
    private String lastName = null;
    private final StringBuilder annotation = new StringBuilder();

    public ContainerBook() {
        styles = new AlCSSHtml();
    }

    public static boolean canOpen(AlFiles file) {
        return file.getIdentStr().contentEquals("fb3");
    }

    @Override
    public void initFromFormat(FormatSettings settings, AlFiles f, AlPreferenceOptions prefs) {
        settings.formatOptionsShift = 8L;
        super.initFromFormat(settings, f, prefs);
        xmlMode = true;
        mimeType = "application/fb3";
        formatName = "FB3";
        keepWhitespace = true;
        inTable = settings.noUseCover;
        skipNested = (settings.formatOptions & 0x80L) != 0;
        ready = false;
        setCodePage(65001);
        containerPath = null;
        rootPath = null;
        rootFile = null;
        offsetMask = 0xfffff;
        pendingOffset = 32;
        relations.clear();
        tagState.state = 18;
        tagState.incNesting();
        styles.initDefaults(this, 65001, AlCSSHtml.CSSHTML_SET.fb3, formatOptions & 0xffL);
        if ((settings.formatOptions & 0xffffffffffffL) == 0)
            styles.disabled = true;
        tagState.state = 0;
        parseBuffer(0, -1);
    }

    @Override
    boolean isBlockTag(int tag) {
        switch (tag) {
            case ATTR_NUMFILES:
            case ATTR_TARGET:
            case ATTR_LINK:
            case ATTR_NUMBER:
            case ATTR_VALUE:
                return true;
        }
        return super.isBlockTag(tag);
    }

    // "/fb3/_rels/body.xml.rels" describes "/fb3/body.xml"; "/_rels/.rels" the package "/"
    static String relationsOwner(String name) {
        if (name == null)
            return "/";
        int i = name.lastIndexOf("/_rels/");
        if (i == -1 || !name.endsWith(".rels"))
            return name;
        return name.substring(0, i + 1) + name.substring(i + 7, name.length() - 5);
    }

    private boolean partTag() {
        if (currentTag.closing) {
            resolveLinkEnds();
            flushParagraph();
            tagState.nesting = 1;
            rootPath = null;
            offsetMask = 0xfffff;
            pendingOffset = 32;
        } else if (!currentTag.selfClosing) {
            offsetMask = ColorUtils.parseIntOrDefault(attr(ATTR_NUMFILES), 10);
            pendingOffset = ColorUtils.parseIntOrDefault(attr(ATTR_IDREF), 10);
            rootFile = file.getExternalAbsoluteFileName(offsetMask);
            rootPath = relationsOwner(rootFile);
            tagState.nesting = pendingOffset == KIND_BODY ? 0 : 1;
        }
        return true;
    }

    // the metadata of the description
    private boolean descriptionTag() {
        int tag = currentTag.tag;
        boolean open = !currentTag.closing && !currentTag.selfClosing;
        switch (tag) {
            case TAG_DESCRIPTION:
                if (currentTag.closing) {
                    rangeEnd = tagState.position;
                } else {
                    rangeStart = tagState.markPos;
                }
                return true;
            case TAG_TITLE:
                inTitle = open;
                return true;
            case TAG_SEQUENCE:
                if (open) {
                    inSequence = true;
                    sequenceName = null;
                    String n = attr(ATTR_NUMBER);
                    sequenceNumber = -1;
                    if (n != null) {
                        try {
                            sequenceNumber = Float.parseFloat(n.trim());
                        } catch (NumberFormatException e) {
                            sequenceNumber = -1;
                        }
                    }
                } else if (currentTag.closing) {
                    inSequence = false;
                    if (sequenceName != null && sequenceName.length() > 0)
                        addSeries(sequenceName, sequenceNumber);
                }
                return true;
            case TAG_CLASSIFICATION:
                inClassification = open;
                return true;
            case TAG_RELATIONS:
                return true;
            case TAG_SUBJECT:
                if (inClassification) {
                    if (open) {
                        startCollect(TAG_SUBJECT);
                    } else if (currentTag.closing && collectTag == TAG_SUBJECT) {
                        String s = endCollect();
                        if (s.length() > 0)
                            genres.add(s);
                    }
                } else if (open) {
                    String link = attr(ATTR_LINK);
                    inAuthor = link != null && link.contentEquals("author");
                    authorName = firstName = middleName = lastName = null;
                } else if (currentTag.closing && inAuthor) {
                    inAuthor = false;
                    StringBuilder sb = new StringBuilder();
                    for (String s : new String[]{lastName, firstName, middleName}) {
                        if (s != null && s.length() > 0) {
                            if (sb.length() > 0)
                                sb.append(' ');
                            sb.append(s);
                        }
                    }
                    if (sb.length() == 0 && authorName != null)
                        sb.append(authorName);
                    if (sb.length() > 0)
                        authors.add(sb.toString());
                }
                return true;
            case TAG_MAIN:
            case TAG_FIRST_NAME:
            case TAG_MIDDLE_NAME:
            case TAG_LAST_NAME:
            case TAG_LANG:
                if (open) {
                    startCollect(tag);
                } else if (currentTag.closing && collectTag == tag) {
                    String s = endCollect();
                    switch (tag) {
                        case TAG_MAIN:
                            if (inAuthor)
                                authorName = s;
                            else if (inSequence)
                                sequenceName = s;
                            else if (inTitle && title == null)
                                title = s;
                            break;
                        case TAG_FIRST_NAME:
                            firstName = s;
                            break;
                        case TAG_MIDDLE_NAME:
                            middleName = s;
                            break;
                        case TAG_LAST_NAME:
                            lastName = s;
                            break;
                        case TAG_LANG:
                            if (language == null && s.length() > 0)
                                language = s.toLowerCase();
                            break;
                    }
                }
                return true;
            case TAG_DATE:
                if (open) {
                    String v = attr(ATTR_VALUE);
                    if (v != null && v.length() >= 4 && year == null && ColorUtils.parseIntOrDefault(v.substring(0, 4), 10) != -1)
                        year = v.substring(0, 4);
                    startCollect(TAG_DATE);
                } else if (currentTag.closing && collectTag == TAG_DATE) {
                    String s = endCollect();
                    if (year == null && s.length() >= 4 && ColorUtils.parseIntOrDefault(s.substring(0, 4), 10) != -1)
                        year = s.substring(0, 4);
                }
                return true;
            case TAG_ANNOTATION:
                if (open) {
                    inAnnotation = true;
                    annotation.setLength(0);
                    startCollect(TAG_ANNOTATION);
                } else if (currentTag.closing && inAnnotation) {
                    inAnnotation = false;
                    annotation.append(endCollect());
                    String s = annotation.toString().trim();
                    if (s.length() > 0)
                        bodyHtml = s;
                }
                return true;
            case TAG_P:
                if (inAnnotation && currentTag.closing)
                    pendingText.append('\n');
                return true;
        }
        return true;
    }

    @Override
    protected boolean isSkipping() {
        int tag = currentTag.tag;
        if (tag == TAG_EXTFILE)
            return partTag();

        if (tag == TAG_RELATIONSHIP) {
            if (!currentTag.closing) {
                String id = attr(ATTR_ID);
                String type = attr(ATTR_TYPE);
                String target = attr(ATTR_TARGET);
                if (target != null) {
                    String name = AlFiles.getAbsoluteName(rootPath, target);
                    if (id != null)
                        relations.put(id, name);
                    if (type != null && type.endsWith("thumbnail") && file.getExternalFileNum(name) != -1) {
                        containerPath = name;
                        if (cover == null)
                            cover = name;
                    }
                }
            }
            return true;
        }

        if (pendingOffset != KIND_BODY)
            return descriptionTag();

        StringBuilder sb;
        if (!currentTag.closing) {
            sb = currentTag.getAttr(ATTR_ID);
            if (sb != null)
                addLink(stateStack.top, sb.toString());
        }

        boolean open = !currentTag.closing && !currentTag.selfClosing;
        switch (tag) {
            case TAG_SECTION:
                flushParagraph();
                if (open) {
                    tagState.level++;
                    setFlagsF(tagState.level == 1 ? 9007199254740992L : 281474976710656L);
                } else if (currentTag.closing && tagState.level > 0) {
                    tagState.level--;
                }
                return true;
            case TAG_NOTES:
                flushParagraph();
                if (open) {
                    setFlagsF(9007199254740992L);
                    tagState.skipNext = true;
                } else if (currentTag.closing) {
                    tagState.skipNext = false;
                }
                return true;
            case TAG_TITLE:
                flushParagraph();
                if (open) {
                    replaceStyleBits(206158430208L, nextToggleMask());
                    setStyleBits(8589934592L);
                    tagState.startPos = layout.totalLength;
                    pendingText.textFlag = true;
                    endPendingText(true);
                } else if (currentTag.closing) {
                    endPendingText(false);
                }
                return true;
            case TAG_P:
                if (currentTag.closing && tagState.collecting && pendingText.textFlag)
                    pendingText.append(' ');
                break;
            case TAG_SUBTITLE:
            case TAG_EPIGRAPH:
                flushParagraph();
                if (open)
                    replaceStyleBits(206158430208L, nextToggleMask());
                return true;
            case TAG_NOTE:
            case TAG_A:
                if (currentTag.closing) {
                    if ((stateStack.frames[stateStack.top].style & 4L) != 0)
                        clearStyleAndFlush(4L);
                } else if (!currentTag.selfClosing) {
                    sb = currentTag.getAttr(ATTR_HREF);
                    if (sb != null) {
                        appendFlagged('\u0001', false);
                        appendBuilder(sb, false);
                        appendFlagged('\u0004', false);
                        setStyleBitsFlush(4L);
                    }
                }
                return true;
            case TAG_IMG:
                if (!currentTag.closing) {
                    String src = attr(ATTR_SRC);
                    if (src != null) {
                        String name = relations.get(src);
                        appendFlagged('\u0002', false);
                        appendString(name != null ? name : AlFiles.getAbsoluteName(rootPath, src), false);
                        appendFlagged('\u0003', false);
                    }
                }
                return true;
        }
        return super.isSkipping();
    }

    @Override
    protected void resolveFootnotes() {
        if (cover == null)
            cover = containerPath;
        super.resolveFootnotes();
    }
}
