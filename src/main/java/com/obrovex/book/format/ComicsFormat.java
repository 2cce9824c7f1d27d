package com.obrovex.book.format;

import com.obrovex.engbook.level1.AlFiles;

/**
 * Which files the comics reader (ArchiveBook) takes: a comic archive, or one picture.
 */
public class ComicsFormat {

    public static boolean isComicsArchive(AlFiles file) {
        return file.getIdentStr().contentEquals("cbz");
    }

    public static boolean isImageFile(AlFiles file) {
        return ImageParser.isImage(file, null);
    }
}
