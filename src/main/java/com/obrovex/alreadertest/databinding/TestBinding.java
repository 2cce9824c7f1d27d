package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obrovex.alreadertest.R;

import java.util.Objects;

/**
 * Generated implementation of <code>TestBinding</code>
 */
public final class TestBinding implements ViewBinding {
  /**
   * The layout is bound only as its root ConstraintLayout. No child views are exposed, so bind
   * performs no ID lookups.
   */
  @NonNull
  private final ConstraintLayout root;

  private TestBinding(@NonNull ConstraintLayout root) {
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflate a new <code>TestBinding</code> instance from the <code>LayoutInflater</code>.
   */
  @NonNull
  public static TestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new <code>TestBinding</code> instance from the <code>LayoutInflater</code>. If
   * <var>attachToParent</var> is true, the inflated layout will be attached to <var>root</var>.
   */
  @NonNull
  public static TestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToParent) {
    View rootView = inflater.inflate(R.layout.test, root, false);
    if (attachToParent) {
      // This runs only when attachToParent is true, and root must then be non-null.
      root.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Bind the <var>rootView</var> to a new instance of <code>TestBinding</code>.
   *
   * @throws NullPointerException if a required view is not found by ID.
   */
  @NonNull
  public static TestBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    // Any non-null view passes the null check, but one that is not a ConstraintLayout fails at
    // this cast with ClassCastException.
    return new TestBinding((ConstraintLayout) rootView);
  }
}
