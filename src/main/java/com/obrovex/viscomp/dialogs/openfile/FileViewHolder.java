/*
 * Plain holder for one file-list row's views: background layout, FileImageView cover, several text
 * views, a spinner and an options button, plus a bookshelf flag that defaults to false.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class FileViewHolder {
    public ViewGroup layoutBack;
    public FileImageView imageView;
    public TextView title;
    public TextView descriptUp;
    public TextView descriptDown;
    public TextView leftInfo;
    public TextView rightInfo;
    public TextView descriptUp2;

    public Spinner spinner;

    public TextView btnOptions;

    public boolean useBookshelf = false;
}
