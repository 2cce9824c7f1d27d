package com.obrovex.engbook.level1;

import static com.obrovex.book.format.ReaderKit.doc;
import static com.obrovex.book.format.ReaderKit.exth;
import static com.obrovex.book.format.ReaderKit.pdb;
import static com.obrovex.book.format.ReaderKit.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obrovex.engbook.forpublic.EngBookMyType.TAL_FILE_TYPE;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Each container kind the engine opens, made here, detected, listed and read through AlFiles the
 * way BookInfoLoader walks it; then the damaged ones.
 */
public class AlFilesContainersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 2, 3, 4, 5};
	private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

	private File file(String name, byte[] data) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	private static AlFiles open(File f) {
		AlFilesBypassNative n = new AlFilesBypassNative();
		assertEquals(0, n.initState(f.getPath(), null, null));
		return n;
	}

	private static String read(AlFiles f) {
		byte[] b = new byte[(int) f.getSize()];
		return new String(b, 0, f.getByteBuffer(0, b, b.length), StandardCharsets.UTF_8);
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static ArrayList<String> names(ArrayList<AlFileZipEntry> list) {
		ArrayList<String> res = new ArrayList<>();
		for (AlFileZipEntry e : list)
			res.add(e.name);
		return res;
	}

	private static String bigText() {
		StringBuilder sb = new StringBuilder("<FictionBook>");
		for (int i = 0; sb.length() < 200000; i++)
			sb.append("<p>Paragraph ").append(i).append(" of a book long enough for several blocks.</p>\n");
		return sb.append("</FictionBook>").toString();
	}

	@Test
	public void zipListsMembersAndReadsTheBookItChooses() throws IOException {
		String book = bigText();
		File f = file("books.zip", zip("book.fb2", book, "!notes.txt", "short notes", "pic.jpg", JPEG));
		AlFiles arch = open(f);
		ArrayList<AlFileZipEntry> list = new ArrayList<>();

		assertEquals(TAL_FILE_TYPE.ZIP, AlFilesZIP.isZIPFile(f.getPath(), arch, list, ".zip", 866));
		assertEquals(Arrays.asList("/book.fb2", "/notes.txt", "/pic.jpg"), names(list));

		// no member named: the largest book is read, and the favourite name stays the archive's
		AlFilesZIP member = new AlFilesZIP();
		assertEquals(0, member.initState("", arch, list));
		assertEquals(book.length(), member.getSize());
		assertEquals(book, read(member));
		assertEquals(f.getPath() + "\u0001/book.fb2", member.getFullRealName());
		assertEquals(f.getPath(), member.getFullFavorName());

		// the inflater goes back for an earlier place
		byte[] b = new byte[20];
		assertEquals(20, member.getByteBuffer(13, b, 20));
		assertEquals(book.substring(13, 33), new String(b, StandardCharsets.UTF_8));

		byte[] notes = new byte[5];
		assertTrue(member.fillBufFromExternalFile(member.getExternalFileNum("/notes.txt"), 6, notes, 0, 5));
		assertEquals("notes", new String(notes, StandardCharsets.UTF_8));
		assertEquals(-1, new AlFilesZIP().initState("/missing.fb2", arch, list));
	}

	@Test
	public void zip64EndRecordGivesTheDirectory() throws IOException {
		byte[] z = zip("a.fb2", "<FictionBook/>", "b.txt", "text");
		ByteBuffer in = ByteBuffer.wrap(z).order(ByteOrder.LITTLE_ENDIAN);
		int end = z.length - 22;
		int entries = in.getShort(end + 10);
		int cdSize = in.getInt(end + 12);
		int cdOffset = in.getInt(end + 16);

		ByteBuffer out = ByteBuffer.allocate(end + 56 + 20 + 22).order(ByteOrder.LITTLE_ENDIAN);
		out.put(z, 0, end);
		out.putInt(0x06064b50).putLong(44).putShort((short) 45).putShort((short) 45).putInt(0).putInt(0)
				.putLong(entries).putLong(entries).putLong(cdSize).putLong(cdOffset);
		out.putInt(0x07064b50).putInt(0).putLong(end).putInt(1);
		out.putInt(0x06054b50).putInt(0).putShort((short) -1).putShort((short) -1).putInt(-1).putInt(-1).putShort((short) 0);

		File f = file("zip64.zip", out.array());
		ArrayList<AlFileZipEntry> list = new ArrayList<>();
		AlFiles arch = open(f);
		assertEquals(TAL_FILE_TYPE.ZIP, AlFilesZIP.isZIPFile(f.getPath(), arch, list, null, -1));
		assertEquals(Arrays.asList("/a.fb2", "/b.txt"), names(list));
		AlFilesZIP member = new AlFilesZIP();
		assertEquals(0, member.initState("/b.txt", arch, list));
		assertEquals("text", read(member));
	}

	@Test
	public void epubStartsWithItsPackageFileAndGrowsByTheChaptersAdded() throws IOException {
		String opf = "<package><spine><itemref idref=\"c1\"/></spine></package>";
		String chapter = "<html><body><p>Chapter one</p></body></html>";
		File f = file("book.epub", zip("!mimetype", "application/epub+zip",
				"META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
						+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>",
				"OEBPS/content.opf", opf, "OEBPS/text/ch1.xhtml", chapter));
		AlFiles arch = open(f);
		ArrayList<AlFileZipEntry> list = new ArrayList<>();
		assertEquals(TAL_FILE_TYPE.EPUB, AlFilesZIP.isZIPFile(f.getPath(), arch, list, ".epub", -1));

		AlFilesZIP container = new AlFilesZIP();
		container.initState("/META-INF/container.xml", arch, list);
		AlFilesEPUB epub = new AlFilesEPUB();
		assertEquals(0, epub.initState("", container, list));
		assertEquals("epub", epub.getIdentStr());
		String head = "<extfile numfiles=\"2\" idref=\"2\">" + opf + "</extfile>";
		assertEquals(head, read(epub));
		assertEquals(f.getPath(), epub.getFullRealName());

		assertTrue(epub.addFilesToRecord(AlFiles.getAbsoluteName("/OEBPS/content.opf", "text/../text/./ch1.xhtml"), 0));
		assertEquals(head + "<extfile numfiles=\"3\" idref=\"0\">" + chapter + "</extfile>", read(epub));
		assertEquals(head.length(), list.get(3).position);
	}

	@Test
	public void comicArchiveBecomesAPageListOfItsPictures() throws IOException {
		File f = file("comic.cbz", zip("p2.png", PNG, "p1.jpg", JPEG, "info.txt", "about"));
		AlFiles arch = open(f);
		ArrayList<AlFileZipEntry> list = new ArrayList<>();
		assertEquals(TAL_FILE_TYPE.ZIP, AlFilesZIP.isZIPFile(f.getPath(), arch, list, ".cbz", -1));
		AlFilesZIP zipFile = new AlFilesZIP();
		zipFile.initState("", arch, list);

		assertEquals(TAL_FILE_TYPE.TXT, AlFilesCBZ.isCBZFile(zipFile, ".cbz", ".cbr"));
		assertEquals(TAL_FILE_TYPE.CBZ, AlFilesCBZ.isCBZFile(zipFile, ".cbz", ".cbz"));

		AlFilesCBZ cbz = new AlFilesCBZ();
		assertEquals(0, cbz.initState("", zipFile, new ArrayList<AlFileZipEntry>()));
		String text = read(cbz);
		assertTrue(text, text.indexOf("<img src=\"/p1.jpg\"/>") > 0);
		assertTrue(text, text.indexOf("<img src=\"/p1.jpg\"/>") < text.indexOf("<img src=\"/p2.png\"/>"));
		assertFalse(text.contains("info.txt"));
		assertEquals(f.getPath(), cbz.getFullRealName());

		byte[] pic = new byte[PNG.length];
		assertTrue(cbz.fillBufFromExternalFile(cbz.getExternalFileNum("/p2.png"), 0, pic, 0, pic.length));
		assertArrayEquals(PNG, pic);
	}

	/** the second page of lzx-help.chm (made with chmcmd, LZX compressed): 78 KB, more than two frames */
	private static String chmPage2() {
		String[] w = {"alpha", "beta", "gamma", "delta", "omega", "sigma", "kappa"};
		String[] v = {"reads", "writes", "keeps", "sends", "finds"};
		StringBuilder sb = new StringBuilder("<html><head><title>Second</title></head><body><h1>Words</h1>");
		for (int i = 1; i <= 2300; i++)
			sb.append(String.format("\n<p>The %s %s the %s.</p>", w[i % 7], v[i % 5], w[(i * 3) % 7]));
		return sb.append("\n<p>END OF PAGE TWO</p></body></html>\n").toString();
	}

	@Test
	public void chmStartsWithItsContentsAndUnpacksLzxPages() throws IOException {
		byte[] data;
		try (InputStream is = getClass().getResourceAsStream("lzx-help.chm")) {
			data = is.readAllBytes();
		}
		File f = file("help.chm", data);
		AlFiles file = open(f);
		ArrayList<AlFileZipEntry> list = new ArrayList<>();

		assertEquals(TAL_FILE_TYPE.CHM, AlFilesCHM.isCHMFile("", file, list, ".chm"));
		assertEquals(1251, AlFilesCHM.chmCodePage);
		assertTrue(names(list).containsAll(Arrays.asList("/index.htm", "/page2.htm", "/toc.hhc")));

		AlFilesCHM chm = new AlFilesCHM();
		assertEquals(0, chm.initState("", file, list));
		int toc = chm.getExternalFileNum("/TOC.hhc");
		String text = read(chm);
		assertTrue(text, text.startsWith("<extfile numfiles=\"" + toc + "\" idref=\"9\">"));
		assertTrue(text, text.contains("<param name=\"Local\" value=\"page2.htm\">"));

		int page = chm.getExternalFileNum("/page2.htm");
		assertEquals(-1, list.get(page).position);
		assertEquals(1, list.get(page).flag);
		assertTrue(chm.addFilesToRecord(page, 0));
		assertEquals(text.length(), list.get(page).position);
		assertEquals(text + "<extfile numfiles=\"" + page + "\" idref=\"0\">" + chmPage2() + "</extfile>", read(chm));
	}

	/** a MOBI book: record 0 (PalmDOC + MOBI + EXTH headers), one PalmDOC text record, one picture */
	private static byte[] mobi(String type) throws IOException {
		ByteArrayOutputStream ex = new ByteArrayOutputStream();
		byte[][] recs = {exth(100, bytes("Ann Author")), exth(503, bytes("Real Title")), exth(201, new byte[4]),
				exth(106, bytes("2019-05-01")), exth(524, bytes("en"))};
		for (byte[] r : recs)
			ex.write(r);
		byte[] exthBody = ex.toByteArray();

		// "Hello hello world": literals, a copy of "ello" from 6 back, a space pair for " w"; the last
		// byte is the multibyte trailing entry that extra flag 1 announces
		byte[] text = {'H', 'e', 'l', 'l', 'o', ' ', 'h', (byte) 0x80, 0x31, (byte) 0xf7, 'o', 'r', 'l', 'd', 0};

		ByteBuffer r0 = ByteBuffer.allocate(16 + 232 + 12 + exthBody.length + 12);
		r0.putShort((short) 2).putShort((short) 0).putInt(17).putShort((short) 1).putShort((short) 4096).putInt(0);
		// MOBI header fields, by their place in record 0
		r0.put(bytes("MOBI")).putInt(232).putInt(2).putInt(65001).putInt(12345).putInt(6);
		r0.putInt(84, 16 + 232 + 12 + exthBody.length).putInt(88, 9);
		r0.putInt(108, 2).putInt(128, 0x40).putShort(242, (short) 1);
		r0.position(16 + 232);
		r0.put(bytes("EXTH")).putInt(12 + exthBody.length).putInt(recs.length).put(exthBody).put(bytes("Full Name"));

		return pdb("Test_Book", type, r0.array(), text, JPEG);
	}

	@Test
	public void mobiGivesItsBookDataTextAndPictures() throws IOException {
		File f = file("book.mobi", mobi("BOOKMOBI"));
		AlFiles file = open(f);
		assertEquals(TAL_FILE_TYPE.MOBI, AlFilesPDB.isPDBFile("", file, null, ".mobi"));

		AlFilesMOBI mobi = new AlFilesMOBI();
		assertEquals(0, mobi.initState("", file, null));
		assertEquals("Real Title", mobi.getTitle());
		assertEquals(Arrays.asList("Ann Author"), mobi.getAuthors());
		assertEquals(2019, mobi.getYear());
		assertEquals("en", mobi.getLang());
		assertEquals("12345", mobi.getBookId());
		assertEquals(65001, mobi.getCodePage());
		assertEquals("/Test_Book", mobi.fileName);
		assertEquals(f.getPath(), mobi.getFullRealName());
		assertEquals("Hello hello world", read(mobi));

		assertEquals(1, mobi.getCover());
		int cover = mobi.getExternalFileNum(Integer.toString(mobi.getCover()));
		byte[] pic = new byte[JPEG.length];
		assertTrue(mobi.fillBufFromExternalFile(cover, 0, pic, 0, pic.length));
		assertArrayEquals(JPEG, pic);

		// another Palm database is a PDB, not a book this reader opens
		File other = file("data.pdb", mobi("DataTest"));
		assertEquals(TAL_FILE_TYPE.PDB, AlFilesPDB.isPDBFile("", open(other), null, ".pdb"));
	}

	@Test
	public void docGivesItsTextThroughThePieceTable() throws IOException {
		// two pieces: "Hello " stored 8-bit at 1024, "мир\r" stored UTF-16 at 1100
		File f = file("letter.doc", doc());
		AlFiles file = open(f);
		assertEquals(TAL_FILE_TYPE.DOC, AlFilesDOCKt.isDOC(file, "", new ArrayList<AlFileZipEntry>(), ".doc"));

		AlFilesDOC doc = new AlFilesDOC();
		assertEquals(0, doc.initState("", file, null));
		assertEquals("doc", doc.getIdentStr());
		assertTrue(doc.isUnicode());
		byte[] b = new byte[(int) doc.getSize()];
		assertEquals(20, doc.getByteBuffer(0, b, b.length));
		assertEquals("Hello мир\r", new String(b, StandardCharsets.UTF_16LE));

		doc.getSection(4);
		assertEquals(0, doc.section.type);
		assertEquals(20, doc.section.limit);
		doc.getFormat(0);
		assertNotEquals(0, doc.format.getFormat() & 0x2000);
		assertEquals(20, doc.format.limit);

		// past the text there is no part left
		doc.getSection(20);
		assertEquals(-1, doc.section.type);
	}

	@Test
	public void sevenZipListsAndUnpacksAMember() throws IOException {
		File f = new File(tmp.getRoot(), "comic.cb7");
		try (SevenZOutputFile out = new SevenZOutputFile(f)) {
			for (Object[] it : new Object[][] {{"book.fb2", bytes("<FictionBook>7z</FictionBook>")}, {"img/p1.jpg", JPEG}}) {
				SevenZArchiveEntry e = new SevenZArchiveEntry();
				e.setName((String) it[0]);
				out.putArchiveEntry(e);
				out.write((byte[]) it[1]);
				out.closeArchiveEntry();
			}
		}

		assertEquals(TAL_FILE_TYPE.A7Z, AlFiles7z.is7zFile(f.getPath()));
		AlFiles7z arch = new AlFiles7z();
		assertEquals(0, arch.initState(f.getPath(), null, null));
		assertEquals("bypass7z", arch.getIdentStr());
		assertEquals(Arrays.asList("/book.fb2", "/img/p1.jpg"), names(arch.getFileList()));

		AlFiles7z member = new AlFiles7z();
		assertEquals(0, member.initState("/book.fb2", arch, new ArrayList<AlFileZipEntry>()));
		assertEquals("<FictionBook>7z</FictionBook>", read(member));
		assertEquals(f.getPath() + "\u0001/book.fb2", member.getFullRealName());
		assertEquals(TAL_FILE_TYPE.CBZ, AlFilesCBZ.isCBZFile(member, ".cb7", ".cb7"));
	}

	private static void rarBlock(ByteArrayOutputStream o, int type, int flags, byte[] body) {
		ByteBuffer h = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		h.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
		CRC32 c = new CRC32();
		c.update(h.array());
		o.write((int) c.getValue() & 0xff);
		o.write((int) (c.getValue() >> 8) & 0xff);
		o.write(h.array(), 0, h.capacity());
	}

	/** a RAR 4 archive of stored members */
	private static byte[] rar(String[] names, byte[][] datas) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00}, 0, 7);
		rarBlock(o, 0x73, 0, new byte[6]);
		for (int i = 0; i < names.length; i++) {
			byte[] n = bytes(names[i]);
			CRC32 c = new CRC32();
			c.update(datas[i]);
			ByteBuffer f = ByteBuffer.allocate(25 + n.length).order(ByteOrder.LITTLE_ENDIAN);
			f.putInt(datas[i].length).putInt(datas[i].length).put((byte) 0).putInt((int) c.getValue())
					.putInt((40 << 25) | (1 << 21) | (1 << 16)).put((byte) 20).put((byte) 0x30).putShort((short) n.length).putInt(0x20).put(n);
			rarBlock(o, 0x74, 0x8000, f.array());
			o.write(datas[i], 0, datas[i].length);
		}
		rarBlock(o, 0x7b, 0x4000, new byte[0]);
		return o.toByteArray();
	}

	@Test
	public void rarListsAndUnpacksAMember() throws IOException {
		File f = file("books.rar", rar(new String[] {"readme.txt", "book.fb2"},
				new byte[][] {bytes("read me"), bytes("<FictionBook>from rar</FictionBook>")}));
		ArrayList<AlFileZipEntry> list = new ArrayList<>();
		assertEquals(TAL_FILE_TYPE.RAR, AlFilesBypassRAR.isBypassRARFile(f.getPath(), list));
		assertEquals(Arrays.asList("/readme.txt", "/book.fb2"), names(list));
		assertEquals(1, AlFilesRAR.getOneFileFromList(list));

		AlFilesBypassRAR arch = new AlFilesBypassRAR();
		assertEquals(0, arch.initState(f.getPath(), null, list));
		assertEquals("bypassrar", arch.getIdentStr());
		AlFilesRAR member = new AlFilesRAR();
		assertEquals(0, member.initState("/book.fb2", arch, list));
		assertEquals("<FictionBook>from rar</FictionBook>", read(member));
		assertEquals(f.getPath() + "\u0001/book.fb2", member.getFullRealName());
	}

	@Test
	public void damagedArchivesAreRejectedNotRead() throws IOException {
		byte[] z = zip("book.fb2", bigText());
		// the central directory cut off
		File cut = file("cut.zip", Arrays.copyOf(z, z.length - 40));
		ArrayList<AlFileZipEntry> list = new ArrayList<>();
		assertEquals(TAL_FILE_TYPE.TXT, AlFilesZIP.isZIPFile(cut.getPath(), open(cut), list, ".zip", -1));
		assertTrue(list.isEmpty());

		// the deflated data spoiled: the member gives less than its size, and no exception
		byte[] bad = z.clone();
		for (int i = 100; i < 400; i++)
			bad[i] = (byte) 0xff;
		File spoiled = file("spoiled.zip", bad);
		AlFiles arch = open(spoiled);
		assertEquals(TAL_FILE_TYPE.ZIP, AlFilesZIP.isZIPFile(spoiled.getPath(), arch, list, ".zip", -1));
		AlFilesZIP member = new AlFilesZIP();
		assertEquals(0, member.initState("/book.fb2", arch, list));
		byte[] b = new byte[(int) member.getSize()];
		assertTrue(member.getByteBuffer(0, b, b.length) < b.length);

		File rar = file("bad.rar", Arrays.copyOf(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00, 1, 2, 3}, 64));
		assertEquals(TAL_FILE_TYPE.RARUnk, AlFilesBypassRAR.isBypassRARFile(rar.getPath(), list));
		File sevenZ = file("bad.7z", Arrays.copyOf(new byte[] {'7', 'z', (byte) 0xbc, (byte) 0xaf, 0x27, 0x1c, 0, 4}, 64));
		assertEquals(TAL_FILE_TYPE.A7ZUnk, AlFiles7z.is7zFile(sevenZ.getPath()));
		File mobi = file("bad.mobi", Arrays.copyOf(mobi("BOOKMOBI"), 90));
		assertEquals(TAL_FILE_TYPE.PDBUnk, AlFilesPDB.isPDBFile("", open(mobi), null, ".mobi"));
		File chm = file("bad.chm", Arrays.copyOf(bytes("ITSF"), 4096));
		assertEquals(TAL_FILE_TYPE.TXT, AlFilesCHM.isCHMFile("", open(chm), list, ".chm"));
		File doc = file("bad.doc", Arrays.copyOf(new byte[] {(byte) 0xd0, (byte) 0xcf, 0x11, (byte) 0xe0}, 4096));
		assertEquals(TAL_FILE_TYPE.TXT, AlFilesDOCKt.isDOC(open(doc), "", list, ".doc"));
	}
}
