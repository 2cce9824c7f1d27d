/*
 * Static password lookup that PasswordCallback.needPassword delegates to.
 */
package com.obrovex.engbook.level1.RAR;

import androidx.annotation.Keep;

public final class RarPasswords {

	@Keep
	public static String getPassword(UnrarCallback callback) {
		return null;
	}
}
