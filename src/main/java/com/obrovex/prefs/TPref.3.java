package com.obrovex.prefs;

import android.os.Build;
import android.view.KeyEvent;
import com.obrovex.engbook.forpublic.EngBookMyType$TAL_HYPH_LANG;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.TMemIniFile2;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.TTapCommand;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

/**
 * Holds all reader preferences, grouped into the public sections below; loadAll() fills them from
 * two ini files, the internal one first and the portable one second.
 */
public class TPref  implements Serializable {
    private String fileNamePortable = null;
    private String fileNameInternal = null;

    public TOneProfile profile = new TOneProfile();
    public TScreenState screen = new TScreenState();
    public TAnimation animation = new TAnimation();
    public TOptions options = new TOptions();
    public TInternalOptions intopt = new TInternalOptions();
    public TTaps taps = new TTaps();
    public TBookCSS bookCSS = new TBookCSS();

    /**
     * Theme choices stored in the ini file by number. Each constant's value equals its ordinal, so
     * fromInt (which matches by ordinal) and toInt (which returns value) round-trip; keep them
     * equal when adding constants.
     */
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
         * Returns null for any number outside 0..4, so callers range-check before calling.
         */
        public static THEME_TYPE fromInt(int type) {
            for (THEME_TYPE e : THEME_TYPE.values())
                if (e.ordinal() == type)
                    return e;
            return null;
        }

        public static int toInt(THEME_TYPE type) {
            return type.value;
        }
    }

    private boolean isDay;

    private TMemIniFile2 internalTIF = null;
    private TMemIniFile2 externalTIF = null;

    /**
     * Reads every option from the internal file (device-bound state, sync, theme, TTS voice) and
     * then from the portable file (display, taps, styles, library, profile). Each read passes the
     * current field as the default, so a missing key keeps whatever default was set before the
     * read.
     */
    private void loadAll() {
        try {
            // If the lock cannot be taken, nothing is loaded and no field changes.
            if (!lock()) return;

            // Both ini objects are created once and reused on later calls.
            if (internalTIF == null)
                internalTIF = new TMemIniFile2(fileNameInternal);

            if (internalTIF != null) {
                // check some devices

                final TCustomDevice deviceType = mainApp.customDevice;
                try {
                    // Onyx devices skip this detection. Any exception here is ignored and loading
                    // goes on with the values set so far.
                    if (!deviceType.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
                        if (deviceType.DEVICE.equals("ntx_6sl")) {
                            intopt.isEink = true;
                        } else if (deviceType.MANUFACTURER.toLowerCase(Locale.ROOT).equals("barnesandnoble")) {
                            intopt.isEink = true;
                        } else if (deviceType.BRAND.toLowerCase().equals("boyue")) {
                            intopt.isEink = true;
                        } else if (deviceType.BRAND.toLowerCase().equals("tolino")) {
                            intopt.isEink = true;
                        }

                        // The detected e-ink flag is only the default; an "iseink" key in the file
                        // overrides it either way.
                        intopt.isEink = internalTIF.ReadBool("OPTIONS", "iseink", intopt.isEink);
                        // Marking the device as e-ink changes deviceType, which drives the theme,
                        // swipe, tap-time and skin rules further down.
                        if (intopt.isEink) {
                            deviceType.deviceType = finit.DEVICE_TYPE.devEink;
                            log("1 - openGL is disabled on this device", true);
                            deviceType.supportOPENGL = false;
                        }
                    }
                } catch (Exception ignore) {

                }

                // Themes for supported versions of Android

                intopt.useTheme2 = THEME_TYPE.system_daynight;
                // Theme defaults, in order of precedence: system_daynight, system_day below
                // Android P, def in pro mode, eink on any device other than devAll0.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    intopt.useTheme2 = THEME_TYPE.system_day;
                }
                if (mainApp.proMode) {
                    intopt.useTheme2 = THEME_TYPE.def;
                }
                // On non-devAll0 devices the stored theme is ignored. verticalSwipe and useStatus
                // set here are only defaults; the portable file can still replace them later.
                if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0) {
                    intopt.useTheme2 = THEME_TYPE.eink;
                    taps.verticalSwipe = 0;
                    options.useStatus = 3;
                } else {
                    // The theme is stored by ordinal. A stored value is taken only if it is valid
                    // for the running API level; otherwise the default chosen above stays.
                    int tmp2 = internalTIF.ReadInteger("OPTIONS", "theme", intopt.useTheme2.ordinal());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // From Android P on, all five themes (0..4) are accepted.
                        if (tmp2 >=0 && tmp2 <= 4)
                            intopt.useTheme2 = THEME_TYPE.fromInt(tmp2);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // From Lollipop up to P, 0..4 are accepted except 2 (system_daynight).
                        if ((tmp2 >= 0 && tmp2 <= 4) && tmp2 != 2)
                            intopt.useTheme2 = THEME_TYPE.fromInt(tmp2);
                    } else if ((tmp2 >= 0 && tmp2 <= 3) && tmp2 != 2)
                        intopt.useTheme2 = THEME_TYPE.fromInt(tmp2);
                }

                // Button colour for system themes is accepted only in 0..3; anything else keeps
                // the current value.
                int tmp2 = internalTIF.ReadInteger("OPTIONS", "themebutton", intopt.buttonColorForSystemTheme);
                if (tmp2 >= 0 && tmp2 < 4) intopt.buttonColorForSystemTheme = tmp2;
                // The theme is applied here, after it is settled. A failure is printed and loading
                // continues.
                try {
                    APIWrap.setTheme(mainApp.instance);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

                intopt.preview_percent = internalTIF.ReadBool("OPTIONS", "previewpercent", intopt.preview_percent);

                intopt.troubleCustomize = internalTIF.ReadBool("OPTIONS", "interfacetrouble", intopt.troubleCustomize);

                // Gamma mode must be 0..2, with 2 as the fallback; gamma value must be 5..23, with
                // 10 as the fallback.
                options.gammaMode1 = internalTIF.ReadInteger("OPTIONS", "gammam", options.gammaMode1);
                if (options.gammaMode1 < 0 || options.gammaMode1 > 2) options.gammaMode1 = 2;
                options.gammaValue = internalTIF.ReadInteger("OPTIONS", "gammav", options.gammaValue);
                if (options.gammaValue < 5 || options.gammaValue > 23) options.gammaValue = 10;

                // These three keys default to an empty string, not the current field value.
                intopt.lastTextReceiverClass1 = internalTIF.ReadString("OPTIONS", "lastshareclass", "");
                intopt.lastTextReceiverAction = internalTIF.ReadString("OPTIONS", "lastshareaction", "");
                intopt.lastImageReceiverClass = internalTIF.ReadString("OPTIONS", "lastshareimclass", "");

                // fromInt returns null for an unknown number, and that null is replaced by p1 on
                // the next line.
                intopt.lastLoadedProfile = TInternalOptions.PROFILE_NUMS.fromInt(
                        internalTIF.ReadInteger("OPTIONS", "lastprofile", intopt.lastLoadedProfile.getValue()));
                if (intopt.lastLoadedProfile == null) intopt.lastLoadedProfile = TInternalOptions.PROFILE_NUMS.p1;

                intopt.lastSearch = internalTIF.ReadString("OPTIONS", "lastsearch", "");
                // The stored search string is hex-encoded and is decoded here.
                intopt.lastSearch = hex2str(intopt.lastSearch);


                screen.isFullScreen = internalTIF.ReadInteger("SCREEN", "fullscreen", screen.isFullScreen);
                screen.autoBacklightDay = internalTIF.ReadBool("SCREEN", "autobacklight0", screen.autoBacklightDay);
                screen.autoBacklightNight = internalTIF.ReadBool("SCREEN", "autobacklight1", screen.autoBacklightNight);

                screen.levelBacklightDay = internalTIF.ReadInteger("SCREEN", "levelbacklight0", screen.levelBacklightDay);
                screen.levelBacklightNight = internalTIF.ReadInteger("SCREEN", "levelbacklight1", screen.levelBacklightNight);
                screen.backlightHardwareMin = internalTIF.ReadInteger("SCREEN", "backlighthardwaremin", screen.backlightHardwareMin);

                intopt.countStart = internalTIF.ReadInteger("STATE", "startcnt", intopt.countStart);
                intopt.fontScale = internalTIF.ReadInteger("STATE", "fontscale", intopt.fontScale);
                // Font scale must be 0..6; anything else resets to 0.
                if (intopt.fontScale < 0 ||  intopt.fontScale > 6) intopt.fontScale = 0;

                intopt.appLang = internalTIF.ReadInteger("STATE", "lang", intopt.appLang);
                // A language index that getAppLang() cannot resolve falls back to 0.
                if (getAppLang() == null) intopt.appLang = 0;

                intopt.syncSilentifNoNetwork = internalTIF.ReadBool("SYNC", "syncsilennet", intopt.syncSilentifNoNetwork);
                // Each of the three sync selectors must be 0..5, with 0 as the fallback. They
                // default to 0 rather than the current value.
                intopt.syncBookmark = internalTIF.ReadInteger("SYNC", "syncbmk", 0);
                if (intopt.syncBookmark < 0 || intopt.syncBookmark > 5)
                    intopt.syncBookmark = 0;
                intopt.syncUploadBook = internalTIF.ReadInteger("SYNC", "uplbook", 0);
                if (intopt.syncUploadBook < 0 || intopt.syncUploadBook > 5)
                    intopt.syncUploadBook = 0;
                intopt.syncBackup = internalTIF.ReadInteger("SYNC", "backup", 0);
                if (intopt.syncBackup < 0 || intopt.syncBackup > 5)
                    intopt.syncBackup = 0;

                // The 64-bit device id is stored as two 32-bit keys, low and high. For example
                // idlo=5 and idhi=1 give 0x1_0000_0005.
                intopt.syncIdDevice = internalTIF.ReadInteger("SYNC", "idlo", 0) | (((long)internalTIF.ReadInteger("SYNC", "idhi", 0)) << 32);
                // The default is the current deviceId, so a missing DEVID key counts as a match. A
                // different stored tag means the file came from another device: the id is dropped
                // and the startup flags are cleared.
                String synctag = internalTIF.ReadString("SYNC", "DEVID", TCustomDevice.deviceId);
                if (synctag != null && !synctag.contentEquals(TCustomDevice.deviceId)) {
                    intopt.syncIdDevice = 0;
                    mainApp.instance.clearStartupFlags();
                }
                // A zero id, whether reset above or never stored, is replaced by the current time
                // in milliseconds, so the id is never 0 after loading.
                if (intopt.syncIdDevice == 0)
                    intopt.syncIdDevice = System.currentTimeMillis();

                intopt.syncWebDAVName = internalTIF.ReadString("SYNC", "wdname", "");
                intopt.syncWebDAVPass = internalTIF.ReadString("SYNC", "wdpass", "");
                // A stored password whose first character falls in U+E000..U+EFFF is passed
                // through finit.WritePass. Any other non-empty value is kept as read. The same
                // rule is used for FTP and SFTP.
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


                intopt.syncName = internalTIF.ReadString("SYNC", "name", "");
                // The name is normalised first, because auto mode 1 below checks it for emptiness.
                intopt.syncName = getCorrectSyncName(intopt.syncName);

                // Auto modes 1, 3, 4 and 5 each need their matching account fields to be
                // non-empty, or the mode drops to 0. The check therefore has to come after all the
                // name and address reads above.
                intopt.syncAutoMode = internalTIF.ReadInteger("SYNC", "mode", intopt.syncAutoMode);
                if (intopt.syncAutoMode == 1 && (intopt.syncName == null || intopt.syncName.length() == 0)) {
                    intopt.syncAutoMode = 0;
                } else if (intopt.syncAutoMode == 3 && (intopt.syncWebDAVName == null || intopt.syncWebDAVName.length() == 0 ||
                       intopt.syncWebDAVAddr1 == null || intopt.syncWebDAVAddr1.length() == 0)) {
                    intopt.syncAutoMode = 0;
                } else if (intopt.syncAutoMode == 4 && (intopt.syncFTPName == null || intopt.syncFTPName.length() == 0 ||
                        intopt.syncFTPAddr == null || intopt.syncFTPAddr.length() == 0)) {
                    intopt.syncAutoMode = 0;
                } else if (intopt.syncAutoMode == 5 && (intopt.syncSFTPName == null || intopt.syncSFTPName.length() == 0 ||
                        intopt.syncSFTPAddr == null || intopt.syncSFTPAddr.length() == 0)) {
                    intopt.syncAutoMode = 0;
                }

                // Manual sync mode follows the same credential rules as auto mode.
                intopt.syncManualMode = internalTIF.ReadInteger("SYNC", "manual", intopt.syncManualMode);
                if (intopt.syncManualMode == 1 && (intopt.syncName == null || intopt.syncName.length() == 0)) {
                    intopt.syncManualMode = 0;
                } else if (intopt.syncManualMode == 3 && (intopt.syncWebDAVName == null || intopt.syncWebDAVName.length() == 0 ||
                        intopt.syncWebDAVAddr1 == null || intopt.syncWebDAVAddr1.length() == 0)) {
                    intopt.syncManualMode = 0;
                } else if (intopt.syncManualMode == 4 && (intopt.syncFTPName == null || intopt.syncFTPName.length() == 0 ||
                        intopt.syncFTPAddr == null || intopt.syncFTPAddr.length() == 0)) {
                    intopt.syncManualMode = 0;
                } else if (intopt.syncManualMode == 5 && (intopt.syncSFTPName == null || intopt.syncSFTPName.length() == 0 ||
                        intopt.syncSFTPAddr == null || intopt.syncSFTPAddr.length() == 0)) {
                    intopt.syncManualMode = 0;
                }

                // HTTPS is read only on Lollipop and later; on earlier versions it is always
                // false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    intopt.networkUseHttps = internalTIF.ReadBool("SYNC", "usehttps", intopt.networkUseHttps);
                } else {
                    intopt.networkUseHttps = false;
                }



                intopt.top100Authors = internalTIF.ReadBool("TOP100", "authors", intopt.top100Authors);
                intopt.top100Add = internalTIF.ReadBool("TOP100", "iagree", intopt.top100Add);

                // The default passed is the hex form of the current value, so a missing key
                // decodes back to the same string.
                String s = internalTIF.ReadString("FILEOPEN", "search", str2hex(intopt.scanFileSearch1));
                intopt.scanFileSearch1 = hex2str(s);

                intopt.ttsLastPoint1 = internalTIF.ReadInteger("TTS", "lp", intopt.ttsLastPoint1);
                intopt.ttsPitch = internalTIF.ReadInteger("TTS", "pitch", intopt.ttsPitch);
                // Pitch must be 60..150; anything else becomes 100.
                if (intopt.ttsPitch < 60 || intopt.ttsPitch > 150) intopt.ttsPitch = 100;
                intopt.ttsVolume0 = internalTIF.ReadInteger("TTS", "volumephone", intopt.ttsVolume0);
                intopt.ttsPinned = internalTIF.ReadBool("TTS", "pin", intopt.ttsPinned);
                intopt.ttsVoice = internalTIF.ReadString("TTS", "voice", "");
                intopt.activeEditTag = internalTIF.ReadInteger("STATE", "actedtag", intopt.activeEditTag);
            }
            // Everything from here on comes from the portable file.
            if (externalTIF == null)
                externalTIF = new TMemIniFile2(fileNamePortable);

            if (externalTIF == null) return;

            // Read once here and used only for the Cyrillic-first default in the library section.
            final String langName = appUseLocale();

            screen.unionBacklight = externalTIF.ReadBool("OPTIONS", "unionbacklight", screen.unionBacklight);
            screen.keepBacklight = externalTIF.ReadInteger("OPTIONS", "keepbacklight", screen.keepBacklight);
            screen.shadowBacklight = externalTIF.ReadBool("OPTIONS", "shadowbacklight", screen.shadowBacklight);

            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.usereink)) {
                // On user e-ink devices the default is 10000 regardless of the previous value. A
                // stored rate below 5 is raised to 5.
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
                // Dithering is always off on old Onyx devices; the "dithering" key is not read for
                // them.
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

                // Dithering defaults to on for onyx_mono only, and the stored key can override it.
                screen.einkUseDitering = mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_mono);
                screen.einkUseDitering = externalTIF.ReadBool("OPTIONS", "dithering", screen.einkUseDitering);
            }

            options.realCalcPages1 = externalTIF.ReadInteger("OPTIONS", "realpages", options.realCalcPages1);
            // Page-count mode must be 0..2; anything else becomes 0.
            if (options.realCalcPages1 < 0 || options.realCalcPages1 > 2) options.realCalcPages1 = 0;
            intopt.sortFile = externalTIF.ReadInteger("FILEOPEN", "sort", intopt.sortFile);
            intopt.sortFileReverse = externalTIF.ReadBool("FILEOPEN", "inverse", intopt.sortFileReverse);
            intopt.sortFavorReverse = externalTIF.ReadBool("FILEOPEN", "invfavor", intopt.sortFavorReverse);
            intopt.sortNetwork = externalTIF.ReadInteger("FILEOPEN", "nsort", intopt.sortNetwork);
            intopt.sortNetworkReverse = externalTIF.ReadBool("FILEOPEN", "ninverse", intopt.sortNetworkReverse);
            intopt.bookmarkConfirmDelete = externalTIF.ReadBool("BOOKMARKS", "deleteconfirm", intopt.bookmarkConfirmDelete);
            // Marker types keep only the low three bits (0..7). For example, a stored 9 becomes 1.
            intopt.bookmarkDefaultMarker = externalTIF.ReadInteger("BOOKMARKS", "bmkmarker", intopt.bookmarkDefaultMarker) & 0x07;
            intopt.bookmarkQuickDefaultMarker = externalTIF.ReadInteger("BOOKMARKS", "bmkquickmarker", intopt.bookmarkQuickDefaultMarker) & 0x07;
            intopt.citeDefaultMarker = externalTIF.ReadInteger("BOOKMARKS", "citemarkertype", intopt.citeDefaultMarker) & 0x07;
            intopt.bookmarkSort1 = externalTIF.ReadInteger("BOOKMARKS", "sort", intopt.bookmarkSort1);
            intopt.citeQuickDefaultMarker = externalTIF.ReadInteger("BOOKMARKS", "citequickmarker", intopt.citeQuickDefaultMarker) & 0x07;
            intopt.bookmarkUseBookText = externalTIF.ReadBool("BOOKMARKS", "usetext", intopt.bookmarkUseBookText);
            options.saveAsSRC = externalTIF.ReadBool("OPTIONS", "editsrc", options.saveAsSRC);
            options.supportFolded = externalTIF.ReadBool("OPTIONS", "foldsupport", options.supportFolded);

            // The hyphenation language is stored by ordinal and accepted only within 0..25.
            int tmpi = externalTIF.ReadInteger("OPTIONS", "hyph", options.hyph_lang.ordinal());
            if (tmpi >= 0 && tmpi <= 25) options.hyph_lang = EngBookMyType$TAL_HYPH_LANG.fromInt(tmpi);

            // Status and header info must be 0..6; an out-of-range value leaves the current value
            // in place.
            tmpi = externalTIF.ReadInteger("OPTIONS", "infostatus", options.infoStatus.ordinal());
            if (tmpi >= 0 && tmpi < 7) options.infoStatus = finit.ESTATUSINFO.fromInt(tmpi);
            tmpi = externalTIF.ReadInteger("OPTIONS", "infoheader", options.infoHeader.ordinal());
            if (tmpi >= 0 && tmpi < 7) options.infoHeader = finit.ESTATUSINFO.fromInt(tmpi);
            options.contentOnProgress = externalTIF.ReadBool("OPTIONS", "contentonprogress", options.contentOnProgress);
            // These bit changes only set the default. A stored "statusparam" replaces the whole
            // value. Outside pro mode, 0x1800 is set and 0x200 is cleared, so a starting value of
            // 0 becomes 0x1800.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old)) {
                options.progressLineParam |= 0xa00;
            }
            if (!mainApp.proMode) {
                options.progressLineParam |= 0x1a00;
                options.progressLineParam &= ~0x200;
            }
            options.progressLineParam = externalTIF.ReadInteger("OPTIONS", "statusparam", options.progressLineParam);

            options.textMenu = externalTIF.ReadBool("OPTIONS", "textmenu", options.textMenu);
            options.disableTurnBitmap1 = externalTIF.ReadBool("OPTIONS", "disableseparator", options.disableTurnBitmap1);
            // The file holds these totals divided by 1000, so a stored 90 becomes 90000. The int
            // cast on the default also truncates it to 32 bits.
            intopt.allReadTime1 = externalTIF.ReadInteger("OPTIONS", "alltime", (int)intopt.allReadTime1);
            intopt.allReadTime1 *= 1000;
            intopt.allTTSTime = externalTIF.ReadInteger("OPTIONS", "ttstime", (int)intopt.allTTSTime);
            intopt.allTTSTime *= 1000;
            options.chinezeSpecial = externalTIF.ReadBool("OPTIONS", "chinaformatting", options.chinezeSpecial);
            options.useAscentAsTopForText = externalTIF.ReadBool("OPTIONS", "ascentastop", options.useAscentAsTopForText);
            // A negative count becomes 2, and anything above 999 is capped at 999.
            options.notesItemsOnPageCount = externalTIF.ReadInteger("OPTIONS", "notesitems", options.notesItemsOnPageCount);
            if (options.notesItemsOnPageCount < 0) options.notesItemsOnPageCount = 2;
            if (options.notesItemsOnPageCount > 999) options.notesItemsOnPageCount = 999;

            // Outside pro mode the default is 2. A stored value must be 0..2, or it becomes 1.
            if (!mainApp.proMode) options.showNotesOnPage = 2;
            options.showNotesOnPage = externalTIF.ReadInteger("PROFILE", "shownotes", options.showNotesOnPage);
            if (options.showNotesOnPage < 0 || options.showNotesOnPage > 2) options.showNotesOnPage = 1;
            options.autosaveProfiles = externalTIF.ReadBool("OPTIONS", "autosaveprofiles", options.autosaveProfiles);

            profile.underlineStyle = externalTIF.ReadInteger("OPTIONS", "citeline", profile.underlineStyle);

            // Selection colours are read only on standard devices. The select and find colours
            // keep only their low 24 bits.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart)) {
                profile.selectionColor[0] = externalTIF.ReadInteger("OPTIONS", "colorselect", profile.selectionColor[0] & 0xffffff);
                profile.selectionColor[1] = externalTIF.ReadInteger("OPTIONS", "colorfind", profile.selectionColor[1] & 0xffffff);
                // The support colour default is cut to 16 bits. If its low byte is under 0x20, bit
                // 0x80 is added, so for example 0x1210 becomes 0x1290.
                profile.selectionColor[5] = externalTIF.ReadInteger("OPTIONS", "colorsupport", profile.selectionColor[5] & 0xffff);
                if ((profile.selectionColor[5] & 0xff) < 0x20) profile.selectionColor[5] |= 0x80;
                profile.selectionColor[0] &= 0xffffff;
                profile.selectionColor[1] &= 0xffffff;
            }
            options.statusBold = externalTIF.ReadBool("OPTIONS", "statusbold", options.statusBold);
            // Status font size is accepted only within 7..25; otherwise the current size stays.
            tmpi = externalTIF.ReadInteger("OPTIONS", "statussize", options.statusSize);
            if (tmpi >= 7 && tmpi <= 25)
                options.statusSize = tmpi;
            options.progressFullLine = externalTIF.ReadBool("OPTIONS", "progressfullline", options.progressFullLine);

            String s = options.statusFont1;
            // A null font becomes "" only so it can serve as the read default. An empty result
            // never replaces the current font.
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

            // The stored rotation is read unless the device is a non-old Onyx with system rotation
            // enabled; in that case the current rotation fields are left unchanged.
            if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx) ||
                    mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old) ||
                    !mainApp.prefs.options.rotate_onyx_usesystem) {
                options.rotate_current1 = externalTIF.ReadInteger("OPTIONS", "rotate", options.rotate_current1);
                options.rotate_prev1 = externalTIF.ReadInteger("OPTIONS", "rotateprev", options.rotate_prev1);
            }

            // Only the listed page sizes are accepted. Anything else, including a missing key on
            // an unlisted current value, becomes -1.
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
            // Tap guard must be 0..60, and autoscroll mode 0..3. Out-of-range values keep the
            // current setting.
            tmpi = externalTIF.ReadInteger("OPTIONS", "tapguard", options.tapGuard);
            if (tmpi >= 0 && tmpi <= 60)
                options.tapGuard = tmpi;
            tmpi = externalTIF.ReadInteger("OPTIONS", "autoscrollroll", options.autoscrollMode);
            if (tmpi >= 0 && tmpi <= 3)
                options.autoscrollMode = tmpi;

            // On devices other than devAll0 the full-screen skin defaults to off. The stored key
            // still wins.
            if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0) options.useFullscreenSkin = false;
            options.useFullscreenSkin = externalTIF.ReadBool("OPTIONS", "fullskin", options.useFullscreenSkin);
            // Notch mode is accepted only as 0 or 1.
            tmpi = externalTIF.ReadInteger("OPTIONS", "usenotch", options.useNotch1);
            if (tmpi >= 0 && tmpi <= 1)
                options.useNotch1 = tmpi;

            options.reverseBookmark = externalTIF.ReadBool("OPTIONS", "reversebookmark", options.reverseBookmark);
            options.tapScale = externalTIF.ReadInteger("OPTIONS", "swipescale", options.tapScale);
            // Swipe scale must be 5..30, with 10 as the fallback. Dialog tap must be 0 or 1, with
            // 1 as the fallback.
            if (options.tapScale < 5 || options.tapScale > 30) options.tapScale = 10;

            options.openDialogsTap = externalTIF.ReadInteger("OPTIONS", "opendialogtap", options.openDialogsTap);
            if (options.openDialogsTap < 0 || options.openDialogsTap > 1) options.openDialogsTap = 1;

            // Outside pro mode both font sources default to on, before the stored keys are read.
            if (!mainApp.proMode) {
                options.useFontsSystem = true;
                options.useFontsNoto = true;
            }
            options.useFontsSystem = externalTIF.ReadBool("OPTIONS", "usesystemfonts", options.useFontsSystem);
            options.useFontsNoto = externalTIF.ReadBool("OPTIONS", "usenotofonts", options.useFontsNoto);
            options.dialogUseCover = externalTIF.ReadBool("OPTIONS", "dialogusecover", options.dialogUseCover);
            options.dialogSmallTitles = externalTIF.ReadBool("OPTIONS", "dialogsmalltitles", options.dialogSmallTitles);
            // Dialog text scale is accepted within 50..100 and status text scale within 50..200;
            // other values are ignored.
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
            options.useDoubleTap = externalTIF.ReadInteger("OPTIONS", "usedoubletap", options.useDoubleTap);
            // Double-tap mode must be 0..4; anything else becomes 0.
            if (options.useDoubleTap < 0 || options.useDoubleTap > 4) options.useDoubleTap = 0;
            options.sideBacklightLeft1 = externalTIF.ReadInteger("OPTIONS", "sidebacklightl", options.sideBacklightLeft1);
            options.sideBacklightRight1 = externalTIF.ReadInteger("OPTIONS", "sidebacklightr", options.sideBacklightRight1);
            options.useListSeparator = externalTIF.ReadBool("OPTIONS", "listdevider", options.useListSeparator);

            // On Onyx the default is 20. After reading, the values 9, 11 and 12 are never kept and
            // are replaced by 20, for both word and phrase lookups.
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

            // On Onyx the back action defaults to 6 unless a stored value exists.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
                options.backAction1 = 6;
            }
            options.backAction1 = externalTIF.ReadInteger("OPTIONS", "backaction", options.backAction1);

            options.tapTimeLimit1 = externalTIF.ReadInteger("OPTIONS", "taplimittime", options.tapTimeLimit1);
            // The limit must be 0..1000, or it becomes 150.
            if (options.tapTimeLimit1 < 0 || options.tapTimeLimit1 > 1000) options.tapTimeLimit1 = 150;

            // This runs after the read, so on devices other than devAll0 the limit is at least 300
            // even if the file stores less.
            if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 && options.tapTimeLimit1 < 300) options.tapTimeLimit1 = 300;

            options.longTapTime = externalTIF.ReadInteger("OPTIONS", "longtaptime", options.longTapTime);
            // Long-tap time must be 400..2000 (fallback 700), and double-tap time 100..500
            // (fallback 250).
            if (options.longTapTime < 400 || options.longTapTime > 2000) options.longTapTime = 700;
            options.doubleTapTime = externalTIF.ReadInteger("OPTIONS", "doubletaptime", options.doubleTapTime);
            if (options.doubleTapTime < 100 || options.doubleTapTime > 500) options.doubleTapTime = 250;
            isDay = externalTIF.ReadBool("OPTIONS", "day", isDay);

            // The default image scale is 2 on Onyx colour devices. Any stored value outside 0..7
            // becomes 0.
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
                options.imageScale = 2;
            }
            options.imageScale = externalTIF.ReadInteger("OPTIONS", "imagescale", options.imageScale);
            if (options.imageScale < 0 || options.imageScale > 7) options.imageScale = 0;
            options.useNightFiler = externalTIF.ReadBool("OPTIONS", "nightfilter", options.useNightFiler);

            // The step is stored as text. It is rounded up to 0.25, 0.5 or 1.0: for example 0.1
            // becomes 0.25, 0.3 becomes 0.5 and 0.7 becomes 1.0. An unparseable value keeps the
            // previous step before rounding.
            s = externalTIF.ReadString("OPTIONS", "fontchangestep", java.lang.Float.toString(options.fontChangeStep1));
            options.fontChangeStep1 = finit.customStringToFloat(s, options.fontChangeStep1);
            if (options.fontChangeStep1 <= 0.25f) options.fontChangeStep1 = 0.25f;
            else if (options.fontChangeStep1 <= 0.5f) options.fontChangeStep1 = 0.5f;
            else options.fontChangeStep1 = 1.0f;

            taps.horizontalSwipeDisable = externalTIF.ReadBool("KEYS", "horizontalswipe", taps.horizontalSwipeDisable);
            // Outside pro mode the default is 2. A stored value must be -1..2, or it becomes 0.
            if (!mainApp.proMode) taps.verticalSwipe = 2;
            taps.verticalSwipe = externalTIF.ReadInteger("KEYS", "verticalswipe", taps.verticalSwipe);
            if (taps.verticalSwipe < -1 || taps.verticalSwipe > 2) taps.verticalSwipe = 0;
            // Applied after the read, so 2 is never kept on devices other than devAll0.
            if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 && taps.verticalSwipe == 2)
                taps.verticalSwipe = 0;

            animation.type = externalTIF.ReadInteger("ANIMATION", "type", animation.type);
            // Animation type keeps only its low five bits (0..31).
            animation.type &= 0x1f;
            animation.time = externalTIF.ReadInteger("ANIMATION", "time", animation.time);
            // Time is clamped to 300..1500. "always" must be 0..2, or it becomes 1.
            if (animation.time < 300) animation.time = 300;
            if (animation.time > 1500) animation.time = 1500;
            animation.always = externalTIF.ReadInteger("ANIMATION", "always", animation.always);
            if (animation.always < 0 || animation.always > 2) animation.always = 1;
            animation.useBackPage1 = externalTIF.ReadBool("ANIMATION", "usebackpage", animation.useBackPage1);

            // Modifier key codes are skipped, so their bindings always keep their defaults.
            for (int i = 0; i < TTaps.KEYCODE_SUPPORTED_MAX; i++) {
                if (!KeyEvent.isModifierKey(i))
                    taps.keys[i] = externalTIF.ReadInteger("TAPSANDSWIPES", "key" + Integer.toString(i), taps.keys[i]);
            }

            // Keys are 1-based: st1..st9 fill indexes 0..8, and the same holds for lt1..lt9 and
            // ds1..ds4.
            for (int i = 0; i < 9; i++) {
                taps.shortTaps[i] = externalTIF.ReadInteger("TAPSANDSWIPES", "st" + Integer.toString(i + 1), taps.shortTaps[i]);
            }

            for (int i = 0; i < 9; i++) {
                taps.longTaps[i] = externalTIF.ReadInteger("TAPSANDSWIPES", "lt" + Integer.toString(i + 1), taps.longTaps[i]);
            }

            for (int i = 0; i < 4; i++) {
                taps.doubleSwipe[i] = externalTIF.ReadInteger("TAPSANDSWIPES", "ds" + Integer.toString(i + 1), taps.doubleSwipe[i]);
            }

            taps.shortDoubleTap = externalTIF.ReadInteger("TAPSANDSWIPES", "sdt", taps.shortDoubleTap);
            taps.longDoubleTap = externalTIF.ReadInteger("TAPSANDSWIPES", "ldt", taps.longDoubleTap);
            taps.thirdTap = externalTIF.ReadInteger("TAPSANDSWIPES", "stt", taps.thirdTap);

            taps.status = externalTIF.ReadInteger("TAPSANDSWIPES", "tapstatus", taps.status);
            taps.header = externalTIF.ReadInteger("TAPSANDSWIPES", "tapheader", taps.header);

            // A quick-panel slot whose number maps to command_nothins is stored as 0.
            for (int i = 0; i < 10; i++) {
                taps.quickPanel1[i] = externalTIF.ReadInteger("TAPSANDSWIPES", "qpan" + Integer.toString(i), taps.quickPanel1[i]);
                if (TTapCommand.getCommandByInt(taps.quickPanel1[i], true) == finit.ECOMMANDS.command_nothins)
                    taps.quickPanel1[i] = 0;
            }

            options.scanFileMetadata = externalTIF.ReadInteger("FILEOPEN", "meta0", options.scanFileMetadata);
            options.scanFileTile1 = externalTIF.ReadInteger("FILEOPEN", "tile0", options.scanFileTile1);
            options.scanFileBookShelf = externalTIF.ReadInteger("FILEOPEN", "bookshelf", options.scanFileBookShelf);

// FB2
            bookCSS.enableFB2CSS = externalTIF.ReadBool("BOOKSFB2", "fb2styles", bookCSS.enableFB2CSS);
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
            if (bookCSS.prepareDialog < 0 || bookCSS.prepareDialog > 2) bookCSS.prepareDialog = 1;
            bookCSS.useSoftHyphen = externalTIF.ReadBool("BOOKS", "softhyph", bookCSS.useSoftHyphen);
            bookCSS.notesUp = externalTIF.ReadBool("BOOKS", "notesup", bookCSS.notesUp);

            // Style keys use a hex index, so slots 10 and 11 are read from "stylea" and "styleb".
            for (int i = 0; i < 12; i++) {
                TBookCSS.setOneStylesFromString(externalTIF.ReadString("BOOKS", "style" + Integer.toHexString(i), ""), bookCSS.arrStyles[i]);
            }

            options.ttsTimerPinned = externalTIF.ReadBool("TTS", "timerpin", options.ttsTimerPinned);
            options.ttsSpeed = externalTIF.ReadInteger("TTS", "speed", options.ttsSpeed);
            // Speed must be 25..400, with 100 as the fallback.
            if (options.ttsSpeed < 25 || options.ttsSpeed > 400) options.ttsSpeed = 100;

            // On non-standard devices the timeout defaults to 0. A stored 0 is kept; any other
            // value outside 5..180 becomes 25.
            if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart)) {
                options.ttsTimeOut = 0;
            }

            options.ttsTimeOut = externalTIF.ReadInteger("TTS", "time", options.ttsTimeOut);
            if (options.ttsTimeOut != 0 && (options.ttsTimeOut < 5 || options.ttsTimeOut > 180))
                options.ttsTimeOut = 25;

            options.ttsPause = externalTIF.ReadInteger("TTS", "pause", options.ttsPause);
            // Pause mode must be 0..3 (fallback 2), and pause time 100..1000 (fallback 500).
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

            // Motion control defaults to on only where the device reports an accelerometer.
            options.ttsUseMotion = mainApp.customDevice.supportAccelerometer;
            options.ttsUseMotion = externalTIF.ReadBool("TTS", "sensor", options.ttsUseMotion);
            // The default is -1 rather than the current value, and the stored integer is scaled
            // down by 100.
            options.ttsMotionValue = externalTIF.ReadInteger("TTS", "sensorvalue", -1);
            options.ttsMotionValue /= 100.;

            options.ttsSwipeX = externalTIF.ReadInteger("TTS", "swx", options.ttsSwipeX);
            options.ttsDoubleSwipeX = externalTIF.ReadInteger("TTS", "dswx", options.ttsDoubleSwipeX);
            options.ttsSwipeY = externalTIF.ReadInteger("TTS", "swy", options.ttsSwipeY);
            options.ttsDoubleSwipeY = externalTIF.ReadInteger("TTS", "dswx", options.ttsDoubleSwipeY);

            options.ttsKeepBacklight = externalTIF.ReadBool("TTS", "bclght", options.ttsKeepBacklight);

            options.ttsVolumeAsTrack = externalTIF.ReadBool("TTS", "volovr", options.ttsVolumeAsTrack);

            options.ttsZoom = externalTIF.ReadInteger("TTS", "zm", options.ttsZoom);
            options.ttsAddBMK = externalTIF.ReadInteger("TTS", "addbmk", options.ttsAddBMK);

            options.libraryUseFirstLetter = externalTIF.ReadInteger("LIBRARY", "firstletter", options.libraryUseFirstLetter);
            // First-letter mode must be 0..3, or it becomes 1.
            if (options.libraryUseFirstLetter < 0 || options.libraryUseFirstLetter > 3)
                options.libraryUseFirstLetter = 1;
            options.libraryPath = externalTIF.ReadInteger("LIBRARY", "usepath", options.libraryPath);
            // Only the low three bits are kept. Values above 3 are checked after the custom path
            // is validated.
            options.libraryPath &= 0x07;
            // Outside pro mode the .nomedia option defaults to on.
            if (!mainApp.proMode) options.libraryUseNoMedia = true;
            options.libraryUseNoMedia = externalTIF.ReadBool("LIBRARY", "nomedia", options.libraryUseNoMedia);
            options.libraryUseAliases = externalTIF.ReadBool("LIBRARY", "aliases", options.libraryUseAliases);
            options.opdsDownload2Favor = externalTIF.ReadInteger("LIBRARY", "opdsfavor", options.opdsDownload2Favor);
            // Download-to-favourites must be 0..6, or it becomes 1. The page limit is at least 25.
            if (options.opdsDownload2Favor < 0 || options.opdsDownload2Favor > 6)
                options.opdsDownload2Favor = 1;
            options.libraryBookListPageLimit = externalTIF.ReadInteger("LIBRARY", "pagelimit", options.libraryBookListPageLimit);
            if (options.libraryBookListPageLimit < 25) options.libraryBookListPageLimit = 25;

            // Paths are stored hex-encoded. A custom path is kept only if it names an existing
            // directory that can be both read and written; otherwise it becomes null.
            s = externalTIF.ReadString("LIBRARY", "ctpath", str2hex(options.libraryCustomPath));
            options.libraryCustomPath = hex2str(s);
            if (options.libraryCustomPath != null && options.libraryCustomPath.length() > 0) {
                File pth = new File(options.libraryCustomPath);
                if (!pth.exists() || !pth.isDirectory() || !pth.canRead() || !pth.canWrite())
                    options.libraryCustomPath = null;
            } else
                options.libraryCustomPath = null;

            options.libraryPath &= 0x07;
            // Path choices above 3 need a valid custom path; without one, the choice falls back to
            // 0.
            if (options.libraryPath > 3 && options.libraryCustomPath == null) options.libraryPath = 0;

            // The download path gets the same hex decoding and directory checks as the custom
            // path.
            s = externalTIF.ReadString("LIBRARY", "dlpath", str2hex(options.opdsDownloadPath1));
            options.opdsDownloadPath1 = hex2str(s);
            if (options.opdsDownloadPath1 != null && options.opdsDownloadPath1.length() > 0) {
                File pth = new File(options.opdsDownloadPath1);
                if (!pth.exists() || !pth.isDirectory() || !pth.canRead() || !pth.canWrite())
                    options.opdsDownloadPath1 = null;
            } else
                options.opdsDownloadPath1 = null;

            // Cyrillic-first defaults to on for ru, be, uk, bg and sr locales. The stored key
            // still overrides it.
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

            // Empty or missing category names leave the existing slot unchanged.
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

            // Any non-null category slot clears favorIsDefault.
            for (int i = 0; i < 6; i++)
                if (options.favorCategories[i] != null) {
                    options.favorIsDefault = false;
                    break;
                }

            // The profile is read last, from the same portable file.
            loadProfile(externalTIF);
            // On success the method returns with the lock still taken; only the failure path below
            // calls unlock().
            return;
        } catch (Exception ignore) {}
        // reached only when loading failed
        unlock();
    }
}
