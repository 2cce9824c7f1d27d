/*
 * Serializable set of application-wide settings and counters, each a public field with its default
 * given at declaration. Apart from that, the only logic is the nested PROFILE_NUMS enum, which
 * maps the integers 1 to 9 to profile constants and back. lastLoadedProfile holds one of those
 * constants. Under standard Java serialization, declared initializers are not run for a restored
 * object. So a field missing from a stored form comes back as 0, false or null, not as the default
 * written here.
 */
package com.obrovex.prefs;

import java.io.Serializable;

public class TInternalOptions implements Serializable {
    public String lastSearch;
    public int countStart = 0; // Количество запусков программы
    public TPref.THEME_TYPE useTheme2 = TPref.THEME_TYPE.system_daynight;
    public boolean isEink = false;
    public int fontScale = 0;
    public int appLang = 0; // 0 - default, 1 - Ru, 2 - EN


    /**
     * Every String field in this group starts as null, so code reading them has to handle null
     * before use.
     */
    public boolean syncSilentifNoNetwork = true;
    public long syncIdDevice = 0;
    public String syncName = null;
    public String syncPass = null;
    public int syncAutoMode;
    public int syncManualMode = 1;
    public boolean networkUseHttps = true;
    public int syncBackup;
    public int syncUploadBook;
    public int syncBookmark;
    public String syncWebDAVAddr1 = null;
    public boolean syncWebDAVUseHTTP1 = true;
    public String syncWebDAVName = null;
    public String syncWebDAVPass = null;
    public String syncFTPAddr = null;
    public String syncFTPName = null;
    public String syncFTPPass = null;
    public String syncSFTPAddr = null;
    public String syncSFTPName = null;
    public String syncSFTPPass = null;


    public boolean preview_percent = true;

    public String lastTextReceiverClass1 = null;
    public String lastTextReceiverAction = null;
    public String lastImageReceiverClass = null;
    public int lastTextReceiverFlags = 0;

    public int buttonColorForSystemTheme = 2; // 0 - белый, 1 - серый, 2 - системный (не красим кнопки)
    public boolean troubleCustomize = false;

    public long allReadTime1 = 0;
    public long allTTSTime = 0;
    /**
     * Both reading statistics start at 3 * 111 = 333, not at zero.
     */
    public long allReadingStatCount1 = 3 * 111;
    public long allReadingStatTime1 = 3 * 111;

    public boolean top100Authors = true;
    public boolean top100Add = true;

    public int sortFile = 0; // "Дата", "Последнее обращение", "Имя", "Размер"
    public boolean sortFileReverse = false;
    public boolean sortFavorReverse = false;

    public int sortNetwork = 0; // "Дата", "Последнее обращение", "Имя", "Размер"
    public boolean sortNetworkReverse = false;

    public boolean storageReadAllFiles = false;
    public String scanFileSearch1 = null;


    public boolean bookmarkConfirmDelete = true;
    public int bookmarkQuickDefaultMarker = 0; // если включен айтем расширенный, то тут хранится месинг из маркеров, для вызова диалога
    public int bookmarkDefaultMarker = 0;   // если включен айтем расширенный,то хранится приоритетный (последний использованный)
    public boolean bookmarkUseBookText = true;

    public int citeQuickDefaultMarker = 0; // если включен айтем расширенный, то тут хранится месинг из маркеров, для вызова диалога
    public int citeDefaultMarker = 2;   // если включен айтем расширенный,то хранится приоритетный (последний использованный)

    public int bookmarkSort1 = 0; // "Дата", "Последнее обращение", "Имя", "Размер"


    public int activeMenuItem = 0;
    public boolean proMode = true;

    public String ttsVoice = null;
    public int ttsPitch = 100;
    public boolean ttsPinned = true;

    public int ttsVolume0 = -1;
    public int ttsLastPoint1 = -1;

    public int activeEditTag = 0;

    /**
     * Each of the nine slots carries its own number from 1 to 9. That stored number stays the same
     * if the constants are reordered, unlike ordinal(), which is 0 for p1.
     */
    public enum PROFILE_NUMS {
        p1(1), p2(2), p3(3), p4(4), p5(5), p6(6), p7(7), p8(8), p9(9) ;

        private final int value;

        PROFILE_NUMS(int value) {
            this.value = value;
        }

        /**
         * Linear search over the nine constants: fromInt(4) returns p4. Zero, negatives, 10 or any
         * other value outside 1 to 9 fall through the loop and return null, so callers must check
         * for null.
         */
        public static PROFILE_NUMS fromInt(int value) {
            for (PROFILE_NUMS num: PROFILE_NUMS.values())
                if (num.getValue() == value)
                    return num;

            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * New instances start on the first slot. fromInt(lastLoadedProfile.getValue()) gives p1 back.
     */
    public PROFILE_NUMS lastLoadedProfile = PROFILE_NUMS.p1;

    /**
     * All four menu color defaults keep the top byte at 0x00 and use only the low 24 bits.
     */
    public int menuAccentColor = 0x00eceff1;
    public int menuTextColor = 0x00c8d8ec;
    public int menuDisableColor = 0x00808080;
    public int menuBackColor = 0x00455a64;
    public int debugonyx;
    public int debugonyx2;

    public int bookmarkViewType = 2;
    public int bookmarkUseType = 0;
    public int bookmarkUseMarker = 0;

    public int favorViewType = 0; // favorites: 0 - simple page, 1 - RecyclerView, 2 - RecyclerView + cat
    public boolean blockTouch1 = false;

}
