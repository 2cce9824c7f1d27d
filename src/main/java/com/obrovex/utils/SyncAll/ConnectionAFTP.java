/*
 * FTP implementation of ConnectionBase over Apache Commons Net's FTPClient, driven by BaseSyncAll
 * in the order connect, then cd or cdOrCreateFolder, then one transfer or delete, then disconnect.
 * Remote folders resolve against scanAddr.rootPath. Transfers and deletes act on names in the
 * current working directory, so the folder must be selected first; their remotePath and subfolder
 * arguments are not used to build paths. The inherited resSync is the shared status, 0 for success
 * and 1 after a failure, and most steps do nothing once it is nonzero, so the first failure
 * carries through to the end of the session.
 */
package com.obrovex.utils.SyncAll;

import android.os.Build;

import com.obrovex.downloadservice.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPClient;

public class ConnectionAFTP extends ConnectionBase {
    /**
     * Created anew by each connect; it is null before the first one.
     */
    FTPClient ftp = null;
    /**
     * Supplies the host, the port and the root path that cd and folder creation prefix.
     */
    SyncScanAddr scanAddr;

    public ConnectionAFTP(SyncScanAddr addr) {
        NETWORKType = NETWORK_TYPE.FTP;

        scanAddr = addr;
    }

    @Override
    public void deleteFile(String subfolder, String path) {
        if (resSync == 0) {
            try {
                // Deletes path relative to the current directory; a false reply from the server
                // and an IOException both set resSync to 1.
                resSync = ftp.deleteFile(path) ? 0 : 1;
            } catch (IOException e) {
                e.printStackTrace();
                resSync = 1;
            }
        }
    }

    @Override
    public void deleteFileSilence(String subfolder, String path) {
        try {
            ftp.deleteFile(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnect() {
        try {
            ftp.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ftp.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void deleteDir(String subfolder, String path) {
        if (resSync == 0) {
            try {
                // Removes the directory path relative to the current directory; a refusal or an
                // IOException sets resSync to 1.
                resSync = ftp.removeDirectory(path) ? 0 : 1;
            } catch (IOException e) {
                e.printStackTrace();
                resSync = 1;
            }
        }
    }

    @Override
    public void connect(String user, String pass) {
        try {
            // A fresh client for each session, so no client state from a previous connection
            // carries over.
            ftp = new FTPClient();


            // Read timeout on data connections, in milliseconds: ten seconds.
            ftp.setDataTimeout(10000);

            // The control encoding has to be set before connect to apply to the command channel.
            // setCharset takes StandardCharsets, which exists only from API 19, hence the version
            // check.
            ftp.setControlEncoding("UTF-8");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                ftp.setCharset(StandardCharsets.UTF_8);

            // With autodetect on, the client switches to UTF-8 after connecting when the server
            // advertises it.
            ftp.setAutodetectUTF8(true);
            ftp.connect(scanAddr.host, scanAddr.port);
            ftp.setKeepAlive(true);
        } catch (Exception e) {
            e.printStackTrace();
            resSync = 1;
        }

        if (resSync == 0) {
            try {
                // Sent best-effort: a server that rejects it still leaves resSync at 0.
                ftp.sendCommand("OPTS UTF8 ON");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (resSync == 0) {
            try {
                // A refused login logs the server reply code. On success, passive mode makes the
                // client open the data connections, and binary type keeps file bytes unaltered, so
                // the sizes compared in uploadFile and downloadFile match the local ones.
                resSync = !ftp.login(user, pass) ? 1 : 0;
                if (resSync == 1) {
                    log("login return: " + Integer.toString(ftp.getReplyCode()), true);
                } else {
                    ftp.enterLocalPassiveMode();
                    ftp.setFileType(FTP.BINARY_FILE_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resSync = 1;
            }
        }

        if (resSync == 0) {
            try {
                log("charset " + ftp.getCharset().displayName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Every successful connect ends in the root folder; after an earlier failure, cd does
        // nothing.
        cd("");
    }

    @Override
    public void cd(String newpath) {
        if (resSync == 0) {
            try {
                if (newpath.isEmpty()) {
                    resSync = !ftp.changeWorkingDirectory(scanAddr.rootPath) ? 1 : 0;
                } else {
                    resSync = !ftp.changeWorkingDirectory(scanAddr.rootPath + "/" + newpath) ? 1 : 0;
                }
                log("cd root return: " + Integer.toString(ftp.getReplyCode()) + " >" + ftp.printWorkingDirectory());
            } catch (Exception e) {
                e.printStackTrace();
                resSync = 1;
            }
        }
    }

    @Override
    public void cdOrCreateFolder(String newpath) {
        if (resSync == 0) {
            cd(newpath);

            if (resSync == 0)
                return;
            resSync = 0;
        }
        // Searching from index 1 means a single leading slash does not count as a level separator.
        // For "a/b/c" the loop creates "a", then "a/b", and the last call handles "a/b/c", each
        // under the root; it stops early when a level fails.
        int p1 = newpath.indexOf('/', 1);
        if (p1 != -1) {
            p1 = 0;
            while (p1 != -1) {
                p1 = newpath.indexOf('/', p1 + 1);
                String next;
                if ((p1 != -1) && (resSync == 0)) {
                    next = newpath.substring(0, p1);
                    cdOrCreateFolderReal(next);
                } else {
                    break;
                }
            }
            if (resSync == 0) {
                cdOrCreateFolderReal(newpath);
            }
        } else {
            cdOrCreateFolderReal(newpath);
        }
    }

    /**
     * Makes up to two tries: change into the folder, and if that fails, send MKD once and try
     * again. The MKD reply is not checked; only the second change decides. Success leaves the
     * folder as the working directory with resSync 0.
     */
    public void cdOrCreateFolderReal(String newpath) {
        if (resSync == 0) {
            String rpath = scanAddr.rootPath;
            if (!newpath.isEmpty()) {
                rpath += ("/" + newpath);
            }
            for (int i = 0; i < 2; i++) {
                try {
                    boolean b = ftp.changeWorkingDirectory(rpath);
                    if (b) {
                        log("cd return: " + Integer.toString(ftp.getReplyCode()) + " >" + ftp.printWorkingDirectory());
                        resSync = 0;
                        return;
                    }
                    log("cd return: " + Integer.toString(ftp.getReplyCode()) + " >" + ftp.printWorkingDirectory());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Reached on a refused change or an IOException; it stays 1 unless the retry
                // succeeds.
                resSync = 1;

                if (i == 0) {
                    try {
                        ftp.makeDirectory(rpath);
                        log("md return: " + Integer.toString(ftp.getReplyCode()) + " >" + ftp.printWorkingDirectory());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    ArrayList<OneFileRecord> list(String subfolder) {
        if (resSync == 0) {
            try {
                log("list: " + ftp.printWorkingDirectory());
                ArrayList<OneFileRecord> list = new ArrayList<>();

                FTPFile[] lst = ftp.listFiles();
                if ((lst != null) && (lst.length > 0)) {
                    for (int i = 0; i < lst.length; i++) {
                        FTPFile ff = lst[i];
                        if (ff.getName() == null || ff.getName().contentEquals(subfolder)) {
                            continue;
                        }
                        if ((ff.isDirectory() || ff.isFile()) && ff.isValid() && !(ff.isFile() && ff.getSize() < 1)) {
                            OneFileRecord ofr = new OneFileRecord();
                            ofr.isDir = ff.isDirectory();
                            ofr.path = ff.getName();

                            ofr.size = ff.getSize();
                            ofr.name = ff.getName();
                            ofr.date = ff.getTimestamp().getTimeInMillis();


                            list.add(ofr);
                        }
                    }
                }

                return list;
            } catch (IOException e) {
                e.printStackTrace();
                resSync = 1;
            }
        }
        return null;
    }

    @Override
    public void uploadFile(File file, String remotePath, String remoteFile, boolean overwrite) {
        // Reset on each call, so a skipped upload in one call does not carry over to the next.
        needUpload = true;

        // With overwrite set, a remote file of the same name and exactly the local length is taken
        // as already uploaded; the transfer is skipped and the call still counts as success. A
        // failed listing just lets the upload go ahead.
        if (overwrite && resSync == 0) {
            try {
                FTPFile[] lst = ftp.listFiles();
                if (lst != null) {
                    for (int i = 0; i < lst.length; i++) {
                        if (remoteFile.contentEquals(lst[i].getName()) && lst[i].getSize() == file.length()) {
                            log("file exist!");
                            needUpload = false;
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (needUpload && resSync == 0) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fis != null) {
                try {
                    // Stores remoteFile in the current directory. A local file that cannot be
                    // opened sets resSync to 1 without contacting the server.
                    resSync = !ftp.storeFile(remoteFile, fis) ? 1 : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    resSync = 1;
                }

                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                resSync = 1;
            }
        }
    }

    @Override
    public void downloadFile(File file, String remotePath, String remoteFile, String tag, DownloadListener listener) {
        long len = -1;

        // Cleared first so a result from an earlier call never leaks. If the listing throws,
        // fileExist stays false while resSync stays 0, so callers see NOTEXISTS rather than ERROR.
        fileExist = false;

        if (resSync == 0) {
            try {
                FTPFile[] lst = ftp.listFiles();
                if (lst != null) {
                    for (int i = 0; i < lst.length; i++) {
                        // Only a non-empty remote file counts as present; len keeps its size for
                        // the progress text and the final length check.
                        if (remoteFile.contentEquals(lst[i].getName()) && lst[i].getSize() > 0) {
                            log("file exist!");
                            len = lst[i].getSize();
                            fileExist = len > 0;
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (fileExist) {
            if (resSync == 0) {
                try {
                    // A null stream leaves r at 0, and the length check below turns that into an
                    // error, since len is positive here.
                    InputStream is = ftp.retrieveFileStream(remoteFile);

                    long r = 0;
                    if (is != null) {
                        byte[] buffer = new byte[4096];

                        int readb;

                        FileOutputStream fos = null;

                        try {
                            fos = new FileOutputStream(file);
                            while ((readb = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, readb);
                                r += readb;
                                // Progress is shown in kB, with bytes shifted right by 10: with
                                // len 10240, the first 4096-byte chunk reports "4/10 kB". Math.min
                                // keeps the count from exceeding the total when more bytes arrive
                                // than were listed.
                                reportMessage(String.format("%d/%d kB, %s", (Math.min(r, len)) >> 10, len >> 10, remoteFile), tag, listener);
                            }

                            fos.flush();
                        } finally {
                            try {
                                if (fos != null) fos.close();
                            } finally {
                                is.close();
                                // reads the end-of-transfer reply, which would otherwise answer the next command
                                ftp.completePendingCommand();
                            }
                        }
                    }

                    // A transfer shorter or longer than the listed size marks the session failed,
                    // though the bytes received remain in the local file.
                    if (len != r) {
                        log(String.format("error size %d > %d", r, len), true);
                        resSync = 1;
                    }
                    reportMessage(String.format("%d/%d kB, %s", (Math.min(r, len)) >> 10, len >> 10, remoteFile), tag, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    resSync = 1;
                }
            }
        }
    }

}
