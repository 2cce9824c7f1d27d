package com.obrovex.prefs;

import android.os.Build;
import com.obrovex.mainApp;
import com.obrovex.utils.finit;
import com.vallezo.neverland.alreaderpro.R;
import java.io.Serializable;
import java.util.Locale;

@SuppressWarnings("ALL")
public class TPref implements Serializable {

    public TOneProfile profile = new TOneProfile();

	/**
	 * Sets both colour schemes by device type. Index 0 gets the first set of values and index 1
	 * the second.
	 */
	private void loadDefaultColors() {
		if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0) {
			// The chained assignment gives text, title, bold, bold-italic, italic and code one
			// shared colour, so changing one of them means splitting the chain.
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

		// Slot 5 is set after the device branches, so every device type gets the same value there.
		profile.selectionColor[5] = 128;

		// Only pro mode can get a background image on scheme 0. That needs devAll0 and API 23 or
		// later. The skin pair is used when the resource flag is on, otherwise one texture fills
		// both names. Scheme 1 never gets an image.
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

		// Mode 3 is set whether or not a background name was assigned above.
		profile.colors[0].colors.backgroundMode = 3;

		profile.colors[1].backgrndName1 = null;
		profile.colors[1].backgrndName2 = null;
		profile.colors[1].colors.backgroundMode = 3;
	}
	
	private void loadDefaultProfile() {
		// Stays false if the locale lookup throws, so the fallback fonts are used in that case.
		boolean profileLanguage = false;

		try {
			String language = appUseLocale();

		    // Each literal is passed through Locale.getLanguage() so the comparison uses the code
		    // in the same form Locale produces.
		    if (language.contentEquals(new Locale("ru").getLanguage()) ||
                    language.contentEquals(new Locale("uk").getLanguage()) ||
		    		language.contentEquals(new Locale("bg").getLanguage()) ||
		    		language.contentEquals(new Locale("be").getLanguage()) ||
		    		language.contentEquals(new Locale("en").getLanguage()))
		    	profileLanguage = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mainApp.proMode) {
			profile.fonts1[0].font_names[1] = "Monospace";
			if (profileLanguage) {
				profile.fonts1[0].font_names[0] =  "Inglobal";
				profile.fonts1[0].font_names[2] = profile.fonts1[0].font_names[3] = "Philosopher";
			} else {
				profile.fonts1[0].font_names[0] = "PT Serif";
				// Slots 2 and 3 copy slot 0, so slot 0 must be assigned first.
				profile.fonts1[0].font_names[2] = profile.fonts1[0].font_names[3] = profile.fonts1[0].font_names[0];
			}
			profile.fonts1[0].font_names[4] = profile.fonts1[0].font_names[5] =
					profile.fonts1[0].font_names[6] = profile.fonts1[0].font_names[7] = "PT Serif";
		} else {
			if (profileLanguage)
				profile.fonts1[0].font_names[0] = "Inglobal";
			else
				profile.fonts1[0].font_names[0] = "PT Serif";
			// Outside pro mode only slot 0 gets a name and slots 1 to 7 are cleared to null.
			profile.fonts1[0].font_names[1] = profile.fonts1[0].font_names[2] = profile.fonts1[0].font_names[3] =
			profile.fonts1[0].font_names[4] = profile.fonts1[0].font_names[5] = profile.fonts1[0].font_names[6] =
			profile.fonts1[0].font_names[7] = null;
		}
		
		// Eight style slots, matching font_names indexes 0 to 7.
		for (int i = 0; i < 8; i++) {
			profile.fonts1[0].font_bolds[i] = false;
			profile.fonts1[0].font_italics[i] = false;
			profile.fonts1[0].font_interlines[i] = 10;
			profile.fonts1[0].font_widths[i] = 100;
			profile.fonts1[0].font_weight[i] = 0;
		}
		// The resource value is scaled by 1.8 and truncated, then corrected for the device and
		// truncated again. For example, 11 gives 19.8, which becomes 19 before correction. The
		// next line overwrites this value, so the two lines must stay in this order.
		profile.fonts1[0].font_sizes[0] = (int) (mainApp.resources.getInteger(R.integer.default_fontsize) * 18f / 10);
		profile.fonts1[0].font_sizes[0] = (int) mainApp.customDevice.correctFontSize(profile.fonts1[0].font_sizes[0]);

		profile.fonts1[0].font_sizes[1] = 90;
		// The float literal shows font_sizes is a floating-point array. Slot 0 still ends up whole
		// because of the casts above.
		profile.fonts1[0].font_sizes[2] = 100f;
		profile.fonts1[0].font_sizes[3] = 86;
		profile.fonts1[0].notes_size = 65;
		profile.fonts1[0].first_letter_shift = 0;
		profile.fonts1[0].cleartype = true;

		if (mainApp.proMode) {
			profile.fonts1[1].font_names[1] = "Monospace";
			if (profileLanguage) {
				profile.fonts1[1].font_names[0] =  "Inglobal";
				profile.fonts1[1].font_names[2] = profile.fonts1[1].font_names[3] = "Philosopher";
			} else {
				profile.fonts1[1].font_names[0] = "Serif";
				// The non-language pro fallback here is "Serif", while fonts1[0] uses "PT Serif".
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

		profile.colors[0].colors.overrideColorBold = profile.colors[0].colors.overrideColorItalic =
				profile.colors[0].colors.overrideColorBoldItalic = profile.colors[0].colors.overrideColorCode = false;
		profile.colors[1].colors.overrideColorBold = profile.colors[1].colors.overrideColorItalic =
				profile.colors[1].colors.overrideColorBoldItalic = profile.colors[1].colors.overrideColorCode = false;

		// Runs after the override flags are cleared. It does not touch those flags, and it
		// replaces every colour and background field it sets.
		loadDefaultColors();

		profile.prf.sectionNewScreen = mainApp.proMode;
		profile.prf.twoColumn = true;
		profile.prf.paragraphSpacing = 20;
		profile.prf.justify = true;
		// Copies sectionNewScreen, so it must stay below the assignment that sets it.
		profile.prf.verticalAlign = profile.prf.sectionNewScreen;

		// getDimension returns pixels as a float, and the cast truncates. Right and bottom mirror
		// left and top, giving symmetric margins.
		profile.margins[0].marginLeft = (int) mainApp.resources.getDimension(R.dimen.horizontal_text_margin);
		profile.margins[0].marginRight = profile.margins[0].marginLeft;
		profile.margins[0].marginTop = (int) mainApp.resources.getDimension(R.dimen.vertical_text_margin);
		profile.margins[0].marginBottom = profile.margins[0].marginTop;

		profile.margins[1].marginLeft = (int) mainApp.resources.getDimension(R.dimen.horizontal_text_margin);
		profile.margins[1].marginRight = profile.margins[1].marginLeft;
		profile.margins[1].marginTop = (int) mainApp.resources.getDimension(R.dimen.vertical_text_margin);
		profile.margins[1].marginBottom = profile.margins[1].marginTop;
	}

}
