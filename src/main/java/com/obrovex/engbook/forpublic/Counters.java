/*
 * Holds one mutable int count, starting at zero, that callers can share.
 */
package com.obrovex.engbook.forpublic;

public class Counters {
    public int count = 0;
}
