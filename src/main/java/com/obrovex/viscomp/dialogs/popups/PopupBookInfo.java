/*
 * Shows a full-screen popup describing a book file. show() inflates the layout, collects its views
 * into a MetadataViewHolder and displays a please-wait text. It then starts a worker thread
 * running getMetadata. The worker scans the file's metadata and favorites bits off the main
 * thread. It then posts one runnable to the main looper that fills the holder. Depending on the
 * scan, that runnable shows a book summary, an archive summary or a deleted-book message. The
 * holder is shared by both threads, but only the posted runnable touches views. The Read button
 * stays invisible until that runnable decides the file is a single book or is missing.
 */
package com.obrovex.viscomp.dialogs.popups;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovex.engbook.forpublic.BookMetadata;
import com.obrovex.libservice.AlGenre;
import com.obrovex.libservice.LibraryGenres;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.viscomp.OverScrollDisabler;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.MyPopupWindow;
import com.obrovex.viscomp.dialogs.openfile.FileListItem;
import com.obrovex.viscomp.dialogs.openfile.UnitOpenBase;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;
import java.util.Locale;

public class PopupBookInfo {
    /**
     * References to the popup's views, found once in show(). text1 may later be repointed at
     * text0, so later writes to text1 go to text0.
     */
    private static class MetadataViewHolder {
        public TextView textFavor;
        public MenuButton btnFavor;
        public MenuButton btnRead;
        public ImageView image;
        public TextView text0;
        public TextView text1;
        public TextView text2;
        public TextView text3;
        public TextView text4;
        public TextView text5;
        public Button   btnDescription;
    }

    /**
     * Static handler on the main looper, so each worker can post its view updates to the thread
     * that owns the views.
     */
    private static final Handler uiHandlerEnd = new Handler(Looper.getMainLooper());
    /**
     * Worker task: scans metadata off the UI thread, then posts one runnable that fills holder.
     */
    private static class getMetadata implements Runnable {
        private final String fileName;
        private final boolean isArchive;
        private final MetadataViewHolder holder;
        private final FileListItem fileListItem;

        public getMetadata(final String fileName, final FileListItem fileListItem, final boolean isArchive, final MetadataViewHolder holder) {
            this.fileName = fileName;
            this.isArchive = isArchive;
            this.holder = holder;
            this.fileListItem = fileListItem;
        }

        /**
         * Decodes the cover bytes as RGB_565, at two bytes per pixel. Returns null when there are
         * no cover bytes or when decoding throws; the UI then falls back to a layout without the
         * image.
         */
        private Bitmap getCover(final BookMetadata md) {
            if (md.coverData != null) {
                try {
                    final BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    opts.inJustDecodeBounds = false;
                    opts.inPurgeable = false;
                    opts.inInputShareable = false;
                    opts.inDither = true;
                    return BitmapFactory.decodeByteArray(md.coverData, 0, md.coverData.length, opts);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void run() {
            // Runs on the worker thread. A null result is handled in the runnable as a deleted
            // book.
            final BookMetadata metadata = mainApp.book.scanMetadataExtended(fileName, isArchive);
            // Only the low six favorites bits are kept, so at most six favorite categories can be
            // named.
            final long favor = mainApp.baseEngine.getFavoritesValuesByPath(fileName) & 0x3fL;

            // Everything inside this lambda runs later on the main thread. It only reads metadata
            // and favor, which were captured final above.
            final Runnable mRunnableEnd = () -> {
                final StringBuilder sb = new StringBuilder();

                if (favor != 0) {
                    holder.textFavor.setVisibility(View.VISIBLE);

                    String sf[] = mainApp.prefs.getFavorArray(true);

                    long fv = 1;
                    // Bit i of favor selects name sf[i], with fv walking 1, 2, 4 and so on; for
                    // example, favor 5 lists sf[0] and sf[2]. The loop stops before the last entry
                    // of sf.
                    for (int i = 0; i < sf.length - 1; i++, fv <<= 1) {
                        if ((favor & fv) != 0) {
                            if (sb.length() > 0)
                                sb.append(", ");
                            sb.append(sf[i]);
                        }
                    }
                    holder.textFavor.setText(sb.toString());
                }

                // sb is reused for every section, so it is cleared between them.
                sb.setLength(0);

                if (metadata != null) {
                    // A count of 0 marks a single book; any other count takes the archive branch
                    // below.
                    if (metadata.archiveBookCount == 0) {
                        holder.btnRead.setVisibility(View.VISIBLE);

                        final Bitmap bm = getCover(metadata);
                        if (bm != null) {
                            holder.image.setImageBitmap(bm);
                        } else {
                            // With no cover, the title goes to text0 instead of text1. Reassigning
                            // holder.text1 makes the later title, annotation and archive writes
                            // land there.
                            holder.image.setVisibility(View.GONE);
                            if (holder.text0 != null) {
                                holder.text1.setVisibility(View.GONE);
                                holder.text0.setVisibility(View.VISIBLE);
                                holder.text1 = holder.text0;
                            }
                        }

                        sb.setLength(0);
                        // The title is wrapped in <big> and rendered through Html.fromHtml; the
                        // title and author strings are inserted without escaping.
                        sb.append("<big>");
                        if (metadata.title != null) {
                            sb.append(metadata.title);
                        } else {
                            sb.append(mainApp.appContext.getString(R.string.dialog_bookinfo_notitle));
                        }
                        sb.append("</big><br><br>");

                        if (metadata.authors != null) {
                            for (int i = 0; i < metadata.authors.size(); i++) {
                                if (i > 0)
                                    sb.append(", ");
                                sb.append(metadata.authors.get(i));
                            }
                            sb.append("<br>");
                        }
                        holder.text1.setText(Html.fromHtml(sb.toString()));

                        // The annotation is treated as HTML and its view is hidden when there is
                        // none.
                        if (metadata.annotation != null) {
                            holder.text2.setText(Html.fromHtml(metadata.annotation));
                        } else {
                            holder.text2.setText(null);
                            holder.text2.setVisibility(View.GONE);
                        }

                        sb.setLength(0);

                        // Each series is quoted, and its number is added with one decimal and a US
                        // decimal point when it is 0 or more; for example, number 3 shows as •
                        // 3.0.
                        if (metadata.series != null && metadata.series.size() > 0) {
                            for (int i = 0; i < metadata.series.size(); i++) {
                                if (i > 0)
                                    sb.append(", ");
                                sb.append('"');
                                sb.append(metadata.series.get(i).name);
                                if (metadata.series.get(i).number >= 0) {
                                    sb.append(String.format(Locale.US, " \u2022 %.1f", metadata.series.get(i).number));
                                }
                                sb.append('"');
                            }
                            sb.append("<br><br>");
                        }

                        // Genres are ORed into one category mask for a combined description. A
                        // genre with mask 0 counts as LGR_OTHER, and its raw name is listed after
                        // a colon, each quoted.
                        if (metadata.genres != null && metadata.genres.size() > 0) {
                            final ArrayList<Integer> nonIndex = new ArrayList<>();

                            long categoriesMask = 0;
                            for (int i = 0; i < metadata.genres.size(); i++) {
                                final long genreMask = LibraryGenres.getGenreMask(metadata.genres.get(i));
                                categoriesMask |= genreMask;
                                if (genreMask == 0) {
                                    nonIndex.add(i);
                                    categoriesMask |= AlGenre.LGR_OTHER;
                                }
                            }
                            sb.append(LibraryGenres.describeCategories(categoriesMask));

                            for (int i = 0; i < nonIndex.size(); i++) {
                                sb.append((i == 0) ? ": " : ", ");sb.append('"');
                                sb.append(metadata.genres.get(nonIndex.get(i)));
                                sb.append('"');
                            }

                            sb.append("<br><br>");
                        }

                        // The languages are upper-cased and quoted, then comma-joined into the
                        // same block as series and genres.
                        if (metadata.language != null) {
                            sb.append('"');
                            sb.append(metadata.language.toUpperCase());
                            sb.append('"');
                        }

                        if (metadata.sourceLanguage != null) {
                            if (sb.length() > 0)
                                sb.append(", ");
                            sb.append('"');
                            sb.append(metadata.sourceLanguage.toUpperCase());
                            sb.append('"');
                        }

                        // The size is divided by 1024 at most three times, each time only while it
                        // exceeds 2048, and integer division truncates. For example, 1500 bytes
                        // shows as "1500 " with a space for the unit, and 3,000,000 becomes 2929K
                        // and then 2M.
                        if (metadata.fileSize != 0) {
                            if (sb.length() > 0)
                                sb.append("<br>");
                            char ch = 32;
                            long msize = metadata.fileSize;
                            if (msize > 2048) {
                                msize /= 1024;
                                ch = 'K';
                            }
                            if (msize > 2048) {
                                msize /= 1024;
                                ch = 'M';
                            }
                            if (msize > 2048) {
                                msize /= 1024;
                                ch = 'G';
                            }
                            sb.append(String.format("%d%c", msize, ch));
                            // In parentheses it adds the size left after subtracting excludedSize,
                            // scaled the same way.
                            if (metadata.excludedSize != 0) {
                                msize = metadata.fileSize - metadata.excludedSize;
                                ch = 32;

                                if (msize > 2048) {
                                    msize /= 1024;
                                    ch = 'K';
                                }
                                if (msize > 2048) {
                                    msize /= 1024;
                                    ch = 'M';
                                }
                                if (msize > 2048) {
                                    msize /= 1024;
                                    ch = 'G';
                                }
                                sb.append(String.format(" (%d%c)", msize, ch));
                            }
                        }

                        // The whole block is hidden when no series, genre, language or size was
                        // added.
                        if (sb.length() > 0) {
                            holder.text3.setText(Html.fromHtml(sb.toString()));
                        } else {
                            holder.text3.setText(null);
                            holder.text3.setVisibility(View.GONE);
                        }

                        // text4 gets the file name, then fileInfo when present, each followed by
                        // three newlines.
                        sb.setLength(0);
                        sb.append(fileName);
                        sb.append("\n\n\n");

                        if (metadata.fileInfo != null) {
                            sb.append(metadata.fileInfo);
                            sb.append("\n\n\n");
                        }
                        holder.text4.setGravity(Gravity.LEFT);
                        holder.text4.setText(sb.toString());

                        sb.setLength(0);

                        if (metadata.description != null) {
                            // A description longer than 19,999 characters is cut to its first
                            // 20,000 and ends with "...".
                            if (metadata.description.length() < 20000) {
                                sb.append(metadata.description);
                            } else {
                                sb.append(metadata.description.substring(0, 20000));
                                sb.append("...");
                            }

                            holder.btnDescription.setVisibility(View.VISIBLE);
                            // The description stays hidden until this button is pressed. The press
                            // swaps the button for selectable, left-aligned text.
                            holder.btnDescription.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    holder.btnDescription.setVisibility(View.GONE);
                                    holder.text5.setVisibility(View.VISIBLE);
                                    holder.text5.setTextIsSelectable(true);
                                    holder.text5.setGravity(Gravity.LEFT);
                                }
                            });
                        }
                        // Always set, to an empty string when there is no description, but it
                        // stays hidden unless the button was shown and pressed.
                        holder.text5.setText(sb.toString());
                        // Returning here keeps the file name plus fileInfo in text4; the shared
                        // tail below would overwrite it with the bare file name.
                        return;

                    } else {
                        //archive
                        holder.image.setVisibility(View.GONE);
                        if (holder.text0 != null) {
                            holder.text1.setVisibility(View.GONE);
                            holder.text0.setVisibility(View.VISIBLE);
                            holder.text1 = holder.text0;
                        }

                        sb.setLength(0);
                        sb.append("<big>");
                        sb.append(mainApp.resources.getString(R.string.dialog_fileopen_archive));
                        sb.append("</big><br><br>");
                        // 16777215 selects the bad-archive message; any other count is shown after
                        // the books label.
                        if (metadata.archiveBookCount == 16777215) {
                            sb.append(mainApp.resources.getString(R.string.dialog_fileopen_badarchive));
                        } else {
                            sb.append(mainApp.resources.getString(R.string.dialog_fileopen_books)).append(' ').append(Integer.toString(metadata.archiveBookCount));
                        }
                        sb.append("<br>");

                        holder.text1.setText(Html.fromHtml(sb.toString()));
                        holder.text2.setText(null);
                        holder.text2.setVisibility(View.GONE);
                        holder.text3.setText(null);
                        holder.text3.setVisibility(View.GONE);
                    }
                } else {
                    // No metadata: a deleted-book title is shown, and the Read button is made
                    // visible, though its enabled state still comes from fli.fileExists.
                    holder.image.setVisibility(View.GONE);
                    if (holder.text0 != null) {
                        holder.text1.setVisibility(View.GONE);
                        holder.text0.setVisibility(View.VISIBLE);
                        holder.text1 = holder.text0;
                    }

                    sb.setLength(0);
                    sb.append("<big>");
                    sb.append(mainApp.appContext.getString(R.string.dialog_bookinfo_bookdeleted));
                    sb.append("</big>");

                    holder.text1.setText(Html.fromHtml(sb.toString()));
                    holder.text2.setText(null);
                    holder.text2.setVisibility(View.GONE);
                    holder.text3.setText(null);
                    holder.text3.setVisibility(View.GONE);

                    holder.btnRead.setVisibility(View.VISIBLE);
                }
                // Reached only by the archive and no-metadata paths. It replaces the centred
                // please-wait text with the left-aligned file name.
                holder.text4.setGravity(Gravity.LEFT);
                holder.text4.setText(fileName);
            };

            // If the worker was interrupted, nothing is posted and the popup keeps its please-wait
            // state.
            if (!Thread.currentThread().isInterrupted())
                uiHandlerEnd.post(mRunnableEnd);
        }
    }

    /**
     * Returns the popup already on screen; its book details arrive later, when the worker's
     * runnable runs on the main thread.
     */
    public static MyPopupWindow show(
        final UnitOpenBase owner,
        final View parent,
        final String fileName,
        final FileListItem fli) {

        final LayoutInflater inflater = owner.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.bookinfo, null);

        final MyPopupWindow popup = new MyPopupWindow(parent,
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        popup.setContentView(layout);
        popup.setOutsideTouchable(true);
        // The transparent background here is replaced below by an inset drawable on the devOnyx
        // device types.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(true);

        // A click listener makes the root view clickable, so taps on empty parts of the popup are
        // consumed and do nothing.
        layout.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        ViewGroup vg = layout.findViewById( R.id.scrollMain );
        OverScrollDisabler.doItForMe(vg);

        owner.setColorForViewGroup( vg );

        final MetadataViewHolder holderM = new MetadataViewHolder();

        holderM.textFavor = layout.findViewById(R.id.textViewFavor);
        holderM.image = layout.findViewById(R.id.imageView1);
        holderM.text0 = layout.findViewById(R.id.textView0);
        holderM.text1 = layout.findViewById(R.id.textView1);
        holderM.text2 = layout.findViewById(R.id.textView2);
        holderM.text3 = layout.findViewById(R.id.textView3);
        holderM.text4 = layout.findViewById(R.id.textView4);
        holderM.btnDescription = layout.findViewById(R.id.buttonHide5);
        holderM.text5 = layout.findViewById(R.id.textView5);

        // This placeholder stays until the worker's runnable replaces it.
        holderM.text4.setGravity(Gravity.CENTER_HORIZONTAL);
        holderM.text4.setText(R.string.message_please_wait);

        // The description controls start hidden; only a book with a description makes the button
        // visible.
        holderM.btnDescription.setVisibility(View.GONE);
        holderM.text5.setVisibility(View.GONE);

        holderM.btnFavor = layout.findViewById(R.id.label1);
        holderM.btnFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.openFavor(fli, false);
            }
        });
        APIWrap.setTooltipTextForButton(holderM.btnFavor, R.string.tooltip_menu_favorites);


        holderM.btnRead = layout.findViewById(R.id.buttonCancel);
        holderM.btnRead.setText(R.string.font_icon_import_contacts);
        // Even when visible, the button is usable only if the list item says the file exists.
        holderM.btnRead.setEnabled(fli.fileExists);

        holderM.btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the file is opened.
                owner.firstPopupClose();
                owner.getAdapter().openFileReal(fileName);
            }
        });
        APIWrap.setTooltipTextForButton(holderM.btnRead, R.string.tooltip_menu_openbook);


        ViewGroup vgc = layout.findViewById(R.id.settingsconfirm);
        owner.setColorForViewGroup( vgc );


        // Kept invisible, not gone, so the layout keeps its space until the worker shows it for a
        // book or a missing file.
        holderM.btnRead.setVisibility(View.INVISIBLE);

        Button bClose = layout.findViewById(R.id.buttonOk);

        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.firstPopupClose();
            }
        });
        APIWrap.setTooltipTextForButton(bClose, R.string.tooltip_close);

        switch (mainApp.customDevice.deviceType) {
            case devOnyxColor:
            case devOnyxOld:
            case devOnyxMono:
                try {
                    Drawable insetDrawable;
                    // The inset is 16 density-scaled pixels, with the top tripled in full screen;
                    // at density 2 that is 32 on three sides and 96 on top.
                    final int inset = (int) (16 * mainApp.displayDensity);
                    insetDrawable = new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), inset,
                            inset * (mainApp.prefs.screen.isFullScreen != 0 ? 3 : 1), inset, inset);
                    popup.setBackgroundDrawable(insetDrawable);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            break;
        }

        // The popup is shown before the worker starts, so the please-wait text is visible while
        // scanning runs.
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);

        // isArchive is true when the name contains character U+0001.
        boolean isArchive = fileName.indexOf(1) != -1;
        // Each call starts its own thread and hands it the same holder that the posted runnable
        // will later fill.
        new Thread(new getMetadata(fileName, fli, isArchive, holderM)).start();

        return popup;
    }
}
