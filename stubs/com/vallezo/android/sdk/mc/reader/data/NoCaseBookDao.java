package com.vallezo.android.sdk.mc.reader.data;

/**
 * Stand-in for the e-ink device SDK's book store of libraries with a nocasePath column: paths
 * match case-insensitively on that column.
 */
class NoCaseBookDao extends BookDao {
    NoCaseBookDao() {
        super(BookBeanTable.columnsWithNocasePath, "nocasePath", true);
    }
}
