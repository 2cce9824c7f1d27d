package com.obrovex.utils.SyncAll;

import android.net.Uri;

import com.obrovex.downloadservice.DownloadListener;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class ConnectionWebDAV1 extends ConnectionBase {

    Sardine sardine = null;
    String addr;
    boolean useHTTP1 = true;

    public ConnectionWebDAV1(String addr, boolean useHTTP1) {
        NETWORKType = NETWORK_TYPE.WebDav;
        this.addr = addr;
        this.useHTTP1 = useHTTP1;
    }

    @Override
    void cd(String name) {
        name = escapeFilename(name);

        if (resSync != 0) return;

        int res = 2;
        try {
            res = sardine.exists(addr + name)?0:2;
        } catch (Exception e) {
            e.printStackTrace();
            res = 1;
        }
        if (res == 2)
            resSync = 1;
        else
            resSync = res;

    }

    @Override
    public void cdOrCreateFolder(String name) {

        if (resSync == 0) {
            cd(name);

            if (resSync == 0) return;
            else resSync = 0;
        }

        if (name.indexOf('/', 1) != -1) {
            // create every parent folder first, then the full path
            int ba = 0;

            do {
                ba = name.indexOf('/', ba + 1);
                if (ba != -1 && resSync == 0) {
                    cdOrCreateFolderReal(name.substring(0, ba));
                }
            } while (ba != -1 && resSync == 0);

            if (resSync == 0) {
                cdOrCreateFolderReal(name);
            }
        } else
            cdOrCreateFolderReal(name);
    }

    public void cdOrCreateFolderReal(String name) {

        name = escapeFilename(name);

        if (resSync != 0) return;

        for (int i = 0; i < 2; i++) {
            int res = 2;
            try {
                res = sardine.exists(addr + name)?0:2;
            } catch (Exception e) {
                e.printStackTrace();
                res = 1;
            }

            if (res != 2) {
                resSync = res;
                return;
            }

            if (i == 0) {
                try {
                    sardine.createDirectory(addr + name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        resSync = 1;
    }

    @Override
    public void connect(String addr, String port) {
        try {

            if (useHTTP1) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                        .build();
                sardine = new OkHttpSardine(client);
            } else
                sardine = new OkHttpSardine();

            sardine.setCredentials(addr, port);
        } catch (Exception e) {
            e.printStackTrace();
            resSync = 1;
        }
    }

    @Override
    public void disconnect() {
    }

    @Override
    void deleteDir(String name, String cd) {
        deleteFile(name, cd);
    }

    @Override
    public void deleteFile(String name, String cd) {
        cd = escapeFilename(cd);
        name = escapeFilename(name);

        if (resSync != 0) return;

        try {
            sardine.delete(addr + name + "/" + cd);
        } catch (IOException e) {
            e.printStackTrace();
            resSync = 1;
        }
    }

    @Override
    public void deleteFileSilence(String name, String cd) {
        cd = escapeFilename(cd);
        name = escapeFilename(name);
        try {
            sardine.delete(addr + name + "/" + cd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void downloadFile(File save, String cd, String name, String sync, DownloadListener out) {
        long sizeFile = -1;
        fileExist = false;

        cd = escapeFilename(cd);
        String escapedName = escapeFilename(name);

        if (resSync != 0) return;
        try {
            List<DavResource> ok =
                    sardine.list(addr + cd);

            if (ok != null) {
                for (int i = 0; i < ok.size(); i++) {
                    if (name.contentEquals(ok.get(i).getName()) && ok.get(i).getContentLength() > 0) {
                        log("file exist!");
                        sizeFile = ok.get(i).getContentLength();
                        fileExist = sizeFile > 0;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            resSync = 1;
        }

        if (!fileExist || resSync != 0) return;

        try {
            InputStream tmp = sardine.get(addr + cd + "/" + escapedName);
            long prctDone = 0;
            if (tmp != null) {
                byte[] buffer = new byte[4096];
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(save);
                } catch (IOException e) {
                    tmp.close();
                    throw e;
                }

                long len = 0;
                try {
                    while ((len = tmp.read(buffer)) != -1) {
                        fos.write(buffer, 0, (int) len);
                        prctDone = prctDone + len;
                        reportMessage(String.format("%d/%d kB, %s", (Math.min(prctDone, sizeFile)) >> 10, sizeFile >> 10, escapedName), sync, out);
                    }

                    fos.flush();

                } finally {
                    try {
                        fos.close();
                    } finally {
                        tmp.close();
                    }
                }

                fos.close();
                tmp.close();
            }

            if (prctDone != sizeFile) {
                log(String.format("error size %d > %d", prctDone, sizeFile), true);
                resSync = 1;
            }
            reportMessage(String.format("%d/%d kB, %s", (Math.min(prctDone, sizeFile)) >> 10, sizeFile >> 10, escapedName), sync, out);

        } catch (Exception e) {
            e.printStackTrace();
            resSync = 1;
        }
    }

    protected String escapeFilename(String filename) {
        String specialChars = "@#%";

        String escapedFilename = Uri.encode(filename, specialChars);

        StringBuilder n = new StringBuilder();
        for ( int m = 0; m < filename.length(); m++ ) {
            char c = filename.charAt(m);
            switch (c) {
                case '#':{
                    n.append("%23");
                    break;
                }
                case '%':{
                    n.append("%25");
                    break;
                }
                default:{
                    n.append(filename.charAt(m));
                    break;
                }
            }
        }
        return n.toString();

    }

    @Override
    ArrayList<OneFileRecord> list(String name) {
        name = escapeFilename(name);

        if (resSync != 0) return null;

        try {
            ArrayList<OneFileRecord> res = new ArrayList<>();

            List<DavResource> resources =
                    sardine.list(addr + name, 1, true);

            if (resources != null && resources.size() > 1) {
                for (int i = 0; i < resources.size(); i++) {
                    if (resources.get(i).getName() == null) continue;

                    // skip the entry describing the listed folder itself
                    if (resources.get(i).isDirectory()) {
                        String nn = resources.get(i).getHref().toString();

                        if (nn.contentEquals(addr + name) ||
                                nn.contentEquals(addr + name + "/")) continue;

                        if ((addr + name).endsWith(nn) || (addr + name + "/").endsWith(nn)) continue;

                        nn = URLDecoder.decode(nn, "UTF-8");
                        if (nn.contentEquals(addr + name) ||
                                nn.contentEquals(addr + name + "/")) continue;

                        if ((addr + name).endsWith(nn) || (addr + name + "/").endsWith(nn)) continue;
                    }

                    OneFileRecord r = new OneFileRecord();
                    r.isDir = resources.get(i).isDirectory();
                    r.path = resources.get(i).getName();
                    r.size = resources.get(i).getContentLength();
                    r.name = resources.get(i).getName();
                    r.date = resources.get(i).getModified().getTime();

                    res.add(r);
                }
            }

            return res;
        } catch (IOException e) {
            e.printStackTrace();
            resSync = 1;
        }
        return null;
    }

    @Override
    public void uploadFile(File src, String cd, String name, boolean check) {
        needUpload = true;

        cd = escapeFilename(cd);
        String rawName = name;
        name = escapeFilename(name);

        if (check && resSync == 0) {
            try {
                List<DavResource> resources =
                        sardine.list(addr + cd + "/");

                if (resources != null) {
                    for (int i = 0; i < resources.size(); ++i) {
                        if (rawName.contentEquals(resources.get(i).getName()) &&
                                resources.get(i).getContentLength() == src.length()) {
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

        if (!needUpload || resSync != 0) return;

        try {
            sardine.put(addr + cd + "/" + name, src, "*/*", false);
        } catch (IOException e) {
            e.printStackTrace();
            resSync = 1;
        }
    }
}
