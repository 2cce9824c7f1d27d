/*
 * Holds typed references to the listview_item_bmk_metadata layout: a button, a cover image view,
 * an inner layout, three text views and the root. inflate inflates that layout and passes the tree
 * to bind, which may also be called on a tree inflated elsewhere. bind finds each required child
 * by id in field order and builds the object only when every one is present. Otherwise it throws
 * with the first missing id.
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
import com.obrovex.viscomp.dialogs.openfile.FileImageView;

public final class ListviewItemBmkMetadataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatButton button2;

  @NonNull
  public final FileImageView imageCover;

  /**
   * The cast root, not a child, so it is the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout layout1;

  @NonNull
  public final ConstraintLayout layout2;

  @NonNull
  public final MyTextView textDescriptDown;

  @NonNull
  public final MyTextView textDescriptUp;

  @NonNull
  public final MyTextView textTitle;

  private ListviewItemBmkMetadataBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull AppCompatButton button2, @NonNull FileImageView imageCover,
      @NonNull ConstraintLayout layout1, @NonNull ConstraintLayout layout2,
      @NonNull MyTextView textDescriptDown, @NonNull MyTextView textDescriptUp,
      @NonNull MyTextView textTitle) {
    this.rootLayout = rootLayout;
    this.button2 = button2;
    this.imageCover = imageCover;
    this.layout1 = layout1;
    this.layout2 = layout2;
    this.textDescriptDown = textDescriptDown;
    this.textDescriptUp = textDescriptUp;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ListviewItemBmkMetadataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemBmkMetadataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, since attachToRoot is false. With attachToParent
    // true it must be non-null, because addView is then called on it.
    View root = inflater.inflate(R.layout.listview_item_bmk_metadata, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups stop at the first null. If textDescriptDown is absent, id holds its id at the break,
   * and textDescriptUp and textTitle are not searched. A view of another class under a bound id
   * throws ClassCastException from the typed local.
   */
  @NonNull
  public static ListviewItemBmkMetadataBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button2;
      AppCompatButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.imageCover;
      FileImageView imageCover = ViewBindings.findChildViewById(rootView, id);
      if (imageCover == null) {
        break missingId;
      }

      // The root is cast, not searched. A root that is not a ConstraintLayout throws
      // ClassCastException once button2 and imageCover have been found.
      ConstraintLayout layout1 = (ConstraintLayout) rootView;

      id = R.id.layout2;
      ConstraintLayout layout2 = ViewBindings.findChildViewById(rootView, id);
      if (layout2 == null) {
        break missingId;
      }

      id = R.id.textDescriptDown;
      MyTextView textDescriptDown = ViewBindings.findChildViewById(rootView, id);
      if (textDescriptDown == null) {
        break missingId;
      }

      id = R.id.textDescriptUp;
      MyTextView textDescriptUp = ViewBindings.findChildViewById(rootView, id);
      if (textDescriptUp == null) {
        break missingId;
      }

      id = R.id.textTitle;
      MyTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new ListviewItemBmkMetadataBinding((ConstraintLayout) rootView, button2, imageCover,
          layout1, layout2, textDescriptDown, textDescriptUp, textTitle);
    }
    // getResourceName turns the int id into its full resource name, so the message reads like
    // Missing required view with ID: com.obrovex.alreadertest:id/textTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
