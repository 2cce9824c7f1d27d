/*
 * Shows the user's favorite books in an open-file grid dialog and keeps that list in sync with the
 * database. `init` clears the list, detaches the grid and starts a worker thread that fills
 * `arrFile` from `baseEngine.getAllFavorites`. The worker then posts `endRealLoad` to
 * `uiHandlerEnd`, which reattaches the adapter and restores the saved scroll position. `getView`
 * builds each row, caching the per-item date and progress strings, checking once whether the file
 * exists and requesting covers. Dragging a row reorders favorites through `changeFavorSort`,
 * followed by a full reload.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.readbase.FileLastReadItem;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.IDropReceiver;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.DropUtils;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;

/**
 * Favorites are a flat list, so `levelRoot` always reports the root level and row order can be
 * changed by drag and drop.
 */
public class AdapterFavor extends AdapterBase implements IDropReceiver {

    public AdapterFavor(Context context, BaseGridView grid, UnitOpenBase dialog, String lastOpenFile, StateAdapter saveState) {
        super(context, grid, dialog, lastOpenFile, saveState);
    }

    /**
     * Rebuilds `leftInfo` only when it is stale or was built for another format. Otherwise the
     * cached string is returned, so repeated `getView` calls for the same item do no formatting.
     */
    private String getLeftInfo(FileListItem fli, int pos, int leftFormat) {
        if (!fli.leftActual || leftFormat != fli.leftFormat) {
            if (fli.type == FileListItem.TYPE_FILE) {
                // The month field gets 1 added before printing, so a stored 0 prints as 01 in the
                // YYYY-MM-DD text.
                myTime.set(fli.fileTime);
                fli.leftInfo = String.format("%04d-%02d-%02d",
                        myTime.year, myTime.month + 1, myTime.monthDay);
            }
            fli.leftActual = true;
            fli.leftFormat = leftFormat;
        }
        return fli.leftInfo;
    }

    @SuppressLint("DefaultLocale")
    private String getRightInfo(FileListItem fli, int pos, int rightFormat) {
        // Uses the same cache rule as `getLeftInfo`: recompute only when not yet actual or when
        // `rightFormat` differs from the format last used.
        if (!fli.rightActual || rightFormat != fli.rightFormat) {
            if (fli.type == FileListItem.TYPE_FILE) {
                // An exact path match is tried first. Failing that, the first key in the map's
                // iteration order that starts with this item's path is used.
                FileLastReadItem rd = lastReadMap.get(fli.fullPath);
                if (rd == null) {
                    for (String path : lastReadMap.keySet()) {
                        if (path.startsWith(fli.fullPath)) {
                            rd = lastReadMap.get(path);
                            break;
                        }
                    }
                }
                if (rd != null) {
                    fli.lastReadTime =  rd.date;
                    fli.lastReadPercent = rd.percent;

                    String tmp;
                    myTime.set(fli.lastReadTime);
                    // A nonzero (short) format shows only the rounded percent; for example 42.6
                    // plus 0.5 gives 43.1, which truncates to "43%".
                    if (rightFormat != 0) {
                        tmp = String.format("%d%%", (int) (fli.lastReadPercent + 0.5f));
                    } else {
                        // The full format prints the date and then the percent in a width-5 field,
                        // so 7.5 becomes " 7.50%".
                        tmp = String.format("%04d-%02d-%02d %5.02f%%",
                                myTime.year, myTime.month + 1, myTime.monthDay, fli.lastReadPercent);
                        if (tmp != null) {
                            // When the date part equals the `strToday` or `strYesterday` prefix,
                            // that prefix is replaced by the localized word plus HH:mm.
                            // `substring` keeps the remaining percent text.
                            if (tmp.startsWith(strToday)) {
                                tmp = mainApp.resources.getString(R.string.dialog_fileopen_today) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + tmp.substring(strToday.length());

                            } else if (tmp.startsWith(strYesterday)) {
                                tmp = mainApp.resources.getString(R.string.dialog_fileopen_yesterday) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + tmp.substring(strYesterday.length());
                            }
                        }
                    }
                    fli.rightInfo = tmp;
                } else {
                    // With no read record, `rightInfo` becomes null and the row shows empty text.
                    fli.rightInfo = null;
                }
            }
            // The item is marked actual even for non-file types, so they are not re-examined until
            // the format changes.
            fli.rightActual = true;
            fli.rightFormat = rightFormat;
        }
        return fli.rightInfo;
    }

    @Override
    public boolean clickItem(int pos) {
        // Every tap opens the item's `fullPath` and is reported as handled.
        FileListItem fli = (FileListItem) getItem(pos);
        openFileVariant(fli, fli.fullPath);
        return true;
    }

    @Override
    public boolean dragDropIsMayBeDst(int src, int dst) {
        // A drop target is accepted only when `DropUtils` says the position would actually change.
        return DropUtils.isPositionChanged(this, src, dst);
    }

    @Override
    public void dragDropResult(int src, int dst) {
        // Reordering works on database file ids, not list positions. `src > dst` tells the engine
        // whether the item moved toward the top.
        long fid1 = ((FileListItem)getItem(src)).fileId;
        long fid2 = ((FileListItem)getItem(dst)).fileId;

        if (mainApp.baseEngine.changeFavorSort(fid1, fid2, src > dst))
            reload();
        else
            mainApp.customDevice.showToast(mainApp.appContext, R.string.message_error_unknown);
    }

    @Override
    protected void endRealLoad() {
        log("ui end start");

        // The saved first-visible position is consumed once and reset to -1, so later loads that
        // were not started by `reload` begin at the top.
        int _1st = -1;
        if (getState().getLastVisible1 != -1) {
            _1st = getState().getLastVisible1;
            getState().getLastVisible1 = -1;
        }

        // The adapter is reattached here because `init` set it to null before loading started.
        grid.setAdapter(this);
        grid.setSelection(_1st <= -1 ? 0 : _1st);

        notifyDataSetInvalidated();
        notifyDataSetChanged();

        // Clearing the thread reference marks that no load is in progress.
        workThread1 = null;

        // Pairs with `dialog.startLoadingData()` in `init`.
        dialog.endLoadingData();
        log("ui end end");
    }

    @Override
    public boolean levelRoot() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TPref prefs = mainApp.prefs;

        // Metadata off gives the plain row. Metadata on gives the tile layout in tile mode,
        // otherwise the metadata row.
        int layout = prefs.getOpenDialogMetadata(dialog.getTypeDialog()) ?
                (prefs.getOpenDialogTile(dialog.getTypeDialog()) ? R.layout.listview_item_file_tile2 : R.layout.listview_item_file_metadata) :
                R.layout.listview_item_file;

        View v = convertView;

        // A recycled view is reused only if the layout id stored in its title tag and its
        // bookshelf flag both match the current settings; otherwise a fresh view is inflated.
        if (v != null && (((Integer) ((FileViewHolder) v.getTag()).title.getTag()).intValue() != layout || ((FileViewHolder) v.getTag()).useBookshelf != prefs.getOpenDialogBookShelf(dialog.getTypeDialog())))
            v = null;

        final FileViewHolder holder;

        if (v == null) {
            v = mInflater.inflate(layout, null, true);
            holder = new FileViewHolder();

            holder.layoutBack = v.findViewById(R.id.layout1);
            holder.btnOptions = v.findViewById(R.id.button2);
            holder.imageView = v.findViewById(R.id.imageCover);
            holder.title = v.findViewById(R.id.textTitle);
            holder.descriptUp = v.findViewById(R.id.textDescriptUp);
            holder.descriptDown = v.findViewById(R.id.textDescriptDown);
            holder.leftInfo = v.findViewById(R.id.textLeft);
            holder.rightInfo = v.findViewById(R.id.textRight);

            v.setTag(holder);
        } else {
            holder = (FileViewHolder) v.getTag();
        }
        // The cover tag is reset to null first. It is set to the item path below only when a cover
        // is actually requested.
        CoverManager.INSTANCE.setUniqueTagForView(holder, null);
        // The title tag stores the layout id that the recycle check above compares against.
        holder.title.setTag(layout);

        holder.useBookshelf = mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            holder.layoutBack.setBackground(getBookShelf(false));
        else
            //noinspection deprecation
            holder.layoutBack.setBackgroundDrawable(getBookShelf(false));

        FileListItem fli = (FileListItem) getItem(position);

        int f = holder.title.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG;
        // Recycled views may still carry the underline, so the flag is always cleared and then set
        // again only for the last opened file.
        holder.title.setPaintFlags(lastOpenFile != null && lastOpenFile.contentEquals(fli.fullPath) ? f | Paint.UNDERLINE_TEXT_FLAG : f);

        // Must run before the icon choice below, which depends on `fileExists`.
        verifyFileExists(fli);

        // Tile layouts with metadata may lack the info views. The strings are still computed so
        // the item's cache and last-read fields get filled. Other layouts assume both views exist.
        if (prefs.getOpenDialogTile(dialog.getTypeDialog()) && prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
            if (holder.leftInfo != null)
                holder.leftInfo.setText(getLeftInfo(fli, position, INFO_SHORT_SIGN));
            else
                getLeftInfo(fli, position, INFO_SHORT_SIGN);

            if (holder.rightInfo != null)
                holder.rightInfo.setText(getRightInfo(fli, position, INFO_SHORT_SIGN));
            else
                getRightInfo(fli, position, INFO_SHORT_SIGN);
        } else {
            holder.leftInfo.setText(getLeftInfo(fli, position, 0));
            holder.rightInfo.setText(getRightInfo(fli, position, 0));

        }
        holder.title.setText(fli.title);

        // Existing files get the book icon and missing ones get the cancel icon.
        holder.imageView.setCoverOrText(null, fli.fileExists ? R.string.font_icon_import_contacts : R.string.font_icon_cancel, true, prefs.getOpenDialogMetadata(dialog.getTypeDialog()), prefs.getOpenDialogTile(dialog.getTypeDialog()));

        if (prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
            holder.descriptUp.setText(fli.descriptUp);
            holder.descriptDown.setText(fli.descriptDown);

            // Covers are requested only for files found on disk, keyed by `fullPath` and
            // `fileSize`.
            if (fli.fileExists) {
                CoverManager mgr = CoverManager.INSTANCE;
                mgr.setUniqueTagForView(holder, fli.fullPath);
                mgr.loadBitmap(fli.fullPath, fli.fileSize, holder, CoverManager.UPDATE_DESCRIPTION.onlycover, false);
            }
        }
        holder.imageView.setTextColor(dialog.menuAccentColor);

        dialog.setTextFieldProperty(holder.title, prefs.getOpenDialogTile(dialog.getTypeDialog())? TBaseDialog.TextViewType.medium: TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.descriptUp, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(holder.descriptDown, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);
        dialog.setTextFieldProperty(holder.rightInfo, TBaseDialog.TextViewType.small);
        holder.title.setTextColor(dialog.menuTextColor);

        if (holder.descriptUp != null) {
            if (fli.type == FileListItem.TYPE_FILE && prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                // Over tile covers the text is white, slightly translucent on `devAll0` devices,
                // with a black shadow. Otherwise the dialog's light text color is used and the
                // shadow removed.
                holder.descriptUp.setTextColor(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 0xcaffffff : 0xffffffff);
                holder.descriptUp.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0, 0, Color.BLACK);
            } else {
                holder.descriptUp.setTextColor(dialog.menuTextColorLight);
                holder.descriptUp.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            }
        }

        if (holder.descriptDown != null) {
            // Applies the same tile and non-tile coloring rule to the lower description.
            if (fli.type == FileListItem.TYPE_FILE && prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.descriptDown.setTextColor(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 0xcaffffff : 0xffffffff);
                holder.descriptDown.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0, 0, Color.BLACK);
            } else {
                holder.descriptDown.setTextColor(dialog.menuTextColorLight);
                holder.descriptDown.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            }
        }

        if (holder.leftInfo != null) {
            // Info labels on tiles with metadata use the same white or translucent white. Other
            // layouts use the dialog's light text color.
            if (prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && prefs.getOpenDialogTile(dialog.getTypeDialog()))
                holder.leftInfo.setTextColor(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 0xcaffffff : 0xffffffff);
            else
                holder.leftInfo.setTextColor(dialog.menuTextColorLight);
        }

        if (holder.rightInfo != null) {
            if (prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && prefs.getOpenDialogTile(dialog.getTypeDialog()))
                holder.rightInfo.setTextColor(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 0xcaffffff : 0xffffffff);
            else
                holder.rightInfo.setTextColor(dialog.menuTextColorLight);
        }

        if (holder.btnOptions != null) {

            holder.btnOptions.setTextColor(dialog.menuTextColorLight);

            // Records the row as the context-menu target before showing the menu, anchored to the
            // row background.
            holder.btnOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.contextGridMenuItem = position;
                    grid.setTouchX(dialog.contextGridMenuItem);
                    dialog.showContextMenu(holder.layoutBack);
                }
            });

            final View rowView = v;
            // A long press on the options button starts dragging the whole row. The touch point is
            // placed two thirds across and three quarters down the button, so a 90-pixel-wide
            // button gives an x offset of 60.
            holder.btnOptions.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    grid.customStartDrag(rowView, position, AdapterFavor.this, v.getLeft() + v.getWidth() * 2 / 3, v.getTop() + v.getHeight() * 3 / 4);
                    return true;
                }
            });
        }

        return v;
    }

    @Override
    public void init(boolean startNew) {
        log("init start");
        // The last-read map is fetched once and then kept for the adapter's lifetime.
        if (lastReadMap == null)
            lastReadMap = mainApp.baseEngine.getLastReadMap();

        // A fresh start empties the list and count; with `false` the existing items are kept and
        // the worker skips the database query.
        if (startNew) {
            cntFile = 0;
            arrFile.clear();
        }

        // The grid is detached while the worker refills `arrFile`. `endRealLoad` attaches it
        // again.
        grid.setAdapter(null);
        dialog.startLoadingData();

        workThread1 = new Thread(new realLoadAllLists(startNew));
        workThread1.start();
        log("init end");
    }

    @Override
    public boolean levelUp() {
        // Inside a search, going up leaves search mode, reloads the full list and returns false so
        // the dialog stays. Otherwise true is returned.
        if (getState().isSearch) {
            getState().isSearch = false;
            init(true);
        } else
            return true;

        return false;
    }

    @Override
    public boolean reload() {
        // Saves the current first visible row so `endRealLoad` can scroll back to it after the
        // list is rebuilt.
        getState().getLastVisible1 = grid.getSpecialFirstVisiblePosition(-1);
        init(true);
        return true;
    }

    protected void verifyFileExists(FileListItem fli) {
        // The disk check runs once per item. A missing or unreadable file leaves `fileExists` and
        // `fileSize` untouched and is not checked again.
        if (!fli.fileActual) {
            File file;
            // only the part before the separator char is a file on disk
            int pos = fli.fullPath.indexOf(1);
            file = new File(pos == -1 ? fli.fullPath : fli.fullPath.substring(0, pos));
            if (file.exists() && file.canRead() && file.isFile()) {
                fli.fileExists = true;
                fli.fileSize = file.length();
            }
            fli.fileActual = true;
        }
    }

    /**
     * The worker body runs on `workThread1`. It only touches the shared list and count, and leaves
     * all view work to the posted callback.
     */
    private class realLoadAllLists implements Runnable {

        private final boolean needReload;

        public realLoadAllLists(boolean needReload) {
            this.needReload = needReload;
        }

        @Override
        public void run() {
            log("thread start");

            if (needReload) {
                // The search filter is passed only in search mode, otherwise null. The view type
                // and reverse-sort flags come from the app options.
                mainApp.baseEngine.getAllFavorites(arrFile, getState().isSearch ? mainApp.prefs.intopt.scanFileSearch1 : null, mainApp.prefs.intopt.favorViewType, mainApp.prefs.intopt.sortFavorReverse);
            }

            if (needReload)
                cntFile = arrFile.size();

            // An interrupted load posts nothing, so `endLoadingData` and the adapter reattach do
            // not happen for that run.
            if (!Thread.currentThread().isInterrupted()) {

                Runnable uiend = () -> {
                    log("handler start");
                    endRealLoad();
                    log("handler end");
                };
                log("thread end 1");

                // Posting to `uiHandlerEnd` makes `endRealLoad` run on that handler's thread
                // rather than on the worker.
                uiHandlerEnd.post(uiend);
            } else {
                log("thread interruped", true);
            }
        }
    }

}
