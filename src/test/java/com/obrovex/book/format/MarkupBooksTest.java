package com.obrovex.book.format;

import static com.obrovex.book.format.ReaderKit.JPEG;
import static com.obrovex.book.format.ReaderKit.bytes;
import static com.obrovex.book.format.ReaderKit.open;
import static com.obrovex.book.format.ReaderKit.paragraphAt;
import static com.obrovex.book.format.ReaderKit.paragraphs;
import static com.obrovex.book.format.ReaderKit.settings;
import static com.obrovex.book.format.ReaderKit.toc;
import static com.obrovex.book.format.ReaderKit.write;
import static com.obrovex.book.format.ReaderKit.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrovex.engbook.forpublic.ChapterEntry;
import com.obrovex.engbook.level1.AlFileZipEntry;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesCHM;
import com.obrovex.engbook.level1.AlFilesMOBI;
import com.obrovex.engbook.util.CoverLoader;
import com.obrovex.engbook.util.LinkTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The readers of marked-up books and of containers, each with a small book made here: text,
 * paragraphs, contents, metadata, anchors and pictures; then damaged books.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarkupBooksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String FB2 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<FictionBook xmlns:l=\"http://www.w3.org/1999/xlink\">\n"
            + "<description><title-info><genre>sf</genre><author><first-name>Ivan</first-name><middle-name>I</middle-name><last-name>Petrov</last-name></author>"
            + "<book-title>The Book</book-title><annotation><p>About it.</p></annotation><date value=\"2001-02-03\">2001</date><lang>ru</lang>"
            + "<sequence name=\"Saga\" number=\"2\"/><coverpage><image l:href=\"#cover.jpg\"/></coverpage></title-info></description>\n"
            + "<body><title><p>The Book</p></title><section><title><p>Chapter 1</p></title><p>First <strong>bold</strong> paragraph.</p>"
            + "<p>Second<a l:href=\"#n1\" type=\"note\">1</a>.</p></section><section><title><p>Chapter 2</p></title><p>Third.</p></section></body>\n"
            + "<body name=\"notes\"><section id=\"n1\"><title><p>1</p></title><p>Note text.</p></section></body>\n"
            + "<binary id=\"cover.jpg\" content-type=\"image/jpeg\">/9j/4AAQSkZJRgABAQ==</binary></FictionBook>\n";

    private static ChapterEntry loadImage(BookTextBase book, String name) {
        ChapterEntry ce = book.findOrAddExternal(name);
        new CoverLoader().loadCover(ce, book);
        return ce;
    }

    @Test
    public void fb2GivesTextContentsMetadataNotesAndCover() throws IOException {
        AlFiles file = open(write(tmp.getRoot(), "a.fb2", bytes(FB2)));
        assertTrue(Fb2Parser.isFictionBook(file));
        Fb2Parser fb2 = new Fb2Parser();
        fb2.initFromFormat(settings(), file, null);
        fb2.postProcess();

        assertEquals(Arrays.asList("[img:*]", "The Book", "About it.", "Saga \u2022 2", "The Book", "Chapter 1", "First bold paragraph.",
                "Second[link>#n1<link]1.", "Chapter 2", "Third.", "1", "Note text."), paragraphs(fb2));
        assertEquals(Arrays.asList("0:The Book", "1:Chapter 1", "1:Chapter 2", "0:Notes"), toc(fb2));
        assertEquals("Chapter 2", paragraphAt(fb2, fb2.contentEntries.get(2).position));

        assertEquals("The Book", fb2.title);
        assertEquals(Arrays.asList("Petrov Ivan I"), fb2.authors);
        assertEquals(Arrays.asList("sf"), fb2.genres);
        assertEquals("2001", fb2.year);
        assertEquals("ru", fb2.language);
        assertEquals("About it.", fb2.bodyHtml);
        assertEquals("Saga", fb2.seriesList.get(0).name);
        assertEquals(2f, fb2.seriesList.get(0).number, 0);

        // the note: its anchor covers the note's section
        LinkTarget note = fb2.findLinkTarget("n1", true, null);
        assertEquals("1", paragraphAt(fb2, note.positionS));
        assertEquals(fb2.layout.totalLength, note.positionE);

        assertEquals("cover.jpg", fb2.cover);
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 0x10, 'J', 'F', 'I', 'F', 0, 1, 1},
                loadImage(fb2, "*").data);
    }

    @Test
    public void fb2InAZipTakesTheCodePageItDeclares() throws IOException {
        byte[] book = ("<?xml version=\"1.0\" encoding=\"windows-1251\"?><FictionBook><description><title-info><book-title>Книга</book-title>"
                + "</title-info></description><body><p>Текст.</p></body></FictionBook>").getBytes("windows-1251");
        Fb2Parser fb2 = new Fb2Parser();
        fb2.initFromFormat(settings(), ReaderKit.openZipMember(write(tmp.getRoot(), "a.fb2.zip", zip("a.fb2", book)), ".zip"), null);
        fb2.postProcess();

        assertEquals(1251, fb2.codePage);
        assertEquals("Книга", fb2.title);
        assertEquals("Текст.", paragraphs(fb2).get(paragraphs(fb2).size() - 1));
    }

    @Test
    public void epubReadsPackageSpineContentsAndCover() throws IOException {
        AlFiles file = ReaderKit.openEpub(write(tmp.getRoot(), "a.epub", ReaderKit.epub()));
        assertTrue(ZipBook.canOpen(file));
        ZipBook epub = new ZipBook();
        epub.initFromFormat(settings(), file, null);
        epub.postProcess();

        assertEquals(Arrays.asList("Chapter One", "Alpha beta gamma.", "More [link>/OEBPS/text/ch2.xhtml#x<link]link.",
                "[img:/OEBPS/images/cover.jpg]", "Chapter Two", "Omega."), paragraphs(epub));
        assertEquals(Arrays.asList("0:One", "1:One more", "0:Two"), toc(epub));
        assertEquals("More [link>/OEBPS/text/ch2.xhtml#x<link]link.", paragraphAt(epub, epub.contentEntries.get(1).position));
        assertEquals("Omega.", paragraphAt(epub, epub.findLinkTarget("/OEBPS/text/ch2.xhtml#x", true, null).positionS));
        // each document starts a new page
        assertNotEquals(0, epub.layout.lines.get(4).styleFlags & 0x20000000000000L);

        assertEquals("Epub Title", epub.title);
        assertEquals(Arrays.asList("Jane Writer"), epub.authors);
        assertEquals(Arrays.asList("Adventure"), epub.genres);
        assertEquals("en", epub.language);
        assertEquals("2015", epub.year);
        assertEquals("A short tale.", epub.bodyHtml);
        assertEquals("Tales", epub.seriesList.get(0).name);
        assertEquals(3f, epub.seriesList.get(0).number, 0);
        assertEquals("/OEBPS/images/cover.jpg", epub.cover);
        assertArrayEquals(JPEG, loadImage(epub, "*").data);
    }

    @Test
    public void fb3ReadsDescriptionBodyAndRelations() throws IOException {
        AlFiles file = ReaderKit.openFb3(write(tmp.getRoot(), "a.fb3", ReaderKit.fb3()));
        assertTrue(ContainerBook.canOpen(file));
        ContainerBook fb3 = new ContainerBook();
        fb3.initFromFormat(settings(), file, null);
        fb3.postProcess();

        assertEquals(Arrays.asList("Fb3 Title", "Part I", "Text one.", "[img:/fb3/img/cover.jpg]", "Sub", "Deep [link>#n1<link]1.", "1", "The note."),
                paragraphs(fb3));
        assertEquals(Arrays.asList("0:Fb3 Title", "1:Part I", "2:Sub"), toc(fb3));
        assertEquals("1", paragraphAt(fb3, fb3.findLinkTarget("n1", true, null).positionS));
        assertEquals("Fb3 Title", fb3.title);
        assertEquals(Arrays.asList("Smith Anna"), fb3.authors);
        assertEquals(Arrays.asList("drama"), fb3.genres);
        assertEquals("de", fb3.language);
        assertEquals("2011", fb3.year);
        assertEquals("Cycle", fb3.seriesList.get(0).name);
        assertEquals("/fb3/img/cover.jpg", fb3.cover);
        assertArrayEquals(JPEG, loadImage(fb3, "*").data);
    }

    @Test
    public void mobiReadsItsHtmlWithFileposLinksAndRecordPictures() throws IOException {
        String html = "<html><body><h2>Start</h2><p>Hello <b>mobi</b> world.</p><mbp:pagebreak/><h2>End</h2>"
                + "<p>See <a filepos=0000000025>top</a>.</p><p><img recindex=\"00001\"/></p></body></html>";
        AlFilesMOBI file = new AlFilesMOBI();
        file.initState("", open(write(tmp.getRoot(), "a.mobi", ReaderKit.mobiFile(html))), null);
        assertTrue(MobiDetector.canOpen(file));
        MobiDetector mobi = new MobiDetector();
        mobi.initFromFormat(settings(), file, null);
        mobi.postProcess();

        assertEquals(Arrays.asList("Start", "Hello mobi world.", "End", "See [link>#25<link]top.", "[img:1]"), paragraphs(mobi));
        assertEquals(Arrays.asList("1:Start", "1:End"), toc(mobi));
        assertNotEquals(0, mobi.layout.lines.get(2).styleFlags & 0x20000000000000L);
        // byte 25 of the text is in the first paragraph
        assertEquals("Hello mobi world.", paragraphAt(mobi, mobi.findLinkTarget("#25", true, null).positionS));
        assertEquals("Mobi Title", mobi.title);
        assertEquals(Arrays.asList("Mo Author"), mobi.authors);
        assertEquals("fr", mobi.language);
        assertArrayEquals(JPEG, loadImage(mobi, "*").data);
    }

    @Test
    public void odtReadsHeadingsAndAutomaticStyles() throws IOException {
        String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><office:document-content xmlns:office=\"o\" xmlns:text=\"t\" xmlns:style=\"s\" xmlns:fo=\"f\">"
                + "<office:automatic-styles><style:style style:name=\"T1\" style:family=\"text\"><style:text-properties fo:font-weight=\"bold\"/></style:style></office:automatic-styles>"
                + "<office:body><office:text><text:h text:outline-level=\"1\">Odt Heading</text:h><text:p>Plain <text:span text:style-name=\"T1\">strong</text:span> words.</text:p>"
                + "<text:p>Second<text:s/>para.</text:p></office:text></office:body></office:document-content>";
        AlFiles file = ReaderKit.openOdt(write(tmp.getRoot(), "a.odt", zip("!mimetype", "application/vnd.oasis.opendocument.text",
                "content.xml", content, "styles.xml", "<office:document-styles/>")));
        assertTrue(OdtReader.isOdtFile(file));
        OdtReader odt = new OdtReader();
        odt.initFromFormat(settings(), file, null);
        odt.postProcess();

        assertEquals(Arrays.asList("Odt Heading", "Plain strong words.", "Second para."), paragraphs(odt));
        assertEquals(Arrays.asList("1:Odt Heading"), toc(odt));
    }

    @Test
    public void chmReadsItsPagesInTheOrderOfItsContents() throws IOException {
        byte[] data;
        try (InputStream is = getClass().getResourceAsStream("/com/obrovex/engbook/level1/lzx-help.chm")) {
            data = is.readAllBytes();
        }
        AlFiles raw = open(write(tmp.getRoot(), "h.chm", data));
        ArrayList<AlFileZipEntry> list = new ArrayList<>();
        AlFilesCHM.isCHMFile("", raw, list, ".chm");
        AlFilesCHM file = new AlFilesCHM();
        file.initState("", raw, list);
        assertTrue(ChmBookReader.isChmFile(file));
        ChmBookReader chm = new ChmBookReader();
        chm.initFromFormat(settings(), file, null);
        chm.postProcess();

        ArrayList<String> text = paragraphs(chm);
        assertEquals(Arrays.asList("Test help", "First page of the test help file.", "[link>/page2.htm<link]next", "Words"), text.subList(0, 4));
        assertEquals("END OF PAGE TWO", text.get(text.size() - 1));
        assertEquals(Arrays.asList("1:Start", "1:Numbers"), toc(chm));
        assertEquals("Words", paragraphAt(chm, chm.contentEntries.get(1).position));
    }

    @Test
    public void damagedBooksKeepWhatCouldBeRead() throws IOException {
        // cut in the middle of a paragraph
        Fb2Parser fb2 = new Fb2Parser();
        fb2.initFromFormat(settings(), open(write(tmp.getRoot(), "cut.fb2", bytes(FB2.substring(0, FB2.indexOf("Third"))))), null);
        fb2.postProcess();
        assertEquals("Chapter 2", paragraphs(fb2).get(paragraphs(fb2).size() - 1));
        assertEquals("The Book", fb2.title);

        // the spine names a chapter the archive lacks
        byte[] epub = zip("!mimetype", "application/epub+zip",
                "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>",
                "OEBPS/content.opf", ReaderKit.OPF, "OEBPS/text/ch2.xhtml", ReaderKit.CH2);
        ZipBook book = new ZipBook();
        book.initFromFormat(settings(), ReaderKit.openEpub(write(tmp.getRoot(), "cut.epub", epub)), null);
        book.postProcess();
        assertEquals(Arrays.asList("Chapter Two", "Omega."), paragraphs(book));
        assertEquals(0, book.contentEntries.size());
        assertNull(book.findOrAddExternal("*"));

        // and other files are not taken for these books
        AlFiles html = open(write(tmp.getRoot(), "a.htm", bytes("<html><body><p>FictionBook</p></body></html>")));
        assertFalse(Fb2Parser.isFictionBook(html));
        AlFiles plainZip = ReaderKit.openZipMember(write(tmp.getRoot(), "a.zip", zip("a.txt", "text")), ".zip");
        assertFalse(ZipBook.canOpen(plainZip));
        assertFalse(ContainerBook.canOpen(plainZip));
        assertFalse(MobiDetector.canOpen(plainZip));
        assertFalse(ComicsFormat.isComicsArchive(plainZip));
    }
}
