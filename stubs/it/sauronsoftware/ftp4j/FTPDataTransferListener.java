package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's transfer listener (ftp4j is not on Maven Central): told when a download or
 * upload of FTPClient starts, moves a chunk, completes or fails.
 */
public interface FTPDataTransferListener {
    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
