/*
 * Binds the bookmark settings layout: a border LinearLayout, a Button, three SwitchPlus views, one
 * ClicableLinerLayout and the RelativeLayout root. Callers get an instance either through inflate,
 * which expands R.layout.bookbookmarks_settings and passes the result to bind, or by calling bind
 * directly on an existing tree. bind resolves the children in order and throws on the first one
 * missing, so a constructed instance holds all six looked-up views.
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
import com.obrovex.viscomp.dialogs.SwitchPlus;

public final class BookbookmarksSettingsBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout borderlayout;

    @NonNull
    public final Button buttonfake;

    /**
     * layoutContextItem0 to 2 are SwitchPlus here while layoutContextItem3 is ClicableLinerLayout.
     * The same id names therefore carry other types than in the context menu binding of this
     * package.
     */
    @NonNull
    public final SwitchPlus layoutContextItem0;

    @NonNull
    public final SwitchPlus layoutContextItem1;

    @NonNull
    public final SwitchPlus layoutContextItem2;

    @NonNull
    public final ClicableLinerLayout layoutContextItem3;

    /**
     * Alias of rootView, filled by a cast in bind.
     */
    @NonNull
    public final RelativeLayout mainlayout;

    private BookbookmarksSettingsBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout borderlayout, @NonNull Button buttonfake,
            @NonNull SwitchPlus layoutContextItem0, @NonNull SwitchPlus layoutContextItem1,
            @NonNull SwitchPlus layoutContextItem2,
            @NonNull ClicableLinerLayout layoutContextItem3, @NonNull RelativeLayout mainlayout) {
        this.rootView = rootView;
        this.borderlayout = borderlayout;
        this.buttonfake = buttonfake;
        this.layoutContextItem0 = layoutContextItem0;
        this.layoutContextItem1 = layoutContextItem1;
        this.layoutContextItem2 = layoutContextItem2;
        this.layoutContextItem3 = layoutContextItem3;
        this.mainlayout = mainlayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BookbookmarksSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is told not to attach, so it returns the layout root. Attaching, when
     * requested, is done separately and then needs parent to be non-null.
     */
    @NonNull
    public static BookbookmarksSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bookbookmarks_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id is set before each search, so a failed search leaves it naming the missing view when
     * control breaks out of missingId. For instance, a tree that lacks only buttonfake stops right
     * after borderlayout and reports buttonfake, without searching for the switches.
     */
    @NonNull
    public static BookbookmarksSettingsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.borderlayout;
            LinearLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
            if (borderlayout == null) {
                break missingId;
            }

            id = R.id.buttonfake;
            Button buttonfake = ViewBindings.findChildViewById(rootView, id);
            if (buttonfake == null) {
                break missingId;
            }

            id = R.id.layoutContextItem0;
            SwitchPlus layoutContextItem0 = ViewBindings.findChildViewById(rootView, id);
            if (layoutContextItem0 == null) {
                break missingId;
            }

            id = R.id.layoutContextItem1;
            SwitchPlus layoutContextItem1 = ViewBindings.findChildViewById(rootView, id);
            if (layoutContextItem1 == null) {
                break missingId;
            }

            id = R.id.layoutContextItem2;
            SwitchPlus layoutContextItem2 = ViewBindings.findChildViewById(rootView, id);
            if (layoutContextItem2 == null) {
                break missingId;
            }

            id = R.id.layoutContextItem3;
            ClicableLinerLayout layoutContextItem3 = ViewBindings.findChildViewById(rootView, id);
            if (layoutContextItem3 == null) {
                break missingId;
            }

            // The root has no lookup of its own, since the child search skips it; the cast throws
            // a ClassCastException for a root of any other type.
            RelativeLayout mainlayout = (RelativeLayout) rootView;

            return new BookbookmarksSettingsBinding((RelativeLayout) rootView, borderlayout,
                    buttonfake, layoutContextItem0, layoutContextItem1, layoutContextItem2,
                    layoutContextItem3, mainlayout);
        }
        // Reached only through a break, with id still set to the view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
