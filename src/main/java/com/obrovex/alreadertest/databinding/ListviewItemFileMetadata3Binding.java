/*
 * Inflates the listview_item_file_metadata3 layout and collects typed references to its
 * ConstraintLayout root and nine descendant views into one holder whose fields never change. Both
 * inflate overloads end in bind, and bind can also be called on a view tree that is already
 * inflated. bind looks up each view by id in a fixed order and throws a NullPointerException
 * naming the first id it cannot find. So a binding is built only when every lookup has succeeded.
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

public final class ListviewItemFileMetadata3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton button2;

  @NonNull
  public final FileImageView imageCover;

  @NonNull
  public final ConstraintLayout layout1;

  @NonNull
  public final ConstraintLayout layout2;

  @NonNull
  public final MyTextView textDescriptDown;

  @NonNull
  public final MyTextView textDescriptUp;

  @NonNull
  public final MyTextView textDescriptUp2;

  @NonNull
  public final MyTextView textLeft;

  @NonNull
  public final MyTextView textRight;

  @NonNull
  public final MyTextView textTitle;

  /**
   * Only bind calls this, after its null checks, which is what backs the NonNull annotations on
   * every field.
   */
  private ListviewItemFileMetadata3Binding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton button2, @NonNull FileImageView imageCover,
      @NonNull ConstraintLayout layout1, @NonNull ConstraintLayout layout2,
      @NonNull MyTextView textDescriptDown, @NonNull MyTextView textDescriptUp,
      @NonNull MyTextView textDescriptUp2, @NonNull MyTextView textLeft,
      @NonNull MyTextView textRight, @NonNull MyTextView textTitle) {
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
    return rootView;
  }

  @NonNull
  public static ListviewItemFileMetadata3Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemFileMetadata3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached: with attachToRoot true, LayoutInflater returns the parent instead
    // of the layout's root, and bind would then cast the wrong view to ConstraintLayout.
    // Attaching, when asked for, happens next through addView.
    View root = inflater.inflate(R.layout.listview_item_file_metadata3, parent, false);
    if (attachToParent) {
      // Passing attachToParent true with a null parent fails here with a NullPointerException, so
      // a parent is required in that case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemFileMetadata3Binding bind(@NonNull View rootView) {
    // On the first missing child, 'id' holds its id for the error message below.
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

      // layout1 is not looked up; it is the root itself cast to ConstraintLayout, so a layout
      // whose root is another type throws ClassCastException here.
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

      // Reached only when all nine lookups returned views; the root is cast again for the private
      // rootView field.
      return new ListviewItemFileMetadata3Binding((ConstraintLayout) rootView, button2, imageCover,
          layout1, layout2, textDescriptDown, textDescriptUp, textDescriptUp2, textLeft, textRight,
          textTitle);
    }
    // Example: if button2 and imageCover are found but layout2 is not, the break leaves id equal
    // to R.id.layout2. getResourceName turns it into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
