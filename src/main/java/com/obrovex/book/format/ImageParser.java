/*
 * Recognizes a single picture file from its extension and leading bytes, and presents it as a
 * one-paragraph book. isImage is checked first. initFromFormat then zeroes the format options and
 * runs the base setup. It marks the content as non-text and ready, and writes one paragraph
 * holding the file name between markers 2 and 3, with a matching entry added to images.
 */
package com.obrovex.book.format;

import com.obrovex.engbook.forpublic.ChapterEntry;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class ImageParser extends BookTextBase {

    public static boolean isImage(AlFiles file, String fileName) {
        // Needs 32 readable bytes; a shorter file is rejected before any signature is compared.
        byte[] checkBuf = new byte[32];

        int len = file.getByteBuffer(0, checkBuf, 32);

        if (len != 32) return false;

        // fileName is compared whole against strings such as ".jpg", so it is the bare extension.
        // A null name lets any of the five signature groups match, while a given extension admits
        // only its own group.
        return (((fileName == null) || ".jpg".contentEquals(fileName) || ".jpeg".contentEquals(fileName))
                && ((checkBuf[0] & 0xff) == 0xff) && ((checkBuf[1] & 0xff) >= 0xc0) && ((checkBuf[2] & 0xff) == 0xff)) ||
                (((fileName == null) || ".png".contentEquals(fileName))
                        && ((checkBuf[0] & 0xff) == 0x89) && ((checkBuf[1] & 0xff) >= 0x50) &&
                        ((checkBuf[2] & 0xff) == 0x4e) && ((checkBuf[3] & 0xff) == 0x47) &&
                        ((checkBuf[4] & 0xff) == 0x0d) && ((checkBuf[5] & 0xff) == 0x0a) &&
                        ((checkBuf[6] & 0xff) == 0x1a) && ((checkBuf[7] & 0xff) == 0x0a)) ||
                (((fileName == null) || ".bmp".contentEquals(fileName)) &&
                        ((checkBuf[0] & 0xff) == 0x42) && ((checkBuf[1] & 0xff) >= 0x4d)) ||
                (((fileName == null) || ".gif".contentEquals(fileName)) &&
                        ((checkBuf[0] & 0xff) == 0x47) && ((checkBuf[1] & 0xff) == 0x49) &&
                        ((checkBuf[2] & 0xff) == 0x46) && ((checkBuf[3] & 0xff) == 0x38)) ||
                (((fileName == null) || ".tif".contentEquals(fileName) || ".tiff".contentEquals(fileName)) &&
                        ((checkBuf[0] & 0xff) == 0x49) && ((checkBuf[1] & 0xff) == 0x49) &&
                        ((checkBuf[2] & 0xff) == 0x2a) && ((checkBuf[3] & 0xff) == 0x00));
    }

    @Override
    public void initFromFormat(FormatSettings settings, AlFiles alFiles, AlPreferenceOptions preferenceOptions) {
        // Zeroed before super.initFromFormat, which receives these settings.
        settings.formatOptionsShift = 0L;
        super.initFromFormat(settings, alFiles, preferenceOptions);
        // These assignments follow super.initFromFormat, so they replace whatever it set for the
        // same fields.
        formatName = ("IMAGE");
        isText = false;
        ready = true;
        codePage = -1;
        tagState.state = 0;
        tagState.saveNesting();
        addImageEntry((int) 0, (int)file.getSize());
        flushParagraph();
    }

    @Override
    protected void appendChar(char c, boolean countable) {
        // The first char of a paragraph records its file start (tagState.markPos), the running
        // text offset, the enclosing table and the current style; later chars only extend fileEnd
        // and the length. hasContent becomes true on a char outside 0xA0, space and 0xE000–0xF7FF,
        // though the first-char branch does not exclude a space.
        if(paragraphBuilder.length > 0) {
            paragraphBuilder.append(c);
            layout.totalLength++;

            paragraphBuilder.fileEnd = tagState.position;
            paragraphBuilder.hasContent = paragraphBuilder.hasContent || c != 0xA0 && c != ' ' && (c < 0xE000 || c > 0xF7FF);
        } else {
            paragraphBuilder.fileStart = tagState.markPos;
            paragraphBuilder.fileEnd = tagState.markPos;
            stateStack.fillOutput(paragraphBuilder);
            paragraphBuilder.textStart = layout.totalLength;
            paragraphBuilder.tableStart = currentTable.startPos;
            paragraphBuilder.tableDepth = currentTable.depth;
            paragraphBuilder.hasContent = c != 0xA0 && (c < 0xE000 || c > 0xF7FF);
            layout.totalLength++;
            paragraphBuilder.append(c);
        }
    }


    protected void addImageEntry(int head, int end) {
        tagState.position = 0;
        // The file name becomes the cover, is written between markers 2 and 3, and is also added
        // to images through ChapterEntry.create.
        cover = file.fileName;
        appendFlagged((char) 2, false);
        appendFlagged('*', false);
        appendFlagged((char) 3, false);
        images.add(ChapterEntry.create(cover, 0, 0, 2));
        flushParagraph();
    }

    @Override
    public int getInitialStatus() {
        return 1;
    }

    @Override
    public int getLineOffset (int partIndex) {
        // Every part index maps to line offset 0.
        return 0;
    }
}
