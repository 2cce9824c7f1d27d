/*
 * Declares the six reader lifecycle events every statistics manager must handle. StatisticsHelper
 * calls them, and each concrete manager decides how an event is recorded or sent.
 */
package com.vallezo.android.sdk.mc.reader.statistics.help.manager;

import android.content.Context;

import java.util.List;

public abstract class BaseStatisticsManager {
    public abstract void onDocumentClosedEvent(Context context, int currentPageIndex, int totalPage);

    public abstract void onDocumentFinishedEvent(Context context);

    public abstract void onDocumentOpenedEvent(Context context, String path, String title, List<String> authors, String fileName,
                                               int currentPageIndex);

    public abstract void onPageChangedEvent(Context context, int currentPageIndex);

    public abstract void onReaderPauseEvent(Context context);

    public abstract void onReaderResumeEvent(Context context);
}
