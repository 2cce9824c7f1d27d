/*
 * Scans an FB3 book for its description only, with paragraph, custom and table hooks stubbed out.
 * The code page is fixed at UTF-8 (65001) with detection off. The opening description tag records
 * descriptionStart. The closing tag sets both G and descriptionEnd, after which prepareTAG ignores
 * all tags. prepareAll flattens the annotation's line breaks.
 */
package com.obrovex.engbook.level2;

import com.obrovex.engbook.allstyles.AlCSSForScan;
import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class AlScanFB3 extends AlFormatFB3 {

    public AlScanFB3() {
        super();
        firstAuthor = null;
        middleAuthor = null;
        lastAuthor = null;

        active_file = 0xfffff;
        active_type = 32;


        E = new AlCSSForScan();
    }

    @Override
    void newParagraph() {}

    @Override
    void newEmptyTextParagraph() {}

    @Override
    protected void prepareCustom() {}

    @Override
    protected void doTextChar(char s, boolean expand) {
        if (d.state_special_flag  && expand) {
            g.add(s);
        }
    }

    @Override
    protected boolean externPrepareTAG() {
        switch (B.tag) {
            case AlFormatTag.TAG_FB3_DESCRIPTION:
                if (B.closed) {
                    // One assignment sets G and descriptionEnd to the same position; from then on
                    // prepareTAG returns at once.
                    G = descriptionEnd = d.start_position;
                } else {
                    descriptionStart = d.start_position_par;
                }
                return true;
        }

        return super.externPrepareTAG();
    }

    @Override
    protected void prepareTAG() {

        if (descriptionEnd != -1) {
                return;
        }

        if (externPrepareTAG()) {
            return;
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

        D = true;
        mimeType = "application/fb3";
        ident = "FB3";
        supportSource = true;

        // J is true when the 0x800000000000000L option bit is clear.
        J = (book_options.formatOptions & 0x800000000000000L) == 0;

        // c false turns code page detection off, and use_cpR0 is fixed before E.init reads it.
        c = false;
        use_cpR0 = 65001;

        d.state_parser = 18; {
            // Unlike the EPUB and FB2 scanners, this one clears the skipped counter instead of
            // incrementing it.
            d.clearSkipped();
        }
        E.init(this, use_cpR0, AlCSSHtml.CSSHTML_SET.fb3, 0);
        E.disableExternal = true;
        d.state_parser = 0;
        parser(0, -1);
    }
    @Override
    public void prepareAll() {
        if (bookAnnotation != null) {
            bookAnnotation = bookAnnotation.replace("\r", " ");
            bookAnnotation = bookAnnotation.replace("\n", "<p>");
        }

        prepareCustom();
    }
}
