package com.obrovex.engbook.allstyles;

/**
 * One rule's style as four groups of values with the mask of the bits the rule sets. The bits of
 * each group are laid out by AlCSSHtml.parseDeclaration: font (weight, slant, decoration, family,
 * size in bits 44-60), block (margins, alignment, page breaks), text (paddings, indent, case) and
 * box (colours, borders, list marker).
 */
public class CssStyle {
    public long fontValues;
    public long fontMask;
    public long blockValues;
    public long blockMask;
    public long textValues;
    public long textMask;
    public long boxValues;
    public long boxMask;
    public int transparency;

    public void reset() {
        fontValues = fontMask = 0;
        blockValues = blockMask = 0;
        textValues = textMask = 0;
        boxValues = boxMask = 0;
        transparency = 0;
    }

    public void copyFrom(CssStyle s) {
        fontValues = s.fontValues;
        fontMask = s.fontMask;
        blockValues = s.blockValues;
        blockMask = s.blockMask;
        textValues = s.textValues;
        textMask = s.textMask;
        boxValues = s.boxValues;
        boxMask = s.boxMask;
        transparency = s.transparency;
    }

    /**
     * Lays s over this style: the bits s sets replace these, the others stay.
     */
    public void merge(CssStyle s) {
        fontValues = (fontValues & ~s.fontMask) | (s.fontValues & s.fontMask);
        fontMask |= s.fontMask;
        blockValues = (blockValues & ~s.blockMask) | (s.blockValues & s.blockMask);
        blockMask |= s.blockMask;
        textValues = (textValues & ~s.textMask) | (s.textValues & s.textMask);
        textMask |= s.textMask;
        boxValues = (boxValues & ~s.boxMask) | (s.boxValues & s.boxMask);
        boxMask |= s.boxMask;
        if (s.transparency != 0)
            transparency = s.transparency;
    }
}
