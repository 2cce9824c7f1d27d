package com.vallezo.android.sdk.mc.reader.data;

import com.obrovex.utils.FileUtils;
import com.vallezo.android.sdk.mc.reader.statistics.util.StringUtils;
import com.vallezo.android.sdk.mc.reader.statistics.util.UUIDUtils;

import java.io.File;
import java.util.Date;

/**
 * Information about a book.
 */

public class BookBean {

    /**
     * Ids start at -1. hasValidId() accepts any id above it, so 0 counts as valid.
     */
    public static final int INVALID_ID = -1;

    /**
     * The last modification time of the book.
     */
    private Date lastModified;

    /**
     * This location is actually the absolute file path.
     */
    private String location;

    /**
     * The absolute path.
     * This is the full path of the document file.
     */
    private String nativeAbsolutePath;

    /**
     * The path meant to be used for queries.
     */
    private String nocasePath;

    /**
     * A retrieved id string
     */
    private String idString;

    /**
     * This MD5 string is a hash value computed from the whole document.
     */
    private String hashTag;

    /**
     * Date the book was (last) accessed. A <tt>null</tt> value means never.
     */
    private Date lastAccess;

    /**
     * Timestamps of creation and of the last update.
     */
    private Date createdAt, updatedAt;

    /**
     * This is the real file size.
     */
    private long fileOriginSize;

    /**
     * This UUID is obtained from <code>UUIDUtils.randomUUID()</code>
     */
    private String uuid;

    /**
     * Size of the book file.
     */
    private long size = 0;

    /**
     * Status of this book.
     */
    private int status = 0;

    /**
     * Name of the book file.
     */
    private String name;

    /**
     * Source the book was fetched from.
     */
    private int fetchSource;

    /**
     * Authors of the book as String[]. Stored in Database as comma separated list.
     */
    private String[] authors;

    /**
     * URL of the cover.
     */
    private String coverUrl;

    /**
     * Description of the book.
     */
    private String description;

    /**
     * Title of the book.
     */
    private String title;

    /**
     * Document type.
     */
    private String type;

    /**
     * Reading progress as a fraction, at most 1.
     */
    private float progress;

    /**
     * Reading status of this book.
     * the states are: NEW, READING and FINISHED
     */
    private ReadingStatus readingStatus = ReadingStatus.NEW;

    /**
     * Extra attributes of the book as a JSON string.
     */
    private String extraAttributes;

    /**
     * Publisher of the book as String
     */
    private String publisher = null;

    /**
     * Language of the book
     */
    private String language = null;

    /**
     * ISBN (International Standard Book Number)
     */
    private String isbn = null;

    /**
     * Favorite status.
     */
    private long favorite = 0;

    /**
     * This defaults to an empty string rather than null, so callers get "" when nothing was set.
     */
    private String customExtra = "";

    /**
     * A new bean has no stored row until setId assigns one.
     */
    public BookBean() {
        id = INVALID_ID;
    }

    /**
     * create book info from un-storage document file.
     * <p>
     * The hashTag of file is computed here as well.
     *
     * @param nativeAbsolutePath file path.
     * @return the book info, or null if loading failed.
     */
    public static BookBean createFromFile(String nativeAbsolutePath) {
        // Returns null if hashing or reading the file throws.
        final BookBean fileInfo = new BookBean();
        fileInfo.setNativeAbsolutePath(nativeAbsolutePath);
        return loadBook(fileInfo, true);
    }

    public enum ReadingStatus {
        NEW,
        READING,
        FINISHED;
    }

    private long id;

    /**
     * createdAt is set only once, on the first call. updatedAt moves to now on every call.
     */
    void touchTimestamps() {
        Date now = new Date();
        if (this.createdAt == null) {
            this.createdAt = now;
        }
        this.updatedAt = now;
    }

    //================================================================
    // Setter, Getter
    //================================================================

    void setLocation(String location) {
        this.location = location;
    }

    /**
     * Both paths get the same value. Each getter falls back on the other when its own value is
     * blank.
     */
    void setNativeAbsolutePath(String nativeAbsolutePath) {
        this.nativeAbsolutePath = nativeAbsolutePath;
        this.nocasePath = nativeAbsolutePath;
    }

    int getFetchSource() {
        return fetchSource;
    }

    public String getNativeAbsolutePath() {
        return StringUtils.isNotBlank(nativeAbsolutePath) ? nativeAbsolutePath : StringUtils.safelyGetStr((nocasePath));
    }

    public String getNocasePath() {
        return StringUtils.isNotBlank(nocasePath) ? nocasePath : StringUtils.safelyGetStr((nativeAbsolutePath));
    }

    Date getCreatedAt() {
        return createdAt;
    }

    void setUuid(String uuid) {
        this.uuid = uuid;
    }

    void setId(long id) {
        this.id = id;
    }

    void setIdString(String idString) {
        this.idString = idString;
    }

    void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    String getExtraAttributes() {
        return extraAttributes;
    }

    void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * The hash is computed before the other fields are filled. Any exception from either step
     * makes the method return null instead of a half-filled bean.
     */
    private static BookBean loadBook(final BookBean info, final boolean includeHash) {
        File bookFile = new File(info.getNativeAbsolutePath());
        try {
            if (includeHash) {
                info.setHashTag(FileUtils.computeFileOrDirectoryMD5(bookFile.getAbsolutePath()));
            }
            populateFromFile(info, bookFile);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    void setStatus(int status) {
        this.status = status;
    }

    void setLastAccess(Date lastAccess) {
        this.lastAccess = lastAccess;
    }

    /**
     * The name is normalized to NFKC form. location, idString and both paths are all set to the
     * absolute path.
     */
    private static void populateFromFile(BookBean bean, File file) {
        bean.setName(StringUtils.normalizeStringByNFKCForm(file.getName()));
        bean.setTitle(bean.getName());
        bean.setIdString(file.getAbsolutePath());
        bean.setLocation(file.getAbsolutePath());
        // The path is set before fillSizeIfMissing, because that method reads the size from the
        // path.
        bean.setNativeAbsolutePath(file.getAbsolutePath());
        bean.setSize(file.length());
        bean.setLastModified(new Date(FileUtils.getLastChangeTime(file)));
        bean.setType(FileUtils.getFileExtension(file.getName()));
        bean.setFetchSource(1000);
        bean.fillSizeIfMissing();
        // Any existing uuid is kept, so reloading the file does not change the book's identity.
        bean.ensureUuid();
    }

    void setFetchSource(int fetchSource) {
        this.fetchSource = fetchSource;
    }

    void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    void setFileOriginSize(long fileOriginSize) {
        this.fileOriginSize = fileOriginSize;
    }

    void setExtraAttributes(String extraAttributes) {
        this.extraAttributes = extraAttributes;
    }

    long getFileOriginSize() {
        return fileOriginSize;
    }

    /**
     * Only a size of zero or less is replaced, so a stored size is never overwritten.
     */
    private void fillSizeIfMissing() {
        if (getFileOriginSize() <= 0) {
            setFileOriginSize(FileUtils.getFileSize(getNativeAbsolutePath()));
        }
    }

    private void ensureUuid() {
        if (StringUtils.isNullOrEmpty(uuid)) {
            uuid = UUIDUtils.randomUUID();
        }
    }

    public String[] getAuthors() {
        return authors;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCustomExtra() {
        return customExtra;
    }

    public String getDescription() {
        return description;
    }

    public long getFavorite() {
        return favorite;
    }

    public String getISBN() {
        return isbn;
    }

    public String getLanguage() {
        return language;
    }

    public Date getLastAccess() {
        return lastAccess;
    }

    public String getName() {
        return name;
    }

    public float getProgress() {
        return progress;
    }

    public String getPublisher() {
        return publisher;
    }

    public ReadingStatus getReadingStatus() {
        return readingStatus;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    String getHashTag() {
        return hashTag;
    }

    public boolean hasValidId() {
        return id > INVALID_ID;
    }

    long getId() {
        return id;
    }

    String getIdString() {
        return idString;
    }

    Date getLastModified() {
        return lastModified;
    }

    String getLocation() {
        return location;
    }

    int getStatus() {
        return status;
    }

    Date getUpdatedAt() {
        return updatedAt;
    }

    boolean hasNativeAbsolutePath() {
        return StringUtils.isNotBlank(getNativeAbsolutePath());
    }

    public void setAuthors(String[] authors) {
        this.authors = authors;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCustomExtra(String customExtra) {
        this.customExtra = customExtra;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public void setFavorite(long isFavorite) {
        this.favorite = isFavorite;
    }

    public void setISBN(String isbn) {
        this.isbn = isbn;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only the upper bound is clamped, for example 1.5 becomes 1.0. Negative values are kept as
     * given.
     */
    public void setProgress(float progress) {
        this.progress = (progress > 1.0f) ? 1.0f : progress;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setReadingStatus(ReadingStatus status) {
        this.readingStatus = status;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void updateLastAccess() {
        setLastAccess(new Date());
    }
}
