/*
 * Copies, backs up and merges reading data between SQLite files. Each method opens a WorkDB or
 * BookmarkDB helper on the target path and turns off write-ahead logging where the API allows. It
 * then attaches the other file under an alias, copies rows with INSERT ... SELECT or REPLACE ...
 * SELECT inside transactions, detaches, and closes the helper in a finally block. Backups first
 * delete any existing target so they start from a new file, while merges write into the target as
 * it stands. Exceptions are printed, not thrown, and show up as a false or ERROR result.
 */
package com.obrovex.readbase;

import android.database.sqlite.SQLiteDatabase;

import com.obrovex.mainApp;

import java.io.File;

public class DBOperation {
    /**
     * Rebuilds targetPath as a copy of the current base's recent, stack, bookmarks and filebmk
     * tables, then optionally rewrites stored paths. Returns true only if every step ran without
     * an exception. A failure during the rewrite still leaves the copied rows committed.
     */
    private synchronized boolean realBaseWork(String targetPath, String findPath, String replacePath) {
        boolean res = false;

        boolean replaceCard = findPath != null && replacePath != null;
        boolean fine = true;
        try {
            File f = new File(targetPath);
            // An existing target must be a writable regular file that can be deleted, otherwise
            // the method returns false. If a check throws, fine keeps the value it had reached.
            if (f.exists()) {
                fine = false;
                if (f.canWrite() && f.isFile() && f.delete())
                    fine = true;
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
        if (!fine)
            return false;

        WorkDB tmpDB = null;
        try {
            // The new file's recent, stack, bookmarks and filebmk tables must exist in the same
            // column order as the source, because SELECT * copies by position.
            tmpDB = new WorkDB(targetPath);
            SQLiteDatabase db = tmpDB.getWDB();

            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                    db.disableWriteAheadLogging();
            }
            catch (Exception er) {
            }

            // ATTACH comes before beginTransaction and DETACH after endTransaction, because SQLite
            // refuses both inside an open transaction.
            db.execSQL("ATTACH DATABASE ? AS srcDb;", new String[]{mainApp.baseEngine.getBaseFileName()});
            db.beginTransaction();
            try {
            db.execSQL("INSERT INTO main.recent SELECT * FROM srcDb.recent;");
            db.execSQL("INSERT INTO main.stack SELECT * FROM srcDb.stack;");
            db.execSQL("INSERT INTO main.bookmarks SELECT * FROM srcDb.bookmarks;");
            // Emptied so filebmk ends up holding exactly the source's rows, whatever the new file
            // already contained.
            db.execSQL("DELETE FROM main.filebmk;");
            db.execSQL("INSERT INTO main.filebmk SELECT * FROM srcDb.filebmk;");
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            if (replaceCard) {
                // Prefix pattern for LIKE: "/storage/A" gives "/storage/A%". LIKE matches ASCII
                // letters regardless of case, and any % or _ inside findPath also acts as a
                // wildcard.
                String padr = findPath + "%";
                // Bound in order: find and replace for the first replace(), the same pair for the
                // second, then the pattern. replace() swaps every occurrence, so
                // "/storage/A/x.fb2" becomes "/storage/B/x.fb2".
                String args[] = {findPath, replacePath, findPath, replacePath, padr};

                db.beginTransaction();
                try {
                db.execSQL("UPDATE recent SET filename = replace( filename, ?, ?), cardpath = replace( cardpath, ?, ?) WHERE filename LIKE ?;", args);
                db.execSQL("UPDATE bookmarks SET filename = replace( filename, ?, ?), cardpath = replace( cardpath, ?, ?) WHERE filename LIKE ?;", args);
                // filebmk rows are chosen by their card column and only for types 1, 5, 7 and 10.
                // Rows of other types keep their paths.
                db.execSQL("UPDATE filebmk SET path = replace( path, ?, ?), card = replace( card, ?, ?) " +
                        "WHERE (card LIKE ?) AND (type = " + FileBookmark.FOLDER_BMK +
                        " OR type = " + FileBookmark.FAVOR_VAL +
                        " OR type = " + FileBookmark.OPDS_DOWNLOAD +
                        " OR type = " + FileBookmark.STORAGE_DOWNLOAD + ");", args);
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            db.execSQL("DETACH srcDb;");
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the connection also drops the attachment when an exception skipped the
            // DETACH.
            if (tmpDB != null)
                tmpDB.close();
        }

        return res;
    }

    /**
     * makeClearBackupBase, changeBaseCard and makeBookmarksBackup are synchronized on this
     * instance. The merge and import methods below are not.
     */
    public synchronized boolean makeClearBackupBase(String path) {
        return realBaseWork(path, null, null);
    }

    /**
     * If fnd or replace is null, no rewrite is done and the call acts like makeClearBackupBase.
     */
    public synchronized boolean changeBaseCard(String path, String fnd, String replace) {
        return realBaseWork(path, fnd, replace);
    }

    /**
     * Writes only the bookmarks of the current base into a new BookmarkDB file, using the same
     * delete-first check as realBaseWork.
     */
    public synchronized boolean makeBookmarksBackup(String filename) {
        boolean res = false;
        boolean fine = true;
        try {
            File f = new File(filename);
            if (f.exists()) {
                fine = false;
                if (f.canWrite() && f.isFile() && f.delete())
                    fine = true;
            }
        } catch (Exception er) {
            er.printStackTrace();
        }

        if (!fine)
            return false;

        BookmarkDB tmpDB = null;
        try {
            tmpDB = new BookmarkDB(filename);
            SQLiteDatabase db = tmpDB.getWDB();

            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                    db.disableWriteAheadLogging();
            }
            catch (Exception er) {
            }

            db.execSQL("ATTACH DATABASE ? AS srcDb;", new String[]{mainApp.baseEngine.getBaseFileName()});
            db.beginTransaction();
            try {
            db.execSQL("INSERT INTO main.bookmarks SELECT * FROM srcDb.bookmarks;");
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.execSQL("DETACH srcDb;");
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tmpDB != null)
                tmpDB.close();
        }

        return res;
    }

    /**
     * ERROR means an exception occurred, NONEW means no row was inserted or replaced, and NEWEST
     * means at least one was.
     */
    public enum COMPARE_RESULT {ERROR, NONEW, NEWEST}

    /**
     * Merges bookmarks from bookmarksPath into basePath, matching rows by dateadd. Unmatched remote rows are
     * inserted with new ids. Matched rows are then overwritten, keeping the local id, when the
     * remote dateedit is newer.
     */
    public boolean getNewestBookmarks(String basePath, String bookmarksPath) {
        boolean res = false;
        WorkDB tmpDB = null;

        try {
            // basePath is opened as it stands, not deleted, so existing rows stay.
            tmpDB = new WorkDB(basePath);
            SQLiteDatabase db = tmpDB.getWDB();

            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                    db.disableWriteAheadLogging();
            }
            catch (Exception er) {
            }

            db.execSQL("ATTACH DATABASE ? AS remoteDb;", new String[]{bookmarksPath});
            db.beginTransaction();
            try {
            // Rows are inserted without an id, so SQLite assigns fresh ones and no local id is
            // overwritten by this step.
            db.compileStatement(
                    "insert into main.bookmarks (dateadd,dateedit,num,filename,cardpath,crc,start,stop,color,typebmk,name,text,lowtext,idbook,param0,param1,shiftpos,shiftstart,shiftstop,textpos,textstart,textstop) " +
                    "select r2.dateadd,r2.dateedit,r2.num,r2.filename,r2.cardpath,r2.crc,r2.start,r2.stop,r2.color,r2.typebmk,r2.name,r2.text,r2.lowtext,r2.idbook,r2.param0,r2.param1,r2.shiftpos,r2.shiftstart,r2.shiftstop,r2.textpos,r2.textstart,r2.textstop " +
                    "from remoteDb.bookmarks as r2 " +
                    "left join main.bookmarks as r1 on r1.dateadd = r2.dateadd " +
                    "where r1.id is null"
            ).executeInsert();

            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Runs after the insert, so rows just copied match themselves with an equal dateedit
            // and are left alone.
            db.beginTransaction();
            try {
            // REPLACE with r1.id deletes the local row with that id and writes the remote values
            // under it. For example, local id 7 with dateedit 2000 against a remote dateedit of
            // 2500 becomes the remote row under id 7, while a remote dateedit of 1800 leaves it
            // unchanged.
            db.compileStatement(
                    "replace into main.bookmarks (id,dateadd,dateedit,num,filename,cardpath,crc,start,stop,color,typebmk,name,text,lowtext,idbook,param0,param1,shiftpos,shiftstart,shiftstop,textpos,textstart,textstop) " +
                    "select r1.id,r2.dateadd,r2.dateedit,r2.num,r2.filename,r2.cardpath,r2.crc,r2.start,r2.stop,r2.color,r2.typebmk,r2.name,r2.text,r2.lowtext,r2.idbook,r2.param0,r2.param1,r2.shiftpos,r2.shiftstart,r2.shiftstop,r2.textpos,r2.textstart,r2.textstop " +
                    "from remoteDb.bookmarks as r2 " +
                    "left join main.bookmarks as r1 on r1.dateadd = r2.dateadd " +
                    "where (r1.id is not null) and (r1.dateedit < r2.dateedit)"
            ).executeUpdateDelete();

            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.execSQL("DETACH remoteDb;");
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tmpDB != null)
                tmpDB.close();
        }

        return res;
    }

    /**
     * Appends every row of remoteDb.BOOKMARKLIST with new ids and does not check for existing
     * rows, so importing the same file twice adds its rows twice. DF fills both dateadd and
     * dateedit, and the six shift and text position columns are set to -1.
     */
    public boolean importARBookmark(String basePath, String bookmarkDBPath) {
        boolean res = false;
        WorkDB tmpDB = null;

        try {
            tmpDB = new WorkDB(basePath);
            SQLiteDatabase db = tmpDB.getWDB();

            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                    db.disableWriteAheadLogging();
            }
            catch (Exception er) {
            }

            db.execSQL("ATTACH DATABASE ? AS remoteDb;", new String[]{bookmarkDBPath});
            db.beginTransaction();
            try {
            db.compileStatement(
                    "insert into main.bookmarks (dateadd,dateedit,num,filename,cardpath,crc,start,stop,color,typebmk,name,text,lowtext,idbook,param0,param1,shiftpos,shiftstart,shiftstop,textpos,textstart,textstop) " +
                    "select r2.DF,r2.DF,r2.num,r2.filename,r2.cardpath,r2.crc,r2.start,r2.stop,r2.color,r2.typebmk,r2.name,r2.text,r2.lowtext,r2.idbook,r2.param0,r2.param1,-1,-1,-1,-1,-1,-1 " +
                    "from remoteDb.BOOKMARKLIST as r2 "
            ).executeInsert();

            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            db.execSQL("DETACH remoteDb;");
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tmpDB != null)
                tmpDB.close();
        }

        return res;
    }

    /**
     * Merges sourcePath into the bookmarks file targetPath, using the same dateadd and dateedit rules as
     * getNewestBookmarks, and reports whether anything changed.
     */
    public COMPARE_RESULT compareBookmarks(String sourcePath, String targetPath) {
        COMPARE_RESULT res = COMPARE_RESULT.NONEW;
        BookmarkDB tmpDB = null;

        try {
            // If targetPath is missing, the helper creates it with an empty table, so every source
            // row gets inserted.
            tmpDB = new BookmarkDB(targetPath);
            SQLiteDatabase db = tmpDB.getWDB();

            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                    db.disableWriteAheadLogging();
            }
            catch (Exception er) {
            }

            db.execSQL("ATTACH DATABASE ? AS remoteDb;", new String[]{sourcePath});
            db.beginTransaction();
            try {
            // executeInsert returns -1 when the INSERT ... SELECT adds no row, so any other value
            // means a new bookmark arrived.
            if (db.compileStatement(
                    "insert into main.bookmarks (dateadd,dateedit,num,filename,cardpath,crc,start,stop,color,typebmk,name,text,lowtext,idbook,param0,param1,shiftpos,shiftstart,shiftstop,textpos,textstart,textstop) " +
                    "select dateadd,dateedit,num,filename,cardpath,crc,start,stop,color,typebmk,name,text,lowtext,idbook,param0,param1,shiftpos,shiftstart,shiftstop,textpos,textstart,textstop " +
                    "from remoteDb.bookmarks " +
                    "where remoteDb.bookmarks.dateadd not in (select dateadd from main.bookmarks)"
            ).executeInsert() != -1)
                res = COMPARE_RESULT.NEWEST;
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            db.beginTransaction();
            try {
            // For an unmatched row r1.dateedit is null, and comparing with null is never true, so
            // only matched rows with a strictly newer remote dateedit are replaced. A non-zero
            // count from executeUpdateDelete marks NEWEST.
            if (db.compileStatement(
                    "replace into main.bookmarks (id,dateadd,dateedit,num,filename,cardpath,crc,start,stop,color,typebmk,name,text,lowtext,idbook,param0,param1,shiftpos,shiftstart,shiftstop,textpos,textstart,textstop) " +
                    "select r1.id,r2.dateadd,r2.dateedit,r2.num,r2.filename,r2.cardpath,r2.crc,r2.start,r2.stop,r2.color,r2.typebmk,r2.name,r2.text,r2.lowtext,r2.idbook,r2.param0,r2.param1,r2.shiftpos,r2.shiftstart,r2.shiftstop,r2.textpos,r2.textstart,r2.textstop from remoteDb.bookmarks as r2 " +
                    "left join main.bookmarks as r1 on r1.dateadd = r2.dateadd " +
                    "where r2.dateedit > r1.dateedit"
            ).executeUpdateDelete() != 0)
                res = COMPARE_RESULT.NEWEST;
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            db.execSQL("DETACH remoteDb;");
        } catch (Exception e) {
            e.printStackTrace();
            // ERROR is returned even when the first transaction had already committed inserted
            // rows.
            res = COMPARE_RESULT.ERROR;
        } finally {
            if (tmpDB != null)
                tmpDB.close();
        }

        return res;
    }
}
