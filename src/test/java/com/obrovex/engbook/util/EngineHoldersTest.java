package com.obrovex.engbook.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EngineHoldersTest {

    // Frames are reused: a push copies the parent into the slot, so a frame must not share the
    // class list of its parent.
    @Test
    public void pushedFrameOwnsItsAttributes() {
        StateStack stack = new StateStack(null);
        AttrSet parentClasses = new AttrSet();
        parentClasses.addClass(5);
        stack.frames[0].style = 0x10L;
        stack.pushFrame(7, parentClasses);
        stack.pushFrame(8, null);

        assertEquals(2, stack.top);
        assertEquals(1, stack.frames[1].attrs.count);
        assertEquals(0, stack.frames[2].attrs.count);
        assertEquals(8, stack.frames[2].tag);
        assertEquals(0x10L, stack.frames[2].style);
    }

    // A right-to-left line longer than the first buffer is reversed in full once the buffers grow.
    @Test
    public void grownBufferKeepsTextForReordering() {
        TextBuffer b = new TextBuffer();
        b.text[0] = '\u05d0';
        TextBuffer.grow(b);
        assertEquals('\u05d0', b.text[0]);
        assertTrue(b.capacity > 386 && b.hyph.length == b.capacity + 2);

        int n = 500;
        for (int i = 0; i < n; i++) {
            b.text[i] = (i % 5 == 4) ? ' ' : (char) ('\u05d0' + i % 5);
            b.positions[i] = i;
        }
        b.count = n;
        assertTrue(new TextLayoutProcessor().layoutText(b));
        // words change places, letters inside a word keep their order
        assertEquals(n - 1, b.positions[0]);
        assertEquals(0, b.positions[n - 4]);
        assertEquals(3, b.positions[n - 1]);
    }

    // Rows that got no cell are left out of the table grid.
    @Test
    public void finishedTableKeepsRowsWithCells() {
        TableData t = new TableData();
        TableRow full = new TableRow();
        full.cells.add(new TableCell());
        t.rows.add(new TableRow());
        t.rows.add(full);
        t.rows.add(new TableRow());
        t.finish();
        assertEquals(1, t.rows.size());
        assertEquals(full, t.rows.get(0));
    }
}
