/*
 * Holds the views of a start/end date header and fills them from a WeekRange. bind keeps a
 * reference to the state, which DateInputListener and SingleSelectListener later read and mutate
 * on click.
 */
package app.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import app.model2.WeekRange;

import com.google.android.material.textview.MaterialTextView;

import java.text.DateFormat;

public final class DayViewHolder implements CalendarConfig {

    public Context context;
    public CardView startCard;
    public CardView endCard;
    public MaterialTextView startLabel;
    public MaterialTextView endLabel;
    public AppCompatImageView clearIcon;
    public WeekRange state;

    public DayViewHolder(Context context) {
        this.context = context;
    }

    public final void bind(WeekRange state) {
        this.state = state;

        // Dates are shown in the default-locale medium java.text format. DateInputListener reads
        // this text back using the device's medium pattern, and text it cannot parse makes that
        // click stop after its mode switch.
        if (startLabel != null
                && state.startDay != null) {
            DateFormat dtf = DateFormat.getDateInstance(DateFormat.MEDIUM);
            startLabel.setText((dtf.format(
                    state.startDay.toDate())));
        }
        // With weekendsOnly set, the end label shows endDay and keeps its old text when endDay is
        // null. Otherwise it repeats startDay, so a single selected day appears on both labels.
        if (endLabel != null
                && state.weekendsOnly) {
            if (state.endDay != null) {
                DateFormat dtf = DateFormat.getDateInstance(DateFormat.MEDIUM);
                endLabel.setText((dtf.format(
                        state.endDay.toDate())));
            }
        } else if(startLabel != null
                && state.startDay != null){
            DateFormat dtf = DateFormat.getDateInstance(DateFormat.MEDIUM);
            endLabel.setText((dtf.format(
                    state.startDay.toDate())));
        }

        // With showToday set, both cards are laid out and the end card is inactive but clickable.
        // Otherwise the end card and clear icon become INVISIBLE, which still keeps their layout
        // space, and the start card takes the full parent width.
        if (endCard != null
                && startCard != null
                && state.showToday) {
            endCard.setVisibility(View.VISIBLE);
            endCard.setActivated(false);
            endCard.setClickable(true);
            endCard.invalidate();
            startCard.getLayoutParams().width =
                    0;
        } else if (endCard != null
                && clearIcon != null
                && startCard != null) {
            endCard.setVisibility(View.INVISIBLE);
            clearIcon.setVisibility(View.INVISIBLE);
            endCard.invalidate();
            startCard.getLayoutParams().width =
                    ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
}
