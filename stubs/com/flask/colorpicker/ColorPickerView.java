package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QuadFlask colour picker view (not on Maven Central): a colour wheel where the
 * angle picks the hue and the distance from the centre the saturation, in density rings (white in
 * the middle, full colour at the rim). Lightness and alpha come from the dialog's sliders.
 */
public class ColorPickerView extends View {
    /**
     * Only CIRCLE exists here; the QuadFlask library's WHEEL_TYPE also has FLOWER.
     */
    public enum WHEEL_TYPE {
        CIRCLE
    }

    private final float[] hsv = new float[]{0, 0, 1};
    private int alpha = 0xff;
    private int density = 10;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnColorChangedListener> changedListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> selectedListeners = new ArrayList<>();

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        invalidate();
    }

    /**
     * lightness 0..1 is the HSV value of the picked colour.
     */
    public void setLightness(float lightness) {
        hsv[2] = lightness;
        invalidate();
        notifyChanged();
    }

    public float getLightness() {
        return hsv[2];
    }

    public void setAlphaValue(float alphaValue) {
        alpha = Math.round(alphaValue * 0xff);
        notifyChanged();
    }

    public int getSelectedColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListeners.add(listener);
    }

    private void notifyChanged() {
        for (OnColorChangedListener l : changedListeners)
            l.onColorChanged(getSelectedColor());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        int[] colors = new int[7];
        // ring i spans radius i/density .. (i+1)/density and shows saturation i/(density-1)
        for (int i = density - 1; i >= 0; i--) {
            for (int h = 0; h < colors.length; h++)
                colors[h] = Color.HSVToColor(new float[]{(h * 60) % 360, i / (density - 1f), hsv[2]});
            paint.setShader(new SweepGradient(cx, cy, colors, null));
            canvas.drawCircle(cx, cy, r * (i + 1) / density, paint);
        }
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        double a = Math.toRadians(hsv[0]);
        float d = r * (hsv[1] * (density - 1) + 0.5f) / density;
        canvas.drawCircle(cx + (float) (d * Math.cos(a)), cy + (float) (d * Math.sin(a)), r / density / 2, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                int ring = Math.min(density - 1, (int) (Math.hypot(dx, dy) / radius() * density));
                int before = getSelectedColor();
                hsv[0] = hue < 0 ? hue + 360 : hue;
                hsv[1] = ring / (density - 1f);
                invalidate();
                if (getSelectedColor() != before)
                    notifyChanged();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    for (OnColorSelectedListener l : selectedListeners)
                        l.onColorSelected(getSelectedColor());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
