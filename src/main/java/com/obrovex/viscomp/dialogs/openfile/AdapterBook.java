/*
 * Fills the open-book dialog's root list with fixed entry points and turns a tap on one into a
 * system command: open file, recent, local library, OPDS, network storage, favourites, bookmarks
 * and open document. init detaches the grid, shows the loading indicator and starts
 * realLoadAllLists on a worker thread. That runnable builds the entries into arrDir, sets cntDir
 * and posts endRealLoad to the main thread, which reattaches the adapter, restores the scroll
 * position and ends loading. Each entry's ganres holds its NUMBER_OPEN_ code, which clickItem,
 * getView and getLeftInfo switch on.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovex.text.CharClass;
import com.obrovex.mainApp;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

public class AdapterBook extends AdapterBase {

    /**
     * Constant gate for the network storage entry, which also requires API 21 or later.
     */
    public final static boolean SUPPORT_NETWORK_STORAGE = true;

    /**
     * Codes stored in each entry's ganres and, as text, in its fullPath. They name the action; the
     * order of the list is set by realLoadAllLists.
     */
    private final static int NUMBER_OPEN_FILE = 0;
    private final static int NUMBER_OPEN_RECENT = 1;
    private final static int NUMBER_OPEN_LIBRARY = 2;
    private final static int NUMBER_OPEN_OPDS = 3;
    private final static int NUMBER_OPEN_FAVOR = 4;
    private final static int NUMBER_OPEN_BOOKMARK = 5;
    private final static int NUMBER_OPEN_DOCUMENT = 6;
    private final static int NUMBER_OPEN_STORAGE = 7;

    public AdapterBook(Context ctx, BaseGridView grid, UnitOpenBase dialog, String path1, StateAdapter state) {
        super(ctx, grid, dialog, path1, state);
    }

    /**
     * With recreated false, the existing arrDir and cntDir stay, and the worker only posts the UI
     * update again.
     */
    @Override
    public void init(boolean recreated) {
        log("init start");

        if (recreated) {
            // cntDir drops to 0 before the clear so that getCount does not count entries of the
            // emptied list. The worker restores it once the new list is complete.
            cntDir = 0;

            arrDir.clear();
        }

        // Detaching the grid keeps it from reading arrDir while the worker thread appends to it.
        grid.setAdapter(null);
        dialog.startLoadingData();


        Thread thr = new Thread(new realLoadAllLists(recreated));
        // Kept so that interrupt() can stop this load.
        workThread1 = thr;
        thr.start();

        log("init end");
    }

    @Override
    public boolean reload() {
        // Saves the first visible position, computed from the last clicked one, so that
        // endRealLoad can scroll back after the rebuild.
        getState().getLastVisible1 = grid.getSpecialFirstVisiblePosition(getState().getLastClicked1);
        getState().getLastClicked1 = -1;

        init(true);

        return true;
    }

    /**
     * Both navigation calls return true and change nothing.
     */
    @Override
    public boolean levelRoot() {
        return true;
    }

    @Override
    public boolean levelUp() {
        return true;
    }

    /**
     * Runs on the worker thread; needReload decides whether the entry list is rebuilt.
     */
    private class realLoadAllLists implements Runnable {
        private final boolean needReload;

        public realLoadAllLists(boolean needReload) {
            this.needReload = needReload;
        }

        @Override
        public void run() {
            log("thread start");
            String name;

            // dirs

            if (needReload) {
                FileListItem dir;

                // Each entry is a type-0 item whose ganres and fullPath carry its code. Its title
                // comes from the dialog's string resources, and titleLow is the lowercased title
                // passed through CharClass.normalize.
                dir = new FileListItem();
                dir.type = 0;
                dir.ganres = NUMBER_OPEN_FILE;
                dir.fullPath = Long.toString(NUMBER_OPEN_FILE);
                name = dir.title = dialog.getThisDialog().getString(R.string.command_open_file);
                dir.titleLow = CharClass.normalize(name.toLowerCase());
                arrDir.add(dir);

                dir = new FileListItem();
                dir.type = 0;
                dir.ganres = NUMBER_OPEN_RECENT;
                dir.fullPath = Long.toString(NUMBER_OPEN_RECENT);
                name = dir.title = dialog.getThisDialog().getString(R.string.command_recent);
                dir.titleLow = CharClass.normalize(name.toLowerCase());
                arrDir.add(dir);

                dir = new FileListItem();
                dir.type = 0;
                dir.ganres = NUMBER_OPEN_LIBRARY;
                dir.fullPath = Long.toString(NUMBER_OPEN_LIBRARY);
                name = dir.title = dialog.getThisDialog().getString(R.string.command_local_library);
                dir.titleLow = CharClass.normalize(name.toLowerCase());
                arrDir.add(dir);

                dir = new FileListItem();
                dir.type = 0;
                dir.ganres = NUMBER_OPEN_OPDS;
                dir.fullPath = Long.toString(NUMBER_OPEN_OPDS);
                name = dir.title = dialog.getThisDialog().getString(R.string.command_opds);
                dir.titleLow = CharClass.normalize(name.toLowerCase());
                arrDir.add(dir);

                // Added only on API 21 or later. There it sits between OPDS and favourites, at
                // index 4.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SUPPORT_NETWORK_STORAGE) {
                    dir = new FileListItem();
                    dir.type = 0;
                    dir.ganres = NUMBER_OPEN_STORAGE;
                    dir.fullPath = Long.toString(NUMBER_OPEN_STORAGE);
                    name = dir.title = dialog.getThisDialog().getString(R.string.tooltip_menu_openstorage);
                    dir.titleLow = CharClass.normalize(name.toLowerCase());
                    arrDir.add(dir);
                }

                dir = new FileListItem();
                dir.type = 0;
                dir.ganres = NUMBER_OPEN_FAVOR;
                dir.fullPath = Long.toString(NUMBER_OPEN_FAVOR);
                name = dir.title = dialog.getThisDialog().getString(R.string.command_favorites);
                dir.titleLow = CharClass.normalize(name.toLowerCase());
                arrDir.add(dir);

                dir = new FileListItem();
                dir.type = 0;
                dir.ganres = NUMBER_OPEN_BOOKMARK;
                dir.fullPath = Long.toString(NUMBER_OPEN_BOOKMARK);
                name = dir.title = dialog.getThisDialog().getString(R.string.tooltip_menu_openbookmarkview);
                dir.titleLow = CharClass.normalize(name.toLowerCase());
                arrDir.add(dir);

                // Added only on API 17 or later, always as the last entry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    dir = new FileListItem();
                    dir.type = 0;
                    dir.ganres = NUMBER_OPEN_DOCUMENT;
                    dir.fullPath = Long.toString(NUMBER_OPEN_DOCUMENT);
                    name = dir.title = dialog.getThisDialog().getString(R.string.command_opendocument);
                    dir.titleLow = CharClass.normalize(name.toLowerCase());
                    arrDir.add(dir);
                }

            }

            if (needReload) {
                // cntDir is set only after every entry has been added.
                cntDir = arrDir.size();
            }

            // A load interrupted before this check posts nothing, so endRealLoad, and with it the
            // end of the loading indicator, is skipped for that load.
            if (!Thread.currentThread().isInterrupted()) {
                Runnable updateUiTask = () -> {
                    log("handler start");
                    endRealLoad();
                    log("handler end");
                };
                log("thread end 1");
                uiHandlerEnd.post(updateUiTask);
            } else {
                log("thread interruped", true);
            }
        }
    }

    /**
     * Returns the description shown under an entry's title; an unknown code gives "-".
     */
    private String getLeftInfo(int idx) {
        switch (idx) {
            case NUMBER_OPEN_FAVOR:
                return mainApp.appContext.getString(R.string.description_favorites);
            case NUMBER_OPEN_BOOKMARK:
                return mainApp.appContext.getString(R.string.description_bookbookmarks);
            case NUMBER_OPEN_LIBRARY:
                return mainApp.appContext.getString(R.string.description_library);
            case NUMBER_OPEN_RECENT:
                return mainApp.appContext.getString(R.string.description_recent);
            case NUMBER_OPEN_DOCUMENT:
                return mainApp.appContext.getString(R.string.description_opendocument);
            case NUMBER_OPEN_FILE:
                return mainApp.appContext.getString(R.string.description_openbook);
            case NUMBER_OPEN_OPDS:
                return mainApp.appContext.getString(R.string.description_opds);
            case NUMBER_OPEN_STORAGE:
                return mainApp.appContext.getString(R.string.description_networkstorage);
        }
        return "-";
    }


    /**
     * Every known code closes the dialog before sending its command, while an unknown code only
     * shows a toast and leaves the dialog open. The method returns false in every case.
     */
    @Override
    public boolean clickItem(int position) {
        FileListItem fli = (FileListItem) getItem(position);

        switch ((int)fli.ganres) {
            case NUMBER_OPEN_FILE:
                dialog.close();
                mainApp.commands.commandSystem(finit.ECOMMANDS.command_open_file);
                break;
            case NUMBER_OPEN_DOCUMENT:
                dialog.close();
                mainApp.commands.commandSystem(finit.ECOMMANDS.command_open_documenttree);
                break;
            case NUMBER_OPEN_FAVOR:
                dialog.close();
                mainApp.commands.commandSystem(finit.ECOMMANDS.command_favorites);
                break;
            case NUMBER_OPEN_BOOKMARK:
                dialog.close();
                mainApp.commands.commandSystem(finit.ECOMMANDS.command_open_bookbookmark);
                break;
            case NUMBER_OPEN_LIBRARY:
                dialog.close();
                mainApp.commands.commandSystem(finit.ECOMMANDS.command_open_library);
                break;
            case NUMBER_OPEN_OPDS:
                dialog.close();
                mainApp.commands.commandSystem(finit.ECOMMANDS.command_open_opds);
                break;
            case NUMBER_OPEN_RECENT:
                dialog.close();
                mainApp.commands.commandSystem(finit.ECOMMANDS.command_open_recent);
                break;
            case NUMBER_OPEN_STORAGE:
                dialog.close();
                mainApp.commands.commandSystem(finit.ECOMMANDS.command_open_networkstorage);
                break;
            default:
                mainApp.customDevice.showToast(mainApp.mainActivity, "under construction...");
        }

        return false;
    }


    /**
     * Runs on the main thread after a load. A scroll position saved by reload is used once, and
     * both saved values are reset to -1; without one, the grid starts at position 0.
     */
    @Override
    protected void endRealLoad() {
        log("ui end start");

        int positionScroll = -1;
        if (getState().getLastVisible1 != -1) {
            positionScroll = getState().getLastVisible1;
            getState().getLastVisible1 = -1;
            getState().getLastClicked1 = -1;
        }

        grid.setAdapter(this);
        grid.setSelection((positionScroll > -1) ? positionScroll : 0);

        notifyDataSetInvalidated();
        notifyDataSetChanged();

        // Clearing the reference marks the load as finished, so a later interrupt() has no thread
        // to stop.
        workThread1 = null;

        dialog.endLoadingData();

        log("ui end end");
    }

    /**
     * Binds one root-entry row: icon glyph, title and description, coloured from the dialog's menu
     * colours.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;

        View v;

        // A recycled view is reused only if its title tag holds this layout's id, which is set
        // below on every bind. Views from other layouts are inflated anew.
        if (convertView == null || ((Integer)((FileViewHolder)convertView.getTag()).title.getTag() != R.layout.listview_item_bookroot))  {
            v = mInflater.inflate(R.layout.listview_item_bookroot, null, true);
            holder = new FileViewHolder();

            holder.layoutBack = v.findViewById(R.id.layout1);
            holder.imageView = v.findViewById(R.id.imageCover);
            holder.title = v.findViewById(R.id.textTitle);
            holder.leftInfo = v.findViewById(R.id.textLeft);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (FileViewHolder)convertView.getTag();
        }

        CoverManager.INSTANCE.setUniqueTagForView(holder, null);
        // Marks the row as belonging to this layout for the reuse check above.
        holder.title.setTag(R.layout.listview_item_bookroot);

        // setBackground exists from API 16, and older versions use setBackgroundDrawable.
        // getBookShelf(true) never returns the bookshelf, only the list divider or null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            holder.layoutBack.setBackground(getBookShelf(true));
        else
            holder.layoutBack.setBackgroundDrawable(getBookShelf(true));

        // Every entry here lies in arrDir, so position indexes that list directly.
        FileListItem fli = (FileListItem) getItem(position);


        holder.title.setText(fli.title);


        // Each code maps to a font icon glyph with no cover image, and unknown codes get the
        // cancel glyph. The dialog type's metadata and tile preferences are passed on as the last
        // two arguments.
        switch ((int)fli.ganres) {
            case NUMBER_OPEN_FAVOR:
                holder.imageView.setCoverOrText(null, R.string.font_icon_loyalty, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
                break;
            case NUMBER_OPEN_BOOKMARK:
                holder.imageView.setCoverOrText(null, R.string.font_icon_forum, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
                break;
            case NUMBER_OPEN_LIBRARY:
                holder.imageView.setCoverOrText(null, R.string.font_icon_library_books, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
                break;
            case NUMBER_OPEN_RECENT:
                holder.imageView.setCoverOrText(null, R.string.font_icon_access_time, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
                break;
            case NUMBER_OPEN_DOCUMENT:
                holder.imageView.setCoverOrText(null, R.string.font_icon_android, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
                break;
            case NUMBER_OPEN_FILE:
                holder.imageView.setCoverOrText(null, R.string.font_icon_sd_card, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
                break;
            case NUMBER_OPEN_STORAGE:
                holder.imageView.setCoverOrText(null, R.string.font_icon_cloud, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
                break;
            case NUMBER_OPEN_OPDS:
                holder.imageView.setCoverOrText(null, R.string.font_icon_public, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
                break;
            default:
                holder.imageView.setCoverOrText(null, R.string.font_icon_cancel, false, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
                break;
        }
        holder.imageView.setTextColor(dialog.menuAccentColor);


        dialog.setTextFieldProperty(holder.title, TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

        holder.title.setTextColor(dialog.menuTextColor);
        // textLeft may be absent from the inflated layout, so the description is set only when the
        // view was found.
        if (holder.leftInfo != null) {
            holder.leftInfo.setTextColor(dialog.menuTextColorLight);
            holder.leftInfo.setText(getLeftInfo((int) fli.ganres));
        }

        return v;
    }
}
