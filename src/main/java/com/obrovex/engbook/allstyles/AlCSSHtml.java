/*
 * Parses CSS text into bit-packed CssStyle values and files them as selector rules in the rule
 * sets inherited from CssBase. initDefaults creates the "::default" rule set and feeds it the base
 * sheet, an optional custom sheet and one built-in sheet chosen by format. parseCss walks the
 * bytes as a character state machine, hands each property-name hash and value to parseDeclaration,
 * and merges the results by mask into the accumulator's style. At each closing brace the style
 * goes to applySelectorList, which splits the selector list and lets applySelector file each entry
 * by its shape. parseDeclaration and the apply* helpers all write into one shared style field, and
 * the options field decides which property groups are honored.
 */
package com.obrovex.engbook.allstyles;

import android.graphics.Color;

import com.obrovex.book.format.BookTextBase;
import com.obrovex.text.CharClass;
import com.obrovex.engbook.forpublic.IntHolder;
import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.engbook.util.ColorUtils;

import java.io.UnsupportedEncodingException;

/**
 * All parsing state lives in instance fields that every call reuses, so one instance handles one
 * parse at a time, and a style returned by parseDeclaration must be merged before the next
 * declaration overwrites it.
 */
public class AlCSSHtml extends CssBase {

    /**
     * Format selector for initDefaults: html, mobi, epub, fb2 and fb3 each add their built-in
     * sheet, while empty, docx and odt add none; mobi also sets mobiMode.
     */
    static public enum CSSHTML_SET {
        empty,
        fb2,
        epub,
        mobi,
        html,
        docx,
        odt,
        fb3
    }

    /**
     * Built-in sheet for html mode, written with ordinary element and class names. Nested q,
     * blockquote, cite, pre, tt and code elements get zero side margins and a 100% font size.
     */
    public static String cssHtml = "h1, title, .title, .title1, .title2, .book-title {@@title;}\r\n" +
            "h2, .subtitle, .title3, .title4 {@@subtitle;}\r\n" +
            "h3, h4, h5, h6 {@@subtitle;}\r\n" +
            "q, blockquote, cite, .cite {@@cite;}\r\n" +
            "q q, blockquote blockquote, cite cite, pre pre, tt tt, code code {margin-left:0; margin-right:0; font-size:100%;}\n\n" +
            "pre, tt {@@code; white-space:pre;}\r\n" +
            "code {@@code; white-space:pre;}\r\n" +
            ".author, .text-author, .date {@@author;}\r\n" +
            ".annotation {@@annotation;}\r\n" +
            ".epigraph, .epigraf {@@epigraph;}\r\n" +
            ".poem, .stanza, .v {@@poem;}\r\n" +
            "table, tr {text-align:justify;}\r\n" +
            "th {text-align:center;}";

    /**
     * Built-in sheet for mobi mode; its text matches cssHtml character for character.
     */
    public static String cssMobi = "h1, title, .title, .title1, .title2, .book-title {@@title;}\r\n" +
            "h2, .subtitle, .title3, .title4 {@@subtitle;}\r\n" +
            "h3, h4, h5, h6 {@@subtitle;}\r\n" +
            "q, blockquote, cite, .cite {@@cite;}\r\n" +
            "q q, blockquote blockquote, cite cite, pre pre, tt tt, code code {margin-left:0; margin-right:0; font-size:100%;}\n\n" +
            "pre, tt {@@code; white-space:pre;}\r\n" +
            "code {@@code; white-space:pre;}\r\n" +
            ".author, .text-author, .date {@@author;}\r\n" +
            ".annotation {@@annotation;}\r\n" +
            ".epigraph, .epigraf {@@epigraph;}\r\n" +
            ".poem, .stanza, .v {@@poem;}\r\n" +
            "table, tr {text-align:justify;}\r\n" +
            "th {text-align:center;}";

    /**
     * Built-in sheet for epub mode, again with the same text as cssHtml.
     */
    public static String cssEpub = "h1, title, .title, .title1, .title2, .book-title {@@title;}\r\n" +
            "h2, .subtitle, .title3, .title4 {@@subtitle;}\r\n" +
            "h3, h4, h5, h6 {@@subtitle;}\r\n" +
            "q, blockquote, cite, .cite {@@cite;}\r\n" +
            "q q, blockquote blockquote, cite cite, pre pre, tt tt, code code {margin-left:0; margin-right:0; font-size:100%;}\n\n" +
            "pre, tt {@@code; white-space:pre;}\r\n" +
            "code {@@code; white-space:pre;}\r\n" +
            ".author, .text-author, .date {@@author;}\r\n" +
            ".annotation {@@annotation;}\r\n" +
            ".epigraph, .epigraf {@@epigraph;}\r\n" +
            ".poem, .stanza, .v {@@poem;}\r\n" +
            "table, tr {text-align:justify;}\r\n" +
            "th {text-align:center;}";

    /**
     * Built-in sheet for fb3 mode, using bare element names instead of classes. It adds a top
     * margin between adjacent stanzas, and it gives images one rule on their own and another
     * inside p or v.
     */
    public static String cssFb3 = "title, book-title {@@title;}\r\n" +
            "subtitle {@@subtitle;}\r\n" +
            "h3, h4, h5, h6 {@@subtitle;}\r\n" +
            "cite {@@cite;}\r\n" +
            "pre {@@code; white-space:pre;}\r\n" +
            "code {@@code; white-space:pre;}\r\n" +
            "subscription, author, text-author {@@author;}\r\n" +
            "annotation {@@annotation;}\r\n" +
            "epigraph {@@epigraph;}\r\n" +
            "stanza+stanza {margin-top:1em;}\r\n" +
            "stanza {margin-top:0; white-space:pre; }\r\n" +
            "poem {@@poem;}\r\n" +
            "table, tr {text-align:justify;}\r\n" +
            "th {text-align:center;}\r\n" +
            "image {font-size:0.83rem; text-align:center; letter-spacing:1; margin-top:1%; margin-bottom:1%; text-indent:0;}\r\n" +
            "p image, v image {font-size:100%; text-align:justify; letter-spacing:0; text-indent:0; margin-top:0; margin-bottom:0;}\r\n" +
            "";
    /**
     * Built-in sheet for fb2 mode. Compared with the fb3 sheet it adds date, sequence and v rules,
     * plus a list of nested pairs that reset side margins and font size.
     */
    public static String cssFb2 = "title, book-title {@@title;}\r\n" +
            "subtitle {@@subtitle;}\r\n" +
            "cite {@@cite;}\r\n" +
            "pre {@@code; white-space:pre;}\r\n" +
            "code {@@code; white-space:pre;}\r\n" +
            "date, author, text-author {@@author;}\r\n" +
            "annotation {@@annotation;}\r\n" +
            "epigraph {@@epigraph;}\r\n" +
            "poem {@@poem;}\r\n" +
            "stanza+stanza {margin-top:1em;}\r\n" +
            "stanza {margin-top:0; white-space:pre; }\r\n" +
            "v {font-size:100%; white-space:pre;}\r\n" +
            "table, tr {text-align:justify;}\r\n" +
            "th {text-align:center;}\r\n" +
            "sequence {@@sequence;}\r\n" +
            "cite cite, title title, pre pre, author author, poem poem, stanza stanza {margin-left:0;margin-right:0;font-size:100%}" +
            "image {font-size:0.83rem; text-align:center; letter-spacing:1; margin-top:1%; margin-bottom:1%; text-indent:0;}\r\n" +
            "p image, v image {font-size:100%; text-align:justify; letter-spacing:0; text-indent:0; margin-top:0; margin-bottom:0;}\r\n" +
            "";

    /**
     * Scratch style that parseDeclaration resets and fills and every apply* helper writes into.
     * parseDeclaration returns this same object, so the caller merges it before the next
     * declaration is parsed.
     */
    public final CssStyle style = new CssStyle();
    /**
     * Accumulator for the parse in progress: collected characters, the selector text and shape
     * buffers, bracket depths, the property-name hash kept in wordCount, and the merged styleHash
     * that parseCss returns.
     */
    final TextAccumulator state = new TextAccumulator();
    /**
     * Holds the trimmed declaration value with "!important" removed; every keyword comparison in
     * parseDeclaration reads it.
     */
    private final StringBuilder sb = new StringBuilder();
    /**
     * Second scratch buffer handed to HtmlElement.consumeValue. The shorthand loops shrink it as
     * each length is read, leaving sb intact for keyword checks.
     */
    private final StringBuilder sb1 = new StringBuilder();
    /**
     * Up to four parsed lengths in top, right, bottom, left order for the shorthand cases.
     * Single-value properties use only el[0]. The slots are created on the first parseDeclaration
     * call.
     */
    private final HtmlElement[] el = new HtmlElement[4];

    /**
     * Stores a length in block bits 32–39 when options bit 0x4 is set. Unit codes 1 and 4 are
     * divided by 16 first, then the value is scaled by 8, rounded and clamped to 0..254: unit 3
     * with 1.5 gives 12, and unit 1 with 24 gives 24/16*8 = 12. No other unit check follows, so
     * any unit reaches the store.
     */
    public void applyPaddingTop(HtmlElement el) {
        if ((options & 4L) == 0) return;

        // The division changes the caller's element in place, so applying the same element twice
        // would divide twice. The shorthand cases copy their slots before any helper runs.
        if (el.unit == 1 || el.unit == 4) el.value /= 16.0;

        // Positive values round half up. Negative values truncate toward zero and are then clamped
        // to 0: -1 gives (long)(-7.5) = -7, which is stored as 0.
        long value = (long) (el.value * 8 + 0.5);
        if (value < 0) value = 0;
        if (value > 254) value = 254;

        // Setting the mask bits marks the field as declared, and clearing the value bits before
        // the OR keeps an older value from blending with the new one.
        style.blockMask |= 0xff00000000L;
        style.blockValues &= ~0xff00000000L;
        style.blockValues |= value << 32;
    }

    /**
     * Uses the same scaling as applyPaddingTop (units 1 and 4 divided by 16, times 8, rounded,
     * clamped to 0..254) but stores the result in text bits 40–47, gated by options bit 0x4. Unit
     * 2 with 2 gives 16.
     */
    protected void applyPaddingBottom(HtmlElement el) {
        if ((options & 4L) == 0) return;

        if (el.unit == 1 || el.unit == 4) el.value /= 16.0;

        long value = (long) (el.value * 8 + 0.5);
        if (value < 0) value = 0;
        if (value > 254) value = 254;

        style.textMask |= 0xff0000000000L;
        style.textValues &= ~0xff0000000000L;
        style.textValues |= value << 40;
    }

    /**
     * Converts one rgb() channel token to 0..255, or returns -1 when it is not a number or is out
     * of range. A trailing '%' maps 0..100 through 2.55 with truncation, so "50%" gives 127. "300"
     * and "120%" give -1, and a fraction such as "12.9" is truncated to 12.
     */
    private long parseChannel(String ch) {
        boolean percent = ch.charAt(ch.length() - 1) == '%';

        Float f = ColorUtils.parseFloatOrNull(ch.substring(0, percent ? ch.length() - 1 : ch.length()));

        if (f == null) return -1;
        if (!percent && (f >= 0) && (f <= 255)) return Float.valueOf(f).intValue();
        if (percent && (f >= 0) && (f <= 100)) return Float.valueOf(2.55f * f).intValue();
        return -1;
    }

    // returns the color packed as 12 bits (4 bits per channel) or -1
    private long parseColor(StringBuilder colorS) {
        // Stays -1 for a '#' form whose length is not 4, 5, 7 or 9. A result of -1 from
        // ColorUtils.parseLongOrDefault is treated as a failed parse.
        long res = -1;

        if (colorS.charAt(0) == '#') {
            // Three hex digits already hold one nibble per channel, so "#abc" is returned as 0xabc
            // unchanged.
            if (colorS.length() == 4) {
                res = ColorUtils.parseLongOrDefault(colorS.substring(1), 16);
            }
            // With four digits the shift drops the last nibble, so "#abcd" becomes 0xabc.
            if (colorS.length() == 5) {
                res = ColorUtils.parseLongOrDefault(colorS.substring(1), 16);
                if (res != -1) {
                    res = (res & 0xfff0) >> 4;
                }
            }
            // With six digits the high nibble of each byte is kept: "#a1b2c3" gives 0xa00 | 0xb0 |
            // 0xc = 0xabc.
            if (colorS.length() == 7) {
                res = ColorUtils.parseLongOrDefault(colorS.substring(1), 16);
                if (res != -1) {
                    res = ((res & 0xf00000) >> 12 | (res & 0x00f000) >> 8 | (res & 0x0000f0) >> 4);
                }
            }
            // With eight digits the high nibbles of the first three bytes are kept and the last
            // byte is discarded, so "#a1b2c3d4" also gives 0xabc.
            if (colorS.length() == 9) {
                res = ColorUtils.parseLongOrDefault(colorS.substring(1), 16);
                if (res != -1) {
                    res = ((res & 0xf0000000L) >> 20 | (res & 0x00f00000L) >> 16 | (res & 0x0000f000L) >> 12);
                }
            }
        } else {
            String lowerColor = colorS.toString().trim().toLowerCase();
            // The rgb( and rgba( forms share one path, and a fourth channel is accepted but
            // ignored.
            if (lowerColor.startsWith("rgb(") || lowerColor.startsWith("rgba(")) {
                // Skips the 4- or 5-character prefix, chosen by where the '(' sits, and drops the
                // last character as the closing parenthesis. It then splits on runs of spaces,
                // commas or slashes, so "rgb(255 128 0 / 50%)" yields four tokens.
                String[] channels = lowerColor.substring((lowerColor.charAt(3) == '(') ? 4 : 5, lowerColor.length() - 1).split("[ ,/]+");
                if ((channels.length == 3) || (channels.length == 4)) {
                    long channel = parseChannel(channels[0]);
                    if (channel == -1) return -1;
                    // Each channel keeps only its high nibble, shifted into place: rgb(255,128,0)
                    // gives 0xf00 | 0x80 | 0x0 = 0xf80. Any channel that fails makes the whole
                    // color -1.
                    res = (channel & 0xf0) << 4;
                    channel = parseChannel(channels[1]);
                    if (channel == -1) return -1;
                    res |= channel & 0xf0;
                    channel = parseChannel(channels[2]);
                    if (channel == -1) return -1;
                    res |= (channel & 0xf0) >> 4;
                    return res;
                }
                return -1;
            }
            try {
                // Any other text goes to Android's Color.parseColor, which accepts named colors
                // and throws on unknown text; the catch turns that into -1. The alpha byte is
                // masked off, and the rest is packed like the six-digit form.
                res = Color.parseColor(lowerColor) & 0xffffff;

                res = (res & 0xf00000) >> 12 | (res & 0x00f000) >> 8 | (res & 0x0000f0) >> 4;
            } catch (Exception e) {
                return -1;
            }
        }
        return res;
    }

    /**
     * Gated by options bit 0x8. After the same divide-by-16 for units 1 and 4, it scales by 3
     * instead of 8, rounds and clamps to 0..254. Units 1, 3, 4 and 5 put the result in text bits
     * 16–23, unit 2 in text bits 0–7, and any other unit stores nothing. Unit 3 with 2 gives 6,
     * stored at bit 16.
     */
    protected void applyBorderWidthLeft(HtmlElement el) {
        if ((options & 8L) == 0) return;
        if (el.unit == 1 || el.unit == 4) el.value /= 16.0;

        long value = (long) (el.value * 3 + 0.5);
        if (value < 0) value = 0;
        if (value > 254) value = 254;
        switch (el.unit) {
            case 1:
            case 3:
            case 4:
            case 5:
                style.textMask |= 0xff0000L;
                style.textValues &= ~0xffL;
                style.textValues |= value << 16;
                break;
            case 2:
                style.textMask |= 0xffL;
                style.textValues &= ~0xffL;
                style.textValues |= value;
                break;
        }
    }

    /**
     * Uses the same factor-8 scaling as applyPaddingTop but stores into text bits 32–39, under
     * options bit 0x4. Unit 1 with 16 gives 8.
     */
    protected void applyPaddingLeft(HtmlElement el) {
        if ((options & 4L) == 0) return;

        if (el.unit == 1 || el.unit == 4) el.value /= 16.0;

        long value = (long) (el.value * 8 + 0.5);
        if (value < 0) value = 0;
        if (value > 254) value = 254;

        style.textMask |= 0xff00000000L;
        style.textValues &= ~0xff00000000L;
        style.textValues |= value << 32;
    }

    /**
     * Mirrors applyBorderWidthLeft one byte higher. Units 1, 3, 4 and 5 go to text bits 24–31 and
     * unit 2 to bits 8–15, with the same factor-3 scaling and the options bit 0x8 gate. Unit 2
     * with 10 gives 30.5, stored as 30.
     */
    protected void applyBorderWidthRight(HtmlElement el) {
        if ((options & 8L) == 0) return;
        if (el.unit == 1 || el.unit == 4) el.value /= 16.0;

        long value = (long) (el.value * 3 + 0.5);
        if (value < 0) value = 0;
        if (value > 254) value = 254;
        switch (el.unit) {
            case 1:
            case 3:
            case 4:
            case 5:
                style.textMask |= 0xff000000L;
                style.textValues &= ~0xff000000L;
                style.textValues |= value << 24;
                break;
            case 2:
                style.textMask |= 0xff00L;
                style.textValues &= ~0xff00L;
                style.textValues |= value << 8;
                break;
        }
    }

    /**
     * Builds the default rule set and must run before any other rule set is added. The "::default"
     * set is assumed to sit at index 0, which every parseCss call here and addDefaultRule target.
     * The base sheet is parsed first, then the custom sheet if it is present and differs, then the
     * sheet chosen by mode, so their rules are added in that order.
     */
    @Override
    public void initDefaults(BookTextBase book, int cp, CSSHTML_SET mode, long options) {
        this.book = book;
        sheetCodePage = cp;

        // The set is created with this parser as owner and appended; it lands at index 0 only when
        // rules was empty.
        CssRuleSet cssbase = new CssRuleSet(this);
        cssbase.name = "::default";
        rules.add(cssbase);

        // The new options are stored only at the end, so the sheets below are parsed under the
        // options already in the field. When the new value lacks bit 0x40, that bit is cleared
        // first so the 0x40-gated declarations in the defaults are read.
        if ((options & 0x40L) == 0) {
            this.options &= ~0x40L;
        }

        try {
            // Arguments: set 0, length -1 for the whole array, start state 0, code page 65001
            // (UTF-8) to match the bytes, no base link so @import is not followed, and -1 as depth
            // counter. UTF-8 is a charset Java must support, so the catch only logs.
            parseCss(0, DefaultStyles.baseCss.getBytes("UTF-8"), -1, 0, 65001, null, -1);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            String customCss = DefaultStyles.customCss;
            // The custom text is skipped when it equals the base text, so the same rules are not
            // added twice.
            if (customCss != null && !customCss.contentEquals(DefaultStyles.baseCss)) {
                parseCss(0, DefaultStyles.customCss.getBytes("UTF-8"), -1, 0, 65001, null, -1);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // docx, odt and empty match no case and add no format sheet.
        switch (mode) {
            case html:
                try {
                    parseCss(0, cssHtml.getBytes("UTF-8"), -1, 0, 65001, null, -1);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case mobi:
                mobiMode = true;
                try {
                    parseCss(0, cssMobi.getBytes("UTF-8"), -1, 0, 65001, null, -1);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case epub:
                try {
                    parseCss(0, cssEpub.getBytes("UTF-8"), -1, 0, 65001, null, -1);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case fb2:
                try {
                    parseCss(0, cssFb2.getBytes("UTF-8"), -1, 0, 65001, null, -1);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case fb3:
                try {
                    parseCss(0, cssFb3.getBytes("UTF-8"), -1, 0, 65001, null, -1);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }

        currentIndent = -1;
        // Replaces whatever options were in effect while the defaults were parsed above.
        this.options = options;
        inited = true;
    }

    /**
     * Runs a character state machine over buf, decoded with def_encoding up to max_buf bytes (-1
     * means the whole array). The low byte of mode is the state: 0 collects selector text, 1 an
     * at-keyword, 4 its argument, 100 a property name hashed into state.wordCount, 3 a value, 5
     * skips a block, and 6 skips after overflow. Bits 0x100 and 0x200 mark single and double
     * quotes. Rules go to set css_index, or nowhere for -1.
     */
    @Override
    protected CssStyle parseCss(int css_index, byte[] buf, int max_buf, int init_mode, int def_encoding, String baseLink, int deep_counter) {
        char[] ending = new char[3];
        // Byte position shared with CharClass.nextChar, which advances it past each decoded
        // character.
        IntHolder pos = new IntHolder(0);

        int mode = init_mode;
        char c;

        // Resets the shared accumulator, whose styleHash is the object an earlier call returned.
        state.reset();

        if (max_buf == -1) {
            max_buf = buf.length;
        }

        while (pos.value < max_buf) {
            c = CharClass.nextChar(def_encoding, buf, pos);

            // A byte order mark is dropped wherever it appears.
            if (c == '\uFEFF') continue;

            // Outside quotes each delimiter can change the state. Inside quotes every character is
            // text until the matching quote.
            if ((mode & 0xf00) == 0) { // normal
                switch (c) {
                    // An opening quote only sets a flag and is not stored; the quoted characters
                    // are appended raw further down until the matching quote arrives.
                    case '"':
                        mode |= 0x200;
                        break;
                    case '\'':
                        mode |= 0x100;
                        break;
                    // CSS escape: up to seven hex digits after the backslash become one char, so
                    // "\41 " gives char 0x41 and the single space that ends it is consumed. A
                    // non-hex character is taken literally, so "\:" adds a ':' that does not act
                    // as a delimiter.
                    case '\\':
                        // A backslash at the last position aborts the whole parse with null.
                        if (pos.value < (max_buf - 1)) {
                            char[] hex = new char[8];
                            int hlen = 0;
                            char cx = CharClass.nextChar(def_encoding, buf, pos);
                            hex[hlen] = cx;
                            hex[++hlen] = 0;
                            if (CharClass.isHexDigit(hex[hlen - 1])) {
                                // Reads more hex digits. A non-space terminator is pushed back by
                                // restoring pos to mark so the main loop reads it again, while a
                                // whitespace terminator is swallowed.
                                while (hlen < 7) {
                                    int mark = pos.value;
                                    cx = CharClass.nextChar(def_encoding, buf, pos);
                                    if (CharClass.isHexDigit(cx)) {
                                        hex[hlen++] = cx;
                                        hex[hlen] = 0;
                                    } else {
                                        if (cx > 32) pos.value = mark;
                                        break;
                                    }
                                    if (cx <= 32) {
                                        break;
                                    }
                                }
                                // The char cast keeps only the low 16 bits of the parsed code.
                                cx = (char) ColorUtils.parseIntOrDefault(String.copyValueOf(hex, 0, hlen), 16);
                            }

                            // Resolved characters with code 32 or below are dropped. Any other
                            // goes wherever plain text of the current state would go, and in state
                            // 100 it is also folded into the property-name hash.
                            if (cx > 32) {
                                switch (mode & 0xff) {
                                    case 0:
                                        state.appendCollapsing(cx);
                                        state.appendWordChar(cx);
                                        break;
                                    case 1:
                                    case 4:
                                    case 3:
                                        state.appendCollapsing(cx);
                                        break;
                                    case 100:
                                        state.appendCollapsing(cx);
                                        state.wordCount = state.wordCount * 31 + CharClass.charHash(cx);
                                        break;
                                }
                                // Once the accumulator reports overflow the state becomes 6. It
                                // collects nothing until the enclosing block closes, and the rule
                                // is then discarded.
                                if (state.overflowed) mode = 6;
                            }
                        } else return null;
                        break;
                    case '/':
                        if (((mode & 0xf00) == 0) && (pos.value < (max_buf - 1))) {

                            if (CharClass.nextChar(def_encoding, buf, pos) == '*') {
                                ending[0] = ending[1] = 0;

                                while (pos.value < (max_buf - 1)) {
                                    ending[0] = ending[1];
                                    ending[1] = CharClass.nextChar(def_encoding, buf, pos);

                                    if (ending[0] == '*' && ending[1] == '/') break;
                                }
                            }
                        }
                        break;
                    // Every brace is counted, so braces nested inside at-rule or declaration
                    // blocks must balance before a rule is finished.
                    case '{':
                        state.depthBraces++;
                        switch (mode & 0xff) {
                            // End of a selector: the collected text moves to textBuffer for
                            // applySelector, the property-name hash restarts at 0, and the state
                            // becomes 100.
                            case 0:
                                state.textBuffer.append(String.copyValueOf(state.chars, 0, state.length));
                                state.clearChars();
                                state.wordCount = 0;
                                mode = 100;
                                continue;
                            // After an at-keyword and its argument, a space separates the two in
                            // textBuffer. Both branches end in state 5, so the whole at-rule block
                            // is skipped.
                            case 4:
                                state.textBuffer.append(' ');
                            case 1:
                                state.textBuffer.append(String.copyValueOf(state.chars, 0, state.length));
                                state.clearChars();
                                mode = 5;
                                continue;
                        }
                        continue;
                    // An unmatched closing brace is ignored. Only the brace that brings depth back
                    // to 0 finishes a rule, so a nested block skipped in state 5 is dropped as a
                    // whole.
                    case '}':
                        if (state.depthBraces <= 0) break;
                        state.depthBraces--;
                        if (state.depthBraces == 0) {
                            // A block ending in state 3 still holds a value with no trailing ';',
                            // which is parsed here. State 100 means the last declaration already
                            // ended with ';'.
                            if ((mode & 0xff) == 3 || (mode & 0xff) == 100) {
                                if ((mode & 0xff) == 3) {
                                    // last declaration of the block
                                    CssStyle declared = parseDeclaration(state.wordCount, state.chars, state.length);
                                    // Merge rule used for every declaration: clear the bits the
                                    // new declaration masks, OR in its values, then widen the
                                    // mask. A later declaration therefore overrides an earlier one
                                    // only in the fields it declares: if font bit 0x1 is already
                                    // set and the next declaration masks 0x1 with value 0, the bit
                                    // ends cleared.
                                    state.styleHash.fontValues &= ~declared.fontMask;
                                    state.styleHash.fontValues |= declared.fontValues;
                                    state.styleHash.fontMask |= declared.fontMask;

                                    state.styleHash.blockValues &= ~declared.blockMask;
                                    state.styleHash.blockValues |= declared.blockValues;
                                    state.styleHash.blockMask |= declared.blockMask;

                                    state.styleHash.textValues &= ~declared.textMask;
                                    state.styleHash.textValues |= declared.textValues;
                                    state.styleHash.textMask |= declared.textMask;

                                    state.styleHash.boxValues &= ~declared.boxMask;
                                    state.styleHash.boxValues |= declared.boxValues;
                                    state.styleHash.boxMask |= declared.boxMask;

                                    // A declaration with zero transparency leaves the block's
                                    // value untouched.
                                    if (declared.transparency != 0) {
                                        state.styleHash.transparency = declared.transparency;
                                    }
                                }
                                // A block that declares no bits adds no rule, and neither does any
                                // block parsed with css_index -1.
                                if ((state.styleHash.fontMask != 0 || state.styleHash.blockMask != 0
                                        || state.styleHash.textMask != 0 || state.styleHash.boxMask != 0)
                                        && css_index != -1) {
                                    applySelectorList(css_index, state);
                                }
                            }
                            // The accumulator is cleared and the state returns to 0 for the next
                            // rule.
                            state.reset();
                            mode = 0;
                        }
                        break;
                    // In selector text and values a colon is ordinary text. In state 100 it ends
                    // the property name: the text is saved in tagBuffer, and the hash in wordCount
                    // becomes the key parseDeclaration switches on.
                    case ':':
                        switch (mode & 0xff) {
                            case 0:
                                state.appendCollapsing(c);
                                state.appendWordChar(c);
                                break;
                            case 1:
                            case 3:
                            case 4:
                                state.appendCollapsing(c);
                                break;
                            case 100:
                                state.tagBuffer.append(state.chars, 0, state.length);
                                state.clearChars();
                                mode = 3;
                                break;
                        }
                        if (state.overflowed) mode = 6;
                        break;
                    case ';':
                        switch (mode & 0xff) {
                            // End of one declaration: it is parsed and merged, the value
                            // characters and the hash are cleared, and reading returns to a
                            // property name.
                            case 3: {
                                // declaration end
                                CssStyle declared = parseDeclaration(state.wordCount, state.chars, state.length);
                                state.styleHash.fontValues &= ~declared.fontMask;
                                state.styleHash.fontValues |= declared.fontValues;
                                state.styleHash.fontMask |= declared.fontMask;

                                state.styleHash.blockValues &= ~declared.blockMask;
                                state.styleHash.blockValues |= declared.blockValues;
                                state.styleHash.blockMask |= declared.blockMask;

                                state.styleHash.textValues &= ~declared.textMask;
                                state.styleHash.textValues |= declared.textValues;
                                state.styleHash.textMask |= declared.textMask;

                                state.styleHash.boxValues &= ~declared.boxMask;
                                state.styleHash.boxValues |= declared.boxValues;
                                state.styleHash.boxMask |= declared.boxMask;

                                if (declared.transparency != 0) {
                                    state.styleHash.transparency = declared.transparency;
                                }

                                // When the ';' is the last character of the buffer, transparency
                                // is applied here, because the end-of-input handling below runs
                                // only in state 3.
                                if (pos.value == max_buf) {
                                    applyTransparency(state);
                                }
                                state.clearChars();
                                state.wordCount = 0;
                                mode = 100;
                                break;
                            }
                            // An at-keyword ended by ';' with no space (state 1) is ignored inside
                            // a block. At depth 0 the accumulator is reset and control falls into
                            // the state-4 exit back to state 0.
                            case 1:
                                if (state.depthBraces != 0) {
                                    break;
                                }
                                state.reset();
                            // Only "@import" is acted on. Its argument becomes the text handed to
                            // loadStyleSheet together with deep_counter, and only when a base link
                            // is known. In @import "a.css"; the quotes set flags and are not
                            // stored, so the argument is a.css.
                            case 4:
                                if ("@import".contentEquals(state.textBuffer)) {
                                    state.textBuffer.setLength(0);
                                    state.textBuffer.append(state.chars, 0, state.length);
                                    if (baseLink != null) {
                                        loadStyleSheet(state.textBuffer.toString(), baseLink, 65001, deep_counter);
                                    }
                                }
                                state.reset();
                                mode = 0;
                                break;
                        }
                        break;
                    // A closing bracket without an opener drops to state 5, so the rest of the
                    // block is skipped. The character is still appended.
                    case ')':
                        state.depthParenthesis--;
                        if (state.depthParenthesis < 0) {
                            mode = 5;
                        }
                        state.appendCollapsing(c);
                        if (state.overflowed) mode = 6;
                        if ((mode & 0xff) == 0) {
                            state.appendWordChar(c);
                        }
                        break;
                    case ']':
                        state.depthSquareBrackets--;
                        if (state.depthSquareBrackets < 0) {
                            mode = 5;
                        }
                        state.appendCollapsing(c);
                        if (state.overflowed) mode = 6;
                        if ((mode & 0xff) == 0) {
                            state.appendWordChar(c);
                        }
                        break;
                    // Brackets and parentheses are kept as text and counted for the closing
                    // checks. In state 0 they are also passed to appendWordChar.
                    case '[':
                        state.depthSquareBrackets++;
                        state.appendCollapsing(c);
                        if (state.overflowed) mode = 6;
                        if ((mode & 0xff) == 0) {
                            state.appendWordChar(c);
                        }
                        break;
                    case '(':
                        state.depthParenthesis++;
                        state.appendCollapsing(c);
                        if (state.overflowed) mode = 6;
                        if ((mode & 0xff) == 0) {
                            state.appendWordChar(c);
                        }
                        break;
                    // An '@' as the first character of selector text starts an at-keyword (state
                    // 1); anywhere else it is plain text. In state 100 it is stored but not
                    // hashed.
                    case '@':
                        switch (mode & 0xff) {
                            case 0:
                                if (state.length == 0) {
                                    mode = 1;
                                }
                                state.appendCollapsing(c);
                                break;
                            case 1:
                            case 3:
                            case 4:
                            case 100:
                                state.appendCollapsing(c);
                                break;
                        }
                        if (state.overflowed) mode = 6;
                        break;
                    // Skips an HTML comment "<!--...-->" in the sheet. If the characters after '<'
                    // do not spell "!--", pos is rewound to just after the '<' so they are read
                    // again, but the '<' itself is dropped.
                    case '<':
                        if (((mode & 0xf00) == 0) && (pos.value < (max_buf - 1))) {
                            int mark = pos.value;
                            c = CharClass.nextChar(def_encoding, buf, pos);
                            if (c == '!' && pos.value < (max_buf - 1)) {
                                c = CharClass.nextChar(def_encoding, buf, pos);
                                if (c == '-' && pos.value < (max_buf - 1)) {
                                    c = CharClass.nextChar(def_encoding, buf, pos);
                                    if (c == '-' && pos.value < (max_buf - 1)) {
                                        ending[0] = ending[1] = ending[2] = 0;

                                        while (pos.value < (max_buf - 1)) {
                                            ending[0] = ending[1];
                                            ending[1] = ending[2];
                                            ending[2] = CharClass.nextChar(def_encoding, buf, pos);

                                            if (ending[0] == '-' && ending[1] == '-' && ending[2] == '>') {
                                                break;
                                            }
                                        }
                                    } else pos.value = mark;
                                } else pos.value = mark;
                            } else pos.value = mark;
                        }
                        break;
                    // Whitespace (any code up to 32) is stored as a single space in the text
                    // states. In state 1 it ends the at-keyword, which moves to textBuffer, and
                    // the argument follows in state 4. States 5 and 6 store nothing.
                    default:
                        if (c <= ' ') {
                            switch (mode & 0xff) {
                                case 0:
                                    state.appendCollapsing(' ');
                                    state.appendWordChar(' ');
                                    break;
                                case 1:
                                    state.textBuffer.append(String.copyValueOf(state.chars, 0, state.length));
                                    state.clearChars();
                                    mode = 4;
                                    break;
                                case 3:
                                case 4:
                                case 100:
                                    state.appendCollapsing(' ');
                                    break;
                            }
                        } else {
                            // Other characters are stored. In state 100 they also extend the
                            // property-name hash as hash*31 + charHash, the same formula
                            // applySelector uses for tag names.
                            switch (mode & 0xff) {
                                case 0:
                                    state.appendCollapsing(c);
                                    state.appendWordChar(c);
                                    break;
                                case 1:
                                case 3:
                                case 4:
                                    state.appendCollapsing(c);
                                    break;
                                case 100:
                                    state.appendCollapsing(c);
                                    state.wordCount = state.wordCount * 31 + CharClass.charHash(c);
                                    break;
                            }
                        }

                        if (state.overflowed) mode = 6;
                        break;
                }
            } else { // inside quotes
                // Only the quote kind that opened the string closes it. The other quote kind,
                // spaces and delimiters are stored raw with appendChar, and in state 0 they also
                // go to appendWordChar.
                if (c == '"') {
                    if ((mode & 0x200) != 0) {
                        mode &= ~0x200;
                        continue;
                    }
                } else if (c == '\'' && (mode & 0x100) != 0) {
                    mode &= ~0x100;
                    continue;
                }
                state.appendChar(c);
                if (state.overflowed) mode = 6;
                if ((mode & 0xff) == 0) {
                    state.appendWordChar(c);
                }
            }
        }

        // Input that ends inside a value with no ';' or '}', such as a bare "a:b" list, is merged
        // here. It then gets its transparency resolved and loses its font-size bits when a sub or
        // super bit is masked.
        if ((mode & 0xff) == 3) {
            // last declaration
            CssStyle declared = parseDeclaration(state.wordCount, state.chars, state.length);
            state.styleHash.fontValues &= ~declared.fontMask;
            state.styleHash.fontValues |= declared.fontValues;
            state.styleHash.fontMask |= declared.fontMask;

            state.styleHash.blockValues &= ~declared.blockMask;
            state.styleHash.blockValues |= declared.blockValues;
            state.styleHash.blockMask |= declared.blockMask;

            state.styleHash.textValues &= ~declared.textMask;
            state.styleHash.textValues |= declared.textValues;
            state.styleHash.textMask |= declared.textMask;

            state.styleHash.boxValues &= ~declared.boxMask;
            state.styleHash.boxValues |= declared.boxValues;
            state.styleHash.boxMask |= declared.boxMask;

            if (declared.transparency != 0) {
                state.styleHash.transparency = declared.transparency;
            }
            applyTransparency(state);

            // sub/superscript drops the font size
            if ((state.styleHash.fontMask & 0x18L) != 0) {
                // 0xe0000fffffffffff keeps bits 0–43 and 61–63 and clears bits 44–60, the field
                // where the font-size code writes.
                state.styleHash.fontMask &= 0xe0000fffffffffffL;
                state.styleHash.fontValues &= 0xe0000fffffffffffL;
            }
        }

        // After each parse into a rule set, box bits are removed from rules whose first tag hash
        // is body or html, and from html/body pairs in either order. The scan covers the whole
        // set, including rules added by earlier calls.
        if (css_index != -1) {
            int max1 = rules.get(css_index).simpleRules.size();
            if (max1 > 0) {
                for (int i=0; i<max1;i++) {
                    AlOneCSS cs = rules.get(css_index).simpleRules.get(i);

                    if (cs.firstHash == AlFormatTag.TAG_BODY || cs.firstHash == AlFormatTag.TAG_HTML) {
                        cs.hashes.boxMask = 0;
                    }
                }
            }
            max1 = rules.get(css_index).pairRules.size();
            if (max1 > 0) {
                for (int i=0; i<max1;i++) {
                    AlOneCSS cs = rules.get(css_index).pairRules.get(i);

                    if ((cs.firstHash == AlFormatTag.TAG_HTML && cs.secondHash == AlFormatTag.TAG_BODY) ||
                            (cs.firstHash == AlFormatTag.TAG_BODY && cs.secondHash == AlFormatTag.TAG_HTML)
                            ) {
                        cs.hashes.boxMask = 0;
                    }
                }
            }
        }

        // Returns the accumulator's own style object, not a copy.
        return state.styleHash;
    }

    /**
     * Adds a class rule to rules.get(0), which is the "::default" set only when initDefaults
     * created it on an empty list.
     */
    public void addDefaultRule(String key, CssStyle cssStyle) {
        rules.get(0).addClassRule(key, cssStyle);
    }

    /**
     * Files one entry of a selector list. rule is cut from the front of current.textBuffer, and
     * processedSelectors is its shape, compared with patterns in which 's' stands for a name. The
     * matching shape picks one add*Rule of the set at index, with tag names hashed as h*31 +
     * charHash(c). A shape that matches no branch stores nothing.
     */
    protected void applySelector(int index, String processedSelectors, TextAccumulator current) {

        int key;

        String rule;

        // The entry runs up to the first comma, which is deleted with it. Without a comma the
        // whole remaining text is the rule and textBuffer is left as is, which is the case for the
        // last entry.
        if (current.textBuffer.indexOf(",") != -1) {
            int len = current.textBuffer.indexOf(",");
            rule = current.textBuffer.substring(0, len).trim();
            current.textBuffer.delete(0, len + 1);
        } else {
            rule = current.textBuffer.toString().trim();
        }

        rule = rule.trim();

        // For "p:first-letter" and "p:notes" both strings lose their first character, so the shape
        // becomes ":s" and the rule ":first-letter" or ":notes".
        if (processedSelectors.contentEquals("s:s") && (
                rule.contentEquals("p:first-letter") || rule.contentEquals("p:notes")
        )) {
            processedSelectors = processedSelectors.substring(1);
            rule = rule.substring(1);
        }


        // Plain tag: key is the hash of the whole name, so "p" hashes to charHash('p').
        if ("s".contentEquals(processedSelectors)) {
            key = 0;
            for (int i = 0; i < rule.length(); i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            rules.get(index).addTagRule(key, rule, current.styleHash);
            return;
        }
        // Normalizes combinators in the shape by scanning from the right. A space before ' ', '+',
        // '>' or '~' is deleted, and so is a space after '+', '>' or '~'. "s > s" loses index 3
        // first, then index 1, giving "s>s", while the single descendant space in "s s" stays.
        if (processedSelectors.indexOf(' ') != -1) {
            StringBuilder tmp = new StringBuilder(processedSelectors);
            char s1, s2;

            for (int n = tmp.length() - 2; n >= 0; n--) {
                s1 = tmp.charAt(n);
                if (s1 == ' ') {
                    s2 = tmp.charAt(n + 1);
                    if (s2 == ' ' || s2 == '+' || s2 == '>' || s2 == '~') {
                        tmp.deleteCharAt(n);
                    }
                } else {
                    if (s1 == '+' || s1 == '>' || s1 == '~') {
                        s2 = tmp.charAt(n + 1);
                        if (s2 == ' ') {
                            tmp.deleteCharAt(n + 1);
                        }
                    }
                }
            }
            processedSelectors = tmp.toString();
        }

        // Tag with class, split at the first dot: "p.note" gives key hash("p"), tag "p" and class
        // "note".
        if ("s.s".contentEquals(processedSelectors)) {
            int pos = rule.indexOf('.');
            key = 0;
            for (int i = 0; i < pos; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            rules.get(index).addTagClassRule(key, rule.substring(0, pos), rule.substring(pos + 1), current.styleHash);
            return;
        }

        // Class alone, with or without a universal prefix. Only the text after the first dot is
        // kept, so "*.note" and ".note" store the same rule.
        if ("*.s".contentEquals(processedSelectors) || ".s".contentEquals(processedSelectors)) {
            int pos = rule.indexOf('.');
            rules.get(index).addClassRule(rule.substring(pos + 1), current.styleHash);
            return;
        }

        // Child combinator. Every character up to a space is stripped from rule first, because
        // only the shape was normalized. "div > p" becomes "div>p", giving key hash("div") for the
        // parent and k = hash("p") for the child.
        if ("s>s".contentEquals(processedSelectors)) {
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp.append(rule.charAt(i));
            }
            rule = tmp.toString();
            int pos1 = rule.indexOf('>');
            key = 0;
            for (int i = 0; i < pos1; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            int t = pos1 + 1;
            int k = 0;
            for (int i = t; i < rule.length(); i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }
            rules.get(index).addPairRule(key, rule.substring(0, pos1), k, rule.substring(t), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_T_M_T);
            return;
        }
        // Adjacent sibling, split the same way at '+' and stored as TYPE_T_P_T.
        if ("s+s".contentEquals(processedSelectors)) {
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp.append(rule.charAt(i));
            }
            rule = tmp.toString();
            int pos1 = rule.indexOf('+');
            key = 0;
            for (int i = 0; i < pos1; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            int t = pos1 + 1;
            int k = 0;
            for (int i = t; i < rule.length(); i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }
            rules.get(index).addPairRule(key, rule.substring(0, pos1), k, rule.substring(t), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_T_P_T);
            return;
        }

        // Descendant tags split at the first space without stripping, so "div p" gives "div" and
        // "p". The rule text has to hold exactly one space here, or the second name keeps the
        // extra spaces.
        if ("s s".contentEquals(processedSelectors)) {

            int pos1 = rule.indexOf(' ');
            key = 0;
            for (int i = 0; i < pos1; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            int t = pos1 + 1;
            int k = 0;
            for (int i = t; i < rule.length(); i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }
            rules.get(index).addPairRule(key, rule.substring(0, pos1), k, rule.substring(t), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_T_T);
            return;
        }
        // Child class: substring(t + 1) skips the '.' after '>', so "div>.note" stores tag "div"
        // and class "note".
        if ("s>.s".contentEquals(processedSelectors)) {
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp.append(rule.charAt(i));
            }
            rule = tmp.toString();
            int pos1 = rule.indexOf('>');
            key = 0;
            for (int i = 0; i < pos1; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            int t = pos1 + 1;
            rules.get(index).addClassPairRule(key, rule.substring(0,pos1), rule.substring(t+1), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_T_M_C);
            return;
        }
        // Sibling form of the previous shape, split at '+' and stored as TYPE_T_P_C.
        if ("s+.s".contentEquals(processedSelectors)) {

            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp.append(rule.charAt(i));
            }
            rule = tmp.toString();

            int pos1 = rule.indexOf('+');
            key = 0;
            for (int i = 0; i < pos1; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            int t = pos1 + 1;
            rules.get(index).addClassPairRule(key, rule.substring(0,pos1), rule.substring(t+1), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_T_P_C);
            return;
        }
        // Descendant class: pos + 2 skips the space and the dot, so "div .note" stores "div" and
        // "note".
        if ("s .s".contentEquals(processedSelectors)) {

            int pos = rule.indexOf(' ');
            key = 0;
            for (int i = 0; i < pos; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            rules.get(index).addClassPairRule(key, rule.substring(0,pos), rule.substring(pos + 2), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_T_C);
            return;
        }
        // Parent tag, then child tag with class. pos2 is the first '.' after '>', so "div>p.note"
        // gives key hash("div"), k = hash("p"), then "div", "p" and "note".
        if ("s>s.s".contentEquals(processedSelectors)) {
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp.append(rule.charAt(i));
            }
            rule = tmp.toString();
            int pos1 = rule.indexOf('>');
            int pos2 = rule.indexOf('.', pos1);

            key = 0;
            for (int i = 0; i < pos1; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            int t = pos1 + 1;
            int k = 0;
            for (int i = t; i < pos2; i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }
            rules.get(index).addTagChainRule(key, rule.substring(0, pos1), k, rule.substring(t, pos2), rule.substring(pos2 + 1),
                    current.styleHash, AlOneCSS.CSS_TYPE.TYPE_T_M_TC);
            return;
        }
        // Sibling form of the previous shape, split at '+'.
        if ("s+s.s".contentEquals(processedSelectors)) {
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp.append(rule.charAt(i));
            }
            rule = tmp.toString();
            int pos1 = rule.indexOf('+');
            int pos2 = rule.indexOf('.', pos1);

            key = 0;
            for (int i = 0; i < pos1; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            int t = pos1 + 1;
            int k = 0;
            for (int i = t; i < pos2; i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }
            rules.get(index).addTagChainRule(key, rule.substring(0, pos1), k, rule.substring(t, pos2), rule.substring(pos2 + 1),
                    current.styleHash, AlOneCSS.CSS_TYPE.TYPE_T_P_TC);
            return;
        }
        // Descendant form: spaces are not stripped, and pos2 is the first '.' after the space, so
        // "div p.note" splits as in the child case.
        if ("s s.s".contentEquals(processedSelectors)) {
            int pos1 = rule.indexOf(' ');
            int pos2 = rule.indexOf('.', pos1);

            key = 0;
            for (int i = 0; i < pos1; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            int t = pos1 + 1;
            int k = 0;
            for (int i = t; i < pos2; i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }
            rules.get(index).addTagChainRule(key, rule.substring(0, pos1), k, rule.substring(t, pos2), rule.substring(pos2 + 1),
                    current.styleHash, AlOneCSS.CSS_TYPE.TYPE_T_TC);
            return;
        }
        // Class, then descendant tag. substring(1, pos1) drops the leading dot, and k hashes the
        // tag after the space, so ".note p" gives "note", hash("p") and "p".
        if (".s s".contentEquals(processedSelectors)) {
            int pos1 = rule.indexOf(' ');
            int k = 0;
            for (int i = pos1 + 1; i < rule.length(); i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }

            rules.get(index).addClassTagRule(rule.substring(1, pos1), k, rule.substring(pos1 + 1), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_C_T);
            return;
        }
        // Child form with whitespace stripped, split at '>': ".note > p" gives "note" and "p".
        if (".s>s".contentEquals(processedSelectors)) {
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp.append(rule.charAt(i));
            }
            rule = tmp.toString();

            int pos1 = rule.indexOf('>');
            int k = 0;
            for (int i = pos1 + 1; i < rule.length(); i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }

            rules.get(index).addClassTagRule(rule.substring(1, pos1), k, rule.substring(pos1 + 1), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_C_M_T);
            return;
        }
        // Sibling form, split at '+' after whitespace is stripped.
        if (".s+s".contentEquals(processedSelectors)) {
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp.append(rule.charAt(i));
            }
            rule = tmp.toString();

            int pos1 = rule.indexOf('+');
            int k = 0;
            for (int i = pos1 + 1; i < rule.length(); i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }

            rules.get(index).addClassTagRule(rule.substring(1, pos1), k, rule.substring(pos1 + 1), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_C_P_T);
            return;
        }
        // A three-part ".a .b c" entry is kept only when the declaration sets font bit 0x8000000
        // in both mask and value, the bit that "pre" and "pre-wrap" set in the white-space case.
        // The style is then cut to that bit alone and filed as a class-class rule for ".a .b". The
        // masks change on current.styleHash itself, so later entries in the same list see the cut
        // style.
        if (".s .s s".contentEquals(processedSelectors)) {
            if (((current.styleHash.fontMask & 0x8000000L) != 0) && ((current.styleHash.fontValues & 0x8000000L) != 0)) {

                current.styleHash.fontMask = 0x8000000L;
                current.styleHash.blockMask = 0;
                current.styleHash.textMask = 0;
                current.styleHash.boxMask = 0;

                String t = rule.substring(0, rule.lastIndexOf(' '));
                int pos1 = t.indexOf(' ');
                rules.get(index).addClassClassRule(t.substring(1, pos1), t.substring(pos1 + 2), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_C_C);
                return;
            }
            return;
        }
        // Descendant class pair: pos1 + 2 skips the space and the second dot, so ".a .b" gives "a"
        // and "b".
        if (".s .s".contentEquals(processedSelectors)) {
            int pos1 = rule.indexOf(' ');

            rules.get(index).addClassClassRule(rule.substring(1, pos1), rule.substring(pos1 + 2), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_C_C);
            return;
        }
        // Child class pair after whitespace is stripped: pos1 + 2 skips '>' and '.', so ".a>.b"
        // gives "a" and "b".
        if (".s>.s".contentEquals(processedSelectors)) {
            StringBuilder tmp1 = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp1.append(rule.charAt(i));
            }
            rule = tmp1.toString();

            int pos1 = rule.indexOf('>');

            rules.get(index).addClassClassRule(rule.substring(1, pos1), rule.substring(pos1 + 2), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_C_M_C);
            return;
        }
        // Sibling class pair, split at '+' the same way.
        if (".s+.s".contentEquals(processedSelectors)) {
            StringBuilder tmp1 = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp1.append(rule.charAt(i));
            }
            rule = tmp1.toString();

            int pos1 = rule.indexOf('+');

            rules.get(index).addClassClassRule(rule.substring(1, pos1), rule.substring(pos1 + 2), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_C_P_C);
            return;
        }
        // Class, then descendant tag with class: ".a p.b" gives "a", hash("p"), "p" and "b".
        if (".s s.s".contentEquals(processedSelectors)) {
            int pos1 = rule.indexOf(' ');
            int pos2 = rule.indexOf('.', pos1);
            int k = 0;
            for (int i = pos1 + 1; i < pos2; i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }

            rules.get(index).addClassChainRule(rule.substring(1, pos1), k, rule.substring(pos1 + 1, pos2), rule.substring(pos2 + 1),
                    current.styleHash, AlOneCSS.CSS_TYPE.TYPE_C_TC);
            return;
        }
        // Child form of the previous shape, with whitespace stripped and the split at '>'.
        if (".s>s.s".contentEquals(processedSelectors)) {
            StringBuilder tmp1 = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp1.append(rule.charAt(i));
            }
            rule = tmp1.toString();

            int pos1 = rule.indexOf('>');
            int pos2 = rule.indexOf('.', pos1);
            int k = 0;
            for (int i = pos1 + 1; i < pos2; i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }

            rules.get(index).addClassChainRule(rule.substring(1, pos1), k, rule.substring(pos1 + 1, pos2), rule.substring(pos2 + 1),
                    current.styleHash, AlOneCSS.CSS_TYPE.TYPE_C_M_TC);
            return;
        }
        // Sibling form, split at '+'.
        if (".s+s.s".contentEquals(processedSelectors)) {
            StringBuilder tmp1 = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp1.append(rule.charAt(i));
            }
            rule = tmp1.toString();

            int pos1 = rule.indexOf('+');
            int pos2 = rule.indexOf('.', pos1);
            int k = 0;
            for (int i = pos1 + 1; i < pos2; i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }

            rules.get(index).addClassChainRule(rule.substring(1, pos1), k, rule.substring(pos1 + 1, pos2), rule.substring(pos2 + 1),
                    current.styleHash, AlOneCSS.CSS_TYPE.TYPE_C_P_TC);
            return;
        }
        // Tag with class, then descendant tag. pos2 is the first dot and pos1 the first space, so
        // "p.a em" gives key hash("p"), "p", "a", k = hash("em") and "em".
        if ("s.s s".contentEquals(processedSelectors)) {
            int pos1 = rule.indexOf(' ');
            int pos2 = rule.indexOf('.');

            key = 0;
            for (int i = 0; i < pos2; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            int t = pos1 + 1;
            int k = 0;
            for (int i = t; i < rule.length(); i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }
            rules.get(index).addTagClassTagRule(key, rule.substring(0, pos2), rule.substring(pos2 + 1, pos1),
                    k, rule.substring(t), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_TC_T);
            return;
        }
        // Child form: after stripping, "p.a>em" splits at the first dot and at '>'. This relies on
        // the first dot of the whole rule coming before the combinator.
        if ("s.s>s".contentEquals(processedSelectors)) {
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp.append(rule.charAt(i));
            }
            rule = tmp.toString();

            int pos1 = rule.indexOf('>');
            int pos2 = rule.indexOf('.');

            key = 0;
            for (int i = 0; i < pos2; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            int t = pos1 + 1;
            int k = 0;
            for (int i = t; i < rule.length(); i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }
            rules.get(index).addTagClassTagRule(key, rule.substring(0, pos2), rule.substring(pos2 + 1, pos1),
                    k, rule.substring(t), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_TC_M_T);
            return;
        }
        // Sibling form, split at the first dot and at '+'.
        if ("s.s+s".contentEquals(processedSelectors)) {
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp.append(rule.charAt(i));
            }
            rule = tmp.toString();

            int pos1 = rule.indexOf('+');
            int pos2 = rule.indexOf('.');

            key = 0;
            for (int i = 0; i < pos2; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            int t = pos1 + 1;
            int k = 0;
            for (int i = t; i < rule.length(); i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }
            rules.get(index).addTagClassTagRule(key, rule.substring(0, pos2), rule.substring(pos2 + 1, pos1),
                    k, rule.substring(t), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_TC_P_T);
            return;
        }
        // Tag with class, then descendant class: "p.a .b" gives hash("p"), "p", "a" and "b", with
        // pos1 + 2 skipping the space and the dot.
        if ("s.s .s".contentEquals(processedSelectors)) {
            int pos1 = rule.indexOf(' ');
            int pos2 = rule.indexOf('.');

            key = 0;
            for (int i = 0; i < pos2; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }

            rules.get(index).addTagClassClassRule(key, rule.substring(0, pos2), rule.substring(pos2 + 1, pos1),
                    rule.substring(pos1 + 2), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_TC_C);
            return;
        }
        // Child form: "p.a>.b" after stripping, with pos1 + 2 skipping '>' and '.'.
        if ("s.s>.s".contentEquals(processedSelectors)) {
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp.append(rule.charAt(i));
            }
            rule = tmp.toString();

            int pos1 = rule.indexOf('>');
            int pos2 = rule.indexOf('.');

            key = 0;
            for (int i = 0; i < pos2; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }

            rules.get(index).addTagClassClassRule(key, rule.substring(0, pos2), rule.substring(pos2 + 1, pos1),
                    rule.substring(pos1 + 2), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_TC_M_C);
            return;
        }
        // Sibling form, split at '+'.
        if ("s.s+.s".contentEquals(processedSelectors)) {
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp.append(rule.charAt(i));
            }
            rule = tmp.toString();

            int pos1 = rule.indexOf('+');
            int pos2 = rule.indexOf('.');

            key = 0;
            for (int i = 0; i < pos2; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }

            rules.get(index).addTagClassClassRule(key, rule.substring(0, pos2), rule.substring(pos2 + 1, pos1),
                    rule.substring(pos1 + 2), current.styleHash, AlOneCSS.CSS_TYPE.TYPE_TC_P_C);
            return;
        }
        // Two tag-with-class parts. pos3 is the first '.' after the space, so "div.a p.b" gives
        // key hash("div"), "div", "a", k = hash("p"), "p" and "b".
        if ("s.s s.s".contentEquals(processedSelectors)) {
            int pos1 = rule.indexOf(' ');
            int pos2 = rule.indexOf('.');
            int pos3 = rule.indexOf('.', pos1);

            key = 0;
            for (int i = 0; i < pos2; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            int t = pos1 + 1;

            int k = 0;
            for (int i = t; i < pos3; i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }

            rules.get(index).addFullRule(key, rule.substring(0, pos2), rule.substring(pos2 + 1, pos1),
                    k, rule.substring(t, pos3), rule.substring(pos3 + 1),
                    current.styleHash, AlOneCSS.CSS_TYPE.TYPE_TC_TC);
            return;
        }
        // Sibling form of the previous shape, split at '+' after whitespace is stripped.
        if ("s.s+s.s".contentEquals(processedSelectors)) {
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp.append(rule.charAt(i));
            }
            rule = tmp.toString();

            int pos1 = rule.indexOf('+');
            int pos2 = rule.indexOf('.');
            int pos3 = rule.indexOf('.', pos1);

            key = 0;
            for (int i = 0; i < pos2; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            int t = pos1 + 1;

            int k = 0;
            for (int i = t; i < pos3; i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }

            rules.get(index).addFullRule(key, rule.substring(0, pos2), rule.substring(pos2 + 1, pos1),
                    k, rule.substring(t, pos3), rule.substring(pos3 + 1),
                    current.styleHash, AlOneCSS.CSS_TYPE.TYPE_TC_P_TC);
            return;
        }
        // Child form, split at '>'. This is the last shape tried, so any other shape falls off the
        // end without storing anything.
        if ("s.s>s.s".contentEquals(processedSelectors)) {
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < rule.length(); i++) {
                if (rule.charAt(i) > ' ') tmp.append(rule.charAt(i));
            }
            rule = tmp.toString();

            int pos1 = rule.indexOf('>');
            int pos2 = rule.indexOf('.');
            int pos3 = rule.indexOf('.', pos1);

            key = 0;
            for (int i = 0; i < pos2; i++) {
                key = key * 31 + CharClass.charHash(rule.charAt(i));
            }
            int t = pos1 + 1;

            int k = 0;
            for (int i = t; i < pos3; i++) {
                k = k * 31 + CharClass.charHash(rule.charAt(i));
            }

            rules.get(index).addFullRule(key, rule.substring(0, pos2), rule.substring(pos2 + 1, pos1),
                    k, rule.substring(t, pos3), rule.substring(pos3 + 1),
                    current.styleHash, AlOneCSS.CSS_TYPE.TYPE_TC_M_TC);
        }
    }

    /**
     * Prepares the block's style once, then files it under every entry of the selector list. The
     * shapes in wordBuffer are split on commas and trimmed, while the matching rule text is taken
     * from textBuffer entry by entry inside applySelector. Both lists therefore need the same
     * number of commas.
     */
    protected void applySelectorList(int index, TextAccumulator current) {
        String[] parts = current.wordBuffer.toString().split(",");
        // sub/superscript drops the font size
        if ((current.styleHash.fontMask & 0x18L) != 0) {
            current.styleHash.fontMask &= 0xe0000fffffffffffL;
            current.styleHash.fontValues &= 0xe0000fffffffffffL;
        }

        // Transparency is resolved before filing, so every entry receives the adjusted block bits.
        applyTransparency(current);

        // String.split drops trailing empty entries, so a buffer made only of commas yields an
        // empty array and the whole text is passed once instead.
        if (parts.length > 0) {
            for (String s : parts) {
                applySelector(index, s.trim(), current);
            }
        } else {
            applySelector(index, current.wordBuffer.toString().trim(), current);
        }
    }

    // property is the hash of the property name
    protected CssStyle parseDeclaration(int property, char[] chars, int size) {
        // Every call starts from the reset shared style, fills only the fields of one property and
        // returns that same object for parseCss to merge by mask. Property hashes without a case
        // return an empty style, and many groups are read only when their options bit is set.
        style.reset();

        // The four length slots are created once and reused by every later call.
        if (el[0] == null) {
            el[0] = new HtmlElement();
            el[1] = new HtmlElement();
            el[2] = new HtmlElement();
            el[3] = new HtmlElement();
        }

        while (size > 0 && chars[size-1] == ' ') chars[--size] = 0;

        // Trailing spaces were cut by writing 0 into the caller's chars array before this copy, so
        // the accumulator's buffer changes too.
        sb.setLength(0);
        sb.append(String.copyValueOf(chars, 0, size).trim());

        // Only the first "!important" is removed, along with the spaces it leaves at the end. The
        // priority is not recorded, so an important declaration merges like any other.
        int idx = sb.indexOf("!important");

        if (idx != -1) {
            sb.delete(idx, idx + "!important".length());
            while (sb.length() > 1 && sb.charAt(sb.length()-1) == ' ') sb.deleteCharAt(sb.length()-1);
        }

        switch (property) {
            // Font bit 34: "1" or "on" sets it, any other value clears it, and "inherit" leaves it
            // undeclared.
            case -2125209152:
                style.fontMask |= 0x400000000L;
                if ("inherit".contentEquals(sb)) {
                    style.fontMask &= ~0x400000000L;
                } else {
                    if ("1".contentEquals(sb)) {
                        style.fontValues |= 0x400000000L;
                    } else {
                        if ("on".contentEquals(sb)) {
                            style.fontValues |= 0x400000000L;
                        } else {
                            style.fontValues &= ~0x400000000L;
                        }
                    }
                }
                break;
            // Four-bit preset code in font bits 28–31: none/text 0, link 1, bold/custom1 2,
            // italic/custom2 3, bolditalic/custom3 4, code/custom4 5, fantasy/title 6, firstletter
            // 7. An unknown word keeps 0 with the field declared.
            case -2102149671:
                style.fontMask |= 0xf0000000L;
                style.fontValues &= ~0xf0000000L;

                if ("inherit".contentEquals(sb)) {
                    style.fontMask &= ~0xf0000000L;
                } else if ("none".contentEquals(sb) || "text".contentEquals(sb)) {
                    // no preset
                } else if ("link".contentEquals(sb)) {
                    style.fontValues |= 0x10000000L;
                } else if ("bold".contentEquals(sb) || "custom1".contentEquals(sb)) {
                    style.fontValues |= 0x20000000L;
                } else if ("italic".contentEquals(sb) || "custom2".contentEquals(sb)) {
                    style.fontValues |= 0x30000000L;
                } else if ("bolditalic".contentEquals(sb) || "custom3".contentEquals(sb)) {
                    style.fontValues |= 0x40000000L;
                } else if ("code".contentEquals(sb) || "custom4".contentEquals(sb)) {
                    style.fontValues |= 0x50000000L;
                } else if ("fantasy".contentEquals(sb) || "title".contentEquals(sb)) {
                    style.fontValues |= 0x60000000L;
                } else if ("firstletter".contentEquals(sb)) {
                    style.fontValues |= 0x70000000L;
                }
                break;
            case -2006495646:
                // white space handling
                if ("normal".contentEquals(sb)) {
                    // Two font bits encode the mode, bit 27 (0x8000000) and bit 38 (0x4000000000).
                    // normal and nowrap clear both, pre-line sets only bit 38, pre and pre-wrap
                    // set both, and other values declare nothing.
                    style.fontMask |= 0x4008000000L;
                    style.fontValues &= ~0x4008000000L;
                } else {
                    if ("nowrap".contentEquals(sb)) {
                        style.fontMask |= 0x4008000000L;
                        style.fontValues &= ~0x4008000000L;
                    } else {
                        if ("pre-line".contentEquals(sb)) {
                            style.fontMask |= 0x4008000000L;
                            style.fontValues &= ~0x8000000L;
                            style.fontValues |= 0x4000000000L;
                        } else {
                            if ("pre".contentEquals(sb)) {
                                style.fontMask |= 0x4008000000L;
                                style.fontValues |= 0x4008000000L;
                            } else {
                                if ("pre-wrap".contentEquals(sb)) {
                                    style.fontMask |= 0x4008000000L;
                                    style.fontValues |= 0x4008000000L;
                                }
                            }
                        }
                    }
                }
                break;
            // Font bit 8: "normal" clears it and "inherit" leaves it undeclared. Any other value
            // is read as a number and sets the bit from 0.5 up, so "0.8" sets it and "0.3" clears
            // it; the unit is ignored.
            case -1988401764:
                if ("inherit".contentEquals(sb)) {
                    style.fontMask &= ~0x100L;
                    break;
                }
                if ("normal".contentEquals(sb)) {
                    style.fontMask |= 0x100L;
                    style.fontValues &= ~0x100L;
                    break;
                }
                style.fontMask |= 0x100L;
                style.fontValues &= ~0x100L;
                sb1.setLength(0);
                sb1.append(sb.toString().trim());
                HtmlElement.consumeValue(el[0], sb1);
                if (el[0].value >= 0.5) {
                    style.fontValues |= 0x100L;
                }
                break;
            // Font bit 1 (0x2) is set for italic or oblique and cleared for any other value.
            case AlFormatTag.TAG_FONT_STYLE:
                if ("inherit".contentEquals(sb)) {
                    style.fontMask &= ~2L;
                    break;
                }
                style.fontMask |= 2L;
                style.fontValues &= ~2L;
                if ("italic".contentEquals(sb) || "oblique".contentEquals(sb)) {
                    style.fontValues |= 2L;
                }
                break;
            // Two property hashes share bits 5–6. "none" declares and clears both, line-through or
            // strike declares only bit 6, and underline only bit 5, so the other line keeps its
            // inherited state.
            case -1867296175:
            case 431477072: {
                if ("inherit".contentEquals(sb)) {
                    style.fontMask &= ~0x60L;
                } else {
                    if ("none".contentEquals(sb)) {
                        style.fontMask |= 0x60L;
                        style.fontValues &= ~0x60L;
                    } else {
                        if ("line-through".contentEquals(sb) || "strike".contentEquals(sb)) {
                            style.fontMask |= 0x40L;
                            style.fontValues |= 0x40L;
                        } else {
                            if ("underline".contentEquals(sb)) {
                                style.fontMask |= 0x20L;
                                style.fontValues |= 0x20L;
                            }
                        }
                    }
                }
                break;
            }
            case AlFormatTag.TAG_FONT_SIZE:
                // font size: keywords or a length
                if ((options & 1L) != 0) {
                    // Read only when options bit 0x1 is set. Keywords write a fixed preset into
                    // bits 44–60 after the mask clears that field.
                    if ("xx-small".contentEquals(sb)) {
                        style.fontMask |= FONT_SIZE_BITS;
                        style.fontValues = (style.fontValues & 0xe0000fffffffffffL) | 0x1169b00000000000L;
                        break;
                    }
                    if ("x-small".contentEquals(sb)) {
                        style.fontMask |= FONT_SIZE_BITS;
                        style.fontValues = (style.fontValues & 0xe0000fffffffffffL) | 0x11b2000000000000L;
                        break;
                    }
                    if ("small".contentEquals(sb)) {
                        style.fontMask |= FONT_SIZE_BITS;
                        style.fontValues = (style.fontValues & 0xe0000fffffffffffL) | 0x1208d00000000000L;
                        break;
                    }
                    if ("medium".contentEquals(sb)) {
                        style.fontMask |= FONT_SIZE_BITS;
                        style.fontValues = (style.fontValues & 0xe0000fffffffffffL) | 0x1271000000000000L;
                        break;
                    }
                    if ("large".contentEquals(sb)) {
                        style.fontMask |= FONT_SIZE_BITS;
                        style.fontValues = (style.fontValues & 0xe0000fffffffffffL) | 0x12ee000000000000L;
                        break;
                    }
                    if ("x-large".contentEquals(sb)) {
                        style.fontMask |= FONT_SIZE_BITS;
                        style.fontValues = (style.fontValues & 0xe0000fffffffffffL) | 0x1384000000000000L;
                        break;
                    }
                    if ("xx-large".contentEquals(sb)) {
                        style.fontMask |= FONT_SIZE_BITS;
                        style.fontValues = (style.fontValues & 0xe0000fffffffffffL) | 0x1438000000000000L;
                        break;
                    }
                    if ("larger".contentEquals(sb)) {
                        style.fontMask |= FONT_SIZE_BITS;
                        style.fontValues = (style.fontValues & 0xe0000fffffffffffL) | 0x2ee000000000000L;
                        break;
                    }
                    if ("smaller".contentEquals(sb)) {
                        style.fontMask |= FONT_SIZE_BITS;
                        style.fontValues = (style.fontValues & 0xe0000fffffffffffL) | 0x208d00000000000L;
                        break;
                    }

                    // A length is stored as a percentage times 100 at bit 44. Unit 1 divides by 16
                    // and adds FONT_SIZE_ROOT: 24 gives (int)(24*100/16 + 0.5) = 150, stored as
                    // 15000 << 44. Unit 2 uses the number as is, units 3 and 4 multiply by 100
                    // (1.2 gives 120), and unit 5 does the same and adds FONT_SIZE_ROOT. The clamp
                    // to 1..511 keeps k*100 at most 51100, below bit 60.
                    sb1.setLength(0);
                    sb1.append(sb.toString().trim());
                    HtmlElement.consumeValue(el[0], sb1);
                    int k;
                    switch (el[0].unit) {
                        case 1:
                            if (el[0].value > 0) {
                                k = (int) (el[0].value * 100.0 / 16.0 + 0.5);
                                if (k < 1) k = 1;
                                if (k > 511) k = 511;
                                style.fontMask |= FONT_SIZE_BITS;
                                style.fontValues = (style.fontValues & 0xe0000fffffffffffL) | FONT_SIZE_ROOT | k * 100L << 44;
                            }
                            break;
                        case 2:
                            if (el[0].value > 0) {
                                k = (int) (el[0].value + 0.5);
                                if (k < 1) k = 1;
                                if (k > 511) k = 511;
                                style.fontMask |= FONT_SIZE_BITS;
                                style.fontValues = (style.fontValues & 0xe0000fffffffffffL) | k * 100L << 44;
                            }
                            break;
                        case 3:
                        case 4:
                            if (el[0].value > 0) {
                                k = (int) (el[0].value * 100.0 + 0.5);
                                if (k < 1) k = 1;
                                if (k > 511) k = 511;
                                style.fontMask |= FONT_SIZE_BITS;
                                style.fontValues = (style.fontValues & 0xe0000fffffffffffL) | k * 100L << 44;
                            }
                            break;
                        case 5:
                            if (el[0].value > 0) {
                                k = (int) (el[0].value * 100.0 + 0.5);
                                if (k < 1) k = 1;
                                if (k > 511) k = 511;
                                style.fontMask |= FONT_SIZE_BITS;
                                style.fontValues = (style.fontValues & 0xe0000fffffffffffL) | FONT_SIZE_ROOT | k * 100L << 44;
                            }
                            break;
                    }
                }
                break;
            case -1559879186:
                // sub/superscript
                if ("inherit".contentEquals(sb)) {
                    style.fontMask &= ~0x18L;
                } else {
                    // sub and super each declare only their own bit (0x10 or 0x8) and clear both
                    // value bits. Other values declare nothing.
                    if ("sub".contentEquals(sb)) {
                        style.fontMask |= 0x10L;
                        style.fontValues &= ~0x18L;
                        style.fontValues |= 0x10L;
                    } else {
                        if ("super".contentEquals(sb)) {
                            style.fontMask |= 8L;
                            style.fontValues &= ~0x18L;
                            style.fontValues |= 8L;
                        }
                    }
                }
                break;
            // A single length for applyPaddingLeft (text bits 32–39), read only under options bit
            // 0x4.
            case -1502084711:
                if ((options & 4L) != 0) {
                    sb1.setLength(0);
                    sb1.append(sb.toString().trim());
                    HtmlElement.consumeValue(el[0], sb1);
                    applyPaddingLeft(el[0]);
                }
                break;
            // Disabled by options bit 0x40. The value is split on single spaces. A lone "0"
            // undeclares box bits 24–39, "none" declares them with the whole box word 0, and
            // inherit or transparent undeclare them. Otherwise the first token that parses as a
            // color is used, or 0x888 if none does, and bits 36–39 are all set: "#f80" is stored
            // as 0xf000000000 | 0xf80 << 24 = 0xff80000000.
            case -1383304148:
                if ((options & 0x40L) == 0) {
                    String[] parts = sb.toString().split(" ");

                    if (parts.length == 1 && parts[0].contentEquals("0")) {
                        style.boxMask &= ~0xffff000000L;
                        break;
                    }

                    long bc = -1;
                    boolean exit = false;
                    if (parts.length > 0) {
                        for (int i = 0; i < parts.length; i++) {
                            if (parts[i].contentEquals("none")) {
                                style.boxMask |= 0xffff000000L;
                                style.boxValues = 0;
                                exit = true;
                                break;
                            }
                            if (parts[i].contentEquals("inherit") || parts[i].contentEquals("transparent")) {
                                style.boxMask &= ~0xffff000000L;
                                exit = true;
                                break;
                            }

                            if (bc == -1)
                                bc = parseColor(new StringBuilder(parts[i]));
                        }

                        if (!exit) {
                            long k;

                            if (bc == -1) {
                                k = 0x888;
                            } else {
                                k = bc;
                            }

                            style.boxMask |= 0xffff000000L;
                            style.boxValues = (0xf000000000L | k << 24) & 0xffff000000L;
                        }
                    }
                }
                break;
            // Text bits 62–63: uppercase 1, lowercase 2, capitalize 3, any other value 0.
            // "inherit" removes the field from the mask.
            case -1262567732: {
                if ("inherit".contentEquals(sb)) {
                    style.textMask &= 0x3fffffffffffffffL;
                } else {
                    style.textMask |= 0xc000000000000000L;
                    style.textValues &= 0x3fffffffffffffffL;
                    if ("uppercase".contentEquals(sb)) {
                        style.textValues |= 0x4000000000000000L;
                    } else {
                        if ("lowercase".contentEquals(sb)) {
                            style.textValues |= 0x8000000000000000L;
                        } else {
                            if ("capitalize".contentEquals(sb)) {
                                style.textValues |= 0xc000000000000000L;
                            }
                        }
                    }
                }
                break;
            }
            case -1081309778:
                // margin shorthand: top, right, bottom, left
                if ((options & 0xcL) != 0) {
                    // Runs when either options bit 0x4 or 0x8 is set, and each apply* helper then
                    // checks its own bit.
                    sb1.setLength(0);
                    sb1.append(sb.toString().trim());
                    // Reads up to four lengths into el[0..3]; consumeValue returns how many
                    // characters it used. The loop stops on unit 0 with idx reset to 0 so nothing
                    // is copied, after the fourth value, or when a value used the rest of the
                    // text. Otherwise it deletes the consumed part and moves on, so "1 2" ends
                    // with idx 2.
                    idx = 0;
                    while (sb1.length() != 0) {
                        int consumed = HtmlElement.consumeValue(el[idx], sb1);
                        int next = idx + 1;
                        if (el[idx].unit == 0) {
                            idx = 0;
                            break;
                        }
                        if (next > 3) {
                            idx = 4;
                            break;
                        }
                        if (consumed == sb1.length()) {
                            idx = next;
                            break;
                        }

                        sb1.delete(0, consumed);
                        idx = next;
                    }

                    // Shorthand fill: one value goes to all four sides, two set bottom from top
                    // and left from right, and three set left from right. For "1 2", el[2] copies
                    // el[0] and el[3] copies el[1].
                    switch (idx) {
                        case 1:
                            el[1].copyFrom(el[0]); el[2].copyFrom(el[0]); el[3].copyFrom(el[0]);
                            break;
                        case 2:
                            el[2].copyFrom(el[0]); el[3].copyFrom(el[1]);
                            break;
                        case 3:
                            el[3].copyFrom(el[1]);
                            break;
                    }

                    // el[0] goes to applyPaddingTop (block bits 32–39), el[1] to applyMarginRight
                    // (block bits 8–15 or 24–31), el[2] to applyMarginBottom (block bits 40–47)
                    // and el[3] to applyMarginLeft (block bits 0–7 or 16–23).
                    applyPaddingTop(el[0]);
                    applyMarginRight(el[1]);
                    applyMarginBottom(el[2]);
                    applyMarginLeft(el[3]);
                }
                break;
            // A single length for applyMarginRight, read only under options bit 0x8.
            case AlFormatTag.TAG_MARGIN_RIGHT:
                if ((options & 8L) != 0) {
                    sb1.setLength(0);
                    sb1.append(sb.toString().trim());
                    HtmlElement.consumeValue(el[0], sb1);
                    applyMarginRight(el[0]);
                }
                break;
            case -806339567:
                // shorthand: top, right, bottom, left
                if ((options & 0xcL) != 0) {
                    // Same four-value parsing and fill as the shorthand above, but the results
                    // land in the text word. el[0] goes to applyPaddingLeft (bits 32–39), el[1] to
                    // applyBorderWidthRight, el[2] to applyPaddingBottom (bits 40–47) and el[3] to
                    // applyBorderWidthLeft.
                    sb1.setLength(0);
                    sb1.append(sb.toString().trim());
                    idx = 0;
                    while (sb1.length() != 0) {
                        int consumed = HtmlElement.consumeValue(el[idx], sb1);
                        int next = idx + 1;
                        if (el[idx].unit == 0) {
                            idx = 0;
                            break;
                        }
                        if (next > 3) {
                            idx = 4;
                            break;
                        }
                        if (consumed == sb1.length()) {
                            idx = next;
                            break;
                        }

                        sb1.delete(0, consumed);
                        idx = next;
                    }

                    switch (idx) {
                        case 1:
                            el[1].copyFrom(el[0]); el[2].copyFrom(el[0]); el[3].copyFrom(el[0]);
                            break;
                        case 2:
                            el[2].copyFrom(el[0]); el[3].copyFrom(el[1]);
                            break;
                        case 3:
                            el[3].copyFrom(el[1]);
                            break;
                    }

                    applyPaddingLeft(el[0]);
                    applyBorderWidthRight(el[1]);
                    applyPaddingBottom(el[2]);
                    applyBorderWidthLeft(el[3]);
                }
                break;
            case -723749950:
                // list marker style
                if ("inherit".contentEquals(sb)) {
                    style.boxMask &= ~LIST_BITS;
                    break;
                }
                // The marker code is a 3-bit value at box bit 42, chosen by substring search so
                // extra words in the value do not matter: disc 1, circle 2, square 3,
                // upper-alpha/latin 4, lower-alpha/latin 5, upper-roman 6, lower-roman 7. No match
                // leaves 0 with the field declared.
                style.boxMask |= LIST_BITS;
                style.boxValues &= ~LIST_BITS;

                if (sb.indexOf("disc") != -1)
                    style.boxValues |= 0x40000000000L;
                else
                if (sb.indexOf("circle") != -1)
                    style.boxValues |= 0x80000000000L;
                else
                if (sb.indexOf("square") != -1)
                    style.boxValues |= 0xc0000000000L;
                else
                if (sb.indexOf("upper-roman") != -1)
                    style.boxValues |= 0x180000000000L;
                else
                if (sb.indexOf("lower-roman") != -1)
                    style.boxValues |= 0x1c0000000000L;
                else
                if ((sb.indexOf("upper-alpha") != -1) || (sb.indexOf("upper-latin") != -1) )
                    style.boxValues |= 0x100000000000L;
                else
                if ((sb.indexOf("lower-alpha") != -1) || (sb.indexOf("lower-latin") != -1) )
                    style.boxValues |= 0x140000000000L;
                else
                    style.boxValues &= ~LIST_BITS;
                break;
            // A single length for applyBorderWidthRight, read only under options bit 0x8.
            case -396426912:
                if ((options & 8L) != 0) {
                    sb1.setLength(0);
                    sb1.append(sb.toString().trim());
                    HtmlElement.consumeValue(el[0], sb1);
                    applyBorderWidthRight(el[0]);
                }
                break;
            case AlFormatTag.TAG_FONT: {
                // font shorthand
                String[] parts = sb.toString().split(" ");
                // The shorthand first declares bold (0x1) and italic (0x2) as off. With options
                // bit 0x1 it resets the size to a preset, and with bit 0x2 it declares family code
                // 0. The tokens then switch on what they name.
                style.fontMask |= 3L;
                style.fontValues &= ~3L;
                if ((options & 1L) != 0) {
                    style.fontMask |= FONT_SIZE_BITS;
                    style.fontValues = (style.fontValues & 0xe0000fffffffffffL) | 0x271000000000000L;
                }
                if ((options & 2L) != 0) {
                    style.fontMask |= 0x7000000L;
                    style.fontValues &= ~0x7000000L;
                }

                if (parts != null) {
                    boolean sizeFound = false;
                    for (int i = 0; i < parts.length; i++) {
                        String l = parts[i];
                        if (l == null || l.length() < 1) continue;

                        // Tokens before the size give weight or style: 0 to 600 clear bold, bold
                        // and 700 to 900 set it, and italic or oblique set bit 0x2. The first
                        // token that CharClass.isNumberStart accepts is the size, with any
                        // "/line-height" part cut off, so "1.2/1.5" is read as 1.2.
                        if (!sizeFound) {
                            if ("0".contentEquals(l) ||
                                    "100".contentEquals(l) ||
                                    "200".contentEquals(l) ||
                                    "300".contentEquals(l) ||
                                    "400".contentEquals(l) ||
                                    "500".contentEquals(l) ||
                                    "600".contentEquals(l)) {
                                style.fontValues &= ~1L;
                            } else if ("bold".contentEquals(l) ||
                                    "700".contentEquals(l) ||
                                    "800".contentEquals(l) ||
                                    "900".contentEquals(l)) {
                                style.fontValues |= 1L;
                            } else if ("italic".contentEquals(l) ||
                                    "oblique".contentEquals(l)) {
                                style.fontValues |= 2L;
                            } else if (CharClass.isNumberStart(l.charAt(0))) {
                                if ((options & 1L) != 0) {
                                    if (l.indexOf("/") != -1) {
                                        l = l.substring(0, l.indexOf("/"));
                                        parts[i] = l;
                                    }

                                    sb1.setLength(0);
                                    sb1.append(l.trim());
                                    HtmlElement.consumeValue(el[0], sb1);

                                    // Same unit handling as the font-size case, but clamped to
                                    // 20..511, so unit 3 with 0.1 gives 10, which is raised to 20.
                                    int value;
                                    switch (el[0].unit) {
                                        case 1:
                                            if (el[0].value > 0) {
                                                value = (int) (el[0].value * 100.0 / 16.0 + 0.5);
                                                if (value < 20) value = 20;
                                                else if (value > 511) value = 511;
                                                style.fontValues |= FONT_SIZE_ROOT | value * 100L << 44;
                                            }
                                            break;
                                        case 2:
                                            if (el[0].value > 0) {
                                                value = (int) (el[0].value + 0.5);
                                                if (value < 20) value = 20;
                                                else if (value > 511) value = 511;
                                                style.fontValues |= value * 100L << 44;
                                            }
                                            break;
                                        case 3:
                                        case 4:
                                            if (el[0].value > 0) {
                                                value = (int) (el[0].value * 100.0 + 0.5);
                                                if (value < 20) value = 20;
                                                else if (value > 511) value = 511;
                                                style.fontValues |= value * 100L << 44;
                                            }
                                            break;
                                        case 5:
                                            if (el[0].value > 0) {
                                                value = (int) (el[0].value * 100.0 + 0.5);
                                                if (value < 20) value = 20;
                                                else if (value > 511) value = 511;
                                                style.fontValues |= value * 100L << 44 | FONT_SIZE_ROOT;
                                            }
                                            break;
                                    }
                                }
                                sizeFound = true;
                            }
                        } else if ((options & 2L) != 0) {
                            // the rest after the size is the family
                            if ("inherit".contentEquals(sb)) {
                                style.fontMask &= ~0x7000000L;
                            } else if (l.indexOf("mono") != -1 || l.indexOf("Courier") != -1 || l.indexOf("courier") != -1) {
                                // Each later token is matched by substring and overwrites the
                                // family code, so with several names the last one recognized wins:
                                // mono or courier 1, fantasy or title 2, firstletter 3, custom1 to
                                // custom4 give 4 to 7.
                                style.fontValues = (style.fontValues & ~0x7000000L) | 0x1000000L;
                            } else if (l.indexOf("fantasy") != -1 || l.indexOf("title") != -1) {
                                style.fontValues = (style.fontValues & ~0x7000000L) | 0x2000000L;
                            } else if (l.indexOf("firstletter") != -1) {
                                style.fontValues = (style.fontValues & ~0x7000000L) | 0x3000000L;
                            } else if (l.indexOf("custom1") != -1) {
                                style.fontValues = (style.fontValues & ~0x7000000L) | 0x4000000L;
                            } else if (l.indexOf("custom2") != -1) {
                                style.fontValues = (style.fontValues & ~0x7000000L) | 0x5000000L;
                            } else if (l.indexOf("custom3") != -1) {
                                style.fontValues = (style.fontValues & ~0x7000000L) | 0x6000000L;
                            } else if (l.indexOf("custom4") != -1) {
                                style.fontValues = (style.fontValues & ~0x7000000L) | 0x7000000L;
                            }
                        }
                    }
                }
                break;
            }
            case 94842723:
                // color
                if ((options & 0x40L) == 0) {
                    // The packed 12-bit color goes to box bits 0–11, and unparsable text declares
                    // nothing. Options bit 0x40 disables it.
                    long k = parseColor(sb);

                    if (k != -1) {
                        style.boxMask |= 0xfffL;
                        style.boxValues = k << 0 & 0xfffL;
                    }
                }
                break;
            // Family code in font bits 24–26, found by substring search over the whole value: mono
            // or courier spellings 1, fantasy or title 2, firstletter 3, custom1 to custom4 give 4
            // to 7, anything else 0. The first match in this order wins, so "title mono" gives 1.
            case 108532386:
                if ((options & 2L) != 0) {

                    if ("inherit".contentEquals(sb)) {
                        style.fontMask &= ~0x7000000L;
                    } else {
                        if (sb.indexOf("mono") != -1 || sb.indexOf("Courier") != -1 || sb.indexOf("courier") != -1 || sb.indexOf("\u0441ourier") != -1) {
                            style.fontMask |= 0x7000000L;
                            style.fontValues &= ~0x7000000L;
                            style.fontValues |= 0x1000000L;
                        } else {
                            if (sb.indexOf("fantasy") != -1 || sb.indexOf("title") != -1) {
                                style.fontMask |= 0x7000000L;
                                style.fontValues &= ~0x7000000L;
                                style.fontValues |= 0x2000000L;
                            } else {
                                if (sb.indexOf("firstletter") != -1) {
                                    style.fontMask |= 0x7000000L;
                                    style.fontValues &= ~0x7000000L;
                                    style.fontValues |= 0x3000000L;
                                } else {
                                    if (sb.indexOf("custom1") != -1) {
                                        style.fontMask |= 0x7000000L;
                                        style.fontValues &= ~0x7000000L;
                                        style.fontValues |= 0x4000000L;
                                    } else {
                                        if (sb.indexOf("custom2") != -1) {
                                            style.fontMask |= 0x7000000L;
                                            style.fontValues &= ~0x7000000L;
                                            style.fontValues |= 0x5000000L;
                                        } else {
                                            if (sb.indexOf("custom3") != -1) {
                                                style.fontMask |= 0x7000000L;
                                                style.fontValues &= ~0x7000000L;
                                                style.fontValues |= 0x6000000L;
                                            } else {
                                                if (sb.indexOf("custom4") != -1) {
                                                    style.fontMask |= 0x7000000L;
                                                    style.fontValues &= ~0x7000000L;
                                                    style.fontValues |= 0x7000000L;
                                                } else {
                                                    style.fontMask |= 0x7000000L;
                                                    style.fontValues &= ~0x7000000L;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // A single length for applyPaddingBottom (text bits 40–47), read only under options
            // bit 0x4.
            case 143541095:
                if ((options & 4L) != 0) {
                    sb1.setLength(0);
                    sb1.append(sb.toString().trim());
                    HtmlElement.consumeValue(el[0], sb1);
                    applyPaddingBottom(el[0]);
                }
                break;
            // Two-bit code in block bits 54–55, under options bit 0x20: left/start 1, right/end 2,
            // center 3, any other value 0. "inherit" undeclares it.
            case 152817918:
                if ((options & 0x20L) != 0) {

                    if ("inherit".contentEquals(sb)) {
                        style.blockMask &= ~0xc0000000000000L;
                    } else {
                        if ("center".contentEquals(sb)) {
                            style.blockMask |= 0xc0000000000000L;
                            style.blockValues &= ~0xc0000000000000L;
                            style.blockValues |= 0xc0000000000000L;
                        } else {
                            if ("left".contentEquals(sb) || "start".contentEquals(sb)) {
                                style.blockMask |= 0xc0000000000000L;
                                style.blockValues &= ~0xc0000000000000L;
                                style.blockValues |= 0x40000000000000L;
                            } else {
                                if ("right".contentEquals(sb) || "end".contentEquals(sb)) {
                                    style.blockMask |= 0xc0000000000000L;
                                    style.blockValues &= ~0xc0000000000000L;
                                    style.blockValues |= 0x80000000000000L;
                                } else {
                                    style.blockMask |= 0xc0000000000000L;
                                    style.blockValues &= ~0xc0000000000000L;
                                }
                            }
                        }
                    }
                }
                break;
            case 305756475:
            case 436389612:
            case 702417160:
            case 1823781940:
                // border of one side
                if ((options & 0x40L) == 0) {
                    // Parsed like the full-box case above, but only color bits 24–35 are declared,
                    // and each of the four property hashes then adds one side bit between 36 and
                    // 39. "none" still declares all of bits 24–39 and zeroes the box word.
                    String[] parts = sb.toString().split(" ");

                    if (parts.length == 1 && parts[0].contentEquals("0")) {
                        style.boxMask &= ~0xffff000000L;
                        break;
                    }

                    long bc = -1;
                    boolean exit = false;
                    if (parts.length > 0) {
                        for (int i = 0; i < parts.length; i++) {

                            if (parts[i].contentEquals("none")) {
                                style.boxMask |= 0xffff000000L;
                                style.boxValues = 0;
                                exit = true;
                                break;
                            }
                            if (parts[i].contentEquals("inherit") || parts[i].contentEquals("transparent")) {
                                style.boxMask &= ~0xffff000000L;
                                exit = true;
                                break;
                            }

                            if (bc == -1)
                                bc = parseColor(new StringBuilder(parts[i]));
                        }

                        if (!exit) {
                            long k;

                            if (bc == -1) {
                                k = 0x888;
                            } else {
                                k = bc;
                            }

                            style.boxMask |= 0xfff000000L;
                            style.boxValues = (k << 24) & 0xffff000000L;

                            switch (property) {
                                case 305756475:
                                    style.boxMask |= 0x4000000000L;
                                    style.boxValues |= 0x4000000000L;
                                    break;
                                case 436389612:
                                    style.boxMask |= 0x8000000000L;
                                    style.boxValues |= 0x8000000000L;
                                    break;
                                case 702417160:
                                    style.boxMask |= 0x2000000000L;
                                    style.boxValues |= 0x2000000000L;
                                    break;
                                case 1823781940:
                                    style.boxMask |= 0x1000000000L;
                                    style.boxValues |= 0x1000000000L;
                                    break;
                            }
                        }
                    }
                }
                break;
            // Block bit 61: "always" declares it set, "avoid" declares it clear, and any other
            // value leaves it undeclared.
            case 574262608:
                {
                    if ("avoid".contentEquals(sb)) {
                        style.blockMask |= 0x2000000000000000L;
                        style.blockValues &= ~0x2000000000000000L;
                    } else {
                        if ("always".contentEquals(sb)) {
                            style.blockMask |= 0x2000000000000000L;
                            style.blockValues |= 0x2000000000000000L;
                        } else {
                            style.blockMask &= ~0x2000000000000000L;
                            style.blockValues &= ~0x2000000000000000L;
                        }
                    }
                    break;
                }
            // Bit 0x1: bold, 700, 800 and 900 set it, other values including numbers up to 600
            // clear it, and "inherit" leaves it undeclared.
            case AlFormatTag.TAG_FONT_WEIGHT:
                style.fontMask |= 1L;
                style.fontValues &= ~1L;
                if ("inherit".contentEquals(sb)) {
                    style.fontMask &= ~1L;
                } else {
                    if ("bold".contentEquals(sb) || "700".contentEquals(sb) || "800".contentEquals(sb) || "900".contentEquals(sb)) {
                        style.fontValues |= 1L;
                    }
                }
                break;
            // A second packed color, stored in box bits 12–23 with the same parser and the same
            // options bit 0x40 gate.
            case 605322756:
                if ((options & 0x40L) == 0) {
                    long k = parseColor(sb);

                    if (k != -1) {
                        style.boxMask |= 0xfff000L;
                        style.boxValues = k << 12 & 0xfff000L;
                    }
                }
                break;
            // Block bit 53, with the same always/avoid rule as the bit-61 case.
            case 649569931: {
                {
                    if ("avoid".contentEquals(sb)) {
                        style.blockMask |= 0x20000000000000L;
                        style.blockValues &= ~0x20000000000000L;
                    } else {
                        if ("always".contentEquals(sb)) {
                            style.blockMask |= 0x20000000000000L;
                            style.blockValues |= 0x20000000000000L;
                        } else {
                            style.blockMask &= ~0x20000000000000L;
                            style.blockValues &= ~0x20000000000000L;
                        }
                    }
                }
                break;
            }
            // A single length for applyBorderWidthLeft, read only under options bit 0x8.
            case 679766083:
                if ((options & 8L) != 0) {
                    sb1.setLength(0);
                    sb1.append(sb.toString().trim());
                    HtmlElement.consumeValue(el[0], sb1);
                    applyBorderWidthLeft(el[0]);
                }
                break;
            // Same two-bit encoding as the bit-54 case, stored in block bits 50–51: left/start 1,
            // right/end 2, center 3.
            case AlFormatTag.TAG_TEXT_ALIGN:
                if ((options & 0x20L) != 0) {

                    if ("inherit".contentEquals(sb)) {
                        style.blockMask &= ~0xc000000000000L;
                    } else {
                        if ("center".contentEquals(sb)) {
                            style.blockMask |= 0xc000000000000L;
                            style.blockValues &= ~0xc000000000000L;
                            style.blockValues |= 0xc000000000000L;
                        } else {
                            if ("left".contentEquals(sb) || "start".contentEquals(sb)) {
                                style.blockMask |= 0xc000000000000L;
                                style.blockValues &= ~0xc000000000000L;
                                style.blockValues |= 0x4000000000000L;
                            } else {
                                if ("right".contentEquals(sb) || "end".contentEquals(sb)) {
                                    style.blockMask |= 0xc000000000000L;
                                    style.blockValues &= ~0xc000000000000L;
                                    style.blockValues |= 0x8000000000000L;
                                } else {
                                    style.blockMask |= 0xc000000000000L;
                                    style.blockValues &= ~0xc000000000000L;
                                }
                            }
                        }
                    }
                }
                break;
            // Bit 0x800 (2048), assigned rather than ORed: none, 0 and off set it, any other value
            // clears it, and "inherit" undeclares it.
            case 825228320:
            case 1381862785:
                style.fontMask = 2048L;
                if ("inherit".contentEquals(sb)) {
                    style.fontMask &= ~0x800L;
                    break;
                }
                if (!"none".contentEquals(sb) && !"0".contentEquals(sb) && !"off".contentEquals(sb)) {
                    style.fontValues &= ~0x800L;
                    break;
                }
                style.fontValues = 2048L;
                break;
            // A single length for applyMarginLeft, read only under options bit 0x8.
            case AlFormatTag.TAG_MARGIN_LEFT:
                if ((options & 8L) != 0) {
                    sb1.setLength(0);
                    sb1.append(sb.toString().trim());
                    HtmlElement.consumeValue(el[0], sb1);
                    applyMarginLeft(el[0]);
                }
                break;
            // "none" sets font bit 0x200 and any other value clears it; "block" instead undeclares
            // 0x200 and sets block bit 62.
            case 1671764162:
                {
                    style.fontMask |= 0x200L;
                    style.fontValues &= ~0x200L;
                    if ("none".contentEquals(sb)) {
                        style.fontValues |= 0x200L;
                    } else {
                        if ("block".contentEquals(sb)) {
                            style.fontMask &= ~0x200L;
                            style.blockMask |= 0x4000000000000000L;
                            style.blockValues |= 0x4000000000000000L;
                        }
                    }
                }
                break;
            // A single length for applyTextIndent, read only under options bit 0x10.
            case AlFormatTag.TAG_TEXT_INDENT:
                if ((options & 0x10L) != 0) {
                    sb1.setLength(0);
                    sb1.append(sb.toString().trim());
                    HtmlElement.consumeValue(el[0], sb1);
                    applyTextIndent(el[0]);
                }
                break;
            // Shares font bit 0x200 with the case above: hidden and collapse set it, other values
            // clear it, and "inherit" undeclares it.
            case 1941332754:
                {
                    if ("inherit".contentEquals(sb)) {
                        style.fontMask &= ~0x200L;
                        break;
                    }
                    style.fontMask |= 0x200L;
                    if ("hidden".contentEquals(sb) || "collapse".contentEquals(sb)) {
                        style.fontValues |= 0x200L;
                    } else {
                        style.fontValues &= ~0x200L;
                    }
                }
                break;
            // TAG_MARGIN_TOP goes through applyPaddingTop, which writes block bits 32–39 under
            // options bit 0x4.
            case AlFormatTag.TAG_MARGIN_TOP:
                if ((options & 4L) != 0) {
                    sb1.setLength(0);
                    sb1.append(sb.toString().trim());
                    HtmlElement.consumeValue(el[0], sb1);
                    applyPaddingTop(el[0]);
                }
                break;
            // A single length for applyMarginBottom (block bits 40–47), read only under options
            // bit 0x4.
            case AlFormatTag.TAG_MARGIN_BOTTOM:
                if ((options & 4L) != 0) {
                    sb1.setLength(0);
                    sb1.append(sb.toString().trim());
                    HtmlElement.consumeValue(el[0], sb1);
                    applyMarginBottom(el[0]);
                }
                break;
            default:
                break;
        }
        return style;
    }

    /**
     * Uses the same factor-8 scaling as applyPaddingTop, stored in block bits 40–47 under options
     * bit 0x4. The block word thus holds the bytes at 32–39 and 40–47 next to the horizontal bytes
     * below bit 32. Unit 3 with 0.5 gives 4.
     */
    public void applyMarginBottom(HtmlElement el) {
        if ((options & 4L) == 0) return;

        if (el.unit == 1 || el.unit == 4) el.value /= 16.0;

        long value = (long) (el.value * 8 + 0.5);
        if (value < 0) value = 0;
        if (value > 254) value = 254;

        style.blockMask |= 0xff0000000000L;
        style.blockValues &= ~0xff0000000000L;
        style.blockValues |= value << 40;
    }

    /**
     * Stores a signed indent in text bits 48–55 under options bit 0x10. The magnitude, times 4
     * after the divide-by-16 for units 1 and 4, is rounded and capped at 63 in bits 48–53; bit 54
     * marks a negative value and bit 55 marks units 1, 3, 4 and 5. Unit 3 with -1.5 becomes -6,
     * stored as 6 << 48 with bits 54 and 55 set, and unit 2 with 1.2 becomes 4.8, stored as 5.
     */
    public void applyTextIndent(HtmlElement el) {
        if ((options & 0x10L) == 0) return;

        if (el.unit == 1 || el.unit == 4) el.value /= 16.0;

        el.value *= 4;

        // The cap at 63 keeps the magnitude within six bits, so it never reaches the flag bits 54
        // and 55.
        long main = el.value < 0 ? (long) (el.value - 0.5) * -1 : (long) (el.value + 0.5);
        if (main > 63) main = 63;
        style.textMask |= 0xff000000000000L;
        style.textValues &= ~0xff000000000000L;
        switch (el.unit) {
            case 1:
            case 3:
            case 4:
            case 5:
                style.textValues |= 0x80000000000000L;
                style.textValues |= main << 48;
                break;
            case 2:
                style.textValues |= main << 48;
                break;
        }

        // negative indent
        if (el.value < 0) {
            style.textValues |= 0x40000000000000L;
        }
    }

    /**
     * Factor-3 scaling under options bit 0x8. Units 1, 3, 4 and 5 go to block bits 16–23, unit 2
     * to bits 0–7, and other units store nothing. Unit 2 with 5 gives 15.
     */
    public void applyMarginLeft(HtmlElement el) {
        if ((options & 8L) == 0) return;

        if (el.unit == 1 || el.unit == 4) el.value /= 16.0;

        long value = (long) (el.value * 3 + 0.5);
        if (value < 0) value = 0;
        if (value > 254) value = 254;
        switch (el.unit) {
            case 1:
            case 3:
            case 4:
            case 5:
                style.blockMask |= 0xff0000L;
                style.blockValues &= ~0xff0000L;
                style.blockValues |= value << 16;
                break;
            case 2:
                style.blockMask |= 0xffL;
                style.blockValues &= ~0xffL;
                style.blockValues |= value;
                break;
        }
    }

    /**
     * Same as applyMarginLeft one byte higher, in block bits 24–31 or 8–15. Unit 1 with 32 becomes
     * 2 and then 6.
     */
    public void applyMarginRight(HtmlElement el) {
        if ((options & 8L) == 0) return;

        if (el.unit == 1 || el.unit == 4) el.value /= 16.0;

        long value = (long) (el.value * 3 + 0.5);
        if (value < 0) value = 0;
        if (value > 254) value = 254;
        switch (el.unit) {
            case 1:
            case 3:
            case 4:
            case 5:
                style.blockMask |= 0xff000000L;
                style.blockValues &= ~0xff000000L;
                style.blockValues |= value << 24;
                break;
            case 2:
                style.blockMask |= 0xff00L;
                style.blockValues &= ~0xff00L;
                style.blockValues |= value << 8;
                break;
        }
    }

    /**
     * Resolves a byte of 255 in block bits 0–7 or 8–15 using current.styleHash.transparency. With
     * transparency 0, each nonzero side is undeclared together with its byte at 16 or 24.
     * Otherwise the 255 side gets x = 100 - t, or each side gets half of x when both are 255: t =
     * 40 gives 60 for one side or 30 each for two. Without a 255 nothing changes.
     */
    public void applyTransparency(TextAccumulator current) {
        long values = current.styleHash.blockValues;
        int left = (int) ((values & 0xffL) >> 0);
        int right = (int) ((values & 0xff00L) >> 8);

        if ((left == 255) || (right == 255)) {
            int t = current.styleHash.transparency;

            if (t == 0) {
                if (left != 0) {
                    // Clears bits 0–7 and 16–23, the two slots that applyMarginLeft writes.
                    current.styleHash.blockMask &= ~0xff00ffL;
                    current.styleHash.blockValues = values & ~0xff00ffL;
                }
                if (right != 0) {
                    // Likewise clears bits 8–15 and 24–31 for the right side, working on the value
                    // already changed above.
                    current.styleHash.blockMask &= ~0xff00ff00L;
                    current.styleHash.blockValues &= ~0xff00ff00L;
                }
                return;
            }

            int x = (100 - t);

            if ((left == 255) && (right == 255)) {

                // Both slots of both sides are cleared before the halves are written.
                current.styleHash.blockValues = values & ~0xff00ffL & ~0xff00ff00L;

                long half = x >> 1;
                current.styleHash.blockValues |= half << 0;
                current.styleHash.blockValues |= half << 8;
                return;
            }

            // The single 255 side also loses its byte at 16 or 24 and keeps only x.
            if (left == 255) {
                current.styleHash.blockValues = (values & ~0xff00ffL) | x << 0;
            } else if (right == 255) {
                current.styleHash.blockValues = (values & ~0xff00ff00L) | (long) x << 8;
            }
        }
    }

}
