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
 * Generated implementation of <code>SpinnerBookmarkItemBinding</code>
 */
public final class SpinnerBookmarkItemBinding implements ViewBinding {
  /**
   * The whole layout is a single MyTextView, so the root is the only view held and bind looks up
   * no children.
   */
  @NonNull
  private final MyTextView root;

  private SpinnerBookmarkItemBinding(@NonNull MyTextView root) {
    this.root = root;
  }

  @Override
  @NonNull
  public MyTextView getRoot() {
    return root;
  }

  /**
   * Inflate a new <code>SpinnerBookmarkItemBinding</code> instance from the <code>LayoutInflater</code>.
   */
  @NonNull
  public static SpinnerBookmarkItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new <code>SpinnerBookmarkItemBinding</code> instance from the <code>LayoutInflater</code>. If
   * <var>attachToParent</var> is true, the inflated layout will be attached to <var>root</var>.
   */
  @NonNull
  public static SpinnerBookmarkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    // Inflating against root with attachToParent false lets root supply layout parameters while
    // still returning the inflated view itself. root must be non-null when attachToParent is true,
    // or addView throws.
    View rootView = inflater.inflate(R.layout.spinner_bookmark_item, root, false);
    if (attachToParent) {
      root.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Bind the <var>rootView</var> to a new instance of <code>SpinnerBookmarkItemBinding</code>.
   *
   * @throws NullPointerException if a required view is not found by ID.
   */
  @NonNull
  public static SpinnerBookmarkItemBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    return new SpinnerBookmarkItemBinding((MyTextView) rootView);
  }
}
