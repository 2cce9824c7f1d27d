/*
 * Binds the library_addon_filter layout, whose root is a RelativeLayout rather than a
 * ConstraintLayout. inflate inflates that layout and passes the root to bind, which looks up each
 * child by id and hands the results to the private constructor. Unlike the favorites bindings,
 * both guidelines are required here, so every looked-up child must exist or bind throws a
 * NullPointerException naming the first one missing.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyEditText;
import com.obrovex.viscomp.dialogs.MyTextView;

/**
 * bind is the only way to get an instance, so every field is guaranteed non-null once one exists.
 */
public final class LibraryAddonFilterBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to RelativeLayout; any other root type throws
   * ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout borderlayout;

  @NonNull
  public final MenuButton buttonCancel;

  @NonNull
  public final MenuButton buttonInfo;

  @NonNull
  public final MenuButton buttonOk;

  @NonNull
  public final Button buttonfake;

  /**
   * Required here: bind breaks on a missing guideline like on any other child.
   */
  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final MyTextView label1;

  /**
   * The root view itself, stored by cast in bind; same object as getRoot.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final ConstraintLayout settingsconfirm;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView textInfo;

  @NonNull
  public final MyEditText value1;

  /**
   * Stores the references without checks; bind has already rejected absent views.
   */
  private LibraryAddonFilterBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull MenuButton buttonCancel,
      @NonNull MenuButton buttonInfo, @NonNull MenuButton buttonOk, @NonNull Button buttonfake,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull MyTextView label1, @NonNull RelativeLayout mainlayout,
      @NonNull ConstraintLayout settingsconfirm, @NonNull TextView text1,
      @NonNull TextView textInfo, @NonNull MyEditText value1) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonCancel = buttonCancel;
    this.buttonInfo = buttonInfo;
    this.buttonOk = buttonOk;
    this.buttonfake = buttonfake;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.label1 = label1;
    this.mainlayout = mainlayout;
    this.settingsconfirm = settingsconfirm;
    this.text1 = text1;
    this.textInfo = textInfo;
    this.value1 = value1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent, so the root element's layout_ attributes are not turned into LayoutParams and
   * nothing is attached.
   */
  @NonNull
  public static LibraryAddonFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only guides LayoutParams during inflation; addView attaches afterwards, so bind
   * still gets the layout root. attachToParent true requires a non-null parent, or addView throws
   * NullPointerException.
   */
  @NonNull
  public static LibraryAddonFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.library_addon_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each required lookup first stores its id in id, so a null result breaks out with id naming
   * that view. If guidelineRight and value1 are both missing, guidelineRight is reported because
   * it is checked first.
   */
  @NonNull
  public static LibraryAddonFilterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.borderlayout;
      ConstraintLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      MenuButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonInfo;
      MenuButton buttonInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonInfo == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      MenuButton buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.buttonfake;
      Button buttonfake = ViewBindings.findChildViewById(rootView, id);
      if (buttonfake == null) {
        break missingId;
      }

      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.label1;
      MyTextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      // findChildViewById searches only below rootView, so the root is taken by cast instead.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.settingsconfirm;
      ConstraintLayout settingsconfirm = ViewBindings.findChildViewById(rootView, id);
      if (settingsconfirm == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.textInfo;
      TextView textInfo = ViewBindings.findChildViewById(rootView, id);
      if (textInfo == null) {
        break missingId;
      }

      id = R.id.value1;
      MyEditText value1 = ViewBindings.findChildViewById(rootView, id);
      if (value1 == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found their view; rootView and mainlayout are the
      // same object.
      return new LibraryAddonFilterBinding((RelativeLayout) rootView, borderlayout, buttonCancel,
          buttonInfo, buttonOk, buttonfake, guidelineLeft, guidelineRight, label1, mainlayout,
          settingsconfirm, text1, textInfo, value1);
    }
    // Reached only by a break; getResourceName turns id into package:type/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
