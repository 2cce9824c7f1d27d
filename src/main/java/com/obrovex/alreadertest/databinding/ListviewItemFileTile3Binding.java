/*
 * Inflates or binds the listview_item_file_tile3 layout and keeps typed references to its
 * ConstraintLayout root and nine descendant views. These include a RelativeLayout, two
 * ColorFilterTextView descriptions and a third description that is a MyTextView. Each path runs
 * through bind, which resolves the views by id in a fixed order and stops at the first missing one
 * with a NullPointerException naming it. The private constructor is reached only when all of them
 * are present.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.ColorFilterTextView;
import com.obrovex.viscomp.dialogs.MyTextView;
import com.obrovex.viscomp.dialogs.openfile.FileImageView;

public final class ListviewItemFileTile3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton button2;

  @NonNull
  public final FileImageView imageCover;

  @NonNull
  public final ConstraintLayout layout1;

  @NonNull
  public final RelativeLayout layout2;

  @NonNull
  public final ColorFilterTextView textDescriptDown;

  @NonNull
  public final ColorFilterTextView textDescriptUp;

  /**
   * A MyTextView, unlike the two ColorFilterTextView description fields above, so the view under
   * R.id.textDescriptUp2 must match that class.
   */
  @NonNull
  public final MyTextView textDescriptUp2;

  @NonNull
  public final MyTextView textLeft;

  @NonNull
  public final MyTextView textRight;

  @NonNull
  public final MyTextView textTitle;

  /**
   * Called only from bind, once every lookup has returned a view.
   */
  private ListviewItemFileTile3Binding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton button2, @NonNull FileImageView imageCover,
      @NonNull ConstraintLayout layout1, @NonNull RelativeLayout layout2,
      @NonNull ColorFilterTextView textDescriptDown,
      @NonNull ColorFilterTextView textDescriptUp, @NonNull MyTextView textDescriptUp2,
      @NonNull MyTextView textLeft, @NonNull MyTextView textRight, @NonNull MyTextView textTitle) {
    this.rootView = rootView;
    this.button2 = button2;
    this.imageCover = imageCover;
    this.layout1 = layout1;
    this.layout2 = layout2;
    this.textDescriptDown = textDescriptDown;
    this.textDescriptUp = textDescriptUp;
    this.textDescriptUp2 = textDescriptUp2;
    this.textLeft = textLeft;
    this.textRight = textRight;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Same object as layout1: bind passes the root view for both.
    return rootView;
  }

  @NonNull
  public static ListviewItemFileTile3Binding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment, giving a root without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemFileTile3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached, because attachToRoot true would make the inflater
    // return the parent, not the ConstraintLayout root that bind needs. Attachment happens below
    // instead.
    View root = inflater.inflate(R.layout.listview_item_file_tile3, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemFileTile3Binding bind(@NonNull View rootView) {
    // On the first missing child, 'id' holds its id for the error message below.
    int id;
    missingId: {
      id = R.id.button2;
      // findChildViewById searches the descendants of rootView. The result is typed by assignment,
      // so a view of the wrong class under this id throws ClassCastException instead of returning
      // null.
      AppCompatButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.imageCover;
      FileImageView imageCover = ViewBindings.findChildViewById(rootView, id);
      if (imageCover == null) {
        break missingId;
      }

      // Not looked up: layout1 is the root cast to ConstraintLayout, and any other root type fails
      // here.
      ConstraintLayout layout1 = (ConstraintLayout) rootView;

      id = R.id.layout2;
      RelativeLayout layout2 = ViewBindings.findChildViewById(rootView, id);
      if (layout2 == null) {
        break missingId;
      }

      id = R.id.textDescriptDown;
      ColorFilterTextView textDescriptDown = ViewBindings.findChildViewById(rootView, id);
      if (textDescriptDown == null) {
        break missingId;
      }

      id = R.id.textDescriptUp;
      ColorFilterTextView textDescriptUp = ViewBindings.findChildViewById(rootView, id);
      if (textDescriptUp == null) {
        break missingId;
      }

      id = R.id.textDescriptUp2;
      MyTextView textDescriptUp2 = ViewBindings.findChildViewById(rootView, id);
      if (textDescriptUp2 == null) {
        break missingId;
      }

      id = R.id.textLeft;
      MyTextView textLeft = ViewBindings.findChildViewById(rootView, id);
      if (textLeft == null) {
        break missingId;
      }

      id = R.id.textRight;
      MyTextView textRight = ViewBindings.findChildViewById(rootView, id);
      if (textRight == null) {
        break missingId;
      }

      id = R.id.textTitle;
      MyTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Only reached once all nine lookups have passed.
      return new ListviewItemFileTile3Binding((ConstraintLayout) rootView, button2, imageCover,
          layout1, layout2, textDescriptDown, textDescriptUp, textDescriptUp2, textLeft, textRight,
          textTitle);
    }
    // Example: with textDescriptUp2 missing, the five lookups before it succeed and the break
    // leaves id at R.id.textDescriptUp2. getResourceName gives its full resource name, which is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
