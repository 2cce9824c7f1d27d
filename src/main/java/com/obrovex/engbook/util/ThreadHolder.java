/*
 * Holds one private Thread reference, initially null, with no accessors.
 */
package com.obrovex.engbook.util;

public class ThreadHolder {
    private Thread  thread = null;
}
