/*
 * Binds the views of the addbookmark layout, whose root is a RelativeLayout, to typed, non-null
 * fields. inflate builds the tree and passes the root to bind. bind looks up five descendants in
 * order and takes the root itself as mainlayout. It throws at the first missing id, naming it.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MyEditText;

public final class AddbookmarkBinding implements ViewBinding {
  /**
   * The same object as mainlayout. getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout borderlayout;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final MyEditText edit1;

  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final BaseSpinner spinnerMarker;

  @NonNull
  public final BaseSpinner spinnerType;

  /**
   * Called only after all five lookups succeeded and the root cast passed, so every field is
   * non-null.
   */
  private AddbookmarkBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull Button buttonfake, @NonNull MyEditText edit1,
      @NonNull RelativeLayout mainlayout, @NonNull BaseSpinner spinnerMarker,
      @NonNull BaseSpinner spinnerType) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonfake = buttonfake;
    this.edit1 = edit1;
    this.mainlayout = mainlayout;
    this.spinnerMarker = spinnerMarker;
    this.spinnerType = spinnerType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddbookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddbookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the new root, not the parent, reaches bind. When
    // attachToParent is true, parent must not be null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.addbookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddbookmarkBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so that after a break the error can name the view
    // that was missing.
    int id;
    missingId: {
      id = R.id.borderlayout;
      ConstraintLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      id = R.id.buttonfake;
      Button buttonfake = ViewBindings.findChildViewById(rootView, id);
      if (buttonfake == null) {
        break missingId;
      }

      id = R.id.edit1;
      MyEditText edit1 = ViewBindings.findChildViewById(rootView, id);
      if (edit1 == null) {
        break missingId;
      }

      // The cast happens only after the first three lookups. A root that is not a RelativeLayout
      // therefore gives a missing-view exception if one of those three is absent, and a
      // ClassCastException otherwise.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.spinnerMarker;
      BaseSpinner spinnerMarker = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMarker == null) {
        break missingId;
      }

      id = R.id.spinnerType;
      BaseSpinner spinnerType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerType == null) {
        break missingId;
      }

      return new AddbookmarkBinding((RelativeLayout) rootView, borderlayout, buttonfake, edit1,
          mainlayout, spinnerMarker, spinnerType);
    }
    // The first missing view in lookup order decides the message. For example, with edit1 and
    // spinnerType both absent, it names edit1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
