/*
 * Translates an activity log type number into four parallel views of it: a string resource for its
 * description, a drawable resource for its icon, a category code and an action name. It also turns
 * an action name back into its number. All five methods share one numbering, so for any single
 * type a caller gets matching text, icon and grouping; for example type 11 yields
 * time_block_edited_activity_log_desc, ic_edit_small, "TIME_BLOCK" and "TIMEBLOCK_EDITED". Each
 * lookup is a chain of exact equality tests with one match per input, and the class keeps no
 * state.
 */
package app.model;

import io.torlatia.effectiveone.R;

import java.util.Objects;

// Activity log types are numbered 1..25; any other number throws.
public final class ActivityLogTypes {
    /**
     * Every number from 1 to 25 has its own description resource, so unlike the icon lookup no two
     * types share a result; for example type 4 returns the schedule text and type 5 the
     * removed-schedule text.
     */
    public static int getDescriptionResId(final int type) {
        // Tests run from 1 upward and each number matches one branch only, so reordering them
        // changes speed but not results; a negative type simply fails every test.
        if (type == 1) {
            return R.string.task_done_activity_log_desc;
        }
        if (type == 2) {
            return R.string.task_undone_activity_log_desc;
        }
        if (type == 3) {
            return R.string.task_removed_activity_log_desc;
        }
        if (type == 4) {
            return R.string.task_schedule_activity_log_desc;
        }
        if (type == 5) {
            return R.string.task_removed_schedule_activity_log_desc;
        }
        if (type == 6) {
            return R.string.task_edited_activity_log_desc;
        }
        if (type == 7) {
            return R.string.task_assigned_activity_log_desc;
        }
        if (type == 8) {
            return R.string.task_moved_activity_log_desc;
        }
        if (type == 9) {
            return R.string.purpose_edited_activity_log_desc;
        }
        if (type == 10) {
            return R.string.time_block_added_activity_log_desc;
        }
        if (type == 11) {
            return R.string.time_block_edited_activity_log_desc;
        }
        if (type == 12) {
            return R.string.time_block_removed_activity_log_desc;
        }
        if (type == 13) {
            return R.string.role_done_activity_log_desc;
        }
        if (type == 14) {
            return R.string.role_undone_activity_log_desc;
        }
        if (type == 15) {
            return R.string.role_removed_activity_log_desc;
        }
        if (type == 16) {
            return R.string.role_edited_activity_log_desc;
        }
        if (type == 17) {
            return R.string.goal_done_activity_log_desc;
        }
        if (type == 18) {
            return R.string.goal_undone_activity_log_desc;
        }
        if (type == 19) {
            return R.string.goal_removed_activity_log_desc;
        }
        if (type == 20) {
            return R.string.goal_edited_activity_log_desc;
        }
        if (type == 21) {
            return R.string.goal_moved_activity_log_desc;
        }
        if (type == 22) {
            return R.string.goal_marked_fav_activity_log_desc;
        }
        if (type == 23) {
            return R.string.template_added_activity_log_desc;
        }
        if (type == 24) {
            return R.string.template_edited_activity_log_desc;
        }
        if (type == 25) {
            return R.string.template_removed_activity_log_desc;
        } else {
            // `throw null` makes Java raise a NullPointerException, so an out-of-range type such
            // as 0 or 26 surfaces as that exception and not as IllegalArgumentException; the other
            // three number lookups end the same way.
            throw null;
        }
    }

    /**
     * Icons are shared between types, so this mapping cannot be reversed: types 3, 12, 15, 19 and
     * 25 all return ic_delete, types 1, 7, 13 and 17 return ic_done_icon, and types 6, 9, 11, 16,
     * 20 and 24 return ic_edit_small.
     */
    public static int getIconResId(final int type) {
        if (type == 1) {
            return R.drawable.ic_done_icon;
        }
        if (type == 2) {
            return R.drawable.ic_undo;
        }
        if (type == 3) {
            return R.drawable.ic_delete;
        }
        if (type == 4) {
            return R.drawable.ic_event_available;
        }
        if (type == 5) {
            return R.drawable.ic_event_busy;
        }
        if (type == 6) {
            return R.drawable.ic_edit_small;
        }
        if (type == 7) {
            return R.drawable.ic_done_icon;
        }
        if (type == 8) {
            return R.drawable.ic_goal;
        }
        if (type == 9) {
            return R.drawable.ic_edit_small;
        }
        if (type == 10) {
            return R.drawable.ic_add_blue;
        }
        if (type == 11) {
            return R.drawable.ic_edit_small;
        }
        if (type == 12) {
            return R.drawable.ic_delete;
        }
        if (type == 13) {
            return R.drawable.ic_done_icon;
        }
        if (type == 14) {
            return R.drawable.ic_undo;
        }
        if (type == 15) {
            return R.drawable.ic_delete;
        }
        if (type == 16) {
            return R.drawable.ic_edit_small;
        }
        if (type == 17) {
            return R.drawable.ic_done_icon;
        }
        if (type == 18) {
            return R.drawable.ic_undo;
        }
        if (type == 19) {
            return R.drawable.ic_delete;
        }
        if (type == 20) {
            return R.drawable.ic_edit_small;
        }
        if (type == 21) {
            // Type 21 is the only type whose icon is not an ic_ drawable.
            return R.drawable.roles_goals_appbar_icon_selected;
        }
        if (type == 22) {
            return R.drawable.ic_star_filled;
        }
        if (type == 23) {
            return R.drawable.ic_add_blue;
        }
        if (type == 24) {
            return R.drawable.ic_edit_small;
        }
        if (type == 25) {
            return R.drawable.ic_delete;
        } else {
            throw null;
        }
    }

    /**
     * Categories cover contiguous runs of numbers: 1-8 TASK_TYPE, 9 PURPOSE_TITLE, 10-12
     * TIME_BLOCK, 13-16 ROLE, 17-22 GOAL and 23-25 TEMPLATE. A new type needs a branch here and in
     * the other four methods, or each lookup that misses it will throw.
     */
    public static String getCategory(final int type) {
        if (type == 1) {
            return "TASK_TYPE";
        }
        if (type == 2) {
            return "TASK_TYPE";
        }
        if (type == 3) {
            return "TASK_TYPE";
        }
        if (type == 4) {
            return "TASK_TYPE";
        }
        if (type == 5) {
            return "TASK_TYPE";
        }
        if (type == 6) {
            return "TASK_TYPE";
        }
        if (type == 7) {
            return "TASK_TYPE";
        }
        if (type == 8) {
            return "TASK_TYPE";
        }
        if (type == 9) {
            // Type 9 is the only member of the PURPOSE_TITLE category.
            return "PURPOSE_TITLE";
        }
        if (type == 10) {
            return "TIME_BLOCK";
        }
        if (type == 11) {
            return "TIME_BLOCK";
        }
        if (type == 12) {
            return "TIME_BLOCK";
        }
        if (type == 13) {
            return "ROLE";
        }
        if (type == 14) {
            return "ROLE";
        }
        if (type == 15) {
            return "ROLE";
        }
        if (type == 16) {
            return "ROLE";
        }
        if (type == 17) {
            return "GOAL";
        }
        if (type == 18) {
            return "GOAL";
        }
        if (type == 19) {
            return "GOAL";
        }
        if (type == 20) {
            return "GOAL";
        }
        if (type == 21) {
            return "GOAL";
        }
        if (type == 22) {
            return "GOAL";
        }
        if (type == 23) {
            return "TEMPLATE";
        }
        if (type == 24) {
            return "TEMPLATE";
        }
        if (type == 25) {
            return "TEMPLATE";
        } else {
            throw null;
        }
    }

    /**
     * Each number gets a distinct name, and fromName maps it back: 21 gives "GOAL_MOVED", which
     * fromName turns into 21 again. Time-block names are spelled TIMEBLOCK_ here while the
     * category code is TIME_BLOCK, so the two strings cannot be compared or used as prefixes
     * interchangeably.
     */
    public static String getActionName(final int type) {
        if (type == 1) {
            return "TASK_DONE";
        }
        if (type == 2) {
            return "TASK_UNDONE";
        }
        if (type == 3) {
            return "TASK_REMOVED";
        }
        if (type == 4) {
            return "TASK_RESCHEDULED";
        }
        if (type == 5) {
            return "TASK_SCHEDULE_REMOVED";
        }
        if (type == 6) {
            return "TASK_EDITED";
        }
        if (type == 7) {
            return "TASK_ASSIGNED";
        }
        if (type == 8) {
            return "TASK_MOVED_TO_GOAL";
        }
        if (type == 9) {
            return "PURPOSE_EDITED";
        }
        if (type == 10) {
            return "TIMEBLOCK_ADDED";
        }
        if (type == 11) {
            return "TIMEBLOCK_EDITED";
        }
        if (type == 12) {
            return "TIMEBLOCK_REMOVED";
        }
        if (type == 13) {
            return "ROLE_DONE";
        }
        if (type == 14) {
            return "ROLE_UNDONE";
        }
        if (type == 15) {
            return "ROLE_REMOVED";
        }
        if (type == 16) {
            return "ROLE_EDITED";
        }
        if (type == 17) {
            return "GOAL_DONE";
        }
        if (type == 18) {
            return "GOAL_UNDONE";
        }
        if (type == 19) {
            return "GOAL_REMOVED";
        }
        if (type == 20) {
            return "GOAL_EDITED";
        }
        if (type == 21) {
            return "GOAL_MOVED";
        }
        if (type == 22) {
            return "GOAL_MARKED_FAV";
        }
        if (type == 23) {
            return "TEMPLATE_ADDED";
        }
        if (type == 24) {
            return "TEMPLATE_EDITED";
        }
        if (type == 25) {
            return "TEMPLATE_REMOVED";
        } else {
            throw null;
        }
    }

    /**
     * Exact inverse of getActionName over its 25 names. String.equals makes the match
     * case-sensitive and whitespace-sensitive, so "task_done" or "TASK_DONE " falls through to the
     * exception.
     */
    public static int fromName(final String name) {
        // A null name stops here with a NullPointerException carrying the message "Name is null",
        // so the failure has a clear message instead of arising from the first equals call.
        Objects.requireNonNull(name, "Name is null");
        if (name.equals("TASK_DONE")) {
            return 1;
        }
        if (name.equals("TASK_UNDONE")) {
            return 2;
        }
        if (name.equals("TASK_REMOVED")) {
            return 3;
        }
        if (name.equals("TASK_RESCHEDULED")) {
            return 4;
        }
        if (name.equals("TASK_SCHEDULE_REMOVED")) {
            return 5;
        }
        if (name.equals("TASK_EDITED")) {
            return 6;
        }
        if (name.equals("TASK_ASSIGNED")) {
            return 7;
        }
        if (name.equals("TASK_MOVED_TO_GOAL")) {
            return 8;
        }
        if (name.equals("PURPOSE_EDITED")) {
            return 9;
        }
        if (name.equals("TIMEBLOCK_ADDED")) {
            return 10;
        }
        if (name.equals("TIMEBLOCK_EDITED")) {
            return 11;
        }
        if (name.equals("TIMEBLOCK_REMOVED")) {
            return 12;
        }
        if (name.equals("ROLE_DONE")) {
            return 13;
        }
        if (name.equals("ROLE_UNDONE")) {
            return 14;
        }
        if (name.equals("ROLE_REMOVED")) {
            return 15;
        }
        if (name.equals("ROLE_EDITED")) {
            return 16;
        }
        if (name.equals("GOAL_DONE")) {
            return 17;
        }
        if (name.equals("GOAL_UNDONE")) {
            return 18;
        }
        if (name.equals("GOAL_REMOVED")) {
            return 19;
        }
        if (name.equals("GOAL_EDITED")) {
            return 20;
        }
        if (name.equals("GOAL_MOVED")) {
            return 21;
        }
        if (name.equals("GOAL_MARKED_FAV")) {
            return 22;
        }
        if (name.equals("TEMPLATE_ADDED")) {
            return 23;
        }
        if (name.equals("TEMPLATE_EDITED")) {
            return 24;
        }
        if (name.equals("TEMPLATE_REMOVED")) {
            return 25;
        } else {
            // Unlike the number lookups, an unknown name raises IllegalArgumentException, and the
            // given name is appended to the message so the bad value shows in the error.
            throw new IllegalArgumentException("No enum constant io.torlatia.effectiveone.dto.ActivityLogType.".concat(name));
        }
    }
}
