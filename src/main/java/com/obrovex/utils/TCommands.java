/*
 * Turns touch gestures, key presses and direct system requests into reader commands and runs them
 * against the book, preferences, device layer and main activity held in mainApp. commandMouse and
 * commandKeyBoard pick a command from the user's tap, swipe and key settings. They may answer with
 * a scroll-animation result instead of running it; otherwise they pass it to the private command
 * dispatcher, which commandSystem calls directly. The dispatcher checks each command with
 * isAvailableCommand, which looks at whether a book is open, what kind it is and which device
 * features exist. A shared blocked flag, set through setOperationBlocked1, makes both the
 * dispatcher and the availability check refuse everything. The dispatcher also keeps a running
 * reading-speed estimate from the time between consecutive page turns.
 */
package com.obrovex.utils;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import com.obrovex.book.TBook;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.forpublic.TapInfo;
import com.obrovex.mainApp;
import com.obrovex.prefs.TInternalOptions;
import com.obrovex.prefs.TOptions;
import com.obrovex.prefs.TPref;
import com.obrovex.prefs.TTaps;
import com.obrovex.ttsservice.TTSService;
import com.obrovex.viscomp.TMainActivity;
import com.obrovex.viscomp.TStatusView;
import com.obrovex.viscomp.TTapCommand;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.TBaseDialog.TYPE_DIALOG;
import com.obrovex.viscomp.dialogs.bookmarks.UnitAddBookmark;
import com.vallezo.neverland.alreaderpro.R;

/**
 * The instance holds only gesture timing, throttle and reading-statistics state; the book,
 * preference and UI objects are read from mainApp on every call.
 */
public class TCommands {
	/**
	 * Window in ms in which a second back press opens the main menu under back action 5; the tap
	 * throttle uses tapTimeLimit1 from options instead.
	 */
	private final static long LAST_PAGE_OPERATION_TIMEOUT = 300;// ms
	/**
	 * Log tag for the key names printed by isKeySupport; other messages go through MainLog with
	 * the same text as category.
	 */
	private final static String TAG = "commands";
	private final static boolean USE_REAL_LOCK = false;

	/**
	 * Outcome of inspecting what lies under a tap. commandMouse maps each value to a result code,
	 * or falls back to the tap-zone grid for TAPS, and for EMPTY_PLACE when longTapMode is 0.
	 */
	enum TAP_ON_RESULT {
		EMPTY_PLACE, IS_LINK, IS_IMAGE, IS_TABLE, SELECT, DICT, TAPS, SELECTDICT
	}

	/**
	 * Monitor guarding operationBlocked. Dispatch and isAvailableCommand both run under it, and
	 * Java monitors are reentrant, so the availability check made inside dispatch does not
	 * deadlock.
	 */
	private final String operationBlockedObject;
	/**
	 * While true, command returns commres_stop without running anything and isAvailableCommand
	 * answers false.
	 */
	private volatile boolean operationBlocked;
	/**
	 * Time of the last command that went through the tapTimeLimit1 check in commandMouse; it is
	 * updated even when that command is dropped.
	 */
	private long lastPageOperationTime;
	/**
	 * Time of the last back press under back action 5, compared against
	 * LAST_PAGE_OPERATION_TIMEOUT.
	 */
	private long lastBackPressed;

	public TCommands() {
		operationBlockedObject = "";
		operationBlocked = false;
		lastPageOperationTime = 0L;
		lastBackPressed = 0L;
	}

	/**
	 * Previous dispatched command, plus the time of the last next-page command; a speed sample is
	 * taken only when two next-page commands arrive back to back.
	 */
	private finit.ECOMMANDS prevstatcomm = finit.ECOMMANDS.command_nothins; 
	private long prevstattime = 0;
	
	/**
	 * Central dispatcher: it updates reading statistics, then runs the action for comm under the
	 * monitor. param carries a position, count, profile number or packed tap coordinates,
	 * depending on the command, and addParam is read only by command_scan_library. Every path
	 * returns commres_stop, so callers learn nothing about success from the result.
	 */
	private finit.ECOMMAND_RESULT command(finit.ECOMMANDS comm, long param, String addParam) {
		log("get commX " + comm.toString());
		
		TBook book = mainApp.book;

		// reading speed statistics, collected between two consecutive page turns
		if (book.bookInfo.opened && book.bookInfo.isText) {
			// The speed is the position span of the page just left divided by the time spent on
			// it, scaled to position units per 10 s. Example: a span of 900 over 6000 ms gives
			// 900*10000/6000 = 1500.
			if (comm == finit.ECOMMANDS.command_next_page) {
				long lt = System.currentTimeMillis();
				if (prevstatcomm == finit.ECOMMANDS.command_next_page) {
					long dt = lt - prevstattime; 
					// Keeps the division defined when two turns land in the same millisecond.
					if (dt < 1) dt = 1;

					long speed = (long) ((double) (book.bookInfo.readPositionEnd - book.bookInfo.readPositionStart) * 10000.0 / (double) dt);
					// The sample is clamped to 20..2000; a page flipped through at a computed 2500
					// counts as 2000.
					if (speed < 20) speed = 20;
					if (speed > 2000)  speed = 2000;
					long readSize = (book.bookInfo.readPositionEnd - book.bookInfo.readPositionStart);
					
					// Only pages read for between 2.5 s and 3 min are sampled, and only when the
					// page is neither first nor last and has no offset inside it. Quick flips and
					// long pauses therefore leave the estimate alone.
					if (dt > 2500 && dt < 3*60*1000 && !book.bookPosition.isFirstPage && !book.bookPosition.isLastPage && book.bookPosition.offset == 0) {
						TInternalOptions i_opt = mainApp.prefs.intopt;
						
						// The stored estimate is kept in the low 11 bits (0..2047). The masked
						// value plus the step is written back below, so any higher bits are
						// dropped.
						long realData = i_opt.allReadingStatCount1 & 2047;
						
						// The estimate moves toward the sample by one fiftieth of the gap, at
						// least 1 and at most 7 per page. Example: estimate 1000 and sample 1500
						// give 10, clamped to 7, so the new value is 1007. Sample 1030 gives 0,
						// which is raised to 1.
						long x = (long) ((double)(speed - realData) / 50.0);
						
						// A gap of -1..1 leaves x at 0 and the estimate unchanged.
						if (x == 0) {
							if (speed - realData > 1) x =  1;
							else
							if (speed - realData < -1) x =  -1;
						}
						else
							if (x > 7) x = 7;
							else
								if (x < -7) x = -7;
						
						
						i_opt.allReadingStatCount1 = realData + x;
						
						log("readtimestatus "  + Long.toString(speed) + "/" + Long.toString(i_opt.allReadingStatCount1) + " >" + Long.toString(readSize) + "/" + Long.toString(dt));
					}
				}
				
				// The time is stamped on every next-page command, sampled or not, so the next
				// interval starts here.
				prevstattime = lt; 
			}
		}
		
		// Any other command breaks the pair, so the next page turn starts a fresh interval instead
		// of measuring across the gap.
		prevstatcomm = comm;
		
		// The blocked check and the dispatch share one monitor with setOperationBlocked1, so a
		// block set from another thread applies before the next command starts.
		synchronized (operationBlockedObject) {
			if (operationBlocked)
				return finit.ECOMMAND_RESULT.commres_stop;

			switch (comm) {

			// Reading commands pass through isAvailableCommand, which needs an open book (some
			// also need a text book). Unavailable commands are skipped silently unless a case
			// below shows a toast.
			case command_next_page:
				if (isAvailableCommand(comm))
					book.nextPage();
				break;

			case command_prev_page:
				if (isAvailableCommand(comm))
					book.prevPage();
				break;

			case command_next_item:
				if (isAvailableCommand(comm))
					book.nextItem((int) param);
				break;

			case command_prev_item:
				if (isAvailableCommand(comm))
					book.prevItem((int) param);
				break;

			case command_dec_font:
				if (isAvailableCommand(comm))
					book.decFontSize();
				break;

			case command_inc_font:
				if (isAvailableCommand(comm))
					book.incFontSize();
				break;

			// Backlight commands skip the availability check; isAvailableCommand returns true for
			// them anyway.
			case command_dec_backlight_all:
				mainApp.customDevice.decBacklight(null, TCustomDevice.BACKLIGHT_SIDE.backlight_all);
				break;

			case command_inc_backlight_all:
				mainApp.customDevice.incBacklight(null, TCustomDevice.BACKLIGHT_SIDE.backlight_all);
				break;

			case command_dec_backlight_left:
				mainApp.customDevice.decBacklight(null, TCustomDevice.BACKLIGHT_SIDE.backlight_left);
				break;

			case command_inc_backlight_left:
				mainApp.customDevice.incBacklight(null, TCustomDevice.BACKLIGHT_SIDE.backlight_left);
				break;

			case command_dec_backlight_right:
				mainApp.customDevice.decBacklight(null, TCustomDevice.BACKLIGHT_SIDE.backlight_right);
				break;

			case command_inc_backlight_right:
				mainApp.customDevice.incBacklight(null, TCustomDevice.BACKLIGHT_SIDE.backlight_right);
				break;

			// Autoscroll time is an interval in ms, stepped by one second within 3000..120000.
			// readSpeed makes the autoscroll pick up the new value, and the info line shows
			// seconds, e.g. 5000 as 5.0.
			case command_autoscroll_speed_dec: {
				TPref pref = mainApp.prefs;
				int tm = pref.getAutoscrollTime() - 1000;
				if (tm < 3000) tm = 3000;
				
				pref.setAutoscrollTime(tm);
				mainApp.mainActivity.getMainText().getAutoscroll().readSpeed();

				TMainActivity main = mainApp.mainActivity;
				if (main != null) main.showInfo(finit.SHOWINFOTYPE.autoScrollTime, Float.toString(pref.getAutoscrollTime()/1000.0f));
				
			} break;

			// Same step upward, capped at 120000 ms.
			case command_autoscroll_speed_inc: {
				TPref pref = mainApp.prefs;
				int tm = pref.getAutoscrollTime() + 1000;
				if (tm > 120 * 1000) tm = 120 * 1000;
				pref.setAutoscrollTime(tm);
				mainApp.mainActivity.getMainText().getAutoscroll().readSpeed();

				TMainActivity main = mainApp.mainActivity;
				if (main != null) main.showInfo(finit.SHOWINFOTYPE.autoScrollTime, Float.toString(pref.getAutoscrollTime()/1000.0f));

			} break;


			case command_goto_pos:
				if (isAvailableCommand(comm))
					book.gotoPos((int) param);
				break;

			case command_inc_interline:
				if (isAvailableCommand(comm))
					book.incInterline();
				break;

			case command_dec_interline:
				if (isAvailableCommand(comm))
					book.decInterline();
				break;

			// Day/night switching can change status metrics, so the DPI-dependent sizes are
			// recomputed before the header and status views are laid out again and repainted.
			case command_change_daynight:
				book.dayToNight();
				mainApp.prefs.setThemeButtonByProgressColor1();
				mainApp.customDevice.repaint();
				TStatusView.updateDPISize(true);
				mainApp.mainActivity.getHeader().requestLayout();
				mainApp.mainActivity.getStatus().requestLayout();
				mainApp.customDevice.repaintStatus();
				break;

			case command_options:
				mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.settings, null);
				break;

			case command_main_menu:
				mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.menu, null);
				break;

			case command_hide:
				mainApp.customDevice.appHide();
				break;

			case command_goto2home:
				mainApp.customDevice.app2Home();
				break;

			// Falls through: a reset restores defaults, then exits like the plain exit and wait
			// commands.
			case command_exitreset:
				mainApp.customDevice.resetDefault();
			case command_wait_restore:
			case command_wait_bookmarksync:
			case command_exit:
				mainApp.customDevice.appExit();
				break;

			case command_fullscreen:
				mainApp.prefs.changeFullScreen();
				mainApp.mainActivity.visibleStatusHeader();
				mainApp.customDevice.repaint();
				break;

			case command_start_document:
				if (isAvailableCommand(comm))
					book.startDocument();
				break;

			case command_end_document:
				if (isAvailableCommand(comm))
					book.endDocument();
				break;

			// The selection menu is hidden before the selection mode drops to NONE.
			case command_clear_all_selected:
				if (isAvailableCommand(comm)) {
					if (mainApp.mainActivity != null)
						mainApp.mainActivity.hideSelectMenu();
					book.setSelectMode(EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE);
				}
				break;

			// Puts the screen into END selection mode and opens the selection menu with -1 for
			// both coordinates.
			case command_select_all:
				if (isAvailableCommand(comm)) {
					book.setSelectMode(EngBookMyType.TAL_SCREEN_SELECTION_MODE.END);
					mainApp.mainActivity.showSelectMenu1(-1, -1);
				}
				break;

			case command_dictionary:
				if (isAvailableCommand(comm)) {
					book.setSelectMode(EngBookMyType.TAL_SCREEN_SELECTION_MODE.DICTIONARY);
				}
				break;

			case command_create_debug:
				if (isAvailableCommand(comm))
					book.createDebug();
				break;

			case command_backward:
				if (isAvailableCommand(comm))
					book.gotoBackward();
				break;

			case command_forward:
				if (isAvailableCommand(comm))
					book.gotoForward();
				break;

			case command_gotostack:
				if (isAvailableCommand(comm))
					book.gotoStackNum((int) param);
				break;

			// Search and contents show a toast when unavailable instead of ignoring the request.
			case command_search:
				if (isAvailableCommand(comm))
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.search, null);
				else
					mainApp.customDevice.showToast(mainApp.mainActivity,
							R.string.message_func_not_available_for_this_book);
				break;

			case command_toc:
				if (isAvailableCommand(comm))
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.toc, null);
				else
					mainApp.customDevice.showToast(mainApp.mainActivity,
							R.string.message_func_not_available_for_this_book);
				break;

			case command_showimage:
				if (isAvailableCommand(comm))
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.showimage, null);
				break;

			case command_gotopercent:
				if (isAvailableCommand(comm))
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.preview, null);
				break;

			// autoscroll passes the availability check for any open book but opens its dialog only
			// for text books; other books get a toast.
			case command_autoscroll:
				if (isAvailableCommand(comm)) {
					if (book.bookInfo.isText)
						mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.autoscroll, null);
					else
						mainApp.customDevice.showToast(mainApp.mainActivity,
								R.string.message_func_not_available_for_this_book);
				}
				break;

			// Contents navigation runs only when the book has a non-empty contents list.
			case command_next_content:
				if (isAvailableCommand(comm)) {
					if (book.bookInfo.content != null && book.bookInfo.content.size() > 0)
						book.gotoNextContent();
					else
						mainApp.customDevice.showToast(mainApp.mainActivity,
								R.string.message_func_not_available_for_this_book);
				}
				break;

			case command_prev_content:
				if (isAvailableCommand(comm)) {
					if (book.bookInfo.content != null && book.bookInfo.content.size() > 0)
						book.gotoPrevContent();
					else
						mainApp.customDevice.showToast(mainApp.mainActivity,
								R.string.message_func_not_available_for_this_book);
				}
				break;

			// Profiles 1..9 can be saved, while loading also accepts 0. After a load the book
			// takes the new profile and the status metrics and layout are refreshed.
			case command_save_profile:
				if (param >= 1 && param <= 9)
					mainApp.prefs.saveProfile(TInternalOptions.PROFILE_NUMS.fromInt((int) param));
				break;

			case command_load_profile:
				if (param >= 0 && param <= 9) {
					mainApp.prefs.loadProfile(TInternalOptions.PROFILE_NUMS.fromInt((int) param));
					book.setNewProfile();
					TStatusView.updateDPISize(true);
					mainApp.mainActivity.getHeader().requestLayout();
					mainApp.mainActivity.getStatus().requestLayout();
					mainApp.customDevice.repaintStatus();
				}
				break;

			case command_editini:
				if (isAvailableCommand(comm)) {
					if (mainApp.mainActivity != null)
						mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.editini, null);
				}
				break;

			case command_bookinfo:
				if (isAvailableCommand(comm)) {
					if (mainApp.mainActivity != null)
						mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.bookinfo, null);
				}
				break;

			// param packs the tap with x in bits 0..15 and y in bits 16..30, as built by
			// commandMouse. Example: x 300 and y 800 arrive as 300 | 800<<16 = 52429100, which
			// unpacks back to 300 and 800.
			case command_quickpanel:
				if (isAvailableCommand(comm)) {
					if (mainApp.mainActivity != null) {
						Intent intent = new Intent();
						intent.putExtra("showdialog_tap_x", (int) (param & 65535));
						intent.putExtra("showdialog_tap_y", (int) ((param & 2147418112) >> 16));
						mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.quickpanel, intent);
					}
				}
				break;

			case command_shortcut:
				if (isAvailableCommand(comm)) {
					if (mainApp.mainActivity != null)
						TShortcut.addShortcutBook(mainApp.mainActivity);
				}
				break;

			// Toggles a fixed orientation. If an earlier setting is saved, it is restored and the
			// slot cleared to -1; otherwise the current setting is saved and the device's present
			// rotation becomes the fixed one. setRotate_2 applies the result, and the toast reads
			// the slot after the toggle: a filled slot means the orientation was just fixed.
			case command_fix_orientation:
				if (isAvailableCommand(comm)) {
					TOptions o = mainApp.prefs.options;
					
					if (o.rotate_prev1 != -1) {
						o.rotate_current1 = o.rotate_prev1;
						o.rotate_prev1 = -1;
					} else { 
						o.rotate_prev1 = o.rotate_current1;
						o.rotate_current1 = mainApp.customDevice.getRotate(mainApp.mainActivity);
					} 
						

					mainApp.customDevice.setRotate_2(mainApp.mainActivity, false);
					mainApp.customDevice.showToast(mainApp.mainActivity,
							mainApp.prefs.options.rotate_prev1 != -1 ? R.string.message_rotate_fixed : R.string.message_rotate_restore);
				}
				break;

			// A failed search step shows the same error toast in both directions.
			case command_next_search:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					if (!book.gotoNextSearch())
						mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_error_nextsearch);
				}
				break;

			case command_prev_search:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					if (!book.gotoPrevSearch())
						mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_error_nextsearch);
				}
				break;

			// Each of these nine commands maps to its own profile number. A failed load shows an
			// error toast and leaves book and layout untouched.
			case command_load_profile_9:
			case command_load_profile_8:
			case command_load_profile_7:
			case command_load_profile_6:
			case command_load_profile_5:
			case command_load_profile_4:
			case command_load_profile_3:
			case command_load_profile_2:
			case command_load_profile_1: {
				int profileNum;
				switch (comm) {
					case command_load_profile_1:
						profileNum = 1;
						break;
					case command_load_profile_2:
						profileNum = 2;
						break;
					case command_load_profile_3:
						profileNum = 3;
						break;
					case command_load_profile_4:
						profileNum = 4;
						break;
					case command_load_profile_5:
						profileNum = 5;
						break;
					case command_load_profile_6:
						profileNum = 6;
						break;
					case command_load_profile_7:
						profileNum = 7;
						break;
					case command_load_profile_8:
						profileNum = 8;
						break;
					default:
						profileNum = 9;
						break;
				}
				if (mainApp.prefs.loadProfile(TInternalOptions.PROFILE_NUMS.fromInt(profileNum))) {
					book.setNewProfile();
					mainApp.customDevice.repaint();
					TStatusView.updateDPISize(true);
					mainApp.mainActivity.getHeader().requestLayout();
					mainApp.mainActivity.getStatus().requestLayout();
					mainApp.customDevice.repaintStatus();
					mainApp.customDevice.showToast(mainApp.mainActivity, mainApp.appContext.getString(R.string.message_load_profile_ok) + " ("
							+ Integer.toString(profileNum) + ")");
				} else
					mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_load_profile, true);
			} break;

			// Bits 0 and 1 of param become the two flags of readSyncPosition. On failure the error
			// toast is suppressed only when bit 0 is set and syncSilentifNoNetwork is on.
			case command_read_syncposition:
				if (isAvailableCommand(comm)) {
					if (!mainApp.customDevice.readSyncPosition(((param & 1) != 0), (param & 2) != 0))
						if ((param & 1) == 0 || !mainApp.prefs.intopt.syncSilentifNoNetwork)
							mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet,
									true);
				}
				break;

			// Skipped while a dialog is set to read sync after it closes. writeSyncPosition gets
			// true only for param exactly 1, while the toast test looks at bit 0.
			case command_write_syncposition:
				if (isAvailableCommand(comm) && !TBaseDialog.isNeedReadSyncAfterClose())
					if (!mainApp.customDevice.writeSyncPosition(param == 1))
						if ((param & 1) == 0 || !mainApp.prefs.intopt.syncSilentifNoNetwork)
							mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_error_syncnet,
									true);
				break;

			case command_open_prevfile:
				book.openPrevFile();
				break;

			// The position in param goes to the sync request dialog as an int extra.
			case command_goto_sync:
				if (isAvailableCommand(comm)) {
					Intent intent = new Intent();
					intent.putExtra("showdialog_pos", (int) param);
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.syncrequest, intent);
				}
				break;

			// Each rotation saves the current setting only when none is saved yet, so after
			// several turns fix_orientation still returns to the setting from before the first.
			case command_leftrotate:
				if (isAvailableCommand(comm)) {
					TOptions o = mainApp.prefs.options;
					if (o.rotate_prev1 == -1)
						o.rotate_prev1 = o.rotate_current1;
					mainApp.customDevice.onyxRotateLeft90();
				}
				break;

			case command_rotate180:
				if (isAvailableCommand(comm)) {
					TOptions o = mainApp.prefs.options;
					if (o.rotate_prev1 == -1)
						o.rotate_prev1 = o.rotate_current1;
					mainApp.customDevice.onyxRotate180();
				}
				break;

			case command_onyx_backlight_menu:
				if (isAvailableCommand(comm))
					mainApp.customDevice.onyxShowBacklightMenu();
				break;

			case command_rightrotate:
				if (isAvailableCommand(comm)) {
					TOptions o = mainApp.prefs.options;
					if (o.rotate_prev1 == -1)
						o.rotate_prev1 = o.rotate_current1;
					mainApp.customDevice.onyxRotateRight90();
				}
				break;

			// loadPrevProfile returns the profile now loaded, and any value outside 1..9 counts as
			// a failure. np is declared in this case and reused by the next one, which Java allows
			// because all switch cases share one scope.
			case command_prev_profile:
				int np = mainApp.prefs.loadPrevProfile();
				if (np >= 1 && np <= 9) {
					book.setNewProfile();
					mainApp.customDevice.repaint();
					TStatusView.updateDPISize(true);
					mainApp.mainActivity.getHeader().requestLayout();
					mainApp.mainActivity.getStatus().requestLayout();
					mainApp.customDevice.repaintStatus();
					mainApp.customDevice.showToast(mainApp.mainActivity, mainApp.appContext.getString(R.string.message_load_profile_ok) + " ("
							+ Integer.toString(np) + ")");
				} else
					mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_load_profile, true);
				break;

			case command_next_profile:
				np = mainApp.prefs.loadNextProfile();
				if (np >= 1 && np <= 9) {
					book.setNewProfile();
					mainApp.customDevice.repaint();
					TStatusView.updateDPISize(true);
					mainApp.mainActivity.getHeader().requestLayout();
					mainApp.mainActivity.getStatus().requestLayout();
					mainApp.customDevice.repaintStatus();
					mainApp.customDevice.showToast(mainApp.mainActivity, mainApp.appContext.getString(R.string.message_load_profile_ok) + " ("
							+ Integer.toString(np) + ")");
				} else
					mainApp.customDevice.showToast(mainApp.mainActivity, R.string.error_message_load_profile, true);
				break;

			case command_top100:
				if (isAvailableCommand(comm)) {
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.top100, null);
				}
				break;

			case command_reloadbook:
				book.reloadBook();
				break;

			case command_src_edit:
				if (isAvailableCommand(comm)) {
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.srcedit, null);
				}
				break;

			case command_open_book:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.bookopen, null);
				}
				break;

			case command_open_file:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.fileopen, null);
				}
				break;

			case command_open_recent:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.recent, null);
				}
				break;
				
			case command_open_library:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.libraryopen, null);
				}
				break;
				
			case command_open_opds:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.opdsopen1, null);
				}
				break;
				
			case command_open_networkstorage:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.storageopen, null);
				}
				break;

			case command_open_documenttree:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					mainApp.customDevice.openDocumentsTree();
				}
				break;
				
			case command_open_bookbookmark:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.bookbookmark, null);
				}
				break;
				
			case command_favorites:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.favor, null);
				}
				break;

			// The bookmark and cite commands share one dialog. Before it opens, bookmarkUseType is
			// set (0 for the bookmark commands, 1 for the cite commands) along with the matching
			// default marker.
			case command_add_bookmark:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					TInternalOptions o = mainApp.prefs.intopt;
					o.bookmarkUseType = 0;
					o.bookmarkUseMarker = o.bookmarkDefaultMarker;
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.addbookmark, null);
				}
				break;

			case command_add_cite:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					TInternalOptions o = mainApp.prefs.intopt;
					o.bookmarkUseType = 1;
					o.bookmarkUseMarker = o.citeDefaultMarker;
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.addbookmark, null);
				}
				break;

			// The quick variants set the same options but skip the dialog and call realAddBookmark
			// directly with null and -1, -1.
			case command_add_quickbookmark:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					TInternalOptions o = mainApp.prefs.intopt;
					o.bookmarkUseType = 0;
					o.bookmarkUseMarker = o.bookmarkQuickDefaultMarker;
					UnitAddBookmark.realAddBookmark(null, -1, -1);
				}
				break;
				
			case command_add_quickcite:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					TInternalOptions o = mainApp.prefs.intopt;
					o.bookmarkUseType = 1;
					o.bookmarkUseMarker = o.citeQuickDefaultMarker;
					UnitAddBookmark.realAddBookmark(null, -1, -1);
				}
				break;

			// param is passed unchanged as a long extra to the matching add/edit dialog.
			case command_edit_bookmark:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					Intent intent = new Intent();
					intent.putExtra("showdialog_long", param);
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.addbookmark, intent);
				}
				break;

			case command_edit_opds:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					Intent intent = new Intent();
					intent.putExtra("showdialog_long", param);
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.addopds, intent);
				}
				break;

			case command_edit_storage:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					Intent intent = new Intent();
					intent.putExtra("showdialog_long", param);
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.addstorage, intent);
				}
				break;

			// The dialog opens only when the engine reports bookmarks. A param of -1 opens it
			// without the long extra.
			case command_viewbookmarks:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					if (mainApp.baseEngine.bookmarkPresent()) {
						Intent intent = null;
						if (param != -1) {
							intent = new Intent();
							intent.putExtra("showdialog_long", param);
						}
						mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.viewbookmark, intent);
					}
					else
						mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_viewbookmark_not_present, true);
				}
				break;

			case command_tts_prev:
			case command_tts_next:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					APIWrap.scrollTTSService(comm == finit.ECOMMANDS.command_tts_next);
				}
				break;

			case command_tts_playpause:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.playpause);
				}
				break;

			case command_tts_pause:  
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.pause);
				}
				break;

			case command_tts_play:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.play);
				}
				break;

			// TTS speed moves by 5 within 25..400, and pitch by 5 within 60..150. Each change is
			// stored in options before the service is told to apply that value, and the new number
			// is shown.
			case command_tts_incspeed: {
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					TPref p = mainApp.prefs;
					TOptions o = p.options;
					o.ttsSpeed += 5;
					if (o.ttsSpeed > 400) o.ttsSpeed = 400;  
					APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.speed);
					TMainActivity main = mainApp.mainActivity;
					if (main != null) main.showInfo(finit.SHOWINFOTYPE.ttsSpeed, Integer.toString(p.options.ttsSpeed));
				}
			} break;

			case command_tts_decspeed: {
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					TPref p = mainApp.prefs;
					TOptions o = p.options;
					o.ttsSpeed -= 5;
					if (o.ttsSpeed < 25) o.ttsSpeed = 25;
					APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.speed);
					
					TMainActivity main = mainApp.mainActivity;
					if (main != null) main.showInfo(finit.SHOWINFOTYPE.ttsSpeed, Integer.toString(p.options.ttsSpeed));
				}
			} break;

			case command_tts_inctone: {
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					TPref p = mainApp.prefs;
					TInternalOptions o = p.intopt;
					o.ttsPitch += 5;
					if (o.ttsPitch > 150) o.ttsPitch = 150;
					APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.pitch);

					TMainActivity main = mainApp.mainActivity;
					if (main != null) main.showInfo(finit.SHOWINFOTYPE.ttsPitch, Integer.toString(p.intopt.ttsPitch));
				}
			} break;

			case command_tts_dectone: {
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					TPref p = mainApp.prefs;
					TInternalOptions o = p.intopt;
					o.ttsPitch -= 5;
					if (o.ttsPitch < 60) o.ttsPitch = 60;
					APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.pitch);

					TMainActivity main = mainApp.mainActivity;
					if (main != null) main.showInfo(finit.SHOWINFOTYPE.ttsPitch, Integer.toString(p.intopt.ttsPitch));
				}
			} break;

			// Volume changes pass +1 or -1 to the service.
			case command_tts_incvolume:
			case command_tts_decvolume:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					APIWrap.setVolumeTTSService(comm == finit.ECOMMANDS.command_tts_incvolume ? 1 : -1);
				}
				break;
				
			// param packs x in its low 32 bits and y in bits 32..62.
			case command_tts:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					Intent intent = new Intent();
					intent.putExtra("showdialog_tap_x", (int) (param & 4294967295L));
					intent.putExtra("showdialog_tap_y", (int) ((param & 9223372032559808512L) >> 32));
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.tts, intent);
				}
				break;
				
			case command_send_log:
				if (isAvailableCommand(comm)) {
					if (!mainApp.customDevice.sendLog(mainApp.mainActivity))
						mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_error_sendlog);
				}
				break;

			// Toggles touch blocking. While it is on, commandKeyBoard routes the back key here, so
			// back switches it off.
			case command_block_touch:			
				TInternalOptions i = mainApp.prefs.intopt;
				i.blockTouch1 = !i.blockTouch1;
				mainApp.customDevice.showToast(mainApp.mainActivity, (i.blockTouch1) ? R.string.message_block_touch_on : R.string.message_block_touch_off, true);
				break;
			case command_backup:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null)
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.backup, null);
				break;
			case command_cardchange:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null)
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.cardchange, null);
				break;
			// Reset goes through a confirmation message that carries command_exitreset, so
			// defaults are reset only when that command is dispatched later.
			case command_reset:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null) {
					Intent intent = new Intent();
					intent.putExtra("showdialog_command", finit.ECOMMANDS.command_exitreset);	
					intent.putExtra("showdialog_textid", R.string.message_resetdefault);	
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.messageview, intent);
				}
				break;
			case command_restore:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null)
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.restore1, null);
				break;
			case command_bookmarksync:
				if (isAvailableCommand(comm) && mainApp.mainActivity != null)
					mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.bookmarksync, null);
				break;
			// Resets a device-layer counter, then repaints; there is no availability check in this
			// branch.
			case command_onyx_refresh:
				TCustomDevice customDevice = mainApp.customDevice;
				customDevice.resetHiEINKCounter4();
				customDevice.repaint();
				break;
				
			// Preferences are saved before the scan starts. addParam goes to scanLibrary, and the
			// toast reports whether the start succeeded.
			case command_scan_library:
				if (isAvailableCommand(comm)) {
					mainApp.prefs.saveAll();
					mainApp.customDevice.showToast(mainApp.mainActivity, 
						mainApp.customDevice.scanLibrary(addParam) 
							? R.string.scanservice_start_ok 
							: R.string.scanservice_start_error, 
					true);
				}
				break;
			case command_delete_scan_library:
				if (isAvailableCommand(comm)) {
					mainApp.customDevice.showToast(mainApp.mainActivity, 
						mainApp.customDevice.deleteScanLibrary() 
							? R.string.scanservice_delete_ok 
							: R.string.scanservice_delete_error, 
					true);
				}
				break;
			}
		}

		// Reached after any case, whether its action ran or was skipped.
		return finit.ECOMMAND_RESULT.commres_stop;
	}
	
	private void log(String text) {
		log(text, false);
	}
	
	private void log(String text, boolean isfixed) {
		MainLog.logMessage("commands", text, isfixed);
	}
	
	/**
	 * Opens the popup note dialog with the note's target position and its text.
	 */
	private void showPopupNotes(int gotoNote, String text) {
		Intent intent = new Intent();
		intent.putExtra("showdialog_pos", gotoNote);
		intent.putExtra("showdialog_text1", text);
		mainApp.mainActivity.showBaseDialog(TBaseDialog.TYPE_DIALOG.popupnotes, intent);
	}
	
	/**
	 * Returns EMPTY_PLACE when nothing is under the tap. Otherwise it starts an END-mode selection
	 * at the tap and returns DICT, which commandMouse maps to commres_select.
	 */
	private TAP_ON_RESULT verifyIsNeedCopyText(int tapX, int tapY) {
		TBook book = mainApp.book;
		
		TapInfo ti = book.getTapInfo(tapX, tapY);
		if ((ti == null))
			return TAP_ON_RESULT.EMPTY_PLACE;
		
		book.getTapInfo(tapX, tapY, EngBookMyType.TAL_SCREEN_SELECTION_MODE.END);
		
		return TAP_ON_RESULT.DICT;
	}
	
	/**
	 * Same test, but starts a DICTIONARY-mode selection; commandMouse maps this DICT to
	 * commres_dictionary.
	 */
	private TAP_ON_RESULT verifyIsNeedDictionary(int tapX, int tapY) {
		TBook book = mainApp.book;
		
		TapInfo ti = book.getTapInfo(tapX, tapY);
		if ((ti == null))
			return TAP_ON_RESULT.EMPTY_PLACE;
		
		book.getTapInfo(tapX, tapY, EngBookMyType.TAL_SCREEN_SELECTION_MODE.DICTIONARY);
		
		return TAP_ON_RESULT.DICT;
	}
	
	/**
	 * Decides what a long tap does. Links are followed only when openLinkLongTap is on, and images
	 * and tables are opened. Otherwise longTapMode picks the result: 0 zone command, 1 dictionary,
	 * 2 selection, 3 selection then dictionary. Values outside 0..3 also give TAPS.
	 */
	private TAP_ON_RESULT verifyLongTap(int tapX, int tapY) {
		TBook book = mainApp.book;
		TapInfo ti = book.getTapInfo(tapX, tapY);
		
		if ((ti == null))
			return TAP_ON_RESULT.EMPTY_PLACE;
		
		TPref pref = mainApp.prefs;
		
		if ((pref.options.openLinkLongTap)) {
			if (ti.isLink) {
				if (ti.isNote) {
					// showNotesOnPage 0 and 1 jump to the note; any other value shows it in a
					// popup.
					switch (pref.options.showNotesOnPage) {
						case 0:
							book.gotoPos(ti.linkPos);
							break;
						case 1:
							book.gotoPos(ti.linkPos);
							break;
						default:
							showPopupNotes(ti.linkPos, ti.linkText.toString());
							break;
					}
				} else {
					book.gotoPos(ti.linkPos);
				}
				
                return TAP_ON_RESULT.IS_LINK;
			} else if (ti.isExternalLink) {
				mainApp.customDevice.openExternal(ti.linkText.toString(), TCustomDevice.SHARE_OBJECT.link, null);
				
				return TAP_ON_RESULT.IS_LINK;
			}
		}
		
		// An image needs a non-empty name. A table is opened by the same openImage call, using its
		// name.
		if (ti.isImage && ti.imageName != null && ti.imageName.length() > 0) {
			book.openImage(ti.imageName.toString());
			return TAP_ON_RESULT.IS_IMAGE;
		}
		
		if (ti.isTable) {
			book.openImage(ti.imageName.toString());
			
			return TAP_ON_RESULT.IS_TABLE;
		}
		
		// Modes 1..3 start the selection here, before returning, so the caller only has to react
		// to the result.
		switch (mainApp.prefs.options.longTapMode) {
			case 0: {
				return TAP_ON_RESULT.TAPS;
			}
			case 1: {
				book.getTapInfo(tapX, tapY, EngBookMyType.TAL_SCREEN_SELECTION_MODE.DICTIONARY);
				return TAP_ON_RESULT.DICT;
			}
			case 2: {
				book.getTapInfo(tapX, tapY, EngBookMyType.TAL_SCREEN_SELECTION_MODE.END);
				return TAP_ON_RESULT.SELECT;
			}
			case 3: {
				book.getTapInfo(tapX, tapY, EngBookMyType.TAL_SCREEN_SELECTION_MODE.END);
				return TAP_ON_RESULT.SELECTDICT;
			}
		}
		
		return TAP_ON_RESULT.TAPS;
	}


	/**
	 * Short-tap handling of what lies under the finger; true means the tap is consumed and no zone
	 * command runs. Links are followed here only when openLinkLongTap is off, so each link opens
	 * on exactly one kind of tap.
	 */
	private boolean verifyTap(int tapX, int tapY) {
		TBook book = mainApp.book;
		TapInfo ti = book.getTapInfo(tapX, tapY);
		
		// With nothing under the tap, dictionary mode (shortTapMode 1) still swallows the tap.
		if ((ti == null))
			return (mainApp.prefs.options.shortTapMode ==  1);
		
		TPref pref = mainApp.prefs;
		
		if (!pref.options.openLinkLongTap) {
			if (ti.isLink) {
				if (ti.isNote) {
					switch (pref.options.showNotesOnPage) {
						case 0:
							book.gotoPos(ti.linkPos);
							break;
						case 1:
							book.gotoPos(ti.linkPos);
							break;
						default:
							showPopupNotes(ti.linkPos, ti.linkText.toString());
							break;
					}
				} else {
					book.gotoPos(ti.linkPos);
				}

                return true;
			} else if (ti.isExternalLink) {
				mainApp.customDevice.openExternal(ti.linkText.toString(), TCustomDevice.SHARE_OBJECT.link, null);

                return true;
			}
		}

		TOptions o = mainApp.prefs.options;

		// short tap mode 1 sends the tapped word to the dictionary
		if (o.shortTapMode == 1) {
			// A valid word range and a non-empty word are needed for the lookup, yet the tap is
			// consumed even when no word is found.
			if (ti.wordStart >= 0 && ti.wordEnd >= ti.wordStart) {
				String word = book.getTextByPosition(ti.wordStart, ti.wordEnd, true);
				if (word != null && word.length() > 0) {
					mainApp.customDevice.callDictionary(word, ti.wordStart, ti.wordEnd, TCustomDevice.DICTIONARU_USE.DICTIONARY);
				}
			}
			return true;
		}
		
		return false;		
	}
	
	/**
	 * Gesture without position or panel size; a tap through here resolves to grid zone 0, since 0
	 * is not past 0 on either axis.
	 */
	public finit.ECOMMAND_RESULT commandMouse(finit.EFLAG_MOUSE mouse,
			finit.EDIRECTION dir) {
		return commandMouse(0, 0, mouse, dir, 0, 0);
	}

	/**
	 * Maps a gesture to a command in three steps. It chooses comm from the gesture and settings,
	 * then throttles it and may answer with a scroll-animation result. Finally it dispatches and
	 * relabels the result, so the caller knows whether the gesture may continue as a repeat, item
	 * scroll or backlight change.
	 */
	public finit.ECOMMAND_RESULT commandMouse(int tapX, int tapY,
			finit.EFLAG_MOUSE mouse, finit.EDIRECTION dir, int panelW,
			int panelH) {
		finit.ECOMMANDS comm = finit.ECOMMANDS.command_nothins;
		int param = 0;
		
		switch (mouse) {
		// item_scroll records tapX (the item count) as the parameter and then falls through into swipe_y. Only next_item
		// and prev_item receive it (see the dispatch below).
		case mouse_item_scroll:
			param = tapX; 
		case mouse_swipe_y:
			// verticalSwipe 0 turns pages, 1 scrolls items unless the book has real pages, and 2
			// uses position scrolling. On non-standard devices the scroll kind is then overridden
			// with wave.
			if (dir == finit.EDIRECTION.dir_to_up) {
				log("y to up");
				switch (mainApp.prefs.taps.verticalSwipe) {
				case 0: 
					mainApp.mainActivity.get2DScroll().setVKind(finit.EVKIND.pages);
					if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
						mainApp.mainActivity.get2DScroll().setVKind(
								finit.EVKIND.wave);
					comm = finit.ECOMMANDS.command_next_page;
					break;
				case 1:
					comm = finit.ECOMMANDS.command_next_item;
					if (mainApp.book.isRealPages()) {
						if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
							mainApp.mainActivity.get2DScroll().setVKind(
									finit.EVKIND.wave);
						comm = finit.ECOMMANDS.command_next_page;
					}
					break;
				case 2:
					mainApp.mainActivity.get2DScroll().setVKind(
							finit.EVKIND.position);
					if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
						mainApp.mainActivity.get2DScroll().setVKind(
								finit.EVKIND.wave);
					comm = finit.ECOMMANDS.command_next_page;
					break;
				}
			} else {
				log("y to down");
				switch (mainApp.prefs.taps.verticalSwipe) {
				case 0:
					mainApp.mainActivity.get2DScroll().setVKind(finit.EVKIND.pages);
					if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
						mainApp.mainActivity.get2DScroll().setVKind(finit.EVKIND.wave);
					comm = finit.ECOMMANDS.command_prev_page;
					break;
				case 1:
					// On real pages a downward swipe turns back a page instead of moving an item.
					if (mainApp.book.isRealPages()) {
						mainApp.mainActivity.get2DScroll().setVKind(finit.EVKIND.pages);
						if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
							mainApp.mainActivity.get2DScroll().setVKind(finit.EVKIND.wave);
						comm = finit.ECOMMANDS.command_prev_page;
						break;
					}

					comm = finit.ECOMMANDS.command_prev_item;
					break;
				case 2:
					mainApp.mainActivity.get2DScroll().setVKind(
							finit.EVKIND.position);
					if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
						mainApp.mainActivity.get2DScroll().setVKind(
								finit.EVKIND.wave);
					comm = finit.ECOMMANDS.command_prev_page;
					break;
				}
			}
			break;

		case mouse_right_border:
			if (dir == finit.EDIRECTION.dir_to_up) {
				// Side backlights are used only on devices other than devAll0 that support
				// backlight. Otherwise the whole backlight changes, unless automatic backlight is
				// on; then comm stays empty and the gesture stops.
				if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 && mainApp.customDevice.supportBackLight)
					comm = finit.ECOMMANDS.command_inc_backlight_right;
				else
					if (!mainApp.prefs.getAutoBacklight())
						comm = finit.ECOMMANDS.command_inc_backlight_all;
			} else {
				if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 && mainApp.customDevice.supportBackLight)
					comm = finit.ECOMMANDS.command_dec_backlight_right;
				else
					if (!mainApp.prefs.getAutoBacklight())
						comm = finit.ECOMMANDS.command_dec_backlight_all;
			}
			break;

		case mouse_left_border:
			if (dir == finit.EDIRECTION.dir_to_up) {
				if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 && mainApp.customDevice.supportBackLight)
					comm = finit.ECOMMANDS.command_inc_backlight_left;
				else
					if (!mainApp.prefs.getAutoBacklight())
						comm = finit.ECOMMANDS.command_inc_backlight_all;
			} else {
				if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 && mainApp.customDevice.supportBackLight)
					comm = finit.ECOMMANDS.command_dec_backlight_left;
				else
					if (!mainApp.prefs.getAutoBacklight())
						comm = finit.ECOMMANDS.command_dec_backlight_all;
			}
			break;

		case mouse_backlight_change_all:
			if (dir == finit.EDIRECTION.dir_to_up)
				comm = finit.ECOMMANDS.command_inc_backlight_all;
			else
				comm = finit.ECOMMANDS.command_dec_backlight_all;
			break;

		case mouse_backlight_change_left:
			if (dir == finit.EDIRECTION.dir_to_up)
				comm = finit.ECOMMANDS.command_inc_backlight_left;
			else
				comm = finit.ECOMMANDS.command_dec_backlight_left;
			break;

		case mouse_backlight_change_right:
			if (dir == finit.EDIRECTION.dir_to_up)
				comm = finit.ECOMMANDS.command_inc_backlight_right;
			else
				comm = finit.ECOMMANDS.command_dec_backlight_right;
			break;

		case mouse_up_border: 
			// A top-border swipe toward the left keeps no command and falls through; the bottom
			// border always starts empty.
			comm = dir != finit.EDIRECTION.dir_to_left ? finit.ECOMMANDS.command_main_menu : finit.ECOMMANDS.command_nothins;
			// without a command a border swipe is handled as a horizontal swipe
		case mouse_down_border:
		case mouse_swipe_x:
			if (comm != finit.ECOMMANDS.command_nothins)
				break;

			// A left swipe goes forward and a right swipe goes back, unless horizontal swipes are
			// disabled.
			if (dir == finit.EDIRECTION.dir_to_left) {
				if (!mainApp.prefs.taps.horizontalSwipeDisable)
					comm = finit.ECOMMANDS.command_next_page;
			} else {
				if (!mainApp.prefs.taps.horizontalSwipeDisable)
					comm = finit.ECOMMANDS.command_prev_page;
			}
			break;

		case mouse_dictionary: {
			// useDoubleTap 3 ignores the gesture, 1 starts a dictionary lookup, and any other
			// value starts a text selection.
			int useDoubleTap = mainApp.prefs.options.useDoubleTap;
			if (useDoubleTap != 3) {
				if (useDoubleTap == 1) {
					if (verifyIsNeedDictionary(tapX, tapY) == TAP_ON_RESULT.DICT)
						return finit.ECOMMAND_RESULT.commres_dictionary;
				} else if (verifyIsNeedCopyText(tapX, tapY) == TAP_ON_RESULT.DICT)
					return finit.ECOMMAND_RESULT.commres_select;
			}
			return finit.ECOMMAND_RESULT.commres_stop;
		}

		case mouse_long_double_tap:
			// Configured tap commands are stored as integers and translated by TTapCommand.
			comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.longDoubleTap);
			break;

		case mouse_double_tap:
			comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.shortDoubleTap);
			break;

		case mouse_third_tap:
			comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.thirdTap);
			break;

		case mouse_third_long_tap:
			// The third long tap always opens the main menu; no setting is read.
			comm = finit.ECOMMANDS.command_main_menu;
			break;

		case mouse_tap: {
			if (verifyTap(tapX, tapY))
				return finit.ECOMMAND_RESULT.commres_stop;
			
			// pwh is 33 dp in pixels, e.g. 66 at density 2.0, and sizes the status and header tap
			// strips.
			int pwh = (int) (33 * mainApp.displayDensity);
			
			// mask_sep picks the useStatus/useHeader bit for the current mode: 2 in full screen, 1
			// otherwise. With that bit clear, a strip of 3/4 pwh is checked at the top or a full
			// pwh at the bottom; with it set, only a top strip of pwh is checked. statusReverse
			// swaps status and header between top and bottom.
			int mask_sep = (mainApp.prefs.screen.isFullScreen != 0 ? 2 : 1);
			
			if ((mainApp.prefs.options.useStatus & mask_sep) == 0) {
				if (mainApp.prefs.options.statusReverse) {
					if (tapY < pwh * 3 / 4) {
						comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.status);
						// A strip without a configured command lets the tap continue to the header
						// check and the zone grid.
						if (comm != finit.ECOMMANDS.command_nothins)
							break;
					}
				} else if (tapY > panelH - pwh) {
					comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.status);
					if (comm != finit.ECOMMANDS.command_nothins)
						break;
				}
			} else {
				if (mainApp.prefs.options.statusReverse) {
					if (tapY < pwh) {
						comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.status);
						if (comm != finit.ECOMMANDS.command_nothins)
							break;
					}
				}
			}
			
			
			mask_sep = (mainApp.prefs.screen.isFullScreen != 0 ? 2 : 1);
			
			if ((mainApp.prefs.options.useHeader & mask_sep) == 0) {
				if (!mainApp.prefs.options.statusReverse) {
					if (tapY < pwh * 3 / 4) {
						comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.header);
						if (comm != finit.ECOMMANDS.command_nothins)
							break;
					}
				} else if (tapY > panelH - pwh) {
					comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.header);
					if (comm != finit.ECOMMANDS.command_nothins)
						break;
				}
			} else {
				if (!mainApp.prefs.options.statusReverse) {
					if (tapY < pwh) {
						comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.header);
						if (comm != finit.ECOMMANDS.command_nothins)
							break;
					}

				}
			}
			
			// The panel is split into a 3x3 grid numbered row by row 0..8. Example: on a 900 x
			// 1500 panel, a tap at (700, 800) is past 500 but within 1000, so the row starts at 3;
			// 700 is past 300 and 600, so the index is 5 and shortTaps[5] is used.
			int tap_place = -1;
			
			if (tapY <= (panelH / 3))
				tap_place = 0;
			else if (tapY <= (panelH * 2 / 3))
				tap_place = 3;
			else
				tap_place = 6;

			if (tapX > (panelW / 3))
				tap_place += 1;
			if (tapX > (panelW * 2 / 3))
				tap_place += 1;

			comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.shortTaps[tap_place]);
			}
			break;
			
		case mouse_long_tap: {
			// Only empty places and TAPS reach the zone grid. An empty place under a dictionary or
			// selection long-tap mode is dropped.
			TAP_ON_RESULT tapResult = verifyLongTap(tapX, tapY);
			
			switch (tapResult) {
				case IS_IMAGE:
				case IS_LINK:	
				case IS_TABLE:
					return finit.ECOMMAND_RESULT.commres_stop;
				case DICT:
					return finit.ECOMMAND_RESULT.commres_dictionary;
				case SELECT:
					return finit.ECOMMAND_RESULT.commres_select;
				case SELECTDICT:
					return finit.ECOMMAND_RESULT.commres_select_dictionary;				
				case EMPTY_PLACE:
					int k = mainApp.prefs.options.longTapMode;
					if (k == 1 || k == 2 || k == 3)
						return finit.ECOMMAND_RESULT.commres_stop;
			}
			
			
			int tap_place = -1;
			if (tapY <= (panelH / 3))
				tap_place = 0;
			else if (tapY <= (panelH * 2 / 3))
				tap_place = 3;
			else
				tap_place = 6;
	
			if (tapX > (panelW / 3))
				tap_place += 1;
			if (tapX > (panelW * 2 / 3))
				tap_place += 1;
	
			// Long taps use the same grid as short taps but read the longTaps table.
			comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.longTaps[tap_place]);
			}
			break;

		case mouse_zoom:
			if (dir == finit.EDIRECTION.dir_to_up)
				comm = finit.ECOMMANDS.command_inc_font;
			else
				comm = finit.ECOMMANDS.command_dec_font;
			break;

		case mouse_double_swipe_y:
			// doubleSwipe slots: 0 left, 1 right, 3 down, 2 any other vertical direction.
			if (dir == finit.EDIRECTION.dir_to_down)
				comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.doubleSwipe[3]);
			else
				comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.doubleSwipe[2]);
			break;

		case mouse_double_swipe_x:
			if (dir == finit.EDIRECTION.dir_to_left)
				comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.doubleSwipe[0]);
			else
				comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.doubleSwipe[1]);
			break;
		}

		// A gesture without a command ends here, before the throttle, so it does not move the
		// throttle window.
		if (comm == finit.ECOMMANDS.command_nothins)
			return finit.ECOMMAND_RESULT.commres_stop;

		
		// Throttle: commands other than item, font, backlight and autoscroll-speed steps are
		// dropped when they come within tapTimeLimit1 ms of the previously checked one. The time
		// is stored even for a dropped command, so with a 400 ms limit and taps 300 ms apart only
		// the first tap runs.
		switch (comm) {
		case command_next_item:
		case command_prev_item:
		case command_dec_font:
		case command_inc_font:
		case command_dec_backlight_all:
		case command_inc_backlight_all:
		case command_dec_backlight_left:
		case command_inc_backlight_left:
		case command_dec_backlight_right:
		case command_inc_backlight_right:
		case command_autoscroll_speed_dec:
		case command_autoscroll_speed_inc:
			break;
			
		default:
			if (mainApp.prefs.options.tapTimeLimit1 != 0) {
				finit.ECOMMAND_RESULT res = finit.ECOMMAND_RESULT.commres_error; 
				long ct = System.currentTimeMillis();
				if (ct - lastPageOperationTime < mainApp.prefs.options.tapTimeLimit1)	
					res = finit.ECOMMAND_RESULT.commres_stop;
				lastPageOperationTime = ct;
				if (res == finit.ECOMMAND_RESULT.commres_stop) return res;
			}
			break;
		}
		
		
		
		// On devices with supportScroll1 a page turn can come back as a scroll result instead of
		// running here. A long tap joins the tap rules only when longTapMode is 0, and taps
		// animate only when animation.always is 2.
		if (mainApp.customDevice.supportScroll1) {
			switch (mouse) {
			case mouse_long_tap:
				if (mainApp.prefs.options.longTapMode != 0)
					break;
			case mouse_tap:
				switch (comm) {
				case command_prev_page:
					if (mainApp.prefs.animation.always == 2)
						return finit.ECOMMAND_RESULT.commres_auto_h_scroll_prev;
					break;

				case command_next_page:
					if (mainApp.prefs.animation.always == 2)
						return finit.ECOMMAND_RESULT.commres_auto_h_scroll_next;
					break;
				}
				break;

			case mouse_double_swipe_y:
			case mouse_right_border:
			case mouse_left_border:
			case mouse_swipe_y:
				// Vertical gestures animate when animation is on or vertical swipes use position
				// scrolling. Non-standard devices get the auto result and standard ones the manual
				// result.
				if ((mainApp.prefs.animation.always != 0) || (mainApp.prefs.taps.verticalSwipe == 2)) {
					switch (comm) {
					case command_prev_page:
						if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
							return finit.ECOMMAND_RESULT.commres_auto_v_scroll_prev;
						else
							return finit.ECOMMAND_RESULT.commres_manual_v_scroll_prev;

					case command_next_page:
						if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
							return finit.ECOMMAND_RESULT.commres_auto_v_scroll_next;
						else
							return finit.ECOMMAND_RESULT.commres_manual_v_scroll_next;
					}
				}
				break;

			case mouse_double_swipe_x:
			case mouse_up_border:
			case mouse_down_border:
			case mouse_swipe_x:
				if (mainApp.prefs.animation.always != 0) {
					switch (comm) {
					case command_prev_page:
						// The 8 flag of animation.type forces the auto result on any device.
						if ((mainApp.prefs.animation.type & 8) != 0)
							return finit.ECOMMAND_RESULT.commres_auto_h_scroll_prev;
						if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
							return finit.ECOMMAND_RESULT.commres_auto_h_scroll_prev;
						return finit.ECOMMAND_RESULT.commres_manual_h_scroll_prev;

					case command_next_page:
						if ((mainApp.prefs.animation.type & 8) != 0)
							return finit.ECOMMAND_RESULT.commres_auto_h_scroll_next;
						if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
							return finit.ECOMMAND_RESULT.commres_auto_h_scroll_next;
						return finit.ECOMMAND_RESULT.commres_manual_h_scroll_next;
					}
				}
				break;

			default:
				break;
			}
		}

		finit.ECOMMAND_RESULT res; 

		// The quick panel gets the tap packed as x in 16 bits with 15 bits of y above it. Item
		// commands get the count from item_scroll, and all others run with param 0.
		if (comm == finit.ECOMMANDS.command_quickpanel)
			res = command(comm, (tapX & 65535) | ((tapY & 32767) << 16));
		else
			if (comm == finit.ECOMMANDS.command_next_item || comm == finit.ECOMMANDS.command_prev_item)
				res = command(comm, param);
			else
				res = command(comm);
			
		// command always answers commres_stop, so this relabelling runs for every dispatched
		// gesture. Zoom and font steps may repeat, item moves continue as an item scroll, and
		// backlight changes report their side.
		if (res != finit.ECOMMAND_RESULT.commres_error) {
			switch (mouse) {
			case mouse_zoom:
				res = finit.ECOMMAND_RESULT.commres_may_be_repeat;
				break;
	
			case mouse_double_swipe_y:
			case mouse_double_swipe_x:
			case mouse_up_border:
			case mouse_down_border:
			case mouse_swipe_x:
			case mouse_backlight_change_all:
			case mouse_backlight_change_left:
			case mouse_backlight_change_right:
			case mouse_right_border:
			case mouse_left_border:
			case mouse_item_scroll:
			case mouse_swipe_y:
	
				switch (comm) {
				
				case command_prev_item:
				case command_next_item:	
					res = finit.ECOMMAND_RESULT.commres_item_scroll;
					break;
					
				case command_dec_font:
				case command_inc_font:
					res = finit.ECOMMAND_RESULT.commres_may_be_repeat;
					break;
	
				case command_dec_backlight_all:
				case command_inc_backlight_all:
					res = finit.ECOMMAND_RESULT.commres_backlight_change_all;
					break;
	
				case command_inc_backlight_left:
				case command_dec_backlight_left:
					res = finit.ECOMMAND_RESULT.commres_backlight_change_left;
					break;
	
				case command_inc_backlight_right:
				case command_dec_backlight_right:
					res = finit.ECOMMAND_RESULT.commres_backlight_change_right;
					break;
	
				}
			}
		}

		return res;
	}

	/**
	 * System entry points skip gesture mapping, throttling and animation and dispatch directly;
	 * int params widen to long.
	 */
	public finit.ECOMMAND_RESULT commandSystem(finit.ECOMMANDS comm) {
		return command(comm);
	}
	
	public finit.ECOMMAND_RESULT commandSystem(finit.ECOMMANDS comm, int param) {
		return command(comm, param);
	}

	public finit.ECOMMAND_RESULT commandSystem(finit.ECOMMANDS comm, long param) {
		return command(comm, param);
	}
	
	public finit.ECOMMAND_RESULT commandSystem(finit.ECOMMANDS comm, int param, String addParam) {
		return command(comm, param, addParam);
	}
	
	public finit.ECOMMAND_RESULT commandSystem(finit.ECOMMANDS comm, long param, String addParam) {
		return command(comm, param, addParam);
	}

	private finit.ECOMMAND_RESULT command(finit.ECOMMANDS comm) {
		return command(comm, 0);
	}

	private finit.ECOMMAND_RESULT command(finit.ECOMMANDS comm, long param) {
		return command(comm, param, null);
	}

	/**
	 * Says whether comm can run now. Any command while blocked, and any command absent from the
	 * switch, gives false. Most reading commands need an open book, font and interline steps a
	 * text book, contents navigation a non-empty contents list, TTS controls a running TTS
	 * service, and library commands an idle library service.
	 */
	public boolean isAvailableCommand(finit.ECOMMANDS comm) {
		synchronized (operationBlockedObject) {
			if (operationBlocked)
				return false;
			
			TBook book = mainApp.book;
	
			switch (comm) {
			case command_next_page:
				if (book.bookInfo.opened)
					return true;
				break;
	
			case command_prev_page:
				if (book.bookInfo.opened)
					return true;
				break;
	
			case command_next_item:
				if (book.bookInfo.opened)
					return true;
				break;
	
			case command_prev_item:
				if (book.bookInfo.opened)
					return true;
				break;
	
			case command_dec_font:
				if (book.bookInfo.opened && book.bookInfo.isText)
					return true;
				break;
	
			case command_inc_font:
				if (book.bookInfo.opened && book.bookInfo.isText)
					return true;
				break;
	
			case command_dec_backlight_all:
			case command_inc_backlight_all:
			case command_dec_backlight_left:
			case command_inc_backlight_left:
			case command_dec_backlight_right:
			case command_inc_backlight_right:
			case command_autoscroll_speed_dec:
			case command_autoscroll_speed_inc:
				return true;
	
			case command_goto_pos:
				if (book.bookInfo.opened)
					return true;
				break;
	
			case command_inc_interline:
				if (book.bookInfo.opened && book.bookInfo.isText)
					return true;
				break;
	
			case command_dec_interline:
				if (book.bookInfo.opened && book.bookInfo.isText)
					return true;
				break;
	
			case command_change_daynight:
			case command_wait_backup:
			case command_wait_restore:
			case command_exit:
			case command_options:
			case command_main_menu:
			case command_hide:
			case command_goto2home:
				return true;
	
			case command_fullscreen:
				return true;
	
			case command_start_document:
				if (book.bookInfo.opened)
					return true;
				break;
	
			case command_end_document:
				if (book.bookInfo.opened)
					return true;
				break;
	
			case command_clear_all_selected:
				return true;
	
			case command_select_all:
				if (book.bookInfo.opened && book.bookInfo.isText)
					return true;
				break;
	
			case command_dictionary:
				if (book.bookInfo.opened && book.bookInfo.isText)
					return true;
				break;
	
			case command_create_debug:
				if (book.bookInfo.opened)
					return true;
				break;
	
			// History navigation depends only on the book stack, not on an open book.
			case command_backward:
				if (book.bookStack.isAvailableBackward())
					return true;
				break;
	
			case command_forward:
				if (book.bookStack.isAvailableForward())
					return true;
				break;
	
			case command_gotostack:
				return true;
	
			case command_search:
				if (book.bookInfo.opened && book.bookInfo.isText)
					return true;
				break;
	
			case command_toc:
				if (book.bookInfo.opened)
					if (book.bookInfo.content != null && book.bookInfo.content.size() > 0)
						return true;
				break;
	
			case command_showimage:
				if (book.bookInfo.opened)
					return true;
				break;
	
			case command_gotopercent:
				if (book.bookInfo.opened)
					return true;
				break;
	
			case command_autoscroll:
				if (book.bookInfo.opened)
					return true;
				break;
	
			case command_next_content:
				if (book.bookInfo.opened)
					if (book.bookInfo.content != null && book.bookInfo.content.size() > 0)
						return true;
				break;
	
			case command_prev_content:
				if (book.bookInfo.opened)
					if (book.bookInfo.content != null && book.bookInfo.content.size() > 0)
						return true;
				break;
	
			case command_save_profile:
			case command_load_profile:
				return true;
	
			case command_editini:
				return true;
	
			case command_bookinfo:
				if (book.bookInfo.opened)
					return true;
				break;
			case command_quickpanel:
				return true;
			case command_shortcut:
				if (book.bookInfo.opened)
					return true;
				break;
	
			case command_fix_orientation:
				// Orientation fixing is offered only when deviceType is devAll0.
				return mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? true : false;
	
			case command_next_search:
				if (book.bookInfo.opened && book.bookInfo.isText)
					return true;
				break;
	
			case command_prev_search:
				if (book.bookInfo.opened && book.bookInfo.isText)
					return true;
				break;
	
			case command_load_profile_1:
			case command_load_profile_2:
			case command_load_profile_3:
			case command_load_profile_4:
			case command_load_profile_5:
			case command_load_profile_6:
			case command_load_profile_7:
			case command_load_profile_8:
			case command_load_profile_9:
				return true;
	
			case command_read_syncposition:
				if (book.bookInfo.opened)
					return true;
				break;
	
			case command_write_syncposition:
				if (book.bookInfo.opened)
					return true;
				break;
	
			case command_open_prevfile:
				return true;
	
			case command_goto_sync:
				return true;
	
			case command_leftrotate:
			case command_rotate180:
			case command_rightrotate:
				return true;
	
			case command_onyx_backlight_menu:
				return true;
			case command_next_profile:
				return true;
	
			case command_prev_profile:
				return true;
	
			case command_top100:
				return true;
	
			case command_reloadbook:
				return true;
	
			case command_src_edit:
				if (book.bookInfo.opened && (book.bookInfo.supportSource || book.bookInfo.supportEdit))
					return true;
				break;
	
			case command_open_book:
				return true;
				
			case command_open_file:
				return true;
	
			case command_open_recent:
				return true;
				
			case command_open_library:
				return !mainApp.customDevice.isLibraryServiceRunning();

			case command_open_opds:
				return true;
	
			case command_open_networkstorage:
				// Network storage needs API 21 or later, and the documents tree needs API 17 or
				// later.
				return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
			
			case command_open_documenttree:
				return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

			case command_open_bookbookmark:
				return true;
				
			case command_favorites:
				return true;
			
			case command_add_bookmark:
			case command_add_quickbookmark:
			case command_add_cite:
			case command_add_quickcite:
			case command_edit_bookmark:
				if (book.bookInfo.opened)
					return true;
				else
					return false;

			case command_edit_opds:
			case command_edit_storage:
				return true;
				
			case command_viewbookmarks:
				if (book.bookInfo.opened)
					return true;
				else
					return false;
	
			case command_tts_prev:
			case command_tts_next:
			case command_tts_playpause:
			case command_tts_pause:
			case command_tts_play:
			case command_tts_incspeed:
			case command_tts_decspeed:
			case command_tts_inctone:
			case command_tts_dectone:
			case command_tts_incvolume:
			case command_tts_decvolume:
				if (mainApp.customDevice.isTTSServiceRunning())
					return true;
				else
					return false;
	
			case command_tts:
				if (book.bookInfo.opened && book.bookInfo.isText)
					return true;
				else
					return false;
	
			case command_block_touch:
				return true;
				
			case command_send_log:
				// Sending the log needs a main activity, which sendLog receives.
				return mainApp.mainActivity != null;
	
			case command_backup:
				return true;
			case command_cardchange:
				return true;
			case command_reset:
				return true;
			case command_restore:
				return true;
			case command_bookmarksync:
				return true;
				
				
			case command_onyx_refresh:
				// Available only when the device check for IS_DEVICE.onyx passes.
				return mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx);
				
			case command_scan_library:
				return !mainApp.customDevice.isLibraryServiceRunning();
			case command_delete_scan_library:
				return !mainApp.customDevice.isLibraryServiceRunning();
			}

			return false;
		}
	}

	/**
	 * Tells whether the key will be handled in the given selection mode. In START, DICTIONARY and
	 * END only back counts. In CLEAR and NONE back counts unless backAction1 is 6, and other keys
	 * count when they lie in 1..KEYCODE_SUPPORTED_MAX-1, are not modifiers and have a command in
	 * taps.keys.
	 */
	public boolean isKeySupport(int keyCode, EngBookMyType.TAL_SCREEN_SELECTION_MODE mode) {
		// Writes the key name to the error log on every call.
		Log.e(TAG, KeyEvent.keyCodeToString(keyCode));
		
		switch (mode) {
					
		case START:
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			break;
		case DICTIONARY:
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			break;
		case END:
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			break;
		case CLEAR:
		case NONE:
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return mainApp.prefs.options.backAction1 != 6;
			} else 
				if (keyCode > 0 && keyCode < TTaps.KEYCODE_SUPPORTED_MAX && !KeyEvent.isModifierKey(keyCode) && mainApp.prefs.taps.keys[keyCode] != 0)
					return true;
			break;
		}
		
		return false;
	}
	
	/**
	 * Commands that a held key may repeat; commandKeyBoard drops every other command on a repeat
	 * event.
	 */
	private boolean isCommandMayBeRepeat(finit.ECOMMANDS comm) {
		switch (comm) {
		case command_dec_font:
		case command_inc_font:
		case command_dec_backlight_all:
		case command_inc_backlight_all:
		case command_dec_backlight_left:
		case command_inc_backlight_left:
		case command_dec_backlight_right:
		case command_inc_backlight_right:
		case command_next_page:
		case command_prev_page:
		case command_next_item:
		case command_prev_item:
			return true;
		}
		
		return false;
	}

	/**
	 * Breaks the next-page pair, so the following page turn starts a new interval without
	 * producing a speed sample.
	 */
	public void resetReadingStatTime() {
		prevstatcomm = finit.ECOMMANDS.command_nothins;
	}

	/**
	 * Written under the same monitor as dispatch, so a command already running finishes before the
	 * block applies.
	 */
	public void setOperationBlocked1(boolean value) {
		synchronized (operationBlockedObject) {
			operationBlocked = value;
		}
	}

	/**
	 * Maps a key to a command. Outside selection modes, the back key follows backAction1 and other
	 * keys use taps.keys; inside a selection, back clears it and other keys do nothing.
	 */
	public finit.ECOMMAND_RESULT commandKeyBoard(int keyCode, finit.EFLAG_KEY flag) {
		finit.ECOMMANDS comm = finit.ECOMMANDS.command_nothins;
		
		EngBookMyType.TAL_SCREEN_SELECTION_MODE mode = mainApp.book.screenMode;
		
		if (mode == EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE ||mode == EngBookMyType.TAL_SCREEN_SELECTION_MODE.CLEAR) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				
				TPref pref = mainApp.prefs;
				
				// While touch is blocked, back only toggles the block off.
				if (pref.intopt.blockTouch1)
					comm = finit.ECOMMANDS.command_block_touch;
				else { 
					// backAction1: 1 hide, 2 home, 3 and 4 step back in history if possible and
					// otherwise hide or open the menu, 5 page forward with a double press opening
					// the menu, 7 nothing. Other values, including 6, for which isKeySupport
					// reports back as unsupported, open the menu.
					switch (pref.options.backAction1) {
						case 1:
							comm = finit.ECOMMANDS.command_hide;
							break;
						case 2:
							comm = finit.ECOMMANDS.command_goto2home;
							break;
						case 3:
							if (mainApp.book.bookStack.isAvailableBackward())
								comm = finit.ECOMMANDS.command_backward;
							else
								comm = finit.ECOMMANDS.command_hide;
							break;
						case 4:
							if (mainApp.book.bookStack.isAvailableBackward())
								comm = finit.ECOMMANDS.command_backward;
							else
								comm = finit.ECOMMANDS.command_main_menu;
							break;
						case 5:
							// a second press within the timeout opens the menu
							comm = finit.ECOMMANDS.command_next_page;
							// Example: presses at 0 and 200 ms turn a page, then open the menu;
							// each press also restarts the timer.
							if (System.currentTimeMillis() - lastBackPressed < LAST_PAGE_OPERATION_TIMEOUT)
								comm = finit.ECOMMANDS.command_main_menu;
							lastBackPressed = System.currentTimeMillis();
							break;
						case 7:
							comm = finit.ECOMMANDS.command_nothins;
							break;
						default:
							comm = finit.ECOMMANDS.command_main_menu;
							break;
					}
				}
			} else {
				// Key codes outside 1..KEYCODE_SUPPORTED_MAX-1 have no table entry and map to
				// nothing.
				if (keyCode > 0 && keyCode < TTaps.KEYCODE_SUPPORTED_MAX)
					if (mainApp.prefs.taps.keys[keyCode] != 0)
						comm = TTapCommand.getCommandByInt(mainApp.prefs.taps.keys[keyCode]);
			}
		} else
			if (keyCode == KeyEvent.KEYCODE_BACK)
				comm = finit.ECOMMANDS.command_clear_all_selected;
		
		
		if (comm == finit.ECOMMANDS.command_nothins)
			return finit.ECOMMAND_RESULT.commres_stop;
		
		// A repeat event runs only repeatable commands and always reports commres_may_be_repeat. A
		// first press may instead return a horizontal scroll result for animated page turns,
		// without running the command.
		if (flag == finit.EFLAG_KEY.key_repeat) {
			if (!isCommandMayBeRepeat(comm))
				return finit.ECOMMAND_RESULT.commres_stop;
		} else if (mainApp.customDevice.supportScroll1) {
			switch (comm) {
			case command_prev_page:
				if ((mainApp.prefs.animation.always == 2)) 
					return finit.ECOMMAND_RESULT.commres_auto_h_scroll_prev;
				break;
			case command_next_page:
				if ((mainApp.prefs.animation.always == 2)) 
					return finit.ECOMMAND_RESULT.commres_auto_h_scroll_next;
				break;
			}
		}
		
		// Dispatch runs without the key flag; only the returned result depends on it.
		finit.ECOMMAND_RESULT res = command(comm);

		return (flag == finit.EFLAG_KEY.key_repeat) ? finit.ECOMMAND_RESULT.commres_may_be_repeat : res;
	}

	public void initAll() {
	}

	public void freeAll() {
	}

	private boolean lock() {
		return true;
	}

	@SuppressWarnings("UnusedReturnValue")
	private boolean unlock() {
		return true;
	}
}
