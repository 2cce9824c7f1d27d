/*
 * A string array adapter for spinners that restyles each row the base ArrayAdapter builds. It
 * applies the caller's text colour and, when the dialog text scale option is not 100, a horizontal
 * text scale of that percent. The closed spinner view and the drop-down rows are styled the same
 * way, so they match.
 */
package com.obrovex.viscomp.dialogs.bookmarks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrovex.mainApp;

public class ListArrayAdapter extends ArrayAdapter<String> {

    private final int menuTextColor;

    public ListArrayAdapter(@NonNull Context context, int resource, @NonNull String[] objects, int _menuTextColor) {
        super(context, resource, objects);
        menuTextColor = _menuTextColor;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView,
                                @NonNull ViewGroup parent) {
        // The cast requires the row resource to be a single TextView, because the base class
        // inflates that resource or reuses convertView.
        TextView row = (TextView) super.getDropDownView(position, convertView, parent);
        if(row == null) return null;

        // The option is a percent, so 150 becomes setTextScaleX(1.5f). The value 100 is skipped so
        // the layout's own scale is left unchanged.
        if (mainApp.prefs.options.dialogTextScaleX != 100)
            row.setTextScaleX((float)(mainApp.prefs.options.dialogTextScaleX) / 100f);

        row.setTextColor(menuTextColor);

        return row;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        if(row == null) return null;

        if (mainApp.prefs.options.dialogTextScaleX != 100)
            row.setTextScaleX((float)(mainApp.prefs.options.dialogTextScaleX) / 100f);

        row.setTextColor(menuTextColor);
        row.invalidate();
        return row;
    }
}
