/*
 * Serializable tour entry for the app's lists, with dates, distance, labels, flags and a sortName.
 * It also provides raw Comparator classes that order tours by priority, end date, start date or
 * sortName, each in both directions. Every comparator casts its arguments to Tour, so a list
 * holding any other ListItem type fails with a ClassCastException. The date and name comparators
 * put null values first when ascending and last when descending. The tour's own compareTo treats
 * all tours as equal, while equals and hashCode rest on id, deltaMillis and distanceMeters.
 */
package app.model2;

import app.actions.ActionList;
import app.actions.list.ListItem;
import app.ads.AdItem;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public final class Tour implements ListItem, Serializable {

    public long id;
    public String label;
    public String code;
    public Calendar startDate;
    public Calendar endDate;
    public Calendar createdAt;
    public long deltaMillis;
    public long distanceMeters;
    public String kind;
    public String title;
    public String region;
    public String address;
    public String owner;
    public String email;
    public String note;
    public String tag;
    public String sortName; // For sorting
    public int rank;
    public int score;
    public int priority;
    public boolean published;
    public boolean active;
    public boolean enabled;
    public boolean selectedFlag;
    public long goalId;
    public long roleId;
    public int sequence;
    public String displayMode;
    public Calendar createdDate;
    public Calendar date;
    public String parentName;
    public String colorLabel;
    public String timeBlockText;

    public Tour() {
    }

    public static final class PriorityAscComparator implements Comparator {
        public int compare(Object object, Object object1) {
            ListItem listItem = (ListItem) object;
            ListItem listItem1 = (ListItem) object1;
            int i = ((Tour) (listItem)).priority;
            int j = ((Tour) (listItem1)).priority;
            // Ascending: priorities 2 and 5 give -1, so 2 sorts first. Returning an explicit -1, 0
            // or 1, unlike subtracting, cannot overflow.
            return i != j ? ((int) (i >= j ? 1 : -1)) : 0;
        }
    }

    public static final class PriorityDescComparator implements Comparator {
        public int compare(Object object, Object object1) {
            ListItem listItem = (ListItem) object;
            ListItem listItem1 = (ListItem) object1;
            // Reads the second argument's priority into i, which reverses the order: with
            // priorities 2 and 5 the result is 1, so 5 sorts before 2.
            int i = ((Tour) (listItem1)).priority;
            int j = ((Tour) (listItem)).priority;
            return i != j ? ((int) (i > j ? 1 : -1)) : 0;
        }
    }

    public static final class EndAscComparator implements Comparator {

        public int compare(Object object, Object object1) {
            ListItem selectedlistItem = (ListItem) object;
            ListItem listItem = (ListItem) object1;
            Calendar end1 = ((Tour)selectedlistItem).endDate;
            Calendar end2 = ((Tour)listItem).endDate;

            // A null end date sorts before any set one; two set dates compare by their millisecond
            // instants through Calendar.compareTo.
            return end1 == null && end2 == null ? 0 : end1 != null && end2 == null ? 1 : end1 == null && end2 != null ? -1 : end1.compareTo(end2);
        }
    }


    public static final class EndDescComparator implements Comparator {

        public int compare(Object object, Object object1) {
            ListItem selectedlistItem = (ListItem) object;
            ListItem listItem = (ListItem) object1;
            Calendar end1 = ((Tour)selectedlistItem).endDate;
            Calendar end2 = ((Tour)listItem).endDate;

            // Reverses both the null rule and the argument order, so the latest set dates come
            // first and nulls go last.
            return end1 == null && end2 == null ? 0 : end1 != null && end2 == null ? -1 : end1 == null && end2 != null ? 1 : end2.compareTo(end1);
        }
    }


    public static final class StartAscComparator implements Comparator {

        public int compare(Object object, Object object1) {
            ListItem selectedlistItem = (ListItem) object;
            ListItem listItem = (ListItem) object1;
            Calendar start1 = ((Tour)selectedlistItem).startDate;
            Calendar start2 = ((Tour)listItem).startDate;

            // Applies EndAscComparator's rule to startDate: nulls first, then the earliest start.
            return start1 == null && start2 == null ? 0 : start1 != null && start2 == null ? 1 : start1 == null && start2 != null ? -1 : start1.compareTo(start2);
        }
    }





    public static final class StartDescComparator implements Comparator {

        public int compare(Object object, Object object1) {
            ListItem selectedlistItem = (ListItem) object;
            ListItem listItem = (ListItem) object1;
            Calendar start1 = ((Tour)selectedlistItem).startDate;
            Calendar start2 = ((Tour)listItem).startDate;

            // Latest start first, with null start dates placed after all set ones.
            return start1 == null && start2 == null ? 0 : start1 != null && start2 == null ? -1 : start1 == null && start2 != null ? 1 : start2.compareTo(start1);
        }
    }

    public static final class NameAscComparator implements Comparator {

        public int compare(Object object, Object object1) {
            ListItem selectedlistItem = (ListItem) object;
            ListItem listItem = (ListItem) object1;
            String name1 = ((Tour)selectedlistItem).sortName;
            String name2 = ((Tour)listItem).sortName;

            // Compares sortName, not title or label, ignoring case, so "rome" and "Rome" tie;
            // nulls sort first.
            return name1 == null && name2 == null ? 0 : name1 != null && name2 == null ? 1 : name1 == null && name2 != null ? -1 : name1.compareToIgnoreCase(name2);
        }
    }


    public static final class NameDescComparator implements Comparator {

        public int compare(Object object, Object object1) {
            ListItem selectedlistItem = (ListItem) object;
            ListItem listItem = (ListItem) object1;
            String name1 = ((Tour)selectedlistItem).sortName;
            String name2 = ((Tour)listItem).sortName;

            // Reverse case-insensitive order of sortName, with nulls last.
            return name1 == null && name2 == null ? 0 : name1 != null && name2 == null ? -1 : name1 == null && name2 != null ? 1 : name2.compareToIgnoreCase(name1);
        }
    }

    public int compareTo(ListItem object) {
        ListItem listItem = (ListItem) object;
        // Every pair compares equal, so any real ordering has to come from one of the comparators
        // above.
        return 0;
    }

    public ActionList getActions() {
        return null;
    }

    public AdItem getDetails() {
        return null;
    }

    public List<?> getChildren() {
        return null;
    }

    public boolean isExpandable() {
        return false;
    }

    public int hashCode() {
        // Adds id, deltaMillis and distanceMeters in long arithmetic before multiplying: id 1,
        // deltaMillis 0 and distanceMeters 10 give 31 × 11 = 341.
        return (int) (31L * (id + deltaMillis + distanceMeters));
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object != null && Tour.class == object.getClass()) {
            Tour tour = (Tour) object;
            return this.id == tour.id && this.deltaMillis == tour.deltaMillis && this.distanceMeters == tour.distanceMeters;
        } else {
            return false;
        }
    }
}
