package com.obrovex.engbook.level1;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An EPUB as one text: its parent reads META-INF/container.xml, whose first rootfile names the
 * package (OPF) file; that file starts the text, and the reader adds the spine after it.
 */
public class AlFilesEPUB extends AlFilesZIPRecord {

	private static final Pattern ROOTFILE = Pattern.compile("<(?:\\w+:)?rootfile\\b[^>]*?\\bfull-path\\s*=\\s*[\"']([^\"']+)[\"']");

	/** kind of the package file in the text */
	public static final int RECORD_OPF = 2;

	@Override
	public int initState(String name, AlFiles parent, ArrayList<AlFileZipEntry> fl) {
		super.initState(name, parent, fl);
		ident = "epub";
		fileName = null;
		size = 0;
		if (parent == null || parent.getSize() < 1 || parent.getSize() > 1024 * 1024)
			return -1;

		// container.xml only leads to the book: its own name is not part of the book's name
		parent.usefileName = false;

		byte[] b = new byte[(int) parent.getSize()];
		int len = parent.getByteBuffer(0, b, b.length);
		Matcher m = ROOTFILE.matcher(new String(b, 0, len, StandardCharsets.UTF_8));
		if (!m.find())
			return -1;

		String opf = getAbsoluteName("/", m.group(1));
		return addFilesToRecord(opf, RECORD_OPF) ? 0 : -1;
	}
}
