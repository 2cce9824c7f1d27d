/*
 * Scans an EPUB package for book metadata only: paragraph building and tables are stubbed out, and
 * text is kept only in the special-flag state. initState sets the UTF-8 code page (65001) and the
 * EPUB CSS set with external CSS disabled, resets the file and TOC fields, then runs the inherited
 * parser. Until descriptionEnd is set, externPrepareTAG records the cover reference, queues the
 * listed files and resolves the cover meta id. After that, prepareTAG ignores every tag.
 * prepareAll then flattens the annotation and picks the cover name.
 */
package com.obrovex.engbook.level2;

import com.obrovex.engbook.allstyles.AlCSSForScan;
import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class AlScanEPUB extends AlFormatEPUB {

    public AlScanEPUB() {
        super();
        E = new AlCSSForScan();
    }

    @Override
    protected void doTextChar(char s, boolean expand) {
        // Characters are kept in g only when d.state_special_flag and expand are both true; all
        // other text is dropped because a scan builds no paragraphs.
        if (d.state_special_flag  && expand) {
            g.add(s);
        }
    }

    @Override
    void  newParagraph() {
    }

    @Override
    void  newEmptyTextParagraph() {
    }

    @Override
    protected boolean prepareTable(boolean epubMode) {
        return true;
    }

    @Override
    protected boolean externPrepareTAG() {
        switch (B.tag) {

            case AlFormatTag.TAG_REFERENCE:
                // Only opening tags are handled, and only while the 0x20000000000000L bit of
                // d.description is set.
                if (!B.closed && (d.description & 0x20000000000000L) != 0) {
                    // the tag's type attribute marks the cover, its href points to the cover file
                    StringBuilder href = B.getATTRValue(AlFormatTag.TAG_HREF);
                    StringBuilder type = B.getATTRValue(AlFormatTag.TAG_TYPE);
                    if (type != null && href != null && "cover".contentEquals(type)) {
                        // The href is resolved against currentFile and accepted only if aFiles
                        // knows it (num != -1), so a cover link to an absent file leaves
                        // coverREFERENCE_XML unchanged.
                        String coverPath = AlFiles.getAbsoluteName(currentFile, href.toString());
                        int num = aFiles.getExternalFileNum(coverPath);
                        if (num != -1) {
                            coverREFERENCE_XML = coverPath;
                        }
                    }
                }
                return true;

            case AlFormatTag.TAG_ITEMREF:
                if (!I) {
                    return true;
                }
                break;

            case AlFormatTag.TAG_EXTFILE:
                if (B.closed) {
                    if ((d.description & 0x20000000000000L) != 0) {
                        // Setting descriptionEnd on the closing tag makes prepareTAG ignore every
                        // later tag, so this block runs at most once per scan.
                        descriptionEnd = d.start_position_par;
                        G = descriptionEnd;

                        if (I) {
                            // Each listed file is queued: entries whose b contains "image/" with
                            // 4, the rest with 5 when c is true and 0 otherwise.
                            for (int i = 0; i < listFiles.size(); i++) {
                                if (listFiles.get(i).b.indexOf("image/") != -1) {
                                    addFiles2Read(listFiles.get(i).a, 4);
                                } else {
                                    addFiles2Read(listFiles.get(i).a, listFiles.get(i).c ? 5 : 0);
                                }
                            }
                        }

                        if (coverMETAIID != null) {
                            AlFormatEPUB.b_2 mt = mapId.get(coverMETAIID);
                            // coverMETAIID is cleared first, so it stays null unless mapId has an
                            // entry whose b starts with "image", and then it becomes that entry's
                            // a.
                            coverMETAIID = null;
                            if (mt != null && mt.b.startsWith("image")) {
                                coverMETAIID = mt.a;
                            }
                        }
                        return true;
                    }
                }
                break;

        }
        // Unhandled tags, and the cases above that break, go to the superclass.
        return super.externPrepareTAG();
    }

    @Override
    protected void prepareTAG() {
        if (descriptionEnd != -1)
            return;

        if (externPrepareTAG())
            return;
    }

    @Override
    public void initState(AlBookOptions book_options, AlFiles files, AlPreferenceOptions fontOptions) {
        book_options.formatOptionsShift = 16;

        initStateForScan(book_options, files);

        D = true;
        mimeType = "application/epub";
        ident = "EPUB";
        supportSource = true;

        c = true;
        setCP(65001);
        J = false;
        I = (book_options.formatOptions & 0x1000000000000000L) != 0;

        d.state_parser = 18; {
            d.incSkipped();
        }

        currentFile = null;
        active_file = 0xfffff;
        toc_state = 0;
        toc_point = null;
        toc_section = -1;

        E.init(this, 65001, AlCSSHtml.CSSHTML_SET.epub, 0);
        E.disableExternal = true;

        // The whole scan runs inside initState, so every field above must be set before this call.
        parser(0, -1);
    }

    @Override
    public void prepareAll() {
        if (bookAnnotation != null) {
            // CR becomes a space and LF becomes "<p>", so "a\r\nb" turns into "a <p>b".
            bookAnnotation = bookAnnotation.replace("\r", " ");
            bookAnnotation = bookAnnotation.replace("\n", "<p>");
        }

        prepareCustom();
    }

    @Override
    protected void prepareCustom() {
        addSeries();

        // Cover priority: the meta id image, then the item href image, then the first image seen
        // (imageFIRST) only if nothing else set coverName.
        if (coverMETAIID != null) {
            coverName = coverMETAIID;
        } else if (coverITEM_hrefImage != null) {
            coverName = coverITEM_hrefImage;
        }

        if (coverName == null && imageFIRST != null) {
            coverName = imageFIRST;
        }

    }
}
