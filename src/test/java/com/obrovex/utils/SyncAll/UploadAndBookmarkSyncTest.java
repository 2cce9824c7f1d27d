/*
 * Runs the app's own WebDAV upload and bookmark sync against one LocalDavServer over a temporary
 * folder, and checks the results on disk. setUp points the WebDAV preferences at the server and
 * fakes a validated network. open writes the engine's test FB2 and idles until the book reports
 * opened, because the upload tests wait for what follows the open. The uploaded file ends up in a
 * month subfolder whose name the tests do not fix, so landed searches every subfolder for it. The
 * backup test swaps the shared backupPath and restores it afterwards.
 */
package com.obrovex.utils.SyncAll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.obrovex.TestDevice;
import com.obrovex.engbook.bookobj.AlBookEngTest;
import com.obrovex.mainApp;
import com.obrovex.viscomp.dialogs.bookmarks.AlOneBookmarkItem;
import com.obrovex.utils.WorkBackupZip;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The two network jobs of the started app against a WebDAV server on 127.0.0.1: the upload of
 * the opened book (TBook queues UploadFileWorker on WorkManager) and the bookmark sync.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadAndBookmarkSyncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalDavServer dav;
    private File root;
    private byte[] book;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("storage");
        // Port 0 lets the server choose a port, and dav.url() carries the result into the
        // preferences.
        dav = new LocalDavServer(root, "reader", "secret", 0);
        mainApp.prefs.intopt.syncWebDAVAddr1 = dav.url();
        mainApp.prefs.intopt.syncWebDAVName = "reader";
        mainApp.prefs.intopt.syncWebDAVPass = "secret";

        // a validated network, as isReady asks for
        ConnectivityManager cm = mainApp.appContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);

        // Taken from AlBookEngTest, so it is a book the engine can open.
        book = AlBookEngTest.fb2().getBytes(StandardCharsets.UTF_8);
    }

    @After
    public void tearDown() throws Exception {
        dav.stop();
    }

    private void open() throws Exception {
        File f = new File(tmp.getRoot(), "t.fb2");
        Files.write(f.toPath(), book);
        assertTrue(mainApp.book.openBook(f.getPath()));
        // The opened flag is set later, so the test idles until it turns true.
        TestDevice.idleUntil(() -> mainApp.book.bookInfo.opened);
    }

    private static File landed(File folder, String name) {
        // listFiles gives null while the folder does not exist yet, which counts as not landed.
        File[] months = folder.listFiles();
        if (months != null)
            for (File m : months)
                if (new File(m, name).isFile())
                    return new File(m, name);
        return null;
    }

    @Test
    public void openedBookIsUploaded() throws Exception {
        // Mode 3 uploads to WebDAV, whose files appear under root; mode 2, in the next test,
        // uploads under the local syncPath.
        mainApp.prefs.intopt.syncUploadBook = 3;
        open();
        File folder = new File(root, "AlReaderX-01Book");
        // Also waiting for the full length keeps the check from reading a file that is still being
        // written.
        TestDevice.idleUntil(() -> landed(folder, "t.fb2") != null && landed(folder, "t.fb2").length() == book.length);
        assertArrayEquals(book, Files.readAllBytes(landed(folder, "t.fb2").toPath()));
    }

    /** Upload to the sync folder: the month folder two levels below it is made on the first upload. */
    @Test
    public void openedBookIsUploadedToFolder() throws Exception {
        mainApp.prefs.intopt.syncUploadBook = 2;
        open();
        File folder = new File(mainApp.customDevice.syncPath, "AlReaderX-01Book");
        TestDevice.idleUntil(() -> landed(folder, "t.fb2") != null);
    }

    /** Install A adds a bookmark and syncs; install B (a new base) syncs, and after its restart has A's bookmark. */
    @Test
    public void bookmarkOfAnotherInstallIsMerged() throws Exception {
        open();
        assertTrue(mainApp.baseEngine.addBookmark("from install A", 0, 0, 0, 10));
        // syncBookmarks(3) goes through WebDAV, as sync type 3 does in SyncStorageTest; a
        // non-empty database file on the server shows the upload happened.
        assertTrue(new WorkBackupZip().syncBookmarks(3));
        assertTrue(new File(root, "AlReaderX-01Sync/_alrxbookmarks.db").length() > 0);

        mainApp.baseEngine.realExit();
        // Closing the base and deleting its file gives install B an empty base, which the zero
        // count confirms.
        assertTrue(new File(mainApp.baseEngine.getBaseFileName()).delete());
        mainApp.baseEngine.initAll();
        assertEquals(0, mainApp.baseEngine.getAllCurrentBookmarks(0).size());
        assertTrue(new WorkBackupZip().syncBookmarks(3));
        // B's merge only shows after a restart, hence the getNeedRestart check and the realExit
        // and initAll pair before counting again.
        assertTrue(WorkBackupZip.getNeedRestart());
        mainApp.baseEngine.realExit();
        mainApp.baseEngine.initAll();

        ArrayList<AlOneBookmarkItem> marks = mainApp.baseEngine.getAllCurrentBookmarks(0);
        assertEquals(1, marks.size());
        assertEquals("from install A", marks.get(0).text);
    }

    /** A backup into a folder that can't be written ends its task with an error, so the wait dialog closes. */
    @Test
    public void backupIntoAMissingFolderEndsInError() {
        String backupPath = mainApp.customDevice.backupPath;
        // A folder under the temp root that is never created, so the backup cannot be written.
        mainApp.customDevice.backupPath = new File(tmp.getRoot(), "gone").getPath() + "/";
        try {
            // clearTask resets the shared task flags first, so getCompleted and getError report
            // this backup only.
            WorkBackupZip.clearTask();
            assertNull(new WorkBackupZip().backup(false, false));
            assertTrue(WorkBackupZip.getCompleted());
            assertTrue(WorkBackupZip.getError());
        } finally {
            // Restores the shared path so later tests see the original.
            mainApp.customDevice.backupPath = backupPath;
        }
    }
}
