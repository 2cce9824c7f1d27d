package com.thegrizzlylabs.sardineandroid;

import java.net.URI;
import java.util.Date;

/**
 * Stand-in for sardine-android's DavResource (not on Maven Central): one entry of a PROPFIND
 * answer, as OkHttpSardine reads it.
 */
public class DavResource {
    private final URI href;
    private final Date modified;
    private final Long contentLength;
    private final boolean directory;

    public DavResource(String href, Date modified, Long contentLength, boolean directory) {
        this.href = URI.create(href);
        this.modified = modified;
        this.contentLength = contentLength;
        this.directory = directory;
    }

    /**
     * The href as the server sent it, a path or a full URL.
     */
    public URI getHref() {
        return href;
    }

    /**
     * The last path segment of the href, decoded; a collection's trailing slash is left out.
     */
    public String getName() {
        String path = href.getPath();
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * null when the server gave no getlastmodified.
     */
    public Date getModified() {
        return modified;
    }

    /**
     * -1 when the server gave no getcontentlength.
     */
    public Long getContentLength() {
        return contentLength;
    }

    public boolean isDirectory() {
        return directory;
    }
}
