/*
 * Works out whether a package holds a DOCX or an FB3 book, and which internal paths its main parts
 * use, by parsing a content-type listing as XML. initState first records the well-known part paths
 * that exist in the archive. It then runs the parser, whose tag callback records further paths
 * from Override entries and sets store.types to 2 for DOCX or 1 for FB3. Any path still unset
 * afterwards gets its well-known default.
 */
package com.obrovex.engbook.level2;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class AlFormatCONTENTTYPE extends AlAXML {
	/**
	 * Prefixes are matched with startsWith to classify any content type, while full strings are
	 * matched with contentEquals to pick out specific parts.
	 */
	public static final String DOCX_PARTNAME_STARTVERIFY = "application/vnd.openxmlformats-officedocument.wordprocessingml";
	public static final String DOCX_PARTNAME_DOCUMENT = "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml";
	public static final String DOCX_PARTNAME_STYLES = "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml";
	public static final String DOCX_PARTNAME_FOOTNOTES = "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml";
	public static final String DOCX_PARTNAME_ENDNOTES = "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml";
	public static final String DOCX_PARTNAME_RELS = "application/vnd.openxmlformats-package.relationships+xml";

	public static final String FB3_PARTNAME_STARTVERIFY = "application/fb3";
	public static final String FB3_PARTNAME_DESCRIPTION = "application/fb3-description+xml";
	public static final String FB3_PARTNAME_DOCUMENT = "application/fb3-body+xml";


	/**
	 * Shared result of parsing: part paths plus types, where 0 means not yet known. Every write is
	 * guarded by a null or zero check, so the earliest source wins.
	 */
	public AlContentTypeData store = new AlContentTypeData();


	public AlFormatCONTENTTYPE() {
		super();
        // E must exist before initState calls E.init on it.
        E = new AlCSSHtml();
	}

	@Override
	protected boolean externPrepareTAG() {
		// Tags other than Override only help classify the package; no part name is recorded from
		// them.
		if (B.tag != AlFormatTag.TAG_OVERRIDE) {
			if (!B.closed) {
				StringBuilder contentType = B.getATTRValue(AlFormatTag.TAG_CONTENTTYPE);
				
				if (contentType != null) {			
					String type = contentType.toString();
					
					if (type.startsWith(DOCX_PARTNAME_STARTVERIFY)) {
						if (store.types == 0)
							store.types = 2;
					} else if (type.startsWith(FB3_PARTNAME_STARTVERIFY)) {
						if (store.types == 0)
							store.types = 1;
					}
				}
			}
			return true;
		}
		
		if (!B.closed) {
				StringBuilder contentType = B.getATTRValue(AlFormatTag.TAG_CONTENTTYPE);
				
				// Override entries missing either attribute are ignored.
				if (contentType == null) return true;
				
				StringBuilder partName = B.getATTRValue(AlFormatTag.TAG_PARTNAME);
				if (partName == null) return true;
				
				String type = contentType.toString();
				// Example: an Override with the DOCX styles content type and part name
				// "/word/s2.xml" sets real_DOCX_FileStyles only if initState found no
				// /word/styles.xml, and marks the package DOCX only if types is still 0.
				if (type.contentEquals(DOCX_PARTNAME_DOCUMENT)) {
					if (store.real_DOCX_FileDocuments == null)
						store.real_DOCX_FileDocuments = partName.toString();
					if (store.types == 0)
						store.types = 2;
				} else if (type.contentEquals(DOCX_PARTNAME_STYLES)) {
					if (store.real_DOCX_FileStyles == null)
						store.real_DOCX_FileStyles = partName.toString();
					if (store.types == 0)
						store.types = 2;
				} else if (type.contentEquals(DOCX_PARTNAME_FOOTNOTES)) {
					if (store.real_DOCX_FileFootnotes == null)
						store.real_DOCX_FileFootnotes = partName.toString();
					if (store.types == 0)
						store.types = 2;
				} else if (type.contentEquals(DOCX_PARTNAME_ENDNOTES)) {
					if (store.real_DOCX_FileEndnotes == null)
						store.real_DOCX_FileEndnotes = partName.toString();
					if (store.types == 0)
						store.types = 2;
				} else if (type.contentEquals(FB3_PARTNAME_DESCRIPTION)) {
					if (store.real_FB3_FileDescription == null)
						store.real_FB3_FileDescription = partName.toString();
					if (store.types == 0)
						store.types = 1;
				} else if (type.contentEquals(FB3_PARTNAME_DOCUMENT)) {
					if (store.real_FB3_FileDocuments == null)
						store.real_FB3_FileDocuments = partName.toString();
					if (store.types == 0)
						store.types = 1;
				} else if (type.startsWith(DOCX_PARTNAME_STARTVERIFY)) {
						if (store.types == 0)
							store.types = 2;
				} else if (type.startsWith(FB3_PARTNAME_STARTVERIFY)) {
						if (store.types == 0)
							store.types = 1;
				}
			}

		return true;
	}

	@Override
	public void initState(AlBookOptions bookOptions, AlFiles files, AlPreferenceOptions pref) {
		// files must be set first, because the existence checks below read from it.
		aFiles = files;
		
		styleStack.init(0, 0, 0, 0);
		mainPartition.size = 0;
		// 65001: UTF-8 code page
		n = 65001;
		D = true;
		mimeType = "application/null";
		ident = "TESTCONTENTTYPE";
		supportSource = true;
		c = false;
		setCP(65001);

		// 18: skip state of the parser
		d.state_parser = 18;
		d.incSkipped();

		// CSS handling starts from an empty set, and external stylesheets are turned off.
		E.init(this, 65001, AlCSSHtml.CSSHTML_SET.empty, 0);
		E.disableExternal = true;
		
		styleStack.linearMode = false;

		// Paths found in the archive are stored before parsing, so they take precedence over
		// Override entries, which only fill null fields.
		if (aFiles.getExternalFileNum("/word/_rels/document.xml.rels") != -1)
			store.real_DOCX_FileRels = "/word/_rels/document.xml.rels";
		if (aFiles.getExternalFileNum("/word/document.xml") != -1)
			store.real_DOCX_FileDocuments = "/word/document.xml";
		if (aFiles.getExternalFileNum("/word/styles.xml") != -1)
			store.real_DOCX_FileStyles = "/word/styles.xml";
		if (aFiles.getExternalFileNum("/word/footnotes.xml") != -1)
			store.real_DOCX_FileFootnotes = "/word/footnotes.xml";
		if (aFiles.getExternalFileNum("/word/endnotes.xml") != -1)
			store.real_DOCX_FileEndnotes = "/word/endnotes.xml";

		if (aFiles.getExternalFileNum("/fb3/body.xml") != -1)
			store.real_FB3_FileDocuments = "/fb3/body.xml";
		if (aFiles.getExternalFileNum("/fb3/description.xml") != -1)
			store.real_FB3_FileDescription = "/fb3/description.xml";

		// A present /word/document.xml fixes the type as DOCX before parsing, so FB3 content types
		// met later cannot change it.
		if (store.real_DOCX_FileDocuments != null)
			store.types = 2;

		// Runs the tag callbacks over the input, filling store through externPrepareTAG.
		parser(0, -1);

		// These defaults leave every path field non-null after initState, even for an empty
		// listing; types may still be 0.
		if (store.real_DOCX_FileRels == null) store.real_DOCX_FileRels = "/word/_rels/document.xml.rels";
		if (store.real_DOCX_FileDocuments == null) store.real_DOCX_FileDocuments = "/word/document.xml";
		if (store.real_DOCX_FileStyles == null) store.real_DOCX_FileStyles = "/word/styles.xml";
		if (store.real_DOCX_FileFootnotes == null) store.real_DOCX_FileFootnotes = "/word/footnotes.xml";
		if (store.real_DOCX_FileEndnotes == null) store.real_DOCX_FileEndnotes = "/word/endnotes.xml";

		if (store.real_FB3_FileDocuments == null) store.real_FB3_FileDocuments = "/fb3/body.xml";
		if (store.real_FB3_FileDescription == null) store.real_FB3_FileDescription = "/fb3/description.xml";
	}

	@Override
	boolean isNeedAttribute(int a) {
		return a == AlFormatTag.TAG_CONTENTTYPE ||
				a == AlFormatTag.TAG_PARTNAME ||
				super.isNeedAttribute(a);
	}

	@Override
	protected void doTextChar(char ch, boolean allspaces) {
	}

	@Override
	protected void prepareTAG() {
		// Tags are handled only while descriptionEnd is -1.
		if (descriptionEnd != -1) return;
		externPrepareTAG();
	}
}
