package com.obrovex.engbook.level1;

/**
 * One member of a container: a ZIP/RAR/7z entry, a CHM directory item or a MIME part. Names are
 * kept with a leading '/', so they can be compared with the absolute names of getAbsoluteName.
 */
public class AlFileZipEntry {
	public String	name = null;
	/** the container's own spelling of the name, or a type of the part (MIME) */
	public String	chmRealName = null;
	public int		uSize = 0;
	public int		cSize = 0;
	public long		time = 0;
	/** ZIP: compression method; CHM: 1 for a page that can join the text record */
	public int		flag = 0;
	/** start of the member in a text record (AlFilesZIPRecord), -1 for a CHM page not in it yet */
	public int		position = 0;
	/** whatever the container needs to unpack the member */
	public Object	obj1 = null;
}
