package com.obrovex.libservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.TCustomDevice;

/**
 * Subclasses must set srvName before super.onCreate, because onCreate logs with it. onInit2 runs
 * before "Create" is logged.
 */
public abstract class BaseService extends Service {
    volatile boolean stopRequested = false;
    android.app.Service service;
    public Service self = this;
    PowerManager.WakeLock wakeLock = null;
    public String srvName;
    long lastNotifyTime, startTime;

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        onInit2();
        logMessage("Create");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logMessage("Destroy");
    }

    void onInit2() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        logMessage("Bind");
        return null;
    }

    public void logMessage(String m) {
        logMessageFlagged(m, false);
    }

    public void logMessageFlagged(String m, boolean flag) {
        MainLog.logMessage(srvName, m, flag);
    }

    /**
     * Does nothing while a lock is held. On failure wakeLock stays null, so a later call tries again.
     * Devices flagged onyx_old get a full lock instead of a partial one.
     */
    public void acquireWakeLock() {
        if (wakeLock != null) return;

        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old))
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getPackageName() + "#" + srvName);
            else
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName() + "#" + srvName);

            if (wakeLock != null) {
                wakeLock.acquire();
                logMessage("WAKELOCKTTS ON");
            }
        } catch (Exception e) {
            e.printStackTrace();
            wakeLock = null;
        }
    }

    /**
     * wakeLock is cleared even if release throws, so the next acquire creates a fresh lock.
     */
    public void releaseWakeLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
                logMessage("WAKELOCKTTS OFF");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        wakeLock = null;
    }
}
