/*
 * Hosts an OpenGL page-curl renderer that animates a horizontal page turn between two page
 * bitmaps. Both constructors run init, which creates the renderer only when the device supports
 * OpenGL, so every public method checks for a null renderer and then does nothing or returns
 * false. _startHorizontal stops any running animation, configures the renderer from preferences,
 * optionally draws both pages over a shared background into reusable bitmaps, and starts the turn;
 * _stop and _listToHorizontal forward to the same renderer.
 */
package com.obrovex.viscomp;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.util.BitmapUtils;
import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.finit;

public class PageCurlGLSurface extends GLSurfaceView {
	private final static boolean LOGENABLE = true;
	private final static String TAG = "surface";

	private PageCurlRenderer render = null;
	/**
	 * Scratch bitmaps kept across calls; they are reallocated only when missing or when the
	 * background size changes, and are redrawn on each start.
	 */
	private final AlBitmap _start = new AlBitmap();
	private final AlBitmap _end = new AlBitmap();

	private void log(String s) {
		log(s, false);
	}
	
	private void log(String s, boolean addCount) {
		MainLog.logMessage(TAG, s, addCount);
	}

	public boolean getIsLoaded() {
		return render != null && render.getTexLoaded();
	}

	public boolean isCreatedNormal() {
		return render != null && render.getCreated();
	}
	
	public void init() {
		log("initOwner");

		if (mainApp.customDevice.supportOPENGL) {
			render = new PageCurlRenderer();
			// GLSurfaceView requires the client version and config chooser to be set before
			// setRenderer, which fixes the order of these calls.
			setEGLContextClientVersion(2);
			try {
				// RGBA8888 with a 16-bit depth buffer
				setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			setZOrderOnTop(false);
			setRenderer(render);
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
	}

	@Override
	public void onPause() {
		// super.onPause runs only when a renderer exists, since GLSurfaceView pauses the render
		// thread that setRenderer creates.
		if (render != null) {
			render.clearTextureStory();
			super.onPause();
		}
	}

		public PageCurlGLSurface(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public PageCurlGLSurface(Context context) {
			super(context);
			init();
		}

	public boolean _startHorizontal(AlBitmap start, AlBitmap end, AlBitmap back, finit.EDIRECTION dir_left) {
		if (render == null)
			return false;

		if (render.getStarted())
			render.stop();

		TPref prefs = mainApp.prefs;
		if (prefs.animation.useBackPage1) {
			render.setUseMirrorBackPage(-1);
		} else {
			// Without useBackPage1 the back color is passed with its alpha byte masked off, e.g.
			// 0xFF336699 becomes 0x336699.
			render.setUseMirrorBackPage(prefs.getBackColor() & 0xffffff);
		}
		render.setSinglePage(!prefs.getProfile().twoColumn);
		// List mode is 1 when bit 0 of the animation type is clear and 0 when it is set: type 2
		// gives 1, type 3 gives 0.
		render.setListMode(1 - (prefs.animation.type & 1));

		// stamp in the high 32 bits, marker in the low ones
		long timeStart = ((long) start.shtamp << 32) | start.marker;
		long timeEnd = ((long) end.shtamp << 32) | end.marker;

		if (back != null) {
			if (_start.bmp == null || _start.width != back.width || _start.height != back.height) {
				BitmapUtils.ensureSizeAligned(_start, back.width, back.height, null, 2);
			}
			if (_end.bmp == null || _end.width != back.width || _end.height != back.height) {
				BitmapUtils.ensureSizeAligned(_end, back.width, back.height, null, 2);
			}
			// The background is drawn first so that transparent areas of each page let it show
			// through.
			_start.canvas.drawBitmap(back.bmp, 0, 0, null);
			_start.canvas.drawBitmap(start.bmp, 0, 0, null);

			_end.canvas.drawBitmap(back.bmp, 0, 0, null);
			_end.canvas.drawBitmap(end.bmp, 0, 0, null);
			render.startHorizontal(_start, _end, dir_left == finit.EDIRECTION.dir_to_left, timeStart, timeEnd);
		} else {
			render.startHorizontal(start, end, dir_left == finit.EDIRECTION.dir_to_left, timeStart, timeEnd);
		}

		return render.getStarted();
	}

	public boolean _stop() {
		if (render != null) {
			return render.stop();
		} else
			return false;
	}

	public void _listToHorizontal(int dir, int maxLevelLong) {
		if (render != null) {
			// Bit 0x10 of the animation type forces a level of 0, e.g. type 0x11 passes 0 instead
			// of maxLevelLong.
			render.listToHorizontal(dir, (mainApp.prefs.animation.type & 0x10) != 0 ? 0 : maxLevelLong);
		}
	}

	public void _listToVertical(int maxLevelLong) {
	}
}
