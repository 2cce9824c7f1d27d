/*
 * Binds the context_before_use layout: a RelativeLayout root whose descendants include a
 * LinearLayout, borderlayout, and eight ClicableLinerLayout items numbered 0 to 7. inflate creates
 * the tree and calls bind. bind requires all nine children, looked up in that order, before the
 * private constructor runs, so no field of a returned instance is null. The root appears both as
 * getRoot() and as mainlayout.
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

public final class ContextBeforeUseBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final LinearLayout borderlayout;
    /**
     * Each item from 0 to 7 is required. A layout with fewer items fails in bind with the id of
     * the first absent one.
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
    /**
     * Same object as root, since bind obtains it by casting rootView.
     */
    @NonNull
    public final RelativeLayout mainlayout;

    /**
     * Private. Callers obtain an instance only through bind or inflate.
     */
    private ContextBeforeUseBinding(@NonNull RelativeLayout root,
                                    @NonNull LinearLayout borderlayout,
                                    @NonNull ClicableLinerLayout layoutContextItem0,
                                    @NonNull ClicableLinerLayout layoutContextItem1,
                                    @NonNull ClicableLinerLayout layoutContextItem2,
                                    @NonNull ClicableLinerLayout layoutContextItem3,
                                    @NonNull ClicableLinerLayout layoutContextItem4,
                                    @NonNull ClicableLinerLayout layoutContextItem5,
                                    @NonNull ClicableLinerLayout layoutContextItem6,
                                    @NonNull ClicableLinerLayout layoutContextItem7,
                                    @NonNull RelativeLayout mainlayout) {
        this.root = root;
        this.borderlayout = borderlayout;
        this.layoutContextItem0 = layoutContextItem0;
        this.layoutContextItem1 = layoutContextItem1;
        this.layoutContextItem2 = layoutContextItem2;
        this.layoutContextItem3 = layoutContextItem3;
        this.layoutContextItem4 = layoutContextItem4;
        this.layoutContextItem5 = layoutContextItem5;
        this.layoutContextItem6 = layoutContextItem6;
        this.layoutContextItem7 = layoutContextItem7;
        this.mainlayout = mainlayout;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static ContextBeforeUseBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the caller places getRoot() itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContextBeforeUseBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // attachToRoot is false so the returned view is this layout's root, which bind requires.
        // Attaching is left to the next lines.
        View root = inflater.inflate(R.layout.context_before_use, parent, false);
        // Requires a non-null parent when true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContextBeforeUseBinding bind(@NonNull View rootView) {
        // id tracks the current lookup so the failure message names the first missing view.
        int id = R.id.borderlayout;
        // Searches rootView's descendants. A view with this id but of another class raises
        // ClassCastException instead of the missing-view exception.
        LinearLayout borderlayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (borderlayout != null) {
            id = R.id.layoutContextItem0;
            ClicableLinerLayout layoutContextItem0 = (ClicableLinerLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutContextItem0 != null) {
                id = R.id.layoutContextItem1;
                ClicableLinerLayout layoutContextItem1 = (ClicableLinerLayout) ViewBindings.findChildViewById(rootView, id);
                if (layoutContextItem1 != null) {
                    id = R.id.layoutContextItem2;
                    ClicableLinerLayout layoutContextItem2 = (ClicableLinerLayout) ViewBindings.findChildViewById(rootView, id);
                    if (layoutContextItem2 != null) {
                        id = R.id.layoutContextItem3;
                        ClicableLinerLayout layoutContextItem3 = (ClicableLinerLayout) ViewBindings.findChildViewById(rootView, id);
                        if (layoutContextItem3 != null) {
                            id = R.id.layoutContextItem4;
                            ClicableLinerLayout layoutContextItem4 = (ClicableLinerLayout) ViewBindings.findChildViewById(rootView, id);
                            if (layoutContextItem4 != null) {
                                id = R.id.layoutContextItem5;
                                ClicableLinerLayout layoutContextItem5 = (ClicableLinerLayout) ViewBindings.findChildViewById(rootView, id);
                                if (layoutContextItem5 != null) {
                                    id = R.id.layoutContextItem6;
                                    ClicableLinerLayout layoutContextItem6 = (ClicableLinerLayout) ViewBindings.findChildViewById(rootView, id);
                                    if (layoutContextItem6 != null) {
                                        // If items 0 through 6 are found but item 7 is not,
                                        // control falls to the throw with id equal to
                                        // R.id.layoutContextItem7.
                                        id = R.id.layoutContextItem7;
                                        ClicableLinerLayout layoutContextItem7 = (ClicableLinerLayout) ViewBindings.findChildViewById(rootView, id);
                                        if (layoutContextItem7 != null) {
                                            // Casts the root itself. A non-RelativeLayout root
                                            // throws ClassCastException here, after all item
                                            // lookups have succeeded.
                                            RelativeLayout mainlayout = (RelativeLayout) rootView;
                                            // rootView is cast again for the root argument, so
                                            // root and mainlayout refer to one view.
                                            return new ContextBeforeUseBinding((RelativeLayout) rootView, borderlayout, layoutContextItem0, layoutContextItem1, layoutContextItem2, layoutContextItem3, layoutContextItem4, layoutContextItem5, layoutContextItem6, layoutContextItem7, mainlayout);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The resource name comes from rootView's Resources. An id those resources do not know
        // would make getResourceName throw Resources.NotFoundException instead.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
