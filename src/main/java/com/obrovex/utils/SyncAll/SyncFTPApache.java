package com.obrovex.utils.SyncAll;

import com.obrovex.mainApp;

/**
 * Network storage and sync type 4 over FTP (ConnectionAFTP, commons-net). Without an external
 * address the FTP sync settings are used. The address is host[:port][/path]; the port defaults to
 * 21 and the path to the server's root.
 */
public class SyncFTPApache extends SyncStorage {
    private final SyncScanAddr scanAddr = new SyncScanAddr();

    public SyncFTPApache(ExternalAddress external) {
        super(external != null ? external.user : mainApp.prefs.intopt.syncFTPName,
                external != null ? external.pass : mainApp.prefs.intopt.syncFTPPass);
        TAG = "sync_ftp";

        scanAddr.scan(external != null ? external.addr : mainApp.prefs.intopt.syncFTPAddr, 21, "/");
    }

    @Override
    public ConnectionBase getConnection() {
        return new ConnectionAFTP(scanAddr);
    }
}
