package com.obrovex.engbook.level1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file on disk read and written at a position; failures give a result, never an exception.
 */
public class AlRandomAccessFile {

	private RandomAccessFile raf = null;

	/**
	 * mode 0 reads an existing file; 1 makes the file anew (empty); any other mode reads and
	 * writes, making the file when it is missing and keeping what it holds. Returns 0 when open.
	 */
	public int open(String name, int mode) {
		close();
		try {
			File f = new File(name);
			if (mode == 0) {
				raf = new RandomAccessFile(f, "r");
			} else {
				raf = new RandomAccessFile(f, "rw");
				if (mode == 1)
					raf.setLength(0);
			}
		} catch (IOException | SecurityException e) {
			raf = null;
			return -1;
		}
		return 0;
	}

	public long getSize() {
		try {
			return raf == null ? 0 : raf.length();
		} catch (IOException e) {
			return 0;
		}
	}

	public long seek(long pos) {
		try {
			if (raf != null) {
				raf.seek(pos);
				return pos;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/** Reads up to len bytes; returns the count read, 0 at the end or on a failure. */
	public int read(byte [] buf, int off, int len) {
		int res = 0;
		try {
			while (raf != null && res < len) {
				int cnt = raf.read(buf, off + res, len - res);
				if (cnt <= 0)
					break;
				res += cnt;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	/** Returns the count written: the whole array, or 0 on a failure. */
	public int write(byte [] buf) {
		try {
			if (raf != null) {
				raf.write(buf);
				return buf.length;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void close() {
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			raf = null;
		}
	}
}
