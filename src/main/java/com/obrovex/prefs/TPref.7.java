package com.obrovex.prefs;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;

import com.obrovex.text.CharClass;
import com.obrovex.engbook.forpublic.AlPublicProfileFonts;
import com.obrovex.engbook.forpublic.AlPublicProfileMargins;
import com.obrovex.engbook.forpublic.AlPublicProfileOptions;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;
import java.io.Serializable;

/**
 * Holds every settings group and picks the day (index 0) or night (index 1) variant by isDay.
 * Stored colors are plain RGB; most getters force full alpha.
 */
public class TPref implements Serializable {

    private boolean isDay;
    public boolean getIsDay() {
        return isDay;
    }
    private String lastLoadBackgroundName = null;
    private String lastLoadBackgroundTextureName = null;

    private String fileNamePortable = null;
    private String fileNameInternal = null;

    public String getFileNamePortable() {
        return fileNamePortable;
    }

    public TOneProfile profile = new TOneProfile();
    public TScreenState screen = new TScreenState();
    public TAnimation animation = new TAnimation();
    public TOptions options = new TOptions();
    public TInternalOptions intopt = new TInternalOptions();

    public TTemporaryProfile tempProfile = new TTemporaryProfile();
    public TFindStr findStr = new TFindStr();

    public TTaps taps = new TTaps();
    public TBookCSS bookCSS = new TBookCSS();


    public int getBackColor() {
        // ORing 0xff000000 makes the color opaque whatever alpha bits were stored.
        return 0xff000000 | profile.colors[isDay ? 0 : 1].colors.colorBack;
    }

    public int getBackgroundMode() { return profile.colors[isDay ? 0 : 1].colors.backgroundMode; }

    public int getAutoscrollTime() {
        return profile.colors[isDay ? 0 : 1].autoscrollTime1;
    }

    /**
     * Help screens always get the status background; otherwise it is used only on a standard
     * device without the fullscreen skin and with the override set, else the page background.
     */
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

    public int getUseStatusBackColor0() {
        return profile.colors[isDay ? 0 : 1].overrideColorStatusBack;
    }

    /**
     * Unlike the text color getters, these return the stored value without forcing alpha.
     */
    public int getStatusColor() {
        return profile.colors[isDay ? 0 : 1].colorStatus;
    }

    public int getLineColor() {
        return profile.colors[isDay ? 0 : 1].colorLine;
    }

    public String getSkinOnePage() {
        return profile.colors[isDay ? 0 : 1].backgrndName1;
    }

    public String getSkinTwoPage() {
        return profile.colors[isDay ? 0 : 1].backgrndName2;
    }

    public AlPublicProfileFonts getActiveProfileFont1() {
        int i = isDay ? 0 : 1;
        // With fontUnion set, the day fonts serve both modes.
        if (profile.fontUnion) i = 0;

        return profile.fonts1[i];
    }

    public AlPublicProfileMargins getActiveProfileMargins() {
        int i = isDay ? 0 : 1;
        // With marginUnion set, the day margins serve both modes.
        if (profile.marginUnion) i = 0;

        return profile.margins[i];
    }

    /**
     * Points the engine profile at the active day or night sets, so it has to run again after
     * isDay or a union flag changes.
     */
    public void initializeProfile() {
        profile.prf.colors = getActiveProfileColor().colors;
        profile.prf.fonts = getActiveProfileFont1();
        profile.prf.margins = getActiveProfileMargins();

        if (!mainApp.prefs.options.statusBarUseMenuColor) APIWrap.changeInterfaceColor2(mainApp.mainActivity, false);
    }

    public float incFontSize() {
        getActiveProfileFont1().font_sizes[0] += options.fontChangeStep1;

        return getActiveProfileFont1().font_sizes[0];
    }

    public void incInterline() {
        getActiveProfileFont1().font_interlines[0] += 5;
    }

    public AlPublicProfileOptions getProfile() {
        return profile.prf;
    }

    public String getAppLang() {
        String app_langs [] = mainApp.resources.getStringArray(R.array.settings_common_langstrreal);

        // An out-of-range index or an empty entry yields null.
        if (intopt.appLang < 0 || intopt.appLang >= app_langs.length) {
            return null;
        }

        if (app_langs[intopt.appLang].length() == 0) return null;
        return app_langs[intopt.appLang];
    }

    public int getBacklight() {
        // The night level applies only at night and only when the two levels are not shared.
        if (!isDay && !screen.unionBacklight) {
            return screen.levelBacklightNight;
        }

        return screen.levelBacklightDay;
    }

    public boolean getAutoBacklight() {
        if (!isDay && !screen.unionBacklight) {
            return screen.autoBacklightNight;
        }

        return screen.autoBacklightDay;
    }

    /**
     * Fills 7 slots: without sync, "none" plus the six categories; with sync, the six categories
     * plus "all". A null category shows its built-in localized name.
     */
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

    public boolean getOpenDialogMetadata(TBaseDialog.TYPE_DIALOG dialog) {
        return (getOpenDialogNumber(dialog) & options.scanFileMetadata) != 0;
    }

    public boolean getOpenDialogBookShelf(TBaseDialog.TYPE_DIALOG dialog) {
        return (getOpenDialogNumber(dialog) & options.scanFileBookShelf) != 0;
    }

    public boolean getOpenDialogTile(TBaseDialog.TYPE_DIALOG dialog) {
        int val = getOpenDialogNumber(dialog);
        // Tile view also needs the metadata bit for this dialog.
        return ((val & options.scanFileTile1) != 0) && ((val & options.scanFileMetadata) != 0);
    }
    
    public long getSyncId() {
        return intopt.syncIdDevice;
    }
    public int loadPrevProfile() {
        // Walks profile slots downward from the current one, wrapping from 1 to 9; the current
        // slot is never retried, and -1 means no other slot loaded. Example: current 3 tries 2, 1,
        // 9 … 4.
        for (int i = mainApp.prefs.intopt.lastLoadedProfile.getValue() - 1; ; i--) {
            if (i <= 0) i = 9;
            if (i == mainApp.prefs.intopt.lastLoadedProfile.getValue()) return -1;
            if (loadProfile(TInternalOptions.PROFILE_NUMS.fromInt(i))) return i;
        }
    }

    public int loadNextProfile() {
        // Same walk upward with 9 wrapping to 1; from current 3 it tries 4 … 9, 1, 2, then returns
        // -1.
        for (int i = mainApp.prefs.intopt.lastLoadedProfile.getValue() + 1; ; i++) {
            if (i > 9) i = 1;
            if (i == mainApp.prefs.intopt.lastLoadedProfile.getValue()) return -1;
            if (loadProfile(TInternalOptions.PROFILE_NUMS.fromInt(i))) return i;
        }
    }

    /**
     * Keeps only characters accepted by isCorrectSyncChar; null gives an empty string.
     */
    public String getCorrectSyncName(String str) {
        StringBuilder out = new StringBuilder();
        if (str != null) {
            for (int i = 0; i < str.length(); i++)
                if (isCorrectSyncChar(str.charAt(i))) out.append(str.charAt(i));
        }
        return out.toString();
    }

    public boolean isCorrectSyncChar(char ch) {
        if (CharClass.isLetterOrDigit(ch)) return true;
        if (ch == '-') return true;
        if (ch == '_') return true;
        if (ch == '@') return true;
        if (ch == '.') return true;

        return false;
    }

    public String profileExists1(TInternalOptions.PROFILE_NUMS nums) {
        tempProfile.updateState(false);

        // existProfile is indexed from 0 while slot numbers start at 1.
        if (!tempProfile.existProfile[nums.getValue() - 1])
            return null;

        return mainApp.customDevice.configPath + mainApp.customDevice.exeName + "." +
                Integer.toString(nums.getValue()) + ".profile";
    }

    public GradientDrawable getRadiusDrawable(boolean transparent) {
        return getRadiusDrawable(false, transparent);
    }
    public GradientDrawable getRadiusTransparentDrawable(boolean transparent) {
        return getRadiusDrawable(true, transparent);
    }
    public GradientDrawable getRadiusDrawableForColorsDialog(int color) {
        // mutate() keeps these changes off the drawable other users get from the same resource.
        GradientDrawable draw = (GradientDrawable)mainApp.resources.getDrawable(R.drawable.corner).mutate();

        draw.setColor(color);
        // Stroke is 1dp rounded to whole pixels; & binds before |, so the menu text RGB gets alpha
        // 0x80, half transparent.
        draw.setStroke((int)(mainApp.displayDensity * 1+ 0.5f), getMenuTextColor() & 0xffffff | 0x80000000);
        draw.setCornerRadius(mainApp.displayDensity * 7f);

        return draw;
    }

    public void resetBackground() {
        lastLoadBackgroundName = null;
        lastLoadBackgroundTextureName = null;
    }

    public int getMenuAccentColor() {
        int color = intopt.menuAccentColor & 0xffffff;

        // At night on non-standard devices, back, accent and text colors are traded around as
        // below; the result is always opaque.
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

    public int getMenuDisableColor() {
        int color = intopt.menuDisableColor & 0xffffff;

        finit.DEVICE_TYPE type = mainApp.customDevice.deviceType;

        return color | 0xff000000;
    }

    public boolean getHighlightStyle(int style) {
        // Gives 0 by day and 1 at night, the same index the other getters get from isDay ? 0 : 1.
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

    public void initAll() {
        taps.setDefault();
        bookCSS.setDefault();

        // Only devAll0 starts out of fullscreen.
        screen.isFullScreen = mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 0 : 1;

        fileNamePortable = mainApp.customDevice.configPath +
                mainApp.customDevice.exeName + ".ini";
        fileNameInternal = mainApp.customDevice.configPath +
                mainApp.customDevice.exeName + ".int";
        // Internal settings are kept in the app's own directory; the older copy under configPath
        // is migrated once.
        String fileNameInternal1 = finit.getRealFileName(mainApp.appContext) + "/" +
                mainApp.customDevice.exeName +
                ".int";

        File ef = null;
        File nef = null;
        boolean ok = false;
        boolean copyok;

        try {
            nef = new File(fileNameInternal1);
            // Copies the old file only when the new one does not exist yet.
            if (!nef.exists()) {
                ef = new File(fileNameInternal);
                if (ef.exists() && ef.isFile() && ef.canRead() &&
                        ef.canWrite()) {
                    ok = mainApp.customDevice.copyFileToFile(ef.getAbsolutePath(), nef.getAbsolutePath());
                }
            }
            nef = new File(fileNameInternal1);
            // Switches to the new path whenever that file is usable. The old file is renamed to
            // .bak only if it was copied in this run.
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

        // Backs up the portable ini before any loading touches it.
        copyok = mainApp.customDevice.copyFileToFile(fileNamePortable,
                mainApp.customDevice.backupPath + "alrxsettings.ini");

        if (copyok) {
            log("create backup ini to " + mainApp.customDevice.backupPath + "alrxsettings.ini");
        } else {
            log("error create backup ini to " + mainApp.customDevice.backupPath + "alrxsettings.ini", true);
        }

        // Backs up profile files 0 to 9 that are non-empty and usable; a failure is only logged.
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

        // Runs before the defaults and loadAll below.
        replaceFileBeforeStart();

        {
            // Defaults set before loadAll; values read from the settings files replace them.
            animation.type = 0;
            animation.time = 400;
            animation.always = 1;
        }

        // Status text is 120% of the default font size, e.g. 20 becomes 24, before the device
        // correction.
        options.statusSize = (int) ((float) mainApp.resources.getInteger(R.integer.default_fontsize) * 12 / 10);
        options.statusSize = (int) mainApp.customDevice.correctFontSize(options.statusSize);
        options.statusBold = false;
        // Only on API levels below 26 does the status bar follow the menu color by default.
        options.statusBarUseMenuColor = Build.VERSION.SDK_INT < 26;

        loadDefaultProfile();
        // Starts in day mode until the loaded settings say otherwise.
        isDay = true;
        screen.saved = false;

        findStr.str.clear();

        loadAll();
        log("initOwner> 1");
    }

}
