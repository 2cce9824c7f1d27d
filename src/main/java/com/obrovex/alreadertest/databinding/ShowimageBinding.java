/*
 * Gives typed access to the image view layout: a zoomable image, a label, OK and cancel menu
 * buttons, a plain button and the border and confirm layouts around them. inflate builds the tree,
 * and bind resolves each required child by id. bind returns an immutable holder or throws with the
 * resource name of the first id it cannot find. The root must be a RelativeLayout, exposed both by
 * getRoot and as mainlayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyTextView;
import com.obrovex.viscomp.dialogs.MyZoomImage;

public final class ShowimageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout borderlayout;

  @NonNull
  public final MenuButton buttonCancel;

  @NonNull
  public final MenuButton buttonOk;

  @NonNull
  public final Button buttonfake;

  /**
   * Bound from id imageView1 as a MyZoomImage; a view with that id but another type fails at its
   * assignment in bind.
   */
  @NonNull
  public final MyZoomImage imageView1;

  @NonNull
  public final MyTextView label1;

  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final ConstraintLayout settingsconfirm;

  private ShowimageBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull MenuButton buttonCancel,
      @NonNull MenuButton buttonOk, @NonNull Button buttonfake, @NonNull MyZoomImage imageView1,
      @NonNull MyTextView label1, @NonNull RelativeLayout mainlayout,
      @NonNull ConstraintLayout settingsconfirm) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.buttonfake = buttonfake;
    this.imageView1 = imageView1;
    this.label1 = label1;
    this.mainlayout = mainlayout;
    this.settingsconfirm = settingsconfirm;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached view with no parent.
   */
  @NonNull
  public static ShowimageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to the inflater and attaches with addView itself, so attachToParent true needs a
   * non-null parent.
   */
  @NonNull
  public static ShowimageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.showimage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowimageBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so that, after a break, it identifies the view that was
    // absent; checks stop at the first miss.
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

      id = R.id.imageView1;
      MyZoomImage imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.label1;
      MyTextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      // Cast instead of looked up because findChildViewById only searches the root's descendants.
      // A non-RelativeLayout root throws ClassCastException here, before settingsconfirm is
      // checked.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.settingsconfirm;
      ConstraintLayout settingsconfirm = ViewBindings.findChildViewById(rootView, id);
      if (settingsconfirm == null) {
        break missingId;
      }

      return new ShowimageBinding((RelativeLayout) rootView, borderlayout, buttonCancel, buttonOk,
          buttonfake, imageView1, label1, mainlayout, settingsconfirm);
    }
    // Reports the absent view by resource name rather than number, in a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
