/*
 * Stacks a month strip over a horizontal strip of days, the inner DayStrip, whose dates all count
 * from the month strip's firstYear/firstMonth, so the two views share one start. Selecting a day
 * stores its position in DayStrip and rebinds every cell, so that day and the six after it are
 * drawn as the selected week. It also moves the month strip to that day's month and, when asked,
 * calls the listener. setMaxDate fixes how many days and months exist, and selectDate is the
 * checked entry point for choosing a day from code.
 */
package io.torlatia.effectiveone.horizontalweekpicker;

import android.content.Context;
import android.util.AttributeSet;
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
 * The week strip: the month strip over the days. The selected day starts the selected week, whose
 * seven days are shown highlighted. The listener hears a day the user taps, and a day set through
 * selectDate when asked to.
 */
public class WeekPickerTimeline extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day, int index, boolean isSelected);
    }

    public final MonthView monthView;
    /**
     * An inner class, so it reads monthView and listener of this timeline directly.
     */
    public final DayStrip yearView;
    public OnDateSelectedListener listener;
    /**
     * A Calendar day-of-week constant, Calendar.SUNDAY to Calendar.SATURDAY, defaulting to the
     * locale's first day of the week; setting it rebinds nothing.
     */
    public int startDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

    public WeekPickerTimeline(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthView = new MonthView(context, null);
        monthView.timeline = this;
        yearView = new DayStrip(context);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(yearView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Calendar today = Calendar.getInstance();
        // DayStrip computes every date from these fields, so they are set to the current month
        // right after both views are built.
        monthView.firstYear = today.get(Calendar.YEAR);
        monthView.firstMonth = today.get(Calendar.MONTH);
    }

    public RecyclerView getTimelineView() {
        return yearView;
    }

    public MonthView getMonthView() {
        return monthView;
    }

    public void setDateLabelAdapter(MonthView.DateLabelAdapter labelAdapter) {
        yearView.labelAdapter = labelAdapter;
        yearView.getAdapter().notifyDataSetChanged();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public int getStartDayOfWeek() {
        return startDayOfWeek;
    }

    public void setStartDayOfWeek(int startDayOfWeek) {
        this.startDayOfWeek = startDayOfWeek;
    }

    public int getSelectedYear() {
        // DayStrip.selectedPosition starts at 0, so before any selection these return the first
        // day of the first month.
        return yearView.dateAt(yearView.selectedPosition).get(Calendar.YEAR);
    }

    public int getSelectedMonth() {
        return yearView.dateAt(yearView.selectedPosition).get(Calendar.MONTH);
    }

    public int getSelectedDay() {
        return yearView.dateAt(yearView.selectedPosition).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The days and the month strip end with this date (month 0-based).
     */
    public void setMaxDate(int year, int month, int day) {
        yearView.lastVisibleDate.clear();
        yearView.lastVisibleDate.set(year, month, day);
        yearView.getAdapter().notifyDataSetChanged();
        // Months up to the maximum date: a first month of 2024/10 and a date in 2025/1 give 3 + 1
        // = 4 rows; a date before the first month still leaves one row.
        monthView.monthCount = Math.max(1, monthView.positionOf(year, month) + 1);
        monthView.adapter.notifyDataSetChanged();
    }

    /**
     * Selects the day (month 0-based); scroll shows it, notifyListener passes it on to the listener.
     */
    public void selectDate(int year, int month, int day, boolean scroll, boolean notifyListener) {
        int position = yearView.positionOf(year, month, day);
        // A date outside the strip's days is ignored, with no selection, scroll or callback.
        if (position < 0 || position >= yearView.getAdapter().getItemCount()) {
            return;
        }
        yearView.select(position, notifyListener);
        if (scroll) {
            yearView.scrollToDate(year, month, day);
        }
    }

    /**
     * The days from the first day of the month strip's first month to the last visible date.
     */
    public final class DayStrip extends RecyclerView {
        public final Calendar lastVisibleDate = Calendar.getInstance();
        public int selectedPosition;
        public MonthView.DateLabelAdapter labelAdapter;

        public DayStrip(Context context) {
            super(context);
            lastVisibleDate.add(Calendar.YEAR, 1);
            setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
            setAdapter(new DayAdapter());
        }

        /**
         * Only the first year moves; the selected position stays, so it now names the day at that
         * offset from the new start.
         */
        public void setStartYear(int year) {
            monthView.firstYear = year;
            getAdapter().notifyDataSetChanged();
        }

        public Calendar dateAt(int position) {
            Calendar date = Calendar.getInstance();
            date.clear();
            date.set(monthView.firstYear, monthView.firstMonth, 1);
            date.add(Calendar.DAY_OF_MONTH, position);
            return date;
        }

        public int positionOf(int year, int month, int day) {
            Calendar date = Calendar.getInstance();
            date.clear();
            date.set(year, month, day);
            // Both calendars sit at local midnight, and rounding the gap in days absorbs a
            // daylight-saving hour, so 30 days less one hour still counts as 30.
            return (int) Math.round((date.getTimeInMillis() - dateAt(0).getTimeInMillis()) / 86400000.0);
        }

        public void scrollToDate(int year, int month, int day) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(Math.max(0, positionOf(year, month, day)), 0);
        }

        public void select(int position, boolean notify) {
            selectedPosition = position;
            getAdapter().notifyDataSetChanged();
            Calendar date = dateAt(position);
            // Keeps the month strip on the month of the week's first day, even when the week runs
            // into the next month.
            monthView.selectMonth(date.get(Calendar.YEAR), date.get(Calendar.MONTH));
            if (notify && listener != null) {
                listener.onDateSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), position, true);
            }
        }

        public final class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            @Override
            public int getItemCount() {
                // One more than the offset of the last visible date, which by default is one year
                // from now; 0 if that date comes before the first day.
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
                // The selected day and the six after it form the week: a selection at 10
                // highlights positions 10 to 16.
                boolean inWeek = position >= selectedPosition && position < selectedPosition + 7;
                cell.setSelected(inWeek);
                cell.setAlpha(inWeek ? 1f : 0.6f);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the holder's layout position at tap time, which makes the tapped
                        // day the first day of the new week.
                        select(holder.getLayoutPosition(), true);
                    }
                });
            }
        }
    }
}
