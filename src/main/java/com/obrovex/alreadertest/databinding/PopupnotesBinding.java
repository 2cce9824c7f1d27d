/*
 * Binds the popupnotes layout: two MyTextView fields, a Button and a ConstraintLayout under a
 * RelativeLayout root. Either inflate method passes the new tree to bind, which requires all four
 * children and throws naming the first missing id. The root doubles as mainlayout, so getRoot and
 * mainlayout return the same view.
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
import com.obrovex.viscomp.dialogs.MyTextView;

public final class PopupnotesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout borderlayout;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final MyTextView text1;

  @NonNull
  public final MyTextView text2;

  private PopupnotesBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull Button buttonfake,
      @NonNull RelativeLayout mainlayout, @NonNull MyTextView text1, @NonNull MyTextView text2) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonfake = buttonfake;
    this.mainlayout = mainlayout;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupnotesBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root has no container layout params until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupnotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflate without attaching, so the result is the popup root itself; addView then attaches it,
    // and that call needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.popupnotes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupnotesBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block exits with id set to the missing view. If only text2 is absent, the
    // earlier lookups pass, id is R.id.text2 at the break, and the message names text2.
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

      // The cast sits between the lookups, so a root that is not a RelativeLayout throws
      // ClassCastException before text1 and text2 are checked.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.text1;
      MyTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      MyTextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      return new PopupnotesBinding((RelativeLayout) rootView, borderlayout, buttonfake, mainlayout,
          text1, text2);
    }
    // Converts the failing numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
