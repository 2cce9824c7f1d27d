package com.obrovex.engbook.forpublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obrovex.text.CharClass;

import org.junit.Test;

public class ForpublicTypesTest {

    // The settings store the hyphenation language as its ordinal and rebuild it with fromInt.
    @Test
    public void hyphenationLanguageSurvivesItsStoredOrdinal() {
        for (EngBookMyType.TAL_HYPH_LANG l : EngBookMyType.TAL_HYPH_LANG.values())
            assertEquals(l, EngBookMyType.TAL_HYPH_LANG.fromInt(l.ordinal()));
        // values saved by earlier versions keep their meaning: 0..25 in a fixed order
        assertEquals(EngBookMyType.TAL_HYPH_LANG.NONE, EngBookMyType.TAL_HYPH_LANG.fromInt(0));
        assertEquals(EngBookMyType.TAL_HYPH_LANG.ENGRUS, EngBookMyType.TAL_HYPH_LANG.fromInt(3));
        assertEquals(EngBookMyType.TAL_HYPH_LANG.SWEDISH, EngBookMyType.TAL_HYPH_LANG.fromInt(25));
        assertEquals(EngBookMyType.TAL_HYPH_LANG.NONE, EngBookMyType.TAL_HYPH_LANG.fromInt(26));
        assertEquals(EngBookMyType.TAL_HYPH_LANG.NONE, EngBookMyType.TAL_HYPH_LANG.fromInt(-1));
    }

    // A book found inside nested archives is recorded under its file on disk, with the entry
    // names joined by character 1, the form the reader opens.
    @Test
    public void nestedArchiveEntryGetsJoinedBookPath() {
        BookFile disk = new BookFile();
        disk.path = "/sd/books/a.zip";
        disk.size = 1000;
        disk.date = 77;
        assertEquals("/sd/books/a.zip", disk.getBookPath());
        assertEquals("a.zip", disk.getFileName());

        BookFile inner = new BookFile();
        inner.copyFrom(disk);
        inner.entryName = "/in.zip";
        BookFile book = new BookFile();
        book.copyFrom(inner);
        assertNull(book.entryName);
        book.entryName = "/b.txt";

        assertEquals("/sd/books/a.zip\u0001/in.zip\u0001/b.txt", book.getBookPath());
        assertEquals("b.txt", book.getFileName());
        // the files table keys on the disk file
        assertEquals("/sd/books/a.zip", book.path);
        assertEquals(1000, book.size);
        assertEquals(77, book.date);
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
