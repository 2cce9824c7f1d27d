/*
 * Holds the shared constants for the reader statistics code. These are a map from package names to
 * numeric ids, the content URI and settings key used for statistics, the push-status codes, and
 * the column names that statistics rows and ContentValues use.
 */
package com.vallezo.android.sdk.mc.reader.data;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class Constants {

    /**
     * Filled by an anonymous HashMap subclass whose instance initializer adds the entries. The map
     * is package-private and mutable, so code in this package can change it.
     */
    static final Map<String, Integer> appIds = new HashMap<String, Integer>() {
        {
            put("com.vallezo.igetshop", 1001);
        }
    };

    public static class StatisticsConstants{
        public static final Uri ENDPOINT_URI = Uri.parse("content://com.vallezo.kreader.statistics.provider/OnyxStatisticsModel");
        /**
         * Read from Settings.Global by StatisticsHelper.isEnableStatistics, where a missing or
         * empty value counts as enabled.
         */
        public static final String ENABLE_STATISTICS_KEY = "library_enable_statistics_preference_key";
        /**
         * Written into every row that StatisticsManagerObsolete inserts; DATA_STATUS_PUSHED is its
         * counterpart.
         */
        public static final int DATA_STATUS_NOT_PUSH = 0;
        public static final int DATA_STATUS_PUSHED = 1;
    }

    public static class StatisticsColumn {
        public static final String id = "id";
        public static final String md5 = "md5";
        public static final String path = "path";
        public static final String author = "author";
        public static final String title = "title";
        public static final String name = "name";
        public static final String type = "type";
        public static final String uuid = "uuid";
        public static final String sid = "sid";
        public static final String accountId = "accountId";
        public static final String action = "action";
        /**
         * The column string is "eventTime". StatisticsManagerObsolete sorts on it in descending
         * order to pick the newest row for a path.
         */
        public static final String evenTime = "eventTime";
        public static final String status = "status";
        public static final String position = "position";
        public static final String chapter = "chapter";
        public static final String durationTime = "durationTime";
        public static final String lastPage = "lastPage";
        public static final String currPage = "currPage";
        public static final String note = "note";
        public static final String comment = "comment";
        public static final String score = "score";
        public static final String orgText = "orgText";
    }
}
