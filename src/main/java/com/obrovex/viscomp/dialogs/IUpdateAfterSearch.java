/*
 * Single-method callback that takes a boolean up flag and returns nothing.
 */
package com.obrovex.viscomp.dialogs;

public interface IUpdateAfterSearch {
    void updateAfterSearch(boolean up);
}
