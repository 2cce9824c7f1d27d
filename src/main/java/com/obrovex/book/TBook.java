/*
 * Acts as the app's single facade over the book rendering engine. It opens and closes books,
 * builds the engine's format bit mask from the CSS preferences, and pushes profile, colour, font
 * and CSS settings into the engine. After each engine change, updatePosition copies the page state
 * into bookInfo. Navigation that records history goes through the TGotoStack in bookStack, whose
 * entries can also point back to a previously opened book. Reading and text-to-speech time are
 * accumulated here and exposed through read-and-reset accessors. Status-line text is derived from
 * bookInfo and the table of contents.
 */
package com.obrovex.book;

import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.bookobj.AlUtilFunc;
import com.obrovex.engbook.forpublic.AlArchiveFileEntry;
import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.AlPublicProfileOptions;
import com.obrovex.engbook.forpublic.BookMetadata;
import com.obrovex.engbook.forpublic.BookPosition;
import com.obrovex.engbook.forpublic.ChapterEntry;
import com.obrovex.engbook.forpublic.ContentItem;
import com.obrovex.engbook.forpublic.EmbeddedFont;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.forpublic.EngBookmark;
import com.obrovex.engbook.forpublic.EngNotify;
import com.obrovex.engbook.forpublic.EngineOptions;
import com.obrovex.engbook.forpublic.FindResult;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.forpublic.ImageData;
import com.obrovex.engbook.forpublic.ScrollVariant;
import com.obrovex.engbook.forpublic.SelectionRange;
import com.obrovex.engbook.forpublic.ServiceColors;
import com.obrovex.engbook.forpublic.TapInfo;
import com.obrovex.engbook.forpublic.TtsData;
import com.obrovex.engbook.forpublic.TtsPoint;
import com.obrovex.engbook.util.SeriesEntry;
import com.obrovex.engbook.util.AlOneFont;
import com.obrovex.libservice.BookInfoLoader;
import com.obrovex.mainApp;
import com.obrovex.prefs.TBookCSS;
import com.obrovex.prefs.TOneProfile;
import com.obrovex.readbase.TBase;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.NEWOnyxStat;
import com.obrovex.utils.SyncAll.UploadFileWorker;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.TStatusView;
import com.obrovex.viscomp.dialogs.IUpdateAfterSearch;
import com.obrovex.viscomp.dialogs.IUpdateBookPosition;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.bookmarks.AlOneBookmarkItem;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements EngBookListener so that engine notifications for open and search completion arrive in
 * engBookGetMessage. Much of its state (bookInfo, bookStack, bookPosition, engOptions) is public
 * and read directly by other parts of the app.
 */
public class TBook implements EngBookListener {
    /**
     * Events passed to readTimeAdd and ttsTimeAdd; only open, pageTurn and close2 change the TTS
     * timer, while all of them are forwarded to the device statistics object.
     */
    public enum BOOKTIME_EVENT { open, onResume, pageTurn, onPause, close2 }

    private static final String TAG = "book";

    private static final boolean USE_REAL_LOCK = false;
    // flag bit of a stack entry that holds the id of a previously opened book instead of a position
    private static final int BACKWARD_BOOK = 0x40000000;

	/**
	 * One slot of the go-to stack; pos holds a text position, or a book id with BACKWARD_BOOK set.
	 */
	static class StackPoint {
		int pos;
		String bookName = null;
	}

	/**
	 * Fixed-size history of jump positions with a cursor: entries 0..size-1 are the recorded
	 * history and current is where the reader stands. getAllPos writes size + 1 entries, matching
	 * what reinit parses back. Every mutating call sets need_save so the owner knows to persist
	 * it.
	 */
	public static class TGotoStack {
		public String getAllText() {
			return "";
		}
		
		/**
		 * One extra slot beyond MAX_STACK_POINT, so forward can read data[current + 1] and
		 * getAllPos can emit index size while current is still below the limit.
		 */
		private final StackPoint[] data = new StackPoint[finit.MAX_STACK_POINT + 1];
		public boolean need_save = false;

		/**
		 * current is the cursor and size is the number of recorded entries; push keeps them equal,
		 * while backward and toPos move current below size.
		 */
		public int current, size;

		public TGotoStack() {
			for (int i = 0; i <= finit.MAX_STACK_POINT; i++)
				data[i] = new StackPoint();

			clear();
		}

		/**
		 * Only resets the counters; the slot objects are reused and their old values are simply
		 * overwritten by later pushes.
		 */
		void clear() {
			need_save = true;
			current = size = 0;
		}

		/**
		 * Records a jump origin at the cursor. When there is room it overwrites data[current], and
		 * size becomes the new current, which discards any forward history. When the stack is
		 * full, the oldest entry is shifted out. Example: on an empty stack, push(null, 100) then
		 * push(null, 200) gives current = size = 2, and a further push(null, 200) is ignored.
		 */
		public void push(String bookName, int pos) {
			need_save = true;
			// A position equal to the entry just below the cursor is skipped, so repeated jumps
			// from the same place do not fill the stack with duplicates.
			if (current <= 0 || pos != data[current - 1].pos) {
				if (current < finit.MAX_STACK_POINT) {
					data[current].pos = pos;
					data[current].bookName = bookName;
					size = ++current;
				} else {
					// Full stack: entries move down one slot, index 0 is lost, and the new value
					// goes into the last normal slot; current and size keep their values.
					for (int i = 1; i < finit.MAX_STACK_POINT; i++) {
						data[i - 1].pos = data[i].pos;
						data[i - 1].bookName = data[i].bookName;
					}
					data[finit.MAX_STACK_POINT - 1].pos = pos;
					data[finit.MAX_STACK_POINT - 1].bookName = bookName;
				}
			}
		}

        /**
         * Restores the stack from the ';'-separated string produced by getAllPos. Example: allPos
         * "10;20;35;", aSize 2, aCurrent 1 and tmpBookPos 100 parse three values, which equals
         * aSize + 1, so current becomes 1 and size becomes 2. Book names are not restored.
         */
        public boolean reinit(int aCurrent, int aSize, String allPos, String allText, int tmpBookPos) {
			clear();

			// Rejects an impossible cursor or size with false, leaving the stack empty.
			if ((aCurrent < 0) || (aCurrent > aSize) || (aSize > finit.MAX_STACK_POINT))
				return false;

            int[] tmpdata = new int[finit.MAX_STACK_POINT + 1];

			int subpos = 0;

            int end;

            // indexOf(';') >= 1 stops at a missing separator and also at an empty field such as
            // ";;".
            while (subpos <= finit.MAX_STACK_POINT && (end = allPos.indexOf(';')) >= 1) {
                tmpdata[subpos] = finit.customStringToInt(allPos.substring(0, end), -1);
                // A negative value ends the scan, as does a plain position at or beyond
                // tmpBookPos; entries flagged with BACKWARD_BOOK are book ids and are exempt from
                // that bound.
                if (tmpdata[subpos] < 0 || (tmpdata[subpos] >= tmpBookPos && (tmpdata[subpos] & BACKWARD_BOOK) == 0))
                    break;

                subpos++;
                allPos = allPos.substring(end + 1);
            }

            // When the number of parsed values does not equal aSize + 1, the stack stays cleared
            // and the method still returns true.
            if (subpos != aSize + 1)
                return true;

			current = aCurrent;
			size = aSize;
			for (int i = 0; i <= size; i++) {
				data[i].pos = tmpdata[i];
				data[i].bookName = null;
			}

			need_save = true;

			return true;
		}

		/**
		 * Jumps directly to entry pos, which must be in 0..size-1, and returns its position, or
		 * -1. Unlike forward and backward, it does not store the reader's current position into
		 * the slot being left.
		 */
		public int toPos(int pos) {
			need_save = true;
			if (pos >= 0 && pos < size) {
				current = pos;
				return data[current].pos;
			}
			return -1;
		}

		/**
		 * Saves the reader's present position into the current slot, so a later backward returns
		 * there, then advances the cursor and returns the next entry; -1 when nothing lies ahead.
		 */
		public int forward(int tmp_pos) {
			need_save = true;
			if (current < size) {
				data[current].pos = tmp_pos;
				return data[++current].pos;
			}
			return -1;
		}

		/**
		 * Saves the present position into the current slot and steps back one entry. A plain
		 * position is returned as is.
		 */
		public int backward(int tmp_pos) {
			need_save = true;
			if (current > 0) {
				data[current].pos = tmp_pos;

				current--;
				// If the previous entry is a book marker, the cursor is restored and the flagged
				// value is returned. gotoBackward then sees BACKWARD_BOOK and opens that book
				// instead of moving within the text.
				if ((data[current].pos & BACKWARD_BOOK) == 0)
					return data[current].pos;
				
				current++;
				return data[current - 1].pos;
			}
			return -1;
		}
		
		/**
		 * Serialises entries 0..size, each followed by ';'. For example, size 2 with positions 10,
		 * 20 and 35 gives "10;20;35;".
		 */
		public String getAllPos() {
			StringBuilder tmpStr = new StringBuilder();
			
			for (int i = 0; i <= size; i++) {
				tmpStr.append(data[i].pos);
				tmpStr.append(';');
			}
			return tmpStr.toString();
		}

		public boolean isAvailableForward() {
			return current < size;
		}

		public boolean isAvailableBackward() {
			return current > 0;
		}
	}

	/**
	 * One table-of-contents entry: the chapter name, its text position (-1 until set), its nesting
	 * level and the engine's own ContentItem in baseadr.
	 */
	public static class TContent {
		public String name;
		public int num;
		public int pos = -1;
		public int level = 0;
		public ContentItem baseadr = null;
	}

	public static class TEditInfo {
		public String text;
		public String path;
		public int start;
		public int end;

		public String resultBookName1;
	}

	/**
	 * Open-time settings passed to the engine, and to the base for per-book parameters, on top of
	 * the engine's FormatSettings.
	 */
	public static class TReaderBookOptions extends FormatSettings {
		public String bookName;
		public String crc;
		public boolean exists;

		public long realSize;
		/**
		 * Id of the book that was open before a switch from the updated list, or -1;
		 * engBookGetMessage turns it into a BACKWARD_BOOK stack entry.
		 */
		public long prevFileNumber = 0;
	}

	/**
	 * Snapshot of the open book: metadata filled on OPENBOOK, and position and page data copied by
	 * updatePosition. Positions and page numbers use -1 for unknown.
	 */
	public static class TBookInfo {
		/**
		 * volatile so that a change to opened made on one thread is seen by others.
		 */
		public volatile boolean opened;
		public int shtamp, readPositionStart, readPositionEnd;
		public int size;
		public float percent;

		public long readTime, ttsTime, realSize;
		
        public int cpRead, cpNeed, cpDef;
		public long paramOpen;

        public int pages, page, pageSize, marginLeft, marginRight,
                skinTop, skinBottom, coverSize;

		public boolean isLastPage, isFirstPage, isText, hasCover, savedTop100, supportEdit, supportChangeCP, supportSource;
		public String fileReal, filePath, fileName, fileFavor, mimetype, title, crc, annotation, 
				openedProp, lang, year2;
		public ArrayList<String> authors, genres;
		public ArrayList<SeriesEntry> series;
		public ArrayList<TContent> content;
		public ArrayList<ChapterEntry> imageList;

		public int findResultItem;

		public long bookId;
		public int cntObject;

		public TBookInfo() {
			readPositionStart = -1;
			readPositionEnd = -1;
			shtamp = -1;
			content = new ArrayList<>();
			mimetype = "text/*";
			series = null;
			authors = null;
			genres = null;
			findResultItem = 0;
			imageList = null;

			savedTop100 = false;

			clear();
		}

		/**
		 * Resets the per-book state while keeping the same content list instance. mimetype, size,
		 * crc, cover flags and code pages are not touched here; the next OPENBOOK message
		 * overwrites them.
		 */
		public void clear() {
			opened = false;
			
            readPositionStart = readPositionEnd = shtamp = -1;
			cntObject = 0;
			filePath = null;
			fileReal = null;
			fileName = null;
			title = null;
			lang = null;
			year2 = null;
			coverSize = 0;
			authors = null;
			genres = null;
			series = null;
			content.clear();

			page = pages = -1;
			percent = 0;
			isText = false;
            bookId = -1;
			annotation = null;

			marginLeft = marginRight = skinTop = skinBottom = 0;

			readTime = ttsTime = 0;
			findResultItem = 0;
		}
	}

	private final EngNotify notifyUI = new EngNotify();
	/**
	 * The engine that all layout, navigation, search and rendering calls are delegated to.
	 */
	private final AlBookEng engine = new AlBookEng();
	private final BookInfoLoader metadata = new BookInfoLoader();
	public final EngineOptions engOptions = new EngineOptions();
	private final TReaderBookOptions bookOptions = new TReaderBookOptions();
	public final BookPosition bookPosition = new BookPosition();
	/**
	 * Service bitmaps are kept in fields so updatePageDelitimer can rebuild them and freeAll can
	 * release them.
	 */
	private AlBitmap error_bitmap = null;
	private AlBitmap wait_bitmap = null;
	private AlBitmap turn_bitmap = null;
	private AlBitmap selStart_bitmap = null;
	private AlBitmap selEnd_bitmap = null;
	/**
	 * Result code of the last engine call that reports one; the code in this file treats 0 as
	 * success.
	 */
	private int engRes;
	/**
	 * Selection mode seen at the last updatePosition call, used to detect the switch from no
	 * selection to a started selection.
	 */
	public EngBookMyType.TAL_SCREEN_SELECTION_MODE screenMode;
	public final List<String> listFont = new ArrayList<>();

	public final TBookInfo bookInfo = new TBookInfo();
	/**
	 * History used by gotoPos, gotoForward, gotoBackward and gotoStackNum; it is cleared whenever
	 * a book is opened.
	 */
	public final TGotoStack bookStack = new TGotoStack();

	private String activeImageName = null;
    private ImageData activeImage = null;
	/**
	 * Lets openLastFile open the last book only once per start, unless forced or disabled by
	 * notNeedLoadLastBook.
	 */
	private boolean needLoadBookOnStart = true;

	public TEditInfo editInfo = new TEditInfo();
    /**
     * The start stamps are wall-clock milliseconds; the deltas collect time since the last
     * read-and-reset call.
     */
    private long readTimeStart = 0;
    private long readTimeDelta = 0;
    private long ttsTimeStart = 0;
    private long ttsTimeDelta = 0;
	NEWOnyxStat newOnyxStat = new NEWOnyxStat();

	/**
	 * Cached index into bookInfo.content of the chapter last shown in the status line, so
	 * getStatusInfo can avoid a full scan while the position stays within that chapter.
	 */
	private int prevInfoChaper = -1;

    private IUpdateBookPosition updateCallback = null;
    private IUpdateAfterSearch searchCallback = null;

	/**
	 * Reused by both metadata scans; the series bit is only ever ORed into its formatOptions, so
	 * once set it stays set for later scans.
	 */
	private final FormatSettings scanOptions = new FormatSettings();

	/**
	 * Returns the TTS time collected since the previous call and resets it to zero.
	 */
	public long ttsTimeDifferent() {
        long ret = ttsTimeDelta;
        ttsTimeDelta = 0;
        return ret;
    }

    /**
     * Measures the time since the last TTS stamp and returns it. pageTurn and close2 add it to
     * both the pending delta and the book total. They then fall through to open, which restarts
     * the stamp. Other events return the delta without recording it or moving the stamp.
     */
    public long ttsTimeAdd(BOOKTIME_EVENT event) {
        long delta = System.currentTimeMillis() - ttsTimeStart;

        switch (event) {
            case pageTurn:
            case close2:
                ttsTimeDelta = ttsTimeDelta + delta;
                bookInfo.ttsTime = bookInfo.ttsTime + delta;
            case open:
                ttsTimeStart = System.currentTimeMillis();
                break;
        }
        log("BOOK TTS TIME " + Long.toString(bookInfo.ttsTime), true);

        return delta;
    }

    /**
     * Returns the reading time collected since the previous call and resets it to zero.
     */
    public long readTimeDifferent() {
        long ret = readTimeDelta;
        readTimeDelta = 0;
        return ret;
    }

    /**
     * Adds elapsed reading time only when modal is true, a book is open, the main activity is
     * active and no dialog, or only an autoscroll or TTS dialog, is shown. In every case the start
     * stamp is restarted, so time spent under other dialogs is dropped rather than carried over.
     * Returns the delta counted, which is 0 when nothing was counted.
     */
    public long readTimeAdd(boolean modal, BOOKTIME_EVENT event) {
        long delta = 0;

        if (modal && mainApp.book.bookInfo.opened && mainApp.mainActivity != null && mainApp.mainActivity.isActive &&
                (mainApp.mainActivity.getOpenedDialog() == null ||
                mainApp.mainActivity.getOpenedDialog().getTypeDialog() == TBaseDialog.TYPE_DIALOG.autoscroll ||
                        mainApp.mainActivity.getOpenedDialog().getTypeDialog() == TBaseDialog.TYPE_DIALOG.tts)) {
            delta = System.currentTimeMillis() - readTimeStart;

            readTimeDelta = readTimeDelta + delta;
            bookInfo.readTime = bookInfo.readTime + delta;
        }

        TBook book = mainApp.book;

        log("ONYXSTAT................>, book opened:" + book.bookInfo.opened + " " + event.toString());
        // Device statistics are informed only on the two device kinds tested; any exception from
        // that call is printed and swallowed, so the timing still completes.
        if (book.bookInfo.opened && (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_mono) ||
                mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_color))) {
            try { newOnyxStat.inform(event, delta); } catch (Exception e) {e.printStackTrace(); }
        }

        log("BOOK READ TIME " + Long.toString(bookInfo.readTime), true);
        readTimeStart = System.currentTimeMillis();
		return delta;
    }

	public void attachActivity(EngBookListener owner) {
    }

    /**
     * Reads a default stylesheet from the device assets path; a missing or empty file yields null.
     */
    private String getDefaultCSS(String prefix) {
		String ret = mainApp.customDevice.getFileAsString(mainApp.customDevice.assetsPath + prefix + ".css", "UTF-8");
		return ret == null || ret.length() == 0 ? null : ret;
	}

	/**
	 * Stores a stylesheet under the same path that getDefaultCSS reads; null is ignored.
	 */
	private void writeDefaultCSS(String prefix, String lastCSS) {
		String cssPath = mainApp.customDevice.assetsPath + prefix + ".css";
		if (lastCSS != null)
			mainApp.customDevice.setFileAsString(lastCSS, cssPath, "UTF-8");
	}

	/**
	 * Saves the last book record, then drops all service bitmaps both here and in the engine.
	 * Engine failures are only logged.
	 */
	public void freeAll() {
		mainApp.baseEngine.updateLastBook(true);

		error_bitmap = null;
		wait_bitmap = null;
		turn_bitmap = null;
		selStart_bitmap = null;
		selEnd_bitmap = null;
		try {
			engine.setServiceBitmap1(null, null, null, null, null);
			log("free> 1");
		} catch (Exception e) {
			log("except free", true);
			e.printStackTrace();
		}
	}

	/**
	 * One-time setup of the engine. It fills engOptions from device and preference data,
	 * initialises the engine, writes back any default stylesheet that was missing on disk but
	 * present after initialisation, and then applies CSS, bitmaps, profile, colours and the font
	 * list. The font list is read from the engine, so it must follow initializeBookEngine.
	 */
	public void initAll() {
		screenMode = EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE;

		String[] fontsPaths = null;

		// With no configured font folders, fontsPaths stays null rather than an empty array.
		if (mainApp.customDevice.fontsPaths.size() > 0) {
			fontsPaths = new String[mainApp.customDevice.fontsPaths.size()];
			for (int i = 0; i < fontsPaths.length; i++)
				fontsPaths[i] = mainApp.customDevice.fontsPaths.get(i);
		}

		engOptions.appInstance = mainApp.instance;
		engOptions.externalOptions = null;
		engOptions.embeddedFonts = new EmbeddedFont[3];
		engOptions.embeddedFonts[0] = new EmbeddedFont("Inglobal", "inglobal.ttf", "inglobalb.ttf", "inglobali.ttf", "inglobalbi.ttf");
		engOptions.embeddedFonts[1] = new EmbeddedFont("Philosopher", "Philosopher-Regular.ttf", "Philosopher-Bold.ttf", "Philosopher-Italic.ttf", "Philosopher-BoldItalic.ttf");
		engOptions.embeddedFonts[2] = new EmbeddedFont("PT Serif", "PTF55F.ttf", "PTF75F.ttf", "PTF56F.ttf", "PTF76F.ttf");
		engOptions.fontsPaths = fontsPaths;
		engOptions.hyphLang = mainApp.prefs.options.hyph_lang;

		// Preference value 1 selects SCREEN, 2 selects AUTO, and 0 or any other value selects
		// SIZE; updateOptionsParameters repeats this mapping.
		switch (mainApp.prefs.options.realCalcPages1) {
			case 0:
			default:
				engOptions.pageCountMode = EngBookMyType.TAL_SCREEN_PAGES_COUNT.SIZE;
				break;
			case 1:
				engOptions.pageCountMode = EngBookMyType.TAL_SCREEN_PAGES_COUNT.SCREEN;
				break;
			case 2:
				engOptions.pageCountMode = EngBookMyType.TAL_SCREEN_PAGES_COUNT.AUTO;
				break;
		}
		engOptions.pageSize = mainApp.prefs.options.pageSize;
		engOptions.chinezeSpecial = mainApp.prefs.options.chinezeSpecial;
		engOptions.useAscentAsTopForText = mainApp.prefs.options.useAscentAsTopForText;
		engOptions.density = mainApp.displayDensity;
		engOptions.imageScale = mainApp.prefs.options.imageScale;
		engOptions.marginsValue = finit.MARGINS_VALUE;
        engOptions.notesItemsOnPageCount = mainApp.prefs.options.notesItemsOnPageCount;

		engOptions.cssFB2 = getDefaultCSS("_fb2");
		engOptions.cssFB3 = getDefaultCSS("_fb3");
		engOptions.cssHTML = getDefaultCSS("_html");
		engOptions.cssEPUB = getDefaultCSS("_epub");
		engOptions.cssMOBI = getDefaultCSS("_mobi");
		engOptions.cssDef = getDefaultCSS("_def");

		// Records which stylesheets were absent before the engine call, so only those are written
		// back afterwards.
		boolean wrFB2 = engOptions.cssFB2 == null;
		boolean wrFB3 = engOptions.cssFB3 == null;
		boolean wrHTML = engOptions.cssHTML == null;
		boolean wrEPUB = engOptions.cssEPUB == null;
		boolean wrMobi = engOptions.cssMOBI == null;
		boolean wrDEF = engOptions.cssDef == null;

		engOptions.nonStandartDevice = !mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart);

		engOptions.useAuthorNick = mainApp.prefs.options.libraryUseAuthorNick;

        engine.initializeBookEngine(engOptions);

		if (wrFB2)
			if (engOptions.cssFB2 != null)
				writeDefaultCSS("_fb2", engOptions.cssFB2);

		if (wrFB3)
			if (engOptions.cssFB3 != null)
				writeDefaultCSS("_fb3", engOptions.cssFB3);

		if (wrHTML)
			if (engOptions.cssHTML != null)
				writeDefaultCSS("_html", engOptions.cssHTML);

		if (wrEPUB)
			if (engOptions.cssEPUB != null)
				writeDefaultCSS("_epub", engOptions.cssEPUB);

		if (wrMobi)
			if (engOptions.cssMOBI != null)
				writeDefaultCSS("_mobi", engOptions.cssMOBI);
		if (wrDEF)
			if (engOptions.cssDef != null)
				writeDefaultCSS("_def", engOptions.cssDef);

		updateRealCSS();

		error_bitmap = AlUtilFunc.loadImageFromResources(mainApp.resources, R.drawable.error);
		updatePageDelitimer();
		// The profile preferences are initialised before setNewProfile reads them through
		// getProfile.
		mainApp.prefs.initializeProfile();
		setNewProfile();
		updateServiceColors();
		reloadFontList();

		log("initOwner> 1");
	}

	/**
	 * Passes each stored default stylesheet through the user's CSS preferences and hands all six
	 * results to the engine in one call.
	 */
	public void updateRealCSS() {
		String fb2 = mainApp.prefs.bookCSS.setRealStyleCSS(engOptions.cssFB2);
		String fb3 = mainApp.prefs.bookCSS.setRealStyleCSS(engOptions.cssFB3);
		String html = mainApp.prefs.bookCSS.setRealStyleCSS(engOptions.cssHTML);
		String epub = mainApp.prefs.bookCSS.setRealStyleCSS(engOptions.cssEPUB);
		String mobi = mainApp.prefs.bookCSS.setRealStyleCSS(engOptions.cssMOBI);
		String def = mainApp.prefs.bookCSS.setRealStyleCSS(engOptions.cssDef);

		engine.setRealCSS(fb2, fb3, html, epub, mobi, def);
	}

	/**
	 * Copies the six selection colours and the underline style from the active profile. The same
	 * engine call is used by updateHyphen with colours null; here the hyphenation argument is null
	 * instead.
	 */
	public void updateServiceColors() {
		ServiceColors colors = new ServiceColors();
		TOneProfile profile = mainApp.prefs.profile;

		colors.selectionColor0 = profile.selectionColor[0];
		colors.selectionColor1 = profile.selectionColor[1];
		colors.selectionColor2 = profile.selectionColor[2];
		colors.selectionColor3 = profile.selectionColor[3];
		colors.selectionColor4 = profile.selectionColor[4];
		colors.selectionColor5 = profile.selectionColor[5];
		colors.underlineStyle = profile.underlineStyle;

		engine.updateBookStyles1(colors, null);
	}

	/**
	 * Rebuilds the service bitmaps and hands them to the engine. The last two bitmap arguments are
	 * always null.
	 */
	public void updatePageDelitimer() {
		turn_bitmap = null;
		// The page separator bitmap is loaded only on a standard device when the preference does
		// not disable it; otherwise null is passed.
		if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart) && !mainApp.prefs.options.disableTurnBitmap1)
			turn_bitmap = AlUtilFunc.loadImageFromResources(mainApp.resources, R.drawable.separator);

		error_bitmap = AlUtilFunc.loadImageFromResources(mainApp.resources, R.drawable.error);
		// The wait icon depends on the device type: one drawable for devAll0, the other for all
		// other types.
		wait_bitmap = AlUtilFunc.loadImageFromResources(mainApp.resources,
				mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 ? R.drawable.icon_main : R.drawable.icon_eink);

		selStart_bitmap = null;
		selEnd_bitmap = null;

		engine.setServiceBitmap1(error_bitmap, turn_bitmap, wait_bitmap, null, null);
	}

	/**
	 * Refreshes the page count mode and other layout preferences in engOptions and returns the
	 * engine's result for applying them.
	 */
	public int updateOptionsParameters() {
		switch (mainApp.prefs.options.realCalcPages1) {
			case 0:
			default:
				engOptions.pageCountMode = EngBookMyType.TAL_SCREEN_PAGES_COUNT.SIZE;
				break;
			case 1:
				engOptions.pageCountMode = EngBookMyType.TAL_SCREEN_PAGES_COUNT.SCREEN;
				break;
			case 2:
				engOptions.pageCountMode = EngBookMyType.TAL_SCREEN_PAGES_COUNT.AUTO;
				break;
		}
		engOptions.notesItemsOnPageCount = mainApp.prefs.options.notesItemsOnPageCount;
		engOptions.imageScale = mainApp.prefs.options.imageScale;
		engOptions.pageSize = mainApp.prefs.options.pageSize;

		return engine.updateOptionsParameters(engOptions);
	}

	/**
	 * Rebuilds listFont from the engine's fonts in engine order. System fonts are included only
	 * when the preference allows them.
	 */
	public void reloadFontList() {
		boolean useNoto = mainApp.prefs.options.useFontsNoto;
		boolean useSystem = mainApp.prefs.options.useFontsSystem;

		listFont.clear();

		ArrayList<AlOneFont> fonts = engine.getFontList();
		if (fonts.size() > 0) {
			for (int i = 0; i < fonts.size(); i++) {
				if (!fonts.get(i).isSystem || useSystem) {
					if (useNoto) {
						listFont.add(fonts.get(i).aName);
					} else {
						// Example: with that family disabled, "Noto Sans" is kept, "Noto Sans
						// Mono" is dropped, and a name without the "Noto " prefix is always kept.
						String name = fonts.get(i).aName;
						// from the Noto family only the base faces are listed
						if (name.startsWith("Noto ")) {
							if (name.contentEquals("Noto Sans") || name.contentEquals("Noto Serif"))
								listFont.add(name);
						} else {
							listFont.add(name);
						}
					}
				}
			}
		}
	}

	private void log(String message) {
		log(message, false);
	}

	/**
	 * force is passed to MainLog so that a message can be logged even when normal logging would
	 * skip it.
	 */
	private void log(String message, boolean force) {
		MainLog.logMessage(TAG, message, force);
	}

	public Typeface getFontExample(String fontName, int fontWeight, boolean isItalic) {
		return engine.getFontExample(fontName, fontWeight, isItalic);
	}

    public boolean isSkinUsed() {
        return engine.isSkinUsed();
    }

	public void setNewProfile() {
		setNewProfile(true);
	}

	/**
	 * Builds the engine profile from preferences and applies it; full is forwarded to the engine.
	 * The object from getProfile is edited in place, and only the margin signs are restored after
	 * the engine call.
	 */
	public void setNewProfile(boolean full) {
		AlPublicProfileOptions aProf = mainApp.prefs.getProfile();

		aProf.requestNightFilter = mainApp.prefs.options.useNightFiler;

		int bakCol = mainApp.prefs.options.autoTwoColumns;

		// Outside pro mode, all eight font slots lose bold and italic, and slots 1 to 7 copy
		// weight, letter spacing, width and interline from slot 0.
		if (!mainApp.prefs.intopt.proMode) {
			for (int i = 0; i < 8; i++) {
				aProf.fonts.font_bolds[i] = false;
				aProf.fonts.font_italics[i] = false;

				if (i != 0) {
					aProf.fonts.font_weight[i] = aProf.fonts.font_weight[0];
					aProf.fonts.font_letterspacing[i] = aProf.fonts.font_letterspacing[0];
					aProf.fonts.font_widths[i] = aProf.fonts.font_widths[0];
					aProf.fonts.font_interlines[i] = aProf.fonts.font_interlines[0];
				}
			}
		}

		// Slot 3 always takes slot 0's interline, even in pro mode.
		aProf.fonts.font_interlines[3] = aProf.fonts.font_interlines[0];
		aProf.gammaValue = mainApp.prefs.options.gammaValue;
		aProf.gammaMode1 = mainApp.prefs.options.gammaMode1;

		// autoTwoColumns: 2 uses two columns when the main text view is wider than it is tall, -1
		// asks prefs to compute the value from the view size, 0 uses one column, and any other
		// value uses two. With no activity, mode 2 stays at one column and mode -1 uses the stored
		// value.
		if (bakCol == 2) {
			aProf.twoColumn = false;
			if (mainApp.mainActivity != null)
				aProf.twoColumn = mainApp.mainActivity.getMainText().getWidth() > mainApp.mainActivity.getMainText().getHeight();
		} else if (bakCol == -1) {
			if (mainApp.mainActivity != null)
			    mainApp.prefs.calculateAutoColumn(mainApp.mainActivity.getMainText().getWidth(), mainApp.mainActivity.getMainText().getHeight());
			aProf.twoColumn = mainApp.prefs.options.autoTwoColumnsValue;
		} else if (bakCol == 0)
			aProf.twoColumn = false;
		else
			aProf.twoColumn = true;

        // An open foldable device with folded support enabled forces two columns, whatever the
        // preference.
        if (mainApp.customDevice.isFolderOpen && mainApp.prefs.options.supportFolded) {
            aProf.twoColumn = true;
            log("FOLDED!");
        }

		mainApp.prefs.setNeededBackground(aProf.twoColumn);


		// Notes are placed on the page unless showNotesOnPage is 0 or 2.
		aProf.notesOnPage = !(mainApp.prefs.options.showNotesOnPage == 0 || mainApp.prefs.options.showNotesOnPage == 2);

		// Minimum margins start at zero and are raised only when the full-screen skin is on and
		// the header or status bar is visible.
		aProf.margins.marginBottomMin = aProf.margins.marginTopMin = 0;

		if (mainApp.prefs.options.useFullscreenSkin) {
			if (mainApp.mainActivity != null) {
                View header = mainApp.mainActivity.getHeader();
                View status = mainApp.mainActivity.getStatus();

                if (header.getVisibility() == View.VISIBLE) {
                    // The visible bar height plus the skin offset last copied into bookInfo by
                    // updatePosition becomes the minimum top margin.
                    aProf.margins.marginTopMin = header.getHeight();
                    aProf.margins.marginTopMin = aProf.margins.marginTopMin + mainApp.book.bookInfo.skinTop;
                }

                if (status.getVisibility() == View.VISIBLE) {
                    aProf.margins.marginBottomMin = status.getHeight();
                    aProf.margins.marginBottomMin = aProf.margins.marginBottomMin + mainApp.book.bookInfo.skinBottom;
                }
            }
		}

		// percent margins are passed to the engine as negative values
		if (aProf.margins.marginInPercent1) {
			aProf.margins.marginLeft = -aProf.margins.marginLeft;
			aProf.margins.marginTop = -aProf.margins.marginTop;
			aProf.margins.marginRight = -aProf.margins.marginRight;
			aProf.margins.marginBottom = -aProf.margins.marginBottom;
		}

		// Roll scrolling is enabled only for vertical swipe mode 2 on a standard device.
		aProf.appUseRollScroll = ((mainApp.prefs.taps.verticalSwipe == 2) && mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart));

		// Dithering is requested only on non-standard devices from API level 21 (Lollipop) on,
		// when the preference is set.
		aProf.dithering = 0;
		if (mainApp.prefs.screen.einkUseDitering && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP &&
				!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
			aProf.dithering = 1;

        engine.setNewProfileParameters(aProf, full);

        // Flips the percent margins back, so aProf holds the same values as before the call.
        if (aProf.margins.marginInPercent1) {
			aProf.margins.marginLeft = -aProf.margins.marginLeft;
			aProf.margins.marginTop = -aProf.margins.marginTop;
			aProf.margins.marginRight = -aProf.margins.marginRight;
			aProf.margins.marginBottom = -aProf.margins.marginBottom;
		}
	}

	/**
	 * Applies only the search-highlight flag through a non-full profile update, using the same
	 * margin sign flip around the engine call as setNewProfile.
	 */
	public void highlightSearchResult(boolean active) {
		AlPublicProfileOptions aProf = mainApp.prefs.getProfile();
		aProf.highlightSearch = active;

		if (aProf.margins.marginInPercent1) {
			aProf.margins.marginLeft = -aProf.margins.marginLeft;
			aProf.margins.marginTop = -aProf.margins.marginTop;
			aProf.margins.marginRight = -aProf.margins.marginRight;
			aProf.margins.marginBottom = -aProf.margins.marginBottom;
		}

        engine.setNewProfileParameters(aProf, false);

        if (aProf.margins.marginInPercent1) {
			aProf.margins.marginLeft = -aProf.margins.marginLeft;
			aProf.margins.marginTop = -aProf.margins.marginTop;
			aProf.margins.marginRight = -aProf.margins.marginRight;
			aProf.margins.marginBottom = -aProf.margins.marginBottom;
		}
	}

	public void setIUpdateAfterSearch0(IUpdateAfterSearch callback) {
		searchCallback = callback;
	}

    public void setIUpdateBookPosition1(IUpdateBookPosition callback) {
        updateCallback = callback;
    }

	public int getScrollVariant(int w, int h, ArrayList<ScrollVariant> outRes) {
		return engine.getScrollVariant(w, h, outRes);
	}

	/**
	 * Closes the current book and opens a new one. It saves the old book's record and time, resets
	 * state, prepares bookOptions, lets the base adjust them, and rebuilds formatOptions from the
	 * CSS preferences. The engine result 0 means success. bookInfo stays cleared here and is
	 * filled again by engBookGetMessage on the OPENBOOK message.
	 */
	@SuppressWarnings("UnusedReturnValue")
    private boolean openBook(String fileName, int codePage,
							int formatOption, boolean updatedList) {

		long fileForStack = -1;

		log("openbook", true);

		// For a name from the updated list, a book must already be open. The first nine characters
		// of the name are dropped, and its id is kept so the new book's stack can lead back to it.
		if (updatedList) {
            if (!mainApp.book.bookInfo.opened) return false;

            fileForStack = bookInfo.bookId;
            // If the current path contains a '\001' after its first character, everything up to
            // and including the last one is kept as a prefix. Example: "a.zip\001x.fb2" with the
            // name "123456789y.fb2" gives "a.zip\001y.fb2".
            int i = bookInfo.filePath.lastIndexOf('\001');

            if (i > 0)
                fileName = bookInfo.filePath.substring(0, i + 1) + fileName.substring(9);
            else
                fileName = fileName.substring(9);
        }

		TBase base = mainApp.baseEngine;

		base.updateLastBook(true);

        // Computed before bookInfo.clear, because it needs the old book's read and needed code
        // pages.
        bookOptions.overrideCP = bookInfo.opened && bookInfo.cpRead != bookInfo.cpNeed;

        // Reading time is charged to the old book before its info is cleared.
        mainApp.book.readTimeAdd(true, BOOKTIME_EVENT.close2);

		bookInfo.clear();
		bookStack.clear();

		closeBook1();

		bookOptions.prevFileNumber = fileForStack;
		bookOptions.codePage = codePage;
		bookOptions.codePageDefault = 1251;
		bookOptions.formatOptions = formatOption;
		bookOptions.readPosition = 0;
		bookOptions.reserved = 2;
		bookOptions.decryptObj = null;

		bookOptions.needCoverData = false;
		bookOptions.noUseCover = false;

		// A null name keeps the previous bookName, which is how reloadBook reopens the same file.
		if (fileName != null)
			bookOptions.bookName = fileName;
		bookOptions.realSize = mainApp.customDevice.getFileSize(bookOptions.bookName);

		bookOptions.readTime = 0;
		bookOptions.ttsTime = 0;

		// The base receives bookOptions here; formatOptions is then rebuilt below from whatever
		// value it holds after this call.
		base.readParametersForBook1(bookOptions);

		// the CSS preferences are packed into the engine's format option bits
		long formatOptions = bookOptions.formatOptions;
		// Clears the low 48 bits, keeping only the top 16 from the stored value, and then ORs in a
		// fixed base pattern. Each CSS preference below sets its own bit.
		formatOptions = formatOptions & ~0xffffffffffffL;
		formatOptions = formatOptions | 0x0020202020200L;
		TBookCSS baseCSS = mainApp.prefs.bookCSS;

		// FB2 group: bits 8, 10, 11, 12, 13 and 15 come from the preferences, and bit 14 is always
		// set.
		if (baseCSS.cssFB2VMargin) formatOptions = formatOptions | 0x400L;
		if (baseCSS.cssFB2HMargin) formatOptions = formatOptions | 0x800L;
		if (baseCSS.cssFB2Indent) formatOptions = formatOptions | 0x1000L;
		if (baseCSS.cssFB2FontSize) formatOptions = formatOptions | 0x100L;
		if (baseCSS.cssFB2Justify) formatOptions = formatOptions | 0x2000L;
		if (baseCSS.cssFB2Tables) formatOptions = formatOptions | 0x8000L;
		formatOptions = formatOptions | 0x4000L;

		if (baseCSS.cssEPUBVMargin) formatOptions = formatOptions | 0x40000L;
		if (baseCSS.cssEPUBHMargin) formatOptions = formatOptions | 0x80000L;
		if (baseCSS.cssEPUBIndent) formatOptions = formatOptions | 0x100000L;
		if (baseCSS.cssEPUBFontSize) formatOptions = formatOptions | 0x10000L;
		if (baseCSS.cssEPUBJustify) formatOptions = formatOptions | 0x200000L;
		if (baseCSS.cssEPUBTables) formatOptions = formatOptions | 0x800000L;
		// The disable-colour bits of the EPUB, HTML and CHM groups are also forced on any
		// non-standard device.
		if (baseCSS.cssEPUBDisColor || !mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
			formatOptions = formatOptions | 0x400000L;

		if (baseCSS.cssHTMLVMargin) formatOptions = formatOptions | 0x4000000L;
		if (baseCSS.cssHTMLHMargin) formatOptions = formatOptions | 0x8000000L;
		if (baseCSS.cssHTMLIndent) formatOptions = formatOptions | 0x10000000L;
		if (baseCSS.cssHTMLFontSize) formatOptions = formatOptions | 0x1000000L;
		if (baseCSS.cssHTMLJustify) formatOptions = formatOptions | 0x20000000L;
		if (baseCSS.cssHTMLTables) formatOptions = formatOptions | 0x80000000L;
		if (baseCSS.cssHTMLDisColor || !mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
			formatOptions = formatOptions | 0x40000000L;

		if (baseCSS.cssCHMVMargin) formatOptions = formatOptions | 0x400000000L;
		if (baseCSS.cssCHMHMargin) formatOptions = formatOptions | 0x800000000L;
		if (baseCSS.cssCHMIndent) formatOptions = formatOptions | 0x1000000000L;
		if (baseCSS.cssCHMFontSize) formatOptions = formatOptions | 0x100000000L;
		if (baseCSS.cssCHMJustify) formatOptions = formatOptions | 0x2000000000L;
		if (baseCSS.cssCHMTables) formatOptions = formatOptions | 0x8000000000L;
		if (baseCSS.cssCHMDisColor || !mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
			formatOptions = formatOptions | 0x4000000000L;

		if (baseCSS.cssOfficeVMargin) formatOptions = formatOptions | 0x40000000000L;
		if (baseCSS.cssOfficeHMargin) formatOptions = formatOptions | 0x80000000000L;
		if (baseCSS.cssOfficeIndent) formatOptions = formatOptions | 0x100000000000L;
		if (baseCSS.cssOfficeFontSize) formatOptions = formatOptions | 0x10000000000L;
		if (baseCSS.cssOfficeJustify) formatOptions = formatOptions | 0x200000000000L;
		if (baseCSS.cssOfficeTables) formatOptions = formatOptions | 0x800000000000L;
		// Bit 46 of the Office group is always set, like bit 14 of the FB2 group.
		formatOptions = formatOptions | 0x400000000000L;

		// Bits 48 to 55 are cleared and rebuilt. Bit 50 comes from inverse styles, bit 52 from
		// notesUp, bit 53 from soft hyphens and bit 54 from the top margin flag.
		formatOptions = formatOptions & (~0xff000000000000L);
		if (baseCSS.enableInverseStyles) formatOptions = formatOptions | 0x4000000000000L;
		if (baseCSS.notesUp) formatOptions = formatOptions | 0x10000000000000L;
		if (baseCSS.useSoftHyphen) formatOptions = formatOptions | 0x20000000000000L;
		// '&' binds tighter than '|', so the mask applies to the shifted value only. prepareDialog
		// 2 sets bit 49; a value of 4 is masked away entirely.
		formatOptions = formatOptions | ((long)baseCSS.prepareDialog << 48) & 0x03000000000000L;
		formatOptions = formatOptions | (((long)(baseCSS.useTopMarginForFirstItem ? 1 : 0)) << 54) & 0x40000000000000L;

		// Clears bits 56 to 58 before the FB2 CSS, subtitle and series flags are written.
		formatOptions = formatOptions & 0xf8ffffffffffffffL;

		// With FB2 CSS disabled, bit 57 stays clear and the five FB2 bits from the first group are
		// forced on whatever their preferences say.
		if (baseCSS.enableFB2CSS) formatOptions = formatOptions | 0x200000000000000L;
		else {
			formatOptions = formatOptions | 0x0400L;
			formatOptions = formatOptions | 0x0800L;
			formatOptions = formatOptions | 0x1000L;
			formatOptions = formatOptions | 0x0100L;
			formatOptions = formatOptions | 0x2000L;
		}

		if (baseCSS.enableFB2Subtitles) formatOptions = formatOptions | 0x100000000000000L;
		if (baseCSS.enableFB2AllSeries) formatOptions = formatOptions | 0x400000000000000L;

		// Bits 59 and 60 are cleared, then bits 61 to 63, so the top five bits of the final value
		// are always zero.
		formatOptions = formatOptions & 0xe7ffffffffffffffL;

		formatOptions = ( formatOptions & 0x1fffffffffffffffL);


		bookOptions.formatOptions = formatOptions;

		engRes = engine.openBook(bookOptions.bookName, bookOptions);
		return engRes == 0;
	}

	private boolean lock() {
		return true;
	}

	private boolean unlock() {
		return true;
	}

    /**
     * Handles engine notifications. FIND reports success or failure to the registered search
     * callback. OPENBOOK either fills bookInfo from the engine's metadata and registers the book,
     * or only repaints on failure. Other ids are ignored.
     */
    @Override
    public void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID msgId, EngBookMyType.TAL_NOTIFY_RESULT msgResult) {
		switch (msgId) {
			case FIND:
				if (searchCallback != null)
					searchCallback.updateAfterSearch(msgResult == EngBookMyType.TAL_NOTIFY_RESULT.OK);
                break;
			case OPENBOOK:
				log("bookOpened message start", true);
				// Cleared even on failure, so bookInfo.opened stays false when the open did not
				// succeed.
				bookInfo.clear();

				if (msgResult == EngBookMyType.TAL_NOTIFY_RESULT.OK) {
                    BookMetadata data = engine.getBookProperties(false);

					if (data != null) {
						bookInfo.fileFavor = data.fullFavorName;
						bookInfo.filePath = data.fullRealName;
						// indexOf(1) looks for the '\001' character. The part before it is the
						// real file; a name without it, or starting with it, is used whole.
						// Example: "/sd/b.zip\001c.fb2" gives fileReal "/sd/b.zip" and fileName
						// "b.zip".
						int i = bookInfo.filePath.indexOf(1);
						if (i > 0)
							bookInfo.fileReal = bookInfo.filePath.substring(0, i);
						else
							bookInfo.fileReal = bookInfo.filePath;
						i = bookInfo.fileReal.lastIndexOf('/');
						if (i > 0)
							bookInfo.fileName = bookInfo.fileReal.substring(i + 1);
						else
							bookInfo.fileName = bookInfo.fileReal;
						bookInfo.mimetype = data.mimetype;
						bookInfo.authors = data.authors;
						bookInfo.genres = data.genres;
						bookInfo.series = data.series;
						bookInfo.annotation = data.annotation;
						bookInfo.title = data.title;
						bookInfo.size = data.size;
						bookInfo.crc = data.crc;
						bookInfo.lang = data.language;
						bookInfo.year2 = data.year;
						bookInfo.coverSize = data.coverSize;
						bookInfo.openedProp = data.openedProp;
						bookInfo.hasCover = data.coverData != null;
						bookInfo.supportSource = data.supportSource;
						bookInfo.supportEdit = data.supportEdit;
						bookInfo.supportChangeCP = data.supportChangeCP;
						bookInfo.imageList = data.imageList;
						// Null entries in the engine's table of contents are skipped, so content
						// indexes can differ from the engine's.
						for (int a = 0; a < data.content.size(); a++) {
							ContentItem cit = data.content.get(a);
							if (cit != null) {
								TContent ci = new TContent();
								ci.pos = cit.position;
								ci.level = cit.level;
								ci.name = cit.name;
								ci.baseadr = cit;

								bookInfo.content.add(ci);
							}
						}

						bookInfo.isText = data.isText;

					}

					// The read and needed code pages start equal; reloadBook reopens the book only
					// when they later differ.
					bookInfo.cpRead = bookInfo.cpNeed = bookOptions.codePage;
					bookInfo.cpDef = bookOptions.codePageDefault;
					bookInfo.paramOpen = bookOptions.formatOptions;
					bookInfo.realSize = bookOptions.realSize;
					bookInfo.readPositionStart = bookOptions.readPosition;
					bookInfo.readTime = bookOptions.readTime;
					bookInfo.ttsTime = bookOptions.ttsTime;

					// opened is set before the timer restart, because readTimeAdd checks it for
					// the device statistics.
					bookInfo.opened = true;
					// modal false adds no time; this call only restarts the reading stamp for the
					// new book.
					readTimeAdd(false, BOOKTIME_EVENT.open);

					bookStack.clear();

					TBase base = mainApp.baseEngine;
					base.clearLastReadPoint();
					// An id of -1 means the book is not known yet; updateLastBook is called and
					// the lookup is retried.
					bookInfo.bookId = base.getIdForBook(bookInfo);

					if (bookInfo.bookId == -1) {
						base.updateLastBook(true, false);
						bookInfo.bookId = base.getIdForBook(bookInfo);
					}

					// When the book replaced another from the updated list, the stack starts with
					// that book's id flagged by BACKWARD_BOOK, so the first gotoBackward reopens
					// it.
					if (bookOptions.prevFileNumber != -1) {
						bookStack.clear();
						bookStack.push(null, (int)bookOptions.prevFileNumber | BACKWARD_BOOK);
					}

					updateBookmarkInBook();

					log("bookOpened message repaint", true);
					mainApp.customDevice.repaintStatus(bookPosition.cntObject);

					// Requests reading-position synchronisation once the new book is registered.
					mainApp.commands.commandSystem(finit.ECOMMANDS.command_read_syncposition, 3);

					// Upload is queued as a one-off WorkManager job on API level 21 and later when
					// the sync preference is non-zero; it receives the real file path, the sync
					// mode and folder 0.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
						if (mainApp.prefs.intopt.syncUploadBook != 0) {
							Data.Builder builder = new Data.Builder().putString("filename", bookInfo.fileReal).
									putInt("syncmode", mainApp.prefs.intopt.syncUploadBook).
									putInt("folder", 0);
							OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(UploadFileWorker.class).setInputData(builder.build()).build();
							WorkManager.getInstance(mainApp.appContext).enqueue(workRequest);
						}

					base.updateLastBook(true, false);
					base.realExit();
				} else {
					// On failure, only the screen and status are repainted.
					mainApp.customDevice.repaint();
					mainApp.customDevice.repaintStatus();
				}
				log("bookOpened message end", true);
		}
	}

	/**
	 * Applies a new DPI to the engine and to the status view sizes. The header and status bars get
	 * a height of 1 before the service bitmaps are rebuilt. Always returns true.
	 */
	public boolean updateDPI1(float dpi) {
		engine.updateDPI(dpi);

		TStatusView.updateDPISize();

		if (mainApp.mainActivity != null) {
			View v = mainApp.mainActivity.getHeader();
			if (v != null) {
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				lp.height = 1;
				v.setLayoutParams(lp);
			}
			v = mainApp.mainActivity.getStatus();
			if (v != null) {
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				lp.height = 1;
				v.setLayoutParams(lp);
			}
		}

		updatePageDelitimer();
		return true;
	}

	/**
	 * Charges reading time, saves the last book record and clears the pending sync flag while
	 * bookInfo still describes the book. Then it closes the engine and clears bookInfo. It returns
	 * true only when the engine reports 0.
	 */
	public boolean closeBook1() {

		log("start closebook", true);

		mainApp.book.readTimeAdd(true, BOOKTIME_EVENT.close2);

		mainApp.baseEngine.updateLastBook(true, false);
		TBaseDialog.clearNeedReadSyncAfterClose();

		engRes = engine.closeBook();

		log("bookInfo.clear()", true);
		bookInfo.clear();
		
		log("end closebook", true);

		return (engRes == 0);
	}

	/**
	 * The preference returns the new size, which is shown as a hint before the profile is pushed
	 * to the engine; incFontSize works the same way.
	 */
	public void decFontSize() {
		float newValue = mainApp.prefs.decFontSize();

		if (mainApp.mainActivity != null)
			mainApp.mainActivity.showInfo(finit.SHOWINFOTYPE.fontSize, Float.toString(newValue));

		setNewProfile();
	}

	public void incFontSize() {
		float newValue = mainApp.prefs.incFontSize();

        if (mainApp.mainActivity != null)
            mainApp.mainActivity.showInfo(finit.SHOWINFOTYPE.fontSize, Float.toString(newValue));

		setNewProfile();
	}

	/**
	 * Sends only the hyphenation language; colours are passed as null.
	 */
	public void updateHyphen() {
		engine.updateBookStyles1(null, mainApp.prefs.options.hyph_lang);
	}


	public void incInterline() {
		// Each of these preference toggles is followed by setNewProfile, because the engine only
		// sees changes through the profile.
		mainApp.prefs.incInterline();
		setNewProfile();
	}


	public void decInterline() {
		mainApp.prefs.decInterline();
		setNewProfile();
	}


	public void dayToNight() {
		mainApp.prefs.dayToNight();
		setNewProfile();
		// The backlight is also reset, after the new profile has been applied.
		mainApp.customDevice.setBacklightLevel(null);
	}


	/**
	 * Goes through gotoPos, so the position left behind is pushed onto the stack; endDocument does
	 * the same.
	 */
	public void startDocument() {
		gotoPos(0, EngBookMyType.TAL_GOTOCOMMAND.FIRSTPAGE);
	}


	public void endDocument() {
		gotoPos(0, EngBookMyType.TAL_GOTOCOMMAND.LASTPAGE);
	}


	/**
	 * Page and item steps call the engine directly and do not touch the go-to stack.
	 */
	public void prevPage() {
		engine.gotoPosition(EngBookMyType.TAL_GOTOCOMMAND.PREVPAGE, 0);
	}


	public void nextPage() {
		engine.gotoPosition(EngBookMyType.TAL_GOTOCOMMAND.NEXTPAGE, 0);
	}


	public void prevItem() {
		engine.gotoPosition(EngBookMyType.TAL_GOTOCOMMAND.PREVITEM, 0);
	}


	public void nextItem() {
		engine.gotoPosition(EngBookMyType.TAL_GOTOCOMMAND.NEXTITEM, 0);
	}


	public void prevItem(int pos) {
		engine.gotoPosition(EngBookMyType.TAL_GOTOCOMMAND.PREVITEM, pos);
	}


	public void nextItem(int pos) {
		engine.gotoPosition(EngBookMyType.TAL_GOTOCOMMAND.NEXTITEM, pos);
	}


	public void gotoPos(int pos) {
		gotoPos(pos, EngBookMyType.TAL_GOTOCOMMAND.POSITION);
	}

	/**
	 * The WithoutStack variants move without recording history; they differ only in the engine
	 * command or, for pages, in calling gotoPage.
	 */
	public void gotoPageWithoutStack(int page) {
		engine.gotoPage(page);
	}

	public void gotoPosWithoutStack(int pos) {
		engine.gotoPosition(EngBookMyType.TAL_GOTOCOMMAND.POSITION_WITH_CORRECT, pos);
	}

	public void gotoPosWithoutStackEqual(int pos) {
		engine.gotoPosition(EngBookMyType.TAL_GOTOCOMMAND.POSITION_WITH_CORRECT_EQUAL, pos);
	}

	public void gotoPosWithoutStackEqualTTS(int pos) {
		engine.gotoPosition(EngBookMyType.TAL_GOTOCOMMAND.POSITION_WITH_CORRECT_EQUALTTS, pos);
	}

	/**
	 * Pushes the current start position before jumping, so gotoBackward can return here.
	 */
	public void gotoPos(int pos, EngBookMyType.TAL_GOTOCOMMAND command) {
		toStack(bookInfo.readPositionStart);
		engine.gotoPosition(command, pos);
	}

	/**
	 * Plain positioning with no stack entry.
	 */
	public void gotoPosAfterVScroll(int pos) {
		engine.gotoPosition(EngBookMyType.TAL_GOTOCOMMAND.POSITION, pos);
	}

	/**
	 * Jumps to the first chapter, in list order, at or after the end of the visible page. Nothing
	 * happens when no chapter lies ahead.
	 */
	public void gotoNextContent() {
		int yet_end = bookInfo.readPositionEnd;

		for (int i = 0; i < bookInfo.content.size(); i++) {
			int pos = bookInfo.content.get(i).pos;
			if (pos >= yet_end) {
				gotoPos(pos);
				return;
			}
		}
	}

	/**
	 * Scans the chapter list from the end for the last entry before the page start. With none
	 * found, it goes to position 0 unless the page already starts there.
	 */
	public void gotoPrevContent() {
		int yet_start = bookInfo.readPositionStart;

		for (int i = bookInfo.content.size() - 1; i >= 0; i--) {
			int pos = bookInfo.content.get(i).pos;
			if (pos < yet_start) {
				gotoPos(pos);
				return;
			}
		}

		if (yet_start > 0)
			gotoPos(0);
	}

	public void setTTSRange(int startPos, int endPos) {
        engine.setTTSRange(startPos, endPos);
    }

	public void clearTTSRange() {
        engine.clearTTSRange();
    }


	/**
	 * Moves the cursor to stack entry num without saving the current position into the entry being
	 * left; an out-of-range num does nothing.
	 */
	public void gotoStackNum(int num) {
		int pos = bookStack.toPos(num);
		if (pos >= 0)
			engine.gotoPosition(EngBookMyType.TAL_GOTOCOMMAND.POSITION, pos);
	}


	/**
	 * The current start is stored in the slot being left, so moving back later returns to this
	 * place.
	 */
	public void gotoForward() {
		int pos = bookStack.forward(bookInfo.readPositionStart);
		if (pos >= 0)
			engine.gotoPosition(EngBookMyType.TAL_GOTOCOMMAND.POSITION, pos);
	}


	/**
	 * A value with BACKWARD_BOOK set is a book id from the stack, not a text position. The flag is
	 * removed and the book with that id is opened; an unknown id does nothing.
	 */
	public void gotoBackward() {
		int res_value=bookStack.backward(bookInfo.readPositionStart);

		if (res_value >= 0) {
			if ((res_value & BACKWARD_BOOK) == 0)
				engine.gotoPosition(EngBookMyType.TAL_GOTOCOMMAND.POSITION, res_value);
			else {
				String book = mainApp.baseEngine.getBookNameByID(res_value - BACKWARD_BOOK);
				if (book != null)
					openBook(book);
				return;
			}
		}
	}


	public void toStack() {
		toStack(bookInfo.readPositionStart);
	}


	/**
	 * Pushes a position with no book name; duplicates of the top entry are ignored by push.
	 */
	public void toStack(int dst) {
		bookStack.push(null, dst);
	}


	public SelectionRange getSelectionRange() {
        return engine.getSelectionRange();
	}


	public void clearSimpleSelect() {
        engine.clearSimpleSelect();
	}


	public boolean isSimpleSelect() {
		return engine.isSimpleSelect();
	}


	public void setTTSBookPosition(int adr) {
        engine.setTTSBookPosition(adr);
	}


	/**
	 * Goes to the first search hit, in list order, at or after the end of the visible page. It
	 * returns false when no later hit exists. With no search results at all, it starts the search
	 * command and returns true.
	 */
	public boolean gotoNextSearch() {
		int yet_end = bookInfo.readPositionEnd;
		
		ArrayList<FindResult> searchResult = getFindResult();
		
		if (searchResult != null) {
			for (int i = 0; i < searchResult.size(); i++) {
				int pos = searchResult.get(i).position;
				if (pos >= yet_end) {
					gotoPos(pos, EngBookMyType.TAL_GOTOCOMMAND.POSITION_WITH_CORRECT_EQUAL);
					return true;
				}
			}
			return false;
		}

		mainApp.commands.commandSystem(finit.ECOMMANDS.command_search);
		return true;
	}


	/**
	 * Mirror of gotoNextSearch: the last hit before the page start, scanning backwards.
	 */
	public boolean gotoPrevSearch() {
		int yet_start = bookInfo.readPositionStart;
		
		ArrayList<FindResult> searchResult = getFindResult();
		
		if (searchResult != null) {
			for (int i = searchResult.size() - 1; i >= 0; i--) {
				int pos = searchResult.get(i).position;
				if (pos < yet_start) {
					gotoPos(pos, EngBookMyType.TAL_GOTOCOMMAND.POSITION_WITH_CORRECT_EQUAL);
					return true;
				}
			}
			return false;
		}

		mainApp.commands.commandSystem(finit.ECOMMANDS.command_search);
		return true;
	}


	public SelectionRange getSelectedPoint(boolean forward) {
		return engine.getSelectedPoint(forward);
	}


	public void setSimpleSelect(int startpos, int endpos) {
		engine.setSimpleSelect(startpos, endpos);
	}


	public boolean isRealPages() {
		return engine.isRealPages();
	}


	/**
	 * Reopens the open book, using the needed code page when it differs from the one read.
	 * Otherwise openBook(null) keeps the stored file name. It returns false in every case.
	 */
	public boolean reloadBook() {
		if (bookInfo.opened)
			if (bookInfo.cpRead != bookInfo.cpNeed)
				openBook(null, bookInfo.cpNeed, 0, false);
			else
				openBook(null);
		return false;
	}


	public ArrayList<FindResult> getFindResult() {
		return engine.getFindTextResult();
	}


	public long getSrcShiftByPoint(SelectionRange sr) {
		return engine.getSrcShiftByPoint(sr);
	}


	public long getDstShiftByPoint(SelectionRange sr, long shift) {
		return engine.getDstShiftByPoint(sr, shift);
	}


	/**
	 * Records the object range in editInfo and clears text and path. saveEditSource only saves
	 * after the caller has filled both.
	 */
	public String getSource(int startobj, int endobj) {
		if (bookInfo.opened) {
			editInfo.start = startobj;
			editInfo.end = endobj;
			editInfo.text = null;
			editInfo.path = null;
			return engine.getSourceText(startobj, endobj);
		}
		return null;
	}
	
	
	/**
	 * An empty query returns false without calling the engine.
	 */
	public boolean find(String text) {
		if (text.length() > 0) {
			engRes = engine.findText(text);
			return  engRes == 0;
		}
		return false;
	}


	public String getNotes(String path) {
		if (!bookInfo.opened) return null;
		return engine.getFootNoteText(path);
	}


	/**
	 * In START or END selection mode, the whole selection is fetched first. DICTIONARY mode asks
	 * the engine directly with isWord. Every other mode returns null.
	 */
	public String getSelectText(boolean isWord) {
		EngBookMyType.TAL_SCREEN_SELECTION_MODE ret = getSelectMode();

		if (ret != EngBookMyType.TAL_SCREEN_SELECTION_MODE.START && ret != EngBookMyType.TAL_SCREEN_SELECTION_MODE.END)
			if (ret == EngBookMyType.TAL_SCREEN_SELECTION_MODE.DICTIONARY) {
				return engine.getSelectedText(isWord);
			} else
				return null;

		String tmp = engine.getSelectedText(false);

		if (tmp != null && isWord) {
			// When a word is wanted and the selection has no space, it is fetched again in word
			// form. Example: "cat" is refetched, while "two words" is returned as is.
			int i = tmp.indexOf(' ');

			if (i == -1) {
				tmp = engine.getSelectedText(true);
			}
		}

		return tmp;
	}


	public EngBookMyType.TAL_SCREEN_SELECTION_MODE getSelectMode(){
        return engine.getSelectionMode();
    }


	public boolean isTwoClumn() {
		return engine.isTwoClumn();
	}


	public int getTextItemHeight() {
		return engine.getTextItemHeight();
	}

	public void resetTapZone(int start, int end) {
        engine.setSelectionRange(start, end);
	}


	public void setSelectMode(EngBookMyType.TAL_SCREEN_SELECTION_MODE selectMode) {
        engine.setSelectionMode(selectMode);
	}


	public int getCorrectScreenPagePosition(int inPos) {
		return engine.getCorrectScreenPagePosition(inPos);
	}


	/**
	 * The profile is reapplied only when the fold state actually changes.
	 */
	public void setFolderOpen(boolean val) {

        if (val != mainApp.customDevice.isFolderOpen) {
            mainApp.customDevice.isFolderOpen = val;
            setNewProfile();
        }
    }
	
	/**
	 * Appends "[page/pages] name" for the current chapter. The name is taken from
	 * content[prevInfoChaper], which getStatusInfo sets before every call.
	 */
	private void getStatusChapterFull(int chStart, int currPos, int nextChapter, String title, StringBuilder tmpStr) {
		int pages, page;
		// pageSize -1 counts real screen pages, converting positions into page numbers through the
		// engine. A chapter with zero pages is shown as one page.
		if (bookInfo.pageSize == -1) {
			int curr = getCorrectScreenPagePosition(currPos);
			int st = getCorrectScreenPagePosition(chStart);
			int np = getCorrectScreenPagePosition(nextChapter);

			page = curr - st + 1;
			pages = np - st;
			if (pages == 0) pages = 1;
		} else {
			// Otherwise the page is derived from text positions. Example: pageSize 1000, chapter
			// from 5000 to 12000 and current position 7500 give pages = 7 and page = 2 + 1 = 3,
			// shown as "[3/7] ". The page number is capped at pages.
			float cp = currPos - chStart;
			pages = (int) ((float)(nextChapter - chStart)/ (float)bookInfo.pageSize);
			if (pages < 1) pages = 1;
			page = (int) (cp / (float)bookInfo.pageSize) + 1;
			if (page > pages) page = pages;
		}

		tmpStr.append('[');
		tmpStr.append(Integer.toString(page));
		tmpStr.append('/');
		tmpStr.append(Integer.toString(pages));
		tmpStr.append("] ");
		tmpStr.append(bookInfo.content.get(prevInfoChaper).name);
	}
	
	/**
	 * Same page arithmetic as getStatusChapterFull, but only the "[page/pages] " prefix is
	 * appended.
	 */
	private void getStatusChapterPage(int chStart, int currPos, int nextChapter, String title, StringBuilder tmpStr) {
		int pages, page;
		if (bookInfo.pageSize == -1) {
			int curr = getCorrectScreenPagePosition(currPos);
			int st = getCorrectScreenPagePosition(chStart);
			int np = getCorrectScreenPagePosition(nextChapter);

			page = curr - st + 1;
			pages = np - st;
			if (pages == 0) pages = 1;
		} else {
			float cp = currPos - chStart;
			pages = (int) ((float)(nextChapter - chStart)/ (float)bookInfo.pageSize);
			if (pages < 1) pages = 1;
			page = (int) (cp / (float)bookInfo.pageSize) + 1;
			if (page > pages) page = pages;
		}

		tmpStr.append('[');
		tmpStr.append(Integer.toString(page));
		tmpStr.append('/');
		tmpStr.append(Integer.toString(pages));
		tmpStr.append("] ");
	}

    /**
     * Builds a multi-line summary: author and title, the chapter line, and reading times. Returns
     * null when no book is open.
     */
    public String getShortBookInfo() {
		if (!bookInfo.opened) return null;

		StringBuilder shortInfo = new StringBuilder(512);
		
		String tmp = getStatusInfo(finit.ESTATUSINFO.authortitle, false);
		
		if (tmp != null) {
			shortInfo.append(tmp);
			shortInfo.append('\n');
		}
		
		// authortitle is requested without the file name fallback, so an empty result is replaced
		// here by the file name between newlines.
		if (shortInfo.length() == 0) {
			shortInfo.append('\n');
			shortInfo.append(bookInfo.fileName);
			shortInfo.append('\n');
		}
		
		tmp = getStatusInfo(finit.ESTATUSINFO.chaptername, false);
		
		if (tmp != null) {
			shortInfo.append('\n');
			shortInfo.append(tmp);
			shortInfo.append('\n');
		}

		// addPageNum true leaves out the reading speed suffix from the times line.
		tmp = getStatusInfo(finit.ESTATUSINFO.times, true);
		
		if (tmp != null) {
			shortInfo.append('\n');
			shortInfo.append(tmp);
		}
		
		return shortInfo.toString();
	}


	public String getTextByPosition(int start, int nums, boolean firstOnly) {
		String tmp;

		tmp = engine.getTextByPosition(start, nums, false);

		if (tmp != null)
			return tmp;


		return null;
	}


	public String getMimeFromExtension(String fName) {
		int i = fName.lastIndexOf('.');

		if (i == -1)
			return "text/*";

		String ext = fName.substring(i + 1).toLowerCase(Locale.ROOT);

		if (ext.contentEquals("zip")) {
			if (fName.toLowerCase(Locale.ROOT).endsWith("fb2.zip"))
				return "application/fb2+zip";
			else
				return "application/zip";
		}

		if (ext.contentEquals("fb2"))
			return "application/x-fictionbook";

		if (ext.contentEquals("epub"))
			return "application/epub+zip";
		if (ext.contentEquals("mobi")||
				ext.contentEquals("prc") ||
				ext.contentEquals("azw") ||
				ext.contentEquals("azw3"))
			return "application/mobi";

		if (ext.contentEquals("rtf"))
			return "application/rtf";
		if (ext.contentEquals("doc"))
			return "application/doc";
		if (ext.contentEquals("docx"))
			return "application/docx";

		if (ext.contentEquals("xml"))
			return "application/xml";

        if (ext.contentEquals("fb3"))
            return "application/fb3+zip";

		if (ext.contentEquals("odt"))
			return "application/odt";
		
		return "text/*";
	}

	
	public String getActiveImageName() {
		return activeImageName;
	}
	

	public ImageData getActiveImage() {
		return activeImage;
	}
	

	public void notNeedLoadLastBook() {
		needLoadBookOnStart = false;
	}


	public void openLastFile() {
		openLastFile(false);
	}

	/**
	 * Opens the last book, only on the first call unless force is set. If the base has no last
	 * book and the recent list is empty, it opens the guide archive, preferring the copy in the
	 * book directory when it exists and is readable. The flag is cleared whichever branch runs.
	 */
	public void openLastFile(boolean force) {
		if (needLoadBookOnStart || force) {
			String tmp = null;


			TBase base = mainApp.baseEngine;

			if (base.getLastBook(bookOptions))
				tmp = bookOptions.bookName;
			if (tmp != null) {
				openBook(tmp);
			} else {
				if (base.isEmptyRecentList()) {
					File tmpBook = new File(mainApp.instance.getBookDirectory() + "AlReaderX_quick_guide.zip");
					if (tmpBook.exists() && tmpBook.canRead() && tmpBook.isFile()) {
						openBook(mainApp.instance.getBookDirectory() + "AlReaderX_quick_guide.zip");
					} else {
						openBook(mainApp.customDevice.bookPath + "AlReaderX_quick_guide.zip");
					}
				}
			}
			needLoadBookOnStart = false;
		}
	}


	/**
	 * Saves the current book's record, then asks the base for the previous book; when none is
	 * known, a toast is shown instead.
	 */
	public void openPrevFile() {

		TBase base = mainApp.baseEngine;

        base.updateLastBook(true, true);

		base.realExit();

		String tmp = null;
		
		if (base.getPrevBook(bookOptions))
			tmp = bookOptions.bookName;
		if (tmp == null)
            mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_error_prevfileunknown);
		else
			openBook(tmp);
	}

	
	public boolean openBook(String filename) {
		return openBook(filename, -1, 0, false);
	}
	

	/**
	 * With updatedList true, filename must carry the nine-character prefix that openBook drops.
	 */
	public boolean openBook(String filename, boolean updatedList) {
		return openBook(filename, -1, 0, updatedList);
	}
	

	/**
	 * Loads an embedded image by its in-book path and keeps only the part after the last '/' as
	 * its display name.
	 */
	public void openImage(String fileName) {
		activeImageName = fileName;

		activeImage = engine.getImageSource(fileName);

		int i = activeImageName.lastIndexOf("/");
		if (i != -1)
			activeImageName = activeImageName.substring(i + 1);

		// Only image data longer than four bytes opens the image viewer; otherwise activeImage is
		// reset to null, while the name stays set.
		if (activeImage!= null && activeImage.data != null && activeImage.data.length > 4)
			mainApp.commands.commandSystem(finit.ECOMMANDS.command_showimage);
		else
			activeImage = null;
	}


    /**
     * Fills point with the next text-to-speech position. ttsData is created on first use with the
     * note start and stop strings. The image text and paragraph flag are refreshed from
     * preferences on every call.
     */
    public boolean getNextPointTTS(TtsPoint point) {
        if (ttsData == null) {
            ttsData = new TtsData();
            ttsData.notesStartText = mainApp.appContext.getString(R.string.tts_speak_notes_body_start);
            ttsData.notesStopText = mainApp.appContext.getString(R.string.tts_speak_notes_body_stop);
        }

        if (mainApp.prefs.options.ttsImage) {
            if (ttsData.imageText == null)
                ttsData.imageText = mainApp.appContext.getString(R.string.tts_speak_image);
        } else
            ttsData.imageText = null;

        ttsData.readAllParagraph = mainApp.prefs.options.ttsReadAllParagraph;

        return engine.getNextPointTTS(point, mainApp.prefs.options.ttsReadNotes, ttsData);
    }

    /**
     * Created lazily by getNextPointTTS and reused by later calls.
     */
    private TtsData ttsData = null;


	/**
	 * Any load failure yields null instead of an exception.
	 */
	public AlBitmap loadSkinBitmap(String fileName) {
		try {
			return AlUtilFunc.loadSkinImageFromFile(mainApp.customDevice.skinPath + fileName);
		} catch (Exception e) {
			return null;
		}
	}


	public float getTextSizeExample() {
		return engine.getTextSizeReal();
	}

	/**
	 * Returns null at the last page without touching the engine. Otherwise the screen size is set
	 * first and the next page is rendered only if that call returns 0. getPrevPage works the same
	 * way at the first page.
	 */
	public AlBitmap getNextPage(int w, int h) {
        if (mainApp.book.bookPosition.isLastPage) return null;
		if ((engRes = engine.setNewScreenSize(w, h)) == 0) {
			return engine.getPageBitmap(EngBookMyType.TAL_PAGE_INDEX.NEXT, w, h);
		}
		return null;
	}


	public AlBitmap getPrevPage(int w, int h) {
        if (mainApp.book.bookPosition.isFirstPage) return null;
		if ((engRes = engine.setNewScreenSize(w, h)) == 0) {
			return engine.getPageBitmap(EngBookMyType.TAL_PAGE_INDEX.PREV, w, h);
		}
		return null;
	}


	public int getPosAfterAS(int pos) {
		return engine.getPosAfterAS(pos);
	}

	
	/**
	 * Current and back pages have no boundary check, only the screen-size result check.
	 */
	public AlBitmap getCurrentPage(int w, int h) {
        if ((engRes = engine.setNewScreenSize(w, h)) == 0) {
            return engine.getPageBitmap(EngBookMyType.TAL_PAGE_INDEX.CURR, w, h);
		}
		return null;
	}


	public AlBitmap getBackPage(int w, int h) {
		if ((engRes = engine.setNewScreenSize(w, h)) == 0) {
			return engine.getPageBitmap(EngBookMyType.TAL_PAGE_INDEX.BACK, w, h);
		}
		return null;
	}


	public ArrayList<ChapterEntry> getAllImages() {
		return engine.getAllImages();
	}

    /**
     * "*" requests the book's cover image; getArt and getThumb decode the same data with variant 1
     * and 2.
     */
    public android.graphics.Bitmap getCover() {
        ImageData data = engine.getImageSource("*");

        if (data != null && data.data != null) {
            return mainApp.customDevice.decodeBitmap(data);
        }

        return null;
    }

	public android.graphics.Bitmap getArt() {
		ImageData data = engine.getImageSource("*");

		if (data != null && data.data != null) {
			return mainApp.customDevice.decodeBitmap(data, 1);
		}

		return null;
	}

    public android.graphics.Bitmap getThumb() {
        ImageData data = engine.getImageSource("*");

        if (data != null && data.data != null) {
            return mainApp.customDevice.decodeBitmap(data, 2);
        }

        return null;
    }

	public ArrayList<AlArchiveFileEntry> getIsZIPOrRAR(String fileName) {
		return BookInfoLoader.listArchiveEntries(fileName);
	}


	public AlBookEng getAlBookEng() {
		return engine;
	}


	public String getDescriptionSource() {
		return engine.getDescriptionSource();
	}


	/**
	 * Sends the current book's marked ranges to the engine. Deleted items and items whose marker
	 * has no bits in the low three are skipped. Example: marker 9 passes that filter, since 9 & 7
	 * is 1, but the switch below gives it NONE.
	 */
	public void updateBookmarkInBook() {
        ArrayList<AlOneBookmarkItem> bookmarks = mainApp.baseEngine.getAllCurrentBookmarks(2);


        ArrayList<EngBookmark> marks = new ArrayList<>();

		for (int i = 0; i < bookmarks.size(); i++)
			if (!bookmarks.get(i).deleted) {

				// only user markers (colour codes 1..7) are shown in the text
				if ((bookmarks.get(i).marker & 7) == 0)
					continue;

				EngBookmark mark = new EngBookmark();

				// Codes 1 to 3 select background colours and codes 4 to 7 select line styles.
				switch (bookmarks.get(i).marker) {
					case 1:
						mark.color = EngBookMyType.TAL_BOOKMARK_COLOR.REDBACK;
						break;
					case 2:
						mark.color = EngBookMyType.TAL_BOOKMARK_COLOR.YELLOWBACK;
						break;
					case 3:
						mark.color = EngBookMyType.TAL_BOOKMARK_COLOR.GREENBACK;
						break;
					case 4:
						mark.color = EngBookMyType.TAL_BOOKMARK_COLOR.TEXTLINE;
						break;
					case 5:
						mark.color = EngBookMyType.TAL_BOOKMARK_COLOR.REDLINE;
						break;
					case 6:
						mark.color = EngBookMyType.TAL_BOOKMARK_COLOR.YELLOWLINE;
						break;
					case 7:
						mark.color = EngBookMyType.TAL_BOOKMARK_COLOR.GREENLINE;
						break;
					default:
						mark.color = EngBookMyType.TAL_BOOKMARK_COLOR.NONE;
				}

				mark.start = bookmarks.get(i).markerStart;
				mark.end = bookmarks.get(i).markerEnd;

				marks.add(mark);
			}

        engine.updateBookmarks(marks);
	}

	/**
	 * Saves whatever editInfo holds, without the null checks of saveEditSource; success means the
	 * engine returned a result name.
	 */
	public boolean prepareForShareBook() {
		editInfo.resultBookName1 = engine.saveBook(editInfo.text, editInfo.path, editInfo.start, editInfo.end);
		return  editInfo.resultBookName1 != null;
	}


	/**
	 * Saves only when text and path are both set; otherwise it returns false without calling the
	 * engine.
	 */
	public boolean saveEditSource() {
		boolean res = false;

		if (editInfo.text != null && editInfo.path != null) {
			log("start save book");
			editInfo.resultBookName1 = engine.saveBook(editInfo.text, editInfo.path, editInfo.start, editInfo.end);
			res  =  editInfo.resultBookName1 != null;
		} 


		return res;
	}


	public boolean bookCanChangeCP() {
		if (!bookInfo.opened) return false;

		return engine.bookCanChangeCP();
	}


	public void createDebug() {
		engine.createDebugFile(mainApp.customDevice.tmpPath);
	}
	
	/**
	 * Scans a file's metadata without opening it; the cover is requested according to the dialog
	 * preference, and extended data is not.
	 */
	public BookMetadata scanMetadata(String fileName, boolean fast) {
		scanOptions.needCoverData = mainApp.prefs.options.dialogUseCover;

		scanOptions.needExtendedData1 = false;

        // Adds the all-series bit when the preference is on; it is never removed from scanOptions
        // afterwards.
        if (mainApp.prefs.bookCSS.enableFB2AllSeries)
            scanOptions.formatOptions = scanOptions.formatOptions | 0x400000000000000L;

		return metadata.getBookInfo(fileName, scanOptions, fast);
	}

    /**
     * Like scanMetadata but always asks for the cover and the extended data; it sets scanOptions
     * fields that scanMetadata later resets.
     */
    public BookMetadata scanMetadataExtended(String fileName, boolean fast) {
        scanOptions.needCoverData = true;
        scanOptions.needExtendedData1 = true;

        if (mainApp.prefs.bookCSS.enableFB2AllSeries)
            scanOptions.formatOptions = scanOptions.formatOptions | 0x400000000000000L;

        return metadata.getBookInfo(fileName, scanOptions, fast);
    }

    /**
     * Syncs bookInfo with the engine after a change. It tracks the selection mode, refreshes the
     * page state, and reacts to skin or position changes. A skin change returns early, so
     * positions are copied on a later call.
     */
    public void updatePosition() {
        if (!mainApp.book.bookInfo.opened) {
            screenMode = EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE;
            return;
        }


		EngBookMyType.TAL_SCREEN_SELECTION_MODE curSel = getSelectMode();

		// The selection menu is opened only on the change from no selection to START or END.
		if (screenMode != curSel && screenMode == EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE &&
				(curSel == EngBookMyType.TAL_SCREEN_SELECTION_MODE.END || curSel == EngBookMyType.TAL_SCREEN_SELECTION_MODE.START)) {
			mainApp.mainActivity.setSelectMenuFirst();
		}

		if (screenMode != EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE &&
				curSel == EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE) {
			screenMode = curSel;
		} else {
			screenMode = curSel;
		}

        // The previous object count is saved before the engine refreshes bookPosition, so the
        // status repaint can use the larger of the two.
        bookInfo.cntObject = bookPosition.cntObject;

        // A non-zero result leaves bookInfo unchanged and only repaints the status.
        engRes = engine.getPageCount(bookPosition);

        if (engRes != 0) {
			mainApp.customDevice.repaintStatus();
			return;
        }

        // The new skin offsets are stored and the bars are shown and repainted; this call then
        // returns without copying positions.
        if (bookInfo.skinTop != bookPosition.skinTop || bookInfo.skinBottom != bookPosition.skinBottom) {
            bookInfo.skinTop = bookPosition.skinTop;
            bookInfo.skinBottom = bookPosition.skinBottom;

                if (mainApp.mainActivity != null) {
                    mainApp.mainActivity.visibleStatusHeader();
                }
                mainApp.customDevice.repaint();

                return;
        }


        // Positions and page data are copied only when the start, end or stamp changed, so
        // repeated calls without movement do nothing further.
        if (bookInfo.readPositionStart != bookPosition.readPositionStart || bookInfo.readPositionEnd != bookPosition.readPositionEnd ||
                bookInfo.shtamp != bookPosition.shtamp) {
            bookInfo.readPositionStart = bookPosition.readPositionStart;
            bookInfo.readPositionEnd = bookPosition.readPositionEnd;
            bookInfo.shtamp = bookPosition.shtamp;
            bookInfo.pages = bookPosition.pageCount;
            bookInfo.page = bookPosition.pageNow;
            bookInfo.isLastPage = bookPosition.isLastPage;
            bookInfo.isFirstPage = bookPosition.isFirstPage;
            bookInfo.pageSize = bookPosition.pageSize;

            // Percent read from the page start. Example: start 25000 of size 100000 gives 25.0.
            // Float division by a zero size gives infinity or NaN rather than an exception.
            bookInfo.percent = (float) bookPosition.readPositionStart * 100.0F / (float) bookInfo.size;

            bookInfo.marginLeft = bookPosition.marginLeft;
            bookInfo.marginRight = bookPosition.marginRight;

            bookInfo.skinTop = bookPosition.skinTop;
            bookInfo.skinBottom = bookPosition.skinBottom;

            try {
                // Saving the position, repainting the status and notifying the callback are
                // wrapped together; an exception in any of them is printed and the rest are
                // skipped.
                mainApp.baseEngine.updateLastBook(false);

                // Onyx devices repaint the status with the larger of the new and the
                // stored object count. Other devices pass 0.
                switch (mainApp.customDevice.deviceType) {
                    case devOnyxOld:
                    case devOnyxMono:
                    case devOnyxColor:
                        mainApp.customDevice.repaintStatus(Math.max(bookPosition.cntObject, bookInfo.cntObject));
                        break;

                    default:
                        mainApp.customDevice.repaintStatus(0);
                }

                if (updateCallback != null)
                    updateCallback.updateBookPosition(bookInfo.readPositionStart);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}


	public String getStatusInfo(finit.ESTATUSINFO si) {
		return getStatusInfo(si, true);
	}

	/**
	 * Builds one status text for the requested kind, or null when no book is open or nothing
	 * applies. With addPageNum true, an empty result falls back to the file name.
	 */
	public String getStatusInfo(finit.ESTATUSINFO si, boolean addPageNum) {
		if (!bookInfo.opened) return null;
		StringBuilder tmpStr = new StringBuilder();

		int chapter_position;
		int chapter_count;

		switch (si) {
			case title:
				if (bookInfo.title != null && bookInfo.title.length() > 0)
					tmpStr.append(bookInfo.title);
				break;
			case author:
				if (bookInfo.authors.size() > 0 && bookInfo.authors.get(0).length() > 0)
					tmpStr.append(bookInfo.authors.get(0));
				break;
			case authortitle:
				if (bookInfo.title != null && bookInfo.title.length() > 0)
					tmpStr.append(bookInfo.title);
				if (tmpStr.length() > 0) tmpStr.append(" \u2022 ");
				if (bookInfo.authors.size() > 0 && bookInfo.authors.get(0).length() > 0)
					tmpStr.append(bookInfo.authors.get(0));
				break;
			case times:
                // The reading timer is updated first, so the total shown includes the time up to
                // now.
                readTimeAdd(true, BOOKTIME_EVENT.pageTurn);

				// reading speed in tenths of a symbol per second
				long rStat = mainApp.prefs.intopt.allReadingStatCount1 & 0x7fffL;

				if (rStat < 1) rStat = 1;

				TBookInfo info = mainApp.book.bookInfo;

				// The low 15 bits of the stored statistic are the speed in tenths of a symbol per
				// second, with a minimum of 1. Example: size 100000, start 40000 and rStat 200
				// give 60000 / 200 * 10 * 1.01 = 3030 seconds remaining; the speed is shown as
				// "20.0sym/sec".
				double remainingSecs = (double)(info.size - info.readPositionStart) / (double)rStat * 10.0D * 1.01D;

				tmpStr.append(finit.getFormattedInterval(info.readTime, true));

				if (mainApp.book.bookInfo.ttsTime > 0) {
                    tmpStr.append('/');
                    tmpStr.append(finit.getFormattedInterval(mainApp.book.bookInfo.ttsTime, true));
                }

                tmpStr.append(" (");
				tmpStr.append(finit.getFormattedInterval((long)remainingSecs * 1000, true));
				tmpStr.append(')');

                // The speed suffix is shown only when addPageNum is false.
                if (!addPageNum) {
                    tmpStr.append(" ");
                    tmpStr.append(Float.toString((float) rStat / 10));
                    tmpStr.append("sym/sec");
                }

				break;
			// The cached chapter index is reused while the position lies between its start and the
			// next chapter's start. Otherwise the list is scanned backwards for the last chapter
			// starting at or before the position. The last chapter ends at the book size.
			case chapterpage:
				chapter_position = bookInfo.readPositionStart;
                int book_size = bookInfo.size;
                chapter_count = bookInfo.content.size();

				if (chapter_count > 0) {
					if (prevInfoChaper >= 0 && prevInfoChaper < chapter_count &&
							bookInfo.content.get(prevInfoChaper).pos <= chapter_position &&
							(prevInfoChaper == chapter_count - 1 || chapter_position < bookInfo.content.get(prevInfoChaper + 1).pos)) {
						int nextChapterPos = (prevInfoChaper < (chapter_count - 1)) ? bookInfo.content.get(prevInfoChaper + 1).pos : book_size;
						getStatusChapterPage(bookInfo.content.get(prevInfoChaper).pos, chapter_position, nextChapterPos, bookInfo.content.get(prevInfoChaper).name, tmpStr);
					} else {
						// If every chapter starts after the position, nothing is appended and
						// prevInfoChaper keeps its old value.
						for (int i = chapter_count - 1; i >= 0; i--) {
							if (bookInfo.content.get(i).pos <= chapter_position) {
								int nextChapterPos = (i < (chapter_count - 1)) ? bookInfo.content.get(i + 1).pos : book_size;
								prevInfoChaper = i;
								getStatusChapterPage(bookInfo.content.get(i).pos, chapter_position, nextChapterPos, bookInfo.content.get(prevInfoChaper).name, tmpStr);
								break;
							}
						}
					}
				}
				break;
			case chaptername:
                chapter_position = bookInfo.readPositionStart;
                book_size = bookInfo.size;
                chapter_count = bookInfo.content.size();

                if (chapter_count > 0) {
                    if (prevInfoChaper >= 0 && prevInfoChaper < chapter_count &&
                            bookInfo.content.get(prevInfoChaper).pos <= chapter_position &&
                            (prevInfoChaper == chapter_count - 1 || chapter_position < bookInfo.content.get(prevInfoChaper + 1).pos)) {
                        int nextChapterPos = (prevInfoChaper < (chapter_count - 1)) ? bookInfo.content.get(prevInfoChaper + 1).pos : book_size;
                        getStatusChapterFull(bookInfo.content.get(prevInfoChaper).pos, chapter_position, nextChapterPos, bookInfo.content.get(prevInfoChaper).name, tmpStr);
                    } else {
                        for (int i = chapter_count - 1; i >= 0; i--) {
                            if (bookInfo.content.get(i).pos <= chapter_position) {
                                int nextChapterPos = (i < (chapter_count - 1)) ? bookInfo.content.get(i + 1).pos : book_size;
                                prevInfoChaper = i;
                                getStatusChapterFull(bookInfo.content.get(i).pos, chapter_position, nextChapterPos, bookInfo.content.get(prevInfoChaper).name, tmpStr);
                                break;
                            }
                        }
                    }
                }
				break;
		}

		// The file name fallback applies to every kind, so chapter kinds with no match still show
		// something.
		if (addPageNum && tmpStr.length() == 0 && bookInfo.fileName.length() > 0)
			tmpStr.append(bookInfo.fileName);

		if (tmpStr.length() > 0) return tmpStr.toString();

		return null;
	}


	/**
	 * Asks the engine what lies under a tap; the two-argument form uses the current selection
	 * mode.
	 */
	public TapInfo getTapInfo(int x, int y, EngBookMyType.TAL_SCREEN_SELECTION_MODE mode) {
        return engine.getInfoByTap(x, y, mode);
	}

	public TapInfo getTapInfo(int x, int y) {
        return engine.getInfoByTap(x, y, getSelectMode());
	}

}
