/*
 * Factory that supplies an output callback for each named archive entry.
 */
package com.obrovex.engbook.level1.RAR;

public interface OnCreateOutCallback {

	UnrarCallback createOut(String entryName);
}
