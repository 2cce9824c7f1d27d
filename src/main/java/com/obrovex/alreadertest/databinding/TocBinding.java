/*
 * Binds the toc layout: inflate builds the tree from R.layout.toc and passes it to bind, which
 * collects the border layout, the fake button and the grid view as required children and the
 * spacer as optional. The RelativeLayout root is held both as root and as mainlayout. A missing
 * required child makes bind throw a NullPointerException naming it, while a missing spacer only
 * leaves freespace null.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.BaseGridView;

/**
 * Generated implementation of <code>TocBinding</code>
 */
public final class TocBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final LinearLayout borderlayout;

  @NonNull
  public final Button buttonfake;

  /**
   * May be null: bind stores whatever the lookup returns without checking, so callers must test it
   * before use.
   */
  @Nullable
  public final Space freespace;

  @NonNull
  public final BaseGridView listview1;

  @NonNull
  public final RelativeLayout mainlayout;

  private TocBinding(@NonNull RelativeLayout root, @NonNull LinearLayout borderlayout,
      @NonNull Button buttonfake, @Nullable Space freespace, @NonNull BaseGridView listview1,
      @NonNull RelativeLayout mainlayout) {
    this.root = root;
    this.borderlayout = borderlayout;
    this.buttonfake = buttonfake;
    this.freespace = freespace;
    this.listview1 = listview1;
    this.mainlayout = mainlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflate a new <code>TocBinding</code> instance from the <code>LayoutInflater</code>.
   */
  @NonNull
  public static TocBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new <code>TocBinding</code> instance from the <code>LayoutInflater</code>. If
   * <var>attachToParent</var> is true, the inflated layout will be attached to <var>root</var>.
   */
  @NonNull
  public static TocBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToParent) {
    // The parent is used only to build LayoutParams; the attach happens below and needs a non-null
    // root when attachToParent is true.
    View rootView = inflater.inflate(R.layout.toc, root, false);
    if (attachToParent) {
      root.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Bind the <var>rootView</var> to a new instance of <code>TocBinding</code>.
   *
   * @throws NullPointerException if a required view is not found by ID.
   */
  @NonNull
  public static TocBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it names the required view that was absent.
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

      // No null check: an absent freespace does not break out, and id is overwritten by the next
      // step, so this id never reaches the error message.
      id = R.id.freespace;
      Space freespace = ViewBindings.findChildViewById(rootView, id);

      id = R.id.listview1;
      BaseGridView listview1 = ViewBindings.findChildViewById(rootView, id);
      if (listview1 == null) {
        break missingId;
      }

      // The root doubles as mainlayout; the cast fails with ClassCastException if the top element
      // is not a RelativeLayout.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      return new TocBinding((RelativeLayout) rootView, borderlayout, buttonfake, freespace,
          listview1, mainlayout);
    }
    // Only reached through a break; for example, with listview1 absent, id holds R.id.listview1
    // and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
