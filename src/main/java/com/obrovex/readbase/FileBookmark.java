/*
 * Holds one file-bookmark record (title, path, card, id, date, crc) with integer type codes, some
 * of which are matched against filebmk's type column, plus favour bit flags.
 */
package com.obrovex.readbase;

public class FileBookmark {
    public final static int FOLDER_BMK = 1;
    public final static int OPDS_ADR = 2;
    public final static int OPDS_BMK = 3;
    public final static int OPDS_DOWNLOAD = 7;
    public final static int SHELF_VAL = 8;
    public final static int SHELF_NAME = 9;
    public final static int STORAGE_DOWNLOAD = 10;
    public final static int STORAGE_ADR = 12;
    public final static int STORAGE_BMK = 14;
    public final static int TIME_PREFS = 31;

    /**
     * 63 covers the six flags 1 to 32, while 128 lies outside it, so 132 & 63 = 4.
     */
    public final static int FAVOR_MASK = 63;
    public final static int FAVOR_VAL = 5;
    public final static int FAVOR_NEED_READ = 1;
    public final static int FAVOR_MAST_HAVE = 2;
    public final static int FAVOR_READED = 4;
    public final static int FAVOR_TRASH = 8;
    public final static int FAVOR_MAYBELATER = 16;
    public final static int FAVOR_STRANGE = 32;
    public final static int FAVOR_BASE_PRESENT = 128;
    public String title, path, card;
    public long id = -1;
    public long date = 0;
    public String crc = null;
}
