package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MyTextView;

import java.util.Objects;

/**
 * Generated implementation of <code>SpinnerProfileItemBinding</code>
 */
public final class SpinnerProfileItemBinding implements ViewBinding {
  /**
   * The layout is a single view: the root MyTextView is the only member, so there is nothing to
   * find by ID and no missing-view error path.
   */
  @NonNull
  private final MyTextView root;

  private SpinnerProfileItemBinding(@NonNull MyTextView root) {
    this.root = root;
  }

  @Override
  @NonNull
  public MyTextView getRoot() {
    return root;
  }

  /**
   * Inflate a new <code>SpinnerProfileItemBinding</code> instance from the <code>LayoutInflater</code>.
   */
  @NonNull
  public static SpinnerProfileItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new <code>SpinnerProfileItemBinding</code> instance from the <code>LayoutInflater</code>. If
   * <var>attachToParent</var> is true, the inflated layout will be attached to <var>root</var>.
   */
  @NonNull
  public static SpinnerProfileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    View rootView = inflater.inflate(R.layout.spinner_profile_item, root, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and root must then be non-null. The view is
      // added after inflation because inflate was told not to attach it.
      root.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Bind the <var>rootView</var> to a new instance of <code>SpinnerProfileItemBinding</code>.
   *
   * @throws NullPointerException if a required view is not found by ID.
   */
  @NonNull
  public static SpinnerProfileItemBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    return new SpinnerProfileItemBinding((MyTextView) rootView);
  }
}
