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
    public List<String> doneDates;
    public String ids;
    public String types;
    public long roleId;
    public long linkedRoleId;
    // The editor reads these as the time block's goal and role; nothing sets them, so they stay -1
    // ("none", the editor's own default) and its repeat sheet lists every block.
    public long goalId = -1L;
    public long pendingGoalId = -1L;
    public int priority;

    /**
     * The chip sheets and the role/goal picker fill id, type and text or label; ScheduleBuilder
     * fills code, fieldType and text; the editor reads value, key or type, and label or text. Each
     * unset name takes the value set under the other, and the param is returned.
     */
    public ScheduleParam unify() {
        value = value != null ? value : id != null ? id : code;
        id = id != null ? id : value;
        type = type != null ? type : key != null ? key : fieldType;
        key = key != null ? key : type;
        label = label != null ? label : text;
        text = text != null ? text : label;
        return this;
    }
}
