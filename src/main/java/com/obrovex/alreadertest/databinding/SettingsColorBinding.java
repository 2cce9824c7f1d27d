/*
 * Binds the settings_color layout: a FrameLayout root with button1, edit1 and label1, all
 * required. inflate builds the tree and calls bind. bind checks each child in that order and
 * throws a NullPointerException naming the first missing id; otherwise it wraps the three views
 * together with the root.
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
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyEditText;
import com.obrovex.viscomp.dialogs.MyTextView;

public final class SettingsColorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MenuButton button1;

  @NonNull
  public final MyEditText edit1;

  @NonNull
  public final MyTextView label1;

  /**
   * Reached only from bind after all three lookups returned views, so no field is ever null.
   */
  private SettingsColorBinding(@NonNull FrameLayout rootView, @NonNull MenuButton button1,
      @NonNull MyEditText edit1, @NonNull MyTextView label1) {
    this.rootView = rootView;
    this.button1 = button1;
    this.edit1 = edit1;
    this.label1 = label1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is given parent but told not to attach, so the layout's root comes back. addView
   * attaches it when attachToParent is true and needs a non-null parent.
   */
  @NonNull
  public static SettingsColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsColorBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.button1;
      MenuButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.edit1;
      MyEditText edit1 = ViewBindings.findChildViewById(rootView, id);
      if (edit1 == null) {
        break missingId;
      }

      id = R.id.label1;
      MyTextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      // Requires the root to be a FrameLayout; any other type throws ClassCastException here,
      // after all three lookups have passed.
      return new SettingsColorBinding((FrameLayout) rootView, button1, edit1, label1);
    }
    // id still holds the lookup that returned null, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
