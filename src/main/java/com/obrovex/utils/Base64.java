package com.obrovex.utils;

/**
 * Base64 for the OPDS basic authorization header, handed on to the JDK encoder.
 */
public class Base64 {

	/**
	 * Encodes with the standard alphabet and padding, on one line with no breaks, as an HTTP
	 * header needs. The JDK encoder never breaks lines, so the options the caller passes change
	 * nothing in the result.
	 */
	public static String encodeBytes(byte[] source, int options) throws java.io.IOException {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
