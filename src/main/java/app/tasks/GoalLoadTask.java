/*
 * Loads goal data for one request on a worker thread and hands it either to a goal screen on the
 * UI thread or to a list listener. Only the first GoalItem parameter is read: its action string
 * selects the query, and every GoalItem produced carries that action back so onPostExecute can
 * route it to the matching GoalView method. Queries go through a RoleGoalPresenter, whose goal DAO
 * and training filter are used directly, with a ReminderHelper passed in for role details. The
 * GoalListView constructor disables the dialog and leaves goalCallback null, and that listener is
 * fed directly from doInBackground.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.reminders.ReminderHelper;
import app.model.GoalItem;
import app.model2.Booking;
import app.model2.ExtendedRecord;
import app.model2.Query;
import app.model2.Record;
import app.schedule.GoalListView;
import app.schedule.GoalView;
import app.schedule.RoleGoalPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class GoalLoadTask extends AsyncTask<GoalItem, String, List<GoalItem>> {
      /**
       * Supplies the goal DAO, the training filter and the role-detail builders. It is built from
       * whichever callback the constructor received.
       */
      public final RoleGoalPresenter goalService;
      public final WeakReference<Context> contextRef;
      public final boolean showProgress;
      /**
       * Passed to buildRoleDetail for the role-detail requests.
       */
      public final ReminderHelper mapper;
      /**
       * Set only by the GoalView constructor. While it is null, onPostExecute delivers nothing.
       */
      public GoalView goalCallback;
      public AlertDialog progressDialog;
      /**
       * Set only by the GoalListView constructor. It is called from the worker thread for
       * drag-position loads.
       */
      public GoalListView goalListener;

      public GoalLoadTask(Context context, boolean showProgress, GoalView callback) {
            this.contextRef = new WeakReference<>(context);
            this.showProgress = showProgress;
            this.goalCallback = callback;
            this.goalService = new RoleGoalPresenter(callback);
            this.mapper = new ReminderHelper();
      }

      @Override
      public final List<GoalItem> doInBackground(final GoalItem... params) {

            List<GoalItem> result = null;
            // Created up front so that with no parameters, or an unrecognised action, an empty
            // list rather than null is returned.
            List<GoalItem> tempList = new ArrayList<>();

            if (params != null && params.length > 0) {

                  GoalItem calendarModel = null;
                  // Only params[0] is read; any further parameters are ignored.
                  if ("LOAD_GOAL_BY_ID".equals(params[0].action)) {
                        ExtendedRecord item;
                        item = this.goalService.goalDao.getRecordById(params[0].goalId);
                        if (item != null) {
                              // The start text is built from the current time and the goal's
                              // createdAt.
                              String date = AppUtils.formatGoalStartText(DateTimeUtils.getNow(), item.createdAt);
                              calendarModel = new GoalItem();
                              calendarModel.action = params[0].action;
                              calendarModel.goalId = item.id;
                              calendarModel.name = item.name;
                              calendarModel.owner = item.owner;
                              calendarModel.type = item.type;
                              calendarModel.region = item.region;
                              calendarModel.label = item.label;
                              calendarModel.code = item.code;
                              calendarModel.nickname = item.nickname;
                              // In each mapping in this method, the record's size field supplies
                              // the goal's role id.
                              calendarModel.roleId = item.size;
                              calendarModel.startText = date;
                              calendarModel.weight = item.weight;
                              calendarModel.status = item.status;
                              calendarModel.version = item.version;
                              tempList.add(calendarModel);
                        }
                  } else if ("POPULATE_ALL_ACTIVE_GOALS".equals(params[0].action)) {
                        List<? extends Record> records = this.goalService.goalDao.getActive();
                        // Checked once before mapping. The filter below builds a new list rather
                        // than changing the one the DAO returned.
                        boolean trainingDisabled = isUserTrainingDisabled();

                        // when user training is disabled, leave out training goals (MARK_FAVOURITE -2)
                        if ((records != null) && trainingDisabled) {
                              List<Record> goalsWithoutTraining = new ArrayList<>();
                              if (!records.isEmpty()) {
                                    for (Record model : records) {
                                          // For example, records weighted 0, -2 and 3 leave two
                                          // goals. An empty DAO list passes through as an empty
                                          // list.
                                          if (model.weight != -2) {
                                                goalsWithoutTraining.add(model);
                                          }
                                    }
                              }
                              records = goalsWithoutTraining;
                        }

                        if (records != null) {
                              // Each active goal becomes its own GoalItem, and onPostExecute calls
                              // populateActiveGoalsMap once per item. Unlike the by-id and
                              // drag-position loads, weight and nickname are not copied here.
                              for (Record record : records) {
                                    String date = AppUtils.formatGoalStartText(DateTimeUtils.getNow(), record.createdAt);
                                    calendarModel = new GoalItem();
                                    calendarModel.action = params[0].action;
                                    calendarModel.goalId = record.id;
                                    calendarModel.name = record.name;
                                    calendarModel.owner = record.owner;
                                    calendarModel.type = record.type;
                                    calendarModel.region = record.region;
                                    calendarModel.label = record.label;
                                    calendarModel.status = record.status;
                                    calendarModel.code = record.code;
                                    calendarModel.roleId = record.size;
                                    calendarModel.startText = date;
                                    calendarModel.version = record.version;
                                    calendarModel.rank = record.rank;
                                    tempList.add(calendarModel);
                              }
                        }

                  } else if ("LOAD_ALL_ACTIVE_ROLES_GOALS".equals(params[0].action)) {
                        // The presenter assembles one model covering all roles and goals, and
                        // onPostExecute passes on only its items list.
                        calendarModel = this.goalService.createRoleGoalsModel();
                        calendarModel.action = params[0].action;
                        tempList.add(calendarModel);
                  } else if ("LOAD_ROLE_GOAL_VIEW_MODEL_BY_ID".equals(params[0].action)) {
                        // One role-detail model is built for the requested role id. The request's
                        // operation type, role id and goal id are then stamped onto it, so the UI
                        // callback receives them together with the model's items and goalDetail.
                        calendarModel = this.goalService.buildRoleDetail(this.mapper, params[0].roleId);
                        calendarModel.action = params[0].action;
                        calendarModel.operationType = params[0].operationType;
                        calendarModel.roleId = params[0].roleId;
                        calendarModel.goalId = params[0].goalId;
                        tempList.add(calendarModel);
                  } else if ("LOAD_GOAL_VIEW_MODEL_BY_GOAL_ID".equals(params[0].action)) {
                        calendarModel = new GoalItem();
                        calendarModel.goalDetail = this.goalService.toGoalItem(this.goalService.goalDao.getRecordById(params[0].goalId));
                        GoalItem roleGoalItem = this.goalService.buildRoleDetail(this.mapper, calendarModel.goalDetail.endMillis);
                        roleGoalItem.action = params[0].action;
                        roleGoalItem.operationType = params[0].operationType;
                        roleGoalItem.goalId = params[0].goalId;
                        calendarModel.goalDetail = calendarModel.goalDetail;
                        tempList.add(calendarModel);
                  } else if ("LOAD_ALL_ACTV_GOALS_ORDER_BY_FAV".equals(params[0].action)) {
                        calendarModel = new GoalItem();
                        // Pending goals pass through the presenter's training filter and are
                        // turned into Booking entries. Each entry carries the goal id and name,
                        // plus a role id from size and a role name from nickname.
                        List<ExtendedRecord> favouriteGoals = this.goalService.filterOutTrainingGoals(this.goalService.goalDao.getPending());
                        if (favouriteGoals != null && !favouriteGoals.isEmpty()) {
                              ArrayList<app.actions.list.ListItem> goalItems = new ArrayList<>();
                              for (ExtendedRecord record : favouriteGoals) {
                                    Booking goal = new Booking();
                                    goal.id = record.id;
                                    goal.name = record.name;
                                    goal.roleId = record.size;
                                    goal.roleName = record.nickname;
                                    goalItems.add(goal);
                              }
                              calendarModel.items = goalItems;
                        }
                        // A single model is returned even when no goals remain, so
                        // updateRoleGoalRecyclerAdapter is still called, with items left unset.
                        calendarModel.action = params[0].action;
                        tempList.add(calendarModel);
                  } else if ("LOAD_ALL_GOALS_BY_DRAG_POSITION".equals(params[0].action)) {

                        // Every stored goal that survives the training filter is returned, each
                        // with a local-zone copy of createdAt in createdAtLocal.
                        List<ExtendedRecord> models = this.goalService.filterOutTrainingGoals(this.goalService.goalDao.getAllRecords());
                        if (models != null && !models.isEmpty()) {
                              for (ExtendedRecord record : models) {
                                    String date = AppUtils.formatGoalStartText(DateTimeUtils.getNow(), record.createdAt);
                                    calendarModel = new GoalItem();
                                    calendarModel.action = params[0].action;
                                    calendarModel.goalId = record.id;
                                    calendarModel.name = record.name;
                                    calendarModel.owner = record.owner;
                                    calendarModel.type = record.type;
                                    calendarModel.region = record.region;
                                    calendarModel.label = record.label;
                                    calendarModel.status = record.status;
                                    calendarModel.code = record.code;
                                    calendarModel.roleId = record.size;
                                    calendarModel.rank = record.rank;
                                    calendarModel.startText = date;
                                    calendarModel.weight = record.weight;
                                    calendarModel.nickname = record.nickname;
                                    calendarModel.createdAtLocal = DateTimeUtils.copyInLocalZone(record.createdAt);
                                    calendarModel.version = record.version;
                                    calendarModel.rank = record.rank;
                                    tempList.add(calendarModel);
                              }
                        } else {
                              // An empty store yields one marker item whose operationType is
                              // EMPTY_FRWD, so the listener always receives a non-empty list.
                              calendarModel = new GoalItem();
                              calendarModel.action = params[0].action;
                              calendarModel.operationType = "EMPTY_FRWD";
                              tempList.add(calendarModel);
                        }

                        // Delivered from the worker thread, before the cancellation check, and
                        // only to the list listener; onPostExecute has no branch for this action.
                        if (this.goalListener != null) {
                              this.goalListener.returnAllGoals(tempList);
                        }
                  }
            }
            // Null once cancelled, and AsyncTask then calls onCancelled rather than onPostExecute.
            result = isCancelled() ? null : tempList;
            return result;
      }

      @Override
      public final void onPostExecute(final List<GoalItem> result) {

            // Each item is routed by its own action, and an item whose action matches no branch is
            // skipped.
            if ((result != null) && (result.size() > 0) && (this.goalCallback != null)) {
                  for (GoalItem goalModel : result) {
                        if ("LOAD_GOAL_BY_ID".equals(goalModel.action)) {
                              this.goalCallback.showGoalDetails(goalModel.goalId, goalModel.name, goalModel.type, goalModel.owner, goalModel.region, goalModel.status, goalModel.label, goalModel.code, goalModel.roleId, goalModel.startText, goalModel.nickname, goalModel.weight, goalModel.version);
                        } else if ("POPULATE_ALL_ACTIVE_GOALS".equals(goalModel.action)) {
                              this.goalCallback.populateActiveGoalsMap(goalModel);
                        } else if ("LOAD_ALL_ACTIVE_ROLES_GOALS".equals(goalModel.action)) {
                              this.goalCallback.updateRoleGoalRecyclerAdapter(goalModel.items);
                        } else if ("LOAD_ROLE_GOAL_VIEW_MODEL_BY_ID".equals(goalModel.action)) {
                              this.goalCallback.updateRoleGoalRecyclerAdapterForOperationType(goalModel.roleId, goalModel.goalId, goalModel.operationType, goalModel.items, goalModel.goalDetail);
                        } else if ("LOAD_ALL_ACTV_GOALS_ORDER_BY_FAV".equals(goalModel.action)) {
                              this.goalCallback.updateRoleGoalRecyclerAdapter(goalModel.items);
                        }
                  }
            }

            // Runs after the callbacks, so the dialog stays up while they update the screen.
            if (this.showProgress) {
                  AppUtils.dismissDialogSafely(this.progressDialog);
            }
      }

      @Override
      public final void onPreExecute() {
            // No dialog is created once the context has been released, which leaves progressDialog
            // null.
            if (this.showProgress && contextRef.get() != null) {
                  this.progressDialog = AppUtils.createProgressDialog(this.contextRef.get(), -1, false, false);
                  this.progressDialog.show();
            }
      }

      /**
       * Reads the cached DISABLE_USER_TRAINING entries and returns true only when the first
       * entry's keyword is exactly YES. A missing or empty list leaves training goals in.
       */
      private boolean isUserTrainingDisabled() {
            List<Query> userPrivsList;
            boolean status = false;
            userPrivsList = this.goalService.timeblockPresenter.getCachedListForKey("DISABLE_USER_TRAINING");
            if (userPrivsList != null && userPrivsList.size() > 0 && "YES".equals(userPrivsList.get(0).keyword)) {
                  status = true;
            }
            return status;
      }

      /**
       * Used by list listeners: no progress dialog, and goalCallback stays null. Results therefore
       * arrive only through returnAllGoals, which only the drag-position load calls.
       */
      public GoalLoadTask(Context context, GoalListView callback) {
            this.contextRef = new WeakReference<>(context);
            this.showProgress = false;
            this.goalListener = callback;
            this.goalService = new RoleGoalPresenter(callback);
            this.mapper = new ReminderHelper();
      }
}
