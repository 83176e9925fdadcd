/*
 * A plain mutable holder with public fields and no checks; callers set only the fields their verb
 * needs, and the two methods just stamp marker strings onto action or flag.
 */
package app.model;

import android.os.AsyncTask;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Request and result of the goal tasks (GoalLoadTask, GoalSaveTask, DeleteGoalTask) and the
 * goal presenters. action carries the verb.
 */
public final class GoalItem {
    public String action;
    public String operation;
    public String operationType;
    public String requestType;
    public String args;
    public String saveMode;
    public String flag;

    /**
     * These ids are primitive longs, so an unset id reads as 0.
     */
    public long id;
    public long goalId;
    public long roleId;
    public long targetId;
    public long fromId;
    public long toId;
    public long taskId;
    public long timeblockId;
    public long count;
    public long position;

    public String name;
    public String status;
    public String goal;
    public String goalName;
    public String roleName;
    public String type;
    public String code;
    public String owner;
    public String region;
    public String label;
    public String nickname;
    public String address;
    public String path;
    public String details;
    public String startText;
    public String timestamp;
    public String specific;
    public String measurable;
    public String attainable;
    public String achievable;
    public String relevant;
    public String timebound;
    public String timeBound;

    public int version;
    public int weight;
    public int rank;
    public int level;
    public int sortOrder;
    public int state;
    public int goalType;
    public int favourite;
    public int loopId;
    public int itemId;
    public boolean completed;

    /**
     * These reference fields start null, so a reader must check them before use.
     */
    public Calendar startDate;
    public Calendar createdAtLocal;
    public app.model2.Trip.Segment goalDetail;
    public List<app.actions.list.ListItem> items;
    public List<app.actions.list.ListItem> roles;
    public List<AsyncTask> tasks;

    /**
     * Overwrites any verb already in action and leaves every other field as it was.
     */
    public final void markClearAndSave() {
        this.action = "CLEAR_AND_SAVE_ALL_FOR_REPORT";
    }

    /**
     * Records the empty marker in flag, not action, so a verb set earlier survives.
     */
    public final void markEmpty() {
        this.flag = "EMPTY_FRWD";
    }
}
