/*
 * Abstract base for catalog connections. Subclasses supply connect, getDataLength and close, and
 * they share the package-visible lastError and respCode fields. getUrl builds a java.net.URL after
 * percent-encoding every non-ASCII character as UTF-8 bytes. The query part, from the first '?',
 * is encoded first, and then encodeURL applies the same rule to the whole string. A malformed
 * result gives null rather than an exception.
 */
package com.obrovex.viscomp.dialogs.openfile.OPDSUtils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class OPDSConnectionBase  {
        static final int AUTH_NONE = 0;
        static final int AUTH_BASIC = 1;
        static final int AUTH_DIGEST = 2;
        static final int AUTH_UNK = 3;
        /**
         * Both fields start empty (null and 0) and are visible to subclasses in this package.
         */
        String lastError = null;
        int respCode = 0;

        abstract InputStream connect(OPDSCatalogData catalog, String url);
        abstract int getDataLength();
        abstract void close();

        // Percent-encodes non-ASCII characters as UTF-8 byte sequences.
        private static String encodeURL(String url) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < url.length(); i++) {
                char c = url.charAt(i);
                if (Character.isHighSurrogate(c) && i + 1 < url.length()
                        && Character.isLowSurrogate(url.charAt(i + 1))) {
                    // A valid surrogate pair is joined into one code point and written as four
                    // bytes, and the index skips the low surrogate.
                    int cp = Character.toCodePoint(c, url.charAt(++i));
                    sb.append(String.format("%%%02x%%%02x%%%02x%%%02x",
                            (cp >> 18 & 0x7) | 0xf0,
                            (cp >> 12 & 0x3f) | 0x80,
                            (cp >> 6 & 0x3f) | 0x80,
                            (cp & 0x3f) | 0x80));
                } else if (c > '\u07ff') {
                    sb.append(String.format("%%%02x%%%02x%%%02x",
                            (((int) c) >> 12 & 0xf) | 0xe0,
                            (((int) c) >> 6 & 0x3f) | 0x80,
                            (((int) c) & 0x3f) | 0x80));
                } else if (c >= '\u0080') {
                    sb.append(String.format("%%%02x%%%02x",
                            (((int) c) >> 6 & 0x3f) | 0xc0,
                            (((int) c) & 0x3f) | 0x80));
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

    URL getUrl(String u) {
        try {
            // Only the text from the first '?' onward is re-encoded here, with the same byte rules
            // as encodeURL.
            int qPosition = u.indexOf('?');
            if (qPosition != -1) {
                String s = u.substring(qPosition);
                StringBuilder sb = new StringBuilder();
                boolean isReplaced = false;
                sb.setLength(0);
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (Character.isHighSurrogate(c) && i + 1 < s.length()
                            && Character.isLowSurrogate(s.charAt(i + 1))) {
                        int cp = Character.toCodePoint(c, s.charAt(++i));
                        sb.append(String.format("%%%02x%%%02x%%%02x%%%02x",
                                (cp >> 18 & 0x7) | 0xf0,
                                (cp >> 12 & 0x3f) | 0x80,
                                (cp >> 6 & 0x3f) | 0x80,
                                (cp & 0x3f) | 0x80));
                        isReplaced = true;
                    } else if (c > '\u07ff') {
                        sb.append(String.format("%%%02x%%%02x%%%02x",
                                (((int) c) >> 12 & 0xf) | 0xe0,
                                (((int) c) >> 6 & 0x3f) | 0x80,
                                (((int) c) & 0x3f) | 0x80));
                        isReplaced = true;
                    } else if (c >= '\u0080') {
                        sb.append(String.format("%%%02x%%%02x",
                                (((int) c) >> 6 & 0x3f) | 0xc0,
                                (((int) c) & 0x3f) | 0x80));
                        isReplaced = true;
                    } else
                        sb.append(c);
                }
                // The query is spliced back in only if some character was encoded; otherwise u is
                // left as it was.
                if (isReplaced) u = u.substring(0, qPosition) + sb.toString();
            }

            // By this point the query is already ASCII, so this pass changes only non-ASCII
            // characters before the '?'.
            String newU = encodeURL(u);
            if (!newU.equals(u)) u = newU;
            return new URL(u);
        } catch (MalformedURLException e) {
            // The exception is only printed, so callers must handle a null URL.
            e.printStackTrace();
        }

        return null;
    }

}
