/*
 * A button that shows an icon-font glyph and, when the text-menu option is on and a hint is set,
 * draws the hint as a one- or two-line caption under the glyph. init picks the typeface, then
 * either sets a top padding computed once from shared static metrics, or centres the glyph and
 * turns the hint into a tooltip. initStatic fills the static paint and baseline offsets that
 * onDraw uses to place caption lines, so all instances share one layout. onDraw lets the
 * superclass draw the glyph, optionally outlines a focused button, then fits the caption: one line
 * when short enough, otherwise split at spaces or at the first soft hyphen.
 */
package com.obrovex.viscomp.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.vallezo.neverland.alreaderpro.R;

public class MenuButton extends AppCompatButton {
	/**
	 * Icon typeface loaded once on API O and later, then reused by every instance.
	 */
	static Typeface useFont = null;
	/**
	 * Reused buffer for building each caption line in onDraw.
	 */
	private final StringBuilder sb = new StringBuilder();
	/**
	 * Caption with soft hyphens (U+00AD) removed, used for measuring and single-line drawing.
	 */
	private final StringBuilder prepareWord = new StringBuilder();
	private static final boolean useSigned = true;
	
	/**
	 * Shared by all instances for caption text and the focus frame, so onDraw sets the colour
	 * before each use.
	 */
	private static final Paint paint = new Paint();
	/**
	 * Both come from the caption font metrics: textHeightUp is the distance from top to baseline
	 * plus leading, and textHeightDown is the bottom extent.
	 */
	private static int textHeightUp = 0;
	private static int textHeightDown = 0;

	/**
	 * Distances from the view bottom up to a caption baseline: item2_1 is the upper line and
	 * item2_2 the lower line.
	 */
	private static int item1_point = 0; //bottom
	private static int item2_1_point = 0; //bottom
	private static int item2_2_point = 0; //bottom

	/**
	 * Top padding shared by all instances; 0 means it must be recomputed.
	 */
	private static int pTop = 0;

	/**
	 * Start at -1 so the first text-menu init always differs and recomputes the padding.
	 */
	private static int savedHeight = -1;
	private static int savedIconHeight = -1;
	private static int savedSignHeight = -1;

	public MenuButton(Context context) {
		super(context);
		init();
	}

	/**
	 * Sums widths of words 0 to pos-1 with one join between neighbours, e.g. {30,40,50}, pos 2,
	 * join 5 gives 30+5+40 = 75; pos 0 gives 0.
	 */
	private int getWidthToLeft (int[] length, int pos, int join) { // from 0 to pos exclusive
		int result = 0;

		for (int i = 0; i < pos; i++)
			result += length[i] + join;

		return pos > 0 ? result - join : result;
	}

	/**
	 * Sums widths from pos to the end with joins between, e.g. {30,40,50}, pos 1, join 5 gives
	 * 40+5+50 = 95; pos at the end gives 0.
	 */
	private int getWidthToRight (int[] length, int pos, int join) { // from pos to the end
		int result = 0;

		for (int i = pos; i < length.length; i++)
			result += length[i] + join;

		return pos < length.length ? result - join : result;
	}
	
	private void init() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  {
			if (useFont == null)
				useFont = getContext().getResources().getFont(R.font.materialiconsregular);
			setTypeface(useFont);
		}
		// On API levels from JELLY_BEAN up to below O, neither branch runs and the default
		// typeface stays.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Typeface fontRobotoThin = ResourcesCompat.getFont(mainApp.appContext, R.font.materialiconsregular);
			setTypeface(fontRobotoThin);
		}

		if (getHint() != null && mainApp.prefs.options.textMenu) {
			setGravity(Gravity.TOP | Gravity.CENTER);

			int nh = (int) mainApp.resources.getDimension(R.dimen.form_button_menu_height);
			int ni = (int) mainApp.resources.getDimension(R.dimen.icon_font_size);
			int ns = (int) mainApp.resources.getDimension(R.dimen.icon_font_menu_textsign_size);

			// ns is only compared against the cache keys; the caption text size itself is set in
			// initStatic.
			switch (mainApp.customDevice.deviceType) {
				case devOnyxOld:
					ns += mainApp.displayDensity * 2;
					break;
				case devOnyxColor:
				case devOnyxMono:
					ns += mainApp.displayDensity * 2;
					break;
			}

			// Any change in these dimensions resets pTop so the shared padding is recomputed
			// below.
			if (nh != savedHeight || ni != savedIconHeight || ns != savedSignHeight) {
				pTop = 0;
				savedHeight = nh;
				savedIconHeight = ni;
				savedSignHeight = ns;
			}

			if (pTop == 0) {
				initStatic();

				Paint.FontMetricsInt fontMetricsInt = new Paint.FontMetricsInt();
				Paint paint = getPaint();
				paint.getFontMetricsInt(fontMetricsInt);
				// pTop first holds the full line height of the icon font.
				pTop = -fontMetricsInt.top + fontMetricsInt.bottom;

				// Free space is the button height minus the icon line, the lower baseline offset
				// and the upper caption ascent. Half of it goes on top, clamped to between 2 and
				// 10dp. Example: 120 - 60 - 20 - 16 = 24, halved to 12, then capped at 10 when
				// density is 1.
				pTop = nh - pTop - item2_2_point - textHeightUp;
				if (pTop > 0)
					pTop = pTop >> 1;
				if (pTop < 2)
					pTop = 2;

				if (pTop > 10 * mainApp.displayDensity)
					pTop = (int) (10 * mainApp.displayDensity);
			}

			setPadding(0, pTop, 0, 0);
		} else {
			// Icon-only mode: glyph centred with no padding, and the hint is shown as a tooltip
			// instead.
			setGravity(Gravity.CENTER);
			setPadding(0,0,0,0);

			String tt = (String) getHint();
			if (tt != null)
				APIWrap.setTooltipTextForButton(this, tt);
		}
	}

	/**
	 * Caption size is the sign dimension plus a per-device delta of at least 3 px. Example:
	 * density 2 on devOnyxOld gives +4, and on the mono and colour types gives +6.
	 */
	private static void initStatic() {
		float res  = mainApp.resources.getDimension(R.dimen.icon_font_menu_textsign_size);

		float delta = 0;

		switch (mainApp.customDevice.deviceType) {
			case devOnyxOld:
				delta += mainApp.displayDensity * 2;
				if (delta < 3)
					delta = 3;
				break;
			case devOnyxMono:
			case devOnyxColor:
				delta += mainApp.displayDensity * 3;
				if (delta < 3)
					delta = 3;
				break;
		}

		paint.setTextSize(res + delta);
		if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		}
		paint.setAntiAlias(true);
        paint.setTextScaleX(1.0f);

        TPref pref = mainApp.prefs;
		paint.setColor(pref.getMenuTextColor());

		if (pref.options.textMenu) {
			Paint.FontMetricsInt fontMetricsInt = new Paint.FontMetricsInt();
			paint.getFontMetricsInt(fontMetricsInt);

			textHeightDown = fontMetricsInt.bottom;
			textHeightUp = -fontMetricsInt.top + fontMetricsInt.leading;

			// Example: density 2 with metrics bottom 4, top -20 and leading 0 gives textHeightDown
			// 4 and textHeightUp 20, then item2_2 = 10 and item2_1 = 30.
			item2_2_point = (int) (3 * mainApp.displayDensity) + textHeightDown;
			item2_1_point = item2_2_point + textHeightUp;
			item1_point = (item2_1_point + item2_2_point) >> 1;
		}
	}

	@Override protected void onDraw(Canvas canvas) {
		// The string literal is interned, so MyTextView synchronises on the same lock. On a failed
		// gray-scan pass, bit 0x1000000 is set in debugonyx and the glyph is not drawn.
		if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono) {
			super.onDraw(canvas);
		} else if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
			super.onDraw(canvas);
		} else if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld && !isEnabled() && mainApp.prefs.getIsDay()) {
			synchronized ("onyxSyncTestOnyxGrayButtons") {
				if (TestOnyxGrayButtons.getNeedScan()) {
					try {
						Canvas c2 = TestOnyxGrayButtons.prepareBeforeDraw(canvas, getWidth(), getHeight());
						super.onDraw(c2);
						TestOnyxGrayButtons.prepareAfterDraw(canvas);
					} catch (Exception e) {
						mainApp.prefs.intopt.debugonyx |= 0x1000000;
						e.printStackTrace();
					}
				} else {
					super.onDraw(canvas);
				}
			}
		} else {
			super.onDraw(canvas);
		}

		// On devices without touch, the focused button gets a frame one density unit thick in the
		// accent colour.
		if (!mainApp.customDevice.supportTouch && isEnabled() && isFocused()) {
			paint.setColor(mainApp.prefs.getMenuAccentColor());
			paint.setStrokeWidth(mainApp.displayDensity);
			canvas.drawLine(0, 0, getWidth() - 1, 0, paint);
			canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paint);
			canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paint);
			canvas.drawLine(0, 0, 0, getHeight() - 1, paint);
		}

		// The caption area leaves a 2dp margin on each side.
		int xStart = (int) (2 * mainApp.displayDensity);
		int xLen = getWidth() - xStart * 2;
		int ys = getHeight();
		String caption = (String) getHint();

		if (caption != null && mainApp.prefs.options.textMenu) {
			int scaleX = mainApp.prefs.options.dialogTextScaleX;
			if (scaleX != 100) {
				paint.setTextScaleX((float) scaleX / 100);
			}

			TPref pref = mainApp.prefs;
			paint.setColor(isEnabled() ? pref.getMenuTextColor() : pref.getMenuDisableColor());

			prepareWord.setLength(0);
			for (int i = 0; i < caption.length(); i++) {
				if (caption.charAt(i) != '\u00AD') {
					prepareWord.append(caption.charAt(i));
				}
			}

			int len = (int) paint.measureText(prepareWord.toString());
			// One line only if it fits and either takes at most half the width or has no space.
			// Example: xLen 100 and "Open file" at 60 is over 50 and has a space, so it is split.
			// A single line uses the upper baseline.
			if (len <= xLen && (len <= xLen / 2 || prepareWord.indexOf(" ") == -1)) {
				canvas.drawText(prepareWord.toString(), xStart + ((xLen - len) / 2), ys - item2_1_point, paint);
			} else {
				int space = (int) paint.measureText(" ");

				String[] parts = prepareWord.toString().split(" ");
				int[] lens = new int[parts.length];
				for (int i = 0; i < parts.length; i++) {
					lens[i] = (int) paint.measureText(parts[i]);
				}

				if (parts.length == 1 && lens[0] > xLen) {
					for (int i = 0; i < caption.length() - 1; i++) {
						if (caption.charAt(i) == '\u00AD') {
							String [] parts2 = {caption.substring(0, i) + '-', caption.substring(i + 1)};
							parts = parts2;
							int[] lens2 = new int[2];

							for (int i2 = 0; i2 < 2; i2++) {
								lens2[i2] = (int) paint.measureText(parts[i2]);
							}
							lens = lens2;

							break;
						}
					}
				}

				// Each line is centred when it fits and drawn from the left margin otherwise.
				if (parts.length == 1) {
					canvas.drawText(caption, xStart, ys - item2_1_point, paint);
				} else if (parts.length == 2) {
					if (lens[0] <= xLen) {
						canvas.drawText(parts[0], xStart + ((xLen - lens[0]) / 2), ys - item2_1_point, paint);
					} else {
						canvas.drawText(parts[0], xStart, ys - item2_1_point, paint);
					}

					if (lens[1] <= xLen) {
						canvas.drawText(parts[1], xStart + ((xLen - lens[1]) / 2), ys - item2_2_point, paint);
					} else {
						canvas.drawText(parts[1], xStart, ys - item2_2_point, paint);
					}
				} else {
					// The first line gets the most leading words that fit, trying from all but one
					// word downward. Example: {30,40,50}, space 5, xLen 80: split 2 gives len1 75,
					// which fits, so the second line is the last word at 50.
					int split = parts.length - 1;
					int len1 = 0, len2 = 0;
					for (; split > 0; split--) {
						len1 = getWidthToLeft (lens, split, space);
						len2 = getWidthToRight (lens, split, space);

						if (len1 <= xLen) break;
					}
					// If no split fits, the loop ends at 0, and len1 and len2 still hold the
					// widths from split 1, which is forced here.
					if (split == 0) split = 1;

					sb.setLength(0);

					for (int i = 0; i < split; i++) {
						sb.append(parts[i]);
						if (i != split - 1)
							sb.append(' ');
					}
					if (len1 <= xLen) {
						canvas.drawText(sb.toString(), xStart + ((xLen - len1) / 2), ys - item2_1_point, paint);
					} else {
						canvas.drawText(sb.toString(), xStart, ys - item2_1_point, paint);
					}

					sb.setLength(0);

					for (int i = split; i < lens.length; i++) {
						sb.append(parts[i]);
						if (i != lens.length - 1)
							sb.append(' ');
					}
					if (len2 <= xLen) {
						canvas.drawText(sb.toString(), xStart + ((xLen - len2) / 2), ys - item2_2_point, paint);
					} else {
						canvas.drawText(sb.toString(), xStart, ys - item2_2_point, paint);
					}
				}
			}
		}

		// On devOnyxOld, disabled buttons in day mode get clearOnyxColor after the caption, under
		// the same lock as the glyph pass.
		if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld && !isEnabled() && mainApp.prefs.getIsDay()) {
			synchronized ("onyxSyncTestOnyxGrayButtons") {
				TestOnyxGrayButtons.clearOnyxColor(canvas);
			}
		}
	}
	
	/**
	 * Any exception from the long-click handling is swallowed and the click is reported as
	 * handled.
	 */
	@Override
	public boolean performLongClick() {
		try {
			return super.performLongClick();
		} catch (Exception ignored) {
		}
		
		return true;
	}

	public MenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
}
