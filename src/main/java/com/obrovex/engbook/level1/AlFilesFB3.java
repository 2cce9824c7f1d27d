/*
 * Prepares an FB3 reader over a zip archive by adding a fixed set of package parts to the record
 * list, along with the description and body paths taken from the given PartPaths.
 */
package com.obrovex.engbook.level1;

import com.obrovex.book.format.PartPaths;

import java.util.ArrayList;

public class AlFilesFB3 extends AlFilesZIPRecord {

	private PartPaths store = null;

	public AlFilesFB3(PartPaths paths) {
		store = paths;
	}

	@Override
	public int initState(String useless, AlFiles f, ArrayList<AlFileZipEntry> fl) {
		// The caller's path argument is ignored, and the superclass is always started on the
		// content-types part.
		super.initState("/[Content_Types].xml", f, fl);

		fileName = null;
		ident = "fb3";
		recordList.clear();
		size = 0;

		addFilesToRecord("/_rels/.rels", 2);
		addFilesToRecord("/[Content_Types].xml", 2);
		addFilesToRecord("/fb3/_rels/body.xml.rels", 1);
		addFilesToRecord(store.descriptionPath, 2);
		addFilesToRecord(store.bodyPath, 0);

		return 0;
	}
}
