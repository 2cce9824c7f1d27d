/*
 * A serializable plain record of one bookmark's fields: its marker range, type, text, add and edit
 * times, and a deleted flag that starts false.
 */
package com.obrovex.viscomp.dialogs.bookmarks;

import java.io.Serializable;

public class AlOneBookmarkItem implements Serializable {
    private static final int MAGIC = 6162;

    public long id;

    public int markerStart;
    public int markerEnd;
    public int marker;
    public int bookPos;
    public int bookSize;
    public int tp;
    public String text;
    public long dateAdd;
    public long dateEdit;
    public boolean deleted = false;
}
