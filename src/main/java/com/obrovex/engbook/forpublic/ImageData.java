/*
 * Image bytes with a width and a height, each -1 by default.
 */
package com.obrovex.engbook.forpublic;

public class ImageData {
    public byte[] data = null;
    public int width = -1;
    public int height = -1;
}
