/*
 * Holds a char buffer together with two int counters, size and length.
 */
package com.obrovex.engbook.level2;

public class AlStoredPar {
    public int size = 0;
    public int length = 0;
    public char[] data = null;
}
