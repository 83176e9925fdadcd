/*
 * Base journey record of names, dates, counts and child lists, with getters and setters over its
 * public fields. Identity rests on only three numbers, id, distance and updatedAt, which both
 * equals and hashCode read. getTags, getSegments and getSections are left non-final, and
 * DetailedJourney and FullJourney override them to return their own lists.
 */
package app.model2;

import java.util.Calendar;
import java.util.List;

public class Journey {
    public long id;
    public String name;
    public String code;
    public String description;
    public String notes;
    public int status;
    public String location;
    public Calendar startDate;
    public Calendar endDate;
    public Calendar arrivalDate;
    public Calendar deadline;
    public Calendar modifiedDate;
    public int rating;
    public long distance;
    public int count;
    public long createdAt;
    public long updatedAt;
    public List<ActionRepeat> sections;
    public List<Leg> segments;
    public List<Journey> children;
    public List<TimeSlot> tags;

    public List<TimeSlot> getTags() {
        return tags;
    }

    public Journey() {
    }

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getCode() {
        return code;
    }

    public List<Leg> getSegments() {
        return segments;
    }

    public List<ActionRepeat> getSections() {
        return sections;
    }

    public final Calendar getEndDate() {
        return endDate;
    }

    public final Calendar getStartDate() {
        return startDate;
    }

    public final String getNotes() {
        return notes;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setDistance(long distance) {
        this.distance = distance;
    }

    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public final void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public final void setNotes(String notes) {
        this.notes = notes;
    }

    public int hashCode() {
        // Sums the three identity fields in long arithmetic before the cast. For example, id 1,
        // distance 2 and updatedAt 3 give 31 × 6 = 186; larger results keep only their low 32
        // bits.
        return (int)(31L * (id + distance + updatedAt));
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object != null && this.getClass() == object.getClass()) {
            Journey journey = (Journey)object;
            return this.id == journey.id && this.distance == journey.distance && this.updatedAt == journey.updatedAt;
        } else {
            return false;
        }
    }
}
