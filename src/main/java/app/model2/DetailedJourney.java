package app.model2;

import java.util.List;

public class DetailedJourney extends Journey {

    public String headline;
    public String subheadline;
    public int priority;
    public int maxCount;
    public int rank;
    public String extraInfo;

    public List<Leg> detailedSegments;
    public List<ActionRepeat> detailedSections;

    public DetailedJourney() {
    }

    /**
     * Returns detailedSegments, not the inherited segments field; getSections does the same with
     * detailedSections.
     */
    public final List<Leg> getSegments() {
        return detailedSegments;
    }

    public final List<ActionRepeat> getSections() {
        return detailedSections;
    }

    public final String getHeadline() {
        return headline;
    }

    public final String getSubheadline() {
        return subheadline;
    }

    /**
     * Final delegation fixes the inherited id, distance and updatedAt rule for every subclass.
     */
    public final int hashCode() {
        return super.hashCode();
    }

    public final boolean equals(Object obj) {
        return super.equals(obj);
    }
}
