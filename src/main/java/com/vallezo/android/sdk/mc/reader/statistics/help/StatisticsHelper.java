/*
 * Acts as the entry point for reader statistics: a lazily created singleton that forwards each
 * reader lifecycle event to one BaseStatisticsManager. The manager is picked on the first event
 * using ProviderUtils.isSupportUseIntentStatistics: StatisticsManagerV1 when it returns true,
 * StatisticsManagerObsolete otherwise. That choice is kept for the helper's lifetime. The manager
 * holds per-document state, so open, page changes, pause and resume, and close must all be
 * reported in order through this same instance. isEnableStatistics only reads a global setting,
 * and none of the event methods check it.
 */
package com.vallezo.android.sdk.mc.reader.statistics.help;

import android.content.Context;
import android.provider.Settings;

import com.vallezo.android.sdk.mc.reader.data.Constants;
import com.vallezo.android.sdk.mc.reader.statistics.help.manager.BaseStatisticsManager;
import com.vallezo.android.sdk.mc.reader.statistics.help.manager.StatisticsManagerObsolete;
import com.vallezo.android.sdk.mc.reader.statistics.help.manager.StatisticsManagerV1;
import com.vallezo.android.sdk.mc.reader.statistics.util.ProviderUtils;
import com.vallezo.android.sdk.mc.reader.statistics.util.StringUtils;

import java.util.List;

/**
 * 统计帮助类
 *
 */
public class StatisticsHelper {
    private BaseStatisticsManager manager;
    private static StatisticsHelper instance;

    private StatisticsHelper() {
    }

    /**
     * Unlike getInstance this is not synchronized. The Context passed with the first event decides
     * which manager is used.
     */
    private BaseStatisticsManager getManager(Context context) {
        if (manager != null) {
            return manager;
        }

        manager = ProviderUtils.isSupportUseIntentStatistics(context)
            ? new StatisticsManagerV1() : new StatisticsManagerObsolete();
        return manager;
    }

    public synchronized static StatisticsHelper getInstance() {
        if (instance == null) {
            instance = new StatisticsHelper();
        }
        return instance;
    }

    /**
     * 文档关闭
     *
     * @param context
     * @param currentPageIndex
     * @param totalPage
     */
    public void onDocumentClosedEvent(Context context, int currentPageIndex, int totalPage) {
        getManager(context).onDocumentClosedEvent(context, currentPageIndex, totalPage);
    }

    /**
     * 文档读完事件
     *
     * @param context
     */
    public void onDocumentFinishedEvent(Context context) {
        getManager(context).onDocumentFinishedEvent(context);
    }

    /**
     * 开始阅读书籍
     *
     * @param context
     * @param path             书籍路径
     * @param title            书籍标题
     * @param authors          书籍作者
     * @param fileName         书籍名称
     * @param currentPageIndex 当前页
     */
    public void onDocumentOpenedEvent(Context context, String path, String title, List<String> authors, String fileName,
                                      int currentPageIndex) {
        getManager(context).onDocumentOpenedEvent(context, path, title, authors, fileName, currentPageIndex);
    }

    /**
     * 阅读翻页时通知统计时间
     *
     * @param context
     * @param currentPageIndex
     */
    public void onPageChangedEvent(Context context, int currentPageIndex) {
        getManager(context).onPageChangedEvent(context, currentPageIndex);
    }

    /**
     * 阅读器在onPause()时调用，以通知统计模块
     *
     * @param context
     */
    public void onReaderPauseEvent(Context context) {
        getManager(context).onReaderPauseEvent(context);
    }

    /**
     * 阅读器在onResume()时调用，以通知统计模块
     *
     * @param context
     */
    public void onReaderResumeEvent(Context context) {
        getManager(context).onReaderResumeEvent(context);
    }

    /**
     * 判断统计是否开启
     *
     * @param context Context实例
     * @return 统计是否已开启
     */
    public boolean isEnableStatistics(Context context) {
        String value = Settings.Global.getString(context.getContentResolver(),
                Constants.StatisticsConstants.ENABLE_STATISTICS_KEY);
        // An absent or empty setting means enabled. Otherwise Boolean.parseBoolean returns true
        // only for "true" ignoring case, so a value such as "1" or "yes" disables statistics.
        return StringUtils.isNullOrEmpty(value) ? true : Boolean.parseBoolean(value);
    }
}
