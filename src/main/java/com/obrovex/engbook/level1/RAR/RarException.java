/*
 * Checked IOException type used for archive-level failures, with or without a message.
 */
package com.obrovex.engbook.level1.RAR;

import androidx.annotation.Keep;

import java.io.IOException;

@Keep
public class RarException extends IOException {

	public RarException() {
	}

	public RarException(String detailMessage) {
		super(detailMessage);
	}
}
