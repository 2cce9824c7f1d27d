/*
 * Binds the openfile_settings layout: a ConstraintLayout, a Button and three SwitchPlus views
 * under a RelativeLayout root. Both inflate methods end in bind, which requires all five children
 * and throws with the name of the first missing id. The switches use the ids layoutContextItem5 to
 * layoutContextItem7, the same names the context menu binding uses for other view types. Each
 * lookup searches only the tree passed to bind, so sharing an id name across layouts does not mix
 * up the two bindings.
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
import com.obrovex.viscomp.dialogs.SwitchPlus;

public final class OpenfileSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout borderlayout;

  @NonNull
  public final Button buttonfake;

  /**
   * Typed as SwitchPlus here, although the context menu binding binds the same id name to another
   * view type; the result of findChildViewById is cast at assignment, so a view of the wrong type
   * would throw ClassCastException in bind.
   */
  @NonNull
  public final SwitchPlus layoutContextItem5;

  @NonNull
  public final SwitchPlus layoutContextItem6;

  @NonNull
  public final SwitchPlus layoutContextItem7;

  @NonNull
  public final RelativeLayout mainlayout;

  private OpenfileSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull Button buttonfake,
      @NonNull SwitchPlus layoutContextItem5, @NonNull SwitchPlus layoutContextItem6,
      @NonNull SwitchPlus layoutContextItem7, @NonNull RelativeLayout mainlayout) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonfake = buttonfake;
    this.layoutContextItem5 = layoutContextItem5;
    this.layoutContextItem6 = layoutContextItem6;
    this.layoutContextItem7 = layoutContextItem7;
    this.mainlayout = mainlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpenfileSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpenfileSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; attachment is a separate addView call that needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.openfile_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpenfileSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each break keeps the failing id in id. For example, if only layoutContextItem6 is missing,
    // the first three lookups pass and the exception names layoutContextItem6.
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

      id = R.id.layoutContextItem5;
      SwitchPlus layoutContextItem5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem5 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem6;
      SwitchPlus layoutContextItem6 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem6 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem7;
      SwitchPlus layoutContextItem7 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem7 == null) {
        break missingId;
      }

      // mainlayout is the root cast to RelativeLayout, not a child lookup, so a root of another
      // type throws ClassCastException.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      return new OpenfileSettingsBinding((RelativeLayout) rootView, borderlayout, buttonfake,
          layoutContextItem5, layoutContextItem6, layoutContextItem7, mainlayout);
    }
    // Turns the int id left by the failed lookup into a resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
