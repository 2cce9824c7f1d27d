/*
 * Inflates or wraps the tts_select layout and exposes its border panel, six MenuButtons,
 * buttonfake and the root as typed fields. inflate leads to bind, which looks up eight children in
 * order and throws a NullPointerException naming the first absent one. Otherwise bind casts the
 * root to RelativeLayout and builds the binding, so rootView and mainlayout end up as the same
 * view.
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

public final class TtsSelectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout borderlayout;

  @NonNull
  public final MenuButton buttonAddBookmark;

  @NonNull
  public final MenuButton buttonClose;

  @NonNull
  public final MenuButton buttonCopy;

  @NonNull
  public final MenuButton buttonDictionary;

  @NonNull
  public final MenuButton buttonShareLast;

  @NonNull
  public final MenuButton buttonShareText;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final RelativeLayout mainlayout;

  private TtsSelectBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout borderlayout, @NonNull MenuButton buttonAddBookmark,
      @NonNull MenuButton buttonClose, @NonNull MenuButton buttonCopy,
      @NonNull MenuButton buttonDictionary, @NonNull MenuButton buttonShareLast,
      @NonNull MenuButton buttonShareText, @NonNull Button buttonfake,
      @NonNull RelativeLayout mainlayout) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.buttonAddBookmark = buttonAddBookmark;
    this.buttonClose = buttonClose;
    this.buttonCopy = buttonCopy;
    this.buttonDictionary = buttonDictionary;
    this.buttonShareLast = buttonShareLast;
    this.buttonShareText = buttonShareText;
    this.buttonfake = buttonfake;
    this.mainlayout = mainlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TtsSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TtsSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, with parent only guiding its layout params. attachToParent
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.tts_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TtsSelectBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.borderlayout;
      // Searches the root's descendants for this id. A null result means the layout lacks that
      // view, and the break below carries its id out of the block.
      ConstraintLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      id = R.id.buttonAddBookmark;
      MenuButton buttonAddBookmark = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddBookmark == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      MenuButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonCopy;
      MenuButton buttonCopy = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopy == null) {
        break missingId;
      }

      id = R.id.buttonDictionary;
      MenuButton buttonDictionary = ViewBindings.findChildViewById(rootView, id);
      if (buttonDictionary == null) {
        break missingId;
      }

      id = R.id.buttonShareLast;
      MenuButton buttonShareLast = ViewBindings.findChildViewById(rootView, id);
      if (buttonShareLast == null) {
        break missingId;
      }

      id = R.id.buttonShareText;
      MenuButton buttonShareText = ViewBindings.findChildViewById(rootView, id);
      if (buttonShareText == null) {
        break missingId;
      }

      id = R.id.buttonfake;
      Button buttonfake = ViewBindings.findChildViewById(rootView, id);
      if (buttonfake == null) {
        break missingId;
      }

      // The cast runs only after all eight lookups succeed, so a root of another type throws
      // ClassCastException here instead of the missing-view error.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      return new TtsSelectBinding((RelativeLayout) rootView, borderlayout, buttonAddBookmark,
          buttonClose, buttonCopy, buttonDictionary, buttonShareLast, buttonShareText, buttonfake,
          mainlayout);
    }
    // For example, if buttonCopy is absent, the first three lookups pass and id stays
    // R.id.buttonCopy. The message then ends with the package:id/buttonCopy resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
