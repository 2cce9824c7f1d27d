/*
 * Builds and restores zip backups of the reader's database, settings, profiles and resource files,
 * and synchronizes bookmarks with a remote store. backup writes an archive through createZip,
 * repeated addZipFile calls and closeZip, which share the out stream and the data buffer, so
 * createZip must run first and closeZip last. restore goes through unpackZip, which sorts each
 * entry by name prefix into a target folder and often skips targets that already hold data.
 * backup, restore, changeCard and syncBookmarks each end by recording their outcome in static
 * flags guarded by syncObj, which clearTask resets before a new job.
 */
package com.obrovex.utils;

import android.os.Build;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.obrovex.mainApp;
import com.obrovex.readbase.DBOperation;
import com.obrovex.utils.SyncAll.BaseSyncAll;
import com.obrovex.utils.SyncAll.SyncFTPApache;
import com.obrovex.utils.SyncAll.SyncFileSystem;
import com.obrovex.utils.SyncAll.SyncSFTP;
import com.obrovex.utils.SyncAll.SyncWebDav1;
import com.obrovex.utils.SyncAll.UploadFileWorker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class WorkBackupZip {
	private static final String TAG = "makeZip";
	
	/**
	 * Buffer size of 4096 bytes, used both for the shared data array and for the
	 * BufferedInputStream in addZipFile.
	 */
	static final int BUFFER = 0x1000;

	/**
	 * Set by createZip; null when the archive file could not be opened, which makes addZipFile and
	 * closeZip return false.
	 */
	ZipOutputStream out = null;
	/**
	 * Copy buffer shared by addZipFile and unpackZip; concurrent calls on one instance would
	 * overwrite each other's bytes.
	 */
	byte data[] = new byte[BUFFER];
	
	
	private final DBOperation dbOper = new DBOperation();
	private static final Object syncObj = new Object();
	
	/**
	 * Job status is shared by all instances; isCompleted starts true so no job appears to be
	 * running before the first clearTask.
	 */
	private static boolean isCompleted = true;
	private static boolean isError = false;
	private static boolean needRestart = true;
	

	public static boolean getCompleted() {
		synchronized (syncObj) {
			return isCompleted;
		}
	}
	
	public static boolean getError() {
		synchronized (syncObj) {
			return isError;
		}
	}

	public static boolean getNeedRestart() {
		synchronized (syncObj) {
			return needRestart;
		}
	}
	
	/**
	 * Marks the job finished and also sets whether a restart is needed, as syncBookmarks does with
	 * its needimport result.
	 */
	public static void setTask(final boolean error, final boolean restart) {
		synchronized (syncObj) {
			isCompleted = true;
			isError = error;
			needRestart = restart;
		}
	}	

	/**
	 * Marks the job finished and leaves needRestart as it was, so the value from clearTask or an
	 * earlier call stays.
	 */
	public static void setTask(final boolean error) {
		synchronized (syncObj) {
			isCompleted = true;
			isError = error;
		}
	}
	
	/**
	 * Resets the flags for a new job: not completed, no error, and a restart expected by default.
	 */
	public static void clearTask() {
		synchronized (syncObj) {
			isCompleted = false;
			isError = false;
			needRestart = true;
		}
	}
	
	private void log(String aMessage) {
		log(aMessage, false);
	}
	
	private void log(String aMessage, boolean important) {
		MainLog.logMessage(TAG, aMessage, important);
	}
	
	/**
	 * Opens the archive file and wraps it in a buffered ZipOutputStream held in out; returns false
	 * and leaves out null when the file cannot be created.
	 */
	private boolean createZip(String zip) {
	  boolean r = true;

	  FileOutputStream dest = null;
      try {
         dest = new FileOutputStream(zip);
      } catch (FileNotFoundException e) {
    	  r = false;
    	  e.printStackTrace();
      }

      out = dest != null ? new ZipOutputStream(new BufferedOutputStream(dest)) : null;

      return r;
	}	
	
	/**
	 * Copies one file into the current archive as an entry named sub plus filename, for example
	 * sub "/Skins" and filename "/a.png" give "/Skins/a.png", which unpackZip later matches by
	 * prefix. Each step is attempted in turn and any failure turns the result false.
	 */
	private boolean addZipFile(String file, String sub, String filename) {
		boolean r = true;
		
		log("addZipFile: " + file);
		if (out == null) {
			return false;
		}
		FileInputStream fi = null;
		try {
			fi = new FileInputStream (file);
			log("addZipFile open");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			log("addZipFile error 0", true);
			r = false;
		}
		BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
		
		String entryName;
		if (sub != null) {
			entryName = sub + filename;
		} else {
		    entryName = filename;
		}
		ZipEntry entry = new ZipEntry(entryName);

	    try {
		    out.putNextEntry(entry);
			log("addZipFile entry");
	    } catch (IOException e) {
			e.printStackTrace();
			log("addZipFile entry error", true);
			r = false;
	    }
	    int count;
	    try {
			while ((count = origin.read(data, 0, BUFFER)) != -1) {
				out.write(data, 0, count);
			}
	    } catch (IOException e) {
			e.printStackTrace();
			log("addZipFile data error", true);
			r = false;
	    }
		// The entry is closed even after a failed copy so that the next putNextEntry can start a
		// new one.
		try {
			out.closeEntry();
	    } catch (IOException e) {
			e.printStackTrace();
			r = false;
	    }
		try {
			origin.close();
	    } catch (IOException e) {
			e.printStackTrace();
			r = false;
	    }
		return r;
	}

	/**
	 * Closing out finishes the archive's central directory; without this call the written file is
	 * not a readable zip.
	 */
	private boolean closeZip() {
		if (out == null) {
			return false;
		}
		boolean r = true;
		
	    try {
			out.close();
	    } catch (IOException e) {
			e.printStackTrace();
			r = false;
	    }
		   
		return r;
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. A
	 * separator is appended to the base so that base "/data/r" does not accept "/data/r2/x", while
	 * "/data/r/x" gives true. Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(File baseDir, File f) {
		try {
			String b = baseDir.getCanonicalPath();
			String p = f.getCanonicalPath();
			if (!b.endsWith(File.separator)) {
				b += File.separator;
			}
			return p.startsWith(b);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Extracts archive id. dBase allows the database entry and skn allows skin, asset and font
	 * entries; all other entries go under restorePath. A failure on one entry sets the result
	 * false but extraction goes on with the next.
	 */
	private boolean unpackZip(String id, boolean dBase, boolean skn)
	{
		boolean r = true;
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(id)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			r = false;
		}
		
		if (r) {
		    ZipEntry ze = null;

		    try {

				while (true) {
					try {
						ze = zis.getNextEntry();
						if (ze == null) {
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						r = false;
						break;
					}
	
					// Directory entries are skipped; only file entries are written, and parent
					// folders are not created here.
					if (ze.isDirectory()) {
						continue;
					}
						
					File nameFile  = null;
					
					// resources that already exist are not overwritten
					if (ze.getName().startsWith("/Skins/")) {
						if (!skn) {
							continue;
						}
						// Only the last path segment is kept, with its leading slash, so
						// "/Skins/a/b.png" lands in skinPath as b.png.
						String n = ze.getName().substring(ze.getName().lastIndexOf('/'));
						nameFile = new File(mainApp.customDevice.skinPath, n);
						if (nameFile.exists() && nameFile.isFile() && nameFile.length() > 0) {
							continue;
						}
					} else if (ze.getName().startsWith("/Assets/")) {
						if (!skn) {
							continue;
						}
						String n = ze.getName().substring(ze.getName().lastIndexOf('/'));
						nameFile = new File(mainApp.customDevice.assetsPath, n);
						if (nameFile.exists() && nameFile.isFile() && nameFile.length() > 0) {
							continue;
						}
					} else if (ze.getName().startsWith("/Fonts/")) {
						if (!skn) {
							continue;
						}
						String n = ze.getName().substring(ze.getName().lastIndexOf('/'));
						File fp;
						// Fonts go to the first configured fonts path when it has at least two
						// characters, otherwise to a Fonts folder on the first card; with neither,
						// the entry is skipped and counted as a failure.
						if (mainApp.customDevice.fontsPaths != null && mainApp.customDevice.fontsPaths.size() >= 1 && mainApp.customDevice.fontsPaths.get(0) != null && mainApp.customDevice.fontsPaths.get(0).length() >= 2) {
							fp = new File(mainApp.customDevice.fontsPaths.get(0));
						} else {
							ArrayList<String> c = mainApp.customDevice.getAllCardNames();
							if (c != null && c.size() >= 1 && c.get(0) != null && c.get(0).length() >= 2) {
								fp = new File(c.get(0) + "/Fonts");
							} else {
								r = false;
								continue;
							}
						}
						if (!fp.exists()) {
							fp.mkdir();
						}
						nameFile = new File(fp.getAbsoluteFile(), n);
						if (nameFile.exists() && nameFile.isFile() && nameFile.length() > 0) {
							continue;
						}
					} else if (ze.getName().startsWith("alrxread.db")) {
						if (!dBase) {
							continue;
						}
						String n = ze.getName();
						nameFile = new File(mainApp.customDevice.restorePath, n);
						// Resolving against restorePath plus "." lets isInsideFolder canonicalize
						// the folder itself; an entry name such as "../x" resolves outside it and
						// is refused.
						if (!isInsideFolder(new File(mainApp.customDevice.restorePath, "."), nameFile)) {
							r = false;
							continue;
						}
						if (nameFile.exists() && nameFile.isFile() && nameFile.length() > 0) {
							continue;
						}
					} else {					
						// Unlike the prefixed cases, these entries overwrite files that already
						// exist.
						nameFile  = new File(mainApp.customDevice.restorePath, ze.getName());
						if (!isInsideFolder(new File(mainApp.customDevice.restorePath, "."), nameFile)) {
							r = false;
							continue;
						}
					}
					
					if (ze.isDirectory()) {
						continue;
					}
					
					FileOutputStream fo = null;
					try {
						fo = new FileOutputStream(nameFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						r = false;
						continue;
					}

					int cnt;
					try {
						// read returns -1 at the end of the current entry, not of the whole
						// archive, so this loop copies exactly one entry.
						while (( cnt = zis.read(data)) != -1) {
							fo.write(data, 0, cnt);
					    }
					} catch (IOException e) {
						e.printStackTrace();
						r = false;
					}
					finally {
					   try {
						   fo.close();
					   } catch (IOException e) {
						   e.printStackTrace();
					   }
					}
				}
				zis.close();
		    } catch (IOException e) {
		    	e.printStackTrace();
				r = false;
		    }
		    finally {
		    	try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		}

		return r;
	}
	
	/**
	 * Writes a backup archive into backupPath and returns its name, or null on failure. With
	 * getBackupName returning N, both flags give "_N_DR.alrxbackup", only zDatabase gives
	 * "_N_D.alrxbackup" and neither gives "_N.alrxbackup". Settings and profiles are included in
	 * every case.
	 */
	public String backup(final boolean zDatabase, final boolean zResource) {
		String addFileN = mainApp.customDevice.getBackupName(System.currentTimeMillis());
		String fileN = "_" + addFileN;
		if (zDatabase || zResource) {
			fileN = fileN + "_";
		}
		if (zDatabase) {
			fileN += "D";
		}
		if (zResource) {
			fileN += "R";
		}
		fileN += ".alrxbackup";
		
		boolean ok = createZip(mainApp.customDevice.backupPath + fileN);

		//make clear base
		if (ok && zDatabase) {
			// The database goes in as a cleaned copy written to clearbase.db and stored under the
			// entry name alrxread.db, the name unpackZip looks for.
			String file = mainApp.customDevice.backupPath + "clearbase.db";
			
			ok = dbOper.makeClearBackupBase(file);
			if (ok) {
				ok = addZipFile(file, null, "alrxread.db");
			}
		}

		if (ok) {
			// Settings are saved first so the ini file on disk holds the current values.
			mainApp.prefs.saveAll();
			ok = addZipFile(mainApp.prefs.getFileNamePortable(), null, "alrxsettings.ini");
		}

		// Profiles 0 to 9 are added when present, readable, writable and non-empty, as
		// alrx0.profile to alrx9.profile; their results do not change ok.
		for (int i = 0; i < 10; i++) {
			File f = new File(mainApp.customDevice.configPath + mainApp.customDevice.exeName + '.' + Integer.toString(i) + ".profile");
			if (f.exists() && f.canRead() && f.canWrite() && f.isFile() && f.length() > 0) {
				addZipFile(f.getAbsolutePath(), null, "alrx" + Integer.toString(i) + ".profile");
			}
		}
		
		if (zResource) {
			// list is used only to visit each name; the filter adds matching files and the
			// returned array is discarded.
			new File(mainApp.customDevice.skinPath).list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					File f = new File(mainApp.customDevice.skinPath  + "/" + filename);
					if (f.exists() && f.canRead() && f.canWrite() && f.isFile() && f.length() > 0) {
						addZipFile(f.getAbsolutePath(), "/Skins", "/" + filename);
					}
					return true;
				}
			});
		}																
		if (zResource) {
			ArrayList<String> cards = mainApp.customDevice.fontsPaths; 
			if (cards != null && cards.size() > 0) {
				for (int i = 0; i < cards.size(); i++) {
					File base = new File(cards.get(i));
					
					base.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							File f = new File(base.getAbsoluteFile()  + "/" + filename);
							if (f.exists() && f.canRead() && f.canWrite() && f.isFile() && f.length() > 0) {
								addZipFile(f.getAbsolutePath(), "/Fonts", "/" + filename);
							}
							return true;
						}
					});
				}
			}
		}																		
		if (zResource) {
			new File(mainApp.customDevice.assetsPath).list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					File f = new File(mainApp.customDevice.assetsPath  + "/" + filename);
					if (f.exists() && f.canRead() && f.canWrite() && f.isFile() && f.length() > 0) {
						addZipFile(f.getAbsolutePath(), "/Assets", "/" + filename);
					}
					return true;
				}
			});
		}																

		// closeZip is evaluated first so the archive is closed even when an earlier step failed.
		ok = closeZip() && ok;
		
		try {
			// Upload runs only on API 21 or later, after a successful backup and with syncBackup
			// nonzero; any exception while enqueuing is printed and does not change the result.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        if (ok && mainApp.prefs.intopt.syncBackup != 0) {

					Data data =
							new Data.Builder()
									.putString("filename", mainApp.customDevice.backupPath + fileN)
									.putInt("syncmode", mainApp.prefs.intopt.syncBackup)
									.putInt("folder", UploadFileWorker.FOLDER_BACKUP)
									.build();

					OneTimeWorkRequest uploadWorkRequest =
							new OneTimeWorkRequest.Builder(UploadFileWorker.class)
									.setInputData(data)
									.build();

					WorkManager
							.getInstance(mainApp.appContext)
							.enqueue(uploadWorkRequest);

		        }
			}
        } catch (Exception e) {
			e.printStackTrace();
		}
		
		setTask(!ok);
		return !ok ? null : fileN;
	}	
	
	/**
	 * Saves an auto_ copy of the cleaned database, then rewrites stored paths in the restored
	 * database from oldPath to newPath; the returned result is that of the rewrite.
	 */
	public boolean changeCard(String oldPath, String newPath) {
		String dbf;
		String autoBackup = mainApp.customDevice.backupPath + "auto_" + mainApp.customDevice.getBackupName(System.currentTimeMillis()) + ".db";
		boolean ok = dbOper.makeClearBackupBase(autoBackup);

		dbf = mainApp.customDevice.restorePath + "alrxread.db";
		ok = dbOper.changeBaseCard(dbf, oldPath, newPath);

		setTask(!ok);
		return ok;
	}

	/**
	 * typesync 2 means file system, 3 WebDav, 4 FTP and 5 SFTP. Any other value fails. Each step
	 * runs only while ok stays true.
	 */
	public boolean syncBookmarks(int typesync) {
		boolean ok = true;
		
		BaseSyncAll sync = null;
		if (typesync == 2) {
			sync = new SyncFileSystem();
			ok = true;
		} else if (typesync == 4) {
			sync = new SyncFTPApache(null);
			ok = true;
		} else if (typesync == 5) {
			sync = new SyncSFTP(null);
			ok = true;
		} else if (typesync == 3) {
			sync = new SyncWebDav1(null);
			ok = true;
		} else {
			ok = false;
			log("sb: syncobj is null", true);
		}
		
		// Remote bookmarks are downloaded into remotebmk.db and local ones exported to
		// localbmk.db; each file is deleted before it is written.
		String dbf2 = mainApp.customDevice.backupPath + "remotebmk.db";

		boolean needimport = false;
		
		if (ok) {
			ok = mainApp.customDevice.deleteFile(dbf2);
			if (!ok) {
				log("sb: delfile error", true);
			}
		}

		BaseSyncAll.DOWNLOADRESULT down = BaseSyncAll.DOWNLOADRESULT.ERROR;
		if (ok && sync != null && sync.isReady(false, false)) {
			down = sync.downloadBookmarks(dbf2);
			if (down == BaseSyncAll.DOWNLOADRESULT.ERROR) {
				ok = false;
				log("sb: download error", true);
			} else {
				log("download " + dbf2 + " ok!");
			}
		} else {
			ok = false;
			log("sb: download error", true);
		}
		
		String dbf = mainApp.customDevice.backupPath + "localbmk.db";
		if (ok) {
			ok = mainApp.customDevice.deleteFile(dbf);
			if (!ok) {
				log("sb: delfile2 error", true);
			}
		}
		
		DBOperation dbOper = new DBOperation();
		if (ok) {
			ok = dbOper.makeBookmarksBackup(dbf);
			if (!ok) {
				log("sb: makebmkbackup error", true);
			}
		}

		// Comparison runs only when the download returned OK; other non-error results go straight
		// to the upload. NEWEST copies the local export to resultbmk.db in restorePath and
		// requests an import.
		if (ok && down == BaseSyncAll.DOWNLOADRESULT.OK) {
			DBOperation.COMPARE_RESULT res = dbOper.compareBookmarks(dbf2, dbf);

			if (res == DBOperation.COMPARE_RESULT.ERROR) {
				ok = false;
				log("sb: compare error", true);
			} else {
				if (res == DBOperation.COMPARE_RESULT.NEWEST) {
					needimport = true;
					ok = mainApp.customDevice.copyFileToFile(dbf, mainApp.customDevice.restorePath + "resultbmk.db");
					if (!ok) {
						log("sb: copy for load error", true);
					}
				}
			}
		}

		if (ok) {
			if (sync.isReady(false, false)) {
				// The local export is uploaded under the fixed name _alrxbookmarks.db whichever
				// compare result was returned.
				ok = sync.uploadFile(dbf, "_alrxbookmarks.db", "AlReaderX-01Sync", false);
			} else {
				ok = false;
			}
			if (!ok) {
				log("sb: upload error", true);
			}
		}
		
		// On any failure no import is requested and a leftover resultbmk.db is removed.
		if (!ok) {
			needimport = false;
			mainApp.customDevice.deleteFile(mainApp.customDevice.restorePath + "/resultbmk.db");
		}

		setTask(!ok, needimport);
		return ok;
	}
	
	/**
	 * fn is given without the .alrxbackup extension, which is appended here before unpacking.
	 */
	public boolean restore(String fn, boolean zDatabase, boolean skn) {
		boolean ok = unpackZip(mainApp.customDevice.backupPath + fn + ".alrxbackup", zDatabase, skn);
		
		setTask(!ok);
		return ok;
	}
	
}
