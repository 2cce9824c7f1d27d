/*
 * Binds the listview_item_top layout: a root ConstraintLayout, a MenuButton and two text views.
 * Inflating through either inflate method, or calling bind on an existing root, produces the
 * binding. bind fills button2, text1 and text2 by id lookup and uses the root itself as layout1. A
 * missing child stops bind with an exception instead of leaving a field null.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyTextView;

public final class ListviewItemTopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up by id in bind, and the first of the three lookups.
   */
  @NonNull
  public final MenuButton button2;

  @NonNull
  public final ConstraintLayout layout1;

  @NonNull
  public final MyTextView text1;

  @NonNull
  public final MyTextView text2;

  private ListviewItemTopBinding(@NonNull ConstraintLayout rootView,
      @NonNull MenuButton button2, @NonNull ConstraintLayout layout1, @NonNull MyTextView text1,
      @NonNull MyTextView text2) {
    this.rootView = rootView;
    this.button2 = button2;
    this.layout1 = layout1;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching stays off in the inflater call and is done by addView afterwards, so the item root
    // is what reaches bind.
    View root = inflater.inflate(R.layout.listview_item_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemTopBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Lookup order is button2, text1, text2. If button2 and text2 are both missing, only button2
    // is reported.
    missingId: {
      id = R.id.button2;
      MenuButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      // layout1 is simply the root; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout layout1 = (ConstraintLayout) rootView;

      id = R.id.text1;
      MyTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      MyTextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      return new ListviewItemTopBinding((ConstraintLayout) rootView, button2, layout1, text1,
          text2);
    }
    // Reached only by a break, so id names the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
