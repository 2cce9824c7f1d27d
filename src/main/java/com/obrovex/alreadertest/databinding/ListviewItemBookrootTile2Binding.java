/*
 * Binds a tile-style row from listview_item_bookroot_tile2, whose second container is a
 * RelativeLayout and whose left text is a ColorFilterTextView. In all other respects it mirrors
 * the list-row bindings. inflate creates the row and passes its root to bind. bind resolves the
 * cover, layout2, textLeft and textTitle by id, in that order, and throws on the first miss. The
 * resulting object keeps these references unchanged, and its root also serves as layout1.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.ColorFilterTextView;
import com.obrovex.viscomp.dialogs.MyTextView;
import com.obrovex.viscomp.dialogs.openfile.FileImageView;

public final class ListviewItemBookrootTile2Binding implements ViewBinding {
  /**
   * The row root, shared with layout1, and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FileImageView imageCover;

  @NonNull
  public final ConstraintLayout layout1;

  /**
   * Typed as RelativeLayout in this variant, so the layout2 view in this layout file must be a
   * RelativeLayout or bind fails at the assignment.
   */
  @NonNull
  public final RelativeLayout layout2;

  @NonNull
  public final ColorFilterTextView textLeft;

  @NonNull
  public final MyTextView textTitle;

  private ListviewItemBookrootTile2Binding(@NonNull ConstraintLayout rootView,
      @NonNull FileImageView imageCover, @NonNull ConstraintLayout layout1,
      @NonNull RelativeLayout layout2, @NonNull ColorFilterTextView textLeft,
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
   * Inflates without a container: no parent layout params and no attachment.
   */
  @NonNull
  public static ListviewItemBookrootTile2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemBookrootTile2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout params at this point. Attaching is deferred to
    // addView, which requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.listview_item_bookroot_tile2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemBookrootTile2Binding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.imageCover;
      FileImageView imageCover = ViewBindings.findChildViewById(rootView, id);
      if (imageCover == null) {
        break missingId;
      }

      // Reuses the root as layout1 instead of searching for it. That works only if the layout's
      // top element is a ConstraintLayout, or the cast throws.
      ConstraintLayout layout1 = (ConstraintLayout) rootView;

      id = R.id.layout2;
      RelativeLayout layout2 = ViewBindings.findChildViewById(rootView, id);
      if (layout2 == null) {
        break missingId;
      }

      id = R.id.textLeft;
      // The generic lookup infers ColorFilterTextView from this declaration. A plain text view
      // under textLeft would throw ClassCastException here instead of taking the missing-id path.
      ColorFilterTextView textLeft = ViewBindings.findChildViewById(rootView, id);
      if (textLeft == null) {
        break missingId;
      }

      id = R.id.textTitle;
      MyTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new ListviewItemBookrootTile2Binding((ConstraintLayout) rootView, imageCover, layout1,
          layout2, textLeft, textTitle);
    }
    // At this point id holds the first id whose lookup returned null, and its resource name, such
    // as one ending in id/textLeft, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
