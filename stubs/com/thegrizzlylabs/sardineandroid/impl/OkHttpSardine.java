/*
 * Sends every WebDAV call through the one okhttp client. PROPFIND answers are parsed into
 * DavResource entries, and check turns a non-2xx status into an IOException. exists instead reads
 * a 404 as false. setCredentials replaces the client, so it must run before the requests it should
 * cover.
 */
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for sardine-android's OkHttpSardine (not on Maven Central): WebDAV's PROPFIND, GET,
 * PUT, DELETE and MKCOL over okhttp, with Basic credentials sent when the server asks for them.
 */
public class OkHttpSardine implements Sardine {
    private static final String DAV = "DAV:";

    private OkHttpClient client;

    public OkHttpSardine() {
        this(new OkHttpClient());
    }

    public OkHttpSardine(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void setCredentials(String username, String password) {
        final String auth = Credentials.basic(username, password);
        // answers a 401 once; a second 401 with the same credentials ends the request
        client = client.newBuilder().authenticator((route, response) ->
                response.request().header("Authorization") != null ? null
                        : response.request().newBuilder().header("Authorization", auth).build()).build();
    }

    @Override
    public List<DavResource> list(String url) throws IOException {
        return list(url, 1, true);
    }

    @Override
    public List<DavResource> list(String url, int depth, boolean allProp) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:propfind xmlns:D=\"DAV:\">"
                + (allProp ? "<D:allprop/>" : "<D:prop><D:resourcetype/><D:getcontentlength/><D:getlastmodified/></D:prop>")
                + "</D:propfind>";
        try (Response response = propfind(url, depth, body)) {
            check(response);
            return parse(response.body().byteStream());
        }
    }

    @Override
    public InputStream get(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
        if (!response.isSuccessful())
            response.close();
        check(response);
        return response.body().byteStream();
    }

    @Override
    public void put(String url, File localFile, String contentType, boolean expectContinue) throws IOException {
        Request.Builder request = new Request.Builder().url(url).put(RequestBody.create(localFile, MediaType.parse(contentType)));
        if (expectContinue)
            request.header("Expect", "100-continue");
        execute(request);
    }

    @Override
    public void delete(String url) throws IOException {
        execute(new Request.Builder().url(url).delete());
    }

    @Override
    public void createDirectory(String url) throws IOException {
        execute(new Request.Builder().url(url).method("MKCOL", null));
    }

    @Override
    public boolean exists(String url) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:propfind xmlns:D=\"DAV:\"><D:prop><D:resourcetype/></D:prop></D:propfind>";
        try (Response response = propfind(url, 0, body)) {
            if (response.code() == 404)
                return false;
            check(response);
            return true;
        }
    }

    private Response propfind(String url, int depth, String body) throws IOException {
        Request request = new Request.Builder().url(url).header("Depth", Integer.toString(depth))
                .method("PROPFIND", RequestBody.create(body, MediaType.parse("text/xml; charset=utf-8"))).build();
        return client.newCall(request).execute();
    }

    private void execute(Request.Builder request) throws IOException {
        try (Response response = client.newCall(request.build()).execute()) {
            check(response);
        }
    }

    private static void check(Response response) throws IOException {
        if (!response.isSuccessful())
            throw new IOException("Unexpected response (" + response.code() + " " + response.message() + ")");
    }

    /**
     * Reads a 207 multistatus: one DavResource per response element, from its href, resourcetype,
     * getcontentlength and getlastmodified.
     */
    private static List<DavResource> parse(InputStream in) throws IOException {
        List<DavResource> result = new ArrayList<>();
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("Bad PROPFIND answer", e);
        }
        NodeList responses = doc.getElementsByTagNameNS(DAV, "response");
        for (int i = 0; i < responses.getLength(); i++) {
            Element r = (Element) responses.item(i);
            String href = text(r, "href");
            if (href == null)
                continue;
            String length = text(r, "getcontentlength");
            String modified = text(r, "getlastmodified");
            NodeList type = r.getElementsByTagNameNS(DAV, "resourcetype");
            boolean collection = type.getLength() > 0 && ((Element) type.item(0)).getElementsByTagNameNS(DAV, "collection").getLength() > 0;
            result.add(new DavResource(href, modified == null ? null : parseDate(modified),
                    length == null ? -1L : Long.valueOf(length), collection));
        }
        return result;
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS(DAV, name);
        if (nodes.getLength() == 0)
            return null;
        String s = nodes.item(0).getTextContent().trim();
        return s.isEmpty() ? null : s;
    }

    private static Date parseDate(String s) {
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }
}
