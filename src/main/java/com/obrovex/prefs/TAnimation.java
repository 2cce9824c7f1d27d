/*
 * Serializable holder for a page-turn animation setting: a packed type value, a time and two
 * display flags.
 */
package com.obrovex.prefs;

import java.io.Serializable;

public class TAnimation implements Serializable {
    public final static int SCROLL_AUTO = 8;
    public final static int SCROLL_FINGER = 16;

    /**
     * The low three bits of type hold the animation kind, while SCROLL_AUTO (8) and SCROLL_FINGER
     * (16) are flag bits above them. SCROLL_MASKALL (31) covers all five bits.
     */
    public final static int SCROLL_MASKTYPE = 7;
    public final static int SCROLL_MASKALL = 31;

    public int type;
    public int time;
    public int always = 1; // 0 - none, 1 - always, 2 - if face & back have one style
    public boolean useBackPage1 = true;

    /**
     * Masks off the flag bits first, so type 9 (SCROLL_AUTO plus kind 1) gives 9 & 7 = 1 and
     * returns true. Only kinds 0 and 1 return true.
     */
    public boolean useOpenGLScroll() {
        int t = type & SCROLL_MASKTYPE;

        return t == 0 || t == 1;
    }
}
