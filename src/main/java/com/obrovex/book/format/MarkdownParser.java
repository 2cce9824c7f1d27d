/*
 * Turns a .md file into book paragraphs. initFromFormat sets up whitespace-keeping text and
 * decodes the whole file with decodeRange. decodeRange turns UTF-8 bytes into chars in lineBuffer
 * and hands each blank-line-separated block to parseParagraph. parseParagraph handles leading '#'
 * headers, backslash escapes, images and links, feeding text to appendChar, which opens paragraphs
 * with the current style and splits very long ones. onPageChanged reruns decodeRange over one
 * section's byte range.
 */
package com.obrovex.book.format;

import com.obrovex.text.CharClass;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbook.util.StackFrame;

public class MarkdownParser extends BookTextBase {

    /**
     * The base style frame; appendChar copies its fields into each new paragraph.
     */
    private StackFrame style;
    /**
     * Text of the current block, cleared by parseParagraph and at the start of decodeRange.
     */
    private StringBuilder lineBuffer = new StringBuilder();
    public static boolean isMarkdown(AlFiles file, String fileName) {
        // Only the exact name ".md" matches; null returns false and the content is never read.
        return (fileName != null) && ".md".contentEquals(fileName);
    }
    // ![alt](url)
    private int parseImage(int start) {
        int openBracket = lineBuffer.indexOf("[", start + 1);
        if (openBracket == start + 1) {
            int bracketClose = lineBuffer.indexOf("](", openBracket);
            if (bracketClose != -1) {
                int parenOpen = bracketClose + 2;
                int parenClose = lineBuffer.indexOf(")", parenOpen);
                int nextBracket = lineBuffer.indexOf("[", openBracket + 1);
                // A '[' before the ')' makes the whole form fall back to literal text.
                if (parenClose != -1 && (nextBracket == -1 || nextBracket > parenClose)) {
                    String altText = start + 2 == bracketClose ? "<image>" : lineBuffer.substring(start + 2, bracketClose);
                    String url = lineBuffer.substring(parenOpen, parenClose);
                    // A URL starting with "http" becomes a link styled with bit 0x4 and shows the
                    // alt text. Any other URL is written between markers 2 and 3, as ImageParser
                    // does with its cover name.
                    if (url.length() > 0 && url.startsWith("http")) {
                        setStyleBitsFlush(0x4);
                        appendFlagged((char) 1, false);
                        appendString(url, false);
                        appendFlagged((char) 4, false);
                        appendString(altText, false);
                        clearStyleAndFlush(0x4);
                    } else {
                        appendFlagged((char) 2, false);
                        appendString(url, false);
                        appendFlagged((char) 3, false);
                    }
                    return parenClose + 1;
                }
            }
        }
        appendChar(lineBuffer.charAt(start), false);
        return start + 1;
    }

    // [text](url)
    private int parseLink(int start) {
        int bracketClose = lineBuffer.indexOf("](", start + 1);
        if (bracketClose != -1) {
            int parenOpen = bracketClose + 2;
            int parenClose = lineBuffer.indexOf(")", parenOpen);
            // Searches for a second '[' after the opening one; one before the ')' rejects the
            // link.
            int nextBracket = lineBuffer.indexOf("[", start + 1);
            if (parenClose != -1 && (nextBracket == -1 || nextBracket > parenClose)) {
                // "[](url)" shows "<link>" as its text.
                String linkText = start + 1 == bracketClose ? "<link>" : lineBuffer.substring(start + 1, bracketClose);
                String url = lineBuffer.substring(parenOpen, parenClose);
                // An empty URL emits only the text of the brackets, as plain text.
                if (url.length() > 0) {
                    setStyleBitsFlush(0x4);
                    appendFlagged((char) 1, false);
                    appendString(url, false);
                    appendFlagged((char) 4, false);
                    appendString(linkText, false);
                    clearStyleAndFlush(0x4);
                } else if (start + 1 != bracketClose) {
                    appendString(linkText, false);
                }
                return parenClose + 1;
            }
        }
        appendChar(lineBuffer.charAt(start), false);
        return start + 1;
    }

    private void parseParagraph() {
        // Flushes whatever appendChar already holds, so each block starts a fresh paragraph.
        flushParagraph();
        if (lineBuffer.length() <= 0) {
            return;
        }
        String line = lineBuffer.toString();
        if (lineBuffer.length() > 7 && (line.startsWith("```") || line.startsWith("~~~")) && !line.endsWith("```") && line.endsWith("~~~")) {
        }
        int headerDepth = 0;
        // Counts the leading '#' characters; parsing starts after them, so they are never emitted.
        // The space after them is dropped only if the paragraph is still empty, since appendChar
        // skips a space there.
        while (headerDepth < lineBuffer.length() && lineBuffer.charAt(headerDepth) == '#') {
            headerDepth++;
        }
        if (headerDepth != 0) {
            markEmptyLine();
            // Header text gets style bit 1, cleared again by the matching clearStyleAndFlush(0x1)
            // after the loop.
            setStyleBitsFlush(1L);
        }
        int i = headerDepth;
        while (i < lineBuffer.length()) {
            char c = lineBuffer.charAt(i);
            switch (c) {
                case '\\':
                    // backslash escapes
                    if (i + 1 < lineBuffer.length()) {
                        char next = lineBuffer.charAt(i + 1);
                        // A listed punctuation char is emitted alone and both chars are skipped.
                        // For any other char the backslash is kept and the next char is handled on
                        // the next pass.
                        switch (next) {
                            case '!':
                            case '#':
                            case '(':
                            case ')':
                            case '*':
                            case '+':
                            case '-':
                            case '.':
                            case '<':
                            case '>':
                            case '[':
                            case '\\':
                            case ']':
                            case '_':
                            case '`':
                            case '{':
                            case '|':
                            case '}':
                                appendChar(next, false);
                                i++;
                                break;
                            default:
                                appendChar(c, false);
                        }
                    } else {
                        // A trailing backslash is emitted as is.
                        appendChar(c, false);
                    }
                    i++;
                    break;
                case '!':
                    i = parseImage(i);
                    break;
                case '[':
                    i = parseLink(i);
                    break;

                default:
                    appendChar(c, false);
                    i++;
                    break;
            }
        }
        if (headerDepth != 0) {
            clearStyleAndFlush(0x1);
        }
        // The next block's paragraph will start its file range here.
        tagState.markPos = tagState.position;
        lineBuffer.setLength(0);
    }


    @Override
    public void initFromFormat(FormatSettings settings, AlFiles alFiles, AlPreferenceOptions preferenceOptions) {
        settings.formatOptionsShift = 0L;
        super.initFromFormat(settings, alFiles, preferenceOptions);
        formatName = ("MD");
        keepWhitespace = true;
        isPreformatted = true;
        isFixedLayout = false;
        ready = true;
        setCodePage(65001);
        tagState.state = 0;
        // Must be set before decodeRange, since appendChar reads it for every new paragraph.
        style = stateStack.frames[0];
        decodeRange((int) 0, (int) file.getSize());
        flushParagraph();
    }

    @Override
    protected void appendChar(char c, boolean countable) {
        if(paragraphBuilder.length > 0) {
            // Char 173 is counted in softHyphenCount.
            if (c == 173)
                softHyphenCount++;

            layout.totalLength++;
            paragraphBuilder.append(c);

            paragraphBuilder.fileEnd = tagState.position;
            paragraphBuilder.hasContent = paragraphBuilder.hasContent || c != 0xA0 && c != ' ';
            // A paragraph past 16384 chars is flushed at the next non-letter, unless
            // tagState.noSplit is set or tagState.state is nonzero.
            if(paragraphBuilder.length > 16384 && !CharClass.isLetter(c) && !tagState.noSplit && tagState.state == 0) {
                flushParagraph();
            }
        } else
        if(c != 0x20) {
            paragraphBuilder.fileStart = tagState.markPos;
            paragraphBuilder.fileEnd = tagState.markPos;
            paragraphBuilder.styleA = style.style;
            paragraphBuilder.styleB = style.flagsA;
            paragraphBuilder.styleC = style.flagsB;
            paragraphBuilder.styleD = style.linkBits;
            paragraphBuilder.textStart = layout.totalLength;
            paragraphBuilder.hasContent = c != 0xA0;
            layout.totalLength++;
            paragraphBuilder.append(c);
        }
    }


    @Override
    public void onPageChanged(int partIndex) {
        tagState.state = 0;
        // endPos is added to parentIndex, so it acts as the section's length in bytes.
        decodeRange(layout.sections.get(partIndex).parentIndex, layout.sections.get(partIndex).parentIndex + layout.sections.get(partIndex).endPos);
    }


    protected void decodeRange(int head, int end) {
        lineBuffer.setLength(0);
        int pos;
        int len;
        char prev = 0;
        byte[] buf = readBuffer;
        for (; head < end; head += pos) {
            // A full chunk reads 16388 bytes but counts only 16384, so a multi-byte sequence
            // starting near the end can read its trailing bytes. pos may then pass len, and head
            // += pos starts the next chunk after that sequence. The tail read also asks for 4
            // extra bytes but caps len at end - head.
            if ((head + 16384) > end) {
                len = Math.min(file.getByteBuffer(head, buf, (end - head) + 4), end - head);
            } else {
                len = file.getByteBuffer(head, buf, (int) 16388) - 4;
            }
            pos = 0;
            while (pos < len) {
                tagState.position = pos + head;
                // UTF-8 decoding
                char c = (char) (((char)buf[pos++]) & 0xff);
                if ((c & 0x80) != 0) {
                    if ((c & 0x20) == 0) {
                        // Lead byte 110xxxxx takes one continuation byte; 1110xxxx takes two.
                        c = (char)((((c & 0x1f) << 6) + (((char)buf[pos++]) & 0x3f)));
                    } else {
                        if ((c & 0x10) == 0) {
                            c = (char)(((((((c & 0x1f) << 6) + (((char)buf[pos++]) & 0x3f)) << 6) + (((char)buf[pos++]) & 0x3f))));
                        } else {
                            // Lead bytes 11111xxx have 4 or 5 bytes skipped (none when bit 0x2 is
                            // set) and become '?'.
                            if ((c & 0x8) != 0) {
                                if ((c & 0x4) == 0) {
                                    pos += 4;
                                } else if ((c & 0x2) == 0) {
                                    pos += 5;
                                }
                                c = '?';
                            } else {
                                // A 4-byte sequence becomes a surrogate pair; the high half goes
                                // straight into lineBuffer. For U+1F600: 0xF600 gives 0xD83D and
                                // 0xDE00.
                                int codePoint = ((((((c & 0x7) << 6) + (((char)buf[pos++]) & 0x3f)) << 6) + (((char)buf[pos++]) & 0x3f)) << 6) + (((char)buf[pos++]) & 0x3f) - 0x10000;
                                lineBuffer.append((char) ((codePoint >>> 10) + 0xD800));
                                c = (char) ((codePoint & 0x3ff) + 0xDC00);
                            }
                        }
                    }
                }
                // Chars in 0xE000–0xF7FF are dropped without updating prev.
                if (c >= 0xe000 && c <= 0xf7ff) continue;
                if (c < 0x20) {
                    switch (c) {
                        case '\n':
                            // an empty line ends the paragraph
                            if (prev == '\n') {
                                if (lineBuffer.length() > 0) {
                                    lineBuffer.deleteCharAt(lineBuffer.length() - 1);
                                }
                                parseParagraph();
                            } else {
                                lineBuffer.append('\n');
                            }
                            prev = c;
                            break;
                        case '\t':
                            lineBuffer.append(' ').append(' ').append(' ').append(' ');
                            prev = c;
                            break;
                        case '\r':
                            // '\r' leaves prev unchanged, so "\r\n\r\n" still counts as an empty
                            // line.
                            break;
                        default:
                            // Other control chars are dropped but reset prev, which breaks a run
                            // of newlines.
                            prev = c;
                            break;
                    }
                    continue;
                }
                lineBuffer.append(c);
                prev = c;
            }
        }
        // Parses any text left after the last empty line.
        parseParagraph();
    }

}
