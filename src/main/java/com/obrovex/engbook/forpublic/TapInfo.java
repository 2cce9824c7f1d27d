/*
 * Flags for a link, external link, note, image or table, with the link position, link text, image
 * name, and word and zone ranges that default to -1.
 */
package com.obrovex.engbook.forpublic;

public class TapInfo {
    public boolean isLink = false;
    public boolean isExternalLink = false;
    public boolean isNote = false;
    public boolean isImage = false;
    public boolean isTable = false;
    public int linkPos = -1;
    /**
     * Both builders are final, so their contents change but the references stay.
     */
    public final StringBuilder linkText = new StringBuilder();
    public final StringBuilder imageName = new StringBuilder();
    public int wordStart = -1;
    public int wordEnd = -1;
    public int zoneStart = -1;
    public int zoneEnd = -1;
}
