package com.obrovex.engbook.util;

/**
 * Preferences handed to the book readers with each open or scan. The readers take it as given;
 * no option is set from outside.
 */
public class AlPreferenceOptions {
}
