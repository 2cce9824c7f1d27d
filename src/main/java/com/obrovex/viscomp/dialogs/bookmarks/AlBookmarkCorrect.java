/*
 * Holds one bookmark id and three groups of long position values (plain, sh-prefixed and
 * tx-prefixed), each group with a position, start and stop, plus a size. clear resets every field
 * and copy overwrites every field from another instance.
 */
package com.obrovex.viscomp.dialogs.bookmarks;

public class AlBookmarkCorrect {
    public long id;
    public long size;
    public long position;
    public long start;
    public long stop;
    public long shPos;
    public long shStart;
    public long shStop;

    public long txPos;
    public long txStart;
    public long txStop;

    /**
     * Sets every field to -1, including id and size, so a reset instance can be recognised by
     * checking any field against -1.
     */
    public void clear() {
        id = -1;

        size = -1;
        position = -1;
        start = -1;
        stop = -1;

        shPos = -1;
        shStart = -1;
        shStop = -1;

        txPos = -1;
        txStart = -1;
        txStop = -1;
    }

    public void copy(AlBookmarkCorrect src) {
        id = src.id;
        size = src.size;
        position = src.position;
        start = src.start;
        stop = src.stop;
        shPos = src.shPos;
        shStart = src.shStart;
        shStop = src.shStop;
        txPos = src.txPos;
        txStart = src.txStart;
        txStop = src.txStop;
    }
}
