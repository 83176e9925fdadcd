/*
 * Shows a list of day labels in a RecyclerView. It inflates the caller's layout for each row and
 * sets its weekDay text to the string at that position.
 */
package app.actions.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import app.calendar.CalendarConfig;

import io.torlatia.effectiveone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class WeekDayAdapter extends RecyclerView.Adapter {
    /**
     * The constructor argument replaces this initial empty list; if that argument is null,
     * getItemCount reports zero.
     */
    public List<String> weekDays = new ArrayList<>();
    public CalendarConfig clickListener;
    /**
     * The layout must contain a view with id weekDay, which the holder looks up.
     */
    public int layoutResId;
    public Context context;

    public WeekDayAdapter(Context context, List<String> weekDays, int layoutResId,
                          CalendarConfig clickListener) {
        this.context = context;
        this.weekDays = weekDays;
        this.layoutResId = layoutResId;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        return new WeekDayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WeekDayViewHolder weekDayViewHolder = (WeekDayViewHolder) holder;
        String weekDay = weekDays.get(position);

        weekDayViewHolder.dayText.setText(weekDay);
        // Throws NullPointerException during binding if no CalendarConfig was supplied.
        Objects.requireNonNull(clickListener);
    }

    @Override
    public int getItemCount() {
        return weekDays != null ? weekDays.size() : 0;
    }

    public final class WeekDayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MaterialTextView dayText;

        public WeekDayViewHolder(@NonNull View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.weekDay);
            // The holder registers itself once, when it is created, so rebinding it to another
            // position keeps the same listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Objects.requireNonNull(WeekDayAdapter.this);
        }
    }
}
