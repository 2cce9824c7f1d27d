/*
 * Base activity that applies the app's theme, language and font scale before creation and again on
 * every configuration change, and on API 28 and later watches the window's folding features. The
 * Consumer built in onCreate reads each layout update, decides whether the fold is flat and passes
 * that to mainApp.book.setFolderOpen on the UI thread. onStart registers that Consumer through the
 * adapter on the main executor, and onStop removes it, so updates arrive only between those two
 * calls. Both steps are skipped when onCreate left adapter or callback null. onStart also
 * reapplies backlight level and rotation through mainApp.customDevice.
 */
package com.obrovex.viscomp;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;
import androidx.window.layout.WindowMetricsCalculator;

import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;

import java.util.List;

public class TBaseActivity extends AppCompatActivity {

    /**
     * Both stay null below API 28 or when setup in onCreate throws; onStart and onStop test them
     * before touching the listener.
     */
    private WindowInfoTrackerCallbackAdapter adapter = null;
    private Consumer<WindowLayoutInfo> callback = null;

    /**
     * Reference to this activity, used inside the Consumer for window metrics and runOnUiThread.
     */
    private final Activity act = this;

    public void loadContent(int layoutResID) {
        setContentView(layoutResID);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The same three settings as in onCreate are applied again so the new configuration gets
        // them; a failure is only printed and the configuration change still completes.
        try {
            APIWrap.setTheme(this);
            mainApp.instance.applyLanguage(this);
            mainApp.instance.applyFontScale(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so theme, language and font scale are in place before the
        // window and views are built; any exception is printed and creation continues.
        try {
            APIWrap.setTheme(this);
            mainApp.instance.applyLanguage(this);
            mainApp.instance.applyFontScale(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        // Drops the window's background drawable, so nothing is painted under the content view.
        getWindow().setBackgroundDrawable(null);

        try {
        // fold state tracking is only set up on API 28+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

        callback = new Consumer<WindowLayoutInfo>() {
            @Override
            public void accept(WindowLayoutInfo windowLayoutInfo) {
                // Stays false when the update reports no display features.
                boolean isFlat = false;
                try {
                    Log.e("TBaseActivity METRIX ", WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(act).getBounds().toString());

                    List<DisplayFeature> features = windowLayoutInfo.getDisplayFeatures();

                    Log.e("TBaseActivity DF ", Integer.toString(features.size()));

                    // Every feature is cast to FoldingFeature; any other type throws, is caught
                    // below, and setFolderOpen is then not called. With several features only the
                    // last one's state counts; with none, isFlat stays false.
                    for(int i = 0; i < features.size(); i++) {
                        FoldingFeature feature = (FoldingFeature) features.get(i);
                        isFlat = feature.getState() == FoldingFeature.State.FLAT;
                        Log.e("TBaseActivity ORIENT ", feature.getOrientation().toString());
                        Log.e("TBaseActivity STATE ", feature.getState().toString());
                        Log.e("TBaseActivity OCCTYPE ", feature.getOcclusionType().toString());
                        Log.e("TBaseActivity SEPARATE ", feature.isSeparating() ? " 1" : " 0");

                        Log.e("TAG", "accept: " + features.get(i).toString());

                    }

                    Log.e("TBaseActivity PROF ", Boolean.toString(mainApp.customDevice.isFolderOpen) + "/" + isFlat);

                    // Copied into a final local so the Runnable can capture it.
                    final boolean flat = isFlat;

                    // onStart registers the listener on the main executor, so this normally
                    // already runs on the UI thread, where runOnUiThread executes the Runnable at
                    // once.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainApp.book.setFolderOpen(flat);
                    }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Wraps WindowInfoTracker so the Java Consumer can be added and removed as a listener; it
        // is created only on the API 28+ branch.
        adapter = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.Companion.getOrCreate(this));
        }

     } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("TBaseActivity", "Create " + (adapter != null ? adapter.toString() : "null"));
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Applied on every start, so they are set again each time the activity becomes visible.
        mainApp.customDevice.setBacklightLevel(this);
        mainApp.customDevice.setRotate_2(this, false);

        try {
            // Paired with removeWindowLayoutInfoListener in onStop, so each start adds the
            // Consumer once and each stop removes it.
            if (adapter != null && callback != null)
                adapter.addWindowLayoutInfoListener(this, ContextCompat.getMainExecutor(this), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            if (adapter != null && callback != null)
                adapter.removeWindowLayoutInfoListener(callback);
            } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
