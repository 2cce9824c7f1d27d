/*
 * Holds direct references into the bookmark context menu layout: a border LinearLayout, seven
 * ClicableLinerLayout rows and the RelativeLayout root. inflate builds the tree from
 * R.layout.bookbookmark_contextmenu and passes its root to bind. bind looks the rows up by id one
 * after another and stops at the first one that is absent. Only a fully resolved set of views
 * reaches the private constructor, so every public field is non-null once an instance exists.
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

public final class BookbookmarkContextmenuBinding implements ViewBinding {
    /**
     * Kept private and handed out through getRoot, which the ViewBinding interface requires.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout borderlayout;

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
    public final ClicableLinerLayout layoutContextItem7;

    /**
     * Same object as rootView, stored again under the root's own id name.
     */
    @NonNull
    public final RelativeLayout mainlayout;

    private BookbookmarkContextmenuBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout borderlayout, @NonNull ClicableLinerLayout layoutContextItem0,
            @NonNull ClicableLinerLayout layoutContextItem1,
            @NonNull ClicableLinerLayout layoutContextItem2,
            @NonNull ClicableLinerLayout layoutContextItem3,
            @NonNull ClicableLinerLayout layoutContextItem4,
            @NonNull ClicableLinerLayout layoutContextItem5,
            @NonNull ClicableLinerLayout layoutContextItem7, @NonNull RelativeLayout mainlayout) {
        this.rootView = rootView;
        this.borderlayout = borderlayout;
        this.layoutContextItem0 = layoutContextItem0;
        this.layoutContextItem1 = layoutContextItem1;
        this.layoutContextItem2 = layoutContextItem2;
        this.layoutContextItem3 = layoutContextItem3;
        this.layoutContextItem4 = layoutContextItem4;
        this.layoutContextItem5 = layoutContextItem5;
        this.layoutContextItem7 = layoutContextItem7;
        this.mainlayout = mainlayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root stays detached and its layout_ attributes are not
     * turned into layout params.
     */
    @NonNull
    public static BookbookmarkContextmenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater always gets attachToRoot false so that it returns the layout's own root, which
     * bind requires. Attaching happens afterwards through addView, which needs a non-null parent
     * whenever attachToParent is true.
     */
    @NonNull
    public static BookbookmarkContextmenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bookbookmark_contextmenu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view whose subtree carries the expected ids. The labeled block missingId turns
     * each failed lookup into a jump past the return, and id is set before each lookup so the code
     * after the block knows which view was missing. Lookups run in declaration order, so if both
     * layoutContextItem2 and layoutContextItem5 are absent, the error reports layoutContextItem2.
     */
    @NonNull
    public static BookbookmarkContextmenuBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.borderlayout;
            LinearLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
            if (borderlayout == null) {
                break missingId;
            }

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

            id = R.id.layoutContextItem7;
            ClicableLinerLayout layoutContextItem7 = ViewBindings.findChildViewById(rootView, id);
            if (layoutContextItem7 == null) {
                break missingId;
            }

            // Taken by cast rather than by lookup, because the child search never matches the root
            // itself; a root that is not a RelativeLayout throws a ClassCastException here.
            RelativeLayout mainlayout = (RelativeLayout) rootView;

            return new BookbookmarkContextmenuBinding((RelativeLayout) rootView, borderlayout,
                    layoutContextItem0, layoutContextItem1, layoutContextItem2, layoutContextItem3,
                    layoutContextItem4, layoutContextItem5, layoutContextItem7, mainlayout);
        }
        // Reached only by break; the message carries the resource name of the failed id rather
        // than its number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
