/*
 * Binds the views of the opds_context_download layout to typed, final fields: a border container,
 * seven clickable items numbered 0 to 6, and the root. Callers either inflate the layout through
 * one of the inflate overloads or pass an already inflated root to bind. Both paths end in bind,
 * which only builds an instance once every child view has been found. The root is cast to
 * RelativeLayout and is stored twice, as rootView and as mainlayout.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.ClicableLinerLayout;

public final class OpdsContextDownloadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout borderlayout;

  @NonNull
  public final ClicableLinerLayout layoutContextItem0;

  @NonNull
  public final ClicableLinerLayout layoutContextItem1;

  @NonNull
  public final ClicableLinerLayout layoutContextItem2;

  @NonNull
  public final ClicableLinerLayout layoutContextItem3;

  @NonNull
  public final ClicableLinerLayout layoutContextItem4;

  @NonNull
  public final ClicableLinerLayout layoutContextItem5;

  @NonNull
  public final ClicableLinerLayout layoutContextItem6;

  @NonNull
  public final RelativeLayout mainlayout;

  /**
   * Private, so bind is the only way in, and bind passes only views it has checked are non-null.
   */
  private OpdsContextDownloadBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout borderlayout, @NonNull ClicableLinerLayout layoutContextItem0,
      @NonNull ClicableLinerLayout layoutContextItem1,
      @NonNull ClicableLinerLayout layoutContextItem2,
      @NonNull ClicableLinerLayout layoutContextItem3,
      @NonNull ClicableLinerLayout layoutContextItem4,
      @NonNull ClicableLinerLayout layoutContextItem5,
      @NonNull ClicableLinerLayout layoutContextItem6, @NonNull RelativeLayout mainlayout) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.layoutContextItem0 = layoutContextItem0;
    this.layoutContextItem1 = layoutContextItem1;
    this.layoutContextItem2 = layoutContextItem2;
    this.layoutContextItem3 = layoutContextItem3;
    this.layoutContextItem4 = layoutContextItem4;
    this.layoutContextItem5 = layoutContextItem5;
    this.layoutContextItem6 = layoutContextItem6;
    this.mainlayout = mainlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpdsContextDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpdsContextDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled here rather than passed to the inflater, so root is always the
    // inflated layout itself. Passing a null parent together with attachToParent true throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.opds_context_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpdsContextDownloadBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and throw with that view's ID name.
    int id;
    missingId: {
      id = R.id.borderlayout;
      // The result type comes from the assignment target, so a view under this ID that is not a
      // LinearLayout throws ClassCastException rather than reaching the null check.
      LinearLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      id = R.id.layoutContextItem0;
      ClicableLinerLayout layoutContextItem0 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem0 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem1;
      ClicableLinerLayout layoutContextItem1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem1 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem2;
      ClicableLinerLayout layoutContextItem2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem2 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem3;
      ClicableLinerLayout layoutContextItem3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem3 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem4;
      ClicableLinerLayout layoutContextItem4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem4 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem5;
      ClicableLinerLayout layoutContextItem5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem5 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem6;
      ClicableLinerLayout layoutContextItem6 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem6 == null) {
        break missingId;
      }

      // Reached only when all eight child lookups succeeded; the cast fails with
      // ClassCastException if the root is not a RelativeLayout.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      return new OpdsContextDownloadBinding((RelativeLayout) rootView, borderlayout,
          layoutContextItem0, layoutContextItem1, layoutContextItem2, layoutContextItem3,
          layoutContextItem4, layoutContextItem5, layoutContextItem6, mainlayout);
    }
    // For example, if items 0 to 4 are found but layoutContextItem5 is not, id equals
    // R.id.layoutContextItem5 and its resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
