/*
 * Binds the listview_item_search layout: a root ConstraintLayout, an inner ConstraintLayout and
 * two text views, text1 and textDownRight. There is no image view in this item. inflate builds the
 * view tree and calls bind, which fills each field from the tree or throws if a required child is
 * absent. A binding obtained either way exposes the same root through getRoot.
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

public final class ListviewItemSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same instance as rootView; bind assigns the cast root here.
   */
  @NonNull
  public final ConstraintLayout layout1;

  @NonNull
  public final ConstraintLayout layout2;

  @NonNull
  public final MyTextView text1;

  @NonNull
  public final MyTextView textDownRight;

  private ListviewItemSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout1, @NonNull ConstraintLayout layout2,
      @NonNull MyTextView text1, @NonNull MyTextView textDownRight) {
    this.rootView = rootView;
    this.layout1 = layout1;
    this.layout2 = layout2;
    this.text1 = text1;
    this.textDownRight = textDownRight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent but attachToParent is always passed as false. When attaching is
    // wanted, the view is added to parent on the next line.
    View root = inflater.inflate(R.layout.listview_item_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemSearchBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Unlike the bindings with an image, the root cast comes first here. The first id actually
    // checked is layout2, followed by text1 and textDownRight.
    missingId: {
      // The cast happens before any id is assigned, and a non-ConstraintLayout root throws
      // ClassCastException before the labeled exit can be reached.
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

      id = R.id.textDownRight;
      MyTextView textDownRight = ViewBindings.findChildViewById(rootView, id);
      if (textDownRight == null) {
        break missingId;
      }

      return new ListviewItemSearchBinding((ConstraintLayout) rootView, layout1, layout2, text1,
          textDownRight);
    }
    // Only reachable by a break, after id has been set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
