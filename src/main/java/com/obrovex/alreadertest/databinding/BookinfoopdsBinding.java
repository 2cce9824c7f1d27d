/*
 * Gives typed access to the views of the bookinfoopds layout. inflate builds the tree from that
 * resource and hands its top view to bind, which resolves each child by id. bind constructs the
 * binding only after all required children are present. It keeps the same field set and lookup
 * order as BookinfoBinding, except that label1 is taken as a MyTextView rather than a MenuButton.
 * getRoot and mainlayout return the same RelativeLayout.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyTextView;

public final class BookinfoopdsBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final MenuButton buttonCancel;
    @NonNull
    public final AppCompatButton buttonHide5;
    @NonNull
    public final MenuButton buttonOk;
    @NonNull
    public final Button buttonfake;
    @NonNull
    public final ImageView imageView1;
    /**
     * Typed MyTextView. bind casts the found view to this type, so the view with id label1 in
     * bookinfoopds must be a MyTextView or a subclass, or bind throws ClassCastException.
     */
    @NonNull
    public final MyTextView label1;
    /**
     * May be null: bind reads it but does not require it.
     */
    @Nullable
    public final PercentRelativeLayout layout2;
    @NonNull
    public final LinearLayoutCompat layoutForButton;
    @NonNull
    public final RelativeLayout mainlayout;
    @NonNull
    public final ScrollView scrollMain;
    @NonNull
    public final ConstraintLayout settingsconfirm;
    /**
     * The only other optional view. The remaining MyTextView fields are non-null on any instance
     * bind returns.
     */
    @Nullable
    public final MyTextView textView0;
    @NonNull
    public final MyTextView textView1;
    @NonNull
    public final MyTextView textView2;
    @NonNull
    public final MyTextView textView3;
    @NonNull
    public final MyTextView textView4;
    @NonNull
    public final MyTextView textView5;
    @NonNull
    public final MyTextView textViewFavor;

    /**
     * Stores references only. It is reachable only through bind, which has already checked every
     * argument marked NonNull against null.
     */
    private BookinfoopdsBinding(@NonNull RelativeLayout root,
                                @NonNull MenuButton buttonCancel,
                                @NonNull AppCompatButton buttonHide5,
                                @NonNull MenuButton buttonOk,
                                @NonNull Button buttonfake,
                                @NonNull ImageView imageView1,
                                @NonNull MyTextView label1,
                                @Nullable PercentRelativeLayout layout2,
                                @NonNull LinearLayoutCompat layoutForButton,
                                @NonNull RelativeLayout mainlayout,
                                @NonNull ScrollView scrollMain,
                                @NonNull ConstraintLayout settingsconfirm,
                                @Nullable MyTextView textView0,
                                @NonNull MyTextView textView1,
                                @NonNull MyTextView textView2,
                                @NonNull MyTextView textView3,
                                @NonNull MyTextView textView4,
                                @NonNull MyTextView textView5,
                                @NonNull MyTextView textViewFavor) {
        this.root = root;
        this.buttonCancel = buttonCancel;
        this.buttonHide5 = buttonHide5;
        this.buttonOk = buttonOk;
        this.buttonfake = buttonfake;
        this.imageView1 = imageView1;
        this.label1 = label1;
        this.layout2 = layout2;
        this.layoutForButton = layoutForButton;
        this.mainlayout = mainlayout;
        this.scrollMain = scrollMain;
        this.settingsconfirm = settingsconfirm;
        this.textView0 = textView0;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.textViewFavor = textViewFavor;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Shortcut for inflate(inflater, null, false). The root is neither attached nor given a
     * parent's layout parameters.
     */
    @NonNull
    public static BookinfoopdsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BookinfoopdsBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Inflating with attachToRoot false makes inflate return the layout's root, which bind
        // expects. Passing parent still lets the root's layout attributes resolve against it.
        View root = inflater.inflate(R.layout.bookinfoopds, parent, false);
        // Attaches after inflating instead of through inflate. A null parent with attachToParent
        // true ends in a NullPointerException here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every lookup below uses rootView as the search base, so the views must be its descendants.
     */
    @NonNull
    public static BookinfoopdsBinding bind(@NonNull View rootView) {
        // Updated before each lookup so the final throw reports whichever required id failed
        // first.
        int id = R.id.buttonCancel;
        MenuButton buttonCancel = (MenuButton) ViewBindings.findChildViewById(rootView, id);
        if (buttonCancel != null) {
            id = R.id.buttonHide5;
            AppCompatButton buttonHide5 = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
            if (buttonHide5 != null) {
                id = R.id.buttonOk;
                MenuButton buttonOk = (MenuButton) ViewBindings.findChildViewById(rootView, id);
                if (buttonOk != null) {
                    id = R.id.buttonfake;
                    Button buttonfake = (Button) ViewBindings.findChildViewById(rootView, id);
                    if (buttonfake != null) {
                        id = R.id.imageView1;
                        ImageView imageView1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (imageView1 != null) {
                            id = R.id.label1;
                            MyTextView label1 = (MyTextView) ViewBindings.findChildViewById(rootView, id);
                            if (label1 != null) {
                                // Result not tested: absence leaves layout2 null and lookups
                                // continue.
                                id = R.id.layout2;
                                PercentRelativeLayout layout2 = (PercentRelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                id = R.id.layoutForButton;
                                LinearLayoutCompat layoutForButton = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
                                if (layoutForButton != null) {
                                    // Taken from rootView directly, with no search. The root view
                                    // must be a RelativeLayout.
                                    RelativeLayout mainlayout = (RelativeLayout) rootView;
                                    id = R.id.scrollMain;
                                    ScrollView scrollMain = (ScrollView) ViewBindings.findChildViewById(rootView, id);
                                    if (scrollMain != null) {
                                        id = R.id.settingsconfirm;
                                        ConstraintLayout settingsconfirm = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                        if (settingsconfirm != null) {
                                            // Optional, like layout2. Its id is replaced on the
                                            // next line, so it is never the one reported.
                                            id = R.id.textView0;
                                            MyTextView textView0 = (MyTextView) ViewBindings.findChildViewById(rootView, id);
                                            id = R.id.textView1;
                                            MyTextView textView1 = (MyTextView) ViewBindings.findChildViewById(rootView, id);
                                            if (textView1 != null) {
                                                id = R.id.textView2;
                                                MyTextView textView2 = (MyTextView) ViewBindings.findChildViewById(rootView, id);
                                                if (textView2 != null) {
                                                    id = R.id.textView3;
                                                    MyTextView textView3 = (MyTextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (textView3 != null) {
                                                        id = R.id.textView4;
                                                        MyTextView textView4 = (MyTextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (textView4 != null) {
                                                            id = R.id.textView5;
                                                            MyTextView textView5 = (MyTextView) ViewBindings.findChildViewById(rootView, id);
                                                            if (textView5 != null) {
                                                                id = R.id.textViewFavor;
                                                                MyTextView textViewFavor = (MyTextView) ViewBindings.findChildViewById(rootView, id);
                                                                if (textViewFavor != null) {
                                                                    // Reached only when all required lookups succeeded.
                                                                    // mainlayout fills both the root and the mainlayout
                                                                    // parameters.
                                                                    return new BookinfoopdsBinding(mainlayout, buttonCancel, buttonHide5, buttonOk, buttonfake, imageView1, label1, layout2, layoutForButton, mainlayout, scrollMain, settingsconfirm, textView0, textView1, textView2, textView3, textView4, textView5, textViewFavor);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Worked case: with every view present except textView4, lookups succeed through
        // textView3. The chain stops with id set to R.id.textView4, and the exception text is the
        // prefix followed by the resource name ending in id/textView4. Views after it, such as
        // textView5, are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
