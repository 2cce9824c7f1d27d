/*
 * Note start and stop texts, an image text and a whole-paragraph flag; the strings start null.
 */
package com.obrovex.engbook.forpublic;

public class TtsData {
    public String notesStartText = null;
    public String notesStopText = null;
    public String imageText = null;
    public boolean readAllParagraph = false;
}
