/*
 * Checks how FileUtils.getPath turns a picked Uri into a file path. Documents from external
 * storage map by volume id, and download documents with a raw id map to the path inside that id.
 * File Uris give their own path, and other providers and schemes give null. A plain Application is
 * configured so that the app's own startup does not run.
 */
package com.obrovex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUtilsTest {

    private String path(String uri) {
        return FileUtils.getPath(RuntimeEnvironment.getApplication(), Uri.parse(uri));
    }

    // mainApp.resolveBookPath looks for the picked book on the card through getPath.
    @Test
    public void pickedDocumentsMapToCardPaths() {
        // The primary volume is compared with Robolectric's external storage directory, since its
        // path is not fixed.
        String card = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(card + "/Books/a.fb2",
                path("content://com.android.externalstorage.documents/document/primary%3ABooks%2Fa.fb2"));
        // A non-primary volume id becomes a folder under /storage, followed by the decoded part
        // after the colon.
        assertEquals("/storage/1A2B-3C4D/Books/a.fb2",
                path("content://com.android.externalstorage.documents/document/1A2B-3C4D%3ABooks%2Fa.fb2"));
        // After %3A and %2F decode to ':' and '/', the document id is "raw:" followed by a full
        // path, and that path is returned as it stands.
        assertEquals("/storage/emulated/0/Download/b.epub",
                path("content://com.android.providers.downloads.documents/document/raw%3A%2Fstorage%2Femulated%2F0%2FDownload%2Fb.epub"));
        assertEquals("/sdcard/c.txt", path("file:///sdcard/c.txt"));
    }

    @Test
    public void unknownProvidersGiveNoPath() {
        // A content provider the method does not know and a non-file scheme both give null.
        assertNull(path("content://some.other.provider/item/5"));
        assertNull(path("http://host/book.fb2"));
    }
}
