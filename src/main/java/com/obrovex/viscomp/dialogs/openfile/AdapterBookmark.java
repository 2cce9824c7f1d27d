/*
 * Lists bookmarked books and, after one is picked, the bookmarks of that book, inside the
 * open-file dialog's grid. init clears the list when asked, detaches the adapter and starts a
 * background Runnable that fills arrFile from mainApp.baseEngine; the Runnable then posts
 * endRealLoad to the UI handler, which reattaches the adapter and restores the selection. The
 * state's isArchive flag picks the mode: when false each row is a book, drawn by getView with
 * cached read progress; when true each row is one bookmark, drawn by getViewBookmark. levelUp
 * leaves bookmark mode first and then search mode, reloading each time.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrovex.mainApp;
import com.obrovex.readbase.FileLastReadItem;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;

public class AdapterBookmark extends AdapterBase {
    /**
     * Holds the views of one bookmark row so a recycled row is not searched with findViewById
     * again.
     */
    static class ViewHolder {
        public Button       btn;
        public Button       btnOptions;
        public ConstraintLayout layout;
        public TextView     text;
        public TextView     textDownLeft;
        public TextView     textDownRight;
    }

    public AdapterBookmark(Context context, BaseGridView grid, UnitOpenBase dialog, String selectFilePath, StateAdapter st) {
        super(context, grid, dialog, selectFilePath, st);
    }

    /**
     * One Time instance is reused by getBookmarkInfo and getRightInfo; each call sets it from a
     * millisecond value before reading its fields.
     */
    private final Time myTime =new Time(Time.getCurrentTimezone());

    /**
     * Fills a bookmark row's two lower lines: its kind and time on the left and its read percent
     * on the right.
     */
    private void getBookmarkInfo(FileListItem fi, TextView left, TextView right) {
        String ct;
        // ganres here codes the bookmark kind: 0 is a plain bookmark, 1 a quote, and any other
        // value both.
        if (fi.ganres == 0)
        ct = "BMK";
        else if (fi.ganres == 1)
            ct = "CITE";
        else
            ct = "BMK + CITE";

        // fileTime is read as milliseconds; it comes from the loader, since verifyFileExists never
        // runs in bookmark mode.
        myTime.set(fi.fileTime);

        // Time.month counts from 0, so 1 is added; the result looks like the kind, then
        // year-month-day, then hours:minutes.
        left.setText(String.format("%s %04d-%02d-%02d %02d:%02d", ct, myTime.year, myTime.month + 1, myTime.monthDay, myTime.hour, myTime.minute));

        // %5.02f pads to five characters with two decimals, so 5.0 gives " 5.00%" and 42.5 gives
        // "42.50%".
        right.setText(String.format("%5.02f%%", fi.lastReadPercent));
    }

    /**
     * Returns the cached left text, rebuilding it only when the item is not yet filled or the
     * display mode changed since the last build.
     */
    private String getLeftInfo(FileListItem item, int pos, int mode) {
        if (!item.leftActual || mode != item.leftFormat) {
            if (item.type == FileListItem.TYPE_FILE) {
                // For files the left text is just ganres as a whole number; other item types keep
                // whatever leftInfo they already had.
                item.leftInfo = String.format("%d", item.ganres);
            }
            item.leftActual = true;
            item.leftFormat = mode;
        }
        return item.leftInfo;
    }

    /**
     * Returns the cached right text, rebuilding it when it is stale or the mode changed; building
     * it also copies the last-read time and percent into the item, so the call matters even when
     * no view shows the text.
     */
    @SuppressLint("DefaultLocale")
    private String getRightInfo(FileListItem item, int pos, int mode) {
        if (!item.rightActual || mode != item.rightFormat) {
            if (item.type == FileListItem.TYPE_FILE) {

                // entries inside an archive are keyed as archive name + '\001' + inner path
                String s = item.fullPath;
                if (getState().isArchive) s = getState().archiveName + '\001' + s;

                FileLastReadItem rli = lastReadMap.get(s);

                // If there is no exact key, the first map key that begins with the path is used;
                // the HashMap-style key set gives no fixed order, so with several matches any of
                // them may be picked.
                if (rli == null) {
                    for (String key : lastReadMap.keySet()) {
                        if (key.startsWith(s)) {
                            rli = lastReadMap.get(key);
                            break;
                        }
                    }
                }

                if (rli != null) {
                    item.lastReadTime = rli.date;
                    item.lastReadPercent = rli.percent;

                    myTime.set(item.lastReadTime);

                    // Any non-zero mode shows only the percent, rounded half up: 42.6 gives 43%,
                    // 42.4 gives 42%.
                    if (mode != 0) {
                        item.rightInfo = String.format("%d%%", (int) (item.lastReadPercent + 0.5F));
                    } else {
                        // Mode 0 shows the read date and the two-decimal percent.
                        item.rightInfo = String.format("%04d-%02d-%02d %5.02f%%", myTime.year, myTime.month + 1, myTime.monthDay, item.lastReadPercent);

                        // When the date part begins with strToday or strYesterday, that prefix is
                        // swapped for the localized word plus hours:minutes, and the rest of the
                        // string (the percent) is kept.
                        if (item.rightInfo != null)
                            if (item.rightInfo.startsWith(strToday)) {
                                item.rightInfo = mainApp.resources.getString(R.string.dialog_fileopen_today) +
                                        String.format(" %02d:%02d", myTime.hour, myTime.minute) +
                                        item.rightInfo.substring(strToday.length());
                            } else if (item.rightInfo.startsWith(strYesterday)) {
                                    item.rightInfo = mainApp.resources.getString(R.string.dialog_fileopen_yesterday) +
                                            String.format(" %02d:%02d", myTime.hour, myTime.minute) +
                                            item.rightInfo.substring(strYesterday.length());
                            }
                    }
                } else {
                    // No last-read record means no right text for this file.
                    item.rightInfo = null;
                }
            }
            // Marked filled even for non-file items, so they are not looked at again until the
            // mode changes.
            item.rightActual = true;
            item.rightFormat = mode;
        }
        return item.rightInfo;
    }

    /**
     * Checks the item's file on disk once and records its size and modification time.
     */
    private void verifyFileExists(FileListItem item) {
        if (!item.fileActual) {
            String path;

            // A '\001' (char 1) splits an archive path from the inner entry; only the part before
            // it names a real file.
            int idx = item.fullPath.indexOf(1);
            if (idx == -1)
                path = item.fullPath;
            else
                path = item.fullPath.substring(0, idx);

            File fp = new File(path);

            // Size and time are set only for an existing, readable, regular file; otherwise
            // fileExists and the old values are left as they were.
            if (fp.exists() && fp.canRead() && fp.isFile()) {
                item.fileExists = true;
                item.fileSize = fp.length();
                item.fileTime = fp.lastModified();
            }

            // Set even when the check fails, so a missing file is not probed again on every
            // redraw.
            item.fileActual = true;
        }
    }

    /**
     * Opens a bookmark read-only in bookmark mode, or opens the book itself in book mode.
     */
    @Override
    public boolean clickItem(int position) {
        FileListItem fi = (FileListItem) getItem(position);

        // Only book mode stores the position; endRealLoad reads it back as getLastVisible1 on the
        // next load outside bookmark mode.
        if (!getState().isArchive) {
            getState().getLastVisible1 = position;
        }
        dialog.endLoadingData();

        if (getState().isArchive) {
            ((UnitOpenBookmark)dialog).viewBookmarkRO(fi);
        } else {
            openFileVariant(fi,fi.fullPath);
        }

        return true;
    }

    /**
     * Background part of a load: it fills arrFile when asked and then hands off to endRealLoad on
     * the UI thread.
     */
    private class realLoadAllLists implements Runnable {
        private final boolean needReload;

        public realLoadAllLists(boolean needReload) {
            this.needReload = needReload;
        }

        @Override
        public void run() {
            log("thread start");

            // Bookmark mode asks for the bookmarks of state.lastFilePath; book mode asks for all
            // books with bookmarks, filtered by the search string only while isSearch is set.
            if (needReload) {
                if (getState().isArchive) {
                    mainApp.baseEngine.getOtherBookBookmarks(arrFile, 0, getState().lastFilePath, getState().selectFilePath);
                } else {
                    mainApp.baseEngine.getAllBookBookmarks(arrFile, getState().isSearch ? mainApp.prefs.intopt.scanFileSearch1 : null);
                }
            }

            // Without a reload arrFile and cntFile keep their earlier contents and only the UI
            // hand-off runs.
            if (needReload) cntFile = arrFile.size();

            // An interrupted load posts nothing, so endRealLoad does not run for it and the grid
            // stays detached.
            if (!Thread.currentThread().isInterrupted()) {
                Runnable r = () -> {
                    log("handler start");
                    endRealLoad();
                    log("handler end");
                };

                log("thread end 1");

                uiHandlerEnd.post(r);
            } else {
                log("thread interruped", true);
            }
        }
    }

    /**
     * Runs on the UI thread after a load: reattaches the adapter, restores the selection and ends
     * the loading state.
     */
    @Override
    protected void endRealLoad() {
        log("ui end start");

        grid.setAdapter(this);

        int position  = -1;

        // The saved position is read and reset to -1 in one step, so it is used once; bookmark
        // mode uses getLastClicked1 and book mode getLastVisible1.
        if (getState().isArchive) {
            if (getState().getLastClicked1 != -1) {
                position = getState().getLastClicked1;
                getState().getLastClicked1 = -1;
            }
        } else {
            if (getState().getLastVisible1 != -1) {
                position = getState().getLastVisible1;
                getState().getLastVisible1 = -1;
            }
        }

        // With no saved position the grid starts at the first row.
        if (position <= -1) position = 0;
        grid.setSelection(position);

        this.notifyDataSetInvalidated();
        this.notifyDataSetChanged();

        // Clearing workThread1 marks that no load is running any more.
        workThread1 = null;

        dialog.endLoadingData();
        log("ui end end");
    }

    /**
     * Starts a load; needReload false redraws the current arrFile without asking the engine again.
     */
    @Override
    public void init(boolean needReload) {
        log("init start");

        // The last-read and favorites maps are fetched once and kept for the adapter's life;
        // getRightInfo and getView read them.
        if (lastReadMap == null) {
            lastReadMap = mainApp.baseEngine.getLastReadMap();
        }
        if (favorMap == null) {
            favorMap = mainApp.baseEngine.getFavorMap();
        }

        // Both are reset before the thread starts, so the thread always fills an empty list.
        if (needReload) {
            cntFile = 0;
            arrFile.clear();
        }

        // The grid is detached while the background thread changes arrFile, and endRealLoad
        // attaches it again.
        grid.setAdapter(null);
        dialog.startLoadingData();

        workThread1 = new Thread(new realLoadAllLists(needReload));
        workThread1.start();

        log("init end");
    }

    @Override
    public boolean reload() {
        init(true);
        return true;
    }

    /**
     * Returns false when it stepped back inside this list (bookmark mode to book mode, or search
     * off), and true when there is no level left here.
     */
    @Override
    public boolean levelUp() {
        if (getState().isArchive) {
            getState().isArchive = false;
            init(true);
            return false;
        }
        if (getState().isSearch) {
            getState().isSearch = false;
            init(true);
            return false;
        }
        return true;
    }

    @Override
    public boolean levelRoot() {
        return true;
    }

    /**
     * Draws one bookmark row: title, kind icon, kind and time, and percent.
     */
    public View getViewBookmark(final int position, View vi, ViewGroup parent) {
        ViewHolder holder = null;

        // A recycled row is reused only if its text view carries this layout's id as a tag;
        // otherwise a new row is inflated.
        if (vi != null) {
            holder = (ViewHolder) vi.getTag();
            if (((Integer)holder.text.getTag()) != R.layout.listview_item_viewbookmark) {
                vi = null;
            }
        }

        if (vi == null) {
            vi = mInflater.inflate(R.layout.listview_item_viewbookmark, null, true);
            holder = new ViewHolder();

            holder.layout = (ConstraintLayout) vi.findViewById(R.id.layout1);
            holder.btn = (Button) vi.findViewById(R.id.button1);
            holder.btnOptions = (Button) vi.findViewById(R.id.button2);
            holder.text = (TextView) vi.findViewById(R.id.text1);
            holder.textDownLeft = (TextView) vi.findViewById(R.id.textDownLeft);
            holder.textDownRight = (TextView) vi.findViewById(R.id.textDownRight);
            vi.setTag(holder);

            // The layout id kept as a tag is what the reuse check above compares against.
            holder.text.setTag(R.layout.listview_item_viewbookmark);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.layout.setBackground(dialog.getDeviderBackground());
        } else {
            holder.layout.setBackgroundDrawable(dialog.getDeviderBackground());
        }
        FileListItem item = (FileListItem) getItem(position);

        // The underline bit is always cleared first, so a recycled row that had it set does not
        // keep it.
        int flags =  holder.text.getPaintFlags();
        flags &= ~Paint.UNDERLINE_TEXT_FLAG;

            holder.text.setText(item.title);

        boolean highlightRequired = false;

        // In search mode a title containing the search string is drawn in the accent color and
        // underlined.
        if (getState().isSearch) {
            if (item.title != null && item.title.contains(mainApp.prefs.intopt.scanFileSearch1)) {
                highlightRequired = true;
            }
        }

        if (highlightRequired) {
            holder.text.setTextColor(dialog.menuAccentColor);
            holder.text.setPaintFlags(flags | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            holder.text.setTextColor(dialog.menuTextColor);
            holder.text.setPaintFlags(flags);
        }

        holder.text.setText(item.title);
        holder.text.setPadding(0,0,0,0);
        holder.textDownLeft.setTextColor(dialog.menuTextColorLight);
        holder.textDownRight.setTextColor(dialog.menuTextColorLight);
        holder.btnOptions.setTextColor(dialog.menuTextColorLight);

        // On these device types fileSize holds a code: 1, 2 and 3 give the pets icon in selection
        // colors 2, 3 and 4, and 5, 6 and 7 give the water icon in colors 2, 3 and 4.
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 || mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            switch ((int) item.fileSize) {
                case 1:
                    // OR with 0xff << 24 forces full alpha, so a stored color 0x3366CC is drawn as
                    // 0xFF3366CC.
                    holder.btn.setTextColor(mainApp.prefs.profile.selectionColor[2] | (0xff << 24));
                    holder.btn.setText(R.string.font_icon_pets);
                    break;
                case 3:
                    holder.btn.setTextColor(mainApp.prefs.profile.selectionColor[4] | (0xff << 24));
                    holder.btn.setText(R.string.font_icon_pets);
                    break;
                case 2:
                    holder.btn.setTextColor(mainApp.prefs.profile.selectionColor[3] | (0xff << 24));
                    holder.btn.setText(R.string.font_icon_pets);
                    break;
                case 5:
                    holder.btn.setTextColor(mainApp.prefs.profile.selectionColor[2] | (0xff << 24));
                    holder.btn.setText(R.string.font_icon_water);
                    break;
                case 6:
                    holder.btn.setTextColor(mainApp.prefs.profile.selectionColor[3] | (0xff << 24));
                    holder.btn.setText(R.string.font_icon_water);
                    break;
                case 7:
                    holder.btn.setTextColor(mainApp.prefs.profile.selectionColor[4] | (0xff << 24));
                    holder.btn.setText(R.string.font_icon_water);
                    break;
                // Any other code, 0 included, shows the minus icon in the light text color.
                default:
                    holder.btn.setTextColor(dialog.menuTextColorLight);
                    holder.btn.setText(R.string.font_icon_minus);
            }
        } else {
            // Other devices use one color and only tell zero from non-zero: minus for 0, pets
            // otherwise.
            holder.btn.setTextColor(dialog.menuTextColorLight);
            if (item.fileSize == 0) holder.btn.setText(R.string.font_icon_minus);
            else holder.btn.setText(R.string.font_icon_pets);
        }

        getBookmarkInfo(item, holder.textDownLeft, holder.textDownRight);

        dialog.setTextFieldProperty(holder.text, TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.textDownLeft, TBaseDialog.TextViewType.small);
        dialog.setTextFieldProperty(holder.textDownRight, TBaseDialog.TextViewType.small);

        // Bookmark rows have no options menu, so the button is always hidden.
        holder.btnOptions.setVisibility(View.GONE);
        return vi;

    }

    /**
     * Draws one row in book mode and hands bookmark mode over to getViewBookmark.
     */
    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        if (getState().isArchive) return getViewBookmark(position, vi, parent);

        FileViewHolder holder = null;
        int old_id, tag_id;

        // The layout is the plain file row, the metadata row when metadata is on, or tile2 when
        // tile display is also on.
        tag_id = R.layout.listview_item_file;
        if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
            tag_id = R.layout.listview_item_file_metadata;
            if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
                tag_id = R.layout.listview_item_file_tile2;
        }

        // A recycled row is kept only if it was built from the same layout and with the same
        // bookshelf setting.
        if (vi != null) {
            holder = (FileViewHolder) vi.getTag();
            old_id = (Integer)holder.title.getTag();
            if (old_id != tag_id || (holder.useBookshelf != mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog())))
                vi = null;
        }


        if (vi == null) {
            vi = mInflater.inflate(tag_id, null, true);
            holder = new FileViewHolder();
            holder.layoutBack = vi.findViewById(R.id.layout1);
            holder.btnOptions = vi.findViewById(R.id.button2);
            holder.imageView = vi.findViewById(R.id.imageCover);
            holder.title = vi.findViewById(R.id.textTitle);
            holder.descriptUp = vi.findViewById(R.id.textDescriptUp);
            holder.descriptDown = vi.findViewById(R.id.textDescriptDown);
            holder.leftInfo = vi.findViewById(R.id.textLeft);
            holder.rightInfo = vi.findViewById(R.id.textRight);

            vi.setTag(holder);
        }

        final FileViewHolder finalHolder = holder;

        // The holder's cover tag is reset to null first and set to the item path only when a cover
        // load starts below, so a reused row is not tagged with its earlier item.
        CoverManager coverManager = CoverManager.INSTANCE;
        coverManager.setUniqueTagForView(finalHolder, null);

        finalHolder.title.setTag(tag_id);
        finalHolder.useBookshelf = mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finalHolder.layoutBack.setBackground(this.getBookShelf(false));
        } else {
            finalHolder.layoutBack.setBackgroundDrawable(this.getBookShelf(false));
        }

        FileListItem item = (FileListItem) getItem(position);

        int flags =  finalHolder.title.getPaintFlags();
        flags &= ~Paint.UNDERLINE_TEXT_FLAG;
        // The title is underlined only for the row whose path equals lastOpenFile.
        if (lastOpenFile != null && lastOpenFile.contentEquals(item.fullPath)) flags |= Paint.UNDERLINE_TEXT_FLAG;
        finalHolder.title.setPaintFlags(flags);

        // Must come before the info texts and the icon, which read fileExists, fileSize and
        // fileTime.
        verifyFileExists(item);

        // In tile-with-metadata mode the info views may be absent; the getters are still called so
        // the item's cached info and read progress are filled.
        if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
            if (finalHolder.leftInfo != null) {
                finalHolder.leftInfo.setText(getLeftInfo(item, position, INFO_SHORT_SIGN));
            } else {
                getLeftInfo(item, position, INFO_SHORT_SIGN);
            }

            if (finalHolder.rightInfo != null) {
                finalHolder.rightInfo.setText(getRightInfo(item, position, INFO_SHORT_SIGN));
            } else {
                getRightInfo(item, position, INFO_SHORT_SIGN);
            }
        } else {
            // In every other layout both info views are used with mode 0, the full
            // date-and-percent form.
            finalHolder.leftInfo.setText(getLeftInfo(item, position, 0));
            finalHolder.rightInfo.setText(getRightInfo(item, position, 0));
        }

        finalHolder.title.setText(item.title);

        // A placeholder icon is shown first: one for a file that exists, a cancel icon for one
        // that does not.
        finalHolder.imageView.setCoverOrText(null, item.fileExists ? R.string.font_icon_import_contacts : R.string.font_icon_cancel, true, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));

        if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
            finalHolder.descriptUp.setText(item.descriptUp);
            finalHolder.descriptDown.setText(item.descriptDown);

            // A cover is loaded only in metadata mode and only for a file that exists.
            if (item.fileExists) {
                coverManager.setUniqueTagForView(finalHolder, item.fullPath);
                coverManager.loadBitmap(item.fullPath, item.fileSize, finalHolder, CoverManager.UPDATE_DESCRIPTION.standard, false);
            }
        }

        finalHolder.imageView.setTextColor(dialog.menuAccentColor);
        dialog.setTextFieldProperty(finalHolder.title, mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(finalHolder.descriptUp, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(finalHolder.descriptDown, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(finalHolder.leftInfo, TBaseDialog.TextViewType.small);
        dialog.setTextFieldProperty(finalHolder.rightInfo, TBaseDialog.TextViewType.small);

        finalHolder.title.setTextColor(dialog.menuTextColor);
        if (finalHolder.descriptUp != null) {
            // Tile file rows get white text with a shadow, slightly transparent (0xca alpha) on
            // devAll0; others use the light menu color and no shadow.
            if (item.type == FileListItem.TYPE_FILE && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                finalHolder.descriptUp.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? 0xffffffff : 0xcaffffff);
                finalHolder.descriptUp.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0, 0, 0xff000000);
            } else {
                finalHolder.descriptUp.setTextColor(dialog.menuTextColorLight);
                finalHolder.descriptUp.setShadowLayer(0, 0, 0, 0);
            }
        }
        if (finalHolder.descriptDown != null) {
            if (item.type == FileListItem.TYPE_FILE && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                finalHolder.descriptDown.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? 0xffffffff : 0xcaffffff);
                finalHolder.descriptDown.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0, 0, 0xff000000);
            } else {
                finalHolder.descriptDown.setTextColor(dialog.menuTextColorLight);
                finalHolder.descriptDown.setShadowLayer(0, 0, 0, 0);
            }
        }

        if (finalHolder.leftInfo != null) {
            if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                finalHolder.leftInfo.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? 0xffffffff : 0xcaffffff);
            } else {
                finalHolder.leftInfo.setTextColor(dialog.menuTextColorLight);
            }
        }
        if (finalHolder.rightInfo != null) {
            if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                finalHolder.rightInfo.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? 0xffffffff : 0xcaffffff);
            } else {
                finalHolder.rightInfo.setTextColor(dialog.menuTextColorLight);
            }
        }

        if (finalHolder.btnOptions != null) {
            // A favorite file shows the loyalty icon above the menu icon, split by a newline.
            if (item.type == FileListItem.TYPE_FILE && favorMap != null && favorMap.get(item.fullPath) != null) {
                finalHolder.btnOptions.setText(dialog.getString(R.string.font_icon_loyalty) + "\n" + dialog.getString(R.string.font_icon_more_vert));
            } else {
                finalHolder.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));
            }

            finalHolder.btnOptions.setTextColor(dialog.menuTextColorLight);
            // The click records this row as the context-menu target and opens the menu anchored to
            // the row's background view.
            finalHolder.btnOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.contextGridMenuItem = position;

                    grid.setTouchX(position);
                    dialog.showContextMenu(finalHolder.layoutBack);
                }
            });
        }
        return vi;
    }

}
