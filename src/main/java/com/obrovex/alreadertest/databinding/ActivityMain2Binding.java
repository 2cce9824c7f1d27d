/*
 * Binds the views of the activity_main2 layout to typed, non-null fields so callers can reach them
 * without repeated lookups. Either inflate the layout, which then hands the new root to bind, or
 * call bind directly on a view tree that already exists. bind treats the root itself as the bright
 * layout and looks up sixteen descendants by id in a fixed order. It stops at the first view it
 * cannot find and throws an exception that names that id. On success every public field holds a
 * view from the same tree.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.PageCurlGLSurface;
import com.obrovex.viscomp.TBrightLayout;
import com.obrovex.viscomp.TClockFrame;
import com.obrovex.viscomp.TMainTextView;
import com.obrovex.viscomp.TStatusView;
import com.obrovex.viscomp.dialogs.MenuButton;

public final class ActivityMain2Binding implements ViewBinding {
  /**
   * The same object as bright. It is kept in its own field so that getRoot can return the tree's
   * root under the ViewBinding contract.
   */
  @NonNull
  private final TBrightLayout rootView;

  @NonNull
  public final TBrightLayout bright;

  @NonNull
  public final MenuButton buttonAddBookmark;

  @NonNull
  public final MenuButton buttonClose;

  @NonNull
  public final MenuButton buttonCopy;

  @NonNull
  public final MenuButton buttonDictionary;

  @NonNull
  public final MenuButton buttonLeft;

  @NonNull
  public final MenuButton buttonRight;

  @NonNull
  public final MenuButton buttonShareLast;

  @NonNull
  public final MenuButton buttonShareText;

  @NonNull
  public final MenuButton buttonTTS;

  @NonNull
  public final TClockFrame clock;

  @NonNull
  public final TStatusView header;

  @NonNull
  public final LinearLayout menuSelect;

  @NonNull
  public final PageCurlGLSurface scroll;

  @NonNull
  public final TStatusView status;

  @NonNull
  public final TMainTextView text;

  @NonNull
  public final TextView textInfo;

  /**
   * Only bind calls this, and only after all sixteen lookups succeeded, so no field is ever null
   * once an instance exists.
   */
  private ActivityMain2Binding(@NonNull TBrightLayout rootView, @NonNull TBrightLayout bright,
      @NonNull MenuButton buttonAddBookmark, @NonNull MenuButton buttonClose,
      @NonNull MenuButton buttonCopy, @NonNull MenuButton buttonDictionary,
      @NonNull MenuButton buttonLeft, @NonNull MenuButton buttonRight,
      @NonNull MenuButton buttonShareLast, @NonNull MenuButton buttonShareText,
      @NonNull MenuButton buttonTTS, @NonNull TClockFrame clock, @NonNull TStatusView header,
      @NonNull LinearLayout menuSelect, @NonNull PageCurlGLSurface scroll,
      @NonNull TStatusView status, @NonNull TMainTextView text, @NonNull TextView textInfo) {
    this.rootView = rootView;
    this.bright = bright;
    this.buttonAddBookmark = buttonAddBookmark;
    this.buttonClose = buttonClose;
    this.buttonCopy = buttonCopy;
    this.buttonDictionary = buttonDictionary;
    this.buttonLeft = buttonLeft;
    this.buttonRight = buttonRight;
    this.buttonShareLast = buttonShareLast;
    this.buttonShareText = buttonShareText;
    this.buttonTTS = buttonTTS;
    this.clock = clock;
    this.header = header;
    this.menuSelect = menuSelect;
    this.scroll = scroll;
    this.status = status;
    this.text = text;
    this.textInfo = textInfo;
  }

  @Override
  @NonNull
  public TBrightLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root is not attached and gets no layout params from a parent. The
   * caller must add getRoot() to a hierarchy or set it as the content view.
   */
  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the new root. With true it would
    // return the parent, and bind would then cast and search the wrong view.
    View root = inflater.inflate(R.layout.activity_main2, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a ClassCastException if rootView is not a TBrightLayout, and a NullPointerException
   * naming the first required id it cannot find under rootView.
   */
  @NonNull
  public static ActivityMain2Binding bind(@NonNull View rootView) {
    // Each step updates id before its lookup, so after a break it holds the id that failed and the
    // code after the block can report it.
    int id;
    missingId: {
      // The root is the bright view itself, so no lookup is done for it. A root of another type
      // fails here before any child is searched.
      TBrightLayout bright = (TBrightLayout) rootView;

      // When several views are missing, only the first in this order is reported. For example,
      // with both clock and status absent, the message names clock.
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

      id = R.id.buttonLeft;
      MenuButton buttonLeft = ViewBindings.findChildViewById(rootView, id);
      if (buttonLeft == null) {
        break missingId;
      }

      id = R.id.buttonRight;
      MenuButton buttonRight = ViewBindings.findChildViewById(rootView, id);
      if (buttonRight == null) {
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

      id = R.id.buttonTTS;
      MenuButton buttonTTS = ViewBindings.findChildViewById(rootView, id);
      if (buttonTTS == null) {
        break missingId;
      }

      id = R.id.clock;
      TClockFrame clock = ViewBindings.findChildViewById(rootView, id);
      if (clock == null) {
        break missingId;
      }

      id = R.id.header;
      TStatusView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.menuSelect;
      LinearLayout menuSelect = ViewBindings.findChildViewById(rootView, id);
      if (menuSelect == null) {
        break missingId;
      }

      id = R.id.scroll;
      PageCurlGLSurface scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.status;
      TStatusView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.text;
      TMainTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.textInfo;
      TextView textInfo = ViewBindings.findChildViewById(rootView, id);
      if (textInfo == null) {
        break missingId;
      }

      // rootView and bright refer to the same object. It is passed twice to fill both the root
      // field and the public bright field.
      return new ActivityMain2Binding((TBrightLayout) rootView, bright, buttonAddBookmark,
          buttonClose, buttonCopy, buttonDictionary, buttonLeft, buttonRight, buttonShareLast,
          buttonShareText, buttonTTS, clock, header, menuSelect, scroll, status, text, textInfo);
    }
    // getResourceName turns the numeric id into its full resource name, so the message says which
    // view was missing rather than giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
