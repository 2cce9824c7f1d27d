/*
 * Shared editor for a UTF-8 file under the device assets path. It loads the text, colours it with
 * a brace-and-colon scanner on load and after each edit, and writes it back to the same path only
 * when it changed. Subclasses supply just the file name, through getMainName().
 */
package com.obrovex.viscomp.dialogs.iniandcss;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import com.obrovex.mainApp;
import com.obrovex.utils.TCustomDevice;
import com.vallezo.neverland.alreaderpro.R;

public abstract class EditOneFragmentCSS extends EditOneFragment {
    protected String mainName;

    /**
     * States of the scanner in setMarkText: outside a block, inside a block before a colon, and
     * after a colon up to ';' or '}'.
     */
    private static final int MODE_BODY =  0;
    private static final int MODE_PARAM =  1;
    private static final int MODE_VALUE =  2;

    public EditOneFragmentCSS() {
        _realLayout = R.layout.editfragment_all;

        // Runs while the superclass constructor chain is still executing, so a subclass's
        // getMainName() must return a constant and must not read its own fields, which are not yet
        // initialised.
        mainName = getMainName();

        // A changed CSS file sets both flags, so the dialog takes its restart path, which it
        // checks before reload.
        needRestart = true;
        needReload = true;
    }

    @Override
    public void init(boolean isFirstInit) {
        if (isFirstInit) {
            TCustomDevice e = mainApp.customDevice;
            ssrc = e.getFileAsString(e.assetsPath + mainName, "UTF-8");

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
                    // Editable extends Spannable, so the cast always holds; all spans are rebuilt
                    // over the whole text on every change.
                    if (s != null && s.length() > 0)
                        setMarkText((Spannable) s);
                }
            });
        }
    }

    @Override
    boolean isEmpty() {
        // edit stays null until init(true) has run, so a tab that was never shown counts as
        // non-empty and its save() reports no.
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

        // Unchanged text returns no without touching the file; otherwise the result follows the
        // write's boolean.
        if (!sdst.contentEquals(ssrc)) {
            TCustomDevice e = mainApp.customDevice;
            return e.setFileAsString(sdst, e.assetsPath + mainName, "UTF-8") ? EDIT_SETTINGS_RESULT.yes : EDIT_SETTINGS_RESULT.error;
        } else
            return EDIT_SETTINGS_RESULT.no;
    }

    /**
     * Recolours the whole text from scratch. Text before '{' gets colorParam, the delimiters get
     * colorSpec, values get colorNormal and property names keep the default colour. For "p {
     * color: red; }", the span [0,2) "p " gets colorParam. '{' at 2, ':' at 9, ';' at 14 and '}'
     * at 16 get colorSpec, and [11,14) "red" gets colorNormal.
     */
    private void setMarkText(Spannable editable) {
        int mode = MODE_BODY;
        int begin = -1;

        final int colorNormal = -12345273;
        final int colorSpec = -16732991;
        final int colorParam = -765666;

        final ForegroundColorSpan[] spans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
        for (int i = 0; i < spans.length; i++) {
            editable.removeSpan(spans[i]);
        }

        for (int i = 0; i < editable.length(); i++) {
            char c = editable.charAt(i);

            switch (mode) {
                case MODE_BODY:
                    if (c == '{') {
                        if (begin != -1)
                            editable.setSpan(new ForegroundColorSpan(colorParam), begin, i, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new ForegroundColorSpan(colorSpec), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        mode = MODE_PARAM;
                        begin = -1;
                    } else {
                        // begin marks the first character above space, so leading whitespace and
                        // line breaks stay uncoloured, while spaces up to the delimiter are
                        // included in the span.
                        if (begin == -1 && c > 32)
                            begin = i;
                    }
                    break;
                case MODE_PARAM:
                    if (c == '}') {
                        editable.setSpan(new ForegroundColorSpan(colorSpec), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        mode = MODE_BODY;
                        begin = -1;
                    } else
                    if (c == ':') {
                        editable.setSpan(new ForegroundColorSpan(colorSpec), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        mode = MODE_VALUE;
                        begin = -1;
                    }
                    break;
                case MODE_VALUE:
                    if (c == '}') {
                        if (begin != -1)
                            editable.setSpan(new ForegroundColorSpan(colorNormal), begin, i, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new ForegroundColorSpan(colorSpec), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        mode = MODE_BODY;
                        begin = -1;
                    } else
                    if (c == ';') {
                        if (begin != -1)
                            editable.setSpan(new ForegroundColorSpan(colorNormal), begin, i, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        editable.setSpan(new ForegroundColorSpan(colorSpec), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        mode = MODE_PARAM;
                        begin = -1;
                    } else {
                        if (begin == -1 && c > 32)
                            begin = i;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public abstract String getMainName();
}
