package com.obrovex.utils.SyncAll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrovex.downloadservice.DownloadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ConnectionFTP (through the ftp4j stand-in over commons-net) against the local FTP server of
 * LocalStorageServers, whose folder holds books/a.fb2, books/empty.txt and books/sub/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectionFTPTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalStorageServers servers;
    private File home;
    private final byte[] book = "<FictionBook>a small book</FictionBook>".getBytes(StandardCharsets.UTF_8);

    @Before
    public void startServer() throws Exception {
        home = tmp.newFolder("home");
        File books = new File(home, "books");
        assertTrue(new File(books, "sub").mkdirs());
        Files.write(new File(books, "a.fb2").toPath(), book);
        Files.write(new File(books, "empty.txt").toPath(), new byte[0]);

        servers = new LocalStorageServers(home, "reader", "secret", 0, 0, 0);
    }

    @After
    public void stopServer() throws Exception {
        servers.stop();
    }

    private ConnectionFTP connect(String password) {
        SyncScanAddr addr = new SyncScanAddr();
        addr.scan("127.0.0.1:" + servers.ftpPort + "/books", 21, "/");
        ConnectionFTP ftp = new ConnectionFTP(addr, false);
        ftp.connect("reader", password);
        return ftp;
    }

    @Test
    public void listsAndDownloadsTheRootFolder() throws Exception {
        ConnectionFTP ftp = connect("secret");
        assertEquals(0, ftp.resSync);

        List<String> names = new ArrayList<>();
        for (ConnectionBase.OneFileRecord r : ftp.list(""))
            names.add(r.name + (r.isDir ? "/" : ":" + r.size));
        Collections.sort(names);
        // the empty file is left out
        assertEquals("[a.fb2:" + book.length + ", sub/]", names.toString());

        final List<String> progress = new ArrayList<>();
        File saved = tmp.newFile("saved.fb2");
        ftp.downloadFile(saved, "", "a.fb2", "sync", new DownloadListener() {
            @Override
            public void updateStatus(String message) {
                progress.add(message);
            }

            @Override
            public void downloadedOk1(String uid) {
            }
        });
        ftp.disconnect();
        assertEquals(0, ftp.resSync);
        assertTrue(ftp.fileExist);
        assertArrayEquals(book, Files.readAllBytes(saved.toPath()));
        assertEquals("0/0 kB, a.fb2", progress.get(progress.size() - 1));
    }

    @Test
    public void createsFoldersAndUploads() throws Exception {
        ConnectionFTP ftp = connect("secret");
        ftp.cdOrCreateFolder("new/deep");
        assertEquals(0, ftp.resSync);

        File src = tmp.newFile("up.fb2");
        Files.write(src.toPath(), book);
        ftp.uploadFile(src, "new/deep", "up.fb2", true);
        assertTrue(ftp.needUpload);
        // a second upload of the same size is skipped
        ftp.uploadFile(src, "new/deep", "up.fb2", true);
        assertFalse(ftp.needUpload);
        ftp.disconnect();

        assertEquals(0, ftp.resSync);
        assertArrayEquals(book, Files.readAllBytes(new File(home, "books/new/deep/up.fb2").toPath()));
    }

    @Test
    public void missingFileAndWrongPasswordFail() throws Exception {
        ConnectionFTP ftp = connect("secret");
        ftp.downloadFile(tmp.newFile("x"), "", "empty.txt", null, null);
        assertFalse(ftp.fileExist);
        ftp.cd("nothere");
        assertEquals(1, ftp.resSync);
        ftp.disconnect();

        assertEquals(1, connect("wrong").resSync);
    }
}
