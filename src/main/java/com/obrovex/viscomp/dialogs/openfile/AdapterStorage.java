/*
 * Fills and draws the grid of the storage browser in the open-file dialog, in three modes chosen
 * by the OPDS state level: -1 lists storage connections, -2 lists downloaded files, and 0 or above
 * browses inside one connection. Each navigation step (clickItem, levelUp, levelRoot, reload,
 * search) updates the shared OPDSState history and then calls init, which clears the lists and
 * starts a worker thread. That thread runs getFromNet to fill arrDir and arrFile, sorts them when
 * browsing a connection, and posts endRealLoad to the UI handler, which reattaches the adapter and
 * restores the saved scroll position. getView picks one of three row builders by level, and items
 * carry a numeric type (0 folder or connection, 2 file, 4 add entry, 5 downloads entry) that both
 * drawing and clicking branch on.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovex.mainApp;
import com.obrovex.readbase.FileLastReadItem;
import com.obrovex.text.CharClass;
import com.obrovex.utils.SyncAll.ConnectionBase;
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

/**
 * Implements IDropReceiver so the root list can be reordered by dragging; the drop rules live in
 * dragDropIsMayBeDst and dragDropResult.
 */
public class AdapterStorage extends AdapterBase implements IDropReceiver {

	/**
	 * Compile-time switch; while true, storage rows show the combined caption from
	 * getLeftInfoStorage and mark already-downloaded books with + in the right column.
	 */
	private static final boolean SHOW_SIMPLE = true;
	
	public AdapterStorage(Context context, BaseGridView grid, UnitOpenBase dialog, String startDirectory, StateAdapter state) {
		super(context, grid, dialog, startDirectory, state);

	}

	/**
	 * Runs on the worker thread started by init and only appends to arrDir and arrFile; the UI
	 * sees the result after endRealLoad. What it builds depends on the level stored in the OPDS
	 * state.
	 */
	private void getFromNet() {
		log("getFromNet");

		// Level -2, downloaded files. The favourites map is loaded once and kept for
		// getViewDownload; the stored search term is passed on only while a search is active,
		// otherwise null.
		if (getState().opdsState.getLevel() == -2) {
			if (favorMap == null) favorMap = mainApp.baseEngine.getFavorMap();
			mainApp.baseEngine.getNetworkDownloadList(arrFile,
					(getState().isSearch)?mainApp.prefs.intopt.scanFileSearch1:null,
					10);
		} else if (getState().opdsState.getLevel() == -1) {
			// Level -1, the root list. Other methods rely on the order built here: the downloads
			// entry at position 0, then the sync connections, then the saved catalogs, and the add
			// entry last.
			favorMap = null;
			FileListItem fli = new FileListItem();
			// Type 5 marks the downloads entry; clickItem switches to level -2 for it.
			fli.type = 5;
			fli.fullPath = dialog.getThisDialog().getString(R.string.dialog_opds_downloads);
			fli.title = dialog.getThisDialog().getString(R.string.dialog_opds_downloads);
			fli.titleLow = CharClass.normalize(fli.title.toLowerCase());

			arrDir.add(fli);

			// Positions -1, -2 and -3 ask getCatalog for the sync connections; it returns null for
			// any whose address or user name is empty, so those are skipped.
			int pos = -1;
			while (pos > -4) {
				OPDSCatalogData catalog = getCatalog(pos);
				if (catalog != null) {
					fli = new FileListItem();
					fli.type = 0;
					fli.fullPath = catalog.path;
					fli.title = catalog.title;
					fli.titleLow = CharClass.normalize(fli.title.toLowerCase());
					// Sync entries keep a negative fileId and get the matching positive value in
					// ganres, which getViewStart maps to a protocol label; the negative fileId
					// also hides their options button and blocks drops onto them.
					fli.ganres = catalog.id * (-1);
					fli.fileId = catalog.id;
					arrDir.add(fli);
				}
				pos--;
			}

			// Saved catalogs carry their own id in fileId, which clickItem passes back to
			// getCatalog, and their protocol type in ganres.
			ArrayList<OPDSCatalogData> catalogs = mainApp.baseEngine
					.getAllNetworkResource(12);
			for (int cnt = 0; cnt < catalogs.size(); cnt++) {
				fli = new FileListItem();
				fli.type = 0;
				fli.fullPath = catalogs.get(cnt).path;
				fli.title = catalogs.get(cnt).title;
				fli.titleLow = CharClass.normalize(fli.title.toLowerCase());
				// The stored credential string is split: descriptUp receives the part after the
				// first colon and descriptDown the part before it.
				fli.descriptUp = getPass(catalogs.get(cnt).password);
				fli.descriptDown = getUser(catalogs.get(cnt).password);
				fli.ganres = catalogs.get(cnt).proxyType1;
				fli.fileId = catalogs.get(cnt).id;
				arrDir.add(fli);
			}

			fli = new FileListItem();
			// Type 4 is the add entry; clickItem acts on it only when it is the last item.
			fli.type = 4;
			fli.fullPath = dialog.getThisDialog().getString(R.string.dialog_storage_add_catalog);
			fli.title = dialog.getThisDialog().getString(R.string.dialog_storage_add_catalog);
			fli.titleLow = CharClass.normalize(fli.title.toLowerCase());

			arrDir.add(fli);
		} else {
			// Level 0 and above, browsing inside one connection. typeSync stays 1, so the download
			// call below always receives true.
			int typeSync = 1;

			OPDSState books = getState().opdsState;
			OneHistory oh = books.getHistory();

			boolean loadFromFile = false;
			OneLink[] links = null;

			// A book chosen through readThisBook is fetched into the Storage subfolder of the
			// download path, and the current history level is pointed at that local file.
			if (books.bookForRead != null) {
				String folder = OneEntry.getDownloadPath() + "/Storage";
				String title = books.bookForRead.getDownLoadFileNameStorage(folder);
				oh.titles = title;
				oh.address = folder + "/" + title;

				File f = new File(oh.address);
				// An existing, readable, non-empty copy is reused only while isArchive is false,
				// as readThisBook leaves it; isArchive is then forced to true, so a later reload
				// of this level downloads the file again.
				if (!getState().isArchive && f.exists() && f.canRead() && f.length() > 0) {
					loadFromFile = true;
				}

				getState().isArchive = true;

				// Only the first download link is used.
				links = books.bookForRead.getDownloadLinks();
				if (!loadFromFile) {
					books.lastError = OPDSUtils.downloadBookStorageFromApp2(books.activeOPDS, links[0].href,
						folder, title, (UnitOpenStorage) dialog, typeSync == 1);
				}
			} else {

				// Otherwise the level lists a folder; the error of any earlier read is cleared
				// first because every following step runs only while lastError is null.
				books.lastError = null;
				if (getState().isSearch) {
					// The history title shows the search term wrapped in double quotes.
					oh.titles = ""+'\"'+ mainApp.prefs.intopt.scanFileSearch1 +'\"';

					// Open-search link without a simple search link: the description at the link
					// is read first, and a pattern is used only if searchPattern is non-null after
					// that read.
					if (books.searchLinkOpen != null && books.searchLinkSipmle == null) {

						if (books.searchPattern == null) {
							oh.address = books.searchLinkOpen.href;
							OPDSUtils.readStorage(books);
						}
						if (books.lastError == null && books.searchPattern != null) {
							oh.address = books.searchPattern;
							// {searchTerms} becomes the URI-encoded term and {startPage?} becomes
							// 0; e.g. q={searchTerms}&p={startPage?} with the term a b gives
							// q=a%20b&p=0. isSearch is then cleared so a reload of this level does
							// not search again.
							oh.address = books.searchPattern.replace("{searchTerms}",
								(Uri.encode(mainApp.prefs.intopt.scanFileSearch1)));
							oh.address = oh.address.replace("{startPage?}", "0");

							getState().isSearch = false;
						}

						// With no pattern the search stays pending and the address is cleared.
						if (getState().isSearch)
							oh.address = null;
					}
				}

				// A simple search link takes precedence: only {searchTerms} is replaced and search
				// mode ends.
				if (books.lastError == null && getState().isSearch && books.searchLinkSipmle != null) {
					oh.address = books.searchLinkSipmle.href;
					oh.address = oh.address.replace("{searchTerms}", (Uri.encode(mainApp.prefs.intopt.scanFileSearch1)));
					getState().isSearch = false;
					books.lastError = null;
				}

				if (books.lastError == null) {
					// Earlier entries are cleared so the feed holds only what this read returns;
					// fileId below indexes into that list.
					books.feed.entries.clear();
					OPDSUtils.readStorage(books);
				}

				if (books.lastError == null) {
					for (int cnt = 0; cnt < books.feed.entries.size(); cnt++) {
						OneEntry oe = books.feed.entries.get(cnt);
						// An entry with a catalog link and no book link becomes a folder;
						// everything else, including entries with neither link, becomes a file
						// whose fullPath may then be null.
						OneLink ol =  oe.getLinkByMask(OneLink.TYPE_CATALOG, OneLink.TYPE_CATALOG);
						OneLink ol2 =  oe.getLinkByMask(OneLink.TYPE_BOOK, OneLink.TYPE_BOOK);

						if (ol != null && ol2 == null) {
							FileListItem fli = new FileListItem();
							fli.type = 0;
							fli.fullPath = ol.href;
							fli.title = oe.title;
							fli.titleLow = CharClass.normalize(fli.title.toLowerCase());
							fli.leftInfo = getTextDate(oe.fileDate);
							fli.leftActual = true;
							fli.rightInfo = null;
							// fileId is the entry's index in feed.entries; clickItem and
							// verifyDownloaded use it to find the entry again, so it matches only
							// while the feed keeps the entries read here.
							fli.fileId = cnt;
							fli.fileSize = 0;
							fli.fileTime = oe.fileDate;
							arrDir.add(fli);
						} else {
							FileListItem fli = new FileListItem();
							fli.type = 2;
							fli.fullPath = (ol2 != null)?ol2.href:null;
							fli.title = oe.title;
							fli.titleLow = CharClass.normalize(fli.title.toLowerCase());
							// The extension is the text after the last dot of the title,
							// upper-cased; a title with no dot yields the whole title, since
							// lastIndexOf returns -1 and the substring starts at 0.
							fli.fileExt = fli.title.substring(fli.title.lastIndexOf('.') + 1).toUpperCase();
							fli.descriptDown = getTextSize(oe.fileSize);
							fli.descriptUp = fli.fileExt;
							fli.leftActual = false;
							fli.fileId = cnt;
							fli.fileSize = oe.fileSize;
							fli.fileTime = oe.fileDate;
							arrFile.add(fli);
						}
					}
				} else
					log("readLib: " + books.lastError, true);
			}
		}
	}

	/**
	 * Builds the left caption of a downloaded-file row and caches it in the item; it is recomputed
	 * only when leftActual is false or the requested format differs from the cached one. Format 0
	 * adds the modification date, but only for files found on disk; other formats show just the
	 * extension. Non-file items keep their existing leftInfo.
	 */
	private String getLeftInfoDownload(FileListItem fli, int position, int format) {
		if (!(fli.leftActual && format == fli.leftFormat)) {
			if (fli.type == 2) {
				myTime.set(fli.fileTime);
				if (format != 0) {
					fli.leftInfo = String.format("%s", fli.fileExt.toUpperCase());
				} else if (fli.fileExists) {
					fli.leftInfo = String.format("%s %04d-%02d-%02d",
							fli.fileExt.toUpperCase(),
							myTime.year, myTime.month + 1, myTime.monthDay);
				} else
					fli.leftInfo = String.format("%s", fli.fileExt.toUpperCase());
			}
			fli.leftActual = true;
			fli.leftFormat = format;
		}
		return fli.leftInfo;
	}

	/**
	 * Storage counterpart of getLeftInfoDownload with the same caching. For format 0 the caption
	 * follows the network sort setting: 3 puts size first, 2 puts date first, any other value
	 * shows extension and date. For example a 5000-byte file under setting 3 gives 4K, a comma,
	 * then the date.
	 */
	private String getLeftInfoStorage(FileListItem fli, int position, int format) {
		if (!(fli.leftActual && format == fli.leftFormat)) {
			if (fli.type == 2) {
				myTime.set(fli.fileTime);
				if (format != 0) {
					fli.leftInfo = String.format("%s", fli.fileExt.toUpperCase());
				} else {
					if (SHOW_SIMPLE) {
						int i = mainApp.prefs.intopt.sortNetwork;
						if (i == 3) {
							fli.leftInfo = getTextSize(fli.fileSize) + ", " + getTextDate(fli.fileTime);
						} else if (i == 2) {
							fli.leftInfo = getTextDate(fli.fileTime) + ", " + getTextSize(fli.fileSize);
						} else {
							fli.leftInfo = fli.fileExt.toUpperCase() + ", " + getTextDate(fli.fileTime);
						}
					}
				}
			}
			fli.leftActual = true;
			fli.leftFormat = format;
		}
		return fli.leftInfo;
	}

	// stored credentials have the form "user:pass"
	private String getPass(String pass) {
		// Returns everything after the first colon, so u:p:q gives p:q; null, empty or colon-free
		// input gives an empty string.
		if (pass == null || pass.length() < 1) {
			return "";
		} else {
			int index = pass.indexOf(':');
			if (index == -1)
				return "";
			else
				return pass.substring(index + 1);
		}
	}
	
	/**
	 * Builds and caches the right caption of a downloaded-file row from the last-read records,
	 * recomputing only when rightActual is false or the format changed. Only files are looked up;
	 * other items keep their current rightInfo.
	 */
	@SuppressLint("DefaultLocale")
	private String getRightInfo(FileListItem fli, int position, int format) {
		if (!(fli.rightActual && format == fli.rightFormat)) {
			if (fli.type == 2) {
				String res = null;
				// An exact path match is tried first; otherwise the first key that starts with the
				// file path is taken, covering records stored under a longer path beginning with
				// it. Map iteration order decides which one when several match.
				FileLastReadItem itemLR = lastReadMap.get(fli.fullPath);
				if (itemLR == null) {
					for (String key : lastReadMap.keySet()) {
						if (key.startsWith(fli.fullPath)) {
							itemLR = lastReadMap.get(key);
							break;
						}
					}
				}
				
				if (itemLR != null) { 
					fli.lastReadTime = itemLR.date;
					fli.lastReadPercent = itemLR.percent;
					myTime.set(fli.lastReadTime);
					
					if (format != 0) {
						// Short format: the percent rounded half up, e.g. 42.6 gives 43%.
						res = String.format("%d%%", (int) (fli.lastReadPercent + 0.5F));
					} else {
						// Long format: date then percent with two decimals; when the date part
						// equals strToday or strYesterday it is replaced by the localized word
						// plus hour and minute, keeping the percent that follows.
						res = String.format("%04d-%02d-%02d %5.02f%%",
								myTime.year, myTime.month + 1, myTime.monthDay, fli.lastReadPercent);
						if (res.startsWith(strToday)) {
							res = mainApp.resources.getString(R.string.dialog_fileopen_today) +
									String.format(" %02d:%02d", myTime.hour, myTime.minute) +
									res.substring(strToday.length());
						} else if (res.startsWith(strYesterday)) {
							res = mainApp.resources.getString(R.string.dialog_fileopen_yesterday) +
									String.format(" %02d:%02d", myTime.hour, myTime.minute) +
									res.substring(strYesterday.length());
						}
					}
					fli.rightInfo = res;
				} else
					fli.rightInfo = null;

				fli.rightInfo = res;
			}
			fli.rightActual = true;
			fli.rightFormat = format;
		}
		return fli.rightInfo;
	}
	
	/**
	 * Formats a timestamp as year-month-day through the shared myTime field; one is added to the
	 * month, matching a zero-based month field.
	 */
	private String getTextDate(long value) {
		myTime.set(value);
		return String.format("%04d-%02d-%02d",
				myTime.year,
				myTime.month + 1, myTime.monthDay);
	}

	/**
	 * Counterpart of getPass: returns the text before the first colon, so u:p gives u; a string
	 * with no colon is returned whole, and null or empty gives an empty string.
	 */
	private String getUser(String pass) {
		if (pass == null || pass.length() < 1) {
			return "";
		} else {
			int index = pass.indexOf(':');
			if (index == -1)
				return pass;
			else
				return pass.substring(0, index);
		}
	}

	/**
	 * Row builder for level -1. Connection entries (type 0) use the layout with an options button;
	 * the downloads and add entries use the plain root layout.
	 */
	private View getViewStart(int position, View convertView, final ViewGroup parent) {
		FileViewHolder holder;
		final FileListItem fli = (FileListItem) getItem(position);
		int layout;
		if (fli.type != 0)
			layout = R.layout.listview_item_bookroot;
		else
			layout = R.layout.listview_item_bookrootoptions;

		boolean convert = false;

		// A recycled row is reused only if it was built with the same layout, kept as the title's
		// tag, and its bookshelf flag matches the preference. Since the flag is set to false
		// below, rows are inflated anew whenever the bookshelf preference is on.
		if (convertView != null) {
			holder = (FileViewHolder) convertView.getTag();
			if ((Integer) holder.title.getTag() != layout || holder.useBookshelf != mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog())) {
				convert = false;
			} else
				convert = true;
		}

		if (convert == false) {
			convertView = mInflater.inflate(layout, null, true);
			holder = new FileViewHolder();
			holder.layoutBack = convertView.findViewById(R.id.layout1);
			holder.btnOptions = convertView.findViewById(R.id.button2);
			holder.imageView = convertView.findViewById(R.id.imageCover);
			holder.title = convertView.findViewById(R.id.textTitle);
			holder.leftInfo = convertView.findViewById(R.id.textLeft);
			convertView.setTag(holder);
		} else
			holder = (FileViewHolder) convertView.getTag();

		// Clears the cover tag on the holder; root rows never load a cover.
		NetCoverManager.INSTANCE.setUniqueTagForView(holder, null);
		holder.title.setTag(layout);

		holder.useBookshelf = false;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			holder.layoutBack.setBackground(getBookShelf(true));
		else
			holder.layoutBack.setBackgroundDrawable(getBookShelf(true));

		if (fli.type == 4) {
			holder.imageView.setCoverOrText(null, R.string.font_icon_plus, false,
					mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
					mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
		} else if (fli.type == 5) {
			holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false,
					mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
					mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
		} else {
			// A negative fileId marks a sync connection and picks a different cloud icon.
			holder.imageView.setCoverOrText(null,
					(fli.fileId < 0)?R.string.font_icon_cloud_queue:R.string.font_icon_cloud,
					false,
					mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
					mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
		}

		// The description views are not looked up for these layouts, so holders built here leave
		// them null.
		if (holder.descriptUp != null) {
			holder.descriptUp.setText(null);
		}
		
		if (holder.descriptDown != null) {
			holder.descriptDown.setText(null);
		}

		holder.imageView.setTextColor(dialog.menuAccentColor);
		dialog.setTextFieldProperty(holder.title, mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) ?
				TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
		dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);

		holder.title.setTextColor(dialog.menuTextColor);
		holder.title.setText(fli.title);

		holder.leftInfo.setTextColor(dialog.menuTextColorLight);
		if (fli.type == 4)
			holder.leftInfo.setText(R.string.dialog_opds_add_catalog_description);
		else if (fli.type == 5)
			holder.leftInfo.setText(R.string.dialog_opds_downloads_description);
		else {
			// Caption is protocol then address: ganres 1, 2 and 3 map to the WebDAV, FTP and SFTP
			// strings, any other value to err.
			StringBuilder sb = new StringBuilder();
			int type = (int)fli.ganres;
			if (type == 1) {
				sb.append(dialog.getString(R.string.setting_common_sync_webdav));
			} else if (type == 2) {
				sb.append(dialog.getString(R.string.setting_common_sync_ftp));
			} else if (type == 3) {
				sb.append(dialog.getString(R.string.setting_common_sync_sftp));
			} else
				sb.append("err");
			sb.append(", ").append(fli.fullPath);
			holder.leftInfo.setText(sb.toString());
		}

		if (holder.btnOptions != null) {
			// Only saved catalogs get the options button, not sync connections. A tap records the
			// position for the context menu; a long press starts a drag anchored two thirds across
			// and half way down the button.
			if (fli.type == 0 && fli.fileId >= 0) {
				holder.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));
				holder.btnOptions.setVisibility(View.VISIBLE);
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

				final View finalConvertView = convertView;

				holder.btnOptions.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final View v) {
						grid.customStartDrag(finalConvertView, position, AdapterStorage.this, v.getLeft() +
								v.getWidth() * 2/3,
							v.getTop() + v.getHeight() * 1/2);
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
	 * Acts on a tap by item type. Returns true when it changed level and called init, false when
	 * it opened something else or did nothing.
	 */
	@Override
	public boolean clickItem(int position) {
		OPDSState books = getState().opdsState;
		FileListItem fli = (FileListItem) getItem(position);

		if (fli.type == 4) {
			// The add entry works only in last position, where getFromNet puts it; it closes the
			// dialog and sends the edit-storage command with -1.
			if (position == getCount() - 1) {
				dialog.close();
				mainApp.commands.commandSystem(finit.ECOMMANDS.command_edit_storage, -1);
				return false;
			}
		} else if (fli.type == 5) {
			books.setLevelDownLoads();
			getState().isSearch = false;
			init(true);
			return true;
		} else if (fli.type == 3) {
			// Type 3 pushes a new history level addressed by the item's path, saving the scroll
			// position first so levelUp can return to it.
			books.getHistory().startPosition1 = ((TBaseDialog) dialog).mGrid.getSpecialFirstVisiblePosition(position);
			books.incLevel(true);

			books.getHistory().address = fli.fullPath;
			books.getHistory().titles = fli.title;

			init(true);
			return true;
		} else if (fli.type == 0) {
			// At the root the tapped connection becomes active and search links left from another
			// connection are dropped; the new level starts with an empty address.
			if (books.getLevel() == -1) {
				books.activeOPDS = getCatalog(fli.fileId);

				books.searchLinkOpen = null;
				books.searchLinkSipmle = null;
				books.searchPattern = null;

				books.incLevel(true);

				books.getHistory().address = "";
				books.getHistory().titles = books.activeOPDS.title;
			} else {
				books.getHistory().startPosition1 = ((TBaseDialog) dialog).mGrid.getSpecialFirstVisiblePosition(position);

				// Inside a connection the new address joins the folder path and the child href,
				// e.g. books and sci give books/sci; from the empty root address it is just sci.
				String path = books.getHistory().address;

				books.incLevel(true);
				books.getHistory().address = (path.isEmpty())? fli.fullPath:(path + "/" + fli.fullPath);
				books.getHistory().titles = fli.title;
			}
			init(true);
			return true;
		} else if (fli.type == 2) {
			// In downloads a file on disk opens only if bit 2 of ganres is set, otherwise it is
			// reported unsupported; a missing file goes to needReload.
			if (books.getLevel() == -2) {
				String fileInfo = fli.fullPath;
				if (fli.fileExists)
					if ((fli.ganres & 2) == 0)
						((UnitOpenStorage) dialog).unsupportedFile(fli);
					else
						openFileVariant(fli, fileInfo);
				else {
					((UnitOpenStorage) dialog).needReload(fli);
				}
			} else {
				// Inside a connection a tap shows the book's properties, using fileId as the index
				// into the current feed entries.
				dialog.endLoadingData();
				dialog.openStorageBookProperties(books, fli, books.feed.entries.get((int)fli.fileId),
						getTextSize(fli.fileSize));
			}
		}
		return false;
	}

	/**
	 * Follows a link from a book's details as a new history level, the same way a folder tap does.
	 */
	public void clickRelatedLink(String link, String name) {
		OPDSState books = getState().opdsState;

		books.getHistory().startPosition1 = ((TBaseDialog) dialog).mGrid.getSpecialFirstVisiblePosition(-1);
		books.incLevel(true);

		books.getHistory().address = link;
		books.getHistory().titles = name;

		init(true);
	}

	/**
	 * Drops are accepted only at the root, never onto position 0 (downloads), the last position
	 * (add entry), a sync connection, or the dragged item itself.
	 */
	@Override
	public boolean dragDropIsMayBeDst(int srcPos, int dstPos) {
		if (getState().opdsState.getLevel() != -1)
			return false;

		if (dstPos == 0 || dstPos == getCount() - 1 || ((FileListItem) getItem(dstPos)).fileId < 0)
			return false;

		return dstPos != srcPos;
	}

	/**
	 * Asks the engine to place the dragged catalog between two neighbours, pid before and ids
	 * after, with -1 for no neighbour on that side.
	 */
	@Override
	public void dragDropResult(int srcPos, int dstPos) {
		FileListItem fli = (FileListItem) getItem(srcPos);

		long id = fli.fileId;
		long pid = -1;
		long ids = -1;

		// Moving up, the item lands before the target, so ids is the target and pid the item above
		// it, or -1 when that is the downloads entry or a sync connection. E.g. with downloads,
		// one sync entry, A, B, C and add at 0 to 5, dragging C from 4 to 2 gives pid -1 and ids
		// A.
		if (srcPos > dstPos) {
			ids = ((FileListItem) getItem(dstPos)).fileId;
			if (dstPos == 1 || ((FileListItem) getItem(dstPos - 1)).fileId < 0)
				pid = -1;
			else
				pid = ((FileListItem) getItem(dstPos - 1)).fileId;
		} else {
			// Moving down, the item lands after the target, so pid is the target and ids the next
			// item, or -1 when the next is the add entry. In the same list, dragging A from 2 to 4
			// gives pid C and ids -1.
			pid = ((FileListItem) getItem(dstPos)).fileId;
			if (dstPos < getCount() - 2)
				ids = ((FileListItem) getItem(dstPos + 1)).fileId;
			else
				ids = -1;
		}
		// On success the list is reloaded to show the new order; otherwise a generic error toast
		// appears.
		if (mainApp.baseEngine.changeOPDSStorageSort(id, pid, ids, 12)) {
			reload();
		} else {
			mainApp.customDevice.showToast(mainApp.appContext, R.string.message_error_unknown);
		}
	}

	/**
	 * Runs on the UI thread after the worker finishes. Inside a connection the scroll position
	 * comes from the history entry, at the root or downloads from getLastVisible1; an exception or
	 * a value below zero gives position 0.
	 */
	@Override
	protected void endRealLoad() {
		log("ui end start");
		int selectedPos = -1;

		try {
			if (getState().opdsState.getLevel() >= 0)
				selectedPos = (getState().opdsState.getHistory().startPosition1 != -1)?getState().opdsState.getHistory().startPosition1:-1;
			else
				selectedPos = getState().getLastVisible1;
		} catch (Exception e) {


		}

		// The adapter was detached in init and is attached again only now that the lists are
		// complete.
		grid.setAdapter(this);
		
		if (selectedPos < 0)
			selectedPos = 0;

		grid.setSelection(selectedPos);
		
		notifyDataSetInvalidated();
		notifyDataSetChanged();

		// Clearing workThread1 marks that no load is running.
		workThread1 = null;
		dialog.endLoadingData();
		log("ui end end");
	}

	/**
	 * Stores the pattern in preferences, where getFromNet reads it. Outside downloads the search
	 * opens a new history level with no address yet, so going up returns to where it started; in
	 * downloads the same level is rebuilt with the pattern.
	 */
	@Override
	protected void enterSearchMode1(String pattern) {
		getState().isSearch = true;
		mainApp.prefs.intopt.scanFileSearch1 = pattern;

		if (getState().opdsState.getLevel() != -2) {
			getState().opdsState.getHistory().startPosition1 = ((TBaseDialog) dialog).mGrid.getSpecialFirstVisiblePosition(-1);
			getState().opdsState.incLevel(true);
			getState().opdsState.getHistory().address = null;
		}

		init(true);
	}

	/**
	 * Returns connection data for an id: -1 to -3 stand for the sync connections set in
	 * preferences, other values are loaded from the engine. Returns null when nothing matches or a
	 * sync connection lacks an address or user name.
	 */
	protected OPDSCatalogData getCatalog(long position) {
		OPDSCatalogData catalog = null;
		if (position < 0) {
			if (position == -ConnectionBase.NETWORK_TYPE.toInt(ConnectionBase.NETWORK_TYPE.WebDav)) {
				String typeCloudAddr = mainApp.prefs.intopt.syncWebDAVAddr1;
				String typeCloudUser = mainApp.prefs.intopt.syncWebDAVName;
				if (typeCloudAddr != null && typeCloudAddr.length() > 0 &&
						typeCloudUser!= null && typeCloudUser.length() > 0) {
					catalog = new OPDSCatalogData();
					catalog.title = dialog.getString(R.string.setting_common_sync_webdav) +
							" (" + dialog.getString(R.string.setting_common_sync) + ")";
				}
			} else if (position == -ConnectionBase.NETWORK_TYPE.toInt(ConnectionBase.NETWORK_TYPE.FTP)) {
				String typeCloudAddr = mainApp.prefs.intopt.syncFTPAddr;
				String typeCloudUser = mainApp.prefs.intopt.syncFTPName;
				if (typeCloudAddr != null && typeCloudAddr.length() > 0 &&
						typeCloudUser!= null && typeCloudUser.length() > 0) {
					catalog = new OPDSCatalogData();
					catalog.title = dialog.getString(R.string.setting_common_sync_ftp) +
							" (" + dialog.getString(R.string.setting_common_sync) + ")";
				}
			} else if (position == -ConnectionBase.NETWORK_TYPE.toInt(ConnectionBase.NETWORK_TYPE.SFTP)) {
				String typeCloudAddr = mainApp.prefs.intopt.syncSFTPAddr;
				String typeCloudUser = mainApp.prefs.intopt.syncSFTPName;
				if (typeCloudAddr != null && typeCloudAddr.length() > 0 &&
						typeCloudUser!= null && typeCloudUser.length() > 0) {
					catalog = new OPDSCatalogData();
					catalog.title = dialog.getString(R.string.setting_common_sync_sftp)+
							" (" + dialog.getString(R.string.setting_common_sync) + ")";
				}
			}
			// Credentials default to the WebDAV settings and are replaced for FTP and SFTP. The
			// entry's id is the negative position and proxyType1 holds its positive value.
			if (catalog != null) {
				String typeCloudAddr = mainApp.prefs.intopt.syncWebDAVAddr1;
				String typeCloudUser = mainApp.prefs.intopt.syncWebDAVName;
				String typeCloudPass = mainApp.prefs.intopt.syncWebDAVPass;

				if (position == -ConnectionBase.NETWORK_TYPE.toInt(ConnectionBase.NETWORK_TYPE.FTP)) {
					typeCloudAddr = mainApp.prefs.intopt.syncFTPAddr;
					typeCloudUser = mainApp.prefs.intopt.syncFTPName;
					typeCloudPass = mainApp.prefs.intopt.syncFTPPass;
				} else if (position == -ConnectionBase.NETWORK_TYPE.toInt(ConnectionBase.NETWORK_TYPE.SFTP)) {
					typeCloudAddr = mainApp.prefs.intopt.syncSFTPAddr;
					typeCloudUser = mainApp.prefs.intopt.syncSFTPName;
					typeCloudPass = mainApp.prefs.intopt.syncSFTPPass;
				}

				catalog.path = typeCloudAddr;
				catalog.dateadd = position;
				catalog.password = typeCloudPass;
				catalog.proxy = typeCloudUser;
				catalog.id = position;
				catalog.proxyType1 = (int) -position;
			}
		} else {
			// Saved catalogs store user and password together as user:pass; they are split into
			// proxy and password here.
			catalog = mainApp.baseEngine.getOneOPDS(position, 12);
			if (catalog != null) {
				catalog.proxy = getUser(catalog.password);
				catalog.password = getPass(catalog.password);
			}
		}
		return catalog;
	}

	/**
	 * Divides by 1024 up to three times while the value exceeds 2048, picking K, M or G; a space
	 * marks bytes. E.g. 3000000 gives 2929 then 2, so 2M; 2048 stays 2048 plus a space; integer
	 * division makes 5000 give 4K.
	 */
	protected String getTextSize(long value) {
		char ext = ' ';
		if (value > 2048) {
			value = value / 1024;
			ext = 'K';
		}
		if (value > 2048) {
			value = value / 1024;
			ext = 'M';
		}
		if (value > 2048) {
			value = value / 1024;
			ext = 'G';
		}
		return String.format("%d%c", value, ext);
	}

	/**
	 * Dispatches by level: root rows and downloaded-file rows have their own builders, and the
	 * code below draws the contents of a connection.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (getState().opdsState.getLevel() == -1)
			return getViewStart(position, convertView, parent);
		else if (getState().opdsState.getLevel() == -2)
			return getViewDownload(position, convertView, parent);

		FileViewHolder holder;
		final FileListItem fli = (FileListItem) getItem(position);

		boolean convert = false;

		if (convertView != null) {
			holder = (FileViewHolder) convertView.getTag();
			// Same reuse check as in getViewStart, with the file layout as the only accepted tag.
			if ((Integer) holder.title.getTag() != R.layout.listview_item_file || holder.useBookshelf != mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog())) {
				convert = false;
			} else
				convert = true;
		}

		if (convert == false) {
			convertView = mInflater.inflate(R.layout.listview_item_file, null, true);
			holder = new FileViewHolder();
			holder.layoutBack = convertView.findViewById(R.id.layout1);
			holder.btnOptions = convertView.findViewById(R.id.button2);
			holder.imageView = convertView.findViewById(R.id.imageCover);
			holder.title = convertView.findViewById(R.id.textTitle);
			holder.descriptUp = convertView.findViewById(R.id.textDescriptUp);
			holder.descriptDown = convertView.findViewById(R.id.textDescriptDown);
			holder.leftInfo = convertView.findViewById(R.id.textLeft);
			holder.rightInfo = convertView.findViewById(R.id.textRight);
			convertView.setTag(holder);
		} else
			holder = (FileViewHolder) convertView.getTag();

		NetCoverManager.INSTANCE.setUniqueTagForView(holder, null);
		holder.title.setTag(R.layout.listview_item_file);

		holder.useBookshelf = false;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			holder.layoutBack.setBackground(getBookShelf(true));
		else
			holder.layoutBack.setBackgroundDrawable(getBookShelf(true));

		holder.title.setText(fli.title);
		holder.title.setTextColor(dialog.menuTextColor);

		// Folders get a folder icon and files a book icon; the last three arguments are fixed here
		// instead of following the metadata and tile preferences.
		if (fli.type == 0) {
			holder.imageView.setCoverOrText(null, R.string.font_icon_folder, false, false, false);
		} else if (fli.type == 2) {
			holder.imageView.setCoverOrText(null, R.string.font_icon_import_contacts , true,false, false);
		}

		if (holder.descriptUp != null) {
			// Files in tile mode draw the upper description in white with a shadow, slightly
			// transparent on devAll0 devices; other rows use the light menu color without a
			// shadow.
			if (fli.type == 2 &&
					mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
				holder.descriptUp.setTextColor((mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0)?0xCAFFFFFF:0xFFFFFFFF);
				holder.descriptUp.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7),0F, 0F,0xFF000000);
			} else {
				holder.descriptUp.setTextColor(dialog.menuTextColorLight);
				holder.descriptUp.setShadowLayer(0F, 0F, 0F, 0x00000000);
			}
			holder.descriptUp.setText(fli.descriptUp);
		}

		if (holder.descriptDown != null) {
			holder.descriptDown.setTextColor(dialog.menuTextColorLight);
			holder.descriptDown.setShadowLayer(0F, 0F, 0F, 0x00000000);
			holder.descriptDown.setText(fli.descriptDown);
		}

		if (holder.leftInfo != null) {
			holder.leftInfo.setTextColor(dialog.menuTextColorLight);
			holder.leftInfo.setText(getLeftInfoStorage(fli, position, 0));
		}

		// Only files use the right column. With SHOW_SIMPLE its text becomes + once
		// verifyDownloaded finds the book already downloaded.
		if (holder.rightInfo != null) {
			if (fli.type != 2) {
				holder.rightInfo.setText(null);
				holder.rightInfo.setVisibility(View.INVISIBLE);
			} else {
				holder.rightInfo.setVisibility(View.VISIBLE);
				holder.rightInfo.setTextColor(dialog.menuTextColorLight);
				holder.rightInfo.setText(fli.rightInfo);

				if (SHOW_SIMPLE) {
					verifyDownloaded(fli);
					if (fli.fileExists)
						holder.rightInfo.setText("+");
				}
			}
		}
		
		holder.imageView.setTextColor(dialog.menuAccentColor);
		dialog.setTextFieldProperty(holder.title, mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) ?
				TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
		dialog.setTextFieldProperty(holder.descriptUp, TBaseDialog.TextViewType.medium);
		dialog.setTextFieldProperty(holder.descriptDown, TBaseDialog.TextViewType.medium);
		dialog.setTextFieldProperty(holder.leftInfo, TBaseDialog.TextViewType.small);
		dialog.setTextFieldProperty(holder.rightInfo, TBaseDialog.TextViewType.small);

		if (holder.btnOptions != null) {
			// Options appear for files, and for folders too when storageReadAllFiles is on.
			if (fli.type == 2 || (mainApp.prefs.intopt.storageReadAllFiles && fli.type == 0)) {
				holder.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));
				holder.btnOptions.setVisibility(View.VISIBLE);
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
			} else {
				holder.btnOptions.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Row builder for the downloads level. The layout depends on the metadata preference and, with
	 * it, the tile preference; the layout id again serves as the reuse tag.
	 */
	public View getViewDownload(final int position, View convertView, final ViewGroup parent) {
		int layout = R.layout.listview_item_file;

		if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
			if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
				layout = R.layout.listview_item_file_tile2;
			else
				layout = R.layout.listview_item_file_metadata;
		}

		FileViewHolder holder;
		final FileListItem fli = (FileListItem) getItem(position);

		boolean convert = false;

		if (convertView != null) {
			holder = (FileViewHolder) convertView.getTag();
			if ((Integer) holder.title.getTag() != layout || holder.useBookshelf != mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog())) {
				convert = false;
			} else
				convert = true;
		}

		if (convert == false) {
			convertView = mInflater.inflate(layout, null, true);
			holder = new FileViewHolder();
			holder.layoutBack = convertView.findViewById(R.id.layout1);
			holder.btnOptions = convertView.findViewById(R.id.button2);
			holder.imageView = convertView.findViewById(R.id.imageCover);
			holder.title = convertView.findViewById(R.id.textTitle);
			holder.descriptUp = convertView.findViewById(R.id.textDescriptUp);
			holder.descriptDown = convertView.findViewById(R.id.textDescriptDown);
			holder.leftInfo = convertView.findViewById(R.id.textLeft);
			holder.rightInfo = convertView.findViewById(R.id.textRight);
			convertView.setTag(holder);
		} else
			holder = (FileViewHolder) convertView.getTag();

		final FileViewHolder finalHolder = holder;

		CoverManager.INSTANCE.setUniqueTagForView(finalHolder, null);
		finalHolder.title.setTag(layout);

		// Unlike the other builders this one records the current bookshelf preference, so recycled
		// rows are kept while it stays unchanged.
		finalHolder.useBookshelf = mainApp.prefs.getOpenDialogBookShelf(dialog.getTypeDialog());

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			finalHolder.layoutBack.setBackground(getBookShelf(false));
		else
			finalHolder.layoutBack.setBackgroundDrawable(getBookShelf(false));

		// The underline flag is cleared first because a recycled row may still carry it from
		// another item.
		int f = finalHolder.title.getPaintFlags();

		// underline the file that was opened last
		f &= (~Paint.UNDERLINE_TEXT_FLAG);
		if (lastOpenFile != null && lastOpenFile.contentEquals(fli.fullPath))
			f |= Paint.UNDERLINE_TEXT_FLAG;

		finalHolder.title.setPaintFlags(f);

		// Reads size and time from disk once per item; later calls use the cached result.
		verifyFileExists(fli);

		// Tile with metadata uses the short caption format. The getters still run when a view is
		// absent so the cached captions are filled.
		if (mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())
				&& mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
			if (finalHolder.leftInfo != null)
				finalHolder.leftInfo.setText(
					getLeftInfoDownload(fli, position, INFO_SHORT_SIGN)
				);
			else
				getLeftInfoDownload(fli, position, INFO_SHORT_SIGN);

			if (finalHolder.rightInfo != null)
				finalHolder.rightInfo.setText(
						getRightInfo(fli, position, INFO_SHORT_SIGN)
				);
			else
				getRightInfo(fli, position, INFO_SHORT_SIGN);
		} else {
			finalHolder.leftInfo.setText(
					getLeftInfoDownload(fli, position, 0)
			);
			finalHolder.rightInfo.setText(
					getRightInfo(fli, position, 0)
			);
		}

		finalHolder.title.setText(fli.title);

		// Bit 2 of ganres picks the icon: a book or an android icon for files on disk, a cancel
		// icon for missing ones. The same bit gates opening in clickItem and cover loading below.
		if ((fli.ganres & 2) != 0) {
			finalHolder.imageView.setCoverOrText(null,
				(fli.fileExists)?R.string.font_icon_import_contacts:R.string.font_icon_cancel, true,
				mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
				mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
		} else {
			finalHolder.imageView.setCoverOrText(null,
					(fli.fileExists)?R.string.font_icon_android:R.string.font_icon_cancel, true,
					mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()),
					mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()));
		}

		if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog())) {
			finalHolder.descriptUp.setText(fli.descriptUp);
			finalHolder.descriptDown.setText(fli.descriptDown);
			// A cover is requested only with metadata on, for an existing file with bit 2 set; the
			// path becomes the holder's tag for that request.
			if (fli.fileExists && (fli.ganres & 2) != 0) {
				CoverManager.INSTANCE.setUniqueTagForView(finalHolder, fli.fullPath);
				CoverManager.INSTANCE.loadBitmap(fli.fullPath, fli.fileSize, finalHolder, CoverManager.UPDATE_DESCRIPTION.onlycover, false);
			}
		}

		finalHolder.imageView.setTextColor(dialog.menuAccentColor);
		dialog.setTextFieldProperty(finalHolder.title, mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()) ?
				TBaseDialog.TextViewType.medium : TBaseDialog.TextViewType.big);
		dialog.setTextFieldProperty(finalHolder.descriptUp, TBaseDialog.TextViewType.medium);
		dialog.setTextFieldProperty(finalHolder.descriptDown, TBaseDialog.TextViewType.medium);
		dialog.setTextFieldProperty(finalHolder.leftInfo, TBaseDialog.TextViewType.small);
		dialog.setTextFieldProperty(finalHolder.rightInfo, TBaseDialog.TextViewType.small);

		finalHolder.title.setTextColor(dialog.menuTextColor);

		if (finalHolder.descriptUp != null) {
			if (fli.type == 2 &&
					mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
				finalHolder.descriptUp.setTextColor((mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0)?0xCAFFFFFF:0xFFFFFFFF);
				finalHolder.descriptUp.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7),0F, 0F,0xFF000000);
			} else {
				finalHolder.descriptUp.setTextColor(dialog.menuTextColorLight);
				finalHolder.descriptUp.setShadowLayer(0F, 0F, 0F, 0x00000000);
			}
		}

		if (finalHolder.descriptDown != null) {
			if (fli.type == 2 &&
					mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog())) {
				finalHolder.descriptDown.setTextColor((mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0)?0xCAFFFFFF:0xFFFFFFFF);
				finalHolder.descriptDown.setShadowLayer(mainApp.customDevice.getAvailableShadowRadius(7),0F, 0F,0xFF000000);
			} else {
				finalHolder.descriptDown.setTextColor(dialog.menuTextColorLight);
				finalHolder.descriptDown.setShadowLayer(0F, 0F, 0F, 0x00000000);
			}

			finalHolder.descriptDown.setText(fli.descriptDown);
		}

		if (finalHolder.leftInfo != null) {
			if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) &&
					mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
				finalHolder.leftInfo.setTextColor((mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0)?0xCAFFFFFF:0xFFFFFFFF);
			else
				finalHolder.leftInfo.setTextColor(dialog.menuTextColorLight);
		}

		if (finalHolder.rightInfo != null) {
			if (mainApp.prefs.getOpenDialogMetadata(dialog.getTypeDialog()) &&
					mainApp.prefs.getOpenDialogTile(dialog.getTypeDialog()))
				finalHolder.rightInfo.setTextColor((mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0)?0xCAFFFFFF:0xFFFFFFFF);
			else
				finalHolder.rightInfo.setTextColor(dialog.menuTextColorLight);
		}

		if (finalHolder.btnOptions != null) {
			// Files found in favorMap, which getFromNet loads at this level, get an extra mark
			// above the options icon.
			if (fli.type == 2 && favorMap != null && favorMap.get(fli.fullPath) != null) {
				finalHolder.btnOptions.setText(dialog.getString(R.string.font_icon_loyalty) +
						'\n' + dialog.getString(R.string.font_icon_more_vert));
			} else
				finalHolder.btnOptions.setText(dialog.getString(R.string.font_icon_more_vert));
			finalHolder.btnOptions.setTextColor(dialog.menuTextColorLight);
			finalHolder.btnOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.contextGridMenuItem = position;
					grid.setTouchX(position);
					dialog.showContextMenu(finalHolder.layoutBack);
				}
			});
		}

		return convertView;
	}

	/**
	 * Starts every load. With needReload the lists and counters are cleared and getFromNet
	 * rebuilds them; without it the existing lists are only re-sorted and shown again. The grid is
	 * detached while the worker thread runs.
	 */
	@Override
	public void init(boolean needReload) {
		log("init start");

		// The last-read map is loaded once and reused by getRightInfo.
		if (lastReadMap == null)
			lastReadMap = mainApp.baseEngine.getLastReadMap();

		dialog.startLoadingData();

		if (needReload) {
			cntDir = cntFile = 0;
			arrFile.clear();
			arrDir.clear();
		}

		grid.setAdapter(null);
		notifyDataSetInvalidated();
		notifyDataSetChanged();

		workThread1 = new Thread(new realLoadAllBooks(needReload));
		workThread1.start();

		log("init end");
	}

    /**
     * Returns true when already at the root so the caller can handle it; otherwise jumps to the
     * connection list, leaving search mode when coming from downloads, and reloads.
     */
    @Override
	public boolean levelRoot() {
    	OPDSState books = getState().opdsState;

		if (books.getLevel() == -2) {
			getState().isSearch = false;
			books.setLevelOPDSList();
		}
		else if (books.getLevel() == -1)
			return true;
		else books.setLevelOPDSList();

		init(true);
    	return false;
	}

	/**
	 * One step back: in downloads it first leaves search mode, and only a second step returns to
	 * the root; inside a connection it saves the scroll position and pops the history. Returns
	 * true only at the root, where nothing changes.
	 */
	@Override
	public boolean levelUp() {
		OPDSState books = getState().opdsState;

		if (books.getLevel() == -2) {
			if (getState().isSearch)
				getState().isSearch = false;
			else
				books.setLevelOPDSList();
		}
		else if (books.getLevel() == -1)
			return true;
		else
		{
			books.getHistory().startPosition1 = ((TBaseDialog) dialog).mGrid.getSpecialFirstVisiblePosition(-1);
			books.decLevel(false);
		}

		init(true);
		return false;
	}

    /**
     * Pushes a level for downloading the given entry; getFromNet later fills its address and
     * title. isArchive is cleared so an existing local copy is used instead of downloading again.
     */
    public void readThisBook(OneEntry entry) {

		OPDSState books = getState().opdsState;

		books.getHistory().startPosition1 = ((TBaseDialog) dialog).mGrid.getSpecialFirstVisiblePosition(-1);
		books.incLevel(true);

		getState().isArchive = false;
    	books.bookForRead = entry;

    	books.getHistory().address = null;
    	books.getHistory().titles = null;

    	init(true);
    }

    /**
     * Saves the scroll position where endRealLoad will look for it, then rebuilds the current
     * level; always returns true.
     */
    @Override
	public boolean reload() {
		OPDSState books = getState().opdsState;

		if (books.getLevel() >= 0)
			books.getHistory().startPosition1 = grid.getSpecialFirstVisiblePosition(-1);
		else
			getState().getLastVisible1 = grid.getSpecialFirstVisiblePosition(-1);

		init(true);
		return true;
	}

	/**
	 * Asks the feed entry found by fileId whether the book was downloaded before; fileActual
	 * caches the answer until the item is rebuilt.
	 */
	protected void verifyDownloaded(FileListItem fli) {
		if (!fli.fileActual) {
			fli.fileExists = getState().opdsState.feed.entries.get((int)fli.fileId).isBookDownloadedBeforeStorage();
			fli.fileActual = true;
		}
	}

	/**
	 * Checks the local file once. A path may carry extra text after a char 1 separator, which is
	 * cut off before the disk check. Size and time are set only for an existing readable regular
	 * file; fileActual is set either way.
	 */
	protected void verifyFileExists(FileListItem fli) {
		if (!fli.fileActual) {
			int coolIdx = fli.fullPath.indexOf((char) 1);
			File f = new File((coolIdx == -1) ? fli.fullPath : fli.fullPath.substring(0, coolIdx));
			if (f.exists() && f.canRead() && f.isFile()) {
				fli.fileExists = true;
				fli.fileSize = f.length();
				fli.fileTime = f.lastModified();
			}
			fli.fileActual = true;
		}
	}

	/**
	 * Body of the worker thread started by init.
	 */
	private class realLoadAllBooks implements Runnable {
    	private final boolean needReload;
    	
    	public realLoadAllBooks(boolean needReload) {
			this.needReload = needReload;
		}

		@Override
		public void run() {
			log("thread start ");


			if (needReload)
				getFromNet();

			// Counters are taken after getFromNet so they match the new lists.
			if (needReload) {
				cntFile = arrFile.size();
				cntDir = arrDir.size();
			}

			OPDSState books = getState().opdsState;

			// Only connection contents are sorted, by the network sort setting; file captions are
			// marked stale first because getLeftInfoStorage can show size or date depending on
			// that setting. A sort failure is printed and the unsorted lists are shown.
			if (books.getLevel() >= 0) {
				for (int cnt = 0; cnt < arrFile.size(); cnt++) {
					FileListItem fli= arrFile.get(cnt);
					if (fli.type == 2)
						fli.leftActual = false;
				}
				try {
					sortByTypes1(arrDir, arrFile,
							mainApp.prefs.intopt.sortNetwork, mainApp.prefs.intopt.sortNetworkReverse);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			log ("thread end 0 ");

			// An interrupted thread posts nothing, so this load never reaches endRealLoad and the
			// grid stays detached.
			if (!Thread.currentThread().isInterrupted()) {
				final Runnable r = new Runnable() {
					

					@Override
					public void run() {
						log("handler start");
						endRealLoad();
						log("handler end");
					}
				};
				log ("thread end 1");
				uiHandlerEnd.post(r);
			}
			else
				log("thread interruped", true);
		}
    }
}
