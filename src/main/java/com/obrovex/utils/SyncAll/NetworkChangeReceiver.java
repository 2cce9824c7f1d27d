/*
 * Reacts to connectivity broadcasts by polling network availability on the main looper every 500
 * ms, at most 20 times. Once the network is up, it unregisters the sync receiver through mainApp
 * and sends command_read_syncposition with argument 3. Each broadcast restarts the polling with a
 * fresh count, stop cancels it, and start does nothing.
 */
package com.obrovex.utils.SyncAll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private int cntCallback = 0;

    private static Handler networkHandler = new Handler(Looper.getMainLooper());

    /**
     * Together these allow up to 20 polls, the last about 10 seconds after the broadcast. Each
     * failed poll raises cntCallback and posts again only while the count is below 20.
     */
    private static int MAX_CALLBACK = 20;
    private static int WAIT_AFTER_RECEIVE = 500;

    public static boolean LOGSYNCSUPPORT = true;
    private static final String TAG = "syncncm";
    private static void log(String data) {
        log(data, false);
    }
    private static void log(String data, boolean err) {
        if (!LOGSYNCSUPPORT) return;
        MainLog.logMessage(TAG, data, err);
    }


    public void start(Context context) {
    }

    public void stop(Context context) {
        stopCallback();
    }

    private void startCallback() {
        // Cancelling first keeps repeated broadcasts from stacking pending runs, and it resets the
        // count.
        stopCallback();
        log("startCallback");
        networkHandler.postDelayed(syncReaderRun, WAIT_AFTER_RECEIVE);
    }

    private void stopCallback() {
        log("stopCallback");
        cntCallback = 0;
        networkHandler.removeCallbacks(syncReaderRun);
    }

    private Runnable syncReaderRun = new Runnable() {
        @Override
        public void run() {
            // Clears any other pending copy of this runnable before deciding whether to post
            // again.
            networkHandler.removeCallbacks(syncReaderRun);
            if (TCustomDevice.isNetworkAvailable()) {
                log("network available");
                mainApp.unregisterSyncReceiver(mainApp.mainActivity);
                mainApp.commands.commandSystem(finit.ECOMMANDS.command_read_syncposition, 3);
            } else {
                log("network unavailable "+cntCallback);
                cntCallback++;

                if (cntCallback < MAX_CALLBACK) {
                    networkHandler.postDelayed(syncReaderRun, WAIT_AFTER_RECEIVE);
                }
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // ok stays true when the intent or its network info is missing, so polling starts; only
        // info that reports no connection skips it.
        boolean ok = true;
        log("onReceive");
        try {
            if (intent != null) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    ok = networkInfo.isConnected();
                    log(networkInfo.toString());
                }
            }
        }catch (NullPointerException ignored) {
            ignored.printStackTrace();

        }
        if (ok) {
            startCallback();
        }
    }

}
