/*
 * Holds a text with start, stop and view-point positions, each initially -1.
 */
package com.obrovex.ttsservice;

public class TTSHistory {
    public final static int MAX_LENGTH = 512;

    public int start = -1;
    public int stop = -1;
    public int viewPoint = -1;

    public String text = null;
}
