/*
 * HorizontalWheel calls it with the new step / max, from 0.0 to 1.0.
 */
package com.SoltaVia.common.ui;

public interface OnWheelVolumeChangeListener {
    void onVolumeChanged(float percent);
}
