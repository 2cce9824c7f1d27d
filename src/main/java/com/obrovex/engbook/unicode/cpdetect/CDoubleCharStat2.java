/*
 * Counts adjacent byte pairs and exports the most frequent ones as a sorted profile. add fills a
 * 256 by 256 table of short counters whose rows are allocated on first use. export turns it into n
 * rows of [first byte, second byte, scaled count] and then clears the table.
 */
package com.obrovex.engbook.unicode.cpdetect;

import java.util.Arrays;
import java.util.Comparator;

public class CDoubleCharStat2 {
    short table[][] = null;
    int total = 0;
    /**
     * Number of cells that went from 0 to 1; export sizes its array by it.
     */
    int distinct = 0;

    void add(char ch1, char ch2)
    {
        if (table == null) table = new short[256][];
        // Runs of separators add nothing beyond their edge pairs.
        if (ch1 == ' ' && ch2 == ' ') return;
        total++;
        // ch1 and ch2 index the table directly and must be below 256.
        if (table[ch1] == null) table[ch1] = new short[256];
        if (table[ch1][ch2]++ == 0) distinct++;
    }

    void clear()
    {
        if (table != null) {
            for(int i = 0; i < 256; i++) {
                if (table[i] != null) {
                    table[i] = null;
                }
            }
            table = null;
        }
        total = 0;
    }

    void export(short[][] res, int n)
    {
        dbl_char_stat_t[] stat = new dbl_char_stat_t[distinct];
        for (int i = 0; i < distinct; i++) {
            stat[i] = new dbl_char_stat_t(0,0,0);
        }

        int index=0;

        if (total != 0) {

            for (int i1 = 0; i1 < 256; i1++) {
                if (table[i1] != null) {
                    for (int i2 = 0; i2 < 256; i2++) {
                        if (table[i1][i2] > 0) {
                            stat[index].ch1 = (char) i1;
                            stat[index].ch2 = (char) i2;
                            // Scales to a share of 28672: a pair seen 50 times out of 1000 gives
                            // 1433.
                            stat[index].count = (int) (table[i1][i2] * 28672.0 / total);
                            index++;
                        }
                    }
                }
            }

            // Most frequent first, so the first n entries are the top n.
            Arrays.sort(stat, new Comparator<dbl_char_stat_t>() {
                @Override
                public int compare(dbl_char_stat_t arg0, dbl_char_stat_t arg1) {
                    if (arg0.count > arg1.count) return -1;
                    if (arg1.count > arg0.count) return 1;
                    return 0;
                }
            });

            // Re-sorts only those top entries by first then second byte, the order doubleDistance
            // expects.
            Arrays.sort(stat, 0, (index > n) ? n : index, new Comparator<dbl_char_stat_t>() {
                @Override
                public int compare(dbl_char_stat_t arg0, dbl_char_stat_t arg1) {
                    if (arg0.ch1 > arg1.ch1) return 1;
                    if (arg0.ch1 < arg1.ch1) return -1;
                    if (arg0.ch2 > arg1.ch2) return 1;
                    if (arg0.ch2 < arg1.ch2) return -1;
                    return 0;
                }
            });
        }

        // Rows past the pairs found are zeroed, leaving zero rows at the end.
        for (int i = 0; i < n; i++)
            if (i < index) {
                res[i][0] = (short) stat[i].ch1;
                res[i][1] = (short) stat[i].ch2;
                res[i][2] = (short) stat[i].count;
            }
            else {
                res[i][0] = 0;
                res[i][1] = 0;
                res[i][2] = 0;
            }

        clear();
    }
}
