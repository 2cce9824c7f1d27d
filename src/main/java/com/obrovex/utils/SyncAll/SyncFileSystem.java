/*
 * Stores and reads a reading position, and copies files, in a folder on the local file system at
 * mainApp.customDevice.syncPath. readPosition and writePosition first ask
 * mainApp.requestSyncOperation for a command state and then a start state. They touch the file
 * only when both requests return access, and they finish by reporting a final state. The position
 * record is a small text file named by syncCRC that holds the writer's syncID and its position.
 * downloadBookmarks, downloadFile and uploadFile copy whole files in 8192-byte chunks between a
 * caller's file and a subfolder of the sync path.
 */
package com.obrovex.utils.SyncAll;

import com.obrovex.downloadservice.DownloadListener;
import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.mainApp;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Uses the inherited syncID, syncReadPos, syncCRC and user fields. Every path it builds is the
 * string syncPath followed directly by a name, with no separator added, so syncPath has to carry
 * its own trailing separator.
 */
public class SyncFileSystem extends BaseSyncAll {
	public SyncFileSystem() {
		super(null, null);
		// TAG is assigned after the super call, so it replaces any value the base constructor gave
		// it.
		TAG = "sync_file";		
	}

	@Override
	public boolean readPosition(boolean auto, boolean no_new_read) {
		SyncManager.RESULT res;
		long readpos = 0;
		String s = null;
		
		log("sync read file start");

		res = mainApp.requestSyncOperation(no_new_read ? SyncManager.STATE.net_read_command_resetfornew : SyncManager.STATE.net_read_command, 0, auto ? "auto" : "manual", syncCRC);
		if (res == SyncManager.RESULT.access) {
			log("sread user " + Long.toString(syncID));

			// Stays net_read_error when the file is empty or unreadable, or when the '!'
			// delimiters are missing.
			SyncManager.STATE toState = SyncManager.STATE.net_read_error;
			res = mainApp.requestSyncOperation(SyncManager.STATE.net_read_start, 0 , user, syncCRC);

			if (res == SyncManager.RESULT.access) {				
				int index;

				// set when the sync file can't be opened, can't be read or is empty
				boolean failed = false;
				StringBuilder bld = new StringBuilder();
				long rid;

				File file = new File(mainApp.customDevice.syncPath + syncCRC);

				FileInputStream inStream = null;

				if (file.exists()) {
					try {
						inStream = new FileInputStream(file);
						failed = false;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						failed = true;
						// The file existed a moment ago but could not be opened. This counts as no
						// new position, yet failed still triggers the error toast below.
						toState = SyncManager.STATE.net_read_no_new;
					} 
			
					if (!failed && inStream != null) {
			
						try {
							// Each chunk of up to 1024 bytes is decoded as UTF-8 on its own and
							// appended, so the whole file ends up in s.
							byte[] buf = new byte[1024];
							int len;
							while ((len = inStream.read(buf)) > 0) {
								String ss = new String(buf,0, len,"UTF-8");
								bld.append(ss);
									
							}

							s = bld.toString();
							
						} catch (IOException e) {
							e.printStackTrace();
							failed = true;
						}
			
						try {
							inStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}			

					// Two layouts are accepted: "id#pos" and "!id!pos". The '#' layout is used
					// only when '#' is neither the first nor the last character. Otherwise the '!'
					// layout is tried, which is the one writePosition produces.
					if (!failed && s != null && s.length() > 0) {
						index = s.indexOf('#');
						if (index <= 0 || index >= s.length() - 1) {
							index = s.indexOf('!');
							if (index == -1) {
								toState = SyncManager.STATE.net_read_error;
							} else {
								int index2 = s.indexOf('!', index + 1);
								if (index2 == -1) {
									toState = SyncManager.STATE.net_read_error;
								} else {
									bld.setLength(0);
									for (int i = index + 1; i < index2; i++)
										bld.append(s.charAt(i));
									
									rid = ColorUtils.parseLongBuilder(bld, 10);
									// The code treats -1 from parseLongBuilder as unparsable. A
									// record carrying this device's own syncID is ignored, so a
									// device never jumps to a position it wrote itself.
									if (rid != -1 && rid != syncID) {
										bld.setLength(0);
										// Characters at or below ' ' are skipped, so a trailing
										// newline or spaces after the position do not spoil the
										// number.
										for (int i = index2 + 1; i < s.length(); i++)
											if (s.charAt(i) > ' ')
												bld.append(s.charAt(i));
											
										readpos = ColorUtils.parseLongBuilder(bld, 10);
										// Only a valid position that differs from syncReadPos
										// moves the reader. For example, "!42!1500" with syncID 7
										// and syncReadPos 1000 gives net_read_goto_new with readpos
										// 1500.
										if (readpos != -1 && readpos != syncReadPos)
											toState = SyncManager.STATE.net_read_goto_new;
										else {
											if (!auto)
												mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_manual_sync_read_no_new, false);

											toState = SyncManager.STATE.net_read_no_new;
										}
									}
									else {
										if (!auto)
											mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_manual_sync_read_no_new, false);

										toState = SyncManager.STATE.net_read_no_new;
										// Reset so that the final report carries no position when
										// the record was rejected.
										readpos = 0L;
									}
								}
							}
						} else {
							// In the '#' layout the id is everything before '#'. For example,
							// "42#1500" has index 2, id "42" and position "1500"; with syncID 7
							// and syncReadPos 1000 this yields net_read_goto_new with readpos
							// 1500.
							bld.setLength(0);

							for (int i = 0; i < s.length(); i++)
								if (i >= index) break;
								else
									bld.append(s.charAt(i));

							rid = ColorUtils.parseLongBuilder(bld, 10);
							if (rid != -1 && rid != syncID) {
								bld.setLength(0);
								for (int i = index + 1; i < s.length(); i++)
									if (s.charAt(i) > ' ')
										bld.append(s.charAt(i));

								readpos = ColorUtils.parseLongBuilder(bld, 10);
								if (readpos != -1 && readpos != syncReadPos)
									toState = SyncManager.STATE.net_read_goto_new;
								else {
									if (!auto)
										mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_manual_sync_read_no_new, false);
									toState = SyncManager.STATE.net_read_no_new;
								}
							}
							else {
								if (!auto)
									mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_manual_sync_read_no_new, false);
								
								toState = SyncManager.STATE.net_read_no_new;
								readpos = 0L;
							}
						}
					} else {
						// Covers an empty file and a failed open or read. The error toast is shown
						// and toState keeps whatever it was last set to.
						failed = true;
						readpos = 0L;
					}
				}
				else {
					// A missing file simply means no position has been shared yet, so no toast is
					// shown.
					toState = SyncManager.STATE.net_read_no_new;
				}

				if (failed)
					mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet, false);
		
				// Sent once the start request was granted, whatever the outcome. s is passed as
				// well and is null when nothing was read.
				mainApp.requestSyncOperation(toState, readpos, s, syncCRC);
			}

			
			// True here even if the start request was refused, since the command itself was
			// granted.
			return true;
		}

		if (res == SyncManager.RESULT.denied)
			mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet, false);
		else if (res == SyncManager.RESULT.denied_but_not_error) {
			return true;
		}
		
		return false;
			
	}

	@Override
	public boolean writePosition(boolean auto) {
		SyncManager.RESULT res;
		String out;
		SyncManager.STATE toState = SyncManager.STATE.net_write_ok;

		log("sync write file start");

		// The position goes along with the command request, and "auto" or "manual" is passed as
		// the text.
		res = mainApp.requestSyncOperation(SyncManager.STATE.net_write_command, syncReadPos, auto ? "auto" : "manual", syncCRC);				
		if (res == SyncManager.RESULT.access) {		
				out = "!" + Long.toString(syncID) + "!" + syncReadPos;
				log("swrite user " + Long.toString(syncID));
				
				res = mainApp.requestSyncOperation(SyncManager.STATE.net_write_start, 0, user, syncCRC);

				// failure is 0 on success, 1 when the file could not be created, and 2 when it could
				// not be opened or written.
				int failure = 0;
				
				if (res == SyncManager.RESULT.access) {
						File fout = new File(mainApp.customDevice.syncPath + syncCRC);
						FileOutputStream outStream = null;
			        	
						if (!fout.exists()) {
							try {
								fout.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								failure = 1;
							}
						}				
			        	
						if (failure == 0) {
							// Set to 2 in advance so that every path which does not reach a
							// successful write, such as a file that cannot be written, still ends
							// as a failure.
							failure = 2;

							if (fout.exists() && fout.canWrite()) {
								try {
									outStream = new FileOutputStream(fout);
			                		
								} catch (FileNotFoundException e) {
									failure = 2;
									e.printStackTrace();						}
			                	
								if (outStream != null) {
				                
									// getBytes uses the platform default charset. The text holds
									// only digits, an optional minus sign and '!'.
									byte[] buffer = out.getBytes();
									failure = 0;
				                
									try {
										outStream.write(buffer);
									} catch (IOException e) {
										failure = 2;
										e.printStackTrace();
									}
				                
									try {
										outStream.close();
									} catch (IOException e) {
										failure = 2;
										e.printStackTrace();
									}
				                
									try {
										outStream.flush();
									} catch (IOException e) {
										failure = 2;
										e.printStackTrace();
									}
								}
							}
						}	        	

						if (failure != 0) {
							toState = SyncManager.STATE.net_write_error;
							// failure can only be 1 or 2 at this point, so the error toast is
							// shown on every write failure.
							if (failure == 1 || failure == 2)
								mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet, false);
						}
						else {
							if (!auto)
								mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_manual_sync_write_ok, false);
						}					
				}
				
				// Sent whenever the command was granted, with position 0 and no text. toState
				// keeps net_write_ok unless the write path set net_write_error.
				mainApp.requestSyncOperation(toState, 0, null, syncCRC);
				
				return true;
			}
			
			if (res == SyncManager.RESULT.denied)
				mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet, false);
			else if (res == SyncManager.RESULT.denied_but_not_error) {
				return true;
			}
			
			return false;	
	}

	@Override
	public DOWNLOADRESULT downloadBookmarks(File out) {
		String fname;
		File wfolder;
		File oname;
		boolean correct;
		DOWNLOADRESULT result = DOWNLOADRESULT.OK;

		// make dir
		fname = mainApp.customDevice.syncPath	+ "AlReaderX-01Sync";

		wfolder = new File(fname);
		try {
			// mkdir creates only the last folder level, and its false result is ignored. Only an
			// exception returns ERROR.
			wfolder.mkdir();
		} catch (Exception e1) {
			e1.printStackTrace();
			return DOWNLOADRESULT.ERROR;
		}

		oname = new File(wfolder.getAbsolutePath() + "/_alrxbookmarks.db");
		if (!oname.exists() || oname.length() <= 0) {
			return DOWNLOADRESULT.NOTEXISTS;
		}

		log("file exist");

		FileInputStream inStream = null;
		FileOutputStream outStream;
		try {
			inStream = new FileInputStream(oname);
			outStream = new FileOutputStream(out);
		} catch (Exception e) {
			// The input may already be open when opening the output fails, so it is closed here.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Throwable t) {

				}
			}
			log("can't write", true);
			e.printStackTrace();
			return DOWNLOADRESULT.ERROR;
		}

		try {
			byte[] buf = new byte[8192];
			int len;
			while (true) {
				try {
					len = inStream.read(buf);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
				// read returns -1 at end of stream, and also 0 for an empty buffer read; either
				// one ends the copy.
				if (len <= 0)
					break;
				try {
					outStream.write(buf, 0, len);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}

			outStream.flush();
			outStream.close();

			// The check runs on the copied file in out, not on the source.
			correct = testCorrectBookmarks(out.getAbsolutePath());
			if (!correct) {
				try {
					oname.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = DOWNLOADRESULT.ERROR;
			}
		} catch (Exception e) {
			try {
				outStream.close();
			} catch (Throwable t) {

			}
			try {
				inStream.close();
			} catch (Throwable t) {

			}
			log("can't write", true);
			e.printStackTrace();
			return DOWNLOADRESULT.ERROR;
		}

		try {
			// A failure to close the input turns the result into ERROR even though the copy
			// finished.
			inStream.close();
		} catch (Exception e) {
			log("can't write", true);
			e.printStackTrace();
			return DOWNLOADRESULT.ERROR;
		}

		return result;
	}

	@Override
	public DOWNLOADRESULT downloadFile(File out, String fileName, String PathName, String readableName, DownloadListener listener) {
		File wfolder;
		String fname;
		File oname;

		// make dir
		fname = mainApp.customDevice.syncPath + PathName;

		wfolder = new File(fname);
		try {
			wfolder.mkdir();
		} catch (Exception e1) {
			e1.printStackTrace();
			return DOWNLOADRESULT.ERROR;
		}

		oname = new File(wfolder.getAbsolutePath() + "/" + fileName);
		if (!oname.exists() || oname.length() <= 0) {
			return DOWNLOADRESULT.NOTEXISTS;
		}

		log("file exist");

		FileInputStream inStream = null;
		FileOutputStream outStream;
		try {
			inStream = new FileInputStream(oname);
			outStream = new FileOutputStream(out);
		} catch (Exception e) {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Throwable t) {

				}
			}
			log("can't write", true);
			e.printStackTrace();
			return DOWNLOADRESULT.ERROR;
		}

		try {
			byte[] buf = new byte[8192];
			int len;
			while (true) {
				try {
					len = inStream.read(buf);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
				if (len <= 0)
					break;
				try {
					outStream.write(buf, 0, len);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}

			outStream.close();
		} catch (Exception e) {
			try {
				outStream.close();
			} catch (Throwable t) {

			}
			try {
				inStream.close();
			} catch (Throwable t) {

			}
			log("can't write", true);
			e.printStackTrace();
			return DOWNLOADRESULT.ERROR;
		}

		try {
			inStream.close();
		} catch (Exception e) {
			log("can't write", true);
			e.printStackTrace();
			return DOWNLOADRESULT.ERROR;
		}
		return DOWNLOADRESULT.OK;
	}

	@Override
	public boolean uploadFile(File in, String fileName, String pathName, boolean checkExist) {
		File wfolder;
		String fname;
		File oname;

		// make dir
		fname = mainApp.customDevice.syncPath + pathName;

		wfolder = new File(fname);
		try {
			wfolder.mkdirs();
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}

		oname = new File(wfolder.getAbsolutePath() + "/" + fileName);
		// Only lengths are compared. For example, a 2048-byte local file and a 2048-byte file
		// already in the folder count as the same, and the copy is skipped.
		if (checkExist && oname.exists() && oname.length() == in.length()) {
			log("file exist");
			return true;
		}

		FileInputStream inStream = null;
		FileOutputStream outStream;
		try {
			inStream = new FileInputStream(in);
			outStream = new FileOutputStream(oname);
		} catch (Exception e) {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Throwable t) {

				}
			}
			log("can't write", true);
			e.printStackTrace();
			return false;
		}

		try {
			byte[] buf = new byte[8192];
			int len;
			while (true) {
				try {
					len = inStream.read(buf);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
				if (len <= 0)
					break;
				try {
					outStream.write(buf, 0, len);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}

			outStream.close();
		} catch (Exception e) {
			try {
				outStream.close();
			} catch (Throwable t) {

			}
			try {
				inStream.close();
			} catch (Throwable t) {

			}
			log("can't write", true);
			e.printStackTrace();
			return false;
		}

		try {
			inStream.close();
		} catch (Exception e) {
			log("can't write", true);
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public ConnectionBase getConnection() {
		return null;
	}
}
