/*
 * Downloads books, thumbnails and catalog listings, either from OPDS catalogs over an HTTP
 * connection (OPDSConnectionHUC) or from WebDAV, FTP and SFTP storage through BaseSyncAll clients
 * built from the catalog's path, password, proxy and useHTTP1 fields. The four public download
 * entry points record each book in the download list before and after the transfer and, for OPDS
 * books, may add it to favorites. They hand the real transfer to downloadOPDSBook or
 * downloadStorageBook, which return null on success or a localized error message. readOPDS caches
 * a feed body to a temp file and parses it into the OPDSState history, while readStorage turns a
 * remote folder listing into feed entries. The static reportApp and its lock allow only one
 * app-started download at a time; service downloads bypass that gate.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import android.util.Log;

import com.obrovex.downloadservice.DownloadListener;
import com.obrovex.engbook.forpublic.BookMetadata;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.mainApp;
import com.obrovex.readbase.TBase;
import com.obrovex.utils.SyncAll.BaseSyncAll;
import com.obrovex.utils.SyncAll.ConnectionBase;
import com.obrovex.utils.SyncAll.SyncFTPApache;
import com.obrovex.utils.SyncAll.SyncSFTP;
import com.obrovex.utils.SyncAll.SyncWebDav1;
import com.obrovex.viscomp.dialogs.openfile.OPDSState;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OPDSUtils {
    /**
     * Gates every printStackTrace and Log.e call in this class; it has no effect on results.
     */
    private final static boolean debug_mode = true;

    /**
     * Block size for network reads. A buffer of exactly this length gets one bulk read; any other
     * length is filled one byte at a time.
     */
    private final static int BUFFER_SIZE = 1024;

    /**
     * Chooses both the cache file name and the parser reader used by readOPDS.
     */
    public enum ReaderType {
        readFeed, openSearch

    }

    /**
     * Scratch builder shared by all calls to readStorage for building file hrefs; it is cleared
     * with setLength(0) before each use.
     */
    private static StringBuilder sbPath = new StringBuilder();

    /**
     * Removes a local file if it exists. The result of delete() is ignored, and any exception is
     * swallowed, so callers cannot tell whether removal succeeded.
     */
    private static void deleteDownloadFile(String fname) {
        try {
            File del_file = new File(fname);
            if (del_file.exists()) {
                del_file.delete();
            }
        } catch (Exception e) {
            if (debug_mode)
                e.printStackTrace();
        }
    }

    /**
     * Deletes a remote file or folder on the catalog's storage, returning false on an unknown
     * storage type, a client that is not ready, a failure or a 10-second timeout. fn is split at
     * its last '/' into folder and name before the client call.
     */
    public static boolean deleteStorageFileOrFolder (final OPDSCatalogData activeOPDS , String fn, final boolean delDir) {
        final BaseSyncAll sync;


        BaseSyncAll.ExternalAddress external_addr = new BaseSyncAll.ExternalAddress();
        external_addr.addr = activeOPDS.path;
        external_addr.pass = activeOPDS.password;
        external_addr.user = activeOPDS.proxy;
        // The catalog's proxy field is used as the storage user name, and a nonzero useHTTP1
        // becomes the client's addon flag.
        external_addr.addon = activeOPDS.useHTTP1 != 0;


        // proxyType1 1, 2 and 3 select WebDAV, FTP and SFTP. Any other value fails at once without
        // contacting a server.
        if (activeOPDS.proxyType1 == 1)
            sync = new SyncWebDav1(external_addr);
        else if (activeOPDS.proxyType1 == 2)
            sync = new SyncFTPApache(external_addr);
        else if (activeOPDS.proxyType1 == 3)
            sync = new SyncSFTP(external_addr);
        else
            return false;

        if (!sync.isReady(false, false)) {
            return false;
        }

        final String folder;
        final String fname;

        // Example: "books/a.fb2" gives folder "books" and name "a.fb2"; "a.fb2" with no slash
        // gives folder "" and name "a.fb2".
        int p1 = fn.lastIndexOf('/');
        if (p1 == -1) {
            folder = "";
            fname = fn;
        } else {
            folder = fn.substring(0, p1);
            fname = fn.substring(p1 + 1);
        }

        // The delete runs on its own worker thread so the caller can stop waiting after a fixed
        // time.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> future = executor.submit(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                try {
                    // Any exception from the client becomes false, so ExecutionException below
                    // only covers failures outside this try.
                    return (delDir?sync.deleteDir(fname, folder):sync.deleteFile(fname, folder));
                } catch (Exception e) {
                    return false;
                }
            }
        });

        boolean result = false;

        try {
            // Waits at most 10 000 ms. After a normal return the task is already done, so
            // cancel(true) has nothing left to stop.
            result = future.get(10000L, TimeUnit.MILLISECONDS);
            future.cancel(true);
        } catch (InterruptedException e) {
            // executor was interrupted
            result = false;
        } catch (ExecutionException e) {
            // an exception was thrown during the execution of the task caught in e.getCause()
           result = false;
        } catch (TimeoutException e) {
            // execution timed out
            result = false;
        }

        // On timeout this interrupts the still-running delete; in every case it releases the
        // worker thread.
        executor.shutdownNow();
        return result;
    }

    /**
     * App-started OPDS download. If another app download holds reportApp, it returns the
     * not-connected message at once and leaves reportApp untouched, because that value belongs to
     * the running call. Otherwise it claims reportApp, records the entry, downloads, then on
     * success adds a favorite when asked and marks the entry done. reportApp is released before
     * returning null or the error text.
     */
    public static String downloadBookOPDSFromApp2(OPDSCatalogData activeLibrary , final String cat_source, final String folder, final String filename, DownloadListener report, final boolean addfavor, String author, String title) {
        synchronized (syncDownloadFromAppObj) {
            if (reportApp != null)
                return mainApp.resources.getString(R.string.netlib_error_notconnected);
            reportApp = report;
        }

        // Status bits: 2 means a favorite was requested, and 1 is added after a successful
        // download. With addfavor the entry goes from 2 to 3; without it, from 0 to 1. Type 7 tags
        // OPDS downloads, and 10 tags storage downloads below.
        int addfavor_result = 0;
        if (addfavor) addfavor_result |= 2;

        // The entry is written before the transfer, so a failed download still leaves a record
        // with the done bit clear.
        add2DownloadList(activeLibrary, cat_source, folder + "/" + filename, author, title, addfavor_result, 7);

        String err = downloadOPDSBook(activeLibrary, cat_source, folder, filename, report);

        // The favorite is added only after success because add2FavorAfterDownloads scans the
        // downloaded file for its metadata.
        if (err == null && addfavor)
            add2FavorAfterDownloads(folder + "/" + filename, author, title);

        if (err == null)
            add2DownloadList(activeLibrary, cat_source, folder + "/" + filename, author, title, 1 | (addfavor?2:0), 7);

        // Clearing under the same lock used for progress reports lets the next app download start
        // and stops later reports to this listener.
        synchronized (syncDownloadFromAppObj) {
            reportApp = null;
        }
        return err;
    }

    /**
     * Same sequence as the app variant, but it neither checks nor sets reportApp, so it can run
     * while an app download is in progress.
     */
    public static String downloadBookOPDSFromService2(OPDSCatalogData activeLibrary , final String cat_source, final String folder, final String filename, DownloadListener report, final boolean addfavor, String author, String title) {
        int addfavor_result = 0;
        if (addfavor) addfavor_result |= 2;

        add2DownloadList(activeLibrary, cat_source, folder + "/" + filename, author, title, addfavor_result, 7);

        String err = downloadOPDSBook(activeLibrary, cat_source, folder, filename, report);

        if (err == null && addfavor)
            add2FavorAfterDownloads(folder + "/" + filename, author, title);

        if (err == null)
            add2DownloadList(activeLibrary, cat_source, folder + "/" + filename, author, title, 1 | (addfavor?2:0), 7);

        return err;
    }

    /**
     * App-started storage download, gated by reportApp like the OPDS variant. It writes
     * download-list entries only when addfavor is set, and never calls add2FavorAfterDownloads.
     * Author and title are passed as null.
     */
    public static String downloadBookStorageFromApp2(OPDSCatalogData activeLibrary , final String cst_source, final String folder, final String filename, final DownloadListener report, final boolean addfavor) {

        synchronized (syncDownloadFromAppObj) {
            if (reportApp != null)
                return mainApp.resources.getString(R.string.netlib_error_notconnected);
            reportApp = report;
        }

        int addfavor_result = 0;
        if (addfavor) addfavor_result |= 2;

        // Without addfavor, no download-list entry is made at all, before or after the transfer.
        if (addfavor) {
            add2DownloadList(activeLibrary, cst_source, folder + "/" + filename, null, null, addfavor_result, 10);
        }

        String err = downloadStorageBook(activeLibrary, cst_source, folder, filename, report);

        if (err == null && (addfavor))
            add2DownloadList(activeLibrary, cst_source, folder + "/" + filename, null, null, 1 | (addfavor?2:0), 10);

        synchronized (syncDownloadFromAppObj) {
            reportApp = null;
        }
        return err;
    }

    /**
     * Storage download without the reportApp gate. Otherwise it follows the same steps as
     * downloadBookStorageFromApp2.
     */
    public static String downloadBookStorageFromService2(OPDSCatalogData activeLibrary , final String cst_source, final String folder, final String filename, final DownloadListener report, final boolean addfavor) {
        int addfavor_result = 0;
        if (addfavor) addfavor_result |= 2;


        if (addfavor) add2DownloadList(activeLibrary, cst_source, folder + "/" + filename, null, null, addfavor_result, 10);

        String err = downloadStorageBook(activeLibrary, cst_source, folder, filename, report);

        if (err == null && (addfavor))
            add2DownloadList(activeLibrary, cst_source, folder + "/" + filename, null, null, 1 | (addfavor?2:0), 10);

        return err;
    }

    /**
     * Adds a freshly downloaded file to favorites, but only when the preference holds exactly one
     * of the values 1, 2, 4, 8, 16 or 32. For example, 3 or 0 skips the call, and 4 proceeds.
     * Nothing is added if a favorite already exists for the path, or if metadata scanning returns
     * null.
     */
    protected static void add2FavorAfterDownloads(final String fname, String author, String title) {
        final int favor = mainApp.prefs.options.opdsDownload2Favor;
        if (favor == 1 || favor == 2 ||
            favor == 4 || favor == 8 ||
            favor == 16 || favor == 32) {

            TBase baseEngine = mainApp.baseEngine;
            // A result of 0 means no favorite is stored for this path yet; any other id leaves the
            // existing entry as it is.
            long fav_id = baseEngine.getFavoritesValuesByPath(fname);
            if (fav_id == 0) {
                BookMetadata meta = mainApp.book.scanMetadataExtended(fname, false);
                if (meta != null) {
                    // Title falls back from the scanned metadata to the caller's title, then to
                    // "". The author uses the first metadata author, then the caller's author,
                    // then "".
                    String bookTitle = meta.title;
                    if (bookTitle == null)
                        bookTitle = title;
                    if (bookTitle == null)
                        bookTitle = "";

                    String bookAuthor = null;
                    if (meta.authors != null && meta.authors.size() > 0)
                        bookAuthor = meta.authors.get(0);
                    if (bookAuthor == null)
                        bookAuthor = author;
                    if (bookAuthor == null)
                        bookAuthor = "";

                    // The favorite is keyed by the metadata's fullFavorName and stores
                    // fullRealName, not the plain download path used for the lookup above.
                    baseEngine.setFavoritesValuesByPath(meta.fullFavorName, favor, bookTitle, bookAuthor, meta.fullRealName);
                }
            }
        }
    }

    /**
     * Thin pass-through to the base engine, so every download-list write goes through one place.
     */
    protected static void add2DownloadList(final OPDSCatalogData activeLibrary, final String url_download, final String downloads_dir, final String author, final String title, final int status, final int type) {
        mainApp.baseEngine.add2DownloadList(activeLibrary, url_download, downloads_dir, author, title, status, type);
    }

    /**
     * Monitor for reportApp and for every progress callback to a DownloadListener in this class.
     */
    protected final static String syncDownloadFromAppObj = "";
    /**
     * Non-null while an app-started download runs. Its presence makes a second app download return
     * an error at once.
     */
    protected static DownloadListener reportApp = null;

    /**
     * Streams one OPDS book to folder/filename. It makes the folder, announces the name, removes
     * any old copy, then connects with a 30-second limit. Next it copies the body in blocks,
     * reporting progress, and checks the byte count against the declared length. Any failed or
     * short download is deleted. Returns null on success, or the text of the first failure.
     */
    private static String downloadOPDSBook(OPDSCatalogData activeLibrary ,final String cat_source, String folder, String filename, DownloadListener report) {
        if (cat_source == null)
            return mainApp.resources.getString(R.string.netlib_error_notconnected);

        try {
            File folderFile = new File(folder);
            // mkdir makes only the last path element; a folder that already exists is left as it
            // is.
            folderFile.mkdir();
        } catch (Exception e) {
            if (debug_mode) e.printStackTrace();
            return mainApp.resources.getString(R.string.message_error_unknown);
        }

        // Progress is reported under the shared lock, and skipped once the thread has been
        // interrupted.
        synchronized (syncDownloadFromAppObj) {
            if (report != null) {
                if (!Thread.currentThread().isInterrupted())
                    report.updateStatus(filename);
            }
        }

        // Removes a leftover from an earlier attempt, so a partial file cannot survive a new try.
        deleteDownloadFile(folder + "/" + filename);

        final OPDSConnectionBase net_modul = new OPDSConnectionHUC();

        InputStream in = null;
        try {
            in = getConnectInputStream(net_modul, activeLibrary ,cat_source);
        } catch (Exception e) {
            if (debug_mode) e.printStackTrace();
            in = null;
        }

        // null covers a connect failure, an exception and the 30-second timeout alike.
        if (in == null) {
            return mainApp.resources.getString(R.string.message_error_unknown);
        }

        FileOutputStream out = null;

        // A FileNotFoundException returns its own message. Other exceptions leave out null, which
        // is handled just below.
        try {
            out = new FileOutputStream(folder + "/" + filename);
        } catch (FileNotFoundException e) {
            if (debug_mode) e.printStackTrace();
            net_modul.close();
            return e.getMessage();
        } catch (Exception e) {
            if (debug_mode) e.printStackTrace();
        }

        if (out == null) {
            net_modul.close();
            return mainApp.resources.getString(R.string.message_error_unknown);
        }

        int sz = 0;
        int real_sz = 0;
        boolean reading_end = false;

        // The loops treat -1 as an unknown body length; any other value is the number of bytes
        // expected.
        sz = net_modul.getDataLength();

        boolean wasError = false;
        boolean isDataEnd = false;
        // count from the latest block read, 0 when that read fails
        int sz_read = 0;
        // The loop runs while the length is unknown or still short, and stops on a non-positive
        // read, an end flag or an interrupt. When real_sz reaches sz it stops at once, whatever
        // else is set.
        do {
            byte[] tmp_buff;

            // Near the end of a known length, the buffer shrinks to the exact remaining count.
            // Example: sz=2500, real_sz=2048 gives 452 bytes, filled byte by byte, so no byte past
            // the declared length is requested. When nothing remains, a full block is used.
            if (sz != -1  && real_sz + BUFFER_SIZE > sz) {
                int max = (int) (sz - real_sz);
                if (max > 0) {
                    tmp_buff = new byte[max];
                } else {
                    tmp_buff = new byte[BUFFER_SIZE];
                }
            } else {
                tmp_buff = new byte[BUFFER_SIZE];
            }

            sz_read = 0;
            try {
                // A bulk read may return fewer than 1024 bytes, or -1 at end of stream. The byte
                // loop keeps what it has read when the stream ends early.
                if (tmp_buff.length == BUFFER_SIZE)
                    sz_read = in.read(tmp_buff);
                else
                    for (sz_read = 0; sz_read < tmp_buff.length;) {
                        int r = in.read();
                        if (r != -1) {
                            tmp_buff[sz_read++] = (byte) (r & 255);
                        } else {
                            reading_end = true;
                            isDataEnd = true;
                            break;
                        }
                    }
            } catch (InterruptedIOException e) {
                // Restores the interrupt flag so that both the loop condition and the final check
                // see the cancellation.
                Thread.currentThread().interrupt();
                reading_end = true;
            } catch (java.net.ProtocolException e) {
                // A ProtocolException ends reading as if the data had ended, without setting
                // wasError. A known length still catches a shortfall through the size check below.
                isDataEnd = true;
                reading_end = true;
            } catch (IOException e) {
                if (debug_mode) e.printStackTrace();
                reading_end = true;
                wasError = true;
            } catch (Exception e) {
                if (debug_mode) e.printStackTrace();
                reading_end = true;
                wasError = true;
            }

            // A bulk read returning -1 or 0 writes nothing, and the loop condition then ends the
            // transfer.
            if (sz_read > 0) {
                try {
                    // Writes only up to the declared length and drops any excess. Example:
                    // sz=3000, real_sz=2500, sz_read=1024 writes 500 bytes.
                    if (sz != -1 && real_sz + sz_read >= sz) {
                        int rest = (int) (sz - real_sz);
                        out.write(tmp_buff, 0, rest);
                        real_sz += rest;
                    } else {
                        out.write(tmp_buff, 0, (int) sz_read);
                        real_sz += sz_read;
                    }

                    synchronized (syncDownloadFromAppObj) {
                        if (report != null) {
                            String msgStatus = "";

                            if (sz == -1) {
                                // Sizes are shown in whole kB by shifting right by 10; for
                                // example, 5000 bytes shows as 4 kB.
                                msgStatus = String.format("%d kB, %s", real_sz >> 10, filename);
                            } else {
                                msgStatus = String.format("%d/%d kB, %s", Math.min(real_sz, sz) >> 10, sz >> 10, filename);
                            }

                            if (!Thread.currentThread().isInterrupted())
                                report.updateStatus(msgStatus);
                        }
                    }
                } catch (IOException e) {
                    if (debug_mode)
                        e.printStackTrace();
                    wasError = true;
                } catch (Exception e) {
                    if (debug_mode)
                        e.printStackTrace();
                    wasError = true;
                }
            }
        } while (sz == -1 || real_sz < sz ? (sz_read > 0 && !reading_end && !Thread.currentThread().isInterrupted()):false);

        // The output is closed before the result checks so that deleteDownloadFile can remove a
        // bad file.
        try {
            out.close();
        } catch (IOException e) {
            if (debug_mode) e.printStackTrace();
        } catch (Exception e) {
            if (debug_mode) e.printStackTrace();
        }

        net_modul.close();

        if (debug_mode)
            Log.e("OPDSs", "downloadBook: " + Long.toString(sz) + "/" + Integer.toString(real_sz) + "/" + (isDataEnd?"end":"none"));

        // Outcomes: any read or write error gives the unknown-error message. With a known length,
        // any mismatch gives the wrong-size message. With an unknown length, only an interrupt is
        // treated as incomplete. In each of these cases the local file is deleted first.
        if (wasError) {
            deleteDownloadFile(folder + "/" + filename);
            return mainApp.resources.getString(R.string.message_error_unknown);
        } else {
            if (sz != -1) {
                if (real_sz != sz) {
                    deleteDownloadFile(folder + "/" + filename);
                    return mainApp.resources.getString(R.string.netlib_error_wrongsize);
                }
            } else {
                if (Thread.currentThread().isInterrupted()) {
                    deleteDownloadFile(folder + "/" + filename);
                    return mainApp.resources.getString(R.string.netlib_error_wrongsize);
                }
            }
        }

        return null;
    }

    /**
     * Storage counterpart of downloadOPDSBook. It builds a sync client from the catalog fields,
     * then splits cat_source into remote folder and name. The client writes straight to
     * folder/filename and receives the listener for its own progress reports. NOTEXISTS, ERROR and
     * an interrupt delete the local file; any other result is success.
     */
    private static String downloadStorageBook(OPDSCatalogData activeLibrary, final String cat_source, String folder, String filename, DownloadListener report) {
        if (cat_source == null)
            return mainApp.resources.getString(R.string.netlib_error_notconnected);

        try {
            File folderFile = new File(folder);
            folderFile.mkdir();
        } catch (Exception e) {
            if (debug_mode) e.printStackTrace();
            return mainApp.resources.getString(R.string.message_error_unknown);
        }

        synchronized (syncDownloadFromAppObj) {
            if (report != null) {
                if (!Thread.currentThread().isInterrupted())
                    report.updateStatus(filename);
            }
        }

        deleteDownloadFile(folder + "/" + filename);

        final BaseSyncAll sync;

        BaseSyncAll.ExternalAddress external_addr = new BaseSyncAll.ExternalAddress();
        external_addr.addr = activeLibrary.path;
        external_addr.pass = activeLibrary.password;
        external_addr.user = activeLibrary.proxy;
        external_addr.addon = activeLibrary.useHTTP1 != 0;

        if (activeLibrary.proxyType1 == 1)
            sync = new SyncWebDav1(external_addr);
        else if (activeLibrary.proxyType1 == 2)
            sync = new SyncFTPApache(external_addr);
        else if (activeLibrary.proxyType1 == 3)
            sync = new SyncSFTP(external_addr);
        else
            return mainApp.resources.getString(R.string.message_error_unknown);

        if (!sync.isReady(false, false)) {
                return mainApp.resources.getString(R.string.message_error_unknown);
        }

        final String folder_fin;
        final String filename_fin;

        // Example: "/books/x.epub" gives remote folder "/books" and name "x.epub"; a source
        // without a slash uses folder "".
        int p1 = cat_source.lastIndexOf('/');
        if (p1 == -1) {
            folder_fin = "";
            filename_fin = cat_source;
        } else {
            folder_fin = cat_source.substring(0, p1);
            filename_fin = cat_source.substring(p1 + 1);
        }

        BaseSyncAll.DOWNLOADRESULT r = sync.downloadFile(folder + "/" + filename, filename_fin, folder_fin, "", report);
        if (debug_mode)
            Log.e("Storage ", "downloadBook: " + r.toString());

        if (r == BaseSyncAll.DOWNLOADRESULT.NOTEXISTS) {
            deleteDownloadFile(folder + "/" + filename);
            return mainApp.resources.getString(R.string.message_error_unknown);
        } else {
            // Any result other than NOTEXISTS and ERROR counts as success unless the thread was
            // interrupted.
            if (r == BaseSyncAll.DOWNLOADRESULT.ERROR) {
                deleteDownloadFile(folder + "/" + filename);
                return mainApp.resources.getString(R.string.message_error_unknown);
            } else {
                if (Thread.currentThread().isInterrupted()) {
                    deleteDownloadFile(folder + "/" + filename);
                    return mainApp.resources.getString(R.string.netlib_error_wrongsize);
                }
            }
        }

        return null;
    }

    /**
     * Runs net_modul_in.connect on a worker thread and waits up to 30 seconds, returning the
     * stream or null. The stream stays open after the executor shuts down, because it belongs to
     * the connection module, which the caller reads and closes.
     */
    private static InputStream getConnectInputStream(final OPDSConnectionBase net_modul_in,
            final OPDSCatalogData activeLibrary,
            final String cat_source) {

        ExecutorService executor = Executors.newSingleThreadExecutor();

        Future<InputStream> future = executor.submit(new Callable<InputStream>() {
            @Override
            public InputStream call() {
                try {
                    // Any exception inside connect becomes null, the same as a timeout.
                    return net_modul_in.connect(activeLibrary, cat_source);
                } catch (Exception e) {
                    return null;
                }
            }
        });

        InputStream result = null;
        try {
            result = future.get(30000L, TimeUnit.MILLISECONDS);
            future.cancel(true);
        } catch (InterruptedException e) {
            // executor was interrupted
            result = null;
        } catch (ExecutionException e) {
            // an exception was thrown during the execution of the task caught in e.getCause()
            result = null;
        } catch (TimeoutException e) {
            // execution timed out
            result = null;
            // Only the timeout branch closes the module here, to abandon the pending connection.
            net_modul_in.close();
        }

        // Interrupts the worker if connect is still blocked after the timeout.
        executor.shutdownNow();
        return result;
    }

    /**
     * Fetches a thumbnail into memory. It returns null for a missing source, a failed connect, a
     * length mismatch or an empty body, and returns the one-byte array {100} when the server
     * answered 404. That lets callers tell "no image" apart from a failure. On success the data is
     * followed by one extra byte.
     */
    public static byte [] getThumb1(OPDSCatalogData activeLibrary, final String cat_source) {

        if (cat_source == null) return null;

        final OPDSConnectionBase net_modul = new OPDSConnectionHUC();

        InputStream in = null;

        try {
            in = getConnectInputStream(net_modul, activeLibrary, cat_source);
        } catch (Exception e) {
            if (debug_mode) e.printStackTrace();
            in = null;
        }

        if (in == null) {
            // respCode is read after a failed connect, so a 404 is still visible even though no
            // stream was returned.
            if (net_modul.respCode == 404)
                return new byte[]{100};
            return null;
        }

        int sz = 0;
        int real_sz = 0;
        boolean reading_end = false;

        sz = net_modul.getDataLength();

        // Blocks are kept as separate fragments and joined once the total length is known.
        ArrayList<ThumbStorage> fragments = new ArrayList<>();

        boolean isDataEnd = false;
        // count from the latest block read, 0 when that read fails
        int sz_read = 0;
        // Unlike the book download, this loop does not check the interrupt flag; it stops on a
        // non-positive read, an end flag or reaching sz.
        do {
            ThumbStorage ts;
            byte[] tmp_buff;

            // Within two blocks of a known end, it reads byte by byte in chunks of at most 512.
            // Example: sz=3000, real_sz=1024 gives min(1976, 512) = 512.
            if (sz != -1  && real_sz + 2 * BUFFER_SIZE >= sz) {

                int max = Math.min((int) (sz - real_sz), BUFFER_SIZE / 2);
                tmp_buff = new byte[max];
            } else {
                tmp_buff = new byte[BUFFER_SIZE];
            }

            sz_read = 0;
            try {
                if (tmp_buff.length == BUFFER_SIZE)
                    sz_read = in.read(tmp_buff);
                else
                    for (sz_read = 0; sz_read < tmp_buff.length;) {
                        int r = in.read();
                        if (r != -1) {
                            tmp_buff[sz_read++] = (byte) (r & 255);
                        } else {
                            reading_end = true;
                            isDataEnd = true;
                            break;
                        }
                    }
            } catch (InterruptedIOException e) {
                Thread.currentThread().interrupt();
                reading_end = true;
            } catch (java.net.ProtocolException e) {
                isDataEnd = true;
                reading_end = true;
            } catch (IOException e) {
                // Read failures only end the loop; whether the image is complete is judged by the
                // length check after the loop.
                if (debug_mode) e.printStackTrace();
                reading_end = true;
            } catch (Exception e) {
                if (debug_mode) e.printStackTrace();
                reading_end = true;
            }

            if (sz_read > 0) {
                ts = new ThumbStorage();
                // The fragment's sz is clamped to the declared length, but real_sz counts every
                // byte read, so an overrun makes the check below return null.
                if (sz != -1 && real_sz + sz_read > sz) {
                    ts.sz = (int) (sz - real_sz);
                    ts.data = tmp_buff;
                } else {
                    ts.sz = sz_read;
                    ts.data = tmp_buff;
                }
                real_sz += sz_read;
                fragments.add(ts);
            }

        } while (sz == -1 || real_sz < sz ? (sz_read > 0 && !reading_end):false);

        net_modul.close();

        // Only a known length is verified; with an unknown length, whatever arrived is accepted.
        if (sz != -1) {
            if (debug_mode)
                Log.e("OPDSs", "getThumb1: " + Long.toString(sz) + "/" + Integer.toString(real_sz) + "/" + (isDataEnd?"end":"none"));

            if (real_sz != sz) {
                return null;
            }
        }

        byte result[] = null;

        if (real_sz > 0) {
            // one extra trailing byte 0xD9 follows the data
            result = new byte[real_sz + 1];
            result[real_sz] = (byte) 0xd9;
            // i is the write offset into result; each fragment adds its clamped size.
            int i = 0;
            for (ThumbStorage ts: fragments) {
                System.arraycopy(ts.data, 0, result, i, ts.sz);
                i += ts.sz;
            }
        }


        return result;
    }

    /**
     * Loads the current history address into a temp cache file, then parses that file with a pull
     * parser. Parse events go to a reader bound to history that fills the feed. Returns false,
     * with lastError set, for a missing address, a failed connect, an unopenable cache file, or a
     * read or write error. The connect here has no timeout wrapper.
     */
    public static boolean readOPDS(final OPDSState history,final ReaderType readerType) {

        if (history.getHistory().address == null) {
            history.lastError = mainApp.resources.getString(R.string.netlib_error_urldefective);
            return false;
        }

        OPDSConnectionBase net_modul = null;
        InputStream in = null;

        try {
            net_modul = new OPDSConnectionHUC();
            in = net_modul.connect(history.activeOPDS, history.getHistory().address);
        } catch (Exception e) {
            if (debug_mode) e.printStackTrace();
            in = null;
        }

        if (in == null) {
            // The connection module's own error text is preferred over the generic not-connected
            // message.
            String m = net_modul == null || net_modul.lastError == null ?
                    mainApp.resources.getString(R.string.netlib_error_notconnected) : net_modul.lastError;
            history.lastError = m;
            return false;
        }

        long sz = 0;
        int real_sz = 0;

        sz = net_modul.getDataLength();

        String cacheFName = "";

        // OpenSearch descriptions are cached per catalog id, for example "opensearch_5". Feeds are
        // cached per history level, for example "opds_2", so reloading a level overwrites its
        // file.
        switch (readerType) {
            case openSearch:
                cacheFName = mainApp.customDevice.tmpPath + '/' + "opensearch" + '_' + Long.toString(history.activeOPDS.id);
                break;
            case readFeed:
            default:
                cacheFName = mainApp.customDevice.tmpPath + '/' + "opds_" + Integer.toString(history.getLevel());
                break;
        }
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(cacheFName);
        } catch (FileNotFoundException e) {
            if (debug_mode) e.printStackTrace();
        }

        if (out == null) {
            net_modul.close();
            history.lastError = mainApp.resources.getString(R.string.netlib_error_getdata);
            return false;
        }

        int sz_read = 0;

        boolean wasError = false;
        // Reads until read returns 0 or -1. Every exception, including ProtocolException, counts
        // as an error here.
        do {
            byte[] tmp_buff = new byte[BUFFER_SIZE];
            sz_read = 0;
            try {
                sz_read = in.read(tmp_buff);
            } catch (java.io.InterruptedIOException e) {
                Thread.currentThread().interrupt();
                wasError = true;
            } catch (java.net.ProtocolException e) {
                if (debug_mode) e.printStackTrace();
                wasError = true;
            } catch (IOException e) {
                if (debug_mode) e.printStackTrace();
                wasError = true;
            } catch (Exception e) {
                if (debug_mode) e.printStackTrace();
                wasError = true;
            }


            if (sz_read > 0) {
                try {
                    out.write(tmp_buff, 0, sz_read);
                    real_sz += sz_read;
                } catch (IOException e) {
                    if (debug_mode) e.printStackTrace();
                    wasError = true;
                }
            }

        } while (sz_read > 0 && !wasError);

        // The declared length is only logged; it is never compared with real_sz here.
        if (debug_mode && sz != -1)
            Log.e("OPDSs", "readLib: " + Long.toString(sz) + "/" + Integer.toString(real_sz));

        try {
            out.close();
        } catch (IOException e) {
            if (debug_mode) e.printStackTrace();
        }

        // The partial cache file is left on disk but is not parsed.
        if (wasError) {
            net_modul.close();
            history.lastError = mainApp.resources.getString(R.string.netlib_error_getdata);
            return false;
        }

        FileInputStream in_f = null;

        try {
            in_f = new FileInputStream(cacheFName);
        } catch (FileNotFoundException e) {
            if (debug_mode) e.printStackTrace();
        }


        // The reader choice mirrors the cache-name switch, so the same ReaderType selects both.
        NetBaseReader r;
        switch (readerType) {
            case openSearch:
                r = new NetOpenSearchReader(history);
                break;
            case readFeed:
            default:
                r = new NetFeedReader(history);
                break;

        }

        try {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            XmlPullParser myparser = xmlFactoryObject.newPullParser();

            // A null encoding asks the parser to detect the encoding from the document itself.
            myparser.setInput(in_f, null);

            int eventType = myparser.getEventType();
            boolean done = false;
            // safe caps repeated START_DOCUMENT events at 100, so parsing cannot loop forever on
            // that event.
            int safe = 0;
            int errLine = -1;
            int errColumn = -1;
            while (eventType != XmlPullParser.END_DOCUMENT && !done){
                try {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            if (++safe > 100)
                                done = true;
                            break;
                        case XmlPullParser.START_TAG:
                            r.startTag(myparser);
                            break;
                        case XmlPullParser.END_TAG:
                            // A true return from endTag means the reader needs nothing more, and
                            // parsing stops before the end of the document.
                            if (r.endTag(myparser)) {
                                if (debug_mode) Log.e("ENDTAG", "readLib: ");
                                done = true;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            r.characters(myparser);
                            break;
                       }
                    // next() is skipped once done is set, so the loop exits on the current event.
                    if (!done)
                         eventType = myparser.next();
                } catch (XmlPullParserException e) {
                    if (debug_mode) {
                        e.printStackTrace();
                    }
                    // The parser skips a bad entity and goes on, but an error at the place of
                    // the previous one, such as a dangling '<' at the end, would repeat forever.
                    done = myparser.getLineNumber() == errLine && myparser.getColumnNumber() == errColumn;
                    errLine = myparser.getLineNumber();
                    errColumn = myparser.getColumnNumber();
                }
            }

            // Runs after a normal or early stop, but not when an exception other than
            // XmlPullParserException escapes the loop.
            r.endDocument();

        } catch (Exception e) {
            if (debug_mode) e.printStackTrace();
            // A parse failure sets lastError but the method still returns true. false is returned
            // for a missing address, a failed connection, or a failed read or cache write.
            history.lastError = mainApp.resources.getString(R.string.netlib_error_getdata);
        }

        try {
            if (in_f != null) in_f.close();
        } catch (IOException e) {
            if (debug_mode) e.printStackTrace();
        }

        // The connection is closed only after parsing, which reads from the cache file rather than
        // the network.
        net_modul.close();

        return true;
    }

    /**
     * Lists a remote storage folder into history.feed. A negative catalog id selects a built-in
     * storage type, encoded as the negated network type, and builds the client with a null
     * address. Otherwise proxyType1 selects the client, which gets the catalog's address fields.
     * The listing has a 20-second limit. Returns false with a not-connected error if no client is
     * ready or no list arrives.
     */
    public static boolean readStorage(final OPDSState history) {
        final BaseSyncAll sync;

        if (history.activeOPDS.id < 0) {
            if (history.activeOPDS.id == -ConnectionBase.NETWORK_TYPE.toInt(ConnectionBase.NETWORK_TYPE.WebDav))
                sync = new SyncWebDav1(null);
            else if (history.activeOPDS.id == -ConnectionBase.NETWORK_TYPE.toInt(ConnectionBase.NETWORK_TYPE.FTP))
                sync = new SyncFTPApache(null);
            else if (history.activeOPDS.id == -ConnectionBase.NETWORK_TYPE.toInt(ConnectionBase.NETWORK_TYPE.SFTP))
                sync = new SyncSFTP(null);
            else
                sync = null;
        } else {
            BaseSyncAll.ExternalAddress external_addr = new BaseSyncAll.ExternalAddress();
            external_addr.user = history.activeOPDS.proxy;
            external_addr.pass = history.activeOPDS.password;
            external_addr.addr = history.activeOPDS.path;
            external_addr.addon = history.activeOPDS.useHTTP1 != 0;

            if (history.activeOPDS.proxyType1 == ConnectionBase.NETWORK_TYPE.toInt(ConnectionBase.NETWORK_TYPE.WebDav))
                sync = new SyncWebDav1(external_addr);
            else if (history.activeOPDS.proxyType1 == ConnectionBase.NETWORK_TYPE.toInt(ConnectionBase.NETWORK_TYPE.FTP))
                sync = new SyncFTPApache(external_addr);
            else if (history.activeOPDS.proxyType1 == ConnectionBase.NETWORK_TYPE.toInt(ConnectionBase.NETWORK_TYPE.SFTP))
                sync = new SyncSFTP(external_addr);
            else
                sync = null;
        }

        // An unmatched type leaves sync null, which fails the same way as a client that is not
        // ready.
        if (sync == null || !sync.isReady(false, false)) {
            history.lastError = mainApp.resources.getString(R.string.netlib_error_notconnected);
            return false;
        }

        ArrayList<ConnectionBase.OneFileRecord> list = null;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<ArrayList<ConnectionBase.OneFileRecord>> future = executor.submit(new Callable<ArrayList<ConnectionBase.OneFileRecord>>() {
            @Override
            public ArrayList<ConnectionBase.OneFileRecord> call() {
                try {
                    return sync.getList(history.getHistory().address);
                } catch (Exception e) {
                    return null;
                }
            }
        });

        try {
            // Any failure or timeout leaves list null, which is reported below as not connected.
            list = future.get(20000L, TimeUnit.MILLISECONDS);
            future.cancel(true);
        } catch (InterruptedException e) {
            // executor was interrupted
        } catch (ExecutionException e) {
            // an exception was thrown during the execution of the task caught in e.getCause()
        } catch (TimeoutException e) {
            // execution timed out
        }

        executor.shutdownNow();

        if (list == null) {
            history.lastError = mainApp.resources.getString(R.string.netlib_error_notconnected);
            return false;
        }

        // Each record becomes one entry with exactly one link: folders as catalog links, files as
        // book links after the filters below.
        for (int i = 0; i < list.size(); i++) {
            ConnectionBase.OneFileRecord rec = list.get(i);
            OneEntry e = new OneEntry(history.feed);
            e.title = rec.name;
            e.id = rec.path;

            OneLink link = new OneLink(e);
            if (rec.isDir) {
                link.linkType = OneLink.TYPE_CATALOG;
                link.href = rec.path;
            } else {
                // Files over 100 MiB (104 857 600 bytes) are hidden unless the option to read all
                // files is on.
                if (rec.size > 1024 * 1024 * 100 && !mainApp.prefs.intopt.storageReadAllFiles)
                    continue;

                String str = rec.name.toLowerCase();
                int idx = str.lastIndexOf('.');

                // Names with no dot or a trailing dot are hidden unless all files are read. In
                // that case a name without a dot, such as "readme", gives the whole name as its
                // extension.
                if ((idx < 0 || idx == str.length() - 1) && !mainApp.prefs.intopt.storageReadAllFiles)
                    continue;

                str = str.substring(idx + 1);
                link.linkType = OneLink.TYPE_BOOK;


                // The "alrxbackup" extension is flagged as a backup, and extensions accepted by
                // AlFiles.isValidExt as supported books. Any other file stays a plain book link
                // only when all files are read.
                if (str.contentEquals("alrxbackup"))
                    link.linkType |= OneLink.TYPE_ISBACKUP;
                else if (AlFiles.isValidExt(str, false) >= 0) {
                    link.linkType |= OneLink.TYPE_SUPPORTEDBOOK;
                } else
                if (!mainApp.prefs.intopt.storageReadAllFiles)
                    continue;

                // At level 0 the href is rec.path alone. Deeper levels prefix the current level's
                // address and "/", for example "/books" plus "x.fb2" gives "/books/x.fb2". Folder
                // links keep rec.path unchanged.
                sbPath.setLength(0);
                if (history.getLevel() > 0) {
                    sbPath.append(history.history.get(history.getLevel()).address).append("/");
                }

                sbPath.append(rec.path);
                link.href = sbPath.toString();
            }

            // Size and date are copied for folders as well as files.
            e.fileSize = rec.size;
            e.fileDate = rec.date;

            e.links.add(link);
            history.feed.entries.add(e);
        }

        // An empty folder still returns true, with no entries added.
        return true;
    }
}
