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
 * Generated implementation of <code>SpinnerTtsItemBinding</code>
 */
public final class SpinnerTtsItemBinding implements ViewBinding {
  /**
   * The layout has no children to bind, so this binding holds only the root MyTextView and exposes
   * it through getRoot.
   */
  @NonNull
  private final MyTextView root;

  private SpinnerTtsItemBinding(@NonNull MyTextView root) {
    this.root = root;
  }

  @Override
  @NonNull
  public MyTextView getRoot() {
    return root;
  }

  /**
   * Inflate a new <code>SpinnerTtsItemBinding</code> instance from the <code>LayoutInflater</code>.
   */
  @NonNull
  public static SpinnerTtsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new <code>SpinnerTtsItemBinding</code> instance from the <code>LayoutInflater</code>. If
   * <var>attachToParent</var> is true, the inflated layout will be attached to <var>root</var>.
   */
  @NonNull
  public static SpinnerTtsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    // root is passed only to supply layout parameters. With attachToParent true it must be
    // non-null, since the add happens here via addView, not inside inflate.
    View rootView = inflater.inflate(R.layout.spinner_tts_item, root, false);
    if (attachToParent) {
      root.addView(rootView);
    }
    return bind(rootView);
  }

  /**
   * Bind the <var>rootView</var> to a new instance of <code>SpinnerTtsItemBinding</code>.
   *
   * @throws NullPointerException if a required view is not found by ID.
   */
  @NonNull
  public static SpinnerTtsItemBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    return new SpinnerTtsItemBinding((MyTextView) rootView);
  }
}
