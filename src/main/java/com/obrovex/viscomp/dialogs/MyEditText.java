/*
 * An edit field that records the value last passed to setEnabled. When attached to a window while
 * enabled, it sets enabled to false and then back to true. Exceptions from that step and from long
 * clicks are printed and swallowed.
 */
package com.obrovex.viscomp.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends AppCompatEditText {
	/**
	 * Stays false until setEnabled is called, so the attach-time toggle is skipped before that.
	 */
	private boolean mEnabled;

	public MyEditText(Context context) {
		super(context);
		init();
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	@Override protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			if (!mEnabled) {
				return;
			}

			super.setEnabled(false);
			super.setEnabled(mEnabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override public boolean performLongClick() {
		try {
			return super.performLongClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reports the long click as handled when the superclass call throws.
		return true;
	}

	@Override public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		super.setEnabled(enabled);
	}
}
