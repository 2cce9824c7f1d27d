/*
 * Callbacks to follow an OPDS related link by URL and MIME type, or to read a given entry's book.
 */
package com.obrovex.viscomp.dialogs.popups;

import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneEntry;

public interface IPopupRelatedLink {
    void onClickOPDSRelatedLink(String url, String mime);
    void onClickReadThisBook(OneEntry entry);
}
