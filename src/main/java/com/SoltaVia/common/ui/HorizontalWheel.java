/*
 * Turns sideways drags into whole steps between 0 and max, redraws its ticks at the new offset and
 * passes step / max to the listener. setVolumePercent positions the wheel from a stored fraction
 * without calling the listener.
 */
package com.SoltaVia.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel that the user drags sideways, one step for every stepWidth pixels, from 0 to max.
 */
public class HorizontalWheel extends View {
    protected int backgroundColor = 0xFF263238;
    protected int tickColor = 0xFFB0BEC5;
    private final Paint paint = new Paint();
    private final float stepWidth;
    private int max = 100;
    private int step = 0;
    private float lastX;
    private OnWheelVolumeChangeListener listener;

    public HorizontalWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four density-independent pixels, e.g. 8 px on a density 2 screen.
        stepWidth = 4 * getResources().getDisplayMetrics().density;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setVolumePercent(float percent) {
        // Rounds to the nearest step, e.g. 0.374 with max 100 gives step 37.
        step = Math.round(percent * max);
        invalidate();
    }

    /**
     * Step divided by max, so the ends are exactly 0.0 and 1.0.
     */
    public float getVolumePercent() {
        return step / (float) max;
    }

    public void setOnWheelVolumeChangeListener(OnWheelVolumeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The cast truncates toward zero. With 8 px steps, a 20 px move gives 2 steps and
            // lastX advances 16 px, so the remaining 4 px count toward the next move.
            int steps = (int) ((event.getX() - lastX) / stepWidth);
            lastX += steps * stepWidth;
            // Clamped to 0..max, and the listener fires only when the step changes, so a drag past
            // either end stays silent.
            int newStep = Math.max(0, Math.min(max, step + steps));
            if (newStep != step) {
                step = newStep;
                invalidate();
                if (listener != null) {
                    listener.onVolumeChanged(getVolumePercent());
                }
            }
        }
        // Returning true for the DOWN event is what makes the MOVE events that follow it arrive
        // here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        paint.setColor(tickColor);
        paint.setStrokeWidth(stepWidth / 2);
        // A tick every four steps, moving with the finger.
        float gap = 4 * stepWidth;
        // Starting at (step × stepWidth) mod gap shifts the ticks with the step, e.g. step 5 with
        // 8 px steps starts at 40 mod 32 = 8.
        for (float x = (step * stepWidth) % gap; x < getWidth(); x += gap) {
            canvas.drawLine(x, getHeight() / 4f, x, getHeight() * 3 / 4f, paint);
        }
    }
}
