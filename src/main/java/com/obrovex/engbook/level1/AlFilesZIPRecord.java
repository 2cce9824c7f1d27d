package com.obrovex.engbook.level1;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One text made of several members of a container, each one wrapped as
 * {@code <extfile numfiles="N" idref="T">...</extfile>}, N being the member's index in the list and
 * T the kind its reader gave it. Members can be added while the text is being read; the size
 * grows with them.
 */
public class AlFilesZIPRecord extends AlFiles {

	protected static class Record {
		int num;
		long start;
		byte[] head;
		int dataSize;
		byte[] tail;

		long end() {
			return start + head.length + dataSize + tail.length;
		}
	}

	private static final byte[] TAIL = "</extfile>".getBytes(StandardCharsets.US_ASCII);

	protected final ArrayList<Record> recordList = new ArrayList<>();

	@Override
	public int initState(String name, AlFiles parent, ArrayList<AlFileZipEntry> fl) {
		super.initState(name, parent, fl);
		ident = "zipr";
		recordList.clear();
		return 0;
	}

	public boolean addFilesToRecord(String name, int type) {
		return addFilesToRecord(getExternalFileNum(name), type);
	}

	/** Adds member num at the end of the text; its position becomes where its wrapper starts. */
	public boolean addFilesToRecord(int num, int type) {
		if (num < 0 || num >= fileList.size())
			return false;
		Record r = new Record();
		r.num = num;
		r.start = size;
		r.head = ("<extfile numfiles=\"" + num + "\" idref=\"" + type + "\">").getBytes(StandardCharsets.US_ASCII);
		r.dataSize = getExternalFileSize(num);
		r.tail = TAIL;
		fileList.get(num).position = (int) size;
		recordList.add(r);
		size = r.end();
		return true;
	}

	private int findRecord(long offset) {
		int lo = 0, hi = recordList.size() - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			Record r = recordList.get(mid);
			if (offset < r.start)
				hi = mid - 1;
			else if (offset >= r.end())
				lo = mid + 1;
			else
				return mid;
		}
		return -1;
	}

	@Override
	protected int getBuffer(long offset, byte [] dest, int cnt) {
		int res = 0;
		int i = findRecord(offset);
		while (i >= 0 && i < recordList.size() && res < cnt) {
			Record r = recordList.get(i);
			long p = offset + res - r.start;
			int n;
			if (p < r.head.length) {
				n = (int) Math.min(cnt - res, r.head.length - p);
				System.arraycopy(r.head, (int) p, dest, res, n);
			} else if (p < r.head.length + r.dataSize) {
				int dp = (int) (p - r.head.length);
				n = Math.min(cnt - res, r.dataSize - dp);
				// a member that can't be read stays as zeros, so the rest keeps its place
				if (!fillBufFromExternalFile(r.num, dp, dest, res, n))
					java.util.Arrays.fill(dest, res, res + n, (byte) 0);
			} else {
				int tp = (int) (p - r.head.length - r.dataSize);
				n = Math.min(cnt - res, r.tail.length - tp);
				System.arraycopy(r.tail, tp, dest, res, n);
			}
			res += n;
			if (offset + res >= r.end())
				i++;
		}
		return res;
	}
}
