package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's connector (ftp4j is not on Maven Central): the timeouts, in seconds, that
 * FTPClient hands on to commons-net. The close timeout is kept only; commons-net closes without one.
 */
public class FTPConnector {
    int connectionTimeout = 10;
    int readTimeout = 10;
    int closeTimeout = 10;

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setCloseTimeout(int closeTimeout) {
        this.closeTimeout = closeTimeout;
    }
}
