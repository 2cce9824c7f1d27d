/*
 * Reads book metadata from a path that may point inside nested archives and fills an
 * AlBookProperties with title, authors, cover and similar fields. scanBook picks a byte source for
 * the outer file: 7z, RAR bypass, native or decrypting. It then loops, unwrapping one container
 * layer per pass, until no further layer applies. It then detects the book format, runs the
 * matching AlAXML scanner and copies the scanner's fields out. scanMetaDataChecked adds an archive
 * pre-check that reports multi-book archives without scanning them, and both public entry points
 * lock one mutex, so the shared fields serve one scan at a time.
 */
package com.obrovex.libservice;

import com.obrovex.engbook.forpublic.AlArchiveFileEntry;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlBookProperties;
import com.obrovex.engbook.forpublic.AlOneImage;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_FILE_TYPE;
import com.obrovex.engbook.level1.AlFileZipEntry;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFiles7z;
import com.obrovex.engbook.level1.AlFilesBypassDecrypt;
import com.obrovex.engbook.level1.AlFilesBypassNative;
import com.obrovex.engbook.level1.AlFilesBypassRAR;
import com.obrovex.engbook.level1.AlFilesCBZ;
import com.obrovex.engbook.level1.AlFilesCHM;
import com.obrovex.engbook.level1.AlFilesDOCKt;
import com.obrovex.engbook.level1.AlFilesEPUB;
import com.obrovex.engbook.level1.AlFilesFB3;
import com.obrovex.engbook.level1.AlFilesMOBI;
import com.obrovex.engbook.level1.AlFilesPDB;
import com.obrovex.engbook.level1.AlFilesRAR;
import com.obrovex.engbook.level1.AlFilesZIP;
import com.obrovex.engbook.level2.AlAXML;
import com.obrovex.engbook.level2.AlFormatCOMICS;
import com.obrovex.engbook.level2.AlFormatCONTENTTYPE;
import com.obrovex.engbook.level2.AlFormatEPUB;
import com.obrovex.engbook.level2.AlFormatFB2;
import com.obrovex.engbook.level2.AlFormatFB3;
import com.obrovex.engbook.level2.AlFormatMOBI;
import com.obrovex.engbook.level2.AlScanCOMICS;
import com.obrovex.engbook.level2.AlScanEPUB;
import com.obrovex.engbook.level2.AlScanFB2;
import com.obrovex.engbook.level2.AlScanFB3;
import com.obrovex.engbook.level2.AlScanMOBI;
import com.obrovex.engbook.util.AlImage;
import com.obrovex.engbook.util.AlMutex;
import com.obrovex.engbook.util.AlPreferenceOptions;

import java.util.ArrayList;

public class AlScanMetadata {
    /**
     * Used as the result whenever scanBook gets a null target, so every such caller receives this
     * same instance and each later scan overwrites it.
     */
    private final AlBookProperties bookProperties = new AlBookProperties();
    private final AlPreferenceOptions preferenceOptions = new AlPreferenceOptions();
    /**
     * Cover decoder reused by every scan; scanBook hands it the cover image the scanner finds.
     */
    private final AlImage image = new AlImage();

    /**
     * Returns null for a null path, an archive probe that reports an unknown type, or a layer that
     * fails to open or is empty. Otherwise it returns the target (bp, or the shared instance),
     * either fully filled or, for formats that are only identified, holding just path names and
     * file size.
     */
    private AlBookProperties scanBook(String str, AlBookOptions opt, AlBookProperties bp) {
        if (str == null) {
            return null;
        }

        AlBookProperties result;

        if (bp == null) {
            result = bookProperties;
        } else {
            result = bp;
        }

        // Cleared first so values from an earlier scan, above all on the shared instance, don't
        // survive into early returns that set only path and size.
        result.clear();

        int	ret = 0;
        TAL_FILE_TYPE type_7z = TAL_FILE_TYPE.TXT;
        TAL_FILE_TYPE type_rar = TAL_FILE_TYPE.TXT;

        ArrayList<AlFileZipEntry> list = null;

        String filename = str;
        String level2 = "";
        // Character code 1 separates nesting levels: for "a.zip" + char 1 + "b.epub", filename
        // becomes "a.zip" and level2 becomes "b.epub", the entry to open inside it.
        int pos = str.indexOf(1);
        if (pos != -1) {
            filename = str.substring(0, pos);
            level2 = str.substring(pos + 1);
        }

        // The 7z probe runs for .7z and the comic archive extensions. An unknown 7z result only
        // counts as fatal for a real .7z name; otherwise the file is treated as not 7z so the RAR
        // probe can try it.
        if (filename.toLowerCase().endsWith(".7z")
                || filename.toLowerCase().endsWith(".cbr")

                || filename.toLowerCase().endsWith(".cbz")
                || filename.toLowerCase().endsWith(".cb7")

        ) {
            type_7z = AlFiles7z.is7zFile(filename);
            if (type_7z == TAL_FILE_TYPE.A7ZUnk && !filename.toLowerCase().endsWith(".7z"))
                type_7z = TAL_FILE_TYPE.TXT;
        }

        if (type_7z == TAL_FILE_TYPE.TXT) {
            if (filename.toLowerCase().endsWith(".rar")
                    || filename.toLowerCase().endsWith(".cbr")

                    || filename.toLowerCase().endsWith(".cbz")
                    || filename.toLowerCase().endsWith(".cb7")
            ) {
                // The RAR probe fills this list with entries, and the same list is later passed to
                // AlFilesBypassRAR and AlFilesRAR.
                list = new ArrayList<>(0);
                type_rar = AlFilesBypassRAR.isBypassRARFile(filename, list);
            }

            // As with 7z, an unknown RAR result only aborts for a .rar name; .cbr, .cbz and .cb7
            // fall back to plain file access.
            if (type_rar == TAL_FILE_TYPE.RARUnk && !filename.toLowerCase().endsWith(".rar"))
                type_rar = TAL_FILE_TYPE.TXT;
        }

        if (type_rar == TAL_FILE_TYPE.RARUnk || type_7z == TAL_FILE_TYPE.A7ZUnk) {
            return null;
        }

        AlFiles aFiles;
        if (type_7z == TAL_FILE_TYPE.A7Z) {
            aFiles = new AlFiles7z();
            ret = aFiles.initState(filename, null, null);
        } else {
            // Neither archive probe matched, so the outer file is read directly, through the
            // decryptor when opt supplies one; opt must be non-null here.
            if (type_7z == TAL_FILE_TYPE.TXT && type_rar == TAL_FILE_TYPE.TXT) {
                if (opt.decryptObj == null)
                    aFiles = new AlFilesBypassNative();
                else
                    aFiles = new AlFilesBypassDecrypt(opt.decryptObj);
                aFiles.setLoadTime1(true);
                ret = aFiles.initState(filename, null, null);
            } else {
                aFiles = new AlFilesBypassRAR();
                ret = aFiles.initState(filename, null, list);
            }
        }

        // Each pass wraps the current layer aFiles in a new one. filename is the name that opened
        // the current layer, and the next level2 segment names the entry to open inside it. Passes
        // that open a plain archive continue, so the chosen entry is examined again on the next
        // pass; every other outcome leaves the loop.
        while (true) {
            // This covers both the outer open and a layer set up just before a continue on the
            // previous pass.
            if (aFiles.getSize() < 1 || ret != 0) {
                aFiles.close();
                return null;
            }

            AlFiles a = null;

            String ext;
            int idx = filename.lastIndexOf('.');
            if (idx == -1)
                ext = null;
            else {
                ext = filename.substring(idx);
                // A decrypting layer may report the extension of the decrypted content, which then
                // replaces the name's extension for all format checks below.
                if (aFiles.getIdentStr().contentEquals("decrypt")) {
                    String s = ((AlFilesBypassDecrypt)aFiles).getDecriptFileExt();
                    if (s != null)
                        ext = s;
                }
            }

            // Pops the next segment: with level2 "b.zip" + char 1 + "c.fb2", newName is "b.zip"
            // and level2 keeps "c.fb2". With no separator the whole rest is taken and level2
            // becomes empty, so any later pass uses an empty name.
            String newName = level2;
            idx = level2.indexOf(1);
            if (idx != -1) {
                newName = level2.substring(0, idx);
                level2 = level2.substring(idx+1);
            } else
                level2 = "";

            filename = newName;

            ArrayList<AlFileZipEntry> l = new ArrayList<>(0);

            // A RAR layer is opened on the chosen entry. It becomes a comic container if a comic
            // check passes; otherwise the loop repeats with the RAR layer as the current one.
            if (aFiles.getIdentStr().equalsIgnoreCase("bypassrar")) {
                a = new AlFilesRAR();
                ret = a.initState(filename, aFiles, list);

                // The three comic extensions are tried in turn, and the first CBZ result wins.
                TAL_FILE_TYPE tt = AlFilesCBZ.isCBZFile(a, ext, ".cbr");
                if (tt != TAL_FILE_TYPE.CBZ)
                    tt = AlFilesCBZ.isCBZFile(a, ext, ".cbz");
                if (tt != TAL_FILE_TYPE.CBZ)
                    tt = AlFilesCBZ.isCBZFile(a, ext, ".cb7");

                if (tt == TAL_FILE_TYPE.CBZ) {
                    aFiles = new AlFilesCBZ();
                    ret = aFiles.initState(filename, a, l);
                } else {
                    aFiles = a;
                    continue;
                }
            } else {
                // Same unwrapping as for RAR, for a layer identifying as bypass7z.
                if (aFiles.getIdentStr().equalsIgnoreCase("bypass7z")) {
                    a = new AlFiles7z();
                    ret = a.initState(filename, aFiles, l);

                    TAL_FILE_TYPE tt = AlFilesCBZ.isCBZFile(a, ext, ".cbr");
                    if (tt != TAL_FILE_TYPE.CBZ)
                        tt = AlFilesCBZ.isCBZFile(a, ext, ".cbz");
                    if (tt != TAL_FILE_TYPE.CBZ)
                        tt = AlFilesCBZ.isCBZFile(a, ext, ".cb7");

                    if (tt == TAL_FILE_TYPE.CBZ) {
                        aFiles = new AlFilesCBZ();
                        ret = aFiles.initState(filename, a, l);
                    } else {
                        aFiles = a;
                        continue;
                    }
                } else {
                    // CHM is only tried when the current layer has no parent and the extension is
                    // .chm.
                    if (aFiles.getParent() == null &&
                            ".chm".equalsIgnoreCase(ext) &&
                            (AlFilesCHM.isCHMFile(filename, aFiles, l, ext) == TAL_FILE_TYPE.CHM)
                    ) {
                        a = new AlFilesCHM();
                        ret = a.initState(filename, aFiles, l);
                        aFiles = a;
                    } else {
                        // The ZIP probe also classifies ZIP-based book packages (FB3, EPUB, DOCX,
                        // ODT) and receives opt.codePageZIP.
                        TAL_FILE_TYPE type = AlFilesZIP.isZIPFile(filename, aFiles, l, ext, opt.codePageZIP);
                        if (type == TAL_FILE_TYPE.ZIP) {
                            a = new AlFilesZIP();
                            ret = a.initState(filename, aFiles, l);
                            TAL_FILE_TYPE tt = AlFilesCBZ.isCBZFile(a, ext, ".cbz");
                            if (tt != TAL_FILE_TYPE.CBZ)
                                tt = AlFilesCBZ.isCBZFile(a, ext, ".cbr");
                            if (tt != TAL_FILE_TYPE.CBZ)
                                tt = AlFilesCBZ.isCBZFile(a, ext, ".cb7");
                            if (tt == TAL_FILE_TYPE.CBZ) {
                                aFiles = new AlFilesCBZ();
                                ret = aFiles.initState(filename, a, l);
                            } else {
                                aFiles = a;
                                continue;
                            }
                        } else if (type == TAL_FILE_TYPE.FB3_ || type == TAL_FILE_TYPE.FB3DOCX) {
                            // FB3 packages are resolved through [Content_Types].xml. store.types 1
                            // opens the description part it names and wraps the package in
                            // AlFilesFB3, 2 returns path and size without scanning, and any other
                            // value sets ret to -1 so the check after the branches returns null.
                            a = new AlFilesZIP();
                            a.initState("/[Content_Types].xml", aFiles, l);
                            AlFormatCONTENTTYPE ff = new AlFormatCONTENTTYPE();
                            ff.initState(null, a, null);
                            if (ff.store.types == 1) {
                                String descxml = ff.store.real_FB3_FileDescription;
                                a = new AlFilesZIP();
                                a.usefileName = false;

                                a.initState(descxml, aFiles, l);
                                aFiles = new AlFilesFB3(ff.store);
                                ret = aFiles.initState(filename, a, l);
                            } else if (ff.store.types == 2) {
                                result.fullPath0 = aFiles.getFullRealName();
                                result.favorPath = aFiles.getFullFavorName();
                                result.filesize = aFiles.getSize();
                                aFiles.close();
                                return result;
                            } else {
                                ret = -1;
                            }
                        } else if (type == TAL_FILE_TYPE.EPUB) {
                            // EPUB opens META-INF/container.xml as the inner layer before wrapping
                            // it in AlFilesEPUB; only the second initState result is kept in ret.
                            a = new AlFilesZIP();
                            ret = a.initState("/META-INF/container.xml", aFiles, l);
                            aFiles = new AlFilesEPUB();
                            ret = aFiles.initState(filename, a, l);
                        } else if (type == TAL_FILE_TYPE.DOCX_) {
                            // DOCX and ODT, like PDB and DOC below, are only identified: the
                            // result gets paths and size while formatIdent and the text fields
                            // stay as cleared.
                            result.fullPath0 = aFiles.getFullRealName();
                            result.favorPath = aFiles.getFullFavorName();
                            result.filesize = aFiles.getSize();
                            aFiles.close();
                            return result;
                        } else if (type == TAL_FILE_TYPE.ODT) {
                            result.fullPath0 = aFiles.getFullRealName();
                            result.favorPath = aFiles.getFullFavorName();
                            result.filesize = aFiles.getSize();
                            aFiles.close();
                            return result;
                        } else {
                            // Not a ZIP package: the PDB probe separates MOBI, which is scanned,
                            // plain PDB, which is only identified, and an unknown PDB, which
                            // aborts with null.
                            TAL_FILE_TYPE type2 = AlFilesPDB.isPDBFile(filename, aFiles, l, ext);
                            if (type2 == TAL_FILE_TYPE.MOBI) {
                                a = new AlFilesMOBI();
                                ((AlFilesMOBI) a).setOnlyScan();
                                ret = a.initState(filename, aFiles, l);
                                aFiles = a;
                            } else if (type2 == TAL_FILE_TYPE.PDB) {
                                result.fullPath0 = aFiles.getFullRealName();
                                result.favorPath = aFiles.getFullFavorName();
                                result.filesize = aFiles.getSize();
                                aFiles.close();
                                return result;
                            } else if (type2 == TAL_FILE_TYPE.PDBUnk) {
                                aFiles.close();
                                return null;
                            } else {
                                // DOC is the last probe; if it fails too, aFiles stays the current
                                // layer and the loop ends below, leaving the decision to format
                                // detection.
                                type2 = AlFilesDOCKt.isDOC(aFiles, filename, l, ext);
                                if (type2 == TAL_FILE_TYPE.DOC) {
                                    result.fullPath0 = aFiles.getFullRealName();
                                    result.favorPath = aFiles.getFullFavorName();
                                    result.filesize = aFiles.getSize();
                                    aFiles.close();
                                    return result;
                                }
                            }
                        }
                    }
                }
            }

            // Reached after every branch that didn't continue or return; the new layer must be
            // non-empty and must have opened with ret 0.
            if (aFiles.getSize() < 1) {
                aFiles.close();
                return null;
            }

            if (ret != 0) {
                aFiles.close();
                return null;
            } else
                break;
        }

        // The initial CRC is computed on the final layer before a scanner exists; updateCRC runs
        // only after the scanner's initState.
        aFiles.calcInitialCRC();

        AlAXML scanObj;

        // The first match wins, so order matters: comic and ACBF, then FB3, MOBI, EPUB, FB2. A
        // layer matching none returns path and size only.
        if (AlFormatCOMICS.isCOMICS(aFiles) || AlFormatCOMICS.isACBF(aFiles)) {
            scanObj = new AlScanCOMICS();
            ((AlScanCOMICS)scanObj).setPropertiesForScaner();
        } else {
            if (AlFormatFB3.isFB3(aFiles)) {
                scanObj = new AlScanFB3();
            } else  if (AlFormatMOBI.isMOBI(aFiles)) {
                    scanObj = new AlScanMOBI();
            } else  if (AlFormatEPUB.isEPUB(aFiles))
                    scanObj = new AlScanEPUB();
            else if (AlFormatFB2.isFB2(aFiles)) {
                scanObj = new AlScanFB2();
            } else {
                result.fullPath0 = aFiles.getFullRealName();
                result.favorPath = aFiles.getFullFavorName();
                result.filesize = aFiles.getSize();
                aFiles.close();
                return result;
            }
        }

        // reset the high option bits before setting the scan flags
        opt.formatOptions &= 0x1fffffffffffffffL;
        // The first mask clears bits 63 to 61 and the second clears bits 60 and 59. needCoverData
        // then sets bit 59 and needExtendedData1 sets bit 60, so only this request's flags reach
        // the scanner. opt is changed in place, so the caller's options keep these bits
        // afterwards.
        opt.formatOptions &= 0xe7ffffffffffffffL;

        if (opt.needCoverData) {
            opt.formatOptions |= 0x800000000000000L;
        }

        if (opt.needExtendedData1) {
            opt.formatOptions |= 0x1000000000000000L;
        }

        // The same preferenceOptions instance is passed to every scanner.
        scanObj.initState(opt, aFiles, preferenceOptions);

        scanObj.updateCRC();
        scanObj.prepareAll();

        // formatIdent is set only on this full-scan path; scanMetaDataChecked relies on it to tell
        // an FB2 scan from an identification-only result.
        result.formatIdent = scanObj.ident;
        result.content = null;
        result.textsize = 0;
        result.filesize = scanObj.aFiles.getSize();
        result.title = scanObj.bookTitle;
        result.authors = scanObj.bookAuthors;
        result.genres = scanObj.bookGenres;
        result.series1 = scanObj.bookSeries;
        result.isTextFormat = scanObj.isTextFormat;
        result.lang = scanObj.bookLang;
        result.year3 = scanObj.bookYear1;
        result.internalImageSizes = scanObj.imageSizes;
        result.fullPath0 = aFiles.getFullRealName();
        result.favorPath = aFiles.getFullFavorName();

        result.coverImageData = null;

        // The cover is fetched only when requested and the scanner found a cover name;
        // coverImageData stays null unless initWork leaves data on the image.
        if (opt.needCoverData && scanObj.coverName != null) {
            AlOneImage tempAlOneImage = scanObj.getImageByName("*");
            if (tempAlOneImage != null) {
                image.initWork(tempAlOneImage, scanObj);
                if (tempAlOneImage.data != null) {
                    result.coverImageData = tempAlOneImage.data;
                }
            }
        }

        // Annotation, CRC and description are copied only on request; otherwise they keep whatever
        // clear() set.
        if (opt.needExtendedData1) {
            result.annotation = scanObj.bookAnnotation;
            result.crc = scanObj.bookCRC0;
            result.description = scanObj.getDescriptionSource();
        }

        // Closed only after every field has been copied from the scanner.
        scanObj.close();

        return result;
    }

    /**
     * Wraps scanBook with an archive pre-check for .rar, .zip and .fbz names unless ignore_zip is
     * set. It always fills a fresh AlBookProperties, never the shared instance.
     */
    private AlBookProperties scanMetaDataChecked(String book, AlBookOptions opt, boolean ignore_zip) {
        if (book == null)
            return null;

        AlBookProperties tempBP = new AlBookProperties();

        if (!ignore_zip &&
                (book.toLowerCase().endsWith(".rar") ||
                book.toLowerCase().endsWith(".zip") || book.toLowerCase().endsWith(".fbz")
                )) {
            ArrayList<AlArchiveFileEntry> ff = getIsZIPOrRAR(book);

            // With more than one candidate entry, no scan is done and isArchiveScanResult0 carries
            // the entry count; for example, three candidate entries yield 3.
            if (ff != null && ff.size() > 1) {
                tempBP.clear();

                tempBP.fullPath0 = book;
                tempBP.favorPath = book;
                tempBP.isArchiveScanResult0 = ff.size();

                return tempBP;
            }

            // With no usable listing, a .fb2.zip is still scanned and kept only if identified as
            // FB2; anything else gets a placeholder with isArchiveScanResult0 set to 0xffffff. A
            // list of zero or one entries falls through to the normal scan.
            if (ff == null) {
                if (book.toLowerCase().endsWith(".fb2.zip")) {
                    AlBookProperties scanned = scanBook(book, opt, tempBP);
                    if (scanned != null && scanned.formatIdent != null && scanned.formatIdent.contentEquals("FB2"))
                        return scanned;
                }

                tempBP.clear();

                tempBP.fullPath0 = book;
                tempBP.favorPath = book;
                tempBP.isArchiveScanResult0 = 0xffffff;

                return tempBP;
            }
        }

        return scanBook(book, opt, tempBP);
    }

    /**
     * Lists archive entries that may hold a book. It returns null for other extensions, for
     * unreadable archives, for empty listings and when no entry has a supported extension. It
     * returns an empty list when every kept entry is of a kind that can't be a book; otherwise it
     * returns the kept entries with name, uncompressed size and time.
     */
    public static ArrayList<AlArchiveFileEntry> getIsZIPOrRAR(String book) {
        ArrayList<AlFileZipEntry> files = null;
        ArrayList<AlArchiveFileEntry> result = null;

        if (book.toLowerCase().endsWith(".rar")) {
            files = new ArrayList<>(512);

            if (TAL_FILE_TYPE.RAR != AlFilesBypassRAR.isBypassRARFile(book, files))
                files = null;
        } else if (book.toLowerCase().endsWith(".zip") ||
                book.toLowerCase().endsWith(".fbz")
                ) {
            AlFiles zz = new AlFilesBypassNative();

            // The ZIP is opened natively and closed after listing, whether or not the open
            // succeeded; only the entry list leaves this method.
            if (zz.initState(book, null, null) == 0) {
                files = new ArrayList<>(512);

                if (TAL_FILE_TYPE.ZIP != AlFilesZIP.isZIPFile(book, zz, files, null, 866))
                    files = null;
            }
            zz.close();
        }

        if (files != null && files.size() > 0) {
            result = new ArrayList<>();
            // Starts below every kept value so the first kept entry raises it; values 0 and 1 give
            // 1, while values 0 and 0 give 0 and so an empty result.
            int max_ext_value = -1;
            /*
            возврат -1 - не поддерживаемое расширение
             0 - расширение, где книги быть не может
             1 - расширение, где быть книге можно
             */


            for (int i = 0; i < files.size(); i++) {
                AlFileZipEntry ee = files.get(i);
                int t = AlFiles.isValidExtFromName(ee.name, true);
                // Entries with -1 are dropped; 0 and 1 are kept.
                if (t >= 0) {
                    AlArchiveFileEntry ff = new AlArchiveFileEntry();

                    ff.name = ee.name;
                    ff.size = ee.uSize;
                    ff.time = ee.time;

                    if (t > max_ext_value)
                        max_ext_value = t;

                    result.add(ff);
                }
            }

            if (result.size() > 0) {
                if (max_ext_value == 0)
                    result = new ArrayList<>();
            } else
                result = null;
        }

        return result;
    }

    /**
     * Scans under the shared lock and returns the shared bookProperties instance, which the next
     * scan overwrites, so copy what is needed before another scan starts.
     */
    public AlBookProperties scanMetaData111(String book, AlBookOptions opt) {
        synchronized (_lockObjAddon) {
            return scanBookWithDefaults(book, opt);
        }
    }

    /**
     * Both public scan methods synchronise on this object, so scans on one AlScanMetadata run one
     * at a time over the shared properties, preference options and image; the static getIsZIPOrRAR
     * doesn't take it.
     */
    public final AlMutex _lockObjAddon = new AlMutex();

    public AlBookProperties scanMetaDataARX1(String book, AlBookOptions opt, boolean ignore_zip) {
        synchronized (_lockObjAddon) {
            return scanMetaDataChecked(book, opt, ignore_zip);
        }
    }

    private AlBookProperties scanBookWithDefaults(String str, AlBookOptions opt) {
        return scanBook(str, opt, null);
    }
}
