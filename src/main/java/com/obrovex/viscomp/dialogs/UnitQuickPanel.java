/*
 * Builds a floating panel of up to ten command buttons from the quickPanel1 tap setting and
 * positions it on screen when shown. onCreateDialog copies the ten configured command ids, moves
 * the first assigned id from slots 6–9 into an empty slot 5, and then wires each assigned slot to
 * clickCloseAndCommand with its command as the tag. It hides unassigned slots and falls back to a
 * single default button when none are assigned. OnShow places the panel near the point given to
 * setCoordinates, or at a default spot when either coordinate is 0.
 */
package com.obrovex.viscomp.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.viscomp.TTAPInfo;
import com.obrovex.viscomp.TTapCommand;
import com.vallezo.neverland.alreaderpro.R;

public class UnitQuickPanel extends TBaseDialog {

    /**
     * Point the panel should appear near; a 0 in either coordinate makes OnShow use the default
     * placement.
     */
    private int x = 0;
    private int y = 0;

    private ViewGroup buttonLayout = null;


    /**
     * Working copy of the configured ids, so moving an id into slot 5 does not change the stored
     * preferences.
     */
    private final int []realAction = new int [10];

    @Override
    protected void OnShow() {
        int w = customView.getWidth();
        int h = customView.getHeight();
        int sw = buttonLayout.getWidth();
        int sh = buttonLayout.getHeight();
        float r = mainApp.displayDensity;
        // r converts dp to pixels, so margins such as 6 * r are 6 dp; b is half of a form button's
        // height.
        float b = mainApp.resources.getDimension(R.dimen.form_button_height) / 2;

        if (x != 0 && y != 0) {
            // If the panel would extend above the top, it is moved down by half a button height;
            // otherwise it is placed above the given point.
            if (y - b - sh - 3 * r < 0) y += b;
            else y = (int) (y - b - sh - 3 * r);
            // Keeps the panel's bottom at least 6 dp above the lower edge.
            if (y + sh + 6 * r > h) y = (int) (h - sh - 6 * r);
            // Centers the panel on x and then clamps it to 6 dp margins, e.g. w 1080, sw 600, r 3,
            // x 1000 gives 700, which overflows, so x becomes 1080 - 600 - 18 = 462.
            x -= sw >> 1;
            if (x < 6 * r) x = (int) (6 * r);
            if (x + sw + 6 * r > w) x = (int) (w - sw - 6 * r);

            buttonLayout.setX(x);
            buttonLayout.setY(y);
        } else {
            // With no point given, the panel is centered horizontally 90 dp from the top, or from
            // the bottom when statusReverse is set.
            buttonLayout.setX((w - sw) / 2);
            if (mainApp.prefs.options.statusReverse) {
                buttonLayout.setY(h - sh - (90 * r));
            } else {
                buttonLayout.setY(90 * r);
            }
        }

        setColorForViewGroup(buttonLayout);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = initAll(R.layout.quickpanel);

        Button but1 = customView.findViewById(R.id.button1);
        Button but2 = customView.findViewById(R.id.button2);
        Button but3 = customView.findViewById(R.id.button3);
        Button but4 = customView.findViewById(R.id.button4);
        Button but5 = customView.findViewById(R.id.button5);
        Button but6 = customView.findViewById(R.id.button6);
        Button but7 = customView.findViewById(R.id.button7);
        Button but8 = customView.findViewById(R.id.button8);
        Button but9 = customView.findViewById(R.id.button9);
        Button but10 = customView.findViewById(R.id.button10);

        Button [] buts = new Button [10];

        buts[0] = but1;
        buts[1] = but2;
        buts[2] = but3;
        buts[3] = but4;
        buts[4] = but5;
        buts[5] = but6;
        buts[6] = but7;
        buts[7] = but8;
        buts[8] = but9;
        buts[9] = but10;

        System.arraycopy(mainApp.prefs.taps.quickPanel1, 0, realAction, 0, 10);

        // An id with no tap info, or tap info whose num is 0, counts as an empty slot here and
        // below.
        TTAPInfo t = TTapCommand.getTapInfoByInt(realAction[5]);
        if (t == null || t.num == 0) {
            // Only the first assigned slot after 5 is moved, and its old slot is cleared so the
            // command is not shown twice.
            for (int i = 6; i < 10; i++) {
                t = TTapCommand.getTapInfoByInt(realAction[i]);
                if (t != null && t.num != 0) {
                    realAction[5] = realAction[i];
                    realAction[i] = 0;
                    break;
                }
            }
        }

        for (int i = 0; i < 10; i++)
        {
            t = TTapCommand.getTapInfoByInt(realAction[i]);
            if (t != null && t.num != 0) {
                buts[i].setTag(t.comm);
                buts[i].setEnabled(true);
                buts[i].setOnClickListener(clickCloseAndCommand);

                // The fullscreen and orientation buttons show an icon that reflects the current
                // state; every other command uses its own icon.
                switch (t.comm) {
                    case command_fullscreen:
                        if (mainApp.prefs.screen.isFullScreen == 0) {
                            buts[i].setText(mainApp.resources.getText(R.string.font_icon_fullscreen));
                        } else {
                            buts[i].setText(mainApp.resources.getText(R.string.font_icon_fullscreen_exit));
                        }
                        break;
                    case command_fix_orientation:
                        if (mainApp.prefs.options.rotate_prev1 == -1) {
                            buts[i].setText(mainApp.resources.getText(R.string.font_icon_screen_lock_rotation));
                        } else {
                            buts[i].setText(mainApp.resources.getText(R.string.font_icon_screen_rotation));
                        }
                        break;
                    default:
                        buts[i].setText(t.icon);
                        break;
                }

                APIWrap.setTooltipTextForButton(buts[i], t.titleStr);

                // A configured button stays visible but is disabled when the command is not
                // available right now.
                if (mainApp.commands.isAvailableCommand(t.comm)) {
                    buts[i].setEnabled(true);
                } else {
                    buts[i].setEnabled(false);
                }

            } else {
                    // Empty slots lose their listener and text so they do nothing even while
                    // visible.
                    buts[i].setEnabled(false);
                    buts[i].setOnClickListener(null);
                    buts[i].setText(null);
            }
        }

        // Slots 5–9 are made visible first so the hiding pass below starts from a known state.
        for (int i = 5; i < 10; i++) buts[i].setVisibility(View.VISIBLE);

        // j counts the assigned slots, and every empty slot is hidden.
        int j = 0;
        for (int i = 9; i >= 0; i--) {
            t = TTapCommand.getTapInfoByInt(realAction[i]);
            if (t != null && t.num != 0) {
                j++;
            } else
                buts[i].setVisibility(View.GONE);
        }


        // When nothing is configured, slot 0 shows the command returned by getTapInfoByInt(7), so
        // the panel is never empty.
        if (j == 0) {
            buts[0].setVisibility(View.VISIBLE);
            t = TTapCommand.getTapInfoByInt(7);
            buts[0].setTag(t.comm);
            buts[0].setEnabled(true);
            buts[0].setOnClickListener(clickCloseAndCommand);
            buts[0].setText(t.icon);
            APIWrap.setTooltipTextForButton(buts[0], t.titleStr);
            if (mainApp.commands.isAvailableCommand(t.comm)) {
                buts[0].setEnabled(true);
            } else {
                buts[0].setEnabled(false);
            }
        }

        buttonLayout = customView.findViewById(R.id.mainmenuborderpanel);
        setTransparentForViewGroup(buttonLayout);

        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns customView as set up by initAll in onCreateDialog, rather than inflating a new
        // view.
        return customView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.quickpanel;
    }

    @Override
    public String getTagDialog() {
        return "quickpanel";
    }

    /**
     * Must be called before the panel is shown, because OnShow reads these values.
     */
    public void setCoordinates(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Views that are not ViewGroups or Buttons are left as they are; Buttons get transparent text
     * in every case.
     */
    public void setTransparentForView(View b) {
        if (b == null) return;

        if (b instanceof ViewGroup)
            setTransparentForViewGroup((ViewGroup) b);
        else if (b instanceof Button) {
            if (b.getVisibility() == View.VISIBLE && b.isEnabled()) {
                ((Button) b).setTextColor(Color.TRANSPARENT);
            } else {
                ((Button) b).setTextColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Walks the whole tree: groups that have a tag get a transparent background, and nested groups
     * and leaf views are handled recursively.
     */
    public void setTransparentForViewGroup(ViewGroup viewGroup) {
        if (viewGroup == null) return;

        if (viewGroup.getTag() != null)
            viewGroup.setBackgroundColor(Color.TRANSPARENT);

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof ViewGroup)
                setTransparentForViewGroup((ViewGroup) viewGroup.getChildAt(i));
            else
                setTransparentForView(viewGroup.getChildAt(i));
        }
    }
}
