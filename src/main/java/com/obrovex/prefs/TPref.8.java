package com.obrovex.prefs;

import android.view.KeyEvent;
import com.obrovex.mainApp;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.TMemIniFile2;
import com.obrovex.utils.finit;
import java.io.Serializable;

/**
 * Holds every settings group and writes them to two ini stores: internalTIF for per-install state
 * and sync accounts, externalTIF for reading, display, tap and book-style options.
 */
public class TPref implements Serializable {

	private boolean										isDay;
	public	TOneProfile									   profile = new TOneProfile();
	public TAnimation									  animation = new TAnimation();
	public TScreenState									 		screen = new TScreenState();
	public TOptions										    options = new TOptions();
	public	TInternalOptions							     intopt = new TInternalOptions();
	public TTaps										       taps = new TTaps();
	public TBookCSS									    bookCSS = new TBookCSS();


	/**
	 * Either store may be null; saveAll then skips that store's whole block.
	 */
	private TMemIniFile2								internalTIF = null;
	private TMemIniFile2								externalTIF = null;

	/**
	 * Writes all settings, the internal store first and then the external one, each flushed by its
	 * own UpdateFile call. Nothing is written when lock() fails. An exception stops the remaining
	 * writes, skips any UpdateFile not yet reached, and calls unlock().
	 */
	public void saveAll() {
		log("saveAll");
	  try {
			// A failed lock() means nothing is written to either store.
			if (!lock())
				return;
			if (internalTIF != null) {
				internalTIF.WriteString("SCREEN", "descript", "android");

				internalTIF.WriteInteger("SCREEN", "fullscreen", screen.isFullScreen);
				internalTIF.WriteBool("SCREEN", "autobacklight0", screen.autoBacklightDay);
				internalTIF.WriteBool("SCREEN", "autobacklight1", screen.autoBacklightNight);
				internalTIF.WriteInteger("SCREEN", "levelbacklight0", screen.levelBacklightDay);
				internalTIF.WriteInteger("SCREEN", "levelbacklight1", screen.levelBacklightNight);
				internalTIF.WriteInteger("SCREEN", "backlighthardwaremin", screen.backlightHardwareMin);
				
				internalTIF.WriteInteger("STATE", "startcnt", intopt.countStart);
				internalTIF.WriteInteger("STATE", "fontscale", intopt.fontScale);
				internalTIF.WriteInteger("STATE", "lang", intopt.appLang);
				
				internalTIF.WriteInteger("OPTIONS", "gammam", options.gammaMode1);
				internalTIF.WriteInteger("OPTIONS", "gammav", options.gammaValue);

				TCustomDevice customDevice = mainApp.customDevice;
				
				// The theme, and in pro mode the theme button color, are stored only on devAll0
				// devices that are not in e-ink mode. Elsewhere these keys are left as they are.
				if (customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && !intopt.isEink) {
					// Stored as an enum ordinal, so reordering the theme constants changes what
					// saved values mean.
					internalTIF.WriteInteger("OPTIONS", "theme", intopt.useTheme2.ordinal());
					if (mainApp.proMode)
						internalTIF.WriteInteger("OPTIONS", "themebutton", intopt.buttonColorForSystemTheme);
				}
				internalTIF.WriteBool("OPTIONS", "interfacetrouble", intopt.troubleCustomize);

				// On onyx devices the iseink key is never written.
				if (!customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
					internalTIF.WriteBool("OPTIONS", "iseink", intopt.isEink);

				internalTIF.WriteBool("OPTIONS", "previewpercent", intopt.preview_percent);
				// Free text goes through str2hex rather than being stored raw. The same applies to
				// the search mask and library paths.
				internalTIF.WriteString("OPTIONS", "lastsearch", str2hex(intopt.lastSearch));
				
				internalTIF.WriteString("SYNC", "DEVID", TCustomDevice.deviceId);
				internalTIF.WriteBool("SYNC", "syncsilennet", intopt.syncSilentifNoNetwork);
				internalTIF.WriteInteger("SYNC", "syncbmk", intopt.syncBookmark);
				internalTIF.WriteInteger("SYNC", "uplbook", intopt.syncUploadBook);					
				internalTIF.WriteInteger("SYNC", "backup", intopt.syncBackup);
				// The 64-bit sync id is split into two ints. The cast keeps the low 32 bits, e.g.
				// id 0x0000000500000007 gives idlo 7. When the id is rebuilt, idlo must be read as
				// unsigned, since a low half of 0x80000000 or more is stored as a negative int.
				internalTIF.WriteInteger("SYNC", "idlo", (int)(intopt.syncIdDevice & 0xFFFFFFFF));
				// Masking and shifting by 32 keeps the high half, e.g. 0x0000000500000007 gives
				// idhi 5.
				internalTIF.WriteInteger("SYNC", "idhi", (int)((intopt.syncIdDevice & 0xFFFFFFFF00000000L) >> 32));
				// Null strings are written as "" so the key is always present.
				internalTIF.WriteString("SYNC", "name", intopt.syncName != null ? intopt.syncName : "");
				internalTIF.WriteInteger("SYNC", "mode", intopt.syncAutoMode);
				internalTIF.WriteInteger("SYNC", "manual", intopt.syncManualMode);
				internalTIF.WriteBool("SYNC", "usehttps", intopt.networkUseHttps);
				internalTIF.WriteString("SYNC", "wdname", intopt.syncWebDAVName != null ? intopt.syncWebDAVName : "");
				// Passwords are stored only through finit.WritePass, never as the raw field.
				internalTIF.WriteString("SYNC", "wdpass", finit.WritePass(intopt.syncWebDAVPass != null ? intopt.syncWebDAVPass : ""));
				internalTIF.WriteString("SYNC", "wdaddr", intopt.syncWebDAVAddr1 != null ? intopt.syncWebDAVAddr1 : "");
				internalTIF.WriteBool("SYNC", "http1", intopt.syncWebDAVUseHTTP1);
				internalTIF.WriteString("SYNC", "ftpname", intopt.syncFTPName != null ? intopt.syncFTPName : "");
				internalTIF.WriteString("SYNC", "ftppass", finit.WritePass(intopt.syncFTPPass != null ? intopt.syncFTPPass : ""));
				internalTIF.WriteString("SYNC", "ftpaddr", intopt.syncFTPAddr != null ? intopt.syncFTPAddr : "");

				internalTIF.WriteString("SYNC", "sftpname", intopt.syncSFTPName != null ? intopt.syncSFTPName : "");
				internalTIF.WriteString("SYNC", "sftppass", finit.WritePass(intopt.syncSFTPPass != null ? intopt.syncSFTPPass : ""));
				internalTIF.WriteString("SYNC", "sftpaddr", intopt.syncSFTPAddr != null ? intopt.syncSFTPAddr : "");

				internalTIF.WriteString("OPTIONS", "lastshareclass", intopt.lastTextReceiverClass1 != null ? intopt.lastTextReceiverClass1 : "");
				internalTIF.WriteString("OPTIONS", "lastshareaction", intopt.lastTextReceiverAction != null ? intopt.lastTextReceiverAction : "");
				internalTIF.WriteString("OPTIONS", "lastshareimclass", intopt.lastImageReceiverClass != null ? intopt.lastImageReceiverClass : "");
				
				internalTIF.WriteInteger("OPTIONS", "lastprofile", intopt.lastLoadedProfile.getValue());
				
				internalTIF.WriteString("FILEOPEN", "search", str2hex(intopt.scanFileSearch1));

				internalTIF.WriteBool("TOP100", "authors", intopt.top100Authors);
				internalTIF.WriteBool("TOP100", "iagree", intopt.top100Add);

				internalTIF.WriteBool ("TTS", "pin", intopt.ttsPinned);
				internalTIF.WriteInteger("TTS", "pitch", intopt.ttsPitch);
				internalTIF.WriteInteger("TTS", "lp", intopt.ttsLastPoint1);
				internalTIF.WriteInteger("TTS", "volumephone", intopt.ttsVolume0);
				// A null or empty voice is stored as "".
				internalTIF.WriteString("TTS", "voice", intopt.ttsVoice != null && intopt.ttsVoice.length() > 0 ? intopt.ttsVoice : "");

				internalTIF.WriteInteger("STATE", "actedtag", intopt.activeEditTag);

				// Flushes the internal store. Every internal key must be written before this call.
				internalTIF.UpdateFile();
			}
			
			if (externalTIF != null) {
				externalTIF.WriteInteger("OPTIONS", "realpages", options.realCalcPages1);
				externalTIF.WriteInteger("FILEOPEN", "sort", intopt.sortFile);
				externalTIF.WriteBool("FILEOPEN", "invfavor", intopt.sortFavorReverse);
				externalTIF.WriteBool("FILEOPEN", "inverse", intopt.sortFileReverse);
				externalTIF.WriteInteger("FILEOPEN", "nsort", intopt.sortNetwork);
				externalTIF.WriteBool("FILEOPEN", "ninverse", intopt.sortNetworkReverse);
				externalTIF.WriteBool("BOOKMARKS", "deleteconfirm", intopt.bookmarkConfirmDelete);
				externalTIF.WriteInteger("BOOKMARKS", "bmkmarker", intopt.bookmarkDefaultMarker);
				externalTIF.WriteInteger("BOOKMARKS", "bmkquickmarker", intopt.bookmarkQuickDefaultMarker);
				externalTIF.WriteInteger("BOOKMARKS", "citemarkertype", intopt.citeDefaultMarker);
				externalTIF.WriteInteger("BOOKMARKS", "citequickmarker", intopt.citeQuickDefaultMarker);
				externalTIF.WriteInteger("BOOKMARKS", "sort", intopt.bookmarkSort1);
				externalTIF.WriteBool("BOOKMARKS", "usetext", intopt.bookmarkUseBookText);

				externalTIF.WriteInteger("DEBUG", "onyxprocess", intopt.debugonyx);
				externalTIF.WriteInteger("DEBUG", "onyxprocess2", intopt.debugonyx2);

				externalTIF.WriteBool("OPTIONS", "unionbacklight", screen.unionBacklight);
				externalTIF.WriteInteger("OPTIONS", "keepbacklight", screen.keepBacklight);
				externalTIF.WriteBool("OPTIONS", "shadowbacklight", screen.shadowBacklight);
				TCustomDevice customDevice = mainApp.customDevice;
				// Refresh rate and dithering are written only on usereink or onyx devices.
				// usereink is checked first, so a device matching both takes this branch.
				if (customDevice.isDevice(TCustomDevice.IS_DEVICE.usereink)) {
					externalTIF.WriteInteger("OPTIONS", "refreshrate", screen.refreshRate);
					externalTIF.WriteBool("OPTIONS", "dithering", screen.einkUseDitering);
				}else if (customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
					externalTIF.WriteBool("OPTIONS", "snowfield", screen.regal);
					externalTIF.WriteInteger("OPTIONS", "refreshrate", screen.refreshRate);
					externalTIF.WriteBool("OPTIONS", "refreshobj", screen.updateIfObject1);
					externalTIF.WriteBool("OPTIONS", "refreshdlg", screen.updateIfDialog);
					externalTIF.WriteBool("OPTIONS", "refreshres", screen.updateIfResume);
					externalTIF.WriteBool("OPTIONS", "refreshact", screen.updateDisable);
					externalTIF.WriteBool("OPTIONS", "fastscroll", screen.useFastScroll1);
					externalTIF.WriteBool("OPTIONS", "dithering", screen.einkUseDitering);
				}
				
				externalTIF.WriteBool("OPTIONS", "editsrc", options.saveAsSRC);
				externalTIF.WriteBool("OPTIONS", "foldsupport", options.supportFolded);
				// Enums are stored by ordinal, as are infostatus and infoheader. Reordering a
				// constant changes the meaning of stored values.
				externalTIF.WriteInteger("OPTIONS", "hyph", options.hyph_lang.ordinal());
				externalTIF.WriteInteger("OPTIONS", "infostatus", options.infoStatus.ordinal());
				externalTIF.WriteInteger("OPTIONS", "infoheader", options.infoHeader.ordinal());
				externalTIF.WriteBool("OPTIONS", "contentonprogress", options.contentOnProgress);
				externalTIF.WriteInteger("OPTIONS", "statusparam", options.progressLineParam);
				externalTIF.WriteBool("OPTIONS", "sysstatusmenu", options.statusBarUseMenuColor);
				
				// This key sits in the PROFILE section even though the value comes from options.
				externalTIF.WriteInteger("PROFILE", "shownotes", options.showNotesOnPage);
				externalTIF.WriteBool("OPTIONS", "disableseparator", options.disableTurnBitmap1);
				externalTIF.WriteBool("OPTIONS", "autosaveprofiles", options.autosaveProfiles);
				externalTIF.WriteInteger("OPTIONS", "citeline", profile.underlineStyle);

				if (customDevice.isDevice(TCustomDevice.IS_DEVICE.standart)) {
					// Selection colors are written only on standart devices. Masking drops the
					// alpha byte, e.g. 0xFF336699 is stored as 0x336699.
					externalTIF.WriteInteger("OPTIONS", "colorselect", profile.selectionColor[0] & 0xffffff);
					externalTIF.WriteInteger("OPTIONS", "colorfind", profile.selectionColor[1] & 0xffffff);
					// Only the low 16 bits are kept here, e.g. 0xFF336699 is stored as 0x6699.
					externalTIF.WriteInteger("OPTIONS", "colorsupport", profile.selectionColor[5] & 0xffff);
				}
				
				externalTIF.WriteBool("OPTIONS", "progressfullline", options.progressFullLine);
				// An empty or null status font is not written, so the key keeps whatever the store
				// already holds.
				if (options.statusFont1 != null && options.statusFont1.length() > 0)
					externalTIF.WriteString("OPTIONS", "interfacefont", options.statusFont1);
				externalTIF.WriteInteger("OPTIONS", "notesitems", options.notesItemsOnPageCount);
				externalTIF.WriteInteger("OPTIONS", "statussize", options.statusSize);
				externalTIF.WriteBool("OPTIONS", "statusbold", options.statusBold);
				externalTIF.WriteBool("OPTIONS", "statusreverse", options.statusReverse);
				externalTIF.WriteBool("OPTIONS", "statuslongclick", options.statusLongClick);
				externalTIF.WriteInteger("OPTIONS", "useheader", options.useHeader);
				externalTIF.WriteInteger("OPTIONS", "usestatus", options.useStatus);
				externalTIF.WriteInteger("OPTIONS", "useprogress", options.useProgress);
				
				externalTIF.WriteBool("OPTIONS", "rotateos", options.rotate_onyx_usesystem);
				// Rotation is written unless the device is a non-old onyx set to use system
				// rotation.
				if (!customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx) || customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old) || !mainApp.prefs.options.rotate_onyx_usesystem) {
					externalTIF.WriteInteger("OPTIONS", "rotate", options.rotate_current1);
					externalTIF.WriteInteger("OPTIONS", "rotateprev", options.rotate_prev1);
				}
				externalTIF.WriteInteger("OPTIONS", "pagesize", options.pageSize);
				// The private day flag is persisted here under OPTIONS.
				externalTIF.WriteBool("OPTIONS", "day", isDay);
				externalTIF.WriteInteger("OPTIONS", "backaction", options.backAction1);
				externalTIF.WriteInteger("OPTIONS", "imagescale", options.imageScale);
					
				externalTIF.WriteBool("OPTIONS", "nightfilter", options.useNightFiler);
				
				externalTIF.WriteInteger("OPTIONS", "longtapmode", options.longTapMode);
				externalTIF.WriteBool("OPTIONS", "longtaplink", options.openLinkLongTap);
				externalTIF.WriteBool("OPTIONS", "pinchfontsize", options.pinchFontSize);
				externalTIF.WriteInteger("OPTIONS", "usedoubletap", options.useDoubleTap);

				externalTIF.WriteInteger("OPTIONS", "sidebacklightl", options.sideBacklightLeft1);
				externalTIF.WriteInteger("OPTIONS", "sidebacklightr", options.sideBacklightRight1);
				
				externalTIF.WriteBool("OPTIONS", "listdevider", options.useListSeparator);
				
				externalTIF.WriteInteger("OPTIONS", "dictionarya", options.dictionaryWord);
				externalTIF.WriteInteger("OPTIONS", "dictionaryb", options.dictionaryPhrase);
				
				externalTIF.WriteInteger("OPTIONS", "opendialogtap", options.openDialogsTap);
				
				if (mainApp.proMode) {
					externalTIF.WriteBool("OPTIONS", "usenotofonts", options.useFontsNoto);
					externalTIF.WriteBool("OPTIONS", "usesystemfonts", options.useFontsSystem);
				}
				externalTIF.WriteBool("OPTIONS", "fullskin", options.useFullscreenSkin);
				externalTIF.WriteInteger("OPTIONS", "usenotch", options.useNotch1);
				externalTIF.WriteInteger("OPTIONS", "autoscrollroll", options.autoscrollMode);
				externalTIF.WriteBool("OPTIONS", "dialogusecover", options.dialogUseCover);
				externalTIF.WriteBool("OPTIONS", "dialogsmalltitles", options.dialogSmallTitles);
				externalTIF.WriteInteger("OPTIONS", "dialogscalex", options.dialogTextScaleX);
				externalTIF.WriteInteger("OPTIONS", "statusscalex", options.statusTextScaleX);
				
				externalTIF.WriteInteger("KEYS", "verticalswipe", taps.verticalSwipe);
				externalTIF.WriteBool("KEYS", "horizontalswipe", taps.horizontalSwipeDisable);

				externalTIF.WriteInteger("ANIMATION", "type", animation.type);
				externalTIF.WriteInteger("ANIMATION", "time", animation.time);
				externalTIF.WriteInteger("ANIMATION", "always", animation.always);
				
				// Key settings are written as "key" plus the decimal keycode, e.g. key24 for
				// KEYCODE_VOLUME_UP. Only codes below TTaps.KEYCODE_SUPPORTED_MAX are written, and
				// Back and modifier keys are always skipped.
				for (int i = 0; i < TTaps.KEYCODE_SUPPORTED_MAX; i++) {
					if (i == KeyEvent.KEYCODE_BACK)
						continue;
					if (KeyEvent.isModifierKey(i))
						continue;
					// volume keys are always written, other keys only when assigned
					if (taps.keys[i] == 0 && i != KeyEvent.KEYCODE_VOLUME_UP && i != KeyEvent.KEYCODE_VOLUME_DOWN)
						continue;
					externalTIF.WriteInteger("TAPSANDSWIPES", "key" + Integer.toString(i), taps.keys[i]);
				}
				// Tap zones use 1-based key names: st1..st9 hold shortTaps[0..8], and lt1..lt9 the
				// long taps.
				for (int i = 0; i < 9; i++)
					externalTIF.WriteInteger("TAPSANDSWIPES", "st" + Integer.toString(i + 1), taps.shortTaps[i]);
				for (int i = 0; i < 9; i++)
					externalTIF.WriteInteger("TAPSANDSWIPES", "lt" + Integer.toString(i + 1), taps.longTaps[i]);
				// The four double-swipe entries are stored as ds1..ds4.
				for (int i = 0; i < 4; i++)
					externalTIF.WriteInteger("TAPSANDSWIPES", "ds" + Integer.toString(i + 1), taps.doubleSwipe[i]);
				externalTIF.WriteInteger("TAPSANDSWIPES", "sdt", taps.shortDoubleTap);
				externalTIF.WriteInteger("TAPSANDSWIPES", "ldt", taps.longDoubleTap);
                externalTIF.WriteInteger("TAPSANDSWIPES", "stt",taps.thirdTap);
				externalTIF.WriteInteger("TAPSANDSWIPES", "tapstatus", taps.status);
				externalTIF.WriteInteger("TAPSANDSWIPES", "tapheader", taps.header);

				// Quick panel keys use 0-based names, qpan0..qpan9, unlike the tap and swipe keys
				// above.
				for (int i = 0; i < 10; i++)
					externalTIF.WriteInteger("TAPSANDSWIPES", "qpan" + Integer.toString(i), taps.quickPanel1[i]);

				externalTIF.WriteInteger("FILEOPEN", "meta0", options.scanFileMetadata);
				externalTIF.WriteInteger("FILEOPEN", "tile0", options.scanFileTile1);
				externalTIF.WriteInteger("FILEOPEN", "bookshelf", options.scanFileBookShelf);
				
				externalTIF.WriteBool("BOOKSFB2", "fb2styles", bookCSS.enableFB2CSS);
				externalTIF.WriteBool("BOOKSFB2", "fb2subtitles", bookCSS.enableFB2Subtitles);
				externalTIF.WriteBool("BOOKSFB2", "fb2allseries", bookCSS.enableFB2AllSeries);

				externalTIF.WriteBool("BOOKSFB2", "tables", bookCSS.cssFB2Tables);
				externalTIF.WriteBool("BOOKSFB2", "cssvm", bookCSS.cssFB2VMargin);
				externalTIF.WriteBool("BOOKSFB2", "csshm", bookCSS.cssFB2HMargin);
				externalTIF.WriteBool("BOOKSFB2", "cssindent", bookCSS.cssFB2Indent);
				externalTIF.WriteBool("BOOKSFB2", "cssjustify", bookCSS.cssFB2Justify);
				externalTIF.WriteBool("BOOKSFB2", "cssfontsize", bookCSS.cssFB2FontSize);
				
				externalTIF.WriteBool("BOOKSEPUB", "tables", bookCSS.cssEPUBTables);
				externalTIF.WriteBool("BOOKSEPUB", "cssdclr", bookCSS.cssEPUBDisColor);
				externalTIF.WriteBool("BOOKSEPUB", "cssvm", bookCSS.cssEPUBVMargin);
				externalTIF.WriteBool("BOOKSEPUB", "csshm", bookCSS.cssEPUBHMargin);
				externalTIF.WriteBool("BOOKSEPUB", "cssindent", bookCSS.cssEPUBIndent);
				externalTIF.WriteBool("BOOKSEPUB", "cssjustify", bookCSS.cssEPUBJustify);
				externalTIF.WriteBool("BOOKSEPUB", "cssfontsize", bookCSS.cssEPUBFontSize);

				externalTIF.WriteBool("BOOKSHTML", "tables", bookCSS.cssHTMLTables);
				externalTIF.WriteBool("BOOKSHTML", "cssdclr", bookCSS.cssHTMLDisColor);
				externalTIF.WriteBool("BOOKSHTML", "cssvm", bookCSS.cssHTMLVMargin);
				externalTIF.WriteBool("BOOKSHTML", "csshm", bookCSS.cssHTMLHMargin);
				externalTIF.WriteBool("BOOKSHTML", "cssindent", bookCSS.cssHTMLIndent);
				externalTIF.WriteBool("BOOKSHTML", "cssjustify", bookCSS.cssHTMLJustify);
				externalTIF.WriteBool("BOOKSHTML", "cssfontsize", bookCSS.cssHTMLFontSize);

				externalTIF.WriteBool("BOOKSCHM", "tables", bookCSS.cssCHMTables);
				externalTIF.WriteBool("BOOKSCHM", "cssdclr", bookCSS.cssCHMDisColor);
				externalTIF.WriteBool("BOOKSCHM", "cssvm", bookCSS.cssCHMVMargin);
				externalTIF.WriteBool("BOOKSCHM", "csshm", bookCSS.cssCHMHMargin);
				externalTIF.WriteBool("BOOKSCHM", "cssindent", bookCSS.cssCHMIndent);
				externalTIF.WriteBool("BOOKSCHM", "cssjustify", bookCSS.cssCHMJustify);
				externalTIF.WriteBool("BOOKSCHM", "cssfontsize", bookCSS.cssCHMFontSize);

				externalTIF.WriteBool("BOOKSOFFICE", "tables", bookCSS.cssOfficeTables);
				externalTIF.WriteBool("BOOKSOFFICE", "cssvm", bookCSS.cssOfficeVMargin);
				externalTIF.WriteBool("BOOKSOFFICE", "csshm", bookCSS.cssOfficeHMargin);
				externalTIF.WriteBool("BOOKSOFFICE", "cssindent", bookCSS.cssOfficeIndent);
				externalTIF.WriteBool("BOOKSOFFICE", "cssjustify", bookCSS.cssOfficeJustify);
				externalTIF.WriteBool("BOOKSOFFICE", "cssfontsize", bookCSS.cssOfficeFontSize);

				externalTIF.WriteBool("BOOKS", "usetopfirst", bookCSS.useTopMarginForFirstItem);
				externalTIF.WriteBool("BOOKS", "inversestyles", bookCSS.enableInverseStyles);
				externalTIF.WriteInteger("BOOKS", "preparedialog", bookCSS.prepareDialog);

				// Twelve style slots are written with a hex suffix, style0..style9, then stylea
				// and styleb. A slot whose save string is null is not written.
				for (int i = 0; i < 12; i++) {
					String t = TBookCSS.getString4SaveOneStyles(bookCSS.arrStyles[i]);
					if (t != null) {
						externalTIF.WriteString("BOOKS", "style" + Integer.toHexString(i), t);
					}
				}
				
				externalTIF.WriteInteger("LIBRARY", "firstletter", options.libraryUseFirstLetter);
				externalTIF.WriteInteger("LIBRARY", "usepath", options.libraryPath);
				externalTIF.WriteBool("LIBRARY", "nomedia", options.libraryUseNoMedia);
				
				externalTIF.WriteBool("LIBRARY", "aliases", options.libraryUseAliases);

				externalTIF.WriteInteger("LIBRARY", "opdsfavor", options.opdsDownload2Favor);
				externalTIF.WriteInteger("LIBRARY", "pagelimit", options.libraryBookListPageLimit);
				externalTIF.WriteBool("LIBRARY", "cyrfirst", options.libraryCyrillicFirst);
				externalTIF.WriteBool("LIBRARY", "usenick", options.libraryUseAuthorNick);
				externalTIF.WriteString("LIBRARY", "ctpath", str2hex(options.libraryCustomPath));
				externalTIF.WriteString("LIBRARY", "dlpath", str2hex(options.opdsDownloadPath1));
				
				externalTIF.WriteBool("TTS", "timerpin", options.ttsTimerPinned);
				externalTIF.WriteInteger("TTS", "speed", options.ttsSpeed);
				externalTIF.WriteInteger("TTS", "time", options.ttsTimeOut);
				externalTIF.WriteInteger("TTS", "pause", options.ttsPause);
				externalTIF.WriteInteger("TTS", "sel", options.ttsSelectedAsStart1);
				externalTIF.WriteBool("TTS", "simple", options.ttsSimpleMenu);
				externalTIF.WriteBool("TTS", "volctrl", options.ttsVolumeControl);
				externalTIF.WriteInteger("TTS", "notes", options.ttsReadNotes);
				// Motion settings are written only when the device reports an accelerometer.
				if (mainApp.customDevice.supportAccelerometer) {
					externalTIF.WriteBool("TTS", "sensor", options.ttsUseMotion);
					// The motion value is stored as hundredths and truncated, e.g. 0.357 becomes
					// 35.
					externalTIF.WriteInteger("TTS", "sensorvalue", (int) (options.ttsMotionValue * 100.0));
				}
				externalTIF.WriteBool("TTS", "allpar", options.ttsReadAllParagraph);
				externalTIF.WriteBool("TTS", "image", options.ttsImage);
				externalTIF.WriteBool("TTS", "timerstop", options.ttsStopAfterTimer);
				externalTIF.WriteInteger("TTS", "alarm", options.ttsAlarm);
				externalTIF.WriteInteger("TTS", "swx", options.ttsSwipeX);
				externalTIF.WriteInteger("TTS", "dswx", options.ttsDoubleSwipeX);
				externalTIF.WriteInteger("TTS", "swy", options.ttsSwipeY);
				externalTIF.WriteInteger("TTS", "dswx", options.ttsDoubleSwipeY);
				externalTIF.WriteInteger("TTS", "zm", options.ttsZoom);
				externalTIF.WriteBool("TTS", "bclght", options.ttsKeepBacklight);
				externalTIF.WriteBool("TTS", "volovr", options.ttsVolumeAsTrack);
				externalTIF.WriteInteger("TTS", "addbmk", options.ttsAddBMK);

				//profiles
				saveProfile(externalTIF);

				// saveProfile(externalTIF) runs before this flush so the profile keys land in the
				// same file update.
				externalTIF.UpdateFile();

				// With autosave on, the last loaded profile is saved on its own after the external
				// store has been flushed.
				if (options.autosaveProfiles) {
					saveProfile(intopt.lastLoadedProfile);
				}
			}
		} catch (Exception e) {
			// Writes made before the failure may stay in the store objects without being flushed.
			unlock();
			e.printStackTrace();
		}
	}
}
