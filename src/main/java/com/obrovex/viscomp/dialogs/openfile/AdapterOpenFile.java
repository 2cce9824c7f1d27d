package com.obrovex.viscomp.dialogs.openfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovex.text.CharClass;
import com.obrovex.engbook.forpublic.AlArchiveFileEntry;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.readbase.FileBookmark;
import com.obrovex.readbase.FileLastReadItem;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

@SuppressWarnings("SameParameterValue")
public class AdapterOpenFile extends AdapterBase {

    public AdapterOpenFile(Context context, BaseGridView grid, UnitOpenBase dialog, String selectFilePath, StateAdapter state) {
        super(context, grid, dialog, selectFilePath, state);

        if (lastOpenFile != null) {
            lastOpenFile =lastOpenFile.replace("\001", "");
        }
    }

    // item types: 0 - folder, 1 - card, 2 - book, 3 - folder bookmark
    // viewFormat 0x1000 - tile view, low bits select the field to show
    private String getLeftInfo(FileListItem item, int position, int viewFormat) {

        if (item.leftActual && item.leftFormat == viewFormat) {
            return item.leftInfo;
        }

        String s = null;

        switch (item.type) {
            case FileListItem.TYPE_BMK:
                File f1 = new File(item.fullPath);
                if (f1.exists() && f1.canRead()) {
                    if (f1.canWrite()) {
                        s = mainApp.resources.getString(R.string.dialog_fileopen_access_full);
                    } else {
                        s = mainApp.resources.getString(R.string.dialog_fileopen_access_readonly);
                    }
                    item.fileExists = true;
                } else {
                    s = mainApp.resources.getString(R.string.dialog_fileopen_access_error);
                    item.fileExists = false;
                }
                if ((viewFormat&INFO_SHORT_SIGN) != 0) {
                    item.leftInfo = null;
                } else {
                    item.leftInfo = String.format("%s %s", s, item.fullPath);
                }
                break;
            case FileListItem.TYPE_CARD:
                File f2 = new File(item.fullPath);
                if (f2.exists() && f2.canRead()) {
                    if (f2.canWrite()) {
                        s = mainApp.resources.getString(R.string.dialog_fileopen_access_full);
                    } else {
                        s = mainApp.resources.getString(R.string.dialog_fileopen_access_readonly);
                    }
                    item.fileExists = true;
                } else {
                    s = mainApp.resources.getString(R.string.dialog_fileopen_access_error);
                    item.fileExists = false;
                }
                if ((viewFormat&INFO_SHORT_SIGN) != 0) {
                    item.leftInfo = null;
                } else {
                    item.leftInfo = String.format("%s CARD#%d", s, position);
                }
                break;
            case FileListItem.TYPE_DIR:
                if (getState().isArchive) {
                    item.fileExists = true;
                    s = mainApp.resources.getString(R.string.dialog_fileopen_access_readonly);
                } else {
                    File f0 = new File(item.fullPath);
                    if (f0.exists() && f0.canRead()) {
                        if (f0.canWrite()) {
                            s = mainApp.resources.getString(R.string.dialog_fileopen_access_full);
                        } else {
                            s = mainApp.resources.getString(R.string.dialog_fileopen_access_readonly);
                        }
                        item.fileExists = true;
                    } else {
                        s = mainApp.resources.getString(R.string.dialog_fileopen_access_error);
                        item.fileExists = false;
                    }

                }
                if ((viewFormat&INFO_SHORT_SIGN) != 0) {
                    item.leftInfo = null;
                } else {
                    myTime.set(item.fileTime);
                    item.leftInfo = String.format("%s %04d-%02d-%02d", s, myTime.year, myTime.month + 1, myTime.monthDay);
                }
                break;
            case FileListItem.TYPE_FILE:

                myTime.set(item.fileTime);

                long fs = item.fileSize;
                char c = ' ';

                if (fs > 2048) {
                    fs /= 1024;
                    c = 'K';
                }
                if (fs > 2048) {
                    fs /= 1024;
                    c = 'M';
                }
                if (fs > 2048) {
                    fs /= 1024;
                    c = 'G';
                }

                if ((viewFormat&INFO_SHORT_SIGN) != 0) {
                    if ((viewFormat&INFO_SHORT_MASK) == 2) {
                        item.leftInfo = String.format("%04d-%02d-%02d", myTime.year, myTime.month + 1, myTime.monthDay);
                    } else if ((viewFormat&0xff) == 3) {
                        item.leftInfo = String.format("%d%c", fs, c);
                    } else {
                        item.leftInfo = String.format("%s", item.fileExt.toUpperCase());
                    }
                } else {
                    item.leftInfo = String.format("%s  %04d-%02d-%02d, %d%c", item.fileExt.toUpperCase(), myTime.year, myTime.month + 1, myTime.monthDay, fs, c);
                }
                break;
        }

        item.leftActual = true;
        item.leftFormat = viewFormat;
        return item.leftInfo;
    }

    private String getRightInfo(FileListItem item, int position, int viewFormat) {

        if (item.rightActual && viewFormat == item.rightFormat) {
            return item.rightInfo;
        }

        String s = null;

        switch (item.type) {
            case FileListItem.TYPE_DIR:
                if (!getState().isArchive) {
                    if (item.lastReadId == -1) {
                        mainApp.baseEngine.getLastReadOfDir(item);
                        if (item.lastReadId == 1) {
                            myTime.set(item.lastReadTime);
                            if (viewFormat != 0) {
                                s = String.format("%d%%", (int)(item.lastReadPercent + 0.5F));
                            } else {
                                s = String.format("%04d-%02d-%02d %5.02f%%", myTime.year, myTime.month + 1, myTime.monthDay, item.lastReadPercent);
                                if (s != null) {
                                    if (s.startsWith(strToday)) {
                                        s = mainApp.resources.getString(R.string.dialog_fileopen_today) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + s.substring(strToday.length());
                                    } else if (s.startsWith(strYesterday)) {
                                        s = mainApp.resources.getString(R.string.dialog_fileopen_yesterday) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + s.substring(strYesterday.length());
                                    }
                                }
                            }
                            item.rightInfo = s;
                        }
                    }
                }
                break;
            case FileListItem.TYPE_FILE:
                String fullPath = item.fullPath;
                if (getState().isArchive) {
                    fullPath = getState().archiveName + '\u0001' + fullPath;
                }

                FileLastReadItem fi = lastReadMap.get(fullPath);

                if (fi == null) {
                    Set<String> set = lastReadMap.keySet();
                    Iterator<String> it = set.iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        if (key.startsWith(fullPath)) {
                            fi = lastReadMap.get(key);
                            break;
                        }
                    }
                }

                if (fi != null) {
                    item.lastReadTime = fi.date;
                    item.lastReadPercent = fi.percent;

                    myTime.set(item.lastReadTime);

                    if (viewFormat != 0) {
                        s = String.format("%d%%", (int)(item.lastReadPercent + 0.5F));
                    } else {
                        s = String.format("%04d-%02d-%02d %5.02f%%", myTime.year, myTime.month + 1, myTime.monthDay, item.lastReadPercent);
                        if (s != null) {
                            if (s.startsWith(strToday)) {
                                s = mainApp.resources.getString(R.string.dialog_fileopen_today) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + s.substring(strToday.length());
                            } else if (s.startsWith(strYesterday)) {
                                s = mainApp.resources.getString(R.string.dialog_fileopen_yesterday) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + s.substring(strYesterday.length());
                            }
                        }
                    }
                    item.rightInfo = s;
                } else {
                    item.rightInfo = null;
                }
                break;
            case FileListItem.TYPE_BMK:
                myTime.set(item.fileTime);

                if (viewFormat != 0) {
                    item.rightInfo = null;
                } else {
                    s = String.format("%04d-%02d-%02d", myTime.year, myTime.month + 1, myTime.monthDay);
                    if (s != null) {
                        if (s.startsWith(strToday)) {
                            s = mainApp.resources.getString(R.string.dialog_fileopen_today) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + s.substring(strToday.length());
                        } else if (s.startsWith(strYesterday)) {
                            s = mainApp.resources.getString(R.string.dialog_fileopen_yesterday) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + s.substring(strYesterday.length());
                        }
                        item.rightInfo = s;
                    }
                }
                break;
        }

        item.rightActual = true;
        item.rightFormat = viewFormat;
        return item.rightInfo;
    }

    private void recursiveSearch(String sPath) {
        try {
            new File(sPath).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.startsWith(".")) return false;
                    String fullFileName = dir + "/" + filename;
                    File tmpFileFile = new File(fullFileName);
                    if (!tmpFileFile.canRead()) return false;
                    long fileSize = tmpFileFile.length();

                    int i;

                    if (tmpFileFile.isDirectory()) {
                        String folderName = filename.toLowerCase();
                        recursiveSearch(fullFileName);
                        if (!folderName.contains(mainApp.prefs.intopt.scanFileSearch1)) {
                            return false;
                        }

                        FileListItem fi = new FileListItem();
                        fi.type = FileListItem.TYPE_DIR;

                        fi.fullPath = fullFileName;
                        fi.fileTime = tmpFileFile.lastModified();
                        fi.title = filename;
                        fi.titleLow = folderName;

                        arrDir.add(fi);
                    } else {
                        if (fileSize < 1) {
                            return false;
                        }
                        String fName = filename.toLowerCase();
                        i = fName.lastIndexOf('.');

                        if (i < 0 || i == fName.length()-1) {
                            return false;
                        }

                        String fExt = fName.substring(i + 1);
                        if (AlFiles.isValidExt(fExt, false) < 0) {
                            return false;
                        }
                        if (!fName.contains(mainApp.prefs.intopt.scanFileSearch1)) {
                            return false;
                        }

                        FileListItem fi = new FileListItem();
                        fi.type = FileListItem.TYPE_FILE;

                        fi.title = filename;
                        fi.titleLow = CharClass.normalize(fName);
                        fi.fileExt = fExt;

                        fi.fileSize = fileSize;
                        fi.fileTime = tmpFileFile.lastModified();

                        fi.fullPath = fullFileName;
                        fi.fileExists = true;

                        arrFile.add(fi);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scanPath(String sPath) {
        ArrayList<FileBookmark> tmpFB;
        int i;

        if (getState().isSearch) {
            getState().archiveList = new ArrayList<>();

            if (sPath == null) {
                for (i = 0; i < cardDirsPrivatePath.size(); i++) {
                    recursiveSearch(cardDirsPrivatePath.get(i));
                }
            }
            else recursiveSearch(sPath);
        }
        else if (getState().isArchive) {
            int cnt = getState().archiveList.size(), i1, i2, i3;
            String ip = getState().archiveDir;
            if (getState().archiveDir.charAt(getState().archiveDir.length() - 1) != '/') {
                ip = getState().archiveDir + '/';
            }
            int il = ip.length();

            AlArchiveFileEntry entry;

            for (i = 0; i < cnt; i++) {
                entry = getState().archiveList.get(i);
                if (entry.name.startsWith(ip)) {
                    i1 = entry.name.indexOf('/', il);
                    if (i1 == -1) {
                        // это файл
                        FileListItem fi = new FileListItem();

                        fi.type = FileListItem.TYPE_FILE;
                        fi.fileExists = true;
                        fi.fullPath = entry.name;
                        i2 = fi.fullPath.lastIndexOf('/');
                        if (i2 != entry.name.length() - 1) {
                            fi.title = entry.name.substring(i2 + 1);
                            fi.fileSize = entry.size;
                            fi.fileTime = entry.time;
                            fi.titleLow = fi.title.toLowerCase();
                            i3 = fi.titleLow.lastIndexOf('.');
                            if (i3 >= 0 && i3 != fi.titleLow.length()-1) {
                                fi.fileExt = fi.titleLow.substring(i3 + 1);
                                fi.titleLow = CharClass.normalize(fi.titleLow);
                                arrFile.add(fi);
                            }
                        }
                    } else {
                        // папка
                        String dir = entry.name.substring(il, i1);
                        boolean exist = false;
                        if (dir.length() > 0) {
                            for (i2 = 0; i2 < arrDir.size(); i2++) {
                                if (arrDir.get(i2).title.contentEquals(dir)) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                FileListItem fi = new FileListItem();
                                fi.type = FileListItem.TYPE_DIR;

                                fi.fullPath = ip + dir;
                                fi.fileTime = 0;
                                fi.title = dir;
                                fi.titleLow = CharClass.normalize(dir.toLowerCase());

                                arrDir.add(fi);
                            }
                        }
                    }
                }
            }
        } else {
            if (sPath == null) {
                cardDirsPrivatePath = mainApp.customDevice.getAllCardNames();

                for (i = 0; i < cardDirsPrivatePath.size(); i++) {
                    FileListItem fi = new FileListItem();
                    fi.type = FileListItem.TYPE_CARD;
                    fi.title = cardDirsPrivatePath.get(i);
                    fi.titleLow = CharClass.normalize(fi.title.toLowerCase());
                    fi.fullPath = cardDirsPrivatePath.get(i);
                    arrDir.add(fi);
                }

                tmpFB = mainApp.baseEngine.getAllFolderBookmarks();

                if (tmpFB != null) {
                    for (i = 0; i < tmpFB.size(); i++) {
                        FileBookmark fb = tmpFB.get(i);
                        FileListItem fi = new FileListItem();

                        fi.type = FileListItem.TYPE_BMK;
                        fi.fullPath = fb.path;
                        fi.title = fb.title;
                        fi.fileExt = fi.title;
                        fi.lastReadId = fb.id;

                        fi.titleLow = CharClass.normalize(fi.title.toLowerCase());
                        fi.fileTime = fb.date;
                        arrFile.add(fi);
                    }
                }
            } else try {
                new File(sPath).listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename.startsWith(".")) return false;
                        String fullFileName = dir + "/" + filename;
                        File tmpFileFile = new File(fullFileName);
                        if (!tmpFileFile.canRead()) return false;
                        long fileSize = tmpFileFile.length();

                        int i;

                        if (tmpFileFile.isDirectory()) {
                            String folderName = filename.toLowerCase();
                            FileListItem fi = new FileListItem();
                            fi.type = FileListItem.TYPE_DIR;

                            fi.title = filename;
                            fi.titleLow = CharClass.normalize(folderName);
                            fi.fileTime = tmpFileFile.lastModified();
                            fi.fullPath = fullFileName;
                            fi.lastReadId = -1;
                            fi.lastReadPercent = -1;

                            arrDir.add(fi);
                        } else {
                            if (fileSize < 1) {
                                return false;
                            }
                            String fName = filename.toLowerCase();
                            i = fName.lastIndexOf('.');

                            if (i < 0 || i == fName.length()-1) {
                                return false;
                            }

                            fName = fName.substring(i + 1);
                            if (AlFiles.isValidExt(fName, false) < 0) {
                                return false;
                            }

                            FileListItem fi = new FileListItem();
                            fi.type = FileListItem.TYPE_FILE;

                            fi.title = filename;
                            fi.titleLow = CharClass.normalize(fi.title.toLowerCase());
                            fi.fileExt = fName;

                            fi.fileSize = fileSize;
                            fi.fileTime = tmpFileFile.lastModified();

                            fi.fullPath = fullFileName;
                            fi.fileExists = true;

                            arrFile.add(fi);
                        }
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean clickItem(int position) {
        FileListItem item = (FileListItem) getItem(position);

        switch (item.type) {
            case FileListItem.TYPE_BMK:
                if (!item.fileExists) return false;
                getState().lastFilePath = item.fullPath;
                getState().selectFilePath = null;
                init(true);
                break;
            case FileListItem.TYPE_CARD:
            case FileListItem.TYPE_DIR:
                if (!item.fileExists) return false;

                if (getState().isArchive) {
                    getState().archiveDir = item.fullPath;
                } else {
                    getState().lastFilePath = item.fullPath;
                    getState().selectFilePath = null;
                }
                init(true);
                break;
            case FileListItem.TYPE_FILE:
                if (getState().isArchive) {
                    openFileVariant(item, getState().archiveName + '\u0001' + item.fullPath);
                } else {
                    getState().selectFilePath = item.fullPath;
                    if (getState().selectFilePath.toLowerCase().endsWith(".rar") ||
                            getState().selectFilePath.toLowerCase().endsWith(".zip") ||
                            getState().selectFilePath.toLowerCase().endsWith(".fbz")) {
                        dialog.startLoadingData();
                        workThread1 = new Thread(new realOpenFile(getState().selectFilePath, item));
                        workThread1.start();
                    } else {
                        openFileVariant(item, getState().selectFilePath);
                    }
                }
                break;
        }
        return true;
    }

    private class realOpenFile implements Runnable {
        private final String testFileName;
        private final long testFileSize;
        private final FileListItem testFileItem;

        public realOpenFile(String file, FileListItem item) {
            testFileName = file;
            testFileSize = item.fileSize;
            testFileItem = item;
        }

        public void run() {
            log("othread start");
            ArrayList<AlArchiveFileEntry> list = mainApp.book.getIsZIPOrRAR(testFileName);

            final Runnable r = list == null ?
                    new Runnable() {@Override
                    public void run() {
                        log("special start");
                        openFileVariant(testFileItem, testFileName);
                        log("special end");
                    }}:
                    list.size() < 2 ?
                            new Runnable() { @Override
                            public void run() {
                                log("ohandler1 start");
                                openFileVariant(testFileItem, testFileName);
                                log("ohandler1 end");
                            }} :
                            new Runnable() { @Override
                            public void run() {
                                log("ohandler2 start");
                                enterArchiveMode(testFileName, testFileSize, list);
                                log("ohandler2 end");
                            }}
                    ;

            log("othread end");
            if (!Thread.currentThread().isInterrupted()) {
                uiHandlerEnd.post(r);
            }
        }
    }


    @Override
    protected void endRealLoad() {
        log("ui end start");
        int val = getState().getLastVisible1;
        int pos = 0;

        if (val != -1) {
            pos = getState().getLastVisible1;
            getState().getLastVisible1 = -1;
        } else {
            if (getState().selectFilePath != null) {
                String s = getState().selectFilePath;
                File f = new File(s);
                if (f.exists()) {
                    if (f.isDirectory()) {
                        for (int i = 0; i < cntDir; i++) {
                            if (s.contentEquals(arrDir.get(i).fullPath)) {
                                pos = i;
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < cntFile; i++) {
                            if (s.contentEquals(arrFile.get(i).fullPath)) {
                                pos = i + cntDir;
                                break;
                            }
                        }
                    }
                }
            }
        }

        grid.setAdapter(this);
        grid.setSelection(pos >= 0 ? pos : 0);

        notifyDataSetInvalidated();
        notifyDataSetChanged();

        workThread1 = null;

        dialog.endLoadingData();
        log("ui end end");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileViewHolder fvl;

        TPref pref = mainApp.prefs;

        int layoutType = R.layout.listview_item_file;
        if (pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
            layoutType = R.layout.listview_item_file_metadata;
            if (pref.getOpenDialogTile(dialog.getTypeDialog())) {
                layoutType = R.layout.listview_item_file_tile2;
            }
        }

        View v;

        if (convertView != null) {
            FileViewHolder fv = (FileViewHolder) convertView.getTag();
            if ((Integer)fv.title.getTag() == layoutType && fv.useBookshelf == pref.getOpenDialogBookShelf(dialog.getTypeDialog())) {
                v = convertView;
            } else {
                v = null;
            }
        } else {
            v = convertView;
        }

        if (v == null) {
            v = mInflater.inflate(layoutType, null, true);
            fvl = new FileViewHolder();

            fvl.layoutBack = (ViewGroup) v.findViewById(R.id.layout1);
            fvl.btnOptions = (TextView) v.findViewById(R.id.button2);
            fvl.imageView = (FileImageView) v.findViewById(R.id.imageCover);
            fvl.title = (TextView) v.findViewById(R.id.textTitle);

            fvl.descriptUp = (TextView) v.findViewById(R.id.textDescriptUp);

            fvl.descriptDown = (TextView) v.findViewById(R.id.textDescriptDown);

            fvl.leftInfo = (TextView) v.findViewById(R.id.textLeft);
            fvl.rightInfo = (TextView) v.findViewById(R.id.textRight);
            v.setTag(fvl);
        } else {
            fvl = (FileViewHolder) v.getTag();
        }

        CoverManager.INSTANCE.setUniqueTagForView(fvl, null);

        fvl.title.setTag(layoutType);
        fvl.useBookshelf = pref.getOpenDialogBookShelf(dialog.getTypeDialog());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fvl.layoutBack.setBackground(getBookShelf(false));
        } else {
            //noinspection deprecation
            fvl.layoutBack.setBackgroundDrawable(getBookShelf(false));
        }

        FileListItem item = (FileListItem) getItem(position);




        int fpaint = fvl.title.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG;
        if (lastOpenFile != null) {
            if (getState().isArchive) {
                fvl.title.setPaintFlags((lastOpenFile.startsWith(getState().archiveName + item.fullPath)) ? fpaint | Paint.UNDERLINE_TEXT_FLAG : fpaint );
            } else {
                fvl.title.setPaintFlags((lastOpenFile.startsWith(item.fullPath)) ? fpaint | Paint.UNDERLINE_TEXT_FLAG : fpaint );
            }
        } else fvl.title.setPaintFlags(fpaint);


        fvl.title.setText(item.title);

        if (fvl.descriptUp != null) {
            fvl.descriptUp.setText(null);
        }
        if (fvl.descriptDown != null) {
            fvl.descriptDown.setText(null);
        }

        boolean loadCover = false;

        if (pref.getOpenDialogMetadata(dialog.getTypeDialog())) {
            if (pref.getOpenDialogTile(dialog.getTypeDialog())) {
                if (fvl.leftInfo != null) {
                    fvl.leftInfo.setText(getLeftInfo(item, position, INFO_SHORT_SIGN | pref.intopt.sortFile));
                } else getLeftInfo(item, position, INFO_SHORT_SIGN | pref.intopt.sortFile);
                if (fvl.rightInfo != null) {
                    fvl.rightInfo.setText(getRightInfo(item, position, INFO_SHORT_SIGN));
                } else getRightInfo(item, position, INFO_SHORT_SIGN);
            } else {
                fvl.leftInfo.setText(getLeftInfo(item, position, 0));
                fvl.rightInfo.setText(getRightInfo(item, position, 0));
            }
            loadCover = true;
        } else {
            fvl.leftInfo.setText(getLeftInfo(item, position, 0));
            fvl.rightInfo.setText(getRightInfo(item, position, 0));
        }

        switch (item.type) {
            case FileListItem.TYPE_DIR:
                fvl.imageView.setCoverOrText(null, R.string.font_icon_folder, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));

                if (loadCover) {
                    CoverManager.INSTANCE.setUniqueTagForView(fvl, item.fullPath);
                    if (!getState().isArchive) {
                        CoverManager.INSTANCE.loadDirectoryInfo(item.fullPath, fvl, item);
                    }
                }
                break;
            case FileListItem.TYPE_CARD:
                fvl.imageView.setCoverOrText(null, R.string.font_icon_sd_card, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));

                if (loadCover) {
                    CoverManager.INSTANCE.setUniqueTagForView(fvl, item.fullPath);
                    CoverManager.INSTANCE.loadDirectoryInfo(item.fullPath, fvl, item);
                }
                break;

            case FileListItem.TYPE_FILE:
                fvl.imageView.setCoverOrText(null, R.string.font_icon_import_contacts, true, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));

                if (loadCover) {
                    CoverManager.INSTANCE.setUniqueTagForView(fvl, getState().isArchive ? getState().archiveName + '\u0001' + item.fullPath : item.fullPath);

                    if (getState().isArchive) {
                        CoverManager.INSTANCE.setUniqueTagForView(fvl, getState().archiveName + '\u0001' + item.fullPath);
                        CoverManager.INSTANCE.loadBitmap(getState().archiveName + '\u0001' + item.fullPath, getState().archiveSize, fvl, CoverManager.UPDATE_DESCRIPTION.standard, getState().isArchive);
                    } else {
                        CoverManager.INSTANCE.setUniqueTagForView(fvl, item.fullPath);
                        CoverManager.INSTANCE.loadBitmap(item.fullPath, item.fileSize, fvl, CoverManager.UPDATE_DESCRIPTION.standard, getState().isArchive);
                    }
                }
                break;
            case FileListItem.TYPE_BMK:
                if (item.fileExists) {
                    fvl.imageView.setCoverOrText(null, R.string.font_icon_bookmark_border, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                } else {
                    fvl.imageView.setCoverOrText(null, R.string.font_icon_cancel, false, pref.getOpenDialogMetadata(dialog.getTypeDialog()), pref.getOpenDialogTile(dialog.getTypeDialog()));
                }

                if (loadCover) {
                    CoverManager.INSTANCE.setUniqueTagForView(fvl, item.fullPath);
                    CoverManager.INSTANCE.loadDirectoryInfo(item.fullPath, fvl, item);
                }
                break;
        }

        fvl.imageView.setTextColor(dialog.menuAccentColor);

        dialog.setTextFieldProperty(fvl.title, pref.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(fvl.descriptUp, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(fvl.descriptDown, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(fvl.leftInfo, TBaseDialog.TextViewType.small);
        dialog.setTextFieldProperty(fvl.rightInfo, TBaseDialog.TextViewType.small);

        fvl.title.setTextColor(dialog.menuTextColor);

        if (fvl.descriptUp != null) {
            if (item.type == FileListItem.TYPE_FILE && pref.getOpenDialogTile(dialog.getTypeDialog())) {
                fvl.descriptUp.setTextColor(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 0xCAFFFFFF : Color.WHITE);
                fvl.descriptUp.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0, 0, Color.BLACK);
            } else {
                fvl.descriptUp.setTextColor(dialog.menuTextColorLight);
                fvl.descriptUp.setShadowLayer(0, 0, 0, 0);
            }
        }
        if (fvl.descriptDown != null) {
            if (item.type == FileListItem.TYPE_FILE && pref.getOpenDialogTile(dialog.getTypeDialog())) {
                fvl.descriptDown.setTextColor(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 0xCAFFFFFF : Color.WHITE);
                fvl.descriptDown.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0, 0, Color.BLACK);
            } else {
                fvl.descriptDown.setTextColor(dialog.menuTextColorLight);
                fvl.descriptDown.setShadowLayer(0, 0, 0, 0);
            }
        }
        if (fvl.leftInfo != null) {
            if (pref.getOpenDialogMetadata(dialog.getTypeDialog()) && pref.getOpenDialogTile(dialog.getTypeDialog())) {
                fvl.leftInfo.setTextColor(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 0xCAFFFFFF : Color.WHITE);
            } else {
                fvl.leftInfo.setTextColor(dialog.menuTextColorLight);
            }
        }
        if (fvl.rightInfo != null) {
            if (pref.getOpenDialogMetadata(dialog.getTypeDialog()) && pref.getOpenDialogTile(dialog.getTypeDialog())) {
                fvl.rightInfo.setTextColor(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? 0xCAFFFFFF : Color.WHITE);
            } else {
                fvl.rightInfo.setTextColor(dialog.menuTextColorLight);
            }
        }

        if (fvl.btnOptions != null) {
            if (item.type == FileListItem.TYPE_FILE) {
                Integer res = null;

                if (favorMap != null) {
                    if (getState().isArchive) {
                        res = favorMap.get(getState().archiveName + '\u0001' + item.fullPath);
                    } else {
                        res = favorMap.get(item.fullPath);
                    }
                }

                if (res != null) {
                    fvl.btnOptions.setText(dialog.getString(R.string.font_icon_loyalty) + '\n' + dialog.getString(R.string.font_icon_more_vert));
                } else {
                    fvl.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));
                }
            } else {
                fvl.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));
            }

            fvl.btnOptions.setTextColor(dialog.menuTextColorLight);
            final FileViewHolder finalFav = fvl;
            fvl.btnOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.contextGridMenuItem = position;
                    grid.setTouchX(dialog.contextGridMenuItem);
                    dialog.showContextMenu(finalFav.layoutBack);
                }
            });
        }
        return v;
    }

    private class realLoadAllLists implements Runnable {
        private final String sPath;
        private final boolean needReload;

        public realLoadAllLists(String path, boolean reload) {
            sPath = path;
            needReload = reload;
        }

        public void run() {
            log("thread start");
            if (needReload) {
                scanPath(sPath);
            }
            try {
                sortByTypes1(arrDir, arrFile, mainApp.prefs.intopt.sortFile, mainApp.prefs.intopt.sortFileReverse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (needReload) {
                cntFile = arrFile.size();
                cntDir = arrDir.size();
            }

            if (!Thread.currentThread().isInterrupted()) {
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        log("handler start");
                        endRealLoad();
                        log("handler end");
                    }
                };
                log("thread end 1");
                uiHandlerEnd.post(r);
            } else log("thread interruped", true);
        }
    }

    @Override
    public void init(boolean needReload) {
        log("init start");
        dialog.startLoadingData();
        String sPath = null;
        int i;

        if (lastReadMap == null) {
            lastReadMap = mainApp.baseEngine.getLastReadMap();
        }
        if (favorMap == null) {
            favorMap = mainApp.baseEngine.getFavorMap();
        }

        if (needReload) {
            cntFile = 0;
            cntDir = 0;
            arrFile.clear();
            arrDir.clear();
        }

        grid.setAdapter(null);

        notifyDataSetInvalidated();
        notifyDataSetChanged();

        if (getState().isArchive) {
            sPath = getState().archiveDir;
        } else {
            sPath = getState().lastFilePath;

            if (sPath != null) {
                boolean exist = false;

                for (i = 0; i < cardDirsPrivatePath.size(); i++) {
                    if (getState().lastFilePath.startsWith(cardDirsPrivatePath.get(i))) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) sPath = null;
            }

            if (sPath != null) {
                File folder = new File(sPath);

                if (folder.exists() && folder.canRead()) {
                } else sPath = null;
            }
            getState().lastFilePath = sPath;
        }

        workThread1 = new Thread(new realLoadAllLists(sPath, needReload));
        workThread1.start();
        log("init end");
    }

    @Override
    public boolean levelRoot() {
        if (getState().isSearch) {
            getState().isSearch = false;
        } else if (getState().isArchive) {
            getState().isArchive = false;
            getState().archiveList = null;
        } else if (getState().lastFilePath == null) {
            return true;
        }

        getState().lastFilePath = null;
        init(true);
        return false;
    }

    @Override
    public boolean levelUp() {
        int i;

        if (getState().isSearch) {
            getState().isSearch = false;
            init(true);
            return false;
        } else if (getState().isArchive) {
            if (getState().archiveDir.contentEquals("/")) {
                getState().isArchive = false;
                getState().archiveList = null;

                getState().selectFilePath = getState().archiveName;
                init(true);
                return false;
            }

            i = getState().archiveDir.lastIndexOf('/');
            if (i != -1) getState().archiveDir = getState().archiveDir.substring(0, i);
            if (getState().archiveDir.length() == 0) getState().archiveDir = "/";
            init(true);
            return false;
        } else {
            if (getState().lastFilePath == null) return true;

            String tmp = getState().lastFilePath.trim();

            i = tmp.indexOf('/');
            if (tmp.length() == 0 || i ==  -1) return true;


            int j = tmp.lastIndexOf('/');

            if (j == i) return true;

            getState().selectFilePath = tmp;

            tmp = tmp.substring(0, j);
            getState().lastFilePath = tmp;

            init(true);
            return false;
        }
    }

    @Override
    public boolean reload() {
        getState().getLastVisible1 = grid.getSpecialFirstVisiblePosition(-1);
        init(true);
        return true;
    }
}
