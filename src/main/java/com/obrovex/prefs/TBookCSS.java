/*
 * Holds book formatting preferences: per-format boolean switches plus twelve paragraph styles, and
 * renders those styles as CSS declaration text. setDefault must run before any style is read,
 * because arrStyles starts as an array of null slots; it creates every entry and sets all fifteen
 * option fields on each. The nested enums tie each style option to a stored int code, to a list of
 * display labels and, inside TOneStyles.getCSSString, to a declaration. setRealStyleCSS swaps each
 * @@name placeholder in a stylesheet for that style's declarations, while getString4SaveOneStyles
 * and setOneStylesFromString convert one style to and from a dot-separated string of codes.
 */
package com.obrovex.prefs;

import com.obrovex.mainApp;
import com.obrovex.utils.TCustomDevice;
import com.vallezo.neverland.alreaderpro.R;

import java.io.Serializable;

/**
 * Both this class and TOneStyles implement Serializable, so all their fields, including the enum
 * values inside each style, belong to the serialized form. Java serializes enum constants by name,
 * so renaming a constant stops older serialized objects from loading, while changing its int code
 * does not affect them (it does affect the dot-separated strings).
 */
public class TBookCSS implements Serializable {
    public boolean cssHTMLColors;
    /**
     * The css* switches come in one group per source format, FB2, EPUB, HTML, CHM and Office, with
     * matching names across groups; setDefault is the only code here that assigns them. Tables
     * start on for FB2 and EPUB and off for the other three, and every margin, indent, justify and
     * font-size switch starts off.
     */
    public boolean cssFB2Tables;
    public boolean cssFB2VMargin, cssFB2HMargin, cssFB2Indent, cssFB2Justify, cssFB2FontSize;
    public boolean cssEPUBTables;
    /**
     * EPUB, HTML and CHM each carry an extra DisColor switch that the FB2 and Office groups lack;
     * setDefault turns all three on.
     */
    public boolean cssEPUBVMargin, cssEPUBHMargin, cssEPUBIndent, cssEPUBJustify, cssEPUBFontSize, cssEPUBDisColor;
    public boolean cssHTMLTables;
    public boolean cssHTMLVMargin, cssHTMLHMargin, cssHTMLIndent, cssHTMLJustify, cssHTMLFontSize, cssHTMLDisColor;
    public boolean cssCHMTables;
    public boolean cssCHMVMargin, cssCHMHMargin, cssCHMIndent, cssCHMJustify, cssCHMFontSize, cssCHMDisColor;
    public boolean cssOfficeTables;
    public boolean cssOfficeVMargin, cssOfficeHMargin, cssOfficeIndent, cssOfficeJustify, cssOfficeFontSize;

    public boolean useSoftHyphen;

    public boolean enableFB2Subtitles, enableFB2AllSeries, enableFB2CSS;
    public int prepareDialog;

    public boolean notesUp;
    /**
     * These five fields get their values only from their initializers: setDefault does not reset
     * them, so calling it on an object that was already changed leaves useTopMarginForFirstItem
     * and the override switches as they were.
     */
    public boolean useTopMarginForFirstItem = true;
    public boolean overrideItalic = false;
    public boolean overrideBold = false;
    public boolean overrideItalicBold = false;
    public boolean overrideCode = false;

    /**
     * Rebuilds every style from scratch and resets the switches above, except the initializer-only
     * fields. Each call allocates fresh TOneStyles objects, so a reference to an old entry held
     * elsewhere no longer reflects this object. Every entry receives all fifteen option fields;
     * getString4SaveOneStyles dereferences each one and getCSSString switches on most of them, and
     * both would throw NullPointerException on a missing value.
     */
    public void setDefault() {
        cssHTMLColors = false;

        cssFB2Tables = true;
        enableFB2Subtitles = false;
        enableFB2AllSeries = false;
        enableFB2CSS = false;
        cssFB2VMargin = false;
        cssFB2HMargin = false;
        cssFB2Indent = false;
        cssFB2Justify = false;
        cssFB2FontSize = false;

        cssEPUBTables = true;
        cssEPUBVMargin = false;
        cssEPUBHMargin = false;
        cssEPUBIndent = false;
        cssEPUBJustify = false;
        cssEPUBFontSize = false;
        cssEPUBDisColor = true;

        cssHTMLTables = false;
        cssHTMLVMargin = false;
        cssHTMLHMargin = false;
        cssHTMLIndent = false;
        cssHTMLJustify = false;
        cssHTMLFontSize = false;
        cssHTMLDisColor = true;

        cssCHMTables = false;
        cssCHMVMargin = false;
        cssCHMHMargin = false;
        cssCHMIndent = false;
        cssCHMJustify = false;
        cssCHMFontSize = false;
        cssCHMDisColor = true;

        cssOfficeTables = false;
        cssOfficeVMargin = false;
        cssOfficeHMargin = false;
        cssOfficeIndent = false;
        cssOfficeJustify = false;
        cssOfficeFontSize = false;

        enableInverseStyles = true;

        prepareDialog = 1;

        notesUp = true;
        useSoftHyphen = true;

        // MAX_STYLES must change together with the STYLE_* constants.
        for (int i = 0; i < MAX_STYLES; i++)
            arrStyles[i] = new TOneStyles();

        // Each entry's id must equal its array index and matching STYLE_* constant, because
        // getCSSString chooses which declarations to write by comparing id with STYLE_TITLE,
        // STYLE_SUBTITLE, STYLE_FLET, STYLE_TEXT and STYLE_NOTES. The name is the placeholder
        // setRealStyleCSS searches for; none of the twelve names occurs inside another, so
        // replacing one cannot damage a longer placeholder.
        arrStyles[0].name = "@@title";
        arrStyles[0].id = 0;
        arrStyles[0].font = TBookCSS.Style_Font.title;
        arrStyles[0].size = TBookCSS.Style_Size.rem1_44;
        arrStyles[0].just = Style_Just.center;
        arrStyles[0].justlast = Style_Just.inherit;
        arrStyles[0].bold = Style_OnOff.off;
        arrStyles[0].italic = Style_OnOff.off;
        arrStyles[0].razr = Style_OnOff.off;
        arrStyles[0].shadow = Style_OnOff.off;
        arrStyles[0].hyph = Style_OnOff.off;
        arrStyles[0].top = Style_MarginV.p3;
        arrStyles[0].left = Style_MarginH.p10;
        arrStyles[0].right = Style_MarginH.p10;
        arrStyles[0].bottom = Style_MarginV.p3;
        arrStyles[0].indent = TBookCSS.Style_Indent._0;
        arrStyles[0].color = Style_Color.title;

        arrStyles[1].name = "@@subtitle";
        arrStyles[1].id = 1;
        arrStyles[1].font = TBookCSS.Style_Font.title;
        arrStyles[1].size = TBookCSS.Style_Size.rem1_23;
        arrStyles[1].just = Style_Just.center;
        arrStyles[1].justlast = Style_Just.inherit;
        arrStyles[1].bold = Style_OnOff.off;
        arrStyles[1].italic = Style_OnOff.off;
        arrStyles[1].razr = Style_OnOff.off;
        arrStyles[1].shadow = Style_OnOff.off;
        arrStyles[1].hyph = Style_OnOff.off;
        arrStyles[1].top = Style_MarginV.p1;
        arrStyles[1].left = Style_MarginH.p5;
        arrStyles[1].right = Style_MarginH.p5;
        arrStyles[1].bottom = Style_MarginV.p1;
        arrStyles[1].indent = TBookCSS.Style_Indent._0;
        arrStyles[1].color = Style_Color.title;

        arrStyles[2].name = "@@annotation";
        arrStyles[2].id = 2;
        arrStyles[2].font = TBookCSS.Style_Font.text;
        arrStyles[2].size = TBookCSS.Style_Size.rem0_83;
        arrStyles[2].just = Style_Just.right;
        arrStyles[2].justlast = Style_Just.inherit;
        arrStyles[2].bold = Style_OnOff.off;
        arrStyles[2].italic = Style_OnOff.on;
        arrStyles[2].razr = Style_OnOff.off;
        arrStyles[2].shadow = Style_OnOff.off;
        arrStyles[2].hyph = Style_OnOff.on;
        arrStyles[2].top = Style_MarginV._0;
        arrStyles[2].left = Style_MarginH.rem4_0;
        arrStyles[2].right = Style_MarginH._0;
        arrStyles[2].bottom = Style_MarginV.rem1_0;
        arrStyles[2].indent = TBookCSS.Style_Indent._0;
        arrStyles[2].color = Style_Color.text;

        arrStyles[3].name = "@@epigraph";
        arrStyles[3].id = 3;
        arrStyles[3].font = TBookCSS.Style_Font.text;
        arrStyles[3].size = TBookCSS.Style_Size.rem0_83;
        arrStyles[3].just = Style_Just.right;
        arrStyles[3].justlast = Style_Just.inherit;
        arrStyles[3].bold = Style_OnOff.off;
        arrStyles[3].italic = Style_OnOff.off;
        arrStyles[3].razr = Style_OnOff.off;
        arrStyles[3].shadow = Style_OnOff.off;
        arrStyles[3].hyph = Style_OnOff.on;
        arrStyles[3].top = Style_MarginV._0;
        arrStyles[3].left = Style_MarginH.rem4_0;
        arrStyles[3].right = Style_MarginH.rem1_0;
        arrStyles[3].bottom = Style_MarginV.rem1_0;
        arrStyles[3].indent = TBookCSS.Style_Indent._0;
        arrStyles[3].color = Style_Color.text;

        arrStyles[4].name = "@@author";
        arrStyles[4].id = 4;
        arrStyles[4].font = TBookCSS.Style_Font.text;
        arrStyles[4].size = TBookCSS.Style_Size.rem0_83;
        arrStyles[4].just = Style_Just.right;
        arrStyles[4].justlast = Style_Just.inherit;
        arrStyles[4].bold = Style_OnOff.off;
        arrStyles[4].italic = Style_OnOff.off;
        arrStyles[4].razr = Style_OnOff.on;
        arrStyles[4].shadow = Style_OnOff.off;
        arrStyles[4].hyph = Style_OnOff.on;
        arrStyles[4].top = Style_MarginV.rem0_5;
        arrStyles[4].left = Style_MarginH._0;
        arrStyles[4].right = Style_MarginH.rem1_0;
        arrStyles[4].bottom = Style_MarginV.rem2_0;
        arrStyles[4].indent = TBookCSS.Style_Indent._0;
        arrStyles[4].color = Style_Color.text;

        arrStyles[5].name = "@@sequence";
        arrStyles[5].id = 5;
        arrStyles[5].font = TBookCSS.Style_Font.text;
        arrStyles[5].size = TBookCSS.Style_Size.rem0_83;
        arrStyles[5].just = Style_Just.right;
        arrStyles[5].justlast = Style_Just.inherit;
        arrStyles[5].bold = Style_OnOff.off;
        arrStyles[5].italic = Style_OnOff.off;
        arrStyles[5].razr = Style_OnOff.on;
        arrStyles[5].shadow = Style_OnOff.off;
        arrStyles[5].hyph = Style_OnOff.on;
        arrStyles[5].top = Style_MarginV._0;
        arrStyles[5].left = Style_MarginH._0;
        arrStyles[5].right = Style_MarginH._0;
        arrStyles[5].bottom = Style_MarginV.rem1_0;
        arrStyles[5].indent = TBookCSS.Style_Indent._0;
        arrStyles[5].color = Style_Color.text;

        arrStyles[6].name = "@@cite";
        arrStyles[6].id = 6;
        arrStyles[6].font = TBookCSS.Style_Font.text;
        arrStyles[6].size = TBookCSS.Style_Size.rem0_9;
        arrStyles[6].just = Style_Just.inherit;
        arrStyles[6].justlast = Style_Just.inherit;
        arrStyles[6].bold = Style_OnOff.off;
        arrStyles[6].italic = Style_OnOff.on;
        arrStyles[6].razr = Style_OnOff.off;
        arrStyles[6].shadow = Style_OnOff.off;
        arrStyles[6].hyph = Style_OnOff.on;
        arrStyles[6].top = Style_MarginV.rem1_0;
        arrStyles[6].left = Style_MarginH.rem1_0;
        arrStyles[6].right = Style_MarginH.rem1_0;
        arrStyles[6].bottom = Style_MarginV.rem1_0;
        arrStyles[6].indent = TBookCSS.Style_Indent.rem1_0;
        arrStyles[6].color = Style_Color.text;

        arrStyles[7].name = "@@code";
        arrStyles[7].id = 7;
        arrStyles[7].font = TBookCSS.Style_Font.code;
        arrStyles[7].size = TBookCSS.Style_Size.rem0_83;
        arrStyles[7].just = Style_Just.left;
        arrStyles[7].justlast = Style_Just.left;
        arrStyles[7].bold = Style_OnOff.off;
        arrStyles[7].italic = Style_OnOff.off;
        arrStyles[7].razr = Style_OnOff.off;
        arrStyles[7].shadow = Style_OnOff.off;
        arrStyles[7].hyph = Style_OnOff.off;
        arrStyles[7].top = Style_MarginV._0;
        arrStyles[7].left = Style_MarginH._0;
        arrStyles[7].right = Style_MarginH._0;
        arrStyles[7].bottom = Style_MarginV._0;
        arrStyles[7].indent = TBookCSS.Style_Indent._0;
        arrStyles[7].color = Style_Color.text;

        arrStyles[8].name = "@@poem";
        arrStyles[8].id = 8;
        arrStyles[8].font = TBookCSS.Style_Font.text;
        arrStyles[8].size = TBookCSS.Style_Size.rem1_0;
        arrStyles[8].just = Style_Just.left;
        arrStyles[8].justlast = Style_Just.right;
        arrStyles[8].bold = Style_OnOff.off;
        arrStyles[8].italic = Style_OnOff.off;
        arrStyles[8].razr = Style_OnOff.off;
        arrStyles[8].shadow = Style_OnOff.off;
        arrStyles[8].hyph = Style_OnOff.off;
        arrStyles[8].top = Style_MarginV._0;
        arrStyles[8].left = Style_MarginH.rem1_0;
        arrStyles[8].right = Style_MarginH._0;
        arrStyles[8].bottom = Style_MarginV._0;
        arrStyles[8].indent = TBookCSS.Style_Indent._0;
        arrStyles[8].color = Style_Color.text;

        // getCSSString leaves out alignment, letter spacing, hyphenation, all margins and indent
        // for this id, so the inherit values below change only saved strings and settings lists.
        // Its output comes from font, size, bold, italic, shadow and colour; with these defaults
        // outside pro mode that is
        // font-family:firstletter;font-size:2.0rem;font-weight:normal;font-style:normal;text-shadow:on;reader-color:text;
        arrStyles[9].name = "@@firstletter";
        arrStyles[9].id = 9;
        arrStyles[9].size = TBookCSS.Style_Size.rem2_0;
        arrStyles[9].bold = Style_OnOff.off;
        arrStyles[9].italic = Style_OnOff.off;
        arrStyles[9].shadow = Style_OnOff.on;
        arrStyles[9].color = Style_Color.fletter;
        arrStyles[9].font = TBookCSS.Style_Font.fletter;
        arrStyles[9].just = TBookCSS.Style_Just.inherit;
        arrStyles[9].justlast = Style_Just.inherit;
        arrStyles[9].razr = Style_OnOff.inherit;
        arrStyles[9].hyph = Style_OnOff.inherit;
        arrStyles[9].top = Style_MarginV.inherit;
        arrStyles[9].left = Style_MarginH.inherit;
        arrStyles[9].right = Style_MarginH.inherit;
        arrStyles[9].bottom = Style_MarginV.inherit;
        arrStyles[9].indent = TBookCSS.Style_Indent.inherit;

        // For this id getCSSString writes only the indent and then, through its final else branch,
        // reader-color:text; whatever the mode or device, so the other fields here matter only for
        // saving and for the settings lists. The defaults yield
        // text-indent:1.0em;reader-color:text;
        arrStyles[10].name = "@@text";
        arrStyles[10].id = 10;
        arrStyles[10].indent = TBookCSS.Style_Indent.rem1_0;
        arrStyles[10].font = TBookCSS.Style_Font.inherit;
        arrStyles[10].size = TBookCSS.Style_Size.inherit;
        arrStyles[10].just = Style_Just.inherit;
        arrStyles[10].justlast = Style_Just.inherit;
        arrStyles[10].bold = Style_OnOff.inherit;
        arrStyles[10].italic = Style_OnOff.inherit;
        arrStyles[10].razr = Style_OnOff.inherit;
        arrStyles[10].shadow = Style_OnOff.inherit;
        arrStyles[10].hyph = Style_OnOff.inherit;
        arrStyles[10].top = Style_MarginV.inherit;
        arrStyles[10].left = Style_MarginH.inherit;
        arrStyles[10].right = Style_MarginH.inherit;
        arrStyles[10].bottom = Style_MarginV.inherit;
        arrStyles[10].color = Style_Color.inherit;

        // For this id getCSSString writes font, hyphenation, left and right margins, indent and
        // colour, and leaves out size, alignment, weight, style, spacing, shadow and vertical
        // margins. With these defaults outside pro mode the result is
        // font-family:text;margin-left:0;margin-right:0;text-indent:0.5em;reader-color:text;
        // because hyph is inherit and adds nothing.
        arrStyles[11].name = "@@notes";
        arrStyles[11].id = 11;
        arrStyles[11].indent = TBookCSS.Style_Indent.rem0_5;
        arrStyles[11].font = TBookCSS.Style_Font.text;
        arrStyles[11].color = Style_Color.text;
        arrStyles[11].size = TBookCSS.Style_Size.inherit;
        arrStyles[11].just = Style_Just.inherit;
        arrStyles[11].justlast = Style_Just.inherit;
        arrStyles[11].bold = Style_OnOff.inherit;
        arrStyles[11].italic = Style_OnOff.inherit;
        arrStyles[11].razr = Style_OnOff.inherit;
        arrStyles[11].shadow = Style_OnOff.inherit;
        arrStyles[11].hyph = Style_OnOff.inherit;
        arrStyles[11].top = Style_MarginV.inherit;
        arrStyles[11].left = Style_MarginH._0;
        arrStyles[11].right = Style_MarginH._0;
        arrStyles[11].bottom = Style_MarginV.inherit;
    }

    /**
     * Created with MAX_STYLES null slots when the object is constructed and indexed by the STYLE_*
     * constants. Until setDefault fills it, setRealStyleCSS and any other read of an entry's
     * fields throw NullPointerException.
     */
    public TOneStyles[] arrStyles = new TBookCSS.TOneStyles[MAX_STYLES];

    /**
     * False until setDefault sets it to true.
     */
    public boolean enableInverseStyles;

    /**
     * Every enum here pairs a constant with the int code that getString4SaveOneStyles writes and
     * fromInt reads back. The codes, not the ordinals, are stored, so constants can be reordered
     * freely, but a code must stay attached to its constant for earlier strings to decode to the
     * same value.
     */
    public enum Style_Just {
        inherit(0),
        left(1),
        right(2),
        center(3),
        align(4);

        private final int value;

        Style_Just(int value) {
            this.value = value;
        }

        /**
         * Linear search over values(); a code no constant carries, such as 7 here, returns null,
         * and setOneStylesFromString treats that null as keep the current value. Each enum's
         * fromInt works the same way.
         */
        public static Style_Just fromInt(int v) {
            for (Style_Just d: values()) {
                if (d.getValue() == v)
                    return d;
            }
            return null;
        }

        /**
         * Walks values() in declaration order, as getStringArray does, so the two arrays are
         * parallel: element k of each describes the same constant. For this enum the result is 0,
         * 1, 2, 3, 4.
         */
        public static int[] getIntArray() {
            Style_Just[] dd = Style_Just.values();
            int[] out = new int[dd.length];
            int i = 0;
            for (Style_Just d: dd) {
                out[i] = d.getValue();
                i++;
            }
            return out;
        }

        /**
         * Labels are read from Android string resources through mainApp.appContext, which must be
         * available when this runs. The index advances only inside a matched case, so every
         * constant needs its own case; without one its slot would be taken by the next label and
         * the final element would stay null, breaking the pairing with getIntArray.
         */
        public static String[] getStringArray() {
            Style_Just[] dd = Style_Just.values();
            String[] out = new String[dd.length];
            int i = 0;
            for (Style_Just d: dd) {
                switch (d) {
                    case inherit:out[i] = mainApp.appContext.getString(R.string.setting_styles_value_inherit);i++;break;
                    case left:   out[i] = mainApp.appContext.getString(R.string.setting_styles_value_left);i++;break;
                    case right:  out[i] = mainApp.appContext.getString(R.string.setting_styles_value_right);i++;break;
                    case center: out[i] = mainApp.appContext.getString(R.string.setting_styles_value_center);i++;break;
                    case align:  out[i] = mainApp.appContext.getString(R.string.setting_styles_value_justify);i++;break;
                }
            }
            return out;
        }


        public int getValue() {
            return value;
        }
    }

    /**
     * Codes 1 to 16 grow with the size, and getCSSString writes the matching rem value, so rem1_44
     * (code 11) becomes font-size:1.44rem;. Apart from inherit, the labels in getStringArray are
     * literal text rather than string resources.
     */
    public enum Style_Size {
        inherit(0),
        rem0_65(1),
        rem0_7(2),
        rem0_76(3),
        rem0_83(4),
        rem0_9(5),
        rem1_0(6),
        rem1_1(7),
        rem1_17(8),
        rem1_23(9),
        rem1_3(10),
        rem1_44(11),
        rem1_6(12),
        rem1_8(13),
        rem2_0(14),
        rem2_5(15),
        rem3_0(16);

        private final int value;

        Style_Size(int value) {
            this.value = value;
        }

        public static Style_Size fromInt(int v) {
            for (Style_Size d: values()) {
                if (d.getValue() == v)
                    return d;
            }
            return null;
        }


        public static int[] getIntArray() {
            Style_Size[] dd = Style_Size.values();
            int[] out = new int[dd.length];
            int i = 0;
            for (Style_Size d: dd) {
                out[i] = d.getValue();
                i++;
            }
            return out;
        }

        public static String[] getStringArray() {
            Style_Size[] dd = Style_Size.values();
            String[] out = new String[dd.length];
            int i = 0;
            for (Style_Size d: dd) {
                switch (d) {
                    case inherit:   out[i] = mainApp.appContext.getString(R.string.setting_styles_value_inherit);i++;break;
                    case rem0_65:   out[i] = "0.65 rem";i++;break;
                    case rem0_7:    out[i] = "0.7 rem";i++;break;
                    case rem0_76:   out[i] = "0.76 rem";i++;break;
                    case rem0_83:   out[i] = "0.83 rem";i++;break;
                    case rem0_9:    out[i] = "0.9 rem";i++;break;
                    case rem1_0:    out[i] = "1.0 rem";i++;break;
                    case rem1_1:    out[i] = "1.1 rem";i++;break;
                    case rem1_17:   out[i] = "1.17 rem";i++;break;
                    case rem1_23:   out[i] = "1.23 rem";i++;break;
                    case rem1_3:    out[i] = "1.3 rem";i++;break;
                    case rem1_44:   out[i] = "1.44 rem";i++;break;
                    case rem1_6:    out[i] = "1.6 rem";i++;break;
                    case rem1_8:    out[i] = "1.8 rem";i++;break;
                    case rem2_0:    out[i] = "2.0 rem";i++;break;
                    case rem2_5:    out[i] = "2.5 rem";i++;break;
                    case rem3_0:    out[i] = "3.0 rem";i++;break;
                }
            }
            return out;
        }


        public int getValue() {
            return value;
        }
    }

    /**
     * Percentage constants become % values and the rem-named constants become em values, both in
     * the labels and in getCSSString, e.g. rem1_0 gives margin-top:1.0em;. Codes 1 to 11 follow
     * declaration order; the rem group uses 12 to 18.
     */
    public enum Style_MarginV {
        inherit(0),
        _0(1),
        p1(2),
        p2(3),
        p3(4),
        p4(5),
        p5(6),
        p6(7),
        p7(8),
        p8(9),
        p9(10),
        p10(11),
        /**
         * Its place before rem0_5 puts it first among the em values in both arrays, while its
         * code, 18, is the highest; getIntArray therefore returns 0 to 11, then 18, then 12 to 17.
         */
        rem0_25(18),
        rem0_5(12),
        rem1_0(13),
        rem1_5(14),
        rem2_0(15),
        rem3_0(16),
        rem4_0(17);

        private final int value;

        Style_MarginV(int value) {
            this.value = value;
        }

        public static Style_MarginV fromInt(int v) {
            for (Style_MarginV d: values()) {
                if (d.getValue() == v)
                    return d;
            }
            return null;
        }

        public static int[] getIntArray() {
            Style_MarginV[] dd = Style_MarginV.values();
            int[] out = new int[dd.length];
            int i = 0;
            for (Style_MarginV d: dd) {
                out[i] = d.getValue();
                i++;
            }
            return out;
        }

        public static String[] getStringArray() {
            Style_MarginV[] dd = Style_MarginV.values();
            String[] out = new String[dd.length];
            int i = 0;
            for (Style_MarginV d: dd) {
                switch (d) {
                    case inherit:   out[i] = mainApp.appContext.getString(R.string.setting_styles_value_inherit);i++;break;
                    case _0:    out[i] = "0";i++;break;
                    case p1 :   out[i] = "1%";i++;break;
                    case p2 :   out[i] = "2%";i++;break;
                    case p3 :   out[i] = "3%";i++;break;
                    case p4 :   out[i] = "4%";i++;break;
                    case p5 :   out[i] = "5%";i++;break;
                    case p6 :   out[i] = "6%";i++;break;
                    case p7 :   out[i] = "7%";i++;break;
                    case p8 :   out[i] = "8%";i++;break;
                    case p9 :   out[i] = "9%";i++;break;
                    case p10 :   out[i] = "10%";i++;break;
                    case rem0_5 :   out[i] = "0.5 em";i++;break;
                    case rem1_0 :   out[i] = "1.0 em";i++;break;
                    case rem1_5 :   out[i] = "1.5 em";i++;break;
                    case rem2_0 :   out[i] = "2.0 em";i++;break;
                    case rem3_0 :   out[i] = "3.0 em";i++;break;
                    case rem4_0 :   out[i] = "4.0 em";i++;break;
                    case rem0_25 :   out[i] = "0.25 em";i++;break;
                }
            }
            return out;
        }


        public int getValue() {
            return value;
        }
    }

    /**
     * Same layout as Style_MarginV but with a different percentage set, so names shared by the two
     * enums carry different codes: p10 is 11 in Style_MarginV and 7 here, and p5 is 6 there and 5
     * here. A code must be decoded with the enum of the field it came from, which
     * setOneStylesFromString does by position.
     */
    public enum Style_MarginH {
        inherit(0),
        _0(1),
        p1(2),
        p2(3),
        p3(4),
        p5(5),
        p7(6),
        p10(7),
        p12(8),
        p15(9),
        p18(10),
        p20(11),
        rem0_25(18),
        rem0_5(12),
        rem1_0(13),
        rem1_5(14),
        rem2_0(15),
        rem3_0(16),
        rem4_0(17);

        private final int value;

        Style_MarginH(int value) {
            this.value = value;
        }

        public static Style_MarginH fromInt(int v) {
            for (Style_MarginH d: values()) {
                if (d.getValue() == v)
                    return d;
            }
            return null;
        }

        public static int[] getIntArray() {
            Style_MarginH[] dd = Style_MarginH.values();
            int[] out = new int[dd.length];
            int i = 0;
            for (Style_MarginH d: dd) {
                out[i] = d.getValue();
                i++;
            }
            return out;
        }

        public static String[] getStringArray() {
            Style_MarginH[] dd = Style_MarginH.values();
            String[] out = new String[dd.length];
            int i = 0;
            for (Style_MarginH d: dd) {
                switch (d) {
                    case inherit:   out[i] = mainApp.appContext.getString(R.string.setting_styles_value_inherit);i++;break;
                    case _0:    out[i] = "0";i++;break;
                    case p1 :   out[i] = "1%";i++;break;
                    case p2 :   out[i] = "2%";i++;break;
                    case p3 :   out[i] = "3%";i++;break;
                    case p5 :   out[i] = "5%";i++;break;
                    case p7 :   out[i] = "7%";i++;break;
                    case p10 :   out[i] = "10%";i++;break;
                    case p12 :   out[i] = "12%";i++;break;
                    case p15 :   out[i] = "15%";i++;break;
                    case p18 :   out[i] = "18%";i++;break;
                    case p20 :   out[i] = "20%";i++;break;
                    case rem0_5 :   out[i] = "0.5 em";i++;break;
                    case rem1_0 :   out[i] = "1.0 em";i++;break;
                    case rem1_5 :   out[i] = "1.5 em";i++;break;
                    case rem2_0 :   out[i] = "2.0 em";i++;break;
                    case rem3_0 :   out[i] = "3.0 em";i++;break;
                    case rem4_0 :   out[i] = "4.0 em";i++;break;
                    case rem0_25 :   out[i] = "0.25 em";i++;break;
                }
            }
            return out;
        }


        public int getValue() {
            return value;
        }
    }

    /**
     * Indent has no percentage values. As in the margin enums, rem0_25 sits right after _0 in
     * declaration order but carries the highest code, 8, so getIntArray returns 0, 1, 8, 2, 3, 4,
     * 5, 6, 7.
     */
    public enum Style_Indent {
        inherit(0),
        _0(1),
        rem0_25(8),
        rem0_5(2),
        rem1_0(3),
        rem1_5(4),
        rem2_0(5),
        rem3_0(6),
        rem4_0(7);

        private final int value;

        Style_Indent(int value) {
            this.value = value;
        }

        public static Style_Indent fromInt(int v) {
            for (Style_Indent d: values()) {
                if (d.getValue() == v)
                    return d;
            }
            return null;
        }

        public static int[] getIntArray() {
            Style_Indent[] dd = Style_Indent.values();
            int[] out = new int[dd.length];
            int i = 0;
            for (Style_Indent d: dd) {
                out[i] = d.getValue();
                i++;
            }
            return out;
        }

        public static String[] getStringArray() {
            Style_Indent[] dd = Style_Indent.values();
            String[] out = new String[dd.length];
            int i = 0;
            for (Style_Indent d: dd) {
                switch (d) {
                    case inherit:   out[i] = mainApp.appContext.getString(R.string.setting_styles_value_inherit);i++;break;
                    case _0:    out[i] = "0";i++;break;
                    case rem0_5 :   out[i] = "0.5 em";i++;break;
                    case rem1_0 :   out[i] = "1.0 em";i++;break;
                    case rem1_5 :   out[i] = "1.5 em";i++;break;
                    case rem2_0 :   out[i] = "2.0 em";i++;break;
                    case rem3_0 :   out[i] = "3.0 em";i++;break;
                    case rem4_0 :   out[i] = "4.0 em";i++;break;
                    case rem0_25 :   out[i] = "0.25 em";i++;break;
                }
            }
            return out;
        }


        public int getValue() {
            return value;
        }
    }

    /**
     * getCSSString turns these into reader-color declarations, but which value is written depends
     * on the device branch there: on a standard device each maps directly, while on the onyx_color
     * and usereink branch text and user1 to user4 all become text.
     */
    public enum Style_Color {
        inherit(0),
        text(1),
        link(2),
        title(3),
        fletter(4),
        user1(5),
        user2(6),
        user3(7),
        user4(8)
        ;

        private final int value;

        Style_Color(int value) {
            this.value = value;
        }

        public static Style_Color fromInt(int v) {
            for (Style_Color d: values()) {
                if (d.getValue() == v)
                    return d;
            }
            return null;
        }

        public static int[] getIntArray() {
            Style_Color[] dd = Style_Color.values();
            int[] out = new int[dd.length];
            int i = 0;
            for (Style_Color d: dd) {
                out[i] = d.getValue();
                i++;
            }
            return out;
        }

        public static String[] getStringArray() {
            Style_Color[] dd = Style_Color.values();
            String[] out = new String[dd.length];
            int i = 0;
            for (Style_Color d: dd) {
                switch (d) {
                    case inherit:   out[i] = mainApp.appContext.getString(R.string.setting_styles_value_inherit);i++;break;
                    case text:   out[i] = mainApp.appContext.getString(R.string.setting_colors_colortext);i++;break;
                    case link:   out[i] = mainApp.appContext.getString(R.string.setting_colors_colorlink);i++;break;
                    case title:  out[i] = mainApp.appContext.getString(R.string.setting_colors_colortitle);i++;break;
                    case fletter:out[i] = mainApp.appContext.getString(R.string.setting_colors_colorflet);i++;break;
                    case user1:  out[i] = mainApp.appContext.getString(R.string.setting_colors_colorcustom1);i++;break;
                    case user2:  out[i] = mainApp.appContext.getString(R.string.setting_colors_colorcustom2);i++;break;
                    case user3:  out[i] = mainApp.appContext.getString(R.string.setting_colors_colorcustom3);i++;break;
                    case user4:  out[i] = mainApp.appContext.getString(R.string.setting_colors_colorcustom4);i++;break;
                }
            }
            return out;
        }


        public int getValue() {
            return value;
        }
    }

    /**
     * In getCSSString inherit writes nothing, while on and off each write an explicit declaration,
     * so off is not the same as inherit: for bold, off produces font-weight:normal; rather than
     * leaving the property out.
     */
    public enum Style_OnOff {
        inherit(0),
        on(1),
        off(2);

        private final int value;

        Style_OnOff(int value) {
            this.value = value;
        }

        public static Style_OnOff fromInt(int v) {
            for (Style_OnOff d: values()) {
                if (d.getValue() == v)
                    return d;
            }
            return null;
        }

        public static int[] getIntArray() {
            Style_OnOff[] dd = Style_OnOff.values();
            int[] out = new int[dd.length];
            int i = 0;
            for (Style_OnOff d: dd) {
                out[i] = d.getValue();
                i++;
            }
            return out;
        }

        public static String[] getStringArray() {
            Style_OnOff[] dd = Style_OnOff.values();
            String[] out = new String[dd.length];
            int i = 0;
            for (Style_OnOff d: dd) {
                switch (d) {
                    case inherit:   out[i] = mainApp.appContext.getString(R.string.setting_styles_value_inherit);i++;break;
                    case on:   out[i] = mainApp.appContext.getString(R.string.setting_styles_value_on);i++;break;
                    case off:  out[i] = mainApp.appContext.getString(R.string.setting_styles_value_off);i++;break;
                }
            }
            return out;
        }


        public int getValue() {
            return value;
        }
    }

    /**
     * getCSSString turns each non-inherit constant into a font-family name, with code written as
     * monospace and fletter as firstletter; inherit writes nothing, and the text style skips the
     * font entirely.
     */
    public enum Style_Font {
        inherit(0),
        text(1),
        code(2),
        title(3),
        fletter(4),
        custom1(5),
        custom2(6)
        ;

        private final int value;

        Style_Font(int value) {
            this.value = value;
        }

        public static Style_Font fromInt(int v) {
            for (Style_Font d: values()) {
                if (d.getValue() == v)
                    return d;
            }
            return null;
        }

        public static int[] getIntArray() {
            Style_Font[] dd = Style_Font.values();
            int[] out = new int[dd.length];
            int i = 0;
            for (Style_Font d: dd) {
                out[i] = d.getValue();
                i++;
            }
            return out;
        }

        public static String[] getStringArray() {
            Style_Font[] dd = Style_Font.values();
            String[] out = new String[dd.length];
            int i = 0;
            for (Style_Font d: dd) {
                switch (d) {
                    case inherit:   out[i] = mainApp.appContext.getString(R.string.setting_styles_value_inherit);i++;break;
                    case text:   out[i] = mainApp.appContext.getString(R.string.setting_fonts_text);i++;break;
                    case code:   out[i] = mainApp.appContext.getString(R.string.setting_fonts_monospace);i++;break;
                    case title:  out[i] = mainApp.appContext.getString(R.string.setting_fonts_title);i++;break;
                    case fletter:  out[i] = mainApp.appContext.getString(R.string.setting_fonts_firtsletter);i++;break;
                    case custom1:  out[i] = mainApp.appContext.getString(R.string.setting_fonts_custom1);i++;break;
                    case custom2:  out[i] = mainApp.appContext.getString(R.string.setting_fonts_custom2);i++;break;
                }
            }
            return out;
        }



        public int getValue() {
            return value;
        }
    }

    // Replaces style placeholders (e.g. "@@title") with the style's CSS declarations.
    public String setRealStyleCSS(String css) {
        // Runs in STYLE_* index order; since no placeholder name occurs inside another, that order
        // does not change the result. Example outside pro mode with default styles: p{@@text}
        // becomes p{text-indent:1.0em;reader-color:text;}. Because getCSSString reads mainApp
        // state on each call, the same input can expand differently after the pro mode or device
        // type changes.
        for (int j = 0; j < MAX_STYLES; j++) {
            // Each placeholder is replaced until none is left. This loop ends only because no
            // generated CSS string contains "@@". A replacement text that held a style name would
            // never finish. Every arrStyles entry must have been filled by setDefault, and a null
            // css throws.
            while (css.contains(arrStyles[j].name)) {
                // String.replace substitutes every occurrence at once and returns a new string, so
                // the loop body runs once per style that appears; getCSSString is called afresh on
                // each pass.
                css = css.replace(arrStyles[j].name, arrStyles[j].getCSSString());
            }
        }
        return css;
    }


    /**
     * Sizes arrStyles and bounds the loops in setDefault and setRealStyleCSS; a value above 12
     * would create entries whose name stays null, and setRealStyleCSS would throw when it passes
     * that name to contains.
     */
    public final static int MAX_STYLES = 12;

    /**
     * Indices into arrStyles and the values stored in TOneStyles.id; getCSSString compares id with
     * TITLE, SUBTITLE, FLET, TEXT and NOTES to decide which declarations to write.
     */
    public final static int STYLE_TITLE      = 0;
    public final static int STYLE_SUBTITLE   = 1;
    public final static int STYLE_ANNOTATION = 2;
    public final static int STYLE_EPIGRAPH   = 3;
    public final static int STYLE_AUTHOR     = 4;
    public final static int STYLE_SEQUENCE   = 5;
    public final static int STYLE_CITE       = 6;
    public final static int STYLE_CODE       = 7;
    public final static int STYLE_POEM       = 8;
    public final static int STYLE_FLET       = 9;
    public final static int STYLE_TEXT       = 10;
    public final static int STYLE_NOTES      = 11;

    /**
     * Writes the 15 option codes joined by dots in a fixed order: font, size, just, justlast,
     * bold, italic, razr, shadow, hyph, top, bottom, left, right, indent, color. Name and id are
     * not included, so the caller must know which style a string belongs to. The default title
     * style yields 3.11.3.0.2.2.2.2.2.4.4.7.7.1.3, and a null option field throws
     * NullPointerException.
     */
    public static String getString4SaveOneStyles(TBookCSS.TOneStyles v) {
        StringBuilder s = new StringBuilder();

        s.append(v.font.getValue());
        s.append(".");
        s.append(v.size.getValue());
        s.append(".");
        s.append(v.just.getValue());
        s.append(".");
        s.append(v.justlast.getValue());
        s.append(".");
        s.append(v.bold.getValue());
        s.append(".");
        s.append(v.italic.getValue());
        s.append(".");
        s.append(v.razr.getValue());
        s.append(".");
        s.append(v.shadow.getValue());
        s.append(".");
        s.append(v.hyph.getValue());
        s.append(".");
        // Vertical margins precede horizontal ones here, unlike their order in setDefault;
        // setOneStylesFromString reads positions 9 to 12 as top, bottom, left, right, so both
        // methods must keep this order.
        s.append(v.top.getValue());
        s.append(".");
        s.append(v.bottom.getValue());
        s.append(".");
        s.append(v.left.getValue());
        s.append(".");
        s.append(v.right.getValue());
        s.append(".");
        s.append(v.indent.getValue());
        s.append(".");
        s.append(v.color.getValue());
        return s.toString();
    }

    /**
     * Updates what in place and returns nothing; a null or empty string, or one that does not
     * split into exactly 15 parts, leaves it unchanged. All fifteen parts are decoded before any
     * field is written, so a part that is not a number throws NumberFormatException, caught below,
     * with no field changed. A number no constant carries, e.g. 9 for bold, yields null from
     * fromInt and leaves just that field as it was.
     */
    public static void setOneStylesFromString(String saved, TBookCSS.TOneStyles what) {

        try {
            if (saved != null && saved.length() > 0) {
                // The pattern escapes the dot, which would otherwise match any character. split
                // drops trailing empty strings, so a string cut short after its dots yields fewer
                // than 15 parts and is rejected, while an empty middle part, as in 3..11, reaches
                // Integer.decode and throws.
                String[] v = saved.split("\\.");
                if (v.length == 15) {
                    // Integer.decode also accepts 0x, # and a leading 0 for octal, so a part
                    // written as 010 reads as 8; strings from getString4SaveOneStyles contain
                    // plain non-negative numbers without leading zeros, so they decode exactly.
                    Style_Font font = Style_Font.fromInt(Integer.decode(v[0]));
                    TBookCSS.Style_Size size = Style_Size.fromInt(Integer.decode(v[1]));
                    Style_Just just = Style_Just.fromInt(Integer.decode(v[2]));
                    Style_Just justlast = Style_Just.fromInt(Integer.decode(v[3]));
                    Style_OnOff bold = Style_OnOff.fromInt(Integer.decode(v[4]));
                    Style_OnOff italic = Style_OnOff.fromInt(Integer.decode(v[5]));
                    Style_OnOff razr = Style_OnOff.fromInt(Integer.decode(v[6]));
                    Style_OnOff shadow = Style_OnOff.fromInt(Integer.decode(v[7]));
                    Style_OnOff hyph = Style_OnOff.fromInt(Integer.decode(v[8]));
                    TBookCSS.Style_MarginV top = Style_MarginV.fromInt(Integer.decode(v[9]));
                    TBookCSS.Style_MarginV bottom = Style_MarginV.fromInt(Integer.decode(v[10]));
                    TBookCSS.Style_MarginH left = Style_MarginH.fromInt(Integer.decode(v[11]));
                    TBookCSS.Style_MarginH right = Style_MarginH.fromInt(Integer.decode(v[12]));
                    TBookCSS.Style_Indent indent = Style_Indent.fromInt(Integer.decode(v[13]));
                    Style_Color color = Style_Color.fromInt(Integer.decode(v[14]));

                    // A field is replaced only when its code was recognised, so an unknown code
                    // keeps the current value instead of writing null, which getCSSString and
                    // getString4SaveOneStyles could not handle.
                    if (null!=font) {
                        what.font = font;
                    }
                    if (null!=size) {
                        what.size = size;
                    }
                    if (null!=just) {
                        what.just = just;
                    }
                    if (null!=justlast) {
                        what.justlast = justlast;
                    }
                    if (null!=bold) {
                        what.bold = bold;
                    }
                    if (null!=italic) {
                        what.italic = italic;
                    }
                    if (null!=razr) {
                        what.razr = razr;
                    }
                    if (null!=shadow) {
                        what.shadow = shadow;
                    }
                    if (null!=hyph) {
                        what.hyph = hyph;
                    }
                    if (null!=top) {
                        what.top= top;
                    }
                    if (null!=bottom) {
                        what.bottom= bottom;
                    }
                    if (null!=left) {
                        what.left= left;
                    }
                    if (null!=right) {
                        what.right= right;
                    }
                    if (null!=indent) {
                        what.indent= indent;
                    }
                    if (null!=color) {
                        what.color= color;
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * One paragraph style. name and id are package-private and only setDefault sets them here,
     * while the fifteen public option fields can be edited directly or loaded by
     * setOneStylesFromString.
     */
    public static class TOneStyles implements Serializable {
        String name;
        /**
         * Defaults to 0, which is STYLE_TITLE, so a TOneStyles built outside setDefault is treated
         * as the title style on the onyx_color and usereink branch of getCSSString unless its id
         * is set.
         */
        int id = 0;
        public Style_Font        font;
        public Style_Size        size;
        public Style_Just        just, justlast;
        public Style_Color       color;
        public Style_OnOff       bold, italic, shadow, hyph, razr;
        public Style_MarginV     top, bottom;
        public Style_MarginH     left, right;
        public Style_Indent      indent;

        /**
         * Appends one name:value; pair for each option not set to inherit, in a fixed order, then
         * a reader-color declaration chosen by mode and device. The id flags below remove whole
         * groups of options for the first-letter, text and notes styles, as traced in setDefault.
         * A null option field that is not skipped for this id throws NullPointerException at its
         * switch.
         */
        public String getCSSString() {
            StringBuilder s = new StringBuilder();
            s.setLength(0);

            // The groups are chosen by id alone, so a TOneStyles whose id is 9, 10 or 11 gets the
            // reduced output whatever its name.
            boolean fletter = id == STYLE_FLET;
            boolean text = id == STYLE_TEXT;
            boolean notes = id == STYLE_NOTES;

            if (!text) switch (font) {
                case text:
                    s.append("font-family:text;");
                    break;
                case code:
                    s.append("font-family:monospace;");
                    break;
                case title:
                    s.append("font-family:title;");
                    break;
                case fletter:
                    s.append("font-family:firstletter;");
                    break;
                case custom1:
                    s.append("font-family:custom1;");
                    break;
                case custom2:
                    s.append("font-family:custom2;");
                    break;
            }

            // rem values are relative to the root font size, so sizes do not compound when styles
            // nest, unlike the em values used for margins and indent further down. Skipped for
            // notes as well as text.
            if (!notes && !text)
                switch (size) {
                    case rem0_65:
                        s.append("font-size:0.65rem;");
                        break;
                    case rem0_7:
                        s.append("font-size:0.7rem;");
                        break;
                    case rem0_76:
                        s.append("font-size:0.76rem;");
                        break;
                    case rem0_83:
                        s.append("font-size:0.83rem;");
                        break;
                    case rem0_9:
                        s.append("font-size:0.9rem;");
                        break;
                    case rem1_0:
                        s.append("font-size:1.0rem;");
                        break;
                    case rem1_1:
                        s.append("font-size:1.1rem;");
                        break;
                    case rem1_17:
                        s.append("font-size:1.17rem;");
                        break;
                    case rem1_23:
                        s.append("font-size:1.23rem;");
                        break;
                    case rem1_3:
                        s.append("font-size:1.3rem;");
                        break;
                    case rem1_44:
                        s.append("font-size:1.44rem;");
                        break;
                    case rem1_6:
                        s.append("font-size:1.6rem;");
                        break;
                    case rem1_8:
                        s.append("font-size:1.8rem;");
                        break;
                    case rem2_0:
                        s.append("font-size:2.0rem;");
                        break;
                    case rem2_5:
                        s.append("font-size:2.5rem;");
                        break;
                    case rem3_0:
                        s.append("font-size:3.0rem;");
                        break;
                }

            // Both alignment switches are skipped for the first-letter, notes and text styles;
            // align is written as justify.
            if (!fletter && !notes && !text)
                switch (just) {
                    case left:
                        s.append("text-align:left;");
                        break;
                    case right:
                        s.append("text-align:right;");
                        break;
                    case center:
                        s.append("text-align:center;");
                        break;
                    case align:
                        s.append("text-align:justify;");
                        break;
                }

            if (!fletter && !notes && !text)
                switch (justlast) {
                    case left:
                        s.append("text-align-last:left;");
                        break;
                    case right:
                        s.append("text-align-last:right;");
                        break;
                    case center:
                        s.append("text-align-last:center;");
                        break;
                    case align:
                        s.append("text-align-last:justify;");
                        break;
                }

            if (!notes && !text) switch (bold) {
                case on:
                    s.append("font-weight:bold;");
                    break;
                case off:
                    s.append("font-weight:normal;");
                    break;
            }

            if (!notes && !text) switch (italic) {
                case on:
                    s.append("font-style:italic;");
                    break;
                case off:
                    s.append("font-style:normal;");
                    break;
            }

            if (!fletter && !notes && !text) switch (razr) {
                case on:
                    s.append("letter-spacing:1;");
                    break;
                case off:
                    s.append("letter-spacing:normal;");
                    break;
            }

            // Shadow, hyphenation and the reader-color lines below write their own value words
            // (on/off, 1/0 and named colours) rather than standard CSS values, so the code that
            // reads this string must recognise those exact spellings.
            if (!notes && !text) switch (shadow) {
                case on:
                    s.append("text-shadow:on;");
                    break;
                case off:
                    s.append("text-shadow:off;");
                    break;
            }

            // Hyphenation is the only one of the on/off switches the notes style keeps; it is
            // skipped for first-letter and text only.
            if (!fletter && !text) switch (hyph) {
                case on:
                    s.append("hyphens:1;");
                    break;
                case off:
                    s.append("hyphens:0;");
                    break;
            }

            // Vertical margins are written for the nine ordinary styles only; p-constants become
            // percentages and the rem-named ones em, e.g. the author default rem0_5 gives
            // margin-top:0.5em;.
            if (!fletter && !notes && !text) switch (top) {
                case _0:
                    s.append("margin-top:0;");
                    break;
                case p1:
                    s.append("margin-top:1%;");
                    break;
                case p2:
                    s.append("margin-top:2%;");
                    break;
                case p3:
                    s.append("margin-top:3%;");
                    break;
                case p4:
                    s.append("margin-top:4%;");
                    break;
                case p5:
                    s.append("margin-top:5%;");
                    break;
                case p6:
                    s.append("margin-top:6%;");
                    break;
                case p7:
                    s.append("margin-top:7%;");
                    break;
                case p8:
                    s.append("margin-top:8%;");
                    break;
                case p9:
                    s.append("margin-top:9%;");
                    break;
                case p10:
                    s.append("margin-top:10%;");
                    break;
                case rem0_5:
                    s.append("margin-top:0.5em;");
                    break;
                case rem1_0:
                    s.append("margin-top:1.0em;");
                    break;
                case rem1_5:
                    s.append("margin-top:1.5em;");
                    break;
                case rem2_0:
                    s.append("margin-top:2.0em;");
                    break;
                case rem3_0:
                    s.append("margin-top:3.0em;");
                    break;
                case rem4_0:
                    s.append("margin-top:4.0em;");
                    break;
                case rem0_25:
                    s.append("margin-top:0.25em;");
                    break;
            }


            if (!fletter && !notes && !text)  switch (bottom) {
                case _0:
                    s.append("margin-bottom:0;");
                    break;
                case p1:
                    s.append("margin-bottom:1%;");
                    break;
                case p2:
                    s.append("margin-bottom:2%;");
                    break;
                case p3:
                    s.append("margin-bottom:3%;");
                    break;
                case p4:
                    s.append("margin-bottom:4%;");
                    break;
                case p5:
                    s.append("margin-bottom:5%;");
                    break;
                case p6:
                    s.append("margin-bottom:6%;");
                    break;
                case p7:
                    s.append("margin-bottom:7%;");
                    break;
                case p8:
                    s.append("margin-bottom:8%;");
                    break;
                case p9:
                    s.append("margin-bottom:9%;");
                    break;
                case p10:
                    s.append("margin-bottom:10%;");
                    break;
                case rem0_5:
                    s.append("margin-bottom:0.5em;");
                    break;
                case rem1_0:
                    s.append("margin-bottom:1.0em;");
                    break;
                case rem1_5:
                    s.append("margin-bottom:1.5em;");
                    break;
                case rem2_0:
                    s.append("margin-bottom:2.0em;");
                    break;
                case rem3_0:
                    s.append("margin-bottom:3.0em;");
                    break;
                case rem4_0:
                    s.append("margin-bottom:4.0em;");
                    break;
                case rem0_25:
                    s.append("margin-bottom:0.25em;");
                    break;
            }

            // Horizontal margins also apply to notes, whose _0 defaults give margin-left:0; then
            // margin-right:0;, while the first-letter and text styles skip them.
            if (!fletter && !text) switch (left) {
                case _0:
                    s.append("margin-left:0;");
                    break;
                case p1:
                    s.append("margin-left:1%;");
                    break;
                case p2:
                    s.append("margin-left:2%;");
                    break;
                case p3:
                    s.append("margin-left:3%;");
                    break;
                case p5:
                    s.append("margin-left:5%;");
                    break;
                case p7:
                    s.append("margin-left:7%;");
                    break;
                case p10:
                    s.append("margin-left:10%;");
                    break;
                case p12:
                    s.append("margin-left:12%;");
                    break;
                case p15:
                    s.append("margin-left:15%;");
                    break;
                case p18:
                    s.append("margin-left:18%;");
                    break;
                case p20:
                    s.append("margin-left:20%;");
                    break;
                case rem0_5:
                    s.append("margin-left:0.5em;");
                    break;
                case rem1_0:
                    s.append("margin-left:1.0em;");
                    break;
                case rem1_5:
                    s.append("margin-left:1.5em;");
                    break;
                case rem2_0:
                    s.append("margin-left:2.0em;");
                    break;
                case rem3_0:
                    s.append("margin-left:3.0em;");
                    break;
                case rem4_0:
                    s.append("margin-left:4.0em;");
                    break;
                case rem0_25:
                    s.append("margin-left:0.25em;");
                    break;
            }


            if (!fletter && !text) switch (right) {
                case _0:
                    s.append("margin-right:0;");
                    break;
                case p1:
                    s.append("margin-right:1%;");
                    break;
                case p2:
                    s.append("margin-right:2%;");
                    break;
                case p3:
                    s.append("margin-right:3%;");
                    break;
                case p5:
                    s.append("margin-right:5%;");
                    break;
                case p7:
                    s.append("margin-right:7%;");
                    break;
                case p10:
                    s.append("margin-right:10%;");
                    break;
                case p12:
                    s.append("margin-right:12%;");
                    break;
                case p15:
                    s.append("margin-right:15%;");
                    break;
                case p18:
                    s.append("margin-right:18%;");
                    break;
                case p20:
                    s.append("margin-right:20%;");
                    break;
                case rem0_5:
                    s.append("margin-right:0.5em;");
                    break;
                case rem1_0:
                    s.append("margin-right:1.0em;");
                    break;
                case rem1_5:
                    s.append("margin-right:1.5em;");
                    break;
                case rem2_0:
                    s.append("margin-right:2.0em;");
                    break;
                case rem3_0:
                    s.append("margin-right:3.0em;");
                    break;
                case rem4_0:
                    s.append("margin-right:4.0em;");
                    break;
                case rem0_25:
                    s.append("margin-right:0.25em;");
                    break;
            }

            // Indent is written for every style except first-letter and is the only option the
            // text style keeps; its default rem1_0 gives text-indent:1.0em;.
            if (!fletter) switch (indent) {
                case _0:
                    s.append("text-indent:0;");
                    break;
                case rem0_5:
                    s.append("text-indent:0.5em;");
                    break;
                case rem1_0:
                    s.append("text-indent:1.0em;");
                    break;
                case rem1_5:
                    s.append("text-indent:1.5em;");
                    break;
                case rem2_0:
                    s.append("text-indent:2.0em;");
                    break;
                case rem3_0:
                    s.append("text-indent:3.0em;");
                    break;
                case rem4_0:
                    s.append("text-indent:4.0em;");
                    break;
                case rem0_25:
                    s.append("text-indent:0.25em;");
                    break;
            }


            // Colour depends on global state read at call time, mainApp.proMode and the device
            // type from mainApp.customDevice. In pro mode on a standard device each non-inherit
            // colour maps to its own reader-color value and inherit adds nothing; the text style
            // never enters this branch or the next and always falls to the final else.
            if (mainApp.proMode && mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart) && !text) switch (color) {
                case text:
                    s.append("reader-color:text;");
                    break;
                case link:
                    s.append("reader-color:link;");
                    break;
                case title:
                    s.append("reader-color:title;");
                    break;
                case fletter:
                    s.append("reader-color:firstletter;");
                    break;
                case user1:
                    s.append("reader-color:custom1;");
                    break;
                case user2:
                    s.append("reader-color:custom2;");
                    break;
                case user3:
                    s.append("reader-color:custom3;");
                    break;
                case user4:
                    s.append("reader-color:custom4;");
                    break;
            }
            else
                if (mainApp.proMode && !text && (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_color) || mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.usereink))) {
                    // On onyx_color or usereink devices in pro mode, the first-letter, title and
                    // subtitle styles get fixed colours whatever their color field holds; other
                    // styles keep link, title and firstletter, drop inherit, and map text and
                    // user1 to user4 to text. Example: a cite style set to user3 gets
                    // reader-color:text;.
                    if (id == STYLE_FLET)
                        s.append("reader-color:firstletter;");
                    else if (id == STYLE_TITLE)
                        s.append("reader-color:title;");
                    else if (id == STYLE_SUBTITLE)
                        s.append("reader-color:title;");
                    else
                        switch (color) {
                            // inherit leaves the declaration out, as in the standard branch above;
                            // these two are the only paths that end a style's output without any
                            // reader-color.
                            case inherit:break;
                            case link:
                                s.append("reader-color:link;");
                                break;
                            case title:
                                s.append("reader-color:title;");
                                break;
                            case fletter:
                                s.append("reader-color:firstletter;");
                                break;
                            default:
                                s.append("reader-color:text;");
                                break;
                        }
                }
                else
                    s.append("reader-color:text;");

            // Worked example, default title style in pro mode on a standard device:
            // font-family:title;font-size:1.44rem;text-align:center;font-weight:normal;font-style:normal;letter-spacing:normal;text-shadow:off;hyphens:0;margin-top:3%;margin-bottom:3%;margin-left:10%;margin-right:10%;text-indent:0;reader-color:title;
            // where justlast inherit adds nothing. Outside pro mode the final else replaces the
            // last declaration with reader-color:text;.
            return s.toString();
        }
    }
}
