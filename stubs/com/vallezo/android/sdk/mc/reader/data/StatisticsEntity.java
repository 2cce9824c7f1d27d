/*
 * create fills six fields, and each setter assigns one more field and returns the same object so
 * calls chain. Fields never set stay null or zero.
 */
package com.vallezo.android.sdk.mc.reader.data;

import java.util.Date;
import java.util.List;

/**
 * Stand-in for the e-ink device SDK's reading-statistics record, as StatisticsManagerV1 fills it
 * and sends it as JSON (its public fields are the JSON keys).
 */
public class StatisticsEntity {
    public String md5;
    public String sid;
    public String docId;
    public String uuid;
    public int type;
    public Date eventTime;
    public String action;
    public String path;
    public String title;
    public String name;
    public List<String> author;
    public int lastPage;
    public int currPage;
    public long durationTime;
    public float readingProgress;
    public String comment;
    public int score;

    public static StatisticsEntity create(String md5, String sid, String docId, int type, Date eventTime, String action) {
        StatisticsEntity entity = new StatisticsEntity();
        entity.md5 = md5;
        entity.sid = sid;
        entity.docId = docId;
        entity.type = type;
        entity.eventTime = eventTime;
        entity.action = action;
        return entity;
    }

    public StatisticsEntity setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public StatisticsEntity setType(int type) {
        this.type = type;
        return this;
    }

    public StatisticsEntity setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public StatisticsEntity setDocId(String docId) {
        this.docId = docId;
        return this;
    }

    public StatisticsEntity setPath(String path) {
        this.path = path;
        return this;
    }

    public StatisticsEntity setTitle(String title) {
        this.title = title;
        return this;
    }

    public StatisticsEntity setName(String name) {
        this.name = name;
        return this;
    }

    public StatisticsEntity setAuthor(List<String> author) {
        this.author = author;
        return this;
    }

    public StatisticsEntity setLastPage(int lastPage) {
        this.lastPage = lastPage;
        return this;
    }

    public StatisticsEntity setCurrPage(int currPage) {
        this.currPage = currPage;
        return this;
    }

    public StatisticsEntity setDurationTime(long durationTime) {
        this.durationTime = durationTime;
        return this;
    }

    public StatisticsEntity setReadingProgress(float readingProgress) {
        this.readingProgress = readingProgress;
        return this;
    }

    public StatisticsEntity setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public StatisticsEntity setScore(int score) {
        this.score = score;
        return this;
    }
}
