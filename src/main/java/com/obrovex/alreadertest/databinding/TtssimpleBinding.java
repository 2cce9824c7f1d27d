/*
 * Gives typed access to the views of the ttssimple layout: a root gesture-aware
 * RelativeLayoutMouseGesture holding menu buttons for backlight, volume, timer and closing, plus a
 * timer label and several panels. Either inflate overload loads the layout and passes its root to
 * bind; bind can also be called directly on a view that already holds this layout. bind looks up
 * each required child by id in a fixed order and throws on the first one it cannot find, so any
 * instance it returns has every field non-null. The root view is stored twice, as the private
 * rootView returned by getRoot and as the public mainlayout2.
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
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.RelativeLayoutMouseGesture;

/**
 * All fields are final and set once in the private constructor, so instances come only from the
 * static factories and the view references never change afterwards.
 */
public final class TtssimpleBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same object here and into mainlayout2.
   */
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
  public final MenuButton buttonRight;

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

  /**
   * Not found by id: bind takes it by casting the root view itself, so it is always the same
   * object as getRoot().
   */
  @NonNull
  public final RelativeLayoutMouseGesture mainlayout2;

  @NonNull
  public final LinearLayout mainmenubacklight;

  @NonNull
  public final LinearLayout mainmenuborderpanel;

  @NonNull
  public final TextView textTimer;

  @NonNull
  public final LinearLayout timerpanel;

  /**
   * Private because bind has already checked every argument, which keeps the non-null guarantee on
   * each public field.
   */
  private TtssimpleBinding(@NonNull RelativeLayoutMouseGesture rootView,
      @NonNull MenuButton buttonAS, @NonNull MenuButton buttonBackLightDec,
      @NonNull MenuButton buttonBackLightInc, @NonNull MenuButton buttonBacklightAuto,
      @NonNull MenuButton buttonClose, @NonNull MenuButton buttonRight,
      @NonNull MenuButton buttonTimer, @NonNull MenuButton buttonVolumeMinus,
      @NonNull MenuButton buttonVolumePlus, @NonNull Button buttonfake, @NonNull Space freespace,
      @NonNull RelativeLayoutMouseGesture mainlayout2, @NonNull LinearLayout mainmenubacklight,
      @NonNull LinearLayout mainmenuborderpanel, @NonNull TextView textTimer,
      @NonNull LinearLayout timerpanel) {
    this.rootView = rootView;
    this.buttonAS = buttonAS;
    this.buttonBackLightDec = buttonBackLightDec;
    this.buttonBackLightInc = buttonBackLightInc;
    this.buttonBacklightAuto = buttonBacklightAuto;
    this.buttonClose = buttonClose;
    this.buttonRight = buttonRight;
    this.buttonTimer = buttonTimer;
    this.buttonVolumeMinus = buttonVolumeMinus;
    this.buttonVolumePlus = buttonVolumePlus;
    this.buttonfake = buttonfake;
    this.freespace = freespace;
    this.mainlayout2 = mainlayout2;
    this.mainmenubacklight = mainmenubacklight;
    this.mainmenuborderpanel = mainmenuborderpanel;
    this.textTimer = textTimer;
    this.timerpanel = timerpanel;
  }

  @Override
  @NonNull
  public RelativeLayoutMouseGesture getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root element's XML layout params have no container to be
   * resolved against; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static TtssimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TtssimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching is wanted, because with true inflate
    // would return parent rather than the layout root that bind needs; the addView below does the
    // attaching instead. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.ttssimple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TtssimpleBinding bind(@NonNull View rootView) {
    // Always holds the last id tried, so after a failed lookup the code following the labelled
    // block knows which view was missing.
    int id;
    // A null lookup breaks out of this block to the error path; only a run where every lookup
    // succeeds reaches the return inside it.
    missingId: {
      id = R.id.buttonAS;
      MenuButton buttonAS = ViewBindings.findChildViewById(rootView, id);
      if (buttonAS == null) {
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

      id = R.id.buttonRight;
      MenuButton buttonRight = ViewBindings.findChildViewById(rootView, id);
      if (buttonRight == null) {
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

      // The cast throws ClassCastException if the view given to bind is not a
      // RelativeLayoutMouseGesture; no id is checked for this field.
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

      return new TtssimpleBinding((RelativeLayoutMouseGesture) rootView, buttonAS,
          buttonBackLightDec, buttonBackLightInc, buttonBacklightAuto, buttonClose, buttonRight,
          buttonTimer, buttonVolumeMinus, buttonVolumePlus, buttonfake, freespace, mainlayout2,
          mainmenubacklight, mainmenuborderpanel, textTimer, timerpanel);
    }
    // getResourceName turns the numeric id into its package:type/name form, so a missing timer
    // panel gives a message ending in com.obrovex.alreadertest:id/timerpanel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
