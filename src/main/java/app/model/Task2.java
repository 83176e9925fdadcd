package app.model;

import android.os.AsyncTask;

import app.actions.list.ListItem;
import app.schedule.ScheduleParam;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Mutable holder with public fields and no constructor, so every object, list and map field starts
 * null until assigned. The accessors cover only some fields and add no checks, so writing a field
 * directly and using its setter have the same effect.
 */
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

    public long expiresAt;
    public long elapsedMillis;
    public long id;
    public long parentId;
    public long goalId;
    public long roleId;
    public long createdAt;
    public long updatedAt;

    public float ratio = 0.0F;
    public List<Attachment> links;
    public List<EventSchedule> schedules;
    public List<ListItem> listItems;
    public List<Calendar> reminderDates;
    public List<Calendar> completedDates;
    public List<Long> relatedIds;
    public List<AsyncTask> runningTasks;
    public Map<String, ScheduleParam> options;
    public List<Task2> children;

    /**
     * Returns the stored Calendar itself, not a copy, so changing the returned object changes this
     * task's end date.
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
     * Returns the live map, which may be null; changes made through it are changes to this task.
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
     * Children are Task2 objects too, so the tree can nest to any depth. The list is null until
     * set.
     */
    public final List<Task2> getChildren() {
        return this.children;
    }

    public final void setKey(final String key) {
        this.key = key;
    }

    /**
     * Keeps the caller's Calendar reference; later changes the caller makes to it show through
     * getEndDate.
     */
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
     * Stores the caller's list itself, so later changes to that list show through getChildren.
     */
    public final void setChildren(final List<Task2> children) {
        this.children = children;
    }
}
