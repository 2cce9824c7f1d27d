/*
 * Gives typed access to the views of the search layout through the same inflate-then-bind path.
 * inflate builds R.layout.search, and bind finds six required children by id and hands them,
 * together with the root, to the private constructor. Unlike the required views, freespace may be
 * absent, so it is the one field that can be null after a successful bind. bind throws if the root
 * is not a RelativeLayout or if a required child is missing.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyEditText;

public final class SearchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed only as View, so callers need a cast to use any layout-specific methods.
   */
  @NonNull
  public final View borderlayout;

  @NonNull
  public final MenuButton button1;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final ConstraintLayout devider1;

  @NonNull
  public final MyEditText edit1;

  /**
   * Null whenever the bound tree has no view with this id, so check it before use.
   */
  @Nullable
  public final Space freespace;

  @NonNull
  public final BaseGridView listview1;

  /**
   * Same object as rootView, taken from the root rather than looked up.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  private SearchBinding(@NonNull RelativeLayout rootView, @NonNull View borderlayout,
      @NonNull MenuButton button1, @NonNull Button buttonfake,
      @NonNull ConstraintLayout devider1, @NonNull MyEditText edit1, @Nullable Space freespace,
      @NonNull BaseGridView listview1, @NonNull RelativeLayout mainlayout) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.button1 = button1;
    this.buttonfake = buttonfake;
    this.devider1 = devider1;
    this.edit1 = edit1;
    this.freespace = freespace;
    this.listview1 = listview1;
    this.mainlayout = mainlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is given, the root's layout params come from it. The root is added to parent only
   * if attachToParent is true, which then requires parent to be non-null.
   */
  @NonNull
  public static SearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.borderlayout;
      View borderlayout = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.devider1;
      ConstraintLayout devider1 = ViewBindings.findChildViewById(rootView, id);
      if (devider1 == null) {
        break missingId;
      }

      id = R.id.edit1;
      MyEditText edit1 = ViewBindings.findChildViewById(rootView, id);
      if (edit1 == null) {
        break missingId;
      }

      // No null check here: a missing freespace neither breaks out nor throws, and null is passed
      // on to the constructor.
      id = R.id.freespace;
      Space freespace = ViewBindings.findChildViewById(rootView, id);

      // id is overwritten here, so any failure reported below refers to listview1 or an earlier
      // required view, never to freespace.
      id = R.id.listview1;
      BaseGridView listview1 = ViewBindings.findChildViewById(rootView, id);
      if (listview1 == null) {
        break missingId;
      }

      // The root doubles as mainlayout; a root that is not a RelativeLayout fails this cast with
      // ClassCastException.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      return new SearchBinding((RelativeLayout) rootView, borderlayout, button1, buttonfake,
          devider1, edit1, freespace, listview1, mainlayout);
    }
    // Converts the id of the first missing required view into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
