/*
 * Binds one inflated bookmark list row to typed fields for its two buttons, two constraint layouts
 * and three text views. inflate builds the row from its layout and passes the view to bind. bind
 * can also be called directly on an existing row view; it looks up each child by id and hands them
 * all to the private constructor. The fields are final, so a binding stays tied to the one view
 * tree it was built from.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MyTextView;

public final class ListviewItemViewbookmarkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton button1;

  @NonNull
  public final AppCompatButton button2;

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

  private ListviewItemViewbookmarkBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton button1, @NonNull AppCompatButton button2,
      @NonNull ConstraintLayout layout1, @NonNull ConstraintLayout layout2,
      @NonNull MyTextView text1, @NonNull MyTextView textDownLeft,
      @NonNull MyTextView textDownRight) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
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
  public static ListviewItemViewbookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemViewbookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build the row's layout
    // params from it without adding it; attaching happens below, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.listview_item_viewbookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemViewbookmarkBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A null lookup breaks out of this block with id still set to that view's id, so the code
    // after the block names the first missing view in lookup order.
    missingId: {
      id = R.id.button1;
      AppCompatButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      AppCompatButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      // The root itself serves as layout1 rather than being searched for, so layout1 and getRoot()
      // return one object; a root that is not a ConstraintLayout fails this cast with
      // ClassCastException.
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

      id = R.id.textDownRight;
      MyTextView textDownRight = ViewBindings.findChildViewById(rootView, id);
      if (textDownRight == null) {
        break missingId;
      }

      return new ListviewItemViewbookmarkBinding((ConstraintLayout) rootView, button1, button2,
          layout1, layout2, text1, textDownLeft, textDownRight);
    }
    // Reached only through a break; getResourceName turns the stored id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
