/*
 * Holds one row of the file dialog list: its kind (one of the TYPE_ constants), path, titles, left
 * and right info, size, extension, time, last-read data and description fields. The static
 * comparators order items by name, date, size or extension, each paired with a reversed twin. The
 * date, size and extension comparators break ties on titleLow.
 */
package com.obrovex.viscomp.dialogs.openfile;

import java.util.Comparator;

public class FileListItem {
    /**
     * Sorts ascending by titleLow. Every compared item needs a non-null titleLow, and the
     * extension comparators also need a non-null fileExt, or String.compareTo throws
     * NullPointerException.
     */
    protected static Comparator<FileListItem> comparatorNames = new Comparator<FileListItem>() {
        @Override
        public int compare(FileListItem lhs, FileListItem rhs) {
            return lhs.titleLow.compareTo(rhs.titleLow);
        }
    };
    /**
     * Negates the name order, so titles run descending.
     */
    protected static Comparator<FileListItem> comparatorNamesRev = new Comparator<FileListItem>() {
        @Override
        public int compare(FileListItem lhs, FileListItem rhs) {
            return lhs.titleLow.compareTo(rhs.titleLow) * -1;
        }
    };

    /**
     * Oldest first by fileTime; equal times are ordered by titleLow ascending.
     */
    protected static Comparator<FileListItem> comparatorDates = new Comparator<FileListItem>() {
        @Override
        public int compare(FileListItem lhs, FileListItem rhs) {
            if (lhs.fileTime > rhs.fileTime) return 1;
            if (lhs.fileTime < rhs.fileTime) return -1;

            return lhs.titleLow.compareTo(rhs.titleLow);
        }
    };
    /**
     * Exact reverse of comparatorDates: newest first, and equal times by titleLow descending.
     */
    protected static Comparator<FileListItem> comparatorDatesRev = new Comparator<FileListItem>() {
        @Override
        public int compare(FileListItem l, FileListItem r) {
            if (l.fileTime > r.fileTime) return -1;
            if (l.fileTime < r.fileTime) return 1;

            return l.titleLow.compareTo(r.titleLow) * -1;
        }
    };

    /**
     * Smallest first, with ties broken by name; the Rev form below flips both keys.
     */
    protected static Comparator<FileListItem> comparatorSizes = new Comparator<FileListItem>() {
        @Override
        public int compare(FileListItem l, FileListItem r) {
            if (l.fileSize > r.fileSize) return 1;
            if (l.fileSize < r.fileSize) return -1;

            return l.titleLow.compareTo(r.titleLow);
        }
    };
    protected static Comparator<FileListItem> comparatorSizesRev = new Comparator<FileListItem>() {
        @Override
        public int compare(FileListItem l, FileListItem r) {
            if (l.fileSize > r.fileSize) return -1;
            if (l.fileSize < r.fileSize) return 1;

            return l.titleLow.compareTo(r.titleLow) * -1;
        }
    };

    /**
     * Keys in order: fileExt, titleLow, then fileTime. At the last return t is 0, because the name
     * comparison was equal, so fully equal items compare as 0.
     */
    protected static Comparator<FileListItem> comparatorExts = new Comparator<FileListItem>() {
        @Override
        public int compare(FileListItem l, FileListItem r) {
            int t = l.fileExt.compareTo(r.fileExt);
            if (t != 0) return t;

            t = l.titleLow.compareTo(r.titleLow);
            if (t != 0) return t;

            if (l.fileTime > r.fileTime) return 1;
            if (l.fileTime < r.fileTime) return -1;

            return t;
        }
    };

    /**
     * Negates every key of comparatorExts, so extensions, names and times all run descending.
     */
    protected static Comparator<FileListItem> comparatorExtsRev = new Comparator<FileListItem>() {
        @Override
        public int compare(FileListItem l, FileListItem r) {
            int t = l.fileExt.compareTo(r.fileExt);

            if (t != 0) return t * -1;

            t = l.titleLow.compareTo(r.titleLow);
            if (t != 0) return t * -1;

            if (l.fileTime > r.fileTime) return -1;
            if (l.fileTime < r.fileTime) return 1;

            return t * -1;
        }
    };

    public final static int TYPE_DIR = 0;
    public final static int TYPE_CARD = 1;
    public final static int TYPE_FILE = 2;
    public final static int TYPE_BMK = 3;
    public final static int TYPE_OPDSADD = 4;
    public final static int TYPE_OPDSDOWNLOADS = 5;
    public final static int TYPE_OPDSPREV = 6;
    public final static int TYPE_OPDSNEXT = 7;

    /**
     * Each new item starts as TYPE_CARD until the creator sets another TYPE_ value.
     */
    public int type = TYPE_CARD;
    public String fullPath;

    public String title = null;
    public String titleLow = null;

    public boolean leftActual = false;
    public int leftFormat = -1;
    public String leftInfo = null;

    public boolean rightActual = false;
    public int rightFormat = -1;
    public String rightInfo = null;

    /**
     * fileSize, fileExt and fileTime are the sort keys read by the size, extension and date
     * comparators.
     */
    public long fileSize = 0;
    public String fileExt = null;
    public long fileTime = 0;

    public long lastReadTime = 0;
    public long lastReadId = -1;
    public float lastReadPercent = 0.0f;

    public boolean fileActual = false;
    public boolean fileExists = false;
    public boolean descriptActual = false;
    public String descriptUp = null;
    public String descriptDown = null;
    public String seriesNum = null;
    public long ganres = 0;
    public String lang = null;
    public long fileId = 0;
}
