/*
 * Receives download status messages and a completion notice with a uid.
 */
package com.obrovex.downloadservice;

public interface DownloadListener {
    void updateStatus(String message);

    void downloadedOk1(String uid);
}
