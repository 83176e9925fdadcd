/*
 * Runs goal writes off the main thread, with one branch per action string carried by the first
 * GoalItem. The branches save one goal, save its specific, measurable, attainable, relevant and
 * timebound fields, mark it completed or not, update positions and favourites, replace all goals
 * from a list, and check an action's goal. Goals and roles are reached through the
 * RoleGoalPresenter built for the given view, time blocks through a TimeblockPresenter, and task
 * views through a ScheduleBuilder. Several branches then call AppUtils.addNewConfig with a numeric
 * code and the goal id, and several call AppDataSeeder.collectGoalIds(null). onPostExecute hands
 * results to the GoalView only for SAVE_GOAL, CLEAR_AND_SAVE_ALL_FOR_REPORT and the two completion
 * actions.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.util.ArrayUtils;

import app.bootstrap.AppDataSeeder;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.model.GoalItem;
import app.model.Task2;
import app.model2.DetailedJourney;
import app.model2.ExtendedRecord;
import app.model2.Record;
import app.model2.Summary;
import app.schedule.GoalView;
import app.schedule.RoleGoalPresenter;
import app.schedule.ScheduleBuilder;
import app.schedule.TimeblockPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public final class GoalSaveTask extends AsyncTask<GoalItem, String, GoalItem> {
	public final WeakReference<Context> contextRef;
	public final boolean showProgress;
	public final GoalView goalView;
	public final RoleGoalPresenter goalManager;
	public final ScheduleBuilder criterionManager;
	public final TimeblockPresenter timeBlockManager;
	public AlertDialog progressDialog;

	public GoalSaveTask(Context context, boolean showProgressDialog, GoalView goalsView) {
		contextRef = new WeakReference<>(context);
		showProgress = showProgressDialog;
		goalView = goalsView;
		goalManager = new RoleGoalPresenter(goalView);
		criterionManager = new ScheduleBuilder();
		timeBlockManager = new TimeblockPresenter();
	}

	@Override
	public final void onPreExecute() {
		if (showProgress) {
			if (contextRef.get() != null) {
				progressDialog = AppUtils.createProgressDialog(contextRef.get(), -1, false, false);
				progressDialog.show();
			}
		}
	}

	@Override
	public final GoalItem doInBackground(GoalItem... param) {
		GoalItem result = null;
		// Stays -1 when a branch skips its write, so later id > 0 checks then fail.
		long id = -1;
		List<Summary> categories;

		if (param != null) {
			if (param.length > 0) {
				if ("SAVE_GOAL".equals(param[0].action)) {
					long roleId = param[0].roleId;
					Record goal = new Record();
					goal.id = param[0].goalId;
					goal.name = param[0].goalName;
					goal.code = param[0].code;
					// Without a role the goal goes to the first stored role
					if (roleId == 0L) {
						categories = goalManager.roleDao.getAllRecords();
						if (categories != null && categories.size() > 0) {
							roleId = categories.get(0).id;
						} else {
							roleId = 0L;
						}
					}
					// The goal's size field holds the resolved role id. It stays 0 when no role is
					// stored.
					goal.size = roleId;
					goal.version = param[0].version;
					goal.startDate = DateTimeUtils.getUtcNow();
					goal.code = param[0].code;
					// A nonzero goalId means an update of that goal. A new goal also gets
					// createdAt and a rank one past the current goal count.
					boolean existing = param[0].goalId != 0L;
					if (!existing) {
						goal.createdAt = DateTimeUtils.getUtcNow();
						goal.rank = goalManager.goalDao.countAll() + 1;
					}
					goal.endDate = DateTimeUtils.getUtcNow();
					id = goalManager.goalDao.upsertEntry(existing, goal);
					
					result = new GoalItem();
					result.id = id;
					// For a new goal, the caller learns its id from the upsert's return value.
					result.goalId = param[0].goalId != 0 ? param[0].goalId : id;
					result.flag = param[0].flag;
					result.action = param[0].action;

					// The config entry is added only for updates of an existing goal that reported
					// a positive id.
					if (0 != param[0].goalId && id > 0)  
						AppUtils.addNewConfig(contextRef.get(), 20, String.valueOf(param[0].goalId)); 
					AppDataSeeder.collectGoalIds(null);
				} else if ("SAVE_SMART_GOAL_CRITERIAN".equals(param[0].action)) {
					// Without a positive goalId nothing is written and id stays -1. No result is
					// returned, so the view is not called.
					if (param[0].goalId > 0) {
						id = goalManager.goalDao.insertDetailed(param[0].goalId, param[0].specific,
								param[0].measurable, param[0].attainable, param[0].relevant, param[0].timebound,
								DateTimeUtils.getUtcNow());						
					}
					
					if (0 != param[0].goalId && id > 0)  
						AppUtils.addNewConfig(contextRef.get(), 20, String.valueOf(param[0].goalId));
				} else if ("MARK_GOAL_COMPLETED".equals(param[0].action)) {
					final ExtendedRecord goalCounts = goalManager.goalDao.getRecordById(param[0].goalId);
					// The count runs only when the record's width equals its height. Otherwise id
					// stays -1, no time blocks are deleted and the view receives -1.
					if (goalCounts != null && goalCounts.width - goalCounts.height == 0) {
						id = goalManager.goalDao.countSince(param[0].goalId, DateTimeUtils.getUtcNow());
					}
					if (id > 0) {
						timeBlockManager.timeblockDao.deleteBefore(param[0].goalId, DateTimeUtils.getUtcNow());
					}

					result = new GoalItem();
					result.goalId = param[0].goalId;
					result.roleId = param[0].roleId;
					result.id = id;
					result.action = param[0].action;
					
					// Called whatever id came back, as is the matching call in
					// MARK_GOAL_INCOMPLETED.
					AppUtils.addNewConfig(contextRef.get(), 17, String.valueOf(param[0].goalId));
					AppDataSeeder.collectGoalIds(null);
				} else if ("MARK_GOAL_INCOMPLETED".equals(param[0].action)) {
					id = goalManager.goalDao.countBefore(param[0].goalId, DateTimeUtils.getUtcNow());
					if (id > 0) {
						timeBlockManager.timeblockDao.deleteAfter(param[0].goalId, DateTimeUtils.getUtcNow());
					}

					result = new GoalItem();
					result.goalId = param[0].goalId;
					result.roleId = param[0].roleId;
					result.id = id;
					result.action = param[0].action;
					
					AppUtils.addNewConfig(contextRef.get(), 18, String.valueOf(param[0].goalId));
					AppDataSeeder.collectGoalIds(null);
				} else if ("UPDATE_DRAG_POSITIONS".equals(param[0].action)) {
					// Passes goalId and position as a two-element array, with the current UTC
					// time. No result is built.
					goalManager.goalDao.deleteIds(new long[]{param[0].goalId, param[0].position},
							DateTimeUtils.getUtcNow());
				} else if ("MARK_FAVOURITE".equals(param[0].action)) {
					goalManager.goalDao.updateRange(param[0].goalId, param[0].id, param[0].name,
							DateTimeUtils.getUtcNow());
					
					AppUtils.addNewConfig(contextRef.get(), 22, String.valueOf(param[0].goalId));
				} else if ("CLEAR_AND_SAVE_ALL_FOR_REPORT".equals(param[0].action)) {
					// The tasks are read from param[0] before it may be removed. The goals are
					// replaced (every stored goal deleted) only once they have finished.
					List<AsyncTask> tasks = param[0].tasks;
					// A leading item flagged EMPTY_FRWD is not saved
					if ("EMPTY_FRWD".equalsIgnoreCase(param[0].flag))
						param = ArrayUtils.removeAll(param, param[0]);
					
					// A fixed-size list view over the remaining array. If only the EMPTY_FRWD item
					// was sent, the list is empty and replaceAll receives an empty goal list.
					List<GoalItem> goalItems = Arrays.asList(param);
					AppUtils.waitForTasks(tasks);
					ArrayList<Record> goals = new ArrayList<>();
					for (GoalItem item : goalItems) {
						Record goal = new Record();
						goal.size = item.roleId;
						goal.code = item.code;
						goal.name = item.name;
						goal.rank = item.sortOrder;
						goal.weight = item.state;
						goal.version = item.version;
						goal.type = item.type;
						goal.owner = item.owner;
						goal.region = item.region;
						goal.status = item.status;
						goal.label = item.label;
						Calendar startDate = item.startDate;
						if (startDate != null) {
							goal.startDate = DateTimeUtils.copyInUtc(startDate);
						} else {
							goal.startDate = DateTimeUtils.getUtcNow();
						}
						goal.createdAt = DateTimeUtils.getUtcNow();
						goal.endDate = DateTimeUtils.getUtcNow();
						long roleId = item.roleId;
						if (roleId == 0L) {
							// Resolve the role by name, else take the first stored role
							String roleName = item.roleName;
							// A role name that matches nothing leaves roleId at 0. The first
							// stored role is used only when no name is given.
							if (roleName != null && !roleName.isEmpty()) {
								categories = goalManager.roleDao.getByName(item.roleName);
								if (categories != null && categories.size() > 0) {
									roleId = categories.get(0).id;
								}
							} else {
								categories = goalManager.roleDao.getAllRecords();
								if (categories != null && categories.size() > 0) {
									roleId = categories.get(0).id;
								}
							}
							goal.size = roleId;
						}
						goals.add(goal);
					}
					// id is replaceAll's return. The result sets no flag or goalId, so
					// showAddGoalsResults gets whatever a new GoalItem holds for them.
					id = goalManager.goalDao.replaceAll(goals);

					result = new GoalItem();
					result.action = "CLEAR_AND_SAVE_ALL_FOR_REPORT";
					result.id = id;					
					AppDataSeeder.collectGoalIds(null);
				} else if ("CHECK_AND_MARK_GOAL_UNACCOMPLISHED".equals(param[0].action)) {
					if (criterionManager != null) {
						Task2 task = null;
						// position serves as the action id for this lookup and is returned as
						// result.goalId.
						DetailedJourney action = criterionManager.taskDao.getActionViewById(param[0].position);
						if (null != action) {
							task = new Task2();
							task.startMillis = action.createdAt;
							task.elapsedMillis = param[0].position;
							task.category = action.subheadline; 
							task.sizeBytes = action.updatedAt;
							task.sequence = action.priority;							 
						}
						
						if (null != task) {
							// Only an action with priority 1 triggers countBefore, with the
							// action's createdAt value as its first argument. onPostExecute does
							// not handle this result.
							if (task.sequence == 1) {
								id = goalManager.goalDao.countBefore(task.startMillis, DateTimeUtils.getUtcNow());
							}						
						}
					}

					result = new GoalItem();
					result.goalId = param[0].position;
					result.id = id;
					result.action = param[0].action;					
					AppDataSeeder.collectGoalIds(null);
				}
			}
		}
		return isCancelled() ? null : result;
	}
	
	@Override
	public final void onPostExecute(GoalItem result) {
		if (null != result) {
			if ("SAVE_GOAL".equals(result.action) || "CLEAR_AND_SAVE_ALL_FOR_REPORT".equals(result.action))
				goalView.showAddGoalsResults(result.flag, result.id, result.goalId);
			else if ("MARK_GOAL_COMPLETED".equals(result.action))
				goalView.showGoalAccomplished(result.id, result.goalId, result.roleId);

			// A separate if rather than another else branch. The three action strings are
			// distinct, so at most one view method runs.
			if ("MARK_GOAL_INCOMPLETED".equals(result.action))
				goalView.showGoalUnAccomplished(result.id, result.goalId, result.roleId);
		}
		
		if (showProgress)
			AppUtils.dismissDialogSafely(progressDialog);
	}

}
