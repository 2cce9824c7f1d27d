/*
 * Maps book genres to 64-bit masks where each category in ganreList owns one bit, and converts
 * between those masks, string resource names and genre keyword strings. getAllBookGanre decodes a
 * mask into a comma-separated list of localized names, and getNameByLong finds the resource for a
 * mask that equals exactly one category. getSimpleGanre turns a keyword into a mask: an optional
 * alias substitution comes first, then a lookup in ganreKeywords, with the result memoized in
 * simpleGanreCache. Every member is static, so the tables are built once when the class loads,
 * including the alias file read, and the builders and cache are shared by all callers.
 */
package com.obrovex.libservice;

import android.content.Context;

import com.obrovex.alreadertest.R;
import com.obrovex.engbook.unicode.AlUnicode;
import com.obrovex.mainApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds static lookup tables only; the two static blocks run in textual order at class load,
 * filling ganreList before ganreKeywords.
 */
public class AlGenre  {

    /**
     * Pairs an Android string resource id with the mask bit that stands for that category.
     */
    static public class GenreOne {
        /**
         * A resource id passed to Context.getString, not display text itself.
         */
        public int name;
        /**
         * A single power of two for each category; 0 only for the no-filter entry at index 0.
         */
        public long value;
        public GenreOne(int name, long value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Bit 62, the highest bit used by ganreList, so a mask holding it stays positive as a signed
     * long.
     */
    public static final long LGR_OTHER = 0x4000000000000000L;

    // each category is a single bit; index 0 is the "no filter" entry
    public final static ArrayList<GenreOne> ganreList = new ArrayList<>();

    static {
        // Value 0 can never match in an AND test, and both scans below start at index 1, so they
        // never reach this entry.
        ganreList.add(new GenreOne(R.string.dialog_library_no_filter, 0L));

        // Values double from entry to entry, so decoding a mask lists names in the same order as
        // this list.
        ganreList.add(new GenreOne(R.string.library_category_fiction, 1L));
        ganreList.add(new GenreOne(R.string.library_category_adventure, 2L));
        ganreList.add(new GenreOne(R.string.library_category_detective, 4L));
        ganreList.add(new GenreOne(R.string.library_category_prose, 8L));
        ganreList.add(new GenreOne(R.string.library_category_humor, 16L));
        ganreList.add(new GenreOne(R.string.library_category_love, 32L));
        ganreList.add(new GenreOne(R.string.library_category_poetry, 64L));

        ganreList.add(new GenreOne(R.string.library_category_science, 128L));
        ganreList.add(new GenreOne(R.string.library_category_classic, 256L));
        ganreList.add(new GenreOne(R.string.library_category_home, 512L));
        ganreList.add(new GenreOne(R.string.library_category_education, 1024L));
        // History takes 4096; 2048 is not the value of any entry, so that bit in a mask yields no
        // name in getAllBookGanre.
        ganreList.add(new GenreOne(R.string.library_category_history, 4096L));
        ganreList.add(new GenreOne(R.string.library_category_horror, 8192L));
        ganreList.add(new GenreOne(R.string.library_category_child, 16384L));
        ganreList.add(new GenreOne(R.string.library_category_teens, 32768L));
        ganreList.add(new GenreOne(R.string.library_category_periodic, 65536L));
        ganreList.add(new GenreOne(R.string.library_category_documental, 131072L));
        ganreList.add(new GenreOne(R.string.library_category_erotic, 262144L));
        ganreList.add(new GenreOne(R.string.library_category_social, 524288L));
        ganreList.add(new GenreOne(R.string.library_category_economy, 1048576L));
        ganreList.add(new GenreOne(R.string.library_category_political, 2097152L));
        ganreList.add(new GenreOne(R.string.library_category_sport, 4194304L));

        ganreList.add(new GenreOne(R.string.library_category_reference, 8388608L));
        ganreList.add(new GenreOne(R.string.library_category_encyclopedias, 16777216L));
        ganreList.add(new GenreOne(R.string.library_category_religion, 33554432L));
        ganreList.add(new GenreOne(R.string.library_category_programming, 67108864L));
        ganreList.add(new GenreOne(R.string.library_category_fanfic, 134217728L));

        ganreList.add(new GenreOne(R.string.library_category_psychology, 268435456L));
        ganreList.add(new GenreOne(R.string.library_category_culture, 536870912L));
        ganreList.add(new GenreOne(R.string.library_category_philosophy, 1073741824L));
        ganreList.add(new GenreOne(R.string.library_category_law, 2147483648L));
        ganreList.add(new GenreOne(R.string.library_category_linguist, 4294967296L));
        ganreList.add(new GenreOne(R.string.library_category_medicine, 8589934592L));
        ganreList.add(new GenreOne(R.string.library_category_art, 17179869184L));
        ganreList.add(new GenreOne(R.string.library_category_military, 34359738368L));
        ganreList.add(new GenreOne(R.string.library_category_animals, 68719476736L));
        ganreList.add(new GenreOne(R.string.library_category_geography, 137438953472L));
        ganreList.add(new GenreOne(R.string.library_category_physics, 274877906944L));
        ganreList.add(new GenreOne(R.string.library_category_math, 549755813888L));
        ganreList.add(new GenreOne(R.string.library_category_biology, 1099511627776L));
        ganreList.add(new GenreOne(R.string.library_category_chemistry, 2199023255552L));

        ganreList.add(new GenreOne(R.string.library_category_western, 4398046511104L));
        ganreList.add(new GenreOne(R.string.library_category_thriller, 8796093022208L));
        ganreList.add(new GenreOne(R.string.library_category_alternative, 17592186044416L));
        ganreList.add(new GenreOne(R.string.library_category_litrpg, 35184372088832L));
        ganreList.add(new GenreOne(R.string.library_category_romantic, 70368744177664L));
        ganreList.add(new GenreOne(R.string.library_category_cyberpunk, 140737488355328L));
        ganreList.add(new GenreOne(R.string.library_category_fantasy, 281474976710656L));

        ganreList.add(new GenreOne(R.string.library_category_cooking, 562949953421312L));
        ganreList.add(new GenreOne(R.string.library_category_diy, 1125899906842624L));
        ganreList.add(new GenreOne(R.string.library_category_biography, 2251799813685248L));
        ganreList.add(new GenreOne(R.string.library_category_space, 4503599627370496L));
        ganreList.add(new GenreOne(R.string.library_category_shortstory, 9007199254740992L));
        ganreList.add(new GenreOne(R.string.library_category_tech, 18014398509481984L));
        ganreList.add(new GenreOne(R.string.library_category_folklore, 36028797018963968L));
        ganreList.add(new GenreOne(R.string.library_category_accidental_travel, 72057594037927936L));
        ganreList.add(new GenreOne(R.string.library_category_city, 144115188075855872L));
        ganreList.add(new GenreOne(R.string.library_category_postapocalyptic, 288230376151711744L));

        // 2^59 is the last ordinary category; LGR_OTHER at 2^62 follows, leaving bits 60 and 61
        // without entries.
        ganreList.add(new GenreOne(R.string.library_category_antique, 576460752303423488L));

        // Added last, so when it is set, "other" is the last name in a decoded list.
        ganreList.add(new GenreOne(R.string.library_category_other, LGR_OTHER));
    }

    /**
     * Reused by every getAllBookGanre call and cleared at its start; toString hands out a separate
     * String, so the returned value is not changed by later calls.
     */
    private static final StringBuilder allGanreBuilder = new StringBuilder();

    /**
     * Shorthand for the plain comma-separated form, with no minus prefixes.
     */
    public static String getAllBookGanre(long v) {
        return getAllBookGanre(v, true);
    }

    /**
     * Compares for exact equality, so only a single-bit mask found in the list resolves to a name.
     * For example, 4 returns the detective resource, while 5 (fiction | detective), 0 or 2048
     * match nothing and return the no-filter resource.
     */
    public static int getNameByLong(long val) {
        int res=R.string.dialog_library_no_filter;
        for (int i = 1; i < ganreList.size(); i++)
            if (val == ganreList.get(i).value) {
                res = ganreList.get(i).name;
                // Values are distinct, so the first match is the only match and the scan can stop.
                break;
            }

        return res;
    }

    /**
     * Walks ganreList from index 1 and ANDs each value with v, appending the localized name of
     * every category whose bit is set. For example, v = 5 gives the fiction and detective names
     * joined by ", ". With onlyPositive false, each name gets a '-' in front, giving "-<fiction>,
     * -<detective>".
     */
    public static String getAllBookGanre(long v, boolean onlyPositive) {
        // The context is dereferenced only when at least one bit matches, so a mask with no listed
        // bits never touches it.
        Context c = mainApp.appContext;

        // Clears what the previous call left in the shared builder.
        allGanreBuilder.setLength(0);
        for (int i = 1; i < ganreList.size(); i++) {
            if ((ganreList.get(i).value & v) != 0) {
                // Puts a separator only between names, never before the first one.
                if (allGanreBuilder.length() > 0) allGanreBuilder.append(", ");
                // Each name gets its own minus sign, not just the first.
                if (!onlyPositive) allGanreBuilder.append('-');
                allGanreBuilder.append(c.getString(ganreList.get(i).name));
            }
        }
        // Returns null instead of an empty string when no listed bit is set, for example for v =
        // 0, so callers must check for null.
        return allGanreBuilder.length() > 0 ? allGanreBuilder.toString() : null;
    }

    /**
     * Scratch buffer for the normalized lookup key, reused across getSimpleGanre calls.
     */
    private final static StringBuilder keyBuilder = new StringBuilder();
    /**
     * Memoizes results by the string left after alias substitution, before lower-casing. Unknown
     * strings are stored as 0, so a repeated miss returns at once without rebuilding the key.
     */
    private final static HashMap<String, Long> simpleGanreCache = new HashMap<>();
    /**
     * Read once during class initialization. getSimpleGanre treats a null map as having no
     * aliases, and it looks up the input in upper case, so the keys here match that upper-cased
     * form.
     */
    private final static HashMap<String, String> ganreAliases = WorkWriteLib.loadAliase1("ganres.utf8.txt");
    // genre keyword -> combination of ganreList bits
    private final static HashMap<String, Long> ganreKeywords = new HashMap<>();
    static {
        // Values are ORs of ganreList bits. The (long) casts are required because a bare int
        // literal would box to Integer, which a HashMap of Long values does not accept. Because
        // lookups use a lower-cased key, a key added here with capital letters could never be
        // found.
        ganreKeywords.put("history_russia", (long)4096);
        // 4099 = 4096 + 2 + 1: history, adventure and fiction.
        ganreKeywords.put("sf_history_avant", (long)4099);
        ganreKeywords.put("sf_history", (long)4099);
        // 10 = 8 + 2: prose and adventure.
        ganreKeywords.put("literature_adv", (long)10);
        ganreKeywords.put("literature_word", (long)8);
        ganreKeywords.put("literature_history", (long)4104);
        ganreKeywords.put("adv_history_avant", (long)4106);
        // 264 = 256 + 8: classic and prose.
        ganreKeywords.put("literature_rus_classsic", (long)264);

        ganreKeywords.put("fiction", (long)1);
        ganreKeywords.put("fiction - historical", (long)1);
        ganreKeywords.put("historical", (long)4096);

        // 129 = 128 + 1: science and fiction.
        ganreKeywords.put("sf", (long)129);
        ganreKeywords.put("foreign_sf", (long)129);
        ganreKeywords.put("sci-fi", (long)129);
        // 2^48 + 1: fantasy and fiction.
        ganreKeywords.put("sf_fantasy", (long)281474976710657L);
        ganreKeywords.put("fantasy", (long)281474976710657L);
        // Adds 2 (adventure) to fantasy and fiction.
        ganreKeywords.put("fantasy_fight", (long)281474976710659L);
        ganreKeywords.put("sf_action", (long)3);
        ganreKeywords.put("sf-action", (long)3);
        ganreKeywords.put("sf_horror", (long)8193);
        ganreKeywords.put("love_sf", (long)33);
        // 2^48 + 2^44 + 4096 + 1: fantasy, alternative, history and fiction.
        ganreKeywords.put("fantasy_alt_hist", (long)299067162759169L);
        ganreKeywords.put("sf_social", (long)524289);
        ganreKeywords.put("sf_space", (long)4503599627370497L);
        ganreKeywords.put("sf-space", (long)4503599627370497L);
        ganreKeywords.put("sf_humor", (long)17);
        ganreKeywords.put("child_sf", (long)16385);
        // The L-suffixed literal is already a long, so no cast is needed; 2^56 + 1 gives
        // accidental travel and fiction.
        ganreKeywords.put("popadanec", 72057594037927937L);
        ganreKeywords.put("popadantsy", 72057594037927937L);
        ganreKeywords.put("sf_mystic", (long)8193);
        // 2^57 + 2^48 + 1: city, fantasy and fiction.
        ganreKeywords.put("sf_fantasy_city", 144396663052566529L);
        ganreKeywords.put("city_fantasy", 144396663052566529L);
        ganreKeywords.put("fantasy fiction", 144396663052566529L);
        ganreKeywords.put("sf_detective", (long)5);
        ganreKeywords.put("sf_heroic", (long)1);
        ganreKeywords.put("sf_postapocalyptic", 288230376151711745L);
        ganreKeywords.put("postapocalyptic", 288230376151711745L);
        ganreKeywords.put("sf_cyberpunk", 140737488355329L);
        ganreKeywords.put("sf_cyber_punk", 140737488355329L);
        ganreKeywords.put("sf_epic", (long)1);
        ganreKeywords.put("sf_etc", (long)1);
        ganreKeywords.put("sf_litrpg", 35184372088833L);
        ganreKeywords.put("litrpg", 35184372088833L);
        ganreKeywords.put("humor_fantasy", (long)17);
        ganreKeywords.put("sf_space_opera", 4503599627370497L);
        ganreKeywords.put("historical_fantasy", (long)4097);
        ganreKeywords.put("fairy_fantasy", 281474976710657L);
        ganreKeywords.put("literature_fairy", 281474976710657L);
        ganreKeywords.put("sf_technofantasy", 18014398509481985L);
        ganreKeywords.put("nsf", 281474976710657L);
        ganreKeywords.put("sf_irony", (long)17);
        ganreKeywords.put("sf_stimpank", (long)1);
        ganreKeywords.put("sf_fantasy_irony", (long)281474976710673L);
        ganreKeywords.put("romance_sf", 70368744177665L);
        // 2^48 + 2^46 + 1: fantasy, romantic and fiction.
        ganreKeywords.put("romance_fantasy", 351843720888321L);
        ganreKeywords.put("foreign_fantasy", 281474976710657L);
        ganreKeywords.put("fantasy-action", 281474976710657L);
        ganreKeywords.put("russian_fantasy", 281474976710657L);

        ganreKeywords.put("crime fiction", (long)5);
        ganreKeywords.put("gothic_novel", (long)8);
        ganreKeywords.put("general", (long)8);
        ganreKeywords.put("prose_contemporary", (long)8);
        ganreKeywords.put("foreign_contemporary", (long)8);
        ganreKeywords.put("russian_contemporary", (long)8);
        ganreKeywords.put("prose_classic", (long)264);
        ganreKeywords.put("prose_history", (long)4104);
        ganreKeywords.put("prose_rus_classic", (long)264);
        ganreKeywords.put("prose_su_classics", (long)264);
        ganreKeywords.put("literature_su_classics", (long)264);
        ganreKeywords.put("prose", (long)8);
        ganreKeywords.put("proce", (long)8);
        ganreKeywords.put("literature_classic", (long)264);
        ganreKeywords.put("literature_classics",(long)264);
        ganreKeywords.put("literature", (long)8);
        ganreKeywords.put("literature_18", (long)8);
        ganreKeywords.put("literature_19", (long)8);
        ganreKeywords.put("literature_20", (long)8);
        ganreKeywords.put("foreign_prose", (long)8);

        // 2^53 + 8: short story and prose.
        ganreKeywords.put("short_story", 9007199254741000L);
        ganreKeywords.put("short stories", 9007199254741000L);
        ganreKeywords.put("literature_short", 9007199254741000L);
        ganreKeywords.put("prose_military", 34359738376L);
        ganreKeywords.put("prose_counter", (long)8);
        ganreKeywords.put("roman", (long)8);
        ganreKeywords.put("romance", (long)8);
        ganreKeywords.put("romance_historical", (long)4104);
        ganreKeywords.put("essay", (long)8);
        ganreKeywords.put("great_story", (long)8);
        ganreKeywords.put("prose_magic", (long)8200);
        ganreKeywords.put("epistolary_fiction", (long)8);
        ganreKeywords.put("aphorisms", (long)8);
        ganreKeywords.put("story", (long)8);
        ganreKeywords.put("dissident", (long)8);
        ganreKeywords.put("sagas", (long)8);
        // 2^46 + 8: romantic and prose.
        ganreKeywords.put("prose_sentimental",70368744177672L);
        ganreKeywords.put("prose_epic", (long)8);
        ganreKeywords.put("extravaganza", (long)8);
        ganreKeywords.put("network_literature", (long)8);
        ganreKeywords.put("foreign_children", (long)16392);


        // 4096 + 128: history and science.
        ganreKeywords.put("sci_history", (long)4224);
        // 2^28 + 128: psychology and science.
        ganreKeywords.put("sci_psychology", 268435584L);
        ganreKeywords.put("psy_personal", 268435584L);
        ganreKeywords.put("foreign_psychology", 268435584L);
        ganreKeywords.put("sci_philosophy", 1073741952L);
        ganreKeywords.put("foreign_philosophy", 1073741952L);
        ganreKeywords.put("sci_tech", 18014398509482112L);
        ganreKeywords.put("sci_politics", 2097280L);
        ganreKeywords.put("literature_political", 2097280L);
        ganreKeywords.put("sci_philology", 4294967424L);
        ganreKeywords.put("foreign_philology", 4294967424L);
        ganreKeywords.put("sci_culture", 536871040L);
        ganreKeywords.put("science", 128L);
        ganreKeywords.put("foreign_edu", 1152L);
        ganreKeywords.put("sci_textbook", 1152L);
        ganreKeywords.put("sci_medicine", 8589934720L);
        ganreKeywords.put("military_history", 34359742592L);
        ganreKeywords.put("sci_linguistic", 4294967424L);

        ganreKeywords.put("sci_religion", 33554560L);
        ganreKeywords.put("sci_juris", 2147483776L);
        ganreKeywords.put("sci_biology", 1099511627904L);
        ganreKeywords.put("sci_math", 549755814016L);
        ganreKeywords.put("sci_pedagogy", 128L);
        ganreKeywords.put("sci_phys", 274877907072L);
        ganreKeywords.put("sci_business", 1048704L);
        // 8388608 + 1048576 + 128: reference, economy and science.
        ganreKeywords.put("economics_ref", 9437312L);
        ganreKeywords.put("foreign_business", 1048704L);
        ganreKeywords.put("sci_cosmos", 4503599627370624L);
        ganreKeywords.put("sci_geo", 137438953600L);
        ganreKeywords.put("geo_guide", 137447342208L);
        // 2^51 + 2^37 + 8: biography, geography and prose.
        ganreKeywords.put("travel_notes", 2251937252638728L);
        ganreKeywords.put("geography_book", 137438953600L);
        // 2^44 + 2^33 + 128: alternative, medicine and science.
        ganreKeywords.put("sci_medicine_alternative", 17600775979136L);
        ganreKeywords.put("sci_economy", 1048704L);
        ganreKeywords.put("sci_social_studies", 524416L);
        ganreKeywords.put("sociology_book", 524416L);
        ganreKeywords.put("psy_sex_and_family", 262272L);
        ganreKeywords.put("foreign_language", 4294967424L);
        ganreKeywords.put("sci_crib", 128L);
        ganreKeywords.put("sci_chem", 2199023255680L);
        ganreKeywords.put("psy_theraphy", 268435584L);
        ganreKeywords.put("psy_generic", 268435584L);
        ganreKeywords.put("psy_social", 268959872L);
        ganreKeywords.put("psy_childs", 16512L);
        ganreKeywords.put("sci_zoo", 68719476864L);
        ganreKeywords.put("sci_botany", 1099511627904L);
        ganreKeywords.put("sci_state", 2147483776L);
        ganreKeywords.put("sci_ecology", 128L);
        // 2^41 + 2^40 + 128: chemistry, biology and science.
        ganreKeywords.put("sci_biochem", 3298534883456L);
        ganreKeywords.put("sci_veterinary", 68719476864L);
        ganreKeywords.put("sci_physchem",2473901162624L);
        ganreKeywords.put("sci_biophys",1374389534848L);
        ganreKeywords.put("sci_orgchem",2199023255680L);
        ganreKeywords.put("sci_anachem",2199023255680L);
        ganreKeywords.put("sci_abstract",128L);


        ganreKeywords.put("detective", (long)4);
        ganreKeywords.put("foreign_detective", (long)4);
        // 2^43 + 4: thriller and detective.
        ganreKeywords.put("thriller", 8796093022212L);
        ganreKeywords.put("thrillers", 8796093022212L);
        // Adds 8192 (horror) to thriller and detective.
        ganreKeywords.put("thriller_mystery", 8796093030404L);
        ganreKeywords.put("mystery & detective", 8796093030404L);
        ganreKeywords.put("det_classic", (long)260);
        ganreKeywords.put("det_action", (long)4);
        ganreKeywords.put("foreign_action", (long)4);
        ganreKeywords.put("det_history", (long)4100);
        ganreKeywords.put("det_police", (long)4);
        ganreKeywords.put("det_crime", (long)4);
        ganreKeywords.put("crime", (long)4);
        ganreKeywords.put("love_detective", (long)36);
        ganreKeywords.put("det_irony", (long)20);
        ganreKeywords.put("child_det", (long)16388);
        ganreKeywords.put("det_espionage", (long)4);
        ganreKeywords.put("det_hard", (long)4);
        ganreKeywords.put("det_political", (long)2097156);
        ganreKeywords.put("det_maniac", (long)8196);
        ganreKeywords.put("thriller_medical", (long)8589934596L);
        ganreKeywords.put("thriller_legal", (long)2147483652L);
        ganreKeywords.put("thriller_techno", (long)18014398509481988L);

        // 2^51 + 131072: biography and documental.
        ganreKeywords.put("nonf_biography", 2251799813816320L);
        ganreKeywords.put("biogr_historical", 2251799813820416L);
        ganreKeywords.put("nonf_publicism", 131072L);
        ganreKeywords.put("sci_popular", 131200L);
        ganreKeywords.put("sci_theories", 131200L);
        // 2^37 + 131072 + 2: geography, documental and adventure.
        ganreKeywords.put("adv_geo", 137439084546L);
        ganreKeywords.put("nonf_criticism", 131072L);
        ganreKeywords.put("nonfiction", 131072L);
        ganreKeywords.put("adv_animal", 68719607810L);
        ganreKeywords.put("nonf_military", 34359869440L);
        ganreKeywords.put("love_contemporary", (long)32+8);
        ganreKeywords.put("love_short", 9007199254741032L);
        ganreKeywords.put("love_history", (long)4096+32);
        ganreKeywords.put("love_fantasy", (long)33);

        ganreKeywords.put("fantasy_love", (long)33);

        ganreKeywords.put("love", (long)32);
        ganreKeywords.put("women", (long)32);
        ganreKeywords.put("foreign_love", (long)32);
        ganreKeywords.put("love_erotica", (long)262144 + 32);
        ganreKeywords.put("det_cozy", (long)32+4);
        ganreKeywords.put("love_hard", (long)262144 + 32);
        ganreKeywords.put("periodic", (long)65536);
        ganreKeywords.put("newspapers", (long)65536);
        // The cast turns the first factor into a long, so the product is 2^27, the fanfic bit.
        ganreKeywords.put("fanfiction", (long)128*1024*1024);
        // The cast applies to the first 1024 only, which makes the whole product long arithmetic;
        // 2^34 would not fit in an int. The result is the art bit.
        ganreKeywords.put("music",(long)1024*1024*1024*16);
        ganreKeywords.put("unfinished",(long)1024*1024*1024*16);
        ganreKeywords.put("cine",(long)1024*1024*1024*16);
        ganreKeywords.put("visual_arts",(long)1024*1024*1024*16);
        ganreKeywords.put("theatre",(long)1024*1024*1024*16);
        ganreKeywords.put("notes",(long)1024*1024*1024*16);
        ganreKeywords.put("other",(long)1024*1024*1024*16);


        ganreKeywords.put("child_prose", 16392L);
        ganreKeywords.put("child_tale", 36028797018980352L);
        ganreKeywords.put("child_animals", 68719493120L);
        ganreKeywords.put("child_history", (long)4096+16384);
        ganreKeywords.put("children", (long)16384);
        ganreKeywords.put("child_education", (long)1024+16384);
        ganreKeywords.put("child_adv", (long)2+16384);
        ganreKeywords.put("child_verse", (long)64+16384);
        ganreKeywords.put("ya", (long)32768+16384);
        ganreKeywords.put("teens_history", (long)4096+32768+16384);
        ganreKeywords.put("prose_game", 35184372105224L);
        ganreKeywords.put("home_health", 8589935104L);
        ganreKeywords.put("health", 8589935104L);
        // The product in parentheses is computed as an int, which is fine since 262144 fits;
        // 262144 + 512 is erotic and home.
        ganreKeywords.put("home_sex", (long)(1024*256) + 512);
        ganreKeywords.put("home_crafts", 1125899906843136L);
        ganreKeywords.put("home_cooking", 562949953421824L);
        ganreKeywords.put("home_diy", 1125899906843136L);
        ganreKeywords.put("home_sport", 4194816L);

        ganreKeywords.put("home", (long)512);
        ganreKeywords.put("home_pets", 68719477248L);
        ganreKeywords.put("home_garden", (long)512);
        ganreKeywords.put("home_entertain", (long)512);
        ganreKeywords.put("home_collecting", (long)512);
        // 16*1024*1024*2 = 2^25 (religion) fits in an int before widening; 8192 adds horror.
        ganreKeywords.put("religion_esoterics", (long)(16*1024*1024*2) + 8192);
        ganreKeywords.put("religion_self", (long)(16*1024*1024*2));
        ganreKeywords.put("religion_rel", (long)(16*1024*1024*2));
        ganreKeywords.put("religion_christianity", (long)(16*1024*1024*2));
        ganreKeywords.put("religion_orthodoxy", (long)(16*1024*1024*2));
        ganreKeywords.put("religion_budda", (long)(16*1024*1024*2));
        ganreKeywords.put("religion_hinduism", (long)(16*1024*1024*2));
        ganreKeywords.put("religion_judaism", (long)(16*1024*1024*2));
        ganreKeywords.put("astrology", (long)(16*1024*1024*2));
        ganreKeywords.put("religion_protestantism", (long)(16*1024*1024*2));
        ganreKeywords.put("religion_paganism", (long)(16*1024*1024*2));
        ganreKeywords.put("religion_islam", (long)(16*1024*1024*2));
        ganreKeywords.put("religion", (long)(16*1024*1024*2));
        ganreKeywords.put("foreign_religion", (long)(16*1024*1024*2));
        ganreKeywords.put("religion_catholicism", (long)(16*1024*1024*2));
        ganreKeywords.put("palmistry", (long)(16*1024*1024*2));

        ganreKeywords.put("adventure", (long)2);
        ganreKeywords.put("foreign_adventure", (long)2);
        ganreKeywords.put("adv_history", (long)2 + 4*1024);
        ganreKeywords.put("adv_maritime", (long)2);
        ganreKeywords.put("adv_western", 4398046511106L);
        ganreKeywords.put("western", 4398046511106L);
        ganreKeywords.put("literature_western", 4398046511106L);
        ganreKeywords.put("adv_indian", (long)2);

        ganreKeywords.put("humor_prose", (long)16+8);
        ganreKeywords.put("humor", (long)16);
        ganreKeywords.put("foreign_humor", (long)16);
        ganreKeywords.put("entert_humor", (long)16);
        ganreKeywords.put("humor_satire", (long)16);
        ganreKeywords.put("humor_anecdote", (long)16);

        // 2^54 + 2^35: tech and military.
        ganreKeywords.put("military_weapon", 18014432869220352L);
        ganreKeywords.put("military_special", 34359738368L);
        // 2^35 + 2^34: military and art.
        ganreKeywords.put("military_arts", 51539607552L);
        ganreKeywords.put("military", 34359738368L);
        ganreKeywords.put("literature_war", 34359738376L);
        ganreKeywords.put("ref_ref", 8388608L);
        ganreKeywords.put("ref_guide", 8388608L);
        // 2^23 + 2^24: reference and encyclopedias.
        ganreKeywords.put("ref_encyc", 25165824L);
        // 2^34 + 2^23: art and reference.
        ganreKeywords.put("design", 17188257792L);
        // 2^37 + 2^23: geography and reference. The earlier "geo_guide" key carries an extra 128
        // (science).
        ganreKeywords.put("geo_guides", 137447342080L);
        ganreKeywords.put("reference", 8388608L);
        ganreKeywords.put("ref_dict", 8388608L);
        ganreKeywords.put("poetry", 64L);
        ganreKeywords.put("poetry_classical", 64L);
        ganreKeywords.put("poetry_modern", 64L);
        ganreKeywords.put("literature_poetry", 64L);
        ganreKeywords.put("foreign_poetry", 64L);
        ganreKeywords.put("lyrics", 70368744177728L);



        ganreKeywords.put("in_verse", (long)64);
        ganreKeywords.put("humor_verse", (long)16+64);
        ganreKeywords.put("epic_poetry", (long)64);

        ganreKeywords.put("song_poetry", (long)64);
        ganreKeywords.put("fable", 36028797018964032L);
        ganreKeywords.put("experimental_poetry", (long)64);
        ganreKeywords.put("palindromes", (long)64);
        ganreKeywords.put("vers_libre", (long)64);
        ganreKeywords.put("visual_poetry", (long)64);
        ganreKeywords.put("sci_transport", 18014398509482112L);
        ganreKeywords.put("sci_radio", 128L);
        ganreKeywords.put("auto_regulations", 128L);

        ganreKeywords.put("sci_build", 128L);
        ganreKeywords.put("architecture_book", 128L);
        ganreKeywords.put("sci_metal", 128L);
        ganreKeywords.put("dramaturgy", 72L);
        ganreKeywords.put("foreign_dramaturgy", 72L);
        // 88 = 64 + 16 + 8: poetry, humor and prose.
        ganreKeywords.put("comedy", 88L);
        ganreKeywords.put("drama", (long)8);
        ganreKeywords.put("literature_drama", (long)8);
        ganreKeywords.put("screenplays", (long)8);
        ganreKeywords.put("tragedy", (long)8);
        ganreKeywords.put("scenarios", (long)8);
        ganreKeywords.put("vaudeville", (long)16+8);
        ganreKeywords.put("mystery", (long)8+8192);
        ganreKeywords.put("horror", (long)8+8192);




        // 8388608 + 1048576: reference and economy.
        ganreKeywords.put("popular_business", 9437184L);
        ganreKeywords.put("management", 8388608L);
        ganreKeywords.put("marketing", 8388608L);
        ganreKeywords.put("economics", 9437184L);
        ganreKeywords.put("stock", 8388608L);
        ganreKeywords.put("accounting", 8388608L);
        ganreKeywords.put("personal_finance", 9437184L);
        ganreKeywords.put("small_business", 8388608L);
        ganreKeywords.put("job_hunting", 8388608L);
        ganreKeywords.put("org_behavior", 8388608L);
        ganreKeywords.put("industries", 8388608L);
        ganreKeywords.put("banking", 8388608L);
        ganreKeywords.put("trade", 9437184L);
        ganreKeywords.put("paper_work", 8388608L);
        ganreKeywords.put("real_estate", 8388608L);
        ganreKeywords.put("global_economy", 9437184L);

        ganreKeywords.put("computers", 1152L);
        // 2^26 + 1024 + 128: programming, education and science.
        ganreKeywords.put("comp_programming", 67110016L);
        ganreKeywords.put("comp_soft", 1152L);
        ganreKeywords.put("comp_osnet", 1152L);
        ganreKeywords.put("comp_www", 1152L);
        ganreKeywords.put("comp_hard", 1152L);
        ganreKeywords.put("comp_db", 1152L);
        ganreKeywords.put("comp_dsp", 1152L);

        // 2^59 + 2^55 + 8: antique, folklore and prose, shared by every antique_* key.
        ganreKeywords.put("antique_myths", 612489549322387464L);
        ganreKeywords.put("antique_east", 612489549322387464L);
        ganreKeywords.put("antique_ant", 612489549322387464L);
        ganreKeywords.put("antique_european", 612489549322387464L);
        ganreKeywords.put("antique", 612489549322387464L);
        ganreKeywords.put("antique_russian", 612489549322387464L);

        ganreKeywords.put("folk_tale", 36028797018980360L);
        ganreKeywords.put("folklore", 36028797018963976L);
        ganreKeywords.put("child_folklore", 36028797018980360L);
        // 8388608 + 16384: reference and child.
        ganreKeywords.put("proverbs", 8404992L);
        ganreKeywords.put("epic", 36028797018963976L);
        ganreKeywords.put("folk_songs", 36028797018964032L);
        ganreKeywords.put("limerick", 36028797018964032L);
        ganreKeywords.put("riddles", 36028797018963976L);
    }

    /**
     * Returns the ganreList bit combination for a genre keyword, or 0 when the keyword is unknown.
     * For example, with no alias applying, "SF_Fantasy\n" is normalized to "sf_fantasy", gives
     * 2^48 + 1, and that result is cached under "SF_Fantasy\n".
     */
    public static long getSimpleGanre(String val) {
        if (ganreAliases != null) {
            // The alias lookup uses the upper-cased input, and the alias value then replaces the
            // input for everything that follows.
            String ali = ganreAliases.get(AlUnicode.toUpper(val));
            if (ali != null) val = ali;
        }

        // Checked before normalizing, so a hit skips rebuilding the key; differently cased
        // spellings still get separate cache entries.
        Long res = simpleGanreCache.get(val);
        if (res != null) return res;

        // lower-cased key without control characters
        keyBuilder.setLength(0);
        // Drops characters below the space character (control characters such as tabs and
        // newlines) and lower-cases the rest. Spaces and punctuation are kept, so "Mystery &
        // Detective" still maps to "mystery & detective".
        for (int i = 0; i < val.length(); i++)
            if (val.charAt(i) >= ' ') keyBuilder.append(Character.toLowerCase(val.charAt(i)));

        res = ganreKeywords.get(keyBuilder.toString());
        if (res == null) {
            // Caching the miss as 0 keeps repeated unknown keywords from rebuilding the key; the 0
            // also means "no bits" to getAllBookGanre, which then returns null.
            simpleGanreCache.put(val, (long)0);
            return 0;
        }

        // Each distinct input string adds one entry that stays for the rest of the process.
        simpleGanreCache.put(val, res);
        return res;
    }
}
