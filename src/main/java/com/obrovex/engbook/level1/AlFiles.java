package com.obrovex.engbook.level1;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.CRC32;

/**
 * A readable byte source of the book engine: a plain file, a member of a container, or a text
 * put together from several members. Each one reads from its parent, so the full name of a book
 * inside an archive is the chain of names, joined by the character 1.
 * <p>
 * It is also an InputStream over the same bytes (read_pos is its position), so a parser that
 * wants a stream can take the object itself.
 */
public abstract class AlFiles extends InputStream {

	/** reads are served from blocks of this size, aligned to it */
	private static final int CACHE_SIZE = 65536;
	/** setLoadTime1 reads a file whole into memory only up to this size */
	private static final int LOADTIME_MAX_SIZE = 16 * 1024 * 1024;

	public String fileName = null;
	/** false when this level's name is not part of the book's full name (e.g. a part of FB3) */
	public boolean usefileName = true;

	protected String ident = "unknown";
	protected long size = 0;
	protected AlFiles parent = null;
	protected ArrayList<AlFileZipEntry> fileList = null;
	protected byte[] unpack_buffer1 = null;
	protected boolean useUnpack1 = false;
	protected boolean loadTime1 = false;
	/** the member was chosen by the container itself, the caller named none */
	protected boolean autoName = false;
	protected long crc = 0;

	int read_pos = 0;

	private byte[] cache = null;
	private long cacheStart = -1;
	private int cacheLen = 0;

	/**
	 * Opens name (inside parent when it is not null); fl is the member list of the container.
	 * Returns 0 when the data can be read.
	 */
	public int initState(String name, AlFiles parent, ArrayList<AlFileZipEntry> fl) {
		fileName = name;
		this.parent = parent;
		fileList = fl != null ? fl : new ArrayList<AlFileZipEntry>(0);
		size = 0;
		read_pos = 0;
		unpack_buffer1 = null;
		cacheStart = -1;
		cacheLen = 0;
		return 0;
	}

	/**
	 * Reads up to size bytes from offset into dest (from dest[0]); returns the count read.
	 */
	protected abstract int getBuffer(long offset, byte [] dest, int size);

	public int getByteBuffer(int pos, byte [] dest, int len) {
		return getByteBuffer(pos, dest, 0, len);
	}

	public int getByteBuffer(int pos, byte [] dest, int off, int len) {
		int result = 0;
		if (pos < 0)
			return 0;
		if (cache == null)
			cache = new byte[CACHE_SIZE];

		while (len > 0 && pos < getSize()) {
			if (pos < cacheStart || pos >= cacheStart + cacheLen) {
				cacheStart = pos & ~(CACHE_SIZE - 1L);
				cacheLen = getBuffer(cacheStart, cache, CACHE_SIZE);
				if (cacheLen <= pos - cacheStart) {
					cacheStart = -1;
					cacheLen = 0;
					break;
				}
			}
			int cnt = (int) Math.min(len, cacheStart + cacheLen - pos);
			System.arraycopy(cache, (int) (pos - cacheStart), dest, off, cnt);
			pos += cnt;
			off += cnt;
			len -= cnt;
			result += cnt;
		}
		return result;
	}

	/** Forgets the read blocks, for a source whose bytes change. */
	protected void dropCache() {
		cacheStart = -1;
		cacheLen = 0;
	}

	/**
	 * Reads the whole data into unpack_buffer1 (once) when useUnpack1 or setLoadTime1 asks for it;
	 * returns false when the data is read piece by piece instead.
	 */
	protected boolean unpackAll() {
		if (unpack_buffer1 != null)
			return true;
		if (!useUnpack1 && !(loadTime1 && size <= LOADTIME_MAX_SIZE))
			return false;
		if (size > Integer.MAX_VALUE)
			return false;
		byte[] b = new byte[(int) size];
		byte[] tmp = new byte[CACHE_SIZE];
		int pos = 0;
		boolean use = useUnpack1;
		useUnpack1 = false;
		boolean lt = loadTime1;
		loadTime1 = false;
		while (pos < size) {
			int cnt = Math.min(CACHE_SIZE, (int) size - pos);
			int r = getBuffer(pos, tmp, cnt);
			if (r <= 0)
				break;
			System.arraycopy(tmp, 0, b, pos, r);
			pos += r;
		}
		useUnpack1 = use;
		loadTime1 = lt;
		unpack_buffer1 = b;
		return true;
	}

	public long getSize() {
		return size;
	}

	public AlFiles getParent() {
		return parent;
	}

	public String getIdentStr() {
		return ident;
	}

	/** The code page the container gives its text, -1 when it gives none. */
	public int getCodePage() {
		return -1;
	}

	public ArrayList<AlFileZipEntry> getFileList() {
		return fileList;
	}

	public void needUnpackData1() {
		useUnpack1 = true;
	}

	public void setLoadTime1(boolean val) {
		loadTime1 = val;
	}

	/**
	 * Index in the member list of the named member, -1 when there is none. The exact spelling
	 * wins; otherwise letter case is ignored.
	 */
	public int getExternalFileNum(String name) {
		if (name == null || fileList == null)
			return -1;
		for (int i = 0; i < fileList.size(); i++) {
			if (name.contentEquals(fileList.get(i).name))
				return i;
		}
		for (int i = 0; i < fileList.size(); i++) {
			if (name.equalsIgnoreCase(fileList.get(i).name))
				return i;
		}
		return -1;
	}

	public String getExternalAbsoluteFileName(int num) {
		if (fileList == null || num < 0 || num >= fileList.size())
			return null;
		return fileList.get(num).name;
	}

	public int getExternalFileSize(int num) {
		if (fileList == null || num < 0 || num >= fileList.size())
			return 0;
		return fileList.get(num).uSize;
	}

	/**
	 * Copies size bytes of member file, from start on, to dest[start_off]. True only when all of
	 * them were there. The container that owns the member list does the work.
	 */
	public boolean fillBufFromExternalFile(int file, int start, byte [] dest, int start_off, int size) {
		return parent != null && parent.fillBufFromExternalFile(file, start, dest, start_off, size);
	}

	public String getFullRealName() {
		String up = parent == null ? null : parent.getFullRealName();
		if (!usefileName || fileName == null || fileName.length() == 0)
			return up;
		return up == null ? fileName : up + '\u0001' + fileName;
	}

	/**
	 * The name the reader shows and keeps in favourites: like getFullRealName, but a member that
	 * the container chose by itself (a one-book archive) is left out.
	 */
	public String getFullFavorName() {
		String up = parent == null ? null : parent.getFullFavorName();
		if (!usefileName || autoName || fileName == null || fileName.length() == 0)
			return up;
		return up == null ? fileName : up + '\u0001' + fileName;
	}

	/** The CRC kept by calcInitialCRC. */
	public long getCRC() {
		return crc;
	}

	/** The byte at pos, 0 past the end. */
	public int getByte(int pos) {
		byte[] one = new byte[1];
		return getByteBuffer(pos, one, 1) == 1 ? one[0] & 0xff : 0;
	}

	/** CRC32 of the data, kept in crc: the same book gives the same value in any container. */
	public long calcInitialCRC() {
		CRC32 c = new CRC32();
		byte[] b = new byte[CACHE_SIZE];
		int pos = 0;
		while (pos < getSize()) {
			int cnt = getByteBuffer(pos, b, CACHE_SIZE);
			if (cnt <= 0)
				break;
			c.update(b, 0, cnt);
			pos += cnt;
		}
		crc = c.getValue();
		return crc;
	}

	@Override
	public int read() {
		byte[] one = new byte[1];
		if (getByteBuffer(read_pos, one, 1) != 1)
			return -1;
		read_pos++;
		return one[0] & 0xff;
	}

	@Override
	public int read(byte [] b, int off, int len) {
		if (len == 0)
			return 0;
		int cnt = getByteBuffer(read_pos, b, off, len);
		if (cnt <= 0)
			return -1;
		read_pos += cnt;
		return cnt;
	}

	@Override
	public synchronized void reset() throws IOException {
		read_pos = 0;
	}

	@Override
	public void close() {
		unpack_buffer1 = null;
		cache = null;
		dropCache();
		if (parent != null)
			parent.close();
	}

	/**
	 * Extension (without the dot, any case) of a file the reader opens: 1 for a book or an
	 * archive, 0 for a picture, which counts only inside an archive (inArchive), else -1.
	 */
	public static int isValidExt(String ext, boolean inArchive) {
		if (ext == null)
			return -1;
		switch (ext.toLowerCase()) {
			case "fb2": case "fbz": case "fb3": case "epub": case "mobi": case "azw": case "azw3": case "prc": case "pdb":
			case "txt": case "html": case "htm": case "xhtml": case "xml": case "rtf": case "doc": case "docx": case "odt":
			case "chm": case "mht": case "mhtml": case "md": case "zip": case "rar": case "7z": case "cbz": case "cbr": case "cb7":
				return 1;
			case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "tif": case "tiff":
				return inArchive ? 0 : -1;
		}
		return -1;
	}

	public static int isValidExtFromName(String name, boolean inArchive) {
		if (name == null)
			return -1;
		int i = name.lastIndexOf('.');
		if (i < 0 || i < name.lastIndexOf('/'))
			return -1;
		return isValidExt(name.substring(i + 1), inArchive);
	}

	/**
	 * Resolves name, relative to the folder of base (a member name such as "/OPS/book.opf"),
	 * into an absolute member name: "/OPS/text/../img/a.jpg" gives "/OPS/img/a.jpg".
	 */
	public static String getAbsoluteName(String base, String name) {
		if (name == null)
			return null;
		String path;
		if (name.startsWith("/") || base == null) {
			path = name;
		} else {
			int i = base.lastIndexOf('/');
			path = (i < 0 ? "" : base.substring(0, i + 1)) + name;
		}

		ArrayList<String> parts = new ArrayList<>();
		for (String s : path.split("/")) {
			if (s.length() == 0 || s.contentEquals("."))
				continue;
			if (s.contentEquals("..")) {
				if (parts.size() > 0)
					parts.remove(parts.size() - 1);
				continue;
			}
			parts.add(s);
		}
		StringBuilder res = new StringBuilder();
		for (String s : parts)
			res.append('/').append(s);
		if (res.length() == 0)
			res.append('/');
		return res.toString();
	}

	protected static int ubyte(byte [] b, int pos) {
		return b[pos] & 0xff;
	}

	protected static int uword(byte [] b, int pos) {
		return (b[pos] & 0xff) | ((b[pos + 1] & 0xff) << 8);
	}

	protected static int dword(byte [] b, int pos) {
		return (b[pos] & 0xff) | ((b[pos + 1] & 0xff) << 8) | ((b[pos + 2] & 0xff) << 16) | ((b[pos + 3] & 0xff) << 24);
	}

	protected static int uwordBE(byte [] b, int pos) {
		return ((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff);
	}

	protected static int dwordBE(byte [] b, int pos) {
		return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
	}
}
