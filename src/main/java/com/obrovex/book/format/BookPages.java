package com.obrovex.book.format;

import com.obrovex.text.CharClass;
import com.obrovex.engbook.forpublic.IntHolder;
import java.util.ArrayList;
import java.util.HashMap;

public class BookPages {


    private final boolean enabled = false;
    private final boolean debug = false;

    private BookTextBase file;
    public final ArrayList<TextRun> lines	= new ArrayList<>(512);
    public ArrayList<Section> sections		= null;
    private HashMap<String, Integer> sectionIndex = new HashMap<>();
    public int totalLength					= 0;
    public int pageCount					= 0;
    public int currentSection				= 0;
    public boolean flat						= true;
    public int cachedSection				= -1;
    public int cachedBase					= -1;

    // Pads or trims the last run of the current section so that it ends exactly at the section end.
    private void alignLastLine() {
        int len = sections.get(currentSection).runs.size();
        int endPos = sections.get(currentSection).endPos;

        if (len != 0) {
            TextRun run = sections.get(currentSection).runs.get(len - 1);
            int start = run.endIndex - sections.get(currentSection).startPos;
            int length = run.lineIndex;
            int diff = endPos - (start + length);

            if (diff == 0) {
                run.offset = 0;
            } else if (diff > 0) {
                char[] tmp = new char[length + diff];
                System.arraycopy(run.text, 0, tmp, 0, length);
                run.text = tmp;
                for (int i = 0; i < diff; i++) {
                    run.text[run.lineIndex + i] = ' ';
                }
                run.lineIndex += diff;
                run.offset += diff;
            } else {
                int offset = Math.abs(diff);
                if (run.lineIndex > offset) {
                    run.lineIndex -= offset;
                } else {
                    run.lineIndex = 1;
                }
                run.offset = 0;
            }
        }
    }


    private int findLineIndex(int from, int to, int offset) {
        int diff = from + to;
        int index = diff >> 1;

        TextRun tl = lines.get(index);

        if (tl.endIndex > offset)
            return findLineIndex(from, index, offset);

        if (tl.endIndex + tl.lineIndex <= offset)
            return findLineIndex(index, to, offset);

        return index;
    }

    private TextRun findLineAt(int from, int to, int offset) {
        int diff = from + to;
        int index = diff >> 1;

        TextRun tl = lines.get(index);
        if (tl.column >= offset) { // go to left
            if (index == 0) return tl;
            if (lines.get(index - 1).column < offset) {
                if (lines.get(index - 1).startIndex > offset) {
                    return lines.get(index - 1);
                } else {
                    return tl;
                }
            }

            if (index == to)
                return tl;
            return this.findLineAt(from, index, offset);
        } else { // go to right
            if (index == from) return tl;
            return this.findLineAt(index, to, offset);
        }
    }

    private int findLineOffset(int from, int to, int offset) {
        int diff = from + to;
        int index = diff >> 1;

        TextRun tl = lines.get(index);
        if (tl.column >= offset) { // go to left
            if (index == 0) return tl.endIndex;
            if (lines.get(index - 1).column < offset) {
                if (lines.get(index - 1).startIndex > offset) {
                    return lines.get(index - 1).endIndex;
                } else {
                    return tl.endIndex;
                }
            }

            if (index == to)
                return tl.endIndex;
            return this.findLineOffset(from, index, offset);
        } else { // go to right
            if (index == from) return tl.endIndex;
            return this.findLineOffset(index, to, offset);
        }
    }


    BookPages() {
    }

    void addRootSection() {
        if (!flat) {
            addSection("#0", 0, totalLength, 0, 0, true);
        }
    }

    void addRootSectionAt(int offset) {
        if (!flat) {
            addSection("#0", 0, totalLength, 0, offset, true);
        }
    }

    public void addSection(String name, int offset, int size, int parent, int depth, boolean flat) {
        Section s = new Section();
        s.title = name;
        s.endPos = size;
        s.parentIndex = parent;
        s.depth = depth;
        s.startPos = offset;
        s.closed = flat;

        if (!flat) {
            totalLength += size;
        } else {
            pageCount = lines.size();
            s.index = 0;
        }

        sections.add(s);
        sectionIndex.put(name, sections.size() - 1);
    }

    public void addLine(TextRun tl) {
        tl.count = currentSection;

        if (flat) {
            lines.add(tl);
        } else {
            sections.get(currentSection).runs.add(tl);
        }
    }

    public boolean loadUpTo(int offset) {
        if (flat) {
            return false;
        }

        boolean rc = false;
        int controlOffset = offset - 16384;
        if (controlOffset < 0) controlOffset = 0;
        int curSection = findSectionAt(controlOffset & ~0x3fff);

        final int sectionsMax = sections.size();
        int controlPosition = sections.get(curSection).startPos;
        do {
            if (!sections.get(curSection).closed) {
                rc = true;
                loadSection(curSection, true);
            }

            controlPosition += sections.get(curSection).endPos;
            if (controlPosition > offset)
                break;

            curSection++;
        } while (curSection < sectionsMax);

        return rc;
    }

    public void clear() {
        lines.clear();
        if (sections != null)
            sections.clear();
        if (sectionIndex != null)
            sectionIndex.clear();
    }

    public int adjustOffset(int offset) {
        if (flat) return offset;

        if (sections.size() < 2) return offset;
        if (offset < sections.get(1).startPos) return offset;

        int add = 0;

        for (int index = 1; index < sections.size(); index++) {
            if (!sections.get(index).closed) loadSection(index, true);

            for (int jndex = 0; jndex < sections.get(index).runs.size(); jndex++) {
                final TextRun tl = sections.get(index).runs.get(jndex);

                if (offset + add >= tl.endIndex && offset + add < tl.endIndex + tl.lineIndex - tl.offset)
                    return offset + add;
                add += tl.offset;
            }
        }
        return offset + add;
    }

    int findLineInSection(int sect, int from, int to, int offset) {
        int diff = from + to;
        int index = diff >> 1;

        TextRun tl = sections.get(sect).runs.get(index);

        if (tl.endIndex > offset)
            return findLineInSection(sect, from, index, offset);

        if (tl.endIndex + tl.lineIndex <= offset)
            return findLineInSection(sect, index, to, offset);

        return index;
    }

    public int getPageIndex(int offset) {
        if (flat) {
            if (offset >= totalLength) offset = totalLength - 1;
            if (offset < 0) offset = 0;

            return findLineIndex(0, lines.size(), offset);
        }

        if (offset < sections.get(0).endPos) {
            for (int i = 0; i < lines.size(); i++) {
                if ((offset >= lines.get(i).endIndex) && (offset < lines.get(i).endIndex + lines.get(i).lineIndex))
                    return i;
            }


            return 0;
        }

        final int sectionsMax = sections.size();
        int curSection = findSectionIndex(0, sectionsMax, offset);
        while (curSection < sectionsMax) {
            if (offset >= sections.get(curSection).startPos && offset < sections.get(curSection).startPos + sections.get(curSection).endPos) {
                if (!sections.get(curSection).closed) {
                    loadSection(curSection, true);
                }

                int size = sections.get(curSection).runs.size();
                int line = findLineInSection(curSection, 0, size, offset);
                while (line < size) {
                    if (offset >= sections.get(curSection).runs.get(line).endIndex && offset < sections.get(curSection).runs.get(line).endIndex + sections.get(curSection).runs.get(line).lineIndex)
                        return sections.get(curSection).index + line;
                    line++;
                }

                return 0;
            }
            curSection++;
        }

        return (0);
    }

    public TextRun getLine(int offset) {
        return findLineAt(0, getLineCount(), offset);
    }

    public int getLineOffset(int offset) {
        return findLineOffset(0, getLineCount(), offset);
    }

    int toLocalOffset(int offset) {
        offset -= sections.get(currentSection).parentIndex;
        offset -= totalLength - sections.get(currentSection).startPos;

        return offset;
    }

    public TextRun getLineForPosition(IntHolder offset) {
        if (flat || offset.value < lines.size()) return lines.get(offset.value);

        final int position = offset.value;
        final int section = cachedSection;
        if (section != -1) {
            final int base = cachedBase;
            if ((position >= base) && (position < base + sections.get(section).runs.size())) {
                final int runIndex = position - base;

                if (runIndex == 0) {
                    if (!sections.get(section - 1).closed) {
                        loadSection(section - 1, true);
                        offset.value += sections.get(section - 1).runs.size();
                    }
                }

                if (position == base + sections.get(section).runs.size() - 1) {
                    if (section + 1 != sections.size() && !sections.get(section + 1).closed) {
                        loadSection(section + 1, true);
                    }
                }

                return sections.get(section).runs.get(runIndex);
            }
        }

        int sum = lines.size();
        for (int index = 1; index < sections.size(); index++) {
            if (sections.get(index).closed) {
                if (position >= sum && position < sum + sections.get(index).runs.size()) {
                    cachedBase = sum;
                    cachedSection = index;
                    int runIndex = position - sum;

                    if (runIndex == 0) {
                        if (!sections.get(index - 1).closed) {
                            loadSection(index - 1, true);
                            offset.value += sections.get(index - 1).runs.size();
                        }
                    }

                    if (position == sum + sections.get(index).runs.size() - 1) {
                        if (index + 1 != sections.size() && !sections.get(index + 1).closed) {
                            loadSection(index + 1, true);
                        }
                    }
                    return sections.get(index).runs.get(runIndex);
                }
                sum += sections.get(index).runs.size();
            }
        }

        return lines.get(0);
    }

    public int getLineCount() {
        if (flat) return lines.size();

        return pageCount;
    }

    int findSectionByName(String name) {
        Integer find = sectionIndex.get(name);
        if (find != null)
            return find.intValue();

        //try slow method
        for (int i = 0; i < sections.size(); i++) {
            if (name.contentEquals(sections.get(i).title)) {
                return i;
            }
        }
        return -2;
    }

    int findSectionIndex(int from, int to, int offset) {
        int diff = from + to;
        int index = diff >> 1;

        Section s = sections.get(index);
        if (s.startPos > offset)
            return findSectionIndex(from, index, offset);

        if (s.startPos + s.endPos <= offset)
            return index == from ? index : findSectionIndex(index, to, offset);

        return index;
    }

    int findSectionAt(int offset) {
        for (int i = 0; i < sections.size(); i++) {
            Section s = sections.get(i);

            if (offset >= s.startPos && offset < s.startPos + s.endPos)
                return i;
        }

        return -3;
    }

    public int findLineEnd(int offset) {
        boolean text = false;
        int rc = -1;
        int limit = offset + 4096;
        if (limit >= file.file.getSize())
            limit = (int) file.file.getSize();


        for (int i = offset; i < limit; i++) {
            char c = (char) file.file.getByte(i);

            if ((c == '\n') && text) {
                rc = i - 1;
                break;
            }

            if (c > 32) {
                text = true;
            }
        }

        if (rc == -1) {
            for (int i = limit; i < file.file.getSize(); i++) {
                char c = (char) file.file.getByte(i);

                if ((c == ' ') && text) {
                    rc = i - 1;
                    break;
                }

                if (c > 32) {
                    text = true;
                }
            }
        }

        if (rc == -1)
            rc = (int) file.file.getSize();

        return rc;
    }

    public void setSource(BookTextBase p) {
        file = p;
    }

    public int findBreakBefore(int absolutePosition) {
        int tmpStart;

        if (flat) {
            int curLines = lines.size() - 1;
            if (lines.get(curLines).endIndex < absolutePosition) {
                boolean first = false;
                tmpStart = lines.get(curLines).lineIndex - 1;
                while (tmpStart > 0) {
                    final char c = lines.get(curLines).text[tmpStart];

                    if (c != 0) {
                        // control markers always break
                        if (c == '\u0001'
                                || c == '\u0002'
                                || c == '\n'
                                || c == '\u000e') {
                            return Math.min(lines.get(curLines).endIndex + tmpStart, absolutePosition);
                        } else if (c == ' ') {
                            if (first)
                                return Math.min(lines.get(curLines).endIndex + tmpStart, absolutePosition);
                        } else {
                            if (CharClass.isWordBreak(c) && !CharClass.isNoBreak(c))
                                return Math.min(lines.get(curLines).endIndex + tmpStart, absolutePosition);

                            first = true;
                        }
                    }

                    tmpStart--;
                }

                absolutePosition = lines.get(curLines).endIndex;
            }
        } else if (sections.size() == 0) {
            absolutePosition = lines.get(lines.size() - 1).endIndex;
        } else {
            int tmpSection = sections.size() - 1;
            if (sections.get(tmpSection).startPos < absolutePosition) {
                loadSection(tmpSection, true);

                if (sections.get(tmpSection).runs.size() == 0) {
                    return (sections.get(tmpSection).startPos);
                }

                int lastRun = sections.get(tmpSection).runs.size() - 1;
                if (sections.get(tmpSection).runs.get(lastRun).endIndex < absolutePosition) {
                    boolean first = false;
                    tmpStart = sections.get(tmpSection).runs.get(lastRun).lineIndex - sections.get(tmpSection).runs.get(lastRun).offset - 1;
                    while (tmpStart > 0) {
                        final char c = sections.get(tmpSection).runs.get(lastRun).text[tmpStart];
                        if (c != 0) {
                            // control markers always break
                            if (c == '\u0001'
                                    || c == '\u0002'
                                    || c == '\n'
                                    || c == '\u000e') {
                                return Math.min(sections.get(tmpSection).runs.get(lastRun).endIndex + tmpStart, absolutePosition);
                            } else if (c == ' ') {
                                if (first)
                                    return Math.min(sections.get(tmpSection).runs.get(lastRun).endIndex + tmpStart, absolutePosition);
                            } else {
                                if (CharClass.isWordBreak(c) && !CharClass.isNoBreak(c))
                                    return Math.min(sections.get(tmpSection).runs.get(lastRun).endIndex + tmpStart, absolutePosition);

                                first = true;
                            }
                        }

                        tmpStart--;
                    }

                    absolutePosition = sections.get(tmpSection).runs.get(lastRun).endIndex;
                }
            }
        }

        return absolutePosition;
    }

    void loadAll() {
        if (flat) return;

        final int sectionCount = sections.size();
        for (int i = 1; i < sectionCount; i++) {
            if (!sections.get(i).closed)
                loadSection(i, true);
        }
    }

    void loadSection(int section, boolean last) {
        if (section <= 0 || section >= sections.size()) return;

        boolean wasLoaded = sections.get(section).closed;
        if (!wasLoaded) {
            cachedSection = -1;
            currentSection = section;
            int previous = totalLength;
            totalLength = sections.get(currentSection).startPos;
            file.onPageChanged(currentSection);
            alignLastLine();
            pageCount += sections.get(currentSection).runs.size();
            totalLength = previous;
            sections.get(section).closed = true;
            sections.get(section).index = 0;

            // first line index follows the nearest loaded section before this one
            for (int i = section - 1; i >= 0; i--) {
                if (sections.get(i).closed) {
                    if (i == 0)
                        sections.get(section).index = lines.size();
                    else
                        sections.get(section).index = sections.get(i).index + sections.get(i).runs.size();
                    break;
                }
            }

            if (last) {
                for (int i = section + 1; i < sections.size(); i++) {
                    if (sections.get(i).closed)
                        sections.get(i).index += sections.get(section).runs.size();
                }
            }
        }
    }

    public void stripHeaderMarker() {
        if (flat) {
            if (totalLength > 0 && lines.size() >= 2 && lines.get(0).lineIndex == 3 && lines.get(0).text[1] == '*') {
                lines.get(1).endIndex = 0;

                char[] tmp = new char[lines.get(1).lineIndex + 3];
                System.arraycopy(lines.get(1).text, 0, tmp, 0, lines.get(1).lineIndex);
                lines.get(1).text = tmp;

                lines.get(1).text[lines.get(1).lineIndex++] = 0;
                lines.get(1).text[lines.get(1).lineIndex++] = 0;
                lines.get(1).text[lines.get(1).lineIndex++] = 0;

                lines.remove(0);
            }
        } else {
            if (totalLength > 0 && lines.size() >= 1 && lines.get(0).lineIndex == 3 && lines.get(0).text[1] == '*') {
                lines.get(0).text[0] = 0;
                lines.get(0).text[1] = 0;
                lines.get(0).text[2] = 0;
            }
        }
    }


    boolean loadSectionByName(String name) {
        if (flat) return false;

        // 1. find section
        final int sectionIndex = findSectionByName(name);
        if (sectionIndex < 0) return false;

        // 2. load sections from the start of its 16K-aligned block up to the section itself
        int offset = sections.get(sectionIndex).startPos;
        int controlOffset = (offset) & ~0x3fff;
        int curSection = findSectionAt(controlOffset);

        final int sectionsMax = sections.size();
        int controlPosition = sections.get(curSection).startPos;

        boolean rc = false;
        do {
            if (!sections.get(curSection).closed) {
                rc = true;
                loadSection(curSection, true);
            }

            controlPosition += sections.get(curSection).endPos;
            if (controlPosition > offset)
                break;

            curSection++;
        } while (curSection < sectionsMax);

        return rc;
    }
}
