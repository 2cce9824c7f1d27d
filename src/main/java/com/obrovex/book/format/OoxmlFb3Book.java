/*
 * Detects whether a package holds a DOCX or an FB3 book, and where its main parts live.
 * initFromFormat first probes the archive for the standard part paths. It then runs parseBuffer,
 * whose closing tags reach isSkipping through closeTag. There, content-type and part-name
 * attributes fill in any path still unset, and the first recognised content type fixes bookType.
 * Text is discarded, and every path still null after parsing falls back to its standard location.
 */
package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level2.AlFormatTag;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class OoxmlFb3Book extends  HtmlParser {
	// bookType: 1 - fb3, 2 - docx
	public PartPaths docParts;

	/**
	 * Both docParts and styles must exist before initFromFormat, which writes docParts and calls
	 * styles.initDefaults.
	 */
	public OoxmlFb3Book() {
		docParts = new PartPaths();	
		styles = new AlCSSHtml();
	}
	
	@Override
	public void initFromFormat(FormatSettings options, AlFiles files, AlPreferenceOptions prefs) {
		file = files;

		stateStack.setRoot(0L, 0L, 0L, 0L);
		layout.totalLength = 0;
		codePage = 65001;

		xmlMode = true;
		mimeType = "application/null";
		formatName = "TESTCONTENTTYPE";
		
		keepWhitespace = true;
		ready = false;
		
		setCodePage(65001);
		
		tagState.reset();
		tagState.state = 18;
		
		styles.initDefaults(this, 65001, AlCSSHtml.CSSHTML_SET.empty, 0L);						
		styles.enabled = true;
		
		stateStack.disabled = true;
		
		// Probed paths take precedence, because the content-type handlers below only fill a path
		// that is still null.
		if (files.getExternalFileNum("/word/_rels/document.xml.rels") != -1) docParts.relsPath = "/word/_rels/document.xml.rels";
		if (files.getExternalFileNum("/word/document.xml") != -1)            docParts.documentPath = "/word/document.xml";
		if (files.getExternalFileNum("/word/styles.xml") != -1)              docParts.stylesPath = "/word/styles.xml";
		if (files.getExternalFileNum("/word/footnotes.xml") != -1)           docParts.footnotesPath = "/word/footnotes.xml";
		if (files.getExternalFileNum("/word/endnotes.xml") != -1)            docParts.endnotesPath = "/word/endnotes.xml";

		if (files.getExternalFileNum("/fb3/body.xml") != -1)                 docParts.bodyPath = "/fb3/body.xml";
		if (files.getExternalFileNum("/fb3/description.xml") != -1)          docParts.descriptionPath = "/fb3/description.xml";
		
		// Fixing bookType here blocks later content types from changing it; for example, a package
		// with /word/document.xml stays type 2 even if an FB3 content type is parsed afterwards.
		if (docParts.documentPath != null) docParts.bookType = 2; // otherwise the book type is determined from the content types

		// Parsing starts at offset 0, and the docParts values gathered through isSkipping are
		// complete only after this call returns.
		parseBuffer(0, -1);
		
		// After these fallbacks every path field is non-null, whether or not the part exists in
		// the archive.
		if (docParts.relsPath == null)  docParts.relsPath = "/word/_rels/document.xml.rels";
		if (docParts.documentPath == null)  docParts.documentPath = "/word/document.xml";
		if (docParts.stylesPath == null)  docParts.stylesPath = "/word/styles.xml";
		if (docParts.footnotesPath == null)  docParts.footnotesPath = "/word/footnotes.xml";
		if (docParts.endnotesPath == null)  docParts.endnotesPath = "/word/endnotes.xml";
		
		if (docParts.bodyPath == null)  docParts.bodyPath = "/fb3/body.xml";
		if (docParts.descriptionPath == null)  docParts.descriptionPath = "/fb3/description.xml";
	}

	@Override	
	protected boolean isSkipping() {
		// Only opening Override tags carrying both attributes are used, and for each path the
		// first value found wins because of the null checks.
		if (currentTag.tag == AlFormatTag.TAG_OVERRIDE) {

			if (!currentTag.closing) {
				// content type attribute
				StringBuilder contentType = currentTag.getAttr(AlFormatTag.TAG_CONTENTTYPE);

				if (contentType != null) {

					// part name attribute
					StringBuilder partName = currentTag.getAttr(AlFormatTag.TAG_PARTNAME);

					if (partName != null) {
						String val = contentType.toString();

						if (val.contentEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml")) { 
							//main body								
							if (docParts.documentPath == null)
								docParts.documentPath = partName.toString();
							if (docParts.bookType == 0) docParts.bookType = 2;
						} else if (val.contentEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml")) {
							//styles								
							if (docParts.stylesPath == null)
								docParts.stylesPath = partName.toString();
							if (docParts.bookType == 0) docParts.bookType = 2;
						} else if (val.contentEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml")) { 
							//foot								
							if (docParts.footnotesPath == null)
								docParts.footnotesPath = partName.toString();
							if (docParts.bookType == 0) docParts.bookType = 2;
						} else if (val.contentEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml")) { 
							//end								
							if (docParts.endnotesPath == null)
								docParts.endnotesPath = partName.toString();
							if (docParts.bookType == 0) docParts.bookType = 2;
						} else if (val.contentEquals("application/fb3-description+xml")) {
							//description								
							if (docParts.descriptionPath == null)
								docParts.descriptionPath = partName.toString();
							if (docParts.bookType == 0) docParts.bookType = 1;
						} else if (val.contentEquals("application/fb3-body+xml")) {
							//body								
							if (docParts.bodyPath == null)
								docParts.bodyPath = partName.toString();
							if (docParts.bookType == 0) docParts.bookType = 1;
						} else if (val.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml")) {
							if (docParts.bookType == 0) docParts.bookType = 2;
						} else if (val.startsWith("application/fb3")) {
							if (docParts.bookType == 0) docParts.bookType = 1;
						}
					}
				}
			}

			// Both branches return true, so every tag is reported as skipped.
			return true;
		} else {
			// Any other opening tag with a content-type attribute can still decide bookType by
			// prefix, but it never sets a path.
			if (!currentTag.closing) {

				StringBuilder contentType = currentTag.getAttr(AlFormatTag.TAG_CONTENTTYPE);
				if (contentType != null) {

					if (contentType.toString().startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml")) {
						if (docParts.bookType == 0) docParts.bookType = 2;
					} else if (contentType.toString().startsWith("application/fb3")) {
						if (docParts.bookType == 0) docParts.bookType = 1;
					}
				}
			}
		}
		return true;
	}

	@Override
	boolean isBlockTag(int command) {
		// Content-type and part-name are added to the inherited block tags, and all other commands
		// defer to HtmlParser.
		if (command == AlFormatTag.TAG_CONTENTTYPE || command == AlFormatTag.TAG_PARTNAME) return true;
		return super.isBlockTag(command);
	}
	@Override
	protected void 	closeTag() {
		// When rangeEnd is set the tag is ignored; otherwise isSkipping runs for its side effects
		// on docParts, and its result changes nothing because the method returns either way.
		if (rangeEnd != -1) return;
		if (isSkipping()) {
			return ;
		}
	}

	/**
	 * The empty body discards all text between tags, so parsing only collects attribute metadata.
	 */
	@Override
	protected void appendChar(char ch, boolean isSpace) {
	}

}
