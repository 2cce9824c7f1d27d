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
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;

public class AdapterRecent extends AdapterBase {

    public AdapterRecent(final Context c, BaseGridView grid, UnitOpenBase dialog, String lastFile, StateAdapter stateAdapter) {
        super(c, grid, dialog, lastFile, stateAdapter);
    }

    protected void verifyFileExists(FileListItem fli) {
        if (!fli.fileActual) {
            int pos = fli.fullPath.indexOf('\u0001');
            File f = new File(pos == -1 ? fli.fullPath : fli.fullPath.substring(0, pos));

            if (f.exists() && f.canRead() && f.isFile()) {
                fli.fileExists = true;
                fli.fileSize = f.length();
                fli.fileTime = f.lastModified();
            }

            fli.fileActual = true;
        }
    }

    private String getLeftInfo(FileListItem fli, int position, int newType) {
        if (!fli.leftActual || newType != fli.leftFormat) {
            if (fli.type == FileListItem.TYPE_FILE) {
                myTime.set(fli.fileTime);

                if (newType == 0) {
                    if (fli.fileExists)
                        fli.leftInfo = String.format("%s %04d-%02d-%02d", fli.fileExt.toUpperCase(), myTime.year, myTime.month + 1, myTime.monthDay);
                    else
                        fli.leftInfo = String.format("%s", fli.fileExt.toUpperCase());
                } else
                    fli.leftInfo = String.format("%s", fli.fileExt.toUpperCase());
            }
            fli.leftActual = true;
            fli.leftFormat = newType;
        }

        return fli.leftInfo;
    }

    @SuppressLint("DefaultLocale")
    private String getRightInfo(FileListItem fli, int position, int newType) {
        if (!fli.rightActual || newType != fli.rightFormat) {
            if (fli.type == FileListItem.TYPE_FILE) {
                myTime.set(fli.lastReadTime);

                String dd;
                if (newType == 0) {
                    dd = String.format("%04d-%02d-%02d %5.02f%%", myTime.year, myTime.month + 1, myTime.monthDay, fli.lastReadPercent);
                    if (dd != null) {
                        if (dd.startsWith(strToday)) {
                            dd = mainApp.resources.getString(R.string.dialog_fileopen_today) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + dd.substring(strToday.length());
                        } else if (dd.startsWith(strYesterday)) {
                            dd = mainApp.resources.getString(R.string.dialog_fileopen_yesterday) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + dd.substring(strYesterday.length());
                        }
                    }
                } else
                    dd = String.format("%d%%", (int) (fli.lastReadPercent + 0.5f));

                fli.rightInfo = dd;
            }
            fli.rightActual = true;
            fli.rightFormat = newType;
        }

        return fli.rightInfo;
    }

    private class realLoadAllLists implements Runnable {
        private final boolean needReload;

        public realLoadAllLists(boolean needReload) {
            this.needReload = needReload;
        }

        @Override
        public void run() {
            log("thread start");

            if (favorMap == null) {
                favorMap = mainApp.baseEngine.getFavorMap();
            }

            if (needReload) {
                mainApp.baseEngine.getAllRecentList(arrFile, getState().isSearch ? mainApp.prefs.intopt.scanFileSearch1 : null);
            }

            if (needReload) {
                cntFile = arrFile.size();
            }

            if (!Thread.currentThread().isInterrupted()) {
                log("thread end 1");

                uiHandlerEnd.post(() -> {
                    log("handler start");

                    endRealLoad();

                    log("handler end");
                });
            } else {
                log("thread interruped", true);
            }
        }
    }

    @Override
    protected void endRealLoad() {
        log("ui end start");

        int _topos = -1;

        if (getState().getLastVisible1 != -1) {
            _topos = getState().getLastVisible1;
            getState().getLastVisible1 = -1;
            getState().getLastClicked1 = -1;
        }

        grid.setAdapter(AdapterRecent.this);
        grid.setSelection(_topos > -1 ? _topos : 0);

        AdapterRecent.this.notifyDataSetInvalidated();
        AdapterRecent.this.notifyDataSetChanged();

        workThread1 = null;
        dialog.endLoadingData();

        log("ui end end");
    }

    @Override
    public void init(boolean needReload) {
        log("init start");

        if (needReload) {
            cntFile = 0;
            arrFile.clear();
        }

        grid.setAdapter(null);
        dialog.startLoadingData();
        workThread1 = new Thread(new realLoadAllLists(needReload));
        workThread1.start();

        log("init end");
    }

    @Override
    public boolean levelUp() {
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

    @Override
    public boolean reload() {
        getState().getLastVisible1 = grid.getSpecialFirstVisiblePosition(getState().getLastClicked1);
        getState().getLastClicked1 = -1;

        init(true);

        return true;
    }

    @Override
    public boolean clickItem(int position) {
        FileListItem fli = (FileListItem) getItem(position);

        getState().getLastClicked1 = position;
        openFileVariant(fli, fli.fullPath);

        return true;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        FileViewHolder holder;
        int needLayout;

        if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
            needLayout = R.layout.listview_item_file_metadata;
            if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
                needLayout = R.layout.listview_item_file_tile2;
        } else
            needLayout = R.layout.listview_item_file;

        View v = convertView;
        if (v != null) {
            holder = (FileViewHolder) v.getTag();
            if(((Integer)holder.title.getTag()).intValue() != needLayout ||
                    holder.useBookshelf != mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog()))
                v = null;
        }

        if (v == null) {
            v = mInflater.inflate(needLayout, null, true);

            holder = new FileViewHolder();
            holder.layoutBack = (ViewGroup)v.findViewById(R.id.layout1);
            holder.btnOptions = (TextView)v.findViewById(R.id.button2);
            holder.imageView = (FileImageView) v.findViewById(R.id.imageCover);
            holder.title = (TextView) v.findViewById(R.id.textTitle);
            holder.descriptUp = (TextView) v.findViewById(R.id.textDescriptUp);
            holder.descriptDown = (TextView) v.findViewById(R.id.textDescriptDown);
            holder.leftInfo = (TextView) v.findViewById(R.id.textLeft);
            holder.rightInfo = (TextView) v.findViewById(R.id.textRight);

            v.setTag(holder);
        } else {
            holder = (FileViewHolder) v.getTag();
        }

        CoverManager.INSTANCE.setUniqueTagForView(holder, null);

        holder.title.setTag(Integer.valueOf(needLayout));
        holder.useBookshelf = mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            holder.layoutBack.setBackground(getBookShelf(false));
        else
            holder.layoutBack.setBackgroundDrawable(getBookShelf(false));

        FileListItem fli = (FileListItem) getItem(position);

        int flags = holder.title.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG;
        holder.title.setPaintFlags(lastOpenFile != null && lastOpenFile.contentEquals(fli.fullPath) ? flags | Paint.UNDERLINE_TEXT_FLAG : flags);

        verifyFileExists(fli);

        // получаем инфо
        if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
            if (holder.leftInfo != null) {
                holder.leftInfo.setText(getLeftInfo(fli, position, INFO_SHORT_SIGN));
            } else getLeftInfo(fli, position, INFO_SHORT_SIGN);

            if (holder.rightInfo != null) {
                holder.rightInfo.setText(getRightInfo(fli, position, INFO_SHORT_SIGN));
            } else getRightInfo(fli, position, INFO_SHORT_SIGN);
        } else {
            holder.leftInfo.setText(getLeftInfo(fli, position, 0));
            holder.rightInfo.setText(getRightInfo(fli, position, 0));
        }

        // коррекция сверхдлинных заголовков книг
        boolean big = false;
        if (fli.descriptDown != null && mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
            big = true;
        }
        holder.title.setText(big ? fli.descriptDown : fli.title);

        // вывод обложки или иконки в зависисости от того, есть ли метаданные
        holder.imageView.setCoverOrText(null, fli.fileExists ? R.string.font_icon_import_contacts : R.string.font_icon_cancel, true, mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()), mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
        if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
            holder.descriptUp.setText(fli.descriptUp);
            holder.descriptDown.setText(big ? fli.title : fli.descriptDown);

            if(fli.fileExists) {
                CoverManager.INSTANCE.setUniqueTagForView(holder, fli.fullPath);
                CoverManager.INSTANCE.loadBitmap(fli.fullPath, fli.fileSize, holder, CoverManager.UPDATE_DESCRIPTION.none, false);
            }
        }

        //заполняем неизменные поля
        holder.imageView.setTextColor(dialog.menuAccentColor);

        dialog.setTextFieldProperty(holder.title, mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.descriptUp, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(holder.descriptDown, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);
        dialog.setTextFieldProperty(holder.rightInfo, TBaseDialog.TextViewType.small);

        holder.title.setTextColor(dialog.menuTextColor);

        if (holder.descriptUp != null) {
            if (fli.type == FileListItem.TYPE_FILE && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.descriptUp.setTextColor(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 0xCAFFFFFF : 0xFFFFFFFF);
                holder.descriptUp.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0, 0, Color.BLACK);
            } else {
                holder.descriptUp.setTextColor(dialog.menuTextColorLight);
                holder.descriptUp.setShadowLayer(0, 0, 0, 0);
            }
        }
        if (holder.descriptDown != null) {
            if (fli.type == FileListItem.TYPE_FILE && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.descriptDown.setTextColor(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 0xCAFFFFFF : 0xFFFFFFFF);
                holder.descriptDown.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0, 0, Color.BLACK);
            } else {
                holder.descriptDown.setTextColor(dialog.menuTextColorLight);
                holder.descriptDown.setShadowLayer(0, 0, 0, 0);
            }
        }
        if (holder.leftInfo != null) {
            if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.leftInfo.setTextColor(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 0xCAFFFFFF : 0xFFFFFFFF);
            } else
                holder.leftInfo.setTextColor(dialog.menuTextColorLight);
        }
        if (holder.rightInfo != null) {
            if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.rightInfo.setTextColor(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 0xCAFFFFFF : 0xFFFFFFFF);
            } else
                holder.rightInfo.setTextColor(dialog.menuTextColorLight);
        }

        if (holder.btnOptions != null) {
            if (fli.type == FileListItem.TYPE_FILE && favorMap != null && favorMap.get(fli.fullPath) != null)
                holder.btnOptions.setText(dialog.getString(R.string.font_icon_loyalty) + '\n' + dialog.getString(R.string.font_icon_more_vert));
            else
                holder.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));

            holder.btnOptions.setTextColor(dialog.menuTextColorLight);

            final FileViewHolder finalHolder = holder;
            holder.btnOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.contextGridMenuItem = position;
                    grid.setTouchX(position);
                    dialog.showContextMenu(finalHolder.layoutBack);
                }
            });
        }

        return v;
    }
}
