package com.obrovex.engbook.level1;

import com.obrovex.engbook.forpublic.EngBookMyType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A comic archive (ZIP, RAR or 7z) as one text: an XML page list, in name order, of the
 * archive's pictures, {@code <img src="NAME"/>} each; the pictures themselves are read from the
 * archive by name.
 */
public class AlFilesCBZ extends AlFiles {

	private byte[] text = new byte[0];

	@Override
	public int initState(String name, AlFiles parent, ArrayList<AlFileZipEntry> fl) {
		super.initState(name, parent, parent != null ? parent.getFileList() : fl);
		ident = "cbz";
		fileName = null;
		// the archive is the book: a member it may have chosen is not part of the name
		if (parent != null)
			parent.usefileName = false;

		ArrayList<String> names = new ArrayList<>();
		for (AlFileZipEntry e : fileList) {
			if (isImageName(e.name))
				names.add(e.name);
		}
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);

		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<body>\n");
		for (String s : names) {
			sb.append("<img src=\"").append(s.replace("&", "&amp;").replace("\"", "&quot;")
					.replace("<", "&lt;")).append("\"/>\n");
		}
		sb.append("</body>\n");
		text = sb.toString().getBytes(StandardCharsets.UTF_8);
		size = text.length;
		return names.size() > 0 ? 0 : -1;
	}

	private static boolean isImageName(String name) {
		return isValidExtFromName(name, true) == 0;
	}

	@Override
	protected int getBuffer(long offset, byte [] dest, int cnt) {
		if (offset < 0 || offset >= size)
			return 0;
		cnt = (int) Math.min(cnt, size - offset);
		System.arraycopy(text, (int) offset, dest, 0, cnt);
		return cnt;
	}

	/**
	 * CBZ when the archive's extension ext is type (".cbz", ".cbr" or ".cb7": the kind named,
	 * whatever archive it really is) and archive holds a picture; else TXT.
	 */
	public static EngBookMyType.TAL_FILE_TYPE isCBZFile(AlFiles archive, String ext, String type) {
		if (archive == null || ext == null || !ext.equalsIgnoreCase(type) || archive.getFileList() == null)
			return EngBookMyType.TAL_FILE_TYPE.TXT;
		for (AlFileZipEntry e : archive.getFileList()) {
			if (isImageName(e.name))
				return EngBookMyType.TAL_FILE_TYPE.CBZ;
		}
		return EngBookMyType.TAL_FILE_TYPE.TXT;
	}
}
