package com.obrovex.engbook.util;

public class AlOneWord {
    /**
     * Parallel per-character arrays with 386 entries each. hyph has two extra slots.
     */
    public final int [] pos = new int[386];
    public final int [] base_line_up = new int [386];
    public final int [] base_line_down = new int [386];
    public final long [] style = new long[386];
    public final char [] text = new char[386];
    public final int [] width1 = new int [386];

    public final byte [] hyph = new byte[388];

    public Integer need_flags;
    public int count;
    public int complete;
}
