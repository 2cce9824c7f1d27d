/*
 * Gives typed access to the views of the settings confirm panel layout: two menu buttons, a sort
 * button and a label. Both inflate overloads build the view tree and pass it to bind. bind finds
 * each required child by id and either returns one immutable holder or throws, naming the first id
 * it could not find. The root must be a ConstraintLayout, and settingsconfirm refers to that same
 * root object.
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

public final class SettingsconfirmpanelfullscreenBinding implements ViewBinding {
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
   * Same object as rootView, exposed under the root's own id name.
   */
  @NonNull
  public final ConstraintLayout settingsconfirm;

  private SettingsconfirmpanelfullscreenBinding(@NonNull ConstraintLayout rootView,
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

  /**
   * The parent is null, so the view comes back detached and its root layout_ attributes are not
   * applied against any container.
   */
  @NonNull
  public static SettingsconfirmpanelfullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is never asked to attach; addView is called here instead, so parent must be
   * non-null whenever attachToParent is true.
   */
  @NonNull
  public static SettingsconfirmpanelfullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settingsconfirmpanelfullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsconfirmpanelfullscreenBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores id before its lookup, so a break leaves id naming the missing view. Lookups
    // run in this order, and the first absent view ends the block.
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

      // Taken by cast because findChildViewById searches only below the root; a root of another
      // type throws ClassCastException here.
      ConstraintLayout settingsconfirm = (ConstraintLayout) rootView;

      return new SettingsconfirmpanelfullscreenBinding((ConstraintLayout) rootView, buttonCancel,
          buttonOk, buttonSort, label1, settingsconfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
