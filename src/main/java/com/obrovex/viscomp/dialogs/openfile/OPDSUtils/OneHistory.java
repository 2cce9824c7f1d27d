/*
 * Serializable navigation record of a page address, titles, level, and start position defaulting
 * to -1.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import java.io.Serializable;

public class OneHistory implements Serializable {
	public int startPosition1 = -1;
	public String address = null;
	public String titles = null;
	public int logicLevel = 0;
}
