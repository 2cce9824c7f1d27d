/*
 * Gives typed access to the views of the viewonebookmark layout: a root RelativeLayout holding a
 * ConstraintLayout border, a plain Button and a MyTextView. Either inflate overload loads the
 * layout and passes its root to bind, which can also be called on an already inflated view. bind
 * requires all three children, throws a NullPointerException naming the first missing id, and
 * exposes the root both through getRoot and as mainlayout.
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

public final class ViewonebookmarkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout borderlayout;

  @NonNull
  public final Button buttonfake;

  /**
   * Typed as MyTextView; if the view with id edit1 is of another class, the assignment in bind
   * fails with ClassCastException.
   */
  @NonNull
  public final MyTextView edit1;

  @NonNull
  public final RelativeLayout mainlayout;

  private ViewonebookmarkBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull Button buttonfake,
      @NonNull MyTextView edit1, @NonNull RelativeLayout mainlayout) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonfake = buttonfake;
    this.edit1 = edit1;
    this.mainlayout = mainlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewonebookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewonebookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root rather than parent; addView does
    // any attaching, which requires a non-null parent.
    View root = inflater.inflate(R.layout.viewonebookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up borderlayout, buttonfake and edit1 in that order; the first null ends the block and
   * its id becomes part of the exception message.
   */
  @NonNull
  public static ViewonebookmarkBinding bind(@NonNull View rootView) {
    int id;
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

      id = R.id.edit1;
      MyTextView edit1 = ViewBindings.findChildViewById(rootView, id);
      if (edit1 == null) {
        break missingId;
      }

      // Taken from the root by a cast, not by id; a root that is not a RelativeLayout throws
      // ClassCastException.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      return new ViewonebookmarkBinding((RelativeLayout) rootView, borderlayout, buttonfake, edit1,
          mainlayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
