/*
 * Defines the shared contract for a remote folder connection. Subclasses implement directory
 * changes, listing, transfers and deletes for one protocol, and they report outcomes through
 * fields rather than return values. resSync is the error flag: 0 means success. ConnectionSFTP and
 * ConnectionWebDAV1 set it to 1 on failure and skip most later remote work while it is nonzero.
 * fileExist and needUpload hold the result of the last download or upload check, and log output is
 * tagged with the protocol type.
 */
package com.obrovex.utils.SyncAll;

import com.obrovex.downloadservice.DownloadListener;
import com.obrovex.utils.MainLog;

import java.io.File;
import java.util.ArrayList;

public abstract class ConnectionBase {

    /**
     * One listing entry. In both subclasses here, path and name hold the same bare entry name,
     * size is in bytes and date is in milliseconds.
     */
    public static class OneFileRecord {
        public String path = null;
        public boolean isDir = false;
        public String name = null;
        public long size = 0;
        public long date = 0;
    }

    public enum NETWORK_TYPE {
        ERR(0), WebDav(1), FTP(2), SFTP(3);

        private final int value;

        NETWORK_TYPE(int value) {
            this.value = value;
        }

        /**
         * Matches on the ordinal, not on the stored code. The two coincide for these constants, so
         * fromInt(2) gives FTP and any value outside 0..3 gives null.
         */
        public static NETWORK_TYPE fromInt(int value) {
            for (NETWORK_TYPE v : values()) {
                if (v.ordinal() == value) {
                    return v;
                }
            }
            return null;
        }

        public static int toInt(NETWORK_TYPE type){
            return type.value;
        }
    }

    protected NETWORK_TYPE NETWORKType = NETWORK_TYPE.ERR;

    public NETWORK_TYPE getType() {
        return NETWORKType;
    }

    abstract void cd(String name);
    abstract void cdOrCreateFolder(String name);
    abstract void connect(String user, String pass);
    abstract void deleteDir(String dir, String name);
    abstract void deleteFile(String dir, String name);
    abstract void deleteFileSilence(String dir, String name);
    abstract void disconnect();
    abstract void downloadFile(File save, String dir, String name, final String sync, final DownloadListener listener);
    abstract ArrayList<ConnectionBase.OneFileRecord> list(String dir);
    abstract void uploadFile(File src, String dir, String name, boolean doScan);

    int resSync =0;
    boolean fileExist = false;
    boolean needUpload = true;

    protected void log(String data) {
        log(data, false);
    }

    /**
     * Updates are sent only when both sync and listener are given. They are serialized on the sync
     * object and dropped once the current thread has been interrupted.
     */
    protected void reportMessage(final String msg, final String sync, final DownloadListener listener) {
        if (sync != null && listener != null)
            synchronized (sync) {
                if (!Thread.currentThread().isInterrupted()) {
                    listener.updateStatus(msg);
                }
            }
    }

    protected void log(String data, boolean err) {
        MainLog.logMessage(NETWORKType.toString(), data, err);
    }
}
