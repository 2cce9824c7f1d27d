/*
 * Exposes the views of R.layout.settings_searchres: a ConstraintLayout root with a MenuButton and
 * two MyTextView labels. bind looks up expandable_icon, label1 and label2 in that order, stops at
 * the first one not found, and only then builds the object through the private constructor. The
 * inflate overloads are thin wrappers that produce the view first.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyTextView;

public final class SettingsSearchresBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MenuButton expandableIcon;

  @NonNull
  public final MyTextView label1;

  @NonNull
  public final MyTextView label2;

  private SettingsSearchresBinding(@NonNull ConstraintLayout rootView,
      @NonNull MenuButton expandableIcon, @NonNull MyTextView label1, @NonNull MyTextView label2) {
    this.rootView = rootView;
    this.expandableIcon = expandableIcon;
    this.label1 = label1;
    this.label2 = label2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsSearchresBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsSearchresBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, the inflater returns the new layout itself. With true it
    // would return parent, and the cast in bind would then apply to the wrong view.
    View root = inflater.inflate(R.layout.settings_searchres, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsSearchresBinding bind(@NonNull View rootView) {
    // Stops at the first missing required view and reports its ID.
    int id;
    missingId: {
      id = R.id.expandable_icon;
      MenuButton expandableIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandableIcon == null) {
        break missingId;
      }

      id = R.id.label1;
      MyTextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      // Order matters only for the error: with label1 and label2 both absent, the exception names
      // label1.
      id = R.id.label2;
      MyTextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      // All three children were found, so every public field of the result is non-null.
      return new SettingsSearchresBinding((ConstraintLayout) rootView, expandableIcon, label1,
          label2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
