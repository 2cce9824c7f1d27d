package com.obrovex.engbook.forpublic;

/**
 * A file met by the library scan, or a book inside it. path is the file on disk; a book inside an
 * archive also has entryName, and its book path joins the names with character 1, as the reader
 * opens them. record receives the metadata scanned from the book.
 */
public class BookFile {
    public String path = null;
    public String extension = null;
    public long size = 0;
    public long date = 0;
    public int fileId = -1;

    public String entryName = null;
    /**
     * The book path of the archive entry that holds this one, when it is nested.
     */
    private String parentPath = null;
    public long fileSize = 0;
    public long fileTime = 0;

    public FormatSettings formatSettings = null;
    public BookMetadata record = null;
    public ScanCallback callback = null;

    /**
     * Takes over everything of src but the entry name: this becomes an entry inside the book src
     * names, and the caller sets entryName.
     */
    public void copyFrom(BookFile src) {
        path = src.path;
        extension = src.extension;
        size = src.size;
        date = src.date;
        fileId = src.fileId;
        parentPath = src.entryName == null ? src.parentPath : src.getBookPath();
        entryName = null;
        fileSize = src.fileSize;
        fileTime = src.fileTime;
        formatSettings = src.formatSettings;
        record = src.record;
        callback = src.callback;
    }

    public String getBookPath() {
        String base = parentPath != null ? parentPath : path;
        if (entryName == null)
            return base;
        return base + (char) 1 + entryName;
    }

    /**
     * The folder holding the file on disk, without a closing '/'.
     */
    public String getFolder() {
        int i = path.lastIndexOf('/');
        return i > 0 ? path.substring(0, i) : path;
    }

    /**
     * The last name of the book path, without folders.
     */
    public String getFileName() {
        String s = getBookPath();
        if (s == null)
            return null;
        int i = Math.max(s.lastIndexOf('/'), s.lastIndexOf((char) 1));
        return s.substring(i + 1);
    }
}
