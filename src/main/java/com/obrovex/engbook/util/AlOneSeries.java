package com.obrovex.engbook.util;

public class AlOneSeries {
    public String name = null;
    public float num = -1;

    public static AlOneSeries addSeries(String series, float num) {
        AlOneSeries result = new AlOneSeries();
        result.name = series;
        result.num = num;

        return result;
    }

    /**
     * Returns to the same state as a new instance: null name and num -1.
     */
    public void clear() {
        name = null;
        num = -1;
    }
}
