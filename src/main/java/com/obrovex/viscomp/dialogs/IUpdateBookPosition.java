/*
 * Single-method callback that takes an int position and returns nothing.
 */
package com.obrovex.viscomp.dialogs;

public interface IUpdateBookPosition {
	void updateBookPosition(int position);
}
