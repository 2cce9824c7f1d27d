/*
 * A named position in the text that a link can point to, with start, end, type, tag level and
 * counter; saved keeps the first start.
 */
package com.obrovex.engbook.util;

public class LinkTarget {
    public String name = null;
    public int positionS = 0;
    public int positionE = -1;
    public int iType = 0;
    public int counter = -1;
    public int tagLevel = 0;
    /**
     * The position as first stored, kept when positionS is remapped.
     */
    public int saved = -1;

    /**
     * Leaves positionE, counter and saved at their initial -1.
     */
    static public LinkTarget add(String name, int position, int iType, int tagLevel) {
        LinkTarget result = new LinkTarget();
        result.name = name;
        result.positionS = position;
        result.iType = iType;
        result.tagLevel = tagLevel;

        return result;
    }

    @Override
    public String toString() {
        StringBuilder st = new StringBuilder();
        st.append(name);
        st.append("/");
        st.append(positionS);
        st.append("/");
        st.append(positionE);
        st.append("/");
        st.append(iType);
        st.append("/");
        st.append(tagLevel);

        return st.toString();
    }
}
