package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyTextView;

/**
 * Generated implementation of <code>SpinnerTtsItem2Binding</code>
 */
public final class SpinnerTtsItem2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final MenuButton expandableIcon;

  @NonNull
  public final MyTextView label1;

  private SpinnerTtsItem2Binding(@NonNull ConstraintLayout root,
      @NonNull MenuButton expandableIcon, @NonNull MyTextView label1) {
    this.root = root;
    this.expandableIcon = expandableIcon;
    this.label1 = label1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflate a new <code>SpinnerTtsItem2Binding</code> instance from the <code>LayoutInflater</code>.
   */
  @NonNull
  public static SpinnerTtsItem2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new <code>SpinnerTtsItem2Binding</code> instance from the <code>LayoutInflater</code>. If
   * <var>attachToParent</var> is true, the inflated layout will be attached to <var>root</var>.
   */
  @NonNull
  public static SpinnerTtsItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    View rootView = inflater.inflate(R.layout.spinner_tts_item2, root, false);
    if (attachToParent) {
      root.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Bind the <var>rootView</var> to a new instance of <code>SpinnerTtsItem2Binding</code>.
   *
   * @throws NullPointerException if a required view is not found by ID.
   */
  @NonNull
  public static SpinnerTtsItem2Binding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. Breaking out of this block therefore
    // leaves id set to the first required view not found, and the order of lookups decides which
    // ID is reported.
    missingId: {
      id = R.id.expandable_icon;
      MenuButton expandableIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandableIcon == null) {
        break missingId;
      }

      id = R.id.label1;
      MyTextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      // Both children were found. The root cast throws ClassCastException if the layout's root is
      // not a ConstraintLayout.
      return new SpinnerTtsItem2Binding((ConstraintLayout) rootView, expandableIcon, label1);
    }
    // getResourceName turns the numeric ID into its resource name, so the exception names the
    // missing view, for example label1 when the layout lacks it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
