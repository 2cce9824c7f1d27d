/*
 * Implements the connection over SFTP with JSch. connect opens a password session and an sftp
 * channel, then changes into scanAddr.rootPath. After that, every call acts on names relative to
 * the channel's current directory, so callers move into the target folder with cd or
 * cdOrCreateFolder before listing, transferring or deleting. Every method except connect,
 * deleteFileSilence and disconnect checks resSync first and does no remote work once an earlier
 * step has failed, and most failures inside them set it to 1.
 */
package com.obrovex.utils.SyncAll;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.obrovex.downloadservice.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

public class ConnectionSFTP extends ConnectionBase {

    SyncScanAddr scanAddr;

    public ConnectionSFTP(SyncScanAddr scanAddr) {
        NETWORKType = NETWORK_TYPE.SFTP;
        this.scanAddr = scanAddr;
    }

    JSch ssh = null;
    Session session = null;
    /**
     * All three stay null until connect succeeds. A call that reaches channelSftp before then
     * throws NullPointerException inside its try block, which most methods turn into resSync = 1.
     */
    ChannelSftp channelSftp = null;

    @Override
    public void cd(String name) {
        // A null or empty name is a no-op that leaves resSync as it was. A successful cd resets
        // the flag to 0.
        if (resSync != 0 || name == null || name.isEmpty()) return;

        try {
            channelSftp.cd(name);
            log("cd root return: " + channelSftp.pwd());
            resSync = 0;
        } catch (Exception e) {
            e.printStackTrace();
            resSync = 1;
        }
    }

    @Override
    public void cdOrCreateFolder(String name) {

        // A plain cd on the whole path is tried first; if it fails, the error is cleared so the
        // creation below can run. If resSync was already nonzero on entry, this step is skipped
        // and cdOrCreateFolderReal returns at once, so nothing happens.
        if (resSync == 0) {
            cd(name);

            if (resSync == 0) return;
            else resSync = 0;
        }

        // Searching from index 1 ignores a leading slash, so "/data" counts as one segment. For
        // "a/b/c" the loop enters or creates "a" and then "b", each relative to the one before,
        // and the tail "c" is handled below. For "/a/b" the first segment is the absolute "/a".
        // When the path ends in a slash, as in "a/b/", prev reaches the length and no empty tail
        // is entered.
        if (name.indexOf('/', 1) != -1) {
            // walk the path segment by segment, entering or creating each one
            int ba = 0;
            int prev = 0;

            do {
                ba = name.indexOf('/', ba + 1);
                if (ba != -1 && resSync == 0) {
                    cdOrCreateFolderReal(name.substring(prev, ba));
                    prev = ba + 1;
                }
            } while (ba != -1 && resSync == 0);

            if (resSync == 0) {
                if (prev < name.length()) cdOrCreateFolderReal(name.substring(prev));
            }
        } else
            cdOrCreateFolderReal(name);
    }

    public void cdOrCreateFolderReal(String name) {
        if (resSync != 0) return;

        // At most two cd attempts are made. If the first fails, mkdir is tried once and its errors
        // are ignored, because the second cd decides the result; resSync stays 1 only if that cd
        // fails too.
        for (int i = 0; i < 2; i++) {
            try {
                channelSftp.cd(name);
                resSync = 0;
                log("cd root return: " + channelSftp.pwd());
            } catch (Exception e) {
                e.printStackTrace();
                resSync = 1;
            }

            if (resSync == 0) return;
            if (resSync == 1 && i == 0) {
                try {
                    channelSftp.mkdir(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void connect(String user, String pass) {
        try{
            ssh = new JSch();

            session = ssh.getSession(user, scanAddr.host, scanAddr.port); // user
            session.setPassword(pass); // password

            Properties config = new Properties();
            // With StrictHostKeyChecking set to no, JSch accepts the server's host key without a
            // known-hosts entry.
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);

            session.connect();

            channelSftp = (ChannelSftp) session.openChannel("sftp");
            channelSftp.connect();
            log("after start: "+channelSftp.pwd());

        } catch (Exception e) {
            e.printStackTrace();
            resSync = 1;
        }

        // This runs even after a failed connect, in which case cd returns at once because resSync
        // is already 1. A null or empty rootPath leaves the channel in the directory where the
        // server started it.
        cd(scanAddr.rootPath);
    }

    @Override
    void deleteDir(String dir, String name) {
        if (resSync != 0) return;

        try {
            channelSftp.rmdir(name);
        } catch (Exception e) {
            resSync = 1;
            e.printStackTrace();
        }
    }

    @Override
    public void deleteFile(String dir, String name) {
        if (resSync != 0) return;

        try {
            channelSftp.rm(name);
        } catch (Exception e) {
            resSync = 1;
            e.printStackTrace();
        }
    }

    @Override
    public void deleteFileSilence(String dir, String name) {
        try {
            channelSftp.rm(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnect() {
        // The channel and the session are closed in separate try blocks, so a failure closing the
        // channel does not stop the session from closing.
        try {
            channelSftp.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            session.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void downloadFile(File save, String dir, String name, String sync, DownloadListener listener) {
        long sizeFile = -1;
        fileExist = false;

        if (resSync != 0) return;
        try {
            // stat errors, such as a missing remote file, are only printed. The method then
            // returns with fileExist false and resSync unchanged, and a zero-length file is never
            // fetched.
            SftpATTRS attrs = channelSftp.stat(name);
            if (attrs != null && attrs.getSize() > 0) {
                log("file exist!");
                sizeFile = attrs.getSize();
                fileExist = sizeFile > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!fileExist || resSync != 0) return;

        try {
            InputStream in = channelSftp.get(name);
            long bytesDone = 0;
            if (in != null) {
              try {
                byte[] buffer = new byte[4096];
                FileOutputStream fos = null;

                fos = new FileOutputStream(save);

                long len = 0;
                try {
                    while ((len = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, (int) len);
                        bytesDone = bytesDone + len;
                        // Progress is shown in kB by shifting right by 10, so 5000 of 10240 bytes
                        // reads "4/10 kB". Math.min keeps the first number from passing the total.
                        reportMessage(String.format("%d/%d kB, %s", (Math.min(bytesDone, sizeFile)) >> 10, sizeFile >> 10, name), sync, listener);
                    }

                    fos.flush();

                } finally {
                    fos.close();
                }


                fos.close();
              } finally {
                in.close();
              }
            }

            // A byte count that differs from the size reported by stat marks the sync as failed.
            // The partly written local file is left in place.
            if (bytesDone != sizeFile) {
                log(String.format("error size %d > %d", bytesDone, sizeFile), true);
                resSync = 1;
            }
            reportMessage(String.format("%d/%d kB, %s", (Math.min(bytesDone, sizeFile)) >> 10, sizeFile >> 10, name), sync, listener);

        } catch (Exception e) {
            e.printStackTrace();
            resSync = 1;
        }
    }

    @Override
    ArrayList<OneFileRecord> list(String dir) {
        if (resSync != 0) return null;

        try {
            log("list: "+channelSftp.pwd());
            ArrayList<OneFileRecord> res = new ArrayList<>();

            // Lists "*" in the channel's current directory. The entries ".", "..", entries without
            // a name and regular files under one byte are left out, while directories are kept
            // whatever their size.
            Vector entries = channelSftp.ls("*");
            if (entries != null && entries.size() > 0) {
                for (int i = 0; i < entries.size(); i++) {
                    ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) entries.get(i);
                    if (entry.getFilename() == null ||
                            entry.getFilename().contentEquals(".") ||
                            entry.getFilename().contentEquals("..") ||
                            (!entry.getAttrs().isDir() && entry.getAttrs().getSize() < 1)) continue;

                    OneFileRecord r = new OneFileRecord();
                    r.isDir = entry.getAttrs().isDir();
                    r.path = entry.getFilename();
                    r.size = entry.getAttrs().getSize();
                    r.name = entry.getFilename();
                    // MTime is in seconds, so 1000 becomes 1000000 ms. The long cast comes before
                    // the multiply so large values do not overflow int.
                    r.date = ((long) entry.getAttrs().getMTime()) * 1000l;

                    res.add(r);
                }
            }
            return res;

        } catch (Exception e) {
            e.printStackTrace();
            resSync = 1;
        }

        return null;
    }

    @Override
    public void uploadFile(File src, String dir, String name, boolean doScan) {
        needUpload = true;
        // With doScan, a remote file of exactly the local length counts as up to date and is not
        // sent. A stat error is treated as no remote file, so the upload goes ahead.
        if (doScan && resSync == 0) {
            try {
                SftpATTRS attrs = channelSftp.stat(name);
                if (attrs != null && attrs.getSize() == src.length()) {
                    needUpload = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!needUpload || resSync != 0) return;

        InputStream in = null;

        try {
            in = new FileInputStream(src);

        } catch (Exception e) {
            e.printStackTrace();
            in = null;
        }

        if (in != null) {
            try {
                channelSftp.put(in, name);
                resSync = 0;

            } catch (Exception e) {
                e.printStackTrace();
                resSync = 1;
            }

            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else resSync = 1;
    }
}
