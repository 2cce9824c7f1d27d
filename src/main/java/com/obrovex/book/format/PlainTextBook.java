/*
 * Loads a plain text file as a book: it picks a character encoding, then decodes the bytes into
 * paragraphs that end at line feeds. initFromFormat either decodes the whole file at once or, when
 * the layout is not flat, cuts it into sections of about 128 KB that end at line ends and loads
 * only those near the start and near the saved reading position. onPageChanged decodes one given
 * section later. decodeRange turns bytes into chars for the chosen code page and feeds them to
 * appendChar, which builds the open paragraph. baseFormat supplies every paragraph's styles, so it
 * is set before any decoding.
 */
package com.obrovex.book.format;

import com.obrovex.text.CharClass;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbook.util.StackFrame;

public class PlainTextBook extends BookTextBase {
	
    @Override
    public void initFromFormat(FormatSettings settings, AlFiles files, AlPreferenceOptions prefs) {
        settings.formatOptionsShift = 0L;
		
	super.initFromFormat(settings, files, prefs);
		
        formatName = "TEXT";

	keepWhitespace = true;
	isPreformatted = true;

        isFixedLayout = true;

	// A code page of -1 in the settings means none was chosen, so one is detected from the file,
	// with the default used when detection also yields -1.
	this.ready = settings.codePage == -1;
	tagState.state = 0;

	if (this.ready) {
            int cp = detectCodePage(true, true, true, true);
            setCodePage(cp);
            if (this.codePage == -1) {
                setCodePage(settings.codePageDefault);
            }
	} else {
            setCodePage(settings.codePage);
        }

	blockCounter = 0;

        // Bit 1 of the format options calls this hook, which is empty here.
        if ((settings.formatOptions & 1L) != 0L) {
            onPlainFormat();
        }

	tagState.state = 0;
	// Must be in place before any text is decoded, since appendChar copies its style fields into
	// each new paragraph.
	baseFormat = stateStack.frames[0];
		
        int fsize = (int)this.file.getSize();
	layout.addRootSectionAt(fsize);

        // Sections are 512*256 = 131072 bytes, each moved to a line end, unless under 16 KB would
        // remain, in which case the section runs to the end of file. For a 150000-byte file from
        // 0, 131072 is below 133616 and goes to a line end, and the next end of 262144 is not, so
        // it becomes 150000.
        if (!layout.flat) {
            int start = layout.sections.get(0).depth;
            do {
                int end = start + (512 * 256);
                if (end < fsize - (16 * 1024)) {
                    end = layout.findLineEnd(end);
                }
                else {
                    end = fsize;
		}
                layout.addSection(Integer.toString(start), layout.totalLength, end - start, start, 1, false);
                start = end;
            } while (start < fsize);

 			// Later sections are loaded only while the running total of endPos stays at or below
 			// 16 KB; the loop still walks the rest but loads nothing more.
 			int sum = layout.sections.get(0).endPos;
            int count = layout.sections.size();

            for (int i = 1; i < count; i++) {
				if (sum <= (16 * 1024)) {
                    layout.loadSection(i, false);
                    sum += layout.sections.get(i).endPos;
                }
            }

            sum = 0;
            // The reading position is rounded down to a multiple of 16 KB, so 40000 becomes 32768.
            // Sections from the one holding it are then loaded with the flag set until the total
            // passes 16 KB.
            int p = settings.readPosition & ~((16 * 1024) - 1);

            p = layout.findSectionAt(p);

            if (p >= 0) {
				while ((p < count) && (sum <= (16 * 1024))) {
                    layout.loadSection(p, true);
                    sum += layout.sections.get(p).endPos;
                    p++;
				}
            }
		} else {
            decodeRange(0, (int)this.file.getSize());
            flushParagraph();
		}
    }

    // для простого текста ничего не делаем
    void onPlainFormat() {
    }

    private int blockCounter;
    private StackFrame baseFormat;

    @Override
    protected void appendChar(char ch, boolean concatable) {
        // Each stored char adds one to totalLength. hasContent turns true on any char other than a
        // space or a no-break space (160).
        if (this.paragraphBuilder.length > 0) {
            if (ch == 0xAD) {
                softHyphenCount += 1;
            }
            layout.totalLength += 1;
            this.paragraphBuilder.append(ch);
            this.paragraphBuilder.fileEnd = tagState.position;
            this.paragraphBuilder.hasContent |= ch != ' ' && ch != 160;
            // длинный абзац делим, но не посреди слова
            if (this.paragraphBuilder.length > (16 * 1024) && !CharClass.isWordChar(ch)) {
                // The split waits for a char that is not a word char, for no-split to be off, and
                // for tag state 0.
                if (!tagState.noSplit && tagState.state == 0) {
                    this.flushParagraph();
                }
            }
            return;
        }
		
        // With no open paragraph, a space is dropped, so a paragraph never begins with one.
        if (ch == ' ') {
            return;
        }
		
	// A new paragraph records its byte position, its offset in the text and baseFormat's styles. A
	// no-break space can open it but does not count as content.
	this.paragraphBuilder.fileStart = this.paragraphBuilder.fileEnd = tagState.position;
        
        this.paragraphBuilder.styleA = baseFormat.style;
        this.paragraphBuilder.styleB = baseFormat.flagsA;
        this.paragraphBuilder.styleC = baseFormat.flagsB;
        this.paragraphBuilder.styleD = baseFormat.linkBits;
        this.paragraphBuilder.textStart = layout.totalLength;
        this.paragraphBuilder.hasContent = ch != 160;
	layout.totalLength++;
        this.paragraphBuilder.append(ch);
    }

    @Override
    public void onPageChanged(int newIndex) {
        tagState.state = 0;
        // The bytes decoded start at the section's parentIndex and run for endPos bytes.
        decodeRange(layout.sections.get(newIndex).parentIndex,
                layout.sections.get(newIndex).parentIndex+layout.sections.get(newIndex).endPos);
    }

    /**
     * Reads the range in 16384-byte chunks and asks for 4 extra bytes so a multi-byte char
     * crossing the chunk edge can still be read. The inner loop may step l past len while
     * finishing such a char, and pos advances by l. A three-byte UTF-8 char at l = 16383 leaves l
     * = 16386.
     */
    protected void decodeRange(int start, int end) {
        int pos = start;
        while (pos < end) {
            int len, l;
            if (pos + 16384 > end) {
                len = this.file.getByteBuffer(pos, 
                            readBuffer, end - pos + 4);
                // For the last chunk, len is clamped to the bytes left in the range.
                if (len > end - pos) {
                    len = end - pos;
                }
            } else {
                len = this.file.getByteBuffer(pos, 
                            readBuffer, 16384 + 4) - 4;
            }

            l = 0;
            while (l < len) {
                char ch;
                
                tagState.position = pos + l;
                ch = (char)(readBuffer[l++] & 0xFF);
                
                switch (this.codePage) {
                    // The index joins this byte with the next one as the high byte. The entry's
                    // high 16 bits give the extra bytes to skip, and its low 16 bits are the char.
                    case 936:
                        if (ch >= 0x80) {
                            int mapped = cp936Table[(char) (ch + (char) (readBuffer[l] << 8))];
                            l += mapped >> 16;
                            ch = (char) mapped;
                        }
                        break;
                    // 1201 reads two bytes big-endian, and 1200 reads them little-endian.
                    case 1201:
                        ch = (char)(((ch << 8) & 0xFF00) | (readBuffer[l++] & 0xFF));
                        break;
                    case 1200:
                        ch = (char)((ch & 0xFF) | ((readBuffer[l++] << 8) & 0xFF00));
                        break;
                    case 65001:
                        // E2 82 AC gives (0x02 << 6) + 0x02 = 0x82, then (0x82 << 6) + 0x2C =
                        // 0x20AC.
                        if ((ch & 0x80) != 0) {
                            if ((ch & 0x20) == 0) {
                                ch = (char)(((ch & 0x1F) << 6) + (readBuffer[l++] & 0x3F));
                            } else if ((ch & 0x10) == 0) {
                                ch = (char)(((ch & 0x1F) << 6) + (readBuffer[l++] & 0x3F));
                                ch = (char)((ch << 6) + (readBuffer[l++] & 0x3F));
                            } else if ((ch & 0x08) == 0) {
                                // A four-byte char becomes a surrogate pair. F0 9F 98 80 gives
                                // 0x1F600, minus 0x10000 is 0xF600, so 0xD83D is appended at once
                                // and 0xDE00 goes on as ch.
                                int code = ((ch & 0x07) << 6) + (readBuffer[l++] & 0x3F);
                                code = (code << 6) + (readBuffer[l++] & 0x3F);
                                code = (code << 6) + (readBuffer[l++] & 0x3F);
                                code -= 0x10000;
                                appendChar((char)(0xD800 + (code >>> 10)), true);
                                ch = (char)(0xDC00 + (code & 0x3FF));
                            } else if ((ch & 0x04) == 0) {
                                l += 4;
                                ch = '?';
                            } else if ((ch & 0x02) == 0) {
                                l += 5;
                                ch = '?';
                            } else {
                                ch = '?';
                            }
                        }
                        break;
                    case 932: // "Shift_JIS"
                        if (ch >= 0x80) {
                            int mapped = cp932Table[(char) (ch + (char) (readBuffer[l] << 8))];
                            l += mapped >> 16;
                            ch = (char) mapped;
                        }
                        break;
                    case 950: // "Big5"
                        if (ch >= 0x80) {
                            int mapped = cp950Table[(char) (ch + (char) (readBuffer[l] << 8))];
                            l += mapped >> 16;
                            ch = (char) mapped;
                        }
                        break;
                    case 949:
                        if (ch >= 0x80) {
                            int mapped = cp949Table[(char) (ch + (char) (readBuffer[l] << 8))];
                            l += mapped >> 16;
                            ch = (char) mapped;
                        }
                        break;
                    default:
                        // Single-byte code pages map bytes 0x80 and above through charTable.
                        if (ch >= 0x80) {
                            ch = charTable[ch - 0x80];
                        }
                        break;
                }
                
                // Chars from 0xE000 to 0xF7FF become 0, which the control branch below drops.
                if (ch >= 0xe000 && ch <= 0xf7ff) {
                    ch = 0;
                }
                
                // A line feed ends the paragraph or marks an empty line, and a tab becomes a
                // space. Every other control char, carriage return included, is dropped.
                if (ch < 32) {
                    switch (ch) {
                        case 10:
                            if (this.paragraphBuilder.length > 0) {
                                flushParagraph();
                            } else {
                                markEmptyLine();
                            }
                            break;
                        case 9:
                            appendChar(' ', true);
                            break;
                    }
                    continue;
                }

                appendChar(ch, true);
            }

            pos += l;
        }
        flushParagraph();
    }
}
