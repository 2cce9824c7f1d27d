/*
 * Binds R.layout.settingsconfirmpanel: a ConstraintLayout root holding two MenuButton buttons, an
 * AppCompatButton and a MyTextView label. bind looks up buttonCancel, buttonOk, buttonSort and
 * label1 in that order, stops at the first missing one and throws with its resource name; the
 * inflate overloads only create the view and call bind. The extra settingsconfirm field is not a
 * child lookup but the root itself, so settingsconfirm and getRoot() return the same object.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyTextView;

public final class SettingsconfirmpanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MenuButton buttonCancel;

  @NonNull
  public final MenuButton buttonOk;

  @NonNull
  public final AppCompatButton buttonSort;

  @NonNull
  public final MyTextView label1;

  /**
   * Same object as rootView; bind fills it from the root, not from a search among its children.
   */
  @NonNull
  public final ConstraintLayout settingsconfirm;

  private SettingsconfirmpanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull MenuButton buttonCancel, @NonNull MenuButton buttonOk,
      @NonNull AppCompatButton buttonSort, @NonNull MyTextView label1,
      @NonNull ConstraintLayout settingsconfirm) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.buttonSort = buttonSort;
    this.label1 = label1;
    this.settingsconfirm = settingsconfirm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsconfirmpanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsconfirmpanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the panel itself, which bind then casts; with true
    // it would return parent.
    View root = inflater.inflate(R.layout.settingsconfirmpanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsconfirmpanelBinding bind(@NonNull View rootView) {
    // Stops at the first missing required view and reports its ID.
    int id;
    missingId: {
      id = R.id.buttonCancel;
      MenuButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      MenuButton buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      // buttonSort is typed as AppCompatButton, so the view under this id must be that type or a
      // subclass for the assignment to succeed.
      id = R.id.buttonSort;
      AppCompatButton buttonSort = ViewBindings.findChildViewById(rootView, id);
      if (buttonSort == null) {
        break missingId;
      }

      id = R.id.label1;
      MyTextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      // This field is taken from the root without a lookup, so it can never be the missing view
      // reported below.
      ConstraintLayout settingsconfirm = (ConstraintLayout) rootView;

      return new SettingsconfirmpanelBinding((ConstraintLayout) rootView, buttonCancel, buttonOk,
          buttonSort, label1, settingsconfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
