/*
 * Prepares an ODT reader that records the styles part and then the content part, with the content
 * part also passed to the superclass.
 */
package com.obrovex.engbook.level1;

import java.util.ArrayList;

public class AlFilesODT extends AlFilesZIPRecord {

	private static final String FILE_STYLES = "/styles.xml";

	@Override
	public int initState(String useless, AlFiles f, ArrayList<AlFileZipEntry> fl) {
		super.initState("/content.xml", f, fl);

		fileName = null;
		ident = "odt";
		recordList.clear();
		size = 0;

		addFilesToRecord(FILE_STYLES, 8);
		addFilesToRecord("/content.xml", 0);

		return 0;
	}
}
