package com.flask.colorpicker;

/**
 * Stand-in for the QuadFlask colour picker's listener (not on Maven Central): told every colour
 * passed while the wheel is dragged or a slider moves.
 */
public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
