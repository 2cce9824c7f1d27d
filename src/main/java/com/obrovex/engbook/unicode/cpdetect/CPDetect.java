/*
 * Guesses the code page of a byte buffer by comparing its letter statistics with a fixed list of
 * models. handleData builds a 256-entry single-byte profile and a pair profile through
 * CDoubleCharStat2, measures both against each model with charDistance and doubleDistance, and
 * keeps the best score. Frequencies throughout are shares scaled so a full sample sums to about
 * 28672. The result is the winning model's code page, or -1 when no model scores above zero.
 */
package com.obrovex.engbook.unicode.cpdetect;

public class CPDetect {

    /**
     * One reference profile: a single-byte table that may cover only the upper byte values, a pair
     * table in the sorted [ch1, ch2, count] form export produces, and the code page reported when
     * it wins.
     */
    private static class LanguageModel {
        public short[] charStats;
        public short[][] doubleCharStats;
        public int codePage;
        public String name;

        public LanguageModel(short[] charStats, short[][] doubleCharStats, int codePage, String name) {
            this.charStats = charStats;
            this.doubleCharStats = doubleCharStats;
            this.codePage = codePage;
            this.name = name;
        }
    }

    /**
     * Several models share a code page, one entry per sample profile; the trailing null ends the
     * scan in handleData and must stay last.
     */
    private static final LanguageModel[] models = {
            new LanguageModel(data_ru.ch_stat_cp1251_ru1, data_ru.dbl_ch_stat_cp1251_ru1, 1251, "ru1"),
            new LanguageModel(data_ru.ch_stat_cp1251_ru2, data_ru.dbl_ch_stat_cp1251_ru2, 1251, "ru2"),
            new LanguageModel(data_ru.ch_stat_cp1251_ru3, data_ru.dbl_ch_stat_cp1251_ru3, 1251, "ru3"),
            new LanguageModel(data_ru.ch_stat_cp1251_ru6, data_ru.dbl_ch_stat_cp1251_ru6, 1251, "ru6"),
            new LanguageModel(data_ru.ch_stat_cp1251_ru7, data_ru.dbl_ch_stat_cp1251_ru7, 1251, "ru7"),
            new LanguageModel(data_ru.ch_stat_cp866_ru1, data_ru.dbl_ch_stat_cp866_ru1, 866, "ru1"),
            new LanguageModel(data_ru.ch_stat_cp866_ru2, data_ru.dbl_ch_stat_cp866_ru2, 866, "ru2"),
            new LanguageModel(data_ru.ch_stat_koi8r_ru1, data_ru.dbl_ch_stat_koi8r_ru1, 20866, "ru1"),
            new LanguageModel(data_ru.ch_stat_koi8_ru8, data_ru.dbl_ch_stat_koi8_ru8, 20866, "ru8"),

            new LanguageModel(data_bg.ch_stat_cp866_bg1, data_bg.dbl_ch_stat_cp866_bg1, 866, "bg1"),
            new LanguageModel(data_bg.ch_stat_cp1251_bg1, data_bg.dbl_ch_stat_cp1251_bg1, 1251, "bg1"),
            new LanguageModel(data_bg.ch_stat_koi8r_bg1, data_bg.dbl_ch_stat_koi8r_bg1, 20866, "bg1"),
            new LanguageModel(data_cr.ch_stat_cp1250_sr1, data_cr.dbl_ch_stat_cp1250_sr1, 1250, "sr1"),
            new LanguageModel(data_cs.ch_stat_cp1250_cs1, data_cs.dbl_ch_stat_cp1250_cs1, 1250, "cs1"),
            new LanguageModel(data_cs.ch_stat_iso8859_2_cs2, data_cs.dbl_ch_stat_iso8859_2_cs2, 28592, "cs2"),
            new LanguageModel(data_pl.ch_stat_cp1250_pl1, data_pl.dbl_ch_stat_cp1250_pl1, 1250, "pl1"),
            new LanguageModel(data_pl.ch_stat_cp1250_pl2, data_pl.dbl_ch_stat_cp1250_pl2, 1250, "pl1"),
            new LanguageModel(data_ro.ch_stat_cp1250_ro1, data_ro.dbl_ch_stat_cp1250_ro1, 1250, "ro1"),
            new LanguageModel(data_hu.ch_stat_cp1250_hu1, data_hu.dbl_ch_stat_cp1250_hu1, 1250, "hu1"),
            new LanguageModel(data_hu.ch_stat_cp1250_hu6, data_hu.dbl_ch_stat_cp1250_hu6, 1250, "hu6"),
            new LanguageModel(data_cz.ch_stat_cp1250_cz5, data_cz.dbl_ch_stat_cp1250_cz5, 1250, "cz5"),

            new LanguageModel(data_de.ch_stat_cp850_de1, data_de.dbl_ch_stat_cp850_de1, 850, "de1"),
            new LanguageModel(data_de.ch_stat_cp850_de2, data_de.dbl_ch_stat_cp850_de2, 850, "de2"),
            new LanguageModel(data_de.ch_stat_cp1252_de1, data_de.dbl_ch_stat_cp1252_de1, 1252, "de1"),
            new LanguageModel(data_de.ch_stat_cp1252_de2, data_de.dbl_ch_stat_cp1252_de2, 1252, "de2"),
            new LanguageModel(data_de.ch_stat_cp1252_de4, data_de.dbl_ch_stat_cp1252_de4, 1252, "de4"),
            new LanguageModel(data_tr.ch_stat_cp1254_tr1, data_tr.dbl_ch_stat_cp1254_tr1, 1254, "tr1"),

            new LanguageModel(data_it.ch_stat_cp1252_it1, data_it.dbl_ch_stat_cp1252_it1, 1252, "it1"),
            new LanguageModel(data_lat.ch_stat_cp1257_lat1, data_lat.dbl_ch_stat_cp1257_lat1, 1257, "lat1"),
            new LanguageModel(data_lit.ch_stat_cp1257_lit1, data_lit.dbl_ch_stat_cp1257_lit1, 1257, "lit1"),
            new LanguageModel(data_gr.ch_stat_cp1253_gr1, data_gr.dbl_ch_stat_cp1253_gr1, 1253, "gr1"),

            new LanguageModel(data_es.ch_stat_cp850_es1, data_es.dbl_ch_stat_cp850_es1, 850, "es1"),
            new LanguageModel(data_es.ch_stat_cp850_es2, data_es.dbl_ch_stat_cp850_es2, 850, "es2"),
            new LanguageModel(data_es.ch_stat_cp1252_es1, data_es.dbl_ch_stat_cp1252_es1, 1252, "es1"),
            new LanguageModel(data_es.ch_stat_cp1252_es2, data_es.dbl_ch_stat_cp1252_es2, 1252, "es2"),

            new LanguageModel(data_fr.ch_stat_cp850_fr1, data_fr.dbl_ch_stat_cp850_fr1, 850, "fr1"),
            new LanguageModel(data_fr.ch_stat_cp850_fr2, data_fr.dbl_ch_stat_cp850_fr2, 850, "fr2"),
            new LanguageModel(data_fr.ch_stat_cp1252_fr1, data_fr.dbl_ch_stat_cp1252_fr1, 1252, "fr1"),
            new LanguageModel(data_fr.ch_stat_cp1252_fr2, data_fr.dbl_ch_stat_cp1252_fr2, 1252, "fr2"),

            null
    };

    /**
     * Sums absolute share differences over all 256 bytes and divides by 28672 and by 256. A model
     * shorter than 256 covers only the top values: with 128 entries n1 is 128, model[0] stands for
     * byte 0x80, and sample weight below n1 counts in full. profi receives the summed product of
     * shares over bytes 0x80 and up, which is zero for pure ASCII.
     */
    private double charDistance(short[] model, short[] sample, DoubleHolder profi) {
        int n1;
        double dist = 0;
        double res = 0;

        n1 = 256 - model.length;
        for (int i = 0; i < 256; i++) {
            if (i < n1) {
                if (sample[i] != 0)
                    dist += sample[i];
            } else {
                if (i >= 0x80)
                    res += (double) model[i - n1] * sample[i] / 28672.0 / 28672.0;
                int n = model[i - n1] - sample[i];
                if (n < 0) n = -n;
                dist += n;
            }
        }
        profi.val = res;
        return dist / 28672.0 / 256;
    }

    /**
     * Only bytes above 0x7F, ASCII letters and the apostrophe are counted; 3 hits of 0xE0 among 12
     * counted bytes gives 3 * 28672 / 12 = 7168. With nothing counted, hash keeps what it held.
     */
    private void computeCharStats(byte[] buf, int len, short[] hash) {
        int[] stat = new int[256];
        int total = 0, i;

        i = 0;
        for(int ii = 0; ii < 256; ii++)
            stat[ii]=0;

        for (int ii = 0; ii < len; ii++) {
            char c = (char) (buf[ii] & 0xFF);

            if (c > 0x7f || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '\'') {
                stat[c]++;
                total++;
            }
        }

        if (total != 0)
            for (i = 0; i < 256; i++)
                hash[i] = (short) (stat[i] * 28672.0 / total);
    }

    /**
     * Every byte outside that same set becomes a space, and prevch starts as a space, so the first
     * byte and each word start pair with a space.
     */
    private void computeDoubleStats(byte[] buf, int len, short[][] hash, int n) {
        CDoubleCharStat2 state = new CDoubleCharStat2();
        char prevch = ' ';

        for (int ii = 0; ii < len; ii++) {
            char c = (char) (buf[ii] & 0xFF);
            if (!(c < 0x80 && c != '\'' && !(c >= 'a' && c <= 'z') && !(c >= 'A' && c <= 'Z'))) {
                ;               // we should leave char c without change
            } else {
                c = ' ';
            }
            state.add(prevch, c);
            prevch = c;
    }

     state.export(hash, n);
 }

    /**
     * Both tables must be sorted ascending by first then second byte with zero rows at the end. It
     * merges them from the largest keys down: a shared pair adds the absolute count difference, a
     * pair in one table only adds its whole count. profi gets the product of shares for shared
     * pairs with a byte at or above 0x80. The summed difference is scaled down by 28672 and by n.
     */
    double doubleDistance(short stat1[][], short stat2[][], int n, DoubleHolder profi) {
        int i1, i2;
        double res = 0, dist = 0;

        i1 = i2 = n - 1;
        // a sample with fewer than n pairs has its zero rows at the end
        while (i1 > 0 && stat1[i1][2] == 0) i1--;
        while (i2 > 0 && stat2[i2][2] == 0) i2--;
        while (i1 >= 0 && i2 >= 0) {
            if (stat1[i1][0] == stat2[i2][0] && stat1[i1][1] == stat2[i2][1]) {
                // A shared space-space pair adds nothing to either total.
                if (stat1[i1][0] != ' ' || stat1[i1][1] != ' ') {
                    int i = stat1[i1][2] - stat2[i2][2];
                    if (i < 0) i = -i;
                    dist += i;
                    if (stat1[i1][0] >= 0x80 || stat1[i1][1] >= 0x80)
                        res += (double) stat1[i1][2] * stat2[i2][2] / 28672.0 / 28672.0;
                }
                i1--;
                i2--;
            } else if (stat1[i1][0] > stat2[i2][0] || (stat1[i1][0] == stat2[i2][0] && stat1[i1][1] > stat2[i2][1])) {
                dist += stat1[i1][2];
                i1--;
            } else {
                dist += stat2[i2][2];
                i2--;
            }
        }

        while (i1 >= 0) {
            dist += stat1[i1][2];
            i1--;
        }
        while (i2 >= 0) {
            dist += stat2[i2][2];
            i2--;
        }

        dist /= 28672.0;
        profi.val = res;
        return dist / n;
    }

    public int handleData(byte[] buf, int len) {
        short[] charStats = new short[256];
        // Rows hold [first byte, second byte, scaled count].
        short[][] doubleCharStats = new short[256][3];
        int maxIndex = -1;
        double maxProfi = 0;
        DoubleHolder profi1, profi2;
        double dist1, dist2;
        double profi;
        int ret;

        computeCharStats(buf, len, charStats);
        computeDoubleStats(buf, len, doubleCharStats, 256);

        for (int ii = 0; models[ii] != null; ii++) {
            profi1 = new DoubleHolder(0.0);
            profi2 = new DoubleHolder(0.0);
            dist1 = charDistance(models[ii].charStats, charStats, profi1);
            dist2 = doubleDistance(models[ii].doubleCharStats, doubleCharStats, 256, profi2);

            // Floors keep the divisor above zero when a sample matches a model exactly.
            if (dist1 < 0.00001) dist1 = 0.00001;
            if (dist2 < 0.00001) dist2 = 0.00001;

            // Pair similarity weighs three times the single-byte one, and a smaller distance
            // raises the score.
            profi = (2 * profi1.val + 6 * profi2.val) / (dist1 + dist2);

            // Strictly greater, so a tie keeps the earlier model and a score of zero never wins;
            // input with no byte above 0x7F, an empty buffer included, returns -1.
            if (profi > maxProfi) {
                maxIndex = ii;
                maxProfi = profi;
            }
        }

        if (maxIndex == -1) {
            ret = -1;
        } else {
            ret = models[maxIndex].codePage;
        }

        return ret;
    }

    /**
     * Mutable holder that carries the second result out of the distance methods.
     */
    public final class DoubleHolder {
        public double val;

        public DoubleHolder(double val) {
            this.val = val;
        }
    }
}
