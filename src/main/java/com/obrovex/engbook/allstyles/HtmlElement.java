package com.obrovex.engbook.allstyles;

/**
 * One CSS length. unit: 0 not a length, 1 px, 2 %, 3 em, 4 a bare number, 5 rem. Absolute
 * lengths (pt, pc, in, cm, mm) are given in px, and ex and ch as half an em.
 */
public class HtmlElement {
    public double value;
    public int unit;

    public void copyFrom(HtmlElement e) {
        value = e.value;
        unit = e.unit;
    }

    /**
     * Reads the first value of sb into el and returns how many chars it took, the spaces after it
     * included, so that a shorthand can be read value after value.
     */
    public static int consumeValue(HtmlElement el, StringBuilder sb) {
        int len = sb.length();
        int i = 0;
        el.value = 0;
        el.unit = 0;

        while (i < len && sb.charAt(i) <= ' ') i++;
        int start = i;
        while (i < len && sb.charAt(i) > ' ') i++;
        int end = i;
        while (i < len && sb.charAt(i) <= ' ') i++;

        int n = start;
        if (n < end && (sb.charAt(n) == '+' || sb.charAt(n) == '-')) n++;
        int digits = n;
        while (n < end && (Character.isDigit(sb.charAt(n)) || sb.charAt(n) == '.')) n++;
        if (n == digits) return i;

        try {
            el.value = Double.parseDouble(sb.substring(start, n));
        } catch (NumberFormatException e) {
            return i;
        }

        String u = sb.substring(n, end).toLowerCase();
        switch (u) {
            case "": el.unit = 4; break;
            case "px": el.unit = 1; break;
            case "%": el.unit = 2; break;
            case "em": el.unit = 3; break;
            case "rem": el.unit = 5; break;
            case "ex":
            case "ch": el.unit = 3; el.value /= 2; break;
            case "pt": el.unit = 1; el.value = el.value * 4 / 3; break;
            case "pc": el.unit = 1; el.value *= 16; break;
            case "in": el.unit = 1; el.value *= 96; break;
            case "cm": el.unit = 1; el.value = el.value * 96 / 2.54; break;
            case "mm": el.unit = 1; el.value = el.value * 96 / 25.4; break;
            default: el.value = 0; break;
        }
        return i;
    }
}
