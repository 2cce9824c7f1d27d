/*
 * Each sync direction takes two permission steps through mainApp.requestSyncOperation: a command
 * state on the calling thread, then a start state on a new worker thread. Only after both are
 * granted does the worker open a fresh connection from getConnection and run connect,
 * cdOrCreateFolder, transfer and disconnect. The transfer goes through a temporary file named
 * tmpPath plus syncCRC. The credentials, syncCRC, syncID and syncReadPos come from BaseSyncAll.
 */
package com.obrovex.utils.SyncAll;

import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.mainApp;
import com.obrovex.utils.TCustomDevice;
import com.vallezo.neverland.alreaderpro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Position sync through a network storage (WebDAV, FTP or SFTP, sync types 3, 4 and 5). A book's
 * position is the file NetFolderSync/<book CRC> holding "!<sync id>!<read position>", the record
 * SyncFileSystem keeps in a local folder. Each read or write runs on its own thread and reports
 * its outcome only through mainApp.requestSyncOperation, as SyncAlReaderCom does. The subclass
 * gives the connection.
 */
public abstract class SyncStorage extends BaseSyncAll {

    protected SyncStorage(String user, String pass) {
        super(user, pass);
    }

    /**
     * The same rule as SyncAlReaderCom: offline in auto mode with normalAlert set registers the
     * sync receiver and still returns false.
     */
    @Override
    public boolean isReady(boolean isAutoMode, boolean normalAlert) {
        // Readiness depends only on network availability; the storage itself is not contacted
        // here.
        boolean res = TCustomDevice.isNetworkAvailable();

        if (!res && normalAlert && isAutoMode)
            mainApp.registerSyncReceiver(mainApp.mainActivity);

        return res;
    }

    @Override
    public boolean readPosition(final boolean isAuto, boolean newBook) {
        // newBook picks the reset-for-new read command. On access the read thread starts; denied
        // shows the error toast and returns false; denied_but_not_error returns true with no read;
        // any other answer returns false.
        SyncManager.RESULT rc = mainApp.requestSyncOperation(newBook ? SyncManager.STATE.net_read_command_resetfornew : SyncManager.STATE.net_read_command, 0, isAuto ? "auto" : "manual", syncCRC);
        if (rc == SyncManager.RESULT.access) {
            log("sread user " + user);

            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    // If the start is not granted, the thread ends without sending any final
                    // state.
                    if (mainApp.requestSyncOperation(SyncManager.STATE.net_read_start, 0, user, syncCRC) != SyncManager.RESULT.access) {
                        return;
                    }

                    // Starts as error, so a connection that leaves resSync nonzero is reported as
                    // net_read_error with position 0.
                    SyncManager.STATE rc = SyncManager.STATE.net_read_error;
                    long readpos = 0;
                    String msg1 = null;
                    // The temporary file is deleted after the transfer whatever the outcome.
                    final File local = new File(mainApp.customDevice.tmpPath + syncCRC);

                    // The folder is made on the first read, as downloadBookmarks does, so an empty
                    // storage answers "nothing new" rather than an error.
                    final ConnectionBase connection = getConnection();
                    connection.connect(user, pass);
                    connection.cdOrCreateFolder(NetFolderSync);
                    connection.downloadFile(local, NetFolderSync, syncCRC, null, null);
                    connection.disconnect();

                    if (connection.resSync == 0) {
                        // No record (or an empty one) for this book yet.
                        rc = SyncManager.STATE.net_read_no_new;

                        // With no remote file, msg1 stays null and the result stays
                        // net_read_no_new with position 0.
                        if (connection.fileExist) {
                            try {
                                final FileInputStream in = new FileInputStream(local);
                                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = in.read(buf)) > 0)
                                    bytes.write(buf, 0, len);
                                in.close();
                                msg1 = bytes.toString("UTF-8");
                            } catch (IOException e) {
                                e.printStackTrace();
                                // An IOException leaves msg1 null, so the parsing below is skipped
                                // and the error state is kept.
                                rc = SyncManager.STATE.net_read_error;
                            }
                        }

                        if (msg1 != null) {
                            int p1 = msg1.indexOf('!');
                            int p2 = msg1.lastIndexOf('!');

                            // The text needs two different '!' marks. For "!42!1500", p1 is 0 and
                            // p2 is 3, giving id "42" and position "1500". "!1500" has p1 equal to
                            // p2 and is an error. Any text before the first '!' is ignored.
                            if (p1 == -1 || p2 <= p1) {
                                rc = SyncManager.STATE.net_read_error;
                            } else {
                                long sidx = ColorUtils.parseLongBuilder(new StringBuilder(msg1.substring(p1 + 1, p2)), 10);

                                StringBuilder s = new StringBuilder();
                                // Characters at or below space are dropped, so "!42! 1500\n" still
                                // parses to 1500.
                                for (int i = p2 + 1; i < msg1.length(); i++)
                                    if (msg1.charAt(i) > ' ') s.append(msg1.charAt(i));
                                readpos = ColorUtils.parseLongBuilder(s, 10);

                                // A bad id, the id this device last wrote, a bad position or the
                                // current one all mean there is nothing newer to jump to.
                                if (sidx != -1 && sidx != syncID && readpos != -1 && readpos != syncReadPos)
                                    rc = SyncManager.STATE.net_read_goto_new;
                            }
                        }
                    }

                    local.delete();

                    // Errors always show a toast, and "no new" shows one only for a manual read. A
                    // jump to a new position shows none here.
                    if (rc == SyncManager.STATE.net_read_error)
                        mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet, false);
                    else if (rc == SyncManager.STATE.net_read_no_new && !isAuto)
                        mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_manual_sync_read_no_new, false);

                    // The final state carries the parsed position and the raw text, which is null
                    // when nothing was read.
                    mainApp.requestSyncOperation(rc, readpos, msg1, syncCRC);
                }
            });
            th.start();
            // true means the read was started, not that it succeeded.
            return true;
        } else if (rc == SyncManager.RESULT.denied) {
            mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet, false);
        } else if (rc == SyncManager.RESULT.denied_but_not_error) {
            return true;
        }
        return false;
    }

    @Override
    public boolean writePosition(final boolean isAuto) {
        // The command carries the position about to be written, so the manager sees it before
        // anything is uploaded.
        SyncManager.RESULT rc = mainApp.requestSyncOperation(SyncManager.STATE.net_write_command, syncReadPos, isAuto ? "auto" : "manual", syncCRC);
        if (rc == SyncManager.RESULT.access) {
            // The "!<id>!<position>" form that readPosition parses, e.g. "!42!1500".
            final String data = "!" + Long.toString(syncID) + "!" + syncReadPos;
            log("swrite user " + user);

            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    // As in readPosition, a refused start ends the thread without a final state.
                    if (mainApp.requestSyncOperation(SyncManager.STATE.net_write_start, 0, user, syncCRC) != SyncManager.RESULT.access) {
                        return;
                    }

                    boolean res = false;
                    final File local = new File(mainApp.customDevice.tmpPath + syncCRC);

                    // The record goes to the temporary file first, and the upload is attempted
                    // only if that write succeeded.
                    try {
                        final FileOutputStream out = new FileOutputStream(local);
                        try {
                            out.write(data.getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }
                        res = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (res) {
                        final ConnectionBase connection = getConnection();
                        connection.connect(user, pass);
                        connection.cdOrCreateFolder(NetFolderSync);
                        // No same-size skip: another position can have the same length.
                        connection.uploadFile(local, NetFolderSync, syncCRC, false);
                        connection.disconnect();
                        // The write counts as done only when the whole connection sequence leaves
                        // resSync at 0.
                        res = connection.resSync == 0;
                    }

                    local.delete();

                    // Success shows a toast only for a manual write, while failure always shows
                    // one.
                    if (res) {
                        if (!isAuto)
                            mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_manual_sync_write_ok, false);
                    } else {
                        mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet, false);
                    }
                    // The final state carries the exact text that was written.
                    mainApp.requestSyncOperation(res ? SyncManager.STATE.net_write_ok : SyncManager.STATE.net_write_error, 0, data, syncCRC);
                }
            });
            th.start();
            // As with reading, true reports only that the write thread was started.
            return true;
        } else if (rc == SyncManager.RESULT.denied) {
            mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet, false);
        } else if (rc == SyncManager.RESULT.denied_but_not_error) {
            // The manager declined without an error, so the caller is told the request was
            // handled.
            return true;
        }
        return false;
    }
}
