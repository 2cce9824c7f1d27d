/*
 * Binds the editini_viewstub_loader layout, whose FrameLayout root contains one ViewStub,
 * viewStubLoads. inflate builds the tree without attaching it, adds it to parent only on request,
 * and passes the root to bind. bind returns the binding or throws with the name of the missing id.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;

public final class EditiniViewstubLoaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewStub viewStubLoads;

  private EditiniViewstubLoaderBinding(@NonNull FrameLayout rootView,
      @NonNull ViewStub viewStubLoads) {
    this.rootView = rootView;
    this.viewStubLoads = viewStubLoads;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditiniViewstubLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditiniViewstubLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's FrameLayout and not parent.
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.editini_viewstub_loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditiniViewstubLoaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.viewStubLoads;
      ViewStub viewStubLoads = ViewBindings.findChildViewById(rootView, id);
      if (viewStubLoads == null) {
        break missingId;
      }

      // The ViewStub is stored as found. Inflating a ViewStub replaces it in the tree, so this
      // field keeps pointing at the stub, not at what it loads. A root that is not a FrameLayout
      // throws ClassCastException at this cast.
      return new EditiniViewstubLoaderBinding((FrameLayout) rootView, viewStubLoads);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
