package com.obrovex.engbook.forpublic;

import com.obrovex.engbook.util.SeriesEntry;

import java.util.ArrayList;

/**
 * What is known of a book: from a metadata scan of a file, or from the engine for the open book.
 */
public class BookMetadata {
    /**
     * The path with the names inside archives after character 1, and the path shown to the user.
     */
    public String fullRealName = null;
    public String fullFavorName = null;
    public String formatName = null;
    public String mimetype = null;

    /**
     * Text size (positions run from 0 to size), the file size and the part of the file size taken
     * by images.
     */
    public int size = 0;
    public long fileSize = 0;
    public long excludedSize = 0;
    /**
     * 0 for a book; for an archive with several books their count, 0xFFFFFF when it can't be listed.
     */
    public int archiveBookCount = 0;

    public String title = null;
    public ArrayList<String> authors = null;
    public ArrayList<String> genres = null;
    public ArrayList<SeriesEntry> series = null;
    public String language = null;
    public String sourceLanguage = null;
    public String year = null;
    public String annotation = null;
    public String keywords = null;
    public String description = null;
    public String fileInfo = null;
    public String crc = null;
    public String openedProp = null;

    public boolean isText = false;
    public boolean supportSource = false;
    public boolean supportEdit = false;
    public boolean supportChangeCP = false;

    public byte[] coverData = null;
    public int coverSize = 0;
    public ArrayList<ContentItem> content = null;
    public ArrayList<ChapterEntry> imageList = null;

    /**
     * Back to the state of a new instance.
     */
    public void clear() {
        fullRealName = null;
        fullFavorName = null;
        formatName = null;
        mimetype = null;
        size = 0;
        fileSize = 0;
        excludedSize = 0;
        archiveBookCount = 0;
        title = null;
        authors = null;
        genres = null;
        series = null;
        language = null;
        sourceLanguage = null;
        year = null;
        annotation = null;
        keywords = null;
        description = null;
        fileInfo = null;
        crc = null;
        openedProp = null;
        isText = false;
        supportSource = false;
        supportEdit = false;
        supportChangeCP = false;
        coverData = null;
        coverSize = 0;
        content = null;
        imageList = null;
    }
}
