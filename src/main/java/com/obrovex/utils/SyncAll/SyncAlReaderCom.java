/*
 * Syncs the current book's reading position with a remote HTTP service, keyed by the user name and
 * syncCRC. readPosition and writePosition first ask mainApp.requestSyncOperation for permission.
 * They then run the request on a new thread and report the outcome as a SyncManager state through
 * the same call. If a reply contains "login incorrect", both register the user with syncAddUser,
 * wait a second and try once more. The position travels as "!<sync id>!<read position>", which
 * writePosition builds and readPosition parses, while the file, bookmark and connection methods
 * return fixed failure or null values.
 */
package com.obrovex.utils.SyncAll;

import android.util.Log;

import com.obrovex.downloadservice.DownloadListener;
import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.mainApp;
import com.obrovex.utils.TCustomDevice;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SyncAlReaderCom extends BaseSyncAll {

    /**
     * Passes the configured sync name and a null second argument to the base class, and sets TAG
     * for this backend.
     */
    public SyncAlReaderCom() {
        super(mainApp.prefs.intopt.syncName, null);
        TAG = "sync_alreader";
    }


    /**
     * Registers the user for the current book with a bodyless POST of o=setUser. The result is
     * true only on HTTP 200, and any exception, including a failed encoding or connection, gives
     * false. Redirects are not followed, so a 3xx reply also counts as failure. Called only from
     * the second pass of the read and write loops.
     */
    private boolean syncAddUser() {
        boolean result = false;

        HttpURLConnection connection = null;

        try {
            // The n parameter comes from the open book's bookInfo.crc rather than syncCRC.
            URL url = new URL(serverUrl("www.reader-sync.example") + "/aldb/index2.php?o=setUser&u=" + URLEncoder.encode(user, "UTF-8") + "&p=null&n=" + mainApp.book.bookInfo.crc + "&a=YOUR_APP_ID");

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // The body is empty, so every value travels in the query string.
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(DEFAULT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_TIMEOUT);
            connection.connect();

            int status = connection.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK) {
                result = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("adduser", "except" );
        } finally {
            // Disconnecting in finally releases the connection whether the request succeeded,
            // failed or threw.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    @Override
    public boolean readPosition(boolean isAuto, boolean newBook) {
        String msg = null;

        SyncManager.RESULT rc = mainApp.requestSyncOperation(newBook ? SyncManager.STATE.net_read_command_resetfornew : SyncManager.STATE.net_read_command,0, isAuto ? "auto" : "manual", syncCRC);
        if (rc == SyncManager.RESULT.access) {
            if (user != null && user.length() > 0) {
                log("sread user " + user);

                Thread th;
                th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean res = true;
                        String msg1 = null;
                        SyncManager.STATE rc = SyncManager.STATE.net_read_error;
                        long readpos = 0;

                        // A second permission check on the worker thread; if it is refused, the
                        // thread ends without reporting any state.
                        if (mainApp.requestSyncOperation(SyncManager.STATE.net_read_start, 0, user, syncCRC) != SyncManager.RESULT.access) {
                            return;
                        }

                        // At most two passes. The first only requests the position, and the second
                        // runs only after a "login incorrect" reply, registering the user before
                        // retrying. Every other outcome leaves the loop with break.
                        for (int i = 0; i < 2; i++) {
                            if (i == 1) {
                                // add missed users
                                if (!syncAddUser()) {
                                    res = false;
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    // An interrupt only cuts the pause short; the retried request
                                    // still runs.
                                    e.printStackTrace();
                                }
                            }

                            HttpURLConnection connection = null;

                            try {
                                URL url = new URL(serverUrl("www.reader-sync.example") + "/aldb/index2.php?o=get&u=" + URLEncoder.encode(user, "UTF-8") + "&p=null&n=" + URLEncoder.encode(syncCRC, "UTF-8") + "&a=YOUR_APP_ID");

                                connection = (HttpURLConnection) url.openConnection();
                                connection.setRequestMethod("POST");
                                connection.setRequestProperty("Content-length", "0");
                                connection.setUseCaches(false);
                                connection.setAllowUserInteraction(false);
                                connection.setInstanceFollowRedirects(true);
                                connection.setConnectTimeout(DEFAULT_TIMEOUT);
                                connection.setReadTimeout(DEFAULT_TIMEOUT);
                                connection.connect();

                                int status = connection.getResponseCode();

                                // A non-200 status counts as failure, but the body is still read
                                // into msg1 so it reaches the final report.
                                res = (status == HttpURLConnection.HTTP_OK);
                                msg1 = mainApp.customDevice.getConnectionResult(connection);
                            } catch (Exception ex) {
                                rc = SyncManager.STATE.net_read_error;
                                ex.printStackTrace();
                                res = false;
                                msg1 = "except connect";
                                Log.e("readsync", "except" );
                            } finally {
                                if (connection != null) {
                                    try {
                                        connection.disconnect();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                            if (!res) break;

                            // An empty reply after HTTP 200 is treated as a network error and
                            // shows the error toast.
                            if (msg1 == null || msg1.length() <= 0) {
                                res = false;
                                break;
                            }

                            if (msg1.contains("login incorrect")) {
                                // On the first pass this moves on to registration. On the second,
                                // the loop ends with res true and rc still net_read_error, so that
                                // state is reported without a toast.
                                continue;
                            }

                            // reply holds "!<sync id>!<read position>"
                            int p1 = msg1.indexOf('!');
                            int p2 = msg1.lastIndexOf('!');

                            // A reply without two distinct '!' marks is reported as
                            // net_read_error; res stays true, so no error toast is shown.
                            if ((p1 == -1) || (p2 <= p1)) {
                                rc = SyncManager.STATE.net_read_error;
                                break;
                            }

                            StringBuilder s = new StringBuilder();

                            s.setLength(0);
                            for (int ii = p1 + 1; ii < p2; ii++) {
                                s.append(msg1.charAt(ii));
                            }

                            // For the reply "!42!1375\n", p1 is 0, p2 is 3 and sidx is 42. If
                            // syncID is also 42, the result is net_read_no_new. A parsed value of
                            // -1 takes the same branch.
                            long sidx = ColorUtils.parseLongBuilder(s, 10);

                            if ((sidx == -1) || (sidx == syncID)) {
                                if (!isAuto) {
                                    mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_manual_sync_read_no_new, false);
                                }
                                rc = SyncManager.STATE.net_read_no_new;
                                break;
                            } else {
                                s.setLength(0);
                                for (int ii = p2 + 1; ii < msg1.length(); ii++) {
                                    // Characters at or below space, such as the trailing newline
                                    // in "!42!1375\n", are dropped, so readpos becomes 1375.
                                    if (msg1.charAt(ii) > ' ') s.append(msg1.charAt(ii));
                                }
                                readpos = ColorUtils.parseLongBuilder(s, 10);
                                // A new position is reported only when it parses to something
                                // other than -1 and differs from syncReadPos; otherwise a manual
                                // read shows the no-new toast.
                                if ((readpos != -1) && (readpos != syncReadPos)) {
                                    rc = SyncManager.STATE.net_read_goto_new;

                                } else {
                                    if (!isAuto) {
                                        mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_manual_sync_read_no_new, false);
                                    }
                                    rc = SyncManager.STATE.net_read_no_new;
                                }
                            }

                            break;
                        }

                        // Failures from connection, status, empty reply or registration all end
                        // here with res false and become net_read_error.
                        if (!res) {
                            rc = SyncManager.STATE.net_read_error;
                        }

                        if (!res) {
                            mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet, false);
                        }

                        // readpos holds the second field when it was parsed, otherwise 0; msg1
                        // carries the raw reply or "except connect".
                        mainApp.requestSyncOperation(rc, readpos, msg1, syncCRC);
                    }
                });
                th.start();
                // True here means only that the worker thread started, not that a position was
                // read.
                return true;
            } else {
                // With no user name no request is made, and the error is reported at once with a
                // null CRC.
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet, false);
                msg = "invalid user";
                mainApp.requestSyncOperation(SyncManager.STATE.net_read_error, 0, msg, null);
            }
        } else if (rc == SyncManager.RESULT.denied) {
            mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet, false);
        } else if (rc == SyncManager.RESULT.denied_but_not_error) {
            // The manager refused, but not as an error, so the call counts as handled.
            return true;
        }
        return false;
    }

    @Override
    public boolean writePosition(boolean isAuto) {
        String msg = null;

        SyncManager.RESULT rc = mainApp.requestSyncOperation(SyncManager.STATE.net_write_command,syncReadPos, isAuto ? "auto" : "manual", syncCRC);
        if (rc == SyncManager.RESULT.access) {
            final String data;

            // Uses the layout that readPosition parses; syncID 42 and position 1375 give
            // "!42!1375". The string is appended to the URL without encoding.
            data = "!" + Long.toString(syncID) + "!" + syncReadPos;
            if (user != null && user.length() > 0) {
                log("swrite user " + user);

                Thread th;
                th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean res = true;
                        SyncManager.STATE rc = SyncManager.STATE.net_write_ok;

                        if (mainApp.requestSyncOperation(SyncManager.STATE.net_write_start, 0, user, syncCRC) != SyncManager.RESULT.access) {
                            return;
                        }

                        String msg1 = null;

                        for (int i = 0; i < 2; i++) {
                            if (i == 1) {
                                // add missed users
                                if (!syncAddUser()) {
                                    res = false;
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            HttpURLConnection connection = null;

                            try {
                                URL url = new URL(serverUrl("www.reader-sync.example") + "/aldb/index2.php?o=put&u=" + URLEncoder.encode(user, "UTF-8") + "&p=null&n=" + URLEncoder.encode(syncCRC, "UTF-8") + "&a=YOUR_APP_ID&v=" + data);

                                connection = (HttpURLConnection) url.openConnection();
                                connection.setRequestMethod("POST");
                                connection.setRequestProperty("Content-length", "0");
                                connection.setUseCaches(false);
                                connection.setAllowUserInteraction(false);
                                // Unlike the read request, redirect handling is left at the
                                // HttpURLConnection default.
                                connection.setConnectTimeout(DEFAULT_TIMEOUT);
                                connection.setReadTimeout(DEFAULT_TIMEOUT);
                                connection.connect();

                                int status = connection.getResponseCode();

                                res = (status == HttpURLConnection.HTTP_OK);
                                msg1 = mainApp.customDevice.getConnectionResult(connection);
                            } catch (Exception ex) {
                                rc = SyncManager.STATE.net_write_error;
                                ex.printStackTrace();
                                res = false;
                                msg1 = "except connect";
                            } finally {
                                if (connection != null) {
                                    try {
                                        connection.disconnect();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                            if (!res) break;

                            // An empty reply after HTTP 200 ends the loop with res true, so it
                            // counts as a successful write.
                            if (msg1 == null || msg1.length() <= 0) {
                                break;
                            }

                            // A second "login incorrect" ends the loop with res false, so it
                            // is reported as a write error.
                            if (msg1.contains("login incorrect")) {
                                if (i == 1) res = false;
                                continue;
                            }

                            // Any other reply body is not inspected; HTTP 200 alone means success.
                            break;
                        }

                        // Only manual writes show the success toast, but failures show the error
                        // toast in both modes. The final report always passes position 0.
                        if (res) {
                            if (!isAuto)
                                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_manual_sync_write_ok, false);
                        } else {
                            mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet, false);
                            rc = SyncManager.STATE.net_write_error;
                        }
                        mainApp.requestSyncOperation(rc, 0, msg1, syncCRC);
                    }
                });
                th.start();
                return true;
            } else {
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet, false);
                msg = "invalid user";
                mainApp.requestSyncOperation(SyncManager.STATE.net_write_error, 0, msg, null);
            }
        } else if (rc == SyncManager.RESULT.denied) {
            mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet, false);
        } else if (rc == SyncManager.RESULT.denied_but_not_error) {
            return true;
        }
        return false;
    }

    @Override
    public boolean uploadFile(File input, String remoteFileName, String folder, boolean overwrite) {
        return false;
    }

    @Override
    public DOWNLOADRESULT downloadFile(File output, String remoteFileName, String remoteFolder, String tag, DownloadListener listener) {
        return DOWNLOADRESULT.ERROR;
    }

    @Override
    public DOWNLOADRESULT downloadBookmarks(File output) {
        return null;
    }

    @Override
    public ConnectionBase getConnection() {
        return null;
    }

    @Override
    public boolean isReady(boolean isAutoMode, boolean normalAlert) {
        boolean res = TCustomDevice.isNetworkAvailable();

        if (!res && normalAlert && isAutoMode)
            mainApp.registerSyncReceiver(mainApp.mainActivity);

        return res;
    }
}
