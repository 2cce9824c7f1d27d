/*
 * Builds four lookup tables, each turning the ordinal of an enum constant into a small case number
 * that a switch over that enum can branch on. The tables cover the selection modes of
 * EngBookMyType.TAL_SCREEN_SELECTION_MODE, the flags of finit.EFLAG_MOUSE, the
 * TCommands.TAP_ON_RESULT values and the finit.ECOMMANDS commands. Each table is allocated and
 * then filled entry by entry inside the class initialiser, and nothing here writes them again
 * afterwards. A constant that is not listed keeps slot value 0, which no case number uses, and a
 * listed constant that cannot be resolved is skipped without stopping the rest of the load.
 */
package com.obrovex.utils;

import com.obrovex.engbook.forpublic.EngBookMyType;

// Maps enum ordinals to case indexes for the switch statements in TCommands
class TCommands$1 {
    /**
     * Sized by values().length, so there is one int per constant and any ordinal the enum can
     * return is a valid index. Java zero-fills new arrays, so every slot starts at 0, meaning "no
     * listed case". This table is created in its declaration; static initialisers run in textual
     * order, so it already exists when the static block below starts filling it.
     */
    static final int[] $SwitchMap$com$neverland$engbook$forpublic$EngBookMyType$TAL_SCREEN_SELECTION_MODE = new int[EngBookMyType.TAL_SCREEN_SELECTION_MODE.values().length];
    /**
     * A blank static final with no initialiser: it must be assigned exactly once in the static
     * block, and that assignment has to come before the first store into it, or the class would
     * not compile.
     */
    static final int[] $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE;
    /**
     * Allocated in the static block just before its seven entries are stored.
     */
    static final int[] $SwitchMap$com$neverland$utils$TCommands$TAP_ON_RESULT;
    /**
     * The largest table, allocated in the static block before its entries; the static block stores
     * one hundred and fourteen case numbers into it.
     */
    static final int[] $SwitchMap$com$neverland$utils$finit$ECOMMANDS;

    static {
        // The static block runs once, when the class is first initialised, and the JVM holds other
        // threads back until class initialisation finishes, so a reader never sees a half-filled
        // table. Every store sits in its own try so that one failure touches only that one slot.
        try {
            // A switch on a mode m reads this table at m.ordinal() and jumps to the case with that
            // number, so START reaches case 1 whatever position START has in its enum. Calling
            // ordinal() on a null mode throws NullPointerException before the table is read.
            $SwitchMap$com$neverland$engbook$forpublic$EngBookMyType$TAL_SCREEN_SELECTION_MODE[EngBookMyType.TAL_SCREEN_SELECTION_MODE.START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // If DICTIONARY no longer exists in the enum at run time, resolving it throws
        // NoSuchFieldError; the empty catch drops just this entry, its slot stays 0, and END, NONE
        // and CLEAR still receive 3, 4 and 5.
        try {
            $SwitchMap$com$neverland$engbook$forpublic$EngBookMyType$TAL_SCREEN_SELECTION_MODE[EngBookMyType.TAL_SCREEN_SELECTION_MODE.DICTIONARY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$engbook$forpublic$EngBookMyType$TAL_SCREEN_SELECTION_MODE[EngBookMyType.TAL_SCREEN_SELECTION_MODE.END.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // Case numbers follow the order of the stores here, not the ordinals: NONE gets 4 even
            // if it were the first constant of its enum.
            $SwitchMap$com$neverland$engbook$forpublic$EngBookMyType$TAL_SCREEN_SELECTION_MODE[EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            // CLEAR takes 5, the last number for this table. If the enum holds a constant not
            // listed above, its slot remains 0 and the switch reading it falls to its default
            // branch, or to no branch at all.
            $SwitchMap$com$neverland$engbook$forpublic$EngBookMyType$TAL_SCREEN_SELECTION_MODE[EngBookMyType.TAL_SCREEN_SELECTION_MODE.CLEAR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // Allocated only now, after the first table is filled; its length again comes from
        // values().length, so the next twenty stores all land inside it.
        $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE = new int[finit.EFLAG_MOUSE.values().length];
        try {
            // mouse_dictionary maps to case 1; the numbers then rise by one with each store, up to
            // 20.
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_dictionary.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_tap.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_double_tap.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_long_double_tap.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_long_tap.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            // The two third-tap flags get 6 and 7, just after the long and double tap flags at 3
            // to 5.
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_third_tap.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_third_long_tap.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            // mouse_zoom gets 8. The swipe flags are not contiguous: the two double swipes take 9
            // and 10, mouse_swipe_x takes 13 and mouse_swipe_y takes 20, because numbering follows
            // store order only.
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_zoom.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_double_swipe_y.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_double_swipe_x.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            // The border flags are split as well: up and down get 11 and 12, while right and left
            // get 17 and 18 further on. The split does no harm, because each case number is only a
            // label a switch compares against.
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_up_border.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_down_border.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_swipe_x.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            // The three backlight change flags take 14, 15 and 16 in the order all, left, right.
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_backlight_change_all.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_backlight_change_left.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_backlight_change_right.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_right_border.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_left_border.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            // mouse_item_scroll gets 19, leaving 20 for the last flag below.
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_item_scroll.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            // Last entry of this table: if all twenty flags resolve, twenty slots hold the
            // distinct values 1 to 20 and every other slot holds 0.
            $SwitchMap$com$neverland$utils$finit$EFLAG_MOUSE[finit.EFLAG_MOUSE.mouse_swipe_y.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        // Sized from the enum nested in TCommands, so it matches however many TAP_ON_RESULT
        // constants there are.
        $SwitchMap$com$neverland$utils$TCommands$TAP_ON_RESULT = new int[TCommands.TAP_ON_RESULT.values().length];
        try {
            // IS_IMAGE, IS_LINK and IS_TABLE get 1, 2 and 3. Each constant has its own ordinal and
            // is stored once, so two results can never land in the same slot.
            $SwitchMap$com$neverland$utils$TCommands$TAP_ON_RESULT[TCommands.TAP_ON_RESULT.IS_IMAGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$TCommands$TAP_ON_RESULT[TCommands.TAP_ON_RESULT.IS_LINK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$TCommands$TAP_ON_RESULT[TCommands.TAP_ON_RESULT.IS_TABLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // DICT, SELECTDICT and SELECT take 4, 5 and 6 as three separate cases, so a switch can
            // tell them apart even though their names overlap.
            $SwitchMap$com$neverland$utils$TCommands$TAP_ON_RESULT[TCommands.TAP_ON_RESULT.DICT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$TCommands$TAP_ON_RESULT[TCommands.TAP_ON_RESULT.SELECTDICT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$TCommands$TAP_ON_RESULT[TCommands.TAP_ON_RESULT.SELECT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            // EMPTY_PLACE closes this table at 7.
            $SwitchMap$com$neverland$utils$TCommands$TAP_ON_RESULT[TCommands.TAP_ON_RESULT.EMPTY_PLACE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // Allocated just before the longest run of stores, one per command, numbered 1 to 114 in
        // the order listed.
        $SwitchMap$com$neverland$utils$finit$ECOMMANDS = new int[finit.ECOMMANDS.values().length];
        try {
            // The page commands take 1 and 2, and the item commands below take 3 and 4, so
            // command_next_item leads to case 3.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_next_page.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_prev_page.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_next_item.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_prev_item.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            // The font pair is numbered decrease first, 5, then increase, 6.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_dec_font.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_inc_font.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            // Six backlight commands follow in dec and inc pairs: all 7 and 8, left 9 and 10,
            // right 11 and 12.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_dec_backlight_all.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_inc_backlight_all.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_dec_backlight_left.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_inc_backlight_left.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_dec_backlight_right.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_inc_backlight_right.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            // The autoscroll speed pair takes 13 and 14; command_autoscroll itself is listed much
            // later and gets 42.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_autoscroll_speed_dec.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_autoscroll_speed_inc.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_goto_pos.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            // The interline pair is listed increase first, so command_inc_interline gets 16 and
            // command_dec_interline 17, the reverse of the font pair; this order only fixes the
            // labels and changes no behaviour.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_inc_interline.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_dec_interline.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_change_daynight.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_options.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_main_menu.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_hide.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_goto2home.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            // The three wait commands do not sit together: command_wait_backup gets 23,
            // command_exitreset 24, command_wait_restore 25 and command_wait_bookmarksync 26.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_wait_backup.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_exitreset.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_wait_restore.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_wait_bookmarksync.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_exit.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_fullscreen.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            // Document start and end take 29 and 30, apart from the page pair at 1 and 2.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_start_document.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_end_document.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_clear_all_selected.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_select_all.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_dictionary.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_create_debug.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            // command_backward gets 35 and command_forward 36, with command_gotostack next at 37.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_backward.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_forward.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_gotostack.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_search.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_toc.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_showimage.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_gotopercent.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_autoscroll.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_next_content.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_prev_content.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            // Save and load profile take 45 and 46; the numbered profile loads appear later at 54
            // to 62.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_save_profile.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_load_profile.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_editini.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_bookinfo.ordinal()] = 48;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_quickpanel.ordinal()] = 49;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_shortcut.ordinal()] = 50;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_fix_orientation.ordinal()] = 51;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_next_search.ordinal()] = 52;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_prev_search.ordinal()] = 53;
        } catch (NoSuchFieldError e) {}
        try {
            // The nine numbered profile loads run in sequence, so command_load_profile_k maps to
            // 53 + k; for example command_load_profile_5 gives 53 + 5 = 58.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_load_profile_1.ordinal()] = 54;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_load_profile_2.ordinal()] = 55;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_load_profile_3.ordinal()] = 56;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_load_profile_4.ordinal()] = 57;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_load_profile_5.ordinal()] = 58;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_load_profile_6.ordinal()] = 59;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_load_profile_7.ordinal()] = 60;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_load_profile_8.ordinal()] = 61;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_load_profile_9.ordinal()] = 62;
        } catch (NoSuchFieldError e) {}
        try {
            // Reading and writing the sync position take 63 and 64, and command_goto_sync follows
            // at 66 after command_open_prevfile at 65.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_read_syncposition.ordinal()] = 63;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_write_syncposition.ordinal()] = 64;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_open_prevfile.ordinal()] = 65;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_goto_sync.ordinal()] = 66;
        } catch (NoSuchFieldError e) {}
        try {
            // The three rotation commands take 67, 68 and 70; another command sits between them at
            // 69.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_leftrotate.ordinal()] = 67;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_rotate180.ordinal()] = 68;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_onyx_backlight_menu.ordinal()] = 69;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_rightrotate.ordinal()] = 70;
        } catch (NoSuchFieldError e) {}
        try {
            // Moving to the next or previous profile takes 71 and 72, separate from the numbered
            // loads.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_next_profile.ordinal()] = 71;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_prev_profile.ordinal()] = 72;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_top100.ordinal()] = 73;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_reloadbook.ordinal()] = 74;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_src_edit.ordinal()] = 75;
        } catch (NoSuchFieldError e) {}
        try {
            // The open commands run from command_open_book at 76 to command_open_documenttree at
            // 82, with command_open_bookbookmark right after at 83.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_open_book.ordinal()] = 76;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_open_file.ordinal()] = 77;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_open_recent.ordinal()] = 78;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_open_library.ordinal()] = 79;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_open_opds.ordinal()] = 80;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_open_networkstorage.ordinal()] = 81;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_open_documenttree.ordinal()] = 82;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_open_bookbookmark.ordinal()] = 83;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_favorites.ordinal()] = 84;
        } catch (NoSuchFieldError e) {}
        try {
            // Cite and bookmark commands are spread out: command_add_cite 85,
            // command_edit_bookmark 88, the quick bookmark and quick cite 89 and 90,
            // command_add_bookmark 91 and command_viewbookmarks 92.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_add_cite.ordinal()] = 85;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_edit_opds.ordinal()] = 86;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_edit_storage.ordinal()] = 87;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_edit_bookmark.ordinal()] = 88;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_add_quickbookmark.ordinal()] = 89;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_add_quickcite.ordinal()] = 90;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_add_bookmark.ordinal()] = 91;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_viewbookmarks.ordinal()] = 92;
        } catch (NoSuchFieldError e) {}
        try {
            // The tts commands take 93 to 104: prev and next 93 and 94, the three play or pause
            // forms 95 to 97, then inc and dec pairs for speed, tone and volume at 98 to 103.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_tts_prev.ordinal()] = 93;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_tts_next.ordinal()] = 94;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_tts_playpause.ordinal()] = 95;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_tts_pause.ordinal()] = 96;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_tts_play.ordinal()] = 97;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_tts_incspeed.ordinal()] = 98;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_tts_decspeed.ordinal()] = 99;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_tts_inctone.ordinal()] = 100;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_tts_dectone.ordinal()] = 101;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_tts_incvolume.ordinal()] = 102;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_tts_decvolume.ordinal()] = 103;
        } catch (NoSuchFieldError e) {}
        try {
            // command_tts comes after all its variants and gets 104, so it is a case of its own.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_tts.ordinal()] = 104;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_send_log.ordinal()] = 105;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_block_touch.ordinal()] = 106;
        } catch (NoSuchFieldError e) {}
        try {
            // command_backup 107, command_restore 110 and command_bookmarksync 111 are distinct
            // from the wait commands at 23, 25 and 26, so a switch can handle the two kinds apart.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_backup.ordinal()] = 107;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_cardchange.ordinal()] = 108;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_reset.ordinal()] = 109;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_restore.ordinal()] = 110;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_bookmarksync.ordinal()] = 111;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_onyx_refresh.ordinal()] = 112;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_scan_library.ordinal()] = 113;
        } catch (NoSuchFieldError e) {}
        try {
            // Final store, case 114. Any command in the enum that is not listed here keeps 0 and
            // gets no case of its own.
            $SwitchMap$com$neverland$utils$finit$ECOMMANDS[finit.ECOMMANDS.command_delete_scan_library.ordinal()] = 114;
        } catch (NoSuchFieldError e) {}
    }
}
