package com.obrovex.engbook.level1.RAR;

import androidx.annotation.Keep;

/**
 * Decides which archive entries are extracted.
 */
@Keep
public interface ExtractFilter {
	boolean accept(RarEntry rarEntry);
}
