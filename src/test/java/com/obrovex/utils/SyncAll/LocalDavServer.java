/*
 * Serves a folder over HTTP for WebDAV client tests using the JDK's com.sun.net.httpserver. A
 * single context at "/" behind a Basic authenticator sends every request to handle, which maps the
 * URI path onto a file under root and answers according to the method. handle builds folder
 * listings as DAV multistatus XML through entry, with one response element per file: its escaped
 * href, type, size and modification time. The server starts in the constructor and runs until
 * stop; url gives the base address with the port actually bound.
 */
package com.obrovex.utils.SyncAll;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * A small WebDAV server for tests, on 127.0.0.1 with Basic auth: PROPFIND (depth 0 and 1), GET,
 * PUT, DELETE and MKCOL over the files under root.
 */
public class LocalDavServer {
    private final File root;
    private final HttpServer server;

    public LocalDavServer(File root, final String user, final String password) throws IOException {
        // Port 0 lets the system pick a free port, which url() then reports.
        this(root, user, password, 0);
    }

    public LocalDavServer(File root, final String user, final String password, int port) throws IOException {
        this.root = root;
        // Binding to the loopback address keeps the server local; a backlog of 0 uses the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle).setAuthenticator(new BasicAuthenticator("dav") {
            @Override
            public boolean checkCredentials(String u, String p) {
                // A request with the wrong user or password gets 401 from the authenticator and
                // never reaches handle.
                return user.equals(u) && password.equals(p);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        // getPath is already decoded, so a request for "a%20b%231.fb2" maps to the file "a
        // b#1.fb2".
        String path = ex.getRequestURI().getPath();
        File f = new File(root, path);
        byte[] body = new byte[0];
        int code;
        switch (ex.getRequestMethod()) {
            case "PROPFIND":
                if (!f.exists()) {
                    code = 404;
                    break;
                }
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">");
                entry(sb, f);
                File[] children = f.listFiles();
                // Children are listed unless Depth is exactly "0", so a missing Depth header
                // counts as depth 1; listFiles returns null for a plain file.
                if (!"0".equals(ex.getRequestHeaders().getFirst("Depth")) && children != null)
                    for (File c : children)
                        entry(sb, c);
                // The requested resource's own entry always comes first, followed by its children
                // in listFiles order.
                body = sb.append("</D:multistatus>").toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
                code = 207;
                break;
            case "GET":
                if (!f.isFile()) {
                    code = 404;
                    break;
                }
                body = Files.readAllBytes(f.toPath());
                code = 200;
                break;
            case "PUT":
                // PUT replaces any existing file, but the parent folder must already exist, since
                // Files.copy does not create it.
                Files.copy(ex.getRequestBody(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                code = 201;
                break;
            case "DELETE":
                // A missing file and a folder that still has contents both fail to delete, and
                // both are answered with 404.
                code = f.delete() ? 204 : 404;
                break;
            case "MKCOL":
                // 405 means the resource exists, 201 means it was made, and 409 means mkdir
                // failed, for example because the parent is missing. Nested folders therefore have
                // to be made one level at a time.
                code = f.exists() ? 405 : f.mkdir() ? 201 : 409;
                break;
            default:
                code = 405;
        }
        // The request body is closed before the response is sent, including when the handler never
        // read it.
        ex.getRequestBody().close();
        // For HttpExchange a length of -1 means no body, while 0 would mean a chunked body of
        // unknown length.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void entry(StringBuilder sb, File f) {
        // Builds the href relative to root with '/' separators: root itself becomes "/", and a
        // folder gets a trailing slash.
        String path = "/" + root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        if (f.isDirectory() && !path.endsWith("/"))
            path += "/";
        try {
            // The multi-argument URI constructor escapes characters that are illegal in a path, so
            // "/books/a b#1.fb2" becomes "/books/a%20b%231.fb2".
            path = new URI(null, null, path, null).getRawPath();
        } catch (URISyntaxException e) {
            // A path that starts with "/" is not expected to fail here, so any such error is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        sb.append("<D:response><D:href>").append(path).append("</D:href><D:propstat><D:prop>")
                .append(f.isDirectory() ? "<D:resourcetype><D:collection/></D:resourcetype>"
                        : "<D:resourcetype/><D:getcontentlength>" + f.length() + "</D:getcontentlength>")
                .append("<D:getlastmodified>")
                .append(DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(f.lastModified()).atOffset(ZoneOffset.UTC)))
                .append("</D:getlastmodified></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
    }
}
