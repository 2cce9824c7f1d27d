/*
 * Animates a page turn for the book view, either following a drag or running on its own, by
 * drawing slices of the previous, current and next page bitmaps onto a canvas or, for horizontal
 * turns with the OpenGL preference on, by passing the offset to a separate 3D scroll view.
 * startScroll fetches pages and sizes and arms the animation, update feeds drag coordinates and
 * asks for repaints, and onDraw renders the offset between the start coordinate and the latest
 * one. Calling stopScroll without data at the end of a drag switches to an automatic phase whose
 * start time is backdated so motion continues from the current offset. When that phase's time runs
 * out, onDraw calls stopScroll again, which ends the animation and issues the next- or
 * previous-page command if the last movement matched the turn direction. For vertical scrolling by
 * position, the book supplies snap borders and the animation rolls to the chosen one along an
 * easing curve.
 */
package com.obrovex.viscomp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.IntHolder;
import com.obrovex.engbook.forpublic.ScrollVariant;
import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;

import java.util.ArrayList;

public class TScrollPage {
	/**
	 * Starts true and is only ever cleared, in startScroll, when the 3D scroll view is missing or
	 * not created normally; every OpenGL path also checks the preference, so both must hold.
	 */
	private boolean useOpenGL = true;
	
	/**
	 * Volatile so readers of isWork and isReady on other threads see changes. It becomes true only
	 * near the end of a successful startScroll, after dir is assigned, which is why isReady can
	 * switch on dir once this is set.
	 */
	private volatile boolean enable = false;
	/**
	 * initialCoord is where the gesture began and currentCoord1 the latest coordinate; their
	 * difference is the drawn offset. lastCoord keeps the previous frame's clamped offset for
	 * detecting the movement direction, and currentY is passed through to the 3D horizontal view.
	 */
	private int initialCoord = 0, currentCoord1 = 0, lastCoord = 0, currentY = 0;
	/**
	 * dir is null until the first startScroll and may be reversed by stopScroll. lastDraw is the
	 * direction the drag last actually moved, updated only in manual mode; it decides whether the
	 * automatic phase advances or returns, and whether a page command is issued at the end.
	 */
	private finit.EDIRECTION dir, lastDraw = finit.EDIRECTION.dir_none;
	/**
	 * Manual while a drag feeds update; stopScroll switches it to auto, after which onDraw
	 * computes the position from the clock.
	 */
	private finit.EMODE mode;
	/**
	 * Horizontal effect, chosen in startScroll from the animation type and forced to shift_wave on
	 * devices that are not of the standard kind.
	 */
	private finit.EHKIND hKind = finit.EHKIND.shift_wave;
	private finit.EVKIND vKind1 = finit.EVKIND.pages;
	/**
	 * Re-read from the main text view at each startScroll; they are the full travel for pages,
	 * wave and horizontal turns.
	 */
	private int width, height;
	private boolean twoColumn;
	/**
	 * Both margin pairs are copied from the current page in startScroll and are used only by the
	 * position kind and its two-column layout.
	 */
	private int marginLeft, marginRight;
	private int marginTop1, marginBottom1;
	/**
	 * Fetched from the book in startScroll; back1 is the backdrop drawn behind the slices.
	 */
	private AlBitmap prev1 = null, curr1 = null, next1 = null, back1 = null;

	private final static String TAG = "SCROLL";

	private void log(String mes) {
		log(mes, false);
	}

	private void log(String mes, boolean f) {
		MainLog.logMessage(TAG, mes, f);
	}

	/**
	 * Duration in ms of a full linear turn, overwritten from the animation preference at each
	 * start.
	 */
	private long scrollTime = 800;
	/**
	 * Clock origin of the automatic phase; stopScroll backdates it so elapsed time matches the
	 * offset already covered.
	 */
	private long startTime = 0;

	private static final boolean FAKE_PROCESS = false;
	private float fakePercent;
	private final float FAKE_START = 0.5f;
	private final float FAKE_END = 1.01f;
	private final float FAKE_STEP = 0.0001f;

	private static final float ROLL_TIME = 500.0f; // per 1000 pixel

	/**
	 * Delay in ms before the next frame is requested while an automatic phase runs.
	 */
	private static final int POST_INVALIDATE_TIME = 7;

	/**
	 * A vertical roll to a snap border: currentCoord1 eases from startY to endY over time ms,
	 * after which the book jumps to posAfter.
	 */
	private static class RollParameters {
		public boolean active = false;
		public int startY, endY, posAfter;
		/**
		 * Default only; stopScroll replaces it with the chosen border's time before setting
		 * active.
		 */
		public long time = 1500;
	}

	private final RollParameters rollScroll = new RollParameters();
	
	/**
	 * Reused for every slice, and each draw sets only the edges it changes: horizontal slices keep
	 * the top and bottom set once per frame, vertical slices keep left and right.
	 */
	private final Rect srcRect = new Rect(), dstRect = new Rect();
	/**
	 * Borrowed from the main text view at start and set to null whenever stopScroll leaves the
	 * animation disabled; paintLine and paintRect draw nothing while it is null.
	 */
	private Paint paintText = null;
	/**
	 * Its colour is set per frame to black with alpha only, so drawing it darkens the page
	 * beneath.
	 */
	private final Paint paintShadow = new Paint();

	/**
	 * Filled by the book with candidate snap borders for the position kind and searched by
	 * getGravityBorder.
	 */
	private final ArrayList<ScrollVariant> variantShift = new ArrayList<>();

	public boolean getAutoState() {
		return mode == finit.EMODE.scroll_auto;
	}

	/**
	 * Horizontal turns through the 3D view are not ready until that view has loaded its pages; any
	 * other enabled scroll is ready at once.
	 */
	public boolean isReady() {
		if (!enable)
			return false;
		
		switch (dir) {
			case dir_to_left:
			case dir_to_right:
				return !useOpenGL || !mainApp.prefs.animation.useOpenGLScroll() || mainApp.mainActivity.get3DScroll().getIsLoaded();
		}
		return true;
	}
	
	public boolean isWork() {
		return enable;
	}
	
	public TScrollPage() {
	}
	
	/**
	 * dir is the release speed; b = |dir| * 0.5 is how far the motion would carry, e.g. speed 400
	 * gives 200 px. If no border qualifies, the last one is used, so m must be non-empty or
	 * get(size - 1) throws.
	 */
	private ScrollVariant getGravityBorder(ArrayList<ScrollVariant> m, int dir, int coord) {
		int res = m.size()-1;
		int b = (int) (Math.abs(dir) * ROLL_TIME / 1000);

		// first border lying beyond the distance the move would carry on
		if (dir > 0) {
			for (int i = 0; i < m.size(); i++) {
				if (m.get(i).shift >= coord + b) {
					res = i;
					break;
				}
			}
		} else {
			for (int i = 0; i < m.size(); i++) {
				if (m.get(i).shift <= coord - b) {
					res = i;
					break;
				}
			}			
		}

		double w;

		// coord equals initialCoord - currentCoord1, so this is the roll distance to the border
		// times ROLL_TIME. Example: distance 60 at speed 400 gives 60 * 500 * 2.2 / 400 = 165 ms;
		// faster moves roll faster, and the cap holds every roll to 1000 ms. At speed zero with a
		// nonzero distance the quotient is infinite and the cap yields 1000.
		w = Math.abs(initialCoord - (m.get(res).shift) - currentCoord1) * ROLL_TIME;
		int time = (int) Math.abs(w * 2.2 / dir);
		if (time > ROLL_TIME * 2) time = (int) ROLL_TIME * 2;

		// The time is stored on the chosen variant, from which stopScroll copies it into
		// rollScroll.
		m.get(res).time = time;

		return m.get(res);
	}
	
	/**
	 * Called only from onDraw in auto mode, so when the time is up stopScroll takes its finishing
	 * branch and commits the page change or the roll's final position.
	 */
	private boolean needAutoStop() {
		long curr = System.currentTimeMillis();
		boolean res = rollScroll.active?(curr - startTime > rollScroll.time):(curr - startTime > scrollTime);
		
		if (res) {
			stopScroll(false, 0);
		}
		
		return res;
	}

	/**
	 * Turns elapsed time into currentCoord1 as a fraction s of the full travel, clamped to 0..1.
	 */
	private void updateAutoPosition() {
		float s = (System.currentTimeMillis() - startTime);
		
		if (rollScroll.active) {
			s = s / rollScroll.time;
			// Ease-out for rolls: 1 - e^(-4s) is about 0.982 at s = 1, and the 1.019 factor lifts
			// it to about 1.0003, so the clamp lands exactly on endY when the time runs out.
			s = (float)((1 - Math.exp(-s * 4))*1.019);
		} else {
			s /= scrollTime;
		}
	
		if (s > 1) s = 1;
		if (s < 0) s = 0;

		// When the drag last moved against dir, the animation runs backwards from the current
		// offset toward the start, so the page falls back instead of turning; rolls always go from
		// startY to endY.
		if (!rollScroll.active && !(dir == lastDraw))
			s = 1 - s;
		
		if (rollScroll.active) {
			currentCoord1 = (int) (rollScroll.startY + s * (rollScroll.endY - rollScroll.startY));
		} else switch (dir) {
			case dir_to_left:
				currentCoord1 = (int) (initialCoord - s * width);
				break;
		
			case dir_to_right:
				currentCoord1 = (int) (initialCoord + s * width);
				break;
		
			case dir_to_up:
				switch (vKind1) {
					case pages: case wave:
						currentCoord1 = (int) (initialCoord - s * height); break;
					// position travels only the text-area height instead of the full view height.
					case position:
						currentCoord1 = (int) (initialCoord - s * (marginBottom1 - marginTop1)); break;
				}
				break;
			
			case dir_to_down:
				switch (vKind1) {
					case pages: case wave:
						currentCoord1 = (int) (initialCoord + s * height); break;
					case position:
						currentCoord1 = (int) (initialCoord + s * (marginBottom1 - marginTop1)); break;
				}
				break;
		}
	}

	public void onDraw(Canvas can) {

		// The clock drives the position in auto mode, so frames continue without update calls.
		if (mode == finit.EMODE.scroll_auto) updateAutoPosition();

		boolean render = false;
		// The backdrop is skipped only for horizontal turns drawn by the 3D view; otherwise the
		// back page is drawn, or, when there is none, the profile background colour made fully
		// opaque.
		switch (dir) {
			case dir_to_left:
			case dir_to_right:				
				if (useOpenGL && mainApp.prefs.animation.useOpenGLScroll())
					break;
			
			default:
				if (back1 == null || back1.bmp == null) {
					can.drawColor(0xff000000 | (mainApp.prefs.getProfile().colors.colorBack));
				} else {
					can.drawBitmap(back1.bmp, 0, 0, paintText);					
				}
				break;
		}

		switch (dir) {
			case dir_to_left:
			case dir_to_right:
				// Offset from the gesture start, clamped to one view width; positive reveals the
				// previous page, negative the next.
				int v = (currentCoord1 - initialCoord);
				if (v > width) v = width;
				if (v < -width) v = -width;
				
				// Only drag frames record direction, and a frame with an unchanged offset keeps
				// the previous lastDraw.
				if (mode != finit.EMODE.scroll_auto) {
					if (v > lastCoord)
						lastDraw = finit.EDIRECTION.dir_to_right;
					else if (v < lastCoord)
						lastDraw = finit.EDIRECTION.dir_to_left;
					lastCoord = v;
				}
				if (useOpenGL && mainApp.prefs.animation.useOpenGLScroll()) {
					// The 3D view draws the turn itself; render marks that a render request is due
					// at the end of the frame.
					mainApp.mainActivity.get3DScroll()._listToHorizontal(v, currentY);
					render = true;
				} else {
					srcRect.top = dstRect.top = 0; srcRect.bottom = dstRect.bottom = height;

					// With no offset, or no page on the side being revealed, the current page is
					// drawn unmoved.
					if (v == 0 || (v > 0 && prev1 == null) || (v < 0 && next1 == null)) {
						if (curr1 != null && curr1.bmp != null)
							can.drawBitmap(curr1.bmp, 0, 0, paintText);
					} else if (v > 0) {
						switch (hKind) {
							case shift_left:
							case shift_new:
								// The previous page slides in over the still current page, whose
								// visible part darkens with v: width 1000 and v 500 give alpha 196
								// * 500 / 1000 = 98.
								srcRect.left = width - v; srcRect.right = width;
								dstRect.left = 0; dstRect.right = v;
								if (prev1 != null && prev1.bmp != null)
									can.drawBitmap(prev1.bmp, srcRect, dstRect, paintText);

								srcRect.left = v; srcRect.right = width;
								dstRect.left = v; dstRect.right = width;
								if (curr1 != null && curr1.bmp != null)
									can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);
								
								int c = 196 * v / width;
								// Shifting into the top byte gives black with that alpha, at most
								// 196 when v reaches the width.
								paintShadow.setColor(c<<24);
								can.drawRect(dstRect, paintShadow);
								break;
								
							case shift_right:
							case shift_old:
								// The previous page lies still and is uncovered as the current
								// page slides right; its shade fades from 196 toward 0 as v grows.
								srcRect.left = 0; srcRect.right = v;
								dstRect.left = 0; dstRect.right = v;
								if (prev1 != null && prev1.bmp != null)
									can.drawBitmap(prev1.bmp, srcRect, dstRect, paintText);
								
								c = 196 * (width - v) / width;
								paintShadow.setColor(c<<24);
								can.drawRect(dstRect, paintShadow);
								
								srcRect.left = 0; srcRect.right = width - v;
								dstRect.left = v; dstRect.right = width;
								if (curr1 != null && curr1.bmp != null)
									can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);
								break;

							case shift_two:
								// Both pages slide together, the previous one pushing the current
								// one off the right edge.
								srcRect.left = width - v; srcRect.right = width;
								dstRect.left = 0; dstRect.right = v;
								if (prev1 != null && prev1.bmp != null)
									can.drawBitmap(prev1.bmp, srcRect, dstRect, paintText);

								srcRect.left = 0; srcRect.right = width - v;
								dstRect.left = v; dstRect.right = width;
								if (curr1 != null && curr1.bmp != null)
									can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);
								break;
							
							case shift_wave:
								// Neither page moves; the boundary between them sits at x = v.
								srcRect.left = 0; srcRect.right = v;
								dstRect.left = 0; dstRect.right = v;
								if (prev1 != null && prev1.bmp != null)
									can.drawBitmap(prev1.bmp, srcRect, dstRect, paintText);

								srcRect.left = v; srcRect.right = width;
								dstRect.left = v; dstRect.right = width;
								if (curr1 != null && curr1.bmp != null)
									can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);
								break;

						}
					} else {
						switch (hKind) {
							case shift_left:
							case shift_old:
								// The current page slides off to the left uncovering the still
								// next page, whose shade lightens as the turn proceeds; v of -500
								// on width 1000 gives alpha 98.
								srcRect.left = -v; srcRect.right = width;
								this.log(Integer.toString(srcRect.left), true);
								dstRect.left = 0; dstRect.right = width + v;
								if (curr1 != null && curr1.bmp != null)
									can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);

								srcRect.left = width + v; srcRect.right = width;
								dstRect.left = width + v; dstRect.right = width;
								if (next1 != null && next1.bmp != null)
									can.drawBitmap(next1.bmp, srcRect, dstRect, paintText);
								
								int c = 196 * (width + v) / width;
								paintShadow.setColor(c<<24);
								can.drawRect(dstRect, paintShadow);
								break;

							case shift_new:
							case shift_right:
								// The current page stays and darkens by 196 * -v / width while the
								// next page slides in from the right edge.
								srcRect.left = 0; srcRect.right = width + v;
								dstRect.left = 0; dstRect.right = width + v;
								if (curr1 != null && curr1.bmp != null)
									can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);

								c = 196 * (-v) / width;
								paintShadow.setColor(c<<24);
								can.drawRect(dstRect, paintShadow);
								
								srcRect.left = 0; srcRect.right = -v;
								dstRect.left = width + v; dstRect.right = width;
								if (next1 != null && next1.bmp != null)
									can.drawBitmap(next1.bmp, srcRect, dstRect, paintText);
								break;

							case shift_two:
								// Both pages slide left together, the next one pushing the current
								// one out.
								srcRect.left = -v; srcRect.right = width;
								dstRect.left = 0; dstRect.right = width + v;
								if (curr1 != null && curr1.bmp != null)
									can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);

								srcRect.left = 0; srcRect.right = -v;
								dstRect.left = width + v; dstRect.right = width;
								if (next1 != null && next1.bmp != null)
									can.drawBitmap(next1.bmp, srcRect, dstRect, paintText);
								break;

							case shift_wave:
								// Neither page moves; the boundary sits at x = width + v.
								srcRect.left = 0; srcRect.right = width + v;
								dstRect.left = 0; dstRect.right = width + v;
								if (curr1 != null && curr1.bmp != null)
									can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);

								srcRect.left = width + v; srcRect.right = width;
								dstRect.left = width + v; dstRect.right = width;
								if (next1 != null && next1.bmp != null)
									can.drawBitmap(next1.bmp, srcRect, dstRect, paintText);
								break;
						}
					}					
				}
				break;
			case dir_to_up:
			case dir_to_down:
				// The lower clamp is lifted during a roll, so a roll can carry past one full
				// height.
				v = (currentCoord1 - initialCoord);
				if (v > height) v = height;
				if (v < -height && !rollScroll.active) v = -height;

				if (mode != finit.EMODE.scroll_auto) {
					if (v > lastCoord)
						lastDraw = finit.EDIRECTION.dir_to_down;
					else if (v < lastCoord)
						lastDraw = finit.EDIRECTION.dir_to_up;
					lastCoord = v;
				}

				srcRect.left = dstRect.left = 0; srcRect.right = dstRect.right = width;
				// Same fallback as for horizontal turns; in a two-column position layout only the
				// two column areas are copied, leaving the margins and gutter to the backdrop.
				if (v == 0 || (v > 0 && prev1 == null) || (v < 0 && next1 == null)) {
					if (vKind1 == finit.EVKIND.position && mainApp.book.isTwoClumn()) {
						srcRect.top = dstRect.top = 0; srcRect.bottom = dstRect.bottom = height;
						srcRect.left = dstRect.left = marginLeft; srcRect.right = dstRect.right = width / 2 - marginRight;
						can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);
						srcRect.left = dstRect.left = width / 2 + marginRight; srcRect.right = dstRect.right = width - marginLeft;
						can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);
					} else 
						can.drawBitmap(curr1.bmp, 0, 0, paintText);
				} else if (v > 0) {
					switch (vKind1) {
						case pages:
							// The previous page's bottom v rows appear at the top while the
							// current page is pushed down.
							srcRect.top = height - v; srcRect.bottom = height;
							dstRect.top = 0; dstRect.bottom = v;
							can.drawBitmap(prev1.bmp, srcRect, dstRect, paintText);

							srcRect.top = 0; srcRect.bottom = height - v;
							dstRect.bottom = height; dstRect.top = v;
							can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);
							break;
							
						case wave:
							// Both pages stay fixed; the boundary moves down to y = v.
							srcRect.top = 0; srcRect.bottom = v;
							dstRect.top = 0; dstRect.bottom = v;
							can.drawBitmap(prev1.bmp, srcRect, dstRect, paintText);

							srcRect.top = v; srcRect.bottom = height;
							dstRect.top = v; dstRect.bottom = height;
							can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);
							break;
							
						case position:
							// position scrolls only the text area, so the offset cannot exceed its
							// height.
							if (v > marginBottom1 - marginTop1) v = marginBottom1 - marginTop1;
							if (mainApp.book.isTwoClumn()) {
								// Text flows across columns: the previous page's right-column
								// bottom rows enter the top of the left column, the left column
								// moves down, its own bottom rows enter the top of the right
								// column, and the right column moves down. spaceAfter and
								// spaceBefore, indexed by column, push each entering strip down by
								// the gap between the pieces of text.
								srcRect.left = (width >> 1) + marginRight; srcRect.right = width - marginLeft;
								srcRect.top = marginBottom1 - v; srcRect.bottom = marginBottom1;
								dstRect.left = marginLeft; dstRect.right = (width >> 1) - marginRight;
								dstRect.top = marginTop1 + prev1.spaceAfter[1] + curr1.spaceBefore[0];
								dstRect.bottom = marginTop1 + v + prev1.spaceAfter[1] + curr1.spaceBefore[0];
								can.drawBitmap(prev1.bmp, srcRect, dstRect, paintText);

								srcRect.left = dstRect.left = marginLeft; srcRect.right = dstRect.right = (width >> 1) - marginRight;
								srcRect.top = marginTop1; srcRect.bottom = marginBottom1 - v;
								dstRect.bottom = marginBottom1; dstRect.top = marginTop1 + v;
								can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);

								srcRect.left = marginLeft; srcRect.right = (width >> 1) - marginRight;
								srcRect.top = marginBottom1 - v; srcRect.bottom = marginBottom1;
								dstRect.left = (width >> 1) + marginRight; dstRect.right = width - marginLeft;
								dstRect.top = marginTop1 + curr1.spaceAfter[0] + curr1.spaceBefore[1];
								dstRect.bottom = marginTop1 + v + curr1.spaceAfter[0] + curr1.spaceBefore[1];
								can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);

								srcRect.left = dstRect.left = (width >> 1) + marginRight; srcRect.right = dstRect.right = width - marginLeft;
								srcRect.top = marginTop1; srcRect.bottom = marginBottom1 - v;
								dstRect.top = marginTop1 + v; dstRect.bottom = marginBottom1;
								can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);

							} else {
								// The strip from the previous page includes the spacing after it
								// and before the current page, so the gap between pages scrolls in
								// with the text.
								srcRect.top = marginBottom1 - v - prev1.spaceAfter[0] - curr1.spaceBefore[0]; srcRect.bottom = marginBottom1;
								dstRect.top = marginTop1; dstRect.bottom = marginTop1 + v + prev1.spaceAfter[0] + curr1.spaceBefore[0];
								can.drawBitmap(prev1.bmp, srcRect, dstRect, paintText);

								srcRect.top = marginTop1; srcRect.bottom = marginBottom1 - v;
								dstRect.bottom = marginBottom1; dstRect.top = marginTop1 + v;
								can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);
							}
							break;
					}
				} else {
					switch (vKind1) {
						case pages:
							// The current page is pushed up by -v and the next page's top rows
							// fill the bottom.
							srcRect.top = -v; srcRect.bottom = height;
							dstRect.top = 0; dstRect.bottom = height + v;
							can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);

							srcRect.top = 0; srcRect.bottom = -v;
							dstRect.top = height + v; dstRect.bottom = height;
							can.drawBitmap(next1.bmp, srcRect, dstRect, paintText);
							break;
							
						case wave:
							srcRect.top = 0; srcRect.bottom = height + v;
							dstRect.top = 0; dstRect.bottom = height + v;
							can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);

							srcRect.top = height + v; srcRect.bottom = height;
							dstRect.top = height + v; dstRect.bottom = height;
							can.drawBitmap(next1.bmp, srcRect, dstRect, paintText);
							break;
							
						case position:
							// Outside a roll the upward offset stops at one text-area height.
							if (!rollScroll.active)
								if (v < -marginBottom1 + marginTop1) v = -marginBottom1 + marginTop1;
							if (mainApp.book.isTwoClumn()) {
								// Mirror of the downward flow: each column moves up, and the top
								// rows of the right column and of the next page's left column
								// enter the bottoms of the left and right columns, raised by the
								// spacing between the pieces.
								srcRect.left = dstRect.left = marginLeft; srcRect.right = dstRect.right = (width >> 1) - marginRight;
								srcRect.top = marginTop1 - v; srcRect.bottom = marginBottom1;
								dstRect.top = marginTop1; dstRect.bottom = marginBottom1 + v;
								can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);

								srcRect.left = (width >> 1) + marginRight; srcRect.right = width - marginLeft;
								srcRect.top = marginTop1; srcRect.bottom = marginTop1 - v;
								dstRect.left = marginLeft; dstRect.right = (width >> 1) - marginRight;
								dstRect.top = marginBottom1 + v - curr1.spaceAfter[0] - curr1.spaceBefore[1]; dstRect.bottom = marginBottom1 - curr1.spaceAfter[0] - curr1.spaceBefore[1];
								can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);

								srcRect.left = dstRect.left = (width >> 1) + marginRight; srcRect.right = dstRect.right = width - marginLeft;
								srcRect.top = marginTop1 - v; srcRect.bottom = marginBottom1;
								dstRect.top = marginTop1; dstRect.bottom = marginBottom1 + v;
								can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);

								srcRect.left = marginLeft; srcRect.right = (width >> 1) - marginRight;
								srcRect.top = marginTop1; srcRect.bottom = marginTop1 - v;
								dstRect.left = (width >> 1) + marginRight; dstRect.right = width - marginLeft;
								dstRect.top = marginBottom1 + v - next1.spaceBefore[0] - curr1.spaceAfter[1]; dstRect.bottom = marginBottom1 - next1.spaceBefore[0] - curr1.spaceAfter[1];
								can.drawBitmap(next1.bmp, srcRect, dstRect, paintText);
							} else {
								// Taken while any of the current page still shows below the top
								// margin.
								if (height + v > marginTop1) {
									srcRect.top = marginTop1 - v; srcRect.bottom = height;
									dstRect.top = marginTop1; dstRect.bottom = height + v;
									if (srcRect.bottom - srcRect.top > 0)
										can.drawBitmap(curr1.bmp, srcRect, dstRect, paintText);

									// The next page's top rows follow the current page after the
									// combined spacing; if that would place them above the top
									// margin, source and destination are cropped by the same
									// amount.
									srcRect.top = marginTop1; srcRect.bottom = marginTop1 - v + curr1.spaceAfter[0] + next1.spaceBefore[0];
									dstRect.top = marginBottom1 - curr1.spaceAfter[0] - next1.spaceBefore[0] + v; dstRect.bottom = marginBottom1;
									if (dstRect.top < marginTop1) {
										srcRect.top += marginTop1 - dstRect.top;
										dstRect.top = marginTop1;
									}
									can.drawBitmap(next1.bmp, srcRect, dstRect, paintText);
								} else {
									// current page is gone, only the next one is visible
									v -= -marginBottom1 + marginTop1 + curr1.spaceAfter[0] + next1.spaceBefore[0];
									// With the offset adjusted just above, the next page is drawn
									// moved up by -v from the top margin.
									dstRect.top = marginTop1; dstRect.bottom = height + v;
									srcRect.top = marginTop1 - v; srcRect.bottom = height;
									can.drawBitmap(next1.bmp, srcRect, dstRect, paintText);
								}
							}
							break;
					}
				}
				break;
		}

		boolean need;
		// In auto mode each frame schedules the next one until needAutoStop ends the phase, and
		// the 3D view is asked to render only while the animation continues.
		if (mode == finit.EMODE.scroll_auto) {
			if (!needAutoStop()) {
				mainApp.customDevice.repaintDelayed(POST_INVALIDATE_TIME);
				need = true;
			} else
				need = false;
		} else
			need = true;
		
		if (render && need) {
			mainApp.mainActivity.get3DScroll().requestRender();
		}
	}

	/**
	 * Draws a one-pixel line across the view in the opaque text colour: horizontal at y when x is
	 * 0, otherwise vertical at x.
	 */
	public void paintLine(Canvas can, int x, int y) {
		if (paintText == null)
			return;
		paintText.setColor(0xff000000 | mainApp.prefs.getTextColor());
		if (x == 0)
			can.drawLine(0, y, width-1, y, paintText);
		else
			can.drawLine(x, 0, x, height-1, paintText);
	}
	/**
	 * Draws a full-width horizontal line at y in the opaque text colour.
	 */
	public void paintLineHorizontal(Canvas can, int dir, int point, int y) {
		paintText.setColor(0xff000000 | mainApp.prefs.getTextColor());
		can.drawLine(0, y, width-1, y, paintText);
	}

	/**
	 * Outlines a view-sized rectangle with its top-left corner at dx, dy; the -1 keeps the far
	 * edges inside width and height.
	 */
	public void paintRect(Canvas can, int dx, int dy, int color) {
		if (paintText == null) 
			return;
		paintText.setColor(color);
		can.drawLine(dx, dy, dx + width - 1, dy, paintText);
		can.drawLine(dx, dy + height - 1, dx + width - 1, dy + height - 1, paintText);

		can.drawLine(dx, dy, dx, dy + height - 1, paintText);
		can.drawLine(dx + width - 1, dy, dx + width - 1, dy + height - 1, paintText);
	}

	/**
	 * Books with real pages never get position scrolling; they fall back to pages.
	 */
	public void setVKind(finit.EVKIND vertKind) {
		vKind1 = vertKind;
		if (vKind1 == finit.EVKIND.position && mainApp.book.isRealPages())
			vKind1 = finit.EVKIND.pages;
	}

	/**
	 * Returns false when there is no current page, no neighbouring page, or the 3D view will not
	 * start. A running scroll is first finished, which may itself turn the page. With amode auto
	 * the manual setup is converted at once, so the full turn plays over scrollTime and ends with
	 * the page command, because lastDraw still equals dir.
	 */
	public boolean startScroll(finit.EDIRECTION adir, finit.EMODE amode, int initialCoord) {
		fakePercent = FAKE_START;
		TPref pref = mainApp.prefs;
		// the low bits of the animation type select the page-turn effect
		switch (pref.animation.type & 7) {
			// Example: a type of 10 masks to 2 and selects shift_left; values outside 2 to 5 keep
			// the previous effect.
			case 2:
				hKind = finit.EHKIND.shift_left;
				break;
			case 3:
				hKind = finit.EHKIND.shift_right;
				break;
			case 4:
				hKind = finit.EHKIND.shift_wave;
				break;
			case 5:
				hKind = finit.EHKIND.shift_two;
				break;
		}

		if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))
			hKind = finit.EHKIND.shift_wave;

		if (mainApp.mainActivity.get3DScroll() == null || !mainApp.mainActivity.get3DScroll().isCreatedNormal())
			useOpenGL = false;

		// stopScroll with data always leaves enable false, so the setup below still runs.
		if (enable)
			stopScroll(true, 0);

		if (!enable) {
			int maxMargin;
			if (finit.MARGINS_VALUE <= 0)
				maxMargin = Math.min(width >> 1, height);

			twoColumn = pref.getProfile().twoColumn;

			lastDraw = dir = adir;
			// Every start is manual; the automatic phase is entered only through stopScroll.
			mode = finit.EMODE.scroll_manual;

			width = mainApp.mainActivity.getMainText().getWidth();
			height = mainApp.mainActivity.getMainText().getHeight();
			scrollTime = pref.animation.time;

			paintText = mainApp.mainActivity.getMainText().getPaint();

			// A missing current page aborts before enable is set, so the animation stays off.
			curr1 = mainApp.book.getCurrentPage(width, height);
			if (curr1 == null) return false;
			next1 = prev1 = null;
			marginTop1 = curr1.textTop;
			marginBottom1 = curr1.textBottom;
			marginLeft = curr1.textSide;
			marginRight = curr1.textPages;
			// Horizontal turns fetch only the page being revealed; vertical ones fetch both, since
			// the drag may go either way.
			switch (dir) {
			case dir_to_left:
				next1 = mainApp.book.getNextPage(width, height);
				break;
			case dir_to_right:
				prev1 = mainApp.book.getPrevPage(width, height);
				break;
			default:
				prev1 = mainApp.book.getPrevPage(width, height);
				next1 = mainApp.book.getNextPage(width, height);
				break;
			}
			back1 = mainApp.book.getBackPage(width, height);
			
			if (prev1 == null && next1 == null) {
				return false;
			}

			startTime = System.currentTimeMillis();
			// Both coordinates start equal and lastCoord holds offset 0, so the first frame draws offset 0.
			this.initialCoord = this.currentCoord1 = initialCoord;
			this.lastCoord = 0;
			currentY = 0;
			enable = true;
			
			// The 3D view receives the current page, the revealed neighbour and the backdrop; if
			// it refuses, the half-started scroll is stopped and false returned.
			if ((dir == finit.EDIRECTION.dir_to_left || dir == finit.EDIRECTION.dir_to_right) && useOpenGL && mainApp.prefs.animation.useOpenGLScroll()) {
				boolean isOk = true;
				switch (dir) {
					case dir_to_left:
						isOk = mainApp.mainActivity.get3DScroll()._startHorizontal(curr1, next1, back1, dir);
						break;
					case dir_to_right:
						isOk = mainApp.mainActivity.get3DScroll()._startHorizontal(curr1, prev1, back1, dir);
						break;
				}
				
				if (!isOk) {
					stopScroll(true, 0);
					return false;
				}
			}
			
			if (amode == finit.EMODE.scroll_auto)
				stopScroll(false,0);
		}
		
		return true;
	}

	/**
	 * A call with mode manual and withData false ends a drag and starts the automatic phase; any
	 * other call while enabled finishes the animation and applies its result. lastMove is the
	 * release speed used to pick a snap border. It returns true in every case.
	 */
	public boolean stopScroll(boolean withData, int lastMove) {
		if (enable) {
			IntHolder posInPage = new IntHolder(0);
			IntHolder posPage = new IntHolder(0);

			if (mode == finit.EMODE.scroll_manual && !withData) {
				mode = finit.EMODE.scroll_auto;
				long curt = System.currentTimeMillis();
				
				
				boolean needChange = false;
				float pos;
				
				// Becomes the fraction of the full travel already covered, e.g. 300 px of a 1000
				// px width gives 0.3.
				pos = Math.abs(currentCoord1 - initialCoord);
	
				switch (dir) {
				case dir_to_down:
					// needChange marks a drag that ended on the far side of its start, against
					// dir.
					if (currentCoord1 < initialCoord) needChange = true; 
					switch (vKind1) {
						case pages:
							pos /= height;
							break;
						case wave:
							pos /= height;
							break;
						case position:
							posInPage.value = 0;
							posPage.value = height;
							ScrollVariant gb;
							// A nonzero result means the book filled variantShift with snap
							// borders; otherwise a second call without a list gives the position
							// to jump to directly.
							if (mainApp.book.getScrollVariant(initialCoord - currentCoord1, lastMove, variantShift) != 0) {
								gb = getGravityBorder(variantShift, lastMove, initialCoord - currentCoord1);
							} else {
								posInPage.value = mainApp.book.getScrollVariant(initialCoord - currentCoord1, lastMove, null);
								gb = null;
							}
							
							// Ends at once when the page the drag is heading toward does not
							// exist; without change a downward drag heads toward the previous
							// page.
							if (!needChange && prev1 == null || needChange && next1 == null) {
								enable = false;
							} else if (gb != null) {
								rollScroll.startY = currentCoord1;
								rollScroll.endY = initialCoord - gb.shift;
								rollScroll.posAfter = gb.pos;
								rollScroll.time = gb.time;
								// A border under two pixels away is applied immediately instead of
								// animated.
								if (Math.abs(rollScroll.endY - rollScroll.startY) < 2) {
									enable = false;
									mainApp.book.gotoPosAfterVScroll(rollScroll.posAfter);
								} else
									rollScroll.active = true;
							} else {
								enable = false;
								mainApp.book.gotoPosAfterVScroll(posInPage.value);
							}
							break;
					}
					break;
							
				case dir_to_up:
					if (currentCoord1 > initialCoord) needChange = true;
					switch (vKind1) {
						case pages:
							pos /= height;
							break;
						case wave:
							pos /= height;
							break;
						case position:
							posInPage.value = 0;
							posPage.value = height;
							ScrollVariant gb;
							if (mainApp.book.getScrollVariant(initialCoord - currentCoord1, lastMove, variantShift) != 0) {
								gb = getGravityBorder(variantShift, lastMove, initialCoord - currentCoord1);
							} else {
								posInPage.value = mainApp.book.getScrollVariant(initialCoord - currentCoord1, lastMove, null);
								gb = null;
							}
							
							// Mirror of the downward case: without change an upward drag heads
							// toward the next page.
							if (needChange && prev1 == null || !needChange && next1 == null) {
								enable = false;
							} else if (gb != null) {
								rollScroll.startY = currentCoord1;
								rollScroll.endY = initialCoord - gb.shift;
								rollScroll.posAfter = gb.pos;
								rollScroll.time = gb.time;
								if (Math.abs(rollScroll.endY - rollScroll.startY) < 2) {
									enable = false;
									mainApp.book.gotoPosAfterVScroll(rollScroll.posAfter);
								} else
									rollScroll.active = true;
							} else {
								enable = false;
								mainApp.book.gotoPosAfterVScroll(posInPage.value);
							}
							break;
					}
					break;

				case dir_to_left:
					pos /= width;
					if (currentCoord1 > initialCoord) needChange = true;
					break;

				case dir_to_right:
					pos /= width;
					if (currentCoord1 < initialCoord) needChange = true;
					break;
				}

				// the move went back: reverse the direction
				if (needChange) {
					// Horizontal reversals end the animation here, with no page command, and stop
					// the 3D view; vertical reversals keep running in the new direction.
					switch (dir) {
						case dir_to_left:
							dir = finit.EDIRECTION.dir_to_right;
							enable = false;
							if (useOpenGL && mainApp.prefs.animation.useOpenGLScroll())
								mainApp.mainActivity.get3DScroll()._stop();
							break;
						case dir_to_right:
							dir = finit.EDIRECTION.dir_to_left;
							enable = false;
							if (useOpenGL && mainApp.prefs.animation.useOpenGLScroll())
								mainApp.mainActivity.get3DScroll()._stop();
							break;
						case dir_to_down:
							dir = finit.EDIRECTION.dir_to_up;
							break;
						case dir_to_up:
							dir = finit.EDIRECTION.dir_to_down;
							break;
					}
				}

				// Rolls start from now; a linear turn is backdated so updateAutoPosition resumes
				// at the current offset. Example: pos 0.3 with scrollTime 800 and lastDraw equal
				// to dir backdates by 240 ms, leaving 560 ms to finish; when they differ it
				// backdates by 560 ms, which updateAutoPosition inverts, so the page returns over
				// 240 ms.
				if (rollScroll.active)
					startTime = curt;
				else {
					startTime = curt - (long)((dir != this.lastDraw?1 - pos:pos) * scrollTime);
				}
				
				mainApp.customDevice.repaint();

			} else {
				// A roll applies its target position; otherwise the page command runs only when
				// the last drag movement matched dir, and the view is just repainted when it did
				// not.
				enable = false;

				switch (dir) {
					// Up and left lead to the next page; down and right lead to the previous one.
					case dir_to_up:
						if (rollScroll.active) {
							rollScroll.active = false;
							mainApp.book.gotoPosAfterVScroll(rollScroll.posAfter);
						} else if (lastDraw == finit.EDIRECTION.dir_to_up) {
							mainApp.customDevice.disableAppRegalSupport();
							mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);
							mainApp.customDevice.restoreAppRegalSupport();
						} else
							mainApp.customDevice.repaint();
						break;
						
					case dir_to_down:
						if (rollScroll.active) {
							rollScroll.active = false;
							mainApp.book.gotoPosAfterVScroll(rollScroll.posAfter);
						} else if (lastDraw == finit.EDIRECTION.dir_to_down) {
							mainApp.customDevice.disableAppRegalSupport();
							mainApp.commands.commandSystem(finit.ECOMMANDS.command_prev_page);
							mainApp.customDevice.restoreAppRegalSupport();
						} else
							mainApp.customDevice.repaint();						
						break;
					case dir_to_left:
						if (lastDraw == finit.EDIRECTION.dir_to_left) {
							mainApp.customDevice.disableAppRegalSupport();
							mainApp.commands.commandSystem(finit.ECOMMANDS.command_next_page);
							mainApp.customDevice.restoreAppRegalSupport();
						} else
							mainApp.customDevice.repaint();						
						break;
					case dir_to_right:
						if (lastDraw == finit.EDIRECTION.dir_to_right) {
							mainApp.customDevice.disableAppRegalSupport();
							mainApp.commands.commandSystem(finit.ECOMMANDS.command_prev_page);
							mainApp.customDevice.restoreAppRegalSupport();
						} else
							mainApp.customDevice.repaint();						
						break;
				}
			
				// Horizontal turns drawn by the 3D view stop that view once the result is applied.
				if (useOpenGL && mainApp.prefs.animation.useOpenGLScroll() && (dir == finit.EDIRECTION.dir_to_left || dir == finit.EDIRECTION.dir_to_right)) {
					mainApp.mainActivity.get3DScroll()._stop();
				}
			}			
		}

		// Any path that leaves the animation off, including a call while already idle, drops the
		// borrowed paint.
		if (!enable) paintText = null;
					
		return true;
	}

	/**
	 * Feeds the latest drag coordinate and repaints; while no scroll is running it only records
	 * scrollY and lets stopScroll clear paintText.
	 */
	public void update(int coord, int scrollY)
	{
		currentY = scrollY;
		if (enable) {
			currentCoord1 = coord;
			mainApp.customDevice.repaint();
		} else
			stopScroll(true,0);
	}
	
	/**
	 * Form for horizontal drags, passing scrollY 0.
	 */
	public void update(int coord)
	{
		update(coord, 0);
	}
}
