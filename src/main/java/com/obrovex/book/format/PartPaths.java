package com.obrovex.book.format;

/**
 * Where the parts of an FB3 or DOCX container are: member names as the content types list gives
 * them, or their usual places.
 */
public class PartPaths {
    /**
     * 0 not known, 1 FB3, 2 DOCX.
     */
    public int bookType = 0;

    public String bodyPath = null;
    public String descriptionPath = null;

    public String documentPath = null;
    public String footnotesPath = null;
    public String endnotesPath = null;
    public String stylesPath = null;
    public String relsPath = null;
}
