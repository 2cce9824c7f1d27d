package com.obrovex.engbook.level1;

import com.obrovex.book.format.PartPaths;

import java.util.ArrayList;

public class AlFilesDOCX extends AlFilesZIPRecord {

	private PartPaths store = null;

	public AlFilesDOCX(PartPaths paths) {
		store = paths;
	}

	@Override
	public int initState(String useless, AlFiles f, ArrayList<AlFileZipEntry> fl) {
		// The passed name is ignored; the base state always starts from the document part.
		super.initState(store.documentPath, f, fl);

		fileName = null;
		ident = "docx";
		recordList.clear();
		size = 0;

		// The relationships (picture names) come before the text; the notes follow the document.
		addFilesToRecord(store.relsPath, 1);
		addFilesToRecord(store.documentPath, 0);
		addFilesToRecord(store.footnotesPath, 0);
		addFilesToRecord(store.endnotesPath, 0);

		return 0;
	}
}
