/*
 * Shows a dialog listing top authors or top books, kept as strings in arrTops, which the inner
 * adapter reads directly. readTops clears the list and shows one placeholder row, a wait message
 * when mainApp.customDevice.readTop100 returns true or a network error otherwise. The real list
 * arrives later as one string in setResult, which posts its parsing to the main thread, rebuilds
 * arrTops and re-enables the options button. The options menu switches between authors and books
 * or copies the whole list, and each row's button opens a context menu that copies that row. The
 * first visible row is saved with the instance state and restored once a result is shown.
 */
package com.obrovex.viscomp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.viscomp.MyEllipsizingTextView;
import com.obrovex.viscomp.dialogs.popups.IPopupContextMenu;
import com.obrovex.viscomp.dialogs.popups.IPopupOptionsMenu;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;

public class UnitTop100 extends TBaseDialog implements IPopupContextMenu, IPopupOptionsMenu {

    /**
     * Reads the outer arrTops with no copy of its own, so the list must only change while the grid
     * is detached or be followed by notifyDataSetChanged.
     */
    private class TOPAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        /**
         * Used only for its menu text colors when rows are bound.
         */
        private final TBaseDialog dialog;

        public TOPAdapter(Context cnt, TBaseDialog dialog) {
            mInflater = (LayoutInflater) cnt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            return arrTops.size();
        }

        @Override
        public Object getItem(int i) {
            return arrTops.get(i);
        }

        @Override
        public long getItemId(int i) {
            // A row's id is simply its position, since items are plain strings with no key.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs once per
            // inflated row rather than on every bind.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.listview_item_top, null, true);
                holder = new ViewHolder();
                holder.layoutBack = (ViewGroup) convertView.findViewById(R.id.layout1);
                holder.btnOptions = (Button) convertView.findViewById(R.id.button2);
                holder.linearLayout = (ViewGroup) convertView.findViewById(R.id.layout2);
                holder.number = (TextView) convertView.findViewById(R.id.text1);
                holder.title = (TextView) convertView.findViewById(R.id.text2);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Text properties and colors are set on every bind, not only on inflate, so that a
            // recycled row always gets the current style.
            UnitTop100.this.setTextFieldProperty(holder.title, TextViewType.big);
            UnitTop100.this.setTextFieldProperty(holder.number, TextViewType.big);

            holder.number.setTextColor(dialog.menuTextColor);
            holder.title.setTextColor(dialog.menuTextColor);
            holder.btnOptions.setTextColor(dialog.menuTextColorLight);

            String val = (String) getItem(position);

            // A single item is taken to be the placeholder message, so it gets no number and no
            // options button. With three items the rows read 1, 2, 3, each with its button. A real
            // one-item result would also be shown this way.
            if (getCount() > 1) {
                holder.number.setText(Integer.toString(position+1));
                holder.btnOptions.setVisibility(View.VISIBLE);
            } else {
                holder.number.setText(null);
                holder.btnOptions.setVisibility(View.GONE);
            }
                
            holder.title.setText(val);

            // Final copies let the anonymous listener capture this row's holder and position.
            final ViewHolder holder1 = holder;
            final int position1 = position;
            holder.btnOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records which row was tapped; showContextDialog0 reads contextGridMenuItem
                    // to pick the item that the context menu acts on.
                    contextGridMenuItem = position1;
                    mGrid.setTouchX(position1);
                    showContextDialog0(holder1.layoutBack);
                }
            });

            return convertView;
        }

    }

    private static final String SAVE_VIS_ITEM = "vis_item";

    /**
     * Bound to the main looper so that setResult can be called from any thread and still touch the
     * views on the UI thread.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    private TOPAdapter adapter;
    /**
     * First visible row, saved and restored across recreation and reset to 0 whenever the list
     * type changes.
     */
    private int visibleItem = 0;
    private BaseGridView mGrid = null;

    private MenuButton btnOptions = null;

    private final ArrayList<String> arrTops = new ArrayList<>();

    private MenuButton headerIcon = null;
    private MyEllipsizingTextView headerText = null;

    public UnitTop100() {
        super();
    }

    /**
     * Anchors the context popup to the row's background view and passes that row's string, which
     * comes back as item in onContextMenuItemSelected.
     */
    protected void showContextDialog0(View v) {
        firstPopup = PopupDialogCollection.contextMenuForGrid(getThisDialog(), mGrid, v, R.layout.top100_context, this, adapter.getItem(contextGridMenuItem));
    }

    static class ViewHolder {
        public ViewGroup linearLayout;
        public ViewGroup layoutBack;
        public TextView title;
        public TextView number;
        public Button btnOptions;
    }

    private static final int OPTIONS_MENU_GET_AUTHORS = 0;
    private static final int OPTIONS_MENU_GET_BOOKS = 1;
    private static final int OPTIONS_MENU_COPY_ALL_LIST = 2;

    protected void showOptionsDialog() {
        firstPopup = PopupDialogCollection.optionsMenu(getThisDialog(), btnOptions, R.layout.top100_actions, this);
    }

    @Override
    public boolean isOptionsMenuCheckedItem(int id) {
        return false;
    }

    @Override
    public boolean isOptionsMenuEnabledItem(int id) {
        // Copying the whole list is offered only when more than one item is shown, so the lone
        // placeholder can't be copied.
        switch (id) {
            case OPTIONS_MENU_COPY_ALL_LIST:
                return adapter.getCount() > 1;
        }

        return true;
    }

    @Override
    public boolean isOptionsHideDisabledItem(int id) {
        return false;
    }

    @Override
    public void onOptionsMenuItemSelected(int id, boolean isChekedItem) {
        switch (id) {
            case OPTIONS_MENU_GET_AUTHORS:
                // Stores the chosen type in the prefs so readTops requests it, and starts the new
                // list from its top.
                mainApp.prefs.intopt.top100Authors = true;
                visibleItem = 0;
                readTops();
                break;
            case OPTIONS_MENU_GET_BOOKS:
                mainApp.prefs.intopt.top100Authors = false;
                visibleItem = 0;
                readTops();
                break;
            case OPTIONS_MENU_COPY_ALL_LIST:
                StringBuilder str = new StringBuilder();
                str.setLength(0);
                if (arrTops.size() > 1) {
                    for (int i = 0; i < arrTops.size(); i++) {
                        // Each item becomes its number, a space, the text, CRLF and a space;
                        // ["A","B"] gives "1 A\r\n 2 B\r\n ".
                        str.append(Integer.toString(i + 1)).append(' ').append(arrTops.get(i)).append("\r\n").append(' ');
                    }
                }

                // Only a successful copy of non-empty text shows the success toast and breaks; an
                // empty list or a failed copy falls through to the error toast.
                if (str.length() > 0) {
                    if (mainApp.customDevice.copyTextToClipboard(str.toString())) {
                        mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.message_copy_top100_ok);
                        break;
                    }
                }
                mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.message_error_unknown);
                break;
        }
    }

    private static final int CONTEXT_COPY_ONE_TOPS_ITEM = 0;

    @Override
    public boolean isContextMenuEnabledItem(Object item, int id) {
        switch (id) {
            case CONTEXT_COPY_ONE_TOPS_ITEM:
                // The copy entry is enabled only when there is a real list; any other id is
                // reported disabled.
                return adapter.getCount() > 1;
        }

        return false;
    }

    @Override
    public void onContextMenuItemSelected(Object item, int id) {
        switch (id) {
            case CONTEXT_COPY_ONE_TOPS_ITEM:
                // Bullet characters become spaces before copying; if nothing is left, or the copy
                // fails, the error toast is shown instead.
                String tmp = ((String) item).replace("\u2022", " ");
                if (tmp.length() > 0) {
                    if (mainApp.customDevice.copyTextToClipboard(tmp)) {
                        mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.message_copy_one_ok);
                        break;
                    }
                }
                mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.message_error_unknown);
                break;
        }

    }

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.top100;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Takes the grid's current first visible row; on an exception the earlier visibleItem
            // is kept and saved.
            visibleItem = mGrid.getSpecialFirstVisiblePosition(-1);
        } catch (Exception e) {
        }
        outState.putInt(SAVE_VIS_ITEM, visibleItem);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // The restored position is applied only when setResult shows a result, through
            // setSelection.
            visibleItem = savedInstanceState.getInt(SAVE_VIS_ITEM);
        }

        Dialog dialog = initAll(R.layout.openfile);

        dialogMayUseKeyboard1 = false;
        canClose = true;

        // The layout's cancel-id button serves here as the options button.
        btnOptions = (MenuButton) customView.findViewById(R.id.buttonCancel);
        btnOptions.setEnabled(true);
        btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsDialog();
            }
        });
        APIWrap.setTooltipTextForButton(btnOptions, R.string.tooltip_addon_options);

        mGrid = customView.findViewById(R.id.listview1);
        // Taps on rows do nothing, and the long-click handler returns true so that long presses
        // are consumed with no further action.
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        mGrid.setLongClickable(true);
        mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return true;
            }
        });

        headerIcon = (MenuButton)customView.findViewById(R.id.expandable_icon);
        headerIcon.setText(R.string.font_icon_assessment);
        headerText = (MyEllipsizingTextView)customView.findViewById(R.id.label2);
        headerText.setText(R.string.tooltip_command_top100);

        // The adapter, mGrid, btnOptions and headerText must all exist before readTops, which uses
        // each of them.
        adapter = new TOPAdapter(mainApp.appContext, this);

        readTops();

        Button btnOk = (Button) customView.findViewById(R.id.buttonOk);
        btnOk.setTag(null);
        btnOk.setEnabled(true);
        setColorForView(btnOk);
        btnOk.setOnClickListener(clickClose);
        APIWrap.setTooltipTextForButton(btnOk, R.string.tooltip_cancel);

        Button btnSearch = (Button) customView.findViewById(R.id.buttonSearch);

        // findViewById gives null when the layout lacks this button, so hiding it is guarded.
        if (btnSearch != null) {
            btnSearch.setVisibility(View.GONE);
        }

        ViewGroup confirmPanel = (ViewGroup) customView.findViewById(R.id.settingsconfirm);
        setColorForViewGroup(confirmPanel);

        ViewGroup vgMain = (ViewGroup) customView.findViewById(R.id.borderlayout);
        setColorForViewGroup(vgMain);

        return dialog;
    }

    private void readTops() {
        // Detaching the adapter first keeps the grid from drawing from arrTops while it is being
        // cleared and refilled.
        mGrid.setAdapter(null);
        arrTops.clear();
        // On true, the wait row is shown and options stay disabled until setResult re-enables
        // them, and the header names the chosen type. On false, the error row is shown while the
        // header and the options button are left as they were, so the user can choose a type
        // again.
        if (mainApp.customDevice.readTop100(mainApp.prefs.intopt.top100Authors)) {
            arrTops.add(getString(R.string.message_please_wait));
            btnOptions.setEnabled(false);
            setColorForView(btnOptions);

            headerText.setText(mainApp.prefs.intopt.top100Authors ? R.string.dialog_top100_authors : R.string.dialog_top100_books);

        } else {
            arrTops.add(getString(R.string.error_message_network));
        }

        mGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getTagDialog() {
        return "top100";
    }

    /**
     * A null result is ignored, which leaves the wait row and the disabled options button in
     * place.
     */
    public void setResult(final String str) {
        if (str != null) {

            // The whole parse runs on the main thread because it rewrites arrTops and resets the
            // grid's adapter.
            Runnable myRunnable = () -> {
                mGrid.setAdapter(null);
                arrTops.clear();

                StringBuilder strx = new StringBuilder();

                strx.setLength(0);

                // text between '<' and '>' is skipped, each line becomes one item
                boolean outString = true;
                for (int i = 0; i < str.length(); i++) {

                    char cc = str.charAt(i);

                    // Spaces are skipped while the current item is empty, the '<' and '>'
                    // characters themselves are never kept, and '\r' falls to default and is kept.
                    // "1. <b>Ann</b>\n  \n" yields the single item "1. Ann", since the blank
                    // second line stays empty. Text after the last '\n' is not added.
                    switch (cc) {
                        case ' ':
                            if (strx.length() == 0) break;
                            if (outString)
                                strx.append(str.charAt(i));
                            break;
                        case '\n':
                            if (strx.length() > 0) {
                                arrTops.add(strx.toString());
                            }
                            strx.setLength(0);
                            break;
                        case '<':
                            outString = false;
                            break;
                        case '>':
                            outString = true;
                            break;
                        default:
                            if (outString)
                                strx.append(str.charAt(i));
                    }
                }

                mGrid.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // A negative saved position is clamped to the first row.
                mGrid.setSelection(visibleItem >= 0 ? visibleItem : 0);

                // Options are re-enabled only here, once a result has replaced the wait row.
                btnOptions.setEnabled(true);
                setColorForView(btnOptions);
            };

            uiHandler.post(myRunnable);
        }
    }
}
