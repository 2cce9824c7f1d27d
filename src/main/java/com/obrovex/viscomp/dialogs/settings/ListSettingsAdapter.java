package com.obrovex.viscomp.dialogs.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obrovex.viscomp.dialogs.BaseGridView;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;

/**
 * The rows of the settings grid in UnitSettings: one row per ListSettingsBaseType entry, with a
 * control that fits its kind, filled and wired by the load methods of the dialog.
 */
public class ListSettingsAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<ListSettingsBaseType> items;
    private final TBaseSettingDialog dialog;
    private final BaseGridView grid;

    public ListSettingsAdapter(Context context, ArrayList<ListSettingsBaseType> items, TBaseSettingDialog dialog, BaseGridView grid) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.dialog = dialog;
        this.grid = grid;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The row layout of each kind. Long lists (fonts, skins, folders) open as a dialog, the other
     * value lists as a drop-down.
     */
    private static int getLayout(ListSettingsBaseType.OPTIONS_SHORT kind) {
        switch (kind) {
            case tFonts:
            case tSkin1:
            case tPath:
                return R.layout.settings_spinner_dialog;
            case tList:
                return R.layout.settings_spinner_popup;
            case tColor:
                return R.layout.settings_color;
            case tInt:
            case tFloat:
                return R.layout.settings_integer;
            case tBool:
                return R.layout.settings_swith;
            case tString:
                return R.layout.settings_string;
            case tStringPass:
                return R.layout.settings_password;
            case tActionList:
                return R.layout.settings_actionlist;
            case tAction:
                return R.layout.settings_action;
            case tSimpleText:
                return R.layout.settings_text;
            case tSearchRes:
                return R.layout.settings_searchres;
            case tDir:
            default:
                return R.layout.settings_list_header;
        }
    }

    /**
     * A row that already shows this same entry is only refreshed with the current values and
     * enabled states (as after notifyDataSetChanged). Any other entry gets a new row, set up from
     * scratch: a recycled row still carries the listeners of the setting it showed before, and
     * setting a new value into it would write that old setting.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListSettingsBaseType e = items.get(position);

        boolean init = convertView == null || convertView.getTag() != e;
        ViewGroup vv;
        if (init) {
            vv = (ViewGroup) mInflater.inflate(getLayout(e.kind), grid, false);
            vv.setTag(e);
        } else
            vv = (ViewGroup) convertView;

        switch (e.kind) {
            case tDir:
                if (init) {
                    ((TextView) vv.findViewById(R.id.label1)).setText(e.title);
                    ((Button) vv.findViewById(R.id.expandable_icon)).setText(R.string.font_icon_folder);
                }
                break;
            case tFonts:
                dialog.loadSpinnerForFont(init, vv, e.title, e.optionsType);
                break;
            case tColor:
                dialog.loadColor(init, vv, e.title, e.optionsType, e.isEnabled, this);
                break;
            case tSkin1:
                dialog.loadSpinnerForSkin(init, vv, e.title, e.optionsType, this);
                break;
            case tPath:
                dialog.loadSpinnerForPath(init, vv, e.title, e.optionsType, e.isEnabled);
                break;
            case tInt:
                dialog.loadInteger(init, vv, e.title, e.optionsType, e.valMin, e.valMax, e.fieldLength);
                break;
            case tFloat:
                dialog.loadFloat(init, vv, e.title, e.optionsType, e.valMin, e.valMax, e.fieldLength);
                break;
            case tList:
                dialog.loadSpinnerForList(init, vv, e.title, e.optionsType, e.isEnabled, this);
                break;
            case tBool:
                dialog.loadBoolean(init, vv, e.title, e.optionsType, e.isEnabled, this);
                break;
            case tString:
            case tStringPass:
                dialog.loadString(init, vv, e.title, e.optionsType);
                break;
            case tActionList:
                dialog.loadActionList(init, vv, e.title, e.optionsType, this);
                break;
            case tAction:
                dialog.loadAction(init, vv, e.title, e.optionsType, this);
                break;
            case tSimpleText:
                dialog.loadText(init, vv, e.optionsType);
                break;
            case tSearchRes:
                dialog.loadSearchResult(init, vv, e.parent);
                break;
        }

        dialog.setSettingsColorForViewGroup(vv, false);
        return vv;
    }
}
