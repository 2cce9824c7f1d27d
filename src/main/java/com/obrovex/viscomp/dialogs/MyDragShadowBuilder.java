/*
 * A drag shadow the same size as the view, with the touch point at the given pixel offset when
 * that offset lies inside the view.
 */
package com.obrovex.viscomp.dialogs;

import android.graphics.Point;
import android.view.View;

public class MyDragShadowBuilder extends View.DragShadowBuilder {

    private int shiftX = -1;
    private int shiftY = -1;

    public MyDragShadowBuilder(View shadowView, int shiftX, int shiftY) {
        super(shadowView);
        this.shiftX = shiftX;
        this.shiftY = shiftY;
    }

    @Override public void onProvideShadowMetrics(Point size, Point touch) {
        View v = getView();
        int width = v.getWidth();
        int height = v.getHeight();

        // Defaults to 92% across and halfway down when an offset is not below the size. Example:
        // width 200 with shiftX 50 gives 0.25, so the touch point is at x 50.
        float persentX = 0.92f;
        float persentY = 0.5f;
        if (shiftX < width)
            persentX = (float) shiftX / width;
        if (shiftY < height)
            persentY = (float) shiftY / height;

        size.set(width, height);
        touch.set((int) (width * persentX), (int) (height * persentY));
    }

}
