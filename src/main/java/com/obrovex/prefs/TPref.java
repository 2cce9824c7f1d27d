package com.obrovex.prefs;
import java.io.Serializable;

/**
 * Java serialization never writes static fields, so none of these constants are carried by a
 * serialized instance; each reader gets the values compiled into its own class.
 */
public class TPref implements Serializable {
    /**
     * Back-command codes run from 0 to 7 with no gaps, so they can index an eight-entry list. A
     * new code would be 8, and renumbering an existing one changes what an already stored int
     * means.
     */
    public static final int BACK_COMMAND_MENU = 0;
    public static final int BACK_COMMAND_KEYBACK = 1;
    public static final int BACK_COMMAND_HOME = 2;
    public static final int BACK_COMMAND_BACKWARD_PLUS_BACK = 3;
    public static final int BACK_COMMAND_BACKWARD_PLUS_MENU = 4;
    public static final int BACK_COMMAND_BACKWARD_NEXT_PAGE = 5;
    public static final int BACK_COMMAND_BACKWARD_SYSTEM = 6;
    public static final int BACK_COMMAND_BACKWARD_NOTHING = 7;

    /**
     * Autoscroll time bounds and step share one unit. From 3000 to 120000 in steps of 1000 there
     * are (120000 - 3000) / 1000 = 117 steps, which gives 118 selectable values.
     */
    public static final int AUTOSCROLLTIME_MIN = 3000;
    public static final int AUTOSCROLLTIME_MAX = 120000;
    public static final int AUTOSCROLLTIME_STEP = 1000;

    /**
     * The top speech speed is 16 times the lowest (400 / 25). Each MIN must stay below its MAX for
     * the range to be non-empty.
     */
    public static final int MIN_TTS_SPEED       = 25;
    public static final int MAX_TTS_SPEED       = 400;

    public static final int MIN_TTS_PITCH       = 60;
    public static final int MAX_TTS_PITCH       = 150;

    public static final int MIN_TTS_TIME       = 5;
    public static final int MAX_TTS_TIME       = 180;

    /**
     * The key text is the string value, not the constant name. Renaming a constant leaves the key
     * unchanged, but editing the string does change it.
     */
    private static final String AMIMATION_SECTION = "ANIMATION";
    private static final String AMIMATION_PAR_TYPE = "type";
    private static final String AMIMATION_PAR_USEBACKPAGE = "usebackpage";
    private static final String AMIMATION_PAR_TIME = "time";
    private static final String AMIMATION_PAR_ALWAYS = "always";

    private static final String BOOKMARK_SECTION = "BOOKMARKS";
    /**
     * "sort" is also the value of FILEOPEN_PAR_SORT, so the two entries are told apart only by
     * their section, BOOKMARKS or FILEOPEN.
     */
    private static final String BOOKMARK_PAR_SORT = "sort";
    private static final String BOOKMARK_PAR_CONFIRMDELETE = "deleteconfirm";
    private static final String BOOKMARK_PAR_USETEXT = "usetext";
    private static final String BOOKMARK_PAR_DEFMARKER = "bmkmarker";
    private static final String BOOKMARK_PAR_REVERSECOMMAND = "reversebookmark";

    private static final String BOOKMARKQUICK_PAR_DEFMARKER = "bmkquickmarker";

    private static final String CITE_PAR_DEFMARKER = "citemarkertype";
    private static final String CITEQUICK_PAR_DEFMARKER = "citequickmarker";

    private static final String DEBUG_SECTION = "DEBUG";
    private static final String DEBUG_PAR_ONYX = "onyxprocess";
    private static final String DEBUG_PAR_ONYX2 = "onyxprocess2";

    private static final String FAVOR_SECTION = "FAVORITES";
    /**
     * Category constants are numbered from 0 but their keys from 1. For example, FAVOR_PAR_CAT5
     * maps to "category6".
     */
    private static final String FAVOR_PAR_CAT0 = "category1";
    private static final String FAVOR_PAR_CAT1 = "category2";
    private static final String FAVOR_PAR_CAT2 = "category3";
    private static final String FAVOR_PAR_CAT3 = "category4";
    private static final String FAVOR_PAR_CAT4 = "category5";
    private static final String FAVOR_PAR_CAT5 = "category6";

    private static final String FILEOPEN_SECTION = "FILEOPEN";
    private static final String FILEOPEN_PAR_SORT = "sort";
    private static final String FILEOPEN_PAR_NETWORKSORT = "nsort";
    private static final String FILEOPEN_PAR_SORTINVERSE = "inverse";
    private static final String FILEOPEN_PAR_SORTNETWORKINVERSE = "ninverse";
    private static final String FILEOPEN_PAR_SORTFAVORINVERSE = "invfavor";
    private static final String FILEOPEN_PAR_METADATA = "meta0";
    private static final String FILEOPEN_PAR_TILE = "tile0";
    private static final String FILEOPEN_PAR_LASTSEARCH = "search";
    private static final String FILEOPEN_PAR_BOOKSHELF = "bookshelf";

    private static final String LIBRARY_SECTION = "LIBRARY";
    private static final String LIBRARY_PAR_CUSTOMPATH = "ctpath";
    private static final String LIBRARY_PAR_NOMEDIA ="nomedia";
    private static final String LIBRARY_PAR_USENICK = "usenick";
    private static final String LIBRARY_PAR_USEALIASE = "aliases";
    private static final String LIBRARY_PAR_CYRILLIC = "cyrfirst";
    /**
     * "firstletter" is also the value of PROFILE_PAR_FIRSTLETTER. The two stay separate only while
     * they are kept under different sections.
     */
    private static final String LIBRARY_PAR_FIRSTLETTER ="firstletter";
    private static final String LIBRARY_PAR_DOWNLOADFAVOR = "opdsfavor";
    private static final String LIBRARY_PAR_DOWNLOADPATH = "dlpath";
    private static final String LIBRARY_PAR_PATHS = "usepath";
    private static final String LIBRARY_PAR_PAGELIMIT = "pagelimit";

    private static final String KEY_SECTION = "KEYS";
    private static final String KEY_PAR_HORIZONTALSWIPE = "horizontalswipe";
    private static final String KEY_PAR_VERTICALSWIPE = "verticalswipe";

    private static final String BOOKS_SECTION = "BOOKS";
    /**
     * Each per-format section name adds a suffix to "BOOKS". This lets the same BOOKS_PAR keys be
     * held separately for each format.
     */
    private static final String BOOKS_SECTION_FB2 = "BOOKSFB2";
    private static final String BOOKS_SECTION_CHM = "BOOKSCHM";
    private static final String BOOKS_SECTION_EPUB = "BOOKSEPUB";
    private static final String BOOKS_SECTION_OFFICE = "BOOKSOFFICE";
    private static final String BOOKS_SECTION_HTML = "BOOKSHTML";
    private static final String BOOKS_PAR_USESOFTHYPHEN = "softhyph";
    private static final String BOOKS_PAR_TABLES = "tables";
    private static final String BOOKS_PAR_NOTESUP = "notesup";
    private static final String BOOKS_PAR_STYLES = "style";
    private static final String BOOKS_PAR_PRPAREDIALOG = "preparedialog";
    private static final String BOOKS_PAR_INVERSESTYLES = "inversestyles";

    private static final String BOOKS_PAR_FB2_SUBTITLES = "fb2subtitles";
    private static final String BOOKS_PAR_FB2_ALLSERIES = "fb2allseries";
    private static final String BOOKS_PAR_FB2_STYLES = "fb2styles";

    private static final String BOOKS_PAR_CSS_DISABLECOLOR = "cssdclr";
    private static final String BOOKS_PAR_CSS_FONTSIZE = "cssfontsize";
    private static final String BOOKS_PAR_CSS_INDENT = "cssindent";
    private static final String BOOKS_PAR_CSS_JUSTIFY = "cssjustify";
    private static final String BOOKS_PAR_CSS_HMARGIN = "csshm";
    private static final String BOOKS_PAR_CSS_VMARGIN = "cssvm";

    private static final String BOOKS_PAR_TOPMARGINSFIRST = "usetopfirst";

    /**
     * Each dialog flag is a single distinct bit, so the flags can be combined with | and tested
     * with &. For example, OPEN_DIALOG_FILE | OPEN_DIALOG_RECENT is 0x03. All eight together fill
     * 0xFF, with BASE at 0x40 between OPDS at 0x20 and STORAGE at 0x80. A further flag needs 0x100
     * or higher to avoid overlapping these.
     */
    private static final int OPEN_DIALOG_BASE = 0x000040;
    private static final int OPEN_DIALOG_FILE = 0x000001;
    private static final int OPEN_DIALOG_RECENT = 0x000002;
    private static final int OPEN_DIALOG_LIBRARY = 0x000004;
    private static final int OPEN_DIALOG_FAVOR = 0x000008;
    private static final int OPEN_DIALOG_BOOKMARK = 0x000010;
    private static final int OPEN_DIALOG_OPDS = 0x000020;
    private static final int OPEN_DIALOG_STORAGE = 0x000080;

    private static final String OPTIONS_SECTION = "OPTIONS";
    private static final String OPTIONS_PAR_THEME = "theme";
    private static final String OPTIONS_PAR_ISDAY = "day";
    private static final String OPTIONS_PAR_ISEINK = "iseink";
    private static final String OPTIONS_PAR_FONTCHANGESTEP = "fontchangestep";
    private static final String OPTIONS_PAR_PREVIEW_PERCENT = "previewpercent";
    private static final String OPTIONS_PAR_BACKACTION = "backaction";
    private static final String OPTIONS_PAR_OPENDIALOG_TAP = "opendialogtap";
    private static final String OPTIONS_PAR_STATUSSIZE = "statussize";
    private static final String OPTIONS_PAR_STATUSFONT = "interfacefont";
    private static final String OPTIONS_PAR_STATUSREVERSE = "statusreverse";
    private static final String OPTIONS_PAR_STATUSLONGCLICK = "statuslongclick";
    private static final String OPTIONS_PAR_STATUSBOLD = "statusbold";
    private static final String OPTIONS_PAR_USEDOUBLETAP ="usedoubletap";
    private static final String OPTIONS_PAR_FONTS_USE_SYSTEM = "usesystemfonts";
    private static final String OPTIONS_PAR_FONTS_USE_NOTO = "usenotofonts";
    /**
     * The two dictionary slots differ only by the trailing a or b in their keys.
     */
    private static final String OPTIONS_PAR_DICTIONARY = "dictionarya";
    private static final String OPTIONS_PAR_DICTIONARY2 = "dictionaryb";

    private static final String OPTIONS_PAR_HEADERVISIBLE = "useheader";
    private static final String OPTIONS_PAR_INFOHEADER = "infoheader";
    private static final String OPTIONS_PAR_PINCHFONTSIZE = "pinchfontsize";
    private static final String OPTIONS_PAR_STATUSVISIBLE = "usestatus";
    private static final String OPTIONS_PAR_INFOSTATUS = "infostatus";
    private static final String OPTIONS_PAR_PROGRESSVISIBLE = "useprogress";
    private static final String OPTIONS_PAR_REALPAGES = "realpages";
    private static final String OPTIONS_PAR_NOTESITEMS = "notesitems";
    private static final String OPTIONS_PAR_AUTOSCROLL_ROLL = "autoscrollroll";
    private static final String OPTIONS_PAR_AUTOSCROLL_TIME = "autoscrolltime";
    private static final String OPTIONS_PAR_TWOCOLUMN = "twocolumn";
    private static final String OPTIONS_PAR_TWOCOLUMNSCALE = "twocolumncount";
    private static final String OPTIONS_PAR_GAMMAMODE = "gammam";
    private static final String OPTIONS_PAR_GAMMAVALUE = "gammav";
    private static final String OPTIONS_PAR_NIGHTFILTER = "nightfilter";
    private static final String OPTIONS_PAR_KEEPBACKLIGHT = "keepbacklight";
    private static final String OPTIONS_PAR_BACKLIGHTUNION = "unionbacklight";
    private static final String OPTIONS_PAR_SUPPORTFOLDED = "foldsupport";
    private static final String OPTIONS_PAR_TROUBLEINTERFACE = "interfacetrouble";
    private static final String OPTIONS_PAR_COPYEXTERNALFILES = "copyexternalfilealways";
    private static final String OPTIONS_PAR_AUTOSAVEPROFILES = "autosaveprofiles";
    private static final String OPTIONS_PAR_SHOWNOTES = "shownotes";
    private static final String OPTIONS_PAR_DIALOGSMALLTITLE = "dialogsmalltitles";
    private static final String OPTIONS_PAR_DIALOGUSECOVER = "dialogusecover";
    private static final String OPTIONS_PAR_CONTENTPROGRESS = "contentonprogress";
    private static final String OPTIONS_PAR_DISABLEPAGESEPARATOR = "disableseparator";
    private static final String OPTIONS_PAR_SAVEASSRC = "editsrc";
    private static final String OPTIONS_PAR_TEXTMENU = "textmenu";
    private static final String OPTIONS_PAR_DIALOGSCALEX = "dialogscalex";
    private static final String OPTIONS_PAR_STATUSSCALEX = "statusscalex";
    private static final String OPTIONS_PAR_LISTSEPARATOR = "listdevider";
    private static final String OPTIONS_PAR_PAGESIZE = "pagesize";
    private static final String OPTIONS_PAR_ASCENT_AS_TOP = "ascentastop";
    private static final String OPTIONS_PAR_FULLSCREENSKIN = "fullskin";
    private static final String OPTIONS_PAR_THEMEBUTTON = "themebutton";
    /**
     * The key here is "lastsearch", while FILEOPEN_PAR_LASTSEARCH uses "search". The two do not
     * collide even though their constant names match.
     */
    private static final String OPTIONS_PAR_LASTSEARCH = "lastsearch";
    private static final String OPTIONS_PAR_LONGTAPMODE = "longtapmode";
    private static final String OPTIONS_PAR_SYSTEMSTATUSMENU = "sysstatusmenu";
    private static final String OPTIONS_PAR_LONGTAPLINK = "longtaplink";
    private static final String OPTIONS_PAR_SHORTTAPMODE = "shorttapmode";
    private static final String OPTIONS_PAR_TAPGUARD = "tapguard";
    private static final String OPTIONS_PAR_TAPTIMELIMIT = "taplimittime";
    private static final String OPTIONS_PAR_HYNH = "hyph";
    private static final String OPTIONS_PAR_CHINA = "chinaformatting";
    private static final String OPTIONS_PAR_DOUBLETAPTIME = "doubletaptime";
    private static final String OPTIONS_PAR_TAPSCALE = "swipescale";
    private static final String OPTIONS_PAR_SIDEBACKLIGHTLEFT = "sidebacklightl";
    private static final String OPTIONS_PAR_SIDEBACKLIGHTRIGHT = "sidebacklightr";
    private static final String OPTIONS_PAR_SHADOWBACKLIGHT = "shadowbacklight";
    private static final String OPTIONS_PAR_ROTATE_ONYXSYSTEM = "rotateos";
    private static final String OPTIONS_PAR_ROTATE_PREV = "rotateprev";
    private static final String OPTIONS_PAR_ROTATE_CURRENT = "rotate";
    private static final String OPTIONS_PAR_LONGTAPTIME = "longtaptime";
    private static final String OPTIONS_PAR_PROGRESSPARAM = "statusparam";
    private static final String OPTIONS_PAR_PROGRESSFULLLINE = "progressfullline";
    private static final String OPTIONS_PAR_COLORMENUTEXT = "menutextcolor";
    private static final String OPTIONS_PAR_COLORMENUBACK = "menubackcolor";
    private static final String OPTIONS_PAR_COLORMENUACCENT = "menuaccentcolor";
    private static final String OPTIONS_PAR_IMAGESCALE = "imagescale";
    private static final String OPTIONS_PAR_LASTSHAREIMAGE_CLASS = "lastshareimclass";
    private static final String OPTIONS_PAR_LASTSHARE_CLASS = "lastshareclass";
    private static final String OPTIONS_PAR_LASTSHARE_ACTION = "lastshareaction";
    /**
     * The constant names do not match their keys. ALLTIME1 is stored as "alltime" and ALLTIME2 as
     * "ttstime".
     */
    private static final String OPTIONS_PAR_ALLTIME1 = "alltime";
    private static final String OPTIONS_PAR_ALLTIME2 = "ttstime";
    private static final String OPTIONS_PAR_USENOTCH = "usenotch";

    private static final String OPTIONS_PAR_LASTLOADED_PROFILE = "lastprofile";

    private static final String OPTIONS_PAR_EINKDITHER = "dithering";
    private static final String OPTIONS_PAR_EINKFASTSCROLL = "fastscroll";
    private static final String OPTIONS_PAR_EINKREFRESH = "refreshrate";
    private static final String OPTIONS_PAR_EINKREFRESHRES = "refreshres";
    private static final String OPTIONS_PAR_EINKREFRESHACT = "refreshact";
    private static final String OPTIONS_PAR_EINKREFRESHOBJ = "refreshobj";
    private static final String OPTIONS_PAR_EINKREFRESHDLG = "refreshdlg";
    private static final String OPTIONS_PAR_EINKREGAL = "snowfield";

    /**
     * The second background name is stored as "bgnametwopage", not "bgname2".
     */
    private static final String PROFILE_PAR_BGNAME1 = "bgname";
    private static final String PROFILE_PAR_BGNAME2 = "bgnametwopage";
    private static final String PROFILE_PAR_BGTYPE = "bgtype";
    private static final String PROFILE_PAR_COLORBG = "colorbg";
    private static final String PROFILE_PAR_COLORTEXT = "colortext";
    private static final String PROFILE_PAR_COLORLINK = "colorlink";
    private static final String PROFILE_PAR_COLORLINE = "colorline";
    private static final String PROFILE_PAR_COLORSTATUS = "colorstatus";
    private static final String PROFILE_PAR_COLORSTATUSBACK = "colorstatusback";
    private static final String PROFILE_PAR_COLORFIND = "colorfind";
    private static final String PROFILE_PAR_COLORSUPPORT = "colorsupport";
    private static final String PROFILE_PAR_COLORSELECT = "colorselect";
    private static final String PROFILE_PAR_COLORFLET = "colorfletter";
    private static final String PROFILE_PAR_COLORTITLE = "colortitle";
    /**
     * The four style colors are stored under numbered keys. Bold maps to colorcustom1, italic to
     * colorcustom2, bold italic to colorcustom3 and code to colorcustom4, so reordering these
     * strings would swap the stored colors.
     */
    private static final String PROFILE_PAR_COLORBOLD = "colorcustom1";
    private static final String PROFILE_PAR_COLORITALIC = "colorcustom2";
    private static final String PROFILE_PAR_COLORBOLDITALIC = "colorcustom3";
    private static final String PROFILE_PAR_COLORCODE = "colorcustom4";
    private static final String PROFILE_PAR_CLOCKUNDERTEXT = "clockut";

    /**
     * The key is "mono" with no digit, even though the constant name ends in 1.
     */
    private static final String PROFILE_PAR_ADDMONO1 = "mono";
    private static final String PROFILE_PAR_ADDFLET = "fletter";
    private static final String PROFILE_PAR_FIRSTLETTER = "firstletter";
    private static final String PROFILE_PAR_ADDTITLE = "title";
    /**
     * The PROFILE_PAR keys declare no section of their own. DAY and NIGHT are the only profile
     * sections declared in this class.
     */
    private static final String PROFILEDAY_SECTION = "DAY";
    private static final String PROFILENIGHT_SECTION = "NIGHT";
}
