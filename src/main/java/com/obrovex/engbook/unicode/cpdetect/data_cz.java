package com.obrovex.engbook.unicode.cpdetect;

/**
 * Czech statistics for CPDetect: the code page 1250 tables of data_cs.
 */
public class data_cz {
    public static final short[] ch_stat_cp1250_cz5 = data_cs.ch_stat_cp1250_cs1;
    public static final short[][] dbl_ch_stat_cp1250_cz5 = data_cs.dbl_ch_stat_cp1250_cs1;
}
