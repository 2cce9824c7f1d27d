/*
 * Main reading screen of the app. It loads the page layout (text view, optional OpenGL page-curl
 * surface, header and status bars, info overlay) and forwards engine notifications, key presses
 * and taps to the shared mainApp objects. Modal screens open through showBaseDialog and close
 * through clearActiveDialog, which keep one TBaseDialog in mainApp's active-dialog slot and act on
 * what a closing dialog reports. Launch intents, new intents and picker results become either a
 * direct book open or a pending loading dialog that onResume shows. Startup waits in onStart until
 * storage access is granted, and onResume and onPause start and stop reading-time counting,
 * receivers, screen settings and the isActive flag that gates dialogs and keys.
 */
package com.obrovex.viscomp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obrovex.book.TBook;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_NOTIFY_ID;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_NOTIFY_RESULT;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_SCREEN_SELECTION_MODE;
import com.obrovex.engbook.forpublic.SelectionRange;
import com.obrovex.engbook.util.ColorUtils;
import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.ttsservice.TTSService;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.MainLog;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.TCustomDevice.DICTIONARU_USE;
import com.obrovex.utils.finit;
import com.obrovex.utils.finit.DEVICE_TYPE;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.UnitAS;
import com.obrovex.viscomp.dialogs.UnitBookInfo;
import com.obrovex.viscomp.dialogs.UnitContent;
import com.obrovex.viscomp.dialogs.UnitGotoAfterSync;
import com.obrovex.viscomp.dialogs.UnitLoading;
import com.obrovex.viscomp.dialogs.UnitMainMenu;
import com.obrovex.viscomp.dialogs.UnitPopupNotes;
import com.obrovex.viscomp.dialogs.UnitPreview;
import com.obrovex.viscomp.dialogs.UnitQuickPanel;
import com.obrovex.viscomp.dialogs.UnitSearch;
import com.obrovex.viscomp.dialogs.UnitShowImage;
import com.obrovex.viscomp.dialogs.UnitSrc;
import com.obrovex.viscomp.dialogs.UnitTTS;
import com.obrovex.viscomp.dialogs.UnitTop100;
import com.obrovex.viscomp.dialogs.backup.Backup;
import com.obrovex.viscomp.dialogs.backup.BookmarkSync;
import com.obrovex.viscomp.dialogs.backup.CardChange;
import com.obrovex.viscomp.dialogs.backup.Restore;
import com.obrovex.viscomp.dialogs.bookmarks.AlOneBookmarkItem;
import com.obrovex.viscomp.dialogs.bookmarks.UnitAddBookmark;
import com.obrovex.viscomp.dialogs.bookmarks.UnitViewBookmarks;
import com.obrovex.viscomp.dialogs.iniandcss.UnitEditIni;
import com.obrovex.viscomp.dialogs.openfile.UnitAddOPDS;
import com.obrovex.viscomp.dialogs.openfile.UnitAddStorage;
import com.obrovex.viscomp.dialogs.openfile.UnitOpenBook;
import com.obrovex.viscomp.dialogs.openfile.UnitOpenBookmark;
import com.obrovex.viscomp.dialogs.openfile.UnitOpenFavor;
import com.obrovex.viscomp.dialogs.openfile.UnitOpenFile;
import com.obrovex.viscomp.dialogs.openfile.UnitOpenLibrary;
import com.obrovex.viscomp.dialogs.openfile.UnitOpenOPDS;
import com.obrovex.viscomp.dialogs.openfile.UnitOpenRecent;
import com.obrovex.viscomp.dialogs.openfile.UnitOpenStorage;
import com.obrovex.viscomp.dialogs.settings.UnitMessageView;
import com.obrovex.viscomp.dialogs.settings.UnitSettings;
import com.obrovex.viscomp.dialogs.sharedialog.UnitShareChooser;
import com.vallezo.neverland.alreaderpro.R;

import java.io.IOException;
import java.util.List;

/**
 * Receives engine notifications through engBookGetMessage as the EngBookListener. On Onyx devices
 * an instance that is not TOnyxMainActivity only forwards its intent and finishes, so onResume,
 * onPause and onDestroy check the same device condition and skip their work.
 */
public class TMainActivity extends TBaseActivity implements EngBookListener {
    private final boolean ONYX_NEW_ADAPT_ACTIVITY = true;

    /**
     * Intent extra keys read by showBaseDialog; each dialog type uses only the extras it needs.
     * When an int extra is missing it reads as 0, except SHOWDIALOG_LONG, which reads as -1.
     */
    public static final String SHOWDIALOG_TEXT1 = "showdialog_text1";
    public static final String SHOWDIALOG_TEXT2 = "showdialog_text1";
    public static final String SHOWDIALOG_TEXT_ID = "showdialog_textid";
    public static final String SHOWDIALOG_COMMAND = "showdialog_command";
    public static final String SHOWDIALOG_TAP_X = "showdialog_tap_x";
    public static final String SHOWDIALOG_TAP_Y = "showdialog_tap_y";
    public static final String SHOWDIALOG_POS = "showdialog_pos";
    public static final String SHOWDIALOG_SHARELIST = "showdialog_sharelist";
    public static final String SHOWDIALOG_LONG = "showdialog_long";
    public static final String SHOWDIALOG_URI = "showdialog_uri";

    /**
     * Tag under which every message of this activity goes to MainLog.
     */
    private static final String TAG = "window0";

    /**
     * Wall-clock time of the last user interaction, refreshed on every touch or key, on resume and
     * after any dialog is closed.
     */
    public long lastUserTapTime = 0;
    /**
     * True from onResume until onPause. While it is false, showBaseDialog ignores requests and the
     * key handlers pass keys straight to the platform.
     */
    public boolean isActive = true;

    /**
     * Pending request to show the loading dialog for an incoming path marked with a leading "*".
     * It is kept here when the activity is paused, replayed by onResume, and cleared once the
     * loading dialog is built.
     */
    private Intent externalOpenIntent = null;
    /**
     * Set the first time verifyPermissionRW finds storage access missing. startIfGrantedPermission
     * then reinitializes the app and resets background and profile, because startup flags were
     * cleared at that moment.
     */
    private boolean startNoPermissionRW = false;

    protected TMainTextView MainText = null;
    /**
     * Page-curl surface. It is null when the device lacks OpenGL ES 2, so every use checks for
     * null first.
     */
    private PageCurlGLSurface openGL = null;

    /**
     * Header and Status can swap roles when statusReverse is set (see visibleStatusHeader and the
     * click listeners in onCreate).
     */
    private TStatusView Header = null;
    private TStatusView Status = null;

    private TextView textInfo = null;

    public TBrightLayout mainLayout = null;

    /**
     * Selection helper. It is built in onCreate before the layout exists, initialized after the
     * views are found, and freed in onDestroy.
     */
    private SelectUtil select;

    protected LinearLayout PanelSelect = null;

    /**
     * Set after a new book is opened directly, so that the next onResume closes whatever dialog is
     * still open.
     */
    private boolean needClearAllOpenDialog = false;
    /**
     * Receives key events only while no dialog is active. It is cleared in onPause so a half-seen
     * key press does not carry over.
     */
    private final TKeyDetector keyDetector = new TKeyDetector();
    /**
     * Time of the last saveScreen done by showBaseDialog, used to limit those saves to one per
     * minute.
     */
    private long lastPrefAutoSave = System.currentTimeMillis();

    // this is window manager function
    // at this place we can control all dialogs for handlers
    //  handlers work only after activity.onResume

    public void showBaseDialog(TBaseDialog.TYPE_DIALOG typeDialog, Intent data) {
        // A request made while paused is dropped. Callers that must survive a pause, such as the
        // loading dialog, store it in externalOpenIntent so onResume can replay it.
        if (!isActive) return;

        // Only one dialog at a time. If one is already active, the request is refused, except that
        // a sharechooser request passes its text id and share list to the open dialog's popup.
        TBaseDialog activeDialog = mainApp.getActiveDialog();
        if (activeDialog != null) {
            if (typeDialog == TBaseDialog.TYPE_DIALOG.sharechooser) {
                if (data != null)
                    activeDialog.showTextSharePopup(
                            data.getIntExtra(SHOWDIALOG_TEXT_ID, 0),
                            (List) data.getSerializableExtra(SHOWDIALOG_SHARELIST));
            }
            log("dialog alreader present", true);
            return;
        }

        mainApp.commands.resetReadingStatTime();

        // Stays -1 ("no item") when no extras are given; bookmark, OPDS and storage dialogs
        // receive it as their edit or active item.
        long itemId = -1;

        // Overlay-style dialogs skip saving. All other types save the last-book position and, at
        // most once per 60 000 ms, the screen settings. For example, with a save at t=0, a dialog
        // at t=45 s saves only the book, and one at t=70 s also saves the screen and restarts the
        // timer.
        switch (typeDialog) {
            case messageview:
            case menu:
            case popupnotes:
            case quickpanel:
            case autoscroll:
            case tts:
            case preview:
            case syncrequest:
            case loading:
                break;
            default:
                mainApp.baseEngine.updateLastBook(true, true);
                if (System.currentTimeMillis() - lastPrefAutoSave > 60 * 1000) {
                    lastPrefAutoSave = System.currentTimeMillis();
                    mainApp.customDevice.saveScreen();
                }
                break;
        }

        AlOneBookmarkItem needEditBookmark = null;

        int txtId = 0;
        finit.ECOMMANDS command = null;
        int pX = -1;
        int pY = -1;
        String pName = null;

        int position = 0;
        String text = null;

        List shareItems = null;
        Uri uriItem = null;

        if (data != null) {
            txtId = data.getIntExtra(SHOWDIALOG_TEXT_ID, 0);
            command = (finit.ECOMMANDS) data.getSerializableExtra(SHOWDIALOG_COMMAND);
            pX = data.getIntExtra(SHOWDIALOG_TAP_X, 0);
            pY = data.getIntExtra(SHOWDIALOG_TAP_Y, 0);
            pName = data.getStringExtra(SHOWDIALOG_TEXT1);
            text = data.getStringExtra(SHOWDIALOG_TEXT1);
            position = data.getIntExtra(SHOWDIALOG_POS, 0);
            shareItems = (List) data.getSerializableExtra(SHOWDIALOG_SHARELIST);
            itemId = data.getLongExtra(SHOWDIALOG_LONG, -1);
            uriItem = data.getParcelableExtra(SHOWDIALOG_URI);

            // Editing a bookmark needs an existing item. If SHOWDIALOG_LONG finds none, nothing is
            // shown and the slot stays empty. Without extras at all, an empty add-bookmark dialog
            // opens.
            if (typeDialog == TBaseDialog.TYPE_DIALOG.addbookmark) {
                needEditBookmark = mainApp.baseEngine.getOneBookmark(itemId);
                if (needEditBookmark == null)
                    return;

            }
        }

        TBaseDialog dialog = null;

        // Language and font scale are reapplied before the dialog is created, so its resources
        // follow the current settings.
        mainApp.instance.applyLanguage(this);
        mainApp.instance.applyFontScale(this, null);

        TCustomDevice dev = mainApp.customDevice;
        // The system status bar is shown for every dialog except autoscroll and tts, and never on
        // Onyx devices.
        if (!dev.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
            if (typeDialog != TBaseDialog.TYPE_DIALOG.autoscroll && typeDialog != TBaseDialog.TYPE_DIALOG.tts) {
                dev.showStatusBarForFullscreen();
            }
        }

        switch (typeDialog) {
            // A text id of -1 selects the plain-text form. Because a missing id reads as 0,
            // callers must pass -1 explicitly to use SHOWDIALOG_TEXT1.
            case messageview:
                dialog = new UnitMessageView();
                if (txtId != -1)
                    ((UnitMessageView) dialog).setTextCommand(txtId, command);
                else
                    ((UnitMessageView) dialog).setTextCommand(text, command);
                break;
            case menu:
                dialog = new UnitMainMenu();
                break;
            case popupnotes:
                // Notes are looked up by the name in SHOWDIALOG_TEXT1, and a null result falls
                // back to the unknown-error message. Without a name, no dialog is built.
                if (pName != null) {
                    String res = mainApp.book.getNotes(pName);
                    if (res == null) res = getString(R.string.message_error_unknown);
                    if (res != null) {
                        dialog = new UnitPopupNotes();
                        ((UnitPopupNotes) dialog).setNotesText(position, res);
                    }
                }
                break;
            case quickpanel:
                dialog = new UnitQuickPanel();
                ((UnitQuickPanel) dialog).setCoordinates(pX, pY);
                break;
            case sharechooser:
                dialog = new UnitShareChooser();
                ((UnitShareChooser) dialog).setShareList(shareItems);
                ((UnitShareChooser) dialog).setTitle(txtId);
                break;
            case autoscroll:
                dialog = new UnitAS();
                break;
            case tts:
                dialog = new UnitTTS();
                ((UnitTTS) dialog).setRange(pY, pX);
                break;
            case preview:
                dialog = new UnitPreview();
                break;
            case syncrequest:
                dialog = new UnitGotoAfterSync();
                ((UnitGotoAfterSync) dialog).setPosition(position);
                break;
            case loading:
                dialog = new UnitLoading();
                ((UnitLoading) dialog).setParameters(text, uriItem );
                // Consumed here, so a later onResume does not show the same loading request again.
                externalOpenIntent = null;
                break;
            case toc:
                dialog = new UnitContent();
                break;
            case editini:
                dialog = new UnitEditIni();
                break;
            case bookinfo:
                dialog = new UnitBookInfo();
                break;
            case top100:
                dialog = new UnitTop100();
                break;
            case cardchange:
                dialog = new CardChange();
                break;
            case restore1:
                dialog = new Restore();
                break;
            case bookmarksync:
                dialog = new BookmarkSync();
                break;
            case backup:
                dialog = new Backup();
                break;
            case search:
                dialog = new UnitSearch();
                break;
            case settings:
                dialog = new UnitSettings();
                break;
            case showimage:
                dialog = new UnitShowImage();
                break;
            case srcedit:
                dialog = new UnitSrc();
                ((UnitSrc) dialog).setSelection(pX, pY);
                break;
            case bookopen:
                dialog = new UnitOpenBook();
                break;
            case fileopen:
                dialog = new UnitOpenFile();
                break;
            case recent:
                dialog = new UnitOpenRecent();
                break;
            case favor:
                dialog = new UnitOpenFavor();
                break;
            case bookbookmark:
                dialog = new UnitOpenBookmark();
                break;
            case libraryopen:
                dialog = new UnitOpenLibrary();
                ((UnitOpenLibrary) dialog).setParameters(text, position);
                break;
            case opdsopen1:
                dialog = new UnitOpenOPDS();
                break;
            case storageopen:
                dialog = new UnitOpenStorage();
                break;
            case viewbookmark:
                dialog = new UnitViewBookmarks();
                ((UnitViewBookmarks) dialog).setActiveItem(itemId);
                break;
            case addopds:
                dialog = new UnitAddOPDS();
                ((UnitAddOPDS) dialog).setEditItem(itemId);
                break;
            case addstorage:
                dialog = new UnitAddStorage();
                ((UnitAddStorage) dialog).setEditItem(itemId);
                break;
            case addbookmark:
                dialog = new UnitAddBookmark();
                if (needEditBookmark != null)
                    ((UnitAddBookmark) dialog).setEditItem(needEditBookmark);
                break;
        }

        // The dialog is stored before it is shown, so any request arriving during the fragment
        // transaction is refused. A null dialog (unknown type, or notes without a name) leaves the
        // slot empty.
        mainApp.setActiveDialog(dialog);

        log("dialog show create");

        if (dialog != null) {
            try {
                // Flushes queued fragment work, such as a dismiss from clearActiveDialog, before
                // the new dialog is added. A failure is only logged and the show is still
                // attempted.
                getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.show(getSupportFragmentManager(), dialog.getTagDialog());
        }

        log("dialog show end");
    }


    /**
     * Delegates to SelectUtil, which owns the selection-menu state.
     */
    public boolean needResetSelectionRange1() {
        return select.needResetSelectionRange1();
    }

    private void copyIntent(Intent from, Intent to) {
        // Copies action, extras and data so the Onyx activity receives the same open request.
        // Nothing happens when either intent is null.
        if (from == null || to == null) return;

        to.setAction(from.getAction());
        to.putExtras(from);
        to.setData(from.getData());
    }

    private void log(String a) {
        log(a, false);
    }

    private boolean prepareIntent(Intent intent) {
        // Turns an incoming intent into a book open. The result is false on every path, and both
        // callers ignore it.
        if (intent == null) return false;

        log("pIntent", true);

        // Intents with this package-specific command action carry commands, not files, so their
        // data is dropped and nothing is opened.
        String commandActionKey = mainApp.appContext.getPackageName() + ".COMMAND_RECEIVER";
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(commandActionKey)) {
                intent.setData(null);
                return false;
            }
        }

        Uri intUri = intent.getData();
        if (intUri != null) {
            log("pIntent-int:" + intent.toString());
            log("pIntent-mime:" + (intent.getType() != null ? intent.getType() : "null"));
            String dataString = intent.getDataString();
            log("pIntent-src1:" + dataString);
            log("pIntent-src2:" + intUri.toString());
            log("pIntent-src3:" + intUri.getPath());
            // The data is cleared once it has been read, so the same intent seen again (onStart
            // runs again, or getIntent is reused) does not reopen the book.
            intent.setData(null);

            String file = dataString;
            // Maps the scheme to a path. For alreaderext, the first 13 characters of the data
            // string are dropped. For content, resolveBookPath resolves the URI, and an
            // IOException abandons the open. For file, the URI path is used. Any other scheme
            // keeps the raw data string.
            if ("alreaderext".equals(intUri.getScheme())) {
                file = dataString.substring(13);
            } else {
                if ("content".equals(intUri.getScheme())) {
                    if (dataString != null) {
                        try {
                            file = mainApp.instance.resolveBookPath(this, dataString, intUri);
                            log("pIntent-content:" + file);
                        } catch (IOException e) {
                            log("pIntent-content except", true);
                            e.printStackTrace();
                            return false;
                        }
                    }
                } else {
                    if ("file".equals(intUri.getScheme())) {
                        file = intUri.getPath();
                    }
                }
            }

            log("pIntent-fname:" + file);

            // A result starting with "*" goes to the loading dialog with the rest of the string
            // and the original URI; any other path opens directly.
            if (file != null) {
                if (!file.startsWith("*"))
                    openFileFromExistingFile(file);
                else {
                    externalOpenIntent = new Intent();
                    externalOpenIntent.putExtra(SHOWDIALOG_TEXT1, file.substring(1));
                    externalOpenIntent.putExtra(SHOWDIALOG_URI, intUri);

                    // While paused, the request is only stored and onResume shows it. While
                    // active, any open dialog is closed first, because showBaseDialog refuses
                    // requests while one is present.
                    if (isActive) {
                        if (mainApp.getActiveDialog() != null) {
                            clearActiveDialog();
                        }

                        showBaseDialog(TBaseDialog.TYPE_DIALOG.loading, externalOpenIntent);
                    }
                }
            } else {
                // A null path happens when content resolution yields nothing or the data string
                // was null.
                mainApp.customDevice.showToast(this, R.string.message_error_unknown);
            }
        }

        return false;
    }

    /**
     * Fills the menu colors in prefs.intopt from the theme mode. The default theme uses the
     * configured colors with an accent chosen by buttonColorForSystemTheme: fixed values for 0, 1
     * and 3 or others, the configured accent for 2. E-ink uses fixed values. The system theme
     * resolves theme attributes on API 21 and later and uses fixed values below that.
     */
    private void readAllColorsIfNeed() {
        if (mainApp.prefs.intopt.useTheme2 == TPref.THEME_TYPE.def) {
            TPref pref = mainApp.prefs;
            // The chained assignment stores the configured accent and also keeps it in color,
            // which case 2 restores after the switch.
            int color = pref.intopt.menuAccentColor = pref.options.menuConfigAccentColor;

            pref.intopt.menuTextColor = pref.options.menuConfigTextColor;
            pref.intopt.menuBackColor = pref.options.menuConfigBackColor;

            switch (pref.intopt.buttonColorForSystemTheme) {
                case 0:
                    pref.intopt.menuAccentColor = 0xFFFFFF;
                    break;
                case 1:
                    pref.intopt.menuAccentColor = 0xFFFF8D;
                    break;
                case 2:
                    pref.intopt.menuAccentColor = color;
                    break;
                case 3:
                default:
                    pref.intopt.menuAccentColor = 0x64FFDA;
                    break;
            }
        } else if (mainApp.prefs.intopt.useTheme2 == TPref.THEME_TYPE.eink) {
            mainApp.prefs.intopt.menuAccentColor = 0x000000;
            mainApp.prefs.intopt.menuTextColor = 0x000000;
            mainApp.prefs.intopt.menuBackColor = 0xFFFFFF;
        } else {

            try {
                TypedValue colorAccent = new TypedValue();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP/*21*/) {
                    // colorForeground is the accent source for 0 and any unlisted value; 1 and 2
                    // pick other theme attributes. Value 3 skips the theme and uses the preference
                    // line color.
                    int id = android.R.attr.colorForeground;
                    switch (mainApp.prefs.intopt.buttonColorForSystemTheme) {
                        case 1:
                            id = android.R.attr.colorAccent;
                            break;
                        case 2:
                            id = android.R.attr.colorActivatedHighlight;
                            break;
                    }
                    if (mainApp.prefs.intopt.buttonColorForSystemTheme == 3) {
                        mainApp.prefs.intopt.menuAccentColor = mainApp.prefs.getLineColor();
                    } else {
                        getTheme().resolveAttribute(id, colorAccent, true);
                        mainApp.prefs.intopt.menuAccentColor = colorAccent.data;
                    }
                    // The same TypedValue is reused; each resolveAttribute overwrites data, so
                    // each result is copied out before the next lookup.
                    getTheme().resolveAttribute(android.R.attr.colorForeground, colorAccent, true);
                    mainApp.prefs.intopt.menuTextColor = colorAccent.data;
                    getTheme().resolveAttribute(android.R.attr.colorBackground, colorAccent, true);
                    mainApp.prefs.intopt.menuBackColor = colorAccent.data;

                } else {
                    mainApp.prefs.intopt.menuAccentColor = 0x9688;
                    mainApp.prefs.intopt.menuTextColor = 0x000000;
                    mainApp.prefs.intopt.menuBackColor = 0xFAFAFA;
                }
            } catch (Exception e) {
                // If any theme lookup throws, all three colors fall back to the configured menu
                // colors.
                e.printStackTrace();
                mainApp.prefs.intopt.menuAccentColor = mainApp.prefs.options.menuConfigAccentColor;
                mainApp.prefs.intopt.menuTextColor = mainApp.prefs.options.menuConfigTextColor;
                mainApp.prefs.intopt.menuBackColor = mainApp.prefs.options.menuConfigBackColor;
            }
       }
    }

    public void clearActiveDialog() {
        // Closes the active dialog and acts on what it reports. The result is read only from
        // settings dialogs, and closing a TTS dialog stops the TTS service. Does nothing when no
        // dialog is active.
        TBaseDialog dialog = mainApp.getActiveDialog();
        if (dialog == null)
            return;

        boolean restartApp = false;
        boolean reloadBook = false;
        boolean reloadCSS =  false;

        try {
            if (dialog.getTypeDialog() == TBaseDialog.TYPE_DIALOG.settings) {
               switch (dialog.resultAfterClose) {
                   case restartapp:
                       restartApp = true;
                       break;
                   case reloadbook:
                       reloadBook = true;
                       break;
                   case reloadcss:
                       reloadCSS = true;
                       break;
               }
            } else if (dialog.getTypeDialog() == TBaseDialog.TYPE_DIALOG.tts)
                APIWrap.sendCommandTTSService(TTSService.TTS_COOMAND.stop);

            // An exception here is only logged, and the screen restoration below still runs.
            mainApp.customDevice.endDialog(dialog.getTypeDialog(), dialog.isBlockRotate());
            dialog.dismiss();
            mainApp.setActiveDialog(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Closing a dialog counts as user interaction, and keep-screen and rotation settings
        // return to their reading state.
        updateUserIteractionTime();
        TCustomDevice cDev = mainApp.customDevice;
        cDev.setKeepScreen2(true,true);
        cDev.setRotate_2(this, false);

        // Fullscreen is restored on every non-Onyx device, and on Onyx only when the fullscreen
        // preference is non-zero.
        if (!cDev.isDevice(TCustomDevice.IS_DEVICE.onyx) || mainApp.prefs.screen.isFullScreen != 0)
            cDev.setFullScreen();

        // The follow-up message can be shown at once because the slot was cleared above. The
        // restart case sends the exit command. The reload case refreshes CSS first when needed,
        // and prompts only when a book is open.
        if (restartApp) {
            Intent d = new Intent();
            d.putExtra(SHOWDIALOG_COMMAND, finit.ECOMMANDS.command_exit);
            d.putExtra(SHOWDIALOG_TEXT_ID, R.string.message_need_restart);
            showBaseDialog(TBaseDialog.TYPE_DIALOG.messageview, d);
        } else if (reloadBook || reloadCSS) {
            if (reloadCSS)
                mainApp.book.updateRealCSS();

            if (mainApp.book.bookInfo.opened) {
                Intent d = new Intent();
                d.putExtra(SHOWDIALOG_COMMAND, finit.ECOMMANDS.command_reloadbook);
                d.putExtra(SHOWDIALOG_TEXT_ID, R.string.message_need_reloadbook);
                showBaseDialog(TBaseDialog.TYPE_DIALOG.messageview, d);
            }
        }
    }

    /**
     * Engine callback. The page is repainted first, then the outcome of the operation is reported.
     * A failed open falls back to the main menu. A save with in-place edit text confirms the save;
     * otherwise the resulting file is shared, and a missing name or failed share shows an error. A
     * failed search shows a toast.
     */
    @Override
    public void engBookGetMessage(TAL_NOTIFY_ID aMessage, TAL_NOTIFY_RESULT aValue) {
        TCustomDevice dev = mainApp.customDevice;
        dev.repaint(MainText);

        switch (aMessage) {
            case OPENBOOK:
                if (aValue != TAL_NOTIFY_RESULT.OK) {
                    dev.showToast(this, R.string.message_error_open);
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_main_menu);
                }
                break;
            case SAVEBOOK:
                if (aValue == TAL_NOTIFY_RESULT.OK) {
                    if (mainApp.book.editInfo.text != null) {
                        dev.showToast(this, R.string.dialog_editbook_saveok);
                    }  else {
                        if (mainApp.book.editInfo.resultBookName1 == null
                                || !dev.openExternal(mainApp.book.editInfo.resultBookName1, TCustomDevice.SHARE_OBJECT.filesend, null)) {
                            dev.showToast(this, R.string.dialog_editini_errorsharedata);
                        }
                    }
                } else {
                    dev.showToast(this, R.string.dialog_editini_errorsavedata);
                }
                break;

            case FIND:
                if (aValue != TAL_NOTIFY_RESULT.OK) {
                    dev.showToast(this, R.string.message_error_find_nothing);
                }
                break;
            case CREATEDEBUG:
                break;
        }
    }

    /**
     * Two main-thread handlers run the two timed stages of exitApp.
     */
    private final Handler handlerRealExit2 = new Handler(Looper.getMainLooper());
    private final Handler handlerRealExit = new Handler(Looper.getMainLooper());

    /**
     * Final exit stage: finishes the activity, then ends the process with System.exit(0).
     */
    private final Runnable mRealExit2 = () -> {
        try {
            finish();
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        };
     };

    /**
     * First exit stage: performs a back press, saves screen settings, the last-book position and
     * closing reading time, then shuts the engine down. The final stage is scheduled 500 ms later
     * even if these steps throw.
     */
    private final Runnable mRealExit = () -> {
        try {
            mainApp.mainActivity.onBackPressed();
            mainApp.customDevice.saveScreen();
            mainApp.baseEngine.updateLastBook(true);
            mainApp.book.readTimeAdd(true, TBook.BOOKTIME_EVENT.close2);
            mainApp.baseEngine.realExit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            handlerRealExit2.postDelayed(mRealExit2, 500);
        } catch (Exception e) {
            e.printStackTrace();
        };
    };

    /**
     * Staged shutdown: the first stage runs after 300 ms and the process ends about 500 ms after
     * that, roughly 800 ms in total.
     */
    public void exitApp() {
        try {
            handlerRealExit.postDelayed(mRealExit, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The 2D scroller belongs to the main text view.
     */
    public TScrollPage get2DScroll() {
        return MainText.get2DScroll();
    }

    /**
     * Null when OpenGL ES 2 is not supported.
     */
    public PageCurlGLSurface get3DScroll() {
        return openGL;
    }

    public TBaseDialog getOpenedDialog() {
        // Scans the fragment manager for the first TBaseDialog, independently of mainApp's
        // active-dialog slot. Returns null when there is none.
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof TBaseDialog)
                        return (TBaseDialog) fragment;
                }
            }
        }
        return null;
    }

    private final Handler handlerSimpleSelect = new Handler(Looper.getMainLooper());

    /**
     * Posted 500 ms after resume when a simple selection exists. It clears the selection, lowers
     * the Onyx e-ink draw counter without going below zero, and repaints.
     */
    Runnable mClearSimpleSelect = new Runnable() {
        @Override
        public void run() {
            mainApp.book.clearSimpleSelect();
            TCustomDevice cd = mainApp.customDevice;
            if (cd.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
                if (cd.eink.drawCounter > 0)
                    cd.eink.drawCounter--;
            }
            mainApp.customDevice.repaint(MainText);
        }
    };

    private void startIfGrantedPermission() {
        // Startup that needs storage access, called from onStart or from a granted permission
        // result. After a start without access, the app is reinitialized before the assets are
        // copied, and the background and profile are reset afterwards.
        log("START IF WRITE PERMISSION 0: " + Boolean.toString(startNoPermissionRW), true);

        if (startNoPermissionRW) {
            mainApp.instance.reinitialize();
        }

        TCustomDevice cd = mainApp.customDevice;
        cd.attachActivity(this);
        cd.setBacklightLevel(this);
        mainApp.instance.copyStartupAssets();

        if (startNoPermissionRW) {
            mainApp.prefs.resetBackground();
            mainApp.book.setNewProfile();
        }

        Intent extIntent = getIntent();
        // Only launch intents with data are handled. prepareIntent clears that data, so later
        // onStart calls skip this block.
        if (extIntent != null && extIntent.getData() != null) {
            log("start-intent:" + extIntent.toString());
            log("start-intent action:" + (extIntent.getAction() != null ? extIntent.getAction() : "null"));
            log("start-intent flags:" + String.valueOf(extIntent.getFlags()));
            log("start-intent data:" + (extIntent.getDataString() != null ? extIntent.getDataString() : "null"));

            prepareIntent(extIntent);
        }

        // Runs after prepareIntent, so an intent that opened a file has already called
        // notNeedLoadLastBook.
        mainApp.book.openLastFile();
    }

    private boolean supportES2() {
        // A missing configuration counts as supported. reqGlEsVersion keeps the major version in
        // its upper 16 bits, so 0x20000 is OpenGL ES 2.0.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = manager.getDeviceConfigurationInfo();
        if (configurationInfo == null) return true;
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    private boolean verifyPermissionRW() {
        // Checks all-files access on API 30 and later, and the write-storage permission below
        // that. Only on the first miss is access requested; the flag then stops repeated requests.
        boolean res = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            res =  Environment.isExternalStorageManager();
        } else {
            res = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        if (!res && !startNoPermissionRW) {
            mainApp.instance.clearStartupFlags();
            startNoPermissionRW = true;

            // Opens the per-package all-files-access settings screen. If that screen cannot be
            // started, the general one is opened instead. The answer comes back through
            // onActivityResult and the following onStart.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                log("NOT WRITE PERMISSION", true);

                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, TCustomDevice.ACTIVITY_REQUEST_PERMISSIONRW);
                } catch (Exception e) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivityForResult(intent, TCustomDevice.ACTIVITY_REQUEST_PERMISSIONRW);
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, TCustomDevice.ACTIVITY_REQUEST_PERMISSIONRW);
            }
        }

        // Returns the state before any request, so onStart skips startup until access is present.
        return res;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: reading time starts first, the Onyx hand-off comes next, colors are
        // read before the layout inflates, the ES2 check runs before openGL is looked up, and
        // select.initAll runs only after the select panel exists.
        super.onCreate(savedInstanceState);

        log("bookTimeAdd onCreate false");
        mainApp.book.readTimeAdd(false, TBook.BOOKTIME_EVENT.onResume);

        // on Onyx devices the dedicated activity takes over
        if (!(this instanceof TOnyxMainActivity)) {
            // Hands the copied intent to the Onyx activity and finishes. The return skips all view
            // setup, which is why the later lifecycle callbacks check the same condition.
            if (mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxMono || mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxColor) {
                Intent intent = new Intent(this, TOnyxMainActivity.class);
                copyIntent(getIntent(), intent);
                startActivity(intent);
                finish();
                return;
            }
        }

        readAllColorsIfNeed();

        if (!supportES2()) {
            log("ES2 not supported", true);
            mainApp.customDevice.supportOPENGL = false;
        }

        select = new SelectUtil(this);

        // The preference picks one of two layouts; both must define the view ids looked up below.
        if (mainApp.prefs.options.useFullscreenSkin)
            loadContent(R.layout.activity_main2);
        else
            loadContent(R.layout.activity_main);

        MainText = findViewById(R.id.text);

        openGL = findViewById(R.id.scroll);
        // Without OpenGL support the surface is hidden and dropped, so the rest of the class sees
        // null.
        if (!mainApp.customDevice.supportOPENGL) {
            openGL.setVisibility(View.GONE);
            openGL = null;
        }

        mainLayout = findViewById(R.id.bright);

        Header = findViewById(R.id.header);
        Status = findViewById(R.id.status);
        PanelSelect = findViewById(R.id.menuSelect);
        textInfo = findViewById(R.id.textInfo);

        TStatusView.updateDPISize();

        select.initAll();

        Header.setOnClickListener(new View.OnClickListener() {
            // Header tap is ignored while touch is blocked or a selection is active. With
            // statusReverse, the header acts as the status bar and runs the status command only
            // when tapCorrect allows it. Otherwise it runs the header command.
            @Override
            public void onClick(View view) {
                TPref p = mainApp.prefs;
                if (p.intopt.blockTouch1) return;
                if (mainApp.book.getSelectMode() != TAL_SCREEN_SELECTION_MODE.NONE) return;

                if (p.options.statusReverse) {
                   if (Header.tapCorrect())
                        mainApp.commands.commandSystem(TTapCommand.getCommandByInt(p.taps.status));
                } else
                    mainApp.commands.commandSystem(TTapCommand.getCommandByInt(p.taps.header));
            }
        });

        Status.setOnClickListener(new View.OnClickListener() {
            // Mirror of the header listener: the status bar normally runs the status command
            // behind tapCorrect, and runs the header command unconditionally when reversed.
            @Override
            public void onClick(View view) {
                TPref p = mainApp.prefs;
                if (p.intopt.blockTouch1) return;
                if (mainApp.book.getSelectMode() != TAL_SCREEN_SELECTION_MODE.NONE) return;

                if (!p.options.statusReverse) {
                    if (Status.tapCorrect())
                        mainApp.commands.commandSystem(TTapCommand.getCommandByInt(p.taps.status));
                } else
                    mainApp.commands.commandSystem(TTapCommand.getCommandByInt(p.taps.header));
            }
        });

        Header.setOnLongClickListener(new View.OnLongClickListener() {
            // The long press is always consumed, even when touch is blocked, so it never turns
            // into a click as well.
            @Override
            public boolean onLongClick(View view) {
                if (!mainApp.prefs.intopt.blockTouch1)
                    showShortBookInfo();

                return true;
            }
        });

        Status.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!mainApp.prefs.intopt.blockTouch1)
                    showShortBookInfo();

                return true;
            }
        });

        // Logs the creating intent only; opening it is left to startIfGrantedPermission.
        Intent extIntent = getIntent();
        if (extIntent != null) {
            log("create-intent:" + extIntent.toString());
            log("create-intent action:" + (extIntent.getAction() != null ? extIntent.getAction() : "null"));
            log("create-intent flags:" + String.valueOf(extIntent.getFlags()));
            log("create-intent data:" + (extIntent.getDataString() != null ? extIntent.getDataString() : "null"));
        }

    }

    private void showShortBookInfo() {
        // Shows nothing during a selection or when long-press info is off. From API 31, the in-app
        // overlay is used for three seconds; older versions use a device toast.
        if (mainApp.book.getSelectMode() != TAL_SCREEN_SELECTION_MODE.NONE) return;
        if (!mainApp.prefs.options.statusLongClick) return;

        String s = mainApp.book.getShortBookInfo();
        if (s != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                showInfo(finit.SHOWINFOTYPE.toast, s);
            } else {
                mainApp.customDevice.showToast(mainApp.appContext, s, true);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Startup and the notification permission check run only when storage access is already
        // present; otherwise startup waits for the permission result.
        if (verifyPermissionRW()) {
            startIfGrantedPermission();
            mainApp.customDevice.verifyPermissionNotification(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While paused, keys go straight to the platform.
        if (!isActive) return super.onKeyDown(keyCode, event);

        log("key A" + Integer.toString(keyCode));

        // An active dialog decides alone. Its answer is returned and the key detector never sees
        // the key.
        TBaseDialog dialog = mainApp.getActiveDialog();
        if (dialog != null) {
            return dialog.isAcceptKeyDown0(keyCode);
        }

        if (keyDetector.keyDown(keyCode, event)) return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isActive) return super.onKeyUp(keyCode, event);

        TBaseDialog dialog = mainApp.getActiveDialog();
        if (dialog != null) {
            // Key-up is passed to the dialog only when it accepts the key in its key-down check.
            // Unaccepted keys return false without reaching the platform.
            if (dialog.isAcceptKeyDown0(keyCode)) {
                dialog.isAcceptKeyUp0(keyCode);
                return true;
            }
            return false;
        }

        if (keyDetector.keyUp(keyCode, event)) return true;

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Theme attributes can resolve differently after a configuration change, so the menu
        // colors are read again.
        readAllColorsIfNeed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        log("onResume");

        // The hand-off instance returns right after super, matching the early return in onCreate.
        if (!(this instanceof TOnyxMainActivity))
        if (mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxMono || mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxColor)
            return;

        updateUserIteractionTime();

        TCustomDevice cd = mainApp.customDevice;

        // Onyx e-ink setup: disabled updates enter refresh mode, otherwise the low counter is
        // reset, and the high counter too when refresh-on-resume is on.
        if (cd.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
            if (mainApp.prefs.screen.updateDisable)
                cd.onyxEnterRefreshMode();

            if (!mainApp.prefs.screen.updateDisable)
                cd.resetLoEINKCounter4();

            if (mainApp.prefs.screen.updateIfResume)
                if (!mainApp.prefs.screen.updateDisable)
                    cd.resetHiEINKCounter4();
        }
        APIWrap.changeInterfaceColor2(this, mainApp.prefs.options.statusBarUseMenuColor);
        cd.setFullScreen();

        visibleStatusHeader();

        cd.regAllReceiver();

        cd.repaint(MainText);
        // On Onyx with refresh-on-resume, a second repaint follows 500 ms later.
        if (cd.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
            if (mainApp.prefs.screen.updateIfResume) {
                if (!mainApp.prefs.screen.updateDisable) {
                    cd.repaintDelayed(500);
                }
            }
        }

        repaintStatus();

        cd.setHarwareButtonLight(this, false);

        cd.setKeepScreen2(true,true);

        if (openGL != null)
            openGL.onResume();

        // Closes the dialog that was open when a new book was opened directly.
        if (needClearAllOpenDialog) {
            needClearAllOpenDialog = false;
            clearActiveDialog();
        }

        // Shows the status bar for a dialog that survived the pause, following the same rule as
        // showBaseDialog.
        try {
            if (mainApp.getActiveDialog() != null) {
                if (!cd.isDevice(TCustomDevice.IS_DEVICE.onyx))
                    if (mainApp.getActiveDialog().getTypeDialog() != TBaseDialog.TYPE_DIALOG.autoscroll && mainApp.getActiveDialog().getTypeDialog() != TBaseDialog.TYPE_DIALOG.tts)
                        cd.showStatusBarForFullscreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        log("bookTimeAdd onResume false");
        mainApp.book.readTimeAdd(false, TBook.BOOKTIME_EVENT.onResume);

        // Set before the dialog logic below, because showBaseDialog refuses requests while
        // isActive is false.
        isActive = true;

        TBaseDialog activeDialog = mainApp.getActiveDialog();

        // A pending external open wins: any dialog is closed and the loading dialog is shown.
        // Otherwise, with no dialog open, a running TTS service reopens its dialog, or a position
        // sync runs with argument 1. With a dialog open, the sync is deferred until it closes.
        if (externalOpenIntent != null) {
            if (activeDialog != null)
                clearActiveDialog();
            showBaseDialog(TBaseDialog.TYPE_DIALOG.loading, externalOpenIntent);
        } else {
            if (activeDialog == null) {
                if (cd.isTTSServiceRunning()) {
                    showBaseDialog(TBaseDialog.TYPE_DIALOG.tts, null);
                } else
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_read_syncposition, 1);
            } else {
                TBaseDialog.setNeedReadSyncAfterClose();
            }
        }

        if (mainApp.book.isSimpleSelect()) {
            handlerSimpleSelect.postDelayed(mClearSimpleSelect, 500);
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onPause() {
        // The hand-off instance only calls super.
        if (!(this instanceof TOnyxMainActivity)) {
            if (mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxMono || mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxColor) {
                super.onPause();
                return;
            }
        }

        mainApp.unregisterSyncReceiver(this);

        log("onPause");

        // Autoscroll stops with the activity and is not resumed.
        if (MainText.getAutoscroll().isWork())
            MainText.getAutoscroll().stop();

        // Transient dialogs close on pause, and a message view closes only if it allows it. Other
        // dialog types stay open across the pause.
        try {
            TBaseDialog dialog = mainApp.getActiveDialog();
            if (dialog != null) {
                switch (dialog.getTypeDialog()) {
                    case messageview:
                        if (((UnitMessageView) dialog).canCloseOnPause())
                            clearActiveDialog();
                        break;
                    case sharechooser:
                    case autoscroll:
                    case quickpanel:
                    case menu:
                    case popupnotes:
                        clearActiveDialog();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TCustomDevice cd = mainApp.customDevice;

        log("bookTimeAdd onPause true");
        // Ends reading-time counting; onResume restarts it with readTimeAdd(false, ...).
        mainApp.commands.resetReadingStatTime();
        mainApp.book.readTimeAdd(true, TBook.BOOKTIME_EVENT.onPause);

        // From here on, showBaseDialog refuses requests until onResume.
        isActive = false;

        // Saves the position, updates the recent-book shortcut and clears any selection before the
        // engine deactivates.
        mainApp.baseEngine.updateLastBook(true, true);
        APIWrap.addRecentShortCut1(this);

        mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);

        cd.unregAllReceiver();

        cd.saveScreen();

        mainApp.baseEngine.deactivating();

        // On these two models, outside devAll0, setFullScreen gets 0 when the fullscreen
        // preference is non-zero and 1 when it is zero.
        if (cd.deviceType != DEVICE_TYPE.devAll0) {
            if (TCustomDevice.getBuildField("MODEL").contentEquals("KON_TIKI") || TCustomDevice.getBuildField("MODEL").contentEquals("Poke2Color")) {
                cd.setFullScreen(mainApp.prefs.screen.isFullScreen != 0 ? 0 : 1);
            }
        }

        // The keep-screen-on state is released while paused, and set again by onResume and
        // clearActiveDialog.
        cd.setKeepScreen2(false,false);
        keyDetector.clear();

        if (openGL != null)
            openGL.onPause();

        // The engine is shut down on every pause, not only on exit.
        mainApp.baseEngine.realExit();

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void openFileFromExistingFile(String fileName) {

        mainApp.book.notNeedLoadLastBook();
        if (mainApp.book.bookInfo.opened) {
            String openedPath =  mainApp.book.bookInfo.filePath;
            int pos = openedPath.indexOf(1);
            if (pos != -1)
                openedPath = openedPath.substring(0, pos);
            if (openedPath.contentEquals(fileName)) return;
        }

        mainApp.book.closeBook1();
        mainApp.book.openBook(fileName);
        // The next onResume closes any dialog left open, such as a file browser.
        needClearAllOpenDialog = true;
    }

    @Override
    public void onDestroy() {
        // The hand-off instance only calls super.
        if (!(this instanceof TOnyxMainActivity)) {
            if (mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxMono || mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxColor) {
                super.onDestroy();
                return;
            }
        }

        mainApp.customDevice.attachActivity(null);
        select.freeAll();
        mainApp.baseEngine.realExit();

        super.onDestroy();
        // Cleared after super so a dialog from this instance is never treated as active by the
        // next one.
        mainApp.setActiveDialog(null);
    }

    public void hideSelectMenu() {
        // INVISIBLE keeps the panel's layout space, so the page does not reflow.
        PanelSelect.setVisibility(View.INVISIBLE);
    }

    public void setSelectMenuFirst() {
        select.first();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this intent; prepareIntent then clears its
        // data after reading it.
        setIntent(intent);
        prepareIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Picked folder: read and write access is kept across restarts on KitKat and later, and a
        // refusal is only logged. A cancelled pick shows the dictionary-not-found message.
        if (requestCode == TCustomDevice.ACTIVITY_SET_EXTERNAL_LOCATION) {
            if(resultCode == RESULT_OK)
            {
                if (data != null) {
                    Uri res = data.getData();
                    if (res != null) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                getContentResolver().takePersistableUriPermission(res, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else
                mainApp.customDevice.showToast(this, R.string.error_message_dictionary_not_found);

        } else if (requestCode == TCustomDevice.ACTIVITY_OPEN_DOCUMENT_TREE) {
            // Same flow as prepareIntent for picked documents: content URIs are resolved, a
            // leading "*" goes to the loading dialog, any other path opens directly. Other schemes
            // keep the data string.
            Uri uri = null;
            if (data != null) uri = data.getData();
            if (uri != null) {
                log("doctree-int:" + data.toString());
                log("doctree-mime:" + (data.getType() != null ? data.getType() : "null"));
                String fname = data.getDataString();
                log("doctree-src1:" + fname);
                log("doctree-src2:" + uri.toString());
                log("doctree-src3:" + uri.getPath());
                data.setData(null);
                if ("content".equals(uri.getScheme())) {
                    if (fname != null) {
                        try {
                            fname = mainApp.instance.resolveBookPath(this, fname, uri);
                            log("doctree-content:" + fname);
                        } catch (IOException e) {
                            log("doctree-content except", true);
                            e.printStackTrace();
                            return;
                        }
                    }
                }

                log("doctree-fname:" + (fname != null ? fname : "null"));
                if (fname != null) {
                    if (!fname.startsWith("*"))
                        openFileFromExistingFile(fname);
                    else {
                        externalOpenIntent = new Intent();
                        externalOpenIntent.putExtra(SHOWDIALOG_TEXT1, fname.substring(1));
                        externalOpenIntent.putExtra(SHOWDIALOG_URI, uri);

                        if (isActive) {
                            if (mainApp.getActiveDialog() != null) {
                                clearActiveDialog();
                            }

                            showBaseDialog(TBaseDialog.TYPE_DIALOG.loading, externalOpenIntent);
                        }
                    }
                } else {
                    mainApp.customDevice.showToast(this, R.string.message_error_unknown);
                }
            }
        } else if (requestCode == TCustomDevice.ACTIVITY_DICTAN_ARTICLE_REQUEST_CODE) {
            if(resultCode != RESULT_OK)
                mainApp.customDevice.showToast(this, R.string.error_message_dictionary_not_found);

        } else if (requestCode == TCustomDevice.ACTIVITY_CHOOSER_RESULT_TEXT) {
            // Remembers the chosen share target's component, action and flags in prefs, then
            // starts it. An empty component is ignored.
            if (data != null && data.getComponent() != null  && !TextUtils.isEmpty(data.getComponent().flattenToShortString()) ) {
                String s = data.getComponent().flattenToString();
                String s2 = data.getAction();
                int f = data.getFlags();
                if (s != null) {
                    mainApp.prefs.intopt.lastTextReceiverClass1 = s;
                    mainApp.prefs.intopt.lastTextReceiverAction = s2;
                    mainApp.prefs.intopt.lastTextReceiverFlags = f;
                }
                startActivity(data);
            }
        } else if (requestCode == TCustomDevice.ACTIVITY_REQUEST_PERMISSIONNOTIFY) {
            // Denial only shows a toast. Bit 5 of countStart is set either way, the same as in
            // onRequestPermissionsResult.
            boolean granted = ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
            if (!granted)
                mainApp.customDevice.showToast(this, R.string.error_message_if_notify_denied);

            mainApp.prefs.intopt.countStart |= (1 << 5);
        } else if (requestCode == TCustomDevice.ACTIVITY_REQUEST_PERMISSIONRW) {
            // On API 30 and later, missing all-files access ends the app. A grant is handled by
            // the following onStart.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                boolean res =  Environment.isExternalStorageManager();

                log("WRITE PERMISSION: " + Boolean.toString(res), true);
                if (!res) {
                    mainApp.customDevice.showToast(this, R.string.message_errorwork_without_fileaccess);
                    exitApp();
                }
            }

        }

        // super runs for every request code, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Storage result: a grant runs startup and a denial ends the app. An empty result array
        // does neither. Handled codes return without calling super.
        switch (requestCode) {
            case TCustomDevice.ACTIVITY_REQUEST_PERMISSIONRW: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    log("WRITE PERMISSION: " +  Boolean.toString(Environment.isExternalStorageManager()), true);
                }
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        startIfGrantedPermission();
                        log("WRITE PERMISSION: 1", true);
                    } else {
                        log("WRITE PERMISSION: 2", true);
                        mainApp.customDevice.showToast(this, R.string.message_errorwork_without_fileaccess);
                        exitApp();
                    }
                }
                return;
            }
            case TCustomDevice.ACTIVITY_REQUEST_PERMISSIONNOTIFY: {
                // Same handling as the notification branch of onActivityResult.
                boolean granted = ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
                if (!granted)
                    mainApp.customDevice.showToast(this, R.string.error_message_if_notify_denied);

                mainApp.prefs.intopt.countStart |= (1 << 5);

                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hides the overlay when the timer set by showInfo fires.
     */
    private final Handler handlerShowInfo = new Handler(Looper.getMainLooper());
    Runnable mShowInfo = new Runnable() {
        @Override
        public void run() {
            textInfo.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Reused between calls to build the overlay's HTML.
     */
    private final StringBuilder strInfo = new StringBuilder();

    public void showInfo(finit.SHOWINFOTYPE actionType, String val) {
        // Shows a short overlay of a label plus a value. A null value shows nothing. It stays 1500
        // ms on devices other than devAll0, 700 ms on devAll0, and 3000 ms for toasts.
        if (val == null)  return;

        int ms = mainApp.customDevice.deviceType != DEVICE_TYPE.devAll0 ? 1500 : 700;

        // Removing the pending hide restarts the timer, so rapid repeated calls keep the overlay
        // up.
        handlerShowInfo.removeCallbacks(mShowInfo);

        // Styling is applied only when the overlay appears from hidden. A dark menu background
        // gets accent-colored text, a light one gets the text color.
        if (textInfo.getVisibility() == View.INVISIBLE) {
            APIWrap.setBackground(textInfo, mainApp.prefs.getRadiusDrawable(false));
            if (ColorUtils.isDark(mainApp.prefs.getMenuBackColor())) {
                textInfo.setTextColor(mainApp.prefs.getMenuAccentColor());
            } else {
                textInfo.setTextColor(mainApp.prefs.getMenuTextColor());
            }
            // The scale is stored in percent; for example 90 becomes 0.9.
            if (mainApp.prefs.options.dialogTextScaleX != 100)
                textInfo.setTextScaleX(mainApp.prefs.options.dialogTextScaleX / 100.0f);
        }

        strInfo.setLength(0);
        strInfo.append("<font>");
        switch (actionType) {
            case ttsSpeed:
                strInfo.append(getString(R.string.showinfo_ttsspeed));
                val = val + "%";
                break;
            case ttsPitch:
                strInfo.append(getString(R.string.showinfo_ttspitch));
                val = val + "%";
                break;
            case volume:
                strInfo.append(getString(R.string.showinfo_volume));
                break;
            case autoScrollTime:
                strInfo.append(getString(R.string.showinfo_autoscroll));
                val = val + "s";
                break;
            case backlight:
                strInfo.append(getString(R.string.showinfo_backlight));
                val = val + "%";
                break;
            case fontSize:
                strInfo.append(getString(R.string.showinfo_fontsize));
                break;
            case toast:
                ms = 3000;
                break;
            case exit:
                strInfo.append(getString(R.string.showinfo_exit));
                break;
        }
        strInfo.append("</font>");

        // For example, ttsSpeed with "120" gives the speed label followed by " 120%" in triple
        // big. A toast has no label and is multi-line: each character below a space becomes <br>,
        // so "a\nb" shows on two lines. An empty value leaves only the label.
        if (val != null && val.length() > 0) {
            if (actionType != finit.SHOWINFOTYPE.toast) {
                textInfo.setSingleLine(true);
                strInfo.append("<big><big><big> ")
                        .append(val).append("</big></big></big>");
            } else {
                textInfo.setSingleLine(false);

                StringBuilder tmp = new StringBuilder();
                for (int i = 0; i < val.length(); i++) {
                    if (val.charAt(i) < ' ')
                        tmp.append("<br>");
                    else
                        tmp.append("" + val.charAt(i));
                }

                strInfo.append("<big>").append(tmp).append("</big>");
            }
        }

        textInfo.setText(APIWrap.fromHtml(strInfo.toString()));
        textInfo.setVisibility(View.VISIBLE);

        handlerShowInfo.postDelayed(mShowInfo, ms);
    }

    public void showDictionary1(int x, int y, DICTIONARU_USE use) {
        // Sends the selected text and its range to the dictionary. A missing range becomes a new
        // SelectionRange. The selection is cleared afterwards even when nothing was selected.
        String text = mainApp.book.getSelectText(true);
        if (text != null && text.length() > 0) {
            SelectionRange range = mainApp.book.getSelectionRange();
            if (range == null) range = new SelectionRange();

            mainApp.customDevice.callDictionary(text, range.start, range.end, use);
        }

        mainApp.commands.commandSystem(finit.ECOMMANDS.command_clear_all_selected);
    }

    public void showSelectMenu1(int x, int y) {
        // Delegates to SelectUtil.
        select.showSelectMenu(x, y);
    }

    public void updateUserIteractionTime() {
        lastUserTapTime = System.currentTimeMillis();
    }

    @Override
    public void onUserInteraction() {
        updateUserIteractionTime();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public TStatusView getStatus() {
        return Status;
    }

    public TStatusView getHeader() {
        return Header;
    }

    public TMainTextView getMainText() {
        return MainText;
    }

    public void repaintStatus() {
        // Invalidating both bars makes them redraw current status values.
        Header.invalidate();
        Status.invalidate();
    }

    public void visibleStatusHeader() {
        // Bit 1 of the useHeader, useStatus and useProgress masks applies outside fullscreen, bit
        // 2 inside. For example, useHeader=2 shows the header only in fullscreen. The status bar
        // shows when either status or progress has the bit.
        int idStatusBar = mainApp.prefs.screen.isFullScreen == 0 ? 1 : 2;

        TStatusView headerView = Header;
        TStatusView statusView = Status;

        // With statusReverse, the two views swap kinds, and the masks then apply to the swapped
        // views.
        if (mainApp.prefs.options.statusReverse) {
            headerView = Status;
            statusView = Header;
        }

        headerView.setKind(TStatusView.EKIND.header);
        statusView.setKind(TStatusView.EKIND.status);

        boolean statusHidden = ((mainApp.prefs.options.useStatus & idStatusBar) == 0) && ((mainApp.prefs.options.useProgress & idStatusBar) == 0);

        statusView.setVisibility(!statusHidden ? View.VISIBLE : View.GONE);
        if (!statusHidden)
            statusView.requestLayout();

        headerView.setVisibility(((mainApp.prefs.options.useHeader & idStatusBar) != 0) ? View.VISIBLE : View.GONE);
        if (((mainApp.prefs.options.useHeader & idStatusBar) != 0))
            headerView.requestLayout();
    }

    private void log(String s, boolean d) {
        // The d flag is passed through to MainLog unchanged.
        MainLog.logMessage(TAG, s, d);
    }

}
