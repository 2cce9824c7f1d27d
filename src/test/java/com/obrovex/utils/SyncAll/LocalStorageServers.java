/*
 * Starts three local file servers, FTP, SFTP and WebDAV, over the same root folder with the same
 * user, so storage code can run against real protocols. The constructor brings them up in that
 * order, and stop shuts them down in the same order. The ports actually bound are kept in public
 * fields, or reached through dav.url(), so callers can build addresses from them. main turns
 * command-line arguments into the constructor's parameters and prints the resulting addresses.
 */
package com.obrovex.utils.SyncAll;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;

/**
 * FTP (Apache FtpServer), SFTP (Apache MINA SSHD) and WebDAV (LocalDavServer) servers on
 * 127.0.0.1 over one folder, with one user, for the storage tests and for runs by hand:
 * java -cp TEST_CLASSPATH com.obrovex.utils.SyncAll.LocalStorageServers FOLDER [USER PASSWORD [FTP_PORT SFTP_PORT WEBDAV_PORT]]
 * (port 0 or none: any free port).
 */
public class LocalStorageServers {
    /**
     * The FTP port as passed, or the free port the constructor picked when 0 was passed.
     */
    public final int ftpPort;
    /**
     * Read back from the SSH server after start, so a request for port 0 yields the port it
     * actually bound.
     */
    public final int sftpPort;
    public final LocalDavServer dav;
    private final FtpServer ftp;
    private final SshServer sftp;

    public LocalStorageServers(File root, final String user, final String password, int ftpPort, int sftpPort, int davPort) throws Exception {
        // The FTP listener is given a concrete port, so 0 is first turned into one by binding a
        // ServerSocket to any free port and closing it again.
        if (ftpPort == 0)
            try (ServerSocket s = new ServerSocket(0)) {
                ftpPort = s.getLocalPort();
            }
        this.ftpPort = ftpPort;
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        factory.addListener("default", listener.createListener());
        BaseUser ftpUser = new BaseUser();
        ftpUser.setName(user);
        ftpUser.setPassword(password);
        ftpUser.setHomeDirectory(root.getAbsolutePath());
        // Without WritePermission, FtpServer refuses uploads and deletes, and the storage test's
        // uploadFile and deleteFile calls would fail.
        ftpUser.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(ftpUser);
        ftp = factory.createServer();
        ftp.start();

        sftp = SshServer.setUpDefaultServer();
        sftp.setHost("127.0.0.1");
        // Unlike FTP, port 0 goes straight to the SSH server here, and the bound port is read back
        // after start.
        sftp.setPort(sftpPort);
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Accepts only the configured user name and password; the lambda captures the constructor
        // parameters, which is why they are final.
        sftp.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Roots each SFTP session at the folder, so client paths resolve under the same directory
        // that is the FTP user's home.
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        sftp.start();
        this.sftpPort = sftp.getPort();

        // WebDAV shares the root and credentials; callers reach it through dav.url() rather than
        // through a port field.
        dav = new LocalDavServer(root, user, password, davPort);
    }

    /**
     * stop(true) closes the SSH server immediately instead of waiting for open sessions.
     */
    public void stop() throws Exception {
        ftp.stop();
        sftp.stop(true);
        dav.stop();
    }

    public static void main(String[] args) throws Exception {
        File root = new File(args[0]);
        // The credentials come from the arguments only when both are present; with just a folder,
        // the built-in defaults are used.
        String user = args.length > 2 ? args[1] : "reader";
        String password = args.length > 2 ? args[2] : "secret";
        int[] ports = new int[3];
        // Reads up to three ports from arguments four to six; any that are missing stay 0 and
        // become free ports. For example, FOLDER u p 2121 leaves the SFTP and WebDAV ports at 0.
        for (int i = 0; i < 3 && i + 3 < args.length; i++)
            ports[i] = Integer.parseInt(args[i + 3]);
        LocalStorageServers s = new LocalStorageServers(root, user, password, ports[0], ports[1], ports[2]);
        System.out.println("user " + user + ", password " + password + ", folder " + root.getAbsolutePath());
        System.out.println("FTP     127.0.0.1:" + s.ftpPort);
        System.out.println("SFTP    127.0.0.1:" + s.sftpPort);
        System.out.println("WebDAV  " + s.dav.url());
    }
}
