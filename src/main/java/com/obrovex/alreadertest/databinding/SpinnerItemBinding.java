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
 * Generated implementation of <code>SpinnerItemBinding</code>
 */
public final class SpinnerItemBinding implements ViewBinding {
  @NonNull
  private final MyTextView root;

  private SpinnerItemBinding(@NonNull MyTextView root) {
    this.root = root;
  }

  @Override
  @NonNull
  public MyTextView getRoot() {
    return root;
  }

  /**
   * Inflate a new <code>SpinnerItemBinding</code> instance from the <code>LayoutInflater</code>.
   */
  @NonNull
  public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new <code>SpinnerItemBinding</code> instance from the <code>LayoutInflater</code>. If
   * <var>attachToParent</var> is true, the inflated layout will be attached to <var>root</var>.
   */
  @NonNull
  public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    // Passing root but false applies the parent's layout parameters without adding the view, so
    // attaching happens in this method and the returned view is the item, not the parent.
    View rootView = inflater.inflate(R.layout.spinner_item, root, false);
    if (attachToParent) {
      root.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Bind the <var>rootView</var> to a new instance of <code>SpinnerItemBinding</code>.
   *
   * @throws NullPointerException if a required view is not found by ID.
   */
  @NonNull
  public static SpinnerItemBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    // A null rootView fails fast with a NullPointerException naming rootView. A root that is not a
    // MyTextView throws ClassCastException here.
    return new SpinnerItemBinding((MyTextView) rootView);
  }
}
