/*
 * Binds the inflated message view, a relative layout holding constraint layouts, two guidelines, a
 * label, a text view, three menu buttons and a plain button, to typed public fields. inflate
 * builds the tree from the messageview layout and hands it to bind. bind looks up every child by
 * id and either builds the binding or throws, naming the first absent view. Every field here is
 * required and non-null.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyTextView;

public final class MessageviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout borderlayout;

  @NonNull
  public final MenuButton buttonCancel;

  @NonNull
  public final MenuButton buttonInfo;

  @NonNull
  public final MenuButton buttonOk;

  @NonNull
  public final Button buttonfake;

  /**
   * Guidelines are looked up like any other view, so a layout missing either guideline fails
   * binding even though guidelines only position other views.
   */
  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final MyTextView label1;

  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final ConstraintLayout settingsconfirm;

  /**
   * text1 is a plain TextView while label1 is a MyTextView, so the two differ in type, not just in
   * id.
   */
  @NonNull
  public final TextView text1;

  /**
   * bind is the only caller; it passes each argument in declaration order after null-checking
   * every looked-up one.
   */
  private MessageviewBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull MenuButton buttonCancel,
      @NonNull MenuButton buttonInfo, @NonNull MenuButton buttonOk, @NonNull Button buttonfake,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull MyTextView label1, @NonNull RelativeLayout mainlayout,
      @NonNull ConstraintLayout settingsconfirm, @NonNull TextView text1) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonCancel = buttonCancel;
    this.buttonInfo = buttonInfo;
    this.buttonOk = buttonOk;
    this.buttonfake = buttonfake;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.label1 = label1;
    this.mainlayout = mainlayout;
    this.settingsconfirm = settingsconfirm;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to derive layout params during inflation; the root is attached
    // afterwards only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.messageview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each null lookup breaks to the throw with id still set to that lookup's id, so only the
    // first absent view in this order is reported.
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

      id = R.id.buttonInfo;
      MenuButton buttonInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonInfo == null) {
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

      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.label1;
      MyTextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      // mainlayout is the root itself, cast rather than looked up; a root that is not a
      // RelativeLayout throws ClassCastException here.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.settingsconfirm;
      ConstraintLayout settingsconfirm = ViewBindings.findChildViewById(rootView, id);
      if (settingsconfirm == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      return new MessageviewBinding((RelativeLayout) rootView, borderlayout, buttonCancel,
          buttonInfo, buttonOk, buttonfake, guidelineLeft, guidelineRight, label1, mainlayout,
          settingsconfirm, text1);
    }
    // id holds the failing lookup's id; its resource name makes the NullPointerException message
    // point at the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
