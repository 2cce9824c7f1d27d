/*
 * Binds the settings_integer layout, a FrameLayout root holding buttonDec, buttonInc, edit1 and
 * label1, all four required. inflate creates the tree from R.layout.settings_integer and hands the
 * root to bind, which looks the children up by id in that order. Example: with buttonInc missing,
 * buttonDec is found and id becomes R.id.buttonInc. That lookup returns null, the exception names
 * that resource, and edit1 and label1 are never searched.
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

public final class SettingsIntegerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MenuButton buttonDec;

  @NonNull
  public final MenuButton buttonInc;

  @NonNull
  public final MyEditText edit1;

  @NonNull
  public final MyTextView label1;

  /**
   * Only bind calls this, after all four lookups succeeded, so every stored reference is non-null.
   */
  private SettingsIntegerBinding(@NonNull FrameLayout rootView, @NonNull MenuButton buttonDec,
      @NonNull MenuButton buttonInc, @NonNull MyEditText edit1, @NonNull MyTextView label1) {
    this.rootView = rootView;
    this.buttonDec = buttonDec;
    this.buttonInc = buttonInc;
    this.edit1 = edit1;
    this.label1 = label1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsIntegerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because the root is added with addView rather
   * than by the inflater.
   */
  @NonNull
  public static SettingsIntegerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_integer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsIntegerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.buttonDec;
      MenuButton buttonDec = ViewBindings.findChildViewById(rootView, id);
      if (buttonDec == null) {
        break missingId;
      }

      id = R.id.buttonInc;
      MenuButton buttonInc = ViewBindings.findChildViewById(rootView, id);
      if (buttonInc == null) {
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

      // The root must be a FrameLayout; any other type throws ClassCastException here.
      return new SettingsIntegerBinding((FrameLayout) rootView, buttonDec, buttonInc, edit1, label1);
    }
    // Reached only by a break, so id is the first required view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
