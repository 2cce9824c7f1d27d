package com.obrovex.book.format;

/**
 * Can only be built through the two-argument constructor; both fields stay public and mutable.
 */
public class ManifestItem {
    public String href = null;
    public String mediaType = null;
    /**
     * A spine item outside the reading order (linear="no").
     */
    public boolean secondary = false;

    private ManifestItem() {
    }

    public ManifestItem(String href, String mediaType) {
        this.href = href;
        this.mediaType = mediaType;
    }
}
