package app.schedule;

import android.text.TextUtils;

import app.calendar.CalendarConfig;
import app.calendar.CalendarStore;
import io.reactivex.disposables.CompositeDisposable;
import app.view.CalendarView;
import app.view.ToolbarTitleView;
import app.view.WeekDaysContainer;
import io.torlatia.effectiveone.components.WeekDaysView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class WeekDaysPresenter implements WeekDaysContract {

    public ToolbarTitleView toolbarTitleView;
    public CalendarStore calendarModel;

    public CalendarView calendarView;
    public WeekDaysContainer weekDaysView;

    public CalendarConfig calendarConfig;

    public final CompositeDisposable observerList = new CompositeDisposable();

    @Override
    public final void attachView(WeekDaysContainer view) {
        weekDaysView = view;
        CalendarConfig currentModel = calendarConfig;
        ((WeekDaysView) view).bindModel(currentModel);
    }

    /**
     * getShortWeekdays returns an empty entry at index 0 with Sunday at 1. The list is rotated to
     * start at firstDayOfWeek and empty entries are skipped. Example: a start of 2 gives indexes
     * 2..7, then 1, so Sunday comes last. Each name is cut to two characters, so a shorter name
     * is kept whole.
     */
    @Override
    public final List<String> getShortWeekdayNames() {
        String[] shortWeekdays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();

        int firstDayOfWeek = calendarModel.state.firstDayOfWeek;
        List<String> dayNamesList = new ArrayList<>();

        // First add the weekday names from the first day of week until the end of the week
        for (int i = firstDayOfWeek; i < shortWeekdays.length; i++) {
            String day = shortWeekdays[i];
            if (day != null && day.length() == 1) {
                dayNamesList.add(day);
                continue;
            }
            String shortenedDay = TextUtils.isEmpty(day) ? null
                    : day.substring(0, 2);

            if (shortenedDay != null) {
                dayNamesList.add(shortenedDay);
            }
        }

        // From the beginning of the week until the first day of the week
        for (int i = 0; i < firstDayOfWeek; i++) {
            String day = shortWeekdays[i];
            if (day != null && day.length() == 1) {
                dayNamesList.add(day);
                continue;
            }
            String shortenedDay = TextUtils.isEmpty(day) ? null
                    : day.substring(0, 2);

            if (shortenedDay != null) {
                dayNamesList.add(shortenedDay);
            }
        }

        return dayNamesList;
    }
}
