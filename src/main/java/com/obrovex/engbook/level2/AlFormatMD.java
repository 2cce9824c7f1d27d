package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.unicode.AlUnicode;
import com.obrovex.engbook.util.AlOneStyleStack;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class AlFormatMD extends AlFormat {
    private StringBuilder lineBuffer = new StringBuilder();
    private AlOneStyleStack baseStyle;

    private int parseImage(int iPos) {
        int ref1 = iPos + 1;
        int ref2 = lineBuffer.indexOf("[", ref1);
        // an image must start with "![", anything else is plain text
        if (ref2 != ref1) {
            doTextChar(lineBuffer.charAt(iPos), false);
            return ref1;
        }

        int end = lineBuffer.indexOf("](", ref2);
        if (end == -1) {
            doTextChar(lineBuffer.charAt(iPos), false);
            return ref1;
        }

        int urlp = end + 2;
        int urle = lineBuffer.indexOf(")", urlp);
        int another = lineBuffer.indexOf("[", ref2 + 1);

        if (urle == -1 || (another != -1 && another < urle)) {
            doTextChar(lineBuffer.charAt(iPos), false);
            return ref1;
        }

        boolean service = iPos + 2 == end;
        String text = service ? "<image>" : lineBuffer.substring(iPos + 2, end);

        String url = lineBuffer.substring(urlp, urle);

        if (url.length() > 0 && url.startsWith("http")) {
            setTextStyle(4L);
            addSpecialChar('\u0001', false);
            addString(url, false);
            addSpecialChar('\u0004', false);
            addString(text, false);
            clearTextStyle(4L);
        } else {
            addSpecialChar('\u0002', false);
            addString(url, false);
            addSpecialChar('\u0003', false);
        }

        return urle + 1;
    }

    private int parseLink(int iPos) {
        int ref1 = iPos + 1;

        int end = lineBuffer.indexOf("](", ref1);

        if (end == -1) {
            doTextChar(lineBuffer.charAt(iPos), false);
            return ref1;
        }

        int urlp = end + 2;
        int urle = lineBuffer.indexOf(")", urlp);
        int another = lineBuffer.indexOf("[", ref1);

        if (urle == -1 || (another != -1 && another < urle)) {
            doTextChar(lineBuffer.charAt(iPos), false);
            return ref1;
        }

        boolean service = ref1 == end;
        String text = service ? "<link>" : lineBuffer.substring(ref1, end);

        String url = lineBuffer.substring(urlp, urle);

        if (url.length() > 0) {
            setTextStyle(4L);
            addSpecialChar('\u0001', false);
            addString(url, false);
            addSpecialChar('\u0004', false);
            addString(text, false);
            clearTextStyle(4L);
        } else if (!service) {
            addString(text, false);
        }

        return urle + 1;
    }

    private void flushParagraph() {
        newParagraph();

        if (lineBuffer.length() > 0) {
            String tmpParagraph = lineBuffer.toString();

            if (lineBuffer.length() > 7 && (tmpParagraph.startsWith("```") || tmpParagraph.startsWith("~~~")) && (!tmpParagraph.endsWith("```") || tmpParagraph.endsWith("~~~"))) {
                // preformated list
            }

            boolean repeat = false;
            int  headerDeep = 0;
            while (headerDeep < lineBuffer.length() && lineBuffer.charAt(headerDeep) == '#') {
                repeat = true;
                headerDeep++;
            }

            if (repeat) {
                newEmptyTextParagraph();
                setTextStyle(1L);
            }


            int kk = headerDeep;
            while (kk < lineBuffer.length()) {

                char ch = lineBuffer.charAt(kk);

                switch (ch) {
                    case '[':
                        kk = parseLink(kk);
                        continue;

                    case '!':
                        kk = parseImage(kk);
                        continue;

                    case '\\':
                        if (kk + 1 >= lineBuffer.length()) {
                            doTextChar(ch, false);
                            break;
                        }

                        ch = lineBuffer.charAt(kk + 1);
                        switch (ch) {
                            case '.':
                            case '[':
                            case ']':
                            case '|':
                            case '_':
                            case '!':
                            case '-':
                            case '<':
                            case '`':
                            case '{':
                            case '}':
                            case '(':
                            case ')':
                            case '+':
                            case '*':
                            case '>':
                            case '#':
                            case '\\':
                                doTextChar(ch, false);
                                kk++;
                                break;
                            default:
                                doTextChar(lineBuffer.charAt(kk), false);
                        }
                        break;
                    default:
                        doTextChar(ch, false);
                }
                kk++;
            }

            if (repeat) {
                clearTextStyle(1L);
            }

            state.start_position_par = state.start_position;
            lineBuffer.setLength(0);
        }
    }

    @Override
    protected void doTextChar(char a, boolean addS) {
        if (par.length > 0) {
            if (a == '\u00ad')
                softHyphenCount++;

            mainPartition.size++;

            par.add(a);

            par.positionE = state.start_position;
            par.haveLetter = par.haveLetter || a != '\u00a0' && a != ' ';

            if (par.length > 16 * 1024 && !AlUnicode.isLetterOrDigit(a)  && !state.insertFromTag && state.state_parser == 0) {
                newParagraph();
            }
        } else {
            if (a != ' ') {
                par.positionE = par.positionS = state.start_position_par;
                par.paragraph = baseStyle.paragraph;
                par.prop1 = baseStyle.prop1;
                par.prop2 = baseStyle.prop2;
                par.prop3 = baseStyle.prop3;

                par.sizeStart = mainPartition.size;
                par.haveLetter = a != '\u00a0';

                mainPartition.size++;

                par.add(a);
            }
        }
    }

    @Override
    public void initState(AlBookOptions bo, AlFiles af, AlPreferenceOptions po) {
        bo.formatOptionsShift = 0;

        super.initState(bo, af, po);

        ident = "MD";

        supportSource = true;
        supportEdit = true;
        supportChangeCP = false;
        supportMarkup = true;

        setCP(65001);

        state.state_parser = 0;

        baseStyle = styleStack.buffer[0];

        parser(0, (int) aFiles.getSize());

        newParagraph();
    }

    @Override
    public void loadPartition(int partition) {
        state.state_parser = 0;
        parser(mainPartition.part.get(partition).start_pos, mainPartition.part.get(partition).start_pos + mainPartition.part.get(partition).length);
    }

    @Override
    protected void parser(int start, int stop) {
        char a;
        char prevA = 0;

        lineBuffer.setLength(0);

        for (int jj = start; jj < stop; ) {
            int ri;

            if (jj + 16384 > stop) {
                ri = aFiles.getByteBuffer(jj, parserBuffer, (stop - jj + 4));

                if (ri > stop - jj)
                    ri = stop - jj;
            } else
                ri = aFiles.getByteBuffer(jj, parserBuffer, 16384 + 4) - 4;

            int k;
            for (k = 0; k < ri; ) {
                state.start_position = jj + k;

                a = (char) (parserBuffer[k++] & 0xff);

                if ((a & 0x80) != 0) {
                    if ((a & 0x20) == 0) { // two-byte character
                        a = (char) ((((a & 0x1f) << 6) + (parserBuffer[k++] & 0x3f)));
                    } else if ((a & 0x10) == 0) { // three-byte character
                        a = (char) ((((a & 0xf) << 12) + ((parserBuffer[k++] & 0x3f) << 6) + (parserBuffer[k++] & 0x3f)));
                    } else if ((a & 0x08) == 0) { // four-byte character

                        int sc = ((((a & 0x7) << 18) + ((parserBuffer[k++] & 0x3f) << 12) + ((parserBuffer[k++] & 0x3f) << 6) + (parserBuffer[k++] & 0x3f)) - 0x10000); // surrogate character

                        lineBuffer.append((char) (0xd800 + (sc >>> 10)));
                        a = (char) (0xdc00 + (sc & 0x3ff));
                    } else {
                        if ((a & 0x04) == 0)
                            k += 4;
                        else if ((a & 0x02) == 0)
                            k += 5;

                        a = '?';
                    }
                }


                if (a >= '\ue000' && a <= '\uf7ff')
                    continue;

                switch (a) {
                    case '\n':
                        if (prevA == '\n') {
                            if (lineBuffer.length() > 0)
                                lineBuffer.deleteCharAt(lineBuffer.length() - 1);
                            flushParagraph();
                        } else
                            lineBuffer.append('\n');
                        break;
                    case '\t':
                        lineBuffer.append(' ').append(' ').append(' ').append(' ');
                        break;
                    default:
                        if (a >= ' ')
                            lineBuffer.append(a);
                }

                if (a != '\r')
                    prevA = a;
            }

            jj += k;
        }

        flushParagraph();
    }

    public static boolean isMD(final AlFiles aFiles, final String ext) {
        return ext != null && ext.contentEquals(".md");
    }
}
