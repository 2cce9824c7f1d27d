/*
 * Holds a read date and a progress percent, both zero until set.
 */
package com.obrovex.readbase;

public class FileLastReadItem {
    public long date = 0;
    public float percent = 0;
}
