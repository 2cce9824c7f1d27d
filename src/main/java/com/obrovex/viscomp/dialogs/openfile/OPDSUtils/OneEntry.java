/*
 * Holds one OPDS catalog entry: its metadata and links, the rules for building directory and file
 * names, on-disk checks for earlier downloads, and requests that queue downloads with
 * DownloadService. Book links are numbered only among links whose type contains every TYPE_BOOK
 * bit. The same number picks the URL, the extension and the supported flag, so a downloaded file's
 * name and the later existence check agree. getDownloadLinks sorts the links list in place, which
 * changes that numbering for any call made after it. The start methods read connection settings
 * through parentFeed.parentOpds, so both must be set before a download starts.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import android.content.Intent;
import android.os.Environment;

import com.obrovex.downloadservice.DownloadService;
import com.obrovex.mainApp;
import com.obrovex.text.CharClass;
import com.obrovex.utils.APIWrap;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class OneEntry implements Serializable {
	public String id = null;
	public String title = null;
	public String updated = null;

	public String icon = null;
	public String content = null;
	public String summary = null;

	public String price = null;
	public String lang = null;
	public String format = null;
	public String year = null;

	public long fileSize = 0;
	public long fileDate = 0;

	public final ArrayList<String> genres = new ArrayList<>();
	public final ArrayList<String> authors = new ArrayList<>();
	
	public final ArrayList<OneLink> links = new ArrayList<>();
	/**
	 * Bitwise OR of every link's scanType(), filled in by prepareLinks.
	 */
	public int linkType = 0;

    public int numForReadingBook;

    /**
     * Source of the catalog path, credentials, proxy and id for startDownloadStorage and
     * startDownloadOPDS; a null here makes those methods throw.
     */
    public OneFeed parentFeed;

    public OneEntry(OneFeed p) {
        parentFeed = p;
    }

    /**
     * Queues a storage-style download from explicit catalog data instead of parentFeed.
     * saveAddress is split at its last '/', so "/x/Storage/a.fb2" gives directory "/x/Storage" and
     * name "a.fb2". It returns false for a null catalog or a path without '/', and otherwise
     * returns the startService result.
     */
    public static boolean reloadStorage(OPDSCatalogData opds, String dwnlURL, String saveAddress, boolean isSPAddress) {
        if (opds == null)
            return false;

        Intent send = new Intent(Intent.ACTION_SYNC, null, mainApp.appContext, DownloadService.class);

        send.putExtra("storageurl", opds.path);
        send.putExtra("libauth", opds.password);
        send.putExtra("libproxy", opds.proxy);
        send.putExtra("libproxytype", opds.proxyType1);
        send.putExtra("libtitle", opds.title);
        send.putExtra("libid", opds.id);
        send.putExtra("libhttp1", opds.useHTTP1);

        int x1 = saveAddress.lastIndexOf('/');
        if (x1 == -1)
            return false;
        String dwnldir = saveAddress.substring(0, x1);
        String dwnlname = saveAddress.substring(x1 + 1);
        send.putExtra("downloadurl", dwnlURL);
        send.putExtra("downloaddir", dwnldir);
        send.putExtra("downloadname", dwnlname);
        send.putExtra("booksupport", isSPAddress);

        return APIWrap.startService(send);
    }

    /**
     * Returns true as soon as one entry has no earlier download in any format and has at least one
     * book link. This is the same test startPacketDownloadOPDS uses to pick entries, and it sorts
     * each tested entry's links as a side effect.
     */
    public static boolean availablePacketDownload(ArrayList<OneEntry> list) {
        int i;
        for (i = 0; i < list.size(); i++) {
            OneEntry oe = list.get(i);
            if (oe.isBookDownloadedBefore() == -1) {
                OneLink[] tmp = oe.getDownloadLinks();
                if (tmp != null && tmp.length > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Tries the preferred download directory first, then the public Downloads directory. Each is
     * used only if, after mkdirs, it exists, is a directory and can be read and written. The last
     * fallback, /sdcard/Books, is returned without those checks. mkdirs exceptions are logged and
     * do not stop the search.
     */
    public static String getDownloadPath() {
        String _dwn = null;
        File dwn;

        String ex = mainApp.prefs.dirForDownloads();
        if (ex != null) {
            dwn = new File(ex);
            try {
                dwn.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dwn.exists() && dwn.canRead() && dwn.canWrite() && dwn.isDirectory())
                _dwn = dwn.getAbsolutePath();
        }

        if (_dwn == null) {
            dwn = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            if (dwn != null) {
                    try {
                        dwn.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dwn.exists() && dwn.canRead() && dwn.canWrite() && dwn.isDirectory())
                        _dwn = dwn.getAbsolutePath();
            }
        }

        if (_dwn == null) {
            dwn = new File("/sdcard/Books");
            try {
                dwn.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
            _dwn = dwn.getAbsolutePath();
        }

        return _dwn;
    }

    /**
     * Works like reloadStorage, but it looks the catalog up by id through
     * baseEngine.getOneOPDS(id, 2). It sends the catalog path as "liburl" rather than
     * "storageurl", omits "libhttp1", and adds the author and title extras.
     */
    public static boolean reloadOPDS(long id, String dwnlURL, String saveAddress, boolean isSPAddress, String author, String title) {
        Intent send;
        OPDSCatalogData opds;

        opds = mainApp.baseEngine.getOneOPDS(id, 2);
        if (opds == null)
            return false;

        send = new Intent(Intent.ACTION_SYNC, null,
                mainApp.appContext, DownloadService.class);

        send.putExtra("liburl", opds.path);
        send.putExtra("libauth", opds.password);
        send.putExtra("libproxy", opds.proxy);
        send.putExtra("libproxytype", opds.proxyType1);
        send.putExtra("libtitle", opds.title);
        send.putExtra("libid", opds.id);

        int x1 = saveAddress.lastIndexOf('/');
        if (x1 == -1)
            return false;

        String dwnldir = saveAddress.substring(0, x1);
        String dwnlname = saveAddress.substring(x1 + 1);

        send.putExtra("downloadurl", dwnlURL);
        send.putExtra("downloaddir", dwnldir);
        send.putExtra("downloadname", dwnlname);
        send.putExtra("booksupport", isSPAddress);
        send.putExtra("bookauthor", author);
        send.putExtra("booktitle", title);

        return APIWrap.startService(send);
    }

	/**
	 * Drops null links and links without href, so every stored link has a non-null href.
	 */
	public void addLink(OneLink ol) {
		if (ol == null || ol.href == null)
			return;
			
		links.add(ol);
	}

	/**
	 * Joins genres with ", ". With no genres it falls back to summary, then content, and otherwise
	 * returns an empty string.
	 */
	public String getBookDescriptDown() {
		tmp.setLength(0);
		
		if (genres != null && genres.size() > 0) {
			for (int i = 0; i < genres.size(); i++) {
				if (i > 0)
					tmp.append(',').append(' ');
				tmp.append(genres.get(i));
			}
		} else if (summary != null)
			tmp.append(summary);
		else if (content != null)
			tmp.append(content);

		return tmp.toString();
	}

	/**
	 * Joins authors with ", ", or returns null when there are none; the shared buffer is cleared
	 * only in the non-empty case.
	 */
	public String getBookDescriptUp() {
		
		if (authors != null && authors.size() > 0) {
			tmp.setLength(0);;
			for (int i = 0; i < authors.size(); i++) {
				if (i > 0)
					tmp.append(',').append(' ');
				tmp.append(authors.get(i));
			}
			
			return tmp.toString();
		}
		
		return null;
	}

    /**
     * Uses the same directory choice as startDownloadStorage: the Storage subfolder of the
     * download path, or the backup path when any link carries the TYPE_ISBACKUP bit. The file name
     * comes from the title alone, so each book link checks the same file. The result is true when
     * there is at least one book link and that file is readable and non-empty.
     */
    public boolean isBookDownloadedBeforeStorage() {
        String downloadDir = getDownloadPath() + "/Storage";

        OneLink tmpl = getLinkByMask(OneLink.TYPE_ISBACKUP, OneLink.TYPE_ISBACKUP);

        if (tmpl != null)
            downloadDir = mainApp.customDevice.backupPath;

        for (int i = 0; i < links.size(); i++) {
            OneLink oe = links.get(i);
            if ((oe.linkType & OneLink.TYPE_BOOK) == OneLink.TYPE_BOOK) {
                String fname = downloadDir + "/" + getDownLoadFileNameStorage(downloadDir);
                File file = new File(fname);
                if (file.exists() && file.canRead() && file.length() > 0)
                    return true;
            }
        }

        return false;
    }

    /**
     * Sanitizes the title and keeps its extension from the last '.'. The base is cut to len
     * characters, after which '…' is added. len is 160 minus the directory length, clamped to
     * 40..80: a 30-char directory gives 130, capped to 80; a 150-char directory gives 10, raised
     * to 40. Characters rejected by isFileNameChar become '_'. A blank result is replaced with a
     * timestamp from getShtampTime.
     */
    public String getDownLoadFileNameStorage(String downloadDir) {
        int posext = title != null ? title.lastIndexOf('.') : -1;
        char cde;

        int len = Math.min(Math.max(160 - downloadDir.length(), 40), 80);
        StringBuilder sb = new StringBuilder();

        if (title != null) {
            for (int i = 0; i < ((posext != -1) ? posext : title.length()); i++) {
                if (i == len) {
                    sb.append('…');
                    break;
                }
                if (i > len)
                    break;

                cde = title.charAt(i);
                if (CharClass.isFileNameChar(cde))
                    sb.append(title.charAt(i));
                else
                    sb.append('_');
            }

            if (posext != -1) {
                for (int i = posext; i < title.length(); i++) {
                    cde = title.charAt(i);
                    if (cde == '.' || CharClass.isFileNameChar(cde))
                        sb.append(cde);
                    else
                        sb.append('_');
                }
            }
        }

        if (sb.toString().trim().length() == 0) {
            sb.setLength(0);
            sb.append(mainApp.customDevice.getShtampTime());
        }

        return sb.toString();
    }

	/**
	 * Returns the book-link index of the first format already on disk, or -1 if there is none.
	 * Each index i checks "<path>/<author dir>/<title name>.<ext of book link i>", the same path
	 * startDownloadOPDS(i) writes. With links [navigation, epub, fb2], the fb2 link is index 1.
	 */
	public int isBookDownloadedBefore() {
		String downloadDir = getDownloadPath() + "/" + getDownLoadDirName();
		int iii = -1;

        for (int i = 0; i < links.size(); i++) {
            OneLink oe = links.get(i);
            if ((oe.linkType & OneLink.TYPE_BOOK) == OneLink.TYPE_BOOK) {
                iii++;
                String fname = downloadDir + "/" + getDownLoadFileName(downloadDir) + "." + getExtByNumDownLoadList(iii);
				File file = new File(fname);
				if (file.exists() && file.canRead() && file.length() > 0)
					return iii;
			}
		}
		return -1;
	}

    public String getDownLoadDirName() {
        return getDownLoadDirName(null);
    }

	/**
	 * Builds the directory name from gid, or from the first author when gid is null. Disallowed
	 * characters become '_'. When the length reaches 64, a '…' is appended and the copy stops, so
	 * the name is at most 65 characters. A blank result falls back to the setting_common_sync
	 * string when gid was given, and to the dialog_library_withoutauthor string otherwise.
	 */
	public String getDownLoadDirName(String gid) {
		char cde;
		int len = 64;
		StringBuilder sb = new StringBuilder();

		if (gid != null) {
			for (int i = 0; i < (gid.length()); i++) {
				cde = gid.charAt(i);
				if (CharClass.isFileNameChar(cde))
					sb.append(gid.charAt(i));
				else
					sb.append('_');

				if (sb.length() >= len) {
					sb.append('…');

					break;
				}
            }
		} else {
			if (authors != null && authors.size() > 0) {
				for (int i = 0; i < (authors.get(0).length()); i++) {
					cde = authors.get(0).charAt(i);
					if (CharClass.isFileNameChar(cde))
						sb.append(authors.get(0).charAt(i));
					else
						sb.append('_');

					if (sb.length() >= len) {
						sb.append('…');

						break;
					}
				}
            }
		}
		if (sb.toString().trim().length() == 0) {
			if (gid != null) {
				sb.setLength(0);
				sb.append(mainApp.appContext.getResources().getString(R.string.setting_common_sync));
            }
			else {
				sb.setLength(0);
				sb.append(mainApp.appContext.getResources().getString(R.string.dialog_library_withoutauthor));
			}
		}
		
		return sb.toString();
	}

	/**
	 * Same sanitizing and 40..80 length clamp as getDownLoadFileNameStorage, but dots in the title
	 * are treated like any other character and no extension is kept. Callers append "." plus the
	 * link's extension.
	 */
	public String getDownLoadFileName(String dir) {
		char cde;
		
		int len = Math.min(Math.max(160 - dir.length(), 40), 80);
		StringBuilder sb = new StringBuilder();
		
		if (title != null) {
			for (int i = 0; i < (title.length()); i++) {
				
				if (i == len) {
					sb.append('…');
					break;
				}
				
				if (i > len)
					break;

                cde = title.charAt(i);
                if (CharClass.isFileNameChar(cde))
                    sb.append(title.charAt(i));
                else
                    sb.append('_');
            }
		}
		
		if (sb.toString().trim().length() == 0) {
			sb.setLength(0);
            sb.append(mainApp.customDevice.getShtampTime());
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns the href of the num-th book link, counting from 0 and skipping non-book links, or
	 * null when num is out of range.
	 */
	public String getLinkByNumDownLoadList(int num) {
		int iii = 0;
		for (int i = 0; i < links.size(); i++) {
			OneLink oe = links.get(i);
			if ((oe.linkType & OneLink.TYPE_BOOK) == OneLink.TYPE_BOOK) {
				if (iii == num)
					return oe.href;
				iii++;
			}
		}
		return null;
	}

	/**
	 * Returns the extension of the num-th book link, using the same counting as
	 * getLinkByNumDownLoadList.
	 */
	public String getExtByNumDownLoadList(int num) {
		int iii = 0;
		for (int i = 0; i < links.size(); i++) {
			OneLink oe = links.get(i);
			if ((oe.linkType & OneLink.TYPE_BOOK) == OneLink.TYPE_BOOK) {
				if (iii == num)
					return oe.ext;
				iii++;
			}
		}
		return null;
	}
	
	/**
	 * Returns true when the num-th book link has any TYPE_SUPPORTEDBOOK bit set; an out-of-range
	 * num returns false.
	 */
	public boolean isSupportBookByNumDownLoadList(int num) {
		int iii = 0;
		for (int i = 0; i < links.size(); i++) {
			OneEntry oe = this;
			int l = oe.links.get(i).linkType;
			if ((l & OneLink.TYPE_BOOK) == OneLink.TYPE_BOOK) {
				if (iii == num)
					return (l & OneLink.TYPE_SUPPORTEDBOOK) != 0;
				iii++;
			}
		}
		return false;
	}

	/**
	 * Sorts links in place with OneLink.comparator, then counts the book links and copies them
	 * into an array in that order. It returns null, not an empty array, when there are no book
	 * links.
	 */
	public OneLink[] getDownloadLinks() {
        Collections.sort(links, OneLink.comparator);
		int iii = 0;
		for (int i = 0; i < links.size(); i++) {
			OneLink oe = links.get(i);
			if ((oe.linkType & OneLink.TYPE_BOOK) == OneLink.TYPE_BOOK) {
				iii++;
			}
		}
		if (iii == 0) {
			return null;
		}
		
		OneLink[] tmp = new OneLink[iii];
		iii = 0;
		for (int i = 0; i < links.size(); i++) {
			OneLink oe = links.get(i);
			if ((oe.linkType & OneLink.TYPE_BOOK) == OneLink.TYPE_BOOK) {
				tmp[iii] = oe;
				iii++;
			}
		}
		
		return tmp;
	}


    /**
     * Returns the first author, or the localized "without author" string; startDownloadOPDS sends
     * this value as "bookauthor".
     */
    public String getFirstAuthor() {
        if (authors != null && authors.size() > 0)
            return authors.get(0);
        else
            return mainApp.appContext.getResources().getString(R.string.dialog_library_withoutauthor);
    }

	/**
	 * Only ORs bits into linkType and never clears it, so calling this again adds nothing new
	 * unless links were added.
	 */
	public void prepareLinks() {
        for (int i = 0; i < links.size(); i++) {
            linkType |= links.get(i).scanType();
        }
    }

	/**
	 * Output buffer shared by the description getters; each getter clears it before writing and
	 * returns a String built from it.
	 */
	private final StringBuilder tmp = new StringBuilder();
    /**
     * Joins price, language, year and format with ", ", skipping nulls. A two-character lang is
     * replaced by CharClass.getLanguageName. For example, price null, lang "en" and format "fb2"
     * give "<name for en>, fb2".
     */
    public String getBookLeftInfo() {
        tmp.setLength(0);

        if (price != null)
            tmp.append(price);

        if (lang != null) {
            if (tmp.length() > 0)
                tmp.append(',').append(' ');
            if (lang.length() == 2)
                tmp.append(CharClass.getLanguageName(lang));
            else
                tmp.append(lang);
        }

        if (year != null) {
            if (tmp.length() > 0)
                tmp.append(',').append(' ');
            tmp.append(year);
        }

        if (format != null) {
            if (tmp.length() > 0)
                tmp.append(',').append(' ');
            tmp.append(format);
        }

        return tmp.toString();
    }

    /**
     * Returns the first link whose type, masked with mask, equals value, or null if none matches.
     * Passing the same single bit as mask and value tests whether that bit is set.
     */
    public OneLink getLinkByMask(int mask, int value) {
        for (int i = 0; i < links.size(); i++) {
            OneLink oe = links.get(i);
            if ((oe.linkType & mask) == value) {
                return oe;
            }
        }
        return null;
    }

    /**
     * Collects every link that matches the same masked test. It returns null rather than an empty
     * list when nothing matches.
     */
    public ArrayList<OneLink> getLinksByMask(int mask, int value) {
        ArrayList<OneLink> list = new ArrayList<>();
        for (int i = 0; i < links.size(); i++) {
            OneLink oe = links.get(i);
            if ((oe.linkType & mask) == value) {
                list.add(oe);
            }
        }

        if (list.size() == 0)
            return null;
        else
            return list;
    }

    /**
     * Returns the first link that has all TYPE_SEARCHXML bits, or null.
     */
    public OneLink getSearchLinkOpen() {
        for (int i = 0; i < links.size(); i++) {
            OneLink oe = links.get(i);
            if ((oe.linkType & OneLink.TYPE_SEARCHXML) == OneLink.TYPE_SEARCHXML) {
                return oe;
            }
        }
        return null;
    }

    /**
     * Returns the first link that has all TYPE_SEARCHSIMPLE bits, or null.
     */
    public OneLink getSearchLinkSimple() {
        for (int i = 0; i < links.size(); i++) {
            OneLink oe = links.get(i);
            if ((oe.linkType & OneLink.TYPE_SEARCHSIMPLE) == OneLink.TYPE_SEARCHSIMPLE) {
                return oe;
            }
        }
        return null;
    }

    /**
     * Always downloads book link 0. The directory and name are computed exactly as in
     * isBookDownloadedBeforeStorage, so that check finds the file afterwards. "booksupport" is
     * taken from the same link 0.
     */
    public boolean startDownloadStorage() {
        Intent send = new Intent(Intent.ACTION_SYNC, null,
                mainApp.appContext, DownloadService.class);

        send.putExtra("storageurl", parentFeed.parentOpds.path);
        send.putExtra("libauth", parentFeed.parentOpds.password);
        send.putExtra("libproxy", parentFeed.parentOpds.proxy);
        send.putExtra("libproxytype", parentFeed.parentOpds.proxyType1);
        send.putExtra("libtitle", parentFeed.parentOpds.title);
        send.putExtra("libhttp1", parentFeed.parentOpds.useHTTP1);
        send.putExtra("libid", parentFeed.parentOpds.id);

        send.putExtra("downloadurl", getLinkByNumDownLoadList(0));
        String downloadDir = getDownloadPath() + "/Storage";

        OneLink tmpl = getLinkByMask(OneLink.TYPE_ISBACKUP, OneLink.TYPE_ISBACKUP);

        if (tmpl != null)
            downloadDir = mainApp.customDevice.backupPath;

        send.putExtra("downloaddir", downloadDir);
        send.putExtra("downloadname", getDownLoadFileNameStorage(downloadDir));
        send.putExtra("booksupport", isSupportBookByNumDownLoadList(0));

        return APIWrap.startService(send);
    }

    /**
     * number selects the book link. The URL, extension and supported flag all use that index, and
     * the name is "<title name>.<ext>" inside the author directory under the download path.
     * "booktitle" is sent only when title is set.
     */
    public boolean startDownloadOPDS(int number) {
        Intent send = new Intent(Intent.ACTION_SYNC, null,
                mainApp.appContext, DownloadService.class);

        send.putExtra("liburl", parentFeed.parentOpds.path);
        send.putExtra("libauth", parentFeed.parentOpds.password);
        send.putExtra("libproxy", parentFeed.parentOpds.proxy);
        send.putExtra("libproxytype", parentFeed.parentOpds.proxyType1);
        send.putExtra("libtitle", parentFeed.parentOpds.title);
        send.putExtra("libid", parentFeed.parentOpds.id);
        send.putExtra("downloadurl", getLinkByNumDownLoadList(number));

        String downloadDir = getDownloadPath() + "/" + getDownLoadDirName();
        send.putExtra("downloaddir", downloadDir);
        send.putExtra("downloadname", getDownLoadFileName(downloadDir) + "." + getExtByNumDownLoadList(number));
        send.putExtra("booksupport", isSupportBookByNumDownLoadList(number));
        send.putExtra("bookauthor", getFirstAuthor());
        if (title != null)
            send.putExtra("booktitle", title);

        return APIWrap.startService(send);
    }

    public static boolean startPacketDownloadStorage(ArrayList<OneEntry> list) {
        return false;
    }

    /**
     * For each entry with no earlier download, this requests book link 0 after getDownloadLinks
     * has sorted the links, so the link chosen is the first in comparator order. The result is
     * true if at least one request was made; the return value of startDownloadOPDS is not counted.
     */
    public static boolean startPacketDownloadOPDS(ArrayList<OneEntry> list) {
        int i;
        int ii = 0;
        for (i = 0; i < list.size(); i++) {
            OneEntry oe = list.get(i);
            if (oe.isBookDownloadedBefore() == -1) {
                OneLink[] tmp = oe.getDownloadLinks();
                if (tmp != null && tmp.length > 0) {
                    oe.startDownloadOPDS(0);
                    ii++;
                }
            }
        }

        return ii > 0;
    }
}
