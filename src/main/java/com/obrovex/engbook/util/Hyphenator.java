/*
 * Computes a break and hyphenation mask for a run of text, using pattern tables read from a
 * per-language asset. init or loadPatterns fills charToIndex, tree_table and val_table.
 * computeBreaks classifies each char through the static charClassMap and marks breaks at spaces
 * and CJK text. It then raises mask values from matching patterns, maps pattern digits to hyphen
 * or no-break marks, and drops Cyrillic hyphens too near a word edge. computeBreaksBasic keeps
 * only the classification and space rules. The wordChars and wordIndices buffers are reused by
 * every call, so one instance cannot run two computations at once.
 */
package com.obrovex.engbook.util;

import com.obrovex.engbook.forpublic.Counters;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.forpublic.EngineOptions;
import com.obrovex.text.CharClass;

import java.io.IOException;
import java.io.InputStream;

public class Hyphenator {

  // vowel flags for the Cyrillic letters 0x0430..0x045f
  private static final byte[] classTable = new byte[0x30];

  /**
   * Maps each char below 0x3000 to one of three values: 0 for non-letters, 3 for codes 3 and 6 and
   * hyphen marks, or a letter's lowercase form when that is also below 0x3000. This keeps every
   * letter value a valid charToIndex index.
   */
  private static final char[] charClassMap = new char[0x3000];
  /**
   * Start offset in tree_table of the patterns beginning with a char, or noValue. Each instance
   * keeps its own table, so loading or resetting patterns affects only that instance.
   */
  private final int[] charToIndex = new int[0x3000];

  static {
    for (int i = 0x0430; i < 0x045f; i++) classTable[i - 0x0430] = 0;

    int t;
    t = 'а' - 0x0430; classTable[t] = 2;
    t = 'е' - 0x0430; classTable[t] = 2;
    t = 'и' - 0x0430; classTable[t] = 2;
    t = 'о' - 0x0430; classTable[t] = 2;
    t = 'у' - 0x0430; classTable[t] = 2;
    t = 'ы' - 0x0430; classTable[t] = 2;
    t = 'э' - 0x0430; classTable[t] = 2;
    t = 'ю' - 0x0430; classTable[t] = 2;
    t = 'я' - 0x0430; classTable[t] = 2;
    t = 'ѐ' - 0x0430; classTable[t] = 2;
    t = 'ё' - 0x0430; classTable[t] = 2;
    t = 'є' - 0x0430; classTable[t] = 2;
    t = 'і' - 0x0430; classTable[t] = 2;
    t = 'ї' - 0x0430; classTable[t] = 2;
    t = 'ў' - 0x0430; classTable[t] = 2;

    for (int i = 0; i < 0x3000; i++) {
      charClassMap[i] = '\0';
      if (i == 3 || i == 6) {
        charClassMap[i] = 3;
      } else if (CharClass.isHyphenMark((char)i)) {
        charClassMap[i] = 3;
      } else if (CharClass.isLetter((char)i)) {
        charClassMap[i] = (char)Character.toLowerCase(i);
        if (charClassMap[i] >= 0x3000) {
          charClassMap[i] = (char)i;
        }
      }
    }
  }

  private EngBookMyType.TAL_HYPH_LANG 	language;

  private EngineOptions			settings = null;

  private int								patt_count = 0;
  private char							tree_table[] = null;
  private byte							val_table[] = null;
  /**
   * Indexed like mask: slot 0 and slot len+1 act as virtual spaces, so len can be at most 769.
   */
  private final char[]							wordChars = new char[255 * 3 + 6];
  private final int[]							wordIndices = new int[255 * 3 + 6];
  private final int						noValue;

  public Hyphenator() {
    this.language = EngBookMyType.TAL_HYPH_LANG.NONE;
    this.noValue = -1;
  }

  private int getCharIndex(char c) {
    return charToIndex[c];
  }

  /**
   * Looks for an AUTO_HYPHEN mark in slots 1 through len-1, skipping the virtual slot 0.
   */
  public static boolean containsHyphen(byte[] mask, int len) {
    for (int i = 1; i < len; ++i)
      if (mask[i] == '-')
        return true;
    return false;
  }

  private void resetPatterns() {
    for (int i = 0; i < 0x3000; ++i)
      charToIndex[i] = noValue;

    tree_table = null;
    val_table = null;
  }

  private final char    SPACE_CLASS        = ' ';
  private final char    PUNCTUATION_CLASS  = 0x1;
  private final char    LETTER_CLASS       = 0x41;

  /**
   * Mask values are ordered. Pattern digits '0'..'9' are 0x30..0x39, below NORMAL_HYPHEN ('A') and
   * FREE_BREAK ('B'). Patterns only raise values, so they can lift WORD_BREAK ('8') to '9' but
   * never override the two letter marks.
   */
  private final byte    NO_BREAK           = 0x30;
  private final byte    WORD_BREAK         = 0x38;
  private final byte    FREE_BREAK         = 0x42;

  private final byte    NORMAL_HYPHEN       = 65 /* 0x41   'A' */;
  private final byte    AUTO_HYPHEN         = 45 /* 0x2D  '-' */;

  private final char    SOFT_HYPHEN         = 3;
  private final char    SEPARATOR           = 6;

  /**
   * Precondition: mask holds len+2 slots, text is read up to index len+1, and counters is not
   * null. mask[k] describes text[k-1].
   */
  public void computeBreaks(char[] text, byte[] mask, int len, Counters counters) {
    int		                          i, index, index0;

    wordChars[0] = ' ';
    wordIndices[0] = noValue;

    mask[0] = NORMAL_HYPHEN;

    for (i = 0, index = 1; i < len; ++i, ++index) {
      if (text[i] >= 0x3000) {
        if (CharClass.isCjk(text[i])) {
          wordChars[index] = LETTER_CLASS;
          wordIndices[index] = noValue;
          // A CJK char may break on both sides, and the slot before it also opens when the
          // preceding char is not CJK. A following no-break-before char, or an unbreakable last
          // char, turns the slot back into WORD_BREAK.
          mask[index] = FREE_BREAK;
          if ((i > 0) && !CharClass.isCjk(text[i - 1])) {
            mask[index - 1] = FREE_BREAK;
          }

          if ((i < len - 1) && CharClass.isNoBreakBefore(text[i + 1])) {
            mask[index] = WORD_BREAK;
          }

          if ((i == len - 2) && !CharClass.isCjkBreakable(text[i + 1])) {
            mask[index] = WORD_BREAK;
          }
        } else {
          wordChars[index] = LETTER_CLASS;
          wordIndices[index] = noValue;
          mask[index] = WORD_BREAK;
        }
      } else {
        // Non-letters become word boundaries. Soft hyphens and separators (class 3) are boundaries
        // too, but stay FREE_BREAK so the space rules below leave them alone.
        if (charClassMap[text[i]] == '\0') {
          mask[index] = WORD_BREAK;
          wordChars[index] = SPACE_CLASS;
          wordIndices[index] = noValue;
        } else if (charClassMap[text[i]] == SOFT_HYPHEN || charClassMap[text[i]] == SEPARATOR) {
          wordChars[index] = SPACE_CLASS;
          wordIndices[index] = noValue;
          mask[index] = FREE_BREAK;
        } else {
          mask[index] = NO_BREAK;
          wordChars[index] = charClassMap[text[i]];
          // Letters keep their lowercase form and the start of their patterns in tree_table, or
          // noValue.
          wordIndices[index] = getCharIndex(wordChars[index]);
        }
      }
    }
    wordChars[index] = SPACE_CLASS;
    wordIndices[index] = noValue;
    index0 = index;
    // Slot 1 is set again because the loop may have overwritten it with the first char's class.
    mask[1] = NORMAL_HYPHEN;

    for (index = 1; index <= index0; ++index) {
      // Around each boundary, the slot after it and the two before it get NORMAL_HYPHEN, which
      // outranks every pattern digit, so no automatic hyphen lands there. FREE_BREAK slots are
      // kept.
      if (wordChars[index] == SPACE_CLASS) {
        if ((index + 1 <= len) && (mask[index + 1] != FREE_BREAK))
          mask[index + 1] = NORMAL_HYPHEN;

        if ((index - 1 > 0) && (mask[index - 1] != FREE_BREAK))
          mask[index - 1] = NORMAL_HYPHEN;

        if ((index - 2 > 0) && (mask[index - 2] != FREE_BREAK))
          mask[index - 2] = NORMAL_HYPHEN;
      }

      // found punctuation chars
      if (CharClass.isNoBreakBefore(text[index]) && CharClass.isNoBreakBefore(text[index + 0 - 1]) )
        mask[index + 0] = NORMAL_HYPHEN;
    }

    // Skipped when no table is loaded, as for NONE or a rejected file.
    if (tree_table != null) {
      int pi; // pattern index
      int slen; // length of current pattern string
      int lp; // first pattern value to apply

      int lastPos = len;

      // Each tree_table entry is a length slen followed by slen chars, and val_table holds slen+1
      // digits at the same offsets. Entries are sorted, and the next one starts at pi + slen + 1.
      for (i = lastPos; i >= 0; --i) { // foreach word position (char)
        index = wordIndices[i];
        if (index == noValue)
          continue;

        // An entry of length 1 never reaches the match branch below, whose inner loop starts at
        // offset 1. Its two values are therefore applied here, to slots i-1 and i.
        if (tree_table[index] == PUNCTUATION_CLASS) {
          if (i > 0 && val_table[index] > mask[i -1])
            mask[i - 1] = val_table[index];

          if (val_table[index + 1] > mask[i])
            mask[i] = val_table[index + 1];
        }

        patternloop:
        for (pi = index; pi < patt_count; pi += slen + 1) { // for each matching pattern
          // Entries for one start char are contiguous, so the first entry that does not start with
          // wordChars[i] ends the search for this position.
          slen = tree_table[pi];
          // compare pattern with word
          if (tree_table[pi + 1] != wordChars[i])
            break;

          // The pattern must end no later than the virtual space: i + slen - 1 <= len + 1.
          if (slen <= lastPos - i + 2) {
            for (int offset = 1; offset < slen; offset++) {
              // A smaller pattern char means a later entry may still match; a larger one means, by
              // sort order, none can.
              if (tree_table[pi + offset + 1] < wordChars[i + offset])
                break;
              else if (tree_table[pi + offset + 1] > wordChars[i + offset])
                break patternloop;
              else if (offset == slen - 1) {
                // match
                lp = (i == 0) ? 1 : 0;
                // Values merge by maximum into slots i-1 through i+slen-1, and at i = 0 the first
                // value is skipped so slot -1 is never written. Example: a two-char match at i = 3
                // touches slots 2, 3 and 4.
                for (int c = lp; c <= slen; ++c) {
                  if (val_table[pi + c] > mask[i + c - 1]) {
                    mask[i + c - 1] = val_table[pi + c];
                  }
                }
              }
            }
          }
        }
      }

    }

    // Runs after the patterns, so CJK no-break rules win over any pattern value.
    for (i = 1; i <= len; ++i) {
      if (text[i] >= 0x3000 && CharClass.isNoBreakBefore(text[i])) {
        mask[i] = NO_BREAK; // no break before this char
      }

      if (text[i] >= 0x3000 && CharClass.isNoBreakAfter(text[i]) && i < len)
        mask[i + 1] = NO_BREAK; // no break after this char

      // even pattern values forbid a break, odd ones allow a hyphen
      switch (mask[i]) {
        case 0x30:
        case 0x32:
        case 0x34:
        case 0x36:
        case 0x38:
          mask[i] = NO_BREAK;
          break;
        case 0x31:
        case 0x33:
        case 0x35:
        case 0x37:
        case 0x39:
          mask[i] = AUTO_HYPHEN;
          break;
      }
    }

    int vowels = 0;
    int conso = 0;

    // a hyphen needs a vowel and a consonant, or two vowels, on its side of the word
    index = 1;
    // Counts letters since the last boundary up to slot len-2. It stops for good at the first char
    // outside 'а'..'џ', so it covers only a leading run of Cyrillic text.
    while (index < len - 1) {
      index0 = index;
      if (wordChars[index0] == SPACE_CLASS) {
        vowels = 0;
        conso = 0;
      } else if (wordChars[index0] < 'а' || wordChars[index0] > 'џ')
        break;
      else {
        if (classTable[wordChars[index0] - 0x0430] == 2)
          vowels++;
        else
          conso++;

        // Example for стол: at с and т no vowel has been seen yet, so hyphens there become
        // NORMAL_HYPHEN. At о one vowel and two consonants have been seen, so a hyphen is kept.
        if ((vowels <= 0 || conso <= 0) && vowels <= 1 && mask[index0]==AUTO_HYPHEN)
          mask[index0] = NORMAL_HYPHEN;
      }
      ++index;
    }

    vowels = 0;
    conso = 0;

    // Counting down from len covers the letters at and after each slot, so short word endings lose
    // their hyphens as well.
    index = len;
    while (index > 0) {
      index0 = index;
      if (wordChars[index0] == SPACE_CLASS) {
        vowels = 0;
        conso = 0;
      } else if (wordChars[index0] < 'а' || wordChars[index0] > 'џ')
        break;
      else {
        if (classTable[wordChars[index0] - 0x0430] == 2)
          vowels++;
        else
          conso++;

        if ((vowels <= 0 || conso <= 0) && vowels <= 1 && mask[index0]==AUTO_HYPHEN)
          mask[index0] = NORMAL_HYPHEN;
      }
      --index;
    }

    // Sets bit 0 of count instead of incrementing it, so repeated calls leave the same value.
    counters.count |= 1;
  }

  /**
   * Applies the classification and boundary rules of computeBreaks without patterns, and letters
   * keep their raw char. No AUTO_HYPHEN is ever written, so containsHyphen finds nothing in this
   * output.
   */
  public void computeBreaksBasic(char[] text, byte[] mask, int len, Counters counters) {
    int		                          i, index;

    mask[0] = NORMAL_HYPHEN;
    wordChars[0] = ' ';

    for (i = 0, index = 1; i < len; ++i, ++index) {
      if (text[i] >= 0x3000) {
        if (CharClass.isCjk(text[i])) {
          wordChars[index] = LETTER_CLASS;
          wordIndices[index] = noValue;
          mask[index] = FREE_BREAK;
          if ((i > 0) && !CharClass.isCjk(text[i - 1])) {
            mask[index - 1] = FREE_BREAK;
          }

          if ((i < len - 1) && CharClass.isNoBreakBefore(text[i + 1])) {
            mask[index] = WORD_BREAK;
          }

          if ((i == len - 2) && !CharClass.isCjkBreakable(text[i + 1])) {
            mask[index] = WORD_BREAK;
          }
        } else {
          wordChars[index] = LETTER_CLASS;
          wordIndices[index] = noValue;
          mask[index] = WORD_BREAK;
        }
      } else {
        if (charClassMap[text[i]] == '\0') {
          mask[index] = NO_BREAK;
          wordChars[index] = SPACE_CLASS;
        } else if (charClassMap[text[i]] == SOFT_HYPHEN || charClassMap[text[i]] == SEPARATOR) {
          wordChars[index] = SPACE_CLASS;
          mask[index] = FREE_BREAK;
        } else {
          mask[index] = NO_BREAK;
          wordChars[index] = text[i];
        }
      }
    }

    wordChars[index] = SPACE_CLASS;
    mask[1] = NORMAL_HYPHEN;

    for (i = 1; i <= index; ++i) {
      if (wordChars[i] == SPACE_CLASS) {
        if ((i + 1 <= len) && (mask[i + 1] != FREE_BREAK))
          mask[i + 1] = NORMAL_HYPHEN;

        if ((i - 1 > 0) && (mask[i - 1] != FREE_BREAK))
          mask[i - 1] = NORMAL_HYPHEN;

        if ((i - 2 > 0) && (mask[i - 2] != FREE_BREAK))
          mask[i - 2] = NORMAL_HYPHEN;
      }
    }

    counters.count |= 1;
  }

  public int init(EngineOptions _settings) {
    // Resetting language first defeats the same-language check in loadPatterns, so any language
    // other than NONE is reloaded even if it is already loaded. The result is always 0.
    language = EngBookMyType.TAL_HYPH_LANG.NONE;
    settings = _settings;
    loadPatterns(settings.hyphLang);

    return 0;
  }

  public void loadPatterns(EngBookMyType.TAL_HYPH_LANG _language) {
    if (language == _language)
      return;

    resetPatterns();
    language = _language;

    String fname = "";

    switch (language) {
      case RUSSIAN: fname = "Russian.pattern"; break;
      case ENGLISH: fname = "English.pattern"; break;
      case ENGRUS:  fname = "Russian-English.pattern"; break;
      case RUSGERMAN: fname = "Russian-German.pattern"; break;
      case UKRAINIAN: fname = "Ukrainian.pattern"; break;
      case ANCIENT_GREEK: fname = "Ancient_Greek.pattern"; break;
      case BULGARIAN: fname = "Bulgarian.pattern"; break;
      case CZECH: fname = "Czech.pattern"; break;
      case DANISH: fname = "Danish.pattern"; break;
      case DUTCH: fname = "Dutch.pattern"; break;
      case FINNISH: fname = "Finnish.pattern"; break;
      case FRENCH: fname = "French.pattern"; break;
      case GERMAN: fname = "German.pattern"; break;
      case HUNGARIAN: fname = "Hungarian.pattern"; break;
      case ICELANDIC: fname = "Icelandic.pattern"; break;
      case IRISH: fname = "Irish.pattern"; break;
      case ITALIAN: fname = "Italian.pattern"; break;
      case MODERNGREEK: fname = "ModernGreek.pattern"; break;
      case POLISH: fname = "Polish.pattern"; break;
      case PORTUGUESE: fname = "Portuguese.pattern"; break;
      case ROMAN: fname = "Roman.pattern"; break;
      case SLOVAK: fname = "Slovak.pattern"; break;
      case SLOVENIAN: fname = "Slovenian.pattern"; break;
      case SPANISH: fname = "Spanish.pattern"; break;
      case SWEDISH: fname = "Swedish.pattern"; break;

      // Unlisted languages such as NONE return here with the tables already cleared, which turns
      // off the pattern stage of computeBreaks.
      default:
        return;
    }

    try {
      InputStream pfile = settings.appInstance.getAssets().open(fname);

      // Header fields are little-endian 32-bit values: a fixed signature, then the table length,
      // then the number of index entries.
      int signature = pfile.read() + (pfile.read() << 8) + (pfile.read() << 16) + (pfile.read() << 24);
      if (signature == 0x30686c61) {
        patt_count = pfile.read() + (pfile.read() << 8) + (pfile.read() << 16) + (pfile.read() << 24);
        int ind_count = pfile.read() + (pfile.read() << 8) + (pfile.read() << 16) + (pfile.read() << 24);

        // An out-of-range header leaves the tables null, so the language is recorded but
        // hyphenates without patterns.
        if (patt_count > 0 && patt_count <= 0xfffff && ind_count > 0 && ind_count <= 255) {
          for (int i = 0x0; i < 0x3000; ++i)
            charToIndex[i] = noValue;

          char ct;
          int  patternStart;
          for (int i = 0; i < ind_count; ++i) {
            ct = (char) (pfile.read() + (pfile.read() << 8)); // index character
            patternStart = pfile.read() + (pfile.read() << 8) + (pfile.read() << 16) + (pfile.read() << 24);

            // Index chars at or above 0x3000 are dropped because charToIndex cannot hold them.
            if (ct < 0x3000)
              charToIndex[ct] = patternStart;
          }

          // The extra zero slot in each table keeps a read one past the last entry in range, such
          // as val_table[index + 1] for a final one-char entry.
          tree_table = new char[patt_count+1];
          val_table = new byte[patt_count+1];

          for (int i = 0; i < patt_count; ++i) {
            ct = (char) (pfile.read() + (pfile.read() << 8));
            tree_table[i] = ct;
          }
          tree_table[patt_count] = 0;
          pfile.read(val_table);
          val_table[patt_count] = 0;
        }
      }

      pfile.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void finalize() throws Throwable {
    resetPatterns();

    super.finalize();
  }
}
