/*
 * Reloads and redraws the calendar adapter's days when a settings change matches firstDayOfWeek,
 * firstSelectedDay or lastSelectedDay; events for any other key are ignored. Each event must be a
 * CalendarStore.ChangeFilter, or the cast fails.
 */
package app.actions.list;

import java.util.Objects;

import app.calendar.CalendarStore;
import io.reactivex.functions.Consumer;

public final class SettingsChangeListener implements Consumer {
   public final CalendarAdapter2 presenter;

   @Override
   public final void accept(Object event) {
      CalendarAdapter2 p = this.presenter;
      CalendarStore.ChangeFilter change = (CalendarStore.ChangeFilter)event;
      Objects.requireNonNull(p);
      if (change.matches("firstDayOfWeek") || change.matches("firstSelectedDay") || change.matches("lastSelectedDay")) {
         p.reloadDays();
         p.refreshView();
      }

   }

   public SettingsChangeListener(CalendarAdapter2 presenter) {
      super();
      this.presenter = presenter;
   }
}
