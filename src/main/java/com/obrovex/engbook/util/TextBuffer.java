package com.obrovex.engbook.util;

import java.util.Arrays;

public class TextBuffer {
    /**
     * Parallel per-character arrays with capacity entries each (386 at first). hyph has two extra
     * slots.
     */
    public int capacity = 386;
    public int [] positions = new int[386];
    public int [] base_line_up = new int [386];
    public int [] base_line_down = new int [386];
    public long [] flags = new long[386];
    public char [] text = new char[386];
    public int [] widths = new int [386];

    public byte [] hyph = new byte[388];

    public Integer need_flags;
    public int count;
    public int complete;
    /**
     * Either one keeps the last run of a line where it starts, instead of aligning its right edge.
     */
    public boolean noAlign;
    public boolean noJustify;

    /**
     * Doubles the capacity, keeping the contents of every array.
     */
    public static void grow(TextBuffer b) {
        int n = b.capacity * 2;
        b.positions = Arrays.copyOf(b.positions, n);
        b.base_line_up = Arrays.copyOf(b.base_line_up, n);
        b.base_line_down = Arrays.copyOf(b.base_line_down, n);
        b.flags = Arrays.copyOf(b.flags, n);
        b.text = Arrays.copyOf(b.text, n);
        b.widths = Arrays.copyOf(b.widths, n);
        b.hyph = Arrays.copyOf(b.hyph, n + 2);
        b.capacity = n;
    }
}
