/*
 * Stores style sheet rules in two lists and finds those that apply to the element on top of a
 * StateStack. Every add method funnels into add, which either merges into an existing rule with
 * the same selector or creates a new AlOneCSS whose separator is derived from the type's name.
 * collect merges the matching simple rules group by group, then the matching pair rules, into one
 * CssStyle. Because each merge lays its set bits over the earlier ones, later groups and later
 * rules win where they overlap.
 */
package com.obrovex.engbook.allstyles;

import com.obrovex.engbook.util.AttrSet;
import com.obrovex.engbook.util.StateStack;

import java.util.ArrayList;

/**
 * The rules of one style sheet set. A simple rule names one element (tag, class or tag.class) and
 * keeps it in prefix/firstHash and name. A pair rule names an element on the left (prefix,
 * firstHash, name) and the styled one on the right (middle, secondHash, suffix), joined by the
 * separator: ' ' any ancestor, '>' the parent, '+' the sibling just before. A selector added
 * again merges its new style over the old one.
 */
public class CssRuleSet {
    public String name;
    public final CssBase css;
    public final ArrayList<AlOneCSS> simpleRules = new ArrayList<>();
    public final ArrayList<AlOneCSS> pairRules = new ArrayList<>();

    public CssRuleSet(CssBase css) {
        this.css = css;
    }

    public void addTagRule(int key, String tag, CssStyle style) {
        add(simpleRules, AlOneCSS.CSS_TYPE.TYPE_T, key, tag, null, 0, null, null, style);
    }

    public void addClassRule(String cls, CssStyle style) {
        add(simpleRules, AlOneCSS.CSS_TYPE.TYPE_C, 0, null, cls, 0, null, null, style);
    }

    public void addTagClassRule(int key, String tag, String cls, CssStyle style) {
        add(simpleRules, AlOneCSS.CSS_TYPE.TYPE_TC, key, tag, cls, 0, null, null, style);
    }

    public void addPairRule(int key, String tag1, int k, String tag2, CssStyle style, AlOneCSS.CSS_TYPE type) {
        add(pairRules, type, key, tag1, null, k, tag2, null, style);
    }

    public void addClassPairRule(int key, String tag1, String cls2, CssStyle style, AlOneCSS.CSS_TYPE type) {
        add(pairRules, type, key, tag1, null, 0, null, cls2, style);
    }

    public void addTagChainRule(int key, String tag1, int k, String tag2, String cls2, CssStyle style, AlOneCSS.CSS_TYPE type) {
        add(pairRules, type, key, tag1, null, k, tag2, cls2, style);
    }

    public void addClassTagRule(String cls1, int k, String tag2, CssStyle style, AlOneCSS.CSS_TYPE type) {
        add(pairRules, type, 0, null, cls1, k, tag2, null, style);
    }

    public void addClassClassRule(String cls1, String cls2, CssStyle style, AlOneCSS.CSS_TYPE type) {
        add(pairRules, type, 0, null, cls1, 0, null, cls2, style);
    }

    public void addClassChainRule(String cls1, int k, String tag2, String cls2, CssStyle style, AlOneCSS.CSS_TYPE type) {
        add(pairRules, type, 0, null, cls1, k, tag2, cls2, style);
    }

    public void addTagClassTagRule(int key, String tag1, String cls1, int k, String tag2, CssStyle style, AlOneCSS.CSS_TYPE type) {
        add(pairRules, type, key, tag1, cls1, k, tag2, null, style);
    }

    public void addTagClassClassRule(int key, String tag1, String cls1, String cls2, CssStyle style, AlOneCSS.CSS_TYPE type) {
        add(pairRules, type, key, tag1, cls1, 0, null, cls2, style);
    }

    public void addFullRule(int key, String tag1, String cls1, int k, String tag2, String cls2, CssStyle style, AlOneCSS.CSS_TYPE type) {
        add(pairRules, type, key, tag1, cls1, k, tag2, cls2, style);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private void add(ArrayList<AlOneCSS> list, AlOneCSS.CSS_TYPE type, int hash1, String tag1, String cls1,
                     int hash2, String tag2, String cls2, CssStyle style) {
        for (AlOneCSS cs : list) {
            // A rule is the same only when its type, both tag keys and all four strings match,
            // with null equal only to null. A repeated selector then merges its new bits over the
            // stored ones and keeps the others, so no duplicate entry is added.
            if (cs.type == type && cs.firstHash == hash1 && cs.secondHash == hash2
                    && same(cs.prefix, tag1) && same(cs.name, cls1) && same(cs.middle, tag2) && same(cs.suffix, cls2)) {
                cs.hashes.merge(style);
                return;
            }
        }

        AlOneCSS cs = new AlOneCSS();
        cs.type = type;
        cs.firstHash = hash1;
        cs.prefix = tag1;
        // The flags record only whether a tag was given on each side; the tag itself is still held
        // in prefix and middle.
        cs.prefixFlag = tag1 != null ? 1 : 0;
        cs.name = cls1;
        cs.secondHash = hash2;
        cs.middle = tag2;
        cs.middleFlag = tag2 != null ? 1 : 0;
        cs.suffix = cls2;
        String t = type.name();
        // A type name containing "_M_" gives '>', one containing "_P_" gives '+', and any other
        // type gives ' ' for an ancestor.
        cs.separator = t.contains("_M_") ? '>' : t.contains("_P_") ? '+' : ' ';
        // The rule gets its own copy of the style, so later merges into it leave the caller's
        // object unchanged.
        cs.hashes.copyFrom(style);
        list.add(cs);
    }

    private static boolean hasClass(AttrSet classes, String cls) {
        if (classes == null || classes.count == 0)
            return false;
        // Classes are compared by hash alone. A null or empty class set never matches a class
        // rule.
        long h = AlOneCSS.hash(cls);
        for (int i = 0; i < classes.count; i++)
            if (classes.hash[i] == h)
                return true;
        return false;
    }

    // an element matches a tag (when there is one) and a class (when there is one)
    private static boolean matches(int tag, AttrSet classes, String ruleTag, long ruleHash, String ruleClass) {
        // The tag test uses the rule's key, not its tag string. A rule with neither a tag nor a
        // class matches every element.
        if (ruleTag != null && tag != ruleHash)
            return false;
        return ruleClass == null || hasClass(classes, ruleClass);
    }

    /**
     * Merges into out, in order of weight, the rules that style the element on top of the stack:
     * its tag, classes and tag.class, then the pair rules.
     */
    public void collect(int tag, AttrSet classes, StateStack stack, CssStyle out) {
        // Tag rules merge first, then class rules, then tag.class rules, so for a bit set by all
        // three the tag.class value is kept. Within a group, rules apply in the order they were
        // added.
        for (AlOneCSS.CSS_TYPE kind : SIMPLE_ORDER) {
            for (AlOneCSS cs : simpleRules) {
                if (cs.type == kind && matches(tag, classes, cs.prefix, cs.firstHash, cs.name))
                    out.merge(cs.hashes);
            }
        }

        int top = stack.top;
        // Every pair rule merges after all simple rules, so its bits outweigh theirs. The right
        // side is tested against the element itself, and the left side against the frames below
        // it.
        for (AlOneCSS cs : pairRules) {
            if (!matches(tag, classes, cs.middle, cs.secondHash, cs.suffix))
                continue;

            boolean found = false;
            switch (cs.separator) {
                case '>':
                    // The parent is frame top-1. top > 1 keeps frame 0 from ever acting as a
                    // parent.
                    found = top > 1 && matches(stack.frames[top - 1].tag, stack.frames[top - 1].attrs, cs.prefix, cs.firstHash, cs.name);
                    break;
                case '+':
                    // The previous sibling is read from the parent frame's lastChildTag and
                    // childAttrs; 0 there means the element has no earlier sibling.
                    found = top > 0 && stack.frames[top - 1].lastChildTag != 0
                            && matches(stack.frames[top - 1].lastChildTag, stack.frames[top - 1].childAttrs, cs.prefix, cs.firstHash, cs.name);
                    break;
                default:
                    // Ancestors are searched from top-1 down to frame 1, stopping at the first
                    // match; frame 0 is never searched.
                    for (int i = top - 1; i > 0 && !found; i--)
                        found = matches(stack.frames[i].tag, stack.frames[i].attrs, cs.prefix, cs.firstHash, cs.name);
                    break;
            }
            if (found)
                out.merge(cs.hashes);
        }
    }

    private static final AlOneCSS.CSS_TYPE[] SIMPLE_ORDER = {
            AlOneCSS.CSS_TYPE.TYPE_T, AlOneCSS.CSS_TYPE.TYPE_C, AlOneCSS.CSS_TYPE.TYPE_TC
    };
}
