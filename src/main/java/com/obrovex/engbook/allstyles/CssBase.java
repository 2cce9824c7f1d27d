package com.obrovex.engbook.allstyles;

import com.obrovex.book.format.BookTextBase;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlRandomAccessFile;
import com.obrovex.engbook.util.AttrSet;
import com.obrovex.engbook.util.StackFrame;
import com.obrovex.engbook.util.StateStack;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The style sheets of a book and their use by the readers. rules[0] holds the default sheets
 * (initDefaults); the sheets of the document being read (style elements, linked files) go to
 * the set that follows, and reset drops them again. applyElement lays the matching rules on the
 * element just pushed on the reader's StateStack: the font group goes to the frame's style bits
 * and font size, the block group to flagsA, the text group to flagsB and the list marker to
 * linkBits.
 */
public abstract class CssBase {
    // font size: bits 44-59 percent * 100, bit 60 relative to the root instead of the parent
    static final long FONT_SIZE_BITS = 0x1ffff00000000000L;
    static final long FONT_SIZE_ROOT = 0x1000000000000000L;
    // list marker kind, bits 42-44 of the box group and of the link bits
    static final long LIST_BITS = 0x1c0000000000L;
    // imports deeper than this are not loaded
    static final int MAX_IMPORT_DEPTH = 4;

    protected BookTextBase book;
    // code page of the sheets that come as text (UTF-8, 65001)
    protected int sheetCodePage = 65001;

    /**
     * Parts of CSS that are read: 1 font size, 2 font family, 4 vertical margins and paddings, 8
     * side margins and paddings, 0x10 text indent, 0x20 alignment; 0x40 leaves out colours and
     * borders.
     */
    public long options;
    // the book's sheets may be added (false once the body of a document began)
    public boolean enabled = true;
    // the book's own CSS is switched off: only the default sheets apply
    public boolean disabled;
    public boolean ignoreHtmlAlign;
    public boolean mobiMode;
    public boolean inited;
    public int currentIndent;

    public final ArrayList<CssRuleSet> rules = new ArrayList<>();
    // index in rules of the current document's set, -1 before its first sheet
    protected int currentSet = -1;
    private final CssStyle matched = new CssStyle();

    public abstract void initDefaults(BookTextBase book, int cp, AlCSSHtml.CSSHTML_SET mode, long options);

    protected abstract CssStyle parseCss(int css_index, byte[] buf, int max_buf, int init_mode, int def_encoding, String baseLink, int deep_counter);

    // drops the sheets of the document read before; the default sheets stay
    public void reset() {
        while (rules.size() > 1)
            rules.remove(rules.size() - 1);
        currentSet = -1;
    }

    // the head of the document is over: returns the id of its set of sheets, for onDepthChange
    public int startBody() {
        return currentSet;
    }

    // makes the set startBody returned the current one again
    protected void onDepthChange(int newDepth) {
        if (newDepth > 0 && newDepth < rules.size())
            currentSet = newDepth;
    }

    private int documentSet() {
        if (currentSet == -1) {
            CssRuleSet set = new CssRuleSet(this);
            set.name = "::document";
            rules.add(set);
            currentSet = rules.size() - 1;
        }
        return currentSet;
    }

    // adds a sheet given as bytes in code page cp; base is its path, for its imports
    public boolean matchBytes(byte[] srcBytes, int len, int cp, String base) {
        if (disabled || !enabled || !inited)
            return false;
        parseCss(documentSet(), srcBytes, len, 0, cp, base, 0);
        return true;
    }

    // adds a sheet from the text of a style element
    public boolean parseStyleSheet(StringBuilder text, String base) {
        byte[] b = text.toString().getBytes(StandardCharsets.UTF_8);
        return matchBytes(b, b.length, 65001, base);
    }

    /**
     * Adds the sheet file name (an @import's "url(...)" or a link's href), relative to base, from
     * the book's files.
     */
    public boolean loadStyleSheet(String name, String base, int cp, int depth) {
        if (disabled || !enabled || !inited || depth > MAX_IMPORT_DEPTH || book == null || book.file == null)
            return false;

        name = name.trim();
        if (name.startsWith("url(") && name.endsWith(")"))
            name = name.substring(4, name.length() - 1).trim();
        name = name.replace("\"", "").replace("'", "");

        String path = AlFiles.getAbsoluteName(base, name);
        int num = book.file.getExternalFileNum(path);
        if (num == -1)
            return false;
        int size = book.file.getExternalFileSize(num);
        byte[] b = new byte[size];
        if (size == 0 || !book.file.fillBufFromExternalFile(num, 0, b, 0, size))
            return false;

        parseCss(documentSet(), b, size, 0, cp, path, depth + 1);
        return true;
    }

    // applies the declarations of a style attribute, given as bytes in the sheets' code page, to
    // the top of stack
    public boolean parseBytesWithContext(byte[] b, int len, StateStack stack) {
        if (disabled)
            return false;
        CssStyle s = parseCss(-1, b, len, 100, sheetCodePage, null, -1);
        if (s == null)
            return false;
        apply(s, stack);
        return true;
    }

    // applies the declarations of a style attribute ("color:red; margin:0") to the top of stack
    public boolean applyStyleAttribute(StringBuilder style, StateStack stack) {
        byte[] b = style.toString().getBytes(StandardCharsets.UTF_8);
        return parseBytesWithContext(b, b.length, stack);
    }

    /**
     * Applies the rules for the element on top of stack, with tag the hash of its name and
     * classes the hashes of its class names (or null). Defaults first, then the document's
     * sheets unless they are disabled.
     */
    public void applyElement(int tag, AttrSet classes, StateStack stack) {
        if (rules.isEmpty())
            return;
        matched.reset();
        rules.get(0).collect(tag, classes, stack, matched);
        if (!disabled && currentSet > 0)
            rules.get(currentSet).collect(tag, classes, stack, matched);
        apply(matched, stack);
    }

    protected void apply(CssStyle s, StateStack stack) {
        StackFrame f = stack.frames[stack.top];

        long m = s.fontMask & ~FONT_SIZE_BITS;
        f.style = (f.style & ~m) | (s.fontValues & m);
        if ((s.fontMask & FONT_SIZE_BITS) != 0) {
            float percent = ((s.fontValues >> 44) & 0xffff) / 100f;
            float from = (s.fontValues & FONT_SIZE_ROOT) != 0 ? stack.frames[0].fontSize : f.fontSize;
            stack.setFontSize(Math.round(from * percent / 100f));
        }

        f.flagsA = (f.flagsA & ~s.blockMask) | (s.blockValues & s.blockMask);
        f.flagsB = (f.flagsB & ~s.textMask) | (s.textValues & s.textMask);

        m = s.boxMask & LIST_BITS;
        f.linkBits = (f.linkBits & ~m) | (s.boxValues & m);
    }

    // writes the rules as text, one a line, after a line with the name of their set
    public void writeOptions(AlRandomAccessFile raf) {
        StringBuilder sb = new StringBuilder();
        sb.append("css options=").append(Long.toHexString(options)).append('\n');
        for (CssRuleSet set : rules) {
            sb.append(set.name).append('\n');
            for (AlOneCSS cs : set.simpleRules)
                sb.append(cs.toCssString()).append('\n');
            for (AlOneCSS cs : set.pairRules)
                sb.append(cs.toCssString()).append('\n');
        }
        raf.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
