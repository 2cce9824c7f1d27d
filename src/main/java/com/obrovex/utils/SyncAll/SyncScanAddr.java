package com.obrovex.utils.SyncAll;

public class SyncScanAddr {
/*
  return (boolean) true if scan correct, all addr is - http://sample.host.name(:9999)(/mybooks)

 */

    public String host = null;
    public int port = -1;
    public String rootPath = null;

    /**
     * Always returns true; a port that does not parse as an int silently becomes vport.
     */
    public boolean scan(String source, int vport, String vrootPath) {
        boolean result = true;

        int startPath = -1;
        int startPort = -1;

        int protPos = source.indexOf("://");

        if (protPos == -1) {
            startPort = source.indexOf(':');
            startPath = source.indexOf('/');
        } else {
            startPort = source.indexOf(':', protPos + 3);
            startPath = source.indexOf('/', protPos + 3);
        }
        // A colon after the first slash belongs to the path. For "h/a:b": startPath is 1 and
        // startPort is 3, so the port falls back to vport and rootPath is "/a:b".
        if (startPath != -1 && startPort > startPath) startPort = -1;

        // The host starts after "://", so "ftp://h:21/b" gives host "h", the same as "h:21/b".
        final int startHost = protPos == -1 ? 0 : protPos + 3;
        if (startPort != -1) host = source.substring(startHost, startPort);
        else
            if (startPath != -1) host = source.substring(startHost, startPath);
            else host = source.substring(startHost);

        if (startPort == -1) port = vport; else {
            if (startPath != -1) {
                try {
                    port = Integer.parseInt(source.substring(startPort+1, startPath));
                } catch (Exception ee) {
                    port = vport;
                }
            } else {
                try {
                    port = Integer.parseInt(source.substring(startPort+1));
                } catch (Exception ee) {
                    port = vport;
                }
            }
        }

        if (startPath != -1) {
            // rootPath keeps its leading slash.
            rootPath = source.substring(startPath);
        } else {
            rootPath = vrootPath;
        }

        return result;
    }
}
