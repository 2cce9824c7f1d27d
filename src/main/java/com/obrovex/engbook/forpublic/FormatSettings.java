package com.obrovex.engbook.forpublic;

/**
 * How a book is to be opened or scanned: code pages, format option bits and what to read besides
 * the text.
 */
public class FormatSettings {
    public int codePage = -1;
    public int codePageDefault = -1;
    public int codePageZIP = -1;
    /**
     * Handed to the decrypting file layer; null for a plain file.
     */
    public Object decryptObj = null;
    public long formatOptions = 0;
    /**
     * Shift of a reader's own option bits within formatOptions.
     */
    public long formatOptionsShift = 0;
    public boolean needCoverData = false;
    public boolean needExtendedData1 = false;
    public boolean noUseCover = false;
    public boolean overrideCP = false;
    public int readPosition = 0;
    public int reserved = 0;
    public long readTime = 0;
    public long ttsTime = 0;
}
