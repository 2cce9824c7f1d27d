/*
 * Builds and drives the contents of an OPDS open dialog grid in three modes, chosen by opdsState's
 * level: -2 lists downloaded books, -1 is the start screen of stored catalogs, and 0 or higher is
 * a page of the active catalog's feed. init clears arrDir and arrFile, detaches the grid and
 * starts a realLoadAllBooks thread. That thread calls getFromNet to fill the lists, then posts
 * endRealLoad to the UI handler, which reattaches the adapter and restores the scroll position.
 * getView renders rows per mode. Clicks and navigation methods change opdsState's history and
 * search flags, then call init(true) to load again.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovex.mainApp;
import com.obrovex.readbase.FileBookmark;
import com.obrovex.readbase.FileLastReadItem;
import com.obrovex.text.CharClass;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.IDropReceiver;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.NetCoverManager;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OPDSCatalogData;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OPDSUtils;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneEntry;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneHistory;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneLink;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Grid adapter for the OPDS dialog. As an IDropReceiver it also lets catalogs on the start screen
 * be reordered by drag and drop.
 */
public class AdapterOPDS extends AdapterBase implements IDropReceiver {

    public AdapterOPDS(Context context, BaseGridView grid,
                       UnitOpenBase dialog, String selectFilePath,
                       StateAdapter st) {
        super(context, grid, dialog, selectFilePath, st);
    }

    /**
     * Runs on the worker thread started by init and only appends to arrDir and arrFile, which init
     * has already cleared on a full reload. At level -2 it lists downloads. At -1 it builds the
     * start screen. At 0 or higher it either downloads the book set by readThisBook or reads one
     * feed page and turns its entries into rows. Feed errors are stored in opdsState.lastError
     * instead of being thrown.
     */
    private void getFromNet() {
        log("getFromNet");

        int netlevel = getState().opdsState.getLevel();

        // The favorites map is fetched only once, on the first visit to the downloads list.
        // getViewDownload reads it to mark favorite files, and the start-screen branch resets it.
        if (netlevel == -2) {
            if (favorMap == null)
                favorMap = mainApp.baseEngine.getFavorMap();

            // While isSearch is set, the stored search term filters the download list; a null
            // filter lists every download.
            mainApp.baseEngine.getNetworkDownloadList(arrFile,  getState().isSearch ? mainApp.prefs.intopt.scanFileSearch1 : null, 7);
        } else {

            final int level = getState().opdsState.getLevel();

            // On the start screen favorMap is dropped, so the next visit to downloads fetches it
            // again.
            if (level == -1) {
                favorMap = null;

                // The Downloads row is always added first, at position 0. dragDropIsMayBeDst and
                // dragDropResult rely on this position being fixed.
                FileListItem oneTempFile = new FileListItem();

                oneTempFile.type = FileListItem.TYPE_OPDSDOWNLOADS;
                oneTempFile.fullPath = dialog.getThisDialog().getString(R.string.dialog_opds_downloads);
                oneTempFile.title = dialog.getThisDialog().getString(R.string.dialog_opds_downloads);
                oneTempFile.titleLow = CharClass.normalize(oneTempFile.title.toLowerCase());

                arrDir.add(oneTempFile);

                // Each stored catalog becomes a TYPE_DIR row. Its database id goes in fileId,
                // which clickItem uses to load the catalog and dragDropResult uses to reorder. The
                // password, proxy and proxyType1 fields are held in descriptUp, descriptDown and
                // ganres.
                ArrayList<OPDSCatalogData> l = mainApp.baseEngine.getAllNetworkResource(2);

                for (int i = 0; i < l.size(); i++) {
                    oneTempFile = new FileListItem();

                    oneTempFile.type = FileListItem.TYPE_DIR;
                    oneTempFile.fullPath = l.get(i).path;
                    oneTempFile.title = l.get(i).title;
                    oneTempFile.titleLow = CharClass.normalize(oneTempFile.title.toLowerCase());
                    oneTempFile.descriptUp = l.get(i).password;
                    oneTempFile.descriptDown = l.get(i).proxy;
                    oneTempFile.ganres = l.get(i).proxyType1;
                    oneTempFile.fileId = l.get(i).id;

                    arrDir.add(oneTempFile);
                }

                // The add-catalog row is always added last. clickItem only acts on it when it is
                // at getCount()-1, and dragDropIsMayBeDst refuses that position.
                oneTempFile = new FileListItem();
                oneTempFile.type = FileListItem.TYPE_OPDSADD;
                oneTempFile.fullPath = dialog.getThisDialog().getString(R.string.dialog_opds_add_catalog);
                oneTempFile.title = dialog.getThisDialog().getString(R.string.dialog_opds_add_catalog);
                oneTempFile.titleLow = CharClass.normalize(oneTempFile.title.toLowerCase());

                arrDir.add(oneTempFile);
            } else {
                // Feed level. retHistory is the history entry for this level, and the code below
                // writes the address and titles it resolves into it.
                OneHistory retHistory = null;

                OPDSState st = getState().opdsState;
                retHistory = st.getHistory();

                // bookForRead is set only by readThisBook. In that case this level downloads the
                // chosen book instead of reading a feed.
                if (st.bookForRead != null) {
                    boolean needNetDownload = true;

                    // Books are stored under the download root, in a subfolder named by the entry.
                    final String path = st.bookForRead.getDownLoadDirName();
                    final String fullPath = OneEntry.getDownloadPath() + '/' + path;

                    final OneLink[] ol = st.bookForRead.getDownloadLinks();

                    // the selected link is not usable - look for the first usable one
                    if ((ol[st.bookForRead.numForReadingBook].linkType & 0x40000) != 0) {
                        // If every link has the 0x40000 bit set, the loop finds nothing and
                        // numForReadingBook keeps its old value.
                        for (int i = 0; i < ol.length; i++) {
                            if ( (ol[i].linkType & 0x40000) == 0) {
                                st.bookForRead.numForReadingBook = i;
                                break;
                            }
                        }
                    }


                    // The file name is the entry's download name, a dot, and the extension of the
                    // chosen link. For example, a name "Title" with extension "fb2" gives
                    // "Title.fb2", and fullName becomes the folder path plus "/Title.fb2".
                    final String fileName = st.bookForRead.getDownLoadFileName(fullPath) + '.' + st.bookForRead.getExtByNumDownLoadList(st.bookForRead.numForReadingBook);
                    final String fullName = fullPath + '/' + fileName;

                    // The history entry for this level now points at the local file, so its title
                    // and address name the book rather than a feed.
                    retHistory.titles = fileName;
                    retHistory.address = fullName;

                    // readThisBook clears isArchive, so the first load checks for a readable,
                    // non-empty file already on disk and skips the download if one is found.
                    // Because isArchive is set to true right after, any later load of this same
                    // level skips the check and downloads again.
                    if (!getState().isArchive) {
                        final File ff = new File(retHistory.address);
                        if (ff.exists() && ff.canRead() && (ff.length() > 0)) needNetDownload = false;
                    }

                    getState().isArchive = true;

                    if (needNetDownload) {
                        // dialog must be a UnitOpenOPDS here. The result of the download,
                        // including any error, is kept in lastError.
                        st.lastError = OPDSUtils.downloadBookOPDSFromApp2(st.activeOPDS, ol[st.bookForRead.numForReadingBook].href, fullPath, fileName, (UnitOpenOPDS) dialog, true, st.bookForRead.getFirstAuthor(), st.bookForRead.title);
                    }
                } else {
                    // Normal feed page: the error from a previous load is cleared so it does not
                    // block this one.
                    st.lastError = null;

                    if (getState().isSearch) {
                        // During a search, the level's title is the search term in double quotes.
                        retHistory.titles = "\""+ mainApp.prefs.intopt.scanFileSearch1 +"\"";

                        // The OpenSearch route is used only when the catalog has no simple search
                        // link. The OpenSearch description is read first, and only once, to fill
                        // searchPattern.
                        if (st.searchLinkOpen != null && st.searchLinkSipmle == null) {
                            if (st.searchPattern == null) {
                                retHistory.address = st.searchLinkOpen.href;

                                OPDSUtils.readOPDS(st, OPDSUtils.ReaderType.openSearch);
                            }

                            // Template placeholders are filled in: {searchTerms} becomes the
                            // URL-encoded term and {startPage?} becomes "0". For example, a
                            // template "q={searchTerms}&p={startPage?}" with the term "war and
                            // peace" becomes "q=war%20and%20peace&p=0".
                            if (st.lastError == null && st.searchPattern != null) {
                                retHistory.address = st.searchPattern;
                                retHistory.address = retHistory.address.replace("{searchTerms}", Uri.encode(mainApp.prefs.intopt.scanFileSearch1));
                                retHistory.address = retHistory.address.replace("{startPage?}", "0");

                                // Clearing isSearch means a reload of this level reads the
                                // resolved address as a normal feed.
                                getState().isSearch = false;
                            }

                            // If no pattern could be obtained, the search address is left null.
                            if (getState().isSearch) retHistory.address = null;
                        }
                    }

                    // With a simple search link, only {searchTerms} is replaced, and the link's
                    // href is used directly as the feed address.
                    if (st.lastError == null && getState().isSearch && st.searchLinkSipmle != null) {
                        retHistory.address = st.searchLinkSipmle.href;
                        retHistory.address = retHistory.address.replace("{searchTerms}", Uri.encode(mainApp.prefs.intopt.scanFileSearch1));

                        getState().isSearch = false;

                        st.lastError = null;
                    }

                    // Entries are cleared first, so the page read next replaces the previous page
                    // rather than adding to it.
                    if (st.lastError == null) {
                        st.feed.entries.clear();
                        OPDSUtils.readOPDS(st, OPDSUtils.ReaderType.readFeed);
                    }

                    if (st.lastError == null) {
                        st.feed.main.prepareLinks();

                        // At the catalog root, a feed title that differs from the stored catalog
                        // title renames the stored catalog and becomes the level title. Deeper
                        // levels keep the title taken from the clicked row and copy it into the
                        // feed.
                        if (st.getLevel() == 0) {
                            if (st.feed.main.title != null && !st.feed.main.title.contentEquals(st.activeOPDS.title))
                                mainApp.baseEngine.updateTitleOPDS(st.activeOPDS.id, st.feed.main.title);

                            retHistory.titles = st.feed.main.title;
                        } else {
                            st.feed.main.title = retHistory.titles;
                        }

                        // Search links are taken from the first page that offers them. clickItem
                        // resets all three when a new catalog is opened.
                        if (st.searchLinkSipmle == null)
                            st.searchLinkSipmle = st.feed.main.getSearchLinkSimple();

                        if (st.searchLinkOpen == null)
                            st.searchLinkOpen = st.feed.main.getSearchLinkOpen();

                        // A "previous page" row is added only when the previous history entry has
                        // the same logicLevel as this one. Its fullPath is that entry's address,
                        // and clickItem uses it after decLevel(true).
                        if (st.getLevel()-1 >= 0 && st.getHistory(st.getLevel() - 1).logicLevel == retHistory.logicLevel) {
                            FileListItem oneTempFile = new FileListItem();

                            oneTempFile.type = FileListItem.TYPE_OPDSPREV;
                            oneTempFile.fullPath = st.getHistory(st.getLevel() - 1).address;
                            oneTempFile.title = dialog.getThisDialog().getString(R.string.dialog_opds_prev_page);
                            oneTempFile.titleLow = CharClass.normalize(oneTempFile.title.toLowerCase());
                            oneTempFile.leftInfo = dialog.getThisDialog().getString(R.string.dialog_opds_prev_page_hint);
                            arrDir.add(oneTempFile);
                        }

                        // Each entry becomes one row, and fileId is its index in feed.entries;
                        // getView, verifyDownloaded and clickItem use that index to find the entry
                        // again. An entry with a catalog link and no buy or book link is a folder.
                        // Otherwise it is a file whose fullPath is the buy link, else the book
                        // link, else null.
                        for (int i = 0; i < st.feed.entries.size(); i++) {
                            final OneEntry ee = st.feed.entries.get(i);

                            ee.prepareLinks();

                            final OneLink ol = ee.getLinkByMask(OneLink.TYPE_CATALOG, OneLink.TYPE_CATALOG);
                            final OneLink ol1 = ee.getLinkByMask(OneLink.TYPE_BUY, OneLink.TYPE_BUY);
                            final OneLink ol2 = ee.getLinkByMask(OneLink.TYPE_BOOK, OneLink.TYPE_BOOK);

                            if (ol != null && ol1 == null && ol2 == null) {
                                FileListItem oneTempFile = new FileListItem();

                                oneTempFile.type = FileListItem.TYPE_DIR;
                                oneTempFile.fullPath = ol.href;
                                oneTempFile.title = ee.title;
                                oneTempFile.titleLow = CharClass.normalize(oneTempFile.title.toLowerCase());
                                // content is shown when present; summary is used only when content
                                // is null.
                                oneTempFile.leftInfo = ee.content == null ? ee.summary : ee.content;
                                oneTempFile.fileId = i;

                                arrDir.add(oneTempFile);
                            } else {
                                if (ol1 != null) {
                                    FileListItem oneTempFile = new FileListItem();

                                    oneTempFile.type = FileListItem.TYPE_FILE;
                                    oneTempFile.fullPath = ol1.href;
                                    oneTempFile.title = ee.title;
                                    oneTempFile.titleLow = CharClass.normalize(oneTempFile.title.toLowerCase());
                                    oneTempFile.descriptUp = ee.getBookDescriptUp();
                                    oneTempFile.descriptDown = ee.getBookDescriptDown();
                                    oneTempFile.leftInfo = ee.getBookLeftInfo();
                                    oneTempFile.fileId = i;

                                    arrFile.add(oneTempFile);
                                } else {
                                    FileListItem oneTempFile = new FileListItem();

                                    oneTempFile.type = FileListItem.TYPE_FILE;

                                    oneTempFile.fullPath = ol2 == null ? null : ol2.href;
                                    oneTempFile.title = ee.title;
                                    oneTempFile.titleLow = CharClass.normalize(oneTempFile.title.toLowerCase());
                                    oneTempFile.descriptUp = ee.getBookDescriptUp();
                                    oneTempFile.descriptDown = ee.getBookDescriptDown();
                                    oneTempFile.leftInfo = ee.getBookLeftInfo();
                                    oneTempFile.fileId = i;

                                    arrFile.add(oneTempFile);
                                }
                            }
                        }

                        // Bookmarks saved for the active catalog are added to the folders only on
                        // its root page. fileExt repeats the title, and lastReadId holds the
                        // bookmark id.
                        if (st.getLevel() == 0) {
                            ArrayList<FileBookmark> bmks = mainApp.baseEngine.getAllOPDSBookmarks(st.activeOPDS.id);
                            if (bmks != null) {
                                for (int i = 0; i < bmks.size(); i++) {
                                    FileBookmark bmk = bmks.get(i);
                                    FileListItem oneTempFile = new FileListItem();

                                    oneTempFile.type = FileListItem.TYPE_BMK;

                                    oneTempFile.fullPath = bmk.path;
                                    oneTempFile.title = bmk.title;
                                    oneTempFile.fileExt = bmk.title;
                                    oneTempFile.lastReadId = bmk.id;
                                    oneTempFile.titleLow = CharClass.normalize(oneTempFile.title.toLowerCase());
                                    oneTempFile.fileTime = bmk.date;

                                    arrDir.add(oneTempFile);
                                }
                            }
                        }

                        // If the feed has a next link, a "next page" row is added to the files
                        // after every entry, and clickItem follows it with incLevel(false).
                        final OneLink ol = st.feed.main.getLinkByMask(OneLink.TYPE_NEXT, OneLink.TYPE_NEXT);

                        if (ol != null) {
                            FileListItem oneTempFile = new FileListItem();

                            oneTempFile.type = FileListItem.TYPE_OPDSNEXT;

                            oneTempFile.fullPath = ol.href;
                            oneTempFile.title = dialog.getThisDialog().getString(R.string.dialog_opds_next_page);
                            oneTempFile.titleLow = CharClass.normalize(oneTempFile.title.toLowerCase());
                            oneTempFile.leftInfo = dialog.getThisDialog().getString(R.string.dialog_opds_next_page_hint);

                            arrFile.add(oneTempFile);
                        }
                    } else {
                        // On a read error nothing more is added; rows appended before the failure
                        // stay.
                        log("readLib: " + st.lastError, true);

                    }
                }
            }
        }
    }


    /**
     * Builds the left caption of a download row and caches it in the item. It is rebuilt only when
     * not yet computed (leftActual) or when the requested mode differs from leftFormat. A nonzero
     * mode gives the upper-cased extension alone. Mode 0 also appends the file date if the file
     * exists; myTime.month is 0-based, hence the +1. Rows other than TYPE_FILE keep their existing
     * leftInfo but are still marked as computed.
     */
    private String getLeftInfo(FileListItem item, int pos, int mode) {
        if (!item.leftActual || mode != item.leftFormat) {
            if (item.type == FileListItem.TYPE_FILE) {
                myTime.set(item.fileTime);

                if (mode != 0) {
                    item.leftInfo = String.format("%s", item.fileExt.toUpperCase());
                } else {
                    if (item.fileExists) {
                        item.leftInfo = String.format("%s %04d-%02d-%02d", item.fileExt.toUpperCase(), myTime.year, myTime.month+1, myTime.monthDay);
                    } else {
                        item.leftInfo = String.format("%s", item.fileExt.toUpperCase());
                    }
                }
            }

            item.leftActual = true;
            item.leftFormat = mode;
        }

        return item.leftInfo;
    }


    /**
     * Builds the right caption from last-read data, cached through rightActual and rightFormat
     * like the left caption.
     */
    @SuppressLint("DefaultLocale")
    private String getRightInfo(FileListItem item, int pos, int mode) {
        if (!item.rightActual || mode != item.rightFormat) {
            if (item.type == FileListItem.TYPE_FILE) {
                FileLastReadItem prop = lastReadMap.get(item.fullPath);
                // If no exact match is found, the first key in the map's iteration order that
                // starts with this path is used, which covers keys that extend the file's path.
                if (prop == null) {
                    Iterator<String> it = lastReadMap.keySet().iterator();

                    while (it.hasNext()) {
                        String key = it.next();
                        if (key.startsWith(item.fullPath)) {
                            prop = lastReadMap.get(key);

                            break;
                        }
                    }
                }

                String rightInfo;

                if (prop != null) {
                    item.lastReadTime = prop.date;
                    item.lastReadPercent = prop.percent;
                    myTime.set(item.lastReadTime);

                    if (mode != 0) {
                        // The short form rounds the percentage to the nearest whole number: 42.6
                        // becomes (int) 43.1, giving "43%".
                        rightInfo = String.format("%d%%", (int) (item.lastReadPercent + 0.5f));
                    } else {
                        // The long form is a year-month-day date plus a percentage padded to width
                        // 5, so 7.5 becomes " 7.50%". strToday and strYesterday are matched as
                        // prefixes of this text, so they must use the same date layout. On a
                        // match, the date part is replaced by the localized "today" or "yesterday"
                        // word plus the time in hours and minutes.
                        rightInfo = String.format("%04d-%02d-%02d %5.02f%%", myTime.year, myTime.month + 1, myTime.monthDay, item.lastReadPercent);
                        if (rightInfo.startsWith(strToday)) {
                            rightInfo = mainApp.resources.getString(R.string.dialog_fileopen_today) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + rightInfo.substring(strToday.length());
                        } else if (rightInfo.startsWith(strYesterday)) {
                            rightInfo = mainApp.resources.getString(R.string.dialog_fileopen_yesterday) + String.format(" %02d:%02d", myTime.hour, myTime.minute) + rightInfo.substring(strYesterday.length());
                        }
                    }

                    item.rightInfo = rightInfo;
                } else {
                    // A file with no last-read record shows no right caption.
                    item.rightInfo = null;
                }
            }
            item.rightActual = true;
            item.rightFormat = mode;
        }

        return item.rightInfo;
    }

    /**
     * Row view for the start screen (level -1). Catalog rows use the layout with an options
     * button; Downloads and add-catalog rows use the plain root layout.
     */
    private View getViewStart(final int position, View convertView1, ViewGroup parent) {

        final FileListItem item = (FileListItem) getItem(position);

        int res = R.layout.listview_item_bookrootoptions;
        if (item.type != FileListItem.TYPE_DIR) res = R.layout.listview_item_bookroot;

        View convertView = null;

        if (res != -1) {
            convertView = convertView1;
            if (convertView != null) {
                final FileViewHolder h = (FileViewHolder) convertView.getTag();
                // A recycled view is kept only if its layout id, stored as the title's tag,
                // matches and its bookshelf flag equals the preference. Since this method stores
                // false, start-screen rows are recycled only while the bookshelf preference is
                // off.
                if ((Integer) (h.title.getTag()) != res || !(h.useBookshelf == mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog()))) {
                    convertView = null;
                }
            }
        }

        final FileViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent; the holder caches child views, so later binds skip
            // findViewById.
            convertView = mInflater.inflate(res, null, true);
            holder = new FileViewHolder();
            holder.layoutBack = (ViewGroup) convertView.findViewById(R.id.layout1);
            holder.btnOptions = (TextView) convertView.findViewById(R.id.button2);

            holder.imageView = (FileImageView) convertView.findViewById(R.id.imageCover);
            holder.title = (TextView) convertView.findViewById(R.id.textTitle);
            holder.leftInfo = (TextView) convertView.findViewById(R.id.textLeft);

            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        // No cover is loaded on this screen, so the holder's cover tag is cleared.
        NetCoverManager.INSTANCE.setUniqueTagForView(holder, null);
        holder.title.setTag(res);

        holder.useBookshelf = false;

        // setBackground exists only from API 16 (Jelly Bean); older versions need the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            holder.layoutBack.setBackground(getBookShelf(true));
        } else {
            holder.layoutBack.setBackgroundDrawable(getBookShelf(true));
        }


        switch (item.type) {
            case FileListItem.TYPE_OPDSADD:
                holder.imageView.setCoverOrText(null, R.string.font_icon_plus, false,
                        mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
                        mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
                break;
            case FileListItem.TYPE_OPDSDOWNLOADS:
                holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false,
                        mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
                        mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
                break;
            default:
                holder.imageView.setCoverOrText(null, R.string.font_icon_public, false,
                        mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
                        mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
                break;
        }

        if (holder.descriptUp != null) holder.descriptUp.setText(null);
        if (holder.descriptDown != null) holder.descriptDown.setText(null);

        holder.imageView.setTextColor(dialog.menuAccentColor);
        dialog.setTextFieldProperty(holder.title, mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);


        holder.title.setTextColor(dialog.menuTextColor);

        holder.title.setText(item.title);

        holder.leftInfo.setTextColor(dialog.menuTextColorLight);
        if (item.type == FileListItem.TYPE_OPDSADD) {
            holder.leftInfo.setText(R.string.dialog_opds_add_catalog_description);
        } else if (item.type == FileListItem.TYPE_OPDSDOWNLOADS) {
            holder.leftInfo.setText(R.string.dialog_opds_downloads_description);
        } else {
            // The subtitle is the catalog path, followed by ", " and the text of descriptUp before
            // its first colon. If descriptUp has no colon, the whole value is appended. Nothing is
            // added when descriptUp is empty or starts with a colon. For example, a colon at index
            // 4 appends only the first four characters.
            StringBuilder sb = new StringBuilder();
            sb.append(item.fullPath);
            if (item.descriptUp != null) {
                int idx = item.descriptUp.indexOf(':');
                if (idx > 0) {
                    sb.append(',');
                    sb.append(' ');
                    sb.append(item.descriptUp.substring(0, idx));
                } else if (idx != 0 && item.descriptUp.length() > 0) {
                    sb.append(',');
                    sb.append(' ');
                    sb.append(item.descriptUp);
                }
            }
            holder.leftInfo.setText(sb.toString());
        }

        final View finalConvertView = convertView;

        if (holder.btnOptions != null) {
            // Only catalog rows get an options button. A tap records the row for the context menu.
            // A long press starts a drag at a point two thirds across and halfway down the button,
            // which leads to dragDropIsMayBeDst and dragDropResult.
            if (item.type == FileListItem.TYPE_DIR) {
                holder.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));
                holder.btnOptions.setVisibility(View.VISIBLE);

                holder.btnOptions.setTextColor(dialog.menuTextColorLight);

                final AdapterOPDS adapter = this;

                holder.btnOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.contextGridMenuItem = position;
                        grid.setTouchX(position);

                        dialog.showContextMenu(holder.layoutBack);
                    }
                });

                holder.btnOptions.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        grid.customStartDrag(finalConvertView, position, adapter,
                                view.getLeft() + view.getWidth() * 2/3,
                                view.getTop() + view.getHeight() * 1/2);
                        return true;
                    }
                });
            } else {
                holder.btnOptions.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Returns true when it has changed the navigation state and started a reload, and false
     * otherwise, including after opening a file or book properties.
     */
    @Override
    public boolean clickItem(int position) {
        final OPDSState st = getState().opdsState;
        final FileListItem item = (FileListItem) getItem(position);

        if (item.type == FileListItem.TYPE_OPDSADD) {
            // The add-catalog row acts only when it is the last row. It closes the dialog and runs
            // the catalog editor command with -1.
            if (position == getCount()-1) {
                dialog.close();
                mainApp.commands.commandSystem(finit.ECOMMANDS.command_edit_opds, -1);

                return false;
            }
        } else if (item.type == FileListItem.TYPE_OPDSPREV) {
            // Before moving back, the scroll position of the current level is saved so endRealLoad
            // can restore it on return.
            st.getHistory().startPosition1 = ((TBaseDialog) dialog).mGrid.getSpecialFirstVisiblePosition(position);
            st.decLevel(true);
            st.getHistory().address = item.fullPath;

            init(true);

            return true;
        } else if (item.type == FileListItem.TYPE_OPDSNEXT) {
            st.getHistory().startPosition1 = ((TBaseDialog) dialog).mGrid.getSpecialFirstVisiblePosition(position);
            // The current title is carried onto the new next-page level. The new level's address
            // becomes the next link.
            String title = st.getHistory().titles;
            st.incLevel(false);
            st.getHistory().address = item.fullPath;
            st.getHistory().titles = title;

            init(true);

            return true;
        } else if (item.type == FileListItem.TYPE_OPDSDOWNLOADS) {
            // Search is turned off so the downloads list opens unfiltered.
            st.setLevelDownLoads();
            getState().isSearch = false;
            init(true);

            return true;
        } else if (item.type == FileListItem.TYPE_BMK) {
            // A bookmark opens as a new level at its saved address, titled with the bookmark
            // title.
            st.getHistory().startPosition1 = ((TBaseDialog) dialog).mGrid.getSpecialFirstVisiblePosition(position);
            st.incLevel(true);
            st.getHistory().address = item.fullPath;
            st.getHistory().titles = item.title;

            init(true);

            return true;
        } else if  (item.type == FileListItem.TYPE_DIR) {
            // From the start screen, the catalog is loaded by the id kept in fileId. Its cached
            // search links are reset, and a level is pushed at the catalog's root path. The
            // level's title is filled in later from the feed by getFromNet.
            if (st.getLevel() == -1) {
                st.activeOPDS = mainApp.baseEngine.getOneOPDS(item.fileId, 2);

                st.searchLinkOpen = null;
                st.searchLinkSipmle = null;
                st.searchPattern = null;

                st.incLevel(true);

                st.getHistory().address = st.activeOPDS.path;
            } else {
                st.getHistory().startPosition1 = ((TBaseDialog) dialog).mGrid.getSpecialFirstVisiblePosition(position);
                st.incLevel(true);

                st.getHistory().address = item.fullPath;
                st.getHistory().titles = item.title;
            }

            init(true);

            return true;
        } else if (item.type == FileListItem.TYPE_FILE) {
            // In the downloads list, a file whose ganres lacks bit value 2 goes to
            // unsupportedFile. Otherwise an existing file is opened, and a missing one is offered
            // for reload through needReload.
            if (st.getLevel() == -2) {
                if (item.fileExists) {
                    if ((item.ganres & 2L) == 0) {
                        ((UnitOpenOPDS) dialog).unsupportedFile(item);
                        return false;
                    }
                    openFileVariant(item, item.fullPath);
                } else {
                    ((UnitOpenOPDS) dialog).needReload(item);
                }
            } else {
                // Inside a catalog, a file row opens the properties of the feed entry at fileId;
                // the loading indicator is stopped first.
                dialog.endLoadingData();

                dialog.openOPDSBookProperties(st, item, st.feed.entries.get((int) item.fileId));
            }
        }
        return false;
    }


    /**
     * Opens a related link as a new feed level with the given title, after saving the current
     * scroll position.
     */
    public void clickRelatedLink(final String href, String title) {
        final OPDSState st = getState().opdsState;

        st.getHistory().startPosition1 = ((TBaseDialog) dialog).mGrid.getSpecialFirstVisiblePosition(-1);
        st.incLevel(true);

        st.getHistory().address = href;
        st.getHistory().titles = title;

        init(true);
    }

    /**
     * Drops are allowed only on the start screen, never onto the fixed first (Downloads) or last
     * (add catalog) rows, and never onto the source row itself.
     */
    @Override
    public boolean dragDropIsMayBeDst(int src, int dst) {
        if (getState().opdsState.getLevel() != -1) return false;
        if (dst == 0 || dst == getCount() - 1) return false;

        return dst == src ? false : true;
    }

    /**
     * Works out the catalog's new neighbours by their database ids and asks storage to place it
     * between them; -1 marks an end of the list. Example with rows Downloads, A, B, C, D, Add
     * (count 6): moving A from 1 to 3 gives prev C and next D. Moving D from 4 to 1 gives next A
     * and prev -1.
     */
    @Override
    public void dragDropResult(int src, int dst) {

        long onMove = ((FileListItem) getItem(src)).fileId;

        long idprev, idnext;

        if (src > dst) {
            idnext = ((FileListItem) getItem(dst)).fileId;

            idprev = dst == 1 ? -1 : ((FileListItem) getItem(dst - 1)).fileId;
        } else {
            idprev = ((FileListItem) getItem(dst)).fileId;

            idnext = dst < getCount()-2 ? ((FileListItem) getItem(dst + 1)).fileId : -1;
        }

        // If storage accepts the change, the list is reloaded so it shows the new order; otherwise
        // an error toast is shown.
        if (mainApp.baseEngine.changeOPDSStorageSort(onMove, idprev, idnext, 2)) {
            reload();
        } else {
            mainApp.customDevice.showToast(mainApp.appContext, R.string.message_error_unknown);
        }
    }

    /**
     * Runs on the UI thread after the worker finishes. Feed levels restore the scroll position
     * saved in their history entry unless it is -1. Other levels use getLastVisible1. Any
     * exception leaves -1, which selects row 0.
     */
    @Override
    protected void endRealLoad() {
        log("ui end start");

        int lst = -1;
        try {
            if (getState().opdsState.getLevel() >= 0) {
                if (getState().opdsState.getHistory().startPosition1 != -1)
                    lst = getState().opdsState.getHistory().startPosition1;
            } else {
                lst = getState().getLastVisible1;
            }
        } catch (Exception ignored) {
        }

        // Reattaches the adapter that init detached, now that the lists are complete.
        grid.setAdapter(this);
        grid.setSelection(lst < 0 ? 0 : lst);

        notifyDataSetInvalidated();
        notifyDataSetChanged();

        // Clearing workThread1 marks that no load is running.
        workThread1 = null;

        dialog.endLoadingData();

        log("ui end end");
    }

    /**
     * Stores the search term and sets isSearch. Outside the downloads list, it pushes a new level
     * with a null address, which getFromNet replaces with a search URL. In the downloads list, the
     * term only filters the local list.
     */
    @Override
    protected void enterSearchMode1(String s) {
        getState().isSearch = true;
        mainApp.prefs.intopt.scanFileSearch1 = s;

        if (getState().opdsState.getLevel() != -2) {
            getState().opdsState.getHistory().startPosition1 = ((TBaseDialog) dialog).mGrid.getSpecialFirstVisiblePosition(-1);
            getState().opdsState.incLevel(true);
            getState().opdsState.getHistory().address = null;
        }
        init(true);
    }

    /**
     * Feed-level rows. Bookmark, file and other rows each have a plain layout, a metadata layout,
     * and a tile layout used when both metadata and tile are on. For example, a file row with both
     * on uses listview_item_fileopds_tile2.
     */
    @Override
    public View getView(final int position, View convertView1, ViewGroup parent) {

        if (getState().opdsState.getLevel() == -1) {
            return getViewStart(position, convertView1, parent);
        }

        if (getState().opdsState.getLevel() == -2) {
            return getViewDownload(position, convertView1, parent);
        }


        final FileListItem item = (FileListItem) getItem(position);

        int res = R.layout.listview_item_opds;
        if (item.type == FileListItem.TYPE_BMK) {
            res = R.layout.listview_item_bmk;
            if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
                res = R.layout.listview_item_bmk_metadata;
                if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
                    res = R.layout.listview_item_bmk_tile2;
            }
        } else if (item.type == FileListItem.TYPE_FILE) {
            res = R.layout.listview_item_file;
            if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
                res = R.layout.listview_item_file_metadata;
                if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) res = R.layout.listview_item_fileopds_tile2;
            }
        } else {
            res = R.layout.listview_item_opds;
            if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
                res = R.layout.listview_item_opds_metadata;
                if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) res = R.layout.listview_item_opds_tile2;
            }
        }

        View convertView = null;

        if (res != -1) {
            convertView = convertView1;
            if (convertView != null) {
                final FileViewHolder h = (FileViewHolder) convertView.getTag();
                // Same recycling check as the start screen. Here useBookshelf is stored from the
                // preference, so views are reused normally.
                if ((Integer) (h.title.getTag()) != res || !(h.useBookshelf == mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog()))) {
                    convertView = null;
                }
            }
        }

        final FileViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(res, null, true);
            holder = new FileViewHolder();
            holder.layoutBack = (ViewGroup) convertView.findViewById(R.id.layout1);
            holder.btnOptions = (TextView) convertView.findViewById(R.id.button2);

            holder.imageView = (FileImageView) convertView.findViewById(R.id.imageCover);
            holder.title = (TextView) convertView.findViewById(R.id.textTitle);
            holder.descriptUp = (TextView) convertView.findViewById(R.id.textDescriptUp);
            holder.descriptDown = (TextView) convertView.findViewById(R.id.textDescriptDown);
            holder.leftInfo = (TextView) convertView.findViewById(R.id.textLeft);
            holder.rightInfo = (TextView) convertView.findViewById(R.id.textRight);

            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        NetCoverManager.INSTANCE.setUniqueTagForView(holder, null);
        holder.title.setTag(res);

        holder.useBookshelf = mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog());

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.layoutBack.setBackground(getBookShelf(false));
        } else {
            holder.layoutBack.setBackgroundDrawable(getBookShelf(false));
        }

        holder.title.setText(item.title);
        holder.title.setTextColor(dialog.menuTextColor);

        if (item.type == FileListItem.TYPE_BMK) {
            holder.imageView.setCoverOrText(null, R.string.font_icon_bookmark_border, false,
                    mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
                    mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
        } else if (item.type == FileListItem.TYPE_OPDSPREV) {
            holder.imageView.setCoverOrText(null, R.string.font_icon_arrow_upward, false,
                    mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
                    mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
        } else if (item.type == FileListItem.TYPE_OPDSNEXT) {
            holder.imageView.setCoverOrText(null, R.string.font_icon_arrow_downward, false,
                    mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
                    mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
        } else if (item.type == FileListItem.TYPE_DIR) {
            holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false,
                    mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
                    mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
        } else if (item.type == FileListItem.TYPE_FILE) {
            OneLink ol = null;

            // Covers are fetched only when metadata and dialogUseCover are both on. The entry's
            // thumbnail link is preferred, and the cover link is the fallback.
            if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && mainApp.prefs.options.dialogUseCover) {
                ol = getState().opdsState.feed.entries.get((int) item.fileId).getLinkByMask(OneLink.TYPE_THUMB1, OneLink.TYPE_THUMB1);

                if (ol == null) {
                    ol = getState().opdsState.feed.entries.get((int) item.fileId).getLinkByMask(OneLink.TYPE_COVER1, OneLink.TYPE_COVER1);
                }
            }

            if (ol != null) {
                holder.imageView.setCoverOrText(null, R.string.font_icon_import_contacts, true,
                        mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
                        mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));

                // The holder is tagged with the cover href before the asynchronous load is
                // requested against the current OPDS state.
                NetCoverManager.INSTANCE.setUniqueTagForView(holder, ol.href);
                NetCoverManager.INSTANCE.loadBitmap(ol.href, getState().opdsState, holder);
            } else {
                holder.imageView.setCoverOrText(null, R.string.font_icon_import_contacts, true,
                        mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
                        mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
            }
        }

        if (holder.descriptUp != null) {
            if (item.type == FileListItem.TYPE_FILE && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                // Tile file rows use white text, with alpha 0xca on devAll0 devices, and a black
                // shadow. Other rows use the dialog's light text color with no shadow.
                holder.descriptUp.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? 0xffffffff : 0xcaffffff);

                holder.descriptUp.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0.0f, 0.0f, 0xff000000);
            } else {
                holder.descriptUp.setTextColor(dialog.menuTextColorLight);
                holder.descriptUp.setShadowLayer(0, 0, 0, 0);
            }
            holder.descriptUp.setText(item.descriptUp);
        }

        if (holder.descriptDown != null) {
            if (item.type == FileListItem.TYPE_FILE && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.descriptDown.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? 0xffffffff : 0xcaffffff);

                holder.descriptDown.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0.0f, 0.0f, 0xff000000);
            } else {
                holder.descriptDown.setTextColor(dialog.menuTextColorLight);

                holder.descriptDown.setShadowLayer(0, 0, 0, 0);
            }
            // Bookmark rows show their saved address in the lower line instead of a description.
            if (item.type == FileListItem.TYPE_BMK) {
                holder.descriptDown.setText(item.fullPath);
            } else {
                holder.descriptDown.setText(item.descriptDown);
            }
        }

        if (holder.leftInfo != null) {
            if (item.type == FileListItem.TYPE_FILE && mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.leftInfo.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? 0xffffffff : 0xcaffffff);
            } else {
                holder.leftInfo.setTextColor(dialog.menuTextColorLight);
            }
            // Without metadata, file rows put descriptUp in the left slot.
            if (item.type != FileListItem.TYPE_FILE || mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
                holder.leftInfo.setText(item.leftInfo);
            } else {
                holder.leftInfo.setText(item.descriptUp);
            }
        }

        if (holder.rightInfo != null) {
            // The right slot is hidden for rows that are not files. For files it shows rightInfo,
            // replaced by "+" when the entry has been downloaded before.
            if (item.type != FileListItem.TYPE_FILE) {
                holder.rightInfo.setText(null);
                holder.rightInfo.setVisibility(View.INVISIBLE);
            } else {
                holder.rightInfo.setVisibility(View.VISIBLE);
                if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                    holder.rightInfo.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? 0xffffffff : 0xcaffffff);
                } else {
                    holder.rightInfo.setTextColor(dialog.menuTextColorLight);
                }
                holder.rightInfo.setText(item.rightInfo);

                verifyDownloaded(item);
                if (item.fileExists) holder.rightInfo.setText("+");
            }
        }


        holder.imageView.setTextColor(dialog.menuAccentColor);
        dialog.setTextFieldProperty(holder.title, mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.descriptUp, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(holder.descriptDown, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);
        dialog.setTextFieldProperty(holder.rightInfo, TBaseDialog.TextViewType.small);

        if (holder.btnOptions != null) {
            // Only file and bookmark rows show the options button that opens the context menu.
            if (item.type == FileListItem.TYPE_FILE || item.type == FileListItem.TYPE_BMK) {
                holder.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));
                holder.btnOptions.setVisibility(View.VISIBLE);

                holder.btnOptions.setTextColor(dialog.menuTextColorLight);

                holder.btnOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.contextGridMenuItem = position;
                        grid.setTouchX(position);

                        dialog.showContextMenu(holder.layoutBack);
                    }
                });
            } else {
                holder.btnOptions.setVisibility(View.GONE);
            }
        }

        return convertView;
    }


    /**
     * Row view for the downloads list (level -2), built from local files, using CoverManager for
     * covers taken from the files themselves.
     */
    public View getViewDownload(final int position, View convertView1, ViewGroup parent) {
        int res = R.layout.listview_item_file;

        if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
            res = R.layout.listview_item_file_metadata;
            if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) res = R.layout.listview_item_file_tile2;
        }

        View convertView = convertView1;
        if (convertView != null) {
            final FileViewHolder holder = (FileViewHolder) convertView.getTag();
            if ((Integer) (holder.title.getTag()) != res || !(holder.useBookshelf == mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog())))
                convertView = null;
        }

        final FileViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(res, null, true);
            holder = new FileViewHolder();
            holder.layoutBack = (ViewGroup) convertView.findViewById(R.id.layout1);
            holder.btnOptions = (TextView) convertView.findViewById(R.id.button2);

            holder.imageView = (FileImageView) convertView.findViewById(R.id.imageCover);
            holder.title = (TextView) convertView.findViewById(R.id.textTitle);
            holder.descriptUp = (TextView) convertView.findViewById(R.id.textDescriptUp);
            holder.descriptDown = (TextView) convertView.findViewById(R.id.textDescriptDown);
            holder.leftInfo = (TextView) convertView.findViewById(R.id.textLeft);
            holder.rightInfo = (TextView) convertView.findViewById(R.id.textRight);

            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        CoverManager.INSTANCE.setUniqueTagForView(holder, null);
        holder.title.setTag(res);

        holder.useBookshelf = mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog());

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.layoutBack.setBackground(getBookShelf(false));
        } else {
            holder.layoutBack.setBackgroundDrawable(getBookShelf(false));
        }

        final FileListItem item = (FileListItem) getItem(position);

        // The underline flag is always cleared first and then set again only for the last opened
        // file, so recycled views do not keep an old underline.
        int flg = holder.title.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG;
        if (lastOpenFile != null && lastOpenFile.contentEquals(item.fullPath)) {
            holder.title.setPaintFlags(flg | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            holder.title.setPaintFlags(flg);
        }


        // Fills fileExists, fileSize and fileTime, which the captions and icons below depend on.
        verifyFileExists(item);

        // Tile view with metadata uses the short caption mode. Otherwise mode 0 gives full
        // captions with dates.
        if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
            if (holder.leftInfo != null) {
                holder.leftInfo.setText(getLeftInfo(item, position, INFO_SHORT_SIGN));
            } else {
                getLeftInfo(item, position, INFO_SHORT_SIGN);
            }
            if (holder.rightInfo != null) {
                holder.rightInfo.setText(getRightInfo(item, position, INFO_SHORT_SIGN));
            } else {
                getRightInfo(item, position, INFO_SHORT_SIGN);
            }
        } else {
            holder.leftInfo.setText(getLeftInfo(item, position, 0));
            holder.rightInfo.setText(getRightInfo(item, position, 0));
        }

        holder.title.setText(item.title);

        // Files whose ganres has bit value 2 get a book icon, other files an Android icon. Any
        // missing file gets a cancel icon instead.
        if ((item.ganres & 2L) != 0) {
            holder.imageView.setCoverOrText(null, item.fileExists ? R.string.font_icon_import_contacts : R.string.font_icon_cancel, true,
                    mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
                    mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
        } else {
            holder.imageView.setCoverOrText(null, item.fileExists ? R.string.font_icon_android : R.string.font_icon_cancel, true,
                    mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
                    mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
        }

        if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
            holder.descriptUp.setText(item.descriptUp);
            holder.descriptDown.setText(item.descriptDown);

            // A cover is read from the local file only when it exists and ganres has bit value 2.
            if (item.fileExists && (item.ganres & 2L) != 0) {
                CoverManager.INSTANCE.setUniqueTagForView(holder, item.fullPath);
                CoverManager.INSTANCE.loadBitmap(item.fullPath, item.fileSize, holder, CoverManager.UPDATE_DESCRIPTION.onlycover, false);
            }
        }

        holder.imageView.setTextColor(dialog.menuAccentColor);
        dialog.setTextFieldProperty(holder.title, mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) ? TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
        dialog.setTextFieldProperty(holder.descriptUp, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(holder.descriptDown, TBaseDialog.TextViewType.medium);
        dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);
        dialog.setTextFieldProperty(holder.rightInfo, TBaseDialog.TextViewType.small);

        holder.title.setTextColor(dialog.menuTextColor);
        if (holder.descriptUp != null) {
            if (item.type == FileListItem.TYPE_FILE && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.descriptUp.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? 0xffffffff : 0xcaffffff);

                holder.descriptUp.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0.0f, 0.0f, 0xff000000);
            } else {
                holder.descriptUp.setTextColor(dialog.menuTextColorLight);

                holder.descriptUp.setShadowLayer(0, 0, 0, 0);
            }
        }

        if (holder.descriptDown != null) {
            if (item.type == FileListItem.TYPE_FILE && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.descriptDown.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? 0xffffffff : 0xcaffffff);

                holder.descriptDown.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7), 0.0f, 0.0f, 0xff000000);
            } else {
                holder.descriptDown.setTextColor(dialog.menuTextColorLight);

                holder.descriptDown.setShadowLayer(0, 0, 0, 0);
            }
            holder.descriptDown.setText(item.descriptDown);
        }

        if (holder.leftInfo != null) {
            if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.leftInfo.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? 0xffffffff : 0xcaffffff);
            } else {
                holder.leftInfo.setTextColor(dialog.menuTextColorLight);
            }
        }

        if (holder.rightInfo != null) {
            if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) && mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
                holder.rightInfo.setTextColor(mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 ? 0xffffffff : 0xcaffffff);
            } else {
                holder.rightInfo.setTextColor(dialog.menuTextColorLight);
            }
        }


        if (holder.btnOptions != null) {
            // Files present in favorMap show a favorites icon above the options icon.
            if (item.type == FileListItem.TYPE_FILE && favorMap != null && favorMap.get(item.fullPath) != null) {
                holder.btnOptions.setText(dialog.getString(R.string.font_icon_loyalty) + "\n" + dialog.getString(R.string.font_icon_more_vert));
            } else {
                holder.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));
            }

            holder.btnOptions.setTextColor(dialog.menuTextColorLight);

            holder.btnOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.contextGridMenuItem = position;
                    grid.setTouchX(position);

                    dialog.showContextMenu(holder.layoutBack);
                }
            });
        }

        return convertView;
    }

    /**
     * Must run on the UI thread, because it detaches the grid. lastReadMap is loaded only once. A
     * full reload resets the counts and empties both lists before the worker refills them.
     */
    @Override
    public void init(boolean fullReload) {
        log("init start");

        if (lastReadMap == null)
            lastReadMap = mainApp.baseEngine.getLastReadMap();

        dialog.startLoadingData();

        if (fullReload) {
            cntDir = 0;
            cntFile = 0;

            arrFile.clear();
            arrDir.clear();
        }

        // The grid is detached before the worker starts changing arrDir and arrFile; endRealLoad
        // attaches it again.
        grid.setAdapter(null);
        notifyDataSetInvalidated();
        notifyDataSetChanged();

        workThread1 = new Thread(new realLoadAllBooks(fullReload));
        workThread1.start();

        log("init end");
    }

    /**
     * Returns true without reloading when already on the start screen. Otherwise it leaves search
     * mode, returns to the catalog list, reloads and returns false.
     */
    @Override
    public boolean levelRoot() {

        if (getState().opdsState.getLevel() == -2) {
            getState().isSearch = false;
            getState().opdsState.setLevelOPDSList();
        } else if (getState().opdsState.getLevel() == -1) {
            return true;
        } else {
            getState().opdsState.setLevelOPDSList();
        }

        init(true);
        return false;
    }

    @Override
    public boolean levelUp() {
        // In the downloads list, the first step back only clears an active search and reloads the
        // full list. The next step returns to the catalogs.
        if (getState().opdsState.getLevel() == -2) {
            if (getState().isSearch) {
                getState().isSearch = false;
            } else {
                getState().opdsState.setLevelOPDSList();
            }
        } else if (getState().opdsState.getLevel() == -1) {
            return true;
        } else {
            // Inside a catalog, the scroll position is saved and one history level is popped.
            getState().opdsState.getHistory().startPosition1 = ((TBaseDialog) dialog).mGrid.getSpecialFirstVisiblePosition(-1);
            getState().opdsState.decLevel(false);
        }

        init(true);
        return false;
    }

    /**
     * Pushes a level that downloads the given entry. isArchive is cleared so getFromNet checks for
     * an existing copy first, and the address and title are left null for getFromNet to fill in.
     */
    public void readThisBook(OneEntry entry) {
        OPDSState st = getState().opdsState;

        st.getHistory().startPosition1 = ((TBaseDialog) dialog).mGrid.getSpecialFirstVisiblePosition(-1);

        st.incLevel(true);

        getState().isArchive = false;
        st.bookForRead = entry;
        st.getHistory().address = null;
        st.getHistory().titles = null;

        init(true);
    }

    @Override
    public boolean reload() {
        // The scroll position is saved where endRealLoad will read it back: the history entry for
        // feed levels, getLastVisible1 otherwise.
        if (getState().opdsState.getLevel() >= 0) {
            getState().opdsState.getHistory().startPosition1 = grid.getSpecialFirstVisiblePosition(-1);
        } else {
            getState().getLastVisible1 = grid.getSpecialFirstVisiblePosition(-1);
        }
        init(true);
        return true;
    }

    /**
     * Cached by fileActual. The row counts as downloaded when its feed entry's
     * isBookDownloadedBefore is 0 or higher.
     */
    protected void verifyDownloaded(final FileListItem ff) {
        if (ff.fileActual) return;

        ff.fileExists = getState().opdsState.feed.entries.get((int) ff.fileId).isBookDownloadedBefore() >= 0;
        ff.fileActual = true;
    }

    protected void verifyFileExists(final FileListItem ff) {
        if (ff.fileActual) return;

        // A path may carry a suffix after character code 1, and only the part before it is checked
        // on disk. For example, "a.zip" followed by that character and "x" checks "a.zip".
        int idx = ff.fullPath.indexOf((char) 1);
        File file = new File(idx == -1 ? ff.fullPath : ff.fullPath.substring(0, idx));

        if (file.exists() && file.canRead() && file.isFile()) {
            ff.fileExists = true;
            ff.fileSize = file.length();
            ff.fileTime = file.lastModified();
        }
        // fileActual is set even when the file is missing, so a missing file is not checked again
        // on each bind.
        ff.fileActual = true;
    }



    /**
     * Worker body for init; needReload mirrors init's fullReload flag.
     */
    private class realLoadAllBooks implements Runnable {
        private final boolean needReload;


        public realLoadAllBooks(boolean reload) {
            needReload = reload;
        }

        @Override
        public void run() {
            log("thread start ");

            if (needReload) {
                getFromNet();
            }


            // Counts are taken only after getFromNet has finished filling both lists.
            if (needReload) {
                cntFile = arrFile.size();
                cntDir = arrDir.size();
            }

            log("thread end 0 ");

            // An interrupted thread posts nothing, so endRealLoad, which reattaches the grid, does
            // not run for that load.
            if (!Thread.currentThread().isInterrupted()) {
                final Runnable r = new Runnable() {
                    public void run() {
                        log("handler start");

                        endRealLoad();

                        log("handler end");
                    }
                };

                log("thread end 1");
                // The posted runnable calls endRealLoad on the UI handler's thread.
                AdapterBase.uiHandlerEnd.post(r);
            } else {
                log("thread interruped", true);
            }
        }
    }

}
