/*
 * Pairs a content kind code with default and per-instance paths of parts inside FB3 and DOCX
 * packages; every real_ path starts null and the kind starts as the test code.
 */
package com.obrovex.engbook.level2;

public class AlContentTypeData {
    public static final int TYPE_TEST = 0;
    public static final int TYPE_FB3 = 1;
    public static final int TYPE_DOCX = 2;

    /**
     * Default part paths each begin with a slash, rooted at the package top.
     */
    public final static String default_FB3_FileDocuments = "/fb3/body.xml";
    public final static String default_FB3_FileDescription = "/fb3/description.xml";

    public final static String default_DOCX_FileRels = "/word/_rels/document.xml.rels";
    public final static String default_DOCX_FileDocuments = "/word/document.xml";
    public final static String default_DOCX_FileStyles = "/word/styles.xml";
    public final static String default_DOCX_FileFootnotes = "/word/footnotes.xml";
    public final static String default_DOCX_FileEndnotes = "/word/endnotes.xml";

    public String real_DOCX_FileRels = null;
    public String real_DOCX_FileDocuments = null;
    public String real_DOCX_FileStyles = null;
    public String real_DOCX_FileFootnotes = null;
    public String real_DOCX_FileEndnotes = null;

    public String real_FB3_FileDocuments = null;
    public String real_FB3_FileDescription = null;

    /**
     * Starts at TYPE_TEST, value 0, one of the three TYPE_ codes defined above.
     */
    public int types = TYPE_TEST;
}
