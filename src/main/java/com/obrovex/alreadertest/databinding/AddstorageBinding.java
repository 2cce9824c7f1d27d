/*
 * Binds the addstorage layout: a RelativeLayout root holding a ScrollView, a Button, four
 * MyEditText fields, four MyTextView labels, a BaseSpinner and a SwitchPlus. Both inflate
 * overloads create the view tree and then delegate to bind, which is also the entry point for a
 * view inflated elsewhere. bind resolves the children one by one, in a fixed order, and constructs
 * the binding only once all of them are found. The first missing child ends the search and is
 * reported by its resource name.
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
import com.obrovex.viscomp.dialogs.SwitchPlus;

public final class AddstorageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ScrollView borderlayout;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final MyEditText edithost;

  @NonNull
  public final MyEditText editname;

  @NonNull
  public final MyEditText editpassword;

  @NonNull
  public final MyEditText edituser;

  @NonNull
  public final MyTextView labelhost;

  @NonNull
  public final MyTextView labelname;

  @NonNull
  public final MyTextView labelpassword;

  @NonNull
  public final MyTextView labeltype;

  /**
   * Set from the root view itself, not from a lookup, so it is identical to what getRoot returns.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final BaseSpinner spinnerType;

  @NonNull
  public final SwitchPlus switch1;

  private AddstorageBinding(@NonNull RelativeLayout rootView, @NonNull ScrollView borderlayout,
      @NonNull Button buttonfake, @NonNull MyEditText edithost, @NonNull MyEditText editname,
      @NonNull MyEditText editpassword, @NonNull MyEditText edituser,
      @NonNull MyTextView labelhost, @NonNull MyTextView labelname,
      @NonNull MyTextView labelpassword, @NonNull MyTextView labeltype,
      @NonNull RelativeLayout mainlayout, @NonNull BaseSpinner spinnerType,
      @NonNull SwitchPlus switch1) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonfake = buttonfake;
    this.edithost = edithost;
    this.editname = editname;
    this.editpassword = editpassword;
    this.edituser = edituser;
    this.labelhost = labelhost;
    this.labelname = labelname;
    this.labelpassword = labelpassword;
    this.labeltype = labeltype;
    this.mainlayout = mainlayout;
    this.spinnerType = spinnerType;
    this.switch1 = switch1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddstorageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the returned root is detached and its layout
    // params are not built from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddstorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only so that it can build layout params; the flag stays
    // false, and the single optional attach happens below.
    View root = inflater.inflate(R.layout.addstorage, parent, false);
    // When attachToParent is true, parent must not be null, because addView is invoked on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the freshly inflated root, whose type matches the RelativeLayout cast that
    // bind performs.
    return bind(root);
  }

  /**
   * rootView must be an addstorage root. Each child is searched for below it, and the lookup
   * sequence determines which absent id gets reported.
   */
  @NonNull
  public static AddstorageBinding bind(@NonNull View rootView) {
    // Each id is set before its lookup, so a missing view is reported by name.
    int id;
    // A break from this block bypasses the return and lands on the exception path. The block
    // itself only exits normally through that return.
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

      id = R.id.editname;
      MyEditText editname = ViewBindings.findChildViewById(rootView, id);
      if (editname == null) {
        break missingId;
      }

      id = R.id.editpassword;
      MyEditText editpassword = ViewBindings.findChildViewById(rootView, id);
      if (editpassword == null) {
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

      id = R.id.labelname;
      MyTextView labelname = ViewBindings.findChildViewById(rootView, id);
      if (labelname == null) {
        break missingId;
      }

      id = R.id.labelpassword;
      MyTextView labelpassword = ViewBindings.findChildViewById(rootView, id);
      if (labelpassword == null) {
        break missingId;
      }

      id = R.id.labeltype;
      MyTextView labeltype = ViewBindings.findChildViewById(rootView, id);
      if (labeltype == null) {
        break missingId;
      }

      // No id is assigned here, so a failure on this cast surfaces as ClassCastException and not
      // as the missing-view error.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.spinnerType;
      BaseSpinner spinnerType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerType == null) {
        break missingId;
      }

      // switch1 is looked up last, so it is checked only after every earlier child was found. If
      // it and an earlier view are both absent, the earlier one is named.
      id = R.id.switch1;
      SwitchPlus switch1 = ViewBindings.findChildViewById(rootView, id);
      if (switch1 == null) {
        break missingId;
      }

      // The root is supplied twice, once as the private root and once as mainlayout.
      return new AddstorageBinding((RelativeLayout) rootView, borderlayout, buttonfake, edithost,
          editname, editpassword, edituser, labelhost, labelname, labelpassword, labeltype,
          mainlayout, spinnerType, switch1);
    }
    // id is the failed lookup's id, for example "com.obrovex.alreadertest:id/switch1" in the
    // message when switch1 is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null ensures that no binding exists with an unresolved field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
