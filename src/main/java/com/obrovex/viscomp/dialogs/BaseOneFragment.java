/*
 * Lazily builds a fragment page: onCreateView inflates a root, puts a loader layout holding a
 * ViewStub into it, and points the stub at _realLayout. The stub is inflated only when the
 * fragment is user-visible; then afterViewStubInflated, the subclass's init(true) and a recursive
 * recoloring with menu colors from mainApp.prefs run in that order. A configuration change
 * rebuilds the same way inside the view with id container, and updateVisual re-runs init(false)
 * once inflated.
 */
package com.obrovex.viscomp.dialogs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.obrovex.mainApp;
import com.obrovex.viscomp.OverScrollDisabler;
import com.vallezo.neverland.alreaderpro.R;

public abstract class BaseOneFragment extends Fragment {

	/**
	 * Layout resource the stub inflates; zero by default, so subclasses must set it before
	 * onCreateView.
	 */
	public int _realLayout = 0;
	/**
	 * True when onCreate received a saved-state bundle, meaning the fragment is being recreated.
	 */
	public boolean seavedStatePresent = false;
	/**
	 * Dialog shown over this page; onStop dismisses it and clears the reference.
	 */
	public AlertDialog secondaryDialog = null;
	/**
	 * Holds the loader layout first, then the root of the inflated real layout.
	 */
	public View inflaterView = null;

	protected ViewStub mViewStub;
	protected boolean mHasInflated = false;

	public int menuAccentColor;
	public int menuDisableColor;
	public int menuTextColor;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		seavedStatePresent = (savedInstanceState != null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup _v = (ViewGroup) inflater.inflate(R.layout.root_vievpager, null);

		initView(inflater, _v);

		return _v;
	}

	private void initView (LayoutInflater inflater, ViewGroup _v) {
		// Clearing children lets initView run again on a configuration change without stacking a
		// second loader.
		_v.removeAllViews();
		mHasInflated = false;

		inflaterView = inflater.inflate(R.layout.editini_viewstub_loader, null);
		_v.addView(inflaterView);

		//noinspection ConstantConditions
		menuAccentColor = mainApp.prefs.getMenuAccentColor();
		menuDisableColor = mainApp.prefs.getMenuDisableColor();
		menuTextColor = mainApp.prefs.getMenuTextColor();

		//stub
		mViewStub = (ViewStub) inflaterView.findViewById(R.id.viewStubLoads);
		mViewStub.setLayoutResource(_realLayout);

		// Pages that are not user-visible keep the bare stub, and mHasInflated stays false, so
		// updateVisual does nothing for them.
		if (getUserVisibleHint() && !mHasInflated) {
			inflaterView = mViewStub.inflate();
			afterViewStubInflated(inflaterView);

			// Coloring runs after init, so views the subclass enabled or disabled get the matching
			// color.
			init(true);
			setColorForView(inflaterView);
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A detached fragment counts as not inflated, so updateVisual won't call init on old
		// views.
		mHasInflated = false;
	}


	/**
	 * Overrides must call super; otherwise mHasInflated stays false and updateVisual never
	 * refreshes.
	 */
	@CallSuper
	protected void afterViewStubInflated(View rootView) {
		mHasInflated = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		final View _v = getView();
		// getView is null before onCreateView or after the view is destroyed.
		if (_v == null) return;

		LayoutInflater inflater1 = getActivity().getLayoutInflater();
		initView(inflater1, (ViewGroup)_v.findViewById(R.id.container));
	}
	
	
	/**
	 * Fills the inflated layout; forceResetPos is true on first inflation and false on an
	 * updateVisual refresh.
	 */
	public abstract void init(boolean forceResetPos);

	@Override
	public void onStop() {
		if (secondaryDialog != null)
			secondaryDialog.dismiss();
		secondaryDialog = null;
		super.onStop();
	}

	public void updateVisual() {
		if (mHasInflated)
			init(false);
	}

	public void setColorForView(View v) {
		if (v == null)
			return;

		OverScrollDisabler.doItForMe(v);

		if (v instanceof ScrollView) {
			setColorForViewGroup((ViewGroup) v);
		} else if (v instanceof ViewGroup) {
			setColorForViewGroup((ViewGroup) v);
		} else if (v instanceof Switch) {
			((Switch) v).setTextColor(menuTextColor);
		} else if (v instanceof Button) {
			// Hidden or disabled buttons get the disable color; only visible, enabled ones get the
			// accent.
			if (v.getVisibility() == View.VISIBLE && v.isEnabled())
				((Button) v).setTextColor(menuAccentColor);
			else
				((Button) v).setTextColor(menuDisableColor);
		} else if (v instanceof TextView) {
			((TextView) v).setTextColor(v.isEnabled()?menuTextColor:menuDisableColor);
		}  else if (v instanceof EditText) {
			((EditText) v).setTextColor(menuTextColor);
		}
	}

	/**
	 * Nested groups recurse here directly, so only leaf views pass through setColorForView and
	 * OverScrollDisabler.
	 */
	public void setColorForViewGroup(ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++)
			if (vg.getChildAt(i) instanceof ViewGroup)
				setColorForViewGroup((ViewGroup) vg.getChildAt(i));
			else
				setColorForView(vg.getChildAt(i));
	}

}
