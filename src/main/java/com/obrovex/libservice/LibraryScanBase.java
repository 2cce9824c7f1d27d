/*
 * Singleton that fills a list row's rightInfo text with "true" or "false" from a check run on a
 * background thread. presentByHolder links each row holder to the path it last asked for.
 * loadLibraryPresent skips a repeat request for the same path, records the new path and queues the
 * check. A main-looper handler then applies the result only while the holder still maps to that
 * path, and drops the entry.
 */
package com.obrovex.libservice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrovex.viscomp.dialogs.openfile.BlockingLifoQueue;
import com.obrovex.viscomp.dialogs.openfile.FileViewHolder;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum LibraryScanBase {
    INSTANCE;

    private final String tag;

    /**
     * Weak keys let recycled holders be collected without explicit removal; every call on the map
     * is synchronized by its wrapper.
     */
    private final Map<FileViewHolder, String> presentByHolder;
    private final BlockingLifoQueue queue;
    private final ExecutorService executor;

    private final String defaultValue;

    LibraryScanBase() {
        tag = "LibraryScanBase";

        presentByHolder = Collections.synchronizedMap(new WeakHashMap<FileViewHolder, String>());
        defaultValue = "";

        queue = new BlockingLifoQueue();
        // A single worker thread, so checks run one at a time in submission order.
        executor = Executors.newSingleThreadExecutor();
    }

    private synchronized boolean checkLibrary(String pathname, String name) {
        return false;
    }

    public void loadLibraryPresent(String pathname, String format, String extra, FileViewHolder holder) {
        if (pathname == null || holder == null) return;

        // A holder rebound to another path drops its old entry, so a pending result for the old
        // path finds a different value and is not shown.
        String value = presentByHolder.get(holder);

        if (value != null) {
            if (value.contentEquals(pathname)) {
                return;
            } else {
                presentByHolder.remove(holder);
            }
        }

        presentByHolder.put(holder, pathname);

        queueLibraryPresent(pathname, format, extra, holder);
    }

    @SuppressLint("HandlerLeak")
    public void queueLibraryPresent(final String key, final String format, final String extra, final FileViewHolder holder) {

        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String value = presentByHolder.get(holder);
                // This early return still clears the entry for this key.
                if (holder.imageView.getTag() == null) {
                    if (value != null && value.contentEquals(key)) presentByHolder.remove(holder);
                    return;
                }
                // A result is shown only if the holder still maps to the key this check was queued
                // for.
                if (value != null) {
                    if (value.contentEquals(key)) {
                        Boolean text = (Boolean) msg.obj;
                        if (text != null) {
                            holder.rightInfo.setText(text.booleanValue() ? "true" : "false");
                        }
                    }
                }
                presentByHolder.remove(holder);
            }
        };

        executor.submit(new Runnable() {
            @Override
            public void run() {
                boolean result = checkLibrary(format, extra);

                Message obtained = Message.obtain();
                Message m = new Message();
                m.copyFrom(obtained);
                m.obj = Boolean.valueOf(result);
                handler.sendMessage(m);
            }
        });
    }
}
