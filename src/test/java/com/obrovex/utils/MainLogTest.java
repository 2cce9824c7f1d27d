package com.obrovex.utils;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MainLogTest {

    // The log goes to logcat, which sendLog saves; important lines stand out at error level.
    @Test
    public void importantLinesAreErrors() {
        ShadowLog.clear();
        MainLog.logMessage("app", "initAll", false);
        MainLog.logMessage("app", "except read provider", true);
        MainLog.logMessage("base", null, false);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("app");
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("initAll", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("null", ShadowLog.getLogsForTag("base").get(0).msg);
    }
}
