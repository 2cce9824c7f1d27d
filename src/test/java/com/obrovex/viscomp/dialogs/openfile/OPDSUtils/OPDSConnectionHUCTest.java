/*
 * Tests OPDSConnectionHUC and OPDSUtils.readOPDS against an HttpServer that requires digest auth
 * on every request. handle checks the Authorization header itself, computing the expected response
 * from the fixed nonce, opaque and realm, and serves one of three feeds chosen by path suffix.
 * authorized counts only the requests that pass, so a test can tell a single accepted fetch apart
 * from a refusal. The feed tests run readOPDS on its own daemon thread and join it with a timeout,
 * and readFeed gives each read a fresh tmpPath.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.obrovex.TestDevice;
import com.obrovex.mainApp;
import com.obrovex.viscomp.dialogs.openfile.OPDSState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An OPDS catalogue on 127.0.0.1 that asks for HTTP digest auth (RFC 7616, MD5, qop=auth):
 * OPDSConnectionHUC answers the challenge through DigestAuthentication.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OPDSConnectionHUCTest {
    /**
     * An empty Atom feed, compared byte for byte with what a successful connect returns.
     */
    private static final String FEED = "<feed xmlns=\"http://www.w3.org/2005/Atom\"/>";
    /** Served at /opds/cut: an HTML entity in the first title, and the body breaks off after a '<'. */
    private static final String CUT_FEED = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><title>War&nbsp;and Peace</title></entry>"
            + "<entry><title>Anna Karenina</title></entry><";
    /** Served at /opds/atom: the Atom namespace has a prefix, and each entry has text content. */
    private static final String ATOM_FEED = "<atom:feed xmlns:atom=\"http://www.w3.org/2005/Atom\">"
            + "<atom:entry><atom:title>War and Peace</atom:title><atom:content type=\"text\">A novel</atom:content></atom:entry>"
            + "<atom:entry><atom:title>Anna Karenina</atom:title><atom:summary type=\"text\">A novel</atom:summary></atom:entry></atom:feed>";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    /**
     * Counts requests that passed the digest check; a 401 does not count.
     */
    private int authorized = 0;

    @Before
    public void start() throws IOException {
        TestDevice.goOnline();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String md5(String s) throws Exception {
        // %032x zero-pads the hex to 32 digits, because BigInteger drops leading zeros.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * 200 with the feed when the Authorization header answers the challenge for reader:secret,
     * else 401 with a Digest challenge.
     */
    private void handle(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        boolean ok = false;
        if (auth != null && auth.startsWith("Digest ")) {
            Map<String, String> p = new HashMap<>();
            // Parses the key=value pairs after "Digest ". Group 2 holds quoted values and group 3
            // bare ones, for example nc=00000001.
            Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,]*))").matcher(auth.substring(7));
            while (m.find())
                p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
            try {
                // HA1 is MD5 of username:realm:password with realm opds and password secret, so
                // only that password can pass.
                String ha1 = md5(p.get("username") + ":opds:secret");
                // For qop=auth, HA2 is MD5 of method:uri.
                String ha2 = md5(ex.getRequestMethod() + ":" + p.get("uri"));
                // The uri field must equal the full request target, including any query, which is
                // what the search test checks with ?q=war. The expected response is MD5 of
                // HA1:nonce:nc:cnonce:qop:HA2.
                ok = "n0nce".equals(p.get("nonce")) && "0pq".equals(p.get("opaque")) && ex.getRequestURI().toString().equals(p.get("uri"))
                        && md5(ha1 + ":n0nce:" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2).equals(p.get("response"));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        byte[] body = new byte[0];
        if (ok) {
            authorized++;
            String path = ex.getRequestURI().getPath();
            // Paths ending in /cut or /atom get those feeds; any other path, such as /opds, gets
            // FEED.
            body = (path.endsWith("/cut") ? CUT_FEED : path.endsWith("/atom") ? ATOM_FEED : FEED).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
        } else {
            // The challenge carries the same nonce and opaque values that the check above
            // requires.
            ex.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"opds\", qop=\"auth\", nonce=\"n0nce\", opaque=\"0pq\", algorithm=MD5");
            // With -1 no body is announced, and the write below then writes the empty array.
            ex.sendResponseHeaders(401, -1);
        }
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private OPDSCatalogData catalog(String password) {
        OPDSCatalogData data = new OPDSCatalogData();
        data.path = "http://127.0.0.1:" + server.getAddress().getPort() + "/opds";
        // The credentials go in as a single user:password string.
        data.password = password;
        data.proxy = "";
        return data;
    }

    @Test
    public void answersADigestChallenge() throws IOException {
        OPDSCatalogData data = catalog("reader:secret");
        OPDSConnectionHUC conn = new OPDSConnectionHUC();
        InputStream in = conn.connect(data, data.path);
        // lastError serves as the failure message if connect returned null.
        assertNotNull(conn.lastError, in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        conn.close();
        assertEquals(FEED, out.toString("UTF-8"));
        // Exactly one request passed, so the client answered the 401 challenge correctly on its
        // first try.
        assertEquals(1, authorized);
    }

    @Test
    public void wrongPasswordIsRefused() {
        OPDSCatalogData data = catalog("reader:wrong");
        OPDSConnectionHUC conn = new OPDSConnectionHUC();
        assertNull(conn.connect(data, data.path));
        // The refused login shows up as a null stream with respCode 401, and no request passed the
        // check.
        assertEquals(401, conn.respCode);
        assertEquals(0, authorized);
    }

    @Test
    public void answersADigestChallengeForASearch() {
        OPDSCatalogData data = catalog("reader:secret");
        OPDSConnectionHUC conn = new OPDSConnectionHUC();
        assertNotNull(conn.lastError, conn.connect(data, data.path + "?q=war"));
        conn.close();
        assertEquals(1, authorized);
    }

    @Test
    public void searchTextOutsideTheBasicPlaneIsSentAsUtf8() {
        // A character outside the basic plane, given as a surrogate pair, must become its four
        // UTF-8 bytes percent-encoded in lower case, in both the path and the query.
        assertEquals("http://127.0.0.1/%f0%9f%93%96?q=%f0%9f%93%96",
                new OPDSConnectionHUC().getUrl("http://127.0.0.1/\uD83D\uDCD6?q=\uD83D\uDCD6").toString());
    }

    // readOPDS goes on past a bad entity, and stops where the cut-off body breaks off.
    @Test
    public void aFeedCutOffAfterABadEntityKeepsItsEntries() throws Exception {
        OPDSState st = readFeed("/cut");
        // The &nbsp; entity does not stop the parse, and the trailing '<' after the second entry
        // ends it without losing either entry.
        assertEquals(2, st.feed.entries.size());
        assertEquals("Anna Karenina", st.feed.entries.get(1).title);
    }

    // A prefixed content or summary close tag ends its collection, so the next entry is read too.
    @Test
    public void aFeedWithAPrefixedAtomNamespaceKeepsItsEntries() throws Exception {
        OPDSState st = readFeed("/atom");
        assertEquals(2, st.feed.entries.size());
        assertEquals("A novel", st.feed.entries.get(0).content);
        assertEquals("Anna Karenina", st.feed.entries.get(1).title);
    }

    /** Reads the feed served at the catalogue's path plus suffix, as the catalogue dialog does, and waits for the end. */
    private OPDSState readFeed(String suffix) throws Exception {
        // tmpPath is pointed at a fresh temporary folder before each read.
        mainApp.customDevice.tmpPath = tmp.newFolder("tmp").getPath() + "/";
        OPDSState st = new OPDSState();
        st.activeOPDS = catalog("reader:secret");
        // incLevel adds the history level whose address is set on the next line.
        st.incLevel(true);
        st.getHistory().address = st.activeOPDS.path + suffix;
        Thread read = new Thread(() -> OPDSUtils.readOPDS(st, OPDSUtils.ReaderType.readFeed));
        // A daemon thread, so a read that hangs past the 20 s join cannot keep the JVM running.
        read.setDaemon(true);
        read.start();
        read.join(20000);
        assertFalse("readOPDS did not end", read.isAlive());
        return st;
    }
}
