/*
 * Base list adapter for the open-file dialogs. It exposes directories, then files, as one range of
 * positions, and holds the shared StateAdapter that describes the current view: selected path,
 * archive and search flags. It also formats today's and yesterday's dates for labels. Subclasses
 * fill arrDir and arrFile on a worker thread, set cntDir and cntFile, and post endRealLoad through
 * uiHandlerEnd to the main thread. enterArchiveMode, enterSearchMode1 and nothingDo change the
 * state and then call the subclass init.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.obrovex.engbook.forpublic.AlArchiveFileEntry;
import com.obrovex.mainApp;
import com.obrovex.readbase.FileLastReadItem;
import com.obrovex.utils.MainLog;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public abstract class AdapterBase extends BaseAdapter {
    public static final int SORT_NAME = 0;
    public static final int SORT_DATE = 2;
    public static final int SORT_SIZE = 3;
    public static final int SORT_EXT = 4;
    /**
     * 1 << 12 is 4096, so INFO_SHORT_MASK is 4095, which selects the low twelve bits below that
     * flag bit.
     */
    public static final int INFO_SHORT_SIGN = 1 << 12;
    public static final int INFO_SHORT_MASK = INFO_SHORT_SIGN - 1;

    protected HashMap<String, Integer> favorMap = null;

    protected ArrayList<String> cardDirsPrivatePath;
    private StateAdapter state;

    protected LayoutInflater mInflater;
    protected BaseGridView grid;
    protected UnitOpenBase dialog;

    /**
     * Worker thread of the current load. interrupt() interrupts and clears it, and subclasses
     * clear it when a load finishes.
     */
    protected Thread workThread1 = null;
    /**
     * Bound to the main looper so that loads finished on a worker thread run their UI work on the
     * main thread. Being static, it is shared by every adapter.
     */
    protected static final Handler uiHandlerEnd = new Handler(Looper.getMainLooper());

    protected Time myTime = new Time(Time.getCurrentTimezone());

    protected String strToday;
    protected String strYesterday;

    protected String lastOpenFile;

    public ArrayList<FileListItem> arrFile = new ArrayList<>();
    public ArrayList<FileListItem> arrDir = new ArrayList<>();


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Without a saved state, a new StateAdapter is built from selectFilePath. A state that is
     * passed in is reused as is, and selectFilePath then only sets lastOpenFile.
     */
    public AdapterBase(Context context, BaseGridView grid, UnitOpenBase dialog, String selectFilePath, StateAdapter state) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.grid = grid;
        this.dialog = dialog;

        this.cardDirsPrivatePath = mainApp.customDevice.getAllCardNames();

        if (state == null) {
            this.state  = new StateAdapter();
            if (selectFilePath == null) {
                this.state.selectFilePath = selectFilePath;
                this.state.lastFilePath = selectFilePath;
            } else {
                // the path ends at the first character with code 1
                int pos = selectFilePath.indexOf(1);
                // Example: "/sdcard/books/a.fb2" followed by a code-1 character and more text
                // gives selectFilePath "/sdcard/books/a.fb2" and lastFilePath "/sdcard/books". A
                // path with no slash keeps the whole string as lastFilePath.
                String tmp = pos > -1 ? selectFilePath.substring(0, pos) : selectFilePath;
                this.state.selectFilePath = tmp;
                pos = tmp.lastIndexOf("/");
                this.state.lastFilePath = pos > -1 ? tmp.substring(0, pos) : tmp;
            }
        } else {
            this.state = state;
        }

        // lastOpenFile keeps the raw argument, including anything after the code-1 character.
        this.lastOpenFile = selectFilePath;

        myTime.set(System.currentTimeMillis());
        // Time.month counts from 0, hence the +1; the result is a zero-padded year-month-day
        // string.
        strToday = String.format("%04d-%02d-%02d", myTime.year, 1 + myTime.month, myTime.monthDay);

        // 86400000 ms is 24 hours, so this formats the previous day's date in the same layout.
        myTime.set(System.currentTimeMillis() - 86400000L);
        strYesterday = String.format("%04d-%02d-%02d", myTime.year, 1 + myTime.month, myTime.monthDay);
    }

    /**
     * Number of arrDir and arrFile entries exposed to the grid. Subclasses set them, and during a
     * load they can differ from the list sizes.
     */
    protected int cntDir;
    protected int cntFile;

    @Override
    public int getCount() {
        return cntDir + cntFile;
    }

    /**
     * Directories take positions 0 to cntDir-1 and files follow them; with cntDir 3, position 5
     * returns arrFile.get(2).
     */
    @Override
    public Object getItem(int position) {
        if (position < cntDir)
            return arrDir.get(position);
        else
            return arrFile.get(position - cntDir);
    }

    protected HashMap<String, FileLastReadItem> lastReadMap = null;

    private NinePatchDrawable bookshelf = null;

    public void setBookshelf (NinePatchDrawable bookshelf) {
        this.bookshelf = bookshelf;
    }

    public Drawable getBookShelf(boolean withOver) {
        // The divider path is taken when withOver is set or when the bookshelf background is off
        // for this dialog type. Otherwise the drawable given to setBookshelf is returned, which is
        // null until it is set.
        if (withOver || !mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog())) {
            if (mainApp.prefs.options.useListSeparator || (!withOver && mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))){
                LayerDrawable dd = (LayerDrawable) mainApp.resources.getDrawable(R.drawable.grid_devider_list);

                GradientDrawable shapeDrawable = (GradientDrawable) dd.findDrawableByLayerId(R.id.itemLayer1);
                // One-pixel stroke in the menu text colour, with its alpha replaced by 0x80, about
                // half opacity.
                shapeDrawable.setStroke(1, (dialog.menuTextColor & 0xffffff) | 0x80000000);
                return dd;
            } else return null;
        }  else
            return bookshelf;
    }

    public  void setState(StateAdapter state) {
        this.state = state;
    }

    public StateAdapter getState() {
        return state;
    }

    /**
     * Interrupting only sets the thread's flag. The worker checks that flag before posting its UI
     * update, so a load interrupted before the check never reaches endRealLoad.
     */
    public void interrupt() {
        log("interrupt start");

        if (workThread1 != null) workThread1.interrupt();
        workThread1 = null;

        log("interrupt end");
    }

    public abstract boolean clickItem(int position);

    public abstract void init(boolean recreate);
    public abstract boolean levelRoot();
    public abstract boolean levelUp();
    public abstract boolean reload();
    protected abstract void endRealLoad();

    /**
     * Leaves search mode, opens the archive at its root "/" and rebuilds the lists through
     * init(true).
     */
    protected void enterArchiveMode(String name, Long size, ArrayList<AlArchiveFileEntry> list) {
        state.isSearch = false;
        state.archiveName = name;
        state.archiveSize = size;
        state.archiveList = list;
        state.isArchive = true;
        state.archiveDir = "/";

        init(true);
    }

    /**
     * The query is stored lowercased in a shared preference field, not in the state, before the
     * lists are rebuilt.
     */
    protected void enterSearchMode1(String text) {
        state.isSearch = true;
        mainApp.prefs.intopt.scanFileSearch1 = text.toLowerCase();
        init(true);
    }

    public boolean refresh() {
        notifyDataSetInvalidated();
        notifyDataSetChanged();

        return true;
    }

    public void openFileReal(String path) {
        dialog.close();
        mainApp.book.openBook(path);
    }

    /**
     * With tap mode 0, an existing file opens at once. In any other case, including a missing
     * file, loading ends and the item's properties view is shown instead.
     */
    public void openFileVariant(FileListItem item, final String path) {
        if ((mainApp.prefs.options.openDialogsTap == 0) && item.fileExists) {
            openFileReal(path);
        } else {
            dialog.endLoadingData();
            dialog.openProperties(item, path);
        }
    }

    protected void log(String out) {
        log(out, false);
    }

    protected void log(String out, boolean important) {
        MainLog.logMessage("fAdapter", out, important);
    }

    /**
     * Reloads with recreated false, so a subclass may keep its current lists.
     */
    protected void nothingDo() {
        init(false);
    }

    /**
     * Files are sorted by the chosen key, while directories are always sorted by name, and only
     * when the first entry has type TYPE_DIR. SORT_NAME and any unknown value sort by name; revers
     * picks the reversed comparator for both lists.
     */
    public void sortByTypes1(ArrayList<FileListItem> arrDir0, ArrayList<FileListItem> arrFile0, int how, boolean revers) {
        Comparator<FileListItem> comp;

        switch (how) {
            case SORT_DATE:
                comp = revers? FileListItem.comparatorDatesRev : FileListItem.comparatorDates;
                break;
            case SORT_SIZE:
                comp = revers? FileListItem.comparatorSizesRev : FileListItem.comparatorSizes;
                break;
            case SORT_EXT:
                comp = revers? FileListItem.comparatorExtsRev : FileListItem.comparatorExts;
                break;
            default:
                comp = revers? FileListItem.comparatorNamesRev : FileListItem.comparatorNames;
        }

        if (arrDir0.size() > 0 && arrDir0.get(0).type == FileListItem.TYPE_DIR) {
            Collections.sort(arrDir0, revers? FileListItem.comparatorNamesRev : FileListItem.comparatorNames);
        }
        if (arrFile0.size() > 0) {
            Collections.sort(arrFile0, comp);
        }
    }

    /**
     * Replaces favorMap with the engine's current map.
     */
    public void updateFavorMap() {
        favorMap = mainApp.baseEngine.getFavorMap();
    }
}
