/*
 * Fills each share row from the owner's list. It inflates a new row view or reuses one, keeps the
 * row's child views in a holder stored as the view's tag, then applies the owner's background,
 * text color and text properties, plus the item's name and icon. Data and styling are read from
 * the owner on every call, so changes there show on the next redraw.
 */
package com.obrovex.viscomp.dialogs.sharedialog;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrovex.utils.ShareApplicationItem;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

public class ShareAdapter extends BaseAdapter {
    private IShareOwnerData owner;
    private final LayoutInflater mInflater;

    public ShareAdapter(Context context, IShareOwnerData owner)  {
        super();
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.owner = owner;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return owner.getShareList() == null ? 0 : owner.getShareList().size();
    }

    @Override
    public Object getItem(int position) {
        return owner.getShareList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        ShareViewHolder holder;
        View convertViewTmp = convertView;

        // Only a freshly inflated row needs its children looked up; a recycled row already carries
        // its holder as the tag.
        if (convertViewTmp == null) {
            convertViewTmp = mInflater.inflate(R.layout.listview_item_share, null, true);

            holder = new ShareViewHolder();
            holder.layout = convertViewTmp.findViewById(R.id.layout1);
            holder.icon = convertViewTmp.findViewById(R.id.icon1);
            holder.text = convertViewTmp.findViewById(R.id.text1);

            convertViewTmp.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            holder = (ShareViewHolder) convertViewTmp.getTag();
        }

        // setBackground exists only from Jelly Bean; older versions use setBackgroundDrawable for
        // the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.layout.setBackground(owner.getDeviderBackground());
        } else {
            holder.layout.setBackgroundDrawable(owner.getDeviderBackground());
        }

        final ShareApplicationItem menuItem = (ShareApplicationItem) getItem(position);

        holder.text.setTextColor(owner.getmenuTextColor());
        holder.text.setText(menuItem.name);

        holder.icon.setImageDrawable(menuItem.icon);

        owner.setTextFieldProperty(holder.text, TBaseDialog.TextViewType.big);

        return convertViewTmp;
    }
}
