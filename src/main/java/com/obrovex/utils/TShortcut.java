/*
 * Creates a home-screen shortcut that reopens the current book in the calling activity, using the
 * book's cover scaled into a square icon or a bundled drawable when there is no cover. The
 * shortcut intent carries the book path in its data URI. Before Android O it is installed by the
 * launcher broadcast, from O on through APIWrap.addShortCut, and a toast then reports success or
 * failure.
 */
package com.obrovex.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.obrovex.book.TBook;
import com.obrovex.mainApp;
import com.vallezo.neverland.alreaderpro.R;

public class TShortcut {

    /**
     * Icon side in density-independent units, scaled by display density below.
     */
    private static final int ICON_SIZE = 48;

    /**
     * Returns true only when the broadcast was sent before Android O, or APIWrap reported success
     * from O on; a null path or title, or any exception, gives false. The toast is shown in every
     * case.
     */
    public static boolean addShortcutBook(AppCompatActivity act) {
        boolean isOk = false;

        try {

            // For example, a density of 2.0 gives a 96-pixel icon.
            int size = (int) (ICON_SIZE * mainApp.displayDensity);

            TBook book = mainApp.book;
            String path =  book.bookInfo.filePath;
            String ftitle = book.bookInfo.title;

            if (ftitle == null)
                ftitle = book.bookInfo.fileName;

            Intent shortcutIntent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                shortcutIntent = new Intent(act.getApplicationContext(), act.getClass());
            } else {
                shortcutIntent = new Intent();
                shortcutIntent.setClassName(act, act.getLocalClassName());
            }

            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            // A null path still concatenates to a parsable string, but the check below then stops
            // the shortcut.
            shortcutIntent.setData(Uri.parse("alreaderext:/" + path));

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ftitle);

            if (path != null && ftitle != null) {
                boolean b = false;
                Bitmap bm = book.getCover();
                Bitmap bitmap = null;
                if (bm != null) {
                    Rect srect = new Rect();
                    srect.left = 0;
                    srect.top = 0;

                    srect.right = bm.getWidth();
                    srect.bottom = bm.getHeight();

                    Rect drect = new Rect();
                    drect.top = 0;
                    drect.left = 0;

                    // fit the cover into the square icon, centered
                    if (srect.right >= srect.bottom) {
                        // The longer side fills the icon and the other is centered; a square cover
                        // takes this branch and fills it fully.
                        double koeff = (double) srect.right / (double) size;
                        drect.left = 0;
                        drect.right = size;
                        drect.top = (size - ((int) (srect.bottom / koeff))) >> 1;
                        drect.bottom = size - drect.top;
                    } else {
                        // For a 300x450 cover and a 96-pixel icon, koeff is 4.6875, the scaled
                        // width is 64, left is (96-64)>>1 = 16 and right is 80.
                        double koeff = (double) srect.bottom / (double) size;
                        drect.top = 0;
                        drect.bottom = size;
                        drect.left = (size - ((int) (srect.right / koeff))) >> 1;
                        drect.right = size - drect.left;
                    }

                    // ARGB_4444 keeps an alpha channel at two bytes per pixel.
                    bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);

                    if (bitmap != null) {
                        Canvas mCanvas = new Canvas(bitmap);

                        // Clearing to transparent keeps the margins beside a non-square cover
                        // see-through.
                        mCanvas.drawColor(0x0, PorterDuff.Mode.CLEAR);

                        mCanvas.drawBitmap(bm, srect, drect, null);
                    }

                }

                if (bitmap == null)
                    addIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(mainApp.appContext, R.drawable.shortcutbook));
                else
                    addIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);

                // The broadcast returns no result, so success is assumed once it is sent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    act.sendBroadcast(addIntent);
                    b = true;
                } else {
                    b = APIWrap.addShortCut(act, shortcutIntent, bitmap == null ? Icon.createWithResource(mainApp.appContext, R.drawable.shortcutbook) : Icon.createWithBitmap(bitmap), ftitle);
                }

                // The cover from getCover is recycled after being drawn into the icon, and a
                // garbage collection is requested.
                if (bm != null) {
                    bm.recycle();
                    System.gc();
                }
                isOk = b;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mainApp.customDevice.showToast(act, isOk ? R.string.normal_message_shortcut_createok : R.string.error_message_shortcut_notcreate);

        return isOk;
    }

}
