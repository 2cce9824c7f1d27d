/*
 * Binds the listview_item_share layout: an icon, one text view and the root ConstraintLayout. bind
 * needs only two lookups, icon1 and text1, because the root serves as layout1. The inflate
 * overloads both end in bind, and so does any caller with a root from elsewhere.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MyTextView;

public final class ListviewItemShareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A plain ImageView here, not the FileImageView used for covers in the other item layouts.
   */
  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ConstraintLayout layout1;

  @NonNull
  public final MyTextView text1;

  private ListviewItemShareBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon1,
      @NonNull ConstraintLayout layout1, @NonNull MyTextView text1) {
    this.rootView = rootView;
    this.icon1 = icon1;
    this.layout1 = layout1;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is done manually so that bind always receives the inflated root rather than the
    // parent.
    View root = inflater.inflate(R.layout.listview_item_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemShareBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Checks icon1 first and text1 second. If both are missing, the error reports icon1.
    missingId: {
      id = R.id.icon1;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      // Reuses the root as layout1 with an unchecked cast.
      ConstraintLayout layout1 = (ConstraintLayout) rootView;

      id = R.id.text1;
      MyTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      return new ListviewItemShareBinding((ConstraintLayout) rootView, icon1, layout1, text1);
    }
    // id holds whichever of the two lookups failed, so this yields that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
