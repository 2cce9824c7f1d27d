/*
 * Opens a RAR archive on disk with junrar and lists its file members as AlFileZipEntry items,
 * leaving out folders and members over Integer.MAX_VALUE bytes. isBypassRARFile checks the leading
 * signature, then opens the archive to classify it and, if asked, fills a caller's list. initState
 * opens the archive and holds its headers. unpack runs extract with a filter that matches one
 * member's slash-prefixed name and gathers its bytes into a buffer; the base class keeps the last
 * member unpacked. extract needs a successful initState first, because it throws while archive is
 * null.
 */
package com.obrovex.engbook.level1;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.level1.RAR.ExtractFilter;
import com.obrovex.engbook.level1.RAR.OnCreateOutCallback;
import com.obrovex.engbook.level1.RAR.PasswordCallback;
import com.obrovex.engbook.level1.RAR.RarEntry;
import com.obrovex.engbook.level1.RAR.RarException;
import com.obrovex.engbook.level1.RAR.UnrarCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A RAR archive on disk: its own bytes are the file's, its members are unpacked (junrar, RAR
 * 1.5-4.x) through the RAR callbacks, a member at a time.
 */
public class AlFilesBypassRAR extends AlFilesBypassArchive<Archive> {

	private static final byte[] SIGNATURE = {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07};

	private List<FileHeader> headers = null;

	private static Archive openArchive(String path) throws IOException, com.github.junrar.exception.RarException {
		// A null password opens the archive without one; any other value is passed to junrar.
		String password = new PasswordCallback() {
		}.needPassword();
		return password == null ? new Archive(new File(path)) : new Archive(new File(path), password);
	}

	/**
	 * Names take the same form as the list entries: backslashes become slashes and a leading slash
	 * is added, so "a\b.txt" becomes "/a/b.txt". unpack matches members by this form.
	 */
	private static String nameOf(FileHeader h) {
		String s = h.getFileName().replace('\\', '/');
		return s.startsWith("/") ? s : "/" + s;
	}

	/**
	 * RAR when path is a RAR archive that can be unpacked (list gets its members, folders left
	 * out), RARUnk when it is a RAR archive that can't (locked, damaged, or RAR 5), TXT for
	 * anything else.
	 */
	public static EngBookMyType.TAL_FILE_TYPE isBypassRARFile(String path, ArrayList<AlFileZipEntry> list) {
		if (!hasSignature(path, SIGNATURE))
			return EngBookMyType.TAL_FILE_TYPE.TXT;

		try (Archive a = openArchive(path)) {
			// An encrypted archive is reported as RARUnk before any list is filled, so the
			// caller's list stays as it was.
			if (a.isEncrypted())
				return EngBookMyType.TAL_FILE_TYPE.RARUnk;
			if (list != null)
				fillList(a.getFileHeaders(), list);
			return EngBookMyType.TAL_FILE_TYPE.RAR;
		} catch (Exception e) {
			e.printStackTrace();
			return EngBookMyType.TAL_FILE_TYPE.RARUnk;
		}
	}

	private static void fillList(List<FileHeader> hs, ArrayList<AlFileZipEntry> list) {
		list.clear();
		for (int i = 0; i < hs.size(); i++) {
			FileHeader h = hs.get(i);
			// Skipping folders and oversized members means list positions don't match header
			// positions, which is why members are found again by name.
			if (h.isDirectory() || h.getFullUnpackSize() > Integer.MAX_VALUE)
				continue;
			AlFileZipEntry e = new AlFileZipEntry();
			e.name = nameOf(h);
			e.chmRealName = h.getFileName();
			e.uSize = (int) h.getFullUnpackSize();
			// Only the unpacked size must fit an int buffer, so the packed size is clamped instead
			// of causing a skip.
			e.cSize = (int) Math.min(h.getFullPackSize(), Integer.MAX_VALUE);
			e.time = h.getMTime() != null ? h.getMTime().getTime() : 0;
			list.add(e);
		}
	}

	@Override
	public int initState(String name, AlFiles parent, ArrayList<AlFileZipEntry> fl) {
		int res = super.initState(name, null, fl);
		ident = "bypassrar";
		if (res != 0)
			return res;
		try {
			archive = openArchive(name);
			headers = archive.getFileHeaders();
			// A list that already holds entries is kept as it is; only an empty one is rebuilt
			// from the headers.
			if (fileList.isEmpty())
				fillList(headers, fileList);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/** Unpacks each member that filter accepts into the callback that out makes for it. */
	public void extract(ExtractFilter filter, OnCreateOutCallback out) throws RarException {
		if (archive == null)
			throw new RarException("not open");
		for (FileHeader h : headers) {
			// Headers are visited in archive order; with duplicate names, every match the filter
			// accepts is written out.
			if (h.isDirectory() || !filter.accept(new RarEntry(nameOf(h), h.getFullUnpackSize())))
				continue;
			// The callback is closed after each member by try-with-resources, even when extraction
			// throws.
			try (UnrarCallback cb = out.createOut(nameOf(h))) {
				archive.extractFile(h, new OutputStream() {
					@Override
					public void write(int b) {
						cb.processData(new byte[] {(byte) b}, 0, 1);
					}

					@Override
					public void write(byte [] b, int off, int len) {
						cb.processData(b, off, len);
					}
				});
			} catch (com.github.junrar.exception.RarException e) {
				// Both junrar and I/O failures are rethrown as the package's RarException, keeping
				// only the message.
				throw new RarException(e.getMessage());
			} catch (IOException e) {
				throw new RarException(e.getMessage());
			}
		}
	}

	@Override
	protected byte[] unpack(int num) {
		if (headers == null)
			return null;
		final String want = fileList.get(num).name;
		// The buffer is sized from the entry's uSize up front and still grows if more bytes
		// arrive.
		final ByteArrayOutputStream bo = new ByteArrayOutputStream(fileList.get(num).uSize);
		try {
			extract(new ExtractFilter() {
				@Override
				public boolean accept(RarEntry rarEntry) {
					return rarEntry.name.contentEquals(want);
				}
			}, new OnCreateOutCallback() {
				@Override
				public UnrarCallback createOut(String entryName) {
					return new UnrarCallback() {
						@Override
						public void processData(byte[] bytes, int off, int len) {
							bo.write(bytes, off, len);
						}

						@Override
						public String needPassword() {
							return null;
						}

						@Override
						public void close() {
						}
					};
				}
			});
		} catch (RarException e) {
			// A failed extract returns null, which unpackMember passes on without caching.
			e.printStackTrace();
			return null;
		}
		return bo.toByteArray();
	}
}
