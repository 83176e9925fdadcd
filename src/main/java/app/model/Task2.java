/*
 * Wide mutable record for one task that several layers share. It holds identity and content
 * fields, dates both as Calendar objects and as longs, request fields that say what a caller wants
 * done, and fields the day and week views fill in. No method derives or checks anything: each
 * accessor reads or writes one field. Each date, count and name is stored independently of its
 * look-alikes, so setting one never updates another.
 */
package app.model;

import android.os.AsyncTask;

import app.actions.list.ListItem;
import app.schedule.ScheduleParam;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public final class Task2 {
    public String category;
    public String code;
    public String color;
    public String description;
    public String iconName;
    public String key;
    public String label;
    public String name;
    public String owner;
    public String title;
    public String notes;
    public String summary;
    public String subtitle;
    public String url;
    public String location;

    public Calendar startDate;
    public Calendar endDate;
    public Calendar scheduledDate;
    public Calendar createdDate;
    public Calendar updatedDate;
    public Calendar dueDate;
    public Calendar reminderDate;
    public Calendar completedDate;

    public int typeId;
    /**
     * These four counters are set to 0 explicitly, which is also the default Java gives the other
     * int fields; nothing in this class changes them.
     */
    public int attempts = 0;
    public int count;
    public int weight;
    public int errorCount = 0;
    public int retries = 0;
    public int priority;
    public int version;
    public int skipCount = 0;
    public int sequence;
    public int sortOrder;
    public int position;
    public int duration;
    public int progress;
    public int level;

    public boolean pinned;
    public boolean starred;
    public boolean selected;
    public boolean expanded;
    public boolean hidden;
    public boolean done;
    public boolean recurring;
    public boolean editable;
    public boolean locked;
    public boolean flagged;
    public boolean archived;

    /**
     * These long times sit alongside the Calendar fields above; for example createdAt and
     * createdDate are not kept in step by this class.
     */
    public long expiresAt;
    public long elapsedMillis;
    public long id;
    public long parentId;
    public long goalId;
    public long roleId;
    public long createdAt;
    public long updatedAt;

    /**
     * ratio is a float separate from the int donePercent below, and nothing here computes one from
     * the other.
     */
    public float ratio = 0.0F;
    /**
     * The list and map fields start null, so readers must check or assign them first. links,
     * reminders, alerts and sections hold Attachment rows, while schedules and repeats hold
     * EventSchedule rows.
     */
    public List<Attachment> links;
    public List<EventSchedule> schedules;
    public List<ListItem> listItems;
    public List<Calendar> reminderDates;
    public List<Calendar> completedDates;
    public List<Long> relatedIds;
    /**
     * This class only stores these AsyncTask references; it never starts or cancels one.
     */
    public List<AsyncTask> runningTasks;
    public Map<String, ScheduleParam> options;

    // Request fields: the verb and how the caller wants the result.
    public String action;
    public String operation;
    public String requestType;
    public String requestMode;
    public String forwardMode;
    public String requestContext;
    public String source;
    public String reference;
    public String referenceId;
    public boolean batched;
    public boolean silent;
    public boolean showFeedback;
    public boolean grouped;
    public boolean groupByTimeblock;
    public boolean includeOverdue;
    public boolean loadOverdue;
    /**
     * These date parts are plain ints with no range checks, and day and dayOfMonth are two
     * separate fields.
     */
    public int year;
    public int month;
    public int dayOfMonth;
    public int day;
    /**
     * timeBlock is an int, while timeBlockId and timeBlockTime below are strings; the three are
     * not linked.
     */
    public int timeBlock;
    public int resultPosition;
    public int syncStatus;
    public long actionId;
    public long targetActionId;
    public long targetElapsedMillis;
    public long reminderId;
    public long repeatId;
    public long startMillis;
    public long creationTime;
    public long updateTime;
    public long creatorId;
    public long modifierId;
    public long sizeBytes;
    public long timestamp;
    public long quota;
    public Calendar date;
    public Calendar selectedDate;
    public Calendar doneDate;
    public Calendar modifiedDate;
    public Calendar scheduleStart;
    public Calendar scheduleEnd;
    public Calendar repeatStartDate;
    public List<Long> ids;
    public List<Long> actionIds;
    public List<Calendar> dates;
    public List<AsyncTask> dependentThreads;

    // The task as the day and week views show it.
    public String type;
    public String goalName;
    public String parentName;
    public String parentKey;
    public String extraInfo;
    public String timeBlockId;
    public String timeBlockTime;
    public String pastedDates;
    public String doneEvents;
    /**
     * These counts are stored, not computed: totalCount is not derived from scheduledCount and
     * unscheduledCount, and donePercent is not derived from doneCount.
     */
    public int scheduledCount;
    public int unscheduledCount;
    public int doneCount;
    public int totalCount;
    public int donePercent;
    public List<EventSchedule> repeats;
    public List<Attachment> reminders;
    public List<Attachment> alerts;
    public List<Attachment> sections;
    public List<ListItem> tags;
    /**
     * subItems and subActions are distinct lists; getChildren, setChildren and setSubActions all
     * use subActions only.
     */
    public List<Task2> subItems;
    public List<Task2> subActions;

    /**
     * Returns the stored Calendar itself, not a copy; Calendar is mutable, so a caller that
     * changes it changes this task's end date.
     */
    public final Calendar getEndDate() {
        return this.endDate;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getNotes() {
        return this.notes;
    }

    /**
     * Returns the map itself, so entries a caller adds or removes change this task's options; it
     * is null until assigned.
     */
    public final Map<String, ScheduleParam> getOptions() {
        return this.options;
    }

    public final Calendar getScheduledDate() {
        return this.scheduledDate;
    }

    public final String getName() {
        return this.name;
    }

    public final String getCategory() {
        return this.category;
    }

    public final int getTypeId() {
        return this.typeId;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Children are the subActions list: setChildren(list) followed by getChildren() returns that
     * same list, and setSubActions has the same effect.
     */
    public final List<Task2> getChildren() {
        return this.subActions;
    }

    /**
     * Writes the string type field; the int typeId is set by setTypeId, and the two stay
     * independent.
     */
    public final void setType(final String type) {
        this.type = type;
    }

    public final void setRequestMode(final String requestMode) {
        this.requestMode = requestMode;
    }

    public final void setForwardMode(final String forwardMode) {
        this.forwardMode = forwardMode;
    }

    public final void setPosition(final int position) {
        this.position = position;
    }

    public final void setSubActions(final List<Task2> subActions) {
        this.subActions = subActions;
    }

    public final void setKey(final String key) {
        this.key = key;
    }

    public final void setEndDate(final Calendar endDate) {
        this.endDate = endDate;
    }

    public final void setDuration(final int duration) {
        this.duration = duration;
    }

    public final void setDescription(final String description) {
        this.description = description;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final void setTypeId(final int typeId) {
        this.typeId = typeId;
    }

    public final void setLabel(final String label) {
        this.label = label;
    }

    /**
     * Alias of setSubActions: it replaces the list reference and leaves subItems untouched.
     */
    public final void setChildren(final List<Task2> children) {
        this.subActions = children;
    }
}
