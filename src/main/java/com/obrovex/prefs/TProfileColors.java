/*
 * Serializable color set for one profile: int status, line and timing fields, two name strings,
 * and an AlPublicProfileColors object that the constructor creates, so colors is not null on a new
 * instance.
 */
package com.obrovex.prefs;

import com.obrovex.engbook.forpublic.AlPublicProfileColors;

import java.io.Serializable;

public class TProfileColors implements Serializable {
    public TProfileColors() {
        colors = new AlPublicProfileColors();
    }

    public String backgrndName1;
    public String backgrndName2;
    public int colorStatus = -1;
    public int overrideColorStatusBack = 1;
    public int colorStatusBack = -1;
    public int colorLine = -1;
    /**
     * 25*1000 = 25000. The -1 fields above all share the same starting value.
     */
    public int autoscrollTime1 = 25*1000;
    public AlPublicProfileColors colors;
}
