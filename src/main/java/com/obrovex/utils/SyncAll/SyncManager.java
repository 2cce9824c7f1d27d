/*
 * Coordinates network sync so that only one read or write runs at a time, by keeping a small state
 * machine behind a single lock. Callers ask requestOperation for each step and go ahead only on
 * access: a write runs wait, net_write_command, net_write_start, then net_write_ok or
 * net_write_error back to wait. A read runs net_read_command (or the reset form), net_read_start,
 * then no_new, error or goto_new back to wait. A read that finds a newer position hands it to the
 * active main activity on the UI thread. The class also registers and unregisters a connectivity
 * broadcast receiver.
 */
package com.obrovex.utils.SyncAll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.TMainActivity;

public class SyncManager {
    private final static String TAG = "sync";

    /**
     * Turns every message from log(s, error) on or off.
     */
    public static boolean LOGSYNCSUPPORT = true;
    private static final boolean USE_NETWORK_RECEIVER = true;

    public enum RESULT {
        access, denied, denied_but_not_error
    }

    /**
     * Serves as the monitor for requestOperation, so the state and write fields below change only
     * while it is held.
     */
    private final String syncObject = "";
    /**
     * Starts at -100, so the first write command passes unless its position is also -100.
     */
    private long lastWritePosition = -100;
    /**
     * A write error sets this back to 0, which lets the next write for an unchanged position pass
     * at once, because curTime - 0 is well over 60000.
     */
    private long lastWriteTime = 0;
    private long lastOperationTime = 0;

    public enum STATE {wait, net_read_command, net_read_command_resetfornew, net_read_start, net_read_no_new, net_read_goto_new, net_read_error,
                       net_write_command, net_write_start, net_write_ok, net_write_error,}
    private STATE currentState = STATE.wait;

    private BroadcastReceiver mNetworkReceiver = null;

    public SyncManager() {
    }

    /**
     * Returns true only when position is not -1 and the main activity exists and is active. On a
     * worker thread true means the jump was posted, not that it ran. Any exception is printed and
     * the result stays false.
     */
    public static boolean gotoNewPosition(final int position) {
        boolean result = false;

        if (position != -1) {
            try {
                if (mainApp.mainActivity != null && mainApp.mainActivity.isActive) {
                    final TMainActivity activity = mainApp.mainActivity;

                    // Compares the caller with the main looper's thread, so openGoto always runs
                    // on the UI thread.
                    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openGoto(activity, position);
                            }
                        });
                    } else {
                        openGoto(activity, position);
                    }
                    result = true;
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return result;
    }

    private static void log(String s) {
        log(s, false);
    }

    private static void log(String s, boolean error) {
        if (LOGSYNCSUPPORT) {
            MainLog.logMessage(SyncManager.TAG, s, error);
        }
    }

    /**
     * Clears any open dialog first, so the goto command is not issued behind it.
     */
    private static void openGoto(final TMainActivity activity, final int position) {
        if (mainApp.getActiveDialog() != null) {
            activity.clearActiveDialog();
        }
        mainApp.commands.commandSystem(finit.ECOMMANDS.command_goto_sync, position);
    }

    /**
     * The null check on mNetworkReceiver keeps a second call from registering a second receiver; a
     * null ctx does nothing.
     */
    public void regReceiver1(Context ctx) {
        if (SyncManager.USE_NETWORK_RECEIVER) {
            if (mNetworkReceiver == null && ctx != null) {
                log("regReceiver1");
                mNetworkReceiver = new NetworkChangeReceiver();
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                ctx.registerReceiver(mNetworkReceiver, filter);
            }
        }
    }

    /**
     * Checks each requested step against currentState and moves the state forward on access.
     * Denied means the step is out of order; denied_but_not_error means it was refused on purpose
     * and need not be reported. Each result is logged.
     */
    public RESULT requestOperation(STATE action, long writePos, String filename, String bookName) {
        synchronized (syncObject) {
            RESULT result = RESULT.denied;
            long curTime = System.currentTimeMillis();
            final STATE prevState = currentState;

            switch (action) {
                case net_write_command:
                    if (currentState == STATE.wait) {
                        // Throttles repeat writes of the same position. Example: last write at
                        // position 500 at time t; a request for 500 at t+30000 gets
                        // denied_but_not_error, and one at t+60000 gets access.
                        if (writePos != lastWritePosition || (curTime - lastWriteTime) >= 60000) {
                            lastWriteTime = curTime;
                            lastWritePosition = writePos;
                            currentState = STATE.net_write_command;
                            result = RESULT.access;
                        } else {
                            result = RESULT.denied_but_not_error;
                        }
                    }
                    break;
                case net_write_start:
                    if (currentState == STATE.net_write_command) {
                        currentState = STATE.net_write_start;
                        result = RESULT.access;
                    }
                    break;
                case net_read_command_resetfornew:
                case net_read_command:
                    // A plain read command while a write is under way is refused without error. In
                    // other non-wait states, such as net_read_start, it stays denied.
                    if (action == STATE.net_read_command) {
                        switch (currentState) {
                            case net_write_command:
                            case net_write_start:
                            case net_write_ok:
                            case net_write_error:
                                result = RESULT.denied_but_not_error;
                                break;
                        }
                    }

                    // a reset request switches to reading whatever the current state is
                    if (action == STATE.net_read_command_resetfornew || currentState == STATE.wait) {
                        currentState = STATE.net_read_command;
                        result = RESULT.access;
                    }
                    break;
                case net_read_start:
                    if (currentState == STATE.net_read_command) {
                        currentState = STATE.net_read_start;
                        result = RESULT.access;
                    }
                    break;
                case net_write_ok:
                case net_write_error:
                    // net_write_error falls through into the shared branch below, so all four end
                    // steps return to wait with access, whatever the current state.
                    if (action == SyncManager.STATE.net_write_error) {
                        lastWriteTime = 0;
                    }
                case net_read_no_new:
                case net_read_error:
                    currentState = STATE.wait;
                    result = RESULT.access;
                    break;
                case net_read_goto_new:
                    // Always returns to wait, but jumps only when the read had reached
                    // net_read_start and a real position came back. Access does not depend on
                    // whether gotoNewPosition succeeded.
                    if (prevState == STATE.net_read_start && writePos != -1) {
                        gotoNewPosition((int) writePos);
                        result = RESULT.access;
                    }
                    currentState = STATE.wait;
                    break;
            }

            // When filename is null, a space character is appended instead of the name.
            log("action: " + action.toString() + (result == RESULT.access ? " ok " : " error ") + (filename != null ? "(" + filename + ") " : ' '));
            if (result != RESULT.access) {
                log("prev: " + prevState.toString(), true);
                log("state: " + currentState.toString());
            } else {
                switch (action) {
                    case net_read_command:
                    case net_write_command:
                    case net_read_command_resetfornew:
                        log("book: " + bookName);
                        break;
                }
            }

            return result;
        }
    }

    /**
     * stop is called even when ctx is null. Unregistering and clearing the field need a ctx, so a
     * later call with one can still unregister.
     */
    public void unregReceiver1(Context ctx) {
        if (SyncManager.USE_NETWORK_RECEIVER) {
            if (mNetworkReceiver != null) {
                ((NetworkChangeReceiver) mNetworkReceiver).stop(ctx);
            }

            if (mNetworkReceiver != null && ctx != null) {
                log("unregReceiver1");
                ctx.unregisterReceiver(mNetworkReceiver);
                mNetworkReceiver = null;
            }
        }
    }
}
