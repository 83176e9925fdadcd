package app.model2;

/**
 * One task of a task list under parentId, with its progress as a rounded-up percentage.
 */
public final class TaskRecord {
    public long parentId;
    public String name;
    public String description;
    public String type;
    public String status;
    public String startTime;
    public String endTime;
    public String color;
    public String icon;
    public String reminder;
    public String notes;
    public String category;
    public long createdAt;
    public long updatedAt;
    public float completionPercent;
    public int targetCount;
    public int completedCount;
    public int priority;
    public int position;
}
