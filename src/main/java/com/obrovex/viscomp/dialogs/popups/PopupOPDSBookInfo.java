/*
 * Shows a full-screen popup describing one OPDS catalog entry, with a format chooser and buttons
 * for download, read and related links. show inflates the layout, wires the buttons from the
 * entry's links, displays the popup and then starts a worker thread that runs getMetadata. That
 * worker fetches the cover bytes and posts a Runnable through the main-looper handler. The
 * Runnable fills in the title, authors, description and details, and reveals the views that show
 * left INVISIBLE. The MetadataViewHolder is the state shared by show, the click listeners and the
 * posted Runnable; its activeExt indexes downloadsArr and picks the format that download and read
 * use.
 */
package com.obrovex.viscomp.dialogs.popups;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyPopupWindow;
import com.obrovex.viscomp.dialogs.openfile.FileListItem;
import com.obrovex.viscomp.dialogs.openfile.OPDSState;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OPDSUtils;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneEntry;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OneLink;
import com.obrovex.viscomp.dialogs.openfile.UnitOpenBase;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;

public class PopupOPDSBookInfo {
    /**
     * Holds the popup's views, the download links and the index of the chosen format. There is one
     * instance per shown popup, captured by the listeners and by the metadata Runnable.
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
        /**
         * The entry's download links, or null when it has none; null hides the format label and
         * hides and disables the download button.
         */
        public OneLink[]    downloadsArr = null;
        /**
         * Index into downloadsArr of the selected format. It is -1 only until show sets it, and
         * the format-cycling listener keeps it within 0..length-1.
         */
        public int          activeExt = -1;
        public LinearLayoutCompat layoutForButton;
    }

    /**
     * Rebuilds labelExt as HTML listing every extension in downloadsArr, with the active one
     * enlarged in the accent color and the rest small. The color is masked to its RGB bits and
     * printed as six hex digits, so 0xFF3366CC becomes font color '#3366CC'. downloadsArr must be
     * non-null.
     */
    private static void setTextForLabelExt(MetadataViewHolder holder, int accentColor) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < holder.downloadsArr.length; i++) {
            if (i == holder.activeExt)
                sb.append(" <font color='#").append(String.format("%06X",0xFFFFFF & accentColor)).append("'><big>").append(holder.downloadsArr[i].ext).append("</big></font>");
            else
                sb.append(" <small>").append(holder.downloadsArr[i].ext).append("</small> ");
        }
        holder.labelExt.setText(Html.fromHtml(sb.toString()));
    }

    /**
     * Builds, shows and returns the info popup for entry; the metadata is filled in later on the
     * main thread, after the worker started at the end finishes. action receives read and
     * related-link clicks, owner supplies strings, colors and popup closing, and state is passed
     * to the worker.
     */
    public static MyPopupWindow show(final UnitOpenBase owner, View viewAtCenter, final OPDSState state, FileListItem f, final OneEntry entry,
                                     final IPopupRelatedLink action) {
        View layout = LayoutInflater.from(mainApp.mainActivity).inflate(R.layout.bookinfoopds, null);

        final MyPopupWindow mpw = new MyPopupWindow(viewAtCenter, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mpw.setContentView(layout);
        mpw.setOutsideTouchable(true);
        mpw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mpw.setFocusable(true);
        // Registering a listener makes the root view clickable, so taps on the content are
        // consumed here and do nothing.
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

        // text4 shows a wait message until the posted metadata Runnable clears it.
        holder.text4.setGravity(Gravity.CENTER_HORIZONTAL);
        holder.text4.setText(R.string.message_please_wait);
        holder.text5.setVisibility(View.GONE);

        holder.labelExt = layout.findViewById(R.id.label1);
        // Placeholder listener; when the entry has download links, it is replaced below by one
        // that cycles through the formats.
        holder.labelExt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );
        holder.btnDownload = layout.findViewById(R.id.buttonCancel);
        holder.btnDownload.setText(R.string.font_icon_cloud_download);

        holder.btnRead.setVisibility(View.GONE);
        APIWrap.setTooltipTextForButton(holder.btnDownload, R.string.dialog_opds_downloadbook);

        holder.downloadsArr = entry.getDownloadLinks();

        if (holder.downloadsArr != null) {
            // A result of -1 means no earlier download was found. Any other value is used as the
            // index of the format downloaded before, so the chooser starts on that format.
            holder.activeExt = entry.isBookDownloadedBefore();
            if (holder.activeExt != -1) {
                String str = "";

                // Using INVISIBLE rather than GONE marks the note to be revealed later: the
                // metadata Runnable makes textFavor, btnRead and layoutForButton VISIBLE only when
                // they are INVISIBLE.
                holder.textFavor.setVisibility(View.INVISIBLE);
                str += "(" + entry.getExtByNumDownLoadList(holder.activeExt) + ") " +
                        owner.getString(R.string.dialog_opds_book_is_downloaded_before);

                holder.textFavor.setText(str);
            } else {
                holder.textFavor.setVisibility(View.GONE);
                // With no earlier download, the first format is selected.
                holder.activeExt = 0;
            }

            holder.labelExt.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Advances to the next format and wraps at the end; with three links
                            // the index goes 0, 1, 2, 0.
                            holder.activeExt++;
                            if (holder.activeExt >= holder.downloadsArr.length)
                                holder.activeExt = 0;

                            setTextForLabelExt(holder, owner.menuAccentColor);
                        }
                    }
            );

            holder.labelExt.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // A long press copies the active link's href to the clipboard when it
                            // is non-empty, and the event is always reported as handled.
                            final String item = holder.downloadsArr[holder.activeExt].href;
                            if ((item != null) && (item.length() > 0)) {
                                mainApp.customDevice.copyTextToClipboard(item);
                            }
                            return true;
                        }
                    }
            );

            setTextForLabelExt(holder, owner.menuAccentColor);
            holder.labelExt.setVisibility(View.VISIBLE);
            holder.btnDownload.setVisibility(View.VISIBLE);

            holder.btnDownload.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Downloads the selected format. On success a toast appears and the
                            // popup closes; on failure only an error toast appears and the popup
                            // stays open.
                            if (entry.startDownloadOPDS(holder.activeExt)) {
                                mainApp.customDevice.showToast(owner.getContext(), R.string.message_downloadbook_start, false);
                                owner.firstPopupClose();
                            } else {
                                mainApp.customDevice.showToast(owner.getContext(), R.string.message_downloadbook_error, false);
                            }
                        }
                    }
            );

            // The read button is offered only when a link matches TYPE_SUPPORTEDBOOK, and it stays
            // INVISIBLE until the metadata Runnable reveals it.
            if (entry.getLinkByMask(OneLink.TYPE_SUPPORTEDBOOK, OneLink.TYPE_SUPPORTEDBOOK) != null) {
                holder.btnRead.setVisibility(View.INVISIBLE);
                holder.btnRead.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                owner.firstPopupClose();
                                // The selected format index is stored on the entry before the
                                // callback, so action receives the entry together with the chosen
                                // index.
                                entry.numForReadingBook = holder.activeExt;
                                action.onClickReadThisBook(entry);
                            }
                        }
                );
            }
        } else {
            // Without download links, the label and the download button keep their space but are
            // hidden.
            holder.labelExt.setVisibility(View.INVISIBLE);
            holder.btnDownload.setVisibility(View.INVISIBLE);
        }

        ArrayList<OneLink> relatedLinks = entry.getLinksByMask(OneLink.TYPE_RELATED, OneLink.TYPE_RELATED);
        if (relatedLinks != null) {
            // Six density-independent units converted to pixels; at density 2.0 this gives 12 px
            // of side padding and 24 px of top and bottom padding.
            int padUnit = (int) ((6 * mainApp.displayDensity));
            // Adds one full-width button per related link to layoutForButton, in list order.
            for (int i = 0; i < relatedLinks.size(); i++) {
                final OneLink link = relatedLinks.get(i);

                MenuButton sButton = new MenuButton(holder.layoutForButton.getContext());
                sButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                sButton.setTransformationMethod(null);
                sButton.setAllCaps(true);
                sButton.setText(link.title);
                sButton.setPadding(padUnit, 2 * padUnit, padUnit, 2 * padUnit);
                // The related buttons' text size matches text4, in pixels.
                sButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.text4.getTextSize());
                APIWrap.setBackground(sButton, null);

                sButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup is closed before the link's href and title are passed
                                // to action.
                                owner.firstPopupClose();
                                action.onClickOPDSRelatedLink(link.href, link.title);
                            }
                        }
                );

                holder.layoutForButton.addView(sButton);
            }
            // Left INVISIBLE so the buttons appear together with the metadata; with no related
            // links, the container is GONE instead.
            holder.layoutForButton.setVisibility(View.INVISIBLE);
        } else {
            holder.layoutForButton.setVisibility(View.GONE);
        }

        // Repeats the visibility chosen above, and also disables the download button when there
        // are no links.
        holder.labelExt.setVisibility((holder.downloadsArr != null)? View.VISIBLE : View.INVISIBLE);
        holder.btnDownload.setVisibility((holder.downloadsArr != null)? View.VISIBLE : View.INVISIBLE);
        holder.btnDownload.setEnabled(holder.downloadsArr != null);

        // Applies owner's colors to the scrolling content and to the confirm bar; the read button
        // gets the accent color.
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
        // On the three Onyx device types, the transparent background is replaced by one inset 16
        // dp on the sides and top. In full screen the top inset is tripled, so at density 2.0 it
        // becomes 96 px instead of 32 px. If anything throws, the plain transparent background set
        // earlier is kept.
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

        // The popup is shown before the worker starts, so the wait message is visible while the
        // metadata loads.
        mpw.showAtLocation(viewAtCenter, Gravity.CENTER, 0, 0);

        // Each call starts its own thread, and that thread's results reach the views only through
        // uiHandlerEnd.
        new Thread(new getMetadata(state, entry, holder)).start();

        return mpw;
    }

    /**
     * Posts to the main thread, where the views may be changed; one handler is shared by every
     * popup.
     */
    private static final Handler uiHandlerEnd = new Handler(Looper.getMainLooper());

    /**
     * Runs on the worker thread: it fetches the cover bytes for the entry, then posts a Runnable
     * that fills the holder's views on the main thread.
     */
    private static class getMetadata implements Runnable {
        private final OneEntry entry;
        private final MetadataViewHolder holder;
        private final OPDSState state;

        public getMetadata(OPDSState state, OneEntry entry, MetadataViewHolder holder) {
            this.entry = entry;
            this.holder = holder;
            this.state = state;
        }

        /**
         * Decodes the cover bytes into an RGB_565 bitmap with dithering. Returns null for null
         * input, for data BitmapFactory cannot decode, or when decoding throws.
         */
        private Bitmap getCover(byte[] arr) {
            Bitmap avatar = null;
            if (arr != null) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = false;
                    options.inInputShareable = false;
                    options.inDither = true;
                    avatar = BitmapFactory.decodeByteArray(arr, 0, arr.length, options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return avatar;
        }

        @Override
        public void run() {
            // Prefers the link matching TYPE_COVER1 and falls back to TYPE_THUMB1. With neither, no
            // cover is fetched.
            OneLink prev = entry.getLinkByMask(OneLink.TYPE_COVER1, OneLink.TYPE_COVER1);
            if (prev == null) prev = entry.getLinkByMask(OneLink.TYPE_THUMB1, OneLink.TYPE_THUMB1);
            // The fetch runs here, off the main thread, using the active OPDS source and the
            // chosen link's href.
            byte[] arr1 = (prev != null)? OPDSUtils.getThumb1(state.activeOPDS, prev.href) : null;
            // a single byte of value 100 means no usable image
            byte[] arr = (arr1 != null && arr1.length == 1 && arr1[0] == 100)? null : arr1;
            Runnable runn = new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder sb = new StringBuilder();
                        sb.setLength(0);

                        // Decoding happens on the main thread, inside the posted Runnable.
                        Bitmap avatar = (arr != null)? getCover(arr) : null;

                        // Without a usable cover, the image is hidden and text0 takes over from
                        // text1; because holder.text1 is reassigned, the title below goes into
                        // text0.
                        if ((avatar != null) && ((avatar.getWidth() > 0) && (avatar.getHeight() > 0))) {
                            holder.image.setImageBitmap(avatar);
                            holder.image.setVisibility(View.VISIBLE);
                        } else {
                            holder.image.setVisibility(View.GONE);
                            if (holder.text0 != null) {
                                holder.text1.setVisibility(View.GONE);
                                holder.text0.setVisibility(View.VISIBLE);
                                holder.text1 = holder.text0;
                            }
                        }

                        sb.setLength(0);
                        // The title is shown in large text, or a no-title string is used, followed
                        // by a blank line. Authors follow, separated by commas, so ["A","B"] gives
                        // "A, B<br>".
                        sb.append("<big>");
                        if (entry.title != null)
                            sb.append(entry.title);
                        else
                            sb.append(mainApp.appContext.getString(R.string.dialog_bookinfo_notitle));
                        sb.append("</big><br><br>");
                        if (entry.authors != null) {
                            for (int i = 0; i < entry.authors.size(); i++) {
                                if (i > 0) sb.append(", ");
                                sb.append(entry.authors.get(i));
                            }
                            sb.append("<br>");
                        }

                        holder.text1.setText(Html.fromHtml(sb.toString()));

                        // Full content is preferred over the summary; with neither, text2 is
                        // emptied and hidden.
                        if (entry.content != null)
                            holder.text2.setText(entry.content);
                        else if (entry.summary != null)
                            holder.text2.setText(entry.summary);
                        else {
                            holder.text2.setText(null);
                            holder.text2.setVisibility(View.GONE);
                        }

                        sb.setLength(0);

                        // Each genre is quoted and joined to the next by a comma, followed by a
                        // blank line; ["sf","drama"] gives "sf", "drama" and then two breaks.
                        if (entry.genres != null && entry.genres.size() > 0) {
                            for (int i = 0; i < entry.genres.size(); i++) {
                                if (i == 0)
                                    sb.append("");
                                else
                                    sb.append(", ");
                                sb.append('"').append(entry.genres.get(i)).append('"');
                            }
                            sb.append("<br><br>");
                        }

                        // Price, the upper-cased and quoted language, year and format follow in
                        // that order, each with a trailing space; any that are missing are
                        // skipped.
                        if (entry.price != null) {
                            sb.append(entry.price).append(" ");
                        }
                        if (entry.lang != null)
                            sb.append('"').append(entry.lang.toUpperCase()).append('"').append(" ");
                        if (entry.year != null)
                            sb.append(entry.year).append(" ");
                        if (entry.format != null)
                            sb.append(entry.format).append(" ");

                        // text3 is hidden only when neither genres nor any of these details were
                        // added.
                        if (sb.length() > 0) {
                            holder.text3.setText(Html.fromHtml(sb.toString()));
                        } else {
                            holder.text3.setText(null);
                            holder.text3.setVisibility(View.GONE);
                        }

                        // The entry id goes into text5, which is hidden when there is no id.
                        if (entry.id != null) {
                            holder.text5.setText(entry.id);
                            holder.text5.setVisibility(View.VISIBLE);
                        } else
                            holder.text5.setVisibility(View.GONE);

                        // Reveals the views that show left INVISIBLE as placeholders; views set to
                        // GONE stay hidden.
                        if (holder.textFavor.getVisibility() == View.INVISIBLE)
                            holder.textFavor.setVisibility(View.VISIBLE);
                        if (holder.btnRead.getVisibility() == View.INVISIBLE)
                            holder.btnRead.setVisibility(View.VISIBLE);
                        if (holder.layoutForButton.getVisibility() == View.INVISIBLE)
                            holder.layoutForButton.setVisibility(View.VISIBLE);

                        // Clearing text4 removes the wait message.
                        holder.text4.setText(null);
                    }
                };
            // The UI update is skipped if the worker thread was interrupted.
            if (!Thread.currentThread().isInterrupted())
                uiHandlerEnd.post(runn);
        }
    }
}
