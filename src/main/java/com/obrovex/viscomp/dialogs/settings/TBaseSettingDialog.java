/*
 * Binds settings rows (switches, number fields with minus and plus buttons, hex colour fields,
 * text fields and spinners) to fields of the global mainApp.prefs, and the code-page row to
 * mainApp.book.bookInfo, with each option named by an OPTIONS_TYPE constant. Each row goes through
 * a loadX method. With init true it sets the label and calls an initX method, which fills the
 * control through the matching setInitX reader and then attaches a listener that writes changes
 * straight back. With init false only the setInitX reader runs again. Listeners compare the new
 * value with the stored one. On a change they request a new book layout, repaint the status line,
 * rebind the list through bAdapter, or set resultAfterClose so that the book, its CSS or the app
 * is reloaded after the dialog closes. The list code switches on ordinals, so the constant order
 * and those case numbers must change together.
 */
package com.obrovex.viscomp.dialogs.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.forpublic.ListValuesProvider;
import com.obrovex.mainApp;
import com.obrovex.prefs.TBookCSS;
import com.obrovex.prefs.TInternalOptions;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.TStatusView;
import com.obrovex.viscomp.TTapCommand;
import com.obrovex.viscomp.dialogs.BaseSpinner;
import com.obrovex.viscomp.dialogs.MenuButton;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.vallezo.neverland.alreaderpro.R;

import java.util.List;

/**
 * Base for settings dialogs that bind edit fields, plus/minus buttons and font spinners directly
 * to the live preference objects in mainApp.prefs.
 * <p>
 * Base for settings dialogs that bind spinners to preference values.
 * <p>
 * This is the base class for the settings dialogs and adds spinner initialisation on top of
 * TBaseDialog. Every value is read at call time from the global
 * mainApp.prefs, or from mainApp.book for the read-position list.
 * <p>
 * Base for the settings dialogs. It fills spinners, text fields and switches from the current
 * values in mainApp.prefs. The setInit helpers only read preferences and never write them back.
 */
@SuppressWarnings("ALL")
public class TBaseSettingDialog extends TBaseDialog  {

    /**
     * Every setting the settings dialogs show. getCurrentIntegerStep, initSpinnerForListAdapter
     * and setInitListSpinnerValue switch on ordinal(), so each constant's position is part of its
     * meaning: insert new constants only at the end.
     */
    public enum OPTIONS_TYPE {
        // 0: profile slots: the profile spinner (0 to 2)
        profiles_save,
        /**
         * Each of the three profile constants picks one slot number held in
         * mainApp.prefs.tempProfile (profile_save1, profile_load1, profile_clear1). The spinner
         * only records the slot, and the matching action button created in initActionButton acts
         * on it, so choosing a slot does not by itself save, load or clear anything.
         */
        profiles_load,
        profiles_clear,
        // 3: sync account texts
        string_sync_name,
        string_sync_webdavaddr,
        string_sync_webdavname,
        string_sync_webdavpass,
        string_sync_ftpaddr,
        string_sync_ftpname,
        string_sync_ftppass,
        string_sync_sftpaddr,
        string_sync_sftpname,
        string_sync_sftppass,
        // 13: font faces
        fonts_text,
        fonts_mono,
        fonts_title,
        fonts_flet,
        fonts_custom1,
        fonts_custom2,
        fonts_status,
        // 20: colours
        color_status,
        color_line,
        color_statusback,
        color_text,
        color_back,
        color_link,
        color_flet,
        color_title,
        color_bold,
        color_italic,
        color_bolditalic,
        color_code,
        color_select,
        color_find,
        // 34: numbers to 77 (float_textsize and the skins sit at 71 to 73); the integer steps
        // follow these positions
        int_font_monosize,
        int_font_titlesize,
        int_font_fletshift,
        int_font_notessize,
        int_font_charweight,
        int_font_monocharweight,
        int_font_titlecharweight,
        int_font_fletcharweight,
        int_font_custom1charweight,
        int_font_custom2charweight,
        int_font_custom1size,
        int_font_custom2size,
        int_page_top,
        int_page_left,
        int_page_right,
        int_page_bottom,
        int_font_fletsize,
        int_font_charwidth,
        int_font_monocharwidth,
        int_font_titlecharwidth,
        int_font_fletcharwidth,
        int_font_custom1charwidth,
        int_font_custom2charwidth,
        int_font_linespace_text,
        int_font_linespace_mono,
        int_font_linespace_title,
        int_font_linespace_custom1,
        int_font_linespace_custom2,
        int_font_letterspace,
        int_font_monoletterspace,
        int_font_titleletterspace,
        int_font_fletletterspace,
        int_font_custom1letterspace,
        int_font_custom2letterspace,
        int_pages_statussize,
        int_status_top,
        int_status_bottom,
        /**
         * float_textsize is the only option with a case in getCurrentFloat and initFloatValue. It
         * maps to font_sizes[0] of the active profile font and steps by options.fontChangeStep1
         * instead of a fixed amount.
         */
        float_textsize,
        /**
         * skin_one and skin_two feed initSpinnerForSkinAdapter. It picks customDevice.listSkinOne1
         * when the type equals skin_one and listSkinTwo1 for any other type, and the adapter's
         * typeSkin later chooses between setSkinOnePage and setSkinTwoPage.
         */
        skin_one,
        skin_two,
        int_font_paragraphspace,
        int_status_charwidth,
        int_empty_line,
        int_common_animationtime,
        // 78: switches
        bool_font_bold_text,
        bool_font_italic_text,
        bool_font_bold_mono,
        bool_font_italic_mono,
        bool_font_bold_title,
        bool_font_italic_title,
        bool_font_bold_flet,
        bool_font_italic_flet,
        bool_font_bold_custom1,
        bool_font_italic_custom1,
        bool_font_bold_custom2,
        bool_font_italic_custom2,
        bool_font_cleartype,
        bool_font_system,
        bool_font_noto,
        bool_font_union,
        bool_color_usestatusback,
        bool_color_texturemodeX,
        bool_color_texturemodeY,
        bool_page_separator,
        bool_color_fullskin,
        bool_status_visible_percent,
        bool_status_visible_pages,
        bool_status_visible_info,
        bool_status_visible_battery,
        bool_status_visible_time,
        bool_page_header_underline,
        bool_page_header_center,
        bool_page_contentprogress,
        bool_page_batteryprogress,
        bool_page_percentprogress,
        bool_page_filledprogress,
        bool_page_progressinstatus,
        bool_page_reversestatus,
        bool_status_bold,
        bool_status_minimal_margis,
        bool_status_longclick,
        bool_margins_percent,
        bool_page_jusify,
        bool_page_valign,
        bool_page_keeponeitem,
        bool_page_sectionnewpage,
        bool_pagesizereal,
        bool_page_handingpunctuation,
        bool_page_clockundertext,
        bool_usenightfilter,
        bool_margin_union,
        bool_page_dithering,
        bool_common_refreshdisable,
        bool_common_regal,
        bool_common_refreshobj,
        bool_common_refreshdlg,
        bool_common_refreshres,
        bool_common_rotateonyxsystem,
        bool_common_systemstatusmenu,
        bool_interface_adapteink,
        bool_interface_supportfold,
        bool_interface_usenotch,
        bool_interface_hastrouble,
        bool_common_bookmark_usetext,
        bool_common_bookmark_confirmdelete,
        bool_usecover,
        bool_sync_webdavhttp1,
        bool_autosync_silent,
        bool_top100,
        bool_https,
        bool_common_autobacklight,
        bool_common_shadowbacklight,
        bool_backlight_union,
        bool_library_nomedia,
        bool_library_usealiase,
        bool_library_cyrfirst,
        bool_ttsselecttext,
        bool_ttssensor,
        bool_ttspinnedtimer,
        bool_ttspauseinsteadstop,
        bool_ttskeepbacklight,
        bool_ttssimplemenu,
        bool_ttsvolctrl,
        bool_ttsimage,
        bool_controls_horizontalswipe,
        bool_control_pinchfontsize,
        bool_control_sidebacklightLeft,
        bool_control_sidebacklightRight,
        bool_control_longtapforlink,
        bool_text_highlightbold,
        bool_text_highlightitalic,
        bool_text_highlightbolditalic,
        bool_text_highlightcode,
        bool_profile_autosave,
        bool_ttsreadparagraph,
        bool_common_listseparator,
        bool_common_listsmalltitles,
        bool_common_fastscrolllist,
        bool_style_italiccolor,
        bool_style_boldcolor,
        bool_style_italicboldcolor,
        bool_style_codecolor,
        /**
         * Despite its list_ prefix, this constant is handled as a switch. initSwitch and
         * setInitSwitchValue map it to options.ttsVolumeAsTrack, and its ordinal 176 has no case
         * in any list spinner switch.
         */
        list_ttsVolOverride,
        // 177: book format switches
        books_fb2_css_enable,
        books_fb2_css_vmargin,
        books_fb2_css_hmargin,
        books_fb2_css_fontsize,
        books_fb2_css_indent,
        books_fb2_css_justify,
        books_fb2_table,
        books_fb2_subtitle,
        books_fb2_allseries,
        books_epub_css_vmargin,
        books_epub_css_hmargin,
        books_epub_css_fontsize,
        books_epub_css_indent,
        books_epub_css_justify,
        books_epub_table,
        books_epub_disable_color,
        books_html_css_vmargin,
        books_html_css_hmargin,
        books_html_css_fontsize,
        books_html_css_indent,
        books_html_css_justify,
        books_html_table,
        books_html_disable_color,
        books_office_css_vmargin,
        books_office_css_hmargin,
        books_office_css_fontsize,
        books_office_css_indent,
        books_office_css_justify,
        books_office_table,
        books_inverse_styles,
        books_notesup,
        books_usesofthyphen,
        books_usetopfirst,
        books_chm_disable_color,
        books_chm_table,
        books_chm_css_vmargin,
        books_chm_css_hmargin,
        books_chm_css_fontsize,
        books_chm_css_indent,
        books_chm_css_justify,
        // 217: lists (217 to 242 and 245 to 471)
        list_font_spacewidth,
        list_page_pagecount,
        list_page_notesonpage,
        list_page_pagesize,
        list_page_useheader,
        list_page_usestatus,
        list_page_useprogress,
        list_page_progresswidth,
        list_page_imagescale,
        list_page_skinscale,
        list_page_firstletter,
        list_page_statusinfo,
        list_page_headerinfo,
        list_color_usestatusback,
        list_control_usedoubletap,
        list_controls_verticalswipe,
        list_controls_longtapmode,
        list_ttstimer,
        list_ttsalarm,
        list_ttspause,
        list_ttsselectedtext,
        list_ttsreadnotes,
        list_library_paths,
        list_library_firstletter,
        list_opds_down2favor,
        list_library_booklistpages,
        // 243: paths
        path_librarycustompath,
        path_opds_downloadpath,
        // 245: lists, continued
        list_common_keepbacklight,
        list_common_hardwarebacklightmin,
        list_common_rotate,
        list_common_hyphen,
        list_common_lang,
        list_common_fontscale,
        list_common_refreshrate,
        list_page_gammavalue,
        list_page_gammamode,
        list_common_dictionaryword,
        list_common_dictionaryphrase,
        list_common_animationalways,
        list_common_animationtype,
        list_common_autoscrolltype,
        list_interfase_theme,
        list_interfase_themebutton,
        list_common_bookmark_marker,
        list_common_bookmark_quickmarker,
        list_common_cites_marker,
        list_common_cites_quickmarker,
        list_common_cites_redline,
        list_common_cites_yellowline,
        list_common_cites_greenline,
        list_opendialogs_taps,
        list_autosync_mode,
        list_manualsync_mode,
        list_uploadbooksync_mode,
        list_backupsync_mode,
        list_bookmarkssync_mode,
        /**
         * list_shorttap1 to 9 (274 to 282) map to taps.shortTaps[0] to [8], list_longtap1 to 9
         * (283 to 291) map to taps.longTaps[0] to [8], and list_doubleswipe1 to 4 (292 to 295) map
         * to taps.doubleSwipe[0] to [3]. All of them use the TTapCommand name and value arrays.
         */
        list_shorttap1,
        list_shorttap2,
        list_shorttap3,
        list_shorttap4,
        list_shorttap5,
        list_shorttap6,
        list_shorttap7,
        list_shorttap8,
        list_shorttap9,
        list_longtap1,
        list_longtap2,
        list_longtap3,
        list_longtap4,
        list_longtap5,
        list_longtap6,
        list_longtap7,
        list_longtap8,
        list_longtap9,
        list_doubleswipe1,
        list_doubleswipe2,
        list_doubleswipe3,
        list_doubleswipe4,
        list_shortdoubletap,
        list_longdoubletap,
        list_thirdtap,
        /**
         * The two volume keys (299 and 300) index taps.keys by Android key code, KEYCODE_VOLUME_UP
         * (24) and KEYCODE_VOLUME_DOWN (25); setInitListSpinnerValue writes these as the literals
         * 24 and 25. list_keyback (301) has its own device-dependent arrays and is stored in
         * options.backAction1, not in taps.keys.
         */
        list_keyvolup,
        list_keyvoldown,
        list_keyback,
        list_books_dialogprepare,
        list_books_codepage,
        /**
         * list_quickpanel1 to 9 and list_quickpanelA (304 to 313) map to taps.quickPanel1[0] to
         * [9]. They use the TTapCommand icon name and icon value arrays rather than the plain
         * command arrays used by the tap lists.
         */
        list_quickpanel1,
        list_quickpanel2,
        list_quickpanel3,
        list_quickpanel4,
        list_quickpanel5,
        list_quickpanel6,
        list_quickpanel7,
        list_quickpanel8,
        list_quickpanel9,
        list_quickpanelA,
        list_ttsSwipeX,
        list_ttsDoubleSwipeX,
        list_ttsSwipeY,
        list_ttsDoubleSwipeY,
        list_ttsZoom,
        // 319: book style lists, each property in the order title, subtitle, annotation,
        // epigraph, cite, author, sequence, code, poem, then flet, text or notes
        list_style_font_title,
        list_style_font_subtitle,
        list_style_font_annotation,
        list_style_font_epigraph,
        list_style_font_cite,
        list_style_font_author,
        list_style_font_sequence,
        list_style_font_code,
        list_style_font_poem,
        list_style_font_flet,
        list_style_font_notes,
        list_style_size_title,
        list_style_size_subtitle,
        list_style_size_annotation,
        list_style_size_epigraph,
        list_style_size_cite,
        list_style_size_author,
        list_style_size_sequence,
        list_style_size_code,
        list_style_size_poem,
        list_style_size_flet,
        list_style_just_title,
        list_style_just_subtitle,
        list_style_just_annotation,
        list_style_just_epigraph,
        list_style_just_cite,
        list_style_just_author,
        list_style_just_sequence,
        list_style_just_code,
        list_style_just_poem,
        list_style_justlast_title,
        list_style_justlast_subtitle,
        list_style_justlast_annotation,
        list_style_justlast_epigraph,
        list_style_justlast_cite,
        list_style_justlast_author,
        list_style_justlast_sequence,
        list_style_justlast_code,
        list_style_justlast_poem,
        list_style_bold_title,
        list_style_bold_subtitle,
        list_style_bold_annotation,
        list_style_bold_epigraph,
        list_style_bold_cite,
        list_style_bold_author,
        list_style_bold_sequence,
        list_style_bold_code,
        list_style_bold_poem,
        list_style_bold_flet,
        list_style_italic_title,
        list_style_italic_subtitle,
        list_style_italic_annotation,
        list_style_italic_epigraph,
        list_style_italic_cite,
        list_style_italic_author,
        list_style_italic_sequence,
        list_style_italic_code,
        list_style_italic_poem,
        list_style_italic_flet,
        list_style_razr_title,
        list_style_razr_subtitle,
        list_style_razr_annotation,
        list_style_razr_epigraph,
        list_style_razr_cite,
        list_style_razr_author,
        list_style_razr_sequence,
        list_style_razr_code,
        list_style_razr_poem,
        list_style_shadow_title,
        list_style_shadow_subtitle,
        list_style_shadow_annotation,
        list_style_shadow_epigraph,
        list_style_shadow_cite,
        list_style_shadow_author,
        list_style_shadow_sequence,
        list_style_shadow_code,
        list_style_shadow_poem,
        list_style_shadow_flet,
        list_style_hyph_title,
        list_style_hyph_subtitle,
        list_style_hyph_annotation,
        list_style_hyph_epigraph,
        list_style_hyph_cite,
        list_style_hyph_author,
        list_style_hyph_sequence,
        list_style_hyph_code,
        list_style_hyph_poem,
        list_style_hyph_notes,
        list_style_top_title,
        list_style_top_subtitle,
        list_style_top_annotation,
        list_style_top_epigraph,
        list_style_top_cite,
        list_style_top_author,
        list_style_top_sequence,
        list_style_top_code,
        list_style_top_poem,
        list_style_bottom_title,
        list_style_bottom_subtitle,
        list_style_bottom_annotation,
        list_style_bottom_epigraph,
        list_style_bottom_cite,
        list_style_bottom_author,
        list_style_bottom_sequence,
        list_style_bottom_code,
        list_style_bottom_poem,
        list_style_left_title,
        list_style_left_subtitle,
        list_style_left_annotation,
        list_style_left_epigraph,
        list_style_left_cite,
        list_style_left_author,
        list_style_left_sequence,
        list_style_left_code,
        list_style_left_poem,
        list_style_left_notes,
        list_style_right_title,
        list_style_right_subtitle,
        list_style_right_annotation,
        list_style_right_epigraph,
        list_style_right_cite,
        list_style_right_author,
        list_style_right_sequence,
        list_style_right_code,
        list_style_right_poem,
        list_style_right_notes,
        list_style_indent_title,
        list_style_indent_subtitle,
        list_style_indent_annotation,
        list_style_indent_epigraph,
        list_style_indent_cite,
        list_style_indent_author,
        list_style_indent_sequence,
        list_style_indent_code,
        list_style_indent_poem,
        list_style_indent_text,
        list_style_indent_notes,
        /**
         * Ordinals 456 and 457 sit inside the style block but are side-backlight lists, stored in
         * options.sideBacklightLeft1 and sideBacklightRight1. The bool_control_sidebacklight
         * switches write the same two ints as 0 or 1, so a list value other than 0 shows the
         * switch as on.
         */
        list_control_sidebacklightLeft,
        list_control_sidebacklightRight,
        list_style_color_title,
        list_style_color_subtitle,
        list_style_color_annotation,
        list_style_color_epigraph,
        list_style_color_cite,
        list_style_color_author,
        list_style_color_sequence,
        list_style_color_code,
        list_style_color_poem,
        list_style_color_flet,
        list_style_color_notes,
        /**
         * Ordinal 469 is stored in bits 8 to 15 of profile.selectionColor[5]. Ordinals 470 and 471
         * are the status and header tap commands, in taps.status and taps.header.
         */
        list_clockcolor,
        list_page_statustap,
        list_page_headertap,
        // 472: actions and texts
        action_calibratesensor,
        action_calibratebutton,
        action_backup,
        action_restore,
        action_cardchange,
        action_resetdefault,
        action_rewriteallfiles,
        action_sendlog,
        text_about,
        text_third
    }

    /**
     * Time in milliseconds of the previous click on a password label, shared by all password rows
     * of this dialog instance. The value 0 means no click yet, and the handler in loadString
     * counts that first click as a quick one.
     */
    private long clickCounterTime = 0;
    /**
     * Number of quick successive password-label clicks, shared across password rows. A click more
     * than one second after the previous one resets it to 0, not 1, so after a pause five further
     * quick clicks are needed.
     */
    private int clickCounterCount = 0;

    /**
     * Writes val to the preference named by t and starts the matching refresh. If realReadColor
     * already reports that value it returns false and does nothing else. Page colours request
     * setNewProfile(false), selection and find colours only updateServiceColors, and status
     * colours repaintStatus. initColorButton repaints the swatch button only when this returns
     * true.
     */
    private boolean realUpdateColor(OPTIONS_TYPE t, int val) {
        // Equal values return before any refresh, so a text edit that parses to the stored colour,
        // such as retyping the same digit, causes no page re-layout.
        if (realReadColor(t) == val)
            return false;

        switch (t) {
            case color_text:
                mainApp.prefs.setTextColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_back:
                mainApp.prefs.setBackColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_link:
                mainApp.prefs.setLinkColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_bold:
                mainApp.prefs.setBoldColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_italic:
                mainApp.prefs.setItalicColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_bolditalic:
                mainApp.prefs.setBoldItalicColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_code:
                mainApp.prefs.setCodeColor(val);
                mainApp.book.setNewProfile(false);
                break;

            // Selection and find colours are written straight into profile.selectionColor[0] and
            // [1] with no setter, and updateServiceColors refreshes them without a full
            // setNewProfile.
            case color_select:
                mainApp.prefs.profile.selectionColor[0] = val;
                mainApp.book.updateServiceColors();
                break;

            case color_find:
                mainApp.prefs.profile.selectionColor[1] = val;
                mainApp.book.updateServiceColors();
                break;

            case color_flet:
                mainApp.prefs.setFLetColor(val);
                mainApp.book.setNewProfile(false);
                break;

            case color_title:
                mainApp.prefs.setTitleColor(val);
                mainApp.book.setNewProfile(false);
                break;

            // Status-line colours need only a status repaint, not a book re-layout, which is why
            // these three cases call customDevice.repaintStatus instead of setNewProfile.
            case color_status:
                mainApp.prefs.setStatusColor(val);
                mainApp.customDevice.repaintStatus();
                break;

            case color_statusback:
                mainApp.prefs.setStatusBackColor(val);
                mainApp.customDevice.repaintStatus();
                break;

            case color_line:
                mainApp.prefs.setLineColor(val);
                mainApp.customDevice.repaintStatus();
                break;
        }

        return true;
    }

    /**
     * Reports this dialog family to TBaseDialog as the settings type; getTagDialog at the end
     * gives the matching tag string.
     */
    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.settings;
    }

    /**
     * Returns the stored float for a float option; only float_textsize has a case, and every other
     * type yields 0.0. The value is read from getActiveProfileFont1 on each call, so the minus and
     * plus handlers step from the stored value, not from whatever text the field currently shows.
     */
    float getCurrentFloat(OPTIONS_TYPE type) {
        float ret = 0.0f;
        switch (type) {
            case float_textsize:
                ret = mainApp.prefs.getActiveProfileFont1().font_sizes[0];
                break;
        }
        return ret;
    }

    /**
     * Step for the float minus and plus buttons: options.fontChangeStep1 for float_textsize and
     * 1.0 for any other type. The value is read live, so a change to fontChangeStep1 elsewhere
     * applies to the next press.
     */
    float getCurrentFloatStep(OPTIONS_TYPE type) {
        float ret = 1.0f;
        switch (type) {
            case float_textsize:
                ret = mainApp.prefs.options.fontChangeStep1;
                break;
        }
        return ret;
    }

    /**
     * Reads the current integer for an int option from mainApp.prefs, returning 0 for types
     * without a case. Font sizes are floats and the cast truncates toward zero, so a stored mono
     * size of 18.7 reads as 18. The integer text watcher compares against this value to skip
     * writes and refreshes that would change nothing.
     */
    int getCurrentInteger(OPTIONS_TYPE type) {
        int ret = 0;
        switch (type) {
            case int_page_top:
                ret = mainApp.prefs.profile.prf.margins.marginTop;
                break;
            case int_page_left:
                ret = mainApp.prefs.profile.prf.margins.marginLeft;
                break;
            case int_page_right:
                ret = mainApp.prefs.profile.prf.margins.marginRight;
                break;
            case int_page_bottom:
                ret = mainApp.prefs.profile.prf.margins.marginBottom;
                break;
            case int_font_monosize:
                // The cast drops the fraction of a float size. When the row is then edited,
                // initIntegerValue writes back the whole number, so 18.7 becomes 18.0 after any
                // edit of that row.
                ret = (int) mainApp.prefs.getActiveProfileFont1().font_sizes[1];
                break;
            case int_font_titlesize:
                ret = (int) mainApp.prefs.getActiveProfileFont1().font_sizes[2];
                break;
            case int_font_custom1size:
                ret = (int) mainApp.prefs.getActiveProfileFont1().font_sizes[4];
                break;
            case int_font_custom2size:
                ret = (int) mainApp.prefs.getActiveProfileFont1().font_sizes[5];
                break;
            case int_font_fletsize:
                ret = (int) mainApp.prefs.getActiveProfileFont1().font_sizes[3];
                break;
            case int_font_fletshift:
                // first_letter_shift and notes_size are single ints on the active profile font,
                // not per-slot arrays like the cases around them.
                ret = mainApp.prefs.getActiveProfileFont1().first_letter_shift;
                break;
            case int_font_notessize:
                ret = mainApp.prefs.getActiveProfileFont1().notes_size;
                break;
            case int_font_linespace_text:
                ret = mainApp.prefs.getActiveProfileFont1().font_interlines[0];
                break;
            case int_font_linespace_mono:
                ret = mainApp.prefs.getActiveProfileFont1().font_interlines[1];
                break;
            case int_font_linespace_title:
                ret = mainApp.prefs.getActiveProfileFont1().font_interlines[2];
                break;
            case int_font_linespace_custom1:
                ret = mainApp.prefs.getActiveProfileFont1().font_interlines[4];
                break;
            case int_font_linespace_custom2:
                ret = mainApp.prefs.getActiveProfileFont1().font_interlines[5];
                break;
            case int_font_charwidth:
                ret = mainApp.prefs.getActiveProfileFont1().font_widths[0];
                break;
            case int_font_monocharwidth:
                ret = mainApp.prefs.getActiveProfileFont1().font_widths[1];
                break;
            case int_font_titlecharwidth:
                ret = mainApp.prefs.getActiveProfileFont1().font_widths[2];
                break;
            case int_font_custom1charwidth:
                ret = mainApp.prefs.getActiveProfileFont1().font_widths[4];
                break;
            case int_font_custom2charwidth:
                ret = mainApp.prefs.getActiveProfileFont1().font_widths[5];
                break;
            case int_font_fletcharwidth:
                ret = mainApp.prefs.getActiveProfileFont1().font_widths[3];
                break;
            case int_font_charweight:
                ret = mainApp.prefs.getActiveProfileFont1().font_weight[0];
                break;
            case int_font_monocharweight:
                ret = mainApp.prefs.getActiveProfileFont1().font_weight[1];
                break;
            case int_font_titlecharweight:
                ret = mainApp.prefs.getActiveProfileFont1().font_weight[2];
                break;
            case int_font_fletcharweight:
                ret = mainApp.prefs.getActiveProfileFont1().font_weight[3];
                break;
            case int_font_custom1charweight:
                ret = mainApp.prefs.getActiveProfileFont1().font_weight[4];
                break;
            case int_font_custom2charweight:
                ret = mainApp.prefs.getActiveProfileFont1().font_weight[5];
                break;
            case int_font_letterspace:
                ret = mainApp.prefs.getActiveProfileFont1().font_letterspacing[0];
                break;
            case int_font_monoletterspace:
                ret = mainApp.prefs.getActiveProfileFont1().font_letterspacing[1];
                break;
            case int_font_titleletterspace:
                ret = mainApp.prefs.getActiveProfileFont1().font_letterspacing[2];
                break;
            case int_font_custom1letterspace:
                ret = mainApp.prefs.getActiveProfileFont1().font_letterspacing[4];
                break;
            case int_font_custom2letterspace:
                ret = mainApp.prefs.getActiveProfileFont1().font_letterspacing[5];
                break;
            case int_font_fletletterspace:
                ret = mainApp.prefs.getActiveProfileFont1().font_letterspacing[3];
                break;
            case int_status_charwidth:
                // Status character width is read from options, like statusSize further down, not
                // from the profile. Its writer in initIntegerValue therefore refreshes status
                // views instead of calling setNewProfile.
                ret = mainApp.prefs.options.statusTextScaleX;
                break;
            case int_empty_line:
                ret = mainApp.prefs.profile.prf.emptyLineHeight1;
                break;
            case int_font_paragraphspace:
                ret = mainApp.prefs.profile.prf.paragraphSpacing;
                break;
            case int_common_animationtime:
                // Animation time lives in mainApp.prefs.animation. getCurrentIntegerStep gives it
                // a step of 100 (ordinal 77), the largest step of any option.
                ret = mainApp.prefs.animation.time;
                break;
            case int_status_top:
                // The two status margins are read through getProfile().colors, a different object
                // path from the page margins in profile.prf.margins above.
                ret = mainApp.prefs.getProfile().colors.statusTopMargin;
                break;
            case int_status_bottom:
                ret = mainApp.prefs.getProfile().colors.statusBottomMargin;
                break;
            case int_pages_statussize:
                ret = mainApp.prefs.options.statusSize;
                break;

        }

        return ret;
    }

    /**
     * Step for the integer minus and plus buttons, chosen by the option's ordinal. Options without
     * a case step by 1. The button handlers halve this step when a full step would cross a bound,
     * so the step is only the largest move per press, not the only one.
     */
    int getCurrentIntegerStep(OPTIONS_TYPE type) {
        int ret = 1;
        // the step is chosen by the option's position in OPTIONS_TYPE
        switch (type.ordinal()) {
            // Ordinals 34, 35, 44, 45 and 50 are the mono, title, custom1, custom2 and flet font
            // sizes, and 74 and 76 are paragraph spacing and empty-line height. All of these step
            // by 10.
            case 34:
            case 35:
            case 44:
            case 45:
            case 50:
            case 74:
            case 76:
                ret = 10;
                break;
            // Ordinals 51 to 56 are the six character-width options, 57 to 61 the five
            // line-spacing options and 75 the status character width. All of these step by 5.
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 75:
                ret = 5;
                break;
            // Ordinal 77 is int_common_animationtime. With step 100 and minimum 0, a stored 250
            // goes to 150, then 50, then 0 on the third press: 50 minus 100 fails, and the halved
            // step of 50 fits.
            case 77:
                ret = 100;
                break;
        }

        return ret;
    }

    /**
     * Returns the stored sync text for a string option from mainApp.prefs.intopt. A null field and
     * a type without a case both give an empty string, so the caller's setText never receives
     * null.
     */
    String getCurrentString(OPTIONS_TYPE type) {
        String str = null;
        switch (type) {
            case string_sync_webdavaddr:
                str = mainApp.prefs.intopt.syncWebDAVAddr1;
                break;
            case string_sync_ftpaddr:
                str = mainApp.prefs.intopt.syncFTPAddr;
                break;
            case string_sync_sftpaddr:
                str = mainApp.prefs.intopt.syncSFTPAddr;
                break;

            case string_sync_webdavname:
                str = mainApp.prefs.intopt.syncWebDAVName;
                break;
            case string_sync_webdavpass:
                str = mainApp.prefs.intopt.syncWebDAVPass;
                break;

            case string_sync_ftpname:
                str = mainApp.prefs.intopt.syncFTPName;
                break;
            case string_sync_sftpname:
                str = mainApp.prefs.intopt.syncSFTPName;
                break;

            case string_sync_ftppass:
                str = mainApp.prefs.intopt.syncFTPPass;
                break;
            case string_sync_sftppass:
                str = mainApp.prefs.intopt.syncSFTPPass;
                break;
            case string_sync_name:
                str = mainApp.prefs.intopt.syncName;
                break;
        }

        // Mapping null to an empty string means a refresh of a field whose stored value is null
        // writes the empty string back through the text watcher.
        return str == null ? "" : str;
    }

    /**
     * Formats the RGB part of a colour as six upper-case hex digits, dropping alpha and padding
     * with leading zeros. Example: 0xFF00A0B0 masks to 0x00A0B0, toHexString gives a0b0, padding
     * gives 00a0b0, and the result is 00A0B0. updateEdit compares against this exact form before
     * rewriting the field.
     */
    protected String colorToHex(int color) {
        StringBuilder out = new StringBuilder();
        out.append(Integer.toHexString(color & 0xFFFFFF));
        while (out.length() < 6) {
            out.insert(0, '0');
        }
        return out.toString().toUpperCase();
    }

    /**
     * Parses hex text into an int with no alpha. Null or empty text gives 0, and so does any text
     * that parseInt rejects, because the exception is swallowed. Example: FF8800 gives 16746496
     * (0xFF8800). Text above 7FFFFFFF, such as FFFFFFFF, overflows parseInt and also yields 0.
     */
    protected int hexToColor(CharSequence sequence) {
        int rgbInt = 0;

        if (sequence == null || sequence.length() == 0) {
            return rgbInt;
        }

        try {
            rgbInt = Integer.parseInt(sequence.toString(), 16);
        } catch (Exception ignored) { }

        return rgbInt;
    }

    /**
     * Sets up a plain action button with no spinner by passing null as the spinner to
     * initActionButton, which does not read that parameter.
     */
    void initAction(final Button b, final OPTIONS_TYPE type, BaseAdapter bAdapter) {
         initActionButton(null, b, type, bAdapter);
    }

    /**
     * Gives an action row's button its icon text and click handler, chosen by type. Profile
     * buttons act on the slot chosen in mainApp.prefs.tempProfile, then call
     * tempProfile.updateState(true) and bAdapter.notifyDataSetChanged so the list is rebound with
     * new enabled states. Backup, restore, card change and reset close this dialog before sending
     * their command to mainApp.commands. The calibration buttons open popups held in firstPopup or
     * secondaryDialog. Types without a case only get the background.
     */
    void initActionButton(Spinner s, final Button b, final OPTIONS_TYPE type, final BaseAdapter bAdapter) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            b.setBackground(mainApp.prefs.getRadiusDrawable(false));
        }

        switch (type) {
            case profiles_clear:
                b.setText(R.string.font_icon_delete);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // profile_clear1 is a slot number starting at 1, converted by
                        // PROFILE_NUMS.fromInt. The toast reports whether clearProfile succeeded,
                        // and the state refresh below runs either way so the row reflects the
                        // result.
                        if (mainApp.prefs.clearProfile(TInternalOptions.PROFILE_NUMS.fromInt(mainApp.prefs.tempProfile.profile_clear1))) {
                            mainApp.customDevice.showToast(getContext(), R.string.message_clear_profile_ok);
                        } else {
                            mainApp.customDevice.showToast(getContext(), R.string.error_message_clear_profile);
                        }
                        mainApp.prefs.tempProfile.updateState(true);
                        bAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case profiles_load:
                b.setText(R.string.font_icon_folder_open);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finit.ECOMMANDS c = null;
                        // Only slots 1 to 9 map to a load command. Any other value leaves c null
                        // and shows the load error toast instead of running a command, but the
                        // state refresh after it still runs.
                        switch (mainApp.prefs.tempProfile.profile_load1) {
                            case 1:
                                c = finit.ECOMMANDS.command_load_profile_1;
                                break;
                            case 2:
                                c = finit.ECOMMANDS.command_load_profile_2;
                                break;
                            case 3:
                                c = finit.ECOMMANDS.command_load_profile_3;
                                break;
                            case 4:
                                c = finit.ECOMMANDS.command_load_profile_4;
                                break;
                            case 5:
                                c = finit.ECOMMANDS.command_load_profile_5;
                                break;
                            case 6:
                                c = finit.ECOMMANDS.command_load_profile_6;
                                break;
                            case 7:
                                c = finit.ECOMMANDS.command_load_profile_7;
                                break;
                            case 8:
                                c = finit.ECOMMANDS.command_load_profile_8;
                                break;
                            case 9:
                                c = finit.ECOMMANDS.command_load_profile_9;
                                break;
                        }
                        if (c != null)
                            mainApp.commands.commandSystem(c);
                        else {
                            mainApp.customDevice.showToast(getContext(), R.string.error_message_load_profile);
                        }
                        mainApp.prefs.tempProfile.updateState(true);
                        bAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case profiles_save:
                b.setText(R.string.font_icon_save);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mainApp.prefs.saveProfile(TInternalOptions.PROFILE_NUMS.fromInt(mainApp.prefs.tempProfile.profile_save1))) {
                            mainApp.customDevice.showToast(getContext(), R.string.message_save_profile_ok);
                        } else {
                            mainApp.customDevice.showToast(getContext(), R.string.error_message_save_profile);
                        }
                        mainApp.prefs.tempProfile.updateState(true);
                        bAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case action_backup:
                b.setText(R.string.font_icon_save);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // close() runs before the command, so the backup, restore, card-change and
                        // reset flows start with this settings dialog already dismissed.
                        close();
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_backup);
                    }
                });
                break;
            case action_restore:
                b.setText(R.string.font_icon_restore);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_restore);
                    }
                });
                break;
            case action_cardchange:
                b.setText(R.string.font_icon_sd_card);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_cardchange);
                    }
                });
                break;
            case action_calibratesensor:
                b.setText(R.string.font_icon_miscellaneous_services);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The calibration popup is stored in firstPopup and the scan-button dialog
                        // below in secondaryDialog, both inherited fields, rather than in locals,
                        // so the dialog keeps a reference to what it opened.
                        firstPopup = PopupDialogCollection.calibrateMotionSensor(getThisDialog(), mGrid);
                    }
                });
                break;
            case action_calibratebutton:
                b.setText(R.string.font_icon_miscellaneous_services);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        secondaryDialog = PopupDialogCollection.showScanButtonDialog(getThisDialog(), mGrid);
                    }
                });
                break;
            case action_resetdefault:
                b.setText(R.string.font_icon_settings_backup_restore);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_reset);
                    }
                });
                break;
            case action_rewriteallfiles:
                b.setText(R.string.font_icon_cloud_download);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Startup flags are cleared first. The restart request is then placed on
                        // whatever dialog mainApp.getActiveDialog returns, through
                        // resultAfterClose, and close() ends this one. A null active dialog means
                        // no restart request is recorded.
                        mainApp.instance.clearStartupFlags();
                        TBaseDialog d = mainApp.getActiveDialog();
                        if (d != null) {
                            d.resultAfterClose = SETTINGS_RESULT.restartapp;
                        }
                        close();
                    }
                });
                break;

            case action_sendlog:
                b.setText(R.string.font_icon_attach_email);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainApp.commands.commandSystem(finit.ECOMMANDS.command_send_log);
                    }
                });
                break;
        }
    }

    /**
     * Used for profile rows. The spinner selects a slot through initSpinnerForListAdapter, where
     * ordinals 0 to 2 create a ListArrayActionProfileAdapter, and the button then acts on that
     * slot. Both receive the same bAdapter, so either a slot change or a button press rebinds the
     * list.
     */
    void initActionList(Spinner s, Button b, OPTIONS_TYPE type, BaseAdapter bAdapter) {
        initSpinnerForListAdapter(s, type, bAdapter);
        initActionButton(s, b, type, bAdapter);
    }

    /**
     * Wires a hex edit field, its swatch button and the colour picker to one colour option. The
     * field is filled before the watcher is added, so the initial text writes nothing. After that
     * each edit is parsed by hexToColor and written by realUpdateColor, and if the value changed
     * it is shown on the button with alpha forced to 0xFF. The picker writes through the same
     * field by calling updateEdit.
     */
    protected void initColorButton(final Button btn, final EditText edit, final OPTIONS_TYPE tp) {
        setInitColorValue(edit, tp);
        APIWrap.setEditTextTint(edit);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Partial input is applied as it is typed. Entering 1, 12 and 123 stores 0x1, 0x12
                // and 0x123 in turn, each treated as a complete colour and each triggering a
                // refresh.
                int rgbInt = hexToColor(s);
                if (realUpdateColor(tp, rgbInt))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // OR with 0xFF000000 makes the swatch opaque, because hexToColor never
                        // sets alpha. Example: 0x00A0B0 is drawn as 0xFF00A0B0. The pre-Jelly Bean
                        // branch uses the older setBackgroundDrawable for the same drawable.
                        btn.setBackground(mainApp.prefs.getRadiusDrawableForColorsDialog(rgbInt | 0xFF000000));
                    } else {
                        btn.setBackgroundDrawable(mainApp.prefs.getRadiusDrawableForColorsDialog(rgbInt | 0xFF000000));
                    }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int l = s.length();
                // Only the last character is removed. Each deletion fires the watchers again, so
                // if the bad character is not at the end, characters keep being removed from the
                // end until the rest matches or the field is empty. An empty field is accepted and
                // parses to 0.
                if (!str.matches("[a-fA-F0-9]+") && l > 0) {
                    s.delete(l - 1, l);
                }
            }
        });

        // The swatch starts from the stored colour, not from the parsed field text, with alpha
        // forced opaque as in the watcher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btn.setBackground(mainApp.prefs.getRadiusDrawableForColorsDialog(realReadColor(tp) | 0xFF000000));
        } else {
            btn.setBackgroundDrawable(mainApp.prefs.getRadiusDrawableForColorsDialog(realReadColor(tp) | 0xFF000000));
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorDialog(btn, edit, tp);
            }
        });

    }

    /**
     * Binds a float edit field and its minus and plus buttons to a float option. The buttons only
     * put new text into the field. The watcher is the one place that clamps to [minValue,
     * maxValue] and writes the preference, so typed values and stepped values follow the same
     * path.
     */
    void initFloatValue(final EditText edit, Button btnm, Button btnp, final OPTIONS_TYPE typeOfFloat, final float minValue, final float maxValue) {
        setInitFloatValue(edit, typeOfFloat);

        APIWrap.setEditTextTint(edit);


        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text leaves value at 0, which the clamps raise to minValue when that is
                // above 0. Only the stored value is clamped; the field keeps the text that was
                // typed.
                float value = 0;
                if (s != null && s.length() > 0) {
                    value = finit.customStringToFloat(s.toString(), 0);
                }

                if (value < minValue)
                    value = minValue;

                if (value > maxValue)
                    value = maxValue;

                switch (typeOfFloat) {
                    case float_textsize:
                        // Comparing with the stored size skips a re-layout when the text parses to
                        // the value already stored, for example when a button rewrites 16 as 16.0.
                        if (getCurrentFloat(typeOfFloat) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_sizes[0] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                }
            }
        });

        btnm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The step starts from the stored value rather than from the field text, so a
                // typed value that was clamped on storage steps from its clamped value. Example:
                // stored 16.0, step 0.5 and min 8 give 15.5, written to the field as 15.5 through
                // Float.toString.
                float value = getCurrentFloat(typeOfFloat);
                value -= getCurrentFloatStep(typeOfFloat);

                if (value < minValue)
                    value = minValue;

                edit.setText(Float.toString(value));
            }
        });

        btnp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                float value = getCurrentFloat(typeOfFloat);
                value += getCurrentFloatStep(typeOfFloat);

                if (value > maxValue)
                    value = maxValue;

                edit.setText(Float.toString(value));
            }
        });
    }

    /**
     * Binds an integer edit field and its minus and plus buttons to an int option. The field is
     * filled from getCurrentInteger, the watcher clamps each edit into [minValue, maxValue] and
     * writes the matching preference, and the buttons compute a stepped value and only set the
     * field text, leaving the storing to the watcher. Font, margin and spacing options then call
     * setNewProfile, while status options recompute status sizes and relayout the header and
     * status views.
     */
    void initIntegerValue(final EditText edit, Button btnm, Button btnp, final OPTIONS_TYPE typeOfInt, final int minValue, final int maxValue) {
        setInitIntegerValue(edit, typeOfInt);

        APIWrap.setEditTextTint(edit);


        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field yields 0 and then passes the clamps, so clearing the field stores
                // minValue when that is above 0, while the field itself stays empty.
                int value = 0;
                if (s != null && s.length() > 0) {
                    value = finit.customStringToInt(s.toString(), 0);
                }
                if (value < minValue)
                    value = minValue;
                if (value > maxValue)
                    value = maxValue;
                switch (typeOfInt) {
                    case int_page_top:
                        if (getCurrentInteger(typeOfInt) != value) {
                            // Page margins are written straight into profile.prf.margins and
                            // request a full setNewProfile, because they change the text area of
                            // every page.
                            mainApp.prefs.profile.prf.margins.marginTop = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_page_left:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.profile.prf.margins.marginLeft = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_page_right:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.profile.prf.margins.marginRight = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_page_bottom:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.profile.prf.margins.marginBottom = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_monosize:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_sizes[1] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_titlesize:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_sizes[2] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom1size:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_sizes[4] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom2size:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_sizes[5] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_fletsize:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_sizes[3] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_fletshift:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().first_letter_shift = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_notessize:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().notes_size = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_linespace_text:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_interlines[0] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_linespace_mono:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_interlines[1] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_linespace_title:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_interlines[2] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_linespace_custom1:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_interlines[4] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_linespace_custom2:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_interlines[5] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_charwidth:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_widths[0] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_monocharwidth:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_widths[1] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_titlecharwidth:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_widths[2] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom1charwidth:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_widths[4] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom2charwidth:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_widths[5] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_fletcharwidth:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_widths[3] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_charweight:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_weight[0] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_monocharweight:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_weight[1] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_titlecharweight:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_weight[2] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_fletcharweight:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_weight[3] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom1charweight:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_weight[4] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom2charweight:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_weight[5] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case int_font_letterspace:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_letterspacing[0] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_monoletterspace:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_letterspacing[1] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_titleletterspace:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_letterspacing[2] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom1letterspace:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_letterspacing[4] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_custom2letterspace:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_letterspacing[5] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_font_fletletterspace:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getActiveProfileFont1().font_letterspacing[3] = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case int_status_charwidth:
                        // Status character width changes the measured size of status text.
                        // TStatusView.updateDPISize(true) is called before the header and status
                        // views are asked for a new layout and a repaint; the book layout itself
                        // is not redone.
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.options.statusTextScaleX = value;

                            TStatusView.updateDPISize(true);

                            mainApp.mainActivity.getHeader().requestLayout();
                            mainApp.mainActivity.getStatus().requestLayout();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    case int_empty_line:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.profile.prf.emptyLineHeight1 = value;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case int_font_paragraphspace:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.profile.prf.paragraphSpacing = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    // Animation time is stored with no refresh call, unlike every other case in
                    // this watcher.
                    case int_common_animationtime:
                        if (getCurrentInteger(typeOfInt) != value)
                            mainApp.prefs.animation.time = value;
                        break;
                    case int_status_top:
                        if (getCurrentInteger(typeOfInt) != value) {
                            // Status margins and status size change the status view geometry.
                            // Sizes are recomputed with updateDPISize(true) before the header and
                            // status relayout, so the relayout measures with the new values.
                            mainApp.prefs.getProfile().colors.statusTopMargin = value;
                            TStatusView.updateDPISize(true);
                            mainApp.mainActivity.getHeader().requestLayout();
                            mainApp.mainActivity.getStatus().requestLayout();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case int_status_bottom:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.getProfile().colors.statusBottomMargin = value;
                            TStatusView.updateDPISize(true);
                            mainApp.mainActivity.getHeader().requestLayout();
                            mainApp.mainActivity.getStatus().requestLayout();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case int_pages_statussize:
                        if (getCurrentInteger(typeOfInt) != value) {
                            mainApp.prefs.options.statusSize = value;
                            TStatusView.updateDPISize(true);
                            mainApp.mainActivity.getHeader().requestLayout();
                            mainApp.mainActivity.getStatus().requestLayout();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                }
            }
        });

        // Tries the option's full step first and halves it until the result is at least minValue.
        // Example: value 3, min 0, step 10: 3 minus 10 and 3 minus 5 fall below 0, 3 minus 2 gives
        // 1, so the field becomes 1. At minValue every try fails, the loop ends at step 0, and the
        // same value is written back, which the watcher then ignores.
        btnm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int value = getCurrentInteger(typeOfInt);

                // halve the step until the result stays within the lower bound
                for (int currentStep = getCurrentIntegerStep(typeOfInt); currentStep > 0; currentStep >>= 1) {
                    int next = value - currentStep;
                    if (next >= minValue) {
                        value = next;
                        break;
                    }
                }

                edit.setText(Integer.toString(value));
            }
        });

        // Same halving search against maxValue. Example: value 95, max 100, step 10: 105 is too
        // big and 95 plus 5 gives 100. For step 5 the tries are 5, 2, 1; for step 100 they are
        // 100, 50, 25, 12, 6, 3, 1.
        btnp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int value = getCurrentInteger(typeOfInt);

                // halve the step until the result stays within the upper bound
                for (int currentStep = getCurrentIntegerStep(typeOfInt); currentStep > 0; currentStep >>= 1) {
                    int next = value + currentStep;
                    if (next <= maxValue) {
                        value = next;
                        break;
                    }
                }

                edit.setText(Integer.toString(value));
            }
        });
    }

    /**
     * Fills a font spinner from mainApp.book.listFont, selects the stored font through
     * setInitFontSpinnerValue, then attaches the listener that writes the chosen name into the
     * active profile font slot or into options.statusFont1. The adapter carries typeFont, so the
     * listener finds its target through parent.getAdapter() instead of a captured variable.
     */
    void initSpinnerForFontAdapter(final Spinner sp, OPTIONS_TYPE typeFont) {
        FontArrayAdapter fontArrayAdapter1 = new FontArrayAdapter(getContext(), R.layout.spinner_item, mainApp.book.listFont);
        fontArrayAdapter1.typeFont = typeFont;
        fontArrayAdapter1.setDropDownViewResource(R.layout.spinner_item);
        fontArrayAdapter1.notifyDataSetChanged();
        sp.setAdapter(fontArrayAdapter1);

        // The inset is 6 dp converted to pixels and truncated. The popup background is inset by it
        // on three sides and by three times it at the bottom, the same rule as in the list
        // spinner.
        final int mar = (int) (6 * mainApp.displayDensity);
        APIWrap.setPopupBackgroundDrawableForSpinner(sp, new InsetDrawable(mainApp.prefs.getRadiusDrawable(false), mar, mar, mar, 3 * mar));

        setInitFontSpinnerValue(sp);

        ViewCompat.setBackgroundTintList(sp, ColorStateList.valueOf(menuTextColor));

        sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Without a row view there is nothing to recolour, and this handler then ignores
                // the selection entirely, including the preference write.
                if (view == null)
                    return;

                ((TextView) view).setTextColor(menuTextColor);
                ((FontArrayAdapter) parent.getAdapter()).selNum = position;

                String fontName = (String)parent.getAdapter().getItem(position);

                String oldFontName = null;

                switch (((FontArrayAdapter) parent.getAdapter()).typeFont) {
                    case fonts_text:
                        // Each slot keeps its previous name in oldFontName, so the check after the
                        // switch re-lays the book only on a real change.
                        oldFontName = mainApp.prefs.getActiveProfileFont1().font_names[0];
                        mainApp.prefs.getActiveProfileFont1().font_names[0] = fontName;
                        break;
                    case fonts_mono:
                        oldFontName = mainApp.prefs.getActiveProfileFont1().font_names[1];
                        mainApp.prefs.getActiveProfileFont1().font_names[1] = fontName;
                        break;
                    case fonts_title:
                        oldFontName = mainApp.prefs.getActiveProfileFont1().font_names[2];
                        mainApp.prefs.getActiveProfileFont1().font_names[2] = fontName;
                        break;
                    case fonts_flet:
                        oldFontName = mainApp.prefs.getActiveProfileFont1().font_names[3];
                        mainApp.prefs.getActiveProfileFont1().font_names[3] = fontName;
                        break;
                    case fonts_custom1:
                        oldFontName = mainApp.prefs.getActiveProfileFont1().font_names[4];
                        mainApp.prefs.getActiveProfileFont1().font_names[4] = fontName;
                        break;
                    case fonts_custom2:
                        oldFontName = mainApp.prefs.getActiveProfileFont1().font_names[5];
                        mainApp.prefs.getActiveProfileFont1().font_names[5] = fontName;
                        break;
                    // The status font returns before the comparison below, so it never triggers
                    // setNewProfile. Instead it recomputes status sizes, relayouts the header and
                    // status views and repaints.
                    case fonts_status:
                        mainApp.prefs.options.statusFont1 = fontName;
                        TStatusView.updateDPISize(true);

                        mainApp.mainActivity.getHeader().requestLayout();
                        mainApp.mainActivity.getStatus().requestLayout();
                        mainApp.customDevice.repaintStatus();
                        return;
                }

                // A null previous name counts as a change, so the first name set for a slot always
                // requests a layout.
                if (oldFontName == null || !fontName.contentEquals(oldFontName))
                    mainApp.book.setNewProfile();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Builds the ListArrayAdapter for a list option from parallel label and value arrays chosen by
     * the option's ordinal. It then selects the stored value through setInitListSpinnerValue and
     * attaches a listener that maps the chosen row's int value back to the preference. Several
     * array pairs depend on device type, device checks or API level. The listener reaches the
     * option through adapter.typeList, and each case picks its own refresh: setNewProfile,
     * updateOptionsParameters, repaintStatus, bAdapter.notifyDataSetChanged or a resultAfterClose
     * flag.
     */
    void initSpinnerForListAdapter(Spinner spinner, OPTIONS_TYPE typeList, BaseAdapter bAdapter) {
        ListArrayAdapter adapter = null;
        AdapterView.OnItemSelectedListener listener;

        Context context = getContext();

        // Writes the dialog context to the log each time a list spinner is set up; this has no
        // effect on the adapter.
        log("CONTEXT " + context.toString(), true);

        switch (typeList.ordinal()) {
            // Ordinals 0 to 2 are the profile slots. Their subclass rewrites each drop-down label
            // to show the slot number and whether that slot is active or empty.
            case 0:
            case 1:
            case 2:
                adapter = new ListArrayActionProfileAdapter(context, R.layout.spinner_profile_item, mainApp.resources.getStringArray(R.array.settings_profile_numberstr), mainApp.resources.getIntArray(R.array.settings_profile_numberint));
                break;
            // Ordinals 319 to 329 are the style font lists. The style adapters take label and
            // value arrays from the TBookCSS enums themselves, and the listener converts a value
            // back with the same enum's fromInt.
            case 319:
            case 320:
            case 321:
            case 322:
            case 323:
            case 324:
            case 325:
            case 326:
            case 327:
            case 328:
            case 329:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_Font.getStringArray(), TBookCSS.Style_Font.getIntArray());
                break;
            case 330:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
            case 337:
            case 338:
            case 339:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_Size.getStringArray(), TBookCSS.Style_Size.getIntArray());
                break;
            case 340:
            case 341:
            case 342:
            case 343:
            case 344:
            case 345:
            case 346:
            case 347:
            case 348:
            case 349:
            case 350:
            case 351:
            case 352:
            case 353:
            case 354:
            case 355:
            case 356:
            case 357:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_Just.getStringArray(), TBookCSS.Style_Just.getIntArray());
                break;
            // Ordinals 445 to 455 are the indent lists. The case groups in this switch are not in
            // ordinal order, so each range has to be checked against the constant block in
            // OPTIONS_TYPE rather than against its neighbours here.
            case 445:
            case 446:
            case 447:
            case 448:
            case 449:
            case 450:
            case 451:
            case 452:
            case 453:
            case 454:
            case 455:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_Indent.getStringArray(), TBookCSS.Style_Indent.getIntArray());
                break;
            // Ordinals 358 to 406 cover the bold, italic, razr, shadow and hyph groups, all of
            // which use the on/off arrays.
            case 358: case 359: case 360: case 361: case 362: case 363: case 364: case 365: case 366: case 367:
            case 368: case 369: case 370: case 371: case 372: case 373: case 374: case 375: case 376: case 377:
            case 378: case 379: case 380: case 381: case 382: case 383: case 384: case 385: case 386:
            case 387: case 388: case 389: case 390: case 391: case 392: case 393: case 394: case 395: case 396:
            case 397: case 398: case 399: case 400: case 401: case 402: case 403: case 404: case 405: case 406:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_OnOff.getStringArray(), TBookCSS.Style_OnOff.getIntArray());
                break;
            case 458:
            case 459:
            case 460:
            case 461:
            case 462:
            case 463:
            case 464:
            case 465:
            case 466:
            case 467:
            case 468:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_Color.getStringArray(), TBookCSS.Style_Color.getIntArray());
                break;
            // Ordinals 425 to 444 are the left and right margin groups, using the horizontal
            // margin arrays.
            case 425: case 426: case 427: case 428: case 429: case 430: case 431: case 432: case 433: case 434:
            case 435: case 436: case 437: case 438: case 439: case 440: case 441: case 442: case 443: case 444:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_MarginH.getStringArray(), TBookCSS.Style_MarginH.getIntArray());
                break;
            // Ordinals 407 to 424 are the top and bottom margin groups, using the vertical margin
            // arrays.
            case 407: case 408: case 409: case 410: case 411: case 412: case 413: case 414: case 415:
            case 416: case 417: case 418: case 419: case 420: case 421: case 422: case 423: case 424:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_MarginV.getStringArray(), TBookCSS.Style_MarginV.getIntArray());
                break;
            // Ordinals 228 and 229, status info and header info, use the same array pair. The
            // listener stores both as ESTATUSINFO values converted with fromInt.
            case 228:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_interface_statusinfo_str), mainApp.resources.getIntArray(R.array.settings_interface_statusinfo_int));
                break;
            case 229:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_interface_statusinfo_str), mainApp.resources.getIntArray(R.array.settings_interface_statusinfo_int));
                break;
            case 230:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_color_usestatusback_str), mainApp.resources.getIntArray(R.array.settings_color_usestatusback_int));
                break;
            case 233:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_manage_longtapstr), mainApp.resources.getIntArray(R.array.settings_controls_longtapint));
                break;
            // Vertical swipe (232) offers one array pair when the device type is devAll0 and a
            // different pair for every other device type.
            case 232:
                if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0) {
                    adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_manage_verticalswipestr), mainApp.resources.getIntArray(R.array.settings_controls_verticalswipeint));
                } else {
                    adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_manage_verticalswipestr_eink), mainApp.resources.getIntArray(R.array.settings_controls_verticalswipeint_eink));
                }
                break;
            case 231:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_manage_doubletapsstr), mainApp.resources.getIntArray(R.array.settings_controls_doubletapsint));
                break;
            // Quick panel slots 304 to 313 show TTapCommand icon names and take their values from
            // getArrIconValues rather than getArrValues.
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 309:
            case 310:
            case 311:
            case 312:
            case 313:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TTapCommand.getArrIconNames(), TTapCommand.getArrIconValues());
                break;

            case 219:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_pages_notesonpagestr), mainApp.resources.getIntArray(R.array.settings_pages_notesonpageint));
                break;
            case 221:
            case 222:
            case 223:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_pages_useheaderstr), mainApp.resources.getIntArray(R.array.settings_pages_useheaderint));
                break;
            // Ordinal 224 is the progress line width, stored by the listener in bits 16 and 17 of
            // options.progressLineParam.
            case 224:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_pages_progresswidthstr), mainApp.resources.getIntArray(R.array.settings_pages_progresswidthint));
                break;
            case 218:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_pages_columncountstr), mainApp.resources.getIntArray(R.array.settings_pages_columncountint));
                break;
            case 227:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.setting_pages_firstletterstr), mainApp.resources.getIntArray(R.array.setting_pages_firstletterint));
                break;
            case 220:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_pages_pagesizestr), mainApp.resources.getIntArray(R.array.settings_pages_pagesizeint));
                break;
            case 226:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_pages_skincalestr), mainApp.resources.getIntArray(R.array.settings_pages_skincaleint));
                break;
            case 217:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.setting_fonts_spacewidthstr), mainApp.resources.getIntArray(R.array.setting_fonts_spacewidthint));
                break;
            case 225:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_pages_imagescalestr), mainApp.resources.getIntArray(R.array.settings_pages_imagescaleint));
                break;
            case 252:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_gammavaluestr), mainApp.resources.getIntArray(R.array.settings_common_gammavalueint));
                break;
            case 253:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_gammamodestr), mainApp.resources.getIntArray(R.array.settings_common_gammamodeint));
                break;
            case 256:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_animation_alwaysstr), mainApp.resources.getIntArray(R.array.settings_common_animation_alwaysint));
                break;
            case 257:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_animation_typestr), mainApp.resources.getIntArray(R.array.settings_common_animation_typeint));
                break;
            // Refresh rate (251) uses its own array pair when isDevice(IS_DEVICE.onyx) is true,
            // and the e-ink pair otherwise.
            case 251:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item,
                        (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))?mainApp.resources.getStringArray(R.array.settings_common_eink_refreshratestr):mainApp.resources.getStringArray(R.array.settings_common_onyxeink_refreshratestr),
                        (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))?mainApp.resources.getIntArray(R.array.settings_common_eink_refreshrateint):mainApp.resources.getIntArray(R.array.settings_common_onyxeink_refreshrateint)
                );
                break;
            // Autoscroll type (258) uses the full arrays only when isDevice(IS_DEVICE.standart) is
            // true; other devices get the eink pair.
            case 258:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item,
                        (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))?mainApp.resources.getStringArray(R.array.settings_common_autoscroll_typestr):mainApp.resources.getStringArray(R.array.settings_common_autoscroll_typeeinkstr),
                        (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))?mainApp.resources.getIntArray(R.array.settings_common_autoscroll_typeint):mainApp.resources.getIntArray(R.array.settings_common_autoscroll_typeeinkint)
                );
                break;
            case 245:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_backlightkeep_str), mainApp.resources.getIntArray(R.array.settings_common_backlightkeep_int));
                break;
            case 246:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_backlighthardwaremin_str), mainApp.resources.getIntArray(R.array.settings_common_backlighthardwaremin_int));
                break;
            // Rotation (247) uses the full array pair only when customDevice.supportOrientation is
            // true, and a reduced pair otherwise.
            case 247:
                if (mainApp.customDevice.supportOrientation)
                    adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_rotatestr), mainApp.resources.getIntArray(R.array.settings_common_rotateint));
                else
                    adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_rotateonyxstr), mainApp.resources.getIntArray(R.array.settings_common_rotateonyxint));
                break;
            case 250:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_fontscalestr), mainApp.resources.getIntArray(R.array.settings_common_fontscaleint));
                break;
            case 248:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_hyphenationstr), mainApp.resources.getIntArray(R.array.settings_common_hyphenationint));
                break;
            case 249:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_langstr), mainApp.resources.getIntArray(R.array.settings_common_langint));
                break;
            // The theme list has three array pairs by API level: 28 and up, 21 to 27, and older.
            // setInitListSpinnerValue matches by useTheme2.ordinal(), so each int array holds
            // THEME_TYPE ordinals.
            case 259:
                String[] strdata;
                int[] intdata;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    strdata = mainApp.resources.getStringArray(R.array.settings_interface_theme28_str);
                    intdata = mainApp.resources.getIntArray(R.array.settings_interface_theme28_int);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    strdata = mainApp.resources.getStringArray(R.array.settings_interface_theme21_str);
                    intdata = mainApp.resources.getIntArray(R.array.settings_interface_theme21_int);
                } else {
                    strdata = mainApp.resources.getStringArray(R.array.settings_interface_theme_str);
                    intdata = mainApp.resources.getIntArray(R.array.settings_interface_theme_int);
                }

                adapter = new ListArrayAdapter(context, R.layout.spinner_item, strdata, intdata);
                break;
            case 260:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_interface_themebutton_str), mainApp.resources.getIntArray(R.array.settings_interface_themebutton_int));
                break;
            // The back key (301) uses its own array pair on the three devOnyx device types and the
            // common pair elsewhere.
            case 301:
                if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor || mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono || mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld)
                    adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_manage_backstr_onyx), mainApp.resources.getIntArray(R.array.settings_manage_backint_onyx));
                else
                    adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_manage_backstr), mainApp.resources.getIntArray(R.array.settings_manage_backint));
                break;
            case 302:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_books_dialogstr), mainApp.resources.getIntArray(R.array.settings_books_dialogint));
                break;
            // Code page names and values come from ListValuesProvider instead of resources.
            case 303:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, ListValuesProvider.getCodePageNames(), ListValuesProvider.getCodePageValues());
                break;
            case 254:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_dictionarystr), mainApp.resources.getIntArray(R.array.settings_common_dictionaryint));
                break;
            case 255: {
                String[] dictNames = mainApp.resources.getStringArray(R.array.settings_common_dictionarystr);
                int[] dictValues = mainApp.resources.getIntArray(R.array.settings_common_dictionaryint);
                // The phrase list is the word dictionary list with one extra row in front.
                // Example: three dictionaries give four rows, row 0 with value -1 and rows 1 to 3
                // copying the three dictionary names and values in order.
                String[] phraseNames = new String[dictNames.length + 1];
                int[] phraseValues = new int[dictNames.length + 1];
                // first entry: use the same dictionary as for single words
                phraseNames[0] = mainApp.resources.getString(R.string.setting_common_translator_some_as_dictionary);
                phraseValues[0] = -1;
                for (int k = 0; k < dictNames.length; k++) {
                    phraseNames[k + 1] = dictNames[k];
                    phraseValues[k + 1] = dictValues[k];
                }
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, phraseNames, phraseValues);
                break;
            }
            case 239:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_librarypath_str), mainApp.resources.getIntArray(R.array.settings_common_librarypath_int));
                break;
            case 240:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_libraryfirstletter_str), mainApp.resources.getIntArray(R.array.settings_common_libraryfirstletter_int));
                break;
            case 241:
                // Ordinal 241 uses favourite names from getFavorArray(false) with fixed values 0
                // to 6, which pair with the names by position.
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.prefs.getFavorArray(false), new int[] {0,1,2,3,4,5,6} );
                break;
            case 242:
                // The page-limit list (242) uses fixed labels and values that are the same seven
                // numbers written twice, so the stored value is the number shown.
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, new String[] {"25","50","100","250","500","1000","4000" }, new int[] {25, 50, 100, 250, 500, 1000, 4000} );
                break;
            case 269:
                // Auto and manual sync modes (269 and 270) pick the API 21 arrays on Lollipop and
                // later, and the API 17 arrays below.
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.array.settings_common_syncmode_str21:R.array.settings_common_syncmode_str17), mainApp.resources.getIntArray(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.array.settings_common_syncmode_int21:R.array.settings_common_syncmode_int17));
                break;
            case 270:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.array.settings_common_syncmanualmode_str21:R.array.settings_common_syncmanualmode_str17), mainApp.resources.getIntArray(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.array.settings_common_syncmanualmode_int21:R.array.settings_common_syncmanualmode_int17));
                break;
            // Ordinals 271 to 273, upload, backup and bookmark sync, share one storage array pair.
            case 271:
            case 272:
            case 273:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_syncstorage_str21), mainApp.resources.getIntArray(R.array.settings_common_syncstorage_int21));
                break;
            case 234:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_ttstimer_str), mainApp.resources.getIntArray(R.array.settings_common_ttstimer_int));
                break;
            case 235:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_ttsalarm_str), mainApp.resources.getIntArray(R.array.settings_common_ttsalarm_int));
                break;
            case 236:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_ttspause_str), mainApp.resources.getIntArray(R.array.settings_common_ttspause_int));
                break;
            case 237:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_ttsselectedtext_str), mainApp.resources.getIntArray(R.array.settings_common_ttsselectedtext_int));
                break;
            case 238:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_ttsreadnotes_str), mainApp.resources.getIntArray(R.array.settings_common_ttsreadnotes_int));
                break;
            case 314:
            case 315:
            case 316:
            case 317:
            case 318:
                // The five TTS gesture lists (314 to 318) use the swipe names with fixed values 0
                // to 5.
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_manage_tts_swipes), new int[] {0,1,2,3,4,5} );
                break;
            case 268:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_opendialogs_taps_str), mainApp.resources.getIntArray(R.array.settings_opendialogs_taps_int));
                break;
            // Ordinals 261 to 264 share the marker type arrays. Ordinals 265 to 267 share the
            // underline arrays, and each stores into its own byte of profile.underlineStyle.
            case 261:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.marker_typesstr), mainApp.resources.getIntArray(R.array.marker_typesint));
                break;
            case 262:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.marker_typesstr), mainApp.resources.getIntArray(R.array.marker_typesint));
                break;
            case 263:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.marker_typesstr), mainApp.resources.getIntArray(R.array.marker_typesint));
                break;
            case 264:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.marker_typesstr), mainApp.resources.getIntArray(R.array.marker_typesint));
                break;
            case 265:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.marker_underlinestr), mainApp.resources.getIntArray(R.array.marker_underlineint));
                break;
            case 266:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.marker_underlinestr), mainApp.resources.getIntArray(R.array.marker_underlineint));
                break;
            case 267:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.marker_underlinestr), mainApp.resources.getIntArray(R.array.marker_underlineint));
                break;
            case 456:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_naturalbacklightleftstr_onyx), mainApp.resources.getIntArray(R.array.settings_naturalbacklightint_onyx));
                break;
            case 457:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_naturalbacklightrightstr_onyx), mainApp.resources.getIntArray(R.array.settings_naturalbacklightint_onyx));
                break;
            case 469:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_clock_colorstr), mainApp.resources.getIntArray(R.array.settings_clock_colorint));
                break;
            // The tap, double-swipe, double-tap, third-tap, volume-key, status-tap and header-tap
            // lists (274 to 300 and 470, 471) all use the TTapCommand name and value arrays.
            case 274:
            case 275:
            case 276:
            case 277:
            case 278:
            case 279:
            case 280:
            case 281:
            case 282:
            case 283:
            case 284:
            case 285:
            case 286:
            case 287:
            case 288:
            case 289:
            case 290:
            case 291:
            case 292:
            case 293:
            case 294:
            case 295:
            case 470:
            case 471:
            case 296:
            case 297:
            case 298:
            case 299:
            case 300:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TTapCommand.getArrNames(), TTapCommand.getArrValues());
                break;
        }

        // The adapter remembers its option, so the shared listener and setInitListSpinnerValue can
        // dispatch on typeList.ordinal().
        adapter.typeList = typeList;
        adapter.setDropDownViewResource(R.layout.spinner_item);
        adapter.notifyDataSetChanged();
        spinner.setAdapter(adapter);

        // Converts 6 dp to pixels, truncated to an int. Example: density 2.0 gives inset = 12, so
        // the popup background is inset 12 px on the left, top and right and 36 px at the bottom.
        // Density 1.33 gives 7.98, which truncates to 7.
        int inset = (int)(6 * mainApp.displayDensity);
        APIWrap.setPopupBackgroundDrawableForSpinner(spinner, new InsetDrawable(mainApp.prefs.getRadiusDrawable(false), inset, inset, inset, 3 * inset));

        // The selection is made after the adapter is attached and before the listener is, so the
        // stored value is shown first.
        setInitListSpinnerValue(spinner);

        ViewCompat.setBackgroundTintList(spinner, ColorStateList.valueOf(menuTextColor));

        // One listener object per spinner. It converts the chosen row to its int value and
        // dispatches on typeList.ordinal(). Most cases write only on change, while some
        // (backlight, refresh rate, animation, markers, sync, TTS) assign unconditionally. pos is
        // reused as scratch space for decoded bit fields and style slots.
        listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (view == null) {
                    return;
                }

                ((ListArrayAdapter)adapterView.getAdapter()).selNum = position;
                // getValueByPosition indexes intValue directly, so each label array and value
                // array must be in the same order.
                int value = ((ListArrayAdapter)adapterView.getAdapter()).getValueByPosition(position);
                int type = ((ListArrayAdapter)adapterView.getAdapter()).typeList.ordinal();
                int pos;

                switch (type) {
                    // Changing the prepare-dialog mode sets reloadbook on this dialog's
                    // resultAfterClose, not on the active dialog as the switch handlers do.
                    case 302:
                        if (mainApp.prefs.bookCSS.prepareDialog != value) {
                            mainApp.prefs.bookCSS.prepareDialog = value;
                            resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;
                    case 303:
                        // The comparison is against cpRead, the code page the book was read with,
                        // while the new choice is stored in cpNeed. The reloadbook flag makes the
                        // requested page take effect after the dialog closes.
                        if (mainApp.book.bookInfo.cpRead != value) {
                            mainApp.book.bookInfo.cpNeed = value;
                            resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case 304:
                        if (mainApp.prefs.taps.quickPanel1[0] != value)
                            mainApp.prefs.taps.quickPanel1[0] = value;
                        break;
                    case 305:
                        if (mainApp.prefs.taps.quickPanel1[1] != value)
                            mainApp.prefs.taps.quickPanel1[1] = value;
                        break;

                    case 228:
                        // ESTATUSINFO values are compared by ordinal and stored through fromInt,
                        // so the list values are ESTATUSINFO ordinals.
                        if (mainApp.prefs.options.infoStatus.ordinal() != value) {
                            mainApp.prefs.options.infoStatus = finit.ESTATUSINFO.fromInt(value);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    case 229:
                        if (mainApp.prefs.options.infoHeader.ordinal() != value) {
                            mainApp.prefs.options.infoHeader = finit.ESTATUSINFO.fromInt(value);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    case 220:
                        if (mainApp.prefs.options.pageSize != value) {
                            mainApp.prefs.options.pageSize = value;
                            mainApp.book.updateOptionsParameters();
                        }
                        break;

                    case 224:
                        // Bits 16 and 17 of progressLineParam hold the width index. Example:
                        // progressLineParam 0x10005 and value 2: pos is 1, clearing gives 0x00005,
                        // and OR with 2 shifted left 16 gives 0x20005. A value above 3 would also
                        // set bits from 18 up.
                        pos = (mainApp.prefs.options.progressLineParam & (3 << 16)) >> 16;
                        if (pos != value) {
                            mainApp.prefs.options.progressLineParam = mainApp.prefs.options.progressLineParam & (~(3 << 16));
                            mainApp.prefs.options.progressLineParam = (mainApp.prefs.options.progressLineParam | (value << 16));
                            mainApp.mainActivity.visibleStatusHeader();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    case 223:
                        // Header, status and progress use (221 to 223) call visibleStatusHeader,
                        // so the views are shown or hidden before the repaint.
                        if (mainApp.prefs.options.useProgress != value) {
                            mainApp.prefs.options.useProgress = value;
                            mainApp.mainActivity.visibleStatusHeader();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    case 222:
                        if (mainApp.prefs.options.useStatus != value) {
                            mainApp.prefs.options.useStatus = value;
                            mainApp.mainActivity.visibleStatusHeader();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    case 221:
                        if (mainApp.prefs.options.useHeader != value) {
                            mainApp.prefs.options.useHeader = value;
                            mainApp.mainActivity.visibleStatusHeader();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    // The hardware backlight minimum is stored with no refresh and is written even
                    // when unchanged.
                    case 246:
                        mainApp.prefs.screen.backlightHardwareMin = value;
                        break;
                    case 219:
                        // Notes-on-page changes request both setNewProfile and
                        // updateOptionsParameters.
                        if (mainApp.prefs.options.getNotesOnPageOptions() != value) {
                            mainApp.prefs.options.setNotesOnPageOptions(value);
                            mainApp.book.setNewProfile();
                            mainApp.book.updateOptionsParameters();
                        }
                        break;
                    case 230:
                        // Status back colour use is written through setUseStatusBackColor1 and
                        // read through getUseStatusBackColor0. The bool_color_usestatusback switch
                        // edits the same value as 0 or 1.
                        if (mainApp.prefs.getUseStatusBackColor0() != value) {
                            mainApp.prefs.setUseStatusBackColor1(value);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    case 245:
                        mainApp.prefs.screen.keepBacklight = value;
                        break;
                    case 251:
                        mainApp.prefs.screen.refreshRate = value;
                        break;
                    case 256:
                        mainApp.prefs.animation.always = value;
                        break;
                    // A rotation change also sets rotate_prev1 to -1. Nothing else is refreshed
                    // here.
                    case 247:
                        if (mainApp.prefs.options.rotate_current1 != value) {
                            mainApp.prefs.options.rotate_current1 = value;
                            mainApp.prefs.options.rotate_prev1 = -1;
                        }
                        break;
                    case 257:
                        // Only the low three bits of animation.type belong to this list. Example:
                        // type 26 (0x1A) and value 3: 0x1A and not 7 is 0x18, and OR 3 gives 0x1B
                        // (27). The bits above the low three are kept.
                        mainApp.prefs.animation.type = (mainApp.prefs.animation.type & (~7)) | value;
                        break;
                    case 258:
                        mainApp.prefs.options.autoscrollMode = value;
                        break;
                    case 301:
                        if (mainApp.prefs.options.backAction1 != value)
                            mainApp.prefs.options.backAction1 = value;
                        break;
                    case 252:
                        // Gamma value and gamma mode each request setNewProfile on a change.
                        if (mainApp.prefs.options.gammaValue != value) {
                            mainApp.prefs.options.gammaValue = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case 253:
                        if (mainApp.prefs.options.gammaMode1 != value) {
                            mainApp.prefs.options.gammaMode1 = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case 217:
                        // Space width lives on the active profile font, so it follows whatever
                        // getActiveProfileFont1 returns at the time.
                        if (mainApp.prefs.getActiveProfileFont1().font_space_width != value) {
                            mainApp.prefs.getActiveProfileFont1().font_space_width = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case 225:
                        if (mainApp.prefs.options.imageScale != value) {
                            mainApp.prefs.options.imageScale = value;
                            mainApp.book.updateOptionsParameters();
                        }
                        break;
                    // A profile slot change refreshes bAdapter, so the action button's enabled
                    // state, computed in loadActionList, follows the new slot.
                    case 0:
                        if (mainApp.prefs.tempProfile.profile_save1 != value) {
                            mainApp.prefs.tempProfile.profile_save1 = value;
                            bAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        if (mainApp.prefs.tempProfile.profile_load1 != value) {
                            mainApp.prefs.tempProfile.profile_load1 = value;
                            bAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        if (mainApp.prefs.tempProfile.profile_clear1 != value) {
                            mainApp.prefs.tempProfile.profile_clear1 = value;
                            bAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 232:
                        if (mainApp.prefs.taps.verticalSwipe != value) {
                            // Only a change to or from value 2 requests setNewProfile; other
                            // changes are just stored. Example: 0 to 1 stores only, while 1 to 2
                            // or 2 to 0 also re-lays the book.
                            if (value == 2 || mainApp.prefs.taps.verticalSwipe == 2) {
                                mainApp.prefs.taps.verticalSwipe = value;
                                mainApp.book.setNewProfile();
                            } else
                                mainApp.prefs.taps.verticalSwipe = value;
                        }
                        break;
                    case 231:
                        mainApp.prefs.options.useDoubleTap = value;
                        break;
                    // Long tap mode refreshes bAdapter on a change, so the list rows are bound
                    // again.
                    case 233:
                        if (mainApp.prefs.options.longTapMode != value) {
                            mainApp.prefs.options.longTapMode = value;
                            bAdapter.notifyDataSetChanged();
                        }
                        break;
                    // The marker defaults (261 to 264) are stored in intopt without any refresh.
                    case 261:
                        mainApp.prefs.intopt.bookmarkDefaultMarker = value;
                        break;
                    case 262:
                        mainApp.prefs.intopt.bookmarkQuickDefaultMarker = value;
                        break;
                    case 263:
                        mainApp.prefs.intopt.citeDefaultMarker = value;
                        break;
                    case 264:
                        mainApp.prefs.intopt.citeQuickDefaultMarker = value;
                        break;
                    case 265:
                        // underlineStyle packs three byte fields: bits 0 to 7 for 265, 8 to 15 for
                        // 266 and 16 to 23 for 267. Example: style 0x030201 with 266 set to 5:
                        // clearing 0xFF00 gives 0x030001, and OR 5 shifted left 8 gives 0x030501.
                        // setInitListSpinnerValue reads back only the low four bits of each byte.
                        mainApp.prefs.profile.underlineStyle = (mainApp.prefs.profile.underlineStyle & (~255)) | (value << 0);
                        mainApp.book.updateServiceColors();
                        break;
                    case 266:
                        mainApp.prefs.profile.underlineStyle = (mainApp.prefs.profile.underlineStyle & (~(255 << 8))) | (value << 8);
                        mainApp.book.updateServiceColors();
                        break;
                    case 267:
                        mainApp.prefs.profile.underlineStyle = (mainApp.prefs.profile.underlineStyle & (~(255 << 16))) | (value << 16);
                        mainApp.book.updateServiceColors();
                        break;
                    case 268:
                        mainApp.prefs.options.openDialogsTap = value;
                        break;
                    // The five sync modes are stored in intopt with no refresh.
                    case 269:
                        mainApp.prefs.intopt.syncAutoMode = value;
                        break;
                    case 272:
                        mainApp.prefs.intopt.syncBackup = value;
                        break;
                    case 273:
                        mainApp.prefs.intopt.syncBookmark = value;
                        break;
                    case 271:
                        mainApp.prefs.intopt.syncUploadBook = value;
                        break;
                    case 270:
                        mainApp.prefs.intopt.syncManualMode = value;
                        break;
                    case 239:
                        // Library path is the only library list that refreshes bAdapter on a
                        // change; first-letter, favourite and page-limit values are just stored.
                        if (mainApp.prefs.options.libraryPath != value) {
                            mainApp.prefs.options.libraryPath = value;
                            bAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 240:
                        mainApp.prefs.options.libraryUseFirstLetter = value;
                        break;
                    // TTS timer, pause, alarm, selected-text and read-notes values are stored in
                    // options without a refresh.
                    case 234:
                        mainApp.prefs.options.ttsTimeOut = value;
                        break;
                    case 236:
                        mainApp.prefs.options.ttsPause = value;
                        break;
                    case 235:
                        mainApp.prefs.options.ttsAlarm = value;
                        break;
                    case 237:
                        mainApp.prefs.options.ttsSelectedAsStart1 = value;
                        break;
                    case 238:
                        mainApp.prefs.options.ttsReadNotes = value;
                        break;
                    // For theme, button colour, language and font scale, Lollipop and later
                    // recreate the activity at once, while older versions mark the active dialog
                    // for an app restart instead. Only the theme case also refreshes bAdapter on
                    // older versions.
                    case 259:
                        if (mainApp.prefs.intopt.useTheme2.ordinal() != value) {
                            mainApp.prefs.intopt.useTheme2 = TPref.THEME_TYPE.fromInt(value);
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                TBaseDialog dlg = mainApp.getActiveDialog();
                                if (dlg != null)
                                    dlg.resultAfterClose = SETTINGS_RESULT.restartapp;

                                bAdapter.notifyDataSetChanged();
                            } else
                                mainApp.customDevice.recreateActivity();
                        }
                        break;
                    case 260:
                        if (mainApp.prefs.intopt.buttonColorForSystemTheme != value) {
                            mainApp.prefs.intopt.buttonColorForSystemTheme = value;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                TBaseDialog dlg = mainApp.getActiveDialog();
                                if (dlg != null)
                                    dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                            } else
                                mainApp.customDevice.recreateActivity();
                        }
                        break;
                    case 242:
                        mainApp.prefs.options.libraryBookListPageLimit = value;
                        break;
                    case 241:
                        mainApp.prefs.options.opdsDownload2Favor = value;
                        break;
                    case 248:
                        // The hyphenation language is stored as a TAL_HYPH_LANG from fromInt and
                        // applied by updateHyphen, without a new profile.
                        if (mainApp.prefs.options.hyph_lang.ordinal() != value) {
                            mainApp.prefs.options.hyph_lang = EngBookMyType.TAL_HYPH_LANG.fromInt(value);
                            mainApp.book.updateHyphen();
                        }
                        break;
                    case 249:
                        if (mainApp.prefs.intopt.appLang != value) {
                            mainApp.prefs.intopt.appLang = value;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                TBaseDialog dlg = mainApp.getActiveDialog();
                                if (dlg != null)
                                    dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                            } else
                                mainApp.customDevice.recreateActivity();
                        }
                        break;
                    case 250:
                        if (mainApp.prefs.intopt.fontScale != value) {
                            mainApp.prefs.intopt.fontScale = value;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                TBaseDialog dlg = mainApp.getActiveDialog();
                                if (dlg != null)
                                    dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                            } else
                                mainApp.customDevice.recreateActivity();
                        }
                        break;

                    // Ordinals 304 to 313 write taps.quickPanel1[0] to [9]. The comparison in
                    // front of each store has no side effect, so these behave like plain
                    // assignments.
                    case 306:
                        if (mainApp.prefs.taps.quickPanel1[2] != value) mainApp.prefs.taps.quickPanel1[2] = value;
                        break;

                    case 307:
                        if (mainApp.prefs.taps.quickPanel1[3] != value) mainApp.prefs.taps.quickPanel1[3] = value;
                        break;

                    case 308:
                        if (mainApp.prefs.taps.quickPanel1[4] != value) mainApp.prefs.taps.quickPanel1[4] = value;
                        break;

                    case 309:
                        if (mainApp.prefs.taps.quickPanel1[5] != value) mainApp.prefs.taps.quickPanel1[5] = value;
                        break;

                    case 310:
                        if (mainApp.prefs.taps.quickPanel1[6] != value) mainApp.prefs.taps.quickPanel1[6] = value;
                        break;

                    case 311:
                        if (mainApp.prefs.taps.quickPanel1[7] != value) mainApp.prefs.taps.quickPanel1[7] = value;
                        break;

                    case 312:
                        if (mainApp.prefs.taps.quickPanel1[8] != value) mainApp.prefs.taps.quickPanel1[8] = value;
                        break;

                    case 313:
                        if (mainApp.prefs.taps.quickPanel1[9] != value) mainApp.prefs.taps.quickPanel1[9] = value;
                        break;

                    // Ordinals 283 to 291 write longTaps[0] to [8]; the shortTaps cases after them
                    // cover 274 to 282.
                    case 283:
                        if (mainApp.prefs.taps.longTaps[0] != value) mainApp.prefs.taps.longTaps[0] = value;
                        break;

                    case 284:
                        if (mainApp.prefs.taps.longTaps[1] != value) mainApp.prefs.taps.longTaps[1] = value;
                        break;

                    case 285:
                        if (mainApp.prefs.taps.longTaps[2] != value) mainApp.prefs.taps.longTaps[2] = value;
                        break;

                    case 286:
                        if (mainApp.prefs.taps.longTaps[3] != value) mainApp.prefs.taps.longTaps[3] = value;
                        break;

                    case 287:
                        if (mainApp.prefs.taps.longTaps[4] != value) mainApp.prefs.taps.longTaps[4] = value;
                        break;

                    case 288:
                        if (mainApp.prefs.taps.longTaps[5] != value) mainApp.prefs.taps.longTaps[5] = value;
                        break;

                    case 289:
                        if (mainApp.prefs.taps.longTaps[6] != value) mainApp.prefs.taps.longTaps[6] = value;
                        break;

                    case 290:
                        if (mainApp.prefs.taps.longTaps[7] != value) mainApp.prefs.taps.longTaps[7] = value;
                        break;

                    case 291:
                        if (mainApp.prefs.taps.longTaps[8] != value) mainApp.prefs.taps.longTaps[8] = value;
                        break;

                    case 274:
                        if (mainApp.prefs.taps.shortTaps[0] != value) mainApp.prefs.taps.shortTaps[0] = value;
                        break;

                    case 275:
                        if (mainApp.prefs.taps.shortTaps[1] != value) mainApp.prefs.taps.shortTaps[1] = value;
                        break;

                    case 276:
                        if (mainApp.prefs.taps.shortTaps[2] != value) mainApp.prefs.taps.shortTaps[2] = value;
                        break;

                    case 277:
                        if (mainApp.prefs.taps.shortTaps[3] != value) mainApp.prefs.taps.shortTaps[3] = value;
                        break;

                    case 278:
                        if (mainApp.prefs.taps.shortTaps[4] != value) mainApp.prefs.taps.shortTaps[4] = value;
                        break;

                    case 279:
                        if (mainApp.prefs.taps.shortTaps[5] != value) mainApp.prefs.taps.shortTaps[5] = value;
                        break;

                    case 280:
                        if (mainApp.prefs.taps.shortTaps[6] != value) mainApp.prefs.taps.shortTaps[6] = value;
                        break;

                    case 281:
                        if (mainApp.prefs.taps.shortTaps[7] != value) mainApp.prefs.taps.shortTaps[7] = value;
                        break;

                    case 282:
                        if (mainApp.prefs.taps.shortTaps[8] != value) mainApp.prefs.taps.shortTaps[8] = value;
                        break;

                    // Ordinals 292 to 295 write doubleSwipe[0] to [3], and 296 to 298, 470 and 471
                    // write single fields of mainApp.prefs.taps.
                    case 292:
                        if (mainApp.prefs.taps.doubleSwipe[0] != value) mainApp.prefs.taps.doubleSwipe[0] = value;
                        break;

                    case 293:
                        if (mainApp.prefs.taps.doubleSwipe[1] != value) mainApp.prefs.taps.doubleSwipe[1] = value;
                        break;

                    case 294:
                        if (mainApp.prefs.taps.doubleSwipe[2] != value) mainApp.prefs.taps.doubleSwipe[2] = value;
                        break;

                    case 295:
                        if (mainApp.prefs.taps.doubleSwipe[3] != value) mainApp.prefs.taps.doubleSwipe[3] = value;
                        break;

                    case 296:
                        if (mainApp.prefs.taps.shortDoubleTap != value) mainApp.prefs.taps.shortDoubleTap = value;
                        break;

                    case 297:
                        if (mainApp.prefs.taps.longDoubleTap != value) mainApp.prefs.taps.longDoubleTap = value;
                        break;

                    case 298:
                        if (mainApp.prefs.taps.thirdTap != value) mainApp.prefs.taps.thirdTap = value;
                        break;

                    case 471:
                        if (mainApp.prefs.taps.header != value) mainApp.prefs.taps.header = value;
                        break;

                    case 470:
                        if (mainApp.prefs.taps.status != value) mainApp.prefs.taps.status = value;
                        break;

                    // The volume keys are stored in taps.keys at their Android key codes, the same
                    // indexes setInitListSpinnerValue reads as 24 and 25.
                    case 299:
                        if (mainApp.prefs.taps.keys[KeyEvent.KEYCODE_VOLUME_UP] != value) mainApp.prefs.taps.keys[KeyEvent.KEYCODE_VOLUME_UP] = value;
                        break;

                    case 300:
                        if (mainApp.prefs.taps.keys[KeyEvent.KEYCODE_VOLUME_DOWN] != value) mainApp.prefs.taps.keys[KeyEvent.KEYCODE_VOLUME_DOWN] = value;
                        break;

                    // The TTS gesture lists 314 to 318 store single int fields of options with no
                    // refresh.
                    case 318:
                        if (mainApp.prefs.options.ttsZoom != value) mainApp.prefs.options.ttsZoom = value;
                        break;

                    case 317:
                        if (mainApp.prefs.options.ttsDoubleSwipeY != value) mainApp.prefs.options.ttsDoubleSwipeY = value;
                        break;

                    case 316:
                        if (mainApp.prefs.options.ttsSwipeY != value) mainApp.prefs.options.ttsSwipeY = value;
                        break;

                    case 315:
                        if (mainApp.prefs.options.ttsDoubleSwipeX != value) mainApp.prefs.options.ttsDoubleSwipeX = value;
                        break;

                    case 314:
                        if (mainApp.prefs.options.ttsSwipeX != value) mainApp.prefs.options.ttsSwipeX = value;
                        break;

                    // text style entries: each list type belongs to one slot of arrStyles
                    case 319: case 320: case 321: case 322: case 323: case 324: case 325: case 326: case 327: case 328: case 329:
                        // Maps the font list to an arrStyles slot. cite (323) goes to slot 6,
                        // while author (324) and sequence (325) take 4 and 5. notes (329) falls to
                        // the default and uses slot 11, so no font list writes slot 10.
                        switch (type) {
                            case 319: pos = 0; break;
                            case 320: pos = 1; break;
                            case 321: pos = 2; break;
                            case 322: pos = 3; break;
                            case 324: pos = 4; break;
                            case 325: pos = 5; break;
                            case 323: pos = 6; break;
                            case 326: pos = 7; break;
                            case 327: pos = 8; break;
                            case 328: pos = 9; break;
                            default: pos = 11; break;
                        }
                        // When fromInt returns null for an unknown value the old style is kept,
                        // but resultAfterClose is still set to reloadcss, so a CSS reload follows
                        // in either case.
                        if (mainApp.prefs.bookCSS.arrStyles[pos].font.getValue() != value) {
                            TBookCSS.Style_Font t = TBookCSS.Style_Font.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].font = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 330: case 331: case 332: case 333: case 334: case 335: case 336: case 337: case 338: case 339:
                        // Size lists follow the same slot table, and flet (339) falls to the
                        // default slot 9.
                        switch (type) {
                            case 330: pos = 0; break;
                            case 331: pos = 1; break;
                            case 332: pos = 2; break;
                            case 333: pos = 3; break;
                            case 335: pos = 4; break;
                            case 336: pos = 5; break;
                            case 334: pos = 6; break;
                            case 337: pos = 7; break;
                            case 338: pos = 8; break;
                            default: pos = 9; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].size.getValue() != value) {
                            TBookCSS.Style_Size t = TBookCSS.Style_Size.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].size = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 340: case 341: case 342: case 343: case 344: case 345: case 346: case 347: case 348:
                        // Justify lists (340 to 348) stop at poem, which the default sends to slot
                        // 8.
                        switch (type) {
                            case 340: pos = 0; break;
                            case 341: pos = 1; break;
                            case 342: pos = 2; break;
                            case 343: pos = 3; break;
                            case 345: pos = 4; break;
                            case 346: pos = 5; break;
                            case 344: pos = 6; break;
                            case 347: pos = 7; break;
                            default: pos = 8; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].just.getValue() != value) {
                            TBookCSS.Style_Just t = TBookCSS.Style_Just.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].just = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 349: case 350: case 351: case 352: case 353: case 354: case 355: case 356: case 357:
                        // Last-line justify lists (349 to 357) reuse the Style_Just enum and put
                        // poem in slot 8.
                        switch (type) {
                            case 349: pos = 0; break;
                            case 350: pos = 1; break;
                            case 351: pos = 2; break;
                            case 352: pos = 3; break;
                            case 354: pos = 4; break;
                            case 355: pos = 5; break;
                            case 353: pos = 6; break;
                            case 356: pos = 7; break;
                            default: pos = 8; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].justlast.getValue() != value) {
                            TBookCSS.Style_Just t = TBookCSS.Style_Just.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].justlast = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 358: case 359: case 360: case 361: case 362: case 363: case 364: case 365: case 366: case 367:
                        // Bold lists end with flet (367) in slot 9.
                        switch (type) {
                            case 358: pos = 0; break;
                            case 359: pos = 1; break;
                            case 360: pos = 2; break;
                            case 361: pos = 3; break;
                            case 363: pos = 4; break;
                            case 364: pos = 5; break;
                            case 362: pos = 6; break;
                            case 365: pos = 7; break;
                            case 366: pos = 8; break;
                            default: pos = 9; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].bold.getValue() != value) {
                            TBookCSS.Style_OnOff t = TBookCSS.Style_OnOff.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].bold = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 368: case 369: case 370: case 371: case 372: case 373: case 374: case 375: case 376: case 377:
                        // Italic lists likewise put flet (377) in slot 9.
                        switch (type) {
                            case 368: pos = 0; break;
                            case 369: pos = 1; break;
                            case 370: pos = 2; break;
                            case 371: pos = 3; break;
                            case 373: pos = 4; break;
                            case 374: pos = 5; break;
                            case 372: pos = 6; break;
                            case 375: pos = 7; break;
                            case 376: pos = 8; break;
                            default: pos = 9; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].italic.getValue() != value) {
                            TBookCSS.Style_OnOff t = TBookCSS.Style_OnOff.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].italic = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 378: case 379: case 380: case 381: case 382: case 383: case 384: case 385: case 386:
                        // razr lists (378 to 386) stop at poem in slot 8.
                        switch (type) {
                            case 378: pos = 0; break;
                            case 379: pos = 1; break;
                            case 380: pos = 2; break;
                            case 381: pos = 3; break;
                            case 383: pos = 4; break;
                            case 384: pos = 5; break;
                            case 382: pos = 6; break;
                            case 385: pos = 7; break;
                            default: pos = 8; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].razr.getValue() != value) {
                            TBookCSS.Style_OnOff t = TBookCSS.Style_OnOff.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].razr = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 387: case 388: case 389: case 390: case 391: case 392: case 393: case 394: case 395: case 396:
                        // Shadow lists put flet (396) in slot 9.
                        switch (type) {
                            case 387: pos = 0; break;
                            case 388: pos = 1; break;
                            case 389: pos = 2; break;
                            case 390: pos = 3; break;
                            case 392: pos = 4; break;
                            case 393: pos = 5; break;
                            case 391: pos = 6; break;
                            case 394: pos = 7; break;
                            case 395: pos = 8; break;
                            default: pos = 9; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].shadow.getValue() != value) {
                            TBookCSS.Style_OnOff t = TBookCSS.Style_OnOff.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].shadow = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 397: case 398: case 399: case 400: case 401: case 402: case 403: case 404: case 405: case 406:
                        // Hyphenation lists end with notes (406) in slot 11.
                        switch (type) {
                            case 397: pos = 0; break;
                            case 398: pos = 1; break;
                            case 399: pos = 2; break;
                            case 400: pos = 3; break;
                            case 402: pos = 4; break;
                            case 403: pos = 5; break;
                            case 401: pos = 6; break;
                            case 404: pos = 7; break;
                            case 405: pos = 8; break;
                            default: pos = 11; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].hyph.getValue() != value) {
                            TBookCSS.Style_OnOff t = TBookCSS.Style_OnOff.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].hyph = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 407: case 408: case 409: case 410: case 411: case 412: case 413: case 414: case 415:
                        // Top margin lists (407 to 415) stop at poem in slot 8 and use the
                        // vertical margin enum.
                        switch (type) {
                            case 407: pos = 0; break;
                            case 408: pos = 1; break;
                            case 409: pos = 2; break;
                            case 410: pos = 3; break;
                            case 412: pos = 4; break;
                            case 413: pos = 5; break;
                            case 411: pos = 6; break;
                            case 414: pos = 7; break;
                            default: pos = 8; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].top.getValue() != value) {
                            TBookCSS.Style_MarginV t = TBookCSS.Style_MarginV.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].top = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 416: case 417: case 418: case 419: case 420: case 421: case 422: case 423: case 424:
                        // Bottom margin lists mirror the top ones at 416 to 424.
                        switch (type) {
                            case 416: pos = 0; break;
                            case 417: pos = 1; break;
                            case 418: pos = 2; break;
                            case 419: pos = 3; break;
                            case 421: pos = 4; break;
                            case 422: pos = 5; break;
                            case 420: pos = 6; break;
                            case 423: pos = 7; break;
                            default: pos = 8; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].bottom.getValue() != value) {
                            TBookCSS.Style_MarginV t = TBookCSS.Style_MarginV.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].bottom = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 425: case 426: case 427: case 428: case 429: case 430: case 431: case 432: case 433: case 434:
                        // Left margin lists end with notes (434) in slot 11 and use the horizontal
                        // margin enum.
                        switch (type) {
                            case 425: pos = 0; break;
                            case 426: pos = 1; break;
                            case 427: pos = 2; break;
                            case 428: pos = 3; break;
                            case 430: pos = 4; break;
                            case 431: pos = 5; break;
                            case 429: pos = 6; break;
                            case 432: pos = 7; break;
                            case 433: pos = 8; break;
                            default: pos = 11; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].left.getValue() != value) {
                            TBookCSS.Style_MarginH t = TBookCSS.Style_MarginH.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].left = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 435: case 436: case 437: case 438: case 439: case 440: case 441: case 442: case 443: case 444:
                        // Right margin lists mirror the left ones at 435 to 444, with notes in
                        // slot 11.
                        switch (type) {
                            case 435: pos = 0; break;
                            case 436: pos = 1; break;
                            case 437: pos = 2; break;
                            case 438: pos = 3; break;
                            case 440: pos = 4; break;
                            case 441: pos = 5; break;
                            case 439: pos = 6; break;
                            case 442: pos = 7; break;
                            case 443: pos = 8; break;
                            default: pos = 11; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].right.getValue() != value) {
                            TBookCSS.Style_MarginH t = TBookCSS.Style_MarginH.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].right = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 445: case 446: case 447: case 448: case 449: case 450: case 451: case 452: case 453: case 454: case 455:
                        // Indent lists are the only ones that use slot 10, for the text constant
                        // (454); notes (455) uses slot 11.
                        switch (type) {
                            case 445: pos = 0; break;
                            case 446: pos = 1; break;
                            case 447: pos = 2; break;
                            case 448: pos = 3; break;
                            case 450: pos = 4; break;
                            case 451: pos = 5; break;
                            case 449: pos = 6; break;
                            case 452: pos = 7; break;
                            case 453: pos = 8; break;
                            case 454: pos = 10; break;
                            default: pos = 11; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].indent.getValue() != value) {
                            TBookCSS.Style_Indent t = TBookCSS.Style_Indent.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].indent = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 458: case 459: case 460: case 461: case 462: case 463: case 464: case 465: case 466: case 467: case 468:
                        // Colour lists put flet (467) in slot 9 and notes (468) in slot 11.
                        switch (type) {
                            case 458: pos = 0; break;
                            case 459: pos = 1; break;
                            case 460: pos = 2; break;
                            case 461: pos = 3; break;
                            case 463: pos = 4; break;
                            case 464: pos = 5; break;
                            case 462: pos = 6; break;
                            case 465: pos = 7; break;
                            case 466: pos = 8; break;
                            case 467: pos = 9; break;
                            default: pos = 11; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].color.getValue() != value) {
                            TBookCSS.Style_Color t = TBookCSS.Style_Color.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].color = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    // The column count is stored in options.autoTwoColumns and applied through
                    // setNewProfile.
                    case 218:
                        if (mainApp.prefs.options.autoTwoColumns != value) {
                            mainApp.prefs.options.autoTwoColumns = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case 227:
                        if (mainApp.prefs.profile.prf.first_letter_mode != value) {
                            mainApp.prefs.profile.prf.first_letter_mode = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case 226:
                        // Skin scale sits in bits 4 to 6 of the background mode (mask 0x70). The
                        // write keeps only bits 0 to 2 and ORs in the value shifted left 4.
                        // Example: mode 0x23 holds scale 2, and choosing 1 gives 0x23 and 7 equal
                        // to 3, then OR 0x10, which is 0x13.
                        if (((mainApp.prefs.getBackgroundMode() & 0x70) >> 4) != value) {
                            mainApp.prefs.setBackgroundMode((mainApp.prefs.getBackgroundMode() & 7) | (value << 4));
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case 254:
                        mainApp.prefs.options.dictionaryWord = value;
                        break;
                    case 255:
                        mainApp.prefs.options.dictionaryPhrase = value;
                        break;
                    case 456:
                        mainApp.prefs.options.sideBacklightLeft1 = value;
                        break;
                    case 457:
                        mainApp.prefs.options.sideBacklightRight1 = value;
                        break;
                    case 469:
                        // The clock colour is in bits 8 to 15 of selectionColor[5]. Example:
                        // 0x00000304 with value 7: the read gives 3, clearing gives 0x00000004,
                        // and OR 7 shifted left 8 gives 0x00000704. Both updateServiceColors and
                        // setNewProfile(false) follow.
                        if (((mainApp.prefs.profile.selectionColor[5] & 0xff00) >> 8) != value) {
                            mainApp.prefs.profile.selectionColor[5] = mainApp.prefs.profile.selectionColor[5] & (~(0xff00));
                            mainApp.prefs.profile.selectionColor[5] = mainApp.prefs.profile.selectionColor[5] | (value << 8);
                            mainApp.book.updateServiceColors();
                            mainApp.book.setNewProfile(false);
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        spinner.setOnItemSelectedListener(listener);

    }

    /**
     * Fills a path spinner from customDevice.listPath, tags the adapter with its option and
     * selects the stored path. Row 0 stands for no custom path: choosing it stores null, and
     * setInitPathSpinnerValue shows a null path as row 0 through PathArrayAdapter.getPosition. Any
     * other row stores that row's string, with no refresh.
     */
    protected void initSpinnerForPathAdapter(final Spinner spinner, final OPTIONS_TYPE typeOfPath) {
        PathArrayAdapter pathAdapter = new PathArrayAdapter(
                getContext(),
                R.layout.spinner_item,
                mainApp.customDevice.listPath,
                typeOfPath);
        pathAdapter.typePath = typeOfPath;
        pathAdapter.setDropDownViewResource(R.layout.spinner_item);
        pathAdapter.notifyDataSetChanged();
        spinner.setAdapter(pathAdapter);
        setInitPathSpinnerValue(spinner);
        int inset = (int) (mainApp.displayDensity * 6.0F);
        APIWrap.setPopupBackgroundDrawableForSpinner(
                spinner,
                new InsetDrawable(mainApp.prefs.getRadiusDrawable(false), inset, inset, inset, inset * 3));
        ViewCompat.setBackgroundTintList(spinner, ColorStateList.valueOf(menuTextColor));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                if (view == null)
                    return;

                ((TextView) view).setTextColor(spinner.isEnabled() ? menuTextColor : menuDisableColor);
                ((PathArrayAdapter) parent.getAdapter()).selNum = i;
                // Row 0 clears the path to null, mirroring getPosition, which maps null back to
                // row 0.
                if (i == 0) {
                    switch (typeOfPath) {
                        case path_opds_downloadpath:
                            mainApp.prefs.options.opdsDownloadPath1 = null;
                            break;
                        case path_librarycustompath:
                            mainApp.prefs.options.libraryCustomPath = null;
                            break;
                    }
                } else {
                    switch (typeOfPath) {
                        case path_opds_downloadpath:
                            mainApp.prefs.options.opdsDownloadPath1 = (String) parent.getAdapter().getItem(i);
                            break;
                        case path_librarycustompath:
                            mainApp.prefs.options.libraryCustomPath = (String) parent.getAdapter().getItem(i);
                            break;
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });
    }

    /**
     * Fills a skin spinner from the one-page or two-page skin list, selects the stored skin, and
     * on selection stores the file name, or null for row 0, through setSkinOnePage or
     * setSkinTwoPage. Some known texture file names also rewrite the low two bits of the
     * background mode, the bits the texture X and Y switches edit, and bAdapter is refreshed so
     * those switches show the new state.
     */
    protected void initSpinnerForSkinAdapter(final Spinner spinner, final OPTIONS_TYPE typeSkin,
                                             final BaseAdapter bAdapter) {
        SkinArrayAdapter skinAdapter = new SkinArrayAdapter(
                getContext(),
                R.layout.spinner_item,
                typeSkin == OPTIONS_TYPE.skin_one ? mainApp.customDevice.listSkinOne1 : mainApp.customDevice.listSkinTwo1);
        skinAdapter.typeSkin = typeSkin;
        skinAdapter.setDropDownViewResource(R.layout.spinner_item);
        skinAdapter.notifyDataSetChanged();
        spinner.setAdapter(skinAdapter);
        setInitSkinSpinnerValue(spinner);
        int inset = (int) (mainApp.displayDensity * 6.0F);
        APIWrap.setPopupBackgroundDrawableForSpinner(
                spinner,
                new InsetDrawable(mainApp.prefs.getRadiusDrawable(false), inset, inset, inset, inset * 3));
        ViewCompat.setBackgroundTintList(spinner, ColorStateList.valueOf(menuTextColor));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                if (view == null)
                    return;
                String s = null;

                ((TextView) view).setTextColor(menuTextColor);
                ((SkinArrayAdapter) parent.getAdapter()).selNum = i;

                // Row 0 means no skin and leaves s null.
                if (i != 0) {
                    s = (String) parent.getAdapter().getItem(i);
                }

                String os = null;
                switch (((SkinArrayAdapter) parent.getAdapter()).typeSkin) {
                    case skin_one:
                        os = mainApp.prefs.getSkinOnePage();
                        mainApp.prefs.setSkinOnePage(s);
                        break;
                    case skin_two:
                        os = mainApp.prefs.getSkinTwoPage();
                        mainApp.prefs.setSkinTwoPage(s);
                        break;
                }
                if (s != null) {
                    if (os == null || !os.contentEquals(s)) {
                        // Bits 0 and 1 of the background mode are set by name: the first name
                        // clears both bits, the second group sets only bit 1 (value 2), and the
                        // third group sets both. Example: mode 0x11 with MarbleDay_texture.png
                        // becomes (0x11 and not 3) OR 2, which is 0x12. Names in none of the
                        // groups leave the mode alone but still request setNewProfile.
                        if ("CoolReader_Texture.jpg".contentEquals(s)) {
                            mainApp.prefs.setBackgroundMode(mainApp.prefs.getBackgroundMode() & ~3);
                            bAdapter.notifyDataSetChanged();
                        } else if ("MarbleDay_texture.png".contentEquals(s) ||
                                "DefaultDay_texture.png".contentEquals(s) ||
                                "DefaultDay_OnePage.png".contentEquals(s) ||
                                "DefaultDay_TwoPages.png".contentEquals(s)) {

                            mainApp.prefs.setBackgroundMode((mainApp.prefs.getBackgroundMode() & ~3) | 2);
                            bAdapter.notifyDataSetChanged();
                        } else if ("OldPaperDay_texture.png".contentEquals(s) ||
                                "SandDay_texture.png".contentEquals(s) ||
                                "SimpleDay_texture.png".contentEquals(s) ||
                                "PargetingDay_texture.png".contentEquals(s) ||
                                "DefaultNight_OnePage.png".contentEquals(s) ||
                                "DefaultNight_TwoPages.png".contentEquals(s)) {

                            mainApp.prefs.setBackgroundMode(mainApp.prefs.getBackgroundMode() | 3);
                            bAdapter.notifyDataSetChanged();
                        }
                        mainApp.book.setNewProfile();
                    }
                } else {
                    // Clearing a skin re-lays the book only if a skin was set before.
                    if (os != null)
                        mainApp.book.setNewProfile();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });
    }

    /**
     * Fills the field from getCurrentString and writes the trimmed text into the matching intopt
     * field on every keystroke, with no validation and no refresh call. Leading or trailing spaces
     * are never stored, although they stay visible in the field.
     */
    void initStringValue(final EditText editText, final OPTIONS_TYPE typeOfString) {
        setInitStringValue(editText, typeOfString);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ss = s.toString().trim();
                switch (typeOfString) {
                    case string_sync_name:
                        mainApp.prefs.intopt.syncName = ss;
                        break;
                    case string_sync_ftpaddr:
                        mainApp.prefs.intopt.syncFTPAddr = ss;
                        break;
                    case string_sync_ftpname:
                        mainApp.prefs.intopt.syncFTPName = ss;
                        break;
                    case string_sync_ftppass:
                        mainApp.prefs.intopt.syncFTPPass = ss;
                        break;
                    case string_sync_webdavaddr:
                        mainApp.prefs.intopt.syncWebDAVAddr1 = ss;
                        break;
                    case string_sync_webdavname:
                        mainApp.prefs.intopt.syncWebDAVName = ss;
                        break;
                    case string_sync_webdavpass:
                        mainApp.prefs.intopt.syncWebDAVPass = ss;
                        break;
                    case string_sync_sftpaddr:
                        mainApp.prefs.intopt.syncSFTPAddr = ss;
                        break;
                    case string_sync_sftpname:
                        mainApp.prefs.intopt.syncSFTPName = ss;
                        break;
                    case string_sync_sftppass:
                        mainApp.prefs.intopt.syncSFTPPass = ss;
                        break;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets the switch from setInitSwitchValue, then attaches a listener that writes its option.
     * The listener object also holds the state of the devOnyxOld duplicate-event filter, so each
     * switch has its own lastTime, prevButton and oldCheck. Layout-relevant cases call
     * setNewProfile, status cases repaint, and format or interface cases set resultAfterClose on
     * the active dialog.
     */
    void initSwitch(Switch sw, final OPTIONS_TYPE typeOfBool, final BaseAdapter bAdapter) {
        setInitSwitchValue(sw, typeOfBool);

        sw.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

            // Time of the last accepted change, used only by the devOnyxOld filter and updated
            // only by changes outside the 300 ms window.
            private long lastTime = 0;
            private CompoundButton prevButton = null;
            private boolean oldCheck = false;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Old Onyx devices report a second, spurious change right after the first one: undo it
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld) {
                    Log.e("check enter", Long.toString(0));
                    // Within 300 ms of the previous accepted change on the same button, a
                    // different state is reverted. The listener is detached so that setChecked
                    // does not call it again, and any event in the window returns before the
                    // preference is written. Example: on accepted at 0 ms and off arriving at 120
                    // ms: the switch is set back on and nothing is stored.
                    if (prevButton != null && prevButton.equals(buttonView)) {
                        long tsLong = System.currentTimeMillis();
                        Log.e("check time", Long.toString(tsLong));
                        if (tsLong - lastTime < 300) {
                            if (isChecked != oldCheck) {
                                Log.e("check disable", Long.toString(tsLong));

                                buttonView.setOnCheckedChangeListener(null);
                                Log.e("check correct", Long.toString(tsLong));
                                buttonView.setChecked(oldCheck);
                                buttonView.setOnCheckedChangeListener(this);
                                Log.e("check enable", Long.toString(tsLong));
                            }
                            return;
                        }
                    }

                    lastTime = System.currentTimeMillis();
                    prevButton = buttonView;
                    oldCheck = isChecked;
                }

                switch (typeOfBool) {
                    case bool_status_longclick:
                        mainApp.prefs.options.statusLongClick = isChecked;
                        break;

                    case bool_status_minimal_margis:
                        // In progressLineParam several bits mean hidden, so the switch is on when
                        // its bit is clear. Example: 0x300 with bool_status_visible_pages turned
                        // on: bit 0x200 is set, the states differ, and clearing it gives 0x100.
                        // This inverted rule holds for bits 1, 2, 4, 0x100, 0x200, 0x400, 0x800
                        // and 0x1000, while 8, 0x2000 and 0x4000 are on when set.
                        if (((mainApp.prefs.options.progressLineParam & 4) == 0) != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(4);
                            else
                                mainApp.prefs.options.progressLineParam |= (4);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_color_usestatusback:
                        // Besides the repaint, the status back colour switch updates the interface
                        // colour through APIWrap.changeInterfaceColor2 and refreshes bAdapter, so
                        // the rows are bound again.
                        if ((mainApp.prefs.getUseStatusBackColor0() != 0) != isChecked) {
                            mainApp.prefs.setUseStatusBackColor1(isChecked ? 1 : 0);
                            mainApp.customDevice.repaintStatus();
                            APIWrap.changeInterfaceColor2(mainApp.mainActivity, mainApp.prefs.options.statusBarUseMenuColor);
                            bAdapter.notifyDataSetChanged();
                        }
                        break;

                    case bool_status_visible_pages:
                        if (((mainApp.prefs.options.progressLineParam & 0x200) == 0) != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(0x200);
                            else
                                mainApp.prefs.options.progressLineParam |= (0x200);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_status_visible_percent:
                        if (((mainApp.prefs.options.progressLineParam & 0x100) == 0)  != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(0x100);
                            else
                                mainApp.prefs.options.progressLineParam |= (0x100);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_status_visible_info:
                        if (((mainApp.prefs.options.progressLineParam & 0x400) == 0) != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(0x400);
                            else
                                mainApp.prefs.options.progressLineParam |= (0x400);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_status_visible_battery:
                        if (((mainApp.prefs.options.progressLineParam & 0x800) == 0) != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(0x800);
                            else
                                mainApp.prefs.options.progressLineParam |= (0x800);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_status_visible_time:
                        if (((mainApp.prefs.options.progressLineParam & 0x1000) == 0) != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(0x1000);
                            else
                                mainApp.prefs.options.progressLineParam |= (0x1000);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_status_bold:
                        if (mainApp.prefs.options.statusBold != isChecked) {
                            mainApp.prefs.options.statusBold = isChecked;
                            TStatusView.updateDPISize( true);
                            mainApp.mainActivity.getHeader().requestLayout();
                            mainApp.mainActivity.getStatus().requestLayout();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;


                    case bool_page_progressinstatus:
                        // progressFullLine stores the inverse of this switch, and
                        // setInitSwitchValue reads it back inverted.
                        if (mainApp.prefs.options.progressFullLine != !isChecked) {
                            mainApp.prefs.options.progressFullLine = !isChecked;
                            mainApp.mainActivity.visibleStatusHeader();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_batteryprogress:
                        if (((mainApp.prefs.options.progressLineParam & 1) == 0) != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(1);
                            else
                                mainApp.prefs.options.progressLineParam |= (1);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_reversestatus:
                        if (mainApp.prefs.options.statusReverse != isChecked) {
                            mainApp.prefs.options.statusReverse = isChecked;
                            mainApp.mainActivity.visibleStatusHeader();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_header_underline:
                        if (((mainApp.prefs.options.progressLineParam & 0x2000) != 0) != isChecked) {
                            if (!isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(0x2000);
                            else
                                mainApp.prefs.options.progressLineParam |= (0x2000);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_header_center:
                        if (((mainApp.prefs.options.progressLineParam & 0x4000) != 0) != isChecked) {
                            if (!isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(0x4000);
                            else
                                mainApp.prefs.options.progressLineParam |= (0x4000);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_percentprogress:
                        if (((mainApp.prefs.options.progressLineParam & 2) == 0) != isChecked) {
                            if (isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(2);
                            else
                                mainApp.prefs.options.progressLineParam |= (2);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_filledprogress:
                        if (((mainApp.prefs.options.progressLineParam & 8) != 0) != isChecked) {
                            if (!isChecked)
                                mainApp.prefs.options.progressLineParam &= ~(8);
                            else
                                mainApp.prefs.options.progressLineParam |= (8);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_separator:
                        // The page separator toggles disableTurnBitmap1, then updates the page
                        // delimiter and reinitialises the profile before setNewProfile(false), in
                        // that order.
                        if (mainApp.prefs.options.disableTurnBitmap1 != isChecked) {
                            mainApp.prefs.options.disableTurnBitmap1 = isChecked;
                            mainApp.book.updatePageDelitimer();
                            mainApp.prefs.initializeProfile();
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_page_contentprogress:
                        if (mainApp.prefs.options.contentOnProgress != isChecked) {
                            mainApp.prefs.options.contentOnProgress = isChecked;
                            mainApp.customDevice.repaintStatus();
                        }
                        break;

                    case bool_page_sectionnewpage:
                        if (mainApp.prefs.profile.prf.sectionNewScreen != isChecked) {
                            mainApp.prefs.profile.prf.sectionNewScreen = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_page_clockundertext:
                        if (mainApp.prefs.getClockUnderText() != isChecked) {
                            mainApp.prefs.setClockUnderText(isChecked);
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_page_keeponeitem:
                        if (mainApp.prefs.profile.prf.keepOneItem != isChecked) {
                            mainApp.prefs.profile.prf.keepOneItem = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_page_jusify:
                        if (mainApp.prefs.profile.prf.justify != isChecked) {
                            mainApp.prefs.profile.prf.justify = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_page_valign:
                        if (mainApp.prefs.profile.prf.verticalAlign != isChecked) {
                            mainApp.prefs.profile.prf.verticalAlign = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_page_dithering:
                        if (mainApp.prefs.screen.einkUseDitering != isChecked) {
                            mainApp.prefs.screen.einkUseDitering = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_page_handingpunctuation:
                        if (mainApp.prefs.profile.prf.handingPunctuation != isChecked) {
                            mainApp.prefs.profile.prf.handingPunctuation = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_backlight_union:
                        mainApp.prefs.screen.unionBacklight = isChecked;
                        break;

                    case bool_usenightfilter:
                        if (mainApp.prefs.options.useNightFiler != isChecked) {
                            mainApp.prefs.options.useNightFiler = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_cleartype:
                        if (mainApp.prefs.getActiveProfileFont1().cleartype != isChecked) {
                            mainApp.prefs.getActiveProfileFont1().cleartype = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    // The useFontsNoto and system font switches reload the font list instead of
                    // the layout. The system switch also refreshes bAdapter, so font rows are
                    // rebound with the new list.
                    case bool_font_noto:
                        if (mainApp.prefs.options.useFontsNoto != isChecked) {
                            mainApp.prefs.options.useFontsNoto = isChecked;
                            mainApp.book.reloadFontList();
                        }
                        break;

                    case bool_font_union:
                        // setActiveProfileFont is called after the union flag changes and before
                        // setNewProfile, so the layout uses the font set chosen under the new
                        // flag.
                        if (mainApp.prefs.profile.fontUnion != isChecked) {
                            mainApp.prefs.profile.fontUnion = isChecked;
                            mainApp.prefs.setActiveProfileFont();
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_system:
                        if (mainApp.prefs.options.useFontsSystem != isChecked) {
                            mainApp.prefs.options.useFontsSystem = isChecked;
                            mainApp.book.reloadFontList();
                            bAdapter.notifyDataSetChanged();
                        }
                        break;

                    case bool_font_bold_custom1:
                        if (mainApp.prefs.getActiveProfileFont1().font_bolds[4] != isChecked) {
                            mainApp.prefs.getActiveProfileFont1().font_bolds[4] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_bold_custom2:
                        if (mainApp.prefs.getActiveProfileFont1().font_bolds[5] != isChecked) {
                            mainApp.prefs.getActiveProfileFont1().font_bolds[5] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_bold_flet:
                        if (mainApp.prefs.getActiveProfileFont1().font_bolds[3] != isChecked) {
                            mainApp.prefs.getActiveProfileFont1().font_bolds[3] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_bold_mono:
                        if (mainApp.prefs.getActiveProfileFont1().font_bolds[1] != isChecked) {
                            mainApp.prefs.getActiveProfileFont1().font_bolds[1] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_bold_text:
                        if (mainApp.prefs.getActiveProfileFont1().font_bolds[0] != isChecked) {
                            mainApp.prefs.getActiveProfileFont1().font_bolds[0] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_bold_title:
                        if (mainApp.prefs.getActiveProfileFont1().font_bolds[2] != isChecked) {
                            mainApp.prefs.getActiveProfileFont1().font_bolds[2] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_italic_custom1:
                        if (mainApp.prefs.getActiveProfileFont1().font_italics[4] != isChecked) {
                            mainApp.prefs.getActiveProfileFont1().font_italics[4] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_italic_custom2:
                        if (mainApp.prefs.getActiveProfileFont1().font_italics[5] != isChecked) {
                            mainApp.prefs.getActiveProfileFont1().font_italics[5] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_italic_flet:
                        if (mainApp.prefs.getActiveProfileFont1().font_italics[3] != isChecked) {
                            mainApp.prefs.getActiveProfileFont1().font_italics[3] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_italic_mono:
                        if (mainApp.prefs.getActiveProfileFont1().font_italics[1] != isChecked) {
                            mainApp.prefs.getActiveProfileFont1().font_italics[1] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_italic_text:
                        if (mainApp.prefs.getActiveProfileFont1().font_italics[0] != isChecked) {
                            mainApp.prefs.getActiveProfileFont1().font_italics[0] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_font_italic_title:
                        if (mainApp.prefs.getActiveProfileFont1().font_italics[2] != isChecked) {
                            mainApp.prefs.getActiveProfileFont1().font_italics[2] = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    // Both backlight switches reapply the level through setBacklightLevel(null)
                    // right after storing.
                    case bool_common_autobacklight:
                        if (mainApp.prefs.getAutoBacklight() != isChecked) {
                            mainApp.prefs.setAutoBacklight(isChecked);
                            mainApp.customDevice.setBacklightLevel(null);
                        }
                        break;

                    case bool_common_shadowbacklight:
                        if (mainApp.prefs.screen.shadowBacklight != isChecked) {
                            mainApp.prefs.screen.shadowBacklight = isChecked;
                            mainApp.customDevice.setBacklightLevel(null);
                        }
                        break;

                    case bool_common_regal:
                        if (mainApp.prefs.screen.regal != isChecked) {
                            mainApp.prefs.screen.regal = isChecked;
                            bAdapter.notifyDataSetChanged();
                        }
                        break;

                    case bool_control_pinchfontsize:
                        if (mainApp.prefs.options.pinchFontSize != isChecked) {
                            mainApp.prefs.options.pinchFontSize = isChecked;
                        }
                        break;

                    case bool_control_sidebacklightLeft:
                        if ((mainApp.prefs.options.sideBacklightLeft1 != 0) != isChecked) {
                            mainApp.prefs.options.sideBacklightLeft1 = (isChecked? 1 : 0);
                        }
                        break;

                    case bool_control_sidebacklightRight:
                        if ((mainApp.prefs.options.sideBacklightRight1 != 0) != isChecked) {
                            mainApp.prefs.options.sideBacklightRight1 = (isChecked? 1 : 0);
                        }
                        break;

                    // Interface switches that are not applied live mark the active dialog for an
                    // app restart. A null active dialog means only the preference changes.
                    case bool_interface_adapteink:
                        if (mainApp.prefs.intopt.isEink != isChecked) {
                            mainApp.prefs.intopt.isEink = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                        }
                        break;

                    case bool_interface_usenotch:
                        // useNotch1 is an int holding 0 or 1, compared and stored through the
                        // ternary.
                        if (mainApp.prefs.options.useNotch1 != (isChecked? 1 : 0)) {
                            mainApp.prefs.options.useNotch1 = (isChecked? 1 : 0);
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                        }
                        break;

                    case bool_interface_supportfold:
                        if (mainApp.prefs.options.supportFolded != isChecked) {
                            mainApp.prefs.options.supportFolded = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_interface_hastrouble:
                        if (mainApp.prefs.intopt.troubleCustomize != isChecked) {
                            mainApp.prefs.intopt.troubleCustomize = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                        }
                        break;

                    case bool_controls_horizontalswipe:
                        if (mainApp.prefs.taps.horizontalSwipeDisable != isChecked) {
                            mainApp.prefs.taps.horizontalSwipeDisable = isChecked;
                        }
                        break;

                    case bool_control_longtapforlink:
                        if (mainApp.prefs.options.openLinkLongTap != isChecked) {
                            mainApp.prefs.options.openLinkLongTap = isChecked;
                        }
                        break;

                    case bool_ttssimplemenu:
                        mainApp.prefs.options.ttsSimpleMenu = isChecked;
                        break;

                    case bool_ttskeepbacklight:
                        mainApp.prefs.options.ttsKeepBacklight = isChecked;
                        break;

                    case bool_ttssensor:
                        mainApp.prefs.options.ttsUseMotion = isChecked;
                        break;

                    case bool_ttspinnedtimer:
                        mainApp.prefs.options.ttsTimerPinned = isChecked;
                        break;

                    case bool_ttspauseinsteadstop:
                        // ttsStopAfterTimer is the inverse of this switch.
                        mainApp.prefs.options.ttsStopAfterTimer = !isChecked;
                        break;

                    case bool_ttsreadparagraph:
                        mainApp.prefs.options.ttsReadAllParagraph = isChecked;
                        break;

                    case bool_ttsimage:
                        mainApp.prefs.options.ttsImage = isChecked;
                        break;

                    case bool_ttsselecttext:
                        // ttsAddBMK is an int. The switch stores 1 or 0, and setInitSwitchValue
                        // treats only 1 as on.
                        mainApp.prefs.options.ttsAddBMK = (isChecked? 1 : 0);
                        break;

                    case bool_ttsvolctrl:
                        if (mainApp.prefs.options.ttsVolumeControl != isChecked) {
                            mainApp.prefs.options.ttsVolumeControl = isChecked;
                        }
                        break;

                    case list_ttsVolOverride:
                        mainApp.prefs.options.ttsVolumeAsTrack = isChecked;
                        break;

                    case bool_common_listseparator:
                        mainApp.prefs.options.useListSeparator = isChecked;
                        break;

                    case bool_common_listsmalltitles:
                        mainApp.prefs.options.dialogSmallTitles = isChecked;
                        break;

                    case bool_common_refreshobj:
                        mainApp.prefs.screen.updateIfObject1 = isChecked;
                        break;

                    case bool_common_refreshdlg:
                        mainApp.prefs.screen.updateIfDialog = isChecked;
                        break;

                    case bool_common_refreshres:
                        mainApp.prefs.screen.updateIfResume = isChecked;
                        break;

                    // Disabling refresh requests a restart only when turned on; turning it off is
                    // just stored. bAdapter is refreshed in both cases.
                    case bool_common_refreshdisable:
                        if (mainApp.prefs.screen.updateDisable != isChecked) {
                            mainApp.prefs.screen.updateDisable = isChecked;
                            if (isChecked) {
                                TBaseDialog dlg = mainApp.getActiveDialog();
                                if (dlg != null)
                                    dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                            }
                            bAdapter.notifyDataSetChanged();
                        }
                        break;

                    case bool_common_fastscrolllist:
                        mainApp.prefs.screen.useFastScroll1 = isChecked;
                        break;

                    case bool_common_rotateonyxsystem:
                        // rotate_onyx_usesystem stores the inverse of this switch. A change
                        // refreshes bAdapter and requests an app restart.
                        if (mainApp.prefs.options.rotate_onyx_usesystem != !isChecked) {
                            mainApp.prefs.options.rotate_onyx_usesystem = !isChecked;
                            bAdapter.notifyDataSetChanged();
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                        }
                        break;

                    case bool_common_systemstatusmenu:
                        if (mainApp.prefs.options.statusBarUseMenuColor != isChecked) {
                            mainApp.prefs.options.statusBarUseMenuColor = isChecked;
                            APIWrap.changeInterfaceColor2(mainApp.mainActivity,mainApp.prefs.options.statusBarUseMenuColor);
                        }
                        break;


                    case bool_profile_autosave:
                        if (mainApp.prefs.options.autosaveProfiles != isChecked) {
                            mainApp.prefs.options.autosaveProfiles = isChecked;
                        }
                        break;

                    // Below Lollipop the inner break leaves the switch at once, so only the
                    // restart flag is set. From Lollipop on the activity is recreated and a layout
                    // requested.
                    case bool_color_fullskin:
                        if (mainApp.prefs.options.useFullscreenSkin != isChecked) {
                            mainApp.prefs.options.useFullscreenSkin = isChecked;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                TBaseDialog dlg = mainApp.getActiveDialog();
                                if (dlg != null)
                                    dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                                break;
                            }
                            mainApp.customDevice.recreateActivity();
                            mainApp.book.setNewProfile();
                        }
                        break;

                    // Turning FB2 CSS on or off also refreshes bAdapter, so the FB2 rows are
                    // rebound.
                    case books_fb2_css_enable:
                        if (mainApp.prefs.bookCSS.enableFB2CSS != isChecked) {
                            mainApp.prefs.bookCSS.enableFB2CSS = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                            bAdapter.notifyDataSetChanged();
                        }
                        break;

                    case books_usesofthyphen:
                        if (mainApp.prefs.bookCSS.useSoftHyphen != isChecked) {
                            mainApp.prefs.bookCSS.useSoftHyphen = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_notesup:
                        if (mainApp.prefs.bookCSS.notesUp != isChecked) {
                            mainApp.prefs.bookCSS.notesUp = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_usetopfirst:
                        if (mainApp.prefs.bookCSS.useTopMarginForFirstItem != isChecked) {
                            mainApp.prefs.bookCSS.useTopMarginForFirstItem = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_subtitle:
                        if (mainApp.prefs.bookCSS.enableFB2Subtitles != isChecked) {
                            mainApp.prefs.bookCSS.enableFB2Subtitles = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_allseries:
                        // enableFB2AllSeries is stored as the inverse of the switch, as are the
                        // three disable-colour flags further down.
                        if (mainApp.prefs.bookCSS.enableFB2AllSeries != !isChecked) {
                            mainApp.prefs.bookCSS.enableFB2AllSeries = !isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_inverse_styles:
                        if (mainApp.prefs.bookCSS.enableInverseStyles != isChecked) {
                            mainApp.prefs.bookCSS.enableInverseStyles = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_table:
                        if (mainApp.prefs.bookCSS.cssFB2Tables != isChecked) {
                            mainApp.prefs.bookCSS.cssFB2Tables = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_css_vmargin:
                        if (mainApp.prefs.bookCSS.cssFB2VMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssFB2VMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_css_hmargin:
                        if (mainApp.prefs.bookCSS.cssFB2HMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssFB2HMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_css_fontsize:
                        if (mainApp.prefs.bookCSS.cssFB2FontSize != isChecked) {
                            mainApp.prefs.bookCSS.cssFB2FontSize = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_css_indent:
                        if (mainApp.prefs.bookCSS.cssFB2Indent != isChecked) {
                            mainApp.prefs.bookCSS.cssFB2Indent = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_fb2_css_justify:
                        if (mainApp.prefs.bookCSS.cssFB2Justify != isChecked) {
                            mainApp.prefs.bookCSS.cssFB2Justify = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_epub_disable_color:
                        if (mainApp.prefs.bookCSS.cssEPUBDisColor != !isChecked) {
                            mainApp.prefs.bookCSS.cssEPUBDisColor = !isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_epub_table:
                        if (mainApp.prefs.bookCSS.cssEPUBTables != isChecked) {
                            mainApp.prefs.bookCSS.cssEPUBTables = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_epub_css_vmargin:
                        if (mainApp.prefs.bookCSS.cssEPUBVMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssEPUBVMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_epub_css_hmargin:
                        if (mainApp.prefs.bookCSS.cssEPUBHMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssEPUBHMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_epub_css_fontsize:
                        if (mainApp.prefs.bookCSS.cssEPUBFontSize != isChecked) {
                            mainApp.prefs.bookCSS.cssEPUBFontSize = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_epub_css_indent:
                        if (mainApp.prefs.bookCSS.cssEPUBIndent != isChecked) {
                            mainApp.prefs.bookCSS.cssEPUBIndent = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_epub_css_justify:
                        if (mainApp.prefs.bookCSS.cssEPUBJustify != isChecked) {
                            mainApp.prefs.bookCSS.cssEPUBJustify = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_html_disable_color:
                        if (mainApp.prefs.bookCSS.cssHTMLDisColor != !isChecked) {
                            mainApp.prefs.bookCSS.cssHTMLDisColor = !isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_html_table:
                        if (mainApp.prefs.bookCSS.cssHTMLTables != isChecked) {
                            mainApp.prefs.bookCSS.cssHTMLTables = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_html_css_vmargin:
                        if (mainApp.prefs.bookCSS.cssHTMLVMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssHTMLVMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_html_css_hmargin:
                        if (mainApp.prefs.bookCSS.cssHTMLHMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssHTMLHMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_html_css_fontsize:
                        if (mainApp.prefs.bookCSS.cssHTMLFontSize != isChecked) {
                            mainApp.prefs.bookCSS.cssHTMLFontSize = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_html_css_indent:
                        if (mainApp.prefs.bookCSS.cssHTMLIndent != isChecked) {
                            mainApp.prefs.bookCSS.cssHTMLIndent = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_html_css_justify:
                        if (mainApp.prefs.bookCSS.cssHTMLJustify != isChecked) {
                            mainApp.prefs.bookCSS.cssHTMLJustify = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_chm_disable_color:
                        if (mainApp.prefs.bookCSS.cssCHMDisColor != !isChecked) {
                            mainApp.prefs.bookCSS.cssCHMDisColor = !isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_chm_table:
                        if (mainApp.prefs.bookCSS.cssCHMTables != isChecked) {
                            mainApp.prefs.bookCSS.cssCHMTables = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_chm_css_vmargin:
                        if (mainApp.prefs.bookCSS.cssCHMVMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssCHMVMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_chm_css_hmargin:
                        if (mainApp.prefs.bookCSS.cssCHMHMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssCHMHMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_chm_css_fontsize:
                        if (mainApp.prefs.bookCSS.cssCHMFontSize != isChecked) {
                            mainApp.prefs.bookCSS.cssCHMFontSize = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_chm_css_indent:
                        if (mainApp.prefs.bookCSS.cssCHMIndent != isChecked) {
                            mainApp.prefs.bookCSS.cssCHMIndent = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_chm_css_justify:
                        if (mainApp.prefs.bookCSS.cssCHMJustify != isChecked) {
                            mainApp.prefs.bookCSS.cssCHMJustify = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_office_table:
                        if (mainApp.prefs.bookCSS.cssOfficeTables != isChecked) {
                            mainApp.prefs.bookCSS.cssOfficeTables = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_office_css_vmargin:
                        if (mainApp.prefs.bookCSS.cssOfficeVMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssOfficeVMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_office_css_hmargin:
                        if (mainApp.prefs.bookCSS.cssOfficeHMargin != isChecked) {
                            mainApp.prefs.bookCSS.cssOfficeHMargin = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_office_css_fontsize:
                        if (mainApp.prefs.bookCSS.cssOfficeFontSize != isChecked) {
                            mainApp.prefs.bookCSS.cssOfficeFontSize = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_office_css_indent:
                        if (mainApp.prefs.bookCSS.cssOfficeIndent != isChecked) {
                            mainApp.prefs.bookCSS.cssOfficeIndent = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case books_office_css_justify:
                        if (mainApp.prefs.bookCSS.cssOfficeJustify != isChecked) {
                            mainApp.prefs.bookCSS.cssOfficeJustify = isChecked;
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case bool_color_texturemodeX:
                        // Texture mode X is bit 0 of the background mode and Y is bit 1, and both
                        // are on when clear. Example: mode 0x13 with X turned on: bit 0 is set, so
                        // the mode becomes 0x12.
                        if (((mainApp.prefs.getBackgroundMode() & 1) == 0) != isChecked) {
                            int tmp = mainApp.prefs.getBackgroundMode();
                            if (isChecked)
                                mainApp.prefs.setBackgroundMode(tmp & (~1));
                            else
                                mainApp.prefs.setBackgroundMode(tmp | 1);
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_text_highlightbold:
                        // Highlight style indexes 1 to 4 are bold, italic, bold italic and code,
                        // in the same order as the four cases.
                        if (mainApp.prefs.getHighlightStyle(1) != isChecked) {
                            mainApp.prefs.setHighlightStyle(1, isChecked);
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_text_highlightitalic:
                        if (mainApp.prefs.getHighlightStyle(2) != isChecked) {
                            mainApp.prefs.setHighlightStyle(2, isChecked);
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_text_highlightbolditalic:
                        if (mainApp.prefs.getHighlightStyle(3) != isChecked) {
                            mainApp.prefs.setHighlightStyle(3, isChecked);
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_text_highlightcode:
                        if (mainApp.prefs.getHighlightStyle(4) != isChecked) {
                            mainApp.prefs.setHighlightStyle(4, isChecked);
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_color_texturemodeY:
                        if (((mainApp.prefs.getBackgroundMode() & 2) == 0) != isChecked) {
                            int tmp = mainApp.prefs.getBackgroundMode();
                            if (isChecked)
                                mainApp.prefs.setBackgroundMode(tmp & (~2));
                            else
                                mainApp.prefs.setBackgroundMode(tmp | 2);
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_style_italiccolor:
                        if (mainApp.prefs.bookCSS.overrideItalic != isChecked) {
                            mainApp.prefs.bookCSS.overrideItalic = isChecked;
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_style_boldcolor:
                        if (mainApp.prefs.bookCSS.overrideBold != isChecked) {
                            mainApp.prefs.bookCSS.overrideBold = isChecked;
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_style_italicboldcolor:
                        if (mainApp.prefs.bookCSS.overrideItalicBold != isChecked) {
                            mainApp.prefs.bookCSS.overrideItalicBold = isChecked;
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_style_codecolor:
                        if (mainApp.prefs.bookCSS.overrideCode != isChecked) {
                            mainApp.prefs.bookCSS.overrideCode = isChecked;
                            mainApp.book.setNewProfile(false);
                        }
                        break;

                    case bool_library_nomedia:
                        mainApp.prefs.options.libraryUseNoMedia = isChecked;
                        break;

                    case bool_library_usealiase:
                        mainApp.prefs.options.libraryUseAliases = isChecked;
                        break;

                    case bool_library_cyrfirst:
                        mainApp.prefs.options.libraryCyrillicFirst = isChecked;
                        break;

                    case bool_top100:
                        mainApp.prefs.intopt.top100Add = isChecked;
                        break;

                    case bool_autosync_silent:
                        mainApp.prefs.intopt.syncSilentifNoNetwork = isChecked;
                        break;

                    case bool_https:
                        mainApp.prefs.intopt.networkUseHttps = isChecked;
                        break;

                    case bool_usecover:
                        mainApp.prefs.options.dialogUseCover = isChecked;
                        break;

                    case bool_common_bookmark_confirmdelete:
                        if (mainApp.prefs.intopt.bookmarkConfirmDelete != isChecked) {
                            mainApp.prefs.intopt.bookmarkConfirmDelete = isChecked;
                        }
                        break;

                    case bool_common_bookmark_usetext:
                        if (mainApp.prefs.intopt.bookmarkUseBookText != isChecked) {
                            mainApp.prefs.intopt.bookmarkUseBookText = isChecked;
                        }
                        break;

                    case bool_sync_webdavhttp1:
                        mainApp.prefs.intopt.syncWebDAVUseHTTP1 = isChecked;
                        break;

                    case bool_margin_union:
                        // setActiveProfileMargins runs after the union flag changes and before
                        // setNewProfile, as in the font union case.
                        if (mainApp.prefs.profile.marginUnion != isChecked) {
                            mainApp.prefs.profile.marginUnion = isChecked;
                            mainApp.prefs.setActiveProfileMargins();
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_margins_percent:
                        // The percent flag is written through getActiveProfileMargins, while the
                        // margin number rows read and write profile.prf.margins.
                        if (mainApp.prefs.getActiveProfileMargins().marginInPercent1 != isChecked) {
                            mainApp.prefs.getActiveProfileMargins().marginInPercent1 = isChecked;
                            mainApp.book.setNewProfile();
                        }
                        break;

                    case bool_pagesizereal:
                        // realCalcPages1 is an int holding 0 or 1. A change updates option
                        // parameters, flags a book reload and refreshes bAdapter.
                        if (mainApp.prefs.options.realCalcPages1 != (isChecked? 1 : 0)) {
                            mainApp.prefs.options.realCalcPages1 = (isChecked? 1 : 0);
                            mainApp.book.updateOptionsParameters();
                            TBaseDialog dlg = mainApp.getActiveDialog();
                            if (dlg != null)
                                dlg.resultAfterClose = SETTINGS_RESULT.reloadbook;
                            bAdapter.notifyDataSetChanged();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

	/**
	 * Binds an action-only row when button is true. With false the row is returned untouched,
	 * since an action row shows no stored value to refresh.
	 */
	public ViewGroup loadAction(boolean button, ViewGroup v, int res, OPTIONS_TYPE kt, BaseAdapter adapter) {
		if (button) {
			((TextView)v.findViewById(R.id.label1)).setText(res);
			Button bn = v.findViewById(R.id.buttonAction);

			initAction(bn, kt, adapter);
		}

		return v;
	}

	/**
	 * Binds a profile row on first load, and on every call recomputes the button's enabled state
	 * and colour, because that state depends on the slot currently chosen. existProfile is indexed
	 * by slot minus 1, so slot values start at 1. Example: with profile 2 loaded and slot 2 chosen
	 * in the clear row, the clear button is disabled; choosing an existing slot 3 enables it.
	 */
	public ViewGroup loadActionList(boolean button, ViewGroup v, int res, OPTIONS_TYPE kt, BaseAdapter adapter) {
		Button bn = v.findViewById(R.id.buttonAction);
		Spinner spinner = v.findViewById(R.id.spinner1);
		
		if (button) {
			((TextView)v.findViewById(R.id.label1)).setText(res);
			initActionList(spinner, bn, kt, adapter);
		}
		
		switch (kt) {
			case profiles_clear:
				// the currently loaded profile and a missing profile cannot be cleared
				bn.setEnabled(
						mainApp.prefs.intopt.lastLoadedProfile.getValue() == mainApp.prefs.tempProfile.profile_clear1 ||
						!mainApp.prefs.tempProfile.existProfile[mainApp.prefs.tempProfile.profile_clear1 - 1] ? false : true);
				setSettingsColorForView(bn, false);
				break;
			case profiles_load:
				bn.setEnabled(mainApp.prefs.tempProfile.existProfile[mainApp.prefs.tempProfile.profile_load1 - 1]);
				setSettingsColorForView(bn, false);
				break;
			case profiles_save:
				bn.setEnabled(true);
				setSettingsColorForView(bn, false);
				break;
		}
		
		return v;
	}

    /**
     * This overload and the ones below find the row in customView by id and delegate to the
     * ViewGroup version of the same method.
     */
    public Switch loadBoolean(boolean direct, int id, int res, OPTIONS_TYPE kt, ListSettingsBaseType.isOptionsEnabled isEnabled, BaseAdapter adapter) {
        ViewGroup v = customView.findViewById(id);

        return loadBoolean(direct, v, res, kt, isEnabled, adapter);
    }

	public ViewGroup loadColor(boolean button, int id, int res, OPTIONS_TYPE kt, ListSettingsBaseType.isOptionsEnabled isEnabled, BaseAdapter adapter) {
		ViewGroup v = customView.findViewById(id);
		
		return loadColor(button, v, res, kt, isEnabled, adapter);
	}

	public ViewGroup loadFloat(boolean button, int id, int res, OPTIONS_TYPE kt, float minVal, float maxVal, int round) {
		ViewGroup v = customView.findViewById(id);
		
		return loadFloat(button, v, res, kt, minVal, maxVal, round);
	}
	
	public ViewGroup loadInteger(boolean button, int id, int res, OPTIONS_TYPE kt, int minVal, int maxVal, int round) {
		ViewGroup v = customView.findViewById(id);
		
		return loadInteger(button, v, res, kt, minVal, maxVal, round);
	}

	/**
	 * Shows a search hit: its title, a folder or settings icon by kind, and a path built from the
	 * titles of its ancestors. Example: a hit whose parent is Fonts, under Reading with no further
	 * parent, gets /Reading/Fonts/. A null result clears all three views.
	 */
	public ViewGroup loadSearchResult(boolean direct, ViewGroup v, ListSettingsBaseType res) {
		TextView text1 = v.findViewById(R.id.label1);
		TextView text2 = v.findViewById(R.id.label2);
		MenuButton icon = v.findViewById(R.id.expandable_icon);

		String val = "/";
		if (res != null) {
			text1.setText(res.title);
			if (res.kind == ListSettingsBaseType.OPTIONS_SHORT.tDir) icon.setText(R.string.font_icon_folder);
			else icon.setText(R.string.font_icon_settings1);

			// build the path from the titles of all parents
			res = res.parent;
			while (res != null) {
				// Each parent title is put in front of the path, so the outermost ancestor ends up
				// first.
				val = "/" + getString(res.title) + val;
				res = res.parent;
			}
			text2.setText(val);
		} else {
			text1.setText(null);
			text2.setText(null);
			icon.setText(null);
		}

		return v;
	}

	public ViewGroup loadSpinnerForFont(boolean type, int id, int res, OPTIONS_TYPE kt) {
		ViewGroup v = customView.findViewById(id);
		
		return loadSpinnerForFont(type, v, res, kt);		
	}

	public ViewGroup loadSpinnerForList(boolean type, int id, int res, OPTIONS_TYPE kt, ListSettingsBaseType.isOptionsEnabled isEnabled, BaseAdapter adapter) {
		ViewGroup v = customView.findViewById(id);

		return loadSpinnerForList(type, v, res, kt, isEnabled, adapter);
	}

	/**
	 * Sets the touch listener and the enabled state, then delegates to the init or refresh
	 * variant. Label and spinner follow isOptionsEnabled, and null counts as enabled.
	 */
	public ViewGroup loadSpinnerForPath(boolean button, ViewGroup v, int res, OPTIONS_TYPE kt, ListSettingsBaseType.isOptionsEnabled isOptionsEnabled) {
		Spinner spinner = v.findViewById(R.id.spinner1);
		if (spinner != null) {
			if (spinnerTouch1 != null) {
                spinner.setOnTouchListener(spinnerTouch1);
            }
		}

		v.findViewById(R.id.label1).setEnabled(isOptionsEnabled == null || isOptionsEnabled.isEnabled());
		spinner.setEnabled(isOptionsEnabled == null || isOptionsEnabled.isEnabled());
		v.findViewById(R.id.label1).setEnabled(isOptionsEnabled == null || isOptionsEnabled.isEnabled());

		return loadSpinnerForPath(button, v, res, kt);
	}

	public ViewGroup loadSpinnerForSkin(boolean type, int id, int res, OPTIONS_TYPE kt, BaseAdapter adapter) {
		ViewGroup v = customView.findViewById(id);
		
		return loadSpinnerForSkin(type, v, res, kt, adapter);		
	}

	public ViewGroup loadString(boolean direct, int id, int res, OPTIONS_TYPE kt) {
		ViewGroup v = customView.findViewById(id);
		
		return loadString(direct, v, res, kt);
	}

    /**
     * Fills a text row. text_about builds an HTML string with version, about text, heap sizes in
     * KiB, device capabilities, device info, and total reading and TTS times. text_third shows the
     * aboutCode string. The memory and screen-size parts sit in their own try blocks, so a failure
     * there drops only those lines.
     */
    public ViewGroup loadText(boolean b, ViewGroup dv, OPTIONS_TYPE kt) {

        TextView text = dv.findViewById(R.id.label1);
        String fp;

        switch (kt) {
            case text_about:
                if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
                    fp = 'v' + getApplicationFingerprint(getContext()) + "<br>"+ getString(R.string.aboutAppOnyx);
                } else {
                    fp = 'v' + getApplicationFingerprint(getContext()) + "<br>"+ getString(R.string.aboutApp);
                }

                try {
                    // Shifting right by 10 turns bytes into KiB. Example: maxMemory 268435456
                    // bytes gives 262144. The three numbers print in the order max, free, total.
                    long maxMemory = (Runtime.getRuntime().maxMemory() >> 10);
                    long freeMemory = (Runtime.getRuntime().freeMemory() >> 10);
                    long totalMemory = (Runtime.getRuntime().totalMemory() >> 10);

                    fp += String.format("<br>Memory: %d/%d/%d", maxMemory, freeMemory, totalMemory);

                    if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
                        fp += "<br>Backlight: " + (mainApp.customDevice.supportBackLight ? "1" : "0");
                        fp += "<br>SnowField: " + (mainApp.customDevice.eink.isDeviceRegalSupport ? "1" : "0");
                    }

                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                if (mainApp.customDevice.supportTTS) fp += "<br>TTS: 1";
                if (mainApp.customDevice.supportAccelerometer) fp += "<br>Accelerometer: 1";
                if (mainApp.customDevice.supportOrientation) fp += "<br>G-Sensor: 1";

                // The TTS, accelerometer and G-sensor lines appear only when supported, and the
                // touch line only when touch is missing.
                if (!mainApp.customDevice.supportTouch) fp += "<br>Touch: 0";

                fp += "<br>" + mainApp.customDevice.getDeviceInfo();
                fp += "<br>" + mainApp.customDevice.getDeviceBrand();

                try {
                    fp += "<br>" + mainApp.customDevice.getDPScreenSize();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fp += "<br><br>" + getString(R.string.message_reading_time) + ": " + finit.getFormattedInterval(mainApp.prefs.intopt.allReadTime1, false);

                // The TTS time line is added only when allTTSTime is above 0, while the reading
                // time line is always added.
                if (mainApp.prefs.intopt.allTTSTime > 0) {
                    fp += "<br><br>" + getString(R.string.message_tts_time) + ": " + finit.getFormattedInterval(mainApp.prefs.intopt.allTTSTime, false);
                }

                // Html.fromHtml turns the br tags built above into line breaks.
                text.setText(Html.fromHtml(fp));

                break;
            case text_third:
                text.setText(Html.fromHtml(getString(R.string.aboutCode)));
                break;
        }

        return dv;
    }

	/**
	 * Reads the stored colour for a colour option, and 0 for any other type. The status back
	 * colour uses getStatusBackColor1(true), selection and find read profile.selectionColor
	 * directly, and the rest use mainApp.prefs getters. realUpdateColor compares against this
	 * value before writing.
	 */
	protected int realReadColor(OPTIONS_TYPE kt) {
		int r = 0;
		
		switch (kt) {
			case color_bold:
				r = mainApp.prefs.getBoldColor();
				break;
			case color_italic:
				r = mainApp.prefs.getItalicColor();
				break;
			case color_bolditalic:
				r = mainApp.prefs.getBoldItalicColor();
				break;
			case color_back:
				r = mainApp.prefs.getBackColor();
				break;
			case color_title:
				r = mainApp.prefs.getTitleColor();
				break;
			case color_flet:
				r = mainApp.prefs.getFLetColor();
				break;
			case color_link:
				r = mainApp.prefs.getLinkColor();
				break;
			case color_text:
				r = mainApp.prefs.getTextColor();
				break;
            case color_code:
                r = mainApp.prefs.getCodeColor();
                break;
			case color_select:
				r = mainApp.prefs.profile.selectionColor[0];
				break;
			case color_find:
				r = mainApp.prefs.profile.selectionColor[1];
				break;
			case color_status:
				r = mainApp.prefs.getStatusColor();
				break;
			case color_statusback:
				r = mainApp.prefs.getStatusBackColor1(true);
				break;
			case color_line:
				r = mainApp.prefs.getLineColor();
				break;
		}
		
		return r;
	}
	
	/**
	 * Fills the colour field with the six-digit hex form. On a refresh the watcher is already
	 * attached, but the parsed text equals the stored colour, so realUpdateColor stores nothing.
	 */
	protected void setInitColorValue(EditText texto, OPTIONS_TYPE kt) {
		
		texto.setText(colorToHex(realReadColor(kt)));
		texto.setHintTextColor(menuDisableColor);
		
	}

	/**
	 * Float.toString formats the value, so a size of 16 shows as 16.0.
	 */
	void setInitFloatValue(EditText texto, OPTIONS_TYPE kt) {

		texto.setText(Float.toString(getCurrentFloat(kt)));
	}
	
	/**
	 * Selects the stored font name by exact string match through ArrayAdapter.getPosition. A name
	 * missing from the list gives -1, and the first entry is selected instead.
	 */
	void setInitFontSpinnerValue(Spinner spinner) {
		FontArrayAdapter fontAdapter = (FontArrayAdapter)spinner.getAdapter();
		int  num = 0;

		switch (fontAdapter.typeFont) {
			case fonts_custom1:
				num = fontAdapter.getPosition(mainApp.prefs.getActiveProfileFont1().font_names[4]);
				break;
			case fonts_custom2:
				num = fontAdapter.getPosition(mainApp.prefs.getActiveProfileFont1().font_names[5]);
				break;
			case fonts_flet:
				num = fontAdapter.getPosition(mainApp.prefs.getActiveProfileFont1().font_names[3]);
				break;
			case fonts_mono:
				num = fontAdapter.getPosition(mainApp.prefs.getActiveProfileFont1().font_names[1]);
				break;
			case fonts_text:
				num = fontAdapter.getPosition(mainApp.prefs.getActiveProfileFont1().font_names[0]);
				break;
			case fonts_title:
				num = fontAdapter.getPosition(mainApp.prefs.getActiveProfileFont1().font_names[2]);
				break;
			case fonts_status:
				num = fontAdapter.getPosition(mainApp.prefs.options.statusFont1);
				break;
		}

		// font not found in the list: select the first entry
		if (num < 0)
			num = 0;
		
		spinner.setSelection(num);
	}

	/**
	 * Shows getCurrentInteger as text. A refresh with the watcher attached parses back the same
	 * value and stores nothing.
	 */
	void setInitIntegerValue(EditText texto, OPTIONS_TYPE kt) {
		texto.setText(Integer.toString(getCurrentInteger(kt)));
	}

    /**
     * Selects the row whose int value equals the stored preference, dispatching on the option's
     * ordinal like the listener. getPositionByInt returns 0 for an unknown value, and types
     * without a case also use 0, so the first row is shown in both cases.
     */
    void setInitListSpinnerValue(Spinner sp) {
        ListArrayAdapter l = (ListArrayAdapter)sp.getAdapter();
        int pos = 0;

        switch(l.typeList.ordinal()) {
            case 0:
                pos = l.getPositionByInt(mainApp.prefs.tempProfile.profile_save1);
                break;
            case 1:
                pos = l.getPositionByInt(mainApp.prefs.tempProfile.profile_load1);
                break;
            case 2:
                pos = l.getPositionByInt(mainApp.prefs.tempProfile.profile_clear1);
                break;
            case 251:
                // Refresh rate and the side backlight values are looked up among the
                // device-dependent arrays that initSpinnerForListAdapter chose.
                pos = l.getPositionByInt(mainApp.prefs.screen.refreshRate);
                break;
            case 456:
                pos = l.getPositionByInt(mainApp.prefs.options.sideBacklightLeft1);
                break;
            case 457:
                pos = l.getPositionByInt(mainApp.prefs.options.sideBacklightRight1);
                break;
            case 246:
                pos = l.getPositionByInt(mainApp.prefs.screen.backlightHardwareMin);
                break;
            case 247:
                pos = l.getPositionByInt(mainApp.prefs.options.rotate_current1);
                break;
            case 227:
                pos = l.getPositionByInt(mainApp.prefs.profile.prf.first_letter_mode);
                break;
            case 245:
                pos = l.getPositionByInt(mainApp.prefs.screen.keepBacklight);
                break;
            case 254:
                pos = l.getPositionByInt(mainApp.prefs.options.dictionaryWord);
                break;
            case 255:
                pos = l.getPositionByInt(mainApp.prefs.options.dictionaryPhrase);
                break;
            case 248:
                // The hyphenation language is read by ordinal, matching the fromInt conversion in
                // the listener.
                pos = l.getPositionByInt(mainApp.prefs.options.hyph_lang.ordinal());
                break;
            case 218:
                pos = l.getPositionByInt(mainApp.prefs.options.autoTwoColumns);
                break;
            case 219:
                pos = l.getPositionByInt(mainApp.prefs.options.getNotesOnPageOptions());
                break;
            case 220:
                pos = l.getPositionByInt(mainApp.prefs.options.pageSize);
                break;
            case 225:
                pos = l.getPositionByInt(mainApp.prefs.options.imageScale);
                break;
            case 226:
                // Reads bits 4 to 6 of the background mode, the same field the skin-scale listener
                // writes.
                pos = l.getPositionByInt((mainApp.prefs.getBackgroundMode() & 0x70) >> 4);
                break;
            case 217:
                pos = l.getPositionByInt(mainApp.prefs.getActiveProfileFont1().font_space_width);
                break;
            case 232:
                pos = l.getPositionByInt(mainApp.prefs.taps.verticalSwipe);
                break;
            case 231:
                pos = l.getPositionByInt(mainApp.prefs.options.useDoubleTap);
                break;
            case 233:
                pos = l.getPositionByInt(mainApp.prefs.options.longTapMode);
                break;
            case 222:
                pos = l.getPositionByInt(mainApp.prefs.options.useStatus);
                break;
            case 223:
                pos = l.getPositionByInt(mainApp.prefs.options.useProgress);
                break;
            case 224:
                // Reads the same bits 16 and 17 that the listener writes; the mask 0x30000 equals
                // 3 shifted left 16.
                pos = l.getPositionByInt((mainApp.prefs.options.progressLineParam & 0x30000) >> 16);
                break;
            case 228:
                pos = l.getPositionByInt(mainApp.prefs.options.infoStatus.ordinal());
                break;
            case 221:
                pos = l.getPositionByInt(mainApp.prefs.options.useHeader);
                break;
            case 229:
                pos = l.getPositionByInt(mainApp.prefs.options.infoHeader.ordinal());
                break;
            case 230:
                pos = l.getPositionByInt(mainApp.prefs.getUseStatusBackColor0());
                break;
            case 252:
                pos = l.getPositionByInt(mainApp.prefs.options.gammaValue);
                break;
            case 253:
                pos = l.getPositionByInt(mainApp.prefs.options.gammaMode1);
                break;
            case 261:
                pos = l.getPositionByInt(mainApp.prefs.intopt.bookmarkDefaultMarker);
                break;
            case 262:
                pos = l.getPositionByInt(mainApp.prefs.intopt.bookmarkQuickDefaultMarker);
                break;
            case 263:
                pos = l.getPositionByInt(mainApp.prefs.intopt.citeDefaultMarker);
                break;
            case 264:
                pos = l.getPositionByInt(mainApp.prefs.intopt.citeQuickDefaultMarker);
                break;
            case 249:
                pos = l.getPositionByInt(mainApp.prefs.intopt.appLang);
                break;
            case 265:
                // Only the low four bits of each underline byte are read, while the listener
                // writes whole bytes.
                pos = l.getPositionByInt((mainApp.prefs.profile.underlineStyle >> 0) & 0x0f);
                break;
            case 266:
                pos = l.getPositionByInt((mainApp.prefs.profile.underlineStyle >> 8) & 0x0f);
                break;
            case 267:
                pos = l.getPositionByInt((mainApp.prefs.profile.underlineStyle >> 16) & 0x0f);
                break;
            case 257:
                // Only the low three bits of animation.type are shown, matching the listener's
                // mask of 7.
                pos = l.getPositionByInt(mainApp.prefs.animation.type & 7);
                break;
            case 250:
                pos = l.getPositionByInt(mainApp.prefs.intopt.fontScale);
                break;
            case 256:
                pos = l.getPositionByInt(mainApp.prefs.animation.always);
                break;
            case 469:
                // The clock colour is read from bits 8 to 15 of selectionColor[5], the byte the
                // listener writes.
                pos = l.getPositionByInt((mainApp.prefs.profile.selectionColor[5] & 0xff00) >> 8);
                break;
            case 301:
                pos = l.getPositionByInt(mainApp.prefs.options.backAction1);
                break;
            case 258:
                pos = l.getPositionByInt(mainApp.prefs.options.autoscrollMode);
                break;
            case 268:
                pos = l.getPositionByInt(mainApp.prefs.options.openDialogsTap);
                break;
            case 274:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[0]);
                break;
            case 275:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[1]);
                break;
            case 276:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[2]);
                break;
            case 277:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[3]);
                break;
            case 278:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[4]);
                break;
            case 279:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[5]);
                break;
            case 280:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[6]);
                break;
            case 281:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[7]);
                break;
            case 282:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[8]);
                break;
            case 296:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortDoubleTap);
                break;
            case 470:
                pos = l.getPositionByInt(mainApp.prefs.taps.status);
                break;
            case 471:
                pos = l.getPositionByInt(mainApp.prefs.taps.header);
                break;
            case 283:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[0]);
                break;
            case 284:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[1]);
                break;
            case 285:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[2]);
                break;
            case 286:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[3]);
                break;
            case 287:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[4]);
                break;
            case 288:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[5]);
                break;
            case 289:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[6]);
                break;
            case 290:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[7]);
                break;
            case 291:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[8]);
                break;
            case 297:
                pos = l.getPositionByInt(mainApp.prefs.taps.longDoubleTap);
                break;
            case 292:
                pos = l.getPositionByInt(mainApp.prefs.taps.doubleSwipe[0]);
                break;
            case 293:
                pos = l.getPositionByInt(mainApp.prefs.taps.doubleSwipe[1]);
                break;
            case 294:
                pos = l.getPositionByInt(mainApp.prefs.taps.doubleSwipe[2]);
                break;
            case 295:
                pos = l.getPositionByInt(mainApp.prefs.taps.doubleSwipe[3]);
                break;
            case 298:
                pos = l.getPositionByInt(mainApp.prefs.taps.thirdTap);
                break;
            case 299:
                // 24 and 25 are KeyEvent.KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN, the indexes
                // the listener writes.
                pos = l.getPositionByInt(mainApp.prefs.taps.keys[24]);
                break;
            case 300:
                pos = l.getPositionByInt(mainApp.prefs.taps.keys[25]);
                break;
            case 304:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[0]);
                break;
            case 305:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[1]);
                break;
            case 306:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[2]);
                break;
            case 307:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[3]);
                break;
            case 308:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[4]);
                break;
            case 309:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[5]);
                break;
            case 310:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[6]);
                break;
            case 311:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[7]);
                break;
            case 312:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[8]);
                break;
            case 313:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[9]);
                break;
            case 234:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsTimeOut);
                break;
            case 235:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsAlarm);
                break;
            case 236:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsPause);
                break;
            case 237:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsSelectedAsStart1);
                break;
            case 238:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsReadNotes);
                break;
            case 239:
                pos = l.getPositionByInt(mainApp.prefs.options.libraryPath);
                break;
            case 302:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.prepareDialog);
                break;
            case 241:
                pos = l.getPositionByInt(mainApp.prefs.options.opdsDownload2Favor);
                break;
            case 240:
                pos = l.getPositionByInt(mainApp.prefs.options.libraryUseFirstLetter);
                break;
            case 242:
                pos = l.getPositionByInt(mainApp.prefs.options.libraryBookListPageLimit);
                break;
            case 314:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsSwipeX);
                break;
            case 315:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsDoubleSwipeX);
                break;
            case 316:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsSwipeY);
                break;
            case 317:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsDoubleSwipeY);
                break;
            case 318:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsZoom);
                break;
            case 269:
                pos = l.getPositionByInt(mainApp.prefs.intopt.syncAutoMode);
                break;
            case 270:
                pos = l.getPositionByInt(mainApp.prefs.intopt.syncManualMode);
                break;
            case 271:
                pos = l.getPositionByInt(mainApp.prefs.intopt.syncUploadBook);
                break;
            case 272:
                pos = l.getPositionByInt(mainApp.prefs.intopt.syncBackup);
                break;
            case 273:
                pos = l.getPositionByInt(mainApp.prefs.intopt.syncBookmark);
                break;
            case 259:
                pos = l.getPositionByInt(mainApp.prefs.intopt.useTheme2.ordinal());
                break;
            case 260:
                pos = l.getPositionByInt(mainApp.prefs.intopt.buttonColorForSystemTheme);
                break;
            case 303:
                // Shows cpRead, the code page the book was read with, not a pending cpNeed.
                pos = l.getPositionByInt(mainApp.book.bookInfo.cpRead);
                break;

            // per-style CSS values: each list type maps to one index in arrStyles
            case 319:
                // The slots match the listener's table: cite reads slot 6, author 4, sequence 5
                // and notes 11.
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].font.getValue());
                break;
            case 320:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].font.getValue());
                break;
            case 321:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].font.getValue());
                break;
            case 322:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].font.getValue());
                break;
            case 324:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].font.getValue());
                break;
            case 325:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].font.getValue());
                break;
            case 323:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].font.getValue());
                break;
            case 326:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].font.getValue());
                break;
            case 327:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].font.getValue());
                break;
            case 328:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[9].font.getValue());
                break;
            case 329:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[11].font.getValue());
                break;
            case 358:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].bold.getValue());
                break;
            case 359:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].bold.getValue());
                break;
            case 360:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].bold.getValue());
                break;
            case 361:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].bold.getValue());
                break;
            case 363:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].bold.getValue());
                break;
            case 364:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].bold.getValue());
                break;
            case 362:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].bold.getValue());
                break;
            case 365:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].bold.getValue());
                break;
            case 366:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].bold.getValue());
                break;
            case 367:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[9].bold.getValue());
                break;
            case 368:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].italic.getValue());
                break;
            case 369:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].italic.getValue());
                break;
            case 370:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].italic.getValue());
                break;
            case 371:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].italic.getValue());
                break;
            case 373:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].italic.getValue());
                break;
            case 374:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].italic.getValue());
                break;
            case 372:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].italic.getValue());
                break;
            case 375:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].italic.getValue());
                break;
            case 376:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].italic.getValue());
                break;
            case 377:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[9].italic.getValue());
                break;
            case 349:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].justlast.getValue());
                break;
            case 350:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].justlast.getValue());
                break;
            case 351:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].justlast.getValue());
                break;
            case 352:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].justlast.getValue());
                break;
            case 354:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].justlast.getValue());
                break;
            case 355:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].justlast.getValue());
                break;
            case 353:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].justlast.getValue());
                break;
            case 356:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].justlast.getValue());
                break;
            case 357:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].justlast.getValue());
                break;
            case 340:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].just.getValue());
                break;
            case 341:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].just.getValue());
                break;
            case 342:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].just.getValue());
                break;
            case 343:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].just.getValue());
                break;
            case 345:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].just.getValue());
                break;
            case 346:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].just.getValue());
                break;
            case 344:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].just.getValue());
                break;
            case 347:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].just.getValue());
                break;
            case 348:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].just.getValue());
                break;
            case 378:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].razr.getValue());
                break;
            case 379:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].razr.getValue());
                break;
            case 380:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].razr.getValue());
                break;
            case 381:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].razr.getValue());
                break;
            case 383:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].razr.getValue());
                break;
            case 384:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].razr.getValue());
                break;
            case 382:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].razr.getValue());
                break;
            case 385:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].razr.getValue());
                break;
            case 386:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].razr.getValue());
                break;
            case 387:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].shadow.getValue());
                break;
            case 388:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].shadow.getValue());
                break;
            case 389:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].shadow.getValue());
                break;
            case 390:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].shadow.getValue());
                break;
            case 392:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].shadow.getValue());
                break;
            case 393:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].shadow.getValue());
                break;
            case 391:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].shadow.getValue());
                break;
            case 394:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].shadow.getValue());
                break;
            case 395:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].shadow.getValue());
                break;
            case 396:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[9].shadow.getValue());
                break;
            case 397:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].hyph.getValue());
                break;
            case 398:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].hyph.getValue());
                break;
            case 399:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].hyph.getValue());
                break;
            case 400:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].hyph.getValue());
                break;
            case 402:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].hyph.getValue());
                break;
            case 403:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].hyph.getValue());
                break;
            case 401:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].hyph.getValue());
                break;
            case 404:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].hyph.getValue());
                break;
            case 405:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].hyph.getValue());
                break;
            case 406:
                // Hyph notes reads slot 11, like the listener's default.
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[11].hyph.getValue());
                break;
            case 407:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].top.getValue());
                break;
            case 408:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].top.getValue());
                break;
            case 409:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].top.getValue());
                break;
            case 410:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].top.getValue());
                break;
            case 412:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].top.getValue());
                break;
            case 413:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].top.getValue());
                break;
            case 411:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].top.getValue());
                break;
            case 414:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].top.getValue());
                break;
            case 415:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].top.getValue());
                break;
            case 425:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].left.getValue());
                break;
            case 426:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].left.getValue());
                break;
            case 427:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].left.getValue());
                break;
            case 428:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].left.getValue());
                break;
            case 430:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].left.getValue());
                break;
            case 431:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].left.getValue());
                break;
            case 429:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].left.getValue());
                break;
            case 432:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].left.getValue());
                break;
            case 433:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].left.getValue());
                break;
            case 434:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[11].left.getValue());
                break;
            case 416:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].bottom.getValue());
                break;
            case 417:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].bottom.getValue());
                break;
            case 418:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].bottom.getValue());
                break;
            case 419:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].bottom.getValue());
                break;
            case 421:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].bottom.getValue());
                break;
            case 422:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].bottom.getValue());
                break;
            case 420:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].bottom.getValue());
                break;
            case 423:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].bottom.getValue());
                break;
            case 424:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].bottom.getValue());
                break;
            case 435:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].right.getValue());
                break;
            case 436:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].right.getValue());
                break;
            case 437:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].right.getValue());
                break;
            case 438:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].right.getValue());
                break;
            case 440:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].right.getValue());
                break;
            case 441:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].right.getValue());
                break;
            case 439:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].right.getValue());
                break;
            case 442:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].right.getValue());
                break;
            case 443:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].right.getValue());
                break;
            case 444:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[11].right.getValue());
                break;
            case 445:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].indent.getValue());
                break;
            case 446:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].indent.getValue());
                break;
            case 447:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].indent.getValue());
                break;
            case 448:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].indent.getValue());
                break;
            case 450:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].indent.getValue());
                break;
            case 451:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].indent.getValue());
                break;
            case 449:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].indent.getValue());
                break;
            case 452:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].indent.getValue());
                break;
            case 453:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].indent.getValue());
                break;
            case 454:
                // The text indent constant reads slot 10, the only use of that slot among the
                // lists.
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[10].indent.getValue());
                break;
            case 455:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[11].indent.getValue());
                break;
            case 458:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].color.getValue());
                break;
            case 459:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].color.getValue());
                break;
            case 460:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].color.getValue());
                break;
            case 461:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].color.getValue());
                break;
            case 463:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].color.getValue());
                break;
            case 464:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].color.getValue());
                break;
            case 462:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].color.getValue());
                break;
            case 465:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].color.getValue());
                break;
            case 466:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].color.getValue());
                break;
            case 467:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[9].color.getValue());
                break;
            case 468:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[11].color.getValue());
                break;

            case 330:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].size.getValue());
                break;
            case 331:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].size.getValue());
                break;
            case 332:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].size.getValue());
                break;
            case 333:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].size.getValue());
                break;
            case 335:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].size.getValue());
                break;
            case 336:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].size.getValue());
                break;
            case 334:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].size.getValue());
                break;
            case 337:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].size.getValue());
                break;
            case 338:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].size.getValue());
                break;
            case 339:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[9].size.getValue());
                break;
            default:
                pos = 0;
                break;
        }

        // Any negative position is mapped to 0 before setSelection.
        sp.setSelection((pos >= 0) ? pos : 0);
    }

    /**
     * Selects the stored path. PathArrayAdapter.getPosition maps null to row 0, and a path not in
     * the list gives -1, which is raised to 0.
     */
    protected void setInitPathSpinnerValue(Spinner curSpinner) {
        PathArrayAdapter adapter = (PathArrayAdapter)curSpinner.getAdapter();

        int curIdx = -1;

        switch (adapter.typePath) {
            case path_opds_downloadpath:
                curIdx = adapter.getPosition(mainApp.prefs.options.opdsDownloadPath1);
                break;
            case path_librarycustompath:
                curIdx = adapter.getPosition(mainApp.prefs.options.libraryCustomPath);
                break;
        }

        if (curIdx < 0) curIdx = 0;

        curSpinner.setSelection(curIdx);
    }

    /**
     * The same rule applies to skins: a null or unknown skin name selects row 0.
     */
    protected void setInitSkinSpinnerValue(Spinner curSpinner) {
        SkinArrayAdapter adapter = (SkinArrayAdapter)curSpinner.getAdapter();

        int curIdx = -1;

        switch (adapter.typeSkin) {
            case skin_one:
                curIdx = adapter.getPosition(mainApp.prefs.getSkinOnePage());
                break;
            case skin_two:
                curIdx = adapter.getPosition(mainApp.prefs.getSkinTwoPage());
                break;
        }

        if (curIdx < 0) curIdx = 0;

        curSpinner.setSelection(curIdx);
    }

    /**
     * Applies the tint and sets the text from getCurrentString, which never returns null. The hint
     * uses menuDisableColor.
     */
    void setInitStringValue(EditText mEditText, OPTIONS_TYPE type) {
        String curText = getCurrentString(type);

        APIWrap.setEditTextTint(mEditText);
        mEditText.setText(curText);
        mEditText.setHintTextColor(menuDisableColor);
    }

    /**
     * Reads the checked state for a switch option with the same sense as the listener in
     * initSwitch, including the inverted fields and the progressLineParam bits that mean hidden
     * when set. Types without a case show unchecked.
     */
    void setInitSwitchValue(Switch curSwitch, OPTIONS_TYPE type) {
        boolean checked = false;

        switch (type) {
            case bool_page_reversestatus:
                checked = mainApp.prefs.options.statusReverse;
                break;

            case bool_page_progressinstatus:
                // Inverse of progressFullLine, matching the listener.
                checked = ! mainApp.prefs.options.progressFullLine;
                break;

            case bool_status_bold:
                checked = mainApp.prefs.options.statusBold;
                break;

            case bool_color_usestatusback:
                checked = mainApp.prefs.getUseStatusBackColor0() != 0;
                break;

            case bool_page_separator:
                checked = mainApp.prefs.options.disableTurnBitmap1;
                break;

            case bool_page_contentprogress:
                checked = mainApp.prefs.options.contentOnProgress;
                break;

            case bool_status_minimal_margis:
                // Inverted bits: checked means the bit is clear, matching the write rule in
                // initSwitch.
                checked = (mainApp.prefs.options.progressLineParam & 4) == 0;
                break;

            case bool_status_longclick:
                checked = mainApp.prefs.options.statusLongClick;
                break;

            case bool_status_visible_pages:
                checked = ((mainApp.prefs.options.progressLineParam & 0x200) == 0);
                break;

            case bool_status_visible_percent:
                checked = ((mainApp.prefs.options.progressLineParam & 0x100) == 0);
                break;

            case bool_status_visible_info:
                checked = ((mainApp.prefs.options.progressLineParam & 0x400) == 0);
                break;

            case bool_status_visible_battery:
                checked = ((mainApp.prefs.options.progressLineParam & 0x800) == 0);
                break;

            case bool_status_visible_time:
                checked = ((mainApp.prefs.options.progressLineParam & 0x1000) == 0);
                break;

            case bool_page_batteryprogress:
                checked = ((mainApp.prefs.options.progressLineParam & 1) == 0);
                break;

            case bool_page_percentprogress:
                checked = ((mainApp.prefs.options.progressLineParam & 2) == 0);
                break;

            case bool_page_filledprogress:
                // Bits 8, 0x2000 and 0x4000 are read directly: checked means set.
                checked = ((mainApp.prefs.options.progressLineParam & 8) != 0);
                break;

            case bool_page_header_underline:
                checked = ((mainApp.prefs.options.progressLineParam & 0x2000) != 0);
                break;

            case bool_page_header_center:
                checked = ((mainApp.prefs.options.progressLineParam & 0x4000) != 0);
                break;

            case bool_common_rotateonyxsystem:
                checked = ! mainApp.prefs.options.rotate_onyx_usesystem;
                break;

            case bool_common_systemstatusmenu:
                checked = mainApp.prefs.options.statusBarUseMenuColor;
                break;

            case bool_interface_adapteink:
                checked = mainApp.prefs.intopt.isEink;
                break;

            case bool_interface_usenotch:
                checked = mainApp.prefs.options.useNotch1 != 0;
                break;

            case bool_interface_supportfold:
                checked = mainApp.prefs.options.supportFolded;
                break;

            case bool_interface_hastrouble:
                checked = mainApp.prefs.intopt.troubleCustomize;
                break;

            case bool_page_handingpunctuation:
                checked = mainApp.prefs.profile.prf.handingPunctuation;
                break;

            case bool_common_autobacklight:
                checked = mainApp.prefs.getAutoBacklight();
                break;

            case bool_ttsvolctrl:
                checked = mainApp.prefs.options.ttsVolumeControl;
                break;

            case bool_common_shadowbacklight:
                checked = mainApp.prefs.screen.shadowBacklight;
                break;

            case bool_common_regal:
                checked = mainApp.prefs.screen.regal;
                break;

            case bool_page_dithering:
                checked = mainApp.prefs.screen.einkUseDitering;
                break;

            case bool_common_refreshobj:
                checked = mainApp.prefs.screen.updateIfObject1;
                break;

            case bool_common_refreshdlg:
                checked = mainApp.prefs.screen.updateIfDialog;
                break;

            case bool_common_refreshres:
                checked = mainApp.prefs.screen.updateIfResume;
                break;

            case bool_common_refreshdisable:
                checked = mainApp.prefs.screen.updateDisable;
                break;

            case bool_common_fastscrolllist:
                checked = mainApp.prefs.screen.useFastScroll1;
                break;

            case bool_common_listseparator:
                checked = mainApp.prefs.options.useListSeparator;
                break;

            case bool_common_listsmalltitles:
                checked = mainApp.prefs.options.dialogSmallTitles;
                break;

            case bool_top100:
                checked = mainApp.prefs.intopt.top100Add;
                break;

            case bool_autosync_silent:
                checked = mainApp.prefs.intopt.syncSilentifNoNetwork;
                break;

            case bool_https:
                checked = mainApp.prefs.intopt.networkUseHttps;
                break;

            case bool_usecover:
                checked = mainApp.prefs.options.dialogUseCover;
                break;

            case bool_sync_webdavhttp1:
                checked = mainApp.prefs.intopt.syncWebDAVUseHTTP1;
                break;

            case bool_ttssimplemenu:
                checked = mainApp.prefs.options.ttsSimpleMenu;
                break;

            case bool_ttskeepbacklight:
                checked = mainApp.prefs.options.ttsKeepBacklight;
                break;

            case bool_ttssensor:
                checked = mainApp.prefs.options.ttsUseMotion;
                break;

            case bool_ttspinnedtimer:
                checked = mainApp.prefs.options.ttsTimerPinned;
                break;

            case bool_ttspauseinsteadstop:
                checked = ! mainApp.prefs.options.ttsStopAfterTimer;
                break;

            case bool_ttsreadparagraph:
                checked = mainApp.prefs.options.ttsReadAllParagraph;
                break;

            case bool_ttsimage:
                checked = mainApp.prefs.options.ttsImage;
                break;

            case bool_ttsselecttext:
                // Only an exact 1 counts as checked; any other value shows off.
                checked = mainApp.prefs.options.ttsAddBMK == 1;
                break;

            case list_ttsVolOverride:
                checked = mainApp.prefs.options.ttsVolumeAsTrack;
                break;

            case bool_library_nomedia:
                checked = mainApp.prefs.options.libraryUseNoMedia;
                break;

            case bool_library_usealiase:
                checked = mainApp.prefs.options.libraryUseAliases;
                break;

            case bool_library_cyrfirst:
                checked = mainApp.prefs.options.libraryCyrillicFirst;
                break;

            case bool_font_bold_text:
                checked = mainApp.prefs.getActiveProfileFont1().font_bolds[0];
                break;

            case bool_font_bold_mono:
                checked = mainApp.prefs.getActiveProfileFont1().font_bolds[1];
                break;

            case bool_font_bold_flet:
                checked = mainApp.prefs.getActiveProfileFont1().font_bolds[3];
                break;

            case bool_font_bold_title:
                checked = mainApp.prefs.getActiveProfileFont1().font_bolds[2];
                break;

            case bool_font_bold_custom1:
                checked = mainApp.prefs.getActiveProfileFont1().font_bolds[4];
                break;

            case bool_font_bold_custom2:
                checked = mainApp.prefs.getActiveProfileFont1().font_bolds[5];
                break;

            case bool_font_italic_text:
                checked = mainApp.prefs.getActiveProfileFont1().font_italics[0];
                break;

            case bool_font_italic_mono:
                checked = mainApp.prefs.getActiveProfileFont1().font_italics[1];
                break;

            case bool_font_italic_flet:
                checked = mainApp.prefs.getActiveProfileFont1().font_italics[3];
                break;

            case bool_font_italic_title:
                checked = mainApp.prefs.getActiveProfileFont1().font_italics[2];
                break;

            case bool_font_italic_custom1:
                checked = mainApp.prefs.getActiveProfileFont1().font_italics[4];
                break;

            case bool_font_italic_custom2:
                checked = mainApp.prefs.getActiveProfileFont1().font_italics[5];
                break;

            case bool_page_clockundertext:
                // Clock-under-text is read from getActiveProfileColor().colors, while the listener
                // compares through getClockUnderText().
                checked = mainApp.prefs.getActiveProfileColor().colors.clockUnderText;
                break;

            case bool_color_texturemodeX:
                checked = (mainApp.prefs.getBackgroundMode() & 1) == 0;
                break;

            case bool_text_highlightbold:
                checked = mainApp.prefs.getHighlightStyle(1);
                break;

            case bool_text_highlightitalic:
                checked = mainApp.prefs.getHighlightStyle(2);
                break;

            case bool_text_highlightbolditalic:
                checked = mainApp.prefs.getHighlightStyle(3);
                break;

            case bool_text_highlightcode:
                checked = mainApp.prefs.getHighlightStyle(4);
                break;

            case bool_color_texturemodeY:
                checked = (mainApp.prefs.getBackgroundMode() & 2) == 0;
                break;

            case bool_font_cleartype:
                checked = mainApp.prefs.getActiveProfileFont1().cleartype;
                break;

            case bool_font_union:
                checked = mainApp.prefs.profile.fontUnion;
                break;

            case bool_backlight_union:
                checked = mainApp.prefs.screen.unionBacklight;
                break;

            case bool_margin_union:
                checked = mainApp.prefs.profile.marginUnion;
                break;

            case bool_usenightfilter:
                checked = mainApp.prefs.options.useNightFiler;
                break;

            case bool_font_noto:
                checked = mainApp.prefs.options.useFontsNoto;
                break;

            case bool_font_system:
                checked = mainApp.prefs.options.useFontsSystem;
                break;

            case bool_controls_horizontalswipe:
                checked = mainApp.prefs.taps.horizontalSwipeDisable;
                break;

            case bool_common_bookmark_confirmdelete:
                checked = mainApp.prefs.intopt.bookmarkConfirmDelete;
                break;

            case bool_common_bookmark_usetext:
                checked = mainApp.prefs.intopt.bookmarkUseBookText;
                break;

            case bool_control_longtapforlink:
                checked = mainApp.prefs.options.openLinkLongTap;
                break;

            case bool_color_fullskin:
                checked = mainApp.prefs.options.useFullscreenSkin;
                break;

            case books_inverse_styles:
                checked = mainApp.prefs.bookCSS.enableInverseStyles;
                break;

            case books_usetopfirst:
                checked = mainApp.prefs.bookCSS.useTopMarginForFirstItem;
                break;

            case books_fb2_subtitle:
                checked = mainApp.prefs.bookCSS.enableFB2Subtitles;
                break;

            case books_fb2_allseries:
                // Inverse of enableFB2AllSeries, matching the listener.
                checked = ! mainApp.prefs.bookCSS.enableFB2AllSeries;
                break;

            case books_fb2_css_enable:
                checked = mainApp.prefs.bookCSS.enableFB2CSS;
                break;

            case books_usesofthyphen:
                checked = mainApp.prefs.bookCSS.useSoftHyphen;
                break;

            case books_notesup:
                checked = mainApp.prefs.bookCSS.notesUp;
                break;

            case bool_pagesizereal:
                checked = mainApp.prefs.options.realCalcPages1 == 1;
                break;

            case bool_margins_percent:
                checked = mainApp.prefs.getActiveProfileMargins().marginInPercent1;
                break;

            case books_fb2_table:
                checked = mainApp.prefs.bookCSS.cssFB2Tables;
                break;

            case books_fb2_css_vmargin:
                checked = mainApp.prefs.bookCSS.cssFB2VMargin;
                break;

            case books_fb2_css_hmargin:
                checked = mainApp.prefs.bookCSS.cssFB2HMargin;
                break;

            case books_fb2_css_fontsize:
                checked = mainApp.prefs.bookCSS.cssFB2FontSize;
                break;

            case books_fb2_css_indent:
                checked = mainApp.prefs.bookCSS.cssFB2Indent;
                break;

            case books_fb2_css_justify:
                checked = mainApp.prefs.bookCSS.cssFB2Justify;
                break;

            case books_epub_disable_color:
                checked = ! mainApp.prefs.bookCSS.cssEPUBDisColor;
                break;

            case books_epub_table:
                checked = mainApp.prefs.bookCSS.cssEPUBTables;
                break;

            case books_epub_css_vmargin:
                checked = mainApp.prefs.bookCSS.cssEPUBVMargin;
                break;

            case books_epub_css_hmargin:
                checked = mainApp.prefs.bookCSS.cssEPUBHMargin;
                break;

            case books_epub_css_fontsize:
                checked = mainApp.prefs.bookCSS.cssEPUBFontSize;
                break;

            case books_epub_css_indent:
                checked = mainApp.prefs.bookCSS.cssEPUBIndent;
                break;

            case books_epub_css_justify:
                checked = mainApp.prefs.bookCSS.cssEPUBJustify;
                break;



            case books_html_disable_color:
                checked = ! mainApp.prefs.bookCSS.cssHTMLDisColor;
                break;

            case books_html_table:
                checked = mainApp.prefs.bookCSS.cssHTMLTables;
                break;

            case books_html_css_vmargin:
                checked = mainApp.prefs.bookCSS.cssHTMLVMargin;
                break;

            case books_html_css_hmargin:
                checked = mainApp.prefs.bookCSS.cssHTMLHMargin;
                break;

            case books_html_css_fontsize:
                checked = mainApp.prefs.bookCSS.cssHTMLFontSize;
                break;

            case books_html_css_indent:
                checked = mainApp.prefs.bookCSS.cssHTMLIndent;
                break;

            case books_html_css_justify:
                checked = mainApp.prefs.bookCSS.cssHTMLJustify;
                break;




            case books_chm_disable_color:
                checked = ! mainApp.prefs.bookCSS.cssCHMDisColor;
                break;

            case books_chm_table:
                checked = mainApp.prefs.bookCSS.cssCHMTables;
                break;

            case books_chm_css_vmargin:
                checked = mainApp.prefs.bookCSS.cssCHMVMargin;
                break;

            case books_chm_css_hmargin:
                checked = mainApp.prefs.bookCSS.cssCHMHMargin;
                break;

            case books_chm_css_fontsize:
                checked = mainApp.prefs.bookCSS.cssCHMFontSize;
                break;

            case books_chm_css_indent:
                checked = mainApp.prefs.bookCSS.cssCHMIndent;
                break;

            case books_chm_css_justify:
                checked = mainApp.prefs.bookCSS.cssCHMJustify;
                break;


            case books_office_table:
                checked = mainApp.prefs.bookCSS.cssOfficeTables;
                break;

            case books_office_css_vmargin:
                checked = mainApp.prefs.bookCSS.cssOfficeVMargin;
                break;

            case books_office_css_hmargin:
                checked = mainApp.prefs.bookCSS.cssOfficeHMargin;
                break;

            case books_office_css_fontsize:
                checked = mainApp.prefs.bookCSS.cssOfficeFontSize;
                break;

            case books_office_css_indent:
                checked = mainApp.prefs.bookCSS.cssOfficeIndent;
                break;

            case books_office_css_justify:
                checked = mainApp.prefs.bookCSS.cssOfficeJustify;
                break;






            case bool_style_italiccolor:
                checked = mainApp.prefs.bookCSS.overrideItalic;
                break;

            case bool_style_boldcolor:
                checked = mainApp.prefs.bookCSS.overrideBold;
                break;

            case bool_style_italicboldcolor:
                checked = mainApp.prefs.bookCSS.overrideItalicBold;
                break;

            case bool_style_codecolor:
                checked = mainApp.prefs.bookCSS.overrideCode;
                break;

            case bool_control_sidebacklightLeft:
                checked = mainApp.prefs.options.sideBacklightLeft1 != 0;
                break;

            case bool_control_sidebacklightRight:
                checked = mainApp.prefs.options.sideBacklightRight1 != 0;
                break;

            case bool_profile_autosave:
                checked = mainApp.prefs.options.autosaveProfiles;
                break;

            case bool_control_pinchfontsize:
                checked = mainApp.prefs.options.pinchFontSize;
                break;

            case bool_page_valign:
                checked = mainApp.prefs.profile.prf.verticalAlign;
                break;

            case bool_page_jusify:
                checked = mainApp.prefs.profile.prf.justify;
                break;

            case bool_page_sectionnewpage:
                checked = mainApp.prefs.profile.prf.sectionNewScreen;
                break;

            case bool_page_keeponeitem:
                checked = mainApp.prefs.profile.prf.keepOneItem;
                break;
        }

        curSwitch.setChecked(checked);
    }

    /**
     * Applies menu colours to a view, or makes its text transparent when def is true. The order of
     * the instanceof tests matters: Switch is a Button and Button is a TextView, so Switch is
     * tested before Button and Button before TextView. EditText, also a TextView, is kept out of
     * the TextView branch and handled last. ViewGroups, including ScrollView, are walked through
     * setSettingsColorForViewGroup.
     */
    public void setSettingsColorForView(View v, final boolean def) {
        if (v != null) {
            if (v instanceof ScrollView) {
                setSettingsColorForViewGroup((ViewGroup) v, def);
            } else  if (v instanceof ViewGroup) {
                setSettingsColorForViewGroup((ViewGroup) v, def);
            } else if (v instanceof Switch) {
                if (def)
                    ((Switch) v).setTextColor(Color.TRANSPARENT);
                else
                    ((Switch) v).setTextColor(v.isEnabled() ? menuTextColor : menuDisableColor);

                setTextFieldProperty((Switch) v, TextViewType.medium);
            } else if (v instanceof Button) {
                // Buttons get the accent colour only while visible and enabled, so the hidden
                // swatch of a disabled colour row is coloured as disabled.
                if (def)
                    ((Button) v).setTextColor(Color.TRANSPARENT);
                else
                    ((Button) v).setTextColor((v.getVisibility() == View.VISIBLE && v.isEnabled()) ? menuAccentColor : menuDisableColor);
            } else  if (v instanceof TextView && !(v instanceof EditText)) {
                if (def) {
                    ((TextView) v).setTextColor(Color.TRANSPARENT);
                    ((TextView) v).setLinkTextColor(Color.TRANSPARENT);
                } else{
                    // The link colour is set only when the device type is not devAll0, while the
                    // plain text colour follows the enabled state.
                    if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0)
                        ((TextView) v).setLinkTextColor(menuTextColor);
                    ((TextView) v).setTextColor(v.isEnabled() ? menuTextColor : menuDisableColor);
                }
                setTextFieldProperty((TextView) v, TextViewType.medium);
                ((TextView) v).setHighlightColor(menuDisableColor);
            } else  if (v instanceof EditText) {
                if (def)
                    ((EditText) v).setTextColor(Color.TRANSPARENT);
                else
                    ((EditText) v).setTextColor(menuTextColor);
                ((EditText) v).setHighlightColor(menuEditHighlightColor);
                ((EditText) v).setHintTextColor(menuDisableColor);
            }
        }
    }

    /**
     * Recursively colours the leaves of a view tree; container views themselves get no colour.
     */
    public void setSettingsColorForViewGroup(ViewGroup g, final boolean def) {
        for (int i = 0; i < g.getChildCount(); i++) {

            if (g.getChildAt(i) instanceof ViewGroup)
                setSettingsColorForViewGroup((ViewGroup) g.getChildAt(i), def);
            else
                setSettingsColorForView(g.getChildAt(i), def);
        }
    }

    /**
     * Opens a circle colour picker with only a lightness slider, starting from the stored colour
     * made opaque. Each change and selection rewrites the hex field through updateEdit, so the
     * field's watcher stores colours live. OK only dismisses, and Cancel rewrites the field with
     * the colour read when the picker opened, which stores it again. The dialog is kept in
     * secondaryDialog and shown without a title or dimming.
     */
    protected void showColorDialog(final Button b, final EditText e, final OPTIONS_TYPE tp) {
        final int init_color = realReadColor(tp);

        secondaryDialog = ColorPickerDialogBuilder
            .with(getContext())
            .setTitle(null)
            .initialColor(0xFF000000 | init_color)
            .showAlphaSlider(false)
            .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(6)
            .lightnessSliderOnly()
            .setOnColorSelectedListener(new OnColorSelectedListener() {
                @Override
                public void onColorSelected(int selectedColor) {
                    updateEdit(e, selectedColor);
                }
            })
            .setOnColorChangedListener(new OnColorChangedListener() {
                @Override
                public void onColorChanged(int newColor) {
                    updateEdit(e, newColor);
                }
            })
            .setPositiveButton(R.string.button_ok, new ColorPickerClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i, Integer[] integers) {
                    dialogInterface.dismiss();
                }
            })
            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    updateEdit(e, init_color);
                    dialogInterface.dismiss();
                }
            })
            .build();

        secondaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        secondaryDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        secondaryDialog.getWindow().setBackgroundDrawable(mainApp.prefs.getRadiusDrawable(false));
        // The window attributes are read, changed and written back, so the zero margins take
        // effect before show().
        WindowManager.LayoutParams layoutParams = secondaryDialog.getWindow().getAttributes();
        layoutParams.verticalMargin = 0;
        layoutParams.horizontalMargin = 0;
        secondaryDialog.getWindow().setAttributes(layoutParams);
        secondaryDialog.show();
    }

    /**
     * Skips setText when the field already shows the same hex text, so repeated picker events with
     * one colour do not fire the watcher. colorToHex drops alpha, so 0xFF123456 and 0x00123456
     * give the same text.
     */
    protected void updateEdit(EditText e, int color) {
        String e_str = colorToHex(color);
        if (e_str.contentEquals(e.getText())) return;
        e.setText(e_str);
    }

    /**
     * When init is true the row is bound for the first time, so the label and listeners are set
     * up. When it is false, only the shown value is refreshed from the option. A null isEnabled
     * leaves the control enabled.
     */
    public Switch loadBoolean(final boolean init, final ViewGroup vv, final int titleId, final OPTIONS_TYPE tp,
                              final ListSettingsBaseType.isOptionsEnabled isEnabled, final BaseAdapter bAdapter) {
        Switch s = vv.findViewById(R.id.switch1);
        if (init) {
            s.setText(titleId);
            initSwitch(s, tp, bAdapter);
        } else
            setInitSwitchValue(s, tp);
        // The enabled state is re-evaluated on every call, not only on first binding.
        s.setEnabled(isEnabled == null || isEnabled.isEnabled());
        return s;
    }

    /**
     * Binds or refreshes a colour row. A disabled row hides the swatch with INVISIBLE, which keeps
     * its space in the layout, and disables the field, label, button and row together.
     */
    public ViewGroup loadColor(final boolean init, final ViewGroup vv, final int titleId, final OPTIONS_TYPE tp,
            final ListSettingsBaseType.isOptionsEnabled isEnabled, BaseAdapter bAdapter) {
        EditText e = vv.findViewById(R.id.edit1);
        TextView l = vv.findViewById(R.id.label1);
        Button b = vv.findViewById(R.id.button1);

        if (init) {
            l.setText(titleId);
            initColorButton(b, e, tp);
        } else {
            setInitColorValue(e, tp);
        }

        boolean set_enable = true;
        if (isEnabled != null && !isEnabled.isEnabled()) {
            set_enable = false;
            b.setVisibility(View.INVISIBLE);
        } else {
            b.setVisibility(View.VISIBLE);
        }

        e.setEnabled(set_enable);
        l.setEnabled(set_enable);
        b.setEnabled(set_enable);
        vv.setEnabled(set_enable);

        return vv;
    }

    /**
     * The length filter is installed only on first binding and caps the characters in the field.
     * Example: a length of 4 allows 16.5 but not 16.25.
     */
    public ViewGroup loadFloat(final boolean init, final ViewGroup vv, final int titleId, final OPTIONS_TYPE tp,
                               final float min_value, final float max_value, final int length) {
        EditText e = vv.findViewById(R.id.edit1);

        if (init) {
            e.setFilters(new InputFilter [] { new InputFilter.LengthFilter(length)  });
            TextView l = vv.findViewById(R.id.label1);
            l.setText(titleId);
            Button b1 = vv.findViewById(R.id.buttonDec);
            Button b2 = vv.findViewById(R.id.buttonInc);
            initFloatValue(e, b1, b2, tp, min_value, max_value);
        } else {
            setInitFloatValue(e, tp);
        }

        return vv;
    }

    /**
     * LengthFilter(length) limits the typed characters. Example: with length 3, a value above 999
     * cannot be typed, whatever maxValue is.
     */
    public ViewGroup loadInteger(final boolean init, final ViewGroup vv, final int titleId, final OPTIONS_TYPE tp,
                               final int min_value, final int max_value, final int length) {
        EditText e = vv.findViewById(R.id.edit1);

        if (init) {
            e.setFilters(new InputFilter [] { new InputFilter.LengthFilter(length)  });
            TextView l = vv.findViewById(R.id.label1);
            l.setText(titleId);
            Button b1 = vv.findViewById(R.id.buttonDec);
            Button b2 = vv.findViewById(R.id.buttonInc);
            initIntegerValue(e, b1, b2, tp, min_value, max_value);
        } else {
            setInitIntegerValue(e, tp);
        }

        return vv;
    }

    /**
     * spinnerTouch1 is attached on every call when present, while the adapter and listener are
     * built only when init is true.
     */
    public ViewGroup loadSpinnerForFont(final boolean init, final ViewGroup vv, final int titleId, final OPTIONS_TYPE tp) {
        Spinner s = vv.findViewById(R.id.spinner1);

        if (s != null && spinnerTouch1 != null)
            s.setOnTouchListener(spinnerTouch1);

        if (init) {
            TextView l = vv.findViewById(R.id.label1);
            l.setText(titleId);
            initSpinnerForFontAdapter(s, tp);
        } else {
            setInitFontSpinnerValue(s);
        }
        return vv;
    }

    /**
     * Label, spinner and row share one enabled flag, re-evaluated on every call. A null isEnabled
     * keeps them enabled.
     */
    public ViewGroup loadSpinnerForList(final boolean init, final ViewGroup vv, final int titleId, final OPTIONS_TYPE tp,
                                        final ListSettingsBaseType.isOptionsEnabled isEnabled, final BaseAdapter bAdapter) {
        Spinner s = vv.findViewById(R.id.spinner1);

        if (s != null && spinnerTouch1 != null)
            s.setOnTouchListener(spinnerTouch1);

        boolean set_enable = true;

        TextView l = vv.findViewById(R.id.label1);
        if (init) {
            l.setText(titleId);
            initSpinnerForListAdapter(s, tp, bAdapter);
        } else
            setInitListSpinnerValue(s);

        if (isEnabled != null && !isEnabled.isEnabled())
            set_enable = false;

        l.setEnabled(set_enable);
        s.setEnabled(set_enable);
        vv.setEnabled(set_enable);
        return vv;
    }


    /**
     * Skin rows take no enabled callback, so this method leaves the enabled state as it is.
     */
    public ViewGroup loadSpinnerForSkin(final boolean init, final ViewGroup vv, final int titleId, final OPTIONS_TYPE tp,
                                        final BaseAdapter bAdapter) {
        Spinner s = vv.findViewById(R.id.spinner1);

        if (s != null && spinnerTouch1 != null)
            s.setOnTouchListener(spinnerTouch1);

        if (init) {
            TextView l = vv.findViewById(R.id.label1);
            l.setText(titleId);
            initSpinnerForSkinAdapter(s, tp, bAdapter);
        } else {
            setInitSkinSpinnerValue(s);
        }
        return vv;
    }

    /**
     * Underlines the value text and, for the three password options, installs the label click
     * counter before wiring the field. On a refresh setInitStringValue sets the text with the
     * watcher attached, so the stored value is written back, and a null field becomes an empty
     * string.
     */
    public ViewGroup loadString(final boolean init, final ViewGroup vv, final int titleId, final OPTIONS_TYPE tp) {
        final EditText e = vv.findViewById(R.id.value1);

        if (init) {
            e.setPaintFlags(e.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            TextView l = vv.findViewById(R.id.label1);
            switch (tp) {
                case string_sync_ftppass:
                case string_sync_sftppass:
                case string_sync_webdavpass:
                    // five quick clicks on the label switch the field to a visible password input
                    l.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: clicks at 0, 300, 600, 900 and 1200 ms, starting with the
                            // first ever click, give counts 1 to 5, and the fifth changes the
                            // field's input settings. A pause of more than a second resets the
                            // count to 0.
                            long ct = System.currentTimeMillis();
                            if (ct - clickCounterTime < 1000L || clickCounterTime == 0) {
                                clickCounterCount++;
                            } else
                                clickCounterCount = 0;
                            clickCounterTime = ct;
                            if (clickCounterCount >= 5) {
                                e.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            l.setText(titleId);
            initStringValue(e, tp);
        } else {
            setInitStringValue(e, tp);
        }

        return vv;
    }

    public ViewGroup loadSpinnerForPath(final boolean init, final ViewGroup vv, final int titleId, final OPTIONS_TYPE tp) {
        Spinner s = vv.findViewById(R.id.spinner1);

        if (s != null && spinnerTouch1 != null)
            s.setOnTouchListener(spinnerTouch1);

        if (init) {
            TextView l = vv.findViewById(R.id.label1);
            l.setText(titleId);
            initSpinnerForPathAdapter(s, tp);
        } else {
            setInitPathSpinnerValue(s);
        }
        return vv;
    }

    /**
     * Profile spinner adapter. The drop-down labels show slot numbers with an active or empty
     * marker computed at draw time, so they reflect saves and clears after notifyDataSetChanged.
     */
    public class ListArrayActionProfileAdapter extends ListArrayAdapter {
        public ListArrayActionProfileAdapter(@NonNull Context context, int resource, @NonNull String[] objects, @NonNull int[] value) {
            super(context, resource, objects, value);
        }

        @Override
        public View getDropDownView(int p, View c, ViewGroup g) {
            TextView v = (TextView) super.getDropDownView(p, c, g);
            if (v == null) {
                return null;
            }

            String n = Integer.toString(p + 1);

            // Row p stands for slot p + 1. The active marker takes priority over the empty check,
            // and any exception while checking leaves just the number.
            try {
                if (p + 1 == mainApp.prefs.intopt.lastLoadedProfile.getValue())
                    n += " " + mainApp.appContext.getString(R.string.profiles_active);
                else
                if (mainApp.prefs.profileExists1(TInternalOptions.PROFILE_NUMS.fromInt(p + 1)) == null)
                    n += " " + mainApp.appContext.getString(R.string.profiles_empty);
            } catch (Exception e) {
            }

            v.setText(n);

            setTextFieldProperty(v, TextViewType.medium);
            return v;
        }
    }

    /**
     * String adapter with a parallel int array of stored values. typeList carries the option the
     * row edits, and selNum holds the last chosen row for underlining.
     */
    public class ListArrayAdapter extends ArrayAdapter<String> {
        public OPTIONS_TYPE typeList = null;
        public int intValue [] = null;
        public int selNum = -1;

        public ListArrayAdapter(@NonNull Context context, int resource, @NonNull String[] objects, @NonNull int [] value) {
            super(context, resource, objects);
            intValue = value;
        }

        /**
         * Linear search returning the first row whose value equals i, or 0 when none does.
         * Example: with values {25, 50, 100}, 50 gives 1 and 75 gives 0.
         */
        public int getPositionByInt(int i) {
            for (int j = 0; j < intValue.length; j++)
                if (intValue[j] == i)
                    return j;
            return 0;
        }

        /**
         * Direct index into intValue; a position past its end throws
         * ArrayIndexOutOfBoundsException.
         */
        public int getValueByPosition(int p) {
            return intValue[p];
        }

        @Override
        public View getDropDownView(int p, View c, ViewGroup g) {
            TextView v = (TextView) super.getDropDownView(p, c, g);
            if (v == null) {
                return null;
            }
            // Recycled row views may still carry the underline from an earlier row, so the flag is
            // cleared first and set again only for selNum.
            int pp = v.getPaintFlags();
            pp &= ~Paint.UNDERLINE_TEXT_FLAG;
            if (selNum == p)
                pp |= Paint.UNDERLINE_TEXT_FLAG;;
            v.setPaintFlags(pp);

            setTextFieldProperty(v, TextViewType.medium);
            v.setTextColor(menuTextColor);

            return v;
        }

        @NonNull
        @Override
        public View getView(int i, @Nullable View v, @NonNull ViewGroup g) {
            TextView view = (TextView) super.getView(i, v, g);

            if (view == null) {
                return null;
            }

            setTextFieldProperty(view, TextViewType.medium);
            view.setTextColor(menuTextColor);

            // the enabled state comes from the nearest enclosing spinner
            ViewGroup pp = g;
            // Stops at the first BaseSpinner ancestor. If there is none, the row keeps
            // menuTextColor and its current enabled state.
            while (pp != null) {
                if (pp instanceof BaseSpinner) {
                    if (!pp.isEnabled()) {
                        view.setTextColor(menuDisableColor);
                        view.setEnabled(false);
                    } else
                        view.setEnabled(true);
                    break;
                }
                pp = (ViewGroup) pp.getParent();
            }

            view.invalidate();
            return view;
        }
    }

    /**
     * Font name adapter whose drop-down rows show each name in its own typeface from
     * mainApp.book.getFontExample on KitKat and later. typeFont tells the spinner listener which
     * font slot to write.
     */
    class FontArrayAdapter extends ArrayAdapter<String> {
        public OPTIONS_TYPE typeFont = OPTIONS_TYPE.fonts_text;
        public int selNum = -1;

        public FontArrayAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int p, View c, ViewGroup g) {
            TextView v = (TextView) super.getDropDownView(p, c, g);
            if (v == null)
                return null;

            v.setTextColor(menuTextColor);
            int pp = v.getPaintFlags();
            pp &= ~Paint.UNDERLINE_TEXT_FLAG;
            if (selNum == p)
                pp |= Paint.UNDERLINE_TEXT_FLAG;
            v.setPaintFlags(pp);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A null result from getFontExample leaves the row's default typeface.
                Typeface tt = mainApp.book.getFontExample(getItem(p), 0, false);
                if (tt != null)
                    v.setTypeface(tt);
            }
            setTextFieldProperty(v, TextViewType.medium);
            return v;
        }

        @Override
        public View getView(int p, View c, ViewGroup g) {
            // The closed spinner view is also built with the parent's getDropDownView, so it uses
            // the drop-down layout but gets neither the underline nor the preview typeface set in
            // the override above.
            TextView v = (TextView) super.getDropDownView(p, c, g);
            if (v == null) {
                Log.e("textView", "getView: ");
                return null;
            }

            setTextFieldProperty(v, TextViewType.medium);
            v.setTextColor(menuTextColor);
            return v;
        }
    }

    /**
     * Path adapter that maps a null path to row 0 in getPosition, matching the listener, which
     * stores null for row 0.
     */
    protected class PathArrayAdapter extends ArrayAdapter<String> {
        public OPTIONS_TYPE typePath = null;
        public int selNum = -1;

        public PathArrayAdapter(@NonNull Context context, int resource, @NonNull List<String> objects, OPTIONS_TYPE tp) {
            super(context, resource, objects);
            typePath = tp;
        }

        @Override
        public View getDropDownView(int p, View c, ViewGroup g) {
            TextView v = (TextView) super.getDropDownView(p, c, g);
            if (v == null) {
                return null;
            }
            v.setTextColor(menuTextColor);
            int pp = v.getPaintFlags();
            pp &= ~Paint.UNDERLINE_TEXT_FLAG;
            if (selNum == p)
                pp |= Paint.UNDERLINE_TEXT_FLAG;;
            v.setPaintFlags(pp);
            setTextFieldProperty(v, TextViewType.medium);
            return v;
        }

        /**
         * ArrayAdapter.getPosition returns -1 for unknown strings; only null is redirected to 0
         * here.
         */
        @Override
        public int getPosition(@Nullable String p) {
            if (p == null)
                return 0;
            return super.getPosition(p);
        }

        @NonNull
        @Override
        public View getView(int i, @Nullable View v, @NonNull ViewGroup g) {
            TextView view = (TextView) super.getDropDownView(i, v, g);

            if (view == null) {
                return null;
            }

            setTextFieldProperty(view, TextViewType.medium);
            view.setTextColor(menuTextColor);

            return view;
        }
    }

    /**
     * Skin adapter with the same null-to-row-0 rule. typeSkin tells the listener whether to call
     * the one-page or the two-page setter.
     */
    protected class SkinArrayAdapter extends ArrayAdapter<String> {
        public OPTIONS_TYPE typeSkin = OPTIONS_TYPE.skin_one;
        public int selNum = -1;

        public SkinArrayAdapter(@NonNull Context context, int resource,  @NonNull List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int p, View c, ViewGroup g) {
            TextView v = (TextView) super.getDropDownView(p, c, g);
            if (v == null) {
                return null;
            }
            v.setTextColor(menuTextColor);
            int pp = v.getPaintFlags();
            pp &= ~Paint.UNDERLINE_TEXT_FLAG;
            if (selNum == p)
                pp |= Paint.UNDERLINE_TEXT_FLAG;;
            v.setPaintFlags(pp);
            setTextFieldProperty(v, TextViewType.medium);
            return v;
        }

        @Override
        public int getPosition(@Nullable String p) {
            if (p == null)
                return 0;
            return super.getPosition(p);
        }

        @NonNull
        @Override
        public View getView(int i, @Nullable View v, @NonNull ViewGroup g) {
            TextView view = (TextView) super.getDropDownView(i, v, g);

            if (view == null) {
                return null;
            }

            setTextFieldProperty(view, TextViewType.medium);
            view.setTextColor(menuTextColor);

            return view;
        }
    }

    /**
     * Tag string for this dialog family, matching TYPE_DIALOG.settings from getTypeDialog.
     */
    @Override
    public String getTagDialog() {
        return "settings";
    }
}
