/*
 * Base summary with an id, code, name, region, count, level, and start and end calendars. Equality
 * requires the exact same class and equal name, code and region, each compared by value with two
 * nulls counting as a match. hashCode mixes id and name the same way Record's does. Several
 * setters store under other field names, and three of them change equality.
 */
package app.model2;

import app.converter.DateConverter;
import java.util.Date;

import java.util.Calendar;

public class Summary {

    public long id;
    public String code;
    public String name;
    public String region;
    public int count;
    public int level;
    public Calendar start;
    public Calendar end;

    public Summary() {
    }

    public final long getId() {
        return id;
    }

    public final int hashCode() {
        // For id 2 and name "a", whose String hash is 97, the result is 31 × 33 + 97 = 1120.
        int i = (int) (31 + id);
        String s = name;
        return 31 * i + (s == null ? 0 : s.hashCode());
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && obj.getClass() == getClass()) {
            Summary summary = (Summary) obj;
            if (name == null && summary.name != null || name != null && summary.name == null) {
                return false;
            }
            if (name != null && !name.equals(summary.name)) {
                return false;
            }
            if (code == null && summary.code != null || code != null && summary.code == null) {
                return false;
            }
            if (code != null && !code.equals(summary.code)) {
                return false;
            }
            if (region == null && summary.region != null || region != null && summary.region == null) {
                return false;
            }
            if (region != null && !region.equals(summary.region)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public void setCreationTime(Date creationTime) {
        this.start = DateConverter.toCalendar(creationTime);
    }

    /**
     * Fills code, which equals compares. setImagePath fills region and setLabel fills name, which
     * equals (and, for name, hashCode) also read.
     */
    public void setDescription(String description) {
        this.code = description;
    }

    /**
     * Stores into count, which plays no part in equality.
     */
    public void setDragPosition(int dragPosition) {
        this.count = dragPosition;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.region = imagePath;
    }

    public void setLabel(String label) {
        this.name = label;
    }

    public void setProgress(int progress) {
        this.level = progress;
    }

    public void setUpdateTime(Date updateTime) {
        this.end = DateConverter.toCalendar(updateTime);
    }
}
