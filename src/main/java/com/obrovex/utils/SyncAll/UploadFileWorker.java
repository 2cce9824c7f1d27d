/*
 * Runs as a WorkManager job that uploads one file to the sync target chosen by its input data. It
 * reads the file path, folder type and sync mode, works out the remote folder and name, and checks
 * that the file is readable and within the size limit. It then builds the backend for the mode and
 * uploads. Failures are shown as a toast and logged, and the job reports success either way.
 */
package com.obrovex.utils.SyncAll;

import android.content.Context;
import android.text.format.Time;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;

public class UploadFileWorker extends Worker {
    private final static String TAG = "uploadbook";

    /**
     * Keys for getInputData(): the file path, the folder type (one of the constants below) and the
     * numeric sync mode.
     */
    public static final String FILE_NAME1 = "filename";
    public static final String SYNC_FOLD = "folder";
    public static final String SYNC_MODE = "syncmode";

    public final static int FOLDER_BOOK = 0;
    public final static int FOLDER_BMK = 1;
    public final static int FOLDER_BACKUP = 2;
    public final static int FOLDER_SYNC = 4;

    public UploadFileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private void log(String s) {
        log(s, false);
    }

    private void log(String s, boolean error) {
        MainLog.logMessage(TAG, s, error);
    }

    @NonNull
    @Override
    public Result doWork() {
        log("start sync");

        Data data = getInputData();
        String filePath = data.getString(FILE_NAME1);
        // Defaults to FOLDER_SYNC. FOLDER_SYNC and FOLDER_BMK keep the default folder and the
        // file's own name.
        int folderType = data.getInt(SYNC_FOLD, FOLDER_SYNC);;

        String toFolder = "AlReaderX-01Sync";
        String toName = filePath;

        switch (folderType) {
            case FOLDER_BACKUP:
                // Puts the device name in front of the file name. Example: "/a/b.bak" with DEVICE
                // "X" becomes "/a/Xb.bak"; a path with no slash gets the prefix at position 0.
                if (filePath == null) break;
                int lastPos = filePath.lastIndexOf('/');
                lastPos++;
                toName = filePath.substring(0, lastPos) + mainApp.customDevice.DEVICE + filePath.substring(lastPos);
                break;
            case FOLDER_BOOK:
                Time time = new Time(Time.getCurrentTimezone());
                time.set(System.currentTimeMillis());
                // Time.month is zero-based, hence the +1: month index 2 gives the subfolder suffix
                // "-03".
                toFolder = "AlReaderX-01Book" + String.format("/%04d-%02d", time.year, time.month+1);
                break;
        }

        String errorInfo = mainApp.resources.getString(R.string.message_error_unknown);

        int syncMode = data.getInt(SYNC_MODE, 0);
        File file = null;
        if (filePath != null) {
            log("sync file " + filePath);
            file = new File(filePath);

            if (file.isFile() && file.canRead() && file.exists()) {
                // The size must be above 0 and below MAX_FILESIZE_FORSYNC; an empty file is also
                // reported as too big.
                if (file.length() <= 0 || file.length() >= BaseSyncAll.MAX_FILESIZE_FORSYNC) {
                    errorInfo = "file size is too big";
                    file = null;
                    log(errorInfo, true);
                }
            } else {
                errorInfo = "file read error";
                file = null;
                log(errorInfo, true);
            }
        } else {
            errorInfo = "file not found";
            log(errorInfo, true);
        }

        BaseSyncAll syncAll = null;

        // Any other mode leaves syncAll null, which leads to the failure branch below.
        if (file != null) {
            // sync modes: 2 - file system, 4 - FTP, 5 - SFTP, 3 - WebDAV
            if (syncMode == 2) {
                syncAll = new SyncFileSystem();
            } else if (syncMode == 4) {
                syncAll = new SyncFTPApache(null);
            } else if (syncMode == 5) {
                syncAll = new SyncSFTP(null);
            } else if (syncMode == 3) {
                syncAll = new SyncWebDav1(null);
            }
        }

        // Uploads only when the backend reports ready. Only the part of toName after its last
        // slash is sent as the remote name.
        if (syncAll != null && syncAll.isReady(false, false) && syncAll.uploadFile(file, toName.substring(toName.lastIndexOf('/') + 1), toFolder, true)) {
            log("upload " + filePath + " ok!");
        } else {
            // When the file passed its checks but the mode is unknown or the upload fails,
            // errorInfo is still the generic unknown-error string.
            mainApp.customDevice.showToast(mainApp.appContext, mainApp.resources.getString(R.string.setting_common_syncuploadfile) + ": " + errorInfo);
            log("error sync method", true);
        }
        log("end sync");
        // Reports success even after a failed upload, so WorkManager does not retry.
        return Result.success();
    }
}
