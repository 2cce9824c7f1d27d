/*
 * Reads the picture bytes for a ChapterEntry from the book's AlFiles into the entry's data array,
 * using the entry's type to choose the path. loadCover does nothing once data is set, and sets
 * data only after a complete read or decode. So a failed load leaves data null, and a later call
 * tries again. The two decoders skip bytes outside their alphabet and return arrays exactly as
 * long as the bytes they produced.
 */
package com.obrovex.engbook.util;

import com.obrovex.book.format.BookTextBase;
import com.obrovex.engbook.forpublic.ChapterEntry;
import com.obrovex.engbook.level1.AlFiles;

/**
 * Reads the bytes of a book's picture (the cover or any other) into its ChapterEntry. The entry's
 * type tells where they are: 0 a member of the container (start is its index), 2 the whole file,
 * and, between start and end in the book's data, 1 base64 text, 4 hex text, 8 and 16 the bytes
 * themselves.
 */
public class CoverLoader {

    public void loadCover(ChapterEntry image, BookTextBase book) {
        if (image == null || image.data != null || book == null || book.file == null)
            return;
        AlFiles file = book.file;

        switch (image.type) {
            case 0: {
                int num = file.getExternalFileNum(image.name);
                // When no member has that name, start is taken as the member's index.
                if (num == -1)
                    num = image.start;
                int size = file.getExternalFileSize(num);
                if (size <= 0)
                    return;
                byte[] data = new byte[size];
                // The member must fill the whole array; a partial read leaves data null.
                if (file.fillBufFromExternalFile(num, 0, data, 0, size))
                    image.data = data;
                break;
            }
            case 2: {
                long size = file.getSize();
                // The whole file has to fit in one Java array, so an empty file or one past
                // Integer.MAX_VALUE is skipped.
                if (size <= 0 || size > Integer.MAX_VALUE)
                    return;
                byte[] data = new byte[(int) size];
                if (file.getByteBuffer(0, data, data.length) == data.length)
                    image.data = data;
                break;
            }
            case 1:
            case 4:
            case 8:
            case 16: {
                int len = image.end - image.start;
                if (image.start < 0 || len <= 0)
                    return;
                byte[] src = new byte[len];
                // Fewer bytes than asked may come back, so only the count actually read is decoded
                // or copied.
                len = file.getByteBuffer(image.start, src, len);
                if (len <= 0)
                    return;
                switch (image.type) {
                    case 1:
                        image.data = decodeBase64(src, len);
                        break;
                    case 4:
                        image.data = decodeHex(src, len);
                        break;
                    default: {
                        byte[] data = new byte[len];
                        System.arraycopy(src, 0, data, 0, len);
                        image.data = data;
                        break;
                    }
                }
                break;
            }
        }
    }

    // base64 text, anything outside the alphabet (line ends, spaces) skipped
    static byte[] decodeBase64(byte[] src, int len) {
        // Every 4 base64 chars give 3 bytes, so len * 3 / 4 plus slack bounds the output.
        byte[] out = new byte[len * 3 / 4 + 3];
        int n = 0, bits = 0, count = 0;
        for (int i = 0; i < len; i++) {
            int c = src[i] & 0xff, v;
            if (c >= 'A' && c <= 'Z') v = c - 'A';
            else if (c >= 'a' && c <= 'z') v = c - 'a' + 26;
            else if (c >= '0' && c <= '9') v = c - '0' + 52;
            else if (c == '+' || c == '-') v = 62;
            else if (c == '/' || c == '_') v = 63;
            else if (c == '=') break;
            else continue;
            bits = (bits << 6) | v;
            count += 6;
            // Example "TW": 19 then 22 give bits 1238 and count 12, so count drops to 4 and 1238
            // >> 4 = 77 is written.
            if (count >= 8) {
                count -= 8;
                out[n++] = (byte) (bits >> count);
            }
        }
        // Fewer than 8 leftover bits are dropped.
        byte[] res = new byte[n];
        System.arraycopy(out, 0, res, 0, n);
        return res;
    }

    // pairs of hex digits, anything else skipped
    static byte[] decodeHex(byte[] src, int len) {
        byte[] out = new byte[len / 2 + 1];
        int n = 0, hi = -1;
        for (int i = 0; i < len; i++) {
            int v = Character.digit(src[i] & 0xff, 16);
            if (v < 0)
                continue;
            // "4F" holds 4 in hi, then writes 0x4F; a last unpaired digit is dropped.
            if (hi < 0) {
                hi = v;
            } else {
                out[n++] = (byte) ((hi << 4) | v);
                hi = -1;
            }
        }
        byte[] res = new byte[n];
        System.arraycopy(out, 0, res, 0, n);
        return res;
    }
}
