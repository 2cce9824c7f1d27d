/*
 * Tests that a library scan of one file fills a BookMetadata record from the book's own data, for
 * FB2 and EPUB, and that a text inside a ZIP is scanned as a book when simple file types are on.
 * The scan helper writes the bytes to a temporary file and builds a BookFile with format settings,
 * an empty record and a callback. It then runs AlScanWorker.scanOneFile and returns the record
 * that the callback received. The archive test switches a shared app preference on and restores it
 * afterwards.
 */
package com.obrovex.engbook.bookobj;

import static com.obrovex.book.format.ReaderKit.zip;
import static org.junit.Assert.assertEquals;

import com.obrovex.engbook.forpublic.BookFile;
import com.obrovex.engbook.forpublic.BookMetadata;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.mainApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The library scan reads a book's data with the same readers as the book info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlScanWorkerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The extension is everything from the last dot, so "a.fb2" gives ".fb2". A name with no dot
     * makes lastIndexOf return -1, and substring then throws.
     */
    private BookMetadata scan(String name, byte[] data) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        BookFile bf = new BookFile();
        bf.path = f.getPath();
        bf.extension = name.substring(name.lastIndexOf('.'));
        bf.formatSettings = new FormatSettings();
        bf.formatSettings.codePageDefault = 1252;
        bf.formatSettings.formatOptions = 0x1000000000000000L;
        bf.record = new BookMetadata();
        final ArrayList<BookFile> done = new ArrayList<>();
        // The callback collects each BookFile handed back. The size check below makes the test
        // fail if the worker calls back zero times or more than once.
        bf.callback = (message, bookFile) -> done.add(bookFile);
        new AlScanWorker().scanOneFile(bf);
        assertEquals(1, done.size());
        return done.get(0).record;
    }

    @Test
    public void scanTakesTheBookDataOfEachFormat() throws IOException {
        BookMetadata fb2 = scan("a.fb2", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description><title-info><genre>sf</genre>"
                + "<author><first-name>Ivan</first-name><last-name>Petrov</last-name></author><book-title>Scan Book</book-title>"
                + "<annotation><p>Short.</p></annotation><lang>ru</lang><sequence name=\"Saga\" number=\"2\"/></title-info></description>"
                + "<body><p>Text.</p></body></FictionBook>").getBytes(StandardCharsets.UTF_8));
        assertEquals("Scan Book", fb2.title);
        // FB2 authors come back as last name then first name: first-name Ivan and last-name Petrov
        // give "Petrov Ivan".
        assertEquals(Collections.singletonList("Petrov Ivan"), fb2.authors);
        assertEquals(Collections.singletonList("sf"), fb2.genres);
        // Only the first series entry's name is checked; its number is not.
        assertEquals("Saga", fb2.series.get(0).name);
        assertEquals("ru", fb2.language);
        assertEquals("Short.", fb2.annotation);

        BookMetadata epub = scan("a.epub", zip("mimetype", "application/epub+zip",
                "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"book.opf\"/></rootfiles></container>",
                "book.opf", "<package xmlns:dc=\"dc\"><metadata><dc:title>Epub Scan</dc:title><dc:creator>Jane Writer</dc:creator>"
                        + "<dc:subject>Tales</dc:subject><dc:description>About.</dc:description></metadata><manifest/><spine/></package>"));
        assertEquals("Epub Scan", epub.title);
        // The EPUB creator is kept as written, "Jane Writer", with no reordering.
        assertEquals(Arrays.asList("Jane Writer"), epub.authors);
        assertEquals(Arrays.asList("Tales"), epub.genres);
        assertEquals("About.", epub.annotation);
    }

    // With simple types in the library, a text in an archive is scanned as a book of its own.
    @Test
    public void aTextInAnArchiveIsScannedWhenSimpleTypesAreOn() throws IOException {
        // This preference is static state shared by every test. The finally block sets it back to
        // false even when an assert fails.
        mainApp.prefs.options.libraryScanSimpleFileType = true;
        try {
            BookMetadata txt = scan("b.zip", zip("story.txt", "Once upon a time."));
            // A plain text has no title of its own, so the member's file name becomes the title.
            assertEquals("story.txt", txt.title);
        } finally {
            mainApp.prefs.options.libraryScanSimpleFileType = false;
        }
    }
}
