/*
 * Checks that pausing TMainActivity publishes launcher shortcuts for recently read books, newest
 * first. Each shortcut is labelled by title, or by file name when the title is empty, and opens
 * its file in TMainActivity through a link Uri. The test starts the reader, lets its first book
 * open, writes four rows into the reading base's recent table with addRecent, then pauses the
 * activity. It reads the dynamic shortcuts back from ShortcutManager, sorted by rank. Of the four
 * rows, only the three newest appear.
 */
package com.obrovex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.obrovex.TestDevice;
import com.obrovex.mainApp;
import com.obrovex.viscomp.TMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentShortcutsTest {

    /**
     * insertOrThrow makes a failed insert, such as one that breaks a table constraint, fail the
     * test at once instead of returning -1.
     */
    private static void addRecent(SQLiteDatabase db, String file, String title, long datelast) {
        ContentValues v = new ContentValues();
        v.put("filename", file);
        v.put("cardpath", "");
        v.put("booksize", 1000);
        v.put("bookpos", 0);
        v.put("filesize", 1000);
        // Only datelast differs between rows and sets their order; datefirst simply repeats it.
        v.put("datefirst", datelast);
        v.put("datelast", datelast);
        v.put("title", title);
        v.put("author", "");
        v.put("series", "");
        v.put("otherdata", "");
        v.put("cpopen", 0);
        v.put("cpdef", 0);
        v.put("param", 0);
        v.put("crc", "");
        db.insertOrThrow("recent", null, v);
    }

    // TMainActivity.onPause puts the books read before the open one on the launcher, each opening
    // its book through the alreaderext link that prepareIntent reads.
    @Test
    public void pausingTheReaderListsThePreviousBooksAsShortcuts() throws Exception {
        // the first start opens the quick guide: the open book, which the shortcuts leave out
        ActivityController<TMainActivity> controller = TestDevice.startReader();
        TestDevice.idleUntil(() -> mainApp.book.bookInfo.opened);
        controller.get().clearActiveDialog();

        // the reading base of this test's app (a base left open by an earlier test in this process is closed)
        mainApp.baseEngine.realExit();
        mainApp.baseEngine.isEmptyRecentList();
        // The test writes to the same database file the app uses, and closes it before the pause
        // so that the app reads committed rows.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mainApp.baseEngine.getBaseFileName(), null, SQLiteDatabase.OPEN_READWRITE);
        addRecent(db, "/books/d.fb2", "Delta", 1000);
        addRecent(db, "/books/c.fb2", "Gamma", 2000);
        // An empty title makes the shortcut fall back to the file name, "b.fb2".
        addRecent(db, "/books/b.fb2", "", 3000);
        // The largest datelast, 4000, gives rank 0.
        addRecent(db, "/books/a.fb2", "Alpha", 4000);
        db.close();

        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();

        List<ShortcutInfo> shortcuts = new ArrayList<>(RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getDynamicShortcuts());
        // getDynamicShortcuts does not promise an order, so the list is sorted by rank before
        // positions are checked.
        shortcuts.sort((x, y) -> x.getRank() - y.getRank());
        assertEquals(3, shortcuts.size());
        assertEquals("Alpha", shortcuts.get(0).getShortLabel().toString());
        assertEquals("b.fb2", shortcuts.get(1).getShortLabel().toString());
        assertEquals("Gamma", shortcuts.get(2).getShortLabel().toString());

        String link = shortcuts.get(0).getIntent().getDataString();
        assertEquals("alreaderext", shortcuts.get(0).getIntent().getData().getScheme());
        // The file path follows the first 13 characters of the data string, which begin with the
        // custom scheme checked above.
        assertEquals("/books/a.fb2", link.substring(13));
        assertEquals(TMainActivity.class.getName(), shortcuts.get(0).getIntent().getComponent().getClassName());
    }
}
