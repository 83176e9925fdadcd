package app.schedule;

import java.util.List;

/**
 * Key/value option: held in Task2.options and BackupArchive.summaries, and shown as a chip in the
 * bottom sheets.
 */
public final class ScheduleParam implements java.io.Serializable {
    public String id;
    public String key;
    public String type;
    public String kind;
    public String fieldType;
    public String parentId;
    public String value;
    public String text;
    public String code;
    public String content;
    public String subject;
    public String title;
    public String label;
    public String description;
    public String detail;
    public String extra;
    public String colorLabel;
    public String displayMode;
    public String startTime;
    public String endTime;
    public String startValue;
    public String endValue;
    public String time;
    public List<String> doneDates;
    public String ids;
    public String types;
    public long roleId;
    public long linkedRoleId;
    public long goalId;
    public long pendingGoalId;
    public int priority;
}
