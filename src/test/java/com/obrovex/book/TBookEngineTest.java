/*
 * Drives one reading session through mainApp.book under Robolectric. Each book is written to a
 * temporary folder, opened, and waited on until the engine reports it opened. The same TBook then
 * goes through paging, a jump to a percent, a footnote tap, speech sentences and a search, and
 * finally opens an epub. Positions in bookInfo are read after updatePosition is called.
 */
package com.obrovex.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.obrovex.TestDevice;
import com.obrovex.engbook.bookobj.AlBookEngTest;
import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.FindResult;
import com.obrovex.engbook.forpublic.TapInfo;
import com.obrovex.engbook.forpublic.TtsPoint;
import com.obrovex.mainApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The reading jobs through TBook, in the app as it starts (mainApp wires the engine's owner).
 */
@RunWith(RobolectricTestRunner.class)
public class TBookEngineTest {
    private static final int W = 320, H = 480;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the bytes under the given name and opens that file. It waits for bookInfo.opened
     * before asking for the first page, then calls updatePosition so that the read positions match
     * that page.
     */
    private TBook open(String name, byte[] data) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        final TBook book = mainApp.book;
        assertTrue(book.openBook(f.getPath()));
        TestDevice.idleUntil(() -> book.bookInfo.opened);
        assertTrue(book.bookInfo.opened);
        assertNotNull(book.getCurrentPage(W, H));
        book.updatePosition();
        return book;
    }

    /**
     * The text on the current page: it runs from readPositionStart, and its length is
     * readPositionEnd minus readPositionStart.
     */
    private static String shown(TBook book) {
        return book.getTextByPosition(book.bookInfo.readPositionStart,
                book.bookInfo.readPositionEnd - book.bookInfo.readPositionStart, false);
    }

    /**
     * One test for all the jobs: the app (and its WorkManager) starts once per test.
     */
    @Test
    public void theReadingJobsThroughTBook() throws Exception {
        // an fb2 opens and its first page shows its first words
        final TBook book = open("t.fb2", AlBookEngTest.fb2().getBytes(StandardCharsets.UTF_8));
        assertEquals("Engine Test", book.bookInfo.title);
        assertEquals(0, book.bookInfo.readPositionStart);
        AlBitmap page = book.getCurrentPage(W, H);
        try (FileOutputStream os = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "tbook-fb2-page1.png"))) {
            page.bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        assertEquals("Engine Test", shown(book).trim());

        // next and previous page, go to a percent
        assertNotNull(book.getNextPage(W, H));
        // The page is rendered and the position updated before reading, so shown reflects the new
        // page.
        book.nextPage();
        book.getCurrentPage(W, H);
        book.updatePosition();
        assertTrue(shown(book), shown(book).startsWith("Chapter One\nAlpha bravo charlie"));
        int second = book.bookInfo.readPositionStart;
        book.prevPage();
        book.updatePosition();
        assertEquals(0, book.bookInfo.readPositionStart);
        // Half of bookInfo.size should land near the middle, so the percent is checked as 50 with
        // a tolerance of 10.
        book.gotoPosWithoutStack(book.bookInfo.size / 2);
        book.updatePosition();
        assertEquals(50f, book.bookInfo.percent, 10f);
        assertTrue(book.bookInfo.readPositionStart > second);

        // a tap on the footnote link of the second page gives the note's text
        book.gotoPosWithoutStack(second);
        book.getCurrentPage(W, H);
        book.updatePosition();
        TapInfo note = null;
        // Scans the page in 3-pixel steps, about 107 columns by 160 rows for 320 by 480, and stops
        // at the first tap that hits a note.
        for (int y = 0; y < H && note == null; y += 3)
            for (int x = 0; x < W && note == null; x += 3) {
                TapInfo ti = book.getTapInfo(x, y);
                if (ti != null && ti.isNote)
                    note = ti;
            }
        assertNotNull(note);
        assertEquals("A river is flowing water.", book.getNotes(note.linkText.toString()));

        // speech walks the sentences
        TtsPoint pt = new TtsPoint();
        pt.start = 0;
        pt.limit = book.bookInfo.size;
        ArrayList<String> said = new ArrayList<>();
        // Each call fills pt with the next sentence; starting just past its end moves on to the
        // one after, for at most four sentences.
        for (int i = 0; i < 4 && book.getNextPointTTS(pt); i++) {
            said.add(pt.text);
            pt.start = pt.end + 1;
        }
        assertEquals("[Engine Test, Chapter One, Alpha bravo charlie opens the book., It has a second sentence!]", said.toString());

        // find: a word on a later page
        assertTrue(book.find("zebracorn"));
        // The search results arrive later, so the test waits until getFindResult is no longer
        // null.
        TestDevice.idleUntil(() -> book.getFindResult() != null);
        ArrayList<FindResult> res = book.getFindResult();
        assertEquals(1, res.size());
        assertTrue(res.get(0).position >= book.bookInfo.readPositionEnd);
        assertTrue(book.gotoNextSearch());
        book.updatePosition();
        assertTrue(shown(book), shown(book).contains("zebracorn"));

        // an epub opens with its text
        TBook epub = open("t.epub", AlBookEngTest.epub());
        assertEquals("Epub Test", epub.bookInfo.title);
        assertTrue(shown(epub), shown(epub).contains("Delta echo foxtrot starts the epub."));
    }
}
