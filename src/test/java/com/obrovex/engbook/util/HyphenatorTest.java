package com.obrovex.engbook.util;

import static org.junit.Assert.assertEquals;

import com.obrovex.engbook.forpublic.Counters;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.forpublic.EngineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The shipped English.pattern asset read by Hyphenator: the hyphen points of words.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HyphenatorTest {

    private static String hyphenate(Hyphenator h, String word) {
        char[] text = new char[word.length() + 2];
        word.getChars(0, word.length(), text, 0);
        text[word.length()] = text[word.length() + 1] = ' ';
        byte[] mask = new byte[word.length() + 2];
        h.computeBreaks(text, mask, word.length(), new Counters());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < word.length(); i++) {
            if (i > 0 && mask[i] == '-')
                sb.append('-');
            sb.append(word.charAt(i));
        }
        return sb.toString();
    }

    private static Hyphenator load(EngBookMyType.TAL_HYPH_LANG lang) {
        EngineOptions o = new EngineOptions();
        o.appInstance = RuntimeEnvironment.getApplication();
        o.hyphLang = lang;
        Hyphenator h = new Hyphenator();
        h.init(o);
        return h;
    }

    // The patterns of the chosen language give the hyphen points; the Russian-English ones serve
    // both languages, and without patterns no hyphen is placed.
    @Test
    public void thePatternsOfTheLanguageGiveTheHyphenPoints() {
        Hyphenator h = load(EngBookMyType.TAL_HYPH_LANG.ENGLISH);
        assertEquals("hy-phen-ation", hyphenate(h, "hyphenation"));
        assertEquals("vil-lage", hyphenate(h, "village"));
        assertEquals("Com-put-er", hyphenate(h, "Computer"));
        // no pattern puts a hyphen after a single first letter
        assertEquals("about", hyphenate(h, "about"));

        h = load(EngBookMyType.TAL_HYPH_LANG.ENGRUS);
        assertEquals("hy-phen-ation", hyphenate(h, "hyphenation"));
        // "programma" in Russian: pro-gram-ma
        assertEquals("\u043f\u0440\u043e-\u0433\u0440\u0430\u043c-\u043c\u0430", hyphenate(h, "\u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0430"));

        assertEquals("hyphenation", hyphenate(load(EngBookMyType.TAL_HYPH_LANG.NONE), "hyphenation"));
    }
}
