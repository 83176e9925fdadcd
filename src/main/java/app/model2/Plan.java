/*
 * Plain plan record with codes, dates, flags, a count and a last-modified value; getId is its only
 * method that reads a field.
 */
package app.model2;

import java.util.Calendar;

public final class Plan {
    public long id;
    public String code;
    public String name;
    public String description;
    public Calendar startDate;
    public Calendar endDate;
    public String type;
    public int sortOrder;
    public String label;
    public String region;
    public boolean active;
    public boolean archived;
    public boolean locked;
    public int count;
    public long lastModified;

    public Plan() {
        // Sets the value a boolean field already defaults to, so a new plan starts not archived.
        this.archived = false;
    }

    public final long getId() {
        return id;
    }
}
