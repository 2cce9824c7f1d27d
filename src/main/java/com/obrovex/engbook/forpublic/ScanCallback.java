package com.obrovex.engbook.forpublic;

/**
 * Told of scan progress: a message, and the file whose record was just filled (or null).
 */
public interface ScanCallback {
    void onScanProgress(String message, BookFile bookFile);
}
