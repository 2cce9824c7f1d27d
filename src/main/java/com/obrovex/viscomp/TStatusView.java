/*
 * Draws a reader's header or status strip: a header shows book info text, optionally split into
 * two columns, while a status strip shows read percent, page counter, clock, battery, info text
 * and a progress bar with chapter ticks and a battery marker. updateDPISize sets the font of the
 * shared static text paint and stores twice the text height in mainApp.lastFlags. measureHeight
 * turns that value into hStatus, hLine and YShift, and onDraw reads them for baselines and bar
 * position, so a measure pass has to run before a draw lays out correctly. Settings are read from
 * mainApp.prefs and book data from mainApp.book on every draw, and the touch listener stores the
 * last press point for tapCorrect.
 */
package com.obrovex.viscomp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.obrovex.book.TBook;
import com.obrovex.mainApp;
import com.obrovex.prefs.TOptions;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;

public class TStatusView extends View {
	private static final String TAG = "status";
	
	/**
	 * onDraw treats only header specially; none and status both fall through to the status and
	 * progress drawing, while measureHeight gives progress-band height only to status.
	 */
	public enum EKIND {none, header, status}
	/**
	 * Sample text whose width at the status font (before horizontal scaling) becomes filedWidth;
	 * half of that width is the least room left over for info text or an inline progress bar.
	 */
	private static final String FIELDMAX = "A\u0429FlS8888";
	/**
	 * Text paint shared by every instance (static), so font, size and colour set here or in onDraw
	 * carry over between views; onDraw sets its colour before each use.
	 */
	private static final Paint paintT = new Paint();
	/**
	 * Fill and line paint, also static and shared; its colour and stroke are set before each use
	 * in onDraw.
	 */
	private static final Paint paintL = new Paint();
	/**
	 * Density the font was last sized for; -1 makes the first updateDPISize call rebuild, and
	 * onDraw also uses it as the density for margins and gaps.
	 */
	private static float oldDPI = -1;
	private static int filedWidth = 1;
	
	/**
	 * While false, the info text and the inline progress bar only draw when more than half of
	 * filedWidth is left after the other items.
	 */
	private static final boolean USE_FILLED_WIDTH = false;
	
	/**
	 * Rebuilt by createSpecialPaint on every draw; null means text and bar are drawn without the
	 * halo stroke underneath.
	 */
	private Paint shadowPaint;
			
	private EKIND kind = EKIND.none;
	final private Time myTime = new Time(Time.getCurrentTimezone());

	/**
	 * Height of the text band, set by measureHeight from mainApp.lastFlags and used by onDraw for
	 * the baseline (three quarters of it).
	 */
	private int hStatus;
	/**
	 * Height of the full-width progress band above or below the text; zero when no full-width bar
	 * is shown.
	 */
	private int hLine;
    /**
     * Profile margin in pixels, scaled by the short screen side; added on the text side away from
     * the bar.
     */
    private int YShift;

    /**
     * Records where each press begins; returning false lets the view's own touch handling and
     * other listeners still see the event.
     */
    private final View.OnTouchListener touchListener = 	new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startTapX = (int)event.getX();
                startTapY = (int)event.getY();
            }
            return false;
        }
    };

	/**
	 * Both stay -1 until the first press, which fails tapCorrect's checks.
	 */
	private int startTapX = -1;
	private int startTapY = -1;
	/**
	 * Extra thickness read from resources; added both to the bar unit width and to the 9-unit band
	 * height factor.
	 */
	private int addonLine = 0;
	
	/**
	 * Reused for every text piece drawn, so each use must reset its length first.
	 */
	private final StringBuilder sout = new StringBuilder();
	/**
	 * When true, onDraw paints only the background and stops before any text or bar.
	 */
	private boolean trasparent = false;
		
	/**
	 * Each constructor ends in init, which needs mainApp.customDevice, mainApp.prefs and
	 * mainApp.resources to be ready.
	 */
	public TStatusView (Context context) {
		super(context);
		init();
	}

	public TStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public TStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Decides whether text and bar get a halo: only on a standard device with the fullscreen skin,
	 * and then by back-colour mode 1 (only if the book skin is in use) or 2 (always); any other
	 * mode, or any other device, clears shadowPaint.
	 */
	private void createSpecialPaint(Paint aPaint) {
		boolean needShadow;
		
		if (((mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))) && mainApp.prefs.options.useFullscreenSkin) {
			int statusBackMode = mainApp.prefs.getUseStatusBackColor0();
			if (statusBackMode ==  1) {
				needShadow = mainApp.book.isSkinUsed();
			} else if (statusBackMode == 2) {
				needShadow = true;
			} else {
				needShadow = false;
			}
		} else {
			needShadow = false;
		}
		
		if (needShadow) {	
			int shadowAlpha = 0x60000000;
			// Keeps the RGB of the status back colour and forces alpha 0x60; for example a back
			// colour 0xFF112233 gives 0x60112233.
			int color = shadowAlpha | (mainApp.prefs.getStatusBackColor1(true) & 0x00FFFFFF);
			
			// Copies the text paint so the halo has the same typeface, size and scale, then turns
			// it into a round-joined stroke of 5 px per density unit drawn under the fill.
			shadowPaint = new Paint(aPaint);
			shadowPaint.setColor(color);
			shadowPaint.setStyle(Paint.Style.STROKE);
			shadowPaint.setStrokeJoin(Paint.Join.ROUND);
			shadowPaint.setStrokeMiter(10);
			shadowPaint.setStrokeWidth(5f*mainApp.displayDensity);
				
		} else {
			shadowPaint = null;
		}
	}
	
	/**
	 * Maps density to a bar unit of 1 to 4 px; Onyx colour devices count half a unit denser, so
	 * density 1.5 there becomes 2.0 and yields 2.
	 */
	private int getLineWidth() {
		float dens = mainApp.displayDensity;
		
		if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor)
			dens += 0.5f;
		
		if (dens >= 6)
			return  4;
		else if (dens >= 4)
			return 3;
		else if (dens >= 2)
			return 2;
		else
			return 1;
	}
	
	private void init() {
		finit.DEVICE_TYPE deviceType = mainApp.customDevice.deviceType;
		// Onyx devices are switched to software rendering for this view.
		if (
			deviceType == finit.DEVICE_TYPE.devOnyxOld
				||
			deviceType == finit.DEVICE_TYPE.devOnyxMono
				||
			deviceType == finit.DEVICE_TYPE.devOnyxColor
		)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		paintT.setAntiAlias(true);
		paintT.setStrokeWidth(1);
		paintT.setFilterBitmap(false);
		paintT.setColor(0xff808080);
		
		// Forced so a new view gets its font and mainApp.lastFlags rebuilt even when the density
		// matches the one stored by an earlier view.
		updateDPISize(true);
		
		setPadding(0, 0, 0, 0);
		
		addonLine = mainApp.resources.getInteger(R.integer.addon_statusline);
		
        paintL.setStrokeWidth(1);
		paintL.setAntiAlias(false);
        paintL.setFilterBitmap(false);
		
        setOnTouchListener(touchListener);
	}
	
	private void log(String msg) {
		log(msg, false);
	}
	
	/**
	 * measureSpec is not read; the height comes only from prefs, the font height and the kind.
	 */
	private int measureHeight(int measureSpec) {
		YShift = 0;
		
		// lastFlags holds twice the text height, so this is 1.4 text heights; a 20 px text height
		// gives lastFlags 40 and hStatus 28.
		hStatus = (int) (mainApp.lastFlags * 2.8f / 4f);
        hLine = 0;

        DisplayMetrics metrics = mainApp.displayMetrics;
        int minSize = Math.min(metrics.widthPixels, metrics.heightPixels);

		if(kind == EKIND.status ) {
            // Bit 1 selects the windowed settings and bit 2 the fullscreen ones in the useStatus
            // and useProgress masks.
            int status = 1;
            if (mainApp.prefs.screen.isFullScreen != 0) {
                status = 2;
            }

            TPref pref = mainApp.prefs;
            int realProgress = pref.correctProgressLine(getLineWidth() +  addonLine);
            if ((mainApp.prefs.options.useStatus & status) != 0) {
                // With the status text on, a band is added only for a full-width progress bar;
                // with unit 2 and addonLine 0 it is 2 * 9 * 4 / 3 = 24 px.
                hLine = (mainApp.prefs.options.progressFullLine && (mainApp.prefs.options.useProgress & status) != 0) ? realProgress * (9 + addonLine) * 4 / 3 : 0;
            } else {
                // Status text off but progress on: the band holds only the bar and the text height
                // is dropped; with both off hStatus stays as set above.
                if ((status & mainApp.prefs.options.useProgress ) != 0) {
                    hLine = realProgress * (9 + addonLine) * 4 / 3;
                    hStatus = 0;
                }
            }

            // The margin is in units of one two-hundredth of the short screen side, so 4 on a 1080
            // px side gives 21 px; statusReverse swaps which profile margin the status uses.
            YShift = (int) (mainApp.prefs.options.statusReverse ?
                        (mainApp.prefs.getProfile().colors.statusTopMargin * (minSize/ (float)200)) :
                        (mainApp.prefs.getProfile().colors.statusBottomMargin * (minSize/ (float)200)));
			return hLine + hStatus + YShift;
		} else {
            // Header and none take the opposite margin to the status, so under statusReverse the
            // header gets the bottom margin.
            YShift = (int) (mainApp.prefs.options.statusReverse ?
                    (mainApp.prefs.getProfile().colors.statusBottomMargin * (minSize/ (float)200)) :
                    (mainApp.prefs.getProfile().colors.statusTopMargin * (minSize/ (float)200)));
			return hStatus + YShift;
		}
	}
	/**
	 * Takes whatever size the parent offers, whatever the spec mode.
	 */
	private  int measureWidth(int measureSpec) {
		return View.MeasureSpec.getSize(measureSpec);
	}

	/**
	 * Draws the halo rectangle behind the bar only when shadowPaint is set.
	 */
	private void spacialDrawProgressBack(Canvas c, int cx1, int cx2, int cy1, int cy2) {
		if (shadowPaint != null) {
			c.drawRect(cx1, cy1, cx2, cy2, shadowPaint);
		}
	}
	
	/**
	 * The halo stroke is drawn first so the fill drawn with p sits on top of it.
	 */
	private void specialDrawText(Canvas c, String out, int x, int y, Paint p) {
        if(shadowPaint != null) {
            c.drawText(out, x, y, shadowPaint);
        }
        c.drawText(out, x, y, p);
	}
	
	public static void updateDPISize() {
		updateDPISize(false);
	}
	
	/**
	 * Skips work while the density matches oldDPI, unless forced.
	 */
	public static void updateDPISize(boolean is_force) {
		if ((oldDPI != mainApp.displayDensity) || is_force) {
			oldDPI = mainApp.displayDensity;
			
			int size = mainApp.prefs.options.statusSize; 
			
			Paint.FontMetrics fm = new Paint.FontMetrics();
			
			Typeface tf = null;
			// A null font name or "Sans-Serif" uses the system sans face, and a null result from
			// getFontExample falls back to it too, with bold taken from statusBold.
			if (mainApp.prefs.options.statusFont1 != null && (!"Sans-Serif".contentEquals(mainApp.prefs.options.statusFont1))) {
				tf = mainApp.book
						.getFontExample(mainApp.prefs.options.statusFont1,
								mainApp.prefs.options.statusBold ? 1 : 0, true);
			}

			if (tf != null) {
				paintT.setTypeface(tf);
			} else {
				paintT.setTypeface(Typeface.create(Typeface.SANS_SERIF, mainApp.prefs.options.statusBold ? Typeface.BOLD : Typeface.NORMAL));
			}
			
			paintT.setTextScaleX(1);
			// statusSize is scaled by density, so size 14 at density 2 gives 28 px text.
			paintT.setTextSize(size * oldDPI);
			paintT.getFontMetrics(fm);
			
			// Ascent is negative, so this is the text height, shifted left once (doubled) before
			// measureHeight reads it.
			mainApp.lastFlags = (int) (-fm.ascent + fm.descent) << 1; 
			// Measured at scale 1, before the user's horizontal scale is set, so filedWidth
			// ignores that scale.
			filedWidth = (int)paintT.measureText(FIELDMAX);			
			
			paintT.setTextScaleX(mainApp.prefs.options.statusTextScaleX / 100f);
		}
	}
	
	@Override
	protected void onDraw(Canvas c) {
		try {
			TBook		myBook 						= 	mainApp.book;

			// Missing objects are only logged here; later uses of them raise an exception that the
			// catch at the end prints.
			if (myBook == null) {
				log("book is null", true);
			}
			if (myBook.bookInfo == null) {
				log("book.bookInfo is null", true);
			}
			if (mainApp.prefs == null) {
				log("pref is null", true);
			}
			if (mainApp.customDevice == null) {
				log("device is null", true);
			}


            int lineColor = mainApp.prefs.getLineColor();
            int progressColor = mainApp.prefs.getStatusColor();
            int statusBack = mainApp.prefs.getStatusBackColor1(false);

            // Under the fullscreen skin nothing is filled so the skin shows through; otherwise the
            // whole view gets an opaque back colour. This happens before the early returns, so a
            // closed book or transparent mode still gets the background.
            if (mainApp.prefs.options.useFullscreenSkin) {
                paintL.setColor(0x00000000);
            } else {
                paintL.setColor(statusBack | 0xff000000);
                c.drawRect(0, 0,  getWidth() - 0,  getHeight() - 0, paintL);
            }

			TBook.TBookInfo bInfo = myBook.bookInfo;
			
			if (bInfo == null) {
				return;
			}
			if (!bInfo.opened) {
				return;
			}
			
			if (trasparent) {
				return;
			}

			float dens = oldDPI;
			
			// Least side margin and gap, 22 density units plus one more per point of font size
			// below 12; size 10 at density 2 gives 44 + 4 = 48 px.
			float MinSpaces = 22 * dens;
			if (mainApp.prefs.options.statusSize < 12)
				MinSpaces += (12 - mainApp.prefs.options.statusSize) * dens;
			
			int marginLeft;
			int marginRight;
			
			// With MINIMAL_MARGIN_ALWAYS the margins start at about one density unit instead of
			// the book's page margins; unless MINIMAL_MARGIN_DISABLE is also set, they are then
			// raised to MinSpaces.
			if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_PARAM_MINIMAL_MARGIN_ALWAYS) != 0) {
				marginLeft = (int)dens;
				marginRight = (int)dens;
	
				if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_PARAM_MINIMAL_MARGIN_DISABLE) == 0) {
					if (marginLeft < MinSpaces)
						marginLeft = (int)MinSpaces;
					if (marginRight < MinSpaces)
						marginRight = (int)MinSpaces;
				}
			} else {
				marginLeft = bInfo.marginLeft;
				marginRight = bInfo.marginRight;
	
				if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_PARAM_MINIMAL_MARGIN_DISABLE) == 0) {
					if (marginLeft < MinSpaces)
						marginLeft = (int)MinSpaces;
					if (marginRight < MinSpaces)
						marginRight = (int)MinSpaces;
				} else {
					if (marginLeft < dens)
						marginLeft = (int)dens;
					if (marginRight < dens)
						marginRight = (int)dens;
				}
			}
			
			// Scaled after the margins are fixed, so the user's text scale affects only the gaps
			// between items (dms), not the margins.
			if (mainApp.prefs.options.statusTextScaleX != 100) {
				MinSpaces *= mainApp.prefs.options.statusTextScaleX / 100f;
			}
			
			int w = getWidth();
			int h = getHeight();

			paintT.setColor(progressColor | 0xFF000000);
			
			// Called after the text colour is set so the halo copy takes the current typeface and
			// size.
			createSpecialPaint(paintT);
			
			int x = 0;

			// currentWidth shrinks as items are placed; fullWidth is kept so a full-width bar can
			// restore the span later.
			int fullWidth = (w - marginLeft - marginRight);
			int currentWidth = fullWidth;
			int baseline = (int)(hStatus * 0.75f);

			/* draw header */
			if (kind == EKIND.header) {
				
				// A header that is not reversed sits at the top with its margin above the text, so
				// the baseline moves down by YShift.
				int baseline2 = mainApp.prefs.options.statusReverse ? baseline : (baseline + YShift);
					
				sout.setLength(0);
				
				// Underline is set on both shared paints and cleared again before return,
				// otherwise the status drawn next would inherit it.
				if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_HEADER_UNDERLINE) != 0) {
					paintT.setUnderlineText(true);
					if (shadowPaint != null) {
						shadowPaint.setUnderlineText(true);
					}
				}
				String s = myBook.getStatusInfo(mainApp.prefs.options.infoHeader);
				if (s != null) {
					sout.append(s);
					
					// Picks second-column text no strip already shows: chapter name first, then
					// author, then title; author and title are also skipped when either strip
					// shows author-title.
					finit.ESTATUSINFO altInfo = finit.ESTATUSINFO.none;
					
					TOptions o = mainApp.prefs.options;
					
					if (o.infoHeader != finit.ESTATUSINFO.chaptername &&
						o.infoStatus != finit.ESTATUSINFO.chaptername
														) {
						altInfo = finit.ESTATUSINFO.chaptername;
					} else if ((o.infoHeader != finit.ESTATUSINFO.author) &&
							(o.infoStatus != finit.ESTATUSINFO.author) &&
							(o.infoHeader != finit.ESTATUSINFO.authortitle) &&
							(o.infoStatus != finit.ESTATUSINFO.authortitle)) {
						altInfo = finit.ESTATUSINFO.author;
					} else if ((o.infoHeader != finit.ESTATUSINFO.title) &&
							(o.infoStatus != finit.ESTATUSINFO.title) &&
							(o.infoHeader != finit.ESTATUSINFO.authortitle) &&
							(o.infoStatus != finit.ESTATUSINFO.authortitle)){
						altInfo = finit.ESTATUSINFO.title;
					}
					
					String altText = null;
					// The second column is only used in a two-column profile.
					if ((mainApp.prefs.getProfile().twoColumn) && (altInfo != finit.ESTATUSINFO.none)) {
						altText = myBook.getStatusInfo(altInfo);
					}
						
					if (altText != null) {
				
						// Each loop pass drops the last character and turns the new last one into
						// an ellipsis, so the text stays ellipsis-ended while shrinking; it stops
						// at one character even if still too wide.
						while (((int)paintT.measureText(sout.toString())) > currentWidth * 0.48f) {
							if (sout.length() > 1) {
								sout.deleteCharAt(sout.length() - 1);
								sout.setCharAt(sout.length() - 1, '\u2026');
							} else
								break;
						}
						
						if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_HEADER_CENTER) != 0 ) {
							// Centres the main text in the right half: width 400 and text 100 give
							// 100 - 50 = 50, so x = margin + 250 and the text centre lands at 300.
							int synPosLeft = (currentWidth >> 2) - ((int)paintT.measureText(sout.toString()) >> 1);
							
							specialDrawText(c, sout.toString(), marginLeft + (currentWidth >> 1) + synPosLeft, baseline2, paintT);
						} else {
							// Without centring the main text is right-aligned against the right
							// margin.
							specialDrawText(c, sout.toString(), marginLeft + currentWidth - (int)paintT.measureText(sout.toString()), baseline2, paintT);
						}
				
																	
						sout.setLength(0);
						sout.append(altText);
						
						while (((int)paintT.measureText(sout.toString())) > currentWidth * 0.48f) {
							if (sout.length() > 1) {
								sout.deleteCharAt(sout.length() - 1);
								sout.setCharAt(sout.length() - 1, '\u2026');
							} else
								break;
						}
						if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_HEADER_CENTER) != 0 ) {
							// Centres the second text in the left half: width 400 and text 100
							// give (200 - 100) / 2 = 50, so the text spans 50 to 150.
							int synPosLeft = (currentWidth >> 1) - (int)paintT.measureText(sout.toString());
							
							specialDrawText(c, sout.toString(), marginLeft + (synPosLeft >> 1), baseline2, paintT);
						} else {
							specialDrawText(c, sout.toString(), marginLeft, baseline2, paintT);
						}
					} else {
						
						// A single text may use 96% of the width instead of 48%.
						while (((int)paintT.measureText(sout.toString())) > currentWidth * 0.96f) {
							if (sout.length() > 1) {
								sout.deleteCharAt(sout.length() - 1);
								sout.setCharAt(sout.length() - 1, '\u2026');
							} else
								break;
						}
						if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_HEADER_CENTER) != 0 ) {
							int synPosLeft = (currentWidth - (int)paintT.measureText(sout.toString()));
							
							specialDrawText(c, sout.toString(), marginLeft + (synPosLeft >> 1), baseline2, paintT);
						} else {
							specialDrawText(c, sout.toString(), marginLeft + currentWidth - (int)paintT.measureText(sout.toString()), baseline2, paintT);
						}
								
					}
			
				}
				
				if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_HEADER_UNDERLINE) != 0) {
					if (shadowPaint != null) {
						shadowPaint.setUnderlineText(false);
					}
					paintT.setUnderlineText(false);
				}
				
				return;
			}
			
			int status = 1;
			if (mainApp.prefs.screen.isFullScreen != 0)
				status = 2;
			
			// A full-width bar that is not reversed sits above the text, so the text moves down by
			// the band height.
			if ((mainApp.prefs.options.progressFullLine) && (!mainApp.prefs.options.statusReverse))
				baseline += hLine;
	
			/* draw status */
			if ((mainApp.prefs.options.useStatus & status) != 0) {
				// Reversed, the status margin is above the text, so the baseline moves down by
				// YShift.
				baseline  = mainApp.prefs.options.statusReverse ? baseline + YShift : baseline;				
				
				// Counts visible items; the inline progress bar counts only when it is not full
				// width, since then it takes a slot in the row.
				int n = 0;
				
				if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_STATUS_DISABLE_PERCENT) == 0)
					n++;				
				if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_STATUS_DISABLE_PAGES) == 0)
					n++;				
				if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_STATUS_DISABLE_INFO) == 0)
					n++;				
				if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_STATUS_DISABLE_BATTERY) == 0)
					n++;		
				if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_STATUS_DISABLE_TIME) == 0)
					n++;
				if (((mainApp.prefs.options.useProgress & status) != 0) && (!mainApp.prefs.options.progressFullLine))
					n++;

				// with every item hidden the page counter is still shown
				boolean nothingShown = false;
				// With nothing enabled the page counter is still drawn, as a single centred item.
				if (n == 0) {
					n = 1;
					nothingShown = true;
				}
				
				// cFirst marks items on the left (percent or pages) and cLast items on the right
				// (clock or battery); the info text is placed by them.
				boolean cFirst = false, cLast = false;
				
				if (((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_STATUS_DISABLE_PERCENT) == 0) || ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_STATUS_DISABLE_PAGES) == 0))
					cFirst = true;
				
				if (((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_STATUS_DISABLE_BATTERY) == 0) || ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_STATUS_DISABLE_TIME) == 0))
					cLast = true;
				
				float dms = MinSpaces * 0.5f;

				x = marginLeft;
				
				if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_STATUS_DISABLE_PERCENT) == 0) {
					sout.setLength(0);
					// On the last page the text is fixed at 100.0% instead of formatting the
					// percent; 7.5 otherwise shows as 07.50%.
					if (bInfo.isLastPage) {
						sout.append("100.0%");
					} else {
						sout.append(String.format("%05.2f%%", bInfo.percent));
					}
					int numSize = (int)paintT.measureText(sout.toString());
					int xx = x;
					// A lone item is centred: width 400 and text 60 leave 340, so it starts 170 px
					// in.
					if (n == 1) {
						currentWidth -= numSize;
						xx += currentWidth >> 1;
					}
										
					specialDrawText(c, sout.toString(), xx , baseline, paintT);
					// Each left item moves x past itself plus half a gap and takes that much off
					// the width left.
					x = xx + numSize + (int)dms;
					currentWidth -= numSize + (int)dms;
				}
				
				if (((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_STATUS_DISABLE_PAGES) == 0) || nothingShown) {
					sout.setLength(0);
					sout.append(String.format("%d/%d", bInfo.page, bInfo.pages));
					int numSize = (int)paintT.measureText(sout.toString());
					
					if (n == 1) {
						x += (currentWidth - numSize) >> 1;
						currentWidth -= numSize;
					}
					
					specialDrawText(c, sout.toString(), x , baseline, paintT);
					x += numSize + (int)dms;
					currentWidth -= numSize + (int)dms;
				}
				
				if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_STATUS_DISABLE_TIME) == 0) {
					// Clock and battery are drawn right to left from the right margin; the clock
					// goes first so it is rightmost.
					myTime.setToNow();
					
					sout.setLength(0);
					sout.append(String.format("%02d:%02d", myTime.hour, myTime.minute));
					int numSize = (int)paintT.measureText(sout.toString());
					
					boolean goOut = false;
					if (n == 1) {
						currentWidth -= numSize;
						x += currentWidth >> 1;
						specialDrawText(c, sout.toString(), x , baseline, paintT);
						goOut = true;
					} else {
						// Not drawn at all when it does not fit the remaining width; the width and
						// margin then stay unchanged.
						if (numSize > currentWidth) {
							goOut = false;
						} else {
							specialDrawText(c, sout.toString(), w - marginRight - numSize , baseline, paintT);
							goOut = true;
						}
					}
					
					if (goOut) {
						// Moving the right margin makes the battery text land to the left of the
						// clock.
						marginRight += numSize + (int)dms;
						currentWidth -= numSize + (int)dms;
					}
				}
				
				if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_STATUS_DISABLE_BATTERY) == 0) {
					if (mainApp.customDevice.supportBattery) {
		                int bVal = mainApp.customDevice.getBatteryLevel();
		                
		                sout.setLength(0);
		                // The low byte is the percent; a percent over 100 or a value of 0xf000 or
		                // more shows ERR, and any bit in 0xf00 adds a '~' prefix.
		                if ((bVal & 0x00ff) > 100 || (bVal >= 0xf000)) {
		                	sout.append("ERR");
		                } else {
		                	if ((bVal & 0xf00) != 0) {
		                		sout.append('~');
			                }
		                	sout.append(String.format("%d%%", bVal & 0x00ff));
		                }
						int numSize = (int)paintT.measureText(sout.toString());
	
						boolean goOut = false;
						if (n == 1) {
							currentWidth -= numSize;
							x += (currentWidth >> 1);
							specialDrawText(c, sout.toString(), x , baseline, paintT);
							goOut = true;
						} else {
							if (numSize > currentWidth) {
								goOut = false;
							} else {
								specialDrawText(c, sout.toString(), w - marginRight - numSize , baseline, paintT);
								goOut = true;
							}
						}
						
						if (goOut) {
							// Only the width shrinks here, since no further right-aligned item
							// follows.
							currentWidth -= numSize + (int)dms;
						}
					}
				}
				
				// Info text shares the row only when the bar is full width (an inline bar uses the
				// middle) and more than half of filedWidth is still free.
				if (((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_STATUS_DISABLE_INFO) == 0) && (mainApp.prefs.options.progressFullLine) && ((USE_FILLED_WIDTH) || (currentWidth > filedWidth/ 2))) {
					String statinfo = myBook.getStatusInfo(mainApp.prefs.options.infoStatus);
					if (statinfo != null) {
						sout.setLength(0);
						sout.append(statinfo);
						while (((int)paintT.measureText(sout.toString())) > currentWidth) {
							if (sout.length() > 1) {
								sout.deleteCharAt(sout.length() - 1);
								sout.setCharAt(sout.length() - 1, '\u2026');
							} else
								break;
						}					

						// With items on both sides or neither the text is centred in the leftover
						// space; with left items only it is pushed right; with right items only it
						// stays at x.
						if (!(cFirst ^ cLast)) {
							if (((int)paintT.measureText(sout.toString())) < currentWidth) {
								x += (currentWidth - (int)paintT.measureText(sout.toString())) >> 1;									
							}		
						} else if (cFirst) {
							if (((int)paintT.measureText(sout.toString())) < currentWidth) 
								x += (currentWidth - (int)paintT.measureText(sout.toString()));
						}
						specialDrawText(c, sout.toString(), x , baseline, paintT);
					}
				}
			}
				
			/* draw progress line*/
			if ((mainApp.prefs.options.useProgress & status) == 0)
				return;
			// An inline bar is skipped when the leftover width is too small; a full-width bar is
			// always drawn.
			if (!((USE_FILLED_WIDTH) || (currentWidth > filedWidth/ 2)  || (mainApp.prefs.options.progressFullLine)))
				return;

			// Bar unit in pixels; the bar's parts are laid out on a 9-unit vertical grid from
			// readPositionPos.
			int realProgress = mainApp.prefs.correctProgressLine(getLineWidth() +  addonLine);

			int readPositionPos;
			
			// A full-width bar with text goes 2 px from the top, or at the bottom of the view when
			// reversed, and spans the full margins.
			if ((mainApp.prefs.options.progressFullLine) && ((mainApp.prefs.options.useStatus & status) != 0)) {
				readPositionPos = mainApp.prefs.options.statusReverse ? h - realProgress * (9) - 2 : 2;
				currentWidth = fullWidth;
				x = marginLeft;
			} else if ((mainApp.prefs.options.useStatus & status) != 0) {
				// An inline bar is centred vertically in the view and spans only the width left
				// between the text items.
				readPositionPos = ((h - (realProgress * 8)) >> 1);
			} else {
				// Without status text the bar sits one unit down, below the margin when reversed.
				readPositionPos = realProgress  * 1 ;
				currentWidth = fullWidth;
				x = marginLeft;
				if (mainApp.prefs.options.statusReverse)
					readPositionPos += YShift;
			}

			int currentProgress = 0;
			
			// Maps the read offset onto the bar: offset 5000 of size 20000 over 400 px from x = 30
			// gives 130; it is kept at 1 or more.
			currentProgress = (int) ((float)bInfo.readPositionStart * currentWidth / bInfo.size + x);
			if (currentProgress < 1)
				currentProgress = 1;
			
			boolean isClosePos = (mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_PARAM_FILLED_LINE) != 0;
			
			// The halo covers units 2 to 7, the band the bar parts use.
			spacialDrawProgressBack(c, x, x + currentWidth, readPositionPos + 2 * realProgress, readPositionPos + 7 * realProgress);						
			paintL.setColor(lineColor | 0xFF000000);
			
			if (mainApp.prefs.options.contentOnProgress) {
                TBook book = mainApp.book;
                ArrayList<TBook.TContent> content = book.bookInfo.content;
                if (content != null) {
                    int count = content.size();
                    if (count > 0) {
                        float oldStroke = paintL.getStrokeWidth();
                        paintL.setStrokeWidth(realProgress);

                        int lastPos = x - 1;
                        int pos = 0;

                        // Chapter ticks map book offsets to pixels by dividing by size per pixel.
                        float dmult = book.bookInfo.size / (float) currentWidth;

                        for (int i = 0; i < count; i++) {
                            pos = (int) (mainApp.book.bookInfo.content.get(i).pos / dmult) + x;
                            // A tick within one pixel of the last drawn one is skipped so dense
                            // chapters do not merge into a block.
                            if (pos > lastPos + 1) {
                                // Ticks ahead of the read point switch to the progress colour and
                                // on standard devices span the whole 9 units; other ticks use the
                                // paint's current colour, the line colour until an ahead tick has
                                // switched it.
                                if (pos > currentProgress) {
                                    paintL.setColor(progressColor | 0xFF000000);
                                    if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
                                        c.drawLine(pos, readPositionPos + 0 * realProgress, pos, readPositionPos + 9 * realProgress, paintL);
                                    else
                                        c.drawLine(pos, readPositionPos + 1 * realProgress, pos, readPositionPos + 8 * realProgress, paintL);
                                } else {
                                    c.drawLine(pos, readPositionPos + 1 * realProgress, pos, readPositionPos + 8 * realProgress, paintL);
                                }

                                lastPos = pos;
                            }
                        }

                        // Restores the stroke since paintL is shared with the rectangle drawing
                        // below.
                        paintL.setStrokeWidth(oldStroke);
                    }
                }

            }

			// With PERCENT_DISABLE the bar is one continuous track instead of five segments: a
			// thin unread rail on units 4 to 5 from one unit before the read point to the end,
			// then the read part.
			if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_PARAM_PERCENT_DISABLE) != 0) {
				paintL.setColor(progressColor | 0xFF000000);
				c.drawRect(currentProgress - realProgress > x ? currentProgress - realProgress : x, readPositionPos + 4 * realProgress, 
						x + currentWidth + 1, readPositionPos + 5 * realProgress, paintL);
				
				paintL.setColor(lineColor | 0xFF000000);
				
				// The read part is two rails on units 2-3 and 6-7, or a solid block on units 3 to
				// 6 when FILLED_LINE is set.
				if (!isClosePos) {
					c.drawRect(x, readPositionPos + 2 * realProgress, currentProgress, readPositionPos + 3 * realProgress, paintL);
					c.drawRect(x, readPositionPos + 6 * realProgress, currentProgress, readPositionPos + 7 * realProgress, paintL);
				} else {
					c.drawRect(x, readPositionPos + 3 * realProgress,currentProgress, readPositionPos + 6 * realProgress, paintL);
				}
			} else {
									
                // Five equal segments separated by gaps of one unit plus 1 px; width 400, x 30,
                // unit 2 gives segment 0 at 30..109 and segment 1 at 113..189.
                for (int i = 0; i < 5; i++) {
					int p1 = (int) (x + i * (float)currentWidth  / 5.0);
					int p2 = (int) (x + (i + 1) * (float)currentWidth / 5.0 + 1);

					if (i != 0) {
						p1++;						
						p1 += realProgress;
					}

					if (i != 4) {
						p2 -= realProgress;
					}

					// A read point exactly at the first segment's start marks a 1 px read stub,
					// then draws the rest of the segment unread.
					if (p1 == currentProgress && (i == 0)) {
						paintL.setColor(lineColor | 0xFF000000);
						if (!isClosePos) {
							c.drawRect(p1, readPositionPos + 2 * realProgress, p1 + 1, readPositionPos + 3 * realProgress, paintL);
							c.drawRect(p1, readPositionPos + 6 * realProgress, p1 + 1, readPositionPos + 7 * realProgress, paintL);
						} else {
							c.drawRect(p1, readPositionPos + 3 * realProgress,p1 + 1, readPositionPos + 6 * realProgress, paintL);
						}

						paintL.setColor(progressColor | 0xFF000000);
						c.drawRect(p1 + 1, readPositionPos + 4 * realProgress, p2, readPositionPos + 5 * realProgress, paintL);
					} else if ((p1 < currentProgress) && (p2 > currentProgress)) {
						paintL.setColor(lineColor | 0xFF000000);
						if (!isClosePos) {
							c.drawRect(p1, readPositionPos + 2 * realProgress, currentProgress, readPositionPos + 3 * realProgress, paintL);
							c.drawRect(p1, readPositionPos + 6 * realProgress, currentProgress, readPositionPos + 7 * realProgress, paintL);
						} else {
							c.drawRect(p1, readPositionPos + 3 * realProgress,currentProgress, readPositionPos + 6 * realProgress, paintL);
						}

						paintL.setColor(progressColor | 0xFF000000);
						c.drawRect(currentProgress, readPositionPos + 4 * realProgress, p2, readPositionPos + 5 * realProgress, paintL);
					} else if (p2 <= currentProgress) {
						paintL.setColor(lineColor | 0xFF000000);
						if (!isClosePos) {
							c.drawRect(p1, readPositionPos + 2 * realProgress, p2, readPositionPos + 3 * realProgress, paintL);
							c.drawRect(p1, readPositionPos + 6 * realProgress,p2, readPositionPos + 7 * realProgress, paintL);
						} else {
							c.drawRect(p1, readPositionPos + 3 * realProgress,p2, readPositionPos + 6 * realProgress, paintL);
						}
					} else if (p1 >= currentProgress) {
						paintL.setColor(progressColor | 0xFF000000);
						c.drawRect(p1, readPositionPos + 4 * realProgress, p2, readPositionPos + 5 * realProgress, paintL);
					}
				}
			}

			/* draw battery point */
			TCustomDevice device = mainApp.customDevice;
			// The marker uses the menu text colour except on devAll0 devices, where it is red.
			if (device.deviceType != finit.DEVICE_TYPE.devAll0)
				paintL.setColor(mainApp.prefs.getMenuTextColor());
			else
				paintL.setColor(0xffff0000);

			if (!device.supportBattery)
				return;

			if ((mainApp.prefs.options.progressLineParam & TPref.PROGRESS_LINE_PARAM_BATTERY_DISABLE) != 0)
				return;

	        int bVal = device.getBatteryLevel();
	        
	        // Invalid readings, decided as for the status text, draw no marker.
	        if ((bVal & 0x00ff) > 100 || (bVal >= 0xf000)) {
	        	return;
	        }
			
			// Places the marker at the battery percent along the bar: 50% over 400 px from x = 30
			// gives 231.
			int bx = (int) (x + (bVal & 0x00ff) / 100.0 * currentWidth + 1);
			
			// Onyx devices get a taller, wider marker covering units 2 to 7.
			if (device.isDevice(TCustomDevice.IS_DEVICE.onyx))
				c.drawRect(bx - 3 * realProgress, readPositionPos + 2 * realProgress - 1, bx + 2 * realProgress, readPositionPos + 7 * realProgress + 1, paintL);
			else
				c.drawRect(bx - 2 * realProgress, readPositionPos + 3 * realProgress - 1, bx + 2 * realProgress, readPositionPos + 6 * realProgress + 1, paintL);
		} catch (Exception e) {
			// Any failure while drawing is only printed, leaving whatever was already drawn.
			e.printStackTrace();
		}
	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes from the parent and height from the current kind and prefs.
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
	
    @Override
    public void requestLayout() {
        super.requestLayout();
        // Besides a new layout, the device wrapper is asked to repaint.
        mainApp.customDevice.repaint();
    }
    
	/**
	 * Height depends on the kind, so a change triggers a new layout; setting the same kind again
	 * does nothing.
	 */
	public void setKind(EKIND kind) {
		if (this.kind != kind) {
			this.kind = kind;
			requestLayout();
		}
	}
	
	public void setTransparent(boolean trasparent) {
		if (this.trasparent != trasparent) {
			this.trasparent = trasparent;
			// Redraws only while visible; a hidden view picks up the flag on its next draw.
			if (getVisibility() == View.VISIBLE)
				invalidate();
		}
	}
	
	/**
	 * True only when the last press began above a bottom strip of 6 density units and more than 12
	 * units from each side; density 2 and height 60 need y below 48 and x between 24 and width -
	 * 24.
	 */
	public boolean tapCorrect() {
		if (startTapY < this.getHeight() - mainApp.displayDensity * 12 / 2) {
			if (! (startTapX > mainApp.displayDensity * 12 && startTapX < this.getWidth() - mainApp.displayDensity * 12)) {
				return false;
			}
		} else {
			return false;
		}
	
		return true;
	}
	
	private int   		oldBoldState = -1;

	/**
	 * Sends messages to MainLog under the tag "status", passing the modal flag through.
	 */
	private void log(String logText, boolean modal) {
		MainLog.logMessage(TAG, logText, modal);
    }		
}
