package com.flask.colorpicker;

/**
 * Stand-in for the QuadFlask colour picker's listener (not on Maven Central): told the colour the
 * user settled on when the finger leaves the wheel.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
