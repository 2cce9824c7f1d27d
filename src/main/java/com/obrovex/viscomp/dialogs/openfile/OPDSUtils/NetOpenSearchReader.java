/*
 * Reads an OpenSearch description document and picks a search URL template. The root element's
 * start tag sets the only state bit, and its end tag clears it and makes endTag return true. While
 * the bit is set, each Url element whose type contains "application/atom+xml" and whose template
 * contains "{searchTerms}" overwrites activeState.searchPattern, so the last matching Url wins.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import com.obrovex.viscomp.dialogs.openfile.OPDSState;

import org.xmlpull.v1.XmlPullParser;

public class NetOpenSearchReader extends NetBaseReader {
    private static final String TAG_OPENSEARCHDESCRIPTION = "OpenSearchDescription";
    /**
     * A template is accepted only if it contains this literal placeholder.
     */
    public static final String SEARCH_PATTERN = "{searchTerms}";
    public static final String PAGENUMBER_PATTERN = "{startPage?}";
    private static final String TAG_URL = "Url";
    private static final int STATE_ENABLED = 0x01;
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_TEMPLATE = "template";


    public NetOpenSearchReader(OPDSState state) {
        super(state);
    }

    @Override
    public void endDocument() {

    }

    @Override
    public void characters(XmlPullParser xpp) {

    }

    @Override
    public boolean endTag(XmlPullParser xpp) {
        boolean result = false;
        String name = xpp.getName();

        if (name == null) return result;
        // The namespace prefix is dropped, so a prefixed root element still matches.
        int ind = name.indexOf(':');
        if (ind != -1) name = name.substring(ind + 1);

        if (name.contentEquals(TAG_OPENSEARCHDESCRIPTION)) {
            result = true;
            state &= ~STATE_ENABLED;
        }

        return result;
    }

    @Override
    public void startTag(XmlPullParser xpp) {
        String name = xpp.getName();
        if (name == null) return;
        int ind = name.indexOf(':');
        if (ind != -1) name = name.substring(ind + 1);

        if (name.contentEquals(TAG_OPENSEARCHDESCRIPTION)) {
            state |= STATE_ENABLED;
        } else if (name.contentEquals(TAG_URL) && (state & STATE_ENABLED) != 0) {
            String type = xpp.getAttributeValue(null, ATTR_TYPE);
            String template = xpp.getAttributeValue(null, ATTR_TEMPLATE);

            // The type test uses contains, so a type such as
            // "application/atom+xml;profile=opds-catalog" also matches.
            if (type != null && template != null
                    && type.contains("application/atom+xml") && template.contains(SEARCH_PATTERN))
                activeState.searchPattern = template;
        }
    }

}
