package com.obrovex;

import androidx.work.impl.WorkManagerImpl;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric creates mainApp anew for every test in one JVM, where Android starts it once a
 * process; mainApp.onCreate initializes WorkManager, so the previous test's instance is dropped first.
 */
public class ResetWorkManager implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		WorkManagerImpl.setDelegate(null);
	}
}
