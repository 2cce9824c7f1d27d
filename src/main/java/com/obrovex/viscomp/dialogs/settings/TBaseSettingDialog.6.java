package com.obrovex.viscomp.dialogs.settings;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import com.obrovex.mainApp;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

@SuppressWarnings("ALL") 
public class TBaseSettingDialog extends TBaseDialog {

	/**
	 * The label and action button are set up only when button is true; otherwise v is returned
	 * unchanged.
	 */
	public ViewGroup loadAction(boolean button, ViewGroup v, int res, OPTIONS_TYPE kt, BaseAdapter adapter) {
		if (button) {
			((TextView)v.findViewById(R.id.label1)).setText(res);
			Button bn = v.findViewById(R.id.buttonAction);

			initAction(bn, kt, adapter);
		}

		return v;
	}

	public ViewGroup loadActionList(boolean button, ViewGroup v, int res, OPTIONS_TYPE kt, BaseAdapter adapter) {
		Button bn = v.findViewById(R.id.buttonAction);
		Spinner spinner = v.findViewById(R.id.spinner1);
		
		if (button) {
			((TextView)v.findViewById(R.id.label1)).setText(res);
			initActionList(spinner, bn, kt, adapter);
		}
		
		// The button's enabled state is set for these kinds even when button is false; only the
		// label and listeners depend on that flag.
		switch (kt) {
			case profiles_clear:
				// the currently loaded profile and a missing profile cannot be cleared
				bn.setEnabled(
						mainApp.prefs.intopt.lastLoadedProfile.getValue() == mainApp.prefs.tempProfile.profile_clear1 ||
						!mainApp.prefs.tempProfile.existProfile[mainApp.prefs.tempProfile.profile_clear1 - 1] ? false : true);
				setSettingsColorForView(bn, false);
				break;
			case profiles_load:
				// Only a profile that exists can be loaded. The index uses the same 1-based to
				// 0-based shift as for clearing.
				bn.setEnabled(mainApp.prefs.tempProfile.existProfile[mainApp.prefs.tempProfile.profile_load1 - 1]);
				setSettingsColorForView(bn, false);
				break;
			case profiles_save:
				bn.setEnabled(true);
				setSettingsColorForView(bn, false);
				break;
		}
		
		return v;
	}

    public Switch loadBoolean(boolean direct, int id, int res, OPTIONS_TYPE kt, ListSettingsBaseType.isOptionsEnabled isEnabled, BaseAdapter adapter) {
        ViewGroup v = customView.findViewById(id);

        return loadBoolean(direct, v, res, kt, isEnabled, adapter);
    }

	public ViewGroup loadColor(boolean button, int id, int res, OPTIONS_TYPE kt, ListSettingsBaseType.isOptionsEnabled isEnabled, BaseAdapter adapter) {
		ViewGroup v = customView.findViewById(id);
		
		return loadColor(button, v, res, kt, isEnabled, adapter);
	}

	public ViewGroup loadFloat(boolean button, int id, int res, OPTIONS_TYPE kt, float minVal, float maxVal, int round) {
		ViewGroup v = customView.findViewById(id);
		
		return loadFloat(button, v, res, kt, minVal, maxVal, round);
	}
	
	public ViewGroup loadInteger(boolean button, int id, int res, OPTIONS_TYPE kt, int minVal, int maxVal, int round) {
		ViewGroup v = customView.findViewById(id);
		
		return loadInteger(button, v, res, kt, minVal, maxVal, round);
	}

	public ViewGroup loadSearchResult(boolean direct, ViewGroup v, ListSettingsBaseType res) {
		TextView text1 = v.findViewById(R.id.label1);
		TextView text2 = v.findViewById(R.id.label2);
		MenuButton icon = v.findViewById(R.id.expandable_icon);

		// The path starts and ends with "/" and covers only the parents, not the item itself. With
		// parents "A" (top) and "B", it reads "/A/B/". An item with no parent shows just "/".
		String val = "/";
		if (res != null) {
			text1.setText(res.title);
			if (res.kind == ListSettingsBaseType.OPTIONS_SHORT.tDir) icon.setText(R.string.font_icon_folder);
			else icon.setText(R.string.font_icon_settings1);

			// build the path from the titles of all parents
			res = res.parent;
			while (res != null) {
				// Each parent title is prepended, so the walk from the item upward still yields a
				// top-down path.
				val = "/" + getString(res.title) + val;
				res = res.parent;
			}
			text2.setText(val);
		} else {
			// With no result, all three views are cleared so no text or icon from an earlier
			// binding stays visible.
			text1.setText(null);
			text2.setText(null);
			icon.setText(null);
		}

		return v;
	}

	public ViewGroup loadSpinnerForFont(boolean type, int id, int res, OPTIONS_TYPE kt) {
		ViewGroup v = customView.findViewById(id);
		
		return loadSpinnerForFont(type, v, res, kt);		
	}

	public ViewGroup loadSpinnerForList(boolean type, int id, int res, OPTIONS_TYPE kt, ListSettingsBaseType.isOptionsEnabled isEnabled, BaseAdapter adapter) {
		ViewGroup v = customView.findViewById(id);

		return loadSpinnerForList(type, v, res, kt, isEnabled, adapter);
	}

	public ViewGroup loadSpinnerForPath(boolean button, ViewGroup v, int res, OPTIONS_TYPE kt, ListSettingsBaseType.isOptionsEnabled isOptionsEnabled) {
		Spinner spi = v.findViewById(R.id.spinner1);
		if (spi != null) {
			if (spinnerTouch1 != null) {
                spi.setOnTouchListener(spinnerTouch1);
            }
		}

		// A null isOptionsEnabled means the option is always enabled.
		v.findViewById(R.id.label1).setEnabled(isOptionsEnabled == null || isOptionsEnabled.isEnabled());
		spi.setEnabled(isOptionsEnabled == null || isOptionsEnabled.isEnabled());
		v.findViewById(R.id.label1).setEnabled(isOptionsEnabled == null || isOptionsEnabled.isEnabled());

		return loadSpinnerForPath(button, v, res, kt);
	}

	public ViewGroup loadSpinnerForSkin(boolean type, int id, int res, OPTIONS_TYPE kt, BaseAdapter adapter) {
		ViewGroup v = customView.findViewById(id);
		
		return loadSpinnerForSkin(type, v, res, kt, adapter);		
	}

	public ViewGroup loadString(boolean direct, int id, int res, OPTIONS_TYPE kt) {
		ViewGroup v = customView.findViewById(id);
		
		return loadString(direct, v, res, kt);
	}

    public ViewGroup loadText(boolean b, ViewGroup dv, OPTIONS_TYPE kt) {

        TextView text = dv.findViewById(R.id.label1);
        String fp;

        switch (kt) {
            case text_about:
                if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
                    fp = 'v' + getApplicationFingerprint(getContext()) + "<br>"+ getString(R.string.aboutAppOnyx);
                } else {
                    fp = 'v' + getApplicationFingerprint(getContext()) + "<br>"+ getString(R.string.aboutApp);
                }

                // If anything here throws, the rest of the memory and device lines are skipped but
                // the about text is still shown.
                try {
                    // Shifting right by 10 turns bytes into KiB, for example 268435456 bytes into
                    // 262144. The values are shown in max/free/total order.
                    long maxMemory = (Runtime.getRuntime().maxMemory() >> 10);
                    long freeMemory = (Runtime.getRuntime().freeMemory() >> 10);
                    long totalMemory = (Runtime.getRuntime().totalMemory() >> 10);

                    fp += String.format("<br>Memory: %d/%d/%d", maxMemory, freeMemory, totalMemory);

                    if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
                        fp += "<br>Backlight: " + (mainApp.customDevice.supportBackLight ? "1" : "0");
                        fp += "<br>SnowField: " + (mainApp.customDevice.eink.isDeviceRegalSupport ? "1" : "0");
                    }

                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                if (mainApp.customDevice.supportTTS) fp += "<br>TTS: 1";
                if (mainApp.customDevice.supportAccelerometer) fp += "<br>Accelerometer: 1";
                if (mainApp.customDevice.supportOrientation) fp += "<br>G-Sensor: 1";

                // Touch is reported only when it is missing, while the other features are reported
                // only when present.
                if (!mainApp.customDevice.supportTouch) fp += "<br>Touch: 0";

                fp += "<br>" + mainApp.customDevice.getDeviceInfo();
                fp += "<br>" + mainApp.customDevice.getDeviceBrand();

                // If the screen size cannot be read, only that line is left out.
                try {
                    fp += "<br>" + mainApp.customDevice.getDPScreenSize();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fp += "<br><br>" + getString(R.string.message_reading_time) + ": " + finit.getFormattedInterval(mainApp.prefs.intopt.allReadTime1, false);

                // Reading time is always shown, but TTS time only when it is greater than zero.
                if (mainApp.prefs.intopt.allTTSTime > 0) {
                    fp += "<br><br>" + getString(R.string.message_tts_time) + ": " + finit.getFormattedInterval(mainApp.prefs.intopt.allTTSTime, false);
                }

                // fp is HTML with <br> breaks, so it must go through Html.fromHtml to render as
                // lines.
                text.setText(Html.fromHtml(fp));

                break;
            case text_third:
                text.setText(Html.fromHtml(getString(R.string.aboutCode)));
                break;
        }

        return dv;
    }

	/**
	 * Any kind not listed here yields 0.
	 */
	protected int realReadColor(OPTIONS_TYPE kt) {
		int r = 0;
		
		switch (kt) {
			case color_bold:
				r = mainApp.prefs.getBoldColor();
				break;
			case color_italic:
				r = mainApp.prefs.getItalicColor();
				break;
			case color_bolditalic:
				r = mainApp.prefs.getBoldItalicColor();
				break;
			case color_back:
				r = mainApp.prefs.getBackColor();
				break;
			case color_title:
				r = mainApp.prefs.getTitleColor();
				break;
			case color_flet:
				r = mainApp.prefs.getFLetColor();
				break;
			case color_link:
				r = mainApp.prefs.getLinkColor();
				break;
			case color_text:
				r = mainApp.prefs.getTextColor();
				break;
            case color_code:
                r = mainApp.prefs.getCodeColor();
                break;
			case color_select:
				// selectionColor holds the selection colour at index 0 and the search-hit colour
				// at index 1.
				r = mainApp.prefs.profile.selectionColor[0];
				break;
			case color_find:
				r = mainApp.prefs.profile.selectionColor[1];
				break;
			case color_status:
				r = mainApp.prefs.getStatusColor();
				break;
			case color_statusback:
				r = mainApp.prefs.getStatusBackColor1(true);
				break;
			case color_line:
				r = mainApp.prefs.getLineColor();
				break;
		}
		
		return r;
	}
	
	protected void setInitColorValue(EditText texto, OPTIONS_TYPE kt) {
		
		int  txa = realReadColor(kt);
			
		texto.setText(colorToHex(txa));
		texto.setHintTextColor(menuDisableColor);
		
	}

	void setInitFloatValue(EditText texto, OPTIONS_TYPE kt) {

		// Float.toString gives the plain decimal form, for example 1.5f becomes "1.5".
		texto.setText(Float.toString(getCurrentFloat(kt)));
	}
	
	void setInitFontSpinnerValue(Spinner spiUp) {
		FontArrayAdapter me = (FontArrayAdapter)spiUp.getAdapter();
		int  num = 0;

		// Profile font slots are: 0 text, 1 mono, 2 title, 3 flet, 4 custom1, 5 custom2. The
		// status font comes from the options rather than the profile.
		switch (me.typeFont) {
			case fonts_custom1:
				num = me.getPosition(mainApp.prefs.getActiveProfileFont1().font_names[4]);
				break;
			case fonts_custom2:
				num = me.getPosition(mainApp.prefs.getActiveProfileFont1().font_names[5]);
				break;
			case fonts_flet:
				num = me.getPosition(mainApp.prefs.getActiveProfileFont1().font_names[3]);
				break;
			case fonts_mono:
				num = me.getPosition(mainApp.prefs.getActiveProfileFont1().font_names[1]);
				break;
			case fonts_text:
				num = me.getPosition(mainApp.prefs.getActiveProfileFont1().font_names[0]);
				break;
			case fonts_title:
				num = me.getPosition(mainApp.prefs.getActiveProfileFont1().font_names[2]);
				break;
			case fonts_status:
				num = me.getPosition(mainApp.prefs.options.statusFont1);
				break;
		}

		// font not found in the list: select the first entry
		if (num < 0)
			num = 0;
		
		spiUp.setSelection(num);
	}

	void setInitIntegerValue(EditText texto, OPTIONS_TYPE kt) {
		texto.setText(Integer.toString(getCurrentInteger(kt)));
	}

}
