/*
 * Binds the editfragment_all layout, whose root is a ScrollView with a MyEditText, edit1, among
 * its descendants. inflate builds the tree and bind fills the fields.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MyEditText;

public final class EditfragmentAllBinding implements ViewBinding {
    @NonNull
    private final ScrollView root;

    @NonNull
    public final MyEditText edit1;
    /**
     * The root ScrollView itself, the same object getRoot returns.
     */
    @NonNull
    public final ScrollView scrollMain;

    private EditfragmentAllBinding(@NonNull ScrollView root,
                                   @NonNull MyEditText edit1,
                                   @NonNull ScrollView scrollMain) {
        this.root = root;
        this.edit1 = edit1;
        this.scrollMain = scrollMain;
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return root;
    }

    @NonNull
    public static EditfragmentAllBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditfragmentAllBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // attachToRoot false keeps the ScrollView as the returned view. A true attachToParent
        // needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.editfragment_all, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditfragmentAllBinding bind(@NonNull View rootView) {
        int id = R.id.edit1;
        MyEditText edit1 = (MyEditText) ViewBindings.findChildViewById(rootView, id);
        // edit1 is the only lookup, so this is the only missing-view failure, and it always names
        // edit1.
        if (edit1 == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        // A root that is not a ScrollView throws ClassCastException here.
        ScrollView scrollMain = (ScrollView) rootView;
        return new EditfragmentAllBinding((ScrollView) rootView, edit1, scrollMain);
    }
}
