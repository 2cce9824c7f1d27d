/*
 * Serializable holder for one enable flag, off by default. TOptions keeps one of these for each
 * style name.
 */
package com.obrovex.prefs;

import java.io.Serializable;

public class TStyleTune implements Serializable {
    public boolean enable = false;
}
