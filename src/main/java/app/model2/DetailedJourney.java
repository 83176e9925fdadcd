/*
 * Extends Journey with a headline, subheadline, priority, repeat and rank values and its own
 * segment and section lists, which the overriding getters return in place of Journey's lists. Most
 * setters have names that differ from the field they fill, and many write into inherited Journey
 * fields, turning each Date into a Calendar through DateConverter. Equality and hashing stay
 * Journey's, fixed by final overrides, and Journey's exact-class check means a DetailedJourney
 * never equals a plain Journey.
 */
package app.model2;

import app.converter.DateConverter;
import java.util.Date;

import java.util.List;

public class DetailedJourney extends Journey {

    public String roleName;
    public String subheadline;
    public int priority;
    public int repeatCount;
    public int rank;
    public String extraInfo;

    public List<Leg> detailedSegments;
    public List<ActionRepeat> actionRepeats;

    public DetailedJourney() {
    }

    /**
     * Returns detailedSegments, not Journey.segments, so a list stored in the inherited field is
     * not seen through this getter.
     */
    public final List<Leg> getSegments() {
        return detailedSegments;
    }

    public final List<ActionRepeat> getSections() {
        return actionRepeats;
    }

    public final String getHeadline() {
        return roleName;
    }

    public final String getSubheadline() {
        return subheadline;
    }

    public final int hashCode() {
        return super.hashCode();
    }

    public final boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * Writes the inherited distance, which Journey's equals and hashCode read, so change it only
     * while the object is not a key in a hash-based collection.
     */
    public void setApprovalItem(long approvalItem) {
        this.distance = approvalItem;
    }

    public void setCategory(String category) {
        this.code = category;
    }

    public void setCompletionPoint(Date completionPoint) {
        this.deadline = DateConverter.toCalendar(completionPoint);
    }

    public void setCreationTime(Date creationTime) {
        this.startDate = DateConverter.toCalendar(creationTime);
    }

    public void setDetailedSections(List<ActionRepeat> detailedSections) {
        this.actionRepeats = detailedSections;
    }

    public void setDetailedSegments(List<Leg> detailedSegments) {
        this.detailedSegments = detailedSegments;
    }

    /**
     * Stores into the inherited status; no position field exists.
     */
    public void setDragPosition(int dragPosition) {
        this.status = dragPosition;
    }

    public void setEndTime(Date endTime) {
        this.modifiedDate = DateConverter.toCalendar(endTime);
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Also affects equality, because updatedAt is the third field that Journey's equals and
     * hashCode compare.
     */
    public void setForeignId(long foreignId) {
        this.updatedAt = foreignId;
    }

    public void setGoalAccomplished(int goalAccomplished) {
        this.priority = goalAccomplished;
    }

    public void setHeadline(String headline) {
        this.roleName = headline;
    }

    public void setMaxCount(int maxCount) {
        this.repeatCount = maxCount;
    }

    public void setNote(String note) {
        this.description = note;
    }

    public void setOwnerId(long ownerId) {
        this.createdAt = ownerId;
    }

    /**
     * Fills the inherited rating; the priority field declared here is set by setGoalAccomplished
     * instead.
     */
    public void setPriority(int priority) {
        this.rating = priority;
    }

    public void setProgress(int progress) {
        this.count = progress;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setStartTime(Date startTime) {
        this.arrivalDate = DateConverter.toCalendar(startTime);
    }

    public void setSubheadline(String subheadline) {
        this.subheadline = subheadline;
    }

    public void setTaskName(String taskName) {
        this.notes = taskName;
    }

    public void setTaskToken(String taskToken) {
        this.location = taskToken;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public void setUpdateTime(Date updateTime) {
        this.endDate = DateConverter.toCalendar(updateTime);
    }
}
