/*
 * Shows a full-screen popup for a book entry from a storage source. It uses the same layout as the
 * OPDS info popup but fills it at once, with no worker thread and no cover. show sets the title,
 * the extension from f and the filename. It then wires the download and read buttons from the
 * entry's links and writes the source path into text5. labelExt stays INVISIBLE and no format
 * chooser is wired, since startDownloadStorage takes no format index.
 */
package com.obrovex.viscomp.dialogs.popups;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyPopupWindow;
import com.obrovex.viscomp.dialogs.openfile.FileListItem;
import com.obrovex.viscomp.dialogs.openfile.OPDSState;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneEntry;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneLink;
import com.obrovex.viscomp.dialogs.openfile.UnitOpenBase;
import com.vallezo.neverland.alreaderpro.R;

public class PopupStorageBookInfo {
    /**
     * Holds the popup's views and the entry's download links; no format index is kept.
     */
    private static class MetadataViewHolder {
        public TextView     text0;
        public TextView     text1;
        public TextView     text2;
        public TextView     text3;
        public TextView     text4;
        public TextView     text5;
        public TextView     textFavor;
        public ImageView    image;
        public Button       btnRead;
        public MenuButton   btnDownload;
        public TextView     labelExt;
        public OneLink[] downloadsArr = null;
        public LinearLayoutCompat layoutForButton;
    }

    /**
     * Builds, shows and returns the popup for entry. filename goes to text3 and f's extension to
     * text2, and state is read only to prefix text5 with the active source's title.
     */
    public static MyPopupWindow show(final UnitOpenBase owner, View viewAtCenter, OPDSState state, String filename, FileListItem f,
                                     final OneEntry entry, final IPopupRelatedLink action) {
        View layout = LayoutInflater.from(mainApp.mainActivity).inflate(R.layout.bookinfoopds, null);

        final MyPopupWindow mpw = new MyPopupWindow(viewAtCenter, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpw.setContentView(layout);
        mpw.setOutsideTouchable(true);
        mpw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mpw.setFocusable(true);
        // Registering a listener makes the root clickable, so taps on the content are consumed and
        // do nothing.
        layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );

        final ViewGroup vg = layout.findViewById(R.id.scrollMain);

        final MetadataViewHolder holder = new MetadataViewHolder();
        holder.textFavor = layout.findViewById(R.id.textViewFavor);
        holder.image = layout.findViewById(R.id.imageView1);
        holder.text0 = layout.findViewById(R.id.textView0);
        holder.text1 = layout.findViewById(R.id.textView1);
        holder.text2 = layout.findViewById(R.id.textView2);
        holder.text3 = layout.findViewById(R.id.textView3);
        holder.text4 = layout.findViewById(R.id.textView4);
        holder.btnRead = layout.findViewById(R.id.buttonHide5);
        holder.layoutForButton = layout.findViewById(R.id.layoutForButton);
        holder.text5 = layout.findViewById(R.id.textView5);

        // No cover is loaded here, so the image is hidden and text0 takes the title in place of
        // text1, through the reassignment of holder.text1.
        holder.image.setVisibility(View.GONE);
        if (holder.text0 != null) {
            holder.text1.setVisibility(View.GONE);
            holder.text0.setVisibility(View.VISIBLE);
            holder.text1 = holder.text0;
        }
        holder.image.setVisibility(View.GONE);
        // No related-link buttons are built here, so their container is removed from the layout.
        holder.layoutForButton.setVisibility(View.GONE);

        holder.text5.setVisibility(View.VISIBLE);

        // There is no loading step, so the wait-message view is removed entirely.
        holder.text4.setVisibility(View.GONE);

        holder.labelExt = layout.findViewById(R.id.label1);
        holder.labelExt.setVisibility(View.INVISIBLE);

        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        sb.append("<big>");
        if (entry.title != null)
            sb.append(entry.title);
        else
            sb.append(mainApp.appContext.getString(R.string.dialog_bookinfo_notitle));
        sb.append("</big><br/><br/>");
        holder.text1.setText(Html.fromHtml(sb.toString()));
        // Shows the file extension and file name where the OPDS popup puts the description and
        // details.
        holder.text2.setText(f.fileExt);
        holder.text3.setText(filename);

        holder.btnDownload = layout.findViewById(R.id.buttonCancel);
        holder.btnDownload.setText(R.string.font_icon_cloud_download);

        holder.btnRead.setVisibility(View.GONE);
        APIWrap.setTooltipTextForButton(holder.btnDownload, R.string.dialog_opds_downloadbook);

        holder.downloadsArr = entry.getDownloadLinks();

        // The download button, read button and path are set up only when the entry has download
        // links.
        if (holder.downloadsArr != null) {
            // The earlier-download note is shown at once, without the format prefix that the OPDS
            // popup adds.
            if (entry.isBookDownloadedBeforeStorage()) {
                String str = "";

                holder.textFavor.setVisibility(View.VISIBLE);
                str += owner.getString(R.string.dialog_opds_book_is_downloaded_before);

                holder.textFavor.setText(str);
            } else {
                holder.textFavor.setVisibility(View.GONE);
            }

            holder.labelExt.setVisibility(View.INVISIBLE);
            holder.btnDownload.setVisibility(View.VISIBLE);
            holder.btnDownload.setEnabled(true);

            holder.btnDownload.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On success a toast appears and the popup closes; on failure only a
                            // toast appears and the popup stays open.
                            if (entry.startDownloadStorage()) {
                                mainApp.customDevice.showToast(owner.getContext(), R.string.message_downloadbook_start, false);
                                owner.firstPopupClose();
                            } else {
                                mainApp.customDevice.showToast(owner.getContext(), R.string.message_downloadbook_error, false);
                            }
                        }
                    }
            );

            OneLink readLink = entry.getLinkByMask(OneLink.TYPE_SUPPORTEDBOOK, OneLink.TYPE_SUPPORTEDBOOK);
            // The read button appears at once when a TYPE_SUPPORTEDBOOK link exists; otherwise it
            // stays GONE.
            if (readLink != null) {
                holder.btnRead.setVisibility(View.VISIBLE);
                holder.btnRead.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                owner.firstPopupClose();
                                action.onClickReadThisBook(entry);
                            }
                        }
                );
            }

            // text5 shows the source title and the read link's href, or else the href of the link
            // found with TYPE_BOOK. Title "Lib" and href "a/b.epub" give "Lib/a/b.epub".
            OneLink pathLink;
            if (readLink != null) {
                pathLink = readLink;
            } else {
                pathLink =  entry.getLinkByMask(OneLink.TYPE_BOOK, OneLink.TYPE_BOOK);
            }
            holder.text5.setText(state.activeOPDS.title + "/" + pathLink.href);
        } else {
            // Without links the download button is hidden; text5 was made VISIBLE above but gets
            // no text.
            holder.btnDownload.setVisibility(View.INVISIBLE);
        }

        owner.setColorForViewGroup(vg);
        holder.btnRead.setTextColor(owner.menuAccentColor);
        ViewGroup vg1 = layout.findViewById(R.id.settingsconfirm);
        owner.setColorForViewGroup(vg1);

        MenuButton buttonOk = layout.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        owner.firstPopupClose();
                    }
                }
        );
        APIWrap.setTooltipTextForButton(buttonOk, R.string.tooltip_close);
        // On the three Onyx device types the same inset is applied as in the OPDS popup: 16 dp on
        // the sides and top, with the top tripled in full screen.
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld || mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono
                || mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            try {
                final ColorDrawable mDrawable = new ColorDrawable(Color.TRANSPARENT);
                int mInsetH = (int) (16 * mainApp.displayDensity);
                int mInsetV = (int) (16 * mainApp.displayDensity);

                if (mainApp.prefs.screen.isFullScreen != 0)
                    mInsetV *= 3;

                InsetDrawable mInsetDrawable = new InsetDrawable(mDrawable, mInsetH, mInsetV, mInsetH, mInsetH);
                mpw.setBackgroundDrawable(mInsetDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Shown centered on viewAtCenter; all content is already set, so nothing updates it
        // afterwards.
        mpw.showAtLocation(viewAtCenter, Gravity.CENTER, 0, 0);

        return mpw;
    }
}
