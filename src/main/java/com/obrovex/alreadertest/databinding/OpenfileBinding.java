/*
 * Binds the views of the openfile layout to typed, final fields. The layout has a header and
 * divider, search and expand MenuButtons, a label, a BaseGridView, a BaseSpinner, a plain Button,
 * and the RelativeLayout root. Both inflate methods pass the inflated root to bind, which finds
 * each child by ID and throws on the first one absent. The private constructor then stores them,
 * so an instance never holds a null view.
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
import com.obrovex.viscomp.MyEllipsizingTextView;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MenuButton;

public final class OpenfileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout borderlayout;

  @NonNull
  public final MenuButton buttonSearch;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final ConstraintLayout devider1;

  /**
   * Filled from the ID expandable_icon; the field name and the ID spelling differ.
   */
  @NonNull
  public final MenuButton expandableIcon;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final MyEllipsizingTextView label2;

  @NonNull
  public final BaseGridView listview1;

  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final BaseSpinner spinnerType;

  /**
   * Called only by bind with views it has found and checked non-null.
   */
  private OpenfileBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull MenuButton buttonSearch,
      @NonNull Button buttonfake, @NonNull ConstraintLayout devider1,
      @NonNull MenuButton expandableIcon, @NonNull ConstraintLayout header,
      @NonNull MyEllipsizingTextView label2, @NonNull BaseGridView listview1,
      @NonNull RelativeLayout mainlayout, @NonNull BaseSpinner spinnerType) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonSearch = buttonSearch;
    this.buttonfake = buttonfake;
    this.devider1 = devider1;
    this.expandableIcon = expandableIcon;
    this.header = header;
    this.label2 = label2;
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
  public static OpenfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpenfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.openfile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpenfileBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and throw with that view's ID name.
    int id;
    missingId: {
      id = R.id.borderlayout;
      ConstraintLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      id = R.id.buttonSearch;
      MenuButton buttonSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearch == null) {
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

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.label2;
      MyEllipsizingTextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.listview1;
      BaseGridView listview1 = ViewBindings.findChildViewById(rootView, id);
      if (listview1 == null) {
        break missingId;
      }

      // Unlike the sibling bindings, this cast runs before the last lookup. A root that is not a
      // RelativeLayout therefore throws ClassCastException even when spinnerType is also absent.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      // Reached only after the cast succeeded and the eight earlier children were found; a missing
      // spinner still ends in the NullPointerException below.
      id = R.id.spinnerType;
      BaseSpinner spinnerType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerType == null) {
        break missingId;
      }

      return new OpenfileBinding((RelativeLayout) rootView, borderlayout, buttonSearch, buttonfake,
          devider1, expandableIcon, header, label2, listview1, mainlayout, spinnerType);
    }
    // For example, if all views through listview1 are found but spinnerType is not, id is
    // R.id.spinnerType, and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
