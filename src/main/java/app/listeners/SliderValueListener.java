package app.listeners;

import app.calendar.ui.OverscrollTouchListener;

import io.torlatia.effectiveone.activities.AddNewTimeblockSettingsFragment;

public final class SliderValueListener implements OverscrollTouchListener.OffsetListener {
   public final AddNewTimeblockSettingsFragment fragment;

   @Override
   public final void onOffsetChanged(float offset) {
      // Any positive offset sets maxOffset to -99. A zero or negative offset leaves it unchanged.
      if (offset > 0) {
         fragment.timeblockState.maxOffset = -99;
      }
   }

   public SliderValueListener(AddNewTimeblockSettingsFragment fragment) {
      this.fragment = fragment;
   }
}
