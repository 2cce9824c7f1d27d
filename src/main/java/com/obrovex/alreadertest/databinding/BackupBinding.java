/*
 * Wraps the inflated backup layout and keeps its child views in final fields, so callers use them
 * without repeated lookups. Each inflate overload builds the view tree from R.layout.backup and
 * hands its root to bind. bind then finds every child by id in a fixed order and builds the object
 * only when all of them are present. The first missing id stops binding with a
 * NullPointerException that names that resource, so a half-filled binding is never returned. The
 * root must be a RelativeLayout, because bind casts it for both rootView and mainlayout.
 */
package com.obrovex.alreadertest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrovex.alreadertest.R;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyTextView;

public final class BackupBinding implements ViewBinding {
    /**
     * Root of the inflated tree, returned by getRoot; it is the same object as mainlayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ConstraintLayout borderlayout;

    @NonNull
    public final MenuButton buttonCancel;

    @NonNull
    public final MenuButton buttonInfo;

    @NonNull
    public final MenuButton buttonOk;

    @NonNull
    public final Button buttonfake;

    @NonNull
    public final Guideline guidelineIndent;

    @NonNull
    public final Guideline guidelineLeft;

    @NonNull
    public final Guideline guidelineRight;

    @NonNull
    public final MyTextView label1;

    /**
     * Not found by id: bind casts the root to fill it, so it always equals rootView.
     */
    @NonNull
    public final RelativeLayout mainlayout;

    @NonNull
    public final ConstraintLayout settingsconfirm;

    @NonNull
    public final BaseSpinner spinner1;

    @NonNull
    public final BaseSpinner spinner2;

    @NonNull
    public final MyTextView text1;

    @NonNull
    public final MyTextView text2;

    @NonNull
    public final MyTextView text3;

    /**
     * Private, so instances come only from bind, after it has checked every argument for null.
     */
    private BackupBinding(@NonNull RelativeLayout rootView, @NonNull ConstraintLayout borderlayout,
            @NonNull MenuButton buttonCancel, @NonNull MenuButton buttonInfo,
            @NonNull MenuButton buttonOk, @NonNull Button buttonfake,
            @NonNull Guideline guidelineIndent, @NonNull Guideline guidelineLeft,
            @NonNull Guideline guidelineRight, @NonNull MyTextView label1,
            @NonNull RelativeLayout mainlayout, @NonNull ConstraintLayout settingsconfirm,
            @NonNull BaseSpinner spinner1, @NonNull BaseSpinner spinner2, @NonNull MyTextView text1,
            @NonNull MyTextView text2, @NonNull MyTextView text3) {
        this.rootView = rootView;
        this.borderlayout = borderlayout;
        this.buttonCancel = buttonCancel;
        this.buttonInfo = buttonInfo;
        this.buttonOk = buttonOk;
        this.buttonfake = buttonfake;
        this.guidelineIndent = guidelineIndent;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
        this.label1 = label1;
        this.mainlayout = mainlayout;
        this.settingsconfirm = settingsconfirm;
        this.spinner1 = spinner1;
        this.spinner2 = spinner2;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
    }

    /**
     * The fields all point into this view's subtree, so showing this view is what shows the bound
     * controls.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root's layout_ attributes are not turned into layout
     * params and the root stays detached.
     */
    @NonNull
    public static BackupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passes attachToRoot as false so the inflater returns the layout's own root rather than
     * parent, which bind needs; parent, when given, still supplies layout params.
     */
    @NonNull
    public static BackupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.backup, parent, false);
        // Attaching is done by hand here, so attachToParent true needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds to an already inflated tree, either from an inflate overload or from a view obtained
     * elsewhere. Each lookup writes its id into id before searching, so after a failed lookup
     * breaks out of the labeled block, id still holds the missing view's id. Example: if
     * borderlayout is found but buttonCancel is not, id is R.id.buttonCancel at the break, the
     * exception names it, and the views after it are never searched.
     */
    @NonNull
    public static BackupBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.borderlayout;
            // findChildViewById searches only the descendants of rootView, not rootView itself.
            ConstraintLayout borderlayout = ViewBindings.findChildViewById(rootView, id);
            if (borderlayout == null) {
                break missingId;
            }

            id = R.id.buttonCancel;
            MenuButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
            if (buttonCancel == null) {
                break missingId;
            }

            id = R.id.buttonInfo;
            MenuButton buttonInfo = ViewBindings.findChildViewById(rootView, id);
            if (buttonInfo == null) {
                break missingId;
            }

            id = R.id.buttonOk;
            MenuButton buttonOk = ViewBindings.findChildViewById(rootView, id);
            if (buttonOk == null) {
                break missingId;
            }

            id = R.id.buttonfake;
            Button buttonfake = ViewBindings.findChildViewById(rootView, id);
            if (buttonfake == null) {
                break missingId;
            }

            id = R.id.guidelineIndent;
            Guideline guidelineIndent = ViewBindings.findChildViewById(rootView, id);
            if (guidelineIndent == null) {
                break missingId;
            }

            id = R.id.guidelineLeft;
            Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
            if (guidelineLeft == null) {
                break missingId;
            }

            id = R.id.guidelineRight;
            Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
            if (guidelineRight == null) {
                break missingId;
            }

            id = R.id.label1;
            MyTextView label1 = ViewBindings.findChildViewById(rootView, id);
            if (label1 == null) {
                break missingId;
            }

            // The descendant search cannot match the root's own id, so mainlayout is taken by
            // casting the root. A root that is not a RelativeLayout fails here with a
            // ClassCastException.
            RelativeLayout mainlayout = (RelativeLayout) rootView;

            id = R.id.settingsconfirm;
            ConstraintLayout settingsconfirm = ViewBindings.findChildViewById(rootView, id);
            if (settingsconfirm == null) {
                break missingId;
            }

            id = R.id.spinner1;
            BaseSpinner spinner1 = ViewBindings.findChildViewById(rootView, id);
            if (spinner1 == null) {
                break missingId;
            }

            id = R.id.spinner2;
            BaseSpinner spinner2 = ViewBindings.findChildViewById(rootView, id);
            if (spinner2 == null) {
                break missingId;
            }

            id = R.id.text1;
            MyTextView text1 = ViewBindings.findChildViewById(rootView, id);
            if (text1 == null) {
                break missingId;
            }

            id = R.id.text2;
            MyTextView text2 = ViewBindings.findChildViewById(rootView, id);
            if (text2 == null) {
                break missingId;
            }

            id = R.id.text3;
            MyTextView text3 = ViewBindings.findChildViewById(rootView, id);
            if (text3 == null) {
                break missingId;
            }

            // Reached only when all fourteen looked-up views are non-null, which keeps the
            // @NonNull fields true.
            return new BackupBinding((RelativeLayout) rootView, borderlayout, buttonCancel,
                    buttonInfo, buttonOk, buttonfake, guidelineIndent, guidelineLeft,
                    guidelineRight, label1, mainlayout, settingsconfirm, spinner1, spinner2, text1,
                    text2, text3);
        }
        // Reached only through a break; getResourceName turns the numeric id into its full
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
