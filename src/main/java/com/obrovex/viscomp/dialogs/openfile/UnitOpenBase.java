/*
 * Runs a grid dialog that browses levels of items through an AdapterBase: a tap goes down a level,
 * the header goes up, and a long press on the header goes to the root. Subclasses supply the
 * options dialog, the context menu, favourites and the customization step that receives any saved
 * adapter state. Each navigation first calls disableAllControls and then an adapter method. If the
 * adapter reports that nothing was started, the controls come back at once; otherwise they stay
 * locked until enableAllControls runs, as it does from endLoadingData. Shared main-thread handlers
 * run the delayed "please wait" animation and the debounced refresh of the Prev/Next buttons.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrovex.book.TBook;
import com.obrovex.text.CharClass;
import com.obrovex.downloadservice.DownloadService;
import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.libservice.LibraryState;
import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.MyEllipsizingTextView;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyEditText;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneEntry;
import com.obrovex.viscomp.dialogs.popups.IPopupRelatedLink;
import com.obrovex.viscomp.dialogs.popups.PopupBookInfo;
import com.obrovex.viscomp.dialogs.popups.PopupLinkHelper;
import com.obrovex.viscomp.dialogs.popups.PopupOPDSBookInfo;
import com.obrovex.viscomp.dialogs.popups.PopupStorageBookInfo;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;

public abstract class UnitOpenBase extends TBaseDialog implements IPopupRelatedLink {
    /**
     * Delay in milliseconds before the wait message first appears, and the interval between
     * hourglass toggles while it repeats.
     */
    private final static long WAIT_MESSAGE_TIME = 700;
    /**
     * Bundle key under which onSaveInstanceState stores the adapter state and onCreateDialog reads
     * it back.
     */
    private static final String SAVE_STATE_ADAPTER = "adapter_state";
    /**
     * Static, so every instance shares it; removeCallbacks matches the runnable object, so each
     * instance cancels only its own posts.
     */
    private final static Handler uiHandlerWait = new Handler(Looper.getMainLooper());
    private final static Handler updateNextPrevButtonHandler = new Handler(Looper.getMainLooper());

    private MyEditText editSearch;

    protected AdapterBase adapter = null;
    protected MenuButton headerIcon = null;
    protected MyEllipsizingTextView headerText = null;
    protected TextView label = null;
    protected MenuButton btnOptions = null;
    protected MenuButton btnOk = null;
    protected MenuButton btnPrev = null;
    protected MenuButton btnNext = null;
    protected MenuButton btnSearch = null;
    protected BaseSpinner typeSpinner = null;
    /**
     * Set by onPause so that onResume rebuilds the adapter only after a real pause, not on the
     * first resume.
     */
    private boolean onPausedBefore = false;

    protected abstract void showOptionsDialog();
    protected abstract void onCreateDialogCustomize(Dialog dialog, StateAdapter savedInstanceState);
    public abstract void openFavor(FileListItem item, boolean value);

    /**
     * Sum of the left and right padding of the bookshelf nine-patch, filled by scanBookShelf and
     * added to the cover tile width in updateColumnWidth.
     */
    protected int bookshelfHorizontalPadding1 = 0;

    /**
     * Name of the last book reported by the engine, read at dialog creation; it stays null when
     * getLastBook returns false.
     */
    protected String lastOpenFile = null;

    @Override
    public void onClickOPDSRelatedLink(String url, String lvl) {
        PopupLinkHelper.onRelatedLinkClick(this, url, lvl);
    }

    @Override
    public void onClickReadThisBook(OneEntry e) {
        PopupLinkHelper.onRelatedEntryClick(this, e);
    }

    /**
     * Swaps the header to the wait text and flips the hourglass icon on each run. Except on
     * onyx_old devices it re-posts itself through startLoadingData, so the icon alternates every
     * WAIT_MESSAGE_TIME; on those devices it is shown once.
     */
    Runnable mWaitMessage = new Runnable() {
        boolean waitState = false;
        @Override
        public void run() {
            headerText.setText(R.string.message_please_wait);
            headerIcon.setText(waitState ? R.string.font_icon_hourglass_empty : R.string.font_icon_hourglass_full);
            waitState = !waitState;
            if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old))
                startLoadingData();
        }
    };

    /**
     * Removing before posting keeps at most one pending copy. A load that calls endLoadingData
     * within 700 ms never shows the wait text at all.
     */
    protected final void startLoadingData() {
        try {
            uiHandlerWait.removeCallbacks(mWaitMessage);
            uiHandlerWait.postDelayed(mWaitMessage, WAIT_MESSAGE_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables the controls, stops the wait animation and returns focus to the grid. The header
     * text set by mWaitMessage is left for the caller to replace.
     */
    protected void endLoadingData() {
        enableAllControls();

        try {
            uiHandlerWait.removeCallbacks(mWaitMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mGrid.requestFocus();
    }

    /**
     * Clears the download listener and the header text, then disables every control. Prev and Next
     * may be null when the layout lacks them or hidePrevAndNextBtn removed them.
     */
    protected void disableAllControls() {
        DownloadService.setListener(null);
        headerText.setText(null);
        typeSpinner.setEnabled(false);

        if (btnPrev != null) {
            btnPrev.setEnabled(false);
            setColorForView(btnPrev);
        }
        if (btnNext != null) {
            btnNext.setEnabled(false);
            setColorForView(btnNext);
        }
        btnOk.setEnabled(false);
        setColorForView(btnOk);

        headerText.setEnabled(false);
        headerIcon.setEnabled(false);
        mGrid.setEnabled(false);
        btnOptions.setEnabled(false);
        setColorForView(btnOptions);

        btnSearch.setEnabled(false);
        setColorForView(btnSearch);
    }

    /**
     * Prev and Next are not enabled directly here; updateNextPrevButtonState2 sets them later from
     * the grid's isPrevAvailable and isNextAvailable.
     */
    protected void enableAllControls() {
        typeSpinner.setEnabled(true);

        setColorForView(btnNext);

        headerText.setEnabled(true);
        setColorForView(headerText);
        headerIcon.setEnabled(true);
        setColorForView(headerIcon);
        mGrid.setEnabled(true);
        btnOptions.setEnabled(true);
        setColorForView(btnOptions);
        btnSearch.setEnabled(true);
        setColorForView(btnSearch);
        btnOk.setEnabled(true);
        setColorForView(btnOk);

        // Restores the confirm panel that showSearchDialog hides while the search dialog is open.
        if (panelConfirm != null) {
            if (panelConfirm.getVisibility() != View.VISIBLE)
                panelConfirm.setVisibility(View.VISIBLE);
        }
        updateNextPrevButtonState2();
    }

    /**
     * Nulling the fields makes every later null check skip these buttons; the hiding cannot be
     * undone by this class.
     */
    protected void hidePrevAndNextBtn() {
        if (btnPrev != null) {
            btnPrev.setVisibility(View.GONE);
            btnPrev = null;
        }
        if (btnNext != null) {
            btnNext.setVisibility(View.GONE);
            btnNext = null;
        }
    }

    /**
     * A false result from clickItem means nothing was started, so the controls are restored
     * immediately. On true they stay disabled until enableAllControls runs.
     */
    protected void levelDown(int pos) {
        try {
            disableAllControls();
            if (!adapter.clickItem(pos))
                enableAllControls();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A true result from adapter.levelUp closes the dialog. On false the controls stay disabled
     * until enableAllControls is called.
     */
    protected void levelUp() {
        try {
            disableAllControls();
            if (adapter.levelUp())
                close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a true result the dialog closes and the open-book command is issued.
     */
    protected void levelRoot() {
        try {
            disableAllControls();
            if (adapter.levelRoot()) {
                close();

                mainApp.commands.commandSystem(finit.ECOMMANDS.command_open_book);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as levelDown: the controls stay locked only when the adapter reports that a
     * reload started.
     */
    protected void reload() {
        try {
            disableAllControls();
            if (!adapter.reload())
                enableAllControls();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike reload, the controls are not disabled first.
     */
    protected void refresh() {
        try {
            adapter.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openOPDSBookProperties(OPDSState state, FileListItem item, OneEntry entry) {
        firstPopup = PopupOPDSBookInfo.show(this, mGrid, state, item, entry, this);
    }

    /**
     * Shows the book info popup for the item's full path, anchored on the grid.
     */
    protected void openProperties(FileListItem item, String s) {
        firstPopup = PopupBookInfo.show(this, mGrid, item.fullPath, item);
    }

    protected void openStorageBookProperties(OPDSState state, FileListItem item, OneEntry entry, String s) {
        firstPopup = PopupStorageBookInfo.show(this, mGrid, state, s, item, entry, this);
    }

    protected abstract void showContextMenu(View view);

    protected void closeFileBaseDialog() {
        close();
    }

    public AdapterBase getAdapter() {
        return adapter;
    }

    @Override
    public boolean isAcceptKeyDown0(int keyCode) {

        return super.isAcceptKeyDown0(keyCode);
    }

    /**
     * Any key that isAcceptKeyDown0 rejects falls through as unhandled. Back and Menu return true
     * even when ignored, so they are consumed while headerIcon is disabled during loading.
     */
    @Override
    public boolean isAcceptKeyUp0(int keyCode) {
        if (!isAcceptKeyDown0(keyCode))
            return false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (headerIcon == null || headerIcon.isEnabled())
                levelUp();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (headerIcon == null || headerIcon.isEnabled())
                showOptionsDialog();
            return true;
        }

        // Page keys scroll the grid. The button refresh is keyed on btnPrev alone; the refresh
        // runnable checks each button separately.
        if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
            if (mGrid != null) {
                mGrid.scrollToPrevious();
                if (btnPrev != null)
                    updateNextPrevButtonState2();
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            if (mGrid != null) {
                mGrid.scrollToNext();
                if (btnPrev != null)
                    updateNextPrevButtonState2();
            }
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (getTypeDialog() == TYPE_DIALOG.autoscroll) {
                    close();
                    return true;
                }
                break;
            // On devAll0 devices whose tap mapping for this key is 0, the key is left unhandled
            // and returns false. In every other case it scrolls like Page Up.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && mainApp.prefs.taps.keys[KeyEvent.KEYCODE_VOLUME_UP] == 0)
                    break;
                if (mGrid != null) {
                    mGrid.scrollToPrevious();
                    if (btnPrev != null)
                        updateNextPrevButtonState2();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && mainApp.prefs.taps.keys[KeyEvent.KEYCODE_VOLUME_DOWN] == 0)
                    break;
                if (mGrid != null) {
                    mGrid.scrollToNext();
                    if (btnPrev != null)
                        updateNextPrevButtonState2();
                }
                return true;

        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // lastOpenFile is read before the layout is built so it is available to
        // onCreateDialogCustomize.
        TBook.TReaderBookOptions options = new TBook.TReaderBookOptions();
        if (mainApp.baseEngine.getLastBook(options)) {
            lastOpenFile = options.bookName;
        }

        boolean isOnyx = false;
        switch (mainApp.customDevice.deviceType) {
            case devOnyxOld:
            case devOnyxColor:
            case devOnyxMono:
                isOnyx = true;
                break;
            default:
                break;
        }

        // All three Onyx device types use the onyx layout; other devices use the standard one.
        Dialog res = initAll(isOnyx ? R.layout.openfile_onyx : R.layout.openfile);

        dialogMayUseKeyboard1 = false;
        canClose = false;

        typeSpinner = (BaseSpinner) customView.findViewById(R.id.spinnerType);
        typeSpinner.setVisibility(View.GONE);

        // panelConfirm and mGrid are fields inherited from TBaseDialog; they must be set before
        // disableAllControls dereferences mGrid.
        panelConfirm = (ConstraintLayout) customView.findViewById(R.id.settingsconfirm);

        mGrid = (BaseGridView) customView.findViewById(R.id.listview1);

        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                levelDown(position);
            }
        });
        mGrid.setLongClickable(true);

        mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position, long id) {

                // The long-pressed position is stored for the subclass context menu. Returning
                // true stops the long press from also counting as a click.
                contextGridMenuItem = position;

                showContextMenu(v);

                return true;
            }
        });

        btnSearch = (MenuButton) customView.findViewById(R.id.buttonSearch);
        btnSearch.setEnabled(true);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
        APIWrap.setTooltipTextForButton(btnSearch, R.string.tooltip_file_search);

        btnOptions = (MenuButton) customView.findViewById(R.id.buttonCancel);
        headerIcon = (MenuButton) customView.findViewById(R.id.expandable_icon);
        headerText = (MyEllipsizingTextView) customView.findViewById(R.id.label2);
        btnOk = (MenuButton) customView.findViewById(R.id.buttonOk);
        label = (TextView) customView.findViewById(R.id.label1);

        // Prev and Next exist only in some layouts, hence the null checks here and in every method
        // that touches them.
        btnPrev = (MenuButton) customView.findViewById(R.id.buttonPrev);
        if (btnPrev != null)
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGrid != null) {
                        mGrid.scrollToPrevious();
                        updateNextPrevButtonState2();
                    }
                }
            });

        btnNext = (MenuButton) customView.findViewById(R.id.buttonNext);
        if (btnNext != null)
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGrid != null) {
                        mGrid.scrollToNext();
                        updateNextPrevButtonState2();
                    }
                }
            });

        // Runs after every view lookup, because it dereferences typeSpinner, headerText, btnOk,
        // btnOptions, btnSearch and mGrid. The controls stay disabled until the first load enables
        // them.
        disableAllControls();
        if (savedInstanceState == null)   {
            onCreateDialogCustomize(res, null);
        } else {
            // Hands back the state that onSaveInstanceState stored, so the subclass can restore
            // its level.
            onCreateDialogCustomize(res, (StateAdapter) savedInstanceState.getSerializable(SAVE_STATE_ADAPTER));
        }

        // On devAll0 devices scanBookShelf calls adapter.setBookshelf, so the adapter must exist
        // by now. It must run before updateColumnWidth, which reads bookshelfHorizontalPadding1.
        scanBookShelf();
        updateColumnWidth();


        btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In library mode with random ordering, the options button reloads instead of
                // opening options.
                if (getTypeDialog() == TYPE_DIALOG.libraryopen) {
                    if (adapter.getState().libraryState.mode == LibraryState.LibraryMode.random) {
                        reload();
                        return;
                    }
                }

                showOptionsDialog();
            }
        });

        APIWrap.setTooltipTextForButton(btnOptions, R.string.tooltip_addon_options);

        btnOk.setTag(null);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFileBaseDialog();
            }
        });
        APIWrap.setTooltipTextForButton(btnOk, R.string.tooltip_cancel);

        headerIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                levelRoot();
                return true;
            }
        });
        headerText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                levelRoot();
                return true;
            }
        });

        headerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                levelUp();
            }
        });
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                levelUp();
            }
        });

        setColorForViewGroup(panelConfirm);
        setColorForViewGroup((ViewGroup) customView.findViewById(R.id.borderlayout));

        // IDLE has no break and falls through, so both IDLE and FLING call stopScroll; only IDLE
        // also refreshes Prev/Next. A touch scroll calls startScroll.
        mGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        updateNextPrevButtonState2();
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        mGrid.stopScroll();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mGrid.startScroll();
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        return res;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        Log.e("UnitOpenBase", "onSaveInstanceState: ");
        super.onSaveInstanceState(bundle);
        // The adapter state is stored with putSerializable, so it must be Serializable;
        // onCreateDialog casts it back to StateAdapter.
        bundle.putSerializable(SAVE_STATE_ADAPTER, adapter.getState());
    }

    /**
     * Saves the scroll position into the adapter state, then detaches the adapter and empties its
     * lists so a paused dialog keeps no item data. For storage and OPDS dialogs at an OPDS level
     * of 0 or more, the position goes into the OPDS history. Otherwise it goes into
     * getLastVisible1 and the last click is reset to -1. Bookmark dialogs write into
     * getLastClicked1 when isArchive is set.
     */
    @Override
    public void onPause() {
        try {
            if (getTypeDialog() == TYPE_DIALOG.storageopen) {
                if (adapter.getState().opdsState.getLevel() >= 0)
                    adapter.getState().opdsState.getHistory().startPosition1 = mGrid.getSpecialFirstVisiblePosition(-1);
                else {
                    adapter.getState().getLastVisible1 = mGrid.getSpecialFirstVisiblePosition(adapter.getState().getLastClicked1);
                    adapter.getState().getLastClicked1 = -1;
                }
            }else if (getTypeDialog() == TYPE_DIALOG.opdsopen1) {
                if (adapter.getState().opdsState.getLevel() >= 0)
                    adapter.getState().opdsState.getHistory().startPosition1 = mGrid.getSpecialFirstVisiblePosition(-1);
                else {
                    adapter.getState().getLastVisible1 = mGrid.getSpecialFirstVisiblePosition(adapter.getState().getLastClicked1);
                    adapter.getState().getLastClicked1 = -1;
                }
            }else if (getTypeDialog() == TYPE_DIALOG.bookbookmark) {
                if (adapter.getState().isArchive) {
                    adapter.getState().getLastClicked1 = mGrid.getSpecialFirstVisiblePosition(-1);
                }else {
                    adapter.getState().getLastVisible1 = mGrid.getSpecialFirstVisiblePosition(-1);
                }
            } else {
                adapter.getState().getLastVisible1 = mGrid.getSpecialFirstVisiblePosition(adapter.getState().getLastClicked1);
                adapter.getState().getLastClicked1 = -1;
            }
            mGrid.setAdapter(null);
            // Notifying after setAdapter(null) tells any other observers that the old data is gone
            // before the arrays are cleared.
            adapter.notifyDataSetInvalidated();
            adapter.notifyDataSetChanged();
            adapter.cntDir = 0;
            adapter.cntFile = 0;
            adapter.arrDir.clear();
            adapter.arrFile.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        onPausedBefore = true;
        super.onPause();
    }

    /**
     * A resume after onPause rebuilds the adapter contents with init(true), because onPause
     * cleared them. The first resume after creation skips this.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (onPausedBefore) {
                adapter.init(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        onPausedBefore = false;
    }

    /**
     * Cancels this instance's pending runnables on the shared handlers so none touch views after
     * stopping, then interrupts any adapter work.
     */
    @Override
    public void onStop() {
        try {
            uiHandlerWait.removeCallbacks(mWaitMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            updateNextPrevButtonHandler.removeCallbacks(mUpdateNextPrevButton1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (adapter != null)
                adapter.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Enables each existing page button from the grid's current scroll state and recolours it to
     * match.
     */
    Runnable mUpdateNextPrevButton1 = new Runnable() {
        @Override
        public void run() {
            if (btnPrev != null) {
                btnPrev.setEnabled(mGrid.isPrevAvailable());
                setColorForView(btnPrev);
            }
            if (btnNext != null) {
                btnNext.setEnabled(mGrid.isNextAvailable());
                setColorForView(btnNext);
            }
        }
    };

    /**
     * Debounces the refresh: calls closer together than the delay collapse into one run. The delay
     * is 100 ms on standart devices and 200 ms on others.
     */
    protected void updateNextPrevButtonState2() {
        updateNextPrevButtonHandler.removeCallbacks(mUpdateNextPrevButton1);
        updateNextPrevButtonHandler.postDelayed(mUpdateNextPrevButton1, mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart) ? 100 : 200);
    }

    /**
     * Outside bookshelf mode the spacing is 2 dp rounded to pixels. At density 2.0 that is (int)(4
     * + 0.5) = 4 px; at 1.5 it is (int)(3 + 0.5) = 3 px. Bookshelf mode uses zero spacing.
     */
    protected void setGridDevider() {
        if (!mainApp.prefs.getOpenDialogBookShelf(getTypeDialog())) {
            mGrid.setVerticalSpacing((int) (2 * mainApp.displayDensity + 0.5f));
            mGrid.setHorizontalSpacing((int) (2 * mainApp.displayDensity + 0.5f));
        } else {
            mGrid.setVerticalSpacing(0);
            mGrid.setHorizontalSpacing(0);
        }
    }

    /**
     * Returns null when the bitmap carries no nine-patch chunk or construction throws. The rect is
     * passed as the drawable's padding rectangle.
     */
    private NinePatchDrawable getNinePatchFormBitmap(Bitmap bitmap, Rect rect) {
        final byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null) {
            try {
                return new NinePatchDrawable(
                        mainApp.resources,
                        bitmap,
                        chunk,
                        rect,
                        null

                );
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Only devAll0 devices get a bookshelf. A readable bookshelf.9.png in the skin folder is tried
     * first, and any failure there falls back to a built-in drawable.
     */
    private void scanBookShelf() {
        if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0)
            return;

        final Rect paddingBook = new Rect();
        NinePatchDrawable ninePatchDrawable = null;

        try {
            File file = new File(mainApp.customDevice.skinPath + "/bookshelf.9.png");
            if (file.exists() && file.canRead()) {
                final Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bmp != null) {
                    ninePatchDrawable = getNinePatchFormBitmap(bmp, paddingBook);
                }
            }
        } catch (Exception e) {
            ninePatchDrawable = null;
        }

        // Dark menu text selects the light shelf and light text the dark one. The two-argument
        // getDrawable exists only from Lollipop on.
        boolean dark = ColorUtils.isDark(menuTextColor);
        if (ninePatchDrawable == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ninePatchDrawable = (NinePatchDrawable) mainApp.resources.getDrawable(dark ? R.drawable.bookshelf_light : R.drawable.bookshelf_dark, null);
            else
                ninePatchDrawable = (NinePatchDrawable) mainApp.resources.getDrawable(dark ? R.drawable.bookshelf_light : R.drawable.bookshelf_dark);
        }

        if (ninePatchDrawable != null) {
            ninePatchDrawable.getPadding(paddingBook);
            // For example, a left padding of 12 and a right padding of 12 give 24 px added to each
            // tile.
            bookshelfHorizontalPadding1 = paddingBook.left + paddingBook.right;
        }

        adapter.setBookshelf(ninePatchDrawable);
    }

    /**
     * Tile mode needs both metadata and tile enabled. It uses the larger of column_tile_width and
     * cover_tile_width, plus the shelf padding when the bookshelf is on. For example, a 100 px
     * cover plus 24 px padding against a 120 px column gives 124 px. Otherwise the plain file
     * column width is used.
     */
    protected void updateColumnWidth() {
        TPref p = mainApp.prefs;
        int minWidth;

        if (p.getOpenDialogMetadata(getTypeDialog()) && p.getOpenDialogTile(getTypeDialog())) {
            int coverTileWidth = (int)(mainApp.resources.getDimension(R.dimen.cover_tile_width));
            if (p.getOpenDialogBookShelf(getTypeDialog())) {
                coverTileWidth += bookshelfHorizontalPadding1;
            }

            minWidth = (int)(mainApp.resources.getDimension(R.dimen.column_tile_width));
            minWidth = Math.max(minWidth, coverTileWidth);
        } else {
            minWidth = (int)(mainApp.resources.getDimension(R.dimen.fileopen_column_width));
        }

        mGrid.setColumnWidth(minWidth);
        setGridDevider();
    }

    /**
     * Accepts only strings of two or more characters in which each character is a letter or digit
     * per CharClass, or one of the listed punctuation marks. For example, "ab" passes, while "a",
     * "a*" (the asterisk is not listed), an empty string and null all fail.
     */
    private boolean editReady(String s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                switch (s.charAt(i)) {
                    case '+':
                    case ',':
                    case '-':
                    case '.':
                    case ' ':
                    case '!':
                    case ':':
                    case ';':
                    case '=':
                    case '@':
                    case '[':
                    case ']':
                    case '_':
                    case '~':
                        break;
                    case '#':
                    case '$':
                    case '%':
                    case '&':
                    case '\'':
                    case '(':
                    case ')':
                        break;
                    default:
                        if (CharClass.isLetterOrDigit(s.charAt(i)))
                            break;
                        return false;
                }
            }

            if (s.length() > 1)
                return true;
        }
        return false;
    }

    /**
     * The keyboard search action reaches here without the editReady check that gates
     * buttonSearchReal. The keyboard, popup and secondary dialog are closed before the controls
     * lock and the adapter enters search mode.
     */
    private void realFind() {
        if (editSearch.getText() != null) {
            String s = editSearch.getText().toString();

            hideKeyBoard(editSearch);
            firstPopupClose();
            secodaryDialogClose();

            disableAllControls();
            try {
                adapter.enterSearchMode1(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Kept as a field because the TextWatcher in showSearchDialog toggles it on every text change.
     */
    private MenuButton buttonSearchReal = null;

    private final TextView.OnEditorActionListener actionSearch = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                realFind();
                return true;
            }
            return false;
        }
    };

    /**
     * Builds a full-window search dialog held in secondaryDialog and hides the confirm panel while
     * it is open; the dismiss listener shows the panel again.
     */
    protected final void showSearchDialog() {
        View v = getLayoutInflater().inflate(R.layout.openfile_search, null);

        if (panelConfirm != null) {
            if (panelConfirm.getVisibility() == View.VISIBLE)
                panelConfirm.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(v);
        builder.setCancelable(true);
        final AlertDialog dlgForDismiss = builder.create();

        secondaryDialog = dlgForDismiss;
        secondaryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideKeyBoard(editSearch, dlgForDismiss);

                if (panelConfirm != null) {
                    if (panelConfirm.getVisibility() == View.GONE)
                        panelConfirm.setVisibility(View.VISIBLE);
                }
            }
        });

        // A tap on the dialog's root view outside the inner controls closes the search dialog.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                hideKeyBoard(editSearch, secondaryDialog);
                secodaryDialogClose();
            }
        });

        ViewGroup borderlayout = (ViewGroup) v.findViewById(R.id.borderlayout);
        setColorForViewGroup(borderlayout);

        buttonSearchReal = (MenuButton) v.findViewById(R.id.button1);
        // The button starts disabled. The watcher is attached before setText, so filling in the
        // saved query runs editReady and sets the button's initial state.
        buttonSearchReal.setEnabled(false);
        setColorForView(buttonSearchReal);
        buttonSearchReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                realFind();
            }
        });

        editSearch = (MyEditText)v.findViewById(R.id.edit1);
        editSearch.setHint(getContext().getString(R.string.message_hint_search));

        APIWrap.setEditTextTint(editSearch);
        editSearch.setHighlightColor(menuEditHighlightColor);
        editSearch.setHintTextColor(menuDisableColor);
        editSearch.setTextColor(menuAccentColor);
        editSearch.setOnEditorActionListener(actionSearch);
        editSearch.setSelectAllOnFocus(true);
        editSearch.setFocusable(true);
        editSearch.setFocusableInTouchMode(true);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                buttonSearchReal.setEnabled(s != null && editReady(s.toString()));
                setColorForView(buttonSearchReal);
            }
        });
        editSearch.setText(mainApp.prefs.intopt.scanFileSearch1);



        // These window settings are applied after create() and before show(). The window gets no
        // title, a transparent background, no dimming and fills the screen.
        secondaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        secondaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        secondaryDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams wmLp = secondaryDialog.getWindow().getAttributes();
        wmLp.gravity = Gravity.FILL;
        secondaryDialog.getWindow().setAttributes(wmLp);

        finit.DEVICE_TYPE deviceType = mainApp.customDevice.deviceType;
        // On Onyx devices the background is replaced with a top inset of 16 dp, tripled when
        // isFullScreen is non-zero. At density 2.0 that is 32 px, or 96 px in full screen.
        if (deviceType == finit.DEVICE_TYPE.devOnyxOld ||
                deviceType == finit.DEVICE_TYPE.devOnyxColor ||
                deviceType == finit.DEVICE_TYPE.devOnyxMono) {
            try {

                ColorDrawable insetColor = new ColorDrawable(0);
                int inset = (int) (mainApp.displayDensity * 16);
                InsetDrawable insetDrawable = new InsetDrawable(insetColor, 0, inset * (mainApp.prefs.screen.isFullScreen == 0 ? 1 : 3), 0, 0);
                secondaryDialog.getWindow().setBackgroundDrawable(insetDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The keyboard is requested only once the window is shown, so editSearch is attached when
        // it gets focus.
        secondaryDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showKeyBoard(editSearch, secondaryDialog);
            }
        });

        secondaryDialog.show();
    }
}
