/*
 * Turns a Word binary document into the engine's paragraph stream. initFromFormat picks a code
 * page, sets up the HTML style sheet, resets state and runs decodeRange over the whole file.
 * decodeRange reads bytes in chunks, decodes each character by code page, reloads format and
 * section runs from doc whenever the position leaves the current run, and pushes styles and
 * characters through appendChar. Field control codes drive a small state machine in handleControl
 * that turns hyperlink fields into link markers, while heading-level runs fill a title buffer that
 * becomes table-of-contents entries. After decoding, adjustRunSizes rewrites stored link positions
 * into layout offsets.
 */
package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.allstyles.CssBase;
import com.obrovex.engbook.forpublic.ChapterEntry;
import com.obrovex.engbook.forpublic.ContentItem;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesDOC;
import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbook.util.LinkTarget;
import com.obrovex.engbook.util.AttrSet;
import com.obrovex.text.Big5Decoder;
import com.obrovex.text.CharClass;
import com.obrovex.text.GbkDecoder;
import com.obrovex.text.ShiftJisMapper;
import com.obrovex.text.UhcDecoder;

public class DocBookReader extends BookTextBase {

    /**
     * Set in initFromFormat; decodeRange and handleControl read format runs, sections and
     * bookmarks from it, so initFromFormat must run before decoding.
     */
    AlFilesDOC doc = null;
    /**
     * Its options bits gate which paragraph properties are applied here: 1 font size, 4 spacing, 8
     * left and right indents, 0x10 first-line indent, 0x20 heading alignment.
     */
    CssBase cssHtml = new AlCSSHtml();

    /**
     * Heading text gathered for the current table-of-contents entry; cleared when a new heading
     * level starts.
     */
    private final StringBuilder textBuffer = new StringBuilder();
    /**
     * Outline level of the current run, 0 being body text; a change ends or starts heading
     * collection.
     */
    private int currentLevel = 0;
    /**
     * True while the current run has format bit 0x200, which drops its printable characters.
     */
    private boolean skipText = false;
    /**
     * Set by a level 1 to 3 paragraph so that the next body paragraph starts with an empty line.
     */
    private boolean headingOpen = false;
    /**
     * Special-run kind of the previous run, compared against each new run to detect note reference
     * and note body changes.
     */
    private int lastSpecial = 0;
    /**
     * Font size (times 5) of the previous run; a change inside a paragraph emits a style start
     * character.
     */
    private int lastFontSize = 0;
    /**
     * One AttrSet reused for every pushed frame; it is cleared before each use.
     */
    private final AttrSet paraStyle = new AttrSet();

    /**
     * Recognises the format by the file's identifier string "doc".
     */
    public static boolean isDocFile(final AlFiles file) {
        return file.getIdentStr().contentEquals("doc");
    }

    /**
     * Unicode documents select code page 1200. Otherwise a code page of -1 in fs means automatic:
     * the file's own page is used, and when that is 1252 detectCodePage may replace it; any other
     * fs value is used as given. The state reset must come before decodeRange, and adjustRunSizes
     * must come after it, because link positions can only be mapped once all text is laid out.
     */
    @Override
    public void initFromFormat(FormatSettings fs, AlFiles file, AlPreferenceOptions op) {
        fs.formatOptionsShift = 40;
        super.initFromFormat(fs, file, op);

        mimeType = "application/word";
        formatName = "DOC";

        // The file must be an AlFilesDOC; any other AlFiles fails this cast with
        // ClassCastException.
        doc = (AlFilesDOC) file;

        if (doc.isUnicode()) {
            ready = false;
            setCodePage(1200);
        } else {
            ready = (fs.codePage == -1);
            if (ready) {
                int firstPage = this.file.getCodePage();
                if (firstPage == 1252) {
                    int real = detectCodePage(false, false, false, true);
                    if (real != -1)
                        firstPage = real;
                }

                setCodePage(firstPage);
            } else {
                setCodePage(fs.codePage);
            }
        }

        // The style sheet is set up for UTF-8 and receives only the low eight bits of
        // formatOptions.
        cssHtml.initDefaults(this, 65001, AlCSSHtml.CSSHTML_SET.empty, fs.formatOptions & 0xff);
        // The book's own CSS is off only when the low 48 option bits are all zero.
        if ((fs.formatOptions & 0xffffffffffffL) == 0)
            cssHtml.disabled = true;

        // Reset per-book parsing state before decoding; tagState.state 0 means no field is open.
        textBuffer.setLength(0);
        skipText = false;
        currentLevel = 0;
        tagState.state = 0;

        decodeRange(0, (int) this.file.getSize());

        // decodeRange can return at a section end without flushing, so the last paragraph is
        // flushed here.
        flushParagraph();
        // Two-byte text is flagged so that link positions are doubled before lookup.
        adjustRunSizes(doc.isUnicode());
    }

    /**
     * Walks links from the start, keeps each raw position in saved and replaces it with
     * layout.getLineOffset of that position, doubled for two-byte text (100 becomes 200). The walk
     * stops at the first entry with iType 1, leaving that entry and every later one untouched.
     */
    private void adjustRunSizes(boolean twoBytes) {
        if (links.size() > 0) {
            for (int i = 0; i < links.size(); i++) {
                LinkTarget item = links.get(i);
                if (item.iType == 1)
                    break;

                links.get(i).saved = item.positionS;
                links.get(i).positionS = layout.getLineOffset(twoBytes ? (item.positionS << 1) : item.positionS);
            }
        }
    }

    // collects heading text for the table of contents
    private void appendTitleChar(char ch) {
        // Spaces are dropped at the start and when the last buffered char is already a space, so
        // line and paragraph separators collapse to a single space.
        if (ch == ' ') {
            if (textBuffer.length() == 0)
                return;
            if (textBuffer.length() > 0 && textBuffer.charAt(textBuffer.length() - 1) == ' ')
                return;
        }
        textBuffer.append(ch);
        // On the 385th character an ellipsis is added and the entry is emitted at once; flushText
        // clears pendingSpace, so further heading text is ignored until a new level starts.
        if (textBuffer.length() > 384) {
            textBuffer.append('\u2026');
            flushText(currentLevel);
        }
    }

    /**
     * Emits one content entry starting at tagState.startPos with the given level; a title that
     * trims to nothing becomes a lone ellipsis so no entry is blank. Clearing pendingSpace ends
     * collection.
     */
    private void flushText(int endLevel) {
        String text = textBuffer.toString().trim();
        if (text.length() == 0)
            text = "\u2026";
        addContentEntry(ContentItem.create(text, tagState.startPos, endLevel));
        tagState.pendingSpace = false;
    }

    @Override
    protected void appendChar(char ch, boolean isText) {
        // Nesting above zero means field instruction text or a hidden section: characters reach
        // only pendingText (while collecting) and never the paragraph or the layout length.
        if (tagState.nesting > 0) {
            if (tagState.collecting && isText)
                pendingText.append(ch);
            return;
        }

        // pendingSpace doubles as the heading-collection flag; only real text, not markers, feeds
        // the title.
        if (tagState.pendingSpace && isText)
            appendTitleChar(ch);

        boolean mark = false;

        if (paragraphBuilder.length > 0) {
            // Soft hyphens (173) are counted but still appended.
            if (ch == 173)
                softHyphenCount++;
            else if (ch == ' ' && (stateStack.frames[stateStack.top].style & 0x8000000L) != 0) {
                // When the top frame style has bit 0x8000000, a space that follows a space is
                // stored as U+00A0.
                if (paragraphBuilder.chars[paragraphBuilder.length - 1] == ' ')
                    ch = (char)0xA0;
            }
            paragraphBuilder.append(ch);
            ++layout.totalLength;
            paragraphBuilder.fileEnd = tagState.position;
            // hasContent becomes true on the first char other than a space, a no-break space or
            // U+E000 to U+F7FF, and then stays true.
            mark = paragraphBuilder.hasContent ||
                    !(ch == (char)0xA0 || ch == (char)0x20 || (int)ch >= 0xe000 && (int)ch <= 0xf7ff);
            paragraphBuilder.hasContent = mark;
            // Paragraphs longer than 16384 chars are cut at the next breakable char unless noSplit
            // is set.
            if (paragraphBuilder.length > 16384 && !CharClass.isNoBreak(ch) && !tagState.noSplit)
                flushParagraph();
        } else {
            // Opening a paragraph: a plain leading space is dropped unless that style bit is set.
            // Otherwise the paragraph takes its file start from markPos, the frame state, its
            // layout start and the current table position and depth, and a leading space is stored
            // as U+00A0.
            if (ch != ' ' || (stateStack.frames[stateStack.top].style & 0x8000000L) != 0) {
                paragraphBuilder.fileStart = tagState.markPos;
                paragraphBuilder.fileEnd = paragraphBuilder.fileStart;
                stateStack.fillOutput(paragraphBuilder);
                paragraphBuilder.textStart = layout.totalLength;
                paragraphBuilder.tableStart = currentTable.startPos;
                paragraphBuilder.tableDepth = currentTable.depth;
                if (ch == ' ')
                    ch = (char)0xa0;
                paragraphBuilder.hasContent = !(ch == (char)0xA0 || (int)ch >= 0xe000 && (int)ch <= 0xf7ff);
                ++layout.totalLength;
                paragraphBuilder.append(ch);
            }
        }

        // The char, after any conversion above, also goes to pendingText while collecting.
        if (tagState.collecting && isText)
            pendingText.append(ch);
    }

    @Override
    protected void markEmptyLine() {
        // A space is fed to the title so that heading text from separate lines stays separated.
        super.markEmptyLine();
        if (tagState.pendingSpace)
            appendTitleChar(' ');
    }

    @Override
    protected void flushParagraph() {
        // An empty paragraph gets F flag 0x0010000000000000 before the base flush; the title space
        // afterwards serves the same purpose as in markEmptyLine.
        if (paragraphBuilder.length == 0)
            setFlagsF(0x0010000000000000L);
        super.flushParagraph();
        if (tagState.pendingSpace)
            appendTitleChar(' ');
    }

    @Override
    public ChapterEntry findOrAddExternal(String name) {
        // "*" stands for the cover image, and null comes back when no cover is set. Names are
        // matched without regard to case against known images, so repeated requests share one
        // entry; a new name gets an entry filled by doc.getExternalImage, which is appended and
        // returned.
        if ("*".equalsIgnoreCase(name) && ((name = cover) == null))
            return null;

        if (images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                if (name.equalsIgnoreCase(images.get(i).name))
                    return images.get(i);
            }
        }

        ChapterEntry result = new ChapterEntry();
        result.name = name;
        doc.getExternalImage(result);
        images.add(result);

        return images.get(images.size() - 1);
    }

    private void applyFirstLineIndent(int twips) {
        // Twips become points (/20), then divided by 12 and times 4, rounded: 720 twips is 36 pt,
        // and 36/12*4 gives 12.
        int points = (int)(twips / 20f / 12f * 4f + 0.5f);
        int neg = 0;
        if (points < 0) {
            neg = 1;
            points *= -1;
        }

        // Bits 48 to 55 are cleared; the value capped at 63 goes into bits 48 to 53, bit 55 marks
        // it as set and bit 54 marks a negative indent.
        clearFlagG(0x00FF000000000000L);
        setFlagsG(0x80000000000000L | (long) (points > 63 ? 63 : points) << 48);
        if (neg != 0)
            setFlagsG(0x0040000000000000L);
    }

    private void applyLeftIndent(int twips, int availableWidth) {
        // With no usable width the indent is absolute: twips/20/12*3, truncated, so 1440 twips
        // gives 18, stored in F bits 16 to 23. Otherwise it is three times the percent of width,
        // rounded: 936 of 9360 twips is 10% and gives 30 in bits 0 to 7. Both clamp to 0 to 254,
        // and each branch clears only its own field.
        if (availableWidth == 0) {
            int points = (int)(twips / 20f / 12f * 3f);
            if (points < 0)
                points = 0;
            if (points > 254)
                points = 254;
            clearFlagF(0x0000000000FF0000L);
            if (points > 0)
                setFlagsF((long)points << 16);
        } else {
            int percent = (int)((twips * 100f) / availableWidth * 3f + 0.5f);
            if (percent < 0)
                percent = 0;
            if (percent > 254)
                percent = 254;
            clearFlagF(0x00000000000000FFL);
            if (percent > 0)
                setFlagsF(percent);
        }
    }

    /**
     * Same scaling as applyLeftIndent; the absolute value goes into F bits 24 to 31 and the
     * relative value into bits 8 to 15.
     */
    private void applyRightIndent(int twips, int availableWidth) {
        if (availableWidth == 0) {
            int points = (int)(twips / 20f / 12f * 3f);
            if (points < 0)
                points = 0;
            if (points > 254)
                points = 254;
            clearFlagF(0x00000000FF000000L);
            if (points > 0)
                setFlagsF((long)points << 24);
        } else {
            int percent = (int)((twips * 100f) / availableWidth * 3f + 0.5f);
            if (percent < 0)
                percent = 0;
            if (percent > 254)
                percent = 254;
            clearFlagF(0x000000000000FF00L);
            if (percent > 0)
                setFlagsF((long)percent << 8);
        }
    }

    private void applySpaceBefore(int twips) {
        // Twips to points, then divided by 12 and times 8, truncated and clamped to 0 to 254: 240
        // twips is 12 pt and gives 8, stored in F bits 32 to 39.
        float points = twips / 20f;
        points = points / 12f * 8f;
        int value = (int)points;
        if (value < 0)
            value = 0;
        if (value > 254)
            value = 254;
        clearFlagF(0x000000FF00000000L);
        if (value > 0)
            setFlagsF((long)value << 32);
    }

    private void applySpaceAfter(int twips) {
        // Same scale as applySpaceBefore, stored in F bits 40 to 47.
        float points = twips / 20f;
        points = points / 12f * 8f;
        int value = (int)points;
        if (value < 0)
            value = 0;
        if (value > 254)
            value = 254;
        clearFlagF(0x0000FF0000000000L);
        if (value > 0)
            setFlagsF((long)value << 40);
    }


    /**
     * Reads 16384-byte chunks. Each character may pull trailing bytes, and offset advances by the
     * bytes actually consumed, so a character that crosses a chunk edge is read whole and the next
     * chunk starts after it.
     */
    protected void decodeRange(int start, int end) {
        int offset = start;

        while (offset < end) {
            // Nonzero only for the final short chunk: with 5000 bytes left it is 5000.
            int bytesRemaining = (offset + 16384) > end ? end - offset : 0;
            int validLength;
            // Four bytes past the chunk are requested so that a multibyte lead near the end can
            // read its trailing bytes; for full chunks they are removed from validLength, and the
            // final chunk is capped at bytesRemaining.
            validLength = bytesRemaining > 0
                    ? file.getByteBuffer(offset, readBuffer, bytesRemaining + 4)
                    : file.getByteBuffer(offset, readBuffer, 16388) - 4;
            validLength = bytesRemaining > 0 && validLength > bytesRemaining ? bytesRemaining : validLength;

            int pointer = 0;
            while (pointer < validLength) {
                // Absolute byte offset of this character, used for run lookups and paragraph
                // bounds.
                tagState.position = offset + pointer;
                int current = (char)((char)readBuffer[pointer++] & 0xff);
                final int cp = this.codePage;
                // Shift-JIS: bytes 128 and 253 to 255 become 0; 161 to 223 stand alone (161 +
                // 0xFEC0 = U+FF61); other lead bytes read a trail byte of 64 to 252, else 0.
                if (cp == 932) {
                    if (current >= 128) {
                        if (current == 128 || current == 253 || current == 254 || current == 255) {
                            current = 0;
                        } else if ((current >= 161) && (current <= 223)) {
                            // half-width katakana
                            current = (char)(current + 0xFEC0);
                        } else {
                            char second = (char)(readBuffer[pointer++] & 0xff);
                            current = (second >= 64 && (int)second <= 252) ? ShiftJisMapper.toUnicode((char) current, second) : 0;
                        }
                    }
                } else if (cp == 936) {
                    // GBK: 128 is the euro sign U+20AC, 255 becomes 0, and other lead bytes read a
                    // trail byte of 64 to 254, else 0.
                    if (current >= 128) {
                        if (current == 128) {
                            current = 0x20AC;
                        } else if (current == 255) {
                            current = 0;
                        } else {
                            char second = (char)(readBuffer[pointer++] & 0xff);
                            current = (second >= 64 && (int)second <= 254) ? GbkDecoder.decode((char) current, second) : 0;
                        }
                    }
                } else if (cp == 65001) {
                    // A lead byte with bit 0x20 set reads two continuation bytes, otherwise one,
                    // keeping six bits of each: E2 82 AC gives 0x02<<6 + 0x02 = 0x82, shifted to
                    // 0x2080, plus 0x2C is U+20AC.
                    if ((current & 0x80) != 0) {
                        if ((current & 0x20) != 0) {
                            current = (char)((char)((char)((current & 0x1f) << 6) + (char)((char)readBuffer[pointer++] & 0x3f)) << 6);
                            current = (char)(current + (char)((char)readBuffer[pointer++] & 0x3f));
                        } else {
                            current = (char)((char)((current & 0x1f) << 6) + (char)((char)readBuffer[pointer++] & 0x3f));
                        }
                    }
                } else if (cp == 949) {
                    // UHC: 128 and 255 become 0; trail bytes run from 'A' (65) to 254.
                    if (current >= 128) {
                        if (current == 128 || current == 255) {
                            current = 0;
                        } else {
                            char second = (char)(readBuffer[pointer++] & 0xff);
                            current = (second >= 'A' && (int)second <= 254) ? UhcDecoder.decode((char) current, second) : 0;
                        }
                    }
                } else if (cp == 950) {
                    // Big5: 128 and 255 become 0; trail bytes run from 64 to 254.
                    if (current >= 128) {
                        if (current == 128 || current == 255) {
                            current = 0;
                        } else {
                            char second = (char)(readBuffer[pointer++] & 0xff);
                            current = (second >= 64 && (int)second <= 254) ? Big5Decoder.decode((char) current, second) : 0;
                        }
                    }
                } else if (cp == 1200) {
                    // Little-endian: the next byte is the high byte, so 0x41 0x00 gives 'A'.
                    current = (char)(current | ((char)readBuffer[pointer++] << 8));
                } else if (cp == 1201) {
                    // Big-endian: the first byte is high and the next is low.
                    char lowByte = (char)((char)readBuffer[pointer++] & 0xff);
                    current = (char)((char)(current << 8) | lowByte);
                } else {
                    if (current >= 128) {
                        // Single-byte pages map bytes from 128 up through charTable at byte
                        // minus 128.
                        current -= 128;
                        current = charTable[current];
                    }
                }

                // Code points 0xE000–0xF7FF, except the symbol bullet 61623, become 0, which the
                // control switch below ignores.
                if (current >= 0xe000 && current <= 0xf7ff && current != 61623)
                    current = 0;

                // Runs are reloaded only at position 0 or when the position leaves the current
                // format run, so formatting is applied once per run and not per character.
                if (tagState.position == 0 || tagState.position < doc.format.start || tagState.position >= doc.format.limit) {
                    doc.getFormat(tagState.position);

                    // Same check for sections; leaving a section flushes the open paragraph first.
                    if (tagState.position == 0 || tagState.position < doc.section.start || tagState.position >= doc.section.limit) {
                        flushParagraph();
                        doc.getSection(tagState.position);
                        // A position still past the new section's limit means no text remains, so
                        // decoding stops here.
                        if (tagState.position >= doc.section.limit)
                            return;
                        // Section type sets visibility: type 0 resets nesting to 0 so text shows,
                        // types 3 and 5 also set stack flag 0x0020000000000000 (the flag a page
                        // break before sets), and type 1 or any other type raises nesting, so
                        // appendChar hides its text.
                        switch (doc.section.type) {
                            case 0:
                                tagState.saveNesting();
                                break;
                            default:
                            case 1:
                                tagState.incNesting();
                                break;
                            case 3:
                            case 5:
                                stateStack.setFlags(0x0020000000000000L);
                                tagState.saveNesting();
                                break;
                        }
                    }

                    final int fmt = doc.format.getFormat();
                    final int spec = doc.format.getSpecial();
                    // The run frame above depth 1 is closed at every run change.
                    stateStack.closeAbove(1);
                    // Format bit 0x2000 starts a paragraph: every frame closes, the previous
                    // paragraph is flushed (or an empty line marked if none), and a new paragraph
                    // frame is built from the outline level.
                    if ((fmt & 0x2000L) != 0) {
                        stateStack.closeAbove(0);
                        tagState.markPos = tagState.position;
                        if (paragraphBuilder.length > 0)
                            flushParagraph();
                        else
                            markEmptyLine();
                        final AttrSet style = paraStyle;
                        style.clear();
                        // Levels 1 and 2 become titles and 3 a subtitle; with option 0x20,
                        // alignments 1, 2 and 3 set F bit 50, bit 51 or both.
                        switch (doc.format.getLevel()) {
                            case 1:
                            case 2:
                                headingOpen = true;
                                stateStack.pushFrame(AlFormatTag.TAG_TITLE, style);
                                cssHtml.applyElement(AlFormatTag.TAG_TITLE, style, stateStack);
                                markEmptyLine();
                                replaceStyleBits(206158430208L, nextToggleMask());
                                setStyleBits(8589934592L);
                                if ((cssHtml.options & 0x20L) != 0) {
                                    clearFlagF(0x000C000000000000L);
                                    switch (doc.format.getAlign()) {
                                        case 1:
                                            setFlagsF(0x0004000000000000L);
                                            break;
                                        case 2:
                                            setFlagsF(0x0008000000000000L);
                                            break;
                                        case 3:
                                            setFlagsF(0x000C000000000000L);
                                            break;
                                    }
                                }
                                break;

                            case 3:
                                headingOpen = true;
                                stateStack.pushFrame(AlFormatTag.TAG_SUBTITLE, style);
                                cssHtml.applyElement(AlFormatTag.TAG_SUBTITLE, style, stateStack);
                                markEmptyLine();
                                replaceStyleBits(206158430208L, nextToggleMask());
                                if ((cssHtml.options & 0x20L) != 0) {
                                    clearFlagF(0x000C000000000000L);
                                    switch (doc.format.getAlign()) {
                                        case 1:
                                            setFlagsF(0x0004000000000000L);
                                            break;
                                        case 2:
                                            setFlagsF(0x0008000000000000L);
                                            break;
                                        case 3:
                                            setFlagsF(0x000C000000000000L);
                                            break;
                                    }
                                }
                                break;
                            default:
                                // A body paragraph right after a heading gets an empty line first.
                                if (headingOpen)
                                    markEmptyLine();
                                headingOpen = false;
                                // Alignments 1 to 3 each add one style class; 0 adds none.
                                switch (doc.format.getAlign()) {
                                    case 1:
                                        style.addClass(96193601192553169L);
                                        break;
                                    case 2:
                                        style.addClass(2982001636974809234L);
                                        break;
                                    case 3:
                                        style.addClass(208330377238416543L);
                                        break;
                                }
                                stateStack.pushFrame(AlFormatTag.TAG_BODY, style);
                                cssHtml.applyElement(AlFormatTag.TAG_BODY, style, stateStack);
                                break;
                        }
                        if (doc.format.getPageBreakBefore())
                            stateStack.setFlags(0x0020000000000000L);

                        if ((cssHtml.options & 0x10L) != 0)
                            applyFirstLineIndent(doc.format.getIndFirst());

                        if ((cssHtml.options & 8L) != 0) {
                            // Usable width is page width minus the left and right margins and the
                            // gutter; zero makes the indents absolute.
                            final int available = doc.section.getPgWidth() - doc.section.getPgLeft() - doc.section.getPgRight() - doc.section.getPgGutter();
                            applyLeftIndent(doc.format.getIndLeft(), available);
                            applyRightIndent(doc.format.getIndRight(), available);
                        }

                        if ((cssHtml.options & 4L) != 0) {
                            // A zero spacing value skips the call, so that field is not touched
                            // here.
                            short space = doc.format.getIndBefore();
                            if (space != 0)
                                applySpaceBefore(space);
                            space = doc.format.getIndAfter();
                            if (space != 0)
                                applySpaceAfter(space);
                        }
                    }

                    // Each run gets its own frame at depth 1 from the cleared paraStyle.
                    paraStyle.clear();
                    stateStack.pushFrame(1, paraStyle);

                    // Bit 0x200 hides this run's printable chars; control codes are still handled.
                    skipText = (fmt & 0x200L) != 0;
                    // Style bits within 0x7b are synced to the run: those the run lacks are
                    // cleared and those it has are set.
                    int mask = fmt & 0x7b;
                    clearStyleAndFlush(~mask & 0x7b);
                    setStyleBitsFlush(mask);
                    // A change of level ends heading collection for the old level, so level-1 text
                    // followed by body text (0) emits the level-1 entry; entering a nonzero level
                    // restarts collection at the current layout length.
                    int prevLevel = currentLevel;
                    currentLevel = doc.format.getLevel();
                    if (tagState.pendingSpace && prevLevel != currentLevel && prevLevel > 0)
                        flushText(prevLevel);
                    if (currentLevel != 0 && prevLevel != currentLevel) {
                        tagState.pendingSpace = true;
                        tagState.startPos = layout.totalLength;
                        textBuffer.setLength(0);
                    }

                    // Font size times 5 is applied only with option 1 but is always tracked; a
                    // change mid-paragraph inserts the style start char as a non-text marker.
                    mask = doc.format.getFontSize() * 5;
                    if ((cssHtml.options & 1L) != 0)
                        stateStack.setFontSize(mask);
                    if (paragraphBuilder.length != 0 && lastFontSize != mask)
                        appendChar(getStyleStartChar(), false);

                    lastFontSize = mask;

                    // Leaving special kind 2 or 4 clears link style bit 4.
                    if (lastSpecial != spec) {
                        switch (lastSpecial) {
                            case 2:
                            case 4:
                                clearStyleAndFlush(4L);
                                break;
                        }
                        switch (spec) {
                            // Kinds 3 and 5 are note bodies: a type-1 link entry named with spec-1
                            // is placed here, so a kind-3 body with xnote 5 gets "_@2@@@5@", the
                            // same name a kind-2 reference with xnote 5 writes. A control 2 at
                            // this position writes the number and a space.
                            case 3:
                            case 5:
                                resolveLinkEnds();
                                addLinkEntry(-1, String.format("_@%d@@@%d@", spec - 1, doc.format.xnote), layout.totalLength, 1);
                                if ((formatOptions & 0x8000000000000L) != 0)
                                    setStyleBitsFlush(512L);
                                if (current == 2)
                                    appendString(String.format("%d ", doc.format.xnote), false);
                                break;
                            case 2:
                            case 4:
                                // Kinds 2 and 4 are references: the target name is wrapped in
                                // chars 1 and 4 like field links, style bit 4 turns on, and a
                                // control 2 writes the number in braces.
                                appendString((char) 1 + String.format("_@%d@@@%d@", spec, doc.format.xnote) + (char)4, false);
                                setStyleBitsFlush(4L);
                                if (current == 2)
                                    appendString(String.format("{%d}", doc.format.xnote), false);
                                break;
                            default:
                                break;
                        }
                        lastSpecial = spec;
                    }

                }

                // Unlisted codes, 0x0D among them, are ignored; paragraph breaks come from format
                // bit 0x2000.
                if (current < 32) {
                    switch (current) {
                        case 0x01:
                        case 0x08:
                            // Codes 1 and 8 in a visible run of special kind 1 emit, between chars
                            // 2 and 3, the code, run start, xdata and format joined by
                            // underscores.
                            if (tagState.nesting == 0 && doc.format.getSpecial() == 1) {
                                appendFlagged((char) 2, false);
                                appendString(String.format("%d_%d_%d_%d", current, doc.format.start, doc.format.xdata, doc.format.getFormat()), false);
                                appendFlagged((char) 3, false);
                            }
                            break;
                        // 0x07 and tab each become one text space.
                        case 0x07:
                            appendChar(' ', true);
                            break;
                        case 0x09:
                            appendChar(' ', true);
                            break;
                        case 0x0B:
                            // 0x0B splits the paragraph at this position, but only when the
                            // paragraph holds text.
                            if (paragraphBuilder.length > 0) {
                                tagState.markPos = tagState.position;
                                flushParagraph();
                            }
                            break;
                        case 0x13:
                        case 0x14:
                        case 0x15:
                            // Field codes are ignored in sections of type -1.
                            if (doc.section.type != -1)
                                handleControl((char) current);
                            break;
                        default:
                            break;
                    }
                } else {
                    // continue skips only the append; the loop moves on to the next byte.
                    if (skipText)
                        continue;

                    // The symbol bullet 61623 that the private-range filter keeps is shown as
                    // U+2022.
                    if (current != 61623)
                        appendChar((char) current, true);
                    else
                        appendChar((char)0x2022, true);
                }
            }

            // Advance by the bytes consumed, which can pass validLength by the trailing bytes of a
            // multibyte char.
            offset += pointer;
        }

        flushParagraph();
    }

    // field codes: 19 - field start, 20 - separator, 21 - field end
    private void handleControl(char control) {
        // tagState.state tracks the field: 0 none, 1 reading the instruction, 2 inside a link
        // result, 3 inside a result that is not a link.
        switch (control) {
            case 19:
                // A field at paragraph start first opens the paragraph with a flagged no-break
                // space, and a link still open from an earlier field loses its style.
                if (paragraphBuilder.length == 0)
                    appendFlagged((char)0xA0, false);
                if (tagState.state == 2)
                    clearStyleAndFlush(4L);
                // Raising nesting keeps instruction text out of the page and sends it only to
                // pendingText.
                tagState.incNesting();
                tagState.collecting = true;
                pendingText.clear();
                tagState.state = 1;
                break;
            case 20:
                // Only a separator after an instruction (state 1) acts; in any other state it is
                // ignored.
                if (tagState.state != 0 && tagState.state != 2 && tagState.state != 3) {
                    tagState.decNesting();
                    tagState.collecting = false;
                    // A non-empty target from the collected instruction becomes a link wrapped in
                    // chars 1 and 4, with style bit 4 set on both output and stack; an empty one
                    // moves to state 3.
                    String target = parseRefTarget(pendingText.text.toString());
                    if (target.length() > 0) {
                        appendFlagged((char) 1, false);
                        appendString(target, false);
                        appendFlagged((char) 4, false);
                        setStyleBitsFlush(4L);
                        stateStack.setBits(4L);
                        tagState.state = 2;

                        // A target that names a known bookmark also records a type-0 link entry at
                        // the bookmark position, which adjustRunSizes converts later.
                        Integer pos = doc.bookmarks != null ? doc.bookmarks.get(target) : null;
                        if (pos != null)
                            addLinkEntry(-1, target, pos, 0);
                    } else {
                        tagState.state = 3;
                    }
                }
                break;
            case 21:
                // Modes 0 and 1 drop the nesting level; mode 2 only ends the link style; mode 3
                // only ends the field.
                if (tagState.state == 0 || tagState.state == 1) {
                    tagState.decNesting();
                    tagState.collecting = false;
                } else if (tagState.state == 2) {
                    clearStyleAndFlush(4L);
                    stateStack.clearBits(4L);
                }
                // Every field end returns to state 0, so the next field starts from a clean mode.
                tagState.state = 0;
                break;
        }
    }

}
