/*
 * Holds one attribute's type, name, value and CSS style; reset clears the name and value and
 * resets the style but leaves type.
 */
package com.obrovex.book.format;

import com.obrovex.engbook.allstyles.CssStyle;

public class AttrInfo {
	public int type;
	public String name;
	public String value;
    public CssStyle style = new CssStyle();
	
	 void reset () {
		name = null;
		value = null;
		style.reset();
	 }
}
