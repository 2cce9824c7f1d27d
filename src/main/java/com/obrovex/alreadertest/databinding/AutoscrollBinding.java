/*
 * Binds the autoscroll layout, whose root is a RelativeLayoutMouseGesture containing eight
 * MenuButton controls, a plain Button, a Space and two LinearLayout panels. The inflate overloads
 * build the view tree and then hand its root to bind; bind can also be called directly on a root
 * that already exists. bind resolves every child in a fixed sequence and creates the binding only
 * after all of them are present. A missing child stops the work at once and is reported by its
 * resource name.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.RelativeLayoutMouseGesture;

public final class AutoscrollBinding implements ViewBinding {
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
  public final MenuButton buttonSpeedMinus;

  @NonNull
  public final MenuButton buttonSpeedPlus;

  @NonNull
  public final Button buttonfake;

  @NonNull
  public final Space freespace;

  /**
   * Not found by id: bind casts the root itself into this field, so mainlayout2 and getRoot refer
   * to one view.
   */
  @NonNull
  public final RelativeLayoutMouseGesture mainlayout2;

  @NonNull
  public final LinearLayout mainmenubacklight;

  @NonNull
  public final LinearLayout mainmenuborderpanel;

  private AutoscrollBinding(@NonNull RelativeLayoutMouseGesture rootView,
      @NonNull MenuButton buttonAS, @NonNull MenuButton buttonBackLightDec,
      @NonNull MenuButton buttonBackLightInc, @NonNull MenuButton buttonBacklightAuto,
      @NonNull MenuButton buttonClose, @NonNull MenuButton buttonRight,
      @NonNull MenuButton buttonSpeedMinus, @NonNull MenuButton buttonSpeedPlus,
      @NonNull Button buttonfake, @NonNull Space freespace,
      @NonNull RelativeLayoutMouseGesture mainlayout2, @NonNull LinearLayout mainmenubacklight,
      @NonNull LinearLayout mainmenuborderpanel) {
    this.rootView = rootView;
    this.buttonAS = buttonAS;
    this.buttonBackLightDec = buttonBackLightDec;
    this.buttonBackLightInc = buttonBackLightInc;
    this.buttonBacklightAuto = buttonBacklightAuto;
    this.buttonClose = buttonClose;
    this.buttonRight = buttonRight;
    this.buttonSpeedMinus = buttonSpeedMinus;
    this.buttonSpeedPlus = buttonSpeedPlus;
    this.buttonfake = buttonfake;
    this.freespace = freespace;
    this.mainlayout2 = mainlayout2;
    this.mainmenubacklight = mainmenubacklight;
    this.mainmenuborderpanel = mainmenuborderpanel;
  }

  @Override
  @NonNull
  public RelativeLayoutMouseGesture getRoot() {
    return rootView;
  }

  @NonNull
  public static AutoscrollBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the full overload with no parent and no attachment. The caller gets a detached root
    // without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoscrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent lets the inflater create layout params for the root, while the false flag
    // defers attachment to the explicit step below.
    View root = inflater.inflate(R.layout.autoscroll, parent, false);
    // parent has to be non-null when attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The inflated root is the layout's RelativeLayoutMouseGesture, which matches the cast inside
    // bind.
    return bind(root);
  }

  /**
   * rootView must be an autoscroll root. The children are searched below it in the order written
   * here, and that order decides which absent id is reported when more than one is missing.
   */
  @NonNull
  public static AutoscrollBinding bind(@NonNull View rootView) {
    // Each id is set before its lookup, so a missing view is reported by name.
    int id;
    // Each null result breaks out of this block, skipping the constructor and reaching the throw.
    // A complete set of children returns from inside.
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

      // This cast sits between two lookups without changing id, which still names freespace. A
      // root of another type fails here with ClassCastException instead of the missing-view error.
      RelativeLayoutMouseGesture mainlayout2 = (RelativeLayoutMouseGesture) rootView;

      // The two LinearLayout panels are checked only after the root cast succeeds, so a wrong root
      // type is reported before either panel is searched for.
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

      // rootView is passed both as the private root and as mainlayout2.
      return new AutoscrollBinding((RelativeLayoutMouseGesture) rootView, buttonAS,
          buttonBackLightDec, buttonBackLightInc, buttonBacklightAuto, buttonClose, buttonRight,
          buttonSpeedMinus, buttonSpeedPlus, buttonfake, freespace, mainlayout2, mainmenubacklight,
          mainmenuborderpanel);
    }
    // id is the lookup that returned null, for example "com.obrovex.alreadertest:id/freespace"
    // when the Space is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // An exception instead of a null result keeps every @NonNull field of a returned binding
    // filled.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
