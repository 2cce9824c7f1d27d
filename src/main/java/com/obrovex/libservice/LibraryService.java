/*
 * Android service that scans directory trees for book files and records them through
 * LibraryIndexer on a worker thread. onStartCommand reads the intent: command 1 with paths starts
 * work on a new thread, and command 2 only sets stopRequested. work holds a wake lock, opens the
 * index in startScan, and runs prepareDirectory for every root before calling scanDirectory. The
 * listFiles filter checkDirectoryEntry recurses into folders and upserts matching files, and files
 * that upsertFile accepts go to scanWorker, which reports back through onScanProgress. finishScan
 * commits and closes the index, then a toast shows the counts and the service stops itself.
 */
package com.obrovex.libservice;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.obrovex.engbook.bookobj.AlScanWorker;
import com.obrovex.engbook.forpublic.BookFile;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.forpublic.ScanCallback;
import com.obrovex.engbook.forpublic.BookMetadata;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;

public class LibraryService extends BaseService implements ScanCallback
{
	/**
	 * nums[0] counts files accepted by upsertFile and nums[1] counts books reported through
	 * onScanProgress; onStartCommand resets both.
	 */
	private final int[] nums = new int[2];

	private final AlScanWorker scanWorker = new AlScanWorker();

	private String titleText, openDbText, closeDbText;
	private String filesText, verifyDbText, booksText;

	private boolean useNoMedia = true, partialScan, useAliases;
  /**
   * Top-level filter mode, 0 to 7 after masking: 0 means no filter, 1 to 3 allow named folders,
   * and values above 3 allow a custom path.
   */
  private int libraryPath;
  private String customPath;
  /**
   * Set by startScan and cleared by finishScan, so it is null outside a scan.
   */
  private LibraryIndexer db = null;

	private void work(BookFile bf, final String[] paths) {
		try {
			acquireWakeLock();
		} catch (Exception e) {
			e.printStackTrace();
		}

        // One BookFile is reused for every entry, and each file overwrites its path, extension,
        // size and date.
        bf.callback = this;
        bf.formatSettings = new FormatSettings();

        if (mainApp.prefs.bookCSS.enableFB2AllSeries) {
            bf.formatSettings.formatOptions |= 0x400000000000000L;
        }
        bf.record = new BookMetadata();

		try {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		} catch ( Exception e) { // do nothing
		}

		boolean result = true;

		try {
			result = startScan();
		} catch ( Exception e) {
			e.printStackTrace();
		}

		if ( result ) {
			try {
				// Each try wraps a whole loop, so one exception skips the remaining roots of that
				// loop; prepareDirectory runs for every root before any scan starts.
				for (int i = 0; i < paths.length; i++) {
					logMessage(paths[i]);
					prepareDirectory(paths[i]);
				}
			} catch ( Exception e) {
				e.printStackTrace();
			}

			try {
				for (int i = 0; i < paths.length; i++) {
					scanDirectory(paths[i], bf, 0);
				}
			} catch ( Exception e) {
				e.printStackTrace();
			}

			try {
				result = finishScan();
			} catch ( Exception e) { // do nothing
			}

			// Counts are shown only when finishScan reports success; otherwise the error toast
			// below appears.
			if (result) {
				final String s = String.format("%s\n%s: %d, %s: %d",
                        getString(R.string.scanservice_result),
						filesText, nums[0],
						booksText, nums[1]);
				mainApp.customDevice.showToast(this, s);
			}
		}

		if (!result) {
			mainApp.customDevice.showToast(this, getString(R.string.scanservice_error));
 		}

		try {
			releaseWakeLock();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The service stops after each run, whether it succeeded or not.
		stopSelf();
	}

	/**
	 * Used as a listFiles filter that always returns false, so the listing stays empty and all
	 * work is done as side effects. limit is the depth below the root, 0 for entries directly
	 * inside it, and names starting with a dot are skipped.
	 */
	private boolean checkDirectoryEntry(BookFile bf, int limit, File dirEntry, String entryName) {
		if (entryName.startsWith(".")) {
			return false;
		}
		bf.path = dirEntry + "/" + entryName;
		final File file = new File(bf.path);
		// The joined path is made absolute before it is compared with customPath.
		bf.path = file.getAbsolutePath();
		if (file.canRead()) {
			if (file.isDirectory()) {

                // top level filter by path mode: 1..3 allow books, download, bluetooth; above 3 only the custom path
                if (!partialScan && libraryPath != 0 && limit == 0) {
                    // Lower-cased so "Books" matches too. For example, libraryPath 2 lets "books"
                    // and "download" through but not "bluetooth".
                    String ls = entryName.toLowerCase();
                    if (libraryPath > 3 && customPath != null) {
                        if (!customPath.contentEquals(bf.path)) {
                            return false;
                        }
                    } else if (libraryPath > 3) {
                        return false;
                    } else if (!"books".contentEquals(ls) &&
                            !(libraryPath > 1 && "download".contentEquals(ls)) &&
                            !(libraryPath > 2 && "bluetooth".contentEquals(ls))) {
                        return false;
                    }
                }

				scanDirectory(bf.path, bf, limit + 1);
			} else if (file.isFile()) {
				if (file.length() > 0) {
                    // With a top-level filter active, files lying directly in a root are skipped.
                    if (!partialScan && libraryPath != 0 && limit == 0) {
                        return false;
                    }

					int p = bf.path.lastIndexOf('.');
					if (p != -1) {
						// The extension runs from the last dot in the whole path and is
						// lower-cased, so "Book.FB2" matches ".fb2".
						bf.extension = bf.path.substring(p).toLowerCase();
						if (bf.extension.contentEquals(".zip") || bf.extension.contentEquals(".fbz") ||
								bf.extension.contentEquals(".fb2") ||
								bf.extension.contentEquals(".fb3") ||
								bf.extension.contentEquals(".epub") || bf.extension.contentEquals(".prc") ||
								bf.extension.contentEquals(".pdb") || bf.extension.contentEquals(".mobi") ||
								bf.extension.contentEquals(".azw") || bf.extension.contentEquals(".azw3") || bf.extension.contentEquals(".rar")
								) {

							bf.size = file.length();
							bf.date = file.lastModified();

							// Only files that upsertFile accepts are counted and handed to
							// scanWorker for parsing.
							if (db.upsertFile(bf)) {
								nums[0]++;
								scanWorker.scanOneFile(bf);
							}
						} else {
							// The plain and comic types are accepted only when this preference is
							// on.
							if (mainApp.prefs.options.libraryScanSimpleFileType) {
								if (bf.extension.contentEquals(".txt") ||
										bf.extension.contentEquals(".cbz") ||bf.extension.contentEquals(".cbr") ||
										bf.extension.contentEquals(".html") ||bf.extension.contentEquals(".htm")) {

									bf.size = file.length();
									bf.date = file.lastModified();

									if (db.upsertFile(bf)) {
										nums[0]++;
										scanWorker.scanOneFile(bf);
									}
								}
							}
						}
					}
				}
			}
		}

		return false;
	}

	private void scanDirectory(String path, BookFile bf, int limit) {
		File file;
		try {
            file = new File(path);
            if (!file.isDirectory() || !file.canRead()) {
                return;
            }
            // With useNoMedia, a directory holding a .nomedia file is skipped along with
            // everything beneath it; recursion depth has no limit.
            if (useNoMedia && new File(path + "/.nomedia").exists()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
		try {
            file.listFiles((dir, name) -> checkDirectoryEntry(bf, limit, dir, name));
        } catch (Exception e) {
            // bf still holds the last entry handled, so the log names where the listing failed.
            logMessage(bf.path + "/" + bf.getFileName());
            e.printStackTrace();
        }
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onScanProgress(String s, BookFile bf) {
		// A non-null bf is a parsed book, which is counted and inserted into the index.
		if (bf != null) {
			nums[1] ++;
			db.insertBook(bf);
		}

		long now = System.currentTimeMillis();
		// A status text forces a notification, while plain progress updates are limited to about
		// one per second.
		if (s != null || now - lastNotifyTime > 1000) {
			// secs is at least 1 so the rate never divides by zero. Example: 125 seconds and 250
			// books give mins 2, restSecs 5 and books 2, shown as 02:05.002.
			long secs = (long) ((now - startTime) / (float) 1000);
			if (secs == 0)
				secs = 1;
			long books = (long) (nums[1] / (float) secs);
			long mins = (long) (secs / (float) 60);
			long restSecs = secs - (mins * 60);

			final String text;
			if (s != null) {
				text = String.format("%s, %02d:%02d.%03d", s, mins, restSecs, books);
			} else {
				text = String.format("%s: %d, %s: %d, %02d:%02d.%03d", filesText, nums[0], booksText, nums[1], mins, restSecs, books);
			}

			APIWrap.createLibraryServiceNotification(service, titleText, text);

			lastNotifyTime = now;
		}
	}

	@Override
	void onInit2() {
		super.onInit2();
		useNoMedia = mainApp.prefs.options.libraryUseNoMedia;
		libraryPath = mainApp.prefs.options.libraryPath & 7;
		customPath = mainApp.prefs.options.libraryCustomPath;
		// custom path mode without a path falls back to no top level filter
		if (libraryPath > 3 && customPath == null) {
		    libraryPath = 0;
		}
	}

	public void prepareDirectory(String path) {
		db.deactivateFilesByPrefix(path);
	}

	/**
	 * Commits the batch begun in startScan, then runs syncBookActivity in its own batch before
	 * closing the worker and the index.
	 */
	public boolean finishScan() {
		onScanProgress(closeDbText, null);
        db.commitBatch();

        db.beginBatch();
        db.syncBookActivity();
        db.commitBatch();

		scanWorker.close();
        db.close();
        db = null;
		return true;
	}

	/**
	 * The batch is begun last, so every upsert of the scan goes into it.
	 */
	public boolean startScan() {
		onScanProgress(openDbText, null);

        db = new LibraryIndexer();
        db.open(getApplicationContext(), true);
        db.initNameCache(useAliases);
        scanWorker.prepareForScan();

		onScanProgress(verifyDbText, null);
        db.beginBatch();

		return true;
	}

	@Override
	public void onCreate() {
		// libraryServiceRunning stays true while the service exists. srvName is set first because
		// super.onCreate logs with it.
		mainApp.libraryServiceRunning = true;
		srvName = "ARX_SCAN_SERVICE";
		super.onCreate();
		String title = getString(R.string.scanservice_title);
		APIWrap.createLibraryServiceNotification(this, title, getString(R.string.tooltip_wait));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mainApp.libraryServiceRunning = false;
	}

	/**
	 * Intent extras are read only for a non-null intent; otherwise neither command applies and the
	 * service only posts its notification. Counters and texts are reset on every call, including a
	 * stop command.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String[] paths;
        boolean bStartS = false;
        boolean bStopS = false;
		if (intent != null) {
			partialScan = intent.getBooleanExtra("PARTIAL", false);
			useAliases = intent.getBooleanExtra("USEALIASE", false);
			paths = intent.getStringArrayExtra("PATH");
			int command = intent.getIntExtra("COMMAND", 0);
			if (command == 1) {
				// A start needs at least one path.
				bStartS = paths != null && paths.length > 0;
			} else if (command == 2) {
			    bStopS = true;
			}
		} else {
			paths = null;
		}

        final BookFile bf = new BookFile();

		nums[1] = 0;
		nums[0] = 0;

		titleText = getString(R.string.scanservice_title);
		filesText = getString(R.string.scanservice_files);
		booksText = getString(R.string.scanservice_books);

		openDbText = getString(R.string.scanservice_opendb);
		closeDbText = getString(R.string.scanservice_closedb);
		verifyDbText = getString(R.string.scanservice_verifydb);

        APIWrap.createLibraryServiceNotification(this,titleText, openDbText);

        if ( bStartS ) {
            // startTime is the base for the elapsed time and the rate shown by onScanProgress.
            startTime = lastNotifyTime = System.currentTimeMillis();
            new Thread(() -> work(bf,paths)).start();
        } else if (bStopS) {
		    stopRequested = true;
        }

		// The system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}
}
