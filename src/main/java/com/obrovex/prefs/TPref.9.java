package com.obrovex.prefs;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.AlPublicProfileColors;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.TMemIniFile2;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;
import java.io.Serializable;

@SuppressWarnings("CopyConstructorMissesField")
public class TPref implements Serializable {

    private void log(String s, boolean toast) {        MainLog.logMessage("PREFS", s, toast);    }
    public static class TTemporaryProfile {
        public boolean isLoaded;
        public boolean [] existProfile;
        public int profile_save1;
        public int profile_load1;
        public int profile_clear1;
        public TTemporaryProfile(){

            isLoaded = false;

            existProfile = new boolean[9];

            profile_save1 = 1;
            profile_load1 = 1;
            profile_clear1 = 1;

            // Profile slots are numbered 1..9 and stored at indices 0..8.
            for (int i = 1; i <= 9; i++) {
                existProfile[i - 1] = false;
            }
        }

        public void  updateState(boolean force ){
            // Files are checked only once unless force is set. A slot counts as present only if
            // its file is readable and non-empty.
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

    private boolean isDay;
    public TOneProfile profile = new TOneProfile();
    public TScreenState screen = new TScreenState();
    public TOptions options = new TOptions();
    public TInternalOptions intopt = new TInternalOptions();
    private String lastLoadBackgroundName = null;
    private AlBitmap lastLoadBackGround = null;
    private String lastLoadBackgroundTextureName = null;
    private AlBitmap lastLoadBackGroundTexture = null;

    public enum THEME_TYPE {
      def(0),
      eink(1),
      system_daynight(2),
      system_day(3),
      system_night(4);

      private final int value;

      THEME_TYPE(int value) {
        this.value = value;
      }

      public static THEME_TYPE fromInt(int value) {
          for (THEME_TYPE type : THEME_TYPE.values()) {
              // Matches on ordinal rather than on the stored value; the two agree here because
              // each constant's value equals its position (0..4). Any other number returns null,
              // so callers must handle a null theme.
              if (type.ordinal() == value) {
                  return type;
              }
          }
          return null;
      }

      public static int toInt(THEME_TYPE tt) {
          return tt.value;
      }
    }


    public void setActiveProfileFont() { profile.prf.fonts = getActiveProfileFont1(); }
    public void setActiveProfileMargins() { profile.prf.margins = getActiveProfileMargins(); }
    public void setAutoBacklight(boolean autoBacklightNight) {
        // With unionBacklight on, night mode also writes the day value, so one setting serves
        // both.
        if (isDay || screen.unionBacklight) {
            screen.autoBacklightDay = autoBacklightNight;
        } else {
            screen.autoBacklightNight = autoBacklightNight;
        }
    }
    public void setAutoscrollTime(int autoscrollTime1) {profile.colors[isDay? 0 : 1].autoscrollTime1 = autoscrollTime1; }
    /**
     * Alpha is always forced opaque: 0x00123456 is stored as 0xFF123456. Index 0 is the day colors
     * and 1 the night colors.
     */
    public void setBackColor(int colorBack) { profile.colors[(isDay) ? 0 : 1].colors.colorBack = 0xff000000 | (0xffffff & colorBack); mainApp.prefs.initializeProfile(); }
    public void setBackgroundMode(int backgroundMode) { profile.colors[(isDay) ? 0 : 1].colors.backgroundMode = backgroundMode; initializeProfile(); }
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
    public void setLineColor(int colorLine) { profile.colors[(isDay) ? 0 : 1].colorLine = 0xff000000 | (0xffffff & colorLine); }
    public void setLinkColor(int colorLink) { profile.colors[(isDay) ? 0 : 1].colors.colorLink = 0xff000000 | (0xffffff & colorLink); mainApp.prefs.initializeProfile(); }
    public void setNeededBackground(boolean twopage) {
        int idx = (isDay) ? 0 : 1;

        // Skin bitmaps are kept only on API 19+ with device type devAll0. Otherwise any held
        // bitmap is recycled, so the profile ends up with no background.
        if ((Build.VERSION.SDK_INT >= 19) && (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0)) {
            if (twopage) {
                if (lastLoadBackgroundName != profile.colors[idx].backgrndName2) {
                    // Recycle the previous bitmap before dropping the reference, so its pixels are
                    // released at once.
                    if (lastLoadBackGround != null) lastLoadBackGround.bmp.recycle();
                    lastLoadBackGround = null;
                    lastLoadBackgroundName = profile.colors[idx].backgrndName2;
                    if (lastLoadBackgroundName != null && lastLoadBackgroundName.length() > 0) {
                        lastLoadBackGround = mainApp.book.loadSkinBitmap(lastLoadBackgroundName);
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

        colors.background = lastLoadBackGround;
        colors.backgroundTexture = null;

        if (colors.background != null) {
            // a skin named "<prefix>_..." may have a matching "<prefix>_texture.png"
            int ii = lastLoadBackgroundName.indexOf('_');
            if (ii != -1) {
                ii++;
                String temp = lastLoadBackgroundName.substring(0, ii) + "texture.png";
                // When the skin itself is the texture file, no separate texture is attached.
                if (!temp.contentEquals(lastLoadBackgroundName)) {
                    // The texture is cached by name. A different name recycles the old bitmap
                    // first. The same name reuses the cached one without reloading.
                    if (lastLoadBackgroundTextureName == null || !temp.contentEquals(lastLoadBackgroundTextureName)) {
                        if (lastLoadBackGroundTexture != null) lastLoadBackGroundTexture.bmp.recycle();
                        lastLoadBackGroundTexture = null;
                        lastLoadBackgroundTextureName = temp;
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
    public void setOpenDialogBookshelf(TBaseDialog.TYPE_DIALOG type, boolean enabled) {
        int ii = getOpenDialogNumber(type);
        if (enabled) {

            // ii is used as a bit mask: OR sets this dialog's bit, AND with its complement clears
            // it.
            options.scanFileBookShelf |= ii;
        } else {
            options.scanFileBookShelf &= (~ii);
        }
    }
    public void setOpenDialogMetadata(TBaseDialog.TYPE_DIALOG type, boolean enabled) {
        int ii = getOpenDialogNumber(type);
        if (enabled) {
            options.scanFileMetadata |= ii;
        } else {
            options.scanFileMetadata &= (~ii);
        }
    }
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
    public void setStatusBackColor(int colorStatusBack) {profile.colors[isDay? 0 : 1].colorStatusBack = 0xff000000 | (0xffffff & colorStatusBack); }
    public void setStatusColor(int colorStatus) {profile.colors[isDay? 0 : 1].colorStatus = 0xff000000 | (0xffffff & colorStatus); }
    public void setTextColor(int colorText) { profile.colors[(isDay) ? 0 : 1].colors.colorText = 0xff000000 | (0xffffff & colorText); mainApp.prefs.initializeProfile(); }
    public void setThemeButtonByProgressColor1() {
        if (intopt.useTheme2 == THEME_TYPE.def)
            return;
        if (intopt.useTheme2 == THEME_TYPE.eink)
            return;
        // The menu accent follows the line color only for system themes with
        // buttonColorForSystemTheme set to 3.
        if (intopt.buttonColorForSystemTheme != 3)
            return;
        intopt.menuAccentColor = getLineColor();
    }
    public void setTitleColor(int colorTitle) { profile.colors[(isDay) ? 0 : 1].colors.colorTitle = 0xff000000 | (0xffffff & colorTitle); mainApp.prefs.initializeProfile(); }
    public void setUseStatusBackColor1(int override) {profile.colors[isDay ? 0 : 1].overrideColorStatusBack = override;}
    /**
     * When enable is false this always returns true. When it is true, the result is true only for
     * syncAutoMode 1 through 5.
     */
    public boolean syncNeed(boolean enable) {
        boolean result = true;
        if (enable) {
            result = false;
            if (intopt.syncAutoMode == 1
                    || intopt.syncAutoMode == 2
                    || intopt.syncAutoMode == 3
                    || intopt.syncAutoMode == 4
                    || intopt.syncAutoMode == 5)
                result = true;
        }
        return result;
    }


    public int getColorAdaptForEink(int color) {
            // Clears the low nibble of each channel and the alpha byte: 0xFF7F8A93 becomes
            // 0x00708090.
            return (color & 0xf0f0f0);
    }
    private final int [] gradientArray= {0, 0};
    private int marker4back = 0;
    public GradientDrawable getRadiusDrawable(boolean background, boolean isDictionarySelector) {
        // mutate() gives this drawable its own state, so changing colors and radii does not alter
        // other users of the same resource.
        GradientDrawable drawable= (GradientDrawable) mainApp.resources.getDrawable(R.drawable.corner).mutate();
        gradientArray[0] = gradientArray[1] = getMenuBackColor();

        if (intopt.useTheme2 == THEME_TYPE.def) {
            // These two menu colors have fixed darker partners instead of the computed darkening.
            if ((gradientArray[0] & 0xffffff) == 0x546E7A)
                gradientArray[1] = 0xFF37474F;
            else if ((gradientArray[0] & 0xffffff) == 0x455A64)
                gradientArray[1] = 0xFF263238;
            else {
                // Darken each channel by 0x30, clamped at 0: 0x607D8B becomes 0x304D5B, and a 0x20
                // channel becomes 0x00.
                int ctemp = ((gradientArray[0] & 0xff0000) >> 16) - 0x30;
                if (ctemp < 0) ctemp = 0;
                int ctemp1 = ((gradientArray[0] & 0x00ff00) >> 8) - 0x30;
                if (ctemp1 < 0) ctemp1 = 0;
                int ctemp2 = (gradientArray[0] & 0x0000ff) - 0x30;
                if (ctemp2 < 0) ctemp2 = 0;
                gradientArray[1] = 0xff000000 | ctemp << 16 |ctemp1 << 8 | ctemp2;
            }
        } else if (intopt.useTheme2 == THEME_TYPE.eink) {
            // e-ink keeps a flat fill
        } else
            gradientArray[1] ^= 0x2a2a2a;

        // As a background the fill's alpha is replaced with 0x20 (about 12% opacity), keeping only
        // the RGB of both stops.
        if (background) {
            gradientArray[0] &= 0xffffff;
            gradientArray[1] &= 0xffffff;
            gradientArray[0] |= 0x20000000;
            gradientArray[1] |= 0x20000000;
        }


        APIWrap.setColorsForDrawable(drawable, gradientArray);

        // The stroke is 1dp rounded to whole pixels, in the menu text color at half alpha (0x80).
        drawable.setStroke((int) (1.0f * mainApp.displayDensity + 0.5f),
                (getMenuTextColor() & 0xffffff) | 0x80000000);


        // Eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left. The
        // dictionary selector gets 7dp top corners and 21dp bottom corners.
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

    public boolean saveProfile(TInternalOptions.PROFILE_NUMS numProfile1) {
        try {
            // A null profile number counts as success and writes nothing.
            if (numProfile1 == null)
                return true;

            if (lock()) {
                TCustomDevice customDevice = mainApp.customDevice;
                // Slot N is stored as configPath + exeName + ".N.profile", for example
                // "<exe>.3.profile".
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

    public boolean loadProfile(TInternalOptions.PROFILE_NUMS numProfile1) {
        try {
            if (lock()) {
                // Loading the profile that is already active does nothing and returns true. Null
                // means the default profile.
                if (numProfile1 != intopt.lastLoadedProfile) {
                    if (numProfile1 == null) {

                        loadDefaultProfile();
                    } else {
                        String profilePath = profileExists1(numProfile1);

                        // A missing or unreadable slot returns false and leaves the current
                        // profile untouched.
                        if (profilePath == null){


                            return false;
                        }
                        // autosave before load
                        if (options.autosaveProfiles) saveProfile(intopt.lastLoadedProfile);
                        TMemIniFile2 f = new TMemIniFile2(profilePath);

                        // Set before reading the file, so an exception while parsing still leaves
                        // this slot recorded as loaded.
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
