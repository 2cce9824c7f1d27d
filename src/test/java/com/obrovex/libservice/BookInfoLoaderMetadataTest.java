package com.obrovex.libservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.obrovex.engbook.forpublic.BookMetadata;
import com.obrovex.engbook.forpublic.FormatSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class BookInfoLoaderMetadataTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // The book info popup shows what a scan puts into BookMetadata.
    @Test
    public void scanFillsTheFieldsTheDialogsRead() throws Exception {
        String fb2 = "<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description><title-info>"
                + "<author><first-name>Ivan</first-name><last-name>Petrov</last-name></author>"
                + "<book-title>Test Book</book-title><lang>ru</lang></title-info></description>"
                + "<body><section><p>Text</p></section></body></FictionBook>";
        File f = tmp.newFile("b.fb2");
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(fb2.getBytes(StandardCharsets.UTF_8));
        }
        FormatSettings fs = new FormatSettings();
        fs.needExtendedData1 = true;

        BookMetadata md = new BookInfoLoader().getBookInfo(f.getAbsolutePath(), fs, false);

        assertNotNull(md);
        assertEquals("Test Book", md.title);
        assertEquals("ru", md.language);
        assertEquals(0, md.archiveBookCount);
        assertEquals(f.length(), md.fileSize);
        assertEquals(f.getAbsolutePath(), md.fullRealName);
    }
}
