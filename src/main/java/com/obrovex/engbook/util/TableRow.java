package com.obrovex.engbook.util;

import java.util.ArrayList;

/**
 * One table row: its cells and the text position where it starts.
 */
public class TableRow {
    public int start;
    public final ArrayList<TableCell> cells = new ArrayList<>();
}
