package com.obrovex.engbook.level1;

import java.util.ArrayList;

/**
 * One member of a RAR archive; its parent is the AlFilesBypassRAR of the archive, which unpacks
 * it whole on the first read.
 */
public class AlFilesRAR extends AlFiles {

	private int active = -1;

	@Override
	public int initState(String name, AlFiles parent, ArrayList<AlFileZipEntry> fl) {
		super.initState(name, parent, fl != null && !fl.isEmpty() ? fl : parent != null ? parent.getFileList() : fl);
		ident = "rar";
		int num = -1;
		if (name != null && name.length() > 0) {
			num = getExternalFileNum(name.startsWith("/") ? name : "/" + name);
		} else {
			num = getOneFileFromList(fileList);
			autoName = num != -1;
		}
		return setActive(num);
	}

	/** Opens the member e of the list that the scanner walks, without looking its name up. */
	public int initStateForScaner(AlFileZipEntry e, AlFiles in, ArrayList<AlFileZipEntry> entries) {
		super.initState(e.name, in, entries);
		ident = "rar";
		return setActive(entries.indexOf(e));
	}

	private int setActive(int num) {
		active = num;
		return AlFilesBypassArchive.setMember(this, num, parent instanceof AlFilesBypassRAR);
	}

	@Override
	protected int getBuffer(long offset, byte [] dest, int cnt) {
		return AlFilesBypassArchive.getMemberBuffer(this, active, offset, dest, cnt);
	}

	/** Index of the book of a one-book archive (the largest book member), -1 when none. */
	public static int getOneFileFromList(ArrayList<AlFileZipEntry> list) {
		AlFileZipEntry e = AlFilesZIP.getOneFileFromList(list);
		return e == null ? -1 : list.indexOf(e);
	}
}
