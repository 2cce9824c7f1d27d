/*
 * Gives typed access to the views of the viewbmk_options layout: a root RelativeLayout, a
 * LinearLayout border, a plain Button and three clickable option rows. Either inflate overload
 * loads the layout and hands the root to bind, which can also be used on a view already holding
 * this layout. bind looks up the five children by id in order and throws a NullPointerException
 * naming the first missing one; otherwise it returns an instance whose fields are all non-null,
 * with the root exposed both as getRoot and mainlayout.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.ClicableLinerLayout;

public final class ViewbmkOptionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout borderlayout;

  @NonNull
  public final Button buttonfake;

  /**
   * The three option rows use ids layoutContextItem3, layoutContextItem4 and layoutContextItem5,
   * each of which bind requires.
   */
  @NonNull
  public final ClicableLinerLayout layoutContextItem3;

  @NonNull
  public final ClicableLinerLayout layoutContextItem4;

  @NonNull
  public final ClicableLinerLayout layoutContextItem5;

  @NonNull
  public final RelativeLayout mainlayout;

  private ViewbmkOptionsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout borderlayout, @NonNull Button buttonfake,
      @NonNull ClicableLinerLayout layoutContextItem3,
      @NonNull ClicableLinerLayout layoutContextItem4,
      @NonNull ClicableLinerLayout layoutContextItem5, @NonNull RelativeLayout mainlayout) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonfake = buttonfake;
    this.layoutContextItem3 = layoutContextItem3;
    this.layoutContextItem4 = layoutContextItem4;
    this.layoutContextItem5 = layoutContextItem5;
    this.mainlayout = mainlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewbmkOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewbmkOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root that bind expects;
    // if attachToParent is true, addView attaches it and parent must be non-null.
    View root = inflater.inflate(R.layout.viewbmk_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * On a layout lacking only layoutContextItem4, the first three lookups succeed, id is then set
   * to layoutContextItem4, the lookup returns null, and the exception names that id.
   */
  @NonNull
  public static ViewbmkOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.borderlayout;
      LinearLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      id = R.id.buttonfake;
      Button buttonfake = ViewBindings.findChildViewById(rootView, id);
      if (buttonfake == null) {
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

      // The root is cast rather than looked up; a root that is not a RelativeLayout causes a
      // ClassCastException here.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      return new ViewbmkOptionsBinding((RelativeLayout) rootView, borderlayout, buttonfake,
          layoutContextItem3, layoutContextItem4, layoutContextItem5, mainlayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
