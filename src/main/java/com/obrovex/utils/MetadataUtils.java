package com.obrovex.utils;

import android.content.Context;

import com.vallezo.android.sdk.mc.reader.data.BookBean;
import com.vallezo.android.sdk.mc.reader.data.OnyxLibraryManager;

/**
 * Writes the reading progress into the book record of the Onyx system library.
 */
public class MetadataUtils {

	/**
	 * page is one-based: page 50 of 200 stores 0.25, and the last page stores 1.0 with the book
	 * marked finished; any earlier page marks it as being read. Only a book the library already
	 * holds is updated, and nothing is done without a path or a page count.
	 */
	public static void updateProgress(Context context, String path, int page, int pages) {
		if (path == null || pages <= 0)
			return;

		OnyxLibraryManager library = OnyxLibraryManager.getInstance();
		BookBean book = library.findBookByPath(context, path);
		if (book == null)
			return;

		book.setProgress((float) page / (float) pages);
		book.setReadingStatus(page >= pages ? BookBean.ReadingStatus.FINISHED : BookBean.ReadingStatus.READING);
		book.updateLastAccess();
		library.updateBook(context, book);
	}
}
