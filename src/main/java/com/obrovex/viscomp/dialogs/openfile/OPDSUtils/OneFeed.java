/*
 * One parsed catalog page: its entries in insertion order, an optional main entry, and the catalog
 * and history record that entries reach through parentFeed.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class OneFeed implements Serializable {
	public OPDSCatalogData parentOpds = null;
	public OneHistory parentHistory = null;
	public OneEntry main = null;

    public final ArrayList<OneEntry> entries = new ArrayList<>();
	
	public OneFeed(OPDSCatalogData op, OneHistory oh) {
		parentHistory = oh;
		parentOpds = op;
	}

    public void addEntry(OneEntry e) {
        entries.add(e);
    }
}
