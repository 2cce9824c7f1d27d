/*
 * Inflates or wraps the tts layout and exposes its buttons, voice spinner, timer text and panels
 * as typed final fields. The one-argument inflate forwards to the three-argument one, which
 * inflates detached, optionally adds the root to parent, and then calls bind. bind looks up
 * twenty-one children in a fixed order and throws a NullPointerException naming the first one that
 * is absent. Only when all are present does it build the binding through the private constructor.
 * The root is never looked up by id: it is cast and stored twice, as rootView and mainlayout2, so
 * both fields refer to one view.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.RelativeLayoutMouseGesture;

public final class TtsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayoutMouseGesture rootView;

  @NonNull
  public final MenuButton buttonAS;

  @NonNull
  public final MenuButton buttonBackLightDec;

  @NonNull
  public final MenuButton buttonBackLightInc;

  @NonNull
  public final MenuButton buttonBacklightAuto;

  @NonNull
  public final MenuButton buttonClose;

  @NonNull
  public final MenuButton buttonNext;

  @NonNull
  public final MenuButton buttonPrev;

  @NonNull
  public final MenuButton buttonRight;

  @NonNull
  public final MenuButton buttonShowHide;

  @NonNull
  public final MenuButton buttonSpeedMinus;

  @NonNull
  public final MenuButton buttonSpeedPlus;

  @NonNull
  public final MenuButton buttonTimer;

  @NonNull
  public final MenuButton buttonVolumeMinus;

  @NonNull
  public final MenuButton buttonVolumePlus;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final Space freespace;

  @NonNull
  public final RelativeLayoutMouseGesture mainlayout2;

  @NonNull
  public final LinearLayout mainmenubacklight;

  @NonNull
  public final LinearLayout mainmenuborderpanel;

  @NonNull
  public final BaseSpinner spinnerVoice;

  @NonNull
  public final TextView textTimer;

  @NonNull
  public final LinearLayout timerpanel;

  /**
   * Private, so instances come only from bind, after every lookup has returned non-null; that is
   * what backs the NonNull marks on the fields.
   */
  private TtsBinding(@NonNull RelativeLayoutMouseGesture rootView, @NonNull MenuButton buttonAS,
      @NonNull MenuButton buttonBackLightDec, @NonNull MenuButton buttonBackLightInc,
      @NonNull MenuButton buttonBacklightAuto, @NonNull MenuButton buttonClose,
      @NonNull MenuButton buttonNext, @NonNull MenuButton buttonPrev, @NonNull MenuButton buttonRight,
      @NonNull MenuButton buttonShowHide, @NonNull MenuButton buttonSpeedMinus,
      @NonNull MenuButton buttonSpeedPlus, @NonNull MenuButton buttonTimer,
      @NonNull MenuButton buttonVolumeMinus, @NonNull MenuButton buttonVolumePlus,
      @NonNull Button buttonfake, @NonNull Space freespace,
      @NonNull RelativeLayoutMouseGesture mainlayout2, @NonNull LinearLayout mainmenubacklight,
      @NonNull LinearLayout mainmenuborderpanel, @NonNull BaseSpinner spinnerVoice,
      @NonNull TextView textTimer, @NonNull LinearLayout timerpanel) {
    this.rootView = rootView;
    this.buttonAS = buttonAS;
    this.buttonBackLightDec = buttonBackLightDec;
    this.buttonBackLightInc = buttonBackLightInc;
    this.buttonBacklightAuto = buttonBacklightAuto;
    this.buttonClose = buttonClose;
    this.buttonNext = buttonNext;
    this.buttonPrev = buttonPrev;
    this.buttonRight = buttonRight;
    this.buttonShowHide = buttonShowHide;
    this.buttonSpeedMinus = buttonSpeedMinus;
    this.buttonSpeedPlus = buttonSpeedPlus;
    this.buttonTimer = buttonTimer;
    this.buttonVolumeMinus = buttonVolumeMinus;
    this.buttonVolumePlus = buttonVolumePlus;
    this.buttonfake = buttonfake;
    this.freespace = freespace;
    this.mainlayout2 = mainlayout2;
    this.mainmenubacklight = mainmenubacklight;
    this.mainmenuborderpanel = mainmenuborderpanel;
    this.spinnerVoice = spinnerVoice;
    this.textTimer = textTimer;
    this.timerpanel = timerpanel;
  }

  @Override
  @NonNull
  public RelativeLayoutMouseGesture getRoot() {
    return rootView;
  }

  @NonNull
  public static TtsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against any container, and the
    // caller must attach the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TtsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params suited to
    // parent's type without adding the view. The view is then added at most once, below.
    View root = inflater.inflate(R.layout.tts, parent, false);
    if (attachToParent) {
      // parent is Nullable, yet attachToParent true with a null parent throws a
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TtsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.buttonAS;
      // Lookups run in this order, and only the first missing view in the sequence is reported.
      // For example, if buttonNext and textTimer are both absent, the error names buttonNext.
      MenuButton buttonAS = ViewBindings.findChildViewById(rootView, id);
      if (buttonAS == null) {
        // break exits the labeled block with id unchanged, skipping all later lookups and the
        // constructor.
        break missingId;
      }

      id = R.id.buttonBackLightDec;
      MenuButton buttonBackLightDec = ViewBindings.findChildViewById(rootView, id);
      if (buttonBackLightDec == null) {
        break missingId;
      }

      id = R.id.buttonBackLightInc;
      MenuButton buttonBackLightInc = ViewBindings.findChildViewById(rootView, id);
      if (buttonBackLightInc == null) {
        break missingId;
      }

      id = R.id.buttonBacklightAuto;
      MenuButton buttonBacklightAuto = ViewBindings.findChildViewById(rootView, id);
      if (buttonBacklightAuto == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      MenuButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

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

      id = R.id.buttonRight;
      MenuButton buttonRight = ViewBindings.findChildViewById(rootView, id);
      if (buttonRight == null) {
        break missingId;
      }

      id = R.id.buttonShowHide;
      MenuButton buttonShowHide = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowHide == null) {
        break missingId;
      }

      id = R.id.buttonSpeedMinus;
      MenuButton buttonSpeedMinus = ViewBindings.findChildViewById(rootView, id);
      if (buttonSpeedMinus == null) {
        break missingId;
      }

      id = R.id.buttonSpeedPlus;
      MenuButton buttonSpeedPlus = ViewBindings.findChildViewById(rootView, id);
      if (buttonSpeedPlus == null) {
        break missingId;
      }

      id = R.id.buttonTimer;
      MenuButton buttonTimer = ViewBindings.findChildViewById(rootView, id);
      if (buttonTimer == null) {
        break missingId;
      }

      id = R.id.buttonVolumeMinus;
      MenuButton buttonVolumeMinus = ViewBindings.findChildViewById(rootView, id);
      if (buttonVolumeMinus == null) {
        break missingId;
      }

      id = R.id.buttonVolumePlus;
      MenuButton buttonVolumePlus = ViewBindings.findChildViewById(rootView, id);
      if (buttonVolumePlus == null) {
        break missingId;
      }

      id = R.id.buttonfake;
      Button buttonfake = ViewBindings.findChildViewById(rootView, id);
      if (buttonfake == null) {
        break missingId;
      }

      id = R.id.freespace;
      Space freespace = ViewBindings.findChildViewById(rootView, id);
      if (freespace == null) {
        break missingId;
      }

      // This cast comes after sixteen lookups. If any of those sixteen views is absent, a root of
      // the wrong type still gets the missing-view NullPointerException first; otherwise this cast
      // throws ClassCastException.
      RelativeLayoutMouseGesture mainlayout2 = (RelativeLayoutMouseGesture) rootView;

      id = R.id.mainmenubacklight;
      LinearLayout mainmenubacklight = ViewBindings.findChildViewById(rootView, id);
      if (mainmenubacklight == null) {
        break missingId;
      }

      id = R.id.mainmenuborderpanel;
      LinearLayout mainmenuborderpanel = ViewBindings.findChildViewById(rootView, id);
      if (mainmenuborderpanel == null) {
        break missingId;
      }

      id = R.id.spinnerVoice;
      // findChildViewById's result is cast to the variable's type at this assignment, so a view
      // with this id but of another class throws ClassCastException here rather than giving null.
      BaseSpinner spinnerVoice = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVoice == null) {
        break missingId;
      }

      id = R.id.textTimer;
      TextView textTimer = ViewBindings.findChildViewById(rootView, id);
      if (textTimer == null) {
        break missingId;
      }

      id = R.id.timerpanel;
      LinearLayout timerpanel = ViewBindings.findChildViewById(rootView, id);
      if (timerpanel == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null.
      return new TtsBinding((RelativeLayoutMouseGesture) rootView, buttonAS, buttonBackLightDec,
          buttonBackLightInc, buttonBacklightAuto, buttonClose, buttonNext, buttonPrev, buttonRight,
          buttonShowHide, buttonSpeedMinus, buttonSpeedPlus, buttonTimer, buttonVolumeMinus,
          buttonVolumePlus, buttonfake, freespace, mainlayout2, mainmenubacklight,
          mainmenuborderpanel, spinnerVoice, textTimer, timerpanel);
    }
    // Runs only after a break, when id holds the resource id of the missing view; getResourceName
    // turns it into package:id/name text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
