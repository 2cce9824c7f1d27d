package com.obrovex.engbook.forpublic;

/**
 * One table-of-contents entry: its title, text position and nesting level.
 */
public class ContentItem {
    public String name = null;
    public int position = 0;
    public int level = 0;

    public static ContentItem create(String name, int position, int level) {
        ContentItem result = new ContentItem();
        result.name = name;
        result.position = position;
        result.level = level;

        return result;
    }
}
