package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.obrovex.mainApp;
import com.obrovex.viscomp.dialogs.openfile.FileViewHolder;
import com.obrovex.viscomp.dialogs.openfile.OPDSState;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Covers of catalogue entries, fetched from the catalogue on worker threads and put into the row
 * that still shows the entry, as CoverManager does for local files.
 */
public enum NetCoverManager {
    INSTANCE;

    /**
     * Weak keys let holders that are no longer referenced drop out. Each value is the cover link
     * that holder is waiting for.
     */
    private final Map<FileViewHolder, String> holderViews = Collections.synchronizedMap(new WeakHashMap<>());
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The tag marks which cover link the row shows; null means none, and a cover that arrives
     * for it is dropped.
     */
    public void setUniqueTagForView(FileViewHolder vHolder, String tag) {
        vHolder.imageView.setTag(tag);
    }

    /**
     * Fetches the image at href through the state's active catalogue (its login and proxy). A
     * holder already waiting for the same link is not queued twice. The cover is shown only if
     * the row's tag is still that link when it arrives; a missing or undecodable image leaves the
     * row's icon as it is.
     */
    public void loadBitmap(final String href, OPDSState state, final FileViewHolder vHolder) {
        if (href == null || vHolder == null) return;

        String before = holderViews.get(vHolder);
        if (before != null) {
            if (before.contentEquals(href)) return;
            holderViews.remove(vHolder);
        }
        holderViews.put(vHolder, href);

        final OPDSCatalogData catalog = state.activeOPDS;
        pool.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap cover = decodeCover(OPDSUtils.getThumb1(catalog, href));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String now = holderViews.get(vHolder);
                        if (now == null || !now.contentEquals(href)) return;
                        holderViews.remove(vHolder);

                        if (cover != null && href.equals(vHolder.imageView.getTag()))
                            vHolder.imageView.setCoverOrTextUpdate(cover, 0, true);
                    }
                });
            }
        });
    }

    /**
     * null for no data and for the one-byte answer getThumb1 gives on 404. Large images are
     * halved until both sides fit 320 dp, like local covers.
     */
    private static Bitmap decodeCover(byte[] data) {
        if (data == null || (data.length == 1 && data[0] == (byte) 100)) return null;

        try {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            synchronized ("") { // all users for BitmapFactory in one thread
                BitmapFactory.decodeByteArray(data, 0, data.length, op);
            }
            if (op.outWidth <= 0 || op.outHeight <= 0) return null;

            int ow = op.outWidth;
            int oh = op.outHeight;
            int mh = (int) (320.0f * mainApp.displayDensity + 0.5f);
            op.inSampleSize = 1;
            while (ow > mh || oh > mh) {
                ow = ow >> 1;
                oh = oh >> 1;
                op.inSampleSize = op.inSampleSize << 1;
            }

            op.inJustDecodeBounds = false;
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            op.inDither = true;
            synchronized ("") { // all users for BitmapFactory in one thread
                return BitmapFactory.decodeByteArray(data, 0, data.length, op);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
