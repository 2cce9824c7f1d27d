/*
 * Shows the book's active image in a zoomable view, with its name and pixel size, and lets the
 * user share it. onCreateDialog decodes getActiveImage into mainBitmap, and the share button is
 * enabled only when that bitmap has positive width and height. sendToWord1 writes a temporary
 * file, closes the dialog and opens the file externally. A long press on share uses the preferred
 * share target when one is available.
 */
package com.obrovex.viscomp.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrovex.engbook.forpublic.ImageData;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCustomDevice;
import com.vallezo.neverland.alreaderpro.R;

import java.io.ByteArrayOutputStream;

@SuppressWarnings("unused")
public class UnitShowImage extends TBaseDialog {
    /**
     * Fixed file name under tmpPath used when the image is re-encoded as PNG.
     */
    public static final String sharedImage = "/sharedImage.png";

    private MyZoomImage img = null;
    private ViewGroup groupView;
    ImageData imgSrc;
    private Bitmap mainBitmap = null;
    private String imageFile;
    private TextView resultText;

    /**
     * When the lowercased name ends in a listed extension, the original bytes are written under
     * tmpPath using the part from the last '/' onward. For example, "Images/Cover.JPG" becomes
     * tmpPath + "/cover.jpg". Any other name, or no name, re-encodes the bitmap as PNG into
     * imageFile. If the write or the external open fails, a toast shows an error.
     */
    private void sendToWord1(boolean favorShare) {
        String localImageFile = null;

        String recTitle = "";

        String s = mainApp.book.getActiveImageName();
        if (s != null)
            recTitle = s;
        s = recTitle.toLowerCase();
        int sep = s.lastIndexOf('/');
        if (sep != -1)
            s = s.substring(sep);
        if (s.endsWith(".jpeg") || s.endsWith(".jpg") || s.endsWith(".png") || s.endsWith(".bmp") || s.endsWith(".tif")) {
            if (mainApp.customDevice.setDataToFile(imgSrc.data, mainApp.customDevice.tmpPath + s))
                localImageFile = mainApp.customDevice.tmpPath + s;
        } else {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            if (mainBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs) && mainApp.customDevice.setDataToFile(bs.toByteArray(), imageFile))
                localImageFile = imageFile;
        }

        // The dialog closes before the external open, whether or not the file was written.
        close();

        if (localImageFile != null) {
            if (!mainApp.customDevice.openExternal(localImageFile, favorShare ? TCustomDevice.SHARE_OBJECT.lastshareimage1 : TCustomDevice.SHARE_OBJECT.image, null))
                mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_error_unknown);
        } else
            mainApp.customDevice.showToast(mainApp.mainActivity, R.string.message_error_unknown);
    }


    @Override
    public String getTagDialog() {
        return "showImage";
    }

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.showimage;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        imageFile = mainApp.customDevice.tmpPath + sharedImage;
        Dialog result = initAll(R.layout.showimage);

        ViewGroup vmain = customView.findViewById(R.id.settingsconfirm);
        setColorForViewGroup(vmain);

        resultText = customView.findViewById(R.id.label1);

        img = customView.findViewById(R.id.imageView1);
        img.setDeviceDPI(mainApp.displayDensity);

        imgSrc = mainApp.book.getActiveImage();

        // Decodes only non-empty data. A decode exception is printed and leaves mainBitmap null,
        // which disables sharing below.
        if (imgSrc != null && imgSrc.data.length != 0) {
            try {
                mainBitmap = mainApp.customDevice.decodeBitmap(imgSrc);
                if (mainBitmap != null) {
                    img.setImageBitmap(mainBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The share action is placed on the layout's buttonCancel view.
        Button buttonShare = customView.findViewById(R.id.buttonCancel);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendToWord1(false);
            }
        });
        buttonShare.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Returns false when no preferred share target is available, so the long press is
                // not consumed.
                if (mainApp.customDevice.isFavorShareImageAvailable()) {
                    sendToWord1(true);
                    return true;
                }
                return false;
            }
        });
        APIWrap.setTooltipTextForButton(buttonShare, R.string.tooltip_share);

        if (mainBitmap == null || mainBitmap.getWidth() <= 0 || mainBitmap.getHeight() <= 0) {
            buttonShare.setEnabled(false);
        } else {
            buttonShare.setEnabled(true);

            String s = mainApp.book.getActiveImageName();
            if (s == null)
                s = "";
            // For example, "images/pic.png" at 640x480 is shown as "../pic.png 640x480".
            int pos = s.lastIndexOf('/');
            if (pos != -1)
                s = ".." + s.substring(pos);

            s += ' ' + Integer.toString(mainBitmap.getWidth()) + 'x' + Integer.toString(mainBitmap.getHeight());

            resultText.setText(s);
        }

        setColorForView(buttonShare);

        Button buttonOk = customView.findViewById(R.id.buttonOk);
        buttonOk.setTag(null);
        buttonOk.setEnabled(true);
        setColorForView(buttonOk);
        buttonOk.setOnClickListener(clickCloseAndCommand);
        APIWrap.setTooltipTextForButton(buttonOk, R.string.tooltip_ok);

        groupView = customView.findViewById(R.id.borderlayout);
        setColorForViewGroup(groupView);

        return result;
    }
}
