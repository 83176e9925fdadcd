/*
 * Consumes every touch on the view it is set on by returning true.
 */
package io.torlatia.effectiveone.activities;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        return true;
    }
}
