/*
 * Implements the connection over WebDAV with Sardine on an OkHttp client. There is no working
 * directory: cd only checks that addr plus the path exists, and every other request builds its URL
 * from addr, the escaped dir and the escaped name, so callers pass the full relative path each
 * time. connect only creates the client and stores the credentials without sending a request, and
 * disconnect does nothing. resSync follows the same 0-or-1 convention as the SFTP connection, and
 * most methods return early once it is 1.
 */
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

        // res uses 2 for a path that does not exist and 1 for a request error. Both end as resSync
        // = 1, and only an existing path gives 0.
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

        // Unlike the SFTP walk, each step passes a growing prefix from the start of the name,
        // because paths are not relative to a current folder. So "a/b/c" checks or creates "a",
        // then "a/b", then "a/b/c". For "a/b/" the last step repeats "a/b" as "a/b/".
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

        // A request error ends the method at once with resSync = 1, without trying to create the
        // folder. A missing folder gets one createDirectory, whose errors are ignored, and the
        // second existence check decides the result; if the folder is still missing, the loop
        // falls through to resSync = 1.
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
    public void connect(String user, String pass) {
        try {

            // When useHTTP1 is true, the client is limited to HTTP/1.1; otherwise the default
            // OkHttpSardine client is used.
            if (useHTTP1) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                        .build();
                sardine = new OkHttpSardine(client);
            } else
                sardine = new OkHttpSardine();

            sardine.setCredentials(user, pass);
        } catch (Exception e) {
            e.printStackTrace();
            resSync = 1;
        }
    }

    @Override
    public void disconnect() {
    }

    @Override
    void deleteDir(String dir, String name) {
        // Uses the same DELETE as for a file; WebDAV applies DELETE on a collection to the
        // collection and all its members.
        deleteFile(dir, name);
    }

    @Override
    public void deleteFile(String dir, String name) {
        name = escapeFilename(name);
        dir = escapeFilename(dir);

        if (resSync != 0) return;

        try {
            sardine.delete(addr + dir + "/" + name);
        } catch (IOException e) {
            e.printStackTrace();
            resSync = 1;
        }
    }

    @Override
    public void deleteFileSilence(String dir, String name) {
        name = escapeFilename(name);
        dir = escapeFilename(dir);
        try {
            sardine.delete(addr + dir + "/" + name);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void downloadFile(File save, String dir, String name, String sync, DownloadListener listener) {
        long sizeFile = -1;
        fileExist = false;

        dir = escapeFilename(dir);
        String escapedName = escapeFilename(name);

        if (resSync != 0) return;
        try {
            // Existence is checked by listing dir and comparing the raw, unescaped name with each
            // resource name, while the GET below uses the escaped name. Unlike the SFTP version, a
            // listing error sets resSync = 1; a missing or empty file only returns with fileExist
            // false.
            List<DavResource> resources =
                    sardine.list(addr + dir);

            if (resources != null) {
                for (int i = 0; i < resources.size(); i++) {
                    if (name.contentEquals(resources.get(i).getName()) && resources.get(i).getContentLength() > 0) {
                        log("file exist!");
                        sizeFile = resources.get(i).getContentLength();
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
            InputStream in = sardine.get(addr + dir + "/" + escapedName);
            long bytesDone = 0;
            if (in != null) {
                byte[] buffer = new byte[4096];
                FileOutputStream fos = null;

                // If the local file cannot be created, the response stream is closed before the
                // exception passes to the outer catch, which sets resSync = 1.
                try {
                    fos = new FileOutputStream(save);
                } catch (IOException e) {
                    in.close();
                    throw e;
                }

                long len = 0;
                try {
                    while ((len = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, (int) len);
                        bytesDone = bytesDone + len;
                        reportMessage(String.format("%d/%d kB, %s", (Math.min(bytesDone, sizeFile)) >> 10, sizeFile >> 10, escapedName), sync, listener);
                    }

                    fos.flush();

                } finally {
                    try {
                        fos.close();
                    } finally {
                        in.close();
                    }
                }

                fos.close();
                in.close();
            }

            // A byte count that differs from the listed content length marks the sync as failed
            // and leaves the partial local file in place.
            if (bytesDone != sizeFile) {
                log(String.format("error size %d > %d", bytesDone, sizeFile), true);
                resSync = 1;
            }
            reportMessage(String.format("%d/%d kB, %s", (Math.min(bytesDone, sizeFile)) >> 10, sizeFile >> 10, escapedName), sync, listener);

        } catch (Exception e) {
            e.printStackTrace();
            resSync = 1;
        }
    }

    /**
     * Only '#' and '%' are rewritten, as "%23" and "%25", because in a URL '#' starts a fragment
     * and '%' starts an escape. Spaces, '@' and '/' pass through unchanged, so "a#b%c" becomes
     * "a%23b%25c".
     */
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
    ArrayList<OneFileRecord> list(String dir) {
        dir = escapeFilename(dir);

        if (resSync != 0) return null;

        try {
            ArrayList<OneFileRecord> res = new ArrayList<>();

            List<DavResource> resources =
                    sardine.list(addr + dir, 1, true);

            // Because of the size check, a reply that holds only the folder itself gives an empty
            // list; null is returned only on failure or an earlier error.
            if (resources != null && resources.size() > 1) {
                for (int i = 0; i < resources.size(); i++) {
                    if (resources.get(i).getName() == null) continue;

                    // skip the entry describing the listed folder itself
                    if (resources.get(i).isDirectory()) {
                        // The folder's own entry may come back as a full URL or as a server path,
                        // encoded or not. So the href is compared both exactly and as a suffix,
                        // raw and then URL-decoded. With addr ending in "/dav" and dir "/x", an
                        // href of "/dav/x/" matches as a suffix of addr + dir + "/".
                        String href = resources.get(i).getHref().toString();

                        if (href.contentEquals(addr + dir) ||
                                href.contentEquals(addr + dir + "/")) continue;

                        if ((addr + dir).endsWith(href) || (addr + dir + "/").endsWith(href)) continue;

                        href = URLDecoder.decode(href, "UTF-8");
                        if (href.contentEquals(addr + dir) ||
                                href.contentEquals(addr + dir + "/")) continue;

                        if ((addr + dir).endsWith(href) || (addr + dir + "/").endsWith(href)) continue;
                    }

                    OneFileRecord r = new OneFileRecord();
                    r.isDir = resources.get(i).isDirectory();
                    r.path = resources.get(i).getName();
                    r.size = resources.get(i).getContentLength();
                    r.name = resources.get(i).getName();
                    // getModified returns a Date, so the value is already in milliseconds.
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
    public void uploadFile(File src, String dir, String name, boolean check) {
        needUpload = true;

        dir = escapeFilename(dir);
        String rawName = name;
        name = escapeFilename(name);

        // With check, a remote file that has the raw name and exactly the local length is left
        // alone. A listing error is only printed, and the upload goes ahead.
        if (check && resSync == 0) {
            try {
                List<DavResource> resources =
                        sardine.list(addr + dir + "/");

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
            sardine.put(addr + dir + "/" + name, src, "*/*", false);
        } catch (IOException e) {
            e.printStackTrace();
            resSync = 1;
        }
    }
}
