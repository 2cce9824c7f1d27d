/*
 * Checks, under Robolectric with a plain Application, the step that getCurrentIntegerStep returns
 * for six integer options. The dialog is constructed but never shown and never given a window, so
 * only the option passed decides each result checked here.
 */
package com.obrovex.viscomp.dialogs.settings;

import static org.junit.Assert.assertEquals;

import com.obrovex.viscomp.dialogs.settings.TBaseSettingDialog.OPTIONS_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TBaseSettingDialogTest {

    // getCurrentIntegerStep picks the step by OPTIONS_TYPE position, so the enum order decides it.
    @Test
    public void integerStepsFollowTheOptionPositions() {
        TBaseSettingDialog dialog = new TBaseSettingDialog();
        assertEquals(10, dialog.getCurrentIntegerStep(OPTIONS_TYPE.int_font_monosize));
        assertEquals(10, dialog.getCurrentIntegerStep(OPTIONS_TYPE.int_font_paragraphspace));
        assertEquals(5, dialog.getCurrentIntegerStep(OPTIONS_TYPE.int_font_linespace_text));
        assertEquals(5, dialog.getCurrentIntegerStep(OPTIONS_TYPE.int_font_charwidth));
        assertEquals(100, dialog.getCurrentIntegerStep(OPTIONS_TYPE.int_common_animationtime));
        assertEquals(1, dialog.getCurrentIntegerStep(OPTIONS_TYPE.int_page_top));
    }
}
