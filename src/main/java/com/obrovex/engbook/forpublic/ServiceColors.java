/*
 * Six selection colors and an underline style, all zero until set.
 */
package com.obrovex.engbook.forpublic;

public class ServiceColors {
    public int selectionColor0;
    public int selectionColor1;
    public int selectionColor2;
    public int selectionColor3;
    public int selectionColor4;
    public int selectionColor5;
    public int underlineStyle;
}
