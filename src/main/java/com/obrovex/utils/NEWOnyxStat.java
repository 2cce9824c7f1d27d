package com.obrovex.utils;

import android.content.Context;

import com.obrovex.book.TBook;
import com.obrovex.mainApp;
import com.vallezo.android.sdk.mc.reader.statistics.help.StatisticsHelper;

/**
 * Hands the reading-time events of TBook to the Onyx reading statistics.
 */
public class NEWOnyxStat {

	/**
	 * open, onResume, pageTurn, onPause and close2 become the document opened, reader resumed,
	 * page changed, reader paused and document closed events, with the book's real file and its
	 * page as a zero-based index. Nothing is sent while the user has switched statistics off. A page
	 * turn is sent only when reading time was credited for it (delta above 0), so pages passed
	 * while a dialog was open do not count as read. Errors of the statistics manager, such as an
	 * event for a book it never saw opened, are thrown to the caller.
	 */
	public void inform(TBook.BOOKTIME_EVENT event, long delta) {
		Context context = mainApp.appContext;
		StatisticsHelper helper = StatisticsHelper.getInstance();

		if (!helper.isEnableStatistics(context))
			return;

		TBook.TBookInfo info = mainApp.book.bookInfo;
		int pageIndex = info.page > 0 ? info.page - 1 : 0;

		switch (event) {
			case open:
				helper.onDocumentOpenedEvent(context, info.fileReal, info.title, info.authors, info.fileName, pageIndex);
				break;
			case onResume:
				helper.onReaderResumeEvent(context);
				break;
			case pageTurn:
				if (delta > 0)
					helper.onPageChangedEvent(context, pageIndex);
				break;
			case onPause:
				helper.onReaderPauseEvent(context);
				break;
			case close2:
				helper.onDocumentClosedEvent(context, pageIndex, info.pages);
				break;
		}
	}
}
