/*
 * Tests BookInfoLoader.listArchiveEntries on ZIP files built in a temporary folder: which members
 * it returns and with what name, size and time; that a ZIP of pictures alone gives an empty list;
 * and that a truncated ZIP gives null.
 */
package com.obrovex.libservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrovex.engbook.forpublic.AlArchiveFileEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The file dialog lists a ZIP through TBook.listArchiveEntries, that is BookInfoLoader over the
 * level1 ZIP reader.
 */
public class BookInfoLoaderArchiveListTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each member holds "data of " plus its name in UTF-8, so its uncompressed size is known in
	 * advance.
	 */
	private File zip(String name, String... members) throws IOException {
		File f = new File(tmp.getRoot(), name);
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			for (String m : members) {
				ZipEntry e = new ZipEntry(m);
				// ZIP stores DOS times at two-second resolution, so the time is later checked
				// within 2000 ms.
				e.setTime(1600000000000L);
				z.putNextEntry(e);
				z.write(("data of " + m).getBytes(StandardCharsets.UTF_8));
				z.closeEntry();
			}
		}
		return f;
	}

	private static ArrayList<String> names(ArrayList<AlArchiveFileEntry> list) {
		ArrayList<String> res = new ArrayList<>();
		for (AlArchiveFileEntry e : list)
			res.add(e.name);
		return res;
	}

	@Test
	public void zipListsItsBooksAndPicturesButNotOtherFiles() throws IOException {
		File f = zip("books.zip", "a.fb2", "sub/b.epub", "cover.jpg", "readme.nfo");
		ArrayList<AlArchiveFileEntry> list = BookInfoLoader.listArchiveEntries(f.getPath());
		// Members keep their written order, gain a leading slash, and readme.nfo is dropped.
		assertEquals(Arrays.asList("/a.fb2", "/sub/b.epub", "/cover.jpg"), names(list));
		// The expected size is the uncompressed length of "data of a.fb2", 13 bytes.
		assertEquals("data of a.fb2".length(), list.get(0).size);
		assertTrue(Math.abs(list.get(0).time - 1600000000000L) <= 2000);
	}

	@Test
	public void zipOfPicturesOnlyOpensAsOneBookAndADamagedOneNotAtAll() throws IOException {
		File pics = zip("pics.zip", "p1.jpg", "p2.png");
		assertTrue(BookInfoLoader.listArchiveEntries(pics.getPath()).isEmpty());

		byte[] z = Files.readAllBytes(zip("whole.zip", "a.fb2", "b.fb2").toPath());
		File cut = new File(tmp.getRoot(), "cut.zip");
		// Keeping the first half drops the central directory at the end of the ZIP, so the listing
		// must fail with null rather than give an empty list.
		Files.write(cut.toPath(), Arrays.copyOf(z, z.length / 2));
		assertNull(BookInfoLoader.listArchiveEntries(cut.getPath()));
	}
}
