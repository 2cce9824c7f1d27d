/*
 * Holds typed references to the views of the editini2 layout: a RelativeLayout root, a Button, a
 * TabLayout and a CustomViewPager. Both inflate overloads build the view tree and pass its root to
 * bind. bind looks up each required child by id and either returns a binding holding all of them
 * or throws with the first id it could not find. The fields are final and set once, so a binding
 * reflects only the tree it was made from.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.CustomViewPager;

public final class Editini2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final TabLayout maintab;

  @NonNull
  public final CustomViewPager viewpager;

  private Editini2Binding(@NonNull RelativeLayout rootView, @NonNull Button buttonfake,
      @NonNull RelativeLayout mainlayout, @NonNull TabLayout maintab,
      @NonNull CustomViewPager viewpager) {
    this.rootView = rootView;
    this.buttonfake = buttonfake;
    this.mainlayout = mainlayout;
    this.maintab = maintab;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Editini2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Editini2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, LayoutInflater returns the new root itself rather than the parent,
    // and the parent still supplies layout parameters. The view is then added by hand below. When
    // attachToParent is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.editini2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Editini2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonfake;
      Button buttonfake = ViewBindings.findChildViewById(rootView, id);
      if (buttonfake == null) {
        break missingId;
      }

      // mainlayout is the root view itself, taken by a cast rather than a child lookup, so
      // getRoot() and mainlayout return the same object. A root that is not a RelativeLayout
      // throws ClassCastException here.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.maintab;
      TabLayout maintab = ViewBindings.findChildViewById(rootView, id);
      if (maintab == null) {
        break missingId;
      }

      id = R.id.viewpager;
      CustomViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      return new Editini2Binding((RelativeLayout) rootView, buttonfake, mainlayout, maintab,
          viewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
