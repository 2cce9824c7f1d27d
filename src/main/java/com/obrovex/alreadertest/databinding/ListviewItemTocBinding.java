/*
 * Binds the listview_item_toc layout: a root ConstraintLayout, a MenuButton, an inner
 * ConstraintLayout and three text views. Either inflate overload inflates the layout and forwards
 * the root to bind. bind resolves five children by id in a fixed order and builds the binding only
 * when every one is found. Otherwise it throws a NullPointerException naming the first id that was
 * not found. The resulting fields are final, so a binding always points at one view tree.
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

public final class ListviewItemTocBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A MenuButton found by id; a view with this id of another class fails with ClassCastException
   * rather than returning null.
   */
  @NonNull
  public final MenuButton button1;

  @NonNull
  public final ConstraintLayout layout1;

  @NonNull
  public final ConstraintLayout layout2;

  @NonNull
  public final MyTextView text1;

  @NonNull
  public final MyTextView textDownLeft;

  @NonNull
  public final MyTextView textDownRight;

  private ListviewItemTocBinding(@NonNull ConstraintLayout rootView,
      @NonNull MenuButton button1, @NonNull ConstraintLayout layout1,
      @NonNull ConstraintLayout layout2, @NonNull MyTextView text1,
      @NonNull MyTextView textDownLeft, @NonNull MyTextView textDownRight) {
    this.rootView = rootView;
    this.button1 = button1;
    this.layout1 = layout1;
    this.layout2 = layout2;
    this.text1 = text1;
    this.textDownLeft = textDownLeft;
    this.textDownRight = textDownRight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemTocBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemTocBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater itself; attachment, if any, happens through addView before
    // bind runs.
    View root = inflater.inflate(R.layout.listview_item_toc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemTocBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Five lookups in order: button1, layout2, text1, textDownLeft, textDownRight. For example,
    // with text1 and textDownRight both absent, the loop stops at text1 and the message names
    // text1.
    missingId: {
      id = R.id.button1;
      MenuButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      // The root is taken as layout1 without any lookup; only a root that is a ConstraintLayout
      // gets past this cast.
      ConstraintLayout layout1 = (ConstraintLayout) rootView;

      id = R.id.layout2;
      ConstraintLayout layout2 = ViewBindings.findChildViewById(rootView, id);
      if (layout2 == null) {
        break missingId;
      }

      id = R.id.text1;
      MyTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.textDownLeft;
      MyTextView textDownLeft = ViewBindings.findChildViewById(rootView, id);
      if (textDownLeft == null) {
        break missingId;
      }

      // This is the last check; reaching the return after it means all five children were found.
      id = R.id.textDownRight;
      MyTextView textDownRight = ViewBindings.findChildViewById(rootView, id);
      if (textDownRight == null) {
        break missingId;
      }

      return new ListviewItemTocBinding((ConstraintLayout) rootView, button1, layout1, layout2,
          text1, textDownLeft, textDownRight);
    }
    // Converts the failing id to its resource name so the message names the view instead of a bare
    // int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
