package com.obrovex.viscomp.dialogs.settings;
import android.content.res.ColorStateList;
import android.graphics.drawable.InsetDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.view.ViewCompat;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.TStatusView;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

/**
 * Base for settings dialogs that bind edit fields, plus/minus buttons and font spinners directly
 * to the live preference objects in mainApp.prefs.
 */
public class TBaseSettingDialog extends TBaseDialog {

    /**
     * Binds a float field to one preference. The buttons never write the preference themselves:
     * they only set the field's text, and the text watcher parses, clamps and stores it. That
     * keeps one write path for typed and stepped input.
     */
    void initFloatValue(final EditText edit, Button btnm, Button btnp, final OPTIONS_TYPE typeOfFloat, final float minValue, final float maxValue) {
        setInitFloatValue(edit, typeOfFloat);

        APIWrap.setEditTextTint(edit);


        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or null text parses as 0, which the clamp below then raises to minValue.
                // The clamped value is stored, but the field keeps the text as typed.
                float bbb = 0;
                if (s != null && s.length() > 0) {
                    bbb = finit.customStringToFloat(s.toString(), 0);
                }

                if (bbb < minValue)
                    bbb = minValue;

                if (bbb > maxValue)
                    bbb = maxValue;

                // Only float_textsize is written here; any other type is parsed and clamped, then
                // dropped.
                switch (typeOfFloat) {
                    case float_textsize:
                        // Stores only on a real change. Button presses that land on the current
                        // value, such as at a bound, then rebuild nothing.
                        if (getCurrentFloat(typeOfFloat) != bbb) {
                            // Slot 0 of font_sizes is the main text size. The integer editor below
                            // fills slots 1 to 5 with whole numbers.
                            mainApp.prefs.getActiveProfileFont1().font_sizes[0] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                }
            }
        });

        btnm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts from the stored preference, not the field text, so a step works from the
                // last accepted value even if the field holds unparsed input.
                float bbb = getCurrentFloat(typeOfFloat);
                bbb -= getCurrentFloatStep(typeOfFloat);

                if (bbb < minValue)
                    bbb = minValue;

                // Setting the text fires onTextChanged, which stores the value; the press has no
                // other effect.
                edit.setText(Float.toString(bbb));
            }
        });

        btnp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                float bbb = getCurrentFloat(typeOfFloat);
                bbb += getCurrentFloatStep(typeOfFloat);

                if (bbb > maxValue)
                    bbb = maxValue;

                edit.setText(Float.toString(bbb));
            }
        });
    }

    /**
     * Binds an integer field to one preference, with the same single write path through the text
     * watcher as initFloatValue.
     */
    void initIntegerValue(final EditText edit, Button btnm, Button btnp, final OPTIONS_TYPE typeOfInt, final int minValue, final int maxValue) {
        setInitIntegerValue(edit, typeOfInt);

        APIWrap.setEditTextTint(edit);


        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same empty-input rule as the float watcher: empty text becomes 0 and is then
                // raised to minValue.
                int bbb = 0;
                if (s != null && s.length() > 0) {
                    bbb = finit.customStringToInt(s.toString(), 0);
                }
                if (bbb < minValue)
                    bbb = minValue;
                if (bbb > maxValue)
                    bbb = maxValue;
                switch (typeOfInt) {
                    // Every case writes only when the clamped value differs from the stored one,
                    // so reapplying the same number triggers no profile rebuild or relayout.
                    case int_page_top:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.profile.prf.margins.marginTop = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_page_left:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.profile.prf.margins.marginLeft = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_page_right:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.profile.prf.margins.marginRight = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_page_bottom:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.profile.prf.margins.marginBottom = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_monosize:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            // The six-slot font arrays share one index order, used here and by the
                            // font spinner: 0 text, 1 mono, 2 title, 3 first letter, 4 custom1, 5
                            // custom2.
                            mainApp.prefs.getActiveProfileFont1().font_sizes[1] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_titlesize:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_sizes[2] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom1size:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_sizes[4] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom2size:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_sizes[5] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_fletsize:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_sizes[3] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_fletshift:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().first_letter_shift = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_notessize:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().notes_size = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_linespace_text:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_interlines[0] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_linespace_mono:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_interlines[1] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_linespace_title:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_interlines[2] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_linespace_custom1:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_interlines[4] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_linespace_custom2:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_interlines[5] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_charwidth:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_widths[0] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_monocharwidth:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_widths[1] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_titlecharwidth:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_widths[2] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom1charwidth:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_widths[4] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom2charwidth:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_widths[5] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_fletcharwidth:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_widths[3] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_charweight:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_weight[0] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_monocharweight:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_weight[1] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_titlecharweight:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_weight[2] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_fletcharweight:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_weight[3] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom1charweight:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_weight[4] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom2charweight:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_weight[5] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case int_font_letterspace:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_letterspacing[0] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_monoletterspace:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_letterspacing[1] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_titleletterspace:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_letterspacing[2] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom1letterspace:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_letterspacing[4] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom2letterspace:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_letterspacing[5] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_fletletterspace:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getActiveProfileFont1().font_letterspacing[3] = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_status_charwidth:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            // Status values belong to options or colors rather than the font
                            // profile. They refresh the status and header views instead of calling
                            // setNewProfile.
                            mainApp.prefs.options.statusTextScaleX = bbb;

                            // The size update comes before the layout requests and the repaint, so
                            // both passes see the new value.
                            TStatusView.updateDPISize(true);

                            mainApp.mainActivity.getHeader().requestLayout();
                            mainApp.mainActivity.getStatus().requestLayout();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    case int_empty_line:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.profile.prf.emptyLineHeight1 = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case int_font_paragraphspace:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.profile.prf.paragraphSpacing = bbb;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_common_animationtime:
                        // Animation time needs neither a profile rebuild nor a relayout, so it is
                        // only stored.
                        if (getCurrentInteger(typeOfInt) != bbb)
                            mainApp.prefs.animation.time = bbb;
                        break;
                    case int_status_top:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getProfile().colors.statusTopMargin = bbb;
                            TStatusView.updateDPISize(true);
                            mainApp.mainActivity.getHeader().requestLayout();
                            mainApp.mainActivity.getStatus().requestLayout();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case int_status_bottom:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.getProfile().colors.statusBottomMargin = bbb;
                            TStatusView.updateDPISize(true);
                            mainApp.mainActivity.getHeader().requestLayout();
                            mainApp.mainActivity.getStatus().requestLayout();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case int_pages_statussize:
                        if (getCurrentInteger(typeOfInt) != bbb) {
                            mainApp.prefs.options.statusSize = bbb;
                            TStatusView.updateDPISize(true);
                            mainApp.mainActivity.getHeader().requestLayout();
                            mainApp.mainActivity.getStatus().requestLayout();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                }
            }
        });

        btnm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tries the full step, then halves it until the result stays at or above minValue.
                // For example, value 5, step 8, min 0: 5-8 fails, 5-4 gives 1. At the bound every
                // try fails, the step shifts down to 0, and the value is unchanged. A value
                // already below minValue also stays put.
                int bbb = getCurrentInteger(typeOfInt);

                // halve the step until the result stays within the lower bound
                for (int currentStep = getCurrentIntegerStep(typeOfInt); currentStep > 0; currentStep >>= 1) {
                    int next = bbb - currentStep;
                    if (next >= minValue) {
                        bbb = next;
                        break;
                    }
                }

                // Sets the text even when unchanged; the watcher's equality check then makes this
                // a no-op.
                edit.setText(Integer.toString(bbb));
            }
        });

        btnp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mirror of the minus button: value 18, step 4, max 20 gives 22 (rejected), then
                // 18+2 = 20. A step of 0 or less leaves the value as is.
                int bbb = getCurrentInteger(typeOfInt);

                // halve the step until the result stays within the upper bound
                for (int currentStep = getCurrentIntegerStep(typeOfInt); currentStep > 0; currentStep >>= 1) {
                    int next = bbb + currentStep;
                    if (next <= maxValue) {
                        bbb = next;
                        break;
                    }
                }

                edit.setText(Integer.toString(bbb));
            }
        });
    }

    /**
     * Fills a spinner from mainApp.book.listFont. On selection it writes the chosen name into the
     * slot picked by typeFont.
     */
    void initSpinnerForFontAdapter(final Spinner sp, OPTIONS_TYPE typeFont) {
        FontArrayAdapter fontArrayAdapter1 = new FontArrayAdapter(getContext(), R.layout.spinner_item, mainApp.book.listFont);
        // The listener reads typeFont back from the adapter, so it must be set before selections
        // arrive.
        fontArrayAdapter1.typeFont = typeFont;
        fontArrayAdapter1.setDropDownViewResource(R.layout.spinner_item);
        fontArrayAdapter1.notifyDataSetChanged();
        sp.setAdapter(fontArrayAdapter1);

        // The popup inset is 6 dp per side and three times that at the bottom. At density 2.0, mar
        // is 12 px, giving insets 12, 12, 12 and 36. The cast truncates, so at 1.5 it is 9.
        final int mar = (int) (6 * mainApp.displayDensity);
        APIWrap.setPopupBackgroundDrawableForSpinner(sp, new InsetDrawable(mainApp.prefs.getRadiusDrawable(false), mar, mar, mar, 3 * mar));

        setInitFontSpinnerValue(sp);

        ViewCompat.setBackgroundTintList(sp, ColorStateList.valueOf(menuTextColor));

        sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected view can be null. The casts and colouring below need a real view,
                // so the pick is ignored then.
                if (view == null)
                    return;

                ((TextView) view).setTextColor(menuTextColor);
                ((FontArrayAdapter) parent.getAdapter()).selNum = position;

                // The adapter items are font name strings. The selected one replaces the stored
                // name for the slot.
                String fff = (String)parent.getAdapter().getItem(position);

                // Holds the replaced name so the profile is rebuilt only when the font actually
                // changes.
                String oldF = null;

                switch (((FontArrayAdapter) parent.getAdapter()).typeFont) {
                    case fonts_text:
                        oldF = mainApp.prefs.getActiveProfileFont1().font_names[0];
                        mainApp.prefs.getActiveProfileFont1().font_names[0] = fff;
                        break;
                    case fonts_mono:
                        oldF = mainApp.prefs.getActiveProfileFont1().font_names[1];
                        mainApp.prefs.getActiveProfileFont1().font_names[1] = fff;
                        break;
                    case fonts_title:
                        oldF = mainApp.prefs.getActiveProfileFont1().font_names[2];
                        mainApp.prefs.getActiveProfileFont1().font_names[2] = fff;
                        break;
                    case fonts_flet:
                        oldF = mainApp.prefs.getActiveProfileFont1().font_names[3];
                        mainApp.prefs.getActiveProfileFont1().font_names[3] = fff;
                        break;
                    case fonts_custom1:
                        oldF = mainApp.prefs.getActiveProfileFont1().font_names[4];
                        mainApp.prefs.getActiveProfileFont1().font_names[4] = fff;
                        break;
                    case fonts_custom2:
                        oldF = mainApp.prefs.getActiveProfileFont1().font_names[5];
                        mainApp.prefs.getActiveProfileFont1().font_names[5] = fff;
                        break;
                    // The status font is not part of the book profile. It refreshes the status
                    // views and returns early, skipping setNewProfile.
                    case fonts_status:
                        mainApp.prefs.options.statusFont1 = fff;
                        TStatusView.updateDPISize(true);

                        mainApp.mainActivity.getHeader().requestLayout();
                        mainApp.mainActivity.getStatus().requestLayout();
                        mainApp.customDevice.repaintStatus();
                        return;
                }

                // A null previous name always counts as a change. Reselecting the current font, as
                // on the first selection after the adapter is set, rebuilds nothing.
                if (oldF == null || !fff.contentEquals(oldF))
                    mainApp.book.setNewProfile();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

}
