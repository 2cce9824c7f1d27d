package com.obrovex.utils.SyncAll;

import com.obrovex.mainApp;

/**
 * Network storage and sync type 3 over WebDAV (ConnectionWebDAV1). Without an external address
 * the WebDAV sync settings are used. ExternalAddress.addon is the HTTP/1.1-only switch.
 */
public class SyncWebDav1 extends SyncStorage {
    private final String addr;
    private final boolean useHTTP1;

    public SyncWebDav1(ExternalAddress external) {
        super(external != null ? external.user : mainApp.prefs.intopt.syncWebDAVName,
                external != null ? external.pass : mainApp.prefs.intopt.syncWebDAVPass);
        TAG = "sync_webdav";

        final String a = external != null ? external.addr : mainApp.prefs.intopt.syncWebDAVAddr1;
        // The connection appends folder names straight to the address, so it ends with '/'.
        addr = a == null || a.endsWith("/") ? a : a + "/";
        useHTTP1 = external != null ? external.addon : mainApp.prefs.intopt.syncWebDAVUseHTTP1;
    }

    @Override
    public ConnectionBase getConnection() {
        return new ConnectionWebDAV1(addr, useHTTP1);
    }
}
