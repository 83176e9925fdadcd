/*
 * Scrolls a timeblock list to a row when run: if the day is today the list goes to the given
 * position, otherwise to row 0. It jumps there at once, then posts a smooth scroll to the same
 * position 5 ms later through a Handler on the current thread's looper.
 */
package app.actions.list;

import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.bootstrap.DateTimeUtils;

import java.util.Calendar;

public final class ScrollToDayRunnable implements Runnable {
   public ScrollToDayRunnable(TimeblockAdapter adapter, Calendar day, int position) {
      this.owner = adapter;
      this.day = day;
      this.targetPosition = position;
   }

   @Override
   public final void run() {
      int position = DateTimeUtils.isSameDay(this.day, DateTimeUtils.getStartOfToday()) ? this.targetPosition : 0;
      if (position <= this.owner.getItemCount()) {
         ((LinearLayoutManager)this.owner.recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 1);
         int scrollPosition = position;
         Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
               ScrollToDayRunnable.this.owner.recyclerView.smoothScrollToPosition(scrollPosition);
            }
         }, 5L);
      }
   }

   public final TimeblockAdapter owner;
   public final Calendar day;
   public final int targetPosition;
}
