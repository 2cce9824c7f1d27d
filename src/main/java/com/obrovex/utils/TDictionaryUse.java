/*
 * Sends a word or phrase picked in the reader to an external dictionary or translation app chosen
 * in the preferences. The single entry point, showDict, takes the target id from the word or
 * phrase setting and normalizes the text. It then appends the text to a history file on the card,
 * optionally strips punctuation, and builds an Intent for the target, trying fallback components
 * when the first one does not resolve. Availability is checked through
 * TCustomDevice.isIntentAvailable before launching, and an unavailable target or a failed launch
 * ends in a toast rather than a thrown exception. The class keeps no state of its own and reads
 * everything else from mainApp.
 */
package com.obrovex.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.obrovex.text.CharClass;
import com.obrovex.mainApp;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Static helper only; every value it needs comes from the arguments or from mainApp.
 */
public class TDictionaryUse {

    /**
     * Action and extra keys that the target apps listen for; each is used only in the branch for
     * its own target.
     */
    private final static String LINGVO_WORD = "com.abbyy.mobile.lingvo.intent.extra.TEXT";
    private final static String FREEDICT_WORD = "com.abbyy.mobile.lingvo.intent.extra.TEXT";
    private final static String LINGVO_ACTION = "com.abbyy.mobile.lingvo.intent.action.TRANSLATE";

    private final static String FREEDICT_ACTION = "org.freedictionary.MainActivity";

    private final static String FORA_PICK_RESULT_ACTION = "com.ngc.fora.action.LOOKUP";
    private final static String FORAPRO_PICK_RESULT_ACTION = "com.ngc.fora.android.action.LOOKUP";
    private final static String FORA_EXTRA_QUERY = "HEADWORD";

    private final static String DICTAN_CATEGORY = "info.softex.dictan.EXTERNAL_DISPATCHER";
    private final static String DICTAN_ARTICLE_WORD = "article.word";

    private final static String COLORDICT_SEARCH_ACTION = "colordict.intent.action.SEARCH";
    private final static String COLORDICT_EXTRA_QUERY = "EXTRA_QUERY";
    private final static String COLORDICT_EXTRA_FULLSCREEN = "EXTRA_FULLSCREEN";
    private final static String COLORDICT_EXTRA_MARGIN_LEFT = "EXTRA_MARGIN_LEFT";
    private final static String COLORDICT_EXTRA_MARGIN_TOP = "EXTRA_MARGIN_TOP";
    private final static String COLORDICT_EXTRA_MARGIN_BOTTOM = "EXTRA_MARGIN_BOTTOM";

    /**
     * Upper bound on a single word's length; phrases are exempt from it.
     */
    private final static int MAX_WORD_LEN = 4096;

    /**
     * Target ids compared against the dictionaryWord and dictionaryPhrase preference values; the
     * numbering has gaps, and DICT_ONYXALL and DICT_ONYX_FLOW sit out of sequence, so match on the
     * constants and never on order.
     */
    public final static int DICT_COLORDICT = 2;
    public final static int DICT_FORA = 3;
    public final static int DICT_DICTAN = 4;
    public final static int DICT_LINGVO = 5;
    public final static int DICT_FREEDICT = 6;
    public final static int DICT_HEDGEDICT = 7;
    public final static int DICT_AARD = 8;
    public final static int DICT_QUICKDICT = 9;
    public final static int DICT_ONYXDICT = 11;
    public final static int DICT_DICT = 12;
    public final static int DICT_ONYXALL = 20;
    public final static int DICT_FIND_GOOGLECOM = 13;

    public final static int DICT_GOOGLETRANSLATE_STD = 14;
    public final static int DICT_YANDEXTRANSLATE_STD = 15;
    public final static int DICT_GOOGLETRANSLATE_FLOW = 16;
    public final static int DICT_YANDEXTRANSLATE_FLOW = 17;

    public final static int DICT_ONYX_FLOW = 21;

    /**
     * context is used only for the availability checks, while act shows the toasts, launches the
     * target and, for DICT_GOOGLETRANSLATE_FLOW, supplies the package manager. trim asks for
     * punctuation to be stripped, and phrase selects the phrase setting, the phrase history file
     * and the looser cleanup rules.
     */
    public static void showDict(String stWord, Context context, Activity act, boolean trim, boolean phrase) {
        int dict = mainApp.prefs.options.dictionaryWord;
        if (phrase) {
            dict = mainApp.prefs.options.dictionaryPhrase;
            // A phrase setting of -1 means the phrase target is unset, so the word target is used
            // instead.
            if (dict == -1) {
                dict = mainApp.prefs.options.dictionaryWord;
            }
        }

        // These three ids are folded into DICT_ONYXALL, whose branch probes the installed variants
        // in turn and writes back the one that matched.
        if (dict == DICT_QUICKDICT || dict == DICT_ONYXDICT || dict == DICT_DICT) {
            dict = DICT_ONYXALL;
        }

        // Web search and translator targets always get the text untrimmed, even when the caller
        // asked for trimming, so the punctuation pass further down never runs for them.
        if (trim) {
            switch (dict) {
                case DICT_FIND_GOOGLECOM:
                case DICT_GOOGLETRANSLATE_FLOW:
                case DICT_GOOGLETRANSLATE_STD:
                case DICT_YANDEXTRANSLATE_FLOW:
                case DICT_YANDEXTRANSLATE_STD:
                    trim = false;
                    break;
                default:
                    break;
            }
        }

        StringBuilder sb = new StringBuilder();

        // Rejects null or empty input, and words of MAX_WORD_LEN or more characters; phrases of
        // any length pass this check.
        if ((stWord == null) || (stWord.length() < 1) || ((stWord.length() >= MAX_WORD_LEN) && !phrase)) {
            mainApp.customDevice.showToast(act, R.string.error_message_dictionary_max_len);
            return;
        }


        sb.setLength(0);

        // drop stress marks, leading and repeated spaces
        for (int i = 0; i < stWord.length(); i++) {
            // The && binds tighter than ||, so a space is dropped only when nothing has been
            // appended yet or the last appended char is already a space. For example, "  a   b"
            // becomes "a b". A single trailing space can survive.
            if ((stWord.charAt(i) == '\u0301') ||
                    CharClass.isSpace(stWord.charAt(i)) && ((sb.length() <= 0) || CharClass.isSpace(sb.charAt(sb.length() - 1)))) {
                continue;
            }
            sb.append(stWord.charAt(i));
        }

        // Reached when the input held only stress marks and spaces.
        if (sb.length() <= 0) {
            mainApp.customDevice.showToast(act, R.string.error_message_dictionary_no_word);
            return;
        }
        stWord = sb.toString();

        {
            // The history file differs for words and phrases.
            String fname = mainApp.customDevice.cardSavePath + (phrase ? "/dictionary_phrase.txt" : "/dictionary_word.txt");
            File f = new File(fname);

            // Existence is tested before opening, because opening in "rw" mode creates the file,
            // and the test decides whether a byte order mark goes first.
            boolean create = !f.exists();
            RandomAccessFile raf = null;

            try {
                // If the file cannot be opened, the history entry is skipped silently and the
                // lookup still goes ahead.
                raf = new RandomAccessFile(f, "rw");
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

            if (raf != null) {

                fname = "";
                if (create) {
                    fname += '\ufeff';
                }
                if (phrase) {
                    // Phrase entries get an extra "->" marker line in front of them; every entry
                    // ends with "\n\r".
                    fname += "->\n\r";
                }
                fname += stWord + "\n\r";

                byte[] add = null;
                try {
                    add = fname.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (add != null) {
                    try {
                        // Go to end, Append the results to the end
                        raf.seek(raf.length());

                        // A failed write is only logged, and the close below still runs.
                        raf.write(add);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }


        // Trimming works on the already normalized stWord and rebuilds it in sb.
        if (trim) {
            sb.setLength(0);
            for (int i = 0; i < stWord.length(); i++) {


                // With the precedence applied, this reads: drop a stress mark, or, for a word,
                // drop a non-word char that is not an apostrophe or hyphen variant when the last
                // appended char is already a space. This collapses runs of punctuation into a
                // single space.
                if ((stWord.charAt(i) == '\u0301') || (!phrase && !CharClass.isWordChar(stWord.charAt(i)) &&
                        (stWord.charAt(i) != '\'') && (stWord.charAt(i) != '-') &&
                        (stWord.charAt(i) != '`') && (stWord.charAt(i) != '\u02bc') && (stWord.charAt(i) != '\u2019') &&
                        (stWord.charAt(i) != '\u2011') && (stWord.charAt(i) != '\u2010') && (stWord.charAt(i) != '\u2012')) &&
                        (sb.length() >= 1) && (sb.charAt(sb.length() - 1) == ' ')) {
                    continue;
                }

                // Phrases still lose stress marks here, because the check above does not catch
                // them when phrase is true.
                if (stWord.charAt(i) == '\u0301') {
                    continue;
                }

                // Word chars, apostrophe variants and hyphen variants are kept as they are.
                // Everything is kept for phrases. For example, "re-read!!" becomes "re-read " and
                // "don't," becomes "don't ".
                if (phrase || (CharClass.isWordChar(stWord.charAt(i)) ||
                        (stWord.charAt(i) == '\'') ||
                        (stWord.charAt(i) == '-') ||
                        (stWord.charAt(i) == '`') ||
                        (stWord.charAt(i) == '\u02bc') ||
                        (stWord.charAt(i) == '\u2019') ||
                        (stWord.charAt(i) == '\u2011') ||
                        (stWord.charAt(i) == '\u2010') ||
                        (stWord.charAt(i) == '\u2012')
                )
                        ) {
                    sb.append(stWord.charAt(i));
                    continue;
                }


                // The first char of a punctuation run becomes one space, and the rest of the run
                // is skipped by the check at the top of the loop.
                sb.append(' ');
            }
            // stWord is replaced only when the loop built something.
            if (sb.length() >= 1) {
                stWord = sb.toString();
            }
        }

        Intent intent = null;

        if (dict == DICT_COLORDICT) {
            intent = new Intent(COLORDICT_SEARCH_ACTION);
            intent.putExtra(COLORDICT_EXTRA_QUERY, stWord);
            DisplayMetrics dm = mainApp.displayMetrics;
            // The popup margin is a sixth of the shorter screen side; on 1080x1920 that gives a
            // left margin of 180 and top and bottom margins of 90 each.
            int mw = Math.min(dm.heightPixels, dm.widthPixels) / 6;
            intent.putExtra(COLORDICT_EXTRA_FULLSCREEN, false);
            intent.putExtra(COLORDICT_EXTRA_MARGIN_LEFT, mw);
            intent.putExtra(COLORDICT_EXTRA_MARGIN_TOP, mw >> 1);
            intent.putExtra(COLORDICT_EXTRA_MARGIN_BOTTOM, mw >> 1);
        } else if (dict == DICT_FORA) {
            // The DICT_FORAPRO action is tried first, and the plain DICT_FORA action is used only
            // when the first does not resolve.
            intent = new Intent(FORAPRO_PICK_RESULT_ACTION);
            intent.putExtra(FORA_EXTRA_QUERY, stWord);
            if (!TCustomDevice.isIntentAvailable(context, intent)) {
                intent = new Intent(FORA_PICK_RESULT_ACTION);
                intent.putExtra(FORA_EXTRA_QUERY, stWord);
            }
        } else if (dict == DICT_DICTAN) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(DICTAN_CATEGORY);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra(DICTAN_ARTICLE_WORD, stWord);
        } else if (dict == DICT_LINGVO) {
            intent = new Intent(LINGVO_ACTION);
            intent.putExtra(LINGVO_WORD, stWord);
            // The light theme extra is added on every device type except devAll0.
            if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0) intent.putExtra("com.abbyy.mobile.lingvo.intent.extra.LIGHT_THEME", true);
        } else if (dict == DICT_FREEDICT) {
            intent = new Intent(FREEDICT_ACTION);
            intent.putExtra(FREEDICT_WORD, stWord);
        } else if (dict == DICT_HEDGEDICT) {
            intent = new Intent(android.content.Intent.ACTION_SEND);
            ComponentName comp = ComponentName.unflattenFromString("lubart.apps.dictionary/.DictionaryActivity");
            intent.setComponent(comp);
            intent.putExtra(Intent.EXTRA_TEXT, stWord);
            intent.setType("text/plain");
        } else if (dict == DICT_GOOGLETRANSLATE_FLOW) {
            intent = new Intent(Intent.ACTION_PROCESS_TEXT);
            intent.setType("text/plain");

            // Of all activities that handle text processing, the one whose package name contains
            // the translate package is targeted. If several match, the last one wins, and if none
            // match the intent stays implicit.
            List<ResolveInfo> resInfos = act.getPackageManager().queryIntentActivities( intent, 0 );
            for ( ResolveInfo resInfo : resInfos )
                if ( resInfo.activityInfo.packageName.contains("com.google.android.apps.translate")) {
                    intent.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
                }
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT, stWord);

        } else if (dict == DICT_GOOGLETRANSLATE_STD) {
            intent = new Intent(android.content.Intent.ACTION_SEND);
            ComponentName comp = ComponentName.unflattenFromString("com.google.android.apps.translate/.TranslateActivity");
            intent.setComponent(comp);
            intent.putExtra(Intent.EXTRA_TEXT, stWord);
            intent.setType("text/plain");
        } else if (dict == DICT_YANDEXTRANSLATE_STD) {
            intent = new Intent(android.content.Intent.ACTION_SEND);
            ComponentName comp = ComponentName.unflattenFromString("ru.yandex.translate/ru.yandex.translate.ui.activities.MainActivity");
            intent.setComponent(comp);
            intent.putExtra(Intent.EXTRA_TEXT, stWord);
            intent.setType("text/plain");
        } else if (dict == DICT_YANDEXTRANSLATE_FLOW) {
            intent = new Intent(Intent.ACTION_PROCESS_TEXT);
            ComponentName comp = ComponentName.unflattenFromString("ru.yandex.translate/ru.yandex.translate.ui.activities.QuickTrActivity");
            intent.setComponent(comp);
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT, stWord);
            intent.setType("text/plain");
        } else if (dict == DICT_AARD) {
            // The newer lookup action is tried first, with the fixed Lookup component as the
            // fallback.
            intent = new Intent("aard2.lookup");
            intent.putExtra("query", stWord);

            if (!TCustomDevice.isIntentAvailable(context, intent)) {
                intent = new Intent(Intent.ACTION_SEARCH);
                intent.setComponent(new ComponentName(
                        "aarddict.android",
                        "aarddict.android.Lookup"
                ));
                intent.putExtra("query", stWord);
            }
        } else if (dict == DICT_QUICKDICT) {
            intent = new Intent(android.content.Intent.ACTION_SEARCH).setComponent(new ComponentName("com.hughes.android.dictionary",
                    "com.hughes.android.dictionary.DictionaryManagerActivity"));
            intent.putExtra("query", stWord);
            // Falls back to the DictActivity component when the first component does not resolve.
            if (!TCustomDevice.isIntentAvailable(context, intent)) {
                intent = new Intent(android.content.Intent.ACTION_SEARCH).setComponent(new ComponentName("com.vallezo.android.dict",
                        "com.vallezo.android.dict.ui.DictActivity"));
                intent.putExtra("query", stWord);
            }
        } else if (dict == DICT_ONYXDICT) {
            intent = new Intent(android.content.Intent.ACTION_SEARCH).setComponent(new ComponentName("com.vallezo.android.dict",
                    "com.vallezo.android.dict.ui.DictActivity"));
            intent.putExtra("query", stWord);
        } else if (dict == DICT_ONYX_FLOW) {
            intent = new Intent(Intent.ACTION_PROCESS_TEXT);
            ComponentName comp = ComponentName.unflattenFromString("com.vallezo.dict/com.vallezo.dict.translation.ui.ProcessTextActivity");
            intent.setComponent(comp);
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT, stWord);
            intent.setType("text/plain");
        } else if (dict == DICT_DICT) {
            intent = new Intent("android.intent.action.VIEW");
            intent.setComponent(new ComponentName(
                    "com.vallezo.dict",
                    "com.vallezo.dict.activity.DictMainActivity"
            ));
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra(Intent.ACTION_SEARCH, stWord);
            // Two activity class paths are tried within the same package.
            if (!TCustomDevice.isIntentAvailable(context, intent)) {
                intent = new Intent("android.intent.action.VIEW");
                intent.setComponent(new ComponentName(
                        "com.vallezo.dict",
                        "com.vallezo.dict.main.ui.DictMainActivity"
                ));
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra(Intent.ACTION_SEARCH, stWord);
            }
        } else if (dict == DICT_FIND_GOOGLECOM) {
            intent = new Intent(Intent.ACTION_VIEW);
            try {
                // Spaces and reserved chars are escaped, so "ice cream" becomes "ice+cream". If
                // encoding fails, the raw text is used.
                stWord = URLEncoder.encode(stWord, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            intent.setData(Uri.parse("https://www.google.com/#newwindow=1&q=" + stWord));
        } else if (dict == DICT_ONYXALL) {
            // The lookup order is com.vallezo.dict (main.ui), then com.vallezo.dict (activity), then
            // com.vallezo.android.dict, then QuickDic. dict is rewritten to the variant that matched
            // so the launch switch below treats it correctly. The last QuickDic step is not
            // checked here; the check after the chain covers it.
            intent = new Intent("android.intent.action.VIEW");
            intent.setComponent(new ComponentName(
                    "com.vallezo.dict",
                    "com.vallezo.dict.main.ui.DictMainActivity"
            ));
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra(Intent.ACTION_SEARCH, stWord);
            if (!TCustomDevice.isIntentAvailable(context, intent)) {
                intent = new Intent("android.intent.action.VIEW");
                intent.setComponent(new ComponentName(
                        "com.vallezo.dict",
                        "com.vallezo.dict.activity.DictMainActivity"
                ));
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra(Intent.ACTION_SEARCH, stWord);


                if (!TCustomDevice.isIntentAvailable(context, intent)) {
                    intent = new Intent(android.content.Intent.ACTION_SEARCH).setComponent(new ComponentName("com.vallezo.android.dict",
                            "com.vallezo.android.dict.ui.DictActivity"));
                    intent.putExtra("query", stWord);

                    // dict must match the intent that was finally chosen, because the launch
                    // switch below decides how to start it.
                    if (TCustomDevice.isIntentAvailable(context, intent))
                        dict = DICT_ONYXDICT;
                    else {
                        intent = new Intent(android.content.Intent.ACTION_SEARCH).setComponent(new ComponentName("com.hughes.android.dictionary",
                                "com.hughes.android.dictionary.DictionaryManagerActivity"));
                        intent.putExtra("query", stWord);
                        dict = DICT_QUICKDICT;
                    }

                } else dict = DICT_DICT;
            } else dict = DICT_DICT;
        } else {
            // Unknown ids get no intent.
            mainApp.customDevice.showToast(act, R.string.error_message_dictionary_common_error);
        }

        // This single check covers the final fallback of every chain, including the last
        // DICT_ONYXALL step that was never probed.
        if ((intent != null) && TCustomDevice.isIntentAvailable(context, intent)) {

            try {
                switch (dict) {
                    case DICT_DICTAN:
                        // Started for a result, so the reply arrives in act's onActivityResult
                        // under the DICTAN request code.
                        act.startActivityForResult(intent, TCustomDevice.ACTIVITY_DICTAN_ARTICLE_REQUEST_CODE);
                        return;
                    case DICT_COLORDICT:
                    case DICT_QUICKDICT:
                    case DICT_ONYX_FLOW:
                    case DICT_YANDEXTRANSLATE_FLOW:
                    case DICT_GOOGLETRANSLATE_FLOW:
                        // These targets are started in the reader's own task.
                        act.startActivity(intent);
                        return;
                    case DICT_FORA:
                    case DICT_LINGVO:
                    case DICT_ONYXDICT:
                    case DICT_AARD:
                    case DICT_DICT:
                    case DICT_FIND_GOOGLECOM:
                    case DICT_FREEDICT:
                    case DICT_GOOGLETRANSLATE_STD:
                    case DICT_HEDGEDICT:
                    case DICT_YANDEXTRANSLATE_STD:
                        // These targets are started in a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        act.startActivity(intent);
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mainApp.customDevice.showToast(act, R.string.error_message_dictionary_common_error);
            }
        } else {
            // Shown when no intent was built or the intent does not resolve; the message differs
            // on onyx devices.
            mainApp.customDevice.showToast(act, mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx) ? R.string.error_message_dictionary_not_installed_onyx : R.string.error_message_dictionary_not_installed);
        }

    }


}
