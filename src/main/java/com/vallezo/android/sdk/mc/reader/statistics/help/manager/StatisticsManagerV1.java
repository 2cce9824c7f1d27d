/*
 * Tracks one open document at a time and reports reading events by broadcasting each one as a JSON
 * StatisticsEntity. onDocumentOpenedEvent stores the document fields, a new session id, the
 * library docId and the file md5. A non-blank docId is what marks the book as open, and close
 * clears it. Opening throws IllegalStateException if a book is already open, while close, finish
 * and page change throw it if none is; pause and resume do no check. Durations are measured from
 * lastTimestamp, which open, page change and resume reset. Subclasses may replace
 * notifyDocumentOpen and notifyPageChange.
 */
package com.vallezo.android.sdk.mc.reader.statistics.help.manager;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.vallezo.android.sdk.mc.reader.data.BookBean;
import com.vallezo.android.sdk.mc.reader.data.OnyxLibraryManager;
import com.vallezo.android.sdk.mc.reader.data.StatisticsEntity;
import com.vallezo.android.sdk.mc.reader.statistics.util.BroadcastHelper;
import com.obrovex.utils.FileUtils;
import com.vallezo.android.sdk.mc.reader.statistics.util.JSONUtils;
import com.vallezo.android.sdk.mc.reader.statistics.util.MathUtils;
import com.vallezo.android.sdk.mc.reader.statistics.util.StringUtils;
import com.vallezo.android.sdk.mc.reader.statistics.util.UUIDUtils;

import java.util.Date;
import java.util.List;

public class StatisticsManagerV1 extends BaseStatisticsManager {

    /**
     * Taken from the library BookBean uuid, and also serves as the open flag through isBookOpened.
     */
    protected String docId;
    protected String sessionId;
    protected String path;
    protected String title;
    protected String fileName;
    protected List<String> authors;
    protected String md5;

    protected int lastPageIndex;
    protected int currentPageIndex;
    /**
     * Holds elapsedRealtime from the last open, page change or resume, and is 0 before any of
     * them.
     */
    protected long lastTimestamp = 0L;

    /**
     * Every entity built here shares md5, session id and docId. The type code picks the event: 0
     * open, 1 page, 5 close, 6 finished.
     */
    private StatisticsEntity createEntity(int type) {
        StatisticsEntity sendEntity = StatisticsEntity.create(this.md5, this.sessionId, this.docId,
                type, new Date(), "add");
        sendEntity.setUuid(UUIDUtils.randomUUID());
        return sendEntity;
    }

    /**
     * 检查文档是否已打开
     */
    protected void checkBookOpenState() {
        if (!isBookOpened()) {
            throw new IllegalStateException("The book is not opened, please open it first");
        }
    }

    /**
     * 获取翻页时间
     *
     * @return 翻页时间
     */
    protected long getDuration() {
        // Gives milliseconds since lastTimestamp, clamped to the range 0 to 600000. A page left
        // open for 15 minutes therefore counts as 10 minutes.
        long duration = SystemClock.elapsedRealtime() - lastTimestamp;
        return MathUtils.clamp(duration, 0L, 600000L).longValue();
    }

    protected void notifyDocumentOpen(Context context, String path, String title, List<String> authors, String fileName) {
        StatisticsEntity entity = createEntity(0)
                .setTitle(title).setName(fileName).setPath(path).setAuthor(authors);
        sendStatistics(context, entity);
    }

    protected void notifyPageChange(Context context, int currPage) {
        StatisticsEntity entity = createEntity(1)
                .setLastPage(lastPageIndex).setCurrPage(currPage).setDurationTime(getDuration());
        sendStatistics(context, entity);
    }

    @Override
    public void onDocumentClosedEvent(Context context, int currentPageIndex, int totalPage) {
        checkBookOpenState();
        this.currentPageIndex = currentPageIndex;
        StatisticsEntity sendEntity = createEntity(5)
                .setCurrPage(currentPageIndex)
                .setReadingProgress((float) (currentPageIndex + 1) / (float) totalPage)
                .setDurationTime(getDuration());
        sendStatistics(context, sendEntity);
        // Clearing docId ends the open state so the next onDocumentOpenedEvent is accepted. The
        // other document fields keep their old values.
        this.docId = null;
    }

    @Override
    public void onDocumentFinishedEvent(Context context) {
        checkBookOpenState();
        StatisticsEntity entity = createEntity(6)
                .setMd5(this.md5).setDocId(this.docId).setComment("").setScore(100)
                .setPath(this.path).setTitle(this.title).setName(this.fileName).setAuthor(this.authors);
        sendStatistics(context, entity);
    }

    @Override
    public void onDocumentOpenedEvent(Context context, String path, String title, List<String> authors, String fileName,
                                      int currentPageIndex) {
        if (isBookOpened()) {
            throw new IllegalStateException("the book already opened");
        }
        this.path = path;
        this.title = title;
        this.fileName = fileName;
        this.authors = authors;
        this.currentPageIndex = currentPageIndex;
        // The fields and session id are set before the library lookup, so they remain set even if
        // the lookup fails.
        this.sessionId = UUIDUtils.randomUUID();

        try {
            // If this throws or returns null, docId stays unset and the book counts as not open,
            // so later checked events throw. If the md5 step fails instead, docId is already set
            // and the book counts as open.
            BookBean bookBean = OnyxLibraryManager.getInstance().findBookByPath(context, path);
            this.docId = bookBean.getUuid();
            this.md5 = FileUtils.computeFileOrDirectoryMD5(path);
            notifyDocumentOpen(context, path, title, authors, fileName);
            // Reset only after the open has been reported, so the first page change measures its
            // time from this point.
            updateLastTimestamp();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPageChangedEvent(Context context, int currentPageIndex) {
        checkBookOpenState();
        // The previous page must be saved before it is overwritten. At page 3, an event for page 4
        // gives lastPageIndex 3 and currentPageIndex 4.
        lastPageIndex = this.currentPageIndex;
        this.currentPageIndex = currentPageIndex;
        notifyPageChange(context, currentPageIndex);
        updateLastTimestamp();
    }

    @Override
    public void onReaderPauseEvent(Context context) {
        StatisticsEntity sendEntity = createEntity(1)
                .setLastPage(lastPageIndex).setCurrPage(currentPageIndex).setDurationTime(getDuration());
        sendStatistics(context, sendEntity);
        // After the page-time entity for the current page, a bare type-10 entity with no md5 or
        // session marks the pause. Resume sends type 9 and restarts the timer, so time spent
        // paused is not counted.
        sendEntity = new StatisticsEntity().setType(10);
        sendStatistics(context, sendEntity);
    }

    @Override
    public void onReaderResumeEvent(Context context) {
        StatisticsEntity sendEntity = new StatisticsEntity().setType(9);
        sendStatistics(context, sendEntity);
        updateLastTimestamp();
    }

    private void sendStatistics(Context context, StatisticsEntity entity) {
        // The action and extra name are fixed strings that the receiver must match, and the extra
        // holds the entity serialized to JSON.
        Intent intent = new Intent("onyx.action.action_push_statistics");
        intent.putExtra("args_statistics_data", JSONUtils.toJson(entity));
        BroadcastHelper.sendBroadcast(context, intent);
    }

    protected boolean isBookOpened() {
        return StringUtils.isNotBlank(docId);
    }

    protected void updateLastTimestamp() {
        this.lastTimestamp = SystemClock.elapsedRealtime();
    }
}
