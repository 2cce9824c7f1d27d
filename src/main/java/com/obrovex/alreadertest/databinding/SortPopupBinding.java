/*
 * Gives typed access to a sort popup layout with a spinner, a switch, two text views, OK, cancel
 * and info menu buttons, a plain button and two guidelines. Both inflate overloads produce the
 * tree and call bind. bind resolves twelve children by id in a fixed order and either returns one
 * immutable holder or throws, naming the first id it could not find. The root itself must be a
 * RelativeLayout and is exposed as both rootView and mainlayout.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyTextView;
import com.obrovex.viscomp.dialogs.SwitchPlus;

public final class SortPopupBinding implements ViewBinding {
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
   * guidelineLeft and guidelineRight are bound like any other view, so the layout must give each
   * one an id or bind fails.
   */
  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final MyTextView label1;

  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final ConstraintLayout settingsconfirm;

  @NonNull
  public final BaseSpinner spinner1;

  @NonNull
  public final SwitchPlus switch1;

  @NonNull
  public final MyTextView text1;

  /**
   * Takes fourteen views in field order; private, so only bind can create an instance, after its
   * null checks.
   */
  private SortPopupBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull MenuButton buttonCancel,
      @NonNull MenuButton buttonInfo, @NonNull MenuButton buttonOk, @NonNull Button buttonfake,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull MyTextView label1, @NonNull RelativeLayout mainlayout,
      @NonNull ConstraintLayout settingsconfirm, @NonNull BaseSpinner spinner1,
      @NonNull SwitchPlus switch1, @NonNull MyTextView text1) {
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
    this.spinner1 = spinner1;
    this.switch1 = switch1;
    this.text1 = text1;
  }

  /**
   * Returns the view bind received, which is the same object as mainlayout.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Detached inflation with a null parent.
   */
  @NonNull
  public static SortPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches; this method calls addView when asked, so a null parent with
   * attachToParent true throws NullPointerException.
   */
  @NonNull
  public static SortPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sort_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortPopupBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break leaves id naming the absent view. Lookups run in
    // this order and the first miss skips the rest: a missing buttonInfo is reported even if
    // spinner1 is missing too.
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

      // Cast instead of looked up, since findChildViewById searches only the root's descendants. A
      // non-RelativeLayout root throws ClassCastException here, before settingsconfirm, spinner1,
      // switch1 and text1 are checked.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.settingsconfirm;
      ConstraintLayout settingsconfirm = ViewBindings.findChildViewById(rootView, id);
      if (settingsconfirm == null) {
        break missingId;
      }

      id = R.id.spinner1;
      BaseSpinner spinner1 = ViewBindings.findChildViewById(rootView, id);
      if (spinner1 == null) {
        break missingId;
      }

      id = R.id.switch1;
      SwitchPlus switch1 = ViewBindings.findChildViewById(rootView, id);
      if (switch1 == null) {
        break missingId;
      }

      id = R.id.text1;
      MyTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      return new SortPopupBinding((RelativeLayout) rootView, borderlayout, buttonCancel, buttonInfo,
          buttonOk, buttonfake, guidelineLeft, guidelineRight, label1, mainlayout, settingsconfirm,
          spinner1, switch1, text1);
    }
    // Converts the numeric id to its package:type/entry resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
