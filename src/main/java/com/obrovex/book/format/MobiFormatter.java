/*
 * Reads a MOBI container into HtmlParser's fields: initFromFormat copies cover, title, genres,
 * authors, book id, description, language, year and code page from the file. postProcess turns the
 * description's line breaks into paragraph tags, and closeTag acts on closing tags through
 * isSkipping only while rangeEnd is -1.
 */
package com.obrovex.book.format;

import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesMOBI;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class MobiFormatter extends HtmlParser {
	@Override
	public void initFromFormat(FormatSettings fs, AlFiles f, AlPreferenceOptions options) {

	    fs.formatOptionsShift = 16;
		super.attachSource(fs, f);
		mimeType = "application/x-mobipocket-ebook";
		formatName = "MOBI";

		// A cover index of -1 leaves cover unchanged.
		if (((AlFilesMOBI) file).getCover() != -1)
			cover = Integer.toString(((AlFilesMOBI) file).getCover());
		title = ((AlFilesMOBI) file).getTitle();
		genres.addAll(((AlFilesMOBI) file).getGanres());
		authors.addAll(((AlFilesMOBI) file).getAuthors());
		crcSuffix = ((AlFilesMOBI) file).getBookId();
		bodyHtml = ((AlFilesMOBI) file).getDescription();
		language = ((AlFilesMOBI) file).getLang();
		year = Integer.toString(((AlFilesMOBI) file).getYear());
		
		if (title == null && (((AlFilesMOBI) file).fileName != null && ((AlFilesMOBI) file).fileName.length() > 1)) {
			// Without a title the file name minus its first character is used, so "xbook" gives
			// "book"; names of one character are skipped.
			title = ((AlFilesMOBI) file).fileName.substring(1);
		}

		setCodePage(file.getCodePage());

		layout.totalLength = 0;
	}

	@Override
	protected void resolveFootnotes() {

	}

	@Override
	public void postProcess() {
		if (bodyHtml != null) {
			bodyHtml = bodyHtml.replace("\r", " ");
			bodyHtml = bodyHtml.replace("\n", "<p>");
		}

		resolveFootnotes();
	}

	@Override
	protected void closeTag() {
		if (rangeEnd != -1) return;
		isSkipping();
	}
}
