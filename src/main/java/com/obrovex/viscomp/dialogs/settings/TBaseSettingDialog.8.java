package com.obrovex.viscomp.dialogs.settings;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.viscomp.dialogs.TBaseDialog;

/**
 * Base for the settings dialogs. It fills spinners, text fields and switches from the current
 * values in mainApp.prefs. These helpers only read preferences and never write them back.
 */
public class TBaseSettingDialog extends TBaseDialog {

    /**
     * Selects the entry that matches the stored path for the adapter's typePath. The spinner's
     * adapter must be a PathArrayAdapter, or the cast throws ClassCastException.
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

        // A stored path that is not in the list, or a typePath other than the two handled, leaves
        // -1. Falling back to the first entry keeps the spinner from getting a negative position.
        if (curIdx < 0) curIdx = 0;

        curSpinner.setSelection(curIdx);
    }

    /**
     * Selects the entry that matches the stored one-page or two-page skin. The spinner's adapter
     * must be a SkinArrayAdapter, or the cast throws ClassCastException.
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

        // An unknown skin or an unhandled typeSkin falls back to the first entry, the same as for
        // paths.
        if (curIdx < 0) curIdx = 0;

        curSpinner.setSelection(curIdx);
    }

    /**
     * Shows the current string for type. Hints are drawn in menuDisableColor so they look
     * different from a real value.
     */
    void setInitStringValue(EditText mEditText, OPTIONS_TYPE type) {
        String curText = getCurrentString(type);

        APIWrap.setEditTextTint(mEditText);
        mEditText.setText(curText);
        mEditText.setHintTextColor(menuDisableColor);
    }

    /**
     * Sets the switch from the preference behind type. Any type without a case leaves the switch
     * unchecked. Several cases show the inverse of the stored value or test a single bit. Code
     * that stores a switch back has to apply the same mapping, or toggling the switch would flip
     * the wrong way.
     */
    void setInitSwitchValue(Switch curSwitch, OPTIONS_TYPE type) {
        boolean checked = false;

        switch (type) {
            case bool_page_reversestatus:
                checked = mainApp.prefs.options.statusReverse;
                break;

            case bool_page_progressinstatus:
                // Inverted: the switch is checked when progressFullLine is false.
                checked = ! mainApp.prefs.options.progressFullLine;
                break;

            case bool_status_bold:
                checked = mainApp.prefs.options.statusBold;
                break;

            case bool_color_usestatusback:
                // Stored as a number, and any nonzero value counts as on.
                checked = mainApp.prefs.getUseStatusBackColor0() != 0;
                break;

            case bool_page_separator:
                checked = mainApp.prefs.options.disableTurnBitmap1;
                break;

            case bool_page_contentprogress:
                checked = mainApp.prefs.options.contentOnProgress;
                break;

            case bool_status_minimal_margis:
                // For these bits of progressLineParam, a cleared bit means the item is on. Bits 4,
                // 0x100, 0x200, 0x400, 0x800, 0x1000, 1 and 2 all read as checked when zero. For
                // example, a value of 0x204 shows this switch and the visible-pages switch
                // unchecked, and the percent switch checked.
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
                // Bits 8, 0x2000 and 0x4000 use the opposite sense: the switch is checked when the
                // bit is set.
                checked = ((mainApp.prefs.options.progressLineParam & 8) != 0);
                break;

            case bool_page_header_underline:
                checked = ((mainApp.prefs.options.progressLineParam & 0x2000) != 0);
                break;

            case bool_page_header_center:
                checked = ((mainApp.prefs.options.progressLineParam & 0x4000) != 0);
                break;

            case bool_common_rotateonyxsystem:
                // Inverted: the switch is checked when rotate_onyx_usesystem is false.
                checked = ! mainApp.prefs.options.rotate_onyx_usesystem;
                break;

            case bool_common_systemstatusmenu:
                checked = mainApp.prefs.options.statusBarUseMenuColor;
                break;

            case bool_interface_adapteink:
                checked = mainApp.prefs.intopt.isEink;
                break;

            case bool_interface_usenotch:
                // Stored as a number, and any nonzero value counts as on.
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
                // Inverted: the switch is checked when ttsStopAfterTimer is false.
                checked = ! mainApp.prefs.options.ttsStopAfterTimer;
                break;

            case bool_ttsreadparagraph:
                checked = mainApp.prefs.options.ttsReadAllParagraph;
                break;

            case bool_ttsimage:
                checked = mainApp.prefs.options.ttsImage;
                break;

            case bool_ttsselecttext:
                // Only a value of exactly 1 shows as checked. Zero and every other value show
                // unchecked.
                checked = mainApp.prefs.options.ttsAddBMK == 1;
                break;

            // Although it is named list_, this type is shown as a switch backed by the boolean
            // ttsVolumeAsTrack.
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
                // Index order in font_bolds and font_italics is 0 text, 1 mono, 2 title, 3 flet, 4
                // custom1 and 5 custom2. Title and flet are swapped compared with the case order,
                // and both arrays need at least six elements.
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
                checked = mainApp.prefs.getActiveProfileColor().colors.clockUnderText;
                break;

            case bool_color_texturemodeX:
                // Bit 1 of the background mode drives X and bit 2 drives Y, and each switch is
                // checked when its bit is cleared. For example, a mode of 2 shows X checked and Y
                // unchecked.
                checked = (mainApp.prefs.getBackgroundMode() & 1) == 0;
                break;

            case bool_text_highlightbold:
                // getHighlightStyle takes 1 for bold, 2 for italic, 3 for bold italic and 4 for
                // code.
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
                // Inverted: the switch is checked when enableFB2AllSeries is false.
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
                // Only a value of exactly 1 shows as checked.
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
                // The EPUB, HTML and CHM "disable color" switches are all inverted. Each is
                // checked when its stored DisColor flag is false.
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
                // The left and right side backlight values are numbers, and any nonzero value
                // counts as on.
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

}
