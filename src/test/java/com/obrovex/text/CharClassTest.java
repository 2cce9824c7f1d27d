package com.obrovex.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrovex.engbook.forpublic.IntHolder;
import com.obrovex.engbook.forpublic.ListValuesProvider;

import org.junit.Test;

import java.nio.charset.Charset;

public class CharClassTest {

    // The library stores toSearchUpper(title) and matches toSearchUpper(query) inside it with LIKE.
    @Test
    public void searchFoldingMatchesRegardlessOfCase() {
        String stored = CharClass.toSearchUpper("Война и мир. Straße");
        assertTrue(stored.contains(CharClass.toSearchUpper("и МиР")));
        assertTrue(stored.contains(CharClass.toSearchUpper("straße")));
        assertFalse(stored.contains(CharClass.toSearchUpper("миры")));
        // char by char, so indexes found in the folded text hold in the original
        assertEquals("Война и мир. Straße".length(), stored.length());

        // list filters and sort keys: case and ё are folded
        assertTrue(CharClass.normalize("Ёлка и ЁЖ").contains(CharClass.normalize("еЛКА")));
        assertEquals(CharClass.normalize("ежик"), CharClass.normalize("Ёжик"));
    }

    // The RTF and DOC readers decode the CJK code pages pair by pair.
    @Test
    public void decodesDoubleByteCodePages() {
        String[][] pages = {{"GBK", "936", "中文书籍"}, {"Big5", "950", "中文書籍"}, {"x-windows-949", "949", "한국어 책"},
                {"windows-31j", "932", "日本語の本ｶﾅ"}};
        for (String[] p : pages) {
            byte[] b = ("a" + p[2] + "z").getBytes(Charset.forName(p[0]));
            StringBuilder sb = new StringBuilder();
            IntHolder pos = new IntHolder(0);
            while (pos.value < b.length)
                sb.append(CharClass.nextChar(Integer.parseInt(p[1]), b, pos));
            assertEquals(p[0], "a" + p[2] + "z", sb.toString());
        }
    }

    // The code page list of the settings offers only pages the readers can decode.
    @Test
    public void listedCodePagesAreDecodable() {
        String[] names = ListValuesProvider.getCodePageNames();
        int[] values = ListValuesProvider.getCodePageValues();
        assertEquals(names.length, values.length);
        for (int cp : values)
            assertEquals(cp, CharClass.codePageFromNumber((char) cp));
    }
}
