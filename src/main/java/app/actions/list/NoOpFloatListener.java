/*
 * Overscroll offset listener whose callback discards every offset change it receives.
 */
package app.actions.list;

import app.calendar.ui.OverscrollTouchListener;

public final class NoOpFloatListener implements OverscrollTouchListener.OffsetListener {
   @Override
   public final void onOffsetChanged(float deltax) {

   }
}
