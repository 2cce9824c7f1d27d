/*
 * Each test starts the reader, opens the settings through command_options and keeps the dialog as
 * settings. The search tests click buttonSearch, type into edit1 and read the rows from mGrid's
 * adapter rather than from views. The row test builds its own pair of ListSettingsAdapters on the
 * same grid. The calibration test adds an accelerometer to Robolectric's shadow sensor manager and
 * counts the listeners registered on it.
 */
package com.obrovex.viscomp.dialogs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Switch;

import com.obrovex.TestDevice;
import com.obrovex.mainApp;
import com.obrovex.text.CharClass;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.obrovex.viscomp.TMainActivity;
import com.vallezo.neverland.alreaderpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UnitSettingsTest {

    private UnitSettings settings;

    @Before
    public void openSettings() {
        TMainActivity activity = TestDevice.startReader().get();
        activity.clearActiveDialog();
        shadowOf(Looper.getMainLooper()).idle();

        // The looper is idled before the active dialog is read, so any work that commandSystem
        // posted has run.
        mainApp.commands.commandSystem(finit.ECOMMANDS.command_options);
        shadowOf(Looper.getMainLooper()).idle();
        settings = (UnitSettings) mainApp.getActiveDialog();
    }

    /**
     * Returns every adapter item, not only laid-out rows; after a search these are search-result
     * rows, and with no match a single row with a null parent.
     */
    private ArrayList<ListSettingsBaseType> search(String text) {
        settings.getCustomView().findViewById(R.id.buttonSearch).performClick();
        ((EditText) settings.getCustomView().findViewById(R.id.edit1)).setText(text);
        // Idling lets work posted by the text change update the grid's adapter before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter a = settings.mGrid.getAdapter();
        ArrayList<ListSettingsBaseType> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++)
            rows.add((ListSettingsBaseType) a.getItem(i));
        return rows;
    }

    /**
     * Picks the first entry in the static settingsList of the given kind that has no isEnabled
     * condition, is not a bool_font option, and differs from not both as an object and by
     * optionsType; returns null when none fits. With not set to a, this gives a second switch over
     * a different option.
     */
    private static ListSettingsBaseType firstOfKind(ListSettingsBaseType.OPTIONS_SHORT kind, ListSettingsBaseType not) {
        for (ListSettingsBaseType e : ListSettingsBaseType.settingsList)
            if (e.kind == kind && e.isEnabled == null && e != not && !e.optionsType.name().startsWith("bool_font")
                    && (not == null || e.optionsType != not.optionsType))
                return e;
        return null;
    }

    // The search in settings finds an entry by its caption, whatever the letter case.
    @Test
    public void searchFindsAnEntryByItsCaption() {
        ListSettingsBaseType entry = firstOfKind(ListSettingsBaseType.OPTIONS_SHORT.tBool, null);
        String caption = settings.getString(entry.title);

        // Searches for the caption in upper case: each row must be a tSearchRes whose parent's
        // normalized title contains the normalized caption, and one of the rows must point at the
        // entry.
        ArrayList<ListSettingsBaseType> rows = search(caption.toUpperCase());
        boolean found = false;
        for (ListSettingsBaseType r : rows) {
            assertEquals(ListSettingsBaseType.OPTIONS_SHORT.tSearchRes, r.kind);
            assertTrue(CharClass.normalize(settings.getString(r.parent.title)).contains(CharClass.normalize(caption)));
            found |= r.parent == entry;
        }
        assertTrue(found);

        // A string that no caption holds gives exactly one row, with a null parent.
        rows = search("qqzzxxnothing");
        assertEquals(1, rows.size());
        assertNull(rows.get(0).parent);
    }

    // Back on a search without matches ends the search and shows the top level; the settings stay open.
    @Test
    public void backOnAnEmptySearchReturnsToTheTopLevel() {
        search("qqzzxxnothing");

        // True means the dialog handled Back; the checks below show that it ended the search
        // rather than closing the dialog.
        assertTrue(settings.isAcceptKeyUp0(KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(settings, mainApp.getActiveDialog());
        // A top-level row has no parent and is not a search result.
        ListSettingsBaseType first = (ListSettingsBaseType) settings.mGrid.getAdapter().getItem(0);
        assertNull(first.parent);
        assertNotSame(ListSettingsBaseType.OPTIONS_SHORT.tSearchRes, first.kind);
    }

    // A row is reused only for its own entry; another entry gets a new row, so switching it
    // changes that entry's setting and not the one the old row showed.
    @Test
    public void rowsAreReusedOnlyForTheirOwnEntry() {
        ListSettingsBaseType a = firstOfKind(ListSettingsBaseType.OPTIONS_SHORT.tBool, null);
        ListSettingsBaseType b = firstOfKind(ListSettingsBaseType.OPTIONS_SHORT.tBool, a);
        assertNotNull(b);
        ArrayList<ListSettingsBaseType> items = new ArrayList<>();
        items.add(a);
        // Each adapter holds one entry, and both use the same dialog and grid, so only the entry
        // differs.
        ListSettingsAdapter adapterA = new ListSettingsAdapter(settings.getContext(), items, settings, settings.mGrid);
        items = new ArrayList<>();
        items.add(b);
        ListSettingsAdapter adapterB = new ListSettingsAdapter(settings.getContext(), items, settings, settings.mGrid);

        View rowA = adapterA.getView(0, null, settings.mGrid);
        // Same entry: getView hands back the convertView it was given.
        assertSame(rowA, adapterA.getView(0, rowA, settings.mGrid));

        boolean aBefore = ((Switch) rowA.findViewById(R.id.switch1)).isChecked();
        // Read from a row built from scratch (null convertView), so it shows b's current setting.
        boolean bBefore = ((Switch) adapterB.getView(0, null, settings.mGrid).findViewById(R.id.switch1)).isChecked();

        View rowB = adapterB.getView(0, rowA, settings.mGrid);
        assertNotSame(rowA, rowB);
        ((Switch) rowB.findViewById(R.id.switch1)).setChecked(!bBefore);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(aBefore, ((Switch) adapterA.getView(0, null, settings.mGrid).findViewById(R.id.switch1)).isChecked());
        assertEquals(!bBefore, ((Switch) adapterB.getView(0, null, settings.mGrid).findViewById(R.id.switch1)).isChecked());
    }

    // Cancel puts back the settings as they were when the dialog opened, the profile's font size too.
    @Test
    public void cancelRestoresTheProfileAsOpened() {
        float size = mainApp.prefs.getActiveProfileFont1().font_sizes[0];
        // The profile is changed in place after the dialog opened, so restoring it needs the value
        // saved when the dialog opened.
        mainApp.prefs.getActiveProfileFont1().font_sizes[0] = size + 4;

        settings.getCustomView().findViewById(R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(mainApp.getActiveDialog());
        assertEquals(size, mainApp.prefs.getActiveProfileFont1().font_sizes[0], 0.001f);
    }

    // Cancel in the sensor calibration popup stops its motion detector: no sensor listener is left.
    @Test
    public void cancelInCalibrationPopupStopsTheSensorListener() {
        ShadowSensorManager sensors = shadowOf((SensorManager) mainApp.instance.getSystemService(Context.SENSOR_SERVICE));
        // Robolectric's sensor manager lists no sensors until one is added; the shadow also
        // records the listeners registered on it.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // Set directly on the dialog's firstPopup field, which Cancel is then expected to clear.
        settings.firstPopup = PopupDialogCollection.calibrateMotionSensor(settings, settings.mGrid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sensors.getListeners().size());

        settings.firstPopup.getContentView().findViewById(R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(settings.firstPopup);
        assertTrue(sensors.getListeners().isEmpty());
    }
}
