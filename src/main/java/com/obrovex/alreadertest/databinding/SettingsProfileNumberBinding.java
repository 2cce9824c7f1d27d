/*
 * Binds a settings row laid out in R.layout.settings_profile_number: a FrameLayout root with a
 * MyTextView label and a BaseSpinner. The inflate overloads create the view and hand it to bind.
 * bind resolves both children in order and builds the instance, or throws naming the first id that
 * was absent.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MyTextView;

public final class SettingsProfileNumberBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyTextView label1;

  @NonNull
  public final BaseSpinner spinner1;

  private SettingsProfileNumberBinding(@NonNull FrameLayout rootView, @NonNull MyTextView label1,
      @NonNull BaseSpinner spinner1) {
    this.rootView = rootView;
    this.label1 = label1;
    this.spinner1 = spinner1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsProfileNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsProfileNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view afterwards keeps the inflated layout
    // as the returned root even when it gets attached, which the cast in bind relies on.
    View root = inflater.inflate(R.layout.settings_profile_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsProfileNumberBinding bind(@NonNull View rootView) {
    // Stops at the first missing required view and reports its ID.
    int id;
    missingId: {
      id = R.id.label1;
      MyTextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.spinner1;
      BaseSpinner spinner1 = ViewBindings.findChildViewById(rootView, id);
      if (spinner1 == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; binding any other view type here
      // throws ClassCastException.
      return new SettingsProfileNumberBinding((FrameLayout) rootView, label1, spinner1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
