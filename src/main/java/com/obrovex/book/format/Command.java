package com.obrovex.book.format;

import com.obrovex.engbook.util.AttrSet;

import java.util.ArrayList;

/**
 * The markup tag being read: the hash of its name (the String hash of the lower-case name), its
 * kind (closing, self-closing, processing instruction) and the values of the attributes the
 * reader keeps. Attribute names are hashed the same way; the class names (of the attribute
 * classAttr names) are also kept in attrs, for the style sheets.
 */
public class Command {
    // hash of "class"
    private static final int ATTR_CLASS = 94742904;

    public int tag;
    public boolean closing;
    public boolean selfClosing;
    public boolean instruction;
    /**
     * File position of the '<' of the tag.
     */
    public int tagStart;
    /**
     * Hash of the attribute name being read.
     */
    public int attrHash;
    public final AttrSet attrs = new AttrSet();
    /**
     * A tag whose classes the reader takes from another attribute by itself (FB2's style).
     */
    public int pendingTag;
    /**
     * Hash of the attribute whose names go to attrs: class, or another one a format uses so
     * (the style-name of ODT).
     */
    public int classAttr = ATTR_CLASS;

    private final ArrayList<Attribute> list = new ArrayList<>();
    private int used = 0;
    private final StringBuilder value = new StringBuilder();
    private int valueStart;

    private static class Attribute {
        int hash;
        int start;
        int length;
        final StringBuilder value = new StringBuilder();
    }

    public void start(int position) {
        tag = 0;
        closing = false;
        selfClosing = false;
        instruction = false;
        tagStart = position;
        attrHash = 0;
        used = 0;
        value.setLength(0);
        attrs.clear();
    }

    public void addTagChar(char ch) {
        tag = tag * 31 + Character.toLowerCase(ch);
    }

    /**
     * The name starts again: after the '/' of a closing tag or after a namespace prefix.
     */
    public void resetTag() {
        tag = 0;
    }

    public void startAttribute() {
        attrHash = 0;
    }

    public void addAttrChar(char ch) {
        attrHash = attrHash * 31 + Character.toLowerCase(ch);
    }

    public void startValue(int position) {
        value.setLength(0);
        valueStart = position;
    }

    public void addValueChar(char ch) {
        value.append(ch);
    }

    public void addValueText(CharSequence text) {
        value.append(text);
    }

    /**
     * Keeps the value read for the current attribute; position is where the value ends in the
     * file.
     */
    public void endValue(int position) {
        Attribute a = find(attrHash);
        if (a == null) {
            if (used == list.size())
                list.add(new Attribute());
            a = list.get(used++);
            a.hash = attrHash;
        }
        a.value.setLength(0);
        a.value.append(value);
        a.start = valueStart;
        a.length = position - valueStart;

        if (attrHash == classAttr)
            fillAttributes(attrs, value);
    }

    private Attribute find(int hash) {
        for (int i = 0; i < used; i++) {
            if (list.get(i).hash == hash)
                return list.get(i);
        }
        return null;
    }

    /**
     * The value of the attribute, or null when the tag has none. The builder is the tag's own
     * and may be changed by the caller.
     */
    public StringBuilder getAttr(int hash) {
        Attribute a = find(hash);
        return a == null ? null : a.value;
    }

    /**
     * File position where the value of the attribute starts, -1 when the tag has none.
     */
    public int getAttrStart(int hash) {
        Attribute a = find(hash);
        return a == null ? -1 : a.start;
    }

    public int getAttrLength(int hash) {
        Attribute a = find(hash);
        return a == null ? 0 : a.length;
    }

    public int attrCount() {
        return used;
    }

    /**
     * Puts the hashes of the space-separated names in text into list.
     */
    public static void fillAttributes(AttrSet list, CharSequence text) {
        list.clear();
        long h = 0;
        boolean inName = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n') {
                if (inName)
                    list.addClass(h);
                inName = false;
                h = 0;
            } else {
                h = h * 31 + ch;
                inName = true;
            }
        }
        if (inName)
            list.addClass(h);
    }
}
