/*
 * Maps book genre strings to 64-bit category masks and turns such masks back into readable label
 * lists. The categories list pairs a string resource with one bit per category, and genreMasks
 * holds lower-case genre keys whose values OR several of those bits together. getGenreMask
 * normalizes a raw genre string, looks it up in genreMasks and remembers the answer per raw string
 * in genreCache. describeCategories and describeCategoryList walk the categories list against a
 * mask and fetch each matching label through the application context. Both paths reuse static
 * StringBuilder buffers and static maps that are filled once when the class is initialized.
 */
package com.obrovex.libservice;

import android.content.Context;

import com.obrovex.mainApp;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LibraryGenres {
    // Index 0 is the "no filter" entry; the others each carry one category bit.
    public static final ArrayList<CategoryEntry> categories = new ArrayList<>();
    static {
        // Entries are added in ascending bit order, so list order is also the order in which
        // labels appear in describeCategoryList output. Every mask after the first is a single
        // power of two, from 1 up to 576460752303423488 (bit 59) and then 4611686018427387904 (bit
        // 62), so each bit in a mask matches at most one entry. The value 2048, bits 60 and 61,
        // and the sign bit 63 belong to no entry.
        categories.add(new CategoryEntry(R.string.dialog_library_no_filter, 0L));
        categories.add(new CategoryEntry(R.string.library_category_fiction, 1L));
        categories.add(new CategoryEntry(R.string.library_category_adventure, 2L));
        categories.add(new CategoryEntry(R.string.library_category_detective, 4L));
        categories.add(new CategoryEntry(R.string.library_category_prose, 8L));
        categories.add(new CategoryEntry(R.string.library_category_humor, 16L));
        categories.add(new CategoryEntry(R.string.library_category_love, 32L));
        categories.add(new CategoryEntry(R.string.library_category_poetry, 64L));
        categories.add(new CategoryEntry(R.string.library_category_science, 128L));
        categories.add(new CategoryEntry(R.string.library_category_classic, 256L));
        categories.add(new CategoryEntry(R.string.library_category_home, 512L));
        categories.add(new CategoryEntry(R.string.library_category_education, 1024L));
        categories.add(new CategoryEntry(R.string.library_category_history, 4096L));
        categories.add(new CategoryEntry(R.string.library_category_horror, 8192L));
        categories.add(new CategoryEntry(R.string.library_category_child, 16384L));
        categories.add(new CategoryEntry(R.string.library_category_teens, 32768L));
        categories.add(new CategoryEntry(R.string.library_category_periodic, 65536L));
        categories.add(new CategoryEntry(R.string.library_category_documental, 131072L));
        categories.add(new CategoryEntry(R.string.library_category_erotic, 262144L));
        categories.add(new CategoryEntry(R.string.library_category_social, 524288L));
        categories.add(new CategoryEntry(R.string.library_category_economy, 1048576L));
        categories.add(new CategoryEntry(R.string.library_category_political, 2097152L));
        categories.add(new CategoryEntry(R.string.library_category_sport, 4194304L));
        categories.add(new CategoryEntry(R.string.library_category_reference, 8388608L));
        categories.add(new CategoryEntry(R.string.library_category_encyclopedias, 16777216L));
        categories.add(new CategoryEntry(R.string.library_category_religion, 33554432L));
        categories.add(new CategoryEntry(R.string.library_category_programming, 67108864L));
        categories.add(new CategoryEntry(R.string.library_category_fanfic, 134217728L));
        categories.add(new CategoryEntry(R.string.library_category_psychology, 268435456L));
        categories.add(new CategoryEntry(R.string.library_category_culture, 536870912L));
        categories.add(new CategoryEntry(R.string.library_category_philosophy, 1073741824L));
        // From here on the values exceed Integer.MAX_VALUE (2147483648 is 2^31), so the L suffix
        // is required for the literal to compile, and these masks must be handled as long
        // everywhere.
        categories.add(new CategoryEntry(R.string.library_category_law, 2147483648L));
        categories.add(new CategoryEntry(R.string.library_category_linguist, 4294967296L));
        categories.add(new CategoryEntry(R.string.library_category_medicine, 8589934592L));
        categories.add(new CategoryEntry(R.string.library_category_art, 17179869184L));
        categories.add(new CategoryEntry(R.string.library_category_military, 34359738368L));
        categories.add(new CategoryEntry(R.string.library_category_animals, 68719476736L));
        categories.add(new CategoryEntry(R.string.library_category_geography, 137438953472L));
        categories.add(new CategoryEntry(R.string.library_category_physics, 274877906944L));
        categories.add(new CategoryEntry(R.string.library_category_math, 549755813888L));
        categories.add(new CategoryEntry(R.string.library_category_biology, 1099511627776L));
        categories.add(new CategoryEntry(R.string.library_category_chemistry, 2199023255552L));
        categories.add(new CategoryEntry(R.string.library_category_western, 4398046511104L));
        categories.add(new CategoryEntry(R.string.library_category_thriller, 8796093022208L));
        categories.add(new CategoryEntry(R.string.library_category_alternative, 17592186044416L));
        categories.add(new CategoryEntry(R.string.library_category_litrpg, 35184372088832L));
        categories.add(new CategoryEntry(R.string.library_category_romantic, 70368744177664L));
        categories.add(new CategoryEntry(R.string.library_category_cyberpunk, 140737488355328L));
        categories.add(new CategoryEntry(R.string.library_category_fantasy, 281474976710656L));
        categories.add(new CategoryEntry(R.string.library_category_cooking, 562949953421312L));
        categories.add(new CategoryEntry(R.string.library_category_diy, 1125899906842624L));
        categories.add(new CategoryEntry(R.string.library_category_biography, 2251799813685248L));
        categories.add(new CategoryEntry(R.string.library_category_space, 4503599627370496L));
        categories.add(new CategoryEntry(R.string.library_category_shortstory, 9007199254740992L));
        categories.add(new CategoryEntry(R.string.library_category_tech, 18014398509481984L));
        categories.add(new CategoryEntry(R.string.library_category_folklore, 36028797018963968L));
        categories.add(new CategoryEntry(R.string.library_category_accidental_travel, 72057594037927936L));
        categories.add(new CategoryEntry(R.string.library_category_city, 144115188075855872L));
        categories.add(new CategoryEntry(R.string.library_category_postapocalyptic, 288230376151711744L));
        categories.add(new CategoryEntry(R.string.library_category_antique, 576460752303423488L));
        categories.add(new CategoryEntry(R.string.library_category_other, 4611686018427387904L));
    }
    /**
     * Pairs a label resource id with the mask bit it stands for. The fields are public and
     * non-final, and the entries live in the static categories list, so a change to one is seen by
     * every later lookup.
     */
    public static class CategoryEntry {
        public int stringResId;
        public long mask;
        public CategoryEntry(int stringResId, long mask) {
            this.stringResId = stringResId;
            this.mask = mask;
        }
    }

    /**
     * Calls describeCategoryList with positive set to true, so labels carry no '-' prefix. For
     * example, a mask of 3 yields the fiction and adventure labels joined by a comma and space,
     * and a mask of 0 yields null.
     */
    public static String describeCategories(long categoriesMask) {
        return describeCategoryList(categoriesMask, true);
    }

    /**
     * A single buffer is shared by every describeCategoryList call. Each call clears it with
     * setLength(0) before appending, so no text carries over from an earlier call.
     */
    private static final StringBuilder nameBuffer = new StringBuilder();
    /**
     * Builds the label list in category-list order, which is ascending bit order, joined by ", ".
     * For example, categoriesMask = 5 sets fiction (1) and detective (4) and yields those two labels. With
     * positive false, each label is prefixed with '-'. Bits that no entry carries are dropped
     * silently. The method returns null rather than an empty string when nothing matched,
     * including categoriesMask == 0. Labels come from mainApp.appContext.
     */
    public static String describeCategoryList(long categoriesMask, boolean positive) {
        // The context is read here but used only when some bit matches, so a mask of 0 returns
        // null without calling getString. When any bit does match, mainApp.appContext must be
        // non-null, or the getString call throws NullPointerException.
        Context context = mainApp.appContext;
        nameBuffer.setLength(0);
        // The loop starts at index 1 to pass over the no-filter entry; that entry's mask of 0
        // could not match anyway, since 0 & x is always 0. A negative categoriesMask such as -1
        // has every bit set and lists every label from index 1 on.
        for (int i = 1; i < categories.size(); ++i) {
            if ((categories.get(i).mask & categoriesMask) != 0) {
                // The separator goes before every label except the first, chosen by whether the
                // buffer already holds text, so the output has no leading or trailing comma. With
                // positive false, every label gets its own '-', not only the first one.
                if (nameBuffer.length() > 0) nameBuffer.append(", ");
                if (!positive) nameBuffer.append('-');
                nameBuffer.append(context.getString(categories.get(i).stringResId));
            }
        }
        // toString copies the buffer into a new String, so the returned value does not change when
        // the next call clears and refills nameBuffer.
        return nameBuffer.length() > 0 ? nameBuffer.toString() : null;
    }

    // Results are cached by the raw genre string, unknown genres as 0.
    private final static HashMap<String, Long> genreCache = new HashMap<>();
    /**
     * Scratch buffer for the normalized lookup key; it is shared by every getGenreMask call and
     * cleared on each cache miss.
     */
    private final static StringBuilder keyBuffer = new StringBuilder();
    /**
     * Returns the OR of category bits for one genre string, or 0 when the genre is unknown. For
     * example, SF_Fantasy misses the cache, normalizes to sf_fantasy, finds 281474976710657
     * (fantasy bit 281474976710656 plus fiction bit 1) and stores that value under SF_Fantasy. s
     * must not be null: a null key finds nothing in the cache, and then s.length() throws
     * NullPointerException.
     */
    public static long getGenreMask(String s) {
        // The cache key is the raw string before lower-casing, so SF, sf and Sf each take one
        // normalization pass and then get their own cache entry holding the same value. Nothing
        // ever removes entries, so the cache holds one entry per distinct raw string seen.
        Long mask = genreCache.get(s);
        if (mask != null) return mask;
        keyBuffer.setLength(0);
        // Drops every char below 0x20 (tab, CR, LF and the other control chars) and lower-cases
        // the rest with Character.toLowerCase. The space is 0x20 itself and is kept, and nothing
        // is trimmed, so fiction - historical matches its key, but a leading space makes the
        // lookup fail.
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (s.charAt(i) >= 0x20) keyBuffer.append(Character.toLowerCase(s.charAt(i)));
        }
        mask = genreMasks.get(keyBuffer.toString());
        // Unknown genres are cached as 0 as well, so a repeated unknown string returns at the
        // cache check without rebuilding the key.
        if (mask == null) {
            genreCache.put(s, 0L);
            return 0;
        }
        // The mask found in genreMasks is stored under the raw string, not under the normalized
        // key.
        genreCache.put(s, mask);
        return mask;
    }

    // Genre key -> combination of category bits.
    private final static HashMap<String, Long> genreMasks = new HashMap<>();
    static {
        // Keys must be lower case with no control chars, because getGenreMask lower-cases and
        // strips its input before the lookup, so a key containing an upper-case letter could never
        // be found. Values are ORs of category bits; for example, 4099 is history 4096 plus
        // adventure 2 plus fiction 1. A repeated put of the same key keeps only the last value.
        // The map is filled during class initialization, before any outside call to getGenreMask
        // can run, even though its declaration comes after that method.
        genreMasks.put("history_russia", 4096L);
        genreMasks.put("sf_history_avant", 4099L);
        genreMasks.put("sf_history", 4099L);
        genreMasks.put("literature_adv", 10L);
        genreMasks.put("literature_word", 8L);
        genreMasks.put("literature_history", 4104L);
        genreMasks.put("adv_history_avant", 4106L);
        genreMasks.put("literature_rus_classsic", 264L);
        genreMasks.put("fiction", 1L);
        // Keys may contain spaces and punctuation such as a dash or an ampersand, since
        // normalization keeps every char from 0x20 up.
        genreMasks.put("fiction - historical", 1L);
        genreMasks.put("historical", 4096L);
        // 129 is science 128 plus fiction 1, and the same value serves the sf, foreign_sf and
        // sci-fi spellings.
        genreMasks.put("sf", 129L);
        genreMasks.put("foreign_sf", 129L);
        genreMasks.put("sci-fi", 129L);
        genreMasks.put("sf_fantasy", 281474976710657L);
        genreMasks.put("fantasy", 281474976710657L);
        genreMasks.put("fantasy_fight", 281474976710659L);
        genreMasks.put("sf_action", 3L);
        genreMasks.put("sf-action", 3L);
        genreMasks.put("sf_horror", 8193L);
        genreMasks.put("love_sf", 33L);
        // 299067162759169 is fantasy 281474976710656 plus alternative 17592186044416 plus history
        // 4096 plus fiction 1.
        genreMasks.put("fantasy_alt_hist", 299067162759169L);
        genreMasks.put("sf_social", 524289L);
        genreMasks.put("sf_space", 4503599627370497L);
        genreMasks.put("sf-space", 4503599627370497L);
        genreMasks.put("sf_humor", 17L);
        genreMasks.put("child_sf", 16385L);
        // 72057594037927937 is the accidental-travel bit 72057594037927936 plus fiction 1.
        genreMasks.put("popadanec", 72057594037927937L); // Попаданцы
        genreMasks.put("popadantsy", 72057594037927937L);
        genreMasks.put("sf_mystic", 8193L);
        // 144396663052566529 is city 144115188075855872 plus fantasy 281474976710656 plus fiction
        // 1; the same value is shared with city_fantasy and fantasy fiction.
        genreMasks.put("sf_fantasy_city", 144396663052566529L);
        genreMasks.put("city_fantasy", 144396663052566529L);
        genreMasks.put("fantasy fiction", 144396663052566529L);
        genreMasks.put("sf_detective", 5L);
        genreMasks.put("sf_heroic", 1L);
        genreMasks.put("sf_postapocalyptic", 288230376151711745L);
        genreMasks.put("postapocalyptic", 288230376151711745L);
        genreMasks.put("sf_cyberpunk", 140737488355329L);
        genreMasks.put("sf_cyber_punk", 140737488355329L);
        genreMasks.put("sf_epic", 1L);
        genreMasks.put("sf_etc", 1L);
        genreMasks.put("sf_litrpg", 35184372088833L);
        genreMasks.put("litrpg", 35184372088833L);
        genreMasks.put("humor_fantasy", 17L);
        genreMasks.put("sf_space_opera", 4503599627370497L);
        genreMasks.put("historical_fantasy", 4097L);
        genreMasks.put("fairy_fantasy", 281474976710657L); // Сказочная фантастика
        genreMasks.put("literature_fairy", 281474976710657L);
        genreMasks.put("sf_technofantasy", 18014398509481985L); //Технофэнтези
        genreMasks.put("nsf", 281474976710657L);
        genreMasks.put("sf_irony", 17L); //Ироническая фантастика
        genreMasks.put("sf_stimpank", 1L); //Стимпанк
        genreMasks.put("sf_fantasy_irony", 281474976710673L); //Ироническое фэнтези
        genreMasks.put("romance_sf", 70368744177665L);
        genreMasks.put("romance_fantasy", 351843720888321L);
        genreMasks.put("foreign_fantasy", 281474976710657L);
        genreMasks.put("fantasy-action", 281474976710657L);
        genreMasks.put("russian_fantasy", 281474976710657L);
        genreMasks.put("crime fiction", 5L);
        genreMasks.put("gothic_novel", 8L);
        genreMasks.put("general", 8L);
        genreMasks.put("prose_contemporary", 8L);
        genreMasks.put("foreign_contemporary", 8L); // - Современная зарубежная литература
        genreMasks.put("russian_contemporary", 8L); // Современная русская литература
        genreMasks.put("prose_classic", 264L);
        genreMasks.put("prose_history", 4104L);
        genreMasks.put("prose_rus_classic", 264L);
        genreMasks.put("prose_su_classics", 264L); // - Проза советского периода
        genreMasks.put("literature_su_classics", 264L);
        genreMasks.put("prose", 8L);
        genreMasks.put("proce", 8L);
        genreMasks.put("literature_classic", 264L);
        genreMasks.put("literature_classics", 264L);
        genreMasks.put("literature", 8L);
        genreMasks.put("literature_18", 8L);
        genreMasks.put("literature_19", 8L);
        genreMasks.put("literature_20", 8L);
        genreMasks.put("foreign_prose", 8L);
        // 9007199254741000 is the short-story bit 9007199254740992 plus prose 8.
        genreMasks.put("short_story", 9007199254741000L);
        genreMasks.put("short stories", 9007199254741000L);
        genreMasks.put("literature_short", 9007199254741000L);
        genreMasks.put("prose_military", 34359738376L);
        genreMasks.put("prose_counter", 8L);
        genreMasks.put("roman", 8L);
        genreMasks.put("romance", 8L);
        genreMasks.put("romance_historical", 4104L);
        genreMasks.put("essay", 8L);
        genreMasks.put("great_story", 8L);
        genreMasks.put("prose_magic", 8200L);
        genreMasks.put("epistolary_fiction", 8L); // - Эпистолярная проза
        genreMasks.put("aphorisms", 8L); // - Афоризмы
        genreMasks.put("story", 8L);
        genreMasks.put("dissident", 8L);
        genreMasks.put("sagas", 8L); // - Саги
        genreMasks.put("prose_sentimental", 70368744177672L); // - Сентиментальная проза
        genreMasks.put("prose_epic", 8L);
        genreMasks.put("extravaganza", 8L);
        genreMasks.put("network_literature", 8L);
        genreMasks.put("foreign_children", 16392L);
        genreMasks.put("sci_history", 4224L);
        genreMasks.put("sci_psychology", 268435584L);
        genreMasks.put("psy_personal", 268435584L);
        genreMasks.put("foreign_psychology", 268435584L);
        genreMasks.put("sci_philosophy", 1073741952L);
        genreMasks.put("foreign_philosophy", 1073741952L);
        genreMasks.put("sci_tech", 18014398509482112L);
        genreMasks.put("sci_politics", 2097280L);
        genreMasks.put("literature_political", 2097280L);
        genreMasks.put("sci_philology", 4294967424L);
        genreMasks.put("foreign_philology", 4294967424L);
        genreMasks.put("sci_culture", 536871040L);
        genreMasks.put("science", 128L);
        genreMasks.put("foreign_edu", 1152L);
        genreMasks.put("sci_textbook", 1152L);
        genreMasks.put("sci_medicine", 8589934720L);
        genreMasks.put("military_history", 34359742592L);
        genreMasks.put("sci_linguistic", 4294967424L);
        genreMasks.put("sci_religion", 33554560L);
        genreMasks.put("sci_juris", 2147483776L);
        genreMasks.put("sci_biology", 1099511627904L);
        genreMasks.put("sci_math", 549755814016L);
        genreMasks.put("sci_pedagogy", 128L);
        genreMasks.put("sci_phys", 274877907072L);
        genreMasks.put("sci_business", 1048704L);
        genreMasks.put("economics_ref", 9437312L);
        genreMasks.put("foreign_business", 1048704L);
        genreMasks.put("sci_cosmos", 4503599627370624L);
        genreMasks.put("sci_geo", 137438953600L);
        genreMasks.put("geo_guide", 137447342208L);
        // 2251937252638728 is biography 2251799813685248 plus geography 137438953472 plus prose 8.
        genreMasks.put("travel_notes", 2251937252638728L);
        genreMasks.put("geography_book", 137438953600L);
        genreMasks.put("sci_medicine_alternative", 17600775979136L);
        genreMasks.put("sci_economy", 1048704L);
        genreMasks.put("sci_social_studies", 524416L);
        genreMasks.put("sociology_book", 524416L);
        genreMasks.put("psy_sex_and_family", 262272L);
        genreMasks.put("foreign_language", 4294967424L);
        genreMasks.put("sci_crib", 128L); // - Шпаргалки (на разные предметы)
        genreMasks.put("sci_chem", 2199023255680L);
        genreMasks.put("psy_theraphy", 268435584L); // 	- Клиническая психология
        genreMasks.put("psy_generic", 268435584L);
        genreMasks.put("psy_social", 268959872L);
        genreMasks.put("psy_childs", 16512L);
        genreMasks.put("sci_zoo", 68719476864L);
        genreMasks.put("sci_botany", 1099511627904L);
        genreMasks.put("sci_state", 2147483776L);
        genreMasks.put("sci_ecology", 128L); // - Наука об окружающей среде
        genreMasks.put("sci_biochem", 3298534883456L); // - Биохимия
        genreMasks.put("sci_veterinary", 68719476864L);
        genreMasks.put("sci_physchem", 2473901162624L); // 	- Физическая химия
        genreMasks.put("sci_biophys", 1374389534848L); // 	- Биофизика
        genreMasks.put("sci_orgchem", 2199023255680L); // 	- Органическая химия
        genreMasks.put("sci_anachem", 2199023255680L); // 	- Аналитическая химия
        genreMasks.put("sci_abstract", 128L); // 	- Рефераты
        genreMasks.put("detective", 4L);
        genreMasks.put("foreign_detective", 4L);
        // 8796093022212 is the thriller bit 8796093022208 plus detective 4. thriller_mystery and
        // mystery & detective add horror 8192 on top of that.
        genreMasks.put("thriller", 8796093022212L);
        genreMasks.put("thrillers", 8796093022212L);
        genreMasks.put("thriller_mystery", 8796093030404L);
        genreMasks.put("mystery & detective", 8796093030404L);
        genreMasks.put("det_classic", 260L);
        genreMasks.put("det_action", 4L);
        genreMasks.put("foreign_action", 4L);
        genreMasks.put("det_history", 4100L);
        genreMasks.put("det_police", 4L);
        genreMasks.put("det_crime", 4L);
        genreMasks.put("crime", 4L);
        genreMasks.put("love_detective", 36L);
        genreMasks.put("det_irony", 20L);
        genreMasks.put("child_det", 16388L);
        genreMasks.put("det_espionage", 4L); // - Шпионский детектив
        genreMasks.put("det_hard", 4L);
        genreMasks.put("det_political", 2097156L);
        genreMasks.put("det_maniac", 8196L);
        genreMasks.put("thriller_medical", 8589934596L); // - Медицинский триллер
        genreMasks.put("thriller_legal", 2147483652L);
        genreMasks.put("thriller_techno", 18014398509481988L); // - Технотриллер
        genreMasks.put("nonf_biography", 2251799813816320L);
        genreMasks.put("biogr_historical", 2251799813820416L);
        genreMasks.put("nonf_publicism", 131072L);
        genreMasks.put("sci_popular", 131200L);
        genreMasks.put("sci_theories", 131200L);
        // 137439084546 is geography 137438953472 plus documental 131072 plus adventure 2.
        genreMasks.put("adv_geo", 137439084546L);
        genreMasks.put("nonf_criticism", 131072L);
        genreMasks.put("nonfiction", 131072L);
        genreMasks.put("adv_animal", 68719607810L);
        genreMasks.put("nonf_military", 34359869440L);
        genreMasks.put("love_contemporary", 40L);
        genreMasks.put("love_short", 9007199254741032L);
        genreMasks.put("love_history", 4128L);
        genreMasks.put("love_fantasy", 33L);
        genreMasks.put("fantasy_love", 33L);
        genreMasks.put("love", 32L);
        genreMasks.put("women", 32L);
        genreMasks.put("foreign_love", 32L);
        genreMasks.put("love_erotica", 262176L);
        genreMasks.put("det_cozy", 36L);
        genreMasks.put("love_hard", 262176L);
        genreMasks.put("periodic", 65536L);
        genreMasks.put("newspapers", 65536L);
        genreMasks.put("fanfiction", 134217728L);
        // Every key from music through other maps to the art bit 17179869184 alone.
        genreMasks.put("music", 17179869184L);
        genreMasks.put("unfinished", 17179869184L);
        genreMasks.put("cine", 17179869184L);
        genreMasks.put("visual_arts", 17179869184L);
        genreMasks.put("theatre", 17179869184L);
        genreMasks.put("notes", 17179869184L);
        genreMasks.put("other", 17179869184L);
        genreMasks.put("child_prose", 16392L);
        genreMasks.put("child_tale", 36028797018980352L);
        genreMasks.put("child_animals", 68719493120L);
        genreMasks.put("child_history", 20480L);
        genreMasks.put("children", 16384L);
        genreMasks.put("child_education", 17536L);
        genreMasks.put("child_adv", 16386L);
        genreMasks.put("child_verse", 16448L);
        // 49152 is teens 32768 plus child 16384.
        genreMasks.put("ya", 49152L);
        genreMasks.put("teens_history", 53248L);
        genreMasks.put("prose_game", 35184372105224L);
        genreMasks.put("home_health", 8589935104L); // - Здоровье
        genreMasks.put("health", 8589935104L);
        genreMasks.put("home_sex", 262656L);
        genreMasks.put("home_crafts", 1125899906843136L);
        genreMasks.put("home_cooking", 562949953421824L);
        genreMasks.put("home_diy", 1125899906843136L);
        genreMasks.put("home_sport", 4194816L);
        genreMasks.put("home", 512L);
        genreMasks.put("home_pets", 68719477248L);
        genreMasks.put("home_garden", 512L);
        genreMasks.put("home_entertain", 512L);
        genreMasks.put("home_collecting", 512L);
        genreMasks.put("religion_esoterics", 33562624L); // - Эзотерика
        genreMasks.put("religion_self", 33554432L);
        genreMasks.put("religion_rel", 33554432L);
        genreMasks.put("religion_christianity", 33554432L);
        genreMasks.put("religion_orthodoxy", 33554432L);
        genreMasks.put("religion_budda", 33554432L);
        genreMasks.put("religion_hinduism", 33554432L);
        genreMasks.put("religion_judaism", 33554432L);
        genreMasks.put("astrology", 33554432L); // - Астрология
        genreMasks.put("religion_protestantism", 33554432L);
        genreMasks.put("religion_paganism", 33554432L);
        genreMasks.put("religion_islam", 33554432L);
        genreMasks.put("religion", 33554432L);
        genreMasks.put("foreign_religion", 33554432L);
        genreMasks.put("religion_catholicism", 33554432L);
        genreMasks.put("palmistry", 33554432L); // - Хиромантия
        genreMasks.put("adventure", 2L);
        genreMasks.put("foreign_adventure", 2L);
        genreMasks.put("adv_history", 4098L);
        genreMasks.put("adv_maritime", 2L);
        genreMasks.put("adv_western", 4398046511106L);
        genreMasks.put("western", 4398046511106L);
        genreMasks.put("literature_western", 4398046511106L);
        genreMasks.put("adv_indian", 2L);
        genreMasks.put("humor_prose", 24L);
        genreMasks.put("humor", 16L);
        genreMasks.put("foreign_humor", 16L);
        genreMasks.put("entert_humor", 16L);
        genreMasks.put("humor_satire", 16L);
        genreMasks.put("humor_anecdote", 16L);
        // 18014432869220352 is the tech bit 18014398509481984 plus military 34359738368, with no
        // science bit.
        genreMasks.put("military_weapon", 18014432869220352L);
        genreMasks.put("military_special", 34359738368L);
        genreMasks.put("military_arts", 51539607552L);
        genreMasks.put("military", 34359738368L);
        genreMasks.put("literature_war", 34359738376L);
        genreMasks.put("ref_ref", 8388608L);
        genreMasks.put("ref_guide", 8388608L);
        // 25165824 is encyclopedias 16777216 plus reference 8388608.
        genreMasks.put("ref_encyc", 25165824L);
        genreMasks.put("design", 17188257792L);
        genreMasks.put("geo_guides", 137447342080L);
        genreMasks.put("reference", 8388608L);
        genreMasks.put("ref_dict", 8388608L);
        genreMasks.put("poetry", 64L);
        genreMasks.put("poetry_classical", 64L);
        genreMasks.put("poetry_modern", 64L);
        genreMasks.put("literature_poetry", 64L);
        genreMasks.put("foreign_poetry", 64L);
        genreMasks.put("lyrics", 70368744177728L);
        genreMasks.put("in_verse", 64L);
        genreMasks.put("humor_verse", 80L);
        genreMasks.put("epic_poetry", 64L);
        genreMasks.put("song_poetry", 64L);
        genreMasks.put("fable", 36028797018964032L);
        genreMasks.put("experimental_poetry", 64L);
        genreMasks.put("palindromes", 64L);
        genreMasks.put("vers_libre", 64L);
        genreMasks.put("visual_poetry", 64L);
        genreMasks.put("sci_transport", 18014398509482112L);
        genreMasks.put("sci_radio", 128L);
        genreMasks.put("auto_regulations", 128L); // - Авторегуляция, самоконтроль
        genreMasks.put("sci_build", 128L);
        genreMasks.put("architecture_book", 128L); // - Архитектура
        genreMasks.put("sci_metal", 128L);
        genreMasks.put("dramaturgy", 72L);
        genreMasks.put("foreign_dramaturgy", 72L);
        genreMasks.put("comedy", 88L);
        genreMasks.put("drama", 8L);
        genreMasks.put("literature_drama", 8L);
        genreMasks.put("screenplays", 8L);
        genreMasks.put("tragedy", 8L);
        genreMasks.put("scenarios", 8L);
        genreMasks.put("vaudeville", 24L);
        genreMasks.put("mystery", 8200L);
        genreMasks.put("horror", 8200L);
        // 9437184 is reference 8388608 plus economy 1048576; the keys below that hold 8388608
        // carry the reference bit alone.
        genreMasks.put("popular_business", 9437184L);
        genreMasks.put("management", 8388608L);
        genreMasks.put("marketing", 8388608L);
        genreMasks.put("economics", 9437184L);
        genreMasks.put("stock", 8388608L);
        genreMasks.put("accounting", 8388608L); // - Бухгалтерский учет
        genreMasks.put("personal_finance", 9437184L); // - Личные финансы
        genreMasks.put("small_business", 8388608L);
        genreMasks.put("job_hunting", 8388608L);
        genreMasks.put("org_behavior", 8388608L); // - Организационное поведение
        genreMasks.put("industries", 8388608L);
        genreMasks.put("banking", 8388608L);
        genreMasks.put("trade", 9437184L);
        genreMasks.put("paper_work", 8388608L);
        genreMasks.put("real_estate", 8388608L);
        genreMasks.put("global_economy", 9437184L); // - Мировая экономика
        // The computer keys carry education 1024 plus science 128, which makes 1152;
        // comp_programming adds programming 67108864 to reach 67110016.
        genreMasks.put("computers", 1152L);
        genreMasks.put("comp_programming", 67110016L);
        genreMasks.put("comp_soft", 1152L);
        genreMasks.put("comp_osnet", 1152L);
        genreMasks.put("comp_www", 1152L);
        genreMasks.put("comp_hard", 1152L);
        genreMasks.put("comp_db", 1152L); // - Базы данных
        genreMasks.put("comp_dsp", 1152L); // - Осифровая обработка сигналов
        // 612489549322387464 is antique 576460752303423488 plus folklore 36028797018963968 plus
        // prose 8, and it is shared by all six antique keys.
        genreMasks.put("antique_myths", 612489549322387464L);
        genreMasks.put("antique_east", 612489549322387464L);
        genreMasks.put("antique_ant", 612489549322387464L);
        genreMasks.put("antique_european", 612489549322387464L); // - Европейская старинная литература
        genreMasks.put("antique", 612489549322387464L);
        genreMasks.put("antique_russian", 612489549322387464L); // - Русская старинная литература
        // 36028797018980360 is folklore 36028797018963968 plus child 16384 plus prose 8; folklore,
        // epic and riddles drop the child bit.
        genreMasks.put("folk_tale", 36028797018980360L);
        genreMasks.put("folklore", 36028797018963976L);
        genreMasks.put("child_folklore", 36028797018980360L);
        // 8404992 is reference 8388608 plus child 16384.
        genreMasks.put("proverbs", 8404992L);
        genreMasks.put("epic", 36028797018963976L);
        // folk_songs and limerick use folklore plus poetry 64, which gives 36028797018964032.
        genreMasks.put("folk_songs", 36028797018964032L);
        genreMasks.put("limerick", 36028797018964032L);
        genreMasks.put("riddles", 36028797018963976L);
    }
}
