/*
 * Shows an XML file as styled, preformatted text rather than building a tree. initFromFormat picks
 * the code page and passes the whole file to parseRange, which decodes bytes chunk by chunk and
 * runs each character through a state machine kept in tagState.state. Almost every character,
 * markup included, reaches paragraphBuilder through the appendChar override. setState is where a
 * state change flushes the paragraph when needed, sets the style bits of the top stateStack frame
 * and writes style markers. textBuf, tagNameBuf and currentTag persist across chunks, so a
 * construct may straddle a chunk boundary.
 */
package com.obrovex.book.format;

import com.obrovex.text.CharClass;
import com.obrovex.engbook.forpublic.IntHolder;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class XmlTextParser extends BookTextBase {

    /**
     * Accepts only the exact extension ".xml". It then reads the first 256 characters under three
     * code pages in turn, the last two being the UCS-2 byte orders labeled in parseRange, and
     * returns true once a reading contains "<?xml". A failed read moves on to the next code page.
     */
    public static boolean probeXml(AlFiles file, String ext) {
        if (ext == null || !".xml".contentEquals(ext)) {
            return false;
        } else {
            char[] probe = new char[256];
            if (readCharsFromFile(file, 1251, probe, 256, true)) {
                String s = String.copyValueOf(probe);
                if (s.contains("<?xml")) {
                    return true;
                }
            }
            if (readCharsFromFile(file, 1200, probe, 256, true)) {
                String s = String.copyValueOf(probe);
                if (s.contains("<?xml")) {
                    return true;
                }
            }
            if (readCharsFromFile(file, 1201, probe, 256, true)) {
                String s = String.copyValueOf(probe);
                if (s.contains("<?xml")) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Base states are small values, the attribute value states use 0x100 to 0x300, and
     * TAGSTATE_IN_SPECIAL is a separate 0x1000 flag. A state plus that flag can therefore be
     * tested with a mask and undone by subtraction.
     */
    private final static int TAGSTATE_NONE 				= 0x0000;
    private final static int TAGSTATE_START_TAG 		= 0x0001;
    private final static int TAGSTATE_IN_TAG 			= 0x0002;
    private final static int TAGSTATE_IN_TEXT 			= 0x0003;
    private final static int TAGSTATE_AFTER_TAG 		= 0x0004;
    private final static int TAGSTATE_IN_TAG_SPEC 		= 0x0005;
    private final static int TAGSTATE_IN_TAG_COMMENT	= 0x0008;
    private final static int TAGSTATE_AFTER_TAG_COMMENT	= 0x0009;
    private final static int TAGSTATE_SPECIAL_NEXT		= 0x0006;
    private final static int TAGSTATE_IN_ATTR_QT		= 0x0010;
    private final static int TAGSTATE_BEFORE_ATTR_VAL	= 0x0011;
    private final static int TAGSTATE_IN_ATTR_VAL_QT	= 0x0100;
    private final static int TAGSTATE_IN_ATTR_VAL_QQ	= 0x0200;
    private final static int TAGSTATE_IN_ATTR_VAL_QNQ	= 0x0300;
    private final static int TAGSTATE_IN_SPECIAL		= 0x1000;
    private final static int TAGSTATE_IN_CDATA_BEFORE1	= 0x000d;
    private final static int TAGSTATE_IN_CDATA_BEFORE2	= 0x000e;

    /**
     * Holds a character entity from its '&' up to, but not including, the ';'.
     */
    private final StringBuilder textBuf = new StringBuilder();
    /**
     * Holds characters that might begin "!--", "![CDATA[", "-->" or "]]>" until they match in full
     * or stop matching.
     */
    private final StringBuilder tagNameBuf = new StringBuilder();

    /**
     * The tag being scanned; its closing flag is read when a later '/' arrives.
     */
    private final Command currentTag = new Command();

    /**
     * Flushes the paragraph for some states, then sets that state's mix of bits 1, 2, 128 and 32
     * and clears or replaces the 0xF0000000 field. It finally appends an end marker and a start
     * marker so the change shows in the text. The bits change before the markers are written, so a
     * paragraph that a marker opens copies the new style from the stack frame in appendChar.
     */
    private void setState(int newState) {
        switch (newState) {
            // Plain content sets only bit 1 of the four, and it clears the tag flags that
            // TAGSTATE_START_TAG sets (0x800, 0x8000000 and the 0x000C000000000000 field).
            case TAGSTATE_NONE:
                clearStyleBits(0xF0000000L);
                clearFlagF(0x000C000000000000L);
                clearStyleBits(0x800L);
                clearStyleBits(0x8000000L);

                flushParagraph();
                setStyleBits(1L);
                clearStyleBits(2L);
                clearStyleBits(128L);
                clearStyleBits(32L);

                appendChar(getStyleEndChar(), true);
                appendChar(getStyleStartChar(), true);

                break;
            // This state is entered at '<' and sets bit 128 and the tag flags; the caller then
            // sets the 0xF0000000 field to 0x60000000 for the name.
            case TAGSTATE_START_TAG:
                clearStyleBits(0xF0000000L);
                setFlagsF(0x0004000000000000L);
                setStyleBits(0x800L);
                setStyleBits(0x8000000L);

                flushParagraph();
                clearStyleBits(1L);
                clearStyleBits(2L);
                setStyleBits(128L);
                clearStyleBits(32L);

                appendChar(getStyleEndChar(), true);
                appendChar(getStyleStartChar(), true);
                break;
            // This state neither flushes nor touches the 0xF0000000 field, so the tag name keeps
            // the 0x60000000 set after '<'.
            case TAGSTATE_IN_TAG:
                clearStyleBits(1L);
                clearStyleBits(2L);
                setStyleBits(128L);
                clearStyleBits(32L);
                appendChar(getStyleEndChar(), true);
                appendChar(getStyleStartChar(), true);
                break;
            // Used once markup stops parsing as a tag; it sets only bit 32.
            case TAGSTATE_IN_TEXT:
                flushParagraph();
                clearStyleBits(0xF0000000L);
                clearStyleBits(1L);
                clearStyleBits(2L);
                clearStyleBits(128L);
                setStyleBits(32L);

                appendChar(getStyleEndChar(), true);
                appendChar(getStyleStartChar(), true);
                break;
            // Both states set identical bits, so the '/' case of TAGSTATE_AFTER_TAG can move to
            // TAGSTATE_IN_TAG_SPEC by plain assignment.
            case TAGSTATE_AFTER_TAG:
            case TAGSTATE_IN_TAG_SPEC:
                clearStyleBits(0xF0000000L);
                clearStyleBits(1L);
                clearStyleBits(2L);
                setStyleBits(128L);
                clearStyleBits(32L);

                appendChar(getStyleEndChar(), true);
                appendChar(getStyleStartChar(), true);

                break;
            case TAGSTATE_IN_TAG_COMMENT:
                flushParagraph();
                clearStyleBits(0xF0000000L);
                clearStyleBits(1L);
                setStyleBits(2L);
                clearStyleBits(128L);
                clearStyleBits(32L);

                appendChar(getStyleEndChar(), true);
                appendChar(getStyleStartChar(), true);

                break;
            // CDATA is the only state that sets both bit 1 and bit 2; comments set bit 2 alone.
            case TAGSTATE_IN_CDATA_BEFORE1:
                flushParagraph();
                clearStyleBits(0xF0000000L);
                setStyleBits(1L);
                setStyleBits(2L);
                clearStyleBits(128L);
                clearStyleBits(32L);

                appendChar(getStyleEndChar(), true);
                appendChar(getStyleStartChar(), true);

                break;
            // All three value forms share one style: the 0xF0000000 field becomes 0x70000000,
            // against 0x60000000 for tag names.
            case TAGSTATE_IN_ATTR_VAL_QT:
            case TAGSTATE_IN_ATTR_VAL_QQ:
            case TAGSTATE_IN_ATTR_VAL_QNQ:
                replaceStyleBits(0xF0000000L, 0x70000000L);
                clearStyleBits(1L);
                clearStyleBits(2L);
                setStyleBits(128L);
                clearStyleBits(32L);

                appendChar(getStyleEndChar(), true);
                appendChar(getStyleStartChar(), true);

                break;
            // TAGSTATE_SPECIAL_NEXT, TAGSTATE_IN_ATTR_QT, TAGSTATE_BEFORE_ATTR_VAL,
            // TAGSTATE_AFTER_TAG_COMMENT and TAGSTATE_IN_CDATA_BEFORE2 have no case, so they only
            // record the state and keep the previous style.
            default:
                break;
        }

        // The state is stored last, so appendChar's split test still sees the old state while the
        // markers above are written.
        tagState.state = newState;
    }

    @Override
    public void initFromFormat(FormatSettings fs, AlFiles f, AlPreferenceOptions prefs) {
        fs.formatOptionsShift = 0;

        super.initFromFormat(fs, f, prefs);

        formatName = "XML";
        keepWhitespace = true;
        mimeType = "application/xml";
        isPreformatted = true;
        isFixedLayout = true;

        // A settings code page of -1 means auto-detect; any other value is used as given.
        ready = (fs.codePage == -1);

        tagState.state = TAGSTATE_NONE;

        if (ready) {
            int cp = detectCodePage(true, true, true, true);
            setCodePage(cp);
            // Use default code page if auto-detection failed.
            if (codePage == -1) {
                setCodePage(fs.codePageDefault);
            }
        } else {
            setCodePage(fs.codePage);
        }

        // setState writes its style changes to stateStack.frames[top], so top is reset to the
        // first frame before the first change.
        stateStack.top = 0;

        setState(TAGSTATE_NONE);

        tagState.reset();

        parseRange(0, (int)file.getSize());

        flushParagraph();
    }

    @Override
    protected void appendChar(char ch, boolean doStyleAdjust) {
        if (paragraphBuilder.length > 0) {
            // 173 is the soft hyphen; each one is counted in softHyphenCount.
            if (ch == 173) {
                softHyphenCount++;
            }
            layout.totalLength++;

            paragraphBuilder.append(ch);
            // fileEnd follows the file position of the latest character; fileStart keeps that of the
            // first.
            paragraphBuilder.fileEnd = tagState.position;

            // Once true this stays true; a paragraph made only of spaces and no-break spaces (160)
            // keeps hasContent false.
            paragraphBuilder.hasContent |= (ch != 160 && ch != 32);

            // split overly long paragraphs at a non-word character when outside of markup
            if (paragraphBuilder.length > 16384 && !CharClass.isLetterOrDigit(ch) && !tagState.noSplit && tagState.state == TAGSTATE_NONE)
                flushParagraph();

        } else if (ch != 32) {
            paragraphBuilder.fileStart = paragraphBuilder.fileEnd = tagState.position;

            paragraphBuilder.styleA = stateStack.frames[stateStack.top].style;
            paragraphBuilder.styleB = stateStack.frames[stateStack.top].flagsA;
            paragraphBuilder.styleC = stateStack.frames[stateStack.top].flagsB;
            paragraphBuilder.styleD = stateStack.frames[stateStack.top].linkBits;
            // textStart is read before the increment below, so it is this first character's
            // offset.
            paragraphBuilder.textStart = layout.totalLength;

            paragraphBuilder.hasContent = (ch != 160);
            layout.totalLength++;
            paragraphBuilder.append(ch);
        }
    }

    /**
     * Decodes bytes in [startPosInFile, endPosInFile) in chunks of up to 16384. Each chunk is
     * requested with 4 extra bytes, so a multi-byte character that starts near the end can still
     * read its trailing bytes.
     */
    protected void parseRange(int startPosInFile, int endPosInFile) {
        int curBase = startPosInFile;
        while (curBase < endPosInFile) {
            int readCount = 16384;
            int valCount;
            // On the last chunk the extra bytes are still requested, but valCount is capped so
            // that no character starts past endPosInFile.
            if (curBase + readCount > endPosInFile) {
                readCount = endPosInFile - curBase;
                valCount = file.getByteBuffer(curBase, readBuffer, readCount + 4);
                if (valCount > readCount) {
                    valCount = readCount;
                }
            } else {
                // A full chunk drops the 4 look-ahead bytes from valCount. A 3-byte sequence
                // starting at offset 16383 therefore still reads offsets 16384 and 16385.
                valCount = file.getByteBuffer(curBase, readBuffer, readCount + 4);
                valCount -= 4;
            }

            int startPos = 0;
            while (startPos < valCount) {
                // Recorded at the lead byte, so the file positions that appendChar stores point at
                // the first byte of each character.
                tagState.position = curBase + startPos;

                char ch = (char) (readBuffer[startPos++] & 0xff);
                char highSurrogate;

                switch (codePage) {
                    default:
                        // Single-byte code pages: 0x00-0x7F pass through, and 0x80-0xFF read
                        // charTable at ch - 0x80, so byte 0x80 reads entry 0.
                        ch = (ch < 0x0080 ? ch : charTable[ch - 0x0080]);
                        break;
                    // Here and for 949, 936 and 950, the lead byte plus the next byte shifted left
                    // by 8, masked to 16 bits, index the table. An entry's low 16 bits are the
                    // character and its higher bits the number of extra bytes consumed.
                    case 932:
                        if (ch >= 0x0080) {
                            int entry = (cp932Table[(ch + (readBuffer[startPos] << 8)) & 0xffff]);
                            ch = (char)(entry & 0xffff);
                            startPos += (entry >> 16);
                        }
                        break;
                    case 949:
                        if (ch >= 0x0080) {
                            int entry = (cp949Table[(ch + (readBuffer[startPos] << 8)) & 0xffff]);
                            ch = (char)(entry & 0xffff);
                            startPos += (entry >> 16);
                        }
                        break;
                    case 936:
                        if (ch >= 0x0080) {
                            int entry = (cp936Table[(ch + (readBuffer[startPos] << 8)) & 0xffff]);
                            ch = (char)(entry & 0xffff);
                            startPos += (entry >> 16);
                        }
                        break;
                    case 950:
                        if (ch >= 0x0080) {
                            int entry = (cp950Table[(ch + (readBuffer[startPos] << 8)) & 0xffff]);
                            ch = (char) (entry & 0xffff);
                            startPos += (entry >> 16);
                        }
                        break;
                    // UTF-8 decoding picks the length from the lead byte: 110xxxxx takes one
                    // continuation byte, 1110xxxx two, 11110xxx three, and 11111xxx sequences are
                    // skipped.
                    case 65001:
                        if ((ch & 0x80) != 0) {
                            if ((ch & 0x20) == 0) {
                                // Two bytes, e.g. 0xC3 0xA9 gives (0x03 << 6) + 0x29 = 0xE9.
                                ch = (char) (((ch & 0x1f) << 6) + (readBuffer[startPos++] & 0x3f));
                            } else if ((ch & 0x10) == 0) {
                                // Bit 0x10 is zero here, so the 0x1f mask keeps four payload bits;
                                // 0xE2 0x82 0xAC gives 0x82, then (0x82 << 6) + 0x2C = 0x20AC.
                                ch = (char) (((ch & 0x1f) << 6) + (readBuffer[startPos++] & 0x3f));
                                ch = (char) ((ch << 6) + (readBuffer[startPos++] & 0x3f));
                            } else if ((ch & 0x08) != 0) {
                                // 5 and 6 byte sequences are skipped and shown as '?'
                                if ((ch & 4) == 0) {
                                    startPos += 4;
                                } else if ((ch & 2) == 0) {
                                    startPos += 5;
                                }
                                ch = '?';
                            } else {
                                // A code point above 0xFFFF becomes a surrogate pair, and the high
                                // half goes straight to appendChar, bypassing the state machine.
                                // For 0xF0 0x9F 0x98 0x80 the code point is 0x1F600, minus 0x10000
                                // gives 0xF600, so the high half is 0xD83D and the low half, left
                                // in ch, is 0xDE00.
                                int code = ((ch & 7) << 6) + (readBuffer[startPos++] & 0x3f);
                                code = (code << 6) + (readBuffer[startPos++] & 0x3f);
                                code = (code << 6) + (readBuffer[startPos++] & 0x3f) - 0x10000;
                                highSurrogate = (char)(0xd800 + (code >>> 10));
                                appendChar(highSurrogate, true);
                                ch = (char) (0xdc00 + (code & 0x3ff));
                            }
                        }
                        break;
                    // The second byte becomes the high 8 bits, and the mask removes the sign
                    // extension of the shift.
                    case 1200: //UCS-2LE
                        ch += (readBuffer[startPos++] << 8) & 0xff00;
                        break;
                    case 1201: //UCS-2BE
                        ch = (char) ((ch << 8) & 0xff00);
                        ch += (char) (readBuffer[startPos++] & 0xff);
                        break;
                }

                // Characters 0xE000-0xF7FF become 0, which the control-character check below turns
                // into a space.
                if (ch >= 0xe000 && ch <= 0xf7ff)
                    ch = 0;

                if (ch < 32) {
                    if (ch == 0x0a || ch == 0x0d) {
                        // Line breaks flush the paragraph in plain content and inside comments; in
                        // any other state, CDATA included, they become a space. Every other
                        // control character becomes a space and never reaches the state machine.
                        if (tagState.state != TAGSTATE_NONE && tagState.state != TAGSTATE_IN_TAG_COMMENT)
                            appendChar(' ', true);
                        else
                            flushParagraph();
                    } else {
                        appendChar(' ', true);
                    }
                    continue;
                }

                while (true) {
                    // character entity: collect its name up to ';'
                    if ((tagState.state & TAGSTATE_IN_SPECIAL) != 0) {
                        // Only ASCII letters and digits extend the entity name.
                        if (CharClass.isLetterOrDigit((char) ch) && ch > 32 && ch < 128) {
                            textBuf.append((char) ch);
                            break;
                        } else if (ch == ';') {
                            // The entity text and its ';' are written with the 0xF0000000 field
                            // set to 0x10000000, and the earlier value is then restored. "&amp;"
                            // is therefore shown as written, not decoded to '&'.
                            long oldFontStyle = stateStack.frames[stateStack.top].style & 0xF0000000L;

                            replaceStyleBits(0xF0000000L, 0x10000000L);
                            appendChar(getStyleStartChar(), true);
                            appendString(textBuf.toString(), true);
                            appendChar((char) ch, true);

                            replaceStyleBits(0xF0000000L, oldFontStyle);
                            appendChar(getStyleStartChar(), true);


                        } else {
                            // Any other character ends the entity unterminated, and the text plus
                            // that character are written with bit 32 set. That character skips the
                            // state machine, so "&amp<" opens no tag.
                            setStyleBits(32L);
                            appendChar(getStyleEndChar(), true);
                            appendString(textBuf.toString(), true);
                            appendChar((char) ch, true);
                            clearStyleBits(32L);
                            appendChar(getStyleEndChar(), true);
                        }
                        // Removing the flag returns to the state the entity started in: plain
                        // content or an attribute value state.
                        tagState.state -= TAGSTATE_IN_SPECIAL;
                        break;
                    }

                    switch(tagState.state) {
                        case TAGSTATE_NONE:
                            tagState.markPos = tagState.position;

                            // '&' (0x26) and '<' (0x3C) are both at most '<', so larger characters
                            // skip both tests.
                            if (ch <= '<') {
                                if (ch == '<') {
                                    // The tag style is set before '<' is written, so '<' carries
                                    // it; after '<' the 0xF0000000 field becomes 0x60000000 for
                                    // the name.
                                    setState(TAGSTATE_START_TAG);

                                    currentTag.start(tagState.position);
                                    appendChar((char)ch, true);

                                    replaceStyleBits(0xF0000000L, 0x60000000L);
                                    appendChar(getStyleEndChar(), true);
                                    appendChar(getStyleStartChar(), true);

                                } else if (ch == '&') {
                                    tagState.state += TAGSTATE_IN_SPECIAL;
                                    textBuf.setLength(0);
                                    textBuf.append((char) ch);
                                } else {
                                    appendChar((char)ch, true);
                                }
                            } else {
                                appendChar((char)ch, true);
                            }
                            break;
                        case TAGSTATE_START_TAG:
                            if (CharClass.isLetter((char) ch) && (ch < 0x80)) {
                                setState(TAGSTATE_IN_TAG);
                                currentTag.addTagChar((char) ch);
                                appendChar((char)ch, true);
                            } else if (ch == '?') {
                                currentTag.instruction = true;
                                appendChar((char)ch, true);
                            } else  if (ch == '>') {
                                setState(TAGSTATE_NONE);

                                if (currentTag.tag == 0)
                                    setStyleBits(32L);

                                appendChar('>', true);
                                setState(TAGSTATE_NONE);
                            } else  if (ch == '!') {
                                setState(TAGSTATE_SPECIAL_NEXT);
                                tagNameBuf.setLength(0);
                                tagNameBuf.append((char)ch);
                            } else  if (CharClass.isSpace((char)ch)) {
                                appendChar((char)ch, true);
                            } else if (ch == '/') {

                                if (currentTag.closing) {
                                    setState(TAGSTATE_IN_TEXT);
                                }

                                if (tagState.state != TAGSTATE_IN_TEXT) {
                                    clearStyleBits(0xF0000000L);
                                    appendChar(getStyleEndChar(), true);
                                    appendChar(getStyleStartChar(), true);
                                }
                                appendChar((char)ch, true);
                                if (tagState.state != TAGSTATE_IN_TEXT) {
                                    replaceStyleBits(0xF0000000L, 0x60000000L);
                                    appendChar(getStyleEndChar(), true);
                                    appendChar(getStyleStartChar(), true);

                                }
                                currentTag.closing = true;
                                currentTag.resetTag();
                            } else {
                                setStyleBits(32L);
                                appendChar(getStyleEndChar(), true);
                                appendChar(getStyleStartChar(), true);

                                appendChar((char)ch, false);
                                setState(TAGSTATE_NONE);
                            }
                            break;

                        case TAGSTATE_IN_TAG:
                            if (ch == '>') {
                                appendChar((char)ch, true);
                                setState(TAGSTATE_NONE);
                            } else if (CharClass.isSpace((char)ch)) {
                                appendChar((char)ch, true);
                                setState(TAGSTATE_AFTER_TAG);
                            } else if (ch == '&' || ch == '<') {
                                setState(TAGSTATE_IN_TEXT);
                                appendChar((char)ch, true);
                            } else if (ch == '?') {
                                appendChar((char)ch, true);
                                setState(TAGSTATE_IN_TAG_SPEC);
                            } else if (ch == '/') {
                                setState(TAGSTATE_IN_TAG_SPEC);
                                if (currentTag.closing) {
                                    setState(TAGSTATE_IN_TEXT);
                                }
                                appendChar((char)ch, true);
                                currentTag.selfClosing = true;
                            } else if (ch == ':') {
                                currentTag.resetTag();
                                appendChar((char)ch, true);
                            } else if (!CharClass.isLetterOrDigit((char)ch) && ch != '-' && ch != '_') {
                                setState(TAGSTATE_IN_TEXT);
                                appendChar((char)ch, true);
                            } else {
                                currentTag.addTagChar((char) ch);
                                appendChar((char)ch, true);
                            }
                            break;

                        // Fallback for malformed markup: characters pass through until '>' returns
                        // to plain content or '<' opens a new tag.
                        case TAGSTATE_IN_TEXT:
                            if (ch == '>') {
                                appendChar((char)ch, true);
                                setState(TAGSTATE_NONE);
                            } else if (ch == '<') {
                                setState(TAGSTATE_START_TAG);

                                currentTag.start(tagState.position);
                                appendChar((char)ch, true);
                            } else {
                                appendChar((char)ch, true);
                            }

                            break;
                        // After a name or value: a letter starts an attribute, spaces and '?' are
                        // written, and any other character leaves tag parsing.
                        case TAGSTATE_AFTER_TAG:
                            if (ch == '>') {
                                appendChar((char)ch, true);
                                setState(TAGSTATE_NONE);
                            } else if (ch == '/') {
                                tagState.state = TAGSTATE_IN_TAG_SPEC;

                                if (currentTag.closing) {
                                    setState(TAGSTATE_IN_TEXT);
                                }

                                appendChar((char)ch, true);
                                currentTag.selfClosing = true;
                            }  else if (CharClass.isLetter((char)ch)) {
                                currentTag.startAttribute();
                                setState(TAGSTATE_IN_ATTR_QT);
                                appendChar((char)ch, true);
                            } else if (!CharClass.isSpace((char)ch) && ch != '?') {
                                setState(TAGSTATE_IN_TEXT);
                                appendChar((char)ch, true);
                            } else {
                                appendChar((char)ch, true);
                            }
                            break;
                        // Only '>' is acted on; other characters, such as the space in "<br/ >",
                        // are not written.
                        case TAGSTATE_IN_TAG_SPEC:
                            if (ch == '>') {
                                appendChar((char)ch, true);
                                setState(TAGSTATE_NONE);
                            }
                            break;
                        // Nothing is written until the buffer matches "!--" or "![CDATA[" in full
                        // or matches neither. "<!DOCTYPE" fails at "!D", which is written, and
                        // scanning goes on as a tag name.
                        case TAGSTATE_SPECIAL_NEXT:
                            tagNameBuf.append((char)ch);
                            if (tagNameBuf.length() <=3 &&  "!--".substring(0, tagNameBuf.length()).contentEquals(tagNameBuf)) {
                                if (tagNameBuf.length() == 3) {
                                    appendString("!--", true);
                                    setState(TAGSTATE_IN_TAG_COMMENT);
                                }

                            } else if (tagNameBuf.length() <=8 &&  "![CDATA[".substring(0, tagNameBuf.length()).contentEquals(tagNameBuf)) {
                                if (tagNameBuf.length() == 8) {
                                    appendString("![CDATA[", true);
                                    setState(TAGSTATE_IN_CDATA_BEFORE1);
                                }
                            } else {
                                setState(TAGSTATE_IN_TAG);
                                appendBuilder(tagNameBuf, true);
                            }
                            break;

                        case TAGSTATE_IN_TAG_COMMENT:
                            if (ch == '-') {
                                tagNameBuf.setLength(0);
                                tagNameBuf.append((char)ch);
                                setState(TAGSTATE_AFTER_TAG_COMMENT);
                            } else {
                                appendChar((char)ch, true);
                            }
                            break;
                        case TAGSTATE_AFTER_TAG_COMMENT:
                            tagNameBuf.append((char)ch);
                            if (tagNameBuf.length() <=3 &&  "-->".substring(0, tagNameBuf.length()).contentEquals(tagNameBuf)) {
                                if (tagNameBuf.length() == 3) {
                                    // Switching to the start state first gives "-->" tag styling
                                    // before plain content resumes.
                                    setState(TAGSTATE_START_TAG);
                                    appendString("-->", true);
                                    setState(TAGSTATE_NONE);
                                }
                            } else {
                                // On a mismatch the held characters become comment text, e.g.
                                // "a-b" writes "-b". The state is assigned directly because the
                                // comment style is still in effect.
                                tagState.state = TAGSTATE_IN_TAG_COMMENT;
                                appendString(tagNameBuf.toString(), true);
                            }
                            break;

                        case TAGSTATE_IN_CDATA_BEFORE1:
                            if (ch == ']') {
                                tagNameBuf.setLength(0);
                                tagNameBuf.append((char)ch);
                                setState(TAGSTATE_IN_CDATA_BEFORE2);
                            } else {
                                appendChar((char)ch, true);
                            }
                            break;
                        case TAGSTATE_IN_CDATA_BEFORE2:
                            tagNameBuf.append((char)ch);
                            if (tagNameBuf.length() <=3 &&  "]]>".substring(0, tagNameBuf.length()).contentEquals(tagNameBuf)) {
                                if (tagNameBuf.length() == 3) {
                                    setState(TAGSTATE_START_TAG);
                                    appendString("]]>", true);
                                    setState(TAGSTATE_NONE);
                                }
                            } else if (ch == ']') {
                                appendChar(']', true);
                                tagNameBuf.deleteCharAt(0);
                            } else {
                                // Any other character writes the held text as CDATA content and
                                // returns by assignment, keeping the style.
                                tagState.state = TAGSTATE_IN_CDATA_BEFORE1;
                                appendString(tagNameBuf.toString(), true);
                            }
                            break;

                        // Attribute name: '=' or a space moves on to the value, and '>' ends the
                        // tag. '<', '&' or any character other than a letter, digit, '-' or '_'
                        // leaves tag parsing.
                        case TAGSTATE_IN_ATTR_QT:
                            if (ch == '=' || CharClass.isSpace((char)ch)) {
                                setState(TAGSTATE_BEFORE_ATTR_VAL);
                                appendChar((char)ch, true);
                            } else if (ch == '/') {
                                setState(TAGSTATE_AFTER_TAG);
                                if (currentTag.closing)
                                    setState(TAGSTATE_IN_TEXT);
                                appendChar((char)ch, true);
                                currentTag.closing = true;
                            } else if (ch == '>') {
                                appendChar((char)ch, true);
                                setState(TAGSTATE_NONE);
                            } else  if (ch == '<' || ch == '&') {
                                setState(TAGSTATE_IN_TEXT);
                                appendChar((char)ch, true);
                            } else if (ch == ':') {
                                new IntHolder(curBase + startPos);
                                currentTag.startAttribute();
                                appendChar((char)ch, true);
                            } else  if (!CharClass.isLetterOrDigit((char)ch) && ch != '-' && ch != '_') {
                                setState(TAGSTATE_IN_TEXT);
                                appendChar((char)ch, true);
                            } else {
                                appendChar((char)ch, true);
                            }
                            break;
                        // A single or double quote opens a quoted value, while '=' and spaces are
                        // written as the parser waits. A letter, digit or symbol starts an
                        // unquoted value, e.g. the 1 in width=1.
                        case TAGSTATE_BEFORE_ATTR_VAL:
                            if (ch == '\'') {
                                appendChar((char)ch, true);
                                setState(TAGSTATE_IN_ATTR_VAL_QT);
                            } else if (ch == '"') {
                                appendChar((char)ch, true);
                                setState(TAGSTATE_IN_ATTR_VAL_QQ);
                            } else if (ch == '=' || CharClass.isSpace((char)ch)) {
                                appendChar((char)ch, true);
                            } else if (ch == '&') {
                                setState(TAGSTATE_IN_ATTR_VAL_QNQ);
                                tagState.state += TAGSTATE_IN_SPECIAL;
                                textBuf.setLength(0);
                                textBuf.append((char) ch);
                            } else if (!CharClass.isLetterOrDigit((char)ch) && !CharClass.isSymbol((char)ch)) {
                                setState(TAGSTATE_IN_TEXT);
                                appendChar((char)ch, true);
                            } else {
                                setState(TAGSTATE_IN_ATTR_VAL_QNQ);
                                appendChar((char)ch, true);
                            }
                            break;
                        // A quoted value runs to its own quote, so the other quote character is
                        // ordinary value text.
                        case TAGSTATE_IN_ATTR_VAL_QT:
                            if (ch == '\'') {
                                setState(TAGSTATE_AFTER_TAG);
                                appendChar((char)ch, true);
                            } else if (ch == '&') {
                                tagState.state += TAGSTATE_IN_SPECIAL;
                                textBuf.setLength(0);
                                textBuf.append((char) ch);
                            } else  {
                                appendChar((char)ch, true);
                            }
                            break;
                        case TAGSTATE_IN_ATTR_VAL_QQ:
                            if (ch == '"') {
                                setState(TAGSTATE_AFTER_TAG);
                                appendChar((char)ch, true);
                            } else if (ch == '&') {
                                tagState.state += TAGSTATE_IN_SPECIAL;
                                textBuf.setLength(0);
                                textBuf.append((char) ch);
                            } else  {
                                appendChar((char)ch, true);
                            }
                            break;
                        case TAGSTATE_IN_ATTR_VAL_QNQ:
                            // Switching to TAGSTATE_AFTER_TAG before writing '>' gives it tag
                            // styling instead of value styling.
                            if (ch == '>') {
                                setState(TAGSTATE_AFTER_TAG);
                                appendChar((char)ch, true);

                                setState(TAGSTATE_NONE);
                            } else if (ch == ';' || CharClass.isSpace((char)ch)) {
                                setState(TAGSTATE_AFTER_TAG);
                                appendChar((char)ch, true);
                            } else if (ch == '&') {
                                tagState.state += TAGSTATE_IN_SPECIAL;
                                textBuf.setLength(0);
                                textBuf.append((char) ch);
                            } else  {
                                appendChar((char)ch, true);
                            }
                            break;
                        default:
                            continue;
                    }

                    break;
                }
            }
            // Advances by the bytes consumed, which exceeds valCount when the last character ran
            // into the look-ahead, so those bytes are not decoded twice.
            curBase += startPos;
        }

        flushParagraph();
    }

}
