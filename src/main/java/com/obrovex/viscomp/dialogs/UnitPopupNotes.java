/*
 * Shows a footnote text in a scrollable popup, using the first font name of the active font
 * profile and a size scaled from that profile. A second line, when present, closes the popup and
 * moves the book to the footnote's position. setNotesText must be called before onCreateDialog,
 * because the text is read there and a null value would fail at length().
 */
package com.obrovex.viscomp.dialogs;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovex.mainApp;
import com.vallezo.neverland.alreaderpro.R;

public class UnitPopupNotes extends TBaseDialog {
	/**
	 * Both fields are filled only by setNotesText; posNotes is the book position passed to
	 * gotoPos.
	 */
	private String textNotes;
	private int posNotes;


	/**
	 * Notes longer than this many characters are cut in the popup.
	 */
	private final static int MAX_NOTES_LENGTH = 2048;

	@Override
	public TYPE_DIALOG getTypeDialog() {
		return TYPE_DIALOG.popupnotes;
	}
	
	@Override
	public String getTagDialog() {
		return "popupnotes";
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = initAll(R.layout.popupnotes);
		
		ViewGroup viewG = customView.findViewById(R.id.borderlayout);
		setColorForViewGroup(viewG);

		TextView tv = customView.findViewById(R.id.text1);
		Typeface tf = mainApp.book.getFontExample(mainApp.prefs.getActiveProfileFont1().font_names[0], 0, false);
		// If no typeface is returned, the view keeps its default font.
		if (tf != null) tv.setTypeface(tf);
		// The size in px is max(7, font_sizes[0] * notes_size / 100) * displayDensity. For
		// example, size 20 with notes_size 80 gives 16, or 32 px at density 2; size 5 with
		// notes_size 100 gives 5, which is raised to 7.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(7.0f, mainApp.prefs.getActiveProfileFont1().font_sizes[0] *
				mainApp.prefs.getActiveProfileFont1().notes_size / 100.0f) * mainApp.displayDensity);

		tv = customView.findViewById(R.id.text2);
		if (tv != null) {
			setColorForView(tv);
			tv.setText(R.string.dialog_popupnotes_gotolink);

			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();

					mainApp.book.gotoPos(posNotes);
				}
			});

			tv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}

		tv = customView.findViewById(R.id.text1);
		// A note of 3000 characters shows its first 2048 followed by an ellipsis and the prompt to
		// follow the link; a note of exactly 2048 characters is shown whole.
		tv.setText(textNotes.length() > MAX_NOTES_LENGTH ?
				textNotes.substring(0, MAX_NOTES_LENGTH) + "…   " + getString(R.string.dialog_popupnotes_gotolinkforcontinuereading)
				: textNotes);
		// ScrollingMovementMethod lets the TextView scroll text that is taller than the popup.
		tv.setMovementMethod(new ScrollingMovementMethod());

		return dialog;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void setNotesText (int pos, String notes) {
		textNotes = notes;
		posNotes = pos;
	}
}
