/*
 * Int counter in which every operation locks the static LOCK, so all instances serialize on one
 * shared monitor. The mutators also hold the instance monitor, and the count wraps on int
 * overflow.
 */
package com.obrovex.engbook.util;

public class SyncCounter {
    private static final Object LOCK = new Object();
    private volatile int count = 0;

    public final synchronized void increment() {
        synchronized (LOCK) {
            count++;
        }
    }

    public final synchronized void decrement() {
        synchronized (LOCK) {
            count--;
        }
    }

    public final int getCount() {
        synchronized (LOCK) {
            return count;
        }
    }

    public final synchronized void reset() {
        synchronized (LOCK) {
            count = 0;
        }
    }
}
