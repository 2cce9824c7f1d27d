/*
 * Editor tab for the settings file. It reads the file as UTF-16LE into an EditText and colours it
 * line by line on load and after each edit. On save it writes changed text to restorePath plus
 * alrxsettings.ini. Its constructor flags make the dialog send command_exit after a successful
 * change rather than reload the book.
 */
package com.obrovex.viscomp.dialogs.iniandcss;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import com.obrovex.mainApp;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.vallezo.neverland.alreaderpro.R;

public class EditOneFragmentIni extends EditOneFragment {

    public EditOneFragmentIni() {
        _realLayout = R.layout.editfragment_all;

        needRestart = true;
        needReload = false;
    }

    @Override
    public void init(boolean isFirstInit) {
        if (isFirstInit) {
            TCustomDevice e = mainApp.customDevice;
            TPref p = mainApp.prefs;
            // Read from the preferences' portable file name, while save() writes to restorePath +
            // "alrxsettings.ini"; both use UTF-16LE.
            ssrc = e.getFileAsString(p.getFileNamePortable(), "UTF-16LE");

            edit = inflaterView.findViewById(R.id.edit1);

            SpannableString s = new SpannableString(ssrc);
            setMarkText(s);
            edit.setText(s);

            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null && s.length() > 0)
                        setMarkText((Spannable) s);
                }
            });
        }
    }

    @Override
    boolean isEmpty() {
        // edit stays null until init(true), so an unvisited tab passes the empty check and save()
        // returns no without writing.
        if (edit == null)
            return false;

        sdst = edit.getText().toString();
        return sdst == null
                ||
                sdst.trim().length() <= 0;
    }

    @Override
    EDIT_SETTINGS_RESULT save() {
        if (edit == null)
            return EDIT_SETTINGS_RESULT.no;

        sdst = edit.getText().toString();
        if (sdst == null || sdst.trim().length() <= 0)
            return EDIT_SETTINGS_RESULT.error;

        // Unchanged text returns no; a failed write returns error.
        if (!sdst.contentEquals(ssrc)) {
            TCustomDevice e = mainApp.customDevice;
            return e.setFileAsString(sdst, e.restorePath + "alrxsettings.ini", "UTF-16LE") ? EDIT_SETTINGS_RESULT.yes : EDIT_SETTINGS_RESULT.error;
        } else
            return EDIT_SETTINGS_RESULT.no;
    }

    /**
     * Colours each line on its own. Lines starting with '[' get colorSpec over their visible text.
     * Lines containing '=' get colorValue after the first '=', with the key left in the default
     * colour. All other lines get colorNormal.
     */
    private void setMarkText(Spannable editable) {
        int begin = -1;
        int end = -1;

        int colorNormal;
        int colorValue;
        int colorSpec;

        // Two device types get fixed, distinct colours; any other type uses the preference text
        // colour for all three, so the line kinds look alike.
        if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0) {
            colorNormal = -765666;
            colorValue = -12345273;
            colorSpec = -16732991;
        } else if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
            colorNormal = Color.RED;
            colorValue = Color.GREEN;
            colorSpec = Color.BLUE;
        } else {
            colorNormal = mainApp.prefs.getTextColor();
            colorValue = mainApp.prefs.getTextColor();
            colorSpec = mainApp.prefs.getTextColor();
        }

        final ForegroundColorSpan[] spans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
        for (int i = 0; i < spans.length; i++) {
            editable.removeSpan(spans[i]);
        }

        // s collects the current line from its first visible character on, one entry per character
        // of the text, so index j in s maps to begin + j.
        StringBuilder s = new StringBuilder();

        for (int i = 0; i < editable.length(); i++) {
            char c = editable.charAt(i);

            // Byte-order-mark characters are skipped only before a line's first visible character;
            // after that they are appended to s, which keeps the offsets aligned.
            if ((c == (char) 0xfeff || c == (char) 0xfffe) && begin == -1)
                continue;

            // Any control character, tab included, ends the current line. Example: "  key = val\n"
            // gives begin 2, end 10, s "key = val" and j 4, so colorValue covers [7,11), " val".
            if (c < 32) {
                if (s.length() > 0) {
                    if (s.charAt(0) == '[')
                        editable.setSpan(new ForegroundColorSpan(colorSpec), begin, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    else {
                        int j = s.indexOf("=");
                        if (j == -1)
                            editable.setSpan(new ForegroundColorSpan(colorNormal), begin, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        else
                            editable.setSpan(new ForegroundColorSpan(colorValue), begin + j + 1, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                s.setLength(0);
                begin = -1;
                end = -1;
            } else
                if (c == 32)  {
                    // Leading spaces are dropped; spaces after text are kept and move end, so
                    // trailing spaces fall inside the span.
                    if (s.length() > 0) {
                        s.append(c);
                        end = i;
                    }
                } else {
                    if (begin == -1)
                        begin = i;
                    end = i;
                    s.append(c);
                }
        }

        // Colours the last line when the text does not end with a control character.
        if (s.length() > 0) {
            if (s.charAt(0) == '[') {
                editable.setSpan(new ForegroundColorSpan(colorSpec), begin, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                int j = s.indexOf("=");
                if (j == -1)
                    editable.setSpan(new ForegroundColorSpan(colorNormal), begin, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                else
                    editable.setSpan(new ForegroundColorSpan(colorValue), begin + j + 1, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

        }
    }
}
