package com.obrovex.engbook.level1.RAR;

/**
 * A member of a RAR archive as extraction offers it to an ExtractFilter.
 */
public class RarEntry {
	/** the member's name, with '/' between folders */
	public final String name;
	public final long size;

	public RarEntry(String name, long size) {
		this.name = name;
		this.size = size;
	}
}
