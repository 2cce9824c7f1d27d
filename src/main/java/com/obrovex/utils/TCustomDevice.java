/*
 * Keeps the detected device type, capability flags and storage paths, and supplies the
 * device-level helpers other code reaches through mainApp.customDevice: rotation locks, backlight
 * steps, fullscreen, sharing, small file and clipboard I/O, sync dispatch and e-ink repaints.
 * initAll must run first, since it sets deviceType, the flags and every path field that later
 * methods read. blockRotate and unblockRotate1 count nested rotation locks, and
 * startDialog/endDialog pair up around dialogs. repaint picks an update mode from the shared eink
 * counter, which other methods raise or reset to force or delay a full refresh. The battery and
 * minute receivers feed realBattery and the keep-screen-on decision.
 */
package com.obrovex.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caverock.androidsvg.SVG;
import com.obrovex.book.TBook;
import com.obrovex.text.CharClass;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.forpublic.ImageData;
import com.obrovex.engbook.level1.AlRandomAccessFile;
import com.obrovex.libservice.LibraryService;
import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.prefs.TScreenState;
import com.obrovex.ttsservice.TTSService;
import com.obrovex.utils.SyncAll.BaseSyncAll;
import com.obrovex.utils.SyncAll.SyncAlReaderCom;
import com.obrovex.utils.SyncAll.SyncFTPApache;
import com.obrovex.utils.SyncAll.SyncFileSystem;
import com.obrovex.utils.SyncAll.SyncManager;
import com.obrovex.utils.SyncAll.SyncSFTP;
import com.obrovex.utils.SyncAll.SyncWebDav1;
import com.obrovex.viscomp.TAutoScroll;
import com.obrovex.viscomp.TBrightLayout;
import com.obrovex.viscomp.TMainActivity;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.UnitTop100;
import com.obrovex.viscomp.dialogs.bookmarks.AlOneBookmarkItem;
import com.obrovex.viscomp.dialogs.openfile.CoverManager;
import com.vallezo.android.sdk.api.device.epd.UpdateMode;
import com.vallezo.android.sdk.api.device.epd.UpdateOption;
import com.vallezo.android.sdk.device.Device;
import com.vallezo.android.sdk.utils.RotationUtils;
import com.vallezo.neverland.alreaderpro.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

@SuppressWarnings("SpellCheckingInspection")
public class TCustomDevice {

    /**
     * Tag passed to MainLog.logMessage by both log helpers.
     */
    private static final String TAG = "device";

    /**
     * Lock object for the static isNetworkAvailable, so concurrent callers query
     * ConnectivityManager one at a time.
     */
    private static final String syncisNetworkAvailable = "";
    /**
     * Built by initAll from MANUFACTURER, MODEL, DEVICE and the prg_name_path string, joined with
     * underscores; it is static, so one value serves every instance.
     */
    public static String deviceId;

    /**
     * Request codes for startActivityForResult and requestPermissions. In this class
     * ACTIVITY_CHOOSER_RESULT_LINK goes with the link chooser in openExternal,
     * ACTIVITY_OPEN_DOCUMENT_TREE with openDocumentsTree and ACTIVITY_REQUEST_PERMISSIONNOTIFY
     * with verifyPermissionNotification. The values need to stay distinct so a result handler can
     * tell them apart.
     */
    public static final int ACTIVITY_DICTAN_ARTICLE_REQUEST_CODE = 100;
    public static final int ACTIVITY_CHOOSER_NO_ANSWER = 2000;
    public static final int ACTIVITY_CHOOSER_RESULT_TEXT = 1002;
    public static final int ACTIVITY_CHOOSER_RESULT_LINK = 1004;
    public static final int ACTIVITY_SET_EXTERNAL_LOCATION = 1005;
    public static final int ACTIVITY_REQUEST_PERMISSIONRW = 1000;
    public static final int ACTIVITY_REQUEST_PERMISSIONNOTIFY = 1010;
    public static final int ACTIVITY_OPEN_DOCUMENT_TREE = 3000;

    public enum SHARE_OBJECT {image, text, link, filesend, readerfile, lastsharetext, lastshareimage1}

    /**
     * How callDictionary treats the text: AUTO is resolved to TRANSLATE or DICTIONARY by
     * CharClass.needsTranslation before the dictionary is shown.
     */
    public enum DICTIONARU_USE {AUTO, DICTIONARY, TRANSLATE}

    /**
     * Exclusive upper bound in bytes (65536) for getFileAsString; files of this size or larger are
     * not read.
     */
    private static final long MAX_TEXT_FILE_SIZE = 64 * 1024;
    /**
     * Primary storage root checked by getAllCardNames; CLONE_CARD_NAME_PREFIX matches the other
     * user storage roots under the same parent, such as /storage/emulated/10.
     */
    private static final String REAL_CARD_NAME = "/storage/emulated/0";
    private static final String CLONE_CARD_NAME_PREFIX = "/storage/emulated/";


    /**
     * Card roots without the app-private suffix, rebuilt by rescanCardPath; initAll searches them
     * for fonts folders and for the public settings folder. An entry starting with "/dev/null"
     * makes rescanCardPath rebuild the list.
     */
    public ArrayList<String> cardDirsBasePath = new ArrayList<>();
    /**
     * Each card root from getAllCardNames with APIWrap.getAppPackageFiles() appended; initAll uses
     * the first of these it can create and write as configPath.
     */
    public ArrayList<String> cardDirsPrivatePath0;
    public String bookPath;
    public ArrayList<String> fontsPaths = new ArrayList<>();
    /**
     * Set by initAll first to the private config directory with a trailing slash, and later, when
     * a public folder on a card passes every subfolder check, to that folder's absolute path
     * without the slash.
     */
    public String cardSavePath;
    /**
     * Private configuration root ending in "/"; assetsPath, tmpPath, imagePath and the other paths
     * start as subfolders of it, and initAll later moves some of them to the public folder.
     */
    public String configPath;
    /**
     * Temporary folder under configPath; saveLogcat writes lastlog.txt here.
     */
    public String tmpPath;
    public String imagePath;
    public String skinPath;
    public String backupPath;
    public String restorePath;
    public String assetsPath;
    /**
     * Folder that addBookmark2File and addAllBookmark2File write their text files into.
     */
    public String syncPath;
    public String exeName = "alrext";
    public boolean isFolderOpen = false;
    public long activationTime;

    /**
     * Shared e-ink refresh state: repaint reads and changes drawCounter and the regal flags, and
     * callDictionary, the dialog hooks and the reset methods adjust them to force or postpone a
     * full refresh.
     */
    public final TEink eink = new TEink();

    /**
     * Skin file names for the two layouts, rebuilt by updateSkinList1; index 0 of each holds the
     * localized "no skin" label.
     */
    public final List<String> listSkinOne1 = new ArrayList<>();
    public final List<String> listSkinTwo1 = new ArrayList<>();
    /**
     * Writable top-level folders on all cards, rebuilt by updatePathList; index 0 holds the
     * localized "default" label.
     */
    public final List<String> listPath = new ArrayList<>();


    /**
     * True only for devOnyxMono; updateOnyxView3 does nothing unless this holds.
     */
    public boolean needFastScrollInGrid() {

        return isDevice(IS_DEVICE.onyx_mono);
    }


    /**
     * Categories tested by isDevice; alleink covers every type except devAll0, and need_color
     * matches the same single type as standart.
     */
    public enum IS_DEVICE {standart, alleink, usereink, onyx, onyx_color, onyx_mono, onyx_old, need_color}
    /**
     * Maps a category to a test on deviceType: onyx is true for the old, mono and color types
     * together, while onyx_old, onyx_mono and onyx_color each match one type.
     */
    public final boolean isDevice (IS_DEVICE dType) {
        switch (dType) {
            case standart:
                return deviceType == finit.DEVICE_TYPE.devAll0;
            case alleink:
                return deviceType != finit.DEVICE_TYPE.devAll0;
            case usereink:
                return deviceType == finit.DEVICE_TYPE.devEink;
            case need_color:
                return deviceType == finit.DEVICE_TYPE.devAll0;
            case onyx:
                return deviceType == finit.DEVICE_TYPE.devOnyxColor || deviceType == finit.DEVICE_TYPE.devOnyxMono ||
                        deviceType == finit.DEVICE_TYPE.devOnyxOld;
            case onyx_color:
                return deviceType == finit.DEVICE_TYPE.devOnyxColor;
            case onyx_mono:
                return deviceType == finit.DEVICE_TYPE.devOnyxMono;
            case onyx_old:
                return deviceType == finit.DEVICE_TYPE.devOnyxOld;
        }

        return false;
    }



    /**
     * Starts as devAll0 and is detected again in initAll; nearly every device-specific branch in
     * this class switches on it.
     */
    public finit.DEVICE_TYPE deviceType = finit.DEVICE_TYPE.devAll0;



    /**
     * Reset in initAll: OpenGL is turned off for every type other than devAll0, and supportScroll1
     * only for devOnyxOld.
     */
    public boolean supportOPENGL = true;
    public boolean supportScroll1 = true;

    /**
     * Cleared in initAll when the sensor service reports no accelerometer or no rotation-vector
     * sensor respectively.
     */
    public boolean supportAccelerometer = true;
    public boolean supportOrientation = true;

    /**
     * Set in initAll from the hasTouch resource and, on onyx types, narrowed by the Device SDK
     * touch and audio checks and by model lists.
     */
    public boolean supportTouch;
    public boolean supportBattery;
    public boolean supportBackLight;
    public boolean supportTTS;

    /**
     * Read by reflection from android.os.Build when the object is constructed; getBuildField
     * yields an empty string if the lookup fails.
     */
    public final String PRODUCT = getBuildField("PRODUCT");
    public final String BRAND = getBuildField("BRAND");
    public final String MANUFACTURER = getBuildField("MANUFACTURER");
    public final String MODEL = getBuildField("MODEL");
    public final String DEVICE = getBuildField("DEVICE");

    /**
     * Lower bound in pixels for the longest edge decodeBitmap allows before downsampling, for type
     * 0 only.
     */
    private static final int MAX_IMAGE_SIZE = 4 * 1024;
    /**
     * Cap on decoded pixel data, counted at 4 bytes per pixel: 100 * 1024 * 1024 = 104857600
     * bytes.
     */
    private static final int MAX_BITMAP_SIZE = 100 * 1024 * 1024;

    /**
     * Growth factors for the backlight steps: getDecLevelBacklight uses K1 and
     * getIncLevelBacklight uses K2, each step being the integer part of a successive power of 1.1.
     */
    private static final float backlightK1 = 1.1f;
    private static final float backlightK2 = 1.1f;
    private static final boolean SUPPORT_SDK30ONLY_FULLSCREEN = false;


    // orientation codes kept in the options
    private static final int ALR_ORIENTATION_UNSPECIFIED = 0;
    private static final int ALR_ORIENTATION_SENSOR = 1;
    private static final int ALR_ORIENTATION_SENSOR_PORTRAIT = 2;
    private static final int ALR_ORIENTATION_SENSOR_LANDSCAPE = 3;
    /**
     * Codes 4 to 7 are the fixed orientations; they are the only values getRotate returns, and
     * blockRotate treats a stored value among them as already locked.
     */
    private static final int ALR_ORIENTATION_PORTRAIT = 4;
    private static final int ALR_ORIENTATION_LANDSCAPE = 5;
    private static final int ALR_ORIENTATION_REVERSE_PORTRAIT = 6;
    private static final int ALR_ORIENTATION_REVERSE_LANDSCAPE = 7;
    /**
     * Mapped to ActivityInfo.SCREEN_ORIENTATION_LOCKED by setRotate_2.
     */
    private static final int ALR_ORIENTATION_LOCKED = 77;

    /**
     * Connect and read timeout in milliseconds for the top-100 HTTP requests.
     */
    private static final int DEFAULT_TIMEOUT = 10000;


    /**
     * Reads a public static String field of android.os.Build by name; any failure, such as a
     * missing field or a failed cast, yields an empty string instead of an exception.
     */
    public static String getBuildField(String name) {
        try {
            return (String) Build.class.getField(name).get(null);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Scales the size by 1.2 for devEink and devOnyxOld only, so 20 becomes 24; other types get
     * the size back unchanged.
     */
    public float correctFontSize(float size) {
        switch (deviceType) {
            case devAll0:
                break;
            case devEink:
                size *= 1.2f;
                break;
            case devOnyxOld:
                size *= 1.2f;
                break;
        }
        return size;
    }


    private void log(String info) {
        log(info, false);
    }

    private void log(String info, boolean flagError) {
        MainLog.logMessage(TAG, info, flagError);
    }


    /**
     * Hides the app by sending a back press to the attached main activity, which must be set.
     */
    public void appHide () {
        mainApp.mainActivity.onBackPressed();
    }

    /**
     * Starts the home screen from the application context; FLAG_ACTIVITY_NEW_TASK is required
     * because that context is not an Activity.
     */
    public void app2Home() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainApp.instance.startActivity(intent);
    }

    /**
     * Shows the exit notice on the main activity before asking it to exit.
     */
    public void appExit() {
        mainApp.mainActivity.showInfo(finit.SHOWINFOTYPE.exit, "");
        mainApp.mainActivity.exitApp();
    }

    /**
     * Theme, language and font scale are applied to the application first so the recreated
     * activity reads the new settings; with no attached activity nothing more happens, and
     * recreate failures are only printed.
     */
    public void recreateActivity() {
        APIWrap.setTheme(mainApp.instance);
        mainApp.instance.applyLanguage(null);
        mainApp.instance.applyFontScale(null, null);
        Activity activity = mainApp.mainActivity;
        if (activity == null) return;
        try {
            activity.recreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists all preferences through mainApp.prefs.
     */
    public void saveScreen() {
        mainApp.prefs.saveAll();
    }

    /**
     * Same as canDeleteBook(fname, true), which cuts the path before checking.
     */
    public boolean canDeleteBook (String fname) {
        return canDeleteBook(fname, true);
    }
    public boolean canDeleteBook(String path, boolean real) {
        boolean result = false;

        if (path != null) {
            String rpath = path;

            if (real) {
                int idx1 = path.indexOf(1);
                if (idx1 != -1) rpath = path.substring(0, idx1);
            }

            File file = new File(rpath);
            boolean e = file.exists();
            boolean r = file.canRead();
            boolean w = file.canWrite();


            result = e && r && w;

        }

        return result;
    }

    /**
     * Hands screen brightness back to the system setting and turns off the dimming overlay;
     * skipped on onyx types and when neither the given activity nor mainApp.mainActivity is
     * available.
     */
    public void clearBacklightLevel (Activity parent) {
        finit.DEVICE_TYPE dType = mainApp.customDevice.deviceType;
        if (dType == finit.DEVICE_TYPE.devOnyxOld) return;
        if (dType == finit.DEVICE_TYPE.devOnyxMono) return;
        if (dType == finit.DEVICE_TYPE.devOnyxColor) return;

        Activity myAct = parent;
        if (parent == null) myAct = mainApp.mainActivity;
        if (myAct == null) return;

        android.view.WindowManager.LayoutParams pr = myAct.getWindow().getAttributes();

        pr.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        TBrightLayout.setLevel(0);

        myAct.getWindow().setAttributes(pr);
    }

    /**
     * Stores or clears the global main activity under mainActivitySync and passes the same
     * activity to the book. On attach the field is set before the book is told; on detach the book
     * is told before the field is cleared.
     */
    public void attachActivity(TMainActivity activity) {
        synchronized (mainActivitySync) {
            if (activity == null) {
                log("detach window");
                mainApp.book.attachActivity(null);
                mainApp.mainActivity = null;

                return;
            } else {
                log("attach window");
                mainApp.mainActivity = activity;
                mainApp.book.attachActivity(activity);
            }
        }
    }

    /**
     * Reports whether the active network is usable. From API 28 it needs the INTERNET, VALIDATED
     * and NOT_SUSPENDED capabilities, on API 23 to 27 only INTERNET and VALIDATED, and before that
     * NetworkInfo.isConnected. An exception inside a capability branch leaves the answer false,
     * but one thrown elsewhere makes it return true.
     */
    public static boolean isNetworkAvailable() {
        synchronized (syncisNetworkAvailable) {
            try {
                boolean isConnected = false;

                ConnectivityManager connectivityManager =
                        (ConnectivityManager) mainApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                        Network network = connectivityManager.getActiveNetwork();
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);


                        isConnected = networkCapabilities != null &&
                                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        Network network = connectivityManager.getActiveNetwork();
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);


                        isConnected = networkCapabilities != null &&
                                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        isConnected = networkInfo.isConnected();
                    }
                }

                return isConnected;
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Reached only after an exception outside the inner try blocks; the network is then
            // treated as available.
            return true;
        }
    }


    /**
     * From API 23, opens the battery optimization list when the app is already exempt, and
     * otherwise the system prompt asking to exempt this package, named by a package: URI.
     */
    public void askIgnoreBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        Intent intent = new Intent();
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isIgnoringBatteryOptimizations(packageName))
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        else {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
        }
        context.startActivity(intent);
    }


    /**
     * Lock object guarding the mainApp.mainActivity assignment in attachActivity.
     */
    public final String mainActivitySync = "";

    /**
     * Lets the system choose the orientation again.
     */
    public static void unlockScreenOrientation(final Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Derives one of the four fixed orientation codes from the display rotation and whether the
     * current size is wider than tall. Rotation 90 on a wide display gives
     * ALR_ORIENTATION_LANDSCAPE, and on a tall one ALR_ORIENTATION_REVERSE_PORTRAIT.
     */
    public int getRotate(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        display.getSize(size);
        boolean landscape = size.x > size.y;

        // Quarter turns: a wide display at 90 is landscape and at 270 reverse landscape; a tall
        // display at 90 is reverse portrait and at 270 portrait.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            if (landscape) return rotation == Surface.ROTATION_90 ? ALR_ORIENTATION_LANDSCAPE : ALR_ORIENTATION_REVERSE_LANDSCAPE;
            return rotation == Surface.ROTATION_90 ? ALR_ORIENTATION_REVERSE_PORTRAIT : ALR_ORIENTATION_PORTRAIT;
        }

        // Rotation 0 keeps the natural form, wide as landscape and tall as portrait; 180 gives the
        // reverse form.
        if (landscape) return rotation == Surface.ROTATION_0 ? ALR_ORIENTATION_LANDSCAPE : ALR_ORIENTATION_REVERSE_LANDSCAPE;
        return rotation != Surface.ROTATION_0 ? ALR_ORIENTATION_REVERSE_PORTRAIT : ALR_ORIENTATION_PORTRAIT;
    }

    /**
     * Takes a rotation lock, counted so nested callers need matching unblockRotate1 calls. Only
     * the first lock pins the screen, and only when the stored option is not already one of the
     * fixed orientations.
     */
    public synchronized void blockRotate(Activity activity) {
        if (activity == null) return;

        // setRotate_2 refuses to act while the count is non-zero, so the current orientation has
        // to be applied before the increment below.
        if (rotateBlockedCount == 0) {
            int actualOrientation = mainApp.prefs.options.rotate_current1;
            boolean lockOrientationNeeded = actualOrientation != ALR_ORIENTATION_PORTRAIT &&
                    actualOrientation != ALR_ORIENTATION_LANDSCAPE &&
                    actualOrientation != ALR_ORIENTATION_REVERSE_PORTRAIT &&
                    actualOrientation != ALR_ORIENTATION_REVERSE_LANDSCAPE;
            if (lockOrientationNeeded) {
                int rotate = getRotate(activity);
                log("getRotate return " + Integer.toString(rotate), rotate == -1);
                // Pins the orientation now on screen, so a sensor-based setting cannot turn the
                // display while the lock is held.
                if (rotate != -1) setRotate_2(activity, rotate, false);
            } else {
                log("getRotate not needed");
            }
        }
        rotateBlockedCount++;
    }

    /**
     * Nesting depth of blockRotate calls; setRotate_2 does nothing while it is above zero.
     */
    private int rotateBlockedCount = 0;

    /**
     * Releases one lock; when the count reaches zero the orientation stored in the options is
     * applied again through setRotate_2 with def false. Extra releases are absorbed by resetting
     * the count to zero.
     */
    public synchronized void unblockRotate1(Activity activity) {
        if (activity == null) return;
        if (--rotateBlockedCount == 0) setRotate_2(activity, false);
        if (rotateBlockedCount < 0) rotateBlockedCount = 0;
    }

    /**
     * Applies the orientation stored in options.rotate_current1.
     */
    public synchronized void setRotate_2 (Activity activity, boolean def) {
        if (activity == null) return;
        setRotate_2(activity, mainApp.prefs.options.rotate_current1, def);
    }

    /**
     * Applies an orientation code to the activity unless a rotation lock is held. Onyx devices
     * other than the old type, with the system rotation option on, go through RotationUtils with
     * fixed orientations only; everything else maps the code to its ActivityInfo constant, and
     * unknown codes become SCREEN_ORIENTATION_UNSPECIFIED.
     */
    public synchronized void setRotate_2 (final Activity activity, final int rotate, boolean def) {
        if (rotateBlockedCount != 0) return;

        // With the system rotation option on mono and color onyx devices, only calls with def true
        // go ahead; unblockRotate1 and other def-false callers stop here.
        if (mainApp.prefs.options.rotate_onyx_usesystem)
        switch (mainApp.customDevice.deviceType) {
            case devOnyxMono:
            case devOnyxColor:
                if (!def) return;
                break;
        }

        TCustomDevice dvc = mainApp.customDevice;

        // Sensor and unspecified codes fall to the default branch and become portrait, since only
        // the four fixed orientations are passed to RotationUtils.
        if (!dvc.isDevice(IS_DEVICE.onyx_old) && dvc.isDevice(IS_DEVICE.onyx) && mainApp.prefs.options.rotate_onyx_usesystem) {
            switch (rotate) {
                case ALR_ORIENTATION_LANDSCAPE:
                    RotationUtils.setRequestedOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, true, 1);
                    break;
                case ALR_ORIENTATION_REVERSE_PORTRAIT:
                    RotationUtils.setRequestedOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, true, 1);
                    break;
                case ALR_ORIENTATION_REVERSE_LANDSCAPE:
                    RotationUtils.setRequestedOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, true, 1);
                    break;
                default:
                    RotationUtils.setRequestedOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true, 1);
                    break;
            }
            return;
        }

        int orientation;

        switch (rotate) {
            case ALR_ORIENTATION_LOCKED:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
                break;
            case ALR_ORIENTATION_SENSOR:
                orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
            case ALR_ORIENTATION_SENSOR_PORTRAIT:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case ALR_ORIENTATION_SENSOR_LANDSCAPE:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case ALR_ORIENTATION_PORTRAIT:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case ALR_ORIENTATION_LANDSCAPE:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case ALR_ORIENTATION_REVERSE_PORTRAIT:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case ALR_ORIENTATION_REVERSE_LANDSCAPE:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                break;
        }

        log("set rotate " + Integer.toString(orientation));

        activity.setRequestedOrientation(orientation);
    }


    /**
     * Copies an asset to folder under the same file name.
     */
    public boolean copyFromAssets2Card(String folder, String fileName, boolean unpack) {
        return copyFromAssets2Card(folder, fileName, fileName, unpack);
    }
    /**
     * Copies the asset fileName into folder under the name assets, or fileName when assets is
     * null, gunzipping it when unpack is set. An existing destination is left alone, so the copy
     * happens once. Returns whether the destination exists afterwards; a missing or read-only
     * folder, or any exception, gives false.
     */
    public boolean copyFromAssets2Card(String folder, String fileName, String assets, boolean unpack) {
        try {
            File dst = new File(folder );
            // The folder must already exist and be writable; it is not created here.
            if (dst.exists() && dst.canWrite()) {
                dst = new File(folder + '/' + (assets == null ? fileName : assets));
                if (!dst.exists()) {
                    InputStream in = null;
                    try {
                        in = mainApp.instance.getAssets().open(fileName);
                        if (unpack) {
                            in = new GZIPInputStream(in);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    OutputStream out = null;
                    if (in != null)
                        try {
                            out = new FileOutputStream(dst);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    // Copies in 16 KiB chunks until read returns 0 or -1.
                    if (out != null)
                        if (in != null) {
                            byte buffer[] = new byte[16384];
                            int l = 0;
                            do {
                                try {
                                    l = in.read(buffer);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (l > 0) {
                                    try {
                                        out.write(buffer, 0, l);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } while (l > 0);
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                }
                // Only existence is checked here, not the length of what was written.
                return dst.exists();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rounds up to the next power of two by smearing the highest set bit of v - 1 into all lower
     * bits and adding one: 1080 - 1 = 1079 smears to 2047, plus one is 2048, while 2048 stays
     * 2048. Zero gives 0; negative input and values above 2^30 do not give a power of two.
     */
    public static int plf_powerOf2(int v) {
        v--;
        v |= v >> 1;
        v |= v >> 2;
        v |= v >> 4;
        v |= v >> 8;
        v |= v >> 16;
        v++;

        return v;
    }

    /**
     * Decodes with type 0, the full-size limits.
     */
    public Bitmap decodeBitmap(final ImageData data) {
        return decodeBitmap(data, 0);
    }


    /**
     * Decodes image bytes into a Bitmap, downsampling by powers of two until the longest edge fits
     * a target and the pixel data stays within MAX_BITMAP_SIZE. SVG data is instead rendered by
     * the SVG library at the declared width and height, ignoring the scale. Null input, or a
     * failed decode or render, gives null.
     */
    public Bitmap decodeBitmap(final ImageData data, final int type) {
        if (data == null || data.data == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Target edge: the longer screen side rounded up to a power of two, at least
        // MAX_IMAGE_SIZE; type 1 and type 2 replace it with 512 or 128 density-independent pixels.
        int screenWidth = plf_powerOf2(Math.max(mainApp.displayMetrics.widthPixels, mainApp.displayMetrics.heightPixels));
        int	bitmapWidth = Math.max(data.width, data.height);
        int scale = 0;

        if (screenWidth < MAX_IMAGE_SIZE) screenWidth = MAX_IMAGE_SIZE;
        if (type == 1) screenWidth = (int) (512 * mainApp.displayDensity);
        else if (type == 2) screenWidth = (int) (128 * mainApp.displayDensity);

        // Example: a 6000x4000 image on a 2400-pixel screen has target 4096. At scale 0 it needs
        // 96,000,000 bytes, under the cap, but 6000 > 4096, so one halving follows; 3000 fits and
        // inSampleSize becomes 2.
        while ((((data.width >> scale) * (data.height >> scale)) * 4 > MAX_BITMAP_SIZE) || (bitmapWidth > screenWidth)) {
            bitmapWidth >>= 1;
            scale++;
        }

        // "<?xml" or "<svg " at the start means an SVG image
        if (data.data.length <= 4 || !(((data.data[0] == '<') && (data.data[1] == '?') && (data.data[2] == 'x') &&
                (data.data[3] == 'm') && (data.data[4] == 'l')) || ((data.data[0] == '<') && (data.data[1] == 's') &&
                (data.data[2] == 'v') && (data.data[3] == 'g') && (data.data[4] == ' ')))) {
            // Raster path: BitmapFactory detects the format, and inSampleSize 1 << scale shrinks
            // each side by that factor, so scale 2 decodes a quarter of the width and height.
            if (scale != 0) {
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1 << scale;
                return BitmapFactory.decodeByteArray(data.data, 0, data.data.length, options);
            }
            // Without downsampling no options are needed.
            return BitmapFactory.decodeByteArray(data.data, 0, data.data.length, null);
        }

        Bitmap covertImg = null;
        try {
            SVG svgImage = SVG.getFromInputStream(new ByteArrayInputStream(data.data));
            if (svgImage != null) {
                // The SVG is drawn on a bitmap of the size recorded in ImageData, using ARGB_4444
                // at 2 bytes per pixel.
                covertImg = Bitmap.createBitmap(data.width, data.height, Bitmap.Config.ARGB_4444);
                if (covertImg != null) {
                    svgImage.renderToCanvas(new Canvas(covertImg));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  covertImg;
    }


    /**
     * Turns the hardware button lights on at the system level or off through the window
     * attributes; skipped on onyx types or when no activity is available.
     */
    public void setHarwareButtonLight(Activity parent, boolean lit) {
        finit.DEVICE_TYPE dType = mainApp.customDevice.deviceType;
        if (dType == finit.DEVICE_TYPE.devOnyxOld) return;
        if (dType == finit.DEVICE_TYPE.devOnyxMono) return;
        if (dType == finit.DEVICE_TYPE.devOnyxColor) return;

        Activity myAct = parent;
        if (parent == null) myAct = mainApp.mainActivity;
        if (myAct == null) return;

        android.view.WindowManager.LayoutParams pr = myAct.getWindow().getAttributes();

        pr.buttonBrightness = lit ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
        myAct.getWindow().setAttributes(pr);
    }

    /**
     * Applies the stored backlight level to the window; auto backlight hands control back to the
     * system. Levels 1 to 100 map to brightness 0.01 to 1.0, larger values are clamped to 100, and
     * zero or negative levels use 0.01. A negative level on the main activity with shadowBacklight
     * set also dims through the overlay: -20 gives brightness 0.01 and overlay level 20.
     */
    public void setBacklightLevel(Activity parent)  {
        finit.DEVICE_TYPE dType = mainApp.customDevice.deviceType;
        if (dType == finit.DEVICE_TYPE.devOnyxOld) return;
        if (dType == finit.DEVICE_TYPE.devOnyxMono) return;
        if (dType == finit.DEVICE_TYPE.devOnyxColor) return;


        Activity myAct = parent;
        if (parent == null) myAct = mainApp.mainActivity;
        if (myAct == null) return;

        if (mainApp.prefs.getAutoBacklight()) {
            clearBacklightLevel(myAct);
            return;
        }

        int lev = mainApp.prefs.getBacklight();

        android.view.WindowManager.LayoutParams pr = myAct.getWindow().getAttributes();

        if (lev > 100) lev = 100;
        if (lev > 0) {
            pr.screenBrightness = ((float)lev) / 100;
        } else {
            pr.screenBrightness = 1f / 100;
        }

        log("backlight level > " + Integer.toString(lev));
        if (lev < 0 && myAct == mainApp.mainActivity && mainApp.prefs.screen.shadowBacklight) {
            TBrightLayout.setLevel(-lev);
        } else {
            TBrightLayout.setLevel(0);
        }

        // Redraws the active dialog's view; any exception is swallowed so the window brightness
        // below is still applied.
        try {
            TBaseDialog dlg = mainApp.getActiveDialog();
            if (dlg != null) dlg.getCustomView().invalidate();
        } catch (Exception e) {
            //ignore
        }

        myAct.getWindow().setAttributes(pr);
    }

    /**
     * Opens the system brightness dialog through OnyxUtils on the main activity.
     */
    public void onyxShowBacklightMenu() {
        OnyxUtils.showSystemBrightnessDialog(mainApp.mainActivity);
    }

    /**
     * Next brighter step. -1 steps up to backlightHardwareMin, 0 goes to 2, other negatives mirror
     * getDecLevelBacklight (-11 becomes -10) with -72 as the floor, and positive levels take the
     * first integer part of 1.1^n above level: 10 becomes 11 and 50 becomes 54. Levels 97 to 100
     * give 106, which callers clamp to 100.
     */
    private int getIncLevelBacklight(int level, boolean real) {
        if (level == -1) return  mainApp.prefs.screen.backlightHardwareMin;
        if (level == 0) return  2;

        if (level < 0) {
            if (level < -72) return -72;
            return -getDecLevelBacklight(-level, true, false);
        }

        float t = 1;

        while (t < 100) {
            t *= backlightK2;
            int pp = (int) t;
            if (pp > level) return pp;
        }
        return 100;
    }

    /**
     * Next darker step. The lowest step (backlightHardwareMin when checkMin is set, otherwise 1)
     * moves into the negative overlay range, 0 goes to -2, negatives mirror getIncLevelBacklight
     * (-10 becomes -11) floored at -72, and positive levels take the largest step below level: 11
     * becomes 10, 54 becomes 49 and 100 becomes 97.
     */
    private int getDecLevelBacklight(int level, boolean real, boolean checkMin) {
        if (level == (checkMin ? mainApp.prefs.screen.backlightHardwareMin : 1)) return  checkMin ? -1: - mainApp.prefs.screen.backlightHardwareMin;
        if (level == 0) return  - 2;

        if (level < 0) {
            int rr = -getIncLevelBacklight(-level, true);
            if (rr < -72) rr = -72;
            return rr;
        }

        // Steps start from backlightHardwareMin, so a level with no smaller step, such as 1 when
        // checkMin is set and the minimum is not 1, falls back to that minimum.
        float t = 1;
        int pp = mainApp.prefs.screen.backlightHardwareMin;

        // returns the previous step below the current level
        while (t < 100) {
            t *= backlightK1;
            int next = (int) t;
            if (next >= level) return pp;
            pp = next;
        }

        return  mainApp.prefs.screen.backlightHardwareMin;
    }

    /**
     * Raises the backlight one step. Onyx types delegate to OnyxUtils with the side. Otherwise
     * nothing happens under auto backlight or with no activity; the stored level is floored,
     * stepped, capped at 100, shown, stored and applied.
     */
    public void incBacklight(Activity parent, BACKLIGHT_SIDE side) {
        Activity myAct = parent;
        if (parent == null) myAct = mainApp.mainActivity;

        finit.DEVICE_TYPE dType = mainApp.customDevice.deviceType;
        if (dType == finit.DEVICE_TYPE.devOnyxOld) {
            OnyxUtils.incBacklight1(myAct, side);
            return;
        }
        if (dType == finit.DEVICE_TYPE.devOnyxMono) {
            OnyxUtils.incBacklight1(myAct, side);
            return;
        }
        if (dType == finit.DEVICE_TYPE.devOnyxColor) {
            OnyxUtils.incBacklight1(myAct, side);
            return;
        }

        if (mainApp.prefs.getAutoBacklight()) return;
        if (myAct == null) return;

        int lev = mainApp.prefs.getBacklight();
        if (mainApp.prefs.screen.shadowBacklight) {
            // In shadow mode negative levels are allowed but no lower than -72; without it the
            // level is raised to the hardware minimum before stepping.
            if (lev * -1 > 72) lev = -72;
        } else {
            lev = lev <= mainApp.prefs.screen.backlightHardwareMin ? mainApp.prefs.screen.backlightHardwareMin : lev;
        }
      lev = getIncLevelBacklight(lev, false);
        if (lev >= 100) lev = 100;

        if (mainApp.mainActivity != null) mainApp.mainActivity.showInfo(finit.SHOWINFOTYPE.backlight, Integer.toString(lev));
        mainApp.prefs.setBacklight(lev);
        setBacklightLevel(myAct);

    }

    /**
     * Lowers the backlight one step, mirroring incBacklight: onyx types delegate, auto backlight
     * blocks the change, and the result is clamped after stepping so that without shadow mode it
     * never drops below backlightHardwareMin.
     */
    public void decBacklight(Activity parent, BACKLIGHT_SIDE side) {


        Activity myAct = parent;
        if (parent == null) myAct = mainApp.mainActivity;

        finit.DEVICE_TYPE dType = mainApp.customDevice.deviceType;
        if (dType == finit.DEVICE_TYPE.devOnyxOld) {
            OnyxUtils.decBacklight1(myAct, side);
            return;
        }
        if (dType == finit.DEVICE_TYPE.devOnyxMono) {
            OnyxUtils.decBacklight1(myAct, side);
            return;
        }
        if (dType == finit.DEVICE_TYPE.devOnyxColor) {
            OnyxUtils.decBacklight1(myAct, side);
            return;
        }

        if (mainApp.prefs.getAutoBacklight()) return;
        if (myAct == null) return;

        int lev = mainApp.prefs.getBacklight();
        lev = lev >= 100 ? 100: lev;

        // checkMin true means that at backlightHardwareMin the next step is -1, the first overlay
        // level, which the non-shadow branch below lifts back to the minimum.
        lev = getDecLevelBacklight(lev, false, true);

        if (mainApp.prefs.screen.shadowBacklight) {
            if (lev * -1 > 72) lev = -72;
        } else {
            lev = lev <= mainApp.prefs.screen.backlightHardwareMin ? mainApp.prefs.screen.backlightHardwareMin : lev;
        }

        if (mainApp.mainActivity != null) mainApp.mainActivity.showInfo(finit.SHOWINFOTYPE.backlight, Integer.toString(lev));
        mainApp.prefs.setBacklight(lev);
        setBacklightLevel(myAct);
    }


    /**
     * Opens the dictionary or translator for bookText, after marking the selection in the book
     * when start is non-negative and end positive. On onyx devices it pushes lastFullUpdateTime
     * one second into the future and resets drawCounter to 0, so repaint's timed and counted full
     * refreshes start over. Returns false only for null or empty text, after the selection and
     * e-ink changes are already made.
     */
    public boolean callDictionary(final String bookText, final int selectionStart, final int selectionEnd,  DICTIONARU_USE how) {
        boolean onlyDictionary = false;
        switch (how) {
            case DICTIONARY:
                onlyDictionary = true;
                break;
            case AUTO:
                how = CharClass.needsTranslation(bookText) ? DICTIONARU_USE.TRANSLATE : DICTIONARU_USE.DICTIONARY;
                onlyDictionary = how == DICTIONARU_USE.DICTIONARY;
                break;
            case TRANSLATE:
                break;
        }
        if (selectionStart >= 0 && selectionEnd > 0) {
            mainApp.book.setSimpleSelect(selectionStart, selectionEnd);
        }
        TCustomDevice dev = mainApp.customDevice;

        if (dev.isDevice(IS_DEVICE.onyx)) {
            eink.lastFullUpdateTime = System.currentTimeMillis() + 1000;
            dev.resetLoEINKCounter4();
        }

        if (bookText != null && bookText.length() > 0) {
            TDictionaryUse.showDict(bookText, mainApp.appContext, mainApp.mainActivity, onlyDictionary, how == DICTIONARU_USE.TRANSLATE);
            return true;
        }

        return false;
    }


    /**
     * Returns an intent for the system text-to-speech settings, or null when no activity resolves
     * it.
     */
    public Intent getTTSSetting() {
        Intent tts = new Intent();
        tts.setAction ("com.android.settings.TTS_SETTINGS");
        tts.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        if  (isIntentAvailable(mainApp.appContext, tts)) return tts;

        return null;
    }

    /**
     * Copies src to dst in 4 KiB blocks and returns the number of bytes written; both streams are
     * closed even when a read or write throws.
     */
    private int copyFile(File src, File dst) throws IOException
    {
        int result = 0;
        InputStream in = new FileInputStream(src);

        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                    result += len;
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return result;
    }

    /**
     * Copies only a readable, non-empty regular file, and reports success only when the count from
     * copyFile equals the source length; an I/O error leaves the count at -1 and gives false.
     */
    public boolean copyFileToFile(String src, String dst) {
        boolean result = false;
        File fromFile = new File(src);
        if (fromFile.canRead() && fromFile.exists() && fromFile.isFile() && fromFile.length() > 0) {
            File toFile = new File(dst);
            int r = -1;
            try {
                r = copyFile(fromFile, toFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (r == fromFile.length()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Collects the activities that handle intent, leaving out this app's own package and any entry
     * whose label or icon cannot be loaded, and adds each to list unless the same package and
     * activity class is already there; the merged list is sorted with
     * ShareApplicationItemComparator. A null list starts a new one. When nothing resolves, the
     * list passed in comes back unchanged, possibly null.
     */
    public List<ShareApplicationItem> getAvailableReceiverFull(final Activity parent, final Intent intent, final List<ShareApplicationItem> list) {
        List<ShareApplicationItem> listR = list;

        if (listR == null) listR = new ArrayList<>();

        PackageManager packageManager = parent.getPackageManager();
        if (packageManager == null) return null;

        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);


        if (activities.isEmpty()) return list;

        for (ResolveInfo resolveInfo : activities) {
            String packageName = resolveInfo.activityInfo.packageName;

            if (packageName == null || packageName.contentEquals(parent.getPackageName())) continue;

            ApplicationInfo info = null;
            try {
                info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (info != null) {
                String name = null;
                Drawable d = null;
                try {
                    name = (String) resolveInfo.loadLabel(packageManager);
                    d = resolveInfo.loadIcon(packageManager);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (name == null || d == null) continue;


                boolean f = true;
                for (int i = 0; i < listR.size(); i++) {
                    if (listR.get(i).pack.contentEquals(packageName) && listR.get(i).cls.contentEquals(resolveInfo.activityInfo.name)) {
                        f = false;
                        break;
                    }
                }
                if (f) {
                    try {
                        // The item records EXTRA_TEXT when present and EXTRA_PROCESS_TEXT
                        // otherwise, along with the intent's data, type and action.
                        if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
                            listR.add(ShareApplicationItem.add(packageName, resolveInfo.activityInfo.name, name, d, intent.getData(), intent.getType(), intent.getStringExtra(Intent.EXTRA_TEXT), intent.getAction()));
                        } else {
                            listR.add(ShareApplicationItem.add(packageName, resolveInfo.activityInfo.name, name, d, intent.getData(), intent.getType(), intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT), intent.getAction()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (listR.size() > 0) Collections.sort(listR, ShareApplicationItem.ShareApplicationItemComparator);
        return listR;
    }

    /**
     * Returns the first card root from getAllCardNames that path starts with, or "/" for a null
     * path or no match; the match is a plain string prefix, so list order decides among
     * overlapping roots.
     */
    public String getCardForPath(final String path) {
        if (path != null){
            ArrayList<String> cardDl = getAllCardNames();
            for (int i = 0; i < cardDl.size(); i++) {
                if (path.startsWith(cardDl.get(i))) {
                    return cardDl.get(i);
                }
            }
        }


        return "/";
    }

    /**
     * Formats the current time in the GMT zone with the pattern given to SimpleDateFormat; a new
     * formatter is made on each call.
     */
    public String getGMTTime() {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("");
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar cal = Calendar.getInstance();
        return dateFormatGmt.format(cal.getTime());
    }

    public long  getCurrentTimeMillis () {
        return System.currentTimeMillis();
    }


    /**
     * Size in bytes of the file named before the first character with code 1, read through
     * AlRandomAccessFile; 0 when open does not return 0. Such a character at position 0 is not
     * cut.
     */
    public long getFileSize(String name) {
        int pos = name.indexOf(1);
        String name1 = name;
        if (pos > 0) name1 = name.substring(0, pos);
        AlRandomAccessFile f = null;
        f = new AlRandomAccessFile();
        if (f.open(name1, 0) == 0) {
            long result = f.getSize();
            f.close();

            return result;
        }

        return 0;

    }

    /**
     * Reads a whole file as a String in the given encoding, only when its size is above 0 and
     * under MAX_TEXT_FILE_SIZE and one read returns every byte. Null comes back for a failed open,
     * an out-of-range size, a short read, an unknown encoding or an empty decoded string.
     */
    public String  getFileAsString (String fileName, final String encoding) {
        AlRandomAccessFile f = null;
        f = new AlRandomAccessFile();
        if (f.open(fileName, 0) == 0) {
            long size = f.getSize();
            if (size > 0 && size < MAX_TEXT_FILE_SIZE) {
                int isize = (int) size;
                byte[] buff = new byte[isize];
                long sizeb = 0;

                f.seek(0);
                sizeb = f.read(buff, 0, isize);
                if (sizeb == size) {
                    try {
                        String result = new String(buff, encoding);
                        if (result.length() > 0) return result;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        f.close();
        return null;
    }

    /**
     * Encodes fileString and writes it from offset 0 of fileName, opened with mode 1 as
     * setDataToFile and resetDefault do; true only when the write count equals the encoded length.
     * Null text returns false without touching the file.
     */
    @SuppressWarnings("unused")
    public boolean setFileAsString (String fileString, String fileName, final String encoding) {

        boolean result = false;
        if (fileString != null) {
            AlRandomAccessFile f = null;
            f = new AlRandomAccessFile();
            try {
                if (f.open(fileName, 1) == 0) {
                    byte[] data = fileString.getBytes(encoding);
                    f.seek(0);
                    result = f.write(data) == data.length;
                    f.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns true when the path is missing or unreadable, deleting nothing. A readable non-empty
     * file or a directory is deleted and the delete result returned; a readable empty file is left
     * in place and true is returned.
     */
    public boolean deleteFile (String fileName) {
        boolean result = true;

        File fd = new File(fileName);

        if (fd.exists() && fd.canRead()) {
            if (fd.isFile() && fd.length() > 0) result = fd.delete();
            else if (fd.isDirectory()) result = fd.delete();

        }
        return result;
    }

    /**
     * Starts the library scan through APIWrap.startLibraryService: a null path scans every card
     * root without forcing a reparse, a given path scans only that folder with needReparse set.
     * Returns the service call's result, or false when there is no root to scan.
     */
    public boolean scanLibrary(String forPath) {
        String[] fpaths = null;
        boolean needReparse = false;

        if (forPath == null) {
            ArrayList<String> cardDl = getAllCardNames();
            if (cardDl == null) return false;

            fpaths = new String[cardDl.size()];
            for (int i = 0; i < cardDl.size(); i++) {
                fpaths[i] = cardDl.get(i);
            }
        } else {
            fpaths = new String[1];
            fpaths[0] = forPath;
            needReparse = true;
        }

        if (fpaths.length == 0) {
            return false;
        }

        return APIWrap.startLibraryService(fpaths, needReparse);

    }

    /**
     * Deletes the local library database file; a missing file counts as success, and an exception
     * also ends in true.
     */
    public boolean deleteScanLibrary() {
        try {
            String fpath = finit.getRealDatabaseName(mainApp.appContext, "locallibraryx1.db");
            File fd = new File(fpath);
            if (fd.exists()) {
                return fd.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Puts text on the clipboard labelled with the prg_name_path string; null or empty text gives
     * false, as does a clipboard failure.
     */
    public boolean copyTextToClipboard(String text) {
        if (text != null && text.length() > 0) {
            try {

                android.content.ClipboardManager clipboard =
                        (ClipboardManager) mainApp.instance.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip =
                    android.content.ClipData.newPlainText(mainApp.instance.getString(R.string.prg_name_path), text);
                clipboard.setPrimaryClip(clip);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Returns the text of the first clip item, or null when there is no clip; a first item without
     * text throws inside and also ends as null.
     */
    public String pasteTextFromClipboard() {
        String res = null;
        try
        {
            android.content.ClipboardManager clipboard =
                    (ClipboardManager) mainApp.instance.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                ClipData clip = clipboard.getPrimaryClip();
                ClipData.Item item = clip.getItemAt(0);
                res = item.getText().toString();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return res;
    }



    /**
     * Writes data from offset 0 of fileName opened with mode 1; true only when every byte is
     * written. Null data gives false.
     */
    public boolean setDataToFile(final byte[] data, String fileName) {

        boolean result = false;
        if (data != null) {
            AlRandomAccessFile f = null;
            f = new AlRandomAccessFile();
            try {
                if (f.open(fileName, 1) == 0) {
                    f.seek(0);
                    result = f.write(data) == data.length;
                    f.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Appends fileString in the given encoding to fileName opened with mode 3; when the file is
     * still empty, an encoding-specific array is written first for the three listed encodings.
     */
    public boolean addStringToFile (String fileString, String fileName, final String encoding) {

        boolean result = false;
        if (fileString != null) {
            AlRandomAccessFile f = null;
            f = new AlRandomAccessFile();
            try {
                if (f.open(fileName, 3) == 0) {
                    if (f.getSize() == 0) {
                        if ("UTF-8".contentEquals(encoding)) f.write(new byte[]{});
                        else
                        if ("UTF-16LE".contentEquals(encoding)) f.write(new byte[]{});
                        else
                        if ("UTF-16BE".contentEquals(encoding)) f.write(new byte[]{});
                    }

                    byte[] data = fileString.getBytes(encoding);
                    // Seeks to the current end so each call adds after earlier content; true only
                    // when the whole encoded text is written.
                    f.seek(f.getSize());
                    result = f.write(data) == data.length;
                    f.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }




    @SuppressWarnings("unused")
    public void freeAll(){
    }


    /**
     * Creates every parent directory of fname one level at a time, starting after the leading
     * slash. For "/storage/emulated/0/x/y" it makes /storage, /storage/emulated,
     * /storage/emulated/0 and /storage/emulated/0/x; the part after the last slash is left to the
     * caller. It stops at the first mkdir that fails.
     */
    private void createSHDirectory(String fname) {
        int f = 0;
        while (f != -1) {
            f = fname.indexOf('/', f+1);
            if (f == -1) break;

            String nname = fname.substring(0, f);
            File fd = new File(nname);
            if (!fd.exists()) {
                if (!fd.mkdir()) return;
            }
        }
    }

    /**
     * Turns a title into a file-name-safe string: letters, digits, space and ! # % + @ _ • ( ) - .
     * are kept and anything else becomes '_', so "A/B: C" becomes "A_B_ C". Null stays null.
     */
    private String getCorrectFileName(String name) {
        if (name == null) return null;

        StringBuilder res = new StringBuilder();
        res.setLength(0);
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (CharClass.isLetterOrDigit(ch)) {
                res.append(ch);
            } else if (ch != ' ' && ch != '!' && ch != '#' && ch != '%' && ch != '+' && ch != '@' && ch != '_' &&
                    ch != '\u2022' && ch != '(' && ch != ')' && ch != '-' && ch != '.') {
                res.append('_');
            } else {
                res.append(ch);
            }
        }
        return res.toString();
    }


    /**
     * Reads a process's standard output on its own thread and records the exit code, so the caller
     * can stop waiting after a time limit; waitForProcess starts the thread and joins it.
     */
    private static class ProcessIOWithTimeout extends Thread {
        /**
         * Exit code reported while the reader thread has not finished, which saveLogcat treats as
         * a timeout.
         */
        public static final int EXIT_CODE_TIMEOUT = Integer.MIN_VALUE;

        private final Process m_process;
        private int m_exitCode = EXIT_CODE_TIMEOUT;
        private final byte[] m_buffer;
        private final ByteArrayOutputStream m_outputStream;

        public ProcessIOWithTimeout(Process process, int bufferSize) {
            m_process = process;
            m_buffer = new byte[bufferSize];
            m_outputStream = new ByteArrayOutputStream();
        }

        public byte[] receivedData() { return m_outputStream.toByteArray(); }

        /**
         * Reads to end of stream before waiting for the exit code, so output is drained first; any
         * exception leaves m_exitCode at EXIT_CODE_TIMEOUT.
         */
        @Override
        public void run() {
            try {
                InputStream inputStream = m_process.getInputStream();
                int numberOfBytesRead;
                while ((numberOfBytesRead = inputStream.read(m_buffer)) != -1) {
                    m_outputStream.write(m_buffer, 0, numberOfBytesRead);
                }

                m_exitCode = m_process.waitFor();

                inputStream.close();
            } catch (Exception ignore) { }
        }

        /**
         * Starts the reader and waits at most millis; if the wait is interrupted, the reader is
         * interrupted too. Returns the exit code when the process finished in time, otherwise
         * EXIT_CODE_TIMEOUT. Call it once, since a Thread cannot be started twice.
         */
        public int waitForProcess(long millis) {
            this.start();

            try {
                this.join(millis);
            } catch (InterruptedException e) {
                this.interrupt();
            }

            return m_exitCode;
        }
    }

    /**
     * Runs logcat with stderr merged into stdout, waits one second for it, and copies the captured
     * output to os only when the exit code is 0. A timed-out process is destroyed, and destroy is
     * called again at the end in every case.
     */
    @SuppressWarnings("UnusedReturnValue")
    private boolean saveLogcat(OutputStream os) {
        boolean result = false;
        List<String> cmd = new ArrayList<>();
        cmd.add("logcat");
        cmd.add("");
        cmd.add("3333");
        cmd.add("");


        Process proc = null;
        try {
            ProcessBuilder pb = new ProcessBuilder().command(cmd).redirectErrorStream(true);

            proc = pb.start();

            ProcessIOWithTimeout procResult = new ProcessIOWithTimeout(proc, 1024);
            int exitCode = procResult.waitForProcess(1000);

            if (ProcessIOWithTimeout.EXIT_CODE_TIMEOUT == exitCode) {
                proc.destroy();
                log("Timed out waiting for logcat command output!", true);
            }

            if (exitCode == 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(procResult.receivedData());

                byte[] buffer = new byte[1024];
                int length;
                while ((length = bais.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }

                bais.close();

                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (proc != null) proc.destroy();

        return result;
    }

    /**
     * Writes the logcat capture to lastlog.txt in tmpPath and returns its absolute path; the path
     * is returned even when the capture wrote nothing, and null only when the file could not be
     * opened.
     */
    private String saveLogcat() {
        try {
            log(tmpPath);
            File logcatFile = new File(tmpPath + "lastlog.txt");
            OutputStream os = new FileOutputStream(logcatFile);
            saveLogcat(os);

            return logcatFile.getAbsolutePath();
        } catch (Exception e) {
            log("Failed to save logcat: " + e.toString(), true);
        }
        return null;
    }

    /**
     * Sends the saved log through a chooser for ACTION_SEND with subject and body text set;
     * APIWrap attaches the file. Returns true once the log path exists, whether or not an app is
     * picked.
     */
    public boolean sendLog(Activity parent) {
        String logPath = saveLogcat();
        if (logPath != null) {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "AlReaderX (Log)");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please, describe the problem here");
            APIWrap.setIntentPropertiesEmail(parent, logPath, emailIntent);

            Intent i = Intent.createChooser(emailIntent, "Send mail...");
            if (i != null) {
                // From API 24 every activity able to take the chooser intent is granted read
                // access to the attached URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

                        Uri uri = emailIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                        List<ResolveInfo> resInfoList = parent.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            parent.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                parent.startActivity(i);
            }

            return true;
        }
        return false;
    }

    /**
     * Overwrites alrxsettings.ini in restorePath with "[OPTIONS]" encoded as UTF-16LE from offset
     * 0; true when the write reports a non-zero count.
     */
    public boolean resetDefault() {
        boolean result = false;
        try {
            AlRandomAccessFile f = new AlRandomAccessFile();
            if (f.open(mainApp.customDevice.restorePath + "alrxsettings.ini", 1) == 0) {
                byte[] text = "[OPTIONS]".getBytes("UTF-16LE");
                f.seek(0);
                result = f.write(text) != 0;
                f.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the reading position from the configured sync backend. True when sync is not needed or
     * no book is open; false for an unknown backend code or a backend that is not ready.
     */
    public boolean readSyncPosition(boolean auto, boolean dialog) {

        if (!mainApp.prefs.syncNeed(auto)) return true;
        if (auto) log("sync auto");

        int type = auto ? mainApp.prefs.intopt.syncAutoMode : mainApp.prefs.intopt.syncManualMode;
        if (!mainApp.book.bookInfo.opened) return true;
        // The sync receiver is unregistered before the backend runs.
        mainApp.unregisterSyncReceiver(mainApp.mainActivity);

        BaseSyncAll sync;

        // Backend codes: 1 SyncAlReaderCom, 2 SyncFileSystem, 3 SyncWebDav1, 4 SyncFTPApache, 5
        // SyncSFTP; the automatic and manual settings each hold one of these.
        if (type == 2) sync = new SyncFileSystem();
        else if (type == 1) sync = new SyncAlReaderCom();
        else if (type == 4) sync = new SyncFTPApache(null);
        else if (type == 5) sync = new SyncSFTP(null);
        else if (type == 3) sync = new SyncWebDav1(null);
        else  return false;

        // isReady is asked with true here and with false in writeSyncPosition; parameters are read
        // only once the backend is ready.
        if (sync.isReady(auto, true)) {
            sync.readParameters();
            return sync.readPosition(auto, dialog);
        }

        if (SyncManager.LOGSYNCSUPPORT) log("network unavailable");
        return false;
    }

    /**
     * Shows the status bar while fullscreen is on (isFullScreen non-zero) without leaving
     * fullscreen: below API 31 FLAG_FORCE_NOT_FULLSCREEN is set, APIWrap shows the bar and colors
     * are refreshed, and onyx devices up to API 23 also get a "show_status_bar" broadcast.
     */
    public void showStatusBarForFullscreen() {
        if (mainApp.prefs.screen.isFullScreen == 0) return;
        Activity parent = mainApp.mainActivity;

        if (parent == null) return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) APIWrap.setWindowFlags(parent.getWindow(), WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        APIWrap.actionShowStatusInFullscreen(parent);
        APIWrap.changeInterfaceColor2(mainApp.mainActivity, mainApp.prefs.options.statusBarUseMenuColor);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && mainApp.customDevice.isDevice(IS_DEVICE.onyx)) {
            try {
                Intent intent = new Intent("show_status_bar");
                parent.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Mode 1 hides the system bars and any other value restores them. For mode 1 the flag set
     * depends on the API level: immersive sticky from API 19, a non-immersive set on API 18, and
     * below that onyx types keep the navigation bar; window fullscreen flags change only below API
     * 31. Onyx devices up to API 23 get a broadcast, and colors are refreshed in both cases.
     */
    public void setFullScreen(int mode) {
        Activity parent = mainApp.mainActivity;

        if (parent == null) return;
        View rootView = parent.getWindow().getDecorView();
        if (rootView == null) return;


        if (mode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                rootView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                );
            } else if  (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                );
            } else {

                // Below API 18, onyx types leave out the HIDE_NAVIGATION flags the other types
                // use.
                finit.DEVICE_TYPE dType = mainApp.customDevice.deviceType;
                if (dType == finit.DEVICE_TYPE.devOnyxOld ||
                    dType == finit.DEVICE_TYPE.devOnyxMono ||
                    dType == finit.DEVICE_TYPE.devOnyxColor)
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
                else rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                );
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                APIWrap.setWindowFlags(parent.getWindow(), WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && mainApp.customDevice.isDevice(IS_DEVICE.onyx)) {
                try {
                    Intent intent = new Intent("hide_status_bar");
                    parent.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            APIWrap.actionSetFullScreen(parent, true);
        } else {
            // Clearing all system UI flags shows both bars again.
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            APIWrap.setWindowFlags(parent.getWindow(), WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && mainApp.customDevice.isDevice(IS_DEVICE.onyx)) {
                try {
                    Intent intent = new Intent("show_status_bar");
                    parent.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            APIWrap.actionSetFullScreen(parent, false);
        }

        APIWrap.changeInterfaceColor2(parent, mainApp.prefs.options.statusBarUseMenuColor);

    }

    /**
     * Turns the screen a quarter turn from the current physical orientation: landscape to
     * portrait, portrait to reverse landscape, reverse portrait to landscape, reverse landscape to
     * reverse portrait. The result is stored in rotate_current1 and applied with def true, so the
     * system rotation option on onyx devices does not block it.
     */
    public void onyxRotateLeft90() {
        TMainActivity mainActivity = mainApp.mainActivity;
        if (mainActivity == null) return;
        int cur = getRotate(mainActivity);
        int res = ALR_ORIENTATION_PORTRAIT;
        if (cur == ALR_ORIENTATION_LANDSCAPE) res =  ALR_ORIENTATION_PORTRAIT;
        else if (cur == ALR_ORIENTATION_PORTRAIT) res = ALR_ORIENTATION_REVERSE_LANDSCAPE;
        else if (cur == ALR_ORIENTATION_REVERSE_PORTRAIT) res = ALR_ORIENTATION_LANDSCAPE;
        else if (cur == ALR_ORIENTATION_REVERSE_LANDSCAPE) res = ALR_ORIENTATION_REVERSE_PORTRAIT;
        else res =  ALR_ORIENTATION_REVERSE_LANDSCAPE;

        mainApp.prefs.options.rotate_current1 = res;
        setRotate_2(mainActivity, true);
        repaint();
    }

    /**
     * The opposite quarter turn: landscape to reverse portrait, portrait to landscape, reverse
     * portrait to reverse landscape, reverse landscape to portrait.
     */
    public void onyxRotateRight90() {
        TMainActivity mainActivity = mainApp.mainActivity;
        if (mainActivity == null) return;
        int cur = getRotate(mainActivity);
        int res = ALR_ORIENTATION_PORTRAIT;
        if (cur == ALR_ORIENTATION_LANDSCAPE) res =  ALR_ORIENTATION_REVERSE_PORTRAIT;
        else if (cur == ALR_ORIENTATION_PORTRAIT) res = ALR_ORIENTATION_LANDSCAPE;
        else if (cur == ALR_ORIENTATION_REVERSE_PORTRAIT) res = ALR_ORIENTATION_REVERSE_LANDSCAPE;
        else if (cur == ALR_ORIENTATION_REVERSE_LANDSCAPE) res = ALR_ORIENTATION_PORTRAIT;
        else res =  ALR_ORIENTATION_LANDSCAPE;

        mainApp.prefs.options.rotate_current1 = res;
        setRotate_2(mainActivity, true);
        repaint();
    }

    /**
     * Half turn: each orientation goes to its reverse form.
     */
    public void onyxRotate180() {
        TMainActivity mainActivity = mainApp.mainActivity;
        if (mainActivity == null) return;
        int cur = getRotate(mainActivity);
        int res = ALR_ORIENTATION_PORTRAIT;
        if (cur == ALR_ORIENTATION_LANDSCAPE) res =  ALR_ORIENTATION_REVERSE_LANDSCAPE;
        else if (cur == ALR_ORIENTATION_PORTRAIT) res = ALR_ORIENTATION_REVERSE_PORTRAIT;
        else if (cur == ALR_ORIENTATION_REVERSE_PORTRAIT) res = ALR_ORIENTATION_PORTRAIT;
        else if (cur == ALR_ORIENTATION_REVERSE_LANDSCAPE) res = ALR_ORIENTATION_LANDSCAPE;
        else res =  ALR_ORIENTATION_REVERSE_LANDSCAPE;

        mainApp.prefs.options.rotate_current1 = res;
        setRotate_2(mainActivity, true);
        repaint();
    }

    @SuppressWarnings("unused")
    public void onyxEnterRefreshMode() {
    }

    /**
     * Opens or shares what, a path, URL or text depending on how. False for a missing activity,
     * null or empty input, or an exception; otherwise true, even when the chosen branch finds no
     * receiver or launches nothing.
     */
    public boolean openExternal(String what, SHARE_OBJECT how, String mime) {
        if (mainApp.mainActivity == null) return false;
        if (what == null) return false;
        if (what.length() <= 0) return false;

        try {
            if (how == SHARE_OBJECT.link && what.startsWith("reader://")) how = SHARE_OBJECT.readerfile;


            switch (how) {
                case readerfile:
                    mainApp.book.openBook(what, true);
                    break;
                case link:
                    Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(what));

                    mainApp.mainActivity.startActivityForResult(Intent.createChooser(linkIntent, mainApp.resources.getString(R.string.message_open_link)), ACTIVITY_CHOOSER_RESULT_LINK);
                    break;
                // Lists receivers for the send intent first and then for the view intent, merged
                // without duplicates; mime falls back to the open book's mime type. A null list
                // means neither intent resolved and a toast is shown; otherwise the share chooser
                // dialog gets the list.
                case filesend: {
                    Intent intent = APIWrap.getOpenFileIntentSend(mainApp.mainActivity, what, mime != null ? mime : mainApp.book.bookInfo.mimetype);

                    List<ShareApplicationItem> list = getAvailableReceiverFull(mainApp.mainActivity, intent, null);
                    Intent intent2 = APIWrap.getOpenFileIntentView(mainApp.mainActivity, what, mime == null ? mainApp.book.bookInfo.mimetype : mime);

                    list = getAvailableReceiverFull(mainApp.mainActivity, intent2, list);
                    if (list != null) {
                        Intent intent1 = new Intent();
                        intent1.putExtra("showdialog_textid", R.string.message_open_file);
                        intent1.putExtra("showdialog_sharelist", (Serializable) list);
                        mainApp.mainActivity.showBaseDialog(TBaseDialog.TYPE_DIALOG.sharechooser, intent1);
                    } else {
                        showToast(mainApp.mainActivity, R.string.message_error_no_share_reciever);
                    }
                }
                break;
                // For images the view receivers come first, then the send receivers.
                case image: {
                    Intent intent = APIWrap.getOpenImageIntentView(mainApp.mainActivity, what);
                    List<ShareApplicationItem> list = getAvailableReceiverFull(mainApp.mainActivity, intent, null);
                    Intent intent2 = APIWrap.getOpenImageIntentSend(mainApp.mainActivity, what);

                    list = getAvailableReceiverFull(mainApp.mainActivity, intent2, list);
                    if (list != null) {
                        Intent intent1 = new Intent();
                        intent1.putExtra("showdialog_textid", R.string.message_open_image);
                        intent1.putExtra("showdialog_sharelist", (Serializable) list);
                        mainApp.mainActivity.showBaseDialog(TBaseDialog.TYPE_DIALOG.sharechooser, intent1);
                    } else {
                        showToast(mainApp.mainActivity, R.string.message_error_no_share_reciever);
                    }
                }
                break;
                case text: {
                    Intent intent = APIWrap.getOpenTextSimpleIntent(mainApp.mainActivity, what);

                    List<ShareApplicationItem> list = getAvailableReceiverFull(mainApp.mainActivity, intent, null);
                    Intent intent2 = APIWrap.getOpenTextSimpleIntent2(mainApp.mainActivity, what);

                    list = getAvailableReceiverFull(mainApp.mainActivity, intent2, list);
                    if (list != null) {
                        Intent intent1 = new Intent();
                        intent1.putExtra("showdialog_textid", R.string.message_open_text);
                        intent1.putExtra("showdialog_sharelist", (Serializable) list);
                        mainApp.mainActivity.showBaseDialog(TBaseDialog.TYPE_DIALOG.sharechooser, intent1);
                    } else {
                        showToast(mainApp.mainActivity, R.string.message_error_no_share_reciever);
                    }
                }
                break;
                // Resends text to the last used receiver, stored as a flattened component name. A
                // stored action other than ACTION_SEND gives ACTION_PROCESS_TEXT with
                // EXTRA_PROCESS_TEXT; a null or send action gives ACTION_SEND with EXTRA_TEXT in a
                // new task.
                case lastsharetext: {
                    TPref prefs = mainApp.prefs;
                    if (prefs.intopt.lastTextReceiverClass1 != null && prefs.intopt.lastTextReceiverClass1.length() > 0) {
                        try {
                            final Intent intent;
                            if (prefs.intopt.lastTextReceiverAction != null && !prefs.intopt.lastTextReceiverAction.contentEquals(Intent.ACTION_SEND)) {
                                intent = new Intent(Intent.ACTION_PROCESS_TEXT);
                                intent.putExtra(Intent.EXTRA_PROCESS_TEXT, what);
                            } else {
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT, what);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            intent.setType("text/plain");
                            intent.setComponent(ComponentName.unflattenFromString(prefs.intopt.lastTextReceiverClass1));
                            mainApp.mainActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                // Sends the image to the last used component, trying the view intent first and the
                // send intent when the view intent does not resolve.
                case lastshareimage1: {
                    TPref prefs = mainApp.prefs;
                    if (prefs.intopt.lastImageReceiverClass != null && prefs.intopt.lastImageReceiverClass.length() > 0) {
                        try {
                            Intent intent = APIWrap.getOpenImageIntentView(mainApp.mainActivity, what);

                            intent.setComponent(ComponentName.unflattenFromString(prefs.intopt.lastImageReceiverClass));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (isIntentAvailable(mainApp.appContext, intent)) {
                                mainApp.mainActivity.startActivity(intent);
                            } else {
                                Intent intent2 = APIWrap.getOpenImageIntentSend(mainApp.mainActivity, what);

                                intent2.setComponent(ComponentName.unflattenFromString(prefs.intopt.lastImageReceiverClass));
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mainApp.mainActivity.startActivity(intent2);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }




    /**
     * Writes the reading position to the configured sync backend, with the same early exits and
     * backend codes as readSyncPosition.
     */
    public boolean writeSyncPosition(boolean auto) {
        if (!mainApp.prefs.syncNeed(auto)) return true;

        int type = auto ? mainApp.prefs.intopt.syncAutoMode : mainApp.prefs.intopt.syncManualMode;
        if (!mainApp.book.bookInfo.opened) return true;
        mainApp.unregisterSyncReceiver(mainApp.mainActivity);

        BaseSyncAll sync;

        if (type == 2) sync = new SyncFileSystem();
        else if (type == 1) sync = new SyncAlReaderCom();
        else if (type == 4) sync = new SyncFTPApache(null);
        else if (type == 5) sync = new SyncSFTP(null);
        else if (type == 3) sync = new SyncWebDav1(null);
        else  return false;

        if (sync.isReady(auto, false)) {
            sync.readParameters();
            return sync.writePosition(auto);
        }

        if (SyncManager.LOGSYNCSUPPORT) log("network unavailable");
        return false;
     }

    /**
     * Appends one line for the current position to bookmarks.txt (type 0), cites.txt (type 1) or
     * both (type 2) in syncPath. The position is a percentage: offset 2500 in a book of size 10000
     * gives 25.0. Any failure is printed and dropped.
     */
    public void addBookmark2File(String comment, int type, int marker) {
        try {
            String fName = mainApp.book.bookInfo.filePath;
            int p = fName.lastIndexOf('/');
            // substring(p) keeps the slash, so "/a/b/book.fb2" becomes "/book.fb2".
            if (p != -1) fName = fName.substring(p);
            float x = mainApp.book.bookInfo.readPositionStart * 100.0f;
            x /= mainApp.book.bookInfo.size;

            // Time.month is zero-based, hence month+1 below.
            Time now = new Time(Time.getCurrentTimezone());
            now.set(System.currentTimeMillis());
            String str = String.format("",
                    now.year, now.month+1, now.monthDay, now.hour, now.minute,
                    x,  marker == 0 ? " " : "+", fName, mainApp.book.bookInfo.title==null ? "*" : mainApp.book.bookInfo.title, mainApp.book.bookInfo.authors != null && mainApp.book.bookInfo.authors.size() > 0 ? mainApp.book.bookInfo.authors.get(0): "*",
                    comment
            );


            if (type == 0 || type == 2) addStringToFile(str, mainApp.customDevice.syncPath + "bookmarks.txt", "UTF-8");
            if (type == 1 || type == 2) addStringToFile(str, mainApp.customDevice.syncPath + "cites.txt", "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the selected bookmarks to a new text file in syncPath and returns its path, or null
     * when there is no book info or the file cannot be opened. selected holds indexes into marks,
     * and null marks are skipped.
     */
    public String addAllBookmark2File(final ArrayList<AlOneBookmarkItem> marks, ArrayList<Integer> selected) {
        if (mainApp.book.bookInfo == null) return null;

        StringBuilder bookInfo = new StringBuilder();

        bookInfo.setLength(0);
        // The file name uses the title and first author when either exists, and the book's file
        // name otherwise.
        if (mainApp.book.bookInfo.title != null || (mainApp.book.bookInfo.authors != null && mainApp.book.bookInfo.authors.size() > 0)) {
            if (mainApp.book.bookInfo.title != null) {
                bookInfo.append(mainApp.book.bookInfo.title);
                bookInfo.append("");
            }
            if (mainApp.book.bookInfo.authors != null && mainApp.book.bookInfo.authors.size() > 0) {
                bookInfo.append(mainApp.book.bookInfo.authors.get(0));
            }
        } else {
            bookInfo.append(mainApp.book.bookInfo.fileName);
        }

        Time now = new Time(Time.getCurrentTimezone());
        now.set(System.currentTimeMillis());

        // Name pattern: syncPath, the sanitized book name, then "_YYYY-MM-DD_HH-MM.txt" from local
        // time with the zero-based month corrected.
        String fullName = String.format("%s%s_%04d-%02d-%02d_%02d-%02d.txt", syncPath, getCorrectFileName(bookInfo.toString()),
                now.year, now.month+1, now.monthDay, now.hour, now.minute
        );

        final AlRandomAccessFile log = new AlRandomAccessFile();
        if (log.open(fullName.toString(), 1) != 0) {
            return null;
        }
        log.write(new byte[]{});

        for (int i = 0; i < selected.size(); i++) {
            final AlOneBookmarkItem mark = marks.get(selected.get(i));

            if (mark != null) {
                // Percentage of the book at the mark: bookPos 300 of bookSize 1200 gives 25.0.
                float x1 = 100.0f * mark.bookPos / ((float) mark.bookSize);

                Time editTime = new Time(Time.getCurrentTimezone());
                editTime.set(mark.dateEdit);

                String line = String.format("",
                        editTime.year, editTime.month+1, editTime.monthDay, editTime.hour, editTime.minute,
                        x1,  mark.marker != 0 ? "+" : " ", mark.text
                );

                byte[] data = new byte[0];
                try {
                    data = line.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Each line is appended at the current end of the file.
                log.seek(log.getSize());
                log.write(data);
            }
        }
        log.close();

        return fullName;
    }

    /**
     * getShtampTime
     * @return String - like time in ms
     */
    public  String getShtampTime() {
        return ""+Long.toString(System.currentTimeMillis());
    }
    /**
     * getLocalTime
     * @return String - current local time
     */
    public  String getLocalTime() {
        final Calendar c = Calendar.getInstance();
        // Uses the shared dateFormatLocal instance.
        return dateFormatLocal.format(c.getTime());

    }

    /**
     * One formatter shared by getLocalTime and through it by getTimeReadForBase.
     */
    private SimpleDateFormat dateFormatLocal = new SimpleDateFormat("");
    /**
     * getTimeShtamp
     * @return String - like time in ms
     */
    public String getTimeShtampForBase () {
        return getShtampTime();
    }
    /**
     * getTimeRead
     * @return String - like time
     */
    public String getTimeReadForBase () {
        return getLocalTime();
    }


    /**
     * Reports the open book to the top-100 counter on a background thread. True when the option is
     * off, for the bundled quick guide, or once the request thread starts; false without network
     * or with a missing or blank title or first author.
     */
    public boolean addTop1001() {
        if (!mainApp.prefs.intopt.top100Add) return true;


        if (!isNetworkAvailable()) return false;
        if (mainApp.book.bookInfo.title == null || mainApp.book.bookInfo.authors == null  || mainApp.book.bookInfo.authors.size() < 1)  return false;
        if (mainApp.book.bookInfo.fileName.contentEquals("AlReaderX_quick_guide.zip")) return true;


        String title = mainApp.book.bookInfo.title.trim();
        if (title.length() == 0) return false;
        String author = mainApp.book.bookInfo.authors.get(0).trim();
        if (author.length() == 0) return false;

        final String bookParams = author + "" + title;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpCon = null;

                try {
                    // Author and title, URL-encoded as UTF-8, go in the query of a POST with an
                    // empty body to the address from BaseSyncAll.serverUrl; the response code is
                    // only logged.
                    URL url = new URL(BaseSyncAll.serverUrl("www.book-tops.example") + "/aldb/index2.php?o=inc&a=AlReader&n=" + URLEncoder.encode(bookParams, "UTF-8"));
                    httpCon = (HttpURLConnection) url.openConnection();
                    httpCon.setRequestMethod("POST");

                    httpCon.setRequestProperty("Content-length", "0");

                    httpCon.setUseCaches (false);
                    httpCon.setAllowUserInteraction(false);
                    httpCon.setConnectTimeout(DEFAULT_TIMEOUT);
                    httpCon.setReadTimeout(DEFAULT_TIMEOUT);
                    httpCon.connect();

                    int responseCode = httpCon.getResponseCode();
                    Log.e("add top100 result", Integer.toString(responseCode));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("add top100", "except");
                } finally {
                    if (httpCon != null) {
                        try {
                            httpCon.disconnect() ;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("add top100 disconnect", "except");
                        }
                    }

                }
            }

        });
        thread.start();

        return true;

    }


    /**
     * Fetches the top-100 list, authors only when onlyAuthors is set, on a background thread, and
     * on HTTP 200 hands the body to the active dialog when it is a UnitTop100. True when the
     * request thread started, false when no network is available.
     */
    public  boolean readTop100(final boolean onlyAuthors) {

        if (isNetworkAvailable()) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
            HttpURLConnection httpCon = null;

                try {
                    String res = "";

                    URL url = null;
                    if (onlyAuthors) {
                        url = new URL(BaseSyncAll.serverUrl("www.book-tops.example") + "/aldb/index2.php?o=tops&a=AlReaderAuthors");
                        httpCon = (HttpURLConnection) url.openConnection();
                        httpCon.setRequestMethod("POST");

                        httpCon.setRequestProperty("Content-length", "0");

                        httpCon.setUseCaches(false);
                        httpCon.setAllowUserInteraction(false);
                        httpCon.setConnectTimeout(DEFAULT_TIMEOUT);
                        httpCon.setReadTimeout(DEFAULT_TIMEOUT);
                        httpCon.connect();
                    } else {
                        url = new URL(BaseSyncAll.serverUrl("www.book-tops.example") + "/aldb/index2.php?o=tops&a=AlReader");
                        httpCon = (HttpURLConnection) url.openConnection();
                        httpCon.setRequestMethod("POST");

                        httpCon.setRequestProperty("Content-length", "0");

                        httpCon.setUseCaches(false);
                        httpCon.setAllowUserInteraction(false);
                        httpCon.setConnectTimeout(DEFAULT_TIMEOUT);
                        httpCon.setReadTimeout(DEFAULT_TIMEOUT);
                        httpCon.connect();
                    }


                    int responseCode = httpCon.getResponseCode();
                    if (responseCode == 200) {
                        res = getConnectionResult(httpCon);
                        final TBaseDialog dlg = mainApp.getActiveDialog();
                        // A result arriving after that dialog has been closed or replaced is
                        // dropped.
                        if (dlg instanceof UnitTop100) {
                            ((UnitTop100) dlg).setResult(res);

                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("top100", "except");
                } finally {
                    if (httpCon != null) {
                        try {
                            httpCon.disconnect() ;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("top100 disconnect", "except");
                        }
                    }
                }

            }

        });
        thread.start();

        return true;
        }

        return false;
    }

    /**
     * Reads the whole response body line by line, ending every line with "\n", so "a\r\nb" becomes
     * "a\nb\n". Read errors are printed and whatever was read so far is returned.
     */
    public  String getConnectionResult(HttpURLConnection connection) {
        final StringBuilder result = new StringBuilder();
        try {
        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String line = null;

            while ((line = br.readLine()) != null) {
                result.append(line);
                result.append("\n");

            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }




    /**
     * Launches a picker for any openable file with ACTION_GET_CONTENT from API 19; the result
     * comes back to the main activity under ACTIVITY_OPEN_DOCUMENT_TREE. Always returns true, even
     * when the launch fails.
     */
    public boolean openDocumentsTree() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");

                mainApp.mainActivity.startActivityForResult(intent, ACTIVITY_OPEN_DOCUMENT_TREE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * True when the stored image receiver component resolves a probe intent: a text/plain
     * ACTION_SEND aimed at that component, with a placeholder extra.
     */
    public boolean isFavorShareImageAvailable() {
        final TMainActivity mainActivity = mainApp.mainActivity;
        if (mainActivity == null) return false;

        final TPref prefs = mainApp.prefs;

        if (prefs.intopt.lastImageReceiverClass == null) return false;
        if (prefs.intopt.lastImageReceiverClass.trim().length() < 1) return false;
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, Intent.EXTRA_TEXT);
            intent.setComponent(ComponentName.unflattenFromString(prefs.intopt.lastImageReceiverClass));
            return isIntentAvailable(mainActivity, intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the stored text receiver resolves the same kind of intent openExternal builds for
     * lastsharetext: ACTION_PROCESS_TEXT for a stored action other than ACTION_SEND, ACTION_SEND
     * otherwise.
     */
    public boolean isFavorShareTextAvailable() {
        final TMainActivity mainActivity = mainApp.mainActivity;
        if (mainActivity == null) return false;

        final TPref prefs = mainApp.prefs;

        if (prefs.intopt.lastTextReceiverClass1 == null) return false;
        if (prefs.intopt.lastTextReceiverClass1.trim().length() < 1) return false;
        try {
            Intent it = new Intent(prefs.intopt.lastTextReceiverAction != null &&
                                    !prefs.intopt.lastTextReceiverAction.contentEquals(Intent.ACTION_SEND) ?
                                    android.content.Intent.ACTION_PROCESS_TEXT : android.content.Intent.ACTION_SEND);

            it.setType("text/plain");
            it.putExtra(
                    prefs.intopt.lastTextReceiverAction != null &&
                            !prefs.intopt.lastTextReceiverAction.contentEquals(Intent.ACTION_SEND) ?
                            Intent.EXTRA_PROCESS_TEXT : Intent.EXTRA_TEXT, Intent.EXTRA_TEXT);

            it.setComponent(ComponentName.unflattenFromString(prefs.intopt.lastTextReceiverClass1));

            return isIntentAvailable(mainActivity, it);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * True when location lies directly in the root of the first card that prefixes it: with card
     * "/storage/emulated/0", "/storage/emulated/0/Books" gives true and
     * "/storage/emulated/0/Books/Sci" gives false. No matching card gives false.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isFirstLevelRirectory(String location) {

        boolean result = false;
        ArrayList<String> cardDl = getAllCardNames();
        if (cardDl != null) {
            for(int i = 0; i < cardDl.size(); i++) {
                String startDl = cardDl.get(i);
                if (location.startsWith(startDl)) {
                    location = location.substring(startDl.length());
                    int pos = location.lastIndexOf('/');
                    if (pos > 0) {
                        return false;
                    } else return true;
                }

            }
        }

        return result;

    }

    /**
     * Scans running services for LibraryService by class name; from API 26 getRunningServices
     * lists only the caller's own services, which still covers this one. Errors give false.
     */
    public boolean isLibraryServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) mainApp.appContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (LibraryService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same check for TTSService; the battery and time receivers use it for the keep-screen-on
     * decision.
     */
    public boolean isTTSServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) mainApp.appContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (TTSService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Formats date in local time with a new formatter on each call.
     */
    public String getYYMMDDByLong(long date) {
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("");
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        return dateFormatLocal.format(cal.getTime());
    }

    /**
     * Local time for the millisecond value date, in the "yyyy.MM.dd HH:mm" pattern.
     */
    public String getYYYYMMDDHHMMByLong(long date) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        return sdf.format(cal.getTime());
    }

    public String getYYYYMMDDHHMMSSByLong(long date) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        return sdf.format(cal.getTime());
    }


    /**
     * Puts back the regal flag saved by disableAppRegalSupport; on devices that are not onyx or
     * lack supportScroll1 both calls do nothing. Without a prior disable the stored value is true.
     */
    public void restoreAppRegalSupport() {
        if (!isDevice(IS_DEVICE.onyx)) return;
        if  (!supportScroll1) return;

        eink.isAppLogicRegalSupport = storeIsAppLogicRegalSupport;
    }


    /**
     * Value of eink.isAppLogicRegalSupport saved by disableAppRegalSupport.
     */
    private boolean storeIsAppLogicRegalSupport = true;
    public void disableAppRegalSupport() {
        if (!isDevice(IS_DEVICE.onyx)) return;
        if  (!supportScroll1) return;

        storeIsAppLogicRegalSupport = eink.isAppLogicRegalSupport;
        eink.isAppLogicRegalSupport = false;
    }

    public void setDialogFullScreen(TBaseDialog unit) {
    }



    /**
     * Manufacturer, model and device joined with ", ".
     */
    public String getDeviceBrand() {
        return MANUFACTURER + ", " + MODEL + ", " + DEVICE;
    }
    /**
     * Builds a short description: a tag for the device type, the SDK level, then density, dpi and
     * pixel size.
     */
    public String getDeviceInfo() {
        final StringBuilder res = new StringBuilder();

        finit.DEVICE_TYPE dType = mainApp.customDevice.deviceType;
        if  (dType == finit.DEVICE_TYPE.devOnyxOld) {
            res.append("");
        } else if  (dType == finit.DEVICE_TYPE.devOnyxMono) {
            res.append("");
        } else if  (dType == finit.DEVICE_TYPE.devOnyxColor) {
            res.append("_Color ");
        } else if  (dType == finit.DEVICE_TYPE.devEink) {
            res.append(" Eink ");
        }

        res.append("").append(Integer.toString(Build.VERSION.SDK_INT)).append("\r\n");
        res.append(Float.toString(mainApp.displayDensity)).append(" ").append(Integer.toString(mainApp.displayMetrics.densityDpi)).append(" ").append(Integer.toString(mainApp.displayMetrics.widthPixels)).append("").append(Integer.toString(mainApp.displayMetrics.heightPixels));


        return res.toString();
    }

    // low byte holds the battery level, 0x0F00 marks charging
    private int realBattery = 0xF000;
    /**
     * Last battery value seen by the receiver; it starts at a value no reading can produce, so the
     * first broadcast always repaints the status bar.
     */
    private int realBatteryPrev = 0xF0000;


    /**
     * On each battery broadcast, while an activity is attached, stores the level with 0x0F00 added
     * when charging, repaints the status bar on change and recomputes keep-screen-on.
     */
    BroadcastReceiver getBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mainApp.mainActivity != null) {
                try {
                    realBattery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) realBattery |= 0x0F00;
                    if (realBatteryPrev != realBattery) mainApp.mainActivity.repaintStatus();

                    // Outside autoscroll and TTS-with-backlight, setKeepScreen2(true, ...) decides
                    // from battery and idle time; otherwise setKeepScreen2(false, true) keeps the
                    // screen on unconditionally.
                    if (!mainApp.mainActivity.getMainText().getAutoscroll().isWork() && !(mainApp.prefs.options.ttsKeepBacklight && isTTSServiceRunning())) {
                        setKeepScreen2(true, true);
                    } else {
                        setKeepScreen2(false, true);
                    }

                    realBatteryPrev = realBattery;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * On each minute tick, while an activity is attached, refreshes the status bar, updates the
     * last-book record, recomputes keep-screen-on, and reapplies the profile when the clock is
     * drawn under the text.
     */
    BroadcastReceiver getTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mainApp.mainActivity != null) {
                try {
                    mainApp.mainActivity.repaintStatus();
                    mainApp.baseEngine.updateLastBook(false);

                    if (!mainApp.mainActivity.getMainText().getAutoscroll().isWork() && !(mainApp.prefs.options.ttsKeepBacklight && isTTSServiceRunning())) {
                        setKeepScreen2(true, true);
                    } else {
                        setKeepScreen2(false, true);
                    }

                    if (mainApp.prefs.getProfile().colors.clockUnderText) mainApp.book.setNewProfile(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Registers the minute-tick and battery receivers on the main activity; ACTION_BATTERY_CHANGED
     * is sticky, so the battery receiver gets the current state right after registering. Pair it
     * with unregAllReceiver on the same activity.
     */
    public synchronized void regAllReceiver() {
        try {
            if (mainApp.mainActivity != null) {
                mainApp.mainActivity.registerReceiver(getTimeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
                mainApp.mainActivity.registerReceiver(getBatteryReceiver,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes both receivers; unregistering one that is not registered throws, and an exception
     * from the first call skips the second.
     */
    public synchronized void unregAllReceiver() {
        try {
            if (mainApp.mainActivity != null) {
                mainApp.mainActivity.unregisterReceiver(getBatteryReceiver);
                mainApp.mainActivity.unregisterReceiver(getTimeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * E-ink refresh state shared by repaint, the dialog hooks and callDictionary.
     */
    public static class TEink {
        /**
         * Partial refreshes since the last reset; repaint compares it with refreshRate and 500,
         * and setting it to 1000 makes the next draw that reaches the counting branches a full
         * refresh.
         */
        public int drawCounter = 0;
        /**
         * Whether the Device SDK reports regal support, set once in initAll.
         */
        public boolean isDeviceRegalSupport = false;
        /**
         * Whether app logic currently allows regal updates; dialogs turn it off and endDialog
         * restores it from isDeviceRegalSupport.
         */
        public boolean isAppLogicRegalSupport = false;

        /**
         * Time of the last full (GC) refresh in milliseconds; callDictionary may set it ahead of
         * the clock.
         */
        public long lastFullUpdateTime = 0;
        /**
         * Minimum gap in milliseconds between timed full refreshes during autoscroll and, on mono
         * and color devices, in the counter branch.
         */
        public long lastFullUpdateTimeMax = 1000;
    }

    /**
     * Raw battery value: level in the low byte, plus 0x0F00 while charging.
     */
    public int getBatteryLevel() {
        return realBattery;
    }


    /**
     * Counter to 0, so the next counted full refresh comes only after refreshRate more partial
     * ones.
     */
    public void resetLoEINKCounter4 (){
        eink.drawCounter = 0;
    }

    /**
     * Counter to 1000, so the next eligible repaint does a full refresh.
     */
    public void resetHiEINKCounter4 (){
        eink.drawCounter = 1000;
    }

    /**
     * When dialog updates are on and updates are not disabled, forces a full refresh on the next
     * repaint and repaints now.
     */
    public void requestForEINKRepaint() {
        TScreenState screen = mainApp.prefs.screen;
        if (screen.updateIfDialog && !screen.updateDisable) {
            eink.drawCounter = 1000;
            repaint();
        }
    }


    /**
     * Rebuilds listPath from readable, writable, non-hidden top-level folders of every card,
     * sorted case-insensitively; slot 0 is then set to the localized default label.
     */
    public void updatePathList() {
        listPath.clear();
        listPath.add("");

        ArrayList<String> cardDl = getAllCardNames();

        if (cardDl != null) {
            for (int i = 0; i < cardDl.size(); i++) {
                String cdl = cardDl.get(i);


                try {
                    File dir = new File(cdl);
                    if ((dir.isDirectory()) && (dir.exists()) &&
                            dir.canRead()) {
                        // listFiles is used only to visit each name: the filter adds matches
                        // itself and always returns false, so the returned array is empty and
                        // ignored.
                        dir.listFiles(new FilenameFilter() {
                            public boolean accept(File dir, String name) {
                                if (name.startsWith(".")) return false;

                                File item = new File(dir.getAbsolutePath() + "/" + name);
                                if ((item.exists()) && (item.isDirectory()) && (item.canRead()) && (item.canWrite())) {
                                    listPath.add((dir.getAbsolutePath() + "/" + name));
                                }

                                return false;
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Comparator<String> comp = new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.toLowerCase().compareTo(b.toLowerCase());
            }
        };
        Collections.sort(listPath, comp);

        listPath.set(0, mainApp.resources.getString(R.string.settings_word_default));
    }

    /**
     * Rebuilds the two skin lists from image files (.bmp, .jpg, .jpeg, .png, any case) in
     * skinPath, skipping hidden names and names starting with "bookshelf"; the contains tests
     * decide which list takes each file. Both lists are sorted case-insensitively and slot 0 is
     * set to the localized "no skin" label.
     */
    public void updateSkinList1() {
        listSkinOne1.clear();
        listSkinTwo1.clear();

        listSkinOne1.add("");
        listSkinTwo1.add(listSkinOne1.get(0));

        try {
            File dir = new File(skinPath);
            if ((dir.isDirectory()) && (dir.exists())) {
                dir.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        if (name.startsWith(".")) return false;
                        if (name.startsWith("bookshelf")) return false;
                        String lname = name.toLowerCase();
                        if (!(lname.endsWith(".bmp") || lname.endsWith(".jpg") ||
                                lname.endsWith(".jpeg") || lname.endsWith(".png"))) return false;

                        if (!(lname.contains("twopage") || lname.contains(""))) listSkinOne1.add(name);
                        if (!(lname.contains("onepage") || lname.contains(""))) listSkinTwo1.add(name);

                        return false;
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Comparator<String> comp = new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.toLowerCase().compareTo(b.toLowerCase());
            }
        };
        Collections.sort(listSkinOne1, comp);
        Collections.sort(listSkinTwo1, comp);
        listSkinOne1.set(0, mainApp.resources.getString(R.string.setting_colors_item_noskin));
        listSkinTwo1.set(0, listSkinOne1.get(0));
    }

    /**
     * Formats d in local time with a new formatter on each call.
     */
    public  String getBackupName(long d) {
        SimpleDateFormat sdf = new SimpleDateFormat("");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(d);

        return sdf.format(cal.getTime());

    }

    /**
     * Returns backup names without the .alrxbackup extension, matched in any case, for readable
     * files in backupPath, so "Mine.alrxbackup" gives "Mine"; null when there are none or the
     * folder is missing.
     */
    public String[] getBackupFilesList() {
        final ArrayList<String> list = new ArrayList<>();

        File dir = new File(backupPath);
        if ((dir.isDirectory()) && (dir.exists())) {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (name.startsWith(".")) return false;
                    File item = new File(dir + "/" + name);
                    // Keeps an entry only when it exists, is readable and is not a directory.
                    if (!((item.isDirectory()) || !(item.exists()) || !(item.canRead()))) {
                        String lname = name.toLowerCase();
                        if (lname.endsWith(".alrxbackup")) list.add(name.substring(0, lname.lastIndexOf(".alrxbackup")));
                    }

                    return false;
                }
            };
            dir.listFiles(filter);
        }

        String[] retval = null;
        if (list.size() > 0) {
            retval = new String[list.size()];
            for (int i = 0; i < list.size(); i++) retval[i] = list.get(i);
        }
        return retval;
    }

    /**
     * From API 33 returns whether POST_NOTIFICATIONS is granted and, when it is not and bit 0x20
     * of countStart is clear, requests it with ACTIVITY_REQUEST_PERMISSIONNOTIFY; the result
     * reflects the state before the request. Older APIs always give true.
     */
    public boolean verifyPermissionNotification(Activity parent) {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            result = ContextCompat.checkSelfPermission(parent, Manifest.permission.POST_NOTIFICATIONS) ==  PackageManager.PERMISSION_GRANTED;
            if (!result && (mainApp.prefs.intopt.countStart & 0x20) == 0)
                ActivityCompat.requestPermissions(parent, new String[]{
                        Manifest.permission.POST_NOTIFICATIONS
            }, ACTIVITY_REQUEST_PERMISSIONNOTIFY);
        }

        return result;
    }

    public void delayedInit() {
    }


    public boolean _unlockGlobalMutex () {
        return true;
    }
    public boolean _lockGlobalMutex () {
        return true;
    }

    /**
     * Acts only on devOnyxMono: with setDefault false it saves the current system refresh mode,
     * sets FAST_X and returns the saved mode; with setDefault true it restores def when def is not
     * null. Callers keep the returned value and pass it back later. Null comes back otherwise,
     * including when updates are disabled.
     */
    public UpdateOption updateOnyxView3(boolean setDefault, UpdateOption def) {
        UpdateOption local = null;
        if (needFastScrollInGrid()) {
            switch (deviceType) {
                case devOnyxMono:
                    if (mainApp.prefs.screen.updateDisable) return null;


                    if (setDefault) {
                        if (def != null) Device.currentDevice().setSystemRefreshMode(def);
                    } else {
                        local = Device.currentDevice().getSystemRefreshMode();
                        Device.currentDevice().setSystemRefreshMode(UpdateOption.FAST_X);
                    }
                    break;
                case devOnyxOld:
                case devOnyxColor:
                    if (mainApp.prefs.screen.updateDisable) {

                    }
                    break;
                case devAll0:
                case devEink:
                default:
                    break;
            }
        }
        return local;
    }

    /**
     * Short toast from a string resource.
     */
    public void showToast(Context parent, int id) {
        showToast(parent, id, false);
    }


    /**
     * A null context shows nothing; the text is loaded from the application context.
     */
    public void showToast(Context parent, int id, boolean longTime) {
        if (parent == null) return;
        showToast(parent, mainApp.appContext.getString(id), longTime);
    }

    public void showToast(Context parent, String s) {
        showToast(parent, s, false);
    }

    /**
     * Shows a toast, moving the call to the main thread when needed: an Activity context uses
     * runOnUiThread, any other context posts to handlerShowToast with the application context.
     * Unless troubleCustomize is set, the toast view is restyled with the menu colors, a rounded
     * background and 6dp-based padding.
     */
    public void showToast(final Context parent, final String s, final boolean longTime) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            if (parent instanceof Activity) {
                ((Activity) parent).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(parent, s, longTime);
                    }
                });
            } else {
                Runnable r = () -> showToast(mainApp.appContext, s, longTime);
                handlerShowToast.post(r);
            }

            return;
        }

        Toast toast = Toast.makeText(parent, s, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (!mainApp.prefs.intopt.troubleCustomize) {
            // getView returns null for text toasts on newer Android targets, and then no styling
            // is applied.
            View view = toast.getView();
            if (view != null) {
                TextView text = view.findViewById(android.R.id.message);
                if (text != null) {
                    // 6dp rounded to pixels: density 2.0 gives 12, so the outer and text padding
                    // become 24 horizontally and 12 vertically.
                    int p6dp = (int) (6.0f * mainApp.displayDensity + 0.5f);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(mainApp.prefs.getRadiusDrawable(false));
                    } else {
                        view.setBackgroundDrawable(mainApp.prefs.getRadiusDrawable(false));
                    }
                    view.setPadding(2 * p6dp, p6dp, 2 * p6dp, p6dp);
                    text.setPadding(2 * p6dp, p6dp, 2 * p6dp, p6dp);

                    text.setTextColor(mainApp.prefs.getMenuTextColor());

                    if (mainApp.prefs.options.dialogTextScaleX != 100) text.setTextScaleX(mainApp.prefs.options.dialogTextScaleX / 100f);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainApp.resources.getDimension(R.dimen.text_font_size_small));
                }
            }
        }

        toast.show();
    }


    /**
     * Main-thread handler that runs the delayed rotation unlock posted by endDialog.
     */
    private final Handler handlerendRotate = new Handler(Looper.getMainLooper());

    /**
     * Releases one rotation lock taken by startDialog.
     */
    Runnable mRealEndRotate = new Runnable() {
        @Override
        public void run() {
            mainApp.customDevice.unblockRotate1(mainApp.mainActivity);


        }
    };

    /**
     * Called when a dialog opens: with lock set it takes a rotation lock; devOnyxOld turns regal
     * off in hardware and app logic, and devOnyxColor schedules a full refresh after 1000 ms
     * unless the dialog is one of the listed types. Reading time records a page turn for
     * autoscroll and a pause otherwise.
     */
    public void startDialog(TBaseDialog.TYPE_DIALOG type, boolean lock) {
        if (lock) mainApp.customDevice.blockRotate(mainApp.mainActivity);

        TCustomDevice dvc = mainApp.customDevice;
        if  (dvc.deviceType == finit.DEVICE_TYPE.devOnyxOld) {
            if (dvc.eink.isDeviceRegalSupport) Device.currentDevice().enableRegal(false);
            dvc.eink.isAppLogicRegalSupport = false;
        } else if  (dvc.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            switch (type) {
                case autoscroll:
                case menu:
                case messageview:
                case popupnotes:
                case quickpanel:
                case sharechooser:
                case preview:
                    break;
                default:
                    if (mainApp.prefs.screen.updateIfDialog) dvc.repaintDelayedGC(1000);
                    break;
            }
        }

        switch (type) {
            case autoscroll:
                mainApp.book.readTimeAdd(true, TBook.BOOKTIME_EVENT.pageTurn);
                break;
            default:
                mainApp.book.readTimeAdd(true, TBook.BOOKTIME_EVENT.onPause);
                break;
        }
    }

    /**
     * Counterpart of startDialog: reading time resumes (autoscroll records a page turn), old and
     * mono onyx types restore the regal flag from the device capability and request a full
     * refresh, devOnyxColor schedules one after 700 ms, and with unlock set the rotation lock is
     * released 700 ms later.
     */
    public void endDialog(TBaseDialog.TYPE_DIALOG type, boolean unlock) {

        switch (type) {
            case autoscroll:
                mainApp.book.readTimeAdd(true, TBook.BOOKTIME_EVENT.pageTurn);
                break;
            default:
                mainApp.book.readTimeAdd(false, TBook.BOOKTIME_EVENT.onResume);
                break;
        }

        TCustomDevice dvc = mainApp.customDevice;
        if  (dvc.deviceType == finit.DEVICE_TYPE.devOnyxOld) {
            dvc.eink.isAppLogicRegalSupport = dvc.eink.isDeviceRegalSupport;
            requestForEINKRepaint();
        } else if  (dvc.deviceType == finit.DEVICE_TYPE.devOnyxMono) {
            dvc.eink.isAppLogicRegalSupport = dvc.eink.isDeviceRegalSupport;
            requestForEINKRepaint();
        } else if  (dvc.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            dvc.repaintDelayedGC(700);
        }

        if (unlock) handlerendRotate.postDelayed(mRealEndRotate, 700);
    }





    /**
     * Last mode given to the Device SDK; repaintStatus skips a forced refresh on old and mono
     * devices when it was GC, and the mono/color repaint resets the view mode only when it
     * changes.
     */
    private UpdateMode lastOnyxUpdateMode = UpdateMode.None;
    /**
     * Last regal state sent by the devOnyxOld repaint, so enableRegal is called only on a change.
     */
    private boolean lastOnyxUpdateRegalState = true;

    /**
     * Sets or clears FLAG_KEEP_SCREEN_ON on the main window. With dontUseBatteryLevel true,
     * useTime is recomputed: the screen stays on only when keepBacklight is positive, the last tap
     * is within that many minutes, and the battery is above 5% or charging. With false, useTime is
     * used as passed.
     */
    public void setKeepScreen2(boolean dontUseBatteryLevel, boolean useTime) {
        log("keepScreen " + (dontUseBatteryLevel ? "auto true" : "auto false") + " " + (useTime ? "manual true" : "manual false") );
        if (mainApp.mainActivity == null) return;


        if (dontUseBatteryLevel) {
            if (mainApp.prefs.screen.keepBacklight > 0) {
                long x = mainApp.mainActivity.lastUserTapTime;
                // Examples: 50% gives 50 > 5, on; 4% not charging gives 4, off; 4% charging gives
                // 0x0F04, inside the 0xF00 to 0xEFFF range, on. The initial 0xF000 counts as
                // neither.
                useTime = ((realBattery & 0xFF) > 5) | (realBattery >= 0xF00 && realBattery < 0xF000);
                if ((System.currentTimeMillis() - x) > (1000L * 60 * mainApp.prefs.screen.keepBacklight)) useTime = false;
            } else useTime = false;
        }

        if (useTime) {
            APIWrap.setWindowFlags(mainApp.mainActivity.getWindow(), WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            APIWrap.clearWindowFlags(mainApp.mainActivity.getWindow(), WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Converts a radius to pixels and caps it at 25: 10 at density 3.0 gives 30, returned as 25.
     */
    public int getAvailableShadowRadius(int radius) {
        radius = (int) (radius * mainApp.displayDensity);
        if (radius > 25) radius = 25;
        return radius;
    }

    /**
     * Lists storage roots from APIWrap, with APIWrap18 as fallback, cutting each at
     * "/Android/data/" so an app-specific folder becomes its volume root. When only other user
     * roots under /storage/emulated/ were found, the primary root is added if readable.
     */
    public ArrayList<String> getAllCardNames() {
        ArrayList<String> result = APIWrap.getExternalDirs(mainApp.appContext);
        if (result == null) result = APIWrap18.getExternalDirs(mainApp.appContext);

        boolean realCard = false;
        int cloneCard = -1;

        for (int i = 0; i < result.size(); i++) {
            log("ALLCARD#" + i + ">" + result.get(i));
            // "/storage/XXXX-XXXX/Android/data/pkg/files" becomes "/storage/XXXX-XXXX".
            int x = result.get(i).indexOf("/Android/data/");
            if (x != -1) {
                result.set(i, result.get(i).substring(0, x));
            }

            if (REAL_CARD_NAME.contentEquals(result.get(i))) {
                realCard = true;
            } else if (result.get(i).startsWith(CLONE_CARD_NAME_PREFIX)) {
                cloneCard = i;
            }
        }

        // only clone cards were found - add the real card when it is readable
        if (!realCard && cloneCard != -1) {
            File file = new File(REAL_CARD_NAME);
            if (file.exists() && file.canRead()) {
                result.add(REAL_CARD_NAME);
            }
        }


        return result;
    }

    /**
     * Recomputes the card folders unless cardDirsBasePath is already filled with no entry starting
     * with "/dev/null". Each card root gets APIWrap.getAppPackageFiles() appended to form
     * cardDirsPrivatePath0, and cardDirsBasePath keeps each of those cut just after the first
     * character of that suffix.
     */
    public void rescanCardPath() {
        if (mainApp.customDevice.cardDirsBasePath.size() > 0) {
            boolean ok = true;
            for (int i = 0; i < mainApp.customDevice.cardDirsBasePath.size(); i++) {
                if (mainApp.customDevice.cardDirsBasePath.get(i).startsWith("/dev/null")) {
                    ok = false;
                    break;
                }
            }
            if (ok) return;
        }

        String tmp = APIWrap.getAppPackageFiles();
        cardDirsPrivatePath0 = getAllCardNames();

        for (int i = 0; i < cardDirsPrivatePath0.size(); i++) {
            cardDirsPrivatePath0.set(i, cardDirsPrivatePath0.get(i) + tmp);
        }

        cardDirsBasePath.clear();
        for (int i = 0; i < cardDirsPrivatePath0.size(); i++) {
            // For a suffix that begins with '/', this gives the card root with a trailing slash.
            int x = cardDirsPrivatePath0.get(i).indexOf(tmp);
            if (x != -1) {
                cardDirsBasePath.add(cardDirsPrivatePath0.get(i).substring(0, x + 1));
            }
        }
    }

    /**
     * Detects the device type and capabilities, then sets up storage: a private config folder with
     * subfolders, font folders on card roots, and a public folder per card that replaces the
     * private paths when its subfolders work. Must run before any path field or support flag is
     * used.
     */
    public void initAll() {
        deviceType = finit.DEVICE_TYPE.devAll0;
        deviceId = MANUFACTURER + "_" + MODEL + "_" + DEVICE + "_" + mainApp.resources.getString(R.string.prg_name_path);

        log("DeviceId " + deviceId);
        log("INFO " + getDeviceInfo());
        log("" + TBaseDialog.getApplicationFingerprint(mainApp.appContext));

        // Onyx detection by manufacturer, model and device strings; below API 26 the type stays
        // devOnyxOld, and from API 26 it is devOnyxMono unless the model is on the color list or
        // the Device SDK reports a color type.
        if ("".equalsIgnoreCase(MANUFACTURER) || ""
                    .equalsIgnoreCase(MANUFACTURER) || ("QUALCOMM"
                .equalsIgnoreCase(MANUFACTURER) && "MaxLumi2"
                .equalsIgnoreCase(MODEL)) || ("QUALCOMM"
                .equalsIgnoreCase(MANUFACTURER) && "BOOX".equalsIgnoreCase(DEVICE))) {
            deviceType = finit.DEVICE_TYPE.devOnyxOld;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceType = finit.DEVICE_TYPE.devOnyxMono;
                if (MODEL.contentEquals("Poke2Color") ||
                        MODEL.contentEquals("Poke3Color") ||
                        MODEL.contentEquals("NoteAirColor") ||
                        MODEL.contentEquals("Nova3Color") ||
                        MODEL.contentEquals("TabUltraC") ||
                        MODEL.contentEquals("") ||
                        Device.currentDevice().getColorType() > 0) deviceType = finit.DEVICE_TYPE.devOnyxColor;
            }
        }


        // Capability defaults before device-specific narrowing.
        supportTTS = true;
        supportBattery = true;
        supportBackLight = true;

        supportOPENGL = true;
        supportScroll1 = true;


        supportTouch = mainApp.resources.getBoolean(R.bool.hasTouch);

        supportAccelerometer  = true;

        // Without a sensor service both flags keep their current values.
        try {
            SensorManager sensorManager = (SensorManager) mainApp.instance.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) supportAccelerometer = false;
                if (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) == null) supportOrientation = false;
            }
        } catch (Exception e) {
            // ignored
        }

        // Every type other than devAll0 loses OpenGL; only devOnyxOld also loses scrolling.
        if (deviceType != finit.DEVICE_TYPE.devAll0) {
            log("0 - openGL and scroll are disabled on this device", true);
            supportOPENGL = false;
            if (deviceType == finit.DEVICE_TYPE.devOnyxOld) supportScroll1 = false;
        }

        switch (deviceType) {
            case devEink:
                break;
            case devOnyxMono:
            case devOnyxColor:
            case devOnyxOld:
                try {
                    OnyxUtils.backlightNatural = Device.currentDevice().hasCTMBrightness(mainApp.appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    OnyxUtils.backlightNatural = false;
                }


                try {
                    OnyxUtils.backlightFrontLight = Device.currentDevice().hasFLBrightness(mainApp.appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    OnyxUtils.backlightFrontLight = false;
                }

                // Backlight counts as supported when either the CTM or the front-light brightness
                // check passes.
                supportBackLight = OnyxUtils.backlightNatural || OnyxUtils.backlightFrontLight;

                try {
                    supportTouch &= Device.currentDevice().isTouchable(mainApp.appContext);
                } catch (Exception e) {
                    supportTouch = true;
                }

                try {
                    eink.isDeviceRegalSupport = Device.currentDevice().supportRegal();
                } catch (Exception e) {
                    eink.isDeviceRegalSupport = false;
                }


                    // Model lists apply only when MODEL and DEVICE are equal; each list narrows
                    // touch and TTS with &=, so a flag cleared earlier stays cleared, and the
                    // Device SDK touch and audio checks come last.
                    if (MODEL.contentEquals(DEVICE)) {
                        if (MODEL.contentEquals("") ||
                                MODEL.contentEquals("MC_CAESAR2") ||
                                MODEL.contentEquals("MC_Caesar3") ||
                                MODEL.contentEquals("MC_Caesar4") ||
                        MODEL.contentEquals("") ||
                                MODEL.contentEquals("")) {
                            supportTouch &= false;
                            supportTTS &= false;
                        }
                        if (MODEL.contentEquals("C67ML Darwin") ||
                                MODEL.contentEquals("MC_DARWIN2") ||
                                MODEL.contentEquals("MC_DARWIN3") ||
                                MODEL.contentEquals("MC_DARWIN4") ||
                                MODEL.contentEquals("") ||
                                MODEL.contentEquals("MC_DARWIN6") ||
                                MODEL.contentEquals("MC_GAMA") ||
                                MODEL.contentEquals("MC_GAMA2") ||
                                MODEL.contentEquals("") ||
                                MODEL.contentEquals("MC_FAUST") ||
                                MODEL.contentEquals("MC_FAUST2") ||
                                MODEL.contentEquals("VOLTA") ||
                                MODEL.contentEquals("VOLTA2") ||
                                MODEL.contentEquals("MC_Kepler") ||
                                MODEL.contentEquals("MC_Kepler_R") ||
                                MODEL.contentEquals("MyFirstBook") ||
                                MODEL.contentEquals("C63ML Magellan") ||
                                MODEL.contentEquals("C67ML Magellan 2") ||
                                MODEL.contentEquals("C67ML Magellan 3")) {
                            supportTouch &= true;
                            supportTTS &= false;
                        }
                        if (MODEL.contentEquals("MC_Viking") ||
                                MODEL.contentEquals("MC_DARWIN7") ||
                                MODEL.contentEquals("Livingstone") ||
                                MODEL.contentEquals("MC_Kepler_B") ||
                                MODEL.contentEquals("MC_Kepler_C") ||
                                MODEL.contentEquals("MC_Cristo4") ||
                                MODEL.contentEquals("MC_Cristo5") ||
                                MODEL.contentEquals("MC_Kepler_R2") ||
                                MODEL.contentEquals("") ||
                                MODEL.contentEquals("") ||
                                MODEL.contentEquals("Nova") ||
                                MODEL.contentEquals("") ||
                                MODEL.contentEquals("Nova2") ||
                                MODEL.contentEquals("Nova3") ||
                                MODEL.contentEquals("Nova3Color") ||
                                MODEL.contentEquals("MC_GULLIVER") ||
                                MODEL.contentEquals("MC_EUCLID") ||
                                MODEL.contentEquals("MC_Note") ||
                                MODEL.contentEquals("") ||
                                MODEL.contentEquals("Note2") ||
                                MODEL.contentEquals("Note3") ||
                                MODEL.contentEquals("") ||
                                MODEL.contentEquals("NoteAirColor") ||
                                MODEL.contentEquals("MAX") ||
                                MODEL.contentEquals("MAX Carta") ||
                                MODEL.contentEquals("Max2") ||
                                MODEL.contentEquals("") ||
                                MODEL.contentEquals("Max3") ||
                                MODEL.contentEquals("") ||
                                MODEL.contentEquals("Poke") ||
                                MODEL.contentEquals("Poke2") ||
                                MODEL.contentEquals("Poke3") ||
                                MODEL.contentEquals("Poke2Color") ||
                                MODEL.contentEquals("Poke3Color") ||
                                MODEL.contentEquals("Poke4Lite") ||
                                MODEL.contentEquals("") ||
                                MODEL.contentEquals("") ||
                                MODEL.contentEquals("DARWIN9")
                        ) {
                            supportTouch &= true;
                            supportTTS &= true;
                        }

                        supportTouch &= Device.currentDevice().isTouchable(mainApp.appContext);
                        supportTTS &= Device.currentDevice().hasAudio(mainApp.appContext);
                    }


                // App logic starts with regal allowed exactly when the device supports it.
                eink.isAppLogicRegalSupport = eink.isDeviceRegalSupport;
                break;

        }


        // rescanCardPath fills cardDirsPrivatePath0 and cardDirsBasePath, which everything below
        // reads.
        rescanCardPath();
        // The first private folder that can be created and written becomes configPath and
        // cardSavePath along with its subfolders; later entries are skipped.
        for (int i = 0; i < cardDirsPrivatePath0.size(); i++) {
            createSHDirectory(cardDirsPrivatePath0.get(i));
            File card = new File(cardDirsPrivatePath0.get(i));
            card.mkdir();
            if ((card.exists()) && (card.isDirectory()) &&
                    card.canWrite()) {
                cardSavePath = configPath = card.getAbsolutePath() + "/";

                assetsPath =configPath + "assets/";
                File dir = new File(assetsPath);
                dir.mkdir();

                tmpPath =configPath + "tmp/";
                dir = new File(tmpPath);
                dir.mkdir();

                imagePath =configPath + "Images/";
                dir = new File(imagePath);
                dir.mkdir();

                skinPath = configPath + "Skins/";
                dir = new File(skinPath);
                dir.mkdir();

                syncPath = configPath + "Sync/";
                dir = new File(syncPath);
                dir.mkdir();

                backupPath = configPath + "Backup/";
                dir = new File(backupPath);
                dir.mkdir();

                restorePath = configPath + "Restore/";
                dir = new File(restorePath);
                dir.mkdir();

                bookPath = configPath + "Books/";
                dir = new File(bookPath);
                dir.mkdir();

                break;
            }
        }

        // Records every folder named fonts, in any letter case, directly under each card root.
        fontsPaths.clear();
        for (int cc = 0; cc < cardDirsBasePath.size(); cc++) {
            try {
                final String dirName = cardDirsBasePath.get(cc);
                final File dir = new File(dirName);

                if ((dir.isDirectory()) && (dir.exists())) {

                    FilenameFilter filter = new FilenameFilter() {
                        public boolean accept(File dir1, String name) {
                            if (name.startsWith(".")) return false;
                            if (dir1.isDirectory() && dir1.exists() && dir1.canRead()) {

                                if ("fonts".contentEquals(name.toLowerCase())) {
                                    File dir2 = new File(dirName + name);
                                    fontsPaths.add(dir2.getAbsolutePath());
                                }

                            }
                            return false;
                        }
                    };

                    dir.listFiles(filter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Looks for a public folder named after prg_name_path on each card. Books, Skins, Sync,
        // Restore, assets (API 30 and later) and Backup are each created if missing and used only
        // when they exist and are writable, otherwise the earlier path stays. The first card where
        // all succeed becomes cardSavePath and ends the search; a card failing part-way still
        // leaves its successful paths set.
        String name = mainApp.resources.getString(R.string.prg_name_path);
        boolean status = false;

        for (int cc = 0; cc < cardDirsBasePath.size(); cc++) {
            File configPath1 = new File(cardDirsBasePath.get(cc) + "/" + name);
            configPath1.mkdir();
            if ((configPath1.exists()) && (configPath1.isDirectory()) &&
                    configPath1.canWrite()) {
                String currentFolderOld = bookPath;
                bookPath = configPath1.getAbsolutePath() + "/Books/";
                File dir = new File(bookPath);

                boolean result = true;
                if (!dir.exists()) {
                    boolean created;
                    try {
                        created = dir.mkdir();
                    } catch (Exception e) {
                        e.printStackTrace();
                        created = false;
                    }
                    if (!created) {
                        log("mkDirError " + dir.getAbsolutePath(), true);
                    }
                }

                if ((!dir.exists()) || !dir.canWrite()) {
                    result = false;
                }
                if (!result) {
                    bookPath = currentFolderOld;
                }

                // status starts from the Books result and is ANDed with each later folder's
                // result.
                status = result;


                currentFolderOld = skinPath;
                skinPath = configPath1.getAbsolutePath() + "/Skins/";
                dir = new File(skinPath);

                if (!dir.exists()) {
                    boolean created;
                    try {
                        created = dir.mkdir();
                    } catch (Exception e) {
                        e.printStackTrace();
                        created = false;
                    }
                    if (!created) {
                        log("mkDirError " + dir.getAbsolutePath(), true);
                    }
                }

                result = true;
                if ((!dir.exists()) || !dir.canWrite()) {
                    result = false;
                }
                if (!result) {
                    skinPath = currentFolderOld;
                }

                status = (status && result);


                currentFolderOld = syncPath;
                syncPath = configPath1.getAbsolutePath() + "/Sync/";
                dir = new File(syncPath);

                if (!dir.exists()) {
                    boolean created;
                    try {
                        created = dir.mkdir();
                    } catch (Exception e) {
                        e.printStackTrace();
                        created = false;
                    }
                    if (!created) {
                        log("mkDirError " + dir.getAbsolutePath(), true);
                    }
                }

                result = true;
                if ((!dir.exists()) || !dir.canWrite()) {
                    result = false;
                }
                if (!result) {
                    syncPath = currentFolderOld;
                }
                status = (status && result);


                currentFolderOld = restorePath;
                restorePath = configPath1.getAbsolutePath() + "/Restore/";
                dir = new File(restorePath);

                if (!dir.exists()) {
                    boolean created;
                    try {
                        created = dir.mkdir();
                    } catch (Exception e) {
                        e.printStackTrace();
                        created = false;
                    }
                    if (!created) {
                        log("mkDirError " + dir.getAbsolutePath(), true);
                    }
                }

                result = true;
                if ((!dir.exists()) || !dir.canWrite()) {
                    result = false;
                }
                if (!result) {
                    restorePath = currentFolderOld;
                }
                status = (status && result);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    currentFolderOld = assetsPath;
                    assetsPath = configPath1.getAbsolutePath() + "/assets/";
                    dir = new File(assetsPath);

                    if (!dir.exists()) {
                        boolean created;
                        try {
                            created = dir.mkdir();
                        } catch (Exception e) {
                            e.printStackTrace();
                            created = false;
                        }
                        if (!created) {
                            log("mkDirError " + dir.getAbsolutePath(), true);
                        }
                    }

                    result = true;
                    if ((!dir.exists()) || !dir.canWrite()) {
                        result = false;
                    }
                    if (!result) {
                        assetsPath = currentFolderOld;
                    }
                    status = (status && result);
                }

                currentFolderOld = backupPath;
                backupPath = configPath1.getAbsolutePath() + "/Backup/";
                dir = new File(backupPath);

                if (!dir.exists()) {
                    boolean created;
                    try {
                        created = dir.mkdir();
                    } catch (Exception e) {
                        e.printStackTrace();
                        created = false;
                    }
                    if (!created) {
                        log("mkDirError " + dir.getAbsolutePath(), true);
                    }
                }

                result = true;
                if ((!dir.exists()) || !dir.canWrite()) {
                    result = false;
                }
                if (!result) {
                    backupPath = currentFolderOld;
                }
                status = (status && result);


                if (status) {
                    cardSavePath = configPath1.getAbsolutePath();
                    break;
                }
            }
        }

        // Path lines are logged as errors when no card passed every check.
        log("path for config " + configPath);
        log("path for backups " + backupPath, !status);
        log("path for restore " + restorePath, !status);
        log("path for assets " + assetsPath, !status);
        log("path for books " + bookPath, !status);
        log("path for skins " + skinPath, !status);
        log("path for sync " + syncPath, !status);

        for (int cc = 0; cc < cardDirsBasePath.size(); cc++) {
            log("card#" + Integer.toString(cc) + " " + cardDirsBasePath.get(cc));
        }

        // Temporary cover files are cleared once the paths are known.
        CoverManager.INSTANCE.clearAllTmpFiles();
    }


    /**
     * True when at least one activity resolves intent with MATCH_DEFAULT_ONLY.
     */
    public static boolean isIntentAvailable(Context context, final Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }


    /**
     * Redraws a view with the update mode suited to the device. devAll0 simply invalidates, and
     * devEink counts draws when refreshRate is below 1000. Onyx types pick GU, GC or REGAL from
     * the scroll, zoom, dialog and selection state and the draw counter, then hand the mode to the
     * Device SDK. A null view is ignored.
     */
    public void repaint(View dc) {
        if (dc == null) return;
        switch (this.deviceType) {
            case devAll0:
                dc.invalidate();
                return;
            // drawCounter rises once per draw; the increment is taken back during autoscroll, 2D
            // scrolling, with no book open or while selecting, and an open dialog resets it to 0.
            case devEink:
                if (mainApp.prefs.screen.refreshRate < 1000) {
                    this.eink.drawCounter++;
                    TAutoScroll as = null;
                    if (mainApp.mainActivity != null) {
                        as = mainApp.mainActivity.getMainText().getAutoscroll();
                    }
                    if ((as == null) || !as.isWork()) {
                        if ((mainApp.mainActivity != null) && mainApp.mainActivity.get2DScroll().isWork()) {
                            this.eink.drawCounter--;
                        } else if (mainApp.getActiveDialog() != null) {
                            this.resetLoEINKCounter4();
                        } else if (!mainApp.book.bookInfo.opened || mainApp.book.getSelectMode() != EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE) {
                            this.eink.drawCounter--;
                        }
                    } else {
                        this.eink.drawCounter--;
                    }
                }
                dc.invalidate();
                return;
            // Disabled updates, or a system refresh mode other than NORMAL, mean a plain
            // invalidate with no mode chosen.
            case devOnyxOld: {


                if (mainApp.prefs.screen.updateDisable) {
                    dc.invalidate();
                    return;
                }


                if (Device.currentDevice().getSystemRefreshMode() != UpdateOption.NORMAL) {
                    dc.invalidate();
                    return;
                }

                boolean regalFlag = false;

                // Each pass counts as a draw; the check below takes it back when the device and
                // preference allow regal but app logic forbids it.
                eink.drawCounter++;

                boolean useRegal = eink.isDeviceRegalSupport && mainApp.prefs.screen.regal && eink.isAppLogicRegalSupport;
                if (eink.isDeviceRegalSupport && mainApp.prefs.screen.regal && !eink.isAppLogicRegalSupport) {
                    eink.drawCounter--;
                }
                // Regal is used in day mode only.
                if (!mainApp.prefs.getIsDay()) useRegal = false;

                UpdateMode mode = UpdateMode.None;


                TAutoScroll as = null;
                if (mainApp.mainActivity != null) {
                    as = mainApp.mainActivity.getMainText().getAutoscroll();
                }

                finit.EFLAG_MOUSE wmode = finit.EFLAG_MOUSE.mouse_error;
                try {
                    wmode = mainApp.mainActivity.getMainText().getMousePoint().getWorkMode();
                } catch (Exception e) {
                    //ignore
                }

                // Branches are tried in order and the first match wins: zoom, autoscroll, 2D
                // scroll, preview dialog, TTS dialog, no book or selection, regal, regal blocked
                // by app logic, counter above refreshRate, and plain GU.
                if (wmode == finit.EFLAG_MOUSE.mouse_zoom) {
                    mode = UpdateMode.GU;
                    eink.drawCounter--;
                } else if ((as != null) && as.isWork()) {
                    // Autoscroll uses GU, upgraded to GC when it asked for a repaint and more than
                    // lastFullUpdateTimeMax ms have passed since the last full refresh.
                    mode = UpdateMode.GU;
                    if (as.getNeedRepaint()) {
                        as.clearNeedRepaint();
                        if (System.currentTimeMillis() - eink.lastFullUpdateTime > eink.lastFullUpdateTimeMax) {
                            mode = UpdateMode.GC;
                            eink.lastFullUpdateTime = System.currentTimeMillis();
                        }
                    }
                } else if ((mainApp.mainActivity != null) && mainApp.mainActivity.get2DScroll().isWork()) {
                    mode = UpdateMode.GU;
                    if (!eink.isDeviceRegalSupport || !mainApp.prefs.screen.regal || eink.isAppLogicRegalSupport) eink.drawCounter--;
                } else if (mainApp.getActiveDialog() != null && mainApp.prefs.screen.updateIfDialog && (mainApp.getActiveDialog().getTypeDialog() == TBaseDialog.TYPE_DIALOG.preview)) {
                    mode = UpdateMode.GU;
                    // A counter of 1000 is past the regal limit of 500 and, for refreshRate up to
                    // 1000, past refreshRate, so the next ordinary draw becomes GC.
                    this.eink.drawCounter = 1000;
                } else if ((mainApp.getActiveDialog() != null) && mainApp.prefs.screen.updateIfObject1 && (mainApp.getActiveDialog().getTypeDialog() == TBaseDialog.TYPE_DIALOG.tts)) {
                    mode = UpdateMode.GU;
                    this.eink.drawCounter = 1000;
                } else if ((!mainApp.book.bookInfo.opened || mainApp.book.getSelectMode() != EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE)) {
                    mode = UpdateMode.GU;
                    this.eink.drawCounter--;
                } else if (useRegal && (eink.drawCounter < 500)) {
                    // Regal is used while fewer than 500 draws have been counted since the last
                    // reset.
                    mode = UpdateMode.REGAL;
                    regalFlag = true;
                } else if (eink.isDeviceRegalSupport && mainApp.prefs.screen.regal  && !eink.isAppLogicRegalSupport) {
                    mode = UpdateMode.GU;
                } else if (this.eink.drawCounter > mainApp.prefs.screen.refreshRate) {
                    // With refreshRate 5 and no regal: draws 1 to 5 use GU, the sixth finds 6 > 5,
                    // refreshes fully and resets the counter to 0.
                    mode = UpdateMode.GC;
                    eink.lastFullUpdateTime = System.currentTimeMillis();
                    this.eink.drawCounter = 0;
                } else {
                    mode = UpdateMode.GU;
                }


                Device device = Device.currentDevice();

                // enableRegal is sent only when the flag differs from the last one sent.
                if (regalFlag != lastOnyxUpdateRegalState) {
                    device.enableRegal(regalFlag);
                    lastOnyxUpdateRegalState = regalFlag;
                }

                this.lastOnyxUpdateMode = mode;
                device.invalidate(dc, mode);

                return;
            }
            // Mono and color devices follow the same order with two differences: the counter
            // branch refreshes fully only when lastFullUpdateTimeMax ms have passed since the last
            // full refresh, and the mode is set as the view's default update mode, only on change,
            // before a plain invalidate.
            case devOnyxMono:
            case devOnyxColor: {
                if (mainApp.prefs.screen.updateDisable) {
                    dc.invalidate();
                    return;
                } else {
                    UpdateOption refreshMode =  Device.currentDevice().getSystemRefreshMode();
                    if (refreshMode != UpdateOption.NORMAL) {
                        dc.invalidate();
                        return;
                    }
                }

                boolean regalFlag = false;

                eink.drawCounter++;

                boolean useRegal = eink.isDeviceRegalSupport && mainApp.prefs.screen.regal && eink.isAppLogicRegalSupport;
                if (eink.isDeviceRegalSupport && mainApp.prefs.screen.regal && !eink.isAppLogicRegalSupport) {
                    eink.drawCounter--;
                }
                if (!mainApp.prefs.getIsDay()) useRegal = false;

                UpdateMode mode = UpdateMode.None;


                TAutoScroll as = null;
                if (mainApp.mainActivity != null) {
                    as = mainApp.mainActivity.getMainText().getAutoscroll();
                }

                finit.EFLAG_MOUSE wmode = finit.EFLAG_MOUSE.mouse_error;
                try {
                    wmode = mainApp.mainActivity.getMainText().getMousePoint().getWorkMode();
                } catch (Exception e) {
                    //ignore
                }

                if (wmode == finit.EFLAG_MOUSE.mouse_zoom) {
                    mode = UpdateMode.GU;
                    eink.drawCounter--;
                } else if ((as != null) && as.isWork()) {
                    mode = UpdateMode.GU;
                    if (as.getNeedRepaint()) {
                        as.clearNeedRepaint();
                        if (System.currentTimeMillis() - eink.lastFullUpdateTime > eink.lastFullUpdateTimeMax) {
                            mode = UpdateMode.GC;
                            eink.lastFullUpdateTime = System.currentTimeMillis();
                        }
                    }
                } else if ((mainApp.mainActivity != null) && mainApp.mainActivity.get2DScroll().isWork()) {
                    mode = UpdateMode.GU;
                    if (!eink.isDeviceRegalSupport || !mainApp.prefs.screen.regal || eink.isAppLogicRegalSupport) eink.drawCounter--;
                } else if (mainApp.getActiveDialog() != null && mainApp.prefs.screen.updateIfDialog && (mainApp.getActiveDialog().getTypeDialog() == TBaseDialog.TYPE_DIALOG.preview)) {
                    mode = UpdateMode.GU;
                    this.eink.drawCounter = 1000;
                } else if ((mainApp.getActiveDialog() != null) && mainApp.prefs.screen.updateIfObject1 && (mainApp.getActiveDialog().getTypeDialog() == TBaseDialog.TYPE_DIALOG.tts)) {
                    mode = UpdateMode.GU;
                    this.eink.drawCounter = 1000;
                } else if ((!mainApp.book.bookInfo.opened || mainApp.book.getSelectMode() != EngBookMyType.TAL_SCREEN_SELECTION_MODE.NONE)) {
                    mode = UpdateMode.GU;
                    this.eink.drawCounter--;
                } else if (useRegal && (eink.drawCounter < 500)) {
                    mode = UpdateMode.REGAL;
                    regalFlag = true;
                } else if (eink.isDeviceRegalSupport && mainApp.prefs.screen.regal  && !eink.isAppLogicRegalSupport) {
                    mode = UpdateMode.GU;
                } else if (this.eink.drawCounter > mainApp.prefs.screen.refreshRate) {
                    // Too soon after the previous full refresh, GU is used and the counter keeps
                    // growing, so the next draw tries again.
                    if (System.currentTimeMillis() - eink.lastFullUpdateTime > eink.lastFullUpdateTimeMax) {
                        mode = UpdateMode.GC;
                        eink.lastFullUpdateTime = System.currentTimeMillis();
                        this.eink.drawCounter = 0;
                    } else {
                        mode = UpdateMode.GU;
                    }
                } else {
                    mode = UpdateMode.GU;
                }

                Device device = Device.currentDevice();

                if (mode == UpdateMode.GC) mode = UpdateMode.GC;

                // Unlike devOnyxOld, regal is sent on every pass.
                device.enableRegal(regalFlag);
                if (mode != lastOnyxUpdateMode) {
                    device.setViewDefaultUpdateMode(dc, mode);
                    lastOnyxUpdateMode = mode;
                }
                log("Repaint <" + mode.toString() + "/" + Integer.toString(eink.drawCounter), true);
                dc.invalidate();
            }
            return;
        }
    }

    /**
     * Repaints the main text view when an activity is attached.
     */
    public void repaint() {
        if (mainApp.mainActivity != null) {
            repaint(mainApp.mainActivity.getMainText());
        }
    }


    /**
     * Main-thread handler for delayed repaints.
     */
    private final Handler handlerRepaintDelayed = new Handler(Looper.getMainLooper());
    private final Runnable mRepaintDelayed = new Runnable() {
        @Override
        public void run() {
            if (repaintDelayedView != null) repaint(repaintDelayedView);
        }
    };
    /**
     * Target view of the pending delayed repaint.
     */
    private View repaintDelayedView = null;

    /**
     * Debounces repaints: a pending one is cancelled, the view replaced and a single repaint
     * posted after ms, so only the last call within the delay takes effect.
     */
    public void repaintDelayed (View dc,long ms) {
        handlerRepaintDelayed.removeCallbacks(mRepaintDelayed);
        repaintDelayedView = dc;
        handlerRepaintDelayed.postDelayed(mRepaintDelayed, ms);
    }

    public void repaintDelayed (long ms) {
        if (mainApp.mainActivity != null) {
            repaintDelayed(mainApp.mainActivity.getMainText(), ms);
        }
    }


    public void repaintDelayedGC (final long delay) {
        repaintDelayedGC(delay, false);
    }

    /**
     * Schedules a full e-ink refresh after delay ms by raising the counter to 1000; ignored on
     * devAll0, when updates are disabled, and when dialog updates are off unless always is set.
     */
    public void repaintDelayedGC (final long delay, final boolean always) {
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0) return;
        if (!((always) || (mainApp.prefs.screen.updateIfDialog))) return;
        if (mainApp.prefs.screen.updateDisable) return;

        resetHiEINKCounter4();

        repaintDelayed(delay);
    }


    public void repaintStatus () {
        repaintStatus(0);
    }

    /**
     * Under a fullscreen skin, moves the header and status views so their margins match the skin's
     * top and bottom insets, then refreshes the status bar; for obj above 0 with object updates on
     * it forces a full e-ink refresh. A repaint is posted after 5 ms only when something changed
     * or a refresh was forced.
     */
    public void repaintStatus (int obj) {

        if (mainApp.mainActivity == null) return;

        boolean needRepaint = false;

        if (mainApp.prefs.options.useFullscreenSkin) {
            View tv = mainApp.mainActivity.getHeader();
            if (tv.getVisibility() == View.VISIBLE) {
                ViewGroup.LayoutParams lp = tv.getLayoutParams();
                // FrameLayout and RelativeLayout params both extend MarginLayoutParams, so this
                // first branch handles them too.
                if (lp instanceof ViewGroup.MarginLayoutParams) {

                    if (mainApp.book.bookInfo.skinTop != ((ViewGroup.MarginLayoutParams) lp).topMargin) {
                        ((ViewGroup.MarginLayoutParams) lp).topMargin = mainApp.book.bookInfo.skinTop;
                        tv.setLayoutParams(lp);
                        needRepaint = true;
                    }
                } else if (lp instanceof FrameLayout.LayoutParams) {
                    if (mainApp.book.bookInfo.skinTop != ((FrameLayout.LayoutParams) lp).topMargin) {
                        ((FrameLayout.LayoutParams) lp).topMargin = mainApp.book.bookInfo.skinTop;
                        tv.setLayoutParams(lp);
                        needRepaint = true;
                    }
                } else if (lp instanceof RelativeLayout.LayoutParams) {
                    if (mainApp.book.bookInfo.skinTop != ((RelativeLayout.LayoutParams) lp).topMargin) {
                        ((RelativeLayout.LayoutParams) lp).topMargin = mainApp.book.bookInfo.skinTop;
                        tv.setLayoutParams(lp);
                        needRepaint = true;
                    }
                } else if (mainApp.book.bookInfo.skinTop != ((FrameLayout.LayoutParams) lp).topMargin) {
                    ((FrameLayout.LayoutParams) lp).topMargin = mainApp.book.bookInfo.skinTop;
                    tv.setLayoutParams(lp);
                    needRepaint = true;
                }
            }

            tv = mainApp.mainActivity.getStatus();
            if (tv.getVisibility() == View.VISIBLE) {
                ViewGroup.LayoutParams lp = tv.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    if (mainApp.book.bookInfo.skinBottom != ((ViewGroup.MarginLayoutParams) lp).bottomMargin) {
                        ((ViewGroup.MarginLayoutParams) lp).bottomMargin = mainApp.book.bookInfo.skinBottom;
                        tv.setLayoutParams(lp);
                        needRepaint = true;
                    }
                } else if (lp instanceof FrameLayout.LayoutParams) {
                    if (mainApp.book.bookInfo.skinBottom != ((FrameLayout.LayoutParams) lp).bottomMargin) {
                        ((FrameLayout.LayoutParams) lp).bottomMargin = mainApp.book.bookInfo.skinBottom;
                        tv.setLayoutParams(lp);
                        needRepaint = true;
                    }
                } else if (lp instanceof RelativeLayout.LayoutParams) {
                    if (mainApp.book.bookInfo.skinBottom != ((RelativeLayout.LayoutParams) lp).bottomMargin) {
                        ((RelativeLayout.LayoutParams) lp).bottomMargin = mainApp.book.bookInfo.skinBottom;
                        tv.setLayoutParams(lp);
                        needRepaint = true;
                    }
                } else if (mainApp.book.bookInfo.skinBottom != ((FrameLayout.LayoutParams) lp).bottomMargin) {
                    ((FrameLayout.LayoutParams) lp).bottomMargin = mainApp.book.bookInfo.skinBottom;
                    tv.setLayoutParams(lp);
                    needRepaint = true;
                }
            }
        }

        mainApp.mainActivity.repaintStatus();

        if (obj > 0 && mainApp.prefs.screen.updateIfObject1) {
            switch (mainApp.customDevice.deviceType) {
                case devOnyxColor:
                    resetHiEINKCounter4();
                    needRepaint = true;
                    break;
                case devOnyxOld:
                case devOnyxMono:
                    // Old and mono devices skip the forced refresh when the last mode was already
                    // GC.
                    if (lastOnyxUpdateMode != UpdateMode.GC) {
                        resetHiEINKCounter4();
                        needRepaint = true;
                    }
                    break;
                default:
                    break;
            }
        }

        if (needRepaint) {
            repaintDelayed(5);
        }
    }

    /**
     * Applies the fullscreen mode stored in the screen preferences.
     */
    public void setFullScreen() {
        setFullScreen(mainApp.prefs.screen.isFullScreen);
    }

    /**
     * Passed to OnyxUtils by incBacklight and decBacklight; the other device types do not use it.
     */
    public enum BACKLIGHT_SIDE {backlight_all, backlight_left, backlight_right, backlight_adustHi, backlight_adustLo}

    /**
     * Main-thread handler used by showToast for calls from other threads without an Activity.
     */
    private final Handler handlerShowToast = new Handler(Looper.getMainLooper());

    /**
     * Screen width and height in dp, the smallest width in parentheses, then the devicescreensize
     * label; empty when no activity is attached.
     */
    public String  getDPScreenSize() {
        if(mainApp.mainActivity == null) return "";
        Configuration cfg = mainApp.mainActivity.getResources().getConfiguration();
        return Integer.toString(cfg.screenWidthDp) + "" +
                Integer.toString(cfg.screenHeightDp) + " (" +
                Integer.toString(cfg.smallestScreenWidthDp) + ") " +
                mainApp.appContext.getString(R.string.devicescreensize);
    }
}
