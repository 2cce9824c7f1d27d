package com.obrovex.prefs;
import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.utils.TMemIniFile2;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import java.io.Serializable;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class TPref implements Serializable {
    // Tap modes are plain ints 0-3 and are compared by number, so each mode needs its own value.
    public static final int TAP_MODE_TAPS = 0;
    public static final int TAP_MODE_DICTIONARY = 1;
    public static final int TAP_MODE_SELECT = 2;
    public static final int TAP_MODE_SELECTDICTIONARY = 3;

    // Sync modes are plain ints 0-5, with 0 meaning sync is off; each mode needs its own value.
    public static final int SYNC_MODE_OFF = 0;
    public static final int SYNC_MODE_NETWORK = 1;
    public static final int SYNC_MODE_FILES = 2;
    public static final int SYNC_MODE_WEBDAV = 3;
    public static final int SYNC_MODE_FTP1 = 4;
    public static final int SYNC_MODE_SFTP = 5;

    // Each param is a single bit; combine them with | and test them with &.
    public static final int PROGRESS_LINE_PARAM_BATTERY_DISABLE    = 0x01;
    public static final int PROGRESS_LINE_PARAM_PERCENT_DISABLE    = 0x02;
    public static final int PROGRESS_LINE_PARAM_MINIMAL_MARGIN_DISABLE    = 0x04;
    public static final int PROGRESS_LINE_PARAM_FILLED_LINE    = 0x08;
    public static final int PROGRESS_LINE_PARAM_MINIMAL_MARGIN_ALWAYS    = 0x10;

    // Status flags start at 0x100, so they never overlap the 0x01-0x10 param bits above and both
    // sets can share one int.
    public static final int PROGRESS_LINE_STATUS_DISABLE_PERCENT   = 0x000100;
    public static final int PROGRESS_LINE_STATUS_DISABLE_PAGES     = 0x000200;
    public static final int PROGRESS_LINE_STATUS_DISABLE_INFO      = 0x000400;
    public static final int PROGRESS_LINE_STATUS_DISABLE_BATTERY   = 0x000800;
    public static final int PROGRESS_LINE_STATUS_DISABLE_TIME       = 0x001000;
    // The line width lives in bits 16-17, above all the flag bits. Read it as (value &
    // PROGRESS_LINE_WIDTH_MASK) >> PROGRESS_LINE_WIDTH_SHIFT, giving 0-3. For example, 0x024100
    // gives width 2, and the remaining 0x004100 means a centered header with the percent disabled.
    public static final int PROGRESS_LINE_WIDTH_MASK = 0x030000;
    public static final int PROGRESS_LINE_WIDTH_SHIFT = 16;
    public static final int PROGRESS_LINE_HEADER_UNDERLINE         = 0x002000;
    public static final int PROGRESS_LINE_HEADER_CENTER            = 0x004000;

    private static final boolean USE_REAL_LOCK = false;
    private static final String TAG = "PREFS";

    // Sections and keys are matched by their literal text, not by the constant's name. Changing a
    // string loses access to any value stored under the old text.
    private static final String STATE_SECTION = "STATE";
    private static final String STATE_PAR_EDIT_ACTIVE_TAG = "actedtag";
    private static final String STATE_PAR_SET1 = "startcnt";
    private static final String STATE_PAR_APPLANG = "lang";
    private static final String STATE_PAR_FONTSCALE = "fontscale";

    private static final String SCREEN_SECTION = "SCREEN";
    private static final String SCREEN_PAR_DESC = "descript";
    private static final String SCREEN_PAR_FULLSCREEN = "fullscreen";
    private static final String SCREEN_PAR_AUTOBACKLIGHT0 = "autobacklight0";
    private static final String SCREEN_PAR_HARDWAREMIN = "backlighthardwaremin";
    private static final String SCREEN_PAR_AUTOBACKLIGHT1 = "autobacklight1";
    private static final String SCREEN_PAR_LEVELBACKLIGHT0 = "levelbacklight0";
    private static final String SCREEN_PAR_LEVELBACKLIGHT1 = "levelbacklight1";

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

    private static final String TOP100_SECTION = "TOP100";
    private static final String TOP100_PAR_AUTHORS = "authors";
    private static final String TOP100_PAR_AGREE = "iagree";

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
    private static final String TTS_PAR_TTSDSWIPESY = "dswx";
    private static final String TTS_PAR_TTSVOLUMEOVERRIDE = "volovr";
    private static final String TTS_PAR_TTSKEEPBACKLIGHT = "bclght";
    private static final String TTS_PAR_TTSADDBMK = "addbmk";

    private static final String TTS_PAR_VOLUME_PHONE = "volumephone";

    private static final String TTS_PAR_SEL = "sel";

    public static final int TTS_PITCH_STEP = 5;
    public static final int TTS_SPEED_STEP = 5;

    private boolean isDay;

    private String lastLoadBackgroundName = null;
    private AlBitmap lastLoadBackGround = null;

    private String lastLoadBackgroundTextureName = null;
    private AlBitmap lastLoadBackGroundTexture = null;

    private String fileNamePortable = null;
    private String fileNameInternal = null;

    public TOneProfile profile = new TOneProfile();
    public TScreenState screen = new TScreenState();
    public TAnimation animation = new TAnimation();
    public TOptions options = new TOptions();
    public TInternalOptions intopt = new TInternalOptions();
    public TTemporaryProfile tempProfile = new TTemporaryProfile();
    public TFindStr findStr = new TFindStr();
    public TTaps taps = new TTaps();
    public TBookCSS bookCSS = new TBookCSS();

    private TMemIniFile2 internalTIF = null;
    private TMemIniFile2 externalTIF = null;

    // The array always has exactly two elements. Only the reference is final, so the elements can
    // still be changed.
    private final int[] gradientArray = {0, 0};
    private int marker4back = 0;

    // Bit flag for each kind of open dialog
    private int getOpenDialogNumber(TBaseDialog.TYPE_DIALOG type) {
        // Each value is a distinct power of two, so several open dialogs can be OR-ed into one int
        // and still be tested separately. A new type needs the next unused bit, 256.
        switch (type) {
            case fileopen:
                return 1;
            case recent:
                return 2;
            case libraryopen:
                return 4;
            case favor:
                return 8;
            case bookbookmark:
                return 16;
            case opdsopen1:
                return 32;
            case bookopen:
                return 64;
            case storageopen:
                return 128;
        }
        // Types not listed map to 0. OR-ing 0 sets no bit, so such a dialog never shows up in a
        // mask.
        return 0;
    }

    // Decodes a string written as groups of four hex digits per char
    private String hex2str(String src) {
        String ret = "";

        // Input must be non-null, non-empty and a multiple of four characters long. (length & 3)
        // is zero only for multiples of four, so "00410" fails and yields "". Every rejected input
        // returns "" rather than null.
        if ((src != null) && (src.length() != 0) && (0 == (src.length() & 3))) {
            StringBuilder output = new StringBuilder();
            output.setLength(0);

            // i + 4 never runs past the end, because the length was already checked to be a
            // multiple of four.
            for (int i = 0; i < src.length(); i += 4) {
                String hex = src.substring(i, i + 4);

                try {
                    // Each group becomes one 16-bit UTF-16 code unit, so "00410042" decodes to
                    // "AB". A char outside the Basic Multilingual Plane takes two groups, one per
                    // surrogate.
                    int icode = Integer.parseInt(hex, 16);
                    output.append((char) icode);
                } catch (Exception e) {
                    e.printStackTrace();
                    // One unparsable group throws away the whole result, so the caller gets "" and
                    // never a partial string.
                    return "";
                }
            }
            ret = output.toString();
        }

        return ret;
    }

}
