package com.obrovex.engbook.level1;

import java.util.ArrayList;

/**
 * A plain file on disk: the outermost level of every book.
 */
public class AlFilesBypassNative extends AlFiles {

	protected final AlRandomAccessFile raf = new AlRandomAccessFile();
	private boolean opened = false;

	@Override
	public int initState(String name, AlFiles parent, ArrayList<AlFileZipEntry> fl) {
		super.initState(name, null, fl);
		ident = "bypassnative";
		if (name == null || raf.open(name, 0) != 0) {
			opened = false;
			return -1;
		}
		opened = true;
		size = raf.getSize();
		return 0;
	}

	@Override
	protected int getBuffer(long offset, byte [] dest, int cnt) {
		if (offset < 0 || offset >= size)
			return 0;
		if (offset + cnt > size)
			cnt = (int) (size - offset);
		if (unpackAll()) {
			System.arraycopy(unpack_buffer1, (int) offset, dest, 0, cnt);
			return cnt;
		}
		// after close the file is opened again for a late read
		if (!opened) {
			if (raf.open(fileName, 0) != 0)
				return 0;
			opened = true;
		}
		raf.seek(offset);
		return raf.read(dest, 0, cnt);
	}

	@Override
	public void close() {
		raf.close();
		opened = false;
		super.close();
	}
}
