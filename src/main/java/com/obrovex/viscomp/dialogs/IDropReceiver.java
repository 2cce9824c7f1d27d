package com.obrovex.viscomp.dialogs;

/**
 * Drop target for drag and drop. dragDropIsMayBeDst reports whether srcPos, dstPos may accept the
 * drop.
 */
public interface IDropReceiver {
	void dragDropResult(int srcPos, int dstPos);
	boolean dragDropIsMayBeDst(int srcPos, int dstPos);
}
