/*
 * Gives typed access to the share chooser layout: a header and border area, a grid view, two
 * labels, OK, cancel and expand menu buttons, a divider layout and a plain button. The inflate
 * overloads build the tree from the layout resource and pass it to bind. bind checks every
 * required child by id and returns one immutable holder, or throws with the resource name of the
 * first id not found. The root must be a RelativeLayout, and mainlayout is that same root.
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
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyTextView;

public final class SharechooserBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout borderlayout;

  @NonNull
  public final MenuButton buttonCancel;

  @NonNull
  public final MenuButton buttonOk;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final ConstraintLayout devider1;

  /**
   * Bound from the id expandable_icon; the field name is the camel-case form of that id.
   */
  @NonNull
  public final MenuButton expandableIcon;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final MyTextView label1;

  @NonNull
  public final MyTextView label2;

  @NonNull
  public final BaseGridView listview1;

  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final ConstraintLayout settingsconfirm;

  private SharechooserBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull MenuButton buttonCancel,
      @NonNull MenuButton buttonOk, @NonNull Button buttonfake,
      @NonNull ConstraintLayout devider1, @NonNull MenuButton expandableIcon,
      @NonNull ConstraintLayout header, @NonNull MyTextView label1, @NonNull MyTextView label2,
      @NonNull BaseGridView listview1, @NonNull RelativeLayout mainlayout,
      @NonNull ConstraintLayout settingsconfirm) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.buttonfake = buttonfake;
    this.devider1 = devider1;
    this.expandableIcon = expandableIcon;
    this.header = header;
    this.label1 = label1;
    this.label2 = label2;
    this.listview1 = listview1;
    this.mainlayout = mainlayout;
    this.settingsconfirm = settingsconfirm;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached with a null parent, so root layout_ attributes are not resolved against any
   * container.
   */
  @NonNull
  public static SharechooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done by addView after inflation rather than by the inflater. parent must be
   * non-null when attachToParent is true, or addView throws NullPointerException.
   */
  @NonNull
  public static SharechooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sharechooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharechooserBinding bind(@NonNull View rootView) {
    int id;
    // Every step stores id before its lookup, so on break the shared id still names the absent
    // view. For example, with borderlayout present but buttonCancel missing, the exception names
    // buttonCancel and no later view is checked.
    missingId: {
      id = R.id.borderlayout;
      ConstraintLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      MenuButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      MenuButton buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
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

      id = R.id.expandable_icon;
      MenuButton expandableIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandableIcon == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.label1;
      MyTextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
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

      // Taken by cast since findChildViewById searches below the root, not the root itself. This
      // cast runs before the settingsconfirm lookup, so a root that is not a RelativeLayout throws
      // ClassCastException even when settingsconfirm is missing.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.settingsconfirm;
      ConstraintLayout settingsconfirm = ViewBindings.findChildViewById(rootView, id);
      if (settingsconfirm == null) {
        break missingId;
      }

      return new SharechooserBinding((RelativeLayout) rootView, borderlayout, buttonCancel,
          buttonOk, buttonfake, devider1, expandableIcon, header, label1, label2, listview1,
          mainlayout, settingsconfirm);
    }
    // getResourceName returns the full package:type/entry form, which becomes the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
