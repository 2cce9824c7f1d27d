/*
 * Reads a CHM (ITSF) container through its parent and turns it into a book text made of records.
 * readDirectory parses the ITSF header, the ITSP header and the chain of PMGL chunks into the
 * items map and a list of page and picture entries. initLzx then reads the LZX control data and
 * reset table so that section 1 can be decoded. readItem copies an item's bytes, straight from the
 * parent for section 0, or for section 1 by decoding the reset interval that holds them, keeping
 * one decoded interval cached. initState scans #SYSTEM for the contents file, the first page and
 * the language id, then adds the first part that works as the text's first record.
 */
package com.obrovex.engbook.level1;

import com.obrovex.engbook.forpublic.EngBookMyType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A compiled HTML help file (ITSF) as one text: the table of contents (.hhc) first, the pages
 * after it as the reader asks for them. The directory (ITSP/PMGL) names each item, its section
 * and place; section 0 is stored, section 1 is LZX, decoded from the reset point before the place
 * asked for.
 */
public class AlFilesCHM extends AlFilesZIPRecord {

	/** the code page of the last file looked at (from its language id), -1 when unknown */
	public static int chmCodePage = -1;

	/** kinds of the text's parts */
	private static final int RECORD_PAGE = 0;
	/**
	 * The kind is passed to addFilesToRecord along with the part it names.
	 */
	private static final int RECORD_TOC = 9;

	private static final String LZX_CONTENT = "::DataSpace/Storage/MSCompressed/Content";
	private static final String LZX_CONTROL = "::DataSpace/Storage/MSCompressed/ControlData";
	private static final String LZX_RESET = "::DataSpace/Storage/MSCompressed/Transform/{7FC28940-9D31-11D0-9B27-00A0C91E9C7C}/InstanceData/ResetTable";

	/** an item of the directory: section, offset in it, length */
	private static class Item {
		int section;
		long offset;
		long length;
	}

	/**
	 * The start of section 0 in the file; every item offset is relative to it.
	 */
	private long contentOffset = 0;
	private final HashMap<String, Item> items = new HashMap<>();
	private int lcid = 0;

	/**
	 * lzxStart stays -1 and lzxResetTable stays null until initLzx succeeds; until then readItem
	 * refuses every section 1 item.
	 */
	private long lzxStart = -1;
	private int lzxWindowBits = 16;
	/**
	 * 32 KiB blocks per reset interval; for example, a reset interval of 0x10000 gives 2.
	 */
	private int lzxResetBlocks = 1;
	private long lzxLength = 0;
	private long[] lzxResetTable = null;
	/**
	 * Number of the one decoded interval kept in cachedData, or -1 when none is kept.
	 */
	private long cachedInterval = -1;
	private byte[] cachedData = null;

	@Override
	public int initState(String name, AlFiles parent, ArrayList<AlFileZipEntry> fl) {
		super.initState(name, parent, fl);
		ident = "chm";
		fileName = null;
		size = 0;
		try {
			// The directory must come first: initLzx finds its items and contentOffset through it.
			if (!readDirectory(parent, fileList))
				return -1;
			initLzx();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		// The language id from the header sets the code page first; a code 4 record in #SYSTEM may
		// replace it below.
		chmCodePage = codePageOfLcid(lcid);

		String toc = null, start = null;
		byte[] sys = readItem(items.get("/#SYSTEM"));
		if (sys != null) {
			// #SYSTEM: version, then records of code, length, data; 0 names the contents file,
			// 2 the first page, 4 starts with the language id
			for (int p = 4; p + 4 <= sys.length; ) {
				int code = uword(sys, p);
				int len = uword(sys, p + 2);
				// A record that runs past the end stops the scan; the records before it still
				// count.
				if (p + 4 + len > sys.length)
					break;
				if ((code == 0 || code == 2) && len > 0) {
					// A name ends at its first zero byte inside the record; it is read as
					// ISO-8859-1 and made absolute from the root.
					int l = 0;
					while (l < len && sys[p + 4 + l] != 0)
						l++;
					String s = getAbsoluteName("/", new String(sys, p + 4, l, StandardCharsets.ISO_8859_1));
					if (code == 0)
						toc = s;
					else
						start = s;
				} else if (code == 4 && len >= 4) {
					lcid = dword(sys, p + 4);
					chmCodePage = codePageOfLcid(lcid);
				}
				p += 4 + len;
			}
		}

		for (AlFileZipEntry e : fileList) {
			String s = e.name;
			// flag 1 marks entries whose names end in an HTML extension; these are the candidates
			// for the last fallback below.
			e.flag = s.endsWith(".htm") || s.endsWith(".html") || s.endsWith(".xhtml") ? 1 : 0;
			e.position = -1;
			// When #SYSTEM named no contents file, the first .hhc in list order is used.
			if (toc == null && s.endsWith(".hhc"))
				toc = s;
		}

		// The first part that can be added wins: the contents file, then the start page, then the
		// first HTML page in the list; -1 when none works.
		if (toc != null && addFilesToRecord(toc, RECORD_TOC))
			return 0;
		if (start != null && addFilesToRecord(start, RECORD_PAGE))
			return 0;
		for (int i = 0; i < fileList.size(); i++) {
			if (fileList.get(i).flag == 1)
				return addFilesToRecord(i, RECORD_PAGE) ? 0 : -1;
		}
		return -1;
	}

	/** CHM when file is a readable ITSF; list gets its pages and pictures. TXT when it isn't. */
	public static EngBookMyType.TAL_FILE_TYPE isCHMFile(String name, AlFiles file, ArrayList<AlFileZipEntry> list, String ext) {
		// A throwaway instance holds the parsed directory, so only the static code page and the
		// caller's list are changed.
		AlFilesCHM test = new AlFilesCHM();
		try {
			if (file != null && list != null && test.readDirectory(file, list)) {
				chmCodePage = codePageOfLcid(test.lcid);
				return EngBookMyType.TAL_FILE_TYPE.CHM;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return EngBookMyType.TAL_FILE_TYPE.TXT;
	}

	private static byte[] read(AlFiles file, long pos, int len) throws IOException {
		byte[] b = new byte[len];
		// Positions past Integer.MAX_VALUE can't be passed to getByteBuffer, so they fail the same
		// way as a short read.
		if (pos < 0 || pos > Integer.MAX_VALUE || file.getByteBuffer((int) pos, b, len) != len)
			throw new IOException("chm: short read");
		return b;
	}

	private static long qword(byte[] b, int pos) {
		// The low word is masked so that its sign bit doesn't spread into the upper 32 bits.
		return (dword(b, pos) & 0xffffffffL) | ((long) dword(b, pos + 4) << 32);
	}

	/** ENCINT: 7 bits a byte, the most significant first, bit 7 set on all but the last. */
	private static long encint(byte[] b, int[] pos) {
		long v = 0;
		int c;
		// pos is an array so the caller's position moves past the bytes read; for example, bytes
		// 0x81 0x00 give 1 after the first byte and (1 << 7) | 0 = 128 after the second.
		do {
			c = b[pos[0]++] & 0xff;
			v = (v << 7) | (c & 0x7f);
		} while ((c & 0x80) != 0);
		return v;
	}

	private boolean readDirectory(AlFiles file, ArrayList<AlFileZipEntry> list) throws IOException {
		// A file shorter than 0x60 bytes can't hold the header read below.
		if (file.getSize() < 0x60)
			return false;
		byte[] h = read(file, 0, 0x58);
		if (dword(h, 0) != 0x46535449) // "ITSF"
			return false;
		int version = dword(h, 4);
		lcid = dword(h, 0x14);
		long dirOffset = qword(h, 0x48);
		long dirLength = qword(h, 0x50);
		// From version 3 on, the header stores the content offset at 0x58; older versions put the
		// content straight after the directory.
		contentOffset = version >= 3 ? qword(read(file, 0x58, 8), 0) : dirOffset + dirLength;

		byte[] sp = read(file, dirOffset, 0x54);
		if (dword(sp, 0) != 0x50535449) // "ITSP"
			return false;
		int spLen = dword(sp, 8);
		int chunkSize = dword(sp, 0x10);
		int firstPMGL = dword(sp, 0x20);
		int lastPMGL = dword(sp, 0x24);
		// A chunk size outside 32 bytes to 1 MiB, or a chunk range that runs backwards, is taken
		// as not a CHM.
		if (chunkSize < 32 || chunkSize > 0x100000 || firstPMGL < 0 || lastPMGL < firstPMGL)
			return false;

		items.clear();
		ArrayList<AlFileZipEntry> res = new ArrayList<>();
		int chunk = firstPMGL;
		// Chunks are visited by following each one's next link; guard stops the walk after
		// lastPMGL + 1 chunks, so a chain that loops still ends.
		for (int guard = 0; chunk >= 0 && guard <= lastPMGL; guard++) {
			byte[] c = read(file, dirOffset + spLen + (long) chunk * chunkSize, chunkSize);
			if (dword(c, 0) != 0x4c474d50) // "PMGL"
				return false;
			// The word at 4 is the free space at the chunk's end, so entries run from byte 20 up
			// to end.
			int end = chunkSize - dword(c, 4);
			int[] p = {20};
			try {
				while (p[0] < end) {
					int nl = (int) encint(c, p);
					String n = new String(c, p[0], nl, StandardCharsets.UTF_8);
					p[0] += nl;
					Item it = new Item();
					it.section = (int) encint(c, p);
					it.offset = encint(c, p);
					it.length = encint(c, p);
					items.put(n, it);
					// Every item goes into items, but the list gets only rooted files: folders,
					// names starting with /# or /$, and items too long for an int are left out.
					// List names are lower-cased, and the real name is kept in chmRealName.
					if (n.startsWith("/") && !n.endsWith("/") && !n.startsWith("/#") && !n.startsWith("/$") && it.length <= Integer.MAX_VALUE) {
						AlFileZipEntry e = new AlFileZipEntry();
						e.name = n.toLowerCase();
						e.chmRealName = n;
						e.uSize = e.cSize = (int) it.length;
						e.position = -1;
						e.obj1 = it;
						res.add(e);
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				// An entry that runs off the chunk makes the whole directory unreadable instead of
				// partly listed.
				return false;
			}
			// The word at 16 is the next chunk; a negative value or one past lastPMGL ends the
			// walk.
			chunk = dword(c, 16);
			if (chunk > lastPMGL)
				break;
		}
		// The caller's list is replaced only after every chunk has parsed, so a failure leaves it
		// unchanged.
		list.clear();
		list.addAll(res);
		return true;
	}

	private void initLzx() throws IOException {
		Item content = items.get(LZX_CONTENT);
		byte[] control = readItem(items.get(LZX_CONTROL));
		byte[] reset = readItem(items.get(LZX_RESET));
		if (content == null || control == null || reset == null || control.length < 24 || reset.length < 0x28)
			return;
		if (dword(control, 4) != 0x43585a4c) // "LZXC"
			return;
		int version = dword(control, 8);
		long resetInterval = dword(control, 12) & 0xffffffffL;
		long window = dword(control, 16) & 0xffffffffL;
		if (version == 2) {
			// Version 2 control data counts in 32 KiB units, so a reset interval of 2 becomes
			// 0x10000 bytes.
			resetInterval *= 0x8000;
			window *= 0x8000;
		}
		// The window bits come from the highest set bit; for example, a window of 0x10000 gives
		// 16.
		lzxWindowBits = 31 - Integer.numberOfLeadingZeros((int) window);
		long blockSize = qword(reset, 0x20);
		// A layout this decoder can't follow leaves the LZX state unset, so section 1 reads fail
		// later instead of failing here.
		if (blockSize != 0x8000 || resetInterval < 0x8000 || lzxWindowBits < 15 || lzxWindowBits > 21)
			return;
		lzxResetBlocks = (int) (resetInterval / 0x8000);
		int entries = dword(reset, 4);
		int headLen = dword(reset, 12);
		lzxLength = qword(reset, 0x10);
		// headLen is where the table entries start; a table that would run past the item is
		// refused.
		if (entries < 0 || headLen + (long) entries * 8 > reset.length)
			return;
		lzxResetTable = new long[entries];
		for (int i = 0; i < entries; i++)
			lzxResetTable[i] = qword(reset, headLen + i * 8);
		// The compressed offsets in the reset table count from the start of the content item.
		lzxStart = contentOffset + content.offset;
	}

	private byte[] readItem(Item it) {
		if (it == null || it.length > Integer.MAX_VALUE)
			return null;
		byte[] b = new byte[(int) it.length];
		return readItem(it, 0, b, 0, b.length) ? b : null;
	}

	private boolean readItem(Item it, long start, byte[] dest, int off, int cnt) {
		// A read past the item's end fails in both sections.
		if (start + cnt > it.length)
			return false;
		if (it.section == 0)
			return parent.getByteBuffer((int) (contentOffset + it.offset + start), dest, off, cnt) == cnt;
		if (lzxResetTable == null)
			return false;

		long pos = it.offset + start;
		long intervalLen = (long) lzxResetBlocks * 0x8000;
		while (cnt > 0) {
			// With 0x10000-byte intervals, pos 0x18000 falls in interval 1, at 0x8000 into that
			// interval's decoded data.
			long interval = pos / intervalLen;
			if (interval != cachedInterval) {
				// The cache is cleared before decoding, so a failure never leaves old data marked
				// as current.
				cachedData = null;
				cachedInterval = -1;
				// The reset table has one entry per 32 KiB block, so an interval's first block is
				// interval * lzxResetBlocks.
				int block = (int) (interval * lzxResetBlocks);
				if (block >= lzxResetTable.length)
					return false;
				// The last interval can be shorter: only what remains of lzxLength is decoded.
				int len = (int) Math.min(intervalLen, lzxLength - interval * intervalLen);
				long cStart = lzxResetTable[block];
				// The compressed input runs up to the next interval's first block, or to the end
				// of the content item for the last interval.
				long cEnd = block + lzxResetBlocks < lzxResetTable.length ? lzxResetTable[block + lzxResetBlocks] : items.get(LZX_CONTENT).length;
				try {
					byte[] in = read(parent, lzxStart + cStart, (int) (cEnd - cStart));
					cachedData = new Lzx(lzxWindowBits).decode(in, len, interval * intervalLen);
				} catch (IOException | RuntimeException e) {
					e.printStackTrace();
					return false;
				}
				cachedInterval = interval;
			}
			int p = (int) (pos - cachedInterval * intervalLen);
			int n = Math.min(cnt, cachedData.length - p);
			// Decoded data too short for the position ends the read as failed instead of looping
			// forever.
			if (n <= 0)
				return false;
			System.arraycopy(cachedData, p, dest, off, n);
			pos += n;
			off += n;
			cnt -= n;
		}
		return true;
	}

	@Override
	public boolean fillBufFromExternalFile(int file, int start, byte [] dest, int start_off, int cnt) {
		// Only entries built by readDirectory carry an Item in obj1; any other entry can't be read
		// here.
		if (file < 0 || file >= fileList.size() || !(fileList.get(file).obj1 instanceof Item))
			return false;
		return readItem((Item) fileList.get(file).obj1, start, dest, start_off, cnt);
	}

	@Override
	public int getCodePage() {
		// Returns the static value last set by initState or isCHMFile.
		return chmCodePage;
	}

	/** The Windows code page of a language id (by its primary language), -1 when unknown. */
	static int codePageOfLcid(int lcid) {
		// The primary language (the low 10 bits) chooses the code page; one case below also looks
		// at the upper bits, and anything not listed gets 1252.
		switch (lcid & 0x3ff) {
			case 0x00:
				return -1;
			case 0x19: case 0x22: case 0x23: case 0x02: case 0x2f: case 0x3f: case 0x40: case 0x44: case 0x50:
				return 1251;
			case 0x1a:
				// The bits above the primary language choose between the two code pages.
				return (lcid & 0xfc00) == 0x0c00 || (lcid & 0xfc00) == 0x1c00 ? 1251 : 1250;
			case 0x05: case 0x0e: case 0x15: case 0x18: case 0x1b: case 0x1c: case 0x24:
				return 1250;
			case 0x08:
				return 1253;
			case 0x1f: case 0x2c: case 0x43:
				return 1254;
			case 0x0d:
				return 1255;
			case 0x01: case 0x20: case 0x29:
				return 1256;
			case 0x25: case 0x26: case 0x27:
				return 1257;
			case 0x2a:
				return 1258;
			case 0x1e:
				return 874;
			case 0x11:
				return 932;
			case 0x04:
				return (lcid & 0xffff) == 0x0804 || (lcid & 0xffff) == 0x1004 ? 936 : 950;
			case 0x12:
				return 949;
		}
		return 1252;
	}

	/**
	 * LZX, as CHM stores it: 32 KiB frames, the bit stream in 16-bit little-endian words read from
	 * the top bit, blocks verbatim (1), aligned (2) or stored (3), each with its Huffman tables
	 * sent as changes to the last ones; matches give a length and an offset, or reuse one of the
	 * last three offsets.
	 */
	static class Lzx {
		private static final int FRAME = 0x8000;
		private static final int[] EXTRA = new int[52];
		private static final int[] BASE = new int[51];

		static {
			// EXTRA holds each position slot's footer bits and BASE its base offset: extra bits
			// run 0,0,0,0,1,1,2,2 and grow by one every two slots up to 17, and each base is the
			// previous base plus 1 << extra, giving 0,1,2,3,4,6,8,12.
			for (int i = 0, j = 0; i < 51; i += 2) {
				EXTRA[i] = j;
				EXTRA[i + 1] = j;
				if (i != 0 && j < 17)
					j++;
			}
			for (int i = 0, j = 0; i < 51; i++) {
				BASE[i] = j;
				j += 1 << EXTRA[i];
			}
		}

		/** canonical Huffman code, decoded a bit at a time */
		private static class Tree {
			final int[] lens;
			final int[] count = new int[17];
			int[] symbols;

			Tree(int n) {
				lens = new int[n];
			}

			/**
			 * Counts the codes of each length and lists the symbols sorted by length, then by
			 * value, which is the order canonical codes are given out; length 0 means unused and
			 * is left out.
			 */
			void build() {
				java.util.Arrays.fill(count, 0);
				for (int l : lens)
					count[l]++;
				count[0] = 0;
				int[] offs = new int[18];
				for (int i = 1; i <= 16; i++)
					offs[i + 1] = offs[i] + count[i];
				symbols = new int[lens.length];
				for (int s = 0; s < lens.length; s++) {
					if (lens[s] != 0)
						symbols[offs[lens[s]]++] = s;
				}
			}
		}

		private final int posSlots;
		private final Tree main;
		private final Tree length = new Tree(249);
		private final Tree aligned = new Tree(8);
		private final Tree pre = new Tree(20);

		private byte[] in;
		private int ip;
		private long buf;
		private int bits;

		Lzx(int windowBits) {
			// The slot count depends on the window: 2 per bit up to 19 bits, 42 at 20 and 50 at
			// 21. The main tree holds 256 literals plus 8 length headers per slot.
			posSlots = windowBits == 20 ? 42 : windowBits == 21 ? 50 : windowBits * 2;
			main = new Tree(256 + posSlots * 8);
		}

		/**
		 * Refills 16 bits at a time into the top of the 64-bit buffer; bytes past the input read
		 * as zero, so a cut-off stream gives zeros instead of an index error.
		 */
		private void ensure(int n) {
			while (bits < n) {
				int lo = ip < in.length ? in[ip] & 0xff : 0;
				int hi = ip + 1 < in.length ? in[ip + 1] & 0xff : 0;
				ip += 2;
				buf |= (long) ((hi << 8) | lo) << (48 - bits);
				bits += 16;
			}
		}

		private int bits(int n) {
			if (n == 0)
				return 0;
			// Reads over 16 bits are split so that ensure never needs more than 16 new bits;
			// bits(32) is two reads of 16.
			if (n > 16)
				return (bits(n - 16) << 16) | bits(16);
			ensure(n);
			// The next bits sit at the top of buf, so the value is taken from bit 63 downward.
			int v = (int) (buf >>> (64 - n));
			buf <<= n;
			bits -= n;
			return v;
		}

		/**
		 * Reads one bit per length: at each length, codes first to first+count-1 belong to that
		 * length, and index counts the symbols of all shorter lengths.
		 */
		private int symbol(Tree t) {
			int code = 0, first = 0, index = 0;
			for (int len = 1; len <= 16; len++) {
				code |= bits(1);
				int cnt = t.count[len];
				if (code - first < cnt)
					return t.symbols[index + code - first];
				index += cnt;
				first = (first + cnt) << 1;
				code <<= 1;
			}
			throw new IllegalStateException("lzx: bad code");
		}

		/** Reads lengths first..last-1 of t as changes to the old ones, through a pretree. */
		private void readLengths(Tree t, int first, int last) {
			// Each call reads the pretree's 20 lengths anew, 4 bits each.
			for (int i = 0; i < 20; i++)
				pre.lens[i] = bits(4);
			pre.build();
			for (int x = first; x < last; ) {
				int z = symbol(pre);
				// Pretree symbols 17 and 18 write runs of zero lengths (4 to 19, and 20 to 51),
				// and 19 repeats one changed length 4 or 5 times. Symbols 0 to 16 change one
				// length by subtracting mod 17: old 3 with z 5 gives (3 - 5 + 17) % 17 = 15.
				if (z == 17) {
					for (int y = 4 + bits(4); y > 0 && x < last; y--)
						t.lens[x++] = 0;
				} else if (z == 18) {
					for (int y = 20 + bits(5); y > 0 && x < last; y--)
						t.lens[x++] = 0;
				} else if (z == 19) {
					int y = 4 + bits(1);
					z = (t.lens[x] - symbol(pre) + 17) % 17;
					for (; y > 0 && x < last; y--)
						t.lens[x++] = z;
				} else {
					t.lens[x] = (t.lens[x] - z + 17) % 17;
					x++;
				}
			}
		}

		/** Decodes len bytes of one reset interval from its start in; base is its place in the stream. */
		byte[] decode(byte[] in, int len, long base) {
			this.in = in;
			ip = 0;
			buf = 0;
			bits = 0;
			// A match can end past len by at most 7 + 248 + 2 = 257 bytes, so out has that much
			// spare room; res gets only len bytes.
			byte[] out = new byte[len + 257];
			byte[] res = new byte[len];
			int o = 0;
			// The repeated offsets start at 1 for each interval, because decoding restarts at a
			// reset point.
			int r0 = 1, r1 = 1, r2 = 1;
			int blockType = 0, blockRemaining = 0, blockLength = 0;
			// The stream starts with the E8 translation flag and, when it is set, a 32-bit
			// translation size.
			boolean intel = bits(1) != 0;
			int intelSize = intel ? bits(32) : 0;
			boolean intelStarted = false;

			for (int frameStart = 0; frameStart < len; frameStart += FRAME) {
				int frameEnd = Math.min(frameStart + FRAME, len);
				while (o < frameEnd) {
					if (blockRemaining == 0) {
						// A stored block of odd length is followed by one pad byte, which is
						// skipped before the next block header.
						if (blockType == 3 && (blockLength & 1) != 0)
							ip++;
						blockType = bits(3);
						// Every block header holds a 3-bit type and a 24-bit uncompressed length.
						blockRemaining = blockLength = bits(24);
						switch (blockType) {
							case 2:
								for (int i = 0; i < 8; i++)
									aligned.lens[i] = bits(3);
								aligned.build();
								// the main and length trees follow as in a verbatim block
							case 1:
								readLengths(main, 0, 256);
								// The main lengths come in two parts, the literals and then the
								// match headers, each read with its own pretree.
								readLengths(main, 256, main.lens.length);
								main.build();
								// Translation is applied only once the main tree gives symbol 0xE8
								// a code, or once a stored block has appeared.
								if (main.lens[0xe8] != 0)
									intelStarted = true;
								readLengths(length, 0, 249);
								length.build();
								break;
							case 3:
								intelStarted = true;
								// Stored blocks switch to byte alignment: bits beyond the current
								// 16-bit word are given back by moving ip back 2, and then the bit
								// buffer is emptied.
								ensure(16);
								if (bits > 16)
									ip -= 2;
								bits = 0;
								buf = 0;
								if (ip + 12 > in.length)
									throw new IllegalStateException("lzx: short block");
								// The stored block header carries the three repeated offsets as
								// raw little-endian words.
								r0 = dword(in, ip);
								r1 = dword(in, ip + 4);
								r2 = dword(in, ip + 8);
								ip += 12;
								break;
							default:
								throw new IllegalStateException("lzx: bad block type");
						}
					}

					// Work stops at each frame end, so E8 translation and the 16-bit realignment
					// happen once per 32 KiB frame.
					int run = Math.min(blockRemaining, frameEnd - o);
					int start = o;
					if (blockType == 3) {
						if (ip + run > in.length)
							throw new IllegalStateException("lzx: short block");
						System.arraycopy(in, ip, out, o, run);
						ip += run;
						o += run;
					} else {
						while (o - start < run) {
							int m = symbol(main);
							if (m < 256) {
								out[o++] = (byte) m;
								continue;
							}
							m -= 256;
							// m - 256 holds the length header in its low 3 bits and the position
							// slot above them. Header 7 adds a symbol from the length tree, and 2
							// is always added, so header 3 gives length 5.
							int matchLen = m & 7;
							if (matchLen == 7)
								matchLen += symbol(length);
							matchLen += 2;
							int slot = m >> 3;
							int off;
							// Slots 0 to 2 reuse the last three offsets; reusing r1 or r2 swaps it
							// with r0.
							if (slot == 0) {
								off = r0;
							} else if (slot == 1) {
								off = r1;
								r1 = r0;
								r0 = off;
							} else if (slot == 2) {
								off = r2;
								r2 = r0;
								r0 = off;
							} else {
								int extra = EXTRA[slot];
								// Other slots make an offset from BASE plus the footer bits minus
								// 2; for example, slot 4 with its 1 extra bit set gives 4 + 1 - 2
								// = 3. The new offset pushes r0 and r1 down.
								off = BASE[slot] - 2;
								// In aligned blocks, footers of 3 or more bits take their low 3
								// bits from the aligned tree.
								if (blockType == 2 && extra >= 3) {
									off += (bits(extra - 3) << 3) + symbol(aligned);
								} else {
									off += bits(extra);
								}
								r2 = r1;
								r1 = r0;
								r0 = off;
							}
							// Each interval is decoded on its own, so an offset reaching before
							// its start, or a match past out's spare room, stops decoding.
							if (off <= 0 || off > o || o + matchLen > out.length)
								throw new IllegalStateException("lzx: bad match");
							// Bytes are copied one at a time so that an offset shorter than the
							// length repeats recent output; offset 1 with length 4 writes the last
							// byte four more times.
							for (int i = 0; i < matchLen; i++, o++)
								out[o] = out[o - off];
						}
					}
					// A match may run past the frame end, but running past the block end is an
					// error.
					blockRemaining -= o - start;
					if (blockRemaining < 0)
						throw new IllegalStateException("lzx: match past the block");
				}

				System.arraycopy(out, frameStart, res, frameStart, frameEnd - frameStart);
				// base + frameStart is the stream position of the frame's first byte; frames of 10
				// bytes or less are not translated.
				if (intel && intelStarted && intelSize != 0 && frameEnd - frameStart > 10)
					undoE8(res, frameStart, frameEnd, base + frameStart, intelSize);
				// each frame ends on a 16-bit boundary of the stream
				if (bits > 0) {
					// Drops the bits left in the current 16-bit word, so the next frame starts on
					// a word boundary.
					ensure(16);
					bits(bits & 15);
				}
			}
			return res;
		}

		/** x86 calls (E8) were stored with absolute targets: they get their relative ones back. */
		private static void undoE8(byte[] d, int from, int to, long pos, int fileSize) {
			// The last 10 bytes of a frame are never scanned, and each E8 skips its 4-byte
			// operand; pos follows the stream position of the byte being checked.
			for (int i = from; i < to - 10; ) {
				if ((d[i++] & 0xff) != 0xe8) {
					pos++;
					continue;
				}
				int abs = dword(d, i);
				// Only targets from -pos up to fileSize - 1 are rewritten: a non-negative one
				// becomes abs - pos, a negative one abs + fileSize. At pos 100, abs 150 gives rel
				// 50.
				if (abs >= -pos && abs < fileSize) {
					int rel = (int) (abs >= 0 ? abs - pos : abs + fileSize);
					d[i] = (byte) rel;
					d[i + 1] = (byte) (rel >> 8);
					d[i + 2] = (byte) (rel >> 16);
					d[i + 3] = (byte) (rel >> 24);
				}
				i += 4;
				pos += 5;
			}
		}
	}
}
