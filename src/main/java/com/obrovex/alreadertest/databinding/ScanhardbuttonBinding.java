/*
 * Holds typed references to the views of the scanhardbutton layout, so callers can reach them
 * without repeated id lookups. The two inflate methods build the view tree from
 * R.layout.scanhardbutton and hand its root to bind. bind finds each child by id, checks that it
 * is present, and passes all of them to the private constructor. bind can also be called on a tree
 * inflated elsewhere, as long as its root is a RelativeLayout holding all eleven required
 * children. A missing child ends binding with a NullPointerException that names the resource, so
 * no partly filled binding is ever returned.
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
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyTextView;

public final class ScanhardbuttonBinding implements ViewBinding {
  /**
   * getRoot returns this field, and bind stores the same object in mainlayout as well.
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

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final MyTextView label1;

  /**
   * Not searched for: this is the root view itself, cast to RelativeLayout, so it always equals
   * getRoot().
   */
  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final ConstraintLayout settingsconfirm;

  @NonNull
  public final BaseSpinner spinner1;

  @NonNull
  public final TextView text1;

  /**
   * Only reached from bind after every required lookup has succeeded, so each field is non-null
   * once a binding exists; the constructor only stores references.
   */
  private ScanhardbuttonBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull MenuButton buttonCancel,
      @NonNull MenuButton buttonInfo, @NonNull MenuButton buttonOk, @NonNull Button buttonfake,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull MyTextView label1, @NonNull RelativeLayout mainlayout,
      @NonNull ConstraintLayout settingsconfirm, @NonNull BaseSpinner spinner1,
      @NonNull TextView text1) {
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
    this.text1 = text1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree: with no parent, the root gets no layout params from a container and is
   * not added anywhere, so the caller must attach getRoot() itself.
   */
  @NonNull
  public static ScanhardbuttonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used twice. It is passed to the inflater so the root gets layout params for that
   * parent type, and the root is added to it through addView only when attachToParent is true. A
   * true attachToParent therefore needs a non-null parent. Passing false to the inflater and
   * adding afterwards keeps the returned view as the layout's own root, not the parent.
   */
  @NonNull
  public static ScanhardbuttonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scanhardbutton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree whose root is a RelativeLayout, and findChildViewById searches the
   * descendants of rootView. Example: if the tree lacks buttonOk, the lookups for borderlayout,
   * buttonCancel and buttonInfo succeed. id is then R.id.buttonOk, its null check breaks out of
   * the block, and the exception names that id.
   */
  @NonNull
  public static ScanhardbuttonBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // id is declared before this labeled block so that the error path after it still knows which
    // lookup failed.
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

      // The root is the mainlayout view itself, so it is cast rather than searched for; a root of
      // any other type throws ClassCastException here.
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

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      // The root is cast again for the rootView field, so both fields end up referencing the same
      // object.
      return new ScanhardbuttonBinding((RelativeLayout) rootView, borderlayout, buttonCancel,
          buttonInfo, buttonOk, buttonfake, guidelineLeft, guidelineRight, label1, mainlayout,
          settingsconfirm, spinner1, text1);
    }
    // getResourceName turns the numeric id into its package:type/entry name, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view is reported with a NullPointerException, and the caller
    // receives no binding at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
