/*
 * Builds the settings menu as a static, flat list of entries and builds it only once while that
 * list still holds entries. makeMenu appends entries in depth-first order through addValue.
 * addValue records each entry's title resource, kind, option type, parent and numeric bounds, and
 * computes its nesting depth from the parent chain. Which entries exist is decided at build time
 * from mainApp.proMode, the custom device, the SDK level and a few stored options. addEnabled
 * attaches callbacks that read live preferences each time they are asked. A last pass renumbers
 * index by list position.
 */
package com.obrovex.viscomp.dialogs.settings;

import android.os.Build;

import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.OnyxUtils;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;

/**
 * One node of the settings tree, held as public mutable fields. Nodes link only upward through
 * parent and keep no child list, so a folder's contents are the entries whose parent is that
 * folder. In the list built by makeMenu a folder comes before its children, because a child can
 * name a folder only after that folder has been added and fetched back from the list.
 */
public class ListSettingsBaseType {

    /**
     * Entry kinds stored in kind. In makeMenu each folder uses tDir. tInt and tFloat are the kinds
     * created through the seven-argument addValue with explicit bounds. tSimpleText is used for
     * the two entries whose title is 0. tStringPass is used for the three entries titled
     * setting_common_sync_webdavpass.
     */
    public enum OPTIONS_SHORT {
        tDir, tFonts, tColor, tSkin1, tPath, tInt, tFloat, tList, tBool, tString, tStringPass, tActionList, tAction, tSimpleText, tSearchRes
    }

    /**
     * Callback that reports whether an entry can be used right now. makeMenu supplies anonymous
     * classes that read mainApp preferences each time isEnabled runs, so the answer follows
     * setting changes without a rebuild. An entry added without addEnabled holds null here, not an
     * instance that returns true.
     */
    public interface isOptionsEnabled {
        public boolean isEnabled();
    }

    /**
     * String resource id for the entry label, taken from R.string, or 0 for the two tSimpleText
     * entries. Many entries share one id, such as setting_fonts_name in every font folder, so the
     * title alone does not identify an entry.
     */
    public int title;
    /**
     * Presentation kind. The constructor defaults it to tDir, and addValue overwrites it for every
     * entry made in makeMenu.
     */
    public OPTIONS_SHORT kind;
    /**
     * The option the entry is bound to, or null for each folder built in makeMenu. One value can
     * appear at two places in the tree. In pro mode, for example, list_page_statustap sits under
     * the status folder of Pages and also under the status folder of Manage, so this value is not
     * a unique key.
     */
    public TBaseSettingDialog.OPTIONS_TYPE optionsType;
    /**
     * Enclosing folder, or null for a top-level entry. addValue reads the chain once to compute
     * level, so changing parent afterwards leaves level out of date.
     */
    public ListSettingsBaseType parent;
    /**
     * One-based position in settingsList once makeMenu finishes. Before its final loop runs, this
     * holds the provisional counter value from addValue.
     */
    public int index;
    /**
     * Depth in the tree: 0 for a top-level entry, 1 for its direct children, and so on. addValue
     * sets it when the entry is created.
     */
    public int level;
    /**
     * Lower bound for numeric kinds. It is 0 when the four-argument addValue is used, and it can
     * be negative, for example -50 for line spacing.
     */
    public int valMin;
    /**
     * Upper bound for numeric kinds, also 0 when no bounds are passed. For example, the animation
     * time uses 1500 and the status offsets use 9.
     */
    public int valMax;
    /**
     * Width value passed with the bounds. For every tInt entry in makeMenu it equals the character
     * count of the longer bound: -20..20 gives 3 because "-20" has three characters, and 300..1500
     * gives 4. The tFloat text-size entries pass 5.
     */
    public int fieldLength;
    /**
     * Optional availability callback. It stays null unless addEnabled sets it.
     */
    public isOptionsEnabled isEnabled;

    /**
     * The defaults describe an untitled top-level folder with no option. valMin, valMax and
     * fieldLength keep Java's zero default, the same values the four-argument addValue stores.
     */
    public ListSettingsBaseType() {
        title = 0;
        kind = OPTIONS_SHORT.tDir;
        optionsType = null;
        parent = null;
        index = 0;
        level = 0;
        isEnabled = null;
    }

    /**
     * Shared result of makeMenu: every entry in depth-first menu order. 512 is only the initial
     * capacity, and the ArrayList grows past it. The list is public and static, so any code can
     * read or empty it. makeMenu treats a non-empty list as already built.
     */
    public static ArrayList<ListSettingsBaseType> settingsList = new ArrayList<>(512);
    /**
     * Counter behind the provisional index set in addValue. It keeps counting across builds, and
     * makeMenu's final loop replaces those values with list positions.
     */
    private static int init_index;

    /**
     * Sets the callback on the given item and returns that same item, so the call can wrap
     * addValue inline inside settingsList.add. It changes the item in place rather than copying
     * it, and passing null clears an earlier callback. One callback object can be shared by
     * several entries, as in the Onyx e-ink, long-tap and FB2 groups.
     */
    public static ListSettingsBaseType addEnabled(ListSettingsBaseType item, isOptionsEnabled isOptionsEnabled) {
        item.isEnabled = isOptionsEnabled;
        return item;
    }

    /**
     * Short form for entries without numeric bounds. It forwards zeros for valMin, valMax and
     * fieldLength to the full overload.
     */
    public static ListSettingsBaseType addValue(int _title, OPTIONS_SHORT _kind,
                                              TBaseSettingDialog.OPTIONS_TYPE _type, ListSettingsBaseType _parent) {
        return addValue(_title, _kind, _type, _parent, 0, 0, 0);
    }

    /**
     * Creates a fully set entry but does not append it; the caller adds it to settingsList. The
     * parent must already be built, because level is taken from its chain at this moment. Example:
     * an entry whose parent is the text-font folder, itself under the top-level fonts folder,
     * walks two links and gets level 2.
     */
    public static ListSettingsBaseType addValue(int _title, OPTIONS_SHORT _kind,
                                              TBaseSettingDialog.OPTIONS_TYPE _type, ListSettingsBaseType _parent, int vMin, int vMax, int fLen) {
        ListSettingsBaseType tmp = new ListSettingsBaseType();

        tmp.isEnabled = null;
        tmp.title = _title;
        tmp.kind = _kind;
        tmp.optionsType = _type;
        tmp.parent = _parent;
        tmp.valMin = vMin;
        tmp.valMax = vMax;
        tmp.fieldLength = fLen;
        // The counter is pre-incremented, so the first entry created in a process gets 1. makeMenu
        // overwrites this value with the entry's list position once every entry is added.
        tmp.index = ++init_index;

        // nesting depth = number of ancestors
        ListSettingsBaseType p = tmp.parent;
        tmp.level = 0;

        // Each pass moves one link up until a top-level entry's null parent ends the walk. For a
        // top-level folder the loop body never runs and level stays 0.
        while (p != null) {
            tmp.level++;
            p = p.parent;
        }

        return tmp;
    }

    /**
     * Fills settingsList with the whole menu tree in one pass. Each folder is appended and fetched
     * back as the last element so that its children can name it. Tests on proMode, the custom
     * device, the SDK level and stored options choose which entries are created. Availability that
     * must follow later preference changes is expressed through isEnabled callbacks rather than by
     * leaving entries out.
     */
    public static void makeMenu() {
        // While the list holds anything, later calls return at once. Changes to proMode, the
        // device or the options read below therefore do not reshape the tree until the list has
        // been emptied.
        if (settingsList.size() > 0) {
            return;
        }
        // Top-level fonts folder. Its title is setting_fonts in pro mode and
        // setting_styles_param_font otherwise. The branch below decides whether its children are
        // sub-folders (pro) or plain entries (basic).
        settingsList.add(addValue(mainApp.proMode ?R.string.setting_fonts:R.string.setting_styles_param_font, OPTIONS_SHORT.tDir, null, null));
        // add appends to the end, so the last element is the folder just created. This local
        // reference is what the folder's children pass as parent, and every folder in this method
        // is fetched the same way.
        ListSettingsBaseType _fonts = settingsList.get(settingsList.size() - 1);

        // Pro mode gives each font role its own folder: text, monospace, title, first letter and
        // two custom roles. Each folder repeats mostly the same name, size, bold, italic, width
        // and weight entries. Spacing and font-source toggles are then added directly under the
        // fonts folder.
        if (mainApp.proMode) {

            settingsList.add(addValue(R.string.setting_fonts_text, OPTIONS_SHORT.tDir, null, _fonts));
            ListSettingsBaseType _fontstext = settingsList.get(settingsList.size() - 1);

            // Entries in a role folder sit at level 2: fonts folder (0), then text folder (1),
            // then entry (2).
            settingsList.add(addValue(R.string.setting_fonts_name, OPTIONS_SHORT.tFonts, TBaseSettingDialog.OPTIONS_TYPE.fonts_text, _fontstext));
            // float_textsize is the only option type added with kind tFloat, here and again in the
            // basic-mode branch, with bounds 5..100 and width 5. The other roles use a relative
            // tInt size of 10..200 instead.
            settingsList.add(addValue(R.string.setting_fonts_size_abs, OPTIONS_SHORT.tFloat, TBaseSettingDialog.OPTIONS_TYPE.float_textsize, _fontstext, 5, 100, 5));
            settingsList.add(addValue(R.string.setting_fonts_bold, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_bold_text, _fontstext));
            settingsList.add(addValue(R.string.setting_fonts_italic, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_italic_text, _fontstext));
            // Character width allows 50..150, while weight below allows 0..10. Only the text
            // folder also gets the space-width list and the letter-spacing entry.
            settingsList.add(addValue(R.string.setting_fonts_charwidth, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_charwidth, _fontstext, 50, 150, 3));
            settingsList.add(addValue(R.string.setting_fonts_spacewidth, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_font_spacewidth, _fontstext));
            // Letter spacing accepts negative values, -20..20, so its width of 3 counts the minus
            // sign.
            settingsList.add(addValue(R.string.setting_fonts_letterspace, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_letterspace, _fontstext, -20, 20, 3));
            settingsList.add(addValue(R.string.setting_fonts_charweight, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_charweight, _fontstext, 0, 10, 2));
            // The -50..50 line-spacing bounds are written out again in the monospace, title and
            // both custom folders and in the basic-mode branch. Changing the range means editing
            // each copy.
            settingsList.add(addValue(R.string.setting_fonts_line_spacing, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_linespace_text, _fontstext, -50, 50, 3));

            // Monospace folder: the text folder's pattern without space width and letter spacing,
            // and with a relative size of 10..200 in place of the absolute float size.
            settingsList.add(addValue(R.string.setting_fonts_monospace, OPTIONS_SHORT.tDir, null, _fonts));
            ListSettingsBaseType _fontsmono = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_fonts_name, OPTIONS_SHORT.tFonts, TBaseSettingDialog.OPTIONS_TYPE.fonts_mono, _fontsmono));
            settingsList.add(addValue(R.string.setting_fonts_size_rel, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_monosize, _fontsmono, 10, 200, 3));
            settingsList.add(addValue(R.string.setting_fonts_bold, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_bold_mono, _fontsmono));
            settingsList.add(addValue(R.string.setting_fonts_italic, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_italic_mono, _fontsmono));
            settingsList.add(addValue(R.string.setting_fonts_charwidth, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_monocharwidth, _fontsmono, 50, 150, 3));
            settingsList.add(addValue(R.string.setting_fonts_charweight, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_monocharweight, _fontsmono, 0, 10, 2));
            settingsList.add(addValue(R.string.setting_fonts_line_spacing, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_linespace_mono, _fontsmono, -50, 50, 3));

            // Title-font folder, built with the same seven entries as the monospace folder but
            // bound to the *_title option types.
            settingsList.add(addValue(R.string.setting_fonts_title, OPTIONS_SHORT.tDir, null, _fonts));
            ListSettingsBaseType _fontsheader = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_fonts_name, OPTIONS_SHORT.tFonts, TBaseSettingDialog.OPTIONS_TYPE.fonts_title, _fontsheader));
            settingsList.add(addValue(R.string.setting_fonts_size_rel, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_titlesize, _fontsheader, 10, 200, 3));
            settingsList.add(addValue(R.string.setting_fonts_bold, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_bold_title, _fontsheader));
            settingsList.add(addValue(R.string.setting_fonts_italic, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_italic_title, _fontsheader));
            settingsList.add(addValue(R.string.setting_fonts_charwidth, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_titlecharwidth, _fontsheader, 50, 150, 3));
            settingsList.add(addValue(R.string.setting_fonts_charweight, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_titlecharweight, _fontsheader, 0, 10, 2));
            settingsList.add(addValue(R.string.setting_fonts_line_spacing, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_linespace_title, _fontsheader, -50, 50, 3));

            // First-letter folder: it has no line-spacing entry and adds a shift entry instead.
            settingsList.add(addValue(R.string.setting_fonts_firtsletter, OPTIONS_SHORT.tDir, null, _fonts));
            ListSettingsBaseType _fontsfirst = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_fonts_name, OPTIONS_SHORT.tFonts, TBaseSettingDialog.OPTIONS_TYPE.fonts_flet, _fontsfirst));
            settingsList.add(addValue(R.string.setting_fonts_size_rel, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_fletsize, _fontsfirst, 10, 200, 3));
            settingsList.add(addValue(R.string.setting_fonts_bold, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_bold_flet, _fontsfirst));
            settingsList.add(addValue(R.string.setting_fonts_italic, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_italic_flet, _fontsfirst));
            settingsList.add(addValue(R.string.setting_fonts_charwidth, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_fletcharwidth, _fontsfirst, 50, 150, 3));
            settingsList.add(addValue(R.string.setting_fonts_charweight, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_fletcharweight, _fontsfirst, 0, 10, 2));
            // The shift range, -99..99, is the widest signed range among the font entries, and its
            // width of 3 still fits "-99".
            settingsList.add(addValue(R.string.setting_fonts_fletshift, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_fletshift, _fontsfirst, -99, 99, 3));

            // The two custom font folders have the same seven-entry shape as the title folder and
            // differ only in the custom1 and custom2 option types.
            settingsList.add(addValue(R.string.setting_fonts_custom1, OPTIONS_SHORT.tDir, null, _fonts));
            ListSettingsBaseType _fontscustom1 = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_fonts_name, OPTIONS_SHORT.tFonts, TBaseSettingDialog.OPTIONS_TYPE.fonts_custom1, _fontscustom1));
            settingsList.add(addValue(R.string.setting_fonts_size_rel, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_custom1size, _fontscustom1, 10, 200, 3));
            settingsList.add(addValue(R.string.setting_fonts_bold, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_bold_custom1, _fontscustom1));
            settingsList.add(addValue(R.string.setting_fonts_italic, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_italic_custom1, _fontscustom1));
            settingsList.add(addValue(R.string.setting_fonts_charwidth, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_custom1charwidth, _fontscustom1, 50, 150, 3));
            settingsList.add(addValue(R.string.setting_fonts_charweight, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_custom1charweight, _fontscustom1, 0, 10, 2));
            settingsList.add(addValue(R.string.setting_fonts_line_spacing, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_linespace_custom1, _fontscustom1, -50, 50, 3));

            settingsList.add(addValue(R.string.setting_fonts_custom2, OPTIONS_SHORT.tDir, null, _fonts));
            ListSettingsBaseType _fontscustom2 = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_fonts_name, OPTIONS_SHORT.tFonts, TBaseSettingDialog.OPTIONS_TYPE.fonts_custom2, _fontscustom2));
            settingsList.add(addValue(R.string.setting_fonts_size_rel, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_custom2size, _fontscustom2, 10, 200, 3));
            settingsList.add(addValue(R.string.setting_fonts_bold, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_bold_custom2, _fontscustom2));
            settingsList.add(addValue(R.string.setting_fonts_italic, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_italic_custom2, _fontscustom2));
            settingsList.add(addValue(R.string.setting_fonts_charwidth, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_custom2charwidth, _fontscustom2, 50, 150, 3));
            settingsList.add(addValue(R.string.setting_fonts_charweight, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_custom2charweight, _fontscustom2, 0, 10, 2));
            settingsList.add(addValue(R.string.setting_fonts_line_spacing, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_linespace_custom2, _fontscustom2, -50, 50, 3));

            // These hang directly off the fonts folder at level 1 and follow all six role
            // sub-folders in list order.
            settingsList.add(addValue(R.string.setting_fonts_paragraph_spacing, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_paragraphspace, _fonts, 0, 200, 3));
            // Empty-line height shares the 0..200 range with paragraph spacing but is bound to its
            // own option type.
            settingsList.add(addValue(R.string.setting_fonts_emptyline_height, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_empty_line, _fonts, 0, 200, 3));

            settingsList.add(addValue(R.string.setting_fonts_cleartype, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_cleartype, _fonts));
            settingsList.add(addValue(R.string.setting_fonts_usesystem, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_system, _fonts));
            // The Noto toggle is always present in pro mode. It reports itself enabled only while
            // options.useFontsSystem is true at the moment isEnabled is called.
            settingsList.add(addEnabled(addValue(R.string.setting_fonts_usenoto, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_noto, _fonts), new isOptionsEnabled() {
                @Override
                public boolean isEnabled() {
                    return mainApp.prefs.options.useFontsSystem;
                }
            }));
            settingsList.add(addValue(R.string.setting_fonts_union, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_union, _fonts));
        } else {
            // Basic mode puts four entries straight under the fonts folder, at level 1 rather than
            // 2. It reuses the text-role option types fonts_text, float_textsize and
            // int_font_linespace_text.
            settingsList.add(addValue(R.string.setting_fonts_name, OPTIONS_SHORT.tFonts, TBaseSettingDialog.OPTIONS_TYPE.fonts_text, _fonts));
            settingsList.add(addValue(R.string.setting_fonts_size_abs, OPTIONS_SHORT.tFloat, TBaseSettingDialog.OPTIONS_TYPE.float_textsize, _fonts, 5, 100, 5));
            settingsList.add(addValue(R.string.setting_fonts_line_spacing, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_linespace_text, _fonts, -50, 50, 3));
            settingsList.add(addValue(R.string.setting_fonts_cleartype, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_font_cleartype, _fonts));
        }

        // Color settings for the devAll0 device type. Any other type goes to the later branch,
        // which can end up adding no colors folder at all.
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0) {
            // The title is setting_colors only when pro mode and KitKat or later both hold. Basic
            // mode, or pro mode on an older SDK, gets setting_colors_onyx, the same title the
            // non-devAll0 branch uses.
            settingsList.add(addValue(mainApp.proMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? R.string.setting_colors : R.string.setting_colors_onyx, OPTIONS_SHORT.tDir, null, null));
            ListSettingsBaseType _colors = settingsList.get(settingsList.size() - 1);

            // Pro mode nests the status and line colors in a sub-folder and adds a skins folder
            // when the SDK allows. Basic mode lists seven colors flat under the folder.
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_interface_status_header, OPTIONS_SHORT.tDir, null, _colors));
                ListSettingsBaseType _colorsInterface = settingsList.get(settingsList.size() - 1);

                settingsList.add(addValue(R.string.setting_colors_colorstatus, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_status, _colorsInterface));
                settingsList.add(addValue(R.string.setting_colors_colorline, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_line, _colorsInterface));
                // The status background color is enabled only while the full-screen skin is off
                // and getUseStatusBackColor0() returns non-zero, both re-read on every call.
                // Example: skin off but the getter returning 0 leaves it disabled.
                settingsList.add(addEnabled(addValue(R.string.setting_colors_colorstatusback, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_statusback, _colorsInterface), new isOptionsEnabled() {
                    @Override
                    public boolean isEnabled() {
                        return !mainApp.prefs.options.useFullscreenSkin && mainApp.prefs.getUseStatusBackColor0() != 0;
                    }
                }));
                // This toggle depends only on the full-screen skin flag. In the case above where
                // the color entry is disabled, the toggle can still be enabled.
                settingsList.add(addEnabled(addValue(R.string.setting_colors_usecolorstatusback, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_color_usestatusback, _colorsInterface), new isOptionsEnabled() {
                    @Override
                    public boolean isEnabled() {
                        return !mainApp.prefs.options.useFullscreenSkin;
                    }
                }));

                // Skin entries exist only on KitKat (API 19) or later. On older SDKs the pro
                // colors folder has no skins sub-folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    settingsList.add(addValue(R.string.setting_colors_skins, OPTIONS_SHORT.tDir, null, _colors));
                    ListSettingsBaseType _skins = settingsList.get(settingsList.size() - 1);

                    // The two skin slots share the tSkin1 kind and are told apart only by their
                    // option type.
                    settingsList.add(addValue(R.string.setting_colors_skinone, OPTIONS_SHORT.tSkin1, TBaseSettingDialog.OPTIONS_TYPE.skin_one, _skins));
                    settingsList.add(addValue(R.string.setting_colors_skintwo, OPTIONS_SHORT.tSkin1, TBaseSettingDialog.OPTIONS_TYPE.skin_two, _skins));
                    settingsList.add(addValue(R.string.setting_colors_textturemodeX, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_color_texturemodeX, _skins));
                    settingsList.add(addValue(R.string.setting_colors_textturemodeY, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_color_texturemodeY, _skins));

                    // Skin scale and the page separator sit in the skins folder although their
                    // titles come from the setting_pages resource group.
                    settingsList.add(addValue(R.string.setting_pages_skinscale, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_skinscale, _skins));
                    settingsList.add(addValue(R.string.setting_pages_separator, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_separator, _skins));
                    settingsList.add(addValue(R.string.setting_colors_fullskin, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_color_fullskin, _skins));
                }

                // Text colors go directly under the colors folder at level 1, after the interface
                // and skins sub-folders in list order. The four custom color titles map, in order,
                // to the bold, italic, bold-italic and code option types.
                settingsList.add(addValue(R.string.setting_colors_colortext, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_text, _colors));
                settingsList.add(addValue(R.string.setting_colors_colorback, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_back, _colors));
                settingsList.add(addValue(R.string.setting_colors_colorlink, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_link, _colors));
                settingsList.add(addValue(R.string.setting_colors_colorflet, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_flet, _colors));
                settingsList.add(addValue(R.string.setting_colors_colortitle, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_title, _colors));
                settingsList.add(addValue(R.string.setting_colors_colorcustom1, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_bold, _colors));
                settingsList.add(addValue(R.string.setting_colors_colorcustom2, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_italic, _colors));
                settingsList.add(addValue(R.string.setting_colors_colorcustom3, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_bolditalic, _colors));
                settingsList.add(addValue(R.string.setting_colors_colorcustom4, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_code, _colors));
                settingsList.add(addValue(R.string.setting_colors_select, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_select, _colors));
                settingsList.add(addValue(R.string.setting_colors_find, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_find, _colors));

                // Clock color is a tList entry, unlike the tColor entries around it.
                settingsList.add(addValue(R.string.setting_colors_clock, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_clockcolor, _colors));
            } else {
                // Basic mode lists seven tColor entries directly under the folder. Status and line
                // colors appear here at level 1, where pro mode places them one level deeper.
                settingsList.add(addValue(R.string.setting_colors_colortext, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_text, _colors));
                settingsList.add(addValue(R.string.setting_colors_colorback, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_back, _colors));
                settingsList.add(addValue(R.string.setting_colors_colorlink, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_link, _colors));

                settingsList.add(addValue(R.string.setting_colors_colorstatus, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_status, _colors));
                settingsList.add(addValue(R.string.setting_colors_colorline, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_line, _colors));

                settingsList.add(addValue(R.string.setting_colors_select, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_select, _colors));
                settingsList.add(addValue(R.string.setting_colors_find, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_find, _colors));
            }
        } else {
            // Other device types get a colors folder only when they match onyx_color or usereink,
            // and then only the link, flet and title colors. Otherwise no colors folder exists.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_color) || mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.usereink)) {
                settingsList.add(addValue(R.string.setting_colors_onyx, OPTIONS_SHORT.tDir, null, null));
                ListSettingsBaseType _colors = settingsList.get(settingsList.size() - 1);

                settingsList.add(addValue(R.string.setting_colors_colorlink, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_link, _colors));
                settingsList.add(addValue(R.string.setting_colors_colorflet, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_flet, _colors));
                settingsList.add(addValue(R.string.setting_colors_colortitle, OPTIONS_SHORT.tColor, TBaseSettingDialog.OPTIONS_TYPE.color_title, _colors));
            }
        }
        // Basic mode builds margins and the status/header tree here as top-level folders. Pro mode
        // builds the same groups further down inside Pages, one level deeper.
        if (!mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_pages_margins, OPTIONS_SHORT.tDir, null, null));
            ListSettingsBaseType _margins = settingsList.get(settingsList.size() - 1);
            settingsList.add(addValue(R.string.setting_margins_margintop, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_page_top, _margins, 0, 30, 2));
            settingsList.add(addValue(R.string.setting_margins_marginside, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_page_left, _margins, 0, 30, 2));
            // The between-pages margin starts at 2, while the other three margins start at 0.
            settingsList.add(addValue(R.string.setting_margins_marginbetweenpages, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_page_right, _margins, 2, 30, 2));
            settingsList.add(addValue(R.string.setting_margins_marginbottom, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_page_bottom, _margins, 0, 30, 2));

            // Folder holding the status, header and progress sub-folders, followed by the status
            // font and size entries that sit directly in it.
            settingsList.add(addValue(R.string.setting_interface_status_header, OPTIONS_SHORT.tDir, null, null));
            ListSettingsBaseType _statusHeader = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_interface_status, OPTIONS_SHORT.tDir, null, _statusHeader));
            ListSettingsBaseType _status = settingsList.get(settingsList.size() - 1);

            // Status entries here are at level 2: status-header folder (0), then status folder
            // (1), then entry (2).
            settingsList.add(addValue(R.string.setting_pages_usestatus, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_usestatus, _status));
            settingsList.add(addValue(R.string.setting_interface_statusinfo, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_statusinfo, _status));

            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_interface_statustap, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_statustap, _status));
            }

            settingsList.add(addValue(R.string.setting_status_visible_percent, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_visible_percent, _status));
            settingsList.add(addValue(R.string.setting_status_visible_pages, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_visible_pages, _status));
            settingsList.add(addValue(R.string.setting_status_visible_info, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_visible_info, _status));
            settingsList.add(addValue(R.string.setting_status_visible_battery, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_visible_battery, _status));
            settingsList.add(addValue(R.string.setting_status_visible_time, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_visible_time, _status));

            settingsList.add(addValue(R.string.setting_interface_header, OPTIONS_SHORT.tDir, null, _statusHeader));
            ListSettingsBaseType _header = settingsList.get(settingsList.size() - 1);

            // The header folder reuses the status titles setting_pages_usestatus and
            // setting_interface_statusinfo with header option types. The labels repeat while the
            // bound options differ, and the progress folder does the same with its usestatus
            // title.
            settingsList.add(addValue(R.string.setting_pages_usestatus, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_useheader, _header));
            settingsList.add(addValue(R.string.setting_interface_statusinfo, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_headerinfo, _header));

            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_interface_statustap, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_headertap, _header));
                settingsList.add(addValue(R.string.setting_pages_headerunderline, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_header_underline, _header));
                settingsList.add(addValue(R.string.setting_pages_headercenter, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_header_center, _header));
            }

            // Progress folder, the third sub-folder of the status-header folder.
            settingsList.add(addValue(R.string.setting_interface_progress, OPTIONS_SHORT.tDir, null, _statusHeader));
            ListSettingsBaseType _progress = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_pages_usestatus, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_useprogress, _progress));
            settingsList.add(addValue(R.string.setting_pages_contentonprogress, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_contentprogress, _progress));
            settingsList.add(addValue(R.string.setting_pages_batteryonprogress, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_batteryprogress, _progress));

            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_pages_percentonprogress, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_percentprogress, _progress));
                settingsList.add(addValue(R.string.setting_pages_filledprogress, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_filledprogress, _progress));
            }
            settingsList.add(addValue(R.string.setting_pages_progressinstatus, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_progressinstatus, _progress));
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_pages_progresswidth, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_progresswidth, _progress));
            }
            // These sit directly under the status-header folder at level 1, after its three
            // sub-folders in list order.
            settingsList.add(addValue(R.string.setting_pages_reversestatus, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_reversestatus, _statusHeader));
            settingsList.add(addValue(R.string.setting_styles_param_font, OPTIONS_SHORT.tFonts, TBaseSettingDialog.OPTIONS_TYPE.fonts_status, _statusHeader));
            // Status text size allows 7..25, with a width of 2.
            settingsList.add(addValue(R.string.setting_pages_statussize, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_pages_statussize, _statusHeader, 7, 25, 2));
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_fonts_bold, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_bold, _statusHeader));
                settingsList.add(addValue(R.string.setting_fonts_charwidth, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_status_charwidth, _statusHeader, 50, 200, 3));
                settingsList.add(addValue(R.string.setting_status_minimal_margin, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_minimal_margis, _statusHeader));
            }
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_status_support_longclick, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_longclick, _statusHeader));
                settingsList.add(addValue(R.string.setting_status_topmargin, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_status_top, _statusHeader, 0, 9, 1));
                settingsList.add(addValue(R.string.setting_status_bottommargin, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_status_bottom, _statusHeader, 0, 9, 1));
            }
        }
        // Pages is a top-level folder in both modes. In pro mode it also receives the margins and
        // status/header sub-folders, so margin entries end at level 2 instead of the basic-mode
        // level 1.
        settingsList.add(addValue(R.string.setting_pages, OPTIONS_SHORT.tDir, null, null));
        ListSettingsBaseType _pages = settingsList.get(settingsList.size() - 1);
        // Pro-mode margins match the basic-mode bounds, including the between-pages minimum of 2,
        // and add a percent toggle that basic mode lacks.
        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_pages_margins, OPTIONS_SHORT.tDir, null, _pages));
            ListSettingsBaseType _margins = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_margins_margintop, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_page_top, _margins, 0, 30, 2));
            settingsList.add(addValue(R.string.setting_margins_marginside, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_page_left, _margins, 0, 30, 2));
            settingsList.add(addValue(R.string.setting_margins_marginbetweenpages, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_page_right, _margins, 2, 30, 2));
            settingsList.add(addValue(R.string.setting_margins_marginbottom, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_page_bottom, _margins, 0, 30, 2));
            settingsList.add(addValue(R.string.setting_margins_percent, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_margins_percent, _margins));

            // This pro copy of the status/header tree is nested under Pages, so status entries sit
            // at level 3: Pages (0), status header (1), status (2), entry (3).
            settingsList.add(addValue(R.string.setting_interface_status_header, OPTIONS_SHORT.tDir, null, _pages));
            ListSettingsBaseType _statusHeader = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_interface_status, OPTIONS_SHORT.tDir, null, _statusHeader));
            ListSettingsBaseType _status = settingsList.get(settingsList.size() - 1);

            // Unlike the basic-mode copy, the tap lists for status and header are added here
            // without further checks.
            settingsList.add(addValue(R.string.setting_pages_usestatus, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_usestatus, _status));
            settingsList.add(addValue(R.string.setting_interface_statusinfo, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_statusinfo, _status));
            settingsList.add(addValue(R.string.setting_interface_statustap, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_statustap, _status));

            settingsList.add(addValue(R.string.setting_status_visible_percent, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_visible_percent, _status));
            settingsList.add(addValue(R.string.setting_status_visible_pages, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_visible_pages, _status));
            settingsList.add(addValue(R.string.setting_status_visible_info, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_visible_info, _status));
            settingsList.add(addValue(R.string.setting_status_visible_battery, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_visible_battery, _status));
            settingsList.add(addValue(R.string.setting_status_visible_time, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_visible_time, _status));

            settingsList.add(addValue(R.string.setting_interface_header, OPTIONS_SHORT.tDir, null, _statusHeader));
            ListSettingsBaseType _header = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_pages_usestatus, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_useheader, _header));
            settingsList.add(addValue(R.string.setting_interface_statusinfo, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_headerinfo, _header));
            settingsList.add(addValue(R.string.setting_interface_statustap, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_headertap, _header));
            settingsList.add(addValue(R.string.setting_pages_headerunderline, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_header_underline, _header));
            settingsList.add(addValue(R.string.setting_pages_headercenter, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_header_center, _header));

            settingsList.add(addValue(R.string.setting_interface_progress, OPTIONS_SHORT.tDir, null, _statusHeader));
            ListSettingsBaseType _progress = settingsList.get(settingsList.size() - 1);
            settingsList.add(addValue(R.string.setting_pages_usestatus, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_useprogress, _progress));
            settingsList.add(addValue(R.string.setting_pages_contentonprogress, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_contentprogress, _progress));
            settingsList.add(addValue(R.string.setting_pages_batteryonprogress, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_batteryprogress, _progress));
            settingsList.add(addValue(R.string.setting_pages_percentonprogress, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_percentprogress, _progress));
            settingsList.add(addValue(R.string.setting_pages_filledprogress, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_filledprogress, _progress));
            settingsList.add(addValue(R.string.setting_pages_progressinstatus, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_progressinstatus, _progress));
            settingsList.add(addValue(R.string.setting_pages_progresswidth, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_progresswidth, _progress));

            settingsList.add(addValue(R.string.setting_pages_reversestatus, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_reversestatus, _statusHeader));
            settingsList.add(addValue(R.string.setting_styles_param_font, OPTIONS_SHORT.tFonts, TBaseSettingDialog.OPTIONS_TYPE.fonts_status, _statusHeader));
            settingsList.add(addValue(R.string.setting_pages_statussize, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_pages_statussize, _statusHeader, 7, 25, 2));
            settingsList.add(addValue(R.string.setting_fonts_bold, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_bold, _statusHeader));
            settingsList.add(addValue(R.string.setting_fonts_charwidth, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_status_charwidth, _statusHeader, 50, 200, 3));
            settingsList.add(addValue(R.string.setting_status_minimal_margin, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_minimal_margis, _statusHeader));

            settingsList.add(addValue(R.string.setting_status_support_longclick, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_status_longclick, _statusHeader));
            // The top and bottom status offsets allow 0..9 with a width of 1, the narrowest range
            // in the menu.
            settingsList.add(addValue(R.string.setting_status_topmargin, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_status_top, _statusHeader, 0, 9, 1));
            settingsList.add(addValue(R.string.setting_status_bottommargin, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_status_bottom, _statusHeader, 0, 9, 1));
        }
        // Remaining Pages entries sit at level 1 and come after any pro-only sub-folders in list
        // order. They are shared by both modes except where proMode is tested.
        settingsList.add(addValue(R.string.setting_pages_notesonpage, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_notesonpage, _pages));
        settingsList.add(addValue(R.string.setting_pages_justify, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_jusify, _pages));
        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_pages_verticalalign, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_valign, _pages));
            settingsList.add(addValue(R.string.setting_pages_keeponeitem, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_keeponeitem, _pages));
        }
        settingsList.add(addValue(R.string.setting_pages_sectiononnewpage, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_sectionnewpage, _pages));
        settingsList.add(addValue(R.string.setting_styles_param_indent, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_indent_text, _pages));

        settingsList.add(addValue(R.string.setting_pages_columncount, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_pagecount, _pages));

        // realCalcPages1 is read once, at build time. A value of 2 leaves both page-size entries
        // out of the tree, and any other value adds them.
        if (mainApp.prefs.options.realCalcPages1 != 2) {
            settingsList.add(addValue(R.string.setting_pages_pagesizereal, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_pagesizereal, _pages));
            // The page-size list exists whenever realCalcPages1 was not 2 at build time, but it is
            // enabled only while that value reads 0 at call time. Example: built with 1, the entry
            // is present but disabled, and it becomes enabled without a rebuild once the value
            // turns 0.
            settingsList.add(addEnabled(addValue(R.string.setting_pages_pagesize, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_pagesize, _pages), new isOptionsEnabled() {
                @Override
                public boolean isEnabled() {
                    return mainApp.prefs.options.realCalcPages1 == 0;
                }
            }));
        }
        // Hanging punctuation depends on a book engine flag read only when the list is built. A
        // later change to disableHangingPunctuation neither adds nor removes the entry.
        if (mainApp.proMode) {
            if (!mainApp.book.engOptions.disableHangingPunctuation) {
                settingsList.add(addValue(R.string.setting_pages_hanging_punctuation, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_handingpunctuation, _pages));
            }
        }
        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_pages_imagescale, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_imagescale, _pages));
            settingsList.add(addValue(R.string.setting_pages_firstletter, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_firstletter, _pages));
        }

        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_page_clockundertext, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_clockundertext, _pages));
        }

        // The gamma lists go under Pages only in pro mode on devices that do not match onyx. The
        // onyx branch of the e-ink folder below adds the same two option types without a pro-mode
        // test.
        if (mainApp.proMode && !mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
            settingsList.add(addValue(R.string.setting_common_gammamode, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_gammamode, _pages));
            settingsList.add(addValue(R.string.setting_common_gammavalue, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_gammavalue, _pages));
        }

        if (mainApp.proMode) {
            // Night image filter and margin union are pro-only entries at the end of Pages.
            settingsList.add(addValue(R.string.setting_nightimagefilter, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_usenightfilter, _pages));
            settingsList.add(addValue(R.string.setting_margins_union, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_margin_union, _pages));
        }

        // The usereink test comes first, so a device matching both usereink and onyx gets only
        // this folder's refresh-rate and dithering entries and skips the onyx branch.
        if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.usereink)) {
            settingsList.add(addValue(R.string.setting_common_eink, OPTIONS_SHORT.tDir, null, null));
            ListSettingsBaseType _eink = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_common_onyxeink_refreshrate, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_refreshrate, _eink));
            settingsList.add(addValue(R.string.setting_common_onyxeink_dithering, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_dithering, _eink));

        } else if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
            // Onyx e-ink folder: a refresh-disable toggle followed by refresh entries whose
            // availability depends on it.
            settingsList.add(addValue(R.string.setting_common_eink, OPTIONS_SHORT.tDir, null, null));
            ListSettingsBaseType _eink = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_common_onyxeink_refreshact, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_common_refreshdisable, _eink));

            // A single callback instance is shared by the regal, image, dialog and resume refresh
            // entries. Each of them turns disabled while screen.updateDisable is true.
            ListSettingsBaseType.isOptionsEnabled isOptionsEnabled = new ListSettingsBaseType.isOptionsEnabled() {
                @Override
                public boolean isEnabled() {
                    return !mainApp.prefs.screen.updateDisable;
                }
            };

            // Regal appears only when the device reported support at build time. The refresh-rate
            // callback below re-reads the same support flag on every call.
            if (mainApp.customDevice.eink.isDeviceRegalSupport) {
                settingsList.add(addEnabled(addValue(R.string.setting_common_onyxeink_regal, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_common_regal, _eink),
                        isOptionsEnabled));
            }

            settingsList.add(addEnabled(addValue(R.string.setting_common_onyxeink_refreshrate, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_refreshrate, _eink),
                    new ListSettingsBaseType.isOptionsEnabled() {
                        @Override
                        public boolean isEnabled() {
                            // Refresh rate needs refreshing enabled and, on regal-capable devices,
                            // regal switched off. Example: with support and regal both on, the
                            // result is (false || false) && ... = false. A device without regal
                            // support depends only on updateDisable.
                            return (!mainApp.customDevice.eink.isDeviceRegalSupport || !mainApp.prefs.screen.regal) && !mainApp.prefs.screen.updateDisable;
                        }
                    }));

            settingsList.add(addEnabled(addValue(R.string.setting_common_onyxeink_refreshimg, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_common_refreshobj, _eink),
                    isOptionsEnabled));
            settingsList.add(addEnabled(addValue(R.string.setting_common_onyxeink_refreshdlg, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_common_refreshdlg, _eink),
                    isOptionsEnabled));
            settingsList.add(addEnabled(addValue(R.string.setting_common_onyxeink_refreshresume, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_common_refreshres, _eink),
                    isOptionsEnabled));

            settingsList.add(addValue(R.string.setting_common_gammamode, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_gammamode, _eink));
            settingsList.add(addValue(R.string.setting_common_gammavalue, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_gammavalue, _eink));

            // && binds tighter than ||, so this reads onyx_mono || (onyx_old && SDK >= Lollipop).
            // Devices matching onyx_mono get dithering on any SDK, and devices matching onyx_old
            // only from API 21.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_mono) ||
                    mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settingsList.add(addValue(R.string.setting_common_onyxeink_dithering, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_dithering, _eink));
            }
        }


        // Top-level Interface folder, built for every device. Only some of its entries are
        // conditional.
        settingsList.add(addValue(R.string.setting_interface, OPTIONS_SHORT.tDir, null, null));
        ListSettingsBaseType _interface = settingsList.get(settingsList.size() - 1);

        // The rotate-for-system toggle exists only on devices that match onyx but not onyx_old.
        // That is also the only case in which the rotate list below can report disabled.
        if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx) && !mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old)) {
            settingsList.add(addValue(R.string.setting_common_onyxrotateforsystem, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_common_rotateonyxsystem, _interface));
        }

        // Rotation is enabled unless the device is onyx, not onyx_old, and rotate_onyx_usesystem
        // is on. Example: that device with the flag true gives false || false || false, so
        // disabled. A non-onyx device returns true on the first term.
        settingsList.add(addEnabled(addValue(R.string.setting_common_rotate, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_rotate, _interface), new isOptionsEnabled() {
            @Override
            public boolean isEnabled() {
                return !mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx) ||
                        mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old) ||
                        !mainApp.prefs.options.rotate_onyx_usesystem;
            }
        }));

        // Font scale and language are added for every device and mode.
        settingsList.add(addValue(R.string.setting_common_fontscale, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_fontscale, _interface));
        settingsList.add(addValue(R.string.setting_common_lang, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_lang, _interface));
        if (mainApp.proMode) {
            // The system status menu toggle needs pro mode, devAll0 and API 23 (VERSION_CODES.M)
            // or later.
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 &&  android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                settingsList.add(addValue(R.string.setting_common_systemstatusmenu, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_common_systemstatusmenu, _interface));
            }
        }

        // The theme list needs pro mode and devAll0.
        if (mainApp.proMode && mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0) {
            settingsList.add(addValue(R.string.setting_interface_theme, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_interfase_theme, _interface));
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The theme-button list also needs Lollipop. It is disabled while intopt.useTheme2
                // equals THEME_TYPE.eink at call time.
                settingsList.add(addEnabled(addValue(R.string.setting_interface_themebutton, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_interfase_themebutton, _interface),
                        new isOptionsEnabled() {
                            @Override public boolean isEnabled() {
                                return mainApp.prefs.intopt.useTheme2 != TPref.THEME_TYPE.eink;
                            }
                        }));
            }
        }


        // The e-ink adaptation toggle is offered to every device that does not match onyx.
        if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
            settingsList.add(addValue(R.string.setting_interface_adaptationeink, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_interface_adapteink, _interface));
        }

        // Fold support here and notch use below both require API 28 (VERSION_CODES.P), so the two
        // appear together or not at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            settingsList.add(addValue(R.string.setting_interface_supportfold, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_interface_supportfold, _interface));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            settingsList.add(addValue(R.string.setting_interface_usenotch, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_interface_usenotch, _interface));
        }

        // The troubleshooting toggle needs pro mode and Lollipop.
        if (mainApp.proMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settingsList.add(addValue(R.string.setting_interface_hastrouble, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_interface_hastrouble, _interface));
        }

        // Top-level Common folder. Its sub-folders follow in this order: animation, bookmarks,
        // open dialogs, sync and network, backlight, library, OPDS, TTS, autoscroll. Several are
        // conditional, and three list entries close the folder.
        settingsList.add(addValue(R.string.setting_common, OPTIONS_SHORT.tDir, null, null));
        ListSettingsBaseType _common = settingsList.get(settingsList.size() - 1);

        // Animation settings exist only when customDevice.supportScroll1 holds. Inside, the type
        // list is limited further to devices matching standart.
        if (mainApp.customDevice.supportScroll1) {
            settingsList.add(addValue(R.string.setting_common_animation, OPTIONS_SHORT.tDir, null, _common));
            ListSettingsBaseType _canimation = settingsList.get(settingsList.size() - 1);

            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart)) {
                settingsList.add(addValue(R.string.setting_common_animationtype, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_animationtype, _canimation));
            }

            settingsList.add(addValue(R.string.setting_common_animationalways, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_animationalways, _canimation));
            // Animation time allows 300..1500, with a width of 4; it is the only entry with a
            // four-character bound.
            settingsList.add(addValue(R.string.setting_common_animationtime, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_common_animationtime, _canimation, 300, 1500, 4));
        }

        // All nine bookmark and citation entries appear only in pro mode, in a sub-folder of
        // Common at level 1.
        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_bookmarks_and_cites, OPTIONS_SHORT.tDir, null, _common));
            ListSettingsBaseType _bookmarks = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_common_bookmark_marker, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_bookmark_marker, _bookmarks));
            settingsList.add(addValue(R.string.setting_common_bookmark_quickmarker, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_bookmark_quickmarker, _bookmarks));

            settingsList.add(addValue(R.string.setting_common_cites_marker, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_cites_marker, _bookmarks));
            settingsList.add(addValue(R.string.setting_common_cites_quickmarker, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_cites_quickmarker, _bookmarks));

            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_common_bookmark_usetext, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_common_bookmark_usetext, _bookmarks));
                settingsList.add(addValue(R.string.setting_common_bookmark_confirmdelete, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_common_bookmark_confirmdelete, _bookmarks));
                settingsList.add(addValue(R.string.setting_common_cites_redline, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_cites_redline, _bookmarks));
                settingsList.add(addValue(R.string.setting_common_cites_yellowline, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_cites_yellowline, _bookmarks));
                settingsList.add(addValue(R.string.setting_common_cites_greenline, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_cites_greenline, _bookmarks));
            }
        }


        // The open-dialog settings folder is pro-only and holds a tap-behaviour list and a cover
        // toggle.
        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_common_opendialogs, OPTIONS_SHORT.tDir, null, _common));
            ListSettingsBaseType _common_opendialogs = settingsList.get(settingsList.size() - 1);
            settingsList.add(addValue(R.string.setting_common_opendialogs_taps, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_opendialogs_taps, _common_opendialogs));
            settingsList.add(addValue(R.string.setting_common_opendialogs_usecover, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_usecover, _common_opendialogs));
        }

        // The sync tree is nested three folders deep. Common (0) holds the sync-network folder
        // (1), which holds the sync folder (2), which holds a third folder (3), so the sync name
        // entry lands at level 4.
        settingsList.add(addValue(R.string.setting_common_syncnetwork, OPTIONS_SHORT.tDir, null, _common));
        ListSettingsBaseType _sync = settingsList.get(settingsList.size() - 1);
        settingsList.add(addValue(R.string.setting_common_sync, OPTIONS_SHORT.tDir, null, _sync));
        ListSettingsBaseType _sync2 = settingsList.get(settingsList.size() - 1);
        settingsList.add(addValue(R.string.setting_common_sync_alreader, OPTIONS_SHORT.tDir, null, _sync2));
        ListSettingsBaseType _sync3 = settingsList.get(settingsList.size() - 1);
        settingsList.add(addValue(R.string.setting_common_sync_name, OPTIONS_SHORT.tString, TBaseSettingDialog.OPTIONS_TYPE.string_sync_name, _sync3));

        // WebDAV, FTP and SFTP folders require Lollipop. Below that, the sync folder holds only
        // the name folder and the mode lists added after this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settingsList.add(addValue(R.string.setting_common_sync_webdav, OPTIONS_SHORT.tDir, null, _sync2));
            ListSettingsBaseType _syncWebDav = settingsList.get(settingsList.size() - 1);
            // Address fields reuse the setting_common_sync_ftpaddr title for WebDAV, FTP and SFTP.
            // Name and password fields reuse the webdav titles, so only the option types tell the
            // three groups apart.
            settingsList.add(addValue(R.string.setting_common_sync_ftpaddr, OPTIONS_SHORT.tString, TBaseSettingDialog.OPTIONS_TYPE.string_sync_webdavaddr, _syncWebDav));
            settingsList.add(addValue(R.string.setting_common_sync_webdavname, OPTIONS_SHORT.tString, TBaseSettingDialog.OPTIONS_TYPE.string_sync_webdavname, _syncWebDav));
            // Password entries use tStringPass, which is the only difference in kind from the
            // neighbouring tString fields.
            settingsList.add(addValue(R.string.setting_common_sync_webdavpass, OPTIONS_SHORT.tStringPass, TBaseSettingDialog.OPTIONS_TYPE.string_sync_webdavpass, _syncWebDav));
            settingsList.add(addValue(R.string.setting_common_sync_webdavhttp1, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_sync_webdavhttp1, _syncWebDav));

            settingsList.add(addValue(R.string.setting_common_sync_ftp, OPTIONS_SHORT.tDir, null, _sync2));
            ListSettingsBaseType _syncFTP = settingsList.get(settingsList.size() - 1);
            settingsList.add(addValue(R.string.setting_common_sync_ftpaddr, OPTIONS_SHORT.tString, TBaseSettingDialog.OPTIONS_TYPE.string_sync_ftpaddr, _syncFTP));
            settingsList.add(addValue(R.string.setting_common_sync_webdavname, OPTIONS_SHORT.tString, TBaseSettingDialog.OPTIONS_TYPE.string_sync_ftpname, _syncFTP));
            settingsList.add(addValue(R.string.setting_common_sync_webdavpass, OPTIONS_SHORT.tStringPass, TBaseSettingDialog.OPTIONS_TYPE.string_sync_ftppass, _syncFTP));

            settingsList.add(addValue(R.string.setting_common_sync_sftp, OPTIONS_SHORT.tDir, null, _sync2));
            ListSettingsBaseType _syncSFTP = settingsList.get(settingsList.size() - 1);
            settingsList.add(addValue(R.string.setting_common_sync_ftpaddr, OPTIONS_SHORT.tString, TBaseSettingDialog.OPTIONS_TYPE.string_sync_sftpaddr, _syncSFTP));
            settingsList.add(addValue(R.string.setting_common_sync_webdavname, OPTIONS_SHORT.tString, TBaseSettingDialog.OPTIONS_TYPE.string_sync_sftpname, _syncSFTP));
            settingsList.add(addValue(R.string.setting_common_sync_webdavpass, OPTIONS_SHORT.tStringPass, TBaseSettingDialog.OPTIONS_TYPE.string_sync_sftppass, _syncSFTP));
        }

        // Auto and manual sync modes sit directly in the sync folder at level 3, after any
        // protocol sub-folders in list order.
        settingsList.add(addValue(R.string.setting_common_autosync_mode, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_autosync_mode, _sync2));
        settingsList.add(addValue(R.string.setting_common_autosync_silentifnonetwork, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_autosync_silent, _sync2));
        settingsList.add(addValue(R.string.setting_common_manualsync_mode, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_manualsync_mode, _sync2));

        // Book-upload and bookmark sync modes also need Lollipop, and backup sync additionally
        // needs pro mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settingsList.add(addValue(R.string.setting_common_syncuploadbook_mode, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_uploadbooksync_mode, _sync2));
            settingsList.add(addValue(R.string.setting_common_syncbookmark_mode, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_bookmarkssync_mode, _sync2));
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_common_syncbackup_mode, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_backupsync_mode, _sync2));
            }
        }

        // The network folder is a sibling of the sync folder inside the sync-network folder, so
        // its entries are at level 3.
        settingsList.add(addValue(R.string.setting_common_network, OPTIONS_SHORT.tDir, null, _sync));
        ListSettingsBaseType _lib = settingsList.get(settingsList.size() - 1);

        settingsList.add(addValue(R.string.setting_common_usetop100, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_top100, _lib));
        // The HTTPS toggle is added only on Lollipop or later. On older SDKs the network folder
        // holds just the top-100 toggle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settingsList.add(addValue(R.string.setting_common_usehttps, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_https, _lib));
        }

        // The backlight folder is left out on devices matching onyx. Its first toggle takes its
        // title from a tooltip resource.
        if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
            settingsList.add(addValue(R.string.setting_common_backlight, OPTIONS_SHORT.tDir, null, _common));
            ListSettingsBaseType _backlight = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.tooltip_menu_backlightauto, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_common_autobacklight, _backlight));
            settingsList.add(addValue(R.string.setting_common_shadowbacklight, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_common_shadowbacklight, _backlight));

            settingsList.add(addValue(R.string.setting_common_hardwarebacklightmin, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_hardwarebacklightmin, _backlight));
            settingsList.add(addValue(R.string.setting_common_keepbacklight, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_keepbacklight, _backlight));
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_backlight_union, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_backlight_union, _backlight));
            }
        }

        // Library folder with the path list and a custom-path entry of kind tPath.
        settingsList.add(addValue(R.string.setting_common_library, OPTIONS_SHORT.tDir, null, _common));
        ListSettingsBaseType _path = settingsList.get(settingsList.size() - 1);

        settingsList.add(addValue(R.string.setting_common_library_paths, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_library_paths, _path));
        // The custom path stays in the tree but is enabled only while options.libraryPath is
        // greater than 3 at call time, that is, for values of 4 and up.
        settingsList.add(addEnabled(addValue(R.string.setting_library_custompath, OPTIONS_SHORT.tPath, TBaseSettingDialog.OPTIONS_TYPE.path_librarycustompath, _path), new isOptionsEnabled() {
            @Override
            public boolean isEnabled() {
                return mainApp.prefs.options.libraryPath > 3;
            }
        }));

        // Pro mode adds nomedia, alias, first-letter, page-count and cyrillic-first entries to the
        // library folder.
        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_common_library_usenomedia, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_library_nomedia, _path));
            settingsList.add(addValue(R.string.setting_common_library_usealiase, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_library_usealiase, _path));
            settingsList.add(addValue(R.string.setting_common_library_usefirstletter, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_library_firstletter, _path));
            settingsList.add(addValue(R.string.setting_common_library_booklistpages, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_library_booklistpages, _path));

            settingsList.add(addValue(R.string.setting_common_library_cyrillicfirst, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_library_cyrfirst, _path));
        }

        // The OPDS folder title comes from a tooltip resource. Only the download-to-favourites
        // list is pro-only.
        settingsList.add(addValue(R.string.tooltip_menu_opds, OPTIONS_SHORT.tDir, null, _common));
        ListSettingsBaseType _opds = settingsList.get(settingsList.size() - 1);
        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_common_opds_download2favor, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_opds_down2favor, _opds));
        }
        // The download path is a tPath entry added in both modes, so the OPDS folder is never
        // empty.
        settingsList.add(addValue(R.string.dialog_fileopen_setdownloadpath, OPTIONS_SHORT.tPath, TBaseSettingDialog.OPTIONS_TYPE.path_opds_downloadpath, _opds));

        // The TTS folder exists only when customDevice.supportTTS holds. In pro mode it gets a
        // manage sub-folder whose seven option types reappear under Manage's TTS folder further
        // down.
        if (mainApp.customDevice.supportTTS) {
            settingsList.add(addValue(R.string.setting_common_tts, OPTIONS_SHORT.tDir, null, _common));
            ListSettingsBaseType _tts = settingsList.get(settingsList.size() - 1);

            // Controls here sit at level 3: Common (0), TTS (1), manage (2), entry (3).
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_manage, OPTIONS_SHORT.tDir, null, _tts));
                ListSettingsBaseType _manage = settingsList.get(settingsList.size() - 1);

                settingsList.add(addValue(R.string.setting_manage_horizontalswipe, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttsSwipeX, _manage));
                settingsList.add(addValue(R.string.setting_manage_doubleswipehorizontal, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttsDoubleSwipeX, _manage));

                settingsList.add(addValue(R.string.setting_manage_verticalswipe, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttsSwipeY, _manage));
                settingsList.add(addValue(R.string.setting_manage_doubleverticalswipe, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttsDoubleSwipeY, _manage));

                settingsList.add(addValue(R.string.setting_manage_zoom, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttsZoom, _manage));

                settingsList.add(addValue(R.string.setting_tts_volumekeyoverride, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.list_ttsVolOverride, _manage));
                settingsList.add(addValue(R.string.setting_common_tts_useselecttext, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_ttsselecttext, _manage));
            }

            // Timer folder inside TTS. Its contents depend on pro mode and the accelerometer.
            settingsList.add(addValue(R.string.setting_common_tts_timer, OPTIONS_SHORT.tDir, null, _tts));
            ListSettingsBaseType _timer = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_common_tts_timetime, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttstimer, _timer));
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_common_tts_alarm, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttsalarm, _timer));
            }

            // The sensor toggle and its calibration action appear only when
            // customDevice.supportAccelerometer is true at build time.
            if (mainApp.customDevice.supportAccelerometer) {
                settingsList.add(addValue(R.string.setting_common_tts_usesensor, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_ttssensor, _timer));
                settingsList.add(addValue(R.string.setting_common_tts_calibratesensor, OPTIONS_SHORT.tAction, TBaseSettingDialog.OPTIONS_TYPE.action_calibratesensor, _timer));
            }

            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_common_tts_pintimer, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_ttspinnedtimer, _timer));
                settingsList.add(addValue(R.string.setting_common_tts_pauseinsteadofstop, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_ttspauseinsteadstop, _timer));
            }
            // Keep-backlight is a tBool placed directly in the TTS folder. The Backlight folder
            // has a tList entry with the same title resource but a different option type.
            settingsList.add(addValue(R.string.setting_common_keepbacklight, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_ttskeepbacklight, _tts));

            // Pause, selected-text, simple-menu, notes, volume and image entries are pro-only and
            // sit at level 2.
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_common_tts_pause, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttspause, _tts));
                settingsList.add(addValue(R.string.setting_common_tts_selectedtext, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttsselectedtext, _tts));
                settingsList.add(addValue(R.string.setting_common_tts_simplemenu, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_ttssimplemenu, _tts));
                settingsList.add(addValue(R.string.setting_common_tts_readnotes, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttsreadnotes, _tts));
                settingsList.add(addValue(R.string.setting_common_tts_volume_control, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_ttsvolctrl, _tts));
                settingsList.add(addValue(R.string.setting_common_tts_image, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_ttsimage, _tts));
            }
        }

        // The autoscroll folder reuses the animation-type title for its only entry, which is bound
        // to list_common_autoscrolltype.
        settingsList.add(addValue(R.string.command_autoscroll, OPTIONS_SHORT.tDir, null, _common));
        ListSettingsBaseType _auto = settingsList.get(settingsList.size() - 1);
        settingsList.add(addValue(R.string.setting_common_animationtype, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_autoscrolltype, _auto));

        // These three lists sit directly in Common at level 1, after all of its sub-folders in
        // list order.
        settingsList.add(addValue(R.string.setting_common_dictionaryword, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_dictionaryword, _common));
        settingsList.add(addValue(R.string.setting_common_dictionaryphrase, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_dictionaryphrase, _common));
        settingsList.add(addValue(R.string.setting_common_hyphenation, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_common_hyphen, _common));

        // Top-level Manage folder for taps, swipes, keys and the quick panel, built in both modes.
        settingsList.add(addValue(R.string.setting_manage, OPTIONS_SHORT.tDir, null, null));
        ListSettingsBaseType _manage = settingsList.get(settingsList.size() - 1);

        settingsList.add(addValue(R.string.setting_manage_shorttaps, OPTIONS_SHORT.tDir, null, _manage));
        ListSettingsBaseType _shorttaps = settingsList.get(settingsList.size() - 1);

        // The nine short-tap lists map titles tap1..tap9 to list_shorttap1..list_shorttap9 one to
        // one.
        settingsList.add(addValue(R.string.setting_manage_tap1, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_shorttap1, _shorttaps));
        settingsList.add(addValue(R.string.setting_manage_tap2, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_shorttap2, _shorttaps));
        settingsList.add(addValue(R.string.setting_manage_tap3, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_shorttap3, _shorttaps));
        settingsList.add(addValue(R.string.setting_manage_tap4, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_shorttap4, _shorttaps));
        settingsList.add(addValue(R.string.setting_manage_tap5, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_shorttap5, _shorttaps));
        settingsList.add(addValue(R.string.setting_manage_tap6, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_shorttap6, _shorttaps));
        settingsList.add(addValue(R.string.setting_manage_tap7, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_shorttap7, _shorttaps));
        settingsList.add(addValue(R.string.setting_manage_tap8, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_shorttap8, _shorttaps));
        settingsList.add(addValue(R.string.setting_manage_tap9, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_shorttap9, _shorttaps));
        // The long-tap folder is pro-only. It starts with a mode list, followed by nine lists that
        // mirror the short-tap titles.
        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_manage_longtaps, OPTIONS_SHORT.tDir, null, _manage));
            ListSettingsBaseType _longtaps = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_manage_longtapmode, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_controls_longtapmode, _longtaps));

            // One shared callback makes the nine long-tap lists available only while
            // options.longTapMode is 0 at call time. The mode list added just above has no
            // callback and stays enabled.
            ListSettingsBaseType.isOptionsEnabled isOptionsEnabled = new ListSettingsBaseType.isOptionsEnabled() {
                @Override
                public boolean isEnabled() {
                    return mainApp.prefs.options.longTapMode == 0;
                }
            };
            settingsList.add(addEnabled(addValue(R.string.setting_manage_tap1, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_longtap1, _longtaps), isOptionsEnabled));
            settingsList.add(addEnabled(addValue(R.string.setting_manage_tap2, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_longtap2, _longtaps), isOptionsEnabled));
            settingsList.add(addEnabled(addValue(R.string.setting_manage_tap3, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_longtap3, _longtaps), isOptionsEnabled));
            settingsList.add(addEnabled(addValue(R.string.setting_manage_tap4, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_longtap4, _longtaps), isOptionsEnabled));
            settingsList.add(addEnabled(addValue(R.string.setting_manage_tap5, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_longtap5, _longtaps), isOptionsEnabled));
            settingsList.add(addEnabled(addValue(R.string.setting_manage_tap6, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_longtap6, _longtaps), isOptionsEnabled));
            settingsList.add(addEnabled(addValue(R.string.setting_manage_tap7, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_longtap7, _longtaps), isOptionsEnabled));
            settingsList.add(addEnabled(addValue(R.string.setting_manage_tap8, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_longtap8, _longtaps), isOptionsEnabled));
            settingsList.add(addEnabled(addValue(R.string.setting_manage_tap9, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_longtap9, _longtaps), isOptionsEnabled));
        }

        // Extra gestures: four double swipes, short and long double taps, and a third tap, all
        // tList entries at level 2.
        settingsList.add(addValue(R.string.setting_manage_addonswipes, OPTIONS_SHORT.tDir, null, _manage));
        ListSettingsBaseType _addonswipes = settingsList.get(settingsList.size() - 1);

        settingsList.add(addValue(R.string.setting_manage_doubleswipe1, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_doubleswipe1, _addonswipes));
        settingsList.add(addValue(R.string.setting_manage_doubleswipe2, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_doubleswipe2, _addonswipes));
        settingsList.add(addValue(R.string.setting_manage_doubleswipe3, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_doubleswipe3, _addonswipes));
        settingsList.add(addValue(R.string.setting_manage_doubleswipe4, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_doubleswipe4, _addonswipes));

        settingsList.add(addValue(R.string.setting_manage_shortdoubletap, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_shortdoubletap, _addonswipes));
        settingsList.add(addValue(R.string.setting_manage_longdoubletap, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_longdoubletap, _addonswipes));

        settingsList.add(addValue(R.string.setting_manage_shortthirdtap, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_thirdtap, _addonswipes));

        // Keys folder with the volume-up, volume-down and back lists. Pro mode appends a
        // calibration action of kind tAction.
        settingsList.add(addValue(R.string.setting_manage_keys, OPTIONS_SHORT.tDir, null, _manage));
        ListSettingsBaseType _keys = settingsList.get(settingsList.size() - 1);

        settingsList.add(addValue(R.string.setting_manage_keyvolup, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_keyvolup, _keys));
        settingsList.add(addValue(R.string.setting_manage_keyvoldown, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_keyvoldown, _keys));

        settingsList.add(addValue(R.string.setting_manage_keyback, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_keyback, _keys));

        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_common_scanbutton, OPTIONS_SHORT.tAction, TBaseSettingDialog.OPTIONS_TYPE.action_calibratebutton, _keys));
        }

        // Pro mode with TTS support repeats the seven TTS controls here. They use the same option
        // types as the copy under Common's TTS manage folder.
        if (mainApp.proMode && mainApp.customDevice.supportTTS) {
            settingsList.add(addValue(R.string.setting_common_tts, OPTIONS_SHORT.tDir, null, _manage));
            ListSettingsBaseType _tts = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_manage_horizontalswipe, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttsSwipeX, _tts));
            settingsList.add(addValue(R.string.setting_manage_doubleswipehorizontal, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttsDoubleSwipeX, _tts));

            settingsList.add(addValue(R.string.setting_manage_verticalswipe, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttsSwipeY, _tts));
            settingsList.add(addValue(R.string.setting_manage_doubleverticalswipe, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttsDoubleSwipeY, _tts));

            settingsList.add(addValue(R.string.setting_manage_zoom, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_ttsZoom, _tts));

            settingsList.add(addValue(R.string.setting_tts_volumekeyoverride, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.list_ttsVolOverride, _tts));
            settingsList.add(addValue(R.string.setting_common_tts_useselecttext, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_ttsselecttext, _tts));
        }

        // In pro mode, one status folder and one header folder each carry a single tap list. Pro
        // mode also adds these same option types under Pages.
        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_interface_status, OPTIONS_SHORT.tDir, null, _manage));
            ListSettingsBaseType _status = settingsList.get(settingsList.size() - 1);
            settingsList.add(addValue(R.string.setting_interface_statustap, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_statustap, _status));

            settingsList.add(addValue(R.string.setting_interface_header, OPTIONS_SHORT.tDir, null, _manage));
            ListSettingsBaseType _status2 = settingsList.get(settingsList.size() - 1);
            settingsList.add(addValue(R.string.setting_interface_statustap, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_page_headertap, _status2));
        }

        settingsList.add(addValue(R.string.setting_manage_quickpanel, OPTIONS_SHORT.tDir, null, _manage));
        ListSettingsBaseType _quick = settingsList.get(settingsList.size() - 1);

        // Quick-panel buttons one to nine map to list_quickpanel1..list_quickpanel9.
        settingsList.add(addValue(R.string.setting_manage_quickpanelbutton1, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_quickpanel1, _quick));
        settingsList.add(addValue(R.string.setting_manage_quickpanelbutton2, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_quickpanel2, _quick));
        settingsList.add(addValue(R.string.setting_manage_quickpanelbutton3, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_quickpanel3, _quick));
        settingsList.add(addValue(R.string.setting_manage_quickpanelbutton4, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_quickpanel4, _quick));
        settingsList.add(addValue(R.string.setting_manage_quickpanelbutton5, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_quickpanel5, _quick));
        settingsList.add(addValue(R.string.setting_manage_quickpanelbutton6, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_quickpanel6, _quick));
        settingsList.add(addValue(R.string.setting_manage_quickpanelbutton7, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_quickpanel7, _quick));
        settingsList.add(addValue(R.string.setting_manage_quickpanelbutton8, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_quickpanel8, _quick));
        settingsList.add(addValue(R.string.setting_manage_quickpanelbutton9, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_quickpanel9, _quick));
        // The tenth button is bound to list_quickpanelA rather than a numeric suffix.
        settingsList.add(addValue(R.string.setting_manage_quickpanelbutton10, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_quickpanelA, _quick));

        // Vertical swipe is added whatever realCalcPages1 held at build time. It is enabled only
        // while that value reads 0, the same test as the page-size list.
        settingsList.add(addEnabled(addValue(R.string.setting_manage_verticalswipe, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_controls_verticalswipe, _manage), new isOptionsEnabled() {
            @Override
            public boolean isEnabled() {
                return mainApp.prefs.options.realCalcPages1 == 0;
            }
        }));

        // The horizontal-swipe toggle is added in both modes, and the pinch and double-tap entries
        // follow only in pro mode.
        settingsList.add(addValue(R.string.setting_manage_disablehorizontalswipe, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_controls_horizontalswipe, _manage));
        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_manage_pinchfontsize, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_control_pinchfontsize, _manage));
            settingsList.add(addValue(R.string.setting_manage_usedoubletap, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_control_usedoubletap, _manage));
        }
        // Side backlight entries require customDevice.supportBackLight. The branch inside chooses
        // list or boolean entries under the same two titles.
        if (mainApp.customDevice.supportBackLight) {
            // Onyx devices with OnyxUtils.backlightNatural set get tList entries. Every other
            // device gets tBool entries bound to different option types.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx) && OnyxUtils.backlightNatural) {
                settingsList.add(addValue(R.string.setting_manage_sidebacklightleft, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_control_sidebacklightLeft, _manage));
                settingsList.add(addValue(R.string.setting_manage_sidebacklightright, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_control_sidebacklightRight, _manage));
            } else {
                settingsList.add(addValue(R.string.setting_manage_sidebacklightleft, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_control_sidebacklightLeft, _manage));
                settingsList.add(addValue(R.string.setting_manage_sidebacklightright, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_control_sidebacklightRight, _manage));
            }
        }

        // Long tap for links is added for every device and mode, as the last direct entry of
        // Manage.
        settingsList.add(addValue(R.string.setting_manage_longtapforlink, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_control_longtapforlink, _manage));


        // Top-level Styles folder, pro-only, with one sub-folder per text element plus notes.
        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_styles, OPTIONS_SHORT.tDir, null, null));
            ListSettingsBaseType _setting_styles = settingsList.get(settingsList.size() - 1);
            settingsList.add(addValue(R.string.setting_styles_text, OPTIONS_SHORT.tDir, null, _setting_styles));
            ListSettingsBaseType _style_text = settingsList.get(settingsList.size() - 1);
            settingsList.add(addValue(R.string.setting_pages_justify, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_page_jusify, _style_text));
            settingsList.add(addValue(R.string.setting_styles_param_indent, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_indent_text, _style_text));
            // The bold, italic, bold-italic and code highlight toggles appear only on devices
            // matching standart.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart)) {
                settingsList.add(addValue(R.string.setting_styles_highlightbold, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_text_highlightbold, _style_text));
                settingsList.add(addValue(R.string.setting_styles_highlightitalic, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_text_highlightitalic, _style_text));
                settingsList.add(addValue(R.string.setting_styles_highlightbolditalic, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_text_highlightbolditalic, _style_text));
                settingsList.add(addValue(R.string.setting_styles_highlightcode, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_text_highlightcode, _style_text));
            }

            // The title, subtitle, annotation, epigraph, cite, author, sequence, code and poem
            // folders each repeat one list order: font, size, just, justlast, bold, italic,
            // letspace, shadow, hyph, top, left, right, bottom, indent. Each entry is bound to an
            // option type suffixed with the element name.
            settingsList.add(addValue(R.string.setting_styles_title, OPTIONS_SHORT.tDir, null, _setting_styles));
            ListSettingsBaseType _style_title = settingsList.get(settingsList.size() - 1);
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_font, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_font_title, _style_title));
            }
            settingsList.add(addValue(R.string.setting_styles_param_size, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_size_title, _style_title));
            settingsList.add(addValue(R.string.setting_styles_param_just, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_just_title, _style_title));
            settingsList.add(addValue(R.string.setting_styles_param_justlast, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_justlast_title, _style_title));
            settingsList.add(addValue(R.string.setting_styles_param_bold, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bold_title, _style_title));
            settingsList.add(addValue(R.string.setting_styles_param_italic, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_italic_title, _style_title));
            // Titles say letspace while the bound option types use razr, the same pairing in every
            // element folder.
            settingsList.add(addValue(R.string.setting_styles_param_letspace, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_razr_title, _style_title));
            settingsList.add(addValue(R.string.setting_styles_param_shadow, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_shadow_title, _style_title));
            settingsList.add(addValue(R.string.setting_styles_param_hyph, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_hyph_title, _style_title));

            settingsList.add(addValue(R.string.setting_styles_param_top, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_top_title, _style_title));
            settingsList.add(addValue(R.string.setting_styles_param_left, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_left_title, _style_title));
            settingsList.add(addValue(R.string.setting_styles_param_right, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_right_title, _style_title));
            settingsList.add(addValue(R.string.setting_styles_param_bottom, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bottom_title, _style_title));

            settingsList.add(addValue(R.string.setting_styles_param_indent, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_indent_title, _style_title));
            // The per-element color list is added only for devAll0, in every element folder that
            // has one.
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_color, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_color_title, _style_title));
            }

            settingsList.add(addValue(R.string.setting_styles_subtitle, OPTIONS_SHORT.tDir, null, _setting_styles));
            ListSettingsBaseType _style_subtitle = settingsList.get(settingsList.size() - 1);
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_font, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_font_subtitle, _style_subtitle));
            }
            settingsList.add(addValue(R.string.setting_styles_param_size, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_size_subtitle, _style_subtitle));
            settingsList.add(addValue(R.string.setting_styles_param_just, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_just_subtitle, _style_subtitle));
            settingsList.add(addValue(R.string.setting_styles_param_justlast, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_justlast_subtitle, _style_subtitle));
            settingsList.add(addValue(R.string.setting_styles_param_bold, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bold_subtitle, _style_subtitle));
            settingsList.add(addValue(R.string.setting_styles_param_italic, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_italic_subtitle, _style_subtitle));
            settingsList.add(addValue(R.string.setting_styles_param_letspace, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_razr_subtitle, _style_subtitle));
            settingsList.add(addValue(R.string.setting_styles_param_shadow, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_shadow_subtitle, _style_subtitle));
            settingsList.add(addValue(R.string.setting_styles_param_hyph, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_hyph_subtitle, _style_subtitle));

            settingsList.add(addValue(R.string.setting_styles_param_top, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_top_subtitle, _style_subtitle));
            settingsList.add(addValue(R.string.setting_styles_param_left, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_left_subtitle, _style_subtitle));
            settingsList.add(addValue(R.string.setting_styles_param_right, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_right_subtitle, _style_subtitle));
            settingsList.add(addValue(R.string.setting_styles_param_bottom, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bottom_subtitle, _style_subtitle));

            settingsList.add(addValue(R.string.setting_styles_param_indent, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_indent_subtitle, _style_subtitle));
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_color, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_color_subtitle, _style_subtitle));
            }

            settingsList.add(addValue(R.string.setting_styles_annotation, OPTIONS_SHORT.tDir, null, _setting_styles));
            ListSettingsBaseType _style_annotation = settingsList.get(settingsList.size() - 1);
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_font, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_font_annotation, _style_annotation));
            }
            settingsList.add(addValue(R.string.setting_styles_param_size, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_size_annotation, _style_annotation));
            settingsList.add(addValue(R.string.setting_styles_param_just, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_just_annotation, _style_annotation));
            settingsList.add(addValue(R.string.setting_styles_param_justlast, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_justlast_annotation, _style_annotation));
            settingsList.add(addValue(R.string.setting_styles_param_bold, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bold_annotation, _style_annotation));
            settingsList.add(addValue(R.string.setting_styles_param_italic, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_italic_annotation, _style_annotation));
            settingsList.add(addValue(R.string.setting_styles_param_letspace, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_razr_annotation, _style_annotation));
            settingsList.add(addValue(R.string.setting_styles_param_shadow, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_shadow_annotation, _style_annotation));
            settingsList.add(addValue(R.string.setting_styles_param_hyph, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_hyph_annotation, _style_annotation));

            settingsList.add(addValue(R.string.setting_styles_param_top, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_top_annotation, _style_annotation));
            settingsList.add(addValue(R.string.setting_styles_param_left, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_left_annotation, _style_annotation));
            settingsList.add(addValue(R.string.setting_styles_param_right, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_right_annotation, _style_annotation));
            settingsList.add(addValue(R.string.setting_styles_param_bottom, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bottom_annotation, _style_annotation));

            settingsList.add(addValue(R.string.setting_styles_param_indent, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_indent_annotation, _style_annotation));
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_color, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_color_annotation, _style_annotation));
            }

            settingsList.add(addValue(R.string.setting_styles_epigraph, OPTIONS_SHORT.tDir, null, _setting_styles));
            ListSettingsBaseType _style_epigraph = settingsList.get(settingsList.size() - 1);
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_font, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_font_epigraph, _style_epigraph));
            }
            settingsList.add(addValue(R.string.setting_styles_param_size, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_size_epigraph, _style_epigraph));
            settingsList.add(addValue(R.string.setting_styles_param_just, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_just_epigraph, _style_epigraph));
            settingsList.add(addValue(R.string.setting_styles_param_justlast, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_justlast_epigraph, _style_epigraph));
            settingsList.add(addValue(R.string.setting_styles_param_bold, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bold_epigraph, _style_epigraph));
            settingsList.add(addValue(R.string.setting_styles_param_italic, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_italic_epigraph, _style_epigraph));
            settingsList.add(addValue(R.string.setting_styles_param_letspace, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_razr_epigraph, _style_epigraph));
            settingsList.add(addValue(R.string.setting_styles_param_shadow, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_shadow_epigraph, _style_epigraph));
            settingsList.add(addValue(R.string.setting_styles_param_hyph, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_hyph_epigraph, _style_epigraph));

            settingsList.add(addValue(R.string.setting_styles_param_top, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_top_epigraph, _style_epigraph));
            settingsList.add(addValue(R.string.setting_styles_param_left, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_left_epigraph, _style_epigraph));
            settingsList.add(addValue(R.string.setting_styles_param_right, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_right_epigraph, _style_epigraph));
            settingsList.add(addValue(R.string.setting_styles_param_bottom, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bottom_epigraph, _style_epigraph));

            settingsList.add(addValue(R.string.setting_styles_param_indent, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_indent_epigraph, _style_epigraph));
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_color, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_color_epigraph, _style_epigraph));
            }

            settingsList.add(addValue(R.string.setting_styles_cite, OPTIONS_SHORT.tDir, null, _setting_styles));
            ListSettingsBaseType _style_cite = settingsList.get(settingsList.size() - 1);
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_font, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_font_cite, _style_cite));
            }
            settingsList.add(addValue(R.string.setting_styles_param_size, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_size_cite, _style_cite));
            settingsList.add(addValue(R.string.setting_styles_param_just, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_just_cite, _style_cite));
            settingsList.add(addValue(R.string.setting_styles_param_justlast, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_justlast_cite, _style_cite));
            settingsList.add(addValue(R.string.setting_styles_param_bold, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bold_cite, _style_cite));
            settingsList.add(addValue(R.string.setting_styles_param_italic, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_italic_cite, _style_cite));
            settingsList.add(addValue(R.string.setting_styles_param_letspace, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_razr_cite, _style_cite));
            settingsList.add(addValue(R.string.setting_styles_param_shadow, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_shadow_cite, _style_cite));
            settingsList.add(addValue(R.string.setting_styles_param_hyph, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_hyph_cite, _style_cite));

            settingsList.add(addValue(R.string.setting_styles_param_top, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_top_cite, _style_cite));
            settingsList.add(addValue(R.string.setting_styles_param_left, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_left_cite, _style_cite));
            settingsList.add(addValue(R.string.setting_styles_param_right, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_right_cite, _style_cite));
            settingsList.add(addValue(R.string.setting_styles_param_bottom, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bottom_cite, _style_cite));

            settingsList.add(addValue(R.string.setting_styles_param_indent, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_indent_cite, _style_cite));
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_color, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_color_cite, _style_cite));
            }

            settingsList.add(addValue(R.string.setting_styles_author, OPTIONS_SHORT.tDir, null, _setting_styles));
            ListSettingsBaseType _style_author = settingsList.get(settingsList.size() - 1);
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_font, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_font_author, _style_author));
            }
            settingsList.add(addValue(R.string.setting_styles_param_size, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_size_author, _style_author));
            settingsList.add(addValue(R.string.setting_styles_param_just, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_just_author, _style_author));
            settingsList.add(addValue(R.string.setting_styles_param_justlast, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_justlast_author, _style_author));
            settingsList.add(addValue(R.string.setting_styles_param_bold, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bold_author, _style_author));
            settingsList.add(addValue(R.string.setting_styles_param_italic, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_italic_author, _style_author));
            settingsList.add(addValue(R.string.setting_styles_param_letspace, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_razr_author, _style_author));
            settingsList.add(addValue(R.string.setting_styles_param_shadow, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_shadow_author, _style_author));
            settingsList.add(addValue(R.string.setting_styles_param_hyph, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_hyph_author, _style_author));

            settingsList.add(addValue(R.string.setting_styles_param_top, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_top_author, _style_author));
            settingsList.add(addValue(R.string.setting_styles_param_left, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_left_author, _style_author));
            settingsList.add(addValue(R.string.setting_styles_param_right, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_right_author, _style_author));
            settingsList.add(addValue(R.string.setting_styles_param_bottom, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bottom_author, _style_author));

            settingsList.add(addValue(R.string.setting_styles_param_indent, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_indent_author, _style_author));
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_color, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_color_author, _style_author));
            }

            settingsList.add(addValue(R.string.setting_styles_sequence, OPTIONS_SHORT.tDir, null, _setting_styles));
            ListSettingsBaseType _style_sequence = settingsList.get(settingsList.size() - 1);
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_font, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_font_sequence, _style_sequence));
            }
            settingsList.add(addValue(R.string.setting_styles_param_size, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_size_sequence, _style_sequence));
            settingsList.add(addValue(R.string.setting_styles_param_just, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_just_sequence, _style_sequence));
            settingsList.add(addValue(R.string.setting_styles_param_justlast, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_justlast_sequence, _style_sequence));
            settingsList.add(addValue(R.string.setting_styles_param_bold, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bold_sequence, _style_sequence));
            settingsList.add(addValue(R.string.setting_styles_param_italic, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_italic_sequence, _style_sequence));
            settingsList.add(addValue(R.string.setting_styles_param_letspace, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_razr_sequence, _style_sequence));
            settingsList.add(addValue(R.string.setting_styles_param_shadow, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_shadow_sequence, _style_sequence));
            settingsList.add(addValue(R.string.setting_styles_param_hyph, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_hyph_sequence, _style_sequence));

            settingsList.add(addValue(R.string.setting_styles_param_top, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_top_sequence, _style_sequence));
            settingsList.add(addValue(R.string.setting_styles_param_left, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_left_sequence, _style_sequence));
            settingsList.add(addValue(R.string.setting_styles_param_right, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_right_sequence, _style_sequence));
            settingsList.add(addValue(R.string.setting_styles_param_bottom, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bottom_sequence, _style_sequence));

            settingsList.add(addValue(R.string.setting_styles_param_indent, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_indent_sequence, _style_sequence));
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_color, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_color_sequence, _style_sequence));
            }

            settingsList.add(addValue(R.string.setting_styles_code, OPTIONS_SHORT.tDir, null, _setting_styles));
            ListSettingsBaseType _style_code = settingsList.get(settingsList.size() - 1);
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_font, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_font_code, _style_code));
            }
            settingsList.add(addValue(R.string.setting_styles_param_size, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_size_code, _style_code));
            settingsList.add(addValue(R.string.setting_styles_param_just, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_just_code, _style_code));
            settingsList.add(addValue(R.string.setting_styles_param_justlast, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_justlast_code, _style_code));
            settingsList.add(addValue(R.string.setting_styles_param_bold, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bold_code, _style_code));
            settingsList.add(addValue(R.string.setting_styles_param_italic, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_italic_code, _style_code));
            settingsList.add(addValue(R.string.setting_styles_param_letspace, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_razr_code, _style_code));
            settingsList.add(addValue(R.string.setting_styles_param_shadow, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_shadow_code, _style_code));
            settingsList.add(addValue(R.string.setting_styles_param_hyph, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_hyph_code, _style_code));

            settingsList.add(addValue(R.string.setting_styles_param_top, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_top_code, _style_code));
            settingsList.add(addValue(R.string.setting_styles_param_left, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_left_code, _style_code));
            settingsList.add(addValue(R.string.setting_styles_param_right, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_right_code, _style_code));
            settingsList.add(addValue(R.string.setting_styles_param_bottom, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bottom_code, _style_code));

            settingsList.add(addValue(R.string.setting_styles_param_indent, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_indent_code, _style_code));
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_color, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_color_code, _style_code));
            }

            settingsList.add(addValue(R.string.setting_styles_poem, OPTIONS_SHORT.tDir, null, _setting_styles));
            ListSettingsBaseType _style_poem = settingsList.get(settingsList.size() - 1);
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_font, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_font_poem, _style_poem));
            }
            settingsList.add(addValue(R.string.setting_styles_param_size, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_size_poem, _style_poem));
            settingsList.add(addValue(R.string.setting_styles_param_just, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_just_poem, _style_poem));
            settingsList.add(addValue(R.string.setting_styles_param_justlast, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_justlast_poem, _style_poem));
            settingsList.add(addValue(R.string.setting_styles_param_bold, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bold_poem, _style_poem));
            settingsList.add(addValue(R.string.setting_styles_param_italic, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_italic_poem, _style_poem));
            settingsList.add(addValue(R.string.setting_styles_param_letspace, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_razr_poem, _style_poem));
            settingsList.add(addValue(R.string.setting_styles_param_shadow, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_shadow_poem, _style_poem));
            settingsList.add(addValue(R.string.setting_styles_param_hyph, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_hyph_poem, _style_poem));

            settingsList.add(addValue(R.string.setting_styles_param_top, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_top_poem, _style_poem));
            settingsList.add(addValue(R.string.setting_styles_param_left, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_left_poem, _style_poem));
            settingsList.add(addValue(R.string.setting_styles_param_right, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_right_poem, _style_poem));
            settingsList.add(addValue(R.string.setting_styles_param_bottom, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bottom_poem, _style_poem));

            settingsList.add(addValue(R.string.setting_styles_param_indent, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_indent_poem, _style_poem));
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_color, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_color_poem, _style_poem));
            }

            // The flet style folder is shorter: only font, size, bold, italic and shadow, plus
            // color on devAll0.
            settingsList.add(addValue(R.string.setting_styles_flet, OPTIONS_SHORT.tDir, null, _setting_styles));
            ListSettingsBaseType _style_flet = settingsList.get(settingsList.size() - 1);
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_font, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_font_flet, _style_flet));
            }
            settingsList.add(addValue(R.string.setting_styles_param_size, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_size_flet, _style_flet));
            settingsList.add(addValue(R.string.setting_styles_param_bold, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_bold_flet, _style_flet));
            settingsList.add(addValue(R.string.setting_styles_param_italic, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_italic_flet, _style_flet));
            settingsList.add(addValue(R.string.setting_styles_param_shadow, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_shadow_flet, _style_flet));
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_color, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_color_flet, _style_flet));
            }

            // The notes style uses a relative tInt size in place of the size list and keeps only
            // left, right, hyph and indent among the layout lists.
            settingsList.add(addValue(R.string.setting_styles_notes, OPTIONS_SHORT.tDir, null, _setting_styles));
            ListSettingsBaseType _style_note = settingsList.get(settingsList.size() - 1);
            if (mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_font, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_font_notes, _style_note));
            }
            // Notes size allows 30..100, with a width of 3.
            settingsList.add(addValue(R.string.setting_fonts_size_rel, OPTIONS_SHORT.tInt, TBaseSettingDialog.OPTIONS_TYPE.int_font_notessize, _style_note, 30, 100, 3));

            settingsList.add(addValue(R.string.setting_styles_param_left, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_left_notes, _style_note));
            settingsList.add(addValue(R.string.setting_styles_param_right, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_right_notes, _style_note));

            settingsList.add(addValue(R.string.setting_styles_param_hyph, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_hyph_notes, _style_note));
            settingsList.add(addValue(R.string.setting_styles_param_indent, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_indent_notes, _style_note));
            if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 && mainApp.proMode) {
                settingsList.add(addValue(R.string.setting_styles_param_color, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_style_color_notes, _style_note));
            }
        }

        // Top-level Book styles folder. In basic mode it holds only the code-page list.
        settingsList.add(addValue(R.string.setting_bookstyles, OPTIONS_SHORT.tDir, null, null));
        ListSettingsBaseType _book = settingsList.get(settingsList.size() - 1);
        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_bookstyles_fb2, OPTIONS_SHORT.tDir, null, _book));
            ListSettingsBaseType _fb2 = settingsList.get(settingsList.size() - 1);
            // The FB2 CSS master toggle has no callback itself. The five CSS entries below depend
            // on it.
            settingsList.add(addValue(R.string.setting_fb2_css, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_fb2_css_enable, _fb2));


            // Shared callback: the FB2 margin, font-size, indent and justify CSS entries are
            // enabled only while bookCSS.enableFB2CSS is true at call time.
            ListSettingsBaseType.isOptionsEnabled isOptionsEnabledFB2 = new ListSettingsBaseType.isOptionsEnabled() {
                @Override
                public boolean isEnabled() {
                    return mainApp.prefs.bookCSS.enableFB2CSS;
                }
            };

            settingsList.add(addEnabled(addValue(R.string.setting_css_vertical_margin, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_fb2_css_vmargin, _fb2), isOptionsEnabledFB2));
            settingsList.add(addEnabled(addValue(R.string.setting_css_horizontal_margin, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_fb2_css_hmargin, _fb2), isOptionsEnabledFB2));
            settingsList.add(addEnabled(addValue(R.string.setting_css_font_sizes, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_fb2_css_fontsize, _fb2), isOptionsEnabledFB2));
            settingsList.add(addEnabled(addValue(R.string.setting_css_text_indent, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_fb2_css_indent, _fb2), isOptionsEnabledFB2));
            settingsList.add(addEnabled(addValue(R.string.setting_css_justify, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_fb2_css_justify, _fb2), isOptionsEnabledFB2));

            // The tables, subtitle and series toggles are not tied to the CSS callback and stay
            // enabled.
            settingsList.add(addValue(R.string.setting_css_tables, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_fb2_table, _fb2));
            settingsList.add(addValue(R.string.setting_fb2_subtitle, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_fb2_subtitle, _fb2));
            settingsList.add(addValue(R.string.setting_fb2_sequenceonlytitle, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_fb2_allseries, _fb2));

            // The EPUB, HTML and office folders repeat the five CSS toggles and a tables toggle
            // with no availability callbacks.
            settingsList.add(addValue(R.string.setting_bookstyles_epub, OPTIONS_SHORT.tDir, null, _book));
            ListSettingsBaseType _epub = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_css_vertical_margin, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_epub_css_vmargin, _epub));
            settingsList.add(addValue(R.string.setting_css_horizontal_margin, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_epub_css_hmargin, _epub));
            settingsList.add(addValue(R.string.setting_css_font_sizes, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_epub_css_fontsize, _epub));
            settingsList.add(addValue(R.string.setting_css_text_indent, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_epub_css_indent, _epub));
            settingsList.add(addValue(R.string.setting_css_justify, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_epub_css_justify, _epub));

            settingsList.add(addValue(R.string.setting_css_tables, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_epub_table, _epub));
            // The color-disable toggle appears in the EPUB and HTML folders only on devices
            // matching standart; the office folder has none.
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart)) {
                settingsList.add(addValue(R.string.setting_css_colors, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_epub_disable_color, _epub));
            }

            settingsList.add(addValue(R.string.setting_bookstyles_html, OPTIONS_SHORT.tDir, null, _book));
            ListSettingsBaseType _html = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_css_vertical_margin, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_html_css_vmargin, _html));
            settingsList.add(addValue(R.string.setting_css_horizontal_margin, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_html_css_hmargin, _html));
            settingsList.add(addValue(R.string.setting_css_font_sizes, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_html_css_fontsize, _html));
            settingsList.add(addValue(R.string.setting_css_text_indent, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_html_css_indent, _html));
            settingsList.add(addValue(R.string.setting_css_justify, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_html_css_justify, _html));

            settingsList.add(addValue(R.string.setting_css_tables, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_html_table, _html));
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart)) {
                settingsList.add(addValue(R.string.setting_css_colors, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_html_disable_color, _html));
            }

            settingsList.add(addValue(R.string.setting_bookstyles_office, OPTIONS_SHORT.tDir, null, _book));
            ListSettingsBaseType _office = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_css_vertical_margin, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_office_css_vmargin, _office));
            settingsList.add(addValue(R.string.setting_css_horizontal_margin, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_office_css_hmargin, _office));
            settingsList.add(addValue(R.string.setting_css_font_sizes, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_office_css_fontsize, _office));
            settingsList.add(addValue(R.string.setting_css_text_indent, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_office_css_indent, _office));
            settingsList.add(addValue(R.string.setting_css_justify, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_office_css_justify, _office));

            settingsList.add(addValue(R.string.setting_css_tables, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_office_table, _office));
            // Inverse styles and the three entries after it sit directly in the book folder at
            // level 1, after the format sub-folders.
            settingsList.add(addValue(R.string.setting_inverse_styles, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_inverse_styles, _book));

            settingsList.add(addValue(R.string.setting_css_dialog_prepare, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_books_dialogprepare, _book));
            settingsList.add(addValue(R.string.setting_css_notesup, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.books_notesup, _book));
            // Code page is enabled only while mainApp.book.bookCanChangeCP() returns true at call
            // time, so its availability tracks the current book without a rebuild.
            settingsList.add(addEnabled(addValue(R.string.setting_css_codepage, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_books_codepage, _book),
                    new isOptionsEnabled() {
                        @Override
                        public boolean isEnabled() {
                            return mainApp.book.bookCanChangeCP();
                        }
                    }));
        } else {
            // Basic mode adds the same code-page entry with the same callback, so it is the book
            // folder's only entry.
            settingsList.add(addEnabled(addValue(R.string.setting_css_codepage, OPTIONS_SHORT.tList, TBaseSettingDialog.OPTIONS_TYPE.list_books_codepage, _book),
                    new isOptionsEnabled() {
                        @Override
                        public boolean isEnabled() {
                            return mainApp.book.bookCanChangeCP();
                        }
                    }));
        }

        // The Profiles folder is pro-only. It holds save, load and clear entries of kind
        // tActionList and an autosave toggle.
        if (mainApp.proMode) {
            settingsList.add(addValue(R.string.setting_profiles, OPTIONS_SHORT.tDir, null, null));
            ListSettingsBaseType _profiles = settingsList.get(settingsList.size() - 1);

            settingsList.add(addValue(R.string.setting_profiles_save, OPTIONS_SHORT.tActionList, TBaseSettingDialog.OPTIONS_TYPE.profiles_save, _profiles));
            settingsList.add(addValue(R.string.setting_profiles_load, OPTIONS_SHORT.tActionList, TBaseSettingDialog.OPTIONS_TYPE.profiles_load, _profiles));
            settingsList.add(addValue(R.string.setting_profiles_clear, OPTIONS_SHORT.tActionList, TBaseSettingDialog.OPTIONS_TYPE.profiles_clear, _profiles));

            settingsList.add(addValue(R.string.setting_profiles_autosave, OPTIONS_SHORT.tBool, TBaseSettingDialog.OPTIONS_TYPE.bool_profile_autosave, _profiles));
        }

        // The backup folder is built in both modes and holds five tAction entries: backup,
        // restore, card change, reset and rewrite.
        settingsList.add(addValue(R.string.setting_tab_backuprestore, OPTIONS_SHORT.tDir, null, null));
        ListSettingsBaseType _backup = settingsList.get(settingsList.size() - 1);

        settingsList.add(addValue(R.string.setting_backup, OPTIONS_SHORT.tAction, TBaseSettingDialog.OPTIONS_TYPE.action_backup, _backup));
        settingsList.add(addValue(R.string.setting_restore, OPTIONS_SHORT.tAction, TBaseSettingDialog.OPTIONS_TYPE.action_restore, _backup));
        settingsList.add(addValue(R.string.setting_changecardpath, OPTIONS_SHORT.tAction, TBaseSettingDialog.OPTIONS_TYPE.action_cardchange, _backup));

        settingsList.add(addValue(R.string.setting_resetdefault, OPTIONS_SHORT.tAction, TBaseSettingDialog.OPTIONS_TYPE.action_resetdefault, _backup));
        settingsList.add(addValue(R.string.setting_rewriteallfiles, OPTIONS_SHORT.tAction, TBaseSettingDialog.OPTIONS_TYPE.action_rewriteallfiles, _backup));


        // The Info folder holds about and third-party sub-folders, each with one text entry, plus
        // a send-log action at level 1.
        settingsList.add(addValue(R.string.setting_info, OPTIONS_SHORT.tDir, null, null));
        ListSettingsBaseType _info = settingsList.get(settingsList.size() - 1);

        settingsList.add(addValue(R.string.setting_about, OPTIONS_SHORT.tDir, null, _info));
        ListSettingsBaseType _inf1 = settingsList.get(settingsList.size() - 1);

        // The text entries pass 0 as title, the same value the constructor uses as default, so
        // they carry no label resource.
        settingsList.add(addValue(0, OPTIONS_SHORT.tSimpleText, TBaseSettingDialog.OPTIONS_TYPE.text_about, _inf1));

        settingsList.add(addValue(R.string.setting_thirdparty, OPTIONS_SHORT.tDir, null, _info));
        ListSettingsBaseType _inf2 = settingsList.get(settingsList.size() - 1);
        settingsList.add(addValue(0, OPTIONS_SHORT.tSimpleText, TBaseSettingDialog.OPTIONS_TYPE.text_third, _inf2));

        // The send-log action is the last entry appended, so it receives the highest index in the
        // loop below.
        settingsList.add(addValue(R.string.command_send_log, OPTIONS_SHORT.tAction, TBaseSettingDialog.OPTIONS_TYPE.action_sendlog, _info));

        // renumber items by their final position, starting at 1
        int index = 0;
        // The loop visits the list in order and pre-increments a fresh counter, so the element at
        // position i gets i + 1. Example: with N entries the first folder gets 1 and the send-log
        // action gets N, replacing whatever init_index had reached.
        for (int i = 0; i < settingsList.size(); ++i) {
            settingsList.get(i).index = ++index;
        }
    }
}
