/*
 * Serializable bag of text-style settings: long parameter words for titles, paragraphs and notes,
 * two double font sizes, and imageback1, which defaults to 0xffffff.
 */
package com.obrovex.engbook.util;

import java.io.Serializable;

public class AlDeafultTextParameters implements Serializable {
    public long flet_par_;
    public long title_par;
    public long p_par;
    public long p_prop_1;
    public long p_prop_2;
    public long p_prop_3;

    public double sup_fontsize;

    public int		imageback1 = 0xffffff;

    public double   table_fontsize;

    public long notes_par_0;
    public long notes_prop1;
    public long notes_prop2;
    public long notes_prop3;
}
