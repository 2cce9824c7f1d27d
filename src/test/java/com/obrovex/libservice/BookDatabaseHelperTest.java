/*
 * Robolectric tests of the local library database: opening it through BookDatabaseHelper creates
 * the files and books tables, and LibraryIndexer.deactivateFilesByPrefix clears the act flag of
 * the given path only. The second test reopens the database by the name used in the first,
 * expecting the rows the indexer wrote there.
 */
package com.obrovex.libservice;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrovex.engbook.forpublic.BookFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookDatabaseHelperTest {

    @Test
    public void libraryDatabaseCreatesItsTables() {
        BookDatabaseHelper helper = new BookDatabaseHelper(RuntimeEnvironment.getApplication(), "locallibraryx1.db");
        SQLiteDatabase db = helper.getReadableDb();
        // Sorting by name puts books before files, and a count of 2 shows both tables exist.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('files','books') ORDER BY name", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("books", c.getString(0));
        }
        helper.closeReadableDb();
    }

    /**
     * Size and date are fixed filler; only the path matters to these tests.
     */
    private static void indexFile(LibraryIndexer indexer, String path) {
        BookFile f = new BookFile();
        f.path = path;
        f.size = 100;
        f.date = 1;
        indexer.upsertFile(f);
    }

    @Test
    public void deletedFileLeavesOtherFilesOfTheLibraryActive() {
        LibraryIndexer indexer = new LibraryIndexer();
        indexer.open(RuntimeEnvironment.getApplication(), false);
        // The three paths differ only by underscore, hyphen and case; under SQLite's default LIKE,
        // where _ matches any one character and ASCII case is ignored, all three would match the
        // first.
        indexFile(indexer, "/sdcard/Books/my_book.fb2");
        indexFile(indexer, "/sdcard/Books/my-book.fb2");
        indexFile(indexer, "/sdcard/Books/MY_BOOK.FB2");
        indexer.deactivateFilesByPrefix("/sdcard/Books/my_book.fb2");
        // The indexer closes before a separate helper reads its rows.
        indexer.close();

        BookDatabaseHelper helper = new BookDatabaseHelper(RuntimeEnvironment.getApplication(), "locallibraryx1.db");
        // Binary ordering puts MY_BOOK first: after the shared /sdcard/Books/ prefix, 'M' (0x4D)
        // sorts before 'm' (0x6D).
        try (Cursor c = helper.getReadableDb().rawQuery("SELECT name FROM files WHERE act != 0 ORDER BY name", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("/sdcard/Books/MY_BOOK.FB2", c.getString(0));
            c.moveToNext();
            assertEquals("/sdcard/Books/my-book.fb2", c.getString(0));
        }
        helper.closeReadableDb();
    }
}
