package com.obrovex.engbook.forpublic;

/**
 * What the page renderer is configured with: how pages are counted and the drawing scale.
 */
public class PageSetup {
    public EngBookMyType.TAL_SCREEN_PAGES_COUNT pagesCount = EngBookMyType.TAL_SCREEN_PAGES_COUNT.SCREEN;
    public float scale = 1.0f;
}
