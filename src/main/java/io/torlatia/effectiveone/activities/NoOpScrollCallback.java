/*
 * Overscroll offset listener that ignores every offset change; the picker list uses it.
 */
package io.torlatia.effectiveone.activities;

import app.calendar.ui.OverscrollTouchListener;

public final class NoOpScrollCallback implements OverscrollTouchListener.OffsetListener {
    @Override
    public void onOffsetChanged(float offset) {
        //No-op
    }
}
