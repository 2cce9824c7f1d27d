package com.obrovex.book.format;

import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.text.CharClass;
import com.obrovex.engbook.allstyles.CssBase;
import com.obrovex.engbook.allstyles.CssRule;
import com.obrovex.engbook.forpublic.IntHolder;
import com.obrovex.engbook.level1.AlRandomAccessFile;
import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.engbook.util.TableCell;
import com.obrovex.engbook.util.TableData;
import com.obrovex.engbook.util.TableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public abstract class HtmlParser extends BookTextBase {
    boolean xmlMode;
    int endOffset;
    protected int offsetMask = 0xFFFFF;
    protected int pendingOffset = 0;

    final Command currentTag = new Command();

    private final StringBuilder entityBuffer = new StringBuilder();

    CssBase styles = null;

    boolean readToEnd = false;
    boolean ignoreSpaces = false;
    boolean inBody = false;
    boolean inTable = false;
    boolean skipNested = false;
    private final ArrayList<Long> sortKeys = new ArrayList<>();
    protected long[] positions;
    protected int positionCount;

    public HtmlParser() {
        positions = new long[1025];
        positions[0] = 0;
        positionCount = 0;
    }

    protected int readIntAttribute() {
        StringBuilder sb;

        if (xmlMode) {
            sb = currentTag.getAttr(AlFormatTag.TAG_ENCODING);
            if (sb != null)
                return CharClass.parseCodePage(sb, false);
        } else {
            sb = currentTag.getAttr(AlFormatTag.TAG_CHARSET);
            if (sb != null)
                return CharClass.parseCodePage(sb, false);

            sb = currentTag.getAttr(AlFormatTag.TAG_CONTENT);
            if (sb != null)
                return CharClass.parseCodePage(sb, true);
        }

        return -1;
    }

    @Override
    public void writeCssOptions(AlRandomAccessFile raf) {
        super.writeCssOptions(raf);
        if (raf != null && styles != null)
            styles.writeOptions(raf);
    }

    @Override
    protected void appendChar(char value, boolean addToHTML) {
        if (tagState.nesting > 0) {
            if (tagState.collecting && addToHTML) pendingText.append(value);
            return;
        }

        switch (value) {
            case 32:
                if ((stateStack.frames[stateStack.top].style & 0x8000000L) != 0) {
                    if (paragraphBuilder.length != 0) {
                        final char c = paragraphBuilder.chars[paragraphBuilder.length - 1];
                        if (c == 32 || c == 160) {
                            value = 160;
                        } else {
                            value = 32;
                        }
                    } else {
                        value = 160;
                    }
                } else {
                    if (paragraphBuilder.length > 0 && paragraphBuilder.chars[paragraphBuilder.length - 1] == 32) {
                        return;
                    }
                }
                break;
            case 173:
                softHyphenCount++;
                break;
            default:
                if (paragraphBuilder.textCase != 0 && CharClass.isLetter(value)) {
                    switch (paragraphBuilder.textCase) {
                        case 1:
                            value = CharClass.toUpper(value);
                            break;
                        case 2:
                            value = CharClass.toLower(value);
                            break;
                        case 3:
                            // capitalize only after a separator, skipping empty and private-use chars
                            boolean flag = true;
                            for (int i = paragraphBuilder.length - 1; i >= 0; i--) {
                                if (paragraphBuilder.chars[i] == 0 || paragraphBuilder.chars[i] >= 57344 && paragraphBuilder.chars[i] <= 63487)
                                    continue;

                                if (CharClass.isSeparator(paragraphBuilder.chars[i]) || CharClass.isPunctuation(paragraphBuilder.chars[i]))
                                    break;
                                else {
                                    flag = false;
                                    break;
                                }
                            }
                            if (flag)
                                value = CharClass.toUpper(value);
                            break;
                    }
                }
                break;
        }

        if (paragraphBuilder.length > 0) {
            paragraphBuilder.append(value);
            layout.totalLength++;
            paragraphBuilder.fileEnd = tagState.position;
            paragraphBuilder.hasContent = paragraphBuilder.hasContent || value != 160 && value != 32 && (value < 57344 || value > 63487);

            if (paragraphBuilder.length > 16384 && !CharClass.isLetterOrDigit(value) && !tagState.noSplit) {
                flushParagraph();
            }
        } else {
            if (value != 32) {
                paragraphBuilder.fileStart = paragraphBuilder.fileEnd = tagState.markPos;

                stateStack.fillOutput(paragraphBuilder);

                paragraphBuilder.textStart = layout.totalLength;
                paragraphBuilder.tableStart = currentTable.startPos;
                paragraphBuilder.tableDepth = currentTable.depth;
                paragraphBuilder.level = stateStack.top;
                paragraphBuilder.hasContent = value != 160 && (value < 57344 || value > 63487);

                layout.totalLength++;

                paragraphBuilder.append(value);
            }
        }

        if (tagState.collecting && addToHTML) pendingText.append(value);
    }

    protected void finishOpenTags() {
        if (currentTable.depth > 0) {
            int savedTag = currentTag.tag;
            boolean savedClosing = currentTag.closing;
            currentTag.tag = AlFormatTag.TAG_TABLE;
            currentTag.closing = true;

            while (currentTable.depth > 0) {
                handleTag(!this.skipNested);
            }
            currentTag.tag = savedTag;
            currentTag.closing = savedClosing;
        }
    }

    protected char lookupEntity(String entityName) {
        Character ch = ENTITIES.get(entityName);
        if (ch == null) {
            return 0;
        }
        return ch;
    }

    protected int parseNumericEntity(String value, int radix) {
        return CharClass.normalizeCode(ColorUtils.parseIntOrDefault(value, radix));
    }

    protected void parseBuffer(int offset, int limit) {
        readToEnd = limit == -1;
        endOffset = limit == -1 ? (int) file.getSize() : limit;

        int length;
        int value;
        int last = 0;

        parse:
        while (true) {
            if (offset >= endOffset) {
                break;
            }

            if (offset + 16384 > endOffset) {
                length = file.getByteBuffer(offset, readBuffer, endOffset - offset + 4);
                if (length > endOffset - offset)
                    length = endOffset - offset;
            } else
                length = file.getByteBuffer(offset, readBuffer, 16384 + 4) - 4;

            int pos = 0;
            while (pos < length) {
                tagState.position = offset + pos;
                value = (char) (readBuffer[pos++] & 0xff);

                switch (codePage) {
                    case 65001:
                        if ((value & 0x80) != 0) {
                            if ((value & 0x20) == 0) {
                                value = (char) ((char) ((value & 0x1F) << 6) + (char) (readBuffer[pos++] & 0x3F));
                            } else {
                                if ((value & 0x10) == 0) {
                                    final char value1 = (char) ((char) ((value & 0x1F) << 6) + (char) (readBuffer[pos++] & 0x3F));

                                    value = (char) ((char) (value1 << 6) + (char) (readBuffer[pos++] & 0x3F));
                                } else {
                                    if ((value & 0x8) != 0) {
                                        if ((value & 4) == 0)
                                            pos += 4;
                                        else if ((value & 2) == 0)
                                            pos += 5;

                                        value = '?';
                                    } else {
                                        if (tagState.state != 0) {
                                            value = '#';
                                            pos += 3;
                                        } else {
                                            final int value1 = ((((value & 7) << 6) + (readBuffer[pos++] & 0x3F) << 6) + (readBuffer[pos++] & 0x3F)) << 6;

                                            final int p = value1 + (readBuffer[pos++] & 0x3F) - 65536;

                                            appendChar((char) ((p >>> 10) + 55296), true);
                                            value = (char) ((p & 0x3ff) + 56320);
                                        }
                                    }
                                }
                            }
                        }
                        break;

                    case 1200:
                        value = (char) ((char) readBuffer[pos++] << 8) + value;
                        break;
                    case 1201:
                        value = value << 8;
                        value += (char) readBuffer[pos++] & 0xff;
                        break;
                    case 936:
                        if (value >= 0x80) {
                            char value1 = (char) (value + (char) (readBuffer[pos] << 8));
                            value = cp936Table[value1];
                            pos += value >> 16;
                            value = (char) value;
                        }
                        break;
                    case 932:
                        if (value >= 0x80) {
                            char value1 = (char) (value + (char) ((char) (readBuffer[pos] & 0xff) << 8));
                            value = cp932Table[value1];
                            pos += value >> 16;
                            value = (char) value;
                        }
                        break;
                    case 949:
                        if (value >= 0x80) {
                            char value1 = (char) (value + (char) ((char) (readBuffer[pos] & 0xff) << 8));
                            value = cp949Table[value1];
                            pos += value >> 16;
                            value = (char) value;
                        }
                        break;
                    case 950:
                        if (value >= 0x80) {
                            char value1 = (char) (value + (char) ((char) (readBuffer[pos] & 0xff) << 8));
                            value = cp950Table[value1];
                            pos += value >> 16;
                            value = (char) value;
                        }
                        break;
                    default:
                        if (value >= 0x80)
                            value = charTable[value - 128];
                        break;
                }
                if (value >= 57344 && value <= 63487)
                    value = 0;

                // entity states: 4096 name, 12288 '#', 16384 decimal, 20480 hex;
                // inside attribute values the value state (256, 512, 768) is added
                do {
                    switch (tagState.state) {
                        case 0: // text
                            tagState.markPos = tagState.position;
                            if (value > '<') {
                                if (value < 57344 || value > 63487) {
                                    appendChar((char) value, true);
                                }
                            } else if (value == '<') {
                                tagState.state = 1;
                                currentTag.start(tagState.markPos);
                            } else if (value == '&') {
                                tagState.state += 4096;
                                entityBuffer.setLength(0);
                                entityBuffer.append('&');
                            } else {
                                if (value < 32) {
                                    if (pendingText.keepControl)
                                        pendingText.append((char) value);
                                    if (tagState.preformatted || (stateStack.frames[stateStack.top].style & 0x4000000000L) != 0) {
                                        if (value == '\t') {
                                            value = 160;
                                        } else if (value == '\n' || value == '\r') {
                                            flushParagraph();
                                            if (last == '\n') {
                                                markEmptyLine();
                                            }
                                            break;
                                        } else {
                                            value = 32;
                                        }
                                    } else {
                                        if (value == '\t' || value == '\n' || value == '\r')
                                            value = 32;
                                        else
                                            break;
                                    }

                                    appendChar((char) value, true);
                                } else {
                                    appendChar((char) value, true);
                                }
                            }
                            break;
                        case 3: // only find end of tag
                            if (value == '>') {
                                tagState.state = 0;
                                if (tagState.resourceLevel > 0)
                                    tagState.state = 18;
                            } else if (value == '<' && tagState.resourceLevel > 0) {
                                tagState.state = 1;
                                currentTag.start(tagState.position);
                            }
                            break;
                        case 1: // find any data after '<'
                            if (CharClass.isLetter((char) value) && value < 128) {
                                tagState.state = 2;
                                currentTag.addTagChar((char) value);
                            } else if (value == '/') {
                                if (currentTag.closing) {
                                    tagState.state = 3;
                                }
                                currentTag.closing = true;
                                currentTag.resetTag();
                            } else if (value == '>') {
                                tagState.state = 0;
                                if (currentTag.tag == 0) {
                                    appendChar('<', false);
                                    continue;
                                }
                            } else if (value == '?') {
                                currentTag.instruction = true;
                            } else if (value == '!') {
                                tagState.state = 6;
                            } else if (CharClass.isSpace((char) value)) {
                                break;
                            } else {
                                tagState.state = 0;
                                appendChar('<', false);
                                if (currentTag.closing)
                                    appendChar('/', false);
                                continue;
                            }
                            break;
                        case 2: // tag name
                            if (value == '>') {
                                tagState.state = 0;
                                closeTag();
                                if (tagState.position >= endOffset) { // end of the range reached
                                    break parse;
                                }
                            } else if (CharClass.isSpace((char) value)) {
                                tagState.state = 4;
                            } else if (value == '&') {
                                tagState.state = 3;
                                if (tagState.resourceLevel > 0) {
                                    tagState.state = 18;
                                }
                            } else if (value == '<') {
                                tagState.state = 3;
                                if (tagState.resourceLevel > 0) {
                                    tagState.state = 1;
                                    currentTag.start(tagState.position);
                                }
                            } else if (value == '?') {
                                tagState.state = 5;
                            } else if (value == '/') {
                                tagState.state = 5;
                                if (currentTag.closing) {
                                    tagState.state = 3;
                                }
                                currentTag.selfClosing = true;
                            } else if (value == ':') {
                                IntHolder readPos = new IntHolder(offset + pos);
                                value = readNextChar(codePage, readPos);
                                if (CharClass.isLetter((char) value)) {
                                    currentTag.resetTag();
                                } else
                                    tagState.state = 3;  // namespace
                            } else if (CharClass.isLetterOrDigit((char) value) || value == '-' || value == '_') {
                                currentTag.addTagChar((char) value);
                            } else {
                                tagState.state = 3; // tag not parsed still
                            }
                            break;
                        case 5: // find only >
                            if (value == '>') {
                                tagState.state = 0;
                                closeTag();
                                if (tagState.position >= endOffset) { // end of the range reached
                                    break parse;
                                }
                            }
                            break;
                        case 4: // find attribute name
                            if (value == '>') {
                                tagState.state = 0;
                                closeTag();
                                if (tagState.position >= endOffset) { // end of the range reached
                                    break parse;
                                }
                            } else if (value == '/') {
                                tagState.state = 5;
                                if (currentTag.closing) {
                                    tagState.state = 3;
                                }
                                currentTag.selfClosing = true;
                            } else if (CharClass.isLetter((char) value)) {
                                currentTag.startAttribute();
                                currentTag.addAttrChar((char) value);
                                tagState.state = 16;
                            } else if (CharClass.isSpace((char) value) || value == '?') {
                            } else {
                                tagState.state = 3; // tag not parsed still
                            }
                            break;
                        case 6: // after "<!"
                            if (value == '<') {
                                tagState.state = 3;
                            } else if (value == '-') {
                                tagState.state = 7;
                            } else if (value == ' ' || value == '\t' || value == '\n') {
                                currentTag.addTagChar((char) value);
                                tagState.state = 4;
                            } else if (value == '[') {
                                appendChar((char) value, false);
                                tagState.state = 11;
                            } else if (value > 32) {
                                currentTag.addTagChar('!');
                                currentTag.addTagChar((char) value);
                                tagState.state = 2;
                            }
                            break;
                        case 7: // after "<!-"
                            if (value == '<') {
                                tagState.state = 5;
                            } else if (value == '-') {
                                tagState.state = 8;
                            } else if (CharClass.isSpace((char) value)) {
                                currentTag.addTagChar('!');
                                tagState.state = 4;
                            } else if (value > 32) {
                                currentTag.addTagChar('!');
                                currentTag.addTagChar('-');
                                currentTag.addTagChar((char) value);
                                tagState.state = 2;
                            }
                            break;
                        case 8: // inside comment
                            if (value == '-') {
                                tagState.state = 9;
                            }
                            break;
                        case 9: // one '-' inside comment
                            if (value == '-') {
                                tagState.state = 10;
                            } else {
                                tagState.state = 8;
                            }
                            break;
                        case 10: // "--" inside comment
                            if (value == '>') {
                                tagState.state = 0;
                            } else if (value != '-') {
                                tagState.state = 8;
                            }
                            break;
                        case 11: // after "<!["
                            if (value == '<') {
                                tagState.state = 5;
                            } else if (value == 'C') {
                                tagState.state = 12;
                            } else if (CharClass.isSpace((char) value)) {
                                currentTag.addTagChar('!');
                                tagState.state = 4;
                            } else if (value > 32) {
                                currentTag.addTagChar('!');
                                currentTag.addTagChar('-');
                                currentTag.addTagChar((char) value);
                                tagState.state = 2;
                            }
                            break;
                        case 12: // skip up to the next '['
                            if (value == '[') {
                                tagState.state = 13;
                            }
                            break;
                        case 13: // CDATA content
                            if (value == ']') {
                                tagState.state = 14;
                            } else if (tagState.collecting) {
                                pendingText.append((char) value);
                            }
                            break;
                        case 14: // one ']' inside CDATA
                            if (value == ']') {
                                tagState.state = 15;
                            } else {
                                if (tagState.collecting) {
                                    pendingText.append(']');
                                    pendingText.append((char) value);
                                }
                                tagState.state = 13;
                            }
                            break;
                        case 15: // "]]" inside CDATA
                            if (value == '>') {
                                tagState.state = 0;
                            } else if (value != ']' && !CharClass.isSpace((char) value)) {
                                tagState.state = 13;
                            }
                            break;
                        case 16: // attribute name
                            if (value == '=' || CharClass.isSpace((char) value)) {
                                tagState.state = 17;
                            } else if (value == '/') { // <a name=/>
                                tagState.state = 4;
                                if (currentTag.closing) {
                                    tagState.state = 3;
                                }
                                currentTag.selfClosing = true;
                            } else if (value == '>') { // <a name>
                                tagState.state = 0;
                                closeTag();
                                if (tagState.position >= endOffset) { // end of the range reached
                                    break parse;
                                }
                            } else if (value == '<' || value == '&') {
                                tagState.state = 3;
                            } else if (value == ':') {
                                IntHolder readPos = new IntHolder(offset + pos);
                                value = readNextChar(codePage, readPos);
                                if (CharClass.isLetter((char) value)) {
                                    currentTag.startAttribute();
                                } else
                                    tagState.state = 3;  // namespace
                            } else if (CharClass.isLetterOrDigit((char) value) || value == '-' || value == '_') {
                                currentTag.addAttrChar((char) value);
                            } else {
                                tagState.state = 3;
                            }
                            break;
                        case 17: // find equal/value before quote
                            if (value == '\'') {
                                tagState.state = 256;
                                currentTag.startValue(tagState.position + (codePage == 1200 || codePage == 1201 ? 2 : 1));
                            } else if (value == '\"') {
                                tagState.state = 512;
                                currentTag.startValue(tagState.position + (codePage == 1200 || codePage == 1201 ? 2 : 1));
                            } else if (value != '=' && !CharClass.isSpace((char) value)) {
                                if (CharClass.isLetterOrDigit((char) value)) {
                                    tagState.state = 768;
                                    currentTag.startValue(tagState.position);
                                    currentTag.addValueChar((char) value);
                                } else if (CharClass.isPunctuation((char) value)) {
                                    tagState.state = 768;
                                    currentTag.startValue(tagState.position);
                                    currentTag.addValueChar((char) value);
                                } else {
                                    tagState.state = 3; // tag not parsed still
                                }
                            }
                            break;
                        case 18:    // skip until '<'
                            if (value == '<') {
                                tagState.state = 1;
                                currentTag.start(tagState.position);
                                break;
                            }

                            switch (codePage) {
                                case 1200:
                                    while (pos < length && readBuffer[pos] != '<') pos += 2;
                                    break;
                                case 1201:
                                    while (pos < length && readBuffer[pos + 1] != '<') pos += 2;
                                    break;
                                default:
                                    while (pos < length && readBuffer[pos] != '<') pos++;
                                    break;
                            }
                            break;

                        case 19: // stops parsing after the current buffer
                            endOffset = offset;
                            last = value;
                            pos = length;
                            break;
                        case 256: // attribute value with '
                            if (value == '\'') {
                                tagState.state = 4;
                                if (isBlockTag(currentTag.attrHash)) {
                                    currentTag.endValue(tagState.position);
                                }
                            } else if (value == '&') {
                                tagState.state += 4096;
                                entityBuffer.setLength(0);
                                entityBuffer.append((char) value);
                            } else if (CharClass.isSpace((char) value)) {
                                currentTag.addValueChar(' ');
                            } else if (value >= 32) {
                                currentTag.addValueChar((char) value);
                            }
                            break;
                        case 512: // attribute value with "
                            if (value == '\"') {
                                tagState.state = 4;
                                if (isBlockTag(currentTag.attrHash)) {
                                    currentTag.endValue(tagState.position);
                                }
                            } else if (value == '&') {
                                tagState.state += 4096;
                                entityBuffer.setLength(0);
                                entityBuffer.append((char) value);
                            } else if (CharClass.isSpace((char) value)) {
                                currentTag.addValueChar(' ');
                            } else if (value >= 32) {
                                currentTag.addValueChar((char) value);
                            }
                            break;
                        case 768: // attribute value without " or '
                            if (value == '>') {
                                tagState.state = 0;
                                if (isBlockTag(currentTag.attrHash)) {
                                    currentTag.endValue(tagState.position);
                                }
                                closeTag();
                                if (tagState.position >= endOffset) { // end of the range reached
                                    break parse;
                                }
                            } else if (value == ';' || CharClass.isSpace((char) value)) {
                                tagState.state = 4;
                                if (isBlockTag(currentTag.attrHash)) {
                                    currentTag.endValue(tagState.position);
                                }
                            } else if (value == '&') {
                                tagState.state += 4096;
                                entityBuffer.setLength(0);
                                entityBuffer.append((char) value);
                            } else if (value >= 32) {
                                currentTag.addValueChar((char) value);
                            }
                            break;
                        case 4096:
                            if (value == '#') {
                                entityBuffer.append((char) value);
                                tagState.state += 4096;
                                tagState.state += 4096;
                            } else if (CharClass.isLetter((char) value) && value > 32 && value < 128) {
                                entityBuffer.append((char) value);
                                tagState.state += 4096;
                            } else {
                                tagState.state = 0;
                                appendChar('&', true);
                                continue;
                            }
                            break;
                        case 4352:
                        case 4608:
                        case 4864:
                            if (value == '#') {
                                entityBuffer.append((char) value);
                                tagState.state += 4096;
                                tagState.state += 4096;
                            } else if (CharClass.isEntityChar((char) value)) {
                                entityBuffer.append((char) value);
                                tagState.state += 4096;
                            } else {
                                tagState.state -= 4096;
                                currentTag.addValueChar('&');
                                continue;
                            }
                            break;
                        case 8192:
                            if (CharClass.isLetterOrDigit((char) value) && value > 32 && value < 128) {
                                entityBuffer.append((char) value);
                            } else {
                                tagState.state = 0;

                                char ent = lookupEntity(entityBuffer.substring(1));

                                if (ent != 0) {
                                    appendChar(ent, true);
                                    if (value != ';')
                                        continue;
                                } else {
                                    appendBuilder(entityBuffer, true);
                                    continue;
                                }
                            }
                            break;
                        case 8448:
                        case 8704:
                        case 8960:
                            if (CharClass.isEntityChar((char) value)) {
                                entityBuffer.append((char) value);
                            } else {
                                tagState.state -= 8192;

                                char ent = lookupEntity(entityBuffer.substring(1));

                                if (ent != 0) {
                                    currentTag.addValueChar(ent);
                                    if (value != ';')
                                        continue;
                                } else {
                                    currentTag.addValueText(entityBuffer);
                                    continue;
                                }
                            }
                            break;

                        case 12544:
                        case 12800:
                        case 13056:
                            if (value == 'x') {
                                tagState.state += 8192;
                                entityBuffer.append((char) value);
                            } else if (CharClass.isDigit((char) value)) {
                                entityBuffer.append((char) value);
                                tagState.state += 4096;
                            } else {
                                tagState.state -= 12288;
                                currentTag.addValueText(entityBuffer);
                                continue;
                            }
                            break;
                        case 12288:
                            if (value == 'x') {
                                tagState.state += 8192;
                                entityBuffer.append((char) value);
                            } else if (CharClass.isDigit((char) value)) {
                                entityBuffer.append((char) value);
                                tagState.state += 4096;
                            } else {
                                tagState.state = 0;
                                appendBuilder(entityBuffer, true);
                                continue;
                            }
                            break;
                        case 16640:
                        case 16896:
                        case 17152:
                            if (CharClass.isDigit((char) value)) {
                                entityBuffer.append((char) value);
                            } else {
                                tagState.state -= 16384;
                                final int p = parseNumericEntity(entityBuffer.substring(2), 10);
                                int code = 32;
                                if (p > 65536)
                                    code = 48;
                                else if (p >= 32)
                                    code = p;
                                currentTag.addValueChar((char) code);

                                if (value != ';')
                                    continue;
                            }
                            break;
                        case 16384:
                            if (CharClass.isDigit((char) value)) {
                                entityBuffer.append((char) value);
                            } else {
                                tagState.state = 0;
                                int p = parseNumericEntity(entityBuffer.substring(2), 10);
                                if (p > 1114111) {
                                    appendChar('x', true);
                                } else {
                                    if (p > 65536) {
                                        p -= 65536;
                                        appendChar((char) ((p >>> 10) + 55296), true);
                                        appendChar((char) ((p & 0x3ff) + 56320), true);
                                    } else if (p > 0) {
                                        appendChar((char) (p >= 32 ? p : 32), true);
                                    } else {
                                        appendString(entityBuffer.toString(), true);
                                    }
                                }

                                if (value != ';')
                                    continue;
                            }
                            break;
                        case 20736:
                        case 20992:
                        case 21248:
                            if (CharClass.isHexDigit((char) value)) {
                                entityBuffer.append((char) value);
                            } else {
                                tagState.state -= 20480;
                                final int p = parseNumericEntity(entityBuffer.substring(3), 16);
                                int code = 32;
                                if (p > 65536)
                                    code = 48;
                                else if (p >= 32)
                                    code = p;
                                currentTag.addValueChar((char) code);

                                if (value != ';')
                                    continue;
                            }
                            break;
                        case 20480:
                            if (CharClass.isHexDigit((char) value)) {
                                entityBuffer.append((char) value);
                            } else {
                                tagState.state = 0;
                                int p = parseNumericEntity(entityBuffer.substring(3), 16);
                                if (p > 1114111) {
                                    appendChar('x', true);
                                } else {
                                    if (p > 65536) {
                                        p -= 65536;
                                        appendChar((char) ((p >>> 10) + 55296), true);
                                        appendChar((char) ((p & 0x3ff) + 56320), true);
                                    } else if (p > 0) {
                                        appendChar((char) (p >= 32 ? p : 32), true);
                                    } else {
                                        appendString(entityBuffer.toString(), true);
                                    }
                                }

                                if (value != ';')
                                    continue;
                            }
                            break;
                        default:
                            continue;

                    } // switch
                    last = value;
                    break;
                } while (true);
            }
            offset += pos;
        }
        flushParagraph();
    }

    // handles a completed tag
    protected void closeTag() {
        boolean inFlush = false;
        boolean hasPending;
        long carriedFlags;

        if (tagState.resourceLevel > 0 && currentTag.tag != AlFormatTag.TAG_SCRIPT) {
            tagState.state = 18;
            return;
        }

        if ((currentTag.tag == AlFormatTag.TAG_BR ||
                currentTag.tag == AlFormatTag.TAG_HR ||
                currentTag.tag == AlFormatTag.TAG_IMG ||
                currentTag.tag == AlFormatTag.TAG_LINK)) {
            if (currentTag.closing)
                return;
            currentTag.selfClosing = true;
        }


        if (!currentTag.closing && !currentTag.instruction) {   // parse only for standard tags
            stateStack.pushFrame(currentTag.tag, currentTag.attrs);

            hasPending = hasPendingContent();

            styles.applyElement(currentTag.tag, currentTag.attrs, stateStack);

            StringBuilder sb = currentTag.getAttr(AlFormatTag.TAG_STYLE);
            if (sb != null)
                styles.applyStyleAttribute(sb, stateStack);


            switch (currentTag.tag) {
                case AlFormatTag.TAG_P:
                case AlFormatTag.TAG_DIV:
                case AlFormatTag.TAG_SPAN:
                case AlFormatTag.TAG_H1:
                case AlFormatTag.TAG_H2:
                case AlFormatTag.TAG_H3:
                case AlFormatTag.TAG_H4:
                case AlFormatTag.TAG_H5:
                case AlFormatTag.TAG_H6:
                    if ((formatOptions & 0x20L) != 0) {
                        sb = currentTag.getAttr(AlFormatTag.TAG_ALIGN);
                        if (sb != null && !styles.ignoreHtmlAlign) {
                            CssRule.applyAlign(sb, stateStack);
                        }
                    }
                    break;

                case AlFormatTag.TAG_FONT:
                    if ((formatOptions & 1L) != 0) {
                        sb = currentTag.getAttr(AlFormatTag.TAG_SIZE);
                        if (sb != null && (sb.length() == 1 || sb.length() == 2 && (sb.charAt(0) == '+' || sb.charAt(0) == '-'))) {
                            CssRule.applyFontSize(sb.toString(), stateStack);
                        }
                    }
                    break;
                case AlFormatTag.TAG_BIG:
                    if ((formatOptions & 1L) != 0) {
                        CssRule.applyFontSize("+1", stateStack);
                    }
                    break;
                case AlFormatTag.TAG_SMALL:
                    if ((formatOptions & 1L) != 0) {
                        CssRule.applyFontSize("-1", stateStack);
                    }
                    break;
            }
            inFlush = (stateStack.frames[stateStack.top].flagsA & 0x4000000000000000L) != 0;
        } else {
            hasPending = hasPendingContent();
        }

        if (!hasPending && !isSkipping() && ready) {

            if (xmlMode && currentTag.tag == AlFormatTag.TAG_XML || !xmlMode && currentTag.tag == AlFormatTag.TAG_META) {
                int value = readIntAttribute();
                if (value != -1) {
                    setCodePage(value);
                }
            }

        }

        if (currentTag.closing || currentTag.selfClosing) {

            inFlush = (stateStack.frames[stateStack.top].flagsA & 0x4000000000000000L) != 0;
            carriedFlags = stateStack.frames[stateStack.top].flagsA & 0x30000000000000L;
            stateStack.popFrame(currentTag.tag);
            stateStack.frames[stateStack.top].flagsA |= carriedFlags;

            if (!pendingLinkIndices.isEmpty()) {
                dropPendingLinks(stateStack.top);
            }

        }

        if (paragraphBuilder.length != 0) {
            appendChar(getStyleEndChar(), false);
            appendChar(getStyleStartChar(), false);
        }

        if (inFlush)
            flushParagraph();

        paragraphBuilder.textCase = (int) ((stateStack.frames[stateStack.top].flagsB & 0xc000000000000000L) >>> 62);
    }

    private static final HashMap<String, Character> ENTITIES = new HashMap<>(2048);

    static {
        ENTITIES.put("amp", '&');
        ENTITIES.put("apos", '\'');
        ENTITIES.put("gt", '>');
        ENTITIES.put("lt", '<');
        ENTITIES.put("quot", '"');
        ENTITIES.put("nbsp", (char) (160));
        ENTITIES.put("iexcl", (char) (161));
        ENTITIES.put("cent", (char) (162));
        ENTITIES.put("pound", (char) (163));
        ENTITIES.put("curren", (char) (164));
        ENTITIES.put("yen", (char) (165));
        ENTITIES.put("brvbar", (char) (166));
        ENTITIES.put("sect", (char) (167));
        ENTITIES.put("uml", (char) (168));
        ENTITIES.put("copy", (char) (169));
        ENTITIES.put("ordf", (char) (170));
        ENTITIES.put("laquo", (char) (171));
        ENTITIES.put("not", (char) (172));
        ENTITIES.put("shy", (char) (173));
        ENTITIES.put("reg", (char) (174));
        ENTITIES.put("macr", (char) (175));
        ENTITIES.put("deg", (char) (176));
        ENTITIES.put("plusmn", (char) (177));
        ENTITIES.put("sup2", (char) (178));
        ENTITIES.put("sup3", (char) (179));
        ENTITIES.put("acute", (char) (180));
        ENTITIES.put("micro", (char) (181));
        ENTITIES.put("para", (char) (182));
        ENTITIES.put("middot", (char) (183));
        ENTITIES.put("cedil", (char) (184));
        ENTITIES.put("sup1", (char) (185));
        ENTITIES.put("ordm", (char) (186));
        ENTITIES.put("raquo", (char) (187));
        ENTITIES.put("frac14", (char) (188));
        ENTITIES.put("frac12", (char) (189));
        ENTITIES.put("frac34", (char) (190));
        ENTITIES.put("iquest", (char) (191));
        ENTITIES.put("Agrave", (char) (192));
        ENTITIES.put("Aacute", (char) (193));
        ENTITIES.put("Acirc", (char) (194));
        ENTITIES.put("Atilde", (char) (195));
        ENTITIES.put("Auml", (char) (196));
        ENTITIES.put("Aring", (char) (197));
        ENTITIES.put("AElig", (char) (198));
        ENTITIES.put("Ccedil", (char) (199));
        ENTITIES.put("Egrave", (char) (200));
        ENTITIES.put("Eacute", (char) (201));
        ENTITIES.put("Ecirc", (char) (202));
        ENTITIES.put("Euml", (char) (203));
        ENTITIES.put("Igrave", (char) (204));
        ENTITIES.put("Iacute", (char) (205));
        ENTITIES.put("Icirc", (char) (206));
        ENTITIES.put("Iuml", (char) (207));
        ENTITIES.put("ETH", (char) (208));
        ENTITIES.put("Ntilde", (char) (209));
        ENTITIES.put("Ograve", (char) (210));
        ENTITIES.put("Oacute", (char) (211));
        ENTITIES.put("Ocirc", (char) (212));
        ENTITIES.put("Otilde", (char) (213));
        ENTITIES.put("Ouml", (char) (214));
        ENTITIES.put("times", (char) (215));
        ENTITIES.put("Oslash", (char) (216));
        ENTITIES.put("Ugrave", (char) (217));
        ENTITIES.put("Uacute", (char) (218));
        ENTITIES.put("Ucirc", (char) (219));
        ENTITIES.put("Uuml", (char) (220));
        ENTITIES.put("Yacute", (char) (221));
        ENTITIES.put("THORN", (char) (222));
        ENTITIES.put("agrave", (char) (224));
        ENTITIES.put("szlig", (char) (223));
        ENTITIES.put("aacute", (char) (225));
        ENTITIES.put("acirc", (char) (226));
        ENTITIES.put("atilde", (char) (227));
        ENTITIES.put("auml", (char) (228));
        ENTITIES.put("aring", (char) (229));
        ENTITIES.put("aelig", (char) (230));
        ENTITIES.put("ccedil", (char) (231));
        ENTITIES.put("egrave", (char) (232));
        ENTITIES.put("eacute", (char) (233));
        ENTITIES.put("ecirc", (char) (234));
        ENTITIES.put("euml", (char) (235));
        ENTITIES.put("igrave", (char) (236));
        ENTITIES.put("iacute", (char) (237));
        ENTITIES.put("icirc", (char) (238));
        ENTITIES.put("iuml", (char) (239));
        ENTITIES.put("eth", (char) (240));
        ENTITIES.put("ntilde", (char) (241));
        ENTITIES.put("ograve", (char) (242));
        ENTITIES.put("oacute", (char) (243));
        ENTITIES.put("ocirc", (char) (244));
        ENTITIES.put("otilde", (char) (245));
        ENTITIES.put("ouml", (char) (246));
        ENTITIES.put("divide", (char) (247));
        ENTITIES.put("oslash", (char) (248));
        ENTITIES.put("ugrave", (char) (249));
        ENTITIES.put("uacute", (char) (250));
        ENTITIES.put("ucirc", (char) (251));
        ENTITIES.put("uuml", (char) (252));
        ENTITIES.put("yacute", (char) (253));
        ENTITIES.put("thorn", (char) (254));
        ENTITIES.put("yuml", (char) (255));
        ENTITIES.put("OElig", (char) (338));
        ENTITIES.put("oelig", (char) (339));
        ENTITIES.put("Scaron", (char) (352));
        ENTITIES.put("scaron", (char) (353));
        ENTITIES.put("Yuml", (char) (376));
        ENTITIES.put("fnof", (char) (402));
        ENTITIES.put("circ", (char) (710));
        ENTITIES.put("tilde", (char) (732));
        ENTITIES.put("Alpha", (char) (913));
        ENTITIES.put("Beta", (char) (914));
        ENTITIES.put("Gamma", (char) (915));
        ENTITIES.put("Delta", (char) (916));
        ENTITIES.put("Epsilon", (char) (917));
        ENTITIES.put("Zeta", (char) (918));
        ENTITIES.put("Eta", (char) (919));
        ENTITIES.put("Theta", (char) (920));
        ENTITIES.put("Iota", (char) (921));
        ENTITIES.put("Kappa", (char) (922));
        ENTITIES.put("Lambda", (char) (923));
        ENTITIES.put("Mu", (char) (924));
        ENTITIES.put("Nu", (char) (925));
        ENTITIES.put("Xi", (char) (926));
        ENTITIES.put("Omicron", (char) (927));
        ENTITIES.put("Pi", (char) (928));
        ENTITIES.put("Rho", (char) (929));
        ENTITIES.put("Sigma", (char) (931));
        ENTITIES.put("Tau", (char) (932));
        ENTITIES.put("Upsilon", (char) (933));
        ENTITIES.put("Phi", (char) (934));
        ENTITIES.put("Chi", (char) (935));
        ENTITIES.put("Psi", (char) (936));
        ENTITIES.put("Omega", (char) (937));
        ENTITIES.put("alpha", (char) (945));
        ENTITIES.put("beta", (char) (946));
        ENTITIES.put("gamma", (char) (947));
        ENTITIES.put("delta", (char) (948));
        ENTITIES.put("epsilon", (char) (949));
        ENTITIES.put("zeta", (char) (950));
        ENTITIES.put("eta", (char) (951));
        ENTITIES.put("theta", (char) (952));
        ENTITIES.put("iota", (char) (953));
        ENTITIES.put("kappa", (char) (954));
        ENTITIES.put("lambda", (char) (955));
        ENTITIES.put("mu", (char) (956));
        ENTITIES.put("nu", (char) (957));
        ENTITIES.put("xi", (char) (958));
        ENTITIES.put("omicron", (char) (959));
        ENTITIES.put("pi", (char) (960));
        ENTITIES.put("rho", (char) (961));
        ENTITIES.put("sigmaf", (char) (962));
        ENTITIES.put("sigma", (char) (963));
        ENTITIES.put("tau", (char) (964));
        ENTITIES.put("upsilon", (char) (965));
        ENTITIES.put("phi", (char) (966));
        ENTITIES.put("chi", (char) (967));
        ENTITIES.put("psi", (char) (968));
        ENTITIES.put("omega", (char) (969));
        ENTITIES.put("thetasym", (char) (977));
        ENTITIES.put("upsih", (char) (978));
        ENTITIES.put("piv", (char) (982));
        ENTITIES.put("ensp", (char) (8194));
        ENTITIES.put("emsp", (char) (8195));
        ENTITIES.put("thinsp", (char) (8201));
        ENTITIES.put("zwnj", (char) (8204));
        ENTITIES.put("zwj", (char) (8205));
        ENTITIES.put("lrm", (char) (8206));
        ENTITIES.put("rlm", (char) (8207));
        ENTITIES.put("ndash", (char) (8211));
        ENTITIES.put("mdash", (char) (8212));
        ENTITIES.put("lsquo", (char) (8216));
        ENTITIES.put("rsquo", (char) (8217));
        ENTITIES.put("sbquo", (char) (8218));
        ENTITIES.put("ldquo", (char) (8220));
        ENTITIES.put("rdquo", (char) (8221));
        ENTITIES.put("bdquo", (char) (8222));
        ENTITIES.put("dagger", (char) (8224));
        ENTITIES.put("Dagger", (char) (8225));
        ENTITIES.put("bull", (char) (8226));
        ENTITIES.put("hellip", (char) (8230));
        ENTITIES.put("permil", (char) (8240));
        ENTITIES.put("prime", (char) (8242));
        ENTITIES.put("Prime", (char) (8243));
        ENTITIES.put("lsaquo", (char) (8249));
        ENTITIES.put("rsaquo", (char) (8250));
        ENTITIES.put("oline", (char) (8254));
        ENTITIES.put("frasl", (char) (8260));
        ENTITIES.put("euro", (char) (8364));
        ENTITIES.put("image", (char) (8465));
        ENTITIES.put("weierp", (char) (8472));
        ENTITIES.put("real", (char) (8476));
        ENTITIES.put("trade", (char) (8482));
        ENTITIES.put("alefsym", (char) (8501));
        ENTITIES.put("larr", (char) (8592));
        ENTITIES.put("uarr", (char) (8593));
        ENTITIES.put("rarr", (char) (8594));
        ENTITIES.put("darr", (char) (8595));
        ENTITIES.put("harr", (char) (8596));
        ENTITIES.put("crarr", (char) (8629));
        ENTITIES.put("lArr", (char) (8656));
        ENTITIES.put("uArr", (char) (8657));
        ENTITIES.put("rArr", (char) (8658));
        ENTITIES.put("dArr", (char) (8659));
        ENTITIES.put("hArr", (char) (8660));
        ENTITIES.put("forall", (char) (8704));
        ENTITIES.put("part", (char) (8706));
        ENTITIES.put("exist", (char) (8707));
        ENTITIES.put("empty", (char) (8709));
        ENTITIES.put("nabla", (char) (8711));
        ENTITIES.put("isin", (char) (8712));
        ENTITIES.put("notin", (char) (8713));
        ENTITIES.put("ni", (char) (8715));
        ENTITIES.put("prod", (char) (8719));
        ENTITIES.put("sum", (char) (8721));
        ENTITIES.put("minus", (char) (8722));
        ENTITIES.put("lowast", (char) (8727));
        ENTITIES.put("radic", (char) (8730));
        ENTITIES.put("prop", (char) (8733));
        ENTITIES.put("infin", (char) (8734));
        ENTITIES.put("ang", (char) (8736));
        ENTITIES.put("and", (char) (8743));
        ENTITIES.put("or", (char) (8744));
        ENTITIES.put("cap", (char) (8745));
        ENTITIES.put("cup", (char) (8746));
        ENTITIES.put("int", (char) (8747));
        ENTITIES.put("there4", (char) (8756));
        ENTITIES.put("sim", (char) (8764));
        ENTITIES.put("cong", (char) (8773));
        ENTITIES.put("asymp", (char) (8776));
        ENTITIES.put("ne", (char) (8800));
        ENTITIES.put("equiv", (char) (8801));
        ENTITIES.put("le", (char) (8804));
        ENTITIES.put("ge", (char) (8805));
        ENTITIES.put("sub", (char) (8834));
        ENTITIES.put("sup", (char) (8835));
        ENTITIES.put("nsub", (char) (8836));
        ENTITIES.put("sube", (char) (8838));
        ENTITIES.put("supe", (char) (8839));
        ENTITIES.put("oplus", (char) (8853));
        ENTITIES.put("otimes", (char) (8855));
        ENTITIES.put("perp", (char) (8869));
        ENTITIES.put("sdot", (char) (8901));
        ENTITIES.put("lceil", (char) (8968));
        ENTITIES.put("rceil", (char) (8969));
        ENTITIES.put("lfloor", (char) (8970));
        ENTITIES.put("rfloor", (char) (8971));
        ENTITIES.put("lang", (char) (9001));
        ENTITIES.put("rang", (char) (9002));
        ENTITIES.put("loz", (char) (9674));
        ENTITIES.put("spades", (char) (9824));
        ENTITIES.put("clubs", (char) (9827));
        ENTITIES.put("hearts", (char) (9829));
        ENTITIES.put("diams", (char) (9830));
    }


    protected boolean hasPendingContent() {
        return false;
    }

    protected boolean isSkipping() {
        return false;
    }

    protected boolean handleTag(boolean eof) {
        switch (currentTag.tag) {
            case AlFormatTag.TAG_TABLE_ROW:
            case AlFormatTag.TAG_TR:
                if (currentTable.depth == 1) {
                    if (currentTag.closing) {
                        currentTable.rows.add(currentRow);
                        flushParagraph();
                        clearStyleBits(16384L);

                        // row marker: \u000e<table start>:<row number>\u000f
                        StringBuilder sb = new StringBuilder();
                        sb.setLength(0);
                        appendBuilder(sb.append('\u000e').append(currentTable.startPos).append(':')
                                .append(currentTable.rowNumber).append('\u000f'), false);

                        setStyleBits(16384L);
                        currentRow = new TableRow();
                        currentRow.start = layout.totalLength;
                        currentTable.rowNumber++;
                        flushParagraph();
                    }
                }
                return true;

            case AlFormatTag.TAG_TBL:
            case AlFormatTag.TAG_TABLE:
                if (currentTable.depth == 0) {
                    flushParagraph();
                }
                if (currentTag.closing && currentTable.depth == 1) {
                    currentTable.endPos = tagState.position;
                    currentTable.finish();
                    currentTable.rowCount = currentTable.rows.size();
                    for (int i = 0; i < currentTable.rows.size(); i++) {
                        for (int j = 0; j < currentTable.rows.get(i).cells.size(); j++) {
                            for (int k = 1; k < currentTable.rows.get(i).cells.get(j).colSpan; k++) {
                                currentCell.init(0);
                                currentCell.end = currentCell.start = -1;
                                currentCell.rowSpan = 1;
                                currentCell.colSpan = 1;
                                currentTable.rows.get(i).cells.add(j + 1, currentCell);
                                currentCell = new TableCell();
                            }
                        }
                    }

                    for (int i = 0; i < currentTable.rows.size(); i++) {
                        for (int j = 0; j < currentTable.rows.get(i).cells.size(); j++) {
                            for (int k = 1; k < currentTable.rows.get(i).cells.get(j).rowSpan; k++) {
                                if (i + k >= currentTable.rows.size() ||
                                        (j >= currentTable.rows.get(i + k).cells.size() ||
                                                currentTable.rows.get(i + k).cells.get(j).start == -1) && j != currentTable.rows.get(i + k).cells.size()) {
                                    break;
                                }
                                for (int m = 0; m < currentTable.rows.get(i).cells.get(j).colSpan; m++) {
                                    currentCell.init(0);
                                    currentCell.end = currentCell.start = m == currentTable.rows.get(i).cells.get(j).colSpan - 1 ? -2 : -1;
                                    currentCell.rowSpan = 1;
                                    currentCell.colSpan = 1;
                                    if (j == currentTable.rows.get(i + k).cells.size()) {
                                        currentTable.rows.get(i + k).cells.add(currentCell);
                                    } else {
                                        currentTable.rows.get(i + k).cells.add(j, currentCell);
                                    }

                                    currentCell = new TableCell();
                                }
                            }
                        }
                    }

                    int size = 0;
                    for (int i = 0; i < currentTable.rows.size(); i++) {
                        if (size < currentTable.rows.get(i).cells.size()) {
                            size = currentTable.rows.get(i).cells.size();
                        }
                    }

                    for (int i = 0; i < currentTable.rows.size(); i++) {
                        int k = size - currentTable.rows.get(i).cells.size();
                        for (int j = 0; j < k; j++) {
                            currentCell.init(0);
                            currentCell.end = currentCell.start = -1;
                            currentTable.rows.get(i).cells.add(currentCell);
                            currentCell = new TableCell();
                        }
                    }

                    if (!currentTable.plain) {
                        int usedColumns = 0;
                        if (currentTable.rows.size() > 0) {
                            usedColumns = currentTable.rows.get(0).cells.size();
                            long widthSum, maxSum;
                            sortKeys.clear();

                            for (int i = 0; i < currentTable.rows.get(0).cells.size(); i++) {
                                widthSum = maxSum = 0;
                                for (int j = 0; j < currentTable.rows.size(); j++) {
                                    if (currentTable.rows.get(j).cells.get(i).start >= 0) {
                                        long cellWidth = currentTable.rows.get(j).cells.get(i).end - currentTable.rows.get(j).cells.get(i).start;
                                        if (currentTable.rows.get(j).cells.get(i).colSpan > 1)
                                            cellWidth = cellWidth / currentTable.rows.get(j).cells.get(i).colSpan;
                                        if (cellWidth > maxSum) {
                                            maxSum = cellWidth;
                                        }
                                        widthSum += cellWidth;
                                    }
                                }
                                if (maxSum == 0) {
                                    usedColumns--;
                                } else {
                                    if (maxSum < 11) {
                                        maxSum = 11;
                                    }
                                    widthSum = widthSum / currentTable.rows.size();
                                    if (currentTable.rows.size() > 1) {
                                        maxSum = (1 * maxSum + widthSum) / 2;
                                        if (maxSum < 1) {
                                            maxSum = 1;
                                        }
                                    }
                                }

                                for (int j = 0; j < currentTable.rows.size(); j++) {
                                    currentTable.rows.get(j).cells.get(i).width = maxSum;
                                }
                                // width in the high bits, column index in the low bits
                                sortKeys.add((maxSum << 32) | i);
                            }

                            if (currentTable.rows.get(0).cells.size() > 1)
                                Collections.sort(sortKeys);
                            currentTable.columnOrder = new int[sortKeys.size()];
                            for (int i = 0; i < sortKeys.size() - 0; i++) {
                                currentTable.columnOrder[i] = (int) (sortKeys.get(i) & 0xfffffffL);
                            }

                            if (usedColumns < 2)
                                currentTable.plain = true;
                        }
                    }

                    addTable(currentTable);
                    clearStyleBits(16384L);

                    if (currentTable.plain || eof) {

                        IntHolder lineNo = new IntHolder(0);
                        if (layout.flat) {
                            for (lineNo.value = currentTable.firstParagraph; lineNo.value < layout.getLineCount(); lineNo.value++) {
                                TextRun run = layout.getLineForPosition(lineNo);
                                int len = run.lineIndex;
                                if ((run.styleA & 16384L) == 0 && len > 0 && run.text[0] == 14 && run.text[len - 1] == 15) {
                                    for (int i = 0; i < len; i++) {
                                        run.text[i] = 0;
                                    }
                                }
                                run.styleA &= ~16384L;
                                run.mark = -1;
                            }
                        } else {
                            for (lineNo.value = currentTable.firstParagraph; lineNo.value < layout.sections.get(layout.currentSection).runs.size(); lineNo.value++) {
                                TextRun run = layout.sections.get(layout.currentSection).runs.get(lineNo.value);
                                int len = run.lineIndex;
                                if ((run.styleA & 16384L) == 0 && len > 0 && run.text[0] == 14 && run.text[len - 1] == 15) {
                                    for (int i = 0; i < len; i++) {
                                        run.text[i] = 0;
                                    }
                                }
                                run.styleA &= ~16384L;
                                run.mark = -1;
                            }
                        }
                    }

                    if (!currentTable.plain) {
                        tagState.saveNesting();
                        setFlagsF(1125899906842624L);

                        if (layout.flat) {
                            IntHolder lineNo = new IntHolder(currentTable.firstParagraph);
                            if ((layout.getLineForPosition(lineNo).styleFlags & 0x20000000000000L) != 0) {
                                setFlagsF(9007199254740992L);
                            }
                        }

                        StringBuilder sb = new StringBuilder();

                        if (eof) {
                            currentTable.plain = true;
                        }

                        sb.setLength(0);
                        appendBuilder(sb.append((char) 10), false);

                        if (currentTable.title.length() > 0) {
                            if (!"*".contentEquals(currentTable.title)) {
                                appendString(currentTable.title, false);
                            }
                        }

                        tagState.restoreNesting();
                    }

                    currentTable = new TableData();
                    currentTable.depth = 1;

                    flushParagraph();


                }

                if (currentTag.closing) {
                    currentTable.depth--;
                } else {
                    if (!currentTag.selfClosing) {
                        if (currentTable.depth == 0) {
                            StringBuilder titleAttr = currentTag.getAttr(AlFormatTag.TAG_TITLE);
                            if (titleAttr != null) {
                                currentTable.title = titleAttr.toString();
                            } else
                                currentTable.title = "*";
                            if (layout.flat)
                                currentTable.firstParagraph = layout.getLineCount();
                            else
                                currentTable.firstParagraph = layout.sections.get(layout.currentSection).runs.size();
                            currentTable.startLength = currentRow.start = layout.totalLength;
                            currentCell.init(layout.totalLength);
                            currentRow.cells.clear();
                            currentTable.rowNumber = 0;
                            currentTable.startPos = tagState.markPos;

                            setStyleBits(16384L);
                        }
                        currentTable.depth++;
                    }
                }
                return true;

            case AlFormatTag.TAG_TABLE_CELL:
            case AlFormatTag.TAG_TC:
            case AlFormatTag.TAG_TD:
            case AlFormatTag.TAG_TH:
                if (currentTable.depth == 1) {
                    if (currentTag.closing) {
                        clearFlagF(3377699720527872L);
                        flushParagraph();
                        currentCell.end = layout.totalLength;
                        currentRow.cells.add(currentCell);
                        currentCell = new TableCell();
                        currentCell.init(layout.totalLength);
                    } else {
                        StringBuilder b = currentTag.getAttr(AlFormatTag.TAG_COLSPAN);
                        if (b == null)
                            b = currentTag.getAttr(AlFormatTag.TAG_NUMBER_COLUMNS_SPANNED);
                        if (b != null) {
                            currentCell.colSpan = ColorUtils.parseIntBuilder(b, 10);
                            if (currentCell.colSpan < 1)
                                currentCell.colSpan = 1;
                            else if (currentCell.colSpan > 1000)
                                currentCell.colSpan = 1000;
                        }
                        b = currentTag.getAttr(AlFormatTag.TAG_ROWSPAN);
                        if (b == null)
                            b = currentTag.getAttr(AlFormatTag.TAG_NUMBER_ROWS_SPANNED);
                        if (b != null) {
                            currentCell.rowSpan = ColorUtils.parseIntBuilder(b, 10);
                            if (currentCell.rowSpan < 1)
                                currentCell.rowSpan = 1;
                            else if (currentCell.rowSpan > 65534)
                                currentCell.rowSpan = 65534;
                        }

                        if (!currentTag.selfClosing) {
                            if (currentTag.tag != AlFormatTag.TAG_TC) {
                                if ((formatOptions & 0x20L) != 0) {
                                    b = currentTag.getAttr(AlFormatTag.TAG_ALIGN);
                                    if (b != null) {
                                        clearFlagF(3377699720527872L);
                                        String str = b.toString().toLowerCase();
                                        clearFlagF(3377699720527872L);
                                        if (str.contentEquals("center")) {
                                            setFlagsF(3377699720527872L);
                                        } else if (str.contentEquals("left")) {
                                            setFlagsF(1125899906842624L);
                                        } else if (str.contentEquals("right")) {
                                            setFlagsF(2251799813685248L);
                                        }
                                    }
                                }

                            }
                        } else {
                            currentCell.end = layout.totalLength;
                            currentRow.cells.add(currentCell);
                            flushParagraph();
                            currentCell = new TableCell();
                            currentCell.init(layout.totalLength);
                        }
                    }
                }
                return true;
            case AlFormatTag.TAG_GRIDSPAN:
                if (!currentTag.closing && currentTag.selfClosing) {
                    StringBuilder sb = currentTag.getAttr(AlFormatTag.TAG_VAL);
                    if (sb != null) {
                        currentCell.colSpan = ColorUtils.parseIntBuilder(sb, 10);
                        if (currentCell.colSpan < 1)
                            currentCell.colSpan = 1;
                        else if (currentCell.colSpan > 1000)
                            currentCell.colSpan = 1000;
                    }
                }
                return true;
        }


        return false;
    }

    boolean isBlockTag(int tag) {
        switch (tag) {
            case AlFormatTag.TAG_ID:
            case AlFormatTag.TAG_SRC:
            case AlFormatTag.TAG_HREF:
            case AlFormatTag.TAG_NAME:
            case AlFormatTag.TAG_SIZE:
            case AlFormatTag.TAG_TYPE:
            case AlFormatTag.TAG_ALIGN:
            case AlFormatTag.TAG_CLASS:
            case AlFormatTag.TAG_IDREF:
            case AlFormatTag.TAG_START:
            case AlFormatTag.TAG_STYLE:
            case AlFormatTag.TAG_WIDTH:
            case AlFormatTag.TAG_CHARSET:
            case AlFormatTag.TAG_COLSPAN:
            case AlFormatTag.TAG_CONTENT:
            case AlFormatTag.TAG_ROWSPAN:
            case AlFormatTag.TAG_ENCODING:
                return true;
        }
        return false;
    }

}
