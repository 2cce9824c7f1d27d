/*
 * A RelativeLayout whose every constructor calls the public init() hook, which is empty here.
 * Subclasses can override it to set themselves up whichever constructor inflation uses.
 */
package com.obrovex.viscomp.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutBaseDialog extends RelativeLayout {
    public RelativeLayoutBaseDialog(Context context) {
        super(context);
        init();
    }

    public RelativeLayoutBaseDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RelativeLayoutBaseDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs inside this class's constructors, before a subclass's own field initializers have run.
     */
    public void init() {
    }
}
