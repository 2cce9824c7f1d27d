/*
 * Implements the sync connection over WebDAV through the Sardine client. connect only builds the
 * client, optionally limited to HTTP/1.1, and stores the credentials; disconnect does nothing. No
 * current directory is kept: every call forms its URL from addr plus a dir and name run through
 * escapeFilename, and cd only checks that the folder exists. Guarded steps run only while resSync
 * is 0, and a failure sets it to 1.
 */
package com.obrovex.utils.SyncAll;

import android.net.Uri;

import com.obrovex.downloadservice.IDownloadUpdate;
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

public class ConnectionWebDAV extends ConnectionBase {

    Sardine sardine = null;
    boolean useHTTP1 = true;

    /**
     * Base URL; dir is appended to it directly, with no separator added.
     */
    String addr;

    public ConnectionWebDAV(String _addr, boolean _useHTTP1) {
        NETWORKType = NETWORK_TYPE.WebDav;
        addr = _addr;
        useHTTP1 = _useHTTP1;
    }

    @Override
    void cd(String dir) {
        dir = escapeFilename(dir);
        if (resSync == 0) {
            try {
                // The value 2 marks a folder that does not exist and is turned into the ordinary
                // failure code 1 below.
                resSync = !sardine.exists(addr + dir) ? 2 : 0;
            } catch (Exception e) {
                e.printStackTrace();
                resSync = 1;
            }
            if (resSync == 2) resSync = 1;
        }
    }

    /**
     * Uses the same prefix walk as the FTP connection. After a failed existence check, "a/b" leads
     * to checking or creating "a", then "a/b", stopping at the first failure.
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
     * Checks addr plus the escaped dir and, if it is missing, creates it once and checks again.
     */
    public void cdOrCreateFolderReal(String dir) {
        dir = escapeFilename(dir);
        if (resSync == 0) {
            for (int i = 0; i < 2; i++) {
                try {
                    resSync = !sardine.exists(addr + dir) ? 2 : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    resSync = 1;
                }
                // Only a missing folder continues the loop; an existing one (0) or a failed check
                // (1) ends it at once. Example: if the folder is missing on the first pass,
                // createDirectory runs, and the second pass gives 0 if it now exists or 2, which
                // becomes 1 below.
                if (resSync != 2) break;

                if (i == 0) {
                    try {
                        // Creation errors are only printed; the following existence check decides
                        // the result.
                        sardine.createDirectory(addr + dir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (resSync == 2) resSync = 1;
        }
    }

    /**
     * Only the client and credentials are set up here; the server is first contacted by later
     * calls.
     */
    @Override
    public void connect(String user, String password) {
        try {
            if (useHTTP1) {
                // Restricting the protocol list to HTTP/1.1 keeps OkHttp from negotiating HTTP/2.
                OkHttpClient customHttpClient = new OkHttpClient.Builder().protocols(Collections.singletonList(Protocol.HTTP_1_1)).build();

                sardine = new OkHttpSardine(customHttpClient);
            } else
                sardine = new OkHttpSardine();

            sardine.setCredentials(user, password);
        } catch (Exception e) {
            e.printStackTrace();
            resSync = 1;
        }
    }

    @Override
    public void deleteFile(String dir, String name) {
        dir = escapeFilename(dir);
        name = escapeFilename(name);

        if (resSync == 0) {
            try {
                // The file is addressed by dir and name, not by any current directory.
                sardine.delete(addr + dir + "/" + name);
            } catch (IOException e) {
                e.printStackTrace();
                resSync = 1;
            }
        }
    }

    /**
     * Runs regardless of resSync and never changes it.
     */
    @Override
    public void deleteFileSilence(String dir, String name) {
        dir = escapeFilename(dir);
        name = escapeFilename(name);

        try {
            sardine.delete(addr + dir + "/" + name);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void disconnect() {
    }

    /**
     * Finds the name among the entries of addr plus dir and fetches the file only when its content
     * length is positive, which becomes the expected size. Bytes are copied in 4096-byte chunks
     * with a progress report after each one, and a final report follows. A byte count that differs
     * from the expected size, including a null stream, sets resSync to 1.
     */
    @Override
    public void downloadFile(File file, String dir, String name, final Object reportSync, final IDownloadUpdate report) {
        fileExist = false;

        // The unescaped name is kept for matching against listing entries; the escaped one builds
        // the URL.
        String srcName = name;
        dir = escapeFilename(dir);
        name = escapeFilename(name);

        long dnlCount = 0;
        long dnlCountMax = -1;

        if (resSync == 0) {
            try {
                List<DavResource> rec = sardine.list(addr + dir);
                if (rec != null) {
                    for (int fc = 0; fc < rec.size(); fc++) {
                        if (srcName.contentEquals(rec.get(fc).getName())) {
                            if (rec.get(fc).getContentLength() > 0) {
                                log("file exist!");
                                dnlCountMax = rec.get(fc).getContentLength();
                                fileExist = dnlCountMax > 0;
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                resSync = 1;
            }
        }

        if (fileExist) {
            if (resSync == 0) {
                try (InputStream is = sardine.get(addr + dir + "/" + name)) {

                    if (is != null) {

                        int read;
                        byte[] bytes = new byte[4096];

                        try (FileOutputStream outputStream = new FileOutputStream(file)) {
                            while ((read = is.read(bytes)) != -1) {
                                outputStream.write(bytes, 0, read);

                                dnlCount += read;
                                // Example: 8192 bytes expected and 4096 copied gives "4/8 kB, "
                                // followed by the escaped name.
                                String hint = String.format("%d/%d kB, %s", Math.min(dnlCount, dnlCountMax) >> 10,
                                        dnlCountMax >> 10, name);
                                reportMessage(hint, reportSync, report);
                            }
                            outputStream.flush();
                        }

                        is.close();
                    } else
                        dnlCount = 0;

                    // Example: 8192 bytes expected but 8000 copied logs "error size 8000 > 8192"
                    // and sets resSync to 1.
                    if (dnlCount != dnlCountMax) {
                        log(String.format("error size %d > %d", dnlCount, dnlCountMax), true);
                        resSync = 1;
                    }
                    String hint = String.format("%d/%d kB, %s", Math.min(dnlCount, dnlCountMax) >> 10,
                            dnlCountMax >> 10, name);
                    reportMessage(hint, reportSync, report);

                } catch (Exception e) {
                    e.printStackTrace();
                    resSync = 1;
                }
            }
        }
    }

    /**
     * Replaces each "%" with "%25" and each "#" with "%23" and leaves every other character as it
     * is. Example: "a#b%c" becomes "a%23b%25c".
     */
    protected String escapeFilename(String path) {
        Uri.encode(path, "@#%");
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < path.length(); i++) {
            switch (path.charAt(i)) {
                case '%':
                    builder.append("%25");
                    break;
                case '#':
                    builder.append("%23");
                    break;
                default:
                    builder.append(path.charAt(i));
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Lists addr plus dir at depth 1 and returns the children as records, or null when resSync is
     * nonzero or the request fails. The response is expected to hold the folder's own entry, so
     * one entry or fewer yields an empty list.
     */
    @Override
    ArrayList<OneFileRecord> list(String dir) {
        dir = escapeFilename(dir);
        if (resSync == 0) {
            try {
                List<DavResource> rec;
                ArrayList<OneFileRecord> fls = new ArrayList<OneFileRecord>();

                rec = sardine.list(addr + dir, 1, true);

                if (rec != null && rec.size() > 1) {
                    for (int fc = 0; fc < rec.size(); fc++) {
                        DavResource res = rec.get(fc);
                        String fn = res.getName();
                        if (fn != null) {
                            // skip the entry describing the listed folder itself
                            if (res.isDirectory()) {
                                String href = res.getHref().toString();
                                // The folder's own entry is recognised by its href, as given or
                                // percent-decoded, when it equals addr plus dir with or without a
                                // trailing slash or is a suffix of either. The suffix case covers
                                // servers that return only a path.
                                if (href.contentEquals(addr + dir) || href.contentEquals(addr + dir + "/") ||
                                        (addr + dir).endsWith(href) || (addr + dir + "/").endsWith(href)
                                ) continue;

                                href = URLDecoder.decode(href, "UTF-8");
                                if (href.contentEquals(addr + dir) || href.contentEquals(addr + dir + "/") ||
                                        (addr + dir).endsWith(href) || (addr + dir + "/").endsWith(href)
                                ) continue;
                            }

                            OneFileRecord rr = new OneFileRecord();

                            rr.isDir = res.isDirectory();
                            rr.path = res.getName();
                            // Path and name both hold the bare entry name, and date is the
                            // modified time in milliseconds.
                            rr.size = res.getContentLength();
                            rr.name = res.getName();
                            rr.date = res.getModified().getTime();

                            fls.add(rr);
                        }
                    }
                }

                return fls;
            } catch (IOException e) {
                e.printStackTrace();
                resSync = 1;
            }
        }
        return null;
    }


    /**
     * Returns true only when the PUT completes; a skipped upload, an earlier failure or a PUT
     * error all return false.
     */
    @Override
    public boolean uploadFile(File file, String dir, String name, boolean needRecreate) {
        needUpload = true;

        String srcName = name;
        dir = escapeFilename(dir);
        name = escapeFilename(name);

        if (needRecreate && resSync == 0) {

            try {
                List<DavResource> rec = sardine.list(addr + dir + "/");
                if (rec != null) {
                    for (int fc = 0; fc < rec.size(); fc++) {
                        // Entries match on either the escaped or the raw name, and the upload is
                        // skipped when the size equals the local file's length; a listing failure
                        // is only printed.
                        if (name.contentEquals(rec.get(fc).getName()) || srcName.contentEquals(rec.get(fc).getName())) {
                            if (rec.get(fc).getContentLength() == file.length()) {
                                log("file exist!");
                                needUpload = false;
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (needUpload) {
            if (resSync == 0) {
                try {
                    // The target is addr plus the escaped dir, a slash and the escaped name.
                    sardine.put(addr + dir + "/" + name, file, "*/*", false);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    resSync = 1;
                }
            }
        }
        return false;
    }
}
