/*
 * A popup window that also supplies share-dialog data. It stores the share list itself and
 * forwards divider background, menu text colour and text-field styling to the owning dialog,
 * falling back to null, 0 or no action when there is no owner. It can also hide a confirm panel
 * while open; call setPanelConfirmAndHide before showing, and dismiss makes that panel visible
 * again.
 */
package com.obrovex.viscomp.dialogs;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrovex.utils.ShareApplicationItem;
import com.obrovex.viscomp.dialogs.sharedialog.IShareOwnerData;

import java.util.List;

public class MyPopupWindow extends PopupWindow implements IShareOwnerData {
    /**
     * Set only by the five-argument constructor; the other constructors leave every forwarding
     * method on its fallback.
     */
    private TBaseDialog owner = null;

    private ConstraintLayout panelConfirm = null;
    private List<ShareApplicationItem> shareList = null;

    public MyPopupWindow(View contentView) {
        super(contentView);
    }

    public MyPopupWindow(View contentView, int width, int height, boolean focusable, TBaseDialog owner) {
        super(contentView, width, height, focusable);

        this.owner = owner;
    }

    public MyPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * Restores the confirm panel hidden by setPanelConfirmAndHide, if there is one.
     */
    @Override public void dismiss() {
        super.dismiss();

        if (panelConfirm != null && panelConfirm.getVisibility() != View.VISIBLE)
            panelConfirm.setVisibility(View.VISIBLE);
    }

    public void setShareList(List<ShareApplicationItem> sa) {
        shareList = sa;
    }

    @Override public List<ShareApplicationItem> getShareList() {
        return shareList;
    }

    @Override public Drawable getDeviderBackground() {
        if (owner != null)
            return owner.getDeviderBackground();
        return null;
    }

    @Override
    public int getmenuTextColor() {
        if (owner != null)
            return owner.menuTextColor;
        return 0;
    }

    @Override
    public void setTextFieldProperty(TextView view, TBaseDialog.TextViewType mode) {
        if (owner != null)
            owner.setTextFieldProperty(view, mode);
    }

    /**
     * Remembers the panel even when it is already hidden, so dismiss will still make it visible.
     */
    public void setPanelConfirmAndHide(ConstraintLayout p) {
        panelConfirm = p;

        if (panelConfirm != null && panelConfirm.getVisibility() == View.VISIBLE)
            panelConfirm.setVisibility(View.GONE);
    }
}
