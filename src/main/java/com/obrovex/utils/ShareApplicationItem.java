/*
 * Holds one share target: an app's package, class, label and icon, plus optional intent data, MIME
 * type, text and action. Instances come from the two static add factories, and the shared
 * comparator sorts them by label.
 */
package com.obrovex.utils;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.Comparator;

public class ShareApplicationItem {

	/**
	 * Leaves data, type, text and action null.
	 */
	static public ShareApplicationItem add(String _pack, String _cls, String _name, Drawable _icon) {
		ShareApplicationItem item = new ShareApplicationItem();
		
		item.pack = _pack;
		item.cls = _cls;
		item.icon = _icon;
		item.name = _name;
		
		return item;
	}
	
	static public ShareApplicationItem add(String _pack, String _cls, String _name, Drawable _icon, Uri _data, String _type, String _text, String _action) {
		ShareApplicationItem item = new ShareApplicationItem();
		
		item.pack = _pack;
		item.cls = _cls;
		item.icon = _icon;
		item.name = _name;
		item.data = _data;
		item.type = _type;
		item.text = _text;
		item.action = _action;
		
		return item;
	}
	
	public Uri data = null;
	public String type = null;
	public String text = null;
	public String action = null;
	
	public String pack = null;
	public String cls = null;
	public Drawable icon = null;
	public String name = null;
	
	public static Comparator<ShareApplicationItem> ShareApplicationItemComparator =
			new Comparator<ShareApplicationItem>() {
			@Override
			public int compare(ShareApplicationItem first, ShareApplicationItem second) {
				// Case-insensitive order by name using the default locale; both items need a
				// non-null name.
				return (first.name.toLowerCase().compareTo(second.name.toLowerCase()));
			}	
    };	
}
