package com.obrovex.engbook.unicode.cpdetect;

/**
 * One counted byte pair: the two bytes and their share, in parts of 28672.
 */
public class dbl_char_stat_t {
    public char ch1;
    public char ch2;
    public int count;

    public dbl_char_stat_t(int ch1, int ch2, int count) {
        this.ch1 = (char) ch1;
        this.ch2 = (char) ch2;
        this.count = count;
    }
}
