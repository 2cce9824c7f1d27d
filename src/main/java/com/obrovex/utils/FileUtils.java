package com.obrovex.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * File helpers: a local path for a content Uri, and the file facts the Onyx library records
 * (size, change time, extension, MD5).
 */
public class FileUtils {

	private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
	private static final String DOWNLOADS_AUTHORITY = "com.android.providers.downloads.documents";

	/**
	 * Returns the local file path behind a Uri, or null when it cannot be told. A file Uri gives
	 * its path. A document of the external storage provider gives the card path: "primary:Books/a.fb2"
	 * becomes the external storage directory plus "/Books/a.fb2", and any other volume id, such
	 * as "1A2B-3C4D:Books/a.fb2", becomes "/storage/1A2B-3C4D/Books/a.fb2". A download document
	 * with a "raw:" id gives the path after the prefix. Any other content Uri gives the _data
	 * column of its provider, when it has one.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null)
			return null;

		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();

		if (!"content".equalsIgnoreCase(uri.getScheme()))
			return null;

		String authority = uri.getAuthority();
		if (EXTERNAL_STORAGE_AUTHORITY.equals(authority)) {
			String docId = DocumentsContract.getDocumentId(uri);
			int split = docId.indexOf(':');
			if (split == -1)
				return null;
			String volume = docId.substring(0, split);
			String rest = docId.substring(split + 1);
			if ("primary".equalsIgnoreCase(volume))
				return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + rest;
			return "/storage/" + volume + "/" + rest;
		}

		if (DOWNLOADS_AUTHORITY.equals(authority)) {
			String docId = DocumentsContract.getDocumentId(uri);
			if (docId.startsWith("raw:"))
				return docId.substring(4);
		}

		return getDataColumn(context, uri);
	}

	private static String getDataColumn(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("_data");
				if (index != -1)
					return cursor.getString(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(cursor);
		}
		return null;
	}

	/**
	 * Closes and ignores any error; null is allowed.
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lower-case hex MD5 of a file's bytes. For a directory, one digest runs over the files below
	 * it in name order, each subdirectory walked where its name falls. Throws when a file cannot
	 * be read.
	 */
	public static String computeFileOrDirectoryMD5(String path) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		addToDigest(md, new File(path));

		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest())
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	private static void addToDigest(MessageDigest md, File f) throws Exception {
		if (f.isDirectory()) {
			File[] list = f.listFiles();
			if (list == null)
				return;
			Arrays.sort(list);
			for (File one : list)
				addToDigest(md, one);
			return;
		}

		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[65536];
			int n;
			while ((n = in.read(buf)) != -1)
				md.update(buf, 0, n);
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * The text after the last dot, as written ("a.FB2" gives "FB2"); "" when the name has no dot
	 * or ends with one.
	 */
	public static String getFileExtension(String fileName) {
		if (fileName == null)
			return "";
		int i = fileName.lastIndexOf('.');
		if (i == -1 || i == fileName.length() - 1)
			return "";
		return fileName.substring(i + 1);
	}

	/**
	 * Length in bytes; 0 for a missing file.
	 */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/**
	 * Last modification time in milliseconds; 0 for a missing file.
	 */
	public static long getLastChangeTime(File file) {
		return file.lastModified();
	}
}
