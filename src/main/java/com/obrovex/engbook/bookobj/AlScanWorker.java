/*
 * Scans book files on disk and turns their metadata into a library record. scanOneFile opens the
 * file and decides, by extension and by content probes, whether it is a RAR or ZIP archive, FB2,
 * FB3, EPUB, a MOBI-family file or a simple text, HTML or comic file, then passes an opened
 * AlFiles view to the matching scan method. Archives are walked entry by entry by scanZIPArchive,
 * which recurses into nested ZIP containers. Each successful scan ends in setResult1, which parses
 * metadata, normalises it with removeSpace, fills bookFile.record and reports through the book's
 * callback. prepareForScan loads the ignored-name set used in archive walks, and close releases
 * it.
 */
package com.obrovex.engbook.bookobj;

import com.obrovex.book.format.ChmSilentReader;
import com.obrovex.book.format.EpubBook;
import com.obrovex.book.format.Fb2Book;
import com.obrovex.book.format.Fb2Parser;
import com.obrovex.book.format.Fb3Book;
import com.obrovex.book.format.MobiFormatter;
import com.obrovex.book.format.OoxmlFb3Book;
import com.obrovex.book.format.BookTextBase;
import com.obrovex.text.CharClass;
import com.obrovex.engbook.forpublic.BookFile;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.level1.AlFileZipEntry;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesBypassNative;
import com.obrovex.engbook.level1.AlFilesBypassRAR;
import com.obrovex.engbook.level1.AlFilesEPUB;
import com.obrovex.engbook.level1.AlFilesFB3;
import com.obrovex.engbook.level1.AlFilesMOBI;
import com.obrovex.engbook.level1.AlFilesPDB;
import com.obrovex.engbook.level1.AlFilesRAR;
import com.obrovex.engbook.level1.AlFilesZIP;
import com.obrovex.engbook.util.SeriesEntry;
import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.finit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class AlScanWorker {
	public String				TAG = "ARX_SCAN_WRK";
	/**
	 * Bare entry names, without any directory part, to skip inside archives; null disables
	 * filtering, and prepareForScan fills it.
	 */
	private HashSet<String>		ignoreFiles = null;
	/**
	 * Scratch buffer reused by every removeSpace call, so two calls running at once would
	 * overwrite each other's text.
	 */
	final private StringBuilder replaceBuff = new StringBuilder();
	/**
	 * One FB2 reader reused for every FB2 book; scanFB2 resets it with onBookLoaded before each
	 * use.
	 */
	BookTextBase formatMetaDataFB2 = new Fb2Book();
	BookTextBase formatMetaDataSimple = new ChmSilentReader();

	/**
	 * Placeholder for missing values; removeSpace also returns it when a string has no word
	 * character.
	 */
	private final static String emptyTitle = "*";
	/**
	 * Shared one-element lists that setResult1 puts into a record when a metadata list is empty;
	 * setResult1 rewrites their element with removeSpace("*"), which yields "*" again, so they
	 * keep their content.
	 */
	final static private ArrayList<String> emptyArr = new ArrayList<> ();
	final static private ArrayList<SeriesEntry> emptySeries = new ArrayList<> ();
	public enum    TArchiveType { ZIP, RAR, A7Z }
	
	static {
		emptyArr.add(emptyTitle);
		emptySeries.add(SeriesEntry.create(emptyTitle, -1));
	}
	
	private void freeIgnoreFiles() {
		if (ignoreFiles != null) {
			ignoreFiles.clear();
			ignoreFiles = null;
		}
	}
	/**
	 * Compares only the part after the last '/', so "books/a/x.fb2" is checked as "x.fb2".
	 */
	private boolean isIgnored(String name) {
		int i = name.lastIndexOf('/');
		name = name.substring(i + 1);

		return ignoreFiles.contains(name);
	}
	/**
	 * Returns false for every book, so the ignore check in scanOneFile never skips a whole file.
	 */
	private boolean isIgnored(BookFile bookFile) {
        return false;
	}

	/**
	 * Reads the "ignoredfiles" list from the assets path, one name per line. Returns null when the
	 * file is missing, unreadable, not writable or 3 bytes or shorter, or when it cannot be
	 * opened.
	 */
	public static HashSet<String> loadIgnoreFiles() {
		File f = new File(mainApp.customDevice.assetsPath + "ignoredfiles");
		if (!f.exists() || !f.canRead() || !f.canWrite() || f.length() <= 3)
			return null;
		
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (in == null)
			return null;
		
		HashSet<String> ignoreFiles = new HashSet<> ();
		
		StringBuilder s = new StringBuilder();
		
		int i;
		int mode;
		final int M_0 = 0;
		final int M_1_UTF8 = 1;
		final int M_2_UTF8 = 2;
		final int M_3_UTF8 = 3;
		final int M_1_OTHER = 16;
		mode = M_0;
		int cp = 0;

		
		// The file is read in 4096-byte chunks. A line that crosses a chunk boundary keeps growing
		// in s, because s is only cut at line ends.
		byte sbuff[] = new byte[4096];
		
		while (true) {
			try {
				i = in.read(sbuff);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			if (i < 1)
				break;
			
			// After a short read the buffer still has room, so a newline is placed after the data
			// to end the last line.
			if (i < 4096) {
				sbuff[i++] = '\n';
			}
			
			// splits lines byte by byte, tracking UTF-8 lead bytes to decide when a byte is appended
			for (int j = 0; j < i; j++) {
				char c = (char)sbuff[j];
				// Masks off sign extension, so the byte 0xC3 gives 0xC3 rather than 0xFFC3.
				c &= 0xff;
				// A byte with the top bit set starts a sequence. If bit 0x20 is clear, one more
				// byte follows; if it is set, two more follow. The decoded character reaches s when
				// the byte that ends a sequence is read; lead and middle bytes only collect bits in
				// cp and advance the mode.
				if (mode == M_0) {
					if ((c & 0x80) != 0) {
						if ((c & 0x20) == 0) {
							mode = M_1_UTF8;
							cp = c & 0x1f;
						} else {
							mode = M_2_UTF8;
							cp = c & 0x0f;
						}
					} else
						mode = M_1_OTHER;
				} else switch (mode) {
					case M_1_UTF8:
						// Example: bytes 0xC3 0xA9 set cp to 3 and then c to (3 << 6) | 0x29 =
						// 0xE9.
						c = (char)((cp << 6) | (c & 0x3f));
						mode = M_1_OTHER;
						break;
					case M_2_UTF8:
						cp = (cp << 6) | (c & 0x3f);
						mode = M_3_UTF8;
						break;
					case M_3_UTF8:
						c = (char)((cp << 6) | (c & 0x3f));
						mode = M_1_OTHER;
						break;
				}
				// A complete character is now in c. CR and LF both end a line, and empty lines are
				// skipped, so a CRLF pair adds no empty entry.
				if (mode == M_1_OTHER) {
					if (c == '\n' || c == '\r') {
						if (s.length() > 0) {
							ignoreFiles.add(s.toString());
							s.setLength(0);
						}
					}else
						s.append(c);
					mode = M_0;
				}
			}
		}
		// Keeps a final line left unterminated when the last read filled the whole buffer and so
		// got no added newline.
		if (s.length() > 0)
			ignoreFiles.add(s.toString());

		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ignoreFiles;
	}

	/**
	 * Folds runs of spaces and NBSP (160) into one space, skipping leading ones. It can drop the
	 * two unknown-author phrases, trims trailing spaces, strips stray quote marks and returns "*"
	 * when no word character remains.
	 */
	private String removeSpace(String source, boolean cleanBadType) {
		int i;

		replaceBuff.setLength(0);

		for (i = 0; i < source.length(); i++) {
			char c = source.charAt(i);

			// The check on the last character keeps runs to one space. The check on length drops
			// spaces before the first other character.
			if (c == ' ' || c == 160) {
				if (replaceBuff.length() > 0 && replaceBuff.charAt(replaceBuff.length() - 1) != ' ')
					replaceBuff.append(' ');
			} else
				replaceBuff.append(c);
		}
			
		if (cleanBadType) {
			String s = CharClass.toSearchUpper(replaceBuff.toString());
			
			// The indexes found in the upper-cased copy are applied to replaceBuff, which relies
			// on CharClass.toSearchUpper keeping the length. 17 and 14 are the lengths of the two
			// phrases. s is recomputed after the first delete so the second index still matches
			// replaceBuff.
			if ((i = s.indexOf("НЕИЗВЕСТНЫЙ АВТОР")) != -1) {
				replaceBuff.delete(i, i + 17);
				s = CharClass.toSearchUpper(replaceBuff.toString());
			}
			if ((i = s.indexOf("UNKNOWN AUTHOR")) != -1) {
				replaceBuff.delete(i, i + 14);
			}
		} 

		while (replaceBuff.length() > 0 && replaceBuff.charAt(replaceBuff.length() - 1) == ' ')
			replaceBuff.deleteCharAt(replaceBuff.length() - 1);
		
		// Each pass makes one edit and starts over, and the loop ends only after a pass that
		// changes nothing. For example, 'a "" b' loses the quote pair, giving 'a  b', and the next
		// pass removes one of the two spaces.
		while (true) {
			if ((i = replaceBuff.lastIndexOf(" \"")) != -1 && i == replaceBuff.length() - 2) {
				replaceBuff.deleteCharAt(i);
				continue;
			}

			if ((i = replaceBuff.lastIndexOf(" '")) != -1 && i == replaceBuff.length() - 2) {
				replaceBuff.deleteCharAt(i);
				continue;
			}

			// A quote followed by a space at the start loses the space: '" Title' becomes
			// '"Title'.
			if (replaceBuff.indexOf("\" ") == 0) {
				replaceBuff.deleteCharAt(1);
				continue;
			}

			if (replaceBuff.indexOf("' ") == 0) {
				replaceBuff.deleteCharAt(1);
				continue;
			}

			if ((i = replaceBuff.indexOf("\"\"")) != -1) {
				replaceBuff.delete(i, i + 2);
				continue;
			}

			if ((i = replaceBuff.indexOf("''")) != -1) {
				replaceBuff.delete(i, i + 2);
				continue;
			}

			if ((i = replaceBuff.lastIndexOf("  ")) != -1) {
				replaceBuff.deleteCharAt(i);
				continue;
			}

			// Deletions can leave trailing spaces; they are trimmed here, and the loop repeats if
			// any were found.
			boolean b = true;
			while (replaceBuff.length() > 0 && replaceBuff.charAt(replaceBuff.length() - 1) == ' ') {
				replaceBuff.deleteCharAt(replaceBuff.length() - 1);
				b = false;
			}
			if (b)
				break;
		}

		// A string with only punctuation or spaces, such as "-", counts as having no content and
		// becomes "*".
		boolean allZero = true;
		for (i = 0; i < replaceBuff.length(); i++) {
			if (CharClass.isWordChar(replaceBuff.charAt(i))) {
				allZero = false;
				break;
			}
		}

		return allZero ? emptyTitle : replaceBuff.toString();
	}

	/**
	 * Opens the container as a ZIP view rooted at META-INF/container.xml, then builds the EPUB
	 * view on top. The inflater is closed on both the error path and the success path.
	 */
	private void scanEPUB(AlFiles in, BookFile bookFile, ArrayList<AlFileZipEntry> files) {
		AlFilesZIP zipIn = new AlFilesZIP();
		zipIn.initState("/META-INF/container.xml", in, files);

		AlFilesEPUB epubIn = new AlFilesEPUB();
		int eR = epubIn.initState(null, zipIn, files);
		if (epubIn.getSize() < 1 || eR != 0) {
			log("err epub " + bookFile.getBookPath(), true);
			zipIn.closeInflater();
			return;
		}
		
		setResult1(epubIn, bookFile, new EpubBook());
		zipIn.closeInflater();
	}
	
	/**
	 * Metadata is read only when the content is recognised as FictionBook. The failure is logged
	 * only when the book path does not end in ".zip".
	 */
	private boolean scanFB2(AlFiles in, BookFile bookFile) {
		if (Fb2Parser.isFictionBook(in)) {
			
			formatMetaDataFB2.onBookLoaded();
			setResult1(in, bookFile, formatMetaDataFB2);

			return true;
		} else {
			if (!bookFile.getBookPath().toLowerCase().endsWith(".zip"))
				log("err fb2 " + bookFile.getBookPath(), true);
		}
		return false;
	}

	/**
	 * A temporary ZIP view over [Content_Types].xml fills descr.docParts. Only bookType 1 goes on
	 * to open the description part.
	 */
	private void scanFB3(AlFiles in, BookFile bookFile, ArrayList<AlFileZipEntry> files) {
		AlFilesFB3 fb3In;

		AlFilesZIP fb3Test = new AlFilesZIP();
		fb3Test.initState("/[Content_Types].xml", in, files);

		OoxmlFb3Book descr = new OoxmlFb3Book();
		descr.initFromFormat(null, fb3Test, null);
		fb3Test.closeInflater();


		AlFilesZIP zipIn = null;
		int res = -1;

		if (descr.docParts.bookType == 1) {
			zipIn = new AlFilesZIP();
			zipIn.usefileName = false;
			zipIn.initState(descr.docParts.descriptionPath, in, files);

			fb3In = new AlFilesFB3(descr.docParts);
			res = fb3In.initState(null, zipIn, files);
		} else
			fb3In = null;

		// If bookType is not 1, res stays -1, so the check stops before calling getSize on the
		// null fb3In.
		if (res != 0 || fb3In.getSize() < 1) {
			log("err fb3 " + bookFile.getBookPath(), true);
			if (zipIn != null)
				zipIn.closeInflater();
			return;
		}

		setResult1(fb3In, bookFile, new Fb3Book());
		zipIn.closeInflater();
	}

	/**
	 * setOnlyScan is set before initState so the MOBI view is prepared for a metadata scan.
	 */
	private void scanMOBI(AlFiles in, BookFile bookFile) {
		AlFilesMOBI incomePdbFile = new AlFilesMOBI();
		incomePdbFile.setOnlyScan();

		int eR = incomePdbFile.initState(null, in, null);

		if (incomePdbFile.getSize() < 1 || eR != 0) {
			log("err mobi " + bookFile.getBookPath(), true);
			return;
		}

		setResult1(incomePdbFile, bookFile, new MobiFormatter());
	}

	/**
	 * Sets the title from the file name before setResult1 runs; with no file name nothing is
	 * recorded.
	 */
	private void scanSimple1(AlFiles in, BookFile bookFile) {
		formatMetaDataSimple.onBookLoaded();
		formatMetaDataSimple.title = bookFile.getFileName();
		if (formatMetaDataSimple.title == null) return;

		setResult1(in, bookFile, formatMetaDataSimple);
	}

	
	/**
	 * When single is -1 every entry is scanned; otherwise only that index is. For example, single
	 * = 3 runs the loop for i = 3 only.
	 */
	private void scanZIPArchive(AlFiles in, BookFile bookFile, ArrayList<AlFileZipEntry> entries, TArchiveType atype, int single) {
		int j;
		
		AlFiles f = null;
		int res;

		if (single == -1) {
			j = 0;
			single = entries.size();
		} else {
			j = single;
			single++;
		}

		for (int i = j; i < single; i++) {
			AlFileZipEntry e = entries.get(i);

			// The view opened for the previous entry is closed at the start of each iteration, and
			// once more after the loop.
			if (f != null && f instanceof AlFilesZIP) {
				((AlFilesZIP)f).closeInflater();
			}

			if (ignoreFiles != null) {
				if (isIgnored(e.name)) {
					f = null;
					continue;
				}
			}

			// Entries without a dot are skipped. ext keeps the dot and is lower-cased, so "A.FB2"
			// gives ".fb2".
			int pos = e.name.lastIndexOf('.');
			if (pos == -1) {
				f = null;
				continue;
			}

			String ext = e.name.substring(pos);
			ext = ext.toLowerCase();

			f = null;
			res = -1;

			// FB2 is tried first. On failure, f and res are kept, and the ZIP probe below reuses
			// the opened view, because ".fb2" and ".fbz" are also in its list.
			if (ext.contentEquals(".fb2") || ext.contentEquals(".fbz")) {
				switch (atype) {
					case RAR: f = new AlFilesRAR(); res = ((AlFilesRAR) f).initStateForScaner(e, in, entries); break;
					case ZIP: f = new AlFilesZIP(); res = ((AlFilesZIP) f).initStateForScaner(e, in, entries); break;
				}
				if (res == 0 && f.getSize() > 0) {
					BookFile entryFile = new BookFile();
					entryFile.copyFrom(bookFile);

					entryFile.extension = ext;
					entryFile.fileSize = e.uSize;
					entryFile.fileTime = e.time;
					entryFile.entryName = e.name;

					if (scanFB2(f, entryFile))
						continue;
				} else
					log("err actF 4 " + bookFile.getBookPath() + e.name, true);
			}

			if (ext.contentEquals(".zip") || ext.contentEquals(".fb3") || ext.contentEquals(".epub") || ext.contentEquals(".zip") || ext.contentEquals(".fb2") || ext.contentEquals(".fbz")) {
				// f is null only when no branch above has opened this entry yet.
				if (f == null) {
					switch (atype) {
						case RAR: f = new AlFilesRAR(); res = ((AlFilesRAR) f).initStateForScaner(e, in, entries); break;
						case ZIP: f = new AlFilesZIP(); res = ((AlFilesZIP) f).initStateForScaner(e, in, entries); break;
					}
				}
				if (res == 0 && f.getSize() > 0) {
					ArrayList<AlFileZipEntry> ncfs = new ArrayList<>(0);
					// Classifies the entry's content and fills ncfs with its inner entries. A
					// nested ZIP is then scanned in full with single = -1.
					EngBookMyType.TAL_FILE_TYPE ft = AlFilesZIP.isZIPFile(e.name, f, ncfs, ext, bookFile.formatSettings.codePageZIP);

					if (ft == EngBookMyType.TAL_FILE_TYPE.ZIP) {
						BookFile fileTEntry = new BookFile();
						fileTEntry.copyFrom(bookFile);
						fileTEntry.extension = ext;
						fileTEntry.fileSize = e.uSize;
						fileTEntry.fileTime = e.time;
						fileTEntry.entryName = e.name;

						scanZIPArchive(f, fileTEntry, ncfs, TArchiveType.ZIP, -1);
					} else {
						if (ft == EngBookMyType.TAL_FILE_TYPE.FB3_ || ft == EngBookMyType.TAL_FILE_TYPE.FB3DOCX) {
							BookFile fileTEntry = new BookFile();
							fileTEntry.copyFrom(bookFile);
							fileTEntry.extension = ext;
							fileTEntry.fileSize = e.uSize;
							fileTEntry.fileTime = e.time;
							fileTEntry.entryName = e.name;

							scanFB3(f, fileTEntry, ncfs);
						} else {
							if (ft == EngBookMyType.TAL_FILE_TYPE.EPUB) {
								BookFile fileTEntry = new BookFile();
								fileTEntry.copyFrom(bookFile);
								fileTEntry.extension = ext;
								fileTEntry.fileSize = e.uSize;
								fileTEntry.fileTime = e.time;
								fileTEntry.entryName = e.name;

								scanEPUB(f, fileTEntry, ncfs);
							}
						}
					}
				} else
					log("err actF 3 " + bookFile.getBookPath() + e.name, true);
			}


			// MOBI-family entries are scanned only when the PDB probe reports MOBI; any other
			// result is logged.
			if (ext.contentEquals(".prb") || ext.contentEquals(".azw") || ext.contentEquals(".azw3") || ext.contentEquals(".mobi") || ext.contentEquals(".prc")) {
				if (f == null) {
					switch (atype) {
						case RAR: f = new AlFilesRAR(); res = ((AlFilesRAR) f).initStateForScaner(e, in, entries); break;
						case ZIP: f = new AlFilesZIP(); res = ((AlFilesZIP) f).initStateForScaner(e, in, entries); break;
					}
				}
				if (res == 0 && f.getSize() > 0) {
					EngBookMyType.TAL_FILE_TYPE ft = AlFilesPDB.isPDBFile(e.name, f, null, ext);
					if (ft == EngBookMyType.TAL_FILE_TYPE.MOBI) {
						BookFile fileTEntry = new BookFile();
						fileTEntry.copyFrom(bookFile);

						fileTEntry.extension = ext;
						fileTEntry.fileSize = e.uSize;
						fileTEntry.fileTime = e.time;
						fileTEntry.entryName = e.name;

						scanMOBI(f, fileTEntry);
					} else
						log("err actF 2 " + bookFile.getBookPath() + e.name, true);
				} else
					log("err actF 1 " + bookFile.getBookPath() + e.name, true);
			}

			// Plain text, HTML and comic entries inside archives are recorded only when the
			// libraryScanSimpleFileType option is on.
			if (mainApp.prefs.options.libraryScanSimpleFileType && (ext.contentEquals(".txt") || ext.contentEquals(".cbz") || ext.contentEquals(".cbr") || ext.contentEquals(".html") || ext.contentEquals(".htm"))) {
				BookFile fileTEntry = new BookFile();
				fileTEntry.copyFrom(bookFile);
				fileTEntry.extension = ext;
				fileTEntry.fileSize = e.uSize;
				fileTEntry.fileTime = e.time;
				fileTEntry.entryName = e.name;

				if (f == null) {
					switch (atype) {
						case RAR: f = new AlFilesRAR(); res = ((AlFilesRAR) f).initStateForScaner(e, in, entries); break;
						case ZIP: f = new AlFilesZIP(); res = ((AlFilesZIP) f).initStateForScaner(e, in, entries); break;
					}
				}
				if (res == 0 && f.getSize() > 0)
					scanSimple1(f, fileTEntry);
			}
		}

		if (f != null && f instanceof AlFilesZIP) {
			((AlFilesZIP)f).closeInflater();
		}
	}

	/**
	 * CRC setup, metadata parsing, CRC name and postProcess run in that order before the record is
	 * filled. The record is cleared first, and lists from formatMetaData are assigned as they are
	 * and then edited in place with set().
	 */
	private void setResult1(AlFiles in, BookFile bookFile, BookTextBase formatMetaData) {
		in.calcInitialCRC();

		formatMetaData.initFromFormat(bookFile.formatSettings, in, null);
		formatMetaData.buildCrcName();

		formatMetaData.postProcess();

		bookFile.record.clear();

		if ((bookFile.record.title = formatMetaData.title) == null)
			bookFile.record.title = emptyTitle;
		bookFile.record.title = removeSpace(bookFile.record.title, false);
		// Only authors use cleanBadType, so the unknown-author phrases are stripped from author
		// names and nowhere else.
		if ((bookFile.record.authors = formatMetaData.authors).isEmpty())
			bookFile.record.authors = emptyArr;
		for (int i = 0; i < bookFile.record.authors.size(); i++) {
			bookFile.record.authors.set(i, removeSpace(bookFile.record.authors.get(i), true));
		}
		if ((bookFile.record.genres = formatMetaData.genres).isEmpty())
			bookFile.record.genres = emptyArr;
		for (int i = 0; i < bookFile.record.genres.size(); i++) {
			bookFile.record.genres.set(i, removeSpace(bookFile.record.genres.get(i), false));
		}
		if ((bookFile.record.series = formatMetaData.seriesList).isEmpty())
			bookFile.record.series = emptySeries;
		for (int i = 0; i < bookFile.record.series.size(); i++) {
			bookFile.record.series.set(i, SeriesEntry.create(removeSpace(bookFile.record.series.get(i).name, false), bookFile.record.series.get(i).number));
		}
		bookFile.record.isText = formatMetaData.isText;
		bookFile.record.year = formatMetaData.year;
		bookFile.record.excludedSize = formatMetaData.excludedSize;
		if ((bookFile.record.language = formatMetaData.language) == null)
			bookFile.record.language = emptyTitle;
		bookFile.record.language = removeSpace(bookFile.record.language, false);
		bookFile.record.annotation = formatMetaData.bodyHtml;
		bookFile.record.crc = formatMetaData.crc;

		// Reports the filled record; the first argument is always null here.
		bookFile.callback.onScanProgress(null, bookFile);
	}

	/**
	 * Releases the ignore set and returns true whatever happens.
	 */
	public boolean close() {
		try {
			freeIgnoreFiles();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	public void log(String text) {
		log(text, false);
	}

	public void log(String text, boolean isError) {
		MainLog.logMessage(TAG, text, isError);
	}
	
	/**
	 * Reloads the ignore set, which must happen before scanning for names to be filtered. A
	 * missing or too-short file leaves the set null.
	 */
	public void prepareForScan() {
		try {
			freeIgnoreFiles();
			ignoreFiles = loadIgnoreFiles();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * A book without a path is logged and not scanned.
	 */
	public synchronized void scanOneFile(BookFile bookFile) {
		
		if (bookFile.path == null) {
			log("realPath is null", true);
			return;
		}

		if (ignoreFiles != null) {
			if (isIgnored(bookFile))
				return;
		}

		// clear the high option bits before scanning
		bookFile.formatSettings.formatOptions &= 0x1fffffffffffffffL;
		// Together with the previous mask, this leaves bits 59 through 63 cleared.
		bookFile.formatSettings.formatOptions &= 0xe7ffffffffffffffL;
		
		// isBypassRARFile fills entries. An exception is treated as RARUnk, which ends the scan. A
		// result that is neither RARUnk nor RAR falls through to the native handling below.
		if (bookFile.extension.contentEquals(".rar")) {
			ArrayList<AlFileZipEntry> entries = new ArrayList<>(0);
			EngBookMyType.TAL_FILE_TYPE tp;

			try {
				tp = AlFilesBypassRAR.isBypassRARFile(bookFile.path, entries);
			} catch (Exception e) {
				e.printStackTrace();
				tp = EngBookMyType.TAL_FILE_TYPE.RARUnk;
			}

			if (tp == EngBookMyType.TAL_FILE_TYPE.RARUnk)
				return;

			if (tp == EngBookMyType.TAL_FILE_TYPE.RAR) {
				int res;
				AlFiles f;

				try {
					f = new AlFilesBypassRAR();
					res = f.initState(bookFile.path, null, entries);
				} catch (Exception e) {
					e.printStackTrace();
					res = -1;
					f = null;
				}

				// The entry list is copied. With libraryOnlyOneBookInArchive on, only the index
				// chosen by getOneFileFromList is scanned.
				if (res == 0 && f.getSize() > 0) {
					int single = -1;

					ArrayList<AlFileZipEntry> filelist = new ArrayList<>(0);
					filelist.addAll(f.getFileList());
					
					if (finit.libraryOnlyOneBookInArchive) {
						single = AlFilesRAR.getOneFileFromList(filelist);
					}

					scanZIPArchive(f, bookFile, filelist, TArchiveType.RAR, single);
				}

				// The RAR branch always returns here, whether or not the archive opened.
				if (f != null)
					f.close();
				return;
			}
		}
		// Opens the file directly for the non-RAR formats.
		AlFiles f = new AlFilesBypassNative();
		int res = f.initState(bookFile.path, null, null);

		if (f.getSize() >= 1 && res == 0) {
			// If the FB2 check fails, ".fb2" and ".fbz" files go on to the ZIP probe, which may
			// find a zipped book.
			if (bookFile.extension.contentEquals(".fb2") || bookFile.extension.contentEquals(".fbz")) {
				if (scanFB2(f, bookFile)) {
					f.close();
					return;
				}
			}

			if (bookFile.extension.contentEquals(".fb2") || bookFile.extension.contentEquals(".zip") || bookFile.extension.contentEquals(".fb3") ||
					bookFile.extension.contentEquals(".epub") || bookFile.extension.contentEquals(".zip") || bookFile.extension.contentEquals(".fbz")) {
				ArrayList<AlFileZipEntry> mainfest = new ArrayList<>(0);

				EngBookMyType.TAL_FILE_TYPE tp = AlFilesZIP.isZIPFile(bookFile.path, f, mainfest,bookFile.extension, bookFile.formatSettings.codePageZIP);

				if (tp == EngBookMyType.TAL_FILE_TYPE.ZIP) {

					// With libraryOnlyOneBookInArchive on, the manifest is replaced by the single
					// entry chosen from it.
					if (finit.libraryOnlyOneBookInArchive) {
						AlFileZipEntry single = AlFilesZIP.getOneFileFromList(mainfest);
						mainfest = new ArrayList<>();
						mainfest.add(single);
					}

					scanZIPArchive(f, bookFile, mainfest, TArchiveType.ZIP, -1);

					f.close();
					return;
				} else {
					if (tp == EngBookMyType.TAL_FILE_TYPE.FB3_ || tp == EngBookMyType.TAL_FILE_TYPE.FB3DOCX) {
						scanFB3(f, bookFile, mainfest);

						f.close();
						return;
					} else {
						if (tp == EngBookMyType.TAL_FILE_TYPE.EPUB) {
							scanEPUB(f, bookFile, mainfest);

							f.close();
							return;
						} else {
							// A ".fb2.zip" path that the probe reports as TXT gets a second FB2
							// attempt.
							if (tp == EngBookMyType.TAL_FILE_TYPE.TXT) {
								if (tp == EngBookMyType.TAL_FILE_TYPE.TXT && bookFile.path.toLowerCase().endsWith(".fb2.zip")) {
									if (scanFB2(f, bookFile)) {
										f.close();
										return;
									}
								}
							}
						}
					}
				}
			}

			// For these extensions the method returns here whether or not the probe reported MOBI.
			if (bookFile.extension.contentEquals(".prb") || bookFile.extension.contentEquals(".azw") || bookFile.extension.contentEquals(".azw3") ||
					bookFile.extension.contentEquals(".mobi") || bookFile.extension.contentEquals(".prc")) {
				EngBookMyType.TAL_FILE_TYPE tp = AlFilesPDB.isPDBFile(bookFile.path, f, null,bookFile.extension);

				if (tp == EngBookMyType.TAL_FILE_TYPE.MOBI) {
					scanMOBI(f, bookFile);
				}

				f.close();
				return;
			}

			// Unlike the archive path, plain files of these types are scanned whatever
			// libraryScanSimpleFileType says.
			if (bookFile.extension.contentEquals(".txt") || bookFile.extension.contentEquals(".cbz") || bookFile.extension.contentEquals(".cbr") ||
					bookFile.extension.contentEquals(".html") || bookFile.extension.contentEquals(".htm")) {
				scanSimple1(f, bookFile);

				f.close();
				return;
			}
		
			// Files with an unrecognised extension are closed without producing a record.
			f.close();
		} else
			f.close();
	}
}
