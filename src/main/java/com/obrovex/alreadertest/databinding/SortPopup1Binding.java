/*
 * Gives typed access to a sort popup layout offering five radio buttons in a radio group plus a
 * switch, inside a border layout with a plain button. The inflate overloads build the tree and
 * pass it to bind. bind finds each required child by id and returns one immutable holder, or
 * throws with the resource name of the first missing id. It binds no OK or cancel buttons. The
 * root must be a RelativeLayout, held both as rootView and mainlayout.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.SwitchPlus;

public final class SortPopup1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout borderlayout;

  @NonNull
  public final Button buttonfake;

  /**
   * layoutContextItem0 to layoutContextItem4 are each found by their own id from the root, not
   * from radioGroup, so the binding does not check that they sit inside the group.
   */
  @NonNull
  public final RadioButton layoutContextItem0;

  @NonNull
  public final RadioButton layoutContextItem1;

  @NonNull
  public final RadioButton layoutContextItem2;

  @NonNull
  public final RadioButton layoutContextItem3;

  @NonNull
  public final RadioButton layoutContextItem4;

  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final SwitchPlus switch1;

  private SortPopup1Binding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull Button buttonfake,
      @NonNull RadioButton layoutContextItem0, @NonNull RadioButton layoutContextItem1,
      @NonNull RadioButton layoutContextItem2, @NonNull RadioButton layoutContextItem3,
      @NonNull RadioButton layoutContextItem4, @NonNull RelativeLayout mainlayout,
      @NonNull RadioGroup radioGroup, @NonNull SwitchPlus switch1) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonfake = buttonfake;
    this.layoutContextItem0 = layoutContextItem0;
    this.layoutContextItem1 = layoutContextItem1;
    this.layoutContextItem2 = layoutContextItem2;
    this.layoutContextItem3 = layoutContextItem3;
    this.layoutContextItem4 = layoutContextItem4;
    this.mainlayout = mainlayout;
    this.radioGroup = radioGroup;
    this.switch1 = switch1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching.
   */
  @NonNull
  public static SortPopup1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent goes to the inflater only for layout params. When attachToParent is true it must be
   * non-null, because addView is called on it.
   */
  @NonNull
  public static SortPopup1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sort_popup1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortPopup1Binding bind(@NonNull View rootView) {
    int id;
    // The shared id is updated before each lookup, so when a check breaks out the exception names
    // that view. For example, if layoutContextItem3 is absent, items 0 to 2 were found, and item 4
    // and later are never checked.
    missingId: {
      id = R.id.borderlayout;
      ConstraintLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      id = R.id.buttonfake;
      Button buttonfake = ViewBindings.findChildViewById(rootView, id);
      if (buttonfake == null) {
        break missingId;
      }

      id = R.id.layoutContextItem0;
      RadioButton layoutContextItem0 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem0 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem1;
      RadioButton layoutContextItem1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem1 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem2;
      RadioButton layoutContextItem2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem2 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem3;
      RadioButton layoutContextItem3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem3 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem4;
      RadioButton layoutContextItem4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem4 == null) {
        break missingId;
      }

      // The root is cast, not searched for, because findChildViewById looks only below the root. A
      // wrong root type throws ClassCastException here, ahead of the radioGroup and switch1
      // checks.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.switch1;
      SwitchPlus switch1 = ViewBindings.findChildViewById(rootView, id);
      if (switch1 == null) {
        break missingId;
      }

      return new SortPopup1Binding((RelativeLayout) rootView, borderlayout, buttonfake,
          layoutContextItem0, layoutContextItem1, layoutContextItem2, layoutContextItem3,
          layoutContextItem4, mainlayout, radioGroup, switch1);
    }
    // Resource name of the id left by the failed step, used for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
