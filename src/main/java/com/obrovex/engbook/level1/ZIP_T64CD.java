/*
 * Decodes a fixed 56-byte little-endian record from an AlFiles into the package-private fields and
 * advances the file's read_pos past it. ReadT64CD must be called with read_pos on the record's
 * first byte. The record splits into one 4-byte value, one 8-byte value, two 2-byte values, two
 * more 4-byte values and four 8-byte values.
 */
package com.obrovex.engbook.level1;

public class ZIP_T64CD {

	/**
	 * Scratch copy of the record, reused on every call and sized to exactly STRUCTSIZE bytes.
	 */
	private final byte [] buff = new byte [STRUCTSIZE];

	long            sig;
	long            sizethis;
	char            version1;
	char            version2;
	long            numdisk;
	long            numdiskcd;
	long            entriesdisk;
	long            entries;
	long            sizecd;
	long            offset;

	private static final int STRUCTSIZE 			= 56;
	
	public void ReadT64CD(AlFiles file) {
		file.getByteBuffer(file.read_pos, buff, STRUCTSIZE);
		file.read_pos += STRUCTSIZE;

		// Byte 3 is cast to long before the shift because an int shift would turn a high byte of
		// 0x80 or more into a negative number. For example, bytes 01 02 03 80 give 0x80030201,
		// which is 2147680769.
		sig =           (buff[0] & 0xFF)		+ ((buff[1] & 0xFF) << 8) + ((buff[2] & 0xFF) << 16) + (((long) buff[3] & 0xFF) << 24);  
		// Eight-byte values are stored in a signed long, so a top byte of 0x80 or more makes the
		// result negative.
		sizethis =      (buff[4] & 0xFF)		+ ((buff[5] & 0xFF) << 8) + ((buff[6] & 0xFF) << 16) + (((long) buff[7] & 0xFF) << 24) +
				((long) (buff[8] & 0xFF) << 32) + ((long) (buff[9] & 0xFF) << 40) + ((long) (buff[10] & 0xFF) << 48)	+ ((long) (buff[11] & 0xFF) << 56); 
		// A char is an unsigned 16-bit value, so two bytes fit without any sign issue.
		version1 =      (char) ((buff[12] & 0xFF)		+ ((buff[13] & 0xFF) << 8));  
		version2 =      (char) ((buff[14] & 0xFF)		+ ((buff[15] & 0xFF) << 8));  
		numdisk =       (buff[16] & 0xFF)		+ ((buff[17] & 0xFF) << 8) + ((buff[18] & 0xFF) << 16) + (((long)buff[19] & 0xFF) << 24);  
		numdiskcd =     (buff[20] & 0xFF)		+ ((buff[21] & 0xFF) << 8) + ((buff[22] & 0xFF) << 16) + (((long)buff[23] & 0xFF) << 24);  

		entriesdisk =   (buff[24] & 0xFF)	+ ((buff[25] & 0xFF) << 8) + ((buff[26] & 0xFF) << 16)	+ ((long) (buff[27] & 0xFF) << 24) +
				((long) (buff[28] & 0xFF) << 32) + ((long) (buff[29] & 0xFF) << 40) + ((long) (buff[30]& 0xFF) << 48)	+ ((long) (buff[31] & 0xFF) << 56);   
		entries =       (buff[32] & 0xFF)	+ ((buff[33] & 0xFF) << 8) + ((buff[34] & 0xFF) << 16)	+ ((long) (buff[35] & 0xFF) << 24) +
				((long) (buff[36] & 0xFF) << 32) + ((long) (buff[37] & 0xFF) << 40) + ((long) (buff[38]& 0xFF) << 48)	+ ((long) (buff[39] & 0xFF) << 56);   
		sizecd =        (buff[40] & 0xFF) + ((buff[41] & 0xFF) << 8) + ((buff[42] & 0xFF) << 16)	+ ((long) (buff[43] & 0xFF) << 24) +
				((long) (buff[44] & 0xFF) << 32) + ((long) (buff[45] & 0xFF) << 40) + ((long) (buff[46]& 0xFF) << 48)	+ ((long) (buff[47] & 0xFF) << 56);   
		offset =        (buff[48] & 0xFF)	+ ((buff[49] & 0xFF) << 8) + ((buff[50] & 0xFF) << 16)	+ ((long) (buff[51] & 0xFF) << 24) +
				((long) (buff[52] & 0xFF) << 32) + ((long) (buff[53] & 0xFF) << 40) + ((long) (buff[54]& 0xFF) << 48)	+ ((long) (buff[55] & 0xFF) << 56);   
	}
}
