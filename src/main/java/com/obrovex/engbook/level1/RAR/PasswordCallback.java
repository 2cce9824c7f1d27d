/*
 * Base for callbacks that only answer password requests: data is discarded and the lookup goes to
 * RarPasswords.
 */
package com.obrovex.engbook.level1.RAR;

public abstract class PasswordCallback implements UnrarCallback {

	@Override
	public final void processData(byte[] bytes, int off, int len) {
		//nothing
	}

	@Override
	public void close() {
		//nothing
	}

	@Override
	public String needPassword() {
		return RarPasswords.getPassword(this);
	}
}
