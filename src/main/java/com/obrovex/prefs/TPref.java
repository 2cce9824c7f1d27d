/*
 * Keeps the reader's settings in memory as public groups and moves them between memory and ini
 * stores. initAll sets the two file paths, moves the internal store to a path built from
 * finit.getRealFileName, copies the portable ini and numbered profiles to a backup folder,
 * restores files waiting in a restore folder, fills in defaults and then calls loadAll. loadAll
 * reads the internal store, then the portable store, and ends with the profile keys through
 * loadProfile(TMemIniFile2). saveAll writes both stores back, while the PROFILE_NUMS overloads of
 * loadProfile and saveProfile move only the profile keys to and from numbered .profile files. The
 * isDay flag picks index 0 or 1 of the day/night arrays in profile, and initializeProfile points
 * profile.prf at the active color, font and margin objects, so changing isDay, fontUnion or
 * marginUnion needs a later initializeProfile call.
 */
package com.obrovex.prefs;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.KeyEvent;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.AlPublicProfileColors;
import com.obrovex.engbook.forpublic.AlPublicProfileFonts;
import com.obrovex.engbook.forpublic.AlPublicProfileMargins;
import com.obrovex.engbook.forpublic.AlPublicProfileOptions;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.mainApp;
import com.obrovex.text.CharClass;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.TMemIniFile2;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.TTapCommand;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

/**
 * Holds all reader preferences, grouped into the public sections below; loadAll() fills them from
 * two ini files, the internal one first and the portable one second.
 * <p>
 * Settings holder for one reader instance. Day values live in index 0 of the profile arrays and
 * night values in index 1, picked by isDay.
 * <p>
 * Holds every settings group and picks the day (index 0) or night (index 1) variant by isDay.
 * Stored colors are plain RGB; most getters force full alpha.
 * <p>
 * Holds every settings group and writes them to two ini stores: internalTIF for per-install state
 * and sync accounts, externalTIF for reading, display, tap and book-style options.
 * <p>
 * Java serialization never writes static fields, so none of these constants are carried by a
 * serialized instance; each reader gets the values compiled into its own class.
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue", "CopyConstructorMissesField", "ALL"})
public class TPref implements Serializable {
    // Values kept in options.backAction1 under OPTIONS/backaction. Before the stored value is
    // read, loadAll presets BACK_COMMAND_BACKWARD_SYSTEM for one device kind; the stored value,
    // when present, then replaces the preset without a range check.
    public static final int BACK_COMMAND_MENU = 0;
    public static final int BACK_COMMAND_KEYBACK = 1;
    public static final int BACK_COMMAND_HOME = 2;
    public static final int BACK_COMMAND_BACKWARD_PLUS_BACK = 3;
    public static final int BACK_COMMAND_BACKWARD_PLUS_MENU = 4;
    public static final int BACK_COMMAND_BACKWARD_NEXT_PAGE = 5;
    public static final int BACK_COMMAND_BACKWARD_SYSTEM = 6;
    public static final int BACK_COMMAND_BACKWARD_NOTHING = 7;

    // Bounds for the per-profile autoscroll time. loadProfile accepts a stored DAY or NIGHT value
    // only inside AUTOSCROLLTIME_MIN..AUTOSCROLLTIME_MAX, so a stored 2500 or 150000 leaves the
    // resource default in place.
    public static final int AUTOSCROLLTIME_MIN = 3000;
    public static final int AUTOSCROLLTIME_MAX = 120000;
    public static final int AUTOSCROLLTIME_STEP = 1000;

    // loadAll resets options.ttsSpeed to 100 when the stored value lies outside this range, for
    // example 20 or 450.
    public static final int MIN_TTS_SPEED       = 25;
    public static final int MAX_TTS_SPEED       = 400;

    // loadAll resets intopt.ttsPitch to 100 when the stored pitch lies outside 60..150.
    public static final int MIN_TTS_PITCH       = 60;
    public static final int MAX_TTS_PITCH       = 150;

    // Range for options.ttsTimeOut. Zero passes loadAll unchanged, while any other value outside
    // 5..180, for example 200, becomes 25.
    public static final int MIN_TTS_TIME       = 5;
    public static final int MAX_TTS_TIME       = 180;

    // Key names for the ANIMATION section. loadAll and saveAll spell this and the other section
    // and key names below as string literals with the same text, so renaming a constant alone does
    // not change what is read or stored.
    private static final String AMIMATION_SECTION = "ANIMATION";
    private static final String AMIMATION_PAR_TYPE = "type";
    private static final String AMIMATION_PAR_USEBACKPAGE = "usebackpage";
    private static final String AMIMATION_PAR_TIME = "time";
    private static final String AMIMATION_PAR_ALWAYS = "always";

    // BOOKMARKS keys. The marker values are masked to three bits when read, so they always land in
    // 0..7.
    private static final String BOOKMARK_SECTION = "BOOKMARKS";
    private static final String BOOKMARK_PAR_SORT = "sort";
    private static final String BOOKMARK_PAR_CONFIRMDELETE = "deleteconfirm";
    private static final String BOOKMARK_PAR_USETEXT = "usetext";
    private static final String BOOKMARK_PAR_DEFMARKER = "bmkmarker";
    private static final String BOOKMARK_PAR_REVERSECOMMAND = "reversebookmark";

    private static final String BOOKMARKQUICK_PAR_DEFMARKER = "bmkquickmarker";

    // Cite marker keys are read from and written to the BOOKMARKS section, like the bookmark
    // markers.
    private static final String CITE_PAR_DEFMARKER = "citemarkertype";
    private static final String CITEQUICK_PAR_DEFMARKER = "citequickmarker";

    private static final String DEBUG_SECTION = "DEBUG";
    private static final String DEBUG_PAR_ONYX = "onyxprocess";
    private static final String DEBUG_PAR_ONYX2 = "onyxprocess2";

    // FAVORITES keys category1..category6 fill favorCategories[0..5]; an empty stored string keeps
    // that entry's current value.
    private static final String FAVOR_SECTION = "FAVORITES";
    private static final String FAVOR_PAR_CAT0 = "category1";
    private static final String FAVOR_PAR_CAT1 = "category2";
    private static final String FAVOR_PAR_CAT2 = "category3";
    private static final String FAVOR_PAR_CAT3 = "category4";
    private static final String FAVOR_PAR_CAT4 = "category5";
    private static final String FAVOR_PAR_CAT5 = "category6";

    // FILEOPEN keys: sort order and reverse flags for files, favorites and network lists, the
    // three open-dialog bit masks, and the hex-encoded last search, which is kept in the internal
    // store.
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

    // LIBRARY keys. ctpath and dlpath hold paths encoded by str2hex, and after loading they are
    // kept only when they name an existing folder that can be read and written.
    private static final String LIBRARY_SECTION = "LIBRARY";
    private static final String LIBRARY_PAR_CUSTOMPATH = "ctpath";
    private static final String LIBRARY_PAR_NOMEDIA ="nomedia";
    private static final String LIBRARY_PAR_USENICK = "usenick";
    private static final String LIBRARY_PAR_USEALIASE = "aliases";
    private static final String LIBRARY_PAR_CYRILLIC = "cyrfirst";
    private static final String LIBRARY_PAR_FIRSTLETTER ="firstletter";
    private static final String LIBRARY_PAR_DOWNLOADFAVOR = "opdsfavor";
    private static final String LIBRARY_PAR_DOWNLOADPATH = "dlpath";
    private static final String LIBRARY_PAR_PATHS = "usepath";
    private static final String LIBRARY_PAR_PAGELIMIT = "pagelimit";

    // The KEYS section holds only the two swipe settings; the per-key commands live in
    // TAPSANDSWIPES.
    private static final String KEY_SECTION = "KEYS";
    private static final String KEY_PAR_HORIZONTALSWIPE = "horizontalswipe";
    private static final String KEY_PAR_VERTICALSWIPE = "verticalswipe";

    // One section per book format, all sharing the BOOKS_PAR key names, plus the common BOOKS
    // section for shared flags and the style strings style0, style1 and so on.
    private static final String BOOKS_SECTION = "BOOKS";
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

    // One bit per kind of open dialog. getOpenDialogNumber maps dialog types to these bits, which
    // are OR'd into options.scanFileMetadata, scanFileTile1 and scanFileBookShelf. The base dialog
    // uses 0x40 and the storage dialog 0x80, so every bit stays distinct.
    private static final int OPEN_DIALOG_BASE = 0x000040;
    private static final int OPEN_DIALOG_FILE = 0x000001;
    private static final int OPEN_DIALOG_RECENT = 0x000002;
    private static final int OPEN_DIALOG_LIBRARY = 0x000004;
    private static final int OPEN_DIALOG_FAVOR = 0x000008;
    private static final int OPEN_DIALOG_BOOKMARK = 0x000010;
    private static final int OPEN_DIALOG_OPDS = 0x000020;
    private static final int OPEN_DIALOG_STORAGE = 0x000080;

    // OPTIONS keys. Most are read from the portable store; theme, themebutton, previewpercent,
    // interfacetrouble, the gamma keys, the share-target keys, lastprofile, lastsearch and iseink
    // sit in the internal store.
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
    // alltime and ttstime are read as ints and multiplied by 1000 right after reading, so a stored
    // 3600 becomes 3600000 in intopt.
    private static final String OPTIONS_PAR_ALLTIME1 = "alltime";
    private static final String OPTIONS_PAR_ALLTIME2 = "ttstime";
    private static final String OPTIONS_PAR_USENOTCH = "usenotch";

    private static final String OPTIONS_PAR_LASTLOADED_PROFILE = "lastprofile";

    // Display refresh keys. loadAll reads them only inside the device-kind branches it checks, and
    // saveAll writes them under matching device checks.
    private static final String OPTIONS_PAR_EINKDITHER = "dithering";
    private static final String OPTIONS_PAR_EINKFASTSCROLL = "fastscroll";
    private static final String OPTIONS_PAR_EINKREFRESH = "refreshrate";
    private static final String OPTIONS_PAR_EINKREFRESHRES = "refreshres";
    private static final String OPTIONS_PAR_EINKREFRESHACT = "refreshact";
    private static final String OPTIONS_PAR_EINKREFRESHOBJ = "refreshobj";
    private static final String OPTIONS_PAR_EINKREFRESHDLG = "refreshdlg";
    private static final String OPTIONS_PAR_EINKREGAL = "snowfield";

    // Day/night profile keys read from the DAY and NIGHT sections; the color keys hold RGB without
    // alpha.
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
    private static final String PROFILE_PAR_COLORBOLD = "colorcustom1";
    private static final String PROFILE_PAR_COLORITALIC = "colorcustom2";
    private static final String PROFILE_PAR_COLORBOLDITALIC = "colorcustom3";
    private static final String PROFILE_PAR_COLORCODE = "colorcustom4";
    private static final String PROFILE_PAR_CLOCKUNDERTEXT = "clockut";

    // Key suffixes for font slots 1, 3 and 2; slot 0 has no suffix and slots 4..7 use their index
    // as text.
    private static final String PROFILE_PAR_ADDMONO1 = "mono";
    private static final String PROFILE_PAR_ADDFLET = "fletter";
    private static final String PROFILE_PAR_FIRSTLETTER = "firstletter";
    private static final String PROFILE_PAR_ADDTITLE = "title";
    /**
     * The PROFILE_PAR keys declare no section of their own.
     */
    private static final String PROFILEDAY_SECTION = "DAY";
    private static final String PROFILENIGHT_SECTION = "NIGHT";

    public static final int TAP_MODE_TAPS = 0;
    public static final int TAP_MODE_DICTIONARY = 1;
    public static final int TAP_MODE_SELECT = 2;
    public static final int TAP_MODE_SELECTDICTIONARY = 3;

    // Sync modes for intopt.syncAutoMode and syncManualMode. loadAll drops NETWORK, WEBDAV, FTP1
    // and SFTP to OFF when the name or address they need is empty, while FILES is never dropped.
    public static final int SYNC_MODE_OFF = 0;
    public static final int SYNC_MODE_NETWORK = 1;
    public static final int SYNC_MODE_FILES = 2;
    public static final int SYNC_MODE_WEBDAV = 3;
    public static final int SYNC_MODE_FTP1 = 4;
    public static final int SYNC_MODE_SFTP = 5;

    // Bits of options.progressLineParam. This low group shares the one int with the
    // status-disable, width and header groups below.
    public static final int PROGRESS_LINE_PARAM_BATTERY_DISABLE    = 0x01;
    public static final int PROGRESS_LINE_PARAM_PERCENT_DISABLE    = 0x02;
    public static final int PROGRESS_LINE_PARAM_MINIMAL_MARGIN_DISABLE    = 0x04;
    public static final int PROGRESS_LINE_PARAM_FILLED_LINE    = 0x08;
    public static final int PROGRESS_LINE_PARAM_MINIMAL_MARGIN_ALWAYS    = 0x10;

    // Status-line bits. loadAll's preset 0xa00 is DISABLE_PAGES plus DISABLE_BATTERY, and the
    // non-pro preset ends as 0x1800, which is DISABLE_TIME plus DISABLE_BATTERY.
    public static final int PROGRESS_LINE_STATUS_DISABLE_PERCENT   = 0x000100;
    public static final int PROGRESS_LINE_STATUS_DISABLE_PAGES     = 0x000200;
    public static final int PROGRESS_LINE_STATUS_DISABLE_INFO      = 0x000400;
    public static final int PROGRESS_LINE_STATUS_DISABLE_BATTERY   = 0x000800;
    public static final int PROGRESS_LINE_STATUS_DISABLE_TIME       = 0x001000;
    // Two-bit width field at bits 16..17. correctProgressLine adds one for 0x10000 and subtracts
    // one for 0x20000, while 0 and 0x30000 leave the width as passed.
    public static final int PROGRESS_LINE_WIDTH_MASK = 0x030000;
    public static final int PROGRESS_LINE_WIDTH_SHIFT = 16;
    public static final int PROGRESS_LINE_HEADER_UNDERLINE         = 0x002000;
    public static final int PROGRESS_LINE_HEADER_CENTER            = 0x004000;

    private static final boolean USE_REAL_LOCK = false;
    private static final String TAG = "PREFS";

    // STATE keys are kept in the internal store only.
    private static final String STATE_SECTION = "STATE";
    private static final String STATE_PAR_EDIT_ACTIVE_TAG = "actedtag";
    private static final String STATE_PAR_SET1 = "startcnt";
    private static final String STATE_PAR_APPLANG = "lang";
    private static final String STATE_PAR_FONTSCALE = "fontscale";

    // SCREEN keys are kept in the internal store. fullscreen holds 0 or 1 as toggled by
    // changeFullScreen, and the 0 and 1 suffixes of the backlight keys mean day and night.
    private static final String SCREEN_SECTION = "SCREEN";
    private static final String SCREEN_PAR_DESC = "descript";
    private static final String SCREEN_PAR_FULLSCREEN = "fullscreen";
    private static final String SCREEN_PAR_AUTOBACKLIGHT0 = "autobacklight0";
    private static final String SCREEN_PAR_HARDWAREMIN = "backlighthardwaremin";
    private static final String SCREEN_PAR_AUTOBACKLIGHT1 = "autobacklight1";
    private static final String SCREEN_PAR_LEVELBACKLIGHT0 = "levelbacklight0";
    private static final String SCREEN_PAR_LEVELBACKLIGHT1 = "levelbacklight1";

    // SYNC keys, all in the internal store. idlo and idhi carry the low and high 32 bits of
    // intopt.syncIdDevice, and DEVID holds the device id the store was written on.
    private static final String SYNC_SECTION = "SYNC";
    private static final String SYNC_PAR_DEVID = "DEVID";
    private static final String SYNC_PAR_NAME = "name";
    private static final String SYNC_PAR_MODE = "mode";
    private static final String SYNC_PAR_WEBDAVADDR = "wdaddr";
    private static final String SYNC_PAR_HTTPS = "usehttps";
    private static final String SYNC_PAR_WEBDAVNAME = "wdname";
    private static final String SYNC_PAR_WEBDAVPASS = "wdpass";
    private static final String SYNC_PAR_FTPADDR = "ftpaddr";
    private static final String SYNC_PAR_FTPNAME = "ftpname";
    private static final String SYNC_PAR_FTPPASS = "ftppass";
    private static final String SYNC_PAR_SFTPADDR = "sftpaddr";
    private static final String SYNC_PAR_SFTPNAME = "sftpname";
    private static final String SYNC_PAR_SFTPPASS = "sftppass";
    private static final String SYNC_PAR_IDHI = "idhi";
    private static final String SYNC_PAR_IDLO = "idlo";
    private static final String SYNC_PAR_MANUALMODE = "manual";
    private static final String SYNC_PAR_SILENTNONETWORK = "syncsilennet";
    private static final String SYNC_BACKUP = "backup";
    private static final String SYNC_BOOKMARK = "syncbmk";
    private static final String SYNC_UPLOADBOOK = "uplbook";
    private static final String SYNC_PAR_WEBDAVHTTP1 = "http1";

    // PROFILE section keys for the day font set, margins and layout flags; the night font set and
    // margins use the same key names in the NIGHT section.
    private static final String PROFILE_SECTION = "PROFILE";
    private static final String PROFILE_PAR_FONTNAME = "fontname";
    private static final String PROFILE_PAR_FONTBOLD = "fontbold";
    private static final String PROFILE_PAR_FONTCLEARTYPE = "fontcleartype";
    private static final String PROFILE_PAR_FONTITALIC = "fontitalic";
    private static final String PROFILE_PAR_FONTWEIGHT = "fontweight";
    private static final String PROFILE_PAR_FONTSIZE = "fontsize";
    private static final String PROFILE_PAR_FONTSIZENOTES = "fontsizenotes";
    private static final String PROFILE_PAR_INTERLINE = "interline";
    private static final String PROFILE_PAR_PERCENTMAGRIN = "percentmargin";
    private static final String PROFILE_PAR_MARGINUNION = "marginunion";
    private static final String PROFILE_PAR_MLEFT = "mleft";
    private static final String PROFILE_PAR_MRIGHT = "mright";
    private static final String PROFILE_PAR_MTOP = "mtop";
    private static final String PROFILE_PAR_MBOTTOM = "mbottom";
    private static final String PROFILE_PAR_VALIGN = "verticalalign";
    private static final String PROFILE_PAR_HEIGHTEMPTYLINE = "heightemptyline";
    private static final String PROFILE_PAR_PARAGRAPHSPACING = "paragraphspacing";
    private static final String PROFILE_PAR_JUSTIFY = "justify";
    private static final String PROFILE_PAR_FONTWIDTH = "fontwidth";
    private static final String PROFILE_PAR_FONTLETTERSPACING = "fontletspace";
    private static final String PROFILE_PAR_FONTSPACEWIDTH = "fontspacewidth";
    private static final String PROFILE_PAR_FIRSTLETTERNUMBER = "firstletternum";
    private static final String PROFILE_PAR_OVERCOLORBOLD = "ovrbold";
    private static final String PROFILE_PAR_OVERCOLORITALIC = "ovritalic";
    private static final String PROFILE_PAR_OVERCOLORBOLDITALIC = "ovrbolditalic";
    private static final String PROFILE_PAR_OVERCOLORCODE = "ovrcode";
    private static final String PROFILE_PAR_OVERCOLORSTATUSBACK = "ovrstatusback";
    private static final String PROFILE_PAR_FONTUNION = "fontunion";
    private static final String PROFILE_PAR_UNDERLINE = "citeline";
    private static final String PROFILE_PAR_SECTIONNEWPAGE = "sectiononnewpage";
    private static final String PROFILE_PAR_KEEPONEITEM = "keeponeitem";
    private static final String PROFILE_PAR_HANGINGPUNCTUATION = "handgingpunctuation";
    private static final String PROFILE_PAR_FONTSHIFTFLET = "fontshiftfleta";
    private static final String PROFILE_PAR_STATUSTOP = "statustop";
    private static final String PROFILE_PAR_STATUSBOTTOM = "statusbottom";


    // TAPSANDSWIPES keys. st1..st9, lt1..lt9 and ds1..ds4 take a 1-based slot suffix, key takes
    // the key code, and qpan takes a 0-based index 0..9.
    private static final String TAPS_SECTION = "TAPSANDSWIPES";
    private static final String TAPS_PAR_TAPHEADER = "tapheader";
    private static final String TAPS_PAR_TAPSTATUS = "tapstatus";

    private static final String TAPS_PAR_SHORTTAP = "st";
    private static final String TAPS_PAR_SHORTDOUBLETAP = "sdt";
    private static final String TAPS_PAR_SHORTTHIRDTAP = "stt";
    private static final String TAPS_PAR_LONGTAP = "lt";
    private static final String TAPS_PAR_LONGDOUBLETAP = "ldt";
    private static final String TAPS_PAR_DOUBLESWIPE = "ds";
    private static final String TAPS_PAR_KEYS = "key";
    private static final String TAPS_PAR_QUICKPANEL = "qpan";

    // TOP100 flags are read from and written to the internal store.
    private static final String TOP100_SECTION = "TOP100";
    private static final String TOP100_PAR_AUTHORS = "authors";
    private static final String TOP100_PAR_AGREE = "iagree";

    // TTS keys. pitch, lp, pin, voice and volumephone go to the internal store; the rest go to the
    // portable one.
    private static final String TTS_SECTION = "TTS";
    private static final String TTS_PAR_VOICE = "voice";
    private static final String TTS_PAR_USEMOTION = "sensor";
    private static final String TTS_PAR_ALARM = "alarm";
    private static final String TTS_PAR_VOLUMECONTROL = "volctrl";
    private static final String TTS_PAR_SPEED = "speed";
    private static final String TTS_PAR_PITCH = "pitch";
    private static final String TTS_PAR_SIMPLE = "simple";
    private static final String TTS_PAR_ALLPARAGRAPH = "allpar";
    private static final String TTS_PAR_IMAGE = "image";
    private static final String TTS_PAR_NOTES = "notes";
    private static final String TTS_PAR_PAUSETIME = "pausetime";
    private static final String TTS_PAR_PAUSE = "pause";
    private static final String TTS_PAR_SENSORVALUE = "sensorvalue";
    private static final String TTS_PAR_TIMERPINNED = "timerpin";
    private static final String TTS_PAR_PINNED = "pin";
    private static final String TTS_PAR_TIMERSTOP = "timerstop";
    private static final String TTS_PAR_TIME = "time";
    private static final String TTS_PAR_LASTPOINT = "lp";
    private static final String TTS_PAR_MAXLEN = "maxlen";
    private static final String TTS_PAR_TTSZOOM = "zm";
    private static final String TTS_PAR_TTSSWIPESX = "swx";
    private static final String TTS_PAR_TTSSWIPESY = "swy";
    private static final String TTS_PAR_TTSDSWIPESX = "dswx";
    private static final String TTS_PAR_TTSDSWIPESY = "dswy";
    private static final String TTS_PAR_TTSVOLUMEOVERRIDE = "volovr";
    private static final String TTS_PAR_TTSKEEPBACKLIGHT = "bclght";
    private static final String TTS_PAR_TTSADDBMK = "addbmk";

    private static final String TTS_PAR_VOLUME_PHONE = "volumephone";

    private static final String TTS_PAR_SEL = "sel";

    public static final int TTS_PITCH_STEP = 5;
    public static final int TTS_SPEED_STEP = 5;

    // True selects index 0 (day) of the day/night arrays, false selects index 1. loadAll reads it
    // from OPTIONS/day and dayToNight flips it.
    private boolean isDay;

    // Name and bitmap of the skin last loaded by setNeededBackground. The name is compared by
    // reference there, so a new String with the same text still causes a reload.
    private String lastLoadBackgroundName = null;
    private AlBitmap lastLoadBackGround = null;

    // Name and bitmap of the texture derived from the skin name. It is compared by text, so one
    // texture can stay loaded across skin changes that share a prefix.
    private String lastLoadBackgroundTextureName = null;
    private AlBitmap lastLoadBackGroundTexture = null;

    // Paths of the portable .ini and the internal .int store. initAll sets them before loadAll
    // opens the stores.
    private String fileNamePortable = null;
    private String fileNameInternal = null;

    // Setting groups that callers reach directly; profile holds the day/night arrays that isDay
    // selects between.
    public TOneProfile profile = new TOneProfile();
    public TScreenState screen = new TScreenState();
    public TAnimation animation = new TAnimation();
    public TOptions options = new TOptions();
    public TInternalOptions intopt = new TInternalOptions();
    public TTemporaryProfile tempProfile = new TTemporaryProfile();
    public TFindStr findStr = new TFindStr();
    public TTaps taps = new TTaps();
    public TBookCSS bookCSS = new TBookCSS();


	// Internal and portable stores. loadAll creates them lazily on its first call and reuses them
	// afterwards; saveAll skips a store that is still null.
	private TMemIniFile2								internalTIF = null;
    private TMemIniFile2 externalTIF = null;

    // Start and end colors of the menu gradient, reused and overwritten by every getRadiusDrawable
    // call.
    private final int[] gradientArray = {0, 0};
    // Counter stamped onto each newly loaded skin bitmap's marker, so two loads never get the same
    // marker.
    private int marker4back = 0;

    // Bit flag for each kind of open dialog
    private int getOpenDialogNumber(TBaseDialog.TYPE_DIALOG type) {
        // Dialog types not listed return 0, so the matching set call changes no bit and the get
        // call returns false.
        switch (type) {
            case fileopen:
                return OPEN_DIALOG_FILE;
            case recent:
                return OPEN_DIALOG_RECENT;
            case libraryopen:
                return OPEN_DIALOG_LIBRARY;
            case favor:
                return OPEN_DIALOG_FAVOR;
            case bookbookmark:
                return OPEN_DIALOG_BOOKMARK;
            case opdsopen1:
                return OPEN_DIALOG_OPDS;
            case bookopen:
                return OPEN_DIALOG_BASE;
            case storageopen:
                return OPEN_DIALOG_STORAGE;
        }
        return 0;
    }

    // Decodes a string written as groups of four hex digits per char
    private String hex2str(String src) {
        String ret = "";

        // Input must be non-empty and a multiple of four characters long (length & 3 == 0);
        // otherwise the result is an empty string. For example "00410042" becomes "AB", while
        // "041" becomes "".
        if ((src != null) && (src.length() != 0) && (0 == (src.length() & 3))) {
            StringBuilder output = new StringBuilder();
            output.setLength(0);

            for (int i = 0; i < src.length(); i += 4) {
                String hex = src.substring(i, i + 4);

                // A group that is not hex, such as "00zz", aborts the whole decode with an empty
                // string rather than a partial result.
                try {
                    int icode = Integer.parseInt(hex, 16);
                    output.append((char) icode);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
            ret = output.toString();
        }

        return ret;
    }

    // Theme choice held in intopt.useTheme2 and stored by ordinal under OPTIONS/theme.
    public enum THEME_TYPE {
        def(0),
        eink(1),
        system_daynight(2),
        system_day(3),
        system_night(4);

        private final int value;

        THEME_TYPE(int val) {
            this.value = val;
        }

        /**
         * Matches by ordinal, not by value; the two are equal for every constant here.
         * Out-of-range input returns null, which is why loadAll range-checks before calling it.
         */
        public static THEME_TYPE fromInt(int type) {
            for (THEME_TYPE e : THEME_TYPE.values())
                if (e.ordinal() == type)
                    return e;
            return null;
        }

        /**
         * Returns the value field; a null argument throws.
         */
        public static int toInt(THEME_TYPE type) {
            return type.value;
        }
    }

    // Reads every setting, first from the internal store, then from the portable store, and
    // finally the profile keys through loadProfile(TMemIniFile2), which also calls
    // initializeProfile. Most reads pass the current field as the default, so the values set by
    // initAll and loadDefaultProfile remain when a key is absent. An exception stops loading at
    // that point and leaves the later fields at their defaults.
    private void loadAll() {
        try {
            if (!lock()) return;

            // The store is created once; a later loadAll reuses the in-memory store instead of
            // reopening the file.
            if (internalTIF == null)
                internalTIF = new TMemIniFile2(fileNameInternal);

            if (internalTIF != null) {
                // check some devices

                final TCustomDevice device = mainApp.customDevice;
                // Detects e-ink hardware from a fixed device name, one manufacturer string and two
                // brand strings, on devices other than the kind excluded by the first check. An
                // exception, such as one from a null field, only skips the detection.
                try {
                    if (!device.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
                        if (device.DEVICE.equals("ntx_6sl")) {
                            intopt.isEink = true;
                        } else if (device.MANUFACTURER.toLowerCase(Locale.ROOT).equals("barnesandnoble")) {
                            intopt.isEink = true;
                        } else if (device.BRAND.toLowerCase().equals("boyue")) {
                            intopt.isEink = true;
                        } else if (device.BRAND.toLowerCase().equals("tolino")) {
                            intopt.isEink = true;
                        }

                        // The stored iseink flag wins over the detection, so it can turn e-ink
                        // mode on or off. When the flag is set, the device type becomes devEink
                        // before the theme choice below, and that choice then forces the e-ink
                        // theme.
                        intopt.isEink = internalTIF.ReadBool("OPTIONS", "iseink", intopt.isEink);
                        if (intopt.isEink) {
                            device.deviceType = finit.DEVICE_TYPE.devEink;
                            log("1 - openGL is disabled on this device", true);
                            device.supportOPENGL = false;
                        }
                    }
                } catch (Exception ignore) {

                }

                // Themes for supported versions of Android

                intopt.useTheme2 = THEME_TYPE.system_daynight;
                // Default theme: day/night on Android P and later, day only before P, and def in
                // pro mode. The stored value may replace it below.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    intopt.useTheme2 = THEME_TYPE.system_day;
                }
                if (mainApp.proMode) {
                    intopt.useTheme2 = THEME_TYPE.def;
                }
                // Any non-standard device type forces the e-ink theme and also sets the vertical
                // swipe and status presets, which the portable store read later may still replace.
                if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0) {
                    intopt.useTheme2 = THEME_TYPE.eink;
                    taps.verticalSwipe = 0;
                    options.useStatus = 3;
                } else {
                    // The stored theme is accepted according to API level: 0..4 on P and later,
                    // 0..4 except 2 from Lollipop, and 0..3 except 2 below that. So a stored 2 on
                    // Android O keeps system_day.
                    int tmp2 = internalTIF.ReadInteger("OPTIONS", "theme", intopt.useTheme2.ordinal());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (tmp2 >=0 && tmp2 <= 4)
                            intopt.useTheme2 = THEME_TYPE.fromInt(tmp2);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if ((tmp2 >= 0 && tmp2 <= 4) && tmp2 != 2)
                            intopt.useTheme2 = THEME_TYPE.fromInt(tmp2);
                    } else if ((tmp2 >= 0 && tmp2 <= 3) && tmp2 != 2)
                        intopt.useTheme2 = THEME_TYPE.fromInt(tmp2);
                }

                // The button color for system themes must be 0..3. Value 3 makes
                // setThemeButtonByProgressColor1 copy the line color into the accent.
                int tmp2 = internalTIF.ReadInteger("OPTIONS", "themebutton", intopt.buttonColorForSystemTheme);
                if (tmp2 >= 0 && tmp2 < 4) intopt.buttonColorForSystemTheme = tmp2;
                try {
                    // The theme is applied now, before the rest loads; a failure is only printed.
                    APIWrap.setTheme(mainApp.instance);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

                intopt.preview_percent = internalTIF.ReadBool("OPTIONS", "previewpercent", intopt.preview_percent);

                intopt.troubleCustomize = internalTIF.ReadBool("OPTIONS", "interfacetrouble", intopt.troubleCustomize);

                // A gamma mode outside 0..2 becomes 2, and a gamma value outside 5..23 becomes 10.
                options.gammaMode1 = internalTIF.ReadInteger("OPTIONS", "gammam", options.gammaMode1);
                if (options.gammaMode1 < 0 || options.gammaMode1 > 2) options.gammaMode1 = 2;
                options.gammaValue = internalTIF.ReadInteger("OPTIONS", "gammav", options.gammaValue);
                if (options.gammaValue < 5 || options.gammaValue > 23) options.gammaValue = 10;

                intopt.lastTextReceiverClass1 = internalTIF.ReadString("OPTIONS", "lastshareclass", "");
                intopt.lastTextReceiverAction = internalTIF.ReadString("OPTIONS", "lastshareaction", "");
                intopt.lastImageReceiverClass = internalTIF.ReadString("OPTIONS", "lastshareimclass", "");

                // An unknown profile number makes fromInt return null, which falls back to p1.
                intopt.lastLoadedProfile = TInternalOptions.PROFILE_NUMS.fromInt(
                        internalTIF.ReadInteger("OPTIONS", "lastprofile", intopt.lastLoadedProfile.getValue()));
                if (intopt.lastLoadedProfile == null) intopt.lastLoadedProfile = TInternalOptions.PROFILE_NUMS.p1;

                // saveAll stores this text hex-encoded by str2hex; a malformed stored value
                // decodes to an empty string.
                intopt.lastSearch = internalTIF.ReadString("OPTIONS", "lastsearch", "");
                intopt.lastSearch = hex2str(intopt.lastSearch);


                screen.isFullScreen = internalTIF.ReadInteger("SCREEN", "fullscreen", screen.isFullScreen);
                screen.autoBacklightDay = internalTIF.ReadBool("SCREEN", "autobacklight0", screen.autoBacklightDay);
                screen.autoBacklightNight = internalTIF.ReadBool("SCREEN", "autobacklight1", screen.autoBacklightNight);

                screen.levelBacklightDay = internalTIF.ReadInteger("SCREEN", "levelbacklight0", screen.levelBacklightDay);
                screen.levelBacklightNight = internalTIF.ReadInteger("SCREEN", "levelbacklight1", screen.levelBacklightNight);
                screen.backlightHardwareMin = internalTIF.ReadInteger("SCREEN", "backlighthardwaremin", screen.backlightHardwareMin);

                // fontScale is kept in 0..6; any other value becomes 0.
                intopt.countStart = internalTIF.ReadInteger("STATE", "startcnt", intopt.countStart);
                intopt.fontScale = internalTIF.ReadInteger("STATE", "fontscale", intopt.fontScale);
                if (intopt.fontScale < 0 ||  intopt.fontScale > 6) intopt.fontScale = 0;

                intopt.appLang = internalTIF.ReadInteger("STATE", "lang", intopt.appLang);
                // A language index with no entry in the resource array, or with an empty entry,
                // resets to index 0.
                if (getAppLang() == null) intopt.appLang = 0;

                // Each of the three sync choices must be 0..5, otherwise it becomes 0.
                intopt.syncSilentifNoNetwork = internalTIF.ReadBool("SYNC", "syncsilennet", intopt.syncSilentifNoNetwork);
                intopt.syncBookmark = internalTIF.ReadInteger("SYNC", "syncbmk", 0);
                if (intopt.syncBookmark < 0 || intopt.syncBookmark > 5)
                    intopt.syncBookmark = 0;
                intopt.syncUploadBook = internalTIF.ReadInteger("SYNC", "uplbook", 0);
                if (intopt.syncUploadBook < 0 || intopt.syncUploadBook > 5)
                    intopt.syncUploadBook = 0;
                intopt.syncBackup = internalTIF.ReadInteger("SYNC", "backup", 0);
                if (intopt.syncBackup < 0 || intopt.syncBackup > 5)
                    intopt.syncBackup = 0;

                // Rebuilds the 64-bit id from two ints. The low half is masked to stay unsigned,
                // so idlo -1 with idhi 1 gives 0x1FFFFFFFF rather than a negative number.
                intopt.syncIdDevice = (internalTIF.ReadInteger("SYNC", "idlo", 0) & 0xFFFFFFFFL) | (((long)internalTIF.ReadInteger("SYNC", "idhi", 0)) << 32);
                // DEVID defaults to the current device id, so a store without it counts as this
                // device's own. A different stored id means the store was written on another
                // device: the sync id is cleared and the startup flags are reset, so the next step
                // generates a new id.
                String synctag = internalTIF.ReadString("SYNC", "DEVID", TCustomDevice.deviceId);
                if (synctag != null && !synctag.contentEquals(TCustomDevice.deviceId)) {
                    intopt.syncIdDevice = 0;
                    mainApp.instance.clearStartupFlags();
                }
                // A zero id, from a first run or from the reset above, is replaced by the current
                // time in milliseconds.
                if (intopt.syncIdDevice == 0)
                    intopt.syncIdDevice = System.currentTimeMillis();

                intopt.syncWebDAVName = internalTIF.ReadString("SYNC", "wdname", "");
                intopt.syncWebDAVPass = internalTIF.ReadString("SYNC", "wdpass", "");
                // A stored password whose first char lies in 0xE000..0xEFFF is passed through
                // finit.WritePass after reading, while saveAll passes every password through
                // finit.WritePass before writing. The FTP and SFTP passwords below get the same
                // check.
                if (intopt.syncWebDAVPass.length() > 0 && ((int)(intopt.syncWebDAVPass.charAt(0)) & 0xF000) == 0xE000)
                    intopt.syncWebDAVPass = finit.WritePass(intopt.syncWebDAVPass);
                intopt.syncWebDAVUseHTTP1 = internalTIF.ReadBool("SYNC", "http1", intopt.syncWebDAVUseHTTP1);
                intopt.syncWebDAVAddr1 = internalTIF.ReadString("SYNC", "wdaddr", "");

                intopt.syncFTPName = internalTIF.ReadString("SYNC", "ftpname", "");
                intopt.syncFTPPass = internalTIF.ReadString("SYNC", "ftppass", "");
                if (intopt.syncFTPPass.length() > 0 && ((int)(intopt.syncFTPPass.charAt(0)) & 0xF000) == 0xE000)
                    intopt.syncFTPPass = finit.WritePass(intopt.syncFTPPass);
                intopt.syncFTPAddr = internalTIF.ReadString("SYNC", "ftpaddr", "");

                intopt.syncSFTPName = internalTIF.ReadString("SYNC", "sftpname", "");
                intopt.syncSFTPPass = internalTIF.ReadString("SYNC", "sftppass", "");
                if (intopt.syncSFTPPass.length() > 0 && ((int)(intopt.syncSFTPPass.charAt(0)) & 0xF000) == 0xE000)
                    intopt.syncSFTPPass = finit.WritePass(intopt.syncSFTPPass);
                intopt.syncSFTPAddr = internalTIF.ReadString("SYNC", "sftpaddr", "");


                // The name is filtered through getCorrectSyncName before the mode checks below
                // test whether it is empty.
                intopt.syncName = internalTIF.ReadString("SYNC", "name", "");
                intopt.syncName = getCorrectSyncName(intopt.syncName);

                // An automatic mode whose account data is empty falls back to 0 (off): NETWORK
                // needs a name, while WEBDAV, FTP1 and SFTP need both a name and an address. FILES
                // and unknown values pass unchecked.
                intopt.syncAutoMode = internalTIF.ReadInteger("SYNC", "mode", intopt.syncAutoMode);
                if (intopt.syncAutoMode == SYNC_MODE_NETWORK && (intopt.syncName == null || intopt.syncName.length() == 0)) {
                    intopt.syncAutoMode = 0;
                } else if (intopt.syncAutoMode == SYNC_MODE_WEBDAV && (intopt.syncWebDAVName == null || intopt.syncWebDAVName.length() == 0 ||
                       intopt.syncWebDAVAddr1 == null || intopt.syncWebDAVAddr1.length() == 0)) {
                    intopt.syncAutoMode = 0;
                } else if (intopt.syncAutoMode == SYNC_MODE_FTP1 && (intopt.syncFTPName == null || intopt.syncFTPName.length() == 0 ||
                        intopt.syncFTPAddr == null || intopt.syncFTPAddr.length() == 0)) {
                    intopt.syncAutoMode = 0;
                } else if (intopt.syncAutoMode == SYNC_MODE_SFTP && (intopt.syncSFTPName == null || intopt.syncSFTPName.length() == 0 ||
                        intopt.syncSFTPAddr == null || intopt.syncSFTPAddr.length() == 0)) {
                    intopt.syncAutoMode = 0;
                }

                // The manual mode gets the same checks as the automatic one.
                intopt.syncManualMode = internalTIF.ReadInteger("SYNC", "manual", intopt.syncManualMode);
                if (intopt.syncManualMode == SYNC_MODE_NETWORK && (intopt.syncName == null || intopt.syncName.length() == 0)) {
                    intopt.syncManualMode = 0;
                } else if (intopt.syncManualMode == SYNC_MODE_WEBDAV && (intopt.syncWebDAVName == null || intopt.syncWebDAVName.length() == 0 ||
                        intopt.syncWebDAVAddr1 == null || intopt.syncWebDAVAddr1.length() == 0)) {
                    intopt.syncManualMode = 0;
                } else if (intopt.syncManualMode == SYNC_MODE_FTP1 && (intopt.syncFTPName == null || intopt.syncFTPName.length() == 0 ||
                        intopt.syncFTPAddr == null || intopt.syncFTPAddr.length() == 0)) {
                    intopt.syncManualMode = 0;
                } else if (intopt.syncManualMode == SYNC_MODE_SFTP && (intopt.syncSFTPName == null || intopt.syncSFTPName.length() == 0 ||
                        intopt.syncSFTPAddr == null || intopt.syncSFTPAddr.length() == 0)) {
                    intopt.syncManualMode = 0;
                }

                // HTTPS is read only on Lollipop and later; older systems always get false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    intopt.networkUseHttps = internalTIF.ReadBool("SYNC", "usehttps", intopt.networkUseHttps);
                } else {
                    intopt.networkUseHttps = false;
                }



                intopt.top100Authors = internalTIF.ReadBool("TOP100", "authors", intopt.top100Authors);
                intopt.top100Add = internalTIF.ReadBool("TOP100", "iagree", intopt.top100Add);

                // The default is the hex form of the current value, so hex2str gives that value
                // back unchanged when the key is absent.
                String s = internalTIF.ReadString("FILEOPEN", "search", str2hex(intopt.scanFileSearch1));
                intopt.scanFileSearch1 = hex2str(s);

                intopt.ttsLastPoint1 = internalTIF.ReadInteger("TTS", "lp", intopt.ttsLastPoint1);
                intopt.ttsPitch = internalTIF.ReadInteger("TTS", "pitch", intopt.ttsPitch);
                // A pitch outside MIN_TTS_PITCH..MAX_TTS_PITCH becomes 100.
                if (intopt.ttsPitch < MIN_TTS_PITCH || intopt.ttsPitch > MAX_TTS_PITCH) intopt.ttsPitch = 100;
                intopt.ttsVolume0 = internalTIF.ReadInteger("TTS", "volumephone", intopt.ttsVolume0);
                intopt.ttsPinned = internalTIF.ReadBool("TTS", "pin", intopt.ttsPinned);
                intopt.ttsVoice = internalTIF.ReadString("TTS", "voice", "");
                intopt.activeEditTag = internalTIF.ReadInteger("STATE", "actedtag", intopt.activeEditTag);
            }
            // Created once, like the internal store. The portable store supplies every setting
            // below as well as the profile keys read at the end.
            if (externalTIF == null)
                externalTIF = new TMemIniFile2(fileNamePortable);

            if (externalTIF == null) return;

            // The UI language is read before the portable settings because it sets the
            // Cyrillic-first library default further down.
            final String langName = appUseLocale();

            screen.unionBacklight = externalTIF.ReadBool("OPTIONS", "unionbacklight", screen.unionBacklight);
            screen.keepBacklight = externalTIF.ReadInteger("OPTIONS", "keepbacklight", screen.keepBacklight);
            screen.shadowBacklight = externalTIF.ReadBool("OPTIONS", "shadowbacklight", screen.shadowBacklight);

            // On devices flagged usereink, the refresh rate defaults to 10000 and may not go below
            // 5. In the two device-type branches below, the refresh and update flags are read with
            // their current values as defaults.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.usereink)) {
                screen.refreshRate = 10000;
                screen.refreshRate = externalTIF.ReadInteger("OPTIONS", "refreshrate", screen.refreshRate);
                if (screen.refreshRate < 5) screen.refreshRate = 5;
                screen.einkUseDitering = externalTIF.ReadBool("OPTIONS", "dithering", screen.einkUseDitering);
            } else if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld) {
                screen.regal = externalTIF.ReadBool("OPTIONS", "snowfield", screen.regal);
                screen.refreshRate = externalTIF.ReadInteger("OPTIONS", "refreshrate", screen.refreshRate);
                screen.updateIfObject1 = externalTIF.ReadBool("OPTIONS", "refreshobj", screen.updateIfObject1);
                screen.updateIfDialog = externalTIF.ReadBool("OPTIONS", "refreshdlg", screen.updateIfDialog);
                screen.updateIfResume = externalTIF.ReadBool("OPTIONS", "refreshres", screen.updateIfResume);
                screen.updateDisable = externalTIF.ReadBool("OPTIONS", "refreshact", screen.updateDisable);
                screen.useFastScroll1 = externalTIF.ReadBool("OPTIONS", "fastscroll", screen.useFastScroll1);
                screen.einkUseDitering = false;
            } else if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono ||
                    mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
                screen.regal = externalTIF.ReadBool("OPTIONS", "snowfield", screen.regal);
                screen.refreshRate = externalTIF.ReadInteger("OPTIONS", "refreshrate", screen.refreshRate);
                screen.updateIfObject1 = externalTIF.ReadBool("OPTIONS", "refreshobj", screen.updateIfObject1);
                screen.updateIfDialog = externalTIF.ReadBool("OPTIONS", "refreshdlg", screen.updateIfDialog);
                screen.updateIfResume = externalTIF.ReadBool("OPTIONS", "refreshres", screen.updateIfResume);
                screen.updateDisable = externalTIF.ReadBool("OPTIONS", "refreshact", screen.updateDisable);
                screen.useFastScroll1 = externalTIF.ReadBool("OPTIONS", "fastscroll", screen.useFastScroll1);

                screen.einkUseDitering = mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_mono);
                screen.einkUseDitering = externalTIF.ReadBool("OPTIONS", "dithering", screen.einkUseDitering);
            }

            // A page counting mode outside 0..2 becomes 0.
            options.realCalcPages1 = externalTIF.ReadInteger("OPTIONS", "realpages", options.realCalcPages1);
            if (options.realCalcPages1 < 0 || options.realCalcPages1 > 2) options.realCalcPages1 = 0;
            intopt.sortFile = externalTIF.ReadInteger("FILEOPEN", "sort", intopt.sortFile);
            intopt.sortFileReverse = externalTIF.ReadBool("FILEOPEN", "inverse", intopt.sortFileReverse);
            intopt.sortFavorReverse = externalTIF.ReadBool("FILEOPEN", "invfavor", intopt.sortFavorReverse);
            intopt.sortNetwork = externalTIF.ReadInteger("FILEOPEN", "nsort", intopt.sortNetwork);
            intopt.sortNetworkReverse = externalTIF.ReadBool("FILEOPEN", "ninverse", intopt.sortNetworkReverse);
            intopt.bookmarkConfirmDelete = externalTIF.ReadBool("BOOKMARKS", "deleteconfirm", intopt.bookmarkConfirmDelete);
            // Marker types are masked with 0x07, so a stored 13 becomes 5 rather than being
            // rejected.
            intopt.bookmarkDefaultMarker = externalTIF.ReadInteger("BOOKMARKS", "bmkmarker", intopt.bookmarkDefaultMarker) & 0x07;
            intopt.bookmarkQuickDefaultMarker = externalTIF.ReadInteger("BOOKMARKS", "bmkquickmarker", intopt.bookmarkQuickDefaultMarker) & 0x07;
            intopt.citeDefaultMarker = externalTIF.ReadInteger("BOOKMARKS", "citemarkertype", intopt.citeDefaultMarker) & 0x07;
            intopt.bookmarkSort1 = externalTIF.ReadInteger("BOOKMARKS", "sort", intopt.bookmarkSort1);
            intopt.citeQuickDefaultMarker = externalTIF.ReadInteger("BOOKMARKS", "citequickmarker", intopt.citeQuickDefaultMarker) & 0x07;
            intopt.bookmarkUseBookText = externalTIF.ReadBool("BOOKMARKS", "usetext", intopt.bookmarkUseBookText);
            options.saveAsSRC = externalTIF.ReadBool("OPTIONS", "editsrc", options.saveAsSRC);
            options.supportFolded = externalTIF.ReadBool("OPTIONS", "foldsupport", options.supportFolded);

            // The hyphenation language index must be 0..25; any other value keeps the current
            // language.
            int tmpi = externalTIF.ReadInteger("OPTIONS", "hyph", options.hyph_lang.ordinal());
            if (tmpi >= 0 && tmpi <= 25) options.hyph_lang = EngBookMyType.TAL_HYPH_LANG.fromInt(tmpi);

            // The status and header info items accept 0..6; any other value keeps the current
            // choice.
            tmpi = externalTIF.ReadInteger("OPTIONS", "infostatus", options.infoStatus.ordinal());
            if (tmpi >= 0 && tmpi < 7) options.infoStatus = finit.ESTATUSINFO.fromInt(tmpi);
            tmpi = externalTIF.ReadInteger("OPTIONS", "infoheader", options.infoHeader.ordinal());
            if (tmpi >= 0 && tmpi < 7) options.infoHeader = finit.ESTATUSINFO.fromInt(tmpi);
            options.contentOnProgress = externalTIF.ReadBool("OPTIONS", "contentonprogress", options.contentOnProgress);
            // Presets for progressLineParam: 0xa00 adds DISABLE_PAGES and DISABLE_BATTERY. In
            // non-pro mode, OR-ing 0x1a00 and then clearing 0x200 adds DISABLE_TIME and
            // DISABLE_BATTERY.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old)) {
                options.progressLineParam |= 0xa00;
            }
            if (!mainApp.proMode) {
                options.progressLineParam |= 0x1a00;
                options.progressLineParam &= ~0x200;
            }
            // A stored value replaces the whole int, presets included, rather than being merged
            // into it.
            options.progressLineParam = externalTIF.ReadInteger("OPTIONS", "statusparam", options.progressLineParam);

            options.textMenu = externalTIF.ReadBool("OPTIONS", "textmenu", options.textMenu);
            options.disableTurnBitmap1 = externalTIF.ReadBool("OPTIONS", "disableseparator", options.disableTurnBitmap1);
            // Both totals are read as ints and multiplied by 1000, so a stored 90 becomes 90000;
            // the default passed in is the current field cast to int.
            intopt.allReadTime1 = externalTIF.ReadInteger("OPTIONS", "alltime", (int)intopt.allReadTime1);
            intopt.allReadTime1 *= 1000;
            intopt.allTTSTime = externalTIF.ReadInteger("OPTIONS", "ttstime", (int)intopt.allTTSTime);
            intopt.allTTSTime *= 1000;
            options.chinezeSpecial = externalTIF.ReadBool("OPTIONS", "chinaformatting", options.chinezeSpecial);
            options.useAscentAsTopForText = externalTIF.ReadBool("OPTIONS", "ascentastop", options.useAscentAsTopForText);
            // A negative notes-per-page count becomes 2, and a count above 999 is capped at 999.
            options.notesItemsOnPageCount = externalTIF.ReadInteger("OPTIONS", "notesitems", options.notesItemsOnPageCount);
            if (options.notesItemsOnPageCount < 0) options.notesItemsOnPageCount = 2;
            if (options.notesItemsOnPageCount > 999) options.notesItemsOnPageCount = 999;

            // Non-pro builds default to 2. The value is read from the PROFILE section, and
            // anything outside 0..2 becomes 1.
            if (!mainApp.proMode) options.showNotesOnPage = 2;
            options.showNotesOnPage = externalTIF.ReadInteger("PROFILE", "shownotes", options.showNotesOnPage);
            if (options.showNotesOnPage < 0 || options.showNotesOnPage > 2) options.showNotesOnPage = 1;
            options.autosaveProfiles = externalTIF.ReadBool("OPTIONS", "autosaveprofiles", options.autosaveProfiles);

            // The underline style is read from the OPTIONS section although it is kept on profile.
            profile.underlineStyle = externalTIF.ReadInteger("OPTIONS", "citeline", profile.underlineStyle);

            // Selection colors are read only on the standard device kind. Entries 0 and 1 keep 24
            // RGB bits; entry 5 keeps 16 bits and, when its low byte is below 0x20, gets 0x80 OR'd
            // in, so 0x0010 becomes 0x0090.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart)) {
                profile.selectionColor[0] = externalTIF.ReadInteger("OPTIONS", "colorselect", profile.selectionColor[0] & 0xffffff);
                profile.selectionColor[1] = externalTIF.ReadInteger("OPTIONS", "colorfind", profile.selectionColor[1] & 0xffffff);
                profile.selectionColor[5] = externalTIF.ReadInteger("OPTIONS", "colorsupport", profile.selectionColor[5] & 0xffff);
                if ((profile.selectionColor[5] & 0xff) < 0x20) profile.selectionColor[5] |= 0x80;
                profile.selectionColor[0] &= 0xffffff;
                profile.selectionColor[1] &= 0xffffff;
            }
            options.statusBold = externalTIF.ReadBool("OPTIONS", "statusbold", options.statusBold);
            // The status text size is taken only inside 7..25; otherwise the current size stays.
            tmpi = externalTIF.ReadInteger("OPTIONS", "statussize", options.statusSize);
            if (tmpi >= 7 && tmpi <= 25)
                options.statusSize = tmpi;
            options.progressFullLine = externalTIF.ReadBool("OPTIONS", "progressfullline", options.progressFullLine);

            // An empty stored font name keeps the current one.
            String s = options.statusFont1;
            if (s == null) s = "";
            s = externalTIF.ReadString("OPTIONS", "interfacefont", s);
            if (s != null && s.length() > 0)
                options.statusFont1 = s;

            options.statusReverse = externalTIF.ReadBool("OPTIONS", "statusreverse", options.statusReverse);
            options.statusLongClick = externalTIF.ReadBool("OPTIONS", "statuslongclick", options.statusLongClick);
            options.useHeader = externalTIF.ReadInteger("OPTIONS", "useheader", options.useHeader);
            options.useStatus = externalTIF.ReadInteger("OPTIONS", "usestatus", options.useStatus);
            options.useProgress = externalTIF.ReadInteger("OPTIONS", "useprogress", options.useProgress);

            options.rotate_onyx_usesystem = externalTIF.ReadBool("OPTIONS", "rotateos", options.rotate_onyx_usesystem);

            // Rotation is read unless the device is of the kind named first, is not of the older
            // kind, and is set to use system rotation. saveAll writes these two keys under the
            // same test.
            if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx) ||
                    mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old) ||
                    !mainApp.prefs.options.rotate_onyx_usesystem) {
                options.rotate_current1 = externalTIF.ReadInteger("OPTIONS", "rotate", options.rotate_current1);
                options.rotate_prev1 = externalTIF.ReadInteger("OPTIONS", "rotateprev", options.rotate_prev1);
            }

            // Only the listed page sizes are accepted; -1 or any other value leaves pageSize at
            // -1.
            tmpi = externalTIF.ReadInteger("OPTIONS", "pagesize", options.pageSize);
            switch (tmpi) {
                case -1:
                case 512:
                case 768:
                case 1024:
                case 1280:
                case 1536:
                case 1670:
                case 1860:
                case 2048:
                case 2340:
                case 3072:
                case 3420:
                case 4096:
                    options.pageSize = tmpi;
                    break;
                default:
                    options.pageSize = -1;
                    break;
            }
            // The tap guard is taken only inside 0..60, and the autoscroll mode below only inside
            // 0..3.
            tmpi = externalTIF.ReadInteger("OPTIONS", "tapguard", options.tapGuard);
            if (tmpi >= 0 && tmpi <= 60)
                options.tapGuard = tmpi;
            tmpi = externalTIF.ReadInteger("OPTIONS", "autoscrollroll", options.autoscrollMode);
            if (tmpi >= 0 && tmpi <= 3)
                options.autoscrollMode = tmpi;

            // The fullscreen skin defaults to off on non-standard device types before the stored
            // value is read.
            if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0) options.useFullscreenSkin = false;
            options.useFullscreenSkin = externalTIF.ReadBool("OPTIONS", "fullskin", options.useFullscreenSkin);
            // Notch use must be 0 or 1.
            tmpi = externalTIF.ReadInteger("OPTIONS", "usenotch", options.useNotch1);
            if (tmpi >= 0 && tmpi <= 1)
                options.useNotch1 = tmpi;

            options.reverseBookmark = externalTIF.ReadBool("OPTIONS", "reversebookmark", options.reverseBookmark);
            // A swipe scale outside 5..30 becomes 10.
            options.tapScale = externalTIF.ReadInteger("OPTIONS", "swipescale", options.tapScale);
            if (options.tapScale < 5 || options.tapScale > 30) options.tapScale = 10;

            // The open-dialog tap must be 0 or 1; any other value becomes 1.
            options.openDialogsTap = externalTIF.ReadInteger("OPTIONS", "opendialogtap", options.openDialogsTap);
            if (options.openDialogsTap < 0 || options.openDialogsTap > 1) options.openDialogsTap = 1;

            // Non-pro builds turn both font sources on by default. saveAll writes these two keys
            // only in pro mode.
            if (!mainApp.proMode) {
                options.useFontsSystem = true;
                options.useFontsNoto = true;
            }
            options.useFontsSystem = externalTIF.ReadBool("OPTIONS", "usesystemfonts", options.useFontsSystem);
            options.useFontsNoto = externalTIF.ReadBool("OPTIONS", "usenotofonts", options.useFontsNoto);
            options.dialogUseCover = externalTIF.ReadBool("OPTIONS", "dialogusecover", options.dialogUseCover);
            options.dialogSmallTitles = externalTIF.ReadBool("OPTIONS", "dialogsmalltitles", options.dialogSmallTitles);
            // The dialog text scale is taken inside 50..100 and the status text scale inside
            // 50..200; other stored values keep the current scale.
            tmpi = externalTIF.ReadInteger("OPTIONS", "dialogscalex", options.dialogTextScaleX);
            if (tmpi >= 50 && tmpi <= 100) options.dialogTextScaleX = tmpi;
            tmpi = externalTIF.ReadInteger("OPTIONS", "statusscalex", options.statusTextScaleX);
            if (tmpi >= 50 && tmpi <= 200) options.statusTextScaleX = tmpi;

            options.statusBarUseMenuColor = externalTIF.ReadBool("OPTIONS", "sysstatusmenu", options.statusBarUseMenuColor);
            options.menuConfigAccentColor = externalTIF.ReadInteger("OPTIONS", "menuaccentcolor", options.menuConfigAccentColor);
            options.menuConfigTextColor = externalTIF.ReadInteger("OPTIONS", "menutextcolor", options.menuConfigTextColor);
            options.menuConfigBackColor = externalTIF.ReadInteger("OPTIONS", "menubackcolor", options.menuConfigBackColor);

            options.alwaysCopyExternalFile1 = externalTIF.ReadBool("OPTIONS", "copyexternalfilealways", options.alwaysCopyExternalFile1);
            options.longTapMode = externalTIF.ReadInteger("OPTIONS", "longtapmode", options.longTapMode);
            options.openLinkLongTap = externalTIF.ReadBool("OPTIONS", "longtaplink", options.openLinkLongTap);
            options.shortTapMode = externalTIF.ReadInteger("OPTIONS", "shorttapmode", options.shortTapMode);
            options.pinchFontSize = externalTIF.ReadBool("OPTIONS", "pinchfontsize", options.pinchFontSize);
            // A double-tap mode outside 0..4 becomes 0.
            options.useDoubleTap = externalTIF.ReadInteger("OPTIONS", "usedoubletap", options.useDoubleTap);
            if (options.useDoubleTap < 0 || options.useDoubleTap > 4) options.useDoubleTap = 0;
            options.sideBacklightLeft1 = externalTIF.ReadInteger("OPTIONS", "sidebacklightl", options.sideBacklightLeft1);
            options.sideBacklightRight1 = externalTIF.ReadInteger("OPTIONS", "sidebacklightr", options.sideBacklightRight1);
            options.useListSeparator = externalTIF.ReadBool("OPTIONS", "listdevider", options.useListSeparator);

            // On the device kind tested here, the word dictionary defaults to 20. For both
            // dictionaries, a stored 9, 11 or 12 is remapped to 20.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
                options.dictionaryWord = 20;
            }
            options.dictionaryWord = externalTIF.ReadInteger("OPTIONS", "dictionarya", options.dictionaryWord);
            if (options.dictionaryWord == 9 ||
                    options.dictionaryWord == 11 ||
                    options.dictionaryWord == 12
            )
                options.dictionaryWord = 20;

            options.dictionaryPhrase = externalTIF.ReadInteger("OPTIONS", "dictionaryb", options.dictionaryPhrase);
            if (options.dictionaryPhrase == 9 ||
                    options.dictionaryPhrase == 11 ||
                    options.dictionaryPhrase == 12
            )
                options.dictionaryPhrase = 20;

            // The back action defaults to BACK_COMMAND_BACKWARD_SYSTEM on that same device kind
            // before the stored value is read; the value is not range-checked.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
                options.backAction1 = BACK_COMMAND_BACKWARD_SYSTEM;
            }
            options.backAction1 = externalTIF.ReadInteger("OPTIONS", "backaction", options.backAction1);

            // A tap time limit outside 0..1000 becomes 150, and any non-standard device type then
            // raises it to at least 300, so a stored 150 there ends as 300.
            options.tapTimeLimit1 = externalTIF.ReadInteger("OPTIONS", "taplimittime", options.tapTimeLimit1);
            if (options.tapTimeLimit1 < 0 || options.tapTimeLimit1 > 1000) options.tapTimeLimit1 = 150;

            if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 && options.tapTimeLimit1 < 300) options.tapTimeLimit1 = 300;

            // A long tap outside 400..2000 becomes 700, and a double tap outside 100..500 becomes
            // 250.
            options.longTapTime = externalTIF.ReadInteger("OPTIONS", "longtaptime", options.longTapTime);
            if (options.longTapTime < 400 || options.longTapTime > 2000) options.longTapTime = 700;
            options.doubleTapTime = externalTIF.ReadInteger("OPTIONS", "doubletaptime", options.doubleTapTime);
            if (options.doubleTapTime < 100 || options.doubleTapTime > 500) options.doubleTapTime = 250;
            // isDay is read here, before loadProfile at the end calls initializeProfile, which
            // uses it to pick the active day or night objects.
            isDay = externalTIF.ReadBool("OPTIONS", "day", isDay);

            // The color device type defaults the image scale to 2; any value outside 0..7 becomes
            // 0.
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
                options.imageScale = 2;
            }
            options.imageScale = externalTIF.ReadInteger("OPTIONS", "imagescale", options.imageScale);
            if (options.imageScale < 0 || options.imageScale > 7) options.imageScale = 0;
            options.useNightFiler = externalTIF.ReadBool("OPTIONS", "nightfilter", options.useNightFiler);

            // The font change step is read as text and snapped to 0.25, 0.5 or 1.0: 0.3 becomes
            // 0.5, 0.75 becomes 1.0, and zero or a negative value becomes 0.25.
            s = externalTIF.ReadString("OPTIONS", "fontchangestep", java.lang.Float.toString(options.fontChangeStep1));
            options.fontChangeStep1 = finit.customStringToFloat(s, options.fontChangeStep1);
            if (options.fontChangeStep1 <= 0.25f) options.fontChangeStep1 = 0.25f;
            else if (options.fontChangeStep1 <= 0.5f) options.fontChangeStep1 = 0.5f;
            else options.fontChangeStep1 = 1.0f;

            // Vertical swipe defaults to 2 in non-pro builds. Values outside -1..2 become 0, and 2
            // is not allowed on non-standard device types.
            taps.horizontalSwipeDisable = externalTIF.ReadBool("KEYS", "horizontalswipe", taps.horizontalSwipeDisable);
            if (!mainApp.proMode) taps.verticalSwipe = 2;
            taps.verticalSwipe = externalTIF.ReadInteger("KEYS", "verticalswipe", taps.verticalSwipe);
            if (taps.verticalSwipe < -1 || taps.verticalSwipe > 2) taps.verticalSwipe = 0;
            if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 && taps.verticalSwipe == 2)
                taps.verticalSwipe = 0;

            // The animation type is masked to 0..31 and the time is clamped to 300..1500, so 200
            // becomes 300. An "always" value outside 0..2 becomes 1.
            animation.type = externalTIF.ReadInteger("ANIMATION", "type", animation.type);
            animation.type &= 0x1f;
            animation.time = externalTIF.ReadInteger("ANIMATION", "time", animation.time);
            if (animation.time < 300) animation.time = 300;
            if (animation.time > 1500) animation.time = 1500;
            animation.always = externalTIF.ReadInteger("ANIMATION", "always", animation.always);
            if (animation.always < 0 || animation.always > 2) animation.always = 1;
            animation.useBackPage1 = externalTIF.ReadBool("ANIMATION", "usebackpage", animation.useBackPage1);

            // Reads a command for every key code below KEYCODE_SUPPORTED_MAX except modifier keys,
            // whose entries keep their defaults.
            for (int i = 0; i < TTaps.KEYCODE_SUPPORTED_MAX; i++) {
                if (!KeyEvent.isModifierKey(i))
                    taps.keys[i] = externalTIF.ReadInteger("TAPSANDSWIPES", "key" + Integer.toString(i), taps.keys[i]);
            }

            // Short and long tap slots are stored with 1-based key suffixes (st1..st9) but held in
            // 0-based arrays.
            for (int i = 0; i < 9; i++) {
                taps.shortTaps[i] = externalTIF.ReadInteger("TAPSANDSWIPES", "st" + Integer.toString(i + 1), taps.shortTaps[i]);
            }

            for (int i = 0; i < 9; i++) {
                taps.longTaps[i] = externalTIF.ReadInteger("TAPSANDSWIPES", "lt" + Integer.toString(i + 1), taps.longTaps[i]);
            }

            // Double swipes use ds1..ds4 for array entries 0..3.
            for (int i = 0; i < 4; i++) {
                taps.doubleSwipe[i] = externalTIF.ReadInteger("TAPSANDSWIPES", "ds" + Integer.toString(i + 1), taps.doubleSwipe[i]);
            }

            taps.shortDoubleTap = externalTIF.ReadInteger("TAPSANDSWIPES", "sdt", taps.shortDoubleTap);
            taps.longDoubleTap = externalTIF.ReadInteger("TAPSANDSWIPES", "ldt", taps.longDoubleTap);
            taps.thirdTap = externalTIF.ReadInteger("TAPSANDSWIPES", "stt", taps.thirdTap);

            taps.status = externalTIF.ReadInteger("TAPSANDSWIPES", "tapstatus", taps.status);
            taps.header = externalTIF.ReadInteger("TAPSANDSWIPES", "tapheader", taps.header);

            // Quick panel slots use the 0-based suffixes qpan0..qpan9. A stored command that
            // getCommandByInt maps to command_nothins is cleared to 0.
            for (int i = 0; i < 10; i++) {
                taps.quickPanel1[i] = externalTIF.ReadInteger("TAPSANDSWIPES", "qpan" + Integer.toString(i), taps.quickPanel1[i]);
                if (TTapCommand.getCommandByInt(taps.quickPanel1[i], true) == finit.ECOMMANDS.command_nothins)
                    taps.quickPanel1[i] = 0;
            }

            // These three ints are bit masks over the OPEN_DIALOG_ flags, one bit per dialog kind.
            options.scanFileMetadata = externalTIF.ReadInteger("FILEOPEN", "meta0", options.scanFileMetadata);
            options.scanFileTile1 = externalTIF.ReadInteger("FILEOPEN", "tile0", options.scanFileTile1);
            options.scanFileBookShelf = externalTIF.ReadInteger("FILEOPEN", "bookshelf", options.scanFileBookShelf);

// FB2
            bookCSS.enableFB2CSS = externalTIF.ReadBool("BOOKSFB2", "fb2styles", bookCSS.enableFB2CSS);
            // Each book-format section repeats the same key names for tables, margins, indent,
            // justify and font size, so only the section name tells the formats apart; FB2 adds
            // its own styles, subtitles and series keys.
            bookCSS.enableFB2Subtitles = externalTIF.ReadBool("BOOKSFB2", "fb2subtitles", bookCSS.enableFB2Subtitles);
            bookCSS.enableFB2AllSeries = externalTIF.ReadBool("BOOKSFB2", "fb2allseries", bookCSS.enableFB2AllSeries);

            bookCSS.cssFB2Tables = externalTIF.ReadBool("BOOKSFB2", "tables", bookCSS.cssFB2Tables);
            bookCSS.cssFB2VMargin = externalTIF.ReadBool("BOOKSFB2", "cssvm", bookCSS.cssFB2VMargin);
            bookCSS.cssFB2HMargin = externalTIF.ReadBool("BOOKSFB2", "csshm", bookCSS.cssFB2HMargin);
            bookCSS.cssFB2Indent = externalTIF.ReadBool("BOOKSFB2", "cssindent", bookCSS.cssFB2Indent);
            bookCSS.cssFB2Justify = externalTIF.ReadBool("BOOKSFB2", "cssjustify", bookCSS.cssFB2Justify);
            bookCSS.cssFB2FontSize = externalTIF.ReadBool("BOOKSFB2", "cssfontsize", bookCSS.cssFB2FontSize);

// EPUB
            bookCSS.cssEPUBTables = externalTIF.ReadBool("BOOKSEPUB", "tables", bookCSS.cssEPUBTables);
            // The disable-color key is read for EPUB, HTML and CHM but not for FB2 or Office.
            bookCSS.cssEPUBDisColor = externalTIF.ReadBool("BOOKSEPUB", "cssdclr", bookCSS.cssEPUBDisColor);

            bookCSS.cssEPUBVMargin = externalTIF.ReadBool("BOOKSEPUB", "cssvm", bookCSS.cssEPUBVMargin);
            bookCSS.cssEPUBHMargin = externalTIF.ReadBool("BOOKSEPUB", "csshm", bookCSS.cssEPUBHMargin);
            bookCSS.cssEPUBIndent = externalTIF.ReadBool("BOOKSEPUB", "cssindent", bookCSS.cssEPUBIndent);
            bookCSS.cssEPUBJustify = externalTIF.ReadBool("BOOKSEPUB", "cssjustify", bookCSS.cssEPUBJustify);
            bookCSS.cssEPUBFontSize = externalTIF.ReadBool("BOOKSEPUB", "cssfontsize", bookCSS.cssEPUBFontSize);

// HTML
            bookCSS.cssHTMLTables = externalTIF.ReadBool("BOOKSHTML", "tables", bookCSS.cssHTMLTables);
            bookCSS.cssHTMLDisColor = externalTIF.ReadBool("BOOKSHTML", "cssdclr", bookCSS.cssHTMLDisColor);

            bookCSS.cssHTMLVMargin = externalTIF.ReadBool("BOOKSHTML", "cssvm", bookCSS.cssHTMLVMargin);
            bookCSS.cssHTMLHMargin = externalTIF.ReadBool("BOOKSHTML", "csshm", bookCSS.cssHTMLHMargin);
            bookCSS.cssHTMLIndent = externalTIF.ReadBool("BOOKSHTML", "cssindent", bookCSS.cssHTMLIndent);
            bookCSS.cssHTMLJustify = externalTIF.ReadBool("BOOKSHTML", "cssjustify", bookCSS.cssHTMLJustify);
            bookCSS.cssHTMLFontSize = externalTIF.ReadBool("BOOKSHTML", "cssfontsize", bookCSS.cssHTMLFontSize);

// CHM
            bookCSS.cssCHMTables = externalTIF.ReadBool("BOOKSCHM", "tables", bookCSS.cssCHMTables);
            bookCSS.cssCHMDisColor = externalTIF.ReadBool("BOOKSCHM", "cssdclr", bookCSS.cssCHMDisColor);

            bookCSS.cssCHMVMargin = externalTIF.ReadBool("BOOKSCHM", "cssvm", bookCSS.cssCHMVMargin);
            bookCSS.cssCHMHMargin = externalTIF.ReadBool("BOOKSCHM", "csshm", bookCSS.cssCHMHMargin);
            bookCSS.cssCHMIndent = externalTIF.ReadBool("BOOKSCHM", "cssindent", bookCSS.cssCHMIndent);
            bookCSS.cssCHMJustify = externalTIF.ReadBool("BOOKSCHM", "cssjustify", bookCSS.cssCHMJustify);
            bookCSS.cssCHMFontSize = externalTIF.ReadBool("BOOKSCHM", "cssfontsize", bookCSS.cssCHMFontSize);

// Office
            bookCSS.cssOfficeTables = externalTIF.ReadBool("BOOKSOFFICE", "tables", bookCSS.cssOfficeTables);

            bookCSS.cssOfficeVMargin = externalTIF.ReadBool("BOOKSOFFICE", "cssvm", bookCSS.cssOfficeVMargin);
            bookCSS.cssOfficeHMargin = externalTIF.ReadBool("BOOKSOFFICE", "csshm", bookCSS.cssOfficeHMargin);
            bookCSS.cssOfficeIndent = externalTIF.ReadBool("BOOKSOFFICE", "cssindent", bookCSS.cssOfficeIndent);
            bookCSS.cssOfficeJustify = externalTIF.ReadBool("BOOKSOFFICE", "cssjustify", bookCSS.cssOfficeJustify);
            bookCSS.cssOfficeFontSize = externalTIF.ReadBool("BOOKSOFFICE", "cssfontsize", bookCSS.cssOfficeFontSize);

// Common
            bookCSS.useTopMarginForFirstItem = externalTIF.ReadBool("BOOKS", "usetopfirst", bookCSS.useTopMarginForFirstItem);
            bookCSS.enableInverseStyles = externalTIF.ReadBool("BOOKS", "inversestyles", bookCSS.enableInverseStyles);
            bookCSS.prepareDialog = externalTIF.ReadInteger("BOOKS", "preparedialog", bookCSS.prepareDialog);
            // A prepareDialog value outside 0..2 becomes 1.
            if (bookCSS.prepareDialog < 0 || bookCSS.prepareDialog > 2) bookCSS.prepareDialog = 1;
            bookCSS.useSoftHyphen = externalTIF.ReadBool("BOOKS", "softhyph", bookCSS.useSoftHyphen);
            bookCSS.notesUp = externalTIF.ReadBool("BOOKS", "notesup", bookCSS.notesUp);

            // Style keys use a hex index, so entry 10 is read from "stylea"; an absent key passes
            // an empty string to setOneStylesFromString.
            for (int i = 0; i < TBookCSS.MAX_STYLES; i++) {
                TBookCSS.setOneStylesFromString(externalTIF.ReadString("BOOKS", "style" + Integer.toHexString(i), ""), bookCSS.arrStyles[i]);
            }

            options.ttsTimerPinned = externalTIF.ReadBool("TTS", "timerpin", options.ttsTimerPinned);
            options.ttsSpeed = externalTIF.ReadInteger("TTS", "speed", options.ttsSpeed);
            if (options.ttsSpeed < MIN_TTS_SPEED || options.ttsSpeed > MAX_TTS_SPEED) options.ttsSpeed = 100;

            // On non-standard device kinds, the TTS timeout defaults to 0 before the stored value
            // is read.
            if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart)) {
                options.ttsTimeOut = 0;
            }

            options.ttsTimeOut = externalTIF.ReadInteger("TTS", "time", options.ttsTimeOut);
            // Zero passes unchanged; any other value outside MIN_TTS_TIME..MAX_TTS_TIME becomes
            // 25.
            if (options.ttsTimeOut != 0 && (options.ttsTimeOut < MIN_TTS_TIME || options.ttsTimeOut > MAX_TTS_TIME))
                options.ttsTimeOut = 25;

            // A pause mode outside 0..3 becomes 2, and a pause time outside 100..1000 becomes 500.
            options.ttsPause = externalTIF.ReadInteger("TTS", "pause", options.ttsPause);
            if (options.ttsPause < 0 || options.ttsPause > 3) options.ttsPause = 2;

            options.ttsPauseTime = externalTIF.ReadInteger("TTS", "pausetime", options.ttsPauseTime);
            if (options.ttsPauseTime < 100 || options.ttsPauseTime > 1000) options.ttsPauseTime = 500;
            options.ttsSelectedAsStart1 = externalTIF.ReadInteger("TTS", "sel", options.ttsSelectedAsStart1);

            options.ttsSimpleMenu = externalTIF.ReadBool("TTS", "simple", options.ttsSimpleMenu);

            options.ttsVolumeControl = externalTIF.ReadBool("TTS", "volctrl", options.ttsVolumeControl);
            options.ttsReadNotes = externalTIF.ReadInteger("TTS", "notes", options.ttsReadNotes);
            options.ttsReadAllParagraph = externalTIF.ReadBool("TTS", "allpar", options.ttsReadAllParagraph);
            options.ttsImage = externalTIF.ReadBool("TTS", "image", options.ttsImage);

            options.ttsStopAfterTimer = externalTIF.ReadBool("TTS", "timerstop", options.ttsStopAfterTimer);
            options.ttsAlarm = externalTIF.ReadInteger("TTS", "alarm", options.ttsAlarm);

            options.ttsMaxLen = externalTIF.ReadInteger("TTS", "maxlen", options.ttsMaxLen);

            // Motion control defaults to whether the device has an accelerometer.
            options.ttsUseMotion = mainApp.customDevice.supportAccelerometer;
            options.ttsUseMotion = externalTIF.ReadBool("TTS", "sensor", options.ttsUseMotion);
            // Stored as an int scaled by 100 and divided back here, so 150 gives 1.5. An absent
            // key gives -1 / 100, that is -0.01.
            options.ttsMotionValue = externalTIF.ReadInteger("TTS", "sensorvalue", -1);
            options.ttsMotionValue /= 100.;

            options.ttsSwipeX = externalTIF.ReadInteger("TTS", "swx", options.ttsSwipeX);
            options.ttsDoubleSwipeX = externalTIF.ReadInteger("TTS", "dswx", options.ttsDoubleSwipeX);
            options.ttsSwipeY = externalTIF.ReadInteger("TTS", "swy", options.ttsSwipeY);
            options.ttsDoubleSwipeY = externalTIF.ReadInteger("TTS", "dswy", options.ttsDoubleSwipeY);

            options.ttsKeepBacklight = externalTIF.ReadBool("TTS", "bclght", options.ttsKeepBacklight);

            options.ttsVolumeAsTrack = externalTIF.ReadBool("TTS", "volovr", options.ttsVolumeAsTrack);

            options.ttsZoom = externalTIF.ReadInteger("TTS", "zm", options.ttsZoom);
            options.ttsAddBMK = externalTIF.ReadInteger("TTS", "addbmk", options.ttsAddBMK);

            // A first-letter grouping outside 0..3 becomes 1.
            options.libraryUseFirstLetter = externalTIF.ReadInteger("LIBRARY", "firstletter", options.libraryUseFirstLetter);
            if (options.libraryUseFirstLetter < 0 || options.libraryUseFirstLetter > 3)
                options.libraryUseFirstLetter = 1;
            // The library path choice is masked to 0..7 here, and again after the custom path is
            // checked.
            options.libraryPath = externalTIF.ReadInteger("LIBRARY", "usepath", options.libraryPath);
            options.libraryPath &= 0x07;
            // Non-pro builds default libraryUseNoMedia to true before the stored value is read.
            if (!mainApp.proMode) options.libraryUseNoMedia = true;
            options.libraryUseNoMedia = externalTIF.ReadBool("LIBRARY", "nomedia", options.libraryUseNoMedia);
            options.libraryUseAliases = externalTIF.ReadBool("LIBRARY", "aliases", options.libraryUseAliases);
            // An OPDS download target outside 0..6 becomes 1, and the page limit below is raised
            // to at least 25.
            options.opdsDownload2Favor = externalTIF.ReadInteger("LIBRARY", "opdsfavor", options.opdsDownload2Favor);
            if (options.opdsDownload2Favor < 0 || options.opdsDownload2Favor > 6)
                options.opdsDownload2Favor = 1;
            options.libraryBookListPageLimit = externalTIF.ReadInteger("LIBRARY", "pagelimit", options.libraryBookListPageLimit);
            if (options.libraryBookListPageLimit < 25) options.libraryBookListPageLimit = 25;

            // The custom library path is kept only when it names an existing folder that can be
            // read and written; otherwise, and when it is empty, it becomes null.
            s = externalTIF.ReadString("LIBRARY", "ctpath", str2hex(options.libraryCustomPath));
            options.libraryCustomPath = hex2str(s);
            if (options.libraryCustomPath != null && options.libraryCustomPath.length() > 0) {
                File pth = new File(options.libraryCustomPath);
                if (!pth.exists() || !pth.isDirectory() || !pth.canRead() || !pth.canWrite())
                    options.libraryCustomPath = null;
            } else
                options.libraryCustomPath = null;

            // Path choices above 3 need the custom path, so a stored 5 with no valid custom path
            // becomes 0.
            options.libraryPath &= 0x07;
            if (options.libraryPath > 3 && options.libraryCustomPath == null) options.libraryPath = 0;

            // The download path gets the same existence and access test; dirForDownloads returns
            // null when the test fails.
            s = externalTIF.ReadString("LIBRARY", "dlpath", str2hex(options.opdsDownloadPath1));
            options.opdsDownloadPath1 = hex2str(s);
            if (options.opdsDownloadPath1 != null && options.opdsDownloadPath1.length() > 0) {
                File pth = new File(options.opdsDownloadPath1);
                if (!pth.exists() || !pth.isDirectory() || !pth.canRead() || !pth.canWrite())
                    options.opdsDownloadPath1 = null;
            } else
                options.opdsDownloadPath1 = null;

            // Cyrillic-first defaults to true for UI languages starting with ru, be, uk, bg or sr;
            // the stored flag may override it.
            if (langName != null) {
                if (langName.startsWith("ru") ||
                        langName.startsWith("be") ||
                        langName.startsWith("uk") ||
                        langName.startsWith("bg") ||
                        langName.startsWith("sr")
                ) options.libraryCyrillicFirst = true;
            }

            options.libraryCyrillicFirst = externalTIF.ReadBool("LIBRARY", "cyrfirst", options.libraryCyrillicFirst);
            options.libraryUseAuthorNick = externalTIF.ReadBool("LIBRARY", "usenick", options.libraryUseAuthorNick);

            // Each non-empty category name replaces the default; an empty or absent one leaves the
            // entry as it was.
            s = externalTIF.ReadString("FAVORITES", "category1", "");
            if (s != null && s.length() > 0) options.favorCategories[0] = s;
            s = externalTIF.ReadString("FAVORITES", "category2", "");
            if (s != null && s.length() > 0) options.favorCategories[1] = s;
            s = externalTIF.ReadString("FAVORITES", "category3", "");
            if (s != null && s.length() > 0) options.favorCategories[2] = s;
            s = externalTIF.ReadString("FAVORITES", "category4", "");
            if (s != null && s.length() > 0) options.favorCategories[3] = s;
            s = externalTIF.ReadString("FAVORITES", "category5", "");
            if (s != null && s.length() > 0) options.favorCategories[4] = s;
            s = externalTIF.ReadString("FAVORITES", "category6", "");
            if (s != null && s.length() > 0) options.favorCategories[5] = s;

            // favorIsDefault is cleared as soon as any of the six entries is non-null.
            for (int i = 0; i < 6; i++)
                if (options.favorCategories[i] != null) {
                    options.favorIsDefault = false;
                    break;
                }

            // Profile keys are read last, from the same store. loadProfile ends with
            // initializeProfile, so the active objects follow the isDay value just read.
            loadProfile(externalTIF);
            return;
        } catch (Exception ignore) {}
        // reached only when loading failed
        unlock();
    }

	// Sets the day (index 0) and night (index 1) default colors for the current device type: one
	// set for the standard type, one for the color device type tested second, and one for all
	// others. Colors are plain RGB ints without alpha. It also picks the default skin names and
	// background mode. On non-standard device types, loadProfile(TMemIniFile2) calls it instead of
	// reading colors, so those devices always use these values.
	private void loadDefaultColors() {
		if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0) {
			// Text, title, bold, italic, bold italic and code colors all start equal, set in one
			// chained assignment.
			profile.colors[0].colors.colorText = profile.colors[0].colors.colorTitle = profile.colors[0].colors.colorBold = profile.colors[0].colors.colorBoldItalic = profile.colors[0].colors.colorItalic = profile.colors[0].colors.colorCode = 2105376;
			profile.colors[0].colors.colorBack = 15724511;
			profile.colors[0].colors.colorLink = 9460;
			profile.colors[0].colors.colorFlet = 16733986;
			profile.colors[0].colorStatus = 6316128;
			profile.colors[0].colorStatusBack = 15724527;
			profile.colors[0].colorLine = 4821686;

			profile.colors[1].colors.colorText = profile.colors[1].colors.colorTitle = profile.colors[1].colors.colorBold = profile.colors[1].colors.colorBoldItalic = profile.colors[1].colors.colorItalic = profile.colors[1].colors.colorCode = 15724527;
			profile.colors[1].colors.colorBack = 0;
			profile.colors[1].colors.colorLink = 8440819;
			profile.colors[1].colors.colorFlet = 16733986;
			profile.colors[1].colorStatus = 11579568;
			profile.colors[1].colorStatusBack = 0;
			profile.colors[1].colorLine = 57543;

			// Selection colors 0..4 differ per device type; entry 5 is set once below for all
			// types.
			profile.selectionColor[0] = 9479342;
			profile.selectionColor[1] = 236517;
			profile.selectionColor[2] = 15022389;
			profile.selectionColor[3] = 16635957;
			profile.selectionColor[4] = 4431943;
		} else if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
			profile.colors[0].colors.colorText = profile.colors[0].colors.colorTitle = profile.colors[0].colors.colorBold = profile.colors[0].colors.colorBoldItalic = profile.colors[0].colors.colorItalic = profile.colors[0].colors.colorCode = 0;
			profile.colors[0].colors.colorBack = 16777215;
			profile.colors[0].colors.colorLink = 255;
			profile.colors[0].colors.colorFlet = 0;
			profile.colors[0].colorStatus = 0;
			profile.colors[0].colorStatusBack = 16777215;
			profile.colors[0].colorLine = 0;

			profile.colors[1].colors.colorText = profile.colors[1].colors.colorTitle = profile.colors[1].colors.colorBold = profile.colors[1].colors.colorBoldItalic = profile.colors[1].colors.colorItalic = profile.colors[1].colors.colorCode = 16777215;
			profile.colors[1].colors.colorBack = 0;
			profile.colors[1].colors.colorLink = 255;
			profile.colors[1].colors.colorFlet = 16777215;
			profile.colors[1].colorStatus = 16777215;
			profile.colors[1].colorStatusBack = 0;
			profile.colors[1].colorLine = 16777215;

			profile.selectionColor[0] = 12632256;
			profile.selectionColor[1] = 12632256;
			profile.selectionColor[2] = 16744576;
			profile.selectionColor[3] = 16777088;
			profile.selectionColor[4] = 65280;
		} else {
			profile.colors[0].colors.colorText = profile.colors[0].colors.colorTitle = profile.colors[0].colors.colorBold = profile.colors[0].colors.colorBoldItalic = profile.colors[0].colors.colorItalic = profile.colors[0].colors.colorCode = 0;
			profile.colors[0].colors.colorBack = 16777215;
			profile.colors[0].colors.colorLink = 4210752;
			profile.colors[0].colors.colorFlet = 0;
			profile.colors[0].colorStatus = 0;
			profile.colors[0].colorStatusBack = 16777215;
			profile.colors[0].colorLine = 0;

			profile.colors[1].colors.colorText = profile.colors[1].colors.colorTitle = profile.colors[1].colors.colorBold = profile.colors[1].colors.colorBoldItalic = profile.colors[1].colors.colorItalic = profile.colors[1].colors.colorCode = 16777215;
			profile.colors[1].colors.colorBack = 0;
			profile.colors[1].colors.colorLink = 12632256;
			profile.colors[1].colors.colorFlet = 16777215;
			profile.colors[1].colorStatus = 16777215;
			profile.colors[1].colorStatusBack = 0;
			profile.colors[1].colorLine = 16777215;

			profile.selectionColor[0] = 8421504;
			profile.selectionColor[1] = 6316128;
			profile.selectionColor[2] = 6316128;
			profile.selectionColor[3] = 10526880;
			profile.selectionColor[4] = 12632256;
		}

		// 128 has a low byte of at least 0x20, so loadAll's check on entry 5 leaves it as it is.
		profile.selectionColor[5] = 128;

		// Non-pro builds get no skin. In pro mode, the standard device type on Android M and later
		// gets a one-page and two-page skin pair when the resource flag default_use_skin is set,
		// and a texture for both layouts otherwise; every other case gets none.
		if (!mainApp.proMode) {
			profile.colors[0].backgrndName1 = null;
			profile.colors[0].backgrndName2 = null;
		} else {
			if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && mainApp.resources.getBoolean(R.bool.default_use_skin) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				profile.colors[0].backgrndName1 = "DefaultDay_OnePage.png";
				profile.colors[0].backgrndName2 = "DefaultDay_TwoPages.png";
			} else {
				if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					profile.colors[0].backgrndName1 = "SimpleDay_texture.png";
					profile.colors[0].backgrndName2 = "SimpleDay_texture.png";
				} else {
					profile.colors[0].backgrndName1 = null;
					profile.colors[0].backgrndName2 = null;
				}
			}
		}

		// Both day and night start with background mode 3.
		profile.colors[0].colors.backgroundMode = 3;

		// The night set never gets a default skin.
		profile.colors[1].backgrndName1 = null;
		profile.colors[1].backgrndName2 = null;
		profile.colors[1].colors.backgroundMode = 3;
	}
	
	// Resets both font sets, the layout flags, the colors and the margins to defaults. initAll
	// calls it before loadAll, and loadProfile(PROFILE_NUMS) calls it when given null.
	private void loadDefaultProfile() {
		boolean profileLanguage = false;

		// Five UI languages (ru, uk, bg, be, en) pick one default body font, and all others pick
		// another. If reading the locale throws, the other font is used.
		try {
			String language = appUseLocale();

		    if (language.contentEquals(new Locale("ru").getLanguage()) ||
                    language.contentEquals(new Locale("uk").getLanguage()) ||
		    		language.contentEquals(new Locale("bg").getLanguage()) ||
		    		language.contentEquals(new Locale("be").getLanguage()) ||
		    		language.contentEquals(new Locale("en").getLanguage()))
		    	profileLanguage = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Pro mode fills all eight font slots: slot 1 is Monospace, slots 2 and 3 follow the
		// language choice, and slots 4..7 share one name. Non-pro mode names only slot 0 and
		// leaves slots 1..7 null. The slot order matches the key suffixes in loadProfile: 0 none,
		// 1 mono, 2 title, 3 fletter, 4..7 numeric.
		if (mainApp.proMode) {
			profile.fonts1[0].font_names[1] = "Monospace";
			if (profileLanguage) {
				profile.fonts1[0].font_names[0] =  "Inglobal";
				profile.fonts1[0].font_names[2] = profile.fonts1[0].font_names[3] = "Philosopher";
			} else {
				profile.fonts1[0].font_names[0] = "PT Serif";
				profile.fonts1[0].font_names[2] = profile.fonts1[0].font_names[3] = profile.fonts1[0].font_names[0];
			}
			profile.fonts1[0].font_names[4] = profile.fonts1[0].font_names[5] =
					profile.fonts1[0].font_names[6] = profile.fonts1[0].font_names[7] = "PT Serif";
		} else {
			if (profileLanguage)
				profile.fonts1[0].font_names[0] = "Inglobal";
			else
				profile.fonts1[0].font_names[0] = "PT Serif";
			profile.fonts1[0].font_names[1] = profile.fonts1[0].font_names[2] = profile.fonts1[0].font_names[3] =
			profile.fonts1[0].font_names[4] = profile.fonts1[0].font_names[5] = profile.fonts1[0].font_names[6] =
			profile.fonts1[0].font_names[7] = null;
		}
		
		// Every slot starts without bold or italic, with interline 10, width 100 and weight 0.
		for (int i = 0; i < 8; i++) {
			profile.fonts1[0].font_bolds[i] = false;
			profile.fonts1[0].font_italics[i] = false;
			profile.fonts1[0].font_interlines[i] = 10;
			profile.fonts1[0].font_widths[i] = 100;
			profile.fonts1[0].font_weight[i] = 0;
		}
		// The body font size is the resource default times 1.8, then corrected for the device; a
		// resource value of 10 gives 18 before correction.
		profile.fonts1[0].font_sizes[0] = (int) (mainApp.resources.getInteger(R.integer.default_fontsize) * 18f / 10);
		profile.fonts1[0].font_sizes[0] = (int) mainApp.customDevice.correctFontSize(profile.fonts1[0].font_sizes[0]);

		// Slots 1..3 and the notes size get fixed values; saveProfile later stores these slots as
		// whole numbers.
		profile.fonts1[0].font_sizes[1] = 90;
		profile.fonts1[0].font_sizes[2] = 100f;
		profile.fonts1[0].font_sizes[3] = 86;
		profile.fonts1[0].notes_size = 65;
		profile.fonts1[0].first_letter_shift = 0;
		profile.fonts1[0].cleartype = true;

		// The night set repeats the day defaults, except that in pro mode its slot 0 falls back to
		// Serif for languages outside the five above.
		if (mainApp.proMode) {
			profile.fonts1[1].font_names[1] = "Monospace";
			if (profileLanguage) {
				profile.fonts1[1].font_names[0] =  "Inglobal";
				profile.fonts1[1].font_names[2] = profile.fonts1[1].font_names[3] = "Philosopher";
			} else {
				profile.fonts1[1].font_names[0] = "Serif";
				profile.fonts1[1].font_names[2] = profile.fonts1[1].font_names[3] = profile.fonts1[1].font_names[0];
			}
			profile.fonts1[1].font_names[4] = profile.fonts1[1].font_names[5] =
					profile.fonts1[1].font_names[6] = profile.fonts1[1].font_names[7] = "PT Serif";
		} else {
			if (profileLanguage)
				profile.fonts1[1].font_names[0] = "Inglobal";
			else
				profile.fonts1[1].font_names[0] = "PT Serif";
			profile.fonts1[1].font_names[1] = profile.fonts1[1].font_names[2] = profile.fonts1[1].font_names[3] =
			profile.fonts1[1].font_names[4] = profile.fonts1[1].font_names[5] = profile.fonts1[1].font_names[6] =
			profile.fonts1[1].font_names[7] = null;
		}

		for (int i = 0; i < 8; i++) {
			profile.fonts1[1].font_bolds[i] = false;
			profile.fonts1[1].font_italics[i] = false;
			profile.fonts1[1].font_interlines[i] = 10;
			profile.fonts1[1].font_widths[i] = 100;
			profile.fonts1[1].font_weight[i] = 0;
		}
		profile.fonts1[1].font_sizes[0] = (int) (mainApp.resources.getInteger(R.integer.default_fontsize) * 18f / 10);
		profile.fonts1[1].font_sizes[0] = (int) mainApp.customDevice.correctFontSize(profile.fonts1[1].font_sizes[0]);
		profile.fonts1[1].font_sizes[1] = 90;
		profile.fonts1[1].font_sizes[2] = 100;
		profile.fonts1[1].font_sizes[3] = 86;
		profile.fonts1[1].notes_size = 65;
		profile.fonts1[1].first_letter_shift = 0;
		profile.fonts1[1].cleartype = true;

		profile.prf.emptyLineHeight1 = 100;

		// The override flags for bold, italic, bold italic and code colors start off in both sets.
		profile.colors[0].colors.overrideColorBold = profile.colors[0].colors.overrideColorItalic =
				profile.colors[0].colors.overrideColorBoldItalic = profile.colors[0].colors.overrideColorCode = false;
		profile.colors[1].colors.overrideColorBold = profile.colors[1].colors.overrideColorItalic =
				profile.colors[1].colors.overrideColorBoldItalic = profile.colors[1].colors.overrideColorCode = false;

		// Colors are set after the fonts; loadDefaultColors also sets the skin names.
		loadDefaultColors();

		// Section breaks on a new screen follow pro mode, and vertical align copies that same
		// value.
		profile.prf.sectionNewScreen = mainApp.proMode;
		profile.prf.twoColumn = true;
		profile.prf.paragraphSpacing = 20;
		profile.prf.justify = true;
		profile.prf.verticalAlign = profile.prf.sectionNewScreen;

		// Margins come from dimension resources, with right equal to left and bottom equal to top,
		// in both sets.
		profile.margins[0].marginLeft = (int) mainApp.resources.getDimension(R.dimen.horizontal_text_margin);
		profile.margins[0].marginRight = profile.margins[0].marginLeft;
		profile.margins[0].marginTop = (int) mainApp.resources.getDimension(R.dimen.vertical_text_margin);
		profile.margins[0].marginBottom = profile.margins[0].marginTop;

		profile.margins[1].marginLeft = (int) mainApp.resources.getDimension(R.dimen.horizontal_text_margin);
		profile.margins[1].marginRight = profile.margins[1].marginLeft;
		profile.margins[1].marginTop = (int) mainApp.resources.getDimension(R.dimen.vertical_text_margin);
		profile.margins[1].marginBottom = profile.margins[1].marginTop;
	}

	// Reads the profile keys from one store (the portable ini in loadAll, or a numbered .profile
	// file) into both the day and night sets, then calls initializeProfile. On the standard device
	// type, colors and skins are read; on others, the device defaults are reloaded and only
	// clockut is read. It reads 8 font slots in pro mode and 1 otherwise.
	private void loadProfile(TMemIniFile2 ini) {
		TCustomDevice dv = mainApp.customDevice;

		if (dv.deviceType == finit.DEVICE_TYPE.devAll0) {

			// day profile
			profile.colors[0].colors.colorText = ini.ReadInteger("DAY", "colortext",
					profile.colors[0].colors.colorText);
			// Day colors and override flags come from the DAY section; each read defaults to the
			// current value.
			profile.colors[0].colors.colorBack = ini.ReadInteger("DAY", "colorbg", profile.colors[0].colors.colorBack);
			profile.colors[0].colorStatus = ini.ReadInteger("DAY", "colorstatus", profile.colors[0].colorStatus);

			profile.colors[0].overrideColorStatusBack = ini.ReadInteger("DAY", "ovrstatusback",
					profile.colors[0].overrideColorStatusBack);
			profile.colors[0].colorStatusBack = ini.ReadInteger("DAY", "colorstatusback",
					profile.colors[0].colorStatusBack);

			profile.colors[0].colorLine = ini.ReadInteger("DAY", "colorline", profile.colors[0].colorLine);
			profile.colors[0].colors.colorBold = ini.ReadInteger("DAY", "colorcustom1", profile.colors[0].colors.colorBold);
			profile.colors[0].colors.colorItalic = ini.ReadInteger("DAY", "colorcustom2", profile.colors[0].colors.colorItalic);
			profile.colors[0].colors.colorBoldItalic = ini.ReadInteger("DAY", "colorcustom3",
					profile.colors[0].colors.colorBoldItalic);
			profile.colors[0].colors.colorCode = ini.ReadInteger("DAY", "colorcustom4", profile.colors[0].colors.colorCode);
			profile.colors[0].colors.overrideColorBold = ini.ReadBool("DAY", "ovrbold", profile.colors[0].colors.overrideColorBold);
			profile.colors[0].colors.overrideColorItalic = ini.ReadBool("DAY", "ovritalic",
					profile.colors[0].colors.overrideColorItalic);
			profile.colors[0].colors.overrideColorBoldItalic = ini.ReadBool("DAY", "ovrbolditalic",
					profile.colors[0].colors.overrideColorBoldItalic);
			profile.colors[0].colors.overrideColorCode = ini.ReadBool("DAY", "ovrcode", profile.colors[0].colors.overrideColorCode);
			// An empty skin name is stored as null, so setNeededBackground loads nothing for it.
			String s = ini.ReadString("DAY", "bgname", profile.colors[0].backgrndName1);
			if (s == null || s.length() == 0)
				s = null;
			profile.colors[0].backgrndName1 = s;
			s = ini.ReadString("DAY", "bgnametwopage", profile.colors[0].backgrndName2);
			if (s == null || s.length() == 0)
				s = null;
			profile.colors[0].backgrndName2 = s;
			profile.colors[0].colors.backgroundMode = ini.ReadInteger("DAY", "bgtype", profile.colors[0].colors.backgroundMode);

			profile.colors[0].colors.clockUnderText = ini.ReadBool("DAY", "clockut", profile.colors[0].colors.clockUnderText);

			// night profile
			profile.colors[1].colors.colorText = ini.ReadInteger("NIGHT", "colortext", profile.colors[1].colors.colorText);
			// Night colors mirror the day block, read from the NIGHT section.
			profile.colors[1].colors.colorBack = ini.ReadInteger("NIGHT", "colorbg", profile.colors[1].colors.colorBack);

			profile.colors[1].colorStatus = ini.ReadInteger("NIGHT", "colorstatus", profile.colors[1].colorStatus);
			profile.colors[1].overrideColorStatusBack = ini.ReadInteger("NIGHT", "ovrstatusback",
					profile.colors[1].overrideColorStatusBack);
			profile.colors[1].colorStatusBack = ini.ReadInteger("NIGHT", "colorstatusback",
					profile.colors[1].colorStatusBack);

			profile.colors[1].colorLine = ini.ReadInteger("NIGHT", "colorline", profile.colors[1].colorLine);
			profile.colors[1].colors.colorBold = ini.ReadInteger("NIGHT", "colorcustom1", profile.colors[1].colors.colorBold);
			profile.colors[1].colors.colorItalic = ini.ReadInteger("NIGHT", "colorcustom2", profile.colors[1].colors.colorItalic);
			profile.colors[1].colors.colorBoldItalic = ini.ReadInteger("NIGHT", "colorcustom3",
					profile.colors[1].colors.colorBoldItalic);
			profile.colors[1].colors.colorCode = ini.ReadInteger("NIGHT", "colorcustom4", profile.colors[1].colors.colorCode);
			profile.colors[1].colors.overrideColorBold = ini.ReadBool("NIGHT", "ovrbold", profile.colors[1].colors.overrideColorBold);
			profile.colors[1].colors.overrideColorItalic = ini.ReadBool("NIGHT", "ovritalic",
					profile.colors[1].colors.overrideColorItalic);
			profile.colors[1].colors.overrideColorBoldItalic = ini.ReadBool("NIGHT", "ovrbolditalic",
					profile.colors[1].colors.overrideColorBoldItalic);
			profile.colors[1].colors.overrideColorCode = ini.ReadBool("NIGHT", "ovrcode", profile.colors[1].colors.overrideColorCode);
			s = ini.ReadString("NIGHT", "bgname", profile.colors[1].backgrndName1);
			if (s == null || s.length() == 0)
				s = null;
			profile.colors[1].backgrndName1 = s;

			s = ini.ReadString("NIGHT", "bgnametwopage", profile.colors[1].backgrndName2);
			if (s == null || s.length() == 0)
				s = null;
			profile.colors[1].backgrndName2 = s;

			profile.colors[1].colors.backgroundMode = ini.ReadInteger("NIGHT", "bgtype", profile.colors[1].colors.backgroundMode);

			profile.colors[1].colors.clockUnderText = ini.ReadBool("NIGHT", "clockut", profile.colors[1].colors.clockUnderText);
		} else {
			// Non-standard device types ignore stored colors and skins and take loadDefaultColors
			// again.
			loadDefaultColors();

			profile.colors[0].colors.clockUnderText = ini.ReadBool("DAY", "clockut", profile.colors[0].colors.clockUnderText);
			profile.colors[1].colors.clockUnderText = ini.ReadBool("NIGHT", "clockut", profile.colors[1].colors.clockUnderText);
		}

		// Link, first-letter and title colors are read except on the two device kinds excluded
		// here; saveProfile writes them under the same test.
		if (!dv.isDevice(TCustomDevice.IS_DEVICE.onyx_mono) && !dv.isDevice(TCustomDevice.IS_DEVICE.onyx_old)) {
			profile.colors[0].colors.colorFlet = ini.ReadInteger("DAY", "colorfletter", profile.colors[0].colors.colorFlet);
			profile.colors[0].colors.colorTitle = ini.ReadInteger("DAY", "colortitle", profile.colors[0].colors.colorTitle);

			profile.colors[0].colors.colorLink = ini.ReadInteger("DAY", "colorlink", profile.colors[0].colors.colorLink);

			profile.colors[1].colors.colorFlet = ini.ReadInteger("NIGHT", "colorfletter", profile.colors[1].colors.colorFlet);
			profile.colors[1].colors.colorTitle = ini.ReadInteger("NIGHT", "colortitle", profile.colors[1].colors.colorTitle);

			profile.colors[1].colors.colorLink = ini.ReadInteger("NIGHT", "colorlink", profile.colors[1].colors.colorLink);
		}

		// The autoscroll time is reset to the resource default before each read, so a profile file
		// without the key returns to the default rather than keeping the previous profile's value.
		// Stored values outside the AUTOSCROLLTIME bounds are ignored.
		profile.colors[0].autoscrollTime1 = mainApp.resources.getInteger(R.integer.default_autoscrolltime);
		int x = ini.ReadInteger("DAY", "autoscrolltime", profile.colors[0].autoscrollTime1);
		if (x >= AUTOSCROLLTIME_MIN && x <= AUTOSCROLLTIME_MAX)
			profile.colors[0].autoscrollTime1 = x;

		profile.colors[1].autoscrollTime1 = mainApp.resources.getInteger(R.integer.default_autoscrolltime);
		x = ini.ReadInteger("NIGHT", "autoscrolltime", profile.colors[1].autoscrollTime1);
		if (x >= AUTOSCROLLTIME_MIN && x <= AUTOSCROLLTIME_MAX)
			profile.colors[1].autoscrollTime1 = x;

		// profile
		profile.prf.emptyLineHeight1 = ini.ReadInteger("PROFILE", "heightemptyline", profile.prf.emptyLineHeight1);
		// j is the number of font slots read: 8 in pro mode, 1 otherwise.
		int j = 0;
		String keySuffix = null;

		if (mainApp.proMode)
			j = 8;
		else
			j = 1;

		// Slot suffixes: slot 0 has none, 1 is mono, 2 is title, 3 is fletter, and 4..7 use the
		// digit, giving keys such as fontboldmono or fontsize5.
		for (int i = 0; i < j; i++) {
			if (i == 0)
				keySuffix = "";
			else if (i == 1)
				keySuffix = "mono";
			else if (i == 2)
				keySuffix = "title";
			else if (i == 3)
				keySuffix = "fletter";
			else if (i > 3)
				keySuffix = Integer.toString(i);

			profile.fonts1[0].font_bolds[i] = ini.ReadBool("PROFILE", "fontbold" + keySuffix, profile.fonts1[0].font_bolds[i]);
			profile.fonts1[0].font_italics[i] = ini.ReadBool("PROFILE", "fontitalic" + keySuffix, profile.fonts1[0].font_italics[i]);
			profile.fonts1[0].font_widths[i] = ini.ReadInteger("PROFILE", "fontwidth" + keySuffix, profile.fonts1[0].font_widths[i]);
			// Slot 3 has no interline key, so its interline keeps the current value.
			if (i != 3)
				profile.fonts1[0].font_interlines[i] = ini.ReadInteger("PROFILE", "interline" + keySuffix,
						profile.fonts1[0].font_interlines[i]);

			// A name that is blank after trimming leaves the slot null.
			String s = ini.ReadString("PROFILE", "fontname" + keySuffix, profile.fonts1[0].font_names[i]);

			profile.fonts1[0].font_names[i] = null;

			if (s.trim().length() > 0)
				profile.fonts1[0].font_names[i] = s;

			// The slot 0 size is stored as a float string and parsed with customStringToFloat, so
			// fractions such as 18.5 survive; the other slots are stored as ints, so their
			// fractions are cut.
			if (i == 0) {
				s = ini.ReadString("PROFILE", "fontsize", Float.toString(profile.fonts1[0].font_sizes[i]));
				profile.fonts1[0].font_sizes[i] = finit.customStringToFloat(s, profile.fonts1[0].font_sizes[i]);
			} else {
				profile.fonts1[0].font_sizes[i] = ini.ReadInteger("PROFILE", "fontsize" + keySuffix,
						(int) profile.fonts1[0].font_sizes[i]);
			}
			profile.fonts1[0].font_weight[i] = ini.ReadInteger("PROFILE", "fontweight" + keySuffix, profile.fonts1[0].font_weight[i]);

			profile.fonts1[0].font_letterspacing[i] = ini.ReadInteger("PROFILE", "fontletspace" + keySuffix,
					profile.fonts1[0].font_letterspacing[i]);

		}

		// The status margins come from the PROFILE section into the day colors; the night ones
		// come from NIGHT below.
		profile.colors[0].colors.statusTopMargin = ini.ReadInteger("PROFILE", "statustop", profile.colors[0].colors.statusTopMargin);
		profile.colors[0].colors.statusBottomMargin = ini.ReadInteger("PROFILE", "statusbottom",
				profile.colors[0].colors.statusBottomMargin);

		// A space width outside 5..12 becomes 10.
		profile.fonts1[0].font_space_width = ini.ReadInteger("PROFILE", "fontspacewidth", profile.fonts1[0].font_space_width);
		if ((profile.fonts1[0].font_space_width < 5) || (profile.fonts1[0].font_space_width > 12)) {
			profile.fonts1[0].font_space_width = 10;
		}

		profile.fonts1[0].first_letter_shift = ini.ReadInteger("PROFILE", "fontshiftfleta",
				profile.fonts1[0].first_letter_shift);
		profile.fonts1[0].notes_size = ini.ReadInteger("PROFILE", "fontsizenotes", profile.fonts1[0].notes_size);
		profile.fonts1[0].cleartype = ini.ReadBool("PROFILE", "fontcleartype", profile.fonts1[0].cleartype);

		// The night font slots repeat the same reads from the NIGHT section, with the same
		// suffixes.
		for (int i = 0; i < j; i++) {
			if (i == 0)
				keySuffix = "";
			else if (i == 1)
				keySuffix = "mono";
			else if (i == 2)
				keySuffix = "title";
			else if (i == 3)
				keySuffix = "fletter";
			else if (i > 3)
				keySuffix = Integer.toString(i);

			profile.fonts1[1].font_bolds[i] = ini.ReadBool("NIGHT", "fontbold" + keySuffix, profile.fonts1[1].font_bolds[i]);
			profile.fonts1[1].font_italics[i] = ini.ReadBool("NIGHT", "fontitalic" + keySuffix, profile.fonts1[1].font_italics[i]);
			profile.fonts1[1].font_widths[i] = ini.ReadInteger("NIGHT", "fontwidth" + keySuffix, profile.fonts1[1].font_widths[i]);
			if (i != 3)
				profile.fonts1[1].font_interlines[i] = ini.ReadInteger("NIGHT", "interline" + keySuffix,
						profile.fonts1[1].font_interlines[i]);

			String s = ini.ReadString("NIGHT", "fontname" + keySuffix, profile.fonts1[1].font_names[i]);

			profile.fonts1[1].font_names[i] = null;

			if (s.trim().length() > 0)
				profile.fonts1[1].font_names[i] = s;

			if (i == 0) {
				s = ini.ReadString("NIGHT", "fontsize", Float.toString(profile.fonts1[1].font_sizes[i]));
				profile.fonts1[1].font_sizes[i] = finit.customStringToFloat(s, profile.fonts1[1].font_sizes[i]);
			} else {
				profile.fonts1[1].font_sizes[i] = ini.ReadInteger("NIGHT", "fontsize" + keySuffix,
						(int) profile.fonts1[1].font_sizes[i]);
			}

			profile.fonts1[1].font_weight[i] = ini.ReadInteger("NIGHT", "fontweight" + keySuffix, profile.fonts1[1].font_weight[i]);

			profile.fonts1[1].font_letterspacing[i] = ini.ReadInteger("NIGHT", "fontletspace" + keySuffix,
					profile.fonts1[1].font_letterspacing[i]);
		}

		profile.colors[1].colors.statusTopMargin = ini.ReadInteger("NIGHT", "statustop", profile.colors[1].colors.statusTopMargin);
		profile.colors[1].colors.statusBottomMargin = ini.ReadInteger("NIGHT", "statusbottom",
				profile.colors[1].colors.statusBottomMargin);

		profile.fonts1[1].font_space_width = ini.ReadInteger("NIGHT", "fontspacewidth", profile.fonts1[1].font_space_width);
		if ((profile.fonts1[1].font_space_width < 5) || (profile.fonts1[1].font_space_width > 12)) {
			profile.fonts1[1].font_space_width = 10;
		}

		profile.fonts1[1].first_letter_shift = ini.ReadInteger("NIGHT", "fontshiftfleta",
				profile.fonts1[1].first_letter_shift);
		profile.fonts1[1].notes_size = ini.ReadInteger("NIGHT", "fontsizenotes", profile.fonts1[1].notes_size);
		profile.fonts1[1].cleartype = ini.ReadBool("NIGHT", "fontcleartype", profile.fonts1[1].cleartype);

		// With fontUnion or marginUnion set, getActiveProfileFont1 and getActiveProfileMargins
		// return the day set at night too.
		profile.fontUnion = ini.ReadBool("PROFILE", "fontunion", profile.fontUnion);
		profile.marginUnion = ini.ReadBool("PROFILE", "marginunion", profile.marginUnion);

		// The column scale is taken only inside 25..80.
		options.autoTwoColumns = ini.ReadInteger("PROFILE", "twocolumn", options.autoTwoColumns);
		int columnScale = ini.ReadInteger("PROFILE", "twocolumncount", options.autoTwoColumnsScale);
		if (columnScale >= 25 && columnScale <= 80) {
			options.autoTwoColumnsScale = columnScale;
		}

		// Negative margins become 0, and the right margin is raised to at least 2.
		profile.margins[0].marginTop = ini.ReadInteger("PROFILE", "mtop", profile.margins[0].marginTop);
		if (profile.margins[0].marginTop < 0)
			profile.margins[0].marginTop = 0;
		profile.margins[0].marginLeft = ini.ReadInteger("PROFILE", "mleft", profile.margins[0].marginLeft);
		if (profile.margins[0].marginLeft < 0)
			profile.margins[0].marginLeft = 0;
		profile.margins[0].marginRight = ini.ReadInteger("PROFILE", "mright", profile.margins[0].marginRight);
		if (profile.margins[0].marginRight < 2)
			profile.margins[0].marginRight = 2;
		profile.margins[0].marginBottom = ini.ReadInteger("PROFILE", "mbottom", profile.margins[0].marginBottom);
		if (profile.margins[0].marginBottom < 0)
			profile.margins[0].marginBottom = 0;

		profile.margins[0].marginInPercent1 = ini.ReadBool("PROFILE", "percentmargin",
				profile.margins[0].marginInPercent1);

		// Night margins follow the same rules, read from the NIGHT section.
		profile.margins[1].marginTop = ini.ReadInteger("NIGHT", "mtop", profile.margins[1].marginTop);
		if (profile.margins[1].marginTop < 0)
			profile.margins[1].marginTop = 0;
		profile.margins[1].marginLeft = ini.ReadInteger("NIGHT", "mleft", profile.margins[1].marginLeft);
		if (profile.margins[1].marginLeft < 0)
			profile.margins[1].marginLeft = 0;
		profile.margins[1].marginRight = ini.ReadInteger("NIGHT", "mright", profile.margins[1].marginRight);
		if (profile.margins[1].marginRight < 2)
			profile.margins[1].marginRight = 2;
		profile.margins[1].marginBottom = ini.ReadInteger("NIGHT", "mbottom", profile.margins[1].marginBottom);
		if (profile.margins[1].marginBottom < 0)
			profile.margins[1].marginBottom = 0;

		profile.margins[1].marginInPercent1 = ini.ReadBool("NIGHT", "percentmargin",
				profile.margins[1].marginInPercent1);

		// These layout flags are shared by day and night.
		profile.prf.justify = ini.ReadBool("PROFILE", "justify", profile.prf.justify);
		profile.prf.first_letter_mode = ini.ReadInteger("PROFILE", "firstletter", profile.prf.first_letter_mode);
		profile.prf.first_letter_extened = ini.ReadInteger("PROFILE", "firstletternum", profile.prf.first_letter_extened);
		profile.prf.handingPunctuation = ini.ReadBool("PROFILE", "handgingpunctuation", profile.prf.handingPunctuation);

		profile.prf.paragraphSpacing = ini.ReadInteger("PROFILE", "paragraphspacing", profile.prf.paragraphSpacing);
		profile.prf.verticalAlign = ini.ReadBool("PROFILE", "verticalalign", profile.prf.verticalAlign);

		profile.prf.sectionNewScreen = ini.ReadBool("PROFILE", "sectiononnewpage", profile.prf.sectionNewScreen);

		profile.prf.keepOneItem = ini.ReadBool("PROFILE", "keeponeitem", profile.prf.keepOneItem);

		// Points profile.prf at the active objects and refreshes the interface colors.
		initializeProfile();
	}

	private void log(String log) {
		log(log, false);
	}

	// Copies files waiting in restorePath over the live ones before loading: alrxsettings.ini over
	// the portable ini, and alrx0..alrx9 .profile files over the numbered profiles. Only non-empty
	// files that can be read and written are taken. Each source is deleted after a successful copy
	// so that it is restored once, and failures are logged with a toast.
	private void replaceFileBeforeStart() {
		File bkIni = new File(fileNamePortable);
		File f;
		String s;

		f = new File(mainApp.customDevice.restorePath + "alrxsettings.ini");
		if (f.exists() && f.canRead() && f.canWrite() && f.isFile() && f.length() > 0) {
			if (mainApp.customDevice.copyFileToFile(f.getAbsolutePath(), bkIni.getAbsolutePath())) {
				if (!f.delete()) {
					s = "delete after restore ini error " + f.getAbsolutePath();
					log(s, true);
				}
			} else {
				s = "restore ini error " + f.getAbsolutePath();
				log(s, true);
			}
		}

        // Restored profiles 0..9 map to configPath + exeName + ".N.profile", the same names that
        // saveProfile(PROFILE_NUMS) uses.
        for (int i=0; i<10; i++) {
            f = new File(mainApp.customDevice.restorePath + "alrx" + Integer.toString(i) + ".profile");
            if (f.exists() && f.canRead() && f.canWrite() && f.isFile() && f.length() > 0) {
                if (mainApp.customDevice.copyFileToFile(f.getAbsolutePath(), mainApp.customDevice.configPath + mainApp.customDevice.exeName + "." + Integer.toString(i) + ".profile")) {
                    if (!f.delete()) {
                        s = "delete after restore profile " + Integer.toString(i) + " error " + f.getAbsolutePath();
                        log(s, true);
                    }
                } else {
                    s = "restore profile " + Integer.toString(i) + " error ";
                    log(s, true);
                }
            }
        }
	}

    // Writes the profile keys that loadProfile(TMemIniFile2) reads into the given store without
    // flushing it; the caller runs UpdateFile. Colors are written only on the standard device
    // type, and skins only in pro mode as well.
    private void saveProfile(TMemIniFile2 iniFile) {
        int i;

        String s;

        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0) {
            // color
            iniFile.WriteInteger("DAY", "colortext", profile.colors[0].colors.colorText & 0xffffff);
            // Most colors are masked to 24 bits, so the alpha added by the setters is not stored.
            iniFile.WriteInteger("DAY", "colorbg", profile.colors[0].colors.colorBack & 0xffffff);
            iniFile.WriteInteger("DAY", "colorstatus", profile.colors[0].colorStatus & 0xffffff);
            iniFile.WriteInteger("DAY", "ovrstatusback", profile.colors[0].overrideColorStatusBack);
            iniFile.WriteInteger("DAY", "colorstatusback", profile.colors[0].colorStatusBack & 0xffffff);
            iniFile.WriteInteger("DAY", "colorline", profile.colors[0].colorLine & 0xffffff);
            iniFile.WriteInteger("DAY", "colorcustom1", profile.colors[0].colors.colorBold);
            iniFile.WriteInteger("DAY", "colorcustom2", profile.colors[0].colors.colorItalic);
            iniFile.WriteInteger("DAY", "colorcustom3", profile.colors[0].colors.colorBoldItalic);
            iniFile.WriteInteger("DAY", "colorcustom4", profile.colors[0].colors.colorCode);
            iniFile.WriteBool("DAY", "ovrbold", profile.colors[0].colors.overrideColorBold);
            iniFile.WriteBool("DAY", "ovritalic", profile.colors[0].colors.overrideColorItalic);
            iniFile.WriteBool("DAY", "ovrbolditalic", profile.colors[0].colors.overrideColorBoldItalic);
            iniFile.WriteBool("DAY", "ovrcode", profile.colors[0].colors.overrideColorCode);
            // Skin names and background mode are saved only in pro mode.
            if (mainApp.proMode) {
                iniFile.WriteString("DAY", "bgname", profile.colors[0].backgrndName1);
                iniFile.WriteString("DAY", "bgnametwopage", profile.colors[0].backgrndName2);
                iniFile.WriteInteger("DAY", "bgtype", profile.colors[0].colors.backgroundMode);
            }
            iniFile.WriteInteger("NIGHT", "colortext", profile.colors[1].colors.colorText & 0xffffff);
            iniFile.WriteInteger("NIGHT", "colorbg", profile.colors[1].colors.colorBack & 0xffffff);
            iniFile.WriteInteger("NIGHT", "colorstatus", profile.colors[1].colorStatus & 0xffffff);
            iniFile.WriteInteger("NIGHT", "ovrstatusback", profile.colors[1].overrideColorStatusBack);
            iniFile.WriteInteger("NIGHT", "colorstatusback", profile.colors[1].colorStatusBack & 0xffffff);
            iniFile.WriteInteger("NIGHT", "colorline", profile.colors[1].colorLine & 0xffffff);
            iniFile.WriteInteger("NIGHT", "colorcustom1", profile.colors[1].colors.colorBold);
            iniFile.WriteInteger("NIGHT", "colorcustom2", profile.colors[1].colors.colorItalic);
            iniFile.WriteInteger("NIGHT", "colorcustom3", profile.colors[1].colors.colorBoldItalic);
            iniFile.WriteInteger("NIGHT", "colorcustom4", profile.colors[1].colors.colorCode);
            iniFile.WriteBool("NIGHT", "ovrbold", profile.colors[1].colors.overrideColorBold);
            iniFile.WriteBool("NIGHT", "ovritalic", profile.colors[1].colors.overrideColorItalic);
            iniFile.WriteBool("NIGHT", "ovrbolditalic", profile.colors[1].colors.overrideColorBoldItalic);
            iniFile.WriteBool("NIGHT", "ovrcode", profile.colors[1].colors.overrideColorCode);
            if (mainApp.proMode) {
                iniFile.WriteString("NIGHT", "bgname", profile.colors[1].backgrndName1);
                iniFile.WriteString("NIGHT", "bgnametwopage", profile.colors[1].backgrndName2);
                iniFile.WriteInteger("NIGHT", "bgtype", profile.colors[1].colors.backgroundMode);
            }
        }

        // autoscroll
        iniFile.WriteInteger("DAY", "autoscrolltime", profile.colors[0].autoscrollTime1);
        iniFile.WriteInteger("NIGHT", "autoscrolltime", profile.colors[1].autoscrollTime1);

        // clock under text
        if (mainApp.proMode) {
            // Clock-under-text is written only in pro mode.
            iniFile.WriteBool("DAY", "clockut", profile.colors[0].colors.clockUnderText);
            iniFile.WriteBool("NIGHT", "clockut", profile.colors[1].colors.clockUnderText);
        }

        // link, first letter and title colors
        if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_mono) && !mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old)) {
            // Same device test as the matching read in loadProfile.
            iniFile.WriteInteger("DAY", "colorlink", profile.colors[0].colors.colorLink & 0xffffff);
            iniFile.WriteInteger("DAY", "colorfletter", profile.colors[0].colors.colorFlet & 0xffffff);
            iniFile.WriteInteger("DAY", "colortitle", profile.colors[0].colors.colorTitle & 0xffffff);
            iniFile.WriteInteger("NIGHT", "colorlink", profile.colors[1].colors.colorLink & 0xffffff);
            iniFile.WriteInteger("NIGHT", "colorfletter", profile.colors[1].colors.colorFlet & 0xffffff);
            iniFile.WriteInteger("NIGHT", "colortitle", profile.colors[1].colors.colorTitle & 0xffffff);
        }

        // font
        int cFont = 1;

        // Pro mode saves all eight font slots and other builds save only slot 0, matching the
        // count that loadProfile reads.
        if (mainApp.proMode) {
            cFont = 8;
        }

        for (i = 0; i < cFont; i++) {
            // The suffix mapping is identical to loadProfile's, so the keys round-trip.
            switch (i) {
                case 0:
                    s = "";
                    break;
                case 1:
                    s = "mono";
                    break;
                case 2:
                    s = "title";
                    break;
                case 3:
                    s = "fletter";
                    break;
                default:
                    s = Integer.toString(i);
                    break;
            }

            iniFile.WriteBool("PROFILE", "fontbold" + s, profile.fonts1[0].font_bolds[i]);
            iniFile.WriteBool("PROFILE", "fontitalic" + s, profile.fonts1[0].font_italics[i]);
            iniFile.WriteInteger("PROFILE", "fontwidth" + s, profile.fonts1[0].font_widths[i]);
            iniFile.WriteString("PROFILE", "fontname" + s, profile.fonts1[0].font_names[i]);
            iniFile.WriteInteger("PROFILE", "fontweight" + s, profile.fonts1[0].font_weight[i]);
            iniFile.WriteInteger("PROFILE", "fontletspace" + s, profile.fonts1[0].font_letterspacing[i]);

            // Slot 3 gets no interline key.
            if (i != 3) {
                iniFile.WriteInteger("PROFILE", "interline" + s, profile.fonts1[0].font_interlines[i]);
            }

            // Slot 0 keeps its fractions through WriteFloat; the other slots are cut to int.
            if (i == 0) {
                iniFile.WriteFloat("PROFILE", "fontsize", profile.fonts1[0].font_sizes[i]);
            } else {
                iniFile.WriteInteger("PROFILE", "fontsize" + s, (int) profile.fonts1[0].font_sizes[i]);
            }
        }

        // other
        iniFile.WriteInteger("PROFILE", "heightemptyline", profile.prf.emptyLineHeight1);
        // The status margins and single font values of the day set go to PROFILE.
        iniFile.WriteInteger("PROFILE", "statustop", profile.colors[0].colors.statusTopMargin);
        iniFile.WriteInteger("PROFILE", "statusbottom", profile.colors[0].colors.statusBottomMargin);
        iniFile.WriteInteger("PROFILE", "fontspacewidth", profile.fonts1[0].font_space_width);
        iniFile.WriteInteger("PROFILE", "fontshiftfleta", profile.fonts1[0].first_letter_shift);
        iniFile.WriteInteger("PROFILE", "fontsizenotes", profile.fonts1[0].notes_size);
        iniFile.WriteBool("PROFILE", "fontcleartype", profile.fonts1[0].cleartype);

        // Night slots use the same suffixes under NIGHT.
        for (i = 0; i < cFont; i++) {
            switch (i) {
                case 0:
                    s = "";
                    break;
                case 1:
                    s = "mono";
                    break;
                case 2:
                    s = "title";
                    break;
                case 3:
                    s = "fletter";
                    break;
                default:
                    s = Integer.toString(i);
                    break;
            }

            iniFile.WriteBool("NIGHT", "fontbold" + s, profile.fonts1[1].font_bolds[i]);
            iniFile.WriteBool("NIGHT", "fontitalic" + s, profile.fonts1[1].font_italics[i]);
            iniFile.WriteInteger("NIGHT", "fontwidth" + s, profile.fonts1[1].font_widths[i]);
            iniFile.WriteString("NIGHT", "fontname" + s, profile.fonts1[1].font_names[i]);
            iniFile.WriteInteger("NIGHT", "fontweight" + s, profile.fonts1[1].font_weight[i]);
            iniFile.WriteInteger("NIGHT", "fontletspace" + s, profile.fonts1[1].font_letterspacing[i]);

            if (i != 3) {
                iniFile.WriteInteger("NIGHT", "interline" + s, profile.fonts1[1].font_interlines[i]);
            }

            if (i == 0) {
                iniFile.WriteFloat("NIGHT", "fontsize", profile.fonts1[1].font_sizes[i]);
            } else {
                iniFile.WriteInteger("NIGHT", "fontsize" + s, (int) profile.fonts1[1].font_sizes[i]);
            }
        }

        // other
        iniFile.WriteInteger("NIGHT", "statustop", profile.colors[1].colors.statusTopMargin);
        iniFile.WriteInteger("NIGHT", "statusbottom", profile.colors[1].colors.statusBottomMargin);

        iniFile.WriteInteger("NIGHT", "fontspacewidth", profile.fonts1[1].font_space_width);
        iniFile.WriteInteger("NIGHT", "fontshiftfleta", profile.fonts1[1].first_letter_shift);
        iniFile.WriteInteger("NIGHT", "fontsizenotes", profile.fonts1[1].notes_size);
        iniFile.WriteBool("NIGHT", "fontcleartype", profile.fonts1[1].cleartype);

        // The union flags are stored once in PROFILE, shared by both sets.
        iniFile.WriteBool("PROFILE", "fontunion", profile.fontUnion);
        iniFile.WriteBool("PROFILE", "marginunion", profile.marginUnion);

        iniFile.WriteInteger("NIGHT", "fontshiftfleta", profile.fonts1[1].first_letter_shift);

        iniFile.WriteInteger("PROFILE", "twocolumn", options.autoTwoColumns);

        // Margins are written as stored; loadProfile applies the minimums when they are read back.
        iniFile.WriteInteger("PROFILE", "mtop", profile.margins[0].marginTop);
        iniFile.WriteInteger("PROFILE", "mleft", profile.margins[0].marginLeft);
        iniFile.WriteInteger("PROFILE", "mright", profile.margins[0].marginRight);
        iniFile.WriteInteger("PROFILE", "mbottom", profile.margins[0].marginBottom);
        iniFile.WriteBool("PROFILE", "percentmargin", profile.margins[0].marginInPercent1);

        iniFile.WriteInteger("NIGHT", "mtop", profile.margins[1].marginTop);
        iniFile.WriteInteger("NIGHT", "mleft", profile.margins[1].marginLeft);
        iniFile.WriteInteger("NIGHT", "mright", profile.margins[1].marginRight);
        iniFile.WriteInteger("NIGHT", "mbottom", profile.margins[1].marginBottom);
        iniFile.WriteBool("NIGHT", "percentmargin", profile.margins[1].marginInPercent1);

        iniFile.WriteBool("PROFILE", "justify", profile.prf.justify);

        iniFile.WriteInteger("PROFILE", "firstletter", profile.prf.first_letter_mode);

        iniFile.WriteBool("PROFILE", "handgingpunctuation", profile.prf.handingPunctuation);
        iniFile.WriteInteger("PROFILE", "paragraphspacing", profile.prf.paragraphSpacing);
        iniFile.WriteBool("PROFILE", "verticalalign", profile.prf.verticalAlign);
        iniFile.WriteBool("PROFILE", "sectiononnewpage", profile.prf.sectionNewScreen);
        iniFile.WriteBool("PROFILE", "keeponeitem", profile.prf.keepOneItem);
    }

    // Encodes each char as four lowercase hex digits, zero padded, so "A" becomes "0041" and "é"
    // becomes "00e9"; hex2str reverses it. A char never needs more than four digits, so the output
    // is always four times the input length. null gives an empty string, which hex2str turns back
    // into an empty string, not null.
    private String str2hex(String s) {
        if (s == null) {
            return "";
        }

        StringBuilder res = new StringBuilder();
        StringBuilder b = new StringBuilder();

        res.setLength(0);
        for (int i = 0; i < s.length(); i++) {
            b.setLength(0);
            b.append(Integer.toHexString(s.charAt(i)));
            while (b.length() < 4)
                b.insert(0, '0');
            res.append(b);
        }

        return res.toString();
    }

    // Returns the UI locale's language code in lower case, or an empty string when none is set.
    public String appUseLocale() {
        String res = mainApp.instance.getBaseContext().getResources().getConfiguration().locale.getLanguage();
        if (res == null)
            res = "";
        return res.toLowerCase();
    }

    // Decides automatic two-column layout. It runs only when options.autoTwoColumns is -1 and
    // returns false otherwise. It stores the decision in autoTwoColumnsValue and returns whether
    // that stored decision changed.
    public boolean calculateAutoColumn(int ww, int hh) {
        if (options.autoTwoColumns != -1) {
            return false;
        }

        int cw = ww;

        boolean res, res2 = options.autoTwoColumnsValue;

        // Font size in pixels: the active body size times the display density.
        int fsize = (int) (getActiveProfileFont1().font_sizes[0] * mainApp.displayDensity);

        // Base for margin scaling: MARGINS_VALUE when it is positive, otherwise half the width
        // capped at the height.
        int mw = finit.MARGINS_VALUE;
        if (mw <= 0) {
            mw = cw >> 1;
            if (mw > hh) {
                mw = hh;
            }
        }

        int mlw = getActiveProfileMargins().marginLeft;
        int mrw = getActiveProfileMargins().marginRight;

        // Margins count as parts of 50 of that base: with a base of 500, fcoef is 10, so margins
        // of 2 and 2 take 40 pixels.
        float fcoef = ((float) mw) / 50;
        int w1 = (int) (mlw * fcoef) + (int) (mrw * fcoef);

        // Two columns need the scale times the font size to fit in the text width, and that width
        // to exceed 60% of the whole. Example: width 1000, margins 40, font 18 and scale 50 give
        // 900 < 960 and 960 > 600, so two columns.
        res = fsize * options.autoTwoColumnsScale < cw - w1;

        res = res && ((cw - w1) > 0.60 * cw);

        options.autoTwoColumnsValue = res;
        return options.autoTwoColumnsValue != res2;
    }

    // Any non-zero full-screen value toggles to 0 and 0 toggles to 1; the device then applies it.
    public void changeFullScreen() {
        if (screen.isFullScreen != 0) {
            screen.isFullScreen = 0;
        } else {
            screen.isFullScreen = 1;
        }
        mainApp.customDevice.setFullScreen();
    }

    // Deletes a numbered profile file. The active profile is refused with false, and null returns
    // true without deleting anything. Otherwise the result is that of the delete, or false when
    // the existence cache says the file is absent or the file is not writable.
    public boolean clearProfile(TInternalOptions.PROFILE_NUMS prof_id) {
        try {
            if (lock()) {
                if (prof_id == intopt.lastLoadedProfile)
                    return false;
                if (prof_id == null)
                   return true;

                String fn = profileExists1(prof_id);
                if (fn != null) {
                    File f = new File(fn);
                    if (f.canWrite()) {
                        return f.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            unlock();
        }
        return false;
    }

    // Adjusts a line width by the width field: 0x10000 adds one, 0x20000 subtracts one, and the
    // result never drops below 1, so v = 1 with 0x20000 stays 1.
    public int correctProgressLine(int v) {
        switch (options.progressLineParam & PROGRESS_LINE_WIDTH_MASK) {
            case 0x10000:
                v++;
                break;
            case 0x20000:
                v--;
                break;
        }
        if (v < 1)
            v = 1;
        return v;
    }

	// Flips between day and night and re-points profile.prf at the other set.
	public void dayToNight() {
		isDay = !isDay;
		initializeProfile();
	}

    // Changes the active body size by fontChangeStep1 without any bound; with fontUnion this is
    // the day set in both modes.
    public float decFontSize() {
        getActiveProfileFont1().font_sizes[0] -= options.fontChangeStep1;
        return getActiveProfileFont1().font_sizes[0];
    }

    // The interline changes in steps of 5, without any bound.
    public void decInterline() {
        getActiveProfileFont1().font_interlines[0] -= 5;
    }

	// Returns null when no valid download path survived loadAll's check.
	public String dirForDownloads() {
		if (options.opdsDownloadPath1 != null && options.opdsDownloadPath1.length() > 0) {
            return options.opdsDownloadPath1;
        } else {
            return null;
        }
	}

    // Saves the screen state through the device object and logs.
    public void freeAll() {
		mainApp.customDevice.saveScreen();

		 {
			log("free> 1");
		}
	}

	// Index 0 for day, 1 for night.
	public TProfileColors getActiveProfileColor() {
		int index = 0;
		if (!isDay) {
			index = 1;
		}
		return profile.colors[index];
	}

    public boolean getIsDay() {
        return isDay;
    }

    public String getFileNamePortable() {
        return fileNamePortable;
    }


    // These color getters return the stored RGB with alpha forced to 0xff, whether or not the
    // stored value already carries alpha.
    public int getBackColor() {
        return 0xff000000 | profile.colors[isDay ? 0 : 1].colors.colorBack;
    }

    public int getBackgroundMode() { return profile.colors[isDay ? 0 : 1].colors.backgroundMode; }

    public int getAutoscrollTime() {
        return profile.colors[isDay ? 0 : 1].autoscrollTime1;
    }

    // Help screens always use the status background. Elsewhere the status background is used only
    // on the standard device kind, without the fullscreen skin, and with the override flag
    // non-zero; otherwise the page background is returned.
    public int getStatusBackColor1(boolean forHelp) {
        if (forHelp) {
            return 0xff000000 | profile.colors[isDay ? 0 : 1].colorStatusBack;
        } else if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart) && !options.useFullscreenSkin && getUseStatusBackColor0() != 0) {
            return 0xff000000 | profile.colors[isDay ? 0 : 1].colorStatusBack;
        } else {
            return 0xff000000 | profile.colors[isDay ? 0 : 1].colors.colorBack;
        }
    }

    public int getTextColor() {
        return 0xff000000 | profile.colors[isDay ? 0 : 1].colors.colorText;
    }

    public int getTitleColor() {
        return 0xff000000 | profile.colors[isDay ? 0 : 1].colors.colorTitle;
    }

    public int getLinkColor() {
        return 0xff000000 | profile.colors[isDay ? 0 : 1].colors.colorLink;
    }
    public int getCodeColor() {
        return 0xff000000 | profile.colors[isDay ? 0 : 1].colors.colorCode;
    }

    public int getItalicColor() {
        return 0xff000000 | profile.colors[isDay ? 0 : 1].colors.colorItalic;
    }

    public int getBoldColor() {
        return 0xff000000 | profile.colors[isDay ? 0 : 1].colors.colorBold;
    }

    public int getBoldItalicColor() {
        return 0xff000000 | profile.colors[isDay ? 0 : 1].colors.colorBoldItalic;
    }

    public int getFLetColor() {
        return 0xff000000 | profile.colors[isDay ? 0 : 1].colors.colorFlet;
    }

    public boolean getClockUnderText() {
        return profile.colors[isDay ? 0 : 1].colors.clockUnderText;
    }

    // Returns the override flag as an int; a non-zero value selects the status background color.
    public int getUseStatusBackColor0() {
        return profile.colors[isDay ? 0 : 1].overrideColorStatusBack;
    }

    // Unlike the getters above, these return the stored value as it is: a color read from the ini
    // or set by loadDefaultColors has alpha 0, while one set through setStatusColor or
    // setLineColor has alpha 0xff.
    public int getStatusColor() {
        return profile.colors[isDay ? 0 : 1].colorStatus;
    }

    public int getLineColor() {
        return profile.colors[isDay ? 0 : 1].colorLine;
    }

    // Skin names may be null when no skin is set.
    public String getSkinOnePage() {
        return profile.colors[isDay ? 0 : 1].backgrndName1;
    }

    public String getSkinTwoPage() {
        return profile.colors[isDay ? 0 : 1].backgrndName2;
    }

    // fontUnion makes night use the day font set.
    public AlPublicProfileFonts getActiveProfileFont1() {
        int i = isDay ? 0 : 1;
        if (profile.fontUnion) i = 0;

        return profile.fonts1[i];
    }

    // marginUnion makes night use the day margins.
    public AlPublicProfileMargins getActiveProfileMargins() {
        int i = isDay ? 0 : 1;
        if (profile.marginUnion) i = 0;

        return profile.margins[i];
    }

    // Needed after isDay, fontUnion or marginUnion changes, because prf holds references to the
    // active objects. The interface colors are refreshed only when the status bar does not follow
    // the menu color, and that flag is read through mainApp.prefs.
    public void initializeProfile() {
        profile.prf.colors = getActiveProfileColor().colors;
        profile.prf.fonts = getActiveProfileFont1();
        profile.prf.margins = getActiveProfileMargins();

        if (!mainApp.prefs.options.statusBarUseMenuColor) APIWrap.changeInterfaceColor2(mainApp.mainActivity, false);
    }

    // Increases the active body size by the step, with no upper bound.
    public float incFontSize() {
        getActiveProfileFont1().font_sizes[0] += options.fontChangeStep1;

        return getActiveProfileFont1().font_sizes[0];
    }

    public void incInterline() {
        getActiveProfileFont1().font_interlines[0] += 5;
    }

    // Returns the live options object, so changes made through it apply directly.
    public AlPublicProfileOptions getProfile() {
        return profile.prf;
    }

    // Maps intopt.appLang to an entry of the settings_common_langstrreal array; returns null for
    // an index outside the array or for an empty entry.
    public String getAppLang() {
        String app_langs [] = mainApp.resources.getStringArray(R.array.settings_common_langstrreal);

        if (intopt.appLang < 0 || intopt.appLang >= app_langs.length) {
            return null;
        }

        if (app_langs[intopt.appLang].length() == 0) return null;
        return app_langs[intopt.appLang];
    }

    // Night uses its own level only when the backlight is not unioned; otherwise the day level
    // serves both.
    public int getBacklight() {
        if (!isDay && !screen.unionBacklight) {
            return screen.levelBacklightNight;
        }

        return screen.levelBacklightDay;
    }

    // Same day/night choice as getBacklight.
    public boolean getAutoBacklight() {
        if (!isDay && !screen.unionBacklight) {
            return screen.autoBacklightNight;
        }

        return screen.autoBacklightDay;
    }

    // Builds seven labels. For the UI it gives a leading "none" entry plus the six categories; for
    // sync it gives the six categories plus a trailing "all" entry. A null category falls back to
    // its default string resource.
    public String[] getFavorArray(boolean forSync) {
        int index = 0;
        String d_favor[] = new String[7];
        if (!forSync) d_favor[index++] = mainApp.appContext.getString(R.string.dialog_favorites_none);
        d_favor[index++] = options.favorCategories[0] == null ? mainApp.appContext.getString(R.string.dialog_favorites_needread) : options.favorCategories[0];
        d_favor[index++] = options.favorCategories[1] == null ? mainApp.appContext.getString(R.string.dialog_favorites_musthave) : options.favorCategories[1];
        d_favor[index++] = options.favorCategories[2] == null ? mainApp.appContext.getString(R.string.dialog_favorites_alreadyread) : options.favorCategories[2];
        d_favor[index++] = options.favorCategories[3] == null ? mainApp.appContext.getString(R.string.dialog_favorites_trash) : options.favorCategories[3];
        d_favor[index++] = options.favorCategories[4] == null ? mainApp.appContext.getString(R.string.dialog_favorites_maybelater) : options.favorCategories[4];
        d_favor[index++] = options.favorCategories[5] == null ? mainApp.appContext.getString(R.string.dialog_favorites_strange) : options.favorCategories[5];
        if (forSync) d_favor[index++] = mainApp.appContext.getString(R.string.dialog_favorites_all);
        return d_favor;
    }

    // True when the dialog's bit is set in the metadata mask; types without a bit give false.
    public boolean getOpenDialogMetadata(TBaseDialog.TYPE_DIALOG dialog) {
        return (getOpenDialogNumber(dialog) & options.scanFileMetadata) != 0;
    }

    public boolean getOpenDialogBookShelf(TBaseDialog.TYPE_DIALOG dialog) {
        return (getOpenDialogNumber(dialog) & options.scanFileBookShelf) != 0;
    }

    // Tile view needs both the tile bit and the metadata bit.
    public boolean getOpenDialogTile(TBaseDialog.TYPE_DIALOG dialog) {
        int val = getOpenDialogNumber(dialog);
        return ((val & options.scanFileTile1) != 0) && ((val & options.scanFileMetadata) != 0);
    }
    
    public long getSyncId() {
        return intopt.syncIdDevice;
    }
    // Walks down from the active profile number, wrapping from 0 to 9, and returns the first
    // number whose load succeeds; coming back to the active number returns -1. From profile 1 it
    // tries 9, then 8, and so on down to 2.
    public int loadPrevProfile() {
        for (int i = mainApp.prefs.intopt.lastLoadedProfile.getValue() - 1; ; i--) {
            if (i <= 0) i = 9;
            if (i == mainApp.prefs.intopt.lastLoadedProfile.getValue()) return -1;
            if (loadProfile(TInternalOptions.PROFILE_NUMS.fromInt(i))) return i;
        }
    }

    // Same walk upward, wrapping from 10 to 1; from profile 9 it tries 1, then 2, and so on up to
    // 8.
    public int loadNextProfile() {
        for (int i = mainApp.prefs.intopt.lastLoadedProfile.getValue() + 1; ; i++) {
            if (i > 9) i = 1;
            if (i == mainApp.prefs.intopt.lastLoadedProfile.getValue()) return -1;
            if (loadProfile(TInternalOptions.PROFILE_NUMS.fromInt(i))) return i;
        }
    }

    // Keeps only the chars that isCorrectSyncChar allows, so "my name!" becomes "myname"; null
    // gives an empty string.
    public String getCorrectSyncName(String str) {
        StringBuilder out = new StringBuilder();
        if (str != null) {
            for (int i = 0; i < str.length(); i++)
                if (isCorrectSyncChar(str.charAt(i))) out.append(str.charAt(i));
        }
        return out.toString();
    }

    // Allowed chars are letters and digits as judged by CharClass, plus - _ @ and the dot.
    public boolean isCorrectSyncChar(char ch) {
        if (CharClass.isLetterOrDigit(ch)) return true;
        if (ch == '-') return true;
        if (ch == '_') return true;
        if (ch == '@') return true;
        if (ch == '.') return true;

        return false;
    }

    // Returns the path of a numbered profile file, or null when the existence cache says the file
    // is absent. The cache is filled on first use only, so later file changes show up only after
    // updateState(true). The profile value must be 1..9, because that value minus one indexes the
    // cache.
    public String profileExists1(TInternalOptions.PROFILE_NUMS nums) {
        tempProfile.updateState(false);

        if (!tempProfile.existProfile[nums.getValue() - 1])
            return null;

        return mainApp.customDevice.configPath + mainApp.customDevice.exeName + "." +
                Integer.toString(nums.getValue()) + ".profile";
    }

    // Menu-colored rounded drawable without translucency; the argument is passed on as
    // isDictionarySelector.
    public GradientDrawable getRadiusDrawable(boolean transparent) {
        return getRadiusDrawable(false, transparent);
    }
    // Translucent variant; the argument is passed on as isDictionarySelector.
    public GradientDrawable getRadiusTransparentDrawable(boolean transparent) {
        return getRadiusDrawable(true, transparent);
    }
    public GradientDrawable getRadiusDrawableForColorsDialog(int color) {
        // mutate() gives this drawable its own state, so changing it does not affect other users
        // of the corner resource.
        GradientDrawable draw = (GradientDrawable)mainApp.resources.getDrawable(R.drawable.corner).mutate();

        draw.setColor(color);
        // The stroke is about one density pixel wide, in the menu text color at half alpha, and
        // the corner radius is 7 density pixels.
        draw.setStroke((int)(mainApp.displayDensity * 1+ 0.5f), getMenuTextColor() & 0xffffff | 0x80000000);
        draw.setCornerRadius(mainApp.displayDensity * 7f);

        return draw;
    }

    // Clears the cached names, so the next setNeededBackground reloads a named skin and its
    // texture; the old bitmaps are released there.
    public void resetBackground() {
        lastLoadBackgroundName = null;
        lastLoadBackgroundTextureName = null;
    }

    // On non-standard device kinds at night, accent and text take the back color and back takes
    // the accent; alpha is forced to 0xff.
    public int getMenuAccentColor() {
        int color = intopt.menuAccentColor & 0xffffff;

        if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart) && !isDay) color = intopt.menuBackColor & 0xffffff;

        return color | 0xff000000;
    }

    public int getMenuBackColor() {
        int color = intopt.menuBackColor & 0xffffff;

        if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart) && !isDay) color = intopt.menuAccentColor & 0xffffff;

        return color | 0xff000000;
    }

    public int getMenuTextColor() {
        int color = intopt.menuTextColor & 0xffffff;

        if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart) && !isDay) color = intopt.menuBackColor & 0xffffff;

        return color | 0xff000000;
    }

    // Alpha is forced to 0xff, with no day/night switch.
    public int getMenuDisableColor() {
        int color = intopt.menuDisableColor & 0xffffff;

        finit.DEVICE_TYPE type = mainApp.customDevice.deviceType;

        return color | 0xff000000;
    }

    // 1 ^ 1 is 0 for day and 1 ^ 0 is 1 for night, the usual index. Styles 1..4 are bold, italic,
    // bold italic and code; any other number gives false.
    public boolean getHighlightStyle(int style) {
        int theme = 1 ^ (isDay ? 1 : 0);
        switch (style) {
            case 1:
                return profile.colors[theme].colors.overrideColorBold;
            case 2:
                return profile.colors[theme].colors.overrideColorItalic;
            case 3:
                return profile.colors[theme].colors.overrideColorBoldItalic;
            case 4:
                return profile.colors[theme].colors.overrideColorCode;
            default:
                return false;
        }
    }

    // Prepares and loads all settings at startup. Order: tap and CSS defaults, file paths, moving
    // the internal store, backups, restoring pending files, status and animation defaults and the
    // default profile, then loadAll, which can override any of them.
    public void initAll() {
        taps.setDefault();
        bookCSS.setDefault();

        // Full screen defaults to off on the standard device type and to on elsewhere.
        screen.isFullScreen = mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 0 : 1;

        fileNamePortable = mainApp.customDevice.configPath +
                mainApp.customDevice.exeName + ".ini";
        fileNameInternal = mainApp.customDevice.configPath +
                mainApp.customDevice.exeName + ".int";
        // Second candidate path for the internal store, built from finit.getRealFileName.
        String fileNameInternal1 = finit.getRealFileName(mainApp.appContext) + "/" +
                mainApp.customDevice.exeName +
                ".int";

        File ef = null;
        File nef = null;
        boolean ok = false;
        boolean copyok;

        try {
            nef = new File(fileNameInternal1);
            // If the new internal file is absent, the old one in configPath is copied to it. When
            // the new file is usable it becomes fileNameInternal, and the old file is renamed to
            // .bak only when the copy in this same run succeeded.
            if (!nef.exists()) {
                ef = new File(fileNameInternal);
                if (ef.exists() && ef.isFile() && ef.canRead() &&
                        ef.canWrite()) {
                    ok = mainApp.customDevice.copyFileToFile(ef.getAbsolutePath(), nef.getAbsolutePath());
                }
            }
            nef = new File(fileNameInternal1);
            if (nef.exists() && nef.isFile() && nef.canRead() && nef.canWrite()) {
                String t = fileNameInternal;
                fileNameInternal = fileNameInternal1;
                if (ok) {
                    copyok = ef.renameTo(new File(t + ".bak"));
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // The portable ini is copied to backupPath before the restore step, so the backup holds
        // the settings as they were before any restore.
        copyok = mainApp.customDevice.copyFileToFile(fileNamePortable,
                mainApp.customDevice.backupPath + "alrxsettings.ini");

        if (copyok) {
            log("create backup ini to " + mainApp.customDevice.backupPath + "alrxsettings.ini");
        } else {
            log("error create backup ini to " + mainApp.customDevice.backupPath + "alrxsettings.ini", true);
        }

        // Profiles 0..9 that exist and are non-empty are backed up as alrxN.profile; a failed copy
        // is logged with a toast.
        for (int i = 0; i < 10; i++) {
            ef = new File(mainApp.customDevice.configPath +
                    mainApp.customDevice.exeName + "." +
                    Integer.toString(i) + ".profile");
            if (ef.exists() && ef.canRead() && ef.canWrite() && ef.isFile() &&
                    (ef.length() > 0)) {
                boolean ok1 = mainApp.customDevice.copyFileToFile(ef.getAbsolutePath(),
                        mainApp.customDevice.backupPath + "alrx" +
                                Integer.toString(i) + ".profile");
                if (!ok1) log("backup profile " + i + " error ", true);
            }
        }

        replaceFileBeforeStart();

        {
            // Animation defaults set before loadAll: type 0, time 400 and always 1, all inside
            // loadAll's bounds.
            animation.type = 0;
            animation.time = 400;
            animation.always = 1;
        }

        // The status size is the resource font default times 1.2, then corrected for the device;
        // 10 gives 12 before correction.
        options.statusSize = (int) ((float) mainApp.resources.getInteger(R.integer.default_fontsize) * 12 / 10);
        options.statusSize = (int) mainApp.customDevice.correctFontSize(options.statusSize);
        options.statusBold = false;
        // Before Android O, the status bar follows the menu color by default.
        options.statusBarUseMenuColor = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;

        // isDay is set to day after the default profile is built and before loadAll reads the
        // stored value.
        loadDefaultProfile();
        isDay = true;
        screen.saved = false;

        findStr.str.clear();

        loadAll();
        log("initOwner> 1");
    }

	// Writes both stores, flushing each with UpdateFile, and with autosave on also writes the
	// active numbered profile. Keys go to the same store they were read from in loadAll, and a
	// store that loadAll never created is skipped. An exception stops saving at that point, and a
	// store whose UpdateFile had not yet run is not flushed.
	public void saveAll() {
		log("saveAll");
	  try {
			if (!lock())
				return;
			if (internalTIF != null) {
				internalTIF.WriteString("SCREEN", "descript", "android");

				internalTIF.WriteInteger("SCREEN", "fullscreen", screen.isFullScreen);
				internalTIF.WriteBool("SCREEN", "autobacklight0", screen.autoBacklightDay);
				internalTIF.WriteBool("SCREEN", "autobacklight1", screen.autoBacklightNight);
				internalTIF.WriteInteger("SCREEN", "levelbacklight0", screen.levelBacklightDay);
				internalTIF.WriteInteger("SCREEN", "levelbacklight1", screen.levelBacklightNight);
				internalTIF.WriteInteger("SCREEN", "backlighthardwaremin", screen.backlightHardwareMin);
				
				internalTIF.WriteInteger("STATE", "startcnt", intopt.countStart);
				internalTIF.WriteInteger("STATE", "fontscale", intopt.fontScale);
				internalTIF.WriteInteger("STATE", "lang", intopt.appLang);
				
				internalTIF.WriteInteger("OPTIONS", "gammam", options.gammaMode1);
				internalTIF.WriteInteger("OPTIONS", "gammav", options.gammaValue);

				TCustomDevice customDevice = mainApp.customDevice;
				
				// The theme is stored only for the standard device type without e-ink mode, and
				// the button color only in pro mode.
				if (customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && !intopt.isEink) {
					internalTIF.WriteInteger("OPTIONS", "theme", intopt.useTheme2.ordinal());
					if (mainApp.proMode)
						internalTIF.WriteInteger("OPTIONS", "themebutton", intopt.buttonColorForSystemTheme);
				}
				internalTIF.WriteBool("OPTIONS", "interfacetrouble", intopt.troubleCustomize);

				// iseink is not written for the device kind that loadAll skips when reading it.
				if (!customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
					internalTIF.WriteBool("OPTIONS", "iseink", intopt.isEink);

				internalTIF.WriteBool("OPTIONS", "previewpercent", intopt.preview_percent);
				internalTIF.WriteString("OPTIONS", "lastsearch", str2hex(intopt.lastSearch));
				
				// Stamps this device's id, so loadAll can tell whether the store came from another
				// device.
				internalTIF.WriteString("SYNC", "DEVID", TCustomDevice.deviceId);
				internalTIF.WriteBool("SYNC", "syncsilennet", intopt.syncSilentifNoNetwork);
				internalTIF.WriteInteger("SYNC", "syncbmk", intopt.syncBookmark);
				internalTIF.WriteInteger("SYNC", "uplbook", intopt.syncUploadBook);					
				internalTIF.WriteInteger("SYNC", "backup", intopt.syncBackup);
				// Splits the 64-bit id into two ints: id 0x1FFFFFFFF gives idlo -1 and idhi 1,
				// which loadAll joins back.
				internalTIF.WriteInteger("SYNC", "idlo", (int)(intopt.syncIdDevice & 0xFFFFFFFF));
				internalTIF.WriteInteger("SYNC", "idhi", (int)((intopt.syncIdDevice & 0xFFFFFFFF00000000L) >> 32));
				internalTIF.WriteString("SYNC", "name", intopt.syncName != null ? intopt.syncName : "");
				internalTIF.WriteInteger("SYNC", "mode", intopt.syncAutoMode);
				internalTIF.WriteInteger("SYNC", "manual", intopt.syncManualMode);
				internalTIF.WriteBool("SYNC", "usehttps", intopt.networkUseHttps);
				internalTIF.WriteString("SYNC", "wdname", intopt.syncWebDAVName != null ? intopt.syncWebDAVName : "");
				// Passwords pass through finit.WritePass before writing; nulls become empty
				// strings first.
				internalTIF.WriteString("SYNC", "wdpass", finit.WritePass(intopt.syncWebDAVPass != null ? intopt.syncWebDAVPass : ""));
				internalTIF.WriteString("SYNC", "wdaddr", intopt.syncWebDAVAddr1 != null ? intopt.syncWebDAVAddr1 : "");
				internalTIF.WriteBool("SYNC", "http1", intopt.syncWebDAVUseHTTP1);
				internalTIF.WriteString("SYNC", "ftpname", intopt.syncFTPName != null ? intopt.syncFTPName : "");
				internalTIF.WriteString("SYNC", "ftppass", finit.WritePass(intopt.syncFTPPass != null ? intopt.syncFTPPass : ""));
				internalTIF.WriteString("SYNC", "ftpaddr", intopt.syncFTPAddr != null ? intopt.syncFTPAddr : "");

				internalTIF.WriteString("SYNC", "sftpname", intopt.syncSFTPName != null ? intopt.syncSFTPName : "");
				internalTIF.WriteString("SYNC", "sftppass", finit.WritePass(intopt.syncSFTPPass != null ? intopt.syncSFTPPass : ""));
				internalTIF.WriteString("SYNC", "sftpaddr", intopt.syncSFTPAddr != null ? intopt.syncSFTPAddr : "");

				internalTIF.WriteString("OPTIONS", "lastshareclass", intopt.lastTextReceiverClass1 != null ? intopt.lastTextReceiverClass1 : "");
				internalTIF.WriteString("OPTIONS", "lastshareaction", intopt.lastTextReceiverAction != null ? intopt.lastTextReceiverAction : "");
				internalTIF.WriteString("OPTIONS", "lastshareimclass", intopt.lastImageReceiverClass != null ? intopt.lastImageReceiverClass : "");
				
				// The numbered profile in use, which loadAll reads back through
				// PROFILE_NUMS.fromInt.
				internalTIF.WriteInteger("OPTIONS", "lastprofile", intopt.lastLoadedProfile.getValue());
				
				internalTIF.WriteString("FILEOPEN", "search", str2hex(intopt.scanFileSearch1));

				internalTIF.WriteBool("TOP100", "authors", intopt.top100Authors);
				internalTIF.WriteBool("TOP100", "iagree", intopt.top100Add);

				internalTIF.WriteBool ("TTS", "pin", intopt.ttsPinned);
				internalTIF.WriteInteger("TTS", "pitch", intopt.ttsPitch);
				internalTIF.WriteInteger("TTS", "lp", intopt.ttsLastPoint1);
				internalTIF.WriteInteger("TTS", "volumephone", intopt.ttsVolume0);
				internalTIF.WriteString("TTS", "voice", intopt.ttsVoice != null && intopt.ttsVoice.length() > 0 ? intopt.ttsVoice : "");

				internalTIF.WriteInteger("STATE", "actedtag", intopt.activeEditTag);

				// Flushes the internal store before the portable one is written.
				internalTIF.UpdateFile();
			}
			
			if (externalTIF != null) {
				externalTIF.WriteInteger("OPTIONS", "realpages", options.realCalcPages1);
				externalTIF.WriteInteger("FILEOPEN", "sort", intopt.sortFile);
				externalTIF.WriteBool("FILEOPEN", "invfavor", intopt.sortFavorReverse);
				externalTIF.WriteBool("FILEOPEN", "inverse", intopt.sortFileReverse);
				externalTIF.WriteInteger("FILEOPEN", "nsort", intopt.sortNetwork);
				externalTIF.WriteBool("FILEOPEN", "ninverse", intopt.sortNetworkReverse);
				externalTIF.WriteBool("BOOKMARKS", "deleteconfirm", intopt.bookmarkConfirmDelete);
				externalTIF.WriteInteger("BOOKMARKS", "bmkmarker", intopt.bookmarkDefaultMarker);
				externalTIF.WriteInteger("BOOKMARKS", "bmkquickmarker", intopt.bookmarkQuickDefaultMarker);
				externalTIF.WriteInteger("BOOKMARKS", "citemarkertype", intopt.citeDefaultMarker);
				externalTIF.WriteInteger("BOOKMARKS", "citequickmarker", intopt.citeQuickDefaultMarker);
				externalTIF.WriteInteger("BOOKMARKS", "sort", intopt.bookmarkSort1);
				externalTIF.WriteBool("BOOKMARKS", "usetext", intopt.bookmarkUseBookText);

				externalTIF.WriteInteger("DEBUG", "onyxprocess", intopt.debugonyx);
				externalTIF.WriteInteger("DEBUG", "onyxprocess2", intopt.debugonyx2);

				externalTIF.WriteBool("OPTIONS", "unionbacklight", screen.unionBacklight);
				externalTIF.WriteInteger("OPTIONS", "keepbacklight", screen.keepBacklight);
				externalTIF.WriteBool("OPTIONS", "shadowbacklight", screen.shadowBacklight);
				TCustomDevice customDevice = mainApp.customDevice;
				// The display refresh keys follow the device kind, as in loadAll.
				if (customDevice.isDevice(TCustomDevice.IS_DEVICE.usereink)) {
					externalTIF.WriteInteger("OPTIONS", "refreshrate", screen.refreshRate);
					externalTIF.WriteBool("OPTIONS", "dithering", screen.einkUseDitering);
				}else if (customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
					externalTIF.WriteBool("OPTIONS", "snowfield", screen.regal);
					externalTIF.WriteInteger("OPTIONS", "refreshrate", screen.refreshRate);
					externalTIF.WriteBool("OPTIONS", "refreshobj", screen.updateIfObject1);
					externalTIF.WriteBool("OPTIONS", "refreshdlg", screen.updateIfDialog);
					externalTIF.WriteBool("OPTIONS", "refreshres", screen.updateIfResume);
					externalTIF.WriteBool("OPTIONS", "refreshact", screen.updateDisable);
					externalTIF.WriteBool("OPTIONS", "fastscroll", screen.useFastScroll1);
					externalTIF.WriteBool("OPTIONS", "dithering", screen.einkUseDitering);
				}
				
				externalTIF.WriteBool("OPTIONS", "editsrc", options.saveAsSRC);
				externalTIF.WriteBool("OPTIONS", "foldsupport", options.supportFolded);
				// Enum settings are stored by ordinal, matching loadAll's fromInt reads.
				externalTIF.WriteInteger("OPTIONS", "hyph", options.hyph_lang.ordinal());
				externalTIF.WriteInteger("OPTIONS", "infostatus", options.infoStatus.ordinal());
				externalTIF.WriteInteger("OPTIONS", "infoheader", options.infoHeader.ordinal());
				externalTIF.WriteBool("OPTIONS", "contentonprogress", options.contentOnProgress);
				externalTIF.WriteInteger("OPTIONS", "statusparam", options.progressLineParam);
				externalTIF.WriteBool("OPTIONS", "sysstatusmenu", options.statusBarUseMenuColor);
				
				externalTIF.WriteInteger("PROFILE", "shownotes", options.showNotesOnPage);
				externalTIF.WriteBool("OPTIONS", "disableseparator", options.disableTurnBitmap1);
				externalTIF.WriteBool("OPTIONS", "autosaveprofiles", options.autosaveProfiles);
				externalTIF.WriteInteger("OPTIONS", "citeline", profile.underlineStyle);

				// Selection colors are written only on the standard device kind; entry 5 keeps 16
				// bits.
				if (customDevice.isDevice(TCustomDevice.IS_DEVICE.standart)) {
					externalTIF.WriteInteger("OPTIONS", "colorselect", profile.selectionColor[0] & 0xffffff);
					externalTIF.WriteInteger("OPTIONS", "colorfind", profile.selectionColor[1] & 0xffffff);
					externalTIF.WriteInteger("OPTIONS", "colorsupport", profile.selectionColor[5] & 0xffff);
				}
				
				externalTIF.WriteBool("OPTIONS", "progressfullline", options.progressFullLine);
				// An empty interface font is not written.
				if (options.statusFont1 != null && options.statusFont1.length() > 0)
					externalTIF.WriteString("OPTIONS", "interfacefont", options.statusFont1);
				externalTIF.WriteInteger("OPTIONS", "notesitems", options.notesItemsOnPageCount);
				externalTIF.WriteInteger("OPTIONS", "statussize", options.statusSize);
				externalTIF.WriteBool("OPTIONS", "statusbold", options.statusBold);
				externalTIF.WriteBool("OPTIONS", "statusreverse", options.statusReverse);
				externalTIF.WriteBool("OPTIONS", "statuslongclick", options.statusLongClick);
				externalTIF.WriteInteger("OPTIONS", "useheader", options.useHeader);
				externalTIF.WriteInteger("OPTIONS", "usestatus", options.useStatus);
				externalTIF.WriteInteger("OPTIONS", "useprogress", options.useProgress);
				
				externalTIF.WriteBool("OPTIONS", "rotateos", options.rotate_onyx_usesystem);
				// Same rotation test as in loadAll.
				if (!customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx) || customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old) || !mainApp.prefs.options.rotate_onyx_usesystem) {
					externalTIF.WriteInteger("OPTIONS", "rotate", options.rotate_current1);
					externalTIF.WriteInteger("OPTIONS", "rotateprev", options.rotate_prev1);
				}
				externalTIF.WriteInteger("OPTIONS", "pagesize", options.pageSize);
				externalTIF.WriteBool("OPTIONS", "day", isDay);
				externalTIF.WriteInteger("OPTIONS", "backaction", options.backAction1);
				externalTIF.WriteInteger("OPTIONS", "imagescale", options.imageScale);
					
				externalTIF.WriteBool("OPTIONS", "nightfilter", options.useNightFiler);
				
				externalTIF.WriteInteger("OPTIONS", "longtapmode", options.longTapMode);
				externalTIF.WriteBool("OPTIONS", "longtaplink", options.openLinkLongTap);
				externalTIF.WriteBool("OPTIONS", "pinchfontsize", options.pinchFontSize);
				externalTIF.WriteInteger("OPTIONS", "usedoubletap", options.useDoubleTap);

				externalTIF.WriteInteger("OPTIONS", "sidebacklightl", options.sideBacklightLeft1);
				externalTIF.WriteInteger("OPTIONS", "sidebacklightr", options.sideBacklightRight1);
				
				externalTIF.WriteBool("OPTIONS", "listdevider", options.useListSeparator);
				
				externalTIF.WriteInteger("OPTIONS", "dictionarya", options.dictionaryWord);
				externalTIF.WriteInteger("OPTIONS", "dictionaryb", options.dictionaryPhrase);
				
				externalTIF.WriteInteger("OPTIONS", "opendialogtap", options.openDialogsTap);
				
				// The font source flags are written only in pro mode.
				if (mainApp.proMode) {
					externalTIF.WriteBool("OPTIONS", "usenotofonts", options.useFontsNoto);
					externalTIF.WriteBool("OPTIONS", "usesystemfonts", options.useFontsSystem);
				}
				externalTIF.WriteBool("OPTIONS", "fullskin", options.useFullscreenSkin);
				externalTIF.WriteInteger("OPTIONS", "usenotch", options.useNotch1);
				externalTIF.WriteInteger("OPTIONS", "autoscrollroll", options.autoscrollMode);
				externalTIF.WriteBool("OPTIONS", "dialogusecover", options.dialogUseCover);
				externalTIF.WriteBool("OPTIONS", "dialogsmalltitles", options.dialogSmallTitles);
				externalTIF.WriteInteger("OPTIONS", "dialogscalex", options.dialogTextScaleX);
				externalTIF.WriteInteger("OPTIONS", "statusscalex", options.statusTextScaleX);
				
				externalTIF.WriteInteger("KEYS", "verticalswipe", taps.verticalSwipe);
				externalTIF.WriteBool("KEYS", "horizontalswipe", taps.horizontalSwipeDisable);

				externalTIF.WriteInteger("ANIMATION", "type", animation.type);
				externalTIF.WriteInteger("ANIMATION", "time", animation.time);
				externalTIF.WriteInteger("ANIMATION", "always", animation.always);
				
				// The back key and modifier keys are never written.
				for (int i = 0; i < TTaps.KEYCODE_SUPPORTED_MAX; i++) {
					if (i == KeyEvent.KEYCODE_BACK)
						continue;
					if (KeyEvent.isModifierKey(i))
						continue;
					// volume keys are always written, other keys only when assigned
					if (taps.keys[i] == 0 && i != KeyEvent.KEYCODE_VOLUME_UP && i != KeyEvent.KEYCODE_VOLUME_DOWN)
						continue;
					externalTIF.WriteInteger("TAPSANDSWIPES", "key" + Integer.toString(i), taps.keys[i]);
				}
				// Slot suffixes are 1-based, as in loadAll.
				for (int i = 0; i < 9; i++)
					externalTIF.WriteInteger("TAPSANDSWIPES", "st" + Integer.toString(i + 1), taps.shortTaps[i]);
				for (int i = 0; i < 9; i++)
					externalTIF.WriteInteger("TAPSANDSWIPES", "lt" + Integer.toString(i + 1), taps.longTaps[i]);
				for (int i = 0; i < 4; i++)
					externalTIF.WriteInteger("TAPSANDSWIPES", "ds" + Integer.toString(i + 1), taps.doubleSwipe[i]);
				externalTIF.WriteInteger("TAPSANDSWIPES", "sdt", taps.shortDoubleTap);
				externalTIF.WriteInteger("TAPSANDSWIPES", "ldt", taps.longDoubleTap);
                externalTIF.WriteInteger("TAPSANDSWIPES", "stt",taps.thirdTap);
				externalTIF.WriteInteger("TAPSANDSWIPES", "tapstatus", taps.status);
				externalTIF.WriteInteger("TAPSANDSWIPES", "tapheader", taps.header);

				// Quick panel suffixes are 0-based.
				for (int i = 0; i < 10; i++)
					externalTIF.WriteInteger("TAPSANDSWIPES", "qpan" + Integer.toString(i), taps.quickPanel1[i]);

				externalTIF.WriteInteger("FILEOPEN", "meta0", options.scanFileMetadata);
				externalTIF.WriteInteger("FILEOPEN", "tile0", options.scanFileTile1);
				externalTIF.WriteInteger("FILEOPEN", "bookshelf", options.scanFileBookShelf);
				
				externalTIF.WriteBool("BOOKSFB2", "fb2styles", bookCSS.enableFB2CSS);
				externalTIF.WriteBool("BOOKSFB2", "fb2subtitles", bookCSS.enableFB2Subtitles);
				externalTIF.WriteBool("BOOKSFB2", "fb2allseries", bookCSS.enableFB2AllSeries);

				externalTIF.WriteBool("BOOKSFB2", "tables", bookCSS.cssFB2Tables);
				externalTIF.WriteBool("BOOKSFB2", "cssvm", bookCSS.cssFB2VMargin);
				externalTIF.WriteBool("BOOKSFB2", "csshm", bookCSS.cssFB2HMargin);
				externalTIF.WriteBool("BOOKSFB2", "cssindent", bookCSS.cssFB2Indent);
				externalTIF.WriteBool("BOOKSFB2", "cssjustify", bookCSS.cssFB2Justify);
				externalTIF.WriteBool("BOOKSFB2", "cssfontsize", bookCSS.cssFB2FontSize);
				
				externalTIF.WriteBool("BOOKSEPUB", "tables", bookCSS.cssEPUBTables);
				externalTIF.WriteBool("BOOKSEPUB", "cssdclr", bookCSS.cssEPUBDisColor);
				externalTIF.WriteBool("BOOKSEPUB", "cssvm", bookCSS.cssEPUBVMargin);
				externalTIF.WriteBool("BOOKSEPUB", "csshm", bookCSS.cssEPUBHMargin);
				externalTIF.WriteBool("BOOKSEPUB", "cssindent", bookCSS.cssEPUBIndent);
				externalTIF.WriteBool("BOOKSEPUB", "cssjustify", bookCSS.cssEPUBJustify);
				externalTIF.WriteBool("BOOKSEPUB", "cssfontsize", bookCSS.cssEPUBFontSize);

				externalTIF.WriteBool("BOOKSHTML", "tables", bookCSS.cssHTMLTables);
				externalTIF.WriteBool("BOOKSHTML", "cssdclr", bookCSS.cssHTMLDisColor);
				externalTIF.WriteBool("BOOKSHTML", "cssvm", bookCSS.cssHTMLVMargin);
				externalTIF.WriteBool("BOOKSHTML", "csshm", bookCSS.cssHTMLHMargin);
				externalTIF.WriteBool("BOOKSHTML", "cssindent", bookCSS.cssHTMLIndent);
				externalTIF.WriteBool("BOOKSHTML", "cssjustify", bookCSS.cssHTMLJustify);
				externalTIF.WriteBool("BOOKSHTML", "cssfontsize", bookCSS.cssHTMLFontSize);

				externalTIF.WriteBool("BOOKSCHM", "tables", bookCSS.cssCHMTables);
				externalTIF.WriteBool("BOOKSCHM", "cssdclr", bookCSS.cssCHMDisColor);
				externalTIF.WriteBool("BOOKSCHM", "cssvm", bookCSS.cssCHMVMargin);
				externalTIF.WriteBool("BOOKSCHM", "csshm", bookCSS.cssCHMHMargin);
				externalTIF.WriteBool("BOOKSCHM", "cssindent", bookCSS.cssCHMIndent);
				externalTIF.WriteBool("BOOKSCHM", "cssjustify", bookCSS.cssCHMJustify);
				externalTIF.WriteBool("BOOKSCHM", "cssfontsize", bookCSS.cssCHMFontSize);

				externalTIF.WriteBool("BOOKSOFFICE", "tables", bookCSS.cssOfficeTables);
				externalTIF.WriteBool("BOOKSOFFICE", "cssvm", bookCSS.cssOfficeVMargin);
				externalTIF.WriteBool("BOOKSOFFICE", "csshm", bookCSS.cssOfficeHMargin);
				externalTIF.WriteBool("BOOKSOFFICE", "cssindent", bookCSS.cssOfficeIndent);
				externalTIF.WriteBool("BOOKSOFFICE", "cssjustify", bookCSS.cssOfficeJustify);
				externalTIF.WriteBool("BOOKSOFFICE", "cssfontsize", bookCSS.cssOfficeFontSize);

				externalTIF.WriteBool("BOOKS", "usetopfirst", bookCSS.useTopMarginForFirstItem);
				externalTIF.WriteBool("BOOKS", "inversestyles", bookCSS.enableInverseStyles);
				externalTIF.WriteInteger("BOOKS", "preparedialog", bookCSS.prepareDialog);

				// A style that getString4SaveOneStyles returns as null is not written.
				for (int i = 0; i < TBookCSS.MAX_STYLES; i++) {
					String t = TBookCSS.getString4SaveOneStyles(bookCSS.arrStyles[i]);
					if (t != null) {
						externalTIF.WriteString("BOOKS", "style" + Integer.toHexString(i), t);
					}
				}
				
				externalTIF.WriteInteger("LIBRARY", "firstletter", options.libraryUseFirstLetter);
				externalTIF.WriteInteger("LIBRARY", "usepath", options.libraryPath);
				externalTIF.WriteBool("LIBRARY", "nomedia", options.libraryUseNoMedia);
				
				externalTIF.WriteBool("LIBRARY", "aliases", options.libraryUseAliases);

				externalTIF.WriteInteger("LIBRARY", "opdsfavor", options.opdsDownload2Favor);
				externalTIF.WriteInteger("LIBRARY", "pagelimit", options.libraryBookListPageLimit);
				externalTIF.WriteBool("LIBRARY", "cyrfirst", options.libraryCyrillicFirst);
				externalTIF.WriteBool("LIBRARY", "usenick", options.libraryUseAuthorNick);
				// Paths are hex-encoded, and null is written as an empty string, which loadAll
				// turns back into null.
				externalTIF.WriteString("LIBRARY", "ctpath", str2hex(options.libraryCustomPath));
				externalTIF.WriteString("LIBRARY", "dlpath", str2hex(options.opdsDownloadPath1));
				
				externalTIF.WriteBool("TTS", "timerpin", options.ttsTimerPinned);
				externalTIF.WriteInteger("TTS", "speed", options.ttsSpeed);
				externalTIF.WriteInteger("TTS", "time", options.ttsTimeOut);
				externalTIF.WriteInteger("TTS", "pause", options.ttsPause);
				externalTIF.WriteInteger("TTS", "sel", options.ttsSelectedAsStart1);
				externalTIF.WriteBool("TTS", "simple", options.ttsSimpleMenu);
				externalTIF.WriteBool("TTS", "volctrl", options.ttsVolumeControl);
				externalTIF.WriteInteger("TTS", "notes", options.ttsReadNotes);
				// The motion keys are written only when an accelerometer exists. The value is
				// stored times 100 as an int, so 1.234 becomes 123.
				if (mainApp.customDevice.supportAccelerometer) {
					externalTIF.WriteBool("TTS", "sensor", options.ttsUseMotion);
					externalTIF.WriteInteger("TTS", "sensorvalue", (int) (options.ttsMotionValue * 100.0));
				}
				externalTIF.WriteBool("TTS", "allpar", options.ttsReadAllParagraph);
				externalTIF.WriteBool("TTS", "image", options.ttsImage);
				externalTIF.WriteBool("TTS", "timerstop", options.ttsStopAfterTimer);
				externalTIF.WriteInteger("TTS", "alarm", options.ttsAlarm);
				externalTIF.WriteInteger("TTS", "swx", options.ttsSwipeX);
				externalTIF.WriteInteger("TTS", "dswx", options.ttsDoubleSwipeX);
				externalTIF.WriteInteger("TTS", "swy", options.ttsSwipeY);
				externalTIF.WriteInteger("TTS", "dswy", options.ttsDoubleSwipeY);
				externalTIF.WriteInteger("TTS", "zm", options.ttsZoom);
				externalTIF.WriteBool("TTS", "bclght", options.ttsKeepBacklight);
				externalTIF.WriteBool("TTS", "volovr", options.ttsVolumeAsTrack);
				externalTIF.WriteInteger("TTS", "addbmk", options.ttsAddBMK);

				//profiles
				saveProfile(externalTIF);

				// Flushed after saveProfile, so the profile keys go out in the same write.
				externalTIF.UpdateFile();

				// With autosave on, the profile is also written into its numbered file.
				if (options.autosaveProfiles) {
					saveProfile(intopt.lastLoadedProfile);
				}
			}
		} catch (Exception e) {
			unlock();
			e.printStackTrace();
		}
	}

    // Logs with the tag PREFS, optionally as a toast.
    private void log(String s, boolean toast) {        MainLog.logMessage("PREFS", s, toast);    }
    // Caches which numbered profile files 1..9 exist; existProfile[n - 1] stands for profile n.
    public static class TTemporaryProfile {
        public boolean isLoaded;
        public boolean [] existProfile;
        public int profile_save1;
        public int profile_load1;
        public int profile_clear1;
        /**
         * Starts unloaded, with no profile marked and the three profile numbers at 1.
         */
        public TTemporaryProfile(){

            isLoaded = false;

            existProfile = new boolean[9];

            profile_save1 = 1;
            profile_load1 = 1;
            profile_clear1 = 1;

            for (int i = 1; i <= 9; i++) {
                existProfile[i - 1] = false;
            }
        }

        /**
         * Rescans when forced or on the first call; a profile counts only when its file exists,
         * can be read and is non-empty.
         */
        public void  updateState(boolean force ){
            if (force || !isLoaded) {
                isLoaded = true;

                for (int i = 1; i <= 9; i++) {
                    TCustomDevice customDevice = mainApp.customDevice;
                    String profilePath = customDevice.configPath + customDevice.exeName + "." + Integer.toString(i) + ".profile";

                    existProfile[i - 1] = false;
                    File ff = new File(profilePath);
                    if (ff.exists() && ff.canRead() && ff.length() > 0)
                        existProfile[i - 1] = true;
                }
            }
        }
    }


    // Re-point only the fonts or only the margins.
    public void setActiveProfileFont() { profile.prf.fonts = getActiveProfileFont1(); }
    public void setActiveProfileMargins() { profile.prf.margins = getActiveProfileMargins(); }
    // Writes the day flag by day or with union, and the night flag otherwise, matching
    // getAutoBacklight.
    public void setAutoBacklight(boolean autoBacklightNight) {
        if (isDay || screen.unionBacklight) {
            screen.autoBacklightDay = autoBacklightNight;
        } else {
            screen.autoBacklightNight = autoBacklightNight;
        }
    }
    // Not range-checked here; loadProfile applies the bounds on the next read.
    public void setAutoscrollTime(int autoscrollTime1) {profile.colors[isDay? 0 : 1].autoscrollTime1 = autoscrollTime1; }
    // The color setters store the RGB with alpha 0xff and re-point prf through mainApp.prefs;
    // saveProfile masks the alpha off again for most keys.
    public void setBackColor(int colorBack) { profile.colors[(isDay) ? 0 : 1].colors.colorBack = 0xff000000 | (0xffffff & colorBack); mainApp.prefs.initializeProfile(); }
    public void setBackgroundMode(int backgroundMode) { profile.colors[(isDay) ? 0 : 1].colors.backgroundMode = backgroundMode; initializeProfile(); }
    // Same day/night choice as setAutoBacklight.
    public void setBacklight(int levelBacklightNight) {
        if (isDay || screen.unionBacklight) {
            screen.levelBacklightDay = levelBacklightNight;
        } else {
            screen.levelBacklightNight = levelBacklightNight;
        }
    }
    public void setBoldColor(int colorBold) { profile.colors[(isDay) ? 0 : 1].colors.colorBold = 0xff000000 | (0xffffff & colorBold); mainApp.prefs.initializeProfile(); }
    public void setBoldItalicColor(int colorBoldItalic) { profile.colors[(isDay) ? 0 : 1].colors.colorBoldItalic = 0xff000000 | (0xffffff & colorBoldItalic); mainApp.prefs.initializeProfile(); }
    public void setClockUnderText(boolean clockUnderText) {profile.colors[isDay? 0 : 1].colors.clockUnderText = clockUnderText; }
    public void setCodeColor(int colorCode) { profile.colors[(isDay) ? 0 : 1].colors.colorCode = 0xff000000 | (0xffffff & colorCode); mainApp.prefs.initializeProfile(); }
    public void setFLetColor(int colorFlet) { profile.colors[(isDay) ? 0 : 1].colors.colorFlet = 0xff000000 | (0xffffff & colorFlet); mainApp.prefs.initializeProfile(); }
    // Style numbers are as in getHighlightStyle; other numbers change nothing but still re-point
    // prf.
    public void setHighlightStyle(int highlight, boolean ov_color) {
        switch (highlight) {
            case 1:
                profile.colors[isDay ? 0 : 1].colors.overrideColorBold = ov_color;
                break;
            case 2:
                profile.colors[isDay ? 0 : 1].colors.overrideColorItalic = ov_color;
                break;
            case 3:
                profile.colors[isDay ? 0 : 1].colors.overrideColorBoldItalic = ov_color;
                break;
            case 4:
                profile.colors[isDay ? 0 : 1].colors.overrideColorCode = ov_color;
                break;
        }
        mainApp.prefs.initializeProfile();
    }
    public void setItalicColor(int colorItalic) { profile.colors[(isDay) ? 0 : 1].colors.colorItalic = 0xff000000 | (0xffffff & colorItalic); mainApp.prefs.initializeProfile(); }
    // colorLine sits on TProfileColors, outside the colors object that prf points to, so no
    // re-point is done.
    public void setLineColor(int colorLine) { profile.colors[(isDay) ? 0 : 1].colorLine = 0xff000000 | (0xffffff & colorLine); }
    public void setLinkColor(int colorLink) { profile.colors[(isDay) ? 0 : 1].colors.colorLink = 0xff000000 | (0xffffff & colorLink); mainApp.prefs.initializeProfile(); }
    // Loads the skin bitmap for one- or two-page layout into the active colors. This happens only
    // on KitKat and later on the standard device type; elsewhere the cached bitmap is released and
    // no skin is set. The old bitmap is recycled before a new one loads, so no other code may keep
    // using it.
    public void setNeededBackground(boolean twopage) {
        int idx = (isDay) ? 0 : 1;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0)) {
            if (twopage) {
                // Names are compared by reference; a null or empty name leaves no bitmap.
                if (lastLoadBackgroundName != profile.colors[idx].backgrndName2) {
                    if (lastLoadBackGround != null) lastLoadBackGround.bmp.recycle();
                    lastLoadBackGround = null;
                    lastLoadBackgroundName = profile.colors[idx].backgrndName2;
                    if (lastLoadBackgroundName != null && lastLoadBackgroundName.length() > 0) {
                        lastLoadBackGround = mainApp.book.loadSkinBitmap(lastLoadBackgroundName);
                        // Each new bitmap gets the next marker.
                        if (lastLoadBackGround != null)
                            lastLoadBackGround.marker = ++marker4back;
                    }
                }
            } else {
                if (lastLoadBackgroundName != profile.colors[idx].backgrndName1) {
                    if (lastLoadBackGround != null) {
                        lastLoadBackGround.bmp.recycle();
                    }
                    lastLoadBackGround = null;
                    lastLoadBackgroundName = profile.colors[idx].backgrndName1;
                    if (lastLoadBackgroundName != null && lastLoadBackgroundName.length() > 0) {
                        lastLoadBackGround = mainApp.book.loadSkinBitmap(lastLoadBackgroundName);
                        if (lastLoadBackGround != null) lastLoadBackGround.marker = ++marker4back;
                    }
                }
            }
        } else {
            if (lastLoadBackGround != null) lastLoadBackGround.bmp.recycle();
            lastLoadBackGround = null;
        }

        TProfileColors pc = getActiveProfileColor();
        AlPublicProfileColors colors = pc.colors;

        // The texture is cleared first and set again only when a texture name can be derived
        // below.
        colors.background = lastLoadBackGround;
        colors.backgroundTexture = null;

        if (colors.background != null) {
            // a skin named "<prefix>_..." may have a matching "<prefix>_texture.png"
            int ii = lastLoadBackgroundName.indexOf('_');
            // The prefix up to and including the first underscore, plus texture.png, names the
            // texture, so Wood_OnePage.png pairs with Wood_texture.png; a name without an
            // underscore gets no texture.
            if (ii != -1) {
                ii++;
                String textureName = lastLoadBackgroundName.substring(0, ii) + "texture.png";
                // A skin that is itself the texture gets no separate texture.
                if (!textureName.contentEquals(lastLoadBackgroundName)) {
                    // The texture is reloaded only when its name changed; otherwise the cached
                    // bitmap is reused.
                    if (lastLoadBackgroundTextureName == null || !textureName.contentEquals(lastLoadBackgroundTextureName)) {
                        if (lastLoadBackGroundTexture != null) lastLoadBackGroundTexture.bmp.recycle();
                        lastLoadBackGroundTexture = null;
                        lastLoadBackgroundTextureName = textureName;
                        if (lastLoadBackgroundTextureName != null && lastLoadBackgroundTextureName.length() > 0) {
                            lastLoadBackGroundTexture = mainApp.book.loadSkinBitmap(lastLoadBackgroundTextureName);
                            pc.colors.backgroundTexture = lastLoadBackGroundTexture;
                        }
                    } else
                        pc.colors.backgroundTexture = lastLoadBackGroundTexture;
                } else
                    pc.colors.backgroundTexture = null;
            }
        }
    }
    // Sets or clears this dialog's bit in the bookshelf mask; a type with no bit changes nothing.
    public void setOpenDialogBookshelf(TBaseDialog.TYPE_DIALOG type, boolean enabled) {
        int ii = getOpenDialogNumber(type);
        if (enabled) {

            options.scanFileBookShelf |= ii;
        } else {
            options.scanFileBookShelf &= (~ii);
        }
    }
    // Same as above for the metadata mask.
    public void setOpenDialogMetadata(TBaseDialog.TYPE_DIALOG type, boolean enabled) {
        int ii = getOpenDialogNumber(type);
        if (enabled) {
            options.scanFileMetadata |= ii;
        } else {
            options.scanFileMetadata &= (~ii);
        }
    }
    // Same as above for the tile mask.
    public void setOpenDialogTile(TBaseDialog.TYPE_DIALOG type, boolean enabled) {
        int ii = getOpenDialogNumber(type);
        if (enabled) {
            options.scanFileTile1 |= ii;
        } else {
            options.scanFileTile1 &= (~ii);
        }
    }
    public void setSkinOnePage(String bg) { profile.colors[isDay? 0 : 1].backgrndName1 = bg; }
    public void setSkinTwoPage(String bg) { profile.colors[isDay? 0 : 1].backgrndName2 = bg; }
    // Status colors are not part of prf.colors, so no re-point is done.
    public void setStatusBackColor(int colorStatusBack) {profile.colors[isDay? 0 : 1].colorStatusBack = 0xff000000 | (0xffffff & colorStatusBack); }
    public void setStatusColor(int colorStatus) {profile.colors[isDay? 0 : 1].colorStatus = 0xff000000 | (0xffffff & colorStatus); }
    public void setTextColor(int colorText) { profile.colors[(isDay) ? 0 : 1].colors.colorText = 0xff000000 | (0xffffff & colorText); mainApp.prefs.initializeProfile(); }
    // Only system themes with button option 3 take the line color as accent; the def and eink
    // themes return early.
    public void setThemeButtonByProgressColor1() {
        if (intopt.useTheme2 == THEME_TYPE.def)
            return;
        if (intopt.useTheme2 == THEME_TYPE.eink)
            return;
        if (intopt.buttonColorForSystemTheme != 3)
            return;
        intopt.menuAccentColor = getLineColor();
    }
    public void setTitleColor(int colorTitle) { profile.colors[(isDay) ? 0 : 1].colors.colorTitle = 0xff000000 | (0xffffff & colorTitle); mainApp.prefs.initializeProfile(); }
    public void setUseStatusBackColor1(int override) {profile.colors[isDay ? 0 : 1].overrideColorStatusBack = override;}
    // With enable false the result is true. With enable true it is true only for modes 1..5, so
    // OFF or an unknown mode gives false.
    public boolean syncNeed(boolean enable) {
        boolean result = true;
        if (enable) {
            result = false;
            if (intopt.syncAutoMode == SYNC_MODE_NETWORK
                    || intopt.syncAutoMode == SYNC_MODE_FILES
                    || intopt.syncAutoMode == SYNC_MODE_WEBDAV
                    || intopt.syncAutoMode == SYNC_MODE_FTP1
                    || intopt.syncAutoMode == SYNC_MODE_SFTP)
                result = true;
        }
        return result;
    }


    // Keeps the top four bits of each channel and drops alpha: 0xFF7A8B9C gives 0x708090.
    public int getColorAdaptForEink(int color) {
            return (color & 0xf0f0f0);
    }
    // Builds the rounded menu drawable from a mutated copy of the corner resource. Both gradient
    // ends start at the menu back color, and the end color is then derived by theme; system themes
    // XOR it with 0x2a2a2a, so white 0xFFFFFF ends at 0xD5D5D5. isDictionarySelector makes the
    // bottom corners three times as round.
    public GradientDrawable getRadiusDrawable(boolean background, boolean isDictionarySelector) {
        GradientDrawable drawable= (GradientDrawable) mainApp.resources.getDrawable(R.drawable.corner).mutate();
        gradientArray[0] = gradientArray[1] = getMenuBackColor();

        if (intopt.useTheme2 == THEME_TYPE.def) {
            // In the def theme, two fixed menu colors map to fixed darker ends. Any other color
            // has 0x30 taken off each channel, clamped at 0, so 0x8090A0 gives 0x506070 and
            // 0x204060 gives 0x001030.
            if ((gradientArray[0] & 0xffffff) == 0x546E7A)
                gradientArray[1] = 0xFF37474F;
            else if ((gradientArray[0] & 0xffffff) == 0x455A64)
                gradientArray[1] = 0xFF263238;
            else {
                int red = ((gradientArray[0] & 0xff0000) >> 16) - 0x30;
                if (red < 0) red = 0;
                int green = ((gradientArray[0] & 0x00ff00) >> 8) - 0x30;
                if (green < 0) green = 0;
                int blue = (gradientArray[0] & 0x0000ff) - 0x30;
                if (blue < 0) blue = 0;
                gradientArray[1] = 0xff000000 | red << 16 |green << 8 | blue;
            }
        } else if (intopt.useTheme2 == THEME_TYPE.eink) {
            // e-ink keeps a flat fill
        } else
            gradientArray[1] ^= 0x2a2a2a;

        // With background set, both ends keep their RGB and get alpha 0x20.
        if (background) {
            gradientArray[0] &= 0xffffff;
            gradientArray[1] &= 0xffffff;
            gradientArray[0] |= 0x20000000;
            gradientArray[1] |= 0x20000000;
        }


        APIWrap.setColorsForDrawable(drawable, gradientArray);

        // The stroke is about one density pixel wide, in the menu text color at half alpha.
        drawable.setStroke((int) (1.0f * mainApp.displayDensity + 0.5f),
                (getMenuTextColor() & 0xffffff) | 0x80000000);


        // setCornerRadii takes x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners; the selector has 7 dp on top and 21 dp at the bottom.
        float r[] = new float[8];
        if (isDictionarySelector) {
            r[0] = mainApp.displayDensity * 7;
            r[1] = mainApp.displayDensity * 7;
            r[2] = mainApp.displayDensity * 7;
            r[3] = mainApp.displayDensity * 7;
            r[4] = mainApp.displayDensity * 7 * 3;
            r[5] = mainApp.displayDensity * 7 * 3;
            r[6] = mainApp.displayDensity * 7 * 3;
            r[7] = mainApp.displayDensity * 7 * 3;
        } else {
            r[0] = mainApp.displayDensity * 7;
            r[1] = mainApp.displayDensity * 7;
            r[2] = mainApp.displayDensity * 7;
            r[3] = mainApp.displayDensity * 7;
            r[4] = mainApp.displayDensity * 7;
            r[5] = mainApp.displayDensity * 7;
            r[6] = mainApp.displayDensity * 7;
            r[7] = mainApp.displayDensity * 7;
        }
        drawable.setCornerRadii(r);

        return drawable;
    }

    // Writes the profile keys into configPath + exeName + ".N.profile" and flushes; null returns
    // true without writing.
    public boolean saveProfile(TInternalOptions.PROFILE_NUMS numProfile1) {
        try {
            if (numProfile1 == null)
                return true;

            if (lock()) {
                TCustomDevice customDevice = mainApp.customDevice;
                String profilePath = customDevice.configPath + customDevice.exeName + "." + Integer.toString(numProfile1.getValue()) + ".profile";
                TMemIniFile2 f = new TMemIniFile2(profilePath);

                saveProfile(f);

                f.UpdateFile();

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            unlock();
        }

        return false;
    }

    // Switches to a numbered profile. The active one returns true and reloads nothing, null loads
    // the built-in defaults, and a number without a file returns false. With autosave on, the
    // active profile is saved before lastLoadedProfile changes, and then the file is read.
    public boolean loadProfile(TInternalOptions.PROFILE_NUMS numProfile1) {
        try {
            if (lock()) {
                if (numProfile1 != intopt.lastLoadedProfile) {
                    if (numProfile1 == null) {

                        loadDefaultProfile();
                    } else {
                        String profilePath = profileExists1(numProfile1);

                        if (profilePath == null){


                            return false;
                        }
                        // autosave before load
                        if (options.autosaveProfiles) saveProfile(intopt.lastLoadedProfile);
                        TMemIniFile2 f = new TMemIniFile2(profilePath);

                        // lastLoadedProfile changes before the file is read, so a later autosave
                        // in saveAll writes to the new number.
                        intopt.lastLoadedProfile = numProfile1;
                        loadProfile(f);
                    }
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            unlock();
        }

        return false;
    }

    @SuppressLint("SyntheticAccessor")
    private boolean lock() {
        return true;
    }

    @SuppressLint("SyntheticAccessor")
    private boolean unlock() {
        return true;
    }
}
