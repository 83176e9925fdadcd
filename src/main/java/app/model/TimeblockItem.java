/*
 * A mutable holder whose fields each task fills selectively; it does no checking or conversion,
 * and its three getters, for start time, end time and name, return the raw fields as stored, null
 * included.
 */
package app.model;

import java.util.Calendar;

/**
 * Request and result of the time-block tasks (TimeBlockLoadTask, TimeblockSaveTask,
 * ReminderScheduleTask) and the row the time-block screens show. action carries the verb,
 * flag/forwardMode "EMPTY_FRWD" marks an empty result.
 */
public final class TimeblockItem {
    public String action;
    public String operation;
    public String kind;
    public String flag;
    public String requestMode;
    public String forwardMode;
    public String eventType;
    public String actionType;

    /**
     * The ids here are Strings, while the owner, role and goal links further down are longs.
     */
    public String id;
    public String timeblockId;
    public String name;
    public String title;
    public String swapTitle;
    public String targetTitle;
    public String targetId;
    public String timeblockName;
    public String code;
    public String startTime;
    public String endTime;
    public String endText;
    public String type;
    public String mode;
    public String labelType;
    public String label;
    public String colorLabel;
    public String displayMode;
    public String description;
    public String summary;
    public String status;
    public String region;
    public String iconName;
    public String icon;
    public String imageUrl;
    public String imagePath;
    public String timeblockImagePath;
    public String linkUrl;
    public String ringtone;
    public String notificationRingtone;
    public String roleName;
    public String goalName;
    public String groupTitle;
    public String ownerLabel;
    public String ownerName;
    public String selection;
    public String value;
    public String time;
    public String day;
    public String repeat;
    public String repeatUntil;
    public String reminder;
    public String tagLabel;
    public String location;
    public String creator;
    public String updated;
    public String color;
    public String notes;

    /**
     * Unset long and int fields read as 0 and unset booleans as false, so a reader cannot tell 0
     * or false apart from a value never set.
     */
    public long result;
    public long ownerId;
    public long roleId;
    public long goalId;
    public long actionId;
    public long linkedId;
    public long templateId;
    public long lastModified;
    public long groupId;
    public long parentId;
    public long filterId;
    public long startMillis;

    public int count;
    public int sortOrder;
    public int position;
    public int priority;
    public int level;
    public int sequence;
    public int readAloud;

    public boolean active;
    public boolean archived;
    public boolean locked;
    public boolean flagged;
    public boolean allDay;
    public boolean expanded;
    public boolean hit;
    public boolean timed;
    public boolean favorite;
    public boolean completed;
    public boolean remindMe;
    public boolean hasBlob;

    /**
     * Boxed, so unlike the int fields it stays null until set.
     */
    public Integer ownerDetail;
    /**
     * These Calendars and archives stay null until a task fills them.
     */
    public Calendar reminderTime;
    public Calendar date;
    public BackupArchive archive;
    public BackupArchive template;
    public BackupArchive scheduleItem;

    /**
     * Returns the field as stored, possibly null; no formatting or parsing happens here.
     */
    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }
}
