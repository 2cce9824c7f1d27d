package com.obrovex.book.format;

import android.util.Log;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.allstyles.CssBase;
import com.obrovex.engbook.forpublic.ChapterEntry;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.engbook.util.AttrSet;
import com.obrovex.text.Big5Decoder;
import com.obrovex.text.CharClass;
import com.obrovex.text.GbkDecoder;
import com.obrovex.text.ShiftJisMapper;
import com.obrovex.text.UhcDecoder;

import java.util.HashMap;

public class RtfParser extends BookTextBase {

    // hashes of control words: hash = hash * 31 + lowercase letter
    private static final int RTFHASH_PICT = 3440682;
    private static final int RTFHASH_BIN = 97543;
    private static final int RTFHASH_FONTTBL = -680911601;
    private static final int RTFHASH_F = 102;
    private static final int RTFHASH_FCHARSET = -1882897882;

    private static final int RTFHASH_PC = 3571;
    private static final int RTFHASH_PCA = 110798;

    private static final int RTFHASH_QC = 3602;
    private static final int RTFHASH_QJ = 3609;
    private static final int RTFHASH_QL = 3611;
    private static final int RTFHASH_QR = 3617;

    private static final int RTFHASH_PAR = 110753;
    private static final int RTFHASH_PARD = 3433443;
    private static final int RTFHASH_LINE = 3321844;
    private static final int RTFHASH_TAB = 114581;
    private static final int RTFHASH_CELL = 3049826;
    private static final int RTFHASH_PLAIN = 106748362;
    private static final int RTFHASH_SECT = 3526211;
    private static final int RTFHASH_EMDASH = -1299683270;
    private static final int RTFHASH_ENDASH = -1298759749;
    private static final int RTFHASH_LQUOTE = -1095065200;
    private static final int RTFHASH_RQUOTE = -923290294;
    private static final int RTFHASH_LDBLQUOTE = 531737594;
    private static final int RTFHASH_RDBLQUOTE = -1723054592;

    private static final int RTFHASH_LCID = 1545112435;
    private static final int RTFHASH_LANG = 3314158;

    private static final int RTFHASH_U = 117;
    private static final int RTFHASH_UC = 3726;

    private static final int RTFHASH_CODEPAGE = -847817865;

    private static final int RTFHASH_B = 98;
    private static final int RTFHASH_I = 105;
    private static final int RTFHASH_UL = 3735;
    private static final int RTFHASH_STRIKE = -891985998;
    private static final int RTFHASH_SUB = 114240;
    private static final int RTFHASH_SUPER = 109801339;

    // low nibble: tokenizer state
    private static final int RTFST_EMPTY = 0x00;
    private static final int RTFST_INTEXT = 0x01;
    private static final int RTFST_INWORD = 0x02;
    private static final int RTFST_INNUMBER = 0x03;
    private static final int RTFST_INHEXA = 0x04;
    private static final int RTFST_INHEXA2 = 0x05;
    private static final int RTFST_BINARY = 0x06;
    // high nibble: group state
    private static final int RTFST_SPECIAL = 0x10;
    private static final int RTFST_INHEADER = 0x20;
    private static final int RTFST_PICT = 0x30;
    private static final int RTFST_PICTDATA = 0x40;
    private static final int RTFST_SKIPGROUP = 0x50;
    private static final int RTFST_SKIPCHAR = 0x60;
    private static final int RTFST_FONTTBL = 0x70;
    private static final int RTFST_FIELD = 0x80;

    private final AttrSet keyBuffer = new AttrSet();

    private int groupEnd = 0;

    private String pendingFontName = null;
    private int pendingFontCharset = -1;
    private int fontTableEnd = -1;
    private final HashMap<String, Integer> fontCharsets = new HashMap<>();

    protected int ignoreEnd = 0;

    protected char [] charTable2 = null;

    protected int controlHash = 0;
    protected final StringBuilder wordBuf = new StringBuilder();
    private int pendingLeadByte = 0;
    private int dbcsState = 0;
    private int defaultStyle = RTFST_SKIPCHAR;
    private int fieldMode = 0; // 0=none, 1=hyperlink, 2=other field

    CssBase cssHtml = new AlCSSHtml();

    private void processChar(char ch) {
        int s = tagState.state & 0xf0;

        if (s == RTFST_EMPTY) {
            if (ch == 0) {
                switch (controlHash) {
                    case RTFHASH_RDBLQUOTE:
                        appendChar('\u201d', true);
                        break;

                    case RTFHASH_EMDASH:
                        appendChar('\u2014', true);
                        break;

                    case RTFHASH_ENDASH:
                        appendChar('\u2013', true);
                        break;

                    // groups whose content is skipped
                    case AlFormatTag.TAG_FOOTER:
                    case AlFormatTag.TAG_HEADER:
                    case AlFormatTag.TAG_LISTTABLE:
                    case AlFormatTag.TAG_PNTEXT:
                    case AlFormatTag.TAG_COLORTBL:
                    case AlFormatTag.TAG_SP:
                    case AlFormatTag.TAG_INFO:
                    case AlFormatTag.TAG_STYLESHEET:
                    case AlFormatTag.TAG_FOOTNOTE:
                    case AlFormatTag.TAG_NONSHPPICT:
                    case AlFormatTag.TAG_SHPRSLT:
                        ignoreEnd = stateStack.top;
                        tagState.state = RTFST_SKIPGROUP;
                        break;

                    case RTFHASH_LQUOTE:
                        appendChar('\u2018', true);
                        break;

                    case RTFHASH_RQUOTE:
                        appendChar('\u2019', true);
                        break;

                    case RTFHASH_FONTTBL:
                        ignoreEnd = stateStack.top;
                        tagState.state = RTFST_FONTTBL;
                        break;

                    case AlFormatTag.TAG_RTFSTAR: // \*
                        ignoreEnd = stateStack.top;
                        tagState.state = RTFST_SPECIAL;
                        break;

                    case RTFHASH_F: {
                        Integer value = fontCharsets.get(wordBuf.toString());
                        if (value != null) {
                            int cp = value;
                            if (cp != (stateStack.frames[stateStack.top].value >> 16)) {
                                stateStack.frames[stateStack.top].value &= 0xffff;
                                stateStack.frames[stateStack.top].value |= value << 16;

                                refreshCharTables();
                                Log.e("set font " + wordBuf.toString() + " charset =", Integer.toString(value));
                            }
                        }
                    }
                    break;

                    case RTFHASH_U: {
                        try {
                            appendChar((char) Integer.parseInt(wordBuf.toString()), true);
                            tagState.state = defaultStyle;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case RTFHASH_UC: {
                        try {
                            char count = (char) Integer.parseInt(wordBuf.toString());
                            defaultStyle = count <= 0 ? 0 : RTFST_SKIPCHAR;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case RTFHASH_TAB:
                        appendChar(' ', true);
                        break;

                    case RTFHASH_PICT:
                        groupEnd = stateStack.top;
                        processControlWord();
                        tagState.state = RTFST_PICT;
                        break;

                    case RTFHASH_LDBLQUOTE:
                        appendChar('\u201c', true);
                        break;

                    default:
                        processControlWord();
                        break;
                }
            } else if (ch != '\n' && ch != '\r') {
                appendChar(ch, true);
            } else {
                flushParagraph();
            }
        } else {
            switch (s) {
                case RTFST_SPECIAL:
                    if (ch == 0) {
                        switch (controlHash) {
                            case AlFormatTag.TAG_LISTTABLE:
                                tagState.state = RTFST_SKIPGROUP;
                                break;

                            case AlFormatTag.TAG_FLDINST:
                                fieldMode = 1;
                                tagState.state = RTFST_FIELD;
                                resetWord();
                                break;

                            case AlFormatTag.TAG_RTFDECLEVEL: // }
                                if (stateStack.top < ignoreEnd) {
                                    ignoreEnd = 0;
                                    tagState.state = RTFST_EMPTY;
                                }
                                break;

                            case AlFormatTag.TAG_BKMKSTART:
                                fieldMode = 2;
                                tagState.state = RTFST_FIELD;
                                resetWord();
                                break;

                            case AlFormatTag.TAG_SHPINST:
                            case AlFormatTag.TAG_SHPPICT:
                                tagState.state = RTFST_INHEADER;
                                break;

                            default:
                                break;
                        }
                    }
                    break;

                case RTFST_INHEADER:
                    if (ch == 0) {
                        if (controlHash == 125) { // }
                            if (stateStack.top < ignoreEnd) {
                                ignoreEnd = 0;
                                tagState.state = RTFST_EMPTY;
                            }
                        } else if (controlHash == RTFHASH_PICT) {
                            groupEnd = stateStack.top;
                            processControlWord();
                            tagState.state = RTFST_PICT;
                        }
                    }
                    break;

                case RTFST_PICT:
                    if (ch == 0) {
                        if (controlHash == RTFHASH_BIN) {
                            tagState.nesting = ColorUtils.parseIntBuilder(wordBuf, 10);

                            if (tagState.nesting > 0) {
                                // skip the raw binary data that follows
                                tagState.state = RTFST_BINARY;
                                tagState.startPos = tagState.position + 1;
                                controlHash = 0;
                                tagState.index = 16;
                                return;
                            }
                        } else if (controlHash == 125) { // }
                            int top = stateStack.top;
                            if (top < groupEnd) {
                                groupEnd = 0;
                                tagState.state = ignoreEnd < top ? RTFST_EMPTY : RTFST_SKIPGROUP;
                            }
                            if (ignoreEnd < top) {
                                ignoreEnd = 0;
                            }
                        }
                    } else if (ch > 32) {
                        if (groupEnd == stateStack.top) {
                            tagState.state = RTFST_PICTDATA;
                            tagState.startPos = tagState.position;
                            tagState.index = 4;
                        }
                    }
                    break;

                case RTFST_PICTDATA:
                    if (ch == 0) {
                        if (controlHash == RTFHASH_BIN) {
                            tagState.nesting = ColorUtils.parseIntBuilder(wordBuf, 10);

                            if (tagState.nesting > 0) {
                                tagState.state = RTFST_BINARY;
                                tagState.startPos = tagState.position + 1;
                                controlHash = 0;
                                tagState.index = 16;
                                return;
                            }
                        } else if (controlHash == 125) { // }
                            if (stateStack.top < groupEnd) {
                                if (tagState.startPos > 0 && tagState.pendingName != null) {
                                    tagState.boundEnd = tagState.markPos;
                                    images.add(ChapterEntry.create(tagState.pendingName, tagState.startPos, tagState.boundEnd, tagState.index));
                                }
                                tagState.boundEnd = -1;
                                tagState.startPos = -1;
                                tagState.pendingName = null;

                                groupEnd = 0;
                                tagState.state = ignoreEnd < stateStack.top ? RTFST_EMPTY : RTFST_SKIPGROUP;
                            }
                            if (ignoreEnd < stateStack.top) {
                                ignoreEnd = 0;
                            }
                        }
                    }
                    break;

                case RTFST_SKIPGROUP:
                    if (ch == 0 && controlHash == 125 && stateStack.top < ignoreEnd) {
                        ignoreEnd = 0;
                        tagState.state = RTFST_EMPTY;
                    }
                    break;

                case RTFST_SKIPCHAR:
                    tagState.state = RTFST_EMPTY;
                    break;

                case RTFST_FONTTBL:
                    if (ch == 0) {
                        switch (controlHash) {
                            case RTFHASH_FCHARSET:
                                if (fontTableEnd == -1) {
                                    fontTableEnd = stateStack.top;
                                }
                                try {
                                    pendingFontCharset = codePageForCharset(Integer.parseInt(wordBuf.toString()));
                                } catch (Exception e) {
                                    pendingFontCharset = -1;
                                }
                                break;

                            case RTFHASH_F:
                                if (fontTableEnd == -1) {
                                    fontTableEnd = stateStack.top;
                                }
                                pendingFontName = wordBuf.toString();
                                break;

                            case AlFormatTag.TAG_RTFDECLEVEL: { // }
                                int top = stateStack.top;
                                if (top < ignoreEnd) {
                                    ignoreEnd = 0;
                                    tagState.state = RTFST_EMPTY;
                                } else if (top < fontTableEnd) {
                                    if (pendingFontName != null && pendingFontCharset != -1) {
                                        fontCharsets.put(pendingFontName, pendingFontCharset);
                                        Log.e("fnttbl", pendingFontName + ">" + pendingFontCharset);
                                    }
                                    pendingFontName = null;
                                    pendingFontCharset = -1;
                                    fontTableEnd = -1;
                                }
                            }
                            break;
                        }
                    }
                    break;

                case RTFST_FIELD:
                    if (ch == 0) {
                        if (controlHash == 125 && stateStack.top < ignoreEnd) {
                            if (fieldMode == 1) {
                                String url = parseRefTarget(wordBuf.toString());
                                if (url.length() > 0) {
                                    appendFlagged('\u0001', false);
                                    appendString(url, false);
                                    appendFlagged('\u0004', false);
                                    setStyleBitsFlush(4L);
                                }
                            } else if (fieldMode == 2) {
                                if (wordBuf != null) {
                                    addLinkEntry(-1, wordBuf.toString(), layout.totalLength, 0);
                                }
                            }
                            ignoreEnd = 0;
                            tagState.state = RTFST_EMPTY;
                        }
                    } else {
                        wordBuf.append(ch);
                    }
                    break;
            }
        }

        controlHash = 0;
        tagState.state &= 0xf0;
    }

    private void closeGroup() {
        stateStack.closeAll();

        markStyleChange();
        refreshCharTables();
        controlHash = 125;
        processChar((char) 0);
    }

    private int codePageForCharset(int charset) {
        switch (charset) {
            case 0:
            case 1:
            case 2:
                return 1252;
            case 102:
            case 134:
                return 936;
            case 128:
                return 932;
            case 129:
            case 130:
                return 949;
            case 136:
                return 950;
            case 161:
                return 1253;
            case 162:
                return 1254;
            case 163:
                return 1258;
            case 177:
                return 1255;
            case 178:
            case 179:
            case 180:
                return 1256;
            case 181:
                return 1255;
            case 186:
                return 1257;
            case 204:
                return 1251;
            case 222:
                return 874;
            case 238:
                return 1250;
            case 254:
                return 437;
            default:
                return codePage;
        }
    }

    private void openGroup() {
        stateStack.pushRoot();

        controlHash = 123;
        processChar((char) 0);
    }

    public static boolean isRtfFile(AlFiles file) {
        char [] toCheck = new char[16];

        if (!BookTextBase.readCharsFromFile(file, 1251, toCheck, 16, true))
            return false;

        return (String.copyValueOf(toCheck).contains("\\rtf"));
    }

    protected void processControlWord() {
        switch (controlHash) {
            case RTFHASH_STRIKE:
                if (wordBuf.length() == 0) {
                    setStyleBitsFlush(64L);
                } else if (wordBuf.toString().equalsIgnoreCase("1")) {
                    setStyleBitsFlush(64L);
                } else if (wordBuf.toString().equalsIgnoreCase("0")) {
                    clearStyleAndFlush(64L);
                }
                break;

            case RTFHASH_CODEPAGE:
                if (ready) {
                    try {
                        int cp = CharClass.codePageFromNumber((char) Integer.parseInt(wordBuf.toString()));
                        if (cp != -1 && cp != 65001 && cp != 1200 && cp != 1201) {
                            codePage = cp;
                            for (int i = 0; i <= stateStack.top; i++)
                                stateStack.frames[i].value = codePage;
                            refreshCharTables();
                        }
                    } catch (Exception e) {
                        codePage = 1252;
                    }
                }
                break;

            case AlFormatTag.TAG_NOSUPERSUB:
                clearStyleAndFlush(24L);
                break;

            case RTFHASH_B:
                if (wordBuf.length() == 0) {
                    setStyleBitsFlush(1L);
                } else if (wordBuf.toString().equalsIgnoreCase("1")) {
                    setStyleBitsFlush(1L);
                } else if (wordBuf.toString().equalsIgnoreCase("0")) {
                    clearStyleAndFlush(1L);
                }
                break;

            case RTFHASH_I:
                if (wordBuf.length() == 0) {
                    setStyleBitsFlush(2L);
                } else if (wordBuf.toString().equalsIgnoreCase("1")) {
                    setStyleBitsFlush(2L);
                } else if (wordBuf.toString().equalsIgnoreCase("0")) {
                    clearStyleAndFlush(2L);
                }
                break;

            case RTFHASH_PC:
                codePage = 437;
                if (ready) {
                    for (int i = 0; i <= stateStack.top; i++)
                        stateStack.frames[i].value = codePage;
                } else {
                    stateStack.frames[stateStack.top].value = 437;
                }
                refreshCharTables();
                break;

            case RTFHASH_QC:
                keyBuffer.setClass(208330377238416543L);
                cssHtml.applyElement(AlFormatTag.TAG_BODY, keyBuffer, stateStack);
                break;

            case RTFHASH_QJ:
                cssHtml.applyElement(AlFormatTag.TAG_BODY, null, stateStack);
                break;

            case RTFHASH_QL:
                keyBuffer.setClass(96193601192553169L);
                cssHtml.applyElement(AlFormatTag.TAG_BODY, keyBuffer, stateStack);
                break;

            case RTFHASH_QR:
                keyBuffer.setClass(2982001636974809234L);
                cssHtml.applyElement(AlFormatTag.TAG_BODY, keyBuffer, stateStack);
                break;

            case RTFHASH_UL:
                if (wordBuf.length() == 0) {
                    setStyleBitsFlush(32L);
                } else if (wordBuf.toString().equalsIgnoreCase("1")) {
                    setStyleBitsFlush(32L);
                } else if (wordBuf.toString().equalsIgnoreCase("0")) {
                    clearStyleAndFlush(32L);
                }
                break;

            case RTFHASH_PAR:
            case RTFHASH_CELL:
            case RTFHASH_LINE:
                flushParagraph();
                break;

            case RTFHASH_PCA:
                codePage = 850;
                if (ready) {
                    for (int i = 0; i <= stateStack.top; i++)
                        stateStack.frames[i].value = codePage;
                } else {
                    stateStack.frames[stateStack.top].value = 850;
                }
                refreshCharTables();
                break;

            case RTFHASH_SUB:
                setStyleBitsFlush(16L);
                break;

            case RTFHASH_LANG:
            case RTFHASH_LCID:
                if (ready) {
                    try {
                        char ch = (char) Integer.parseInt(wordBuf.toString());

                        stateStack.frames[stateStack.top].value &= ~0x00ffff;
                        stateStack.frames[stateStack.top].value |= lcidToCodePage(ch);

                        refreshCharTables();
                    } catch (Exception e) {
                    }
                }
                break;

            case RTFHASH_PARD:
                flushParagraph();
                clearFlagF(3377699720527872L);
                clearStyleAndFlush(1023L);
                break;

            case RTFHASH_PICT:
                cssHtml.applyElement(AlFormatTag.TAG_IMAGE, null, stateStack);
                insertImage();
                break;

            case RTFHASH_SECT:
                flushParagraph();
                setFlagsF(9007199254740992L);
                break;

            case RTFHASH_PLAIN:
                clearStyleAndFlush(1023L);
                break;

            case RTFHASH_SUPER:
                setStyleBitsFlush(8L);
                break;

            default:
                break;
        }

        controlHash = 0;
        tagState.state &= 0xf0;
    }

    protected void resetWord() {
        controlHash = 0;
        wordBuf.setLength(0);
        tagState.markPos = tagState.position;
    }

    protected void refreshCharTables() {
        if (ready) {
            charTable = CharClass.getCharTable(stateStack.frames[stateStack.top].value & 0xffff);

            if ((stateStack.frames[stateStack.top].value & 0xffff0000) != 0) {
                charTable2 = CharClass.getCharTable(stateStack.frames[stateStack.top].value >> 16);
            } else {
                charTable2 = CharClass.getCharTable(codePage);
            }

            dbcsState = 0;
        }
    }

    @Override
    public void initFromFormat(FormatSettings fs, AlFiles file, AlPreferenceOptions options) {

        fs.formatOptionsShift = 40L;

        super.initFromFormat(fs, file, options);

        mimeType = "text/rtf";
        formatName = "RTF";

        keepWhitespace = true;

        fontCharsets.clear();

        if ((fs.formatOptions & 0x2000000000000000L) != 0L) {
            this.file.needUnpackData1();
        }

        int cp = fs.codePageDefault;
        if (cp != -1 && cp != 65001 && cp != 1200 && cp != 1201) {
            codePage = cp;
        } else {
            codePage = 1252;
        }

        ready = true;
        stateStack.frames[stateStack.top].value = codePage;
        refreshCharTables();

        tagState.state = RTFST_EMPTY;

        cssHtml.initDefaults(this, 65001, AlCSSHtml.CSSHTML_SET.empty, fs.formatOptions & 0xffL);
        if ((fs.formatOptions & 0xffffffffffffL) == 0L)
            cssHtml.disabled = true;

        parseBody(0, (int) this.file.getSize());
    }

    @Override
    protected final void appendChar(char ch, boolean bookChar) {
        if (tagState.nesting > 0) {
            if (tagState.collecting && bookChar)
                pendingText.append(ch);
            return;
        }

        int i = paragraphBuilder.length;

        if (i > 0) {
            if (ch == '\u00ad') {
                softHyphenCount++;
            } else if (ch == ' ') {
                if ((stateStack.frames[stateStack.top].style & 0x8000000L) != 0L && paragraphBuilder.chars[i - 1] == ' ')
                    ch = '\u00a0';
            }

            paragraphBuilder.append(ch);
            layout.totalLength++;
            paragraphBuilder.fileEnd = tagState.position;
            paragraphBuilder.hasContent = paragraphBuilder.hasContent
                    || ch != '\u00a0' && ch != ' ' && (ch < '\ue000' || ch > '\uf7ff');
            if (paragraphBuilder.length > 16384 && !CharClass.isLetterOrDigit(ch) && !tagState.noSplit)
                flushParagraph();
        }
        else {
            if (ch >= '\ue000' && ch <= '\uf7ff')
                return;

            // a leading space opens a paragraph only in preformatted text
            if (ch != ' ' || (stateStack.frames[stateStack.top].style & 0x8000000L) != 0L) {
                paragraphBuilder.fileStart = paragraphBuilder.fileEnd = tagState.markPos;
                stateStack.fillOutput(paragraphBuilder);

                paragraphBuilder.textStart = layout.totalLength;
                paragraphBuilder.tableStart = currentTable.startPos;
                paragraphBuilder.tableDepth = currentTable.depth;

                if (ch == ' ')
                    ch = '\u00a0';
                paragraphBuilder.hasContent = (ch != '\u00a0');
                layout.totalLength++;
                paragraphBuilder.append(ch);
            }
        }

        if (tagState.collecting && bookChar)
            pendingText.append(ch);
    }

    @Override
    protected void flushParagraph() {
        if (paragraphBuilder.length <= 0)
            setFlagsF(4503599627370496L);

        super.flushParagraph();
    }

    public boolean insertImage() {
        tagState.pendingName = String.format("://$$$%d.image", tagState.position);
        appendFlagged('\u0002', false);
        appendString(tagState.pendingName, false);
        appendFlagged('\u0003', false);
        tagState.startPos = -1;
        tagState.boundEnd = -1;
        return true;
    }

    protected void decodeHexEscape() {
        if (wordBuf.length() == 2) {
            int ch;
            switch (wordBuf.charAt(0)) {
                case '0':
                    ch = 0x00;
                    break;
                case '1':
                    ch = 0x10;
                    break;
                case '2':
                    ch = 0x20;
                    break;
                case '3':
                    ch = 0x30;
                    break;
                case '4':
                    ch = 0x40;
                    break;
                case '5':
                    ch = 0x50;
                    break;
                case '6':
                    ch = 0x60;
                    break;
                case '7':
                    ch = 0x70;
                    break;
                case '8':
                    ch = 0x80;
                    break;
                case '9':
                    ch = 0x90;
                    break;
                case 'A':
                case 'a':
                    ch = 0xA0;
                    break;
                case 'B':
                case 'b':
                    ch = 0xB0;
                    break;
                case 'C':
                case 'c':
                    ch = 0xC0;
                    break;
                case 'D':
                case 'd':
                    ch = 0xD0;
                    break;
                case 'E':
                case 'e':
                    ch = 0xE0;
                    break;
                case 'F':
                case 'f':
                    ch = 0xF0;
                    break;

                default:
                    dbcsState = 0;
                    return;
            }
            switch (wordBuf.charAt(1)) {
                case '0':
                    ch |= 0x00;
                    break;
                case '1':
                    ch |= 0x01;
                    break;
                case '2':
                    ch |= 0x02;
                    break;
                case '3':
                    ch |= 0x03;
                    break;
                case '4':
                    ch |= 0x04;
                    break;
                case '5':
                    ch |= 0x05;
                    break;
                case '6':
                    ch |= 0x06;
                    break;
                case '7':
                    ch |= 0x07;
                    break;
                case '8':
                    ch |= 0x08;
                    break;
                case '9':
                    ch |= 0x09;
                    break;
                case 'A':
                case 'a':
                    ch |= 0x0A;
                    break;
                case 'B':
                case 'b':
                    ch |= 0x0B;
                    break;
                case 'C':
                case 'c':
                    ch |= 0x0C;
                    break;
                case 'D':
                case 'd':
                    ch |= 0x0D;
                    break;
                case 'E':
                case 'e':
                    ch |= 0x0E;
                    break;
                case 'F':
                case 'f':
                    ch |= 0x0F;
                    break;

                default:
                    dbcsState = 0;
                    return;
            }

            // a lead byte of a double-byte code page yields a placeholder until its trail byte arrives
            int out = 0;
            switch (stateStack.frames[stateStack.top].value >> 16) {
                case 932:
                    if (dbcsState == 0) {
                        if (ch != 0x80 && (ch < 0xFD || ch > 0xFF)) {
                            if (ch >= 0xA1 && ch <= 0xDF) {
                                out = ch + 65216;
                            } else {
                                pendingLeadByte = ch;
                                if (paragraphBuilder.length == 0)
                                    out = 160;
                                dbcsState = 1;
                            }
                        }
                    } else if (dbcsState == 1) {
                        char leadByte = (char) pendingLeadByte;
                        if (leadByte >= 0xA1 && leadByte <= 0xDF) {
                            out = (char) (leadByte + 65216);
                        } else {
                            if (ch >= 0x40 && ch <= 0xFC) {
                                ch = ShiftJisMapper.toUnicode(leadByte, (char) ch);
                            } else {
                                ch = 0;
                            }
                            dbcsState = 0;
                            out = ch;
                        }
                    } else {
                        out = ch;
                    }
                    break;

                case 936:
                    if (dbcsState == 0) {
                        if (ch == 0x80) {
                            out = 8364;
                        } else if (ch != 0xFF) {
                            pendingLeadByte = ch;
                            if (paragraphBuilder.length == 0)
                                out = 160;
                            dbcsState = 1;
                        }
                    } else {
                        if (dbcsState == 1) {
                            char leadByte = (char) pendingLeadByte;
                            if (ch >= 0x40 && ch <= 0xFE) {
                                ch = GbkDecoder.decode(leadByte, (char) ch);
                            } else {
                                ch = 0;
                            }
                            dbcsState = 0;
                        }
                        out = ch;
                    }
                    break;

                case 949:
                    if (dbcsState == 0) {
                        if (ch != 0x80 && ch != 0xFF) {
                            pendingLeadByte = ch;
                            if (paragraphBuilder.length == 0)
                                out = 160;
                            dbcsState = 1;
                        }
                    } else {
                        if (dbcsState == 1) {
                            char leadByte = (char) pendingLeadByte;
                            if (ch >= 0x41 && ch <= 0xFE) {
                                ch = UhcDecoder.decode(leadByte, (char) ch);
                            } else {
                                ch = 0;
                            }
                            dbcsState = 0;
                        }
                        out = ch;
                    }
                    break;

                case 950:
                    if (dbcsState == 0) {
                        if (ch != 0x80 && ch != 0xFF) {
                            pendingLeadByte = ch;
                            if (paragraphBuilder.length == 0)
                                out = 160;
                            dbcsState = 1;
                        }
                    } else {
                        if (dbcsState == 1) {
                            char leadByte = (char) pendingLeadByte;
                            if (ch >= 0x40 && ch <= 0xFE) {
                                ch = Big5Decoder.decode(leadByte, (char) ch);
                            } else {
                                ch = 0;
                            }
                            dbcsState = 0;
                        }
                        out = ch;
                    }
                    break;

                default:
                    if (ch >= 0x80) {
                        if (charTable2 != null) {
                            ch = charTable2[ch - 0x80];
                        } else
                            ch = 0;
                    }
                    dbcsState = 0;
                    out = ch;
                    break;
            }

            if (out >= 0x20)
                processChar((char) out);
            else if (out == '\n' || out == '\t')
                processChar((char) out);
        }
    }

    public int lcidToCodePage(int lcid) {
        switch (lcid) {
            case 1:
                return 1256;
            case 4:
                return 950;
            case 9:
                return 1252;
            case 1025:
                return 1256;
            case 1026:
                return 1251;
            case 1027:
                return 1252;
            case 1028:
                return 950;
            case 1029:
                return 1250;
            case 1030:
            case 1031:
                return 1252;
            case 1032:
                return 1253;
            case 1033:
            case 1034:
            case 1035:
            case 1036:
                return 1252;
            case 1037:
                return 1255;
            case 1038:
                return 1250;
            case 1039:
            case 1040:
                return 1252;
            case 1041:
                return 932;
            case 1042:
            case 1043:
            case 1044:
                return 1252;
            case 1045:
                return 1250;
            case 1046:
            case 1047:
                return 1252;
            case 1048:
                return 1250;
            case 1049:
                return 1251;
            case 1050:
            case 1051:
            case 1052:
                return 1250;
            case 1053:
            case 1054:
                return 1252;
            case 1055:
                return 1254;
            case 1056:
                return 1256;
            case 1057:
                return 1252;
            case 1058:
            case 1059:
                return 1251;
            case 1060:
                return 1250;
            case 1061:
            case 1062:
            case 1063:
                return 1257;
            case 1064:
                return 1252;
            case 1065:
                return 1256;
            case 1066:
                return 1258;
            case 1067:
                return 1252;
            case 1068:
                return 1254;
            case 1069:
            case 1070:
                return 1252;
            case 1071:
                return 1251;
            case 1072:
            case 1073:
            case 1074:
            case 1075:
            case 1076:
            case 1077:
            case 1078:
            case 1079:
            case 1080:
            case 1081:
            case 1082:
            case 1083:
            case 1084:
            case 1085:
            case 1086:
                return 1252;
            case 1087:
            case 1088:
                return 1251;
            case 1089:
                return 1252;
            case 1090:
                return 1251;
            case 1091:
                return 1254;
            case 1092:
                return 1251;
            case 1093:
            case 1094:
            case 1095:
            case 1096:
            case 1097:
            case 1098:
            case 1099:
            case 1100:
            case 1101:
            case 1102:
            case 1103:
                return 1252;
            case 1104:
                return 1251;
            case 1105:
            case 1106:
            case 1107:
            case 1108:
            case 1109:
            case 1110:
            case 1111:
            case 1112:
            case 1113:
            case 1120:
            case 1121:
            case 1122:
                return 1252;
            case 2049:
                return 1256;
            case 2052:
                return 936;
            case 2055:
            case 2057:
            case 2058:
            case 2060:
            case 2064:
            case 2066:
            case 2067:
            case 2068:
            case 2070:
                return 1252;
            case 2072:
                return 1250;
            case 2073:
                return 1251;
            case 2074:
                return 1250;
            case 2077:
            case 2080:
                return 1252;
            case 2087:
                return 1257;
            case 2092:
                return 1251;
            case 2108:
            case 2110:
                return 1252;
            case 2115:
                return 1251;
            case 2144:
            case 2145:
                return 1252;
            case 3073:
                return 1256;
            case 3076:
                return 950;
            case 3079:
            case 3081:
            case 3082:
            case 3084:
                return 1252;
            case 3098:
                return 1251;
            case 4097:
                return 1256;
            case 4100:
                return 936;
            case 4103:
            case 4105:
            case 4106:
            case 4108:
            case 4122:
                return 1252;
            case 5121:
                return 1256;
            case 5124:
                return 950;
            case 5127:
            case 5129:
            case 5130:
            case 5132:
                return 1252;
            case 6145:
                return 1256;
            case 6153:
            case 6154:
            case 6156:
                return 1252;
            case 7169:
                return 1256;
            case 7177:
            case 7178:
            case 7180:
                return 1252;
            case 8193:
                return 1256;
            case 8201:
            case 8202:
            case 8204:
                return 1252;
            case 9217:
                return 1256;
            case 9225:
            case 9226:
            case 9228:
                return 1252;
            case 10241:
                return 1256;
            case 10249:
            case 10250:
            case 10252:
                return 1252;
            case 11265:
                return 1256;
            case 11273:
            case 11274:
            case 11276:
                return 1252;
            case 12289:
                return 1256;
            case 12297:
            case 12298:
            case 12300:
                return 1252;
            case 13313:
                return 1256;
            case 13321:
            case 13322:
            case 13324:
                return 1252;
            case 14337:
                return 1256;
            case 14346:
            case 14348:
                return 1252;
            case 15361:
                return 1256;
            case 15370:
                return 1252;
            case 16385:
                return 1256;
            case 16393:
            case 16394:
            case 17418:
            case 18442:
            case 19466:
            case 20490:
                return 1252;
            default:
                return codePage;
        }
    }

    protected void parseBody(int start, int end) {
        dbcsState = 0;

        int i;
        for (; start < end; start += i) {
            int readLen;
            if (start + 16384 > end) {
                int sz = end - start;
                readLen = file.getByteBuffer(start, readBuffer, sz + 4);
                if (readLen > sz) readLen = sz;
            } else {
                readLen = file.getByteBuffer(start, readBuffer, 16388) - 4;
            }

            i = 0;
            while (i < readLen) {
                tagState.position = start + i;

                byte [] buf = readBuffer;
                int next = i + 1;
                int code = buf[i] & 0xff;

                if (code >= 0x80) {
                    int cp;
                    if (ready)
                        cp = stateStack.frames[stateStack.top].value & 0xffff;
                    else
                        cp = codePage;

                    switch (cp) {
                        case 932:
                            if (code == 0x80) {
                                code = 0;
                            } else if (code == 0xFD || code == 0xFE || code == 0xFF) {
                                code = 0;
                            } else if (code >= 0xA1 && code <= 0xDF) {
                                code = (char) (code + 65216);
                            } else {
                                char ch = (char) (buf[next++] & 0xff);
                                if (ch >= 0x40 && ch <= 0xFC) {
                                    code = ShiftJisMapper.toUnicode((char) code, ch);
                                } else {
                                    code = 0;
                                }
                            }
                            break;

                        case 936:
                            if (code == 0x80) {
                                code = 8364;
                            } else if (code == 0xFF) {
                                code = 0;
                            } else {
                                char ch = (char) (buf[next++] & 0xff);
                                if (ch >= 0x40 && ch <= 0xFE) {
                                    code = GbkDecoder.decode((char) code, ch);
                                } else {
                                    code = 0;
                                }
                            }
                            break;

                        case 949:
                            if (code == 0x80 || code == 0xFF) {
                                code = 0;
                            } else {
                                char ch = (char) (buf[next++] & 0xff);
                                if (ch >= 0x41 && ch <= 0xFE) {
                                    code = UhcDecoder.decode((char) code, ch);
                                } else {
                                    code = 0;
                                }
                            }
                            break;

                        case 950:
                            if (code == 0x80 || code == 0xFF) {
                                code = 0;
                            } else {
                                char ch = (char) (buf[next++] & 0xff);
                                if (ch >= 0x40 && ch <= 0xFE) {
                                    code = Big5Decoder.decode((char) code, ch);
                                } else {
                                    code = 0;
                                }
                            }
                            break;

                        default:
                            code = charTable[code - 0x80];
                            break;
                    }
                }
                if (code >= 0xe000 && code <= 0xf7ff)
                    code = 0;

                while (true) {
                    int state = tagState.state;

                    switch (state & 0xf) {
                        case RTFST_EMPTY:
                            tagState.markPos = tagState.position;

                            if (code == '{') {
                                openGroup();
                            } else if (code == '}') {
                                closeGroup();
                            } else if (code == '\\') {
                                tagState.state = (state & 0xf0) | RTFST_INTEXT;
                            } else if (code >= 32 && (code < 57344 || code > 63487)) {
                                processChar((char) code);
                            }
                            break;

                        case RTFST_INTEXT:
                            if (CharClass.isLatinLetter((char) code)) {
                                resetWord();
                                controlHash = controlHash * 31 + Character.toLowerCase((char) code);
                                tagState.state = (tagState.state & 0xf0) | RTFST_INWORD;
                                break;
                            }
                            if (code <= ' ') {
                                if (code == '\n' || code == '\r') {
                                    processChar((char) code);
                                } else if (code == 9) {
                                    processChar(' ');
                                } else {
                                    tagState.state = (tagState.state & 0xf0) | RTFST_EMPTY;
                                }
                                break;
                            }
                            if (code == '\\') {
                                processChar('\\');
                            } else if (code == '_') {
                                processChar('-');
                            } else if (code == '~') {
                                processChar('\u00a0');
                            } else if (code == '-') {
                                tagState.state = (tagState.state & 0xf0) | RTFST_EMPTY;
                            } else if (code == '{') {
                                processChar('{');
                            } else if (code == '}') {
                                processChar('}');
                            } else if (code == '*') {
                                controlHash = 42;
                                processChar((char) 0);
                            } else if (code == '\'') {
                                resetWord();
                                tagState.state = (tagState.state & 0xf0) | RTFST_INHEXA;
                            } else {
                                tagState.state = (tagState.state & 0xf0) | RTFST_EMPTY;
                            }
                            break;

                        case RTFST_INWORD:
                            if (CharClass.isLatinLetter((char) code)) {
                                controlHash = controlHash * 31 + Character.toLowerCase((char) code);
                                break;
                            }
                            if (code == '\\' || code == '{' || code == '}') {
                                processChar((char) 0);
                                continue;
                            }
                            if (code > 32 && code != ';') {
                                if (code == '-' || (code >= '0' && code <= '9')) {
                                    wordBuf.append((char) code);
                                    tagState.state = (tagState.state & 0xf0) | RTFST_INNUMBER;
                                    break;
                                }
                                processChar((char) 0);
                                continue;
                            }
                            processChar((char) 0);
                            break;

                        case RTFST_INNUMBER:
                            if (code == '\\' || code == '{' || code == '}') {
                                processChar((char) 0);
                                continue;
                            }
                            if (code >= '0' && code <= '9') {
                                wordBuf.append((char) code);
                                break;
                            }
                            if (code == ' ' && controlHash == RTFHASH_U) {
                                processChar((char) 0);
                                break;
                            }
                            processChar((char) 0);
                            if (code > 32 && code != ';')
                                continue;
                            break;

                        case RTFST_INHEXA:
                            wordBuf.append((char) code);
                            tagState.state = (tagState.state & 0xf0) | RTFST_INHEXA2;
                            break;

                        case RTFST_INHEXA2:
                            wordBuf.append((char) code);
                            decodeHexEscape();
                            tagState.state = (tagState.state & 0xf0) | RTFST_EMPTY;
                            break;

                        case RTFST_BINARY:
                            if (--tagState.nesting == 0)
                                tagState.state = RTFST_PICTDATA;
                            break;

                        default:
                            continue;
                    }

                    i = next;
                    break;
                }
            }
        }
        flushParagraph();
    }
}
