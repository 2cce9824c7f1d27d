/*
 * Serializable table that maps touch zones, gestures and hardware keys to command integers.
 * setDefault fills the table by converting finit.ECOMMANDS values through
 * TTapCommand.getIntByCommand. The arrays are created at full size with the object, but they hold
 * zeros until setDefault runs. keys is indexed directly by Android KeyEvent key codes, and the
 * quick panel defaults depend on mainApp.customDevice.
 */
package com.obrovex.prefs;

import android.view.KeyEvent;

import com.obrovex.mainApp;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.TTapCommand;

import java.io.Serializable;

public class TTaps implements Serializable {
    /**
     * 1 << 16 = 65536, a value with only bit 16 set.
     */
    public static final int KEYCODE_CONFIG = (1 << 16);
    /**
     * Taken from the platform at class load. keys is sized to this value, so its valid indices run
     * from 0 to KEYCODE_SUPPORTED_MAX - 1.
     */
    public static final int KEYCODE_SUPPORTED_MAX = KeyEvent.getMaxKeyCode();

    /**
     * Nine slots each for short and long taps. setDefault writes every one of them.
     */
    public int[] shortTaps = new int[9];
    public int[] longTaps = new int[9];
    public int[] doubleSwipe = new int[4];
    public int[] quickPanel1 = new int[10];

    public int shortDoubleTap;
    public int longDoubleTap;
    public int thirdTap;
    public int header;
    public int status;

    public int verticalSwipe = 0; // 0 - off, 1 - progress value
    public boolean horizontalSwipeDisable = false;

    /**
     * setDefault resets every entry to 0 before assigning the default key commands.
     */
    public int[] keys = new int[KEYCODE_SUPPORTED_MAX];


    /**
     * Overwrites every tap, long-tap, double-swipe and quick-panel slot and all five single
     * gesture fields. It then clears keys and maps a fixed set of key codes. verticalSwipe and
     * horizontalSwipeDisable are left unchanged.
     */
    public void setDefault() {
        // Indices 0 and 3 go back a page, and the chain below sends 2, 5, 6, 7 and 8 forward.
        shortTaps[0] = shortTaps[3] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_prev_page);
        shortTaps[1] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_quickpanel);
        shortTaps[8] =
        shortTaps[7] =
        shortTaps[6] =
        shortTaps[5] =
        shortTaps[2] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_next_page);
        shortTaps[4] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_main_menu);

        longTaps[8] =
        longTaps[7] =
        longTaps[6] =
        longTaps[5] =
        longTaps[4] =
        longTaps[3] =
        longTaps[2] =
        longTaps[1] =
        longTaps[0] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_nothins);


        doubleSwipe[0] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_forward);
        doubleSwipe[1] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_backward);
        doubleSwipe[2] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_quickpanel);
        doubleSwipe[3] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_change_daynight);

        shortDoubleTap = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_fullscreen);
        longDoubleTap = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_dictionary);
        thirdTap = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_quickpanel);

        header = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_nothins);
        status = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_gotopercent);

        // Quick panel slots use the two-argument getIntByCommand with true, unlike every other
        // slot here.
        quickPanel1[0] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_prev_content, true);
        quickPanel1[1] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_next_content, true);
        quickPanel1[2] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_open_recent, true);

        // On devAll0 devices, slots 3 and 4 get shortcut and fix orientation. Any other device
        // type gets left and right rotate instead.
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0) {
            quickPanel1[3] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_shortcut, true);
            quickPanel1[4] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_fix_orientation, true);
        } else {
            quickPanel1[3] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_leftrotate, true);
            quickPanel1[4] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_rightrotate, true);
        }

        quickPanel1[5] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_nothins, true);
        quickPanel1[6] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_nothins, true);
        quickPanel1[7] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_nothins, true);
        quickPanel1[8] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_nothins, true);
        quickPanel1[9] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_nothins, true);

        // Clears every key first, so codes not assigned below end as 0 and earlier mappings are
        // dropped.
        for (int i = 0; i < KEYCODE_SUPPORTED_MAX; i++) {
            keys[i] = 0;
        }

        keys[KeyEvent.KEYCODE_1] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_fullscreen);
        // Chained: both F2 and 2 toggle day and night.
        keys[KeyEvent.KEYCODE_F2] =
        keys[KeyEvent.KEYCODE_2] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_change_daynight);

        keys[KeyEvent.KEYCODE_3] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_autoscroll);

        keys[KeyEvent.KEYCODE_4] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_inc_font);
        keys[KeyEvent.KEYCODE_5] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_dec_font);
        keys[KeyEvent.KEYCODE_6] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_toc);

        keys[KeyEvent.KEYCODE_7] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_inc_backlight_all);
        keys[KeyEvent.KEYCODE_8] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_dec_backlight_all);

        keys[KeyEvent.KEYCODE_9] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_open_recent);
        keys[KeyEvent.KEYCODE_0] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_open_file);

        keys[KeyEvent.KEYCODE_DPAD_DOWN] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_next_item);
        keys[KeyEvent.KEYCODE_DPAD_UP] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_prev_item);

        // Four keys, volume down among them, go forward. The three keys below, volume up among
        // them, go back.
        keys[KeyEvent.KEYCODE_PAGE_DOWN] =
        keys[KeyEvent.KEYCODE_SPACE] =
        keys[KeyEvent.KEYCODE_DPAD_RIGHT] =
        keys[KeyEvent.KEYCODE_VOLUME_DOWN] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_next_page);

        keys[KeyEvent.KEYCODE_PAGE_UP] =
        keys[KeyEvent.KEYCODE_DPAD_LEFT] =
        keys[KeyEvent.KEYCODE_VOLUME_UP] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_prev_page);

        // DPAD center, menu and enter all open the main menu.
        keys[KeyEvent.KEYCODE_DPAD_CENTER] =
        keys[KeyEvent.KEYCODE_MENU] =
        keys[KeyEvent.KEYCODE_ENTER] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_main_menu);


        keys[KeyEvent.KEYCODE_MOVE_HOME] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_start_document);
        keys[KeyEvent.KEYCODE_MOVE_END] = TTapCommand.getIntByCommand(finit.ECOMMANDS.command_end_document);
    }
}
