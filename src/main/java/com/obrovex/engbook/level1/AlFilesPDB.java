package com.obrovex.engbook.level1;

import com.obrovex.engbook.forpublic.EngBookMyType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A Palm database: a 78-byte header (name, type, creator, record count, big-endian), then the
 * record table; each record runs up to the next one's offset.
 */
public abstract class AlFilesPDB extends AlFiles {

	protected static final int PDB_HEADER_SIZE = 78;

	protected String pdbName = null;
	protected String pdbType = null;
	protected int[] recordOffset = null;

	/** Reads the header and record table of parent; false when they don't make sense. */
	protected boolean readPDBHeader(AlFiles file) {
		long fsize = file.getSize();
		if (fsize < PDB_HEADER_SIZE + 8 || fsize > Integer.MAX_VALUE)
			return false;
		byte[] h = new byte[PDB_HEADER_SIZE];
		if (file.getByteBuffer(0, h, PDB_HEADER_SIZE) != PDB_HEADER_SIZE)
			return false;
		int count = uwordBE(h, 76);
		if (count == 0 || PDB_HEADER_SIZE + count * 8L > fsize)
			return false;
		byte[] t = new byte[count * 8];
		if (file.getByteBuffer(PDB_HEADER_SIZE, t, t.length) != t.length)
			return false;

		int[] offs = new int[count + 1];
		for (int i = 0; i < count; i++) {
			offs[i] = dwordBE(t, i * 8);
			if (offs[i] < PDB_HEADER_SIZE + t.length || offs[i] > fsize || (i > 0 && offs[i] < offs[i - 1]))
				return false;
		}
		offs[count] = (int) fsize;

		int n = 0;
		while (n < 32 && h[n] != 0)
			n++;
		pdbName = new String(h, 0, n, StandardCharsets.ISO_8859_1);
		pdbType = new String(h, 60, 8, StandardCharsets.ISO_8859_1);
		recordOffset = offs;
		return true;
	}

	protected int getRecordCount() {
		return recordOffset == null ? 0 : recordOffset.length - 1;
	}

	protected int getRecordSize(int num) {
		return recordOffset[num + 1] - recordOffset[num];
	}

	/** Record num of the parent, whole; null when it is not there. */
	protected byte[] readRecord(int num) {
		if (num < 0 || num >= getRecordCount())
			return null;
		byte[] b = new byte[getRecordSize(num)];
		if (parent.getByteBuffer(recordOffset[num], b, b.length) != b.length)
			return null;
		return b;
	}

	/**
	 * MOBI for a MobiPocket book or a PalmDOC text that can be read (no DRM, a known
	 * compression), PDB for another Palm database, PDBUnk for a damaged or locked one, or one whose
	 * name says PDB (ext) but whose data is not; TXT for anything else.
	 */
	public static EngBookMyType.TAL_FILE_TYPE isPDBFile(String name, AlFiles file, ArrayList<AlFileZipEntry> list, String ext) {
		boolean pdbExt = ext != null && (ext.equalsIgnoreCase(".pdb") || ext.equalsIgnoreCase(".prc") || ext.equalsIgnoreCase(".mobi") ||
				ext.equalsIgnoreCase(".azw") || ext.equalsIgnoreCase(".azw3") || ext.equalsIgnoreCase(".prb"));
		EngBookMyType.TAL_FILE_TYPE unknown = pdbExt ? EngBookMyType.TAL_FILE_TYPE.PDBUnk : EngBookMyType.TAL_FILE_TYPE.TXT;
		if (file == null)
			return unknown;

		AlFilesPDB test = new AlFilesPDB() {
			@Override
			protected int getBuffer(long offset, byte [] dest, int size) {
				return 0;
			}
		};
		if (!test.readPDBHeader(file))
			return unknown;
		if (!test.pdbType.contentEquals("BOOKMOBI") && !test.pdbType.contentEquals("TEXtREAd"))
			return EngBookMyType.TAL_FILE_TYPE.PDB;

		byte[] r0 = new byte[16];
		if (file.getByteBuffer(test.recordOffset[0], r0, 16) != 16 || test.getRecordSize(0) < 16)
			return EngBookMyType.TAL_FILE_TYPE.PDBUnk;
		int compression = uwordBE(r0, 0);
		// PalmDOC keeps a reading position where MOBI keeps its encryption
		int encryption = test.pdbType.contentEquals("BOOKMOBI") ? uwordBE(r0, 12) : 0;
		if (encryption != 0 || (compression != 1 && compression != 2 && compression != AlFilesMOBI.COMPRESSION_HUFF))
			return EngBookMyType.TAL_FILE_TYPE.PDBUnk;
		return EngBookMyType.TAL_FILE_TYPE.MOBI;
	}
}
