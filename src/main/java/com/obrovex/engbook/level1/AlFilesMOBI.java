package com.obrovex.engbook.level1;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The text of a MobiPocket book (or a PalmDOC text): records 1..n of the database, unpacked
 * (PalmDOC LZ77 or HUFF/CDIC) and joined. The book's data comes from record 0: the PalmDOC header,
 * the MOBI header and its EXTH records. The pictures are the members, named by their "recindex"
 * (1 is the first picture record).
 */
public class AlFilesMOBI extends AlFilesPDB {

	static final int COMPRESSION_NONE = 1;
	static final int COMPRESSION_PALMDOC = 2;
	static final int COMPRESSION_HUFF = 17480;

	private static final int EXTH_AUTHOR = 100;
	private static final int EXTH_DESCRIPTION = 103;
	private static final int EXTH_ISBN = 104;
	private static final int EXTH_SUBJECT = 105;
	private static final int EXTH_PUBLISHED = 106;
	private static final int EXTH_ASIN = 113;
	private static final int EXTH_COVER = 201;
	private static final int EXTH_TITLE = 503;
	private static final int EXTH_LANGUAGE = 524;

	private boolean onlyScan = false;

	private int compression = COMPRESSION_NONE;
	private int textRecords = 0;
	private int extraFlags = 0;
	private int codePage = 1252;
	private int firstImage = -1;
	private int huffRecord = -1;
	private int huffCount = 0;

	private String title = null;
	private final ArrayList<String> authors = new ArrayList<>();
	private final ArrayList<String> genres = new ArrayList<>();
	private String lang = null;
	private int year = 0;
	private int cover = -1;
	private String description = null;
	private String bookId = null;

	/** Reads the book's data only: the text is unpacked when read, the only member is the cover. */
	public void setOnlyScan() {
		onlyScan = true;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<String> getAuthors() {
		return authors;
	}

	public ArrayList<String> getGanres() {
		return genres;
	}

	public String getLang() {
		return lang;
	}

	public int getYear() {
		return year;
	}

	/** The member name (recindex) of the cover picture, -1 when the book names none. */
	public int getCover() {
		return cover;
	}

	public String getDescription() {
		return description;
	}

	public String getBookId() {
		return bookId;
	}

	@Override
	public int getCodePage() {
		return codePage;
	}

	@Override
	public int initState(String name, AlFiles parent, ArrayList<AlFileZipEntry> fl) {
		super.initState(name, parent, null);
		ident = "mobi";
		usefileName = false;
		if (parent == null || !readPDBHeader(parent))
			return -1;
		// a PalmDOC text is plain text, not the html of a MobiPocket book
		if (!pdbType.contentEquals("BOOKMOBI"))
			ident = "pdb";
		fileName = "/" + pdbName;

		byte[] r0 = readRecord(0);
		if (r0 == null || r0.length < 16)
			return -1;
		compression = uwordBE(r0, 0);
		size = dwordBE(r0, 4) & 0xffffffffL;
		textRecords = Math.min(uwordBE(r0, 8), getRecordCount() - 1);

		if (r0.length >= 132 && dwordBE(r0, 16) == 0x4d4f4249) { // "MOBI"
			int headerLen = dwordBE(r0, 20);
			codePage = dwordBE(r0, 28) == 65001 ? 65001 : 1252;
			bookId = Integer.toString(dwordBE(r0, 32));
			int nameOff = dwordBE(r0, 84);
			int nameLen = dwordBE(r0, 88);
			if (nameOff > 0 && nameLen > 0 && nameOff + nameLen <= r0.length)
				title = new String(r0, nameOff, nameLen, charset());
			firstImage = dwordBE(r0, 108);
			huffRecord = dwordBE(r0, 112);
			huffCount = dwordBE(r0, 116);
			if (headerLen >= 0xe4 && 16 + 244 <= r0.length)
				extraFlags = uwordBE(r0, 16 + 226);
			if ((dwordBE(r0, 128) & 0x40) != 0)
				readEXTH(r0, 16 + headerLen);
		}
		if (compression != COMPRESSION_NONE && compression != COMPRESSION_PALMDOC && compression != COMPRESSION_HUFF)
			return -1;

		addImages();
		return size > 0 ? 0 : -1;
	}

	private Charset charset() {
		return codePage == 65001 ? StandardCharsets.UTF_8 : Charset.forName("windows-1252");
	}

	private void readEXTH(byte[] r0, int pos) {
		if (pos + 12 > r0.length || dwordBE(r0, pos) != 0x45585448) // "EXTH"
			return;
		int count = dwordBE(r0, pos + 8);
		int p = pos + 12;
		for (int i = 0; i < count && p + 8 <= r0.length; i++) {
			int type = dwordBE(r0, p);
			int len = dwordBE(r0, p + 4);
			if (len < 8 || p + len > r0.length)
				break;
			String s = new String(r0, p + 8, len - 8, charset()).trim();
			switch (type) {
				case EXTH_AUTHOR:
					if (s.length() > 0)
						authors.add(s);
					break;
				case EXTH_SUBJECT:
					if (s.length() > 0)
						genres.add(s);
					break;
				case EXTH_DESCRIPTION:
					description = s;
					break;
				case EXTH_TITLE:
					title = s;
					break;
				case EXTH_LANGUAGE:
					lang = s;
					break;
				case EXTH_PUBLISHED:
					if (s.length() >= 4 && s.substring(0, 4).matches("\\d{4}"))
						year = Integer.parseInt(s.substring(0, 4));
					break;
				case EXTH_ASIN:
					bookId = s;
					break;
				case EXTH_ISBN:
					if (bookId == null)
						bookId = s;
					break;
				case EXTH_COVER:
					if (len >= 12)
						cover = dwordBE(r0, p + 8) + 1;
					break;
			}
			p += len;
		}
	}

	/** The picture records as members "1", "2"...; only the cover when scanning. */
	private void addImages() {
		if (firstImage <= 0 || firstImage >= getRecordCount())
			return;
		byte[] magic = new byte[4];
		for (int i = firstImage; i < getRecordCount(); i++) {
			int recindex = i - firstImage + 1;
			if (onlyScan && recindex != cover)
				continue;
			if (getRecordSize(i) < 4 || parent.getByteBuffer(recordOffset[i], magic, 4) != 4)
				continue;
			boolean image = (magic[0] & 0xff) == 0xff && (magic[1] & 0xff) == 0xd8 ||
					(magic[0] & 0xff) == 0x89 && magic[1] == 'P' && magic[2] == 'N' && magic[3] == 'G' ||
					magic[0] == 'G' && magic[1] == 'I' && magic[2] == 'F' ||
					magic[0] == 'B' && magic[1] == 'M';
			if (!image)
				continue;
			AlFileZipEntry e = new AlFileZipEntry();
			e.name = Integer.toString(recindex);
			e.uSize = e.cSize = getRecordSize(i);
			e.position = recordOffset[i];
			fileList.add(e);
		}
	}

	@Override
	public boolean fillBufFromExternalFile(int file, int start, byte [] dest, int start_off, int cnt) {
		if (file < 0 || file >= fileList.size() || start < 0 || start + cnt > fileList.get(file).uSize)
			return false;
		return parent.getByteBuffer(fileList.get(file).position + start, dest, start_off, cnt) == cnt;
	}

	@Override
	protected int getBuffer(long offset, byte [] dest, int cnt) {
		if (offset < 0 || offset >= size)
			return 0;
		if (unpack_buffer1 == null)
			unpack_buffer1 = unpackText();
		cnt = (int) Math.min(cnt, Math.min(size, unpack_buffer1.length) - offset);
		if (cnt <= 0)
			return 0;
		System.arraycopy(unpack_buffer1, (int) offset, dest, 0, cnt);
		return cnt;
	}

	private byte[] unpackText() {
		ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(size, 64 * 1024 * 1024));
		Huff huff = null;
		if (compression == COMPRESSION_HUFF) {
			huff = new Huff();
			if (!huff.load())
				return new byte[0];
		}
		for (int i = 1; i <= textRecords; i++) {
			byte[] r = readRecord(i);
			if (r == null)
				break;
			int len = r.length - trailingSize(r);
			if (len < 0)
				len = 0;
			switch (compression) {
				case COMPRESSION_PALMDOC:
					unpackPalmDoc(r, len, out);
					break;
				case COMPRESSION_HUFF:
					huff.unpack(r, 0, len, out, 0);
					break;
				default:
					out.write(r, 0, len);
					break;
			}
		}
		return out.toByteArray();
	}

	/** Size of the extra data that the MOBI header's flags say ends each text record. */
	private int trailingSize(byte[] r) {
		int num = 0;
		for (int flags = extraFlags >> 1; flags != 0; flags >>= 1) {
			if ((flags & 1) != 0) {
				// a size written backwards, 7 bits a byte, the first byte marked by bit 7
				int res = 0, bits = 0, p = r.length - num;
				while (p > 0) {
					int v = r[--p] & 0xff;
					res |= (v & 0x7f) << bits;
					bits += 7;
					if ((v & 0x80) != 0 || bits >= 28)
						break;
				}
				num += res;
			}
		}
		if ((extraFlags & 1) != 0 && r.length - num - 1 >= 0)
			num += (r[r.length - num - 1] & 3) + 1;
		return num;
	}

	/**
	 * PalmDOC LZ77: 1..8 copy that many bytes, 0x00 and 0x09..0x7f are themselves, 0xc0..0xff are a
	 * space and a character, and 0x80..0xbf with the next byte copy 3..10 bytes from up to 2047
	 * back.
	 */
	static void unpackPalmDoc(byte[] in, int len, ByteArrayOutputStream out) {
		byte[] buf = new byte[Math.max(len * 8, 16)];
		int o = 0;
		int i = 0;
		while (i < len) {
			if (o + 10 > buf.length)
				buf = java.util.Arrays.copyOf(buf, buf.length * 2);
			int c = in[i++] & 0xff;
			if (c >= 1 && c <= 8) {
				if (o + c > buf.length)
					buf = java.util.Arrays.copyOf(buf, buf.length * 2 + c);
				for (int k = 0; k < c && i < len; k++)
					buf[o++] = in[i++];
			} else if (c < 0x80) {
				buf[o++] = (byte) c;
			} else if (c >= 0xc0) {
				buf[o++] = ' ';
				buf[o++] = (byte) (c ^ 0x80);
			} else if (i < len) {
				int m = ((c << 8) | (in[i++] & 0xff)) & 0x3fff;
				int dist = m >> 3;
				int n = (m & 7) + 3;
				if (dist == 0 || dist > o)
					continue;
				for (int k = 0; k < n; k++, o++)
					buf[o] = buf[o - dist];
			}
		}
		out.write(buf, 0, o);
	}

	/**
	 * HUFF/CDIC: the HUFF record holds the code tables, the CDIC records the phrases; a phrase
	 * not yet flagged as plain is itself coded and is unpacked when first used.
	 */
	private class Huff {
		final int[] codeLen = new int[256];
		final boolean[] term = new boolean[256];
		final long[] maxCode1 = new long[256];
		final long[] minCode = new long[33];
		final long[] maxCode = new long[33];
		final ArrayList<byte[]> phrases = new ArrayList<>();
		final ArrayList<Boolean> plain = new ArrayList<>();

		boolean load() {
			byte[] h = readRecord(huffRecord);
			if (h == null || h.length < 24 || dwordBE(h, 0) != 0x48554646) // "HUFF"
				return false;
			int off1 = dwordBE(h, 8);
			int off2 = dwordBE(h, 12);
			if (off1 + 1024 > h.length || off2 + 256 > h.length)
				return false;
			for (int i = 0; i < 256; i++) {
				int v = dwordBE(h, off1 + i * 4);
				codeLen[i] = v & 0x1f;
				term[i] = (v & 0x80) != 0;
				maxCode1[i] = ((((v & 0xffffffffL) >>> 8) + 1) << (32 - codeLen[i])) - 1;
			}
			for (int i = 1; i <= 32; i++) {
				minCode[i] = (dwordBE(h, off2 + (i - 1) * 8) & 0xffffffffL) << (32 - i);
				maxCode[i] = (((dwordBE(h, off2 + (i - 1) * 8 + 4) & 0xffffffffL) + 1) << (32 - i)) - 1;
			}
			for (int r = 1; r < huffCount; r++) {
				byte[] c = readRecord(huffRecord + r);
				if (c == null || c.length < 16 || dwordBE(c, 0) != 0x43444943) // "CDIC"
					return false;
				int entries = dwordBE(c, 8);
				int bits = dwordBE(c, 12);
				int n = Math.min(1 << bits, entries - phrases.size());
				for (int i = 0; i < n; i++) {
					int p = 16 + uwordBE(c, 16 + i * 2);
					int blen = uwordBE(c, p);
					int l = Math.min(blen & 0x7fff, c.length - p - 2);
					phrases.add(java.util.Arrays.copyOfRange(c, p + 2, p + 2 + l));
					plain.add((blen & 0x8000) != 0);
				}
			}
			return true;
		}

		void unpack(byte[] data, int from, int len, ByteArrayOutputStream out, int depth) {
			if (depth > 32)
				return;
			byte[] d = java.util.Arrays.copyOfRange(data, from, from + len + 8);
			long bitsLeft = len * 8L;
			int pos = 0;
			long x = read64(d, pos);
			int n = 32;
			while (true) {
				if (n <= 0) {
					pos += 4;
					x = read64(d, pos);
					n += 32;
				}
				long code = (x >>> n) & 0xffffffffL;
				int top = (int) (code >>> 24);
				int cl = codeLen[top];
				long mc = maxCode1[top];
				if (!term[top]) {
					while (cl < 32 && code < minCode[cl])
						cl++;
					mc = maxCode[cl];
				}
				if (cl == 0)
					return;
				n -= cl;
				bitsLeft -= cl;
				if (bitsLeft < 0)
					return;
				int r = (int) ((mc - code) >>> (32 - cl));
				if (r < 0 || r >= phrases.size())
					return;
				byte[] ph = phrases.get(r);
				if (!plain.get(r)) {
					ByteArrayOutputStream sub = new ByteArrayOutputStream();
					unpack(ph, 0, ph.length, sub, depth + 1);
					ph = sub.toByteArray();
					phrases.set(r, ph);
					plain.set(r, true);
				}
				out.write(ph, 0, ph.length);
			}
		}

		private long read64(byte[] d, int pos) {
			long v = 0;
			for (int i = 0; i < 8; i++)
				v = (v << 8) | (pos + i < d.length ? d[pos + i] & 0xff : 0);
			return v;
		}
	}
}
