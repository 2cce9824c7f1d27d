/*
 * Runs a text search in the open book and lists the hits the book returns, with a position and
 * page for each. realSearch checks the query with editReady and calls mainApp.book.find. The book
 * then calls updateAfterSearch, which was registered in onCreateDialog; that method reloads
 * findResult, picks the first hit at or after the current reading start, and init_list refreshes
 * the adapter and the counter. The adapter and the click handlers share findResult and
 * mainApp.book.bookInfo.findResultItem, which marks the current hit. start_point holds the reading
 * position from when the dialog opened: Cancel goes back to it, and OK is enabled only after the
 * position moves away from it.
 */
package com.obrovex.viscomp.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrovex.book.TBook;
import com.obrovex.engbook.forpublic.FindResult;
import com.obrovex.mainApp;
import com.obrovex.text.CharClass;
import com.obrovex.utils.APIWrap;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;

public class UnitSearch extends TBaseDialog implements IUpdateAfterSearch, IUpdateBookPosition {

    private View devider = null;
    /**
     * Bundle key under which start_point survives recreation of the dialog.
     */
    private static final String SAVE_START_POINT = "start_point";

    private Button buttonFind;
    private Button buttonOk;

    private ViewGroup groupView;

    /**
     * Reading start when the dialog was first created; restored from the saved state when the
     * dialog is recreated, so moves made inside the dialog do not overwrite it.
     */
    private int start_point;
    private EditText edit;
    private TextView resultText;

    /**
     * Only the IME search action starts a search and reports the event as handled; any other
     * action returns false so the editor keeps its default handling.
     */
    private final TextView.OnEditorActionListener actionSearch = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;

            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                result = true;
                realSearch();
            }

            return result;
        }
    };

    /**
     * Makes the panel's text, divider and background transparent (true) or restores them (false).
     * It returns early when the state is unchanged. The adapter is notified at the end because
     * getView reads stateHide to colour each row.
     */
    private synchronized void actionHide(boolean newState) {
        if (newState == stateHide)
            return;

        stateHide = newState;
        if (stateHide) {
            buttonFind.setTextColor(Color.TRANSPARENT);
            edit.setTextColor(Color.TRANSPARENT);
            devider.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                groupView.setBackground(mainApp.prefs.getRadiusTransparentDrawable(false));
            } else
                //noinspection deprecation
                groupView.setBackgroundDrawable(mainApp.prefs.getRadiusTransparentDrawable(false));
        } else {
            setColorForView(buttonFind);
            edit.setTextColor(menuAccentColor);
            devider.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                groupView.setBackground(mainApp.prefs.getRadiusDrawable(false));
            } else
                //noinspection deprecation
                groupView.setBackgroundDrawable(mainApp.prefs.getRadiusDrawable(false));
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Moves only when the hit is not fully inside the displayed range: it starts before
     * readPositionStart or ends at or after readPositionEnd. A hit already fully on screen leaves
     * the page where it is.
     */
    private void clickOnResult(FindResult sr, boolean isMove) {
        if (isMove) {
            int pos = sr.position;
            if (pos < mainApp.book.bookInfo.readPositionStart || sr.endPosition >= mainApp.book.bookInfo.readPositionEnd)
                mainApp.book.gotoPosWithoutStackEqual(pos);
        }
    }

    /**
     * Trimmed input of two or more characters is accepted; a single character is accepted only if
     * CharClass.isWordChar accepts it. Null, empty or blank input gives false.
     */
    private boolean editReady(String st) {
        boolean result = false;

        if (st != null) {
            st = st.trim();
            if (st.length() > 1) result = true;
            else if (st.length() > 0)
                for (int i = 0; i < st.length(); i++)
                    if (CharClass.isWordChar(st.charAt(i))) {
                        result = true;
                        break;
                    }
        }

        return result;
    }

    /**
     * Builds "percent, page/pages". For example, position 2500 in a book of size 10000 gives
     * "25.00%". With pageSize 1000 the page is 2500/1000+1 = 3. With pageSize -1 the page comes
     * from getCorrectScreenPagePosition instead, plus one.
     */
    private void getResultInfo(int position, TextView rez) {
        FindResult sr = (FindResult) searchAdapter.getItem(position);
        float x = sr.position * 100f / mainApp.book.bookInfo.size;
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        sb.append(String.format("%5.02f%%", x));
        sb.append(", ");
        if (mainApp.book.bookInfo.pageSize == -1)
            sb.append(Integer.toString(mainApp.book.getCorrectScreenPagePosition(sr.position) + 1)).append('/').
                    append(Integer.toString(mainApp.book.bookInfo.pages));
        else
            sb.append(Integer.toString(sr.position / mainApp.book.bookInfo.pageSize + 1)).append('/').
                    append(Integer.toString(mainApp.book.bookInfo.pages));

        rez.setText(sb.toString());
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public ConstraintLayout layout;
        public TextView text;
        public TextView textDownRight;
    }

    /**
     * True while a long press holds the panel transparent; read by actionHide and getView.
     */
    private boolean stateHide = false;

    /**
     * Reads the outer findResult list directly, so the list must be reassigned before
     * notifyDataSetChanged is called. A null list counts as zero rows.
     */
    public class SearchAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        public SearchAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return findResult == null ? 0 : findResult.size();
        }

        @Override
        public Object getItem(int position) {
            return findResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // Inflated without a parent, so the attachToRoot flag has no effect here.
                convertView = mInflater.inflate(R.layout.listview_item_search, null, true);
                holder = new ViewHolder();
                holder.layout = convertView.findViewById(R.id.layout1);
                holder.text = convertView.findViewById(R.id.text1);
                holder.textDownRight = convertView.findViewById(R.id.textDownRight);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.layout.setBackground(getDeviderBackground());
            } else
                //noinspection deprecation
                holder.layout.setBackgroundDrawable(getDeviderBackground());

            FindResult sr = (FindResult) getItem(position);

            // The underline is cleared first because a recycled row may still carry it from
            // another position; it is added back only for the current hit.
            int t = holder.text.getPaintFlags() & ~ Paint.UNDERLINE_TEXT_FLAG;
            holder.text.setPaintFlags(position == mainApp.book.bookInfo.findResultItem ? (t | Paint.UNDERLINE_TEXT_FLAG) : t);
            if (stateHide) {
                holder.text.setTextColor(Color.TRANSPARENT);
                holder.textDownRight.setTextColor(Color.TRANSPARENT);
            } else {
                holder.text.setTextColor(position == (mainApp.book.bookInfo.findResultItem) ? menuAccentColor : menuTextColor);
                holder.textDownRight.setTextColor(menuTextColorLight);
            }

            if (sr.text != null) {
                String st = sr.text;
                // Escaping comes before the marker replacement so that only the markers become
                // tags in Html.fromHtml. "&" is escaped first; otherwise the entities added by the
                // later replacements would be escaped again.
                st = st.replace("&", "&amp;");
                st = st.replace("<", "&lt;");
                st = st.replace(">", "&gt;");
                st = st.replace("'", "&apos;");
                st = st.replace("\"", "&quot;");
                // chars 22 and 23 enclose the found fragment
                st = st.replace(((char)22) + "", "<b><i><u>");
                st = st.replace(((char)23) + "", "</u></i></b>");
                holder.text.setText(Html.fromHtml(st));
            } else holder.text.setText("*");
            setTextFieldProperty(holder.text, TextViewType.big);
            setTextFieldProperty(holder.textDownRight, TextViewType.small);
            getResultInfo(position, holder.textDownRight);

            return convertView;
        }
    }

    private SearchAdapter searchAdapter = null;
    @Override
    public void updateAfterSearch(boolean firstresult) {
        if (firstresult) {
            findResult = mainApp.book.getFindResult();
            mainApp.book.bookInfo.findResultItem = 0;
            if (findResult != null)
                for (int i = 0; i < findResult.size(); i++)
                    if (findResult.get(i).position >= mainApp.book.bookInfo.readPositionStart) {
                        mainApp.book.bookInfo.findResultItem = i;
                        break;
                    }

        } else
            findResult = null;

        // realSearch disabled the find button; here it is enabled again, but only if the current
        // text still passes editReady.
        edit.setEnabled(true);

        init_list();
        if (firstresult) {
            mGrid.requestFocus();
            hideKeyBoard(edit);
        }
        buttonFind.setEnabled(editReady(edit.getText().toString()));
    }

    /**
     * Hits of the last search; null when there are none yet or after a search ends without
     * results.
     */
    ArrayList<FindResult> findResult = null;

    private void init_list() {
        // Resets a stale index, for example one left over from a longer earlier result list, to 0.
        if (findResult != null && (mainApp.book.bookInfo.findResultItem >= findResult.size() || mainApp.book.bookInfo.findResultItem < 0)) mainApp.book.bookInfo.findResultItem = 0;

        int size = searchAdapter.getCount();

        // The counter first shows the total. setResultText replaces it with "n/total" when the
        // index is valid. An empty list leaves the counter blank and opens the keyboard.
        resultText.setText(size > 0 ? Integer.toString(size) : null);
        searchAdapter.notifyDataSetChanged();
        // With zero hits, index 0 is not below the count, so no selection is made.
        if (mainApp.book.bookInfo.findResultItem < searchAdapter.getCount() ) {
            setResultText();
            mGrid.setSelection(mainApp.book.bookInfo.findResultItem);
        }
        if (searchAdapter.getCount() == 0) {
            showKeyBoard(edit, getDialog());
        }
    }

    /**
     * A tap moves the book if needed, marks the hit as current and redraws the counter and the
     * rows.
     */
    private void listViewClickAction(int position) {
        clickOnResult((FindResult) searchAdapter.getItem(position), true);
        mainApp.book.bookInfo.findResultItem = position;
        setResultText();
        searchAdapter.notifyDataSetChanged();
    }

    private void realSearch() {
        String st = edit.getText().toString();
        if (editReady(st)) {
            // Stays disabled until updateAfterSearch re-enables it. The query is saved as
            // lastSearch only when find accepts it; otherwise a toast shows an error.
            buttonFind.setEnabled(false);
            if (mainApp.book.find(st))
                mainApp.prefs.intopt.lastSearch = st;
            else {
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_error_find);
            }
        }
    }

    @Override
    public String getTagDialog() {
        return "search";
    }


    @Override
    public void close() {
        // Turns off hit highlighting in the book before the base dialog closes.
        mainApp.book.highlightSearchResult(false);

        super.close();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.search;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(SAVE_START_POINT, start_point);
    }

    @Override
    protected void onClickCloseAndCommand() {
        // On OK, the starting position is passed to toStack only when the reading position has
        // changed.
        if (mainApp.book.bookInfo.readPositionStart != start_point)
            mainApp.book.toStack(start_point);
        super.onClickCloseAndCommand();
    }

    private void setResultText() {
        // Shown 1-based; for example, index 0 of 7 hits reads "1/7".
        resultText.setText(Integer.toString(mainApp.book.bookInfo.findResultItem + 1) + "/" + Integer.toString(searchAdapter.getCount()));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // initAll builds customView, so it has to run before any findViewById below.
        Dialog result = initAll(R.layout.search);
        dialogMayUseKeyboard1 = true;

        if (savedInstanceState == null)
            start_point = mainApp.book.bookInfo.readPositionStart;
        else
            start_point = savedInstanceState.getInt(SAVE_START_POINT);


        devider = customView.findViewById(R.id.devider1);

        ViewGroup vmain = customView.findViewById(R.id.settingsconfirm);
        setColorForViewGroup(vmain);

        Button buttonCancel = customView.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns to the starting position through gotoPosWithoutStack before
                // closing.
                if (mainApp.book.bookInfo.readPositionStart != start_point)
                    mainApp.book.gotoPosWithoutStack(start_point);
                close();
            }
        });
        APIWrap.setTooltipTextForButton(buttonCancel, R.string.tooltip_cancel);


        buttonOk = customView.findViewById(R.id.buttonOk);
        buttonOk.setTag(null);
        // Disabled until updateBookPosition reports a position different from start_point.
        buttonOk.setEnabled(false);
        setColorForView(buttonOk);
        buttonOk.setOnClickListener(clickCloseAndCommand);
        APIWrap.setTooltipTextForButton(buttonOk, R.string.tooltip_ok);


        resultText = customView.findViewById(R.id.label1);

        buttonFind = customView.findViewById(R.id.button1);
        buttonFind.setEnabled(false);
        buttonFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realSearch();
            }
        });

        edit = customView.findViewById(R.id.edit1);

        edit.setHint(getString(R.string.message_hint_search));
        APIWrap.setEditTextTint(edit);
        edit.setHighlightColor(menuEditHighlightColor);
        edit.setHintTextColor(menuDisableColor);
        edit.setTextColor(menuTextColor);
        edit.setOnEditorActionListener(actionSearch);
        // Keeps the find button enabled only while the text passes editReady.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                buttonFind.setEnabled(editable != null ? editReady(editable.toString()) : false);
                setColorForView(buttonFind);
            }
        });

        // The watcher is attached before this prefill, so setting the last query also runs
        // afterTextChanged and enables the find button when the query is valid.
        if (mainApp.prefs.intopt.lastSearch != null && mainApp.prefs.intopt.lastSearch.length() > 0)
            edit.setText(mainApp.prefs.intopt.lastSearch);
        else
            edit.setText(null);



        mGrid = customView.findViewById(R.id.listview1);
        // 3 dp converted to pixels and rounded, e.g. density 2.0 gives 6.
        mGrid.setVerticalSpacing((int) (mainApp.displayDensity * 3 + 0.5f));

        groupView = customView.findViewById(R.id.borderlayout);
        setColorForViewGroup(groupView);


        searchAdapter = new SearchAdapter(mainApp.appContext);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listViewClickAction(position);
            }
        });
        // A long press selects the hit like a tap and then hides the panel; it returns false.
        mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id) {
                listViewClickAction(position);
                actionHide(true);
                return false;
            }
        });
        // Passes each event to the list's own onTouchEvent first. On up, cancel or pointer-up it
        // performs a click, restores the panel from a long press and returns false. Every other
        // event is reported as consumed.
        mGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch (View view, MotionEvent event) {
                view.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                    view.performClick();
                    actionHide(false);
                    return false;
                }
                return true;
            }
        });


        // Results from an earlier search are loaded before the adapter is attached, so reopening
        // the dialog shows them.
        findResult = mainApp.book.getFindResult();
        mGrid.setAdapter(searchAdapter);
        init_list();

        // Registers this dialog for search completion and position changes, then turns on hit
        // highlighting; close turns the highlighting off again.
        mainApp.book.setIUpdateAfterSearch0(this);
        mainApp.book.setIUpdateBookPosition1(this);
        mainApp.book.highlightSearchResult(true);

        return result;
    }

    @Override
    public void updateBookPosition(int start) {
        // OK is enabled only while the book sits somewhere other than the starting position.
        buttonOk.setEnabled(start != start_point);
        setColorForView(buttonOk);
    }
}
