/*
 * Serializable layout values: four margins, line heights, free picture size, and borderWidth,
 * which defaults to 1, plus two long masks.
 */
package com.obrovex.engbook.util;

import java.io.Serializable;

public class AlScreenParameters implements Serializable {
	public int marginT;
	public int marginB;
	public int marginL1;
	public int marginR1;
	public int vikluch;
	public int heightEmptyLine;
	public int reservHeight;

	public int free_picture_width;
	public int free_picture_height;

	public int    borderWidth	=  1;

	public long	fletter_mask0_;
	public long	fletter_mask1_;
}
