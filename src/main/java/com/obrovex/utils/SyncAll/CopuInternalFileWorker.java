/*
 * Copies a file named in the worker's input data into a "Storage" folder under the download path,
 * in an author subfolder when an author is given, then shows a toast with the outcome. A name
 * without char 1 is copied directly as a file. A name with char 1 is an archive path plus an inner
 * entry path. That entry is opened through the AlFiles readers (RAR or comic-book bypass wrapped
 * by AlFilesRAR, or the native reader wrapped by AlFilesZIP) and streamed to the target. The
 * worker returns success even when the copy fails.
 */
package com.obrovex.utils.SyncAll;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obrovex.alreadertest.R;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_FILE_TYPE;
import com.obrovex.engbook.level1.AlFileZipEntry;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesBypassNative;
import com.obrovex.engbook.level1.AlFilesBypassRAR;
import com.obrovex.engbook.level1.AlFilesRAR;
import com.obrovex.engbook.level1.AlFilesZIP;
import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneEntry;

import java.io.File;
import java.util.ArrayList;

public class CopuInternalFileWorker extends Worker {
    /**
     * Tag passed to MainLog for every message from this worker.
     */
    private static final String TAG = "copyinternal";

    /**
     * Input data keys: FILE_NAME holds the source path, and AUTHOR, when non-null, adds a
     * subfolder to the target directory.
     */
    public static final String FILE_NAME = "filename";
    public static final String AUTHOR = "author";
    public static final String TITLE = "title";

    private void log(String str) {
        log(str, false);
    }
    private void log(String str, boolean error) {
        MainLog.logMessage(TAG, str, error);
    }

    public CopuInternalFileWorker(Context context,
                                  WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Stays false unless a copy call returns true; it alone picks which toast is shown at the
        // end.
        boolean res = false;
        String name_show = null;

        try {
            log("start sync");
            Data start_data = getInputData();
            String fn = start_data.getString(FILE_NAME);
            String fa = start_data.getString(AUTHOR);
            String ft = start_data.getString(TITLE);

            AlFiles st = null;

            // Example: a download path of "/dl" and author "Ann" give "/dl/Storage/Ann/"; a null
            // author gives "/dl/Storage/".
            String path = OneEntry.getDownloadPath() + "/Storage/" + (fa != null ? fa + "/" : "");
            File f = new File(path);
            if (!f.exists()) {
                f.mkdir();
            }

            // the file name may hold the archive path and the inner entry path separated by char 1
            String fnback = null;
            String fifile = fn;
            // Example: "/dl/a.zip" + char 1 + "d/b.fb2" + char 1 + "x" gives fifile "/dl/a.zip"
            // and fnback "d/b.fb2"; anything after a second char 1 is dropped.
            int mm = fn.indexOf(1);

            if (mm != -1) {
                fifile = fn.substring(0, mm);
                fnback = fn.substring(mm + 1);
                mm = fnback.indexOf(1);

                if (mm != -1)
                    fnback = fnback.substring(0, mm);
            }

            String fname;
            if (fnback == null) {
                fname = fifile;
                name_show = fifile;
            } else {
                fname = fnback;
                name_show = fnback;
            }

            // Only the last path segment names the target, so "d/b.fb2" becomes "b.fb2".
            mm = fname.lastIndexOf('/');
            if (mm != -1) {
                fname = fname.substring(mm + 1);
                name_show = fname;
            }

            // A blank name, such as one ending in '/', skips copying, so res stays false and the
            // not-found toast is shown.
            if (name_show != null && fname.trim().length() > 0) {
                if (fnback == null) {
                    res = mainApp.device.copyFileToFile(fifile, path + fname);
                } else {
                    TAL_FILE_TYPE ft_zip = TAL_FILE_TYPE.TXT;
                    ArrayList<AlFileZipEntry> zf = null;

                    // Only these extensions are probed by the RAR bypass detector, which also
                    // fills zf with the archive entries; any other archive keeps TXT and goes to
                    // the native reader.
                    if (fifile.toLowerCase().endsWith(".rar") || fifile.toLowerCase().endsWith(".cbr") ||
                            fifile.toLowerCase().endsWith(".cbz") || fifile.toLowerCase().endsWith(".cb7")) {
                        zf = new ArrayList<>(0);
                        ft_zip = AlFilesBypassRAR.isBypassRARFile(fifile, zf);
                    }

                    // A comic extension that the detector cannot read as RAR falls back to the
                    // native reader and the ZIP probe below, for example a .cbz that is really a
                    // ZIP.
                    if (ft_zip == TAL_FILE_TYPE.RARUnk && !fifile.toLowerCase().endsWith(".rar")) {
                        ft_zip = TAL_FILE_TYPE.TXT;
                    }

                    AlFilesZIP zip = null;
                    int result_open = -1;

                        if (ft_zip == TAL_FILE_TYPE.TXT) {
                            st = new AlFilesBypassNative();
                            result_open = st.initState(fifile, null, null);
                        } else if (ft_zip == TAL_FILE_TYPE.RARUnk || ft_zip == TAL_FILE_TYPE.A7ZUnk) {
                            // An unrecognised RAR or 7z archive leaves st null, so nothing is
                            // copied and res stays false.
                            st = null;
                        } else {
                            st = new AlFilesBypassRAR();
                            st.setLoadTime1(true);
                            result_open = st.initState(fifile, null, zf);
                        }

                    if (st != null) {
                        // The bypass reader only exposes the raw archive, so AlFilesRAR is layered
                        // on it to open the inner entry fnback.
                        if (st.getIdentStr().equalsIgnoreCase("bypassrar")) {
                            AlFiles rar = new AlFilesRAR();
                            result_open = rar.initState(fnback, st, zf);
                            st = rar;
                        } else {
                            AlFiles tt = st;

                            // zf is replaced by a fresh list that the ZIP probe fills; when the
                            // file is a ZIP, AlFilesZIP opens entry fnback over the native reader.
                            ft_zip = AlFilesZIP.isZIPFile(fifile, tt, zf = new ArrayList<AlFileZipEntry>(0),
                                    null, mainApp.book.bookOptions.codePageZIP);

                            if (ft_zip == TAL_FILE_TYPE.ZIP) {
                                zip = new AlFilesZIP();
                                result_open = zip.initState(fnback, tt, zf);
                                st = zip;
                            }
                        }

                        // An empty entry or a nonzero open result discards the reader, so res
                        // stays false.
                        if (st.getSize() < 1 || result_open != 0) {
                            st.close();
                            st = null;
                        }

                        if (st != null) {
                            try {
                                // The finally block closes the reader even when the copy throws.
                                res = mainApp.device.copyStreamToFile(st, path + fname);
                            } finally {
                                st.close();
                            }
                        }

                        // The inflater is released separately from the reader close above.
                        if (zip != null) {
                            zip.closeInflater();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception only prints its trace, and res keeps the value it had, so the toast
            // below still runs.
            e.printStackTrace();
        }

        if (!res) {
            mainApp.device.showToast(mainApp.main_context, mainApp.globalRes.getString(R.string.setting_common_syncuploadfile) + ": file not found");
        } else {
            // The toast shows the copied file name, or a generic "file > OK" text when no name was
            // set.
            mainApp.device.showToast(mainApp.main_context, name_show == null ? "file > " + mainApp.globalRes.getString(R.string.button_ok) : name_show);
        }
        // Success is returned whatever happened, so WorkManager never retries this work.
        return Result.success();
    }
}
