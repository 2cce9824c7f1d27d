package com.obrovex.ttsservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;

/**
 * Receives the media buttons (headset, Bluetooth, the media notification) that TTSService claims
 * for its session, and hands the key event on to the service, which turns it into a TTS command.
 */
public class TTSMediaButtonReceiver extends BroadcastReceiver {

	/**
	 * The key event goes on only while the service runs: a media button must not start reading
	 * by itself.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) return;
		if (!mainApp.customDevice.isTTSServiceRunning()) return;

		Intent command = new Intent(context, TTSService.class);
		command.setAction(Intent.ACTION_MEDIA_BUTTON);
		command.putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
		APIWrap.startService(command);
	}
}
