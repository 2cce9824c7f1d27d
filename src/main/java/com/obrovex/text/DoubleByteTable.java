package com.obrovex.text;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Tables of the double-byte code pages, filled pair by pair from the platform's charset. A pair
 * the charset does not map gives '\0'.
 */
final class DoubleByteTable {
    static final int FIRST_LEAD = 0x81;
    static final int FIRST_TRAIL = 0x40;
    static final int TRAILS = 0xfe - FIRST_TRAIL + 1;

    static Charset charset(String... names) {
        for (String n : names) {
            try {
                if (Charset.isSupported(n)) return Charset.forName(n);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    // chars of lead with each trail from firstTrail to lastTrail
    static char[] row(Charset cs, int lead, int firstTrail, int lastTrail) {
        char[] r = new char[lastTrail - firstTrail + 1];
        if (cs == null) return r;
        CharsetDecoder d = cs.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        byte[] pair = new byte[2];
        pair[0] = (byte) lead;
        for (int t = firstTrail; t <= lastTrail; t++) {
            pair[1] = (byte) t;
            try {
                d.reset();
                CharBuffer c = d.decode(ByteBuffer.wrap(pair));
                if (c.length() == 1) r[t - firstTrail] = c.get(0);
            } catch (Exception ignored) {
            }
        }
        return r;
    }

    // leads 0x81-0xFE by trails 0x40-0xFE, row after row
    static char[] build(Charset cs) {
        char[] all = new char[(0xfe - FIRST_LEAD + 1) * TRAILS];
        for (int lead = FIRST_LEAD; lead <= 0xfe; lead++)
            System.arraycopy(row(cs, lead, FIRST_TRAIL, 0xfe), 0, all, (lead - FIRST_LEAD) * TRAILS, TRAILS);
        return all;
    }

    static char get(char[] table, char lead, char trail) {
        if (lead < FIRST_LEAD || lead > 0xfe || trail < FIRST_TRAIL || trail > 0xfe) return '\0';
        return table[(lead - FIRST_LEAD) * TRAILS + trail - FIRST_TRAIL];
    }
}
