/*
 * Fetches book covers, author and title for file-list rows and subdirectory and book counts for
 * folder rows on a small thread pool, then applies each result to its row on the main thread. Each
 * request records which path a holder is waiting for in holderViews; the main-thread handler
 * applies a result only if the holder still maps to that path and its image tag is non-null, then
 * drops the pairing, so a row reused for another file ignores late results. Book data is cached on
 * disk under the device temp path, one file per book path, and per-path locks make concurrent
 * tasks for the same book take turns. clearAllTmpFiles prunes old cache files in the background
 * until loadBitmap sets clearAvailable to false.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrovex.engbook.forpublic.BookMetadata;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.TCustomDevice;
import com.vallezo.neverland.alreaderpro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Single instance, so the pool, the path locks and the holder map are shared by every caller.
 */
public enum CoverManager {
    INSTANCE;

    private static final String TAG = "CoverManager";

    /**
     * Result of one book lookup; archive holds the metadata's archive book count, and a value
     * above zero makes queueCover's handler show an archive icon instead of the cover.
     */
    private static class CoverData {
        public Bitmap cover = null;
        public String author = null;
        public String title = null;
        public int archive = 0;
    }

    /**
     * Counts filled in by readDirectory's filter.
     */
    private static class DirData {
        public int dirCount = 0;
        public int fileCount = 0;
    }

    /**
     * Chooses which parts of a row queueCover's handler changes: none and standard also handle the
     * archive icons, standard adds author and title, coverandauthor sets cover and author,
     * onlycover sets only the cover.
     */
    public enum UPDATE_DESCRIPTION {none, standard, coverandauthor, onlycover}

    /**
     * Path each holder is currently waiting for; weak keys let discarded holders drop out of the
     * map.
     */
    private final Map<FileViewHolder, String> holderViews = Collections.synchronizedMap(new WeakHashMap<>());
    private final ExecutorService pool;
    private final BlockingLifoQueue queue;

    /**
     * Four-byte signature at the start of every cache file; a file without it is not read back as
     * cache.
     */
    private final static byte[] magicCashe = new byte[]{0x41, 0x6c, 0x52, 0x58};

    private final String syncObj = "";

    /** Cache file paths whose record is currently being read or built. */
    private final Set<String> busyPaths = new HashSet<>();

    /**
     * Compression format for cached covers; the constructor replaces this PNG default by API
     * level.
     */
    private Bitmap.CompressFormat formatForSave = Bitmap.CompressFormat.PNG;

    /**
     * Checked by clearDirectory at its start, for each entry and before removing a directory;
     * loadBitmap sets it false, which stops a running or later clear.
     */
    public volatile boolean clearAvailable = true;


    CoverManager() {
        queue = new BlockingLifoQueue();

        // WEBP above API 20 (KITKAT_WATCH), JPEG otherwise.
        formatForSave = Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;

        // Worker count is half the processor count on API 23 and above unless the device check
        // matches, else 1, then clamped to 1..4: 8 cores give 4 threads, 6 give 3, 2 give 1.
        int corePoolSize = 1;
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1 && !mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old)) {
            try {
                corePoolSize = Runtime.getRuntime().availableProcessors() >> 1;
            } catch (Exception e) {
                e.printStackTrace();
                corePoolSize = 0;
            }
        }
        if (corePoolSize > 4) corePoolSize = 4;
        if (corePoolSize < 1) corePoolSize = 1;

        // Core and maximum size are equal, so the pool never runs more than corePoolSize threads.
        pool = new ThreadPoolExecutor(corePoolSize, corePoolSize, 10L, TimeUnit.MILLISECONDS, queue);
    }

    /**
     * Deletes writable regular files modified more than 864000000 ms before the call began and
     * recurses into subdirectories, which are then removed (fullClear true); the top call passes
     * false so the temp root stays.
     */
    private void clearDirectory(String path, boolean fullClear) {
        // Taken once, so every file is compared against the same moment.
        long clearCmp = System.currentTimeMillis();

        if (!clearAvailable) return;
        File dir;
        try {
            dir = new File(path);
            if (!dir.isDirectory()) return;
            if (!dir.canRead()) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // The filter only visits entries: it always returns false, so listFiles collects
            // nothing and all work happens inside it.
            dir.listFiles((directory, filename) -> {
                    if (!clearAvailable) return false;
                    // Hidden names are skipped, directories and files alike.
                    if (filename.startsWith(".")) return false;

                    String fullName = directory + "/" + filename;
                    File f = new File(fullName);

                    if (f.isDirectory())
                        clearDirectory(f.getAbsolutePath(), true);
                    else if (f.isFile() && f.canWrite() && clearCmp - f.lastModified() > 864000000L) {
                        try {
                            f.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return false;
                });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // File.delete removes a directory only when it is empty, so a subdirectory still holding
        // newer files stays.
        if (fullClear && clearAvailable) {
            try {
                dir.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private CoverData downloadAllData(String param, long fileSize, boolean isArchive) {
        boolean isn = param.contains("://");
        if (isn && !param.toLowerCase().startsWith("file://")) return null;

        CoverData result = new CoverData();
        String lockedPath = null;
        try {
            File f = null;

            try {
                StringBuilder patch = new StringBuilder();
                StringBuilder fullPatch = new StringBuilder();

                // r is the sum of the path's chars masked to 0..255, choosing one of 256
                // subdirectories; for "/a", 47 + 97 = 144, so the subdirectory is named 90.
                int r = 0;
                for (int i = 0; i < param.length(); i++)
                    r += param.charAt(i);
                r = r & 0xff;

                patch.setLength(0);
                // The cover option flag and the hex DPI are part of the directory name, so
                // changing either setting uses a fresh cache tree.
                patch.append(mainApp.customDevice.tmpPath);
                patch.append("metadata");
                patch.append(mainApp.prefs.options.dialogUseCover ? '1' : '0');
                patch.append(Integer.toHexString(mainApp.displayMetrics.densityDpi));
                patch.append('/');
                patch.append(Long.toHexString(r));

                fullPatch.setLength(0);
                fullPatch.append(patch);
                fullPatch.append('/');
                // The file name is hex(fileSize ^ length), then hex(hashCode), then hex(length),
                // then hashes of path suffixes. fileSize arrives as urlSize, so a changed value
                // misses the old entry.
                fullPatch.append(Long.toHexString(fileSize ^ param.length()));
                fullPatch.append(Integer.toHexString(param.hashCode()));
                fullPatch.append(Integer.toHexString(param.length()));

                // Appends the hash of each suffix that starts at a '/' after index 0, at most 11
                // of them, while the name is under 200 chars; for "/x/y/b.fb2" the suffixes are
                // "/y/b.fb2" and "/b.fb2".
                int k = 0;
                int kk = 0;
                while (fullPatch.length() < 200) {
                    int i = param.indexOf('/', k + 1);
                    if (i == -1 || kk > 10)
                        break;
                    kk++;
                    String tt = param.substring(i);
                    fullPatch.append(Integer.toHexString(tt.hashCode()));
                    k = i;
                }

                // Blocks while another task works on the same cache file; the outer finally
                // releases the lock on every exit after this point.
                lockPath(fullPatch.toString());
                lockedPath = fullPatch.toString();
                f = new File(fullPatch.toString());
                if (f.exists() && f.isFile() && f.canRead()) {
                    if (f.length() <= 0) return null; // filesize == 0 !!!
                    byte[] tmp = new byte[4];
                    FileInputStream ff = null;
                    try {
                        tmp[0] = tmp[1] = tmp[2] = tmp[3] = 0x00;
                        ff = new FileInputStream(f);

                        // Layout read back: signature, archive count, then author, title and cover
                        // blocks, each a 4-byte length whose low three bytes are little-endian,
                        // followed by that many bytes.
                        ff.read(tmp);
                        if (tmp[0] == magicCashe[0] && tmp[1] == magicCashe[1] && tmp[2] == magicCashe[2] && tmp[3] == magicCashe[3]) {
                            ff.read(tmp);
                            result.archive = (tmp[0] & 0xff) | ((tmp[1] & 0xff) << 8) | ((tmp[2] & 0xff) << 16);

                            ff.read(tmp);
                            int max = (tmp[0] & 0xff) | ((tmp[1] & 0xff) << 8) | ((tmp[2] & 0xff) << 16);
                            // A zero length means the field was empty when saved, so it stays
                            // null.
                            if (max > 0) {
                                byte[] arr = new byte[max];
                                ff.read(arr);
                                result.author = new String(arr, "UTF-8");
                            }

                            ff.read(tmp);
                            max = (tmp[0] & 0xff) | ((tmp[1] & 0xff) << 8) | ((tmp[2] & 0xff) << 16);
                            if (max > 0) {
                                byte[] arr = new byte[max];
                                ff.read(arr);
                                result.title = new String(arr, "UTF-8");
                            }

                            ff.read(tmp);
                            max = (tmp[0] & 0xff) | ((tmp[1] & 0xff) << 8) | ((tmp[2] & 0xff) << 16);
                            if (max > 0) {
                                byte[] arr = new byte[max];
                                ff.read(arr);
                                result.cover = BitmapFactory.decodeByteArray(arr, 0, max);
                            }
                            ff.close();
                            return result;
                        }

                        // unknown cache format: the cache file is not rewritten
                        f = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (ff != null) ff.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The subdirectory and an empty cache file are created before the scan; if the
                // scan then throws, the empty file makes later calls for this path return null at
                // the length check without rescanning.
                try {
                    new File(patch.toString()).mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    f.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // The scan runs while the path lock is held, so a second task for this path waits and
            // then reads the cache written here.
            BookMetadata m = mainApp.book.scanMetadata(param, isArchive );

            if (m != null) {
                // Only the first author is kept.
                result.author = null;
                if (m.authors != null && m.authors.size() > 0)
                    result.author = m.authors.get(0);

                result.title = m.title;
                result.archive = m.archiveBookCount;

                if (m.coverData != null)
                    try {
                        // First pass reads only the image size, without allocating pixels.
                        BitmapFactory.Options op = new BitmapFactory.Options();
                        op.inJustDecodeBounds = true;
                        synchronized ("") { // all users for BitmapFactory in one thread
                            try {
                                BitmapFactory.decodeByteArray(m.coverData, 0, m.coverData.length, op);
                            } catch (Exception e) {
                                e.printStackTrace();
                                op.outMimeType = null;
                            }
                        }
                        if (op.outMimeType != null && op.outHeight != -1 && op.outWidth != -1) {
                            op.inSampleSize = 1;
                            int oh = op.outHeight;
                            int ow = op.outWidth;
                            // mh is 320 dp in pixels; the sample size doubles until both sides
                            // fit, so with density 2.0 mh is 640 and a 1600x1200 cover halves
                            // twice to 400x300 with inSampleSize 4.
                            int mh = (int)(320.0f * mainApp.displayDensity + 0.5f);
                            while (ow > mh || oh > mh) {
                                ow = ow >> 1;
                                oh = oh >> 1;
                                op.inSampleSize = op.inSampleSize << 1;
                            }

                            op.inJustDecodeBounds = false;
                            // RGB_565 uses two bytes per pixel; with inScaled false the density
                            // fields below do not rescale the bitmap.
                            op.inPreferredConfig = Bitmap.Config.RGB_565;
                            op.inPurgeable = false;
                            op.inInputShareable = false;
                            op.inDither = true;
                            op.inScaled = false;
                            op.inDensity = 240;
                            op.inTargetDensity = 160;
                            synchronized ("") { // all users for BitmapFactory in one thread
                                try {
                                    result.cover = BitmapFactory.decodeByteArray(m.coverData, 0, m.coverData.length, op);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            // Written even when scanMetadata returned null, so the empty result is cached and
            // later calls read it instead of scanning again.
            saveCash(f, result);
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (lockedPath != null) unlockPath(lockedPath);
        }

        return null;
    }

    /**
     * Waits on busyPaths until no other thread holds key, then claims it; if interrupted, the key
     * is not claimed and downloadAllData returns null without unlocking.
     */
    private void lockPath(String key) throws InterruptedException {
        synchronized (busyPaths) {
            while (busyPaths.contains(key)) busyPaths.wait();
            busyPaths.add(key);
        }
    }

    /**
     * notifyAll wakes every waiter, and each rechecks its own key in lockPath's loop.
     */
    private void unlockPath(String key) {
        synchronized (busyPaths) {
            busyPaths.remove(key);
            busyPaths.notifyAll();
        }
    }

    /**
     * Counts visible, readable subdirectories and non-empty files whose lowercased extension
     * AlFiles.isValidExt accepts (result >= 0); an exception leaves the counts reached so far.
     */
    private DirData readDirectory(String param) {
        DirData result = new DirData ();
        try {
            File f = new File(param);
            f.listFiles((directory, filename) -> {
                if (filename.startsWith(".")) return false;
                String fullName = directory + "/" + filename;
                File file = new File(fullName);
                if (!file.canRead()) return false;
                long sz = file.length();
                // Directories are counted before the size check, so empty ones count too.
                if (file.isDirectory())
                    result.dirCount++;
                else
                if (sz < 1)
                    return false;
                else {
                    String s = filename.toLowerCase();
                    int n = s.lastIndexOf('.');
                    // Requires a dot that is not the last char, so "book." and names without a dot
                    // are not counted.
                    if (n >= 0 && n != s.length() - 1) {
                        n++;
                        if (AlFiles.isValidExt(s.substring(n), false) >= 0) result.fileCount++;
                    }
                }

                return false;
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Writes the layout that downloadAllData reads; each length is three little-endian bytes plus
     * a zero, so a 300-byte author is preceded by 2C 01 00 00. Errors are logged and leave
     * whatever was already written.
     */
    private void saveCash(File f, CoverData cd) {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(f);
            fos.write(magicCashe);
            byte [] tmp = new byte[4];
            tmp[0] = (byte)(cd.archive & 0xff);
            tmp[1] = (byte)((cd.archive >> 8) & 0xff);
            tmp[2] = (byte)((cd.archive >> 16) & 0xff);
            tmp[3] = 0;
            fos.write(tmp);

            if (cd.author != null && cd.author.length() > 0) {
                int sz = cd.author.getBytes("UTF-8").length;
                tmp[0] = (byte) (sz & 0xff);
                tmp[1] = (byte) ((sz >> 8) & 0xff);
                tmp[2] = (byte) ((sz >> 16) & 0xff);
                tmp[3] = 0;
                fos.write(tmp);
                fos.write(cd.author.getBytes("UTF-8"));
            } else {
                tmp[3] = tmp[2] = tmp[1] = tmp[0] = 0;
                fos.write(tmp);
            }

            if (cd.title != null && cd.title.length() > 0) {
                int sz = cd.title.getBytes("UTF-8").length;
                tmp[0] = (byte) (sz & 0xff);
                tmp[1] = (byte) ((sz >> 8) & 0xff);
                tmp[2] = (byte) ((sz >> 16) & 0xff);
                tmp[3] = 0;
                fos.write(tmp);
                fos.write(cd.title.getBytes("UTF-8"));
            } else {
                tmp[3] = tmp[2] = tmp[1] = tmp[0] = 0;
                fos.write(tmp);
            }

            if (cd.cover != null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // The cover is stored recompressed at quality 80 in formatForSave, not as the
                // book's original image bytes.
                cd.cover.compress(formatForSave, 80, os);

                int sz = os.size();
                tmp[0] = (byte) (sz & 0xff);
                tmp[1] = (byte) ((sz >> 8) & 0xff);
                tmp[2] = (byte) ((sz >> 16) & 0xff);
                tmp[3] = 0;
                fos.write(tmp);
                fos.write(os.toByteArray());
            } else {
                tmp[3] = tmp[2] = tmp[1] = tmp[0] = 0;
                fos.write(tmp);
            }

            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the prune on a new low-priority thread and returns at once; fullClear false keeps the
     * temp root itself.
     */
    public void clearAllTmpFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

                    log( "clear temp start");
                    clearDirectory(mainApp.customDevice.tmpPath, false);
                    log( "clear temp end");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Does nothing if the holder already waits for this file; otherwise re-points the holder,
     * stops any temp clear and queues the lookup. A task for the holder's previous file still
     * runs, but its handler finds the holder mapped elsewhere and drops the result.
     */
    public void loadBitmap(String file, long fileSize, FileViewHolder vHolder, UPDATE_DESCRIPTION replaceDetscription, boolean isArchive) {
        if (file == null || vHolder == null) return;

        String before = holderViews.get(vHolder);
        if (before != null) {
            if (before.contentEquals(file)) return;
            holderViews.remove(vHolder);
        }

        clearAvailable = false;
        holderViews.put(vHolder, file);

        queueCover(file, fileSize, vHolder, replaceDetscription, isArchive);
    }

    /**
     * Reuses the counts stored on the list item once a lookup has filled them; otherwise maps the
     * holder to the path, skipping a repeat request for the same path, and queues a count.
     */
    public void loadDirectoryInfo(String path, FileViewHolder vHolder, FileListItem vHost) {
        if (vHost.descriptActual) {
            vHolder.descriptUp.setText(vHost.descriptUp);
            vHolder.descriptDown.setText(vHost.descriptDown);
            return;
        }
        String before = holderViews.get(vHolder);
        if (before != null) {
            if (before.contentEquals(path)) return;
            holderViews.remove(vHolder);
        }
        holderViews.put(vHolder, path);

        queueDirList(path, vHolder, vHost);
    }

    protected void log(String text) {
        log( text, false);
    }

    protected void log(String text, boolean sub) {
        MainLog.logMessage(TAG, text, sub);
    }

    /**
     * A new main-thread handler per call captures the holder, URL and mode; the pool task does the
     * disk and scan work and sends the CoverData, possibly null, to it.
     */
    @SuppressLint("HandlerLeak")
    public void queueCover(final String url, long urlSize, final FileViewHolder vHolder, final UPDATE_DESCRIPTION replaceDescription, boolean isArchive) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String before = holderViews.get(vHolder);
                // A holder whose image tag is null takes no result, and its mapping is left in
                // place.
                if (vHolder.imageView.getTag() == null) return;
                if (before != null && before.contentEquals(url)) {
                    CoverData cd = (CoverData) msg.obj;

                    if (cd != null) {
                        if (replaceDescription == UPDATE_DESCRIPTION.standard ||
                                replaceDescription == UPDATE_DESCRIPTION.none) {
                            // 16777215 is the largest value the three-byte archive field holds and
                            // is shown as a bad archive; any smaller positive count is shown as an
                            // archive with that many books.
                            if (cd.archive == 16777215) {
                                vHolder.imageView.setCoverOrTextUpdate(null, R.string.font_icon_cancel, true);
                                vHolder.descriptUp.setText(mainApp.resources.getString(R.string.dialog_fileopen_archive));
                                vHolder.descriptDown.setText(mainApp.resources.getString(R.string.dialog_fileopen_badarchive));
                            } else
                            if (cd.archive > 0) {
                                vHolder.imageView.setCoverOrTextUpdate(null, R.string.font_icon_work, true);
                                vHolder.descriptUp.setText(mainApp.resources.getString(R.string.dialog_fileopen_archive));
                                vHolder.descriptDown.setText(mainApp.resources.getString(R.string.dialog_fileopen_books) + " " + Integer.toString(cd.archive));
                            } else {

                                if (cd.cover != null && !cd.cover.isRecycled()) {
                                    vHolder.imageView.setCoverOrTextUpdate(cd.cover, 0, true);
                                }

                                // Only standard writes author and title; none leaves the row text
                                // as it is.
                                if (replaceDescription == UPDATE_DESCRIPTION.standard) {
                                    if (cd.author != null)
                                        vHolder.descriptUp.setText(cd.author);
                                    else
                                        vHolder.descriptUp.setText(null);

                                    if (cd.title != null)
                                        vHolder.descriptDown.setText(cd.title);
                                    else
                                        vHolder.descriptDown.setText(null);
                                }
                            }
                        } else if (replaceDescription == UPDATE_DESCRIPTION.coverandauthor) {
                            if (cd.cover != null && !cd.cover.isRecycled()) {
                                vHolder.imageView.setCoverOrTextUpdate(cd.cover, 0, true);
                            }
                            if (cd.author != null)
                                vHolder.descriptUp.setText(cd.author);
                            else
                                vHolder.descriptUp.setText(null);
                        } else if (replaceDescription == UPDATE_DESCRIPTION.onlycover) {
                            if (cd.cover != null && !cd.cover.isRecycled()) {
                                vHolder.imageView.setCoverOrTextUpdate(cd.cover, 0, true);
                            }
                        }
                    } else if (replaceDescription != UPDATE_DESCRIPTION.none) {
                        vHolder.descriptUp.setText(null);
                        vHolder.descriptDown.setText(null);
                    }

                    // Dropping the mapping lets a later loadBitmap for the same file queue again.
                    holderViews.remove(vHolder);
                }
                // if view was recycled, do nothing
            }
        };


        pool.submit(new Runnable() {
            @Override
            public void run() {
                CoverData cd = downloadAllData(url, urlSize, isArchive);
                Message msg = Message.obtain();

                Message other = new Message();
                other.copyFrom(msg);
                // The result travels to the handler in the message's obj field.
                other.obj = cd;
                handler.sendMessage(other);
            }
        });
    }

    /**
     * Same pattern as queueCover for directories; when the holder still maps to url, the counts
     * are written to the row and to the list item, so loadDirectoryInfo can reuse them.
     */
    @SuppressLint("HandlerLeak")
    public void queueDirList(final String url, final FileViewHolder vHolder, final FileListItem o) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String before = holderViews.get(vHolder);
                if (vHolder.imageView.getTag() == null) return;
                if (before != null && before.contentEquals(url)) {
                    DirData dd = (DirData) msg.obj;

                    if (dd != null) {
                        o.descriptActual = true;
                        o.descriptUp = mainApp.resources.getString(R.string.dialog_fileopen_directories) + " " + Integer.toString(dd.dirCount);
                        vHolder.descriptUp.setText(o.descriptUp);
                        o.descriptDown = mainApp.resources.getString(R.string.dialog_fileopen_books) + " " + Integer.toString(dd.fileCount);
                        vHolder.descriptDown.setText(o.descriptDown);
                    } else {
                        vHolder.descriptUp.setText(null);
                        vHolder.descriptDown.setText(null);
                    }

                    holderViews.remove(vHolder);
                }
                // if view was recycled, do nothing
            }
        };


        pool.submit(new Runnable() {
            @Override
            public void run() {
                // The lowered priority stays on this pool thread for the tasks it runs afterwards.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                DirData dd = readDirectory(url);
                Message msg = Message.obtain();
                msg.obj = dd;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Both handlers drop results while this tag is null, so a row needs a non-null tag here to
     * receive them.
     */
    public void setUniqueTagForView(FileViewHolder vHolder, String tag) {
        vHolder.imageView.setTag(tag);
    }
}
