/*
 * Binds the srcedit layout to typed view references: inflate builds the view tree from
 * R.layout.srcedit, optionally attaches it to a parent, and hands it to bind. Bind looks up each
 * required child by id and builds one holder whose fields never change. The top element must be a
 * RelativeLayout, and it is stored twice, as root and as mainlayout. If any required child is
 * absent, bind throws a NullPointerException naming the first missing id in lookup order, so a
 * caller gets either a complete binding or an exception, never a partly filled one.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyEditText;
import com.obrovex.viscomp.dialogs.MyTextView;

/**
 * Generated implementation of <code>SrceditBinding</code>
 */
public final class SrceditBinding implements ViewBinding {
  /**
   * Top-level view of the inflated tree, returned by getRoot; bind passes the same object in as
   * mainlayout.
   */
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ConstraintLayout borderlayout;

  @NonNull
  public final MenuButton buttonOk;

  @NonNull
  public final MenuButton buttonSave;

  @NonNull
  public final MenuButton buttonTag;

  @NonNull
  public final MenuButton buttonUndo;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final MyEditText edit1;

  @NonNull
  public final ConstraintLayout layoutButtonEdit;

  /**
   * Not looked up by id: bind sets it to the root view itself, so it is always the same object as
   * root.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final ScrollView scrollMain;

  @NonNull
  public final ConstraintLayout settingsconfirm;

  @NonNull
  public final BaseSpinner spinner1;

  @NonNull
  public final MyTextView text1;

  /**
   * Private, so instances come only from bind after every required view has been found; each field
   * is assigned once here.
   */
  private SrceditBinding(@NonNull RelativeLayout root, @NonNull ConstraintLayout borderlayout,
      @NonNull MenuButton buttonOk, @NonNull MenuButton buttonSave, @NonNull MenuButton buttonTag,
      @NonNull MenuButton buttonUndo, @NonNull Button buttonfake, @NonNull MyEditText edit1,
      @NonNull ConstraintLayout layoutButtonEdit, @NonNull RelativeLayout mainlayout,
      @NonNull ScrollView scrollMain, @NonNull ConstraintLayout settingsconfirm,
      @NonNull BaseSpinner spinner1, @NonNull MyTextView text1) {
    this.root = root;
    this.borderlayout = borderlayout;
    this.buttonOk = buttonOk;
    this.buttonSave = buttonSave;
    this.buttonTag = buttonTag;
    this.buttonUndo = buttonUndo;
    this.buttonfake = buttonfake;
    this.edit1 = edit1;
    this.layoutButtonEdit = layoutButtonEdit;
    this.mainlayout = mainlayout;
    this.scrollMain = scrollMain;
    this.settingsconfirm = settingsconfirm;
    this.spinner1 = spinner1;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflate a new <code>SrceditBinding</code> instance from the <code>LayoutInflater</code>.
   */
  @NonNull
  public static SrceditBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to build LayoutParams from the root
    // element's layout attributes, so whoever adds the view later must supply its sizing.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new <code>SrceditBinding</code> instance from the <code>LayoutInflater</code>. If
   * <var>attachToParent</var> is true, the inflated layout will be attached to <var>root</var>.
   */
  @NonNull
  public static SrceditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent is used only to build
    // LayoutParams; inflate then returns the layout's own root rather than the parent, which is
    // the view bind expects.
    View rootView = inflater.inflate(R.layout.srcedit, root, false);
    // When attachToParent is true, root must be non-null, otherwise addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      root.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Bind the <var>rootView</var> to a new instance of <code>SrceditBinding</code>.
   *
   * @throws NullPointerException if a required view is not found by ID.
   */
  @NonNull
  public static SrceditBinding bind(@NonNull View rootView) {
    // Each step writes the id before its lookup, so after a break this still names the view that
    // was not found.
    int id;
    // Labeled block: a missing view breaks out to the throw below, while the success path returns
    // from inside, so the code after the block runs only on failure.
    missingId: {
      id = R.id.borderlayout;
      // The generic lookup casts to the declared type, so a view with this id but another class
      // fails here with ClassCastException rather than taking the missing-view path.
      ConstraintLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      MenuButton buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      MenuButton buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.buttonTag;
      MenuButton buttonTag = ViewBindings.findChildViewById(rootView, id);
      if (buttonTag == null) {
        break missingId;
      }

      id = R.id.buttonUndo;
      MenuButton buttonUndo = ViewBindings.findChildViewById(rootView, id);
      if (buttonUndo == null) {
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

      id = R.id.layoutButtonEdit;
      ConstraintLayout layoutButtonEdit = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtonEdit == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top element is not a RelativeLayout,
      // before the remaining lookups run.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.scrollMain;
      ScrollView scrollMain = ViewBindings.findChildViewById(rootView, id);
      if (scrollMain == null) {
        break missingId;
      }

      id = R.id.settingsconfirm;
      ConstraintLayout settingsconfirm = ViewBindings.findChildViewById(rootView, id);
      if (settingsconfirm == null) {
        break missingId;
      }

      id = R.id.spinner1;
      BaseSpinner spinner1 = ViewBindings.findChildViewById(rootView, id);
      if (spinner1 == null) {
        break missingId;
      }

      id = R.id.text1;
      MyTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null views.
      return new SrceditBinding((RelativeLayout) rootView, borderlayout, buttonOk, buttonSave,
          buttonTag, buttonUndo, buttonfake, edit1, layoutButtonEdit, mainlayout, scrollMain,
          settingsconfirm, spinner1, text1);
    }
    // Example: if edit1 is absent, the six earlier lookups succeed, id still holds R.id.edit1, and
    // the message ends with the resource name for id/edit1; later views such as spinner1 are not
    // checked at all.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
