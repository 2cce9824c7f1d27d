/*
 * Binds the settings_actionlist layout: a FrameLayout root with buttonAction, label1 and spinner1
 * as required children. inflate builds the tree from R.layout.settings_actionlist and passes its
 * root to bind, and bind can also be given a tree inflated elsewhere. Lookups run in field order,
 * so when several views are absent the error names the first of them.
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
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyTextView;

public final class SettingsActionlistBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MenuButton buttonAction;

  @NonNull
  public final MyTextView label1;

  @NonNull
  public final BaseSpinner spinner1;

  private SettingsActionlistBinding(@NonNull FrameLayout rootView,
      @NonNull MenuButton buttonAction, @NonNull MyTextView label1,
      @NonNull BaseSpinner spinner1) {
    this.rootView = rootView;
    this.buttonAction = buttonAction;
    this.label1 = label1;
    this.spinner1 = spinner1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsActionlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActionlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; it receives the view through addView below when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.settings_actionlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActionlistBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // The block either returns a full binding or falls through with id set to the lookup that
    // failed.
    missingId: {
      id = R.id.buttonAction;
      MenuButton buttonAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction == null) {
        break missingId;
      }

      id = R.id.label1;
      MyTextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      // This is the last lookup; if it succeeds, all three references are non-null.
      id = R.id.spinner1;
      BaseSpinner spinner1 = ViewBindings.findChildViewById(rootView, id);
      if (spinner1 == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; any other root type throws ClassCastException
      // instead of producing a binding.
      return new SettingsActionlistBinding((FrameLayout) rootView, buttonAction, label1, spinner1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning a binding with null fields, keeps the @NonNull promise
    // of every public field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
