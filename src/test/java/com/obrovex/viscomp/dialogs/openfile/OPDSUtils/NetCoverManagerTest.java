/*
 * Checks that covers fetched for OPDS entries reach only the rows that still show those entries.
 * An HttpServer answers /cover paths with a small red PNG made in start, answers every other path
 * with 404, and counts each request in served. Rows are FileViewHolders whose image view starts
 * with the text "book", and the assertions treat that text being cleared as the sign that a cover
 * was set. waitFor turns the main looper until all three requests were answered and the shown row
 * lost its text, so results handed to the main thread can run.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.obrovex.TestDevice;
import com.obrovex.viscomp.dialogs.openfile.FileImageView;
import com.obrovex.viscomp.dialogs.openfile.FileViewHolder;
import com.obrovex.viscomp.dialogs.openfile.OPDSState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A catalogue on 127.0.0.1 that serves one cover image; other paths answer 404.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetCoverManagerTest {
    private HttpServer server;
    private byte[] png;
    /**
     * Atomic because the handler runs on the server's threads while the test thread reads the
     * count.
     */
    private final AtomicInteger served = new AtomicInteger();

    @Before
    public void start() throws IOException {
        TestDevice.goOnline();

        // An 8x12 bitmap is enough, since only whether a cover arrives is asserted, not what it
        // looks like.
        Bitmap b = Bitmap.createBitmap(8, 12, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, os);
        png = os.toByteArray();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/cover")) {
            // The exact length is sent so the client reads the whole PNG.
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        } else {
            // A length of -1 means no body, and close ends the exchange because no response stream
            // is written.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
        // Counted after the reply is sent, so served reaching 3 means all three replies went out.
        served.incrementAndGet();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private OPDSState state() {
        OPDSState s = new OPDSState();
        s.activeOPDS = new OPDSCatalogData();
        s.activeOPDS.path = url("/opds");
        s.activeOPDS.password = "";
        s.activeOPDS.proxy = "";
        return s;
    }

    private FileViewHolder row(String href) {
        FileViewHolder h = new FileViewHolder();
        h.imageView = new FileImageView(RuntimeEnvironment.getApplication());
        // The text is the marker the assertions read: it stays "book" unless a cover is put into
        // the row.
        h.imageView.setText("book");
        // Tags the row with the href it shows; the test relies on a cover only going into a row
        // whose tag still matches.
        NetCoverManager.INSTANCE.setUniqueTagForView(h, href);
        return h;
    }

    /** Runs the main looper until the shown row got its cover and all three fetches were answered. */
    private void waitFor(FileViewHolder shown) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Stops early once three fetches were answered and the shown row's text is empty; 400
            // rounds of 25 ms cap the wait at about 10 s.
            if (served.get() >= 3 && shown.imageView.getText().length() == 0)
                break;
            Thread.sleep(25);
        }
        // A last pause and idle let the later results for the rebound and missing rows run, so
        // their assertions see the final state.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // AdapterOPDS: the cover of an entry is fetched from the catalogue and put into its row,
    // unless the row shows another entry by the time it arrives; a missing image keeps the icon.
    @Test
    public void coversGoOnlyIntoTheRowStillShowingTheirEntry() throws Exception {
        FileViewHolder shown = row(url("/cover/1.png"));
        NetCoverManager.INSTANCE.loadBitmap(url("/cover/1.png"), state(), shown);

        FileViewHolder rebound = row(url("/cover/2.png"));
        NetCoverManager.INSTANCE.loadBitmap(url("/cover/2.png"), state(), rebound);
        // Clearing the tag after the request stands for the row being reused for another entry
        // before its cover arrives.
        NetCoverManager.INSTANCE.setUniqueTagForView(rebound, null);

        FileViewHolder missing = row(url("/none.png"));
        NetCoverManager.INSTANCE.loadBitmap(url("/none.png"), state(), missing);

        waitFor(shown);
        assertEquals("", shown.imageView.getText().toString());
        assertEquals("book", rebound.imageView.getText().toString());
        assertEquals("book", missing.imageView.getText().toString());
    }
}
