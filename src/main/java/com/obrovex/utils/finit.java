/*
 * Holds app-wide constants and flags, and the enums that name reader commands, command results,
 * gesture, key and scroll kinds, status-line items, device kinds and on-screen info kinds. It also
 * has static helpers for lenient number parsing with a fallback default, interval formatting,
 * paths inside the app's private storage, and a per-character XOR transform of a string. The
 * helpers keep no state between calls. Several public static fields are not final, so a change to
 * one of them applies to the whole process.
 */
package com.obrovex.utils;

import android.content.Context;

@SuppressWarnings({"UnusedDeclaration","divzero"})
public class finit {

    public static final String CHORTCUT_SCHEME = "alreaderext";

    public static final float MIN_STATUS_MARGINS0 = 22.f;

    public static final int DETECT_EDGE_VALUE = 48;
    public static final int DETECT_ZOOM_VALUE = 33;
    public static final int DETECT_SWIPE_VALUE1 = 44;
    public static final int TAP_DETECT_WRONG_AREA0 = 12;

    // Not final, unlike the constants above, so any code can change it for the whole process; the
    // same holds for the fields just below and for the two flags further down.
    public static int MARGINS_VALUE = 240;



    public static int MAX_STACK_POINT = 16;
    public static boolean libraryOnlyOneBookInArchive = false;

    public enum ECOMMANDS {
        command_nothins,
        command_next_page,
        command_prev_page,
        command_next_item,
        command_prev_item,
        command_goto_pos,
        command_change_daynight,
        command_inc_font,
        command_dec_font,
        command_main_menu,
        command_open_book,
        command_hide,
        command_goto2home,
        command_wait_restore,
        command_wait_bookmarksync,
        command_wait_backup,
        command_exit,
        command_exitreset,
        command_reloadbook,
        command_inc_backlight_all,
        command_inc_backlight_left,
        command_inc_backlight_right,
        command_dec_backlight_all,
        command_dec_backlight_left,
        command_dec_backlight_right,
        command_fullscreen,
        command_start_document,
        command_end_document,
        command_clear_all_selected,
        command_select_all,
        command_dictionary,
        command_create_debug,
        command_inc_interline,
        command_dec_interline,
        command_backward,
        command_forward,
        command_gotostack,
        command_gotopercent,
        command_search,
        command_toc,
        command_showimage,
        command_next_content,
        command_prev_content,
        command_save_profile,
        command_load_profile,
        command_options,
        command_quickpanel,
        command_editini,
        command_bookinfo,
        command_shortcut,
        command_fix_orientation,
        command_next_search,
        command_prev_search,
        command_load_profile_1,
        command_load_profile_2,
        command_load_profile_3,
        command_load_profile_4,
        command_load_profile_5,
        command_load_profile_6,
        command_load_profile_7,
        command_load_profile_8,
        command_load_profile_9,
        command_open_prevfile,
        command_read_syncposition,
        command_write_syncposition,
        command_goto_sync,
        command_autoscroll,
        command_autoscroll_speed_dec,
        command_autoscroll_speed_inc,
        command_next_profile,
        command_prev_profile,
        command_leftrotate,
        command_rightrotate,
        command_rotate180,

        command_src_edit,

        command_open_file,
        command_open_recent,
        command_open_library,
        command_open_bookbookmark,
        command_open_documenttree,
        command_open_networkstorage,
        command_open_opds,
        command_favorites,
        command_edit_opds,
        command_top100,

        command_add_quickbookmark,
        command_add_bookmark,
        command_edit_bookmark,
        command_add_cite,
        command_add_quickcite,
        command_viewbookmarks,
        command_block_touch,
        command_scan_library,
        command_delete_scan_library,
        command_onyx_backlight_menu,

        command_send_log,

        command_tts,
        command_tts_incspeed,
        command_tts_decspeed,
        command_tts_inctone,
        command_tts_dectone,
        command_tts_playpause,
        command_tts_play,
        command_tts_pause,
        command_tts_prev,
        command_tts_next,
        command_tts_incvolume,
        command_tts_decvolume,

        command_bookmarksync,
        command_backup,
        command_restore,
        command_cardchange,
        command_reset,
        command_onyx_refresh,
        command_edit_storage

    }

    public enum ECOMMAND_RESULT {
        commres_stop,
        commres_may_be_repeat,
        commres_item_scroll,
        commres_backlight_change_all,
        commres_backlight_change_right,
        commres_backlight_change_left,
        commres_manual_v_scroll_next,
        commres_manual_v_scroll_prev,
        commres_auto_v_scroll_next,
        commres_auto_v_scroll_prev,
        commres_manual_h_scroll_next,
        commres_manual_h_scroll_prev,
        commres_auto_h_scroll_next,
        commres_auto_h_scroll_prev,
        commres_select,
        commres_select_dictionary,
        commres_dictionary,
        commres_error
    }

    public enum EVKIND {
        pages,
        position,
        wave
    }

    public enum EHKIND {
        shift_two,
        shift_new,
        shift_old,
        shift_left,
        shift_right,
        shift_wave

    }

    public enum EDIRECTION {
        dir_none,

        dir_to_left,
        dir_to_right,
        dir_to_up,
        dir_to_down
    }

    public enum EMODE {
        scroll_manual,
        scroll_auto
    }

    public enum EFLAG_MOUSE {
        mouse_unknown,

        mouse_tap,
        mouse_long_tap,
        mouse_long_tap_selectdict,
        mouse_double_tap,
        mouse_long_double_tap,

        mouse_swipe_x,
        mouse_swipe_y,
        mouse_double_swipe_x,
        mouse_double_swipe_y,

        mouse_zoom,

        mouse_left_border,
        mouse_right_border,
        mouse_up_border,
        mouse_down_border,

        mouse_third_tap,
        mouse_third_long_tap,

        mouse_v_scroll,
        mouse_h_scroll,
        mouse_item_scroll,
        mouse_backlight_change_all,
        mouse_backlight_change_left,
        mouse_backlight_change_right,
        mouse_dictionary,
        mouse_start_select,
        mouse_end_select,

        mouse_error
    }

    // A smaller gesture set than EFLAG_MOUSE: a single mouse_third replaces the two third-tap
    // values, and there are no select-dictionary, scroll, backlight, dictionary or selection
    // values.
    public enum EFLAG_MOUSE_FORDIALOG {
        mouse_unknown,

        mouse_tap,
        mouse_long_tap,
        mouse_double_tap,
        mouse_long_double_tap,

        mouse_swipe_x,
        mouse_swipe_y,
        mouse_double_swipe_x,
        mouse_double_swipe_y,

        mouse_zoom,

        mouse_left_border,
        mouse_right_border,
        mouse_up_border,
        mouse_down_border,

        mouse_third,

        mouse_error
    }

    public enum EFLAG_KEY {
        key_unknown,
        key_normal,
        key_repeat,
        key_error
    }

    // fromInt matches by declaration position (the ordinal), not by the value field. The two agree
    // for every constant here, 0 to 7, so inserting a constant before none would shift what
    // fromInt returns for the later numbers.
    public enum ESTATUSINFO {
        file(0),
        title(1),
        author(2),
        authortitle(3),
        chaptername(4),
        chapterpage(5),
        times(6),
        none(7)
        ;

        private final int value;

        ESTATUSINFO(int value) {
            this.value = value;
        }

        /**
         * Returns null for a number outside 0..7, such as fromInt(8) or fromInt(-1).
         */
        public static ESTATUSINFO fromInt(int n) {
            for (ESTATUSINFO b : ESTATUSINFO.values()) {
                if (b.ordinal() == n) {
                    return b;
                }
            }
            return null;
        }
    }

    public enum DEVICE_TYPE {
        devAll0,
        devOnyxOld,
        devOnyxMono,
        devOnyxColor,
        devEink
    }

    public enum SHOWINFOTYPE {
        fontSize,
        backlight,
        autoScrollTime,
        ttsSpeed,
        ttsPitch,
        exit,
        volume,
        scrollpercent,
        scrollpage,
        toast
    }

    public static boolean LOGKEYSUPPORT = true;
    public static boolean LOGMOUSESUPPORT = false;

    // Any parse failure returns defVal, including null, an empty string, surrounding spaces, or a
    // value past the int range such as "3000000000".
    public static int customStringToInt(String customValue, int defVal) {
        int res;
        try {
            res = Integer.parseInt(customValue);
        } catch (Exception e) {
            res = defVal;
        }
        return res;
    }

    // First tries the text as is. On failure it swaps the decimal separator and retries, so "1,5"
    // becomes "1.5" and parses to 1.5. Text that already has a dot gets its dots turned into
    // commas, which Float.parseFloat does not accept, so that path ends in defVal. Null returns
    // defVal at once.
    public static float customStringToFloat(String customValue, float defVal) {
        float res;
        try {
            res = Float.parseFloat(customValue);
        } catch (Exception e) {
            if (customValue == null)
                return defVal;
            boolean cont = customValue.indexOf('.') != -1;
            if (cont)
                customValue = customValue.replace('.', ',');
            else
                customValue = customValue.replace(',', '.');
            try {
                res = Float.parseFloat(customValue);
            } catch (Exception ignored) {
                res = defVal;
            }
        }
        return res;
    }

    // Returns the path of the app's private files directory itself; no file name is appended.
    public static String getRealFileName(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath();
    }

    // Resolves name inside the app's database directory; the file need not exist yet.
    public static String getRealDatabaseName(Context ctx, String name) {
        return ctx.getDatabasePath(name).getAbsolutePath();
    }

    // Formats a span in milliseconds as "d.HH:MM:SS", or as "HH:MM" when withoutseconds is set;
    // leftover milliseconds are dropped. For example, 90061000 ms gives 1 day with 3661000 left,
    // then 1 hour, 1 minute and 1 second, so "1.01:01:01".
    public static String getFormattedInterval(long interval, boolean withoutseconds) {
        StringBuilder sb = new StringBuilder(20);
        // Without seconds, spans under a minute are raised to one minute, so they never show
        // "00:00". Days are not split off, so hours can pass 24: 90000000 ms gives "25:00".
        if (withoutseconds && interval < 60000)
            interval = 60000;
        if (!withoutseconds) {
            long val = interval / (86400 * 1000);
            interval = interval % (86400 * 1000);
            sb.append(val);
            sb.append('.');
        }
        long val = interval / 3600000;
        interval = interval % 3600000;
        if (val < 10)
            sb.append('0');
        sb.append(val);
        sb.append(':');
        val = interval / 60000;
        interval = interval % 60000;
        if (val < 10)
            sb.append('0');
        sb.append(val);

        if (!withoutseconds) {
            sb.append(':');
            val = interval / 1000;
            if (val < 10)
                sb.append('0');
            sb.append(val);
        }
        return sb.toString();
    }

    // Null or empty input gives "". Each character is XORed with 0xe100 plus its index, so the key
    // differs by position: 'a' (0x61) becomes U+E161 at index 0 and U+E160 at index 1. XOR undoes
    // itself, so passing the output through again returns the input string.
    public static String WritePass(String in) {
        int off = 0xe100;

        if (in == null || in.length() <= 0)
            return "";

        StringBuilder res = new StringBuilder();
        for (int i = 0; i < in.length(); i++) {
            char c = (char) (in.charAt(i) ^ (off + i));
            res.append(c);
        }

        return res.toString();
    }
}
