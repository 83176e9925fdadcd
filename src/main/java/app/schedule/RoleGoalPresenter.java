/*
 * Builds list rows that pair each role with the goals it owns, for role lists and single-role
 * detail screens. A goal belongs to a role when the goal's size field equals the role's id. Active
 * goals first pass through filterOutTrainingGoals, which reads a cached setting through a
 * TimeblockPresenter and may drop training goals. buildRoleGoalRows calls buildRoleWithGoals once
 * per role. That method maps the role to a Trip and each owned goal to a Segment, and can then
 * overlay task details.
 */
package app.schedule;

import app.action.GoalDao;
import app.action.RoleDao;
import app.actions.list.ListItem;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.model.GoalItem;
import app.model.Task2;
import app.model2.ExtendedRecord;
import app.model2.ExtendedSummary;
import app.model2.Query;
import app.model2.Trip;
import app.model2.Trip.Segment;
import app.reminders.ReminderHelper;
import app.ads.AdItem;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RoleGoalPresenter implements ContextProvider {

    public final GoalDao goalDao =
            DatabaseManager.getDatabase(EffectiveOne.getContext(), false,
                    null, null, null).getRoleDao();
    public final RoleDao roleDao =
            DatabaseManager.getDatabase(EffectiveOne.getContext(), false,
                    null, null, null).getRoleAssignmentDao();

    /**
     * Used only for its static settings cache, which every TimeblockPresenter instance shares.
     */
    public final TimeblockPresenter timeblockPresenter = new TimeblockPresenter();
    public final ScheduleBuilder roleGoalMapper = new ScheduleBuilder();

    public RoleGoalPresenter() {
    }

    public RoleGoalPresenter(GoalView GoalView) {
    }

    public RoleGoalPresenter(GoalListView goalListView) {
    }

    public final GoalItem createRoleGoalsModel() {

        GoalItem goalItem = new GoalItem();
        // A null task map is passed, so these rows never get task-derived details.
        List<ListItem> sectionItemList = buildRoleGoalRows(roleDao.getAllSummaries(), filterOutTrainingGoals(goalDao.getActive()), null);
        goalItem.items = sectionItemList;

        return goalItem;
    }

    /**
     * Returns the input list unchanged unless the first row of the DISABLE_USER_TRAINING category
     * has the keyword "YES". A null input is returned as null.
     */
    public final List<ExtendedRecord> filterOutTrainingGoals(List<ExtendedRecord> goalsList) {

        boolean skipUserTraining = false;
        // On a cache miss this call can block until the settings table has rows.
        List<Query> userTrainingSettingsList = timeblockPresenter.getCachedListForKey("DISABLE_USER_TRAINING");
        if (userTrainingSettingsList != null && userTrainingSettingsList.size() > 0 && "YES".equals(userTrainingSettingsList.get(0).keyword)) {
            skipUserTraining = true;
        }

        if (goalsList != null) {
            if (skipUserTraining) {
                List<ExtendedRecord> filteredGoalsList = new ArrayList<>();
                if (!goalsList.isEmpty()) {
                    for (ExtendedRecord item : goalsList) {
                        // Only a weight of exactly -2 is dropped. For example, weights 0, -1 and
                        // -2 keep the first two records.
                        if (item.weight != -2) {
                            filteredGoalsList.add(item);
                        }
                    }
                }
                // Filtering builds a new list, so the caller's list is never modified.
                goalsList = filteredGoalsList;
            }
        }

        return goalsList;
    }

    public final GoalItem buildRoleDetail(ReminderHelper reminderHelper, long roleId) {

        GoalItem intRoleGoalsModel = new GoalItem();
        // If no summary exists for the id, the role is null and the single row added below is
        // null.
        ExtendedSummary role = reminderHelper.dao.getSummaryById(roleId);

        List<ExtendedRecord> goalsList = filterOutTrainingGoals(goalDao.getSince(roleId));
        List<ListItem> sectionItemList = new ArrayList<>();
        sectionItemList.add(buildRoleWithGoals(goalsList, role, null));
        intRoleGoalsModel.items = sectionItemList;

        return intRoleGoalsModel;
    }

    /**
     * Returns null for a null role. Otherwise the Trip copies the role fields, and its content
     * holds a menu model whose id is the role id as text. The model counts as top level when the
     * role's score is 0.
     */
    public final Trip buildRoleWithGoals(List<ExtendedRecord> goalsList, ExtendedSummary role, Map<Long, Task2> taskGoalsMap) {

        Trip roleWithGoalsItem = null;
        if (role != null) {
            roleWithGoalsItem = new Trip();
            long roleId = role.id;
            roleWithGoalsItem.id = roleId;
            roleWithGoalsItem.name = role.name;
            roleWithGoalsItem.code = role.region;
            roleWithGoalsItem.rank = role.count;
            roleWithGoalsItem.adults = role.rank;
            roleWithGoalsItem.priority = role.level;
            roleWithGoalsItem.children = role.score;
            AdItem goalMenuItemModel = new AdItem();
            goalMenuItemModel.id = String.valueOf(roleId);
            goalMenuItemModel.name = role.name;
            goalMenuItemModel.topLevel = role.score == 0;
            goalMenuItemModel.region = role.region;
            goalMenuItemModel.visible = false;

            roleWithGoalsItem.content = goalMenuItemModel;
            List<Segment> goalList = new ArrayList<>();

            if (goalsList != null && !goalsList.isEmpty()) {
                for (ExtendedRecord goalItem : goalsList) {

                    // The goal's size field holds the id of its owning role. With role id 7, a
                    // goal with size 7 is added and one with size 9 is skipped.
                    long createdByRoleId = goalItem.size;

                    // add goals that belong to this role
                    if (roleId == createdByRoleId) {
                        Segment goalItemModel = new Segment();
                        // The segment keeps the goal id in startMillis and the owning role id in
                        // endMillis.
                        goalItemModel.startMillis = goalItem.id;
                        goalItemModel.endMillis = createdByRoleId;
                        goalItemModel.title = role.name;
                        goalItemModel.airlineCode = role.region;
                        goalItemModel.order = goalItem.height;
                        goalItemModel.seats = goalItem.width;
                        goalItemModel.origin = goalItem.mimeType;
                        goalItemModel.code = goalItem.name;

                        goalItemModel.sortKey = goalItem.rank;
                        // The start text is computed against the current time, so the same goal
                        // can show different text on different days.
                        goalItemModel.carrier = AppUtils.formatGoalStartText(DateTimeUtils.getNow(), goalItem.createdAt);

                        goalItemModel.duration = goalItem.weight;
                        goalItemModel.stops = goalItem.version;

                        goalItemModel.notes = goalItem.type;
                        goalItemModel.label = goalItem.owner == null ? null : goalItem.owner;
                        goalItemModel.color = goalItem.region;
                        goalItemModel.iconKey = goalItem.status;
                        goalItemModel.tagline = goalItem.label;
                        goalItemModel.flagCount = goalItem.quality;

                        // Task details apply only when the map holds an entry for this goal's id.
                        // They then overwrite the sortKey set from the goal's rank.
                        if (taskGoalsMap != null && taskGoalsMap.size() > 0) {
                            Task2 goalTask = taskGoalsMap.get(goalItem.id);
                            if (goalTask != null) {
                                applyGoalDetails(goalItemModel, goalTask);
                            }
                        }

                        goalList.add(goalItemModel);
                    }
                }
            } else {
                // Extras are created only when the goal list is null or empty. A non-empty list
                // with no matching goals leaves extras unset but still marks the content empty
                // below.
                roleWithGoalsItem.extras = new Trip.ExtraInfo();
            }

            // Marks the role as having no goals, whether the list was empty or none of its goals
            // matched the role.
            if (goalList.isEmpty()) {
                roleWithGoalsItem.content.empty = true;
            }
            roleWithGoalsItem.segments = goalList;

        }

        return roleWithGoalsItem;
    }

    /**
     * Copies retries, error count and skip count from the task onto the segment.
     */
    public final void applyGoalDetails(Segment goalItemModel, Task2 goalTask) {
        goalItemModel.minStops = goalTask.retries;
        goalItemModel.maxStops = goalTask.errorCount;
        goalItemModel.sortKey = goalTask.skipCount;
    }

    /**
     * Keeps the role order. A null role in the list yields a null row because buildRoleWithGoals
     * returns null for it.
     */
    public final List<ListItem> buildRoleGoalRows(List<ExtendedSummary> rolesList, List<ExtendedRecord> goalsList, Map<Long, Task2> taskGoalsMap) {

        List<ListItem> rolesWithGoalsList = new ArrayList<>();

        if (rolesList != null) {
            for (ExtendedSummary role : rolesList) {
                ListItem model = buildRoleWithGoals(goalsList, role, taskGoalsMap);
                rolesWithGoalsList.add(model);
            }
        }

        return rolesWithGoalsList;
    }

    /**
     * Unlike buildRoleWithGoals, this mapping fills both title and airlineCode from the goal's
     * nickname and takes endMillis straight from the goal's size. It leaves notes, label, color,
     * iconKey, tagline and flagCount unset and applies no task details.
     */
    public final Segment toGoalItem(ExtendedRecord goalItem) {
        Segment goalItemModel = new Segment();
        goalItemModel.startMillis = goalItem.id;
        goalItemModel.endMillis = goalItem.size;
        goalItemModel.title = goalItem.nickname;
        goalItemModel.airlineCode = goalItem.nickname;
        goalItemModel.seats = goalItem.width;
        goalItemModel.order = goalItem.height;
        goalItemModel.origin = goalItem.mimeType;
        goalItemModel.code = goalItem.name;

        goalItemModel.sortKey = goalItem.rank;
        goalItemModel.carrier = AppUtils.formatGoalStartText(DateTimeUtils.getNow(), goalItem.createdAt);

        goalItemModel.duration = goalItem.weight;
        goalItemModel.stops = goalItem.version;

        return goalItemModel;
    }
}
