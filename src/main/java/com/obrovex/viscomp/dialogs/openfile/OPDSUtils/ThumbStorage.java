/*
 * Pairs a byte array field with an int size field, both initially empty.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

public class ThumbStorage {
	
	public byte[] data = null; 
	public int    sz = 0;
}
