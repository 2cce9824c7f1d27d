package com.obrovex.prefs;

import com.obrovex.engbook.forpublic.AlPublicProfileFonts;
import com.obrovex.engbook.forpublic.AlPublicProfileMargins;
import com.obrovex.engbook.forpublic.AlPublicProfileOptions;
import com.obrovex.mainApp;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.TMemIniFile2;
import com.obrovex.utils.finit;
import com.vallezo.neverland.alreaderpro.R;
import java.io.Serializable;

public class TPref implements Serializable {

	public TOneProfile profile = new TOneProfile();

	public TOptions options = new TOptions();

	/**
	 * Fills the day (index 0) and night (index 1) profile from the ini file. Every read passes the
	 * current value as its default, so a key missing from the file keeps the value already held.
	 * Day font and margin keys live in PROFILE, while night ones live in NIGHT.
	 */
	private void loadProfile(TMemIniFile2 ini) {
		TCustomDevice dv = mainApp.customDevice;

		// Only devAll0 reads the full colour set from the file. Other device types take the
		// built-in colours and only the clock-under-text flag.
		if (dv.deviceType == finit.DEVICE_TYPE.devAll0) {

			// day profile
			profile.colors[0].colors.colorText = ini.ReadInteger("DAY", "colortext",
					profile.colors[0].colors.colorText);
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
			String s = ini.ReadString("DAY", "bgname", profile.colors[0].backgrndName1);
			// An empty name is stored as null, so "no background" has a single representation.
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
			loadDefaultColors();

			// Read after loadDefaultColors so the stored flag is not overwritten by it.
			profile.colors[0].colors.clockUnderText = ini.ReadBool("DAY", "clockut", profile.colors[0].colors.clockUnderText);
			profile.colors[1].colors.clockUnderText = ini.ReadBool("NIGHT", "clockut", profile.colors[1].colors.clockUnderText);
		}

		// On onyx_mono and onyx_old these three colours are never read and keep whatever value
		// they already had.
		if (!dv.isDevice(TCustomDevice.IS_DEVICE.onyx_mono) && !dv.isDevice(TCustomDevice.IS_DEVICE.onyx_old)) {
			profile.colors[0].colors.colorFlet = ini.ReadInteger("DAY", "colorfletter", profile.colors[0].colors.colorFlet);
			profile.colors[0].colors.colorTitle = ini.ReadInteger("DAY", "colortitle", profile.colors[0].colors.colorTitle);

			profile.colors[0].colors.colorLink = ini.ReadInteger("DAY", "colorlink", profile.colors[0].colors.colorLink);

			profile.colors[1].colors.colorFlet = ini.ReadInteger("NIGHT", "colorfletter", profile.colors[1].colors.colorFlet);
			profile.colors[1].colors.colorTitle = ini.ReadInteger("NIGHT", "colortitle", profile.colors[1].colors.colorTitle);

			profile.colors[1].colors.colorLink = ini.ReadInteger("NIGHT", "colorlink", profile.colors[1].colors.colorLink);
		}

		// The resource default is set before reading, so a stored value outside 3000..120000 falls
		// back to that default rather than to the earlier value. For example, 2500 or 200000 both
		// yield the resource value.
		profile.colors[0].autoscrollTime1 = mainApp.resources.getInteger(R.integer.default_autoscrolltime);
		int x = ini.ReadInteger("DAY", "autoscrolltime", profile.colors[0].autoscrollTime1);
		if (x >= 3000 && x <= 120000)
			profile.colors[0].autoscrollTime1 = x;

		profile.colors[1].autoscrollTime1 = mainApp.resources.getInteger(R.integer.default_autoscrolltime);
		x = ini.ReadInteger("NIGHT", "autoscrolltime", profile.colors[1].autoscrollTime1);
		if (x >= 3000 && x <= 120000)
			profile.colors[1].autoscrollTime1 = x;

		// profile
		profile.prf.emptyLineHeight1 = ini.ReadInteger("PROFILE", "heightemptyline", profile.prf.emptyLineHeight1);
		int j = 0;
		String sdop = null;

		// Pro mode reads eight font slots and otherwise only slot 0, so slots 1..7 keep their
		// current values. The same count j drives the night loop below.
		if (mainApp.proMode)
			j = 8;
		else
			j = 1;

		for (int i = 0; i < j; i++) {
			// Key suffix per slot: none for 0, "mono" for 1, "title" for 2, "fletter" for 3, and
			// the digit from 4 up. For example, slot 5 reads "fontbold5".
			if (i == 0)
				sdop = "";
			else if (i == 1)
				sdop = "mono";
			else if (i == 2)
				sdop = "title";
			else if (i == 3)
				sdop = "fletter";
			else if (i > 3)
				sdop = Integer.toString(i);

			profile.fonts1[0].font_bolds[i] = ini.ReadBool("PROFILE", "fontbold" + sdop, profile.fonts1[0].font_bolds[i]);
			profile.fonts1[0].font_italics[i] = ini.ReadBool("PROFILE", "fontitalic" + sdop, profile.fonts1[0].font_italics[i]);
			profile.fonts1[0].font_widths[i] = ini.ReadInteger("PROFILE", "fontwidth" + sdop, profile.fonts1[0].font_widths[i]);
			// Slot 3 has no interline key and keeps its current interline.
			if (i != 3)
				profile.fonts1[0].font_interlines[i] = ini.ReadInteger("PROFILE", "interline" + sdop,
						profile.fonts1[0].font_interlines[i]);

			String s = ini.ReadString("PROFILE", "fontname" + sdop, profile.fonts1[0].font_names[i]);

			// The name is cleared first so a blank or whitespace-only value ends up as null rather
			// than as an empty string.
			profile.fonts1[0].font_names[i] = null;

			if (s.trim().length() > 0)
				profile.fonts1[0].font_names[i] = s;

			// Only slot 0 stores its size as text parsed to float, which allows fractional sizes
			// such as "12.5". Other slots read an integer, and their default is cast, so 12.7 is
			// offered as 12.
			if (i == 0) {
				s = ini.ReadString("PROFILE", "fontsize", Float.toString(profile.fonts1[0].font_sizes[i]));
				profile.fonts1[0].font_sizes[i] = finit.customStringToFloat(s, profile.fonts1[0].font_sizes[i]);
			} else {
				profile.fonts1[0].font_sizes[i] = ini.ReadInteger("PROFILE", "fontsize" + sdop,
						(int) profile.fonts1[0].font_sizes[i]);
			}
			profile.fonts1[0].font_weight[i] = ini.ReadInteger("PROFILE", "fontweight" + sdop, profile.fonts1[0].font_weight[i]);

			profile.fonts1[0].font_letterspacing[i] = ini.ReadInteger("PROFILE", "fontletspace" + sdop,
					profile.fonts1[0].font_letterspacing[i]);

		}

		// Day status margins come from PROFILE, not DAY.
		profile.colors[0].colors.statusTopMargin = ini.ReadInteger("PROFILE", "statustop", profile.colors[0].colors.statusTopMargin);
		profile.colors[0].colors.statusBottomMargin = ini.ReadInteger("PROFILE", "statusbottom",
				profile.colors[0].colors.statusBottomMargin);

		profile.fonts1[0].font_space_width = ini.ReadInteger("PROFILE", "fontspacewidth", profile.fonts1[0].font_space_width);
		// Outside 5..12 the width resets to 10, not to the previous value. For example, 14 becomes
		// 10.
		if ((profile.fonts1[0].font_space_width < 5) || (profile.fonts1[0].font_space_width > 12)) {
			profile.fonts1[0].font_space_width = 10;
		}

		profile.fonts1[0].first_letter_shift = ini.ReadInteger("PROFILE", "fontshiftfleta",
				profile.fonts1[0].first_letter_shift);
		profile.fonts1[0].notes_size = ini.ReadInteger("PROFILE", "fontsizenotes", profile.fonts1[0].notes_size);
		profile.fonts1[0].cleartype = ini.ReadBool("PROFILE", "fontcleartype", profile.fonts1[0].cleartype);

		// Same slot layout and keys as the day loop, but read from NIGHT into fonts1[1].
		for (int i = 0; i < j; i++) {
			if (i == 0)
				sdop = "";
			else if (i == 1)
				sdop = "mono";
			else if (i == 2)
				sdop = "title";
			else if (i == 3)
				sdop = "fletter";
			else if (i > 3)
				sdop = Integer.toString(i);

			profile.fonts1[1].font_bolds[i] = ini.ReadBool("NIGHT", "fontbold" + sdop, profile.fonts1[1].font_bolds[i]);
			profile.fonts1[1].font_italics[i] = ini.ReadBool("NIGHT", "fontitalic" + sdop, profile.fonts1[1].font_italics[i]);
			profile.fonts1[1].font_widths[i] = ini.ReadInteger("NIGHT", "fontwidth" + sdop, profile.fonts1[1].font_widths[i]);
			if (i != 3)
				profile.fonts1[1].font_interlines[i] = ini.ReadInteger("NIGHT", "interline" + sdop,
						profile.fonts1[1].font_interlines[i]);

			String s = ini.ReadString("NIGHT", "fontname" + sdop, profile.fonts1[1].font_names[i]);

			profile.fonts1[1].font_names[i] = null;

			if (s.trim().length() > 0)
				profile.fonts1[1].font_names[i] = s;

			if (i == 0) {
				s = ini.ReadString("NIGHT", "fontsize", Float.toString(profile.fonts1[1].font_sizes[i]));
				profile.fonts1[1].font_sizes[i] = finit.customStringToFloat(s, profile.fonts1[1].font_sizes[i]);
			} else {
				profile.fonts1[1].font_sizes[i] = ini.ReadInteger("NIGHT", "fontsize" + sdop,
						(int) profile.fonts1[1].font_sizes[i]);
			}

			profile.fonts1[1].font_weight[i] = ini.ReadInteger("NIGHT", "fontweight" + sdop, profile.fonts1[1].font_weight[i]);

			profile.fonts1[1].font_letterspacing[i] = ini.ReadInteger("NIGHT", "fontletspace" + sdop,
					profile.fonts1[1].font_letterspacing[i]);
		}

		// Night status margins come from NIGHT, unlike the day ones.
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

		profile.fontUnion = ini.ReadBool("PROFILE", "fontunion", profile.fontUnion);
		profile.marginUnion = ini.ReadBool("PROFILE", "marginunion", profile.marginUnion);

		options.autoTwoColumns = ini.ReadInteger("PROFILE", "twocolumn", options.autoTwoColumns);
		// A count outside 25..80 is ignored and the previous scale stays.
		int ff = ini.ReadInteger("PROFILE", "twocolumncount", options.autoTwoColumnsScale);
		if (ff >= 25 && ff <= 80) {
			options.autoTwoColumnsScale = ff;
		}

		// Negative margins are raised to 0.
		profile.margins[0].marginTop = ini.ReadInteger("PROFILE", "mtop", profile.margins[0].marginTop);
		if (profile.margins[0].marginTop < 0)
			profile.margins[0].marginTop = 0;
		profile.margins[0].marginLeft = ini.ReadInteger("PROFILE", "mleft", profile.margins[0].marginLeft);
		if (profile.margins[0].marginLeft < 0)
			profile.margins[0].marginLeft = 0;
		profile.margins[0].marginRight = ini.ReadInteger("PROFILE", "mright", profile.margins[0].marginRight);
		// The right margin has a floor of 2 rather than 0, so a stored 0 or 1 becomes 2.
		if (profile.margins[0].marginRight < 2)
			profile.margins[0].marginRight = 2;
		profile.margins[0].marginBottom = ini.ReadInteger("PROFILE", "mbottom", profile.margins[0].marginBottom);
		if (profile.margins[0].marginBottom < 0)
			profile.margins[0].marginBottom = 0;

		profile.margins[0].marginInPercent1 = ini.ReadBool("PROFILE", "percentmargin",
				profile.margins[0].marginInPercent1);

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

		profile.prf.justify = ini.ReadBool("PROFILE", "justify", profile.prf.justify);
		profile.prf.first_letter_mode = ini.ReadInteger("PROFILE", "firstletter", profile.prf.first_letter_mode);
		profile.prf.first_letter_extened = ini.ReadInteger("PROFILE", "firstletternum", profile.prf.first_letter_extened);
		// The key is matched exactly as written, so changing its spelling would stop existing
		// files from being read.
		profile.prf.handingPunctuation = ini.ReadBool("PROFILE", "handgingpunctuation", profile.prf.handingPunctuation);

		profile.prf.paragraphSpacing = ini.ReadInteger("PROFILE", "paragraphspacing", profile.prf.paragraphSpacing);
		profile.prf.verticalAlign = ini.ReadBool("PROFILE", "verticalalign", profile.prf.verticalAlign);

		profile.prf.sectionNewScreen = ini.ReadBool("PROFILE", "sectiononnewpage", profile.prf.sectionNewScreen);

		profile.prf.keepOneItem = ini.ReadBool("PROFILE", "keeponeitem", profile.prf.keepOneItem);

		// Runs only after every field above has been loaded.
		initializeProfile();
	}

}
