package com.thegrizzlylabs.sardineandroid;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Stand-in for the sardine-android WebDAV client (not on Maven Central): the calls the network
 * storage code makes. OkHttpSardine does the work over okhttp.
 */
public interface Sardine {
    void setCredentials(String username, String password);

    List<DavResource> list(String url) throws IOException;

    List<DavResource> list(String url, int depth, boolean allProp) throws IOException;

    InputStream get(String url) throws IOException;

    void put(String url, File localFile, String contentType, boolean expectContinue) throws IOException;

    void delete(String url) throws IOException;

    void createDirectory(String url) throws IOException;

    boolean exists(String url) throws IOException;
}
