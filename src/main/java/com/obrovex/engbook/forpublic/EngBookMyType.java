/*
 * Groups the engine's shared enumerations: file types, notification ids and results, go-to
 * commands, selection modes, page indexes, page counting modes, bookmark colors and hyphenation
 * languages. Only TAL_HYPH_LANG has code of its own, a bounds-checked lookup from a stored
 * ordinal.
 */
package com.obrovex.engbook.forpublic;

public class EngBookMyType {

    public enum TAL_FILE_TYPE {
        TXT, ZIP, RAR, RARUnk, A7Z, A7ZUnk, CBZ, CHM, DOC, DOCX_, EPUB, FB3_, FB3DOCX, MHT, MOBI, ODT, PDB, PDBUnk
    }

    public enum TAL_NOTIFY_ID {
        STARTTHREAD, STOPTHREAD, NEWCALCPAGES, FIND, OPENBOOK, SAVEBOOK, CREATEDEBUG, CUSTOM_RESAVEBOOK
    }

    public enum TAL_NOTIFY_RESULT {
        OK, ERROR
    }

    public enum TAL_GOTOCOMMAND {
        FIRSTPAGE, LASTPAGE, PREVPAGE, NEXTPAGE, PREVITEM, NEXTITEM,
        POSITION, POSITION_WITH_CORRECT, POSITION_WITH_CORRECT_EQUAL, POSITION_WITH_CORRECT_EQUALTTS
    }

    public enum TAL_SCREEN_SELECTION_MODE {
        NONE, START, END, DICTIONARY, CLEAR
    }

    public enum TAL_PAGE_INDEX {
        CURR, NEXT, PREV, BACK
    }

    /**
     * SCREEN is the default of both EngineOptions.pageCountMode and PageSetup.pagesCount.
     */
    public enum TAL_SCREEN_PAGES_COUNT {
        SIZE, SCREEN, AUTO
    }

    /**
     * NONE is the color a new EngBookmark starts with.
     */
    public enum TAL_BOOKMARK_COLOR {
        NONE, REDBACK, YELLOWBACK, GREENBACK, TEXTLINE, REDLINE, YELLOWLINE, GREENLINE
    }

    /**
     * The ordinal is what the preferences store and the settings list offers, so the order of the
     * constants is fixed.
     */
    public enum TAL_HYPH_LANG {
        NONE, RUSSIAN, ENGLISH, ENGRUS, RUSGERMAN, UKRAINIAN, ANCIENT_GREEK, BULGARIAN, CZECH, DANISH,
        DUTCH, FINNISH, FRENCH, GERMAN, HUNGARIAN, ICELANDIC, IRISH, ITALIAN, MODERNGREEK, POLISH,
        PORTUGUESE, ROMAN, SLOVAK, SLOVENIAN, SPANISH, SWEDISH;

        /**
         * A value outside 0..25 gives NONE.
         */
        public static TAL_HYPH_LANG fromInt(int value) {
            // There are 26 constants, so fromInt(3) gives ENGRUS, while fromInt(26) or fromInt(-1)
            // falls back to NONE instead of throwing.
            TAL_HYPH_LANG[] all = values();
            if (value < 0 || value >= all.length)
                return NONE;
            return all[value];
        }
    }
}
