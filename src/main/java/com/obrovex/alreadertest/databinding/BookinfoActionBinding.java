/*
 * Binds the book info action layout: a border view, a Button, seven ClicableLinerLayout rows, two
 * optional LinearLayout groups and the RelativeLayout root. inflate expands
 * R.layout.bookinfo_action and passes its root to bind. Group1 and Group2 are looked up without a
 * check, so bind tolerates their absence and stores null for them. Every other lookup is required,
 * and the first one missing ends binding with a NullPointerException that names its id.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.ClicableLinerLayout;

public final class BookinfoActionBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Null when the bound tree has no view with id Group1; callers must check it before use.
     */
    @Nullable
    public final LinearLayout Group1;

    /**
     * Null when the bound tree has no view with id Group2, like Group1.
     */
    @Nullable
    public final LinearLayout Group2;

    /**
     * Typed as plain View, so any view class carrying the borderlayout id satisfies bind; callers
     * that need a specific type must cast it.
     */
    @NonNull
    public final View borderlayout;

    @NonNull
    public final Button buttonfake;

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
     * Same reference as rootView, obtained by casting the root.
     */
    @NonNull
    public final RelativeLayout mainlayout;

    private BookinfoActionBinding(@NonNull RelativeLayout rootView,
            @Nullable LinearLayout Group1, @Nullable LinearLayout Group2,
            @NonNull View borderlayout, @NonNull Button buttonfake,
            @NonNull ClicableLinerLayout layoutContextItem0,
            @NonNull ClicableLinerLayout layoutContextItem1,
            @NonNull ClicableLinerLayout layoutContextItem2,
            @NonNull ClicableLinerLayout layoutContextItem3,
            @NonNull ClicableLinerLayout layoutContextItem4,
            @NonNull ClicableLinerLayout layoutContextItem5,
            @NonNull ClicableLinerLayout layoutContextItem7, @NonNull RelativeLayout mainlayout) {
        this.rootView = rootView;
        this.Group1 = Group1;
        this.Group2 = Group2;
        this.borderlayout = borderlayout;
        this.buttonfake = buttonfake;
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
     * Inflates without a parent, leaving the root detached and its layout_ attributes unused.
     */
    @NonNull
    public static BookinfoActionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToRoot false makes the inflater return the layout root rather than parent, which bind
     * needs. A true attachToParent adds that root to parent afterwards, so parent must then be
     * non-null.
     */
    @NonNull
    public static BookinfoActionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bookinfo_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the optional groups first and the required views after them, in field order. id is
     * updated only for required lookups, so at any break it names the view whose absence caused
     * it.
     */
    @NonNull
    public static BookinfoActionBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // These lookups pass the id directly and leave id untouched, because a missing group
            // is not an error and must not change which id gets reported.
            LinearLayout Group1 = ViewBindings.findChildViewById(rootView, R.id.Group1);
            LinearLayout Group2 = ViewBindings.findChildViewById(rootView, R.id.Group2);
            // From here on, each id is stored before its search so that the break path can report
            // it.
            id = R.id.borderlayout;
            View borderlayout = ViewBindings.findChildViewById(rootView, id);
            if (borderlayout == null) {
                break missingId;
            }

            id = R.id.buttonfake;
            Button buttonfake = ViewBindings.findChildViewById(rootView, id);
            if (buttonfake == null) {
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

            // The child search never matches the root, so the root is cast instead; a root that is
            // not a RelativeLayout throws a ClassCastException here.
            RelativeLayout mainlayout = (RelativeLayout) rootView;

            return new BookinfoActionBinding((RelativeLayout) rootView, Group1, Group2,
                    borderlayout, buttonfake, layoutContextItem0, layoutContextItem1,
                    layoutContextItem2, layoutContextItem3, layoutContextItem4, layoutContextItem5,
                    layoutContextItem7, mainlayout);
        }
        // Group1 and Group2 never break out of the block, so the name reported here is always one
        // of the required ids.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
