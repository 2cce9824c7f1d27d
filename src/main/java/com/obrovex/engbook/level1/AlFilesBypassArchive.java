package com.obrovex.engbook.level1;

import java.io.Closeable;
import java.io.IOException;

/**
 * An archive on disk (7z, RAR) whose members are unpacked whole, a member at a time (the last one
 * is kept); its own bytes are the file's. A member (AlFiles7z, AlFilesRAR) reads through its parent.
 */
public abstract class AlFilesBypassArchive<A extends Closeable> extends AlFilesBypassNative {

	protected A archive = null;

	private int cachedNum = -1;
	private byte[] cachedData = null;

	/** Member num of the list, unpacked; null when it can't be. */
	protected abstract byte[] unpack(int num);

	/** True when path starts with the bytes sig. */
	static boolean hasSignature(String path, byte[] sig) {
		AlRandomAccessFile f = new AlRandomAccessFile();
		byte[] b = new byte[sig.length];
		boolean res = f.open(path, 0) == 0 && f.read(b, 0, b.length) == b.length && java.util.Arrays.equals(b, sig);
		f.close();
		return res;
	}

	/** Member num of the archive, unpacked whole (the last one is kept); null when it can't be. */
	byte[] unpackMember(int num) {
		if (num == cachedNum)
			return cachedData;
		if (archive == null || num < 0 || num >= fileList.size())
			return null;
		byte[] d = unpack(num);
		if (d == null)
			return null;
		cachedNum = num;
		cachedData = d;
		return cachedData;
	}

	@Override
	public boolean fillBufFromExternalFile(int file, int start, byte [] dest, int start_off, int cnt) {
		byte[] d = unpackMember(file);
		if (d == null || start < 0 || start + cnt > d.length)
			return false;
		System.arraycopy(d, start, dest, start_off, cnt);
		return true;
	}

	@Override
	public void close() {
		if (archive != null) {
			try {
				archive.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			archive = null;
		}
		cachedData = null;
		cachedNum = -1;
		super.close();
	}

	/**
	 * Makes member the member num of its parent's list (name, size); -1 when num is none or the
	 * parent is not an archive of the member's kind (ofKind false).
	 */
	static int setMember(AlFiles member, int num, boolean ofKind) {
		if (num < 0 || !ofKind) {
			member.fileName = null;
			member.size = 0;
			return -1;
		}
		member.fileName = member.fileList.get(num).name;
		member.size = member.fileList.get(num).uSize;
		return 0;
	}

	/** getBuffer of member, the member num of its parent archive: unpacked whole on the first read. */
	static int getMemberBuffer(AlFiles member, int num, long offset, byte [] dest, int cnt) {
		if (num < 0 || offset < 0 || offset >= member.size)
			return 0;
		if (member.unpack_buffer1 == null && (member.unpack_buffer1 = ((AlFilesBypassArchive<?>) member.parent).unpackMember(num)) == null)
			return 0;
		cnt = (int) Math.min(cnt, Math.min(member.size, member.unpack_buffer1.length) - offset);
		if (cnt <= 0)
			return 0;
		System.arraycopy(member.unpack_buffer1, (int) offset, dest, 0, cnt);
		return cnt;
	}
}
