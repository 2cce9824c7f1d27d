package com.obrovex.engbook.util;

public class SeriesEntry {
    public String name = null;
    public float number = -1;

    public static SeriesEntry create(String series, float num) {
        SeriesEntry result = new SeriesEntry();
        result.name = series;
        result.number = num;

        return result;
    }

    /**
     * Returns to the same state as a new instance: null name and number -1.
     */
    public void clear() {
        name = null;
        number = -1;
    }
}
