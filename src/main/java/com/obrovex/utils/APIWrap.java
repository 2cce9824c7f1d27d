/*
 * Wraps Android calls whose availability differs by API level. Most public methods check
 * Build.VERSION.SDK_INT and either delegate to a per-level helper (APIWrap15 through APIWrap31) or
 * run an older fallback inline. The main groups are share and view intents for text, files and
 * images; widget tinting from the menu accent color in mainApp.prefs; starting and commanding the
 * TTS and library services; their foreground notifications; and theme, night-mode and window
 * settings. From O onward startService launches services as foreground services, and Android then
 * requires each service to call startForeground promptly; the create*Notification methods do this
 * through startForegroundServiceNotify.
 */
package com.obrovex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.libservice.LibraryService;
import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.ttsservice.TTSService;
import com.obrovex.viscomp.TMainActivity;
import com.vallezo.android.sdk.device.Device;
import com.vallezo.neverland.alreaderpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class APIWrap {
	/**
	 * Each foreground service has its own channel and notification id (library 1, download 2, TTS
	 * 3), so one service's notification never replaces another's.
	 */
	public final static String SERVICE_TTS_CHANNEL_ID = "TTSCHANNEL";
	public final static int SERVICE_TTS_NOTIFICATION_ID = 3;
	public final static String SERVICE_LIBRARY_CHANNEL_ID = "SCANLIBCHANNEL";
	public final static int SERVICE_LIBRARY_NOTIFICATION_ID = 1;
	public final static String SERVICE_DOWNLOAD_CHANNEL_ID = "DOWNLOADCHANNEL";
	public final static int SERVICE_DOWNLOAD_NOTIFICATION_ID = 2;

	// OPEN FILEs

	public enum SUPPORT_NATIVE {not, both, only}

	/**
	 * From M onward delegates to APIWrap23. Below M it builds one ACTION_SEND text/plain intent
	 * carrying title and text, asks the package manager which activities accept it, and wraps it
	 * in an ACTION_PICK_ACTIVITY intent whose initial intents list one entry per matching package.
	 */
	public static Intent getOpenTextIntent(Activity activity, String toSend, String title) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			return APIWrap23.getOpenTextIntent(activity, toSend, title);
		}

		List<Intent> targetedShareIntents = new ArrayList<>();

		Intent shareIntentReal = new Intent(Intent.ACTION_SEND);
		shareIntentReal.setType("text/plain");
		shareIntentReal.putExtra(Intent.EXTRA_TITLE, title);
		shareIntentReal.putExtra(Intent.EXTRA_TEXT, toSend);
		// Flags 0 return every activity that resolves the real share intent; the list drives both
		// the empty check and the per-package entries.
		List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntentReal, 0);

		if (!resInfo.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfo) {
				Intent targetedShared = new Intent(Intent.ACTION_SEND);
				targetedShared.setType("text/plain");

				// Each entry limits a text/plain send to one resolved package; the package name is
				// lowercased before setPackage.
				targetedShared.setPackage(resolveInfo.activityInfo.packageName.toLowerCase());
				targetedShareIntents.add(targetedShared);
			}

			Intent chooserIntent = new Intent();
			chooserIntent.setAction(Intent.ACTION_PICK_ACTIVITY );
			chooserIntent.putExtra(Intent.EXTRA_INTENT, shareIntentReal);

			// Passing a zero-length array lets toArray allocate an array of exactly the list's
			// size.
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Intent[0]));
			return chooserIntent;
		}

		// Null means no app can take the text; openExternalText turns a null intent into false, so
		// the two can be chained directly.
		return null;
	}

	public static Intent getOpenTextSimpleIntent(Activity activity, String toSend) {
		return getOpenTextSimpleIntent0(activity, toSend);
	}

	public static Intent getOpenTextSimpleIntent2(Activity activity, String toSend) {
		return getOpenTextSimpleIntent2_0(activity, toSend);
	}

	/**
	 * Plain send intent with the text in EXTRA_TEXT; unlike getOpenTextIntent it adds no title and
	 * no chooser wrapper.
	 */
	private static Intent getOpenTextSimpleIntent0(Activity activity, String toSend) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, toSend);
		intent.setType("text/plain");
		return intent;
	}

	/**
	 * Same shape as the plain send, but uses ACTION_PROCESS_TEXT, so the text travels in
	 * EXTRA_PROCESS_TEXT and only text-processing activities match.
	 */
	private static Intent getOpenTextSimpleIntent2_0(Activity activity, String toSend) {
		Intent intent = new Intent(android.content.Intent.ACTION_PROCESS_TEXT);
		intent.putExtra(android.content.Intent.EXTRA_PROCESS_TEXT, toSend);
		intent.setType("text/plain");
		return intent;
	}

	/**
	 * Returns false only for a null intent; otherwise true, except from M onward, where APIWrap23
	 * decides the result.
	 */
	public static boolean openExternalText(Activity activity, Intent send) {
		if (send == null) return false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			return APIWrap23.openExternalText(activity, send);
		}

		// Launched for a result with ACTIVITY_CHOOSER_RESULT_TEXT, so the outcome reaches the
		// activity's onActivityResult under that request code.
		activity.startActivityForResult(send, TCustomDevice.ACTIVITY_CHOOSER_RESULT_TEXT);
		return true;
	}


	/**
	 * Below Lollipop this does nothing and the field keeps its default tint.
	 */
	public static void setEditTextTint(EditText input) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			APIWrap21.setEditTextTint(input);
	}

	public static void setSeekBarTint(SeekBar input) {
		// valueOf makes a ColorStateList with a single color, so every widget state (pressed,
		// disabled, focused) gets the same accent color.
		ColorStateList csl = ColorStateList.valueOf(mainApp.prefs.getMenuAccentColor());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			APIWrap21.setSeekBarTint(input, csl);
		else {
			// The progress drawable is wrapped with DrawableCompat and installed back on the bar,
			// so tint set on the wrapper is what the bar draws.
			Drawable drawable = DrawableCompat.wrap(input.getProgressDrawable());
			input.setProgressDrawable(drawable);

			DrawableCompat.setTintList(drawable, csl);

			// SeekBar.getThumb exists only from Jelly Bean, so older releases get a tinted track
			// and an untinted thumb.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Drawable drawable2 = DrawableCompat.wrap(input.getThumb());
				DrawableCompat.setTintList(drawable2, csl);
				input.setThumb(drawable2);
			}
		}
	}

	/**
	 * setSupportButtonTintList is restricted to the AppCompat library group, so the lint warning
	 * is suppressed; it works on all API levels.
	 */
	@SuppressLint("RestrictedApi")
	public static void setRadioButtonTint(AppCompatRadioButton input) {
		ColorStateList csl = ColorStateList.valueOf(mainApp.prefs.getMenuAccentColor());
		input.setSupportButtonTintList(csl);
	}

	public static void setProgressTint(ProgressBar input) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			APIWrap21.setProgressTint(input);
	}

	public static Intent getOpenFileIntentView(Activity application, String toSend, String fileTypeRecom) {
		// fb2 files are offered to other apps as zip
		if (fileTypeRecom.contentEquals("application/fb2")) fileTypeRecom = "application/zip";

		Intent res;

		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
			res = getOpenFileIntentViewFor4_7(application, toSend, fileTypeRecom);
		else res = APIWrap24.getOpenFileIntentView(application, toSend, fileTypeRecom);

		if (res != null && res.getType() == null) res.setType("*/*");

		return res;

	}

	/**
	 * Same steps as getOpenFileIntentView, but builds ACTION_SEND, so the file is offered to share
	 * targets instead of viewers.
	 */
	public static Intent getOpenFileIntentSend(Activity application, String toSend, String fileTypeRecom) {
		// fb2 files are offered to other apps as zip
		if (fileTypeRecom.contentEquals("application/fb2")) fileTypeRecom = "application/zip";

		Intent res;

		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
			res = getOpenFileIntentSendFor4_7(application, toSend, fileTypeRecom);
		else res = APIWrap24.getOpenFileIntentSend(application, toSend, fileTypeRecom);

		if (res != null && res.getType() == null) res.setType("*/*");

		return res;
	}

	public static Intent getOpenImageIntentView(Activity application, String toSend) {
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
			return getOpenImageIntentViewFor4_7(application, toSend);
		else return APIWrap24.getOpenImageIntentView(application, toSend);
	}

	public static Intent getOpenImageIntentSend(Activity application, String toSend) {
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
			return getOpenImageIntentSendFor4_7(application, toSend);
		else return APIWrap24.getOpenImageIntentSend(application, toSend);
	}

//============================----ver. < 7.0---=================================================================================
	private static Intent getOpenFileIntentSendFor4_7(Activity application, String toSend, String fileTypeRecom) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		// getAbsolutePath resolves a relative toSend against the process working directory before
		// the scheme is added.
		shareIntent.setDataAndType(Uri.parse("file://" + new File(toSend).getAbsolutePath()), fileTypeRecom);
		return shareIntent;
	}

	private static Intent getOpenFileIntentViewFor4_7(Activity application, String toSend, String fileTypeRecom) {
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);

		viewIntent.setDataAndType(Uri.parse("file://" + new File(toSend).getAbsolutePath()), fileTypeRecom);
		return viewIntent;
	}

	private static Intent getOpenImageIntentSendFor4_7(Activity application, String toSend) {
		Intent viewIntent = new Intent(Intent.ACTION_SEND);

		String type = "image/*";
		viewIntent.setDataAndType(Uri.parse("file://" + new File(toSend).getAbsolutePath()), type);
		return viewIntent;
	}

	private static Intent getOpenImageIntentViewFor4_7(Activity application, String toSend) {
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);

		String type = "image/*";
		viewIntent.setDataAndType(Uri.parse("file://" + new File(toSend).getAbsolutePath()), type);
		return viewIntent;
	}

	public static void setIntentPropertiesEmail(Activity activity, String fileName, Intent intent) {
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
			File file = new File(fileName);
			intent.setType("text/html");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} else {
			APIWrap24.setIntentPropertiesEmail(activity, fileName, intent);
		}
	}

	public static void changeInterfaceColor2(Activity activity, boolean dark) {
		// Does nothing below Lollipop or with a null activity; the helper is chosen by band:
		// 21–22, 23–25, 26–29, and 30 or later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && activity != null) {
			// The caller's dark request is kept only on devAll0 devices; every other device type
			// gets the light variant.
			if (!(mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0)) dark = false;

			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
				// On Lollipop and Lollipop MR1 true is passed whatever dark is.
				APIWrap21.changeInterfaceColor(activity, true);
			} else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				APIWrap23.changeInterfaceColor(activity, dark);
			} else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				APIWrap26.changeInterfaceColor(activity, dark);
			} else {
				APIWrap30.changeInterfaceColor(activity, dark);
			}
		}
	}

	/**
	 * Below O no shortcut is attempted and false is returned.
	 */
	public static boolean addShortCut(Context app, Intent sendIntent, Icon drawableIcon, String name) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			return APIWrap26.addShortCut(app, sendIntent, drawableIcon, name);
		return false;
	}

	public static void setTooltipTextForButton(final View button, String tooltipText) {
		// Below O there are no native tooltips, so a long press shows the text as a toast and
		// returns true to consume the press.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			final String ttext = tooltipText;
			button.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					mainApp.customDevice.showToast(view.getContext(), ttext);
					return true;
				}
			});
		} else {
			APIWrap26.setTooltipTextForButton(button, tooltipText);
		}
	}


	public static void setTooltipTextForButton(final View button, int resId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			// The string is resolved once when the listener is set, not at each long press.
			final String ttext = mainApp.resources.getString(resId);
			button.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// The toast uses the application context, and any exception while showing it
					// is swallowed, so the long press is still reported as handled.
					try {
						mainApp.customDevice.showToast(mainApp.appContext, ttext);
					} catch (Exception e) {
					}
					return true;
				}
			});
		} else {
			APIWrap26.setTooltipTextForButton(button, resId);
		}
	}

	public static String getAppPackageFiles(){
		// Returns a suffix starting with "/" that callers append to a storage root; for root
		// "/mnt/sdcard" and package "a.b" the result is "/mnt/sdcard/Android/data/a.b/files".
		return "/Android/data/" + mainApp.appContext.getPackageName() + "/files";
	}

	/**
	 * On devices matching IS_DEVICE.onyx the list comes from the device SDK; if that list is
	 * empty, or on other devices, it falls back to APIWrap18 below KitKat and to APIWrap19 from
	 * KitKat.
	 */
	public static ArrayList<String> getExternalDirs(Context app) {
		if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
			ArrayList<String> rezult = new ArrayList<>();
			File tmp = Device.currentDevice().getExternalStorageDirectory();

			// The primary storage directory is checked only for null, while removable cards must
			// also exist and be readable.
			if (tmp != null) {
				rezult.add(tmp.getAbsolutePath() + getAppPackageFiles());
			}

			// onyx_old devices report a single removable card; others report a list that may
			// contain several cards or be null.
			if (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx_old)) {
				tmp = Device.currentDevice().getRemovableSDCardDirectory();
				if (tmp != null && tmp.exists() && tmp.canRead()) {
					rezult.add(tmp.getAbsolutePath() + getAppPackageFiles());
				}
			} else {
				List<File> dirs = Device.currentDevice().getRemovableSDCardDirs();
				if (dirs != null) {
					for (int i = 0; i < dirs.size(); i++) {
						// Each candidate is logged under a tag holding its index, before the
						// exists and readable checks.
						Log.d("ALLCARD$" + i, ">" + dirs.get(i));
						tmp = dirs.get(i);
						if (tmp != null && tmp.exists() && tmp.canRead()) {
							rezult.add(tmp.getAbsolutePath() + getAppPackageFiles());
						}
					}
				}
			}

			// An empty result falls through to the generic lookup instead of returning an empty
			// list.
			if (rezult.size() > 0) {
				return rezult;
			}
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return APIWrap18.getExternalDirs(app);
		} else
			return APIWrap19.getExternalDirs(app);
	}

//===============FINGER===========================================================================================================

	public static boolean isFingerprintAvailable() {
		// Below O this reports no fingerprint support.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			return APIWrap26.isFingerprintAvailable();
		return false;
	}

	/**
	 * Refuses, and returns false, when the TTS service is already running, so a second start
	 * cannot restart reading. The start and end positions travel as "posstart" and "posend".
	 */
	public static boolean startTTSService(int posStart, int posEnd) {
		if (mainApp.customDevice.isTTSServiceRunning()) return false;

		boolean res;

		Intent intent = new Intent(mainApp.appContext, TTSService.class);
		intent.putExtra("command", TTSService.TTS_COOMAND.start);
		intent.putExtra("posstart", posStart);
		intent.putExtra("posend", posEnd);
		// startService already catches its own exceptions; this catch only guards the path through
		// it.
		try {
			res = startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	public static boolean sendCommandTTSService(TTSService.TTS_COOMAND command) {
		// Unlike startTTSService, commands need the service to be running; if it isn't, nothing is
		// started and false is returned.
		if (!mainApp.customDevice.isTTSServiceRunning()) return false;

		boolean res;

		Intent intent = new Intent(mainApp.appContext, TTSService.class);
		intent.putExtra("command", command);
		try {
			res = startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	public static boolean setVolumeTTSService(int percent) {
		if (!mainApp.customDevice.isTTSServiceRunning()) return false;

		boolean res;

		Intent intent = new Intent(mainApp.appContext, TTSService.class);
		intent.putExtra("command", TTSService.TTS_COOMAND.volume);
		// The percentage goes under "val" unchecked; range handling is left to the service.
		intent.putExtra("val", percent);
		try {
			res = startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	/**
	 * Delivered as a next or prev command through the same running-service check.
	 */
	public static boolean scrollTTSService(boolean isNext) {
		if (!mainApp.customDevice.isTTSServiceRunning()) return false;

		boolean res;

		Intent intent = new Intent(mainApp.appContext, TTSService.class);
		intent.putExtra("command", isNext ? TTSService.TTS_COOMAND.next : TTSService.TTS_COOMAND.prev);
		try {
			res = startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	/**
	 * Returns true whenever the launch call does not throw. That does not mean the service handled
	 * the command. Q and later use APIWrap29, O to P use APIWrap26, and older releases use a plain
	 * startService.
	 */
	public static boolean startService(Intent intent) {
		boolean res;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				APIWrap29.startForegroundService(intent);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				APIWrap26.startForegroundService(intent);
			} else {
				mainApp.instance.startService(intent);
			}
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	/**
	 * Refuses while a scan is running. The scan paths, the partial flag and the libraryUseAliases
	 * option, read at call time, are packed as extras under command code 1.
	 */
	public static boolean startLibraryService(String[] path, boolean isPartial) {
		if (mainApp.customDevice.isLibraryServiceRunning()) return false;

		boolean res;
		boolean useAliases = mainApp.prefs.options.libraryUseAliases;

		Intent intent = new Intent(mainApp.appContext, LibraryService.class);
		intent.putExtra("COMMAND", 1);
		intent.putExtra("PATH", path);
		intent.putExtra("PARTIAL", isPartial);
		intent.putExtra("USEALIASE", useAliases);
		try {
			res = startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	/**
	 * From P delegates to APIWrap28. Older releases mask uiMode with UI_MODE_NIGHT_MASK; for
	 * uiMode 0x21 (normal type 0x01 plus night 0x20) the masked value 0x20 equals
	 * UI_MODE_NIGHT_YES, so this returns true. NO, UNDEFINED or an exception give false.
	 */
	public static boolean isUINight() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return APIWrap28.isUINight();
		} else {
			try {
				int nightModeFlags = mainApp.instance.getResources().getConfiguration().uiMode &
						Configuration.UI_MODE_NIGHT_MASK;

				if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * These four drawable helpers all split at Jelly Bean: APIWrap16 from API 16 and APIWrap15
	 * below it.
	 */
	public static void setBackground(ViewGroup v, GradientDrawable g) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			APIWrap16.setBackground(v, g);
		else
			APIWrap15.setBackground(v, g);
	}

	public static void setBackground(View v, GradientDrawable g) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			APIWrap16.setBackground(v, g);
		else
			APIWrap15.setBackground(v, g);
	}

	public static void setPopupBackgroundDrawableForSpinner(Spinner v, Drawable d) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			APIWrap16.setPopupBackgroundDrawableForSpinner(v, d);
		else
			APIWrap15.setPopupBackgroundDrawableForSpinner(v, d);
	}

	public static void setColorsForDrawable(GradientDrawable g, int[] colors) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			APIWrap16.setColorsForDrawable(g, colors);
		else
			APIWrap15.setColorsForDrawable(g, colors);
	}

	public static void hiddenAPIEnabled() {
		// Only Q and later need this step; older releases do nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			APIWrap29.hiddenAPIEnabled();
		}
	}

	/**
	 * From Q and on P the request is delegated unchanged. Older releases resolve FOLLOW_SYSTEM
	 * once from isUINight, so a later system switch is not followed until this runs again. Below
	 * Jelly Bean MR1 no local mode is applied.
	 */
	public static void setLocalNightMode0(AppCompatActivity activity, int mode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			APIWrap29.setLocalNightMode(activity, mode);
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
			APIWrap28.setLocalNightMode(activity, mode);
		} else {
			if (mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) mode = (isUINight()) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				activity.getDelegate().setLocalNightMode(mode);
			}
		}
	}


	public static void setDefaultNightMode0(int mode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			APIWrap29.setDefaultNightMode(mode);
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
			APIWrap28.setDefaultNightMode(mode);
		} else {
			// Same one-time resolution of FOLLOW_SYSTEM as setLocalNightMode0, but applied
			// app-wide through AppCompatDelegate.
			if (mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) mode = (isUINight()) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
			AppCompatDelegate.setDefaultNightMode(mode);
		}

	}

	/**
	 * Returns at once from Lollipop onward, so only older releases get this plain notification on
	 * the TTS channel and id. Any failure is printed, not thrown.
	 */
	public static void createTTSServiceNotificationOld(Service service, String title, String text) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				return;
			}

			Intent onTapIntent = new Intent(service, TMainActivity.class);
			PendingIntent mainActivityPendingIntent =
					(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.getActivity(service, 0, onTapIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) :
							PendingIntent.getActivity(service, 0, onTapIntent, 0);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, SERVICE_TTS_CHANNEL_ID)
					.setContentTitle(title)
					.setContentText(text)
					.setSmallIcon(R.drawable.icon_main)
					.setColor(0xFF000000)
					.setSilent(true)
					.setOnlyAlertOnce(true)
					.setContentIntent(mainActivityPendingIntent);
			service.startForeground(SERVICE_TTS_NOTIFICATION_ID, notificationBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * From O the channel is created first, because a notification posted to a missing channel is
	 * not shown. The builder gets the session metadata from mediaHelperFrom, then previous,
	 * play/pause and next actions in that order, each sending a media-button intent to TTSService.
	 */
	public static void createTTSServiceNotification(Service service, MediaSessionCompat mediaSession, int playerState) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				APIWrap26.createServiceNotificationChannel(service, SERVICE_TTS_CHANNEL_ID, "Foreground TTS");
			}

			NotificationCompat.Builder builder = mediaHelperFrom(service, mediaSession);

			builder.addAction(
					new NotificationCompat.Action(
							android.R.drawable.ic_media_previous,
							service.getString(R.string.tooltip_menu_backward),
							myBuildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));

			// The middle button's icon and label follow the state passed in (pause while playing,
			// play otherwise); both send ACTION_PLAY_PAUSE, so TTSService decides the toggle.
			if (playerState == PlaybackStateCompat.STATE_PLAYING) {
				builder.addAction(
						new NotificationCompat.Action(
								android.R.drawable.ic_media_pause,
								service.getString(R.string.tooltip_pause),
								myBuildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY_PAUSE)));
			} else {
				builder.addAction(
						new NotificationCompat.Action(
								android.R.drawable.ic_media_play,
								service.getString(R.string.tooltip_play),
								myBuildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY_PAUSE)));
			}

			builder.addAction(
					new NotificationCompat.Action(
							android.R.drawable.ic_media_next,
							service.getString(R.string.command_forward),
                     myBuildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));

			// One STOP intent serves both the media-style cancel button and the delete intent, so
			// dismissing the notification also stops playback.
			PendingIntent close = myBuildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP);

			builder.setStyle(
					new androidx.media.app.NotificationCompat.MediaStyle()
							.setShowActionsInCompactView(1)
							.setShowCancelButton(true)
							.setCancelButtonIntent(close)
							.setMediaSession(mediaSession.getSessionToken()))
			;

			builder.setSmallIcon(R.drawable.icon_notify);
			builder.setDeleteIntent(close);
			builder.setOngoing(true);
			builder.setShowWhen(false);
			builder.setSilent(true);
			builder.setNotificationSilent();
			builder.setPriority(NotificationCompat.PRIORITY_HIGH);
			builder.setOnlyAlertOnce(true);

			builder.setChannelId(SERVICE_TTS_CHANNEL_ID);

			// Promotes the service to foreground with the TTS id, which an O-or-later start
			// through startService requires.
			startForegroundServiceNotify(service, SERVICE_TTS_NOTIFICATION_ID, builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tapping opens TMainActivity. This and the other two service notifications use request code 0
	 * with the same target, so they resolve to one shared PendingIntent.
	 */
	public static void createLibraryServiceNotification(Service service, String title, String text) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				APIWrap26.createServiceNotificationChannel(service, SERVICE_LIBRARY_CHANNEL_ID, "Foreground Scan Library");
			}

			Intent onTapIntent = new Intent(service, TMainActivity.class);
			PendingIntent mainActivityPendingIntent =
					(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.getActivity(service, 0, onTapIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) :
							PendingIntent.getActivity(service, 0, onTapIntent, 0);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, SERVICE_LIBRARY_CHANNEL_ID)
					.setContentTitle(title)
					.setContentText(text)
					.setSilent(true)
					.setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.icon_notify : R.drawable.icon_main)
					.setOnlyAlertOnce(true)
					.setContentIntent(mainActivityPendingIntent);
			startForegroundServiceNotify(service, SERVICE_LIBRARY_NOTIFICATION_ID, notificationBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built like the library notification, on its own channel and id, and additionally marked
	 * silent through setNotificationSilent.
	 */
	public static void createDownloadServiceNotification(Service service, String title, String text) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				APIWrap26.createServiceNotificationChannel(service, SERVICE_DOWNLOAD_CHANNEL_ID, "Foreground Download");
			}

			Intent onTapIntent = new Intent(service, TMainActivity.class);
			PendingIntent mainActivityPendingIntent =
					(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.getActivity(service, 0, onTapIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) :
							PendingIntent.getActivity(service, 0, onTapIntent, 0);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, SERVICE_DOWNLOAD_CHANNEL_ID)
					.setContentTitle(title)
					.setContentText(text)
					.setSilent(true)
					.setNotificationSilent()
					.setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.icon_notify : R.drawable.icon_main)
					.setOnlyAlertOnce(true)
					.setContentIntent(mainActivityPendingIntent);
			startForegroundServiceNotify(service, SERVICE_DOWNLOAD_NOTIFICATION_ID, notificationBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearWindowFlags(Window window, int flags) {
		// Passing 0 as the value with flags as the mask clears exactly those bits.
		setWindowFlags(window, 0, flags);
	}

	public static void setWindowFlags(Window window, int flags) {
		// Value and mask are equal, so every given bit is set and all others are kept.
		setWindowFlags(window, flags, flags);
	}

	/**
	 * setFlags is called only when the masked bits differ. Example: current 0x480, mask 0x80,
	 * flags 0x80 gives 0x480 & 0x80 = 0x80, equal, so nothing is called. A null window is ignored.
	 */
	public static void setWindowFlags(Window window, int flags, int mask) {
		if (window != null) {
			int old = window.getAttributes().flags;
			if ((old & mask) != flags) {
				window.setFlags(flags, mask);
			}
		}
	}

	/**
	 * Metadata must already be set on the session; otherwise getMetadata returns null and the
	 * exception ends in the catch of createTTSServiceNotification, so no notification is posted.
	 */
	private static NotificationCompat.Builder mediaHelperFrom(Context context, MediaSessionCompat mediaSession) {
		final MediaControllerCompat controller = mediaSession.getController();
		android.support.v4.media.MediaDescriptionCompat description = controller.getMetadata().getDescription();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, SERVICE_TTS_CHANNEL_ID);
		builder.setContentTitle(description.getTitle())
				.setContentText(description.getSubtitle())
				.setSubText(description.getDescription())
				.setLargeIcon(description.getIconBitmap())
				.setContentIntent(getActivityIntent(controller))
				.setDeleteIntent(
						myBuildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

		return builder;
	}

	/**
	 * The playback action becomes a media key code, which is wrapped as an ACTION_DOWN KeyEvent in
	 * an ACTION_MEDIA_BUTTON intent sent explicitly to TTSService; from S a mutability flag is
	 * mandatory, so IMMUTABLE is added.
	 */
	private static PendingIntent myBuildMediaButtonPendingIntent(Context context, long action) {
		ComponentName serviceComponent = new ComponentName(context.getPackageName(), TTSService.class.getName());
		int keycode = PlaybackStateCompat.toKeyCode(action);
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.setComponent(serviceComponent);
		intent.putExtra(
						Intent.EXTRA_KEY_EVENT,
						new KeyEvent(KeyEvent.ACTION_DOWN, keycode));

		// request code is offset by the key code so each button gets its own PendingIntent
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return PendingIntent.getService(context, 7000 + keycode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			return PendingIntent.getService(context, 7000 + keycode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

	/**
	 * From S an explicit ACTION_PICK intent to TMainActivity is built as an immutable
	 * PendingIntent; older releases reuse the session's own activity intent.
	 */
	private static PendingIntent getActivityIntent(MediaControllerCompat controller) {
		if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			ComponentName serviceComponent = new ComponentName(mainApp.appContext.getPackageName(), TMainActivity.class.getName());

			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(null, null);
			intent.setComponent(serviceComponent);

			return PendingIntent.getActivity(mainApp.appContext, 12345, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			return controller.getSessionActivity();
		}
	}

	/**
	 * Cached on first getAU call from the application context and reused afterwards.
	 */
	private static AudioManager audioManager;
	public static AudioManager getAU() {
		if (audioManager == null) {
			audioManager = (AudioManager) mainApp.appContext.getSystemService(Context.AUDIO_SERVICE);
		}
		return audioManager;
	}

	public static Spanned fromHtml(@NonNull String html) {
		// From N APIWrap24 parses the HTML; older releases use the single-argument Html.fromHtml.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return APIWrap24.fromHtml(html);
		else return Html.fromHtml(html);
	}

	public static void addRecentShortCut1(Activity activity) {
		// Only devAll0 devices on N_MR1 or later get the recent shortcut; everywhere else this
		// returns without effect.
		if (mainApp.customDevice.deviceType != finit.DEVICE_TYPE.devAll0) return;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;

		APIWrap25.addRecentShortCut1(activity);
	}

	public static void startForegroundServiceNotify(Service service, int id, Notification notify) {
		// From Q the call goes through APIWrap29; older releases call startForeground directly
		// with the same id and notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			APIWrap29.startForegroundServiceNotify(service, id, notify);
			return;
		}

		service.startForeground(id, notify);
	}

	/**
	 * Maps the useTheme2 preference to an application style and default night mode. The eink theme
	 * leaves the night mode untouched; the default theme picks night when menuConfigBackColor is
	 * dark by ColorUtils.isDark, and day otherwise.
	 */
	public static void setTheme(Application application) {
		if (mainApp.prefs.intopt.useTheme2 == TPref.THEME_TYPE.system_day) {
			application.setTheme(R.style.AppThemeCustomDay);
			APIWrap.setDefaultNightMode0(AppCompatDelegate.MODE_NIGHT_NO);
		} else if (mainApp.prefs.intopt.useTheme2 == TPref.THEME_TYPE.system_night) {
			application.setTheme(R.style.AppThemeCustomNight);
			APIWrap.setDefaultNightMode0(AppCompatDelegate.MODE_NIGHT_YES);
		} else if (mainApp.prefs.intopt.useTheme2 == TPref.THEME_TYPE.system_daynight) {
			application.setTheme(R.style.AppThemeCustomAuto);
			APIWrap.setDefaultNightMode0(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
		} else if (mainApp.prefs.intopt.useTheme2 == TPref.THEME_TYPE.eink) {
			application.setTheme(R.style.AppThemeEink);
		} else {
			application.setTheme(R.style.AppThemeDefault);
			if (ColorUtils.isDark(mainApp.prefs.options.menuConfigBackColor)) {
				APIWrap.setDefaultNightMode0(AppCompatDelegate.MODE_NIGHT_YES);
			} else {
				APIWrap.setDefaultNightMode0(AppCompatDelegate.MODE_NIGHT_NO);
			}
		}
	}

	public static void setTheme(AppCompatActivity activity) {
		// Hardware acceleration is requested for devAll0 and devEink devices before the theme is
		// applied.
		if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 || mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devEink) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// Same preference mapping as setTheme(Application), but the night mode is set on this
		// activity's delegate only.
		if (mainApp.prefs.intopt.useTheme2 == TPref.THEME_TYPE.system_day) {
			activity.setTheme(R.style.AppThemeCustomDay);
			APIWrap.setLocalNightMode0(activity, AppCompatDelegate.MODE_NIGHT_NO);
		} else if (mainApp.prefs.intopt.useTheme2 == TPref.THEME_TYPE.system_night) {
			activity.setTheme(R.style.AppThemeCustomNight);
			APIWrap.setLocalNightMode0(activity, AppCompatDelegate.MODE_NIGHT_YES);
		} else if (mainApp.prefs.intopt.useTheme2 == TPref.THEME_TYPE.system_daynight) {
			activity.setTheme(R.style.AppThemeCustomAuto);
			APIWrap.setLocalNightMode0(activity, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
		} else if (mainApp.prefs.intopt.useTheme2 == TPref.THEME_TYPE.eink) {
			activity.setTheme(R.style.AppThemeEink);
		} else {
			activity.setTheme(R.style.AppThemeDefault);
			if (ColorUtils.isDark(mainApp.prefs.options.menuConfigBackColor)) {
				APIWrap.setLocalNightMode0(activity, AppCompatDelegate.MODE_NIGHT_YES);
			} else {
				APIWrap.setLocalNightMode0(activity, AppCompatDelegate.MODE_NIGHT_NO);
			}
		}

		// From P, APIWrap28.setCutOffScreen runs after the theme is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			APIWrap28.setCutOffScreen(activity);
		}
	}

	/**
	 * Below R this does nothing; S and later use APIWrap31, R uses APIWrap30.
	 */
	public static void actionSetFullScreen(Activity activity, boolean fullscreen) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			APIWrap31.actionSetFullScreen(activity, fullscreen);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			APIWrap30.actionSetFullScreen(activity, fullscreen);
		}
	}

	public static void actionShowKeyboardDialog(Dialog dialog, View view, boolean shown) {
		// Keyboard visibility is changed only from R; on older releases the dialog is left as it
		// is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			APIWrap30.actionShowKeyboardDialog(dialog, view, shown);
		}
	}

	public static void actionShowStatusInFullscreen(Activity activity) {
		// Same split as actionSetFullScreen: APIWrap31 from S, APIWrap30 on R, nothing earlier.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			APIWrap31.actionShowStatusInFullscreen(activity);
		} else if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			APIWrap30.actionShowStatusInFullscreen(activity);
		}
	}

	public static long getLastModifiedFileTime(File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			APIWrap26.getLastModifiedFileTime(file);
		}
		// The value returned comes from File.lastModified on every release: milliseconds since the
		// epoch, or 0 when the file is missing or unreadable.
		return file.lastModified();
	}
}
