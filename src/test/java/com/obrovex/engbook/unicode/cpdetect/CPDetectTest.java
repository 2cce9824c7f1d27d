/*
 * Checks that CPDetect.handleData names the Windows code-page number of 8-bit encoded text, and
 * that CharClass.nextChar turns those bytes back into the same text. Each case encodes a string
 * with a JDK charset, gives all its bytes to a new detector, then checks the returned number and
 * the decoded result.
 */
package com.obrovex.engbook.unicode.cpdetect;

import static org.junit.Assert.assertEquals;

import com.obrovex.engbook.forpublic.IntHolder;
import com.obrovex.text.CharClass;

import org.junit.Test;

import java.nio.charset.Charset;

public class CPDetectTest {

    /**
     * One Cyrillic text serves three pages, so the detector must tell apart three byte layouts of
     * the same letters.
     */
    private static final String RUSSIAN = "Утром над рекой стоял густой туман, и старый паромщик долго не решался "
            + "отчаливать от берега. Он знал каждую мель на этом участке, но в такую погоду даже опытный человек "
            + "может сбиться с пути. На другой стороне его ждали двое путников с тяжёлыми мешками; они приехали "
            + "из города ещё вечером и переночевали в избе у мельника. Когда солнце наконец поднялось над лесом, "
            + "туман начал редеть, и паромщик взялся за весло. Вода была холодной и тёмной, лодка медленно "
            + "двигалась против течения. Путники рассказали ему, что в городе открылась новая библиотека, где "
            + "можно читать книги бесплатно, и что зимой туда привезут целую подводу журналов. Паромщик слушал "
            + "молча, а потом сказал, что сам давно хотел научиться читать, да всё не было времени.";

    /**
     * The loop ends only because nextChar moves pos past the bytes it reads on each call.
     */
    private static String decode(byte[] b, int cp) {
        StringBuilder sb = new StringBuilder();
        IntHolder pos = new IntHolder(0);
        while (pos.value < b.length)
            sb.append(CharClass.nextChar(cp, b, pos));
        return sb.toString();
    }

    // A Russian text in each of its 8-bit code pages, and a Polish one, are told apart and read back unchanged.
    @Test
    public void detectsAndDecodesEightBitCodePages() {
        String polish = "Rano nad rzeką stała gęsta mgła i stary przewoźnik długo nie odważył się odbić od brzegu.";
        // Each row holds the JDK charset name, the expected code-page number as text, and the
        // sample; KOI8-R, for example, must come back as 20866.
        String[][] pages = {{"windows-1251", "1251", RUSSIAN}, {"KOI8-R", "20866", RUSSIAN}, {"IBM866", "866", RUSSIAN},
                {"windows-1250", "1250", polish}};
        for (String[] p : pages) {
            byte[] b = p[2].getBytes(Charset.forName(p[0]));
            // A new detector per row keeps state from one page out of the next; the length passed
            // covers the whole array.
            int cp = new CPDetect().handleData(b, b.length);
            // The charset name is the assertion message, so a failure names its row.
            assertEquals(p[0], Integer.parseInt(p[1]), cp);
            assertEquals(p[0], p[2], decode(b, cp));
        }
    }
}
