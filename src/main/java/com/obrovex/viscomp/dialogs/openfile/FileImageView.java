/*
 * Draws a file-list icon from one of two sources. When a cover bitmap is set, it is scaled to fit
 * the view, centred on a white rectangle and may be enlarged by a small density-based margin so it
 * overfills the view, with an optional shadow drawable over tiles. Without a cover it shows the
 * text caption, drawn over the shadow for metadata book entries. setCoverOrText and
 * setCoverOrTextUpdate store the bitmap, caption and flags and request a redraw, and onDraw reads
 * that state.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.obrovex.mainApp;
import com.vallezo.neverland.alreaderpro.R;

public class FileImageView extends AppCompatTextView {

    /**
     * Bitmap filtering smooths the scaled cover; the same paint also fills the white rectangle
     * behind it.
     */
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap cover = null;
    private final Rect rcImage = new Rect();

    private Drawable backShadow = null;

    /**
     * Size last applied to backShadow's bounds, shared by both drawing paths; -1 forces the first
     * setBounds call.
     */
    private int backWidth = -1;
    private int backHeight = -1;

    private boolean isBook = false;
    private boolean isMetadata = false;
    private boolean isTile = false;

    private int shiftBottom = -1;

    public FileImageView(Context context) {
        super(context);
        init();
    }

    public FileImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FileImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Below Jelly Bean the text gets the font from R.font.materialiconsregular; newer API
        // levels keep the current typeface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setTypeface(ResourcesCompat.getFont(mainApp.appContext, R.font.materialiconsregular));
        }

        Paint.FontMetrics fm = new Paint.FontMetrics();
        imagePaint.setTextSize(mainApp.resources.getDimension(R.dimen.menu_textsize_mediumfile));
        imagePaint.getFontMetrics(fm);
        shiftBottom = (int) fm.descent;

        // If the shadow drawable cannot be loaded it stays null, and each drawing path checks for
        // null before using it.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                backShadow = getResources().getDrawable(R.drawable.book_descript, null);
            } else {
                backShadow = getResources().getDrawable(R.drawable.book_descript);
            }
        } catch (Exception e) {
            e.printStackTrace();
            backShadow = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        if (cover != null) {
            try {
                int width = cover.getWidth();
                int height = cover.getHeight();

                // Margin t in pixels, rounded: density 2 gives (int)(3 + 0.5) = 3, and tiles
                // double it to 6.
                int t = (int) (1.5f * mainApp.displayDensity + 0.5f);

                if (isTile) t += t;

                float wscale = (float) w / width;
                float hscale = (float) h / height;
                // The starting scale fits the whole cover inside the view, leaving empty space on
                // one axis.
                float scale = Math.min(wscale, hscale);

                // fit the cover, then retry once with a scale that fills the view when the margin is small
                loop:
                while (true) {
                    // Centres the scaled cover; right and bottom mirror the left and top offsets,
                    // so a negative offset overflows both sides equally.
                    rcImage.left = (int) ((w - width * scale) / 2);
                    rcImage.right = w - rcImage.left;
                    rcImage.top = (int) ((h - height * scale) / 2);
                    rcImage.bottom = h - rcImage.top;

                    // t == 0 marks the final pass: the scale is settled, so the cover is drawn and
                    // the loop ends.
                    if (t == 0) {
                        // Vertical overflow is shifted down by half, so the top is cut less than
                        // the bottom: top -3 and bottom 153 in a 150-high view become -1 and 154
                        // after truncation.
                        if (rcImage.top < 0) {
                            float s = -rcImage.top / 2f;
                            rcImage.top = (int) (rcImage.top + s);
                            rcImage.bottom = (int) (rcImage.bottom + s);
                        }

                        imagePaint.setColor(Color.WHITE);
                        canvas.drawRect(rcImage, imagePaint);
                        canvas.drawBitmap(cover, null, rcImage, imagePaint);
                        // For tiles the shadow spans the full height, from the left edge to the
                        // cover's right edge; its bounds are reset only when that edge or the
                        // height changes.
                        if (isTile && (backShadow != null)) {
                            rcImage.top = 0;
                            rcImage.bottom = h;
                            if ((backWidth != rcImage.right) || (backHeight != h)) {
                                if (backShadow != null)
                                    backShadow.setBounds(rcImage);
                                backWidth = rcImage.right;
                                backHeight = h;
                            }
                            backShadow.draw(canvas);
                        }
                        break loop;
                    } else {
                        // A side gap thinner than t is closed by scaling to the full width, so
                        // fitting on one axis does not leave a thin strip.
                        if ((rcImage.left > 0) && (rcImage.left < t)) {
                            scale = wscale;
                            t = 0;
                            continue loop;
                        }

                        if ((rcImage.top > 0) && (rcImage.top < t)) {
                            scale = hscale;
                            t = 0;
                            continue loop;
                        }

                        // Otherwise the cover is enlarged along its fitted axis by t on each side.
                        // Example: view 100x150, cover 200x200, t 3: fit scale 0.5 gives left 0
                        // and top 25, so scale becomes 106/200 = 0.53, and the next pass draws
                        // left -3, right 103, top 22, bottom 128.
                        scale = (rcImage.left > rcImage.top) ? (h + t + t) / (float) height : (w + t + t) / (float) width;

                        t = 0;
                    }
                }

                // Returning here skips super.onDraw, since the text is empty while a cover is set.
                // An exception while drawing the cover falls through to the text path below.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // With no cover drawn, book entries get the shadow stretched over the whole view, drawn
        // only for metadata entries, beneath the caption that super.onDraw paints.
        if (isBook) {
            rcImage.left = 0;
            rcImage.top = 0;
            rcImage.right = w;
            rcImage.bottom = h;
            if ((backWidth != w) || (backHeight != h)) {
                if (backShadow != null)
                    backShadow.setBounds(rcImage);
                backWidth = w;
                backHeight = h;
            }
            if (isMetadata && (backShadow != null)) {
                try {
                    backShadow.draw(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Sets the metadata and tile flags, which setCoverOrTextUpdate leaves unchanged, then updates
     * the content.
     */
    public void setCoverOrText(Bitmap icon, int caption, boolean isBook, boolean forMetadata, boolean isTile) {
        isMetadata = forMetadata;
        this.isTile = isTile;
        setCoverOrTextUpdate(icon, caption, isBook);
    }
    /**
     * caption is a string resource id, shown only when icon is null; a non-null icon clears the
     * text so only the cover is drawn. invalidate schedules onDraw with the new state.
     */
    public void setCoverOrTextUpdate(Bitmap icon, int caption, boolean isBook) {
        this.isBook = isBook;
        cover = icon;
        if (cover == null)
            setText(caption);
        else setText(null);
        invalidate();
    }
}
