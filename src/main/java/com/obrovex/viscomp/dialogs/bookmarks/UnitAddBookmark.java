/*
 * A dialog for adding a new bookmark or editing an existing one, plus a static path that adds a
 * bookmark without showing any dialog. When setEditItem has supplied an item, its text, type,
 * marker and range are loaded. Otherwise the text and range come from the current selection or, if
 * nothing is selected, from the visible page. The type and marker spinners write straight into the
 * shared prefs, and the OK handler reads those prefs back. OK either edits by editId through the
 * engine or calls realAddBookmark.
 */
package com.obrovex.viscomp.dialogs.bookmarks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.obrovex.engbook.forpublic.SelectionRange;
import com.obrovex.mainApp;
import com.obrovex.text.CharClass;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

public class UnitAddBookmark extends TBaseDialog {

    private static final String SAVE_START_TEXT = "start_text";
    private static final String SAVE_MARKER_START = "start_marker_start";
    private static final String SAVE_MARKER_END = "start_marker_end";
    private static final String SAVE_EDIT_ID = "start_edit_id";

    private String startText = null;
    /**
     * -1 means a new bookmark is being added; any other value is the id of the bookmark being
     * edited.
     */
    private long editId = -1;

    private Button buttonOk;
    private EditText edit;
    private Spinner typeSpinner = null;
    private Spinner markerSpinner = null;
    private ViewGroup groupView;
    private ListArrayAdapter typeAdapter = null;
    private ListArrayAdapter markerAdapter = null;
    private int markerStart;
    private int markerEnd;

    private AlOneBookmarkItem editableBookmark = null;

    @Override
    public String getTagDialog() {
        return "addbookmark";
    }

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.addbookmark;
    }

    /**
     * Adds a bookmark immediately and returns whether the engine accepted it. A null textN makes
     * it pick the text itself: the selection, whose range replaces the passed markers and which is
     * then cleared, or the visible page if nothing is selected. On success the bookmark is also
     * passed to addBookmark2File and the book's bookmarks are refreshed. On failure only an error
     * toast is shown.
     */
    static public boolean realAddBookmark(String textN, int startTextMarker, int endTextMarker) {
        boolean rezAdd = true;
        int markerStart = startTextMarker;
        int markerEnd = endTextMarker;
        String startText = textN;
        if (startText == null) {
            startText = mainApp.book.getSelectText(false);
            if (startText == null) {
                markerStart = mainApp.book.bookInfo.readPositionStart;
                // The end marker is one less than readPositionEnd. For example, a page with
                // readPositionStart 1000 and readPositionEnd 1500 gives markers 1000 to 1499.
                markerEnd = mainApp.book.bookInfo.readPositionEnd - 1;
                startText = mainApp.book.getTextByPosition(markerStart, markerEnd, false);
                // Only type 0 is shortened. Text of 192 characters or fewer is kept whole.
                // Otherwise the first separator, punctuation or break character at index 192 or
                // later ends it: a space at index 197 keeps characters 0 to 196. If no such
                // character exists, the full text stays.
                if (mainApp.prefs.intopt.bookmarkUseType == 0 && startText != null) {
                    // cut the page text at the first boundary character after 192 characters
                    for (int i = 192; i < startText.length(); i++) {
                        char z = startText.charAt(i);
                        if (CharClass.isSeparator(z) || CharClass.isPunctuation(z) || CharClass.isBreakChar(z)) {
                            startText = startText.substring(0, i);
                            break;
                        }
                    }
                }
            } else {
                SelectionRange rng = mainApp.book.getSelectionRange();
                markerStart = rng.start;
                markerEnd = rng.end;
                // The selection's range is captured before the selection is cleared.
                mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);
            }
        }

        // The engine always receives non-null text; a failed page lookup becomes a single space.
        if (startText == null)
            startText = " ";

        // Type and marker come from the shared prefs rather than from parameters, so the spinners'
        // last choices also apply to this static path.
        if (!mainApp.baseEngine.addBookmark(startText, mainApp.prefs.intopt.bookmarkUseType, mainApp.prefs.intopt.bookmarkUseMarker,
                markerStart, markerEnd)) {
            mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_viewbookmark_addbookmark_error);
            rezAdd = false;
        } else {
            mainApp.customDevice.addBookmark2File(startText, mainApp.prefs.intopt.bookmarkUseType, mainApp.prefs.intopt.bookmarkUseMarker);
            mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_viewbookmark_addbookmark_ok);
            mainApp.book.updateBookmarkInBook();
        }

        return rezAdd;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog rv = initAll(R.layout.addbookmark);

        dialogMayUseKeyboard1 = true;

        // A null bundle means a fresh dialog, so the text and range are computed here. After
        // re-creation they are restored from the bundle instead, because a selection used at first
        // creation has already been cleared.
        if (savedInstanceState == null) {

            if (editableBookmark == null) {
                startText = mainApp.book.getSelectText(false);
                if (startText == null) {
                    markerStart = mainApp.book.bookInfo.readPositionStart;
                    markerEnd = mainApp.book.bookInfo.readPositionEnd - 1;
                    startText = mainApp.book.getTextByPosition(markerStart, markerEnd, false);
                    // With type 0 and the book-text option off, the page text is dropped so the
                    // edit field starts empty, while the markers still hold the page range.
                    if (mainApp.prefs.intopt.bookmarkUseType == 0 && !mainApp.prefs.intopt.bookmarkUseBookText)
                        startText = null;
                    if (startText != null && mainApp.prefs.intopt.bookmarkUseType == 0) {
                        // cut the page text at the first boundary character after 192 characters
                        for (int i = 192; i < startText.length(); i++) {
                            char z = startText.charAt(i);
                            if (CharClass.isSeparator(z) || CharClass.isPunctuation(z) || CharClass.isBreakChar(z)) {
                                startText = startText.substring(0, i);
                                break;
                            }
                        }
                    }
                } else {
                    SelectionRange rng = mainApp.book.getSelectionRange();
                    markerStart = rng.start;
                    markerEnd = rng.end;
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);
                }
            } else {
                editId = (int) editableBookmark.id;
                startText = editableBookmark.text;
                // Editing overwrites the shared type and marker prefs with the item's own values,
                // so the spinners open on them and OK sends them back.
                mainApp.prefs.intopt.bookmarkUseMarker = editableBookmark.marker;
                mainApp.prefs.intopt.bookmarkUseType = editableBookmark.tp;
                markerStart = editableBookmark.markerStart;
                markerEnd = editableBookmark.markerEnd;
            }
        } else {
            // Type and marker are not restored here; they survive re-creation through the prefs
            // fields that the spinners write.
            startText = savedInstanceState.getString(SAVE_START_TEXT);
            markerStart = savedInstanceState.getInt(SAVE_MARKER_START);
            markerEnd = savedInstanceState.getInt(SAVE_MARKER_END);
            editId = savedInstanceState.getLong(SAVE_EDIT_ID);
        }

        ViewGroup bg = customView.findViewById(R.id.settingsconfirm);
        setColorForViewGroup(bg);

        Button buttonClose = customView.findViewById(R.id.buttonCancel);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                // Cancelling an edit reopens the bookmark list at the edited id; cancelling a new
                // bookmark just closes the dialog.
                if (editId != -1) mainApp.commands.commandSystem(finit.ECOMMANDS.command_viewbookmarks, editId);
            }
        });
        APIWrap.setTooltipTextForButton(buttonClose, R.string.tooltip_cancel);

        buttonOk = customView.findViewById(R.id.buttonOk);
        buttonOk.setTag(null);
        buttonOk.setEnabled(true);
        setColorForView(buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an edit fails, the dialog stays open with an error toast so the user can
                // retry.
                if (editId != -1) {
                    if (!mainApp.baseEngine.editBookmark(editId, startText,
                            mainApp.prefs.intopt.bookmarkUseType, mainApp.prefs.intopt.bookmarkUseMarker)) {
                        mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_viewbookmark_editbookmark_error);
                    } else {
                        close();
                        mainApp.customDevice.addBookmark2File(startText, mainApp.prefs.intopt.bookmarkUseType, mainApp.prefs.intopt.bookmarkUseMarker);
                        mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_viewbookmark_editbookmark_ok);
                        mainApp.book.updateBookmarkInBook();
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_viewbookmarks, editId);
                    }
                } else {
                    // The dialog closes only if the engine accepted the bookmark. The markers are
                    // those captured at creation. If the field was never typed in and startText is
                    // still null, realAddBookmark looks the text up again itself.
                    if (realAddBookmark(startText, markerStart, markerEnd)) close();
                }
            }
        });
        APIWrap.setTooltipTextForButton(buttonOk, R.string.tooltip_ok);

        edit = customView.findViewById(R.id.edit1);

        // The watcher is attached after setText, so setting the initial text does not trigger it.
        // As a result, OK starts enabled even when the initial text is empty or null.
        edit.setText(startText);
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input disables OK and stores "" rather than null. The button is
                // re-coloured only when its enabled state actually changes.
                boolean enabled = true;
                if (s == null || s.length() == 0) {
                    startText = "";
                    enabled = false;
                } else {
                    startText = s.toString();
                }

                if (enabled != buttonOk.isEnabled()) {
                    buttonOk.setEnabled(enabled);
                    setColorForView(buttonOk);
                }
            }
        });

        String[] items = mainApp.resources.getStringArray(R.array.bookmark_typesstr);
        typeAdapter = new ListArrayAdapter(getContext(), R.layout.spinner_item,
                items, menuTextColor);

        String[] items1 = mainApp.resources.getStringArray(R.array.marker_typesstr);
        markerAdapter = new ListArrayAdapter(getContext(), R.layout.spinner_item,
                items1, menuTextColor);

        typeSpinner = customView.findViewById(R.id.spinnerType);
        if (spinnerTouch1 != null)
            typeSpinner.setOnTouchListener(spinnerTouch1);

        typeAdapter.setDropDownViewResource(R.layout.spinner_item);
        APIWrap.setPopupBackgroundDrawableForSpinner(typeSpinner, mainApp.prefs.getRadiusDrawable(false));
        ViewCompat.setBackgroundTintList(typeSpinner, ColorStateList.valueOf(menuTextColor));
        typeAdapter.notifyDataSetChanged();
        typeSpinner.setAdapter(typeAdapter);
        // The spinner position is the stored type value itself, so entries in bookmark_typesstr
        // are indexed by type number.
        typeSpinner.setSelection(mainApp.prefs.intopt.bookmarkUseType);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This writes the shared pref immediately, not on OK, so even a cancelled dialog
                // changes the default type for the next bookmark.
                mainApp.prefs.intopt.bookmarkUseType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        markerSpinner = customView.findViewById(R.id.spinnerMarker);
        if (spinnerTouch1 != null)
            markerSpinner.setOnTouchListener(spinnerTouch1);

        markerAdapter.setDropDownViewResource(R.layout.spinner_item);
        APIWrap.setPopupBackgroundDrawableForSpinner(markerSpinner, mainApp.prefs.getRadiusDrawable(false));
        ViewCompat.setBackgroundTintList(markerSpinner, ColorStateList.valueOf(menuTextColor));
        markerAdapter.notifyDataSetChanged();
        markerSpinner.setAdapter(markerAdapter);
        markerSpinner.setSelection(mainApp.prefs.intopt.bookmarkUseMarker);
        markerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This behaves like the type spinner: the position becomes the marker pref at
                // once.
                mainApp.prefs.intopt.bookmarkUseMarker = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        groupView = customView.findViewById(R.id.borderlayout);
        setColorForViewGroup(groupView);

        return rv;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(SAVE_START_TEXT, startText);
        outState.putInt(SAVE_MARKER_START, markerStart);
        outState.putInt(SAVE_MARKER_END, markerEnd);
        // editId is saved so a re-created dialog stays in edit mode. editableBookmark itself is
        // not saved and is read only when the bundle is null.
        outState.putLong(SAVE_EDIT_ID, editId);
    }

    /**
     * This must be called before the dialog is created, because onCreateDialog reads the item only
     * on a fresh creation.
     */
    public void setEditItem(AlOneBookmarkItem editableBookmark) {
        this.editableBookmark = editableBookmark;
    }
}
