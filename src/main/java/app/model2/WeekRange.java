package app.model2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Builds the day list once at construction; nothing here updates it afterwards.
 */
public final class WeekRange {

    public final w8.b_2 anchor;
    public w8.b_2 rangeStart;
    public w8.b_2 rangeEnd;
    public w8.b_2 selectedDay;
    public ArrayList days;
    public boolean showToday;
    public boolean weekendsOnly;

    public int firstDayOfWeek;
    public WeekRange(w8.b_2 day, w8.b_2 maxDay) {

        this.showToday = false;
        this.weekendsOnly = false;
        this.anchor = day;

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Taken from the default locale once, so later locale changes don't reach this object.
        this.firstDayOfWeek = calendar.getFirstDayOfWeek();
        x8.a_2 dayStart = day.u(1);

        int rangeLength = x8.g_2.v(day, maxDay, w8.i.n);
        // Shared period instances for the common lengths, a new one otherwise
        x8.g_2 dayRange;
        // The two extreme int values map to their own shared instances before the switch is
        // reached.
        if (rangeLength != Integer.MIN_VALUE) {
            if (rangeLength != Integer.MAX_VALUE) {
                switch (rangeLength) {
                    case 0:
                        dayRange = w8.l_2.d;
                        break;
                    case 1:
                        dayRange = w8.l_2.f;
                        break;
                    case 2:
                        dayRange = w8.l_2.g;
                        break;
                    case 3:
                        dayRange = w8.l_2.m;
                        break;
                    case 4:
                        dayRange = w8.l_2.n;
                        break;
                    case 5:
                        dayRange = w8.l_2.o;
                        break;
                    case 6:
                        dayRange = w8.l_2.p;
                        break;
                    case 7:
                        dayRange = w8.l_2.q;
                        break;
                    case 8:
                        dayRange = w8.l_2.r;
                        break;
                    case 9:
                        dayRange = w8.l_2.s;
                        break;
                    case 10:
                        dayRange = w8.l_2.t;
                        break;
                    case 11:
                        dayRange = w8.l_2.u;
                        break;
                    case 12:
                        dayRange = w8.l_2.v;
                        break;
                    default:
                        dayRange = new w8.l_2(rangeLength);
                        break;
                }
            } else {
                dayRange = w8.l_2.w;
            }
        } else {
            dayRange = w8.l_2.x;
        }

        // The list starts with the anchor day itself, then dayRange.c + 1 further days. With c = 2
        // it holds four entries.
        ArrayList daysList = new ArrayList();

        daysList.add(day);
        this.selectedDay = day;

        w8.b_2 currentbeginDay = new w8.b_2(dayStart.m(), dayStart.l());

        // Inclusive bound, so the loop runs c + 1 times.
        for (int i = 0; i <= dayRange.c; ++i) {
            daysList.add(currentbeginDay);
            currentbeginDay = currentbeginDay.u(1);
        }
        this.days = daysList;
    }
}
