package com.obrovex.prefs;

import com.obrovex.mainApp;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.TMemIniFile2;
import com.obrovex.utils.finit;

import java.io.File;
import java.io.Serializable;

/**
 * Settings holder for one reader instance. Day values live in index 0 of the profile arrays and
 * night values in index 1, picked by isDay.
 */
public class TPref implements Serializable {
	private String fileNamePortable = null;
	private boolean isDay;
	public TOneProfile profile = new TOneProfile();
	public TScreenState screen = new TScreenState();
	public TOptions options = new TOptions();
	public TInternalOptions intopt = new TInternalOptions();

	private void log(String log) {
		log(log, false);
	}

	/**
	 * Moves restored files into their live locations. fileNamePortable must be set before this
	 * runs, because new File(null) throws NullPointerException.
	 */
	private void replaceFileBeforeStart() {
		File bkIni = new File(fileNamePortable);
		File f;
		String s;

		f = new File(mainApp.customDevice.restorePath + "alrxsettings.ini");
		// Only a readable, writable, non-empty regular file is restored. A zero-length file is
		// skipped and left where it is.
		if (f.exists() && f.canRead() && f.canWrite() && f.isFile() && f.length() > 0) {
			// The source is deleted only after a successful copy, so a failed copy leaves it in
			// place to be retried on the next start.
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

        // Profile slots 0 to 9 are checked. Restored file alrxN.profile becomes
        // <exeName>.N.profile in configPath.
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

    /**
     * Day values go to the "PROFILE" and "DAY" sections and night values to "NIGHT". Keys written
     * here must match the names the loader reads.
     */
    private void saveProfile(TMemIniFile2 iniFile) {
        int i;

        String s;

        // The base color block is written only for devAll0. On other devices these keys are left
        // as they already are in the file.
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0) {
            // color
            iniFile.WriteInteger("DAY", "colortext", profile.colors[0].colors.colorText & 0xffffff);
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
            // Background names and mode are saved only in pro mode.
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
            iniFile.WriteBool("DAY", "clockut", profile.colors[0].colors.clockUnderText);
            iniFile.WriteBool("NIGHT", "clockut", profile.colors[1].colors.clockUnderText);
        }

        // link, first letter and title colors
        if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_mono) && !mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old)) {
            iniFile.WriteInteger("DAY", "colorlink", profile.colors[0].colors.colorLink & 0xffffff);
            iniFile.WriteInteger("DAY", "colorfletter", profile.colors[0].colors.colorFlet & 0xffffff);
            iniFile.WriteInteger("DAY", "colortitle", profile.colors[0].colors.colorTitle & 0xffffff);
            iniFile.WriteInteger("NIGHT", "colorlink", profile.colors[1].colors.colorLink & 0xffffff);
            iniFile.WriteInteger("NIGHT", "colorfletter", profile.colors[1].colors.colorFlet & 0xffffff);
            iniFile.WriteInteger("NIGHT", "colortitle", profile.colors[1].colors.colorTitle & 0xffffff);
        }

        // font
        int cFont = 1;

        // Without pro mode only font slot 0 is saved. Pro mode saves slots 0 to 7.
        if (mainApp.proMode) {
            cFont = 8;
        }

        for (i = 0; i < cFont; i++) {
            // The key suffix per slot is "" for 0, "mono" for 1, "title" for 2 and "fletter" for
            // 3. Slots 4 to 7 use their number, e.g. "fontname5".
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

            // Slot 3, the first letter, has no interline key.
            if (i != 3) {
                iniFile.WriteInteger("PROFILE", "interline" + s, profile.fonts1[0].font_interlines[i]);
            }

            // Only the main font size keeps its fraction. Other slots are truncated to int, so
            // 12.7 is stored as 12.
            if (i == 0) {
                iniFile.WriteFloat("PROFILE", "fontsize", profile.fonts1[0].font_sizes[i]);
            } else {
                iniFile.WriteInteger("PROFILE", "fontsize" + s, (int) profile.fonts1[0].font_sizes[i]);
            }
        }

        // other
        iniFile.WriteInteger("PROFILE", "heightemptyline", profile.prf.emptyLineHeight1);
        iniFile.WriteInteger("PROFILE", "statustop", profile.colors[0].colors.statusTopMargin);
        iniFile.WriteInteger("PROFILE", "statusbottom", profile.colors[0].colors.statusBottomMargin);
        iniFile.WriteInteger("PROFILE", "fontspacewidth", profile.fonts1[0].font_space_width);
        iniFile.WriteInteger("PROFILE", "fontshiftfleta", profile.fonts1[0].first_letter_shift);
        iniFile.WriteInteger("PROFILE", "fontsizenotes", profile.fonts1[0].notes_size);
        iniFile.WriteBool("PROFILE", "fontcleartype", profile.fonts1[0].cleartype);

        // Same slot-to-suffix mapping as the day loop, but writing the night fonts from fonts1[1].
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

        iniFile.WriteBool("PROFILE", "fontunion", profile.fontUnion);
        iniFile.WriteBool("PROFILE", "marginunion", profile.marginUnion);

        iniFile.WriteInteger("NIGHT", "fontshiftfleta", profile.fonts1[1].first_letter_shift);

        iniFile.WriteInteger("PROFILE", "twocolumn", options.autoTwoColumns);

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

    /**
     * Returns the lowercase UI language code, or an empty string if none is reported.
     */
    public String appUseLocale() {
        String res = mainApp.instance.getBaseContext().getResources().getConfiguration().locale.getLanguage();
        if (res == null)
            res = "";
        return res.toLowerCase();
    }

    /**
     * Decides two-column layout only when autoTwoColumns is -1 (auto mode). Returns true only if
     * the stored decision changed, so callers relayout only then.
     */
    public boolean calculateAutoColumn(int ww, int hh) {
        if (options.autoTwoColumns != -1) {
            return false;
        }

        int cw = ww;

        boolean res, res2 = options.autoTwoColumnsValue;

        // The font size is converted to pixels with the display density before comparing against
        // widths.
        int fsize = (int) (getActiveProfileFont1().font_sizes[0] * mainApp.displayDensity);

        int mw = finit.MARGINS_VALUE;
        // With no fixed margin base, half the width is used, capped at the height. E.g. ww=1000
        // and hh=800 give mw=500.
        if (mw <= 0) {
            mw = cw >> 1;
            if (mw > hh) {
                mw = hh;
            }
        }

        int mlw = getActiveProfileMargins().marginLeft;
        int mrw = getActiveProfileMargins().marginRight;

        // A margin unit is mw/50 pixels. With mw=500, fcoef=10, so left and right margins of 5
        // each give w1=100.
        float fcoef = ((float) mw) / 50;
        int w1 = (int) (mlw * fcoef) + (int) (mrw * fcoef);

        // The scaled font size must fit in the text width. With w1=100 that width is 900.
        res = fsize * options.autoTwoColumnsScale < cw - w1;

        // The margins must also leave more than 60% of the width. Here 900 > 600 holds.
        res = res && ((double) (cw - w1) > 0.60 * (double) cw);

        options.autoTwoColumnsValue = res;
        return options.autoTwoColumnsValue != res2;
    }

    public void changeFullScreen() {
        // Any nonzero value counts as full screen, so it toggles to 0. Otherwise it becomes 1.
        if (screen.isFullScreen != 0) {
            screen.isFullScreen = 0;
        } else {
            screen.isFullScreen = 1;
        }
        mainApp.customDevice.setFullScreen();
    }

    public boolean clearProfile(TInternalOptions.PROFILE_NUMS prof_id) {
        try {
            if (lock()) {
                // Clearing the currently loaded profile is refused. This check runs before the
                // null check, so a null id while lastLoadedProfile is null returns false.
                if (prof_id == intopt.lastLoadedProfile)
                    return false;
                if (prof_id == null)
                   return true;

                // Returns true only if the profile file exists, is writable and was deleted.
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

    public int correctProgressLine(int v) {
        // Bits 0x30000 select the adjustment: 0x10000 adds one, 0x20000 subtracts one, and 0 or
        // 0x30000 leave v unchanged.
        switch (options.progressLineParam & 0x30000) {
            case 0x10000:
                v++;
                break;
            case 0x20000:
                v--;
                break;
        }
        // The result is never below 1, e.g. v=1 with 0x20000 gives 0 and is raised back to 1.
        if (v < 1)
            v = 1;
        return v;
    }

	/**
	 * Switches between the day and night profile arrays, then reinitializes so the other set takes
	 * effect.
	 */
	public void dayToNight() {
		isDay = !isDay;
		initializeProfile();
	}

    public float decFontSize() {
        // There is no lower bound here. Callers must keep the size positive.
        getActiveProfileFont1().font_sizes[0] -= options.fontChangeStep1;
        return getActiveProfileFont1().font_sizes[0];
    }

    public void decInterline() {
        // Steps the main font interline down by 5 with no lower bound.
        getActiveProfileFont1().font_interlines[0] -= 5;
    }

	public String dirForDownloads() {
		// An empty path is treated like an unset one, and null is returned for both.
		if (options.opdsDownloadPath1 != null && options.opdsDownloadPath1.length() > 0) {
            return options.opdsDownloadPath1;
        } else {
            return null;
        }
	}

    public void freeAll() {
		mainApp.customDevice.saveScreen();

		 {
			log("free> 1");
		}
	}

	public TProfileColors getActiveProfileColor() {
		int dn = 0;
		// Night uses index 1 and day uses index 0.
		if (!isDay) {
			dn = 1;
		}
		return profile.colors[dn];
	}

}
