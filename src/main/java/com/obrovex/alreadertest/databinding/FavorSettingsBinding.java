/*
 * Binds the favor_settings layout: a RelativeLayout root with a LinearLayout borderlayout, a
 * Button, one ClicableLinerLayout and three SwitchPlus views. Its item ids share the R.id
 * constants layoutContextItem0 to 3 used by FavorContextmenuBinding, but here items 1 to 3 are
 * typed SwitchPlus. Each binding class must therefore be used only with its own layout. inflate
 * builds the tree, and bind resolves six child ids in order, returning a complete binding or
 * throwing with the name of the first missing id.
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
import com.obrovex.viscomp.dialogs.SwitchPlus;

public final class FavorSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout borderlayout;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final ClicableLinerLayout layoutContextItem0;

  /**
   * This field is typed SwitchPlus, while layoutContextItem0 is a ClicableLinerLayout.
   * findChildViewById returns whatever view carries the id, so a layout that puts a different view
   * class here fails with ClassCastException at assignment, not with the missing-view message.
   */
  @NonNull
  public final SwitchPlus layoutContextItem1;

  @NonNull
  public final SwitchPlus layoutContextItem2;

  @NonNull
  public final SwitchPlus layoutContextItem3;

  @NonNull
  public final RelativeLayout mainlayout;

  private FavorSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout borderlayout, @NonNull Button buttonfake,
      @NonNull ClicableLinerLayout layoutContextItem0, @NonNull SwitchPlus layoutContextItem1,
      @NonNull SwitchPlus layoutContextItem2, @NonNull SwitchPlus layoutContextItem3,
      @NonNull RelativeLayout mainlayout) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonfake = buttonfake;
    this.layoutContextItem0 = layoutContextItem0;
    this.layoutContextItem1 = layoutContextItem1;
    this.layoutContextItem2 = layoutContextItem2;
    this.layoutContextItem3 = layoutContextItem3;
    this.mainlayout = mainlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavorSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavorSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the call return this layout's root. The root is then added
    // to parent by hand, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.favor_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavorSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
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

      id = R.id.layoutContextItem0;
      ClicableLinerLayout layoutContextItem0 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem0 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem1;
      SwitchPlus layoutContextItem1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem1 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem2;
      SwitchPlus layoutContextItem2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem2 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem3;
      SwitchPlus layoutContextItem3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem3 == null) {
        break missingId;
      }

      // This is the root itself, cast rather than looked up, so mainlayout and getRoot() return
      // one object.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      return new FavorSettingsBinding((RelativeLayout) rootView, borderlayout, buttonfake,
          layoutContextItem0, layoutContextItem1, layoutContextItem2, layoutContextItem3,
          mainlayout);
    }
    // The message names the id whose lookup returned null, in package:type/entry form. Lookups
    // after it were never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
