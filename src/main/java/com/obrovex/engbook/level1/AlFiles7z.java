package com.obrovex.engbook.level1;

import com.obrovex.engbook.forpublic.EngBookMyType;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A 7z archive. Opened with no parent it is the archive on disk ("bypass7z": the file's own
 * bytes, the member list); opened inside that one it is one member, unpacked whole (commons-compress)
 * on the first read. Each member of the list keeps its number in the archive in obj1.
 */
public class AlFiles7z extends AlFilesBypassNative {

	private static final byte[] SIGNATURE = {'7', 'z', (byte) 0xbc, (byte) 0xaf, 0x27, 0x1c};

	private SevenZFile archive = null;
	private final ArrayList<SevenZArchiveEntry> entries = new ArrayList<>();
	private int active = -1;

	private int cachedNum = -1;
	private byte[] cachedData = null;

	/**
	 * A7Z when path is a 7z archive that can be read, A7ZUnk when it is a 7z archive that can't,
	 * TXT for anything else.
	 */
	public static EngBookMyType.TAL_FILE_TYPE is7zFile(String path) {
		AlRandomAccessFile f = new AlRandomAccessFile();
		byte[] sig = new byte[SIGNATURE.length];
		boolean is7z = f.open(path, 0) == 0 && f.read(sig, 0, sig.length) == sig.length && java.util.Arrays.equals(sig, SIGNATURE);
		f.close();
		if (!is7z)
			return EngBookMyType.TAL_FILE_TYPE.TXT;
		try (SevenZFile z = SevenZFile.builder().setFile(new File(path)).get()) {
			return z.getEntries().iterator().hasNext() ? EngBookMyType.TAL_FILE_TYPE.A7Z : EngBookMyType.TAL_FILE_TYPE.A7ZUnk;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return EngBookMyType.TAL_FILE_TYPE.A7ZUnk;
		}
	}

	@Override
	public int initState(String name, AlFiles parent, ArrayList<AlFileZipEntry> fl) {
		if (parent == null)
			return initArchive(name, fl);

		initMember(name, parent);
		ident = "7z";
		int num;
		if (name != null && name.length() > 0) {
			num = getExternalFileNum(name.startsWith("/") ? name : "/" + name);
		} else {
			num = AlFilesRAR.getOneFileFromList(fileList);
			autoName = num != -1;
		}
		active = num;
		if (num < 0 || !(parent instanceof AlFiles7z)) {
			fileName = null;
			size = 0;
			return -1;
		}
		fileName = fileList.get(num).name;
		size = fileList.get(num).uSize;
		return 0;
	}

	private void initMember(String name, AlFiles parent) {
		// a member reads nothing from disk itself: only the base state is set
		fileName = name;
		this.parent = parent;
		fileList = parent.getFileList();
		size = 0;
		unpack_buffer1 = null;
		read_pos = 0;
		dropCache();
	}

	private int initArchive(String name, ArrayList<AlFileZipEntry> fl) {
		int res = super.initState(name, null, fl);
		ident = "bypass7z";
		if (res != 0)
			return res;
		try {
			archive = SevenZFile.builder().setFile(new File(name)).get();
			entries.clear();
			for (SevenZArchiveEntry e : archive.getEntries())
				entries.add(e);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return -1;
		}
		fileList.clear();
		for (int i = 0; i < entries.size(); i++) {
			SevenZArchiveEntry e = entries.get(i);
			if (e.isDirectory() || e.getSize() > Integer.MAX_VALUE)
				continue;
			AlFileZipEntry z = new AlFileZipEntry();
			String s = e.getName().replace('\\', '/');
			z.name = s.startsWith("/") ? s : "/" + s;
			z.chmRealName = e.getName();
			z.uSize = z.cSize = (int) e.getSize();
			z.time = e.getHasLastModifiedDate() ? e.getLastModifiedDate().getTime() : 0;
			z.obj1 = i;
			fileList.add(z);
		}
		return 0;
	}

	/** Member num of the archive, unpacked whole (the last one is kept); null when it can't be. */
	private byte[] unpackMember(int num) {
		if (num == cachedNum)
			return cachedData;
		if (archive == null || num < 0 || num >= fileList.size())
			return null;
		ByteArrayOutputStream bo = new ByteArrayOutputStream(fileList.get(num).uSize);
		try (InputStream is = archive.getInputStream(entries.get((Integer) fileList.get(num).obj1))) {
			byte[] b = new byte[16384];
			int n;
			while ((n = is.read(b)) > 0)
				bo.write(b, 0, n);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return null;
		}
		cachedNum = num;
		cachedData = bo.toByteArray();
		return cachedData;
	}

	@Override
	protected int getBuffer(long offset, byte [] dest, int cnt) {
		if (parent == null)
			return super.getBuffer(offset, dest, cnt);
		if (active < 0 || offset < 0 || offset >= size)
			return 0;
		if (unpack_buffer1 == null && (unpack_buffer1 = ((AlFiles7z) parent).unpackMember(active)) == null)
			return 0;
		cnt = (int) Math.min(cnt, Math.min(size, unpack_buffer1.length) - offset);
		if (cnt <= 0)
			return 0;
		System.arraycopy(unpack_buffer1, (int) offset, dest, 0, cnt);
		return cnt;
	}

	@Override
	public boolean fillBufFromExternalFile(int file, int start, byte [] dest, int start_off, int cnt) {
		if (parent != null)
			return parent.fillBufFromExternalFile(file, start, dest, start_off, cnt);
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
}
