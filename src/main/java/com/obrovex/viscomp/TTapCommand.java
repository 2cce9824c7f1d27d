package com.obrovex.viscomp;

import com.obrovex.mainApp;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit.ECOMMANDS;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TTapCommand {
    private static String[] arrNames = null, arrIconNames = null;
    private static int[] arrValues = null, arrIconValues = null;

    public static String[] getArrIconNames() {
        return arrIconNames;
    }

    public static int[] getArrIconValues() {
        return arrIconValues;
    }

    public static String[] getArrNames() {
        return arrNames;
    }

    public static int[] getArrValues() {
        return arrValues;
    }

    private static final ArrayList<TTAPInfo> allTaps = new ArrayList<>();
    private static final ArrayList<TTAPInfo> allIconTaps = new ArrayList<>();

    private static void add(int num, int titleId, ECOMMANDS comm) {
        allTaps.add(TTAPInfo.add(num, titleId, comm));
    }

    private static void add(int num, int titleId, ECOMMANDS comm, int icon) {
        allTaps.add(TTAPInfo.add(num, titleId, comm, icon));
    }

    public static void init() {

        add(0,0,ECOMMANDS.command_nothins);
        add(1,R.string.command_next_page,ECOMMANDS.command_next_page);
        add(2,R.string.command_prev_page,ECOMMANDS.command_prev_page);
        add(3,R.string.command_next_item,ECOMMANDS.command_next_item);
        add(4,R.string.command_prev_item,ECOMMANDS.command_prev_item);
        add(5,R.string.command_main_menu,ECOMMANDS.command_main_menu);
        add(6,R.string.command_change_daynight,ECOMMANDS.command_change_daynight, R.string.font_icon_invert_colors);
        add(7,R.string.command_open_book,ECOMMANDS.command_open_book, R.string.font_icon_folder_open);
        add(8,R.string.command_fullscreen,ECOMMANDS.command_fullscreen, R.string.font_icon_fullscreen);
        add(9,R.string.command_backward,ECOMMANDS.command_backward, R.string.font_icon_arrow_back);
        add(10,R.string.command_forward,ECOMMANDS.command_forward, R.string.font_icon_arrow_forward);
        add(11,R.string.command_toc,ECOMMANDS.command_toc, R.string.font_icon_toc);
        add(12,R.string.command_next_content,ECOMMANDS.command_next_content, R.string.font_icon_last_page);
        add(13,R.string.command_prev_content,ECOMMANDS.command_prev_content, R.string.font_icon_first_page);
        add(14,R.string.command_options,ECOMMANDS.command_options, R.string.font_icon_settings1);
        add(15,R.string.command_info,ECOMMANDS.command_bookinfo, R.string.font_icon_info);
        add(16,R.string.command_quickpanel,ECOMMANDS.command_quickpanel);
        add(17,R.string.command_select_all,ECOMMANDS.command_select_all, R.string.font_icon_select_all);
        add(18,R.string.command_inc_backlight,ECOMMANDS.command_inc_backlight_all);
        add(19,R.string.command_dec_backlight,ECOMMANDS.command_dec_backlight_all);
        add(20,R.string.command_search,ECOMMANDS.command_search, R.string.font_icon_search);
        add(21,R.string.command_gotopercent,ECOMMANDS.command_gotopercent, R.string.font_icon_more_horiz);

        add(22,R.string.command_inc_font,ECOMMANDS.command_inc_font);
        add(23,R.string.command_dec_font,ECOMMANDS.command_dec_font);

        add(24,R.string.command_start_document,ECOMMANDS.command_start_document, R.string.font_icon_first_page);
        add(25,R.string.command_end_document,ECOMMANDS.command_end_document, R.string.font_icon_last_page);
        add(26,R.string.command_dictionary,ECOMMANDS.command_dictionary, R.string.font_icon_g_translate);
        add(27,R.string.command_shortcut,ECOMMANDS.command_shortcut, R.string.font_icon_push_pin);
        add(28,R.string.command_fixrotate,ECOMMANDS.command_fix_orientation, R.string.font_icon_screen_rotation);
        add(29,R.string.command_home,ECOMMANDS.command_hide);
        add(30,R.string.command_nextsearch,ECOMMANDS.command_next_search, R.string.font_icon_subdirectory_arrow_right);
        add(31,R.string.command_prevsearch,ECOMMANDS.command_prev_search, R.string.font_icon_subdirectory_arrow_left);

        add(32,R.string.command_load_profile1,ECOMMANDS.command_load_profile_1);
        add(33,R.string.command_load_profile2,ECOMMANDS.command_load_profile_2);
        add(34,R.string.command_load_profile3,ECOMMANDS.command_load_profile_3);
        add(35,R.string.command_load_profile4,ECOMMANDS.command_load_profile_4);
        add(36,R.string.command_load_profile5,ECOMMANDS.command_load_profile_5);
        add(37,R.string.command_load_profile6,ECOMMANDS.command_load_profile_6);
        add(38,R.string.command_load_profile7,ECOMMANDS.command_load_profile_7);
        add(39,R.string.command_load_profile8,ECOMMANDS.command_load_profile_8);
        add(40,R.string.command_load_profile9,ECOMMANDS.command_load_profile_9);

        add(41,R.string.command_load_previousebook,ECOMMANDS.command_open_prevfile, R.string.font_icon_reply_all);
        add(42,R.string.command_read_readpos,ECOMMANDS.command_read_syncposition, R.string.font_icon_cloud_download);
        add(43,R.string.command_write_readpos,ECOMMANDS.command_write_syncposition, R.string.font_icon_cloud_upload);
        add(44,R.string.command_autoscroll,ECOMMANDS.command_autoscroll, R.string.font_icon_play_arrow);
        add(45,R.string.command_next_profile,ECOMMANDS.command_next_profile, R.string.font_icon_format_indent_increase);
        add(46,R.string.command_prev_profile,ECOMMANDS.command_prev_profile, R.string.font_icon_format_indent_decrease);
        add(47,R.string.command_onyx_leftrotate,ECOMMANDS.command_leftrotate, R.string.font_icon_sync);
        add(48,R.string.command_onyx_rightrotate,ECOMMANDS.command_rightrotate, R.string.font_icon_autorenew);
        add(49,R.string.command_src_edit,ECOMMANDS.command_src_edit, R.string.font_icon_edit);

        add(50,R.string.command_open_file,ECOMMANDS.command_open_file, R.string.font_icon_sd_card);
        add(51,R.string.command_recent,ECOMMANDS.command_open_recent, R.string.font_icon_access_time);
        add(52,R.string.tooltip_menu_openbookmarkview,ECOMMANDS.command_open_bookbookmark, R.string.font_icon_forum);
        add(53,R.string.command_favorites,ECOMMANDS.command_favorites, R.string.font_icon_loyalty);
        add(54,R.string.command_opds,ECOMMANDS.command_open_opds, R.string.font_icon_public);
        add(55,R.string.tooltip_command_top100,ECOMMANDS.command_top100, R.string.font_icon_assessment);

        add(56,R.string.command_add_quickcite,ECOMMANDS.command_add_quickcite, R.string.font_icon_chat_bubble_outline);
        add(57,R.string.command_add_quickbookmark,ECOMMANDS.command_add_quickbookmark, R.string.font_icon_bookmark_border);
        add(58,R.string.tooltip_menu_citeadd,ECOMMANDS.command_add_cite, R.string.font_icon_chat_bubble_outline);
        add(59,R.string.tooltip_menu_bookmarkadd,ECOMMANDS.command_add_bookmark, R.string.font_icon_bookmark_border);
        add(60,R.string.tooltip_menu_allbookmarksview,ECOMMANDS.command_viewbookmarks, R.string.font_icon_collections_bookmark);

        add(61,R.string.command_block_touch,ECOMMANDS.command_block_touch, R.string.font_icon_touch_app);
        add(63,R.string.command_local_library,ECOMMANDS.command_open_library,R.string.font_icon_library_books);

        add(64,R.string.tooltip_menu_backlightautoonyx, ECOMMANDS.command_onyx_backlight_menu, R.string.font_icon_brightness_auto);
        add(65,R.string.tooltip_menu_tts, ECOMMANDS.command_tts, R.string.font_icon_headset);
        add(66,R.string.command_onyx_rotate180, ECOMMANDS.command_rotate180, R.string.font_icon_height);
        add(67,R.string.command_onyx_refresh, ECOMMANDS.command_onyx_refresh, R.string.font_icon_replay);
        add(68,R.string.tooltip_menu_openstorage, ECOMMANDS.command_open_networkstorage, R.string.font_icon_cloud);
    }

    public static void setCommandLang() {

        for (int i = allTaps.size() - 1; i > 0; i--)
            switch (allTaps.get(i).num) {
                case 27:
                case 28:
                    if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
                       allTaps.remove(i);
                    break;
                case 45:
                case 46:
                case 61:
                    if (!mainApp.prefs.intopt.proMode) allTaps.remove(i);
                    break;
                case 67:
                case 64:
                    if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) allTaps.remove(i);
                    break;
                case 65:
                    if (!mainApp.customDevice.supportTTS) allTaps.remove(i);
                    break;
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                    if (!mainApp.prefs.intopt.proMode) allTaps.remove(i);
                    break;
            }

        // the untitled entry gets a low character so it sorts first
        for (TTAPInfo tta : allTaps)
            if (tta.titleId == 0)  tta.titleStr = "\u0001";
            else
                tta.titleStr = mainApp.resources.getString(tta.titleId);

        Comparator<TTAPInfo> comparator = (TTAPInfo s1, TTAPInfo s2) -> {
                return s1.titleStr.toLowerCase().compareTo(s2.titleStr.toLowerCase());
        };
        Collections.sort(allTaps, comparator);
        allTaps.get(0).titleStr = mainApp.resources.getString(R.string.command_nothins);

        arrValues = new int[allTaps.size()];
        arrNames = new String[allTaps.size()];
        for (int i = 0; i < allTaps.size(); i++)  {
            arrValues[i] = allTaps.get(i).num;
            arrNames[i] = allTaps.get(i).titleStr;
        }
        allIconTaps.clear();
        for (int i = 0; i < allTaps.size(); i++) {
            if ((i == 0) || (allTaps.get(i).icon > 0))
                allIconTaps.add(allTaps.get(i));
        }

        arrIconValues = new int[allIconTaps.size()];
        arrIconNames = new String[allIconTaps.size()];

        for (int i = 0; i < allIconTaps.size(); i++) {
            arrIconValues[i] = allIconTaps.get(i).num;
            arrIconNames[i] = allIconTaps.get(i).titleStr;
        }

    }


    public static ECOMMANDS getCommandByInt(int num) {
        return getCommandByInt(num, false);
    }
    public static ECOMMANDS getCommandByInt(int num, boolean noText) {
        num = num & 0x0000FFFF;

        for (TTAPInfo r : allTaps)
            if (r.num == num) {
                if ((noText) && (r.icon <= 0) && (r.num != 0)) {
                    break;
                } else
                    return r.comm;
            }
        return ECOMMANDS.command_nothins;
    }

    public static int getIntByCommand(ECOMMANDS comm) {
        return getIntByCommand(comm, false);
    }
    public static int getIntByCommand(ECOMMANDS comm, boolean noText) {
        for (TTAPInfo r : allTaps)
            if (r.comm == comm) {
                if ((noText) && (r.icon <= 0) && (r.num != 0))
                    break;
                else
                    return r.num;
            }
        return 0;
    }

    public static TTAPInfo getTapInfoByInt(int num) {
        for (TTAPInfo r : allTaps)
            if (r.num == num) return r;

        return null;
    }


    public static final int TO_LEFT = 0;
    public static final int TO_RIGHT = 1;
    public static final int TO_TOP = 2;
    public static final int TO_DOWN = 3;
}
