/*
 * Gives typed access to the views of the viewbmk layout: a header, a divider, a grid list, a type
 * spinner, an expand icon and a border, with the root RelativeLayout also exposed as mainlayout.
 * inflate loads the layout and passes its root to bind, which finds each child by id and throws a
 * NullPointerException naming the first required id it cannot find. freespace is the one child
 * allowed to be missing, so it is the only field that can be null.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MenuButton;

public final class ViewbmkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View borderlayout;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final ConstraintLayout devider1;

  @NonNull
  public final MenuButton expandableIcon;

  /**
   * Null when the bound layout has no view with id freespace, so callers must check it before use.
   */
  @Nullable
  public final Space freespace;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final BaseGridView listview1;

  /**
   * Not found by id: bind sets it to the root view itself, the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final BaseSpinner spinnerType;

  private ViewbmkBinding(@NonNull RelativeLayout rootView, @NonNull View borderlayout,
      @NonNull Button buttonfake, @NonNull ConstraintLayout devider1,
      @NonNull MenuButton expandableIcon, @Nullable Space freespace,
      @NonNull ConstraintLayout header, @NonNull BaseGridView listview1,
      @NonNull RelativeLayout mainlayout, @NonNull BaseSpinner spinnerType) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonfake = buttonfake;
    this.devider1 = devider1;
    this.expandableIcon = expandableIcon;
    this.freespace = freespace;
    this.header = header;
    this.listview1 = listview1;
    this.mainlayout = mainlayout;
    this.spinnerType = spinnerType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewbmkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewbmkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root, which bind needs, rather than
    // parent; when attachToParent is true, addView attaches it and parent must be non-null.
    View root = inflater.inflate(R.layout.viewbmk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and stop at the first missing required view, so if several are
   * absent only the first one reached is named in the exception.
   */
  @NonNull
  public static ViewbmkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.borderlayout;
      View borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      id = R.id.buttonfake;
      Button buttonfake = ViewBindings.findChildViewById(rootView, id);
      if (buttonfake == null) {
        break missingId;
      }

      id = R.id.devider1;
      ConstraintLayout devider1 = ViewBindings.findChildViewById(rootView, id);
      if (devider1 == null) {
        break missingId;
      }

      id = R.id.expandable_icon;
      MenuButton expandableIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandableIcon == null) {
        break missingId;
      }

      // optional view, may be absent in some layout variants
      Space freespace = ViewBindings.findChildViewById(rootView, R.id.freespace);

      // The freespace lookup above does not store its id in id, so its absence never reaches the
      // error path; id next changes here for header.
      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.listview1;
      BaseGridView listview1 = ViewBindings.findChildViewById(rootView, id);
      if (listview1 == null) {
        break missingId;
      }

      // Cast rather than looked up; it throws ClassCastException if the root passed to bind is not
      // a RelativeLayout.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.spinnerType;
      BaseSpinner spinnerType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerType == null) {
        break missingId;
      }

      return new ViewbmkBinding((RelativeLayout) rootView, borderlayout, buttonfake, devider1,
          expandableIcon, freespace, header, listview1, mainlayout, spinnerType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
