/*
 * Abstract base for pull-parser OPDS readers: subclasses handle start tags, end tags, text and
 * document end, sharing the given OPDSState and an integer state that starts at zero.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import com.obrovex.viscomp.dialogs.openfile.OPDSState;

import org.xmlpull.v1.XmlPullParser;

public abstract class NetBaseReader {

    protected final OPDSState activeState;

    protected int state = 0;


    public NetBaseReader(OPDSState as) {
        activeState = as;
    }

    public abstract void startTag(XmlPullParser xpp);
    public abstract boolean endTag(XmlPullParser xpp);
    public abstract void characters(XmlPullParser xpp);
    public abstract void endDocument();
}
