/*
 * Holds typed references to the views of the library_settings layout: a border layout, a button,
 * two clickable item layouts, three SwitchPlus views and the root. inflate inflates that layout
 * and hands the tree to bind, which can also be called directly on a tree inflated elsewhere. bind
 * looks up each required child by id in field order and builds the object only if all are found.
 * Otherwise it throws, naming the first missing id.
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

public final class LibrarySettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final LinearLayout borderlayout;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final ClicableLinerLayout layoutContextItem0;

  @NonNull
  public final ClicableLinerLayout layoutContextItem1;

  /**
   * Shares the layoutContextItem prefix with the two fields above but is bound as a SwitchPlus.
   * The view under this id must be of that class or bind throws ClassCastException.
   */
  @NonNull
  public final SwitchPlus layoutContextItem2;

  @NonNull
  public final SwitchPlus layoutContextItem3;

  @NonNull
  public final SwitchPlus layoutContextItem4;

  /**
   * Not a child lookup: bind stores the cast root here, making it the same object that getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  private LibrarySettingsBinding(@NonNull RelativeLayout rootLayout,
      @NonNull LinearLayout borderlayout, @NonNull Button buttonfake,
      @NonNull ClicableLinerLayout layoutContextItem0,
      @NonNull ClicableLinerLayout layoutContextItem1, @NonNull SwitchPlus layoutContextItem2,
      @NonNull SwitchPlus layoutContextItem3, @NonNull SwitchPlus layoutContextItem4,
      @NonNull RelativeLayout mainlayout) {
    this.rootLayout = rootLayout;
    this.borderlayout = borderlayout;
    this.buttonfake = buttonfake;
    this.layoutContextItem0 = layoutContextItem0;
    this.layoutContextItem1 = layoutContextItem1;
    this.layoutContextItem2 = layoutContextItem2;
    this.layoutContextItem3 = layoutContextItem3;
    this.layoutContextItem4 = layoutContextItem4;
    this.mainlayout = mainlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LibrarySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrarySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so parent only supplies layout params. Attaching is done below,
    // where a true flag with a null parent throws NullPointerException from addView.
    View root = inflater.inflate(R.layout.library_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If buttonfake is missing, id holds its id at the break and none of the later ids are searched,
   * so the message names the first absent view in field order. Each typed local casts what is
   * found, so a view of another class under a bound id throws ClassCastException.
   */
  @NonNull
  public static LibrarySettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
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
      ClicableLinerLayout layoutContextItem1 = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.layoutContextItem4;
      SwitchPlus layoutContextItem4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem4 == null) {
        break missingId;
      }

      // The root is cast, not searched, so a root that is not a RelativeLayout throws
      // ClassCastException after every child was found.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      return new LibrarySettingsBinding((RelativeLayout) rootView, borderlayout, buttonfake,
          layoutContextItem0, layoutContextItem1, layoutContextItem2, layoutContextItem3,
          layoutContextItem4, mainlayout);
    }
    // Reached only by a break. getResourceName gives the id's full name, such as
    // com.obrovex.alreadertest:id/buttonfake, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
