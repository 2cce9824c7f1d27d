/*
 * Builds and tears down the shared static components in a fixed order, routes book-engine
 * notifications to them, and turns external book content into local files. Engine messages arrive
 * in engBookGetMessage, which blocks or unblocks commands and takes or releases a wake lock on
 * onyx devices, then forwards each message to the book and to the current main activity. Re-saving
 * an edited book copies the result file, then on the UI thread closes the book, replaces the
 * last-book record and reports back through CUSTOM_RESAVEBOOK and STOPTHREAD. resolveBookPath maps
 * a content URI to a readable local file or to a copy target in the books folder. Other methods
 * apply font scale, screen layout and language to configurations, and copy startup assets once per
 * bit set in prefs.intopt.countStart.
 */
package com.obrovex;

import static com.obrovex.engbook.forpublic.EngBookMyType.TAL_NOTIFY_ID.CUSTOM_RESAVEBOOK;
import static com.obrovex.engbook.forpublic.EngBookMyType.TAL_NOTIFY_ID.STOPTHREAD;
import static com.obrovex.engbook.forpublic.EngBookMyType.TAL_NOTIFY_RESULT.ERROR;
import static com.obrovex.engbook.forpublic.EngBookMyType.TAL_NOTIFY_RESULT.OK;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.multidex.MultiDexApplication;
import androidx.work.WorkManager;

import com.obrovex.book.TBook;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.forpublic.EngBookOwner;
import com.obrovex.prefs.TPref;
import com.obrovex.readbase.TBase;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.FileUtils;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.OnyxUtils;
import com.obrovex.utils.SyncAll.SyncManager;
import com.obrovex.utils.TCommands;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.viscomp.TMainActivity;
import com.obrovex.viscomp.TTapCommand;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.settings.SettingBackupStorage;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

public class mainApp extends MultiDexApplication implements EngBookListener {
	/**
	 * Shared singletons created at class load; they only become usable after initAllComponents and
	 * are released by freeAllComponents.
	 */
	public static final TBase baseEngine = new TBase();
	public static final TPref prefs = new TPref();
	public static final TBook book = new TBook();
	public static final TCustomDevice customDevice = new TCustomDevice();
	public static final TCommands commands = new TCommands();

	/**
	 * Filled by updateDisplayMetrics; stays null if the first read fails.
	 */
	public static DisplayMetrics displayMetrics;
	public static Resources resources = null;
	
	public static boolean proMode = false;

	/**
	 * Keeps 1.0 until display metrics are read successfully.
	 */
	public static float displayDensity = 1.0f;
	
	public static boolean appStarted = false;
	public static boolean libraryServiceRunning = false;
	
	/**
	 * Created lazily by registerSyncReceiver or requestSyncOperation, whichever runs first.
	 */
	private static SyncManager syncManager = null;

	private static TBaseDialog activeDialog = null;
	
	/**
	 * Bound to the main looper so worker code can post steps that must run on the UI thread.
	 */
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	static void logDebug(String message) {
		logInfo(message);
	}

	/**
	 * Frees in the exact reverse of the order initAllComponents uses: commands, book, base, prefs,
	 * then the device.
	 */
	private void freeAllComponents() {
		logInfo("freeAll");

		commands.freeAll();
		book.freeAll();
		baseEngine.freeAll();
		prefs.freeAll();		
		customDevice.freeAll();
	}

	public static synchronized TBaseDialog getActiveDialog() {
		return activeDialog;
	}
	
	/**
	 * Display metrics are refreshed before any component starts, so displayDensity already holds
	 * the real value. The device is set up before prefs, and its delayed step runs after prefs.
	 */
	private void initAllComponents() {
		updateDisplayMetrics();
		
		customDevice.initAll();
		prefs.initAll();
		customDevice.delayedInit();
		baseEngine.initAll();
		book.initAll();
		commands.initAll();
		
		logInfo("initAll");
	}

	private static void logInfo(String message) {
		logMessage(message, false);
	}

	private static void logMessage(String message, boolean alwaysPrint) {
		MainLog.logMessage("app", message, alwaysPrint);
	}

	/**
	 * Language and font scale are applied to the base context here, since no activity exists yet.
	 * Tap-command language is set after the locale is applied. The engine owner is then wired so
	 * that engine notifications reach engBookGetMessage on this instance.
	 */
	private void initializeApp() {
		initAllComponents();
		applyLanguage(null);
		applyFontScale(null, null);
		TTapCommand.setCommandLang();
		engOwner.owner = instance;
		engOwner.listener = this;
		book.getAlBookEng().initializeOwner(engOwner);
	}
	
	public static mainApp instance;
	
	public static Context appContext;
	public static TMainActivity mainActivity;
	
	private final EngBookOwner engOwner = new EngBookOwner();

	
	/**
	 * Sets the static instance as soon as the object exists, before onCreate runs.
	 */
	public mainApp() {
		instance = this;
	}

	/**
	 * Synchronized on the class, like getActiveDialog, so readers on other threads see the latest
	 * dialog.
	 */
	public synchronized static void setActiveDialog(TBaseDialog dialog) {
		logInfo(dialog == null ? "detach" : "attach");
		mainApp.activeDialog = dialog;
	}

	public static void registerSyncReceiver(Activity act) {
		if (syncManager == null) syncManager = new SyncManager();
		syncManager.regReceiver1(act);
	}

	/**
	 * Does nothing if no receiver was ever registered.
	 */
	public static void unregisterSyncReceiver(Activity act) {
		if (syncManager == null) return;
		syncManager.unregReceiver1(act);
	}

	/**
	 * Any exception while creating or calling the manager is swallowed, and the result stays
	 * denied.
	 */
	public static SyncManager.RESULT requestSyncOperation(SyncManager.STATE operationState, long newTime, String newLoc, String bookName) {
		SyncManager.RESULT rc = SyncManager.RESULT.denied;
		try {
			if (syncManager == null) syncManager = new SyncManager();
			
			rc = syncManager.requestOperation(operationState, newTime, newLoc, bookName);
		} catch (Exception e) {			
		}
		
		return rc;
	}

	/**
	 * If the read throws, the earlier metrics and density remain in place.
	 */
	private void updateDisplayMetrics() {
		try {		
			displayMetrics = getResources().getDisplayMetrics();
			displayDensity = displayMetrics.density;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the number of bytes written, so the caller can compare it with the source length to
	 * detect a short copy. Both streams are closed in finally blocks even when an IOException
	 * propagates. An empty source returns 0.
	 */
	public long copyFile(File src, File dst)  throws IOException {
		long ret = 0;
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				ret += len;
				out.write(buf, 0, len);
			}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}

		return  ret;
	}

	/**
	 * Carries the edited result file, the destination path, and the book id and read position that
	 * replaceLastBook records. run executes on whichever thread calls it; engBookGetMessage calls
	 * it directly.
	 */
	private class ReSaveBookThread implements Runnable {
		private final String srcFile;
		private final String dstFile;

		private final long bookId;
		private final int bookPos;

		public ReSaveBookThread(String srcFile, String dstFile, long bookId, int bookPos) {
			this.srcFile = srcFile;
			this.dstFile = dstFile;
			this.bookId = bookId;
			this.bookPos = bookPos;
		}

		@Override
		public void run() {
			final mainApp app = mainApp.this;
			// STARTTHREAD blocks commands and, on onyx devices, takes the wake lock before the
			// copy starts.
			app.engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID.STARTTHREAD, OK);

			EngBookMyType.TAL_NOTIFY_RESULT result = ERROR;
			File src = new File(srcFile);
			File dst = new File(dstFile);

			// A missing, unreadable or empty source skips the copy and leaves result at ERROR.
			if (src.exists() && src.canRead() && (src.length() > 0)) {
				try {
					Log.i("app", "copy book start");
					// The copy counts as OK only if every byte arrived; for example, a 10000-byte
					// source must report 10000 bytes written.
					if (src.length() == app.copyFile(src, dst)) {
						Log.i("app", "copy book end");
						result = OK;
					} else {
						result = ERROR;
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				Log.i("app", "end thread2");
			}
			// A final copy is needed so the anonymous UI runnable can capture the result.
			final EngBookMyType.TAL_NOTIFY_RESULT finalResult = result;

			// The book is closed and the last-book record replaced on the UI thread
			Runnable uiStep = new Runnable() {
				@Override
				public void run() {
					Log.i("app", "send CUSTOM1");

					// On failure the book stays open. CUSTOM_RESAVEBOOK with ERROR shows a toast
					// and unblocks commands, and STOPTHREAD releases the wake lock.
					if (finalResult != OK) {
						mainApp.this.engBookGetMessage(CUSTOM_RESAVEBOOK, ERROR);
						mainApp.this.engBookGetMessage(STOPTHREAD, OK);
						return;
					}
					Log.i("app", "before close book");
					// The book is closed before the last-book record is switched to the
					// destination. The CUSTOM_RESAVEBOOK branch later calls openLastFile, but only
					// if no book is open.
					book.closeBook1();
					Log.i("app", "end close book");

					// The source length is read again here, on the UI thread, after the copy has
					// finished.
					if (!baseEngine.replaceLastBook(dstFile, src.length(), bookId, bookPos)) {
						Log.i("app", "replaceLastBook error");

						mainApp.this.engBookGetMessage(CUSTOM_RESAVEBOOK, ERROR);
						mainApp.this.engBookGetMessage(STOPTHREAD, OK);
					} else {
						Log.i("app", "replaceLastBook ok");
						mainApp.this.engBookGetMessage(CUSTOM_RESAVEBOOK, finalResult);
						mainApp.this.engBookGetMessage(STOPTHREAD, OK);
					}
				}
			};
			Log.i("app", "before uiHandler.post");
			// Posting defers the close and replace step until the main looper runs it.
			uiHandler.post(uiStep);
			Log.i("app", "after uiHandler.post");
		}
	}

	/**
	 * Copies a content URI into fileName through the main activity's content resolver. After a 750
	 * ms delay on the UI thread, it clears the active dialog and then either sends an ACTION_SEND
	 * intent for the local file to TMainActivity or shows an error toast.
	 */
	private class saveContent2FileReal implements Runnable {
		private final Uri contentUri;
		private final String fileName;

		public saveContent2FileReal(String fileName, Uri real) {
			contentUri = real;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			boolean saved = false;


			// Without a main activity nothing is copied, saved stays false, and the UI step takes
			// the toast path.
			if (mainActivity != null) {
				File fs = new File(fileName);

				ContentResolver cr = mainActivity.getContentResolver();
				if (cr != null) {
					try {
						InputStream inputStream = cr.openInputStream(contentUri);

						if (inputStream != null) {
							int bytesCopied = 0;
							try {
							FileOutputStream outputStream = new FileOutputStream(fs);
							try {
							byte[] buffer = new byte[4096];
							int bytesRead;

							while ((bytesRead = inputStream.read(buffer)) > 0) {
								outputStream.write(buffer, 0, bytesRead);
								bytesCopied += bytesRead;
							}

							} finally {
								outputStream.close();
							}
							} finally {
								inputStream.close();
							}

							// A copy of zero bytes counts as failure, so empty content is never
							// opened.
							if (bytesCopied > 0) saved = true;
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
					logDebug("load exception");
				}
			}

			final  boolean saveFuture = saved;
			Runnable uiStep = new Runnable() {
				@Override
				public void run() {
					try {
						// A failure while clearing the dialog is caught so that the open or toast
						// step still runs.
						mainActivity.clearActiveDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}

					boolean opened = saveFuture;
					if (opened) {
						try {
							String path = "alreaderext://" + fileName;

							Intent intent1 = new Intent(Intent.ACTION_SEND)
									.setComponent(new ComponentName(mainApp.this.getPackageName(), TMainActivity.class.getName()));
							// This flag is needed because the activity is started from the
							// application context rather than from an activity.
							intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Uri uri = Uri.parse(path);
							intent1.setDataAndType(uri, "*/*");
							mainApp.this.startActivity(intent1);
						} catch (Exception e) {
							e.printStackTrace();
							opened = false;
						}
					}

					if (!opened)
						customDevice.showToast(mainActivity, R.string.message_error_unknown);
				}
			};

			uiHandler.postDelayed(uiStep, 750);
		}
	};

	/**
	 * Holds the system font scale captured before the first override, so a fontScale preference of
	 * 0 can restore it. It is cleared on every configuration change.
	 */
	private Float savedFontScale = null;

	/**
	 * Holds the system language captured on the first call without an activity; it is used when no
	 * app language is set.
	 */
	private String defaultLanguage = null;

	public SettingBackupStorage backupStorage = null;

	public static int lastFlags;

	/**
	 * Synchronized on the app instance, so notifications are handled one at a time. The switch
	 * applies app-level effects first, then every message is forwarded. Exceptions thrown while
	 * forwarding are swallowed.
	 */
	@Override
	public synchronized void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID msgId, EngBookMyType.TAL_NOTIFY_RESULT msgResult) {
		switch (msgId) {
			// Commands stay blocked until one of NEWCALCPAGES, FIND, OPENBOOK, SAVEBOOK,
			// CREATEDEBUG or CUSTOM_RESAVEBOOK unblocks them; STOPTHREAD does not unblock them.
			case STARTTHREAD:
				if (customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
					OnyxUtils.setWakeLock1();
				}

				commands.setOperationBlocked1(true);
				break;
			case STOPTHREAD:
				if (customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
					OnyxUtils.clearWakeLock1();
				}
				break;
			case NEWCALCPAGES:
				commands.setOperationBlocked1(false);
				break;
			case FIND:
				commands.setOperationBlocked1(false);
				break;
			case OPENBOOK:
				commands.setOperationBlocked1(false);
				break;
			case SAVEBOOK:
				// A re-save is attempted only for a successful save that produced a result file
				// name; every other case unblocks commands in the else branch.
				if (msgResult == OK && book.editInfo.resultBookName1 != null) {
					Log.i("app", "get save book message");
					// With no edited text there is nothing to copy, so commands are simply
					// unblocked.
					if (book.editInfo.text == null) {
						commands.setOperationBlocked1(false);
					} else {
						try {
							// The leading slash is kept so it joins the directory directly; for
							// example, "/x/y/book.fb2" gives "/book.fb2". A path with no slash, or
							// with its only slash at index 0, is kept whole.
							String outFN = book.bookInfo.filePath;
							int pos1 = outFN.lastIndexOf('/');
							if (pos1 > 0) {
								outFN = outFN.substring(pos1);
							}

							String newBook = null;

							// The directory of fileReal is used only if it exists and is readable
							// and writable; for example, "/sdcard/Books/a.zip" gives
							// "/sdcard/Books".
							if (prefs.options.saveAsSRC) {
								String srcDir = book.bookInfo.fileReal;
								pos1 = srcDir.lastIndexOf('/');
								if (pos1 > 0) {
									srcDir = srcDir.substring(0, pos1);
								}

								File t = new File(srcDir);

								if (t.exists() && t.isDirectory() && t.canRead() && t.canWrite()) {
									newBook = srcDir;
								}
							}

							// Otherwise the copy goes to bookPath plus EDITABLE. If the folder
							// already exists, mkdir just returns false and the copy still
							// proceeds.
							if (newBook == null) newBook = customDevice.bookPath + "EDITABLE";

							new File(newBook).mkdir();

							long bookId = book.bookInfo.bookId;
							int bookPos = book.bookInfo.readPositionStart;

							Log.i("app", "before ReSaveBookThread");
							// run is called directly, so the copy happens synchronously inside
							// this synchronized method. Its nested STARTTHREAD call re-enters the
							// same monitor, which Java allows. Only the close and replace step is
							// deferred to the UI thread.
							new ReSaveBookThread(book.editInfo.resultBookName1,  newBook + outFN, bookId, bookPos).run();
							Log.i("app", "after ReSaveBookThread");

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					commands.setOperationBlocked1(false);
				}
				break;
			case CREATEDEBUG:
				commands.setOperationBlocked1(false);
				break;

			case CUSTOM_RESAVEBOOK:
				Log.i("app", "get custom1 message");
				// Shows a toast on failure, unblocks commands, and reopens the last file if no
				// book is open.
				if (msgResult != OK) {
					customDevice.showToast(this, R.string.message_error_unknown);
				}
				commands.setOperationBlocked1(false);
				Log.i("app", "open last file");
				if (!book.bookInfo.opened) book.openLastFile(true);

				break;
			default:
				break;
		}

		try {
			synchronized ("") {
				book.engBookGetMessage(msgId, msgResult);
				// The static field is read once, so the null check and the call use the same
				// activity. The book receives each message before the activity does.
				TMainActivity activity = mainActivity;
				if (activity != null) activity.engBookGetMessage(msgId, msgResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the saver on the calling thread. True means only that no exception escaped run; copy
	 * failures show up as the delayed toast instead.
	 */
	public boolean saveContentToFile(String resultBookPath, Uri real) {
		boolean result = false;

		try {
			saveContent2FileReal saver = new saveContent2FileReal(resultBookPath, real);
			saver.run();
			saver = null;
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// Returns a readable local path, a "*"-prefixed path in the books folder to copy into, or null
	public String resolveBookPath(TMainActivity activity, String uri, Uri real) throws UnsupportedEncodingException {
		if (activity == null) return  null;

		// A size of 0 means unknown, and every later size comparison is skipped in that case.
		long    contsize = 0;
		String  contname = null;

		Uri parsedUri = Uri.parse(uri);

		ContentResolver cr = activity.getContentResolver();
		
    	try {
	        // Asks the provider for its display name and size; either column may be absent.
	        Cursor returnCursor =
	                cr.query(parsedUri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
	        if (returnCursor == null) 
	        	logMessage("returnCursor is null", true);
	        else {
	        	try {
	        	int nameIdx = -1;
		        int sizeIdx = -1;
	        	try {
	        		nameIdx = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			        sizeIdx = returnCursor.getColumnIndex(OpenableColumns.SIZE);

			        returnCursor.moveToFirst();
	        	}  catch (Exception ex) {
	        		logMessage("getColumnIndex is null", true);
	        		ex.printStackTrace();
	        	}
	        	
		        // getColumnIndex returns -1 for a missing column, which leaves the default value
		        // in place.
		        if (sizeIdx >= 0) {
		        	contsize = returnCursor.getLong(sizeIdx);
		        	logInfo("contsize=" + Long.toString(contsize));
		        } 
		        
		        if (nameIdx >= 0) {
		        	contname = returnCursor.getString(nameIdx);
		        	logInfo("contname=" + contname);
		        } 

		        } finally {
		        	returnCursor.close();
		        }
	        }
	        
		} catch (Exception ex) {
			logMessage("except read provider", true);
			ex.printStackTrace();
		}

        if (contname == null) {
        	Uri decodedUri = Uri.parse(Uri.decode(uri));
        	contname = decodedUri.getLastPathSegment();
        	
        	if (contname != null) 
        		logMessage("correct10 contname=" + contname, true);
        }
		
        if (contname == null) {
        	contname = parsedUri.getLastPathSegment();
        	if (contname != null) 
        		logMessage("correct11 contname=" + contname, true);
        }

        if (contname == null) {
        	// URLDecoder also turns '+' into a space, unlike Uri.decode.
        	String out  = URLDecoder.decode(uri, "UTF-8");
            if (out != null) {
            	int pos = out.lastIndexOf('/');
            	if (pos != -1) contname = out.substring(pos+1);
            }

        	if (contname != null) 
        		logMessage("correct12 contname=" + contname, true);
        }

        // Strips any directory part and rejects empty, "." and ".." names.
        contname = baseFileName(contname);

        // A name with no extension gets hex prefixes: the size, then the current time. For
        // example, size 4096 and name "book" give "1000book" with the hex time in front. A null
        // name is concatenated as the text "null".
        if (contname == null || 
        	!contname.contains(".")) {
        	if (contsize >= 0) 
        		contname = Long.toHexString(contsize) + contname;
        	
        	contname = Long.toHexString(System.currentTimeMillis()) + contname;
        	
        	logMessage("correct2 contname=" + contname, true);

        }

        logInfo("outname" + (contname != null ? contname : "null"));
        	
        // Unless a copy is always wanted, this looks for an existing local file. It tries
        // FileUtils.getPath first, then path tails under each card root, once with the decoded
        // path and once with the encoded one.
        if (!prefs.options.alwaysCopyExternalFile1) {
        	try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					String s = FileUtils.getPath(activity, real);
					logInfo("crutch 0 " + s);

					// A match needs a path ending in "/" plus the name, and an equal length
					// whenever the size is known.
					if (s != null && s.endsWith("/" + contname)) {
						File localFile = new File(s);

						if (localFile.exists() && localFile.canRead() && localFile.isFile()) {
							if (contsize == 0 || localFile.length() == contsize) {
								logInfo("book found auto " + s);
								return s;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			logInfo("crutch test");
			// Refreshes cardDirsBasePath before the tail search reads it.
			customDevice.rescanCardPath();
			
			logInfo("crutch 1");

			// Try every tail of the decoded path under each card root
        	try {
        		String candidate = null;
        		String decode = real.getPath();
        	
        		logInfo("crutch 1 " + decode);
        	
        		// Each slash starts a tail that is appended directly to each root. For
        		// "/a/b/book.fb2" and root "/storage/sd/", the candidates are
        		// "/storage/sd/a/b/book.fb2", then "/storage/sd/b/book.fb2", then
        		// "/storage/sd/book.fb2".
        		int slashPos = 0;
        		do {
        			slashPos = decode.indexOf('/', slashPos);
        			if (slashPos == -1) 
        				break;

        			for (int ii = 0; ii < customDevice.cardDirsBasePath.size(); ii++) {
        				candidate = customDevice.cardDirsBasePath.get(ii);
        			
        				// A root starting with "/dev/null" is replaced by "/", so the tail is
        				// tried as an absolute path.
        				if (candidate.startsWith("/dev/null")) candidate = "/";
        			
        				candidate += decode.substring(slashPos + 1);

        				logInfo("crutch 1 " + candidate);
        			
        				if (candidate.endsWith("/" + contname)) {
        					File file = new File(candidate);
        					if (file.exists() && file.isFile()) {
        						boolean good = file.canRead();

        						if (good && (contsize == 0 || file.length() == contsize)) {
        							logInfo("book found (decode) auto " + candidate);
        						
        							return file.getAbsolutePath();
        						}
        						// Logged when the file exists but is unreadable or its length
        						// differs from the known size.
        						logInfo("crutch 1 file access denied " + file.length());	
        					}
        				}
        			}

        			slashPos++;
        		} while (true);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}

        	logInfo("crutch 2");

			// Same search with the encoded path
        	try {
        		String candidate = null;
        		// The encoded path keeps its percent escapes, which catches files whose names on
        		// disk contain them.
        		String decode = real.getEncodedPath();

        		logInfo("crutch 2 " + decode);

        		int slashPos = 0;
        		do {
        			slashPos = decode.indexOf('/', slashPos);
        			if (slashPos == -1) 
        				break;

        			for (int ii = 0; ii < customDevice.cardDirsBasePath.size(); ii++) {
        				candidate = customDevice.cardDirsBasePath.get(ii);

        				if (candidate.startsWith("/dev/null")) candidate = "/";

        				candidate += decode.substring(slashPos + 1);

        				logInfo("crutch 2 " + candidate);

        				if (candidate.endsWith("/" + contname)) {
        					File file = new File(candidate);
        					if (file.exists() && file.isFile()) {
        						boolean good = file.canRead();

        						if (good && (contsize == 0 || file.length() == contsize)) {
        							logInfo("book found (encoded) auto " + candidate);

        							return file.getAbsolutePath();
        						}
        						logInfo("crutch 2 file access denied " + file.length());
        					}
        				}
        			}

        			slashPos++;
        		} while (true);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}

        }

        logInfo("crutch ?");

      	// From here on the result is a path inside the books folder.
      	contname = customDevice.bookPath + contname;
      
      	File file = new File(customDevice.bookPath);
		// Returns null when the books folder is not a writable directory, so no copy target is
		// offered.
		if (!file.isDirectory() || !file.canWrite()) {
			logMessage("books path not writable", true);
			return null;
		}

      	logInfo("contname=" + contname);
        file = new File(contname);
        
        // A file already at the target with a matching length, or any length when the size is
        // unknown, is reused without copying.
        if (file.exists() && file.canRead() && file.isFile() 
        	&& (contsize == 0 || file.length() == contsize)) {
       		logInfo("book exists " +  Long.toString(file.length()));
        	return contname;
        } 
                	
		// The "*" prefix tells the caller to copy the content into the path that follows it.
		return "*" + contname;
	}

	/**
	 * For example, "a/b/c.txt" gives "c.txt", and "dir/" leaves "", which returns null.
	 */
	private static String baseFileName(String name) {
		if (name == null) return null;
		int pos = name.lastIndexOf('/');
		if (pos >= 0) name = name.substring(pos + 1);
		if (name.isEmpty() || name.equals(".") || name.equals("..")) return null;
		return name;
	}

	/**
	 * Returns the first card with a readable and writable "books" or "book" subfolder
	 * (case-insensitive), with a trailing slash added; otherwise it returns bookPath.
	 */
	public String getBookDirectory() {
		ArrayList<String> cardNames = customDevice.getAllCardNames();
		if (cardNames != null) {
			for (int i = 0; i < cardNames.size(); ++i) {
				File t = new File(cardNames.get(i));

				if (t.isDirectory() && t.exists() && t.canWrite()) {
					File[] directories = t.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File current, String name) {
							return name.equalsIgnoreCase("books") || name.equalsIgnoreCase("book");
						}
					});

					for (int j = 0; j < directories.length; ++j) {
						if (directories[j].isDirectory() && directories[j].exists() && directories[j].canRead() && directories[j].canWrite())
							return directories[j].getAbsolutePath() + "/";
					}
				}
			}
		}

		return customDevice.bookPath;
	}
	
	/**
	 * With newConfig, only that configuration object is edited. Otherwise the base context and, if
	 * given, the activity's resources are updated. A fontScale of 0 means follow the system: the
	 * captured scale is restored, or nothing changes if none was captured.
	 */
	public void applyFontScale(Activity activity, Configuration newConfig) {
		// The screen-size override is applied first whenever one is set.
		if (screenLayoutBits != 0)
			applyScreenLayout(activity, newConfig);
		
		if (prefs.intopt.fontScale == 0) {
			if (savedFontScale != null) {
				if (newConfig != null) {
					newConfig.fontScale = savedFontScale;
					return;
				}


				Configuration config = getBaseContext().getResources().getConfiguration();

				if (savedFontScale == null) {
					savedFontScale = config.fontScale;			
				}
				config.fontScale = savedFontScale;

				getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());


				if (activity != null) {
					config = activity.getResources().getConfiguration();
					config.fontScale = savedFontScale;
					activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
				}
			}
			return;
		}

		float scale = 1;
		
		// Maps 1 to 0.82, 2 to 0.88, 4 to 1.12, 5 to 1.24 and 6 to 1.36; 3 and any other value
		// keep 1.0.
		switch (prefs.intopt.fontScale) {
		case 1:
			scale = 0.82f;
			break;
		case 2:
			scale = 0.88f;
			break;
		case 4:
			scale = 1.12f;
			break;
		case 5:
			scale = 1.24f;
			break;
		case 6:
			scale = 1.36f;
			break;
		}
		
		if (newConfig != null) {
			newConfig.fontScale = scale;
			return;
		}
		
		Configuration config = getBaseContext().getResources().getConfiguration();

		// The system scale is captured once, before the first override, so that choosing 0 later
		// restores it.
		if (savedFontScale == null) {
			savedFontScale = config.fontScale;			        
		}
		
		config.fontScale = scale;

		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());


		if (activity != null) {
			config = activity.getResources().getConfiguration();
			config.fontScale = scale;
			activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
		}
			
	}
	
	/**
	 * Size bits ORed into the screen layout configuration; 0 means no override.
	 */
	public static int screenLayoutBits = 0;

	public void applyScreenLayout(Activity activity, Configuration newConfig) {
		if (newConfig != null) {			
			// Only the size bits are cleared before ORing, so all other layout bits are preserved.
			int screenLayout = newConfig.screenLayout & (~Configuration.SCREENLAYOUT_SIZE_MASK);
			newConfig.screenLayout = screenLayout | screenLayoutBits;
			return;			
		} 

		Configuration config = getBaseContext().getResources().getConfiguration();
		
		int screenLayout = config.screenLayout & (~Configuration.SCREENLAYOUT_SIZE_MASK);
		config.screenLayout = screenLayout | screenLayoutBits;
		
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());


		if (activity != null) {
			config = activity.getResources().getConfiguration();
			screenLayout = config.screenLayout & (~Configuration.SCREENLAYOUT_SIZE_MASK);
			config.screenLayout = screenLayout | screenLayoutBits;
			activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
		}			
	}

	/**
	 * The first call without an activity records the system language. A null app language restores
	 * that default on later calls. A set language is applied only if it is one of the listed codes
	 * and differs from the current locale. Locale.setDefault changes the default locale for the
	 * whole process.
	 */
	public void applyLanguage(Activity activity) {
		boolean firstTime = activity == null && defaultLanguage == null;
		
		if (firstTime) {
			defaultLanguage = getBaseContext().getResources().getConfiguration().locale.getLanguage();
			
			logInfo("default lang " + defaultLanguage);
		}

		String appLang = prefs.getAppLang();
		
		if (appLang == null) {
			// On the first call the system locale is still in effect, so there is nothing to
			// restore.
			if (!firstTime) {
			    Locale locale = new Locale(defaultLanguage);
			    Locale.setDefault(locale);

			    Configuration config = new Configuration();
			    config.locale = locale;
			    
			    if (activity == null) {
    			    getBaseContext().getResources().updateConfiguration(config,
    			    		getBaseContext().getResources().getDisplayMetrics());
			    } else {
    			    activity.getBaseContext().getResources().updateConfiguration(config,
    			    		activity.getBaseContext().getResources().getDisplayMetrics());
			    }
			}
		} else {
			if ((appLang.equalsIgnoreCase("en") ||
					appLang.equalsIgnoreCase("ru") ||
					appLang.equalsIgnoreCase("tr") ||
					appLang.equalsIgnoreCase("de") ||
					appLang.equalsIgnoreCase("be") ||
					appLang.equalsIgnoreCase("uk") ||
					appLang.equalsIgnoreCase("es"))
			    	&&
			    !appLang.equalsIgnoreCase(activity == null ? 
			    		                  getBaseContext().getResources().getConfiguration().locale.getLanguage() : 
			    		                  activity.getBaseContext().getResources().getConfiguration().locale.getLanguage())) {
			    Locale locale = new Locale(appLang);
			    Locale.setDefault(locale);

			    Configuration config = new Configuration();
			    config.locale = locale;
			    
			    if (activity == null) {
    			    getBaseContext().getResources().updateConfiguration(config,
    			    		getBaseContext().getResources().getDisplayMetrics());
			    } else {
    			    activity.getBaseContext().getResources().updateConfiguration(config,
    			    		activity.getBaseContext().getResources().getDisplayMetrics());
			    }
			}			
		}
	}
	
	@Override  
    public void onConfigurationChanged(Configuration newConfig) {
        // The saved font scale and default language are cleared so they are captured again from
        // the new system configuration. Font scale is applied only to newConfig, then the metrics
        // and the book's DPI are refreshed.
        super.onConfigurationChanged(newConfig);
        
        savedFontScale = null;
        defaultLanguage = null;
        
		APIWrap.setTheme(this);
		
		instance.applyLanguage(null);
        
        instance.applyFontScale(null, newConfig);

        updateDisplayMetrics();
        
        book.updateDPI1(displayDensity);
    }

	/**
	 * Order matters here: the app context and resources must exist before initializeApp, tap
	 * commands are initialised before it runs, and the theme is set last.
	 */
	@Override  
    public void onCreate() {

        super.onCreate();
        
        appContext = getApplicationContext();

        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	// WorkManager is initialised explicitly with a default configuration on API 21 and
        	// above.
        	WorkManager.initialize(appContext, (new androidx.work.Configuration.Builder().build()));
        }
        
        APIWrap.hiddenAPIEnabled();

        resources = getApplicationContext().getResources();
		proMode = resources.getBoolean(R.bool.promode);

		TTapCommand.init();
		
        initializeApp();
        
		APIWrap.setTheme(this);
    }
	
	@Override
	public void onTerminate() {
		freeAllComponents();
				
		super.onTerminate();
	}

	/**
	 * A full free followed by the same rebuild onCreate performs, without the tap-command init or
	 * the theme step.
	 */
	public void reinitialize() {
		freeAllComponents();
		initializeApp();
	}

	// Makes the next copyStartupAssets() copy the skins and the quick guide again
	public void clearStartupFlags() {
		// Clears bits 0x02 and 0x10, leaving every other bit unchanged.
		prefs.intopt.countStart = prefs.intopt.countStart & (~(0x02 | 0x10));
	}

	/**
	 * Bit 0x10 is set after the skin step on API 17 and above, even on onyx devices where nothing
	 * is copied. Below API 17 it stays clear, so the step is retried on every call. Bit 0x02 is
	 * set after the quick guide is copied.
	 */
	public void copyStartupAssets() {
		int flags = prefs.intopt.countStart;
		
		if ((flags & 0x10) == 0) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        
	        	if (!customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {	        
	        		customDevice.copyFromAssets2Card(customDevice.skinPath, "DefaultDay_OnePage.png", false);
	        		customDevice.copyFromAssets2Card(customDevice.skinPath, "DefaultDay_TwoPages.png", false);
	        		customDevice.copyFromAssets2Card(customDevice.skinPath, "DefaultDay_texture.png", false);
	        		customDevice.copyFromAssets2Card(customDevice.skinPath, "DefaultNight_OnePage.png", false);
	        		customDevice.copyFromAssets2Card(customDevice.skinPath, "DefaultNight_TwoPages.png", false);
	        		customDevice.copyFromAssets2Card(customDevice.skinPath, "DefaultNight_texture.png", false);
	
	        		customDevice.copyFromAssets2Card(customDevice.skinPath, "MarbleDay_texture.png", false);
	        		customDevice.copyFromAssets2Card(customDevice.skinPath, "OldPaperDay_texture.png", false);
	        		customDevice.copyFromAssets2Card(customDevice.skinPath, "PargetingDay_texture.png", false);
	        		customDevice.copyFromAssets2Card(customDevice.skinPath, "SandDay_texture.png", false);
	        		customDevice.copyFromAssets2Card(customDevice.skinPath, "PaperNight_texture.png", false);
					customDevice.copyFromAssets2Card(customDevice.skinPath, "LeatherNight_texture.png", false);
					customDevice.copyFromAssets2Card(customDevice.skinPath, "Leather2Night_texture.png", false);
					customDevice.copyFromAssets2Card(customDevice.skinPath, "CoolReader_Texture.jpg", false);
					customDevice.copyFromAssets2Card(customDevice.skinPath, "SimpleDay_texture.png", false);
	
	        		customDevice.copyFromAssets2Card(customDevice.skinPath, "nomedia", ".nomedia", false);
	        		customDevice.copyFromAssets2Card(customDevice.tmpPath, "nomedia", ".nomedia", false);
	        	}
	        		
		        flags |= 0x010;
	        }
		}
		
		boolean isRus = false;
        // A null language becomes an empty string, so isRus stays false.
        try {
            String lang = instance.getBaseContext().getResources().getConfiguration().locale.getLanguage();
            if (lang == null)
            	lang = "";
            
            Locale ru = new Locale("ru");
            
            isRus = lang.toLowerCase().contentEquals(ru.getLanguage());
        } catch (Exception e) {
        	e.printStackTrace();
        }

		if ((flags & 0x02) == 0) {			
			String bookFolder = getBookDirectory();
			
			// The guide is copied under one fixed name whatever the language: first into the
			// discovered book folder, then into bookPath if that folder is different.
			customDevice.copyFromAssets2Card(bookFolder, 
					isRus ? "readme_ru.zip" : "readme_en.zip", "AlReaderX_quick_guide.zip", false);
			
			if (!bookFolder.contentEquals(customDevice.bookPath)) {
				customDevice.copyFromAssets2Card(customDevice.bookPath, 
						isRus ? "readme_ru.zip" : "readme_en.zip", "AlReaderX_quick_guide.zip", false);
			}
			
			flags |= 0x002;
		}
		
		// This method never sets bit 0x8, so for a Russian locale the aliases copy is repeated on
		// every call while that bit stays clear.
		if (isRus && (flags & 0x8) == 0) {
			customDevice.copyFromAssets2Card(customDevice.assetsPath, "aliases.utf8.txt", "aliases.utf8.txt", false);
		}

        // The updated bits are written back only after all the steps above have run.
        prefs.intopt.countStart = flags;

	}  
}
