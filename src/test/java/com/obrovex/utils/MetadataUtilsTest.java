/*
 * Checks MetadataUtils.updateProgress against the in-memory OnyxLibraryProvider. A page and page
 * count become a progress string out of 100 and a reading status, written to the row whose path
 * matches. row reads the progress, the status and the row count of the table from a fresh cursor
 * on each call, so every read sees the latest write.
 */
package com.obrovex.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MetadataUtilsTest {

    private static String[] row(OnyxLibraryProvider library) {
        Cursor c = library.rows();
        // install seeds exactly one row, so the first row is the seeded book.
        c.moveToFirst();
        String[] r = {c.getString(c.getColumnIndex("progress")), c.getString(c.getColumnIndex("readingStatus")),
                Integer.toString(c.getCount())};
        c.close();
        return r;
    }

    // TBase.updateLastBook reports the page to the Onyx library on Onyx devices.
    @Test
    public void progressAndStatusFollowThePage() {
        Context context = RuntimeEnvironment.getApplication();
        OnyxLibraryProvider library = OnyxLibraryProvider.install("/books/a.fb2");

        // Page 50 of 200 is 25%, written as "25/100" with status 1.
        MetadataUtils.updateProgress(context, "/books/a.fb2", 50, 200);
        assertEquals("25/100", row(library)[0]);
        assertEquals("1", row(library)[1]);    // READING

        // The last page, 200 of 200, gives "100/100" and status 2.
        MetadataUtils.updateProgress(context, "/books/a.fb2", 200, 200);
        assertEquals("100/100", row(library)[0]);
        assertEquals("2", row(library)[1]);    // FINISHED
    }

    @Test
    public void booksOutsideTheLibraryAndUnpagedBooksAreLeftAlone() {
        Context context = RuntimeEnvironment.getApplication();
        OnyxLibraryProvider library = OnyxLibraryProvider.install("/books/a.fb2");

        MetadataUtils.updateProgress(context, "/books/other.fb2", 10, 20);
        // With a page count of 0 nothing is written, so progress keeps the "0/100" that install
        // seeded.
        MetadataUtils.updateProgress(context, "/books/a.fb2", 3, 0);
        // A count of 1 shows that the update for an unknown path added no row.
        assertEquals("1", row(library)[2]);
        assertEquals("0/100", row(library)[0]);
    }
}
