/*
 * Binds the listview_item_file_tile2 layout to a holder of typed views: a ConstraintLayout root, a
 * RelativeLayout, two ColorFilterTextView descriptions, three MyTextView texts, a button and a
 * FileImageView. The inflate overloads build the view tree and pass its root to bind. bind
 * resolves each view by id in declaration order. It either returns a binding with every field set
 * or throws naming the first absent id.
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

public final class ListviewItemFileTile2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton button2;

  @NonNull
  public final FileImageView imageCover;

  @NonNull
  public final ConstraintLayout layout1;

  /**
   * Here a RelativeLayout, so the view found under R.id.layout2 must be one or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout layout2;

  @NonNull
  public final ColorFilterTextView textDescriptDown;

  @NonNull
  public final ColorFilterTextView textDescriptUp;

  @NonNull
  public final MyTextView textLeft;

  @NonNull
  public final MyTextView textRight;

  @NonNull
  public final MyTextView textTitle;

  /**
   * Only stores references; bind has already null-checked every argument.
   */
  private ListviewItemFileTile2Binding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton button2, @NonNull FileImageView imageCover,
      @NonNull ConstraintLayout layout1, @NonNull RelativeLayout layout2,
      @NonNull ColorFilterTextView textDescriptDown,
      @NonNull ColorFilterTextView textDescriptUp, @NonNull MyTextView textLeft,
      @NonNull MyTextView textRight, @NonNull MyTextView textTitle) {
    this.rootView = rootView;
    this.button2 = button2;
    this.imageCover = imageCover;
    this.layout1 = layout1;
    this.layout2 = layout2;
    this.textDescriptDown = textDescriptDown;
    this.textDescriptUp = textDescriptUp;
    this.textLeft = textLeft;
    this.textRight = textRight;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that layout1 holds.
    return rootView;
  }

  @NonNull
  public static ListviewItemFileTile2Binding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for a detached item view, with no container to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemFileTile2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot true, LayoutInflater would return the parent instead of the layout's root,
    // which bind casts to ConstraintLayout. Inflating detached avoids that, and the optional
    // attach follows.
    View root = inflater.inflate(R.layout.listview_item_file_tile2, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemFileTile2Binding bind(@NonNull View rootView) {
    // On the first missing child, 'id' holds its id for the error message below.
    int id;
    // Each failed lookup breaks out of this labeled block straight to the throw below, skipping
    // the constructor.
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

      // layout1 is the root itself, cast without a lookup or null check.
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

      // At this point all eight lookups have succeeded.
      return new ListviewItemFileTile2Binding((ConstraintLayout) rootView, button2, imageCover,
          layout1, layout2, textDescriptDown, textDescriptUp, textLeft, textRight, textTitle);
    }
    // Example: if only textDescriptUp is absent, the four lookups before it succeed and the block
    // exits with id equal to R.id.textDescriptUp. Its package:type/entry name then completes the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
