/*
 * Binds the settings layout, keeping its root as a plain View with no cast, so bind accepts any
 * root view that contains the children. Nine required children are found by id in field order,
 * freespace is optional, and the root itself serves as mainlayout. inflate builds
 * R.layout.settings and passes the root to bind. A missing required child ends in a
 * NullPointerException that names its resource.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.obrovex.viscomp.dialogs.MyTextView;

public final class SettingsBinding implements ViewBinding {
  /**
   * Typed as View, so getRoot needs no cast and returns the same object as mainlayout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View borderlayout;

  @NonNull
  public final MenuButton buttonSearch;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final ConstraintLayout devider1;

  @NonNull
  public final MyEditText edit1;

  /**
   * Looked up by R.id.expandable_icon, so the field name differs from the resource name.
   */
  @NonNull
  public final MenuButton expandableIcon;

  /**
   * The only field left null when its view is absent; every other field is non-null after bind
   * returns.
   */
  @Nullable
  public final Space freespace;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final MyTextView label2;

  @NonNull
  public final BaseGridView listview1;

  /**
   * Same reference as rootView, not a separate child.
   */
  @NonNull
  public final View mainlayout;

  private SettingsBinding(@NonNull View rootView, @NonNull View borderlayout,
      @NonNull MenuButton buttonSearch, @NonNull Button buttonfake,
      @NonNull ConstraintLayout devider1, @NonNull MyEditText edit1,
      @NonNull MenuButton expandableIcon, @Nullable Space freespace,
      @NonNull ConstraintLayout header, @NonNull MyTextView label2,
      @NonNull BaseGridView listview1, @NonNull View mainlayout) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonSearch = buttonSearch;
    this.buttonfake = buttonfake;
    this.devider1 = devider1;
    this.edit1 = edit1;
    this.expandableIcon = expandableIcon;
    this.freespace = freespace;
    this.header = header;
    this.label2 = label2;
    this.listview1 = listview1;
    this.mainlayout = mainlayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only shapes the root's layout params unless attachToParent is true, in which case the
    // root is added to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // Ten lookups run here and nine are checked. The block either returns a binding or falls
    // through with id set to the failing one.
    missingId: {
      id = R.id.borderlayout;
      View borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      id = R.id.buttonSearch;
      MenuButton buttonSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearch == null) {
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

      id = R.id.expandable_icon;
      MenuButton expandableIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandableIcon == null) {
        break missingId;
      }

      // No check: if freespace is absent it stays null and binding carries on to header.
      id = R.id.freespace;
      Space freespace = ViewBindings.findChildViewById(rootView, id);

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.label2;
      MyTextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.listview1;
      BaseGridView listview1 = ViewBindings.findChildViewById(rootView, id);
      if (listview1 == null) {
        break missingId;
      }

      // No cast here, unlike the bindings that keep a typed root, so the root's class is not
      // constrained.
      View mainlayout = rootView;

      // rootView and mainlayout are passed as the same reference.
      return new SettingsBinding(rootView, borderlayout, buttonSearch, buttonfake, devider1, edit1,
          expandableIcon, freespace, header, label2, listview1, mainlayout);
    }
    // Turns the id of the first missing required view into its resource name, which the exception
    // below reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
