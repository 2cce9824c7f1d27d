/*
 * Packs paragraph formatting into 64-bit words prefixed SL1, SL2 and SL3, with no methods. A field
 * can be read as (word & MASK) >>> SHIFT and written by clearing MASK and then OR-ing value <<
 * SHIFT, while single-bit flags are tested with a non-zero AND. Fields within one word must not
 * overlap, so moving a shift means rechecking its neighbours.
 */
package com.obrovex.engbook.util;

// Bit layouts of the paragraph property words.
public class AlParProperty {

    /**
     * Slot width in bits: multiplying it by a slot index gives each margin byte's shift.
     */
    public static final long SL1_MARG_MULTIPLIER_V = 8;

    public static final long SL1_MARG_MULTIPLIER_H = SL1_MARG_MULTIPLIER_V - 5L;

    public static final long  SL1_MARG_MASK_WIDTH = 0xFFFFFFFFL;
    /**
     * Margins run from 0 to 254, leaving 255, the top byte value, as a separate marker that no
     * ordinary margin can produce.
     */
    public static final long SL1_MARG_MAX_VALUE = 0xFFL - 1;
    public static final long SL1_MARG_AUT_VALUE = SL1_MARG_MAX_VALUE + 1;

    /**
     * The four margin bytes fill bits 0–31: left percent 0–7, right percent 8–15, left em 16–23
     * and right em 24–31, which is why MASK_WIDTH covers the low 32 bits.
     */
    public static final long SL1_MARGR_PERCENT_SHIFT = 1L * SL1_MARG_MULTIPLIER_V;
    public static final long SL1_MARGR_PERCENT_MASK = (long)0xFF << SL1_MARGR_PERCENT_SHIFT;
    public static final long SL1_MARGR_EM_SHIFT = 2L * SL1_MARG_MULTIPLIER_V + SL1_MARGR_PERCENT_SHIFT;
    public static final long SL1_MARGR_EM_MASK = (long)0xFF << SL1_MARGR_EM_SHIFT;
    public static final long SL1_MARGL_PERCENT_SHIFT = 0L * SL1_MARG_MULTIPLIER_V;
    public static final long SL1_MARGL_PERCENT_MASK = (long)0xFF << SL1_MARGL_PERCENT_SHIFT;
    public static final long SL1_MARGL_EM_SHIFT = 2L * SL1_MARG_MULTIPLIER_V + SL1_MARGL_PERCENT_SHIFT;
    public static final long SL1_MARGL_EM_MASK = (long)0xFF << SL1_MARGL_EM_SHIFT;

    /**
     * Bits 62–63 hold the transform code 0–3, and CAP equals the mask; these constants are
     * negative longs, so decode with >>> to avoid sign extension.
     */
    public static final long SL2_TEXTTRANSFORM_HI = 0x1L << 62;
    public static final long SL2_TEXTTRANSFORM_LO = 0x2L << 62;
    public static final long SL2_TEXTTRANSFORM_CAP = 0x3L << 62;

    public static final long SL2_TEXTTRANSFORM_SHIFT = 62L;
    public static final long SL2_TEXTTRANSFORM_MASK = SL2_TEXTTRANSFORM_CAP;
    public static final long SL2_TEXTTRANSFORM_NO = 0L << SL2_TEXTTRANSFORM_SHIFT;
    /**
     * Six bits, 56–61, hold levels 0–63 just below the transform.
     */
    public static final long SL2_OUTLEVEL_MASK = 0x3FL << 56;
    public static final long SL2_OUTLEVEL_SHIFT = 56L;

    /**
     * The top margin sits in bits 32–39 and the bottom in bits 40–47, so a top of 12 is stored as
     * 12L << 32.
     */
    public static final long SL1_MARGT_SHIFT = 4L * SL1_MARG_MULTIPLIER_V;
    public static final long SL1_MARGT_MASK = ((long)0xFF << SL1_MARGT_SHIFT);

    public static final long SL1_MARGB_SHIFT = 5L * SL1_MARG_MULTIPLIER_V;
    public static final long SL1_MARGB_MASK = ((long)0xFF << SL1_MARGB_SHIFT);

    /**
     * The flags fill bits 48–63: FIRSTP at 48, justification at 50–51, EMPTY_BEFORE at 52,
     * BREAK_BEFORE at 53, last-line justification at 54–55, then EMPTY_AFTER, BREAK_AFTER, ISBLOCK
     * and ISFOOTNOTEBLOCK at 60–63.
     */
    public static final long SL1_FIRSTP = 0x1L << 48;

    public static final long SL1_JUST_SHIFT = 50L;
    public static final long SL1_JUST_MASK = ((long)0x3 << SL1_JUST_SHIFT);
    public static final long SL1_JUST_NONE = ((long)0x0 << SL1_JUST_SHIFT);
    public static final long SL1_JUST_LEFT = ((long)0x1 << SL1_JUST_SHIFT);
    public static final long SL1_JUST_RIGHT = ((long)0x2 << SL1_JUST_SHIFT);
    public static final long SL1_JUST_CENTER = ((long)0x3 << SL1_JUST_SHIFT);

    public static final long SL1_JUSTLAST_SHIFT = (SL1_JUST_SHIFT + 4L);
    public static final long SL1_JUSTLAST_MASK = ((long)0x3 << SL1_JUSTLAST_SHIFT);
    public static final long SL1_JUSTLAST_NONE = ((long)0x0 << SL1_JUSTLAST_SHIFT);
    public static final long SL1_JUSTLAST_LEFT = ((long)0x1 << SL1_JUSTLAST_SHIFT);
    public static final long SL1_JUSTLAST_RIGHT = ((long)0x2 << SL1_JUSTLAST_SHIFT);
    public static final long SL1_JUSTLAST_CENTER = ((long)0x3 << SL1_JUSTLAST_SHIFT);

    // distance from a "before" flag to its "after" counterpart
    public static final long SL1_SHIFT_FOR_AFTER = 1L * SL1_MARG_MULTIPLIER_V;


    /**
     * Shifting a before flag left by 8 gives its after flag, so bit 52 becomes 60 and bit 53
     * becomes 61; reordering these bits breaks that pairing.
     */
    public static final long SL1_BREAK_BEFORE = 0x20L << 48;
    public static final long SL1_BREAK_AFTER = 0x2L << 60;
    public static final long SL1_EMPTY_BEFORE = 0x10L << 48;
    public static final long SL1_EMPTY_AFTER = 0x1L << 60;

    public static final long SL1_ISBLOCK = 0x4L << 60;
    public static final long SL1_ISFOOTNOTEBLOCK = 0x1L << 63;

    public static final long INTERPRETATION_PARAGRAPPHPROP1 =
            SL1_JUST_MASK;

    /**
     * Only the table-one default mask is non-zero, and it selects just the justification bits.
     */
    public static final long DEFALULT_TABLE1_MASK = INTERPRETATION_PARAGRAPPHPROP1 ;
    public static final long DEFALULT_TABLE2_MASK = 0x0L;
    public static final long DEFALULT_TABLE3_MASK = 0x0L;


    /**
     * The indent byte sits in bits 48–55: a 6-bit magnitude up to MAX 63, a sign at bit 54 and an
     * EM flag at bit 55. DEFAULTEM 0x88 decodes to magnitude 8 with EM set and the sign clear.
     */
    public static final long SL2_INDENT_MASK_VALUE = 0x3FL << 48;
    public static final long SL2_INDENT_MASK_FULL = 0xFFL << 48;
    public static final long SL2_INDENT_SHIFT = 12*4;
    public static final long SL2_INDENT_SIGN = 1L << 54;
    public static final long SL2_INDENT_DEFAULTEM = 0x88L<<48;
    public static final long SL2_INDENT_MAX = ((long)0x3F) << 0;
    public static final long SL2_INDENT_EM = 0x80L << SL2_INDENT_SHIFT;
    public static final long SL2_INDENT_MULTIPLIER = 4L;

    /**
     * The SL3 layout puts text color in bits 0–11, back color in 12–23 and border color in 24–35,
     * followed by the border side flags and the all-paragraph flags at 40–41. CUSTOMCOLOR_MASK1
     * spans bits 0–39.
     */
    public static final long _SL3_BACKCOLOR_FORALLPAR	            = 1L << 40;
    public static final long _SL3_BORDERCOLOR_SHIFT	                = 6L * 4L;
    public static final long _SL3_BORDERCOLOR_FORALLPAR	            = 1L << 41;
    public static final long _SL3_BORDERCOLORTOP                    = 0x1L << 36;
    /**
     * The side bits are not in clockwise order: top 36, left 37, right 38, bottom 39.
     */
    public static final long _SL3_BORDERCOLORRIGHT	                = 0x4L << 36;
    public static final long _SL3_BORDERCOLORLEFT	                = 0x2L << 36;
    public static final long _SL3_BORDERCOLORBOTTOM                 = 0x8L << 36;
    public static final long _SL3_BORDERCOLOR_MASKSHORT             = (0xFFFL << _SL3_BORDERCOLOR_SHIFT);
    public static final long _SL3_BORDERCOLOR_MASKFULL              = (_SL3_BORDERCOLOR_MASKSHORT | _SL3_BORDERCOLORTOP | _SL3_BORDERCOLORRIGHT | _SL3_BORDERCOLORLEFT | _SL3_BORDERCOLORBOTTOM);

    public static final long _SL3_TEXTCOLOR_SHIFT                   = 0;
    public static final long _SL3_TEXTCOLOR_MASK                    = (0xFFF << _SL3_TEXTCOLOR_SHIFT);

    public static final long _SL3_BACKCOLOR_SHIFT1                  = 12;
    public static final long _SL3_BACKCOLOR_MASK1                   = (0xFFF << _SL3_BACKCOLOR_SHIFT1);
    public static final long _SL3_CUSTOMCOLOR_MASK1                 = (_SL3_TEXTCOLOR_MASK | _SL3_BACKCOLOR_MASK1 | _SL3_BORDERCOLOR_MASKFULL);

    /**
     * The list type occupies bits 42–44: 0 is none, 1–3 are the UL_ kinds and 4–7 the OL_ kinds,
     * so type 5 is stored as 5L << 42.
     */
    public static final long _SL3_LISTTYPE_SHIFT	                = 10L * 4L + 2L;
    public static final long _SL3_LISTTYPE_MASK	                    = (7L << _SL3_LISTTYPE_SHIFT);
    public static final long _SL3_TYPE_NONE	                        = 0;
    public static final long _SL3_UL_TYPE_DISC	                    = 1L << _SL3_LISTTYPE_SHIFT;
    public static final long _SL3_UL_TYPE_SQUARE	                = 3L << _SL3_LISTTYPE_SHIFT;
    public static final long _SL3_UL_TYPE_CIRCLE	                = 2L << _SL3_LISTTYPE_SHIFT;
    public static final long _SL3_OL_TYPE_LETTERHI	                = 4L << _SL3_LISTTYPE_SHIFT;
    public static final long _SL3_OL_TYPE_LETTERLO	                = 5L << _SL3_LISTTYPE_SHIFT;
    public static final long _SL3_OL_TYPE_ROMHI	                    = 6L << _SL3_LISTTYPE_SHIFT;
    public static final long _SL3_OL_TYPE_ROMLO	                    = 7L << _SL3_LISTTYPE_SHIFT;
    /**
     * Thirteen bits, 45–57, hold counts up to 8191, followed by ACTIVELIST_OL at bit 58, LIST_LI0
     * at bit 59 and the 4-bit list count at bits 60–63.
     */
    public static final long _SL3_OL_USEDNUM_SHIFT                  = 11L * 4L + 1L;
    public static final long _SL3_OL_USEDNUM_MASK	= (0x1FFFL << _SL3_OL_USEDNUM_SHIFT);
    public static final long _SL3_LIST_LI0	                        = 0x8L << (14L * 4L);
    public static final long _SL3_ACTIVELIST_OL	                    = 0x4L << (14L * 4L);

    public static final long _SL3_LISTCOUNT_SHIFT	                = 15L * 4L + 0L;
    public static final long _SL3_LISTCOUNT_MASK                    = (0xFL << _SL3_LISTCOUNT_SHIFT);
}
