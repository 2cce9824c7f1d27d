package it.sauronsoftware.ftp4j;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for ftp4j's FTPFile (ftp4j is not on Maven Central): one entry of FTPClient.list(),
 * read from the commons-net entry it wraps.
 */
public class FTPFile {
    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;
    public static final int TYPE_LINK = 2;

    private final org.apache.commons.net.ftp.FTPFile file;

    FTPFile(org.apache.commons.net.ftp.FTPFile file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    public long getSize() {
        return file.getSize();
    }

    public int getType() {
        return file.isDirectory() ? TYPE_DIRECTORY : file.isSymbolicLink() ? TYPE_LINK : TYPE_FILE;
    }

    /**
     * null when the listing gave no date.
     */
    public Date getModifiedDate() {
        Calendar c = file.getTimestamp();
        return c == null ? null : c.getTime();
    }
}
