/*
 * Lists one day per row in a horizontal RecyclerView. Each date is computed as day 1 of
 * startYear/startMonth plus the row position in days, and the row count comes from the position of
 * lastVisibleDate. positionOf is the inverse of dateAt, so selection, scrolling and the item count
 * all work in the same day offsets. select records a position, rebinds every cell, moves the month
 * strip to that day's month and may tell the timeline's listener; both user taps and
 * DatePickerTimeline.setSelectedDate go through it.
 */
package io.torlatia.effectiveone.horizontaldatepicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Locale;

/**
 * The days of the timeline, from the first day of startYear/startMonth to the last visible date.
 * Each day shows its weekday, its number and the label adapter's label; a tap selects it.
 */
public class TimelineView extends RecyclerView {
    public final DatePickerTimeline timeline;
    public int startYear;
    public int startMonth;
    /**
     * Starts one year from now; only its year, month and day are read, so the time of day carries
     * no weight.
     */
    public final Calendar lastVisibleDate = Calendar.getInstance();
    /**
     * -1 means no day is selected, and then no cell matches it.
     */
    public int selectedPosition = -1;
    public MonthView.DateLabelAdapter labelAdapter;

    public TimelineView(Context context, DatePickerTimeline timeline) {
        super(context);
        this.timeline = timeline;
        Calendar today = Calendar.getInstance();
        startYear = today.get(Calendar.YEAR);
        startMonth = today.get(Calendar.MONTH);
        lastVisibleDate.add(Calendar.YEAR, 1);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        setAdapter(new DayAdapter());
    }

    /**
     * The days and the month strip start in this year, at the strip's start month; a selected day
     * keeps its date.
     */
    public void setStartYear(int year) {
        // Read before the start changes, so the selected day's date comes from the old start; it
        // is then placed at its position under the new start.
        Calendar selected = dateAt(selectedPosition);
        startYear = year;
        // The start month comes from the month strip, and the strip's start year is set too, so
        // both views count from the same month before select moves the strip.
        startMonth = timeline.monthView.startMonth;
        timeline.monthView.startYear = year;
        if (selectedPosition >= 0) {
            select(positionOf(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)), false);
        }
        getAdapter().notifyDataSetChanged();
    }

    public Calendar dateAt(int position) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(startYear, startMonth, 1);
        date.add(Calendar.DAY_OF_MONTH, position);
        return date;
    }

    public int positionOf(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day);
        // Both calendars are cleared to local midnight; rounding the millisecond gap in days
        // absorbs a daylight-saving hour, so 30 days less one hour (29.96) becomes 30.
        return (int) Math.round((date.getTimeInMillis() - dateAt(0).getTimeInMillis()) / 86400000.0);
    }

    public void scrollToDate(int year, int month, int day) {
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(Math.max(0, positionOf(year, month, day)), 0);
    }

    public void select(int position, boolean notify) {
        selectedPosition = position;
        getAdapter().notifyDataSetChanged();
        Calendar date = dateAt(position);
        timeline.monthView.selectMonth(date.get(Calendar.YEAR), date.get(Calendar.MONTH));
        if (notify && timeline.listener != null) {
            timeline.listener.onDateSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), position, true);
        }
    }

    public final class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // The count is the last visible date's offset plus one: a start of November 1 and a
            // last date of November 30 give 29 + 1 = 30 days; a last date before the start gives
            // 0.
            return Math.max(0, positionOf(lastVisibleDate.get(Calendar.YEAR), lastVisibleDate.get(Calendar.MONTH), lastVisibleDate.get(Calendar.DAY_OF_MONTH)) + 1);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout cell = new LinearLayout(parent.getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(20, 12, 20, 12);
            for (int i = 0; i < 3; i++) {
                TextView text = new TextView(parent.getContext());
                text.setGravity(Gravity.CENTER);
                cell.addView(text);
            }
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            Calendar date = dateAt(position);
            LinearLayout cell = (LinearLayout) holder.itemView;
            ((TextView) cell.getChildAt(0)).setText(date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
            ((TextView) cell.getChildAt(1)).setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
            CharSequence label = labelAdapter == null ? null : labelAdapter.getLabel(date, position);
            ((TextView) cell.getChildAt(2)).setText(label);
            cell.setSelected(position == selectedPosition);
            cell.setAlpha(position == selectedPosition ? 1f : 0.6f);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's position at tap time rather than the position it was
                    // bound at.
                    select(holder.getAdapterPosition(), true);
                }
            });
        }
    }
}
