package com.obrovex.engbook.forpublic;

import java.io.Serializable;

/**
 * Page margins in pixels; with marginInPercent1 they are percents, handed to the engine negated.
 * The Min values are the least top and bottom margins the bars on screen need.
 */
public class AlPublicProfileMargins implements Serializable {
    public int marginLeft = 0;
    public int marginTop = 0;
    public int marginRight = 0;
    public int marginBottom = 0;
    public int marginTopMin = 0;
    public int marginBottomMin = 0;
    public boolean marginInPercent1 = false;
}
