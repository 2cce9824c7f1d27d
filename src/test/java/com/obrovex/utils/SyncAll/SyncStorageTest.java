/*
 * Tests sync end to end against real local servers. setUp starts the FTP, SFTP and WebDAV servers
 * over a temporary folder seeded with books/a.fb2 and an empty books/sub, points mainApp's
 * preferences at them, and fakes a validated network; tearDown stops the servers. The position
 * tests start TCustomDevice's asynchronous write or read and wait in endState for SyncManager's
 * final log line. The storage test calls the BaseSyncAll classes directly and checks the resulting
 * files on disk. Because the app state lives in static mainApp fields, the tests rely on setUp
 * rewriting them before each run.
 */
package com.obrovex.utils.SyncAll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.obrovex.mainApp;

import example.aldb.Index2Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reading-position sync types 1-5 through TCustomDevice's manual write and read (write from one
 * install, read back from another), the network storages (WebDAV, FTP, SFTP) as the storage
 * browser and the upload worker use them, and a server that refuses the login. The servers run on 127.0.0.1: LocalStorageServers over one folder, and
 * the aldb stand-in for type 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncStorageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalStorageServers servers;
    private File root;
    /**
     * Seeded as books/a.fb2 and uploaded again later, so downloads and uploads can be compared
     * byte for byte.
     */
    private final byte[] book = "<FictionBook>a small book</FictionBook>".getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("storage");
        // mkdirs on books/sub also creates books, which the next write needs; the empty sub folder
        // is what the listings must report as a directory.
        assertTrue(new File(root, "books/sub").mkdirs());
        Files.write(new File(root, "books/a.fb2").toPath(), book);
        // Port 0 for all three servers lets each one take a free port; the addresses below are
        // then built from what the servers report.
        servers = new LocalStorageServers(root, "reader", "secret", 0, 0, 0);

        mainApp.customDevice.tmpPath = tmp.newFolder("tmp").getPath() + "/";
        mainApp.customDevice.syncPath = tmp.newFolder("sync").getPath() + "/";
        // WebDAV is addressed by the server's full URL, while FTP and SFTP get host:port.
        mainApp.prefs.intopt.syncWebDAVAddr1 = servers.dav.url();
        mainApp.prefs.intopt.syncFTPAddr = "127.0.0.1:" + servers.ftpPort;
        mainApp.prefs.intopt.syncSFTPAddr = "127.0.0.1:" + servers.sftpPort;
        mainApp.prefs.intopt.syncWebDAVName = mainApp.prefs.intopt.syncFTPName = mainApp.prefs.intopt.syncSFTPName = "reader";
        mainApp.prefs.intopt.syncWebDAVPass = mainApp.prefs.intopt.syncFTPPass = mainApp.prefs.intopt.syncSFTPPass = "secret";
        // The crc names the per-book sync file; type3WebDav reads that file back from
        // AlReaderX-01Sync.
        mainApp.book.bookInfo.crc = "c0ffee42";
        mainApp.book.bookInfo.opened = true;

        // a validated network, as isReady asks for
        mainApp.appContext = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = mainApp.appContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    /** An install with its own sync id, at a position of the opened book. */
    private static void install(long syncId, int position) {
        mainApp.prefs.intopt.syncIdDevice = syncId;
        mainApp.book.bookInfo.readPositionStart = position;
    }

    /** Starts a read or write and returns the end state SyncManager logs for it (20 s at most). */
    private static String endState(Callable<Boolean> operation) throws Exception {
        // Only log lines written after this count are searched, so an end state left by an earlier
        // step is not mistaken for this one.
        int seen = ShadowLog.getLogsForTag("sync").size();
        // The call only starts the operation, and true means it was accepted; the outcome arrives
        // later as a log line.
        assertTrue(operation.call());
        // 200 polls of 100 ms give the 20 s limit.
        for (int i = 0; i < 200; i++) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("sync");
            for (int k = seen; k < logs.size(); k++)
                if (logs.get(k).msg.matches("action: net_(read_(no_new|goto_new|error)|write_(ok|error)) [\\s\\S]*"))
                    return logs.get(k).msg;
            Thread.sleep(100);
        }
        // fail throws, so the return below is never reached.
        fail("the sync operation did not end");
        return null;
    }

    /** Install 1 writes the position, install 2 jumps to it, install 1 finds nothing new. */
    private static void writeThenRead(int type, int position) throws Exception {
        mainApp.prefs.intopt.syncManualMode = type;
        install(1, position);
        assertTrue(endState(() -> mainApp.customDevice.writeSyncPosition(false)).startsWith("action: net_write_ok ok"));

        install(2, 0);
        // Install 2 starts at 0 and must jump. The message must carry "!1!" followed by the
        // written position, for example "!1!1002" for type 2, which is the same text type3WebDav
        // finds in the file.
        assertTrue(endState(() -> mainApp.customDevice.readSyncPosition(false, false)).startsWith("action: net_read_goto_new ok (!1!" + position));

        install(1, position);
        // Back on install 1, the stored position came from its own sync id, so the read reports
        // nothing new.
        assertTrue(endState(() -> mainApp.customDevice.readSyncPosition(false, false)).startsWith("action: net_read_no_new ok"));
    }

    @Test
    public void type1ReaderSyncServer() throws Exception {
        // Type 1 uses its own server, not the shared ones. Its URL reaches the app through the
        // aldb.url system property, which the finally block clears so later tests do not see it.
        Index2Server server = new Index2Server(0);
        System.setProperty("aldb.url", server.url());
        mainApp.prefs.intopt.syncName = "reader";
        try {
            // the first write meets an unknown user, registers it and writes again
            writeThenRead(1, 1001);
        } finally {
            System.clearProperty("aldb.url");
            server.stop();
        }
    }

    @Test
    public void type2FileSystem() throws Exception {
        writeThenRead(2, 1002);
    }

    @Test
    public void type3WebDav() throws Exception {
        writeThenRead(3, 1003);
        // Beyond the round trip, the WebDAV write must land in the served folder, in a file named
        // after the book's crc.
        assertEquals("!1!1003", new String(Files.readAllBytes(new File(root, "AlReaderX-01Sync/c0ffee42").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void type4Ftp() throws Exception {
        writeThenRead(4, 1004);
    }

    @Test
    public void type5Sftp() throws Exception {
        writeThenRead(5, 1005);
    }

    @Test
    public void refusedLoginEndsInError() throws Exception {
        // All three network passwords are wrong, so for each of types 3 to 5 both the write and
        // the read must end in an error state.
        mainApp.prefs.intopt.syncWebDAVPass = mainApp.prefs.intopt.syncFTPPass = mainApp.prefs.intopt.syncSFTPPass = "wrong";
        install(1, 2000);
        for (int type = 3; type <= 5; type++) {
            mainApp.prefs.intopt.syncManualMode = type;
            assertTrue(endState(() -> mainApp.customDevice.writeSyncPosition(false)).startsWith("action: net_write_error ok"));
            assertTrue(endState(() -> mainApp.customDevice.readSyncPosition(false, false)).startsWith("action: net_read_error ok"));
            // Built without an address; on the refused login, getList must answer null rather than
            // a listing.
            BaseSyncAll sync = type == 3 ? new SyncWebDav1(null) : type == 4 ? new SyncFTPApache(null) : new SyncSFTP(null);
            assertNull(sync.getList("books"));
        }
    }

    /** As OPDSUtils browses, downloads and deletes, and UploadFileWorker uploads the opened book. */
    @Test
    public void storagesListDownloadUploadAndDelete() throws Exception {
        File upload = tmp.newFile("opened.fb2");
        Files.write(upload.toPath(), book);
        String dav = servers.dav.url();
        String[] addresses = {dav.substring(0, dav.length() - 1), "ftp://127.0.0.1:" + servers.ftpPort, "127.0.0.1:" + servers.sftpPort};

        for (int type = 1; type <= 3; type++) {
            BaseSyncAll.ExternalAddress address = new BaseSyncAll.ExternalAddress();
            address.addr = addresses[type - 1];
            address.user = "reader";
            address.pass = "secret";
            address.addon = true;
            BaseSyncAll sync = type == 1 ? new SyncWebDav1(address) : type == 2 ? new SyncFTPApache(address) : new SyncSFTP(address);

            List<String> names = new ArrayList<>();
            for (ConnectionBase.OneFileRecord r : sync.getList("books"))
                names.add(r.name + (r.isDir ? "/" : ""));
            // The servers do not fix the listing order, so names are sorted before comparing;
            // directories get a trailing slash so that isDir is checked too.
            Collections.sort(names);
            assertEquals("[a.fb2, sub/]", names.toString());

            File got = new File(tmp.getRoot(), "got" + type + ".fb2");
            assertEquals(BaseSyncAll.DOWNLOADRESULT.OK, sync.downloadFile(got.getPath(), "a.fb2", "books", "", null));
            assertArrayEquals(book, Files.readAllBytes(got.toPath()));

            String name = "opened" + type + ".fb2";
            // Each type uploads under its own name, and the file is then checked in the shared
            // root, where all three protocols map the same path.
            assertTrue(sync.uploadFile(upload, name, "AlReaderX-01Book/2025-01", true));
            File landed = new File(root, "AlReaderX-01Book/2025-01/" + name);
            assertArrayEquals(book, Files.readAllBytes(landed.toPath()));

            assertTrue(sync.deleteFile(name, "AlReaderX-01Book/2025-01"));
            // The delete is checked on disk as well, not just through the returned flag.
            assertFalse(landed.exists());
        }
    }
}
