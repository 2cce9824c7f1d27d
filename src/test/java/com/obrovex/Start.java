package com.obrovex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.EditText;

import com.obrovex.utils.finit;
import com.obrovex.viscomp.TMainActivity;
import com.obrovex.viscomp.dialogs.TBaseDialog;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's hands and eyes, not a test: runs the app under Robolectric as Android would start it
 * (mainApp from the manifest, TMainActivity from the launcher or a VIEW intent of a book), then
 * performs each step, saves a PNG of the screen and prints one line per step.
 * Usage (see README): ./start [BOOK] [STEP ...]; item:ID=N clicks entry N of the list with that id (picks it in a Spinner).
 * The application is created lazily, after OUT is made the host's storage, so what the app keeps stays in OUT.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-mdpi", shadows = {Start.HostContext.class, HostSpeech.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

	public static void main(String[] args) {
		System.setProperty("start.args", String.join("\n", args));
		Result r = JUnitCore.runClasses(Start.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	private File out;
	private ActivityController<TMainActivity> controller;
	private TMainActivity activity;
	private int shot;

	@Test
	public void run() throws Exception {
		String all = System.getProperty("start.args", "");
		List<String> args = new ArrayList<>();
		for (String a : all.split("\n")) if (!a.isEmpty()) args.add(a);
		out = out();
		out.mkdirs();
		// OUT/storage is the only external storage, set before the first getApplication() creates mainApp
		File storage = ShadowEnvironment.addExternalDir(new File(out, "storage").getPath());
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Android keeps the all-files access the user gave: a fresh OUT is a first install, where the app asks for it
		boolean granted = new File(out, "data").isDirectory();
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
		allFiles(app, granted);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);

		// an online device: the active network is validated
		android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
		android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

		// a battery at 80 %, as Android's sticky battery broadcast tells
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));

		// a sound device: each sound the app plays lasts 300 ms
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));

		// one other app on the device, which takes whatever is sent or shared
		android.content.pm.PackageInfo notes = new android.content.pm.PackageInfo();
		notes.packageName = "org.example.notes";
		shadowOf(app.getPackageManager()).installPackage(notes);
		android.content.ComponentName send = new android.content.ComponentName(notes.packageName, "org.example.notes.Send");
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("*/*");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(send);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(send, filter);

		Intent intent;
		if (!args.isEmpty() && new File(args.get(0)).isFile()) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(args.remove(0)).getAbsoluteFile()));
		} else {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		intent.setClassName(app, TMainActivity.class.getName());
		controller = Robolectric.buildActivity(TMainActivity.class, intent);
		activity = controller.setup().get();
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		if (asked != null && asked.requestCode == 1000) {
			// the settings screen over the app: the user grants the access and comes back
			allFiles(app, true);
			controller.pause().stop().restart();
			shadowOf(activity).receiveResult(asked.intent, android.app.Activity.RESULT_OK, null);
			controller.resume();
		}
		settle(200);
		report("start");
		for (String step : args) {
			doStep(step);
			settle(200);
			report(step);
		}
	}

	private void doStep(String step) throws InterruptedException {
		int colon = step.indexOf(':');
		String kind = colon < 0 ? step : step.substring(0, colon);
		String value = colon < 0 ? "" : step.substring(colon + 1);
		switch (kind) {
			case "tap":
			case "longtap": {
				String[] xy = value.split(",");
				float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
				long down = SystemClock.uptimeMillis();
				View target = windowAt(x, y);
				int[] o = origin(target);
				x -= o[0];
				y -= o[1];
				dispatchTouch(target, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
				if (kind.equals("longtap"))
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
				else
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				dispatchTouch(target, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
				break;
			}
			case "key":
				pressKey(KeyEvent.keyCodeFromString(value));
				break;
			case "back":
				pressKey(KeyEvent.KEYCODE_BACK);
				break;
			case "click": {
				View v = findView(value);
				if (v.isEnabled()) v.performClick();
				break;
			}
			case "item": {
				int eq = value.indexOf('=');
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) findView(value.substring(0, eq));
				int n = Integer.parseInt(value.substring(eq + 1));
				if (list instanceof android.widget.Spinner)
					list.setSelection(n);
				else
					list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
				break;
			}
			case "pause":
				controller.pause().stop();
				settle(200);
				controller.restart().resume();
				break;
			case "text": {
				int eq = value.indexOf('=');
				((EditText) findView(value.substring(0, eq))).setText(value.substring(eq + 1));
				break;
			}
			case "wait":
				settle(Long.parseLong(value));
				break;
			default:
				mainApp.commands.commandSystem(finit.ECOMMANDS.valueOf(step));
		}
	}

	/** A key goes to the top window, as Android sends it to the focused one. */
	private void pressKey(int code) {
		List<View> roots = roots();
		View top = roots.get(roots.size() - 1);
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private View findView(String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null) return v;
		}
		throw new IllegalArgumentException("no view with id " + idName + " on screen");
	}

	/** Runs the main looper and waits for the engine's thread until commands are no longer blocked. */
	private void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		long limit = System.currentTimeMillis() + 60000;
		do {
			runServices();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while ((System.currentTimeMillis() < end || blocked()) && System.currentTimeMillis() < limit);
	}

	private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
	private int startId;

	/** The host's part for services: starts each one the app asked for, lists it as running until it stops itself. */
	@SuppressWarnings("unchecked")
	private void runServices() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			try {
				String name = next.getComponent().getClassName();
				org.robolectric.android.controller.ServiceController<?> c = services.get(name);
				if (c == null) {
					c = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), next).create();
					services.put(name, c);
				}
				c.withIntent(next).startCommand(0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		for (java.util.Iterator<org.robolectric.android.controller.ServiceController<?>> it = services.values().iterator(); it.hasNext(); ) {
			org.robolectric.android.controller.ServiceController<?> c = it.next();
			if (shadowOf(c.get()).isStoppedBySelf()) {
				c.destroy();
				it.remove();
			}
		}
		List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (String name : services.keySet()) {
			android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
			info.service = new android.content.ComponentName(app, name);
			running.add(info);
		}
		shadowOf(app.getSystemService(android.app.ActivityManager.class)).setServices(running);
	}

	private static void allFiles(android.app.Application app, boolean granted) {
		shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
				android.os.Process.myUid(), app.getPackageName(), granted ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_ERRORED);
	}

	static File out() {
		return new File(System.getProperty("start.out", "out")).getAbsoluteFile();
	}

	/**
	 * Robolectric's ContextImpl, except that a started service counts as running as soon as startService returns, as on
	 * Android, and the app's data dir is OUT/data and its external files dir OUT/storage/Android/data/PACKAGE/files.
	 */
	@org.robolectric.annotation.Implements(className = org.robolectric.shadows.ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
	public static class HostContext extends org.robolectric.shadows.ShadowContextImpl {
		@org.robolectric.annotation.RealObject
		private android.content.Context context;

		@org.robolectric.annotation.Implementation
		protected File getDataDir() {
			return new File(out(), "data");
		}

		@org.robolectric.annotation.Implementation
		@Override
		protected File getExternalFilesDir(String type) {
			File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/files");
			if (type != null) dir = new File(dir, type);
			dir.mkdirs();
			return dir;
		}

		@org.robolectric.annotation.Implementation
		@Override
		protected android.content.ComponentName startService(Intent service) {
			android.content.ComponentName name = super.startService(service);
			android.app.ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class);
			List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<>(am.getRunningServices(Integer.MAX_VALUE));
			android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
			info.service = service.getComponent();
			running.add(info);
			shadowOf(am).setServices(running);
			return name;
		}
	}

	private boolean blocked() {
		try {
			Field f = mainApp.commands.getClass().getDeclaredField("operationBlocked");
			f.setAccessible(true);
			return f.getBoolean(mainApp.commands);
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private List<View> roots() {
		try {
			Class<?> g = Class.forName("android.view.WindowManagerGlobal");
			Object global = g.getMethod("getInstance").invoke(null);
			Field views = g.getDeclaredField("mViews");
			views.setAccessible(true);
			return new ArrayList<>((List<View>) views.get(global));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Where a window stands on the screen: the activity at 0,0, a dialog or popup by its gravity and offset, moved
	 * inside the screen as Android's window manager does unless it has FLAG_LAYOUT_NO_LIMITS.
	 */
	private int[] origin(View root) {
		View decor = activity.getWindow().getDecorView();
		if (root == decor || !(root.getLayoutParams() instanceof WindowManager.LayoutParams))
			return new int[] {0, 0};
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) root.getLayoutParams();
		boolean centered = (p.gravity & android.view.Gravity.CENTER) == android.view.Gravity.CENTER || p.gravity == 0;
		int x = centered ? (decor.getWidth() - root.getWidth()) / 2 + p.x : p.x;
		int y = centered ? (decor.getHeight() - root.getHeight()) / 2 + p.y : p.y;
		if ((p.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0)
			return new int[] {x, y};
		return new int[] {Math.max(0, Math.min(x, decor.getWidth() - root.getWidth())),
				Math.max(0, Math.min(y, decor.getHeight() - root.getHeight()))};
	}

	/** The top window under the point, as Android's touch goes to it. */
	private View windowAt(float x, float y) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View r = roots.get(i);
			int[] o = origin(r);
			if (r.getVisibility() == View.VISIBLE && x >= o[0] && y >= o[1] && x < o[0] + r.getWidth() && y < o[1] + r.getHeight())
				return r;
		}
		return activity.getWindow().getDecorView();
	}

	private void dispatchTouch(View window, MotionEvent e) {
		if (window == activity.getWindow().getDecorView())
			activity.dispatchTouchEvent(e);
		else
			window.dispatchTouchEvent(e);
	}

	/** Draws every window (the activity, then dialogs and popups over it) into one PNG. */
	private void report(String step) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.BLACK);
		for (View root : roots()) {
			if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) continue;
			int[] o = origin(root);
			canvas.save();
			canvas.translate(o[0], o[1]);
			root.draw(canvas);
			canvas.restore();
		}
		String name = String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9_.,=-]", "_"));
		try (FileOutputStream fo = new FileOutputStream(new File(out, name))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
		}
		TBaseDialog dialog = mainApp.getActiveDialog();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println(String.format("%s | dialog: %s | title: %s | position: %d | page: %d/%d | %s%s",
				step, dialog == null ? "none" : dialog.getTypeDialog(), mainApp.book.bookInfo.title,
				mainApp.book.bookInfo.readPositionStart, mainApp.book.bookInfo.page, mainApp.book.bookInfo.pages, name,
				started == null ? "" : " | started: " + started.getAction()));
	}
}
