package com.vallezo.android.sdk.mc.reader.data;

import android.content.ContentValues;
import android.content.Context;

/**
 * Stand-in for the e-ink device SDK's book store of older libraries without a nocasePath column:
 * paths match exactly on nativeAbsolutePath, and nocasePath is not written.
 */
class LegacyBookDao extends BookDao {
    LegacyBookDao() {
        super(BookBeanTable.columns, "nativeAbsolutePath", false);
    }

    @Override
    ContentValues toValues(BookBean bean, Context context) {
        ContentValues values = super.toValues(bean, context);
        values.remove("nocasePath");
        return values;
    }
}
