/*
 * Binds the views of the openfile_onyx layout, namely MenuButton views, a spinner, an ellipsizing
 * text view, a grid and several containers, to typed fields. The inflate methods create the tree
 * and pass it to bind, which looks up each child by id. Eleven of these lookups must succeed, or
 * bind throws naming the first missing id, while buttonHome and devider2 are stored even when
 * null. The root must be a RelativeLayout and serves both as the returned root and as mainlayout.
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
import com.obrovex.viscomp.MyEllipsizingTextView;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MenuButton;

public final class OpenfileOnyxBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout borderlayout;

  /**
   * May be null, so callers must check it before use, unlike the non-null fields below it.
   */
  @Nullable
  public final MenuButton buttonHome;

  @NonNull
  public final MenuButton buttonNext;

  @NonNull
  public final MenuButton buttonPrev;

  @NonNull
  public final MenuButton buttonSearch;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final ConstraintLayout devider1;

  /**
   * Nullable like buttonHome: bind looks it up but does not require it, so any code using it must
   * handle null.
   */
  @Nullable
  public final ConstraintLayout devider2;

  @NonNull
  public final MenuButton expandableIcon;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final MyEllipsizingTextView label2;

  @NonNull
  public final BaseGridView listview1;

  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final BaseSpinner spinnerType;

  /**
   * Only buttonHome and devider2 can arrive null; bind has null-checked every other view argument.
   */
  private OpenfileOnyxBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @Nullable MenuButton buttonHome,
      @NonNull MenuButton buttonNext, @NonNull MenuButton buttonPrev,
      @NonNull MenuButton buttonSearch, @NonNull Button buttonfake,
      @NonNull ConstraintLayout devider1, @Nullable ConstraintLayout devider2,
      @NonNull MenuButton expandableIcon, @NonNull ConstraintLayout header,
      @NonNull MyEllipsizingTextView label2, @NonNull BaseGridView listview1,
      @NonNull RelativeLayout mainlayout, @NonNull BaseSpinner spinnerType) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonHome = buttonHome;
    this.buttonNext = buttonNext;
    this.buttonPrev = buttonPrev;
    this.buttonSearch = buttonSearch;
    this.buttonfake = buttonfake;
    this.devider1 = devider1;
    this.devider2 = devider2;
    this.expandableIcon = expandableIcon;
    this.header = header;
    this.label2 = label2;
    this.listview1 = listview1;
    this.mainlayout = mainlayout;
    this.spinnerType = spinnerType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpenfileOnyxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpenfileOnyxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attachment happens through
    // addView, and that call needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.openfile_onyx, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpenfileOnyxBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id set to the view that failed. For example, if buttonPrev is absent, id
    // holds R.id.buttonPrev and the exception names that resource, while an absent buttonHome
    // never reaches a break.
    missingId: {
      id = R.id.borderlayout;
      ConstraintLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      // buttonHome is optional and may be absent in some layout variants
      id = R.id.buttonHome;
      MenuButton buttonHome = ViewBindings.findChildViewById(rootView, id);

      id = R.id.buttonNext;
      MenuButton buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.buttonPrev;
      MenuButton buttonPrev = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrev == null) {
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

      id = R.id.devider2;
      // There is no null check here, so a tree without devider2 still binds and the field is
      // simply null.
      ConstraintLayout devider2 = ViewBindings.findChildViewById(rootView, id);

      // The resource id is expandable_icon, with an underscore, while the field is expandableIcon;
      // renaming the id in the layout changes this R.id constant and this lookup with it.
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

      id = R.id.label2;
      MyEllipsizingTextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.listview1;
      BaseGridView listview1 = ViewBindings.findChildViewById(rootView, id);
      if (listview1 == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so its place between listview1 and spinnerType
      // does not change which id a failed lookup reports; a root that is not a RelativeLayout
      // throws ClassCastException here, before spinnerType is checked.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.spinnerType;
      BaseSpinner spinnerType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerType == null) {
        break missingId;
      }

      return new OpenfileOnyxBinding((RelativeLayout) rootView, borderlayout, buttonHome, buttonNext,
          buttonPrev, buttonSearch, buttonfake, devider1, devider2, expandableIcon, header, label2,
          listview1, mainlayout, spinnerType);
    }
    // Builds the message from the resource name of the failed id, not its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
