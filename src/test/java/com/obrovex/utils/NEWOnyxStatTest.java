/*
 * Checks that NEWOnyxStat turns book-time events into statistics broadcasts, each holding a JSON
 * object in a string extra, and that it sends nothing once the global statistics setting is
 * "false". The @Before step writes a small book file, registers its path in OnyxLibraryProvider
 * and sets mainApp.book.bookInfo to that file at page 3 of 10. The events report from this
 * bookInfo: the test's change to page 4 shows up in the sent page numbers and progress. sent()
 * returns, in order, the JSON of every recorded broadcast that has the statistics action.
 */
package com.obrovex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrovex.book.TBook;
import com.obrovex.mainApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NEWOnyxStatTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void openBookInOnyxLibrary() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File book = tmp.newFile("a.fb2");
        FileOutputStream out = new FileOutputStream(book);
        // The payload carries an MD5 of this file, so changing these bytes changes the hash the
        // test expects.
        out.write("<FictionBook/>".getBytes("UTF-8"));
        out.close();
        OnyxLibraryProvider.install(book.getPath());

        TBook.TBookInfo info = mainApp.book.bookInfo;
        info.fileReal = book.getPath();
        info.fileName = "a.fb2";
        info.title = "A";
        info.authors = new ArrayList<>();
        info.page = 3;
        // With 10 pages, moving to page 4 gives a progress of 4 / 10 = 0.4 at close.
        info.pages = 10;
    }

    private List<JSONObject> sent() {
        List<JSONObject> r = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("onyx.action.action_push_statistics".equals(i.getAction()))
                r.add(JSON.parseObject(i.getStringExtra("args_statistics_data")));
        return r;
    }

    // TBook.readTimeAdd hands its reading-time events to the Onyx statistics on Onyx devices.
    @Test
    public void readingEventsReachTheOnyxStatistics() {
        NEWOnyxStat stat = new NEWOnyxStat();
        stat.inform(TBook.BOOKTIME_EVENT.open, 0);
        // This turn credits 0 ms and sends nothing, so four events yield only three broadcasts.
        stat.inform(TBook.BOOKTIME_EVENT.pageTurn, 0);      // no reading time credited: not a read page
        mainApp.book.bookInfo.page = 4;
        // A turn from page 3 to page 4 with 5000 ms credited is sent as type 1, with lastPage 2
        // and currPage 3: both pages counted from zero.
        stat.inform(TBook.BOOKTIME_EVENT.pageTurn, 5000);
        stat.inform(TBook.BOOKTIME_EVENT.close2, 0);

        List<JSONObject> s = sent();
        // The three broadcasts are the open (type 0), the credited page turn (type 1) and the
        // close (type 5).
        assertEquals(3, s.size());
        assertEquals(0, s.get(0).getIntValue("type"));
        assertEquals(mainApp.book.bookInfo.fileReal, s.get(0).getString("path"));
        // the Onyx library keys the book by the MD5 of its file
        assertEquals("d5d71441816439978bf415350b9991c4", s.get(0).getString("md5"));
        assertEquals(1, s.get(1).getIntValue("type"));
        assertEquals(2, s.get(1).getIntValue("lastPage"));   // zero-based page index
        assertEquals(3, s.get(1).getIntValue("currPage"));
        assertEquals(5, s.get(2).getIntValue("type"));
        assertEquals(0.4f, s.get(2).getFloatValue("readingProgress"), 0.001f);
    }

    @Test
    public void nothingIsSentWhenTheUserSwitchedStatisticsOff() {
        // The app reads this Global setting as a string, and the value "false" switches sending
        // off before any event.
        Settings.Global.putString(app.getContentResolver(), "library_enable_statistics_preference_key", "false");
        new NEWOnyxStat().inform(TBook.BOOKTIME_EVENT.open, 0);
        assertEquals(0, sent().size());
    }
}
