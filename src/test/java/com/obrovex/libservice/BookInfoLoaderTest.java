package com.obrovex.libservice;

import static com.obrovex.book.format.ReaderKit.pdb;
import static com.obrovex.book.format.ReaderKit.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obrovex.engbook.forpublic.BookMetadata;
import com.obrovex.engbook.forpublic.FormatSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/**
 * Book info (the info dialog, the covers of the file dialog) of each format BookInfoLoader reads,
 * through the same readers the engine opens books with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookInfoLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 2, 3, 4, 5};

    private static final String FB2 = "<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook xmlns:l=\"http://www.w3.org/1999/xlink\"><description>"
            + "<title-info><author><first-name>Ivan</first-name><last-name>Petrov</last-name></author><book-title>Info Book</book-title>"
            + "<annotation><p>Short.</p></annotation><coverpage><image l:href=\"#c.jpg\"/></coverpage><lang>ru</lang></title-info></description>"
            + "<body><p>Text.</p></body><binary id=\"c.jpg\" content-type=\"image/jpeg\">/9j/4AAQ</binary></FictionBook>";

    private File write(String name, byte[] data) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static BookMetadata info(File f) {
        FormatSettings fs = new FormatSettings();
        fs.codePageDefault = 1252;
        fs.needCoverData = true;
        fs.needExtendedData1 = true;
        return new BookInfoLoader().getBookInfo(f.getPath(), fs, true);
    }

    private static byte[] mobi() {
        byte[] text = "<html><body><p>Mobi text.</p></body></html>".getBytes(StandardCharsets.UTF_8);
        byte[] author = "Mo Author".getBytes(StandardCharsets.UTF_8), title = "Mobi Title".getBytes(StandardCharsets.UTF_8);
        ByteBuffer exth = ByteBuffer.allocate(12 + 8 + author.length + 8 + title.length + 12);
        exth.put("EXTH".getBytes(StandardCharsets.US_ASCII)).putInt(exth.capacity()).putInt(3);
        exth.putInt(100).putInt(8 + author.length).put(author).putInt(503).putInt(8 + title.length).put(title).putInt(201).putInt(12).putInt(0);
        ByteBuffer r0 = ByteBuffer.allocate(16 + 232 + exth.capacity());
        r0.putShort((short) 1).putShort((short) 0).putInt(text.length).putShort((short) 1).putShort((short) 4096).putInt(0);
        r0.put("MOBI".getBytes(StandardCharsets.US_ASCII)).putInt(232).putInt(2).putInt(65001).putInt(777).putInt(6);
        r0.putInt(108, 2).putInt(128, 0x40);
        r0.position(16 + 232);
        r0.put(exth.array());
        return pdb("Mobi_Book", "BOOKMOBI", r0.array(), text, JPEG);
    }

    @Test
    public void fb2GivesTitleAuthorAnnotationAndCover() throws IOException {
        File plain = write("a.fb2", FB2.getBytes(StandardCharsets.UTF_8));
        for (File f : new File[]{plain, write("a.fb2.zip", zip("a.fb2", FB2))}) {
            BookMetadata m = info(f);
            assertEquals(f == plain ? f.getPath() : f.getPath() + "\u0001/a.fb2", m.fullRealName);
            assertEquals(FB2.getBytes(StandardCharsets.UTF_8).length, m.fileSize);
            assertEquals("ru", m.language);
            assertEquals("FB2", m.formatName);
            assertEquals("Info Book", m.title);
            assertEquals(Collections.singletonList("Petrov Ivan"), m.authors);
            assertEquals("Short.", m.annotation);
            assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 0x10}, m.coverData);
            assertNotNull(m.crc);
        }
    }

    @Test
    public void containersGiveTheirBookData() throws IOException {
        BookMetadata epub = info(write("a.epub", zip("mimetype", "application/epub+zip",
                "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>",
                "OPS/book.opf", "<package xmlns:dc=\"dc\"><metadata><dc:title>Epub Title</dc:title><dc:creator>Jane Writer</dc:creator>"
                        + "<meta name=\"cover\" content=\"c\"/></metadata><manifest><item id=\"t\" href=\"t.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"c\" href=\"c.jpg\" media-type=\"image/jpeg\"/></manifest><spine><itemref idref=\"t\"/></spine></package>",
                "OPS/t.xhtml", "<html><body><p>x</p></body></html>", "OPS/c.jpg", JPEG)));
        assertEquals("EPUB", epub.formatName);
        assertEquals("Epub Title", epub.title);
        assertEquals(Collections.singletonList("Jane Writer"), epub.authors);
        assertArrayEquals(JPEG, epub.coverData);

        BookMetadata fb3 = info(write("a.fb3", zip("[Content_Types].xml", "<Types><Override PartName=\"/fb3/description.xml\" ContentType=\"application/fb3-description+xml\"/>"
                        + "<Override PartName=\"/fb3/body.xml\" ContentType=\"application/fb3-body+xml\"/></Types>",
                "_rels/.rels", "<Relationships><Relationship Id=\"r0\" Type=\"http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail\" Target=\"c.jpg\"/></Relationships>",
                "fb3/description.xml", "<fb3-description><title><main>Fb3 Title</main></title><fb3-relations><subject link=\"author\">"
                        + "<first-name>Anna</first-name><last-name>Smith</last-name></subject></fb3-relations></fb3-description>",
                "fb3/body.xml", "<fb3-body><p>x</p></fb3-body>", "c.jpg", JPEG)));
        assertEquals("FB3", fb3.formatName);
        assertEquals("Fb3 Title", fb3.title);
        assertEquals(Collections.singletonList("Smith Anna"), fb3.authors);
        assertArrayEquals(JPEG, fb3.coverData);

        BookMetadata mobi = info(write("a.mobi", mobi()));
        assertEquals("MOBI", mobi.formatName);
        assertEquals("Mobi Title", mobi.title);
        assertEquals(Collections.singletonList("Mo Author"), mobi.authors);
        assertArrayEquals(JPEG, mobi.coverData);

        BookMetadata comic = info(write("a.cbz", zip("p2.jpg", new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe1}, "p1.jpg", JPEG)));
        assertEquals("COMICS", comic.formatName);
        assertArrayEquals(JPEG, comic.coverData);
    }

    @Test
    public void unknownOrDamagedFilesGiveOnlyTheirNames() throws IOException {
        File txt = write("a.txt", "just text".getBytes(StandardCharsets.UTF_8));
        BookMetadata plain = info(txt);
        assertEquals(txt.getPath(), plain.fullRealName);
        assertNull(plain.title);
        assertNull(plain.formatName);

        byte[] whole = zip("a.fb2", FB2);
        File cut = write("cut.fb2.zip", Arrays.copyOf(whole, whole.length / 2));
        BookMetadata damaged = info(cut);
        assertEquals(cut.getPath(), damaged.fullRealName);
        assertNull(damaged.title);

        assertNull(info(new File(tmp.getRoot(), "missing.fb2")));
    }
}
