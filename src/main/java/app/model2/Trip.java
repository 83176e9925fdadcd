/*
 * Generic list entry for a trip with party counts, a list of Segment entries, a rank and priority,
 * and an ExtraInfo action list. Segments are ordered by sortKey through Segment.SortKeyComparator.
 * getSortedSegments, getChildren and the copy constructor all sort the trip's segments list in
 * place before using it. The copy constructor builds a fresh list of copied segments, while
 * content and extras stay shared with the source. Trips compare by name ignoring case, and
 * RankComparator orders them by rank.
 */
package app.model2;

import app.actions.ActionList;
import app.actions.list.ListItem;
import app.ads.AdItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class Trip<T> implements ListItem {

    public long id;
    public String name;
    public String code;
    public AdItem content;
    public int adults;
    public int children;
    public List<Segment> segments;
    public int priority;
    public int rank;
    public boolean visible;
    public ExtraInfo extras;

    public static final class RankComparator implements Comparator {
        public int compare(Object obj, Object obj1) {
           ListItem listItem = (ListItem) obj;
           ListItem listItem1 = (ListItem) obj1;

            // Ascending by rank, returning an explicit -1, 0 or 1; each argument must be a Trip or
            // the cast fails.
            return ((Trip)listItem).rank == ((Trip)listItem1).rank ? 0 : ((Trip)listItem).rank > ((Trip)listItem1).rank ? 1 : -1;
        }
    }

    public static final class Segment implements Comparable<Segment> {
        public long startMillis;
        public long endMillis;
        public String title;
        public String code;
        public String origin;
        public String airlineCode;
        public String color;
        public String notes;
        public String label;
        public String tagline;
        public String iconKey;
        public int order;
        public String carrier;
        public int stops;
        public int duration;
        public boolean refundable;
        public int seats;
        public int flagCount;
        public int minStops;
        public int maxStops;
        public int sortKey; // for sorting

        public Segment() {
            this.minStops = 0;
            this.maxStops = 0;
        }

        /**
         * The natural order is by code and is case-sensitive, which differs from the sortKey order
         * that getSortedSegments uses.
         */
        public int compareTo(Segment another) {
            Segment segment = (Trip.Segment)another;

            return code.compareTo(segment.code);
        }

        public static final class SortKeyComparator implements Comparator {
            public int compare(Object obj, Object obj1) {
                Segment s1 = (Trip.Segment) obj;
                Segment s2 = (Trip.Segment) obj1;
                // Ascending by sortKey: for keys 4 and 9 the result is -1, so 4 comes first.
                return s1.sortKey == s2.sortKey ? 0 : s1.sortKey > s2.sortKey ? 1 : -1;
            }
        }

        /**
         * Copies every field of the other segment, so the copy can be changed without touching the
         * source; strings are shared, since they are immutable.
         */
        public Segment(Segment otherSegment) {
            this.startMillis = otherSegment.startMillis;
            this.endMillis = otherSegment.endMillis;
            this.title = otherSegment.title;
            this.code = otherSegment.code;
            this.stops = otherSegment.stops;
            this.seats = otherSegment.seats;
            this.sortKey = otherSegment.sortKey;
            this.minStops = 0;
            this.maxStops = 0;
            this.duration = otherSegment.duration;
            this.origin = otherSegment.origin;
            this.order = otherSegment.order;
            this.carrier = otherSegment.carrier;
            this.minStops = otherSegment.minStops;
            this.maxStops = otherSegment.maxStops;
            this.refundable = otherSegment.refundable;
            this.notes = otherSegment.notes;
            this.label = otherSegment.label;
            this.color = otherSegment.color;
            this.iconKey = otherSegment.iconKey;
            this.tagline = otherSegment.tagline;
            this.airlineCode = otherSegment.airlineCode;
            this.flagCount = otherSegment.flagCount;
        }
    }

    public static final class ExtraInfo extends ActionList {
        public ExtraInfo() {
            super();
        }
    }

    /**
     * The role's goals as they stand, unsorted; callers may add to it.
     */
    public List getSegments() {
        return this.segments;
    }

    public List<Segment> getSortedSegments() {

        // Sorts the trip's own list in place, so every holder of that list sees the new order; the
        // list must not be null.
        Collections.sort(this.segments, new Segment.SortKeyComparator());

        return this.segments;
    }

    public int compareTo(ListItem another) {
        ListItem listItem = (ListItem) another;

        String mname = this.name;
        String anothername = ((Trip)listItem).name;
        // Needs a non-null name on this trip and a Trip argument. Case is ignored, so "oslo" and
        // "Oslo" compare as 0.
        return mname.compareToIgnoreCase(anothername);
    }

    public ActionList getActions() {
        return extras;
    }
    public List<?> getChildren() {
        // Performs the same in-place sort as getSortedSegments, so listing the children reorders
        // the segments.
        Collections.sort(this.segments, new Segment.SortKeyComparator());

        return this.segments;
    }
    public AdItem getDetails() {
        return content;
    }

    public boolean isExpandable() {
        // True for new trips, because the constructor sets visible, unless a copy source or a
        // caller has cleared it.
        return visible;
    }

    public Trip() {
        this.visible = true;
    }

    public Trip(Trip source) {
            this();
            this.id = source.id;
            this.name = source.name;
            this.code = source.code;
            this.adults = source.adults;
            this.children = source.children;
            this.rank = source.rank;
            this.priority = source.priority;
            this.visible = source.visible;
            this.segments = new ArrayList();
            // Calling getSortedSegments reorders the source's list as a side effect, and the
            // copy's segments come out in sortKey order.
            Iterator iterator = source.getSortedSegments().iterator();

            while (iterator.hasNext()) {
                Segment seg = (Segment) iterator.next();
                this.segments.add(new Segment(seg));
            }

            this.content = source.content;
            this.extras = source.extras;
    }
}
