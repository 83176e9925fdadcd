/*
 * Adds remarks, an event list and a tag list to DetailedJourney. getTags returns tagList rather
 * than the tags field inherited from Journey.
 */
package app.model2;

import java.util.List;

public final class FullJourney extends DetailedJourney {
    public String remarks;
    public List<Event> eventList;
    public List<TimeSlot> tagList;

    public final List<TimeSlot> getTags() {
        return tagList;
    }

    public final String getRemarks() {
        return remarks;
    }

    public FullJourney() {
    }
}
