/*
 * Lets the user preview a jump inside the open book, either by percent or by page, using a seek
 * bar and a text field that mirror each other. Every change moves mainApp.book at once through the
 * WithoutStack calls. Cancel returns to start_point, and OK records start_point through toStack.
 * The enableUpdate flag stops the seek bar and text field callbacks from re-triggering each other.
 * The Prev/Next buttons set updateAfterPageButton before turning a page, and the book then calls
 * back updateBookPosition, which refreshes both controls. onCreateDialog registers that callback
 * with setIUpdateBookPosition1.
 */
package com.obrovex.viscomp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.vallezo.neverland.alreaderpro.R;

public class UnitPreview extends TBaseDialog implements IUpdateBookPosition {
    /**
     * Bundle key that keeps start_point across recreation, so Cancel still restores the position
     * the dialog first opened at rather than a previewed one.
     */
    private final static String SAVE_START_POINT = "start_point";


     private AppCompatRadioButton rb1;
     private AppCompatRadioButton rb2;
     private SeekBar seekbar;
     private EditText edit;
     /**
      * Value of readPositionStart when the dialog was first created; Cancel jumps back to it and
      * OK passes it to toStack.
      */
     private int start_point;

     private Button btnPrev;
     private Button btnNext;

     /**
      * Cleared while one control is being updated from the other, so the listener fired by setText
      * or setProgress returns at once instead of moving the book a second time; set back to true
      * afterwards.
      */
     private volatile boolean enableUpdate = true;

    private final TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
            // Only the keyboard Done action is consumed (it closes the dialog); returning false
            // for other actions leaves them to the default handling.
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                close();
                handled = true;
            }
            return handled;
        }
    };

    protected View.OnClickListener clickPagePrev = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button stays disabled until updateBookPosition re-enables it after the book
            // reports its new position; at offset 0 no page turn is requested, so it stays
            // disabled.
            btnPrev.setEnabled(false);
            if (mainApp.book.bookInfo.readPositionStart > 0) {
                updateAfterPageButton = true;
                mainApp.book.prevPage();
            }
        }
    };

    /**
     * Set before a page turn, and once during creation, so that the next updateBookPosition call
     * refreshes the controls; calls arriving while it is false are ignored.
     */
    private boolean updateAfterPageButton = false;

    protected View.OnClickListener clickPageNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnNext.setEnabled(false);
            updateAfterPageButton = true;
            mainApp.book.nextPage();
        }
    };

     private final TextWatcher editChange =  new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (enableUpdate){
                enableUpdate = false;
                int t;
                // In percent mode the text is read as a float clamped to 0–100 and mapped to a
                // character offset, e.g. size 200000 and "37.5" give 75000, then seek bar progress
                // 37.
                if (mainApp.prefs.intopt.preview_percent) {

                    float t2;
                    if (s != null && s.length() > 0)
						t2 = finit.customStringToFloat(s.toString(), 0.0f);
                    else
                        t2 = 0.0f;
                    if (t2 < 0.0f)
                        t2 = 0.0f;
                    if (t2 > 100.0f)
                        t2 = 100.0f;

                    t = (int) (mainApp.book.bookInfo.size * t2/100);
                    // An input of 100 would give exactly size, which is past the last valid
                    // offset, so it is pulled back to size - 1.
                    if (t >= mainApp.book.bookInfo.size)
                        t = mainApp.book.bookInfo.size - 1;
                    if (t != mainApp.book.bookInfo.readPositionStart)
                        mainApp.book.gotoPosWithoutStack(t);
                    // The seek bar max is 100 in percent mode, so the fraction is dropped before
                    // setting progress.
                    t = (int) t2;
                    seekbar.setProgress(t);
                } else {
                        // In page mode an empty or unparsable entry becomes 0, and anything below
                        // 1 is raised to page 1.
                        if (s != null && s.length() > 0)
							t = finit.customStringToInt(s.toString(), 0);
                        else
                            t = 0;

						if (t < 1)
							t = 1;

						// For text books with a known page size, page p maps to offset (p - 1) *
						// pageSize, and seek bar progress is the zero-based page, e.g. pageSize
						// 2000 and page 5 give offset 8000 and progress 4.
						if (mainApp.book.bookInfo.isText && mainApp.book.bookInfo.pageSize != -1) {
							int t2 = (t - 1) * mainApp.book.bookInfo.pageSize;
							if (t2 >= mainApp.book.bookInfo.size)
								t2 = mainApp.book.bookInfo.size - 1;
							updateRealPosition(t2);
							seekbar.setProgress(t - 1);
						} else {
							// Otherwise pages are addressed directly; a number above pages is
							// replaced by the current page.
							if (t > mainApp.book.bookInfo.pages)
                                t = mainApp.book.bookInfo.page;
							updateRealPosition(t);
                        seekbar.setProgress(t);
                    }
                }
                enableUpdate = true;
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

     /**
      * Last value sent to showInfo, so the on-screen indicator is only refreshed when the shown
      * percent or page number changes; -1 forces the first update.
      */
     private int oldShowInfo = -1;

    /**
     * Interprets trealpos as a character offset in percent mode or for text books with a page
     * size, and as a page number otherwise, and skips the jump when the book is already there.
     */
    private void updateRealPosition(int trealpos) {
        if (mainApp.prefs.intopt.preview_percent) {
            if (trealpos != mainApp.book.bookInfo.readPositionStart)
                mainApp.book.gotoPosWithoutStack(trealpos);
        } else {
            if (mainApp.book.bookInfo.isText && mainApp.book.bookInfo.pageSize != -1) {
                if (trealpos != mainApp.book.bookInfo.readPositionStart)
                    mainApp.book.gotoPosWithoutStack(trealpos);
            } else {
                if (trealpos != mainApp.book.bookInfo.page)
                    mainApp.book.gotoPageWithoutStack(trealpos);
            }
        }
    }

    private final SeekBar.OnSeekBarChangeListener progressChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (enableUpdate) {
                enableUpdate = false;
                int trealpos = progress;

                if (mainApp.prefs.intopt.preview_percent) {
                    // Progress 0–100 scales the size, e.g. progress 25 with size 200000 gives
                    // offset 50000; progress 100 is clamped to size - 1.
                    trealpos = (int) (mainApp.book.bookInfo.size * (progress/100.0f));
                    if (trealpos >= mainApp.book.bookInfo.size)
						trealpos = mainApp.book.bookInfo.size - 1;
				} else {
					if (mainApp.book.bookInfo.isText && mainApp.book.bookInfo.pageSize != -1) {
						// Progress is the zero-based page index here, so the offset is progress *
						// pageSize, clamped to the last character.
						trealpos = (int) ((float) progress * mainApp.book.bookInfo.pageSize);
						if (trealpos >= mainApp.book.bookInfo.size)
							trealpos = mainApp.book.bookInfo.size - 1;
					}
				}
				updateRealPosition(trealpos);
                if (mainApp.prefs.intopt.preview_percent) {
					// This setText fires editChange, but enableUpdate is false at this point, so
					// the book is not moved again.
					edit.setText(String.format("%5.02f", (float)progress));
					if (oldShowInfo != progress) {
						if (mainApp.mainActivity != null)
                            mainApp.mainActivity.showInfo(finit.SHOWINFOTYPE.scrollpercent, Integer.toString(progress));

    					oldShowInfo = progress;
                    }
                } else {
                        int tprogress;
                        if (mainApp.book.bookInfo.isText && mainApp.book.bookInfo.pageSize != -1) {
                            // Converts the offset back to a one-based page for display, e.g. 8000
                            // / 2000 + 1 = 5; a pageSize of 0 is replaced by 1 to avoid dividing
                            // by zero.
                            tprogress = trealpos / (mainApp.book.bookInfo.pageSize > 0 ? mainApp.book.bookInfo.pageSize : 1) + 1;
                        } else
                            tprogress = progress;
                        edit.setText(Integer.toString(tprogress));
                        if (oldShowInfo != tprogress) {
                            if (mainApp.mainActivity != null)
                                mainApp.mainActivity.showInfo(finit.SHOWINFOTYPE.scrollpage, Integer.toString(tprogress));

                            oldShowInfo = tprogress;
                        }
                }
                enableUpdate = true;
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final CompoundButton.OnCheckedChangeListener radioChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Both radio buttons share this listener; only the newly checked one acts, and only
            // when it changes the stored mode (rb1 means percent).
            if (isChecked) {
                if (mainApp.prefs.intopt.preview_percent != (buttonView == rb1)) {
                    mainApp.prefs.intopt.preview_percent = buttonView == rb1;
                    // Blocks the seek bar and edit listeners while the range and values are
                    // rebuilt, so switching modes never moves the book.
                    enableUpdate = false;
                    if (mainApp.prefs.intopt.preview_percent) {
                        seekbar.setMax(100);
                    } else {
                        seekbar.setMax(mainApp.book.bookInfo.pages);
                    }
                    if (mainApp.prefs.intopt.preview_percent) {
                        // Current offset as a percent, e.g. 50000 of 200000 gives 25.0 for both
                        // progress and text.
                        float t2 = mainApp.book.bookInfo.readPositionStart * 100.0f / mainApp.book.bookInfo.size;
                        seekbar.setProgress((int) t2);
                        if (mainApp.prefs.intopt.preview_percent) {
                            edit.setText(String.format("%5.02f", t2));
                        } else {
                            int tprogress;
                            tprogress = mainApp.book.bookInfo.readPositionStart / (mainApp.book.bookInfo.pageSize > 0 ? mainApp.book.bookInfo.pageSize : 1) + 1;
                            edit.setText(Integer.toString(tprogress));
                        }
                    } else {
                        // The page-mode text is shown one-based, while the seek bar keeps the
                        // zero-based page index.
                        if (mainApp.book.bookInfo.isText && mainApp.book.bookInfo.pageSize != -1) {
                            float t2 = mainApp.book.bookInfo.readPositionStart / mainApp.book.bookInfo.pageSize;
                            seekbar.setProgress((int) t2);
                            edit.setText(Integer.toString((int) t2 + 1));
                        } else {
                            seekbar.setProgress(mainApp.book.bookInfo.page);
                            edit.setText(Integer.toString(mainApp.book.bookInfo.page));
                        }
                    }
                    enableUpdate = true;
                }
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogMayUseKeyboard1 = true;

        Dialog dialog = initAll(R.layout.progress_preview);

        setColorForViewGroup((ViewGroup) customView.findViewById(R.id.mainmenuborderpanel));

        rb1 = customView.findViewById(R.id.radioButton1);
        rb2 = customView.findViewById(R.id.radioButton2);
        // The checked states are set before any listener is attached, so restoring the saved mode
        // does not run radioChange.
        rb1.setChecked(mainApp.prefs.intopt.preview_percent);
        rb2.setChecked(!mainApp.prefs.intopt.preview_percent);
        rb1.setOnCheckedChangeListener(radioChange);
        rb2.setOnCheckedChangeListener(radioChange);

        // A fresh dialog takes the current position as its start; a recreated one keeps the saved
        // start, since the book may already sit on a previewed spot.
        if (savedInstanceState == null) {
            start_point = mainApp.book.bookInfo.readPositionStart;
        } else {
            start_point = savedInstanceState.getInt(SAVE_START_POINT);
        }
        seekbar = customView.findViewById(R.id.seekBar1);
        APIWrap.setSeekBarTint(seekbar);
        // The seek bar range depends on the mode: 0–100 for percent, 0–pages otherwise.
        if (mainApp.prefs.intopt.preview_percent) {
            seekbar.setMax(100);
        } else {
            seekbar.setMax(mainApp.book.bookInfo.pages);
        }
        edit = customView.findViewById(R.id.edit1);
        APIWrap.setEditTextTint(edit);
        edit.setOnEditorActionListener(actionListener);

        seekbar.setOnSeekBarChangeListener(progressChange);
        edit.addTextChangedListener(editChange);
        rb1.setOnCheckedChangeListener(radioChange);
        rb2.setOnCheckedChangeListener(radioChange);

        APIWrap.setRadioButtonTint(rb1);
        APIWrap.setRadioButtonTint(rb2);

        Button btnCancel = customView.findViewById(R.id.buttonCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel undoes the preview by jumping back to start_point without touching the
                // stack.
                if (mainApp.book.bookInfo.readPositionStart != start_point)
                    mainApp.book.gotoPosWithoutStack(start_point);
                close();
            }
        });
        APIWrap.setTooltipTextForButton(btnCancel, R.string.tooltip_cancel);

        Button btnOk = customView.findViewById(R.id.buttonOk);
        btnOk.setTag(null);
        btnOk.setOnClickListener(clickCloseAndCommand);
        APIWrap.setTooltipTextForButton(btnOk, R.string.tooltip_ok);

        // From here on, position changes in the book are reported to updateBookPosition.
        mainApp.book.setIUpdateBookPosition1(this);

        btnPrev = customView.findViewById(R.id.buttonPagePrev);
        btnPrev.setTag(null);
        btnPrev.setOnClickListener(clickPagePrev);
        APIWrap.setTooltipTextForButton(btnPrev, R.string.tooltip_page_prev);

        btnNext = customView.findViewById(R.id.buttonPageNext);
        btnNext.setTag(null);
        btnNext.setOnClickListener(clickPageNext);
        APIWrap.setTooltipTextForButton(btnNext, R.string.tooltip_page_next);
        // Forces one refresh so both controls start out showing start_point.
        updateAfterPageButton = true;
        updateBookPosition(start_point);

        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.preview;
    }

    @Override
    public String getTagDialog() {
        return "preview";
    }

    @Override
    protected void onClickCloseAndCommand() {
        // The WithoutStack jumps made while previewing leave no history, so on OK the position
        // from before the preview is recorded with toStack if the book moved.
        if (mainApp.book.bookInfo.readPositionStart != start_point)
            mainApp.book.toStack(start_point);

        super.onClickCloseAndCommand();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(SAVE_START_POINT, start_point);

    }

    @Override
    public void updateBookPosition(int position) {
        // Refreshes the controls from the reported position only after a page button or the
        // initial setup, then re-enables both page buttons; e.g. position 50000 of size 200000
        // shows "25.00" and progress 25.
        if (updateAfterPageButton) {
            enableUpdate = false;
            int pos = -1;
            if (mainApp.prefs.intopt.preview_percent) {
                edit.setText(String.format("%5.02f", position * 100.0f / mainApp.book.bookInfo.size));
                pos = (int)((position * 100.0f) / mainApp.book.bookInfo.size);
            } else {
                edit.setText(Integer.toString(mainApp.book.bookInfo.page));
                if (mainApp.book.bookInfo.isText && mainApp.book.bookInfo.pageSize != -1) {
                    // Zero-based page index for the seek bar, with a pageSize of 0 treated as 1.
                    pos = (position)  / (mainApp.book.bookInfo.pageSize > 0 ? mainApp.book.bookInfo.pageSize : 1);
                } else {
                    pos = mainApp.book.bookInfo.page;
                }
            }
            seekbar.setProgress(pos);
            updateAfterPageButton = false;
            btnPrev.setEnabled(true);
            btnNext.setEnabled(true);
            enableUpdate = true;
        }
    }
}
