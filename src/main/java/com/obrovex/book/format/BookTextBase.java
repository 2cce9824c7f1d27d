package com.obrovex.book.format;

import com.obrovex.engbook.forpublic.ChapterEntry;
import com.obrovex.engbook.forpublic.ContentItem;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.forpublic.IntHolder;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlRandomAccessFile;
import com.obrovex.engbook.unicode.cpdetect.CPDetect;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbook.util.LinkTarget;
import com.obrovex.engbook.util.SeriesEntry;
import com.obrovex.engbook.util.StateStack;
import com.obrovex.engbook.util.TableCell;
import com.obrovex.engbook.util.TableData;
import com.obrovex.engbook.util.TableRow;
import com.obrovex.text.CharClass;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The base of every book reader. A reader decodes its file (or the text its container makes of
 * it) and builds the book text paragraph by paragraph into layout; it also gathers the book's
 * metadata, table of contents, anchors and images.
 * <p>
 * Use: new Reader(), initFromFormat(settings, file, prefs), which reads the book; then
 * postProcess() (notes, anchors, cover). The text is in layout.lines, one TextRun per paragraph:
 * text/lineIndex the characters and their count, endIndex the paragraph's start in the book text,
 * startIndex and column the file positions of its first and last character, styleA the font
 * style bits, styleFlags the paragraph flags (indents, spacing, alignment, page break), styleC the
 * second paragraph word (first-line indent, text case), styleD the link and marker bits, mark and
 * flags the table the paragraph belongs to. In the text, 1 ... 4 wrap a link target before the
 * link text, 2 ... 3 an image name, 0xE000-0xEFFF and 0xF000-0xF7FF mark a change of style and of
 * size inside the paragraph, and 0 is a hidden character.
 */
public abstract class BookTextBase {

    // paragraph flags that hold for the next paragraph only: section start, empty line before,
    // new page
    private static final long ONCE_FLAGS = 0x0031000000000000L;

    private static final int READ_SIZE = 16384;

    public AlFiles file = null;
    public String formatName = "";
    public String mimeType = "text/plain";
    /**
     * The code page was not given: it is detected, and the text may change it (an encoding
     * declaration).
     */
    public boolean ready = false;
    public int codePage = -1;
    protected char[] charTable = CharClass.getCharTable(1252);
    protected int[] cp932Table = null;
    protected int[] cp936Table = null;
    protected int[] cp949Table = null;
    protected int[] cp950Table = null;

    /**
     * The book's source can be shown.
     */
    public boolean keepWhitespace = false;
    /**
     * The book's source can be edited.
     */
    public boolean isPreformatted = false;
    /**
     * The reader can take another code page.
     */
    public boolean isFixedLayout = false;
    /**
     * The book is text (images alone give false).
     */
    public boolean isText = true;
    /**
     * Bytes of the book taken by images.
     */
    public int excludedSize = 0;

    public long formatOptions = 0;
    protected AlPreferenceOptions preferences = null;
    /**
     * An author's nickname is kept beside the name.
     */
    protected boolean enabled = false;
    protected boolean deferStyles = false;
    protected boolean paragraphStarted = false;

    public final BookPages layout = new BookPages();
    public final StateStack stateStack = new StateStack(this);
    public final ParseState tagState = new ParseState();
    public final PendingText pendingText = new PendingText();
    public final TextBuffer2 paragraphBuilder = new TextBuffer2();
    protected final byte[] readBuffer = new byte[READ_SIZE + 8];
    /**
     * Soft hyphens in the paragraph being built.
     */
    protected int softHyphenCount = 0;

    protected TableData currentTable = new TableData();
    /**
     * The tables of the book: the cells give where their text is.
     */
    public final ArrayList<TableData> tables = new ArrayList<>();
    protected TableCell currentCell = new TableCell();
    protected TableRow currentRow = new TableRow();

    public String title = null;
    public ArrayList<String> authors = new ArrayList<>();
    public ArrayList<String> genres = new ArrayList<>();
    public ArrayList<SeriesEntry> seriesList = new ArrayList<>();
    public String language = null;
    public String year = null;
    public String crc = null;
    /**
     * The book's own id, when it has one; it names the book instead of its CRC.
     */
    public String crcSuffix = null;
    /**
     * The annotation, as html.
     */
    public String bodyHtml = null;
    public String cover = null;

    public final ArrayList<ChapterEntry> images = new ArrayList<>();
    public final ArrayList<ContentItem> contentEntries = new ArrayList<>();
    public final ArrayList<LinkTarget> links = new ArrayList<>();
    /**
     * Anchors (indexes in links) whose element is still open.
     */
    protected final ArrayList<Integer> pendingLinkIndices = new ArrayList<>();

    /**
     * The description part of the file (FB2 and the like), -1 when there is none.
     */
    public int rangeStart = -1;
    public int rangeEnd = -1;
    /**
     * Where the part written by this program starts in an edited book; -3 when the book names no
     * program, -1 when it was written by this program.
     */
    public int cutoffOffset = -3;

    public final ArrayList<Bookmarks.BookmarkPosition> startMarkers = new ArrayList<>();
    public final ArrayList<Bookmarks.BookmarkPosition> endMarkers = new ArrayList<>();

    private static final HashMap<Integer, int[]> multiByteTables = new HashMap<>();

    public BookTextBase() {
        layout.setSource(this);
    }

    // ------------------------------------------------------------------ set up

    /**
     * Takes the file and the options without reading anything. Each format has a byte of style
     * options in the low 48 bits of settings.formatOptions, at settings.formatOptionsShift: they
     * are shifted so that the reader's own byte comes first (the bits above stay), and
     * formatOptions keeps the result.
     */
    public void attachSource(FormatSettings settings, AlFiles f) {
        file = f;
        if (settings != null) {
            long low = settings.formatOptions & 0xffffffffffffL;
            settings.formatOptions = (settings.formatOptions & ~0xffffffffffffL) | (low >>> settings.formatOptionsShift);
            formatOptions = settings.formatOptions;
        }
        layout.clear();
        layout.totalLength = 0;
        tagState.reset();
        tagState.position = 0;
        tagState.markPos = 0;
        paragraphBuilder.reset();
        paragraphBuilder.tableStart = -1;
        paragraphBuilder.tableDepth = 0;
        paragraphBuilder.textCase = 0;
        pendingText.clear();
        stateStack.reset();
        stateStack.setRoot(0L, 0L, 0L, 0L);
        stateStack.frames[0].fontSize = 100;
        softHyphenCount = 0;
        images.clear();
        contentEntries.clear();
        links.clear();
        pendingLinkIndices.clear();
        startMarkers.clear();
        endMarkers.clear();
        currentTable = new TableData();
        tables.clear();
        currentCell = new TableCell();
        currentRow = new TableRow();
        rangeStart = -1;
        rangeEnd = -1;
    }

    /**
     * Prepares the reader for file; a reader calls this first and then reads the book.
     */
    public void initFromFormat(FormatSettings settings, AlFiles f, AlPreferenceOptions prefs) {
        attachSource(settings, f);
        preferences = prefs;
    }

    /**
     * Clears the metadata, for a reader used for one book after another.
     */
    public void onBookLoaded() {
        title = null;
        authors.clear();
        genres.clear();
        seriesList.clear();
        language = null;
        year = null;
        crc = null;
        crcSuffix = null;
        bodyHtml = null;
        cover = null;
        excludedSize = 0;
        isText = true;
        rangeStart = -1;
        rangeEnd = -1;
        cutoffOffset = -3;
    }

    /**
     * Called by layout when a part of the book that was not read yet is needed.
     */
    public void onPageChanged(int newIndex) {
    }

    /**
     * Finishes the book after reading: notes, anchors, cover.
     */
    public void postProcess() {
        resolveFootnotes();
    }

    protected void resolveFootnotes() {
        resolveLinkEnds();
        if (cover == null && images.size() > 0 && !isText)
            cover = images.get(0).name;
    }

    /**
     * The book's name for bookmarks and the library: its own id when it has one, else the CRC of
     * its data and its size.
     */
    public void buildCrcName() {
        if (crcSuffix != null) {
            crc = crcSuffix;
        } else if (file != null) {
            crc = String.format("%08x%08x", file.getCRC(), file.getSize());
        }
    }

    public void close() {
        if (file != null)
            file.close();
    }

    public int getInitialStatus() {
        return 0;
    }

    /**
     * Position in the book text of the paragraph holding file position pos.
     */
    public int getLineOffset(int pos) {
        if (layout.getLineCount() == 0)
            return 0;
        return layout.getLineOffset(pos);
    }

    public void writeCssOptions(AlRandomAccessFile raf) {
        if (raf != null)
            raf.write(("format " + formatName + " codepage " + codePage + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ code pages

    /**
     * Sets the code page the text is decoded with; the double-byte pages get their tables.
     */
    protected void setCodePage(int cp) {
        codePage = cp;
        switch (cp) {
            case -1:
            case 65001:
            case 1200:
            case 1201:
                break;
            case 932:
                cp932Table = getMultiByteTable(932);
                break;
            case 936:
                cp936Table = getMultiByteTable(936);
                break;
            case 949:
                cp949Table = getMultiByteTable(949);
                break;
            case 950:
                cp950Table = getMultiByteTable(950);
                break;
            default:
                charTable = CharClass.getCharTable(cp);
                break;
        }
    }

    /**
     * Entry lead + (next << 8): the char in the low half, the count of further bytes it takes in
     * the high half.
     */
    private static int[] getMultiByteTable(int cp) {
        synchronized (multiByteTables) {
            int[] t = multiByteTables.get(cp);
            if (t != null)
                return t;
            t = new int[65536];
            byte[] pair = new byte[2];
            IntHolder pos = new IntHolder(0);
            for (int lead = 0x80; lead < 0x100; lead++) {
                for (int next = 0; next < 0x100; next++) {
                    pair[0] = (byte) lead;
                    pair[1] = (byte) next;
                    pos.value = 0;
                    char ch = CharClass.nextChar(cp, pair, pos);
                    t[lead | (next << 8)] = ((pos.value - 1) << 16) | ch;
                }
            }
            multiByteTables.put(cp, t);
            return t;
        }
    }

    /**
     * Guesses the code page from the start of the file: a byte order mark (useBOM), valid UTF-8
     * (useUTF8), UTF-16 without a mark (useUCS2), an 8-bit page told by CPDetect from its letters
     * (use8bit). Returns -1 when nothing fits.
     */
    protected int detectCodePage(boolean useBOM, boolean useUTF8, boolean useUCS2, boolean use8bit) {
        byte[] buf = new byte[READ_SIZE];
        int len = file.getByteBuffer(0, buf, READ_SIZE);
        if (len <= 0)
            return -1;

        if (useBOM && len >= 2) {
            if (len >= 3 && (buf[0] & 0xff) == 0xef && (buf[1] & 0xff) == 0xbb && (buf[2] & 0xff) == 0xbf)
                return 65001;
            if ((buf[0] & 0xff) == 0xff && (buf[1] & 0xff) == 0xfe)
                return 1200;
            if ((buf[0] & 0xff) == 0xfe && (buf[1] & 0xff) == 0xff)
                return 1201;
        }

        if (useUCS2 && len >= 4) {
            int zeroEven = 0, zeroOdd = 0;
            for (int i = 0; i + 1 < len; i += 2) {
                if (buf[i] == 0) zeroEven++;
                if (buf[i + 1] == 0) zeroOdd++;
            }
            int pairs = len / 2;
            if (zeroOdd > pairs / 3 && zeroEven < pairs / 20)
                return 1200;
            if (zeroEven > pairs / 3 && zeroOdd < pairs / 20)
                return 1201;
        }

        int high = 0;
        for (int i = 0; i < len; i++) {
            if (buf[i] < 0)
                high++;
        }

        if (useUTF8 && high > 0) {
            boolean valid = true;
            int i = 0;
            while (i < len && valid) {
                int b = buf[i] & 0xff;
                int extra;
                if (b < 0x80) extra = 0;
                else if ((b & 0xe0) == 0xc0) extra = 1;
                else if ((b & 0xf0) == 0xe0) extra = 2;
                else if ((b & 0xf8) == 0xf0) extra = 3;
                else {
                    valid = false;
                    break;
                }
                i++;
                for (int k = 0; k < extra; k++, i++) {
                    // a sequence cut by the end of the sample still counts
                    if (i >= len)
                        break;
                    if ((buf[i] & 0xc0) != 0x80) {
                        valid = false;
                        break;
                    }
                }
            }
            if (valid)
                return 65001;
        }

        if (use8bit && high > 0)
            return new CPDetect().handleData(buf, len);

        return -1;
    }

    /**
     * Reads the first count chars of file in code page cp into dest (the rest are 0); with lower
     * they are put in lower case. False when the file gives no char.
     */
    public static boolean readCharsFromFile(AlFiles file, int cp, char[] dest, int count, boolean lower) {
        int need = cp == 1200 || cp == 1201 ? count * 2 : (cp == 65001 ? count * 3 : count * 2);
        byte[] buf = new byte[need + 4];
        int len = file.getByteBuffer(0, buf, need);
        if (len <= 0)
            return false;
        byte[] data = buf;
        if (len < buf.length) {
            data = new byte[len];
            System.arraycopy(buf, 0, data, 0, len);
        }

        IntHolder pos = new IntHolder(0);
        int n = 0;
        while (n < count && pos.value < len) {
            char ch = CharClass.nextChar(cp, data, pos);
            dest[n++] = lower ? Character.toLowerCase(ch) : ch;
        }
        for (int i = n; i < count; i++)
            dest[i] = 0;
        return n > 0;
    }

    /**
     * The char at file position pos.value in code page cp; pos moves past it.
     */
    protected char readNextChar(int cp, IntHolder pos) {
        byte[] buf = new byte[4];
        int len = file.getByteBuffer(pos.value, buf, 4);
        if (len <= 0)
            return 0;
        byte[] data = buf;
        if (len < 4) {
            data = new byte[len];
            System.arraycopy(buf, 0, data, 0, len);
        }
        IntHolder p = new IntHolder(0);
        char ch = CharClass.nextChar(cp, data, p);
        pos.value += p.value;
        return ch;
    }

    /**
     * The description part of the file (rangeStart to rangeEnd) as text.
     */
    public String getRangeText() {
        if (file == null || rangeStart < 0 || rangeEnd <= rangeStart)
            return null;
        int len = rangeEnd - rangeStart;
        byte[] buf = new byte[len];
        len = file.getByteBuffer(rangeStart, buf, len);
        StringBuilder sb = new StringBuilder(len);
        IntHolder pos = new IntHolder(0);
        byte[] data = buf;
        if (len < buf.length) {
            data = new byte[len];
            System.arraycopy(buf, 0, data, 0, len);
        }
        int cp = codePage == -1 ? 1252 : codePage;
        while (pos.value < len)
            sb.append(CharClass.nextChar(cp, data, pos));
        return sb.toString();
    }

    // ------------------------------------------------------------------ the paragraph

    /**
     * Adds one char of the book to the paragraph being built; addToHTML tells the char comes from
     * the book's text (it is collected too while an element's text is collected).
     */
    protected abstract void appendChar(char ch, boolean addToHTML);

    public void appendString(String s, boolean addToHTML) {
        for (int i = 0; i < s.length(); i++)
            appendChar(s.charAt(i), addToHTML);
    }

    public void appendBuilder(CharSequence s, boolean addToHTML) {
        for (int i = 0; i < s.length(); i++)
            appendChar(s.charAt(i), addToHTML);
    }

    /**
     * Adds a control char (link, image and title wrappers, a no-break space that opens a
     * paragraph).
     */
    public void appendFlagged(char ch, boolean addToHTML) {
        appendChar(ch, addToHTML);
    }

    /**
     * Adds hidden chars in place of s: the text keeps its length but shows nothing.
     */
    public void appendNulls(String s, boolean addToHTML) {
        for (int i = 0; i < s.length(); i++)
            appendChar((char) 0, addToHTML);
    }

    /**
     * Ends the paragraph being built and puts it into layout.
     */
    void flushParagraph() {
        TextBuffer2 pb = paragraphBuilder;
        if (pb.length > 0) {
            TextRun run = new TextRun();
            run.lineIndex = pb.copyTo(run);
            run.startIndex = pb.fileStart;
            run.column = pb.fileEnd;
            run.endIndex = pb.textStart;
            run.styleA = pb.styleA;
            run.styleFlags = pb.styleB;
            run.styleC = pb.styleC;
            run.styleD = pb.styleD;
            run.styleE = softHyphenCount;
            run.mark = pb.tableStart;
            run.flags = pb.tableDepth;
            run.isBlock = !pb.hasContent;
            layout.addLine(run);

            pb.reset();
            pb.tableStart = -1;
            pb.tableDepth = 0;
            softHyphenCount = 0;
            paragraphStarted = false;
            stateStack.clearFlags(ONCE_FLAGS);
        }
    }

    /**
     * A paragraph tag: the paragraph before it ends.
     */
    void flushForced() {
        flushParagraph();
    }

    /**
     * An empty line: the next paragraph is marked to stand after one.
     */
    void markEmptyLine() {
        flushParagraph();
        stateStack.setFlags(0x0010000000000000L);
    }

    /**
     * A list item starts (start) or ends; a started one gets the list mark.
     */
    void flushAndMark(boolean start) {
        flushParagraph();
        if (start)
            stateStack.frames[stateStack.top].linkBits |= 0x0800000000000000L;
    }

    /**
     * A list opens: its items are numbered when ordered (type 1, a, A, i or I; from start), and
     * its text is indented.
     */
    void applyListStyle(boolean ordered, StringBuilder type, StringBuilder start) {
        flushParagraph();
        long bits = stateStack.frames[stateStack.top].linkBits & ~0x07FFFC0000000000L;
        if (ordered) {
            bits |= 0x0400000000000000L;
            int kind = 0;
            if (type != null && type.length() > 0) {
                switch (type.charAt(0)) {
                    case 'a': kind = 1; break;
                    case 'A': kind = 2; break;
                    case 'i': kind = 3; break;
                    case 'I': kind = 4; break;
                }
            }
            bits |= ((long) kind) << 42;
            int first = 1;
            if (start != null) {
                try {
                    first = Integer.parseInt(start.toString().trim());
                } catch (NumberFormatException e) {
                    first = 1;
                }
            }
            if (first < 1)
                first = 1;
            bits |= (((long) (first - 1)) & 0x1FFFL) << 45;
        }
        stateStack.frames[stateStack.top].linkBits = bits;
        // one step of left indent for each open list
        long indent = stateStack.frames[stateStack.top].flagsA & 0xFFL;
        stateStack.frames[stateStack.top].flagsA = (stateStack.frames[stateStack.top].flagsA & ~0xFFL) | Math.min(indent + 6, 0xFEL);
    }

    /**
     * A list ends.
     */
    void endList() {
        flushParagraph();
    }

    /**
     * A section ends: the title being collected, if any, is complete.
     */
    void closeSection() {
        flushParagraph();
        if (tagState.collecting)
            endPendingText(false);
    }

    /**
     * The end of a section or body: its text is complete and its anchors end.
     */
    void endSection() {
        flushParagraph();
        resolveLinkEnds();
    }

    /**
     * Collection of an element's text starts (start) or ends; a reader that uses the text
     * overrides this.
     */
    public void endPendingText(boolean start) {
        tagState.collecting = start;
        if (start)
            pendingText.clear();
    }

    void addTable(TableData table) {
        table.finish();
        tables.add(table);
    }

    /**
     * A table left open (at the end of a document) is dropped.
     */
    void resetTableState() {
        currentTable = new TableData();
        currentCell = new TableCell();
        currentRow = new TableRow();
    }

    /**
     * All styles of the document read before are dropped.
     */
    void resetStyleMask() {
        stateStack.closeAbove(0);
        stateStack.reset();
        paragraphBuilder.textCase = 0;
    }

    /**
     * The paragraph marks waiting for a paragraph that did not come are dropped.
     */
    void applyStyleTrims() {
        stateStack.clearFlags(ONCE_FLAGS);
    }

    // ------------------------------------------------------------------ style and flags

    protected char getStyleStartChar() {
        return (char) (0xE000 | (stateStack.currentCode() & 0xFFF));
    }

    protected char getStyleEndChar() {
        return (char) (0xF000 | (stateStack.currentSize() & 0x7FF));
    }

    // marks a style change inside the paragraph being built
    void markStyleChange() {
        if (paragraphBuilder.length > 0) {
            appendChar(getStyleEndChar(), false);
            appendChar(getStyleStartChar(), false);
        }
    }

    void setStyleBits(long bits) {
        stateStack.setBits(bits);
    }

    void clearStyleBits(long bits) {
        stateStack.clearBits(bits);
    }

    void replaceStyleBits(long mask, long bits) {
        stateStack.clearBits(mask);
        stateStack.setBits(bits & mask);
    }

    void setStyleBitsFlush(long bits) {
        stateStack.setBits(bits);
        markStyleChange();
    }

    void clearStyleAndFlush(long bits) {
        stateStack.clearBits(bits);
        markStyleChange();
    }

    void toggleStyleBits(long bits) {
        for (int i = stateStack.top; i >= 0; i--)
            stateStack.frames[i].style ^= bits;
        markStyleChange();
    }

    /**
     * The alignment bits of a heading or other centred block.
     */
    long nextToggleMask() {
        return 0L;
    }

    void setFlagsF(long flags) {
        stateStack.setFlags(flags);
    }

    void clearFlagF(long flags) {
        for (int i = stateStack.top; i >= 0; i--)
            stateStack.frames[i].flagsA &= ~flags;
    }

    void setFlagsG(long flags) {
        for (int i = stateStack.top; i >= 0; i--)
            stateStack.frames[i].flagsB |= flags;
    }

    void clearFlagG(long flags) {
        for (int i = stateStack.top; i >= 0; i--)
            stateStack.frames[i].flagsB &= ~flags;
    }

    void setInnerFlags(long flags) {
        tagState.flags |= flags;
    }

    void clearInnerFlags(long flags) {
        tagState.flags &= ~flags;
    }

    // ------------------------------------------------------------------ from the style stack

    /**
     * A frame with a start marker ends: the marked text runs from value to here.
     */
    public void addStartMarker(long value) {
        startMarkers.add(new Bookmarks.BookmarkPosition((int) value, layout.totalLength, startMarkers.size()));
    }

    public void addEndMarker(long value) {
        endMarkers.add(new Bookmarks.BookmarkPosition((int) value, layout.totalLength, endMarkers.size()));
    }

    /**
     * The letter spacing changes here.
     */
    public void setBookmarkHere(int spacing) {
        markStyleChange();
    }

    /**
     * The indent changes here.
     */
    public void setAnchorValue(int indent) {
        markStyleChange();
    }

    /**
     * The named style changes here.
     */
    public void setStyleStartHere(int markupId) {
        markStyleChange();
    }

    // ------------------------------------------------------------------ contents, links, images

    void addContentEntry(ContentItem item) {
        contentEntries.add(item);
    }

    void addSeries(String name, float number) {
        seriesList.add(SeriesEntry.create(name, number));
    }

    /**
     * An anchor named name starts here, in an element at style stack level level; it ends where
     * its element does. In the book's notes section (tagState.skipNext) it is a note's anchor, of
     * kind 1.
     */
    void addLink(int level, String name) {
        links.add(LinkTarget.add(name, layout.totalLength, tagState.skipNext ? 1 : 0, level));
        pendingLinkIndices.add(links.size() - 1);
    }

    /**
     * An anchor of kind kind named name at position.
     */
    void addLinkEntry(int level, String name, Integer position, int kind) {
        links.add(LinkTarget.add(name, position, kind, level));
    }

    /**
     * The elements above level closed: their anchors end here.
     */
    void dropPendingLinks(int level) {
        for (int i = pendingLinkIndices.size() - 1; i >= 0; i--) {
            LinkTarget lt = links.get(pendingLinkIndices.get(i));
            if (lt.tagLevel > level) {
                lt.positionE = layout.totalLength;
                pendingLinkIndices.remove(i);
            }
        }
    }

    /**
     * All open anchors end here.
     */
    void resolveLinkEnds() {
        for (int i = 0; i < pendingLinkIndices.size(); i++)
            links.get(pendingLinkIndices.get(i)).positionE = layout.totalLength;
        pendingLinkIndices.clear();
    }

    /**
     * The anchor named name (copied into result when it is given), or null.
     */
    public LinkTarget findLinkTarget(String name, boolean internal, LinkTarget result) {
        if (name == null)
            return null;
        for (int i = 0; i < links.size(); i++) {
            LinkTarget lt = links.get(i);
            if (name.contentEquals(lt.name)) {
                if (result == null)
                    return lt;
                result.name = lt.name;
                result.positionS = lt.positionS;
                result.positionE = lt.positionE;
                result.iType = lt.iType;
                result.tagLevel = lt.tagLevel;
                return result;
            }
        }
        return null;
    }

    /**
     * The target of a field instruction such as HYPERLINK "url" or REF name: the url, the name
     * after \l, or the bookmark name; empty when there is none.
     */
    protected String parseRefTarget(String instruction) {
        String s = instruction.trim();
        int sp = s.indexOf(' ');
        if (sp == -1)
            return "";
        String kind = s.substring(0, sp).toUpperCase();
        String rest = s.substring(sp + 1).trim();
        if (!kind.contentEquals("HYPERLINK") && !kind.contentEquals("REF") && !kind.contentEquals("PAGEREF"))
            return "";

        String target = null;
        String local = null;
        int i = 0;
        while (i < rest.length()) {
            char ch = rest.charAt(i);
            if (ch == ' ') {
                i++;
            } else if (ch == '\\') {
                boolean isLocal = i + 1 < rest.length() && rest.charAt(i + 1) == 'l';
                i += 2;
                while (i < rest.length() && rest.charAt(i) == ' ') i++;
                StringBuilder arg = new StringBuilder();
                i = readArgument(rest, i, arg);
                if (isLocal)
                    local = arg.toString();
            } else {
                StringBuilder arg = new StringBuilder();
                i = readArgument(rest, i, arg);
                if (target == null)
                    target = arg.toString();
            }
        }
        if (local != null && local.length() > 0)
            return target == null ? "#" + local : target + "#" + local;
        return target == null ? "" : target;
    }

    private static int readArgument(String s, int i, StringBuilder arg) {
        if (i < s.length() && s.charAt(i) == '"') {
            i++;
            while (i < s.length() && s.charAt(i) != '"')
                arg.append(s.charAt(i++));
            return i + 1;
        }
        while (i < s.length() && s.charAt(i) != ' ')
            arg.append(s.charAt(i++));
        return i;
    }

    /**
     * The image named name ("*" is the cover), added to images when it is a member of the
     * container; null when the book has no such image.
     */
    public ChapterEntry findOrAddExternal(String name) {
        if ("*".contentEquals(name)) {
            name = cover;
            if (name == null)
                return null;
        }
        for (int i = 0; i < images.size(); i++) {
            if (name.contentEquals(images.get(i).name))
                return images.get(i);
        }
        if (file == null)
            return null;
        int num = file.getExternalFileNum(name);
        if (num == -1)
            return null;
        ChapterEntry ce = ChapterEntry.create(name, num, file.getExternalFileSize(num), 0);
        images.add(ce);
        return ce;
    }
}
