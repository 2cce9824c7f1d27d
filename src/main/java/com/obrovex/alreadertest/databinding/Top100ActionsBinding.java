/*
 * Binds the top100_actions layout: inflate creates the tree from R.layout.top100_actions,
 * optionally attaches it, and passes it to bind. Bind finds a border layout, a fake button and
 * three ClicableLinerLayout items numbered 0 to 2, all of them required. The RelativeLayout root
 * serves as both root and mainlayout. The holder is built only when every lookup succeeds;
 * otherwise a NullPointerException names the first absent id in lookup order.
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

/**
 * Generated implementation of <code>Top100ActionsBinding</code>
 */
public final class Top100ActionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final LinearLayout borderlayout;

  @NonNull
  public final Button buttonfake;

  /**
   * The three item fields are separate views found by separate ids, looked up in bind in the order
   * 0, 1, 2.
   */
  @NonNull
  public final ClicableLinerLayout layoutContextItem0;

  @NonNull
  public final ClicableLinerLayout layoutContextItem1;

  @NonNull
  public final ClicableLinerLayout layoutContextItem2;

  @NonNull
  public final RelativeLayout mainlayout;

  /**
   * Private, so only bind creates instances, after all five looked-up children have been found.
   */
  private Top100ActionsBinding(@NonNull RelativeLayout root, @NonNull LinearLayout borderlayout,
      @NonNull Button buttonfake, @NonNull ClicableLinerLayout layoutContextItem0,
      @NonNull ClicableLinerLayout layoutContextItem1,
      @NonNull ClicableLinerLayout layoutContextItem2, @NonNull RelativeLayout mainlayout) {
    this.root = root;
    this.borderlayout = borderlayout;
    this.buttonfake = buttonfake;
    this.layoutContextItem0 = layoutContextItem0;
    this.layoutContextItem1 = layoutContextItem1;
    this.layoutContextItem2 = layoutContextItem2;
    this.mainlayout = mainlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflate a new <code>Top100ActionsBinding</code> instance from the <code>LayoutInflater</code>.
   */
  @NonNull
  public static Top100ActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent no LayoutParams are built from the root element's layout attributes, so
    // the caller must size the view when adding it elsewhere.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new <code>Top100ActionsBinding</code> instance from the <code>LayoutInflater</code>.
   * If <var>attachToParent</var> is true, the inflated layout will be attached to <var>root</var>.
   */
  @NonNull
  public static Top100ActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    // Inflates without attaching so that inflate returns the layout's own root; the parent only
    // supplies LayoutParams, and the attach is done explicitly below.
    View rootView = inflater.inflate(R.layout.top100_actions, root, false);
    // When attachToParent is true, root must be non-null, or addView on null throws
    // NullPointerException.
    if (attachToParent) {
      root.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Bind the <var>rootView</var> to a new instance of <code>Top100ActionsBinding</code>.
   *
   * @throws NullPointerException if a required view is not found by ID.
   */
  @NonNull
  public static Top100ActionsBinding bind(@NonNull View rootView) {
    // Written before each lookup so that after a break it still holds the id that was not found.
    int id;
    // Labeled block: a failed lookup breaks out to the throw after it, and success returns from
    // inside, so the code below the block runs only on failure.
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

      // The cast throws ClassCastException if the top element is not a RelativeLayout.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      return new Top100ActionsBinding((RelativeLayout) rootView, borderlayout, buttonfake,
          layoutContextItem0, layoutContextItem1, layoutContextItem2, mainlayout);
    }
    // Example: if layoutContextItem1 is absent, borderlayout, buttonfake and layoutContextItem0
    // were already found, id holds R.id.layoutContextItem1, and layoutContextItem2 is never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
