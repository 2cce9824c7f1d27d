package com.obrovex.engbook.forpublic;

/**
 * A font shipped in the assets: its family name and one file per style.
 */
public class EmbeddedFont {
    public final String name;
    public final String regular;
    public final String bold;
    public final String italic;
    public final String boldItalic;

    public EmbeddedFont(String name, String regular, String bold, String italic, String boldItalic) {
        this.name = name;
        this.regular = regular;
        this.bold = bold;
        this.italic = italic;
        this.boldItalic = boldItalic;
    }
}
