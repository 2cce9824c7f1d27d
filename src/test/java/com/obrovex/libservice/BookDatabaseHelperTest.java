package com.obrovex.libservice;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('files','books') ORDER BY name", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("books", c.getString(0));
        }
        helper.closeReadableDb();
    }
}
