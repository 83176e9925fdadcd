/*
 * Runs one keyed load request off the UI thread and hands the result to the screen that asked for
 * it. doInBackground reads only the first Task2 passed to execute and uses its key to pick a
 * ScheduleBuilder or DAO query. The query results are wrapped into Task2 models stamped with the
 * same key, and onPostExecute routes each model by that key to ActionCallbacks or
 * GoalStatsCallbacks on the UI thread. Which callback field is set depends on the constructor
 * used, and branches whose callback is null are skipped. When showProgress is true, a progress
 * dialog is opened in onPreExecute and dismissed in onPostExecute.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.actions.list.ListItem;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.model.Task2;
import app.model2.DetailedJourney;
import app.model2.Journey;
import app.model2.TimeSlot;
import app.reminders.ReminderHelper;
import app.schedule.ActionCallbacks;
import app.schedule.GoalStatsCallbacks;
import app.schedule.RoleGoalPresenter;
import app.schedule.ScheduleBuilder;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public final class ActionLoadTask extends AsyncTask<Task2, String, List<Task2>> {

    /**
     * Set only by the three-argument constructor and null otherwise, so the action keys in
     * onPostExecute guard on it before calling.
     */
    private ActionCallbacks actionListener;
    /**
     * Set only by the two-argument constructor; it receives goal stats in onPostExecute and the
     * three LOAD_ALL results straight from doInBackground.
     */
    private GoalStatsCallbacks listener;
    /**
     * Held weakly so a queued or running task does not keep the Context alive; onPreExecute skips
     * the dialog once it has been collected.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Created only in onPreExecute, and only when showProgress is true and the context is still
     * reachable.
     */
    private AlertDialog progressDialog;
    private final boolean showProgress;
    /**
     * Built with whichever callback the constructor received; all queries and item building go
     * through it, including its taskDao field.
     */
    private final ScheduleBuilder dataManager;
    private final RoleGoalPresenter resolver;
    private final ReminderHelper helper;

    public ActionLoadTask(Context context,
                          boolean showProgress, ActionCallbacks callbacks) {
        this.contextRef = new WeakReference<>(context);
        this.showProgress = showProgress;
        this.actionListener = callbacks;
        this.helper = new ReminderHelper();
        this.resolver = new RoleGoalPresenter();
        // ScheduleBuilder is given actionListener, so it must be assigned on the line before.
        this.dataManager = new ScheduleBuilder(actionListener);
    }

    public ActionLoadTask(Context context, GoalStatsCallbacks callbacks) {
        this.contextRef = new WeakReference<>(context);
        // This constructor never shows a progress dialog.
        this.showProgress = false;
        this.listener = callbacks;
        this.helper = new ReminderHelper();
        this.resolver = new RoleGoalPresenter();
        this.dataManager = new ScheduleBuilder(listener);
    }

    @Override
    protected List<Task2> doInBackground(Task2... arrays) {

        List<Task2> items = null;
        if (arrays.length > 0) {
            // The day and time-block views send the request as requestType or operation, actionIds
            // or actionId, year and month, resultPosition or position, requestContext or source;
            // the other callers as key, ids or elapsedMillis, progress, sortOrder, version and label.
            if (arrays[0].key == null) {
                // The request object is rewritten in place, so the caller's Task2 ends up holding
                // the normalized fields too. For example, requestType null and operation
                // "LOAD_ACTION_BY_TIME_BLOCK" give key "LOAD_ACTION_BY_TIME_BLOCK".
                Task2 request = arrays[0];
                request.key = request.requestType != null ? request.requestType : request.operation;
                request.ids = request.actionIds;
                request.elapsedMillis = request.actionId;
                // A resultPosition of 0 counts as unset and falls back to position.
                request.version = request.resultPosition != 0 ? request.resultPosition : request.position;
                request.label = request.requestContext != null ? request.requestContext : request.source;
                // A nonzero year moves year into progress and month into sortOrder; with year 0
                // both keep the values the caller put there.
                request.progress = request.year != 0 ? request.year : request.progress;
                request.sortOrder = request.year != 0 ? request.month : request.sortOrder;
            }
            // This key is compared ignoring case, both here and in onPostExecute; most other keys
            // must match exactly.
            if ("LOAD_GOAL_ACTION_STATS".equalsIgnoreCase(arrays[0].key)) {
                Task2 actionsSummary = dataManager.getTaskStats(arrays[0].startMillis);
                // A null summary leaves items null, so no stats callback fires.
                if (actionsSummary != null) {
                    items = new ArrayList<>();
                    actionsSummary.key = arrays[0].key;
                    items.add(actionsSummary);
                }

            } else if ("LOAD_ACTION_BY_ID".equals(arrays[0].key)) {
                // After normalization, elapsedMillis carries the action id.
                Task2 actionModel = dataManager.getTaskView(arrays[0].elapsedMillis, resolver, arrays[0].dueDate, true);
                if (actionModel != null) {
                    items = new ArrayList<>();
                    actionModel.key = arrays[0].key;
                    items.add(actionModel);
                }
            } else if ("LOAD_ACTION_DONE_EVENTS_BY_ID".equals(arrays[0].key)) {

                // elapsedMillis again carries the action id being queried.
                List<TimeSlot> doneDates = dataManager.taskDao.getActionDoneEventsByAction(arrays[0].elapsedMillis);

                Task2 dates = null;
                // A null or empty list leaves dates null, so items stays null and
                // showActionDoneEvents is not called.
                if (doneDates != null && doneDates.size() > 0) {
                    dates = new Task2();
                    String text = "";
                    for (TimeSlot record : doneDates) {
                        // Overwritten on every pass, so it ends up holding the last record's
                        // endMillis.
                        dates.elapsedMillis = record.endMillis;
                        Calendar cal = DateTimeUtils.copyInLocalZone(record.day);
                        String dStr;
                        // Taken on the same class lock that ActivityLogLoadTask uses around date
                        // formatting.
                        synchronized (DateTimeUtils.class) {
                            // Medium date with short time, in the default locale and time zone.
                            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                            dateFormat.setTimeZone(TimeZone.getDefault());
                            dStr = dateFormat.format(cal.getTime());
                        }
                        // Every entry ends with "<br/>", so two records give
                        // "first<br/>second<br/>".
                        text = text.concat(dStr).concat("<br/>");
                    }
                    // iconName carries the joined text to showActionDoneEvents.
                    dates.iconName = text;
                }

                if (dates != null) {
                    items = new ArrayList<>();
                    dates.key = arrays[0].key;
                    items.add(dates);
                }

            } else if ("LOAD_ACTIONS_BY_DATE".equals(arrays[0].key)) {

                // progress and sortOrder hold year and month when the caller sent year; the final
                // false is what separates this query from LOAD_ACTIONS_FOR_SCHEDULE_DATE.
                List<ListItem> actObjs =
                        dataManager.getDayItems(
                                arrays[0].progress,
                                arrays[0].sortOrder,
                                arrays[0].day,
                                arrays[0].archived,
                                arrays[0].selected,
                                arrays[0].subtitle,
                                false);

                // A model is returned even when the list is empty, so the adapter update still
                // runs and can clear the view.
                Task2 actsObj = new Task2();
                items = new ArrayList<>();
                actsObj.key = arrays[0].key;
                actsObj.label = arrays[0].label;
                actsObj.color = arrays[0].color;
                actsObj.subtitle = arrays[0].subtitle;
                actsObj.label = arrays[0].label;
                actsObj.location = arrays[0].location;
                actsObj.tags = actObjs;
                items.add(actsObj);

            } else if ("LOAD_ACTION_BY_TIME_BLOCK".equals(arrays[0].key)) {

                // ids comes from actionIds during normalization.
                List<ListItem> actObjs = dataManager.getItemsForDate(
                        arrays[0].ids,
                        arrays[0].selected,
                        arrays[0].progress,
                        arrays[0].sortOrder,
                        arrays[0].day,
                        arrays[0].flagged
                );

                Task2 actsObj = new Task2();
                items = new ArrayList<>();
                actsObj.key = arrays[0].key;
                actsObj.label = arrays[0].label;
                actsObj.ids = arrays[0].ids;
                actsObj.progress = arrays[0].progress;
                actsObj.sortOrder = arrays[0].sortOrder;
                // The request's day travels back as timeBlock for updateActionTimeblockViewModels.
                actsObj.timeBlock = arrays[0].day;
                actsObj.tags = actObjs;
                items.add(actsObj);
            } else if ("LOAD_ACTIONS_BY_GOAL_ID".equals(arrays[0].key)) {

                // archived is negated before it is passed as the second argument.
                List<ListItem> actObjs = dataManager
                        .getTasksInRange(
                                arrays[0].startMillis,
                                !arrays[0].archived,
                                arrays[0].modifiedDate,
                                arrays[0].createdDate);

                Task2 actsObj = new Task2();
                items = new ArrayList<>();
                actsObj.key = arrays[0].key;
                actsObj.startMillis = arrays[0].startMillis;
                // Only key, startMillis and tags are set here, so the label, subtitle, color and
                // location that onPostExecute passes on hold whatever a new Task2 starts with.
                actsObj.tags = actObjs;
                items.add(actsObj);

            } else if ("LOAD_ACTION_OVERVIEW_BY_ID".equals(arrays[0].key)) {

                // The single item is wrapped in a one-element list below, so the callback gets the
                // same list shape as the other keys.
                ListItem actObjs = dataManager
                        .getTaskItem(arrays[0].elapsedMillis);

                Task2 actsObj = new Task2();
                items = new ArrayList<>();
                actsObj.key = arrays[0].key;
                actsObj.elapsedMillis = arrays[0].elapsedMillis;
                actsObj.version = arrays[0].version;
                actsObj.label = arrays[0].label;
                List<ListItem> itemsArr = new ArrayList<>();
                itemsArr.add(actObjs);
                actsObj.tags = itemsArr;
                items.add(actsObj);

            } else if ("LOAD_SUB_ITEMS_BY_PARENT_ID".equals(arrays[0].key)) {

                // updatedAt carries the parent id; children are filtered through
                // filterVisibleTasks before items are built.
                List<DetailedJourney> data = dataManager
                        .taskDao.getActionViewsByParent(arrays[0].updatedAt);
                data = dataManager.filterVisibleTasks(data, false);
                List<ListItem> actObjs = dataManager.buildItems(data, arrays[0].dueDate, false, null, null, true);

                Task2 actsObj = new Task2();
                items = new ArrayList<>();
                actsObj.key = arrays[0].key;
                actsObj.updatedAt = arrays[0].updatedAt;
                actsObj.label = arrays[0].label;
                actsObj.tags = actObjs;
                items.add(actsObj);

            } else if ("VALIDATE_FOR_ACTION_COMPLETION".equals(arrays[0].key)) {

                // The boolean travels to validateActionCompletion in the hidden field.
                boolean hasEditableContent = dataManager.hasNoChildren(arrays[0].elapsedMillis, false);
                Task2 actsObj = new Task2();
                items = new ArrayList<>();
                actsObj.elapsedMillis = arrays[0].elapsedMillis;
                actsObj.label = arrays[0].label;
                actsObj.key = arrays[0].key;
                actsObj.version = arrays[0].version;
                actsObj.hidden = hasEditableContent;
                items.add(actsObj);

            } else if ("LOAD_ACTIONS_FOR_SCHEDULE_DATE".equals(arrays[0].key)) {

                // Same query as LOAD_ACTIONS_BY_DATE except the final flag is true, and only
                // location and tags are copied back.
                List<ListItem> actObjs = dataManager.getDayItems(arrays[0].progress,
                        arrays[0].sortOrder, arrays[0].day, arrays[0].archived,
                        arrays[0].selected, arrays[0].subtitle, true);
                Task2 actsObj = new Task2();
                items = new ArrayList<>();
                actsObj.key = arrays[0].key;
                actsObj.location = arrays[0].location;
                actsObj.tags = actObjs;
                items.add(actsObj);
            } else if ("LOAD_ALL_SINGLE_ACTIONS".equals(arrays[0].key)) {
                // The three LOAD_ALL branches share one shape: build models, stamp key and
                // subtitle, substitute a placeholder when nothing is found, and call listener
                // directly on this background thread.
                List<DetailedJourney> singleTasks = dataManager.taskDao.getByType("TASK_TYPE_SINGLE_TASK");
                List<Task2> taskList;
                if (singleTasks != null) {
                    // Read once and reused for every model built in this loop.
                    boolean displayFlag = dataManager.isIn24HourFormat();
                    taskList = new ArrayList<>();
                    for (DetailedJourney singleTask : singleTasks) {
                        taskList.add(dataManager.buildTaskDetail(singleTask, null, resolver, false, displayFlag, false, true));
                    }
                } else {
                    taskList = null;
                }

                if (taskList != null && !taskList.isEmpty()) {
                    items = new ArrayList<>();
                    for (Task2 tempItem : taskList) {
                        tempItem.key = arrays[0].key;
                        tempItem.subtitle = arrays[0].subtitle;
                        items.add(tempItem);
                    }

                } else {
                    // With a null or empty result, one placeholder labelled "EMPTY_FRWD" is sent,
                    // so the callback always gets at least one element.
                    Task2 tempItem = new Task2();
                    tempItem.key = arrays[0].key;
                    tempItem.subtitle = arrays[0].subtitle;
                    tempItem.label = "EMPTY_FRWD";
                    items = new ArrayList<>();
                    items.add(tempItem);
                }
                // onPostExecute has no branch for this key, so this direct call is the only
                // delivery.
                if (listener != null)
                    listener.returnAllSingleActions(items);

            } else if ("LOAD_ALL_CHECKLIST_ACTIONS_WITH_SUB_ITEMS".equals(arrays[0].key)) {
                List<DetailedJourney> checklists = dataManager.taskDao.getByType("TASK_TYPE_CHECKLIST");
                List<Task2> taskList;
                if (checklists != null) {
                    boolean displayFlag = dataManager.isIn24HourFormat();
                    taskList = new ArrayList<>();
                    for (DetailedJourney checklist : checklists) {
                        Task2 checklistModel = dataManager.buildTaskDetail(checklist, null, resolver, false, displayFlag, false, true);
                        // Children come from getActionViewsByParent on the checklist id and pass
                        // through filterVisibleTasks before they are built.
                        List<DetailedJourney> children = dataManager.filterVisibleTasks(dataManager.taskDao.getActionViewsByParent(checklist.id), false);
                        ArrayList<Task2> subItems = new ArrayList<>();
                        for (DetailedJourney child : children) {
                            // Children are built with the fourth argument true, unlike their
                            // checklist parent.
                            subItems.add(dataManager.buildTaskDetail(child, null, resolver, true, displayFlag, false, true));
                        }
                        checklistModel.subItems = subItems;
                        taskList.add(checklistModel);
                    }
                } else {
                    taskList = null;
                }

                if (taskList != null && !taskList.isEmpty()) {

                    items = new ArrayList<>();
                    for (Task2 tempItem : taskList) {
                        tempItem.key = arrays[0].key;
                        tempItem.subtitle = arrays[0].subtitle;
                        items.add(tempItem);
                    }

                } else {
                    Task2 tempItem = new Task2();
                    tempItem.key = arrays[0].key;
                    tempItem.subtitle = arrays[0].subtitle;
                    tempItem.label = "EMPTY_FRWD";
                    items = new ArrayList<>();
                    items.add(tempItem);
                }
                if (listener != null)
                    listener.returnAllCheckListActions(items);

            } else if ("LOAD_ALL_PROJECT_ACTIONS_WITH_SUB_ITEMS".equals(arrays[0].key)) {
                List<DetailedJourney> projects = dataManager.taskDao.getByType("TASK_TYPE_PROJECT");
                // Starts empty rather than null, so the check after the loop needs no null test.
                List<Task2> taskList = new ArrayList<>();
                if (projects != null) {
                    boolean displayFlag = dataManager.isIn24HourFormat();
                    // Both lists collect across all projects, so a later checklist can match sub
                    // items found under any project.
                    List<Task2> projectItems = new ArrayList<>();
                    List<Task2> checklistSubItems = new ArrayList<>();
                    for (DetailedJourney project : projects) {
                        Journey journey = project;
                        projectItems.add(dataManager.buildTaskDetail(project, null, resolver, false, displayFlag, true, true));
                        ArrayList<DetailedJourney> descendants = new ArrayList<>();
                        // collectChildActions fills descendants with the project's child actions,
                        // each carrying a distance value.
                        dataManager.collectChildActions(journey.id, journey.code, descendants, false);
                        for (DetailedJourney descendant : descendants) {
                            // items outside a checklist are listed directly under the project
                            if (descendant.distance == 0) {
                                projectItems.add(dataManager.buildTaskDetail(descendant, null, resolver, true, displayFlag, true, true));
                                continue;
                            }
                            // Every descendant with a nonzero distance goes into one shared pool
                            // and is matched to its checklist after the loop.
                            checklistSubItems.add(dataManager.buildTaskDetail(descendant, null, resolver, true, displayFlag, false, true));
                        }
                    }
                    // attach each checklist's sub items to it
                    for (Task2 projectItem : projectItems) {
                        // Only models whose type is a checklist receive sub items; projects and
                        // plain items keep whatever buildTaskDetail left in subItems.
                        if ("TASK_TYPE_CHECKLIST".equals(projectItem.type)) {
                            ArrayList<Task2> subItems = null;
                            for (Task2 subItem : checklistSubItems) {
                                // A sub item belongs to a checklist when its updatedAt equals the
                                // checklist's elapsedMillis.
                                if (projectItem.elapsedMillis == subItem.updatedAt) {
                                    // subItems is created on the first match only, so a checklist
                                    // with no matches ends up with null rather than an empty list.
                                    if (subItems == null) {
                                        subItems = new ArrayList<>();
                                        subItems.add(subItem);
                                        continue;
                                    }
                                    subItems.add(subItem);
                                }
                            }
                            projectItem.subItems = subItems;
                        }
                    }
                    taskList = projectItems;
                }

                if (!taskList.isEmpty()) {

                    items = new ArrayList<>();
                    for (Task2 tempItem : taskList) {
                        tempItem.key = arrays[0].key;
                        tempItem.subtitle = arrays[0].subtitle;
                        items.add(tempItem);
                    }

                } else {
                    Task2 tempItem = new Task2();
                    tempItem.key = arrays[0].key;
                    tempItem.subtitle = arrays[0].subtitle;
                    tempItem.label = "EMPTY_FRWD";
                    items = new ArrayList<>();
                    items.add(tempItem);
                }
                if (listener != null)
                    listener.returnAllProjectActions(items);
            }
        }

        // A cancelled task returns null.
        return isCancelled() ? null : items;
    }

    @Override
    protected void onPostExecute(List<Task2> result) {
        if (result != null) {
            for (Task2 model : result) {

                if (listener != null && model != null && "LOAD_GOAL_ACTION_STATS".equalsIgnoreCase(model.key)) {
                    listener.showGoalActionStats(model.attempts, model.retries, model.errorCount, model.skipCount, model.ratio);

                } else if (actionListener != null && model != null && "LOAD_ACTION_BY_ID".equals(model.key)) {
                    actionListener.showActionDetails(model);

                } else if (actionListener != null && model != null && "LOAD_ACTION_DONE_EVENTS_BY_ID".equals(model.key)) {
                    actionListener.showActionDoneEvents(model.elapsedMillis, model.iconName);

                } else if ((actionListener != null && model != null && "LOAD_ACTIONS_BY_DATE".equalsIgnoreCase(model.key)) ||
                        (model != null && "LOAD_ACTIONS_FOR_SCHEDULE_DATE".equalsIgnoreCase(model.key))) {
                    // Both date-list keys feed the same adapter update.
                    actionListener.updateActionRecylcerViewAdapter(model.label, model.subtitle, model.color, model.tags, model.location);
                } else if (actionListener != null && model != null && "LOAD_ACTION_BY_TIME_BLOCK".equals(model.key)) {
                    actionListener.updateActionTimeblockViewModels(model.ids, model.label, model.tags, model.progress, model.sortOrder, model.timeBlock);
                } else if (actionListener != null && model != null && "LOAD_ACTION_OVERVIEW_BY_ID".equals(model.key)) {
                    // The overview key passes one item in tags together with its id, label and
                    // position.
                    actionListener.updateActionTimeblockViewModel(model.elapsedMillis, model.label, model.tags, model.version);
                } else if (actionListener != null && model != null && "LOAD_ACTIONS_BY_GOAL_ID".equals(model.key)) {
                    // Goal and parent-id lists reuse the same adapter update as the date lists.
                    actionListener.updateActionRecylcerViewAdapter(model.label, model.subtitle, model.color, model.tags, model.location);
                } else if (actionListener != null && model != null && "LOAD_SUB_ITEMS_BY_PARENT_ID".equals(model.key)) {
                    actionListener.updateActionRecylcerViewAdapter(model.label, model.subtitle, model.color, model.tags, model.location);
                } else if (actionListener != null && model != null && "VALIDATE_FOR_ACTION_COMPLETION".equals(model.key)) {
                    actionListener.validateActionCompletion(model.version, model.elapsedMillis, model.hidden, model.label);
                }
            }
        }
        // Dismissed whatever the result was, including null.
        if (showProgress) {
            AppUtils.dismissDialogSafely(progressDialog);
        }
    }

    @Override
    protected void onPreExecute() {
        if (showProgress &&
                contextRef.get() != null) {
            progressDialog = AppUtils.createProgressDialog
                    (contextRef.get(),
                            -1,
                            false,
                            false);
            progressDialog.show();
        }
    }


}
