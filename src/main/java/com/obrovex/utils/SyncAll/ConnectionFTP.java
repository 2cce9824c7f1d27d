/*
 * Implements the sync connection over FTP, optionally with TLS, using the ftp4j client. connect
 * must run first: it builds the client, sets up TLS when asked, connects in passive mode, switches
 * to binary, logs in and changes to scanAddr.rootPath. Folder navigation resolves names against
 * rootPath, while list, downloadFile, uploadFile and the delete methods act on the server's
 * current directory. Guarded steps run only while the inherited resSync is 0 and set it to 1 on
 * failure, so after one error the later guarded calls skip their work.
 */
package com.obrovex.utils.SyncAll;

import com.obrovex.downloadservice.DownloadListener;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;

public class ConnectionFTP extends ConnectionBase {
    FTPClient ftp = null;
    boolean useTSL = false;
    private SSLContext sslContext = null;

    /**
     * Host, port and root path of the server; rootPath is the base for every cd and folder
     * creation.
     */
    SyncScanAddr scanAddr;

    public ConnectionFTP(SyncScanAddr _sca, boolean _useTSL) {
        NETWORKType = NETWORK_TYPE.FTP;
        scanAddr = _sca;

        useTSL = _useTSL;
    }

    @Override
    public void cd(String dir) {
        if (resSync == 0) {
            try {
                // Example: rootPath "/data/" or "/data" with dir "music" both give "/data/music";
                // an empty dir targets rootPath itself.
                String web = scanAddr.rootPath;
                if (!dir.isEmpty()) {
                    if (web.length() > 0 && web.charAt(web.length() - 1) == '/')
                        web += dir;
                    else
                        web += "/" + dir;
                }
                ftp.changeDirectory(web);

                // This succeeds only when the server reports the requested string, or that string
                // without its trailing slash. Any other normalized reply counts as a failure.
                String cur = ftp.currentDirectory();
                resSync = !(cur.contentEquals(web) || (web.length() > 1 && web.endsWith("/") && cur.contentEquals(web.substring(0, web.length() - 1)))) ? 1 : 0;

                log("cd root return: " + ftp.currentDirectory());

            } catch (Exception e) {
                e.printStackTrace();
                resSync = 1;
            }
        }
    }

    /**
     * Tries a plain cd first and returns if it works; otherwise it clears resSync and creates each
     * prefix that ends before a slash, then the whole path. Example: "a/b/c" visits "a", "a/b",
     * then "a/b/c". The slash search starts at index 1, so a leading slash never yields an empty
     * prefix. If resSync is already nonzero on entry, cdOrCreateFolderReal returns at once and
     * nothing changes.
     */
    @Override
    public void cdOrCreateFolder(String dir) {
        if (resSync == 0) {
            cd(dir);
            if (resSync == 0) return;
            resSync = 0;
        }
        int startPos = 0;

        if (dir.indexOf('/', startPos + 1) != -1) {
            // Stops early once a prefix cannot be entered or created, leaving resSync at 1.
            while ((startPos = dir.indexOf('/', startPos + 1)) != -1 && resSync == 0) {
                String subString = dir.substring(0, startPos);
                cdOrCreateFolderReal(subString);
            }
            // try to create self
            if (resSync == 0) {
                cdOrCreateFolderReal(dir);
            }
        } else {
            cdOrCreateFolderReal(dir);
        }
    }

    /**
     * Enters rootPath/dir, creating it once if needed. The first pass tries to change into it, and
     * success needs the server to report exactly the built path; unlike cd, a trailing slash is
     * not tolerated. On failure resSync becomes 1 and the directory is created, then the second
     * pass tries again, so resSync ends at 0 only if that retry matches.
     */
    public void cdOrCreateFolderReal(String dir) {
        if (resSync == 0) {
            String web = scanAddr.rootPath;
            if (!dir.isEmpty()) {
                if (!web.endsWith("/"))
                    web += "/";
                web += dir;
            }
            for (int i = 0; i < 2; i++) {
                try {
                    ftp.changeDirectory(web);
                    if (web.contentEquals(ftp.currentDirectory())) {
                        resSync = 0;
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resSync = 1;

                if (i == 0) {
                    try {
                        ftp.createDirectory(web);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs setup in a fixed order and never resets resSync to 0. When it is already nonzero, only
     * client creation and the TLS setup take place, and the final cd("") does nothing.
     */
    @Override
    public void connect(String user, String password) {
        try {
            ftp = new FTPClient();
        } catch (Exception e) {
            e.printStackTrace();
            resSync = 1;
        }

        // The SSL context gets null key and trust managers, which makes JSSE use its defaults, and
        // its socket factory is handed to the client before connecting.
        if (useTSL) {
            try {
                sslContext = SSLContext.getInstance("SSL");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                resSync = 1;
            }
            try {
                sslContext.init(null, null, new SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
                resSync = 1;
            }
            ftp.setSSLSocketFactory(sslContext.getSocketFactory());
            ftp.setSecurity(2);
        }

        // Passive mode has the client open data connections to the server; a failure here is only
        // printed and does not set resSync.
        if (resSync == 0) {
            try {
                ftp.setPassive(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (resSync == 0) {
            try {
                // The connection timeout is set before connecting; the read and close timeouts and
                // the UTF-8 charset are applied once connected.
                ftp.getConnector().setConnectionTimeout(10);
                ftp.connect(scanAddr.host, scanAddr.port);
                ftp.setCharset("UTF-8");
                ftp.getConnector().setReadTimeout(10);
                ftp.getConnector().setCloseTimeout(10);

                // Success is judged by isConnected, not only by the absence of an exception.
                resSync = !ftp.isConnected() ? 1 : 0;
            } catch (Exception e) {
                e.printStackTrace();
                resSync = 1;
            }
        }

        if (resSync == 0) {
            try {
                ftp.setType(FTPClient.TYPE_BINARY);
            } catch (Exception e) {
                e.printStackTrace();
                resSync = 1;
            }
        }

        if (resSync == 0) {
            try {
                ftp.login(user, password);
                resSync = !ftp.isAuthenticated() ? 1 : 0;
            } catch (Exception e) {
                e.printStackTrace();
                resSync = 1;
            }
        }
        if (resSync == 0) {
            try {
                log("charset " + ftp.getCharset());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Changes into rootPath; this check also sets resSync when the root cannot be entered.
        cd("");
    }

    /**
     * Deletes the directory called name relative to the server's current directory; dir is not
     * used.
     */
    @Override
    void deleteDir(String dir, String name) {
        if (resSync == 0) {
            try {
                ftp.deleteDirectory(name);
            } catch (Exception e) {
                e.printStackTrace();
                resSync = 1;
            }
        }
    }

    @Override
    public void deleteFile(String dir, String name) {
        if (resSync == 0) {
            try {
                ftp.deleteFile(name);
            } catch (Exception e) {
                e.printStackTrace();
                resSync = 1;
            }
        }
    }

    /**
     * Runs even when resSync is nonzero and never changes it, so a failed delete leaves the sync
     * state alone.
     */
    @Override
    public void deleteFileSilence(String dir, String name) {
        try {
            ftp.deleteFile(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the connection without sending QUIT; errors are only printed.
     */
    @Override
    public void disconnect() {
        try {
            ftp.disconnect(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up srcFileName in the current directory listing and downloads it only when a matching
     * entry has a positive size, which becomes the expected length. A missing or empty file leaves
     * fileExist false and resSync unchanged. Progress goes through reportMessage during the
     * transfer, and a byte count that differs from the listed size marks failure.
     */
    @Override
    public void downloadFile(final File file, String dir, final String srcFileName, final String reportSync, final DownloadListener report) {
        fileExist = false;

        // Index 0 holds the bytes transferred and index 1 the listed size; an array lets the
        // anonymous listener update them.
        final long dnlCount[] = new long[]{0, -1};
        if (resSync == 0) {
            try {
                FTPFile[] ffls = ftp.list();
                if (ffls != null) {
                    for (int fc = 0; fc < ffls.length; fc++) {
                        if (srcFileName.contentEquals(ffls[fc].getName())) {
                            if (ffls[fc].getSize() > 0) {
                                log("file exist!");
                                dnlCount[1] = ffls[fc].getSize();
                                fileExist = dnlCount[1] > 0;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                resSync = 1;
            }
        }

        if (fileExist) {
            if (resSync == 0) {
                try {
                    FTPDataTransferListener listener = new FTPDataTransferListener() {

                        @Override
                        public void started() {
                            report(0);
                        }

                        @Override
                        public void transferred(int length) {
                            report(length);
                        }

                        @Override
                        public void completed() {
                        }

                        @Override
                        public void aborted() {
                            report(0);
                            resSync = 1;
                        }

                        @Override
                        public void failed() {
                            report(0);
                            resSync = 1;
                        }

                        // Zero or negative lengths, sent on start, abort and failure, reset the
                        // count to that value; positive lengths add to it.
                        void report(long length) {
                            if (length <= 0)
                                dnlCount[0] = length;
                            else
                                dnlCount[0] += length;

                            // Example: a listed size of 10240 bytes with 5120 received gives "5/10
                            // kB, name"; the minimum keeps the first figure from passing the
                            // total.
                            String hint = String.format("%d/%d kB, %s", Math.min(dnlCount[0], dnlCount[1]) >> 10, dnlCount[1] >> 10, srcFileName);
                            reportMessage(hint, reportSync, report);
                        }
                    };
                    ftp.download(srcFileName, file, listener);

                    // Example: 2048 bytes listed but 2000 counted sets resSync to 1 even though
                    // download returned normally.
                    if (dnlCount[1] != -1 && dnlCount[1] != dnlCount[0])
                        resSync = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    resSync = 1;
                }
            }
        }
    }

    /**
     * Returns the current directory's entries as records, or null when resSync is nonzero or the
     * listing throws; an empty listing gives an empty list.
     */
    @Override
    ArrayList<OneFileRecord> list(String dir) {
        if (resSync == 0) {
            try {
                FTPFile[] ffls;
                ArrayList<OneFileRecord> fls = new ArrayList<OneFileRecord>();

                ffls = ftp.list();

                if (ffls != null && ffls.length > 0) {
                    for (int fc = 0; fc < ffls.length; fc++) {

                        String fn = ffls[fc].getName();
                        // Keeps only directories and plain files whose name differs from dir, and
                        // drops files of size 0; path and name both hold the bare entry name.
                        if (fn != null && !fn.contentEquals(dir) && (ffls[fc].getType() == FTPFile.TYPE_DIRECTORY || ffls[fc].getType() == FTPFile.TYPE_FILE)) {
                            if (ffls[fc].getType() == FTPFile.TYPE_DIRECTORY || ffls[fc].getSize() >= 1) {

                                OneFileRecord rec = new OneFileRecord();

                                rec.isDir = ffls[fc].getType() == FTPFile.TYPE_DIRECTORY;
                                rec.path = fn;
                                rec.size = ffls[fc].getSize();
                                rec.name = fn;
                                rec.date = ffls[fc].getModifiedDate().getTime();

                                fls.add(rec);
                            }
                        }
                    }
                }

                return fls;
            } catch (Exception e) {
                e.printStackTrace();
                resSync = 1;
            }
        }

        return null;
    }

    /**
     * With needRecreate, the upload is skipped when the current directory has an entry of the same
     * name and the same size as the local file; a failure of this check is only printed. Otherwise
     * the file is streamed with restart and stream offsets of 0 and no progress listener. The
     * stream is closed whether or not the upload throws.
     */
    @Override
    public void uploadFile(File file, String dir, String name, boolean needRecreate) {
        needUpload = true;

        if (needRecreate && resSync == 0) {
            try {
                FTPFile[] ffls = ftp.list();
                if (ffls != null) {
                    for (int fc = 0; fc < ffls.length; fc++) {
                        if (name.contentEquals(ffls[fc].getName())) {
                            if (ffls[fc].getSize() == file.length()) {
                                log("file exist!");
                                needUpload = false;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (needUpload) {
            if (resSync == 0) {
                InputStream fs = null;
                try {
                    fs = new FileInputStream(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fs != null) {
                    try {
                        ftp.upload(name, fs, 0, 0, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resSync = 1;
                    }
                    try {
                        fs.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A local file that cannot be opened counts as a failed upload.
                    resSync = 1;
                }
            }
        }
    }
}
