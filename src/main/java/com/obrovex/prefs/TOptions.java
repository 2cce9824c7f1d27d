/*
 * Serializable reader options, made up mostly of public fields with declared defaults. Groups of
 * int constants name the allowed values of several fields. A get and set pair folds the two
 * notes-on-page fields into one signed value. The constructor creates one disabled TStyleTune for
 * each entry of STR_STYLE, so styleTune and STR_STYLE share indices.
 */
package com.obrovex.prefs;

import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.utils.finit;

import java.io.Serializable;

public class TOptions implements Serializable {
    /**
     * Position i here is the index of the matching styleTune entry, so inserting or reordering a
     * name shifts the entry that every later name points to.
     */
    public final static String[] STR_STYLE =
            new String[] {"title", "subtitle", "annotation", "epigraph", "author", "cite", "pre", "poem", "dat"};

    public TStyleTune[ ] styleTune;

    public EngBookMyType.TAL_HYPH_LANG hyph_lang = EngBookMyType.TAL_HYPH_LANG.ENGRUS;
    public boolean chinezeSpecial = false;
    public boolean useAscentAsTopForText = false;

    /**
     * Only meaningful together with showNotesOnPage. Under the defaults (mode 1, count 2),
     * getNotesOnPageOptions reports this field as -2.
     */
    public int notesItemsOnPageCount = 2;

    public int statusSize = 12;
    public boolean statusBold = true;
    public String statusFont1 = "Sans-Serif";
    public boolean statusReverse = false;

    public boolean statusLongClick = true;

    public boolean progressFullLine = true;

    public int scanFileMetadata = 0xff;
    public int scanFileTile1 = 0;
    public int scanFileBookShelf = 0;

// -1 = disable, 1 - top, 2 - bottom, 3 - both
    public int useHeader = 1;
    public int useStatus = 3;
    public int useProgress = 3;

    public int pageSize = -1;

    public int autoTwoColumns = -1;

    public boolean autoTwoColumnsValue = false;

    public int autoTwoColumnsScale = 51;

    public boolean contentOnProgress = false;

    public int rotate_current1 = 0;
    public int rotate_prev1 = -1;

    public boolean rotate_onyx_usesystem = true;
    /**
     * By default the header and the status line use different finit.ESTATUSINFO values: author and
     * title.
     */
    public finit.ESTATUSINFO infoHeader = finit.ESTATUSINFO.author;
    public finit.ESTATUSINFO infoStatus = finit.ESTATUSINFO.title;

    public int menuConfigAccentColor = 0x00f17a0a;
    public int menuConfigTextColor = 0x00e0e0e0;
    public int menuConfigBackColor = 0x00455a64;


    public boolean useNightFiler = true;


    public boolean reverseBookmark = false;

    public float fontChangeStep1 = 0.5f;

    public int imageScale = 0;

    public boolean useListSeparator = false;

    public boolean ttsTimerPinned = true;

    public int ttsSpeed = 100;

    public int ttsTimeOut = 25;
    public int ttsAlarm = 1;
    public int ttsPause = 1;
    public int ttsPauseTime = 500;
    public int ttsSelectedAsStart1 = 0;

    public int ttsReadNotes = 1;
    public boolean ttsSimpleMenu = false;
    public boolean ttsVolumeControl = true;

    public double ttsMotionValue = 0;
    public boolean ttsUseMotion = true;
    public boolean ttsReadAllParagraph = false;
    public boolean ttsImage = true;
    public boolean ttsStopAfterTimer = true;
    public int ttsMaxLen = 2048;

    public int ttsAddBMK = 1;
    public boolean ttsKeepBacklight = true;

    /**
     * The five tts gesture fields below default to 1, 2, 5, 4 and 3, all inside this 0 to 5 range.
     */
    public static final int TTS_COMMAND_NONE = 0;
    public static final int TTS_COMMAND_PREVNEXT = 1;
    public static final int TTS_COMMAND_NEXTPREV = 2;
    public static final int TTS_COMMAND_TONE = 3;
    public static final int TTS_COMMAND_VOLUME = 4;
    public static final int TTS_COMMAND_SPEED = 5;

    public int ttsSwipeX = 1;
    public int ttsDoubleSwipeX = 2;
    public int ttsSwipeY = 5;
    public int ttsDoubleSwipeY = 4;
    public int ttsZoom = 3;

    public boolean ttsVolumeAsTrack = false;

    public int tapTimeLimit1 = 150;
    public int longTapTime = 700;
    public int doubleTapTime = 250;

    public boolean statusBarUseMenuColor = true;

    public int progressLineParam = 0;

    public boolean textMenu = true;
    public boolean saveAsSRC = true;

    public int longTapMode = 2;
    public int shortTapMode = 0;
    public boolean openLinkLongTap = false;
    public boolean pinchFontSize = true;

    public int sideBacklightLeft1 = 1;
    public int sideBacklightRight1 = 1;

    public int dictionaryWord = 2;
    public int dictionaryPhrase = -1;

    public boolean alwaysCopyExternalFile1 = false;

    public int backAction1 = 0;
    public boolean disableTurnBitmap1 = false;

    public int libraryPath = 0;
    public String libraryCustomPath = null;

    public int libraryUseFirstLetter = 1;

    public boolean libraryUseNoMedia = false;

    public boolean libraryUseAliases = false;

    public int libraryBookListPageLimit = 50;

    public boolean libraryCyrillicFirst = false;
    public boolean libraryUseAuthorNick = true;
    public boolean libraryScanSimpleFileType = false;

    /**
     * Allowed values for libraryBookListMode. Its default of 1 is
     * LIBRARY_BOOKLIST_AUTHOR_SERIES_TITLE.
     */
    public static final int LIBRARY_BOOKLIST_AUTHOR_TITLE = 0;
    public static final int LIBRARY_BOOKLIST_AUTHOR_SERIES_TITLE = 1;
    public static final int LIBRARY_BOOKLIST_SERIES_TITLE = 2;

    public int libraryBookListMode = 1; // одно из LIBRARY_BOOKLIST_*

    public int tapGuard = 0; // 0 - не определено, 1 - индикатор на правой границе, 2 - рамка на экране

    public int opdsDownload2Favor = 1; // 0 - не загружать в автоматическом порядке, 1 - спрашивать, 2 - автоматически (и если внешняя, и если в избранном)

    public String opdsDownloadPath1 = null;

    /**
     * The default of 0 equals DOUBLE_TAP_NOUSE, the first of the constants that follow.
     */
    public int useDoubleTap = 0;
    public static final int DOUBLE_TAP_NOUSE = 0;
    public static final int DOUBLE_TAP_DICTIONARY = 1;
    public static final int DOUBLE_TAP_COPY = 2;
    public static final int DOUBLE_TAP_QUICKMENU = 3;
    public static final int DOUBLE_TAP_SELECT = 4;

    public boolean supportFolded = true;
    public boolean useFullscreenSkin = true;

    public int useNotch1 = 0; // 0 - DEFAULT, 1 - SHORT, 2 LONG, 3 - disable fillout

    /**
     * Modes 0 and 2 are returned unchanged, and any other mode returns the item count negated.
     * With the defaults (mode 1, count 2) the result is -2, and with mode 2 the result is 2
     * whatever the count is.
     */
    public int getNotesOnPageOptions() {
        if (showNotesOnPage == 0 || showNotesOnPage == 2)
            return showNotesOnPage;
        else
            return -notesItemsOnPageCount;
    }

    /**
     * Reverses getNotesOnPageOptions. A negative value sets mode 1 and stores its magnitude as the
     * count, so -3 gives mode 1 and count 3. Zero or a positive value is stored as the mode and
     * leaves the count alone. Passing 1 therefore sets mode 1 but keeps the old count, and the
     * next get returns minus that old count.
     */
    public void setNotesOnPageOptions(int value) {
        if (value < 0) {
            showNotesOnPage = 1;
            notesItemsOnPageCount = -value;
        } else {
            showNotesOnPage = value;
        }
    }

    public int showNotesOnPage = 1; // 0 - не показывать и не подчеркивать (никогда), 1 - показывать текст сноски в конце страницы, 2 - подчеркнуть. и всегда только ссылку для перехода
                                    // отрицательное - разное значение: 0 - не использовать (отсюда отрицательные значения для 0 и 2), -1 и меньше - показать на одной странице count (по модулю) сносок
    public int autoscrollMode = 0; // 0 - страница, 1 - по строкам
    public boolean autosaveProfiles = true;

    public boolean dialogSmallTitles = false;

    public int dialogTextScaleX = 90;
    public int statusTextScaleX = 90;
    public boolean dialogUseCover = true;
    public int gammaValue = 10;

    public int gammaMode1 = 2;

    public int tapScale = 10;

    /**
     * Fills every styleTune slot so none is null. Setting enable to false again matches the
     * TStyleTune default.
     */
    public TOptions() {
        styleTune = new TStyleTune[STR_STYLE.length];
        for (int i = 0; i < STR_STYLE.length; i++) {
            styleTune[i] = new TStyleTune();
            styleTune[i].enable = false;
        }
    }

    public int openDialogsTap = 1; // 0 - по longtap, 1 - по singletap, 2 - по doubletap

    public int realCalcPages1 = 0; // 0 - None, 1 - only page count, 2 - all current info

    public boolean useFontsNoto = false;
    public boolean useFontsSystem = false;
    /**
     * Six category slots, each null until a value is assigned.
     */
    public String favorCategories[] = new String[] {null, null, null, null, null, null};
    public boolean favorIsDefault = true;
}
