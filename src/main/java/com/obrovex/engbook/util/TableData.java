package com.obrovex.engbook.util;

import java.util.ArrayList;

/**
 * A table while it is read and once it is complete. depth counts the open table tags, so nested
 * tables are read as the text of the outer one. startPos and endPos are the source positions of
 * the table, startLength the text position of its start.
 */
public class TableData {
    public int depth = 0;
    public int startPos = 0;
    public int endPos = 0;
    public int startLength = 0;
    public int firstParagraph = 0;
    public int rowNumber = 0;
    public int rowCount = 0;
    /**
     * "*" when the table has no title.
     */
    public String title = "";
    /**
     * Set when the table is shown as plain text rather than as a grid.
     */
    public boolean plain = false;
    /**
     * Column indexes ordered by width, narrowest first.
     */
    public int[] columnOrder = null;
    public final ArrayList<TableRow> rows = new ArrayList<>();

    /**
     * Drops the rows that got no cell, so every row left has a place in the grid.
     */
    public void finish() {
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).cells.isEmpty())
                rows.remove(i);
        }
    }
}
