/*
 * Gives typed access to the views of the progress_preview layout, whose root is a RelativeLayout.
 * Callers either inflate the layout through one of the two inflate methods or pass an existing
 * view to bind. Both routes end in bind, which looks up each child by ID under the root and hands
 * all the views to the private constructor. Every looked-up view except paneledit is required: the
 * first one not found stops the lookup, and bind throws a NullPointerException naming its
 * resource. The binding only holds references, so the views still live in whatever hierarchy the
 * root is part of.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyEditText;

public final class ProgressPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MenuButton buttonCancel;

  @NonNull
  public final MenuButton buttonOk;

  @NonNull
  public final MenuButton buttonPageNext;

  @NonNull
  public final MenuButton buttonPagePrev;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final MyEditText edit1;

  @NonNull
  public final FrameLayout frame1;

  /**
   * Same object as the root view: bind fills it by casting the root, not by searching the
   * children.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final ConstraintLayout mainmenuborderpanel;

  /**
   * Nullable because bind looks it up without a missing-ID check, so it stays null when the
   * inflated layout has no view with this ID.
   */
  @Nullable
  public final ConstraintLayout paneledit;

  @NonNull
  public final AppCompatRadioButton radioButton1;

  @NonNull
  public final AppCompatRadioButton radioButton2;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final SeekBar seekBar1;

  private ProgressPreviewBinding(@NonNull RelativeLayout rootView, @NonNull MenuButton buttonCancel,
      @NonNull MenuButton buttonOk, @NonNull MenuButton buttonPageNext,
      @NonNull MenuButton buttonPagePrev, @NonNull Button buttonfake, @NonNull MyEditText edit1,
      @NonNull FrameLayout frame1, @NonNull RelativeLayout mainlayout,
      @NonNull ConstraintLayout mainmenuborderpanel, @Nullable ConstraintLayout paneledit,
      @NonNull AppCompatRadioButton radioButton1, @NonNull AppCompatRadioButton radioButton2,
      @NonNull RadioGroup radioGroup, @NonNull SeekBar seekBar1) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.buttonPageNext = buttonPageNext;
    this.buttonPagePrev = buttonPagePrev;
    this.buttonfake = buttonfake;
    this.edit1 = edit1;
    this.frame1 = frame1;
    this.mainlayout = mainlayout;
    this.mainmenuborderpanel = mainmenuborderpanel;
    this.paneledit = paneledit;
    this.radioButton1 = radioButton1;
    this.radioButton2 = radioButton2;
    this.radioGroup = radioGroup;
    this.seekBar1 = seekBar1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, so the caller must add getRoot()
    // to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the parent only supplies layout params here; attaching
    // separately below makes the returned root the layout's own root, whereas inflating with true
    // would return the parent instead.
    View root = inflater.inflate(R.layout.progress_preview, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, because a null parent makes this call throw
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing required view, with its ID in id.
    int id;
    // id is reassigned before each required lookup, so after a break it still holds the ID that
    // failed, and the code after the block can report it.
    missingId: {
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

      id = R.id.buttonPageNext;
      MenuButton buttonPageNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonPageNext == null) {
        break missingId;
      }

      id = R.id.buttonPagePrev;
      MenuButton buttonPagePrev = ViewBindings.findChildViewById(rootView, id);
      if (buttonPagePrev == null) {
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

      id = R.id.frame1;
      FrameLayout frame1 = ViewBindings.findChildViewById(rootView, id);
      if (frame1 == null) {
        break missingId;
      }

      // The root itself serves as mainlayout; this cast, like the one in the constructor call,
      // throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.mainmenuborderpanel;
      ConstraintLayout mainmenuborderpanel = ViewBindings.findChildViewById(rootView, id);
      if (mainmenuborderpanel == null) {
        break missingId;
      }

      // No break here and id is not updated, so a missing paneledit leaves the field null instead
      // of failing the bind.
      ConstraintLayout paneledit = ViewBindings.findChildViewById(rootView, R.id.paneledit);

      id = R.id.radioButton1;
      AppCompatRadioButton radioButton1 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton1 == null) {
        break missingId;
      }

      id = R.id.radioButton2;
      AppCompatRadioButton radioButton2 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton2 == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.seekBar1;
      SeekBar seekBar1 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar1 == null) {
        break missingId;
      }

      // Reached only when every required lookup found its view.
      return new ProgressPreviewBinding((RelativeLayout) rootView, buttonCancel, buttonOk,
          buttonPageNext, buttonPagePrev, buttonfake, edit1, frame1, mainlayout, mainmenuborderpanel,
          paneledit, radioButton1, radioButton2, radioGroup, seekBar1);
    }
    // Turns the numeric ID of the first missing view into its full resource name, for example
    // "com.obrovex.alreadertest:id/buttonOk" when buttonOk was the one not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
