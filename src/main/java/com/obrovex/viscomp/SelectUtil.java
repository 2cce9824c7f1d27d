/*
 * Drives the floating menu shown over a text selection in the main activity. initAll finds each
 * button in the parent activity and attaches handlers that read the selection from the shared
 * book, act on it (bookmark, copy, search, dictionary, speech, source edit, share) and mostly
 * finish by clearing every selection. numSelectedScreen tracks page turns made while selecting;
 * prepareAllButtons turns it into visibility, enabled state and width of the arrow buttons, and
 * initSelectMenu must follow it because it recolors buttons from that state. showSelectMenu places
 * the panel near a tap, then prepares, recolors and shows it; freeAll drops every view reference.
 */
package com.obrovex.viscomp;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obrovex.book.TBook;
import com.obrovex.engbook.forpublic.SelectionRange;
import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCommands;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

public class SelectUtil {

    /**
     * Owning activity, source of every button and of the panel and text views; it is null after
     * freeAll.
     */
    private TMainActivity parent = null;
    /**
     * Highest value of numSelectedScreen; at this count the right arrow is disabled, so right taps
     * stop there.
     */
    private static final int MAX_SELECT_PAGE = 3;
    /**
     * Incremented by the right arrow, decremented by the left and reset to 0 by first; 0 means the
     * selection is still on its starting screen.
     */
    private int numSelectedScreen = 0;

    private Button btnShare = null;
    private Button btnShareLast = null;
    private Button btnCopy = null;
    private Button btnDict = null;
    private Button btnBmk = null;
    private Button btnTTS = null;
    private Button btnClose = null;
    private Button btnLeft = null;
    private Button btnRight = null;

    public SelectUtil(TMainActivity parent) {
        this.parent = parent;
    }

    /**
     * Must run after the activity's layout is set, since each button comes from
     * parent.findViewById; the handlers read the book and preferences at click time, not here.
     */
    public void initAll() {
        btnBmk = parent.findViewById(R.id.buttonAddBookmark);
        if (btnBmk != null) {
            btnBmk.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // reverseBookmark swaps tap and long press: normally a tap adds a cite and a
                    // long press a quick cite, and the reverse when the option is set.
                    mainApp.commands.commandSystem(mainApp.prefs.options.reverseBookmark ? finit.ECOMMANDS.command_add_quickcite : finit.ECOMMANDS.command_add_cite);
                }

            });

            btnBmk.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mainApp.commands.commandSystem(mainApp.prefs.options.reverseBookmark ? finit.ECOMMANDS.command_add_cite : finit.ECOMMANDS.command_add_quickcite);
                    return true;
                }
            });
        }

        btnClose= parent.findViewById(R.id.buttonClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);
                }

            });
        }

        btnCopy = parent.findViewById(R.id.buttonCopy);
        if (btnCopy != null) {
            btnCopy.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    String out = mainApp.book.getSelectText(false);
                    // Empty or null text is not copied, but the selection is cleared in every
                    // case.
                    if (out != null && !out.isEmpty()) {
                        mainApp.customDevice.copyTextToClipboard(out);
                    }
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);
                }
            });

            btnCopy.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    String out = mainApp.book.getSelectText(true);
                    if (out != null && !out.isEmpty()) {
                        // lastSearch keeps its previous value when the selection is empty; the
                        // selection is cleared before the search command is issued.
                        mainApp.prefs.intopt.lastSearch = out;
                    }

                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_search);

                    return true;
                }
            });
        }

        btnDict = parent.findViewById(R.id.buttonDictionary);
        if (btnDict != null) {
            btnDict.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    TBook t = mainApp.book;
                    String out = t.getSelectText(true);

                    if (out != null && !out.isEmpty()) {
                        SelectionRange pos = t.getSelectionRange();
                        // A missing range becomes a default SelectionRange so its start and end
                        // can still be passed; a tap asks for AUTO mode, the long press below for
                        // TRANSLATE.
                        if (pos == null)
                            pos = new SelectionRange();
                        mainApp.customDevice.callDictionary(out, pos.start, pos.end, TCustomDevice.DICTIONARU_USE.AUTO);
                    }

                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);
                }
            });

            btnDict.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    TBook t = mainApp.book;
                    String out = t.getSelectText(false);

                    if (out != null && !out.isEmpty()) {
                        SelectionRange pos = t.getSelectionRange();
                        if (pos == null)
                            pos = new SelectionRange();
                        mainApp.customDevice.callDictionary(out, pos.start, pos.end, TCustomDevice.DICTIONARU_USE.TRANSLATE);
                    }

                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);

                    return true;
                }
            });
        }

        btnTTS = parent.findViewById(R.id.buttonTTS);
        // Speech handlers are attached only when the device supports TTS, and the button starts
        // enabled only for text books.
        if (btnTTS != null && mainApp.customDevice.supportTTS) {
            btnTTS.setEnabled(mainApp.book.bookInfo.isText);
            btnTTS.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    TBook book = mainApp.book;
                    SelectionRange sr = book.getSelectedPoint(true);
                    SelectionRange er = book.getSelectedPoint(false);
                    TCommands commands = mainApp.commands;

                    commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);

                    if (sr != null && er != null) {
                        // The start coordinate goes in the high 32 bits and the end in the low
                        // ones: sr.coord 5 and er.coord 9 give 0x0000000500000009.
                        long pp = (long) er.coord | ((long) sr.coord << 32);
                        commands.commandSystem(finit.ECOMMANDS.command_tts, pp);
                    }
                }

            });

            btnTTS.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed when the book has no source
                    // support or when either selection point is missing.
                    if (!mainApp.book.bookInfo.supportSource) {
                        return false;
                    }
                    SelectionRange sr = mainApp.book.getSelectedPoint(true);
                    SelectionRange er = mainApp.book.getSelectedPoint(false);

                    if ((sr != null) && (er != null)) {
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);

                        Intent intent = new Intent();

                        // The selection start and end coordinates travel as the showdialog_tap_x
                        // and showdialog_tap_y extras of the srcedit dialog.
                        intent.putExtra("showdialog_tap_x", sr.coord);
                        intent.putExtra("showdialog_tap_y", er.coord);

                        mainApp.mainActivity.showBaseDialog(TBaseDialog.TYPE_DIALOG.srcedit, intent);

                    } else
                        return false;

                    return true;
                }
            });
        }

        btnRight = parent.findViewById(R.id.buttonRight);
        if (btnRight != null) {
            btnRight.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);

                    // The page command runs before the count changes; the buttons are then
                    // re-prepared and recolored so they match the new count.
                    numSelectedScreen++;

                    prepareAllButtons();
                    initSelectMenu(parent.PanelSelect);
                }
            });
        }

        btnLeft = parent.findViewById(R.id.buttonLeft);
        if (btnLeft != null) {
            btnLeft.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_prev_page);

                    // Mirrors the right arrow; the left arrow is disabled or hidden at 0, which
                    // keeps this button from taking the count below zero.
                    numSelectedScreen--;

                    prepareAllButtons();
                    initSelectMenu(parent.PanelSelect);
                }
            });
        }

        btnShare = parent.findViewById(R.id.buttonShareText);
        btnShare.setEnabled(true);
        if (btnShare != null) {
            btnShare.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    String out = mainApp.book.getSelectText(false);
                    if (out != null && !out.isEmpty()) {
                        // A tap shares the bare text; the long press below prefixes author and
                        // title and the reading percent.
                        mainApp.customDevice.openExternal(out, TCustomDevice.SHARE_OBJECT.text, null);
                    }
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);
                }

            });

            btnShare.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    TBook t = mainApp.book;
                    String out = t.getSelectText(false);
                    if (out != null && !out.isEmpty()) {
                        out = t.getStatusInfo(finit.ESTATUSINFO.authortitle) +
                                String.format(" > %05.2f%%", t.bookInfo.percent) + "\n\n" + out;
                        mainApp.customDevice.openExternal(out, TCustomDevice.SHARE_OBJECT.text, null);
                    }
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);
                    return true;
                }
            });
        }

        btnShareLast = parent.findViewById(R.id.buttonShareLast);
        if (btnShareLast != null) {
            // Enabled only when a last share target is available; both handlers use
            // SHARE_OBJECT.lastsharetext instead of text.
            btnShareLast.setEnabled(mainApp.customDevice.isFavorShareTextAvailable());
            btnShareLast.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    String out = mainApp.book.getSelectText(false);
                    if (out != null && !out.isEmpty()) {
                        mainApp.customDevice.openExternal(out, TCustomDevice.SHARE_OBJECT.lastsharetext, null);
                    }
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);
                }

            });

            btnShareLast.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    TBook t = mainApp.book;
                    String out = t.getSelectText(false);
                    if (out != null && !out.isEmpty()) {
                        out = t.getStatusInfo(finit.ESTATUSINFO.authortitle) +
                                String.format(" > %05.2f%%", t.bookInfo.percent) + "\n\n" + out;
                        mainApp.customDevice.openExternal(out, TCustomDevice.SHARE_OBJECT.lastsharetext, null);
                    }
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);
                    return true;
                }
            });
        }

        // Colors the buttons once after wiring; the arrow state is not prepared until first or
        // showSelectMenu runs.
        initSelectMenu(parent.PanelSelect);
    }

    public void first() {
        // Starts a new selection at screen 0, which disables the left arrow and, when TTS is
        // supported, also hides it.
        numSelectedScreen = 0;

        prepareAllButtons();
        initSelectMenu(parent.PanelSelect);
    }

    public void freeAll() {
        // Drops every view and the activity reference; initAll must run again before the buttons
        // or the panel are used.
        btnTTS = null;
        btnLeft = null;
        btnRight = null;
        btnShare = null;
        btnShareLast = null;
        btnBmk = null;
        btnDict = null;
        btnCopy = null;
        btnClose = null;
        parent = null;
    }

    private void prepareAllButtons() {
        TBook t = mainApp.book;

        btnCopy.setEnabled(t.bookInfo.isText);
        btnDict.setEnabled(t.bookInfo.isText);
        btnShare.setEnabled(t.bookInfo.isText);
        btnShareLast.setEnabled(t.bookInfo.isText);

        // Without TTS both arrows stay visible and only their enabled state changes; with TTS an
        // arrow that cannot be used is hidden instead.
        if (!mainApp.customDevice.supportTTS) {
            btnTTS.setVisibility(View.GONE);

            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);

            // At 0 only right may be enabled, at MAX_SELECT_PAGE only left, and in between both;
            // right is also disabled on the book's last page.
            switch (numSelectedScreen) {
                case 0:
                    btnRight.setEnabled(!t.bookInfo.isLastPage);
                    btnLeft.setEnabled(false);
                    break;
                case MAX_SELECT_PAGE:
                    btnRight.setEnabled(false);
                    btnLeft.setEnabled(true);
                    break;
                default:
                    btnRight.setEnabled(!t.bookInfo.isLastPage);
                    btnLeft.setEnabled(true);
                    break;
            }
        } else {
            btnTTS.setEnabled(t.bookInfo.isText);

            ViewGroup.LayoutParams layoutParams = btnRight.getLayoutParams();
            // A single visible arrow gets the full select_menu_button_width; when both are shown
            // each gets half, e.g. 96 px becomes 48 px, applied through one shared LayoutParams
            // object.
            int buttonWidth = (int) mainApp.resources.getDimension(R.dimen.select_menu_button_width);

            switch (numSelectedScreen) {
                case 0:
                    btnRight.setVisibility(View.VISIBLE);
                    btnRight.setEnabled(!t.bookInfo.isLastPage);
                    btnLeft.setVisibility(View.GONE);
                    btnLeft.setEnabled(false);
                    break;
                case MAX_SELECT_PAGE:
                    btnRight.setVisibility(View.GONE);
                    btnRight.setEnabled(false);
                    btnLeft.setVisibility(View.VISIBLE);
                    btnLeft.setEnabled(true);
                    break;
                default:
                    btnRight.setVisibility(View.VISIBLE);
                    btnRight.setEnabled(!t.bookInfo.isLastPage);
                    btnLeft.setVisibility(View.VISIBLE);
                    btnLeft.setEnabled(true);

                    buttonWidth = buttonWidth >> 1;
                    break;
            }

            layoutParams.width = buttonWidth;
            btnRight.setLayoutParams(layoutParams);
            btnLeft.setLayoutParams(layoutParams);
        }

        // This call decides the final state of btnShareLast, replacing the isText value set above
        // with share-target availability alone.
        btnShareLast.setEnabled(mainApp.customDevice.isFavorShareTextAvailable());
    }

    public boolean needResetSelectionRange1() {
        // True only while the count is 0, that is with no net page turns since first reset it.
        return numSelectedScreen == 0;
    }

    public void initSelectMenu(ViewGroup group) {
        // A null group is ignored; the background is replaced by the rounded preference drawable
        // on every call.
        if (group == null) return;

        TPref prf = mainApp.prefs;
        ViewGroup c;

        APIWrap.setBackground(group, prf.getRadiusDrawable(false));

        // Walks two levels: each direct child is cast to ViewGroup and each of its children to
        // Button, so any other layout shape throws ClassCastException.
        for (int j1 = 0; j1 < group.getChildCount(); j1++) {
            for (int j2 = 0; j2 < ((ViewGroup) group.getChildAt(j1)).getChildCount(); j2++) {
                c = ((ViewGroup)group.getChildAt(j1));
                Button b = (Button) c.getChildAt(j2);
                // Only a visible and enabled button gets the accent color, so this must follow
                // prepareAllButtons to reflect the current state.
                if ((b.getVisibility() == View.VISIBLE) && (b.isEnabled())) {
                    b.setTextColor(mainApp.prefs.getMenuAccentColor());
                } else
                    b.setTextColor(mainApp.prefs.getMenuDisableColor());
            }
        }
    }


    /**
     * x and y are the tap position, or -1 when there is none; the panel is kept inside the text
     * view with a 2 dp margin.
     */
    public void showSelectMenu(int x, int y) {
        float d = mainApp.displayDensity;
        float halfButton = mainApp.resources.getDimension(R.dimen.form_button_height) / 2f;

        int winWidth = parent.MainText.getWidth();
        int winHeight = parent.MainText.getHeight();

        if (mainApp.prefs.options.useFullscreenSkin) {
            // With the fullscreen skin, bit 1 of the use flags applies when isFullScreen is 0 and
            // bit 2 otherwise; the status bar height is subtracted when status or progress uses
            // that bit, or the header height when statusReverse is set and the header uses it.
            int a = mainApp.prefs.screen.isFullScreen == 0 ? 1 : 2;
            if (!mainApp.prefs.options.statusReverse) {
                if ((((mainApp.prefs.options.useStatus & a) != 0) || ((mainApp.prefs.options.useProgress & a) != 0)))
                    winHeight -= parent.getStatus().getHeight();
            } else {
                if (((mainApp.prefs.options.useHeader& a) != 0))
                    winHeight -= parent.getHeader().getHeight();
            }

        }
        int panelWidth = parent.PanelSelect.getWidth();
        int panelHeight = parent.PanelSelect.getHeight();

        // With y = -1 the panel starts at the text view's bottom edge, and the check below moves
        // it up if it does not fit; otherwise its top sits half a button below the tap.
        int y1 = y == -1 ? parent.MainText.getHeight() : (int) (y + halfButton);

        // If the panel would pass winHeight minus 2 dp, it moves above the tap by its height plus
        // a button height, but not above 2 dp: with d 2, halfButton 24, panel 100, winHeight 800
        // and y 700, y1 goes from 724 to 576.
        if (y1 + panelHeight > winHeight - 2 * d) {
            y1 = (int) (y1 - (panelHeight + 2 * halfButton));
            y1 = y1 < (int) (2 * d) ? (int) (2 * d) : y1;
        }

        parent.PanelSelect.setY(y1);

        // With x = -1 the panel is centered; otherwise it is centered on the tap, moved to 2 dp
        // when it would start left of 0, and pulled in so its right edge sits 2 dp inside: width
        // 600, panel 300, x 550 and d 2 give 400, then 296.
        int x1 = x == -1 ? (winWidth - panelWidth) / 2 : x - (panelWidth >> 1);
        x1 = x1 < 0 ? (int) (2 * d) : x1;

        if (x1 + panelWidth > winWidth)
            x1 = (int) (winWidth - panelWidth - 2 * d);

        parent.PanelSelect.setX(x1);

        // Buttons are prepared and recolored before the panel becomes visible, so it does not show
        // stale arrow states.
        prepareAllButtons();
        initSelectMenu(parent.PanelSelect);

        parent.PanelSelect.setVisibility(View.VISIBLE);
    }
}
