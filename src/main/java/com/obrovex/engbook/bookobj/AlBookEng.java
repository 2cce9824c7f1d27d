package com.obrovex.engbook.bookobj;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.obrovex.book.format.ArchiveBook;
import com.obrovex.book.format.BookTextBase;
import com.obrovex.book.format.ChmBookReader;
import com.obrovex.book.format.ComicsFormat;
import com.obrovex.book.format.ContainerBook;
import com.obrovex.book.format.DocBookReader;
import com.obrovex.book.format.DocxBook;
import com.obrovex.book.format.Fb2Parser;
import com.obrovex.book.format.HtmlBook;
import com.obrovex.book.format.ImageParser;
import com.obrovex.book.format.MarkdownParser;
import com.obrovex.book.format.MobiDetector;
import com.obrovex.book.format.OdtReader;
import com.obrovex.book.format.PlainTextBook;
import com.obrovex.book.format.RtfParser;
import com.obrovex.book.format.Section;
import com.obrovex.book.format.TextRun;
import com.obrovex.book.format.XmlTextParser;
import com.obrovex.book.format.ZipBook;
import com.obrovex.engbook.allstyles.AlCSSHtml;
import com.obrovex.engbook.allstyles.DefaultStyles;
import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.AlPublicProfileOptions;
import com.obrovex.engbook.forpublic.BookMetadata;
import com.obrovex.engbook.forpublic.BookPosition;
import com.obrovex.engbook.forpublic.ChapterEntry;
import com.obrovex.engbook.forpublic.ContentItem;
import com.obrovex.engbook.forpublic.Counters;
import com.obrovex.engbook.forpublic.EmbeddedFont;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.forpublic.EngBookOwner;
import com.obrovex.engbook.forpublic.EngBookmark;
import com.obrovex.engbook.forpublic.EngineOptions;
import com.obrovex.engbook.forpublic.FindResult;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.forpublic.ImageData;
import com.obrovex.engbook.util.LinkTarget;
import com.obrovex.engbook.forpublic.PageSetup;
import com.obrovex.engbook.forpublic.ScrollVariant;
import com.obrovex.engbook.forpublic.SelectionRange;
import com.obrovex.engbook.forpublic.ServiceColors;
import com.obrovex.engbook.forpublic.TapInfo;
import com.obrovex.engbook.forpublic.TtsData;
import com.obrovex.engbook.forpublic.TtsPoint;
import com.obrovex.engbook.level1.AlFileZipEntry;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesMIME;
import com.obrovex.engbook.util.AlOneFont;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbook.util.BitmapUtils;
import com.obrovex.engbook.util.CoverLoader;
import com.obrovex.engbook.util.Hyphenator;
import com.obrovex.engbook.util.PageRenderer;
import com.obrovex.engbook.util.TextBuffer;
import com.obrovex.engbook.util.TextLayoutInfo;
import com.obrovex.engbook.util.TextLayoutProcessor;
import com.obrovex.engbook.util.TextStyle;
import com.obrovex.libservice.BookInfoLoader;
import com.obrovex.text.CharClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The book engine: opens a book with its reader (on a worker thread), lays its paragraphs out
 * into lines and pages for the screen and the profile, draws pages into AlBitmap through
 * PageRenderer, and answers navigation, search, selection, taps, speech and image requests. TBook
 * is its only user; results of the threaded jobs go to the owner's listener on the main thread.
 * <p>
 * Positions are those of the book text (BookTextBase: one TextRun per paragraph, endIndex its
 * start). A page starts at the start of a line.
 */
public class AlBookEng {

	// the readers' own sheets, as they are before setRealCSS changes them
	private static final String CSS_FB2 = AlCSSHtml.cssFb2, CSS_FB3 = AlCSSHtml.cssFb3, CSS_HTML = AlCSSHtml.cssHtml,
			CSS_EPUB = AlCSSHtml.cssEpub, CSS_MOBI = AlCSSHtml.cssMobi, CSS_DEF = DefaultStyles.baseCss;

	// style word of a char: bits 0-8 the style (1 bold, 2 italic, 4 link, 8 sup, 16 sub, 128 code),
	// 16-22 the size (percent / 2), 24-26 the font of the profile, 28-31 colour and link
	private static final int ST_BOLD = 1, ST_ITALIC = 2, ST_LINK = 4, ST_SUP = 8, ST_SUB = 16, ST_CODE = 128;
	private static final long PAR_DESCRIPTION = 0x100000000L;
	private static final long PAR_EMPTYLINE = 0x0010000000000000L;
	private static final long PAR_NEWPAGE = 0x0020000000000000L;
	private static final char ITEM_IMAGE = '\uffff', ITEM_BREAK = '\n', SOFT_HYPHEN = '\u00ad';

	/** One line: its chars in display order with book positions, x and style words. */
	private static final class Line {
		int par, start, end, count;
		char[] text;
		int[] pos, x, w, st, link;
		int height, base, before;
		boolean hyphen, first, last, newPage;
		String image;
		int imgW, imgH;
	}

	private static final class ParLayout {
		Line[] lines;
		final ArrayList<String> links = new ArrayList<>();
	}

	/** A page: its lines with where each is drawn. */
	private static final class Page {
		int start, end;
		final ArrayList<Line> lines = new ArrayList<>();
		final ArrayList<Integer> lx = new ArrayList<>(), ly = new ArrayList<>();
		// notes on page: their lines at the foot of the columns, a rule above each block
		final ArrayList<Line> notes = new ArrayList<>();
		final ArrayList<Integer> nx = new ArrayList<>(), ny = new ArrayList<>(), rules = new ArrayList<>();
	}

	private EngBookOwner owner = null;
	private Handler handler = null;
	private EngineOptions options = new EngineOptions();
	private AlPublicProfileOptions profile = null;
	private ServiceColors serviceColors = new ServiceColors();
	private AlBitmap errorBitmap, turnBitmap, waitBitmap, selStartBitmap, selEndBitmap;
	private float dpi = 160f;
	private int marginL, marginT, marginR, marginB, marginTopMin, marginBottomMin;

	private final ArrayList<AlOneFont> fonts = new ArrayList<>();
	private final HashMap<String, Typeface> typefaces = new HashMap<>();
	private final HashMap<Integer, Paint> paints = new HashMap<>();
	private final Hyphenator hyphenator = new Hyphenator();
	private final PageRenderer renderer = new PageRenderer();
	private final TextStyle textStyle = new TextStyle();
	private final PageSetup pageSetup = new PageSetup();
	private final TextLayoutProcessor bidi = new TextLayoutProcessor();
	private final TextBuffer lineBuffer = new TextBuffer();
	private final TextLayoutInfo skinLayout = new TextLayoutInfo();
	private boolean skinUsed = false;
	private final BookInfoLoader fileLoader = new BookInfoLoader();
	private final CoverLoader coverLoader = new CoverLoader();
	private final Counters counters = new Counters();

	// the open book
	private BookTextBase format = null;
	private volatile boolean opening = false;
	private int openStamp = 0;
	private String bookPath = null;
	private TextRun[] pars = new TextRun[0];
	private int[] parStart = new int[0];
	private boolean[] parTitle = new boolean[0];
	private int bookSize = 0;

	// layout
	private int screenW = 0, screenH = 0;
	private int layoutStamp = 1;
	private ParLayout[] parCache = new ParLayout[0];
	private final HashMap<String, ArrayList<Line>> noteCache = new HashMap<>();
	// a size code (percent / 2) that replaces the one of every char laid out, for notes on page
	private int forcedSize = 0;
	private int curStart = 0;
	private Page curPage = null;
	private int[] pageStarts = null;
	private final HashMap<String, Bitmap> images = new HashMap<>();
	private final AlBitmap bmCurr = new AlBitmap(), bmNext = new AlBitmap(), bmPrev = new AlBitmap(), bmBack = new AlBitmap();

	// marks
	private EngBookMyType.TAL_SCREEN_SELECTION_MODE selMode = EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE;
	private int selStart = -1, selEnd = -1;
	private int simpleStart = -1, simpleEnd = -1;
	private int ttsStart = -1, ttsEnd = -1;
	private ArrayList<EngBookmark> bookmarks = new ArrayList<>();
	private ArrayList<FindResult> findResult = null;

	// ------------------------------------------------------------------ set up

	public void initializeOwner(EngBookOwner engOwner) {
		owner = engOwner;
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Takes the options, fills in the default style sheet of each format the caller has none for,
	 * and loads the fonts and the hyphenation patterns.
	 */
	public synchronized void initializeBookEngine(EngineOptions engOptions) {
		options = engOptions;
		if (options.cssFB2 == null) options.cssFB2 = CSS_FB2;
		if (options.cssFB3 == null) options.cssFB3 = CSS_FB3;
		if (options.cssHTML == null) options.cssHTML = CSS_HTML;
		if (options.cssEPUB == null) options.cssEPUB = CSS_EPUB;
		if (options.cssMOBI == null) options.cssMOBI = CSS_MOBI;
		if (options.cssDef == null) options.cssDef = CSS_DEF;
		dpi = 160f * options.density;
		loadFonts();
		if (options.appInstance != null)
			hyphenator.init(options);
		pageSetup.pagesCount = options.pageCountMode;
		renderer.configure(pageSetup, textStyle, 0xffffff);
		renderer.clearCache();
		newLayout();
	}

	public synchronized int updateOptionsParameters(EngineOptions engOptions) {
		options.pageCountMode = engOptions.pageCountMode;
		options.notesItemsOnPageCount = engOptions.notesItemsOnPageCount;
		options.imageScale = engOptions.imageScale;
		options.pageSize = engOptions.pageSize;
		pageSetup.pagesCount = options.pageCountMode;
		relayout();
		return 0;
	}

	/**
	 * The style sheets with the user's settings applied: the readers parse them (AlCSSHtml) for
	 * every book opened after this.
	 */
	public synchronized void setRealCSS(String fb2, String fb3, String html, String epub, String mobi, String def) {
		if (fb2 != null) AlCSSHtml.cssFb2 = fb2;
		if (fb3 != null) AlCSSHtml.cssFb3 = fb3;
		if (html != null) AlCSSHtml.cssHtml = html;
		if (epub != null) AlCSSHtml.cssEpub = epub;
		if (mobi != null) AlCSSHtml.cssMobi = mobi;
		if (def != null) DefaultStyles.baseCss = def;
	}

	/**
	 * Either part may be null: the colours of selections and marks, the hyphenation language.
	 */
	public synchronized void updateBookStyles1(ServiceColors colors, EngBookMyType.TAL_HYPH_LANG lang) {
		if (colors != null)
			serviceColors = colors;
		if (lang != null && lang != options.hyphLang) {
			options.hyphLang = lang;
			if (options.appInstance != null)
				hyphenator.init(options);
			relayout();
		}
	}

	public synchronized void setServiceBitmap1(AlBitmap error, AlBitmap turn, AlBitmap wait, AlBitmap selStart, AlBitmap selEnd) {
		errorBitmap = error;
		turnBitmap = turn;
		waitBitmap = wait;
		selStartBitmap = selStart;
		selEndBitmap = selEnd;
	}

	/**
	 * The reading profile: fonts, sizes, interline, margins (a negative margin is percent of the
	 * screen), columns, notes on page and colours. Only a full change lays the book out anew.
	 */
	public synchronized void setNewProfileParameters(AlPublicProfileOptions prof, boolean full) {
		profile = prof;
		if (prof.margins != null) {
			marginL = prof.margins.marginLeft;
			marginT = prof.margins.marginTop;
			marginR = prof.margins.marginRight;
			marginB = prof.margins.marginBottom;
			marginTopMin = prof.margins.marginTopMin;
			marginBottomMin = prof.margins.marginBottomMin;
		}
		renderer.setGamma(prof.gammaValue);
		skinUsed = prof.colors != null && prof.colors.background != null
				&& renderer.parseNinePatch(prof.colors.background, skinLayout, prof.colors.backgroundMode, options.density);
		if (full) {
			paints.clear();
			renderer.clearCache();
			relayout();
		} else {
			curPage = null;
		}
	}

	public synchronized void updateDPI(float value) {
		dpi = value;
		paints.clear();
		renderer.clearCache();
		relayout();
	}

	public synchronized ArrayList<AlOneFont> getFontList() {
		return new ArrayList<>(fonts);
	}

	public synchronized Typeface getFontExample(String fontName, int fontWeight, boolean isItalic) {
		return typeface(fontName, fontWeight > 0, isItalic);
	}

	public boolean isSkinUsed() {
		return skinUsed;
	}

	/**
	 * The size of the text font in pixels.
	 */
	public float getTextSizeReal() {
		return baseSize();
	}

	// ------------------------------------------------------------------ fonts

	private void loadFonts() {
		fonts.clear();
		typefaces.clear();
		for (String name : new String[]{"Sans Serif", "Serif", "Monospace"}) {
			AlOneFont f = new AlOneFont(name, 0, null, null);
			f.isSystem = true;
			f.aSortOrder = 0;
			fonts.add(f);
		}
		if (options.embeddedFonts != null)
			for (EmbeddedFont ef : options.embeddedFonts)
				if (ef != null) {
					AlOneFont f = new AlOneFont(ef);
					f.aSortOrder = 1;
					fonts.add(f);
				}
		if (options.fontsPaths != null)
			for (String dir : options.fontsPaths) {
				File[] files = dir == null ? null : new File(dir).listFiles();
				if (files == null)
					continue;
				AlOneFont.itSystemFont = dir.startsWith("/system");
				for (File file : files) {
					String n = file.getName();
					String low = n.toLowerCase();
					if (!low.endsWith(".ttf") && !low.endsWith(".otf"))
						continue;
					n = n.substring(0, n.length() - 4);
					int style = 0;
					String[][] suffixes = {{"-BoldItalic", "3"}, {"-Bold", "1"}, {"-Italic", "2"}, {"-Regular", "0"}};
					for (String[] sfx : suffixes)
						if (n.endsWith(sfx[0])) {
							n = n.substring(0, n.length() - sfx[0].length());
							style = Integer.parseInt(sfx[1]);
							break;
						}
					AlOneFont found = null;
					for (AlOneFont f : fonts)
						if (f.aName.equalsIgnoreCase(n))
							found = f;
					if (found == null)
						fonts.add(new AlOneFont(n, style, file, null));
					else
						AlOneFont.addFontInfo(found, style, file);
				}
				AlOneFont.itSystemFont = false;
			}
		Collections.sort(fonts, AlOneFont.FontNameComparator);
	}

	private Typeface typeface(String name, boolean bold, boolean italic) {
		int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
		String key = name + '/' + style;
		Typeface tf = typefaces.get(key);
		if (tf != null)
			return tf;
		AlOneFont font = null;
		if (name != null)
			for (AlOneFont f : fonts)
				if (f.aName.equalsIgnoreCase(name))
					font = f;
		try {
			if (font != null && font.res != null && options.appInstance != null) {
				String file = bold ? (italic ? font.res.boldItalic : font.res.bold) : (italic ? font.res.italic : font.res.regular);
				tf = Typeface.createFromAsset(options.appInstance.getAssets(), "fonts/" + file);
			} else if (font != null && (font.aFile[style] != null || font.aFile[0] != null)) {
				tf = Typeface.createFromFile(font.aFile[style] != null ? font.aFile[style] : font.aFile[0]);
				if (font.aFile[style] == null)
					tf = Typeface.create(tf, style);
			}
		} catch (Exception e) {
			tf = null;
		}
		if (tf == null) {
			String family = name == null ? null : name.toLowerCase();
			if (family != null && family.startsWith("sans"))
				family = "sans-serif";
			tf = Typeface.create(family, style);
		}
		typefaces.put(key, tf);
		return tf;
	}

	private float baseSize() {
		float size = 18f;
		if (profile != null && profile.fonts != null && profile.fonts.font_sizes[0] > 0)
			size = profile.fonts.font_sizes[0];
		return size * dpi / 160f;
	}

	/**
	 * The paint of a style word; the size comes from its size code (50 for 100%) times the size of
	 * its font in the profile.
	 */
	private Paint paintFor(int st) {
		int key = st & 0x077F01FF;
		Paint p = paints.get(key);
		if (p != null)
			return p;
		int slot = (st >> 24) & 7;
		if ((st & ST_CODE) != 0)
			slot = 1;
		String name = null;
		boolean bold = (st & ST_BOLD) != 0, italic = (st & ST_ITALIC) != 0;
		float size = baseSize();
		int code = (st >> 16) & 0x7f;
		if (code == 0)
			code = 50;
		size = size * code / 50f;
		p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		if (profile != null && profile.fonts != null) {
			name = profile.fonts.font_names[slot] != null ? profile.fonts.font_names[slot] : profile.fonts.font_names[0];
			bold |= profile.fonts.font_bolds[slot];
			italic |= profile.fonts.font_italics[slot];
			if (slot != 0 && profile.fonts.font_sizes[slot] > 0)
				size = size * profile.fonts.font_sizes[slot] / 100f;
			if (profile.fonts.font_widths[slot] > 0)
				p.setTextScaleX(profile.fonts.font_widths[slot] / 100f);
			p.setLetterSpacing(profile.fonts.font_letterspacing[slot] / 100f);
		}
		if ((st & (ST_SUP | ST_SUB)) != 0)
			size *= 0.7f;
		Typeface tf = typeface(name, bold, italic);
		p.setTypeface(tf);
		p.setFakeBoldText(bold && !tf.isBold());
		p.setTextSize(size);
		paints.put(key, p);
		return p;
	}

	private int colorFor(int st, boolean title) {
		if (profile == null || profile.colors == null)
			return 0;
		int c = profile.colors.colorText;
		if ((st & ST_CODE) != 0 && profile.colors.overrideColorCode)
			c = profile.colors.colorCode;
		else if ((st & (ST_BOLD | ST_ITALIC)) == (ST_BOLD | ST_ITALIC) && profile.colors.overrideColorBoldItalic)
			c = profile.colors.colorBoldItalic;
		else if ((st & ST_BOLD) != 0 && profile.colors.overrideColorBold)
			c = profile.colors.colorBold;
		else if ((st & ST_ITALIC) != 0 && profile.colors.overrideColorItalic)
			c = profile.colors.colorItalic;
		else if (title)
			c = profile.colors.colorTitle;
		if ((st & ST_LINK) != 0 || (st & 0x80000000) != 0)
			c = profile.colors.colorLink;
		return c;
	}

	// ------------------------------------------------------------------ open and close

	private void notifyOwner(final EngBookMyType.TAL_NOTIFY_ID id, final EngBookMyType.TAL_NOTIFY_RESULT result) {
		final EngBookOwner o = owner;
		if (o == null || o.listener == null || handler == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				o.listener.engBookGetMessage(id, result);
			}
		});
	}

	/**
	 * Opens the book on a worker thread: the containers are walked as BookInfoLoader does, the
	 * reader is chosen by the content of the file, and the book starts at settings.readPosition.
	 * Reports STARTTHREAD, OPENBOOK (OK or ERROR), NEWCALCPAGES and STOPTHREAD. Returns 0 when the
	 * job started.
	 */
	public int openBook(final String fileName, final FormatSettings settings) {
		closeBook();
		if (fileName == null)
			return -1;
		final int stamp;
		synchronized (this) {
			opening = true;
			stamp = ++openStamp;
		}
		notifyOwner(EngBookMyType.TAL_NOTIFY_ID.STARTTHREAD, EngBookMyType.TAL_NOTIFY_RESULT.OK);
		new Thread(new Runnable() {
			@Override
			public void run() {
				BookTextBase book = null;
				try {
					book = readBook(fileName, settings);
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean current;
				synchronized (AlBookEng.this) {
					// a book asked for meanwhile replaces this one
					current = stamp == openStamp;
					if (current) {
						opening = false;
						if (book != null) {
							installBook(book, fileName);
							curStart = lineStart(Math.max(0, Math.min(settings.readPosition, bookSize - 1)));
						}
					} else if (book != null)
						book.close();
				}
				if (current) {
					notifyOwner(EngBookMyType.TAL_NOTIFY_ID.OPENBOOK, book != null ? EngBookMyType.TAL_NOTIFY_RESULT.OK : EngBookMyType.TAL_NOTIFY_RESULT.ERROR);
					if (book != null) {
						synchronized (AlBookEng.this) {
							if (screenW > 0 && isRealPages())
								countAll();
						}
						notifyOwner(EngBookMyType.TAL_NOTIFY_ID.NEWCALCPAGES, EngBookMyType.TAL_NOTIFY_RESULT.OK);
					}
				}
				notifyOwner(EngBookMyType.TAL_NOTIFY_ID.STOPTHREAD, EngBookMyType.TAL_NOTIFY_RESULT.OK);
			}
		}).start();
		return 0;
	}

	private BookTextBase readBook(String fileName, FormatSettings settings) {
		settings.formatOptions &= 0x07ffffffffffffffL;
		AlFiles file = fileLoader.openBookFile(fileName, settings);
		if (file == null)
			return null;
		String name = file.fileName != null ? file.fileName : fileName;
		int i = name.lastIndexOf('.');
		String ext = i == -1 ? null : name.substring(i).toLowerCase();
		ArrayList<AlFileZipEntry> parts = new ArrayList<>();
		if (AlFilesMIME.isMHTFile(file, ext, parts) == EngBookMyType.TAL_FILE_TYPE.MHT) {
			AlFiles mime = new AlFilesMIME();
			if (mime.initState(name, file, parts) == 0)
				file = mime;
		}
		BookTextBase book;
		if (file instanceof AlFilesMIME) book = new HtmlBook();
		else if (Fb2Parser.isFictionBook(file)) book = new Fb2Parser();
		else if (ZipBook.canOpen(file)) book = new ZipBook();
		else if (ContainerBook.canOpen(file)) book = new ContainerBook();
		else if (MobiDetector.canOpen(file)) book = new MobiDetector();
		else if (ChmBookReader.isChmFile(file)) book = new ChmBookReader();
		else if (RtfParser.isRtfFile(file)) book = new RtfParser();
		else if (DocBookReader.isDocFile(file)) book = new DocBookReader();
		else if (OdtReader.isOdtFile(file)) book = new OdtReader();
		else if (DocxBook.isDocxFile(file)) book = new DocxBook();
		else if (ComicsFormat.isComicsArchive(file)) book = new ArchiveBook();
		else if (ImageParser.isImage(file, ext)) book = new ImageParser();
		else if (MarkdownParser.isMarkdown(file, ext)) book = new MarkdownParser();
		else if (HtmlBook.isHtml(file, ext)) book = new HtmlBook();
		else if (XmlTextParser.probeXml(file, ext)) book = new XmlTextParser();
		else book = new PlainTextBook();
		try {
			book.initFromFormat(settings, file, options.externalOptions != null ? options.externalOptions : new AlPreferenceOptions());
			book.buildCrcName();
			book.postProcess();
		} catch (RuntimeException e) {
			book.close();
			throw e;
		}
		if (book.layout.totalLength <= 0) {
			book.close();
			return null;
		}
		return book;
	}

	private void installBook(BookTextBase book, String fileName) {
		format = book;
		bookPath = fileName;
		ArrayList<TextRun> list = new ArrayList<>(book.layout.lines);
		if (book.layout.sections != null)
			for (Section s : book.layout.sections) {
				if (!s.closed)
					book.layout.getPageIndex(s.startPos);
				list.addAll(s.runs);
			}
		ArrayList<TextRun> all = new ArrayList<>();
		Set<TextRun> seen = Collections.newSetFromMap(new IdentityHashMap<TextRun, Boolean>());
		for (TextRun r : list)
			if (r.lineIndex > 0 && seen.add(r))
				all.add(r);
		Collections.sort(all, (a, b) -> Integer.compare(a.endIndex, b.endIndex));
		pars = all.toArray(new TextRun[0]);
		parStart = new int[pars.length];
		for (int i = 0; i < pars.length; i++)
			parStart[i] = pars[i].endIndex;
		bookSize = pars.length == 0 ? 0 : pars[pars.length - 1].endIndex + pars[pars.length - 1].lineIndex;
		parTitle = new boolean[pars.length];
		for (ContentItem ci : book.contentEntries)
			if (pars.length > 0 && parStart[parAt(ci.position)] == ci.position)
				parTitle[parAt(ci.position)] = true;
		newLayout();
	}

	/**
	 * Closes the open book; a book still being opened is dropped when it is read.
	 */
	public synchronized int closeBook() {
		openStamp++;
		opening = false;
		if (format != null)
			format.close();
		format = null;
		bookPath = null;
		pars = new TextRun[0];
		parStart = new int[0];
		parTitle = new boolean[0];
		bookSize = 0;
		curStart = 0;
		images.clear();
		findResult = null;
		bookmarks = new ArrayList<>();
		selMode = EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE;
		selStart = selEnd = simpleStart = simpleEnd = ttsStart = ttsEnd = -1;
		newLayout();
		return 0;
	}

	/**
	 * What the open book is: file, format, metadata, size, contents and images. Null with no book.
	 */
	public synchronized BookMetadata getBookProperties(boolean withCover) {
		if (format == null)
			return null;
		BookMetadata m = new BookMetadata();
		m.fullRealName = format.file.getFullRealName();
		m.fullFavorName = format.file.getFullFavorName();
		if (m.fullRealName == null) m.fullRealName = bookPath;
		if (m.fullFavorName == null) m.fullFavorName = m.fullRealName;
		m.formatName = format.formatName;
		m.mimetype = format.mimeType;
		m.size = bookSize;
		m.fileSize = format.file.getSize();
		m.title = format.title;
		m.authors = new ArrayList<>(format.authors);
		m.genres = new ArrayList<>(format.genres);
		m.series = new ArrayList<>(format.seriesList);
		m.language = format.language;
		m.year = format.year;
		m.annotation = format.bodyHtml;
		m.crc = format.crc;
		m.isText = !(format instanceof ImageParser) && !(format instanceof ArchiveBook);
		m.supportSource = m.isText && format.file.getSize() > 0;
		m.supportEdit = m.supportSource && m.fullRealName.indexOf('\u0001') == -1 && !(format instanceof ZipBook);
		m.supportChangeCP = bookCanChangeCP();
		m.content = new ArrayList<>(format.contentEntries);
		m.imageList = new ArrayList<>(format.images);
		m.openedProp = format.formatName + (format.codePage > 0 ? " " + format.codePage : "");
		ImageData cover = format.cover != null ? getImageSource("*") : null;
		if (cover != null && cover.data != null) {
			m.coverSize = cover.data.length;
			if (withCover)
				m.coverData = cover.data;
		}
		return m;
	}

	/**
	 * Only text whose code page is not fixed by its format can be read in another one.
	 */
	public synchronized boolean bookCanChangeCP() {
		return format instanceof PlainTextBook || format instanceof MarkdownParser
				|| format instanceof RtfParser || format instanceof XmlTextParser
				|| (format instanceof HtmlBook && !(format instanceof MobiDetector));
	}

	public synchronized String getDescriptionSource() {
		return format == null ? null : format.getRangeText();
	}

	// ------------------------------------------------------------------ source of the book

	private Charset bookCharset() {
		int cp = format == null ? 65001 : format.codePage;
		try {
			switch (cp) {
				case 65001:
				case -1:
					return Charset.forName("UTF-8");
				case 1200:
					return Charset.forName("UTF-16LE");
				case 1201:
					return Charset.forName("UTF-16BE");
				default:
					return Charset.forName(cp < 1000 ? "cp" + cp : "windows-" + cp);
			}
		} catch (Exception e) {
			return Charset.forName("UTF-8");
		}
	}

	// file range [start, end) of the paragraphs holding text positions startPos..endPos
	private int[] sourceRange(int startPos, int endPos) {
		int a = parAt(startPos), b = parAt(Math.max(startPos, endPos));
		int fileSize = (int) format.file.getSize();
		int start = Math.max(0, Math.min(pars[a].startIndex, fileSize));
		int end = b + 1 < pars.length ? pars[b + 1].startIndex : fileSize;
		if (end <= start)
			end = Math.min(fileSize, pars[b].column + 1);
		return new int[]{start, Math.max(start, Math.min(end, fileSize))};
	}

	/**
	 * The source (markup) of the paragraphs that hold the text between the two positions.
	 */
	public synchronized String getSourceText(int startObj, int endObj) {
		if (format == null || pars.length == 0)
			return null;
		int[] r = sourceRange(startObj, endObj);
		byte[] data = new byte[r[1] - r[0]];
		int n = format.file.getByteBuffer(r[0], data, data.length);
		return new String(data, 0, n, bookCharset());
	}

	/**
	 * Writes the book's file into the folder path: as it is when text is null (to share it), or
	 * with the source of the paragraphs between start and end replaced by text. Returns the new
	 * file and reports SAVEBOOK; null when it could not be written.
	 */
	public synchronized String saveBook(String text, String path, int start, int end) {
		String result = null;
		if (format != null && path != null) {
			String name = format.file.getFullRealName();
			if (name == null) name = bookPath;
			name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\u0001')) + 1);
			File out = new File(path, name);
			int size = (int) format.file.getSize();
			int[] r = text == null ? new int[]{size, size} : sourceRange(start, end);
			try (FileOutputStream os = new FileOutputStream(out)) {
				byte[] buf = new byte[65536];
				for (int pos = 0; pos < r[0]; ) {
					int n = format.file.getByteBuffer(pos, buf, Math.min(buf.length, r[0] - pos));
					if (n <= 0) break;
					os.write(buf, 0, n);
					pos += n;
				}
				if (text != null)
					os.write(text.getBytes(bookCharset()));
				for (int pos = r[1]; pos < size; ) {
					int n = format.file.getByteBuffer(pos, buf, Math.min(buf.length, size - pos));
					if (n <= 0) break;
					os.write(buf, 0, n);
					pos += n;
				}
				os.close();
				result = out.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		notifyOwner(EngBookMyType.TAL_NOTIFY_ID.SAVEBOOK, result != null ? EngBookMyType.TAL_NOTIFY_RESULT.OK : EngBookMyType.TAL_NOTIFY_RESULT.ERROR);
		return result;
	}

	/**
	 * Writes the paragraphs of the open book with their style words and the contents into a text
	 * file in dir, on a worker thread; reports CREATEDEBUG.
	 */
	public void createDebugFile(final String dir) {
		notifyOwner(EngBookMyType.TAL_NOTIFY_ID.STARTTHREAD, EngBookMyType.TAL_NOTIFY_RESULT.OK);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				synchronized (AlBookEng.this) {
					if (format != null && dir != null) {
						try (OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(new File(dir, "engine_debug.txt")), "UTF-8")) {
							w.write(bookPath + "\n" + format.formatName + " cp " + format.codePage + " size " + bookSize + "\n");
							for (ContentItem ci : format.contentEntries)
								w.write("toc " + ci.level + " " + ci.position + " " + ci.name + "\n");
							for (LinkTarget lt : format.links)
								w.write("anchor " + lt.positionS + " " + lt.name + "\n");
							for (TextRun r : pars) {
								w.write(r.toString());
								w.write("\n");
								w.write(visibleText(r.endIndex, r.endIndex + r.lineIndex, false));
								w.write("\n");
							}
							w.close();
							ok = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				notifyOwner(EngBookMyType.TAL_NOTIFY_ID.CREATEDEBUG, ok ? EngBookMyType.TAL_NOTIFY_RESULT.OK : EngBookMyType.TAL_NOTIFY_RESULT.ERROR);
				notifyOwner(EngBookMyType.TAL_NOTIFY_ID.STOPTHREAD, EngBookMyType.TAL_NOTIFY_RESULT.OK);
			}
		}).start();
	}

	// ------------------------------------------------------------------ paragraphs

	private int parAt(int pos) {
		int lo = 0, hi = parStart.length - 1, res = 0;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			if (parStart[mid] <= pos) {
				res = mid;
				lo = mid + 1;
			} else
				hi = mid - 1;
		}
		return res;
	}

	// headings (the paragraphs the contents point at) and the description are centred
	private boolean isTitle(int p) {
		return parTitle[p] || (pars[p].styleA & PAR_DESCRIPTION) != 0;
	}

	private static boolean isLinkStyle(int st) {
		return (st & ST_LINK) != 0 || (st & 0x80000000) != 0;
	}

	/**
	 * The shown items of a paragraph: chars, images (ITEM_IMAGE, name in imageNames) and breaks,
	 * with their positions, style words and links; hidden parts (link targets, names, markers)
	 * are left out and style marks change the style word.
	 */
	private int parItems(int p, char[] text, int[] pos, int[] st, int[] link, ArrayList<String> links, ArrayList<String> imageNames) {
		TextRun r = pars[p];
		int style = (int) (r.styleA & 0xF77F01FFL) | (parTitle[p] ? ST_BOLD : 0);
		if (forcedSize > 0)
			style = (style & ~0x7F0000) | (forcedSize << 16);
		int n = 0, mode = 0, target = -1, itemPos = 0;
		boolean pending = false;
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < r.lineIndex; k++) {
			char c = r.text[k];
			if (mode != 0) {
				if (c == (mode == 1 ? 4 : mode == 2 ? 3 : mode == 11 ? 12 : 15)) {
					if (mode == 1) {
						links.add(sb.toString());
						target = links.size() - 1;
						pending = true;
					} else if (mode == 2) {
						text[n] = ITEM_IMAGE;
						pos[n] = itemPos;
						st[n] = style;
						link[n] = imageNames.size();
						imageNames.add(sb.toString());
						n++;
					}
					mode = 0;
				} else
					sb.append(c);
				continue;
			}
			if (c == 1 || c == 2 || c == 11 || c == 14) {
				mode = c;
				itemPos = r.endIndex + k;
				sb.setLength(0);
				continue;
			}
			if (c >= 0xE000 && c <= 0xEFFF) {
				style = (style & ~0x070001FF) | (c & 0x1FF) | (((c >> 9) & 7) << 24);
				continue;
			}
			if (c >= 0xF000 && c <= 0xF7FF) {
				style = (style & ~0xF07F0000) | ((c & 0x7F) << 16) | (((c >> 7) & 0xF) << 28);
				if (forcedSize > 0)
					style = (style & ~0x7F0000) | (forcedSize << 16);
				continue;
			}
			if (c < 32 && c != ITEM_BREAK)
				continue;
			text[n] = c;
			pos[n] = r.endIndex + k;
			st[n] = style;
			link[n] = -1;
			if (target >= 0 && isLinkStyle(style)) {
				link[n] = target;
				pending = false;
			} else if (pending) {
				if (c == ' ' || c == ITEM_BREAK)
					pending = false;
				else
					link[n] = target;
			}
			n++;
		}
		return n;
	}

	/**
	 * The text shown between two positions; hidden chars are left out, paragraphs end with a new
	 * line (or a space when inLine).
	 */
	private String visibleText(int start, int end, boolean inLine) {
		StringBuilder sb = new StringBuilder();
		if (pars.length == 0 || end <= start)
			return "";
		for (int p = parAt(start); p < pars.length && parStart[p] < end; p++) {
			TextRun r = pars[p];
			char[] text = new char[r.lineIndex + 1];
			int[] pos = new int[text.length], st = new int[text.length], link = new int[text.length];
			int n = parItems(p, text, pos, st, link, new ArrayList<String>(), new ArrayList<String>());
			int before = sb.length();
			for (int i = 0; i < n; i++)
				if (pos[i] >= start && pos[i] < end && text[i] != ITEM_IMAGE && text[i] != SOFT_HYPHEN)
					sb.append(text[i] == ITEM_BREAK || text[i] == 0xa0 ? ' ' : text[i]);
			if (sb.length() > before && parStart[p] + r.lineIndex < end)
				sb.append(inLine ? ' ' : '\n');
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ layout

	private void newLayout() {
		layoutStamp++;
		parCache = new ParLayout[pars.length];
		noteCache.clear();
		pageStarts = null;
		curPage = null;
		images.clear();
	}

	private int pageLeft() {
		int m = marginL < 0 ? screenW * -marginL / 100 : marginL;
		return (skinUsed ? skinLayout.pageOffset : 0) + m;
	}

	private int pageRight() {
		int m = marginR < 0 ? screenW * -marginR / 100 : marginR;
		return (skinUsed ? skinLayout.spaceBefore : 0) + m;
	}

	private int pageTop() {
		int m = marginT < 0 ? screenH * -marginT / 100 : marginT;
		return Math.max(marginTopMin, (skinUsed ? skinLayout.pageLength : 0) + m);
	}

	private int pageBottom() {
		int m = marginB < 0 ? screenH * -marginB / 100 : marginB;
		return Math.max(marginBottomMin, (skinUsed ? skinLayout.spaceAfter : 0) + m);
	}

	private int columns() {
		return profile != null && profile.twoColumn ? 2 : 1;
	}

	private int columnGap() {
		return pageLeft() + pageRight();
	}

	private int columnWidth() {
		int w = screenW - pageLeft() - pageRight();
		if (columns() == 2)
			w = (w - columnGap()) / 2;
		return Math.max(w, 16);
	}

	private int columnHeight() {
		return Math.max(screenH - pageTop() - pageBottom(), 16);
	}

	private int interline(Paint p) {
		Paint.FontMetricsInt fm = p.getFontMetricsInt();
		int k = profile != null && profile.fonts != null ? profile.fonts.font_interlines[0] : 10;
		return Math.max((fm.descent - fm.ascent) * Math.max(100 + k, 50) / 100, 1);
	}

	public int getTextItemHeight() {
		return interline(paintFor(0x320000));
	}

	// widths of a run of chars of one style, measured by the renderer
	private void measure(int st, char[] text, int start, int count, int[] w) {
		Paint p = paintFor(st);
		renderer.textPaint.set(p);
		textStyle.flags = st & 0x077F01FF;
		textStyle.fontHeight = (int) p.getTextSize();
		for (int done = 0; done < count; done += 380)
			renderer.fillWidths(text, start + done, Math.min(380, count - done), w);
	}

	private Bitmap imageBitmap(String name) {
		if (images.containsKey(name))
			return images.get(name);
		Bitmap b = null;
		ImageData d = getImageSource(name);
		if (d != null && d.data != null)
			b = BitmapFactory.decodeByteArray(d.data, 0, d.data.length);
		images.put(name, b);
		return b;
	}

	private final char[] hyphText = new char[800];
	private final byte[] hyphMask = new byte[800];

	// the break points in the word text[ws..we): true before char j where a hyphen may go
	private boolean[] hyphenPoints(char[] text, int ws, int we) {
		boolean[] res = new boolean[we - ws + 1];
		for (int j = ws + 1; j < we; j++)
			if (text[j - 1] == SOFT_HYPHEN)
				res[j - ws] = true;
		if (options.hyphLang != EngBookMyType.TAL_HYPH_LANG.NONE && we - ws < 700) {
			int len = 0;
			for (int j = ws; j < we; j++)
				hyphText[len++] = text[j];
			hyphText[len] = ' ';
			hyphText[len + 1] = ' ';
			hyphenator.computeBreaks(hyphText, hyphMask, len, counters);
			for (int j = 1; j < len; j++)
				if (hyphMask[j] == '-')
					res[j] = true;
		}
		return res;
	}

	/**
	 * Lays paragraph p out into lines of the column width: words wrap at spaces, long words are
	 * hyphenated, images take lines of their own; lines are justified, centred (titles) or left.
	 */
	private ParLayout layoutPar(int p) {
		if (parCache[p] == null)
			parCache[p] = buildPar(p);
		return parCache[p];
	}

	private ParLayout buildPar(int p) {
		TextRun r = pars[p];
		ParLayout pl = new ParLayout();
		ArrayList<String> imageNames = new ArrayList<>();
		int cap = r.lineIndex + 2;
		char[] text = new char[cap];
		int[] pos = new int[cap], st = new int[cap], link = new int[cap], w = new int[cap];
		int n = parItems(p, text, pos, st, link, pl.links, imageNames);
		boolean title = isTitle(p);
		int colW = columnWidth(), colH = columnHeight();
		for (int i = 0; i < n; ) {
			int j = i;
			while (j < n && st[j] == st[i] && text[j] != ITEM_IMAGE && text[j] != ITEM_BREAK && text[j] != SOFT_HYPHEN)
				j++;
			if (j > i)
				measure(st[i], text, i, j - i, w);
			else {
				w[i] = 0;
				j = i + 1;
			}
			i = j;
		}
		Paint base = paintFor(n > 0 ? st[0] : (int) (r.styleA & 0xF77F01FFL));
		int lineH = interline(base);
		int indent = title || (n > 0 && text[0] == ITEM_IMAGE) ? 0 : (int) (base.getTextSize() * 1.5f);
		int hyphenW = (int) base.measureText("-");
		ArrayList<Line> lines = new ArrayList<>();
		int i = 0;
		while (i < n || lines.isEmpty()) {
			int avail = colW - (lines.isEmpty() ? indent : 0);
			int s = i, x = 0, brk = -1, end = -1;
			boolean hyphen = false, forced = false;
			if (i < n && text[i] == ITEM_IMAGE) {
				end = i + 1;
			} else {
				while (i < n && text[i] != ITEM_IMAGE) {
					if (text[i] == ITEM_BREAK) {
						end = i;
						forced = true;
						i++;
						break;
					}
					if (text[i] == ' ')
						brk = i;
					if (x + w[i] > avail && i > s && text[i] != ' ') {
						int ws = brk + 1, we = i;
						while (we < n && text[we] != ' ' && text[we] != ITEM_BREAK && text[we] != ITEM_IMAGE)
							we++;
						boolean[] hp = hyphenPoints(text, ws, we);
						int xx = x;
						for (int k = i; k > ws && end == -1; k--) {
							xx -= w[k - 1];
							if (hp[k - ws] && k - 1 > s && xx + (text[k - 1] == SOFT_HYPHEN ? 0 : w[k - 1]) + hyphenW <= avail) {
								end = k;
								hyphen = true;
							}
						}
						if (end == -1)
							end = brk >= s ? brk : i;
						break;
					}
					x += w[i];
					i++;
				}
				if (end == -1)
					end = i;
			}
			Line ln = new Line();
			ln.par = p;
			ln.first = lines.isEmpty();
			ln.hyphen = hyphen;
			int e = end;
			while (e > s && (text[e - 1] == ' ' || text[e - 1] == SOFT_HYPHEN)) e--;
			ln.count = e - s;
			ln.text = new char[ln.count];
			ln.pos = new int[ln.count];
			ln.x = new int[ln.count];
			ln.w = new int[ln.count];
			ln.st = new int[ln.count];
			ln.link = new int[ln.count];
			System.arraycopy(text, s, ln.text, 0, ln.count);
			System.arraycopy(pos, s, ln.pos, 0, ln.count);
			System.arraycopy(w, s, ln.w, 0, ln.count);
			System.arraycopy(st, s, ln.st, 0, ln.count);
			System.arraycopy(link, s, ln.link, 0, ln.count);
			ln.start = s < n ? pos[s] : r.endIndex;
			if (ln.count == 1 && ln.text[0] == ITEM_IMAGE) {
				ln.image = imageNames.get(ln.link[0]);
				ln.link[0] = -1;
				Bitmap b = imageBitmap(ln.image);
				if (b != null) {
					float k = Math.min(1f, Math.min(colW / (float) b.getWidth(), colH / (float) b.getHeight()));
					ln.imgW = Math.max(1, (int) (b.getWidth() * k));
					ln.imgH = Math.max(1, (int) (b.getHeight() * k));
				}
				ln.w[0] = ln.imgW;
				ln.height = ln.imgH;
				ln.base = ln.imgH;
			} else {
				int asc = 0, desc = 0;
				for (int k = 0; k < ln.count; k++) {
					Paint.FontMetricsInt fm = paintFor(ln.st[k]).getFontMetricsInt();
					asc = Math.max(asc, -fm.ascent + ((ln.st[k] & ST_SUP) != 0 ? lineH / 3 : 0));
					desc = Math.max(desc, fm.descent + ((ln.st[k] & ST_SUB) != 0 ? lineH / 4 : 0));
				}
				Paint.FontMetricsInt fm = base.getFontMetricsInt();
				asc = Math.max(asc, -fm.ascent);
				desc = Math.max(desc, fm.descent);
				ln.height = Math.max(lineH, (asc + desc) * lineH / Math.max(fm.descent - fm.ascent, 1));
				ln.base = asc + (ln.height - asc - desc) / 2;
			}
			lines.add(ln);
			i = forced ? end + 1 : end;
			while (i < n && (text[i] == ' ')) i++;
			ln.end = i < n ? pos[i] : r.endIndex + r.lineIndex;
			ln.last = i >= n;
			int xx = ln.first ? indent : 0, width = 0, spaces = 0;
			for (int k = 0; k < ln.count; k++) {
				width += ln.w[k];
				if (ln.text[k] == ' ') spaces++;
			}
			int extra = 0;
			if (ln.image != null || title)
				xx = (colW - width) / 2;
			else if (profile != null && profile.justify && !ln.last && !forced && spaces > 0)
				extra = colW - xx - width - (hyphen ? hyphenW : 0);
			for (int k = 0, sp = 0; k < ln.count; k++) {
				ln.x[k] = xx;
				xx += ln.w[k];
				if (ln.text[k] == ' ' && extra > 0) {
					int add = extra * (sp + 1) / spaces - extra * sp / spaces;
					ln.w[k] += add;
					xx += add;
					sp++;
				}
			}
			reorder(ln);
		}
		Line first = lines.get(0);
		first.before = lineH * (profile != null ? profile.paragraphSpacing : 0) / 100;
		if ((r.styleFlags & PAR_EMPTYLINE) != 0 || title)
			first.before += lineH * (profile != null ? profile.emptyLineHeight1 : 100) / 100;
		first.newPage = (r.styleFlags & PAR_NEWPAGE) != 0;
		pl.lines = lines.toArray(new Line[0]);
		return pl;
	}

	// right-to-left runs of a line are put in display order by the layout processor
	private void reorder(Line ln) {
		boolean rtl = false;
		for (int k = 0; k < ln.count && !rtl; k++)
			rtl = CharClass.isRtlLetter(ln.text[k]);
		if (!rtl)
			return;
		TextBuffer b = lineBuffer;
		while (ln.count + 2 >= b.capacity)
			TextBuffer.grow(b);
		b.count = ln.count;
		for (int k = 0; k < ln.count; k++) {
			b.text[k] = ln.text[k];
			b.widths[k] = ln.w[k];
			b.positions[k] = k;
			b.flags[k] = 0;
		}
		bidi.layoutText(b);
		int[] x = ln.x.clone(), pos = ln.pos.clone(), st = ln.st.clone(), link = ln.link.clone();
		int xx = ln.count > 0 ? x[0] : 0;
		for (int k = 0; k < ln.count; k++) {
			int from = b.positions[k];
			ln.text[k] = b.text[k];
			ln.w[k] = b.widths[k];
			ln.pos[k] = pos[from];
			ln.st[k] = st[from];
			ln.link[k] = link[from];
			ln.x[k] = xx;
			xx += ln.w[k];
		}
	}

	private int lineIndexAt(ParLayout pl, int pos) {
		int res = 0;
		for (int i = 0; i < pl.lines.length; i++)
			if (pl.lines[i].start <= pos)
				res = i;
		return res;
	}

	// the start of the line holding pos
	private int lineStart(int pos) {
		if (pars.length == 0 || screenW <= 0)
			return Math.max(pos, 0);
		ParLayout pl = layoutPar(parAt(pos));
		return pl.lines[lineIndexAt(pl, pos)].start;
	}

	/**
	 * The anchor name of the note that the link of char k points at, or null when it is no note
	 * link: an internal link shown as a superscript or one to an anchor of note type (in the
	 * book's notes section, or a note by the reader's kind).
	 */
	private String noteName(Line ln, int k) {
		if (ln.link[k] < 0 || format == null)
			return null;
		String target = layoutPar(ln.par).links.get(ln.link[k]);
		String name = target.startsWith("#") ? target.substring(1) : target;
		LinkTarget lt = format.findLinkTarget(name, true, null);
		if (lt == null)
			return null;
		boolean sup = false;
		for (int j = 0; j < ln.count; j++)
			if (ln.link[j] == ln.link[k])
				sup |= (ln.st[j] & ST_SUP) != 0;
		return sup || lt.iType == 1 ? name : null;
	}

	/**
	 * The lines of a note's text in the notes size, at most notesItemsOnPageCount of them when
	 * that is set.
	 */
	private ArrayList<Line> noteLines(String name) {
		ArrayList<Line> res = noteCache.get(name);
		if (res != null)
			return res;
		res = new ArrayList<>();
		LinkTarget lt = format.findLinkTarget(name, true, null);
		int end = noteEnd(lt);
		int percent = profile != null && profile.fonts != null && profile.fonts.notes_size > 0 ? profile.fonts.notes_size : 65;
		forcedSize = Math.max(1, Math.min(127, percent / 2));
		try {
			for (int p = parAt(lt.positionS); p < pars.length && parStart[p] < end; p++) {
				if (parTitle[p] && res.isEmpty())
					continue;
				for (Line ln : buildPar(p).lines)
					if (ln.start >= lt.positionS && ln.start < end && ln.image == null)
						res.add(ln);
			}
		} finally {
			forcedSize = 0;
		}
		int max = options.notesItemsOnPageCount;
		while (max > 0 && res.size() > max)
			res.remove(res.size() - 1);
		noteCache.put(name, res);
		return res;
	}

	// where the note at lt ends: the next anchor, or 8192 chars on
	private int noteEnd(LinkTarget lt) {
		int end = Math.min(bookSize, lt.positionS + 8192);
		for (LinkTarget o : format.links)
			if (o.positionS > lt.positionS && o.positionS < end)
				end = o.positionS;
		return end;
	}

	/**
	 * The page from start: lines fill the columns top down; a paragraph that asks for a new page
	 * (page breaks, with sections on new pages) starts one. With notes on page, the notes that
	 * the lines of a column link to stand at its foot, and a line goes on only when its notes fit
	 * too.
	 */
	private Page buildPage(int start) {
		Page pg = new Page();
		pg.start = start;
		pg.end = bookSize;
		if (pars.length == 0 || screenW <= 0)
			return pg;
		int p = parAt(start);
		ParLayout pl = layoutPar(p);
		int li = lineIndexAt(pl, start);
		pg.start = pl.lines[li].start;
		int colH = columnHeight(), colW = columnWidth(), rule = getTextItemHeight() / 2;
		boolean newPages = profile == null || profile.sectionNewScreen;
		boolean notes = profile != null && profile.notesOnPage;
		boolean done = false;
		for (int col = 0; col < columns() && !done; col++) {
			int y = 0, notesH = 0, x = pageLeft() + col * (colW + columnGap());
			ArrayList<Line> colNotes = new ArrayList<>();
			ArrayList<String> names = new ArrayList<>();
			while (true) {
				Line ln = pl.lines[li];
				int before = y == 0 ? 0 : ln.before;
				if (ln.first && ln.newPage && newPages && !pg.lines.isEmpty() && ln.start > 0) {
					pg.end = ln.start;
					done = true;
					break;
				}
				ArrayList<Line> add = new ArrayList<>();
				ArrayList<String> addNames = new ArrayList<>();
				int addH = 0;
				for (int k = 0; notes && k < ln.count; k++) {
					String name = noteName(ln, k);
					if (name != null && !names.contains(name) && !addNames.contains(name)) {
						addNames.add(name);
						for (Line nl : noteLines(name)) {
							add.add(nl);
							addH += nl.height;
						}
					}
				}
				if (addH > 0 && colNotes.isEmpty())
					addH += rule;
				if (y > 0 && y + before + ln.height + notesH + addH > colH) {
					pg.end = ln.start;
					break;
				}
				pg.lines.add(ln);
				pg.lx.add(x);
				pg.ly.add(pageTop() + y + before);
				y += before + ln.height;
				colNotes.addAll(add);
				names.addAll(addNames);
				notesH += addH;
				if (++li >= pl.lines.length) {
					li = 0;
					if (++p >= pars.length) {
						pg.end = bookSize;
						done = true;
						break;
					}
					pl = layoutPar(p);
				}
				pg.end = pl.lines[li].start;
			}
			int ny = pageTop() + colH - notesH + rule;
			if (!colNotes.isEmpty())
				pg.rules.add(ny - rule / 2);
			for (Line nl : colNotes) {
				pg.notes.add(nl);
				pg.nx.add(x);
				pg.ny.add(ny);
				ny += nl.height;
			}
		}
		return pg;
	}

	private Page currentPage() {
		if (curPage == null || curPage.start != curStart)
			curPage = buildPage(curStart);
		return curPage;
	}

	/**
	 * The start of the page before the one at start: from the real pages when they are counted,
	 * else lines are taken backwards until the page is full. -1 at the start of the book.
	 */
	private int prevPageStart(int start) {
		if (start <= lineStart(0) || pars.length == 0)
			return -1;
		if (pageStarts != null) {
			int res = -1;
			for (int s : pageStarts)
				if (s < start)
					res = s;
			return res;
		}
		int p = parAt(start - 1);
		ParLayout pl = layoutPar(p);
		int li = lineIndexAt(pl, start - 1);
		int colH = columnHeight(), res = pl.lines[li].start;
		boolean newPages = profile == null || profile.sectionNewScreen;
		for (int col = 0; col < columns(); col++) {
			int y = 0, below = 0;
			while (true) {
				Line ln = pl.lines[li];
				int h = ln.height + (y > 0 ? below : 0);
				if (y > 0 && y + h > colH)
					break;
				y += h;
				below = ln.before;
				res = ln.start;
				if ((ln.first && ln.newPage && newPages) || (li == 0 && p == 0))
					return res;
				if (--li < 0) {
					pl = layoutPar(--p);
					li = pl.lines.length - 1;
				}
			}
		}
		return res;
	}

	public synchronized boolean isRealPages() {
		return options.pageSize <= 0 || options.pageCountMode == EngBookMyType.TAL_SCREEN_PAGES_COUNT.SCREEN
				|| (options.pageCountMode == EngBookMyType.TAL_SCREEN_PAGES_COUNT.AUTO && bookSize < 2000000);
	}

	/**
	 * A new layout after a change of screen, profile or options; the screen pages are counted
	 * anew on a worker thread, reported with STARTTHREAD, NEWCALCPAGES and STOPTHREAD. Until then
	 * pages are numbered by size.
	 */
	private void relayout() {
		newLayout();
		if (pars.length == 0 || screenW <= 0 || !isRealPages())
			return;
		final int stamp = layoutStamp;
		notifyOwner(EngBookMyType.TAL_NOTIFY_ID.STARTTHREAD, EngBookMyType.TAL_NOTIFY_RESULT.OK);
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (AlBookEng.this) {
					if (stamp == layoutStamp)
						countAll();
				}
				notifyOwner(EngBookMyType.TAL_NOTIFY_ID.NEWCALCPAGES, EngBookMyType.TAL_NOTIFY_RESULT.OK);
				notifyOwner(EngBookMyType.TAL_NOTIFY_ID.STOPTHREAD, EngBookMyType.TAL_NOTIFY_RESULT.OK);
			}
		}).start();
	}

	// the starts of all screen pages, page after page from the start of the book
	private void countAll() {
		if (pageStarts == null && pars.length > 0 && screenW > 0) {
			ArrayList<Integer> list = new ArrayList<>();
			int p = 0;
			while (p < bookSize) {
				list.add(p);
				int e = buildPage(p).end;
				if (e <= p)
					break;
				p = e;
			}
			pageStarts = new int[list.size()];
			for (int i = 0; i < pageStarts.length; i++)
				pageStarts[i] = list.get(i);
		}
	}

	private int pageIndexOf(int pos) {
		int[] ps = pageStarts;
		if (ps == null || ps.length == 0)
			return 0;
		int res = 0;
		for (int i = 0; i < ps.length && ps[i] <= pos; i++)
			res = i;
		return res;
	}

	private int pageSize() {
		return options.pageSize > 0 ? options.pageSize : 1024;
	}

	// ------------------------------------------------------------------ pages

	/**
	 * A new screen size lays the book out anew; 0 when a page can be drawn.
	 */
	public synchronized int setNewScreenSize(int w, int h) {
		if (w <= 0 || h <= 0)
			return -1;
		if (w != screenW || h != screenH) {
			screenW = w;
			screenH = h;
			relayout();
			if (pars.length > 0)
				curStart = lineStart(curStart);
		}
		return 0;
	}

	/**
	 * The current, next or previous page drawn, or the background alone (BACK); null when there
	 * is no such page.
	 */
	public synchronized AlBitmap getPageBitmap(EngBookMyType.TAL_PAGE_INDEX index, int w, int h) {
		setNewScreenSize(w, h);
		Page pg = null;
		AlBitmap bm;
		switch (index) {
			case NEXT:
				if (pars.length == 0 || currentPage().end >= bookSize)
					return null;
				pg = buildPage(currentPage().end);
				bm = bmNext;
				break;
			case PREV:
				int s = pars.length == 0 ? -1 : prevPageStart(curStart);
				if (s < 0)
					return null;
				pg = buildPage(s);
				bm = bmPrev;
				break;
			case BACK:
				bm = bmBack;
				break;
			default:
				if (pars.length > 0)
					pg = currentPage();
				bm = bmCurr;
				break;
		}
		if (!BitmapUtils.ensureSize(bm, w, h, counters) || bm.bmp == null)
			return null;
		drawPage(bm, pg, w, h);
		bm.shtamp = layoutStamp;
		bm.marker = pg == null ? -1 : pg.start;
		return bm;
	}

	private int background() {
		return profile != null && profile.colors != null ? profile.colors.colorBack : 0xffffff;
	}

	private void drawPage(AlBitmap bm, Page pg, int w, int h) {
		renderer.setTarget(bm);
		if (skinUsed)
			renderer.drawNinePatch(w, h, background(), profile.colors.background, skinLayout);
		else
			renderer.drawBackground(w, h, background(), profile != null && profile.colors != null ? profile.colors.background : null,
					profile != null && profile.colors != null ? profile.colors.backgroundMode : 0, options.density, pg == null ? 0 : pg.start);
		if (pg == null) {
			AlBitmap icon = opening ? waitBitmap : null;
			if (icon != null && icon.bmp != null)
				renderer.drawPageRect((w - icon.width) / 2, (h - icon.height) / 2, icon.width, icon.height, icon, true, false, false, 0);
			renderer.finishBitmap(bm, w, h, 0, h, 0, w, 0, 0);
			return;
		}
		int top = h, bottom = 0;
		for (int i = 0; i < pg.lines.size(); i++) {
			Line ln = pg.lines.get(i);
			int lx = pg.lx.get(i), ly = pg.ly.get(i);
			top = Math.min(top, ly);
			bottom = Math.max(bottom, ly + ln.height);
			drawLine(ln, lx, ly);
		}
		for (int i = 0; i < pg.notes.size(); i++)
			drawLine(pg.notes.get(i), pg.nx.get(i), pg.ny.get(i));
		for (int i = 0; i < pg.rules.size(); i++) {
			int rx = pg.nx.get(0) + (columns() == 2 && i == 1 ? columnWidth() + columnGap() : 0);
			renderer.drawLine(rx, pg.rules.get(i), rx + columnWidth() / 3, pg.rules.get(i),
					profile != null && profile.colors != null ? profile.colors.colorText : 0);
		}
		if (columns() == 2 && turnBitmap != null && turnBitmap.bmp != null) {
			int cx = pageLeft() + columnWidth() + columnGap() / 2;
			renderer.drawPageRect(cx - turnBitmap.width / 2, (h - turnBitmap.height) / 2, turnBitmap.width, turnBitmap.height, turnBitmap, true, false, false, 0);
		}
		renderer.finishBitmap(bm, w, h, top, bottom, pageLeft(), w - pageRight(), profile != null ? profile.dithering : 0, 0);
	}

	// the mark colour of a position: selection, speech, search, simple select or bookmark; 0 none
	private int markColor(int pos) {
		if (selStart >= 0 && pos >= selStart && pos <= selEnd && selMode != EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE)
			return serviceColors.selectionColor0 | 0xff000000;
		if (ttsStart >= 0 && pos >= ttsStart && pos <= ttsEnd)
			return serviceColors.selectionColor5 | 0xff000000;
		if (simpleStart >= 0 && pos >= simpleStart && pos <= simpleEnd)
			return serviceColors.selectionColor0 | 0xff000000;
		if (findResult != null && profile != null && profile.highlightSearch)
			for (FindResult fr : findResult)
				if (pos >= fr.position && pos <= fr.endPosition)
					return serviceColors.selectionColor1 | 0xff000000;
		for (EngBookmark b : bookmarks)
			if (pos >= b.start && pos <= b.end)
				switch (b.color) {
					case REDBACK: return serviceColors.selectionColor2 | 0xff000000;
					case YELLOWBACK: return serviceColors.selectionColor3 | 0xff000000;
					case GREENBACK: return serviceColors.selectionColor4 | 0xff000000;
				}
		return 0;
	}

	private int underlineColor(int pos) {
		for (EngBookmark b : bookmarks)
			if (pos >= b.start && pos <= b.end)
				switch (b.color) {
					case TEXTLINE: return profile != null && profile.colors != null ? profile.colors.colorText : 0;
					case REDLINE: return serviceColors.selectionColor2;
					case YELLOWLINE: return serviceColors.selectionColor3;
					case GREENLINE: return serviceColors.selectionColor4;
				}
		return -1;
	}

	private void drawLine(Line ln, int lx, int ly) {
		boolean title = parTitle[ln.par];
		if (ln.image != null) {
			Bitmap b = imageBitmap(ln.image);
			if (b != null) {
				AlBitmap a = AlUtilFunc.wrap(b);
				renderer.drawPageRect(lx + ln.x[0], ly, ln.imgW, ln.imgH, a, true, false, false, 0);
			} else if (errorBitmap != null && errorBitmap.bmp != null)
				renderer.drawPageRect(lx, ly, errorBitmap.width, errorBitmap.height, errorBitmap, true, false, false, 0);
			return;
		}
		for (int k = 0; k < ln.count; k++) {
			int c = markColor(ln.pos[k]);
			if (c != 0)
				renderer.fillRect(lx + ln.x[k], ly, lx + ln.x[k] + ln.w[k], ly + ln.height, c);
		}
		TextBuffer b = lineBuffer;
		while (ln.count + 2 >= b.capacity)
			TextBuffer.grow(b);
		System.arraycopy(ln.text, 0, b.text, 0, ln.count);
		b.count = ln.count;
		b.noAlign = b.noJustify = true;
		for (int k = 0; k < ln.count; ) {
			int j = k;
			boolean shown = ln.text[k] != ' ' && ln.text[k] != SOFT_HYPHEN;
			if (shown)
				while (j < ln.count && ln.text[j] != ' ' && ln.text[j] != SOFT_HYPHEN && ln.st[j] == ln.st[k] && ln.x[j] == ln.x[k] + sumW(ln, k, j))
					j++;
			else
				j = k + 1;
			if (shown) {
				Paint p = paintFor(ln.st[k]);
				renderer.textPaint.set(p);
				renderer.textPaint.setColor(0xff000000 | colorFor(ln.st[k], title));
				int shift = (ln.st[k] & ST_SUP) != 0 ? -ln.base / 3 : (ln.st[k] & ST_SUB) != 0 ? ln.base / 4 : 0;
				renderer.drawText(lx + ln.x[k], ly + ln.base + shift, b, k, j - k);
			}
			int uc = underlineColor(ln.pos[k]);
			if (uc != -1)
				renderer.drawUnderline(lx + ln.x[k], ly + ln.base, lx + ln.x[j - 1] + ln.w[j - 1], ly + ln.base, 0xff000000 | uc,
						false, serviceColors.underlineStyle & 0xffff);
			k = j;
		}
		if (selMode != EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE)
			for (int k = 0; k < ln.count; k++) {
				AlBitmap handle = ln.pos[k] == selStart ? selStartBitmap : ln.pos[k] == selEnd ? selEndBitmap : null;
				if (handle != null && handle.bmp != null)
					renderer.drawPageRect(lx + ln.x[k] + (handle == selEndBitmap ? ln.w[k] : -handle.width), ly + ln.height,
							handle.width, handle.height, handle, true, false, false, 0);
			}
		if (ln.hyphen && ln.count > 0) {
			renderer.textPaint.set(paintFor(ln.st[ln.count - 1]));
			renderer.textPaint.setColor(0xff000000 | colorFor(ln.st[ln.count - 1], title));
			renderer.drawChar(lx + ln.x[ln.count - 1] + ln.w[ln.count - 1], ly + ln.base, '-');
		}
	}

	private static int sumW(Line ln, int from, int to) {
		int s = 0;
		for (int i = from; i < to; i++)
			s += ln.w[i];
		return s;
	}

	/**
	 * Fills the position of the current page and the page numbers; 0 when a book is open.
	 */
	public synchronized int getPageCount(BookPosition bp) {
		if (format == null || pars.length == 0 || screenW <= 0)
			return -1;
		Page pg = currentPage();
		bp.readPositionStart = pg.start;
		bp.readPositionEnd = pg.end;
		bp.shtamp = layoutStamp;
		bp.isFirstPage = pg.start <= lineStart(0);
		bp.isLastPage = pg.end >= bookSize;
		if (pageStarts != null) {
			bp.pageSize = -1;
			bp.pageCount = pageStarts.length;
			bp.pageNow = pageIndexOf(pg.start) + 1;
		} else {
			bp.pageSize = pageSize();
			bp.pageCount = (bookSize + pageSize() - 1) / pageSize();
			bp.pageNow = pg.start / pageSize() + 1;
		}
		bp.marginLeft = pageLeft();
		bp.marginRight = pageRight();
		bp.skinTop = skinUsed ? skinLayout.pageLength : 0;
		bp.skinBottom = skinUsed ? skinLayout.spaceAfter : 0;
		bp.cntObject = pg.lines.size();
		return 0;
	}

	public synchronized boolean isTwoClumn() {
		return columns() == 2;
	}

	/**
	 * For scrolling: with out given, the line borders the scroll may stop at (pixel shift from
	 * the page top, position there), in the order of the move, and their count; without it, the
	 * position of the line at shift w.
	 */
	public synchronized int getScrollVariant(int w, int h, ArrayList<ScrollVariant> out) {
		if (pars.length == 0)
			return 0;
		ArrayList<ScrollVariant> list = new ArrayList<>();
		int prev = prevPageStart(curStart);
		if (prev >= 0) {
			Page pp = buildPage(prev);
			int height = columnHeight();
			for (int i = 0; i < pp.lines.size(); i++)
				addVariant(list, pp.lines.get(i).start, pp.ly.get(i) - pageTop() - height);
		}
		Page pg = currentPage();
		for (int i = 0; i < pg.lines.size(); i++)
			addVariant(list, pg.lines.get(i).start, pg.ly.get(i) - pageTop());
		if (pg.end < bookSize) {
			Page np = buildPage(pg.end);
			for (int i = 0; i < np.lines.size(); i++)
				addVariant(list, np.lines.get(i).start, np.ly.get(i) - pageTop() + columnHeight());
		}
		if (out == null) {
			int res = curStart;
			for (ScrollVariant v : list)
				if (v.shift <= w)
					res = v.pos;
			return res;
		}
		out.clear();
		for (ScrollVariant v : list)
			if (h >= 0) out.add(v);
			else out.add(0, v);
		return out.size();
	}

	private static void addVariant(ArrayList<ScrollVariant> list, int pos, int shift) {
		ScrollVariant v = new ScrollVariant();
		v.pos = pos;
		v.shift = shift;
		list.add(v);
	}

	/**
	 * The position reached by autoscroll when it moved y pixels down from the page top.
	 */
	public synchronized int getPosAfterAS(int y) {
		if (pars.length == 0)
			return 0;
		Page pg = currentPage();
		int base = 0;
		while (true) {
			for (int i = 0; i < pg.lines.size(); i++)
				if (pg.ly.get(i) - pageTop() + base >= y)
					return pg.lines.get(i).start;
			if (pg.end >= bookSize)
				return pg.start;
			base += columnHeight();
			pg = buildPage(pg.end);
		}
	}

	/**
	 * The number (from 0) of the screen page holding pos, or of the size page without real pages;
	 * the end of the book (a last chapter's end) gives the page count.
	 */
	public synchronized int getCorrectScreenPagePosition(int pos) {
		if (pageStarts != null)
			return pos >= bookSize ? pageStarts.length : pageIndexOf(pos);
		return pos / pageSize();
	}

	// ------------------------------------------------------------------ navigation

	public synchronized void gotoPosition(EngBookMyType.TAL_GOTOCOMMAND cmd, int pos) {
		if (pars.length == 0)
			return;
		Page pg = currentPage();
		switch (cmd) {
			case FIRSTPAGE:
				curStart = 0;
				break;
			case LASTPAGE:
				int s = pageStarts != null ? pageStarts[pageStarts.length - 1] : prevPageStart(bookSize);
				curStart = Math.max(s, 0);
				break;
			case NEXTPAGE:
				if (pg.end < bookSize)
					curStart = pg.end;
				break;
			case PREVPAGE:
				int ps = prevPageStart(curStart);
				if (ps >= 0)
					curStart = ps;
				break;
			case NEXTITEM:
			case PREVITEM:
				for (int n = Math.max(pos, 1); n > 0; n--) {
					int p = parAt(curStart);
					ParLayout pl = layoutPar(p);
					int li = lineIndexAt(pl, curStart);
					if (cmd == EngBookMyType.TAL_GOTOCOMMAND.NEXTITEM) {
						if (li + 1 < pl.lines.length) curStart = pl.lines[li + 1].start;
						else if (p + 1 < pars.length) curStart = parStart[p + 1];
					} else {
						if (li > 0) curStart = pl.lines[li - 1].start;
						else if (p > 0) curStart = layoutPar(p - 1).lines[layoutPar(p - 1).lines.length - 1].start;
					}
				}
				break;
			case POSITION_WITH_CORRECT_EQUAL:
			case POSITION_WITH_CORRECT_EQUALTTS:
				if (pos >= pg.start && pos < pg.end)
					break;
			case POSITION_WITH_CORRECT:
				if (pageStarts != null) {
					curStart = pageStarts[pageIndexOf(Math.max(0, Math.min(pos, bookSize - 1)))];
					break;
				}
			default:
				curStart = lineStart(Math.max(0, Math.min(pos, bookSize - 1)));
				break;
		}
	}

	public synchronized void gotoPage(int page) {
		if (pars.length == 0)
			return;
		if (pageStarts != null)
			curStart = pageStarts[Math.max(0, Math.min(page - 1, pageStarts.length - 1))];
		else
			curStart = lineStart(Math.max(0, Math.min((page - 1) * pageSize(), bookSize - 1)));
	}

	// ------------------------------------------------------------------ find

	/**
	 * Looks for text (any case) in the whole book on a worker thread; reports FIND, OK when
	 * something was found. Returns 0 when the search started.
	 */
	public int findText(final String query) {
		if (query == null || query.length() == 0 || pars.length == 0)
			return -1;
		notifyOwner(EngBookMyType.TAL_NOTIFY_ID.STARTTHREAD, EngBookMyType.TAL_NOTIFY_RESULT.OK);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<FindResult> res = new ArrayList<>();
				String q = query.toLowerCase();
				synchronized (AlBookEng.this) {
					for (int p = 0; p < pars.length && res.size() < 1000; p++) {
						TextRun r = pars[p];
						char[] text = new char[r.lineIndex + 1];
						int[] pos = new int[text.length], st = new int[text.length], link = new int[text.length];
						int n = parItems(p, text, pos, st, link, new ArrayList<String>(), new ArrayList<String>());
						StringBuilder sb = new StringBuilder(n);
						for (int i = 0; i < n; i++)
							sb.append(text[i] == 0xa0 || text[i] == ITEM_BREAK ? ' ' : Character.toLowerCase(text[i]));
						String line = sb.toString();
						for (int i = line.indexOf(q); i >= 0 && res.size() < 1000; i = line.indexOf(q, i + 1)) {
							FindResult fr = new FindResult();
							fr.position = pos[i];
							fr.endPosition = pos[i + q.length() - 1];
							int a = Math.max(0, i - 30), b = Math.min(n, i + q.length() + 30);
							fr.text = new String(text, a, b - a).replace(ITEM_IMAGE, ' ').replace(ITEM_BREAK, ' ');
							res.add(fr);
						}
					}
					findResult = res.isEmpty() ? null : res;
					curPage = null;
				}
				notifyOwner(EngBookMyType.TAL_NOTIFY_ID.FIND, res.isEmpty() ? EngBookMyType.TAL_NOTIFY_RESULT.ERROR : EngBookMyType.TAL_NOTIFY_RESULT.OK);
				notifyOwner(EngBookMyType.TAL_NOTIFY_ID.STOPTHREAD, EngBookMyType.TAL_NOTIFY_RESULT.OK);
			}
		}).start();
		return 0;
	}

	public synchronized ArrayList<FindResult> getFindTextResult() {
		return findResult;
	}

	// ------------------------------------------------------------------ selection and taps

	public synchronized EngBookMyType.TAL_SCREEN_SELECTION_MODE getSelectionMode() {
		return selMode;
	}

	/**
	 * NONE and CLEAR drop the selection; another mode without a selection selects the page.
	 */
	public synchronized void setSelectionMode(EngBookMyType.TAL_SCREEN_SELECTION_MODE mode) {
		if (mode == EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE || mode == EngBookMyType.TAL_SCREEN_SELECTION_MODE.CLEAR) {
			selMode = EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE;
			selStart = selEnd = -1;
			return;
		}
		if (selStart < 0 && pars.length > 0) {
			Page pg = currentPage();
			selStart = pg.start;
			selEnd = Math.max(pg.start, pg.end - 1);
		}
		selMode = mode;
	}

	public synchronized void setSelectionRange(int start, int end) {
		selStart = Math.min(start, end);
		selEnd = Math.max(start, end);
	}

	public synchronized SelectionRange getSelectionRange() {
		if (selStart < 0)
			return null;
		SelectionRange r = new SelectionRange();
		r.start = selStart;
		r.end = selEnd;
		r.coord = selStart;
		return r;
	}

	/**
	 * The start (forward) or end of the selection; coord is its position. Null without one.
	 */
	public synchronized SelectionRange getSelectedPoint(boolean forward) {
		if (selStart < 0 || selMode == EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE)
			return null;
		SelectionRange r = new SelectionRange();
		r.start = selStart;
		r.end = selEnd;
		r.coord = forward ? selStart : selEnd;
		return r;
	}

	/**
	 * The selected text, or the word at the selection's start when isWord.
	 */
	public synchronized String getSelectedText(boolean isWord) {
		if (selStart < 0 || pars.length == 0)
			return null;
		if (isWord) {
			int[] wd = wordAt(selStart);
			return visibleText(wd[0], wd[1] + 1, true).trim();
		}
		return visibleText(selStart, selEnd + 1, true).trim();
	}

	public synchronized void setSimpleSelect(int start, int end) {
		simpleStart = start;
		simpleEnd = end;
	}

	public synchronized void clearSimpleSelect() {
		simpleStart = simpleEnd = -1;
	}

	public synchronized boolean isSimpleSelect() {
		return simpleStart >= 0;
	}

	// first and last position of the word (letters and digits) at pos
	private int[] wordAt(int pos) {
		int p = parAt(pos);
		TextRun r = pars[p];
		char[] text = new char[r.lineIndex + 1];
		int[] ps = new int[text.length], st = new int[text.length], link = new int[text.length];
		int n = parItems(p, text, ps, st, link, new ArrayList<String>(), new ArrayList<String>());
		int k = 0;
		while (k < n - 1 && ps[k + 1] <= pos) k++;
		int a = k, b = k;
		if (n > 0 && CharClass.isLetterOrDigit(text[k])) {
			while (a > 0 && CharClass.isLetterOrDigit(text[a - 1])) a--;
			while (b < n - 1 && CharClass.isLetterOrDigit(text[b + 1])) b++;
		}
		return n == 0 ? new int[]{pos, pos} : new int[]{ps[a], ps[b]};
	}

	/**
	 * What is on the current page at x, y: word, link (internal, note or external), image. In a
	 * selection mode the point also moves the selection: END its end (or starts one), START its
	 * start, DICTIONARY selects the word. Null when no text is there.
	 */
	public synchronized TapInfo getInfoByTap(int x, int y, EngBookMyType.TAL_SCREEN_SELECTION_MODE mode) {
		if (pars.length == 0 || screenW <= 0)
			return null;
		Page pg = currentPage();
		Line hit = null;
		int k = -1;
		for (int i = 0; i < pg.lines.size() && hit == null; i++) {
			Line ln = pg.lines.get(i);
			int lx = pg.lx.get(i), ly = pg.ly.get(i);
			if (y < ly || y >= ly + ln.height || x < lx || x >= lx + columnWidth() || ln.count == 0)
				continue;
			hit = ln;
			k = 0;
			for (int j = 0; j < ln.count; j++)
				if (lx + ln.x[j] <= x)
					k = j;
		}
		if (hit == null)
			return null;
		TapInfo ti = new TapInfo();
		int pos = hit.pos[k];
		if (hit.image != null) {
			ti.isImage = true;
			ti.imageName.append(hit.image);
			ti.wordStart = ti.wordEnd = pos;
		} else {
			int[] wd = wordAt(pos);
			ti.wordStart = wd[0];
			ti.wordEnd = wd[1];
		}
		ti.zoneStart = ti.wordStart;
		ti.zoneEnd = ti.wordEnd;
		if (hit.link[k] >= 0) {
			ParLayout pl = layoutPar(hit.par);
			String target = pl.links.get(hit.link[k]);
			String name = target.startsWith("#") ? target.substring(1) : target;
			LinkTarget lt = format.findLinkTarget(name, true, null);
			if (lt != null) {
				ti.isLink = true;
				ti.linkPos = lt.positionS;
				ti.linkText.append(name);
				ti.isNote = noteName(hit, k) != null;
			} else if (target.contains("://") || target.startsWith("mailto:")) {
				ti.isExternalLink = true;
				ti.linkText.append(target);
			}
		}
		switch (mode) {
			case END:
			case START:
				if (selMode == EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE || selStart < 0) {
					selStart = ti.wordStart;
					selEnd = ti.wordEnd;
				} else if (mode == EngBookMyType.TAL_SCREEN_SELECTION_MODE.START) {
					if (pos > selEnd) {
						selStart = selEnd;
						selEnd = pos;
					} else
						selStart = pos;
				} else if (pos < selStart) {
					selStart = pos;
				} else
					selEnd = Math.max(pos, ti.wordEnd);
				selMode = mode;
				break;
			case DICTIONARY:
				selStart = ti.wordStart;
				selEnd = ti.wordEnd;
				selMode = EngBookMyType.TAL_SCREEN_SELECTION_MODE.DICTIONARY;
				break;
		}
		return ti;
	}

	// ------------------------------------------------------------------ bookmarks

	public synchronized void updateBookmarks(ArrayList<EngBookmark> list) {
		bookmarks = list == null ? new ArrayList<EngBookmark>() : new ArrayList<>(list);
		curPage = null;
	}

	// a key of the text at pos: the first 16 chars shown from there
	private long textKey(int pos) {
		String s = visibleText(pos, Math.min(bookSize, pos + 64), true);
		long h = 0;
		for (int i = 0; i < s.length() && i < 16; i++)
			h = h * 31 + s.charAt(i);
		return h & 0x7fffffffffffffffL;
	}

	/**
	 * For sr.point: the file position of its paragraph (shiftHigh) and the offset in it
	 * (shiftLow), which stay valid when the book is read with other settings; returns a key of
	 * the text there, -1 when the point is outside the book.
	 */
	public synchronized long getSrcShiftByPoint(SelectionRange sr) {
		if (pars.length == 0 || sr.point < 0 || sr.point >= bookSize)
			return -1;
		int p = parAt(sr.point);
		sr.shiftHigh = pars[p].startIndex;
		sr.shiftLow = sr.point - pars[p].endIndex;
		return textKey(sr.point);
	}

	/**
	 * The position in this book of a point saved with getSrcShiftByPoint: its paragraph by file
	 * position, checked with the text key; near oldPoint when the key does not match there. -1
	 * when it is not found.
	 */
	public synchronized long getDstShiftByPoint(SelectionRange sr, long key) {
		if (pars.length == 0)
			return -1;
		int guess = -1;
		for (int p = 0; p < pars.length; p++)
			if (pars[p].startIndex == sr.shiftHigh)
				guess = pars[p].endIndex + sr.shiftLow;
		if (guess >= 0 && guess < bookSize && textKey(guess) == key)
			return guess;
		int c = guess >= 0 ? guess : sr.oldPoint;
		for (int d = 1; d < 4096; d++) {
			if (c - d >= 0 && c - d < bookSize && textKey(c - d) == key)
				return c - d;
			if (c + d >= 0 && c + d < bookSize && textKey(c + d) == key)
				return c + d;
		}
		return -1;
	}

	// ------------------------------------------------------------------ speech

	/**
	 * The next piece to speak from point.start up to point.limit: a sentence (or the paragraph
	 * with readAllParagraph), at most maxLength chars; note texts are read after their link when
	 * readNotes is not 0 (the note marks themselves are not read), pictures as ttsData.imageText.
	 * False at the end of the book or of point.limit (the last position to read).
	 */
	public synchronized boolean getNextPointTTS(TtsPoint point, int readNotes, TtsData ttsData) {
		if (point == null || pars.length == 0)
			return false;
		int limit = point.limit < 0 || point.limit >= bookSize ? bookSize - 1 : point.limit;
		int start = Math.max(point.start, 0);
		for (int p = parAt(start); p < pars.length && parStart[p] <= limit; p++) {
			TextRun r = pars[p];
			ArrayList<String> links = new ArrayList<>(), imageNames = new ArrayList<>();
			char[] text = new char[r.lineIndex + 1];
			int[] pos = new int[text.length], st = new int[text.length], link = new int[text.length];
			int n = parItems(p, text, pos, st, link, links, imageNames);
			// the links that are note marks: their text is not read, their note may be
			boolean[] note = new boolean[links.size()];
			for (int i = 0; i < n; i++)
				if (link[i] >= 0 && text[i] != ITEM_IMAGE)
					note[link[i]] |= (st[i] & ST_SUP) != 0;
			for (int j = 0; j < note.length; j++) {
				String name = links.get(j).startsWith("#") ? links.get(j).substring(1) : links.get(j);
				LinkTarget lt = format.findLinkTarget(name, true, null);
				note[j] = lt != null && (note[j] || lt.iType == 1);
			}
			int k = 0;
			while (k < n && pos[k] < start) k++;
			while (k < n && (text[k] == ' ' || text[k] == 0xa0 || text[k] == ITEM_BREAK)) k++;
			if (k >= n || pos[k] > limit)
				continue;
			StringBuilder sb = new StringBuilder();
			int first = k, last = k;
			for (; k < n && pos[k] <= limit; k++) {
				char c = text[k];
				last = k;
				boolean mark = c != ITEM_IMAGE && link[k] >= 0 && note[link[k]];
				if (c == ITEM_IMAGE) {
					if (ttsData != null && ttsData.imageText != null)
						sb.append(' ').append(ttsData.imageText).append(' ');
				} else if (c != SOFT_HYPHEN && !mark)
					sb.append(c == ITEM_BREAK || c == 0xa0 ? ' ' : c);
				if (readNotes != 0 && mark && (k + 1 >= n || link[k + 1] != link[k])) {
					String target = links.get(link[k]);
					String noteText = getFootNoteText(target);
					if (noteText != null && ttsData != null)
						sb.append(' ').append(ttsData.notesStartText == null ? "" : ttsData.notesStartText).append(' ')
								.append(noteText).append(' ').append(ttsData.notesStopText == null ? "" : ttsData.notesStopText).append(' ');
				}
				boolean end = (c == '.' || c == '!' || c == '?' || c == '\u2026' || c == ';')
						&& (k + 1 >= n || text[k + 1] == ' ' || text[k + 1] == ITEM_BREAK);
				if (end && (ttsData == null || !ttsData.readAllParagraph))
					break;
				if (point.maxLength > 0 && sb.length() >= point.maxLength && c == ' ')
					break;
			}
			String s = sb.toString().trim();
			if (s.length() == 0) {
				// nothing to say here: on from the next char, in this paragraph first
				start = pos[last] + 1;
				p--;
				continue;
			}
			point.start = pos[first];
			point.end = pos[last];
			point.text = s;
			point.pauseCount = pos[first] == r.endIndex || first == 0 ? (parTitle[p] ? 2 : 1) : 0;
			point.savePosition = pos[first];
			point.viewPosition = pos[first];
			return true;
		}
		return false;
	}

	public synchronized void setTTSRange(int start, int end) {
		ttsStart = start;
		ttsEnd = end;
	}

	public synchronized void clearTTSRange() {
		ttsStart = ttsEnd = -1;
	}

	/**
	 * Shows the page of the position being read, when it is not on the current one.
	 */
	public synchronized void setTTSBookPosition(int pos) {
		gotoPosition(EngBookMyType.TAL_GOTOCOMMAND.POSITION_WITH_CORRECT_EQUALTTS, pos);
	}

	/**
	 * The text shown from start over count positions (to the end of start's paragraph when
	 * firstOnly); paragraphs are separated by new lines.
	 */
	public synchronized String getTextByPosition(int start, int count, boolean firstOnly) {
		if (pars.length == 0 || start < 0 || start >= bookSize)
			return null;
		int end = Math.min(bookSize, start + count);
		if (firstOnly)
			end = Math.min(end, parStart[parAt(start)] + pars[parAt(start)].lineIndex);
		return visibleText(start, end, false);
	}

	// ------------------------------------------------------------------ images and notes

	/**
	 * The bytes and size of a picture of the book; "*" is the cover. Null when there is none.
	 */
	public synchronized ImageData getImageSource(String name) {
		if (format == null || name == null)
			return null;
		if (name.startsWith("#"))
			name = name.substring(1);
		ChapterEntry ce = format.findOrAddExternal(name);
		if (ce == null)
			return null;
		coverLoader.loadCover(ce, format);
		if (ce.data == null)
			return null;
		ImageData res = new ImageData();
		res.data = ce.data;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(ce.data, 0, ce.data.length, o);
		res.width = o.outWidth;
		res.height = o.outHeight;
		return res;
	}

	public synchronized ArrayList<ChapterEntry> getAllImages() {
		if (format == null)
			return new ArrayList<>();
		for (ChapterEntry ce : format.images)
			coverLoader.loadCover(ce, format);
		return new ArrayList<>(format.images);
	}

	/**
	 * The text of the note that the link path points at: from its anchor to the next anchor,
	 * without its title. Null when there is no such anchor.
	 */
	public synchronized String getFootNoteText(String path) {
		if (format == null || path == null)
			return null;
		String name = path.startsWith("#") ? path.substring(1) : path;
		LinkTarget lt = format.findLinkTarget(name, true, null);
		if (lt == null)
			return null;
		int end = noteEnd(lt);
		StringBuilder sb = new StringBuilder();
		for (int p = parAt(lt.positionS); p < pars.length && parStart[p] < end; p++) {
			if (parTitle[p] && sb.length() == 0)
				continue;
			String s = visibleText(Math.max(parStart[p], lt.positionS), Math.min(end, parStart[p] + pars[p].lineIndex), true).trim();
			if (s.length() > 0)
				sb.append(sb.length() > 0 ? "\n" : "").append(s);
		}
		if (sb.length() == 0)
			sb.append(visibleText(lt.positionS, end, true).trim());
		return sb.toString();
	}
}
