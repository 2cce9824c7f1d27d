package com.obrovex.engbook.bookobj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.obrovex.engbook.forpublic.AlBitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlUtilFuncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aSkinFileLoadsWithItsPixelsAsStored() throws Exception {
        Bitmap b = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0x80ff0000);
        File f = new File(tmp.getRoot(), "skin.png");
        try (FileOutputStream os = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        AlBitmap skin = AlUtilFunc.loadSkinImageFromFile(f.getPath());
        assertEquals(12, skin.width);
        assertEquals(8, skin.height);
        assertEquals(0x80ff0000, skin.skinNonPremul.getPixel(3, 3));
        assertNull(AlUtilFunc.loadSkinImageFromFile(new File(tmp.getRoot(), "none.png").getPath()));
    }

    @Test
    public void aDrawableOfTheAppBecomesABitmap() {
        AlBitmap icon = AlUtilFunc.loadImageFromResources(RuntimeEnvironment.getApplication().getResources(),
                android.R.drawable.ic_menu_add);
        assertNotNull(icon.bmp);
        assertTrue(icon.width > 0 && icon.width == icon.bmp.getWidth());
    }
}
