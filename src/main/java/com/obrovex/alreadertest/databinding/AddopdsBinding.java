/*
 * Holds typed references to the views of the addopds layout: a RelativeLayout root, a ScrollView,
 * a Button, four MyEditText fields, five MyTextView labels and a BaseSpinner. Callers either
 * inflate the layout through one of the inflate methods, which pass the new root to bind, or call
 * bind on a root they already hold. bind looks up each child once, in a fixed order. It builds the
 * binding, whose fields are all final, only when every lookup succeeds; otherwise it throws,
 * naming the first id that was not found.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MyEditText;
import com.obrovex.viscomp.dialogs.MyTextView;

public final class AddopdsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ScrollView borderlayout;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final MyEditText edithost;

  @NonNull
  public final MyEditText editpassword;

  @NonNull
  public final MyEditText editproxy;

  @NonNull
  public final MyEditText edituser;

  @NonNull
  public final MyTextView labelhost;

  @NonNull
  public final MyTextView labellost1;

  @NonNull
  public final MyTextView labelpassword;

  @NonNull
  public final MyTextView labelproxy;

  @NonNull
  public final MyTextView labeltype;

  /**
   * Not looked up by id: bind uses the root view itself here, so this field and getRoot return one
   * instance.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final BaseSpinner spinnerType;

  private AddopdsBinding(@NonNull RelativeLayout rootView, @NonNull ScrollView borderlayout,
      @NonNull Button buttonfake, @NonNull MyEditText edithost, @NonNull MyEditText editpassword,
      @NonNull MyEditText editproxy, @NonNull MyEditText edituser, @NonNull MyTextView labelhost,
      @NonNull MyTextView labellost1, @NonNull MyTextView labelpassword,
      @NonNull MyTextView labelproxy, @NonNull MyTextView labeltype,
      @NonNull RelativeLayout mainlayout, @NonNull BaseSpinner spinnerType) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonfake = buttonfake;
    this.edithost = edithost;
    this.editpassword = editpassword;
    this.editproxy = editproxy;
    this.edituser = edituser;
    this.labelhost = labelhost;
    this.labellost1 = labellost1;
    this.labelpassword = labelpassword;
    this.labelproxy = labelproxy;
    this.labeltype = labeltype;
    this.mainlayout = mainlayout;
    this.spinnerType = spinnerType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddopdsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent from which to build layout params for the root,
    // and the view is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddopdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed here only so that the inflater can build layout params for the root,
    // while the false flag leaves attaching to the next step. This way the root is added at most
    // once.
    View root = inflater.inflate(R.layout.addopds, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root returned by the inflater is the layout's top-level RelativeLayout, so it satisfies
    // the cast that bind makes.
    return bind(root);
  }

  /**
   * rootView must be the root of an addopds layout, and the children are searched below it. If
   * several ids are absent, the order of the lookups decides which one the error names.
   */
  @NonNull
  public static AddopdsBinding bind(@NonNull View rootView) {
    // Each id is set before its lookup, so a missing view is reported by name.
    int id;
    // Any break skips the constructor call and falls through to the error path after the block.
    // Success leaves only by the return inside it.
    missingId: {
      id = R.id.borderlayout;
      ScrollView borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      id = R.id.buttonfake;
      Button buttonfake = ViewBindings.findChildViewById(rootView, id);
      if (buttonfake == null) {
        break missingId;
      }

      id = R.id.edithost;
      MyEditText edithost = ViewBindings.findChildViewById(rootView, id);
      if (edithost == null) {
        break missingId;
      }

      id = R.id.editpassword;
      MyEditText editpassword = ViewBindings.findChildViewById(rootView, id);
      if (editpassword == null) {
        break missingId;
      }

      id = R.id.editproxy;
      MyEditText editproxy = ViewBindings.findChildViewById(rootView, id);
      if (editproxy == null) {
        break missingId;
      }

      id = R.id.edituser;
      MyEditText edituser = ViewBindings.findChildViewById(rootView, id);
      if (edituser == null) {
        break missingId;
      }

      id = R.id.labelhost;
      MyTextView labelhost = ViewBindings.findChildViewById(rootView, id);
      if (labelhost == null) {
        break missingId;
      }

      id = R.id.labellost1;
      MyTextView labellost1 = ViewBindings.findChildViewById(rootView, id);
      if (labellost1 == null) {
        break missingId;
      }

      id = R.id.labelpassword;
      MyTextView labelpassword = ViewBindings.findChildViewById(rootView, id);
      if (labelpassword == null) {
        break missingId;
      }

      id = R.id.labelproxy;
      MyTextView labelproxy = ViewBindings.findChildViewById(rootView, id);
      if (labelproxy == null) {
        break missingId;
      }

      id = R.id.labeltype;
      MyTextView labeltype = ViewBindings.findChildViewById(rootView, id);
      if (labeltype == null) {
        break missingId;
      }

      // There is no lookup here, so id still holds labeltype's value. If the root is not a
      // RelativeLayout, the cast throws ClassCastException rather than the NullPointerException
      // below.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.spinnerType;
      BaseSpinner spinnerType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerType == null) {
        break missingId;
      }

      // rootView fills both the private root and the public mainlayout field.
      return new AddopdsBinding((RelativeLayout) rootView, borderlayout, buttonfake, edithost,
          editpassword, editproxy, edituser, labelhost, labellost1, labelpassword, labelproxy,
          labeltype, mainlayout, spinnerType);
    }
    // id still holds the lookup that returned null. getResourceName yields "package:type/entry",
    // for example "com.obrovex.alreadertest:id/edithost" when edithost is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with an exception means bind never returns a binding with a null field, which keeps
    // the fields' @NonNull annotations true.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
