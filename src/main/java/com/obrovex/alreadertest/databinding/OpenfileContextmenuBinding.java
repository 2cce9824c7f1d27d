/*
 * Binds the views of the openfile_contextmenu layout to typed fields so callers can reach them
 * without looking them up. Both inflate methods build the view tree and pass it to bind, and
 * callers can also pass an already inflated tree to bind directly. bind finds the border layout
 * and the nine context item views by id and throws if any one is absent. The root must be a
 * RelativeLayout, and it is held twice, as the private root and as mainlayout. All fields are
 * final and are set once in the private constructor.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.ClicableLinerLayout;

public final class OpenfileContextmenuBinding implements ViewBinding {
  /**
   * The private root returned by getRoot; it is the same object as mainlayout, because bind casts
   * the single root view for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout borderlayout;

  /**
   * layoutContextItem0 through layoutContextItem8 are nine views of one type, each found under the
   * root by its own id; none can be null once bind has returned.
   */
  @NonNull
  public final ClicableLinerLayout layoutContextItem0;

  @NonNull
  public final ClicableLinerLayout layoutContextItem1;

  @NonNull
  public final ClicableLinerLayout layoutContextItem2;

  @NonNull
  public final ClicableLinerLayout layoutContextItem3;

  @NonNull
  public final ClicableLinerLayout layoutContextItem4;

  @NonNull
  public final ClicableLinerLayout layoutContextItem5;

  @NonNull
  public final ClicableLinerLayout layoutContextItem6;

  @NonNull
  public final ClicableLinerLayout layoutContextItem7;

  @NonNull
  public final ClicableLinerLayout layoutContextItem8;

  @NonNull
  public final RelativeLayout mainlayout;

  /**
   * The constructor is private, so every instance goes through bind, which has already checked
   * each view argument for null.
   */
  private OpenfileContextmenuBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout borderlayout, @NonNull ClicableLinerLayout layoutContextItem0,
      @NonNull ClicableLinerLayout layoutContextItem1,
      @NonNull ClicableLinerLayout layoutContextItem2,
      @NonNull ClicableLinerLayout layoutContextItem3,
      @NonNull ClicableLinerLayout layoutContextItem4,
      @NonNull ClicableLinerLayout layoutContextItem5,
      @NonNull ClicableLinerLayout layoutContextItem6,
      @NonNull ClicableLinerLayout layoutContextItem7,
      @NonNull ClicableLinerLayout layoutContextItem8, @NonNull RelativeLayout mainlayout) {
    this.rootView = rootView;
    this.borderlayout = borderlayout;
    this.layoutContextItem0 = layoutContextItem0;
    this.layoutContextItem1 = layoutContextItem1;
    this.layoutContextItem2 = layoutContextItem2;
    this.layoutContextItem3 = layoutContextItem3;
    this.layoutContextItem4 = layoutContextItem4;
    this.layoutContextItem5 = layoutContextItem5;
    this.layoutContextItem6 = layoutContextItem6;
    this.layoutContextItem7 = layoutContextItem7;
    this.layoutContextItem8 = layoutContextItem8;
    this.mainlayout = mainlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpenfileContextmenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and the caller
    // must add it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpenfileContextmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, even when a parent is given. The parent only
    // supplies layout params, so inflate returns the inflated root rather than the parent.
    // Attaching is done separately by addView, which means attachToParent true with a null parent
    // fails there with a NullPointerException.
    View root = inflater.inflate(R.layout.openfile_contextmenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpenfileContextmenuBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out with id still holding the id of the missing
    // view, so the code after the block can name it; reaching the return means all ten lookups
    // succeeded.
    missingId: {
      id = R.id.borderlayout;
      LinearLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
      if (borderlayout == null) {
        break missingId;
      }

      // The order of the lookups decides which missing view is reported. If both
      // layoutContextItem3 and layoutContextItem7 are absent, id is R.id.layoutContextItem3 at the
      // break, and only that name appears in the exception.
      id = R.id.layoutContextItem0;
      ClicableLinerLayout layoutContextItem0 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem0 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem1;
      ClicableLinerLayout layoutContextItem1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem1 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem2;
      ClicableLinerLayout layoutContextItem2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem2 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem3;
      ClicableLinerLayout layoutContextItem3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem3 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem4;
      ClicableLinerLayout layoutContextItem4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem4 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem5;
      ClicableLinerLayout layoutContextItem5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem5 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem6;
      ClicableLinerLayout layoutContextItem6 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem6 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem7;
      ClicableLinerLayout layoutContextItem7 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem7 == null) {
        break missingId;
      }

      id = R.id.layoutContextItem8;
      ClicableLinerLayout layoutContextItem8 = ViewBindings.findChildViewById(rootView, id);
      if (layoutContextItem8 == null) {
        break missingId;
      }

      // mainlayout is not looked up: it is the root itself cast to RelativeLayout, so a root of
      // any other type throws ClassCastException here.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      return new OpenfileContextmenuBinding((RelativeLayout) rootView, borderlayout,
          layoutContextItem0, layoutContextItem1, layoutContextItem2, layoutContextItem3,
          layoutContextItem4, layoutContextItem5, layoutContextItem6, layoutContextItem7,
          layoutContextItem8, mainlayout);
    }
    // Turns the numeric id left by the failed lookup into its resource name, so the message shows
    // a readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no try block; a missing required view fails at bind
    // time instead of later on a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
