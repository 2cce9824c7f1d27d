package com.obrovex.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.obrovex.mainApp;

import java.lang.reflect.Method;

@TargetApi(29)
public class APIWrap29 {

    public static void startForegroundService(Intent intent) {
        mainApp.instance.startForegroundService(intent);
    }

    /**
     * Starts the foreground state with the service types its manifest entry declares (data sync,
     * media playback), which newer systems require.
     */
    public static void startForegroundServiceNotify(Service service, int id, Notification notify) {
        service.startForeground(id, notify, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
    }

    /**
     * Lets the app reach the non-public framework methods that the device code calls by
     * reflection. The runtime's exemption call is itself found by reflection through Class's own
     * methods. Failure is logged and leaves the restrictions as they were.
     */
    public static void hiddenAPIEnabled() {
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);

            Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", null);
            Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions", new Class[]{String[].class});

            Object runtime = getRuntime.invoke(null);
            setHiddenApiExemptions.invoke(runtime, new Object[]{new String[]{"L"}});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setLocalNightMode(AppCompatActivity activity, int mode) {
        activity.getDelegate().setLocalNightMode(mode);
    }

    public static void setDefaultNightMode(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
