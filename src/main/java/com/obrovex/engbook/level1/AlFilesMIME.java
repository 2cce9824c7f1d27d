/*
 * Detects MHT files and serves their MIME parts as files. isMHTFile first checks the extension and
 * looks for a "mime-version:" marker near the start of the file. It then parses the whole file
 * with mime4j and flattens the part tree into fileList entries through scanPart and add2List,
 * keeping each Entity in obj1. initState picks one text part as the active file, and getBuffer
 * reads from that part. The other two read methods serve any part by index and reopen its body
 * stream on every call.
 */
package com.obrovex.engbook.level1;

import com.obrovex.book.format.BookTextBase;
import com.obrovex.engbook.forpublic.EngBookMyType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.james.mime4j.dom.Entity;
import org.apache.james.mime4j.dom.Multipart;
import org.apache.james.mime4j.dom.SingleBody;
import org.apache.james.mime4j.message.DefaultMessageBuilder;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;

public class AlFilesMIME extends AlFiles {

	/**
	 * The file is taken as TXT if this marker is missing from the first 2048 chars that are read.
	 */
	private static final String MIME_TEST_STR_1 = "mime-version:";

	/**
	 * Index into fileList of the part that getBuffer serves; it stays -1 until initState finds an
	 * HTML or plain text part.
	 */
	private int active_file = -1;

	/**
	 * The name comes from Content-Location, or the attached filename if that is absent; the MIME
	 * type goes into chmRealName. Returns false, adding nothing, for a non-text part without a
	 * name.
	 */
	static private boolean add2List(Entity e, long size, ArrayList<AlFileZipEntry> fileList) {
		AlFileZipEntry f = new AlFileZipEntry();
		Field location = e.getHeader().getField("Content-Location");
		f.name = location == null ? null : location.getBody();

		if (f.name == null) {
			f.name = e.getFilename();
		}

		f.chmRealName = e.getMimeType();

		// Text parts are measured now so that isMHTFile can apply its size limit. An unnamed text
		// part is named from the list index in hex plus the current millis, so index 10 gives "a"
		// followed by the time.
		if ("text/html".equalsIgnoreCase(f.chmRealName) || "text/plain".equalsIgnoreCase(f.chmRealName)) {
			SingleBody b = (SingleBody)e.getBody();
			try {
				f.cSize = (int) b.size();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			if (f.name == null) {
				f.name = Integer.toHexString(fileList.size()) + System.currentTimeMillis();
			}
		} else {
			// -1 means the size is not known yet; getExternalFileSize measures it on first
			// request.
			f.cSize = -1;

			if (f.name == null) {
				return false;
			}
		}
		f.uSize = f.cSize;
		f.obj1 = e;

		fileList.add(f);

		return true;
	}

	public static EngBookMyType.TAL_FILE_TYPE isMHTFile(AlFiles fileItem, String ext, ArrayList<AlFileZipEntry> fileList) {
		EngBookMyType.TAL_FILE_TYPE result = EngBookMyType.TAL_FILE_TYPE.TXT;

		// A null extension skips this check; any extension other than .mht or .mhtml returns TXT.
		if (ext != null && ! ext.equalsIgnoreCase(".mht") && ! ext.equalsIgnoreCase(".mhtml"))
			return result;

		if (fileItem == null)
			return result;

		if (fileItem.getSize() > Integer.MAX_VALUE)
			return result;

		char[] tmpSource = new char[2048];
		// If the sniff read fails, the marker check is skipped and parsing is still attempted.
		if (BookTextBase.readCharsFromFile(fileItem, 1250, tmpSource, 2048, true)) {
			String      tmpSourceStr = String.copyValueOf(tmpSource);
			if (! tmpSourceStr.contains(MIME_TEST_STR_1))
				return result;
		}

		// Negative limits remove mime4j's line and header length caps, so long lines in a page do
		// not stop the parse.
		MimeConfig parserConfig = new MimeConfig.Builder().setMaxLineLen(-1).setMaxHeaderLen(-1).build();

		DefaultMessageBuilder parser = new DefaultMessageBuilder();
		parser.setMimeEntityConfig(parserConfig);

		try {
			fileItem.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Entity c = null;
		try {
			c = parser.parseMessage(fileItem);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (c != null) {

			if (c.isMultipart()) {
				scanPart((Multipart)c.getBody(), fileList);
			} else {
				add2List(c, fileItem.size, fileList);
			}
		}

		// A part counts only if it is text and smaller than 268435456 bytes; one such part is
		// enough to return MHT.
		int cntGood = 0;
		for (int i = 0; i < fileList.size(); i++) {
			if (("text/plain".equalsIgnoreCase(fileList.get(i).chmRealName) || "text/html".equalsIgnoreCase(fileList.get(i).chmRealName)) &&
					fileList.get(i).uSize < 256*1024*1024) {
				cntGood++;
			}
		}

		if (cntGood > 0) {
			result = EngBookMyType.TAL_FILE_TYPE.MHT;
		}

		return result;
	}

	/**
	 * Recurses depth-first, so leaf parts are appended in the order they appear in the message.
	 */
	private static void scanPart(Multipart part, ArrayList<AlFileZipEntry> fileList) {
		List currentCollection = part.getBodyParts();

		for (int i = 0; i < currentCollection.size(); i++ ) {
			if (((Entity) currentCollection.get(i)).isMultipart()) {
				scanPart((Multipart) ((Entity) currentCollection.get(i)).getBody(), fileList);
			} else {
				add2List((Entity) currentCollection.get(i), 0, fileList);
			}
		}
	}

	@Override
	public boolean fillBufFromExternalFile(int file, int start, byte [] dest, int start_off, int size) {
		boolean result = false;

		if (file < 0 || file >= fileList.size())
			return result;

		SingleBody b = (SingleBody) ((Entity) fileList.get(file).obj1).getBody();
		InputStream inp = null;

		int         i = 0;
		int         j = 0;

		try {
			inp = b.getInputStream();
			while (j < size) {
				int cc = inp.read();
				if (cc == -1)
					break;

				// bytes before start are read and skipped
				if (i >= start)
					dest[j++ + start_off] = (byte)(cc & 0xff);

				if (i > start + size)
					break;

				i++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (inp != null)
			try {
				inp.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		result = j == size;

		return result;
	}

	@Override
	public int getBuffer(long offset, byte [] dest, int size) {
		int result = 0;

		AlFileZipEntry cur = fileList.get(active_file);

		if (offset < 0 || offset >= cur.uSize) {
			return result;
		}

		InputStream inp = null;

		// The whole active part is decoded once into unpack_buffer1, and later calls copy from it.
		// With offset 90, size 20 and this.size 100, only 10 bytes are copied.
		if (useUnpack1) {
			if (unpack_buffer1 == null) {
				unpack_buffer1 = new byte[(int) this.size];

				SingleBody b = (SingleBody) ((Entity) cur.obj1).getBody();

				try {
					inp = b.getInputStream();

					for (int i = 0; i < this.size; i++) {
						int cc = inp.read();
						if (cc == -1)
							break;
						unpack_buffer1[i] = (byte) (cc & 0xff);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				if (inp != null) {
					try {
						inp.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (offset + size > this.size)
				size = (int)(this.size - offset);
			System.arraycopy(unpack_buffer1, (int)offset, dest, 0, size);

			result = size;
		} else {
			// The stream is reopened and skipped up to offset on each call; the result can be less
			// than size at the end of the body.
			SingleBody b = (SingleBody) ((Entity) cur.obj1).getBody();

			int i = 0;
			int j = 0;

			try {
				inp = b.getInputStream();
				while (j < size) {
					int cc = inp.read();
					if (cc == -1)
						break;

					// bytes before offset are read and skipped
					if (i >= offset)
						dest[j++] = (byte) (cc & 0xff);

					if (i > offset + size)
						break;

					i++;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (inp != null)
				try {
					inp.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			result = j;
		}

		return result;
	}

	@Override
	public int getExternalFileSize(int f) {
		int result = 0;
		if (f >= 0 && f < fileList.size()) {
			AlFileZipEntry v = fileList.get(f);
			if (v.uSize >= 0) {
				result = fileList.get(f).uSize;
			} else {
				SingleBody b = (SingleBody) ((Entity) v.obj1).getBody();

				try {
					v.cSize = (int) b.size();
				} catch (IOException e) {
					e.printStackTrace();
				}
				v.uSize = v.cSize;
				result = fileList.get(f).uSize;
			}
		}
		return result;
	}

	@Override
	public int initState(String useless, AlFiles f, ArrayList<AlFileZipEntry> fl) {
		super.initState(useless, f, fl);

		ident = "mht";

		for (int i = 0; i < fileList.size(); i++) {
			if ("text/html".equalsIgnoreCase(fileList.get(i).chmRealName)) {
				fileName = useless;
				size = fileList.get(i).uSize;
				active_file = i;
				break;
			} else if (active_file == -1 && "text/plain".equalsIgnoreCase(fileList.get(i).chmRealName)) {
				fileName = useless;
				size = fileList.get(i).uSize;
				active_file = i;
			}
		}
		usefileName = false;
		// Makes getBuffer take the cached whole-part path.
		useUnpack1 = true;

		return 0;
	}
}
