/*
 * Supplies a share list adapter with the items to show and with the styling it puts on each row:
 * divider background, text color and text field setup.
 */
package com.obrovex.viscomp.dialogs.sharedialog;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.obrovex.utils.ShareApplicationItem;
import com.obrovex.viscomp.dialogs.TBaseDialog;

import java.util.List;

public interface IShareOwnerData {
    Drawable getDeviderBackground();
    int getmenuTextColor();
    void setTextFieldProperty(TextView tv, TBaseDialog.TextViewType type);


    List<ShareApplicationItem> getShareList();
}
