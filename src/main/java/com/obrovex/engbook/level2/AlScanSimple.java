/*
 * Handles plain files whose text is not parsed: parser and doTextChar do nothing. initState only
 * sets the MIME type and derives ident from the file extension.
 */
package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class AlScanSimple extends AlFormat {

    @Override
    protected void doTextChar(char s, boolean expand) {

    }

    @Override
    protected void parser(int start_position, int stop_position) {

    }

    @Override
    public void initState(AlBookOptions book_options, AlFiles files, AlPreferenceOptions fontOptions) {
        initStateForScan(book_options, files);
        supportSource = false;
        supportEdit = false;
        mimeType = "text/*";


        ident = files.fileName;
        if (ident == null) {
            ident = "*";
        } else {
            int dotIndex = ident.lastIndexOf('.');
            // No dot, or a trailing dot, gives "*"; "notes.txt" gives "TXT".
            if (dotIndex == -1 || dotIndex == (ident.length() - 1)) {
                ident = "*";
            } else {
                ident = ident.substring(dotIndex + 1).toUpperCase();
            }
        }
    }
}
