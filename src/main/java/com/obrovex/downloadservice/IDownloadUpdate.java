/*
 * Callback contract with two methods: one receives a failure message string, the other a hash
 * string.
 */
package com.obrovex.downloadservice;

public interface IDownloadUpdate {
    void updateStatus(String failMsg);
    void downloadedOk1(String hash);

}
