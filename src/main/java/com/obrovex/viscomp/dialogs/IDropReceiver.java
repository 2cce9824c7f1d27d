package com.obrovex.viscomp.dialogs;

/**
 * Drop target for drag and drop. dragDropIsMayBeDst reports whether xrise, yrise may accept the
 * drop.
 */
public interface IDropReceiver {
	void dragDropResult(int xrise, int yrise);
	boolean dragDropIsMayBeDst(int xrise, int yrise);
}
