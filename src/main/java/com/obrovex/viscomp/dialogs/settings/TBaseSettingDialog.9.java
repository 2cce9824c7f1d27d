package com.obrovex.viscomp.dialogs.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.obrovex.mainApp;
import com.obrovex.prefs.TInternalOptions;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

import java.util.List;

public class TBaseSettingDialog extends TBaseDialog {

    /**
     * Recolours one view for the settings palette. With def set, text is made transparent instead.
     * Otherwise enabled views get the menu text or accent colour and disabled ones get the disable
     * colour.
     */
    public void setSettingsColorForView(View v, final boolean def) {
        if (v != null) {
            if (v instanceof ScrollView) {
                setSettingsColorForViewGroup((ViewGroup) v, def);
            } else  if (v instanceof ViewGroup) {
                setSettingsColorForViewGroup((ViewGroup) v, def);
            } else if (v instanceof Switch) {
                if (def)
                    ((Switch) v).setTextColor(Color.TRANSPARENT);
                else
                    ((Switch) v).setTextColor(v.isEnabled() ? menuTextColor : menuDisableColor);

                setTextFieldProperty((Switch) v, TextViewType.medium);
            } else if (v instanceof Button) {
                // A button counts as active only if it is both visible and enabled, so the colour
                // button that loadColor makes INVISIBLE is painted with the disable colour.
                if (def)
                    ((Button) v).setTextColor(Color.TRANSPARENT);
                else
                    ((Button) v).setTextColor((v.getVisibility() == View.VISIBLE && v.isEnabled()) ? menuAccentColor : menuDisableColor);
            } else  if (v instanceof TextView) {
                if (def) {
                    ((TextView) v).setTextColor(Color.TRANSPARENT);
                    ((TextView) v).setLinkTextColor(Color.TRANSPARENT);
                } else{
                    if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0)
                        ((TextView) v).setLinkTextColor(menuTextColor);
                    ((TextView) v).setTextColor(v.isEnabled() ? menuTextColor : menuDisableColor);
                }
                setTextFieldProperty((TextView) v, TextViewType.medium);
                ((TextView) v).setHighlightColor(menuDisableColor);
            } else  if (v instanceof EditText) {
                if (def)
                    ((EditText) v).setTextColor(Color.TRANSPARENT);
                else
                    ((EditText) v).setTextColor(menuTextColor);
                ((EditText) v).setHighlightColor(menuEditHighlightColor);
                ((EditText) v).setHintTextColor(menuDisableColor);
            }
        }
    }

    /**
     * Walks the whole subtree. Nested groups recurse, and every other child is recoloured by
     * setSettingsColorForView.
     */
    public void setSettingsColorForViewGroup(ViewGroup g, final boolean def) {
        for (int i = 0; i < g.getChildCount(); i++) {

            if (g.getChildAt(i) instanceof ViewGroup)
                setSettingsColorForViewGroup((ViewGroup) g.getChildAt(i), def);
            else
                setSettingsColorForView(g.getChildAt(i), def);
        }
    }

    /**
     * Opens the colour picker for option tp and writes each selected or changed colour as hex text
     * into e.
     */
    protected void showColorDialog(final Button b, final EditText e, final OPTIONS_TYPE tp) {
        final int init_color = realReadColor(tp);

        secondaryDialog = ColorPickerDialogBuilder
            .with(getContext())
            .r(null)
            .h(0xFF000000 | init_color)
            .t(false)
            .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .d(6)
            .i()
            .setOnColorSelectedListener(new OnColorSelectedListener() {
                @Override
                public void onColorSelected(int selectedColor) {
                    updateEdit(e, selectedColor);
                }
            })
            .setOnColorChangedListener(new OnColorChangedListener() {
                @Override
                public void onColorChanged(int newColor) {
                    updateEdit(e, newColor);
                }
            })
            .setPositiveButton(R.string.button_ok, new ColorPickerClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i, Integer[] integers) {
                    dialogInterface.dismiss();
                }
            })
            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    // The field is updated while the picker is in use, so cancelling has to put
                    // back the colour read on entry. OK only dismisses, since the field already
                    // holds the picked value.
                    updateEdit(e, init_color);
                    dialogInterface.dismiss();
                }
            })
            .c();

        // Must come before show(), because a window feature can no longer be requested once the
        // dialog content is installed.
        secondaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        secondaryDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        secondaryDialog.getWindow().setBackgroundDrawable(mainApp.prefs.getRadiusDrawable(false));
        // Changes to this attributes object take effect only when passed back through
        // setAttributes below.
        WindowManager.LayoutParams layoutParams = secondaryDialog.getWindow().getAttributes();
        layoutParams.verticalMargin = 0;
        layoutParams.horizontalMargin = 0;
        secondaryDialog.getWindow().setAttributes(layoutParams);
        secondaryDialog.show();
    }

    /**
     * Click-counter state for the password labels in loadString. clickCounterTime 0 means no click
     * has been seen yet.
     */
    private long clickCounterTime = 0;
    private int clickCounterCount = 0;

    protected void updateEdit(EditText e, int color) {
        String e_str = colorToHex(color);
        // Skips setText when the field already shows this colour. The picker reports changes while
        // the wheel is dragged, and each setText would notify the field's text watchers again.
        if (e_str.contentEquals(e.getText())) return;
        e.setText(e_str);
    }

    /**
     * When init is true the row is bound for the first time, so the label and listeners are set
     * up. When it is false, only the shown value is refreshed from the option. A null "is" leaves
     * the control enabled.
     */
    public Switch loadBoolean(final boolean init, final ViewGroup vv, final int has_name, final OPTIONS_TYPE tp,
                              final ListSettingsBaseType.isOptionsEnabled is, final BaseAdapter bAdapter) {
        Switch s = vv.findViewById(R.id.switch1);
        if (init) {
            s.setText(has_name);
            initSwitch(s, tp, bAdapter);
        } else
            setInitSwitchValue(s, tp);
        s.setEnabled(is == null || is.isEnabled());
        return s;
    }

    public ViewGroup loadColor(final boolean init, final ViewGroup vv, final int has_name, final OPTIONS_TYPE tp,
            final ListSettingsBaseType.isOptionsEnabled is, BaseAdapter bAdapter) {
        EditText e = vv.findViewById(R.id.edit1);
        TextView l = vv.findViewById(R.id.label1);
        Button b = vv.findViewById(R.id.button1);

        if (init) {
            l.setText(has_name);
            initColorButton(b, e, tp);
        } else {
            setInitColorValue(e, tp);
        }

        boolean set_enable = true;
        if (is != null && !is.isEnabled()) {
            set_enable = false;
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift when the option's enabled state changes.
            b.setVisibility(View.INVISIBLE);
        } else {
            b.setVisibility(View.VISIBLE);
        }

        e.setEnabled(set_enable);
        l.setEnabled(set_enable);
        b.setEnabled(set_enable);
        vv.setEnabled(set_enable);

        return vv;
    }

    public ViewGroup loadFloat(final boolean init, final ViewGroup vv, final int has_name, final OPTIONS_TYPE tp,
                               final float min_value, final float max_value, final int length) {
        EditText e = vv.findViewById(R.id.edit1);

        if (init) {
            // The length filter caps how many characters can be typed. It is set only on the first
            // bind and stays on the field for later refreshes.
            e.setFilters(new InputFilter [] { new InputFilter.LengthFilter(length)  });
            TextView l = vv.findViewById(R.id.label1);
            l.setText(has_name);
            Button b1 = vv.findViewById(R.id.buttonDec);
            Button b2 = vv.findViewById(R.id.buttonInc);
            initFloatValue(e, b1, b2, tp, min_value, max_value);
        } else {
            setInitFloatValue(e, tp);
        }

        return vv;
    }

    public ViewGroup loadInteger(final boolean init, final ViewGroup vv, final int has_name, final OPTIONS_TYPE tp,
                               final int min_value, final int max_value, final int length) {
        EditText e = vv.findViewById(R.id.edit1);

        if (init) {
            e.setFilters(new InputFilter [] { new InputFilter.LengthFilter(length)  });
            TextView l = vv.findViewById(R.id.label1);
            l.setText(has_name);
            Button b1 = vv.findViewById(R.id.buttonDec);
            Button b2 = vv.findViewById(R.id.buttonInc);
            initIntegerValue(e, b1, b2, tp, min_value, max_value);
        } else {
            setInitIntegerValue(e, tp);
        }

        return vv;
    }

    public ViewGroup loadSpinnerForFont(final boolean init, final ViewGroup vv, final int has_name, final OPTIONS_TYPE tp) {
        Spinner s = vv.findViewById(R.id.spinner1);

        // The touch listener is attached on every call, refresh included, and only when both the
        // spinner and spinnerTouch1 are present.
        if (s != null && spinnerTouch1 != null)
            s.setOnTouchListener(spinnerTouch1);

        if (init) {
            TextView l = vv.findViewById(R.id.label1);
            l.setText(has_name);
            initSpinnerForFontAdapter(s, tp);
        } else {
            setInitFontSpinnerValue(s);
        }
        return vv;
    }

    public ViewGroup loadSpinnerForList(final boolean init, final ViewGroup vv, final int has_name, final OPTIONS_TYPE tp,
                                        final ListSettingsBaseType.isOptionsEnabled is, final BaseAdapter bAdapter) {
        Spinner s = vv.findViewById(R.id.spinner1);

        if (s != null && spinnerTouch1 != null)
            s.setOnTouchListener(spinnerTouch1);

        boolean set_enable = true;

        TextView l = vv.findViewById(R.id.label1);
        if (init) {
            l.setText(has_name);
            initSpinnerForListAdapter(s, tp, bAdapter);
        } else
            setInitListSpinnerValue(s);

        if (is != null && !is.isEnabled())
            set_enable = false;

        l.setEnabled(set_enable);
        s.setEnabled(set_enable);
        vv.setEnabled(set_enable);
        return vv;
    }


    public ViewGroup loadSpinnerForSkin(final boolean init, final ViewGroup vv, final int has_name, final OPTIONS_TYPE tp,
                                        final BaseAdapter bAdapter) {
        Spinner s = vv.findViewById(R.id.spinner1);

        if (s != null && spinnerTouch1 != null)
            s.setOnTouchListener(spinnerTouch1);

        if (init) {
            TextView l = vv.findViewById(R.id.label1);
            l.setText(has_name);
            initSpinnerForSkinAdapter(s, tp, bAdapter);
        } else {
            setInitSkinSpinnerValue(s);
        }
        return vv;
    }

    public ViewGroup loadString(final boolean init, final ViewGroup vv, final int has_name, final OPTIONS_TYPE tp) {
        final EditText e = vv.findViewById(R.id.value1);

        if (init) {
            e.setPaintFlags(e.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            TextView l = vv.findViewById(R.id.label1);
            switch (tp) {
                case string_sync_ftppass:
                case string_sync_sftppass:
                case string_sync_webdavpass:
                    // five quick clicks on the label switch the field to a visible password input
                    l.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long ct = System.currentTimeMillis();
                            // The very first click (clickCounterTime still 0) always counts. A gap
                            // of a second or more resets the count to 0 rather than 1, so after a
                            // pause six clicks are needed: one that resets and five quick ones.
                            // The counter fields belong to the dialog, so clicks on different
                            // password labels share one count.
                            if (ct - clickCounterTime < 1000L || clickCounterTime == 0) {
                                clickCounterCount++;
                            } else
                                clickCounterCount = 0;
                            clickCounterTime = ct;
                            // The check is ">=", so every quick click after the fifth applies
                            // these input settings again. Nothing here ever switches the field
                            // back.
                            if (clickCounterCount >= 5) {
                                e.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            l.setText(has_name);
            initStringValue(e, tp);
        } else {
            setInitStringValue(e, tp);
        }

        return vv;
    }

    public ViewGroup loadSpinnerForPath(final boolean init, final ViewGroup vv, final int has_name, final OPTIONS_TYPE tp) {
        Spinner s = vv.findViewById(R.id.spinner1);

        if (s != null && spinnerTouch1 != null)
            s.setOnTouchListener(spinnerTouch1);

        if (init) {
            TextView l = vv.findViewById(R.id.label1);
            l.setText(has_name);
            initSpinnerForPathAdapter(s, tp);
        } else {
            setInitPathSpinnerValue(s);
        }
        return vv;
    }

    /**
     * Drop-down rows show profile numbers with an active or empty marker instead of the supplied
     * item text.
     */
    public class ListArrayActionProfileAdapter extends ListArrayAdapter {
        public ListArrayActionProfileAdapter(@NonNull Context context, int resource, @NonNull String[] objects, @NonNull int[] value) {
            super(context, resource, objects, value);
        }

        @Override
        public View getDropDownView(int p, View c, ViewGroup g) {
            TextView v = (TextView) super.getDropDownView(p, c, g);
            if (v == null) {
                return null;
            }

            // Positions are 0-based while profile numbers start at 1. Position 2 is shown as "3",
            // and it gets the active label when lastLoadedProfile is 3.
            String n = Integer.toString(p + 1);

            // Any exception while checking the profile leaves the row with just its number.
            try {
                if (p + 1 == mainApp.prefs.intopt.lastLoadedProfile.getValue())
                    n += " " + mainApp.appContext.getString(R.string.profiles_active);
                else
                if (mainApp.prefs.profileExists1(TInternalOptions.PROFILE_NUMS.fromInt(p + 1)) == null)
                    n += " " + mainApp.appContext.getString(R.string.profiles_empty);
            } catch (Exception e) {
            }

            v.setText(n);

            setTextFieldProperty(v, TextViewType.medium);
            return v;
        }
    }

    /**
     * Spinner adapter that pairs each displayed string with the int value at the same index in
     * intValue.
     */
    public class ListArrayAdapter extends ArrayAdapter<String> {
        public OPTIONS_TYPE typeList = null;
        public int intValue [] = null;
        public int selNum = -1;

        public ListArrayAdapter(@NonNull Context context, int resource, @NonNull String[] objects, @NonNull int [] value) {
            super(context, resource, objects);
            intValue = value;
        }

        /**
         * Returns the first position holding the value. A value not in intValue selects position 0
         * rather than failing.
         */
        public int getPositionByInt(int i) {
            for (int j = 0; j < intValue.length; j++)
                if (intValue[j] == i)
                    return j;
            return 0;
        }

        /**
         * p must be within intValue, otherwise an ArrayIndexOutOfBoundsException is thrown.
         */
        public int getValueByPosition(int p) {
            return intValue[p];
        }

        @Override
        public View getDropDownView(int p, View c, ViewGroup g) {
            TextView v = (TextView) super.getDropDownView(p, c, g);
            if (v == null) {
                return null;
            }
            // Row views are reused, so the underline is cleared first and then set only on the
            // selNum row. A selNum of -1 underlines nothing.
            int pp = v.getPaintFlags();
            pp &= ~Paint.UNDERLINE_TEXT_FLAG;
            if (selNum == p)
                pp |= Paint.UNDERLINE_TEXT_FLAG;;
            v.setPaintFlags(pp);

            setTextFieldProperty(v, TextViewType.medium);
            v.setTextColor(menuTextColor);

            return v;
        }

        @NonNull
        @Override
        public View getView(int i, @Nullable View v, @NonNull ViewGroup g) {
            TextView view = (TextView) super.getView(i, v, g);

            if (view == null) {
                return null;
            }

            setTextFieldProperty(view, TextViewType.medium);
            view.setTextColor(menuTextColor);

            // the enabled state comes from the nearest enclosing spinner
            ViewGroup pp = g;
            // The walk stops at the first BaseSpinner up the parent chain. If none is found, the
            // view keeps its previous enabled state and the normal text colour.
            while (pp != null) {
                if (pp instanceof BaseSpinner) {
                    if (!pp.isEnabled()) {
                        view.setTextColor(menuDisableColor);
                        view.setEnabled(false);
                    } else
                        view.setEnabled(true);
                    break;
                }
                pp = (ViewGroup) pp.getParent();
            }

            view.invalidate();
            return view;
        }
    }

    class FontArrayAdapter extends ArrayAdapter<String> {
        public OPTIONS_TYPE typeFont = OPTIONS_TYPE.fonts_text;
        public int selNum = -1;

        public FontArrayAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int p, View c, ViewGroup g) {
            TextView v = (TextView) super.getDropDownView(p, c, g);
            if (v == null)
                return null;

            v.setTextColor(menuTextColor);
            int pp = v.getPaintFlags();
            pp &= ~Paint.UNDERLINE_TEXT_FLAG;
            if (selNum == p)
                pp |= Paint.UNDERLINE_TEXT_FLAG;
            v.setPaintFlags(pp);
            // Font previews are applied only from API 19 on. When getFontExample returns null, the
            // row keeps the typeface it already had.
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                Typeface tt = mainApp.book.getFontExample((String) getItem(p), 0, false);
                if (tt != null)
                    v.setTypeface(tt);
            }
            setTextFieldProperty(v, TextViewType.medium);
            return v;
        }

        @Override
        public View getView(int p, View c, ViewGroup g) {
            // Built from super.getDropDownView, so the collapsed spinner uses the same row layout
            // as the list.
            TextView v = (TextView) super.getDropDownView(p, c, g);
            if (v == null) {
                Log.e("textView", "getView: ");
                return null;
            }

            setTextFieldProperty(v, TextViewType.medium);
            v.setTextColor(menuTextColor);
            return v;
        }
    }

    protected class PathArrayAdapter extends ArrayAdapter<String> {
        public OPTIONS_TYPE typePath = null;
        public int selNum = -1;

        public PathArrayAdapter(@NonNull Context context, int resource, @NonNull List<String> objects, OPTIONS_TYPE tp) {
            super(context, resource, objects);
            typePath = tp;
        }

        @Override
        public View getDropDownView(int p, View c, ViewGroup g) {
            TextView v = (TextView) super.getDropDownView(p, c, g);
            if (v == null) {
                return null;
            }
            v.setTextColor(menuTextColor);
            int pp = v.getPaintFlags();
            pp &= ~Paint.UNDERLINE_TEXT_FLAG;
            if (selNum == p)
                pp |= Paint.UNDERLINE_TEXT_FLAG;;
            v.setPaintFlags(pp);
            setTextFieldProperty(v, TextViewType.medium);
            return v;
        }

        @Override
        public int getPosition(@Nullable String p) {
            // Null maps to the first entry, while a non-null string not in the list still yields
            // -1 from ArrayAdapter.
            if (p == null)
                return 0;
            return super.getPosition(p);
        }

        @NonNull
        @Override
        public View getView(int i, @Nullable View v, @NonNull ViewGroup g) {
            TextView view = (TextView) super.getDropDownView(i, v, g);

            if (view == null) {
                return null;
            }

            setTextFieldProperty(view, TextViewType.medium);
            view.setTextColor(menuTextColor);

            return view;
        }
    }

    protected class SkinArrayAdapter extends ArrayAdapter<String> {
        public OPTIONS_TYPE typeSkin = OPTIONS_TYPE.skin_one;
        public int selNum = -1;

        public SkinArrayAdapter(@NonNull Context context, int resource,  @NonNull List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int p, View c, ViewGroup g) {
            TextView v = (TextView) super.getDropDownView(p, c, g);
            if (v == null) {
                return null;
            }
            v.setTextColor(menuTextColor);
            int pp = v.getPaintFlags();
            pp &= ~Paint.UNDERLINE_TEXT_FLAG;
            if (selNum == p)
                pp |= Paint.UNDERLINE_TEXT_FLAG;;
            v.setPaintFlags(pp);
            setTextFieldProperty(v, TextViewType.medium);
            return v;
        }

        @Override
        public int getPosition(@Nullable String p) {
            if (p == null)
                return 0;
            return super.getPosition(p);
        }

        @NonNull
        @Override
        public View getView(int i, @Nullable View v, @NonNull ViewGroup g) {
            TextView view = (TextView) super.getDropDownView(i, v, g);

            if (view == null) {
                return null;
            }

            setTextFieldProperty(view, TextViewType.medium);
            view.setTextColor(menuTextColor);

            return view;
        }
    }

    @Override
    public String getTagDialog() {
        return "settings";
    }
}
