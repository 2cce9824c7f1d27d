package com.obrovex.engbook.allstyles;

/**
 * The sheets AlCSSHtml.initDefaults parses before a format's own: baseCss for the tags every
 * format shares, then customCss (the user's, none by default).
 */
public class DefaultStyles {
    public static String baseCss = "b, strong {font-weight:bold;}\r\n" +
            "i, em, emphasis, dfn, var {font-style:italic;}\r\n" +
            "u, ins {text-decoration:underline;}\r\n" +
            "s, strike, strikethrough, del {text-decoration:line-through;}\r\n" +
            "sup {vertical-align:super;}\r\n" +
            "sub {vertical-align:sub;}\r\n" +
            "h1, h2, h3, h4, h5, h6 {font-weight:bold;}\r\n" +
            "center {text-align:center;}\r\n" +
            "head, script, style, binary {display:none;}\r\n";

    public static String customCss = null;
}
