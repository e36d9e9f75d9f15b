/*
 * Swaps both colors after the base constructor has run; onDraw reads them at draw time, so the new
 * look applies.
 */
package com.SoltaVia.common.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * HorizontalWheel in the Christmas look.
 */
public class HorizontalWheelChristmas extends HorizontalWheel {

    public HorizontalWheelChristmas(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundColor = 0xFF1B5E20;
        tickColor = 0xFFF44336;
    }
}
