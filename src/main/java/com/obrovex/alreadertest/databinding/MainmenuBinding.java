/*
 * Binds the inflated main menu, a relative layout holding menu buttons, a plain button, several
 * linear layouts and two generic views, to public fields so callers reach them without their own
 * id lookups. inflate builds the view tree from the mainmenu layout and passes it to bind. bind
 * finds each child by id and stops at the first required one that is absent; otherwise it hands
 * all of them to the private constructor. mainmenulist3 is the only field allowed to be null,
 * because bind accepts it whether or not the layout contains it.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MenuButton;

public final class MainmenuBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; the same object is also published as mainlayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MenuButton buttonAS;

  @NonNull
  public final MenuButton buttonAddBookmark;

  @NonNull
  public final MenuButton buttonBackLightDec;

  @NonNull
  public final MenuButton buttonBackLightInc;

  @NonNull
  public final MenuButton buttonBacklightAuto;

  @NonNull
  public final MenuButton buttonBackward;

  @NonNull
  public final MenuButton buttonDayNight;

  @NonNull
  public final MenuButton buttonExit;

  @NonNull
  public final MenuButton buttonFind;

  @NonNull
  public final MenuButton buttonForward;

  @NonNull
  public final MenuButton buttonFullscreen;

  @NonNull
  public final MenuButton buttonInfo;

  @NonNull
  public final MenuButton buttonOpen;

  @NonNull
  public final MenuButton buttonOptions;

  @NonNull
  public final MenuButton buttonPreview;

  @NonNull
  public final MenuButton buttonSelect;

  @NonNull
  public final MenuButton buttonTOC;

  @NonNull
  public final MenuButton buttonTTS;

  @NonNull
  public final MenuButton buttonViewBookmark;

  /**
   * Unlike the menu entries, buttonfake is a plain Button, so MenuButton methods are not available
   * on it without a cast.
   */
  @NonNull
  public final Button buttonfake;

  @NonNull
  public final RelativeLayout mainlayout;

  /**
   * Typed as a plain View, so callers must cast it themselves to use any subclass's methods.
   */
  @NonNull
  public final View mainmenubacklight;

  @NonNull
  public final LinearLayout mainmenulist;

  @NonNull
  public final LinearLayout mainmenulist1;

  @NonNull
  public final LinearLayout mainmenulist2;

  /**
   * Null when the inflated layout has no child with this id; callers must check it before use,
   * unlike every other field here.
   */
  @Nullable
  public final LinearLayout mainmenulist3;

  @NonNull
  public final View mainmenumain;

  @NonNull
  public final LinearLayout manumenuplaceforlist;

  /**
   * Private and reached only through bind, which has already null-checked each argument except
   * mainlayout and mainmenulist3; the constructor stores references and checks nothing itself.
   */
  private MainmenuBinding(@NonNull RelativeLayout rootView, @NonNull MenuButton buttonAS,
      @NonNull MenuButton buttonAddBookmark, @NonNull MenuButton buttonBackLightDec,
      @NonNull MenuButton buttonBackLightInc, @NonNull MenuButton buttonBacklightAuto,
      @NonNull MenuButton buttonBackward, @NonNull MenuButton buttonDayNight,
      @NonNull MenuButton buttonExit, @NonNull MenuButton buttonFind,
      @NonNull MenuButton buttonForward, @NonNull MenuButton buttonFullscreen,
      @NonNull MenuButton buttonInfo, @NonNull MenuButton buttonOpen,
      @NonNull MenuButton buttonOptions, @NonNull MenuButton buttonPreview,
      @NonNull MenuButton buttonSelect, @NonNull MenuButton buttonTOC,
      @NonNull MenuButton buttonTTS, @NonNull MenuButton buttonViewBookmark,
      @NonNull Button buttonfake, @NonNull RelativeLayout mainlayout,
      @NonNull View mainmenubacklight, @NonNull LinearLayout mainmenulist,
      @NonNull LinearLayout mainmenulist1, @NonNull LinearLayout mainmenulist2,
      @Nullable LinearLayout mainmenulist3, @NonNull View mainmenumain,
      @NonNull LinearLayout manumenuplaceforlist) {
    this.rootView = rootView;
    this.buttonAS = buttonAS;
    this.buttonAddBookmark = buttonAddBookmark;
    this.buttonBackLightDec = buttonBackLightDec;
    this.buttonBackLightInc = buttonBackLightInc;
    this.buttonBacklightAuto = buttonBacklightAuto;
    this.buttonBackward = buttonBackward;
    this.buttonDayNight = buttonDayNight;
    this.buttonExit = buttonExit;
    this.buttonFind = buttonFind;
    this.buttonForward = buttonForward;
    this.buttonFullscreen = buttonFullscreen;
    this.buttonInfo = buttonInfo;
    this.buttonOpen = buttonOpen;
    this.buttonOptions = buttonOptions;
    this.buttonPreview = buttonPreview;
    this.buttonSelect = buttonSelect;
    this.buttonTOC = buttonTOC;
    this.buttonTTS = buttonTTS;
    this.buttonViewBookmark = buttonViewBookmark;
    this.buttonfake = buttonfake;
    this.mainlayout = mainlayout;
    this.mainmenubacklight = mainmenubacklight;
    this.mainmenulist = mainmenulist;
    this.mainmenulist1 = mainmenulist1;
    this.mainmenulist2 = mainmenulist2;
    this.mainmenulist3 = mainmenulist3;
    this.mainmenumain = mainmenumain;
    this.manumenuplaceforlist = manumenuplaceforlist;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the RelativeLayout that bind received, the same object held in mainlayout, with the
    // return type narrowed from View to RelativeLayout.
    return rootView;
  }

  @NonNull
  public static MainmenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to derive the root's layout params from, and
    // nothing is attached; the caller places the returned root in a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and attaching afterwards keeps the parent-derived layout
    // params on the root. It also makes bind run on the menu's own root, not on the parent that
    // inflate returns when it attaches. attachToParent true therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.mainmenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainmenuBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Every required lookup writes its id into id before searching, and a null result jumps past
    // the return below to the throw. The exception thus names the first missing view in this order
    // even when several are absent.
    missingId: {
      // Each lookup searches beneath rootView; the order of these lookups decides which missing
      // view is reported.
      id = R.id.buttonAS;
      MenuButton buttonAS = ViewBindings.findChildViewById(rootView, id);
      if (buttonAS == null) {
        break missingId;
      }

      id = R.id.buttonAddBookmark;
      MenuButton buttonAddBookmark = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddBookmark == null) {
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

      id = R.id.buttonBackward;
      MenuButton buttonBackward = ViewBindings.findChildViewById(rootView, id);
      if (buttonBackward == null) {
        break missingId;
      }

      id = R.id.buttonDayNight;
      MenuButton buttonDayNight = ViewBindings.findChildViewById(rootView, id);
      if (buttonDayNight == null) {
        break missingId;
      }

      id = R.id.buttonExit;
      MenuButton buttonExit = ViewBindings.findChildViewById(rootView, id);
      if (buttonExit == null) {
        break missingId;
      }

      id = R.id.buttonFind;
      MenuButton buttonFind = ViewBindings.findChildViewById(rootView, id);
      if (buttonFind == null) {
        break missingId;
      }

      id = R.id.buttonForward;
      MenuButton buttonForward = ViewBindings.findChildViewById(rootView, id);
      if (buttonForward == null) {
        break missingId;
      }

      id = R.id.buttonFullscreen;
      MenuButton buttonFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (buttonFullscreen == null) {
        break missingId;
      }

      id = R.id.buttonInfo;
      MenuButton buttonInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonInfo == null) {
        break missingId;
      }

      id = R.id.buttonOpen;
      MenuButton buttonOpen = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpen == null) {
        break missingId;
      }

      id = R.id.buttonOptions;
      MenuButton buttonOptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonOptions == null) {
        break missingId;
      }

      id = R.id.buttonPreview;
      MenuButton buttonPreview = ViewBindings.findChildViewById(rootView, id);
      if (buttonPreview == null) {
        break missingId;
      }

      id = R.id.buttonSelect;
      MenuButton buttonSelect = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelect == null) {
        break missingId;
      }

      id = R.id.buttonTOC;
      MenuButton buttonTOC = ViewBindings.findChildViewById(rootView, id);
      if (buttonTOC == null) {
        break missingId;
      }

      id = R.id.buttonTTS;
      MenuButton buttonTTS = ViewBindings.findChildViewById(rootView, id);
      if (buttonTTS == null) {
        break missingId;
      }

      id = R.id.buttonViewBookmark;
      MenuButton buttonViewBookmark = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewBookmark == null) {
        break missingId;
      }

      // The found view is cast to the declared type on assignment, so a view of another class
      // under this id throws ClassCastException instead of reaching the null check.
      id = R.id.buttonfake;
      Button buttonfake = ViewBindings.findChildViewById(rootView, id);
      if (buttonfake == null) {
        break missingId;
      }

      // The root is taken as mainlayout by cast rather than searched for; a root that is not a
      // RelativeLayout fails here with ClassCastException, and the return below casts it again for
      // rootView.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.mainmenubacklight;
      View mainmenubacklight = ViewBindings.findChildViewById(rootView, id);
      if (mainmenubacklight == null) {
        break missingId;
      }

      id = R.id.mainmenulist;
      LinearLayout mainmenulist = ViewBindings.findChildViewById(rootView, id);
      if (mainmenulist == null) {
        break missingId;
      }

      id = R.id.mainmenulist1;
      LinearLayout mainmenulist1 = ViewBindings.findChildViewById(rootView, id);
      if (mainmenulist1 == null) {
        break missingId;
      }

      id = R.id.mainmenulist2;
      LinearLayout mainmenulist2 = ViewBindings.findChildViewById(rootView, id);
      if (mainmenulist2 == null) {
        break missingId;
      }

      // id changes here, but no break follows, so an absent mainmenulist3 passes on to the
      // constructor as null.
      id = R.id.mainmenulist3;
      LinearLayout mainmenulist3 = ViewBindings.findChildViewById(rootView, id);

      // Reassigning id here means a missing mainmenumain is reported under its own name, not under
      // mainmenulist3's.
      id = R.id.mainmenumain;
      View mainmenumain = ViewBindings.findChildViewById(rootView, id);
      if (mainmenumain == null) {
        break missingId;
      }

      id = R.id.manumenuplaceforlist;
      LinearLayout manumenuplaceforlist = ViewBindings.findChildViewById(rootView, id);
      if (manumenuplaceforlist == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly. Many share a type, so a
      // swap would still compile yet bind the wrong view to a field.
      return new MainmenuBinding((RelativeLayout) rootView, buttonAS, buttonAddBookmark,
          buttonBackLightDec, buttonBackLightInc, buttonBacklightAuto, buttonBackward, buttonDayNight,
          buttonExit, buttonFind, buttonForward, buttonFullscreen, buttonInfo, buttonOpen,
          buttonOptions, buttonPreview, buttonSelect, buttonTOC, buttonTTS, buttonViewBookmark,
          buttonfake, mainlayout, mainmenubacklight, mainmenulist, mainmenulist1, mainmenulist2,
          mainmenulist3, mainmenumain, manumenuplaceforlist);
    }
    // id holds the failing lookup's id, and getResourceName renders it as a full resource name for
    // the message. The failure is an unchecked NullPointerException, so callers are not forced to
    // handle it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
