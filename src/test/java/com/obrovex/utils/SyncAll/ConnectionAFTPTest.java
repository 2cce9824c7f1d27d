/*
 * Checks that one ConnectionAFTP session can download two files in a row from an FTP server that
 * LocalStorageServers runs over a temporary home folder. The server address includes the books
 * folder, so both downloads name their files with an empty folder. The saved bytes must match the
 * originals, and resSync must stay 0 through disconnect.
 */
package com.obrovex.utils.SyncAll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * ConnectionAFTP (commons-net) against the local FTP server of LocalStorageServers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectionAFTPTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // A download leaves the server's end-of-transfer reply to be read; unread, it would answer the
    // next command and the second book would not be found.
    @Test
    public void twoDownloadsOnOneConnection() throws Exception {
        File home = tmp.newFolder("home");
        assertTrue(new File(home, "books").mkdirs());
        byte[] a = "first book".getBytes(StandardCharsets.UTF_8);
        byte[] b = "second book".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(home, "books/a.fb2").toPath(), a);
        Files.write(new File(home, "books/b.fb2").toPath(), b);
        // The FTP port is read back from servers.ftpPort, not fixed in the test.
        LocalStorageServers servers = new LocalStorageServers(home, "reader", "secret", 0, 0, 0);
        try {
            SyncScanAddr addr = new SyncScanAddr();
            addr.scan("127.0.0.1:" + servers.ftpPort + "/books", 21, "/");
            ConnectionAFTP ftp = new ConnectionAFTP(addr);
            ftp.connect("reader", "secret");
            File savedA = tmp.newFile("a"), savedB = tmp.newFile("b");
            // The empty folder name makes the path relative to /books, taken from the scanned
            // address.
            ftp.downloadFile(savedA, "", "a.fb2", null, null);
            ftp.downloadFile(savedB, "", "b.fb2", null, null);
            ftp.disconnect();

            // resSync 0 after both downloads and the disconnect means no step recorded an error.
            assertEquals(0, ftp.resSync);
            assertArrayEquals(a, Files.readAllBytes(savedA.toPath()));
            assertArrayEquals(b, Files.readAllBytes(savedB.toPath()));
        } finally {
            // Stopping in finally shuts the servers down even when an assertion fails.
            servers.stop();
        }
    }
}
