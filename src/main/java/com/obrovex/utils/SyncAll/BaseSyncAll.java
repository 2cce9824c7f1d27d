/*
 * Base class for remote sync back-ends. A subclass supplies a ConnectionBase through
 * getConnection, and each public operation here runs one whole session on it: connect with the
 * stored user and pass, select or create the folder, do one transfer or delete, then disconnect.
 * The connection's resSync field carries the outcome, 0 meaning success, and it is read only after
 * disconnect to pick the return value. fileExist tells a missing remote file apart from a failed
 * session. readParameters copies the open book's CRC and read position, and the sync id from
 * preferences, into fields for later position sync.
 */
package com.obrovex.utils.SyncAll;

import android.database.sqlite.SQLiteDatabase;

import com.obrovex.downloadservice.DownloadListener;
import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseSyncAll {
    /**
     * 1024*1024*100 is 104,857,600 bytes, that is 100 MiB.
     */
    public static final int MAX_FILESIZE_FORSYNC = 1024*1024*100;
    public static final String HTTP_START = "http://";
    public static final String HTTPS_START = "https://";

    public final static String NetFolderSync = "AlReaderX-01Sync";
    public final static String NetFolderBook = "AlReaderX-01Book";
    public final static String BookmarksRemoteCopy = "_alrxbookmarks.db";

    protected static final int DEFAULT_TIMEOUT = 10000;

    /**
     * Login name and password handed to connect at the start of every session; both are fixed at
     * construction.
     */
    final String user;
    final String pass;
    /**
     * log tags its messages with TAG; nothing in this class assigns it.
     */
    protected String TAG;

    public static class ExternalAddress {
        public String addr = null;
        public String user = null;
        public String pass = null;
        public boolean addon = false;
    }

    /**
     * Result of a download: ERROR when there is no connection or resSync is nonzero after the
     * session, NOTEXISTS when the session succeeded but fileExist stayed false, and OK otherwise.
     */
    public enum DOWNLOADRESULT {
        ERROR,
        NOTEXISTS,
        OK
    }

    /**
     * Filled by readParameters from the current book and the preferences; until then they hold
     * null and 0.
     */
    protected String syncCRC = null;
    protected long syncID = 0;
    protected long syncReadPos = 0;

    /**
     * Scheme and host of the maker's reader-sync and book-tops servers, "https://host" (or
     * "http://" when networkUseHttps is off). The system property aldb.url, such as
     * "http://127.0.0.1:8089", puts a local stand-in in place of both.
     */
    public static String serverUrl(String host) {
        final String local = System.getProperty("aldb.url");
        // An empty property value falls through to the preference-based URL, so only a non-empty
        // aldb.url replaces the host.
        if (local != null && local.length() > 0)
            return local;
        return (mainApp.prefs.intopt.networkUseHttps ? "https" : "http") + "://" + host;
    }

    protected BaseSyncAll(String user, String pass) {
        this.user = user;
        this.pass = pass;
    }

    /**
     * A null return makes every operation below report failure without attempting a session.
     */
    public abstract ConnectionBase getConnection();

    protected void log(String msg) {
        log(msg, false);
    }

    protected void log(String s, boolean err) {
        MainLog.logMessage(TAG, s, err);
    }

    public void readParameters() {
        syncCRC = mainApp.book.bookInfo.crc;
        syncID = mainApp.prefs.getSyncId();
        syncReadPos = mainApp.book.bookInfo.readPositionStart;
    }

    /**
     * Base defaults: the back-end is always ready, and position reads and writes return false
     * until a subclass overrides them.
     */
    public boolean isReady(boolean checkmemory, boolean checknet) {
        return true;
    }

    public boolean readPosition(boolean ask, boolean checkpassw) {
        return false;
    }

    public boolean writePosition(boolean ask) {
        return false;
    }

    /**
     * Returns the listing of path, or null when there is no connection or any step left resSync
     * nonzero; a listing is discarded if a later step failed.
     */
    public ArrayList<ConnectionBase.OneFileRecord> getList(String path) {
        final ConnectionBase connection = getConnection();
        ArrayList<ConnectionBase.OneFileRecord> res = null;

        if (connection != null) {
            connection.connect(user, pass);
            connection.cd(path);
            res = connection.list(path);
            connection.disconnect();
        }

        return connection != null && connection.resSync == 0 ? res : null;
    }

    public boolean uploadFile(String local, String remote, String folder, boolean overwrite) {
        return uploadFile(new File(local), remote, folder, overwrite);
    }

    /**
     * Creates the remote folder when it is missing before storing the file; returns true only when
     * resSync is still 0 after disconnect.
     */
    public boolean uploadFile(File input, String remoteFileName, String folder, boolean overwrite) {
        final ConnectionBase connection = getConnection();
        boolean res = false;

        if (connection != null) {
            connection.connect(user, pass);
            connection.cdOrCreateFolder(folder);
            connection.uploadFile(input, folder, remoteFileName, overwrite);
            connection.disconnect();
            res = connection.resSync == 0;
        }

        return res;
    }

    public DOWNLOADRESULT downloadFile(String local, String remote, String folder, String tag, DownloadListener listener) {
        return downloadFile(new File(local), remote, folder, tag, listener);
    }

    public DOWNLOADRESULT downloadFile(File output, String remoteFileName, String remoteFolder, String tag, DownloadListener listener) {
        final ConnectionBase connection = getConnection();

        if (connection != null) {
            connection.connect(user, pass);
            // A leading slash is stripped before cd because the shown FTP connection prefixes its
            // own root path and a slash, so "/books" becomes "books". A bare "/" (length 1) is
            // passed as is. The download call below still receives the unstripped name.
            connection.cd(remoteFolder != null && remoteFolder.length() > 1 && remoteFolder.charAt(0) == '/' ? remoteFolder.substring(1) : remoteFolder);
            connection.downloadFile(output, remoteFolder, remoteFileName, tag, listener);
            connection.disconnect();
            return connection.resSync == 0 ? (connection.fileExist ? BaseSyncAll.DOWNLOADRESULT.OK : BaseSyncAll.DOWNLOADRESULT.NOTEXISTS ) : BaseSyncAll.DOWNLOADRESULT.ERROR;
        }

        return BaseSyncAll.DOWNLOADRESULT.ERROR;
    }

    public DOWNLOADRESULT downloadBookmarks(String local) {
        return downloadBookmarks(new File(local));
    }
    /**
     * Fetches the remote bookmarks database into output and checks that it is a sound database
     * before reporting OK.
     */
    public DOWNLOADRESULT downloadBookmarks(File output) {
        final ConnectionBase connection = getConnection();

        if (connection != null) {
            connection.connect(user, pass);
            connection.cdOrCreateFolder(NetFolderSync);
            connection.downloadFile(output, NetFolderSync, BookmarksRemoteCopy, null, null);
            // A downloaded copy that fails the SQLite integrity check counts as an error and is
            // removed from the server, so the next sync does not fetch the same damaged file. The
            // silent delete leaves resSync alone, and resSync is already 1 here.
            if (connection.resSync == 0 && connection.fileExist && !testCorrectBookmarks(output.getAbsolutePath())) {
                connection.resSync = 1;
                connection.deleteFileSilence(NetFolderSync, BookmarksRemoteCopy);
            }
            connection.disconnect();
            return connection.resSync == 0 ? (connection.fileExist ? DOWNLOADRESULT.OK : DOWNLOADRESULT.NOTEXISTS ) : DOWNLOADRESULT.ERROR;
        }

        return DOWNLOADRESULT.ERROR;
    }

    /**
     * Opens db read-only and runs SQLite's integrity check, closing the handle even when the check
     * throws. A file that cannot be opened as a database, or any other exception, yields false.
     */
    protected boolean testCorrectBookmarks(String db) {
        try {
            final SQLiteDatabase sl = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
            final boolean res;
            try {
                res = sl.isDatabaseIntegrityOk();
            } finally {
                sl.close();
            }
            if (res) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * path is the remote name to delete inside subfolder; subfolder gets the same leading-slash
     * stripping as in downloadFile. Returns true only when resSync is 0 after disconnect.
     */
    public boolean deleteFile(String path, String subfolder) {
        final ConnectionBase connection = getConnection();
        boolean res = false;

        if (connection != null) {
            connection.connect(user, pass);
            connection.cd(subfolder != null && subfolder.length() > 1 && subfolder.charAt(0) == '/' ? subfolder.substring(1) : subfolder);
            connection.deleteFile(subfolder, path);
            connection.disconnect();
            res = connection.resSync != 0 ? false : true;
        }

        return res;
    }

    /**
     * Same session as deleteFile, but removes the directory named path.
     */
    public boolean deleteDir(String path, String subfolder) {
        final ConnectionBase connection = getConnection();
        boolean res = false;

        if (connection != null) {
            connection.connect(user, pass);
            connection.cd(subfolder != null && subfolder.length() > 1 && subfolder.charAt(0) == '/' ? subfolder.substring(1) : subfolder);
            connection.deleteDir(subfolder, path);
            connection.disconnect();
            res = connection.resSync != 0 ? false : true;
        }

        return res;
    }
}
