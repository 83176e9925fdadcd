/*
 * Shows one month per row, one row for each date in the shared CalendarStore state, with every row
 * a CalendarView set to that date. When mResourceId is -1 or the default calendar_view layout,
 * each view is built in code to fill its parent. The layout ids and mMonthConfig are handed to
 * each holder, which calls setup with them, so these fields must be set before the first row is
 * created.
 */
package app.actions.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import io.torlatia.effectiveone.R;

import app.calendar.CalendarConfig;
import app.calendar.CalendarStore;
import app.calendar.ui.CalendarView;
import org.joda.time.DateTime;

import java.util.Objects;

public final class CalendarAdapter extends RecyclerView.Adapter {

    public CalendarConfig mMonthConfig;
    /**
     * -1 means no custom month layout; mDayResourceId uses the same -1 default.
     */
    public int mResourceId = -1;
    public int mDayResourceId = -1;
    public Context mContext;

    public CalendarStore mCalendarStore;

    public CalendarAdapter(Context context) {
        mContext = context;
        // The store is a shared instance, so every adapter reads the same dates list.
        mCalendarStore = CalendarStore.getInstance();
    }

    @Override
    public final int getItemCount() {
        // The count is read live from the store, so changes to the dates need an adapter notify
        // before they show.
        return mCalendarStore.state.dates.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CalendarViewHolder calendarHolder = (CalendarViewHolder) holder;
        // An out-of-range position skips the update, leaving the view on whatever month it showed
        // before.
        if (position >= 0 && position < mCalendarStore.state.dates.size()) {
            calendarHolder.calendarView.setCurrentMonth((DateTime) mCalendarStore.state.dates.get(position));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup root, int type) {
        View view = null;

        if (mResourceId != -1 && mResourceId != R.layout.calendar_view) {
            LayoutInflater.from(mContext).inflate(mResourceId, null);
            Objects.requireNonNull(mMonthConfig);
        } else {
            // Create a new Calendar instance.
            view = new CalendarView(mContext);

            // Config calendar size.
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
            ));
        }

        return new CalendarViewHolder(view, mResourceId, mDayResourceId, mMonthConfig);
    }


    /**
     * ViewHolder class that represents each row of the CalendarAdapter.
     */
    public static final class CalendarViewHolder extends RecyclerView.ViewHolder {
        public CalendarView calendarView;

        /**
         * The view must be a CalendarView; both layout ids are set on it before setup(config)
         * runs.
         */
        public CalendarViewHolder(View view, int resource, int day, CalendarConfig config) {
            super(view);

            // Init calendar item
            this.calendarView = (CalendarView) view;
            this.calendarView.setLayoutResId(resource);
            this.calendarView.setDayLayoutResId(day);
            this.calendarView.setup(config);
        }
    }
}
