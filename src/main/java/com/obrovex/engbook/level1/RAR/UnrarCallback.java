/*
 * Closeable sink that receives extracted bytes and can be asked for a password.
 */
package com.obrovex.engbook.level1.RAR;

import androidx.annotation.Keep;

import java.io.Closeable;

@Keep
public interface UnrarCallback extends Closeable {

	@Keep
	void processData(byte[] bytes, int off, int len);

	@Keep
	String needPassword();
}
