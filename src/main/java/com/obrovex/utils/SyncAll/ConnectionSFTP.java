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
    ChannelSftp channelSftp = null;

    @Override
    public void cd(String name) {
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

        if (resSync == 0) {
            cd(name);

            if (resSync == 0) return;
            else resSync = 0;
        }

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
    public void connect(String addr, String port) {
        try{
            ssh = new JSch();

            session = ssh.getSession(addr, scanAddr.host, scanAddr.port); // user
            session.setPassword(port); // password

            Properties config = new Properties();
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

        cd(scanAddr.rootPath);
    }

    @Override
    void deleteDir(String name, String cd) {
        if (resSync != 0) return;

        try {
            channelSftp.rmdir(cd);
        } catch (Exception e) {
            resSync = 1;
            e.printStackTrace();
        }
    }

    @Override
    public void deleteFile(String name, String cd) {
        if (resSync != 0) return;

        try {
            channelSftp.rm(cd);
        } catch (Exception e) {
            resSync = 1;
            e.printStackTrace();
        }
    }

    @Override
    public void deleteFileSilence(String name, String cd) {
        try {
            channelSftp.rm(cd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnect() {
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
    public void downloadFile(File save, String cd, String name, String sync, DownloadListener out) {
        long sizeFile = -1;
        fileExist = false;

        if (resSync != 0) return;
        try {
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
            InputStream tmp = channelSftp.get(name);
            long prctDone = 0;
            if (tmp != null) {
              try {
                byte[] buffer = new byte[4096];
                FileOutputStream fos = null;

                fos = new FileOutputStream(save);

                long len = 0;
                try {
                    while ((len = tmp.read(buffer)) != -1) {
                        fos.write(buffer, 0, (int) len);
                        prctDone = prctDone + len;
                        reportMessage(String.format("%d/%d kB, %s", (Math.min(prctDone, sizeFile)) >> 10, sizeFile >> 10, name), sync, out);
                    }

                    fos.flush();

                } finally {
                    fos.close();
                }


                fos.close();
              } finally {
                tmp.close();
              }
            }

            if (prctDone != sizeFile) {
                log(String.format("error size %d > %d", prctDone, sizeFile), true);
                resSync = 1;
            }
            reportMessage(String.format("%d/%d kB, %s", (Math.min(prctDone, sizeFile)) >> 10, sizeFile >> 10, name), sync, out);

        } catch (Exception e) {
            e.printStackTrace();
            resSync = 1;
        }
    }

    @Override
    ArrayList<OneFileRecord> list(String cd) {
        if (resSync != 0) return null;

        try {
            log("list: "+channelSftp.pwd());
            ArrayList<OneFileRecord> res = new ArrayList<>();

            Vector xx = channelSftp.ls("*");
            if (xx != null && xx.size() > 0) {
                for (int i = 0; i < xx.size(); i++) {
                    ChannelSftp.LsEntry ok = (ChannelSftp.LsEntry) xx.get(i);
                    if (ok.getFilename() == null ||
                            ok.getFilename().contentEquals(".") ||
                            ok.getFilename().contentEquals("..") ||
                            (!ok.getAttrs().isDir() && ok.getAttrs().getSize() < 1)) continue;

                    OneFileRecord r = new OneFileRecord();
                    r.isDir = ok.getAttrs().isDir();
                    r.path = ok.getFilename();
                    r.size = ok.getAttrs().getSize();
                    r.name = ok.getFilename();
                    r.date = ((long) ok.getAttrs().getMTime()) * 1000l;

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
    public void uploadFile(File src, String cd, String path, boolean doScan) {
        needUpload = true;
        if (doScan && resSync == 0) {
            try {
                SftpATTRS attrs = channelSftp.stat(path);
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
                channelSftp.put(in, path);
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
