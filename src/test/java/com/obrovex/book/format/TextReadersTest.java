package com.obrovex.book.format;

import static com.obrovex.book.format.ReaderKit.bytes;
import static com.obrovex.book.format.ReaderKit.open;
import static com.obrovex.book.format.ReaderKit.paragraphAt;
import static com.obrovex.book.format.ReaderKit.paragraphs;
import static com.obrovex.book.format.ReaderKit.settings;
import static com.obrovex.book.format.ReaderKit.toc;
import static com.obrovex.book.format.ReaderKit.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFileZipEntry;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesDOC;
import com.obrovex.engbook.level1.AlFilesMIME;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The readers of plain and simply marked text: each reads a small book made here into paragraphs,
 * contents and metadata; then the tests that tell these files from others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextReadersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String RUSSIAN = "Первая строка текста.\r\nВторая строка.\r\n\r\nТретья, после пустой.\r\n";

    private <T extends BookTextBase> T read(T book, File f, FormatSettings fs) {
        book.initFromFormat(fs, open(f), null);
        book.postProcess();
        return book;
    }

    @Test
    public void plainTextFindsItsCodePageAndItsLines() throws IOException {
        PlainTextBook cp1251 = read(new PlainTextBook(), write(tmp.getRoot(), "a.txt", RUSSIAN.getBytes("windows-1251")), settings());
        PlainTextBook utf8 = read(new PlainTextBook(), write(tmp.getRoot(), "b.txt", bytes(RUSSIAN)), settings());

        assertEquals(1251, cp1251.codePage);
        assertEquals(65001, utf8.codePage);
        ArrayList<String> expected = new ArrayList<>(Arrays.asList("Первая строка текста.", "Вторая строка.", "Третья, после пустой."));
        assertEquals(expected, paragraphs(cp1251));
        assertEquals(expected, paragraphs(utf8));
        // the empty line is kept as a mark of the paragraph after it
        assertEquals(0, cp1251.layout.lines.get(1).styleFlags & 0x10000000000000L);
        assertNotEquals(0, cp1251.layout.lines.get(2).styleFlags & 0x10000000000000L);
        assertEquals(RUSSIAN.indexOf("Вторая"), cp1251.layout.lines.get(1).startIndex);

        // a given code page is used as it is
        FormatSettings fs = settings();
        fs.codePage = 866;
        assertEquals(866, read(new PlainTextBook(), write(tmp.getRoot(), "c.txt", RUSSIAN.getBytes("windows-1251")), fs).codePage);
    }

    @Test
    public void markdownMakesHeadersLinksAndImages() throws IOException {
        MarkdownParser md = read(new MarkdownParser(), write(tmp.getRoot(), "a.md",
                bytes("# Title\n\nFirst \\*para\\*\nsecond line.\n\nSee [site](http://x.y) and ![pic](p.png).\n")), settings());

        assertEquals(Arrays.asList("Title", "First *para*\nsecond line.", "See [link>http://x.y<link]site and [img:p.png].\n"), paragraphs(md));
        assertNotEquals(0, md.layout.lines.get(0).styleA & 1L);
        assertEquals(0, md.layout.lines.get(1).styleA & 1L);
    }

    // A character beyond the 16-bit range stays whole and in its place.
    @Test
    public void markdownKeepsACharacterBeyondSixteenBitsInPlace() throws IOException {
        MarkdownParser md = read(new MarkdownParser(), write(tmp.getRoot(), "e.md", bytes("Smile \ud83d\ude00 here.\n")), settings());

        assertEquals(Arrays.asList("Smile \ud83d\ude00 here.\n"), paragraphs(md));
    }

    @Test
    public void rtfDecodesControlWordsGroupsAndHexChars() throws IOException {
        RtfParser rtf = read(new RtfParser(), write(tmp.getRoot(), "a.rtf", bytes("{\\rtf1\\ansi\\ansicpg1251{\\fonttbl{\\f0\\fcharset204 Times;}}"
                + "{\\*\\generator Writer;}\\pard Hello {\\b bold} text.\\par Second \\'e0\\'e1\\'e2 line\\emdash end.\\par}")), settings());

        assertEquals(Arrays.asList("Hello bold text.", "Second абв line\u2014end."), paragraphs(rtf));
        assertEquals("RTF", rtf.formatName);
    }

    @Test
    public void rtfUnicodeCharSkipsItsFallbackAfterTheSpace() throws IOException {
        RtfParser rtf = read(new RtfParser(), write(tmp.getRoot(), "u.rtf", bytes("{\\rtf1\\ansi\\uc1\\pard A\\u1073 ?B\\u1074 ?\\par}")), settings());

        assertEquals(Arrays.asList("A\u0431B\u0432"), paragraphs(rtf));
    }

    @Test
    public void rtfStyleOfAGroupEndsWithTheGroup() throws IOException {
        RtfParser rtf = read(new RtfParser(), write(tmp.getRoot(), "b.rtf", bytes("{\\rtf1\\ansi\\pard Text {\\b bold} plain\\par Next\\par}")), settings());

        // the last style mark before each word: bold (bit 1) on for "bold" only
        String par = new String(rtf.layout.lines.get(0).text, 0, rtf.layout.lines.get(0).lineIndex);
        StringBuilder bold = new StringBuilder();
        for (int i = 0, style = 0; i < par.length(); i++) {
            if (par.charAt(i) >= 0xe000 && par.charAt(i) <= 0xefff)
                style = par.charAt(i);
            else if (Character.isLetter(par.charAt(i)))
                bold.append((style & 1) != 0 ? Character.toUpperCase(par.charAt(i)) : par.charAt(i));
        }
        assertEquals("TextBOLDplain", bold.toString());
        assertEquals(0, rtf.layout.lines.get(1).styleA & 1L);
    }

    @Test
    public void htmlGivesItsBodyTitleAndHeadings() throws IOException {
        HtmlBook html = read(new HtmlBook(), write(tmp.getRoot(), "a.html", bytes("<!DOCTYPE html><html><head><title>Page Title</title>"
                + "<style>p {margin:0}</style><script>var a = '<b>x</b>';</script></head><body><h1>Head One</h1><p>Para &amp; one.<br/>Line two.</p>"
                + "<h2 id=\"two\">Head Two</h2><p>Last <i>it</i> <a href=\"#two\">back</a>.</p></body></html>")), settings());

        assertEquals("Page Title", html.title);
        assertEquals(Arrays.asList("Head One", "Para & one.", "Line two.", "Head Two", "Last it [link>#two<link]back."), paragraphs(html));
        assertEquals(Arrays.asList("0:Head One", "1:Head Two"), toc(html));
        assertEquals("Head Two", paragraphAt(html, html.contentEntries.get(1).position));
        assertEquals("Head Two", paragraphAt(html, html.findLinkTarget("two", true, null).positionS));
    }

    @Test
    public void htmlAttributeWithABareOrUnendedEntityKeepsTheTextAfterIt() throws IOException {
        HtmlBook html = read(new HtmlBook(), write(tmp.getRoot(), "e.html", bytes("<html><body><p title=\"Salt&\">One.</p>"
                + "<p title=\"&copy\">Two.</p><p>Three.</p></body></html>")), settings());

        assertEquals(Arrays.asList("One.", "Two.", "Three."), paragraphs(html));
    }

    @Test
    public void mhtIsReadThroughItsHtmlPart() throws IOException {
        File f = write(tmp.getRoot(), "p.mht", bytes("MIME-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"XX\"; type=\"text/html\"\r\n\r\n"
                + "--XX\r\nContent-Type: text/html; charset=\"utf-8\"\r\nContent-Location: file:///page.htm\r\n\r\n"
                + "<html><head><title>Mht Page</title></head><body><h1>Archived</h1><p>Web text.</p><img src=\"pic.jpg\"></body></html>\r\n"
                + "--XX\r\nContent-Type: image/jpeg\r\nContent-Location: pic.jpg\r\nContent-Transfer-Encoding: base64\r\n\r\n/9j/4AAQSkZJRgABAQ==\r\n--XX--\r\n"));
        AlFiles file = open(f);
        ArrayList<AlFileZipEntry> parts = new ArrayList<>();
        AlFilesMIME.isMHTFile(file, ".mht", parts);
        AlFilesMIME mht = new AlFilesMIME();
        mht.initState("", file, parts);

        HtmlBook html = new HtmlBook();
        html.initFromFormat(settings(), mht, null);
        html.postProcess();

        assertEquals("Mht Page", html.title);
        assertEquals(Arrays.asList("Archived", "Web text.", "[img:pic.jpg]"), paragraphs(html));
        assertEquals(Arrays.asList("0:Archived"), toc(html));
    }

    @Test
    public void xmlShowsItsSource() throws IOException {
        File f = write(tmp.getRoot(), "a.xml", bytes("<?xml version=\"1.0\"?><root><a x=\"1\">t</a></root>"));
        assertTrue(XmlTextParser.probeXml(open(f), ".xml"));
        XmlTextParser xml = read(new XmlTextParser(), f, settings());

        ArrayList<String> lines = paragraphs(xml);
        lines.removeIf(String::isEmpty);
        assertEquals(Arrays.asList("<?xml version=\"1.0\"?>", "<root>", "<a x=\"1\">", "t", "</a>", "</root>"), lines);
    }

    @Test
    public void docIsReadThroughItsPieces() throws IOException {
        AlFilesDOC doc = new AlFilesDOC();
        doc.initState("", open(write(tmp.getRoot(), "l.doc", ReaderKit.doc())), null);
        assertTrue(DocBookReader.isDocFile(doc));

        DocBookReader reader = new DocBookReader();
        reader.initFromFormat(settings(), doc, null);
        reader.postProcess();
        assertEquals(1200, reader.codePage);
        assertEquals(Arrays.asList("Hello мир"), paragraphs(reader));
    }

    @Test
    public void otherFilesAreNotTakenForTheseFormats() throws IOException {
        File txt = write(tmp.getRoot(), "a.txt", bytes("just some words, no markup at all"));
        File empty = write(tmp.getRoot(), "e.txt", new byte[0]);

        assertFalse(RtfParser.isRtfFile(open(txt)));
        assertFalse(XmlTextParser.probeXml(open(txt), ".txt"));
        assertFalse(HtmlBook.isHtml(open(txt), null));
        assertFalse(MarkdownParser.isMarkdown(open(txt), ".txt"));
        assertFalse(ImageParser.isImage(open(txt), null));
        assertFalse(DocBookReader.isDocFile(open(txt)));
        assertFalse(BookTextBase.readCharsFromFile(open(empty), 1251, new char[16], 16, true));

        // nothing to detect: the default code page; an empty file gives no paragraph
        assertEquals(1252, read(new PlainTextBook(), txt, settings()).codePage);
        assertEquals(0, read(new PlainTextBook(), empty, settings()).layout.lines.size());
    }
}
