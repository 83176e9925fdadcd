/*
 * Holds the data-access layer for actions: abstract reads and writes over ACTIONS and its
 * done-event and reminder rows, plus concrete methods that chain them. saveActionDone, resetAction
 * and removeActionDones each pair a change to the action row with a change to its done events, and
 * decide which count to report. findActions builds filtered SQL as text and passes it to
 * runActionQuery. cachedActions is public mutable state that cacheActions overwrites as a whole.
 */
package app.action;

import androidx.sqlite.db.SimpleSQLiteQuery;
import app.bootstrap.DateTimeUtils;
import app.model2.DetailedJourney;
import app.model2.Event;
import app.model2.FullJourney;
import app.model2.Journey;
import app.model2.TimeSlot;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class ActionDao extends EntityWriter<Journey> {

	/** The actions an import replaced last, kept after their rows are deleted. */
	public final List<Journey> cachedActions = new ArrayList<>();

	public void cacheActions(final List<Journey> actions) {
		cachedActions.clear();
		cachedActions.addAll(actions);
	}

	public abstract int countActions();

	public abstract int countAllActions();

	public abstract int countScheduledActions();

	public abstract int updateActionRepeat(final long actionId, final long repeatId, final long oldRepeatId,
			final Calendar updateTime);

	/**
	 * Returns the new row id; saveActionDone treats a result of 0 as nothing inserted.
	 */
	public abstract long insertActionDone(final TimeSlot actionDone);

	public abstract int updateActionTime(final long actionId,
			final Calendar time);

	public abstract int updateActionCompletionTime(final long actionId,
			final Calendar time);

	public abstract int markActionPending(final long actionId,
			final Calendar time);

	public abstract List<Long> insertActionReminders(final List<Event> actionReminders);

	public abstract List<Long> insertActionDones(final List<TimeSlot> actionDones);

	public abstract List<DetailedJourney> getActionViewsByTimeBlock(String blockId);

	public abstract int markActionsCompleted(final long[] actionIds,
			final Calendar timeCompleted);

	public abstract void deleteRemindersByAction(final long actionId);

	public abstract void deleteAllReminders();

	public abstract int deleteActions(final List<Long> actionIds);

	public abstract int deleteActionDones(final List<Long> actionDoneIds);

	public abstract void updateScheduleWindows(final List<Long> actionIds,
			final Calendar startDate, final Calendar updateTime);

	public abstract void updateScheduleWindow(final long actionId,
			final Calendar startDate, final Calendar updateTime);

	public abstract int deleteAction(final long actionId);

	public abstract int clearActionDones(final long actionId);

	public abstract int countDoneEvents(final List<Long> actionIds);

	public abstract List<DetailedJourney> getAllActionViews();

	public abstract List<DetailedJourney> getActionViewsByRole(final long roleId);

	public abstract List<DetailedJourney> getActionViewsByIds(final List<Long> actionIds);

	public abstract DetailedJourney getActionViewById(final long id);

	public abstract DetailedJourney getActionViewByRepeat(final long repeatId);

	public abstract List<DetailedJourney> getLooseActionViews();

	public abstract List<DetailedJourney> getRepeatsAllByDate(final String selectedDate,
			final String dateOnly);

	public abstract List<DetailedJourney> getSchedulesAllByDate(final String selectedDate,
			final String dateOnly);

	public abstract List<DetailedJourney> runActionQuery(final SimpleSQLiteQuery query);

	public abstract List<DetailedJourney> getActionViewsByGoal(final long goalId);

	public abstract List<DetailedJourney> getActionViewsByGoalName(final String goalName);

	public abstract List<DetailedJourney> getActionViewsByName(final String actionName);

	public abstract List<DetailedJourney> getActionViewsByNameAndTypes(final String actionName,
			final int[] actionTypeFilters);

	public abstract List<DetailedJourney> getActionViewsByNameAndGoal(final String actionName,
			final long goalId, final String goalName);

	public abstract List<DetailedJourney> getActionViewsByFilterRange(final String startDate,
			final String endDate, final long roleId, final long goalId);

	public abstract List<TimeSlot> getActionDoneEventsByAction(final long actionId);

	public abstract List<Event> getRemindersByAction(final String actionId);

	public abstract List<Journey> getActionsByGoal(final long goalId);

	public abstract List<Journey> getActionsByName(final String actionName);

	public abstract List<FullJourney> getAllFullActions();

	public abstract List<FullJourney> getFullActionsByGoal(final long goalId);

	public abstract DetailedJourney getLastActionView();

	public abstract List<Journey> getActionsByRole(final long roleId);

	public abstract List<DetailedJourney> getActionViewsByParent(final long parentId);

	public abstract int markActionCompleted(final long actionId,
			final Calendar timeCompleted);

	public abstract void insertReminders(final List<Event> actionReminders);

	public abstract int updateActionDetails(final long actionId, final String name,
			final String type, final String notes, final long goalId, final long roleId,
			final Calendar scheduleStart, final Calendar scheduleEnd, final Calendar updateTime,
			final long parentId, final String timeBlockId, final String timeBlockValue,
			final long priority);

	public abstract void updateScheduleAndTimeBlock(final long actionId,
			final Calendar startDate, final String timeBlockId, final Calendar updateTime);

	public abstract void unlinkTimeblock(final long timeBlockId, final Calendar updateTime);

	public abstract int updateActionRoleAndGoal(final long actionId, final long roleId,
			final long goalId, final Calendar updateTime);

	public abstract void linkActions(final long targetId, final List<Long> actionIds);

	public abstract DetailedJourney findActionView(final long actionId);

	public abstract List<DetailedJourney> findByNameAndCode(final String actionName, final String type);

	public abstract List<DetailedJourney> findByNameRoleAndCode(final String actionName, final long goalId, final String type);

	public abstract List<FullJourney> findChildren(final long parentId);

	public abstract List<Journey> findChildJourneys(final long parentId);

	public abstract Journey findTrainingGoal();

	public abstract int getMaxChildStatus();

	public abstract List<DetailedJourney> getByType(final String type);

	public abstract int updateDragPositions(final long[] actionIds, final Calendar updateTime);

	public abstract List<Event> loadEventsForDate(final String date);

	public abstract List<DetailedJourney> loadPlannedActions();

	/** The goal's actions under the filters, as the goal view's filter asks for them; see findActions. */
	public final List<DetailedJourney> getTasksForGoal(final long goalId, final String[] goalFilters) {
		return findActions(goalId, goalFilters);
	}

	public final List<DetailedJourney> findActions(final long goalId, final String[] goalFilters) {
		// The goal id is the only bound argument, because the filter clauses are fixed SQL text,
		// so this list ends up with zero or one entries.
		final List<Object> allArgs = new ArrayList<Object>();
		boolean hasFilters = true;
		boolean hasCondition = false;
		final boolean hasGoal;
		String query;
		if (goalId > 0L) {
			query = "select actions.*,COALESCE(actionRepeats.repeats,0) AS repeatsCount, 0 AS isCheckListItem FROM ( SELECT actions.*,goal.GOAL_NAME as goalName,role.ROLE_NAME as roleName FROM ACTIONS actions    LEFT JOIN GOALS goal ON goal.GOAL_ID=actions.GOAL_ID    LEFT JOIN ROLES Role ON role.ROLE_ID=goal.ROLE_ID WHERE" + " actions.GOAL_ID=?";
			allArgs.add(Long.valueOf(goalId));
			hasGoal = true;
		} else {
			query = "select actions.*,COALESCE(actionRepeats.repeats,0) AS repeatsCount, 0 AS isCheckListItem FROM ( SELECT actions.*,goal.GOAL_NAME as goalName,role.ROLE_NAME as roleName FROM ACTIONS actions    LEFT JOIN GOALS goal ON goal.GOAL_ID=actions.GOAL_ID    LEFT JOIN ROLES Role ON role.ROLE_ID=goal.ROLE_ID";
			hasGoal = false;
		}
		// a lone overdue filter adds no SQL condition
		if (goalFilters == null || goalFilters.length <= 0
				|| goalFilters.length == 1 && "OVERDUE_ACTIONS".equalsIgnoreCase(goalFilters[0])) {
			// With no clause-producing filters, the query keeps only the goal condition, or has no
			// WHERE at all, and returns every matching action.
			hasFilters = false;
		}
		// With a goal, the OR-joined filters are wrapped in AND( ... ) so that an OR cannot escape
		// the goal condition and match other goals' actions.
		if (hasGoal) {
			if (hasFilters) {
				query = query + " AND(";
			}
		} else if (hasFilters) {
			query = query + " WHERE";
		}
		if (goalFilters != null) {
			//status OVERDUE_ACTIONS is processed separately
			for (int i = 0; i < goalFilters.length; i++) {
				final String actionTypeFilter = goalFilters[i];
				// in-progress actions add no SQL condition, nor an OR
				if ("INPROGRESS_ACTIONS".equalsIgnoreCase(actionTypeFilter)) {
					continue;
				}
				if (!"OVERDUE_ACTIONS".equalsIgnoreCase(actionTypeFilter)) {
					if (hasCondition) {
						query = query + " OR";
					}
					hasCondition = true;

					// Scheduled means a start date together with a time block, or any repeat row;
					// the IS_ACTIVE=0 test applies to that whole parenthesised group.
					if ("SCHEDULED_ACTIONS".equalsIgnoreCase(actionTypeFilter)) {
						query = query + " ((SCHEDULE_START_DATE_UTC IS NOT NULL " +
								" AND SCHEDULE_START_DATE_UTC <> '')AND (TIME_BLOCK_ID IS NOT NULL AND TIME_BLOCK_ID<>'')" +
								"  OR ACTION_ID IN( SELECT DISTINCT ACTION_ID FROM ACTIONS_REPEATS))" +
								"AND IS_ACTIVE=0";
					} else if ("UNSCHEDULED_ACTIONS".equalsIgnoreCase(actionTypeFilter)) {
						// An action with only one of start date and time block matches neither
						// this clause nor the scheduled one.
						query = query + " ((SCHEDULE_START_DATE_UTC IS "+" NULL " +
								" OR SCHEDULE_START_DATE_UTC = '') AND (TIME_BLOCK_ID IS NULL OR TIME_BLOCK_ID='')" +
								" AND ACTION_ID NOT IN( SELECT DISTINCT ACTION_ID FROM ACTIONS_REPEATS))" +
								" AND IS_ACTIVE=0";
					} else if ("COMPLETED_ACTIONS".equalsIgnoreCase(actionTypeFilter)) {
						// IS_ACTIVE=1 is what CompleteActionStatement writes, and
						// UncompleteActionStatement sets it back to 0.
						query = query + " IS_ACTIVE=1";
					} else if ("REPEATING_ACTIONS".equalsIgnoreCase(actionTypeFilter)) {
						// Inside the OR chain this reads as (ACTION_ID IN ...) AND IS_ACTIVE=0,
						// since AND binds tighter than OR.
						query = query + " ACTION_ID IN( SELECT DISTINCT ACTION_ID " +
								"FROM ACTIONS_REPEATS) AND IS_ACTIVE=0";
					} else if ("INPROGRESS_ACTIONS".equalsIgnoreCase(actionTypeFilter)) {
						// in-progress actions add no SQL condition
					}
				}
			}
		}
		// A lone INPROGRESS_ACTIONS, or OVERDUE_ACTIONS plus INPROGRESS_ACTIONS, adds no clause
		// and would leave a bare WHERE or AND(; 1=1 keeps the SQL valid and matches every row.
		if (hasFilters && !hasCondition) {
			query = query + " 1=1";
		}
		// The closing parenthesis is added only when AND( was opened. The subquery sorts by drag
		// position, and COALESCE turns the null repeat count of an action with no ACTIONS_REPEATS
		// rows into 0.
		final String queryBase = (hasGoal && hasFilters ? query + " )" : query) + "    ORDER BY ACTION_DRAG_POSITION) actions LEFT JOIN (select ACTION_ID as actionId,count(ACTION_REPEAT_ID) as repeats" +
				" FROM ACTIONS_REPEATS GROUP by ACTION_ID)" + " actionRepeats ON actionRepeats.actionId=actions.ACTION_ID";
		// Example: goalId 5 with COMPLETED_ACTIONS and REPEATING_ACTIONS gives WHERE
		// actions.GOAL_ID=? AND( IS_ACTIVE=1 OR ACTION_ID IN(...) AND IS_ACTIVE=0 ) with args [5].
		return runActionQuery(new SimpleSQLiteQuery(queryBase, allArgs.toArray()));
	}

	/**
	 * When completed is true, the action is marked complete at the done event's day; otherwise
	 * only its update time moves to now.
	 */
	public int saveActionDone(final Journey action, final TimeSlot actionDone, final boolean completed) {
		if (completed) {
			markActionCompleted(action.id, actionDone.day);
		} else {
			updateActionTime(action.id, DateTimeUtils.getUtcNow());
		}
		// The result reflects only the insert: 1 if insertActionDone returned a nonzero id, else
		// 0, whatever the row update counted.
		return insertActionDone(actionDone) != 0L ? 1 : 0;
	}

	/**
	 * Returns the pending update's row count, not the number of done events cleared; the events
	 * are cleared even when no action row matched.
	 */
	public int resetAction(final long actionId) {
		final int updated = markActionPending(actionId, DateTimeUtils.getUtcNow());
		clearActionDones(actionId);
		return updated;
	}

	public int removeActionDones(final Journey action, final List<Long> actionDoneIds, final boolean pending) {
		final long deletedCount = deleteActionDones(actionDoneIds);
		int updated;
		if (pending) {
			updated = markActionPending(action.id, DateTimeUtils.getUtcNow());
		} else {
			updated = updateActionTime(action.id, DateTimeUtils.getUtcNow());
		}
		// Reports 0 only when neither step changed anything. Example: 0 rows updated with 3 events
		// deleted gives 1, and with 0 deleted it stays 0; a nonzero update count is returned
		// unchanged.
		if (updated == 0) {
			if (deletedCount != 0L) {
				updated = 1;
			} else {
				updated = 0;
			}
		}
		return updated;
	}

	/**
	 * On update the result is updateActionDetails' affected-row count widened to long, not an id;
	 * only the insert path goes through insertAndReturnId.
	 */
	public long saveAction(final boolean update, final Journey action) {
		if (update) {
			// Journey fields carry action columns: code is the type, description the notes,
			// createdAt the goal, updatedAt the role, arrivalDate and modifiedDate the schedule,
			// endDate the update time, distance the parent, notes and location the time block,
			// rating the priority.
			return updateActionDetails(action.id, action.name, action.code, action.description,
					action.createdAt, action.updatedAt, action.arrivalDate, action.modifiedDate,
					action.endDate, action.distance, action.notes, action.location, action.rating);
		}
		return insertAndReturnId(action);
	}

	/**
	 * Changes the caller's Journey: for an insert its id is reset to 0 before writeAndReturnId
	 * runs.
	 */
	public long storeAction(final boolean update, final Journey action) {
		if (!update) {
			// A zero id is what InsertActionAdapter's nullif(?, 0) turns into NULL, letting SQLite
			// choose a fresh row id.
			action.id = 0L;
		}
		return writeAndReturnId(update, action);
	}

	public void replaceReminders(final long actionId, final List<Event> actionReminders, final boolean clearExisting) {
		if (clearExisting) {
			if (actionId != 0L) {
				deleteRemindersByAction(actionId);
			} else {
				// An actionId of 0 names no action, so clearing deletes every reminder of every
				// action.
				deleteAllReminders();
			}
		}
		// Runs whether or not anything was cleared, so with clearExisting false the new reminders
		// are added beside the old ones.
		insertReminders(actionReminders);
	}

}
