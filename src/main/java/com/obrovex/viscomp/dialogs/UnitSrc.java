/*
 * Shows the book source between two positions in a dialog, either read-only or, when the book
 * supports editing, in an editable field with save and undo. prepareForEdit escapes the source so
 * tabs, line breaks, backslashes and no-break spaces appear as backslash codes. getTextFromEdit
 * turns the edited text back before it is compared with the original or saved. setMarkText colors
 * tags, entities and codes, and runs again after each non-empty change. A spinner of insertable
 * patterns, loaded once into a shared static list from a file or built-in defaults, feeds
 * addPattern.
 */
package com.obrovex.viscomp.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.obrovex.book.TBook;
import com.obrovex.text.CharClass;
import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCustomDevice;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;
import java.util.List;

public class UnitSrc extends TBaseDialog {

	Spinner spinner;

	EditText edit;
	Button btnSave;
	Button btnUndo;
	Button btnTag;

	TextView text;

	/**
	 * initText0 holds the unescaped source as fetched, activeText the escaped form first shown,
	 * and resText the decoded current edit, or null while the field is empty.
	 */
	String initText0;
	String activeText;
	String resText;

	/**
	 * These stay -1 until setSelection is called; onCreateDialog then falls back to the book's
	 * read positions.
	 */
	private int selStart = -1;
	private int selEnd = -1;

	/**
	 * This is the pattern currently chosen in the spinner; the tag button does nothing while it is
	 * null.
	 */
	String selectTag = null;

	boolean isEdit = false;

	/**
	 * The list is static, so the patterns are read once and shared by every dialog instance until
	 * clearTagArray empties it.
	 */
	private final static ArrayList<String> tagList = new ArrayList<>();

	private static final String SAVE_TEXT_SRC = "src";
	private static final String SAVE_TEXT_EDIT = "edit";


	@Override
	public TYPE_DIALOG getTypeDialog() {
		return TYPE_DIALOG.srcedit;
	}


	private static final int MODE_SIMPLEINSERT	= 0;
	private static final int MODE_MASKINSERT	= 1;
	/**
	 * The selection ends are ordered first because the start can lie after the end when text is
	 * selected backwards.
	 */
	private void addPattern(String pattern) {
		int sStart = Math.min(edit.getSelectionStart(), edit.getSelectionEnd());

		int sEnd = Math.max(edit.getSelectionStart(), edit.getSelectionEnd());


		StringBuilder tmp = new StringBuilder(pattern);

		int ptr = 0;
		// After each literal backslash-r or backslash-n code a real line break is added, matching
		// what prepareForEdit produces, so an inserted pattern shows its line breaks in the
		// editor; the search then resumes one past the match.
		while ((ptr = tmp.indexOf("\\r", ptr)) != -1) {
			tmp.insert(ptr + 2, '\r');
			ptr += 1;
		}
		ptr = 0;
		while ((ptr = tmp.indexOf("\\n", ptr)) != -1) {
			tmp.insert(ptr + 2, '\n');
			ptr += 1;
		}


		String post = tmp.toString();

		int mode = MODE_SIMPLEINSERT;

		String first = null;
		String second = null;


		try {
			// Only the first %s splits the pattern; anything after it, including another %s, goes
			// into second unchanged.
			ptr = post.indexOf("%s");

			if (ptr != -1) {
				mode = MODE_MASKINSERT;
				first = post.substring(0, ptr);
				second = post.substring(ptr + 2, post.length());
			}
		} catch (Exception ignored) {}

		switch (mode) {
			case MODE_SIMPLEINSERT:
				// Without %s the pattern replaces the selected text, or is inserted at the caret.
				if (sStart == sEnd)
					edit.getText().insert(sStart, post);
				else
					edit.getText().replace(sStart, sEnd, post);
				break;

			case MODE_MASKINSERT:

				// With no selection, clipboard text fills the %s slot. Each insert goes at the
				// same index, so second goes in first and first goes in last, giving first, then
				// the clip, then second.
				if (sStart == sEnd) {
					String cliptext = null;
					ClipboardManager cm = (ClipboardManager)mainApp.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
					if (cm.hasText())
						cliptext = cm.getText().toString();

					if (cliptext != null) {
						edit.getText().insert(sStart, second);
						edit.getText().insert(sStart, cliptext);
						edit.getText().insert(sStart, first);
					} else {
						edit.getText().insert(sStart, second);
						edit.getText().insert(sStart, first);
					}
				} else {
					// With a selection, second goes in at the end before first goes in at the
					// start, so sStart stays valid; for <strong>%s</strong> over abc at 5..8 the
					// result is <strong>abc</strong>.
					edit.getText().insert(sEnd, second);
					edit.getText().insert(sStart, first);
				}

				break;
		}

	}

	/**
	 * Emptying the list makes the next loadTagArray read the pattern file again.
	 */
	public static void clearTagArray() {
		tagList.clear();
	}

	// Control characters are dropped; escape sequences are turned back into their characters
	private String getTextFromEdit(String src) {
		StringBuilder res = new StringBuilder();

		for (int i = 0; i < src.length(); i++) {
			// Dropping control characters removes the real line breaks that prepareForEdit adds
			// after each r and n code, so only the codes decide the line breaks in the result.
			if (src.charAt(i) < 32) continue;

			// A backslash and the character after it are both consumed; an unknown code yields
			// nothing, and a backslash at the very end is dropped.
			if (src.charAt(i) == '\\') {
				if (i + 1 < src.length()) {
					switch (src.charAt(i + 1)) {
						case '\\': 	res.append('\\'); 	break;
						case 't': 	res.append('\t'); 	break;
						case 'T': 	res.append('\t'); 	break;
						case 'r': 	res.append('\r'); 	break;
						case 'n': 	res.append('\n'); 	break;
						case 'N': 	res.append('\n'); 	break;
						case 'R': 	res.append('\r'); 	break;
						case '_': 	res.append('\u00A0');	break;

					}
					i++;
				}
			} else
				res.append(src.charAt(i));
		}
		return res.toString();
	}

	public static void loadTagArray() {
		if (tagList.size() != 0) return;

		// Each line of the file is one pattern: any control character ends a pattern and empty
		// pieces are skipped, so CRLF line ends add nothing.
		String customPath = mainApp.customDevice.assetsPath + "pattern.utf8";

		String s = mainApp.customDevice.getFileAsString(customPath, "UTF-8");

		if (s != null && s.length() != 0) {
			StringBuilder tag = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) < 32) {
					if (tag.length() > 0)
						tagList.add(tag.toString());
					tag.setLength(0);
				} else
					tag.append(s.charAt(i));
			}
			if (tag.length() > 0)
				tagList.add(tag.toString());
		}

		// When the file is missing, empty or holds only control characters, built-in patterns are
		// used and written back one per CRLF line, so later loads read them from the file.
		if (tagList.size() == 0) {
			tagList.add("<>");
			tagList.add("&#;");
			tagList.add("</>");
			tagList.add("<></>");
			tagList.add("<p>");
			tagList.add("</p>");
			tagList.add("<p></p>");
			tagList.add("\\r\\n<p></p>\\r\\n");
			tagList.add("\\r\\n");
			tagList.add("<emphasis></emphasis>");
			tagList.add("<strong></strong>");
			tagList.add("<emphasis>%s</emphasis>");
			tagList.add("<strong>%s</strong>");
			tagList.add("<>%s</>");

			StringBuilder b = new StringBuilder();
			for (int i = 0; i < tagList.size(); i++) {
				b.append(tagList.get(i));
				b.append("\r\n");
			}
			mainApp.customDevice.setFileAsString(b.toString(), customPath, "UTF-8");
		}
	}


	/**
	 * For tab this writes backslash-t, for a no-break space backslash-underscore, and for a
	 * backslash two backslashes. CR and LF keep their real character after the code so the text
	 * still breaks lines in the editor. A CR LF pair becomes code, CR, code, LF, and
	 * getTextFromEdit drops the raw CR and LF to give CR LF again.
	 */
	private String prepareForEdit(String src) {
		StringBuilder res = new StringBuilder();

		for (int i = 0; i < src.length(); i++) {
			switch (src.charAt(i)) {
				case '\\':
					res.append('\\');
					res.append('\\');
					break;

				case '\t':
					res.append('\\');
					res.append('t');
					break;

				case '\r':
					res.append('\\');
					res.append('r');
					res.append('\r');
					break;

				case '\n':
					res.append('\\');
					res.append('n');
					res.append('\n');
					break;

				case '\u00A0':
					res.append('\\');
					res.append('_');
					break;

				default:
					res.append(src.charAt(i));
			}
		}
		return res.toString();
	}

	void initSpinnerForTagAdapter(Spinner spinner) {
		ArrayAdapter<String> adapter = new TagArrayAdapter(getContext(),
				R.layout.spinner_item, tagList);

		adapter.setDropDownViewResource(R.layout.spinner_item);
		adapter.notifyDataSetChanged();

		spinner.setAdapter(adapter);

		APIWrap.setPopupBackgroundDrawableForSpinner(spinner, mainApp.prefs.getRadiusDrawable(false));

		// The spinner position is kept in prefs across dialogs; an out-of-range value falls back
		// to the first pattern.
		int savedpos = mainApp.prefs.intopt.activeEditTag;
		if (savedpos < 0 || savedpos >= adapter.getCount())
			savedpos = 0;

		spinner.setSelection(savedpos);

		ViewCompat.setBackgroundTintList(spinner, ColorStateList.valueOf(menuTextColor));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Only when a view exists is the position kept in prefs and marked for underlining
				// in the drop-down, and its pattern made selectTag.
				if (view == null) return;

				mainApp.prefs.intopt.activeEditTag = position;
				((TagArrayAdapter)adapterView.getAdapter()).selNum = position;
				((TextView) view).setTextColor(menuTextColor);
				selectTag = (String) adapterView.getAdapter().getItem(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	/**
	 * Drop-down rows are drawn start-aligned with the selected row underlined, and the closed
	 * spinner end-aligned, all in the menu text color.
	 */
	public class TagArrayAdapter extends ArrayAdapter<String> {

		int selNum = -1;

		public TagArrayAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getDropDownView(position, convertView, parent);

			if (view == null) return null;

			// Rows are recycled, so the underline flag is cleared first and set again only for
			// selNum.
			view.setPaintFlags(view.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
			if (selNum == position)
				view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

			view.setGravity(Gravity.START | Gravity.CENTER);

			view.setTextColor(menuTextColor);

			return view;
		}

		@Override
		public  @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			TextView view = (TextView) super.getDropDownView(position, convertView, parent);

			if (view == null) return null;

			view.setGravity(Gravity.END | Gravity.CENTER);

			view.setTextColor(menuTextColor);

			return view;
		}
	}

	/**
	 * Earlier color spans are cleared, then three passes give tags, entities and backslash codes
	 * each their own color.
	 */
	private void setMarkText(Spannable str) {
		ForegroundColorSpan[] spi = str.getSpans(0, str.length(), ForegroundColorSpan.class);
		for (int i = 0; i < spi.length; i++)
			str.removeSpan(spi[i]);

		int position = -1;

		for (int i = 0; i < str.length(); i++) {
			// A second < before any > colors from the earlier < through the new one and restarts
			// there, so in a<b<c> the spans are 1..4 and 3..6.
			if (str.charAt(i) == '<') {
				if (position != -1)
					str.setSpan(new ForegroundColorSpan(0xFF43A047), position, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				position = i;
			} else if (position != -1 && str.charAt(i) == '>') {
				str.setSpan(new ForegroundColorSpan(0xFF43A047), position, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				position = -1;
			}
		}
		// A tag still open at the end is colored through the last character.
		if (position != -1 && str.length() > position) {
			str.setSpan(new ForegroundColorSpan(0xFF43A047), position, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		position = -1;
		for (int i = 0; i < str.length(); i++) {
			// An entity runs from & to the first character that is not a letter, digit or #. A
			// closing ; is included and any other ending character is not, so &amp; spans 0..5 and
			// &lt x spans 0..3. An & still open at the end gets no color.
			if (str.charAt(i) == '&') {
				position = i;
			} else if (position != -1 &&
					!CharClass.isLetter(str.charAt(i)) &&
					!CharClass.isDigit(str.charAt(i))
					&& str.charAt(i) != '#') {
				int end = i + ((str.charAt(i) == ';') ? 1 : 0);
				str.setSpan(new ForegroundColorSpan(0xFFF4511E), position, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				position = -1;
			}
		}

		for (int i = 0; i < str.length(); i++) {
			// Each backslash colors itself and the next character, which is then skipped so a
			// doubled backslash counts as one code; a final lone backslash colors only itself.
			if (str.charAt(i) == '\\') {
				if (i == str.length() - 1)
					str.setSpan(new ForegroundColorSpan(0xFF00ACC1), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				else
					str.setSpan(new ForegroundColorSpan(0xFF00ACC1), i, i + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				i++;
			}
		}
	}


	@SuppressLint("SetTextI18n")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = initAll(R.layout.srcedit);

		ViewGroup vg = customView.findViewById(R.id.layoutButtonEdit);

		text = customView.findViewById(R.id.text1);
		edit = customView.findViewById(R.id.edit1);

		btnSave = customView.findViewById(R.id.buttonSave);
		btnUndo = customView.findViewById(R.id.buttonUndo);
		spinner = customView.findViewById(R.id.spinner1);
		btnTag = customView.findViewById(R.id.buttonTag);

		APIWrap.setTooltipTextForButton(btnSave, R.string.tooltip_src_save);
		APIWrap.setTooltipTextForButton(btnUndo, R.string.tooltip_src_undo);
		APIWrap.setTooltipTextForButton(btnTag, R.string.tooltip_src_addtag);

		// Editing is offered only when the book reports support for it, and the two flags below
		// follow that choice.
		isEdit = mainApp.book.bookInfo.supportEdit;
		canClose = !isEdit;
		dialogMayUseKeyboard1 = isEdit;

		if (savedInstanceState == null) {
			// A range given through setSelection before creation wins; otherwise the current read
			// range is used.
			if (selStart == -1 || selEnd == -1) {
				selStart = mainApp.book.bookInfo.readPositionStart;
				selEnd = mainApp.book.bookInfo.readPositionEnd;
			}

			initText0 = mainApp.book.getSource(selStart, selEnd);
			activeText = prepareForEdit(initText0);

		} else {
			// The edit was saved decoded, so it is escaped again here, while initText0 keeps the
			// original that undo and the change check compare against.
			initText0 = (String) savedInstanceState.getCharSequence(SAVE_TEXT_SRC);
			activeText = prepareForEdit(savedInstanceState.getCharSequence(SAVE_TEXT_EDIT).toString());
		}

		loadTagArray();
		initSpinnerForTagAdapter(spinner);

		setColorForViewGroup(customView.findViewById(R.id.settingsconfirm));


        Button btn;
		btn = customView.findViewById(R.id.buttonOk);
		if (btn != null) {
			btn.setText(R.string.font_icon_cancel);
			btn.setTag(null);
			btn.setOnClickListener(clickClose);
		}
		APIWrap.setTooltipTextForButton(btn, R.string.tooltip_cancel);

		setColorForViewGroup(customView.findViewById(R.id.borderlayout));

		if (isEdit) {
			vg.setVisibility(View.VISIBLE);
			btnUndo.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.VISIBLE);

			btnUndo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					edit.setText(new SpannableString(prepareForEdit(initText0)));
				}
			});

			btnTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (selectTag != null)
						addPattern(selectTag);
				}
			});

			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// resText is null whenever the field is empty, so an empty edit shows the
					// empty-file toast instead of saving.
					if (resText != null && resText.length() > 0) {
						// The edited text and temp path go into the book's edit info before
						// saveEditSource; the active dialog is closed only on success.
						mainApp.book.editInfo.text = resText;
						mainApp.book.editInfo.path = mainApp.customDevice.tmpPath;
						if (mainApp.book.saveEditSource()) {
							TBaseDialog tBaseDialog = mainApp.getActiveDialog();

							if (tBaseDialog != null)
								tBaseDialog.close();
						}
						else
							mainApp.customDevice.showToast(view.getContext(), R.string.dialog_editini_errorsavedata);

					} else
						mainApp.customDevice.showToast(view.getContext(), R.string.dialog_editini_fileempty);
				}
			});


			loadTagArray();
			initSpinnerForTagAdapter(spinner);

			text.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			edit.addTextChangedListener(
					new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

						@Override
						public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

						@Override
						public void afterTextChanged(Editable editable) {
							// resText is reset first so an emptied field leaves it null, and the
							// buttons then keep their previous state.
							resText = null;
							if (editable != null && editable.length() > 0) {

								// Recoloring works on the Editable itself, so the marks follow
								// each change.
								setMarkText(editable);

								resText = getTextFromEdit(editable.toString());

								// Save and undo are enabled only when the decoded text differs
								// from the original; typing back to the original disables them
								// again.
								if (resText != null && !resText.contentEquals(initText0)) {
									btnSave.setEnabled(true);
									btnUndo.setEnabled(true);
								}
								else {
									btnSave.setEnabled(false);
									btnUndo.setEnabled(false);
								}
								if (btnSave.getVisibility() == View.VISIBLE && btnSave.isEnabled())
									btnSave.setTextColor(menuAccentColor);
								else
									btnSave.setTextColor(menuDisableColor);

								if (btnUndo.getVisibility() == View.VISIBLE &&
										btnUndo.isEnabled()) {
									btnUndo.setTextColor(menuAccentColor);
								} else {
									btnUndo.setTextColor(menuDisableColor);
								}
							}
						}
					}
			);
		} else {
			edit.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
			btnUndo.setVisibility(View.INVISIBLE);
			btnSave.setVisibility(View.INVISIBLE);
			vg.setVisibility(View.GONE);
		}

		// In edit mode setText fires the watcher above, which colors the text and sets the
		// buttons; read-only text is colored here directly. If this throws, both views are left
		// empty.
		try {
			SpannableString b = new SpannableString(activeText);

			if (isEdit)
				edit.setText(b);
			else {
				setMarkText(b);
				text.setText(b);
			}
		} catch (Exception e) {
			edit.setText(null);
			text.setText(null);
		}

		return dlg;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		// The edit is stored decoded and read-only mode stores the original; onCreateDialog
		// escapes either again on restore.
		outState.putCharSequence(SAVE_TEXT_SRC, initText0);

		if (isEdit)
			outState.putCharSequence(SAVE_TEXT_EDIT, getTextFromEdit(String.valueOf(edit.getText())));
		else
			outState.putCharSequence(SAVE_TEXT_EDIT, initText0);
	}

	/**
	 * This must be called before onCreateDialog on a fresh start to show a range other than the
	 * read position.
	 */
	public void setSelection(int start, int end) {
		selStart = start;
		selEnd = end;
	}

	@Override
	public String getTagDialog() {
		return "srcedit";
	}
}
