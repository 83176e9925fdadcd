/*
 * Serializable holder for one calendar event; allDay is a boxed Boolean, so it may be null.
 */
package app.model;

import com.google.api.client.util.DateTime;

import java.io.Serializable;

public final class CalendarEvent implements Serializable {
    public String summary;
    public String description;

    public DateTime start;

    public Boolean allDay;

    public long updatedMillis;

    public boolean cancelled;
}
