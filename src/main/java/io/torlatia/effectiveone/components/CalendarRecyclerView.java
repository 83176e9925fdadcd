/*
 * Once bindModel runs, the view becomes a horizontal pager of calendar pages. A linear layout
 * manager lays the adapter's pages side by side, a PagerSnapHelper settles each fling on one page,
 * and scroll and child-attach listeners react as pages settle and are recycled.
 */
package io.torlatia.effectiveone.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.list.CalendarAdapter;
import app.calendar.CalendarConfig;
import app.calendar.CalendarStore;
import app.calendar.ui.PageRecycleListener;
import app.calendar.ui.SnapToSelectedDateListener;
import app.view.CalendarView;

/**
 * The month pages of CustomizableCalendar, one page per month of the shared store, paged
 * horizontally; the page that settles selects its date in the store.
 */
public class CalendarRecyclerView extends RecyclerView implements CalendarView {
    public final CalendarStore store = CalendarStore.getInstance();
    public CalendarAdapter adapter;

    public CalendarRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this runs the view has no layout manager or adapter and shows nothing. Call it only
     * once: a second PagerSnapHelper on the same view is rejected because a fling listener is
     * already set.
     */
    public final void bindModel(CalendarConfig calendarConfig) {
        setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        adapter = new CalendarAdapter(getContext());
        adapter.mMonthConfig = calendarConfig;
        setAdapter(adapter);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new SnapToSelectedDateListener(this, snapHelper));
        addOnChildAttachStateChangeListener(new PageRecycleListener());
    }
}
