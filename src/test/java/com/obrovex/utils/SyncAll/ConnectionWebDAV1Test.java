package com.obrovex.utils.SyncAll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * ConnectionWebDAV1 (through the sardine stand-in over okhttp) against a WebDAV server on
 * 127.0.0.1 whose root holds books/"a b#1.fb2" and books/sub/: names that need escaping, and
 * nested folders made on the way (SyncStorageTest covers the rest through SyncWebDav1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectionWebDAV1Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalDavServer server;
    private File root;
    private final byte[] book = "<FictionBook>a small book</FictionBook>".getBytes(StandardCharsets.UTF_8);

    @Before
    public void startServer() throws Exception {
        root = tmp.newFolder("dav");
        assertTrue(new File(root, "books/sub").mkdirs());
        Files.write(new File(root, "books/a b#1.fb2").toPath(), book);
        server = new LocalDavServer(root, "reader", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ConnectionWebDAV1 connect() {
        ConnectionWebDAV1 dav = new ConnectionWebDAV1(server.url(), true);
        dav.connect("reader", "secret");
        return dav;
    }

    // A name that needs escaping is listed and downloaded; folders are made on the way for an
    // upload, and a second upload of the same size is skipped.
    @Test
    public void escapedNamesAndAnUnchangedUpload() throws Exception {
        ConnectionWebDAV1 dav = connect();
        dav.cd("books");
        assertEquals(0, dav.resSync);

        List<String> names = new ArrayList<>();
        for (ConnectionBase.OneFileRecord r : dav.list("books"))
            names.add(r.name + (r.isDir ? "/" : ":" + r.size));
        Collections.sort(names);
        // the folder's own entry is left out
        assertEquals("[a b#1.fb2:" + book.length + ", sub/]", names.toString());

        File saved = tmp.newFile("saved.fb2");
        dav.downloadFile(saved, "books", "a b#1.fb2", null, null);
        assertEquals(0, dav.resSync);
        assertArrayEquals(book, Files.readAllBytes(saved.toPath()));

        dav = connect();
        dav.cdOrCreateFolder("new/deep");
        assertEquals(0, dav.resSync);
        dav.uploadFile(saved, "new/deep", "up.fb2", true);
        assertEquals(0, dav.resSync);
        assertArrayEquals(book, Files.readAllBytes(new File(root, "new/deep/up.fb2").toPath()));
        dav.uploadFile(saved, "new/deep", "up.fb2", true);
        assertFalse(dav.needUpload);
    }
}
