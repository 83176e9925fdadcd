/*
 * Shows the week picker's months as a horizontal row of labels, each computed on bind as
 * firstYear/firstMonth plus the row position in months. The day strip of WeekPickerTimeline also
 * counts its dates from firstYear and firstMonth, so changing them shifts both views. selectMonth
 * records the selection as a position and rebinds every label; the day strip calls it for each day
 * it selects. A tapped month is selected, the day strip is scrolled to that month's first day, and
 * the month listener is told last.
 */
package io.torlatia.effectiveone.horizontalweekpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Locale;

/**
 * The month strip above the week picker's days: one label per month from firstYear/firstMonth to
 * the picker's last month. A tap selects the month, shows its days and tells the listener.
 */
public class MonthView extends RecyclerView {

    /**
     * Labels under the days of the week strip; without an override a day has no label.
     */
    public interface DateLabelAdapter {
        default CharSequence getLabel(Calendar calendar, int index) {
            return null;
        }
    }

    /**
     * Called after a tapped month has been selected and scrolled to; it passes no date.
     */
    public interface OnMonthSelectedListener {
        void onMonthSelected();
    }

    public int firstYear;
    public int firstMonth;
    public int selectedYear;
    public int selectedMonth;
    /**
     * Starts at 0, so the first month is highlighted until a selection is made.
     */
    public int selectedPosition;
    /**
     * WeekPickerTimeline.setMaxDate replaces this default with the months up to its maximum date.
     */
    public int monthCount = 12;
    public RecyclerView.Adapter adapter;
    public WeekPickerTimeline timeline;
    public OnMonthSelectedListener listener;

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        adapter = new MonthAdapter();
        setAdapter(adapter);
    }

    public void setOnMonthSelectedListener(OnMonthSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Position of the month counted from the first month.
     */
    public int positionOf(int year, int month) {
        // With 0-based months, a first month of 2024/10 and a target of 2025/1 give 12 + 1 - 10 =
        // 3; a month before the first one gives a negative position.
        return (year - firstYear) * 12 + month - firstMonth;
    }

    public void selectMonth(int year, int month) {
        selectedYear = year;
        selectedMonth = month;
        selectedPosition = positionOf(year, month);
        adapter.notifyDataSetChanged();
        // A month before the first one scrolls to row 0 rather than to a negative position.
        scrollToPosition(Math.max(0, selectedPosition));
    }

    public final class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return monthCount;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView label = new TextView(parent.getContext());
            label.setGravity(Gravity.CENTER);
            label.setPadding(24, 12, 24, 12);
            return new RecyclerView.ViewHolder(label) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final Calendar month = Calendar.getInstance();
            month.clear();
            month.set(firstYear, firstMonth, 1);
            month.add(Calendar.MONTH, position);
            TextView label = (TextView) holder.itemView;
            label.setText(month.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + month.get(Calendar.YEAR));
            label.setSelected(position == selectedPosition);
            label.setAlpha(position == selectedPosition ? 1f : 0.5f);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the month is selected and the days scrolled; the day strip's selected
                    // week stays where it was.
                    selectMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
                    if (timeline != null) {
                        timeline.yearView.scrollToDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
                    }
                    if (listener != null) {
                        listener.onMonthSelected();
                    }
                }
            });
        }
    }
}
