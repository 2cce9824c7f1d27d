/*
 * Runs queued book downloads in the background, one intent at a time on the IntentService worker
 * thread. onCreate posts the service notification and takes a wake lock, and onDestroy releases
 * it. Each intent's extras pick a catalog or a storage source and fill an OPDSCatalogData. That
 * object goes to OPDSUtils with this service as the status sink, so updateStatus rewrites the
 * notification while the transfer runs. The outcome is shown as a toast and passed to whichever
 * listener setListener last installed, with the shared lock guarding that static reference.
 */
package com.obrovex.downloadservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OPDSCatalogData;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OPDSUtils;
import com.vallezo.neverland.alreaderpro.R;

public class DownloadService extends IntentService implements DownloadListener {
    /**
     * Held from onCreate to onDestroy; null means no lock is held, so acquireWakeLock and
     * releaseWakeLock can each be called more than once.
     */
    PowerManager.WakeLock wakeLock = null;

    /**
     * Time of the last notification update; reset to 0 for each intent so the first status of
     * every download passes the throttle in updateStatus.
     */
    private long lastStatusTime = 0;
    /**
     * Monitor for the static listener; new makes it a distinct object rather than the shared empty
     * string literal.
     */
    public static final String lock = new String("");
    /**
     * Static so a screen can receive results from service instances it never holds; it may be
     * null, and each use checks for that.
     */
    private static DownloadListener listener;

    public static void setListener(DownloadListener newListener) {
        synchronized (lock) {
            listener = newListener;
        }
    }

    public void releaseWakeLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
                log("WAKELOCKDWN OFF");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when release throws, so a later acquire builds a fresh lock instead of
        // returning early.
        wakeLock = null;
    }

    void log(String s) {
        logMessage(s, false);
    }

    void logMessage(String message, boolean force) {
        MainLog.logMessage("DownloadService", message, force);
    }

    public void acquireWakeLock() {
        // Keeps at most one wake lock per service instance.
        if (wakeLock != null) return;

        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

            // Older Onyx devices get a full wake lock; every other device gets a partial one,
            // which keeps the CPU running but not the screen.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old)) {
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getPackageName() + "#DownloadService");
            } else if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName() + "#DownloadService");
            } else {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName() + "#DownloadService");
            }
            if (wakeLock != null) {
                wakeLock.acquire();
                log("WAKELOCKDWN ON");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure no lock is held, so releaseWakeLock later has nothing to release.
            wakeLock = null;
        }

    }

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        APIWrap.createDownloadServiceNotification(this, getString(R.string.downloadservice_title), getString(R.string.tooltip_wait));
        log("onCreate: ");
        acquireWakeLock();
    }

    @Override
    public void onDestroy() {
        log("onDestroy: ");
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) return;

        lastStatusTime = 0;

        String downloadName = intent.getStringExtra("downloadname");
        log("onHandleIntent: start ");

        OPDSCatalogData catalog = null;
        String catalogUrl = intent.getStringExtra("liburl");
        // Mode 0 is an OPDS catalog given by liburl; mode 1 is a storage source given by
        // storageurl and is chosen only when liburl is absent. If neither extra is set, mode 1
        // runs with a null path.
        int mode = 0;
        if (catalogUrl == null) {
            catalogUrl = intent.getStringExtra("storageurl");
            mode = 1;
        }
        if (mode == 0) {
            catalog = new OPDSCatalogData();
            catalog.path = catalogUrl;
            catalog.password = intent.getStringExtra("libauth");
            catalog.proxy = intent.getStringExtra("libproxy");
            // Missing extras fall back to proxy type 0 and id -1.
            catalog.proxyType1 = intent.getIntExtra("libproxytype", 0);
            catalog.title = intent.getStringExtra("libtitle");
            catalog.id = intent.getLongExtra("libid", -1);
        } else if (mode == 1) {
            catalog = new OPDSCatalogData();
            catalog.path = catalogUrl;
            catalog.proxy = intent.getStringExtra("libproxy");
            catalog.password = intent.getStringExtra("libauth");
            catalog.proxyType1 = intent.getIntExtra("libproxytype", 0);
            catalog.title = intent.getStringExtra("libtitle");
            // Only storage downloads read libhttp1, which defaults to 1.
            catalog.useHTTP1 = intent.getIntExtra("libhttp1", 1);
            catalog.id = intent.getLongExtra("libid", -1);
        }

        String urlbook = intent.getStringExtra("downloadurl");
        String cachedir = intent.getStringExtra("downloaddir");
        boolean fixbook = intent.getBooleanExtra("booksupport", false);

        String downloadFile = null;

        String author = intent.getStringExtra("bookauthor");
        String file = intent.getStringExtra("booktitle");

        // Replaces the waiting text with the book name before the transfer starts.
        APIWrap.createDownloadServiceNotification(this, getString(R.string.downloadservice_title), downloadName + "...");

        log("onHandleIntent: download " + urlbook);

        switch (mode) {
            case 0:
                // Passing this makes OPDSUtils report progress through updateStatus.
                downloadFile = OPDSUtils.downloadBookOPDSFromService2(catalog, urlbook, cachedir, downloadName, this, fixbook, author, file);
                break;
            case 1:
                downloadFile = OPDSUtils.downloadBookStorageFromService2(catalog, urlbook, cachedir, downloadName, this, fixbook);
        }

        String what = "\n" + downloadName;
        // A null result means success; otherwise the string describes the failure and is logged at
        // the end.
        if (downloadFile == null) {
            mainApp.customDevice.showToast(this, getResources().getString(R.string.message_downloadbook_ok) + what, false);
            // Holding lock stops setListener from swapping the listener mid-call; listener
            // exceptions are swallowed so the intent still finishes.
            synchronized (lock) {
                if (listener != null) {
                    try {
                        listener.downloadedOk1(downloadName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            mainApp.customDevice.showToast(this, getResources().getString(R.string.message_downloadbook_error) + what, true);
            synchronized (lock) {
                if (listener != null) {
                    try {
                        // Failure is signalled by a null name.
                        listener.downloadedOk1(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        log("onHandleIntent: end " + urlbook + " " + (downloadFile == null ? "Ok" : downloadFile));
    }

    @Override
    public void updateStatus(String message) {
        long currentTime = System.currentTimeMillis();

        // Updates at most about once a second. With lastStatusTime 10000, a message at 10500 is
        // dropped, while one at 11001 is shown and becomes the new mark. Null messages are
        // ignored.
        if (message != null && currentTime - lastStatusTime > 1000) {
            APIWrap.createDownloadServiceNotification(this, getString(R.string.downloadservice_title), message);
            lastStatusTime = currentTime;
        }
    }

    @Override
    public void downloadedOk1(String s) {
    }
}
