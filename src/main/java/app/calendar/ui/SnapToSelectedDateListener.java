/*
 * Selects the date of the page that the snap helper settles on once a scroll stops, so the store
 * follows swipes.
 */
package app.calendar.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import io.torlatia.effectiveone.components.CalendarRecyclerView;

import org.joda.time.DateTime;

public final class SnapToSelectedDateListener extends RecyclerView.OnScrollListener {

    public final CalendarRecyclerView calendar;
    public final PagerSnapHelper snapHelper;

    public SnapToSelectedDateListener(CalendarRecyclerView calendar, PagerSnapHelper snapHelper) {
        this.calendar = calendar;
        this.snapHelper = snapHelper;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 0 is RecyclerView's idle scroll state, so selection happens only after the fling and the
        // snap finish.
        if(newState == 0) {
            View snapView = snapHelper.findSnapView(calendar.getLayoutManager());
            if(snapView != null) {
                int viewPosition = calendar.getChildAdapterPosition(snapView);
                // The adapter position of the snapped view is used to index dates, which must line
                // up one to one with the pages.
                DateTime date = (DateTime) calendar.store.state.dates.get(viewPosition);
                calendar.store.select(date);
            }
        }
    }
}
