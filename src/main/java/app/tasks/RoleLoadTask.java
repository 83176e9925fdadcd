/*
 * Loads role data for one request on a worker thread and delivers it either to a role screen on
 * the UI thread or to a role list listener. The first ListItem parameter's action, compared
 * without regard to case, chooses the DAO query reached through a ReminderHelper. Results are
 * ListItems tagged with that action so onPostExecute can route them. The RoleListView constructor
 * disables the dialog and leaves roleCallback null, and that listener is called from
 * doInBackground for drag-position loads.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.action.RoleDao;
import app.bootstrap.AppUtils;
import app.reminders.ReminderHelper;
import app.model.ListItem;
import app.model2.ExtendedSummary;
import app.model2.Summary;
import app.model2.Trip;
import app.schedule.RoleListView;
import app.schedule.RoleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class RoleLoadTask extends AsyncTask<ListItem, Void, List<ListItem>> {
      public RoleView roleCallback;
      public RoleListView roleListener;
      /**
       * Built around the callback; only its dao is used here.
       */
      public final ReminderHelper mapper;
      public final WeakReference<Context> contextRef;
      public AlertDialog progressDialog;
      public final boolean showProgress;

      public RoleLoadTask(Context context, boolean showProgress, RoleView callback) {
            this.contextRef = new WeakReference<>(context);
            this.showProgress = showProgress;
            this.roleCallback = callback;
            this.mapper = new ReminderHelper(callback);
      }

      @Override
      public final List<ListItem> doInBackground(final ListItem... params) {

            List<ListItem> result = null;
            List<ListItem> tempList = new ArrayList<>();
            // With no parameters, or an unrecognised action, an empty list is returned. Only
            // params[0] is read.
            if (params != null && params.length > 0) {
                  if ("LOAD_ROLE_BY_ID".equalsIgnoreCase(params[0].action)) {
                        Summary item;
                        item = this.mapper.dao.getById(params[0].id);
                        if (item != null) {
                              ListItem model = new ListItem();
                              model.action = params[0].action;
                              model.id = item.id;
                              model.name = item.name;
                              model.code = item.code;
                              model.region = item.region;
                              model.level = item.level;
                              tempList.add(model);
                        }
                  } else if ("LOAD_ALL_ACTIVE_ROLES".equalsIgnoreCase(params[0].action)) {
                        List<Summary> items = this.mapper.dao.getAllSessions();
                        if (items != null) {
                              for (Summary item : items) {
                                    ListItem model = new ListItem();
                                    model.action = params[0].action;
                                    model.id = item.id;
                                    model.name = item.name;
                                    model.code = item.code;
                                    model.region = item.region;
                                    model.level = item.level;
                                    tempList.add(model);
                              }
                        }
                  } else if ("LOAD_ALL_ACTIVE_ROLES_WITH_COUNT".equalsIgnoreCase(params[0].action)) {
                        // Each summary becomes a Trip entry inside one wrapper item. Region goes
                        // to code, count to rank, rank to adults, score to children and level to
                        // priority, and each entry gets an empty segment list.
                        List<ExtendedSummary> items = this.mapper.dao.getAllSummaries();
                        ArrayList<app.actions.list.ListItem> roleList = new ArrayList<>();
                        if (items != null) {
                              for (ExtendedSummary item : items) {

                                    Trip record = null;
                                    if (item != null) {
                                          record = new Trip();
                                          record.id = item.id;
                                          record.name = item.name;
                                          record.code = item.region;
                                          record.rank = item.count;
                                          record.adults = item.rank;
                                          record.children = item.score;
                                          record.priority = item.level;
                                    }
                                    record.segments = new ArrayList<>();
                                    roleList.add(record);
                              }
                        }
                        // The wrapper is added even when the DAO returns null, so the callback
                        // then receives an empty list.
                        ListItem roleItem = new ListItem();
                        roleItem.action = params[0].action;
                        roleItem.items = roleList;
                        tempList.add(roleItem);
                  } else if ("LOAD_ALL_ROLES_BY_DRAG_POSITION".equalsIgnoreCase(params[0].action)) {
                        List<Summary> items = this.mapper.dao.getAllSessions();
                        if ((items != null) && (!items.isEmpty())) {
                              for (Summary item : items) {
                                    ListItem model = new ListItem();
                                    model.action = params[0].action;
                                    model.id = item.id;
                                    model.name = item.name;
                                    model.count = item.count;
                                    model.code = item.code;
                                    // A role counts as default only when its region is exactly
                                    // DEFAULT.
                                    model.isDefault = "DEFAULT".equals(item.region);
                                    model.region = item.region;
                                    model.level = item.level;
                                    tempList.add(model);
                              }
                        } else {
                              // A marker item with operationType EMPTY_FRWD stands for an empty
                              // role list, so returnAllRoles always receives at least one item.
                              ListItem model = new ListItem();
                              model.action = params[0].action;
                              model.operationType = "EMPTY_FRWD";
                              tempList.add(model);
                        }
                        // Called on the worker thread, before the cancellation check;
                        // onPostExecute has no branch for this action.
                        if (this.roleListener != null) {
                              this.roleListener.returnAllRoles(tempList);
                        }
                  }
            }
            result = isCancelled() ? null : tempList;
            return result;
      }

      @Override
      public final void onPostExecute(final List<ListItem> result) {

            if ((result != null) && (result.size() > 0) && (this.roleCallback != null)) {
                  for (ListItem roleModel : result) {
                        // By-id and all-active loads both go through showRoleDetails, once per
                        // role item.
                        if ("LOAD_ROLE_BY_ID".equalsIgnoreCase(roleModel.action)) {
                              this.roleCallback.showRoleDetails(roleModel.id, roleModel.name, roleModel.code, roleModel.region, roleModel.level);
                        } else if ("LOAD_ALL_ACTIVE_ROLES".equalsIgnoreCase(roleModel.action)) {
                              this.roleCallback.showRoleDetails(roleModel.id, roleModel.name, roleModel.code, roleModel.region, roleModel.level);
                        } else if ("LOAD_ALL_ACTIVE_ROLES_WITH_COUNT".equals(roleModel.action)) {
                              this.roleCallback.updateRoleGoalRecyclerAdapter(roleModel.items);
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
            if (this.showProgress && contextRef.get() != null) {
                  this.progressDialog = AppUtils.createProgressDialog(this.contextRef.get(), -1, false, false);
                  this.progressDialog.show();
            }
      }

      /**
       * List-listener constructor: no dialog, and roleCallback stays null, so onPostExecute only
       * handles the dialog.
       */
      public RoleLoadTask(Context context, RoleListView callback) {
            this.contextRef = new WeakReference<>(context);
            this.showProgress = false;
            this.roleListener = callback;
            this.mapper = new ReminderHelper(callback);
      }
}
