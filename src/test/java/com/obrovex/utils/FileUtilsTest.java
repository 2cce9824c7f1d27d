package com.obrovex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Environment;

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
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path(String uri) {
        return FileUtils.getPath(RuntimeEnvironment.getApplication(), Uri.parse(uri));
    }

    // mainApp.resolveBookPath looks for the picked book on the card through getPath.
    @Test
    public void pickedDocumentsMapToCardPaths() {
        String card = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(card + "/Books/a.fb2",
                path("content://com.android.externalstorage.documents/document/primary%3ABooks%2Fa.fb2"));
        assertEquals("/storage/1A2B-3C4D/Books/a.fb2",
                path("content://com.android.externalstorage.documents/document/1A2B-3C4D%3ABooks%2Fa.fb2"));
        assertEquals("/storage/emulated/0/Download/b.epub",
                path("content://com.android.providers.downloads.documents/document/raw%3A%2Fstorage%2Femulated%2F0%2FDownload%2Fb.epub"));
        assertEquals("/sdcard/c.txt", path("file:///sdcard/c.txt"));
    }

    @Test
    public void unknownProvidersGiveNoPath() {
        assertNull(path("content://some.other.provider/item/5"));
        assertNull(path("http://host/book.fb2"));
    }

    private File write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    // The Onyx library keys a book by the MD5 of its file; a folder digests its files in name order.
    @Test
    public void md5OfFileAndOfFolderInNameOrder() throws Exception {
        File f = write(tmp.newFile("one.txt"), "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.computeFileOrDirectoryMD5(f.getPath()));

        File dir = tmp.newFolder("book");
        write(new File(dir, "b.txt"), "c");
        write(new File(dir, "a.txt"), "ab");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.computeFileOrDirectoryMD5(dir.getPath()));
    }

    @Test
    public void extensionIsTheTextAfterTheLastDot() {
        assertEquals("FB2", FileUtils.getFileExtension("a.b.FB2"));
        assertEquals("", FileUtils.getFileExtension("noext"));
        assertEquals("", FileUtils.getFileExtension("dot."));
    }
}
