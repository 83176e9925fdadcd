/*
 * A mutable row whose setters store values straight into fields, except the two Date setters,
 * which convert through DateConverter into UTC Calendars, with null staying null.
 */
package app.model2;

import app.converter.DateConverter;
import java.util.Date;

import java.util.Calendar;

/**
 * A row of ACTIONS_REPEATS: how an action repeats (type and data), until when, in which time
 * block, and its position among the action's repeats.
 */
public class ActionRepeat {

    public long id;
    public long actionId;
    public String repeatType;
    public String repeatDays;
    public String untilType;
    public String untilValue;
    public String timeBlockId;
    public String timeBlockTime;
    /**
     * Both Calendars are in UTC when they are set through the Date setters.
     */
    public Calendar startDate;
    public Calendar actionRepeatUpdateTimeUtc;
    public int actionRepeatOrder;

    public ActionRepeat() {
    }

    /**
     * The creation time lands in startDate; there is no separate creation field.
     */
    public void setCreationTime(Date creationTime) {
        this.startDate = DateConverter.toCalendar(creationTime);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.actionRepeatOrder = order;
    }

    /**
     * The project id is stored as actionId; there is no separate project field.
     */
    public void setProjectId(long projectId) {
        this.actionId = projectId;
    }

    public void setRepeatTypeId(String repeatTypeId) {
        this.repeatType = repeatTypeId;
    }

    /**
     * The repeat-type value is stored in repeatDays.
     */
    public void setRepeatTypeVal(String repeatTypeVal) {
        this.repeatDays = repeatTypeVal;
    }

    public void setTimeBlockDataVal(String timeBlockDataVal) {
        this.timeBlockTime = timeBlockDataVal;
    }

    public void setTimeBlockId(String timeBlockId) {
        this.timeBlockId = timeBlockId;
    }

    public void setUntilTypeId(String untilTypeId) {
        this.untilType = untilTypeId;
    }

    public void setUntilTypeVal(String untilTypeVal) {
        this.untilValue = untilTypeVal;
    }

    /**
     * A null Date clears the update time, since DateConverter returns null for null.
     */
    public void setUpdateTime(Date updateTime) {
        this.actionRepeatUpdateTimeUtc = DateConverter.toCalendar(updateTime);
    }
}
