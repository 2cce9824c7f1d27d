package com.obrovex.utils.SyncAll;

import com.obrovex.mainApp;

/**
 * Network storage and sync type 5 over SFTP (ConnectionSFTP, jsch). Without an external address
 * the SFTP sync settings are used. The address is host[:port][/path]; the port defaults to 22 and
 * without a path the session stays in the user's home folder.
 */
public class SyncSFTP extends SyncStorage {
    private final SyncScanAddr scanAddr = new SyncScanAddr();

    public SyncSFTP(ExternalAddress external) {
        super(external != null ? external.user : mainApp.prefs.intopt.syncSFTPName,
                external != null ? external.pass : mainApp.prefs.intopt.syncSFTPPass);
        TAG = "sync_sftp";

        scanAddr.scan(external != null ? external.addr : mainApp.prefs.intopt.syncSFTPAddr, 22, null);
    }

    @Override
    public ConnectionBase getConnection() {
        return new ConnectionSFTP(scanAddr);
    }
}
