/*
 * Serializable holder of file-dialog state: list positions defaulting to -1, current and selected
 * paths, search and archive flags with archive name, size, entries and directory, and the library
 * and OPDS states.
 */
package com.obrovex.viscomp.dialogs.openfile;

import com.obrovex.engbook.forpublic.AlArchiveFileEntry;
import com.obrovex.libservice.LibraryState;

import java.io.Serializable;
import java.util.ArrayList;

public class StateAdapter implements Serializable {
    public int getLastVisible1 = -1;
    public int getLastClicked1 = -1;

    public String lastFilePath;
    public String selectFilePath;

    public boolean isSearch = false;
    public boolean isArchive = false;
    public String archiveName = null;
    public long archiveSize = 0;
    public ArrayList<AlArchiveFileEntry> archiveList = null;
    public String archiveDir;

    public LibraryState libraryState = null;

    public OPDSState opdsState = null;
}
