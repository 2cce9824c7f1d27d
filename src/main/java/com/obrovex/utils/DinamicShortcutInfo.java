package com.obrovex.utils;

/**
 * One recent book for the launcher's dynamic shortcuts, as TBase.getLastRecentList reads it from
 * the recent table.
 */
public class DinamicShortcutInfo {
	public String fileName;
	public String title;
	public long id;
}
