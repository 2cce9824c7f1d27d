/*
 * Supplies the rows of a spinner listing text-to-speech voices from three parallel arrays read at
 * the same position: voices gives the label, imageid a string resource shown as an icon, and
 * config the value matched against the saved ttsVoice preference. getView builds the collapsed
 * row, showing the icon only for font_icon_public. getDropDownView builds list rows that always
 * show the icon and mark the saved voice. Both reuse a passed-in row or inflate spinner_tts_item2.
 */
package com.obrovex.viscomp.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrovex.mainApp;
import com.vallezo.neverland.alreaderpro.R;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class TTSListArrayAdapter extends ArrayAdapter<String> {
    private final TBaseDialog context;
    private final String[] voices;
    // Matched against the saved voice; like imageid, it must be at least as long as voices.
    private final String[] config;
    private final int           imageid[];

    private final int menuTextColor;
    private final int menuAccentColor;

    @SuppressWarnings("SameParameterValue")
    public TTSListArrayAdapter(TBaseDialog context, String[] voices, int[] imageid, String[] config, int _menu_text_color, int _menu_accent_color) {
        super(context.getContext(), R.layout.spinner_tts_item2, voices);
        this.voices = voices;
        this.context = context;
        this.imageid = imageid;
        this.config = config;

        this.menuTextColor      = _menu_text_color;
        this.menuAccentColor    = _menu_accent_color;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        View rowView;
        if (convertView == null) {
            rowView=inflater.inflate(R.layout.spinner_tts_item2, null, true);
        } else
            rowView = convertView;

        final MenuButton btnClickMainMenu = rowView.findViewById(R.id.expandable_icon);
        final MyTextView label = rowView.findViewById(R.id.label1);
        btnClickMainMenu.setVisibility(View.VISIBLE);

        // The preference is a percentage, so 85 gives a horizontal scale of 0.85f.
        if (mainApp.prefs.options.dialogTextScaleX != 100)
            label.setTextScaleX((float)mainApp.prefs.options.dialogTextScaleX/100.0f);

        btnClickMainMenu.setTextColor(this.menuAccentColor);

        // A row counts as selected when its config entry has the same characters as the stored
        // voice, not when it is the spinner's current item.
        boolean sel = config[position].contentEquals(mainApp.prefs.intopt.ttsVoice);

        // the currently selected voice is highlighted and underlined
        label.setTextColor(sel ? this.menuAccentColor : this.menuTextColor);
        // The underline bit is cleared first and set again only for the selected row, so a reused
        // row that was selected before loses its underline.
        label.setPaintFlags(label.getPaintFlags() & ~android.graphics.Paint.UNDERLINE_TEXT_FLAG | (sel ? android.graphics.Paint.UNDERLINE_TEXT_FLAG : 0));

        // imageid holds string resource ids, so this sets the icon's glyph text, not a drawable.
        btnClickMainMenu.setText(imageid[position]);
        label.setText( voices [position] );

        return rowView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();

        View rowView;
        if (view == null) {
            rowView=inflater.inflate(R.layout.spinner_tts_item2, null, true);
        } else
            rowView = view;

        final MenuButton btnClickMainMenu = rowView.findViewById(R.id.expandable_icon);
        final MyTextView label = rowView.findViewById(R.id.label1);

        if (mainApp.prefs.options.dialogTextScaleX != 100)
            label.setTextScaleX((float)mainApp.prefs.options.dialogTextScaleX/100.0f);

        btnClickMainMenu.setTextColor(this.menuAccentColor);
        label.setTextColor(this.menuTextColor);

        // only the "public" icon is shown in the collapsed view
        if (imageid[position] != R.string.font_icon_public) {
            btnClickMainMenu.setText("");
            btnClickMainMenu.setVisibility(View.GONE);
        } else {
            btnClickMainMenu.setText(imageid[position]);
            btnClickMainMenu.setVisibility(View.VISIBLE);
        }

        label.setText( voices [position] );

        return rowView;
    }

}
