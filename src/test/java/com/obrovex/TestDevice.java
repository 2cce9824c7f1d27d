package com.obrovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.obrovex.viscomp.TMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The device the tests' app runs on: a mounted card, all-files access, a validated network.
 */
public final class TestDevice {

    private TestDevice() {
    }

    /**
     * A mounted card, and the all-files access the app asks for on Android 11 and up granted.
     */
    public static void mountStorage() {
        Application app = RuntimeEnvironment.getApplication();
        File storage = ShadowEnvironment.addExternalDir("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * mountStorage, then the launcher starts TMainActivity; its first messages are run.
     */
    public static ActivityController<TMainActivity> startReader() {
        mountStorage();
        ActivityController<TMainActivity> controller = Robolectric.buildActivity(TMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Runs the main looper until done holds (the engine's thread and workers run meanwhile), for
     * 20 s at most, and asserts that it holds.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long until = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        org.junit.Assert.assertTrue(done.call());
    }

    /**
     * mainApp without its start (a plain Application): its context and resources, and an active
     * network that is online and validated.
     */
    public static void goOnline() {
        Application app = RuntimeEnvironment.getApplication();
        mainApp.appContext = app;
        mainApp.resources = app.getResources();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }
}
