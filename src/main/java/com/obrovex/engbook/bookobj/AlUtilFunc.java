package com.obrovex.engbook.bookobj;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.obrovex.engbook.forpublic.AlBitmap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AlUtilFunc {

	/**
	 * A drawable of the app as a bitmap: a picture as it is, a vector or other drawable drawn at
	 * its own size. Null when the resource gives no picture.
	 */
	public static AlBitmap loadImageFromResources(Resources res, int id) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeResource(res, id);
			if (bmp == null) {
				Drawable d = res.getDrawable(id, null);
				int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 48;
				int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 48;
				bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				d.setBounds(0, 0, w, h);
				d.draw(new Canvas(bmp));
			}
		} catch (Exception e) {
			return null;
		}
		return wrap(bmp);
	}

	/**
	 * A skin or background picture from a file. The pixels as stored are kept too, in
	 * skinNonPremul, for reading the nine-patch marks of a skin.
	 */
	public static AlBitmap loadSkinImageFromFile(String fileName) {
		AlBitmap res = wrap(decodeFile(fileName, null));
		if (res != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPremultiplied = false;
			res.skinNonPremul = decodeFile(fileName, opts);
		}
		return res;
	}

	private static Bitmap decodeFile(String fileName, BitmapFactory.Options opts) {
		try (InputStream is = new FileInputStream(fileName)) {
			return BitmapFactory.decodeStream(is, null, opts);
		} catch (IOException e) {
			return null;
		}
	}

	static AlBitmap wrap(Bitmap bmp) {
		if (bmp == null)
			return null;
		AlBitmap res = new AlBitmap();
		res.bmp = bmp;
		res.width = bmp.getWidth();
		res.height = bmp.getHeight();
		return res;
	}
}
