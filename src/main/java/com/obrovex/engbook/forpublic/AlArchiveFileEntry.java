package com.obrovex.engbook.forpublic;

/**
 * A book file found in an archive, as listed to the user.
 */
public class AlArchiveFileEntry {
    public String name = null;
    public long size = 0;
    public long time = 0;
}
