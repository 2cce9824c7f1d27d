/*
 * Collects up to 32 hashes of class names: start clears the slot at count, add folds each char of
 * a name into it, and end counts the slot only when its hash is non-zero, while addClass and
 * setClass store hashes already made.
 */
package com.obrovex.engbook.util;

public class AttrSet {
    public int count = 0;
    public final static int LEVEL2_CSS_CLS_COUNT = 32;
    public long [] hash = new long[LEVEL2_CSS_CLS_COUNT];

    public AttrSet()
    {
        clear();
    }

    public void add(char ch)
    {
        if (count < LEVEL2_CSS_CLS_COUNT) {
            long a = hash[count];
            // Multiplies by 31 and adds the char: 'a' gives 97, then 'b' gives 97*31+98 = 3105.
            a = (a << 5) - a + ch;
            hash[count] = a;
        }
    }

    public void addClass(long class_hash)
    {
        if (count < LEVEL2_CSS_CLS_COUNT) {
            hash[count++] = class_hash;
        }
    }

    public void copyFrom(AttrSet sl)
    {
        count = sl.count;

        System.arraycopy(sl.hash, 0, hash, 0, AttrSet.LEVEL2_CSS_CLS_COUNT);
    }

    public void copyTo(AttrSet sl)
    {
        sl.count = count;

        System.arraycopy(hash, 0, sl.hash, 0, AttrSet.LEVEL2_CSS_CLS_COUNT);
    }

    public void end()
    {
        if (count < LEVEL2_CSS_CLS_COUNT && hash[count] != 0)
        {
            count++;
        }
    }

    public void start()
    {
        // When full, the last slot is cleared and reused, so a further class overwrites it.
        if (count >= LEVEL2_CSS_CLS_COUNT)
            count = LEVEL2_CSS_CLS_COUNT - 1;

        hash[count] = 0;
    }

    public void clear()
    {
        count = 0;
    }

    public void setClass(long id_class)
    {
        int i = 0;
        clear();
        hash[i] = id_class;

        count = i + 1;
    }
}
