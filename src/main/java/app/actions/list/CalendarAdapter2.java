/*
 * Builds one month's day grid in whole weeks and marks the days inside the picked range. prepare
 * must run first: it reads the range and the first day of the week from the shared CalendarStore,
 * fills days, then subscribes to the store. Attaching a data-set observer subscribes again if no
 * subscription is live, and detaching one drops it. The select methods write the picked ends to
 * both these fields and the store. getView reads rangeStart and rangeEnd to set each cell's
 * activated state.
 */
package app.actions.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.calendar.CalendarConfig;
import app.calendar.CalendarStore;
import app.model2.ZonedMoment;
import io.reactivex.disposables.CompositeDisposable;
import io.torlatia.effectiveone.R;

/**
 * The day grid of one month page of the calendar: whole weeks from the configured first day of the
 * week, so the month's first and last weeks show days of the months around it, which can't be
 * picked. Picked days go to the shared CalendarStore; its day-range changes redraw the grid.
 */
public final class CalendarAdapter2 extends BaseAdapter {
    public final Context context;
    public final DateTime month;
    /**
     * One store instance is read by reloadDays and prepare and written by the select methods, so a
     * pick here reaches every other reader of the store.
     */
    public final CalendarStore host = CalendarStore.getInstance();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final List<ZonedMoment> days = new ArrayList<>();
    public int dayLayoutResId = R.layout.calendar_cell;
    public CalendarConfig listener;
    public CalendarConfig config;
    public DateTime rangeStart;
    public DateTime rangeEnd;
    public boolean subscribed;

    public CalendarAdapter2(Context context, DateTime month) {
        this.context = context;
        this.month = month;
    }

    /**
     * Takes the store's picked range, builds the days and follows the store's changes.
     */
    public void prepare() {
        // The listener held at this moment is copied; a listener assigned later is not seen
        // through config.
        config = listener;
        rangeStart = host.state.startDay;
        rangeEnd = host.state.endDay;
        reloadDays();
        onAttached();
    }

    public void onAttached() {
        // This guard keeps prepare and registerDataSetObserver, which both call here, from adding
        // a second subscription.
        if (!subscribed) {
            // The subscription goes into disposables so that unregisterDataSetObserver can drop it
            // with clear().
            disposables.add(host.asObservable().subscribe(new SettingsChangeListener(this)));
            subscribed = true;
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The range is reread from the store only when no subscription is live, just before
        // subscribing again.
        if (!subscribed) {
            rangeStart = host.state.startDay;
            rangeEnd = host.state.endDay;
        }
        onAttached();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // clear() drops every subscription, not one per observer, and resetting the flag lets the
        // next register subscribe again.
        disposables.clear();
        subscribed = false;
    }

    public void reloadDays() {
        days.clear();
        // Joda counts weekdays from Monday = 1 to Sunday = 7, Calendar from Sunday = 1.
        int firstDay = host.state.firstDayOfWeek == Calendar.SUNDAY ? 7 : host.state.firstDayOfWeek - 1;
        // The grid anchors on midnight of the month's first day.
        DateTime first = month.withDayOfMonth(1).withTimeAtStartOfDay();
        // Steps back to the configured first weekday. With Sunday first (firstDay 7) and the 1st
        // on a Wednesday (3): (3 - 7 + 7) % 7 = 3, so the grid starts three days earlier, on
        // Sunday. With Monday first (1): (3 - 1 + 7) % 7 = 2.
        DateTime day = first.minusDays((first.getDayOfWeek() - firstDay + 7) % 7);
        DateTime next = first.plusMonths(1);
        // Runs past the month's end until the count is a multiple of 7. A 30-day month that starts
        // on the first weekday stops at 30 inside the month, then adds five days of the next month
        // to reach 35.
        while (day.isBefore(next) || days.size() % 7 != 0) {
            ZonedMoment moment = new ZonedMoment(day.getDayOfMonth(), day.getMonthOfYear(), day.getYear());
            // Only days of this month get daylight; getView dims the rest.
            moment.daylight = day.getMonthOfYear() == first.getMonthOfYear();
            days.add(moment);
            day = day.plusDays(1);
        }
    }

    public void refreshView() {
        notifyDataSetChanged();
    }

    public void selectRangeStart(DateTime day) {
        rangeStart = day;
        // The store also gets the start as its selected date, and notifyChanged tells observers
        // which key changed.
        host.state.startDay = day;
        host.state.selectedDate = day;
        host.notifyChanged("firstSelectedDay");
    }

    public void selectRangeEnd(DateTime day) {
        rangeEnd = day;
        // Only the end is stored here; the selected date keeps the start's value.
        host.state.endDay = day;
        host.notifyChanged("lastSelectedDay");
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any position outside the grid instead of throwing.
        return position >= 0 && position < days.size() ? days.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever days is rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cell layout's root must be a ViewGroup, or this cast fails.
        ViewGroup cell = (ViewGroup) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(dayLayoutResId, parent, false));
        // A freshly inflated empty cell gets a centred TextView. A recycled cell already has one,
        // and child 0 is read as that text.
        if (cell.getChildCount() == 0) {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 16, 0, 16);
            cell.addView(text);
        }
        ZonedMoment day = days.get(position);
        ((TextView) cell.getChildAt(0)).setText(day.format());
        long time = day.moment.getMillis();
        // A day is picked when its millis fall between the start-of-day of rangeStart and of
        // rangeEnd, both ends included. With no end, the upper bound is rangeStart's own day.
        boolean picked = rangeStart != null && time >= rangeStart.withTimeAtStartOfDay().getMillis()
                && time <= (rangeEnd != null ? rangeEnd : rangeStart).withTimeAtStartOfDay().getMillis();
        cell.setActivated(picked);
        // Days outside the month are drawn at 30% opacity.
        cell.setAlpha(day.daylight ? 1f : 0.3f);
        return cell;
    }
}
