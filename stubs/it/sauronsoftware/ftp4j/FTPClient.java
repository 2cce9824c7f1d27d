/*
 * Settings made before connect (security, socket factory, charset, passive mode and timeouts)
 * shape the commons-net client that each connect builds anew, and login, directory calls and
 * transfers then run on that client. Any of these called before connect fails with a
 * NullPointerException, where ftp4j throws IllegalStateException, and failures raise plain
 * IOException rather than ftp4j's FTPException with its reply code.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.SecureRandom;
import java.time.Duration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Stand-in for ftp4j's FTPClient (ftp4j is not on Maven Central): the calls ConnectionFTP makes,
 * handed on to commons-net's FTPClient (FTPSClient when setSecurity asks for TLS). Failures throw
 * IOException with the server's reply.
 */
public class FTPClient {
    public static final int TYPE_BINARY = 2;

    private org.apache.commons.net.ftp.FTPClient client;
    private final FTPConnector connector = new FTPConnector();
    private SSLSocketFactory sslSocketFactory;
    /** 0 plain, 1 implicit TLS (FTPS), 2 explicit TLS (FTPES) */
    private int security = 0;
    private boolean passive = true;
    /**
     * Transfers default to binary here, and any other type is sent as ASCII; ftp4j defaults to its
     * automatic type, which picks text or binary by file extension.
     */
    private int type = TYPE_BINARY;
    private String charset = Charset.defaultCharset().name();
    private boolean authenticated = false;

    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
        if (isConnected()) {
            if (passive)
                client.enterLocalPassiveMode();
            else
                client.enterLocalActiveMode();
        }
    }

    public FTPConnector getConnector() {
        return connector;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * commons-net reads the control encoding when it connects, so a change takes effect on the
     * next connect.
     */
    public void setCharset(String charset) {
        this.charset = charset;
        if (client != null)
            client.setControlEncoding(charset);
    }

    public String getCharset() {
        return charset;
    }

    /**
     * Returns nothing, where ftp4j gives back the server's welcome lines, and a second call
     * replaces the client instead of throwing as ftp4j does when already connected.
     */
    public void connect(String host, int port) throws IOException {
        if (security == 0)
            client = new org.apache.commons.net.ftp.FTPClient();
        else
            client = sslSocketFactory == null ? new FTPSClient(security == 1) : new FTPSClient(security == 1, contextOf(sslSocketFactory));
        client.setControlEncoding(charset);
        client.setConnectTimeout(connector.connectionTimeout * 1000);
        client.setDefaultTimeout(connector.readTimeout * 1000);
        authenticated = false;
        client.connect(host, port);
        if (!org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(client.getReplyCode())) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new IOException(reply);
        }
        if (passive)
            client.enterLocalPassiveMode();
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public void login(String user, String password) throws IOException {
        if (!client.login(user, password))
            throw new IOException(client.getReplyString());
        authenticated = true;
        if (client instanceof FTPSClient) {
            ((FTPSClient) client).execPBSZ(0);
            ((FTPSClient) client).execPROT("P");
        }
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void changeDirectory(String path) throws IOException {
        if (!client.changeWorkingDirectory(path))
            throw new IOException(client.getReplyString());
    }

    public String currentDirectory() throws IOException {
        String dir = client.printWorkingDirectory();
        if (dir == null)
            throw new IOException(client.getReplyString());
        return dir;
    }

    public void createDirectory(String path) throws IOException {
        if (!client.makeDirectory(path))
            throw new IOException(client.getReplyString());
    }

    public void deleteDirectory(String path) throws IOException {
        if (!client.removeDirectory(path))
            throw new IOException(client.getReplyString());
    }

    public void deleteFile(String path) throws IOException {
        if (!client.deleteFile(path))
            throw new IOException(client.getReplyString());
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand)
                client.logout();
        } finally {
            client.disconnect();
            authenticated = false;
        }
    }

    /**
     * The entries of the current directory.
     */
    public FTPFile[] list() throws IOException {
        org.apache.commons.net.ftp.FTPFile[] files = client.listFiles();
        FTPFile[] result = new FTPFile[files.length];
        for (int i = 0; i < files.length; i++)
            result[i] = new FTPFile(files[i]);
        return result;
    }

    public void download(String remoteFileName, File localFile, FTPDataTransferListener listener) throws IOException {
        try (OutputStream out = new FileOutputStream(localFile)) {
            prepareTransfer();
            InputStream in = client.retrieveFileStream(remoteFileName);
            transfer(in, out, in, listener);
        }
    }

    /**
     * restartAt resumes the remote file at that offset; streamOffset bytes of the stream are
     * skipped first.
     */
    public void upload(String fileName, InputStream inputStream, long restartAt, long streamOffset, FTPDataTransferListener listener) throws IOException {
        prepareTransfer();
        client.setRestartOffset(restartAt);
        inputStream.skip(streamOffset);
        OutputStream out = client.storeFileStream(fileName);
        transfer(inputStream, out, out, listener);
    }

    private void prepareTransfer() throws IOException {
        client.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
        client.setDataTimeout(Duration.ofSeconds(connector.readTimeout));
    }

    /**
     * Copies in to out, where data is the side that is the data connection (null when the server
     * refused to open it), then waits for the server's end-of-transfer reply.
     */
    private void transfer(InputStream in, OutputStream out, Closeable data, FTPDataTransferListener listener) throws IOException {
        // The listener's aborted() is never called here, as this stub has no way to abort a
        // transfer.
        if (data == null)
            throw new IOException(client.getReplyString());
        if (listener != null)
            listener.started();
        boolean ok = false;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (listener != null)
                    listener.transferred(n);
            }
            data.close();
            ok = client.completePendingCommand();
        } finally {
            if (!ok) {
                data.close();
                if (listener != null)
                    listener.failed();
            }
        }
        if (!ok)
            throw new IOException(client.getReplyString());
        if (listener != null)
            listener.completed();
    }

    /**
     * An SSLContext that gives out the caller's socket factory, for FTPSClient.
     */
    private static SSLContext contextOf(final SSLSocketFactory factory) {
        return new SSLContext(new SSLContextSpi() {
            @Override
            protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
            }

            @Override
            protected SSLSocketFactory engineGetSocketFactory() {
                return factory;
            }

            @Override
            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                throw new UnsupportedOperationException();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine() {
                throw new UnsupportedOperationException();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                throw new UnsupportedOperationException();
            }

            @Override
            protected SSLSessionContext engineGetServerSessionContext() {
                throw new UnsupportedOperationException();
            }

            @Override
            protected SSLSessionContext engineGetClientSessionContext() {
                throw new UnsupportedOperationException();
            }
        }, null, "TLS") {
        };
    }
}
