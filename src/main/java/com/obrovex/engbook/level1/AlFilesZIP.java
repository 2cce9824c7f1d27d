package com.obrovex.engbook.level1;

import com.obrovex.engbook.forpublic.EngBookMyType;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * One member of a ZIP archive (its parent holds the archive's bytes). The member list comes from
 * isZIPFile; stored and deflated members are read, the latter through an Inflater kept open
 * while the reads go forward (closeInflater ends it).
 */
public class AlFilesZIP extends AlFiles {

	private static final int SIG_LOCAL = 0x04034b50;
	private static final int SIG_CENTRAL = 0x02014b50;
	private static final int SIG_END = 0x06054b50;
	private static final int SIG_END64_LOCATOR = 0x07064b50;
	private static final int SIG_END64 = 0x06064b50;

	private static final int METHOD_STORED = 0;
	private static final int METHOD_DEFLATED = 8;

	/** sequential reader of one member */
	private static class Unpacker {
		AlFileZipEntry entry;
		int dataStart;
		Inflater inflater = null;
		int inPos = 0;
		long outPos = 0;
		final byte[] inBuf = new byte[8192];

		void end() {
			if (inflater != null) {
				inflater.end();
				inflater = null;
			}
		}
	}

	private int active = -1;
	private Unpacker mainUnpacker = null;
	private Unpacker extUnpacker = null;

	@Override
	public int initState(String name, AlFiles parent, ArrayList<AlFileZipEntry> fl) {
		super.initState(name, parent, fl);
		ident = "zip";
		closeInflater();

		int num = -1;
		if (name != null && name.length() > 0) {
			num = getExternalFileNum(name.startsWith("/") ? name : "/" + name);
		} else {
			AlFileZipEntry e = getOneFileFromList(fileList);
			if (e != null) {
				num = fileList.indexOf(e);
				autoName = true;
			}
		}
		return setActive(num);
	}

	/** Opens the member e of the list that the scanner walks, without looking its name up. */
	public int initStateForScaner(AlFileZipEntry e, AlFiles in, ArrayList<AlFileZipEntry> entries) {
		super.initState(e.name, in, entries);
		ident = "zip";
		closeInflater();
		return setActive(entries.indexOf(e));
	}

	private int setActive(int num) {
		active = num;
		if (num < 0) {
			fileName = null;
			size = 0;
			return -1;
		}
		AlFileZipEntry e = fileList.get(num);
		fileName = e.name;
		size = e.uSize;
		return 0;
	}

	public void closeInflater() {
		if (mainUnpacker != null)
			mainUnpacker.end();
		if (extUnpacker != null)
			extUnpacker.end();
		mainUnpacker = null;
		extUnpacker = null;
	}

	@Override
	public void close() {
		closeInflater();
		super.close();
	}

	/** where a member lies in the archive: its local header, and its data once known (else -1) */
	private static class Place {
		final int header;
		int data = -1;

		Place(int header) {
			this.header = header;
		}
	}

	/** Offset of the member's data in the archive: after its local header. -1 when damaged. */
	private int getDataStart(AlFileZipEntry e) {
		Place p = (Place) e.obj1;
		if (p.data >= 0)
			return p.data;
		byte[] h = new byte[30];
		if (parent.getByteBuffer(p.header, h, 30) != 30 || dword(h, 0) != SIG_LOCAL)
			return -1;
		p.data = p.header + 30 + uword(h, 26) + uword(h, 28);
		return p.data;
	}

	/**
	 * Unpacks bytes [start, start + len) of the member into dest[off]; u is kept for the next
	 * read, which goes on from where this one stopped. Returns the count unpacked.
	 */
	private int unpack(Unpacker u, int start, byte [] dest, int off, int len) {
		AlFileZipEntry e = u.entry;
		if (start >= e.uSize)
			return 0;
		if (start + len > e.uSize)
			len = e.uSize - start;

		if (e.flag == METHOD_STORED)
			return parent.getByteBuffer(u.dataStart + start, dest, off, len);
		if (e.flag != METHOD_DEFLATED)
			return 0;

		if (u.inflater == null || start < u.outPos) {
			u.end();
			u.inflater = new Inflater(true);
			u.inPos = 0;
			u.outPos = 0;
		}

		try {
			byte[] skip = null;
			while (u.outPos < start) {
				if (skip == null)
					skip = new byte[16384];
				int n = inflate(u, skip, 0, (int) Math.min(skip.length, start - u.outPos));
				if (n <= 0)
					return 0;
				u.outPos += n;
			}
			int res = 0;
			while (res < len) {
				int n = inflate(u, dest, off + res, len - res);
				if (n <= 0)
					break;
				u.outPos += n;
				res += n;
			}
			return res;
		} catch (DataFormatException ex) {
			ex.printStackTrace();
			u.end();
			return 0;
		}
	}

	private int inflate(Unpacker u, byte [] out, int off, int len) throws DataFormatException {
		boolean dummy = false;
		while (true) {
			if (u.inflater.needsInput()) {
				int cnt = Math.min(u.inBuf.length, u.entry.cSize - u.inPos);
				if (cnt > 0)
					cnt = parent.getByteBuffer(u.dataStart + u.inPos, u.inBuf, cnt);
				if (cnt > 0) {
					u.inflater.setInput(u.inBuf, 0, cnt);
					u.inPos += cnt;
				} else if (dummy) {
					return 0;
				} else {
					// a raw deflate stream wants one byte past its data to finish
					u.inflater.setInput(new byte[1], 0, 1);
					dummy = true;
				}
			}
			int n = u.inflater.inflate(out, off, len);
			if (n > 0)
				return n;
			if (u.inflater.finished() || u.inflater.needsDictionary() || !u.inflater.needsInput())
				return 0;
		}
	}

	private Unpacker newUnpacker(int num) {
		AlFileZipEntry e = fileList.get(num);
		int ds = getDataStart(e);
		if (ds < 0)
			return null;
		Unpacker u = new Unpacker();
		u.entry = e;
		u.dataStart = ds;
		return u;
	}

	@Override
	protected int getBuffer(long offset, byte [] dest, int cnt) {
		if (active < 0 || offset < 0 || offset >= size)
			return 0;
		if (offset + cnt > size)
			cnt = (int) (size - offset);
		if (unpackAll()) {
			System.arraycopy(unpack_buffer1, (int) offset, dest, 0, cnt);
			return cnt;
		}
		if (mainUnpacker == null && (mainUnpacker = newUnpacker(active)) == null)
			return 0;
		return unpack(mainUnpacker, (int) offset, dest, 0, cnt);
	}

	@Override
	public boolean fillBufFromExternalFile(int file, int start, byte [] dest, int start_off, int cnt) {
		if (file < 0 || file >= fileList.size())
			return false;
		if (extUnpacker == null || extUnpacker.entry != fileList.get(file)) {
			if (extUnpacker != null)
				extUnpacker.end();
			if ((extUnpacker = newUnpacker(file)) == null)
				return false;
		}
		return unpack(extUnpacker, start, dest, start_off, cnt) == cnt;
	}

	/**
	 * The book of a one-book archive: the largest member with a book's extension, null when
	 * there is none.
	 */
	public static AlFileZipEntry getOneFileFromList(ArrayList<AlFileZipEntry> list) {
		AlFileZipEntry res = null;
		for (AlFileZipEntry e : list) {
			if (isValidExtFromName(e.name, true) > 0 && (res == null || e.uSize > res.uSize))
				res = e;
		}
		return res;
	}

	private static Charset nameCharset(int cp) {
		try {
			if (cp > 0)
				return Charset.forName(cp == 65001 ? "UTF-8" : "Cp" + cp);
		} catch (Exception e) {
			// an unknown code page reads names as the format's own default below
		}
		return Charset.forName("Cp437");
	}

	private static long dosTime(int time, int date) {
		GregorianCalendar c = new GregorianCalendar(((date >> 9) & 0x7f) + 1980, ((date >> 5) & 0x0f) - 1, date & 0x1f,
				(time >> 11) & 0x1f, (time >> 5) & 0x3f, (time & 0x1f) * 2);
		return c.getTimeInMillis();
	}

	/**
	 * Reads the central directory of file into list (names get a leading '/', folders are left
	 * out; names not marked UTF-8 are read in code page cpZip) and tells what the archive holds:
	 * EPUB, ODT, FB3_ (FB3), DOCX_ (a Word document), FB3DOCX (another Office Open file: FB3 or
	 * DOCX as its content types say) or ZIP.
	 * TXT when file is no readable ZIP.
	 */
	public static EngBookMyType.TAL_FILE_TYPE isZIPFile(String name, AlFiles file, ArrayList<AlFileZipEntry> list, String ext, int cpZip) {
		EngBookMyType.TAL_FILE_TYPE result = EngBookMyType.TAL_FILE_TYPE.TXT;
		if (file == null || list == null)
			return result;
		long fsize = file.getSize();
		if (fsize < 22 || fsize > Integer.MAX_VALUE)
			return result;

		byte[] buf = new byte[4];
		if (file.getByteBuffer(0, buf, 4) != 4 || (dword(buf, 0) != SIG_LOCAL && dword(buf, 0) != SIG_END))
			return result;

		// the end record is in the last 64 KiB + 22 bytes (the comment is at most 65535 bytes)
		int tailLen = (int) Math.min(fsize, 65557);
		int tailStart = (int) fsize - tailLen;
		byte[] tail = new byte[tailLen];
		if (file.getByteBuffer(tailStart, tail, tailLen) != tailLen)
			return result;
		int endPos = -1;
		for (int i = tailLen - 22; i >= 0; i--) {
			if (dword(tail, i) == SIG_END) {
				endPos = i;
				break;
			}
		}
		if (endPos < 0)
			return result;

		long entries = uword(tail, endPos + 10);
		long cdSize = dword(tail, endPos + 12) & 0xffffffffL;
		long cdOffset = dword(tail, endPos + 16) & 0xffffffffL;

		if ((entries == 0xffff || cdSize == 0xffffffffL || cdOffset == 0xffffffffL) && endPos >= 20 &&
				dword(tail, endPos - 20) == SIG_END64_LOCATOR) {
			ZIP_T64CD t64 = new ZIP_T64CD();
			file.read_pos = dword(tail, endPos - 20 + 8);
			t64.ReadT64CD(file);
			if (t64.sig != SIG_END64)
				return result;
			entries = t64.entries;
			cdSize = t64.sizecd;
			cdOffset = t64.offset;
		}

		if (cdOffset + cdSize > fsize || cdSize > Integer.MAX_VALUE)
			return result;
		byte[] cd = new byte[(int) cdSize];
		if (file.getByteBuffer((int) cdOffset, cd, cd.length) != cd.length)
			return result;

		Charset cs = nameCharset(cpZip);
		ArrayList<AlFileZipEntry> res = new ArrayList<>();
		int p = 0;
		for (long n = 0; n < entries; n++) {
			if (p + 46 > cd.length || dword(cd, p) != SIG_CENTRAL)
				return result;
			int flags = uword(cd, p + 8);
			int nameLen = uword(cd, p + 28);
			int extraLen = uword(cd, p + 30);
			int commentLen = uword(cd, p + 32);
			if (p + 46 + nameLen + extraLen + commentLen > cd.length)
				return result;

			AlFileZipEntry e = new AlFileZipEntry();
			e.flag = uword(cd, p + 10);
			e.time = dosTime(uword(cd, p + 12), uword(cd, p + 14));
			long csize = dword(cd, p + 20) & 0xffffffffL;
			long usize = dword(cd, p + 24) & 0xffffffffL;
			long offset = dword(cd, p + 42) & 0xffffffffL;
			String s = new String(cd, p + 46, nameLen, (flags & 0x800) != 0 ? StandardCharsets.UTF_8 : cs);

			// ZIP64 sizes and offset, in this order, for the fields that are all ones
			int x = p + 46 + nameLen;
			int xEnd = x + extraLen;
			while (x + 4 <= xEnd) {
				int id = uword(cd, x);
				int len = uword(cd, x + 2);
				if (id == 1) {
					int q = x + 4;
					if (usize == 0xffffffffL && q + 8 <= x + 4 + len) {
						usize = dword(cd, q) & 0xffffffffL;
						q += 8;
					}
					if (csize == 0xffffffffL && q + 8 <= x + 4 + len) {
						csize = dword(cd, q) & 0xffffffffL;
						q += 8;
					}
					if (offset == 0xffffffffL && q + 8 <= x + 4 + len)
						offset = dword(cd, q) & 0xffffffffL;
				}
				x += 4 + len;
			}
			p += 46 + nameLen + extraLen + commentLen;

			s = s.replace('\\', '/');
			if (s.endsWith("/"))
				continue;
			if (usize > Integer.MAX_VALUE || csize > Integer.MAX_VALUE || offset > Integer.MAX_VALUE)
				continue;
			e.name = s.startsWith("/") ? s : "/" + s;
			e.chmRealName = s;
			e.cSize = (int) csize;
			e.uSize = (int) usize;
			e.obj1 = new Place((int) offset);
			res.add(e);
		}

		list.clear();
		list.addAll(res);

		boolean contentTypes = false, fb3 = false, word = false, container = false, content = false, manifest = false;
		int mimetype = -1;
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i).name;
			if (s.contentEquals("/[Content_Types].xml"))
				contentTypes = true;
			else if (s.startsWith("/fb3/"))
				fb3 = true;
			else if (s.contentEquals("/word/document.xml"))
				word = true;
			else if (s.contentEquals("/META-INF/container.xml"))
				container = true;
			else if (s.contentEquals("/META-INF/manifest.xml"))
				manifest = true;
			else if (s.contentEquals("/content.xml"))
				content = true;
			else if (s.contentEquals("/mimetype"))
				mimetype = i;
		}

		String mime = "";
		if (mimetype != -1) {
			AlFilesZIP z = new AlFilesZIP();
			if (z.initState("/mimetype", file, list) == 0 && z.getSize() < 256) {
				byte[] m = new byte[(int) z.getSize()];
				mime = new String(m, 0, z.getByteBuffer(0, m, m.length), StandardCharsets.US_ASCII).trim();
			}
			z.closeInflater();
		}

		if (mime.startsWith("application/epub+zip") || container && !manifest && !contentTypes) {
			result = EngBookMyType.TAL_FILE_TYPE.EPUB;
		} else if (mime.startsWith("application/vnd.oasis.opendocument.text") || mimetype == -1 && content && manifest) {
			result = EngBookMyType.TAL_FILE_TYPE.ODT;
		} else if (contentTypes) {
			if (fb3)
				result = EngBookMyType.TAL_FILE_TYPE.FB3_;
			else if (word)
				result = EngBookMyType.TAL_FILE_TYPE.DOCX_;
			else
				result = EngBookMyType.TAL_FILE_TYPE.FB3DOCX;
		} else if (list.size() > 0) {
			result = EngBookMyType.TAL_FILE_TYPE.ZIP;
		}
		return result;
	}
}
