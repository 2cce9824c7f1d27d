/*
 * Supplies two static no-op handlers for IPopupRelatedLink: one for a clicked link's href and
 * title, and one for a clicked OneEntry.
 */
package com.obrovex.viscomp.dialogs.popups;

import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneEntry;

/**
 * Empty default handlers for IPopupRelatedLink.
 */
public final class PopupLinkHelper {

    public static void onRelatedLinkClick(IPopupRelatedLink callback, String href, String title) {
    }

    public static void onRelatedEntryClick(IPopupRelatedLink callback, OneEntry entry) {
    }

}
