/*
 * Binds the favorites_original layout, with the same view set and field types as
 * FavoritesCustomBinding. inflate inflates that layout and hands its root to bind, and bind
 * resolves the children one id at a time before the private constructor stores them. Apart from
 * the two optional guidelines, a missing child aborts binding with a NullPointerException that
 * names the first absent resource in lookup order. mainlayout and getRoot are the same root
 * object, so changing one is visible through the other.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyTextView;
import com.obrovex.viscomp.dialogs.SwitchPlus;

/**
 * Only bind creates instances, which makes its checks the guarantee behind every non-null field.
 */
public final class FavoritesOriginalBinding implements ViewBinding {
  /**
   * Cast from the view given to bind; a root that is not a ConstraintLayout throws
   * ClassCastException during binding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout borderlayout;

  @NonNull
  public final MenuButton buttonCancel;

  @NonNull
  public final MenuButton buttonInfo;

  @NonNull
  public final MenuButton buttonOk;

  @NonNull
  public final MyTextView buttonText;

  @NonNull
  public final Button buttonfake;

  /**
   * Null when no view with this id lies below the root; bind does not require it.
   */
  @Nullable
  public final Guideline guidelineLeft;

  /**
   * Null under the same condition as guidelineLeft; check before use.
   */
  @Nullable
  public final Guideline guidelineRight;

  @NonNull
  public final MyTextView label1;

  @NonNull
  public final SwitchPlus layoutContextItem1;

  @NonNull
  public final SwitchPlus layoutContextItem2;

  @NonNull
  public final SwitchPlus layoutContextItem3;

  @NonNull
  public final SwitchPlus layoutContextItem4;

  @NonNull
  public final SwitchPlus layoutContextItem5;

  @NonNull
  public final SwitchPlus layoutContextItem6;

  /**
   * Holds the root view itself, assigned by cast in bind, not a distinct child.
   */
  @NonNull
  public final ConstraintLayout mainlayout;

  @NonNull
  public final ConstraintLayout settingsconfirm;

  private FavoritesOriginalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull MenuButton buttonCancel,
      @NonNull MenuButton buttonInfo, @NonNull MenuButton buttonOk, @NonNull MyTextView buttonText,
      @NonNull Button buttonfake, @Nullable Guideline guidelineLeft,
      @Nullable Guideline guidelineRight, @NonNull MyTextView label1,
      @NonNull SwitchPlus layoutContextItem1, @NonNull SwitchPlus layoutContextItem2,
      @NonNull SwitchPlus layoutContextItem3, @NonNull SwitchPlus layoutContextItem4,
      @NonNull SwitchPlus layoutContextItem5, @NonNull SwitchPlus layoutContextItem6,
      @NonNull ConstraintLayout mainlayout, @NonNull ConstraintLayout settingsconfirm) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonCancel = buttonCancel;
    this.buttonInfo = buttonInfo;
    this.buttonOk = buttonOk;
    this.buttonText = buttonText;
    this.buttonfake = buttonfake;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.label1 = label1;
    this.layoutContextItem1 = layoutContextItem1;
    this.layoutContextItem2 = layoutContextItem2;
    this.layoutContextItem3 = layoutContextItem3;
    this.layoutContextItem4 = layoutContextItem4;
    this.layoutContextItem5 = layoutContextItem5;
    this.layoutContextItem6 = layoutContextItem6;
    this.mainlayout = mainlayout;
    this.settingsconfirm = settingsconfirm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and without a parent, so layout_ attributes on the root element have no
   * parent LayoutParams to apply to.
   */
  @NonNull
  public static FavoritesOriginalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false returns the layout root itself, which bind needs; addView
   * then attaches it when requested. A null parent combined with attachToParent true fails with
   * NullPointerException.
   */
  @NonNull
  public static FavoritesOriginalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.favorites_original, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id always holds the view currently being looked up, so breaking out of the labeled block
   * carries the failing id to the message. With several views absent, the earliest in this
   * sequence is the one reported, e.g. borderlayout before settingsconfirm.
   */
  @NonNull
  public static FavoritesOriginalBinding bind(@NonNull View rootView) {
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

      id = R.id.buttonText;
      MyTextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      id = R.id.buttonfake;
      Button buttonfake = ViewBindings.findChildViewById(rootView, id);
      if (buttonfake == null) {
        break missingId;
      }

      // Optional lookups: id is left untouched and a null result is stored as is.
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, R.id.guidelineLeft);

      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, R.id.guidelineRight);

      id = R.id.label1;
      MyTextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem1;
      SwitchPlus layoutContextItem1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem1 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem2;
      SwitchPlus layoutContextItem2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem2 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem3;
      SwitchPlus layoutContextItem3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem3 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem4;
      SwitchPlus layoutContextItem4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem4 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem5;
      SwitchPlus layoutContextItem5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem5 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem6;
      SwitchPlus layoutContextItem6 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem6 == null) {
        break missingId;
      }

      // The root is this layout's own view, and findChildViewById looks only below rootView, so a
      // cast is used.
      ConstraintLayout mainlayout = (ConstraintLayout) rootView;

      id = R.id.settingsconfirm;
      ConstraintLayout settingsconfirm = ViewBindings.findChildViewById(rootView, id);
      if (settingsconfirm == null) {
        break missingId;
      }

      // Reached only when no required lookup broke out; the same root object fills both rootView
      // and mainlayout.
      return new FavoritesOriginalBinding((ConstraintLayout) rootView, borderlayout, buttonCancel,
          buttonInfo, buttonOk, buttonText, buttonfake, guidelineLeft, guidelineRight, label1,
          layoutContextItem1, layoutContextItem2, layoutContextItem3, layoutContextItem4,
          layoutContextItem5, layoutContextItem6, mainlayout, settingsconfirm);
    }
    // Only a break reaches here; the resource name gives a readable package:type/name in the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
