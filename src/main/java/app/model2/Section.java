/*
 * Groups list items and event records under one title and date, with expanded and selected flags
 * for display.
 */
package app.model2;

import app.actions.list.ListItem;
import app.model.EventRecord;
import java.util.Calendar;
import java.util.List;

public final class Section {
    public String title;
    public Calendar date;
    public List<ListItem> timeblocks;
    public List<EventRecord> notes;
    public boolean expanded;
    public boolean selected;

    public Section() {
    }
}
