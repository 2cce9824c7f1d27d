package com.obrovex.engbook.forpublic;

/**
 * One piece of text for speech. The caller sets start (and limit, maxLength); the engine fills
 * end, text, pauseCount and the positions. subPoints holds the rest of a paragraph that was too
 * long for one piece, so the next call continues there.
 */
public class TtsPoint {
    public int start = -1;
    public int end = -1;
    public int limit = -1;
    public int maxLength = 0;
    public int viewPosition = -1;
    public int savePosition = -1;
    public int pauseCount = 0;
    public int flags = 0;
    public boolean ready = false;
    public boolean looped = false;
    public long startTime = 0;
    public String text = null;
    public int[] subPoints = null;
}
