/*
 * Describes one run of text: its index range, line and column, an optional char copy and five
 * style words; toString prints these, with a marker line first that comes from two bits of
 * styleFlags.
 */
package com.obrovex.book.format;

public class TextRun {
    public int startIndex;
    public int endIndex;
    public int lineIndex;
    public int mark = -1;
    public int flags = 0;
    public char []text = null;
    public int column;
    public long styleA;
    public long styleFlags;
    public long styleC;
    public long styleD;
    public long styleE;
    public boolean isBlock = false;
    public int count = 0;
    public int offset = 0;

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();

		// The mask keeps bits 52 and 53, and the shift by 32 moves them to 0x100000 and 0x200000;
		// bit 52 alone gives '*', bit 53 alone '@', both give "*@", and neither adds no line.
		switch((int) ((styleFlags & 0x0030000000000000L) >> 32)) {
			case 0x100000:
				res.append("*\r\n");
				break;
			case 0x200000:
				res.append("@\r\n");
				break;
			case 0x300000:
				res.append("*@\r\n");
				break;
		}
		
		res.append(String.format("%d/%d/%d/%d 0x%016x-0x%016x-0x%016x-0x%016x %d %d %d %d", column, startIndex, endIndex, lineIndex, styleA, styleFlags, styleC, styleD, styleE, mark, flags, count));
		return res.toString();
	}

}
