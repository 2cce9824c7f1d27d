/*
 * Fills book metadata straight from the MOBI header values exposed by AlFilesMOBI, without parsing
 * any text. initState expects aFiles to be an AlFilesMOBI; every cast would throw
 * ClassCastException otherwise. A cover index of -1 means no coverName. If there is no title, the
 * file name without its first character is used. prepareAll only flattens the annotation.
 */
package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesMOBI;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class AlScanMOBI extends AlAXML {

    @Override
    public void initState(AlBookOptions book_options, AlFiles files, AlPreferenceOptions fontOptions) {
        book_options.formatOptionsShift = 16;

        super.initStateForScan(book_options, files);

        if (((AlFilesMOBI)aFiles).getCover() != -1)
            coverName = Integer.toString (((AlFilesMOBI)aFiles).getCover());

        mimeType = "application/x-mobipocket-ebook";
        ident = "MOBI";

        bookTitle = ((AlFilesMOBI)aFiles).getTitle();
        // These calls add to the existing lists and do not replace them.
        bookGenres.addAll(((AlFilesMOBI)aFiles).getGanres());
        bookAuthors.addAll(((AlFilesMOBI)aFiles).getAuthors());
        bookId = ((AlFilesMOBI)aFiles).getBookId();
        bookAnnotation = ((AlFilesMOBI)aFiles).getDescription();
        bookLang = ((AlFilesMOBI)aFiles).getLang();
        bookYear1 = Integer.toString(((AlFilesMOBI)aFiles).getYear());

        if (bookTitle == null && ((AlFilesMOBI)aFiles).fileName != null && ((AlFilesMOBI)aFiles).fileName.length() > 1) {
            // The first character is dropped, so "xabc" gives "abc"; names of length 0 or 1 are
            // not used.
            bookTitle = ((AlFilesMOBI)aFiles).fileName.substring(1);
        }

        setCP(aFiles.getCodePage());
        // A zero-size main partition leaves nothing for text parsing.
        mainPartition.size = 0;
    }

    @Override
    public void prepareAll() {
        if (bookAnnotation != null) {
            bookAnnotation = bookAnnotation.replace("\r", " ");
            bookAnnotation = bookAnnotation.replace("\n", "<p>");
        }

        prepareCustom();
    }

    @Override
    protected void prepareTAG() {
        if (descriptionEnd != -1)
            return;

        if (externPrepareTAG())
            return;

    }

    @Override
    protected void prepareCustom() {
    }
}
