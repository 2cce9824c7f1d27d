/*
 * Stores, in the app's preference fields, the component picked in a share chooser together with
 * the incoming intent's action and flags.
 */
package com.obrovex.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.obrovex.mainApp;

public class ShareBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName cn = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);

		// flattenToString gives the package and class joined by a slash.
		String cn1 = cn.flattenToString();
		String action = intent.getAction();
		int flags = intent.getFlags();
		
		if (cn1 != null) {
			mainApp.prefs.intopt.lastTextReceiverClass1 = cn1;
			mainApp.prefs.intopt.lastTextReceiverAction = action;
			mainApp.prefs.intopt.lastTextReceiverFlags = flags;
		}
	}   
}
