/*
 * Represents one font family, backed either by up to eight files indexed by a 3-bit style or by an
 * embedded font resource, and orders families by sort order, then case-insensitive name. The file
 * constructor copies its system flag from the static itSystemFont, so callers set that flag before
 * constructing.
 */
package com.obrovex.engbook.util;

import androidx.annotation.NonNull;

import com.obrovex.engbook.forpublic.EmbeddedFont;

import java.io.File;
import java.util.Comparator;

public class AlOneFont implements Comparable<AlOneFont> {
    public static Comparator<AlOneFont> FontNameComparator
            = new Comparator<AlOneFont>() {

        @Override
        public int compare(AlOneFont font1, AlOneFont font2) {
            return font1.compareTo(font2);
        }
    };

    public static boolean itSystemFont = false;

    public AlOneFont parent;
    public String aName;
    public boolean isSystem;
    // one file per style combination (3 style bits)
    public File [] aFile = new File[8];
    public EmbeddedFont res = null;
    public int aSortOrder = 3;

    @Override
    public int compareTo(@NonNull AlOneFont compareFont) {
                    if (this.aSortOrder == compareFont.aSortOrder) {
                        return this.aName.toLowerCase().compareTo(compareFont.aName.toLowerCase());
                    } else {
                        // A lower sort order comes first: orders 1 and 3 give 1 - 3 = -2.
                        return this.aSortOrder - compareFont.aSortOrder;
                    }
            }

    public AlOneFont(String aName, int style, File aFile, AlOneFont parent) {
        this.parent = parent;
        this.aName = aName;
        this.isSystem = AlOneFont.itSystemFont;

        // Masking maps any style into slots 0–7, so style 9 lands in slot 1.
        style &= 7;
        if (aFile != null) this.aFile[style] = aFile;
    }

    public AlOneFont(EmbeddedFont res) {
        this.parent = null;
        this.res = res;
        this.aName = res.name;
        this.isSystem = false;
    }

    public static void addFontInfo(AlOneFont font, int style, File aFile) {
        style &= 7;
        // A null file leaves the slot untouched, and a repeat for the same style replaces the
        // earlier file.
        if (aFile != null) font.aFile[style] = aFile;
    }
}
