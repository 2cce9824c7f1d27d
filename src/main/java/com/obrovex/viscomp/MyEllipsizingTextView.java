package com.obrovex.viscomp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.obrovex.text.CharClass;

import java.util.ArrayList;

public class MyEllipsizingTextView extends View {

    public static final char HYPH_RESULT_SILENTHYPH = 'B';
    public static final char HYPH_RESULT_ADDHYPH = '-';
    public static final int WORD_LEN = 512;
    private static final char[] WordIn = new char[WORD_LEN * 2 + 3];
    private static final byte[] word_hyph = new byte[WORD_LEN + 4];
    private static final char[] out_res = new char[WORD_LEN + 3];

    private final TextPaint mTextPaint;
    private ColorStateList mTextColor;
    private int mCurTextColor;
    private CharSequence mText = "";
    private boolean mSingleLine;

    private static final char CHAR4CALC_STD = 'a';
    private static final char CHAR4CALC_ARA = '\u0000';

    private boolean mIgnoreParagraph = false;

    private TextUtils.TruncateAt mEllipsize = null;

    public static class OneItem {
        public int start_pos = 0;
        public boolean isEnd = false;
        public boolean isStart = false;
        public int count = 0;
        public int realLength = 16;
        public float textWidth = 0;
        public float allWidth = 0;

        public char[] text = new char[realLength];
        public int[] pos = new int[realLength];
        public float[] width = new float[realLength];

        public boolean isPrepare = false;
    }

    public static class OneWord {
        public int need_flags = 0;

        public int count;
        public final int[] pos = new int[WORD_LEN + 2]; //char pos
        public final char[] text = new char[WORD_LEN + 2]; //word
        public final byte[] hyph = new byte[WORD_LEN + 4];
        public final float[] width = new float[WORD_LEN + 2];
        public int complete;
    }

    protected final OneWord tmp_word0 = new OneWord();
    private final static int ITEM_LEN_INIT = 16;
    private final static int FLAG_WORD_NONE = 0;
    protected final static int FLAG_WORD_DOHYPH = 1;
    protected final static int FLAG_WORD_NOINSERTALL = 2;


    private final PageItems mLayout = new PageItems();

    private int itemHeight;
    private int itemBaseLine;
    private int hyphWidth;
    private int spaceWidth;
    private int ellipseWidth;

    protected final float[] tmp_wl = new float[WORD_LEN + 2];
    protected final char[] arrCalc = new char[WORD_LEN + 2];

    private int mGravity = Gravity.LEFT | Gravity.TOP;

    private int mMaximum = Integer.MAX_VALUE;
    private int mMaxMode = LINES;
    private int mMinimum = 0;
    private int mMinMode = LINES;

    private int mMaxWidth = Integer.MAX_VALUE;
    private int mMaxWidthMode = PIXELS;
    private int mMinWidth = 0;
    private int mMinWidthMode = PIXELS;

    private static final int LINES = 1;
    private static final int PIXELS = 2;
    private static final int MONOSPACE = 3;
    private static final int SANS = 1;
    private static final int SERIF = 2;

    public MyEllipsizingTextView(Context context) {
        this(context, null);
    }


    public MyEllipsizingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }


    @SuppressLint("NonConstantResourceId")
    public MyEllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mTextColor = null;

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        int textSize = 15;

        final Resources.Theme theme = context.getTheme();

        int textAppearance = 0;
        int ellipsize = -1;
        int typefaceIndex = -1;
        int styleIndex = -1;
        float textScaleX = 1;
        CharSequence setText = "";

        TypedArray a = theme.obtainStyledAttributes(attrs, com.obrovex.res.Styleables.ellipsizingTextView, defStyle, 0);
        if (a != null) {
            try {
                textAppearance = a.getResourceId(0, -1);
                if (textAppearance != -1) {
                    TypedArray ap = theme.obtainStyledAttributes(textAppearance, com.obrovex.res.Styleables.textAppearance);
                    if (ap != null)
                        try {
                            int n = ap.getIndexCount();
                            for (int i = 0; i < n; i++) {
                                int attr = ap.getIndex(i);

                                switch (attr) {
                                    case 0: // textSize
                                        try {
                                            textSize = ap.getDimensionPixelSize(attr, textSize);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 1: // typeFace
                                        try {
                                            typefaceIndex = ap.getInt(attr, typefaceIndex);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 2: // textStyle
                                        try {
                                            styleIndex = ap.getInt(attr, styleIndex);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 3: // textColor
                                        try {
                                            ColorStateList c = ap.getColorStateList(attr);
                                            if (c != null) mTextColor = c;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            }

                        } finally {
                            ap.recycle();
                        }
                }

                int n = a.getIndexCount();
                for (int i = 0; i < n; i++) {
                    int attr = a.getIndex(i);

                    switch (attr) {
                        case 1: // textSize
                            try {
                                textSize = a.getDimensionPixelSize(attr, textSize);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 2: // typeFace
                            try {
                                typefaceIndex = a.getInt(attr, -1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 3: // textStyle
                            try {
                                styleIndex = a.getInt(attr, -1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 4: // textColor
                            try {
                                ColorStateList c = a.getColorStateList(attr);
                                if (c != null) mTextColor = c;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 5: // ellipsize
                            try {
                                ellipsize = a.getInt(attr, ellipsize);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 6: //gravity
                        {
                            try {
                                setGravity(a.getInt(attr, -1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        case 7: // maxWidth
                            try {
                                setMaxWidth(a.getDimensionPixelSize(attr, -1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 8: // maxHeight
                            try {
                                setMaxHeight(a.getDimensionPixelSize(attr, -1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 9: // minWidth
                            try {
                                setMinWidth(a.getDimensionPixelSize(attr, -1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 10: // minHeight
                            try {
                                setMinHeight(a.getDimensionPixelSize(attr, -1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 11: // text
                            try {
                                setText = a.getText(attr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 12: // textScaleX
                            try {
                                textScaleX = a.getFloat(attr, textScaleX);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 13: // maxLines
                            try {
                                setMaxLines(a.getInt(attr, -1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 14: // lines
                            try {
                                setLines(a.getInt(attr, -1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 15: // height
                            try {
                                setHeight(a.getDimensionPixelSize(attr, -1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 16: // minLines
                            try {
                                setMinLines(a.getInt(attr, -1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 17: // width
                            try {
                                setWidth(a.getDimensionPixelSize(attr, -1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

            } finally {
                a.recycle();
            }
        }

        if (ellipsize < 0) ellipsize = 2;

        switch (ellipsize) {
            case 1:
                setEllipsize(TextUtils.TruncateAt.START);
                break;
            case 2:
                setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;
            case 4:
                setEllipsize(TextUtils.TruncateAt.MARQUEE);
                break;
            default:
                setEllipsize(TextUtils.TruncateAt.END);
                break;
        }

        setTypefaceByIndex(typefaceIndex, styleIndex);

        setRawTextSize(textSize);
        setTextScaleX(textScaleX);

        setText(setText);

        setTextColor(mTextColor == null ? ColorStateList.valueOf(0xFF000000) : mTextColor);
    }


    private void incItemLength(OneItem item) {
        int inlen = item.realLength << 1;

        char[] new_item_text = new char[inlen];
        System.arraycopy(item.text, 0, new_item_text, 0, item.realLength);
        item.text = new_item_text;

        int[] new_item_pos = new int[inlen];
        System.arraycopy(item.pos, 0, new_item_pos, 0, item.realLength);
        item.pos = new_item_pos;

        float[] new_item_width = new float[inlen];
        System.arraycopy(item.width, 0, new_item_width, 0, item.realLength);
        item.width = new_item_width;

        item.realLength = inlen;
    }


    protected final void addW2I(OneItem item, OneWord word, int count) {
        for (int i = 0; i < count; i++) {
            item.text[item.count] = word.text[i];
            item.pos[item.count] = word.pos[i];
            item.width[item.count] = word.width[i];

            item.count++;

            if (item.count >= item.realLength)
                incItemLength(item);
        }
    }


    protected final void addC2I0(OneItem item, char ch, float w) {

        item.text[item.count] = ch;
        item.pos[item.count] = -1;
        item.width[item.count] = w;

        item.count++;

        if (item.count >= item.realLength)
            incItemLength(item);
    }


    protected final void addItem2Page0(OneItem item) {
        if (item.count == 0) {
            Log.d("found", "0 count");
            return;
        }

        mLayout.countItems++;
        if (mLayout.countItems >= mLayout.items.size())
            mLayout.items.add(new OneItem());
        mLayout.items.get(mLayout.countItems).count = 0;
    }


    private void initOneItem(OneItem item, int pos, int awidth) {
        item.allWidth = awidth;
        item.textWidth = 0;
        item.isStart = false;
        item.isEnd = false;
        item.start_pos = pos;
        item.isPrepare = false;
        if (mLayout.isNewParagraph) {
            mLayout.isNewParagraph = false;
            item.isStart = true;
        }
    }


    private void calculateWordLength(OneWord word) {
        System.arraycopy(word.text, 0, arrCalc, 1, word.count);

        if (word.text[0] >= 0x590 && word.text[0] <= 0x6ff
                && (word.text[word.count - 1] >= 0x590 && word.text[word.count - 1] <= 0x6ff)) {
            arrCalc[word.count + 1] = CHAR4CALC_ARA;
            arrCalc[0] = CHAR4CALC_ARA;
        } else {
            arrCalc[word.count + 1] = CHAR4CALC_STD;
            arrCalc[0] = CHAR4CALC_STD;
        }

        mTextPaint.getTextWidths(arrCalc, 0, word.count + 2, tmp_wl);
        System.arraycopy(tmp_wl, 1, word.width, 0, word.count);
    }


    private void addWordToItem0(OneWord word, int awidth) {
        OneItem item = mLayout.items.get(mLayout.countItems);
        float wordWidth = 0;
        for (int j = 0; j < word.count; j++) {
            wordWidth += word.width[j];
        }


        word.complete = 0;

        if (item.count == 0) {
            initOneItem(item, word.pos[0], awidth);
            if (!(wordWidth <= item.allWidth) && !(word.count == 1)) {

                if (word.count > 3) {
                    if (((word.need_flags & MyEllipsizingTextView.FLAG_WORD_DOHYPH) == 0))
                        MyEllipsizingTextView.getHyph(word);
                    word.complete = word.count;
                    float local_word_width = wordWidth;
                    do {
                        word.complete--;
                        local_word_width -= word.width[word.complete];
                        if (word.hyph[word.complete] == 'D' && local_word_width <= item.allWidth) {
                            item.textWidth += local_word_width;
                            addW2I(item, word, word.complete);
                            return;
                        }
                    } while (word.complete != 1);

                    word.complete = word.count;
                    local_word_width = wordWidth;
                    do {
                        word.complete--;
                        local_word_width -= word.width[word.complete];
                        if (word.hyph[word.complete] == HYPH_RESULT_ADDHYPH && word.width[word.complete] != 0 && (local_word_width + hyphWidth <= item.allWidth)) {
                            item.textWidth += local_word_width + hyphWidth;
                            addW2I(item, word, word.complete);
                            addC2I0(item, HYPH_RESULT_ADDHYPH, hyphWidth);
                            return;
                        } else if (word.hyph[word.complete] == HYPH_RESULT_SILENTHYPH && (local_word_width <= item.allWidth)) {
                            item.textWidth += local_word_width;
                            addW2I(item, word, word.complete);
                            return;
                        }
                    } while (word.complete != 1);

                    word.complete = word.count;
                    local_word_width = wordWidth;
                    do {
                        word.complete--;
                        local_word_width -= word.width[word.complete];
                        switch (word.hyph[word.complete]) {
                            case '0': {
                                if ((local_word_width + hyphWidth <= item.allWidth)) {
                                    item.textWidth += local_word_width + hyphWidth;
                                    addW2I(item, word, word.complete);
                                    addC2I0(item, HYPH_RESULT_ADDHYPH, hyphWidth);
                                    return;
                                }
                            }
                        }
                    } while (word.complete != 1);
                }

                word.complete = word.count;
                do {
                    word.complete--;
                    wordWidth -= word.width[word.complete];
                } while (!(wordWidth + hyphWidth <= item.allWidth) && word.complete != 1);

                item.textWidth += wordWidth + hyphWidth;
                addW2I(item, word, word.complete);
                addC2I0(item, HYPH_RESULT_ADDHYPH, hyphWidth);
                return;
            } else {
                item.textWidth += wordWidth;
                addW2I(item, word, word.count);
                word.complete = word.count;
                return;
            }
        } else {
            if (item.textWidth + spaceWidth + wordWidth <= item.allWidth) {
                item.textWidth += spaceWidth + wordWidth;
                addC2I0(item, ' ', spaceWidth);
                addW2I(item, word, word.count);
                word.complete = word.count;
                return;
            } else if (word.count > 3) {
                if (((word.need_flags & MyEllipsizingTextView.FLAG_WORD_DOHYPH) == 0))
                    MyEllipsizingTextView.getHyph(word);

                word.complete = word.count;
                float local_word_width = wordWidth;
                do {
                    word.complete--;
                    local_word_width -= word.width[word.complete];
                    if (word.hyph[word.complete] == 'D' && (item.textWidth + local_word_width + spaceWidth <= item.allWidth)) {
                        item.textWidth += spaceWidth + local_word_width;
                        addC2I0(item, ' ', spaceWidth);
                        addW2I(item, word, word.complete);
                        return;
                    }
                } while (word.complete != 1);

                word.complete = word.count;
                local_word_width = wordWidth;
                do {
                    word.complete--;
                    local_word_width -= word.width[word.complete];
                    if (word.hyph[word.complete] == HYPH_RESULT_ADDHYPH && word.width[word.complete] != 0 && (item.textWidth + local_word_width + spaceWidth + hyphWidth <= item.allWidth)) {
                        item.textWidth += spaceWidth + local_word_width + hyphWidth;
                        addC2I0(item, ' ', spaceWidth);
                        addW2I(item, word, word.complete);
                        addC2I0(item, HYPH_RESULT_ADDHYPH, hyphWidth);
                        return;
                    } else if (word.hyph[word.complete] == HYPH_RESULT_SILENTHYPH && (item.textWidth + local_word_width + spaceWidth <= item.allWidth)) {
                        item.textWidth += spaceWidth + local_word_width;
                        addC2I0(item, ' ', spaceWidth);
                        addW2I(item, word, word.complete);
                        return;
                    }
                } while (word.complete != 1);

                word.complete = 0;
                return;
            }
        }
    }


    private void addWord(OneWord word, int awidth, boolean isend) {
        word.need_flags &= ~FLAG_WORD_DOHYPH;
        word.complete = 0;

        do {
            if (word.count == 0) {
                if (isend) {
                    OneItem item = mLayout.items.get(mLayout.countItems);
                    item.isEnd = true;
                    addItem2Page0(item);
                }
                return;
            }
            calculateWordLength(word);
            addWordToItem0(word, awidth);
            if (word.complete == word.count)
                word.count = 0;
            else {
                OneItem item = mLayout.items.get(mLayout.countItems);
                addItem2Page0(item);
                if (word.complete == 0) {
                    continue;
                }

                int n = 0;
                for (int i = word.complete; i < word.count; i++) {
                    word.text[n] = word.text[i];
                    word.pos[n] = word.pos[i];
                    word.width[n] = word.width[i];
                    word.hyph[n] = word.hyph[i];
                    n++;
                }
                word.count -= word.complete;
                word.complete = 0;

                if (word.width[0] == 0 && CharClass.isCombiningMark(word.text[0])) {
                    calculateWordLength(word);
                }

                if (word.text[0] > 0x3000 && ((word.need_flags & MyEllipsizingTextView.FLAG_WORD_NOINSERTALL) != 0) && !isend)
                    break;
            }
        } while (true);

    }


    private void nullLayouts() {
        if (mLayout == null) return;

        mLayout.reset();
        Paint.FontMetrics fm = new Paint.FontMetrics();
        mTextPaint.getFontMetrics(fm);

        itemHeight = (int) (fm.descent - fm.ascent + fm.leading + 0.5f);
        itemBaseLine = (int) fm.descent;

        mTextPaint.getTextWidths("-", tmp_wl);
        hyphWidth = (int) (tmp_wl[0] + 0.5f);

        mTextPaint.getTextWidths(" ", tmp_wl);
        spaceWidth = (int) (tmp_wl[0] + 0.5f);

        mTextPaint.getTextWidths(String.valueOf('\u2026'), tmp_wl);
        ellipseWidth = (int) (tmp_wl[0] + 0.5f);
    }


    private void recalcText(int awidth) {

        mLayout.countItems = 0;
        mLayout.items.get(0).count = 0;
        mLayout.width = awidth;

        tmp_word0.need_flags = 0;
        tmp_word0.count = 0;
        int len = mText.length();
        mLayout.isNewParagraph = true;

        for (int i = 0; i < len; i++) {
            char ch = mText.charAt(i);

            if (ch == 0x0a || ch == 0x0d) {
                if (mIgnoreParagraph) {
                    ch = ' ';
                } else {
                    addWord(tmp_word0, awidth, true);
                    do {
                        if (tmp_word0.count == 0)
                            break;
                        addWord(tmp_word0, awidth, true);
                    } while (true);

                    mLayout.isNewParagraph = true;
                    continue;
                }
            }

            if (CharClass.isSpace(ch) && ch != 0xa0) {
                do {
                    if (tmp_word0.count == 0)
                        break;
                    addWord(tmp_word0, awidth, false);
                } while (true);
                continue;
            }

            ch = mText.charAt(i);
            if (ch >= 0x20) {
                tmp_word0.text[tmp_word0.count] = ch;
                tmp_word0.pos[tmp_word0.count] = i;
                tmp_word0.count++;
                if (tmp_word0.count >= WORD_LEN) {
                    tmp_word0.need_flags |= FLAG_WORD_NOINSERTALL;
                    addWord(tmp_word0, awidth, false);
                    tmp_word0.need_flags &= ~FLAG_WORD_NOINSERTALL;
                }
            }
        }

        do {
            if (tmp_word0.count == 0)
                break;
            addWord(tmp_word0, awidth, false);
        } while (true);

        addWord(tmp_word0, awidth, true);
        mLayout.needRecalc = false;

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize;
        int heightSize;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode != MeasureSpec.EXACTLY) {
            nullLayouts();
            recalcText(widthSize);
            int desiredWidth = mLayout.getWidth() + getPaddingLeft() + getPaddingRight();

            // Check against our minimum width
            desiredWidth = Math.max(desiredWidth, getSuggestedMinimumWidth());
            desiredWidth = Math.min(desiredWidth, mMaxWidth);

            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(widthSize, desiredWidth);
            } else {
                widthSize = desiredWidth;
            }
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            nullLayouts();
            recalcText(widthSize - getPaddingLeft() - getPaddingRight());
            int desiredHeight = mLayout.getHeight() + getPaddingTop() + getPaddingBottom();

            if (mMaximum > 0 && mMaximum < 8192) {
                if (mMaxMode == LINES) {
                    desiredHeight = Math.min(desiredHeight, getPaddingTop() + getPaddingBottom() + itemHeight * mMaximum);
                } else if (mMaxMode == PIXELS) {
                    desiredHeight = Math.min(desiredHeight, getPaddingTop() + getPaddingBottom() + mMaximum);
                }
            }

            if (mMinMode == LINES) {
                desiredHeight = Math.max(desiredHeight, getPaddingTop() + getPaddingBottom() + itemHeight * mMinimum);
            } else if (mMinMode == PIXELS) {
                desiredHeight = Math.max(desiredHeight, getPaddingTop() + getPaddingBottom() + mMinimum);
            }

            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(desiredHeight, heightSize);
            } else {
                heightSize = desiredHeight;
            }
        }

        nullLayouts();
        setMeasuredDimension(widthSize, heightSize);
    }


    private void setTypefaceByIndex(int typefaceIndex, int styleIndex) {
        Typeface tf = null;
        switch (typefaceIndex) {
            case SANS:
                tf = Typeface.SANS_SERIF;
                break;

            case SERIF:
                tf = Typeface.SERIF;
                break;

            case MONOSPACE:
                tf = Typeface.MONOSPACE;
                break;
        }

        setTypeface(tf, styleIndex);
    }

    private void setRawTextSize(float size) {
        if (size != mTextPaint.getTextSize()) {
            mTextPaint.setTextSize(size);
            if (mLayout != null) {
                nullLayouts();
                requestLayout();
                invalidate();
            }
        }
    }

    private void applySingleLine(boolean singleLine, boolean forceUpdate, boolean updateMaxLines) {
        mSingleLine = singleLine;
        if (singleLine) {
            setLines(1);
        } else if (updateMaxLines) {
            setMaxLines(Integer.MAX_VALUE);
        }
    }

    private void updateTextColors() {
        boolean inval = false;
        int color = mTextColor.getColorForState(getDrawableState(), 0);
        if (color != mCurTextColor) {
            mCurTextColor = color;
            inval = true;
        }
        if (inval) {
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mTextColor != null && mTextColor.isStateful()) {
            updateTextColors();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        drawText(canvas);
    }


    private void drawText(Canvas c) {
        int mTextWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        if (mLayout.needRecalc || mTextWidth != mLayout.width)
            recalcText(mTextWidth);

        int netHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int px = getPaddingLeft();
        int py = getPaddingTop() - itemBaseLine + itemHeight;

        int linesCount = Math.min(mLayout.countItems, netHeight / itemHeight);
        boolean finishPageAll = linesCount == mLayout.countItems;

        switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                break;

            case Gravity.CENTER_HORIZONTAL:
                py += ((netHeight - itemHeight * linesCount) / 2);
                break;

            case Gravity.BOTTOM:
                py += (netHeight - itemHeight * linesCount);
                break;
        }

        py += (netHeight - itemHeight * linesCount) / 2;

        mTextPaint.setColor(mCurTextColor);

        if (mEllipsize == TextUtils.TruncateAt.START) {
            if (!finishPageAll) {
                int start_eplipse = mLayout.countItems - linesCount;
                for (int ii = start_eplipse; ii < start_eplipse + linesCount; ii++) {
                    OneItem it = mLayout.items.get(ii);
                    if (ii == start_eplipse) {

                        if (it.textWidth + ellipseWidth > it.allWidth) {
                            int i = 1;
                            float w = 0;
                            for (; i < it.count; i++) {
                                w += it.width[i - 1];
                                if (w >= ellipseWidth)
                                    break;
                            }

                            drawOneString(c, '\u2026' + String.valueOf(it.text, i, it.count - i), px, py, mTextWidth, w + ellipseWidth);
                        } else
                            drawOneString(c, '\u2026' + String.valueOf(it.text, 0, it.count), px, py, mTextWidth, it.textWidth);

                    } else
                        drawOneString(c, String.valueOf(it.text, 0, it.count), px, py, mTextWidth, it.textWidth);
                    py += itemHeight;
                }
                return;
            }
        } else if (mEllipsize == TextUtils.TruncateAt.END) {
            if (!finishPageAll) {
                for (int ii = 0; ii < linesCount; ii++) {
                    OneItem it = mLayout.items.get(ii);
                    if (ii == linesCount - 1) {
                        if (it.textWidth + ellipseWidth > it.allWidth) {
                            int i = it.count - 1;
                            float w = 0;
                            for (; i > 0; i--) {
                                w += it.width[i];
                                if (w >= ellipseWidth)
                                    break;
                            }
                            if (i != 0)
                                drawOneString(c, String.valueOf(it.text, 0, i) + '\u2026', px, py, mTextWidth, it.textWidth - w + ellipseWidth);
                            else
                                drawOneString(c, '\u2026' + "", px, py, mTextWidth, ellipseWidth);
                        } else {
                            if (it.count > 1 && it.pos[it.count - 1] == -1)
                                drawOneString(c, String.valueOf(it.text, 0, it.count - 1) + '\u2026', px, py, mTextWidth, it.textWidth - it.width[it.count - 1] + ellipseWidth);
                            else
                                drawOneString(c, String.valueOf(it.text, 0, it.count) + '\u2026', px, py, mTextWidth, it.textWidth + ellipseWidth);
                        }
                    } else
                        drawOneString(c, String.valueOf(it.text, 0, it.count), px, py, mTextWidth, it.textWidth);
                    py += itemHeight;
                }
                return;
            }

        } else if (mEllipsize != TextUtils.TruncateAt.MIDDLE) {
            // other modes show the visible lines without an ellipsis
            finishPageAll = true;
        }

        for (int n = 0; n < (finishPageAll ? linesCount : (linesCount - 1)); n++) {
            OneItem it = mLayout.items.get(n);
            drawOneString(c, String.valueOf(it.text, 0, it.count), px, py, mTextWidth, it.textWidth);
            py += itemHeight;
        }

        if (!finishPageAll) {
            linesCount--;
            if (linesCount < 0) linesCount = 0;

            OneItem it0 = mLayout.items.get(linesCount);

            OneItem it1 = mLayout.items.get(mLayout.countItems - 1);
            int endcut = 0;
            float w2_back = 0;

            // tail of the last line, taken from its end
            for (int i = it1.count - 1; i >= 0; i--) {
                w2_back += it1.width[i];
                if (w2_back > mTextWidth / 2 && !CharClass.isCombiningMark(it1.text[i]) || w2_back > mTextWidth * 2 / 3) {
                    endcut = i;
                    break;
                }
            }

            float wfirst;
            int baindex = -1;
            int lastIndex = 0;
            wfirst = 0;
            // head of the last visible line that still fits before the ellipsis and the tail
            for (int n = 0; n < it0.count; n++) {
                if (ellipseWidth + wfirst + w2_back + it0.width[n] > mTextWidth) {
                    break;
                }
                if (!CharClass.isCombiningMark(it0.text[n]))
                    baindex = n;
                wfirst += it0.width[n];
                lastIndex = n;
            }

            if (baindex != -1) {
                for (; lastIndex > baindex; lastIndex--) {
                    wfirst -= it0.width[lastIndex];
                }
            } else
                baindex = lastIndex;
            String addons = String.valueOf(it0.text, 0, baindex + 1) + '\u2026' + String.valueOf(it1.text, endcut, it1.count - endcut);

            drawOneString(c, addons, px, py, mTextWidth, wfirst + ellipseWidth + w2_back);
        }

    }

    private void drawOneString(Canvas c, String sout, int px, int py, float mTextWidth, float aw) {
        switch (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                c.drawText(sout, px + (mTextWidth - aw) / 2.0f, py, mTextPaint);
                break;

            case Gravity.RIGHT:
                c.drawText(sout, px + (mTextWidth - aw), py, mTextPaint);
                break;

            default:
                c.drawText(sout, px, py, mTextPaint);
                break;
        }
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        if (mEllipsize != where) {
            mEllipsize = where;
            if (mLayout != null) {
                nullLayouts();
                requestLayout();
                invalidate();
            }
        }

    }


    public TextUtils.TruncateAt getEllipsize() {
        return mEllipsize;
    }


    public int getGravity() {
        return mGravity;
    }

    public void setGravity(int gravity) {
        if (gravity != mGravity) {
            mGravity = gravity;
            if (mLayout != null) {
                nullLayouts();
                requestLayout();
                invalidate();
            }
        }
    }

    public void setHeight(final int pixels) {
        mMinimum = mMaximum = pixels;
        mMaxMode = mMinMode = PIXELS;

        requestLayout();
        invalidate();
    }

    public void setIgnoreParagraph(boolean value) {
        if (mIgnoreParagraph != value) {
            mIgnoreParagraph = value;
            if (mLayout != null) {
                nullLayouts();
                requestLayout();
                invalidate();
            }
        }
    }

    public void setLines(int lines) {
        mMaximum = mMinimum = lines;
        mMaxMode = mMinMode = LINES;

        requestLayout();
        invalidate();
    }

    public void setMaxHeight(int maxHeight) {
        mMaximum = maxHeight;
        mMaxMode = PIXELS;

        requestLayout();
        invalidate();
    }

    public void setMaxLines(int maxlines) {
        mMaximum = maxlines;
        mMaxMode = LINES;

        requestLayout();
        invalidate();
    }

    public void setMaxWidth(int maxpixels) {
        mMaxWidth = maxpixels;
        mMaxWidthMode = PIXELS;

        requestLayout();
        invalidate();
    }

    public void setMinHeight(int minHeight) {
        mMinimum = minHeight;
        mMinMode = PIXELS;
        requestLayout();
        invalidate();
    }

    public void setMinLines(int minlines) {
        mMinimum = minlines;
        mMinMode = LINES;
        requestLayout();
        invalidate();
    }

    public void setMinWidth(int minpixels) {
        mMinWidth = minpixels;
        mMinWidthMode = PIXELS;

        requestLayout();
        invalidate();
    }


    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (left != super.getPaddingLeft() || right != super.getPaddingRight() || top != super.getPaddingTop() || bottom != super.getPaddingBottom())
            nullLayouts();

        super.setPadding(left, top, right, bottom);
        invalidate();
    }


    public void setSingleLine() {
        setSingleLine(true);
    }

    public void setSingleLine(boolean singleLine) {
        if (mSingleLine == singleLine) return;
        applySingleLine(singleLine, true, true);
    }


    public void setText(CharSequence text) {
        {
            if (text == null) {
                text = "";
            }

            if (!text.toString().equals(mText.toString())) {
                mText = text;
                setContentDescription(mText);

                if (mLayout != null) {
                    nullLayouts();
                    requestLayout();
                    invalidate();
                }
            }
        }
    }

    public final void setText(char[] text, int start, int len) {
        if (start >= 0 && len >= 0 && start + len <= text.length && mText != null)
            setText(String.copyValueOf(text, start, len));
    }

    public final void setText(int resid) {
        setText(getContext().getResources().getText(resid));
    }

    public void setTextAppearance(Context context, int resid) {
        TypedArray appearance = context.obtainStyledAttributes(resid, com.obrovex.res.Styleables.textAppearance);
        ColorStateList colorStateList = appearance.getColorStateList(3);
        if (colorStateList != null) setTextColor(colorStateList);
        int textSize = appearance.getDimensionPixelSize(0, 0);

        if (textSize != 0) setRawTextSize(textSize);

        int typefaceIndex = appearance.getInt(1, -1);
        int styleIndex = appearance.getInt(2, -1);

        setTypefaceByIndex(typefaceIndex, styleIndex);

        appearance.recycle();
    }

    public void setTextColor(int color) {
        mTextColor = ColorStateList.valueOf(color);
        updateTextColors();
    }


    public void setTextColor(ColorStateList colors) {
        if (colors == null) {
            return;
        }
        mTextColor = colors;
        updateTextColors();
    }

    public void setTextScaleX(float size) {
        if (size != mTextPaint.getTextScaleX()) {
            mTextPaint.setTextScaleX(size);
            if (mLayout != null) {
                nullLayouts();
                requestLayout();
                invalidate();
            }
        }
    }

    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    // the first argument is ignored, the size is taken in pixels
    public void setTextSize(float unit, float size) {
        if (mTextPaint.getTextSize() != size) {
            mTextPaint.setTextSize(size);
            if (mLayout != null) {
                nullLayouts();
                requestLayout();
                invalidate();
            }
        }
    }


    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;
        if (c == null) r = Resources.getSystem();
        else r = c.getResources();
        setRawTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    public void setTypeface(Typeface tf) {
        if (mTextPaint.getTypeface() != tf) {
            mTextPaint.setTypeface(tf);

            if (mLayout != null) {
                nullLayouts();
                requestLayout();
                invalidate();
            }
        }
    }

    public void setTypeface(Typeface tf, int style) {
        if (style > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }

            setTypeface(tf);
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            int need = style & ~typefaceStyle;
            mTextPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            mTextPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            mTextPaint.setFakeBoldText(false);
            mTextPaint.setTextSkewX(0);
            setTypeface(tf);
        }
    }

    public void setWidth(final int pixels) {
        mMinWidth = mMaxWidth = pixels;
        mMinWidthMode = mMaxWidthMode = PIXELS;

        requestLayout();
        invalidate();
    }


    public int getLineCount() {
        return mLayout != null ? mLayout.getLineCount() : 0;
    }


    public int length() {
        return mText.length();
    }


    public final ColorStateList getTextColors() {
        return mTextColor;
    }


    public final int getCurrentTextColor() {
        return mCurTextColor;
    }

    public TextPaint getPaint() {
        return mTextPaint;
    }

    public int getPaintFlags() {
        return mTextPaint.getFlags();
    }

    public float getTextScaleX() {
        return mTextPaint.getTextScaleX();
    }

    public int getTextSize() {
        return (int) mTextPaint.getTextSize();
    }

    public Typeface getTypeface() {
        return mTextPaint.getTypeface();
    }

    public void setPaintFlags(int flags) {
        if (mTextPaint.getFlags() != flags) {
            mTextPaint.setFlags(flags);

            if (mLayout != null) {
                nullLayouts();
                requestLayout();
                invalidate();
            }
        }
    }


    public static char[] getHyph(final String word) {

        final int wli = word.length();

        if (wli < 4 || wli > WORD_LEN) return null;

        WordIn[0] = ' ';
        word_hyph[0] = 'A';

        for (int i = 0; i < wli; i++) {
            if (word.charAt(i) >= '\u3000') {
                WordIn[i + 1] = 'A';
                if ((i == wli - 1) || CharClass.isLetter(word.charAt(i + 1))) {
                    word_hyph[i + 1] = 'B';
                } else {
                    if (i < wli - 2 && (word.charAt(i + 1) == 0x201c || word.charAt(i + 1) == 0x201d))
                        word_hyph[i + 1] = 'B';
                    else
                        word_hyph[i + 1] = '8';
                }
            } else if (CharClass.isLetter(word.charAt(i))) {
                word_hyph[i + 1] = '0';
                WordIn[i + 1] = Character.toLowerCase(word.charAt(i));
            } else if (CharClass.isBreakChar(word.charAt(i)) || word.charAt(i) == '/') {
                WordIn[i + 1] = ' ';
                word_hyph[i + 1] = 'B';
            } else {
                word_hyph[i + 1] = '8';
                WordIn[i + 1] = ' ';
            }
        }
        WordIn[wli + 1] = ' ';
        word_hyph[1] = 'A';

        for (int i = 1; i <= wli + 1; i++) {
            if (WordIn[i] == ' ') {
                if (i + 1 <= wli && word_hyph[i + 1] != 'B')
                    word_hyph[i + 1] = 'A';
                if (i - 1 > 0 && word_hyph[i - 1] != 'B')
                    word_hyph[i - 1] = 'A';
                if (i - 2 > 0 && word_hyph[i - 2] != 'B')
                    word_hyph[i - 2] = 'A';
            }
        }

        for (int j = 1; j <= (wli); j++) {
            byte allow = word_hyph[j];

            switch (allow) {
                case '0':
                case '2':
                case '4':
                case '6':
                case '8':
                    word_hyph[j] = '0';
                    break;
                case '1':
                case '3':
                case '5':
                case '7':
                case '9':
                    word_hyph[j] = '-';
                    break;
            }
        }

        for (int i = 0; i < wli; i++) {
            out_res[i] = (char) word_hyph[i + 1];

            char tc = word.charAt(i);

            if (CharClass.isBreakChar(tc) || tc == '/') {
                out_res[i] = HYPH_RESULT_SILENTHYPH;
            }
        }

        return out_res;
    }


    public static synchronized void getHyph(final OneWord word) {
        char[] result = MyEllipsizingTextView.getHyph(String.valueOf(word.text, 0, word.count));
        if (result != null) {
            for (int i = 0; i < word.count; i++) {
                word.hyph[i + 1] = (byte) result[i];
            }
            word.need_flags |= MyEllipsizingTextView.FLAG_WORD_DOHYPH;
        }
    }

    public class PageItems {
        public final ArrayList<OneItem> items = new ArrayList<>(0);
        public int countItems = 0;

        public int width = 0;

        public boolean isNewParagraph = false;

        public boolean needRecalc = true;

        public PageItems() {
            items.add(new OneItem());
            reset();
        }


        public int getHeight() {
            return countItems * itemHeight;
        }

        public int getLineCount() {
            return countItems;
        }


        public int getWidth() {
            int manWidth = 0;
            for (int i = 0; i < countItems; i++) {
                manWidth = (int) Math.max(manWidth, items.get(i).textWidth);
            }
            return manWidth;
        }


        public void reset() {
            countItems = 0;
            items.get(0).count = 0;
            needRecalc = true;
        }

    }
}
