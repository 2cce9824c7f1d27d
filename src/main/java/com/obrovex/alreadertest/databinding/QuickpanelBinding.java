/*
 * Gives typed access to the quickpanel layout: ten MenuButton views, a Button named buttonfake and
 * the ConstraintLayout mainmenuborderpanel, all under a RelativeLayout root. Both inflate methods
 * create the layout from R.layout.quickpanel and pass its root to bind. bind looks up each view by
 * ID in a fixed order and builds the binding through the private constructor. Every looked-up view
 * here is required, so no field is nullable; the first one missing ends the lookup, and bind
 * throws a NullPointerException naming its resource.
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

public final class QuickpanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MenuButton button1;

  @NonNull
  public final MenuButton button10;

  @NonNull
  public final MenuButton button2;

  @NonNull
  public final MenuButton button3;

  @NonNull
  public final MenuButton button4;

  @NonNull
  public final MenuButton button5;

  @NonNull
  public final MenuButton button6;

  @NonNull
  public final MenuButton button7;

  @NonNull
  public final MenuButton button8;

  @NonNull
  public final MenuButton button9;

  @NonNull
  public final Button buttonfake;

  /**
   * The root view itself, taken by casting in bind rather than found among the children.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final ConstraintLayout mainmenuborderpanel;

  private QuickpanelBinding(@NonNull RelativeLayout rootView, @NonNull MenuButton button1,
      @NonNull MenuButton button10, @NonNull MenuButton button2, @NonNull MenuButton button3,
      @NonNull MenuButton button4, @NonNull MenuButton button5, @NonNull MenuButton button6,
      @NonNull MenuButton button7, @NonNull MenuButton button8, @NonNull MenuButton button9,
      @NonNull Button buttonfake, @NonNull RelativeLayout mainlayout,
      @NonNull ConstraintLayout mainmenuborderpanel) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button10 = button10;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.button7 = button7;
    this.button8 = button8;
    this.button9 = button9;
    this.buttonfake = buttonfake;
    this.mainlayout = mainlayout;
    this.mainmenuborderpanel = mainmenuborderpanel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickpanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller adds getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickpanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params; inflating with false keeps the layout's
    // root as the returned view, whereas true would return the parent.
    View root = inflater.inflate(R.layout.quickpanel, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickpanelBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing required view, with its ID in id.
    int id;
    // After a break, id holds the ID of the first required view that was not found; falling out of
    // the block leads only to the throw below.
    missingId: {
      id = R.id.button1;
      MenuButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      // Lookups run in the order button1, button10, button2 and so on, so if button2 and button10
      // are both missing, the error names button10.
      id = R.id.button10;
      MenuButton button10 = ViewBindings.findChildViewById(rootView, id);
      if (button10 == null) {
        break missingId;
      }

      id = R.id.button2;
      MenuButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      MenuButton button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      MenuButton button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button5;
      MenuButton button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button6;
      MenuButton button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }

      id = R.id.button7;
      MenuButton button7 = ViewBindings.findChildViewById(rootView, id);
      if (button7 == null) {
        break missingId;
      }

      id = R.id.button8;
      MenuButton button8 = ViewBindings.findChildViewById(rootView, id);
      if (button8 == null) {
        break missingId;
      }

      id = R.id.button9;
      MenuButton button9 = ViewBindings.findChildViewById(rootView, id);
      if (button9 == null) {
        break missingId;
      }

      id = R.id.buttonfake;
      Button buttonfake = ViewBindings.findChildViewById(rootView, id);
      if (buttonfake == null) {
        break missingId;
      }

      // The root doubles as mainlayout; the cast throws ClassCastException if the root is not a
      // RelativeLayout.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.mainmenuborderpanel;
      ConstraintLayout mainmenuborderpanel = ViewBindings.findChildViewById(rootView, id);
      if (mainmenuborderpanel == null) {
        break missingId;
      }

      // Reached only when all twelve looked-up views were found.
      return new QuickpanelBinding((RelativeLayout) rootView, button1, button10, button2, button3,
          button4, button5, button6, button7, button8, button9, buttonfake, mainlayout,
          mainmenuborderpanel);
    }
    // Converts the failing numeric ID into its resource name, for example
    // "com.obrovex.alreadertest:id/button5", so the message shows which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
