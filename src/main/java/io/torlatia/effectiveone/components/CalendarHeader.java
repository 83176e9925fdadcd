/*
 * Calendar header that inflates its layout into itself and hands the resulting views to a
 * DayViewHolder. bind() wires the start and end cards, labels and clear icon into the holder and
 * configures them from the holder's state. When weekendsOnly is set, both cards are shown;
 * otherwise the end card and clear icon are hidden and the start card spans the full width. It
 * then attaches click listeners and calls the holder's own bind with its state.
 */
package io.torlatia.effectiveone.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.torlatia.effectiveone.R;

import app.calendar.CalendarConfig;
import app.calendar.DateInputListener;
import app.calendar.DayViewHolder;
import app.calendar.SingleSelectListener;

public class CalendarHeader extends RelativeLayout {

    public Context context;

    public CalendarHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    /**
     * -1 means "no layout"; any other id is inflated with this header as parent and attached to
     * it.
     */
    public void setLayoutResId(int layoutResId) {
        if (layoutResId != -1) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(layoutResId, this);
        }
    }

    public void bind(CalendarConfig config) {
        // The config must really be a DayViewHolder, or this cast throws ClassCastException.
        DayViewHolder dayViewHolder = (DayViewHolder) config;
        // Without a context, nothing is inflated and no views are handed to the holder.
        if (dayViewHolder.context == null) return;
        LayoutInflater inflater = LayoutInflater.from(dayViewHolder.context);
        // Inflating with this header as root attaches the views and returns the root itself, so
        // the cast holds because CalendarHeader is a RelativeLayout.
        RelativeLayout linearLayout = (RelativeLayout) inflater.inflate(R.layout.calendar_header,this);
        dayViewHolder.startLabel = linearLayout.findViewById(R.id.startSelectedTxt);
        dayViewHolder.startLabel.setText(R.string.day_month_year_text_label);
        TextView startLabel = linearLayout.findViewById(R.id.startLabel);
        dayViewHolder.startCard = linearLayout.findViewById(R.id.startTab);
        dayViewHolder.endLabel = linearLayout.findViewById(R.id.endSelectedTxt);
        dayViewHolder.endLabel.setText(R.string.day_month_year_text_label);
        TextView endLabel = linearLayout.findViewById(R.id.endLabel);
        endLabel.setText(R.string.ends_label);
        dayViewHolder.endCard = linearLayout.findViewById(R.id.endTab);
        dayViewHolder.clearIcon = linearLayout.findViewById(R.id.dash1);
        // The start card begins activated, marking it as the tab currently being edited.
        dayViewHolder.startCard.setActivated(true);

        // weekendsOnly decides whether the end tab is offered: visible, not activated and
        // clickable when set; hidden otherwise.
        if (dayViewHolder.state.weekendsOnly) {
            dayViewHolder.endCard.setVisibility(VISIBLE);
            dayViewHolder.endCard.setActivated(false);
            dayViewHolder.endCard.setClickable(true);
        }
        else {
            dayViewHolder.endCard.setVisibility(INVISIBLE);
            dayViewHolder.clearIcon.setVisibility(INVISIBLE);
            // The end card is only INVISIBLE, so the start card is widened to MATCH_PARENT to fill
            // the row.
            dayViewHolder.startCard.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            startLabel.setText(R.string.date_selected_label);
        }
        dayViewHolder.startCard.setOnClickListener(new SingleSelectListener(dayViewHolder));
        if (dayViewHolder.endCard != null) {
            dayViewHolder.endCard.setOnClickListener(new DateInputListener(dayViewHolder));
        }
        // Called last so the holder renders its state into the views assigned above.
        dayViewHolder.bind(dayViewHolder.state);
    }
    
}
