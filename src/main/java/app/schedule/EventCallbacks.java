/*
 * Declares two callbacks that receive a list of EventRecord objects, one for when events are
 * loaded and one for when they change.
 */
package app.schedule;

import app.model.EventRecord;
import java.util.List;

public interface EventCallbacks {
    void onEventsLoaded(List<EventRecord> eventRecordList);
    void onEventsChanged(List<EventRecord> eventRecordList);
}
