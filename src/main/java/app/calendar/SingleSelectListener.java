/*
 * Click handler opposite to DateInputListener. It clears weekendsOnly on the holder's state, and
 * on the store only if the store still had it set, with a "multipleSelection" notice. It then
 * activates the start card and deactivates the end card, which stays clickable.
 */
package app.calendar;

import android.view.View;

import androidx.cardview.widget.CardView;

public final class SingleSelectListener implements View.OnClickListener {
    public final DayViewHolder holder;

    @Override
    public final void onClick(View it) {
        holder.state.weekendsOnly = false;
        CalendarStore store = CalendarStore.getInstance();
        if (store.state.weekendsOnly) {
            store.state.weekendsOnly = false;
            store.notifyChanged("multipleSelection");
        }

        holder.startCard.setActivated(true);
        CardView endCard = holder.endCard;
        endCard.setActivated(false);
        endCard.setClickable(true);
    }

    public SingleSelectListener(DayViewHolder holder) {
        this.holder = holder;
    }
}
