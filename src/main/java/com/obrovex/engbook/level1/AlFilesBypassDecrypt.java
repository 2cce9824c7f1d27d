package com.obrovex.engbook.level1;

import java.util.ArrayList;

/**
 * A file on disk that is stored encrypted: its bytes go through the book's decryptor (the
 * decryptObj of the book's settings) as they are read.
 */
public class AlFilesBypassDecrypt extends AlFilesBypassNative {

	/** What decryptObj has to be. */
	public interface Decryptor {
		/** Decrypts in place len bytes of buf that were read from pos of the file. */
		void decrypt(long pos, byte [] buf, int len);

		/** The extension (".fb2" ...) of the decrypted data, null when the name tells it. */
		String getFileExt();
	}

	private final Decryptor decryptor;

	public AlFilesBypassDecrypt(Object decryptObj) {
		decryptor = (Decryptor) decryptObj;
	}

	@Override
	public int initState(String name, AlFiles parent, ArrayList<AlFileZipEntry> fl) {
		int res = super.initState(name, parent, fl);
		ident = "decrypt";
		return res;
	}

	@Override
	protected int getBuffer(long offset, byte [] dest, int cnt) {
		if (unpack_buffer1 != null)
			return super.getBuffer(offset, dest, cnt);
		int res = super.getBuffer(offset, dest, cnt);
		// a whole-file read (unpackAll) comes back here piece by piece, so it is decrypted too
		if (res > 0 && unpack_buffer1 == null)
			decryptor.decrypt(offset, dest, res);
		return res;
	}

	public String getDecriptFileExt() {
		return decryptor.getFileExt();
	}
}
