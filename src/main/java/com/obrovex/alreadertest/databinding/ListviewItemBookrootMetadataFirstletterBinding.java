/*
 * Holds the views of one listview_item_bookroot_metadata_firstletter row: a cover image, a title
 * and a left text view, plus two ConstraintLayout containers. A caller inflates the layout or
 * passes an existing view to bind. bind searches under that root for the four child ids in a fixed
 * order and fails fast on the first one that is absent. Otherwise it wraps the found views, with
 * the root standing in as both rootView and layout1.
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
import com.obrovex.viscomp.dialogs.MyTextView;
import com.obrovex.viscomp.dialogs.openfile.FileImageView;

public final class ListviewItemBookrootMetadataFirstletterBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind fills it with the same ConstraintLayout it assigns to layout1.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FileImageView imageCover;

  @NonNull
  public final ConstraintLayout layout1;

  @NonNull
  public final ConstraintLayout layout2;

  @NonNull
  public final MyTextView textLeft;

  @NonNull
  public final MyTextView textTitle;

  private ListviewItemBookrootMetadataFirstletterBinding(@NonNull ConstraintLayout rootView,
      @NonNull FileImageView imageCover, @NonNull ConstraintLayout layout1,
      @NonNull ConstraintLayout layout2, @NonNull MyTextView textLeft,
      @NonNull MyTextView textTitle) {
    this.rootView = rootView;
    this.imageCover = imageCover;
    this.layout1 = layout1;
    this.layout2 = layout2;
    this.textLeft = textLeft;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching, which leaves a detached root with no
   * container-derived layout params.
   */
  @NonNull
  public static ListviewItemBookrootMetadataFirstletterBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemBookrootMetadataFirstletterBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false even when attachToParent is true. This way bind sees the
    // row's own root rather than the parent the inflater would otherwise return, and the addView
    // below does the attaching.
    View root = inflater.inflate(R.layout.listview_item_bookroot_metadata_firstletter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemBookrootMetadataFirstletterBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.imageCover;
      FileImageView imageCover = ViewBindings.findChildViewById(rootView, id);
      if (imageCover == null) {
        break missingId;
      }

      // The root, not a child, fills layout1, so it is never null here. A root of any other class
      // throws ClassCastException at this cast.
      ConstraintLayout layout1 = (ConstraintLayout) rootView;

      id = R.id.layout2;
      ConstraintLayout layout2 = ViewBindings.findChildViewById(rootView, id);
      if (layout2 == null) {
        break missingId;
      }

      id = R.id.textLeft;
      MyTextView textLeft = ViewBindings.findChildViewById(rootView, id);
      if (textLeft == null) {
        break missingId;
      }

      id = R.id.textTitle;
      // findChildViewById is generic, so a view of another class under this id fails at this
      // assignment with ClassCastException rather than returning null.
      MyTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new ListviewItemBookrootMetadataFirstletterBinding((ConstraintLayout) rootView,
          imageCover, layout1, layout2, textLeft, textTitle);
    }
    // Builds the message from the resource name of whichever id was set last before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
