/*
 * Scans an FB2 file for its description metadata and cover image, with paragraph, section and
 * table hooks reduced to no-ops. initState picks the code page, either detected or taken from the
 * options, and parses the whole file. When the description element closes, descriptionEnd is
 * recorded. Later tags are then either ignored (J set) or forced to state 18 unless they are
 * binary, so only image data is still looked at. addtestImage measures each image and stores the
 * one matching coverName. resetForNewScan clears the metadata so the same instance can scan
 * another book.
 */
package com.obrovex.engbook.level2;

import com.obrovex.engbook.allstyles.AlCSSForScan;
import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlOneImage;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlOneSeries;
import com.obrovex.engbook.util.AlPreferenceOptions;

import java.util.ArrayList;

public class AlScanFB2 extends AlFormatFB2 {

    public AlScanFB2() {
        super();
        d.section_count = 0;
        firstAuthor = null;
        middleAuthor = null;
        lastAuthor = null;
        nickAuthor = null;

        E = new AlCSSForScan();
    }

    /**
     * Section and position hooks do nothing while scanning.
     */
    @Override
    void d0(long pos) {
    }

    @Override
    void q(long pos) {
    }

    @Override
    void newParagraph() {
    }

    @Override
    void newEmptyTextParagraph() {
    }

    @Override
    protected void prepareCustom() {
    }

    @Override
    protected void  addtestImage() {
        // Only acts when an image start was recorded (> 0); the stop is the current tag's
        // start_pos.
        if (d.image_start > 0) {
            d.image_stop = B.start_pos;
            if (coverName != null && coverName.contentEquals(d.image_name)) {
                im.add(AlOneImage.add(d.image_name, d.image_start, d.image_stop, 1));
                if (!I)
                    G = d.start_position;
            }
            // Every image is counted, cover or not; for example, a start of 1000 and a stop of
            // 5000 add 4000 to imageSizes.
            imageSizes += d.image_stop - d.image_start;
        }
        // Resetting to -1 keeps a later closing tag with no new start from counting the same bytes
        // again.
        d.image_start = -1;
    }

    @Override
    protected void doTextChar(char s, boolean expand) {
        if (d.state_special_flag  && expand) {
            g.add(s);
        }
    }

    @Override
    protected boolean externPrepareTAG() {
        switch (B.tag) {
            // text and formatting tags need no handling while scanning
            case AlFormatTag.TAG_SUBTITLE:
            case AlFormatTag.TAG_EMPTY_LINE:
            case AlFormatTag.TAG_STRIKETHROUGH:
            case AlFormatTag.TAG_STANZA:
            case AlFormatTag.TAG_STRIKE:
            case AlFormatTag.TAG_STRONG:
            case AlFormatTag.TAG_EPIGRAPH:
            case AlFormatTag.TAG_B:
            case AlFormatTag.TAG_I:
            case AlFormatTag.TAG_P:
            case AlFormatTag.TAG_S:
            case AlFormatTag.TAG_V:
            case AlFormatTag.TAG_BR:
            case AlFormatTag.TAG_EM:
            case AlFormatTag.TAG_HR:
            case AlFormatTag.TAG_OL:
            case AlFormatTag.TAG_TD:
            case AlFormatTag.TAG_TH:
            case AlFormatTag.TAG_TR:
            case AlFormatTag.TAG_UL:
            case AlFormatTag.TAG_DEL:
            case AlFormatTag.TAG_DFM:
            case AlFormatTag.TAG_POEM:
            case AlFormatTag.TAG_TABLE:
            case AlFormatTag.TAG_EMPHASIS:
            case AlFormatTag.TAG_TEXT_AUTHOR:
                break;

            case AlFormatTag.TAG_DESCRIPTION:
                // An opening description tag has no break, so it falls into default and reaches
                // the superclass.
                if (B.closed) {

                    descriptionEnd = d.start_position;

                    if (!I && (J || coverName == null || coverName.length() == 0)) {
                        G = d.start_position;
                    }
                    break;
                }

            default:
                return super.externPrepareTAG();
        }
        return true;
    }

    @Override
    protected void prepareTAG() {

        // After the description end, nothing more is done when J is set. Otherwise every tag
        // except TAG_BINARY forces state 18 and stops here.
        if (descriptionEnd != -1) {
            if (J)
                return;

            if (B.tag != AlFormatTag.TAG_BINARY) {
                d.state_parser = 18;
                return;
            }
        }

        if (externPrepareTAG()) {
            return;
        }

        // c is true only when no code page was given in the options (see initState).
        if (c) {
            // the encoding is declared in <?xml ...?> in XML mode and in <meta> otherwise
            if (D && B.tag == AlFormatTag.TAG_XML || !D && B.tag == AlFormatTag.TAG_META) {
                int codePage = readRealCodepage();
                // A result of -1 means none was found, and the current code page is kept.
                if (codePage != -1) {
                    setCP(codePage);
                }
            }
        }

    }

    @Override
    protected boolean prepareTable(boolean epubMode) {
        return true;
    }

    @Override
    public void initState(AlBookOptions book_options, AlFiles files, AlPreferenceOptions fontOptions) {
        book_options.formatOptionsShift = 8;

        initStateForScan(book_options, files);
        supportSource = false;
        supportEdit = false;

        D = true;
        mimeType = "application/fb2";
        ident = "FB2";

        J = (book_options.formatOptions & 0x800000000000000L) == 0;
        I = (book_options.formatOptions & 0x1000000000000000L) != 0;
        scanAllFB2Series = (book_options.formatOptions & 0x400000000000000L) != 0;

        c = book_options.codePage == -1;
        if (c) {
            // With no explicit code page, y(...) supplies the detected one; if setCP still leaves
            // use_cpR0 at -1, the default code page from the options is used.
            setCP(y(true, true, true, false));
        } else {
            setCP(book_options.codePage);
        }
        if (use_cpR0 == -1) {
            setCP(book_options.codePageDefault);
        }

        d.state_parser = 18; {
            d.incSkipped();
        }
        E.init(this, 65001, AlCSSHtml.CSSHTML_SET.fb2, 0);
        E.disableExternal = true;


        // The state is put back to 0 before parsing from 0 to the file size cast to int.
        d.state_parser = 0;
        parser(0, (int) aFiles.getSize());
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
    public void resetForNewScan() {
        d.section_count = 0;
        firstAuthor = null;
        middleAuthor = null;
        lastAuthor = null;
        nickAuthor = null;

        imageSizes = 0;
        bookTitle = null;
        // Existing collections are cleared, not replaced; null ones stay null.
        if (bookAuthors != null)
            bookAuthors.clear();
        if (bookGenres != null)
            bookGenres.clear();
        if (bookSeries != null)
            bookSeries.clear();
        isTextFormat = true;
        bookLang = null;
        bookYear1 = null;

        bookAnnotation = null;
        bookCRC0 = null;
        bookId = null;

        // Resetting descriptionEnd to -1 lets prepareTAG process tags again on the next scan.
        descriptionEnd = -1;
        descriptionStart = -1;

        // d is cleared last, after its section_count was zeroed above.
        d.clear();
    }
}
