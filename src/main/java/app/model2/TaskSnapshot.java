package app.model2;

/**
 * A saved copy of a task list; each Entry is one task as it stood, which
 * AppUtils.buildTaskRecords turns into TaskRecords.
 */
public final class TaskSnapshot {

    public static final class Entry {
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
        public int targetCount;
        public int completedCount;
        public int priority;
        public int position;
    }
}
