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
public class AlFiles7z extends AlFilesBypassArchive<SevenZFile> {

	private static final byte[] SIGNATURE = {'7', 'z', (byte) 0xbc, (byte) 0xaf, 0x27, 0x1c};

	private final ArrayList<SevenZArchiveEntry> entries = new ArrayList<>();
	private int active = -1;

	/**
	 * A7Z when path is a 7z archive that can be read, A7ZUnk when it is a 7z archive that can't,
	 * TXT for anything else.
	 */
	public static EngBookMyType.TAL_FILE_TYPE is7zFile(String path) {
		if (!hasSignature(path, SIGNATURE))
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
		return setMember(this, num, parent instanceof AlFiles7z);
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

	@Override
	protected byte[] unpack(int num) {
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
		return bo.toByteArray();
	}

	@Override
	protected int getBuffer(long offset, byte [] dest, int cnt) {
		if (parent == null)
			return super.getBuffer(offset, dest, cnt);
		return getMemberBuffer(this, active, offset, dest, cnt);
	}

	@Override
	public boolean fillBufFromExternalFile(int file, int start, byte [] dest, int start_off, int cnt) {
		if (parent != null)
			return parent.fillBufFromExternalFile(file, start, dest, start_off, cnt);
		return super.fillBufFromExternalFile(file, start, dest, start_off, cnt);
	}
}
