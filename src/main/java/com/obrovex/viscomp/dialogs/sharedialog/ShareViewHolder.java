/*
 * Holds one share row's icon, label and container, kept as the row's tag.
 */
package com.obrovex.viscomp.dialogs.sharedialog;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ShareViewHolder {
    public ImageView icon;
    public TextView text;
    public ConstraintLayout layout;
}
