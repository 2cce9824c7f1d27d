/*
 * Binds the openfile_search layout's views to typed fields: a MenuButton, a MyEditText, a plain
 * Button and two ConstraintLayout containers under a RelativeLayout root. The inflate methods
 * create the tree and hand it to bind. bind requires all five children and throws naming the first
 * one that is absent. The root is kept both as the private root and as mainlayout.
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
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyEditText;

public final class OpenfileSearchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout borderlayout;

  @NonNull
  public final MenuButton button1;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final MyEditText edit1;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final RelativeLayout mainlayout;

  private OpenfileSearchBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull MenuButton button1,
      @NonNull Button buttonfake, @NonNull MyEditText edit1, @NonNull ConstraintLayout header,
      @NonNull RelativeLayout mainlayout) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.button1 = button1;
    this.buttonfake = buttonfake;
    this.edit1 = edit1;
    this.header = header;
    this.mainlayout = mainlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpenfileSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, and the caller must attach
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpenfileSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the new root; when attachToParent is true, the parent
    // must not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.openfile_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpenfileSearchBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order borderlayout, button1, buttonfake, edit1, header. If edit1 and
    // header are both absent, id is R.id.edit1 at the break, and only edit1 is reported.
    missingId: {
      id = R.id.borderlayout;
      ConstraintLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      id = R.id.button1;
      MenuButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.buttonfake;
      Button buttonfake = ViewBindings.findChildViewById(rootView, id);
      if (buttonfake == null) {
        break missingId;
      }

      id = R.id.edit1;
      MyEditText edit1 = ViewBindings.findChildViewById(rootView, id);
      if (edit1 == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The root itself becomes mainlayout; a root of another type throws ClassCastException at
      // this cast.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      return new OpenfileSearchBinding((RelativeLayout) rootView, borderlayout, button1, buttonfake,
          edit1, header, mainlayout);
    }
    // Resolves the id of the first missing view to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
