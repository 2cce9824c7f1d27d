/*
 * Holds a MIME type name with a ranking weight and a file extension, plus a comparator that orders
 * entries by weight, then by name.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import java.util.Comparator;

public class OPDSMime {
	public String name;
	public int weight; 
	public String ext;
	
	public OPDSMime() {
		name = null;
		weight = 0;
		ext = null;
	}
	
	public static OPDSMime add(String name, int weight, String ext) {
		OPDSMime m = new OPDSMime();
		
		m.name = name;
		m.weight = weight;
		m.ext = ext;
		
		return m;
	}

	/**
	 * Lower weight sorts first, so weight 1 precedes weight 2; equal weights fall back to name
	 * order, which needs both names non-null.
	 */
	public static Comparator<OPDSMime> comparator = new Comparator<OPDSMime>() {

		@Override
		public int compare(OPDSMime f1, OPDSMime f2) {
			if (f1.weight > f2.weight) return 1;
			if (f1.weight < f2.weight) return -1;
			return f1.name.compareTo(f2.name);
		}
	};
}
