package com.obrovex.libservice;

import com.obrovex.book.format.ComicsBook;
import com.obrovex.book.format.ComicsFormat;
import com.obrovex.book.format.EpubBook;
import com.obrovex.book.format.Fb2Book;
import com.obrovex.book.format.Fb3Book;
import com.obrovex.book.format.MobiFormatter;
import com.obrovex.book.format.ZipBook;
import com.obrovex.book.format.Fb2Parser;
import com.obrovex.book.format.ContainerBook;
import com.obrovex.book.format.OoxmlFb3Book;
import com.obrovex.book.format.HtmlParser;
import com.obrovex.book.format.MobiDetector;
import com.obrovex.engbook.forpublic.AlArchiveFileEntry;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.forpublic.FormatSettings;
import com.obrovex.engbook.forpublic.BookMetadata;
import com.obrovex.engbook.forpublic.ChapterEntry;
import com.obrovex.engbook.level1.AlFileZipEntry;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFiles7z;
import com.obrovex.engbook.level1.AlFilesBypassDecrypt;
import com.obrovex.engbook.level1.AlFilesBypassNative;
import com.obrovex.engbook.level1.AlFilesBypassRAR;
import com.obrovex.engbook.level1.AlFilesCBZ;
import com.obrovex.engbook.level1.AlFilesCHM;
import com.obrovex.engbook.level1.AlFilesDOC;
import com.obrovex.engbook.level1.AlFilesDOCKt;
import com.obrovex.engbook.level1.AlFilesDOCX;
import com.obrovex.engbook.level1.AlFilesEPUB;
import com.obrovex.engbook.level1.AlFilesFB3;
import com.obrovex.engbook.level1.AlFilesMOBI;
import com.obrovex.engbook.level1.AlFilesODT;
import com.obrovex.engbook.level1.AlFilesPDB;
import com.obrovex.engbook.level1.AlFilesRAR;
import com.obrovex.engbook.level1.AlFilesZIP;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbook.util.CoverLoader;
import com.obrovex.engbook.util.ThreadHolder;

import java.util.ArrayList;

public class BookInfoLoader {
    private final BookMetadata defaultInfo;
    private final AlPreferenceOptions preferences;
    private final CoverLoader coverHelper;
    public final ThreadHolder lock;

    public static ArrayList<AlArchiveFileEntry> listArchiveEntries(String archivePath) {
        ArrayList<AlFileZipEntry> list = null;

        if (archivePath.toLowerCase().endsWith(".rar")) {
            list = new ArrayList<>(512);
            if (EngBookMyType.TAL_FILE_TYPE.RAR != AlFilesBypassRAR.isBypassRARFile(archivePath, list)) {
                list = null;
            }
        } else if (archivePath.toLowerCase().endsWith(".zip") || archivePath.toLowerCase().endsWith(".fbz")) {
            AlFiles file = new AlFilesBypassNative();
            int initState = file.initState(archivePath, null, null);
            if (initState == 0) {
                list = new ArrayList<>(512);
                EngBookMyType.TAL_FILE_TYPE zipFile = AlFilesZIP.isZIPFile(archivePath, file, list, null, 866);
                if (EngBookMyType.TAL_FILE_TYPE.ZIP != zipFile) {
                    list = null;
                }
            }
            file.close();
        } else {
            return null;
        }

        if (list != null && list.size() > 0) {
            int maxResult = -1;
            ArrayList<AlArchiveFileEntry> entries = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                AlFileZipEntry entry = list.get(i);
                int validExt = AlFiles.isValidExtFromName(entry.name, true);
                if (validExt >= 0) {
                    AlArchiveFileEntry element = new AlArchiveFileEntry();
                    element.name = entry.name;
                    element.size = entry.uSize;
                    element.time = entry.time;
                    entries.add(element);
                    if (validExt > maxResult) {
                        maxResult = validExt;
                    }
                }
            }

            if (entries.size() > 0 && maxResult == 0) {
                return new ArrayList<AlArchiveFileEntry>();
            } else if (entries.size() > 0) {
                return entries;
            }
        }

        return null;
    }

    /**
     * With keep given, the walk through the containers stops where a reader is to be chosen, and
     * keep[0] gets the file of the book, left open (AlBookEng opens books this way).
     */
    private BookMetadata loadBook(String pathAndFilenames, FormatSettings formatSettings, BookMetadata targetInfo, AlFiles[] keep) {
        if (pathAndFilenames == null) {
            return null;
        }

        BookMetadata info = targetInfo == null ? defaultInfo : targetInfo;
        info.clear();
        EngBookMyType.TAL_FILE_TYPE fileOpenType = EngBookMyType.TAL_FILE_TYPE.TXT;
        String filePathPart = pathAndFilenames;
        String currentRemainder = "";
        // Names of nested archive members are separated by the character with code 1
        int i = pathAndFilenames.indexOf('\u0001');
        if (i == -1) {
            currentRemainder = "";
        } else {
            filePathPart = pathAndFilenames.substring(0, i);
            currentRemainder = pathAndFilenames.substring(i + 1);
        }

        if (filePathPart.toLowerCase().endsWith(".7z")
                || filePathPart.toLowerCase().endsWith(".cbr")
                || filePathPart.toLowerCase().endsWith(".cbz")
                || filePathPart.toLowerCase().endsWith(".cb7")) {
            fileOpenType = AlFiles7z.is7zFile(filePathPart);
            if (fileOpenType == EngBookMyType.TAL_FILE_TYPE.A7ZUnk && !filePathPart.toLowerCase().endsWith(".7z")) {
                fileOpenType = EngBookMyType.TAL_FILE_TYPE.TXT;
            }
        }

        ArrayList<AlFileZipEntry> resultFiles = null;
        if (fileOpenType == EngBookMyType.TAL_FILE_TYPE.TXT) {
            if (filePathPart.toLowerCase().endsWith(".rar")
                    || filePathPart.toLowerCase().endsWith(".cbr")
                    || filePathPart.toLowerCase().endsWith(".cbz")
                    || filePathPart.toLowerCase().endsWith(".cb7")) {
                resultFiles = new ArrayList<>(0);
                fileOpenType = AlFilesBypassRAR.isBypassRARFile(filePathPart, resultFiles);
            }
            if (fileOpenType == EngBookMyType.TAL_FILE_TYPE.RARUnk && !filePathPart.toLowerCase().endsWith(".rar")) {
                fileOpenType = EngBookMyType.TAL_FILE_TYPE.TXT;
            }
        }

        if (fileOpenType == EngBookMyType.TAL_FILE_TYPE.RARUnk || fileOpenType == EngBookMyType.TAL_FILE_TYPE.A7ZUnk) {
            return null;
        } else {
            AlFiles bookFile = null;
            int initState;
            if (fileOpenType == EngBookMyType.TAL_FILE_TYPE.A7Z) {
                bookFile = new AlFiles7z();
                initState = bookFile.initState(filePathPart, null, null);
            } else if (fileOpenType == EngBookMyType.TAL_FILE_TYPE.TXT) {
                if (formatSettings.decryptObj == null) {
                    bookFile = new AlFilesBypassNative();
                } else {
                    bookFile = new AlFilesBypassDecrypt(formatSettings.decryptObj);
                }

                bookFile.setLoadTime1(true);
                initState = bookFile.initState(filePathPart, null, null);
            } else {
                bookFile = new AlFilesBypassRAR();
                initState = bookFile.initState(filePathPart, null, resultFiles);
            }

            String ext = null;

            while (bookFile.getSize() >= 1L && initState == 0) {
                int k = filePathPart.lastIndexOf('.');
                if (k == -1) {
                    ext = null;
                } else {
                    ext = filePathPart.substring(k);
                    if (bookFile.getIdentStr().contentEquals("decrypt")) {
                        String ext2 = ((AlFilesBypassDecrypt)bookFile).getDecriptFileExt();
                        if (ext2 != null) {
                            ext = ext2;
                        }
                    }
                }

                int j = currentRemainder.indexOf('\u0001');
                String nextFilePathPart = "";
                if (j == -1) {
                    nextFilePathPart = currentRemainder;
                    currentRemainder = "";
                } else {
                    nextFilePathPart = currentRemainder.substring(0, j);
                    currentRemainder = currentRemainder.substring(j + 1);
                }

                EngBookMyType.TAL_FILE_TYPE zipFileType = EngBookMyType.TAL_FILE_TYPE.TXT;
                ArrayList<AlFileZipEntry> innerEntries = new ArrayList<>(0);
                AlFiles rarPartFile;
                if (bookFile.getIdentStr().equalsIgnoreCase("bypassrar")) {
                    rarPartFile = new AlFilesRAR();
                    initState = rarPartFile.initState(nextFilePathPart, bookFile, resultFiles);
                    zipFileType = AlFilesCBZ.isCBZFile(rarPartFile, ext, ".cbr");
                    if (zipFileType != EngBookMyType.TAL_FILE_TYPE.CBZ) {
                        zipFileType = AlFilesCBZ.isCBZFile(rarPartFile, ext, ".cbz");
                    }

                    if (zipFileType != EngBookMyType.TAL_FILE_TYPE.CBZ) {
                        zipFileType = AlFilesCBZ.isCBZFile(rarPartFile, ext, ".cb7");
                    }

                    if (zipFileType != EngBookMyType.TAL_FILE_TYPE.CBZ) {
                        filePathPart = nextFilePathPart;
                        bookFile = rarPartFile;
                        continue;
                    }

                    bookFile = new AlFilesCBZ();
                    initState = bookFile.initState(nextFilePathPart, rarPartFile, innerEntries);
                } else if (!bookFile.getIdentStr().equalsIgnoreCase("bypass7z")) {
                    AlFiles chmFile;
                    if (bookFile.getParent() == null && ".chm".equalsIgnoreCase(ext)
                            && AlFilesCHM.isCHMFile(nextFilePathPart, bookFile, innerEntries, ext) == EngBookMyType.TAL_FILE_TYPE.CHM) {
                        chmFile = new AlFilesCHM();
                        initState = chmFile.initState(nextFilePathPart, bookFile, innerEntries);
                        bookFile = chmFile;
                    } else {
                        zipFileType = AlFilesZIP.isZIPFile(nextFilePathPart, bookFile, innerEntries, ext, formatSettings.codePageZIP);
                        if (zipFileType == EngBookMyType.TAL_FILE_TYPE.ZIP) {
                            rarPartFile = new AlFilesZIP();
                            initState = rarPartFile.initState(nextFilePathPart, bookFile, innerEntries);
                            zipFileType = AlFilesCBZ.isCBZFile(rarPartFile, ext, ".cbz");
                            if (zipFileType != EngBookMyType.TAL_FILE_TYPE.CBZ) {
                                zipFileType = AlFilesCBZ.isCBZFile(rarPartFile, ext, ".cbr");
                            }

                            if (zipFileType != EngBookMyType.TAL_FILE_TYPE.CBZ) {
                                zipFileType = AlFilesCBZ.isCBZFile(rarPartFile, ext, ".cb7");
                            }

                            if (zipFileType != EngBookMyType.TAL_FILE_TYPE.CBZ) {
                                filePathPart = nextFilePathPart;
                                bookFile = rarPartFile;
                                continue;
                            }

                            bookFile = new AlFilesCBZ();
                            initState = bookFile.initState(nextFilePathPart, rarPartFile, innerEntries);
                        } else if (zipFileType == EngBookMyType.TAL_FILE_TYPE.FB3_ || zipFileType == EngBookMyType.TAL_FILE_TYPE.FB3DOCX
                                || zipFileType == EngBookMyType.TAL_FILE_TYPE.DOCX_ && keep != null) {
                            rarPartFile = new AlFilesZIP();
                            rarPartFile.initState("/[Content_Types].xml", bookFile, innerEntries);
                            OoxmlFb3Book fb3Container = new OoxmlFb3Book();
                            fb3Container.initFromFormat(null, rarPartFile, null);
                            if (fb3Container.docParts.bookType == 1) {
                                rarPartFile = new AlFilesZIP();
                                rarPartFile.usefileName = false;
                                rarPartFile.initState(fb3Container.docParts.descriptionPath, bookFile, innerEntries);
                                bookFile = new AlFilesFB3(fb3Container.docParts);
                                initState = bookFile.initState(nextFilePathPart, rarPartFile, innerEntries);
                            } else if (fb3Container.docParts.bookType == 2 && keep != null) {
                                rarPartFile = new AlFilesZIP();
                                rarPartFile.usefileName = false;
                                rarPartFile.initState(fb3Container.docParts.documentPath, bookFile, innerEntries);
                                bookFile = new AlFilesDOCX(fb3Container.docParts);
                                initState = bookFile.initState(nextFilePathPart, rarPartFile, innerEntries);
                            } else if (fb3Container.docParts.bookType == 2) {
                                info.fullRealName = bookFile.getFullRealName();
                                info.fullFavorName = bookFile.getFullFavorName();
                                info.fileSize = bookFile.getSize();
                                bookFile.close();
                                return info;
                            } else {
                                initState = -1;
                            }
                        } else if (zipFileType == EngBookMyType.TAL_FILE_TYPE.EPUB) {
                            rarPartFile = new AlFilesZIP();
                            rarPartFile.initState("/META-INF/container.xml", bookFile, innerEntries);
                            bookFile = new AlFilesEPUB();
                            initState = bookFile.initState(nextFilePathPart, rarPartFile, innerEntries);
                        } else if (zipFileType == EngBookMyType.TAL_FILE_TYPE.DOCX_) {
                            info.fullRealName = bookFile.getFullRealName();
                            info.fullFavorName = bookFile.getFullFavorName();
                            info.fileSize = bookFile.getSize();
                            bookFile.close();
                            return info;
                        } else if (zipFileType == EngBookMyType.TAL_FILE_TYPE.ODT) {
                            if (keep != null) {
                                rarPartFile = new AlFilesZIP();
                                rarPartFile.initState("/content.xml", bookFile, innerEntries);
                                AlFiles odt = new AlFilesODT();
                                if (odt.initState(nextFilePathPart, rarPartFile, innerEntries) == 0) {
                                    keep[0] = odt;
                                } else {
                                    rarPartFile.close();
                                    bookFile.close();
                                }
                                return info;
                            }
                            info.fullRealName = bookFile.getFullRealName();
                            info.fullFavorName = bookFile.getFullFavorName();
                            info.fileSize = bookFile.getSize();
                            bookFile.close();
                            return info;
                        } else {
                            zipFileType = AlFilesPDB.isPDBFile(nextFilePathPart, bookFile, innerEntries, ext);
                            if (zipFileType == EngBookMyType.TAL_FILE_TYPE.MOBI) {
                                chmFile = new AlFilesMOBI();
                                if (keep == null) ((AlFilesMOBI) chmFile).setOnlyScan();
                                initState = chmFile.initState(nextFilePathPart, bookFile, innerEntries);
                                bookFile = chmFile;
                            } else if (zipFileType == EngBookMyType.TAL_FILE_TYPE.PDB) {
                                info.fullRealName = bookFile.getFullRealName();
                                info.fullFavorName = bookFile.getFullFavorName();
                                info.fileSize = bookFile.getSize();
                                bookFile.close();
                                return info;
                            } else if (zipFileType == EngBookMyType.TAL_FILE_TYPE.PDBUnk) {
                                bookFile.close();
                                return null;
                            } else {
                                zipFileType = AlFilesDOCKt.isDOC(bookFile, nextFilePathPart, innerEntries, ext);
                                if (zipFileType == EngBookMyType.TAL_FILE_TYPE.DOC) {
                                    if (keep != null) {
                                        AlFiles doc = new AlFilesDOC();
                                        if (doc.initState(nextFilePathPart, bookFile, innerEntries) == 0) {
                                            keep[0] = doc;
                                        } else {
                                            bookFile.close();
                                        }
                                        return info;
                                    }
                                    info.fullRealName = bookFile.getFullRealName();
                                    info.fullFavorName = bookFile.getFullFavorName();
                                    info.fileSize = bookFile.getSize();
                                    bookFile.close();
                                    return info;
                                }
                            }
                        }
                    }
                } else {
                    rarPartFile = new AlFiles7z();
                    initState = rarPartFile.initState(nextFilePathPart, bookFile, innerEntries);
                    zipFileType = AlFilesCBZ.isCBZFile(rarPartFile, ext, ".cbr");
                    if (zipFileType != EngBookMyType.TAL_FILE_TYPE.CBZ) {
                        zipFileType = AlFilesCBZ.isCBZFile(rarPartFile, ext, ".cbz");
                    }

                    if (zipFileType != EngBookMyType.TAL_FILE_TYPE.CBZ) {
                        zipFileType = AlFilesCBZ.isCBZFile(rarPartFile, ext, ".cb7");
                    }

                    if (zipFileType != EngBookMyType.TAL_FILE_TYPE.CBZ) {
                        filePathPart = nextFilePathPart;
                        bookFile = rarPartFile;
                        continue;
                    }

                    bookFile = new AlFilesCBZ();
                    initState = bookFile.initState(nextFilePathPart, rarPartFile, innerEntries);
                }

                if (bookFile.getSize() >= 1L && initState == 0) {
                    if (keep != null) {
                        keep[0] = bookFile;
                        return info;
                    }
                    bookFile.calcInitialCRC();
                    HtmlParser formatBook;
                    if (ComicsFormat.isComicsArchive(bookFile) || ComicsFormat.isImageFile(bookFile)) {
                        ComicsBook comicsBook = new ComicsBook();
                        formatBook = comicsBook;
                        comicsBook.setDefaultTitle();
                    } else if (ContainerBook.canOpen(bookFile)) {
                        formatBook = new Fb3Book();
                    } else if (MobiDetector.canOpen(bookFile)) {
                        formatBook = new MobiFormatter();
                    } else if (ZipBook.canOpen(bookFile)) {
                        formatBook = new EpubBook();
                    } else {
                        if (!Fb2Parser.isFictionBook(bookFile)) {
                            info.fullRealName = bookFile.getFullRealName();
                            info.fullFavorName = bookFile.getFullFavorName();
                            info.fileSize = bookFile.getSize();
                            bookFile.close();
                            return info;
                        }

                        formatBook = new Fb2Book();
                    }

                    // Clear the top option bits, then request cover and extended data as needed
                    long options = formatSettings.formatOptions;
                    options &= 0x1fffffffffffffffL;
                    options &= 0xe7ffffffffffffffL;
                    formatSettings.formatOptions = options;
                    if (formatSettings.needCoverData) {
                        options |= 0x0800000000000000L;
                    }
                    if (formatSettings.needExtendedData1) {
                        options |= 0x1000000000000000L;
                    }
                    formatSettings.formatOptions = options;
                    formatBook.initFromFormat(formatSettings, bookFile, preferences);
                    formatBook.buildCrcName();
                    formatBook.postProcess();
                    info.formatName = formatBook.formatName;
                    info.content = null;
                    info.size = 0;
                    info.fileSize = formatBook.file.getSize();
                    info.title = formatBook.title;
                    info.authors = formatBook.authors;
                    info.genres = formatBook.genres;
                    info.series = formatBook.seriesList;
                    info.isText = formatBook.isText;
                    info.language = formatBook.language;
                    info.year = formatBook.year;
                    info.excludedSize = formatBook.excludedSize;
                    info.fullRealName = bookFile.getFullRealName();
                    info.fullFavorName = bookFile.getFullFavorName();
                    info.coverData = null;
                    if (formatSettings.needCoverData && formatBook.cover != null) {
                        ChapterEntry coverChapter = formatBook.findOrAddExternal("*");
                        if (coverChapter != null) {
                            this.coverHelper.loadCover(coverChapter, formatBook);
                            if (coverChapter.data != null) {
                                info.coverData = coverChapter.data;
                            }
                        }
                    }

                    if (formatSettings.needExtendedData1) {
                        info.annotation = formatBook.bodyHtml;
                        info.crc = formatBook.crc;
                        info.description = formatBook.getRangeText();
                    }

                    formatBook.close();
                    return info;
                }

                bookFile.close();
                return null;
            }

            bookFile.close();
            return null;
        }
    }

    private BookMetadata openBook(String filename, FormatSettings formatSettings, boolean onlyMeta) {
        if (filename == null) {
            return null;
        }

        BookMetadata info = new BookMetadata();
        if (!onlyMeta) {
            boolean rar = (filename.toLowerCase().endsWith(".rar"));
            boolean zip = (filename.toLowerCase().endsWith(".zip") || filename.toLowerCase().endsWith(".fbz"));
            if (rar || zip) {
                ArrayList<AlArchiveFileEntry> entries = listArchiveEntries(filename);
                if (entries != null && entries.size() > 1) {
                    info.clear();
                    info.fullRealName = filename;
                    info.fullFavorName = filename;
                    info.archiveBookCount = entries.size();
                    return info;
                }

                if (entries == null) {
                    if (filename.toLowerCase().endsWith(".fb2.zip")) {
                        BookMetadata loaded = this.loadBook(filename, formatSettings, info, null);
                        if (loaded != null && loaded.formatName != null && loaded.formatName.contentEquals("FB2")) {
                            return loaded;
                        }
                    }

                    // Archive could not be listed: report it as an unreadable archive
                    info.clear();
                    info.fullRealName = filename;
                    info.fullFavorName = filename;
                    info.archiveBookCount = 0x00FFFFFF;
                    return info;
                }
            }
        }

        return loadBook(filename, formatSettings, info, null);
    }

    /**
     * The file of the book at filename (names inside archives after character 1), open and ready
     * for a reader, or null when there is no readable book there.
     */
    public AlFiles openBookFile(String filename, FormatSettings formatSettings) {
        AlFiles[] keep = new AlFiles[1];
        synchronized(lock) {
            loadBook(filename, formatSettings, new BookMetadata(), keep);
        }
        return keep[0];
    }

    public BookMetadata getBookInfo(String filename, FormatSettings formatSettings, boolean onlyMeta) {
        synchronized(lock) {
            return openBook(filename, formatSettings, onlyMeta);
        }
    }

    public BookInfoLoader() {
        defaultInfo = new BookMetadata();
        preferences = new AlPreferenceOptions();
        coverHelper = new CoverLoader();
        lock = new ThreadHolder();
    }
}
