/*
 * Implements the local library browser as a file-open dialog whose grid is filled by
 * AdapterLibrarySimple, with the browsing position and filters kept in the adapter's
 * StateAdapter.libraryStateSimple. On creation the adapter is built, then any state saved by the
 * previous session is loaded from ConfigBase and the adapter is initialised. Each time loading
 * ends, the header path and the counter label are rebuilt from the current mode, level, search
 * strings and active filters. Menus, the sort button and the column width all switch on that same
 * mode. On stop the state is serialized back to ConfigBase, and a later create reads it again.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.annotation.NonNull;
import com.obrovex.alreadertest.R;
import com.obrovex.libservice.AlGenre;
import com.obrovex.libservice.ConfigBase;
import com.obrovex.libservice.LibraryStateSimple;
import com.obrovex.libservice.WorkReadSimple;
import com.obrovex.libservice.WorkWriteLib;
import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCommands;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.MyEditText;
import com.obrovex.viscomp.dialogs.MyPopupWindow;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.popups.IPopupContextMenu;
import com.obrovex.viscomp.dialogs.popups.IPopupDialogAction;
import com.obrovex.viscomp.dialogs.popups.IPopupFavorChange;
import com.obrovex.viscomp.dialogs.popups.IPopupOptionsMenu;
import com.obrovex.viscomp.dialogs.popups.IPopupSort;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.obrovex.viscomp.dialogs.popups.PopupDialogActionHelper;
import com.obrovex.viscomp.dialogs.popups.PopupSortTextHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Serves as the callback target for its own context menu, options menu, favorites editor and sort
 * popup, so each popup calls back into the methods below with an item id or a chosen value.
 */
public class UnitLibrarySimple extends UnitOpenBase implements IPopupContextMenu, IPopupOptionsMenu, IPopupFavorChange, IPopupSort {
	/**
	 * Context menu ids are only unique within one menu layout: ADD_BOOKMARK shares 2 with DELETE
	 * and GOTO shares 3 with SCAN, so what an id does depends on the mode and item type branch
	 * that handles it.
	 */
	private static final int CONTEXT_MENU_READ = 0;
	private static final int CONTEXT_MENU_PROPERTIES = 1;
	private static final int CONTEXT_MENU_DELETE = 2;
	private static final int CONTEXT_MENU_SCAN = 3;
	private static final int CONTEXT_MENU_ADD_BOOKMARK = 2;
	private static final int CONTEXT_MENU_GOTO = 3;
	private static final int CONTEXT_MENU_COPYINTERNAL = 8;

	private static final int CONTEXT_MENU_FAVORITES = 4;

	/**
	 * Options menu ids, matched against the items of the library_settings layout passed to the
	 * options popup.
	 */
	private static final int OPTIONS_MENU_CLEARFILTER = 0;
	private static final int OPTIONS_MENU_DELETEDB = 1;
	private static final int OPTIONS_MENU_VIEW_TILE = 3;
	private static final int OPTIONS_MENU_VIEW_METADATA = 2;
	private static final int OPTIONS_MENU_VIEW_BOOKSHELF = 4;

	/**
	 * Time and count of recent taps on the counter label, used to detect five quick taps in a row.
	 */
	private long timeTapInfo = 0;
	private int countTapInfo = 0;

	/**
	 * Returns the adapter state stored by the previous session, or null when nothing is stored,
	 * deserialization fails, or the stored search array does not hold 14 entries; callers then
	 * keep the adapter's own state.
	 */
	private StateAdapter loadAdapterStateFromBase() {
		StateAdapter adapterState = null;

		try {
			// Opens a fresh ConfigBase on each call; the outer finally closes it whichever way the
			// method exits.
			baseForConfig = new ConfigBase(mainApp.main_context.getApplicationContext());

            byte[] data = baseForConfig.readState(3);

            if (data == null)
                return null;

			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			ObjectInput oIn = null;

			try {
				oIn = new ObjectInputStream(byteIn);

				// Java deserialization; any exception, including a ClassCastException from a
				// different stored type, falls to the outer catch and yields null.
				adapterState = (StateAdapter) oIn.readObject();

				int cnt = adapterState.libraryStateSimple.arrSearchStr.length;

				if (cnt != 14) {
					adapterState = null; // stored state has another number of levels
				}
			} finally {
                if (oIn != null) {
                    try {
                        oIn.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			baseForConfig.close();
		}

		return adapterState;
	}

	/**
	 * Writes the adapter state to the same ConfigBase slot the loader reads, or writes null to
	 * clear it, so the next create starts from the adapter's default state.
	 */
	private void saveAdapterStateToBase(boolean modeExit) {
		try {
			baseForConfig = new ConfigBase(mainApp.main_context.getApplicationContext());

			boolean needRebuild = true;

			// Probes the library database; needRebuild stays true if it cannot be opened or
			// throws, and becomes false only when isBaseCorrectOpen reports success.
			try {
				WorkReadSimple worker = new WorkReadSimple();

				if (worker.open(mainApp.main_context.getApplicationContext(), false, false)) {
					needRebuild = !worker.isBaseCorrectOpen();
					worker.close();
				}
			} catch (Exception ignore) {
			}

			if (modeExit) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				// The state is always serialized, but the bytes are only kept when the database
				// opened correctly; otherwise null is written, so a stale position is not restored
				// against a database that did not open.
				oos.writeObject(adapter.getState());

                byte [] data = null;
                if (!needRebuild)
				    data = baos.toByteArray();

                baseForConfig.writeState(data, 3);

				oos.close();
				baos.close();
			} else {
				// With modeExit false the stored slot is cleared; onStop is the only caller shown
				// and passes true.
				baseForConfig.writeState(null, 3);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			baseForConfig.close();
		}
	}

	@Override
	protected void closeFileBaseDialog() {
		switch (adapter.getState().libraryStateSimple.mode) {
			default:
                close();
				break;
            case format:
            case lang:
            case filedate:
            case ganres:
            case datescan:
            case filterlist:
				levelUp();
				break;
		}
	}

	@Override
	protected void onCreateDialogCustomize(final Dialog dialog, final StateAdapter st) {
        // Marks the visual library as present; close() clears the flag again.
        WorkWriteLib.setVisualLibraryPresent(true);

        labelCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A gap of more than 1000 ms since the previous tap restarts the count, so five
                // taps each within a second of the last are needed.
                if (System.currentTimeMillis() - timeTapInfo > 1000) {
                    countTapInfo = 0;
                }

                timeTapInfo = System.currentTimeMillis();
                countTapInfo++;

                // Fires on exactly the fifth tap; further taps keep counting without repeating,
                // until a pause restarts the count. The database file is copied to the first
                // storage card as libr.db and a toast confirms it.
                if (countTapInfo == 5) {
                    TCustomDevice dev = mainApp.device;
                    ArrayList<String> list = dev.getAllCardNames();

                    if (list != null && list.size() > 0) {
                        String login = finit.getRealDatabaseName(getContext(), "locallibraryx1.db");

                        dev.copyFileToFile(login, list.get(0) + "/libr.db");
                        dev.showToast(mainApp.mainActivity, "backup library ok");
                    }
                }
            }
        });

        // The order matters: the adapter is built with the passed state, replaced by the stored
        // state when one loads, given an empty LibraryStateSimple if it still has none, and only
        // then initialised, so init always sees a non-null library state.
        this.adapter = new AdapterLibrarySimple(mainApp.main_context, mGrid, this, lastOpenFile, st);
		StateAdapter ad = loadAdapterStateFromBase();
		if (ad != null)
			this.adapter.setState(ad);

        if (adapter.getState().libraryStateSimple == null) {
            adapter.getState().libraryStateSimple = new LibraryStateSimple();
        }

        headerIcon.setText(R.string.font_icon_library_books);
        headerText.setText(R.string.command_local_library);
        btnSort.setVisibility(View.VISIBLE);

        this.adapter.init(true);
	}

	@Override
	protected void endLoadingData() {
		super.endLoadingData();

        updateColumnWidth();

		StringBuilder sb = new StringBuilder();
        LibraryStateSimple stat = adapter.getState().libraryStateSimple;

        // In random mode the options button becomes a dice icon whose tooltip asks for another
        // random pick; in every other mode it is the usual overflow menu.
        if (adapter.getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.random) {
            btnOptions.setText(R.string.font_icon_casino);
            APIWrap.setTooltipTextForButton(btnOptions, R.string.dialog_library_onemorerandom);
        } else {
            btnOptions.setText(R.string.font_icon_more_vert);
            APIWrap.setTooltipTextForButton(btnOptions, R.string.tooltip_addon_options);

        }

		// Each special mode gets a fixed header label and a back-arrow icon. The viewgoto_folder,
		// viewgoto_author and viewgoto_series modes add the item selected on the previous level
		// and, if set, the quoted search string of the current level.
		if (stat.mode == LibraryStateSimple.LibraryMode.viewgoto) {
			sb.append(getString(R.string.dialog_library_goto));
			headerIcon.setText(R.string.font_icon_arrow_back);
		} else {
			if (stat.mode == LibraryStateSimple.LibraryMode.viewgoto_folder) {
				sb.append(getString(R.string.dialog_library_onefolder));
				sb.append('/');
				sb.append(stat.arrSelectStr[stat.level - 1]);

				if (stat.arrSearchStr[stat.level] != null) {
					sb.append('/');
					sb.append('"');
					sb.append(stat.arrSearchStr[stat.level]);
					sb.append('"');
					sb.append(' ');
				}
				headerIcon.setText(R.string.font_icon_arrow_back);
			} else {
				if (stat.mode == LibraryStateSimple.LibraryMode.viewgoto_author) {
					sb.append(getString(R.string.dialog_library_oneauthor));
					sb.append('/');
					sb.append(stat.arrSelectStr[stat.level - 1]);

					if (stat.arrSearchStr[stat.level] != null) {
						sb.append('/');
						sb.append('"');
						sb.append(stat.arrSearchStr[stat.level]);
						sb.append('"');
						sb.append(' ');
					}
					headerIcon.setText(R.string.font_icon_arrow_back);
				} else {
					if (stat.mode == LibraryStateSimple.LibraryMode.viewgoto_series) {
						sb.append(getString(R.string.dialog_library_oneseries));
						sb.append('/');
						sb.append(stat.arrSelectStr[stat.level - 1]);

						if (stat.arrSearchStr[stat.level] != null) {
							sb.append('/');
							sb.append('"');
							sb.append(stat.arrSearchStr[stat.level]);
							sb.append('"');
							sb.append(' ');
						}
						headerIcon.setText(R.string.font_icon_arrow_back);
					} else {
						if (stat.mode == LibraryStateSimple.LibraryMode.datescan) {
							sb.append(getString(R.string.dialog_library_scandate));
							headerIcon.setText(R.string.font_icon_arrow_back);
						} else {
							// Random mode shows the global search string (index 0) in quotes
							// before its label when one is set.
							if (stat.mode == LibraryStateSimple.LibraryMode.random) {
								if (adapter.getState().libraryStateSimple.arrSearchStr[0] != null) {
									sb.append('"');
									sb.append(adapter.getState().libraryStateSimple.arrSearchStr[0]);
									sb.append('"');
									sb.append('/');
									sb.append(' ');
								}
								sb.append(getString(R.string.dialog_library_random));
								headerIcon.setText(R.string.font_icon_arrow_back);
							} else {
								if (stat.mode == LibraryStateSimple.LibraryMode.last100) {
									sb.append(getString(R.string.dialog_library_last100));
									headerIcon.setText(R.string.font_icon_arrow_back);
								} else {
									if (stat.mode == LibraryStateSimple.LibraryMode.format) {
										sb.append(getString(R.string.dialog_library_format));
										headerIcon.setText(R.string.font_icon_arrow_back);
									} else {
										if (stat.mode == LibraryStateSimple.LibraryMode.lang) {
											sb.append(getString(R.string.dialog_library_lang));
											headerIcon.setText(R.string.font_icon_arrow_back);
										} else {
											if (stat.mode == LibraryStateSimple.LibraryMode.filterlist) {
												sb.append(getString(R.string.dialog_library_filterall));
												headerIcon.setText(R.string.font_icon_arrow_back);
											} else {
												if (stat.mode == LibraryStateSimple.LibraryMode.filedate) {
													sb.append(getString(R.string.dialog_library_filedate));
													headerIcon.setText(R.string.font_icon_arrow_back);
												} else {
													if (stat.mode == LibraryStateSimple.LibraryMode.ganres) {
														sb.append(getString(R.string.dialog_library_ganres));
														headerIcon.setText(R.string.font_icon_arrow_back);
													} else {
														// Browse modes other than start build a path: quoted
														// global search, mode label, then one part per
														// level. For example, with search "tolk", authors
														// mode, level 2 and firstLetter 'T', the loop runs
														// for i = 1 only and gives "tolk"/ <authors label>/
														// T, followed by "<search2>" if index 2 is set.
														if (stat.mode != LibraryStateSimple.LibraryMode.start) {
															headerIcon.setText(R.string.font_icon_arrow_back);

															if (stat.arrSearchStr[0] != null) {
																sb.append('"');
																sb.append(stat.arrSearchStr[0]);
																sb.append('"');
																sb.append('/');
																sb.append(' ');
															}
															switch (stat.mode) {
																case authors:
																	sb.append(getString(R.string.dialog_library_authors));
																	break;
																case folders:
																	// In folders mode the header shows the active
																	// folder, or the card when no folder is set, instead
																	// of the generic folders label once a card is
																	// chosen.
																	if (stat.actCard == null) {
																		sb.append(getString(R.string.dialog_library_folders));
																	} else {
																		sb.append(stat.actFolder != null ? stat.actFolder : stat.actCard);
																	}
																	break;
																case series:
																	sb.append(getString(R.string.dialog_library_series));
																	break;
																case title:
																	sb.append(getString(R.string.dialog_library_titles));
																	break;
																case ganres:
																	sb.append(getString(R.string.dialog_library_ganres));
																	break;
																case lang:
																	sb.append(getString(R.string.dialog_library_lang));
																	break;
																case booklist:
																	sb.append(getString(R.string.dialog_library_booklist));
																	// A page number is shown when the page is not the
																	// first or the last item has type 7; bookListPage is
																	// zero-based, so page 0 shows as #1.
																	if (stat.bookListPage != 0 || (getAdapter().arrFile.size() > 0 && getAdapter().arrFile.get(getAdapter().arrFile.size() - 1).type == 7)) {
																		sb.append(" #");
																		sb.append(stat.bookListPage + 1);
																	}
																	break;
															}
                                                            
															// Level 1 contributes the first-letter filter when
															// one is set; deeper levels contribute the item
															// selected there, so arrSelectStr must hold a value
															// for each level from 2 to level-1.
															for (int i = 1; i < stat.level; i++) {
                                                                if (stat.arrSearchStr[i] != null) {
                                                                    sb.append('/');
                                                                    sb.append('"');
                                                                    sb.append(stat.arrSearchStr[i]);
                                                                    sb.append('"');
                                                                    sb.append(' ');
                                                                }
																if (i == 1) {
																	if (stat.firstLetter != 0) {
																		sb.append('/');
																		sb.append(' ');
																		sb.append(stat.firstLetter);
																	}
																} else {
																	sb.append('/');
																	sb.append(' ');
																	sb.append(stat.arrSelectStr[i]);
																}
															}

															if (stat.arrSearchStr[stat.level] != null) {
																sb.append('/');
																sb.append('"');
																sb.append(adapter.getState().libraryStateSimple.arrSearchStr[stat.level]);
																sb.append('"');
																sb.append(' ');
															}
														} else {
															// At the start level the header shows the quoted
															// file search preference while a search is active,
															// otherwise the library title with the library icon.
															if (adapter.getState().isSearch) {
																sb.append('"');
																sb.append(mainApp.pref.intopt.scanFileSearch1);
																sb.append('"');
																sb.append('/');
																sb.append(' ');
																headerIcon.setText(R.string.font_icon_arrow_back);
															} else {
																sb.append(getString(R.string.command_local_library));
																headerIcon.setText(R.string.font_icon_library_books);
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		headerText.setText(sb.toString());

		sb.setLength(0);

		// Counter label: level 0 shows the total book count; deeper levels show directory and file
		// counts, with per-mode variants at level 1.
		if (stat.level == 0)
			sb.append(stat.cntBooks);
		else {
			switch (stat.level) {
				case 1:
					switch (stat.mode) {
						case random:
						case last100:
							sb.append(adapter.cntFile);
							break;
						case booklist:
                            // In booklist mode a trailing item whose type is not 2 is not counted
                            // as a book. The range is page * limit + 1 to page * limit + count;
                            // for example, page 2 with limit 50 and 50 books gives 101-150.
                            int cntFile = adapter.cntFile;

                            if (adapter.arrFile.size() > 0 && adapter.arrFile.get(adapter.arrFile.size() - 1).type != 2)
                                cntFile--;

							sb.append(stat.bookListPage * mainApp.pref.options.libraryBookListPageLimit + 1);
							sb.append('-');
							sb.append(stat.bookListPage * mainApp.pref.options.libraryBookListPageLimit + cntFile);
							break;
						case authors:
						case series:
						case title:
							sb.append(stat.cntBooks);
							sb.append(", ");
							sb.append(adapter.cntDir);
							sb.append(" / ");
							sb.append(adapter.cntFile);
							break;
						default:
							sb.append(adapter.cntDir);
							sb.append(" / ");
							sb.append(adapter.cntFile);
							break;
					}
					break;
				default:
					sb.append(adapter.cntDir);
					sb.append(" / ");
					sb.append(adapter.cntFile);
					break;
			}
		}

		// Active filters are appended to the counter, except in last100 mode; each filter is left
		// out while its own picker mode is open.
		if (stat.mode != LibraryStateSimple.LibraryMode.last100) {
			if (stat.libraryDateScan != 0 && stat.mode != LibraryStateSimple.LibraryMode.datescan) {
				sb.append(", ");
				sb.append(mainApp.device.getYYMMDDByLong(stat.libraryDateScan));
			}

			if (stat.libraryLang != null  && stat.mode != LibraryStateSimple.LibraryMode.lang) {
				sb.append(", ");
				sb.append(stat.libraryLang);
			}

			if (stat.libraryFileExt != null  && stat.mode != LibraryStateSimple.LibraryMode.format) {
				sb.append(", ");
				sb.append(stat.libraryFileExt);
			}

			if (stat.libraryGanrePlus != 0  && stat.mode != LibraryStateSimple.LibraryMode.ganres) {
				sb.append(", ");
				sb.append(AlGenre.getAllBookGanre(stat.libraryGanrePlus, true));
			}

			if (stat.libraryGanreMinus != 0  && stat.mode != LibraryStateSimple.LibraryMode.ganres) {
				sb.append(", ");
				sb.append(AlGenre.getAllBookGanre(stat.libraryGanreMinus, false));
			}

			if (stat.libraryFileDate > 0  && stat.mode != LibraryStateSimple.LibraryMode.filedate) {
				String[] arrFormat = getResources().getStringArray(R.array.settings_library_fileage);

				sb.append(", ");
				// libraryFileDate is one-based into the settings_library_fileage array, so value 1
				// shows the array's first entry.
				sb.append(arrFormat[(int) stat.libraryFileDate - 1]);
			}

		}

		labelCount.setText(sb);
	}

	@Override
	protected void enableAllControls() {
		setColorForView(btnNext);
		headerText.setEnabled(true);
		setColorForView(headerText);
		headerIcon.setEnabled(true);
		setColorForView(headerIcon);

		mGrid.setEnabled(true);
		btnOptions.setEnabled(true);

		switch (adapter.getState().libraryStateSimple.mode) {
			case folders:
			case booklist:
			case authors:
			case series:
			case title:
				btnOk.setText(R.string.font_icon_cancel);
				btnSearch.setEnabled(true);
				break;
			// Filter-picking modes disable options and search and show a done icon on the OK
			// button, because that button confirms the picked value.
			case format:
			case lang:
			case ganres:
			case datescan:
			case filedate:
			case filterlist:
				btnOptions.setEnabled(false);
				btnOk.setText(R.string.font_icon_done);
				btnSearch.setEnabled(false);
				break;
			default:
				btnOk.setText(R.string.font_icon_cancel);
				btnSearch.setEnabled(true);
				break;
			case viewgoto:
				btnOptions.setEnabled(false);
				btnOk.setText(R.string.font_icon_cancel);
				btnSearch.setEnabled(false);
				break;
			case last100:
			case random:
				btnOk.setText(R.string.font_icon_cancel);
				btnSearch.setEnabled(false);
				break;
		}
		setColorForView(btnSearch);
		btnOk.setEnabled(true);

		if (btnHome != null) {
			btnHome.setEnabled(true);
			setColorForView(btnHome);
		}

        // The sort button is enabled only when the mode offers a sort; otherwise it stays disabled
        // and shows the reverse-only text with sort 0, not reversed.
        IPopupSort.SORTOPTIONS currentMode = getAdapter().getState().libraryStateSimple.getCurrentSortMode();

        if (currentMode != IPopupSort.SORTOPTIONS.none) {
            btnSort.setEnabled(true);
            btnSort.setVisibility(View.VISIBLE);
            btnSort.setText(PopupSortTextHelper.getSortText(getContext(),
                    currentMode,
                    getAdapter().getState().libraryStateSimple.getCurrentSort(),
                    getAdapter().getState().libraryStateSimple.getCurrentSortRev()
            ));
        } else {
            btnSort.setEnabled(false);
            btnSort.setText(PopupSortTextHelper.getSortText(getContext(), IPopupSort.SORTOPTIONS.only_reverse, 0, false));
        }

		setColorForView(panelConfirm);
        // Runs last so the next/previous buttons reflect the state settled above.
        updateNextPrevButtonState2();
	}

	@Override
	public boolean isOptionsMenuCheckedItem(int item) {
		switch (item) {
			case OPTIONS_MENU_VIEW_BOOKSHELF:
                if (mainApp.device.deviceType != finit.DEVICE_TYPE.devAll0) {
                    return false;
                }
                return mainApp.pref.getOpenDialogBookShelf(getTypeDialog());

			case OPTIONS_MENU_VIEW_TILE:
				return mainApp.pref.getOpenDialogTile(getTypeDialog());
			case OPTIONS_MENU_VIEW_METADATA:
				return mainApp.pref.getOpenDialogMetadata(getTypeDialog());
		}
		return true;
	}


	@Override
	public boolean isOptionsHideDisabledItem(int item) {
		switch (getAdapter().getState().libraryStateSimple.mode) {
			case viewgoto:
			case format:
			case lang:
			case ganres:
			case datescan:
			case filedate:
				return true;
			default:
				return item == OPTIONS_MENU_VIEW_BOOKSHELF;
		}
	}

	@Override
	public boolean isOptionsMenuEnabledItem(int item) {
		// library modes, by ordinal, in which no option is available
		switch (getAdapter().getState().libraryStateSimple.mode.ordinal()) {
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 17:
				return false;
		}

		// Bookshelf needs a devAll0 device, deleting the database needs the scan service to be
		// stopped, and tile view is offered only while metadata view is on.
		switch (item) {
			case OPTIONS_MENU_VIEW_BOOKSHELF:
				return mainApp.device.deviceType == finit.DEVICE_TYPE.devAll0;
			case OPTIONS_MENU_DELETEDB:
				return !mainApp.device.isLibraryServiceRunning();
			case OPTIONS_MENU_VIEW_TILE:
				return mainApp.pref.getOpenDialogMetadata(getTypeDialog());
		}
		return true;
	}

	@Override
	public void onOptionsMenuItemSelected(int item, boolean checked) {
		TPref pr = mainApp.pref;

		// The three view preferences are captured before the change, so the grid is relaid out and
		// refreshed only when one of them actually changed.
		boolean old_metadata = pr.getOpenDialogMetadata(getTypeDialog());
		boolean old_tile = pr.getOpenDialogTile(getTypeDialog());
        boolean old_shelf = pr.getOpenDialogBookShelf(getTypeDialog());

		switch (item) {
			case OPTIONS_MENU_DELETEDB:
				// Deleting the database only asks for confirmation here; actionRemoveDB does the
				// work when the user agrees.
				firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_librarys_confirm_deletedb, actionRemoveDB, null);
				break;
			case OPTIONS_MENU_CLEARFILTER:
				// Clearing filters resets language, both genre masks, scan date, file age,
				// extension and addon text, then reloads; sort order and the browse position stay.
				getAdapter().getState().libraryStateSimple.libraryLang = null;
				getAdapter().getState().libraryStateSimple.libraryGanrePlus = 0;
				getAdapter().getState().libraryStateSimple.libraryGanreMinus = 0;
				getAdapter().getState().libraryStateSimple.libraryDateScan = 0;
				getAdapter().getState().libraryStateSimple.libraryFileDate = 0;
				getAdapter().getState().libraryStateSimple.libraryFileExt = null;
				getAdapter().getState().libraryStateSimple.libraryAddon = null;
				reload();
				break;
			case OPTIONS_MENU_VIEW_METADATA:
				pr.setOpenDialogMetadata(getTypeDialog(), checked);
				break;
			case OPTIONS_MENU_VIEW_TILE:
				pr.setOpenDialogTile(getTypeDialog(), checked);
				break;
            case OPTIONS_MENU_VIEW_BOOKSHELF:
                pr.setOpenDialogBookshelf(getTypeDialog(), checked);
                break;
		}

        if (old_metadata != pr.getOpenDialogMetadata(getTypeDialog()) || old_tile != pr.getOpenDialogTile(getTypeDialog()) ||
                old_shelf != pr.getOpenDialogBookShelf(getTypeDialog())) {
            updateColumnWidth();
            refresh();
        }
	}

	/**
	 * Shows a full-window popup for the addon text filter, held in secondaryDialog; confirming by
	 * button or the search key goes through realAddonFilter.
	 */
	protected final void showAddonFilterDialog() {
		View v = getLayoutInflater().inflate(R.layout.library_addon_filter, null);

		// The confirm panel is hidden while the popup is open and shown again on dismiss, which
		// covers every way of closing it.
		if (panelConfirm != null && panelConfirm.getVisibility() == View.VISIBLE)
			panelConfirm.setVisibility(View.GONE);

		AlertDialog.Builder adb = new AlertDialog.Builder(getContext());

		adb.setView(v);
		adb.setCancelable(true);

		final MyEditText edit = (MyEditText) v.findViewById(R.id.value1);

		final AlertDialog dlgForDismiss = adb.create();
		secondaryDialog = dlgForDismiss;
		dlgForDismiss.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				hideKeyBoard(edit, dlgForDismiss);
				hideKeyBoard(edit);

				if (panelConfirm != null && panelConfirm.getVisibility() == View.GONE)
					panelConfirm.setVisibility(View.VISIBLE);

			}
		});

		// A tap on the popup's root view outside its controls closes it like Cancel.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard(edit, secondaryDialog);
				secodaryDialogClose();
			}
		});

		ViewGroup vgHeader = (ViewGroup) v.findViewById(R.id.borderlayout);
		ViewGroup vgSettings = (ViewGroup) v.findViewById(R.id.settingsconfirm);

		edit.setHint(getContext().getString(R.string.message_hint_search));

		APIWrap.setEditTextTint(edit);

		edit.setHighlightColor(menuEditHighlightColor);
		edit.setHintTextColor(menuDisableColor);
		edit.setTextColor(menuAccentColor);

		edit.setOnEditorActionListener(actionAddonFilter);
		edit.setSelectAllOnFocus(true);
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		// Pre-fills the current addon filter; with select-all-on-focus, typing replaces it.
		edit.setText(getAdapter().getState().libraryStateSimple.libraryAddon);

		final Button btnOk = (Button) v.findViewById(R.id.buttonOk);

		btnOk.setTag(null);
		btnOk.setEnabled(true);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				realAddonFilter(edit);
			}
		});

		Button btnCancel = (Button) v.findViewById(R.id.buttonCancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard(edit, secondaryDialog);
				secodaryDialogClose();
			}
		});

		setColorForViewGroup(vgHeader);
		setColorForViewGroup(vgSettings);

		// The popup has no title, a transparent background, no dimming and fill gravity, so it
		// lays itself out over the whole window.
		secondaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		secondaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		secondaryDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams wlmp = secondaryDialog.getWindow().getAttributes();

        wlmp.gravity = Gravity.FILL;
        secondaryDialog.getWindow().setAttributes(wlmp);

		// On the listed Onyx device types the background gets a top inset of 16 scaled by
		// dpiMultiplier, tripled in full screen; with a multiplier of 2 that is 32 px, or 96 px in
		// full screen.
		if (mainApp.device.deviceType == finit.DEVICE_TYPE.devOnyxOld ||
				mainApp.device.deviceType == finit.DEVICE_TYPE.devOnyxMono ||
				mainApp.device.deviceType == finit.DEVICE_TYPE.devOnyxColor) {

			try {
				int insets = (int) (mainApp.dpiMultiplier * 16);
				InsetDrawable inset = new InsetDrawable(new ColorDrawable(0), 0, insets * (mainApp.pref.screen.isFullScreen != 0 ? 3 : 1), 0, 0);

				secondaryDialog.getWindow().setBackgroundDrawable(inset);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The keyboard is requested only once the dialog is shown, so the edit field's window
		// exists.
		secondaryDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				showKeyBoard(edit, secondaryDialog);
			}
		});

		secondaryDialog.show();
	}

	@Override
	protected void showContextMenu(View v) {
        FileListItem fli = (FileListItem) adapter.getItem(contextGridMenuItem);

        if (fli.type == 2) {
            int ff = R.layout.library_contextmenu;
            firstPopup = PopupDialogCollection.contextMenuForGrid(getThisDialog(), mGrid, v, ff, this, fli);
        } else
        if (getAdapter().getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.folders) {
            int ff = R.layout.openfile_contextmenu;
            firstPopup = PopupDialogCollection.contextMenuForGrid(getThisDialog(), mGrid, v, ff, this, fli);
        }
	}

	@Override
	protected void showOptionsDialog() {
		int ff = R.layout.library_settings;

        firstPopup = PopupDialogCollection.optionsMenu(getThisDialog(), btnOptions, ff, this);
	}

	@Override
	public String getTagDialog() {
		return "librarysimple";
	}

	@Override
	public TBaseDialog.TYPE_DIALOG getTypeDialog() {
		return TBaseDialog.TYPE_DIALOG.librarysimple;
	}

	@Override
	public boolean isContextMenuEnabledItem(Object item, int idItem) {
		FileListItem fmi = (FileListItem) item;

		if (getAdapter().getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.folders && fmi.type == 3) {
            switch (idItem) {
                case CONTEXT_MENU_GOTO:
                    return mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_scan_library);
                case CONTEXT_MENU_FAVORITES:
                    return true;
			}
		} else
		if (getAdapter().getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.folders && fmi.type == 0) {
			switch (idItem) {
				case CONTEXT_MENU_DELETE:
					// For type 0 folder items, id 2 (which adds a bookmark here) is enabled only
					// once a storage card is active.
					return (getAdapter().getState().libraryStateSimple.actCard != null);
				case CONTEXT_MENU_SCAN:
					return mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_scan_library);
			}
		} else
		switch (idItem) {
			case CONTEXT_MENU_READ:
				// Read and Properties are mutually exclusive, chosen by the openDialogsTap option;
				// Read also needs the file to exist.
				return fmi.fileExists && (fmi.type == 2) && mainApp.pref.options.openDialogsTap != 0;
			case CONTEXT_MENU_PROPERTIES:
				return (fmi.type == 2) && mainApp.pref.options.openDialogsTap == 0;
			case CONTEXT_MENU_FAVORITES:
				return (fmi.type == 2);
			case CONTEXT_MENU_GOTO:
				return (fmi.type == 2);
			case CONTEXT_MENU_DELETE:
				// Delete needs the scan command, an existing file and a lastOpenFile that does not
				// start with the item's path, then the device decides; with no lastOpenFile it
				// stays disabled.
				if (mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_scan_library) && fmi.fileExists) {
					if (lastOpenFile != null && !lastOpenFile.startsWith(fmi.fullPath))
						return mainApp.device.canDeleteBook(fmi.fullPath, true);
				}
				return false;
			case CONTEXT_MENU_COPYINTERNAL:
				// Copying to internal memory is offered only for existing files of type 2 that the
				// API wrapper reports as on external memory.
				return fmi.fileExists && (fmi.type == 2) && APIWrap.isExternalMemory(getContext(), fmi.fullPath);
		}
		return false;
	}

	@Override
	public void onContextMenuItemSelected(Object item, int idItem) {
		final FileListItem fmi = (FileListItem) item;

		// For type 3 items in folders mode, id 3 rescans the path built from sortedValue and
		// fullPath, and id 4 asks to delete the bookmark through actionDeleteBmk.
		if (getAdapter().getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.folders && fmi.type == 3) {
			switch (idItem) {
				case CONTEXT_MENU_GOTO:
                    TCommands cmds = mainApp.commands;
                    finit.ECOMMANDS cmd = finit.ECOMMANDS.command_scan_library;

                    if (cmds.isAvailableCommand(cmd)) {
                        cmds.commandSystem(cmd, 0, fmi.sortedValue + "/" + fmi.fullPath);
                    }
					break;
				case CONTEXT_MENU_FAVORITES:
					firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_fileopen_confirm_delete_bmk, actionDeleteBmk, fmi);
					break;
			}
		} else
		if (getAdapter().getState().libraryStateSimple.mode == LibraryStateSimple.LibraryMode.folders && fmi.type == 0) {
			switch (idItem) {
				// For type 0 folder items, id 2 adds the folder as a file bookmark and reports the
				// outcome in a toast.
				case CONTEXT_MENU_DELETE:
					if (!mainApp.base.addFileBookmark(fmi.fullPath)) {
						mainApp.device.showToast(mainApp.mainActivity, R.string.dialog_fileopen_addbookmark_error);
					} else {
						mainApp.device.showToast(mainApp.mainActivity, R.string.dialog_fileopen_addbookmark_ok);
					}
					break;
				case CONTEXT_MENU_SCAN:
                    TCommands cmds = mainApp.commands;
                    finit.ECOMMANDS cmd = finit.ECOMMANDS.command_scan_library;

                    if (cmds.isAvailableCommand(cmd)) {
						cmds.commandSystem(cmd, 0, fmi.fullPath);
					}
					break;
			}
		} else
		switch (idItem) {
			case CONTEXT_MENU_READ:
                // Opens the book directly through the adapter, bypassing properties.
                adapter.openFileReal(fmi.fullPath);
                break;
			case CONTEXT_MENU_PROPERTIES:
				openProperties(fmi, fmi.fullPath);
				break;

			case CONTEXT_MENU_FAVORITES:
				openFavor(fmi, true);
				break;

			case CONTEXT_MENU_DELETE:
                // Deleting asks for confirmation first, and only for type 2 items.
                if (fmi.type == 2) {
                    firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_fileopen_confirm_delete_file, actionDeleteFile, fmi);
                }
				break;

			case CONTEXT_MENU_COPYINTERNAL:
                TCustomDevice dev = mainApp.device;

				if (!dev.copyToInternal(fmi.fullPath))
					dev.showToast(mainApp.mainActivity, R.string.message_error_unknown);
				break;
			// Jumps to the item's authors and series; adapter is cast because only
			// AdapterLibrarySimple provides this navigation.
			case CONTEXT_MENU_GOTO:
                ((AdapterLibrarySimple)adapter).gotoAuthorsAndSeries(fmi);
				break;
		}

	}

	/**
	 * Asks before starting a new library scan; while the library service runs it only shows a
	 * toast that a scan is in progress.
	 */
	public void requestNewSync() {
		TCustomDevice dev = mainApp.device;
		if (!dev.isLibraryServiceRunning()) {
			firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_librarys_confirm_newscan, actionNewScan, null);
		} else {
			dev.showToast(mainApp.mainActivity, R.string.dialog_library_scannowrunning);
		}
	}

	/**
	 * On confirmation, deletes the scanned library, clears search strings from the current level
	 * down to 0 and returns to the start mode at level 0. Language, genre masks and scan date are
	 * reset; the file age, extension and addon filters are kept.
	 */
	protected IPopupDialogAction actionRemoveDB = new IPopupDialogAction() {
		@Override
		public void onAction(final Object obj) {
			mainApp.commands.commandSystem(finit.ECOMMANDS.command_delete_scan_library);

			for (int i = adapter.getState().libraryStateSimple.level; i >= 0; i--)
				adapter.getState().libraryStateSimple.arrSearchStr[i] = null;

			adapter.getState().libraryStateSimple.mode = LibraryStateSimple.LibraryMode.start;
			adapter.getState().libraryStateSimple.level = 0;
			adapter.getState().isSearch = false;
			adapter.getState().libraryStateSimple.libraryLang = null;
			adapter.getState().libraryStateSimple.libraryGanrePlus = 0;
			adapter.getState().libraryStateSimple.libraryGanreMinus = 0;
			adapter.getState().libraryStateSimple.libraryDateScan = 0;

			reload();
		}

		@Override
		public void onNoAction(final Object obj) {
            PopupDialogActionHelper.defaultOnNoAction(this, obj);
		}

		@Override
		public void onDismiss() {
            PopupDialogActionHelper.defaultOnDismiss(this);
		}
	};

	/**
	 * Closes the dialog before starting the scan, so the scan command runs with the library view
	 * gone.
	 */
	protected IPopupDialogAction actionNewScan = new IPopupDialogAction() {
		@Override
		public void onAction(final Object obj) {
			close();
			mainApp.commands.commandSystem(finit.ECOMMANDS.command_scan_library);
		}

		@Override
		public void onNoAction(final Object obj) {
            PopupDialogActionHelper.defaultOnNoAction(this, obj);
		}

		@Override
		public void onDismiss() {
            PopupDialogActionHelper.defaultOnDismiss(this);
		}
	};

	protected IPopupDialogAction actionDeleteFile = new IPopupDialogAction() {
		@Override
		public void onAction(final Object obj) {
			final FileListItem fmi = (FileListItem) obj;

			String fullPathFile = fmi.fullPath;
			// A path may carry a suffix after a '\1' character; only the part before it is the
			// file that gets deleted.
			int idx = fullPathFile.indexOf('\1');

			if (idx != -1) fullPathFile = fullPathFile.substring(0, idx);

			TCustomDevice dev = mainApp.device;
			if (dev.deleteFile(fullPathFile)) {
				dev.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_ok);

				// The deleted path is recorded in the state before reloading, so the reload can
				// use it.
				adapter.getState().libraryStateSimple.lastDeletedFile = fullPathFile;
				reload();
			} else {
				dev.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_error_file);
			}
		}

		@Override
		public void onNoAction(final Object obj) {
            PopupDialogActionHelper.defaultOnNoAction(this, obj);
		}

		@Override
		public void onDismiss() {
            PopupDialogActionHelper.defaultOnDismiss(this);
		}
	};

	protected IPopupDialogAction actionDeleteBmk = new IPopupDialogAction() {

		@Override
		public void onAction(final Object obj) {
			final FileListItem fmi = (FileListItem) obj;

			// Removes the bookmark by the item's lastReadId and reloads only on success.
			if (mainApp.base.deleteOneFileBookmark(false, fmi.lastReadId)) {
				mainApp.device.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_ok);
				reload();
			} else {
				mainApp.device.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_error_file);
			}
		}

		@Override
		public void onNoAction(final Object obj) {
            PopupDialogActionHelper.defaultOnNoAction(this, obj);
		}

		@Override
		public void onDismiss() {
            PopupDialogActionHelper.defaultOnDismiss(this);
		}
	};

	@Override
	public void doFavorChangeAction() {
		adapter.updateFavorMap();
		refresh();
	}

	@Override
	public void openFavor(FileListItem fnm, boolean primary) {
        // The favorites popup is kept in firstPopup when opened from the context menu and in
        // secondPopup otherwise.
        MyPopupWindow popup = PopupDialogCollection.favoritesEdit(getThisDialog(), mGrid, this, fnm.fullPath, true, primary);

        if (primary)
            firstPopup = popup;
        else
            secondPopup = popup;
	}

    /**
     * Only the search IME action applies the filter; other actions return false, so the default
     * handling runs.
     */
    private final TextView.OnEditorActionListener actionAddonFilter = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                realAddonFilter(v);
                return true;
            }
            return false;
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Hands the entered text to the adapter's acceptAddon, then hides the keyboard and closes the
     * popup.
     */
    private void realAddonFilter(TextView v) {
        ((AdapterLibrarySimple) getAdapter()).acceptAddon(v.getText().toString());
        hideKeyBoard(v, secondaryDialog);
        secodaryDialogClose();
    }

    @Override
    public void close() {
        super.close();

        // Clears the flag set in onCreateDialogCustomize once the dialog closes.
        WorkWriteLib.setVisualLibraryPresent(false);
    }

    @Override
    public void onStop() {
        // The state is saved only when the adapter and its library state exist, so stopping before
        // the adapter was created writes nothing.
        if (adapter != null && adapter.getState() != null && adapter.getState().libraryStateSimple != null) {
             saveAdapterStateToBase(true);
        }

        super.onStop();
    }

    /**
     * ConfigBase handle opened and closed inside each load or save call; it is not kept open
     * between calls.
     */
    private ConfigBase baseForConfig = null;

    @Override
    public void onSortSelected(int mode, boolean revers) {
        // Stores the new sort and reloads only when the mode or direction differs from the current
        // one; picking the same sort again does nothing.
        if (mode != getAdapter().getState().libraryStateSimple.getCurrentSort() || revers != getAdapter().getState().libraryStateSimple.getCurrentSortRev()) {
            getAdapter().getState().libraryStateSimple.setCurrentSort(mode);
            getAdapter().getState().libraryStateSimple.setCurrentSortRev(revers);

            reload();
        }
    }

    @Override
    protected void showSortDialog() {
        firstPopup = PopupDialogCollection.sortDialog(getThisDialog(), btnSort, this,
                getAdapter().getState().libraryStateSimple.getCurrentSortMode(),
                getAdapter().getState().libraryStateSimple.getCurrentSort(),
                getAdapter().getState().libraryStateSimple.getCurrentSortRev());
    }

    @Override
    protected void updateColumnWidth() {
        switch (adapter.getState().libraryStateSimple.mode) {
            case filedate:
            case format:
                int columnWidth = (int) (mainApp.globalRes.getDimension(R.dimen.fileopen_column_width));

                mGrid.setColumnWidth(columnWidth >> 1);
                setGridDevider();
                break;
            case lang:
                columnWidth = (int) (mainApp.globalRes.getDimension(R.dimen.library_column_width));

                mGrid.setColumnWidth(columnWidth >> 1);
                setGridDevider();
                break;
            case ganres:
            case datescan:
            case viewgoto:
                columnWidth = (int) (mainApp.globalRes.getDimension(R.dimen.library_column_width));

                mGrid.setColumnWidth(columnWidth);
                setGridDevider();
                break;
            case authors:
            case series:
            case title:
                // At level 1 of authors, series and titles the column fits a cover tile, plus the
                // bookshelf padding when the bookshelf is on, and never narrower than
                // column_tile_width; other levels use the base width.
                if (adapter.getState().libraryStateSimple.level != 1) {
                    super.updateColumnWidth();
                    break;
                }

                columnWidth =  (int) (mainApp.globalRes.getDimension(R.dimen.cover_tile_width));

                if (mainApp.pref.getOpenDialogBookShelf(getTypeDialog()))
                    columnWidth += bookshelfHorizontalPadding1;

                columnWidth = Math.max((int) (mainApp.globalRes.getDimension(R.dimen.column_tile_width)), columnWidth);

                mGrid.setColumnWidth(columnWidth);
                setGridDevider();
                break;
            case start:
                TPref mainApp_pref = mainApp.pref;

                // The start level uses the base width only when both metadata and tile view are
                // on, and the library width otherwise.
                if (mainApp_pref.getOpenDialogMetadata(getTypeDialog()) && mainApp_pref.getOpenDialogTile(getTypeDialog())) {
                    super.updateColumnWidth();
                    break;
                }
                columnWidth = (int) (mainApp.globalRes.getDimension(R.dimen.library_column_width));

                mGrid.setColumnWidth(columnWidth);
                setGridDevider();
                break;
            default:
                super.updateColumnWidth();
        }
    }

}
